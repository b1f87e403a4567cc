/*
 * Runs Kaleido clients under Robolectric against a local KaleidoServer that is started once for
 * the class. The config written in startServer points both the request and push addresses at that
 * server and is given through the kaleido_conf system property. Before each test, newProcess
 * clears KaleidoManagerImpl's static state and initialises again, so Kaleido behaves like a fresh
 * process with only its files. The tests advance the main looper through await, which polls a
 * condition.
 */
package com.naver.kaleido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.naver.glink.android.sdk.remote.KaleidoCounterBinding;
import com.naver.glink.android.sdk.remote.KaleidoVariableBinding;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Kaleido on Android (Robolectric), against the server stand-in from stubs/. */
@RunWith(RobolectricTestRunner.class)
public class KaleidoAndroidTest {
    static KaleidoServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Built with port 0; the port returned by start is written into the config below.
        server = new KaleidoServer(0);
        int port = server.start();
        File conf = File.createTempFile("kaleido", ".json");
        Files.write(conf.toPath(), ("{\"Kaleido\": {\"Environment\": \"local\", \"EnvironmentInfo\": {\"RequestHost\": \"127.0.0.1\", "
                + "\"RequestPort\": " + port + ", \"RequestAddressFormat\": \"/{0}/{1}/v{2}/workspaces/{3}/requests/{4}\", "
                + "\"PushHost\": \"127.0.0.1\", \"PushPort\": " + port + ", \"PushAddressFormat\": \"/v{0}/workspaces/{1}/connection\"}, "
                + "\"Timeout\": 3000, \"InitialRetrialDelay\": 200, \"MaxRetrialDelay\": 1000}}").getBytes("UTF-8"));
        // Passed as a file URI and cleared again in stopServer after the last test.
        System.setProperty("kaleido_conf", conf.toURI().toString());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        System.clearProperty("kaleido_conf");
        server.stop();
    }

    /** A new process: Kaleido starts from nothing but the files. */
    @Before
    public void newProcess() throws Exception {
        // The static context and storageManager are reset through reflection; if left set, the
        // previous test's storage and context would carry over.
        for (String name : new String[] {"context", "storageManager"}) {
            Field f = KaleidoManagerImpl.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        // Clearing activeClients means getClient cannot hand back a client from an earlier test.
        KaleidoManagerImpl.activeClients.clear();
        // Uses the same arguments on every call, so a later newProcess opens the files an earlier
        // one wrote.
        KaleidoManager.init(new AndroidContext(RuntimeEnvironment.getApplication()), "db-key");
    }

    /**
     * Polls up to 150 times, idling the main looper and then sleeping 100 ms each time, for
     * roughly 15 s in all. Main-looper work such as broadcasts runs only when the looper is idled.
     * The final assertTrue fails the test if the condition never held.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Waits up to 10 s for the connect result and requires code OK. The workspace is always
     * android-ws, and the user name also serves as the client name.
     */
    static KaleidoClient connect(String user, SyncAgent agent) throws Exception {
        KaleidoClient client = KaleidoManager.getClient(new Neoid("svc", user), "android-ws", user);
        assertEquals(OnConnect.Code.OK, client.connect(agent).get(10, TimeUnit.SECONDS).getCode());
        return client;
    }

    @Test
    public void androidClientsSyncAndAreListedAfterARestart() throws Exception {
        // With contextClass cleared, createManual must throw KaleidoRuntimeException; the catch
        // runs newProcess again before any client is made.
        AndroidSyncAgents.contextClass = null;
        try {
            AndroidSyncAgents.createManual();
            fail();
        } catch (KaleidoRuntimeException e) {
            newProcess();
        }
        KaleidoClient ann = connect("ann", AndroidSyncAgents.createManual());
        KaleidoClient ben = connect("ben", AndroidSyncAgents.createRealtime());
        // ann creates count with the value 3 and read/write for everyone, so ben can attach it and
        // write to it.
        KaleidoIntCnt a = KaleidoIntCnt.create(ann, "count", KaleidoAcl.create(PublicPermission.ALL_READ_WRITE_LOGIN_READ_WRITE), 3, null);
        ann.sync().get();
        KaleidoIntCnt b = KaleidoIntCnt.attach(ben, "count");
        // ben's realtime agent brings in the 3 without any explicit sync.
        await(() -> b.get() == 3);
        b.inc();
        // ann's agent is manual, so the poll calls sync itself until ben's increment arrives: 3 +
        // 1 = 4.
        await(() -> {
            ann.sync();
            return a.get() == 4;
        });
        KaleidoManager.closeClient(ann);
        KaleidoManager.closeClient(ben);

        // After the simulated restart, both closed clients are still listed, and ann's counter
        // reloads as 4 without connecting.
        newProcess();
        assertEquals(2, KaleidoManager.getLocalClientList("android-ws").size());
        KaleidoClient again = KaleidoManager.getClient(new Neoid("svc", "ann"), "android-ws", "ann");
        assertEquals(4, KaleidoIntCnt.attach(again, "count").get());
        KaleidoManager.closeClient(again);
    }

    @Test
    public void realtimeAgentFollowsTheAppAndTheNetwork() throws Exception {
        Robolectric.buildActivity(Activity.class).setup().pause().stop().destroy();
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        SyncAgentRealtime agent = (SyncAgentRealtime) AndroidSyncAgents.createRealtime();
        KaleidoClient cal = connect("cal", agent);
        // The realtime web socket follows the activity: connected while resumed, dropped after
        // pause and stop, connected again after start and resume.
        await(() -> agent.webSocket.isConnected());

        activity.pause().stop();
        await(() -> !agent.webSocket.isConnected());
        activity.start().resume();
        await(() -> agent.webSocket.isConnected());

        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        // Simulates losing Wi-Fi and broadcasts the change. The agent then stops keeping the
        // socket connected, and restoring the saved network info brings both back.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> !agent.webSocket.isKeepConnect());
        shadowOf(cm).setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> agent.webSocket.isKeepConnect() && agent.webSocket.isConnected());
        KaleidoManager.closeClient(cal);
        activity.destroy();
    }

    @Test
    public void bindingsLoadChangeAndFollowTheOtherClient() throws Exception {
        KaleidoClient dee = connect("dee", AndroidSyncAgents.createRealtime());
        KaleidoClient eli = connect("eli", AndroidSyncAgents.createManual());
        List<String> seen = new ArrayList<>();
        KaleidoCounterBinding counter = new KaleidoCounterBinding(dee, "likes") {
            public void onCountLoaded(int count) {
                seen.add("loaded " + count);
            }

            public void onCountUpdated(int count, boolean isInitialData) {
                seen.add("updated " + count);
            }
        };
        KaleidoVariableBinding<String> title = new KaleidoVariableBinding<String>(dee, "title", String.class) {
            public void onVariableLoaded() {
                seen.add("title loaded");
            }

            public void onRemoteValueChanged(String value, boolean isFirstData) {
                seen.add("title " + value);
            }
        };
        counter.attachCounter();
        title.attachVariable();
        // Neither key exists yet, so the counter reports "loaded 0" and the title binding reports
        // that it loaded.
        await(() -> seen.contains("loaded 0") && seen.contains("title loaded"));
        // dee writes through its bindings; eli's agent is manual, so the poll syncs until eli sees
        // 2 and "hello".
        counter.incrementBy(2);
        title.setValue("hello");
        KaleidoIntCnt likes = KaleidoIntCnt.attach(eli, "likes");
        KaleidoVariable<String> t = KaleidoVariable.attach(eli, "title", String.class);
        await(() -> {
            eli.sync();
            return likes.get() == 2 && "hello".equals(t.get());
        });
        // eli adds 5, giving 2 + 5 = 7; dee's realtime bindings must report both the new count and
        // the new title.
        likes.inc(5);
        t.set("bye");
        eli.sync().get();
        await(() -> seen.contains("updated 7") && seen.contains("title bye"));
        assertEquals(7, counter.getCount());

        // A client with a null user that never connects: attaching a missing counter adds that key
        // locally, while likes, never attached on this client, stays absent.
        KaleidoClient anonymous = KaleidoManager.getClient(new Neoid("svc", null), "android-ws", "anon");
        KaleidoCounterBinding none = new KaleidoCounterBinding(anonymous, "never-made") {
            public void onCountLoaded(int count) {
            }

            public void onCountUpdated(int count, boolean isInitialData) {
            }
        };
        none.attachCounter();
        assertFalse(anonymous.contains("likes"));
        assertTrue(anonymous.contains("never-made"));
        for (KaleidoClient c : new KaleidoClient[] {dee, eli, anonymous}) {
            KaleidoManager.closeClient(c);
        }
    }

    /**
     * Checks that the sync loop survives the network coming back while the app is in the
     * background.
     */
    @Test
    public void networkBackInTheBackgroundLetsTheLoopGoOnInTheForeground() throws Exception {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        KaleidoClient fia = connect("fia", AndroidSyncAgents.createRealtime());
        KaleidoClient gus = connect("gus", AndroidSyncAgents.createManual());
        KaleidoIntCnt f = KaleidoIntCnt.create(fia, "steps", KaleidoAcl.create(PublicPermission.ALL_READ_WRITE_LOGIN_READ_WRITE), 0, null);
        fia.sync().get();
        KaleidoIntCnt g = KaleidoIntCnt.attach(gus, "steps");

        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        f.inc();
        await(() -> {
            fia.sync();
            gus.sync();
            // Succeeds once some live thread has waitForNetworkAvailable on its stack, meaning a
            // loop is parked until the network returns.
            return g.get() == 1 && Thread.getAllStackTraces().values().stream().anyMatch(stack -> java.util.Arrays.stream(stack)
                    .anyMatch(e -> e.getMethodName().equals("waitForNetworkAvailable")));
        });
        // The network returns while the activity is stopped; after resuming, a second increment
        // must still reach gus (g becomes 2).
        activity.pause().stop();
        shadowOf(cm).setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        activity.start().resume();
        f.inc();
        await(() -> {
            gus.sync();
            return g.get() == 2;
        });
        KaleidoManager.closeClient(fia);
        KaleidoManager.closeClient(gus);
        activity.destroy();
    }

    @Test
    public void failedWebSocketHandshakeReachesTheCallbackAsAnError() throws Exception {
        String url = Config.Kaleido.getRequestURL().replaceAll("(http://[^/]+).*", "$1/nothing");
        java.util.concurrent.CompletableFuture<Exception> error = new java.util.concurrent.CompletableFuture<>();
        // A handshake on that path must fail, and the error must reach the callback within 10 s as
        // a WebSocketHandshakeException.
        KaleidoAsyncHttpClient.getDefaultInstance().websocket(new com.koushikdutta.async.http.AsyncHttpGet(url), null,
                (ex, ws) -> error.complete(ex));
        assertTrue(error.get(10, TimeUnit.SECONDS) instanceof com.koushikdutta.async.http.WebSocketHandshakeException);
    }
}
