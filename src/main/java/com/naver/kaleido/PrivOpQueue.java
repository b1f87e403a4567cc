package com.naver.kaleido;

import com.naver.kaleido.PrivOperations.Operation;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Holder of the operation queue, ordered by seq for local operations. A bounded queue (the local
 * buffer) drops its oldest operation when full; getNewOpQueueFromSeq then answers null for a seq
 * it no longer holds, so the caller reads storage instead.
 */
class PrivOpQueue {

    public static class OpQueue implements Iterable<Operation> {
        private final LinkedList<Operation> ops;
        private final int max;
        private boolean dropped;

        public OpQueue() {
            this(Integer.MAX_VALUE);
        }

        public OpQueue(int max) {
            this.ops = new LinkedList<>();
            this.max = max;
        }

        public OpQueue(List<Operation> list) {
            this.ops = new LinkedList<>(list);
            this.max = Integer.MAX_VALUE;
        }

        public synchronized void append(Operation op) {
            ops.add(op);
            while (ops.size() > max) {
                ops.removeFirst();
                dropped = true;
            }
        }

        public synchronized void clear() {
            dropped = dropped || !ops.isEmpty();
            ops.clear();
        }

        public synchronized int size() {
            return ops.size();
        }

        public synchronized Operation poll() {
            return ops.poll();
        }

        /**
         * A copy holding the operations with a seq of at least seq, or null when an operation of
         * that seq may have left this queue.
         */
        public synchronized OpQueue getNewOpQueueFromSeq(int seq) {
            if (dropped && (ops.isEmpty() || ops.getFirst().getSeq() > seq)) {
                return null;
            }
            OpQueue q = new OpQueue();
            for (Operation op : ops) {
                if (op.getSeq() >= seq) {
                    q.ops.add(op);
                }
            }
            return q;
        }

        /**
         * Drops the operations with a seq of at most seq.
         */
        public synchronized void removeBy(int seq) {
            Iterator<Operation> it = ops.iterator();
            while (it.hasNext()) {
                if (it.next().getSeq() <= seq) {
                    it.remove();
                }
            }
        }

        /**
         * The live list; removing from it removes from the queue.
         */
        List<Operation> getList() {
            return ops;
        }

        @Override
        public synchronized Iterator<Operation> iterator() {
            return new LinkedList<>(ops).iterator();
        }

        @Override
        public String toString() {
            return ops.toString();
        }
    }
}
