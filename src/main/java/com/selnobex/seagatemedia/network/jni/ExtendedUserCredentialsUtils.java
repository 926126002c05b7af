/*
 * Saves and loads a byte blob in the app's private file storage. Both methods hold one lock, so a
 * read never interleaves with a write. Saving writes the buffer's whole backing array to the named
 * file, using a default name when the name is empty, and returns false on failure. Loading reads
 * the whole file back and returns null when anything is missing or fails.
 */
package com.selnobex.seagatemedia.network.jni;

import android.content.Context;
import android.text.TextUtils;

import com.selnobex.seagatemedia.log.AppLogger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.logging.Level;

public class ExtendedUserCredentialsUtils
{
    /**
     * Shared by both methods so file writes and reads are serialized across threads.
     */
    private static final Object IO_LOCK = new Object();

    public static boolean saveUserBlobKey(Context context, String credentialsFileName,
                                          ByteBuffer byteBuffer) {

        synchronized (IO_LOCK)
        {

            boolean result = false;
            if (context != null && byteBuffer != null) {
                // array() returns the entire backing array regardless of position and limit, so a
                // 16-byte buffer with limit 8 still saves all 16 bytes.
                byte[] bytesToSave = byteBuffer.array();

                if (bytesToSave != null && bytesToSave.length > 0) {
                    FileOutputStream outputStream = null;

                    if (TextUtils.isEmpty(credentialsFileName))
                        credentialsFileName = "user_credentials_file";
                    try {
                        // MODE_PRIVATE replaces any existing file of that name with the new
                        // contents.
                        outputStream = context.openFileOutput(credentialsFileName, Context.MODE_PRIVATE);
                        outputStream.write(bytesToSave);
                        // Set only after write() returns; a failure while closing is ignored and
                        // does not change the result.
                        result = true;
                    } catch (Exception e) {
                        AppLogger.getInstance().logMessageWithThrowable(Level.WARNING, "SG_SCAN UserCredentialsUtils could not save blob: ", e);
                    } finally {
                        try {
                            if (outputStream != null)
                                outputStream.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }
            return result;
        } // synchronized

    }

    public static byte[] loadBlobFromFile(Context context, String credentialsFileName)
    {

        synchronized (IO_LOCK)
        {

            if (context != null && !TextUtils.isEmpty(credentialsFileName))
            {

                // Try to read credentials from file
                File cridentialsFile = context.getFileStreamPath(credentialsFileName);
                // A missing file reports length 0, and an existing empty file also fails the
                // check, so both return null.
                long fileSize = cridentialsFile.length();
                if (cridentialsFile.exists() && fileSize > 0)
                {

                    // The file is copied in 2048-byte chunks, e.g. a 5000-byte file reads as 2048,
                    // 2048 and 904 bytes.
                    byte[] buffer = new byte[2048];
                    int count;

                    BufferedInputStream bufferedInputStream = null;
                    ByteArrayOutputStream byteArrayOutputStream = null;
                    byte[] result = null;

                    try
                    {
                        bufferedInputStream = new BufferedInputStream(new FileInputStream(cridentialsFile));
                        byteArrayOutputStream = new ByteArrayOutputStream();

                        // read byte chunks until end of file
                        while ((count = bufferedInputStream.read(buffer)) != -1)
                        {
                            // copy bytes from buffer into byteArrayOutputStream
                            byteArrayOutputStream.write(buffer, 0, count);
                        }

                        // Assigned only after the whole file has been read, so a read error
                        // returns null rather than partial data.
                        result = byteArrayOutputStream.toByteArray();
                    }
                    catch (Exception e)
                    {
                        AppLogger.getInstance().logMessageWithThrowable(Level.WARNING, "SG_SCAN ExtendedUserCredentialsUtils could not read blob: ", e);
                    }
                    finally
                    {
                        try
                        {
                            if (bufferedInputStream != null)
                            {
                                bufferedInputStream.close();
                                byteArrayOutputStream.close();
                            }
                        }
                        catch (IOException e)
                        {
                            // ignore
                        }
                    }
                    return result;
                }
            }
            // Reached for a null context, an empty file name, or a missing or empty file.
            return null;
        } // synchronized

    }
}
