package com.privelix.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;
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
		// apkUrl is a local file path, handed to the installer through the app's FileProvider.
		intent.setDataAndType(FileProvider.getUriForFile(main, main.getPackageName() + ".fileprovider",
				new File(apkUrl)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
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
