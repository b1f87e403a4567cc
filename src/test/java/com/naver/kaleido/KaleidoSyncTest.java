/*
 * Runs end-to-end sync tests of KaleidoClient against one KaleidoServer that is started once for
 * the whole class and listens on the port its start() returns. Config is loaded from an inline
 * JSON string, and the local workspace is wiped once, so every test opens its clients through
 * KaleidoManager in that same workspace. Data types created by one client are attached by another.
 * Changes travel through either a manual agent, which moves data only when sync() is called, or a
 * realtime agent, which the tests never sync by hand. Two tests stop and restart the shared server
 * object, and the later tests still expect it to be running.
 */
package com.naver.kaleido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Kaleido sync against the server stand-in from stubs/. */
public class KaleidoSyncTest {
    static final String WS = "target/kaleido-sync-test";
    static KaleidoServer server;

    @BeforeClass
    public static void start() throws Exception {
        // The server is built before the config so that the port start() returns can be written
        // into both the request and the push addresses.
        server = new KaleidoServer(0);
        int port = server.start();
        KaleidoManager.init(new JavaContext(KaleidoSyncTest.class));
        String conf = "{\"Kaleido\": {\"Environment\": \"local\", \"EnvironmentInfo\": {\"RequestHost\": \"127.0.0.1\", "
                + "\"RequestPort\": " + port + ", \"RequestAddressFormat\": \"/{0}/{1}/v{2}/workspaces/{3}/requests/{4}\", "
                + "\"PushHost\": \"127.0.0.1\", \"PushPort\": " + port + ", \"PushAddressFormat\": \"/v{0}/workspaces/{1}/connection\"}, "
                + "\"Timeout\": 3000, \"InitialRetrialDelay\": 200, \"MaxRetrialDelay\": 1000}}";
        // Config.load runs after KaleidoManager.init and before any getClient, which is the order
        // every test depends on.
        Config.load(Config.class, new ByteArrayInputStream(conf.getBytes("UTF-8")));
        // Runs once per class, not per test, so data stored by one test stays in the workspace for
        // later tests to find.
        KaleidoManager.deleteLocalWorkspace(WS);
    }

    @AfterClass
    public static void stop() throws Exception {
        // Stops the same object the tests restart, so a test that leaves it stopped would also end
        // this call's work early.
        server.stop();
    }

