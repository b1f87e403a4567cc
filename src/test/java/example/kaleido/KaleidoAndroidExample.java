/*
 * Runs a Kaleido walkthrough as a single Robolectric test and prints each step. It starts a local
 * KaleidoServer on a free port, writes a temporary JSON config that points both the request and
 * push addresses at it, and names that file in the kaleido_conf property ahead of
 * KaleidoManager.init. Two clients in one workspace then share a counter and a string variable:
 * ann uses a realtime agent with binding subclasses, and ben uses a manual agent that syncs on
 * demand. The values are traced through a stopped activity, a broadcast network loss and its
 * recovery, and finally both clients are closed and the local client list and database file are
 * reported. main runs the test outside an IDE runner.
 */
package example.kaleido;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.naver.glink.android.sdk.remote.KaleidoCounterBinding;
import com.naver.glink.android.sdk.remote.KaleidoVariableBinding;
import com.naver.kaleido.AndroidContext;
import com.naver.kaleido.AndroidSyncAgents;
import com.naver.kaleido.KaleidoClient;
import com.naver.kaleido.KaleidoManager;
import com.naver.kaleido.KaleidoServer;
import com.naver.kaleido.Neoid;
import com.naver.kaleido.SyncAgent;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The Kaleido example on Android (README: examples/kaleido --android), run under Robolectric: a
 * realtime client with the community SDK's bindings as a caller writes them, a manual client,
 * the app going to the background and back, a network loss, and the clients listed again.
 */
@RunWith(RobolectricTestRunner.class)
public class KaleidoAndroidExample {

    static void print(String what, Object value) {
        System.out.println(what + ": " + value);
    }

