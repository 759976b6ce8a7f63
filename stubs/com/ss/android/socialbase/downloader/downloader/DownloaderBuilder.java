// Stand-in for the downloader library's builder type (com.ss.android.socialbase.downloader, not served).
package com.ss.android.socialbase.downloader.downloader;

public class DownloaderBuilder {
}
