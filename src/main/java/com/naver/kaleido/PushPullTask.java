package com.naver.kaleido;

import com.naver.kaleido.PrivKaleidoData.KaleidoDataTypeImpl;
import com.naver.kaleido.PrivOpQueuePack.OpQueuePack;
import com.naver.kaleido.PrivProtocol.ClientPushPull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The data types of one client that a push-pull carries. Updated ones have something to push
 * (or a state to report); once a push-pull has carried a data type, it goes along in every later
 * one to pull what other clients changed, so a manual sync() brings those changes too.
 */
class PushPullTask {

    enum PushPullType {
        HAS_UPDATED,
        SUSPENDED
    }

    private final ClientId cid;
    /** Updated data types with the stamp of their last update. */
    private final Map<KaleidoDataTypeImpl, Long> updated = new IdentityHashMap<>();
    private final Set<KaleidoDataTypeImpl> synced = Collections.newSetFromMap(new IdentityHashMap<>());
    /** Per push-pull id, the updated data types it carried and their stamps then. */
    private final Map<Integer, Map<KaleidoDataTypeImpl, Long>> sent = new HashMap<>();
    private long stamp;
    private int nextId;
    private boolean suspended;

    PushPullTask(ClientId cid) {
        this.cid = cid;
    }

    synchronized void addUpdatedDatatype(KaleidoDataTypeImpl datatype) {
        updated.put(datatype, ++stamp);
        notifyAll();
    }

    synchronized void removeDatatypes(KaleidoDataTypeImpl datatype) {
        updated.remove(datatype);
        synced.remove(datatype);
    }

    synchronized boolean contains(KaleidoDataTypeImpl datatype) {
        return updated.containsKey(datatype) || synced.contains(datatype);
    }

    synchronized boolean hasUpdatedDatatype() {
        return !updated.isEmpty();
    }

    /**
     * The packs are made outside this task's lock, since making one takes the data type's lock,
     * under which operations report updates here.
     */
    ClientPushPull createPushPullRequest() {
        int id;
        Map<KaleidoDataTypeImpl, Long> toPush;
        List<KaleidoDataTypeImpl> toPull;
        synchronized (this) {
            id = nextId++;
            toPush = new IdentityHashMap<>(updated);
            toPull = new ArrayList<>(synced);
        }
        List<OpQueuePack> packs = new ArrayList<>();
        Map<KaleidoDataTypeImpl, Long> carried = new IdentityHashMap<>();
        List<KaleidoDataTypeImpl> gone = new ArrayList<>();
        for (Map.Entry<KaleidoDataTypeImpl, Long> e : toPush.entrySet()) {
            OpQueuePack pack = e.getKey().createOpQueuePack();
            if (pack != null) {
                packs.add(pack);
                carried.put(e.getKey(), e.getValue());
            }
        }
        for (KaleidoDataTypeImpl datatype : toPull) {
            if (!carried.containsKey(datatype)) {
                OpQueuePack pack = datatype.createOpQueuePack();
                if (pack != null) {
                    packs.add(pack);
                } else {
                    gone.add(datatype);
                }
            }
        }
        synchronized (this) {
            synced.removeAll(gone);
            sent.put(id, carried);
        }
        return new ClientPushPull(cid.getNum(), id, packs);
    }

    /**
     * The push-pull id was answered: what it carried is no longer updated, unless it was updated
     * again after it was sent.
     */
    synchronized void receiveReply(int pushPullId) {
        Map<KaleidoDataTypeImpl, Long> carried = sent.remove(pushPullId);
        if (carried != null) {
            for (Map.Entry<KaleidoDataTypeImpl, Long> e : carried.entrySet()) {
                if (e.getValue().equals(updated.get(e.getKey()))) {
                    updated.remove(e.getKey());
                }
                synced.add(e.getKey());
            }
        }
    }

    /**
     * Blocks until a data type is updated, or until the wait is suspended.
     */
    synchronized PushPullType waitForPushPull() {
        while (!suspended && updated.isEmpty()) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return PushPullType.SUSPENDED;
            }
        }
        return suspended ? PushPullType.SUSPENDED : PushPullType.HAS_UPDATED;
    }

    synchronized void resetWait() {
        suspended = false;
    }

    synchronized void suspendWaitForPushPull() {
        suspended = true;
        notifyAll();
    }

    synchronized void finish() {
        suspendWaitForPushPull();
        updated.clear();
        synced.clear();
        sent.clear();
    }
}
