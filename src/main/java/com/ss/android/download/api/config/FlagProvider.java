package com.ss.android.download.api.config;

/**
 * Interface representing an object that provides a flag to indicate whether something is enabled.
 */
public interface FlagProvider {

    /**
     * Returns whether the provided object is enabled.
     *
     * @return true if the provided object is enabled as implemented by the client, false otherwise.
     */
    boolean isEnabled();
}
