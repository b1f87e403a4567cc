/*
 * Streams one HTTP file to disk through a shared OkHttp client and reports to a DownloadCallback.
 * The request is queued with enqueue, so every callback runs on OkHttp's worker thread, not the
 * caller's. On success the order is onStart, throttled onProgress calls, a final onProgress, then
 * onEnd. A failed request, a non-2xx status or a read/write error ends in onFailer instead. Debug
 * logging goes through the flag kept in Utils.
 */
package cn.privelix.httpdown;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ProgressDownload {
    OkHttpClient mOkHttpClient = new OkHttpClient();

    /**
     * Built lazily on the first getInstance call and reused afterwards, so every download shares
     * the one client above.
     */
    static ProgressDownload _instance;
    static final String TAG = ProgressDownload.class.getName();


    private ProgressDownload()
    {}

    public static ProgressDownload getInstance()
    {
        if(_instance == null)
        {
            _instance = new ProgressDownload();
        }

        return _instance;
    }

    public void setDebugLogEnable(boolean inEnable) {
        Utils.setDebugLogEnable(inEnable);
    }

    public boolean getDebugLogEnable()
    {
        return Utils.getDebugLogEnable();
    }

    /**
     * Returns at once: the file is written to folderPath/fileName, replacing any existing file,
     * and extMsg is handed back unchanged in onFailer and onEnd so the caller can tell downloads
     * apart.
     */
    public void downLoadFile(final String fileUrl, final String folderPath, final  String fileName, final String extMsg, final DownloadCallback downloadCB) {

        Utils.DebugLogI(TAG, "Start DownLoadFile");
        Request request = new Request.Builder().url(fileUrl).build();
        final Call call = mOkHttpClient.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Utils.DebugLogI(TAG, "Download Error: " + e.toString());
                downloadCB.onFailer(extMsg, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An error page is not the file: report it as a failure and write nothing.
                if (!response.isSuccessful()) {
                    response.close();
                    downloadCB.onFailer(extMsg, new IOException("Unexpected code " + response));
                    return;
                }
                InputStream is = null;
                byte[] buf = new byte[1024];
                int len = 0;
                FileOutputStream fos = null;
                // 下载的目标文件
                File file = new File(folderPath, fileName);

                // OkHttp gives -1 here when the server sends no length, and that value is then
                // passed to onStart and onProgress.
                long length = response.body().contentLength();
                long progress = 0;
                Log.i(TAG, "Download total:"+ length);
                downloadCB.onStart(length);

                // time2 is refreshed only on reads that do not report, so onProgress fires about
                // every 500 ms. For example, with time1 at 0, a read that sees time2 at 510
                // reports and sets time1 to 510, and the next read starts timing again.
                long time1 = System.currentTimeMillis();
                long time2 = System.currentTimeMillis();

                long passtime = 0;
                try {
                    is = response.body().byteStream();
                    fos = new FileOutputStream(file);
                    while ((len = is.read(buf)) != -1) {
                        progress += len;
                        fos.write(buf, 0, len);
                        passtime = (time2 - time1);
                        if(passtime > 500) {

                            time1 = time2;
                            downloadCB.onProgress(length, progress);
                        }
                        else
                            time2 = System.currentTimeMillis();
                    }
                    // Always sends a last update with current equal to total, because the throttle
                    // may have skipped the final chunks.
                    downloadCB.onProgress(length, length);
                    fos.flush();
                    downloadCB.onEnd(length, extMsg, file);
                } catch (IOException e) {
                    Utils.DebugLogI(TAG, e.toString());
                    downloadCB.onFailer(extMsg, e);
                } finally {
                    // Both streams are closed whether the copy succeeded or not; a close error is
                    // only logged and never reaches the callback.
                    try {
                        if (is != null)
                            is.close();
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                        Utils.DebugLogI(TAG, e.toString());
                    }
                }

            }
        });
    }
}
