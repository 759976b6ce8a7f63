// Stand-in for the downloader library's settings (com.ss.android.socialbase.downloader, not served).
package com.ss.android.socialbase.downloader.setting;

import org.json.JSONObject;

/**
 * Download settings read from a JSON object.
 */
public class DownloadSetting {
    private final JSONObject settings;

    public DownloadSetting(JSONObject settings) {
        this.settings = settings;
    }

    public int optInt(String key, int defaultValue) {
        return settings.optInt(key, defaultValue);
    }
}
