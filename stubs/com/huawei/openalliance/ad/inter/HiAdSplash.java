// Stand-in for the Huawei ads SDK's splash entry (com.huawei.openalliance.ad.inter, not served).
package com.huawei.openalliance.ad.inter;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.openalliance.ad.beans.parameter.AdSlotParam;

/**
 * Tells whether a splash slot can be requested.
 */
public class HiAdSplash {
    private static final HiAdSplash INSTANCE = new HiAdSplash();

    public static HiAdSplash getInstance(Context context) {
        return INSTANCE;
    }

    /** A slot param can be requested when its ad id is set. */
    public boolean isAvailable(AdSlotParam adSlotParam) {
        return !TextUtils.isEmpty(adSlotParam.getAdIds().get(0));
    }
}
