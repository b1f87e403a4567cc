/*
 * Gives Unity code plain-text clipboard access through the current activity's ClipboardManager;
 * writes are posted to the main looper, while reads run on the calling thread.
 */
package com.fendedor.AndroidClipboard;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;

import com.unity3d.player.UnityPlayer;

public class ClipboardTools {
	
	public void copyTextToClipboard(final String str) {
		// The write is posted to the activity's main looper so this can be called from any thread,
		// and the text is set only after this method returns.
		Handler handler = new Handler(UnityPlayer.currentActivity.getMainLooper());
		handler.post(new Runnable() {
		    @Override
		    public void run() {
		    	ClipboardManager cm = (ClipboardManager)UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(str);
		    }
		});	
	}
		
	public String getTextFromClipboard() {
		ClipboardManager clipboard = (ClipboardManager)UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		// Stays the literal text "null" when there is no clipboard service, no primary clip or no
		// plain-text clip; otherwise only the first item is read.
		String str = "null";
		if (clipboard!=null && clipboard.hasPrimaryClip()) {
		     ClipDescription clipDescription = clipboard.getPrimaryClipDescription();
		     if (clipDescription.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
		    	ClipData clip = clipboard.getPrimaryClip();
		    	ClipData.Item item = clip.getItemAt(0);
		 		str = item.getText().toString();
		     }
		}
		return str;
	}
}
