/*
 * Maps media file extensions, cloud drive names and music genre strings to drawable resource ids
 * for grid and list views, and turns orientation text into a rotated or mirrored bitmap. A static
 * initializer fills six lookup maps once: cloud drive and genre keys are upper-case, extension
 * keys are lower-case, and each getter converts its input to the matching case before the lookup.
 * The icon getters use -1 to mean no icon, for example for a view mode other than GRID and LIST,
 * or an unmatched extension with an unmatched media type. getCategoryIcon calls getItemIcon, which
 * calls getItemIconWithContext, and each step fills in a default argument. Cloud folder icons and
 * thumbnail paths also depend on firmware state and on the BusinessManager that ServiceLocator
 * returns.
 */
package com.selnobex.seagatemedia.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.data.beans.json.SmsCapabilities;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds all thumbnails resource data i.e.
 * file type thumbnails, cloud folder thumbnails, genre thumbnails
 */
public class ThumbnailResources {

    /**
     * Maps indicating content types to resources
     */
    private static Map<String, Integer> fileTypeListIcons;
    /**
     * Extension keys are lower-case with no leading dot, so a lookup finds "mp4" or "MP4" (after
     * toLowerCase) but never ".mp4". The list and grid maps hold the same keys and differ only in
     * the drawable chosen for each view mode.
     */
    private static Map<String, Integer> fileTypeGridIcons;
    private static Map<String, Integer> cloudFolderListIcons;
    /**
     * Cloud drive keys are stored upper-case, so getCloudFolderIcon matches "Dropbox" and "Google
     * Drive" once they are upper-cased.
     */
    private static Map<String, Integer> cloudFolderGridIcons;
    /**
     * Genre keys are stored upper-case because getGenreIcon upper-cases the genre before an exact
     * or substring match.
     */
    private static Map<String, Integer> genreListIcons;
    private static Map<String, Integer> genreGridIcons;

