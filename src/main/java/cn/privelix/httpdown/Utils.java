/*
 * Gathers static helpers used by the download code: a blocking HTTP GET that returns the body as
 * text, disk size queries through StatFs, and logging methods that write only while the shared
 * isDebug flag is set. ProgressDownload sets and reads that flag through its own setters.
 */
package cn.privelix.httpdown;

import android.os.StatFs;
import android.util.Log;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Utils {

    private static final int CONNECTION_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 5000;

    /**
     * Read by every DebugLog method and set through setDebugLogEnable, so one switch controls all
     * of their logging.
     */
    static boolean isDebug= false;

    /**
     * Builds the URL as url + "?" + param with no encoding, so param must already be a valid query
     * string. The call blocks the current thread, and any non-2xx status is thrown as an
     * IOException.
     */
    public static String getHttp(String url, String param) throws IOException {

        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .url(url+"?"+param)
                .build();
        Response response = client.newCall(request).execute();
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("Unexpected code " + response);
        }
        return response.body().string();

    }

    /**
     * Returns free bytes available to the app as available blocks times block size, e.g. 1000
     * blocks of 4096 bytes give 4,096,000.
     */
    public static long getStorageAvailaleSize(String path)
    {
        StatFs stat = new StatFs(path);
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        long totalBytes = availableBlocks * blockSize;
        return totalBytes;
    }

    public static long getStorageAllSize(String path)
    {
        StatFs stat = new StatFs(path);
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        long totalBytes = totalBlocks * blockSize;
        return totalBytes;
    }

    /**
     * Integer division truncates: 4,096,000 bytes gives 4000 KB, and the MB version gives 3
     * instead of 3.9.
     */
    public static long getStorageAvailaleSizeKB(String path)
    {
        return getStorageAvailaleSize(path)/1024;
    }

    public static long getStorageAllSizeKB(String path)
    {
        return getStorageAllSize(path)/1024;
    }

    public static long getStorageAvailaleSizeMB(String path)
    {
        return getStorageAvailaleSize(path)/1024/1024;
    }

    public static long getStorageAllSizeMB(String path)
    {
        return getStorageAllSize(path)/1024/1024;
    }

    public static void setDebugLogEnable(boolean inEnable)
    {
        isDebug = inEnable;
    }

    public static boolean getDebugLogEnable()
    {
        return isDebug;
    }


    /**
     * Each DebugLog method forwards to the matching android.util.Log level only when isDebug is
     * true.
     */
    public static void DebugLogD(String TAG, String message)
    {
        if(isDebug)
            Log.d(TAG, message);
    }

    public static void DebugLogV(String TAG, String message)
    {
        if(isDebug)
            Log.v(TAG, message);
    }

    public static void DebugLogI(String TAG, String message)
    {
        if(isDebug)
            Log.i(TAG, message);
    }

    public static void DebugLogW(String TAG, String message)
    {
        if(isDebug)
            Log.w(TAG, message);
    }

    public static void DebugLogE(String TAG, String message)
    {
        if(isDebug)
            Log.e(TAG, message);
    }

}
