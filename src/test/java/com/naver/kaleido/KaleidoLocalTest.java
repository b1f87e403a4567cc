/*
 * Exercises Kaleido on a JavaContext with no client ever connecting. Clients share the workspace
 * target/kaleido-local-test, whose file init deletes once before all tests, and each test uses its
 * own client name. Other tests build data types, ACL entries, operation packs and SQLite storage
 * directly to check replay, check-point filtering, permissions, serialisation and stored rows.
 * loadConfig replaces the static Config from JSON text, so a test that lowers a limit restores it
 * in a finally block.
 */
package com.naver.kaleido;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.naver.kaleido.PrivCheckPoint.CheckPoint;
import com.naver.kaleido.PrivDataProperty.DataProperty;
import com.naver.kaleido.PrivKaleidoAce.Ace;
import com.naver.kaleido.PrivKaleidoData.KaleidoDataTypeImpl;
import com.naver.kaleido.PrivOpQueue.OpQueue;
import com.naver.kaleido.PrivOpQueuePack.OpQueuePack;
import com.naver.kaleido.PrivOperations.CreateOperation;
import com.naver.kaleido.PrivOperations.Operation;
import com.naver.kaleido.PrivOperations.OpQueuePackOperation;
import com.naver.kaleido.PrivOperations.PropertyOperation;
import com.naver.kaleido.PrivPermission.FullPermission;
import com.naver.kaleido.PrivTimestamp.Timestamp;
import com.naver.kaleido.PrivUid.Dtuid;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/** Kaleido on plain Java, offline: the local jobs and the rules they rest on. */
public class KaleidoLocalTest {
    /**
     * Workspace path without the .db suffix that its file carries on disk.
     */
    static final String WS = "target/kaleido-local-test";
    static final Neoid USER = new Neoid("svc", "token");

    /**
     * Plain value class for KaleidoVariable and KaleidoArray; the reopen tests check that values
     * come back as Item instances.
     */
    static class Item {
        int n;

        Item(int n) {
            this.n = n;
        }
    }

    @BeforeClass
    public static void init() {
        new File(WS + ".db").delete();
        // Runs once for the class; every test opens its clients through this manager.
        KaleidoManager.init(new JavaContext(KaleidoLocalTest.class));
    }

    /**
     * Loads Config from JSON held in memory; refusedOperationsReportTheirState uses it to lower
     * CapacityLimit and then raise it again.
     */
    static void loadConfig(String json) throws Exception {
        Config.load(Config.class, new ByteArrayInputStream(json.getBytes("UTF-8")));
    }

    @Test
    public void dataTypesKeepValuesAndHistoryAcrossReopen() {
        KaleidoClient client = KaleidoManager.getClient(USER, WS, "keep");
        KaleidoAcl acl = KaleidoAcl.create(PublicPermission.ALL_READ_LOGIN_READ_WRITE);
        KaleidoIntCnt count = KaleidoIntCnt.create(client, "count", acl, 10, null);
        KaleidoRealCnt real = KaleidoRealCnt.create(client, "real", acl, 1.5, null);
        KaleidoVariable<Item> var = KaleidoVariable.create(client, "var", acl, Item.class, new Item(1), null);
        KaleidoArray<String> arr = KaleidoArray.create(client, "arr", acl, String.class, 2);
        count.inc(5);
        count.dec();
        real.multi(2);
        var.set(new Item(3));
        arr.set(1, "b");
        // Still only stored locally, since no sync agent ever connects in this class.
        assertEquals(DataTypeState.LOCALLY_STORED, count.getState());
        KaleidoManager.closeClient(client);

        client = KaleidoManager.getClient(USER, WS, "keep");
        // Four data types were created before closing: count, real, var and arr.
        assertEquals(4, client.sizeOfDataTypes());
        count = KaleidoIntCnt.attach(client, "count");
        assertEquals(14, count.get());
        assertEquals(3.0, KaleidoRealCnt.attach(client, "real").get(), 0);
        assertEquals(3, KaleidoVariable.attach(client, "var", Item.class).get().n);
        assertEquals("b", KaleidoArray.attach(client, "arr", String.class, 2).get(1));
        Replayer<KaleidoIntCnt> replayer = count.getReplayer();
        // History holds the create, the inc and the dec. replay(0) gives the created 10, and
        // replay(1), after inc(5), gives 15.
        assertEquals(3, replayer.size());
        assertEquals(10, replayer.replay(0).get());
        assertEquals(15, replayer.replay(1).get());
        KaleidoManager.closeClient(client);
    }