    static {

        // Each map is filled in a local HashMap and then wrapped as unmodifiable before it is
        // assigned, so the static fields never change after class loading and any put through them
        // throws UnsupportedOperationException.
        Map<String, Integer> cloudFolderMapGrid = new HashMap<>();
        cloudFolderMapGrid.put("DROPBOX", R.drawable.base_folders_dropbox_grid);
        cloudFolderMapGrid.put("GOOGLE DRIVE", R.drawable.base_folders_drive_grid);
        cloudFolderGridIcons = Collections.unmodifiableMap(cloudFolderMapGrid);

        Map<String, Integer> cloudFolderMapList = new HashMap<>();
        cloudFolderMapList.put("DROPBOX", R.drawable.base_folders_dropbox_list);
        cloudFolderMapList.put("GOOGLE DRIVE", R.drawable.base_folders_drive_list);
        cloudFolderListIcons = Collections.unmodifiableMap(cloudFolderMapList);

        // Grid genre icons. A new genre needs a key here and a matching key in the list map below,
        // or the two view modes will resolve it differently.
        Map<String, Integer> genreMapGrid = new HashMap<>();
        genreMapGrid.put("BLUES", R.drawable.img_thumbnail_artwork_music_genre_blues);
        genreMapGrid.put("SKA", R.drawable.img_thumbnail_artwork_music_genre_ska);
        genreMapGrid.put("SOFT ROCK",
                R.drawable.img_thumbnail_artwork_music_genre_soft_rock);
        genreMapGrid.put("AUDIO BOOK",
                R.drawable.img_thumbnail_artwork_music_genre_audio_book);
        genreMapGrid.put("SOUNDTRACK",
                R.drawable.img_thumbnail_artwork_music_genre_soundtrack);
        genreMapGrid.put("EASY LISTENING",
                R.drawable.img_thumbnail_artwork_music_genre_easy_listening);
        // A repeated key replaces the earlier value in a HashMap, so the map still holds a single
        // SOUNDTRACK entry with this drawable.
        genreMapGrid.put("SOUNDTRACK",
                R.drawable.img_thumbnail_artwork_music_genre_soundtrack);
        genreMapGrid.put("PUNK", R.drawable.img_thumbnail_artwork_music_genre_punk);
        genreMapGrid.put("WESTERN", R.drawable.img_thumbnail_artwork_music_genre_western);
        genreMapGrid.put("COMEDY", R.drawable.img_thumbnail_artwork_music_genre_comedy);
        genreMapGrid.put("CLASSICAL",
                R.drawable.img_thumbnail_artwork_music_genre_classical);
        genreMapGrid.put("COUNTRY", R.drawable.img_thumbnail_artwork_music_genre_country);
        genreMapGrid.put("HIP HOP", R.drawable.img_thumbnail_artwork_music_genre_hip_hop);
        genreMapGrid.put("JAZZ", R.drawable.img_thumbnail_artwork_music_genre_jazz);
        genreMapGrid.put("POP", R.drawable.img_thumbnail_artwork_music_genre_pop);
        genreMapGrid.put("ROCK", R.drawable.img_thumbnail_artwork_music_genre_rock);
        genreMapGrid.put("METAL", R.drawable.img_thumbnail_artwork_music_genre_metal);
        genreMapGrid.put("RAP", R.drawable.img_thumbnail_artwork_music_genre_rap);
        genreMapGrid.put("ELECTRONIC",
                R.drawable.img_thumbnail_artwork_music_genre_electronic);
        genreMapGrid.put("FOLK", R.drawable.img_thumbnail_artwork_music_genre_folk);

        genreGridIcons = Collections.unmodifiableMap(genreMapGrid);

        // List genre icons use the same keys as the grid map, with the list-sized drawables.
        Map<String, Integer> genreMapList = new HashMap<>();
        genreMapList.put("BLUES", R.drawable.img_thumbnail_artwork_list_music_genre_blues);
        genreMapList.put("SKA", R.drawable.img_thumbnail_artwork_list_music_genre_ska);
        genreMapList.put("SOFT ROCK",
                R.drawable.img_thumbnail_artwork_list_music_genre_soft_rock);
        genreMapList.put("AUDIO BOOK",
                R.drawable.img_thumbnail_artwork_list_music_genre_audio_book);
        genreMapList.put("SOUNDTRACK",
                R.drawable.img_thumbnail_artwork_list_music_genre_soundtrack);
        genreMapList.put("EASY LISTENING",
                R.drawable.img_thumbnail_artwork_list_music_genre_easy_listening);
        genreMapList.put("SOUNDTRACK",
                R.drawable.img_thumbnail_artwork_list_music_genre_soundtrack);
        genreMapList.put("PUNK", R.drawable.img_thumbnail_artwork_list_music_genre_punk);
        genreMapList.put("WESTERN",
                R.drawable.img_thumbnail_artwork_list_music_genre_western);
        genreMapList.put("COMEDY", R.drawable.img_thumbnail_artwork_list_music_genre_comedy);
        genreMapList.put("CLASSICAL",
                R.drawable.img_thumbnail_artwork_list_music_genre_classical);
        genreMapList.put("COUNTRY",
                R.drawable.img_thumbnail_artwork_list_music_genre_country);
        genreMapList.put("HIP HOP",
                R.drawable.img_thumbnail_artwork_list_music_genre_hip_hop);
        genreMapList.put("JAZZ", R.drawable.img_thumbnail_artwork_list_music_genre_jazz);
        genreMapList.put("POP", R.drawable.img_thumbnail_artwork_list_music_genre_pop);
        genreMapList.put("ROCK", R.drawable.img_thumbnail_artwork_list_music_genre_rock);
        genreMapList.put("METAL", R.drawable.img_thumbnail_artwork_list_music_genre_metal);
        genreMapList.put("RAP", R.drawable.img_thumbnail_artwork_list_music_genre_rap);
        genreMapList.put("ELECTRONIC",
                R.drawable.img_thumbnail_artwork_list_music_genre_electronic);
        genreMapList.put("FOLK", R.drawable.img_thumbnail_artwork_list_music_genre_folk);

        genreListIcons = Collections.unmodifiableMap(genreMapList);

        // File type list icons group extensions into four families: video, photo, music and
        // documents. Any extension not listed here falls through to the media type fallback in
        // getItemIconWithContext.
        Map<String, Integer> fileTypeListMap = new HashMap<>();
        fileTypeListMap.put("mp4", R.drawable.base_video_list);
        fileTypeListMap.put("m4v", R.drawable.base_video_list);
        fileTypeListMap.put("mpeg", R.drawable.base_video_list);
        fileTypeListMap.put("mpg", R.drawable.base_video_list);
        fileTypeListMap.put("mov", R.drawable.base_video_list);
        fileTypeListMap.put("avi", R.drawable.base_video_list);
        fileTypeListMap.put("mkv", R.drawable.base_video_list);
        fileTypeListMap.put("wmv", R.drawable.base_video_list);
        fileTypeListMap.put("vob", R.drawable.base_video_list);
        fileTypeListMap.put("xvid", R.drawable.base_video_list);
        fileTypeListMap.put("mts", R.drawable.base_video_list);
        fileTypeListMap.put("m2ts", R.drawable.base_video_list);
        fileTypeListMap.put("ts", R.drawable.base_video_list);
        fileTypeListMap.put("jpeg", R.drawable.base_photo_list);
        fileTypeListMap.put("jpg", R.drawable.base_photo_list);
        fileTypeListMap.put("tif", R.drawable.base_photo_list);
        fileTypeListMap.put("tiff", R.drawable.base_photo_list);
        fileTypeListMap.put("bmp", R.drawable.base_photo_list);
        fileTypeListMap.put("gif", R.drawable.base_photo_list);
        fileTypeListMap.put("png", R.drawable.base_photo_list);
        fileTypeListMap.put("ico", R.drawable.base_photo_list);
        fileTypeListMap.put("raw", R.drawable.base_photo_list);
        fileTypeListMap.put("wbmp", R.drawable.base_photo_list);
        fileTypeListMap.put("svg", R.drawable.base_photo_list);
        fileTypeListMap.put("tga", R.drawable.base_photo_list);
        fileTypeListMap.put("crw", R.drawable.base_photo_list);
        fileTypeListMap.put("cr2", R.drawable.base_photo_list);
        fileTypeListMap.put("nef", R.drawable.base_photo_list);
        fileTypeListMap.put("nrw", R.drawable.base_photo_list);
        fileTypeListMap.put("arw", R.drawable.base_photo_list);
        fileTypeListMap.put("srf", R.drawable.base_photo_list);
        fileTypeListMap.put("sr2", R.drawable.base_photo_list);
        fileTypeListMap.put("craw", R.drawable.base_photo_list);
        fileTypeListMap.put("mp3", R.drawable.base_music_list);
        fileTypeListMap.put("m4a", R.drawable.base_music_list);
        fileTypeListMap.put("aac", R.drawable.base_music_list);
        fileTypeListMap.put("ac3", R.drawable.base_music_list);
        fileTypeListMap.put("aiff", R.drawable.base_music_list);
        fileTypeListMap.put("wav", R.drawable.base_music_list);
        fileTypeListMap.put("wma", R.drawable.base_music_list);
        fileTypeListMap.put("doc", R.drawable.base_documents_list);
        fileTypeListMap.put("docx", R.drawable.base_documents_list);
        fileTypeListMap.put("pdf", R.drawable.base_documents_list);
        fileTypeListMap.put("txt", R.drawable.base_documents_list);
        fileTypeListMap.put("rtf", R.drawable.base_documents_list);
        fileTypeListMap.put("xls", R.drawable.base_documents_list);
        fileTypeListMap.put("xlsx", R.drawable.base_documents_list);
        fileTypeListMap.put("ppt", R.drawable.base_documents_list);
        fileTypeListMap.put("pptx", R.drawable.base_documents_list);

        fileTypeListIcons = Collections.unmodifiableMap(fileTypeListMap);

        // Grid counterpart of the list map above, with the same keys in the same four families.
        Map<String, Integer> fileTypeGridMap = new HashMap<>();
        fileTypeGridMap.put("mp4", R.drawable.base_video_grid);
        fileTypeGridMap.put("m4v", R.drawable.base_video_grid);
        fileTypeGridMap.put("mpeg", R.drawable.base_video_grid);
        fileTypeGridMap.put("mpg", R.drawable.base_video_grid);
        fileTypeGridMap.put("mov", R.drawable.base_video_grid);
        fileTypeGridMap.put("avi", R.drawable.base_video_grid);
        fileTypeGridMap.put("mkv", R.drawable.base_video_grid);
        fileTypeGridMap.put("wmv", R.drawable.base_video_grid);
        fileTypeGridMap.put("vob", R.drawable.base_video_grid);
        fileTypeGridMap.put("xvid", R.drawable.base_video_grid);
        fileTypeGridMap.put("mts", R.drawable.base_video_grid);
        fileTypeGridMap.put("m2ts", R.drawable.base_video_grid);
        fileTypeGridMap.put("ts", R.drawable.base_video_grid);
        fileTypeGridMap.put("jpeg", R.drawable.base_photo_grid);
        fileTypeGridMap.put("jpg", R.drawable.base_photo_grid);
        fileTypeGridMap.put("tif", R.drawable.base_photo_grid);
        fileTypeGridMap.put("tiff", R.drawable.base_photo_grid);
        fileTypeGridMap.put("bmp", R.drawable.base_photo_grid);
        fileTypeGridMap.put("gif", R.drawable.base_photo_grid);
        fileTypeGridMap.put("png", R.drawable.base_photo_grid);
        fileTypeGridMap.put("ico", R.drawable.base_photo_grid);
        fileTypeGridMap.put("raw", R.drawable.base_photo_grid);
        fileTypeGridMap.put("wbmp", R.drawable.base_photo_grid);
        fileTypeGridMap.put("svg", R.drawable.base_photo_grid);
        fileTypeGridMap.put("tga", R.drawable.base_photo_grid);
        fileTypeGridMap.put("crw", R.drawable.base_photo_grid);
        fileTypeGridMap.put("cr2", R.drawable.base_photo_grid);
        fileTypeGridMap.put("nef", R.drawable.base_photo_grid);
        fileTypeGridMap.put("nrw", R.drawable.base_photo_grid);
        fileTypeGridMap.put("arw", R.drawable.base_photo_grid);
        fileTypeGridMap.put("srf", R.drawable.base_photo_grid);
        fileTypeGridMap.put("sr2", R.drawable.base_photo_grid);
        fileTypeGridMap.put("craw", R.drawable.base_photo_grid);
        fileTypeGridMap.put("mp3", R.drawable.base_music_grid);
        fileTypeGridMap.put("m4a", R.drawable.base_music_grid);
        fileTypeGridMap.put("aac", R.drawable.base_music_grid);
        fileTypeGridMap.put("ac3", R.drawable.base_music_grid);
        fileTypeGridMap.put("aiff", R.drawable.base_music_grid);
        fileTypeGridMap.put("wav", R.drawable.base_music_grid);
        fileTypeGridMap.put("wma", R.drawable.base_music_grid);
        fileTypeGridMap.put("doc", R.drawable.base_documents_grid);
        fileTypeGridMap.put("docx", R.drawable.base_documents_grid);
        fileTypeGridMap.put("pdf", R.drawable.base_documents_grid);
        fileTypeGridMap.put("txt", R.drawable.base_documents_grid);
        fileTypeGridMap.put("rtf", R.drawable.base_documents_grid);
        fileTypeGridMap.put("xls", R.drawable.base_documents_grid);
        fileTypeGridMap.put("xlsx", R.drawable.base_documents_grid);
        fileTypeGridMap.put("ppt", R.drawable.base_documents_grid);
        fileTypeGridMap.put("pptx", R.drawable.base_documents_grid);

        fileTypeGridIcons = Collections.unmodifiableMap(fileTypeGridMap);
    }

