package com.selnobex.seagatemedia.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Helpers of the preferences: serialisable values kept as Base64 text, and the download folder.
 */
public class CommonUtils {

    /** The value as Base64 text of its Java serialisation; null when it can't be written. */
    public static String serialize(Serializable value) {
        try (ByteArrayOutputStream bytes = new ByteArrayOutputStream();
             ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
            out.flush();
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        }
    }

    /** The value that serialize wrote; null for empty or unreadable text. */
    public static Object deserialize(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(
                new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            return null;
        }
    }

    /** Makes sure the new download folder exists before it is stored. */
    public static void updateDownloadLocation(String location) {
        if (!TextUtils.isEmpty(location)) {
            new File(location).mkdirs();
        }
    }
}
