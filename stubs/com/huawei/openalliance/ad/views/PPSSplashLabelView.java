// Stand-in for the Huawei ads SDK's splash ad label (com.huawei.openalliance.ad.views, not served).
package com.huawei.openalliance.ad.views;

import android.content.Context;
import android.widget.TextView;

/**
 * The "Ad" sign of a splash ad.
 */
public class PPSSplashLabelView extends TextView {
    public PPSSplashLabelView(Context context) {
        super(context);
        setText("Ad");
    }
}
