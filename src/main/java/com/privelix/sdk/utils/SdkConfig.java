package com.privelix.sdk.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get the Config file data.
 */
public class SdkConfig {
    /** The config file name from the assets folder. */
    public static final String FILE_NAME = "SDK.conf";

    /**
     * Cache of the first SDKConfig element. It stays null after a failed read, so the next call
     * reads the file again.
     */
    private static JSONObject sdkCfg0 = null;

    /** To get the config file content.
     * @param myContext Context
     * @return  return the content of config file*/
    private static String getFileContent(Context myContext) throws IOException {
        byte[] buff;
        try (InputStream is = myContext.getAssets().open(FILE_NAME)) {
            buff = new byte[is.available()];
            is.read(buff);
        }
        return new String(buff, "UTF-8");
    }

    /** To get the first element of the "SDKConfig" array from the config file.
     * @param myContext Context
     * @return  JSONObject */
    public static JSONObject getJsonSdkCfg0(Context myContext) {
        // Returns null when the file is missing, the JSON is malformed, or the SDKConfig array is
        // empty.
        JSONObject retJson = null;
        try {
            if (null != sdkCfg0) {
                return sdkCfg0;
            }
            String content = getFileContent(myContext);
            JSONArray arr = new JSONObject(content).getJSONArray("SDKConfig");
            retJson = arr.getJSONObject(0);
            sdkCfg0 = retJson;
            return retJson;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return retJson;
    }

    /** To get JSONObject from the config file, element is "SDKInitConfig".
     * @param myContext Context
     * @return  JSONObject */
    public static JSONObject getJsonSdkInitCfg(Context myContext) throws JSONException {
        // Throws JSONException when the key is absent. If the config could not be read at all, the
        // null result fails here instead.
        return getJsonSdkCfg0(myContext).getJSONObject("SDKInitConfig");
    }
    /** To get JSONObject from the config file, element is "SDKOtherConfig".
     * @param myContext Context
     * @return  JSONObject */
    public static JSONObject getJsonSdkOtherCfg(Context myContext) throws JSONException {
        return getJsonSdkCfg0(myContext).getJSONObject("SDKOtherConfig");
    }
    /** To get String of channelId from the config file.
     * @param myContext Context
     * @return  String */
    public static String getChannelId(Context myContext) throws JSONException {
        return getJsonSdkCfg0(myContext).getString("SDKchannelId");
    }
    /** To get String of zoneId from the config file.
     * @param myContext Context
     * @return  String */
    public static String getZoneId(Context myContext) throws JSONException {
        return getJsonSdkCfg0(myContext).getString("ZoneId");
    }
}
