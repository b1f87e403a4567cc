/*
 * Sends tracking events as JSON POST bodies to a URL looked up from bundled assets. setActivity
 * must run first: it reads the lang key from Settings.properties and finds the matching AmbushUrl
 * row in the tab-separated ZoneList.bytes table. OnEvent then wraps the caller's map under "dict"
 * together with device and channel fields. It hands the text to OkHttp, which sends it
 * asynchronously and only logs the outcome. One shared instance holds the activity, URL and client
 * for every caller.
 */
package com.fendedor.dataambush;

import android.app.Activity;
import android.content.res.AssetManager;
import android.util.Log;

import com.privelix.sdk.utils.SdkConfig;
import com.privelix.utils.DevicesInfo;
import com.fendedor.udid.IdetifyGenTool;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据中心数据发送类
 *
 */

public class DataCenterSender {

	private static DataCenterSender instance; //单例
	private Activity currentContext;
	/**
	 * One client is reused for every enqueued call.
	 */
	private final OkHttpClient client = new OkHttpClient();
	/**
	 * Stays null if the settings or zone list cannot be read or no row matches, which makes
	 * OnEvent drop events.
	 */
	private String urlServer;
	
	private DataCenterSender() {	
	}
	
	public static DataCenterSender getInstance() {
		if (instance == null) {
			instance = new DataCenterSender();
		}
		return instance;
	}
	
	public void setActivity(Activity activity) {
		this.currentContext = activity;
		AssetManager am = currentContext.getAssets();
		InputStream isSettings = null;
        try {
        	isSettings = am.open("Settings.properties");
            Properties props = new Properties();
            props.load(isSettings);
            // A missing lang key gives null, which equals no row, so getUrlServer throws and the
            // URL stays unset; both catches only print the error.
            String lang = (String) props.get("lang");
            urlServer = getUrlServer(lang);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the asset stream even when loading or the lookup failed.
			try {
				if (isSettings != null) {
					isSettings.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * A null data map is sent as an empty "dict". Encoding errors are printed and the event is
	 * dropped, as it is before setActivity or when no URL resolved.
	 */
	public void OnEvent(DAEvent event, Map<String, String> data) {
		if (currentContext == null || urlServer == null) {
			Log.e("DataCenterSender", "no activity or data-centre URL, dropped " + event);
			return;
		}
		try {
			String jsData = insertHeadParams(event.getEventId(), data);
			Log.d("DataCenterSender", "向服务器发送数据埋点" + event);
			httpSendData(jsData);
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	private String insertHeadParams(int eventId, Map<String, String> data) throws JSONException{
		Map<String, String> map = InsertCommonParams(data);
		JSONObject jsDict = new JSONObject();
		for (String key : map.keySet()) {
			jsDict.put(key, map.get(key));
		}
		
		JSONObject jsData = new JSONObject();
		jsData.put("dict", jsDict);
		jsData.put("protocol_version", "3.0");
		// udid is the MD5 hex digest from IdetifyGenTool with oldBehavior true; mac is always sent
		// empty.
		jsData.put("udid", IdetifyGenTool.generateDeviceUniqueIdentifier(true, currentContext));
		jsData.put("channelid", SdkConfig.getChannelId(currentContext));
		jsData.put("mac", "");
		jsData.put("eventid", eventId);
		jsData.put("useAbleMemory", DevicesInfo.getFreeMemory());
		
		return jsData.toString();
	}
	
	private Map<String, String> InsertCommonParams(Map<String, String> data) {
		// A null map becomes a new empty map, so "dict" is an empty object rather than absent; a
		// non-null map is returned unchanged.
		if (data == null) {
			data = new HashMap<String, String>();
		}
		
		return data;
	}
	
	public void httpSendData(String data) throws UnsupportedEncodingException {
		// Content-Length is the UTF-8 byte count, not the character count, so for example "é"
		// counts as 2.
		byte[] bytesData = data.getBytes("UTF-8");
		RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), bytesData);
		Request request = new Request.Builder()
		.url(this.urlServer)
		.addHeader("Content-Transfer-Encoding", "Binary")
		.addHeader("Content-Length", String.valueOf(bytesData.length))
		.addHeader("Content-Type", "application/octet-stream")
		.post(body)
		.build();
		
		// enqueue returns at once; the response body is not read, and neither outcome reaches the
		// caller.
		client.newCall(request).enqueue(new Callback() {
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				Log.d("DataCenterSender", "发送数据埋点成功");
			}
			
			@Override
			public void onFailure(Call call, IOException e) {
				Log.d("DataCenterSender", "发送数据埋点失败");
			}
		});
	}
	
	private String getUrlServer(String lang) throws Exception {
		String content = getZoneListContent(lang);
		// The header row gives the column positions; a column absent from the header leaves its
		// index at 0, the first column.
		String[] lines = content.split("\n");
		// 第1行为列名，以制表符分隔
		String[] titles = lines[0].split("\t");
		int indexId = 0;
		int indexAmbushUrl = 0;
		for (int i = 0; i < titles.length; i++) {
			if (titles[i].equals("Id")) {
				indexId = i;
			} else if (titles[i].equals("AmbushUrl")) {
				indexAmbushUrl = i;
			}
		}
		
		// The header row is scanned too, and the first row whose Id field equals lang wins: with
		// columns Id and AmbushUrl, lang "en" returns the second field of the first row starting
		// with "en".
		for (String s : lines) {
			String[] values = s.split("\t");
			if (values[indexId].equals(lang)) {
				return values[indexAmbushUrl];
			}
		}

		throw new Exception("没有的配置对应埋点地址");
	}
	
	private String getZoneListContent(String lang) {
		try {
			InputStream isZoneList = currentContext.getAssets().open(
					"ZoneList.bytes");
			InputStreamReader isr = new InputStreamReader(isZoneList);
			BufferedReader buff = new BufferedReader(isr);
			String line = "";
			StringBuilder sb = new StringBuilder();
			// readLine strips line ends, so each line gets "\n" back for getUrlServer to split on.
			while ((line = buff.readLine()) != null) {
				sb.append(line).append("\n");
			}
			isZoneList.close();
			return sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// An empty result splits into a single empty line, so a non-empty lang matches nothing and
		// getUrlServer throws.
		return "";
	}
}
