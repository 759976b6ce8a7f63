// Stand-in for the common library's ad status enum (com.egrows.sdk, not served).
package com.egrows.sdk.sdk.common.models;

/**
 * Where a controller's ad stands: nothing, loading, ready, playing, closed.
 */
public enum AdStatus {
    AdStatusNone,
    AdStatusLoading,
    AdStatusReady,
    AdStatusPlaying,
    AdStatusClose,
}
