/*
 * Defines the binary messages exchanged between client and server and how each one is framed.
 * Every message extends Request, which owns a RequestHeader and writes it as version, request
 * number, client number and body length ahead of the body its subclass produces in toBodyBytes.
 * Decoding runs the other way: decode(byte[]) parses the header, checks the version, slices off
 * the body, dispatches on the request number to the matching subclass's fromBytes, then copies the
 * parsed header into the new object. Each subclass's fromBytes must read fields in exactly the
 * order its toBodyBytes writes them.
 */
package com.naver.kaleido;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class PrivProtocol {

  /**
   * The anonymous Object subclass only serves to reach the enclosing class, so the logger is named
   * after PrivProtocol without a class literal.
   */
  final static Logger log = LoggerFactory.getLogger(new Object() {
  }.getClass().getEnclosingClass());

  //region HTTP CODE
  public static final class HTTP_CODES {

    /**
     * ERR_USER_NOT_FOUND and ERR_INVALID_CLIENT_NUM both hold 404, so the number alone does not
     * tell those two cases apart.
     */
    public static final int OK = 200;
    public static final int ERR_BAD_REQUEST = 400;
    public static final int ERR_INVALID_AUTHENTICATION = 401;
    public static final int ERR_FORBIDDEN = 403;
    public static final int ERR_USER_NOT_FOUND = 404;
    public static final int ERR_INTERNAL_SERVER = 500;
    public static final int ERR_INVALID_SERVICE_ID_OR_KEY = 499;
    public static final int ERR_INVALID_CLIENT_NUM = 404;
  }
  //endregion

  //region Request -----------------------------------------------------------
  public static abstract class Request {

    /**
     * The request paths that subclasses return from getProtocolPath.
     */
    public final static String PATH_CLIENT_CREATE = "clients/create";
    public final static String PATH_CLIENT_ACTIVATE = "clients/activate";
    public final static String PATH_CLIENT_INACTIVATE = "clients/inactivate";
    public final static String PATH_CLIENT_PUSHPULL = "clients/pushpull";
    public final static String PATH_CLIENT_USER_QUERY = "clients/query/user";

    //region REQUEST PROTOCOLs
    public final static short CLIENT_CREATE = 101;
    public final static short CLIENT_ACTIVATE = 102;
    public final static short CLIENT_INACTIVATE = 103;
    public final static short CLIENT_PUSHPULL = 301;
    public final static short CLIENT_USER_QUERY = 601;

    /**
     * Server-initiated messages; only SERVER_PUSHONLY has a case in decode, so a SERVER_PING
     * number reaching decode throws.
     */
    public final static short SERVER_PUSHONLY = 401;
    public final static short SERVER_PING = 501;

    /**
     * Each reply number is its request number plus 1000, e.g. CLIENT_PUSHPULL 301 is answered by
     * 1301; CLIENT_INACTIVATE 103 has no reply number.
     */
    public final static short CLIENT_CREATE_REPLY = 1101;
    public final static short CLIENT_ACTIVATE_REPLY = 1102;
    public final static short CLIENT_PUSHPULL_REPLY = 1301;
    public final static short CLIENT_USER_QUERY_REPLY = 1601;
    //endregion

    public final static short VERSION = Config.getRequestVersion().shortValue();

    /**
     * Constructors fill version, request number and client number and leave the body length at 0;
     * decode then copies the parsed wire header into it.
     */
    final RequestHeader header;

    /**
     * For messages sent before a client number exists; Integer.MIN_VALUE is the lowest client
     * value, which toString shows as C#0.
     */
    protected Request(short requestNum) {
      this(requestNum, Integer.MIN_VALUE);
    }

    /**
     * Stamps the message with this build's VERSION, which decode(byte[]) requires an incoming
     * header to match.
     */
    protected Request(short requestNum, int clientNum) {
      this(PrivProtocol.Request.VERSION, requestNum, clientNum);
    }

    protected Request(short versionNum, short requestNum, int clientNum) {
      this.header = new RequestHeader(versionNum, requestNum, clientNum, 0);
    }

    /**
     * Picks the subclass by request number and lets its fromBytes parse the body.
     * ClientCreate.fromBytes takes no client number, so the header copy afterward is what carries
     * the parsed client number and other header values into it. The cast to T is unchecked: asking
     * for the wrong subclass fails with ClassCastException at the caller, not here.
     */
    public static <T extends Request> T decode(RequestHeader header, byte[] body) {
      Request request;
      switch (header.requestNum) {
        case PrivProtocol.Request.CLIENT_CREATE:
          request = PrivProtocol.ClientCreate.fromBytes(body);
          break;
        case PrivProtocol.Request.CLIENT_ACTIVATE:
          request = PrivProtocol.ClientActivate.fromBytes(header.clientNum, body);
          break;
        case PrivProtocol.Request.CLIENT_INACTIVATE:
          request = PrivProtocol.ClientInactivate.fromBytes(header.clientNum, body);
          break;
        case PrivProtocol.Request.CLIENT_PUSHPULL:
          request = PrivProtocol.ClientPushPull.fromBytes(header.clientNum, body);
          break;
        case PrivProtocol.Request.CLIENT_USER_QUERY:
          request = PrivProtocol.ClientUserQuery.fromBytes(header.clientNum, body);
          break;
        case PrivProtocol.Request.CLIENT_CREATE_REPLY:
          request = PrivProtocol.ClientCreateReply.fromBytes(header.clientNum, body);
          break;
        case PrivProtocol.Request.CLIENT_ACTIVATE_REPLY:
          request = PrivProtocol.ClientActivateReply.fromBytes(header.clientNum, body);
          break;
        case PrivProtocol.Request.CLIENT_PUSHPULL_REPLY:
          request = PrivProtocol.ClientPushPullReply.fromBytes(header.clientNum, body);
          break;

        case PrivProtocol.Request.CLIENT_USER_QUERY_REPLY:
          request = PrivProtocol.ClientUserQueryReply.fromBytes(header.clientNum, body);
          break;

        case PrivProtocol.Request.SERVER_PUSHONLY:
          request = PrivProtocol.ServerPushOnly.fromBytes(header.clientNum, body);
          break;
        // Any number without a case, SERVER_PING included, is rejected here.
        default:
          throw new KaleidoRuntimeException("Unrecognized request");
      }
      request.header.copy(header);
      return (T) request;
    }

    /**
     * Returns null instead of throwing when the input is null, the header version differs from
     * VERSION, or header parsing raises IOException; an unknown request number still throws from
     * the other decode.
     */
    public static <T extends Request> T decode(byte[] encoded) {
      Request request = null;
      if (encoded != null) {
        try {
          RequestHeader header = RequestHeader.decode(encoded);
          if (header.versionNum != VERSION) {
            log.error("Version of request binary is not matched with decoder's: binary v{} vs. decoder v{}", header.versionNum, VERSION);
          } else {
            // body starts after the 12-byte header
            byte[] body = Arrays.copyOfRange(encoded, RequestHeader.LENGTH, encoded.length);
            // The body runs to the end of the array, so encoded must hold exactly one message.
            request = decode(header, body);
          }

        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      return (T) request;
    }

    /**
     * Subclasses return only their own fields; toBytes prepends the header, so the body must not
     * repeat it.
     */
    protected abstract byte[] toBodyBytes();

    public short getRequestNum() {
      return this.header.requestNum;
    }

    public int getClientNum() {
      return this.header.clientNum;
    }

    public short getVersionNum() {
      return this.header.versionNum;
    }

    /**
     * Builds the body first because its length goes into the header ahead of it. Layout is 2-byte
     * version, 2-byte request number, 4-byte client number, 4-byte body length, then the body,
     * big-endian as DataOutputStream writes, so a 30-byte body gives 42 bytes.
     */
    public byte[] toBytes() {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(baos);
      try {
        byte[] body = toBodyBytes();
        out.writeShort(this.header.versionNum);
        out.writeShort(this.header.requestNum);
        out.writeInt(this.header.clientNum);
        // The header's own requestLen field is not written; the actual body length is.
        out.writeInt(body.length);
        out.write(body);
      } catch (IOException e) {
        e.printStackTrace();
      }
      return baos.toByteArray();
    }

    /**
     * Lists the concrete subclass's own non-static fields by reflection; the header is declared in
     * Request, so getDeclaredFields skips it and only its numbers appear in the prefix. A
     * ClientActivateReply with client MIN_VALUE+5, requestLen 1 and code 1 prints
     * [C#5-ClientActivateReply(1102:13bytes) {"code":1 }]; one with requestLen 0 omits the byte
     * count.
     */
    @Override
    public String toString() {
      String protocolName = getClass().getSimpleName();
      Field[] fields = getClass().getDeclaredFields();
      StringBuilder builder = new StringBuilder();

      // trim out negative clientNum
      long client = this.header.clientNum - Integer.MIN_VALUE;

      if (this.header.requestLen > 0) {
        builder.append(String.format("[C#%d-%s(%d:%dbytes) {", client, protocolName, this.header.requestNum, this.header.requestLen + RequestHeader.LENGTH));
      } else {
        builder.append(String.format("[C#%d-%s(%d) {", client, protocolName, this.header.requestNum));
      }

      for (Field field : fields) {
        if (Modifier.isStatic(field.getModifiers())) {
          continue;
        }
        field.setAccessible(true);
        String name = field.getName();
        Object value;
        try {
          value = field.get(this);
        } catch (IllegalAccessException e) {
          throw new KaleidoRuntimeException("Failed to parse request");
        }
        // Lists also get their size next to the name, e.g. "opQueuePacks[2]":[...].
        if (value instanceof List<?>) {
          builder.append(String.format("\"%s[%d]\":%s, ", name, ((List<?>) value).size(), value));
        } else {
          builder.append(String.format("\"%s\":%s, ", name, value));
        }
      }
      // Drops the separator after the last field; a message with no fields, such as
      // ClientInactivate, ends as "{ }]".
      if (builder.toString().endsWith(", ")) {
        builder = builder.delete(builder.length() - 2, builder.length());
      }
      builder.append(" }]");
      return builder.toString();
    }

    /**
     * Replies and server pushes return null here, so only client-to-server messages have a path.
     */
    public String getPath() {
      return getProtocolPath();
    }

    protected abstract String getProtocolPath();
  }

  /**
   * First message from a client, carrying its cuid, sync type and a system-info string; it is
   * built with the MIN_VALUE client number.
   */
  public static final class ClientCreate extends Request {

    /**
     * System properties copied into sysInfo, each key with dots turned to underscores, e.g.
     * os.name becomes os_name.
     */
    private static final String[] deviceInfo = {
        "os.name", "os.version", "os.arch", "user.country", "user.language", "java.version"
    };

    public final PrivUid.Cuid cuid;
    public final byte syncType;
    public final String sysInfo;

    public ClientCreate(PrivUid.Cuid cuid, byte syncType, String sysInfo) {
      super(PrivProtocol.Request.CLIENT_CREATE);
      this.cuid = cuid;
      this.syncType = syncType;
      this.sysInfo = sysInfo;
    }

    /**
     * Builds sysInfo as a JSON string from the local JVM properties plus library and protocol
     * details taken from Config and KaleidoManager.
     */
    public ClientCreate(PrivUid.Cuid cuid, byte syncType) {
      super(PrivProtocol.Request.CLIENT_CREATE);
      this.cuid = cuid;
      this.syncType = syncType;

      JsonObject json = new JsonObject();
      for (String key : deviceInfo) {
        json.addProperty(key.replace(".", "_"), System.getProperty(key));
      }
      json.addProperty("kaleido_library", Config.getLibrary());
      json.addProperty("kaleido_library_version", Config.getVersion());
      json.addProperty("kaleido_protocol_version", Config.getRequestVersion());
      json.addProperty("java_init_class", KaleidoManager.getInitializedClassName());
      this.sysInfo = json.toString();
    }

    /**
     * Java evaluates constructor arguments left to right, so the reads happen in the cuid,
     * syncType, sysInfo order that toBodyBytes writes.
     */
    static ClientCreate fromBytes(byte[] bytes) {
      PrivDeserializer.Deserializer d = PrivDeserializer.DeserializerBuilder.getDefault(bytes);
      return new ClientCreate(d.readCuid(), d.readByte(), d.readString());
    }

    @Override
    protected byte[] toBodyBytes() {
      PrivSerializer.Serializer s = PrivSerializer.SerializerBuilder.getDefault();
      s.write(cuid);
      s.write(syncType);
      s.write(sysInfo);
      return s.finish();
    }

    @Override
    protected String getProtocolPath() {
      return PATH_CLIENT_CREATE;
    }
  }

  /**
   * Answer to ClientCreate with a result code from CODES, a creation time and an optional owner.
   */
  public static final class ClientCreateReply extends Request {

    public final byte code;
    public final long createTime;
    public final PrivUid.Dtuid owner;

    public ClientCreateReply(int clientNum, byte code, long createTime, PrivUid.Dtuid owner) {
      super(PrivProtocol.Request.CLIENT_CREATE_REPLY, clientNum);
      this.code = code;
      this.createTime = createTime;
      this.owner = owner;
    }

    static ClientCreateReply fromBytes(int clientNum, byte[] bytes) {
      PrivDeserializer.Deserializer d = PrivDeserializer.DeserializerBuilder.getDefault(bytes);
      byte code = d.readByte();
      long createTime = d.readLong();
      PrivUid.Dtuid owner = null;
      // owner is optional: toBodyBytes writes it only when non-null and this reads it only if
      // bytes remain, so a null owner survives the round trip.
      if (d.hasMore()) {
        owner = d.readDtuid();
      }
      return new ClientCreateReply(clientNum, code, createTime, owner);
    }

    @Override
    protected byte[] toBodyBytes() {
      PrivSerializer.Serializer s = PrivSerializer.SerializerBuilder.getDefault();
      s.write(this.code);
      s.write(this.createTime);
      if (owner != null) {
        s.write(this.owner);
      }
      return s.finish();
    }

    @Override
    protected String getProtocolPath() {
      return null;
    }

    public static class CODES {

      public static final byte OK = 1;
      public static final byte ERR_INVALID_SYNCAGENT = (byte) -101;
      public static final byte ERR_NOT_MATCHED_AUTHENTICATION = (byte) -102;
    }
  }

  /**
   * Reactivates a known client with cuid, sync type and owner in that order; unlike the create
   * reply, owner is always written and always read.
   */
  public static final class ClientActivate extends Request {

    public final PrivUid.Cuid cuid;
    public final byte syncType;
    public final PrivUid.Dtuid owner;

    public ClientActivate(int clientNum, PrivUid.Cuid cuid, byte syncType, PrivUid.Dtuid owner) {
      super(PrivProtocol.Request.CLIENT_ACTIVATE, clientNum);
      this.cuid = cuid;
      this.syncType = syncType;
      this.owner = owner;
    }

    static ClientActivate fromBytes(int clientNum, byte[] bytes) {
      PrivDeserializer.Deserializer d = PrivDeserializer.DeserializerBuilder.getDefault(bytes);
      PrivUid.Cuid cuid = d.readCuid();
      byte syncType = d.readByte();
      PrivUid.Dtuid owner = d.readDtuid();
      return new ClientActivate(clientNum, cuid, syncType, owner);
    }

    @Override
    protected byte[] toBodyBytes() {
      PrivSerializer.Serializer s = PrivSerializer.SerializerBuilder.getDefault();
      s.write(this.cuid);
      s.write(this.syncType);
      s.write(this.owner);
      return s.finish();
    }

    @Override
    protected String getProtocolPath() {
      return PATH_CLIENT_ACTIVATE;
    }
  }

  /**
   * Carries only the outcome of an activation, as one of its CODES values.
   */
  public static final class ClientActivateReply extends Request {

    public final byte code;

    public ClientActivateReply(int clientNum, byte code) {
      super(PrivProtocol.Request.CLIENT_ACTIVATE_REPLY, clientNum);
      this.code = code;
    }

    static ClientActivateReply fromBytes(int clientNum, byte[] bytes) {
      PrivDeserializer.Deserializer d = PrivDeserializer.DeserializerBuilder.getDefault(bytes);
      return new ClientActivateReply(clientNum, d.readByte());
    }

    @Override
    protected byte[] toBodyBytes() {
      PrivSerializer.Serializer s = PrivSerializer.SerializerBuilder.getDefault();
      s.write(code);
      return s.finish();
    }

    @Override
    protected String getProtocolPath() {
      return null;
    }

    public static final class CODES {

      public final static byte OK = 1;
      public final static byte ERR_INVALID_SYNCAGENT = -1;
      public final static byte ERR_INVALID_CUID = -2;
      public final static byte ERR_NOT_MATCHED_CUID = -3;
      public final static byte ERR_NOT_MATCHED_OWNER = -4;
    }
  }

  /**
   * Has no fields: the header's client number says which client goes inactive, the body is
   * whatever an empty serializer produces, and fromBytes ignores its bytes.
   */
  public static final class ClientInactivate extends Request {

    public ClientInactivate(int clientNum) {
      super(PrivProtocol.Request.CLIENT_INACTIVATE, clientNum);
    }

    static ClientInactivate fromBytes(int clientNum, byte[] bytes) {
      return new ClientInactivate(clientNum);
    }

    @Override
    protected byte[] toBodyBytes() {
      PrivSerializer.Serializer s = PrivSerializer.SerializerBuilder.getDefault();
      return s.finish();
    }

    @Override
    protected String getProtocolPath() {
      return PATH_CLIENT_INACTIVATE;
    }
  }

  //region clients/pushpull
  public static final class ClientPushPull extends Request {

    /**
     * pushPullId travels unchanged into every request that separateRequests splits off.
     */
    public final int pushPullId;
    public final List<PrivOpQueuePack.OpQueuePack> opQueuePacks;

    public ClientPushPull(int clientNum, int pushPullId, List<PrivOpQueuePack.OpQueuePack> opQueuePacks) {
      super(Request.CLIENT_PUSHPULL, clientNum);
      this.pushPullId = pushPullId;
      this.opQueuePacks = opQueuePacks;
    }

    /**
     * Wraps one pack in a new mutable list; separateRequests builds its parts this way.
     */
    public ClientPushPull(int clientNum, int pushPullId, PrivOpQueuePack.OpQueuePack opqp) {
      super(Request.CLIENT_PUSHPULL, clientNum);
      this.pushPullId = pushPullId;
      this.opQueuePacks = new ArrayList<>();
      this.opQueuePacks.add(opqp);
    }

    /**
     * Body layout is pushPullId, pack count, then each pack's own bytes as one byte-array entry; a
     * count of 0 or less yields an empty list.
     */
    static ClientPushPull fromBytes(int clientNum, byte[] bytes) {
      PrivDeserializer.Deserializer d = PrivDeserializer.DeserializerBuilder.getDefault(bytes);

      int pushPullId = d.readInt();
      int size = d.readInt();
      List<PrivOpQueuePack.OpQueuePack> opQueuePacks = new ArrayList<>();
      for (int i = 0; i < size; i++) {
        PrivOpQueuePack.OpQueuePack opQueuePack = PrivOpQueuePack.OpQueuePack.fromBytes(d.readByteArray());
        opQueuePacks.add(opQueuePack);
      }
      return new ClientPushPull(clientNum, pushPullId, opQueuePacks);
    }

    /**
     * True if any pack carries operations or a create or delete bit; packs with only empty queues,
     * or no packs at all, need no lock.
     */
    public boolean requireLock() {
      for (PrivOpQueuePack.OpQueuePack opqp : opQueuePacks) {
        if (opqp.getOpQueue().size() > 0 || opqp.hasCreateBit() || opqp.hasDeleteBit()) {
          return true;
        }
      }
      return false;
    }

    @Override
    protected byte[] toBodyBytes() {
      PrivSerializer.Serializer s = PrivSerializer.SerializerBuilder.getDefault();
      s.write(this.pushPullId);
      s.write(this.opQueuePacks.size());
      for (PrivOpQueuePack.OpQueuePack opqp : opQueuePacks) {
        s.write(opqp.toBytes());
      }
      return s.finish();
    }

    @Override
    protected String getProtocolPath() {
      return PATH_CLIENT_PUSHPULL;
    }

    /**
     * Keyed by each pack's getDtuid(); if two packs share a dtuid, the later pack's checkpoint
     * wins.
     */
    public Map<PrivUid.Dtuid, PrivCheckPoint.CheckPoint> getCheckPoints() {
      Map<PrivUid.Dtuid, PrivCheckPoint.CheckPoint> map = new HashMap<>();
      for (PrivOpQueuePack.OpQueuePack opqp : this.opQueuePacks) {
        map.put(opqp.getDtuid(), opqp.getCheckPoint());
      }
      return map;
    }

    /**
     * Splits a multi-pack request into single-pack ones with the same client number and
     * pushPullId, keyed by the dtuid's string form; packs sharing a dtuid leave only the last one.
     */
    public Map<String, ClientPushPull> separateRequests() {
      Map<String, ClientPushPull> map = new HashMap<>();
      for (PrivOpQueuePack.OpQueuePack pack : opQueuePacks) {
        ClientPushPull cpp = new ClientPushPull(getClientNum(), pushPullId, pack);
        map.put(pack.getDtuid().toString(), cpp);
      }
      return map;
    }

  }

  /**
   * Answer to a pushpull, laid out on the wire exactly like ClientPushPull but under request
   * number 1301 and with no path.
   */
  public static final class ClientPushPullReply extends Request {

    public final int pushPullId;

    public final List<PrivOpQueuePack.OpQueuePack> opQueuePacks;

    public ClientPushPullReply(int clientNum, int pushPullId, List<PrivOpQueuePack.OpQueuePack> opQueuePacks) {
      super(Request.CLIENT_PUSHPULL_REPLY, clientNum);
      this.pushPullId = pushPullId;
      this.opQueuePacks = opQueuePacks;
    }

    /**
     * Double-brace initialization creates an anonymous ArrayList subclass holding the one pack;
     * the list stays mutable.
     */
    public ClientPushPullReply(int clientNum, int pushPullId, PrivOpQueuePack.OpQueuePack opQueuePack) {
      this(clientNum, pushPullId, new ArrayList<PrivOpQueuePack.OpQueuePack>() {
        {
          add(opQueuePack);
        }
      });
    }

    static ClientPushPullReply fromBytes(int clientNum, byte[] bytes) {
      PrivDeserializer.Deserializer d = PrivDeserializer.DeserializerBuilder.getDefault(bytes);

      int pushPullId = d.readInt();
      int size = d.readInt();
      List<PrivOpQueuePack.OpQueuePack> packs = new ArrayList<>();
      for (int i = 0; i < size; i++) {
        PrivOpQueuePack.OpQueuePack opQueuePack = PrivOpQueuePack.OpQueuePack.fromBytes(d.readByteArray());
        packs.add(opQueuePack);
      }
      return new ClientPushPullReply(clientNum, pushPullId, packs);
    }

    /**
     * Merges replies into one: packs are appended in the queue's iteration order, and the given
     * clientNum and pushPullId replace those of the parts. An empty queue gives a reply with no
     * packs. Replies added while iterating may or may not be included, since the
     * ConcurrentLinkedQueue iterator is weakly consistent.
     */
    public static ClientPushPullReply unite(ConcurrentLinkedQueue<ClientPushPullReply> reqList, int clientNum, int pushPullId) {
      List<PrivOpQueuePack.OpQueuePack> opQueuePacks = new ArrayList<>();
      for (ClientPushPullReply cppr : reqList) {
        for (PrivOpQueuePack.OpQueuePack pack : cppr.opQueuePacks) {
          opQueuePacks.add(pack);
        }
      }
      return new ClientPushPullReply(clientNum, pushPullId, opQueuePacks);
    }

    @Override
    protected byte[] toBodyBytes() {
      PrivSerializer.Serializer s = PrivSerializer.SerializerBuilder.getDefault();
      s.write(this.pushPullId);
      s.write(this.opQueuePacks.size());
      for (PrivOpQueuePack.OpQueuePack oqp : this.opQueuePacks) {
        s.write(oqp.toBytes());
      }
      return s.finish();
    }

    @Override
    protected String getProtocolPath() {
      return null;
    }

  }

  /**
   * Server-initiated push of packs to a client; unlike pushpull it has no pushPullId, so the body
   * is just the pack count followed by the packs.
   */
  public static final class ServerPushOnly extends Request {

    public final List<PrivOpQueuePack.OpQueuePack> opQueuePacks;

    /**
     * Starts with an empty mutable list, so packs can be added before sending.
     */
    public ServerPushOnly(int clientNum) {
      super(Request.SERVER_PUSHONLY, clientNum);
      opQueuePacks = new ArrayList<>();
    }

    public ServerPushOnly(int clientNum, List<PrivOpQueuePack.OpQueuePack> opQueuePacks) {
      super(Request.SERVER_PUSHONLY, clientNum);
      this.opQueuePacks = opQueuePacks;
    }

    static ServerPushOnly fromBytes(int clientNum, byte[] bytes) {

      PrivDeserializer.Deserializer d = PrivDeserializer.DeserializerBuilder.getDefault(bytes);
      int size = d.readInt();
      List<PrivOpQueuePack.OpQueuePack> packs = new ArrayList<>();
      for (int i = 0; i < size; i++) {
        PrivOpQueuePack.OpQueuePack operationQueuePack = PrivOpQueuePack.OpQueuePack.fromBytes(d.readByteArray());
        packs.add(operationQueuePack);
      }
      return new ServerPushOnly(clientNum, packs);
    }

    @Override
    protected byte[] toBodyBytes() {
      PrivSerializer.Serializer s = PrivSerializer.SerializerBuilder.getDefault();
      s.write(this.opQueuePacks.size());
      for (PrivOpQueuePack.OpQueuePack oqp : this.opQueuePacks) {
        s.write(oqp.toBytes());
      }
      return s.finish();
    }

    @Override
    protected String getProtocolPath() {
      return null;
    }
  }

  public static final class ClientUserQuery extends Request {

    public final String userId;
    public final boolean makeIfNotExist;

    public ClientUserQuery(int clientNum, String userId, boolean makeIfNotExist) {
      super(PrivProtocol.Request.CLIENT_USER_QUERY, clientNum);
      this.userId = userId;
      this.makeIfNotExist = makeIfNotExist;
    }

    static ClientUserQuery fromBytes(int clientNum, byte[] bytes) {
      PrivDeserializer.Deserializer d = PrivDeserializer.DeserializerBuilder.getDefault(bytes);
      String userId = d.readString();
      // makeIfNotExist is optional on read: a body that ends after userId decodes as false, so
      // messages without the flag still parse.
      boolean makeIfNotExist = d.hasMore() ? d.readBoolean().booleanValue() : false;
      return new ClientUserQuery(clientNum, userId, makeIfNotExist);
    }

    @Override
    protected byte[] toBodyBytes() {
      PrivSerializer.Serializer s = PrivSerializer.SerializerBuilder.getDefault();
      s.write(this.userId);
      s.write(Boolean.valueOf(this.makeIfNotExist));
      return s.finish();
    }

    @Override
    protected String getProtocolPath() {
      return PATH_CLIENT_USER_QUERY;
    }
  }

  /**
   * Answers a user query with a uid and the userId, written uid first and read back in the same
   * order.
   */
  public final static class ClientUserQueryReply extends Request {

    public final PrivUid.Dtuid uid;
    public final String userId;

    public ClientUserQueryReply(int clientNum, PrivUid.Dtuid uid, String userId) {
      super(Request.CLIENT_USER_QUERY_REPLY, clientNum);
      this.uid = uid;
      this.userId = userId;
    }

    static ClientUserQueryReply fromBytes(int clientNum, byte[] bytes) {
      PrivDeserializer.Deserializer d = PrivDeserializer.DeserializerBuilder.getDefault(bytes);
      PrivUid.Dtuid uid = d.readDtuid();
      String userId = d.readString();
      return new ClientUserQueryReply(clientNum, uid, userId);
    }

    @Override
    protected byte[] toBodyBytes() {
      PrivSerializer.Serializer s = PrivSerializer.SerializerBuilder.getDefault();
      s.write(this.uid);
      s.write(this.userId);
      return s.finish();
    }

    @Override
    protected String getProtocolPath() {
      return null;
    }
  }
  //endregion
  //endregion

}
