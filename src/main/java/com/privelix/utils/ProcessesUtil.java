/*
 * Builds a "|"-terminated list of package names for running app processes, for example
 * "com.a.b|com.c.d|". ProcessManager.getRunningAppProcesses supplies the processes, and each
 * process name is looked up through AppUtils. The host's own package and apps flagged FLAG_SYSTEM
 * are skipped.
 */
package com.privelix.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.jaredrummler.android.processes.ProcessManager;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.unity3d.player.UnityPlayer;

import java.util.List;

public class ProcessesUtil {

    public static String getProcess(){
    	
    	StringBuilder sb=new StringBuilder();
    	
    	final Context context = UnityPlayer.currentActivity;
    	ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		PackageManager pm = context.getPackageManager();
    	
		AppUtils appUtils=new AppUtils(context);
		
    	List<AndroidAppProcess> listInfo = ProcessManager.getRunningAppProcesses();
    	
    	// An empty process list returns null rather than "", so callers must handle both.
    	if (listInfo.isEmpty() || listInfo.size() == 0) {
    		return null;
    	}
    	
    	for (AndroidAppProcess process:listInfo) {
    		
    		// Processes whose name gives no ApplicationInfo are left out of the result.
    		ApplicationInfo processInfo = appUtils.getApplicationInfo(process.name);
    		
    		if (processInfo != null) {
    			if (context.getPackageName().equals(processInfo.packageName)) {
    				continue;
    			}
				if ((processInfo.flags & ApplicationInfo.FLAG_SYSTEM) >0) {
					continue;
				}
				
				sb.append(processInfo.packageName);
				sb.append("|");
    		}
    	}
    	
    	return sb.toString();
    	
    }
}
