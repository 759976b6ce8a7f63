/*
 * Process-wide singleton for the ad aggregation SDK. startWithAppId stores the application
 * context, registers activity lifecycle callbacks once per context, records the app id and loads
 * the packaged placement config; isInit reports whether that succeeded. The instance owns a
 * main-thread handler and a background HandlerThread started at construction, and it tracks the
 * most recently resumed activity. Privacy setters write to PrivacyConfig, and each lifecycle event
 * is passed to every adapter in AdapterPool.
 */
package com.renberix.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.egrows.sdk.sdk.common.ClientMetadata;
import com.renberix.sdk.base.TBVivaLogUtil;
import com.renberix.sdk.bidding.CustomAdapterProxyManager;
import com.renberix.sdk.bidding.PrivacyConfig;
import com.renberix.sdk.custom.TBVivaAdBaseAdapter;
import com.renberix.sdk.strategy.AdConfigManager;
import com.renberix.sdk.utils.AdapterPool;

/**
 * 聚合 SDK 入口（单例）：初始化、隐私设置，以及 SDK 的线程、Context 和当前 Activity
 */
public class TBVivaAd {
    /**
     * Static and public, and overwritten by every startWithAppId call, including one with an empty
     * id.
     */
    public static String mAppId;

    private static TBVivaAd sharedAds;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Started in the constructor and not quit anywhere in this class, so its looper stays
     * available to getTobidHandlerLooper.
     */
    private final HandlerThread tobidThread = new HandlerThread("tobid_handler");
    private Context context;
    private Activity activity;
    private boolean init;

    private TBVivaAd() {
        tobidThread.start();
    }

    /**
     * Synchronized lazy creation, so concurrent first calls still produce one instance and one
     * background thread.
     */
    public static synchronized TBVivaAd sharedAds() {
        if (sharedAds == null) {
            sharedAds = new TBVivaAd();
        }
        return sharedAds;
    }

    /**
     * 初始化：记下 appId 和 Context，读取随包的广告位配置；配置读取成功且 appId 不为空时返回后即为已初始化
     */
    public void startWithAppId(Context context, String appId) {
        Context appContext = context.getApplicationContext();
        // Registers callbacks only when the application context changes, so repeated init calls do
        // not add duplicate listeners.
        if (appContext != this.context) {
            ((Application) appContext).registerActivityLifecycleCallbacks(new LifecycleCallbacks());
            this.context = appContext;
        }
        mAppId = appId;
        ClientMetadata.init(this.context);
        // With an empty app id, short-circuit evaluation skips the config load and leaves init
        // false. A later call can flip init either way.
        init = !TextUtils.isEmpty(appId) && AdConfigManager.getInstance().load(this.context);
        TBVivaLogUtil.i("startWithAppId: " + appId + " init: " + init);
    }

    public boolean isInit() {
        return init;
    }

    public Context getContext() {
        return context;
    }

    /**
     * @return the main thread's handler
     */
    public Handler getHandler() {
        return handler;
    }

    /**
     * @return the SDK thread's looper, where the controllers time their loads
     */
    public Looper getTobidHandlerLooper() {
        return tobidThread.getLooper();
    }

    /**
     * @return whether loading this channel must first initialise its network on a worker thread; the custom
     * networks here initialise through their proxy when their adapter is created, on the loading thread
     */
    public boolean isNeedInit(int channelId) {
        return false;
    }

    /**
     * @return the activity last resumed, null when it has been destroyed
     */
    public Activity getActivity() {
        return activity;
    }

    public void setAdult(boolean adult) {
        PrivacyConfig.getInstance().setAdult(adult);
    }

    public void setPersonalizedAdvertisingOn(boolean on) {
        PrivacyConfig.getInstance().setPersonalizedEnabled(on);
        // Adapter proxies are notified after the config is updated, so any of them reading it sees
        // the new setting.
        CustomAdapterProxyManager.getInstance().notifyPrivacyStatusChange();
    }

    public boolean isPersonalizedAdvertisingOn() {
        return PrivacyConfig.getInstance().isPersonalizedEnabled();
    }

    public void setDebugEnable(boolean enable) {
        TBVivaLogUtil.isEnableLog = enable;
    }

    /**
     * Tracks the resumed activity and hands each lifecycle event to the adapters in use.
     */
    private class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Each adapter currently in the pool receives the event, in the order AdapterPool
            // returns them.
            for (TBVivaAdBaseAdapter adapter : AdapterPool.getInstance().getAdapters()) {
                adapter.onCreate(activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            for (TBVivaAdBaseAdapter adapter : AdapterPool.getInstance().getAdapters()) {
                adapter.onStart(activity);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // The activity is recorded before the adapters run, so getActivity already returns it
            // inside their onResume.
            TBVivaAd.this.activity = activity;
            for (TBVivaAdBaseAdapter adapter : AdapterPool.getInstance().getAdapters()) {
                adapter.onResume(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            for (TBVivaAdBaseAdapter adapter : AdapterPool.getInstance().getAdapters()) {
                adapter.onPause(activity);
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            for (TBVivaAdBaseAdapter adapter : AdapterPool.getInstance().getAdapters()) {
                adapter.onStop(activity);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Clears the reference only when the destroyed activity is the tracked one, so
            // destroying another activity keeps the resumed one.
            if (TBVivaAd.this.activity == activity) {
                TBVivaAd.this.activity = null;
            }
            for (TBVivaAdBaseAdapter adapter : AdapterPool.getInstance().getAdapters()) {
                adapter.onDestroy(activity);
            }
        }
    }
}
