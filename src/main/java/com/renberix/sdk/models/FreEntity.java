/*
 * An immutable record of channel, placement and network placement for a shown ad; it defines no
 * equals, so instances compare by identity.
 */
package com.renberix.sdk.models;

/**
 * 一次展示的频次记录键：渠道、广告位和渠道广告位
 */
public class FreEntity {
    public final int channelId;
    public final String placementId;
    public final String channelPlacementId;

    public FreEntity(int channelId, String placementId, String channelPlacementId) {
        this.channelId = channelId;
        this.placementId = placementId;
        this.channelPlacementId = channelPlacementId;
    }
}
