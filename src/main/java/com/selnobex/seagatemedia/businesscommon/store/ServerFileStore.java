package com.selnobex.seagatemedia.businesscommon.store;

import com.selnobex.seagatemedia.businesscommon.FileInfo;

import java.util.List;

/**
 * <p>Server files stored per server.</p>
 */
public class ServerFileStore extends Store<FileInfo> {

    private ServerFilePersistentStore persistentStore;
    private String serverId;

    /**
     * Builds new ServerFileStore object
     * @param serverId
     */
    public ServerFileStore(String serverId) {
        // Both fields must be set before load runs because load reads them. items is already a
        // Vector from the Store constructor.
        persistentStore = new ServerFilePersistentStore();
        this.serverId = serverId;
        load(true);
    }

    @Override
    public PersistentStore<FileInfo> getPersistentStore() {
        return persistentStore;
    }

    /**
     * The notification flag is ignored. A null serverId is matched as the text 'null', and a'b is
     * matched as 'a''b'.
     */
    @Override
    protected void load(boolean notification) {
        // Load the entries of this server from persistent store; quotes are escaped for the SQL literal.
        List<FileInfo> list = getPersistentStore().listByFilter(
                "server_id='" + String.valueOf(serverId).replace("'", "''") + "'");
        for (FileInfo info : list) {
            items.add(info);
        }
    }
}
