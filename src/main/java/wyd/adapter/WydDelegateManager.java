/*
 * Keeps two static registries of listeners and fans events out to them. Lifecycle callbacks go to
 * each registered WydDelegateBase, while new-intent and free-form messages go to each
 * IOthersDelegate. Each set is created on the first add, so removal and dispatch before any
 * registration simply return. Lifecycle and new-intent dispatch run synchronously on the caller's
 * thread. onOthers is posted through WydExtenderBase.runOnMainThread, so it depends on setActivity
 * having been called.
 */
package wyd.adapter;

import android.content.Intent;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class WydDelegateManager 
{
	//生命周期回调
	private static Set<WydDelegateBase> m_delegateSet = null;
	//一般Delegate即可
	private static Set<IOthersDelegate> m_othersDelegateSet = null;
	
	public static void addDelegate(WydDelegateBase delegate)
	{
		// A null set stands for nothing registered yet, which is why every remove and dispatch
		// method checks for null before touching it.
		if(null ==  m_delegateSet)
		{
			m_delegateSet = new HashSet<WydDelegateBase>();
		}
		m_delegateSet.add(delegate);
	}
	
	public static void addOthersDelegate(IOthersDelegate delegate)
	{
		if(null ==  m_othersDelegateSet)
		{
			m_othersDelegateSet = new HashSet<IOthersDelegate>();
		}
		m_othersDelegateSet.add(delegate);
	}
	
	public static void removeDelegate(WydDelegateBase delegate)
	{
		if(null ==  m_delegateSet)
		{
			return;
		}
		m_delegateSet.remove(delegate);
	}
	
	public static void removeOthersDelegate(IOthersDelegate delegate)
	{
		if(null ==  m_othersDelegateSet)
		{
			return;
		}
		m_othersDelegateSet.remove(delegate);
	}
	
	public static void onResume()
	{
		if(null ==  m_delegateSet)
		{
			return;
		}
		// The HashSet iterator is fail-fast: a delegate that calls addDelegate or removeDelegate
		// inside its own callback triggers ConcurrentModificationException, so registration
		// changes must happen outside dispatch; the same holds for each loop below.
		Iterator<WydDelegateBase> it = m_delegateSet.iterator(); 
		while(it.hasNext())
		{
			WydDelegateBase wydDelegate = it.next();  
			wydDelegate.onResume();
		}
	}
	
	public static void onPause()
	{
		if(null ==  m_delegateSet)
		{
			return;
		}
		Iterator<WydDelegateBase> it = m_delegateSet.iterator(); 
		while(it.hasNext())
		{
			WydDelegateBase wydDelegate = it.next();  
			wydDelegate.onPause();
		}
	}
	
	public static void onCreate()
	{
		if(null ==  m_delegateSet)
		{
			return;
		}
		Iterator<WydDelegateBase> it = m_delegateSet.iterator(); 
		while(it.hasNext())
		{
			WydDelegateBase wydDelegate = it.next();  
			wydDelegate.onCreate();
		}
	}
	
	public static void onFinish()
	{
		if(null ==  m_delegateSet)
		{
			return;
		}
		Iterator<WydDelegateBase> it = m_delegateSet.iterator(); 
		while(it.hasNext())
		{
			WydDelegateBase wydDelegate = it.next();  
			wydDelegate.onFinish();
		}
	}
	
	public static void onStart()
	{
		if(null ==  m_delegateSet)
		{
			return;
		}
		Iterator<WydDelegateBase> it = m_delegateSet.iterator(); 
		while(it.hasNext())
		{
			WydDelegateBase wydDelegate = it.next();  
			wydDelegate.onStart();
		}
	}
	
	public static void onStop()
	{
		if(null ==  m_delegateSet)
		{
			return;
		}
		Iterator<WydDelegateBase> it = m_delegateSet.iterator(); 
		while(it.hasNext())
		{
			WydDelegateBase wydDelegate = it.next();  
			wydDelegate.onStop();
		}
	}
	
	public static void onDestroy()
	{
		if(null ==  m_delegateSet)
		{
			return;
		}
		Iterator<WydDelegateBase> it = m_delegateSet.iterator(); 
		while(it.hasNext())
		{
			WydDelegateBase wydDelegate = it.next();  
			wydDelegate.onDestroy();
		}
	}
	
	public static void onRestart()
	{
		if(null ==  m_delegateSet)
		{
			return;
		}
		Iterator<WydDelegateBase> it = m_delegateSet.iterator(); 
		while(it.hasNext())
		{
			WydDelegateBase wydDelegate = it.next();  
			wydDelegate.onRestart();
		}
	}
	
	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(null ==  m_delegateSet)
		{
			return;
		}
		Iterator<WydDelegateBase> it = m_delegateSet.iterator(); 
		while(it.hasNext())
		{
			WydDelegateBase wydDelegate = it.next();  
			wydDelegate.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public static void onNewIntent(final Intent intent)
	{
		// Only delegates registered through addOthersDelegate are called here; those added with
		// addDelegate are not.
		if(null ==  m_othersDelegateSet)
		{
			return;
		}
		Iterator<IOthersDelegate> it = m_othersDelegateSet.iterator(); 
		while(it.hasNext())
		{
			IOthersDelegate wydDelegate = it.next();  
			wydDelegate.onNewIntent(intent);
		}
	}
	
	public static void onOthers(final String message,final Object[] objArry)
	{
		// The null check and iteration happen later on the main thread, so the set is read as it
		// stands when the task runs, not when onOthers was called; if no main-thread handler or
		// activity is set, the task is dropped and no delegate is notified.
		WydExtenderBase.runOnMainThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				if(null ==  m_othersDelegateSet)
				{
					return;
				}
				Iterator<IOthersDelegate> it = m_othersDelegateSet.iterator(); 
				while(it.hasNext())
				{
					IOthersDelegate wydDelegate = it.next();  
					wydDelegate.onOthers(message, objArry);
				}
			}
		});
	}
}
