/*
 * Defines event-name strings as interface constants, implicitly public static final, so callers
 * use these exact case-sensitive values.
 */
package com.huawei.qgplayablelitesdk.api.event;

/**
 * 试玩事件类型
 */
public interface PlayableEventType {
    String EVENT_LAUNCH_PAGE_SHOW = "LaunchPageShow";
    String EVENT_LAUNCH_GAME_CLICK = "LaunchGameClick";
    String EVENT_REWARD_RESULT = "RewardResult";
    String EVENT_WIDGET_CLICK = "WidgetClick";
    String EVENT_PACKAGE_LOADED_SHOW = "PackageLoadedShow";
    String EVENT_CLOSE_CLICK = "CloseClick";
    /**
     * The value capitalizes the C in ShortCut, unlike the constant name, so match it exactly.
     */
    String EVENT_ADD_SHORTCUT_CLICK = "AddShortCutClick";
    String EVENT_WIDGET_LAUNCH_GAME_CLICK = "WidgetLaunchGameClick";
    String EVENT_WIDGET_CLOSE_CLICK = "WidgetCloseClick";
    String EVENT_PAGE_CLOSE = "PageClose";
    String EVENT_ERROR_PAGE_SHOW = "ErrorPageShow";
    String EVENT_END_PAGE_SHOW = "EndPageShow";
}
