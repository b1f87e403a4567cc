/*
 * Implements a client that keeps datatypes in a Storage through a DataManager and links them to a
 * server through a pluggable SyncAgent. connect() hands the agent to ConnectCall, which runs on
 * its own executor thread. It sends a create request when the server has not yet assigned a client
 * number and an activate request otherwise, and collects the outcome as an OnConnect through
 * finishWithCode. The RequestHandlers given to the agent feed server pushes and push-pull replies
 * into the DataManager and record activation refusals. disconnect and destroy release the agent,
 * and destroy also drops the storage, manager and client id.
 */
package com.naver.kaleido;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class KaleidoClientImpl implements KaleidoClient {
  static final Logger log = LoggerFactory.getLogger(new Object() {}.getClass().getEnclosingClass());

  private ClientId cid;            // identify a Client - localKey, clientNum, ownerId
  private ClientState state;       // ONLINE or OFFLINE
  private Storage storage;         // Storage which stores Data Objects
  private DataManager dataManager; // Data Object Manager
  private ConnectCall connectCall; // connection management
  private String workspaceKey;     // workspace key
  private KaleidoUser owner;       // owner for a temporary use
  private PrivAuthentication privAuthentication;   // authentication info of current Client
  private KaleidoAcl defaultAcl;

  /**
   * Null until connect installs an agent through setSyncAgent, and null again after
   * unsetSyncAgent; sync, getSyncType and setAuthentication check for null before using it.
   */
  private SyncAgent syncAgent; // Network Task: sends bundled data to remote Server by SyncAgent.sync()

  /**
   * Callbacks the SyncAgent calls for server messages, installed on each agent in setSyncAgent;
   * push-only messages and push-pull replies go straight to the DataManager.
   */
  private RequestHandlers requestHandlers = new RequestHandlers() {

    @Override
    public void handleServerPushOnly(PrivProtocol.ServerPushOnly serverPushOnly) {
      dataManager.applyServerPushOnly(serverPushOnly.opQueuePacks);
    }

    @Override
    public void handleClientActivateReply(PrivProtocol.ClientActivateReply clientActivateReply) {
      log.info(headL() + "receives REQ: {}", clientActivateReply);

      // Each refusal code records a matching OnConnect through finishWithCode, and any code not
      // listed becomes ERR_INTERNAL with "Unexpected case.".
      switch (clientActivateReply.code) {
        case PrivProtocol.ClientActivateReply.CODES.OK:
          break;
        case PrivProtocol.ClientActivateReply.CODES.ERR_INVALID_SYNCAGENT: // Failed to synchronize
          connectCall.finishWithCode(new OnConnect(getClient(), OnConnect.Code.ERR_INVALID_SYNCAGENT, syncAgent.getSyncType().name()+" syncAgent is invalid."));
          break;
        case PrivProtocol.ClientActivateReply.CODES.ERR_INVALID_CUID: // CID was not matched
          connectCall.finishWithCode(new OnConnect(getClient(), OnConnect.Code.ERR_INVALID_CUID, "Client \""+getClientId().getLocalKey()+"\" has been deleted in the Kaleido Cloud."));
          break;
        case PrivProtocol.ClientActivateReply.CODES.ERR_NOT_MATCHED_CUID: // CUID was not matched
          connectCall.finishWithCode(new OnConnect(getClient(), OnConnect.Code.ERR_NOT_MATCHED_CUID, "Encountered internal error."));
          break;
        case PrivProtocol.ClientActivateReply.CODES.ERR_NOT_MATCHED_OWNER: // User's authentication was not matched
          connectCall.finishWithCode(new OnConnect(getClient(), OnConnect.Code.ERR_NOT_MATCHED_OWNER, "Authenticated user is invalid"));
          break;
        default:
          connectCall.finishWithCode(new OnConnect(getClient(), OnConnect.Code.ERR_INTERNAL, "Unexpected case."));
          break;
      }
    }

    @Override
    public void handleClientPushPullReply(PrivProtocol.ClientPushPullReply clientPushPullReply) {
      dataManager.applyOpQueuePackList(clientPushPullReply.opQueuePacks);
    }

  };

  private PushPullTask pushPullTask = null; // PushPullTask instance in SyncAgent

  /* package private */ KaleidoClientImpl(ClientId cid, PrivAuthentication authentication, String workspaceKey, Storage storage) {
    this.cid               = cid;
    this.state             = ClientState.OFFLINE;
    // The PushPullTask is built before the DataManager because the manager takes it in its
    // constructor; setSyncAgent later hands the same task to each agent.
    this.pushPullTask      = new PushPullTask(cid);

    this.storage           = storage;
    this.dataManager       = new DataManager(cid, storage, pushPullTask);

    this.connectCall       = new ConnectCall();
    this.workspaceKey      = workspaceKey;

    this.owner             = new KaleidoUser();
    this.privAuthentication = authentication;
    this.defaultAcl = KaleidoAcl.create(PublicPermission.ALL_NONE_LOGIN_NONE); // default.
  }

  /**
   * Expects the constructor to have run. When the client id has no key, any stored client row is
   * deleted and a new one is inserted, using the current time for both timestamps and the OFFLINE
   * state code; then every datatype is prefetched from storage.
   */
  void init() {
    if(cid.getKey() == null) {
      storage.deleteClient(cid);
      storage.insertClient(cid, System.currentTimeMillis(), System.currentTimeMillis(), state.getCode());
    }

    dataManager.prefetchAllDatatypes(); // prefetch KaleidoDataTypes from database.
    setState(ClientState.OFFLINE);
  }

  KaleidoClient getClient() {
    return this;
  }

  /* package private */ String headL() {
    // Shifts the client number by -Integer.MIN_VALUE so that the unassigned value reads as 0: a
    // null cid or the number Integer.MIN_VALUE gives "|C#0|[]| ", and the number 5 gives 5 +
    // 2147483648 = 2147483653.
    long cidNo = (cid != null) ? cid.getNum() : (long) Integer.MIN_VALUE;
    cidNo = cidNo - Integer.MIN_VALUE;
    return "|C#"+cidNo+"|[]| ";
  }

  /* package private */ synchronized void destroy() {
    disconnect();    // make client offline
    dataManager.destroy();
    dataManager = null;  // NOTE. It effects datatypes created from previous client;
    pushPullTask.finish();
    pushPullTask = null;

    storage = null;
    cid = null;
  }

  /**
   * Runs on the ConnectCall thread and blocks until the agent's sendRequest returns.
   */
  void sendClientCreate() {
    // ------ Client creates and connect to server side. receives its own Client ID and Client creation time
    PrivProtocol.Request req = new PrivProtocol.ClientCreate(cid.getCuid(), syncAgent.getType()/*SyncType*/);
    // The reply is decoded only on OK. finishWithCode keeps only the latest result, so
    // handleErrorCode runs only where the reply did not already record a refusal.
    RequestSendResult result = syncAgent.sendRequest(req);
    if(result.code == OnSync.OK) {
      handleClientCreateReply((PrivProtocol.ClientCreateReply)result.reply);
    }
    // A create that the server refused keeps the result its reply code recorded.
    if(result.code != OnSync.OK || isServerAuthorized()) {
      handleErrorCode(result.code);
    }
  }

  /**
   * Marks the agent online for this client id, then blocks the ConnectCall thread on the agent's
   * network future. The OnSync result sets the state and is mapped to the connect result. If get()
   * throws, including on interruption, the state is left unchanged and ERR_INTERNAL is recorded.
   */
  void sendClientActivate() {
    // sync~connect in SyncAgent
    syncAgent.setOnline(cid);
    try {
      OnSync code = syncAgent.getNetworkFuture().get(); // Waits if necessary for the computation to complete, and then retrieves its result.
      setState(code.isOk()?ClientState.ONLINE:ClientState.OFFLINE);
      handleErrorCode(code);
    } catch (Exception e) {
      log.info("Fail to activate client : " + e.getMessage());
      connectCall.finishWithCode(new OnConnect(this, OnConnect.Code.ERR_INTERNAL, syncAgent.getSyncType().name()+" syncAgent fail to activate client."));
    }
  }

  /**
   * Only OK and ERR_AUTHENTICATION get their own OnConnect codes; every other outcome becomes
   * ERR_INTERNAL and differs only in its message. For example, ERR_TIMEOUT yields ERR_INTERNAL
   * with "time out for <sync type> syncAgent.". Needs a non-null syncAgent to build the message.
   */
  void handleErrorCode(OnSync code) { // -> OnConnect.Code, message
    String msg;
    OnConnect.Code connectCode = OnConnect.Code.ERR_INTERNAL;
    switch(code) {
      case OK:
        connectCode = OnConnect.Code.OK;
        msg = "Connected successfully for ";
        break;
      case ERR_NETWORK_FAIL:
        msg = "fail to connect for ";
        break;
      case ERR_TIMEOUT:
        msg = "time out for ";
        break;
      case ERR_CLIENT_CORRUPTED:
        msg = "client is corrupted for ";
        break;
      case ERR_AUTHENTICATION:
          msg = "fail to authenticate for ";
          connectCode = OnConnect.Code.ERR_AUTHENTICATION;
          break;
      default:
          msg = "internal error for ";
    }
    connectCall.finishWithCode(new OnConnect(this, connectCode, msg + syncAgent.getSyncType().name()+" syncAgent."));
  }

  void handleClientCreateReply(PrivProtocol.ClientCreateReply reply) {
    switch (reply.code) {
        case PrivProtocol.ClientCreateReply.CODES.OK:
            // The assigned number is stored first, so isServerAuthorized becomes true and
            // sendClientCreate then records OnConnect OK through handleErrorCode. On a refusal the
            // number stays Integer.MIN_VALUE, and the refusal recorded below is kept.
            cid.setNum(reply.getClientNum());
            cid.setOwner(reply.owner);
            owner.setUid(reply.owner);
            // Persists the server's create time and the owner uid bytes into the stored client
            // row.
            storage.updateClient(cid, reply.createTime, owner.getUid().toBytes()/*Uid*/);
            dataManager.updateClientId(); // for datatypes created from the Client.
            setState(ClientState.ONLINE);
            log.info(headL() + "Client Created: {} with {}", cid, syncAgent.toString());
            if (syncAgent != null) syncAgent.setOnline(cid);
            break;
        case PrivProtocol.ClientCreateReply.CODES.ERR_INVALID_SYNCAGENT:
            connectCall.finishWithCode(new OnConnect(this, OnConnect.Code.ERR_INVALID_SYNCAGENT, "Invalid sync agent."));
            break;
        case PrivProtocol.ClientCreateReply.CODES.ERR_NOT_MATCHED_AUTHENTICATION:
            connectCall.finishWithCode(new OnConnect(this, OnConnect.Code.ERR_NOT_MATCHED_AUTHENTICATION, "Authenticated user is not matched."));
            break;
        default:
            connectCall.finishWithCode(new OnConnect(this, OnConnect.Code.ERR_INTERNAL, "Unexpected case."));
    }
  }

  @Override
  public <T extends KaleidoDataType> T getDataType(@Nonnull String key) {
    return getDataType(key, null);
  }

  @Override
  public <T extends KaleidoDataType> T getDataType(@Nonnull String key, DataHandler<? extends KaleidoDataType> handler) {
    return doGetDataType(key, null, null, handler);
  }

  /* package private */ <T extends KaleidoDataType> T doGetDataType(@Nonnull String key,
                                                                    DataType dataType, PrivDataTypeSpec.FullDataTypeSpec spec, DataHandler<? extends KaleidoDataType> handler) {
    // Unchecked cast to whatever type the caller assigns the result to; a mismatch surfaces as a
    // ClassCastException at that assignment.
    return (T) dataManager.getDatatype(key, dataType, spec, handler);
  }

  @Override
  public int sizeOfDataTypes() {
    return dataManager.sizeOfAttachedData();
  }

  @Override
  public boolean contains(@Nonnull String key) {
    return dataManager.contains(key);
  }

  @Override
  public boolean contains(@Nonnull KaleidoDataType data) {
    return dataManager.contains(data.getKey());
  }

  /* package private */ void createKaleidoData(PrivKaleidoData.KaleidoDataTypeImpl data) { // Increase reference count by 1.
    dataManager.createKaleidoData(data);
  }

  /* package private */ void attachKaleidoData(PrivKaleidoData.KaleidoDataTypeImpl data) {
    dataManager.attachKaleidoData(data);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Future<OnSync> sync(BasicHandler<OnSync> handler) {
    // Without an agent, returns an already completed future holding ERR_NETWORK_FAIL, with the
    // handler passed to SimpleFutureCall, instead of throwing.
    return syncAgent == null ? new SimpleFutureCall<>(OnSync.ERR_NETWORK_FAIL).getFuture(handler) : syncAgent.sync(handler);
  }

  @Override
  public Set<String> getKeySetOfAttachedDataTypes() { return dataManager.getKeySetOfAttachedDataTypes(); }

  @Override
  public Map<String, KaleidoDataType> getAndLoadAllDataTypes() { return dataManager.getAndLoadAllDataTypes(); }

  /**
   * {@inheritDoc}
   */
  public Future<OnSync> sync() {
    return sync(null);
  }

  public boolean isConnected() {
    return state == ClientState.ONLINE ? true : false;
  }

  public String getName() {
    if(cid == null) return null;    // destroyed by closeClient
    return cid.getLocalKey();
  }

  public String getWorkspaceKey() {
    return workspaceKey;
  }

  public Authentication getAuthentication() { return privAuthentication.getAuthentication(); }

  /**
   * Throws KaleidoRuntimeException before changing anything if the authentication is null or if
   * AuthValidator rejects it for the owner type of the client id. A valid one is stored and, when
   * an agent is installed, passed to that agent too.
   */
  public void setAuthentication(Authentication authentication) {
    if(authentication == null) throw new KaleidoRuntimeException("the authentication is null.");

    boolean valid = AuthValidator.checkAuthType(getClientId().getOwnerType(), authentication);
    if(!valid) throw new KaleidoRuntimeException("improper authentication is set.");

    privAuthentication.setAuthentication(authentication);

    if(syncAgent != null) syncAgent.setAuthentication(privAuthentication); // Make Http or Tcp proper client.
  }

  @Override
  public String getSyncType() {
    return syncAgent != null ? syncAgent.getSyncType().name() : "NONE";
  }

  @Override
  public String toString() {
    return String.format("Kaleido Client [Workspace key : %s, State : %s] %s", workspaceKey, this.getState().name(), dataManager);
  }


  // Package private methods. /////////////

  /* package private */ boolean isServerAuthorized() {
    // Integer.MIN_VALUE marks a client number the server has not assigned; ConnectCall.call uses
    // this to choose between create and activate.
    return cid.getNum() != Integer.MIN_VALUE;
  }

  /* package private */ ClientId getClientId() {
    return cid;
  }

  /* package private */ synchronized ClientState getState() { return state; }

  /* package private */ void setState(ClientState newState) {
    ClientState previousState = state;
    state = newState;
    log.info(headL() + "changes state {} -> {}", previousState.name(), state.name());
  }
  /// Connect, reconnect, disconnect services

  /**
   * {@inheritDoc}
   */
  @Override
  public Future<OnConnect> reconnect(@Nonnull SyncAgent syncAgent, BasicHandler<OnConnect> handler) {
    // Disconnecting an ONLINE client first disposes of the current agent, so connect does not take
    // its already-connected shortcut.
    if (state == ClientState.ONLINE) disconnect();
    return connect(syncAgent, handler);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Future<OnConnect> reconnect(@Nonnull SyncAgent syncAgent) {
    return reconnect(syncAgent, null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Future<OnConnect> connect(@Nonnull SyncAgent syncAgent, BasicHandler<OnConnect> handler) {
    Future<OnConnect> future;
    // When the installed agent is already online, a completed OK future is returned and the passed
    // agent is not installed; only its sync type name is used in the message.
    if (this.syncAgent != null && this.syncAgent.isOnline()) { // check the duplication of connect requests.
      OnConnect result = new OnConnect(this, OnConnect.Code.OK, syncAgent.getSyncType().name() + " syncAgent has already connected.");
      future = new SimpleFutureCall<>(result).getFuture(handler);
    } else {
      future = connectCall.getFuture(syncAgent, handler);
    }
    return future;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Future<OnConnect> connect(@Nonnull SyncAgent syncAgent) {
    return connect(syncAgent, null);
  }

  @Override
  public Future<UserQueryResult> queryUser(String userId) {
    return queryUserForMasterUser(userId, false, null);
  }

  @Override
  public Future<UserQueryResult> queryUser(String userId, BasicHandler<UserQueryResult> handler) {
    return queryUserForMasterUser(userId, false, handler);
  }

  @Override
  public Future<UserQueryResult> queryUserForMasterUser(String userId, boolean makeIfNotExists, BasicHandler<UserQueryResult> handler) {
    // Returns null instead of a future when the client is not ONLINE; otherwise each query runs on
    // a new single-thread executor.
    return isConnected() ? new UserQueryCall().getFuture(userId, makeIfNotExists, handler) : null;
  }

  // convert a callback to a blocking call
  private class ConnectCall implements Callable<OnConnect> {
    /**
     * Volatile so that callers waiting in getFuture see the future once the starting thread
     * assigns it.
     */
    volatile Future<OnConnect> future;
    OnConnect onConnect;
    /**
     * 1 means no connect is running and 0 means one is; compareAndSet lets exactly one caller
     * start a connect.
     */
    AtomicInteger phase = new AtomicInteger(1);

    BasicHandler<OnConnect> handler = null;

    /**
     * Each call stores its handler, so the running connect notifies whichever handler was stored
     * last when it finishes.
     */
    Future<OnConnect> getFuture(SyncAgent syncAgent, BasicHandler<OnConnect> handler) {
      this.handler = handler;
      // The winning caller installs the agent and submits call() to a new single-thread executor.
      if(phase.compareAndSet(1, 0)) {
        KaleidoClientImpl.this.setSyncAgent(syncAgent);
        future = Executors.newSingleThreadExecutor().submit(this);
        return future;
      } else {
        // Waits for the running connect's future; if that connect ended meanwhile, starts anew.
        Future<OnConnect> running;
        // future is assigned only after submit returns, so a waiter can briefly see null while
        // phase is 0 and yields until it is set. If phase returns to 1 first, that connect has
        // finished and this call starts over.
        while((running = future) == null && phase.get() == 0) {
          Thread.yield();
        }
        return running != null ? running : getFuture(syncAgent, handler);
      }
    }
    /**
     * Keeps only the latest outcome; call() reads it after the send, so the last value recorded
     * wins.
     */
    void finishWithCode(OnConnect onConnect) {
      this.onConnect = onConnect;
    }

    @Override
    public OnConnect call() throws Exception {
      if(!isServerAuthorized()) { // sync~create. Currently, create is not a callback method.
        sendClientCreate();
      } else { // or, sync~activate
        sendClientActivate();
      }

      try {
        // An error result disposes of the agent and drops it, so a later connect can install a new
        // one.
        if(onConnect.isError()) {
          unsetSyncAgent();
        }
        // The handler runs on its own executor, so call() returns the result without waiting for
        // the handler.
        if(handler != null) {
          Executors.newSingleThreadExecutor()
              .execute(new ClientRunnable(handler, onConnect));
        }
        return onConnect;
      }finally {
        phase.set(1);
        future = null;
      }
    }
  }

  // convert a callback to a blocking call
  private class UserQueryCall implements Callable<UserQueryResult> {
    private Future<UserQueryResult> future;

    private boolean makeIfNotExist;
    private String  userId;

    BasicHandler<UserQueryResult> handler = null;

    Future<UserQueryResult> getFuture(String userId, boolean makeIfNotExist, BasicHandler<UserQueryResult> handler) {
      this.handler = handler;
      this.userId = userId;
      this.makeIfNotExist = makeIfNotExist;
      future = Executors.newSingleThreadExecutor().submit(this);
      return future;
    }

    @Override
    public UserQueryResult call() throws Exception {
      // Sends the current client number, and posts with the configured timeout; a handler, if
      // given, receives the result on a separate executor.
      PrivProtocol.ClientUserQuery clientUserQuery = new PrivProtocol.ClientUserQuery(cid.getNum(), userId, makeIfNotExist);
      UserQueryResult result = UserQueryHttpRequest.post(clientUserQuery, privAuthentication, Config.Kaleido.getTimeout().intValue());

      if(handler != null) {
        Executors.newSingleThreadExecutor().execute(new Runnable() {
          @Override
          public void run() {
            handler.handle(result);
          }
        });
      }
      return result;
    }
  }

  /**
   * The agent is initialised with the client's authentication before it receives the shared
   * PushPullTask and the request handlers.
   */
  private void setSyncAgent(SyncAgent agent) {
    syncAgent = agent;
    syncAgent.init(privAuthentication); // sync type is fixed.
    syncAgent.setPushPullTask(pushPullTask);
    syncAgent.setRequestHandlers(requestHandlers);
  }

  private void unsetSyncAgent() {
    // Requires an installed agent; it is disposed of before the field is cleared.
    syncAgent.dispose();
    syncAgent = null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void disconnect() {
    // Disconnecting an OFFLINE client only logs. Otherwise the agent, if any, goes offline and is
    // released before the state becomes OFFLINE.
    if(this.state == ClientState.OFFLINE) {
      log.info(headL() + "Client has already been disconnected");
    } else {
      if(syncAgent != null) {
        syncAgent.setOffline();
        unsetSyncAgent();
      }
      setState(ClientState.OFFLINE);
    }
  }

  @Override
  public KaleidoAcl getDefaultAcl() {
    // Returns a new KaleidoAcl built from the stored one, and setDefaultAcl stores a new one built
    // from its argument, so callers never get the stored instance.
    return new KaleidoAcl(defaultAcl);
  }

  @Override
  public void setDefaultAcl(KaleidoAcl kaleidoAcl) {
    this.defaultAcl = new KaleidoAcl(kaleidoAcl);
  }


  // post-process callback handler

  private static class ClientRunnable implements Runnable {
    final BasicHandler<OnConnect> handler;
    final OnConnect result;
    ClientRunnable(BasicHandler<OnConnect> handler, OnConnect result) {
      this.handler = handler;
      this.result = result;
    }

    @Override
    public void run() {
      handler.handle(result);
    }
  }
}
