// Stand-in for the host ad-control SDK's reward video interface (com.xm.cmycontrol, not in the project).
package com.xm.cmycontrol.adsource;

/**
 * A reward video ad the host shows full screen.
 */
public interface IRewardVideoAd extends IAdSource {
    void showAd();
}
