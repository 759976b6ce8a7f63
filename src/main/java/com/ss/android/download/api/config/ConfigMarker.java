/*
 * Declares an empty interface with no methods or constants to implement.
 */
package com.ss.android.download.api.config;

public interface ConfigMarker {
}
