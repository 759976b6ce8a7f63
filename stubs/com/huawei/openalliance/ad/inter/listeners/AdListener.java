// Stand-in for the Huawei ads SDK's splash load listener (com.huawei.openalliance.ad.inter, not served).
package com.huawei.openalliance.ad.inter.listeners;

/**
 * Load and dismiss events of a splash ad.
 */
public interface AdListener {
    void onAdFailedToLoad(int errorCode);

    void onAdLoaded();

    void onAdDismissed();
}
