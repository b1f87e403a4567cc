/*
 * Sends one blocking HTTP POST through a single shared static OkHttp client and copies the reply
 * into a plain Response holding status code, headers and body. Invalid arguments are logged and
 * yield null rather than an exception, while transport failures are logged and rethrown. The
 * client is rebuilt whenever the requested timeout differs from the last one applied, and
 * closeConnections empties its connection pool.
 */
package com.naver.kaleido;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class OkHttpWrapper {
  static final Logger logger = LoggerFactory.getLogger(new Object() {
  }.getClass().getEnclosingClass());

  private static OkHttpClient client = new OkHttpClient();
  /**
   * Last timeout applied to the client, where -1 means the default client is still in use. For
   * example, post(..., 3000) rebuilds the client with 3000 ms timeouts, and later 3000 ms calls
   * reuse it unchanged.
   */
  private static long timeout = -1L;

  public static Response post(String url, Map<String, String> headersMap, String mediaTypeString,
                              byte[] body, long timeInMillis) throws Exception {
    if (url == null) {
      logger.error("url is null.");
      return null;
    }
    if (headersMap == null) {
      logger.error("headers are null.");
      return null;
    }
    if (body == null) {
      logger.error("body is null");
      return null;
    }

    MediaType mediaType;
    Headers header;
    try {
      mediaType = MediaType.parse(mediaTypeString);
    } catch (Exception e) {
      logger.error("media type parsing failed. (mediaType: {})", mediaTypeString, e);
      return null;
    }
    try {
      header = Headers.of(headersMap);
    } catch (Exception e) {
      logger.error("headers are null.", e);
      return null;
    }

    Request request = new Request.Builder()
        .url(url)
        .headers(header)
        .post(RequestBody.create(mediaType, body))
        .build();
    // All three timeouts take the same value, and newBuilder derives the new client from the
    // current one, sharing its connection pool.
    if (timeout != timeInMillis) {
      client = client.newBuilder()
          .readTimeout(timeInMillis, TimeUnit.MILLISECONDS)
          .connectTimeout(timeInMillis, TimeUnit.MILLISECONDS)
          .writeTimeout(timeInMillis, TimeUnit.MILLISECONDS)
          .build();
      timeout = timeInMillis;
    }

    Response response = null;
    try {
      okhttp3.Response r = client.newCall(request).execute();
      response = new Response(r);
    } catch (Exception e) {
      logger.error("the exception occurs when request sends", e);
      throw e;
    }
    return response;
  }

  public static void closeConnections() {
    if (client != null) {
      client.connectionPool().evictAll();
    }
  }

  public static class Response {
    private int code;
    private Map<String, List<String>> headers;
    private byte[] body;

    Response(okhttp3.Response response) {
      if (response != null) {
        this.code = response.code();
        this.headers = response.headers().toMultimap();
        // A failure while reading the body leaves body null, and the body is closed in either case
        // so the connection can be released.
        try {
          this.body = response.body().bytes();
        } catch (Exception e) {
          this.body = null;
        } finally {
          if (response.body() != null) {
            response.body().close();
          }
        }
      }
    }

    public int getCode() {
      return code;
    }

    public Map<String, List<String>> getHeaders() {
      return headers;
    }

    public byte[] getBody() {
      return body;
    }
  }

}
