/*
 * Receives one download's lifecycle: its expected size at start, progress updates, then either a
 * failure or the finished file.
 */
package cn.privelix.httpdown;

import java.io.File;
import java.io.IOException;

public interface  DownloadCallback
{
    public void onStart(long totalSize);
    public void onProgress(long totalSize, long currentSize);
    public void onFailer(String msgExt, IOException e);
    public void onEnd(long totalSize, String msgExt, File downloadedFile);
}
