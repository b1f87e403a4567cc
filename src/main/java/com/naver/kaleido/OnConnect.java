package com.naver.kaleido;

/**
 * A class that summarizes the results of connecting a {@link KaleidoClient}.
 *
 * @see OnConnect.Code
 */
public final class OnConnect {

  private final KaleidoClient client;
  private final Code code;
  private final String message;

  OnConnect(KaleidoClient client, Code code, String msg) {
    this.client = client;
    this.code = code;
    // msg fills the single %s in the code's template. For example, OK with "connected" gives "[OK]
    // connected ".
    this.message = String.format(code.getMessage(), msg);
  }

  /**
   * Returns the result of a connect request to server in <code>OnConnect.code</code>.
   *
   * @return The result of a connect request in {@link Code}.
   */
  public Code getCode() {
    return this.code;
  }

  /**
   * Returns string related with a statement code of <code>connect</code> operation.
   *
   * @return {@link String} message.
   */
  public String getMessage() {
    return this.message;
  }

  /**
   * Returns the {@link KaleidoClient client} instance which requested connect.
   *
   * @return The {@link KaleidoClient} client instance.
   */
  public KaleidoClient getClient() {
    return this.client;
  }

  /**
   * Return whether the result of a connect request is success or not.
   *
   * @return {@code true} if the request is success, {@code false} otherwise.
   */
  public boolean isOk() {
    return getCode().isOk();
  }

  /**
   * Return whether the result of a connect request is failed or not.
   *
   * @return {@code true} if the request is failed, {@code false} otherwise.
   */
  public boolean isError() {
    // Derived from isOk(), so exactly one of isOk() and isError() is true.
    return !getCode().isOk();
  }

  /**
   * Classifies codes of results according to the result of a connect request.
   */
  public static enum Code implements ResultCode {
    /**
     * Each template takes exactly one %s, filled by the OnConnect constructor. OK is the only code
     * whose isOk() is true.
     */
    OK("[OK] %s ", true),
    ERR_INTERNAL("[ERROR] %s ", false),
    ERR_INVALID_CUID("[ERROR] %s", false),
    ERR_NOT_MATCHED_OWNER("[ERROR] %s", false),
    ERR_AUTHENTICATION("[ERROR] %s | Invalid authentication. Check your ID, Key or Access token.",
                       false),
    ERR_INVALID_SYNCAGENT("[ERROR] %s | Check your type of sync agent.", false),
    ERR_NOT_MATCHED_AUTHENTICATION("[ERROR] %s", false),
    ERR_NOT_MATCHED_CUID("[ERROR] %s | Encountered internal error..", false),
    ;

    private String message;
    private boolean isOk;

    Code(String message, boolean okOrErr) {
      this.message = message;
      this.isOk = okOrErr;
    }

    /**
     * Returns string related with a statement code of <code>connect()</code> operation.
     *
     * @return {@link String} message.
     */
    public String getMessage() {
      return this.message;
    }


    /**
     * Return whether the result of a connect request is failed or not.
     *
     * @return {@code true} if the request is failed, {@code false} otherwise.
     */
    @Override
    public boolean isError() {
      return !this.isOk;
    }

    /**
     * Return whether the result of a connect request is success or not.
     *
     * @return {@code true} if the request is success, {@code false} otherwise.
     */
    @Override
    public boolean isOk() {
      return this.isOk;
    }
  }
}
