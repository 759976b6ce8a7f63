// Stand-in for the host ad-control SDK's ad source type (com.xm.cmycontrol, not in the project).
package com.xm.cmycontrol.adsource;

import android.app.Activity;

/**
 * What every ad a plug-in offers the host has: its init, load, placement id and source name.
 */
public interface IAdSource {
    void init(Activity activity, AdLifecycle adLifecycle, String posId);

    void loadAd();

    String getPosId();

    String getADSourceName();
}
