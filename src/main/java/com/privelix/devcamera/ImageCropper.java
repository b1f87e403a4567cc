package com.privelix.devcamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Takes a picture with the camera app or picks one from the gallery, crops the centred square out
 * of it into files/devcamera/crop.jpg and hands that path to the callback. The requests start from
 * the activity given to init, so their results come back through its onActivityResult.
 */
public class ImageCropper {

	static final String TAG = "ImageCropper";
	public static final int REQUEST_TAKE_PICTURE = 50011;
	public static final int REQUEST_CHOOSE_PICTURE = 50012;

	private Activity mActivity;
	private ICropFinishCallback mCallback;

	public void init(Activity activity, ICropFinishCallback callback) {
		mActivity = activity;
		mCallback = callback;
	}

	/** The camera writes its picture here, through the app's FileProvider. */
	File getCameraFile() {
		File dir = new File(mActivity.getFilesDir(), "devcamera");
		dir.mkdirs();
		return new File(dir, "camera.jpg");
	}

	public void takeBigPicture() {
		Uri output = FileProvider.getUriForFile(mActivity,
				mActivity.getPackageName() + ".fileprovider", getCameraFile());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		mActivity.startActivityForResult(intent, REQUEST_TAKE_PICTURE);
	}

	public void chooseBigPicture() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		mActivity.startActivityForResult(intent, REQUEST_CHOOSE_PICTURE);
	}

	/**
	 * Other request codes are not ours and are ignored; a cancelled or failed request sends
	 * nothing.
	 */
	public void onResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_TAKE_PICTURE && requestCode != REQUEST_CHOOSE_PICTURE) {
			return;
		}
		if (resultCode != Activity.RESULT_OK) {
			Log.d(TAG, "request " + requestCode + " ended with " + resultCode);
			return;
		}
		Uri source = requestCode == REQUEST_TAKE_PICTURE ? Uri.fromFile(getCameraFile())
				: (data == null ? null : data.getData());
		if (source == null) {
			Log.e(TAG, "no picture came back");
			return;
		}
		String path = crop(source);
		if (path != null) {
			mCallback.OnCropFinish(path);
		}
	}

	private String crop(Uri source) {
		Bitmap bitmap;
		try {
			InputStream in = mActivity.getContentResolver().openInputStream(source);
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
			if (bitmap == null) {
				Log.e(TAG, "not a picture: " + source);
				return null;
			}
			int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
			Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
					(bitmap.getHeight() - side) / 2, side, side);
			File out = new File(getCameraFile().getParentFile(), "crop.jpg");
			FileOutputStream fout = new FileOutputStream(out);
			try {
				square.compress(Bitmap.CompressFormat.JPEG, 90, fout);
			} finally {
				fout.close();
			}
			return out.getAbsolutePath();
		} catch (IOException e) {
			Log.e(TAG, "crop " + source, e);
			return null;
		}
	}
}
