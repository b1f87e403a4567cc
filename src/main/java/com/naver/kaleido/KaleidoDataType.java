package com.naver.kaleido;

/**
 * KaleidoDataType 인터페이스는 데이터 타입을 추상화한 것이다.
 */
public interface KaleidoDataType {
  /**
   * Detach the KaleidoDataType object (datatype) from in-memory caches(attached set)
   * Preserve the datatype in database.
   */
  void unload();

  /**
   * Detach the KaleidoDataType.
   *
   * @return true if the KaleidoDataType is removed sucessfully. false otherwise.
   */
  boolean detach();

  /**
   * 현재 KaleidoDataType 인스턴스의 클라이언트 DB에 저장된 변경이력의 계수 변경.
   * @param historySize set a new number value
   */
  void setHistorySize(int historySize);

  /**
   * 변경 시점의 데이터 조회를 위한 replayer 객체를 생성하여 전달.
   *
   * @return replayer
   */
  <T extends KaleidoDataType> Replayer<T> getReplayer();

  /**
   * KaleidoDataType의 상태를 조회하기 위한 callback handler.
   *
   * @return DataHandler
   */
  DataHandler<? extends KaleidoDataType> getDataHandler();
  /**
   * Replaces the handler returned by getDataHandler.
   */
  void setDataHandler(DataHandler<? extends KaleidoDataType> dataHandler);

  /**
   * 내부 DataTypeSpec 기본값 조회.
   */
  DataTypeSpec getTypeSpec();

  /**
   * KaleidoDataType의 유일한 키를 조회.
   *
   * @return key
   */
  String getKey();

  DataType getType();

  /**
   * KaleidoDataType 상태 조회
   *
   * @return DataTypeState
   */
  DataTypeState getState();

  OnState.Code getStateCode();

  /**
   * Returns whether the deletion succeeded rather than throwing on failure.
   */
  boolean delete();

  Object getAsNativeObject();


  // ACL

  PublicPermission getPublicPermission(); // default permission
  /**
   * The ACL holds the public permission plus the per-user entries added and removed below.
   */
  KaleidoAcl getKaleidoAcl();
  void addPermittedUserPermission(KaleidoUser user, Permission permission); // add ACE
  void removePermittedUserPermission(KaleidoUser user); // remove ACE
  void setPublicPermission(PublicPermission publicPermission);

  <H extends OperationHandler> void setRemoteOperationHandler(H operationHandler);

  <H extends OperationHandler> H getRemoteOperationHandler();

  /**
   * @return true if changing conflict key is succeeded.
   */
  boolean changeConflictKey(String newKey);

  /**
   * Restricted to a master user, as the name states.
   */
  void changeOwnerForMasterUser(KaleidoUser newOwner);
}
