/*
 * One shared instance runs the OBB download screen. startCdnDownload resets the views, builds the
 * target name from the package's version code and hands the URL to ProgressDownload. The download
 * callbacks post their view changes through runOnUiThread. A failure or a shortage of space shows
 * the retry button, whose click calls startCdnDownload again. A completed rename starts
 * FxUnityPlayerActivity and finishes the current activity.
 */
package com.zenretro.bombspeedtw;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenbevio.wydsdk.FxUnityPlayerActivity;
import com.zenbevio.wydsdk.SdkUtils;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.privelix.httpdown.DownloadCallback;
import cn.privelix.httpdown.ProgressDownload;
import cn.privelix.httpdown.Utils;

/**
 * Downloads the OBB for DownLoadActivity from the CDN whose URL is the passport entry's
 * SDKOtherConfig.ObbUrl in SDK.conf. The file is written as main.<versionCode>.<package>.obb.tmp
 * in getObbDir() and renamed when complete; progress goes to the layout_download views and
 * btn_Download offers a retry after a failure or when space is short. Its strings are in the app
 * package's R, since the committed R of this package has none.
 */
public class CdnDownload {
	private static final String TAG = "CdnDownload";
	private static final String TMP_SUFFIX = ".tmp";

	/**
	 * Shared across calls and rebound to the latest activity by getInstance; showProgress and
	 * showRetry read this field, while the download callbacks use the activity captured when their
	 * attempt started.
	 */
	private static CdnDownload instance;
	private Activity activity;

	private CdnDownload() {
	}

	public static CdnDownload getInstance(Activity activity) {
		if (instance == null) {
			instance = new CdnDownload();
		}
		instance.activity = activity;
		return instance;
	}

