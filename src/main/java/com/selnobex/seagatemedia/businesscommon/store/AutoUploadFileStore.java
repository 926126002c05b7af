package com.selnobex.seagatemedia.businesscommon.store;

import java.util.ArrayList;

/**
 * The Class AutoUploadFileStore is responsible for storing upload
 * files.
 */

public class AutoUploadFileStore extends UploadFileStore {

    /**
     * Instantiates a new auto upload file store for any server.
     */
    public AutoUploadFileStore() {
        // Both constructors use the auto_upload_files persistent store and differ only in
        // serverId.
        persistentStore = new AutoUploadFilePersistentStore();
        serverId = null;
    }

    /**
     * Instantiates a new auto upload file store for server specified
     * by given serverId.
     * 
     * @param serverId the server id for which auto upload file store
     * is created.
     */
    public AutoUploadFileStore(String serverId) {
        persistentStore = new AutoUploadFilePersistentStore();
        this.serverId = serverId;
    }

    /**
     * Clear File entries for all servers.
     */
    public void clearDBForAllServers(){
        // Swaps in a new empty in-memory list before calling clear().
        items = new ArrayList<>();
        clear();
    }
}
