/*
 * Maps a user action, and for delete and rename also the kind of list being shown, to a new
 * FileOperation subclass. Most actions return a fixed operation. Delete picks among album, file,
 * playlist-entry, local and playlist deletions by content list type, and rename picks by the
 * type's enum position. Any unmatched combination, including delete or rename with a null list
 * type, yields null, so callers must check the result.
 */
package com.selnobex.seagatemedia.ui.actions;

import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.ItemAction;

/**
 * Creates a subclass of {@link FileOperation} depending on the type supplied by
 * the caller
 */
public final class OperationFactory {
    /**
     * Creates the operation.
     * 
     * @param actionType
     *            the action type
     * @param contentListType
     *            the content list type
     * @return the file operation
     */
    public static FileOperation createOperation(ItemAction actionType, ContentListType contentListType) {
        switch (actionType) {
        case DOWNLOAD:
            return new DownloadEnqueueTask();
        case UPLOAD:
            return new UploadAction();
        case COPY:
            return new CopyOperation();
        case MOVE:
            return new FileMover();
        case DELETE:
            // A null list type skips the inner switch and falls through to the final return null.
            if (contentListType != null) {
                switch (contentListType) {
                case DOCUMENT_ALBUMS:
                case MUSIC_ALBUMS:
                case PHOTOS_ALBUMS:
                case VIDEO_ALBUMS:
                    // Album and playlist deletions receive the list type through a setter before
                    // being returned.
                    DeleteAlbumsTask deleteAlbumsTask = new DeleteAlbumsTask();
                    deleteAlbumsTask.setAlbumType(contentListType);
                    return deleteAlbumsTask;
                case MUSIC_ALBUM_SONGS:
                case MUSIC_ARTIST_SONGS:
                case MUSIC_GENRE_SONGS:
                case PHOTO_ALBUM_PHOTOS:
                case PHOTO_DATE_TAKEN_PHOTOS:
                case SONGS_ALL:
                case PHOTOS_ALL:
                case VIDEOS_ALL:
                case DOCUMENTS_ALL:
                case RECENTLY:
                case REMOTE_CONTENT:
                case DOCUMENT_ALBUM_DOCUMENTS:
                case VIDEO_ALBUM_VIDEOS:
                case VIDEO_YEAR_VIDEOS:
                case VIDEO_GENRE_VIDEOS:
                case VIDEO_HOME_VIDEOS:
                 case MEDIA_MOMENTS:
                case MEDIA_MOMENT_DETAILS:
                    // Every listed per-file list type uses DeleteFilesTask2; only LOCAL_CONTENT
                    // uses DeleteFilesTask.
                    return new DeleteFilesTask2();
                case MUSIC_PLAYLIST_SONGS:
                case PHOTO_PLAYLISTS_PHOTOS:
                    // Deleting from a playlist's contents returns the same PlaylistUpdater used
                    // for reordering and adding.
                    return new PlaylistUpdater();
                case LOCAL_CONTENT:
                    return new DeleteFilesTask();
                case MUSIC_PLAYLISTS:
                case PHOTO_PLAYLISTS:
                    DeletePlaylistsTask deletePlaylistsTask = new DeletePlaylistsTask();
                    deletePlaylistsTask.setPlaylistType(contentListType);
                    return deletePlaylistsTask;
                default:
                    break;
                }
            }
            break;
        case RENAME:
            if (contentListType != null) {
                // selected by the ordinal of the content list type
                switch (contentListType.ordinal()) {
                case 26:
                case 24:
                case 29:
                    return new RenameBatchAction();
                case 11:
                case 15:
                    return new RenameAction();
                case 31:
                    return new RenameFileAction();
                default:
                    // Unlisted positions return null directly rather than breaking.
                    return null;
                }
            }
            break;
        case CREATE_PLAYLIST:
            return new CreatePlaylistTask();
        case CREATE_FOLDER:
            return new CreateFolderOperation();
        case REORDER_PLAYLIST:
        case ADD_TO_PLAYLIST:
            return new PlaylistUpdater();
        case SHARE_URLS:
            // Returns whatever asText gives back for a new ShareAction.
            return new ShareAction().asText();
        case SHARE_FILES:
            return new ShareAction();
        default:
            break;
        }
        // Reached by default actions and by unmatched delete or rename types.
        return null;
    }
}
