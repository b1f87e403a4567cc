package com.naver.kaleido;

import java.io.File;

import android.content.Context;

/**
 * Android StorageManager whose workspaces are SQLite database files opened with a password.
 */
class SQLiteStorageManagerAndroid extends StorageManager {
    private Context context;
    private SQLiteHelper helper;
    private String databasePassword;

    public SQLiteStorageManagerAndroid(Context context, String databasePassword) {
        this.context = context;
        this.databasePassword = databasePassword;
    }

    protected File[] getDatabaseFiles(String workspace) {
        // The main database file plus its -wal and -shm companions. existStorage requires only
        // the main file; removeStorage deletes each of the three that exists.
        File[] dbFiles = new File[3];
        dbFiles[0] = context.getDatabasePath(workspace);
        dbFiles[1] = new File(dbFiles[0].getPath() + "-wal");
        dbFiles[2] = new File(dbFiles[0].getPath() + "-shm");
        return dbFiles;
    }

    protected Storage create(String workspace) {
        // Each create replaces the helper held so far. The last argument is 1.
        helper = new SQLiteHelper(context, workspace, databasePassword, 1);
        SQLiteLogger logger = new SQLiteLoggerAndroid(helper.getWritableDatabase(databasePassword));
        Storage storage = new SQLiteStorage(logger);
        storage.initWorkspaceTables();
        return storage;
    }
}
