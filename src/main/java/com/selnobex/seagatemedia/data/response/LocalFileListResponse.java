/*
 * Builds a page of LocalFile items from files already found on the device, not from a server
 * reply. Internal files are flagged when they are the internal or SD-card root folder. Other files
 * are added as well, except photos under the storage directory that are still in the download
 * queue, which is checked through a DownloadFileStore obtained from the ServiceLocator. All
 * additions happen while holding the items lock.
 */
package com.selnobex.seagatemedia.data.response;

import com.selnobex.seagatemedia.businesscommon.types.MediaCategory;
import com.selnobex.seagatemedia.businesscommon.store.DownloadFileStore;
import com.selnobex.seagatemedia.data.beans.LocalFile;
import com.selnobex.seagatemedia.data.task.ErrorCode;
import com.selnobex.seagatemedia.util.MediaUtils2;
import com.selnobex.seagatemedia.util.ServiceLocator;

import java.io.File;
import java.util.List;

public class LocalFileListResponse extends PagedListResponse<LocalFile> {

    private final DownloadFileStore downloadFileStore = ServiceLocator.get(DownloadFileStore.class);

    public void loadFiles(List<File> internalFiles, List<File> otherFiles, String internalRootPath,
            String sdcardRootPath) {
        // Holding the lock on items keeps the appends and the count update together for any other
        // code that synchronizes on the same list.
        synchronized (items) {
            for (File smf : internalFiles) {
                LocalFile pt = new LocalFile(smf);
                if (smf.toString().equals(internalRootPath)) {
                    pt.setIsInternalRootFolder(true);
                } else if (smf.toString().equals(sdcardRootPath)) {
                    pt.setIsSDCardRootFolder(true);
                } else {
                    pt.setIsInternalRootFolder(false);
                    pt.setIsSDCardRootFolder(false);
                }
                items.add(pt);
            }
            for (File smf : otherFiles) {
                LocalFile pt = new LocalFile(smf);

                // Photos in the storage directory that are still queued for download are skipped
                if (pt.getType() == MediaCategory.PHOTO && smf.getPath().startsWith(MediaUtils2.getStorageDir())) {
                    if (downloadFileStore.findInQueueByTempLocalPath(smf.getPath()) == null) {
                        items.add(pt);
                    }
                } else {
                    items.add(pt);
                }
            }

            // count includes every input file, skipped queued photos too, so it can exceed the
            // number of items added: 2 internal files and 4 other files with one queued photo add
            // 5 items but set count to 6.
            count = otherFiles.size() + internalFiles.size();
        }
    }

    @Override
    protected ErrorCode getUnknownErrorCode() {
        return null;
    }
}
