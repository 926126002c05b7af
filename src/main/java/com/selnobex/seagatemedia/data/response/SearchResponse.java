/*
 * Builds one flat, sectioned search result list from a reply that nests sub-results per content
 * type. parseData uses requestType to choose the object to scan, then parseAllTypes looks in it
 * for members keyed by each ContentType code. Each member found is parsed by a matching list
 * response's parseData. addSection folds that section's count and items into this response,
 * marking the first item of each section as a header when showHeaders is false.
 */
package com.selnobex.seagatemedia.data.response;

import com.google.gson.JsonObject;
import com.selnobex.seagatemedia.data.browse.query.ContentType;
import com.selnobex.seagatemedia.data.beans.json.ServerItem;

/**
 * Container for search response
 */
public class SearchResponse <E extends ServerItem> extends PagedListResponse<E> {

    /**
     * Decides in parseData where the sections live; a null value makes that switch throw
     * NullPointerException.
     */
    private ContentType requestType;
    /**
     * Header fields are set on a section's first item only when this flag is false.
     */
    private boolean showHeaders;

    public SearchResponse(ContentType requestType, boolean showHeaders) {
        this.requestType = requestType;
        this.showHeaders = showHeaders;
    }

    @Override
    public void parseResponse(JsonObject response) {
        super.parseResponse(response);
        if (isSuccess()) {
            parseData(response);
        }
    }

    /**
     * Public so the nested data can be parsed without the base reply handling; parseResponse calls
     * it only after success.
     */
    public void parseData(JsonObject response) {
        JsonObject jo = getData(response);
        switch (requestType) {
            case PHOTO_TYPES_META:
            case MUSIC_TYPES_META:
            case VIDEO_TYPES_META:
            case DOCUMENT_TYPES_META:
            case MOMENTS_TYPES_META:
            case FILE_SYSTEM_TYPES_META:
            case FOLDER_PHOTO:
            case FOLDER_MUSIC:
            case FOLDER_VIDEO:
            case FOLDER_DOCUMENT:
                // For these types the sections sit one level deeper, under the key
                // String.valueOf(requestType.getCode()); if getCode() returned 12, the key would
                // be "12". A missing key or missing data object leaves jo null, so nothing is
                // parsed.
                jo  = jo != null && jo.has(String.valueOf(requestType.getCode()))
                        ? jo.getAsJsonObject(String.valueOf(requestType.getCode())) : null;
                break;
            case VIDEO_ITEM:
            case VIDEO_ALBUM:
            case VIDEO_GENRE:
            case VIDEO_YEAR:
            case PHOTO_ITEM:
            case PHOTO_ALBUM:
            case PHOTO_PLAYLIST:
            case PHOTO_DATE_TAKEN:
            case MUSIC_ITEM:
            case MUSIC_ALBUM:
            case MUSIC_ARTIST:
            case MUSIC_GENRE:
            case MUSIC_PLAYLIST:
            case DOCUMENT_ITEM:
            case DOCUMENT_ALBUM:
            case FILE:
            case FOLDER:
            case MOMENTS_PHOTOS:
            case MOMENTS_VIDEOS:
                // sections are read from the data object itself
                break;
            // Any other request type produces no sections, leaving count and items as the base
            // parse set them.
            default:
                jo = null;
                break;
        }
        if (jo != null) {
            parseAllTypes(jo);
        }
    }

    /**
     * Parse different content types from response
     *
     * @param jo json object of parsed response.
     */
    private void parseAllTypes(JsonObject jo) {
        // The call order fixes the section order in the flat list: video, photo, music, document,
        // file, then moment sections.
        parseVideoTypes(jo);
        parsePhotoTypes(jo);
        parseMusicTypes(jo);
        parseDocumentTypes(jo);
        parseFileTypes(jo);
        parseMomentTypes(jo);
    }

