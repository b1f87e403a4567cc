/*
 * A console program that first works offline in a local Kaleido workspace, then has two clients
 * sync through a local KaleidoServer. main starts the server on a free port, writes a temporary
 * JSON config naming it, sets kaleido_conf, and calls KaleidoManager.init with the optional
 * password before any client is made. Offline, it creates a counter, a real counter, a Player
 * variable and a three-slot array, then closes and reopens the client to read them back along with
 * the score history. It also provokes errors with a wrong type and a used key, then deletes the
 * client and the workspace. sync reuses the same server for ann (manual) and ben (realtime) to
 * show shared writes, server push, per-user permissions, ownership transfer, state codes,
 * deletion, a refused credential and a server restart.
 */
package example.kaleido;

import com.naver.kaleido.DataHandler;
import com.naver.kaleido.DataTypeState;
import com.naver.kaleido.JavaContext;
import com.naver.kaleido.KaleidoAcl;
import com.naver.kaleido.KaleidoArray;
import com.naver.kaleido.KaleidoClient;
import com.naver.kaleido.KaleidoDataType;
import com.naver.kaleido.KaleidoIntCnt;
import com.naver.kaleido.KaleidoManager;
import com.naver.kaleido.KaleidoRealCnt;
import com.naver.kaleido.KaleidoRuntimeException;
import com.naver.kaleido.KaleidoServer;
import com.naver.kaleido.KaleidoUser;
import com.naver.kaleido.JavaSyncAgents;
import com.naver.kaleido.KaleidoVariable;
import com.naver.kaleido.Neoid;
import com.naver.kaleido.OnRemote;
import com.naver.kaleido.OnState;
import com.naver.kaleido.Permission;
import com.naver.kaleido.PublicPermission;
import com.naver.kaleido.Replayer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * The Kaleido example (README): a plain Java application that keeps a score board in a local
 * Kaleido workspace, closes and reopens its client, and reads everything back.
 * Arguments: [--password PASSWORD] (encrypts the local database).
 */
public class KaleidoExample {

    /** A value class of the application's own, kept in a KaleidoVariable. */
    public static class Player {
        String name;
        int level;

        Player(String name, int level) {
            this.name = name;
            this.level = level;
        }

        @Override
        public String toString() {
            // Renders as name@level, for example bob@7, which is how the best player prints.
            return name + "@" + level;
        }
    }

    /**
     * Workspace of the offline part; deleteLocalWorkspace and the WS + ".db" check both use this
     * name.
     */
    static final String WS = "example-ws";

    static void print(String what, Object value) {
        System.out.println(what + ": " + value);
    }

