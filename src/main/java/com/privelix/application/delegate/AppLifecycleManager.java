/*
 * Holds the application and activity delegates named in the asset file lifecycle.properties and
 * fans lifecycle events out to them. initDelegateConfigs must run first: it stores the context and
 * instantiates each listed class by reflection. After that, onCreate, onActivityCreate and the two
 * event methods call every delegate in load order, printing and skipping any exception so one
 * failing delegate does not stop the rest.
 */
package com.privelix.application.delegate;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

public class AppLifecycleManager {
	/**
	 * Static, so the context given to initDelegateConfigs is shared by all instances; it stays
	 * null until that call.
	 */
	private static Context context = null;
	// 处理应用生命时期的对象
	private List<IApplicationDelegate> appDelegates;
	private List<IActivityDelegate> activityDelegates;
	private static final String tag = "AppLifecycleManager";
	private static AppLifecycleManager _this = null;

	/**
	 * Creates the shared instance on the first call.
	 */
	public static AppLifecycleManager Instance() {
		if (_this == null)
			_this = new AppLifecycleManager();
		return _this;
	}

	public AppLifecycleManager() {
		appDelegates = new ArrayList<IApplicationDelegate>();
		activityDelegates = new ArrayList<IActivityDelegate>();
	}

	public void initDelegateConfigs(Context context) throws IOException {
		this.context = context;
		InputStream inStream = context.getAssets().open(
				"lifecycle.properties");
		if (inStream.available() > 0) {
			Properties prop = new Properties();
			prop.load(inStream);
			Enumeration<Object> en = prop.keys();
			// Each key is a fully qualified class name and its value picks the list, e.g.
			// com.example.Foo=IActivityDelegate; any other value is skipped.
			while (en.hasMoreElements()) {
				String className = (String) en.nextElement();
				String val = prop.getProperty(className);
				if (val.equals("IApplicationDelegate")) {
					addAppDelegate(className);
				} else if (val.equals("IActivityDelegate")) {
					addActivityDelegate(className);
				}
			}
			inStream.close();
		} else {
			inStream.close();
			Log.e(tag, "unable read AppDelegates.properties");
		}
	}

	private void addAppDelegate(String clsName) {
		try {
			// Needs a public no-argument constructor; a missing class or failed construction is
			// printed and the entry dropped. A class of the wrong type throws ClassCastException,
			// which is not caught here.
			Class<?> cls = Class.forName(clsName);
			IApplicationDelegate delegate = (IApplicationDelegate) cls
					.newInstance();
			appDelegates.add(delegate);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

	}

	private void addActivityDelegate(String clsName) {
		try {
			Class<?> cls = Class.forName(clsName);
			IActivityDelegate delegate = (IActivityDelegate) cls.newInstance();
			activityDelegates.add(delegate);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

	}

	public void onCreate() {
		for (IApplicationDelegate delegate : appDelegates) {
			try {

				delegate.onCreate(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void onActivityCreate() {
		for (IActivityDelegate delegate : activityDelegates) {
			try {
				delegate.onCreate(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Forwards the event to the activity delegates only, exactly as onActivityOthers does.
	 */
	public void onOthers(String tag, Object[] params) {
		for (IActivityDelegate delegate : activityDelegates) {
			try {
				delegate.onOthers(context, tag, params);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void onActivityOthers(String tag, Object[] params) {
		for (IActivityDelegate delegate : activityDelegates) {
			try {
				delegate.onOthers(context, tag, params);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
