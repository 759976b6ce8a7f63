package com.renberix.sdk.base;

import com.renberix.sdk.strategy.AdStrategy;

import java.util.HashMap;
import java.util.Map;

/**
 * 竞价结果信息：通知渠道竞胜/竞败时附带的价格与渠道
 */
public class TBVivaBidUtil {
    public static final String ECPM = "ecpm";
    public static final String WIN_ECPM = "win_ecpm";
    public static final String WINNER_ECPM = "winner_ecpm";
    public static final String WINNER_CHANNEL = "winner_channel";
    public static final String WINNER_BIDFLOOR = "winner_bidfloor";
    public static final String AD_USERNAME = "ad_username";
    public static final String AD_TITLE = "ad_title";
    public static final String MATERIAL_TYPE = "material_type";

    /**
     * @param winStrategy the winner, null when nothing won
     * @param lowerStrategy the highest source below the winner, may be null
     * @param lossStrategy the source that lost
     * @return a mutable map: the loser's price, the winner's price and channel, the highest losing price
     */
    public static Map<String, Object> getLossOriginalBidInfo(AdStrategy winStrategy, AdStrategy lowerStrategy, AdStrategy lossStrategy) {
        HashMap<String, Object> info = new HashMap<>();
        info.put(ECPM, lossStrategy.getEcpm());
        info.put(WIN_ECPM, winStrategy != null ? winStrategy.getEcpm() : "0");
        info.put(WINNER_CHANNEL, winStrategy != null ? winStrategy.getChannelId() : 0);
        if (lowerStrategy != null) {
            info.put("highest_loss_ecpm", lowerStrategy.getEcpm());
        }
        return info;
    }

    /**
     * @param winStrategy the winner
     * @param pendingStrategy the first bidder that gave no price in time, may be null
     * @param nextStrategy the next source in the waterfall, may be null
     * @return a mutable map: the winner's price and bid floor, the next waterfall price and the pending bidder's price
     */
    public static Map<String, Object> getWinOriginalBidInfo(AdStrategy winStrategy, AdStrategy pendingStrategy, AdStrategy nextStrategy) {
        HashMap<String, Object> info = new HashMap<>();
        info.put(WIN_ECPM, winStrategy.getEcpm());
        info.put(WINNER_BIDFLOOR, winStrategy.getBidFloor());
        info.put("waterfall_ecpm", nextStrategy != null ? nextStrategy.getEcpm() : "0");
        info.put("waterfall_channel", nextStrategy != null ? nextStrategy.getChannelId() : 0);
        if (pendingStrategy != null) {
            info.put("bidding_ecpm", pendingStrategy.getEcpm());
            info.put("bidding_channel", pendingStrategy.getChannelId());
        }
        return info;
    }

    /**
     * @return the extra bidding info of an X-bidding SDK; none is linked in, so null
     */
    public static Object getXBiddingInfo() {
        return null;
    }
}
