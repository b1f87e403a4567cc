/*
 * The client contract: connecting, reconnecting and syncing through a SyncAgent, each returning a
 * Future and optionally taking a handler, plus lookup of data types by key, user queries and a
 * default ACL. KaleidoArray's factories require the implementation to be a KaleidoClientImpl.
 */
package com.naver.kaleido;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.Future;

import javax.annotation.Nonnull;

public interface KaleidoClient {
    Future<OnConnect> connect(@Nonnull SyncAgent syncAgent);

    Future<OnConnect> connect(@Nonnull SyncAgent syncAgent, BasicHandler<OnConnect> connectHandler);

    Future<OnConnect> reconnect(@Nonnull SyncAgent syncAgent);

    Future<OnConnect> reconnect(@Nonnull SyncAgent syncAgent, BasicHandler<OnConnect> connectHandler);

    void disconnect();

    boolean isConnected();

    Future<OnSync> sync();

    Future<OnSync> sync(BasicHandler<OnSync> syncHandler);

    String getWorkspaceKey();

    String getName();

    String getSyncType();

    Authentication getAuthentication();

    void setAuthentication(Authentication authentication);

    boolean contains(@Nonnull KaleidoDataType dataType);

    boolean contains(@Nonnull String key);

    Map<String, KaleidoDataType> getAndLoadAllDataTypes();

    Set<String> getKeySetOfAttachedDataTypes();

    int sizeOfDataTypes();

    void setDefaultAcl(KaleidoAcl acl);

    /**
     * KaleidoArray.attach passes this ACL when it has to construct the array.
     */
    KaleidoAcl getDefaultAcl();

    Future<UserQueryResult> queryUser(String externalId);

    Future<UserQueryResult> queryUserForMasterUser(String externalId, boolean makeIfNotExists, BasicHandler<UserQueryResult> queryHandler);

    Future<UserQueryResult> queryUser(String externalId, BasicHandler<UserQueryResult> queryHandler);

    <T extends KaleidoDataType> T getDataType(@Nonnull String key);

    <T extends KaleidoDataType> T getDataType(@Nonnull String key, DataHandler<? extends KaleidoDataType> handler);
}
