package com.renberix.sdk.strategy;

import android.content.Context;
import android.net.Uri;

import com.renberix.sdk.TBVivaAd;
import com.renberix.sdk.base.TBVivaLogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * 广告配置：从随包的 assets/tbviva_config.json 读取（没有配置服务器）。
 * 顶层 "load_interval"、"ready_valid_time"（毫秒），"placements" 按广告位 id 给出各广告位的配置（见 {@link LoadConfig}），
 * 其中 "fetch_delay"（开屏总超时）和 "load_timeout"（激励视频总超时）
 */
public class AdConfigManager {
    private static final String CONFIG_ASSET = "tbviva_config.json";
    private static final long DEFAULT_FETCH_DELAY = 5000;
    private static final long DEFAULT_LOAD_TIMEOUT = 15000;
    private static final long DEFAULT_READY_VALID_TIME = 30 * 60 * 1000;

    private static AdConfigManager instance;

    private JSONObject config = new JSONObject();

    public static synchronized AdConfigManager getInstance() {
        if (instance == null) {
            instance = new AdConfigManager();
        }
        return instance;
    }

    /**
     * @return whether the config asset was read
     */
    public boolean load(Context context) {
        try (InputStream in = context.getAssets().open(CONFIG_ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            parse(new String(out.toByteArray(), StandardCharsets.UTF_8));
            return true;
        } catch (IOException | JSONException e) {
            TBVivaLogUtil.e("cannot read " + CONFIG_ASSET + ": " + e);
            return false;
        }
    }

    /**
     * Takes the config from its JSON text.
     */
    public void parse(String json) throws JSONException {
        config = new JSONObject(json);
    }

    /**
     * @return the placement's config, null when the placement is not configured
     */
    JSONObject getPlacementConfig(String placementId) {
        JSONObject placements = config.optJSONObject("placements");
        return placements != null ? placements.optJSONObject(placementId) : null;
    }

    /**
     * @return the shortest time between two loads of a placement in ms
     */
    public long getLoadInterval() {
        return config.optLong("load_interval");
    }

    /**
     * @return how long a ready ad may wait to be shown in ms
     */
    public long getReadyValidTime() {
        return config.optLong("ready_valid_time", DEFAULT_READY_VALID_TIME);
    }

    /**
     * @return the splash placement's whole-load timeout in ms
     */
    public long getFetchDelay(String placementId) {
        JSONObject placement = getPlacementConfig(placementId);
        return placement != null ? placement.optLong("fetch_delay", DEFAULT_FETCH_DELAY) : DEFAULT_FETCH_DELAY;
    }

    /**
     * @return the placement's whole-load timeout in ms
     */
    public long getLoadTimeout(String placementId) {
        JSONObject placement = getPlacementConfig(placementId);
        return placement != null ? placement.optLong("load_timeout", DEFAULT_LOAD_TIMEOUT) : DEFAULT_LOAD_TIMEOUT;
    }

    /**
     * @return the query parameters every request to the SDK's servers carries
     */
    public static String getCommonParams() {
        return "app_id=" + Uri.encode(TBVivaAd.mAppId) + "&sdk_version=4.4.27";
    }
}
