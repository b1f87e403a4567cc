/*
 * Stand-in for the Kaleido sync server, which can't be had: a small working replacement that
 * speaks the client's own wire format (it reuses PrivProtocol, OpQueuePack and Operation, so the
 * two cannot drift). It listens on 127.0.0.1 on the port it is given and keeps, in memory, per
 * workspace: the clients (number, cuid, owner), the users known by id, and per data type an
 * append-only log of operation bytes with the acknowledged seq of each client. It stores and
 * forwards operations and never runs the data types themselves.
 *
 * HTTP:  POST /{consumer}/{serviceId}/v1/workspaces/{ws}/requests/clients/{create|activate|
 *        inactivate|pushpull|query/user}, body and reply are Request bytes.
 * WebSocket: /v1/workspaces/{ws}/connection; after each accepted change the other online clients
 *        that hold the data type get a ServerPushOnly frame.
 * A user is named by the credential the client sends (token, cookie or OAuth token); no
 * credential is an anonymous user; the master key is the master user. Credentials handed to
 * refuseCredential get 401 and service ids handed to refuseServiceId get 499.
 * Run alone: java -cp ... com.naver.kaleido.KaleidoServer PORT
 */
package com.naver.kaleido;

import com.naver.kaleido.PrivCheckPoint.CheckPoint;
import com.naver.kaleido.PrivDataResult.FullDataResult;
import com.naver.kaleido.PrivDataTypeSpec.FullDataTypeSpec;
import com.naver.kaleido.PrivOpQueue.OpQueue;
import com.naver.kaleido.PrivOpQueuePack.OpQueuePack;
import com.naver.kaleido.PrivOperations.ErrorOperation;
import com.naver.kaleido.PrivOperations.Operation;
import com.naver.kaleido.PrivProtocol.Request;
import com.naver.kaleido.PrivUid.Cuid;
import com.naver.kaleido.PrivUid.Dtuid;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketAdapter;
import org.eclipse.jetty.websocket.servlet.WebSocketServlet;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

public class KaleidoServer {
    private static final String[] CREDENTIAL_HEADERS = {"X-KALEIDO-neoid", "Cookie", "Authorization", "X-KALEIDO-master-key"};

    static class Client {
        int num;
        Cuid cuid;
        Dtuid owner;
        Session session;
    }

    static class Entry {
        final int clientNum;
        final byte[] bytes;

        Entry(int clientNum, byte[] bytes) {
            this.clientNum = clientNum;
            this.bytes = bytes;
        }
    }

    static class Data {
        Dtuid dtuid;
        String key;
        byte typeCode;
        FullDataTypeSpec spec;
        final List<Entry> log = new ArrayList<>();
        final Map<Integer, Integer> acked = new HashMap<>();
        final Set<Integer> holders = new HashSet<>();
        boolean deleted;

        int acked(int clientNum) {
            Integer seq = acked.get(clientNum);
            return seq == null ? Integer.MIN_VALUE : seq;
        }
    }

    static class Workspace {
        final Map<Integer, Client> clients = new HashMap<>();
        final Map<String, Dtuid> users = new HashMap<>();
        final Map<String, Data> data = new HashMap<>();
    }

    private final Map<String, Workspace> workspaces = new HashMap<>();
    private final Set<String> refusedCredentials = new HashSet<>();
    private final Set<String> refusedServiceIds = new HashSet<>();
    private final Dtuid master = new Dtuid();
    private int nextClientNum = 1;
    private final Server server;

