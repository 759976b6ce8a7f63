/*
 * Resolves service base URLs through the GRS SDK and caches them per country. A lookup first
 * checks a country-keyed cache, where an empty country becomes CN. On a miss it lazily sets up one
 * shared GrsClient through init and asks it synchronously. It falls back to the DR1 entry of a
 * bundled JSON asset when the SDK returns nothing or the config prefers local data. Results get
 * any suffix registered for their key and are stored in the cache, so later calls skip the SDK.
 * All state is static, and init sets the context, config and asset name that lookups depend on.
 */
package com.huawei.qgplayablebusiness.api;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.huawei.hms.framework.network.grs.GrsBaseInfo;
import com.huawei.hms.framework.network.grs.GrsClient;
import com.huawei.qgbase.log.QGLog;
import com.huawei.qgplayablebusiness.AssetJsonReader;
import com.huawei.qgplayablebusiness.api.grs.PlayableGrsConfig;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 游戏Grs服务实现类
 *
 */
public class QgPlayableGrsClient {
    public static final String KEY_GES = "GES";
    public static final String KEY_STORE = "STORE";
    private static final String TAG = "QgPlayableGrsClient";
    private static final String USER_AGENT_SPLIT = "##";

    //Cache addrURL the key-value format is <country, <addrKey, addrUrl>>
    private static final Map<String, Map<String, String>> ADDR_URL_MAP = new ConcurrentHashMap<>();
    /**
     * Application context stored by init. Lookups use it both to initialize the client lazily and
     * to read the fallback asset.
     */
    private static volatile Context mAppContext;

    //Url suffix the key-value format is <addrKey, suffix>
    private static final Map<String, String> URL_SUFFIX = new HashMap<>();

    /**
     * Created once, under the class lock in initGrs, and shared by all lookups. It stays null
     * until init runs with a non-null context.
     */
    private static volatile GrsClient grsClient;
    /**
     * Asset name of the fallback JSON, copied from the config in init and read by getDefaultUrl.
     */
    private static volatile String defaultJsonFileName;
    /**
     * Starts as a default config so that isPreferLocalGrsConfig and init can use it before any
     * caller supplies one.
     */
    private static volatile PlayableGrsConfig mPlayableGrsConfig = new PlayableGrsConfig();

    public static String addUrlSuffix(String key, String url) {
        if (URL_SUFFIX.containsKey(key)) {
            QGLog.i(TAG, "get grs url success, url:" + url + URL_SUFFIX.get(key));
            return url + URL_SUFFIX.get(key);
        }
        return url;
    }

    public static String gameServiceName() {
        return "com.huawei.gameboxV01";
    }

    public static String gesBase(final String country) {
        return getGrsUrl(gameServiceName(), KEY_GES, country);
    }

    /**
     * Reads the bundled JSON, takes the first service's servings and returns the address under key
     * from the first serving whose countryOrAreaGroup is DR1. A missing asset, field or key, or
     * any parse error, is logged and yields an empty string. Having no DR1 group also yields an
     * empty string.
     */
    public static String getDefaultUrl(Context context, String key) {
        String jsonStr = "";
        String url = "";
        try {
            jsonStr = AssetJsonReader.readJsonFromAsset(context, defaultJsonFileName);
            JSONObject root = new JSONObject(jsonStr);
            JSONArray servicesArray = root.getJSONArray("services");
            JSONObject service0 = servicesArray.getJSONObject(0);
            JSONArray serversArray = service0.getJSONArray("servings");
            for (int i = 0; i < serversArray.length(); i++) {
                JSONObject serving = serversArray.getJSONObject(i);
                String group = serving.getString("countryOrAreaGroup");
                if (TextUtils.equals("DR1", group)) {
                    JSONObject addresses = serving.getJSONObject("addresses");
                    url = addresses.getString(key);
                    break;
                }
            }
        } catch (Exception e) {
            QGLog.e("JsonPareUrl", "Failed to obtain the default url.");
        }
        return url;
    }

    public static String getGrsUrl(String serviceName, String addrKey, String country) {
        return getGrsUrlWithServiceCountry(serviceName, addrKey, country);
    }

