package com.renberix.sdk.strategy;

import android.text.TextUtils;

import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.models.HbResponse;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 广告位瀑布流中的一个广告源：配置（渠道、适配器、渠道广告位、价格、超时）和本次加载的状态
 */
public class AdStrategy {
    public boolean notified;
    public String noadData;
    public boolean reusedLoad;

    private final JSONObject config;
    private final int adType;
    private final Map<String, Object> extraOptions = new HashMap<>();
    private Map<String, String> showOptions = new HashMap<>();
    private String ecpm;
    private String loadId;
    private boolean loadStarted;
    private boolean statusNotified;
    private boolean loadSuccess;
    private boolean loadFailed;
    private long readyTime;
    private boolean playStartNotified;

    /**
     * @param config the source's entry in the placement config: "channel_id", "name", "adapter", "proxy",
     *               "app_id", "placement_id", "ecpm", "bid_type" (0 waterfall, 1 client bidding, 2 server
     *               bidding), "load_timeout", "ready_expire_time" (ms, 0 for none); the others the
     *               getters below name are not in the config and give their neutral value
     * @param adType the request's ad type
     */
    public AdStrategy(JSONObject config, int adType) {
        this.config = config;
        this.adType = adType;
        ecpm = config.optString("ecpm", "0");
    }

    public int getChannelId() {
        return config.optInt("channel_id");
    }

    public String getName() {
        return config.optString("name");
    }

    /**
     * @return the network's placement id
     */
    public String getPlacementId() {
        return config.optString("placement_id");
    }

    /**
     * @return the network's app id
     */
    public String getAppId() {
        return config.optString("app_id");
    }

    public String getAdapterClassName() {
        return config.optString("adapter");
    }

    public String getProxyClassName() {
        return config.optString("proxy");
    }

    /**
     * @return the key of the adapter instance that loads this source
     */
    public String getAdapterKey() {
        return getAdapterClassName() + "-" + getPlacementId();
    }

    public String getUniqueKey() {
        return getName() + "-" + getPlacementId();
    }

    public int getAdType() {
        return adType;
    }

    /**
     * @return whether the source is loaded by a custom adapter with its proxy
     */
    public boolean isCustom() {
        return !TextUtils.isEmpty(getProxyClassName());
    }

    /**
     * @return the price: the configured eCPM, or the bid price of a client bidder
     */
    public String getEcpm() {
        return ecpm;
    }

    void setEcpm(String ecpm) {
        this.ecpm = ecpm;
    }

    public int getBidFloor() {
        return 0;
    }

    public boolean isClientBid() {
        return config.optInt("bid_type") == 1;
    }

    public boolean isServerBid() {
        return config.optInt("bid_type") == 2;
    }

    /**
     * @return 1 when the source takes part in bidding, else 0
     */
    public int getHb() {
        return config.optInt("bid_type") != 0 ? 1 : 0;
    }

    /**
     * @return the header bidding server's answer; there is no bidding server, so none
     */
    public HbResponse getHbResponse() {
        return null;
    }

    /**
     * @param bidResult 0 the source stays in the waterfall, 1 its bid lost; nothing reads it
     */
    public void setBidResult(int bidResult) {
    }

    /**
     * @return whether the source is loaded ahead of its turn; the config has no such sources
     */
    public boolean isPreload() {
        return false;
    }

    /**
     * @return whether the source was loaded ahead as a backup; the config has no such sources
     */
    public boolean isBackup() {
        return false;
    }

    /**
     * @return 1: the source is initialised and loaded when its turn comes (0 would be a preloaded source)
     */
    public int getLoadState() {
        return 1;
    }

    public boolean isPreloadSuccess() {
        return false;
    }

    public boolean isPreloadFailed() {
        return false;
    }

    public TBVivaAdapterError getPreloadAdapterError() {
        return null;
    }

    /**
     * @return false: only a preloaded source can be pending, and the config has none
     */
    public boolean isPreloadPending() {
        return false;
    }

    public void setPreloadPending(boolean preloadPending) {
    }

    /**
     * @return false: only a backup source can be pending, and the config has none
     */
    public boolean isBackupPending() {
        return false;
    }

    public void setBackupPending(boolean backupPending) {
    }

    public String getLoadId() {
        return loadId;
    }

    public void setLoadId(String loadId) {
        this.loadId = loadId;
    }

    public void setLoadStarted(boolean loadStarted) {
        this.loadStarted = loadStarted;
    }

    /**
     * @return whether the source's load has started, so its result goes to the source status listener
     */
    public boolean needNotifyStatus() {
        return loadStarted;
    }

