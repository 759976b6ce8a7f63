// Stand-in for the Huawei secure SDK's SafeWebSettings (com.huawei.secure.android, served only from Huawei's
// repository): switches off a WebView's local-content and location access; callers enable what they need.
package com.huawei.secure.android.common.webview;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Safe defaults for WebView settings.
 */
public final class SafeWebSettings {
    private SafeWebSettings() {
    }

    public static void initWebviewAndSettings(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setGeolocationEnabled(false);
    }
}
