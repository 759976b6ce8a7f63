/*
 * Declares an empty DownloadModel type with no fields or methods.
 */
package com.ss.android.download.api.download;

public class DownloadModel {
}
