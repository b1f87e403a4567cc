/*
 * Storage helpers for the Unity host report free and total bytes on the internal data partition
 * and on external storage, write and read text files under the external storage root, and pick a
 * writable app directory. getCurrentActivity reads UnityPlayer.currentActivity by reflection, and
 * the two files-directory getters depend on it. GetWriteablePath prefers the external files
 * directory, falls back to the internal one when the external result is empty, and creates the
 * chosen directory if it is absent.
 */
package com.privelix.utils;

import android.app.Activity;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

public class DiskUtil {

    /**
     * Always returns 156 (155 + 1) and reads no device state.
     */
    public static int  GetInt()
    {
        int a = 155;
        int b = a+1;
        return b;
    }
	/**
	 * 判断外部内存是否可用
	 */
	public static boolean externalMemoryAvailable() {
		// Only the MEDIA_MOUNTED state counts, so a read-only mount is reported as unavailable.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 获取可用的内部内存
	 */
	public static long getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		// Free space is available blocks times block size, computed in long. For example,
		// 1,000,000 blocks of 4096 bytes gives 4,096,000,000 bytes, which would overflow an int.
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	/**
	 * 获取全部的内部存储空间
	 */
	public static long getTotalInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}

	/**
	 * 获得可用的外部存储器
	 */
	public static long getAvailableExternalMemorySize() {
		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			return availableBlocks * blockSize;
		} else {
			// -1 marks unmounted external storage, so callers can tell it apart from 0 free bytes.
			return -1;
		}
	}

	/**
	 * 获得全部的外部存储器
	 */
	public static long getTotalExternalMemorySize() {
		if (externalMemoryAvailable()) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			return totalBlocks * blockSize;
		} else {
			return -1;
		}
	}

    /**
     * pathName is relative to the external storage root. Its parent part becomes subdirectories,
     * created as needed, and its last part becomes the file name, so "game/save.json" is written
     * to <root>/game/save.json. When there is no parent, as with "save.json", getParent returns
     * null and the file goes straight into the root. Any existing file is overwritten, not
     * appended to.
     */
    public static void writeExternalData(String js, String pathName) {
        Log.d("writeShareData pathName", pathName);
        Log.d("writeShareData js", js);

        File fullpath = new File(pathName);
        String path = fullpath.getParent();
        String name = fullpath.getName();

        // When storage is not mounted, the call only logs and the caller gets no error.
        if (! Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            Log.d("writeShareData","unMEDIA_MOUNTED");
        } else {
            try {
                File externalStorageDirectory = Environment.getExternalStorageDirectory ();
                String root = externalStorageDirectory.getPath();
                String fullPath = path == null ? root : root + "/" + path;
                File write = new File(fullPath);
                if (!write.exists()) {
                    write.mkdirs();
                }
                String fileName = write.getAbsolutePath() + "/" + name;
                FileOutputStream fout = new FileOutputStream(fileName);
                // getBytes uses the platform default charset, which is UTF-8 on Android. That
                // matches the UTF-8 decoding in readExternalData.
                byte[] bytes = js.getBytes();
                fout.write(bytes);
                fout.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns "" when storage is unmounted, when the file is missing, or when an I/O error is
     * thrown before res is set.
     */
    public static String readExternalData(String path) {
        String res = "";

        try {
            File externalStorageDirectory = Environment.getExternalStorageDirectory ();
            String root = externalStorageDirectory.getPath();
            String fullPath = root + "/" + path;

            if (!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
                Log.d("readData","unMEDIA_MOUNTED");
                res = "";
            } else {
                File read = new File(fullPath);
                if (!read.exists()) {
                    res = "";
                } else {
                    FileInputStream fin = new FileInputStream(read.getAbsolutePath());
                    // The buffer is sized from available(), then filled with a single read.
                    int length = fin.available();
                    byte [] buffer = new byte[length];
                    fin.read(buffer);
                    res = new String(buffer, "UTF-8");
                    fin.close();
                    Log.d("readdata", res);
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Reads the static field currentActivity of UnityPlayer through reflection. Because the field
     * is static, the object passed to field.get is ignored. If the class or field can't be found
     * or read, the result is null.
     */
    public static Activity getCurrentActivity() {
        Activity activity = null;
        try {
            Class mainActivity = Class.forName("com.unity3d.player.UnityPlayer");
            Field field = mainActivity.getField("currentActivity");
            Object obj = field.get(mainActivity);
            activity = (Activity)obj;
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return activity;
    }

    //内部存储
    public static String GetInternalFilesDir() {
        // Returns "" when there is no current activity, otherwise the path of the app's internal
        // files directory.
        String writeablePath;
        Activity activity = getCurrentActivity();
        if (activity == null) {
            return "";
        } else {
            File writeableFile = activity.getFilesDir();
            writeablePath = writeableFile.getPath();
            Log.d("writeablePath", writeablePath);
        }
        return writeablePath;
    }

    //是否有sd卡
    public static boolean IsExistSDCard() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static String ExternalFilesRootDir() {
        if (IsExistSDCard()) {
            return Environment.getExternalStorageDirectory().getPath();
        }
        return "";
    }

    //外部存储
    public static String GetExternalFilesDir() {
        //判断是否有sd卡
        if (!IsExistSDCard()) {
            // Two empty results differ here: "" when no external storage is mounted, and null when
            // there is no activity. TextUtils.isEmpty in GetWriteablePath treats both as empty.
            return "";
        }

        File writeableFile;
        String writeablePath;
        //获取可写目录
        Activity ctx = getCurrentActivity();
        if (ctx == null)
            return null;
        // An empty type string is passed, so no named subdirectory is requested.
        writeableFile = ctx.getExternalFilesDir("");
        writeablePath = writeableFile.getPath();
        Log.d("writeablePath", writeablePath);
        return writeablePath;
    }

    //可写入目录
    public static String GetWriteablePath() {
        // The external app directory comes first. Only an empty or null result falls back to
        // internal storage.
        String strWriteablePath = GetExternalFilesDir();
        //sd卡目录为空使用内部目录
        if (TextUtils.isEmpty(strWriteablePath))
            strWriteablePath = GetInternalFilesDir();

        //创建目录
        try {
            File fileWriteablePath = new File(strWriteablePath);
            Log.d("initWriteablePath", fileWriteablePath.getPath());
            if (!fileWriteablePath.exists()) {
                fileWriteablePath.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while preparing the directory turns the result into "", so callers never
            // get a path that couldn't be prepared.
            strWriteablePath = "";
        }
        return strWriteablePath;
    }
}
