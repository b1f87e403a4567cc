package com.naver.kaleido;

import java.io.File;

/**
 * Plain Java StorageManager: each workspace is the SQLite file "workspace.db" in the working
 * directory, encrypted when a password is given.
 */
class SQLiteStorageManagerJava extends StorageManager {
    private final String databasePassword;

    public SQLiteStorageManagerJava(String databasePassword) {
        this.databasePassword = databasePassword;
    }

    @Override
    protected File[] getDatabaseFiles(String workspace) {
        File[] dbFiles = new File[3];
        dbFiles[0] = new File(workspace + ".db");
        dbFiles[1] = new File(workspace + ".db-wal");
        dbFiles[2] = new File(workspace + ".db-shm");
        return dbFiles;
    }

    @Override
    protected Storage create(String workspace) {
        SQLiteLogger logger = SQLiteLoggerJavaFactory.create(workspace, databasePassword);
        logger.init();
        Storage storage = new SQLiteStorage(logger);
        storage.initWorkspaceTables();
        return storage;
    }
}
