/*
 * Applies SQL migration scripts in order and records each applied one in a schema table, so later
 * runs resume after the last recorded script. migrate reads the last script name and skips the
 * queue past it. It then runs and records each remaining script, stopping at the first failure.
 */
package com.naver.kaleido;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class Table4Schema {
    static final Logger log = LoggerFactory.getLogger(new Object() {
    }.getClass().getEnclosingClass());

    private static QueryParser queries = new QueryParser("queries/schema.sql");

    public static void createTable(SQLiteLogger logger) {
        logger.execute(queries.get("@create-table"));
    }

    /**
     * Returns true only when the queue was emptied. A failed run or record leaves script non-null
     * and returns false; the next call starts again from that unrecorded script. If the recorded
     * name is not in the queue, the skip loop drains it and nothing runs.
     */
    public static boolean migrate(SQLiteLogger logger) {
        Queue<String> migrationFiles = getMigrationFiles();
        String lastScript = getLastScript(logger);
        if (lastScript != null) {
            // skip scripts up to and including the last recorded one
            String script;
            do {
                script = migrationFiles.poll();
            } while (script != null && !script.equals(lastScript));
        }
        String script;
        while ((script = migrationFiles.poll()) != null) {
            boolean ran = migrate(logger, script);
            if (!ran) break;
            boolean recorded = record(logger, script);
            if (!recorded) break;
        }
        return script == null;
    }

    /**
     * Executes every statement of the script in turn; any exception ends the loop and is reported
     * as false.
     */
    private static boolean migrate(SQLiteLogger logger, String script) {
        boolean ran = false;
        try {
            QueryParser queries = new QueryParser(script);
            for (String query : queries.getAllQueries()) {
                logger.execute(query);
            }
            ran = true;
        } catch (Exception e) {
        }
        return ran;
    }

    private static boolean record(SQLiteLogger logger, String script) {
        boolean recorded = true;
        try {
            // Stores the script name with the current time in milliseconds.
            logger.insert(queries.get("@record"), script, new Date().getTime());
        } catch (Exception e) {
            recorded = false;
        }
        return recorded;
    }

    private static String getLastScript(SQLiteLogger logger) {
        final List<String> lastScripts = new ArrayList<>();
        logger.query(new SQLiteLogger.QueryTask() {
            public void handle(SQLiteCursor cursor) {
                // Reads only the first row, so the statement's ordering decides which script
                // counts as last.
                if (cursor != null && cursor.next()) {
                    lastScripts.add(cursor.getString("Script"));
                }
            }
        }, queries.get("@get-last-script"));
        return lastScripts.size() > 0 ? lastScripts.get(0) : null;
    }

    private static Queue<String> getMigrationFiles() {
        // The priority queue hands names out in string order, so zero-padded names such as 001 and
        // 002 are applied in numeric order.
        Queue<String> scripts = new PriorityQueue<>();
        scripts.add("queries/migrations/001.sql");
        return scripts;
    }
}
