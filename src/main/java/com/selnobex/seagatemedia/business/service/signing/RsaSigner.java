package com.selnobex.seagatemedia.business.service.signing;

import android.text.TextUtils;

import com.selnobex.seagatemedia.log.AppLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.logging.Level;

public class RsaSigner {
    // RSA keys
    private PublicKey publicKey;
    private PrivateKey privateKey;

    // Signing properties.
    private final String signatureAlgorithm = "MD5withRSA";
    private final String keyAlgorithm = "RSA";

    // Character array used to convert hex bytes to string.
    private final char[] hexDigits = "0123456789ABCDEF".toCharArray();

    /**
     * Default constructor.
     */
    public RsaSigner() {
    }

    /**
     * Signs a message using RSA algorithm.
     * @param message Message to sign.
     * @return Hex string representation of signature.
     */
    public String sign(String message) throws InvalidKeyException {
        if (TextUtils.isEmpty(message)) {
            throw new IllegalArgumentException("Message cannot be null or empty string.");
        }
        if (privateKey == null) {
            throw new InvalidKeyException("No key found.");

        }
        try {
            Signature signature = Signature.getInstance(signatureAlgorithm);
            signature.initSign(privateKey);
            signature.update(message.getBytes("UTF-8"));
            byte[] bytes = signature.sign();
            return toHex(bytes);

        } catch (NoSuchAlgorithmException e) {
            AppLogger.getInstance().logThrowableWithStack(Level.WARNING, e);
        } catch (UnsupportedEncodingException e) {
            AppLogger.getInstance().logThrowableWithStack(Level.WARNING, e);
        } catch (SignatureException e) {
            AppLogger.getInstance().logThrowableWithStack(Level.WARNING, e);
        }
        return null;
    }
    /** Method to read and load key from file.
     *
     * @param type Type of key to load.
     * @param path Path to key file.
     */
    public void loadKey(KeyType type, String path) {
        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("Key path cannot be null or empty string.");
        }
        switch (type) {
            case PRIVATE:
                loadPrivateKey(path);
                break;
            case PUBLIC:
                loadPublicKey(path);
                break;
            default:
                break;
        }
    }
    /**
     * Method to read private key from file and cache it in memory.
     * @param path Path to key file.
     */
    private void loadPrivateKey(String path) {
        byte[] bytes = readResource(path);
        if (bytes != null)
        {
            try {
                PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(bytes);
                KeyFactory keyFactory = KeyFactory.getInstance(keyAlgorithm);
                privateKey = keyFactory.generatePrivate(keySpec);
            } catch (NoSuchAlgorithmException e) {
                AppLogger.getInstance().logThrowableWithStack(Level.WARNING, e);
            } catch (InvalidKeySpecException e) {
                AppLogger.getInstance().logThrowableWithStack(Level.WARNING, e);
            }
        }
    }
    /**
     * Method to read public key from file and cache it in memory.
     * @param path Path to key file.
     */
    private void loadPublicKey(String path) {
        byte[] bytes = readResource(path);
        if (bytes != null)
        {
            try {
                X509EncodedKeySpec keySpec = new X509EncodedKeySpec(bytes);
                KeyFactory keyFactory = KeyFactory.getInstance(keyAlgorithm);
                publicKey = keyFactory.generatePublic(keySpec);
            } catch (NoSuchAlgorithmException e) {
                AppLogger.getInstance().logThrowableWithStack(Level.WARNING, e);
            } catch (InvalidKeySpecException e) {
                AppLogger.getInstance().logThrowableWithStack(Level.WARNING, e);
            }
        }
    }
    /**
     * Next part of helper functions for reading binary resources.
    */
    private byte[] readResource(String path) {
        ClassLoader loader = this.getClass().getClassLoader();
        InputStream stream = loader.getResourceAsStream(path);
        byte[] result = null;
        if (stream != null) {
            try {
                if (stream.available() > 0) {
                    byte[] buffer = new byte[4096];
                    result = readIntoStream(stream, buffer);
                }
            }
            catch (IOException e) {
                AppLogger.getInstance().logThrowableWithStack(Level.WARNING, e);
            }
            catch (Throwable e) {
                // Any other failure yields no bytes.
                result = null;
            }
            finally {
                try {
                    stream.close();
               } catch (IOException e) {
                  AppLogger.getInstance().logThrowableWithStack(Level.WARNING, e);
               }
            }
        }
        return result;
     }
    private byte[] readIntoStream(InputStream stream, byte[] buffer) throws IOException {
        int read = 1;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        while (read > 0) {
            read = stream.read(buffer, 0, buffer.length);
            if (read > 0) {
                baos.write(buffer, 0, read);
            }
        }
        return baos.toByteArray();
    }
    /**
     * Next part of helper functions for converting hex bytes to hex string.
     * @param bytes array of bytes to convert
     * @return hex string of the given array of bytes.
     */
    private String toHex(byte[] bytes) {
        String result = null;
        if (bytes != null && bytes.length > 0) {
            char[] hexString = new char[bytes.length * 2];
            for (int i = 0; i < bytes.length; i++) {
                int b = bytes[i] & 0xff;
                final int index = i * 2;
                final int nextNibble = b >>> 4;
                hexString[index] = hexDigits[nextNibble];
                final int prevNibble = b & 0x0f;
                hexString[index + 1] = hexDigits[prevNibble];
            }
            result = new String(hexString);
        }
        return result;
    }
}
