package example.kaleido;

import com.naver.kaleido.DataHandler;
import com.naver.kaleido.JavaContext;
import com.naver.kaleido.KaleidoAcl;
import com.naver.kaleido.KaleidoArray;
import com.naver.kaleido.KaleidoClient;
import com.naver.kaleido.KaleidoDataType;
import com.naver.kaleido.KaleidoIntCnt;
import com.naver.kaleido.KaleidoManager;
import com.naver.kaleido.KaleidoRealCnt;
import com.naver.kaleido.KaleidoRuntimeException;
import com.naver.kaleido.KaleidoVariable;
import com.naver.kaleido.Neoid;
import com.naver.kaleido.OnRemote;
import com.naver.kaleido.OnState;
import com.naver.kaleido.Permission;
import com.naver.kaleido.PublicPermission;
import com.naver.kaleido.Replayer;

import java.io.File;
import java.util.Arrays;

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
            return name + "@" + level;
        }
    }

    static final String WS = "example-ws";

    static void print(String what, Object value) {
        System.out.println(what + ": " + value);
    }

    public static void main(String[] args) {
        String password = args.length >= 2 && args[0].equals("--password") ? args[1] : null;
        KaleidoManager.init(new JavaContext(KaleidoExample.class), password);
        Neoid alice = new Neoid("example-service", "alice-token");

        KaleidoClient client = KaleidoManager.getClient(alice, WS, "alice");
        DataHandler<KaleidoDataType> states = new DataHandler<KaleidoDataType>() {
            public void onStateChanged(OnState<KaleidoDataType> s) {
                print("state", s.getCode() + " " + s.getMessage());
            }

            public void onRemoteOperations(OnRemote<KaleidoDataType> r) {
                print("remote", r.getData().getKey());
            }
        };
        KaleidoAcl acl = KaleidoAcl.create(PublicPermission.ALL_READ_LOGIN_READ_WRITE);
        KaleidoIntCnt score = KaleidoIntCnt.create(client, "score", acl, 10, null);
        KaleidoRealCnt ratio = KaleidoRealCnt.create(client, "ratio", acl, 1.5, null);
        KaleidoVariable<Player> best = KaleidoVariable.create(client, "best", acl, Player.class, new Player("ann", 3), null);
        KaleidoArray<String> slots = KaleidoArray.create(client, "slots", acl, String.class, 3);
        score.inc(5);
        score.dec();
        ratio.multi(2);
        best.set(new Player("bob", 7));
        slots.set(0, "sword");
        slots.set(2, "shield");
        score.setHistorySize(20);
        print("score", score.get());
        print("ratio", ratio.get());
        print("best", best.get());
        print("slots", Arrays.toString(slots.getAsNativeObject()));
        print("state of score", score.getState());

        KaleidoManager.closeClient(client);
        client = KaleidoManager.getClient(alice, WS, "alice");
        print("reopened, data types", client.getKeySetOfAttachedDataTypes());
        score = client.getDataType("score", states);
        best = KaleidoVariable.attach(client, "best", Player.class);
        slots = client.getDataType("slots");
        print("score", score.get());
        print("best", best.get());
        print("slots", Arrays.toString(slots.getAsNativeObject()));
        Replayer<KaleidoIntCnt> history = score.getReplayer();
        for (int i = 0; i < history.size(); i++) {
            print("score history " + i, history.replay(i).get());
        }

        print("public permission of score", score.getPublicPermission());
        score.setPublicPermission(PublicPermission.ALL_READ_WRITE_LOGIN_READ_WRITE);
        print("public permission of score", score.getPublicPermission());

        try {
            KaleidoVariable.attach(client, "best", String.class);
        } catch (KaleidoRuntimeException e) {
            print("attach with a wrong type", e.getMessage());
        }
        try {
            KaleidoIntCnt.create(client, "score", acl);
        } catch (KaleidoRuntimeException e) {
            print("create of a used key", e.getMessage());
        }
        KaleidoIntCnt missing = KaleidoIntCnt.attach(client, "no-such-key");
        print("attach of a missing key, offline", missing.getState());

        print("local clients", KaleidoManager.getLocalClientList(WS).size());
        KaleidoManager.closeClient(client);
        print("delete client", KaleidoManager.deleteLocalClient(WS, "alice"));
        print("local clients", KaleidoManager.getLocalClientList(WS).size());
        KaleidoManager.deleteLocalWorkspace(WS);
        print("workspace database left", new File(WS + ".db").exists());
    }
}