    /**
     * Parses video results with respect to their types(albums, genres, year taken and object
     * itself)
     *
     * @param jo json object of parsed response.
     */
    private void parseVideoTypes(JsonObject jo){
        // Each block looks up the member keyed by the type's code, parses it with a type-specific
        // response, then appends it as a section. The generic cast is unchecked, so the section's
        // items are added whatever their bean class.
        ContentType type_video_itm = ContentType.VIDEO_ITEM;
        JsonObject res = jo.has(String.valueOf(type_video_itm.getCode()))
                ? jo.getAsJsonObject(String.valueOf(type_video_itm.getCode()))
                : null;
        if (res != null) {
            // Video items are parsed with FileReadDirectListResponse; parseMomentTypes reuses the
            // same class for moment videos.
            FileReadDirectListResponse videoResponse = new FileReadDirectListResponse();
            videoResponse.parseData(res);
            addSection((PagedListResponse<E>) videoResponse, type_video_itm);
        }

        ContentType type_video_album = ContentType.VIDEO_ALBUM;
        res = jo.has(String.valueOf(type_video_album.getCode()))
                ? jo.getAsJsonObject(String.valueOf(type_video_album.getCode()))
                : null;
        if (res != null) {
            VideoAlbumListResponse videoAlbumResponse = new VideoAlbumListResponse();
            videoAlbumResponse.parseData(res);
            addSection((PagedListResponse<E>) videoAlbumResponse, type_video_album);
        }

        ContentType type_video_genre = ContentType.VIDEO_GENRE;
        res = jo.has(String.valueOf(type_video_genre.getCode()))
                ? jo.getAsJsonObject(String.valueOf(type_video_genre.getCode()))
                : null;
        if (res != null) {
            VideoGenreListResponse videoGenreResponse = new VideoGenreListResponse();
            videoGenreResponse.parseData(res);
            addSection((PagedListResponse<E>) videoGenreResponse, type_video_genre);
        }

        ContentType type_video_year = ContentType.VIDEO_YEAR;
        res = jo.has(String.valueOf(type_video_year.getCode()))
                ? jo.getAsJsonObject(String.valueOf(type_video_year.getCode()))
                : null;
        if (res != null) {
            VideoYearListResponse videoYearResponse = new VideoYearListResponse();
            videoYearResponse.parseData(res);
            addSection((PagedListResponse<E>) videoYearResponse, type_video_year);
        }
    }

    /**
     * Parses photos results with respect to their types(albums, playlists, date taken and object
     * itself)
     *
     * @param jo json object of parsed response.
     */
    private void parsePhotoTypes(JsonObject jo){
        ContentType type_photo_itm = ContentType.PHOTO_ITEM;
        JsonObject res = jo.has(String.valueOf(type_photo_itm.getCode()))
                ? jo.getAsJsonObject(String.valueOf(type_photo_itm.getCode()))
                : null;
        if (res != null) {
            // Photo items are parsed with FileReadListResponse, which parseMomentTypes also uses
            // for moment photos.
            FileReadListResponse photoResponse = new FileReadListResponse();
            photoResponse.parseData(res);
            addSection((PagedListResponse<E>) photoResponse, type_photo_itm);
        }

        ContentType type_photo_album = ContentType.PHOTO_ALBUM;
        res = jo.has(String.valueOf(type_photo_album.getCode()))
                ? jo.getAsJsonObject(String.valueOf(type_photo_album.getCode()))
                : null;
        if (res != null) {
            PhotoAlbumListResponse photoAlbumResponse = new PhotoAlbumListResponse();
            photoAlbumResponse.parseData(res);
            addSection((PagedListResponse<E>) photoAlbumResponse, type_photo_album);
        }

        ContentType type_photo_playlist = ContentType.PHOTO_PLAYLIST;
        res = jo.has(String.valueOf(type_photo_playlist.getCode()))
                ? jo.getAsJsonObject(String.valueOf(type_photo_playlist.getCode()))
                : null;
        if (res != null) {
            PhotoPlaylistListResponse photoPlaylistResponse = new PhotoPlaylistListResponse();
            photoPlaylistResponse.parseData(res);
            addSection((PagedListResponse<E>) photoPlaylistResponse, type_photo_playlist);
        }

        ContentType type_photo_date = ContentType.PHOTO_DATE_TAKEN;
        res = jo.has(String.valueOf(type_photo_date.getCode()))
                ? jo.getAsJsonObject(String.valueOf(type_photo_date.getCode()))
                : null;
        if (res != null) {
            PhotoDateTakenListResponse photoDateTakenResponse = new PhotoDateTakenListResponse();
            photoDateTakenResponse.parseData(res);
            addSection((PagedListResponse<E>) photoDateTakenResponse, type_photo_date);
        }
    }

