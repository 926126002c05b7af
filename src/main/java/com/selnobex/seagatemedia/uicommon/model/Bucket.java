/*
 * Folder bucket with a name, a path and a file count, kept in its own fields rather than in
 * Collection2's. The path is returned by both getDisplayLabel and getDateTaken.
 */
package com.selnobex.seagatemedia.uicommon.model;

import com.selnobex.seagatemedia.uicommon.model.meta.annotation.TypeMarker;

@TypeMarker

public class Bucket extends Collection2 {
    private String bucketName;
    private String bucketPath;
    private int fileCount;

    public Bucket(String bucketName, String bucketPath, int fileCount) {
        // Gives Collection2 a null name and path. Any inherited name-based accessor therefore sees
        // null, and only this class's fields carry the data.
        super(null, null);
        this.bucketName = bucketName;
        this.bucketPath = bucketPath;
        this.fileCount = fileCount;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getBucketPath() {
        return bucketPath;
    }

    public int getFileCount() {
        return fileCount;
    }

    @Override
    public String getDisplayLabel() {
        return getBucketPath();
    }

    /**
     * The bucket path holds the date the photos were taken.
     */
    public String getDateTaken() {
        return bucketPath;
    }
}
