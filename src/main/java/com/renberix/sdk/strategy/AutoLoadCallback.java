/*
 * Holds only PreloadListener, the listener that StrategyCallback.adapterPreloadAd receives. A
 * source's preload reports through it: success with its adapter, failure with an error and a
 * scene, and its finish.
 */
package com.renberix.sdk.strategy;

import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.custom.TBVivaAdBaseAdapter;

/**
 * 预加载广告源的回调
 */
public class AutoLoadCallback {

    public interface PreloadListener {
        void onPreloadSuccess(AdStrategy strategy, TBVivaAdBaseAdapter adapter);

        void onPreloadFailed(AdStrategy strategy, TBVivaAdapterError error, String scene);

        void onPreloadFinished(AdStrategy strategy);
    }
}
