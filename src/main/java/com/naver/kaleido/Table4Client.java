/*
 * Static helpers over the client table through SQLiteLogger, using named statements read from
 * queries/client.sql. Reads pass an anonymous QueryTask that writes its result into a one-element
 * array or list, because the inner class can only capture final locals. Single-row lookups throw
 * KaleidoRuntimeException when the cursor yields a second row and return null when it yields none.
 * Arguments are passed in the order of each statement's placeholders, which is not always the
 * order of the method's parameters.
 */
package com.naver.kaleido;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.naver.kaleido.SQLiteLogger.QueryTask;

class Table4Client {

    static final Logger log = LoggerFactory.getLogger(new Object(){}.getClass().getEnclosingClass());

    /**
     * Parsed once when the class loads and shared by every method.
     */
    private static QueryParser queries = new QueryParser("queries/client.sql");

    public static void createTable(SQLiteLogger logger) {
        logger.execute(queries.get("@create-table"));
    }

    public static void dropTable(SQLiteLogger logger) {
        logger.execute(queries.get("@drop-table"));
    }

    public static int insertClient(SQLiteLogger logger, ClientId cid, long createTime, long accessTime, int state) {
        // The key from insert is a long and is narrowed to int. The values must stay in the column
        // order of @insert-client.
        int key = (int) logger.insert(queries.get("@insert-client"),
                cid.getNum(), cid.getCuid().toBytes(), cid.getLocalKey(), cid.getOwner().toBytes(), cid.getOwnerType().toString(), createTime, accessTime, state);

        log.debug("Client {},{} has been inserted into database.", key, cid.getCuid().toString());
        return key;
    }

    public static void updateClient(SQLiteLogger logger, int clientKey, long accessTime, byte[] uid, int clientNum) {
        // Bound as accessTime, clientNum, uid, clientKey, in the statement's order, not the order
        // of this method's parameters.
        logger.execute(queries.get("@update-client"), accessTime, clientNum, uid, clientKey);
    }

    public static void deleteClient(SQLiteLogger logger, String name) {
        logger.execute(queries.get("@delete-client"), name);
    }

    public static RecordClient loadClient(SQLiteLogger logger, final String localKey) {
        final RecordClient[] ret = new RecordClient[1];

        logger.query(new QueryTask() {
            @Override
            public void handle(SQLiteCursor cursor) {
                if (cursor != null) {
                    // size counts the rows seen, so a second row throws before it can overwrite
                    // the first. With no rows, ret[0] stays null.
                    for (int size = 0; cursor.next(); ) {
                        if (++size > 1) {
                            throw new KaleidoRuntimeException("Client must be unique");
                        }
                        ret[0] = new RecordClient(
                                cursor.getInt("ClientKey"),
                                cursor.getInt("ClientNum"),
                                cursor.getBlob("Cuid"), cursor.getString("LocalKey"),
                                cursor.getBlob("Owner"), cursor.getString("OwnerType"),
                                cursor.getLong("CreateTime"), cursor.getLong("AccessTime"),
                                cursor.getInt("State"));
                    }
                }
            }
        }, queries.get("@load-client"), localKey);

        return ret[0];
    }

    public static List<String> getClientList(SQLiteLogger logger) {
        final List<String> ret = new ArrayList<String>();
        logger.query(new QueryTask() {
            @Override
            public void handle(SQLiteCursor cursor) {
                // Returns every local key in cursor order, or an empty list when there are no
                // clients.
                while (cursor.next()) {
                    ret.add(cursor.getString("LocalKey"));
                }
            }
        }, queries.get("@load-client-list"));
        return ret;
    }

    public static boolean existClient(SQLiteLogger logger, final String name) {
        final int[] size = {0};
        logger.query(new QueryTask() {
            @Override
            public void handle(SQLiteCursor cursor) {
                while (cursor.next()) {
                    size[0]++;
                }
            }
        }, queries.get("@exist-client"), name);

        // A duplicated name logs an error and is reported as absent, the same as no match.
        if (size[0] > 1) {
            log.error("UNIQUE VIOLATION FOR Client NAME");
            return false;
        } else if (size[0] == 1) {
            return true;
        }
        return false;
    }

    public static void updateClientState(SQLiteLogger logger, int key, long accessTime, int state) {
        // Bound as accessTime, state, key to match @update-client-state.
        logger.execute(queries.get("@update-client-state"), accessTime, state, key);
        log.debug("Client {} has been updated.", key);
    }

    public static byte[] getCuid(SQLiteLogger logger, final int clientNum) {
        // A holder for one byte array; it stays null when no client has this number.
        final byte[][] ret = new byte[1][];
        logger.query(new QueryTask() {
            @Override
            public void handle(SQLiteCursor cursor) {
                if (cursor != null) {
                    for (int size = 0; cursor.next(); ) {
                        if (++size > 1) {
                            throw new KaleidoRuntimeException("Duplicated client");
                        }
                        ret[0] = cursor.getBlob("Cuid");
                    }
                }
            }
        }, queries.get("@get-cuid"), clientNum);

        return ret[0];
    }

    public static Integer getClientKey(SQLiteLogger logger, final String localKey) {
        // Integer rather than int, so that "no such client" comes back as null instead of 0.
        final Integer[] ret = new Integer[1];
        logger.query(new QueryTask() {
            @Override
            public void handle(SQLiteCursor cursor) {
                if (cursor != null) {
                    for (int size = 0; cursor.next(); ) {
                        if (++size > 1) {
                            throw new KaleidoRuntimeException("Duplicated client");
                        }
                        ret[0] = cursor.getInt("ClientKey");
                    }
                }
            }
        }, queries.get("@get-client-key"), localKey);

        return ret[0];
    }

}
