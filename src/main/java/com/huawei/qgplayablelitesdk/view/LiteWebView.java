/*
 * Subclasses PlayableWebView with three standard view constructors, each passing its arguments
 * straight to the matching super constructor without adding behavior.
 */
package com.huawei.qgplayablelitesdk.view;

import android.content.Context;
import android.util.AttributeSet;

import com.huawei.qgplayablebusiness.view.webview.PlayableWebView;

public class LiteWebView extends PlayableWebView {
    public LiteWebView(Context context) {
        super(context);
    }

    public LiteWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiteWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
