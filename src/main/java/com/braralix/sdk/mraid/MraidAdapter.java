/*
 * Adapter for MRAID ad units. It accepts units that carry material and a creative id. For MRAID 2
 * units it first registers a session built from every unit stored under the unit's uuid, then
 * hands preparation to the base adapter. The other overrides only forward to the base class.
 */
package com.braralix.sdk.mraid;

import android.os.Bundle;
import android.text.TextUtils;

import com.braralix.sdk.SdkContext;
import com.braralix.sdk.base.common.AdEvents;
import com.braralix.sdk.base.common.AdUnitStore;
import com.braralix.sdk.base.common.BaseAdAdapter;
import com.braralix.sdk.base.common.CreativeType;
import com.braralix.sdk.base.models.BaseAdUnit;
import com.braralix.sdk.base.models.rtb.MaterialMeta;
import com.braralix.sdk.mraid2.Mraid2Registry;
import com.braralix.sdk.mraid2.Mraid2Session;

import java.util.List;
import java.util.Map;

public class MraidAdapter extends BaseAdAdapter {

    protected MraidAdapter(AdEvents.Listener callback) {
        super(callback);
    }

    /**
     * True only for MRAID-typed material with a non-empty html_url or an html_snippet holding more
     * than ten entries; eleven entries pass and ten do not. meta must be non-null.
     */
    static protected boolean isMraidCreative(MaterialMeta meta) {
        return meta.creative_type == CreativeType.CreativeTypeMRAID.getValue() &&
                (
                        (!TextUtils.isEmpty(meta.html_url)) ||
                        (meta.html_snippet != null && meta.html_snippet.size() > 10) );
    }

    /**
     * Backs canHandle; a unit needs both material and a non-empty creative id, and unit must be
     * non-null.
     */
    static public boolean isValidUnit(BaseAdUnit unit) {
        return unit.getMaterial() != null && !TextUtils.isEmpty(unit.getCrid());
    }

    @Override
    protected void setCallback(AdEvents.Listener callback) { super.callback = callback; }

    @Override
    public void prepareAd(BaseAdUnit unit, Bundle bundle) {
        // The session is registered before super.prepareAd runs. If the store holds no list for
        // the uuid, nothing is registered and preparation continues as usual.
        if (unit.getCreativeType() ==  CreativeType.CreativeTypeMRAIDTWO.getValue()) {
            List<BaseAdUnit> units = AdUnitStore.getAdUnits(unit.getUuid());
            if (units != null) {
                Mraid2Registry.getInstance().register(unit.getUuid(), new Mraid2Session(SdkContext.getContext(), units));
            }
        }
        super.prepareAd(unit, bundle);
    }

    @Override
    public void applyConfig(Map<String, Object> config, BaseAdUnit unit) {
        super.applyConfig(config, unit);
    }

    @Override
    protected boolean canHandle(BaseAdUnit unit) { return isValidUnit(unit); }

    @Override
    public void handleUnit(BaseAdUnit unit) { super.handleUnit(unit);  }

}
