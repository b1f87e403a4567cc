/*
 * Wraps an OSS client in a shared singleton that uploads, downloads and deletes objects in one
 * bucket, reporting each outcome as a JSON string through the callback object. init must run
 * first, since it builds the client the other methods use; login then sets the bucket name every
 * request reads. Results arrive asynchronously on the SDK's callbacks, though deleteDirectory
 * blocks until its listing finishes. deleteDirectory lists the objects under a prefix and deletes
 * them one at a time, each success starting the next, and skips keys that match a kept avatar
 * name.
 */
package com.privelix.aliyun.sdk;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteObjectResult;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.ListObjectsRequest;
import com.alibaba.sdk.android.oss.model.ListObjectsResult;
import com.alibaba.sdk.android.oss.model.OSSObjectSummary;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AliyunOss {
    /**
     * Created lazily by getInstance; AliyunOssSupport reaches it only through getInstance, so the
     * callback set at init and the bucket set by login carry over to later calls.
     */
    public static AliyunOss instance = null;
    /**
     * Null until init runs; every request method uses it without a check.
     */
    private OSSClient client;
    private String path = "";
    /**
     * Each result handler calls callBack on this without a null check, so it must be set before
     * any operation completes.
     */
    protected IAliyunCallback m_callBackObject = null;
    private String bucketName = "";
    /**
     * Gates showLog only; the direct Log calls elsewhere always log.
     */
    private boolean debug = true;

    public static AliyunOss getInstance() {
        if (instance == null){
            instance = new AliyunOss();
        }
        return instance;
    }

    public void setcallBackObj(IAliyunCallback _callBackObject) {
        m_callBackObject = _callBackObject;
    }

    /**
     * Returns "" when the key is absent or getString throws, so callers never get null from it.
     */
    private String getJsonString(JSONObject obj, String str) {
        if (obj.has(str)) {
            try {
                return obj.getString(str);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    private void showLog(String msg) {
        if (debug)
            Log.d("SDKLOG", msg);
    }

    /*
    初始化阿里云客户端
    json {SDKInitConfig:{AppKey,AppId},SDKOtherConfig:{endPoint}}
     */
    public void init(Context ctx, String dataString) {
        showLog("init");
        // If parsing throws, whatever was assigned so far stays: a missing SDKOtherConfig, for
        // example, keeps the keys already read but leaves endPoint as "".
        String accessKeyId = "YOUR_APP_KEY";
        String endPoint = "";
        String accessKeySecret = "YOUR_APP_ID";
        try {
            JSONObject jsonObject = new JSONObject(dataString);
            {
                JSONObject sdkInitConfig = jsonObject.getJSONObject("SDKInitConfig");
                accessKeyId = getJsonString(sdkInitConfig, "AppKey");
                accessKeySecret = getJsonString(sdkInitConfig, "AppId");
            }
            {
                JSONObject sdkOtherConfig = jsonObject.getJSONObject("SDKOtherConfig");
                endPoint = getJsonString(sdkOtherConfig, "endPoint");
                Log.d("EndPoint", endPoint);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(accessKeySecret, accessKeyId);

        // Each call builds a fresh client that replaces any earlier one; no client configuration
        // is passed.
        client = new OSSClient(ctx, endPoint, credentialProvider, null);
    }

    /* 设置bucket
    dataString 即 bucketName
     */
    public void login(String dataString) {
        showLog("login:" + dataString);
        // Only stores the name; nothing is checked on the server, and requests made before this
        // use "".
        bucketName = dataString;
    }

    private IAliyunCallback getcallBackObj() {
        return m_callBackObject;
    }


    //删除文件夹
    //{playerId:"",avatar:""}
    public void deleteDirectory(String params) {
        showLog("deleteDirectory:" + params);
        try {
            JSONObject jsonObject = new JSONObject(params);
            String playerId = getJsonString(jsonObject, "playerId");
            String avatars = getJsonString(jsonObject, "avatar");

            ListObjectsRequest listObjectsRequest = new ListObjectsRequest(bucketName);
            // Every key starting with playerId is a candidate, so "p1" also matches keys beginning
            // "p10".
            listObjectsRequest.setPrefix(playerId); //指定返回的object名以playerId打头

            OSSAsyncTask task = client.asyncListObjects(listObjectsRequest, new OSSCompletedCallback<ListObjectsRequest, ListObjectsResult>() {
                @Override
                public void onSuccess(ListObjectsRequest request, ListObjectsResult result) {
                    Log.d("AyncListObjects", "Success!");
                    List<OSSObjectSummary> ossObjs = result.getObjectSummaries();
                    // An empty listing gives null, which deleteOssObj treats as done, so Unity
                    // still gets a success reply.
                    String firstKey = ossObjs.isEmpty() ? null : ossObjs.get(0).getKey();
                    deleteOssObj(firstKey, 0, ossObjs, new AliyunOssDeleteCallback() {
                        @Override
                        public void onDeleteFinish() {
                            JSONObject message = new JSONObject();
                            try {
                                message.put("return", "success");
                                // The reply echoes playerId under avatarKey, not the kept avatar
                                // names.
                                message.put("avatarKey", playerId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Reached only when the whole chain ends; a failed delete sends a fail
                            // reply instead and stops there.
                            getcallBackObj().callBack("deleteDir", message.toString());
                        }
                    },avatars);

                }

                @Override
                public void onFailure(ListObjectsRequest request, ClientException clientException, ServiceException serviceException) {
                    // 请求异常
                    if (clientException != null) {
                        showLog("本地异常如网络异常等");
                        // 本地异常如网络异常等
                        clientException.printStackTrace();
                    }
                    if (serviceException != null) {
                        showLog("服务异常");
                        // 服务异常

                        showLog("ErrorCode " + serviceException.getErrorCode());
                        showLog("RequestId " + serviceException.getRequestId());
                        showLog("HostId " + serviceException.getHostId());
                        showLog("RawMessage " + serviceException.getRawMessage());
                    }
                }
            });
            // Blocks the caller until the listing callback has run; the deletes it starts are
            // asynchronous and may still be pending when this returns.
            task.waitUntilFinished();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks ossObjs by index, with objKey being the key at index, or null once past the end.
     * Example: keys [p1/a.png, p1/b.png] with avatar "b.png" delete a.png, whose onSuccess moves
     * to index 1; b.png is kept, index 2 gives null, and onDeleteFinish fires.
     */
    private void deleteOssObj(String objKey, final int index, final List<OSSObjectSummary> ossObjs, final AliyunOssDeleteCallback callback,String avatar) {
        showLog("deleteOssObj objKey:" + objKey + index + "/" + ossObjs.size());
        if (objKey == null) {
            showLog("===========DeleteFinish==============");
            callback.onDeleteFinish();
        } else {
            if(isAvatarRemain(avatar,objKey) ) { //当前头像
                showLog("不删除最新的头像 objKey == "+objKey + ", avatar" + avatar);
                // A kept key moves on at once without any request; index + 1 past the end yields
                // null, which finishes the chain.
                String nextKey = ossObjs.size() > index + 1 ? ossObjs.get(index + 1).getKey(): null;
                deleteOssObj(nextKey, index+1, ossObjs,callback,avatar);
            }
            else {
                final DeleteObjectRequest delete = new DeleteObjectRequest(bucketName, objKey);
                showLog("删除阿里云目录" + objKey);
                client.asyncDeleteObject(delete, new OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult>() {
                    @Override
                    public void onSuccess(DeleteObjectRequest request, DeleteObjectResult result) {
                        showLog("asyncDelObject success!");
                        // The next delete starts only after this one succeeds, so deletions run
                        // strictly one after another.
                        String nextKey = ossObjs.size() > index + 1 ? ossObjs.get(index + 1).getKey() : null;

                        deleteOssObj(nextKey, index + 1, ossObjs,callback,avatar);
                    }

                    @Override
                    public void onFailure(DeleteObjectRequest request, ClientException clientException, ServiceException serviceException) {
                        if (clientException != null) {
                            // 本地异常如网络异常等
                            showLog("本地异常如网络异常等");
                            clientException.printStackTrace();
                        }
                        if (serviceException != null) {
                            // 服务异常
                            Log.e("ErrorCode", serviceException.getErrorCode());
                            Log.e("RequestId", serviceException.getRequestId());
                            Log.e("HostId", serviceException.getHostId());
                            Log.e("RawMessage", serviceException.getRawMessage());
                        }

                        showLog("dele file fail:");
                        try {
                            JSONObject jsonMessage = new JSONObject();
                            jsonMessage.put("return", "fail");
                            getcallBackObj().callBack("deleteDir", jsonMessage.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

        }
    }

    // 防止删除最新的头像
    public boolean isAvatarRemain(String avatars,String objKey) {
        // Empty entries, from ";;" or a blank string, are skipped, so an empty avatar keeps
        // nothing. Matching is by substring: "b.png;c.png" keeps "p1/b.png" and also "p1/xb.png".
        String[] avatarKeys = avatars.split(";");
        for(int i=0;i<avatarKeys.length;i++)
        {
            if (!avatarKeys[i].isEmpty() && objKey.contains(avatarKeys[i]))
            {
                return true;
            }
        }
        return false;
    }

    // { filePath objName}
    public void putFile(String dataString) {
        showLog("putFile:" + dataString);
        try {
            JSONObject jsonObject = new JSONObject(dataString);
            String filePath = getJsonString(jsonObject, "filePath");
            String objKey = getJsonString(jsonObject, "objName");
            // filePath names the local file to send, and objKey is the object name in the bucket.
            PutObjectRequest put = new PutObjectRequest(bucketName, objKey, filePath);
            // 文件上传进度通知
            put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    JSONObject jsonMessage = new JSONObject();
                    try {
                        // Fraction of bytes sent; for example 512 of 2048 gives 0.25, formatted
                        // "0.25", and the value is only logged.
                        double plan = (double) currentSize / totalSize;

                        DecimalFormat decimalFormat = new DecimalFormat("0.00");
                        String planString = decimalFormat.format(plan);
                        showLog("putFile progress:" + planString);

                        jsonMessage.put("plan", planString);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            //上传过程处理
            // 完成回调，成功和失败都会回调
            client.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    showLog("putFile fail:");
                    JSONObject jsonMessage = new JSONObject();
                    try {
                        // The reply carries only "fail"; the exception details are not logged
                        // here.
                        jsonMessage.put("return", "fail");
                        getcallBackObj().callBack("putFile", jsonMessage.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    showLog("putFile success:");
                    JSONObject jsonMessage = new JSONObject();
                    try {
                        jsonMessage.put("return", "success");
                        // Echoes the object name so Unity can tell which upload finished.
                        jsonMessage.put("avatarKey", objKey);
                        getcallBackObj().callBack("putFile", jsonMessage.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //{objName:"",filePath:""}
    public void downFile(String dataString) {
        showLog("downFile:" + dataString);

        // On a parse error both stay "", and the request still goes out with an empty object name.
        String objName = "";
        String filePath = "";
        try {
            JSONObject jsonObject = new JSONObject(dataString);
            objName = getJsonString(jsonObject, "objName");
            filePath = getJsonString(jsonObject, "filePath");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String m_objName = objName;
        final String m_filePath = filePath;
        GetObjectRequest getObj = new GetObjectRequest(bucketName, objName);
        client.asyncGetObject(getObj, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                InputStream inputStream = result.getObjectContent();
                byte[] buffer = new byte[2048];
                int len;
                RandomAccessFile file = null;
                try {
                    // The parent directory is everything before the last '/', so "/sdcard/a/b.png"
                    // gives "/sdcard/a", created along with any missing parents.
                    String dirPath = m_filePath.substring(0, m_filePath.lastIndexOf('/'));
                    Log.d("Create Dir", dirPath);
                    File dir = new File(dirPath);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // "rw" opens an existing file without truncating it.
                    file = new RandomAccessFile(m_filePath, "rw");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    // Reuses the failure handler with no exceptions, so Unity gets the same fail
                    // reply as for a network error.
                    onFailure(request, null, null);
                    return;
                }
                try {
                    while ((len = inputStream.read(buffer)) != -1) {
                        // 处理下载的数据
                        Log.d("asyncGetObjectSample", "read length: " + len);
                        file.write(buffer, 0, len);
                    }
                    // Cuts the file to the bytes just written, so an older, longer file at this
                    // path leaves no trailing data.
                    file.setLength(file.getFilePointer());
                    file.close();
                    // 有元信息即视为下载成功
                    ObjectMetadata meta = result.getMetadata();
                    String backResult = "fail";
                    if (null != meta) {

                        backResult = "success";
                    }
                    JSONObject jsonMessage = new JSONObject();
                    try {
                        jsonMessage.put("return", backResult);
                        jsonMessage.put("avatarKey", m_objName);
                        getcallBackObj().callBack("downFile", jsonMessage.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.d("asyncGetObjectSample", "download success.");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // The fail reply goes out before the exceptions are logged, and it carries no
                // avatarKey.
                JSONObject jsonMessage = new JSONObject();
                try {
                    jsonMessage.put("return", "fail");
                    getcallBackObj().callBack("downFile", jsonMessage.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (clientException != null) {
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }
}