    @Test
    public void reopenedDataTypesKeepTheCallersClass() {
        KaleidoClient client = KaleidoManager.getClient(USER, WS, "class");
        KaleidoVariable<Item> var = KaleidoVariable.create(client, "var", null, Item.class, new Item(1), null);
        KaleidoArray.create(client, "arr", null, Item.class, new Item[] {new Item(2), new Item(3)});
        var.set(new Item(4));
        KaleidoManager.closeClient(client);

        client = KaleidoManager.getClient(USER, WS, "class");
        // Loads every data type first; the typed attach calls that follow must still yield Item
        // values.
        client.getAndLoadAllDataTypes();
        var = KaleidoVariable.attach(client, "var", Item.class);
        assertEquals(4, var.get().n);
        assertEquals(3, KaleidoArray.attach(client, "arr", Item.class, 2).get(1).n);
        // Replaying the first history entry gives the created Item(1).
        assertEquals(1, var.<KaleidoVariable<Item>>getReplayer().replay(0).get().n);
        KaleidoManager.closeClient(client);
    }

    @Test
    public void closingAClosedClientGivesFalse() {
        KaleidoClient client = KaleidoManager.getClient(USER, WS, "twice");
        // Only the first close of the same client succeeds.
        assertTrue(KaleidoManager.closeClient(client));
        assertFalse(KaleidoManager.closeClient(client));
    }

    @Test
    public void localClientsAndWorkspacesAreListedAndDeleted() {
        String ws = "target/kaleido-local-ws";
        // Opening and closing leaves client a on disk; deleting it gives true the first time and
        // false the second.
        KaleidoManager.closeClient(KaleidoManager.getClient(USER, ws, "a"));
        assertEquals(1, KaleidoManager.getLocalClientList(ws).size());
        assertTrue(KaleidoManager.deleteLocalClient(ws, "a"));
        assertFalse(KaleidoManager.deleteLocalClient(ws, "a"));
        assertEquals(0, KaleidoManager.getLocalClientList(ws).size());
        KaleidoManager.deleteLocalWorkspace(ws);
        assertFalse(new File(ws + ".db").exists());
    }

    @Test
    public void refusedOperationsReportTheirState() throws Exception {
        KaleidoClient client = KaleidoManager.getClient(USER, WS, "refuse");
        // Attaching a key that does not exist leaves the type ATTACHING, and create() then
        // refuses.
        KaleidoIntCnt missing = KaleidoIntCnt.attach(client, "missing");
        assertEquals(DataTypeState.ATTACHING, missing.getState());
        assertFalse(((KaleidoDataTypeImpl) missing).create());

        CountDownLatch overflow = new CountDownLatch(1);
        DataHandler<KaleidoVariable<String>> handler = new DataHandler<KaleidoVariable<String>>() {
            public void onStateChanged(OnState<KaleidoVariable<String>> s) {
                if (s.getCode() == OnState.Code.ERR_CAPACITY_OVERFLOW) {
                    overflow.countDown();
                }
            }

            public void onRemoteOperations(OnRemote<KaleidoVariable<String>> r) {
            }
        };
        KaleidoVariable<String> var = KaleidoVariable.create(client, "small", null, String.class, "a", handler);
        // The limit of 64 applies after "small" already exists. A 100-character value then makes
        // set return null, the value stays "a", and the handler sees ERR_CAPACITY_OVERFLOW.
        loadConfig("{\"Kaleido\": {\"CapacityLimit\": 64}}");
        try {
            assertNull(var.set(String.join("", Collections.nCopies(100, "x"))));
            assertEquals("a", var.get());
            assertTrue(overflow.await(5, TimeUnit.SECONDS));
        } finally {
            // Raised to 10485760 (10 × 1024 × 1024) in finally, so later tests are not held to 64.
            loadConfig("{\"Kaleido\": {\"CapacityLimit\": 10485760}}");
        }
        KaleidoManager.closeClient(client);
    }

