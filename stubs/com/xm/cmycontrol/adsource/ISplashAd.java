// Stand-in for the host ad-control SDK's splash ad interface (com.xm.cmycontrol, not in the project).
package com.xm.cmycontrol.adsource;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * A splash ad the host shows in a container of its own.
 */
public interface ISplashAd extends IAdSource {
    void showAd(Activity activity, ViewGroup adContainer);
}
