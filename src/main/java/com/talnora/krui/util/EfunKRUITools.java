/*
 * Two static helpers: one copies a URL to the clipboard, but only for a fixed list of version
 * strings, and the other turns a file path into a Uri, going through FileProvider on Android 7.0
 * and later.
 */
package com.talnora.krui.util;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.talnora.core.tools.EfunLogUtil;

import java.io.File;

public class EfunKRUITools {

	/**
	 * Does nothing if either argument is null or empty or version is not in the list; any
	 * Exception or Error from the clipboard is printed and swallowed.
	 */
	public static void copyRequestUrlForTest(Context context, String version,String url) {
		if (version != null && !version.equals("")&& url != null && !url.equals("")) {
		    //测试用账号
			if (version.equals("1") || version.equals("1819610") || version.equals("2439853") || version.equals("4207304886") || version.equals("4207304889") || version.equals("4201629710")) {
				try {
					ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
					clip.setText(url);
				} catch(Exception e) {
					e.printStackTrace();
				}catch(Error e) {
                  e.printStackTrace();
				}
			}
		}
	}


	/**
	 * Returns null for a null or empty path.
	 */
	public static Uri getContentUri(Activity context, String path) {
		Uri uriForFile = null;
		if (TextUtils.isEmpty(path)) {
			EfunLogUtil.logE("EfunConfigUtil", "picPath is null, return");
			return null;
		}

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			// Build 的版本在7.0之前
			File file = new File(path);
			uriForFile = Uri.fromFile(file);
		} else {
			String authority = context.getPackageName() + ".fileprovider";
			uriForFile = FileProvider.getUriForFile(context,authority,new File(path));
		}

		if (uriForFile != null) {
			EfunLogUtil.logD("EfunConfigUtil", "uriForFile --> " + uriForFile);
		} else {
			EfunLogUtil.logD("EfunConfigUtil", "uriForFile --> null");
		}
        return uriForFile;
	}

}
