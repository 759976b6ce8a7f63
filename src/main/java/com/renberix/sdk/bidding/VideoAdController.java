/*
 * Loads and plays a video ad placement across several ad sources. loadAd filters the request.
 * startLoad arms a whole-load timeout and hands the request to a BiddingLoader, whose callbacks
 * send each strategy to an adapter load, a bid-price load or a preload check. Adapters report back
 * through the adapterDid methods, and this controller tracks per-source timeouts on a Handler,
 * moves adStatus from Loading to Ready and reports the result once. showAd later plays the first
 * ready, unexpired strategy in waterfall order; playback, reward, click and close events then go
 * to the PlayListener, and for ad type 1 a stored ShowRecord orders the server show and reward
 * requests. State such as loadId, adStatus, strategiesByKey and each AdStrategy's pending and
 * notified flags is shared by these paths, and startLoad clears it for each new load.
 */
package com.renberix.sdk.bidding;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowInsets;

import com.egrows.sdk.sdk.common.ClientMetadata;
import com.egrows.sdk.sdk.common.json.JSONSerializer;
import com.egrows.sdk.sdk.common.models.AdStatus;
import com.egrows.sdk.volley.VolleyError;
import com.renberix.sdk.TBVivaAd;
import com.renberix.sdk.TBVivaAdRequest;
import com.renberix.sdk.TBVivaAdSourceStatusListener;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.base.TBVivaAdConnector;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.base.TBVivaLogUtil;
import com.renberix.sdk.custom.TBVivaAdBaseAdapter;
import com.renberix.sdk.models.AdInfo;
import com.renberix.sdk.models.FreEntity;
import com.renberix.sdk.point.PointEntityWind;
import com.renberix.sdk.reward.TBVivaRewardInfo;
import com.renberix.sdk.strategy.AdConfigManager;
import com.renberix.sdk.strategy.AdEventDispatcher;
import com.renberix.sdk.strategy.AdStrategy;
import com.renberix.sdk.strategy.AutoLoadCallback;
import com.renberix.sdk.strategy.BiddingLoader;
import com.renberix.sdk.strategy.ExpiryChecker;
import com.renberix.sdk.strategy.FreqLimitRecorder;
import com.renberix.sdk.strategy.HttpRequester;
import com.renberix.sdk.strategy.LoadConfig;
import com.renberix.sdk.utils.AdapterFactory;
import com.renberix.sdk.utils.AdapterPool;
import com.renberix.sdk.utils.PointReporter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses state that is not declared here and so comes from AggregateAdLoader: adStatus,
 * waterfallStrategies, strategiesByKey, initErrorsByKey, biddingLoader and the flags hasLoaded,
 * readyToOut, callbackFired, callbackReady and isPreloadMode. As a TBVivaAdConnector it receives
 * load, play and reward events from the adapters it creates.
 */
public class VideoAdController extends AggregateAdLoader implements TBVivaAdConnector {
    /**
     * One executor shared by every controller instance for adapter work that needs initialisation
     * first. It is held weakly, so runInnerLoadOnExecutor builds a new one whenever the old one
     * has been collected or shut down.
     */
    private static WeakReference<ExecutorService> sharedExecutorRef;
    private final String placementId;
    /**
     * Wall-clock time in milliseconds when the current ad became ready; 0 means there is no ready
     * ad. loadAd compares its age with the ready validity window, so setting it to 0 makes that
     * check fail.
     */
    private long readyTimeMillis;
    /**
     * Runs on the SDK looper and carries two message kinds: 1000 for the whole-load timeout, and
     * 2000 with an AdStrategy as obj for one source's timeout. It stays null if building it throws
     * in the constructor.
     */
    private Handler handler;
    /**
     * Default per-source timeout in milliseconds, used by loadAdapterWithTimeout when a strategy's
     * own single timeout is 0.
     */
    private long timeoutMillis = 15000;
    private TBVivaAdRequest adRequest;
    private String sceneId;
    private String sceneDesc;
    /**
     * Identifier of the current load. internalLoadAd gives it a fresh UUID, which is stamped onto
     * the request, each strategy and the reported events; it is empty until the first load.
     */
    private String loadId = "";
    /**
     * Set by the first reward callback of a load so that server verification starts only once;
     * startLoad clears it, and sendShowRequest reads it to decide whether to start verification
     * itself.
     */
    private boolean rewardGiven;
    private LoadListener loadListener;
    private PlayListener playListener;
    /**
     * Set when the BiddingLoader asks for a preload and cleared at the start of each load; preload
     * successes, failures and finishes are reported back through it.
     */
    private AutoLoadCallback.PreloadListener preloadListener;
    /**
     * Set when the BiddingLoader asks for a bid price. It receives bid prices and bid failures and
     * is dropped once the loader reports the resolved strategy list or a failure.
     */
    private BiddingLoader.BiddingPriceListener biddingListener;
    private String logTag = "WMVideoAdController";

