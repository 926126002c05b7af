package com.selnobex.seagatemedia.data.request2;

import android.os.Environment;

import com.selnobex.seagatemedia.data.browse.query.LoadParams;
import com.selnobex.seagatemedia.data.response.LocalFileListResponse;
import com.selnobex.seagatemedia.data.task.NetworkTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists a folder of the phone (the path of the load parameters' filter, else the storage root):
 * its folders, then its files, by name. With storage roots on, the phone's storage roots are
 * listed instead.
 */
public class FileListRequest extends NetworkTask<LocalFileListResponse> {

    private final LoadParams params;
    private boolean useStorageRoots;

    public FileListRequest(LoadParams params) {
        this.params = params;
    }

    public void setUseStorageRoots(boolean useStorageRoots) {
        this.useStorageRoots = useStorageRoots;
    }

    @Override
    public LocalFileListResponse getResponse() {
        if (mResponse == null) {
            mResponse = new LocalFileListResponse();
        }
        return mResponse;
    }

    @Override
    public void execute() {
        String internalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        String sdCardRoot = System.getenv("SECONDARY_STORAGE");
        List<File> folders = new ArrayList<>();
        List<File> files = new ArrayList<>();
        String path = params != null && params.getFilter() != null ? params.getFilter().path : null;
        if (useStorageRoots && path == null) {
            folders.add(new File(internalRoot));
            if (sdCardRoot != null && new File(sdCardRoot).isDirectory()) {
                folders.add(new File(sdCardRoot));
            }
        } else {
            File[] children = new File(path != null ? path : internalRoot).listFiles();
            List<File> all = children == null ? Collections.<File>emptyList() : Arrays.asList(children);
            for (File f : all) {
                if (!f.isHidden()) {
                    (f.isDirectory() ? folders : files).add(f);
                }
            }
            Comparator<File> byName = new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            };
            Collections.sort(folders, byName);
            Collections.sort(files, byName);
        }
        getResponse().loadFiles(folders, files, internalRoot, sdCardRoot);
    }
}
