/*
 * Sends a user query to the server as an HTTP POST and turns the outcome into a UserQueryResult
 * code, carrying a KaleidoUser on success. Failed validation, a null response, transport
 * exceptions, each handled status code and an unreadable reply all map to result codes. The two
 * authentication failures also notify the authentication's callback.
 */
package com.naver.kaleido;

import java.net.SocketTimeoutException;

class UserQueryHttpRequest extends KaleidoHttpRequest {

    public static UserQueryResult post(PrivProtocol.Request req, PrivAuthentication authentication, long timeInMillis) {
        UserQueryResult result;
        // When validation fails, nothing is sent.
        if (!validate(req, authentication)) {
            result = new UserQueryResult(UserQueryResult.Code.ERR_INVALID_PARAMETER);
        } else {
            OkHttpWrapper.Response response;
            try {
                response = OkHttpWrapper.post(makeUrl(req, authentication), authentication.getHeaders(), "application/kaleido", req.toBytes(), timeInMillis);

                // A null response gets the same code as failed validation.
                if (response == null) {
                    return new UserQueryResult(UserQueryResult.Code.ERR_INVALID_PARAMETER);
                }
            } catch (SocketTimeoutException e) {
                logger.error(headL(req.getClientNum()) + "[ERROR] HTTP request fails due to {}", e.getMessage(), e);
                return new UserQueryResult(UserQueryResult.Code.ERR_TIMEOUT);
            } catch (Exception e) {
                logger.error(headL(req.getClientNum()) + "[ERROR] HTTP request fails due to {}", e.getMessage(), e);
                return new UserQueryResult(UserQueryResult.Code.ERR_UNKNOWN_EXCEPTION);
            }
            switch (response.getCode()) {
                case PrivProtocol.HTTP_CODES.OK:
                    try {
                        // Any failure while translating or casting the reply, including a reply of
                        // another type, ends in ERR_INVALID_RESPONSE.
                        RequestSendResult requestResult = translateResponse(response);

                        PrivProtocol.ClientUserQueryReply clientUserQueryReply = (PrivProtocol.ClientUserQueryReply) requestResult.reply;
                        KaleidoUser user = new KaleidoUser(clientUserQueryReply.uid, clientUserQueryReply.userId);
                        result = new UserQueryResult(UserQueryResult.Code.OK, user);
                    } catch (Exception e) {
                        logger.error(headL(req.getClientNum()) + "[ERROR] response is invalid.");
                        result = new UserQueryResult(UserQueryResult.Code.ERR_INVALID_RESPONSE);
                    }
                    break;
                // Both authentication codes give the caller ERR_UNAUTHORIZED but pass a different
                // reason to the authentication callback.
                case PrivProtocol.HTTP_CODES.ERR_INVALID_AUTHENTICATION:
                    logger.info(headL(req.getClientNum()) + "authentication failed. {} {}", response.getCode(), response.getBody());
                    authentication.callback(OnAuthFail.Code.ERR_INVALID_ACCESS_TOKEN);
                    result = new UserQueryResult(UserQueryResult.Code.ERR_UNAUTHORIZED);
                    break;
                case PrivProtocol.HTTP_CODES.ERR_INVALID_SERVICE_ID_OR_KEY:
                    logger.info(headL(req.getClientNum()) + "authentication failed. {} {}", response.getCode(), response.getBody());
                    authentication.callback(OnAuthFail.Code.ERR_INVALID_SERVICE_ID_OR_KEY);
                    result = new UserQueryResult(UserQueryResult.Code.ERR_UNAUTHORIZED);
                    break;
                case PrivProtocol.HTTP_CODES.ERR_USER_NOT_FOUND:
                    logger.info(headL(req.getClientNum()) + "user not found.");
                    result = new UserQueryResult(UserQueryResult.Code.ERR_USER_NOT_FOUND);
                    break;
                // Status codes not handled above are logged as errors together with the body.
                default:
                    logger.error(headL(req.getClientNum()) + "[ERROR] HTTP response's status code is {} {}", response.getCode(), response.getBody());
                    result = new UserQueryResult(UserQueryResult.Code.ERR_UNKNOWN_STATUS_CODE);
                    break;
            }
        }
        return result;
    }
}
