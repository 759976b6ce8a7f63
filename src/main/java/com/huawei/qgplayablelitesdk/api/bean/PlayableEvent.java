package com.huawei.qgplayablelitesdk.api.bean;

/**
 * An event with a type and an optional message.
 */
public class PlayableEvent {
    /**
     * 事件类型
     */
    private String eventType;

    /**
     * 事件信息
     */
    private String eventMsg;

    /**
     * 构造函数
     *
     * @param eventType 事件类型
     */
    public PlayableEvent(String eventType) {
        // eventMsg stays null when only the type is given.
        this.eventType = eventType;
    }

    /**
     * 构造函数
     *
     * @param eventType 事件类型
     * @param eventMsg 事件信息
     */
    public PlayableEvent(String eventType, String eventMsg) {
        this.eventType = eventType;
        this.eventMsg = eventMsg;
    }

    /**
     * 获取事件信息
     *
     * @return String
     */
    public String getEventMsg() {
        return eventMsg;
    }

    /**
     * 获取事件类型
     *
     * @return String
     */
    public String getEventType() {
        return eventType;
    }

    /**
     * 设置事件信息
     *
     * @param eventMsg String
     */
    public void setEventMsg(String eventMsg) {
        this.eventMsg = eventMsg;
    }

    /**
     * 设置事件类型
     *
     * @param eventType String
     */
    public void setEventType(String eventType) {
        this.eventType = eventType;
    }
}
