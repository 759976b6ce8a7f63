/*
 * Declares an empty DownloadRequest type with no fields or methods.
 */
package com.ss.android.download.api.model;

public class DownloadRequest {
}