    /**
     * Stores both listeners and the request, starts with empty strategy collections and builds the
     * timeout Handler; the placement id is fixed here for every later callback.
     */
    public VideoAdController(TBVivaAdRequest adRequest, LoadListener loadListener, PlayListener playListener) {
        this.loadListener = loadListener;
        this.playListener = playListener;
        this.waterfallStrategies = new ArrayList<>();
        this.strategiesByKey = new HashMap<>();
        this.initErrorsByKey = new HashMap<>();
        this.adRequest = adRequest;
        this.placementId = adRequest.getPlacementId();
        readyTimeMillis = 0;
        try {
            // Bound to the looper returned by the SDK singleton; if that lookup throws, the empty
            // catch below leaves handler null, and notifyLoadFailed checks for that.
            this.handler = new Handler(TBVivaAd.sharedAds().getTobidHandlerLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        // whole load timed out
                        case 1000:
                            // Acts only while a load is still running, so a timeout that arrives
                            // after a success or a final failure does nothing.
                            if (adStatus == AdStatus.AdStatusLoading) {
                                TBVivaLogUtil.e("-----loadAd--Timeout----" + loadId);
                                // Before giving up, the base class settles the bidding results and
                                // looks for a strategy that can still fill the request; if that
                                // strategy completes, the timeout becomes a success and the
                                // handler returns.
                                handleStrategyResult(biddingLoader);
                                AdStrategy strategy = getReadyStrategy();
                                if (strategy != null) {
                                    // The strategy is marked with timeout state 1 before any
                                    // completion path runs.
                                    strategy.setTimeoutState(1);
                                    // When getHb() is 1, a load state of 1 starts
                                    // initAndLoadAdapter, which ends the timeout only when it
                                    // returns true for a reused ready adapter; a load state of 0
                                    // reuses a preload that has already succeeded.
                                    if (strategy.getHb() == 1) {
                                        if (strategy.getLoadState() == 1) {
                                            if (initAndLoadAdapter(strategy)) {
                                                return;
                                            }
                                        } else if (strategy.getLoadState() == 0) {
                                            if (strategy.isPreloadSuccess()) {
                                                adapterDidLoadAdSuccessAd(getAdapter(strategy), strategy);
                                                return;
                                            }
                                        }
                                    } else {
                                        if (strategy.isPreload()) {
                                            if (strategy.isPreloadSuccess()) {
                                                // The pending flag is cleared first because
                                                // adapterDidLoadAdSuccessAd absorbs a success while
                                                // the preload is still pending and would return
                                                // before reaching onAdapterLoaded.
                                                strategy.setPreloadPending(false);
                                                adapterDidLoadAdSuccessAd(getAdapter(strategy), strategy);
                                                return;
                                            }
                                        } else {
                                            // For a plain waterfall source, an adapter that has
                                            // already loaded goes straight to onAdapterLoaded and
                                            // skips the handleCanReady check.
                                            TBVivaAdBaseAdapter adapter = getAdapter(strategy);
                                            if (adapter != null) {
                                                if (adapter.isLoadSuccess()) {
                                                    onAdapterLoaded(adapter, strategy);
                                                    return;
                                                }
                                            }
                                        }
                                    }

                                }
                                // No strategy could complete, so bidding stops, losses are
                                // recorded for the waterfall, the load state is cleared and
                                // ERROR_LOAD_AD_TIME_OUT is reported.
                                if (biddingLoader != null) {
                                    biddingLoader.finishLoad();
                                }
                                trackTimeoutLosses(adRequest, waterfallStrategies, loadId);
                                resetLoadState();
                                reportLoadError(TBVivaError.ERROR_LOAD_AD_TIME_OUT, null);
                            }
                            break;
                        // a single ad source timed out
                        case 2000: {
                            try {
                                // The per-source timeout becomes an ordinary load failure with
                                // ERROR_CHANNEL_LOAD_AD_TIME_OUT and a null adapter. It follows
                                // the same path as any other failure, including the move to the
                                // next source; the source status listener skips this error code.
                                if (msg.obj instanceof AdStrategy) {
                                    AdStrategy strategy = (AdStrategy) msg.obj;
                                    TBVivaAdapterError error = new TBVivaAdapterError(TBVivaError.ERROR_CHANNEL_LOAD_AD_TIME_OUT.getErrorCode(),
                                            TBVivaError.ERROR_CHANNEL_LOAD_AD_TIME_OUT.getMessage());
                                    adapterDidFailToLoadAd(null, strategy, error);
                                }
                            } catch (Throwable e) {
                                TBVivaLogUtil.e("loadAd strategy name" + e.getMessage());
                            }
                            break;
                        }
                    }
                }
            };
        } catch (Exception e) {
        }
    }

    /**
     * Matches the type codes passed to runInnerLoadOnExecutor: 1 is a preload (not bidding), 2 is
     * a bidding load, 3 is a full initAndLoadAdapter, and any other value is ignored.
     */
    @Override
    protected void onAdapterLoad(int type, AdStrategy strategy) {
        if (type == 1) {
            loadBiddingPrice(strategy, false);
        } else if (type == 2) {
            loadBiddingPrice(strategy, true);
        } else if (type == 3) {
            initAndLoadAdapter(strategy);
        }
    }

    /**
     * Plays the ready ad on the given activity. options may carry scene_id and scene_desc, which
     * label the later start, click, reward and close events. Failures reach the PlayListener
     * through notifyPlayError and are never thrown.
     */
    public void showAd(final Activity activity, final HashMap<String, String> options) {
        try {
            if (activity != null) {
                // getRootWindowInsets exists only from API 23, so insets are recorded only on
                // those versions and only when the decor view returns non-null insets.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
                    if (windowInsets != null) {
                        ClientMetadata.getInstance().setWindInsets(windowInsets);
                    }
                }
            }
            /*将所有广告源回收到缓存池*/
            if (getAdapters() != null) {
                for (TBVivaAdBaseAdapter adapter : getAdapters().values()) {
                    AdapterPool.getInstance().add(adapter);
                }
            }
            // findReadyAdapter calls exactly one of these two methods, synchronously, on the
            // caller's thread.
            findReadyAdapter(new PlayCallback() {
                @Override
                public void onFailure(TBVivaError error) {
                    trackErrorEvent(null, "play", error.getErrorCode(), "", error.getMessage());
                    notifyPlayError(error);
                }

                @Override
                public void onReady(final TBVivaAdBaseAdapter adapter, final AdStrategy strategy) {
                    try {
                        if (adapter != null) {
                            // Status moves to Playing and readyTimeMillis to 0 before the ad is
                            // shown, so a loadAd issued during playback starts a new load instead
                            // of reusing this ad.
                            adStatus = AdStatus.AdStatusPlaying;
                            readyTimeMillis = 0;
                            strategy.resetState();
                            if (options != null) {
                                sceneId = options.get("scene_id");
                                sceneDesc = options.get("scene_desc");
                                strategy.setShowOptions(options);
                                try {
                                    if (adRequest != null) {
                                        if (adRequest.getOptions() != null) {
                                            // Show options are merged into the request's options
                                            // and overwrite keys with the same name;
                                            // buildRequestJson later sends these options as the
                                            // custom field of the server show and reward requests.
                                            adRequest.getOptions().putAll(options);
                                        }
                                    }
                                } catch (Exception ex) {
                                    TBVivaLogUtil.i("------getReadyAdapter--putAll: " + ex);
                                }

                            }
                            trackAdEvent(null, "vopen", strategy);
                            // The adapter shows on the main thread and gets only the activity and
                            // the strategy.
                            postToMain(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.showInnerAd(activity, null, strategy);
                                }
                            });
                        } else {
                            // A ready strategy without an adapter is reported as
                            // ERROR_NOT_FOUND_ADAPTER, both as an event and to the PlayListener.
                            trackErrorEvent(null, "play", TBVivaError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(), "", TBVivaError.ERROR_NOT_FOUND_ADAPTER.getMessage());
                            notifyPlayError(TBVivaError.ERROR_NOT_FOUND_ADAPTER);
                        }
                    } catch (Exception e) {
                    }

                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Public load entry. It returns early when a ready ad is still inside the validity window.
     * Otherwise canLoadNext decides whether a new load may start: only WindFilterKeepGoing reaches
     * startLoad, and every other result becomes an error for notifyLoadFailed. isAutoLoad chooses
     * which listener hears the outcome.
     */
    public void loadAd(final TBVivaAdRequest adRequest, boolean isAutoLoad) {
        //存在已ready广告不再加载
        boolean isReadyAd = isReady();
        TBVivaLogUtil.i(logTag + "------loadAd--是否存在ready广告:" + isReadyAd);
        // Cleared here and set again by isReady when it finds a ready adapter.
        callbackFired = false;
        TBVivaLogUtil.i(TBVivaLogUtil.TAG, "------------loadAd------------是否存在ready广告:" + isReadyAd);
        if (isReadyAd) {
            //未超过ready有效期
            long time = AdConfigManager.getInstance().getReadyValidTime();
            // Example: an ad ready at 1,000,000 ms checked at 1,500,000 ms with a validity of
            // 1,800,000 ms is 500,000 ms old, which is inside the window, so the cached ad is
            // reported as loaded with no new load.
            boolean isReadyTime = (System.currentTimeMillis() - readyTimeMillis) < time;
            TBVivaLogUtil.i(TBVivaLogUtil.TAG, "------------loadAd------------已ready广告是否在有效期:" + time);
            if (isReadyTime) {
                // The cached ad is reported as a fresh success: counters are updated and the
                // LoadListener is told on the main thread, even when isAutoLoad is true.
                setCurrentCounters(adRequest);
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (loadListener != null) {
                            loadListener.onVideoAdLoadSuccess(placementId);
                        }
                    }
                });
                return;
            }
        }
        // canLoadNext checks the request and the SDK state and returns the filter that blocks the
        // load, or WindFilterKeepGoing.
        WindFilterResult windFilterResult = canLoadNext(isAutoLoad, adRequest);
        // hasLoaded records whether this is an automatic load, and readyToOut is cleared so the
        // next failure of this load can be delivered once.
        hasLoaded = isAutoLoad;
        readyToOut = false;

        TBVivaError filterError = null;
        switch (windFilterResult) {
            case WindFilterKeepGoing:
                TBVivaLogUtil.i("WindFilterKeepGoing");
                startLoad(adRequest, isAutoLoad);
                break;
            case WindFilterParameter:
                TBVivaLogUtil.e("WindFilterParameter");
                filterError = TBVivaError.ERROR_PLACEMENT_ID_IS_EMPTY;
                break;
            case WindFilterInit:
                TBVivaLogUtil.e("WindFilterInit");
                // A non-empty app id means init was called but failed; an empty one means init was
                // never called.
                if (!TextUtils.isEmpty(TBVivaAd.mAppId)) {
                    filterError = TBVivaError.ERROR_INIT_EXCEPTION;
                } else {
                    filterError = TBVivaError.ERROR_NOT_INIT;
                }
                break;
            case WindFilterGdpr:
                TBVivaLogUtil.e("WindFilterGdpr");
                filterError = TBVivaError.ERROR_GDPR_DENIED;
                break;
            case WindFilterLoadingBreak:
                TBVivaLogUtil.e("WindFilterLoadingBreak");
                filterError = TBVivaError.ERROR_AD_LOAD_FAIL_LOADING;
                break;
            case WindFilterLoadInterval:
                TBVivaLogUtil.e("WindFilterLoadInterval");
                filterError = TBVivaError.ERROR_AD_LOAD_FAIL_INTERVAL;
                break;
        }

        // notifyLoadFailed decides whether the manual or the automatic listener hears the filter
        // error.
        if (filterError != null) {
            notifyLoadFailed(filterError);
        }
    }

    /**
     * Starts the bidding phase of one load. A new UUID becomes loadId and is written to the
     * request. isPreloadMode is set false, so adapter results go to the bid and preload listeners
     * until the BiddingLoader reports the resolved list. The BiddingLoader and its callback object
     * are built on the first load only and reused afterwards.
     */
    private void internalLoadAd(final TBVivaAdRequest adRequest) {
        this.loadId = UUID.randomUUID().toString();
        this.adRequest = adRequest;
        adRequest.setLoadId(this.loadId);

        this.isPreloadMode = false;
        this.preloadListener = null;
        callbackReady = false;
        TBVivaLogUtil.i("internalLoadAd loadStrategies loadId " + loadId);
        if (biddingLoader == null) {
            // These callbacks turn BiddingLoader requests into adapter work on this controller and
            // hand the results back to it.
            biddingLoader = new BiddingLoader(this, new BiddingLoader.StrategyCallback() {
                @Override
                public Map<String, String> adapterLoadBiddingParameter(AdStrategy strategy) {
                    if (TBVivaLogUtil.isEnableLog) {
                        TBVivaLogUtil.i(logTag + "-----adapterLoadBiddingParameter--" + strategy.getName());
                    }
                    // Returns the adapter's bidding parameters, or null when there is no adapter
                    // or it returns none.
                    return adapterLoadBidToken(strategy);
                }

                @Override
                public void onLoadFailed(TBVivaError error, String errorMessage, List<AdStrategy> strategies) {
                    TBVivaLogUtil.i(logTag + "------onStrategyFail " + (strategies != null ? strategies.size() : 0));
                    // A failure to resolve strategies still ends the bidding phase: isPreloadMode
                    // turns true and the bid listener is dropped.
                    isPreloadMode = true;
                    if (biddingListener != null) {
                        biddingListener = null;
                    }
                    // Once callbackReady is set for this load, the failure is not reported.
                    if (callbackReady) {
                        return;
                    }
                    resetLoadState();
                    classifyStrategies(strategies, adRequest);
                    reportLoadError(error, null);
                }

                @Override
                public void onStrategyError(AdStrategy strategy, TBVivaError error) {
                    TBVivaLogUtil.i(logTag + "-------adapterLoadNoPassFilter--");
                    // A strategy the loader's filter rejects is handled like an adapter load
                    // failure with a null adapter.
                    adapterDidFailToLoadAd(null, strategy,
                            new TBVivaAdapterError(error.getErrorCode(), error.getMessage()));
                }

                @Override
                public void onStrategyReady(List<AdStrategy> strategies, LoadConfig loadConfig) {
                    TBVivaLogUtil.i(logTag + "-------onStrategySuccess-");
                    // From here on isPreloadMode is true, so results go through
                    // handlePreloadErrorNotification and the waterfall branch of
                    // adapterDidLoadAdSuccessAd. The resolved list and its LoadConfig replace
                    // those of the previous stage.
                    isPreloadMode = true;
                    if (biddingListener != null) {
                        biddingListener = null;
                    }
                    waterfallStrategies = strategies;
                    waterfallConfig = loadConfig;
                }

                @Override
                public void adapterLoadPassFilter(AdStrategy strategy) {
                    if (TBVivaLogUtil.isEnableLog) {
                        TBVivaLogUtil.i(logTag + "---adapterLoadPassFilter: " + strategy.getName() + " id: " + strategy.getPlacementId() + strategy.isPreload() + " " + needInitAdapter(strategy));
                    }
                    // A strategy that is already preloading only needs its outcome checked. One
                    // whose adapter needs initialisation is loaded on the shared executor with
                    // type 3; any other is loaded directly on this thread.
                    if (strategy.isPreload()) {
                        checkLoadStatus(strategy);
                    } else if (needInitAdapter(strategy)) {
                        runInnerLoadOnExecutor(3, strategy);
                    } else {
                        initAndLoadAdapter(strategy);
                    }
                }

                @Override
                public void adapterLoadBiddingPrice(AdStrategy strategy, BiddingLoader.BiddingPriceListener callBack) {
                    TBVivaLogUtil.i(logTag + "-------adapterLoadBiddingPrice-");
                    // The listener is kept so that bid prices and bid failures reach the loader;
                    // type 2 on the executor means a bidding load.
                    biddingListener = callBack;
                    if (needInitAdapter(strategy)) {
                        runInnerLoadOnExecutor(2, strategy);
                    } else {
                        loadBiddingPrice(strategy, true);
                    }
                }

                @Override
                public void adapterPreloadAd(AdStrategy strategy, AutoLoadCallback.PreloadListener callBack) {
                    TBVivaLogUtil.i(logTag + "-------adapterPreloadAd-");
                    // The listener is kept for preload results; type 1 on the executor means a
                    // preload, not a bidding load.
                    preloadListener = callBack;
                    if (needInitAdapter(strategy)) {
                        runInnerLoadOnExecutor(1, strategy);
                    } else {
                        loadBiddingPrice(strategy, false);
                    }
                }

                @Override
                public void adapterLoadPassFilterBackup(AdStrategy strategy) {
                    if (TBVivaLogUtil.isEnableLog) {
                        TBVivaLogUtil.i(logTag + "-------adapterLoadPassFilterBackup--: " + strategy.getName());
                    }
                    // Backup strategies, like preloads, only have their current outcome checked by
                    // checkLoadStatus, which does not start a load.
                    if (strategy.isBackup() || strategy.isPreload()) {
                        checkLoadStatus(strategy);
                    } else if (needInitAdapter(strategy)) {
                        runInnerLoadOnExecutor(3, strategy);
                    } else {
                        initAndLoadAdapter(strategy);
                    }
                }
            });
        }
        // The loader gets this controller and the handler and drives the rest of the load through
        // the callbacks above.
        biddingLoader.start(adRequest, this, handler);
    }

    /**
     * Delivers at most one load failure per load, using readyToOut as the guard. Automatic loads
     * report to autoAdLoadListener on the calling thread, and manual loads report to the
     * LoadListener on the main thread. A manual load with a null handler reports nothing.
     */
    private void notifyLoadFailed(final TBVivaError error) {
        if (error != null) {
            TBVivaLogUtil.i("---LoadFail--mIsAutoLoad " + readyToOut + error.getErrorCode() + " " + error.getMessage());
        }

        if (readyToOut) {
            return;
        } else {
            readyToOut = true;
        }
        if (this.handler == null || hasLoaded) {
            if (hasLoaded) {
                if (this.autoAdLoadListener != null) {
                    this.autoAdLoadListener.onAutoAdLoadFail(error, this.placementId);
                }
            }
        } else {
            // ERROR_AD_LOAD_FAIL_LOADING and ERROR_AD_LOAD_FAIL_INTERVAL refuse this request while
            // an earlier load may still run, so readyToOut is reopened and that load's whole-load
            // timeout stays armed. Any other error cancels the timeout.
            if (error != null && error.getErrorCode() == TBVivaError.ERROR_AD_LOAD_FAIL_LOADING.getErrorCode()
                    || error != null && error.getErrorCode() == TBVivaError.ERROR_AD_LOAD_FAIL_INTERVAL.getErrorCode()) {
                readyToOut = false;
            } else {
                handler.removeMessages(1000);
            }
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (loadListener != null) {
                        loadListener.onVideoAdLoadFail(error, placementId);
                    }
                }
            });
        }
        return;
    }

    /**
     * Passes the error, with the loader's load result when a loader exists, to the base class
     * error report and then to the listeners; an exception in either step is printed and
     * swallowed.
     */
    private void reportLoadError(TBVivaError error, AdStrategy strategy) {
        try {
            reportCallbackError(strategy, biddingLoader != null ? biddingLoader.getLoadResult() : null, loadId, adRequest, error);
            notifyLoadFailed(error);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stamps the current loadId and an empty options map onto a reporting entity; objects of any
     * other type are left unchanged.
     */
    private void fillLoadIdAndOptions(Object o) {
        if (o instanceof PointEntityWind) {
            ((PointEntityWind) o).setLoad_id(loadId);
            ((PointEntityWind) o).setOptions(new HashMap<String, String>());
        }
    }

    /**
     * Does the same stamping as fillLoadIdAndOptions and is used for the server show request
     * event.
     */
    private void fillLoadIdAndEmptyOptions(Object o) {
        if (o instanceof PointEntityWind) {
            ((PointEntityWind) o).setLoad_id(loadId);
            ((PointEntityWind) o).setOptions(new HashMap<String, String>());
        }
    }

    /**
     * Reports an error event for the given action. execution_scene is 0 once the strategy list is
     * resolved (isPreloadMode true) and 1 during bidding. strategy may be null for errors that
     * belong to no single source.
     */
    private void trackErrorEvent(final AdStrategy strategy, final String action, final int errorCode, final String externalCode, final String externalMessage) {
        PointReporter.reportError("error", action, adRequest, strategy, errorCode, externalCode, externalMessage, new PointReporter.PointExtraCallback() {
            @Override
            public void onAddExtra(Object o) {
                if (o instanceof PointEntityWind) {
                    ((PointEntityWind) o).setLoad_id(loadId);
                    ((PointEntityWind) o).setExecution_scene(isPreloadMode ? "0" : "1");
                }
            }
        });
    }

    /**
     * Reports a load event, with the waterfall's load model and concurrency when a LoadConfig is
     * known. The privacy flags are inverted: an adult user gives is_minor 0 and enabled
     * personalisation gives is_unpersonalized 0; otherwise each is 1.
     */
    private void trackLoadEvent(final AdStrategy strategy) {
        PointReporter.report("load", adRequest, strategy, new PointReporter.PointExtraCallback() {
            @Override
            public void onAddExtra(Object o) {
                if (o instanceof PointEntityWind) {
                    ((PointEntityWind) o).setLoad_id(loadId);
                    ((PointEntityWind) o).setIs_out_sdk("1");
                    ((PointEntityWind) o).setExecution_scene(isPreloadMode ? "0" : "1");
                    if (waterfallConfig != null) {
                        ((PointEntityWind) o).setLoad_model(String.valueOf(waterfallConfig.loadModel));
                        ((PointEntityWind) o).setConcurrent_count(String.valueOf(waterfallConfig.concurrentCount));
                    }
                    HashMap<String, String> options = new HashMap<>();
                    options.put("is_minor", PrivacyConfig.getInstance().isAdult() ? "0" : "1");
                    options.put("is_unpersonalized", PrivacyConfig.getInstance().isPersonalizedEnabled() ? "0" : "1");
                    ((PointEntityWind) o).setOptions(options);
                }
            }
        });
    }

    /**
     * Settles a strategy whose load was started earlier: a finished success is replayed through
     * adapterDidLoadAdSuccessAd, and a finished failure through adapterDidFailToLoadAd with a
     * generic adapter error if none was saved. While the load is still running nothing happens
     * here; the later adapter callback completes it.
     */
    private void checkLoadStatus(AdStrategy strategy) {
        if (strategy.isPreloadSuccess()) {
            adapterDidLoadAdSuccessAd(getAdapter(strategy), strategy);
        } else if (strategy.isPreloadFailed()) {
            TBVivaAdapterError preloadError = strategy.getPreloadAdapterError();
            TBVivaAdapterError error = preloadError == null
                    ? new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "getPreloadAdapterError is null")
                    : preloadError;
            adapterDidFailToLoadAd(getAdapter(strategy), strategy, error);
        } else {
            TBVivaLogUtil.i(TBVivaLogUtil.TAG, "------------checkLoadStatus------------isLoading------------" + strategy.getName());
        }
    }

    /**
     * Builds the body used by both the server show and reward requests from the request, the
     * strategy and client metadata. A JSONException is rethrown as a RuntimeException, so callers
     * see an unchecked exception.
     */
    private JSONObject buildRequestJson(AdStrategy strategy) {
        JSONObject bodyJson = new JSONObject();
        try {
            bodyJson.put("userId", adRequest.getUserId());
            bodyJson.put("placementId", adRequest.getPlacementId());
            bodyJson.put("ecpm", strategy.getEcpm());
            bodyJson.put("loadId", strategy.getLoadId());
            bodyJson.put("channelId", strategy.getChannelId());
            bodyJson.put("thirdAppId", strategy.getAppId());
            bodyJson.put("thirdPlacementId", strategy.getPlacementId());
            bodyJson.put("sdkVersion", "4.4.27");
            bodyJson.put("gameVersion", ClientMetadata.getInstance().getAppVersion());
            bodyJson.put("mask", strategy.getMask());
            bodyJson.put("timestamp", strategy.getTimestamp());
            bodyJson.put("checkMask", strategy.getCheckMask());
            bodyJson.put("uid", ClientMetadata.getUid());
            // thirdCodePrice is sent only when non-empty.
            if (!TextUtils.isEmpty(strategy.getThirdCodePrice())) {
                bodyJson.put("thirdCodePrice", strategy.getThirdCodePrice());
                TBVivaLogUtil.d("WMJsonRequest-----pecm- " + strategy.getThirdCodePrice());
            }
            bodyJson.put("custom", JSONSerializer.Serialize(adRequest.getOptions()));
            // For channel id 22 the channel extra adnNetworkRitId, when present, is sent as
            // thirdRealPlacementId.
            if (strategy.getChannelId() == 22 && strategy.getChannelExtras() != null) {
                Object ritId = strategy.getChannelExtras().get("adnNetworkRitId");
                if (ritId != null) {
                    bodyJson.put("thirdRealPlacementId", String.valueOf(ritId));
                }
            }
            return bodyJson;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Works only for requests of ad type 1. It builds a ShowRecord holding the body and the
     * strategy's show and reward URLs and stores it under the strategy's loadId, replacing any
     * earlier record with that key. It returns null for a null strategy, a null request or another
     * ad type.
     */
    private ShowRecord createVerifyRecord(AdStrategy strategy) {
        if (strategy != null) {
            if (this.adRequest != null && this.adRequest.getAdType() == 1) {
                ShowRecord record = new ShowRecord(buildRequestJson(strategy), strategy.getShowUrl(), strategy.getRewardUrl());
                // The key is the strategy's loadId, which initAndLoadAdapter and loadBiddingPrice
                // set to the controller's loadId; adapterDidRewardAd can therefore find this
                // record by loadId.
                VerifyRecordStore.getInstance().put(strategy.getLoadId(), record);
                return record;
            }
        }
        return null;
    }

    /**
     * Play errors reach the PlayListener on the main thread, and only if a listener is still set.
     */
    private void notifyPlayError(final TBVivaError error) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (playListener != null) {
                    playListener.onVideoAdPlayError(error, placementId);
                }
            }
        });
        return;
    }

    /**
     * Creates the strategy's adapter and asks it for bidding parameters on behalf of the
     * BiddingLoader. Before the call, the load id is stamped and the source listener hears a
     * bidding start. A null result is reported as a bidding failure except for channel id 13. A
     * strategy without an adapter class gives null, and so does any throwable, which is printed.
     */
    public Map<String, String> adapterLoadBidToken(AdStrategy strategy) {
        try {
            TBVivaLogUtil.i("---adapterLoadBidToken- " + strategy.getName());
            Map<String, String> map = null;
            String channelClassName = AdapterFactory.getAdapterClassName(strategy);
            if (!TextUtils.isEmpty(channelClassName)) {
                TBVivaAdBaseAdapter adapter = createAdapter(this.adRequest, strategy, channelClassName, this);
                if (adapter != null) {
                    adRequest.setLoadId(loadId);
                    strategy.setLoadId(loadId);
                    strategy.setLoadStarted(true);
                    TBVivaAdSourceStatusListener sourceListener = getSourceStatusListener();
                    AdInfo adInfo = new AdInfo(strategy);
                    adInfo.fillData(adRequest);
                    if (sourceListener != null) {
                        //回调adn bidding开始比价
                        sourceListener.onAdSourceBiddingStart(adInfo);
                    }
                    map = adapter.loadBidding(TBVivaAd.sharedAds().getActivity(), this.adRequest, strategy);
                    if (map == null) {
                        if (sourceListener != null) {
                            if (strategy.getChannelId() != 13) {
                                sourceListener.onAdSourceBiddingFailed(adInfo, new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "adapterLoadBidToken is null"));
                            }
                        }
                    }
                }
            }
            return map;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends adapter work that needs initialisation to the shared executor, with a type code that
     * onAdapterLoad understands. An executor that has been collected or shut down is replaced
     * first, and exceptions here are swallowed.
     */
    private void runInnerLoadOnExecutor(final int type, final AdStrategy strategy) {
        try {
            if (sharedExecutorRef == null || sharedExecutorRef.get() == null || sharedExecutorRef.get().isShutdown()) {
                sharedExecutorRef = new WeakReference<ExecutorService>(createExecutorService("tobid_video"));
            } else if (sharedExecutorRef.get().isShutdown()) {
                sharedExecutorRef = new WeakReference<ExecutorService>(createExecutorService("tobid_video"));
            }
            submitLoadTask(sharedExecutorRef.get(), type, strategy, adRequest);
        } catch (Exception e) {
        }
    }

    /**
     * Posts the show notice for ad type 1 to the record's show URL, adding the adapter's trans id
     * when there is one. Either response marks the record as shown (state 1) and, if the reward
     * callback has already fired, starts reward verification. Nothing is sent when the body or the
     * URL is empty.
     */
    private void sendShowRequest(final ShowRecord record, final AdStrategy strategy, final TBVivaAdBaseAdapter adapter) {
        if (record == null) return;
        if (this.adRequest == null || this.adRequest.getAdType() != 1) return;
        try {
            JSONObject bodyJson = record.getBody();
            String showUrl = record.getShowUrl();
            String bodyJsonStr = "";
            if (bodyJson != null) {
                String transId = getTransId(adapter);
                if (!TextUtils.isEmpty(transId)) {
                    bodyJson.put("thirdTransId", transId);
                }
                bodyJsonStr = bodyJson.toString();
            }
            if (TextUtils.isEmpty(bodyJsonStr) || TextUtils.isEmpty(showUrl)) {
                return;
            }
            // Common parameters are added with ? when the URL has no query yet and with &
            // otherwise: path/show becomes path/show?params, and path/show?a=1 becomes
            // path/show?a=1&params.
            if (showUrl.indexOf('?') == -1) {
                showUrl = showUrl + '?' + AdConfigManager.getCommonParams();
            } else {
                showUrl = showUrl + "&" + AdConfigManager.getCommonParams();
            }
            // A request event is logged before posting; a response event with result 1, or result
            // 0 plus the failure reason, is logged when the answer arrives.
            PointReporter.report("server_show_request", this.adRequest, strategy, new PointReporter.PointExtraCallback() {
                @Override
                public void onAddExtra(Object o) {
                    fillLoadIdAndEmptyOptions(o);
                }
            });
            HttpRequester.post(showUrl, bodyJsonStr,
                    new HttpRequester.ResponseListener() {
                        private void fillFailureInfo(VolleyError error, Object o) {
                            if (o instanceof PointEntityWind) {
                                ((PointEntityWind) o).setLoad_id(loadId);
                                Map<String, String> options = new HashMap<>();
                                options.put("result", "0");
                                options.put("failure_reasons", error.toString());
                                ((PointEntityWind) o).setOptions(options);
                            }
                        }

                        private void fillSuccessInfo(Object o) {
                            if (o instanceof PointEntityWind) {
                                ((PointEntityWind) o).setLoad_id(loadId);
                                Map<String, String> options = new HashMap<>();
                                options.put("result", "1");
                                ((PointEntityWind) o).setOptions(options);
                            }
                        }

                        @Override
                        public void onSuccess() {
                            TBVivaLogUtil.d("WMJsonRequest------------onSuccess");
                            PointReporter.report("server_show_response", adRequest, strategy, new PointReporter.PointExtraCallback() {
                                @Override
                                public void onAddExtra(Object o) {
                                    fillSuccessInfo(o);
                                }
                            });
                            // Both outcomes set show state 1, so a failed show request still
                            // unblocks reward verification; adapterDidRewardAd waits for this
                            // state when the check mask is non-zero.
                            record.setShowState(1);
                            if (rewardGiven) {
                                sendRewardVerify(record, strategy, adapter);
                            }
                        }

                        @Override
                        public void onError(final VolleyError error) {
                            TBVivaLogUtil.d("WMJsonRequest------------onErrorResponse:" + error.toString());
                            PointReporter.report("server_show_response", adRequest, strategy, new PointReporter.PointExtraCallback() {
                                @Override
                                public void onAddExtra(Object o) {
                                    fillFailureInfo(error, o);
                                }
                            });
                            record.setShowState(1);
                            if (rewardGiven) {
                                sendRewardVerify(record, strategy, adapter);
                            }
                        }
                    }
            );

        } catch (Exception e) {
        }
    }

    /**
     * Reports a playback event with scene labels, eCPM, sub-category and currency data, using the
     * strategy's own loadId rather than the controller's. exchange_rate is added only when the
     * strategy has one, and the load model and concurrency only when a LoadConfig is known.
     */
    private void trackAdEvent(final TBVivaAdBaseAdapter adapter, final String action, final AdStrategy strategy) {
        PointReporter.report(action, adRequest, strategy, new PointReporter.PointExtraCallback() {
            @Override
            public void onAddExtra(Object o) {
                if (o instanceof PointEntityWind) {
                    ((PointEntityWind) o).setLoad_id(strategy.getLoadId());
                    ((PointEntityWind) o).setScene_id(sceneId);
                    ((PointEntityWind) o).setScene_desc(sceneDesc);
                    ((PointEntityWind) o).setEcpm(String.valueOf(strategy.getEcpm()));
                    ((PointEntityWind) o).setSub_category(String.valueOf(strategy.getSubCategory()));

                    ((PointEntityWind) o).setCurrency_coefficient(String.valueOf(strategy.getCurrencyCoefficient()));
                    Float rate = strategy.getExchangeRate();
                    if (rate != null) {
                        ((PointEntityWind) o).setExchange_rate(String.valueOf(rate));
                    }
                    if (waterfallConfig != null) {
                        ((PointEntityWind) o).setLoad_model(String.valueOf(waterfallConfig.loadModel));
                        ((PointEntityWind) o).setConcurrent_count(String.valueOf(waterfallConfig.concurrentCount));
                    }
                    fillPlatformRequestId(adapter, (PointEntityWind) o);
                }
            }
        });
    }

    /**
     * Finds the first strategy, in waterfall order, that is in strategiesByKey and ready to play.
     * It fails early when the status is not Ready, the waterfall is empty or no strategy is ready.
     * Each candidate skipped for expiry or for an adapter that is not ready is logged as a play
     * error.
     */
    public void findReadyAdapter(PlayCallback callback) {
        if (adStatus != AdStatus.AdStatusReady) {
            TBVivaLogUtil.e("adStatus not ready  is " + adStatus);
            if (callback != null) {
                callback.onFailure(TBVivaError.ERROR_AD_NOT_READY);
            }
            return;
        }
        if (waterfallStrategies.isEmpty()) {
            TBVivaLogUtil.e("strategies is empty");
            if (callback != null) {
                callback.onFailure(TBVivaError.ERROR_NULL_STRATEGY);
            }
            return;
        }
        if (strategiesByKey.isEmpty()) {
            TBVivaLogUtil.e("readyList is empty");
            if (callback != null) {
                callback.onFailure(TBVivaError.ERROR_AD_NOT_READY);
            }
            return;
        }
        TBVivaError expireError = null;
        // expireError is overwritten for every strategy, so the final failure carries the expiry
        // error of the last strategy in the list, or ERROR_AD_NOT_READY when that strategy was not
        // expired.
        for (AdStrategy strategy : waterfallStrategies) {
            expireError = ExpiryChecker.checkExpired(strategy);
            if (strategiesByKey.containsValue(strategy)) {
                int errorCode;
                TBVivaError playError;
                // A strategy is playable only when neither its own expired flag nor ExpiryChecker
                // rejects it and its adapter reports ready for it.
                if (!strategy.isExpired() && expireError == null) {
                    TBVivaAdBaseAdapter adapter = getAdapter(strategy);
                    if (adapter != null && adapter.isReady(strategy)) {
                        TBVivaLogUtil.i(TBVivaLogUtil.TAG, "getReadyAdapter isReady true " + strategy.getName() + " load Id " + loadId);
                        if (callback != null) {
                            callback.onReady(adapter, strategy);
                            return;
                        }
                        // With a null callback a ready strategy is passed over and the loop goes
                        // on.
                        continue;
                    }
                    errorCode = TBVivaError.ERROR_AD_PLAY_NETWORK_NOT_READY.getErrorCode();
                    playError = TBVivaError.ERROR_AD_PLAY_NETWORK_NOT_READY;
                } else {
                    if (expireError != null) {
                        playError = expireError;
                    } else {
                        // When only the strategy's own expired flag is set and ExpiryChecker found
                        // nothing, the generic expired error is used.
                        playError = TBVivaError.ERROR_AD_PLAY_NETWORK_EXPIRED;
                    }
                    errorCode = playError.getErrorCode();
                }
                trackErrorEvent(strategy, "play", errorCode, "", playError.getMessage());
            }
        }
        if (callback != null) {
            callback.onFailure(expireError == null ? TBVivaError.ERROR_AD_NOT_READY : expireError);
        }
    }

    /**
     * Records a strategy that finished loading. Every call adds it to strategiesByKey, but only
     * the first call while the status is Loading makes the load Ready: it cancels the whole-load
     * timeout, stamps readyTimeMillis and reports the success once. Manual loads hear this through
     * the LoadListener on the main thread, and automatic loads through autoAdLoadListener on the
     * calling thread. Calls made when the status is already Ready, or when no load is running,
     * only log.
     */
    public void onAdapterLoaded(TBVivaAdBaseAdapter adapter, AdStrategy strategy) {
        if (adapter != null) {
            strategy.setReadyTime(adapter.getAdapterReadyTime());
        }
        // Any strategy that completes ends the bidding for this load.
        if (biddingLoader != null) {
            biddingLoader.finishLoad();
        }
        if (strategiesByKey != null) {
            strategiesByKey.put(strategy.getUniqueKey(), strategy);
        }
        String message;
        if (adStatus == AdStatus.AdStatusReady) {
            message = "has send notify videoAd load success, don't do again";
        } else {
            if (adStatus == AdStatus.AdStatusLoading) {
                adStatus = AdStatus.AdStatusReady;
                handler.removeMessages(1000);
                readyTimeMillis = System.currentTimeMillis();
                onCallbackReady(adapter, strategy, loadId, adRequest);
                TBVivaLogUtil.i(logTag + "--mIsAutoLoad:LoadAdSuccess " + hasLoaded + " " + (autoAdLoadListener != null));
                if (!hasLoaded) {
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            if (loadListener != null) {
                                loadListener.onVideoAdLoadSuccess(placementId);
                            }
                        }
                    });
                } else if (autoAdLoadListener != null) {
                    autoAdLoadListener.onAutoAdLoadSuccess(placementId);
                }
                return;
            }
            message = "not do videoAd load ad";
        }
        TBVivaLogUtil.d(message);
    }

    @Override
    public void adapterDidAdClick(final TBVivaAdBaseAdapter adapter, final AdStrategy strategy) {
        PointReporter.report("click", adRequest, strategy, new PointReporter.PointExtraCallback() {
            @Override
            public void onAddExtra(Object o) {
                if (o instanceof PointEntityWind) {
                    ((PointEntityWind) o).setScene_id(sceneId);
                    ((PointEntityWind) o).setScene_desc(sceneDesc);
                    ((PointEntityWind) o).setLoad_id(loadId);

                    ((PointEntityWind) o).setCurrency_coefficient(String.valueOf(strategy.getCurrencyCoefficient()));
                    Float rate = strategy.getExchangeRate();
                    if (rate != null) {
                        ((PointEntityWind) o).setExchange_rate(String.valueOf(rate));
                    }
                    fillPlatformRequestId(adapter, (PointEntityWind) o);
                }

            }
        });
        fillAdInfo(adRequest, strategy);
        if (playListener != null) {
            if (TBVivaAd.sharedAds().getActivity() != null) {
                TBVivaAd.sharedAds().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playListener.onVideoAdClicked(adInfo);
                    }
                });

            } else {
                playListener.onVideoAdClicked(adInfo);
            }
        }
        return;
    }

    @Override
    public void adapterDidCloseAd(final TBVivaAdBaseAdapter adapter, final AdStrategy strategy) {
        // Closing removes the adapter from the shared pool and clears readyTimeMillis; the close
        // event is reported and the PlayListener is told on the main thread.
        AdapterPool.getInstance().remove(adapter);
        readyTimeMillis = 0;
        PointReporter.report("close", adRequest, strategy, new PointReporter.PointExtraCallback() {
            @Override
            public void onAddExtra(Object o) {
                if (o instanceof PointEntityWind) {
                    ((PointEntityWind) o).setLoad_id(loadId);
                    ((PointEntityWind) o).setScene_id(sceneId);
                    ((PointEntityWind) o).setScene_desc(sceneDesc);
                    fillPlatformRequestId(adapter, (PointEntityWind) o);
                }
            }
        });
        postToMain(new Runnable() {
            @Override
            public void run() {
                fillAdInfo(adRequest, strategy);
                if (playListener != null) {
                    playListener.onVideoAdClosed(adInfo);
                }
            }
        });
        return;
    }

    @Override
    public void adapterDidFailToLoadAd(final TBVivaAdBaseAdapter adapter, final AdStrategy strategy, final TBVivaAdapterError error) {
        // Routes a failure by phase: during bidding (isPreloadMode false) it goes to the bid or
        // preload listener, and afterwards through the waterfall handling. strategy and error must
        // be non-null because both are dereferenced.
        TBVivaLogUtil.e("adapterDidFailToLoadAd() called with: strategy = [" + strategy.getName() + "], error = [" + error + "]");
        if (isPreloadMode) {
            handlePreloadErrorNotification(strategy, adapter, error);
        } else {
            handleBiddingErrorNotification(strategy, error);
        }
    }

    /**
     * Forwards a load failure to the bidding or preload listener while strategies are still being resolved.
     */
    private void handleBiddingErrorNotification(final AdStrategy strategy,final TBVivaAdapterError error){
        // A client-bid strategy is reported to the bid listener, and a preload to the preload
        // listener with the stage label ready; any other strategy gets only the source status
        // notice below.
        if (strategy.isClientBid()) {
            if (biddingListener != null) {
                biddingListener.onBidFailed(strategy, error);
            }
        } else if (strategy.isPreload()) {
            if (preloadListener != null) {
                preloadListener.onPreloadFailed(strategy, error, "ready");
            }
        }
        TBVivaAdSourceStatusListener adSourceStatusListener = getSourceStatusListener();
        // The source status listener hears at most one result per strategy, guarded by the
        // notified flag.
        if (adSourceStatusListener != null && strategy.needNotifyStatus()
                && !strategy.isStatusNotified()) {
            // channel load timeouts are not passed to the source status listener
            if (error.getErrorCode() != TBVivaError.ERROR_CHANNEL_LOAD_AD_TIME_OUT.getErrorCode()) {
                strategy.setStatusNotified(true);
                AdInfo adInfo = new AdInfo(strategy);
                adInfo.fillData(adRequest);
                adSourceStatusListener.onAdSourceLoadFailed(adInfo, error);
            }
        }
    }

    /**
     * Handles a load failure after the strategies have been resolved.
     */
    private void handlePreloadErrorNotification(final AdStrategy strategy,final TBVivaAdBaseAdapter adapter,final TBVivaAdapterError error){
        TBVivaAdSourceStatusListener adSourceStatusListener = getSourceStatusListener();
        if (adSourceStatusListener != null && strategy.needNotifyStatus()
                && !strategy.isStatusNotified()) {
            // channel load timeouts are not passed to the source status listener
            if (error.getErrorCode() != TBVivaError.ERROR_CHANNEL_LOAD_AD_TIME_OUT.getErrorCode()) {
                strategy.setStatusNotified(true);
                AdInfo adInfo = new AdInfo(strategy);
                adInfo.fillData(adRequest);
                adSourceStatusListener.onAdSourceLoadFailed(adInfo, error);
            }
        }
        // The error event is skipped when the strategy is already marked as preload-failed, so a
        // failure replayed by checkLoadStatus is not logged twice.
        if (!strategy.isPreloadFailed()) {
            trackErrorEvent(strategy, "ready", error.getErrorCode(), error.getExternalErrorCode(), error.getMessage());
        }
        // Strategies outside the current waterfall stage stop here, after the status notice.
        if (waterfallStrategies != null && !waterfallStrategies.contains(strategy)) {
            TBVivaLogUtil.i(TBVivaLogUtil.TAG, "adapterDidFailToLoadAd but is not current stage");
            return;
        }
        // The source's own timeout is cancelled and its error is stored under name-placementId; a
        // second failure with the same key overwrites the first and does not raise the count used
        // below.
        handler.removeMessages(2000, strategy);
        initErrorsByKey.put(strategy.getName() + "-" + strategy.getPlacementId(), error);
        strategy.setLoadError(true, error);
        // A pending backup or preload absorbs this failure: its flag is cleared and the waterfall
        // does not advance.
        if (strategy.isBackup()) {
            if (strategy.isBackupPending()) {
                strategy.setBackupPending(false);
                return;
            }
        } else if (strategy.isPreload()) {
            if (preloadListener != null) {
                preloadListener.onPreloadFinished(strategy);
            }
            if (strategy.isPreloadPending()) {
                strategy.setPreloadPending(false);
                return;
            }
        }
        // findFailOutStrategy may offer another strategy that can fill; that strategy is then
        // completed as a success in place of this failure.
        AdStrategy next = findFailOutStrategy(biddingLoader, strategy);
        if (next != null) {
            adapterDidLoadAdSuccessAd(getAdapter(next), next);
            return;
        }
        // Otherwise the loader is asked to move on from this strategy.
        if (biddingLoader != null) {
            biddingLoader.loadNext(strategy);
        }
        // All sources have failed once the number of distinct error keys equals the waterfall
        // size. With three strategies, the third distinct failure gives 3 == 3, and if the load is
        // still Loading it is reset and ERROR_AD_NO_FILL is reported, with a JSON of the collected
        // errors as its message.
        if (initErrorsByKey.keySet().size() == waterfallStrategies.size()) {
            if (adStatus == AdStatus.AdStatusLoading) {
                readyTimeMillis = 0;
                resetLoadState();
                handler.removeMessages(2000);
                handler.removeMessages(1000);

                TBVivaError noFillError = TBVivaError.ERROR_AD_NO_FILL;
                noFillError.setMessage(getErrorsJson());

                reportLoadError(noFillError, strategy);
            }
        }
    }

    /**
     * Reports a failure that happened before any adapter load began: bidding loads go to the bid
     * listener, and preloads to the preload listener with stage ready. loadBiddingPrice is the
     * method that uses it.
     */
    private void notifyPreloadResult(boolean isBidding, AdStrategy strategy, TBVivaAdapterError error) {
        if (isBidding) {
            if (biddingListener != null) {
                biddingListener.onBidFailed(strategy, error);
            }
        } else {
            if (preloadListener != null) {
                preloadListener.onPreloadFailed(strategy, error, "ready");
            }
        }
    }

    @Override
    public void adapterDidFailToPlayingAd(TBVivaAdBaseAdapter adapter, final AdStrategy strategy, final TBVivaAdapterError error) {
        try {
            TBVivaError tobidError = TBVivaError.ERROR_AD_PLAY;

            HashMap<String, TBVivaAdapterError> errorMap = new HashMap<>();
            errorMap.put(strategy.getName(), error);

            tobidError.setMessage(JSONSerializer.Serialize(errorMap));

            trackErrorEvent(strategy, "play", error.getErrorCode(), error.getExternalErrorCode(), error.getMessage());
            notifyPlayError(tobidError);
        } catch (Exception e) {
            TBVivaError aggError = TBVivaError.ERROR_AD_PLAY;
            aggError.setMessage(e.getMessage());
            notifyPlayError(aggError);
            e.printStackTrace();
        }
    }

    @Override
    public void adapterDidLoadAdReady(final TBVivaAdBaseAdapter adapter, final AdStrategy strategy) {
        try {
            TBVivaAdSourceStatusListener sourceStatusListener = getSourceStatusListener();
            if (sourceStatusListener != null && strategy.needNotifyStatus()
                    && !strategy.isStatusNotified()) {
                strategy.setStatusNotified(true);
                AdInfo adInfo = new AdInfo(strategy);
                adInfo.fillData(adRequest);
                sourceStatusListener.onAdSourceLoadSuccess(adInfo);
            }
            TBVivaLogUtil.i(TBVivaLogUtil.TAG, "adapterDidLoadAdReady() called with: strategy = [" + strategy.getName() + "] ");
            PointReporter.report("ready", adRequest, strategy, new PointReporter.PointExtraCallback() {
                @Override
                public void onAddExtra(Object o) {
                    if (o instanceof PointEntityWind) {
                        ((PointEntityWind) o).setLoad_id(loadId);
                        ((PointEntityWind) o).setExecution_scene(isPreloadMode ? "0" : "1");
                        if (waterfallConfig != null) {
                            ((PointEntityWind) o).setLoad_model(String.valueOf(waterfallConfig.loadModel));
                            ((PointEntityWind) o).setConcurrent_count(String.valueOf(waterfallConfig.concurrentCount));
                        }
                        fillPlatformRequestId(adapter, (PointEntityWind) o);
                    }
                }
            });
            AdEventDispatcher.getInstance().dispatch(0, adRequest.getPlacementId(), strategy, getRequestId(adapter));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void adapterDidLoadAdSuccessAd(final TBVivaAdBaseAdapter adapter, final AdStrategy strategy) {
        TBVivaLogUtil.i("---adapterDidLoadAdSuccessAd() called with: strategy = [" + strategy.getName() + "] "+isPreloadMode);
        if (!isPreloadMode) {
            if (preloadListener != null) {
                preloadListener.onPreloadSuccess(strategy, adapter);
            }
        } else {
            if (waterfallStrategies != null && !waterfallStrategies.contains(strategy)) {
                TBVivaLogUtil.i(TBVivaLogUtil.TAG, "adapterDidLoadAdSuccessAd but is not current stage");
                return;
            }
            handler.removeMessages(2000, strategy);
            strategy.setLoadSuccess(true);
            TBVivaLogUtil.i(logTag + "---adapterDidLoadAdSuccessAd isParallelType " + strategy.isBackup() + " " + strategy.isPreload());
            if (strategy.isBackup()) {
                if (strategy.isBackupPending()) {
                    strategy.setBackupPending(false);
                    return;
                }
            } else if (strategy.isPreload()) {
                if (preloadListener != null) {
                    preloadListener.onPreloadFinished(strategy);
                }
                if (strategy.isPreloadPending()) {
                    strategy.setPreloadPending(false);
                    return;
                }
            }
            // handleCanReady, in the base class, decides with the loader whether this success may
            // complete the load; when it returns false, the success is kept on the strategy but
            // nothing is reported.
            if (!handleCanReady(biddingLoader, strategy)) {
                return;
            }
            onAdapterLoaded(adapter, strategy);
        }
    }

    @Override
    public void adapterDidLoadBiddingPriceSuccess(final TBVivaAdBaseAdapter adapter, final AdStrategy strategy, final String biddingPrice) {
        TBVivaLogUtil.i("adapterDidLoadBiddingPriceSuccess() called with: strategy = [" + strategy.getName() + "], price = [" + biddingPrice + "]");
        if (biddingListener != null) {
            biddingListener.onBidPrice(strategy, biddingPrice);
        }

    }

    @Override
    public void adapterDidPlayEndAd(final TBVivaAdBaseAdapter adapter, final AdStrategy strategy) {
        try {
            TBVivaLogUtil.i(logTag + "---PlayEnd strategy = " + strategy + (playListener != null) + " " + (TBVivaAd.sharedAds().getActivity() != null));
            fillAdInfo(adRequest, strategy);
            if (playListener != null) {
                if (TBVivaAd.sharedAds().getActivity() != null) {
                    TBVivaAd.sharedAds().getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TBVivaLogUtil.i(logTag + "---PlayEnd onVideoAdPlayEnd getActivity ");
                            playListener.onVideoAdPlayEnd(adInfo);
                        }
                    });
                } else {
                    TBVivaLogUtil.i(logTag + "---PlayEnd onVideoAdPlayEnd ");
                    playListener.onVideoAdPlayEnd(adInfo);
                }
            }
        } catch (Exception e) {
            TBVivaLogUtil.i(logTag + "---PlayEnd  e "+e.getMessage());
        }
    }

    /**
     * Returns the controller to the no-ad state: status None, no ready strategies, readyTimeMillis
     * 0, and every waterfall strategy reset. initErrorsByKey and the waterfall list are kept;
     * startLoad clears those.
     */
    protected void resetLoadState() {
        adStatus = AdStatus.AdStatusNone;
        strategiesByKey.clear();
        readyTimeMillis = 0;
        if (waterfallStrategies != null) {
            for (AdStrategy strategy : waterfallStrategies) {
                strategy.resetState();
            }
        }
    }

    /**
     * Begins a load that has passed the filters. The status becomes Loading, the whole-load
     * timeout is armed when the configured value is positive, and per-load state is cleared before
     * internalLoadAd runs. Example: a timeout of 8000 fires message 1000 after 8 s unless a
     * success or a final failure removes it first; a value of 0 or less arms no timeout.
     */
    public void startLoad(final TBVivaAdRequest adRequest, boolean isAutoLoad) {
        adStatus = AdStatus.AdStatusLoading;
        ClientMetadata.setUserId(adRequest.getUserId());
        //begin timeOut
        final long timeout = AdConfigManager.getInstance().getLoadTimeout(adRequest.getPlacementId());
        if (timeout > 0) {
            this.handler.sendMessageDelayed(Message.obtain(this.handler, 1000), timeout);
        }
        initErrorsByKey.clear();
        // Clearing the previous waterfall and its errors keeps the all-failed count in
        // handlePreloadErrorNotification from mixing two loads.
        waterfallStrategies.clear();
        readyTimeMillis = 0;
        hasLoaded = isAutoLoad;
        rewardGiven = false;
        if (adRequest != null) {
            // The request is flagged as a refresh when this is an automatic load.
            adRequest.setRefreshRequest(hasLoaded);
        }
        internalLoadAd(adRequest);
    }

    @Override
    public void adapterDidRewardAd(final TBVivaAdBaseAdapter adapter, final AdStrategy strategy, boolean isReward) {
        TBVivaLogUtil.d("---adapterDidRewardAd() called with: strategy = [" + strategy.getName() + "], isReward = [" + isReward + "]" + strategy.getRewardData());
        /*transId优先使用渠道返回*/
        String platformTransId = getTransId(adapter);
        if (TextUtils.isEmpty(platformTransId) && strategy.getRewardData() != null && strategy.getRewardData().containsKey("transId")) {
            // The fallback reads the transId entry of the strategy's reward data and casts it to
            // String.
            platformTransId = (String) strategy.getRewardData().get("transId");
        }
        strategy.setRewarded(isReward);
        final String finalTransId = platformTransId;
        PointReporter.report("reward", this.adRequest, strategy, new PointReporter.PointExtraCallback() {
            @Override
            public void onAddExtra(Object o) {
                if (o instanceof PointEntityWind) {
                    ((PointEntityWind) o).setScene_id(sceneId);
                    ((PointEntityWind) o).setScene_desc(sceneDesc);
                    ((PointEntityWind) o).setLoad_id(loadId);
                    if (!TextUtils.isEmpty(finalTransId)) {
                        ((PointEntityWind) o).setPlatform_trans_id(finalTransId);
                    }
                    // For channel id 16 the rewardAction entry is reported, with 0 used when it is
                    // absent.
                    if (strategy.getChannelId() == 16 && strategy.getRewardData() != null) {
                        Object rewardAction = strategy.getRewardData().get("rewardAction");
                        ((PointEntityWind) o).setReward_action(rewardAction != null ? String.valueOf(rewardAction) : "0");
                    }

                    fillPlatformRequestId(adapter, (PointEntityWind) o);
                }

            }
        });
        // Verification starts at most once per load. It runs now only when the show request has
        // already been answered (state 1) or the check mask is 0; otherwise sendShowRequest starts
        // it on its response, because rewardGiven is now set.
        if (!this.rewardGiven) {
            this.rewardGiven = true;
            ShowRecord adRecord = VerifyRecordStore.getInstance().get(loadId);
            if (adRecord == null) {
                /*adShow没调用，adReward回调先调*/
                adRecord = createVerifyRecord(strategy);
            }
            if (adRecord != null) {
                if (adRecord.getShowState() == 1 || strategy.getCheckMask() == 0) {
                    sendRewardVerify(adRecord, strategy, adapter);
                }
            }
        }
        fillAdInfo(adRequest, strategy);
        if (playListener != null) {
            // Built from the controller's loadId and the request's user id, so the request must be
            // non-null here.
            final TBVivaRewardInfo rewardInfo = new TBVivaRewardInfo(isReward, this.loadId, platformTransId, this.adRequest.getUserId());
            if (strategy.getRewardData() != null) {
                rewardInfo.setCustomData(strategy.getRewardData());
            }
            if (TBVivaAd.sharedAds().getActivity() != null) {
                TBVivaAd.sharedAds().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playListener.onVideoAdReward(adInfo, rewardInfo);
                    }
                });

            } else {
                playListener.onVideoAdReward(adInfo, rewardInfo);
            }
        }
        return;
    }

    /**
     * Skips are accepted with no action.
     */
    @Override
    public void adapterDidSkipAd(TBVivaAdBaseAdapter adapter, AdStrategy strategy) {
        return;
    }

    @Override
    public void adapterDidStartPlayingAd(final TBVivaAdBaseAdapter adapter, final AdStrategy strategy) {
        try {
            TBVivaLogUtil.i(logTag + "---StartPlay strategy = " + strategy + (playListener != null) + " " + (TBVivaAd.sharedAds().getActivity() != null));
            FreqLimitRecorder.getInstance().record(new FreEntity(strategy.getChannelId(), adRequest.getPlacementId(), strategy.getPlacementId()));
            trackEvent("start", strategy, adRequest);
            // A new verify record is built at each start and replaces any record stored under the
            // same loadId.
            ShowRecord record = createVerifyRecord(strategy);
            if (strategy.getCheckMask() != 0) {
                if (record != null && !TextUtils.isEmpty(record.getShowUrl())) {
                    /*上报showUrl*/
                    sendShowRequest(record, strategy, adapter);
                }
            }

            if (strategiesByKey.containsKey(strategy.getUniqueKey())) {
                strategiesByKey.remove(strategy.getUniqueKey());
            }

            trackAdEvent(adapter, "start", strategy);
            AdEventDispatcher.getInstance().dispatch(1, adRequest.getPlacementId(), strategy, getRequestId(adapter));
            createAdInfo(adRequest, strategy);
            TBVivaLogUtil.i(logTag + "---StartPlay onVideoAdPlayStart 000 ");
            if (playListener != null) {
                final boolean playStartNotified = strategy.isPlayStartNotified();
                if (!playStartNotified) {
                    strategy.setPlayStartNotified(true);
                }
                if (TBVivaAd.sharedAds().getActivity() != null) {
                    TBVivaAd.sharedAds().getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TBVivaLogUtil.i(logTag + "---StartPlay onVideoAdPlayStart getActivity ");
                            playListener.onVideoAdPlayStart(adInfo, playStartNotified);
                        }
                    });
                } else {
                    TBVivaLogUtil.i(logTag + "---StartPlay onVideoAdPlayStart  ");
                    playListener.onVideoAdPlayStart(adInfo, playStartNotified);
                }
            }
        } catch (Exception e) {
            TBVivaLogUtil.i(logTag + "---StartPlay e = " + e.getMessage());
        }

    }


    /**
     * Posts reward verification to the record's reward URL. The body is built fresh, with
     * networkAdType and the adapter's trans id added. The record is removed from the store on
     * either response, so a later reward for the same loadId finds no record and builds a new one.
     */
    private void sendRewardVerify(final ShowRecord record, final AdStrategy strategy, final TBVivaAdBaseAdapter adapter) {
        String verifyUrl = record.getRewardUrl();
        JSONObject bodyJson = buildRequestJson(strategy);
        try {
            int networkAdType = 1;
            // networkAdType is 5 when the ad mode is 1, otherwise 2 or 4 for screen type 2 or 4,
            // and 1 for anything else; for example, ad mode 0 with screen type 4 sends 4 as a
            // string.
            if(strategy.getAdMode()==1){
                networkAdType = 5;
            }else if(strategy.getScreenType() == 2){
                networkAdType = 2;
            }else if(strategy.getScreenType() == 4){
                networkAdType = 4;
            }
            bodyJson.put("networkAdType",networkAdType+"");
        } catch (Exception e) {
        }
        String transId = getTransId(adapter);
        String bodyJsonStr = "";
        if (bodyJson != null) {
            if (!TextUtils.isEmpty(transId)) {
                try {
                    bodyJson.put("thirdTransId", transId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            bodyJsonStr = bodyJson.toString();
        }
        // Nothing is posted without a reward URL.
        if (TextUtils.isEmpty(bodyJsonStr) || TextUtils.isEmpty(verifyUrl)) {
            return;
        }
        try {
            if (verifyUrl.indexOf('?') == -1) {
                verifyUrl = verifyUrl + '?' + AdConfigManager.getCommonParams();
            } else {
                verifyUrl = verifyUrl + "&" + AdConfigManager.getCommonParams();
            }
            PointReporter.report("server_reward_request", adRequest, strategy, new PointReporter.PointExtraCallback() {
                @Override
                public void onAddExtra(Object o) {
                    fillLoadIdAndOptions(o);
                }
            });
            if (TBVivaLogUtil.isEnableLog) {
                TBVivaLogUtil.d("----startRewardVerify--bodyStr： " + bodyJsonStr);
            }
            HttpRequester.post(verifyUrl, bodyJsonStr,
                    new HttpRequester.ResponseListener() {
                        private void fillFailureInfo(VolleyError error, Object o) {
                            if (o instanceof PointEntityWind) {
                                ((PointEntityWind) o).setLoad_id(loadId);
                                Map<String, String> options = new HashMap<>();
                                options.put("result", "0");
                                options.put("failure_reasons", error.toString());
                                ((PointEntityWind) o).setOptions(options);
                            }
                        }

                        private void fillSuccessInfo(Object o) {
                            if (o instanceof PointEntityWind) {
                                ((PointEntityWind) o).setLoad_id(loadId);
                                Map<String, String> options = new HashMap<>();
                                options.put("result", "1");
                                ((PointEntityWind) o).setOptions(options);
                            }
                        }

                        @Override
                        public void onSuccess() {
                            TBVivaLogUtil.d("WMJsonRequest------------onSuccess");
                            PointReporter.report("server_reward_response", adRequest, strategy, new PointReporter.PointExtraCallback() {
                                @Override
                                public void onAddExtra(Object o) {
                                    fillSuccessInfo(o);
                                }
                            });
                            VerifyRecordStore.getInstance().remove(loadId);
                        }

                        @Override
                        public void onError(final VolleyError error) {
                            TBVivaLogUtil.d("WMJsonRequest------------onErrorResponse:" + error.toString());
                            PointReporter.report("server_reward_response", adRequest, strategy, new PointReporter.PointExtraCallback() {
                                @Override
                                public void onAddExtra(Object o) {
                                    fillFailureInfo(error, o);
                                }
                            });
                            VerifyRecordStore.getInstance().remove(loadId);
                        }
                    }
            );

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the strategy's adapter and starts its load. It returns true only when it reuses an
     * adapter that is already loaded and still valid, which completes the strategy at once. In
     * every other case it returns false, either after reporting a failure or after starting an
     * asynchronous load through loadAdapterWithTimeout; the timeout handler relies on this return
     * value.
     */
    public boolean initAndLoadAdapter(final AdStrategy strategy) {
        try {
            TBVivaLogUtil.i("-----adapterInitAndLoad------" + strategy.getName() + " id: " + strategy.getChannelId() + " " + isReady());
            String channelClassName = AdapterFactory.getAdapterClassName(strategy);
            if (TextUtils.isEmpty(channelClassName)) {
                adapterDidFailToLoadAd(null, strategy, new TBVivaAdapterError(TBVivaError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(), TBVivaError.ERROR_NOT_FOUND_ADAPTER.getMessage()));
                return false;
            }
            final TBVivaAdBaseAdapter adapter = createAdapter(this.adRequest, strategy, channelClassName, this);
            if (adapter != null) {
                // An adapter that fails the version check is reported as a load failure.
                TBVivaAdapterError adapterError = checkAdapterVersion(adapter, strategy);
                if (adapterError != null) {
                    adapterDidFailToLoadAd(adapter, strategy, adapterError);
                    return false;
                }

                adRequest.setLoadId(loadId);
                strategy.setLoadId(loadId);
                trackLoadEvent(strategy);
                trackWinStart(adRequest, strategy, loadId);
                // A ready expiry of 0 or less means no limit. Example: an expiry of 600000 ms and
                // an adapter ready for 200000 ms gives 200000 <= 600000, so the loaded adapter can
                // be reused.
                boolean isValid = strategy.getReadyExpireTime() <= 0 || System.currentTimeMillis() - adapter.getAdapterReadyTime() <= strategy.getReadyExpireTime();
                TBVivaLogUtil.i(logTag + (System.currentTimeMillis() - adapter.getAdapterReadyTime()) + "-----adapterInitAndLoad---" + strategy.getReadyExpireTime());
                // A client-bid adapter that loaded but has expired is failed rather than loaded
                // again; one that has not loaded falls through to a fresh load.
                if (strategy.isClientBid()) {
                    if (adapter.isLoadSuccess()) {
                        if (!isValid) {
                            //已过有效期
                            adapterDidFailToLoadAd(adapter, strategy
                                    , new TBVivaAdapterError(TBVivaError.ERROR_AD_REQUEST.getErrorCode(), "HB广告源加载后虽然处于Ready状态,但是已过期"));
                            return false;
                        }
                        TBVivaLogUtil.i("---HB广告源Load复用已经ready的adapter:" + strategy.getName() + ":" + strategy.getPlacementId());
                        adapterDidLoadAdSuccessAd(adapter, strategy);
                        return true;
                    } else {
                        TBVivaLogUtil.i("HB广告源加载后但是不是Ready状态:" + strategy.getName() + ":" + strategy.getPlacementId());
                    }
                } else {
                    // Other strategies reuse a valid loaded adapter and report both ready and
                    // success; an expired one is simply loaded again.
                    if (adapter.isLoadSuccess() && isValid) {
                        // For channel id 16 the reuse is flagged on both the strategy and the
                        // adapter; loadAdapterWithTimeout clears the strategy's flag before a
                        // fresh load.
                        if (strategy.getChannelId() == 16) {
                            strategy.reusedLoad = true;
                            adapter.isGdtLoadSuc = true;
                        }
                        TBVivaLogUtil.i("Load复用已经ready的adapter:" + strategy.getName() + ":" + strategy.getPlacementId());
                        adapterDidLoadAdReady(adapter, strategy);
                        adapterDidLoadAdSuccessAd(adapter, strategy);
                        return true;
                    }
                }
                loadAdapterWithTimeout(strategy, adapter);
            } else {
                adapterDidFailToLoadAd(null, strategy, new TBVivaAdapterError(TBVivaError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(), TBVivaError.ERROR_NOT_FOUND_ADAPTER.getMessage()));
            }
        } catch (Throwable e) {
            // Any throwable becomes an ERROR_AD_REQUEST failure carrying the throwable's message.
            adapterDidFailToLoadAd(null, strategy, new TBVivaAdapterError(TBVivaError.ERROR_AD_REQUEST.getErrorCode(), e.getMessage()));
        }
        return false;
    }

    private void loadAdapterWithTimeout(final AdStrategy strategy, final TBVivaAdBaseAdapter adapter) {
        // schedule a per-source timeout before starting the load
        handler.removeMessages(2000, strategy);
        // Removing by the strategy token first drops any earlier timeout for this same strategy
        // object, so only one is pending at a time.
        Message msg = Message.obtain(handler, 2000, strategy);

        // the strategy's own timeout wins over the default one
        if (strategy.getSingleTimeout() == 0) {
            // Example: a single timeout of 0 uses timeoutMillis, 15000 ms, while a single timeout
            // of 3000 fires message 2000 after 3 s.
            handler.sendMessageDelayed(msg, timeoutMillis);
        } else {
            handler.sendMessageDelayed(msg, strategy.getSingleTimeout());
        }
        // The source listener hears load start, and for a client-bid strategy also bidding start,
        // unless loadBiddingPrice has already announced this strategy through loadStartedKeys.
        TBVivaAdSourceStatusListener adSourceStatusListener = getSourceStatusListener();

        strategy.setLoadStarted(true);
        if (adSourceStatusListener != null) {
            AdInfo adInfo = new AdInfo(strategy);
            adInfo.fillData(adRequest);
            if (strategy.isClientBid()) {
                if (!loadStartedKeys.contains(strategy.getUniqueKey())) {
                    adSourceStatusListener.onAdSourceBiddingStart(adInfo);
                    adSourceStatusListener.onAdSourceLoadStart(adInfo);
                }
            } else {
                adSourceStatusListener.onAdSourceLoadStart(adInfo);
            }
        }

        postToMain(new Runnable() {
            @Override
            public void run() {
                TBVivaLogUtil.i("------loadInnerAd: " + strategy.reusedLoad+" "+strategy.getPlacementId());
                strategy.reusedLoad = false;
                // The load and notifyRemainingLoss run on the main thread with the SDK's current
                // activity.
                adapter.loadInnerAd(TBVivaAd.sharedAds().getActivity(), null, adRequest, strategy, false);
                notifyRemainingLoss(strategy, adapter);
            }
        });
    }

    /**
     * Starts an adapter load for bidding (isBidding true) or as a preload (false). It records the
     * strategy in loadStartedKeys, announces the start to the source listener and loads on the
     * main thread. No per-source timeout is armed here. A missing adapter or a throwable goes to
     * notifyPreloadResult instead of the waterfall path.
     */
    public void loadBiddingPrice(final AdStrategy strategy, final boolean isBidding) {
        try {
            TBVivaLogUtil.i("-------------adapterLoadBiddingPrice------------" + strategy.getName()
                    + " " + strategy.getChannelId() + ":" + isBidding);
            final String channelClassName = AdapterFactory.getAdapterClassName(strategy);
            if (!TextUtils.isEmpty(channelClassName)) {
                final TBVivaAdBaseAdapter adapter = createAdapter(this.adRequest, strategy, channelClassName, this);
                if (adapter != null) {
                    trackLoadEvent(strategy);
                    adRequest.setLoadId(loadId);
                    strategy.setLoadId(loadId);
                    strategy.setLoadStarted(true);
                    loadStartedKeys.add(strategy.getUniqueKey());
                    TBVivaAdSourceStatusListener adSourceStatusListener = getSourceStatusListener();
                    if (adSourceStatusListener != null) {
                        AdInfo adInfo = new AdInfo(strategy);
                        adInfo.fillData(adRequest);
                        if (isBidding) {
                            adSourceStatusListener.onAdSourceBiddingStart(adInfo);
                        }
                        adSourceStatusListener.onAdSourceLoadStart(adInfo);
                    }
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            adapter.loadInnerAd(TBVivaAd.sharedAds().getActivity(), null, adRequest, strategy, isBidding);
                        }
                    });
                } else {
                    notifyPreloadResult(isBidding, strategy, new TBVivaAdapterError(TBVivaError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(), TBVivaError.ERROR_NOT_FOUND_ADAPTER.getMessage()));
                }
            } else {
                notifyPreloadResult(isBidding, strategy, new TBVivaAdapterError(TBVivaError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(), TBVivaError.ERROR_NOT_FOUND_ADAPTER.getMessage()));
            }
        } catch (Throwable e) {
            notifyPreloadResult(isBidding, strategy, new TBVivaAdapterError(TBVivaError.ERROR_AD_REQUEST.getErrorCode(), e.getMessage()));
        }

    }

    /**
     * Tears the controller down: everything queued on its handler is removed, the adapters of the
     * current waterfall are taken out of the pool and destroyed, the loader is destroyed and the
     * listeners are dropped. isDestructed only goes into the destroy report.
     */
    public void destroyAd(boolean isDestructed) {
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
        if (waterfallStrategies != null) {
            for (AdStrategy strategy : waterfallStrategies) {
                TBVivaAdBaseAdapter adapter = getAdapter(strategy);
                if (adapter != null) {
                    TBVivaLogUtil.i("---controller destroy adAdapter " + adapter.getClass().getSimpleName());
                    AdapterPool.getInstance().remove(adapter);
                    adapter.destroy();
                }
            }
        }

        if (biddingLoader != null) {
            biddingLoader.destroy();
        }
        loadListener = null;
        playListener = null;

        setSourceStatusListener(null);
        readyToOut = false;
        reportDestroy(isDestructed, loadId, adRequest, null);
        clearAdapters();
    }

    /**
     * True when the status is Ready and some waterfall strategy in the ready map is unexpired with
     * an adapter ready for it; this also sets callbackFired. When the status is Ready but no
     * strategy qualifies, an ERROR_ALLAD_NOT_READY event is reported. A throwable gives false.
     */
    public boolean isReady() {
        try {
            if (adStatus != AdStatus.AdStatusReady) {
                return false;
            }
            for (AdStrategy strategy : waterfallStrategies) {
                TBVivaError expireError = ExpiryChecker.checkExpired(strategy);
                TBVivaLogUtil.d(TBVivaLogUtil.TAG, strategy.getName() + "------------isReady(isExpired)------------" + strategy.isExpired());
                if (strategiesByKey.containsValue(strategy) && !strategy.isExpired() && expireError == null) {
                    TBVivaAdBaseAdapter adapter = getAdapter(strategy);
                    if (adapter != null) {
                        if (adapter.isReady(strategy)) {
                            callbackFired = true;
                            return true;
                        }
                    }
                }
            }
            trackErrorEvent(null, "ready", TBVivaError.ERROR_ALLAD_NOT_READY.getErrorCode(), "", TBVivaError.ERROR_ALLAD_NOT_READY.getMessage());

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public List<AdInfo> getAdInfoList() {
        try {
            if (adStatus != AdStatus.AdStatusReady) {
                return null;
            } else {
                if (strategiesByKey != null && strategiesByKey.size() > 0) {
                    List<AdInfo> list = new ArrayList<>();
                    for (Map.Entry<String, AdStrategy> entry : strategiesByKey.entrySet()) {
                        AdStrategy strategy = entry.getValue();
                        if (!strategy.isExpired()) {
                            AdInfo adInfo = new AdInfo(strategy);
                            adInfo.fillData(adRequest);
                            list.add(adInfo);
                        }
                    }
                    return list;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void onLoadError(final AdStrategy strategy, final TBVivaAdapterError error) {
        TBVivaLogUtil.i(TBVivaLogUtil.TAG, "------------notifyPreloadTimeOut------------" + strategy.getName());
        adapterDidFailToLoadAd(getAdapter(strategy), strategy, error);
    }

    /**
     * Result of findReadyAdapter: with a non-null callback, exactly one of these methods is called
     * per lookup.
     */
    interface PlayCallback {
        void onFailure(TBVivaError error);

        void onReady(TBVivaAdBaseAdapter adapter, AdStrategy strategy);
    }

    /**
     * Receives the outcome of manual loads on the main thread, and automatic loads use
     * autoAdLoadListener instead. A cached ready ad inside the validity window is also reported
     * here as a success.
     */
    public interface LoadListener {
        void onVideoAdLoadSuccess(String placementId);

        void onVideoAdLoadFail(TBVivaError error, String placementId);
    }

    /**
     * Play error and close arrive through postToMain. The other events come on the UI thread when
     * the SDK holds an activity, and otherwise on the calling thread.
     */
    public interface PlayListener {
        /**
         * playStartNotified is false for a strategy's first start and true for any repeat.
         */
        void onVideoAdPlayStart(AdInfo adInfo, boolean playStartNotified);

        void onVideoAdPlayEnd(AdInfo adInfo);

        void onVideoAdPlayError(TBVivaError error, String placementId);

        void onVideoAdClicked(AdInfo adInfo);

        void onVideoAdClosed(AdInfo adInfo);

        void onVideoAdReward(AdInfo adInfo, TBVivaRewardInfo rewardInfo);
    }
}