	public void startCdnDownload() {
		final Activity act = activity;
		// Hidden while an attempt runs; a click restarts the whole sequence, including the view
		// reset and the file name.
		final Button btnDownload = (Button) act.findViewById(R.id.btn_Download);
		btnDownload.setVisibility(View.GONE);
		btnDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startCdnDownload();
			}
		});
		// A total of -1 stands for an unknown size, so the bar shows 0% and the total shows "?".
		showProgress(0, -1);
		((TextView) act.findViewById(R.id.text_content)).setText(com.evlelor.kr.cocfc.google.R.string.net_download_running);

		String sPackageName = act.getPackageName();
		// Stays 0 if the package lookup fails, which gives the name main.0.<package>.obb.
		int iVersionCode = 0;
		try {
			iVersionCode = act.getPackageManager().getPackageInfo(sPackageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Example: versionCode 12 and package a.b give main.12.a.b.obb, and the download writes
		// main.12.a.b.obb.tmp first.
		final String sObbFileName = "main." + iVersionCode + "." + sPackageName + ".obb";
		final File obbDir = act.getObbDir();
		obbDir.mkdirs();
		String url = getObbUrl(act);
		// getObbUrl returns "" rather than null for bad JSON, a missing passport entry or a
		// missing ObbUrl, so this one check covers all three.
		if (url.length() == 0) {
			Log.e(TAG, "no ObbUrl in SDK.conf");
			showRetry(com.evlelor.kr.cocfc.google.R.string.net_download_failed);
			return;
		}

		// The callbacks treat msgExt as the final name: onFailer deletes msgExt + ".tmp" and onEnd
		// renames the file to msgExt.
		ProgressDownload.getInstance().downLoadFile(url, obbDir.getAbsolutePath(), sObbFileName + TMP_SUFFIX,
				sObbFileName, new DownloadCallback() {
					// Set when this attempt is given up, so its later callbacks change nothing.
					private volatile boolean abandoned = false;

					@Override
					public void onStart(final long totalSize) {
						// Compares the announced size with the free space in the OBB directory;
						// the abandoned flag only mutes the later callbacks of this attempt.
						if (totalSize > Utils.getStorageAvailaleSize(obbDir.getAbsolutePath())) {
							abandoned = true;
							showRetryOnUi(com.evlelor.kr.cocfc.google.R.string.net_download_no_space);
						}
					}

					@Override
					public void onProgress(final long totalSize, final long currentSize) {
						// Skipped after a no-space abandon, so the no-space message stays on
						// screen.
						if (abandoned)
							return;
						Log.i(TAG, "progress " + currentSize + "/" + totalSize);
						act.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showProgress(currentSize, totalSize);
							}
						});
					}

					@Override
					public void onFailer(String msgExt, IOException e) {
						Log.e(TAG, "download failed: " + e);
						// The partial .tmp file is deleted whatever the cause, so no partial file
						// is left in the OBB directory.
						new File(obbDir, msgExt + TMP_SUFFIX).delete();
						// An abandoned attempt keeps its no-space message instead of the generic
						// failure.
						if (!abandoned)
							showRetryOnUi(com.evlelor.kr.cocfc.google.R.string.net_download_failed);
					}

					@Override
					public void onEnd(long totalSize, String msgExt, File downloadedFile) {
						// Short-circuit: an abandoned attempt never tries the rename. In both
						// cases the file is discarded, but only a failed rename shows the failure
						// message.
						if (abandoned || !downloadedFile.renameTo(new File(obbDir, msgExt))) {
							downloadedFile.delete();
							if (!abandoned)
								showRetryOnUi(com.evlelor.kr.cocfc.google.R.string.net_download_failed);
							return;
						}
						Log.i(TAG, "saved " + new File(obbDir, msgExt));
						// The game activity starts only after the OBB carries its final name.
						act.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								act.startActivity(new Intent(act, FxUnityPlayerActivity.class));
								act.finish();
							}
						});
					}
				});
	}

	/**
	 * Takes the first entry whose SDKType is "passport". If that entry lacks SDKOtherConfig or
	 * ObbUrl, the result is "" and later entries are not searched.
	 */
	private static String getObbUrl(Activity act) {
		try {
			JSONArray jsSDKArray = new JSONObject(SdkUtils.getResFileContent("SDK.conf", act)).getJSONArray("SDKConfig");
			for (int i = 0; i < jsSDKArray.length(); i++) {
				JSONObject jsSdkConfig = jsSDKArray.getJSONObject(i);
				if (jsSdkConfig.optString("SDKType", "").equals("passport")) {
					JSONObject other = jsSdkConfig.optJSONObject("SDKOtherConfig");
					return other == null ? "" : other.optString("ObbUrl", "");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	private void showProgress(long currentSize, long totalSize) {
		// Multiplying before dividing keeps integer precision: 30 of 120 bytes gives 3000 / 120 =
		// 25%. A total of 0 or -1 shows 0%.
		int percent = totalSize > 0 ? (int) (currentSize * 100 / totalSize) : 0;
		((ProgressBar) activity.findViewById(R.id.progressbar_download)).setProgress(percent);
		((TextView) activity.findViewById(R.id.text_size_current)).setText(toMB(currentSize));
		((TextView) activity.findViewById(R.id.text_size_total)).setText(totalSize > 0 ? toMB(totalSize) : "?");
		((TextView) activity.findViewById(R.id.text_count)).setText(percent + "%");
	}

	private static String toMB(long size) {
		// 3145728 bytes gives 3.00MB; Locale.US keeps the decimal point as a dot.
		return String.format(Locale.US, "%.2fMB", size / 1024f / 1024f);
	}

	/**
	 * Lets the download callbacks change views on the UI thread.
	 */
	private void showRetryOnUi(final int message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showRetry(message);
			}
		});
	}

	/**
	 * Leaves the progress views as they were; only the message and the retry button change.
	 */
	private void showRetry(int message) {
		((TextView) activity.findViewById(R.id.text_content)).setText(message);
		activity.findViewById(R.id.btn_Download).setVisibility(View.VISIBLE);
	}
}
