// Stand-in for the HMS GRS SDK's GrsBaseInfo (com.huawei.hms:network-grs, not served).
package com.huawei.hms.framework.network.grs;

/**
 * Who asks for routes: app name and service country.
 */
public class GrsBaseInfo {
    private String appName;

    private String serCountry;

    private String countrySource;

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setSerCountry(String serCountry) {
        this.serCountry = serCountry;
    }

    public void setCountrySource(String countrySource) {
        this.countrySource = countrySource;
    }
}
