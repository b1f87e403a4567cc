/*
 * Maps data type records to and from one SQLite table through named statements loaded from
 * queries/datatypes.sql. Writers take a SQLiteLogger plus either a client key with a string key or
 * the row's integer DataIntKey, and bind values in the order each statement expects. Readers run a
 * query with a QueryTask callback. They turn each cursor row into either a live data type built by
 * PrivDataFactory or a plain RecordKaleidoData. Results leave the anonymous callback through a
 * one-element array, because the callback can only capture effectively final variables.
 * createTable, which also creates the index, has to run before the other calls.
 */
package com.naver.kaleido;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Table4DataType {
    /**
     * Parsed once when the class loads; every method looks its statement up here by @ name.
     */
    private static QueryParser queries = new QueryParser("queries/datatypes.sql");

    public static void createTable(SQLiteLogger logger) {
        logger.execute(queries.get("@create-table"));
        logger.execute(queries.get("@create-index"));
    }

    public static void dropTable(SQLiteLogger logger) {
        logger.execute(queries.get("@drop-table"));
    }

    public static int insertDatatype(SQLiteLogger logger, int clientKey, PrivKaleidoData.KaleidoDataTypeImpl kaleidoData) {
        return (int) logger.insert(queries.get("@insert-datatype"),
                clientKey,
                kaleidoData.getDtuid().toBytes(), kaleidoData.getKey(), kaleidoData.getFullType().code, kaleidoData.encodeTypeSpec(),
                kaleidoData.getEpoch(),
                kaleidoData.getLamport(),
                kaleidoData.getSeq(),
                kaleidoData.getFullState().getCode(),
                kaleidoData.getCheckPoint().getLamport(),
                kaleidoData.getCheckPoint().getSeq(),
                kaleidoData.getProperty().toBytes(false)
        );
    }

    /**
     * dataIntKey goes last because it selects the row after the new values. The key is written too
     * (changeConflictKey renames a data type); type and type spec are not part of this update.
     */
    public static void updateDatatype(SQLiteLogger logger, int dataIntKey, PrivKaleidoData.KaleidoDataTypeImpl datatype) {
        // Unlike the insert, no client key is bound, so the row is found by DataIntKey alone.
        logger.execute(queries.get("@update-datatype"),
                datatype.getDtuid().toBytes(),
                datatype.getKey(),
                datatype.getEpoch(),
                datatype.getLamport(),
                datatype.getSeq(),
                datatype.getFullState().getCode(),
                datatype.getCheckPoint().getLamport(),
                datatype.getCheckPoint().getSeq(),
                datatype.getProperty().toBytes(false),
                dataIntKey
        );
    }

    /**
     * Selects the row by client key and string key rather than DataIntKey, and sets its Dtuid and
     * a raw int state code.
     */
    public static void updateDatatypeAttached(SQLiteLogger logger, int clientKey, int state, String key, byte[] dtuid) {
        logger.execute(queries.get("@update-datatype-attached"),
                dtuid,
                state,
                clientKey,
                key
        );
    }

    /**
     * Writes only the two checkpoint columns, so the rest of the row is left as stored.
     */
    public static void updateCheckPoint(SQLiteLogger logger, int dataIntKey, PrivCheckPoint.CheckPoint cp) {
        logger.execute(queries.get("@update-check-point"),
                cp.getLamport(),
                cp.getSeq(),
                dataIntKey
        );
    }

    public static void deleteDatatype(SQLiteLogger logger, int clientKey, String key) {
        logger.execute(queries.get("@delete-datatype"),
                clientKey,
                key
        );
    }

    public static void deleteAllDatatypesInClient(SQLiteLogger logger, int clientKey) {
        logger.execute(queries.get("@delete-all-datatype-in-client"),
                clientKey
        );
    }

    /**
     * Builds a live data type for the prefetch readers and pairs it with its DataIntKey. When
     * isLoad is false the Snapshot column is not read and null is passed instead; both callers
     * here pass false.
     */
    private static AbstractMap.SimpleEntry<Integer, PrivKaleidoData.KaleidoDataTypeImpl> cursorToDatatype(int clientNum, SQLiteCursor cursor, boolean isLoad) {
        return new AbstractMap.SimpleEntry<>(
                cursor.getInt("DataIntKey"),
                PrivDataFactory.DataFactory.create(clientNum,
                        cursor.getBlob("Dtuid"),
                        cursor.getString("Key"), cursor.getByte("Type"), cursor.getBlob("TypeSpec"),
                        cursor.getShort("Epoch"),
                        cursor.getLong("Lamport"), cursor.getInt("Seq"),
                        cursor.getInt("State"),
                        cursor.getLong("CpLamport"), cursor.getInt("CpSeq"),
                        isLoad ? cursor.getBlob("Snapshot") : null,
                        cursor.getBlob("Property")
                )
        );
    }

    /**
     * Unlike cursorToDatatype, this always reads the Snapshot blob and keeps every column as a raw
     * value; clientNum sits between Lamport and Seq to match the RecordKaleidoData constructor.
     */
    private static RecordKaleidoData cursorToRawData(int clientNum, SQLiteCursor cursor) {
        return new RecordKaleidoData(cursor.getInt("DataIntKey"),
                cursor.getBlob("Dtuid"),
                cursor.getString("Key"), cursor.getByte("Type"), cursor.getBlob("TypeSpec"),
                cursor.getShort("Epoch"),
                cursor.getLong("Lamport"), clientNum, cursor.getInt("Seq"),
                cursor.getInt("State"),
                cursor.getLong("CpLamport"), cursor.getInt("CpSeq"),
                cursor.getBlob("Snapshot"),
                cursor.getBlob("Property")
        );
    }

    /**
     * Decodes each matching property blob, sets the new owner and collects it inside the callback;
     * the writes run only after the query call returns. Each write binds the same DataIntKey, and
     * if no row matches nothing is written.
     */
    public static void updateOwner(SQLiteLogger logger, int dataIntKey, PrivUid.Dtuid owner) {
        List<PrivDataProperty.DataProperty> propList = new ArrayList<>();
        logger.query(new SQLiteLogger.QueryTask() {
            public void handle(SQLiteCursor cursor) {
                if (cursor != null) {
                    while (cursor.next()) {
                        PrivDataProperty.DataProperty prop = PrivDataProperty.DataProperty.fromBytes(cursor.getBlob("Property"), false);
                        prop.setOwner(owner);
                        propList.add(prop);
                    }
                }
            }
        }, queries.get("@load-property-with-dataintkey"), dataIntKey);
        for (PrivDataProperty.DataProperty prop : propList) {
            logger.execute(queries.get("@update-property"), prop.toBytes(false), dataIntKey);
        }
    }

    public static Map<Integer, PrivKaleidoData.KaleidoDataTypeImpl> prefetchAllDatatypes(SQLiteLogger logger, ClientId cid) {
        // Stays null when the cursor is null, so callers get null rather than an empty map; a
        // cursor with no rows gives an empty map.
        final Map<Integer, PrivKaleidoData.KaleidoDataTypeImpl>[] ret = new Map[1];
        logger.query(new SQLiteLogger.QueryTask() {
            public void handle(SQLiteCursor cursor) {
                if (cursor != null) {
                    Map<Integer, PrivKaleidoData.KaleidoDataTypeImpl> map = new HashMap<>();
                    while (cursor.next()) {
                        AbstractMap.SimpleEntry<Integer, PrivKaleidoData.KaleidoDataTypeImpl> e = cursorToDatatype(cid.getNum(), cursor, false);
                        map.put(e.getKey(), e.getValue());
                    }
                    ret[0] = map;
                }
            }
        }, queries.get("@load-all-datatypes"), cid.getKey());
        return ret[0];
    }

    /**
     * Returns null when no row matches; with several rows the last one wins, since each pass
     * overwrites ret[0].
     */
    public static PrivKaleidoData.KaleidoDataTypeImpl prefetchDatatype(SQLiteLogger logger, ClientId cid, int dataIntKey){
        final PrivKaleidoData.KaleidoDataTypeImpl[] ret = new PrivKaleidoData.KaleidoDataTypeImpl[1];
        logger.query(new SQLiteLogger.QueryTask() {
            public void handle(SQLiteCursor cursor) {
                if (cursor != null) {
                    while (cursor.next()) {
                        AbstractMap.SimpleEntry<Integer, PrivKaleidoData.KaleidoDataTypeImpl> e = cursorToDatatype(cid.getNum(), cursor, false);
                        ret[0] = e.getValue();
                    }
                }
            }
        }, queries.get("@load-datatype-with-dataintkey"), dataIntKey);
        return ret[0];
    }

    /**
     * Returns the record paired with its DataIntKey, or null when there is no row for this client
     * key and string key.
     */
    public static AbstractMap.SimpleEntry<Integer, RecordKaleidoData> loadDatatype(SQLiteLogger logger, final ClientId cid, String key) {
        final AbstractMap.SimpleEntry[] ret = {null};
        logger.query(new SQLiteLogger.QueryTask() {
            public void handle(SQLiteCursor cursor) {
                if (cursor != null) {
                    int size = 0;
                    while (cursor.next()) {
                        // size counts rows read so far; the exception fires on the second row,
                        // after the first has already been stored in ret[0].
                        if (++size > 1) {
                            throw new RuntimeException("Duplicated data objects are not allowed");
                        }
                        RecordKaleidoData data = cursorToRawData(cid.getNum(), cursor);
                        ret[0] = new AbstractMap.SimpleEntry<>(data.dataIntKey, data);
                    }
                }
            }
        }, queries.get("@load-datatype"), cid.getKey(), key);
        return ret[0];
    }

    /**
     * Same DataIntKey lookup as prefetchDatatype, but returns the raw record with its snapshot and
     * rejects duplicates the way loadDatatype does.
     */
    public static RecordKaleidoData getRawDatatype(SQLiteLogger logger, final ClientId cid, int dataIntKey) {
        final RecordKaleidoData[] ret = {null};
        logger.query(new SQLiteLogger.QueryTask() {
            public void handle(SQLiteCursor cursor) {
                if (cursor != null) {
                    int size = 0;
                    while (cursor.next()) {
                        if (++size > 1) {
                            throw new RuntimeException("Duplicated data objects are not allowed");
                        }
                        ret[0] = cursorToRawData(cid.getNum(), cursor);
                    }
                }
            }
        }, queries.get("@load-datatype-with-dataintkey"), dataIntKey);
        return ret[0];
    }
}
