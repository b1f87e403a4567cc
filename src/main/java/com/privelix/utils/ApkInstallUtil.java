package com.privelix.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;

public class ApkInstallUtil {
	static final String TAG = "ApkInstallUtil";
	
	public static void installApk(String apkUrl){
		Log.d(TAG, "installApk");
		Log.d(TAG, "apkUrl == " + apkUrl);
		Activity main = UnityPlayer.currentActivity;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// apkUrl is treated as a local file path and wrapped with Uri.fromFile.
		intent.setDataAndType(Uri.fromFile(new File(apkUrl)), "application/vnd.android.package-archive");
        main.startActivity(intent);
	}

	/**
	 * Schedules a relaunch of the app and kills the current process.
	 * @param Ntime The restart delay in milliseconds, at least 200
	 */
	public static void doRestart(int Ntime) {
		// Delays under 200 ms are raised to 200.
		if(Ntime < 200) Ntime = 200;
		Log.d("Unity", "========restart " + Ntime );
		Activity main = UnityPlayer.currentActivity;
		Intent restartIntent = main.getPackageManager().
				getLaunchIntentForPackage(main.getPackageName());
		PendingIntent intent = PendingIntent.getActivity(UnityPlayer.currentActivity,
				0, restartIntent, PendingIntent.FLAG_IMMUTABLE);
		AlarmManager manager = (AlarmManager)UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
		// RTC uses wall-clock time: with 500, the relaunch fires about 500 ms from now. It must be
		// scheduled before the process is killed.
		manager.set(AlarmManager.RTC, System.currentTimeMillis() + Ntime, intent);
		UnityPlayer.currentActivity.finish();
		// Nothing after this runs; the app comes back only through the alarm.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
