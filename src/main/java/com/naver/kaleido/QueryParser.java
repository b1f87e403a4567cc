/*
 * Loads a SQL resource once and splits it into statements keyed by their tag, which are then
 * fetched by tag, with the client key filled in where needed. Text before the first tag line is
 * dropped. If a tag appears twice, the later statement replaces the earlier one but keeps the
 * earlier one's position in the order.
 */
package com.naver.kaleido;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a SQL resource made of statements, each after a line "-- @tag". Whitespace is folded to
 * single spaces, so an INSERT reads "INSERT INTO Table (cols) VALUES (...)" as the loggers expect.
 * "{clientKey}" in a statement stands for the key of the client whose table it names.
 */
class QueryParser {
    /**
     * Replaced by the decimal client key in get(tag, clientKey).
     */
    private static final String CLIENT_KEY = "{clientKey}";
    private final Map<String, String> queries = new LinkedHashMap<>();

    QueryParser(String resource) {
        String text = load(resource);
        String tag = null;
        StringBuilder sql = new StringBuilder();
        // Splitting on "\n" alone still handles CRLF files, because trim removes the trailing
        // "\r". A "--" line without "@" is skipped and does not end the current statement.
        for (String line : text.split("\n")) {
            String trimmed = line.trim();
            if (trimmed.startsWith("--")) {
                String comment = trimmed.substring(2).trim();
                if (comment.startsWith("@")) {
                    put(tag, sql);
                    // The tag keeps its "@" and stops at the first whitespace, so "-- @selectAll
                    // rows" stores the statement under "@selectAll".
                    tag = comment.split("\\s+")[0];
                    sql.setLength(0);
                }
            } else if (!trimmed.isEmpty()) {
                sql.append(trimmed).append(' ');
            }
        }
        // Stores the final statement, since no later tag line flushes it.
        put(tag, sql);
    }

    private void put(String tag, StringBuilder sql) {
        if (tag != null) {
            // Folds whitespace inside a line, such as tabs, that the per-line trim did not remove.
            // Then only one trailing ";" is cut, e.g. "SELECT 1 ;" becomes "SELECT 1".
            String q = sql.toString().replaceAll("\\s+", " ").trim();
            if (q.endsWith(";")) {
                q = q.substring(0, q.length() - 1).trim();
            }
            queries.put(tag, q);
        }
    }

    private static String load(String resource) {
        InputStream in = QueryParser.class.getClassLoader().getResourceAsStream(resource);
        if (in == null) {
            throw new KaleidoRuntimeException("No query resource " + resource);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            return new String(out.toByteArray(), Config.UTF_8);
        } catch (IOException e) {
            throw new KaleidoRuntimeException(e);
        }
    }

    String get(String tag) {
        String q = queries.get(tag);
        // An unknown tag throws instead of returning null, so a misspelt tag fails when it is
        // first used.
        if (q == null) {
            throw new KaleidoRuntimeException("No query " + tag);
        }
        return q;
    }

    String get(String tag, int clientKey) {
        // Every occurrence is replaced, e.g. with key 7 each "{clientKey}" becomes "7".
        return get(tag).replace(CLIENT_KEY, Integer.toString(clientKey));
    }

    List<String> getAllQueries() {
        // A copy, in the order the tags first appeared in the resource.
        return new ArrayList<>(queries.values());
    }
}