    /**
     * Transform and returns a bitmap according to an orientation string
     *
     * @param original    the bitmap to transform
     * @param orientation the orientation string
     * @return a rotated/mirrored copy of the bitmap
     */
    public static Bitmap applyOrientation(Bitmap original, String orientation) {

        // The transform starts as identity: a scale of 1 on both axes and 0 degrees of rotation.
        // Orientation text that matches no branch below therefore returns an unchanged copy.
        Matrix matrix = new Matrix();
        int h = 1;
        int w = 1;
        int degrees = 0;
        // The text is matched case-sensitively with startsWith and contains. "rotated 90 CW" does
        // not start with "Rotated" and leaves the bitmap as it is.
        if (!TextUtils.isEmpty(orientation) && orientation.startsWith("Rotated")) {
            // "90 CCW" is tested before "90 CW". "90 CCW" does not contain the substring "90 CW",
            // but testing the more specific text first keeps that safe if the wording changes.
            if (orientation.contains("90 CCW")) {
                degrees = -90;
            } else if (orientation.contains("90 CW")) {
                degrees = 90;
            } else if (orientation.contains("180")) {
                degrees = 180;
            } else if (orientation.contains("270")) {
                degrees = 270;
            }
        } else if (!TextUtils.isEmpty(orientation) &&
                orientation.startsWith("Mirrored")) {
            // A plain horizontal mirror only flips the x axis. Texts that also name a 90 degree
            // turn are excluded here so that the later branches can combine the flip with a
            // rotation.
            if (orientation.contains("horizontal") &&
                    !orientation.contains("90 CW") &&
                    !orientation.contains("90 CCW")) {
                w = -1;
            } else if (orientation.contains("vertical")) {
                h = -1;
            } else if (orientation.contains("horizontal") &&
                    orientation.contains("90 CCW")) {
                // For "Mirrored horizontal and rotate 90 CCW" the x axis is flipped first and the
                // result is then turned -90 degrees, because preScale below runs before postRotate
                // in the final matrix.
                degrees = -90;
                w = -1;
            } else if (orientation.contains("horizontal") &&
                    orientation.contains("90 CW")) {
                // The 90 CW mirror case also uses -90 degrees but flips the y axis instead.
                // Flipping y and turning -90 gives the same image as flipping x and turning +90.
                degrees = -90;
                h = -1;
            } else if (!TextUtils.isEmpty(orientation) &&
                    orientation.contains("Horizontal (normal)")) {
                // do nothing;
            } else if (!TextUtils.isEmpty(orientation)) {
                //do nothing
            }
        }
        // postRotate and preScale together build rotate times scale, so each pixel is mirrored
        // before it is rotated. Calling them in another order would change the result for the
        // combined mirror and rotate cases.
        matrix.postRotate(degrees);
        matrix.preScale(w, h);
        // The full source rectangle is copied through the matrix with filtering on. For a 90
        // degree turn the new bitmap's width and height are swapped, e.g. 400x300 becomes 300x400.
        return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(),
                matrix, true);

    }


    /**
     * Returns the proper default music genre icon
     *
     * @param viewMode the current view mode
     */
    public static int getDefaultGenreIcon(ViewMode viewMode) {
        // Switching on a null viewMode throws NullPointerException. Any mode other than GRID and
        // LIST ends in -1.
        switch (viewMode) {
            case GRID:
                return R.drawable.img_thumbnail_artwork_music_genre_other;
            case LIST:
                return R.drawable.img_thumbnail_artwork_list_music_genre_other;
            default:
                break;
        }
        return -1;
    }

    /**
     * Returns the proper music genre icon
     *
     * @param viewMode the current view mode
     * @param value the genre value
     */
    public static int getGenreIcon(String value, ViewMode viewMode) {
        // value must not be null, because it is upper-cased before every comparison.
        switch (viewMode) {
            case GRID:
                // Matching is substring-based in both directions. "HARD ROCK" contains "ROCK" and
                // gets the rock icon. An exact key match is checked first, so "ROCK" and
                // "SOFT ROCK" each get their own icon.
                if (genreGridIcons.containsKey(value.toUpperCase())) {
                    return genreGridIcons.get(value.toUpperCase());
                }
                // The substring scan walks the HashMap's keys in no defined order and returns the
                // first key that matches. A genre such as "SOFT ROCK BALLAD" contains both "SOFT
                // ROCK" and "ROCK", so the icon it gets depends on iteration order. An empty value
                // matches every key, since each string contains "".
                for (String key : genreGridIcons.keySet()) {
                    if (key.contains(value.toUpperCase()) ||
                            (value.toUpperCase()).contains(key)) {
                        return genreGridIcons.get(key);
                    }
                }
                // A genre with no exact or substring match gets the generic "other" artwork rather
                // than -1.
                return R.drawable.img_thumbnail_artwork_music_genre_other;
            case LIST:
                // Same matching as the grid case, but against the list-sized icons.
                if (genreListIcons.containsKey(value.toUpperCase())) {
                    return genreListIcons.get(value.toUpperCase());
                }
                for (String key : genreListIcons.keySet()) {
                    if (key.contains(value.toUpperCase()) ||
                            (value.toUpperCase()).contains(key)) {
                        return genreListIcons.get(key);
                    }
                }
                return R.drawable.img_thumbnail_artwork_list_music_genre_other;
            default:
                break;
        }
        return -1;
    }


    /**
     * Returns the proper category icon
     * based on media type and view mode
     *
     * @param viewMode  the current view mode
     * @param mediaType the type of media
     */
    public static int getCategoryIcon(ViewMode viewMode, ContentListType mediaType) {
        // Passing a null extension skips the extension lookup, so the icon depends only on
        // mediaType, for example PHOTOS_ALL in GRID gives the photo grid icon.
        return getItemIcon(null, viewMode, mediaType);
    }


    /**
     * Returns the proper thumbnail for
     * a given item based on its extension
     *
     * @param extension item extension
     * @param viewMode  the current view mode
     */
    public static int getItemIcon(String extension, ViewMode viewMode,
                                  ContentListType mediaType) {
        // An empty context means the "Home Videos" override is never triggered on this path.
        return getItemIconWithContext(extension, viewMode, mediaType, "");
    }

    /**
     * Returns the proper thumbnail for
     * a given item based on its extension
     *
     * @param extension item extension
     * @param viewMode  the current view mode
     * @param context a contextual hint
     */
    public static int getItemIconWithContext(String extension, ViewMode viewMode,
                                             ContentListType mediaType, String context) {
        // -1 marks "no icon yet". The media type fallback runs only while id is still -1, so an
        // extension match takes precedence over the media type.
        int id = -1;
        switch (viewMode) {
            case GRID:
                //First we detect the thumbnail per extension
                if (extension != null && fileTypeGridIcons.containsKey(extension.toLowerCase())){
                    id = fileTypeGridIcons.get(extension.toLowerCase());
                }

                // A "Home Videos" context, compared ignoring case, discards any extension match so
                // that the media type decides the icon. With VIDEOS_ALL this selects the home
                // video icon. With any other type it selects that type's usual icon, even for a
                // known extension.
                boolean isElephantUc = !TextUtils.isEmpty(context) && context.equalsIgnoreCase(
                        "Home Videos");


                if (isElephantUc){
                    id = -1;
                }

                //Then we fall back to the media type
                if (id == -1){
                    // Switching on mediaType throws NullPointerException if it is null, but only
                    // when this fallback is reached. A known extension with no "Home Videos"
                    // context never reads mediaType.
                    switch (mediaType){
                        case VIDEOS_ALL:
                            id = isElephantUc ? R.drawable.base_video_home_grid :
                                    R.drawable.base_video_grid;
                            break;
                        case PHOTOS_ALL:
                            id = R.drawable.base_photo_grid;
                            break;
                        case SONGS_ALL:
                            id = R.drawable.base_music_grid;
                            break;
                        case DOCUMENTS_ALL:
                            id = R.drawable.base_documents_grid;
                            break;
                        case LOCAL_CONTENT_FOLDERS_SHORTCUT:
                            id = R.drawable.base_folders_shortcut_grid;
                            break;
                        // Local and remote folder types share one icon, while the shortcut type
                        // above has its own.
                        case LOCAL_CONTENT_FOLDERS:
                        case REMOTE_CONTENT_FOLDERS:
                            id = R.drawable.base_folders_grid;
                            break;
                        // An unlisted media type leaves id at -1. For example, extension "xyz"
                        // with such a type returns -1.
                        default:
                            break;
                    }
                }

                break;
            case LIST:
                //First we detect the thumbnail per extension
                if (extension != null && fileTypeListIcons.containsKey(extension.toLowerCase())) {
                    id = fileTypeListIcons.get(extension.toLowerCase());
                }

                // isElephantUc was declared under the GRID label but is in scope for the whole
                // switch, so this case must assign it again before reading it.
                isElephantUc = !TextUtils.isEmpty(context) &&
                        context.equalsIgnoreCase("Home Videos");

                if (isElephantUc) {
                    id = -1;
                }

                //Then we fall back to the media type
                if (id == -1) {
                    switch (mediaType) {
                        case VIDEOS_ALL:
                            // Worked example: extension "mp4" with context "home videos" drops the
                            // video list icon found by extension, then picks base_video_home_list
                            // because the type is VIDEOS_ALL.
                            id = isElephantUc ? R.drawable.base_video_home_list :
                                    R.drawable.base_video_list;
                            break;
                        case PHOTOS_ALL:
                            id = R.drawable.base_photo_list;
                            break;
                        case SONGS_ALL:
                            id = R.drawable.base_music_list;
                            break;
                        case DOCUMENTS_ALL:
                            id = R.drawable.base_documents_list;
                            break;
                        case LOCAL_CONTENT_FOLDERS_SHORTCUT:
                            id = R.drawable.base_folders_shortcut_list;
                            break;
                        case LOCAL_CONTENT_FOLDERS:
                        case REMOTE_CONTENT_FOLDERS:
                            id = R.drawable.base_folders_list;
                            break;
                        default:
                            break;
                    }
                }

                break;
            default:
                break;
        }
        // Reaches here with -1 for a view mode other than GRID and LIST, or when neither the
        // extension nor the media type matched.
        return id;
    }

    /**
     * Returns the proper thumbnail for
     * a given cloud drive based on its name
     *
     * @param cloudDrive cloud drive name
     * @param viewMode   the current view mode
     */
    public static int getCloudFolderIcon(String cloudDrive, ViewMode viewMode) {

        // BusinessManager is looked up from ServiceLocator on every call, and its sourceHelper
        // decides whether sources are restricted.
        BusinessManager businessManager = ServiceLocator.get
                (BusinessManager.class);

        // No cloud folder icon is shown when the firmware is older than the PHOENIX fourth
        // generation, when sources are restricted, or on either SPYGLASS generation named here. In
        // all of these cases the method returns -1 before it looks at the view mode.
        if (!FirmwareManager.isAtLeast(FirmwareGeneration.PHOENIX_FORTH_GENERATION_FW) ||
                businessManager.sourceHelper.isRestricted() ||
            FirmwareManager.isEqualTo(FirmwareGeneration.SPYGLASS_2_GENERATION_FW) ||
                FirmwareManager.isEqualTo(FirmwareGeneration.SPYGLASS_3_GENERATION_FW)) {
            return -1;
        }
        switch (viewMode) {
            case GRID:
                // The drive name is upper-cased before the lookup, so "Google Drive" matches the
                // "GOOGLE DRIVE" key. A null or unknown name gives -1.
                return cloudDrive != null && cloudFolderGridIcons.containsKey(
                        cloudDrive.toUpperCase()) ? cloudFolderGridIcons.get(
                        cloudDrive.toUpperCase()) : -1;
            case LIST:
                return cloudDrive != null && cloudFolderListIcons.containsKey(
                        cloudDrive.toUpperCase()) ? cloudFolderListIcons.get(
                        cloudDrive.toUpperCase()) : -1;

            default:
                break;
        }
        // Only a view mode other than GRID and LIST reaches this return.
        return -1;
    }

    /**
     * Returns the Url of Thumbnail Image
     */
    public static String getThumbnailPath(String artworkurl) {

        //Detecting and replacing the thumbnail type
        int extNamePos = artworkurl.lastIndexOf(".");
        // The suffix keeps the last dot and everything after it. A url with no dot gives -1 here,
        // and substring(-1) then throws StringIndexOutOfBoundsException. A dot in a directory name
        // is used if it is the last one.
        String postfix = artworkurl.substring(extNamePos);

        BusinessManager businessManager = ServiceLocator.get(
                BusinessManager.class);
        // The thumbnail formats come from the capabilities stored in the app state. If those
        // capabilities or their data are missing, the url is returned unchanged.
        SmsCapabilities smsCapabilities = businessManager.appState.getSmsCapabilities();
        if (smsCapabilities != null && smsCapabilities.data != null) {
            for (String format : Arrays.asList(smsCapabilities.data.thumbnailsCapabilities)) {
                // Only the "600_uc" format changes the url. It is inserted before the extension,
                // so "cover.jpg" becomes "cover_600_uc.jpg". Any other listed format is ignored.
                if (format.equals("600_uc")) {
                    return artworkurl.substring(0, extNamePos) + "_" + format + postfix;
                }
            }
        }

        // Returns the url as given when no "600_uc" capability is present.
        return artworkurl;
    }
}
