/*
 * Converts between byte arrays and ByteBuffers, and reads and writes whole files in the app's
 * private files directory. The two save methods check their buffers for null, replace a null or
 * empty file name with a fixed default, write through saveFileInternalStorage and report the
 * outcome as a boolean instead of throwing IOException. readFileInternalStorage reads from the
 * same directory those writes go to.
 */
package com.lanladex.roof.usercredentials;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;

public class UserCredentialsUtils {

    /**
     * The array is sized from capacity but filled from the current position, so position must be 0
     * and limit must equal capacity; with capacity 8 and position 2, get throws
     * BufferUnderflowException.
     */
    public static byte[] ByteBufferToByteArray(ByteBuffer buffer) {
        byte[] bytes = new byte[buffer.capacity()];
        buffer.get(bytes, 0, bytes.length);
        return bytes;
    }

    /**
     * The buffer wraps the given array, so changes through either one show in the other.
     */
    public static ByteBuffer byteArrayToByteBuffer(byte[] bytes) {
        return ByteBuffer.wrap(bytes);
    }

    /**
     * Allocates an array of the file's length at call time and issues one read into it; a missing
     * file throws FileNotFoundException.
     */
    public static byte[] readFileInternalStorage(Context context, String fileName) throws IOException{
        File file = new File(context.getFilesDir(), fileName);
        FileInputStream stream = new FileInputStream(file);
        try {
            byte[] bytes = new byte[(int)file.length()];
            stream.read(bytes);
            return bytes;
        } finally {
            stream.close();
        }
    }

    /**
     * MODE_PRIVATE replaces any existing file, and the write moves the buffer's position toward
     * its limit.
     */
    public static void saveFileInternalStorage(Context context, String fileName, ByteBuffer buffer) throws IOException {
        FileOutputStream stream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        WritableByteChannel channel = Channels.newChannel(stream);

        try {
            channel.write(buffer);
        } finally {
            stream.close();
            channel.close();
        }
    }

    /**
     * Returns false when key is null or the write throws.
     */
    public static boolean saveLocalCKey(Context context, String fileName, ByteBuffer key) {
        boolean status = false;
        if(key != null) {
            try {
                if(fileName == null || fileName.isEmpty()) {
                    fileName = "ckey";
                }
                UserCredentialsUtils.saveFileInternalStorage(context, fileName, key);
                status = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return status;
    }

    /**
     * The certificate is written first, so a failed private key write returns false and leaves the
     * certificate file in place.
     */
    public static boolean saveLocalCredentials(Context context,
                                               String certificateFileName, String privateKeyFileName,
                                               ByteBuffer certificate, ByteBuffer privatekey) {
        boolean status = false;
        if(certificate != null && privatekey != null) {
            try {
                if(certificateFileName == null || certificateFileName.isEmpty()) {
                    certificateFileName = "cerficate";
                }
                UserCredentialsUtils.saveFileInternalStorage(context, certificateFileName, certificate);

                if(privateKeyFileName == null || privateKeyFileName.isEmpty()) {
                    privateKeyFileName = "privatekey";
                }
                UserCredentialsUtils.saveFileInternalStorage(context, privateKeyFileName, privatekey);
                status = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return status;
    }
}
