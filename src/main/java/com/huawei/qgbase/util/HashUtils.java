/*
 * Computes SHA-256 digests of strings, byte arrays and whole files, returning an empty array
 * instead of throwing when input is null or hashing fails; FileUtils.checkRpkHash relies on the
 * file variant. closeStream closes any Closeable and only logs a failure.
 */
package com.huawei.qgbase.util;

import android.util.Log;

import com.huawei.qgbase.log.QGLog;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * HashUtils.
 */
public class HashUtils {
    private static final int BUFF_SIZE = 4096;
    private static final String TAG = "HashUtils";

    /**
     * closeStream
     * @param ioStream ioStream
     */
    public static void closeStream(Closeable ioStream) {
        // Null is ignored; an IOException on close is logged, not rethrown.
        if (ioStream != null) {
            try {
                ioStream.close();
            } catch (IOException e) {
                QGLog.e(TAG, "HashUtils:closeStream IOException");
            }
        }
    }

    /**
     * byte digest
     * @param value value
     * @return value
     */
    public static byte[] digest(String value) {
        if (value == null) {
            return new byte[0];
        } else {
            // Encodes with the platform default charset, so the digest depends on that charset.
            return digest(value.getBytes(Charset.defaultCharset()));
        }
    }

    /**
     * byte digest
     * @param value value
     * @return value
     */
    public static byte[] digest(byte[] value) {
        // An empty result stands for both null input and a missing SHA-256 provider.
        if (value == null) {
            return new byte[0];
        } else {
            try {
                byte[] hash = MessageDigest.getInstance("SHA-256").digest(value);
                if (hash != null) {
                    return hash;
                }
            } catch (NoSuchAlgorithmException exp) {
                Log.e("SHA256", "NoSuchAlgorithmException: 'SHA-256'");
            }
            return new byte[0];
        }
    }

    /**
     * digestSha2
     *
     * @param rpkFile rpkFile
     * @return digestSha2
     */
    public static byte[] digestSha2(File rpkFile) {
        // Reads the file in 4096-byte chunks, feeding each into the digest. An empty file yields
        // an empty array rather than the SHA-256 of no data, and any open or read failure also
        // yields an empty array, since the digest is taken only after the loop finishes with some
        // bytes read.
        MessageDigest messageDigest;
        BufferedInputStream bufferedinputstream = null;
        int bytesRead;
        byte[] bytesSha256 = {};
        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
            bufferedinputstream = new BufferedInputStream(new FileInputStream(rpkFile));

            byte[] buff = new byte[BUFF_SIZE];
            int length = 0;
            while ((bytesRead = bufferedinputstream.read(buff)) != -1) {
                length = length + bytesRead;
                messageDigest.update(buff, 0, bytesRead);
            }
            if (length > 0) {
                bytesSha256 = messageDigest.digest();
            }

        } catch (NoSuchAlgorithmException | IOException e) {
            QGLog.e(TAG, "HashUtils:An exception occurred while computing file.");
        } finally {
            // Closed in finally so the file handle is released on both the success and error
            // paths.
            if (bufferedinputstream != null) {
                closeStream(bufferedinputstream);
            }
        }

        return bytesSha256;
    }


}
