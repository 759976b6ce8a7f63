/*
 * Reports the result of an internal load for one placement id.
 */
package com.renberix.sdk.base;

import com.renberix.sdk.TBVivaError;

/**
 * 自动（内部）加载的结果回调
 */
public interface AutoAdLoadListener {
    void onAutoAdLoadSuccess(String placementId);

    void onAutoAdLoadFail(TBVivaError error, String placementId);
}