    /**
     * Checks the condition up to 150 times, idling the main looper and sleeping 100 ms between
     * checks (about 15 s). The condition may have side effects, such as ben.sync(), which then run
     * on every round. On timeout it returns without error, so the print that follows shows
     * whatever value was reached.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }

    /** Lets the callbacks that Kaleido posted to the main thread run. */
    static void settle() throws InterruptedException {
        // Sleeping before idling gives other threads half a second to post their callbacks; idling
        // first would run only what is already queued.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        // Port 0 asks for any free port, and start returns the one bound, which is used for both
        // the request and the push address below.
        KaleidoServer server = new KaleidoServer(0);
        int port = server.start();
        File conf = File.createTempFile("kaleido", ".json");
        Files.write(conf.toPath(), ("{\"Kaleido\": {\"Environment\": \"local\", \"EnvironmentInfo\": {\"RequestHost\": \"127.0.0.1\", "
                + "\"RequestPort\": " + port + ", \"RequestAddressFormat\": \"/{0}/{1}/v{2}/workspaces/{3}/requests/{4}\", "
                + "\"PushHost\": \"127.0.0.1\", \"PushPort\": " + port + ", \"PushAddressFormat\": \"/v{0}/workspaces/{1}/connection\"}, "
                + "\"Timeout\": 3000, \"InitialRetrialDelay\": 200, \"MaxRetrialDelay\": 1000}}").getBytes("UTF-8"));
        // The config is passed as a file URI in the kaleido_conf property, set before
        // KaleidoManager.init is called.
        System.setProperty("kaleido_conf", conf.toURI().toString());
        Application app = RuntimeEnvironment.getApplication();
        // A plain Activity taken to resumed. Its lifecycle is driven later to send the app to the
        // background and bring it back.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();

        KaleidoManager.init(new AndroidContext(app), "local-db-key");
        // Both clients share the workspace android-ws, each with its own Neoid and client name.
        KaleidoClient ann = KaleidoManager.getClient(new Neoid("example-service", "ann"), "android-ws", "ann");
        KaleidoClient ben = KaleidoManager.getClient(new Neoid("example-service", "ben"), "android-ws", "ben");
        SyncAgent realtime = AndroidSyncAgents.createRealtime();
        // connect returns a future; get blocks until the connection attempt resolves, and the
        // printed code is its outcome.
        print("ann connects (realtime, Android)", ann.connect(realtime).get().getCode());
        print("ben connects (manual, Android)", ben.connect(AndroidSyncAgents.createManual()).get().getCode());

        KaleidoCounterBinding likes = new KaleidoCounterBinding(ann, "likes") {
            public void onCountLoaded(int count) {
                // Reports whether the load callback ran on the main looper, as well as the loaded
                // count.
                print("ann: likes loaded on the main thread " + (Looper.myLooper() == Looper.getMainLooper()), count);
            }

            public void onCountUpdated(int count, boolean isInitialData) {
                print("ann: likes changed by ben", count);
            }
        };
        KaleidoVariableBinding<String> motto = new KaleidoVariableBinding<String>(ann, "motto", String.class) {
            public void onVariableLoaded() {
                print("ann: motto loaded", getValue());
            }

            public void onRemoteValueChanged(String value, boolean isFirstData) {
                print("ann: motto changed by ben", value);
            }
        };
        // Attaching both bindings starts their loads; settle lets the loaded callbacks run before
        // ann writes.
        likes.attachCounter();
        motto.attachVariable();
        settle();
        likes.incrementBy(3);
        motto.setValue("hello");
        // ann syncs explicitly here, pushing the +3 and "hello" before ben attaches.
        print("ann syncs", ann.sync().get());

        KaleidoCounterBinding benLikes = new KaleidoCounterBinding(ben, "likes") {
            public void onCountLoaded(int count) {
                print("ben: likes loaded", count);
            }

            public void onCountUpdated(int count, boolean isInitialData) {
            }
        };
        benLikes.attachCounter();
        // ben is manual, so each poll triggers a sync without waiting on it, and a later round
        // sees the result once his count reaches ann's 3.
        waitFor(() -> {
            ben.sync();
            return benLikes.getCount() == 3;
        });
        settle();
        // Takes the count to 4. After ben sets "bye" and syncs, ann must see both without calling
        // sync herself, which the wait after ben's sync checks.
        benLikes.increment();
        KaleidoVariableBinding<String> benMotto = new KaleidoVariableBinding<String>(ben, "motto", String.class) {
            public void onVariableLoaded() {
            }

            public void onRemoteValueChanged(String value, boolean isFirstData) {
            }
        };
        benMotto.attachVariable();
        ben.sync().get();
        benMotto.setValue("bye");
        print("ben syncs", ben.sync().get());
        waitFor(() -> likes.getCount() == 4 && "bye".equals(motto.getValue()));
        settle();
        print("ann without asking (server push)", likes.getCount() + " " + motto.getValue());

        // Pausing and stopping the only activity sends the app to the background, and the
        // 11-second sleep keeps it there before ann's next increment, which brings the count to 5.
        activity.pause().stop();
        Thread.sleep(11000);
        likes.increment();
        waitFor(() -> {
            ben.sync();
            return benLikes.getCount() == 5;
        });
        print("ann increments after 11 s in the background, ben syncs and reads", benLikes.getCount());
        benMotto.setValue("away");
        print("ben sets motto, ben syncs", ben.sync().get());
        // After ben's "away" is synced, the 2 s wait and settle show what ann holds while still in
        // the background; "away" is only required once the activity has resumed.
        Thread.sleep(2000);
        settle();
        print("ann in the background, without asking", likes.getCount() + " " + motto.getValue());
        activity.start().resume();
        waitFor(() -> "away".equals(motto.getValue()));
        settle();
        print("ann's app comes back, ann reads", likes.getCount() + " " + motto.getValue());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current active network so it can be restored later.
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        // Replaces it with a disconnected Wi-Fi network, and the broadcast below tells registered
        // receivers about the change.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        // ben raises the count to 6 while ann is offline.
        benLikes.increment();
        print("network lost on ann's device, ben increments and syncs", ben.sync().get());
        Thread.sleep(2000);
        settle();
        print("ann without network, without asking", likes.getCount());
        // Restores the saved network and broadcasts again; ann must reach 6 without calling sync.
        shadowOf(cm).setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> likes.getCount() == 6);
        print("network back, ann reads", likes.getCount());
        // ann's first write after reconnecting takes the count to 7, and ben polls with sync until
        // he reads it.
        likes.increment();
        waitFor(() -> {
            ben.sync();
            return benLikes.getCount() == 7;
        });
        print("ann increments, ben syncs and reads", benLikes.getCount());

        KaleidoManager.closeClient(ann);
        KaleidoManager.closeClient(ben);
        // Prints the workspace's local client count after both clients are closed, then whether a
        // database file named after the workspace exists.
        print("local clients of android-ws", KaleidoManager.getLocalClientList("android-ws").size());
        print("database file", app.getDatabasePath("android-ws").exists());
        server.stop();
    }

    public static void main(String[] args) {
        // Exit status is 0 only when every test in the class passed.
        System.exit(JUnitCore.runClasses(KaleidoAndroidExample.class).wasSuccessful() ? 0 : 1);
    }
}
