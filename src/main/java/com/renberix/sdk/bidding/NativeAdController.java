/*
 * Runs the load of one native ad placement. A BiddingLoader first collects bid tokens, bid prices
 * and preloads from the network adapters. It then hands back an ordered strategy list, and this
 * controller loads that list through adapters until one returns native data or every strategy has
 * failed. Adapter callbacks arrive through the connector methods and branch on isPreloadMode:
 * while it is false, results go to the bidding or preload listener, and once the strategies are
 * ready they drive the waterfall. A Handler carries two timers, message 1000 for the whole load
 * and message 2000 for each strategy, while adStatus and readyToOut stop a load from reporting
 * success or failure twice. Callers run loadAd, read getNativeDataList after success, and call
 * destroy to release adapters and timers.
 */
package com.renberix.sdk.bidding;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.egrows.sdk.sdk.common.ClientMetadata;
import com.egrows.sdk.sdk.common.json.JSONSerializer;
import com.egrows.sdk.sdk.common.models.AdStatus;
import com.egrows.sdk.sdk.logger.SGVivaLog;
import com.renberix.sdk.TBVivaAd;
import com.renberix.sdk.TBVivaAdRequest;
import com.renberix.sdk.TBVivaAdSourceStatusListener;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.base.TBVivaAdNativeConnector;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.base.TBVivaLogUtil;
import com.renberix.sdk.custom.TBVivaAdBaseAdapter;
import com.renberix.sdk.models.AdInfo;
import com.renberix.sdk.models.FreEntity;
import com.renberix.sdk.natives.TBVivaNativeData;
import com.renberix.sdk.point.PointEntityWMError;
import com.renberix.sdk.point.PointEntityWind;
import com.renberix.sdk.strategy.AdConfigManager;
import com.renberix.sdk.strategy.AdEventDispatcher;
import com.renberix.sdk.strategy.AdStrategy;
import com.renberix.sdk.strategy.AutoLoadCallback;
import com.renberix.sdk.strategy.BiddingLoader;
import com.renberix.sdk.strategy.FreqLimitRecorder;
import com.renberix.sdk.strategy.LoadConfig;
import com.renberix.sdk.utils.AdapterPool;
import com.renberix.sdk.utils.AdapterFactory;
import com.renberix.sdk.utils.PointReporter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

/**
 * Keeps one placement's request for its whole life. Each loadAd reuses the same maps, lists and
 * BiddingLoader, clearing them at the start of the load instead of building a new controller.
 */
public class NativeAdController extends AggregateAdLoader implements TBVivaAdNativeConnector {

    /**
     * Read once from the request at construction and passed back in every load-result callback, so
     * a later loadAd with another request object does not change it.
     */
    private final String placementId;
    /**
     * The strategy that won the last successful load; getNativeDataList copies its expiry time
     * onto cached data, so it must be set before that cache is filled.
     */
    private AdStrategy currentStrategy;

