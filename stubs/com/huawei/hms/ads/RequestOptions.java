// Stand-in for the Huawei ads SDK's request options (com.huawei.hms.ads, not served).
package com.huawei.hms.ads;

/**
 * Options applied to every ad request: whether only non-personalized ads are asked for.
 */
public class RequestOptions {
    private final Integer nonPersonalizedAd;

    public RequestOptions() {
        this(null);
    }

    private RequestOptions(Integer nonPersonalizedAd) {
        this.nonPersonalizedAd = nonPersonalizedAd;
    }

    /** 1 for non-personalized ads only, 0 for personalized ones too, null when unset. */
    public Integer getNonPersonalizedAd() {
        return nonPersonalizedAd;
    }

    public Builder toBuilder() {
        return new Builder().setNonPersonalizedAd(nonPersonalizedAd);
    }

    public static class Builder {
        private Integer nonPersonalizedAd;

        public Builder setNonPersonalizedAd(Integer nonPersonalizedAd) {
            this.nonPersonalizedAd = nonPersonalizedAd;
            return this;
        }

        public RequestOptions build() {
            return new RequestOptions(nonPersonalizedAd);
        }
    }
}