    public KaleidoServer(int port) {
        server = new Server(new InetSocketAddress("127.0.0.1", port));
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
                handle(req, resp);
            }
        }), "/*");
        context.addServlet(new ServletHolder(new WebSocketServlet() {
            @Override
            public void configure(WebSocketServletFactory factory) {
                factory.setCreator((req, resp) -> {
                    try {
                        int status = refusal(null, req.getHeaders());
                        if (status != 0) {
                            resp.sendError(status, "refused");
                            return null;
                        }
                    } catch (IOException e) {
                        return null;
                    }
                    String ws = req.getRequestPath().split("/")[3];
                    int num = Integer.parseInt(req.getHeader("X-KALEIDO-client-num"));
                    return new Socket(ws, num);
                });
            }
        }), "/v1/*");
        server.setHandler(context);
    }

    /** Starts (or restarts) listening and returns the port. */
    public int start() throws Exception {
        ServerConnector connector = (ServerConnector) server.getConnectors()[0];
        server.start();
        // a restart keeps the port that the first start found
        connector.setPort(connector.getLocalPort());
        return connector.getLocalPort();
    }

    public void stop() throws Exception {
        server.stop();
    }

    public synchronized void refuseCredential(String credential) {
        refusedCredentials.add(credential);
    }

    public synchronized void refuseServiceId(String serviceId) {
        refusedServiceIds.add(serviceId);
    }

    private synchronized int refusal(String serviceId, Map<String, List<String>> headers) {
        if (serviceId != null && refusedServiceIds.contains(serviceId)) {
            return PrivProtocol.HTTP_CODES.ERR_INVALID_SERVICE_ID_OR_KEY;
        }
        String credential = credentialOf(headers);
        return credential != null && refusedCredentials.contains(credential) ? PrivProtocol.HTTP_CODES.ERR_INVALID_AUTHENTICATION : 0;
    }

    private static String credentialOf(Map<String, List<String>> headers) {
        for (String name : CREDENTIAL_HEADERS) {
            for (Map.Entry<String, List<String>> h : headers.entrySet()) {
                if (h.getKey().equalsIgnoreCase(name) && !h.getValue().isEmpty()) {
                    String value = h.getValue().get(0);
                    return value.startsWith("Bearer ") ? value.substring(7) : value;
                }
            }
        }
        return null;
    }

    private synchronized Workspace workspace(String ws) {
        Workspace w = workspaces.get(ws);
        if (w == null) {
            w = new Workspace();
            workspaces.put(ws, w);
        }
        return w;
    }

    private void handle(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        // /{consumer}/{serviceId}/v1/workspaces/{ws}/requests/{path}
        String[] parts = req.getRequestURI().split("/", 8);
        Map<String, List<String>> headers = new HashMap<>();
        for (String name : Collections.list(req.getHeaderNames())) {
            headers.put(name, Collections.list(req.getHeaders(name)));
        }
        int status = refusal(parts[2], headers);
        Request reply = null;
        if (status == 0) {
            Request request = Request.decode(readAll(req.getInputStream()));
            synchronized (this) {
                Workspace w = workspace(parts[5]);
                String credential = credentialOf(headers);
                if (request instanceof PrivProtocol.ClientCreate) {
                    reply = create(w, (PrivProtocol.ClientCreate) request, credential, headers);
                } else if (!w.clients.containsKey(request.getClientNum())) {
                    status = PrivProtocol.HTTP_CODES.ERR_INVALID_CLIENT_NUM;
                } else if (request instanceof PrivProtocol.ClientActivate) {
                    reply = activate(w, (PrivProtocol.ClientActivate) request);
                } else if (request instanceof PrivProtocol.ClientInactivate) {
                    reply = new PrivProtocol.ClientActivateReply(request.getClientNum(), PrivProtocol.ClientActivateReply.CODES.OK);
                } else if (request instanceof PrivProtocol.ClientPushPull) {
                    reply = pushPull(w, (PrivProtocol.ClientPushPull) request);
                } else if (request instanceof PrivProtocol.ClientUserQuery) {
                    PrivProtocol.ClientUserQuery q = (PrivProtocol.ClientUserQuery) request;
                    Dtuid uid = w.users.get(q.userId);
                    if (uid == null && q.makeIfNotExist) {
                        uid = new Dtuid();
                        w.users.put(q.userId, uid);
                    }
                    if (uid == null) {
                        status = PrivProtocol.HTTP_CODES.ERR_USER_NOT_FOUND;
                    } else {
                        reply = new PrivProtocol.ClientUserQueryReply(q.getClientNum(), uid, q.userId);
                    }
                } else {
                    status = PrivProtocol.HTTP_CODES.ERR_BAD_REQUEST;
                }
            }
        }
        resp.setStatus(reply != null ? PrivProtocol.HTTP_CODES.OK : status);
        resp.setContentType("application/kaleido");
        resp.getOutputStream().write(reply != null ? reply.toBytes() : "refused".getBytes());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private Request create(Workspace w, PrivProtocol.ClientCreate req, String credential, Map<String, List<String>> headers) {
        Client c = new Client();
        c.num = nextClientNum++;
        c.cuid = req.cuid;
        if (!headersNamed(headers, "X-KALEIDO-master-key").isEmpty()) {
            c.owner = master;
        } else if (credential == null) {
            c.owner = new Dtuid();
        } else {
            c.owner = w.users.get(credential);
            if (c.owner == null) {
                c.owner = new Dtuid();
                w.users.put(credential, c.owner);
            }
        }
        if (PrivSyncType.SyncType.fromType(req.syncType) == null) {
            return new PrivProtocol.ClientCreateReply(Integer.MIN_VALUE, PrivProtocol.ClientCreateReply.CODES.ERR_INVALID_SYNCAGENT, System.currentTimeMillis(), c.owner);
        }
        w.clients.put(c.num, c);
        return new PrivProtocol.ClientCreateReply(c.num, PrivProtocol.ClientCreateReply.CODES.OK, System.currentTimeMillis(), c.owner);
    }

    private static List<String> headersNamed(Map<String, List<String>> headers, String name) {
        for (Map.Entry<String, List<String>> h : headers.entrySet()) {
            if (h.getKey().equalsIgnoreCase(name)) {
                return h.getValue();
            }
        }
        return Collections.emptyList();
    }

    private Request activate(Workspace w, PrivProtocol.ClientActivate req) {
        Client c = w.clients.get(req.getClientNum());
        byte code = 1;
        if (PrivSyncType.SyncType.fromType(req.syncType) == null) {
            code = PrivProtocol.ClientActivateReply.CODES.ERR_INVALID_SYNCAGENT;
        } else if (!c.cuid.equals(req.cuid)) {
            code = PrivProtocol.ClientActivateReply.CODES.ERR_NOT_MATCHED_CUID;
        } else if (!c.owner.equals(req.owner)) {
            code = PrivProtocol.ClientActivateReply.CODES.ERR_NOT_MATCHED_OWNER;
        }
        return new PrivProtocol.ClientActivateReply(c.num, code);
    }

    private Request pushPull(Workspace w, PrivProtocol.ClientPushPull req) {
        int num = req.getClientNum();
        List<OpQueuePack> replies = new ArrayList<>();
        Set<Data> changed = new HashSet<>();
        for (OpQueuePack pack : req.opQueuePacks) {
            Data d = pack.getKey().isEmpty() ? byDtuid(w, pack.getDtuid()) : w.data.get(pack.getKey());
            byte meta = pack.getMeta();
            boolean create = pack.hasCreateBit();
            boolean attach = pack.hasAttachBit();
            if (meta == (PrivOpQueuePack.CREATE_BIT | PrivOpQueuePack.DELETE_BIT)) {
                replies.add(reply(pack.getDtuid(), pack.getKey(), pack, PrivOpQueuePack.DELETE_BIT, new CheckPoint(), new OpQueue()));
                continue;
            }
            if (d != null && d.deleted && (attach || create)) {
                // a deleted data type can't be attached, and its key may be created anew
                w.data.remove(d.key);
                d = null;
            }
            if (d == null && !create) {
                replies.add(error(pack, FullDataResult.ERR_NOT_EXIST));
                continue;
            }
            if (d != null && (attach || (create && !d.dtuid.equals(pack.getDtuid())))) {
                if (!attach) {
                    replies.add(error(pack, FullDataResult.ERR_CREATE_KEY_USED));
                    continue;
                }
                if (d.typeCode != pack.getTypeCode() || !d.spec.equivalent(pack.getTypeSpec())) {
                    replies.add(error(pack, FullDataResult.ERR_ATTACH_WRONG_TYPE));
                    continue;
                }
                // attach: the whole log, under the server's dtuid
                d.holders.add(num);
                OpQueue ops = new OpQueue();
                for (Entry e : d.log) {
                    ops.append(Operation.decode(e.bytes));
                }
                replies.add(reply(d.dtuid, d.key, d, PrivOpQueuePack.ATTACH_BIT, new CheckPoint(d.log.size(), d.acked(num)), ops));
                continue;
            }
            if (d == null) {
                d = new Data();
                d.dtuid = pack.getDtuid();
                d.key = pack.getKey();
                d.typeCode = pack.getTypeCode();
                d.spec = pack.getTypeSpec();
                w.data.put(d.key, d);
            }
            long seenLamport = pack.getCheckPoint().getLamport();
            for (Operation op : pack.getOperations()) {
                if (op.getSeq() > d.acked(num)) {
                    d.log.add(new Entry(num, op.toBytes()));
                    d.acked.put(num, op.getSeq());
                    changed.add(d);
                }
            }
            byte replyMeta = 0;
            if (pack.hasDetachBit()) {
                d.holders.remove(num);
                replyMeta = PrivOpQueuePack.DETACH_BIT;
            } else {
                d.holders.add(num);
            }
            if (pack.hasDeleteBit()) {
                d.deleted = true;
                replyMeta = PrivOpQueuePack.DELETE_BIT;
            }
            OpQueue ops = new OpQueue();
            for (int i = (int) Math.max(seenLamport, 0); i < d.log.size(); i++) {
                if (d.log.get(i).clientNum != num) {
                    ops.append(Operation.decode(d.log.get(i).bytes));
                }
            }
            replies.add(reply(d.dtuid, d.key, d, replyMeta, new CheckPoint(d.log.size(), d.acked(num)), ops));
        }
        for (Data d : changed) {
            for (int holder : d.holders) {
                Client c = w.clients.get(holder);
                if (holder != num && c != null && c.session != null && c.session.isOpen()) {
                    OpQueuePack push = reply(d.dtuid, d.key, d, (byte) 0, new CheckPoint(d.log.size(), d.acked(holder)), new OpQueue());
                    c.session.getRemote().sendBytesByFuture(ByteBuffer.wrap(
                            new PrivProtocol.ServerPushOnly(holder, Collections.singletonList(push)).toBytes()));
                }
            }
        }
        return new PrivProtocol.ClientPushPullReply(num, req.pushPullId, replies);
    }

    private static Data byDtuid(Workspace w, Dtuid dtuid) {
        for (Data d : w.data.values()) {
            if (d.dtuid.equals(dtuid)) {
                return d;
            }
        }
        return null;
    }

    private static OpQueuePack reply(Dtuid dtuid, String key, Object type, byte meta, CheckPoint cp, OpQueue ops) {
        byte code = type instanceof Data ? ((Data) type).typeCode : ((OpQueuePack) type).getTypeCode();
        FullDataTypeSpec spec = type instanceof Data ? ((Data) type).spec : ((OpQueuePack) type).getTypeSpec();
        return new OpQueuePack(dtuid, key, code, Short.MIN_VALUE, ops, cp, meta, spec);
    }

    private static OpQueuePack error(OpQueuePack pack, FullDataResult result) {
        OpQueue ops = new OpQueue();
        ops.append(new ErrorOperation(result));
        return reply(pack.getDtuid(), pack.getKey(), pack, PrivOpQueuePack.ERROR_BIT, pack.getCheckPoint(), ops);
    }

    /** The realtime connection of one client. */
    class Socket extends WebSocketAdapter {
        private final String ws;
        private final int num;

        Socket(String ws, int num) {
            this.ws = ws;
            this.num = num;
        }

        @Override
        public void onWebSocketConnect(Session session) {
            super.onWebSocketConnect(session);
            List<OpQueuePack> held = new ArrayList<>();
            synchronized (KaleidoServer.this) {
                Workspace w = workspace(ws);
                Client c = w.clients.get(num);
                if (c != null) {
                    c.session = session;
                }
                for (Data d : w.data.values()) {
                    if (d.holders.contains(num)) {
                        held.add(reply(d.dtuid, d.key, d, (byte) 0, new CheckPoint(d.log.size(), d.acked(num)), new OpQueue()));
                    }
                }
                session.getRemote().sendBytesByFuture(ByteBuffer.wrap(new PrivProtocol.ClientActivateReply(num,
                        c != null ? PrivProtocol.ClientActivateReply.CODES.OK : PrivProtocol.ClientActivateReply.CODES.ERR_INVALID_CUID).toBytes()));
                // what changed while the client was away is announced at once
                if (!held.isEmpty()) {
                    session.getRemote().sendBytesByFuture(ByteBuffer.wrap(new PrivProtocol.ServerPushOnly(num, held).toBytes()));
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        KaleidoServer server = new KaleidoServer(Integer.parseInt(args[0]));
        System.out.println("Kaleido server stand-in on 127.0.0.1:" + server.start());
        server.server.join();
    }
}
