/*
 * Sends one request as an HTTP POST, with the authentication's headers and req.toBytes() as body,
 * and maps every outcome to a RequestSendResult. Only an OK status with a body that
 * translateResponse accepts gives a reply. Each other path returns a null reply with an error
 * code. The two authentication statuses also notify the authentication's callback before
 * returning.
 */
package com.naver.kaleido;

import java.net.SocketTimeoutException;

/**
 * Posts one request to the Kaleido server and decodes its reply. Failures come back as result
 * codes, never thrown.
 */
class RestfulHttpRequest extends KaleidoHttpRequest {

    public static RequestSendResult post(PrivProtocol.Request req, PrivAuthentication authentication, long timeInMillis) {
        // The check runs before any network call, so a rejected request never reaches the server.
        if (!validate(req, authentication)) {
            return new RequestSendResult(null, OnSync.ERR_INVALID_PARAMETER);
        }
        OkHttpWrapper.Response response;
        // SocketTimeoutException is caught ahead of the general Exception, so a timeout reports
        // ERR_TIMEOUT instead of ERR_NETWORK_FAIL.
        try {
            response = OkHttpWrapper.post(makeUrl(req, authentication), authentication.getHeaders(), "application/kaleido", req.toBytes(), timeInMillis);
            // A null response counts as a bad parameter, not as a network fault.
            if (response == null) {
                return new RequestSendResult(null, OnSync.ERR_INVALID_PARAMETER);
            }
        } catch (SocketTimeoutException e) {
            logger.error(headL(req.getClientNum()) + "[ERROR] HTTP request fails due to {}", e.getMessage());
            return new RequestSendResult(null, OnSync.ERR_TIMEOUT);
        } catch (Exception e) {
            logger.error(headL(req.getClientNum()) + "[ERROR] HTTP request fails due to {}", e.getMessage());
            return new RequestSendResult(null, OnSync.ERR_NETWORK_FAIL);
        }
        switch (response.getCode()) {
            case PrivProtocol.HTTP_CODES.OK:
                try {
                    // An exception while decoding an OK body becomes ERR_INVALID_PARAMETER.
                    return translateResponse(response);
                } catch (Exception e) {
                    logger.error(headL(req.getClientNum()) + "[ERROR] response is invalid.");
                    return new RequestSendResult(null, OnSync.ERR_INVALID_PARAMETER);
                }
            // Both authentication statuses return ERR_AUTHENTICATION to the caller; only the code
            // passed to authentication.callback tells them apart.
            case PrivProtocol.HTTP_CODES.ERR_INVALID_AUTHENTICATION:
                logger.info(headL(req.getClientNum()) + "authentication failed. {}", response.getCode());
                authentication.callback(OnAuthFail.Code.ERR_INVALID_ACCESS_TOKEN);
                return new RequestSendResult(null, OnSync.ERR_AUTHENTICATION);
            case PrivProtocol.HTTP_CODES.ERR_INVALID_SERVICE_ID_OR_KEY:
                logger.info(headL(req.getClientNum()) + "authentication failed. {}", response.getCode());
                authentication.callback(OnAuthFail.Code.ERR_INVALID_SERVICE_ID_OR_KEY);
                return new RequestSendResult(null, OnSync.ERR_AUTHENTICATION);
            // Unlike the authentication cases, this one fires no callback.
            case PrivProtocol.HTTP_CODES.ERR_INVALID_CLIENT_NUM:
                logger.error(headL(req.getClientNum()) + "the server does not know the client.");
                return new RequestSendResult(null, OnSync.ERR_CLIENT_CORRUPTED);
            // Any other status counts as a network failure.
            default:
                logger.error(headL(req.getClientNum()) + "[ERROR] HTTP response's status code is {}", response.getCode());
                return new RequestSendResult(null, OnSync.ERR_NETWORK_FAIL);
        }
    }
}
