package com.privelix.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.Iterator;
import java.util.List;

/** This Class query the installed app using package name.  */
public class AppUtils {
	private List<ApplicationInfo> appList; //所有安装在系统上的应用程序

	public AppUtils(Context context){
		// Snapshot taken once in the constructor. Apps installed later are not seen by this
		// instance.
		appList = context.getPackageManager().getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
	}

	/**
	 * From the name of package in the phone to find the package
	 * @param processName packageName
	 */
	public ApplicationInfo getApplicationInfo(String processName){
		if(processName != null){
			ApplicationInfo appinfo;
			Iterator<ApplicationInfo> it = appList.iterator();
			while(it.hasNext()){
				appinfo = it.next();
				// Compares processName, not packageName. Returns the first match, or null for a
				// null or unmatched name.
				if(processName.equals(appinfo.processName)){
					return appinfo;
				}
			}
			return null;
		}else{
			return null;
		}

	}
}
