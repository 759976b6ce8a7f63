package com.huawei.qgplayablelitesdk.api.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.huawei.qgplayablebusiness.view.webview.PlayableWebView;

/**
 * Adds no behavior. Each constructor forwards to the PlayableWebView constructor that has the same
 * leading arguments.
 */
public class PlayableLiteWebView extends PlayableWebView {
    public PlayableLiteWebView(Context context) {
        super(context);
    }

    // the trailing String argument is not used
    public PlayableLiteWebView(Context context, AttributeSet attrs, int defStyleAttr, String extra) {
        super(context, attrs, defStyleAttr);
    }

    // the trailing String argument is not used
    public PlayableLiteWebView(Context context, AttributeSet attrs, String extra) {
        super(context, attrs);
    }

}
