package com.naver.kaleido;

/**
 * 유저를 조회하는 askQueryUser 요청에 대한 Callback
 */
public final class UserQueryResult {

    private Code code;
    private KaleidoUser user;

    UserQueryResult(Code code, KaleidoUser user){
        this.code = code;
        this.user = user;
    }

    /**
     * Failure results are built with this constructor, so getUser returns null for them.
     */
    UserQueryResult(Code code){
        this(code, null);
    }

    /**
     * 요청한 유저 객체. 성공하지 않은 경우 null이다.
     * @return 유저
     */
    public KaleidoUser getUser() {
        return user;
    }

    /**
     * 결과
     * @return 코드
     */
    public Code getCode() {
        return code;
    }

    /**
     * 성공 여부를 반환한다.
     *
     * @return 성공 여부
     */
    public boolean isOk() {
        // Both checks defer to the code, so a result built with a null code throws here.
        return getCode().isOk();
    }

    /**
     * 에러가 발생했는지 반환한다.
     *
     * @return 에러 발생 여부
     */
    public boolean isError(){
        return !getCode().isOk();
    }


    /**
     * UserQueryResult.Code 코드 리스트
     */
    public enum Code implements ResultCode {
        /**
         * OK is the only constant with ok set to true, and its message is empty; every other
         * constant counts as an error.
         */
        OK("", true),
        ERR_INVALID_PARAMETER("parameters are invalid.", false),
        ERR_USER_NOT_FOUND("the user does not exist.", false),
        ERR_TIMEOUT("request timeout.", false),
        ERR_UNKNOWN_EXCEPTION("unknown exception occurs.", false),
        ERR_INVALID_RESPONSE("response can not be interpreted.", false),
        ERR_UNAUTHORIZED("authentication failed.", false),

        ERR_UNKNOWN_STATUS_CODE("unknown status code.", false);

        private boolean ok;
        private String message;

        Code(String m, boolean ok){
            this.ok = ok;
            this.message = m;
        }

        /**
         * Result 코드에 해당하는 설명 문자열을 반환한다.
         * @return 설명 문자열
         */
        public String getMessage() {
            return message;
        }

        /**
         * 에러 발생 여부를 반환한다.
         * @return 에러 발생여부
         */
        @Override
        public boolean isError(){
            return !this.ok;
        }

        /**
         * Result 코드가 OK인지 에러인지 여부를 반환한다.
         * @return OK인지 여부
         */
        @Override
        public boolean isOk() {
            return this.ok;
        }
    }
}