    /**
     * Builds the empty per-load containers and the timer handler. The handler runs on the looper
     * returned by getTobidHandlerLooper, so both timeout messages run there and not on the
     * caller's thread.
     */
    public NativeAdController(Context context, TBVivaAdRequest adRequest, NativeAdListener listener) {
        this.context = context;
        this.listener = listener;
        this.waterfallStrategies = new ArrayList<>();
        this.nativeDataMap = new HashMap<>();
        this.cachedNativeData = new ArrayList<>();
        this.initErrorsByKey = new HashMap<>();
        this.adRequest = adRequest;
        placementId = adRequest.getPlacementId();
        try {
            // If building the handler throws, the exception is swallowed and handler stays null;
            // notifyLoadFail checks for that and then reports only to autoAdLoadListener.
            handler = new Handler(TBVivaAd.sharedAds().getTobidHandlerLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        // Overall load timeout, sent by startLoading with the configured delay and
                        // removed on success, on every-strategy failure and on most load failures.
                        case 1000:
                            // A stale timer does nothing once the load has reached Ready, or once
                            // notifyBidLosses has reset the status to None.
                            if (adStatus != AdStatus.AdStatusLoading) {
                                return;
                            }
                            TBVivaLogUtil.e("------------loadAd------------Timeout------------" + loadId);
                            // Before the load is failed, the strategy returned by getReadyStrategy
                            // gets one last chance to deliver; the branches below differ by how
                            // that strategy was loaded.
                            handleStrategyResult(biddingLoader);
                            AdStrategy strategy = getReadyStrategy();
                            if (strategy != null) {
                                strategy.setTimeoutState(1);
                                if (strategy.getBidType() == 1) {
                                    if (strategy.getBidLoadType() == 1) {
                                        // initAndLoadAdapter returns true only when a bidding
                                        // adapter that had already loaded is reused and delivered
                                        // at once; if it merely starts a new load it returns
                                        // false, and the code below still fails the whole load.
                                        if (initAndLoadAdapter(strategy)) return;
                                    } else if (strategy.getBidLoadType() == 0 && strategy.isPreloadSuccess()) {
                                        TBVivaAdBaseAdapter adapter = getAdapter(strategy);
                                        if (adapter != null) {
                                            adapterDidLoadNativeAdSuccessAd(adapter, strategy, adapter.getNativeAdDataList());
                                            return;
                                        }
                                    }
                                } else if (strategy.isPreloadStrategy()) {
                                    if (strategy.isPreloadSuccess()) {
                                        TBVivaAdBaseAdapter adapter = getAdapter(strategy);
                                        if (adapter != null) {
                                            // The pending flag is cleared first because
                                            // adapterDidLoadNativeAdSuccessAd returns early for a
                                            // pending preload strategy and would then never reach
                                            // onLoadSuccess.
                                            strategy.setPreloadPending(false);
                                            adapterDidLoadNativeAdSuccessAd(adapter, strategy, adapter.getNativeAdDataList());
                                            return;
                                        }
                                    }
                                } else {
                                    // Any other strategy is delivered only if its adapter reports
                                    // a finished load, and it goes straight to onLoadSuccess,
                                    // skipping the canReadyWhenSuccess check.
                                    TBVivaAdBaseAdapter adapter = getAdapter(strategy);
                                    if (adapter != null && adapter.isLoadSuccess()) {
                                        onLoadSuccess(adapter, strategy, adapter.getNativeAdDataList());
                                        return;
                                    }
                                }
                            }

                            // No strategy could deliver. notifyBidLosses sets adStatus to None, so
                            // a late adapter success is ignored by onLoadSuccess; the loader is
                            // then stopped, losses are reported, and the load fails with the
                            // timeout error.
                            notifyBidLosses();
                            if (biddingLoader != null) {
                                biddingLoader.finishLoad();
                            }
                            notifyTimeOutLosses(adRequest, waterfallStrategies, loadId);
                            handleLoadError(TBVivaError.ERROR_LOAD_AD_TIME_OUT, null);
                            break;
                        // Per-strategy timeout; msg.obj is the AdStrategy that
                        // loadAdapterWithTimeout used as the message token.
                        case 2000:
                            try {
                                if (msg.obj instanceof AdStrategy) {
                                    AdStrategy timedOutStrategy = (AdStrategy) msg.obj;
                                    TBVivaAdapterError error = new TBVivaAdapterError(TBVivaError.ERROR_CHANNEL_LOAD_AD_TIME_OUT.getErrorCode(),
                                            TBVivaError.ERROR_CHANNEL_LOAD_AD_TIME_OUT.getMessage());
                                    // Handled as an ordinary adapter failure with a null adapter.
                                    // Its channel-timeout code is the one code that
                                    // adapterDidFailToLoadAd keeps out of onAdSourceLoadFailed.
                                    NativeAdController.this.adapterDidFailToLoadAd(null, timedOutStrategy, error);
                                }
                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                            }
                            break;
                    }
                }
            };
        } catch (Exception ignored){}
    }

    /**
     * Shared by every controller in the process and held weakly, so runOnExecutor builds a new
     * executor whenever the old one is gone or shut down.
     */
    private static WeakReference<ExecutorService> executorRef;
    /**
     * Set by loadPreload and cleared at each new load; it receives results while isPreloadMode is
     * false.
     */
    private AutoLoadCallback.PreloadListener preloadListener;
    /**
     * Set by loadBidding and dropped once the loader reports strategies ready or a load failure.
     */
    private BiddingLoader.BiddingPriceListener biddingListener;

    /**
     * Reports a failed load at most once per readyToOut cycle. loadAd resets readyToOut to false
     * before it checks filters, and destroy also resets it.
     */
    private void notifyLoadFail(final TBVivaError error) {
        try {
            if (readyToOut) {
                return;
            }
            readyToOut = true;
            // Auto or refresh loads (hasLoaded true), or a controller without a handler, never
            // reach the public listener; only a refresh load with an autoAdLoadListener is told.
            if (handler == null || hasLoaded) {
                if (this.hasLoaded && autoAdLoadListener != null) {
                    autoAdLoadListener.onAutoAdLoadFail(error, placementId);
                }
            } else {
                // A request refused because a load is already running, or because it came too soon
                // after the last one, leaves readyToOut open and keeps the 1000 timer, so the load
                // still in progress can report its own result.
                if ((error != null && error.getErrorCode() == TBVivaError.ERROR_AD_LOAD_FAIL_LOADING.getErrorCode())
                        || (error != null && error.getErrorCode() == TBVivaError.ERROR_AD_LOAD_FAIL_INTERVAL.getErrorCode())) {
                    readyToOut = false;
                } else {
                    handler.removeMessages(1000);
                }
                // The listener is read inside the posted task, so a destroy that nulls it before
                // the task runs stops the callback.
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            // Resets the play stage to 0 before the failure callback so the
                            // controller shows no loaded ad.
                            playStage = 0;
                            listener.onVideoAdLoadFail(error, placementId);
                        }
                    }
                });
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * The failure is reported with the bidding loader's error details when a loader exists, and
     * only then is the caller notified; exceptions from either step are printed and dropped.
     */
    private void handleLoadError(TBVivaError error, AdStrategy strategy) {
        try {
            reportLoadFail(strategy, biddingLoader != null ? biddingLoader.getErrorInfo() : null, loadId, adRequest, error);
            notifyLoadFail(error);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends an error point for one stage, such as "ready" or "play". The load id falls back to the
     * controller's current loadId when there is no strategy, and the execution scene is "0" in the
     * waterfall phase and "1" before it.
     */
    private void reportPointEvent(AdStrategy strategy, String pointType, int errorCode, String errorMsg, String errorAdapter) {
        TBVivaLogUtil.i("-------show " + pointType);
        PointReporter.reportError("error", pointType, adRequest, strategy, errorCode, errorMsg, errorAdapter, new PointReporter.PointExtraCallback() {
            @Override
            public void onAddExtra(Object o) {
                if (o instanceof PointEntityWind) {
                    PointEntityWind pointEntity = (PointEntityWind) o;
                    pointEntity.setExecution_scene(isPreloadMode ? "0" : "1");
                    pointEntity.setLoad_id(strategy != null ? strategy.getLoadId() : loadId);
                }
            }
        });
    }

    /**
     * Routes a failure during the bidding phase to whichever listener started it: true goes to the
     * bidding-price listener, false goes to the preload listener with stage "ready". Each listener
     * is copied to a local first so a concurrent reset cannot null it between the check and the
     * call.
     */
    private void dispatchLoadFailure(boolean isBiddingPrice, AdStrategy strategy, TBVivaAdapterError error) {
        if (isBiddingPrice) {
            final BiddingLoader.BiddingPriceListener listener = biddingListener;
            if (listener != null) {
                listener.onBiddingFail(strategy, error);
            }
        } else {
            final AutoLoadCallback.PreloadListener listener = preloadListener;
            if (listener != null) {
                listener.onPreloadFail(strategy, error, "ready");
            }
        }
    }

    /**
     * Moves adapter work that needs initialising off the calling thread. The type values used
     * here, 1, 2 and 3, are the ones onAdapterLoad switches on.
     */
    private void runOnExecutor(final int type, final AdStrategy strategy) {
        try {
            // Rebuilds the shared executor when the weak reference was never set, was cleared by
            // garbage collection, or points to a shut-down executor.
            if (executorRef == null || executorRef.get() == null || executorRef.get().isShutdown()) {
                executorRef = new WeakReference<>(createExecutorService("tobid_native"));
            }
            submitLoadTask(executorRef.get(), type, strategy, adRequest);
        } catch (Exception ignore) {
        }
    }

    private void loadAdapterWithTimeout(AdStrategy strategy, final TBVivaAdBaseAdapter adapter) {
        // schedule a per-channel load timeout
        handler.removeMessages(2000, strategy);
        // Any older timeout for this strategy has just been removed, so reloading a strategy
        // leaves exactly one pending timer for it.
        Message timeoutMsg = Message.obtain(handler, 2000, strategy);
        // A strategy timeout of 0 means none was configured, so the 15000 ms field default is
        // used; for example, a strategy with 3000 waits 3000 ms, and one with 0 waits 15000 ms.
        long sendDelay = strategy.getLoadTimeout() != 0 ? strategy.getLoadTimeout() : loadTimeout;
        handler.sendMessageDelayed(timeoutMsg, sendDelay);
        // notify source listener that load flow has started
        TBVivaAdSourceStatusListener sourceStatusListener = getSourceStatusListener();
        // Marked as started before the listener is told, whether or not a source listener exists.
        strategy.setLoadStarted(true);
        if (sourceStatusListener != null) {
            final AdInfo adInfo = new AdInfo(strategy);
            adInfo.fillData(adRequest);
            if (strategy.isBiddingStrategy()) {
                // loadBiddingPrice adds the unit id to loadStartedKeys after it has already
                // announced the start, so a bidding strategy that went through bidding is not
                // announced a second time here.
                if (!loadStartedKeys.contains(strategy.getUnitId())) {
                    sourceStatusListener.onAdSourceBiddingStart(adInfo);
                    sourceStatusListener.onAdSourceLoadStart(adInfo);
                }
            } else {
                sourceStatusListener.onAdSourceLoadStart(adInfo);
            }
        }
        // register adapter in the pool
        AdapterPool.getInstance().add(adapter);
        // dispatch the actual load call, with activity if available
        postToMain(new Runnable() {
            // The load runs on the main thread, with the context passed only when it is an
            // Activity. notifyBidWin runs in the same task, right after loadInnerAd.
            @Override
            public void run() {
                if (context != null && (context instanceof Activity)) {
                    adapter.loadInnerAd((Activity) context, null, adRequest, strategy, false);
                } else {
                    adapter.loadInnerAd(null, null, adRequest, strategy, false);
                }
                notifyBidWin(strategy, adapter);
            }
        });
    }

    /**
     * Used for preload and backup strategies whose load started earlier. It replays that outcome
     * into the normal success or failure path, so these strategies are not loaded again.
     */
    private void checkLoadStatus(AdStrategy strategy) {
        if (strategy.isPreloadSuccess()) {
            TBVivaAdBaseAdapter adapter = getAdapter(strategy);
            if (adapter != null) {
                adapterDidLoadNativeAdSuccessAd(adapter, strategy, adapter.getNativeAdDataList());
            } else {
                // getAdapter has just returned null, so the failure is reported with a null
                // adapter.
                adapterDidFailToLoadAd(getAdapter(strategy), strategy, new TBVivaAdapterError(
                        TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "sts is not find adapter"));
            }
        } else if (strategy.isPreloadFailed()) {
            // Uses the error saved when the preload failed, or a generic adapter-load error if
            // none was saved.
            TBVivaAdapterError preloadError = strategy.getPreloadAdapterError();
            if (preloadError == null) {
                preloadError = new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "getPreloadAdapterError is null");
            }
            adapterDidFailToLoadAd(getAdapter(strategy), strategy, preloadError);
        } else {
            // Still loading: nothing is done here, and the adapter's own success or failure
            // callback finishes the strategy later.
            TBVivaLogUtil.i(TBVivaLogUtil.TAG, "------------checkLoadStatus------------isLoading------------" + strategy.getName());
        }
    }

    /**
     * Sends the "load" point for a strategy. It adds the load id, is_out_sdk "1", the scene flag,
     * the waterfall load model and concurrency when a config exists, and two privacy flags.
     */
    private void reportLoadEvent(final AdStrategy strategy) {
        PointReporter.report("load", adRequest, strategy, new PointReporter.PointExtraCallback() {
            @Override
            public void onAddExtra(Object o) {
                if (o instanceof PointEntityWind) {
                    PointEntityWind pointWind = (PointEntityWind) o;
                    pointWind.setLoad_id(loadId);
                    pointWind.setIs_out_sdk("1");
                    pointWind.setExecution_scene(isPreloadMode ? "0" : "1");
                    if (waterfallConfig != null) {
                        pointWind.setLoad_model(String.valueOf(waterfallConfig.loadModel));
                        pointWind.setConcurrent_count(String.valueOf(waterfallConfig.concurrentCount));
                    }
                    Map<String, String> gdprMap = new HashMap<>();
                    // Each flag is "0" when the privacy check passes and "1" otherwise; an adult
                    // user gives is_minor "0", and personalised ads enabled gives
                    // is_unpersonalized "0".
                    gdprMap.put("is_minor", PrivacyConfig.getInstance().isAdultUser() ? "0" : "1");
                    gdprMap.put("is_unpersonalized", PrivacyConfig.getInstance().isPersonalizedAdsEnabled() ? "0" : "1");
                    pointWind.setOptions(gdprMap);
                }
            }
        });

    }

    @Override
    protected void onAdapterLoad(int callbackType, AdStrategy strategy) {
        if (callbackType == 1) {
            loadBiddingPrice(strategy, false);
        } else if (callbackType == 2) {
            loadBiddingPrice(strategy, true);
        } else if (callbackType == 3) {
            initAndLoadAdapter(strategy);
        }
    }

    /**
     * Starts a fresh bidding round. It issues a new random load id, returns to the pre-waterfall
     * phase (isPreloadMode false), and forgets the old preload listener and callbackReady flag.
     */
    private void startNewLoad() {
        loadId = UUID.randomUUID().toString();
        adRequest.setLoadId(loadId);
        this.isPreloadMode = false;
        this.preloadListener = null;
        this.callbackReady = false;
        // The loader and its callback are created only on the first fresh load and reused after
        // that; the callback reads the controller's fields at call time, so it always sees the
        // current load.
        if (biddingLoader == null) {
            biddingLoader = new BiddingLoader(this, new BiddingLoader.StrategyCallback() {
                @Override
                public void onStrategiesReady(List<AdStrategy> strategies, LoadConfig loadConfig) {
                    // Switches to the waterfall phase. Later adapter callbacks are handled as
                    // waterfall results, and the bidding listener is dropped so stray bidding
                    // callbacks are discarded.
                    isPreloadMode = true;
                    if (biddingListener != null) {
                        biddingListener = null;
                    }
                    waterfallStrategies = strategies;
                    waterfallConfig = loadConfig;
                }

                @Override
                public void onAdapterLoadError(AdStrategy strategy, TBVivaError error) {
                    // Loader-side errors are wrapped as adapter errors so they follow the same
                    // failure path as adapter callbacks.
                    adapterDidFailToLoadAd(null, strategy, new TBVivaAdapterError(error.getErrorCode(), error.getMessage()));
                }

                @Override
                public void loadPassFilter(AdStrategy strategy) {
                    // Called for each waterfall strategy allowed to load. Preload strategies
                    // replay their earlier outcome; the others load now, on the executor when the
                    // adapter still needs initialising and has not already loaded.
                    try {
                        TBVivaLogUtil.i("----WMSController--adapterLoadPassFilter: " + needInitAdapter(strategy) + " " + strategy.getName());
                        if (strategy.isPreloadStrategy()) {
                            checkLoadStatus(strategy);
                        } else {
                            String adapterClass = AdapterFactory.getAdapterClassName(strategy);
                            TBVivaAdBaseAdapter adapter = createAdapter(adRequest, strategy, adapterClass, NativeAdController.this);
                            if (needInitAdapter(strategy) && adapter != null && !adapter.isLoadSuccess()) {
                                runOnExecutor(3, strategy);
                            } else {
                                initAndLoadAdapter(strategy);
                            }
                        }
                    } catch (Exception ignore){}
                }

                @Override
                public void loadPassFilterBackup(AdStrategy strategy) {
                    TBVivaLogUtil.i(TBVivaLogUtil.TAG, "------------adapterLoadPassFilterBackup------------" + strategy.getName());
                    // Backup strategies replay their stored outcome like preload ones. Unlike
                    // loadPassFilter, this decides on needInitAdapter alone, without checking
                    // whether the adapter already loaded.
                    if (strategy.isBackupStrategy() || strategy.isPreloadStrategy()) {
                        checkLoadStatus(strategy);
                    } else {
                        if (needInitAdapter(strategy)) {
                            runOnExecutor(3, strategy);
                        } else {
                            initAndLoadAdapter(strategy);
                        }
                    }
                }

                @Override
                public void onLoadFail(TBVivaError error, String failReason, List<AdStrategy> preloadStrategies) {
                    // Also enters the waterfall phase and drops the bidding listener, so late
                    // bidding callbacks cannot restart anything.
                    isPreloadMode = true;
                    if (biddingListener != null) {
                        biddingListener = null;
                    }
                    // Once callbackReady is set, this failure is not reported.
                    if (callbackReady) {
                        return;
                    }
                    notifyBidLosses();
                    // Load state is reset and the preload strategies are classified before the
                    // failure is reported, with no strategy attached.
                    classifyStrategies(preloadStrategies, adRequest);
                    handleLoadError(error, null);
                }

                @Override
                public Map<String, String> loadBidToken(AdStrategy strategy) {
                    return adapterLoadBidToken(strategy);
                }

                @Override
                public void loadPreload(AdStrategy strategy, AutoLoadCallback.PreloadListener listener) {
                    // The listener is stored before the load starts, so any result, even one that
                    // arrives at once, has a receiver.
                    preloadListener = listener;
                    if (needInitAdapter(strategy)) {
                        runOnExecutor(1, strategy);
                    } else {
                        loadBiddingPrice(strategy, false);
                    }
                }

                @Override
                public void loadBidding(AdStrategy strategy, BiddingLoader.BiddingPriceListener listener) {
                    // The bidding listener is set before the price load starts, for the same
                    // reason as the preload listener above.
                    biddingListener = listener;
                    if (needInitAdapter(strategy)) {
                        runOnExecutor(2, strategy);
                    } else {
                        loadBiddingPrice(strategy, true);
                    }
                }
            });
        }
        // Starts on every load, whether the loader was just created or reused, and shares this
        // controller's handler with the loader.
        biddingLoader.start(this.adRequest, this, handler);
    }

    /**
     * Asks a strategy's adapter for its bidding token map. It returns null when no adapter class
     * is mapped, when no adapter can be created, when the adapter returns nothing, or when
     * anything throws.
     */
    public Map<String, String> adapterLoadBidToken(AdStrategy strategy) {
        try {
            TBVivaLogUtil.i("------------adapterLoadBidToken------------" + strategy.getName());
            String adapterName = AdapterFactory.getAdapterClassName(strategy);
            Map<String, String> bidTokenInfo;
            if (TextUtils.isEmpty(adapterName)) {
                return null;
            }
            TBVivaAdBaseAdapter adapter = createAdapter(adRequest, strategy, adapterName, this);
            if (adapter != null) {
                adRequest.setLoadId(loadId);
                strategy.setLoadStarted(true);
                strategy.setLoadId(loadId);
                TBVivaAdSourceStatusListener sourceStatusListener = getSourceStatusListener();
                final AdInfo adInfo = new AdInfo(strategy);
                adInfo.fillData(adRequest);
                if (sourceStatusListener != null) {
                    sourceStatusListener.onAdSourceBiddingStart(adInfo);
                }

                // The adapter gets an Activity only when the controller's context is one;
                // otherwise it gets null.
                if (context == null || !(context instanceof Activity)) {
                    bidTokenInfo = adapter.loadBidding(null, adRequest, strategy);
                } else {
                    bidTokenInfo = adapter.loadBidding((Activity) context, adRequest, strategy);
                }
                // A null token map is reported to the source listener as a bidding failure but is
                // still returned to the loader as null.
                if (bidTokenInfo == null && sourceStatusListener != null) {
                    sourceStatusListener.onAdSourceBiddingFailed(adInfo,
                            new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(),
                                    "adapterLoadBidToken is null"));
                }
                return bidTokenInfo;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return null;
    }

    /**
     * Public entry point. It resets the per-load counters, runs the request filters, and either
     * starts loading or reports the filter's error.
     */
    public void loadAd(TBVivaAdRequest adRequest, boolean isPreload) {
        retryCount = 0;
        callbackFired = false;
        // true marks an auto or refresh load, whose results go to autoAdLoadListener instead of
        // the public listener.
        this.hasLoaded = isPreload;
        playStage = 0;
        WindFilterResult result = checkRequestFilters(isPreload, adRequest);
        TBVivaLogUtil.i("-------loadAd:--status " + playStage);
        // Opens readyToOut again so the previous load's reported failure does not block a failure
        // from this one.
        readyToOut = false;
        this.adRequest.isLoadToOut = false;
        TBVivaError error;
        switch (result) {
            case WindFilterKeepGoing:
                TBVivaLogUtil.i("WindFilterKeepGoing");
                startLoading(adRequest, false, isPreload);
                return;
            case WindFilterInit:
                TBVivaLogUtil.e("WindFilterInit");
                // An empty application id means the SDK was never set up; otherwise the set-up
                // step failed.
                error = TextUtils.isEmpty(TBVivaAd.mAppId) ? TBVivaError.ERROR_NOT_INIT : TBVivaError.ERROR_INIT_EXCEPTION;
                break;
            case WindFilterParameter:
                TBVivaLogUtil.e("WindFilterParameter");
                error = TBVivaError.ERROR_PLACEMENT_ID_IS_EMPTY;
                break;
            case WindFilterAdCount:
                TBVivaLogUtil.e("WindFilterAdCount");
                error = TBVivaError.ERROR_AD_COUNT_IS_EMPTY;
                break;
            case WindFilterGdpr:
                TBVivaLogUtil.e("WindFilterGdpr");
                error = TBVivaError.ERROR_GDPR_DENIED;
                break;
            case WindFilterLoadingBreak:
                TBVivaLogUtil.e("WindFilterLoadingBreak");
                error = TBVivaError.ERROR_AD_LOAD_FAIL_LOADING;
                break;
            case WindFilterLoadInterval:
                TBVivaLogUtil.e("WindFilterLoadInterval");
                error = TBVivaError.ERROR_AD_LOAD_FAIL_INTERVAL;
                break;
            // Any other filter result ends the call without a callback.
            default:
                return;
        }
        notifyLoadFail(error);
    }

    /**
     * Marks the load as running, arms the overall timeout, clears what the previous load left
     * behind, and then either starts a new bidding round or reuses the last strategies.
     */
    public void startLoading(TBVivaAdRequest adRequest, boolean useLastStrategy, boolean isPreload) {
        adStatus = AdStatus.AdStatusLoading;
        ClientMetadata.setUserId(adRequest.getUserId());

        long loadTimeout = AdConfigManager.getInstance().getLoadTimeout(adRequest.getPlacementId());
        // Only a positive configured timeout arms message 1000; with 0 or a negative value, only
        // the per-strategy timers can end a stuck load.
        if (loadTimeout > 0) {
            handler.sendMessageDelayed(Message.obtain(handler, 1000), loadTimeout);
        }

        // These three containers are cleared on every load; without that, the all-failed count and
        // getNativeDataList would mix in results from the previous load.
        initErrorsByKey.clear();
        nativeDataMap.clear();
        cachedNativeData.clear();
        this.hasLoaded = isPreload;
        if (this.adRequest != null) {
            // The stored request is marked as a refresh when this is an auto load.
            this.adRequest.setRefreshRequest(hasLoaded);
        }
        // A fresh load empties the strategy list before the loader fills it again through
        // onStrategiesReady; reuse keeps the list and asks the loader to replay it.
        if (!useLastStrategy) {
            TBVivaLogUtil.i(TBVivaLogUtil.TAG, "load ad not use lastStrategy loadId " + this.loadId);
            waterfallStrategies.clear();
            startNewLoad();
        } else {
            TBVivaLogUtil.i(TBVivaLogUtil.TAG, "load ad use lastStrategy loadId " + this.loadId);
            resetLoadState();
        }
    }

    /**
     * Final success step for the whole load. An empty or null list is turned into a failure for
     * this strategy, and a second success or a success after a timeout or reset is ignored by the
     * status checks.
     */
    public void onLoadSuccess(TBVivaAdBaseAdapter adapter, AdStrategy strategy, final List tvNativeData) {
        try {
            if (tvNativeData == null || tvNativeData.size() == 0) {
                adapterDidFailToLoadAd(adapter, strategy, new TBVivaAdapterError(TBVivaError.ERROR_AD_REQUEST.getErrorCode(),
                        "adapterDidLoadNativeAdSuccessAd but nativeADDataList size is null"));
                return;
            }
            playStage = 1;
            if (adapter != null) {
                strategy.setReadyTime(adapter.getAdapterReadyTime());
            }
            // The bidding loader is finished before the status checks, so even a success that gets
            // ignored stops it.
            if (this.biddingLoader != null) {
                this.biddingLoader.finishLoad();
            }
            // Ready means a success was already sent for this load.
            if (adStatus == AdStatus.AdStatusReady) {
                TBVivaLogUtil.d("has send notify nativeAd load success, don't do again");
                return;
            }
            // Any status other than Loading, such as None after notifyBidLosses, means the load
            // already ended.
            if (adStatus != AdStatus.AdStatusLoading) {
                TBVivaLogUtil.d("not do nativeAd load ad");
                return;
            }
            adStatus = AdStatus.AdStatusReady;
            // Cancels the overall timeout now that the load has a result.
            handler.removeMessages(1000);
            reportLoadReady(adapter, strategy, strategy.getLoadId(), this.adRequest);
            // Saved so getNativeDataList can take expiry times from the winning strategy.
            this.currentStrategy = strategy;
            SGVivaLog.i("----onLoadSuccess--mIsAutoLoad: " + hasLoaded + " autoListener:" + (autoAdLoadListener != null) + " " + placementId + " " + currentStrategy.getName());
            // A normal load tells the public listener on the main thread, with the native data
            // list; an auto load tells autoAdLoadListener directly on the current thread, with
            // only the placement id.
            if (!hasLoaded) {
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onVideoAdLoadSuccess(tvNativeData, placementId);
                        }
                    }
                });
            } else if (autoAdLoadListener != null) {
                autoAdLoadListener.onAutoAdLoadSuccess(placementId);
            }
        } catch (Exception ignore){}
    }

    @Override
    public void onLoadError(AdStrategy strategy, TBVivaAdapterError error) {
        TBVivaLogUtil.i(TBVivaLogUtil.TAG, "------------notifyPreloadTimeOut------------" + strategy.getName());
        adapterDidFailToLoadAd(getAdapter(strategy), strategy, error);
    }

    /**
     * Loads a strategy during the bidding phase, as a bidding price load when the flag is true or
     * as a preload when it is false. Errors here go only to the matching bidding or preload
     * listener through dispatchLoadFailure, not through adapterDidFailToLoadAd.
     */
    public void loadBiddingPrice(final AdStrategy strategy, final boolean isBiddingPrice) {
        try {
            TBVivaLogUtil.i("------adapterLoadBiddingPrice--c2c-" + strategy.getName() + ":" + isBiddingPrice);
            String adapterName = AdapterFactory.getAdapterClassName(strategy);
            if (TextUtils.isEmpty(adapterName)) {
                dispatchLoadFailure(isBiddingPrice, strategy, new TBVivaAdapterError(
                        TBVivaError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(),
                        TBVivaError.ERROR_NOT_FOUND_ADAPTER.getMessage()));
                return;
            }
            final TBVivaAdBaseAdapter adapter = createAdapter(adRequest, strategy, adapterName, this);
            if (adapter != null) {
                reportLoadEvent(strategy);
                adRequest.setLoadId(loadId);
                strategy.setLoadStarted(true);
                strategy.setLoadId(loadId);
                // Recording the unit id makes loadAdapterWithTimeout skip a repeat bidding start
                // and load start announcement for this strategy.
                loadStartedKeys.add(strategy.getUnitId());
                TBVivaAdSourceStatusListener sourceStatusListener = getSourceStatusListener();
                if (sourceStatusListener != null) {
                    AdInfo adInfo = new AdInfo(strategy);
                    adInfo.fillData(adRequest);
                    if (isBiddingPrice) {
                        sourceStatusListener.onAdSourceBiddingStart(adInfo);
                    }
                    sourceStatusListener.onAdSourceLoadStart(adInfo);
                }
                AdapterPool.getInstance().add(adapter);
                // Strategies that isSpecialChannel selects are loaded on the main thread; all
                // others load on the current thread, which may be the executor thread.
                if (isSpecialChannel(strategy)) {
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            if (context != null && (context instanceof Activity)) {
                                adapter.loadInnerAd((Activity) NativeAdController.this.context, null, adRequest, strategy, isBiddingPrice);
                            } else {
                                adapter.loadInnerAd(null, null, adRequest, strategy, isBiddingPrice);
                            }
                        }
                    });
                } else {
                    if (context != null && (context instanceof Activity)) {
                        adapter.loadInnerAd((Activity) NativeAdController.this.context, null, adRequest, strategy, isBiddingPrice);
                    } else {
                        adapter.loadInnerAd(null, null, adRequest, strategy, isBiddingPrice);
                    }
                }
            } else {
                dispatchLoadFailure(isBiddingPrice, strategy, new TBVivaAdapterError(TBVivaError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(), TBVivaError.ERROR_NOT_FOUND_ADAPTER.getMessage()));
            }
        } catch (Throwable throwable) {
            // A throw anywhere in this method, including inside loadInnerAd when it runs on the
            // current thread, becomes an ad-request error for the phase listener.
            dispatchLoadFailure(isBiddingPrice, strategy, new TBVivaAdapterError(TBVivaError.ERROR_AD_REQUEST.getErrorCode(), throwable.getMessage()));
        }

    }

    /**
     * Tears down the controller. It removes every pending timer and posted task from the handler,
     * destroys the adapter of each waterfall strategy, and stops the bidding loader.
     */
    public void destroy(final boolean isBlockDestroy) {
        try {
            if (handler != null) {
                // Removing all messages cancels both the overall timeout and every per-strategy
                // timeout.
                handler.removeCallbacksAndMessages(null);
            }
            if (waterfallStrategies != null) {
                for (AdStrategy strategy : waterfallStrategies) {
                    TBVivaAdBaseAdapter adapter = getAdapter(strategy);
                    if (adapter != null) {
                        TBVivaLogUtil.i(TBVivaLogUtil.TAG, "controller destroy adAdapter " + adapter.getClass().getSimpleName());
                        AdapterPool.getInstance().remove(adapter);
                        adapter.destroy();
                    }
                }
            }
            if (biddingLoader != null) {
                biddingLoader.destroy();
            }
            shownOfferIds.clear();
            // With the listener nulled, tasks posted earlier find it null and skip their
            // callbacks.
            listener = null;
            readyToOut = false;
            reportDestroy(isBlockDestroy, loadId, this.adRequest, null);
            // Adapters are cleared last, after the destroy report that still uses loadId and the
            // request.
            clearAdapters();
        } catch (Exception ignore){}
    }

    @Override
    public void adapterDidAdClick(final TBVivaAdBaseAdapter adapter, final AdStrategy strategy, final String offerId) {
        PointReporter.report("click", adRequest, strategy, new PointReporter.PointExtraCallback() {
            @Override
            public void onAddExtra(Object o) {
                if (o instanceof PointEntityWind) {
                    PointEntityWind pointWind = (PointEntityWind) o;
                    pointWind.setLoad_id(strategy.getLoadId());
                    pointWind.setOffer_id(offerId);
                    pointWind.setCurrency_coefficient(String.valueOf(strategy.getCurrencyCoefficient()));
                    Float f = strategy.getExchangeRate();
                    if (f != null) {
                        pointWind.setExchange_rate(String.valueOf(f));
                    }
                    fillPlatformRequestId(adapter, pointWind);
                }
            }
        });
    }

    @Override
    public void adapterDidFailToLoadAd(TBVivaAdBaseAdapter adapter, final AdStrategy strategy, TBVivaAdapterError rsp) {
        TBVivaLogUtil.e("adapterDidFailToLoadAd() called with: strategy = [" + strategy.getName() + "], error = [" + rsp + "]");
        // Bidding phase: the failure goes to the listener for the strategy's kind; a strategy that
        // is neither a bidding nor a preload strategy is only reported to the source listener.
        if (!isPreloadMode) {
            if (strategy.isBiddingStrategy()) {
                final BiddingLoader.BiddingPriceListener listener = biddingListener;
                if (listener != null) {
                    listener.onBiddingFail(strategy, rsp);
                }
            } else if (strategy.isPreloadStrategy()) {
                final AutoLoadCallback.PreloadListener preloadListener = this.preloadListener;
                if (preloadListener != null) {
                    preloadListener.onPreloadFail(strategy, rsp, "ready");
                }
            }
            TBVivaAdSourceStatusListener sourceStatusListener = getSourceStatusListener();
            // The source listener hears about each strategy at most once, by way of
            // resultNotified; per-channel timeout errors are never reported as a load failure
            // here.
            if (sourceStatusListener != null && strategy.isStatusReportEnabled() && !strategy.isResultNotified()
                    && rsp.getErrorCode() != TBVivaError.ERROR_CHANNEL_LOAD_AD_TIME_OUT.getErrorCode()) {
                strategy.setResultNotified(true);
                AdInfo adInfo = new AdInfo(strategy);
                adInfo.fillData(adRequest);
                sourceStatusListener.onAdSourceLoadFailed(adInfo, rsp);
            }
            return;
        }
        // Waterfall phase: the same once-only failure notice as in the bidding phase.
        TBVivaAdSourceStatusListener sourceStatusListener = getSourceStatusListener();
        if (sourceStatusListener != null && strategy.isStatusReportEnabled() && !strategy.isResultNotified()
                && rsp.getErrorCode() != TBVivaError.ERROR_CHANNEL_LOAD_AD_TIME_OUT.getErrorCode()) {
            strategy.setResultNotified(true);
            AdInfo adInfo = new AdInfo(strategy);
            adInfo.fillData(adRequest);
            sourceStatusListener.onAdSourceLoadFailed(adInfo, rsp);
        }
        // A strategy already marked as a failed preload skips the "ready" error point.
        if (!strategy.isPreloadFailed()) {
            reportPointEvent(strategy, "ready", rsp.getErrorCode(), rsp.getExternalErrorCode(), rsp.getMessage());
        }
        // Callbacks from strategies outside the current waterfall list, such as those from an
        // earlier load, fall through to the log line and change nothing.
        if (waterfallStrategies == null || waterfallStrategies.contains(strategy)) {
            handler.removeMessages(2000, strategy);
            // The key is name plus source id, for example "A-12"; the all-failed check below
            // counts distinct keys, so a strategy that fails twice still counts once.
            initErrorsByKey.put(strategy.getName() + "-" + strategy.getSourceId(), rsp);
            strategy.setLoadFailed(true, rsp);
            // A backup or preload strategy whose result was still pending only has its pending
            // flag cleared and stops here, without moving the waterfall on.
            if (strategy.isBackupStrategy()) {
                if (strategy.isBackupPending()) {
                    strategy.setBackupPending(false);
                    return;
                }
            } else if (strategy.isPreloadStrategy()) {
                // A preload strategy's listener is told the strategy is complete before the
                // pending check, so it hears about the result even when the method stops right
                // after.
                final AutoLoadCallback.PreloadListener preloadListener = this.preloadListener;
                if (preloadListener != null) {
                    preloadListener.onPreloadComplete(strategy);
                }
                if (strategy.isPreloadPending()) {
                    strategy.setPreloadPending(false);
                    return;
                }
            }
            // When findFailOutStrategy returns a strategy whose adapter already holds native data,
            // that data is delivered instead. retryCount limits this to 10 substitutions per
            // loadAd call, since only loadAd resets it.
            AdStrategy failOutStrategy = findFailOutStrategy(biddingLoader, strategy);
            if (failOutStrategy != null) {
                TBVivaAdBaseAdapter failOutAdapter = getAdapter(failOutStrategy);
                if (failOutAdapter != null && failOutAdapter.getNativeAdDataList() != null && failOutAdapter.getNativeAdDataList().size() > 0 && retryCount < 10) {
                    adapterDidLoadNativeAdSuccessAd(failOutAdapter, failOutStrategy, failOutAdapter.getNativeAdDataList());
                    retryCount++;
                    return;
                }
            }
            // Tells the loader about the failure only when no substitute was delivered.
            if (biddingLoader != null) {
                biddingLoader.onStrategyLoadFailed(strategy);
            }
            // For example, with 3 strategies and errors recorded for A-1, B-2 and C-3, the count 3
            // equals the size 3, so the load fails as no fill.
            boolean isFailed = initErrorsByKey.keySet().size() == waterfallStrategies.size();
            if (isFailed && adStatus == AdStatus.AdStatusLoading) {
                notifyBidLosses();
                handler.removeMessages(2000);
                handler.removeMessages(1000);
                TBVivaError adNoFillError = TBVivaError.ERROR_AD_NO_FILL;
                // The no-fill error's message is replaced by the JSON text from getErrorsJson
                // before the failure is reported with this last failing strategy.
                adNoFillError.setMessage(getErrorsJson());
                handleLoadError(adNoFillError, strategy);
            }
            return;
        }
        TBVivaLogUtil.i(TBVivaLogUtil.TAG, "adapterDidFailToLoadAd but is not current stage");
    }

    @Override
    public void adapterDidFailToPlayingAd(TBVivaAdBaseAdapter adapter, AdStrategy strategy, TBVivaAdapterError error) {
        try {
            TBVivaLogUtil.d(TBVivaLogUtil.TAG, "adapterDidFailToPlayingAd() called with: strategy = [" + strategy.getName() + "] " + error.toString());
            TBVivaError adPlayError = TBVivaError.ERROR_AD_PLAY;
            Map<String, TBVivaAdapterError> errorMap = new HashMap<>();
            errorMap.put(strategy.getName(), error);
            String json = JSONSerializer.Serialize(errorMap);
            adPlayError.setMessage(json);
            reportPointEvent(strategy, "play", error.getErrorCode(), error.getExternalErrorCode(), error.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void adapterDidLoadBiddingPriceSuccess(TBVivaAdBaseAdapter adBaseAdapter, AdStrategy strategy, String price) {
        TBVivaLogUtil.i("adapterDidLoadBiddingPriceSuccess() called with: strategy = [" + strategy.getName() + "], price = [" + price + "]");
        final BiddingLoader.BiddingPriceListener listener = biddingListener;
        if (listener != null) {
            listener.onBiddingSuccess(strategy, price);
        }
    }

    @Override
    public void adapterDidLoadNativeAdReady(TBVivaAdBaseAdapter adapter, final AdStrategy strategy, final List tvNativeData) {
        try {
            TBVivaLogUtil.i(TBVivaLogUtil.TAG, "adapterDidLoadNativeAdReady() called with: strategy = [" + strategy.getName() + "] ");
            TBVivaAdSourceStatusListener sourceStatusListener = getSourceStatusListener();
            if (sourceStatusListener != null && strategy.isStatusReportEnabled() && !strategy.isResultNotified()) {
                strategy.setResultNotified(true);
                AdInfo adInfo = new AdInfo(strategy);
                adInfo.fillData(adRequest);
                sourceStatusListener.onAdSourceLoadSuccess(adInfo);
            }
            PointReporter.report("ready", adRequest, strategy, new PointReporter.PointExtraCallback() {
                @Override
                public void onAddExtra(Object o) {
                    if (o instanceof PointEntityWind) {
                        PointEntityWind pointWind = (PointEntityWind) o;
                        pointWind.setLoad_id(strategy.getLoadId());
                        pointWind.setAd_cnt(String.valueOf(tvNativeData.size()));
                        pointWind.setExecution_scene(isPreloadMode ? "0" : "1");
                        if (waterfallConfig != null) {
                            pointWind.setLoad_model(String.valueOf(waterfallConfig.loadModel));
                            pointWind.setConcurrent_count(String.valueOf(waterfallConfig.concurrentCount));
                        }
                        fillPlatformRequestId(adapter, pointWind);
                    }
                }
            });
            AdEventDispatcher.getInstance().dispatch(0, adRequest.getPlacementId(), strategy, getRequestId(adapter));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void adapterDidLoadNativeAdSuccessAd(TBVivaAdBaseAdapter adapter, final AdStrategy strategy, List nativeADDataList) {
        TBVivaLogUtil.i("adapterDidLoadNativeAdSuccessAd() called with: strategy = [" + strategy.getName() + "] " + isPreloadMode);
        // Stored before the phase check, so data loaded during bidding is already there when
        // checkLoadStatus or getNativeDataList reads it later.
        if (nativeDataMap != null) {
            nativeDataMap.put(strategy.getUnitId(), nativeADDataList);
        }
        // Before the waterfall phase, success goes only to the preload listener.
        if (!isPreloadMode) {
            final AutoLoadCallback.PreloadListener preloadListener = this.preloadListener;
            if (preloadListener != null) {
                preloadListener.onPreloadSuccess(strategy, adapter);
            }
            return;
        }
        // Stale strategies from an earlier list are ignored; their data stays in the map until the
        // next startLoading or notifyBidLosses clears it.
        if (waterfallStrategies == null || waterfallStrategies.contains(strategy)) {
            handler.removeMessages(2000, strategy);
            strategy.setLoadSuccess(true);
            if (strategy.isBackupStrategy()) {
                if (strategy.isBackupPending()) {
                    strategy.setBackupPending(false);
                    return;
                }
            } else if (strategy.isPreloadStrategy()) {
                final AutoLoadCallback.PreloadListener preloadListener = this.preloadListener;
                if (preloadListener != null) {
                    preloadListener.onPreloadComplete(strategy);
                }
                if (strategy.isPreloadPending()) {
                    strategy.setPreloadPending(false);
                    return;
                }
            }
            // The load finishes with this strategy only if canReadyWhenSuccess allows it for this
            // loader and strategy; otherwise the success stays recorded on the strategy and the
            // map.
            if (!canReadyWhenSuccess(biddingLoader, strategy)) {
                return;
            }
            onLoadSuccess(adapter, strategy, nativeADDataList);
            return;
        }
        TBVivaLogUtil.i(TBVivaLogUtil.TAG, "adapterDidLoadAdSuccessAd but is not current stage");
    }

    @Override
    public void adapterDidShowLangPageAd(TBVivaAdBaseAdapter adapter, final AdStrategy strategy, final String offerId) {
        TBVivaLogUtil.i(TBVivaLogUtil.TAG, "adapterDidShowLangPageAd() called with: strategy = [" + strategy.getName() + "]");
        PointReporter.report("landing_page_show", adRequest, strategy, new PointReporter.PointExtraCallback() {
            @Override
            public void onAddExtra(Object o) {
                if (o instanceof PointEntityWind) {
                    PointEntityWind pointWind = (PointEntityWind) o;
                    pointWind.setLoad_id(strategy.getLoadId());
                    pointWind.setOffer_id(offerId);
                }
            }
        });
    }

    @Override
    public void adapterDidStartPlayingAd(TBVivaAdBaseAdapter adapter, final AdStrategy strategy, final String offerId) {
        playStage = 2;
        TBVivaLogUtil.i(getClass().getSimpleName() + "----adapterDidStartPlayingAd() called with: strategy = [" + strategy.getName() + "]");
        // Only non-empty offer ids that have not been seen are counted; the seen set is cleared
        // only by destroy, not by loadAd.
        if (!TextUtils.isEmpty(offerId) && !shownOfferIds.contains(offerId)) {
            shownOfferIds.add(offerId);
            FreqLimitRecorder.getInstance().record(new FreEntity(strategy.getChannelId(), adRequest.getPlacementId(), strategy.getSourceId()));
        }
        // getNativeDataList also refreshes the ready time on every cached item, as a side effect.
        List<TBVivaNativeData> nativeADDataList = getNativeDataList();
        if (nativeADDataList != null && nativeADDataList.size() > 0) {
            TBVivaNativeData tvNativeData = nativeADDataList.get(0);
            // The offer id is matched to the first native item's hashCode in decimal; for example,
            // a hashCode of 12345 needs offerId "12345". The strategy's firstPlayed flag keeps the
            // callback to one call per strategy.
            if (!TextUtils.isEmpty(offerId) && offerId.equals(String.valueOf(tvNativeData.hashCode())) && !strategy.isFirstPlayed()) {
                strategy.setFirstPlayed(true);
                if (listener != null) {
                    listener.onNativeAdFirstPlay();
                }
            }
        }
        // Copies the adapter's eCPM into the strategy before the start point reads strategy
        // values.
        if (adapter != null) {
            strategy.setGroEcpm(adapter.getGroEcpm());
        }
        trackEvent("start", strategy, adRequest);
        PointReporter.report("start", adRequest, strategy, new PointReporter.PointExtraCallback() {
            @Override
            public void onAddExtra(Object o) {
                if (o instanceof PointEntityWind) {
                    PointEntityWind pointWind = (PointEntityWind) o;
                    pointWind.setLoad_id(strategy.getLoadId());
                    pointWind.setEcpm(String.valueOf(strategy.getEcpm()));
                    pointWind.setSub_category(String.valueOf(strategy.getSubCategory()));
                    pointWind.setOffer_id(offerId);
                    pointWind.setCurrency_coefficient(String.valueOf(strategy.getCurrencyCoefficient()));
                    Float f = strategy.getExchangeRate();
                    if (f != null) {
                        pointWind.setExchange_rate(String.valueOf(f));
                    }
                    if (waterfallConfig != null) {
                        pointWind.setLoad_model(String.valueOf(waterfallConfig.loadModel));
                        pointWind.setConcurrent_count(String.valueOf(waterfallConfig.concurrentCount));
                    }
                    fillPlatformRequestId(adapter, pointWind);
                }
            }
        });
        AdEventDispatcher.getInstance().dispatch(1, adRequest.getPlacementId(), strategy, getRequestId(adapter));
    }

    /**
     * Reuses the previous strategy list through the bidding loader. Without a loader it sends an
     * error point with ad type 5 and fails the load with an ad-request error whose message is
     * replaced.
     */
    protected void resetLoadState() {
        if (biddingLoader != null) {
            biddingLoader.reuseLastStrategy();
        } else {
            PointEntityWMError pointError = PointEntityWMError.WindError("error", "load", TBVivaError.ERROR_AD_REQUEST.getErrorCode(), "useLastStrategy and mStrategyManager is null");
            pointError.setAdtype(String.valueOf(5));
            pointError.commit();
            TBVivaError error = TBVivaError.ERROR_AD_REQUEST;
            error.setMessage("useLastStrategy and mStrategyManager is null");
            notifyLoadFail(error);
        }
    }

    /**
     * Creates, checks and loads the adapter for one waterfall strategy. It returns true only when
     * an already-loaded bidding adapter is reused and delivered at once; every failure is reported
     * through adapterDidFailToLoadAd and returns false.
     */
    public boolean initAndLoadAdapter(AdStrategy strategy) {
        try {
            TBVivaLogUtil.i("-----adapterInitAndLoad--getName: " + strategy.getName());
            String adapterName = AdapterFactory.getAdapterClassName(strategy);
            if (TextUtils.isEmpty(adapterName)) {
                adapterDidFailToLoadAd(null, strategy, new TBVivaAdapterError(
                        TBVivaError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(),
                        TBVivaError.ERROR_NOT_FOUND_ADAPTER.getMessage()));
                return false;
            }
            TBVivaAdBaseAdapter adapter = createAdapter(adRequest, strategy, adapterName, this);
            if (adapter != null) {
                // An adapter that fails checkAdapterVersion is reported as failed and not loaded.
                TBVivaAdapterError adapterError = checkAdapterVersion(adapter, strategy);
                if (adapterError != null) {
                    adapterDidFailToLoadAd(adapter, strategy, adapterError);
                    return false;
                }
                adRequest.setLoadId(loadId);
                strategy.setLoadId(loadId);
                reportLoadEvent(strategy);
                trackWinStart(adRequest, strategy, loadId);
                // A bidding adapter that has already loaded gets the updated strategy and delivers
                // its existing data, with no new load and no timer.
                if (strategy.isBiddingStrategy() && adapter.isLoadSuccess()) {
                    TBVivaLogUtil.i("Load复用已经Load成功的的adapter:" + strategy.getName() + ":" + strategy.getSourceId());
                    adapter.updateAdStrategy(strategy);
                    adapterDidLoadNativeAdSuccessAd(adapter, strategy, adapter.getNativeAdDataList());
                    return true;
                }
                // Starts an asynchronous load with its own timeout; the result comes later through
                // the adapter callbacks, so the method returns false.
                loadAdapterWithTimeout(strategy, adapter);
            } else {
                adapterDidFailToLoadAd(null, strategy, new TBVivaAdapterError(
                        TBVivaError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(),
                        TBVivaError.ERROR_NOT_FOUND_ADAPTER.getMessage()));
            }
        } catch (Throwable throwable) {
            adapterDidFailToLoadAd(null, strategy,
                    new TBVivaAdapterError(TBVivaError.ERROR_AD_REQUEST.getErrorCode(), throwable.getMessage()));
        }
        return false;
    }

    /**
     * Ends the current load's state: status goes to None, stored native data is dropped, and each
     * strategy's load flags are cleared. Later successes are therefore ignored and the all-failed
     * check no longer applies.
     */
    protected void notifyBidLosses() {
        adStatus = AdStatus.AdStatusNone;
        nativeDataMap.clear();
        for (AdStrategy strategy : waterfallStrategies) {
            strategy.clearLoadState();
        }
    }

    /**
     * Returns the loaded native data, stamping each item with an expiry time and the current time
     * as its ready time. It returns null when nothing has loaded, or when an exception is
     * swallowed.
     */
    public List<TBVivaNativeData> getNativeDataList() {
        try {
            // Once filled, the cache is returned on every call; expiry comes from currentStrategy,
            // so reading the cache before any success throws inside the try and returns null.
            if (cachedNativeData != null && !cachedNativeData.isEmpty()) {
                for (int index = 0; index < cachedNativeData.size(); index++) {
                    cachedNativeData.get(index).setExpired_time(currentStrategy.getExpiredTime());
                    cachedNativeData.get(index).setReadyTime(System.currentTimeMillis());
                }
                return cachedNativeData;
            }
            // The first strategy in waterfall order that has stored data fills the cache; data
            // from any other strategy is not included.
            if (waterfallStrategies != null) {
                for (int i = 0; i < waterfallStrategies.size(); i++) {
                    AdStrategy strategy = waterfallStrategies.get(i);
                    if (nativeDataMap != null && nativeDataMap.containsKey(strategy.getUnitId())) {
                        List<TBVivaNativeData> nativeDataList = nativeDataMap.get(strategy.getUnitId());
                        for (int j = 0; j < nativeDataList.size(); j++) {
                            TBVivaNativeData tvNativeData = nativeDataList.get(j);
                            tvNativeData.setExpired_time(strategy.getExpiredTime());
                            tvNativeData.setReadyTime(System.currentTimeMillis());
                            cachedNativeData.add(tvNativeData);
                        }
                        return cachedNativeData;
                    }
                }
            }
            // No strategy in the current list has data; null, not an empty list, is returned.
            return null;
        } catch (Exception ignore){}
        return null;
    }

    @Override
    public List<AdInfo> getAdInfoList() {
        try {
            if (nativeDataMap != null && nativeDataMap.size() > 0) {
                List<AdInfo> adInfoList = new ArrayList<>();
                for (Map.Entry<String, List<TBVivaNativeData>> entry : nativeDataMap.entrySet()) {
                    String unitId = entry.getKey();
                    if (waterfallStrategies != null && waterfallStrategies.size() > 0) {
                        for (int i = 0; i < waterfallStrategies.size(); i++) {
                            AdStrategy strategy = waterfallStrategies.get(i);
                            // Strategies with an empty unit id are skipped; several strategies
                            // sharing one unit id each give their own entry.
                            if (!TextUtils.isEmpty(strategy.getUnitId()) && strategy.getUnitId().equals(unitId)) {
                                AdInfo adInfo = new AdInfo(strategy);
                                adInfo.fillData(adRequest);
                                adInfoList.add(adInfo);
                            }
                        }
                    }
                }
                return adInfoList;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Load results for the caller. Success and failure are posted through postToMain, while the
     * first-play callback runs on the thread that reported the play start.
     */
    public interface NativeAdListener {
        void onVideoAdLoadSuccess(List<TBVivaNativeData> nativeADDataList, String unitId);

        void onVideoAdLoadFail(TBVivaError error, String unitId);

        void onNativeAdFirstPlay();
    }

    /**
     * Nulled by destroy; every use checks for null first.
     */
    private NativeAdListener listener;
    private TBVivaAdRequest adRequest;
    /**
     * Native data per unit id, filled by adapterDidLoadNativeAdSuccessAd and cleared by
     * startLoading and notifyBidLosses.
     */
    private Map<String, List<TBVivaNativeData>> nativeDataMap;
    /**
     * Flattened copy of one strategy's data, built lazily by getNativeDataList and cleared only by
     * startLoading.
     */
    private List<TBVivaNativeData> cachedNativeData;
    /**
     * Passed to adapters as an Activity only when it is one; otherwise adapters get null.
     */
    private Context context = null;
    /**
     * Fallback per-strategy timeout in milliseconds, used only by loadAdapterWithTimeout when a
     * strategy has none; the overall timeout comes from the ad config instead.
     */
    private long loadTimeout = 15000;
    /**
     * Replaced with a random UUID by each fresh load and copied onto the request and onto each
     * strategy it loads.
     */
    private String loadId = "";
    /**
     * Set to 0 by loadAd and by a reported failure, 1 on load success, and 2 when playback starts.
     */
    private int playStage = 0;
    private Handler handler;
    /**
     * Counts how many times a loaded strategy stood in for a failed one; capped at 10 and reset by
     * loadAd.
     */
    private int retryCount = 0;
    /**
     * Offer ids already counted for frequency limits; cleared only by destroy.
     */
    private List<String> shownOfferIds = new ArrayList<>();
}
