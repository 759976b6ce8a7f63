package com.ss.android.download.api.config;

/**
 * TaskPolicy is an interface for querying the state of a task.
 */
public interface TaskPolicy {

    /**
     * Returns the elapsed time in milliseconds.
     *
     * @return the elapsed time in milliseconds
     */
    long getElapsedMillis();

    /**
     * Returns true if the task is ready, false otherwise.
     *
     * @return true if the task is ready, false otherwise
     */
    boolean isReady();

    /**
     * Returns true if the task is paused, false otherwise.
     *
     * @return true if the task is paused, false otherwise
     */
    boolean isPaused();

    /**
     * Checks the task with the given arguments.
     *
     * @param downloadId      the ID of the task to check
     * @param key             a key to check against
     * @param forceSameKey    a flag controlling the check
     * @param versionCode     the version code of the task to check
     * @return the result of the check
     */
    boolean check(int downloadId, String key, boolean forceSameKey, long versionCode);
}
