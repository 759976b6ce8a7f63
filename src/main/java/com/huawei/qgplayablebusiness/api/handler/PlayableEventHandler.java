package com.huawei.qgplayablebusiness.api.handler;

/**
 * 试玩页面各控件的用户事件处理
 */
public interface PlayableEventHandler {
    /**
     * 关闭试玩页面
     *
     * @param playTime 已试玩时长（秒）
     */
    void onClose(Integer playTime);

    /**
     * 点击顶部关闭按钮
     */
    void onCloseClick();

    /**
     * 点击悬浮控件的关闭按钮
     */
    void onWidgetCloseClick();

    /**
     * 试玩倒计时结束
     */
    void onFinish();

    /**
     * 点击悬浮控件
     */
    void onWidgetClick();

    /**
     * 试玩奖励结果
     *
     * @param playableResult 1：达到奖励时长；0：未达到奖励时长就关闭
     */
    void onReward(Integer playableResult);

    /**
     * 点击结束页的启动游戏按钮
     */
    void onLaunchGameClick();

    /**
     * 点击悬浮控件的启动游戏按钮
     */
    void onWidgetLaunchGameClick();

    /**
     * 点击结束页的添加到桌面按钮
     */
    void onAddShortCutClick();
}
