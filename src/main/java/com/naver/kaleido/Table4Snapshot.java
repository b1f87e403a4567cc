package com.naver.kaleido;

/**
 * The Snapshot table: the encoded value of each data type, keyed by its DataIntKey.
 */
class Table4Snapshot {
    private static QueryParser queries = new QueryParser("queries/snapshot.sql");

    public static void createTable(SQLiteLogger logger) {
        logger.execute(queries.get("@create-table"));
    }

    public static void insertSnapshot(SQLiteLogger logger, int dataIntKey, byte[] snapshot) {
        logger.insert(queries.get("@insert-snapshot"), dataIntKey, snapshot);
    }

    public static void updateSnapshot(SQLiteLogger logger, int dataIntKey, byte[] snapshot) {
        logger.execute(queries.get("@update-snapshot"), snapshot, dataIntKey);
    }

    /**
     * Runs before the DataType row goes, since the row is found through it.
     */
    public static void deleteSnapshot(SQLiteLogger logger, int clientKey, String key) {
        logger.execute(queries.get("@delete-snapshot"), clientKey, key);
    }

    public static void deleteAllSnapshotInClient(SQLiteLogger logger, int clientKey) {
        logger.execute(queries.get("@delete-all-snapshot-in-client"), clientKey);
    }
}
