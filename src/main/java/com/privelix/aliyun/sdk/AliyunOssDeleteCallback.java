/*
 * Signals that a deleteOssObj chain has reached its end.
 */
package com.privelix.aliyun.sdk;

public interface AliyunOssDeleteCallback {
    void onDeleteFinish();
}
