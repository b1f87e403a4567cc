package com.naver.kaleido;

/**
 * A class summarizing legends on an authentication failure of a {@link KaleidoClient}.
 *
 * @see Authentication
 * @see KaleidoClient
 */
public class OnAuthFail {
  private final KaleidoClient client;
  private final Authentication authentication;
  private final Code code;

  OnAuthFail(KaleidoClient client, Authentication auth, Code code) {
    this.client = client;
    this.authentication = auth;
    this.code = code;
  }

  /**
   * Return an instance of {@link Authentication}.
   *
   * @param <A> Specific subclasses of {@link Authentication}.
   * @return The instance of {@link Authentication}.
   */
  public <A extends Authentication> A getAuthentication() {
    return (A) this.authentication;
  }

  /**
   * Returns the {@link Code} showing what situation occurs.
   *
   * @return {@link Code} showing what situation occurs.
   */
  public Code getCode() {
    return this.code;
  }

  /**
   * Returns the message related with the code of this failure.
   *
   * @return {@link String} message.
   */
  public String getMessage() {
    return this.code.getMessage();
  }

  /**
   * Returns {@link KaleidoClient Client} instance whose authentication failed.
   *
   * @return {@link KaleidoClient} instance whose authentication failed.
   */
  public KaleidoClient getClient() {
    return this.client;
  }

  /**
   * Classifies codes of authentication failures.
   */
  public static enum Code implements ResultCode {
    /**
     * Every code here is an error: isOk() is always false and isError() always true.
     */
    ERR_INVALID_ACCESS_TOKEN(
        "[ERROR] The access token is invalid; please reset the authentication of KaleidoClient."),

    /**
     * Uses the same message text as ERR_INVALID_ACCESS_TOKEN, so callers must tell the two apart
     * by code, not by message.
     */
    ERR_NO_AUTHORIZATION(
        "[ERROR] The access token is invalid; please reset the authentication of KaleidoClient."),

    ERR_INVALID_SERVICE_ID_OR_KEY("[ERROR] The service ID or key is invalid.");

    private String msg;

    private Code(String msg) {
      this.msg = msg;
    }

    /**
     * Returns the message related with this code.
     *
     * @return {@link String} message.
     */
    public String getMessage() {
      return this.msg;
    }

    @Override
    public boolean isOk() {
      return false;
    }

    @Override
    public boolean isError() {
      return true;
    }
  }
}
