package com.selnobex.seagatemedia.businesscommon.store;

/**
 * The Class AutoUploadFilePersistentStore provides persistent
 * storage to store the data for table with name
 * "auto_upload_files".
 */

public class AutoUploadFilePersistentStore extends UploadFilePersistentStore {
    /**
     * Only the table name is overridden; every other behaviour comes from
     * UploadFilePersistentStore.
     */
    private static final String TABLE_NAME = "auto_upload_files";

    /**
     * Returns the static string for table name.
     * 
     * @return the static string for table name.
     */
    @Override
    protected String getTableName() {
        return TABLE_NAME;
    }

}