    /**
     * Parses music results with respect to their types(albums, artist, genre, playlist and object
     * itself)
     *
     * @param jo json object of parsed response.
     */
    private void parseMusicTypes(JsonObject jo){
        ContentType type_music_itm = ContentType.MUSIC_ITEM;
        JsonObject res = jo.has(String.valueOf(type_music_itm.getCode()))
                ? jo.getAsJsonObject(String.valueOf(type_music_itm.getCode()))
                : null;
        if (res != null) {
            // Music items use FileDirectListResponse, unlike video and photo items.
            FileDirectListResponse musicResponse = new FileDirectListResponse();
            musicResponse.parseData(res);
            addSection((PagedListResponse<E>) musicResponse, type_music_itm);
        }

        ContentType type_music_album = ContentType.MUSIC_ALBUM;
        res = jo.has(String.valueOf(type_music_album.getCode()))
                ? jo.getAsJsonObject(String.valueOf(type_music_album.getCode()))
                : null;
        if (res != null) {
            AlbumListResponse musicAlbumResponse = new AlbumListResponse();
            musicAlbumResponse.parseData(res);
            addSection((PagedListResponse<E>) musicAlbumResponse, type_music_album);
        }

        ContentType type_music_artist = ContentType.MUSIC_ARTIST;
        res = jo.has(String.valueOf(type_music_artist.getCode()))
                ? jo.getAsJsonObject(String.valueOf(type_music_artist.getCode()))
                : null;
        if (res != null) {
            // ArtistResponse.parseData reads the section's "count" and appends its "items" array.
            ArtistResponse musicArtistResponse = new ArtistResponse();
            musicArtistResponse.parseData(res);
            addSection((PagedListResponse<E>) musicArtistResponse, type_music_artist);
        }

        ContentType type_music_genre = ContentType.MUSIC_GENRE;
        res = jo.has(String.valueOf(type_music_genre.getCode()))
                ? jo.getAsJsonObject(String.valueOf(type_music_genre.getCode()))
                : null;
        if (res != null) {
            ServerGenreListResponse musicGenreResponse = new ServerGenreListResponse();
            musicGenreResponse.parseData(res);
            addSection((PagedListResponse<E>) musicGenreResponse, type_music_genre);
        }

        ContentType type_music_playlist = ContentType.MUSIC_PLAYLIST;
        res = jo.has(String.valueOf(type_music_playlist.getCode()))
                ? jo.getAsJsonObject(String.valueOf(type_music_playlist.getCode()))
                : null;
        if (res != null) {
            PlaylistListResponse playListResponse = new PlaylistListResponse();
            playListResponse.parseData(res);
            addSection((PagedListResponse<E>) playListResponse, type_music_playlist);
        }
    }

    /**
     * Parses document results with respect to their types(albums and object
     * itself)
     *
     * @param jo json object of parsed response.
     */
    private void parseDocumentTypes(JsonObject jo){
        ContentType type_document_itm = ContentType.DOCUMENT_ITEM;
        JsonObject res = jo.has(String.valueOf(type_document_itm.getCode()))
                ? jo.getAsJsonObject(String.valueOf(type_document_itm.getCode()))
                : null;
        if (res != null) {
            // Document items go through ServerFileListResponse, while FILE sections use
            // ServerFileListResponse3.
            ServerFileListResponse docResponse = new ServerFileListResponse();
            docResponse.parseData(res);
            addSection((PagedListResponse<E>) docResponse, type_document_itm);
        }

        ContentType type_document_album = ContentType.DOCUMENT_ALBUM;
        res = jo.has(String.valueOf(type_document_album.getCode()))
                ? jo.getAsJsonObject(String.valueOf(type_document_album.getCode()))
                : null;
        if (res != null) {
            DocumentAlbumListResponse docAlbumResponse = new DocumentAlbumListResponse();
            docAlbumResponse.parseData(res);
            addSection((PagedListResponse<E>) docAlbumResponse, type_document_album);
        }
    }

