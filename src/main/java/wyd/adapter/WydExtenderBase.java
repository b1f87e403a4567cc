/*
 * Base for plugin classes that Unity loads by name and drives through reflection. initPlugin
 * resolves the class, builds it through its public long constructor and records the target
 * GameObject name. The two interface-access methods then call public single-String methods on that
 * instance, and unitycallback sends results back via UnitySendMessage. The static activity, GL
 * view and handler fields are shared by all instances and choose the threads the run helpers use.
 */
package wyd.adapter;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * 工具的基类，扩展类需要继承它
 *
 */
public abstract class WydExtenderBase 
{
	protected final static String TAG = "WydExtenderBase";
	//UI主线程
	protected static Activity m_activity = null;
	//GL渲染绘制线程
	protected static GLSurfaceView m_glSurfaceView = null;
	protected static Handler m_mainThreadHandler = null;
	protected static Handler m_glThreadHandler = null;
	
	String m_gameobjectname = null;
	protected long m_cppObjectAddr = 0L;
	
	/**
	 * The argument is not stored; initPlugin looks up this exact signature, so each subclass needs
	 * a public constructor taking a long.
	 */
	public WydExtenderBase(long cppObjAddr)
	{
		
	}
	
	private WydExtenderBase()
	{
		
	}
	
	//子类需要实现的版本信息接口
	public abstract String getVersion();
	
	public static void setGLSurfaceView(GLSurfaceView glView)
	{
		m_glSurfaceView = glView;
		// View.getHandler() returns null while the view is not attached to a window; runOnGLThread
		// still works then because it checks m_glSurfaceView first and uses queueEvent.
		m_glThreadHandler = m_glSurfaceView.getHandler();
	}
	
	public static void setActivity(Activity ac)
	{
		m_activity = ac;
		// new Handler() binds to the Looper of the calling thread, so this must be called on the
		// UI thread for runOnMainThread to post there; on a thread without a Looper it throws.
		m_mainThreadHandler = new Handler();
	}
	
	public static Activity getActivity()
	{
		return m_activity;
	}
	
	public void setGameobjectname(String gameobjectname)
	{
		m_gameobjectname = gameobjectname;
	}
	
	public void callbackByMethodName(long cppObjAddr,String methodName,String resultJson)
	{
		unitycallback(methodName, resultJson);
	}
	
	public void unitycallback(String methodName,String resultJson)
	{
		Log.e(TAG,"unitycallback methodName = " + methodName + " resultJson = " + resultJson);
		UnityPlayer.UnitySendMessage(m_gameobjectname, methodName, resultJson);
	}
	
	/**
	 * 新开线程执行
	 * @param r
	 */
	public static void runOnNewThread(Runnable r)
	{
		if(r != null)
		{
			new Thread(r).start();
		}
		else
		{
			Log.e(TAG, "error:runnable is null");
		}
	}
	
	/**
	 * 渲染绘制线程执行，都不可用时在当前线程直接执行。
	 * @param r
	 */
	public static void runOnGLThread(Runnable r)
	{
		if(null != m_glSurfaceView)
		{
			m_glSurfaceView.queueEvent(r);
			Log.d(TAG, "null != m_glSurfaceView");
		}
		else if(null != m_glThreadHandler)
		{
			m_glThreadHandler.post(r);
			Log.d(TAG, "null != m_glThreadHandler");
		}
		else
		{
			Log.i(TAG, "call runnable invoked on main thread");
			r.run();
		}
	}

	/**
	 * 主线程执行，这里在UI主线程排队执行
	 * @param r
	 */
	public static void runOnMainThread(Runnable r)
	{
		//优先使用handler。
		if(m_mainThreadHandler != null)
		{
			// When neither branch applies, the runnable is dropped without running or logging.
			m_mainThreadHandler.post(r);
		}
		else if(null != m_activity && m_activity instanceof Activity)
		{
			m_activity.runOnUiThread(r);
		}
	}
	
	@Override
	protected void finalize()
	{
		Log.i(TAG, "call finalize()");
	}
	
	public static boolean isClassExist(String className)
	{
		boolean result = false;
		// An empty name returns false without a lookup; otherwise "wyd/adapter/Foo" becomes
		// "wyd.adapter.Foo", and the result is true only if that class is WydExtenderBase or
		// extends it.
		if(1 > className.length())
		{
			return result;
		}
		String newClassName = className.replace("/", ".");
		try 
		{
			Class<?> c = Class.forName(newClassName);
			result = (WydExtenderBase.class).isAssignableFrom(c);
		}
		catch (ClassNotFoundException e) 
		{
			Log.e(TAG, "Class '" + newClassName + "' is not exist");
		}
		return result;
	}
	
	/**
	 * 接收类名，反射创建实例并设置gameobjectname
	 * @param className
	 * @param gameobjectname
	 * @return
	 */
	public static Object initPlugin(String className,String gameobjectname)
	{
		Log.v(TAG, "initPlugin className = " + className +",gameobjectname = " + gameobjectname);
		//以下这句用到反射，这里用来获取java层的SDK接口类。
		try 
		{
			//判断一下className指定的类是不是WydExtenderBase的子类。注意反射接口需要传全路径名。
			Class<?> c = Class.forName(className.replace("/", "."));
			if((WydExtenderBase.class).isAssignableFrom(c))
			{
				Constructor<?> cons = c.getConstructor(long.class);
				// Any failure from forName onward, such as a missing class, no public long
				// constructor, an abstract class or a throwing constructor, is caught below and
				// yields null.
				Object obj = cons.newInstance((long)-1);
				WydExtenderBase wydExtenderBase = (WydExtenderBase)obj;
				wydExtenderBase.setGameobjectname(gameobjectname);
				return obj;
			}
			else
			{
				Log.e(TAG, "Class '" + className.replace("/", ".") + "' is not instanceof WydExtenderBase");
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * 特别注意：只能调用接口参数是一个String类型的方法
	 * 在调用线程中直接执行
	 */
	public void interfaceAccess(String methodName, String arg)
	{	
		Log.d(TAG, "interfaceAccess methodName = " + methodName + ",arg = " + arg);
		Method method;
		try 
		{	
			// getMethod finds only public methods, inherited ones included, whose single parameter
			// is exactly String; a missing method or an exception inside it is printed and
			// swallowed.
			method = getClass().getMethod(methodName, String.class);
			method.invoke(this, arg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 同interfaceAccess，在调用线程中直接执行
	 * 但是有返回值，返回值为String，出错时返回null
	 * @param methodName
	 * @param arg
	 * @return
	 */
	public String extraInterfaceAccessRetString(String methodName, String arg)
	{
		Log.d(TAG, "extraInterfaceAccessRetString methodName = " + methodName + ",arg = " + arg);
		String ret = null;
		Method method;
		try 
		{	
			method = getClass().getMethod(methodName, String.class);
			Object objString = method.invoke(this, arg);
		    // A void method yields null, and a non-String result raises a ClassCastException that
		    // is caught, so both cases return null.
		    ret = (String)objString;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
