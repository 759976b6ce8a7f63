package com.renberix.sdk.custom;

import com.renberix.sdk.natives.TBVivaNativeData;

import java.util.List;

/**
 * 自定义原生广告适配器基类
 */
public abstract class TBVivaCustomNativeAdapter extends TBVivaAdBaseAdapter {

    /**
     * @return the loaded native ads
     */
    public abstract List<TBVivaNativeData> getNativeAdDataList();
}
