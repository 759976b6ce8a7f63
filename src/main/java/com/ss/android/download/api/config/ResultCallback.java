package com.ss.android.download.api.config;

/**
 * A callback interface used to notify the caller of the result of an operation.
 */
public interface ResultCallback {
    /**
     * Called when the operation completes successfully.
     *
     * @param result the result of the operation.
     */
    void onSuccess(String result);

    /**
     * Called when the operation fails.
     *
     * @param error the error that occurred.
     */
    void onError(Throwable error);
}
