package com.selnobex.seagatemedia.ui.actions;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.selnobex.seagatemedia.log.AppLogger;
import com.selnobex.seagatemedia.uicommon.model.CloudDocument;
import com.selnobex.seagatemedia.util.MediaUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.logging.Level;

/**
 * Downloads a document from the drive into folder so that another app can open it, then hands
 * the file (or null when the download failed) to handler as the message's obj.
 */
public class DocumentDownloadThread extends Thread {

    private final DocumentOpener opener;
    private final CloudDocument media;
    private final File folder;
    private final Context context;
    private final Handler handler;

    public DocumentDownloadThread(DocumentOpener opener, CloudDocument media, File folder,
                                  Context context, Handler handler) {
        this.opener = opener;
        this.media = media;
        this.folder = folder;
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void run() {
        File target = new File(folder, media.getFileName());
        File result = null;
        try (InputStream in = new URL(MediaUtils2.getItemPath(media)).openStream();
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            result = target;
        } catch (Exception e) {
            AppLogger.getInstance().log(Level.WARNING, "Document download failed: " + media.getName(), e);
        }
        Message message = handler.obtainMessage();
        message.obj = result;
        handler.sendMessage(message);
    }
}
