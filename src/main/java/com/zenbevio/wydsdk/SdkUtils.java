/*
 * Reads a text asset into one string, for the SDK.conf parsers in the activities.
 */
package com.zenbevio.wydsdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class SdkUtils {

	private static final String tag = "SdkUtils";

	/*
	 * 读取文件内容
	 */
	public static String getResFileContent(String strFileName, Context mContext) {

		String strContent = null;

		AssetManager assetManager = mContext.getAssets();

		try {
			// Returns null when the asset cannot be opened. Lines are joined with "\n" and no
			// trailing newline, so "a\nb\n" gives "a\nb", and an empty file gives "". A leading
			// empty line is dropped, because the builder is still empty when the next line
			// arrives.
			InputStream inStream = assetManager.open(strFileName);

			if (null != inStream) {
				StringBuilder sb = new StringBuilder();
				BufferedReader in = new BufferedReader(new InputStreamReader(
						inStream));

				while (in.ready()) {
					String s = in.readLine();
					sb.append((sb.length() == 0) ? s : "\n" + s);
				}
				strContent = sb.toString();
				in.close();
			} else {
				Log.d(tag, "is == null");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return strContent;
	}
}
