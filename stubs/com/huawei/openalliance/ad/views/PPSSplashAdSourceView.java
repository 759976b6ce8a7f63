// Stand-in for the Huawei ads SDK's splash ad-source corner (com.huawei.openalliance.ad.views, not served).
package com.huawei.openalliance.ad.views;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * The ad-source corner of a splash ad: a row holding the {@link PPSSplashLabelView}.
 */
public class PPSSplashAdSourceView extends FrameLayout {
    public PPSSplashAdSourceView(Context context) {
        super(context);
        LinearLayout row = new LinearLayout(context);
        row.addView(new PPSSplashLabelView(context));
        addView(row);
    }
}