    @Test
    public void aclEntriesFollowTheLastWriterAndKeepTheirKind() {
        // An ACE accepts an update only with a later timestamp: (4, 9) is older than (5, 1), while
        // (5, 2) is newer.
        Ace ace = new Ace(FullPermission.READ, new Timestamp(5, 1));
        assertFalse(ace.update(FullPermission.READ_WRITE, new Timestamp(4, 9)));
        assertTrue(ace.update(FullPermission.READ_WRITE, new Timestamp(5, 2)));
        assertEquals(FullPermission.READ_WRITE.getCode(), ace.getCode());

        // The public ACE ALL_NONE_LOGIN_READ with a null owner; the operation below adds one group
        // entry.
        DataProperty prop = new DataProperty(Dtuid.nullOne, new Ace(PublicPermission.ALL_NONE_LOGIN_READ));
        Dtuid group = new Dtuid();
        // The operation's property carries only a group ACL, so applying it leaves the
        // permitted-user ACL null.
        PropertyOperation op = new PropertyOperation(new DataProperty(null, null, null,
                Collections.singletonMap(group, new Ace(FullPermission.READ)), null));
        op.ts = new Timestamp(1, 1);
        KaleidoIntCnt data = new KaleidoIntCnt(new Dtuid(), "acl", 1, prop);
        op.executeLocal(data);
        assertTrue(prop.getGroupAcl().containsKey(group));
        assertNull(prop.getPermittedUserAcl());
        // Under ALL_NONE_LOGIN_READ, a NORMAL user may read but not write, and an ANONYMOUS user
        // may not read.
        assertFalse(prop.isWritable(new Dtuid(), UserType.NORMAL));
        assertTrue(prop.isReadable(new Dtuid(), UserType.NORMAL));
        assertFalse(prop.isReadable(new Dtuid(), UserType.ANONYMOUS));

        // A custom entry must survive both clone and a toBytes/fromBytes round trip.
        prop.updateCustom("maxHisSize", "20", new Timestamp(1, 1));
        DataProperty copy = DataProperty.fromBytes(prop.clone().toBytes(false), false);
        assertEquals("20", copy.getCustom("maxHisSize"));
    }

    /** A pack that repeats operations already applied (a lost reply) applies only the new ones. */
    @Test
    public void checkPointDropsOperationsAlreadyApplied() {
        // Starts at 0 and marked ATTACHED so that packs are applied.
        KaleidoIntCnt data = new KaleidoIntCnt(new Dtuid(), "cp", 1, DataProperty.createForTest());
        data.setFullState(FullDataState.ATTACHED);
        Operation first = inc(3, 1);
        // First pack: check point lamport 1 and one inc(3), so the value becomes 3.
        data.applyOpQueuePack(pack(data, new CheckPoint(1, Integer.MIN_VALUE), first));
        assertEquals(3, data.get());
        // Second pack, sent through a byte round trip, repeats lamport 1 and adds lamports 2 and
        // 3. Only 4 and 5 apply (3 + 4 + 5 = 12), and the check point moves to 3.
        data.applyOpQueuePack(OpQueuePack.fromBytes(pack(data, new CheckPoint(3, Integer.MIN_VALUE),
                inc(3, 1), inc(4, 2), inc(5, 3)).toBytes()));
        assertEquals(12, data.get());
        assertEquals(3, data.getCheckPoint().getLamport());
    }

    /**
     * Builds an increment whose operation id carries the given lamport; the other id fields are
     * fixed, except the last, which varies with lamport so that ids differ.
     */
    static Operation inc(int delta, long lamport) {
        Operation op = new KaleidoIntCnt.IncOperation(delta);
        op.setOpId(new OperationId(Short.MIN_VALUE, lamport, 7, Integer.MIN_VALUE + (int) lamport));
        return op;
    }

    /**
     * Puts the operations, in the given order, into a pack addressed to data's dtuid, key and
     * type, with the given check point.
     */
    static OpQueuePack pack(KaleidoDataTypeImpl data, CheckPoint cp, Operation... ops) {
        OpQueue q = new OpQueue();
        for (Operation op : ops) {
            q.append(op);
        }
        return new OpQueuePack(data.getDtuid(), data.getKey(), data.getFullType().code, Short.MIN_VALUE, q, cp,
                (byte) 0, data.getFullTypeSpec());
    }

    @Test
    public void encryptedStorageStoresAndDeletesPacks() {
        new File("target/kaleido-enc.db").delete();
        // Opened with the password argument "pw". A client, a data type and one pack are stored,
        // then the packs are deleted.
        SQLiteLogger logger = SQLiteLoggerJavaFactory.create("target/kaleido-enc", "pw");
        logger.init();
        SQLiteStorage storage = new SQLiteStorage(logger);
        storage.initWorkspaceTables();
        ClientId cid = ClientId.createLocal("enc", UserType.NORMAL);
        storage.insertClient(cid, 1, 1, 0);
        assertEquals(cid.getCuid(), storage.loadClient("enc").getClientId().getCuid());

        KaleidoIntCnt data = new KaleidoIntCnt(new Dtuid(), "p", cid.getNum(), DataProperty.createForTest());
        int key = storage.insertDatatype(cid, data);
        OpQueuePackOperation op = new OpQueuePackOperation(FullDataState.ATTACHED,
                pack(data, new CheckPoint(1, 0), inc(1, 1)), new CheckPoint());
        storage.insertOpQueuePack(cid, key, new CheckPoint(1, 0), Collections.<Operation>singletonList(op), false);
        // A query from local lamport 0 finds the one stored pack; after the delete it finds none.
        assertEquals(1, storage.getOpQueuePackOpFromLocalLamport(cid, key, 0).size());
        storage.deleteOpQueuePackOperations(cid, key);
        assertEquals(0, storage.getOpQueuePackOpFromLocalLamport(cid, key, 0).size());
    }

