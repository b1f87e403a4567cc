/*
 * Stores and reads the operation history of data types, one operation per row, through statements
 * from queries/history.sql whose text is formed with the client key. Each operation is saved as
 * its encoded bytes in the Snapshot column, beside index columns for DataIntKey, local Lamport,
 * epoch, Lamport, client number, seq and type code. Local operations are written with
 * Integer.MIN_VALUE as client number. cursorToOperation swaps that marker for the reading client's
 * number when decoding. Readers pass results out of the QueryTask callback through one-element
 * arrays, and the list readers return null when the cursor is null.
 */
package com.naver.kaleido;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

class Table4History {
    private static QueryParser queries = new QueryParser("queries/history.sql");

    public static void createTable(SQLiteLogger logger, int clientKey) {
        logger.execute(queries.get("@create-table", clientKey));
    }

    public static void dropTable(SQLiteLogger logger, int clientKey) {
        logger.execute(queries.get("@drop-table", clientKey));
    }

    public static void insertRemoteOperation(SQLiteLogger logger, int clientKey, int dataIntKey, PrivOperations.Operation op) {
        // A remote operation keeps its own client number and is stored under the local Lamport
        // already set on it.
        insertOperation(logger, clientKey, dataIntKey, op.getLocalLamport(), op.getEpoch(), op.getLamport(), op.getClientNum(), op.getSeq(), op.getType().getCode(), op.toBytes());
    }

    public static void insertLocalOperation(SQLiteLogger logger, int clientKey, int dataIntKey, PrivOperations.Operation op) {
        // A local operation uses its own Lamport as local Lamport and stores the Integer.MIN_VALUE
        // marker as client number. For example, an op with Lamport 7 and seq 3 is stored with
        // local Lamport 7, client number MIN_VALUE and seq 3.
        insertOperation(logger, clientKey, dataIntKey, op.getLamport(), op.getEpoch(), op.getLamport(), Integer.MIN_VALUE, op.getSeq(), op.getType().getCode(), op.toBytes());
    }

    /**
     * Selects rows by DataIntKey and local Lamport, the same pair the inserts write.
     */
    public static void deleteNoOperation(SQLiteLogger logger, int clientKey, int dataIntKey, long localLamport) {
        logger.execute(queries.get("@delete-operation", clientKey),
                dataIntKey, localLamport);
    }

    private static void insertOperation(SQLiteLogger logger, int clientKey, int dataIntKey, long localLamport, short epoch, long lamport, int clientNum, int seq, byte type, byte[] bytes) {
        logger.execute(queries.get("@insert-operation", clientKey),
                dataIntKey, localLamport, epoch, lamport, clientNum, seq, type,
                bytes);
    }

    /**
     * Unlike the list readers below, this one does not set the local Lamport from the column on
     * decoded operations.
     */
    public static List<PrivOperations.Operation> getAllOperationsOfDatatype(SQLiteLogger logger, final ClientId cid, int dataIntKey) {
        final List<PrivOperations.Operation>[] ret = new List[1];
        logger.query(new SQLiteLogger.QueryTask() {
            public void handle(SQLiteCursor cursor) {
                if (cursor != null) {
                    List<PrivOperations.Operation> opList = new ArrayList<>();
                    while (cursor.next()) {
                        opList.add(cursorToOperation(cid.getNum(), cursor));
                    }
                    ret[0] = opList;
                }
            }
        }, queries.get("@get-all-operations-of-kaleidodata", cid.getKey()), dataIntKey);
        return ret[0];
    }

