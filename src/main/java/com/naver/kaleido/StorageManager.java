package com.naver.kaleido;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Caches one Storage per workspace name. Every getter that returns a storage adds a reference,
 * which close(workspace) releases.
 */
abstract class StorageManager {
    static final Logger log = LoggerFactory.getLogger(new Object() {
    }.getClass().getEnclosingClass());

    /**
     * Guarded by synchronizing on the map itself.
     */
    protected final Map<String, Storage> storages = new HashMap<String, Storage>();

    public Storage getStorageIfExist(String workspace) {
        synchronized (storages) {
            Storage storage = doGetLoadedStorage(workspace);
            if (storage != null) {
                return storage;
            }
            // Returns null only when the workspace is neither loaded nor has its main database
            // file.
            return (existStorage(workspace) ? createStorage(workspace) : null);
        }
    }

    private Storage doGetLoadedStorage(String workspace) {
        Storage storage = storages.get(workspace);
        // An entry whose count has dropped to 0 is treated as not loaded and gets recreated.
        if (storage == null || !storage.isOpened()) {
            return null;
        } else {
            storage.ref();
            return storage;
        }
    }

    public Storage getStorage(String workspace) {
        synchronized (storages) {
            Storage storage = doGetLoadedStorage(workspace);
            if (storage == null) {
                return createStorage(workspace);
            } else {
                return storage;
            }
        }
    }

    public boolean isLoaded(String workspace) {
        synchronized (storages) {
            // Counts any map entry, whether opened or not.
            return storages.get(workspace) != null;
        }
    }

    public void close(String workspace) {
        synchronized (storages) {
            Storage storage = storages.get(workspace);
            // The workspace must be loaded. Only the last release closes the storage and drops its
            // entry.
            storage.close();
            if (!storage.isOpened()) {
                log.info("Storage {} is closed", workspace);
                storages.remove(workspace);
            }
        }
    }

    public Storage createStorage(String workspace) {
        synchronized (storages) {
            Storage storage = storages.get(workspace);
            // A missing or fully released entry is replaced by a new storage before the reference
            // is taken.
            if (storage == null || !storage.isOpened()) {
                storage = create(workspace);
                storages.put(workspace, storage);
            }
            storage.ref();
            return storage;
        }
    }

    public boolean existStorage(String workspace) {
        File[] f = getDatabaseFiles(workspace);
        // The main database file (the first one) must exist as a regular file; the journal
        // files beside it exist only while a database in WAL mode is open.
        if (existFile(f[0])) {
            log.info("Workspace database exists");
            return true;
        }
        return false;
    }

    /**
     * Closes a loaded storage once and deletes each file that exists. The result says whether a
     * map entry was removed, not whether any files were deleted.
     */
    public boolean removeStorage(String workspace) {
        synchronized (storages) {
            Storage s = storages.get(workspace);
            if (s != null) {
                s.close();
            }
            File[] f = getDatabaseFiles(workspace);
            for (int i = 0; i < f.length; i++) {
                if (existFile(f[i]) && f[i].delete()) {
                    log.info("Successfully removed {}", f[i].getName());
                }
            }
            return storages.remove(workspace) != null;
        }
    }

    private boolean existFile(File f) {
        return (f != null && f.exists() && !f.isDirectory());
    }

    private boolean existAllFiles(File[] f) {
        for (File file : f) {
            if (!existFile(file)) return false;
        }
        return true;
    }

    /**
     * Returns the database files of the given workspace
     *
     * @return an array of the database files of the workspace
     */
    protected abstract File[] getDatabaseFiles(String workspace);

    /**
     * Creates a new Storage implementation to be used to handle the workspace
     *
     * @return the created Storage based on an actual database implementation
     */
    protected abstract Storage create(String workspace);

}