    @Test
    public void dataTypesOfAClosedClientStillUnload() {
        KaleidoClient client = KaleidoManager.getClient(USER, WS, "closed");
        KaleidoIntCnt count = KaleidoIntCnt.create(client, "count", null, 1, null);
        KaleidoManager.closeClient(client);
        // unload must still succeed after the client has been closed.
        count.unload();
        assertEquals(DataTypeState.UNLOADED, count.getState());
    }

    @Test
    public void ownerReachesStoredCreateOperations() {
        new File("target/kaleido-owner.db").delete();
        // Same storage setup, but with a null password argument.
        SQLiteLogger logger = SQLiteLoggerJavaFactory.create("target/kaleido-owner", null);
        logger.init();
        SQLiteStorage storage = new SQLiteStorage(logger);
        storage.initWorkspaceTables();
        ClientId cid = ClientId.createLocal("owner", UserType.NORMAL);
        storage.insertClient(cid, 1, 1, 0);
        KaleidoIntCnt data = new KaleidoIntCnt(new Dtuid(), "o", cid.getNum(), DataProperty.createForTest());
        int key = storage.insertDatatype(cid, data);
        Operation create = new CreateOperation(data);
        // Stored as a remote operation; updateDatatypeOwner must also rewrite the owner inside the
        // stored CreateOperation's property.
        create.setLocalLamport(5);
        storage.insertRemoteOperation(cid, key, create);
        Dtuid owner = new Dtuid();
        cid.setOwner(owner);
        storage.updateDatatypeOwner(cid, key);
        assertEquals(owner, ((CreateOperation) storage.getAllOperations(cid, key).get(0)).getProperty().getOwner());
    }

    @Test
    public void equalClientIdsAndPropertiesAreFoundAlike() {
        ClientId cid = new ClientId(new PrivUid.Cuid(), 5, "one", UserType.NORMAL);
        // The second ClientId differs only in its name ("two" against "one"), yet the set still
        // finds it, so equality and hashing ignore the name.
        assertTrue(new HashSet<>(Collections.singleton(cid)).contains(new ClientId(cid.getCuid(), 5, "two", UserType.NORMAL)));

        Dtuid owner = new Dtuid();
        DataProperty prop = new DataProperty(owner, new Ace(PublicPermission.ALL_READ_WRITE_LOGIN_READ_WRITE));
        prop.updateCustom("maxHisSize", "20", new Timestamp(1, 1));
        // A byte round trip keeps the property equal; a property without the public ACE must not
        // be equal.
        assertEquals(prop, DataProperty.fromBytes(prop.toBytes(false), false));
        DataProperty noPublicAce = new DataProperty(owner, null, null, null, prop.getCustom());
        assertFalse(noPublicAce.equals(prop));
    }

    @Test
    public void encryptedStorageStoresNull() {
        new File("target/kaleido-null.db").delete();
        SQLiteLogger logger = SQLiteLoggerJavaFactory.create("target/kaleido-null", "pw");
        logger.init();
        // A null BLOB must be stored as SQL NULL, so exactly one row matches B IS NULL.
        logger.execute("CREATE TABLE T (A INTEGER, B BLOB)");
        logger.insert("INSERT INTO T (A, B) VALUES (?, ?)", 1, null);
        int[] nulls = new int[1];
        logger.query(cursor -> {
            cursor.next();
            nulls[0] = cursor.getInt("N");
        }, "SELECT COUNT(*) AS N FROM T WHERE B IS NULL");
        assertEquals(1, nulls[0]);
    }

    @Test
    public void dumpedConfigurationLoadsBack() throws Exception {
        // Dump, load, dump again: both dumps must be identical text.
        java.io.StringWriter dumped = new java.io.StringWriter();
        Config.dump(Config.class, dumped);
        loadConfig(dumped.toString());
        java.io.StringWriter again = new java.io.StringWriter();
        Config.dump(Config.class, again);
        assertEquals(dumped.toString(), again.toString());
    }
}
