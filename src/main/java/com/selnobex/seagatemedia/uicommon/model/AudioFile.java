/*
 * Audio entry on top of RemoteFile. It adds tag strings, a duration, a DRM flag and a change-image
 * flag. The full constructor stores the duration, the shorter one delegates to it with a duration
 * of 0, and the DRM form sets only the DRM flag. Accessors read fields under other names:
 * getArtist reads genre, getAlbum and getAlbumName read composer, and the cover and artwork URLs
 * read the artist field. isSupported filters by the extension held in remoteName and drives
 * isPlayable and canPlayLocally. isCommonAudioFormat drives isExcludedFromCast.
 */
package com.selnobex.seagatemedia.uicommon.model;

import android.text.format.DateUtils;

import android.os.Build;
import android.text.TextUtils;
import com.selnobex.seagatemedia.uicommon.model.meta.annotation.TypeMarker;

/**
 * A audio file entry.
 */
@TypeMarker

public final class AudioFile extends RemoteFile {

    private String artist;
    private String album;
    private String genre;
    private String composer;
    private String lyrics;
    private long durationMillis;
    /**
     * Set only by the constructor that takes isDrm. The other two constructors leave it false, so
     * for them isSupported depends on the extension alone.
     */
    private boolean drmProtected;
    private boolean changeImage;

    public AudioFile(String name,
                     String path,
                     CloudProvider provider,
                     String artist,
                     String remoteId,
                     String album,
                     String genre,
                     String composer,
                     String lyrics,
                     long size,
                     String remoteName,
                     long modifiedMillis,
                     long durationMillis) {
        super(name, path, provider, remoteId, size, remoteName, modifiedMillis);
        this.artist = artist;
        this.album = album;
        this.genre = genre;
        this.composer = composer;
        this.lyrics = lyrics;
        this.durationMillis = durationMillis;
    }

    public AudioFile(String name,
                     String path,
                     CloudProvider provider,
                     String artist,
                     String remoteId,
                     String album,
                     String genre,
                     String composer,
                     String lyrics,
                     long size,
                     String remoteName,
                     long modifiedMillis) {
        // Passes a duration of 0. getDuration then formats "00:00" whenever the lyrics slot is
        // null, empty or starts with '#'.
        this(name, path, provider, artist, remoteId, album, genre,
                composer, lyrics, size, remoteName, modifiedMillis, 0L);
    }

    /**
     * This constructor does not chain to the full one. durationMillis stays 0 while drmProtected
     * takes isDrm.
     */
    public AudioFile(String name,
                     String path,
                     CloudProvider provider,
                     String artist,
                     String remoteId,
                     String album,
                     String genre,
                     String composer,
                     String lyrics,
                     long size,
                     String remoteName,
                     long modifiedMillis,
                     boolean isDrm) {
        super(name, path, provider, remoteId, size, remoteName, modifiedMillis);
        this.artist = artist;
        this.album = album;
        this.genre = genre;
        this.composer = composer;
        this.lyrics = lyrics;
        drmProtected = isDrm;
    }

    /**
     * Callers pass the cover, file name, title, artist, album and length in the artist, remote id,
     * album, genre, composer and lyrics slots: the artist is in the genre slot.
     */
    public String getArtist() {
        return genre;
    }

    /**
     * The composer slot holds the album.
     */
    public String getAlbum() {
        return composer;
    }

    /**
     * The album slot holds the title (the name slot when it is empty).
     */
    @Override
    public String getTitle() {
        return TextUtils.isEmpty(album) ? remoteId : album;
    }

    public String getGenre() {
        return genre;
    }

    public String getComposer() {
        return composer;
    }

    public String getLyrics() {
        return lyrics;
    }

    public boolean isDrmProtected() {
        return drmProtected;
    }

    @Override
    public boolean isSupported() {
        // Works on a local copy of remoteName. Every dot is removed, so ".mp3" and "mp3" both
        // become "mp3".
        String fileExt = remoteName;

        if (null != fileExt && fileExt.contains(".")) {
            fileExt = fileExt.replace(".", "");
        }
        // Rejects DRM-protected files, a null or empty extension, and wma, mid and ac3 in any
        // letter case. flac is rejected only below HONEYCOMB_MR1. The empty check comes first, so
        // a null fileExt never reaches equalsIgnoreCase. For example, ".FLAC" on a newer device
        // passes.
        return !isDrmProtected()
                && (false == TextUtils.isEmpty(fileExt))
                && fileExt.equalsIgnoreCase("wma") == false
                && fileExt.equalsIgnoreCase("mid") == false
                && fileExt.equalsIgnoreCase("ac3") == false
                && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 || fileExt.equalsIgnoreCase("flac") == false);
    }

    /**
     * Check if the audio format is one of mp3, wav, m4a or flac.
     * 
     * @return True if it is.
     */
    public boolean isCommonAudioFormat() {
        // Adds a leading dot only when remoteName has none, then requires the whole string to
        // equal one of the four dotted extensions. "mp3" and ".MP3" both match. contains is called
        // on remoteName directly, so remoteName must be non-null here.
        String fileExt = ((remoteName.contains(".")) ? remoteName : "." + remoteName);

        return (fileExt.equalsIgnoreCase(".mp3") || fileExt.equalsIgnoreCase(".wav")
                || fileExt.equalsIgnoreCase(".m4a") || fileExt.equalsIgnoreCase(".flac"));
    }

    public String getAlbumName() {
        return composer;
    }

    /**
     * The artist slot holds the URL of the cover.
     */
    public String getCoverUrl() {
        return artist;
    }

    public String getArtworkUrl() {
        return artist;
    }

    public String getSongUrl() {
        return getPath();
    }

    public String getIconName() {
        return remoteName;
    }

    public String getHeaderTitle() {
        return remoteId;
    }

    public String getSectionKey() {
        return getGroupKey();
    }

    public long getCreationDate() {
        return modifiedMillis;
    }

    /**
     * The lyrics slot holds the length as the drive writes it ("#Unknown" when it gives none).
     */
    public String getDuration() {
        // A null, empty or '#'-prefixed lyrics value falls back to durationMillis. The value is
        // divided by 1000 because formatElapsedTime takes seconds, so 185000 ms gives "03:05". Any
        // other lyrics text is returned unchanged.
        return TextUtils.isEmpty(lyrics) || lyrics.startsWith("#") ? DateUtils.formatElapsedTime(durationMillis / 1000) : lyrics;
    }

    public boolean isPlayable() {
        // isPlayable and canPlayLocally both forward to isSupported, so editing its extension list
        // changes both answers.
        return isSupported();
    }

    public boolean canPlayLocally() {
        return isSupported();
    }

    /**
     * A cast device plays only the common formats.
     */
    public boolean isExcludedFromCast() {
        // True for any extension outside mp3, wav, m4a and flac. A file can therefore be supported
        // yet excluded: ".ogg" passes isSupported but fails isCommonAudioFormat.
        return !isCommonAudioFormat();
    }

    public void setChangeImage(boolean changeImage) {
        this.changeImage = changeImage;
    }

    public boolean isChangeImage() {
        return changeImage;
    }
}
