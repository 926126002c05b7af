package com.selnobex.seagatemedia.data.beans.json;

import com.google.gson.annotations.SerializedName;
import com.selnobex.seagatemedia.businesscommon.types.MediaCategory;

/**
 * A file or folder of the drive, filled by Gson from the items of a list reply. The folder and
 * partition flags are not on the wire; the list responses set them.
 */
public class ServerFile extends ServerItem {

    /** Kind of a partition folder at the root of a partitioned drive. */
    public enum PartType {
        PRIMARY,
        PRIVATE,
        OTHER
    }

    @SerializedName("name")
    private String name;
    @SerializedName("thumbUrl")
    private String thumbUrl;
    @SerializedName("type")
    private String type;
    @SerializedName("extension")
    private String extension;
    @SerializedName("creationTime")
    private long creationTime;
    @SerializedName("id")
    private String id;
    @SerializedName("year")
    private String year;
    @SerializedName("genre")
    private String genre;
    @SerializedName("artist")
    private String artist;
    @SerializedName("album")
    private String album;
    @SerializedName("length")
    private String length;
    @SerializedName("dateTimeTaken")
    private String dateTimeTaken;
    @SerializedName("isDeleted")
    private boolean isDeleted;
    @SerializedName("partType")
    private PartType partType;
    @SerializedName("isFolder")
    private boolean folder;

    private boolean primaryPartition;
    private boolean privateFolderPartition;
    private boolean photoDateTaken;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    /** The wire value ("VIDEO", "PHOTO", "MUSIC", "DOC", "Uncategorised"); null when unknown. */
    public MediaCategory getType() {
        return type == null ? null : MediaCategory.fromValue(type);
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getExtension() {
        return extension;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public String getId() {
        return id;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getGenre() {
        return genre;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getLength() {
        return length;
    }

    public String getDateTimeTaken() {
        return dateTimeTaken;
    }

    public boolean getIsDeleted() {
        return isDeleted;
    }

    public PartType getPartType() {
        return partType;
    }

    public boolean isFolder() {
        return folder;
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    public boolean isPrimaryPartition() {
        return primaryPartition;
    }

    public void setPrimaryPartition(boolean primaryPartition) {
        this.primaryPartition = primaryPartition;
    }

    public boolean isPrivateFolderPartition() {
        return privateFolderPartition;
    }

    public void setPrivateFolderPartition(boolean privateFolderPartition) {
        this.privateFolderPartition = privateFolderPartition;
    }


    public void setPhotoDateTaken(boolean photoDateTaken) {
        this.photoDateTaken = photoDateTaken;
    }
}
