// Stand-in for the Huawei ads SDK's splash action listener (com.huawei.openalliance.ad.inter, not served).
package com.huawei.openalliance.ad.inter.listeners;

/**
 * Show and click events of a splash ad.
 */
public interface AdActionListener {
    void onAdShowed();

    void onAdClick();
}
