package com.ss.android.download.api.config;

/**
 * Marker interface without members.
 */
public interface Marker {
}
