/*
 * Fills appState's operation list once dependencies are complete. Firmware older than
 * PHOENIX_FIRST_GENERATION_FW gets a built-in list with no request sent. Newer firmware asks the
 * device through GetApiVersionsRequest and stores the items it returns. Both paths set completed
 * and report to the callback, while on timeout or error only running is cleared. Because
 * isRequired always returns true, execute has no not-required branch.
 */
package com.selnobex.seagatemedia.business.startup.tasks;

import com.selnobex.seagatemedia.business.BusinessManager;
import com.selnobex.seagatemedia.business.firmware.FirmwareGeneration;
import com.selnobex.seagatemedia.business.firmware.FirmwareManager;
import com.selnobex.seagatemedia.businesscommon.model.ServiceVersion;
import com.selnobex.seagatemedia.data.request2.GetApiVersionsRequest;
import com.selnobex.seagatemedia.data.response.ItemsResponse;
import com.selnobex.seagatemedia.data.task.ResponseListener2;
import com.selnobex.seagatemedia.log.AppLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Loads the device's supported operations into appState, either from the device or from a
 * built-in list.
 */
public class OperationListTask extends StartupTask {
    public OperationListTask(BusinessManager businessManager) {
        super(businessManager);
    }

    @Override
    public void execute(final TaskCallback callback) {
        // Returns without calling the callback, so the task is neither running nor completed.
        if (!dependenciesCompleted()) {
            AppLogger.getInstance().log(Level.WARNING, "------skipping---not all dependencies completed for " + getClass().getSimpleName());
            return;
        }

        // The firmware is checked at execute time. The built-in path finishes synchronously and
        // never sets running.
        if (FirmwareManager.isOlderThan(FirmwareGeneration.PHOENIX_FIRST_GENERATION_FW)) {
            AppLogger.getInstance().log(Level.WARNING, "--------FW Version older than phoenix, using default list");
            // buildDefaultOperations creates a fresh list on every call.
            businessManager.appState.setOperations(buildDefaultOperations());
            completed = true;
            callback.finished(this);
        } else {
            AppLogger.getInstance().log(Level.WARNING, "--------Starting " + getClass().getSimpleName());

            running = true;
            // A new request is made on each run and stored in task, so cancel can stop it.
            task = new GetApiVersionsRequest();
            task.addListener(new ResponseListener2<ItemsResponse>() {
                @Override
                public void onResponseReceived(int requestType, ItemsResponse response) {
                    if (!cancelled) {
                        // The device's items are passed straight through, with no merge with the
                        // built-in list.
                        businessManager.appState.setOperations(response.getItems());
                        completed = true;
                        callback.finished(OperationListTask.this);
                        running = false;
                    }
                }

                @Override
                public void timeout(int requestType, ItemsResponse response) {
                    // completed stays false and the callback is not called.
                    running = false;
                }

                @Override
                public void error(int requestType, ItemsResponse error) {
                    running = false;
                }
            });

            task.executeTaskAsync();
        }
    }

    /**
     * Builds one ServiceVersion per name, in array order, using the single-argument constructor.
     */
    private List<ServiceVersion> buildDefaultOperations() {
        List<ServiceVersion> defaultList = new ArrayList<>();
        // 45 fixed names. They are kept exactly as written, with their mixed hyphen, underscore
        // and camelCase spelling, because each becomes a ServiceVersion unchanged.
        String[] items = {
                "bounceMe",
                "changepwd",
                "changeSSID",
                "disableSatelliteEncryption",
                "enableDownloadAndPlay",
                "folder_view",
                "folderbrowse",
                "folderbrowseold",
                "folderViewAllFiles",
                "folderViewSpecific",
                "folderViewSpecificAll",
                "forget-network",
                "get-password",
                "get-scanned-networks",
                "getAlbum",
                "getAlbumDetail",
                "getArtist",
                "getArtistDetail",
                "getConnectedNetwork",
                "getGenre",
                "getGenreDetail",
                "getList",
                "getMusic",
                "getPlaylist",
                "getPlaylistSongs",
                "getPlaylistSongsDetails",
                "getSong",
                "getSongDetail",
                "getSSID",
                "isAP",
                "join-network",
                "network-list",
                "reboot",
                "reset_wifi",
                "restoreFactory",
                "search",
                "searchResult",
                "serviceStatus",
                "shutdown",
                "switch-to-ap",
                "update",
                "upload",
                "views",
                "wpaAuthentication",
                "wpaAuthForm"
        };

        for (String item : items) {
            defaultList.add(new ServiceVersion(item));
        }

        return defaultList;
    }

    @Override
    public boolean isRequired() {
        // Always true. The firmware decides which path execute takes, not whether it runs.
        return true;
    }
}
