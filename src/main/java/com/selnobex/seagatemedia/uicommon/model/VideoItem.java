/*
 * Video entry on RemoteFile with five tag strings, a formatted duration and a current-item flag.
 * One constructor is the full form, the second passes an empty description, and the third also
 * formats an int duration in seconds; only the third sets the duration text. Three format checks
 * read the extension in remoteName. isSupported has the longest reject list. isCompatibleVideo
 * drops mov, m4v and flv from that list. isCompatibleContainer accepts only wav, 3gp and mp4. The
 * alias methods forward to these checks and to the inherited path test.
 */
package com.selnobex.seagatemedia.uicommon.model;

import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;
import com.selnobex.seagatemedia.uicommon.model.meta.annotation.TypeMarker;

/**
 * Video entry.
 */
@TypeMarker
public final class VideoItem extends RemoteFile {
    private String album;
    private String genre;
    private String director;
    private String studio;
    private String description;

    /**
     * Set only by the constructor taking an int duration, so getDuration and getFormattedDuration
     * return null for the other two.
     */
    private String formattedDuration;
    /**
     * False until setCurrentItem changes it.
     */
    private boolean currentItem;

    public VideoItem(String name, String path, CloudProvider provider, String album,
            String remoteId, String genre, String director, String studio,
            long size, String remoteName, long modifiedMillis, String description) {
        super(name, path, provider, remoteId, size, remoteName, modifiedMillis);
        this.album = album;
        this.genre = genre;
        this.director = director;
        this.studio = studio;
        this.description = description;

    }

    public VideoItem(String name, String path, CloudProvider provider, String album,
            String remoteId, String genre, String director, String studio,
            long size, String remoteName, long modifiedMillis) {
        this(name, path, provider, album, remoteId, genre, director, studio,
                size, remoteName, modifiedMillis, "");
    }

    public VideoItem(String name, String path, CloudProvider provider, String album,
            String remoteId, String genre, String director, String studio,
            long size, String remoteName, long modifiedMillis, int duration) {
        // Chains first so every other field is set, then formats the duration. formatElapsedTime
        // takes seconds, so 3725 gives "1:02:05".
        this(name, path, provider, album, remoteId, genre, director, studio,
                size, remoteName, modifiedMillis, "");
        this.formattedDuration =
                DateUtils.formatElapsedTime(duration);
    }



    public String getFormattedDuration() {
        return formattedDuration;
    }

    public String getAlbum() {
        return album;
    }

    public String getGenre() {
        return genre;
    }

    public String getDirector() {
        return director;
    }

    public String getStudio() {
        return studio;
    }

    public String getDescription() {
        return description;
    }

	/**
	 * Get video codecs supported.
	 * 
	 * @return True for video is support.
	 */
	@Override
	public boolean isSupported() {
		// Every dot is removed, so ".MKV" and "mkv" compare the same.
		String fileExt = remoteName;

		if (null != fileExt && fileExt.contains(".")) {
			fileExt = fileExt.replace(".", "");
		}
		// mkv is rejected only below ICE_CREAM_SANDWICH. The other listed extensions are rejected
		// on every version in any letter case. A null or empty extension fails first, so the later
		// equalsIgnoreCase calls never see null.
		if ((TextUtils.isEmpty(fileExt) == false)
				&& (fileExt.equalsIgnoreCase("mkv") == false || Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				&& fileExt.equalsIgnoreCase("wmv") == false
				&& fileExt.equalsIgnoreCase("avi") == false
				&& fileExt.equalsIgnoreCase("mov") == false
				&& fileExt.equalsIgnoreCase("mpeg") == false
				&& fileExt.equalsIgnoreCase("mpg") == false
				&& fileExt.equalsIgnoreCase("m4v") == false
				&& fileExt.equalsIgnoreCase("flv") == false
				&& fileExt.equalsIgnoreCase("iso") == false
				&& fileExt.equalsIgnoreCase("mts") == false
				&& fileExt.equalsIgnoreCase("m2ts") == false
				&& fileExt.equalsIgnoreCase("divx") == false) {
			return true;
		} else {
			return false;
		}
	}
	
	
	/**
	 * Check if the video codec is in the compatible set.
	 * 
	 * @return True for video is support.
	 */
	public boolean isCompatibleVideo() {
		String fileExt = remoteName;

		if (null != fileExt && fileExt.contains(".")) {
			fileExt = fileExt.replace(".", "");
		}
		// Same test as isSupported except that mov, m4v and flv pass. ".mov" gives isSupported
		// false but isCompatibleVideo true, so isPlayableInternally and isNativeFormat disagree
		// for it.
		if ((TextUtils.isEmpty(fileExt) == false)
				&& (fileExt.equalsIgnoreCase("mkv") == false || Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				&& fileExt.equalsIgnoreCase("wmv") == false
				&& fileExt.equalsIgnoreCase("avi") == false
				&& fileExt.equalsIgnoreCase("mpeg") == false
				&& fileExt.equalsIgnoreCase("mpg") == false
				&& fileExt.equalsIgnoreCase("iso") == false
				&& fileExt.equalsIgnoreCase("mts") == false
				&& fileExt.equalsIgnoreCase("m2ts") == false
				&& fileExt.equalsIgnoreCase("divx") == false) {
			return true;
		} else {
			return false;
		}
	}
	
	
	/**
	 * Check if the container is one of wav, 3gp or mp4.
	 * 
	 * @return True for video is compatible.
	 */
	public boolean isCompatibleContainer() {
		// Adds a leading dot only when remoteName has none, then needs an exact case-insensitive
		// match. "MP4" passes. contains is called on remoteName directly, so it must be non-null.
		String fileExt = ((remoteName.contains(".")) ? remoteName : "." + remoteName);

		return (fileExt.equalsIgnoreCase(".wav") || fileExt.equalsIgnoreCase(".3gp") || fileExt
				.equalsIgnoreCase(".mp4"));
	}
	
	

    public String getCreationDate() {
        // Uses the text RemoteFile formatted in its constructor, whose time unit depends on
        // whether the path is local.
        return getModifiedText();
    }

    /**
     * The director slot holds the video's year.
     */
    public String getDate() {
        return director;
    }

    public String getDuration() {
        return formattedDuration;
    }

    public String getFormat() {
        return remoteName;
    }

    public String getHeaderName() {
        return remoteId;
    }

    /**
     * The genre slot holds the title the lists show (the name slot when it is empty).
     */
    @Override
    public String getTitle() {
        return TextUtils.isEmpty(genre) ? remoteId : genre;
    }

    public String getId() {
        // Returns the inherited name, not remoteId.
        return getName();
    }

    /**
     * The album slot holds the URL of the video's thumbnail.
     */
    public String getPosterUrl() {
        return album;
    }

    public String getPreviewUrl() {
        return album;
    }

    public boolean isCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(boolean currentItem) {
        this.currentItem = currentItem;
    }

    public boolean isDownloaded() {
        // True for any non-null path not starting with "http", using FileEntry's prefix test.
        return isLocalPath();
    }

    public boolean isNativeFormat() {
        return isCompatibleVideo();
    }

    public boolean isPlayableInternally() {
        return isSupported();
    }
}
