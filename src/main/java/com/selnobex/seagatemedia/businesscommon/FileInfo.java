/*
 * Holds one file's metadata, local path and priority, with download state and type kept as enums
 * that convert to and from fixed integer codes. Identity rests on id alone: equals and hashCode
 * use only id, and equals accepts only objects whose class is exactly FileInfo. Queue comparison
 * and copying go through the isChanged and onChanged hooks, which here return false and do
 * nothing.
 */
package com.selnobex.seagatemedia.businesscommon;

public class FileInfo implements Queueable {

    private String name;
    private String id; //unique file id, used for equality
    private String path;
    private Long size;
    private FileType type;
    /**
     * Defaults to NOT_DOWNLOADED, so isDownloaded() is false for a new object.
     */
    private DownloadState state = DownloadState.NOT_DOWNLOADED;
    private Long modifiedTime;
    private String hash;
    private String url;
    private String parentId;

    private String localPath;
    private Integer priority;

    @Override
    public boolean isEqualTo(Object other) {
        // The cast throws ClassCastException for a non-FileInfo argument. The result is whatever
        // isChanged returns, which is false in this class.
        return isChanged((FileInfo) other);
    }

    @Override
    public void copyFrom(Object item) {
        onChanged((FileInfo) item);
    }

    public void onChanged(FileInfo item) {
    }

    public boolean isChanged(FileInfo item) {
        return false;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public FileType getType() {
        return type;
    }

    public void setType(FileType type) {
        this.type = type;
    }

    public DownloadState getState() {
        return state;
    }

    public void setState(DownloadState state) {
        this.state = state;
    }

    public Long getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(Long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    /**
     * True for both IN_PROGRESS and DOWNLOADED, so a partly downloaded file counts as downloaded.
     */
    public boolean isDownloaded() {
        return state != DownloadState.NOT_DOWNLOADED ;
    }

    public enum DownloadState {
        NOT_DOWNLOADED(1),
        IN_PROGRESS(2),
        DOWNLOADED(3);

        /**
         * The code is fixed per constant and independent of ordinal, e.g. NOT_DOWNLOADED has code
         * 1 but ordinal 0.
         */
        private int code;

        DownloadState(int code) {
            this.code = code;
        }

        /**
         * Inverse of getCode: 2 returns IN_PROGRESS, and any code outside 1–3 throws
         * IllegalArgumentException rather than returning null.
         */
        public static DownloadState fromCode(int code) {

            switch (code) {
                case 1:
                    return NOT_DOWNLOADED;
                case 2:
                    return IN_PROGRESS;
                case 3:
                    return DOWNLOADED;
                default:
                    throw new IllegalArgumentException("Unknown download state: " + code);
            }
        }

        public int getCode() {
            return code;
        }
    }

    public enum FileType {
        FOLDER(1),
        VIDEO(2),
        AUDIO(3),
        PICTURE(4),
        DOCUMENT(5),
        OTHER(6);

        private int code;

        FileType(int code) {
            this.code = code;
        }

        /**
         * Maps codes 1–6 back to constants, e.g. 4 gives PICTURE. Any other code throws
         * IllegalArgumentException.
         */
        public static FileType fromCode(int code) {
            switch (code) {
                case 1:
                    return FOLDER;
                case 2:
                    return VIDEO;
                case 3:
                    return AUDIO;
                case 4:
                    return PICTURE;
                case 5:
                    return DOCUMENT;
                case 6:
                    return OTHER;
                default:
                    throw new IllegalArgumentException("Unknown type: " + code);
            }
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Hashes only id, in line with equals. A null id hashes to 0, so all objects without an id
     * share one bucket.
     */
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    public boolean equals(Object other) {
        // An exact class check rather than instanceof, so a subclass instance never compares
        // equal, even to a FileInfo with the same id. Two null ids count as equal.
        if (other != null && other.getClass() == FileInfo.class) {
            final String otherId = ((FileInfo) other).id;
            return id == null ? otherId == null : id.equals(otherId);
        } else {
            return false;
        }
    }
}
