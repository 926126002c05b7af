/*
 * Marks an UploadFile as an automatic upload and persists it through the AutoUploadFileStore,
 * which is looked up from ServiceLocator on each save, update or remove call.
 */
package com.selnobex.seagatemedia.businesscommon;

import com.selnobex.seagatemedia.businesscommon.store.AutoUploadFileStore;
import com.selnobex.seagatemedia.util.ServiceLocator;

public class AutoUploadFile extends UploadFile {

    public AutoUploadFile(String remoteServerId, String sourcePath) {
        // The true flag passed on here matches isAutoUpload, which always returns true.
        super(remoteServerId, sourcePath, true);
    }

    @Override
    public void save() {
        AutoUploadFileStore autoUploadFileStore = ServiceLocator.get(AutoUploadFileStore.class);
        autoUploadFileStore.addAndBind(this);
    }

    @Override
    public void update() {
        AutoUploadFileStore autoUploadFileStore = ServiceLocator.get(AutoUploadFileStore.class);
        autoUploadFileStore.update(this);
    }

    @Override
    public void remove() {
        AutoUploadFileStore autoUploadFileStore = ServiceLocator.get(AutoUploadFileStore.class);
        autoUploadFileStore.removeAndUnBind(this);
    }

    @Override
    public boolean equals(Object o) {
        // Only an exact AutoUploadFile matches, not a subclass or a plain UploadFile. The result
        // is false whenever either side's getFile is null; otherwise the two files are compared.
        if (o != null && o.getClass() == AutoUploadFile.class) {
            UploadFile file = (UploadFile) o;
            if (file.getFile() != null && this.getFile() != null) {
                return file.getFile().equals(this.getFile());
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public boolean isAutoUpload() {
        return true;
    }
}
