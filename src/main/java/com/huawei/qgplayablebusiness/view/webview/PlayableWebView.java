/*
 * Sets up a WebView that runs JavaScript and DOM storage, blocks zoom, popups and mixed content,
 * and keeps navigation inside one local directory. Each constructor calls init, which applies the
 * settings and installs a client. That client cancels any navigation whose URL does not start with
 * the prefix stored by loadLocalUrl.
 */
package com.huawei.qgplayablebusiness.view.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.huawei.secure.android.common.webview.SafeWebSettings;

public class PlayableWebView extends WebView {

  /**
   * This stays empty until loadLocalUrl runs, and while it is empty every navigation is cancelled.
   */
  private String localDir = "";

  public PlayableWebView(Context context) {
    super(context);
    init();
  }

  public PlayableWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public PlayableWebView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    setWebViewSettings();
    setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view,
          WebResourceRequest request) {
        try {
          if (TextUtils.isEmpty(localDir)) {
            return true;
          }
          String uriString = request.getUrl().toString();
          if (TextUtils.isEmpty(uriString)) {
            return true;
          }
          return !uriString.startsWith(localDir);
        } catch (Exception e) {
          return true;
        }
      }
    });
  }

  @SuppressLint("SetJavaScriptEnabled")
  private void setWebViewSettings() {
    WebSettings settings = this.getSettings();
    // 安全插件防护
    SafeWebSettings.initWebviewAndSettings(this);
    settings.setJavaScriptEnabled(true);
    // File access is allowed so that local pages load, but pages opened from file URLs cannot read
    // other file URLs.
    settings.setAllowFileAccess(true);
    settings.setAllowFileAccessFromFileURLs(false);
    settings.setUseWideViewPort(true);
    settings.setDomStorageEnabled(true);
    settings.setSupportZoom(false);
    settings.setBuiltInZoomControls(false);
    settings.setDisplayZoomControls(false);
    // Text zoom is fixed at 100 so that the system font size does not change the page layout.
    settings.setTextZoom(100);
    settings.setJavaScriptCanOpenWindowsAutomatically(false);
    settings.setSupportMultipleWindows(false);
    settings.setMediaPlaybackRequiresUserGesture(false);
    settings.setCacheMode(WebSettings.LOAD_DEFAULT);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // 禁止 HTTPS 页面加载 HTTP 资源
      settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }
  }

  public void loadLocalUrl(String url, String dir) {
    // The prefix is set before loading so that links followed from the new page are checked
    // against it.
    localDir = dir;
    loadUrl(url);
  }
}
