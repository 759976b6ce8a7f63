// Stand-in for the Huawei ads SDK's ad slot parameter (com.huawei.openalliance.ad.beans, not served).
package com.huawei.openalliance.ad.beans.parameter;

import java.util.List;

/**
 * The slots an ad request asks for; the first ad id is the one served.
 */
public class AdSlotParam {
    private final List<String> adIds;

    private AdSlotParam(List<String> adIds) {
        this.adIds = adIds;
    }

    public List<String> getAdIds() {
        return adIds;
    }

    public static class Builder {
        private List<String> adIds;

        public Builder setAdIds(List<String> adIds) {
            this.adIds = adIds;
            return this;
        }

        /** The stand-in serves every device type alike. */
        public Builder setDeviceType(int deviceType) {
            return this;
        }

        /** The stand-in serves both orientations alike. */
        public Builder setOrientation(int orientation) {
            return this;
        }

        public AdSlotParam build() {
            return new AdSlotParam(adIds);
        }
    }
}
