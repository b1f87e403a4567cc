package com.naver.kaleido;

/**
 * A class to specify the operation state happened when manipulating a {@code KaleidoData} type.
 */
public final class OnState<T extends KaleidoDataType> {

  private final T data;
  private final Code code;
  private final String message;

  /**
   * Template arguments are key, type name, message. For templates with only two %s, such as
   * OK_ATTACH, the extra message is ignored by String.format.
   */
  OnState(T data, Code code, String message) {
    this.data = data;
    this.code = code;
    this.message = String.format(code.getMessage(), data.getKey(), data.getType().name(), message);
  }

  /**
   * Only key and type name are passed. Templates needing a third %s, such as ERR_ATTACH_FAIL,
   * throw MissingFormatArgumentException here.
   */
  OnState(T data, Code code) {
    this.data = data;
    this.code = code;
    this.message = String.format(code.getMessage(), data.getKey(), data.getType().name());
  }

  /**
   * For ERR_CAPACITY_OVERFLOW: 1024 and key "k" give "[ERROR] the capacity limit (1024 bytes) of
   * \"k\" is overflowed". The limit must come first to match %d.
   */
  OnState(T data, Code code, int capacityLimit) {
    this.data = data;
    this.code = code;
    this.message = String.format(code.getMessage(), capacityLimit, data.getKey());
  }

  /**
   * Unchecked cast of data to W; clazz serves only to fix W at the call site.
   */
  static <W extends KaleidoDataType> OnState<W> create(PrivKaleidoData.KaleidoDataTypeImpl data, Code code,
                                                       String message, Class<W> clazz) {
    return new OnState<W>((W) data, code, message);
  }

  static <W extends KaleidoDataType> OnState<W> create(PrivKaleidoData.KaleidoDataTypeImpl data, Code code,
                                                       Class<W> clazz) {
    return new OnState<W>((W) data, code);
  }

  static <W extends KaleidoDataType> OnState<W> create(PrivKaleidoData.KaleidoDataTypeImpl data, Code code,
                                                       int capacityLimit, Class<W> clazz) {
    return new OnState<W>((W) data, code, capacityLimit);
  }

  /**
   * Returns the {@code KaleidoData} in which this state occurred.
   *
   * @return An instance of {@code KaleidoData}.
   */
  public T getData() {
    return this.data;
  }

  /**
   * Returns the state code of a {@code KaleidoData} type.
   *
   * @return The state of a {@code KaleidoData} type in {@link Code}.
   */
  public Code getCode() {
    return this.code;
  }

  /**
   * Returns string representation of state of a {@code KaleidoData} type.
   *
   * @return {@link String} message.
   */
  public String getMessage() {
    return this.message;
  }

  /**
   * It classifies codes which represent operation results on a {@code KaleidoData}.
   */
  public static enum Code implements ResultCode {

    /**
     * The OK_ codes are the only ones whose isOk() is true. Each template's placeholders decide
     * which constructor may be used.
     */
    OK_ATTACH("[OK] \"%s\" (%s) is attached.", true),
    OK_DETACH("[OK] \"%s\" (%s) is detached.", true),
    OK_DELETE("[OK] \"%s\" (%s) is deleted.", true),

    ERR_CREATE_KEY_CONFLICT(
        "[ERROR] Fail to create \"%s\" (%s); the key has been already used by another "
        + "KaleidoDataType", false),
    ERR_DELETED_UNTRACEABLY(
        "[ERROR] \"%s\" (%s) is deleted untraceably; it might be deleted in the dashboard or"
        + " long long time ago.", false),
    ERR_ATTACH_FAIL("[ERROR] Fail to attach \"%s\" (%s); %s ", false),
    ERR_AUTHORITY_CHANGED("[ERROR] the authority of \"%s\" (%s) has been changed; %s ", false),
    ERR_CAPACITY_OVERFLOW("[ERROR] the capacity limit (%d bytes) of \"%s\" is overflowed", false),
    ERR_DISK_FULL("[ERROR] fail to apply an operation to \"%s\" due to disk full", false),
    ERR_MEMORY_ONLY_BY_SYNC_CORRUPTION(
        "[ERROR] \"%s\" becomes MEMORY_ONLY due to sync corruption.", false),

    ;

    private String message;
    private boolean isOk;

    Code(String msg, boolean okOrErr) {
      this.message = msg;
      this.isOk = okOrErr;
    }

    /**
     * Returns a string representation related with a state on a {@code KaleidoData}.
     *
     * @return {@link String} message.
     */
    public String getMessage() {
      return this.message;
    }

    /**
     * Returns whether a {@code KaleidoData} operation is failed.
     *
     * @return {@code true} if the operation is failed, {@code false} otherwise.
     */
    @Override
    public boolean isError() {
      return !this.isOk;
    }

    /**
     * Returns whether a {@code KaleidoData} operation is success.
     *
     * @return {@code true} if the operation is success, {@code false} otherwise.
     */
    @Override
    public boolean isOk() {
      return this.isOk;
    }
  }
}