    /**
     * Checks up to 100 times, 100 ms apart (about 10 s), and returns quietly on timeout. No looper
     * is idled here, unlike the Android example.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
    }

    public static void main(String[] args) throws Exception {
        // A password is used only when the first two arguments are --password and a value. For
        // example, {"--password", "s3"} gives "s3", while {"s3"} or no arguments give null.
        String password = args.length >= 2 && args[0].equals("--password") ? args[1] : null;
        // The Kaleido server stand-in (stubs/) on a free port of 127.0.0.1, named by kaleido_conf.
        KaleidoServer server = new KaleidoServer(0);
        int port = server.start();
        File conf = File.createTempFile("kaleido", ".json");
        // The temporary config is removed when the JVM exits.
        conf.deleteOnExit();
        Files.write(conf.toPath(), ("{\"Kaleido\": {\"Environment\": \"local\", \"EnvironmentInfo\": {"
                + "\"RequestHost\": \"127.0.0.1\", \"RequestPort\": " + port + ", "
                + "\"RequestAddressFormat\": \"/{0}/{1}/v{2}/workspaces/{3}/requests/{4}\", \"PushHost\": \"127.0.0.1\", "
                + "\"PushPort\": " + port + ", \"PushAddressFormat\": \"/v{0}/workspaces/{1}/connection\"}, "
                + "\"Timeout\": 3000, \"InitialRetrialDelay\": 200, \"MaxRetrialDelay\": 1000}}").getBytes("UTF-8"));
        System.setProperty("kaleido_conf", conf.toURI().toString());
        KaleidoManager.init(new JavaContext(KaleidoExample.class), password);
        Neoid alice = new Neoid("example-service", "alice-token");

        // A client is identified by its Neoid, workspace and client name, and the same triple is
        // used again to reopen it after it is closed.
        KaleidoClient client = KaleidoManager.getClient(alice, WS, "alice");
        // Prints state changes and remote operations; it is attached only to score after the
        // reopen.
        DataHandler<KaleidoDataType> states = new DataHandler<KaleidoDataType>() {
            public void onStateChanged(OnState<KaleidoDataType> s) {
                print("state", s.getCode() + " " + s.getMessage());
            }

            public void onRemoteOperations(OnRemote<KaleidoDataType> r) {
                print("remote", r.getData().getKey());
            }
        };
        // One ACL shared by all four data types created below.
        KaleidoAcl acl = KaleidoAcl.create(PublicPermission.ALL_READ_LOGIN_READ_WRITE);
        // Score starts at 10 and then gets inc(5) and dec() before it is printed.
        KaleidoIntCnt score = KaleidoIntCnt.create(client, "score", acl, 10, null);
        KaleidoRealCnt ratio = KaleidoRealCnt.create(client, "ratio", acl, 1.5, null);
        // Starts as ann@3 and is replaced by bob@7 before the print.
        KaleidoVariable<Player> best = KaleidoVariable.create(client, "best", acl, Player.class, new Player("ann", 3), null);
        // Three slots, of which 0 and 2 are set and 1 stays empty.
        KaleidoArray<String> slots = KaleidoArray.create(client, "slots", acl, String.class, 3);
        score.inc(5);
        score.dec();
        ratio.multi(2);
        best.set(new Player("bob", 7));
        slots.set(0, "sword");
        slots.set(2, "shield");
        // Sets how many history entries score keeps; the replayer reads them back after the
        // reopen.
        score.setHistorySize(20);
        print("score", score.get());
        print("ratio", ratio.get());
        print("best", best.get());
        print("slots", Arrays.toString(slots.getAsNativeObject()));
        print("state of score", score.getState());

        // Closing and getting the client again with the same triple reopens the stored one, and
        // its key set lists the data types it had attached.
        KaleidoManager.closeClient(client);
        client = KaleidoManager.getClient(alice, WS, "alice");
        print("reopened, data types", client.getKeySetOfAttachedDataTypes());
        // score and slots are fetched through the generic getDataType (score with the states
        // handler), while best is attached with Player.class so its value comes back as a Player.
        score = client.getDataType("score", states);
        best = KaleidoVariable.attach(client, "best", Player.class);
        slots = client.getDataType("slots");
        print("score", score.get());
        print("best", best.get());
        print("slots", Arrays.toString(slots.getAsNativeObject()));
        Replayer<KaleidoIntCnt> history = score.getReplayer();
        // Replays each kept history entry by index, from 0 to size minus 1, printing the counter
        // value at that point.
        for (int i = 0; i < history.size(); i++) {
            print("score history " + i, history.replay(i).get());
        }

        print("public permission of score", score.getPublicPermission());
        score.setPublicPermission(PublicPermission.ALL_READ_WRITE_LOGIN_READ_WRITE);
        print("public permission of score", score.getPublicPermission());

        // best holds a Player, so attaching it as String is expected to throw
        // KaleidoRuntimeException; if nothing is thrown, nothing is printed.
        try {
            KaleidoVariable.attach(client, "best", String.class);
        } catch (KaleidoRuntimeException e) {
            print("attach with a wrong type", e.getMessage());
        }
        try {
            // score already exists on this client, so creating it again is expected to throw.
            KaleidoIntCnt.create(client, "score", acl);
        } catch (KaleidoRuntimeException e) {
            print("create of a used key", e.getMessage());
        }
        // Attaching a key that does not exist does not throw offline; it returns an object whose
        // state is printed.
        KaleidoIntCnt missing = KaleidoIntCnt.attach(client, "no-such-key");
        print("attach of a missing key, offline", missing.getState());

        // The count is printed before and after deleting the closed client, then the workspace is
        // deleted and a leftover database file in the working directory is checked for.
        print("local clients", KaleidoManager.getLocalClientList(WS).size());
        KaleidoManager.closeClient(client);
        print("delete client", KaleidoManager.deleteLocalClient(WS, "alice"));
        print("local clients", KaleidoManager.getLocalClientList(WS).size());
        KaleidoManager.deleteLocalWorkspace(WS);
        print("workspace database left", new File(WS + ".db").exists());

        // The sync part runs against the same server after the local workspace is gone.
        sync(server);
        server.stop();
        // Exits explicitly once everything has been printed, whatever threads the clients may have
        // left running.
        System.exit(0);
    }

    /** Two clients, a manual one (ann) and a realtime one (ben), share data through the server. */
    static void sync(KaleidoServer server) throws Exception {
        // A separate workspace, deleted at the end of this method.
        String ws = "example-sync";
        KaleidoClient ann = KaleidoManager.getClient(new Neoid("example-service", "ann"), ws, "ann");
        KaleidoClient ben = KaleidoManager.getClient(new Neoid("example-service", "ben"), ws, "ben");
        print("ann connects (manual)", ann.connect(JavaSyncAgents.createManual()).get().getCode());
        print("ben connects (realtime)", ben.connect(JavaSyncAgents.createRealtime()).get().getCode());
        // Prints the state code and the number of remote operations for every one of ben's data
        // types attached with it.
        DataHandler<KaleidoDataType> benSees = new DataHandler<KaleidoDataType>() {
            public void onStateChanged(OnState<KaleidoDataType> s) {
                print("ben: state of " + s.getData().getKey(), s.getCode());
            }

            public void onRemoteOperations(OnRemote<KaleidoDataType> r) {
                print("ben: remote changes to " + r.getData().getKey(), r.getReplayer().size());
            }
        };

        KaleidoAcl open = KaleidoAcl.create(PublicPermission.ALL_READ_WRITE_LOGIN_READ_WRITE);
        KaleidoIntCnt annScore = KaleidoIntCnt.create(ann, "score", open, 1, null);
        KaleidoVariable<Player> annBest = KaleidoVariable.create(ann, "best", open, Player.class, new Player("ann", 1), null);
        KaleidoArray<String> annSlots = KaleidoArray.create(ann, "slots", open, String.class, 2);
        // ann-only starts at 5 with ALL_READ_LOGIN_READ, unlike the open ACL of the shared keys.
        KaleidoIntCnt annOnly = KaleidoIntCnt.create(ann, "ann-only", KaleidoAcl.create(PublicPermission.ALL_READ_LOGIN_READ), 5, null);
        // Created with no ACL or initial value; ben later attaches it as String.
        KaleidoIntCnt.create(ann, "taken", null);
        // ann is manual, so this sync is what sends all five new keys to the server.
        print("ann syncs", ann.sync().get());

        KaleidoIntCnt benScore = KaleidoIntCnt.attach(ben, "score", benSees);
        KaleidoVariable<Player> benBest = KaleidoVariable.attach(ben, "best", Player.class, benSees);
        KaleidoArray<String> benSlots = KaleidoArray.attach(ben, "slots", String.class, 2, benSees);
        KaleidoIntCnt benAnnOnly = KaleidoIntCnt.attach(ben, "ann-only", benSees);
        // Waits until slots and ann-only report ATTACHED on ben before reading his copies.
        waitFor(() -> benSlots.getState() == DataTypeState.ATTACHED && benAnnOnly.getState() == DataTypeState.ATTACHED);
        print("ben attached score, best, slots", benScore.get() + " " + benBest.get() + " " + Arrays.toString(benSlots.getAsNativeObject()));

        // ben's realtime writes go out without an explicit sync, and ann polls with sync until
        // slot 1, ben's last write, arrives.
        benScore.inc(10);
        benBest.set(new Player("ben", 9));
        benSlots.set(1, "bow");
        waitFor(() -> {
            ann.sync();
            return annSlots.get(1) != null;
        });
        print("ann after sync", annScore.get() + " " + annBest.get() + " " + Arrays.toString(annSlots.getAsNativeObject()));
        // Score becomes 1 plus ben's 10 plus 100, which is 111, and ben must receive it by push
        // without syncing.
        annScore.inc(100);
        ann.sync().get();
        waitFor(() -> benScore.get() == 111);
        print("ben without asking (server push)", benScore.get());

        benAnnOnly.inc();
        // Prints ben's local value after a write he has no permission for.
        print("ben writes ann-only without permission", benAnnOnly.get());
        // queryUser resolves "ben" to a KaleidoUser, which the permission calls below need.
        KaleidoUser benUser = ann.queryUser("ben").get().getUser();
        print("ann queries ben", benUser.getUserId());
        // Grants ben READ_WRITE. After ann syncs, ben waits until his copy of the ACL lists
        // exactly one permitted user.
        annOnly.addPermittedUserPermission(benUser, Permission.READ_WRITE);
        ann.sync().get();
        waitFor(() -> benAnnOnly.getKaleidoAcl().getPermittedUserPermissions().size() == 1);
        print("ben reads the ACL of ann-only", benAnnOnly.getKaleidoAcl().getPermittedUserPermissions().values());
        benAnnOnly.inc();
        print("ben writes ann-only with permission", benAnnOnly.get());
        ann.sync().get();
        // ann hands master ownership to ben and removes his explicit permission before writing
        // herself, and the print shows what her copy then holds.
        annOnly.changeOwnerForMasterUser(benUser);
        annOnly.removePermittedUserPermission(benUser);
        annOnly.inc();
        print("ann writes ann-only after giving it to ben", annOnly.get());
        // An unknown user is reported through the result code rather than by throwing.
        print("ann queries an unknown user", ann.queryUser("nobody").get().getCode());

        // ann creates and syncs "conflict" first, so ben's create of the same key below collides.
        KaleidoIntCnt.create(ann, "conflict", null);
        ann.sync().get();
        KaleidoIntCnt missing = KaleidoIntCnt.attach(ben, "no-such-key", benSees);
        KaleidoVariable<String> wrongType = KaleidoVariable.attach(ben, "taken", String.class, benSees);
        KaleidoIntCnt conflict = KaleidoIntCnt.create(ben, "conflict", null, benSees);
        // Waits until each of the three failing data types has a non-null state code, meaning the
        // server has answered for all of them.
        waitFor(() -> conflict.getStateCode() != null && missing.getStateCode() != null && wrongType.getStateCode() != null);
        print("attach of a missing key", missing.getStateCode());
        print("attach with a wrong type", wrongType.getStateCode());
        print("create of a used key", conflict.getStateCode());
        // Prints the result of ben moving his colliding create to the key "conflict-ben".
        print("ben renames the conflicting key", conflict.changeConflictKey("conflict-ben"));

        // ben detaches best and ann deletes score; after ann syncs, ben's copies of both are
        // expected to end up MEMORY_ONLY.
        benBest.detach();
        annScore.delete();
        ann.sync().get();
        waitFor(() -> benScore.getState() == DataTypeState.MEMORY_ONLY && benBest.getState() == DataTypeState.MEMORY_ONLY);
        print("ben: score after ann deleted it", benScore.getState());

        // The server rejects the credential "mallory". The handler set on the Neoid prints the
        // failure code, alongside the code connect returns.
        server.refuseCredential("mallory");
        Neoid mallory = new Neoid("example-service", "mallory");
        mallory.setHandler(fail -> print("mallory's handler", fail.getCode()));
        KaleidoClient refused = KaleidoManager.getClient(mallory, ws, "mallory");
        print("mallory connects", refused.connect(JavaSyncAgents.createManual()).get().getCode());

        server.stop();
        // A sync while the server is stopped prints its failure result, and the sync after
        // restarting shows whether ann recovers.
        print("ann syncs while the server is down", ann.sync().get());
        server.start();
        print("ann syncs after the server is back", ann.sync().get());

        // Closes all three clients, including the refused one, before deleting the sync workspace.
        for (KaleidoClient c : new KaleidoClient[] {ann, ben, refused}) {
            KaleidoManager.closeClient(c);
        }
        KaleidoManager.deleteLocalWorkspace(ws);
    }
}