    private static String getGrsUrlWithServiceCountry(String serviceName, String addrKey, String country) {
        QGLog.i(TAG, "get grs url for [" + serviceName + "," + addrKey + "]");
        // get map from address-url cache map, there could be different urls for different country
        String realCountry = TextUtils.isEmpty(country) ? "CN" : country;
        // The cache key is the country as passed (or CN), and is not upper-cased the way init
        // upper-cases its country.
        Map<String, String> map = ADDR_URL_MAP.get(realCountry);
        String url;
        // A cached empty string counts as a miss, so the SDK is asked again.
        if (map != null && !TextUtils.isEmpty(url = map.get(addrKey))) {
            QGLog.i(TAG, "get catch grs URL: " + url);
            return url;
        }

        url = "";
        // get url from runtime
        try {
            if (grsClient == null) {
                // With no client yet, the lookup runs init with the stored context and config. If
                // init was never called, the context is null, init returns false, and the lookup
                // returns empty without caching anything.
                if (!init(mAppContext, mPlayableGrsConfig, country)) {
                    return "";
                }
            }
            QGLog.i(TAG, "get url from runtime sdk");
            url = grsClient.synGetGrsUrl(serviceName, addrKey);
            // The asset value replaces the SDK answer when that answer is empty, and also whenever
            // the config prefers local data, even if the SDK returned a URL.
            if (TextUtils.isEmpty(url) || mPlayableGrsConfig.isPreferLocalGrsConfig()) {
                url = getDefaultUrl(mAppContext, addrKey);
            }
        } catch (Exception e) {
            QGLog.w(TAG, "get grs url exception, serivce：" + serviceName + "，exception：" + e);
        }

        // Empty results are never cached, so a later call tries the SDK again.
        if (TextUtils.isEmpty(url)) {
            QGLog.w(TAG, "get grs url failed, url is empty.");
            return "";
        }

        // append the configured suffix for this address key
        String urlWithSuffix = addUrlSuffix(addrKey, url);
        //put url to addrURL map.
        if (map == null) {
            // A new inner map is made only for a country with no entry yet; the outer put below
            // then stores it.
            map = new ConcurrentHashMap<>();
        }
        map.put(addrKey, urlWithSuffix);
        ADDR_URL_MAP.put(realCountry, map);
        QGLog.i(TAG, "get grs url for [" + serviceName + "," + addrKey + "] success, url: " + urlWithSuffix);
        return urlWithSuffix;
    }

    private static String getSdkVersion() {
        return "14.6.1.303";
    }

    public static String getUserAgent() {
        // userAgent split with ##, QgPlayableClient,version,brand,model
        StringBuffer userAgent = new StringBuffer();
        userAgent.append("QgPlayableClient").append(USER_AGENT_SPLIT)
                .append(getSdkVersion()).append(USER_AGENT_SPLIT)
                .append(Build.BRAND).append(USER_AGENT_SPLIT)
                .append(Build.MODEL);
        QGLog.i(TAG, "userAgent: " + userAgent);
        return userAgent.toString();
    }


    /**
     * Stores the application context, config and asset name, creates the GrsClient if none exists,
     * and registers the config's suffix for GES. Returns false only when ctx is null. A later init
     * with another country keeps the first client, while context, config and suffix are still
     * replaced.
     */
    public static boolean init(Context ctx, PlayableGrsConfig config, String serviceCountry) {
        QGLog.i(TAG, "init grs url begin");
        if (ctx == null) {
            QGLog.w(TAG, "init failed, ctx is null.");
            return false;
        }
        mAppContext = ctx.getApplicationContext();
        mPlayableGrsConfig = config;
        defaultJsonFileName = mPlayableGrsConfig.getJsonFileName();
        String realServiceCountry = TextUtils.isEmpty(serviceCountry) ? "CN" : serviceCountry;
        if (TextUtils.isEmpty(realServiceCountry)) {
            QGLog.e(TAG, "get service country failed.");
            return false;
        }
        realServiceCountry = realServiceCountry.toUpperCase(Locale.ENGLISH);
        QGLog.i(TAG, "init grs url:" + realServiceCountry);

        initGrs(ctx, config, realServiceCountry);
        QGLog.i(TAG, "init grs url end");
        initGesSuffix(config);
        return true;
    }

    private static void initGesSuffix(PlayableGrsConfig config) {
        setUrlSuffix(KEY_GES, config.getUrlSuffix());
    }

    private static void initGrs(Context ctx, PlayableGrsConfig config, String serviceCountry) {
        if (ctx == null || serviceCountry == null) {
            QGLog.w(TAG, "invalid init params for context is null or GrsBaseInfo instance is null.");
            return;
        }
        // Double-checked locking: the volatile field lets the unlocked check skip the lock once a
        // client exists. The second check inside the lock stops two threads from each building a
        // client.
        if (grsClient == null) {
            synchronized (QgPlayableGrsClient.class) {
                String result;
                if (grsClient == null) {
                    QGLog.i(TAG, "Init grs with sdk");
                    GrsBaseInfo baseInfo = new GrsBaseInfo();
                    baseInfo.setAppName(config.getAppName());
                    baseInfo.setSerCountry(serviceCountry);
                    baseInfo.setCountrySource(serviceCountry);
                    grsClient = new GrsClient(ctx, baseInfo);
                    result = "Grs Initialization successful";
                } else {
                    result = "grsClient is already initialized inside synchronized block.";
                }
                QGLog.i(TAG, result);
            }
        } else {
            QGLog.i(TAG, "grsClient is already initialized.");
        }
    }

    /**
     * Seeds only the CN cache entry. A preset URL is then returned, as given and with no suffix,
     * for lookups with an empty or CN country, without contacting GRS.
     */
    public static void setAddrUrl(String key, String value) {
        Map<String, String> map = ADDR_URL_MAP.get("CN");
        if (map == null) {
            map = new ConcurrentHashMap<>();
        }
        map.put(key, value);
        ADDR_URL_MAP.put("CN", map);
    }

    /**
     * Replaces any earlier suffix for the key. Only URLs resolved afterwards are affected, because
     * cached URLs already carry their suffix.
     */
    public static void setUrlSuffix(String key, String value) {
        URL_SUFFIX.put(key, value);
    }

    public static String storeBase(final String country) {
        return getGrsUrl(gameServiceName(), KEY_STORE, country);
    }
}
