// Stand-in for the HMS GRS SDK's GrsClient (com.huawei.hms:network-grs, not served): there is no GRS route server
// here, so no route is known and callers use their own configured addresses.
package com.huawei.hms.framework.network.grs;

import android.content.Context;

/**
 * Route lookup for a service's address key.
 */
public class GrsClient {
    public GrsClient(Context context, GrsBaseInfo baseInfo) {
    }

    /**
     * @return the address for the key, or "" when no route is known
     */
    public String synGetGrsUrl(String serviceName, String key) {
        // Finds no route here; the real client resolves the key from its route configuration.
        return "";
    }
}
