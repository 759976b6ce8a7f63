package com.huawei.qgplayablelitesdk.api.callback;

import com.huawei.qgplayablelitesdk.api.bean.PlayableEvent;

/**
 * 试玩返回事件回调
 */
public interface PlayableEventCallBack {
    /**
     * 事件回调
     *
     * @param playableEvent 试玩事件
     */
    void onEvent(PlayableEvent playableEvent);
}