    /**
     * Passes Integer.MIN_VALUE with the seq, the same marker insertLocalOperation writes for this
     * client's own operations; the result is a LinkedList.
     */
    public static LinkedList<PrivOperations.Operation> getLocalOperationsFromSeq(SQLiteLogger logger, final ClientId cid, int dataIntKey, int seq) {
        final LinkedList<PrivOperations.Operation>[] ret = new LinkedList[1];
        logger.query(new SQLiteLogger.QueryTask() {
            public void handle(SQLiteCursor cursor) {
                if (cursor != null) {
                    LinkedList<PrivOperations.Operation> opList = new LinkedList<>();
                    while (cursor.next()) {
                        opList.add(cursorToOperation(cid.getNum(), cursor));
                    }
                    ret[0] = opList;
                }
            }
        }, queries.get("@get-local-operations-from-seq", cid.getKey()), dataIntKey, Integer.MIN_VALUE, seq);
        return ret[0];
    }

    public static List<PrivOperations.Operation> getOpQueuePackOpFromLocalLamport(SQLiteLogger logger, final ClientId cid, int dataIntKey) {
        final List<PrivOperations.Operation>[] ret = new List[1];
        logger.query(new SQLiteLogger.QueryTask() {
            public void handle(SQLiteCursor cursor) {
                if (cursor != null) {
                    ret[0] = transformListOfOperations(cid.getNum(), cursor);
                }
            }
        }, queries.get("@get-opqueuepack-operations", cid.getKey()), dataIntKey);
        return ret[0];
    }

    public static List<PrivOperations.Operation> getOperationsFromLocalLamport(SQLiteLogger logger, final ClientId cid, int dataIntKey, long clientLamport) {
        final List<PrivOperations.Operation>[] ret = new List[1];
        logger.query(new SQLiteLogger.QueryTask() {
            public void handle(SQLiteCursor cursor) {
                if (cursor != null) {
                    ret[0] = transformListOfOperations(cid.getNum(), cursor);
                }
            }
        }, queries.get("@get-operations-from-local-lamport", cid.getKey()), dataIntKey, clientLamport);
        return ret[0];
    }

    public static List<PrivOperations.Operation> getOperationsBetweenLocalLamports(SQLiteLogger logger, final ClientId cid, int dataIntKey, long from, long to) {
        final List<PrivOperations.Operation>[] ret = new List[1];
        logger.query(new SQLiteLogger.QueryTask() {
            public void handle(SQLiteCursor cursor) {
                if (cursor != null) {
                    ret[0] = transformListOfOperations(cid.getNum(), cursor);
                }
            }
        }, queries.get("@get-operations-between-local-lamports", cid.getKey()), dataIntKey, from, to);
        return ret[0];
    }

    /**
     * Binds no DataIntKey, only the two seq bounds.
     */
    public static List<PrivOperations.Operation> getOperations(SQLiteLogger logger, final ClientId cid, int seqNumBegin, int seqNumEnd) {
        final List<PrivOperations.Operation>[] ret = new List[1];
        logger.query(new SQLiteLogger.QueryTask() {
            public void handle(SQLiteCursor cursor) {
                if (cursor != null) {
                    ret[0] = transformListOfOperations(cid.getNum(), cursor);
                }
            }
        }, queries.get("@get-operations", cid.getKey()), seqNumBegin, seqNumEnd);
        return ret[0];
    }

    /**
     * ret starts zeroed, so the result is 0 when the cursor is null or returns no row.
     */
    public static int getMaxSeq(SQLiteLogger logger, final ClientId cid, int dataIntKey) {
        final int[] ret = new int[1];
        logger.query(new SQLiteLogger.QueryTask() {
            public void handle(SQLiteCursor cursor) {
                if (cursor != null) {
                    while (cursor.next()) {
                        ret[0] = cursor.getInt("MaxSeq");
                    }
                }
            }
        }, queries.get("@get-max-seq-of-kaleidodata", cid.getKey()), dataIntKey);
        return ret[0];
    }

    /**
     * Like getMaxSeq, yields 0 when no row is read.
     */
    public static long getMinLocalLamport(SQLiteLogger logger, final ClientId cid, int dataIntKey) {
        final long[] ret = new long[1];
        logger.query(new SQLiteLogger.QueryTask() {
            public void handle(SQLiteCursor cursor) {
                if (cursor != null) {
                    while (cursor.next()) {
                        ret[0] = cursor.getLong("MinLocalLamport");
                    }
                }
            }
        }, queries.get("@get-min-localLamport", cid.getKey()), dataIntKey);
        return ret[0];
    }

