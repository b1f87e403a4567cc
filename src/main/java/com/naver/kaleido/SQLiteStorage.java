/*
 * Persists clients, datatypes, snapshots and operation history for one workspace. Each request is
 * wrapped in an anonymous task and handed to a single SQLiteQueue, which supplies the SQLiteLogger
 * that the Table4 helpers use. Writes go through inTransaction, with the task usually returning
 * true. Most reads go through execute and return false, while three reads use inTransaction and
 * still return false. Each result leaves its task through a one-element array, since an anonymous
 * class can only capture final locals. A reference count, raised by ref and lowered by close,
 * decides when the queue itself is closed.
 */
package com.naver.kaleido;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class SQLiteStorage implements Storage {
    /**
     * The anonymous Object's enclosing class is SQLiteStorage, so the logger is named for this
     * class.
     */
    static final Logger log = LoggerFactory.getLogger((new Object() {
    }).getClass().getEnclosingClass());
    /**
     * Sole path to the database; every method below hands its work to this queue.
     */
    private SQLiteQueue queue;
    /**
     * Count of holders, starting at 0, so the storage reports not opened until ref has been called
     * at least once.
     */
    private int ref;

    public SQLiteStorage(SQLiteLogger logger) {
        this.queue = new SQLiteQueue(logger);
        this.ref = 0;
    }

    /**
     * Creates the client, datatype, snapshot and schema tables in one task, then returns the
     * schema migration result as the task's flag, so the queue gets migrate's outcome instead of a
     * fixed true. Per-client history tables are made in insertClient, not here.
     */
    public void initWorkspaceTables() {
        this.queue.inTransaction(new SQLiteQueue.SQLiteTask() {
            public boolean execute(SQLiteLogger logger) {
                Table4Client.createTable(logger);
                Table4DataType.createTable(logger);
                Table4Snapshot.createTable(logger);
                Table4Schema.createTable(logger);
                return Table4Schema.migrate(logger);
            }
        });
    }

    /**
     * The inserted row's key is written back into cid before the history table is created, so that
     * table is tied to the new client key. The same key is returned to the caller.
     */
    public int insertClient(final ClientId cid, final long createTime, final long accessTime, final int state) {
        // One-element array lets the anonymous task pass the key out, since a captured local must
        // be final.
        final int[] clientKey = new int[1];
        this.queue.inTransaction(new SQLiteQueue.SQLiteTask() {
            public boolean execute(SQLiteLogger logger) {
                clientKey[0] = Table4Client.insertClient(logger, cid, createTime, accessTime, state);
                cid.setKey(clientKey[0]);
                Table4History.createTable(logger, clientKey[0]);
                return true;
            }
        });
        return clientKey[0];
    }

    /**
     * Writes access time, uid and the client number for the row found by cid's key; the returned
     * value is always 0.
     */
    public int updateClient(final ClientId cid, final long accessTime, final byte[] uid) {
        this.queue.inTransaction(new SQLiteQueue.SQLiteTask() {
            public boolean execute(SQLiteLogger logger) {
                Table4Client.updateClient(logger, cid.getKey(), accessTime, uid, cid.getNum());
                return true;
            }
        });
        return 0;
    }

    /**
     * Uses cid's local key for the existence check and the final row delete, but cid's key for
     * history, snapshots and datatypes.
     */
    public void deleteClient(final ClientId cid) {
        this.queue.inTransaction(new SQLiteQueue.SQLiteTask() {
            public boolean execute(SQLiteLogger logger) {
                boolean commit;
                // When no such client exists, nothing is deleted and the task returns false.
                if (!Table4Client.existClient(logger, cid.getLocalKey())) {
                    commit = false;
                } else {
                    int clientKey = cid.getKey();
                    // Dependents go first: the client's history table is dropped, then its
                    // snapshots and datatypes are removed, and the client row last.
                    Table4History.dropTable(logger, clientKey);
                    Table4Snapshot.deleteAllSnapshotInClient(logger, clientKey);
                    Table4DataType.deleteAllDatatypesInClient(logger, clientKey);
                    Table4Client.deleteClient(logger, cid.getLocalKey());
                    commit = true;
                }

                return commit;
            }
        });
    }

    /**
     * Read through execute; the raw List array makes the returned List<String> an unchecked
     * conversion.
     */
    public List<String> getClientList() {
        final List[] clients = new List[1];
        this.queue.execute(new SQLiteQueue.SQLiteTask() {
            public boolean execute(SQLiteLogger logger) {
                clients[0] = Table4Client.getClientList(logger);
                return false;
            }
        });
        return clients[0];
    }

    public boolean existClient(final String clientName) {
        final boolean[] exist = new boolean[1];
        this.queue.execute(new SQLiteQueue.SQLiteTask() {
            public boolean execute(SQLiteLogger logger) {
                exist[0] = Table4Client.existClient(logger, clientName);
                return false;
            }
        });
        return exist[0];
    }

    public RecordClient loadClient(final String name) {
        final RecordClient[] client = new RecordClient[1];
        this.queue.execute(new SQLiteQueue.SQLiteTask() {
            public boolean execute(SQLiteLogger logger) {
                client[0] = Table4Client.loadClient(logger, name);
                return false;
            }
        });
        return client[0];
    }

    /**
     * Takes the client key directly, unlike the methods that read it from a ClientId.
     */
    public void updateClientState(final int key, final long accessTime, final int state) {
        this.queue.inTransaction(new SQLiteQueue.SQLiteTask() {
            public boolean execute(SQLiteLogger logger) {
                Table4Client.updateClientState(logger, key, accessTime, state);
                return true;
            }
        });
    }

    /**
     * The datatype row is inserted under cid's key, and its snapshot is stored under the new
     * datatype key, both in one task; returns that datatype key.
     */
    public int insertDatatype(final ClientId cid, final PrivKaleidoData.KaleidoDataTypeImpl datatype) {
        final int[] key = new int[1];
        this.queue.inTransaction(new SQLiteQueue.SQLiteTask() {
            public boolean execute(SQLiteLogger logger) {
                key[0] = Table4DataType.insertDatatype(logger, cid.getKey(), datatype);
                Table4Snapshot.insertSnapshot(logger, key[0], datatype.getSnapshot());
                return true;
            }
        });
        return key[0];
    }

    /**
     * A negative key skips the write entirely; otherwise the row and its snapshot are rewritten
     * together in one task.
     */
    public void updateDatatype(final int dataIntKey, final PrivKaleidoData.KaleidoDataTypeImpl datatype) {
        if (dataIntKey >= 0) {
            this.queue.inTransaction(new SQLiteQueue.SQLiteTask() {
                public boolean execute(SQLiteLogger logger) {
                    Table4DataType.updateDatatype(logger, dataIntKey, datatype);
                    Table4Snapshot.updateSnapshot(logger, dataIntKey, datatype.getSnapshot());
                    return true;
                }
            });
        }

    }

    /**
     * Returns whatever entry Table4DataType.loadDatatype builds; the raw SimpleEntry array makes
     * the generic return unchecked.
     */
    public AbstractMap.SimpleEntry<Integer, RecordKaleidoData> loadDatatype(final ClientId cid, final String dataKey) {
        final AbstractMap.SimpleEntry[] entry = new AbstractMap.SimpleEntry[1];
        this.queue.execute(new SQLiteQueue.SQLiteTask() {
            public boolean execute(SQLiteLogger logger) {
                entry[0] = Table4DataType.loadDatatype(logger, cid, dataKey);
                return false;
            }
        });
        return entry[0];
    }

    public RecordKaleidoData getRawDataType(final ClientId cid, final int dataIntKey) {
        final RecordKaleidoData[] data = new RecordKaleidoData[1];
        this.queue.execute(new SQLiteQueue.SQLiteTask() {
            public boolean execute(SQLiteLogger logger) {
                data[0] = Table4DataType.getRawDatatype(logger, cid, dataIntKey);
                return false;
            }
        });
        return data[0];
    }

    /**
     * Map of cid's datatypes keyed by Integer, built in a single execute call.
     */
    public Map<Integer, PrivKaleidoData.KaleidoDataTypeImpl> prefetchAllDatatypes(final ClientId cid) {
        final Map[] map = new Map[1];
        this.queue.execute(new SQLiteQueue.SQLiteTask() {
            public boolean execute(SQLiteLogger logger) {
                map[0] = Table4DataType.prefetchAllDatatypes(logger, cid);
                return false;
            }
        });
        return map[0];
    }

    /**
     * Read wrapped in inTransaction rather than execute; the task still returns false.
     */
    public PrivKaleidoData.KaleidoDataTypeImpl prefetchDatatype(final ClientId cid, final int dataIntKey) {
        final PrivKaleidoData.KaleidoDataTypeImpl[] ret = new PrivKaleidoData.KaleidoDataTypeImpl[1];
        this.queue.inTransaction(new SQLiteQueue.SQLiteTask() {
            public boolean execute(SQLiteLogger logger) {
                ret[0] = Table4DataType.prefetchDatatype(logger, cid, dataIntKey);
                return false;
            }
        });
        return ret[0];
    }

    /**
     * Snapshot and datatype rows are removed by the string key under the client, while history
     * rows use the integer key; a negative integer key skips all three deletes.
     */
    public void deleteDatatype(final ClientId cid, final int dataIntKey, final String key) {
        if (dataIntKey >= 0) {
            this.queue.inTransaction(new SQLiteQueue.SQLiteTask() {
                public boolean execute(SQLiteLogger logger) {
                    Table4Snapshot.deleteSnapshot(logger, cid.getKey(), key);
                    Table4DataType.deleteDatatype(logger, cid.getKey(), key);
                    Table4History.deleteAllOperations(logger, cid.getKey(), dataIntKey);
                    return true;
                }
            });
        }

    }

    /**
     * Declared synchronized on this instance, unlike the other methods, so two calls on the same
     * storage run one after another from the minimum read through the inserts.
     */
    public synchronized void insertOpQueuePack(final ClientId cid, final int dataIntKey, final PrivCheckPoint.CheckPoint cp,
                                               final List<PrivOperations.Operation> operations, final boolean reset) {
        if (dataIntKey >= 0) {
            this.queue.inTransaction(new SQLiteQueue.SQLiteTask() {
                public boolean execute(SQLiteLogger logger) {
                    // With reset, the datatype's existing history is cleared first, so the minimum
                    // read next comes from an empty history.
                    if (reset) {
                        Table4History.deleteAllOperations(logger, cid.getKey(), dataIntKey);
                    }

                    // Example: with a minimum of -3 and a pack op carrying 7, the test holds, so
                    // the minimum drops to -4 and the op is stored with -4; the next pack op gets
                    // -5. With a minimum of 2, pack ops get 1, 0 and -1 in turn. Non-pack ops are
                    // inserted unchanged.
                    long minLocalLamport = Table4History.getMinLocalLamport(logger, cid, dataIntKey);
                    for (PrivOperations.Operation op : operations) {
                        // pack operations get consecutive negative local lamports below the current minimum
                        if (op.getType() == PrivOperationType.OperationType.OPQUEUEPACK
                                && (minLocalLamport >= 0L || op.getLocalLamport() != minLocalLamport - 1L)) {
                            --minLocalLamport;
                            // The operation objects passed in are changed in place, so the
                            // caller's list sees the new local lamports.
                            op.setLocalLamport(minLocalLamport);
                        }

                        // Every operation, pack or not, is stored through the remote insert path.
                        Table4History.insertRemoteOperation(logger, cid.getKey(), dataIntKey, op);
                    }

                    // The checkpoint is saved in the same task as the operations.
                    Table4DataType.updateCheckPoint(logger, dataIntKey, cp);
                    return true;
                }
            });
        }

    }

    /**
     * Stores one operation in the datatype's history through the remote path; a negative key skips
     * it.
     */
    public void insertRemoteOperation(final ClientId cid, final int dataIntKey, final PrivOperations.Operation op) {
        if (dataIntKey >= 0) {
            this.queue.inTransaction(new SQLiteQueue.SQLiteTask() {
                public boolean execute(SQLiteLogger logger) {
                    Table4History.insertRemoteOperation(logger, cid.getKey(), dataIntKey, op);
                    return true;
                }
            });
        }

    }

    /**
     * Deletes by the operation's lamport, not its local lamport.
     */
    public void deleteNoOperation(final ClientId cid, final int dataIntKey, final PrivOperations.Operation op) {
        if (dataIntKey >= 0) {
            this.queue.inTransaction(new SQLiteQueue.SQLiteTask() {
                public boolean execute(SQLiteLogger logger) {
                    Table4History.deleteNoOperation(logger, cid.getKey(), dataIntKey, op.getLamport());
                    return true;
                }
            });
        }

    }

    /**
     * Local counterpart of insertRemoteOperation, with the same negative-key guard.
     */
    public void insertLocalOperation(final ClientId cid, final int dataIntKey, final PrivOperations.Operation op) {
        if (dataIntKey >= 0) {
            this.queue.inTransaction(new SQLiteQueue.SQLiteTask() {
                public boolean execute(SQLiteLogger logger) {
                    Table4History.insertLocalOperation(logger, cid.getKey(), dataIntKey, op);
                    return true;
                }
            });
        }

    }

    /**
     * A negative key returns a new empty list without touching the queue.
     */
    public List<PrivOperations.Operation> getOperationsFromLocalLamport(final ClientId cid, final int dataIntKey, final long clientLamport) {
        List<PrivOperations.Operation> operations;
        if (dataIntKey < 0) {
            operations = new ArrayList();
        } else {
            final List[] finalOperations = new List[1];
            this.queue.execute(new SQLiteQueue.SQLiteTask() {
                public boolean execute(SQLiteLogger logger) {
                    finalOperations[0] = Table4History.getOperationsFromLocalLamport(logger, cid, dataIntKey, clientLamport);
                    return false;
                }
            });
            operations = finalOperations[0];
        }

        return operations;
    }

    /**
     * A negative key yields Integer.MIN_VALUE without querying.
     */
    public int getMaxSeq(final ClientId cid, final int dataIntKey) {
        int maxSeq;
        if (dataIntKey < 0) {
            maxSeq = Integer.MIN_VALUE;
        } else {
            final int[] finalMaxSeq = new int[1];
            this.queue.inTransaction(new SQLiteQueue.SQLiteTask() {
                public boolean execute(SQLiteLogger logger) {
                    finalMaxSeq[0] = Table4History.getMaxSeq(logger, cid, dataIntKey);
                    return false;
                }
            });
            maxSeq = finalMaxSeq[0];
        }

        return maxSeq;
    }

    /**
     * Both bounds go to Table4History unchanged; a negative key returns an empty list.
     */
    public List<PrivOperations.Operation> getOperationsBetweenLocalLamports(final ClientId cid, final int dataIntKey, final long fromLamport, final long toLamport) {
        List<PrivOperations.Operation> operations;
        if (dataIntKey < 0) {
            operations = new ArrayList();
        } else {
            final List[] finalOperations = new List[1];
            this.queue.execute(new SQLiteQueue.SQLiteTask() {
                public boolean execute(SQLiteLogger logger) {
                    finalOperations[0] = Table4History.getOperationsBetweenLocalLamports(logger, cid, dataIntKey, fromLamport, toLamport);
                    return false;
                }
            });
            operations = finalOperations[0];
        }

        return operations;
    }

    /**
     * Reads pack operations through inTransaction; a negative key returns an empty list.
     */
    public List<PrivOperations.Operation> getOpQueuePackOpFromLocalLamport(final ClientId cid, final int dataIntKey, final long lamport) {
        List<PrivOperations.Operation> operations;
        if (dataIntKey < 0) {
            operations = new ArrayList();
        } else {
            final List[] finalOperations = new List[1];
            this.queue.inTransaction(new SQLiteQueue.SQLiteTask() {
                public boolean execute(SQLiteLogger logger) {
                    finalOperations[0] = Table4History.getOpQueuePackOpFromLocalLamport(logger, cid, dataIntKey);
                    return false;
                }
            });
            operations = finalOperations[0];
        }

        return operations;
    }

    /**
     * Removes pack operations from this datatype's history under cid's key; a negative key does
     * nothing.
     */
    public void deleteOpQueuePackOperations(final ClientId cid, final int dataIntKey) {
        if (dataIntKey >= 0) {
            this.queue.inTransaction(new SQLiteQueue.SQLiteTask() {
                public boolean execute(SQLiteLogger logger) {
                    Table4History.deleteOpQueuePackOperations(logger, cid.getKey(), dataIntKey);
                    return true;
                }
            });
        }

    }

    /**
     * Full history of one datatype; a negative key returns an empty ArrayList.
     */
    public List<PrivOperations.Operation> getAllOperations(final ClientId cid, final int dataIntKey) {
        List<PrivOperations.Operation> operations;
        if (dataIntKey < 0) {
            operations = new ArrayList();
        } else {
            final List[] finalOperations = new List[1];
            this.queue.execute(new SQLiteQueue.SQLiteTask() {
                public boolean execute(SQLiteLogger logger) {
                    finalOperations[0] = Table4History.getAllOperationsOfDatatype(logger, cid, dataIntKey);
                    return false;
                }
            });
            operations = finalOperations[0];
        }

        return operations;
    }

    /**
     * Returns a LinkedList, which is empty for a negative key.
     */
    public LinkedList<PrivOperations.Operation> getLocalOperationsFromSeq(final ClientId cid, final int dataIntKey, final int seq) {
        LinkedList operations;
        if (dataIntKey < 0) {
            operations = new LinkedList();
        } else {
            final LinkedList[] finalOperations = new LinkedList[1];
            this.queue.execute(new SQLiteQueue.SQLiteTask() {
                public boolean execute(SQLiteLogger logger) {
                    finalOperations[0] = Table4History.getLocalOperationsFromSeq(logger, cid, dataIntKey, seq);
                    return false;
                }
            });
            operations = finalOperations[0];
        }

        return operations;
    }

    /**
     * In one task, the datatype row and snapshot are overwritten, the history is cleared, and the
     * queued operations are reinserted as local operations.
     */
    public void resetToSnapshot(final ClientId cid, final int dataIntKey, final PrivKaleidoData.KaleidoDataTypeImpl datatype, final PrivOpQueue.OpQueue opList) {
        if (dataIntKey >= 0) {
            this.queue.inTransaction(new SQLiteQueue.SQLiteTask() {
                public boolean execute(SQLiteLogger logger) {
                    Table4DataType.updateDatatype(logger, dataIntKey, datatype);
                    Table4Snapshot.updateSnapshot(logger, dataIntKey, datatype.getSnapshot());
                    Table4History.deleteAllOperations(logger, cid.getKey(), dataIntKey);
                    for (PrivOperations.Operation op : opList) {
                        // keep only operations that are not yet obsolete
                        if (op.getEpoch() > datatype.getEpoch() - Config.getObsoleteEpoch()) {
                            Table4History.insertLocalOperation(logger, cid.getKey(), dataIntKey, op);
                        }
                    }

                    return true;
                }
            });
        }

    }

    /**
     * The owner in the datatype row and in its create operation are changed in the same task.
     */
    public void updateDatatypeOwner(final ClientId cid, final int dataIntKey) {
        if (dataIntKey >= 0) {
            this.queue.inTransaction(new SQLiteQueue.SQLiteTask() {
                public boolean execute(SQLiteLogger logger) {
                    Table4DataType.updateOwner(logger, dataIntKey, cid.getOwner());
                    Table4History.updateOwnerOfCreateOperation(logger, cid, dataIntKey);
                    return true;
                }
            });
        }

    }

    /**
     * Each close lowers the count once, and the queue is closed only when the count reaches
     * exactly 0; further closes take it below 0 without closing again.
     */
    public void close() {
        if (this.unref() == 0) {
            log.info("SQLite connection closed");
            this.queue.close();
        }

    }

    /**
     * Returns the count after the increment.
     */
    public int ref() {
        return ++this.ref;
    }

    public int unref() {
        return --this.ref;
    }

    /**
     * True while more refs have been taken than released.
     */
    public boolean isOpened() {
        return this.ref > 0;
    }
}
