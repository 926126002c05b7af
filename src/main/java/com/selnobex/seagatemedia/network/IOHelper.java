/*
 * Static helpers for byte and file input and output, plus a cleanup routine for one cached video
 * file in the app's private files directory. Every file copy passes through copyFile(File, File,
 * int), which hands the open streams to transfer. transfer reads and writes buffer-sized chunks
 * until the end of the stream. readFully collects a whole stream into memory. The only state is
 * the two buffer-size constants, so the methods may be called in any order.
 */
package com.selnobex.seagatemedia.network;

import android.content.Context;
import android.text.TextUtils;

import com.selnobex.seagatemedia.businesscommon.PermissionManager;
import com.selnobex.seagatemedia.log.AppLogger;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;

/**
 * Static helper class for dealing with IO-related tasks.
 */
public class IOHelper {

    /**
     * This is only the chunk size for readFully, so it changes how many reads happen but never the
     * bytes returned.
     */
    private static final int DEFAULT_READ_BUFFER_SIZE = 1024;
    /**
     * This is 131072 bytes, used by the copy and transfer overloads that take no size.
     */
    private static final int DEFAULT_COPY_BUFFER_SIZE = 1024 * 128;

    @SuppressWarnings("IOResourceOpenedButNotSafelyClosed")
    public static byte[] readFile(String fileName) throws IOException {
        File f = new File(fileName);

        // A Java array is indexed by int, so a file longer than 2147483647 bytes is rejected
        // before any allocation.
        if (f.length() > Integer.MAX_VALUE)
            throw new IOException("File too long: " + f.length());

        final byte[] data = new byte[(int) f.length()];

        FileInputStream fisCredCsv = new FileInputStream(f);
        // Closing the DataInputStream in the finally block also closes the FileInputStream it
        // wraps.
        DataInputStream dis = new DataInputStream(fisCredCsv);
        try {
            dis.readFully(data);
        } finally {
            dis.close();
        }
        return data;
    }

    public static byte[] readFully(final InputStream is) throws IOException {
        return readFully(is, DEFAULT_READ_BUFFER_SIZE);
    }

    /**
     * The loop runs until read returns -1, so bufferSize must be positive. For example, 2500 bytes
     * with a 1024-byte buffer arrive as 1024, 1024 and 452 bytes. The stream is left open for the
     * caller to close.
     */
    public static byte[] readFully(final InputStream is, final int bufferSize) throws IOException {
        byte[] buffer = new byte[bufferSize];
        int n;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        while ((n = is.read(buffer)) != -1)
            baos.write(buffer, 0, n);
        return baos.toByteArray();
    }

    @SuppressWarnings("IOResourceOpenedButNotSafelyClosed")
    public static void copyFile(String sourcePath, String destinationPath) throws IOException {
        File toChange = new File(sourcePath);
        File destination = new File(destinationPath);
        copyFile(toChange, destination);
    }

    public static void copyFile(File from, File to) throws IOException {
        copyFile(from, to, DEFAULT_COPY_BUFFER_SIZE);
    }

    public static void copyFile(File from, File to, int bufferSize) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            // createNewFile returns false when the target already exists, and the FileOutputStream
            // below then truncates it, so existing content is overwritten.
            to.createNewFile();

            OutputStream out = new FileOutputStream(to);
            try {
                // The nested try blocks close the output before the input, and the input is still
                // closed if opening the output fails.
                transfer(in, out, bufferSize, false);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    public static void writeDataToFile( File aFile, byte[] data ) throws IOException {
        // This creates the file or truncates an existing one before the whole array is written.
        FileOutputStream anOutStream = new FileOutputStream( aFile );
        try {
            anOutStream.write( data );
        } finally {
            anOutStream.close();
        }
    }

    public static void transfer(InputStream in, OutputStream out) throws IOException {
        transfer(in, out, DEFAULT_COPY_BUFFER_SIZE, false);
    }

    /**
     * With oneStepOnly set, at most one read's worth of bytes is copied. Neither stream is flushed
     * or closed here.
     */
    public static void transfer(InputStream in, OutputStream out, final int bufferSize, boolean oneStepOnly) throws IOException {
        final byte[] buf = new byte[bufferSize];
        while (true) {
            int len = in.read(buf);
            if (len == -1) {
                break;
            }
            out.write(buf, 0, len);
            if (oneStepOnly)
                break;
        }
    }

    public static void deleteFile(final String path) {
        // Without storage permission the call does nothing and reports nothing.
        if (PermissionManager.isStorageGranted()) {
            File fileToDel = new File(path);
            // Only the direct entries of a directory are removed before the directory itself, and
            // no delete result is checked.
            if (fileToDel.isDirectory()) {
                String[] dircontent = fileToDel.list();
                for (String aFile : dircontent) {
                    File dirToDel = new File(path + File.separator + aFile);
                    dirToDel.delete();
                }
                fileToDel.delete();
            } else {
                fileToDel.delete();
            }
        }
    }

    public static boolean fileExists(String path) {
        File fileToCheck = new File(path);
        return fileToCheck.exists();
    }

    public static void deleteIncompleteVideoCacheFile(Context context) {
        try {
            String cachePath = context.getFilesDir().getAbsolutePath();
            if (AppLogger.isLoggingBlocked()) {
                AppLogger.getInstance().log(Level.INFO, "deleteIncompleteVideoCacheFile for path: " + cachePath);
            }
            if (!TextUtils.isEmpty(cachePath)) {
                // The cached file always has the same fixed name in the internal files directory.
                String cacheFilePath = cachePath + File.separatorChar + "CachedMovieFile.mov";
                File cachedFile = new File(cacheFilePath);
                if (cachedFile.exists()) {
                    if (cachedFile.delete()) {
                        AppLogger.getInstance().log(Level.INFO, "Deleted incomplete d&P cached file: ");
                    } else {
                        AppLogger.getInstance().log(Level.INFO, "Failed to delete incomplete d&P cached file: ");
                    }
                } else {
                    AppLogger.getInstance().log(Level.INFO, "Incomplete d&P cached file not found: ");
                }
            }
        } catch (Exception e) {
            AppLogger.getInstance().log(Level.WARNING, "Error for delete incomplete d&P cached file" + e.getMessage());
        }
    }
}
