package com.selnobex.seagatemedia.data.preferences;

import android.content.res.Resources;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnobex.goflexsatellite.R;
import com.selnobex.seagatemedia.SMApplication;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.businesscommon.PermissionManager;
import com.selnobex.seagatemedia.businesscommon.TransferBatch;
import com.selnobex.seagatemedia.businesscommon.types.SecurityType;
import com.selnobex.seagatemedia.data.beans.xml.Dict;
import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.ui.fragments.AllSongsNowPlaylingFragment;
import com.selnobex.seagatemedia.ui.fragments.DataFragment;
import com.selnobex.seagatemedia.uicommon.display.ContentListType;
import com.selnobex.seagatemedia.uicommon.display.ViewMode;
import com.selnobex.seagatemedia.uicommon.display.SortOrder;
import com.selnobex.seagatemedia.uicommon.args.CumulusDevice;
import com.selnobex.seagatemedia.uicommon.args.ServerInfo;
import com.selnobex.seagatemedia.uicommon.args.TappinDevice;
import com.selnobex.seagatemedia.uicommon.args.Device2;
import com.selnobex.seagatemedia.uicommon.args.UPnPDevice;
import com.selnobex.seagatemedia.util.CommonUtils;
import com.selnobex.seagatemedia.util.FeatureDefaults;
import com.selnobex.seagatemedia.util.MediaGroup;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

/**
 * App preferences
 */
public class AppPreferences {

    /**
     * Every method looks up PreferenceStore through ServiceLocator on each call, and the class
     * holds no fields besides key constants, so all state lives in the store. The key strings are
     * the stored format: renaming one drops the value saved under the old name.
     */
    private static final String RATE_APP_ACTIVATED_KEY = "rate_app_activated";

    /**
     * Checks if rate app is activated.
     *
     * @return True if rate app is activated, false otherwise.
     */
    public boolean isRateAppActivated() {
        return ServiceLocator.get(PreferenceStore.class).getBoolean(RATE_APP_ACTIVATED_KEY,
                false);
    }

    /**
     * Sets if rate app is activated or not.
     *
     * @param rateAppActivated True if rate app is activated, false otherwise.
     */
    public void setRateAppActivated(boolean rateAppActivated) {
        ServiceLocator.get(PreferenceStore.class).putBoolean(RATE_APP_ACTIVATED_KEY,
                rateAppActivated);
    }

    /** Uses of one content section after which the rate-app prompt is shown. */
    private static final int RATE_APP_USES = 5;

    /**
     * Counts one more use of the section stored under key; true exactly when the count reaches
     * RATE_APP_USES, so the prompt comes once per section.
     */
    public boolean isRateTime(String key) {
        PreferenceStore store = ServiceLocator.get(PreferenceStore.class);
        int uses = store.getIntWithDefault("rate_app_uses_" + key, 0) + 1;
        store.putInt("rate_app_uses_" + key, uses);
        return uses == RATE_APP_USES;
    }

    /** Whether transfers may use mobile data (the same setting as the mobile-transfers permission). */
    public boolean isMobileDataAllowed() {
        return isMobileTransfersPermissionState();
    }

    public void setMobileDataAllowed(boolean allowed) {
        setMobileTransfersPermissionState(allowed);
    }

    /** Remembers a track the player could not play, so it is known on the next start too. */
    public void markUnplayable(String path) {
        PreferenceStore store = ServiceLocator.get(PreferenceStore.class);
        LinkedList<String> paths = store.contains("unplayable_paths")
                ? store.getStringList("unplayable_paths") : new LinkedList<String>();
        if (paths != null && !paths.contains(path)) {
            paths.add(path);
            store.putStringList("unplayable_paths", paths);
        }
    }

    // The names the video player uses for its resume bookmarks, last video and player choice.

    public int getBookmark(String videoUrl) {
        return getResumePosition(videoUrl);
    }

    public void saveBookmark(String videoUrl, int position) {
        setResumePosition(videoUrl, position);
    }

    public void clearBookmark(String videoUrl) {
        clearResumePosition(videoUrl);
    }

    public String getLastPlayedUrl() {
        return getLastPlayedVideoUrl();
    }

    public void setLastPlayedUrl(String url) {
        setLastPlayedVideoUrl(url);
    }

    public void clearLastPlayedUrl() {
        clearLastPlayedVideoUrl();
    }

    public boolean isDefaultPlayerEnabled() {
        return isUseGoflexPlayer();
    }

    public boolean isDownloadAndPlayEnabled() {
        return isStreamAndDownloadV2();
    }

    public void addUnsupportedFile(String path) {
        markUnplayable(path);
    }

    /**
     * Save hidden network
     *
     * @param hiddenNetworks object
     */
    public void saveHiddenNetwork(ServerInfo hiddenNetworks) {
        PreferenceStore preferenceStore = ServiceLocator.get(PreferenceStore.class);
        // The security type must not be null, since its value is read here. Each field goes to its
        // own entry.
        preferenceStore.putString("HIDDEN_NET_SSID", hiddenNetworks.getName());
        preferenceStore.putInt("HIDDEN_NET_ENCRYPTION", hiddenNetworks.getCategory().getValue());
        preferenceStore.putInt("HIDDEN_NET_RSSI", hiddenNetworks.getSortOrder());
        preferenceStore.putString("HIDDEN_NET_PWD", hiddenNetworks.getDescription());
    }