    /**
     * Parses other and folders file results with respect to their types(other and folders)
     *
     * @param jo json object of parsed response.
     */
    private void parseFileTypes(JsonObject jo){
        ContentType otherFiles = ContentType.FILE;
        JsonObject res = jo.has(String.valueOf(otherFiles.getCode()))
                ? jo.getAsJsonObject(String.valueOf(otherFiles.getCode()))
                : null;
        if (res != null) {
            ServerFileListResponse3 othersResponse = new ServerFileListResponse3();
            // FILE and FOLDER sections share ServerFileListResponse3 but enter it through
            // different methods, parseOtherFiles here and parseFolderFiles below.
            othersResponse.parseOtherFiles(res);
            addSection((PagedListResponse<E>) othersResponse, otherFiles);
        }

        ContentType folders = ContentType.FOLDER;
        res = jo.has(String.valueOf(folders.getCode()))
                ? jo.getAsJsonObject(String.valueOf(folders.getCode()))
                : null;
        if (res != null) {
            // A fresh instance keeps folder items separate from the other-file section parsed
            // above.
            ServerFileListResponse3 othersResponse = new ServerFileListResponse3();
            othersResponse.parseFolderFiles(res);
            addSection((PagedListResponse<E>) othersResponse, folders);
        }
    }

    /**
     * Appends moment video sections before moment photo sections, reusing the item response
     * classes used for plain videos and photos.
     */
    private void parseMomentTypes(JsonObject jo) {
        ContentType type_video_moments = ContentType.MOMENTS_VIDEOS;
        JsonObject res = jo.has(String.valueOf(type_video_moments.getCode()))
                ? jo.getAsJsonObject(String.valueOf(type_video_moments.getCode()))
                : null;
        if (res != null) {
            FileReadDirectListResponse videoResponse = new FileReadDirectListResponse();
            videoResponse.parseData(res);
            addSection((PagedListResponse<E>) videoResponse, type_video_moments);
        }

        ContentType type_photo_moments = ContentType.MOMENTS_PHOTOS;
        res = jo.has(String.valueOf(type_photo_moments.getCode()))
                ? jo.getAsJsonObject(String.valueOf(type_photo_moments.getCode()))
                : null;
        if (res != null) {
            FileReadListResponse photoResponse = new FileReadListResponse();
            photoResponse.parseData(res);
            addSection((PagedListResponse<E>) photoResponse, type_photo_moments);
        }
    }

    /**
     * Adds content type header to the items of the list and the items itself to items collection .
     *
     * @param searchResponse search response with the current content type.
     * @param type currect content type.
     */
    private void addSection(PagedListResponse<E> searchResponse, ContentType type) {
        // Section counts are summed into the running count; sections reporting 3 and 5 add 8 to
        // whatever count already held.
        count += searchResponse.getCount();
        // Header marking needs at least one item, so a section with a count but no items adds to
        // the total without a header.
        if (!showHeaders && searchResponse.getItems().size() > 0) {
            searchResponse.getItems().get(0).setIsSearchHeader(true);
            searchResponse.getItems().get(0).setHeaderResId(ContentType.getTitleRes(type));
            // The header shows the section's reported count, which comes from the section's own
            // parse, not from its item list size.
            searchResponse.getItems().get(0).setHeaderCount(searchResponse.getCount());
            searchResponse.getItems().get(0).setHeaderType(type);
        }
        // Appending keeps the header item first within its section in the combined list.
        items.addAll(searchResponse.getItems());
    }
}
