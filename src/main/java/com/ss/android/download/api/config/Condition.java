package com.ss.android.download.api.config;

/**
 * Interface representing a condition that can be checked.
 */
public interface Condition {

    /**
     * Checks whether the condition is true or false.
     *
     * @return true if the condition is met, false otherwise.
     */
    boolean check();
}