    public boolean isStatusNotified() {
        return statusNotified;
    }

    public void setStatusNotified(boolean statusNotified) {
        this.statusNotified = statusNotified;
    }

    public void setLoadSuccess(boolean loadSuccess) {
        this.loadSuccess = loadSuccess;
    }

    /**
     * @param error why it failed; the controller keeps the errors by source
     */
    public void setLoadError(boolean loadFailed, TBVivaAdapterError error) {
        this.loadFailed = loadFailed;
    }

    public boolean isLoaded() {
        return loadSuccess;
    }

    public boolean isLoadFailed() {
        return loadFailed;
    }

    /**
     * @return whether the source was asked to load, finished or still loading
     */
    public boolean isLoadFinished() {
        return loadStarted || loadSuccess || loadFailed;
    }

    /**
     * @param timeoutState 1 when the whole load timed out while this source was picked; nothing reads it
     */
    public void setTimeoutState(int timeoutState) {
    }

    /**
     * @return the source's own load timeout in ms, 0 for the controller's default
     */
    public long getSingleTimeout() {
        return config.optLong("load_timeout");
    }

    public void setReadyTime(long readyTime) {
        this.readyTime = readyTime;
    }

    long getReadyTime() {
        return readyTime;
    }

    /**
     * @return how long a loaded ad of this source stays valid in ms, 0 for no limit
     */
    public long getReadyExpireTime() {
        return config.optLong("ready_expire_time");
    }

    public boolean isExpired() {
        return getReadyExpireTime() > 0 && readyTime > 0 && System.currentTimeMillis() - readyTime > getReadyExpireTime();
    }

    /**
     * Clears the load state, so the source can be loaded again.
     */
    public void resetState() {
        loadStarted = false;
        statusNotified = false;
        loadSuccess = false;
        loadFailed = false;
        readyTime = 0;
    }

    /**
     * @return options of this load (such as "load_timeout"), passed on with bidding notices
     */
    public Map<String, Object> getExtraOptions() {
        return extraOptions;
    }

    /**
     * @return options the network gave with its ready ad; none: the adapters give none
     */
    public Map<String, Object> getReadyOptions() {
        return Collections.emptyMap();
    }

    public Map<String, String> getShowOptions() {
        return showOptions;
    }

    public void setShowOptions(Map<String, String> showOptions) {
        this.showOptions = showOptions;
    }

    /**
     * @return what the network gave with the reward, such as "transId"; none: the adapters give none
     */
    public Map<String, Object> getRewardData() {
        return null;
    }

    /**
     * @param rewarded whether the source's ad granted the reward; nothing reads it
     */
    public void setRewarded(boolean rewarded) {
    }

    public boolean isPlayStartNotified() {
        return playStartNotified;
    }

    public void setPlayStartNotified(boolean playStartNotified) {
        this.playStartNotified = playStartNotified;
    }

    public Map<String, Object> getNetworkOption() {
        return Collections.emptyMap();
    }

    public Map<String, Object> getChannelExtras() {
        return Collections.emptyMap();
    }

    public double getCurrencyCoefficient() {
        return 1;
    }

    public Float getExchangeRate() {
        return null;
    }

    public String getSubCategory() {
        return "";
    }

    public int getAdMode() {
        return 0;
    }

    public int getScreenType() {
        return 0;
    }

    public int getMonitorType() {
        return 0;
    }

    public int getHbFlag() {
        return 0;
    }

    public boolean isHbInfoEnabled() {
        return false;
    }

    public boolean isHbReport() {
        return false;
    }

    public String getThirdCodePrice() {
        return "";
    }

    public String getTrafficWeight() {
        return "";
    }

    /**
     * @return the server's show verification URL: none, there is no such server
     */
    public String getShowUrl() {
        return "";
    }

    /**
     * @return the server's reward verification URL: none, there is no such server
     */
    public String getRewardUrl() {
        return "";
    }

    /**
     * @return 0: the reward needs no show verification first
     */
    public int getCheckMask() {
        return 0;
    }

    public String getMask() {
        return "";
    }

    public String getTimestamp() {
        return "";
    }

    public String getGroupId() {
        return "";
    }

    public String getRuleId() {
        return "";
    }

    public int getAbTest() {
        return 0;
    }

    public String getExperimentId() {
        return "";
    }

    public String getSubExperimentId() {
        return "";
    }

    @Override
    public String toString() {
        return getName() + "-" + getPlacementId() + " ecpm " + ecpm;
    }
}
