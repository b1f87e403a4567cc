/*
 * Builds request URLs from the configured MessageFormat pattern, checks a request and its
 * authentication before sending, and turns an HTTP response body into a RequestSendResult.
 */
package com.naver.kaleido;

import java.io.IOException;
import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper class on send request and retrieve reply with PrivProtocol format.
 */
class KaleidoHttpRequest {
  static final Logger logger = LoggerFactory.getLogger(new Object() {}.getClass().getEnclosingClass());

  /**
   * The arguments fill placeholders {0} to {4} in order: consumer id, service id, request version,
   * workspace key and request path.
   */
  static String makeUrl(PrivProtocol.Request req, PrivAuthentication authentication) {
    return MessageFormat.format(Config.Kaleido.getRequestURL(),
                Config.Kaleido.getApiGwConsumerId(),
                authentication.getApiGwServiceId(),
                req.getVersionNum(),
                authentication.getWorkspaceKey(),
                req.getPath());
  }

  /**
   * Returns false, after logging the reason, for a null request, a missing authentication, or a
   * URL that fails to format; the URL is built only to catch that failure.
   */
  static boolean validate(PrivProtocol.Request req, PrivAuthentication authentication) {
    boolean validate = true;
    if(req == null) {
      validate = false;
      logger.error("request body is null.");
    } else if(authentication == null || authentication.getAuthentication() == null) {
        validate = false;
        logger.error("authentication is null.");
    } else {
      try {
        makeUrl(req, authentication);
      }catch(Exception e) {
        validate = false;
        logger.error("url formatting failed.", e);
      }
    }
    return validate;
  }

  static String headL(int clientNum) {
    long cidNo = clientNum;
    // Same shift as the client log prefix: the number Integer.MIN_VALUE prints as 0.
    cidNo = cidNo - Integer.MIN_VALUE;
    return "|C#"+cidNo+"|[]| ";
  }

  static RequestSendResult translateResponse(OkHttpWrapper.Response response) throws IOException {
    byte[] body = response.getBody();
    PrivProtocol.Request reply = null;
    // An empty body leaves the reply null while the code is still OK, so callers must handle a
    // null reply.
    if (body.length > 0) {
      reply = PrivProtocol.Request.decode(body);
    }
    return new RequestSendResult(reply, OnSync.OK);
  }
}
