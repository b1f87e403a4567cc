/*
 * Takes a snapshot of installed applications once, at construction, and lets callers find the
 * entry whose processName equals a given name. The list is never refreshed, so apps installed
 * later are not found.
 */
package com.privelix.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class PackagesInfo {
	private List<ApplicationInfo> appList;
	
	public PackagesInfo(Context context) {
		appList = context.getApplicationContext().getPackageManager()
			.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
	}
	
	/**
	 * A null name or no match returns null. When several apps share a process name, the first one
	 * in the list is returned.
	 */
	public  ApplicationInfo getInfo(String processName) {		
		if (processName != null) {
			for (ApplicationInfo appinfo : appList) {
				if (processName.equals(appinfo.processName)) { 
					return appinfo;
				}
			}
		}
		
		return null;
	}

	
}
