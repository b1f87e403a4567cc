/*
 * Backs the logger contract with a SQLCipher database opened through Couchbase Lite's internal
 * SQLite layer; the factory picks it when a password is given. On Windows, init first copies the
 * native library from the classpath into the temp directory and points a system property at it. It
 * then opens the file, or an in-memory store, and turns on write-ahead logging for files. The
 * class registers itself as the connection listener, so onOpen applies the password as the key on
 * each connection it is called for. Inserts parse the SQL text into ContentValues, other
 * statements go through execSQL and rawQuery, and failures become SQLiteLoggerException.
 */
package com.naver.kaleido;

import com.couchbase.lite.internal.database.ContentValues;
import com.couchbase.lite.internal.database.DatabasePlatformSupport;
import com.couchbase.lite.internal.database.cursor.Cursor;
import com.couchbase.lite.internal.database.sqlite.SQLiteConnection;
import com.couchbase.lite.internal.database.sqlite.SQLiteConnectionListener;
import com.couchbase.lite.internal.database.sqlite.SQLiteDatabase;
import com.couchbase.lite.util.NativeLibraryUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

class SQLiteLoggerJavaCouchbase extends SQLiteLogger implements SQLiteConnectionListener {

    /**
     * Passed unchanged as the open flags to openDatabase.
     */
    private static final int databaseOptions = 268435456;
    private SQLiteDatabase database;

    private String dbName;
    private char[] dbPassword;
    /**
     * Stays 0 for in-memory storage and becomes 4 for file storage; init passes it as the pool
     * size when opening the database.
     */
    private int connectionPoolSize = 0;
    private static final int WAL_CONNECTION_POOL_SIZE = 4;

    SQLiteLoggerJavaCouchbase(String dbName, String dbPassword) {
        // In-memory mode uses the SQLite name ":memory:"; otherwise the file is "<name>.db" in the
        // working directory, so name "log" run from /app gives /app/log.db.
        if (Config.Kaleido.getInMemoryStorage()) {
            this.dbName = ":memory:";
        } else {
            this.dbName = System.getProperty("user.dir") + "/" + dbName + ".db";
            connectionPoolSize = WAL_CONNECTION_POOL_SIZE;
        }
        // Kept as a char array for onOpen; a null password stays null.
        this.dbPassword = (dbPassword != null) ? dbPassword.toCharArray() : null;
    }

    /**
     * Returns the library's path in the temp directory. The file is copied there from the
     * classpath only when no file of that name exists yet, and an existing file is reused whatever
     * its contents. Returns null when the classpath resource is missing.
     */
    private static String extractLibraryPath(String libraryName) throws IOException {
        String libraryResourcePath = libraryResourcePathForWindows();

        // Initialize a path
        File dir = new File(System.getProperty("java.io.tmpdir"));
        String targetFolder = dir.getAbsolutePath();
        // System.mapLibraryName adds the platform prefix and suffix, giving "cbljavasqlcipher.dll"
        // on Windows.
        File targetFile = new File(targetFolder, System.mapLibraryName(libraryName));
        if (targetFile.exists()) {
            return targetFile.getPath();
        }

        // Try extracting from classpath
        InputStream libraryReader = NativeLibraryUtils.class.getResourceAsStream(libraryResourcePath);
        // The leading "/" in the resource path makes the lookup absolute, so NativeLibraryUtils
        // only decides which class loader is searched; a missing resource is logged and yields
        // null.
        if (libraryReader == null) {
            log.error("{} is not found in {}", libraryName, libraryResourcePath);
            return null;
        }

        // Copy to a local library
        FileOutputStream libraryWriter = new FileOutputStream(targetFile);
        try {
            int read = -1;
            byte[] buffer = new byte[1024];
            // Copies in 1 KB chunks until read returns -1 at end of stream; both streams are
            // closed in finally even if a write fails.
            while ((read = libraryReader.read(buffer)) != -1) {
                libraryWriter.write(buffer, 0, read);
            }
        } finally {
            libraryWriter.close();
            libraryReader.close();
        }
        return targetFile.getPath();
    }

    /**
     * Builds /native/windows/<arch>/<library file>, where arch is os.arch with non-word characters
     * removed, so "amd64" stays "amd64" and "x86-64" becomes "x8664".
     */
    private static String libraryResourcePathForWindows() {
        String path = "/native/windows";
        String archName = System.getProperty("os.arch");
        archName = archName.replaceAll("\\W", "").replace("-", "_");
        path += "/" + archName;
        String libFile = System.mapLibraryName("cbljavasqlcipher");
        path += "/" + libFile;
        return path;
    }