    /**
     * Decodes every remaining row and overwrites each operation's local Lamport with the stored
     * column value.
     */
    private static List<PrivOperations.Operation> transformListOfOperations(int clientNum, SQLiteCursor cursor) {
        List<PrivOperations.Operation> ret = new ArrayList<>();
        while (cursor.next()) {
            PrivOperations.Operation op = cursorToOperation(clientNum, cursor);
            op.setLocalLamport(cursor.getLong("LocalLamport"));
            ret.add(op);
        }
        return ret;
    }

    /**
     * The ClientNum column is used only when it holds the local marker, and then the decoded
     * operation gets localClientNum. Remote rows keep the client number decoded from the bytes.
     */
    private static PrivOperations.Operation cursorToOperation(int localClientNum, SQLiteCursor cursor) {
        int clientNum = cursor.getInt("ClientNum");
        byte[] bytes = cursor.getBlob("Snapshot");
        PrivOperations.Operation op = PrivOperations.Operation.decode(bytes);
        if (clientNum == Integer.MIN_VALUE) {
            op.setClientNum(localClientNum);
        }
        return op;
    }

    /**
     * Returns 0 when no count row is read.
     */
    public static int count(SQLiteLogger logger, int clientKey, int dataIntKey) {
        final int[] ret = new int[1];
        logger.query(new SQLiteLogger.QueryTask() {
            public void handle(SQLiteCursor cursor) {
                if (cursor != null) {
                    while (cursor.next()) {
                        ret[0] = cursor.getInt("count");
                    }
                }
            }
        }, queries.get("@count-operations", clientKey), dataIntKey);

        return ret[0];
    }

    public static void deleteOpQueuePackOperations(SQLiteLogger logger, int clientKey, int dataIntKey) {
        logger.execute(queries.get("@delete-opqueuepack-operations", clientKey), dataIntKey);
    }

    public static void deleteAllOperations(SQLiteLogger logger, int clientKey, int dataIntKey) {
        logger.execute(queries.get("@delete-all-operations", clientKey), dataIntKey);
    }

    /**
     * Rewrites each create operation of one data type so that its property carries the client's
     * owner. Rows are decoded and changed inside the callback. After the query returns, each is
     * re-encoded and written back by DataIntKey and its local Lamport. The cast expects the
     * statement, filtered by the CREATE type code bound first, to return only create operations.
     */
    public static void updateOwnerOfCreateOperation(SQLiteLogger logger, final ClientId cid, int dataIntKey) {
        List<PrivOperations.CreateOperation> copList = new ArrayList<>();
        logger.query(new SQLiteLogger.QueryTask() {
            public void handle(SQLiteCursor cursor) {
                if (cursor != null) {
                    while (cursor.next()) {
                        PrivOperations.CreateOperation cop = (PrivOperations.CreateOperation) cursorToOperation(cid.getNum(), cursor);
                        // Read here because @update-snapshot needs the local Lamport to find the
                        // same row again.
                        cop.setLocalLamport(cursor.getLong("LocalLamport"));
                        PrivDataProperty.DataProperty prop = cop.getProperty();
                        prop.setOwner(cid.getOwner());
                        cop.setProperty(prop);
                        copList.add(cop);
                    }
                }
            }
        }, queries.get("@get-create-operations", cid.getKey()), PrivOperationType.OperationType.CREATE.getCode(), dataIntKey);
        // With an empty list nothing is written.
        if (copList.size() != 0) {
            for (PrivOperations.CreateOperation cop : copList) {
                logger.execute(queries.get("@update-snapshot", cid.getKey()),
                        cop.toBytes(),
                        dataIntKey,
                        cop.getLocalLamport()
                );
            }
        }
    }
}
