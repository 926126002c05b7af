package com.selnobex.seagatemedia.businesscommon.store;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.selnobex.seagatemedia.log.AppLogger;

import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;

/**
 * This class provides methods to save, delete or fetch fw files from SQLite DB
 *
 */
public class DataStorage {

    private DatabaseHelper helper;

    /**
     * Constructor for DataStorage class, this instantiate the
     * DatabaseHelper class
     *
     * @param context context
     */
    public DataStorage(Context context) {
        helper = new DatabaseHelper(context);
    }

    /**
     * This function add/update fw file details into SQLite DB
     *
     * @param fwFile fw file
     * @return number of rows created, 0 on a duplicate file
     */
    public int saveFwFile(FwFile fwFile) {
        int rowsAffected;

        AppLogger.getInstance().logMessage(Level.INFO, "fw file: DataStorage");
        // Only a constraint violation becomes 0. Other DAO failures surface as runtime
        // exceptions.
        try {
            // The existing row is the one of the same device. Its lastCheck is carried over, then
            // it is deleted and the new file created; the two steps are not in one transaction.
            FwFile existFwFile = queryByDeviceId(fwFile.getDeviceId());
            if (existFwFile != null) {
                fwFile.setLastCheck(existFwFile.getLastCheck());
                helper.getFwFileDao().delete(existFwFile);
                rowsAffected = helper.getFwFileDao().create(fwFile);
            } else {
                rowsAffected = helper.getFwFileDao().create(fwFile);
            }
        } catch (SQLiteConstraintException e) {
            AppLogger.getInstance().logMessage(Level.SEVERE, "duplicate fw file");
            rowsAffected = 0;
        }
        return rowsAffected;
    }

    /**
     * This function delete the file details from SQLite DB
     *
     * @param files list of fw file details
     * @return number of rows deleted
     */
    public int deleteFwFiles(List<FwFile> files) {
        return helper.getFwFileDao().delete(files);
    }

    public void deleteFwFileByDeviceId(String deviceId) {
        List<FwFile> fwFiles = helper.getFwFileDao().queryForEq("deviceId", deviceId);
        if (fwFiles.size() != 0) {
            deleteFwFiles(fwFiles);
        }
    }

    /**
     * This function fetches all the fw file details from SQLite DB
     *
     * @return list of available all file details
     */
    public List<FwFile> queryAllFwFiles() {
        return helper.getFwFileDao().queryForAll();
    }

    /**
     * This function fetches the fw file details from SQLite DB for given
     * device uuid
     *
     * @param deviceId device id
     * @return if success, latest fw file details, null otherwise
     */
    public FwFile queryByDeviceId(String deviceId) {
        List<FwFile> fwFiles = helper.getFwFileDao().queryForEq("deviceId", deviceId);
        if (fwFiles.size() == 0) {
            return null;
        }
        // With several rows for the device, the first one the query returns wins.
        return fwFiles.get(0);
    }

    /**
     * This function fetches the fw file details from SQLite DB whose latest
     * version starts with the first character of the given version
     *
     * @param version - FW version latest
     * @return if success, latest fw file details, null otherwise
     */
    public FwFile queryByDeviceVersion(String version) {
        try {
            QueryBuilder<FwFile, Integer> fwQb = helper.getFwFileDao().queryBuilder();
            // Example: version "2.1.3" gives LIKE '2%', which also matches "20.0". With no ORDER
            // BY the first match is whichever row SQLite yields first. An empty version throws
            // StringIndexOutOfBoundsException, which is not caught.
            fwQb.where().like("latestVersion", version.charAt(0) + "%");
            PreparedQuery<FwFile> pQuery = fwQb.prepare();
            List<FwFile> fwFiles = helper.getFwFileDao().query(pQuery);
            if (!fwFiles.isEmpty()) {
                return fwFiles.get(0);
            }
        } catch (SQLException e ) {
            AppLogger.getInstance().logMessage(Level.SEVERE,
                    "query by version went wrong!");
            return null;
        }

        return null;
    }

    /**
     * This function update the fw file details from SQLite DB for given
     * device uuid
     *
     * @param deviceId to find
     * @param lastCheck to update
     * @return number of rows updated, 0 if no file was found
     */
    public int updateLastChecked(String deviceId, long lastCheck) {
        FwFile fileToUpdate = queryByDeviceId(deviceId);
        if (fileToUpdate != null) {
            fileToUpdate.setLastCheck(lastCheck);
            // Only the first row for the device is updated.
            return helper.getFwFileDao().update(fileToUpdate);
        }
        return 0;
    }
}
