/*
 * Bridges an ImageCropper to Unity through activity-delegate hooks. onCreate builds the cropper on
 * Unity's current activity and makes each finished crop's image path a Unity message. onOthers
 * forwards activity results to it, and TakePhoto starts either a camera capture or a picture
 * choice.
 */
package com.privelix.devcamera;

import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;
import com.privelix.application.delegate.IActivityDelegate;

public class ImageCropperActivity implements IActivityDelegate {

	/**
	 * Static and set only in onCreate, so onCreate must run before onOthers or TakePhoto, both of
	 * which dereference it.
	 */
	private static ImageCropper mCropper ;

	@Override
	public void onCreate(Context context) {
		mCropper = new ImageCropper();
		mCropper.init(UnityPlayer.currentActivity, new ICropFinishCallback() {

			@Override
			public void OnCropFinish(String imgPath) {
				UnityPlayer.UnitySendMessage("UnityPlayerMessgeReceiver",
						"MessageReceive", imgPath);
			}
		});
	}

	@Override
	public void onOthers(Context context, String methodName, Object[] args) {
		if (methodName.equals("onActivityResult")) {
			// The args follow onActivityResult's order: request code, result code, then the result
			// Intent.
			mCropper.onResult((Integer)args[0], (Integer)args[1], (Intent)args[2]);
		}
	}

	@SuppressWarnings("unused")
	private static  void TakePhoto(String photoType) {
		// Any value other than "takePhoto" leads to choosing a picture instead of taking one.
		if (photoType.equals("takePhoto")) {
			mCropper.takeBigPicture();
		} else {
			mCropper.chooseBigPicture();
		}
	}

}