    public void init() {
        try {
            setupNativeResource();
            // The platform hook reports that no call runs on a main thread.
            SQLiteDatabase.setDatabasePlatformSupport(new DatabasePlatformSupport() {
                @Override
                public boolean isMainThread() {
                    return false;
                }
            });
            // This object is passed as the listener, so onOpen runs for the connections the
            // database opens.
            database = SQLiteDatabase.openDatabase(dbName, null, databaseOptions, connectionPoolSize, null, this);
            // Write-ahead logging is turned on only for file databases; in-memory stores skip it.
            if (!database.isInMemoryDatabase()) {
                database.enableWriteAheadLogging();
            }
        } catch (Exception e) {
            // Any setup failure, including one from native library extraction, surfaces here as
            // SQLiteLoggerException with the original class name and message.
            throw new SQLiteLoggerException(e.getClass().getName() + ": " + e.getMessage());
        }
        log.info("Opened database {} successfully", dbName);
    }

    public void execute(String sql) {
        // A null array tells execute(sql, args) to call execSQL without bind arguments.
        execute(sql, (Object[]) null);
    }

    public long insert(String sql, Object... args) {
        try {
            // Same parsing as the Android logger: the third space-separated word is the table, and
            // the first parenthesised list names the columns, matched to args by position.
            String table = sql.split(" ")[2];
            ContentValues cv = new ContentValues();
            String[] keys = sql.substring(sql.indexOf("(") + 1, sql.indexOf(")")).split(",");
            for (int i = 0; i < keys.length; i++) {

                String key = keys[i].trim();
                // Fewer args than columns throws here and is reported as SQLiteLoggerException;
                // values of types not listed below are left out of the row.
                Object arg = args[i];
                Class<? extends Object> clazz = arg == null ? null : arg.getClass();

                if (arg == null) {
                    cv.putNull(key);
                } else if (clazz == String.class) {
                    cv.put(key, (String) arg);
                } else if (clazz == Byte.class) {
                    cv.put(key, (Byte) arg);
                } else if (clazz == Short.class) {
                    cv.put(key, (Short) arg);
                } else if (clazz == Integer.class) {
                    cv.put(key, (Integer) arg);
                } else if (clazz == Long.class) {
                    cv.put(key, (Long) arg);
                } else if (clazz == Float.class) {
                    cv.put(key, (Float) arg);
                } else if (clazz == Double.class) {
                    cv.put(key, (Double) arg);
                } else if (clazz == Boolean.class) {
                    cv.put(key, (Boolean) arg);
                } else if (clazz == byte[].class) {
                    cv.put(key, (byte[]) arg);
                }
            }
            return database.insert(table, null, cv);
        } catch (Exception e) {
            throw new SQLiteLoggerException(e.getClass().getName() + ":" + e.getMessage());
        }
    }

    public void execute(String sql, Object... args) {
        try {
            if (args == null) {
                database.execSQL(sql);
            } else {
                database.execSQL(sql, args);
            }
        } catch (Exception e) {
            throw new SQLiteLoggerException(e.getClass().getName() + ": " + e.getMessage());
        }
    }

    public void query(QueryTask task, String sql, Object... args) {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, convertArgs(args));
            // A null cursor is passed on as null; otherwise it is wrapped in the package's cursor
            // type.
            task.handle(cursor == null ? null : new SQLiteCursorCouchbase(cursor));
            // success
        } catch (Exception e) {
            throw new SQLiteLoggerException(e.getClass().getName() + ": " + e.getMessage());
        } finally {
            if (cursor != null) {
                // Closed after the task returns or throws, so rows must be read inside handle.
                cursor.close();
            }
        }
    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    /**
     * Reports false whether or not beginTransaction has run; SQLiteLoggerWrapper keeps its own
     * transaction flag.
     */
    public boolean inTransaction() {
        return false;
    }

    public void endTransaction(boolean commit) {
        // Marking the transaction successful before endTransaction commits it; without the mark,
        // endTransaction rolls it back.
        if (commit) {
            database.setTransactionSuccessful();
        }
        database.endTransaction();
    }

    @Override
    public void close() {
        database.close();
    }

    @Override
    public void onOpen(SQLiteConnection connection) {
        // Double any quote so the password cannot end the quoted key
        connection.execute("PRAGMA key = \"" + new String(dbPassword).replace("\"", "\"\"") + "\"", null, null);
    }

    @Override
    public void onClose(SQLiteConnection connection) {
    }

    private void setupNativeResource() {
        String osName = System.getProperty("os.name");
        // Only Windows gets the library extracted; on other systems nothing is set here.
        if (osName.contains("Windows")) {
            try {
                String path = extractLibraryPath("cbljavasqlcipher");
                // If extraction returned null, setProperty throws NullPointerException, which is
                // reported as SQLiteLoggerException below.
                System.setProperty("com.couchbase.lite.lib.sqlcipher.path", path);
            } catch (Exception e) {
                throw new SQLiteLoggerException(e.getClass().getName() + ": " + e.getMessage());
            }
        }
    }

    private String[] convertArgs(Object[] args) {
        String[] targetArgs;
        if (args == null) {
            targetArgs = null;
        } else {
            targetArgs = new String[args.length];
            for (int i = 0; i < args.length; i++) {
                // String.valueOf turns a null element into the string "null", not SQL NULL.
                targetArgs[i] = String.valueOf(args[i]);
            }
        }
        return targetArgs;
    }
}
