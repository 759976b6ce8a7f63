package com.ss.android.download.api.config;

/**
 * Interface representing an object that transforms a byte array into another byte array,
 * using an integer value to control the transformation.
 */

public interface ByteTransformer {
    /**
     * Transforms the input byte array into another byte array.
     *
     * @param src   The input byte array.
     * @param flags An integer value controlling the transformation.
     * @return The transformed byte array.
     */
    byte[] transform(byte[] src, int flags);
}
