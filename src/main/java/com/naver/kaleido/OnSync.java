package com.naver.kaleido;

/**
 * A class summarizing legends on sync operations.
 *
 * @see KaleidoClient
 */
public enum OnSync implements ResultCode {
  /**
   * OK is the only success value; every ERR_ value reports isError() as true.
   */
  OK("[OK]", true),

  ERR_NETWORK_FAIL("[ERROR] the sync is failed due to network.", false),

  ERR_TIMEOUT("[ERROR] the sync is failed due to time out", false),

  ERR_AUTHENTICATION("[ERROR] the sync is failed due to invalid authentication", false),

  ERR_CLIENT_CORRUPTED(
      "[ERROR] the sync is failed due to corrupted client information in the kaleido server",
      false),

  ERR_INVALID_PARAMETER("[ERROR] the sync is failed due to invalid parameters.", false),

  ;

  private String message;
  private boolean isOk;

  /**
   * okOrErr is the isOk flag; isError() is always its negation.
   */
  OnSync(String msg, boolean okOrErr) {
    this.message = msg;
    this.isOk = okOrErr;
  }

  /**
   * Returns the legend related with this sync result.
   *
   * @return {@link String} message.
   */
  public String getMessage() {
    return this.message;
  }

  /**
   * Return whether the result of a sync is failed or not.
   *
   * @return {@code true} if the sync is failed, {@code false} otherwise.
   */
  @Override
  public boolean isError() {
    return !this.isOk;
  }

  /**
   * Return whether the result of a sync is success or not.
   *
   * @return {@code true} if the sync is success, {@code false} otherwise.
   */
  @Override
  public boolean isOk() {
    return this.isOk;
  }
}