    /**
     * Load hidden network
     *
     * @return object
     */
    public ServerInfo loadHiddenNetwork() {
        try {
            ServerInfo hiddenNetworks = null;
            PreferenceStore preferenceStore = ServiceLocator.get(PreferenceStore.class);
            // The SSID entry marks whether a hidden network is stored, and the other fields are
            // read only when it exists. A missing encryption value reads as -1 and is passed to
            // SecurityType.fromValue. Any exception while loading yields null, and a loaded
            // network is always marked hidden (ServerInfo's locked flag; its hidden flag means saved).
            if (preferenceStore.getString("HIDDEN_NET_SSID", null) != null) {
                hiddenNetworks = new ServerInfo();
                hiddenNetworks.setName(preferenceStore.getString("HIDDEN_NET_SSID", null));
                hiddenNetworks.setCategory(
                        SecurityType.fromValue(preferenceStore.getInt("HIDDEN_NET_ENCRYPTION", -1)));
                hiddenNetworks.setDescription(preferenceStore.getString("HIDDEN_NET_PWD", null));
                hiddenNetworks.setSortOrder(preferenceStore.getInt("HIDDEN_NET_RSSI", 0));
                hiddenNetworks.setLocked(true);
            }
            return hiddenNetworks;

        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Save Dict object.
     *
     * @param dictObject to save
     * @param preferenceKeyId String
     */
    public void saveDict(Dict dictObject, String preferenceKeyId) {
        Gson gson = new Gson();
        ServiceLocator.get(PreferenceStore.class).putString(preferenceKeyId, gson.toJson(dictObject));
    }

    /**
     * Load Dict object from Shared preferences.
     *
     * @param preferenceKeyId String
     * @return loaded Dict object.
     */
    public Dict loadDict(String preferenceKeyId) {
        Gson gson = new Gson();
        // A null value means nothing is stored, and null is returned. Malformed JSON is not caught
        // and throws from Gson.
        String jsonLatestVersion = ServiceLocator.get(PreferenceStore.class).getString(preferenceKeyId);
        Dict dictObject;
        if (jsonLatestVersion != null) {
            dictObject = gson.fromJson(jsonLatestVersion, Dict.class);
            dictObject.setNewVersion(dictObject.getNewVersion());
        } else {
            dictObject = null;
        }
        return dictObject;

    }

    /**
     * Save the latest firmware version that is for Latest Firmware.
     *
     */
    public void saveLatestFirmwareVersion(Dict latestFirmwareDict) {
        // Files the dict under one of three keys, chosen by the family its new version belongs to.
        // Families are checked in the order SpyGlass, Gemini, LacieFuel, and the first match wins.
        // A null dict, an empty version, or a version in none of the families writes nothing.
        if (latestFirmwareDict != null) {
            if (!TextUtils.isEmpty(latestFirmwareDict.getNewVersion()) && FirmwareManager.isGen5Version(latestFirmwareDict.getNewVersion())) {
                saveDict(latestFirmwareDict, "latestFwVersionSpyGlass");
            } else {
                if (!TextUtils.isEmpty(latestFirmwareDict.getNewVersion()) && FirmwareManager.isGen4Version(latestFirmwareDict.getNewVersion())) {
                    saveDict(latestFirmwareDict, "latestFwVersionGemini");
                } else {
                    if (!TextUtils.isEmpty(latestFirmwareDict.getNewVersion()) && FirmwareManager.isGen3Version(latestFirmwareDict.getNewVersion())) {
                        saveDict(latestFirmwareDict, "latestFwVersionLacieFuel");
                    }
                }
            }
        }
    }

    /**
     * Load the latest firmware version that is for Latest Firmware.
     *
     * @return loaded latest firmware version for Latest Firmware
     */
    public Dict loadLatestFirmwareVersion() {
        // The key is picked from the current device's family, not from any stored version. If the
        // device is none of the three, null is returned without reading preferences.
        if (FirmwareManager.isSpyglass()) {
            return loadDict("latestFwVersionSpyGlass");
        } else {
            if (FirmwareManager.isGemini()) {
                return loadDict("latestFwVersionGemini");
            } else {
                if (FirmwareManager.isLacieFuel()) {
                    return loadDict("latestFwVersionLacieFuel");
                } else {
                    return null;
                }
            }
        }
    }

    /**
     * Gets the dropbox status
     *
     * @return dropbox status
     */
    public boolean isDropboxStatus() {
        return ServiceLocator.get(PreferenceStore.class).getBoolean("dropboxStatus", false);
    }

    /**
     * Sets dropbox status
     *
     * @param value to be set
     */
    public void setDropboxStatus(boolean value) {
        ServiceLocator.get(PreferenceStore.class).putBoolean("dropboxStatus", value);
    }

    /**
     * Gets google drive status
     *
     * @return true for connected, false otherwise
     */
    public boolean isDriveStatus() {
        return ServiceLocator.get(PreferenceStore.class).getBoolean("driveStatus", false);
    }

    /**
     * Sets google drive status
     *
     * @param value to be set
     */
    public void setDriveStatus(boolean value) {
        ServiceLocator.get(PreferenceStore.class).putBoolean("driveStatus", value);
    }

    public boolean isVisualizerEnabled() {
        // The stored flag defaults to the current permission and is then ANDed with it. Without
        // visualizer permission this is false whatever was stored. With permission and nothing
        // stored, it is true.
        return ServiceLocator.get(PreferenceStore.class).getBoolean("KEY_VISUALIZER",
                PermissionManager.hasVisualizerPermission())
                && PermissionManager.hasVisualizerPermission();
    }


    public void setVisualizerEnabled(boolean value) {
        ServiceLocator.get(PreferenceStore.class).putBoolean("KEY_VISUALIZER",
                value);
    }

    public int getAppStartNumberCount() {
        return ServiceLocator.get(PreferenceStore.class).getInt("AppStartNumberCount", 0);
    }

    public void incrementAppStartNumberCount() {
        // Starts from 0 when no count is stored, so the first call stores 1.
        int currentCount = getAppStartNumberCount();
        currentCount++;
        ServiceLocator.get(PreferenceStore.class).putInt("AppStartNumberCount", currentCount);
    }

    public int getTransitionType() {
        return ServiceLocator.get(PreferenceStore.class).getInt("transitionType", 0);
    }

    public void setTransitionType(int transitionTypeID) {
        ServiceLocator.get(PreferenceStore.class).putInt("transitionType", transitionTypeID);
    }

    public int getSlideTiming() {
        return ServiceLocator.get(PreferenceStore.class).getInt("slideTiming", 0);
    }

    public void setSlideTiming(int position) {
        ServiceLocator.get(PreferenceStore.class).putInt("slideTiming", position);
    }

    public boolean isPhotoShuffle() {
        return ServiceLocator.get(PreferenceStore.class).getBoolean("photoShuffleFlag",
                false);
    }

    public void setPhotoShuffle(boolean isPhotoShuffle) {
        ServiceLocator.get(PreferenceStore.class).putBoolean("photoShuffleFlag",
                isPhotoShuffle);
    }

    public boolean isPhotoLoop() {
        return ServiceLocator.get(PreferenceStore.class).getBoolean("photoLoopFlag",
                false);
    }

    public void setPhotoLoop(boolean isPhotoLoop) {
        ServiceLocator.get(PreferenceStore.class).putBoolean("photoLoopFlag",
                isPhotoLoop);
    }

    public void setResumePosition(String videoUrl, int lastPosition) {
        // One entry per URL, keyed "resumeForUrl" + url. A null URL becomes the key
        // "resumeForUrlnull". Entries stay until clearResumePosition is called for the same URL.
        ServiceLocator.get(PreferenceStore.class).putInt(
                "resumeForUrl" + videoUrl, lastPosition);
    }

    public int getResumePosition(String videoUrl) {
        // Returns 0 when nothing is stored for this URL.
        return ServiceLocator.get(PreferenceStore.class).getInt(
                "resumeForUrl" + videoUrl, 0);
    }

    public void clearResumePosition(String videoUrl) {
        ServiceLocator.get(PreferenceStore.class).remove(
                "resumeForUrl" + videoUrl);
    }

    public void setUseGoflexPlayer(boolean useGoflexPlayer) {
        ServiceLocator.get(PreferenceStore.class).putBoolean("useGoflexPlayer",
                useGoflexPlayer);
    }

    public boolean isUseGoflexPlayer() {
        // Defaults to true when nothing is stored.
        return ServiceLocator.get(PreferenceStore.class).getBoolean("useGoflexPlayer",
                true);
    }

    /**
     * Sets Stream and Download V2 status.
     *
     * @param status - new Stream and Download V2 status (true or false)
     */
    public void setStreamAndDownloadV2(boolean status) {
        ServiceLocator.get(PreferenceStore.class).putBoolean(
                "isStreamAndDownloadV2", status);
    }

    public void setStreamAndDownloadUserStateV2(boolean status){
        ServiceLocator.get(PreferenceStore.class).putBoolean("StreamAndDownloadUserStateV2", status);
    }

    public boolean getStreamAndDownloadUserStateV2(boolean status){
        // The argument is only the default returned when nothing is stored; it is never written.
        return ServiceLocator.get(PreferenceStore.class).getBoolean("StreamAndDownloadUserStateV2", status);
    }

    /**
     * Gets Stream and Download V2 status.
     *
     * @return is Stream and Download V2 enabled
     */
    public boolean isStreamAndDownloadV2() {
        // Until a value is set, the default from FeatureDefaults applies. Changing that default
        // therefore affects only users who never set the flag.
        boolean status = FeatureDefaults.isStreamAndDownloadV2Default();
        return ServiceLocator.get(PreferenceStore.class).getBoolean(
                "isStreamAndDownloadV2", status);
    }

    public boolean isTappinDev() {
        return ServiceLocator.get(PreferenceStore.class).getBoolean(
                "isTappinDev", false);
    }

    /**
     * Gets Remote video prebuffer status.
     *
     * @return is Remote video prebuffer enabled
     */
    public boolean isRemoteVideoPrebuffer() {
        return ServiceLocator.get(PreferenceStore.class).getBoolean(
                "remoteVideoPrebuffer", false);
    }

    /**
     * Set the last played video url in saved preferences
     * @param url last played video url
     */
    public void setLastPlayedVideoUrl(String url) {
        ServiceLocator.get(PreferenceStore.class).putString(
                "lastPlayedVideoUrl", url);
    }

    /**
     * Get last played video url from saved preferences
     * @return last played video url
     */
    public String getLastPlayedVideoUrl() {
        return ServiceLocator.get(PreferenceStore.class).getString(
                "lastPlayedVideoUrl");
    }

    /**
     * Clear the last played video url in preferences
     */
    public void clearLastPlayedVideoUrl() {
        ServiceLocator.get(PreferenceStore.class).remove(
                "lastPlayedVideoUrl");
    }

    /**
     * Saves android unique identifier
     *
     * @param androidUniqueIdentifier which should be saved
     */
    public void saveAndroidUniqueIdentifier(String androidUniqueIdentifier) {
        // Write-once: the first call stores the identifier and sets a lock flag. Every later call
        // is ignored, even one with a different value.
        if (!isKeyLocked("androidUniqueIdentifier")) {
            ServiceLocator.get(PreferenceStore.class).putString(
                    "androidUniqueIdentifier", androidUniqueIdentifier);
            markKeyLocked("androidUniqueIdentifier");
        }
    }

    /**
     * Gets android unique identifier
     *
     * @return persisted android unique identifier
     */
    public String getAndroidUniqueIdentifier() {
        return ServiceLocator.get(PreferenceStore.class).getString(
                "androidUniqueIdentifier");
    }

    /**
     * Gets app language code
     *
     * @return language code
     */
    public String getLanguageCode() {
        return ServiceLocator.get(PreferenceStore.class).getString(
                "languageCode");
    }

    /**
     * Gets app language name
     *
     * @return language name
     */
    public String getLanguageName() {
        return ServiceLocator.get(PreferenceStore.class).getString(
                "languageName");
    }

    public void setLanguage(String languageCode, String languageName) {
        ServiceLocator.get(PreferenceStore.class).putString(
                "languageCode", languageCode);
        ServiceLocator.get(PreferenceStore.class).putString(
                "languageName", languageName);
    }

    /**
     * Saves selected type (grid or list)
     *
     * @param fragment         which is used to retrieve type
     * @param selectedViewType listed by user
     */
    public void saveDisplayType(DataFragment fragment, ViewMode selectedViewType) {
        // The key is "displayType" + fragment simple class name + search suffix. Each fragment
        // class therefore keeps up to three display types: normal, plus the two advanced-search
        // modes. Classes sharing a simple name share the entry.
        String type = fragment.getClass().getSimpleName();
        String advanceSearch = getAdvanceSearchSuffix(fragment);
        ServiceLocator.get(PreferenceStore.class).putInt(
                "displayType" + type + advanceSearch, selectedViewType.getCode());
    }

    /**
     * Returns "" outside advanced search. In advanced search it returns "advance_search_main" when
     * show-all mode is on and "advance_search_show_all" otherwise. These strings are part of
     * stored keys, so changing them loses saved choices.
     */
    private String getAdvanceSearchSuffix(DataFragment fragment) {
        if (fragment.isAdvanceSearchMode()) {
            if (fragment.isSearchShowAllMode()) {
                return "advance_search_main";
            }
            return "advance_search_show_all";
        }
        return "";
    }

    /**
     * Gets saved preferred type (grid or list)
     *
     * @param fragment    which is used to retrieve type
     * @param defaultType if type is not saved
     * @return saved or default type
     */
    public ViewMode loadDisplayType(DataFragment fragment, ViewMode defaultType) {
        String type = fragment.getClass().getSimpleName();
        String advanceSearch = getAdvanceSearchSuffix(fragment);
        int displayType = ServiceLocator.get(PreferenceStore.class).getSavedInt(
                "displayType" + type + advanceSearch);
        // -1 is taken to mean not saved, so a display type whose value is -1 can never be
        // restored.
        if (displayType != -1) {
            return ViewMode.fromCode(displayType);
        }

        return defaultType;
    }

    /**
     * Saves selected sort type
     *
     * @param fragment     which is used to retrieve type
     * @param selectedSort applied by user
     */
    public void saveSortType(DataFragment fragment, SortOrder selectedSort) {
        String type = getSortTypeKeyPart(fragment);

        String advanceSearch = getAdvanceSearchSuffix(fragment);

        ServiceLocator.get(PreferenceStore.class).putInt(
                "sortType" + type + advanceSearch, selectedSort.getCode());
    }

    /**
     * Gets saved sort type
     *
     * @param fragment    which is used to retrieve type
     * @param defaultType if type is not saved
     * @return saved or default type
     */
    public SortOrder loadSortType(DataFragment fragment, SortOrder defaultType) {
        String type = getSortTypeKeyPart(fragment);
        String advanceSearch = getAdvanceSearchSuffix(fragment);
        int sortType = ServiceLocator.get(PreferenceStore.class).getSavedInt(
                "sortType" + type + advanceSearch);
        // Same -1 rule as display types applies to sort types.
        if (sortType != -1) {
            return SortOrder.fromCode(sortType);
        }

        return defaultType;
    }

    private String getSortTypeKeyPart(DataFragment fragment) {
        String type = fragment.getClass().getSimpleName();

        // AllSongsNowPlaylingFragment uses its superclass name, so it shares the sort type with
        // that superclass fragment instead of keeping its own.
        if (fragment instanceof AllSongsNowPlaylingFragment) {
            type = fragment.getClass().getSuperclass().getSimpleName();
        }

        return type;
    }

    /**
     * Saves current view type
     *
     * @param fragmentViewId which should be used as a tag
     * @param viewType       listed by user
     */
    public void saveViewType(String fragmentViewId, int viewType) {
        ServiceLocator.get(PreferenceStore.class).putInt(
                "viewType" + fragmentViewId, viewType);
    }

    /**
     * Gets saved view type
     *
     * @param fragmentViewId which should be used as a tag
     * @param defaultViewId  if value is not present
     * @return saved or default view type value
     */
    public int loadViewType(String fragmentViewId, int defaultViewId) {
        // Same -1 rule: a stored view type of -1 reads as unset and returns defaultViewId.
        int viewType = ServiceLocator.get(PreferenceStore.class).getSavedInt(
                "viewType" + fragmentViewId);
        if (viewType != -1) {
            return viewType;
        }

        return defaultViewId;
    }

    /**
     * Checks if app should prompt review
     *
     * @param newSuccessfullyPlayedMedia which should be checked
     * @return true if should prompt, false otherwise
     */
    public synchronized boolean shouldPromptForReview(String newSuccessfullyPlayedMedia) {
        // Records the media as played, then decides whether to prompt for a review. A new name is
        // appended and the list is persisted before any check. With no later time stored (-1),
        // only the call that brings the list to exactly ten distinct entries returns true. Once a
        // later time is stored, any call with ten or more entries returns true once more than
        // three days have passed since that time.
        LinkedList<String> successfullyPlayedMedia = getSuccessfullyPlayedMedia();
        if (successfullyPlayedMedia == null) {
            successfullyPlayedMedia = new LinkedList<>();
        }

        if (!successfullyPlayedMedia.contains(newSuccessfullyPlayedMedia)) {
            successfullyPlayedMedia.add(newSuccessfullyPlayedMedia);
            ServiceLocator.get(PreferenceStore.class)
                    .putStringList("successfully_played_downloaded_media_for_review",
                            successfullyPlayedMedia);
        } else if (successfullyPlayedMedia.size() == 10) {
            // Only a repeated name in a list of exactly ten returns early. With more entries, a
            // repeat falls through to the time check.
            return false;
        }

        long time = ServiceLocator.get(PreferenceStore.class)
                .getLong("laterTimeTapping");
        // 3 * 24 * 3600 * 1000 = 259,200,000 ms, which still fits in an int (max 2,147,483,647)
        // before it is widened to long.
        long threeDaysMilliseconds = 3 * 24 * 3600 * 1000;
        long laterTime = time + threeDaysMilliseconds;
        long now = System.currentTimeMillis();

        // Nine stored names plus a new tenth, with no later time, gives true. An eleventh new name
        // with no later time gives false, because the size is then eleven.
        if (successfullyPlayedMedia.size() == 10
                && time == -1) {
            return true;
        }

        return time != -1
                && successfullyPlayedMedia.size() >= 10
                && now > laterTime;
    }

    /**
     * Removes successfully played media from preferences
     *
     * @param successfullyPlayedMedia which should be removed
     */
    public synchronized void removeSuccessfullyPlayedMedia(String successfullyPlayedMedia) {
        LinkedList<String> list = getSuccessfullyPlayedMedia();
        if (list == null) {
            list = new LinkedList<>();
        }
        // An empty name, or one not in the list, leaves preferences untouched. Otherwise the key
        // is removed before the shorter list is written.
        if (!TextUtils.isEmpty(successfullyPlayedMedia) && list.contains(successfullyPlayedMedia)) {
            list.remove(successfullyPlayedMedia);
            clearSuccessfullyPlayedMedia();
            ServiceLocator.get(PreferenceStore.class).putStringList(
                    "successfully_played_downloaded_media_for_review", list);
        }
    }

    /**
     * Gets saved successfully played media
     *
     * @return linked list of saved media
     */
    public synchronized LinkedList<String> getSuccessfullyPlayedMedia() {
        return ServiceLocator.get(PreferenceStore.class).getStringList(
                "successfully_played_downloaded_media_for_review");
    }

    /**
     * Clears saved successfully played media
     */
    public synchronized void clearSuccessfullyPlayedMedia() {
        ServiceLocator.get(PreferenceStore.class).remove(
                "successfully_played_downloaded_media_for_review");
    }

    /**
     * Saves Tappin credentials
     *
     * @param email    associated to Tappin account
     * @param password of Tappin account
     */
    public void setTappinCredentials(String email, String password) {
        // Email and password are written as two separate entries. clearTappinPassword removes only
        // the password and leaves the user.
        ServiceLocator.get(PreferenceStore.class).putString(
                "tappin_user", email);
        ServiceLocator.get(PreferenceStore.class).putString(
                "tappin_password", password);
    }

    /**
     * Gets Tappin user
     *
     * @return email address
     */
    public String getTappinUser() {
        return ServiceLocator.get(PreferenceStore.class).getString(
                "tappin_user");
    }

    /**
     * Gets Tappin password
     *
     * @return password
     */
    public String getTappinPassword() {
        return ServiceLocator.get(PreferenceStore.class).getString(
                "tappin_password");
    }

    /**
     * Removes Tappin password
     */
    public void clearTappinPassword() {
        ServiceLocator.get(PreferenceStore.class).remove(
                "tappin_password");
    }

    /**
     * Sets that Tappin credentials are valid
     *
     * @param valid true or false
     */
    public void setTappinCredentialsValid(boolean valid) {
        ServiceLocator.get(PreferenceStore.class).putBoolean(
                "aretappincredentialsvalid", valid);
    }

    /**
     * Checks if Tappin credentials are valid
     *
     * @return true if valid, false otherwise
     */
    public boolean areTappinCredentialsValid() {
        return ServiceLocator.get(PreferenceStore.class).getBoolean(
                "aretappincredentialsvalid", false);
    }

    /**
     * Saves Cumulus user
     *
     * @param email associated to Cumulus account
     */
    public void setCumulusUser(String email) {
        ServiceLocator.get(PreferenceStore.class).putString(
                "cumulus_user", email);
    }

    /**
     * Gets Cumulus user
     *
     * @return email address
     */
    public String getCumulusUser() {
        return ServiceLocator.get(PreferenceStore.class).getString(
                "cumulus_user");
    }

    /**
     * Sets that Cumulus credentials are valid
     *
     * @param valid true or false
     */
    public void setCumulusCredentialsValid(boolean valid) {
        ServiceLocator.get(PreferenceStore.class).putBoolean(
                "arecumuluscredentialsvalid", valid);
    }

    /**
     * Checks if Cumulus credentials are valid
     *
     * @return true if valid, false otherwise
     */
    public boolean areCumulusCredentialsValid() {
        return ServiceLocator.get(PreferenceStore.class).getBoolean(
                "arecumuluscredentialsvalid", false);
    }

    /**
     * Lock flags are ordinary boolean preferences named "locked_key" + key, for example
     * "locked_keyandroidUniqueIdentifier". Removing that entry lets the key be written again.
     */
    private void markKeyLocked(String key) {
        ServiceLocator.get(PreferenceStore.class)
                .putBoolean("locked_key" + key, true);
    }

    private boolean isKeyLocked(String key) {
        return ServiceLocator.get(PreferenceStore.class)
                .getBoolean("locked_key" + key, false);
    }

    /**
     * Clears all saved preferences
     */
    public void clearAll() {
        ServiceLocator.get(PreferenceStore.class).clear();
    }


    /**
     * Get number of failed uploads.
     */
    public int getNumberOfFailedUploads() {
        return ServiceLocator.get(PreferenceStore.class).getInt("numberOfFailsUploads", 0);
    }

    /**
     * Increment failed number of uploads.
     */
    public void incrementFailedUploads() {
        // The first failure stores 1. resetFailedUploads writes 0 instead of removing the key, so
        // the count then reads the same as never set.
        int failedUploads = getNumberOfFailedUploads() + 1;
        ServiceLocator.get(PreferenceStore.class).putInt("numberOfFailsUploads", failedUploads);

    }

    /**
     * Resets failed uploads count.
     */
    public void resetFailedUploads() {
        ServiceLocator.get(PreferenceStore.class).putInt("numberOfFailsUploads", 0);
    }

    /**
     * Sets permission for mobile data transfers.
     */
    public void setMobileTransfersPermissionState(boolean value) {
        ServiceLocator.get(PreferenceStore.class).putBoolean("mobileTransfersPermissionState",
                value);
    }

    /**
     * Gets boolean permission for mobile data transfers.
     *
     * @return boolean permission for mobile data transfers.
     */
    public boolean isMobileTransfersPermissionState() {
        return ServiceLocator.get(PreferenceStore.class).getBoolean("mobileTransfersPermissionState",
                false);
    }

    /**
     * Gets download location from current settings
     *
     * @return String download path
     */
    public String getDownloadLocation() {
        // The key name comes from a string resource, not a literal, so changing the resource text
        // moves where the location is stored.
        Resources resource = ServiceLocator.get(SMApplication.class).
                getApplicationContext().getResources();
        String prefKeyDownload = resource.
                getString(R.string.pref_key_download_location);
        return ServiceLocator.get(PreferenceStore.class).
                getString(prefKeyDownload);
    }

    /**
     * Sets download location in current settings
     *
     * @param downloadLocation String download path
     */
    public void setDownloadLocation(String downloadLocation) {
        // CommonUtils.updateDownloadLocation runs before the new path is persisted.
        CommonUtils.updateDownloadLocation(downloadLocation);

        Resources resource = ServiceLocator.get(SMApplication.class).getApplicationContext().
                getResources();
        String prefKeyDownload = resource.
                getString(R.string.pref_key_download_location);
        ServiceLocator.get(PreferenceStore.class).putString(prefKeyDownload, downloadLocation);
    }

    /**
     * Sets Intro Slides Completed status.
     */
    public void markIntroSlidesCompleted() {
        ServiceLocator.get(PreferenceStore.class).putBoolean(
                "introSlidesCompleted", true);
    }

    /**
     * Checks Intro Slides Completed status.
     *
     * @return is Intro Slides completed
     */
    public boolean isIntroSlidesCompleted() {
        return ServiceLocator.get(PreferenceStore.class).getBoolean(
                "introSlidesCompleted", false);
    }

    /**
     * Sets Intro Slides item position.
     */
    public void setIntroSlideItem(int item) {
        ServiceLocator.get(PreferenceStore.class).putInt(
                "introSlideItem", item);
    }

    /**
     * Gets Intro Slides item position.
     *
     * @return position of intro slide item
     */
    public int getIntroSlideItem() {
        return ServiceLocator.get(PreferenceStore.class).getInt(
                "introSlideItem", 0);
    }

    /**
     * Sets Cast Slides Completed status.
     */
    public void markCastSlidesCompleted() {
        ServiceLocator.get(PreferenceStore.class).putBoolean(
                "castSlidesCompleted", true);
    }

    /**
     * Checks Cast Slides Completed status.
     *
     * @return is Cast Slides completed
     */
    public boolean isCastSlidesCompleted() {
        return ServiceLocator.get(PreferenceStore.class).getBoolean(
                "castSlidesCompleted", false);
    }

    /**
     * Sets Auto Upload slides completed status.
     */
    public void markAutoUploadSlidesCompleted() {
        ServiceLocator.get(PreferenceStore.class).putBoolean(
                "autoUploadSlidesCompleted", true);
    }

    /**
     * Checks Auto Upload slides completed status.
     *
     * @return is Auto Upload slides completed
     */
    public boolean isAutoUploadSlidesCompleted() {
        return ServiceLocator.get(PreferenceStore.class).getBoolean(
                "autoUploadSlidesCompleted", false);
    }

    /**
     * Checks Onboarding File Browser status.
     *
     * @return is Onboarding File Browser completed
     */
    public boolean isOnboardingFileBrowserCompleted() {
        return ServiceLocator.get(PreferenceStore.class).getBoolean(
                "key_onboarding_file_browser_completed", false);
    }

    /**
     * Sets Onboarding File Browser slides completed status.
     */
    public void markOnboardingFileBrowserCompleted() {
        ServiceLocator.get(PreferenceStore.class).putBoolean(
                "key_onboarding_file_browser_completed", true);
    }

    /**
     * Checks Onboarding Private Folder status.
     *
     * @return is Onboarding Private Folder completed
     */
    public boolean isOnboardingPrivateFolderCompleted() {
        return ServiceLocator.get(PreferenceStore.class).getBoolean(
                "key_onboarding_private_folder_completed", false);
    }

    /**
     * Sets Onboarding Private Folder slides completed status.
     */
    public void markOnboardingPrivateFolderCompleted() {
        ServiceLocator.get(PreferenceStore.class).putBoolean(
                "key_onboarding_private_folder_completed", true);
    }

    /**
     * Sets Browse Content Completed status.
     */
    public void markBrowseContentCompleted() {
        ServiceLocator.get(PreferenceStore.class).putBoolean(
                "browseContentCompleted", true);
    }

    /**
     * Checks Browse Content Completed status.
     *
     * @return is Browse Content completed
     */
    public boolean isBrowseContentCompleted() {
        return ServiceLocator.get(PreferenceStore.class).getBoolean(
                "browseContentCompleted", false);
    }

    /**
     * Sets Connect to Internet Completed status.
     */
    public void markConnectToInternetCompleted() {
        ServiceLocator.get(PreferenceStore.class).putBoolean(
                "connectToInternetCompleted", true);
    }

    /**
     * Checks Connect to Internet Completed status.
     *
     * @return is Connect to Internet completed
     */
    public boolean isConnectToInternetCompleted() {
        return ServiceLocator.get(PreferenceStore.class).getBoolean(
                "connectToInternetCompleted", false);
    }

    /**
     * Sets Demo Play Video Completed status.
     */
    public void markDemoPlayVideoCompleted() {
        ServiceLocator.get(PreferenceStore.class).putBoolean(
                "demoPlayVideoCompleted", true);
    }

    /**
     * Checks Demo Play Video Completed status.
     *
     * @return is Demo Play Video completed
     */
    public boolean isDemoPlayVideoCompleted() {
        return ServiceLocator.get(PreferenceStore.class).getBoolean(
                "demoPlayVideoCompleted", false);
    }


    /**
     * Sets Notification presentation Completed status.
     */
    public void markNotificationPresentationCompleted() {
        ServiceLocator.get(PreferenceStore.class).putBoolean(
                "notificationPresentationCompleted", true);
    }

    /**
     * Checks Notification presentation Completed status.
     *
     * @return is Notification presentation completed
     */
    public boolean isNotificationPresentationCompleted() {
        return ServiceLocator.get(PreferenceStore.class).getBoolean(
                "notificationPresentationCompleted", false);
    }

    /**
     * Sets App First Start Completed status.
     */
    public void markFirstStartCompleted() {
        ServiceLocator.get(PreferenceStore.class).putBoolean(
                "firstStartCompleted", true);
    }

    /**
     * Checks App First Start Completed status.
     *
     * @return is App First Start completed
     */
    public boolean isFirstStartCompleted() {
        return ServiceLocator.get(PreferenceStore.class).getBoolean(
                "firstStartCompleted", false);
    }

    /**
     * Sets first time permission granted status.
     */
    public void markFirstTimePermissionsRequested() {
        ServiceLocator.get(PreferenceStore.class).putBoolean("FIRST_TIME_PERMISSIONS_REQUEST", true);
    }

    /**
     * Gets first time permission granted status.
     *
     * @return boolean flag value.
     */
    public boolean isFirstTimePermissionsRequested() {
        return ServiceLocator.get(PreferenceStore.class).getBoolean("FIRST_TIME_PERMISSIONS_REQUEST",
                false);
    }

    /**
     * Sets phone permission for music requested only once.
     */
    public void setPhonePermissionForMusicRequestOnce(boolean value) {
        ServiceLocator.get(PreferenceStore.class).putBoolean(
                "PHONE_PERMISSION_FOR_MUSIC_REQUEST_ONCE", value);
    }

    /**
     * Gets phone permission for music requested only once.
     *
     * @return permission
     */
    public boolean isPhonePermissionForMusicRequestOnce() {
        return ServiceLocator.get(PreferenceStore.class).getBoolean(
                        "PHONE_PERMISSION_FOR_MUSIC_REQUEST_ONCE",
                false);
    }

    /**
     * Sets phone permission for slideshow music requested only once.
     */
    public void setPhonePermissionForSlideshowMusicRequestOnce(boolean value) {
        ServiceLocator.get(PreferenceStore.class).putBoolean(
                "PHONE_PERMISSION_FOR_SLIDESHOW_MUSIC_REQUEST_ONCE", value);
    }

    /**
     * Gets phone permission for slideshow music requested only once.
     *
     * @return permission
     */
    public boolean isPhonePermissionForSlideshowMusicRequestOnce() {
        return ServiceLocator.get(PreferenceStore.class).getBoolean(
                        "PHONE_PERMISSION_FOR_SLIDESHOW_MUSIC_REQUEST_ONCE",
                false);
    }
    
    /**
     * Sets Auto Upload Completed status.
     */
    public void markAutoUploadCompleted() {
        ServiceLocator.get(PreferenceStore.class).putBoolean(
                "autoUploadCompleted", true);
    }

    /**
     * Sets Remote Access Completed status.
     */
    public void markRemoteAccessCompleted() {
        ServiceLocator.get(PreferenceStore.class).putBoolean(
                "remoteAccessCompleted", true);
    }

    /**
     * Checks Auto Upload Completed status.
     *
     * @return is Auto Upload completed
     */
    public boolean isAutoUploadCompleted() {
        return ServiceLocator.get(PreferenceStore.class).getBoolean(
                "autoUploadCompleted", false);
    }

    /**
     * Sets connect to network flag.
     *
     * @param flag to be set
     */
    public void setConnectToNetwork(boolean flag) {
        ServiceLocator.get(PreferenceStore.class).putBoolean(
                "KEY_CONNECT_TO_NETWORK", flag);
    }

    /**
     * Gets connect to network flag.
     *
     * @return connect to network flag
     */
    public boolean isConnectToNetwork() {
        return ServiceLocator.get(PreferenceStore.class).
                getBoolean("KEY_CONNECT_TO_NETWORK", false);
    }

    /**
     * Load List of HistoryUpnpDevices for network name.
     *
     * @param networkName of the SSID key
     * @return list of devices for network name or empty list
     */
    public List<UPnPDevice> loadHistoryUpnpDevices(String networkName) {
        // Never returns null. An empty network name, a missing value, or JSON that parses to null
        // all give a new empty list. Malformed JSON throws from Gson to the caller.
        List<UPnPDevice> devices = null;
        String json;
        if (TextUtils.isEmpty(networkName)) {
            json = null;
        } else {
            json = ServiceLocator.get(PreferenceStore.class).
                    getString("HISTORY_UPNP_DEVICES" + networkName);
        }

        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the element type List<UpnpDevice> at runtime.
            // With only List.class, Gson would build generic maps instead of UpnpDevice objects.
            Type type = new TypeToken<List<UPnPDevice>>() {
            }.getType();
            devices = gson.fromJson(json, type);
        }

        if (devices != null) {
            return devices;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Save List of HistoryUpnpDevices for network name.
     *
     * @param networkName        of the SSID to be the key
     * @param historyUpnpDevices list of devices to be saved for networkName
     */
    synchronized public void saveHistoryUpnpDevices(String networkName, List<UPnPDevice> historyUpnpDevices) {

        // Merges the given devices with those stored for this network and writes the result. The
        // given list comes first and is kept whole, including entries with empty ids. A stored
        // entry is appended only if its id is non-empty and matches no given id, ignoring case.
        // Stored [A, B] with given [b, C] gives [b, C, A]. Stored devices are never dropped for
        // being absent from the given list, so the history only grows. historyUpnpDevices must not
        // be null.
        if (!TextUtils.isEmpty(networkName)) {

            List<UPnPDevice> historyUpnpDevicesStored = loadHistoryUpnpDevices(networkName);

            List<UPnPDevice> resultHistoryUpnpDevices = new ArrayList<>();

            resultHistoryUpnpDevices.addAll(historyUpnpDevices);

            for (UPnPDevice itemStored : historyUpnpDevicesStored) {
                boolean allowed = true;

                for (UPnPDevice item : historyUpnpDevices) {
                    if ((!TextUtils.isEmpty(itemStored.getUniqueId())) && (!TextUtils.isEmpty(item.getUniqueId())) && itemStored.getUniqueId().equalsIgnoreCase(item.getUniqueId())) {
                        //devices already contains the item.
                        allowed = false;
                        break;
                    }
                }

                if ((allowed) && (!TextUtils.isEmpty(itemStored.getUniqueId()))) {
                    resultHistoryUpnpDevices.add(itemStored);
                }
            }

            // An empty result writes nothing, so an empty given list never clears the stored
            // history.
            if (resultHistoryUpnpDevices.size() > 0) {
                String json;
                Gson gson = new Gson();
                json = gson.toJson(resultHistoryUpnpDevices);
                ServiceLocator.get(PreferenceStore.class).putString(
                        "HISTORY_UPNP_DEVICES" + networkName, json);
                AppLogger.getInstance().log(Level.INFO, "SG_SCAN LAN History saved: " + resultHistoryUpnpDevices.size() + " for Network ");
            }
        }
    }

    /**
     * Load List of ManualUpnpDevices for network name.
     *
     * @param networkName of the SSID key
     * @return list of devices for network name or empty list
     */
    public List<UPnPDevice> loadManualUpnpDevices(String networkName) {

        // Same rules as loadHistoryUpnpDevices, under the MANUAL_UPNP_DEVICES key.
        List<UPnPDevice> devices = null;
        String json;
        if (TextUtils.isEmpty(networkName)) {
            json = null;
        } else {
            json = ServiceLocator.get(PreferenceStore.class).getString("MANUAL_UPNP_DEVICES" + networkName);
        }
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<UPnPDevice>>() {
            }.getType();
            devices = gson.fromJson(json, type);
        }
        if (devices != null) {
            return devices;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Save List of ManualUpnpDevices for network name.
     *
     * @param networkName        of the SSID to be the key
     * @param manualUpnpDevices list of devices to be saved for networkName
     */
    synchronized public void saveManualUpnpDevices(String networkName, List<UPnPDevice> manualUpnpDevices) {
        // Same merge rules as saveHistoryUpnpDevices, under the MANUAL_UPNP_DEVICES key.
        // clearManualUpnpDevices is the only way here to remove entries.
        if (!TextUtils.isEmpty(networkName)) {
            List<UPnPDevice> manualUpnpDevicesStored = loadManualUpnpDevices(networkName);
            List<UPnPDevice> resultManualUpnpDevices = new ArrayList<>();
            resultManualUpnpDevices.addAll(manualUpnpDevices);

            for (UPnPDevice itemStored : manualUpnpDevicesStored) {
                boolean allowed = true;

                for (UPnPDevice item : manualUpnpDevices) {
                    if ((!TextUtils.isEmpty(itemStored.getUniqueId())) && (!TextUtils.isEmpty(item.getUniqueId())) && itemStored.getUniqueId().equalsIgnoreCase(item.getUniqueId())) {
                        //devices already contains the item.
                        allowed = false;
                        break;
                    }
                }

                if ((allowed) && (!TextUtils.isEmpty(itemStored.getUniqueId()))) {
                    resultManualUpnpDevices.add(itemStored);
                }
            }

            if (resultManualUpnpDevices.size() > 0) {
                String json;
                Gson gson = new Gson();
                json = gson.toJson(resultManualUpnpDevices);
                ServiceLocator.get(PreferenceStore.class).
                        putString("MANUAL_UPNP_DEVICES" + networkName, json);
                AppLogger.getInstance().log(Level.INFO, "SG LAN Manual saved: " + resultManualUpnpDevices.size() + " for Network ");
            }
        }
    }

    /**
     * Clear List of ManualUpnpDevices for network name.
     *
     * @param networkName of the SSID to be the key
     */
    synchronized public void clearManualUpnpDevices(String networkName) {

        // An empty network name does nothing, not even logging.
        if (!TextUtils.isEmpty(networkName)) {
            ServiceLocator.get(PreferenceStore.class).
                    remove("MANUAL_UPNP_DEVICES" + networkName);
            AppLogger.getInstance().log(Level.INFO, "SG LAN Manual All cleared: for Network ");
        }
    }

    /**
     * Load Last Connected Device for the database.
     *
     * @param networkName that is the network network SSID
     * @return device or null
     */
    public Device2 loadLastConnectedDevice(String networkName) {

        String property;

        String lastConnectedDeviceJson;

        // Lookup order is the LAN entry for this network, then Tappin, then Cumulus, and the first
        // non-empty value wins. With no network name the LAN entry is skipped. property records
        // which key matched, so the parser can pick the matching class.
        if (!TextUtils.isEmpty(networkName)) {
            // property holds the bare LAN prefix, not the full key. parseLastConnectedDevice maps
            // it through its default case to UpnpDevice.
            property = "LAST_CONNECTED_DEVICE_LAN";
            lastConnectedDeviceJson = ServiceLocator.get(PreferenceStore.class).getString("LAST_CONNECTED_DEVICE_LAN" + networkName);

            if (TextUtils.isEmpty(lastConnectedDeviceJson)) {
                property = "LAST_CONNECTED_DEVICE_WAN_TAPPIN";
                lastConnectedDeviceJson = ServiceLocator.get(PreferenceStore.class).getString(property);
            }

            if (TextUtils.isEmpty(lastConnectedDeviceJson)) {
                property = "LAST_CONNECTED_DEVICE_WAN_CUMULUS";
                lastConnectedDeviceJson = ServiceLocator.get(PreferenceStore.class).getString(property);
            }

        } else {
            property = "LAST_CONNECTED_DEVICE_WAN_TAPPIN";
            lastConnectedDeviceJson = ServiceLocator.get(PreferenceStore.class).getString(property);

            if (TextUtils.isEmpty(lastConnectedDeviceJson)) {
                property = "LAST_CONNECTED_DEVICE_WAN_CUMULUS";
                lastConnectedDeviceJson = ServiceLocator.get(PreferenceStore.class).getString(property);
            }
        }

        Device2 lastConnected = null;
        if (!TextUtils.isEmpty(lastConnectedDeviceJson)) {
            lastConnected = parseLastConnectedDevice(lastConnectedDeviceJson, property);
        }

        AppLogger.getInstance().log(Level.WARNING, "Persist - Try to extract last saved device ");
        return lastConnected;
    }


    /**
     * Chooses the target class from the key: the two WAN keys map to TappinDevice and
     * CumulusDevice, and any other key maps to UpnpDevice. Parse failures are logged and return
     * null instead of throwing.
     */
    private Device2 parseLastConnectedDevice(String json, String key) {
        if (!TextUtils.isEmpty(json) && (key != null)) {
            Gson gson = new Gson();

            Type type = null;

            try {
                switch (key) {
                    case "LAST_CONNECTED_DEVICE_WAN_TAPPIN": {
                        type = new TypeToken<TappinDevice>() {
                        }.getType();
                        break;
                    }
                    case "LAST_CONNECTED_DEVICE_WAN_CUMULUS": {
                        type = new TypeToken<CumulusDevice>() {
                        }.getType();
                        break;
                    }
                    default: {
                        type = new TypeToken<UPnPDevice>() {
                        }.getType();
                        break;
                    }
                }

                if (type != null) {
                    return gson.fromJson(json, type);
                }
            } catch (Exception e) {
                AppLogger.getInstance().log(Level.WARNING, "Persist error - extractDeviceFromJson: ", e);
            }
        }

        return null;
    }

    /**
     * Save Last Connected Device for the database.
     *
     * @param networkName             that is the network network SSID
     * @param lastConnectedDeviceSave that will be saved
     */
    public void saveLastConnectedDevice(String networkName, Device2 lastConnectedDeviceSave) {

        AppLogger.getInstance().log(Level.WARNING, "Persist - Try to save last device ");

        // A CumulusDevice is rebuilt from its id, name, host and port, with the third constructor
        // argument set to null. That value is never written to preferences, and the caller's
        // object is left as it was.
        if (lastConnectedDeviceSave instanceof CumulusDevice) {
            lastConnectedDeviceSave =
                    new CumulusDevice(((CumulusDevice) lastConnectedDeviceSave).getDeviceId(),
                            lastConnectedDeviceSave.getName(), null,
                            ((CumulusDevice) lastConnectedDeviceSave).isOnline(), ((CumulusDevice) lastConnectedDeviceSave).isRelay());
        }

        // A null device serializes to null, so the whole save is skipped and all stored entries
        // stay as they are.
        String serializedDevice = serializeDevice(lastConnectedDeviceSave);

        if (serializedDevice != null) {

            // loadLastConnectedDevice reads the LAN entry before the WAN entries. A WAN save must
            // therefore also remove the LAN entry, or the older LAN device would keep being
            // returned.
            boolean shouldCleanLan = true;

            // Tappin and Cumulus entries are kept mutually exclusive. Saving one removes the
            // other, so at most one WAN device key holds a value.
            if (lastConnectedDeviceSave instanceof TappinDevice) {
                ServiceLocator.get(PreferenceStore.class).putString("LAST_CONNECTED_DEVICE_WAN_TAPPIN", serializedDevice);
                clearLastConnectedWanCumulus();
            } else {
                if (lastConnectedDeviceSave instanceof CumulusDevice) {
                    ServiceLocator.get(PreferenceStore.class).putString("LAST_CONNECTED_DEVICE_WAN_CUMULUS", serializedDevice);
                    clearLastConnectedWanTappin();
                } else {
                    // A LAN device is stored only when the network name is non-empty. The name is
                    // also kept under LAST_CONNECTED_DEVICE_LAN_NETWORK_NAME, so a later WAN save
                    // that has no network name can still find and remove this entry.
                    if ((lastConnectedDeviceSave != null) && (!TextUtils.isEmpty(networkName))) {
                        ServiceLocator.get(PreferenceStore.class).putString("LAST_CONNECTED_DEVICE_LAN" + networkName, serializedDevice);
                        ServiceLocator.get(PreferenceStore.class).putString("LAST_CONNECTED_DEVICE_LAN_NETWORK_NAME", networkName);
                        clearLastConnectedWanTappin();
                        clearLastConnectedWanCumulus();
                    }
                    // Non-WAN saves never run the LAN cleanup below, even when nothing was written
                    // because the network name was empty.
                    shouldCleanLan = false;
                }
            }

            if (shouldCleanLan) {
                if (!TextUtils.isEmpty(networkName)) {
                    ServiceLocator.get(PreferenceStore.class).remove("LAST_CONNECTED_DEVICE_LAN" + networkName);
                } else {
                    String networkNameSaved = ServiceLocator.get(PreferenceStore.class).getString("LAST_CONNECTED_DEVICE_LAN_NETWORK_NAME");
                    if (!TextUtils.isEmpty(networkNameSaved)) {
                        ServiceLocator.get(PreferenceStore.class).remove("LAST_CONNECTED_DEVICE_LAN" + networkNameSaved);
                    }
                }
            }
        }
    }

    /**
     * Also called from saveLastConnectedDevice to keep the WAN entries exclusive.
     */
    public void clearLastConnectedWanTappin() {
        ServiceLocator.get(PreferenceStore.class).remove("LAST_CONNECTED_DEVICE_WAN_TAPPIN");
    }

    public void clearLastConnectedWanCumulus() {
        ServiceLocator.get(PreferenceStore.class).remove("LAST_CONNECTED_DEVICE_WAN_CUMULUS");
    }

    private String serializeDevice(Device2 device) {
        String result = null;

        if (device != null) {
            Gson gson = new Gson();

            try {
                result = gson.toJson(device);
            } catch (Exception e) {
                AppLogger.getInstance().log(Level.WARNING, "Persist error - convertDeviceToJson: ", e);
            }
        }

        return result;
    }

    /**
     * Stores the invalid password count
     *
     * @param value to be set int
     */
    public void setInvalidPasswordCount(int value) {
        ServiceLocator.get(PreferenceStore.class).putInt("Disable satellite encryption failed: Invalid password.", value);
    }

    /**
     * Returns the invalid password count and removes it from preferences
     *
     * @return int the invalid password count
     */
    public int getInvalidPasswordCount() {
        // Read-once: the count is removed as soon as it is read, so a second call gets whatever
        // getSavedInt returns for a missing key. Both this and setInvalidPasswordCount must use
        // this exact literal as the key.
        int tries = ServiceLocator.get(PreferenceStore.class).getSavedInt("Disable satellite encryption failed: Invalid password.");
        ServiceLocator.get(PreferenceStore.class).remove("Disable satellite encryption failed: Invalid password.");
        return tries;
    }

    /**
     * Load Outgoing Remote Share Sessions.
     *
     * @param serialNumber is network serial number
     * @return HashMap, empty if nothing is saved
     */
    public HashMap<Integer, TransferBatch> loadOutgoingRemoteShareSessions(String serialNumber) {

        // Always returns a map, never null. An empty serial number, nothing stored, a null result
        // or an empty map all give an empty map.
        HashMap<Integer, TransferBatch> outgoingRemoteShareSessions = new HashMap<>();

        if (!TextUtils.isEmpty(serialNumber)) {
            String outgoingRemoteShareSessionsSerialized;
            outgoingRemoteShareSessionsSerialized = ServiceLocator.get(PreferenceStore.class).
                    getString("OUTGOING_REMOTE_SHARE_SESSIONS" + serialNumber);
            if (!TextUtils.isEmpty(outgoingRemoteShareSessionsSerialized)) {
                // The cast is unchecked. A stored value that is not a HashMap throws
                // ClassCastException here, while wrong key or value types fail only later, when
                // entries are read.
                HashMap<Integer, TransferBatch> deserialized =
                        (HashMap<Integer, TransferBatch>) CommonUtils.deserialize(outgoingRemoteShareSessionsSerialized);
                if ((deserialized != null) && (deserialized.size() > 0)) {
                    outgoingRemoteShareSessions.putAll(deserialized);
                    AppLogger.getInstance().log(Level.INFO, "Outgoing remote share sessions restored: " +
                            outgoingRemoteShareSessions.size());
                }
            }
        }

        return outgoingRemoteShareSessions;
    }

    /**
     * Save Outgoing Remote Share Sessions.
     *
     * @param serialNumber              is network serial number
     * @param outgoingRemoteShareSessions is HashMap to be saved
     */
    synchronized public void saveOutgoingRemoteShareSessions(String serialNumber, HashMap<Integer, TransferBatch> outgoingRemoteShareSessions) {

        if ((!TextUtils.isEmpty(serialNumber))) {

            // A null or empty map writes nothing, so sessions stored earlier for this serial
            // number remain.
            if ((outgoingRemoteShareSessions != null) && (outgoingRemoteShareSessions.size() > 0)) {

                String serialized = CommonUtils.serialize(outgoingRemoteShareSessions);
                if (!TextUtils.isEmpty(serialized)) {
                    ServiceLocator.get(PreferenceStore.class).
                            putString("OUTGOING_REMOTE_SHARE_SESSIONS" + serialNumber, serialized);
                    AppLogger.getInstance().log(Level.INFO, "Outgoing remote share sessions saved: " +
                            outgoingRemoteShareSessions.size());
                } else {
                    AppLogger.getInstance().log(Level.INFO, "Outgoing remote share sessions serialize failed: " +
                            outgoingRemoteShareSessions.size());
                }
            }
        }
    }

    /**
     * Load Advanced Active Filters.
     *
     * @param serialNumber is network serial number
     * @param dataType     is dataType
     * @param languageCode is languageCode
     * @return list of saved filters, empty if nothing is saved
     */
    public List<MediaGroup> loadAdvancedActiveFilters(String serialNumber, ContentListType dataType, String languageCode) {

        List<MediaGroup> mediaGroupsResult = new ArrayList<>();

        // The key joins serial number, dataType.toString() and language code, so filters are kept
        // per serial number, data type and language. An empty serial number, a null data type or
        // an empty language code gives an empty list.
        if (!TextUtils.isEmpty(serialNumber) && (dataType != null) && (!TextUtils.isEmpty(languageCode))) {
            String advancedActiveFilters;
            advancedActiveFilters = ServiceLocator.get(PreferenceStore.class).
                    getString("ADVANCED_ACTIVE_FILTERS" + serialNumber + dataType.toString() + languageCode);
            if (!TextUtils.isEmpty(advancedActiveFilters)) {
                HashMap<Integer, List<MediaGroup>> deserialized = (HashMap<Integer, List<MediaGroup>>) CommonUtils.deserialize(advancedActiveFilters);
                if ((deserialized != null) && (deserialized.size() > 0)) {
                    // The list is read from entry 0, where saveAdvancedActiveFilters put it. The
                    // literal 0 autoboxes to Integer 0, matching that key.
                    mediaGroupsResult.addAll(deserialized.get(0));
                    AppLogger.getInstance().log(Level.INFO, "ADVANCED_ACTIVE_FILTERS restored: " +
                            mediaGroupsResult.size());
                }
            }
        }

        return mediaGroupsResult;
    }


    /**
     * Save Advanced Active Filters.
     *
     * @param serialNumber is network serial number
     * @param dataType     is dataType
     * @param languageCode is languageCode
     * @param mediaGroups  to be saved
     */
    synchronized public void saveAdvancedActiveFilters(String serialNumber, ContentListType dataType, String languageCode, List<MediaGroup> mediaGroups) {

        if (!TextUtils.isEmpty(serialNumber) && (dataType != null) && (!TextUtils.isEmpty(languageCode))) {

            // mediaGroups must not be null. An empty list writes nothing, so stored filters are
            // dropped only through clearAdvancedActiveFilters.
            if (mediaGroups.size() > 0) {

                HashMap<Integer, List<MediaGroup>> mapToBeSerialized = new HashMap<>();
                // Wrapped as the only entry of a map under key 0, which loadAdvancedActiveFilters
                // reads back.
                mapToBeSerialized.put(0, mediaGroups);

                String serialized = CommonUtils.serialize(mapToBeSerialized);
                if (!TextUtils.isEmpty(serialized)) {
                    ServiceLocator.get(PreferenceStore.class).
                            putString("ADVANCED_ACTIVE_FILTERS" + serialNumber + dataType.toString() + languageCode, serialized);
                    AppLogger.getInstance().log(Level.INFO, "ADVANCED_ACTIVE_FILTERS saved: " +
                            mediaGroups.size() + " dataType: " + dataType.toString() + " languageCode: " + languageCode);
                } else {
                    AppLogger.getInstance().log(Level.INFO, "ADVANCED_ACTIVE_FILTERS serialize failed: " +
                            mediaGroups.size() + " dataType: " + dataType.toString() + " languageCode: " + languageCode);
                }
            }
        }
    }

    /**
     * Clear Advanced Active Filters.
     *
     * @param serialNumber is network serial number
     * @param dataType     is dataType
     * @param languageCode is languageCode
     */
    synchronized public void clearAdvancedActiveFilters(String serialNumber, ContentListType dataType, String languageCode) {

        if (!TextUtils.isEmpty(serialNumber) && (dataType != null) && (!TextUtils.isEmpty(languageCode))) {

            ServiceLocator.get(PreferenceStore.class).remove("ADVANCED_ACTIVE_FILTERS" + serialNumber + dataType.toString() + languageCode);
            AppLogger.getInstance().log(Level.INFO, "ADVANCED_ACTIVE_FILTERS cleared for dataType: " + dataType.toString() + " languageCode: " + languageCode);
        }
    }

    /**
     * Sets if LG Start Cast Main Activity is presented once.
     *
     * @param result for LG Start Cast Main Activity is presented once.
     */
    public void setStartCastActivity(boolean result) {
        ServiceLocator.get(PreferenceStore.class).putBoolean("lg-start-cast-activity", result);
    }

    /**
     * Get flag if LG Start Cast Main Activity is presented once.
     *
     * @return result from LG Start Cast Main Activity is presented once.
     */
    public boolean isStartCastActivity() {
        return ServiceLocator.get(PreferenceStore.class).getBoolean("lg-start-cast-activity", false);
    }

    /**
     * Stores if Privacy policy is accepted
     */
    public void markPrivacyAccepted() {
        ServiceLocator.get(PreferenceStore.class).putBoolean("key_privacy_accepted",
                true);
    }

    /**
     * Checks if Privacy policy is accepted
     *
     * @return is Privacy policy accepted
     */
    public boolean isPrivacyAccepted() {
        return ServiceLocator.get(PreferenceStore.class).getBoolean(
                "key_privacy_accepted", false);
    }

    /**
     * Stores usage data consent
     */
    public void markUsageData() {
        ServiceLocator.get(PreferenceStore.class).putBoolean("key_usage_data",
                true);
    }

    /**
     * Returns the usage data consent
     *
     * @return the usage data consent
     */
    public boolean isUsageData() {
        return ServiceLocator.get(PreferenceStore.class).getBoolean(
                "key_usage_data", false);
    }

    /**
     * Stores the usage data on off status
     *
     * @param enabled the state
     */
    public void setUsageDataOnOff(boolean enabled) {
        ServiceLocator.get(PreferenceStore.class).putBoolean("key_usage_data_on_off", enabled);
    }

    /**
     * Returns the usage data on off status
     *
     * @return true for ON and false for OFF
     */
    public boolean isUsageDataOnOff() {
        return ServiceLocator.get(PreferenceStore.class).getBoolean("key_usage_data_on_off", false);
    }

    /**
     * Stores the crashlytics on off status
     *
     * @param enabled the state
     */
    public void setCrashlyticsOnOff(boolean enabled) {
        ServiceLocator.get(PreferenceStore.class).putBoolean("key_crashlytics_on_off", enabled);
    }

    /**
     * Returns the crashlytics on off status
     *
     * @return true for ON and false for OFF
     */
    public boolean isCrashlyticsOnOff() {
        return ServiceLocator.get(PreferenceStore.class).getBoolean("key_crashlytics_on_off", false);
    }

    /**
     * Reads the flag written by markRemoteAccessCompleted.
     */
    public boolean isRemoteAccessCompleted() {
        return ServiceLocator.get(PreferenceStore.class).getBoolean(
                "remoteAccessCompleted", false);
    }
}