    /**
     * Polls up to 100 times at 100 ms, about 10 seconds, then asserts once more so that a timeout
     * fails the test. A condition with side effects, such as calling sync(), repeats them on every
     * poll.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    static KaleidoClient connect(String user, SyncAgent agent) throws Exception {
        KaleidoClient client = KaleidoManager.getClient(new Neoid("svc", user), WS, user);
        // Blocks up to 10 seconds on the connect future and fails unless the code is OK.
        assertEquals(OnConnect.Code.OK, client.connect(agent).get(10, TimeUnit.SECONDS).getCode());
        return client;
    }

    @Test
    public void manualAndRealtimeClientsSeeEachOthersChanges() throws Exception {
        // Alice's manual agent needs sync() to push or pull, while Bob's realtime agent picks up
        // changes without any sync call from the test.
        KaleidoClient alice = connect("alice", JavaSyncAgents.createManual());
        KaleidoClient bob = connect("bob", JavaSyncAgents.createRealtime());
        // A public read-write ACL, so Bob can both attach to and change what Alice creates.
        KaleidoAcl open = KaleidoAcl.create(PublicPermission.ALL_READ_WRITE_LOGIN_READ_WRITE);

        KaleidoIntCnt a = KaleidoIntCnt.create(alice, "count", open, 5, null);
        KaleidoVariable<String> v = KaleidoVariable.create(alice, "name", open, String.class, "x", null);
        assertEquals(OnSync.OK, alice.sync().get());
        assertEquals(DataTypeState.ATTACHED, a.getState());

        KaleidoIntCnt b = KaleidoIntCnt.attach(bob, "count");
        KaleidoVariable<String> bv = KaleidoVariable.attach(bob, "name", String.class);
        // Bob never calls sync; the values 5 and "x" can only arrive through the realtime agent.
        await(() -> b.getState() == DataTypeState.ATTACHED && b.get() == 5 && "x".equals(bv.get()));
        b.inc(2);
        bv.set("y");
        // Alice syncs on every poll because her manual agent pulls Bob's inc(2) and set("y") only
        // then; 5 + 2 gives the expected 7.
        await(() -> {
            alice.sync();
            return a.get() == 7 && "y".equals(v.get());
        });
        a.inc(1);
        alice.sync().get();
        // Alice's inc(1) gives 7 + 1 = 8 on Bob's side.
        await(() -> b.get() == 8);

        // Released by Bob's handler only on an OK_DELETE state change, so the test can wait for
        // the remote delete.
        CountDownLatch deleted = new CountDownLatch(1);
        b.setDataHandler(new DataHandler<KaleidoIntCnt>() {
            public void onStateChanged(OnState<KaleidoIntCnt> s) {
                if (s.getCode() == OnState.Code.OK_DELETE) {
                    deleted.countDown();
                }
            }

            public void onRemoteOperations(OnRemote<KaleidoIntCnt> r) {
            }
        });
        a.delete();
        alice.sync().get();
        // After the delete has been synced, Alice's own copy is left in memory only.
        assertEquals(DataTypeState.MEMORY_ONLY, a.getState());
        v.set("z");
        alice.sync().get();
        assertTrue(deleted.await(10, TimeUnit.SECONDS));

        // An unknown user comes back with a null user rather than an error.
        assertEquals(null, alice.queryUser("nobody").get().getUser());
        assertTrue(alice.queryUser("bob").get().isOk());
        KaleidoManager.closeClient(alice);
        KaleidoManager.closeClient(bob);
    }

    @Test
    public void serverErrorsAndFailuresReachTheClient() throws Exception {
        SyncAgent danAgent = JavaSyncAgents.createManual();
        KaleidoClient dan = connect("dan", danAgent);
        KaleidoClient eve = connect("eve", JavaSyncAgents.createManual());
        // This ACL lets Eve attach to "own" but, as readOnly shows below, not change it.
        KaleidoIntCnt own = KaleidoIntCnt.create(dan, "own", KaleidoAcl.create(PublicPermission.ALL_READ_LOGIN_READ), 1, null);
        // Dan creates "used" and "typed" as counters, so that Eve's create of "used" collides and
        // Eve's attach to "typed" as a String variable has the wrong type.
        KaleidoIntCnt.create(dan, "used", null);
        KaleidoIntCnt.create(dan, "typed", null);
        dan.sync().get();

        DataHandler<KaleidoDataType> states = new DataHandler<KaleidoDataType>() {
            public void onStateChanged(OnState<KaleidoDataType> s) {
            }

            public void onRemoteOperations(OnRemote<KaleidoDataType> r) {
            }
        };
        KaleidoIntCnt missing = KaleidoIntCnt.attach(eve, "nope", states);
        KaleidoVariable<String> wrong = KaleidoVariable.attach(eve, "typed", String.class, states);
        KaleidoIntCnt used = KaleidoIntCnt.create(eve, "used", null, states);
        KaleidoIntCnt readOnly = KaleidoIntCnt.attach(eve, "own");
        eve.sync().get();
        // Both the missing key and the wrong type end in ERR_ATTACH_FAIL, and the duplicate create
        // ends in ERR_CREATE_KEY_CONFLICT.
        await(() -> missing.getStateCode() == OnState.Code.ERR_ATTACH_FAIL && wrong.getStateCode() == OnState.Code.ERR_ATTACH_FAIL
                && used.getStateCode() == OnState.Code.ERR_CREATE_KEY_CONFLICT);
        assertEquals(DataTypeState.MEMORY_ONLY, missing.getState());
        // Renaming the conflicting key lets the next sync create it, which moves the counter to
        // ATTACHED.
        assertTrue(used.changeConflictKey("used2"));
        eve.sync().get();
        assertEquals(DataTypeState.ATTACHED, used.getState());
        readOnly.inc(5);
        // The local inc(5) on a read-only attachment is not applied, so the value stays at 1.
        assertEquals(1, readOnly.get());

        // a lost reply: the server keeps the ops once, and the next push-pull sends them again
        SyncAgent.Sender real = danAgent.sender;
        // Sends the request for real but reports ERR_NETWORK_FAIL, so the server holds the +10
        // while Dan sees a failure.
        danAgent.sender = (req, auth) -> {
            real.send(req, auth);
            return new RequestSendResult(null, OnSync.ERR_NETWORK_FAIL);
        };
        own.inc(10);
        assertEquals(OnSync.ERR_NETWORK_FAIL, dan.sync().get());
        danAgent.sender = real;
        // If the resent +10 were applied twice, Eve would read 121; exactly once gives 1 + 10 +
        // 100 = 111.
        own.inc(100);
        dan.sync().get();
        await(() -> {
            eve.sync();
            return readOnly.get() == 111;
        });
        assertEquals(111, own.get());

        server.stop();
        // With the server down, sync reports ERR_NETWORK_FAIL instead of hanging or throwing.
        assertEquals(OnSync.ERR_NETWORK_FAIL, dan.sync().get());
        server.start();
        assertEquals(OnSync.OK, dan.sync().get());

        assertNull(eve.queryUser("nobody").get().getUser());
        assertEquals("dan", eve.queryUser("dan").get().getUser().getUserId());
        KaleidoManager.closeClient(dan);
        KaleidoManager.closeClient(eve);
        // Reopening Eve's client from the workspace shows that the renamed key "used2" was stored
        // and the old "used" was not.
        KaleidoClient reopened = KaleidoManager.getClient(new Neoid("svc", "eve"), WS, "eve");
        assertTrue(reopened.contains("used2") && !reopened.contains("used"));
        KaleidoManager.closeClient(reopened);
    }

    @Test
    public void refusedCredentialsAndCreateReachTheirHandlers() throws Exception {
        // The server is told to refuse one credential and one service id, and each Neoid in the
        // loop hits one of the two.
        server.refuseCredential("stolen");
        server.refuseServiceId("unknown-svc");
        // Counts to 2: one authentication-failure callback per refused client.
        CountDownLatch refused = new CountDownLatch(2);
        for (Neoid auth : new Neoid[] {new Neoid("svc", "stolen"), new Neoid("unknown-svc", "frank")}) {
            KaleidoClient client = KaleidoManager.getClient(auth, WS, "refused-" + auth.getServiceId());
            // The handler ignores failures from other clients, so only this loop's clients release
            // the latch.
            auth.setHandler(fail -> {
                if (fail.getClient() == client) {
                    refused.countDown();
                }
            });
            assertEquals(OnConnect.Code.ERR_AUTHENTICATION, client.connect(JavaSyncAgents.createManual()).get().getCode());
            KaleidoManager.closeClient(client);
        }
        assertTrue(refused.await(5, TimeUnit.SECONDS));

        KaleidoClient client = KaleidoManager.getClient(new Neoid("svc", "gil"), WS, "gil");
        SyncAgent agent = JavaSyncAgents.createManual();
        // Answers the connect without reaching the server, using a reply that carries
        // ERR_NOT_MATCHED_AUTHENTICATION. The reply's code has to come out as the matching
        // OnConnect code, and the client has to stay disconnected.
        agent.sender = (req, auth) -> new RequestSendResult(new PrivProtocol.ClientCreateReply(Integer.MIN_VALUE,
                PrivProtocol.ClientCreateReply.CODES.ERR_NOT_MATCHED_AUTHENTICATION, 0, PrivUid.Dtuid.nullOne), OnSync.OK);
        assertEquals(OnConnect.Code.ERR_NOT_MATCHED_AUTHENTICATION, client.connect(agent).get().getCode());
        assertTrue(!client.isConnected());
        KaleidoManager.closeClient(client);
    }

    /**
     * Counts threads that have any frame from ScheduledThreadPoolExecutor or its nested classes.
     * The break counts each thread once, however many such frames it has.
     */
    static int schedulerThreads() {
        int n = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                if (e.getClassName().startsWith("java.util.concurrent.ScheduledThreadPoolExecutor")) {
                    n++;
                    break;
                }
            }
        }
        return n;
    }

    @Test
    public void reconnectAttemptsLeaveNoThreadsBehind() throws Exception {
        // The cast gives access to the agent's webSocket, which the test polls for connection
        // state.
        SyncAgentRealtime agent = (SyncAgentRealtime) JavaSyncAgents.createRealtime();
        KaleidoClient fay = connect("fay", agent);
        await(() -> agent.webSocket.isConnected());
        int before = schedulerThreads();
        server.stop();
        await(() -> !agent.webSocket.isConnected());
        // Keeps the server down for 3 seconds, longer than the 1000 ms MaxRetrialDelay in the
        // config.
        Thread.sleep(3000);
        server.start();
        await(() -> agent.webSocket.isConnected());
        KaleidoManager.closeClient(fay);
        // Allows one scheduler thread more than before the outage; the reconnect attempts must not
        // leave any others behind.
        assertTrue(schedulerThreads() <= before + 1);
    }

    @Test
    public void syncCallsThatRunAfterDisposeEndQuietly() throws Exception {
        SyncAgent agent = JavaSyncAgents.createManual();
        // init, then sender, then dispose, so that the SyncCall objects below run only after
        // dispose.
        agent.init(null);
        agent.sender = (req, auth) -> new RequestSendResult(null, OnSync.OK);
        agent.dispose();
        // Calls twice, so that a second call after dispose must also give ERR_NETWORK_FAIL.
        for (int i = 0; i < 2; i++) {
            assertEquals(OnSync.ERR_NETWORK_FAIL, agent.new SyncCall().call());
        }
    }
}
