/*
 * Image entry on RemoteFile. It holds a thumbnail path, an exif-date slot, a raw flag and an
 * alt-text slot. The constructors differ only in raw, which defaults to false, and altText, which
 * defaults to "". isSupported rejects raw-flagged files and a list of extensions read from
 * remoteName, and isHidden is its negation. isCastRestricted looks only at the raw flag. getTitle
 * prefers the exif-date slot and falls back to remoteId.
 */
package com.selnobex.seagatemedia.uicommon.model;

import android.text.TextUtils;
import com.selnobex.seagatemedia.uicommon.model.meta.annotation.TypeMarker;

/**
 * A image file entry.
 */
@TypeMarker
public final class ImageFile extends RemoteFile {
    private String thumbnailPath;
    private String exifDate;
    private boolean raw;
    /**
     * Empty string rather than null when the nine-argument constructor is used.
     */
    private String altText;

    public ImageFile(String remoteName,
                     String path,
                     CloudProvider provider,
                     String thumbnailPath,
                     String displayName,
                     String exifDate,
                     long size,
                     String description,
                     long dateAdded) {
        // RemoteFile slots get different names here. displayName becomes remoteId, which
        // getFileGuid returns and getTitle falls back to. description becomes remoteName, the
        // extension that isSupported tests. dateAdded becomes modifiedMillis.
        super(remoteName, path, provider, displayName, size, description, dateAdded);
        this.thumbnailPath = thumbnailPath;
        this.exifDate = exifDate;
        altText = "";
    }

    public ImageFile(String remoteName,
                     String path,
                     CloudProvider provider,
                     String thumbnailPath,
                     String displayName,
                     String exifDate,
                     long size,
                     String description,
                     long dateAdded,
                     String altText) {
        super(remoteName, path, provider, displayName, size, description, dateAdded);
        this.thumbnailPath = thumbnailPath;
        this.exifDate = exifDate;
        this.altText = altText;
    }

    public ImageFile(String remoteName,
                     String path,
                     CloudProvider provider,
                     String thumbnailPath,
                     String displayName,
                     String exifDate,
                     long size,
                     String description,
                     long dateAdded,
                     boolean raw,
                     String altText) {
        super(remoteName, path, provider, displayName, size, description, dateAdded);
        this.thumbnailPath = thumbnailPath;
        this.exifDate = exifDate;
        this.raw = raw;
        this.altText = altText;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    @Override
    public String getThumbnailUrl() {
        // Returns the thumbnail path, so FileEntry.getResizeUrl yields it as well.
        return thumbnailPath;
    }

    public String getExifDate() {
        return exifDate;
    }

    public boolean isRaw() {
        return raw;
    }

    public String getAltText() {
        return altText;
    }

    @Override
    public boolean isSupported() {
        // Every dot is stripped before comparing, so ".JPG" becomes "JPG".
        String fileExt = remoteName;

        if (null != fileExt && fileExt.contains(".")) {
            fileExt = fileExt.replace(".", "");
        }
        // Fails for raw-flagged files, a null or empty extension, and each listed extension in any
        // letter case. The empty check comes first, so null never reaches equalsIgnoreCase. For
        // example, ".png" passes while ".Tiff" and ".NEF" fail. Removing a line here also changes
        // isHidden.
        return !isRaw()
                && (false == TextUtils.isEmpty(fileExt))
                && fileExt.equalsIgnoreCase("tif") == false
                && fileExt.equalsIgnoreCase("tiff") == false
                && fileExt.equalsIgnoreCase("ico") == false
                && fileExt.equalsIgnoreCase("raw") == false
                && fileExt.equalsIgnoreCase("tga") == false
                && fileExt.equalsIgnoreCase("svg") == false
                && fileExt.equalsIgnoreCase("webp") == false
                && fileExt.equalsIgnoreCase("wbmp") == false
                && fileExt.equalsIgnoreCase("cr2") == false
                && fileExt.equalsIgnoreCase("crw") == false
                && fileExt.equalsIgnoreCase("nef") == false
                && fileExt.equalsIgnoreCase("nrw") == false
                && fileExt.equalsIgnoreCase("arw") == false
                && fileExt.equalsIgnoreCase("srf") == false
                && fileExt.equalsIgnoreCase("sr2") == false
                && fileExt.equalsIgnoreCase("craw") == false;
    }

    /**
     * The exif date slot holds the title the lists show (the name slot when it is empty).
     */
    @Override
    public String getTitle() {
        return TextUtils.isEmpty(exifDate) ? remoteId : exifDate;
    }

    public String getFileGuid() {
        return remoteId;
    }

    /**
     * The alt text slot holds the orientation the drive gives.
     */
    public String getOrientation() {
        return altText;
    }

    public boolean isCastRestricted() {
        // Depends on the raw flag only, not the extension. A ".cr2" file not flagged raw is hidden
        // through isHidden but not cast-restricted.
        return isRaw();
    }

    public boolean isHidden() {
        return !isSupported();
    }
}
