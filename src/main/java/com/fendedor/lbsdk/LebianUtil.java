/*
 * Starts an update query on a new background thread and forwards its integer result as text to the
 * Unity object UnityPlayerMessgeReceiver through OnLebianQueryUpdate.
 */
package com.fendedor.lbsdk;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;

import com.galtenor.lbsdk.IQueryUpdateCallback;
import com.galtenor.lbsdk.LebianSdk;
import com.unity3d.player.UnityPlayer;

public class LebianUtil {

	public static void queryUpdate(final String customChannel) {
		final Activity context = UnityPlayer.currentActivity;
        
        new Thread(new Runnable() {
            public void run() {
                // The worker thread gets its own Looper before the query, and loop() then blocks
                // the thread to process its message queue until that looper quits.
                Looper.prepare();
                try {
                    LebianSdk.queryUpdate(context, new IQueryUpdateCallback() {
                        public void onUpdateResult(int result) {
                            Log.d("LebianUtil", "result=" + result);
                        	UnityPlayer.UnitySendMessage("UnityPlayerMessgeReceiver", "OnLebianQueryUpdate", String.valueOf(result));
                        }
                    }, customChannel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Looper.loop();
            }
        }).start();
	}
}
