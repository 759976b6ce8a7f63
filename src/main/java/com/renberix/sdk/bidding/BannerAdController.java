/*
 * Loads one banner ad placement and delivers the result to the app. loadAd runs the request
 * filters, and startLoad arms an overall timeout and clears per-load state. internalLoadAd then
 * hands the request to a reused BiddingLoader, whose StrategyCallback asks this controller to
 * fetch bid parameters or prices, preload, or init-and-load an adapter for each AdStrategy.
 * Adapters answer through the TBVivaAdConnector methods: successes pass through
 * adapterDidLoadAdSuccessAd to onAdReady, and failures pass through adapterDidFailToLoadAd, which
 * ends the load with no-fill once every waterfall strategy has recorded an error. A Handler
 * carries message 1000 for the overall timeout, 2000 for a per-strategy timeout keyed by the
 * strategy object, and 3000 for the auto-refresh tick. App callbacks are posted through postToMain
 * to a BannerAdListener.
 */
package com.renberix.sdk.bidding;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.egrows.sdk.sdk.common.ClientMetadata;
import com.egrows.sdk.sdk.common.models.AdStatus;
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
import com.renberix.sdk.strategy.AdConfigManager;
import com.renberix.sdk.strategy.AdEventDispatcher;
import com.renberix.sdk.strategy.AdStrategy;
import com.renberix.sdk.strategy.AutoLoadCallback;
import com.renberix.sdk.strategy.BiddingLoader;
import com.renberix.sdk.strategy.FreqLimitRecorder;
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

/**
 * Banner 广告控制器
 */
public class BannerAdController extends AggregateAdLoader implements TBVivaAdConnector {

  /**
   * Taken from the request in the constructor and again in startLoad, and passed back in the
   * listener's load-success and error callbacks.
   */
  private String placementId;
  /**
   * Set to null by release; every posted callback checks for null, so results that arrive after
   * release are dropped without reaching the app.
   */
  private BannerAdListener adListener;
  /**
   * Asked on each refresh tick whether the banner may reload now, and told to start visibility
   * checks after the first successful non-refresh load.
   */
  private VisibilityCallback visibilityCallback;
  /**
   * Stays null if building it in the constructor throws; dispatchLoadError then delivers nothing.
   */
  private Handler handler;
  /**
   * Set when a refresh tick fires while the banner cannot refresh. The next onVisibilityChanged
   * with isVisible true runs the deferred refresh, and resetLoadState clears the flag.
   */
  private boolean refreshPending = false;
  private Activity mActivity;
  private final int timeoutMillis = 3000;
  private TBVivaAdRequest adRequest;
  /**
   * Per-strategy load timeout in milliseconds, used by loadAdapterWithTimeout when a strategy's
   * own load timeout is 0 (15000 ms, or 15 s).
   */
  private long defaultBidTimeout = 15000;
  /**
   * Replaced by a fresh random UUID at each internalLoadAd and stamped on the request and on every
   * strategy started, so events and late callbacks can be tied to one load.
   */
  private String loadId = "";
  /**
   * Static, so it is shared by all banner controllers; scheduleTask builds a new executor whenever
   * the referent has been collected or shut down.
   */
  private static WeakReference<ExecutorService> executorRef;
  /**
   * Milliseconds between auto refreshes. Any value at or below 0 disables refresh in canLoadNext
   * and resetLoadState; onStrategySuccess derives it from the waterfall config.
   */
  private long refreshInterval = -1;
  /**
   * Installed by adapterLoadBiddingPrice, and set to null when the loader reports strategy success
   * or failure. Until then it receives bid prices and bid failures.
   */
  private BiddingLoader.BiddingPriceListener biddingPriceListener;
  /**
   * Installed by adapterPreloadAd and cleared at the start of every internalLoadAd; it receives
   * preload outcomes and the "ready" failure scene.
   */
  private AutoLoadCallback.PreloadListener preloadListener;
  private String logTag = "----WMBannerAdController";

  /**
   * The inherited collections are built first because startLoad clears them and adapter callbacks
   * read them. An exception while creating the Handler is swallowed, which leaves handler null.
   */
  public BannerAdController(Activity activity, TBVivaAdRequest request,
      BannerAdListener adListener, VisibilityCallback visibilityCallback) {
    waterfallStrategies = new ArrayList<>();
    strategiesByKey = new HashMap<>();
    initErrorsByKey = new HashMap<>();
    mActivity = activity;
    this.adListener = adListener;
    this.visibilityCallback = visibilityCallback;
    this.adRequest = request;
    this.placementId = request.getPlacementId();
    try {
      // Bound to the looper from getTobidHandlerLooper, so the timeout, per-strategy timeout and
      // refresh messages run one at a time on that looper.
      handler = new Handler(
          TBVivaAd.sharedAds().getTobidHandlerLooper()) {

        @Override
        public void handleMessage(Message msg) {
          switch (msg.what) {
            // 整体加载超时
            case 1000:
              // A timeout that arrives after the load became ready, or after the state was reset,
              // is ignored; onAdReady also removes any pending 1000 message.
              if (adStatus != AdStatus.AdStatusLoading) {
                return;
              }
              TBVivaLogUtil.e(
                  "------------" + "loadAd" + "------------" + "Timeout" + "------------"
                      + loadId);
              // Before giving up, the loader's results are checked for a strategy that already
              // holds an ad. It is accepted in one of the ways below, chosen by preload mode and
              // version, and each branch that delivers success returns early.
              handleStrategyResult(biddingLoader);
              AdStrategy readyStrategy = getReadyStrategy();
              if (readyStrategy != null) {
                // Marks the chosen strategy as having been taken at the overall timeout.
                readyStrategy.setTimeoutState(1);
                // With preload mode 1 and version 1, the strategy goes through initAndLoadAdapter.
                // That returns true only when it reuses a bidding adapter that has already loaded;
                // if it starts a fresh load instead, it returns false and the request still fails
                // below.
                if (readyStrategy.getPreloadMode() == 1) {
                  if (readyStrategy.getPreloadVersion() == 1) {
                    if (initAndLoadAdapter(readyStrategy)) {
                      return;
                    }
                  } else if (readyStrategy.getPreloadVersion() == 0) {
                    // Version 0 only accepts a preload that has already finished successfully, and
                    // replays it as an adapter success.
                    if (readyStrategy.isPreloadSuccess()) {
                      adapterDidLoadAdSuccessAd(getAdapter(readyStrategy), readyStrategy);
                      return;
                    }
                  }
                } else {
                  // The pending flag is cleared first; otherwise adapterDidLoadAdSuccessAd would
                  // consume the flag and return before reaching onAdReady.
                  if (readyStrategy.isPreload()) {
                    if (readyStrategy.isPreloadSuccess()) {
                      readyStrategy.setPreloadPending(false);
                      adapterDidLoadAdSuccessAd(getAdapter(readyStrategy), readyStrategy);
                      return;
                    }
                  } else {
                    // A plain strategy whose adapter already loaded goes straight to onAdReady,
                    // bypassing the stage and canReadyWhenSuccess checks in
                    // adapterDidLoadAdSuccessAd.
                    TBVivaAdBaseAdapter adapter = getAdapter(readyStrategy);
                    if (adapter != null && adapter.isLoadSuccess()) {
                      onAdReady(adapter, readyStrategy);
                      return;
                    }
                  }
                }
              }

              // No usable strategy: the loader is stopped, then timeout losses are reported while
              // waterfallStrategies still holds this load's strategies, and only after that are
              // the strategies reset.
              if (biddingLoader != null) {
                biddingLoader.finishLoad();
              }
              notifyTimeOutLosses(adRequest, waterfallStrategies, loadId);
              // Sets adStatus to None, so any adapter success that arrives later is turned away in
              // onAdReady.
              notifyBidLosses();
              reportLoadFailure(
                  TBVivaError.ERROR_LOAD_AD_TIME_OUT, null);
              break;
            // 单个渠道加载超时
            case 2000:
              try {
                // The message object is the AdStrategy that loadAdapterWithTimeout attached. It
                // becomes a channel-timeout failure with a null adapter; adapterDidFailToLoadAd
                // sends no source-status failure for that error code.
                Object objStr = msg.obj;
                if (objStr instanceof AdStrategy) {
                  AdStrategy adStrategy = (AdStrategy) objStr;
                  TBVivaAdapterError adapterError = new TBVivaAdapterError(
                      TBVivaError.ERROR_CHANNEL_LOAD_AD_TIME_OUT.getErrorCode(),
                      TBVivaError.ERROR_CHANNEL_LOAD_AD_TIME_OUT.getMessage());
                  adapterDidFailToLoadAd(null, adStrategy, adapterError);
                }
              } catch (Throwable e) {
                TBVivaLogUtil.e("loadAd strategy name" + e.getMessage());
              }

              break;
            // 自动刷新
            case 3000:
              // Refreshes at once when allowed, and resetLoadState schedules the next tick.
              // Otherwise no new tick is scheduled, and the refresh waits in refreshPending until
              // the view becomes visible.
              TBVivaLogUtil.d("------------mRefreshTask------------" + System.currentTimeMillis());
              if (visibilityCallback != null && visibilityCallback.isCanRefresh()) {
                resetLoadState();
              } else {
                refreshPending = true;
              }
              break;
          }
        }
      };
    } catch (Exception ignored) {
    }
  }

  /**
   * Entry point for both first loads and refreshes. Every filter outcome except
   * WindFilterKeepGoing ends in a single error sent through dispatchLoadError; only KeepGoing
   * reaches startLoad.
   */
  public void loadAd(final TBVivaAdRequest request) {
    TBVivaLogUtil.i(logTag + "------loadAd");
    // Reset per load; isReady sets it to true once it finds a ready adapter.
    callbackFired = false;
    WindFilterResult filterResult = checkRequestFilters(request.isRefreshRequest(), request);
    // Re-arms dispatchLoadError so this load can report one onAdLoadError.
    readyToOut = false;
    request.isLoadToOut = false;
    switch (filterResult) {
      case WindFilterInit:
        TBVivaLogUtil.e("WindFilterInit");
        // An empty app id means the SDK was never initialised; any other init failure is reported
        // as an init exception.
        TBVivaError initializeError = TextUtils.isEmpty(TBVivaAd.mAppId)
            ? TBVivaError.ERROR_NOT_INIT
            : TBVivaError.ERROR_INIT_EXCEPTION;
        dispatchLoadError(initializeError);
        break;
      case WindFilterParameter:
        TBVivaLogUtil.e("WindFilterParameter");
        dispatchLoadError(TBVivaError.ERROR_PLACEMENT_ID_IS_EMPTY);
        break;
      case WindFilterGdpr:
        TBVivaLogUtil.e("WindFilterGdpr");
        dispatchLoadError(TBVivaError.ERROR_GDPR_DENIED);
        break;
      case WindFilterLoadingBreak:
        TBVivaLogUtil.e("WindFilterLoadingBreak");
        dispatchLoadError(TBVivaError.ERROR_AD_LOAD_FAIL_LOADING);
        break;
      case WindFilterLoadInterval:
        TBVivaLogUtil.e("WindFilterLoadInterval");
        dispatchLoadError(TBVivaError.ERROR_AD_LOAD_FAIL_INTERVAL);
        break;
      case WindFilterKeepGoing:
        TBVivaLogUtil.i(logTag + "------WindFilterKeepGoing");
        startLoad(request);
        break;
    }
  }

  /**
   * Posts the error to the app. For a refresh request every error goes to onAdAutoRefreshFail.
   * Otherwise onAdLoadError fires at most once until readyToOut is reset; the loading and interval
   * errors reset it, and every other error removes the overall timeout message.
   */
  private void dispatchLoadError(final TBVivaError error) {
    if (handler != null) {
      postToMain(new Runnable() {
        @Override
        public void run() {
          // 通知业务层
          if (adListener != null) {
            if (adRequest != null && adRequest.isRefreshRequest()) {
              adListener.onAdAutoRefreshFail(error, placementId);
            } else {
              if (!readyToOut) {
                readyToOut = true;
                adListener.onAdLoadError(error, placementId);
              }
              // && binds tighter than ||, so this reads as: (error is non-null and is the loading
              // error) or (error is non-null and is the interval error).
              if (error != null && error.getErrorCode() == TBVivaError.ERROR_AD_LOAD_FAIL_LOADING
                  .getErrorCode() || (error != null
                  && error.getErrorCode() == TBVivaError.ERROR_AD_LOAD_FAIL_INTERVAL.getErrorCode())) {
                readyToOut = false;
              } else {
                handler.removeMessages(1000);
              }
            }
          }
        }
      });
    }
  }

  /**
   * Lazily (re)creates the shared executor and submits a load task. reqType 1 is a preload, 2 is a
   * bidding load and 3 is an init-and-load; onAdapterLoad maps each back to a method. Exceptions
   * are swallowed.
   */
  private void scheduleTask(int reqType, AdStrategy adapterConfig) {
    try {
      if (executorRef == null || executorRef.get() == null ||
          executorRef.get().isShutdown()) {
        executorRef = new WeakReference<ExecutorService>(
            createExecutorService("tobid_banner"));
      }
      submitLoadTask(executorRef.get(), reqType, adapterConfig, adRequest);

    } catch (Exception e) {
    }
  }

  /**
   * Gets bid parameters from an adapter without loading an ad; BiddingLoader reaches it through
   * adapterLoadBiddingParameter. It returns null when the strategy has no adapter class name, when
   * no adapter is created, or when anything throws; only a null map from the adapter itself raises
   * a bidding-failed source event.
   */
  public Map<String, String> adapterLoadBidToken(final AdStrategy adapterConfig) {
    try {
      TBVivaLogUtil.i("------------" + "adapterLoadBidToken" + "------------" + adapterConfig
          .getName());
      String adapterName = AdapterFactory.getAdapterClassName(adapterConfig);

      if (TextUtils.isEmpty(adapterName)) {
        return null;
      }
      TBVivaAdBaseAdapter adapter = createAdapter(adRequest, adapterConfig, adapterName, this);
      if (adapter != null) {
        // The load id is stamped on the request and the strategy before the adapter runs, so
        // anything the adapter reports carries this load's id.
        adRequest.setLoadId(loadId);
        adapterConfig.setLoadStarted(true);
        adapterConfig.setLoadId(loadId);
        TBVivaAdSourceStatusListener sourceStatusListener = getSourceStatusListener();
        AdInfo adInfo = new AdInfo(adapterConfig);
        adInfo.fillData(adRequest);
        if (sourceStatusListener != null) {
          sourceStatusListener.onAdSourceBiddingStart(adInfo);
        }
        Map<String, String> extraBidInfo = adapter.loadBidding(mActivity, adRequest
            , adapterConfig);
        // 竞价失败
        if (extraBidInfo == null && sourceStatusListener != null) {
          TBVivaAdapterError adapterError = new TBVivaAdapterError(
              TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), ("adapterLoadBidToken is null"));
          sourceStatusListener.onAdSourceBiddingFailed(adInfo, adapterError);
        }
        return extraBidInfo;
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Called for tasks submitted by scheduleTask: 1 loads without bidding, 2 loads with bidding, 3
   * goes through initAndLoadAdapter, and any other value does nothing.
   */
  @Override
  protected void onAdapterLoad(int reqType, AdStrategy adStrategy) {
    if (reqType == 1) {
      loadBiddingPrice(adStrategy, false);
    } else if (reqType == 2) {
      loadBiddingPrice(adStrategy, true);
    } else if (reqType == 3) {
      initAndLoadAdapter(adStrategy);
    }

  }

  /**
   * Ends the current load's bookkeeping: status None, the ready map emptied and every waterfall
   * strategy reset. Used on overall timeout, on strategy failure and when all strategies have
   * failed.
   */
  protected void notifyBidLosses() {
    adStatus = AdStatus.AdStatusNone;
    strategiesByKey.clear();
    if (waterfallStrategies != null) {
      for (AdStrategy adapterStrategy : waterfallStrategies) {
        adapterStrategy.reset();
      }
    }
  }

  /**
   * Reached once some strategy has a loaded ad. It records the ready time and stops the loader;
   * then only a Loading controller moves to Ready and notifies the app. When already Ready, a
   * different adapter instance still tied to this strategy is removed from the pool and destroyed.
   */
  public void onAdReady(final TBVivaAdBaseAdapter adapter, final AdStrategy strategy) {
    // 记录load成功的时间
    if (adapter != null) {
      strategy.setReadyTime(adapter.getAdapterReadyTime());
    }
    if (biddingLoader != null) {
      biddingLoader.finishLoad();
    }
    if (adStatus == AdStatus.AdStatusReady) {
      TBVivaLogUtil.d("has send notify videoAd load success, don't do again");
      TBVivaAdBaseAdapter adapter1 = getAdapter(strategy);
      if (adapter1 != null && adapter1 != adapter) {
        //销毁策略获取的适配器实例
        TBVivaLogUtil.i(
            "controller destroy ready adAdapter " + adapter1.getClass().getSimpleName());
        AdapterPool.getInstance().remove(adapter1);
        adapter1.destroy();
      }
      return;
    }
    if (adStatus != AdStatus.AdStatusLoading) {
      TBVivaLogUtil.d("not do videoAd load ad");
      return;
    }
    adStatus = AdStatus.AdStatusReady;
    // Readiness cancels the overall timeout, so message 1000 cannot fail a load that has already
    // succeeded.
    handler.removeMessages(1000);
    if (strategiesByKey != null) {
      // isReady and getAdInfoList read this map to find the winning strategy.
      strategiesByKey.put(strategy.getStrategyKey(), strategy);
    }
    onCallbackReady(adapter, strategy, strategy.getLoadId(), adRequest);
    postToMain(new Runnable() {
      @Override
      public void run() {
        // 通知业务层
        if (adListener != null) {
          createAdInfo(adRequest, strategy);
          View view = adapter.getBannerView();
          if (view != null) {
            // The strategy is stored as the view's tag; onVisibilityChanged reads it back to add
            // load id and eCPM to show and hide events.
            view.setTag(strategy);
            adapter.updateAdStrategy(strategy);
            if (adRequest != null && adRequest.isRefreshRequest()) {
              adListener.onAdAutoRefreshed(adInfo, view);
            } else {
              adListener.onAdLoadSuccess(view, placementId);
              if (visibilityCallback != null) {
                visibilityCallback.checkVisibleStart();
              }
              //初始化首次刷新时长
              if (handler != null && refreshInterval > 0) {
                handler.removeMessages(3000);
                handler.sendEmptyMessageDelayed(3000,
                    refreshInterval);
              }
            }
          } else {
            // An adapter that reports success but has no banner view is turned into a load error
            // for the app.
            TBVivaError error =
                TBVivaError.ERROR_AD_REQUEST;
            error.setMessage("adapterDidLoadAdSuccessAd but "
                + "adapter getBannerView is null");
            dispatchLoadError(error);
          }
        }
      }
    });
  }

  /**
   * Routes a load error from elsewhere through the normal failure path, using whichever adapter is
   * currently tied to the strategy.
   */
  @Override
  public void onLoadError(final AdStrategy adStrategy, final TBVivaAdapterError error) {
    TBVivaLogUtil.i(TBVivaLogUtil.TAG,
        "------------" + "notifyPreloadTimeOut" + "------------" + adStrategy.getName());
    final TBVivaAdBaseAdapter rtaAdapter = getAdapter(adStrategy);
    adapterDidFailToLoadAd(rtaAdapter, adStrategy, error);
  }

  // 竞价或adapter创建后直接load
  public void loadBiddingPrice(final AdStrategy adapterConfig, final boolean bidding) {
    // Creates the strategy's adapter and starts its load, with bidding deciding whether the
    // adapter bids. Each failure, whether no class name, no adapter or an exception, goes to the
    // price listener when bidding and otherwise to the preload listener with scene "ready"; a
    // missing listener drops the failure.
    try {
      TBVivaLogUtil.i(
          "-------------" + "adapterLoadBiddingPrice" + "------------" + adapterConfig.getName()
              + ":" + bidding);

      String adapterName = AdapterFactory.getAdapterClassName(adapterConfig);
      if (!TextUtils.isEmpty(adapterName)) {
        final TBVivaAdBaseAdapter adapter = createAdapter(adRequest, adapterConfig, adapterName, this);
        if (adapter != null) {
          logLoadEvent(adapterConfig);
          adRequest.setLoadId(loadId);
          adapterConfig.setLoadId(loadId);
          adapterConfig.setLoadStarted(true);
          // Recording the key stops loadAdapterWithTimeout from sending the bidding-start and
          // load-start source events a second time for a bidding strategy.
          loadStartedKeys.add(adapterConfig.getStrategyKey());
          TBVivaAdSourceStatusListener sourceStatusListener = getSourceStatusListener();

          if (sourceStatusListener != null) {
            AdInfo adInfo = new AdInfo(adapterConfig);
            adInfo.fillData(adRequest);
            if (bidding) {
              sourceStatusListener.onAdSourceBiddingStart(adInfo);
            }
            sourceStatusListener.onAdSourceLoadStart(adInfo);
          }
          // Special channels start their load through postToMain; every other channel starts on
          // the calling thread.
          if (isSpecialChannel(adapterConfig)) {
            postToMain(new Runnable() {
              @Override
              public void run() {
                adapter.loadInnerAd(mActivity, null, adRequest, adapterConfig,
                    bidding);
                onAdapterLoadStarted(adapterConfig, adapter);
              }
            });
          } else {
            adapter.loadInnerAd(mActivity, null, adRequest, adapterConfig, bidding);
            onAdapterLoadStarted(adapterConfig, adapter);
          }
        } else {
          if (bidding) {
            if (biddingPriceListener != null) {
              biddingPriceListener.onBiddingFailed(
                  adapterConfig,
                  new TBVivaAdapterError(TBVivaError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(),
                      TBVivaError.ERROR_NOT_FOUND_ADAPTER.getMessage()));
            }
          } else {
            if (preloadListener != null) {
              preloadListener.onPreloadFailed(
                  adapterConfig,
                  new TBVivaAdapterError(TBVivaError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(),
                      TBVivaError.ERROR_NOT_FOUND_ADAPTER.getMessage()), "ready");
            }
          }
        }
      } else {
        if (bidding) {
          if (biddingPriceListener != null) {
            biddingPriceListener.onBiddingFailed(adapterConfig, new TBVivaAdapterError(
                TBVivaError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(),
                TBVivaError.ERROR_NOT_FOUND_ADAPTER.getMessage()));
          }
        } else {
          if (preloadListener != null) {
            preloadListener
                .onPreloadFailed(adapterConfig,
                    new TBVivaAdapterError(TBVivaError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(),
                        TBVivaError.ERROR_NOT_FOUND_ADAPTER.getMessage()), "ready");
          }
        }
      }

    } catch (Throwable e) {
      if (bidding) {
        if (biddingPriceListener != null) {
          biddingPriceListener.onBiddingFailed(adapterConfig, new TBVivaAdapterError(
              TBVivaError.ERROR_AD_REQUEST.getErrorCode(), e.getMessage()));
        }
      } else {
        if (preloadListener != null) {
          preloadListener
              .onPreloadFailed(adapterConfig,
                  new TBVivaAdapterError(TBVivaError.ERROR_AD_REQUEST.getErrorCode(),
                      e.getMessage()), "ready");
        }
      }

    }
  }

  /**
   * Reports the failure together with the loader's request info, when there is one, and then
   * informs the app. Exceptions are only printed.
   */
  private void reportLoadFailure(TBVivaError error, AdStrategy adapterConfig) {
    try {
      reportCallbackError(adapterConfig, biddingLoader != null ? biddingLoader.getRequestInfo() : null,
          loadId, adRequest, error);
      dispatchLoadError(error);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Sends a failure to the price listener when bidding and otherwise to the preload listener with
   * scene "ready"; a listener that is null is skipped.
   */
  private void notifyStrategyFailure(boolean bidding,
      AdStrategy adapterConfig, TBVivaAdapterError adapterError) {
    if (bidding) {
      if (biddingPriceListener != null) {
        biddingPriceListener.onBiddingFailed(adapterConfig, adapterError);
      }
    } else {
      if (preloadListener != null) {
        preloadListener.onPreloadFailed(adapterConfig, adapterError, "ready");
      }
    }
  }

  /**
   * Error events carry execution scene "0" while isPreloadMode is true and "1" otherwise. The load
   * id is the strategy's own when it has one, and falls back to the controller's current loadId.
   */
  private void logErrorEvent(final AdStrategy adapterConfig, String type,
      int error_code, String external_error_code, String error_msg) {
    PointReporter.report("error", type, adRequest,
        adapterConfig, error_code, external_error_code, error_msg,
        new PointReporter.PointExtraCallback() {
          @Override
          public void onAddExtra(Object bean) {
            if (bean instanceof PointEntityWind) {
              ((PointEntityWind) bean).setExecution_scene(isPreloadMode ? "0" : "1");
              ((PointEntityWind) bean).setLoad_id(
                  (adapterConfig != null && !TextUtils
                      .isEmpty(adapterConfig.getLoadId())) ? adapterConfig
                      .getLoadId() : loadId);
            }
          }
        });
  }

  /**
   * Load event for a strategy. The options map is inverted relative to the privacy getters: an
   * adult user gives is_minor "0", and a personalised setting gives is_unpersonalized "0".
   */
  private void logLoadEvent(final AdStrategy adapterConfig) {
    PointReporter.report("load", adRequest, adapterConfig, new PointReporter.PointExtraCallback() {
      @Override
      public void onAddExtra(Object bean) {
        if (bean instanceof PointEntityWind) {
          ((PointEntityWind) bean).setLoad_id(loadId);
          ((PointEntityWind) bean).setIs_out_sdk("1");
          ((PointEntityWind) bean).setExecution_scene(isPreloadMode ? "0" : "1");
          if (waterfallConfig != null) {
            ((PointEntityWind) bean)
                .setLoad_model(String.valueOf(waterfallConfig.loadModel));
            ((PointEntityWind) bean)
                .setConcurrent_count(
                    String.valueOf(waterfallConfig.concurrentCount));
          }
          HashMap<String, String> options = new HashMap<>();
          options.put("is_minor", PrivacyConfig.getInstance().isAdult() ? "0" : "1");
          options.put("is_unpersonalized", PrivacyConfig.getInstance().isPersonalized() ? "0" : "1");
          ((PointEntityWind) bean).setOptions(options);
        }
      }
    });
  }


  /**
   * Replays the outcome of a strategy that was already started by preload or backup loading. If it
   * is still loading nothing happens, and the adapter's own callback settles it later; a missing
   * stored error is replaced by a generic adapter-load error.
   */
  private void checkLoadStatus(AdStrategy adapterConfig) {
    if (adapterConfig.isPreloadSuccess()) {
      adapterDidLoadAdSuccessAd(getAdapter(adapterConfig), adapterConfig);
    } else if (adapterConfig.isPreloadFailed()) {
      TBVivaAdapterError adapterError = adapterConfig.getPreloadAdapterError();
      if (adapterError == null) {
        adapterError = new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(),
            ("getPreloadAdapterError is null"));
      }
      adapterDidFailToLoadAd(getAdapter(adapterConfig), adapterConfig, adapterError);
    } else {
      TBVivaLogUtil.i(TBVivaLogUtil.TAG,
          "------------" + "checkLoadStatus" + "------------" + "isLoading"
              + "------------" + adapterConfig.getName());
    }
  }


  /**
   * The timeout message takes the strategy as its object, so removeMessages(2000, strategy) on
   * success or failure cancels only that strategy's timer. Example: getLoadTimeout 3000 fails the
   * strategy after 3 s unless a result arrives, and 0 falls back to 15000 ms.
   */
  private void loadAdapterWithTimeout(AdStrategy adapterConfig, TBVivaAdBaseAdapter adapter) {
    // 移除之前的超时消息
    handler.removeMessages(2000, adapterConfig);
    Message message = Message.obtain(handler, 2000, adapterConfig);
    if (adapterConfig.getLoadTimeout() != 0) {
      handler.sendMessageDelayed(message, adapterConfig.getLoadTimeout());
    } else {
      handler.sendMessageDelayed(message, defaultBidTimeout);
    }
    adapterConfig.setLoadStarted(true);
    TBVivaAdSourceStatusListener sourceStatusListener = getSourceStatusListener();
    if (sourceStatusListener != null) {
      AdInfo adInfo = new AdInfo(adapterConfig);
      adInfo.fillData(adRequest);
      if (adapterConfig.isBidding()) {
        // For bidding strategies that loadBiddingPrice already started, both source events were
        // already sent, so they are skipped here.
        if (!loadStartedKeys.contains(adapterConfig.getStrategyKey())) {
          sourceStatusListener.onAdSourceBiddingStart(adInfo);
          sourceStatusListener.onAdSourceLoadStart(adInfo);
        }
      } else {
        sourceStatusListener.onAdSourceLoadStart(adInfo);
      }
    }
    // Pooled adapters are later removed by release, and by onAdReady when it discards a duplicate
    // adapter.
    AdapterPool.getInstance().add(adapter);
    postToMain(new Runnable() {
      @Override
      public void run() {
        adapter.loadInnerAd(mActivity, null, adRequest, adapterConfig, false);
      }
    });

  }

  /**
   * Starts a new load id and sets isPreloadMode to false. Adapter results are therefore routed to
   * the bidding and preload listeners until a StrategyCallback outcome sets the flag to true. The
   * loader and its callback are built only once, so the captured request here is the one from the
   * first load.
   */
  private void internalLoadAd(final TBVivaAdRequest request) {
    loadId = UUID.randomUUID().toString();
    adRequest = request;
    request.setLoadId(loadId);
    isPreloadMode = false;
    preloadListener = null;
    callbackReady = false;
    TBVivaLogUtil.i("internalLoadAd loadStrategies loadId " + loadId);
    // Created on the first load and reused by later loads on this controller; loadStrategies below
    // starts each new round.
    if (biddingLoader == null) {
      biddingLoader =
          new BiddingLoader(this, new BiddingLoader.StrategyCallback() {
            @Override
            public void onStrategyFailed(final TBVivaError error, String plId,
                List<AdStrategy> strategies) {
              // Both strategy outcomes set isPreloadMode to true and drop the price listener, so
              // later adapter results go through the waterfall handling in the adapter callbacks.
              isPreloadMode = true;
              if (biddingPriceListener != null) {
                biddingPriceListener = null;
              }
              if (callbackReady) {
                return;
              }
              // Skipped entirely once callbackReady is set. Otherwise the state is reset, the
              // strategies are classified against the captured request, and the error is reported.
              notifyBidLosses();
              classifyStrategies(strategies, request);

              reportLoadFailure(error, null);
            }

            @Override
            public void onStrategySuccess(List<AdStrategy> strategies,
                LoadConfig config) {
              TBVivaLogUtil.i(logTag + "----onStrategySuccess--");
              isPreloadMode = true;
              if (biddingPriceListener != null) {
                biddingPriceListener = null;
              }
              waterfallStrategies = strategies;
              waterfallConfig = config;
              // A negative interval disables refresh and removes any pending tick.
              if (waterfallConfig.refreshInterval < 0) {
                refreshInterval = -1;
                handler.removeMessages(3000);
              } else {
                // refreshUnit 0 means seconds and 1 means milliseconds. Values at or below 5 s or
                // 5000 ms, and any other unit, become 5000 ms. Example: unit 0 with 30 gives 30000
                // ms; unit 1 with 3000 gives 5000 ms.
                if ((waterfallConfig.refreshUnit == 0
                    && waterfallConfig.refreshInterval > 5) || (
                    waterfallConfig.refreshUnit == 1
                        && waterfallConfig.refreshInterval > 5000)) {
                  long intervalMillis = waterfallConfig.refreshUnit == 0
                      ? waterfallConfig.refreshInterval * 1000L : waterfallConfig.refreshInterval;
                  // When a refresh cycle is already running with a different interval, the pending
                  // tick is rescheduled now with the new interval; on the first run, onAdReady
                  // arms the tick instead.
                  if (refreshInterval != -1
                      && refreshInterval
                      != intervalMillis) {
                    handler.removeMessages(3000);
                    handler.sendEmptyMessageDelayed(
                        3000,
                        intervalMillis);
                  }
                  refreshInterval = intervalMillis;
                } else {
                  refreshInterval = 5000;
                }
              }
            }

            // Preloaded strategies replay their stored outcome. Others go through the executor
            // when needInitAdapter says the adapter needs initialising (reqType 3), or are loaded
            // directly.
            @Override
            public void adapterLoadPassFilter(AdStrategy adapterConfig) {
              TBVivaLogUtil.i(logTag + "----adapterLoadPassFilter--" + adapterConfig.getName() + adapterConfig.isPreload());
              if (adapterConfig.isPreload()) {
                checkLoadStatus(adapterConfig);
              } else {
                if (needInitAdapter(adapterConfig)) {
                  scheduleTask(3, adapterConfig);
                } else {
                  initAndLoadAdapter(adapterConfig);
                }
              }
            }

            // A strategy rejected by the loader's filters is failed at once with the filter's
            // error, converted to an adapter error.
            @Override
            public void adapterLoadNoPassFilter(AdStrategy adapterConfig, TBVivaError error) {
              TBVivaLogUtil.i(logTag + "----adapterLoadNoPassFilter--");
              adapterDidFailToLoadAd(null, adapterConfig,
                  new TBVivaAdapterError(error.getErrorCode(), error.getMessage()));
            }

            // Keeps the loader's preload listener for later preload outcomes, then loads without
            // bidding, through the executor (reqType 1) when the adapter needs initialising.
            @Override
            public void adapterPreloadAd(AdStrategy adapterConfig,
                AutoLoadCallback.PreloadListener preloadListener) {
              BannerAdController.this.preloadListener = preloadListener;
              TBVivaLogUtil.i(logTag + "---adapterPreloadAd: " + needInitAdapter(adapterConfig) + " " + adapterConfig.getName());
              if (needInitAdapter(adapterConfig)) {
                scheduleTask(1, adapterConfig);
              } else {
                loadBiddingPrice(adapterConfig, false);
              }
            }

            // Same as adapterLoadPassFilter, except that a strategy already loading as a backup
            // also replays its status instead of starting a second load.
            @Override
            public void adapterLoadPassFilterBackup(AdStrategy adapterConfig) {
              TBVivaLogUtil.i(logTag + "-----adapterLoadPassFilterBackup--" + adapterConfig.getName());
              if (adapterConfig.isBackupLoading() || adapterConfig.isPreload()) {
                checkLoadStatus(adapterConfig);
              } else {
                if (needInitAdapter(adapterConfig)) {
                  scheduleTask(3, adapterConfig);
                } else {
                  initAndLoadAdapter(adapterConfig);
                }
              }
            }

            // Keeps the loader's price listener, then loads with bidding, through the executor
            // (reqType 2) when the adapter needs initialising.
            @Override
            public void adapterLoadBiddingPrice(AdStrategy adapterConfig,
                BiddingLoader.BiddingPriceListener biddingPriceListener) {
              TBVivaLogUtil.i(logTag + "----adapterLoadBiddingPrice--");
              BannerAdController.this.biddingPriceListener = biddingPriceListener;
              if (needInitAdapter(adapterConfig)) {
                scheduleTask(2, adapterConfig);
              } else {
                loadBiddingPrice(adapterConfig, true);
              }
            }

            // Returns the adapter's bid parameters, or null on any failure described at
            // adapterLoadBidToken.
            @Override
            public Map<String, String> adapterLoadBiddingParameter(AdStrategy adapterConfig) {
              TBVivaLogUtil.i(logTag + "----adapterLoadBiddingParameter--");
              return adapterLoadBidToken(adapterConfig);

            }
          });
    }
    // Passes this controller as connector, together with the handler, for this load's strategy
    // round.
    biddingLoader.loadStrategies(adRequest, this, handler);
  }


  /**
   * Removes every handler message, so no timeout or refresh tick fires afterwards. It also
   * destroys each waterfall strategy's adapter and the loader, and drops the app listener before
   * reporting the destroy and clearing the adapters.
   */
  public void release(boolean isDestroy) {
    if (handler != null) {
      handler.removeCallbacksAndMessages(null);
    }
    if (waterfallStrategies != null) {
      for (AdStrategy adStrategy : waterfallStrategies) {
        TBVivaAdBaseAdapter adapter = getAdapter(adStrategy);
        if (adapter != null) {
          TBVivaLogUtil.i("controller destroy adAdapter " + adapter.getClass().getSimpleName());
          AdapterPool.getInstance().remove(adapter);
          adapter.destroy();
        }
      }
    }
    if (biddingLoader != null) {
      biddingLoader.destroy();
    }
    readyToOut = false;
    adListener = null;
    reportDestroy(isDestroy, loadId, adRequest, null);
    clearAdapters();
  }

  /**
   * True only while Ready, when an unused strategy in the ready map has an adapter that reports
   * ready for it; a hit also sets callbackFired. Any throwable gives false.
   */
  public boolean isReady() {
    try {
      if (adStatus == AdStatus.AdStatusReady) {
        for (AdStrategy adStrategy : waterfallStrategies) {
          if (strategiesByKey.containsValue(adStrategy) && !adStrategy.isUsed()) {
            TBVivaAdBaseAdapter adapter = getAdapter(adStrategy);
            if (adapter != null) {
              boolean ready = adapter.isReady(adStrategy);
              if (ready) {
                TBVivaLogUtil.i(TBVivaLogUtil.TAG,
                    "isReady true " + adStrategy.getName() + " load Id "
                        + loadId);
                callbackFired = true;
                return ready;
              }
            }
          }
        }
      }
    } catch (Throwable t) {
      t.printStackTrace();
    }
    return false;
  }

  @Override
  public List<AdInfo> getAdInfoList() {
    try {
      if (strategiesByKey != null && strategiesByKey.size() > 0) {
        List<AdInfo> adInfoList = new ArrayList<>();
        for (Map.Entry<String, AdStrategy> entry : strategiesByKey
            .entrySet()) {
          AdStrategy adStrategy = entry.getValue();
          AdInfo adInfo = new AdInfo(adStrategy);
          adInfo.fillData(adRequest);
          adInfoList.add(adInfo);
        }
        return adInfoList;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * A visible view runs any deferred refresh first. Show and hide events use the view's hash as
   * offer id; when the tag is not an AdStrategy the cast failure is printed and the event is sent
   * without load id or eCPM.
   */
  public void onVisibilityChanged(boolean isVisible, final View view) {
    TBVivaLogUtil.d(isVisible + "-------------" + "visibleChange" + "------------"
        + view.hashCode() + ":" + view.getTag());
    if (isVisible && refreshPending) {
      resetLoadState();
    }
    AdStrategy adStrategy = null;
    try {
      adStrategy = (AdStrategy) view.getTag();
    } catch (Exception e) {
      e.printStackTrace();
    }
    final AdStrategy tagStrategy = adStrategy;
    PointReporter.report(isVisible ? "ad_show" : "ad_hide", adRequest,
        adStrategy, new PointReporter.PointExtraCallback() {

          @Override
          public void onAddExtra(Object bean) {
            if (bean instanceof PointEntityWind) {
              ((PointEntityWind) bean).setOffer_id(String.valueOf(view.hashCode()));
              if (tagStrategy != null) {
                ((PointEntityWind) bean).setLoad_id(tagStrategy.getLoadId());
                ((PointEntityWind) bean).setEcpm(String.valueOf(tagStrategy.getEcpm()));
              }
              if (waterfallConfig != null) {
                ((PointEntityWind) bean)
                    .setLoad_model(String.valueOf(
                        waterfallConfig.loadModel));
                ((PointEntityWind) bean).setConcurrent_count(String.valueOf(
                    waterfallConfig.concurrentCount));
              }
            }
          }
        });
  }

  /**
   * Refresh-driven loading is allowed only while a positive refresh interval is set.
   */
  @Override
  public boolean canLoadNext() {
    if (refreshInterval <= 0) {
      return false;
    }
    return true;
  }

  /**
   * Does nothing while refresh is disabled. It reuses the same request object, marked as a refresh
   * so results go to onAdAutoRefreshed or onAdAutoRefreshFail, and then reschedules the next tick
   * from now.
   */
  public void resetLoadState() {
    if (refreshInterval <= 0) {
      return;
    }
    // 刷新
    if (adRequest != null) {
      adRequest.setRefreshRequest(true);
      loadAd(adRequest);
    }
    refreshPending = false;
    if (handler != null) {
      //初始化刷新时长
      handler.removeMessages(3000);
      handler.sendEmptyMessageDelayed(3000,
          refreshInterval);
    }
  }


  /**
   * The status is set to Loading before the timeout is armed, because the 1000 handler ignores any
   * other status.
   */
  public void startLoad(final TBVivaAdRequest request) {
    adRequest = request;
    placementId = request.getPlacementId();
    adStatus = AdStatus.AdStatusLoading;
    ClientMetadata.setUserId(request.getUserId());
    long timeout = AdConfigManager.getInstance()
        .getLoadTimeout(request.getPlacementId());
    // A configured load timeout of 0 or less means no overall timeout is armed for this load.
    if (timeout > 0) {
      if (handler != null) {
        handler.sendMessageDelayed(
            Message.obtain(handler, 1000), timeout);
      }
    }
    // 清理错误信息
    initErrorsByKey.clear();
    // 清理策略
    waterfallStrategies.clear();
    // Clearing the errors and strategies resets the all-failed count used in
    // adapterDidFailToLoadAd.
    strategiesByKey.clear();
    internalLoadAd(request);
  }

  /**
   * Returns true only when a bidding strategy's already-loaded adapter is reused and success is
   * delivered at once. Starting a timed load, or any failure, returns false; every failure,
   * including a recorded init error, is reported through adapterDidFailToLoadAd.
   */
  public boolean initAndLoadAdapter(AdStrategy adapterConfig) {
    try {
      TBVivaLogUtil.i("------------" + "adapterInitAndLoad" + "------------" + adapterConfig.getName());
      String adapterName = AdapterFactory.getAdapterClassName(adapterConfig);
      if (!TextUtils.isEmpty(adapterName)) {
        TBVivaAdBaseAdapter adapter = createAdapter(adRequest, adapterConfig, adapterName, this);
        if (adapter != null) {
          // An init failure recorded earlier for this adapter fails the strategy before any load
          // is attempted.
          TBVivaAdapterError adapterError = removeInitFailAdapter(adapter, adapterConfig);
          if (adapterError != null) {
            adapterDidFailToLoadAd(adapter, adapterConfig, adapterError);
            return false;
          }
          adRequest.setLoadId(loadId);
          adapterConfig.setLoadId(loadId);
          logLoadEvent(adapterConfig);
          createAdInfo(adRequest, adapterConfig, loadId);
          if (adapterConfig.isBidding() && adapter.isLoadSuccess()) {
            TBVivaLogUtil.i("Load复用已经Load成功的的adapter:" + adapterConfig.getName() + ":"
                + adapterConfig.getChannelPlacementId());
            adapterDidLoadAdSuccessAd(adapter, adapterConfig);
            return true;
          }
          loadAdapterWithTimeout(adapterConfig, adapter);
        } else {
          adapterDidFailToLoadAd(null, adapterConfig,
              new TBVivaAdapterError(TBVivaError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(),
                  TBVivaError.ERROR_NOT_FOUND_ADAPTER.getMessage()));
        }
      } else {
        adapterDidFailToLoadAd(null, adapterConfig,
            new TBVivaAdapterError(TBVivaError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(),
                TBVivaError.ERROR_NOT_FOUND_ADAPTER.getMessage()));
      }
    } catch (Throwable e) {
      adapterDidFailToLoadAd(null, adapterConfig, new TBVivaAdapterError(TBVivaError.ERROR_AD_REQUEST.getErrorCode(), e.getMessage()));
    }
    return false;
  }


  /**
   * Reports the click with load id, currency coefficient, exchange rate when present and platform
   * request id, then posts onAdClicked.
   */
  @Override
  public void adapterDidAdClick(final TBVivaAdBaseAdapter adapter, final AdStrategy adapterConfig) {
    PointReporter.report("click", adRequest, adapterConfig, new PointReporter.PointExtraCallback() {
      @Override
      public void onAddExtra(Object bean) {
        if (bean instanceof PointEntityWind) {
          ((PointEntityWind) bean).setLoad_id(adapterConfig.getLoadId());
          ((PointEntityWind) bean).setCurrency_coefficient(String.valueOf(adapterConfig.getCurrencyCoefficient()));
          Float rate = adapterConfig.getExchangeRate();
          if (rate != null) {
            ((PointEntityWind) bean).setExchange_rate(String.valueOf(rate));
          }
          fillPlatformRequestId(adapter, (PointEntityWind) bean);
        }
      }
    });
    postToMain(new Runnable() {
      @Override
      public void run() {
        // 通知业务层
        fillAdInfo(adRequest, adapterConfig);
        if (adListener != null) {
          adListener.onAdClicked(adInfo);
        }
      }
    });

  }

  /**
   * Reports the close with load id and platform request id, then posts onAdClosed.
   */
  @Override
  public void adapterDidCloseAd(final TBVivaAdBaseAdapter adapter, final AdStrategy adapterConfig) {
    // 上报埋点事件
    PointReporter.report("close", adRequest, adapterConfig, new PointReporter.PointExtraCallback() {

      @Override
      public void onAddExtra(Object bean) {
        if (bean instanceof PointEntityWind) {
          ((PointEntityWind) bean).setLoad_id(adapterConfig.getLoadId());
          fillPlatformRequestId(adapter, (PointEntityWind) bean);
        }
      }
    });
    postToMain(new Runnable() {
      @Override
      public void run() {
        // 通知业务层
        fillAdInfo(adRequest, adapterConfig);
        if (adListener != null) {
          adListener.onAdClosed(adInfo);
        }
      }
    });

  }

  @Override
  public void adapterDidPlayEndAd(TBVivaAdBaseAdapter adapter, AdStrategy adapterConfig) {

  }

  /**
   * While isPreloadMode is true, this is waterfall handling: results for strategies outside the
   * current list are ignored, and the others record an error, mark the strategy failed, honour
   * backup and preload pending flags, and try a fail-out strategy. During the bidding phase the
   * failure only goes to the price or preload listener and the source-status listener.
   */
  @Override
  public void adapterDidFailToLoadAd(TBVivaAdBaseAdapter adapter, AdStrategy adapterConfig,
      TBVivaAdapterError adapterError) {
    TBVivaLogUtil.e("adapterDidFailToLoadAd() called with: strategy = [" + adapterConfig.getName()
        + "], error = [" + adapterError + "]");
    if (isPreloadMode) {
      TBVivaAdSourceStatusListener sourceStatusListener = getSourceStatusListener();
      if (sourceStatusListener != null) {
        if (adapterConfig.isSourceStatusEnabled() && !adapterConfig.isLoadResultReported()) {
          if (adapterError.getErrorCode()
              != TBVivaError.ERROR_CHANNEL_LOAD_AD_TIME_OUT.getErrorCode()) {
            adapterConfig.setLoadResultReported(true);
            AdInfo adInfo = new AdInfo(adapterConfig);
            adInfo.fillData(adRequest);
            sourceStatusListener.onAdSourceLoadFailed(adInfo, adapterError);
          }
        }
      }
      if (!adapterConfig.isPreloadFailed()) {
        logErrorEvent(adapterConfig, "ready", adapterError.getErrorCode(),
            adapterError.getExternalErrorCode(), adapterError.getMessage());
      }
      // A null waterfall list counts as current, so the strategy is still processed.
      if (waterfallStrategies == null || waterfallStrategies
          .contains(adapterConfig)) {
        handler.removeMessages(2000, adapterConfig);
        // Errors are keyed by name and channel placement id, so strategies sharing both fill a
        // single entry in the count below.
        initErrorsByKey.put(adapterConfig.getName() + "-" + adapterConfig.getChannelPlacementId(), adapterError);
      } else {
        TBVivaLogUtil.i(TBVivaLogUtil.TAG, "adapterDidFailToLoadAd but is not current stage");
        return;
      }

      adapterConfig.setLoadFailed(true, adapterError);
      // A pending backup or preload failure only clears its flag and returns, leaving the outcome
      // to whatever is waiting on that strategy.
      if (adapterConfig.isBackupLoading()) {
        if (adapterConfig.isBackupPending()) {
          adapterConfig.setBackupPending(false);
          return;
        }
      } else if (adapterConfig.isPreload()) {
        if (preloadListener != null) {
          preloadListener.onPreloadComplete(adapterConfig);
        }
        if (adapterConfig.isPreloadPending()) {
          adapterConfig.setPreloadPending(false);
          return;
        }
      }
      // A fallback strategy that is able to deliver turns this failure into a success.
      AdStrategy failOutStrategy = findFailOutStrategy(biddingLoader, adapterConfig);
      if (failOutStrategy != null) {
        adapterDidLoadAdSuccessAd(getAdapter(failOutStrategy), failOutStrategy);
        return;
      }
      if (biddingLoader != null) {
        biddingLoader.onAdapterLoadFailed(adapterConfig);
      }

      // No-fill is reported once the number of distinct errors equals the number of strategies
      // while still Loading. Example: with 3 strategies, the third distinct failure gives 3 == 3,
      // so both timers are removed and ERROR_AD_NO_FILL carries the collected errors as JSON.
      if (initErrorsByKey.keySet().size() == waterfallStrategies.size() && adStatus == AdStatus.AdStatusLoading) {
        notifyBidLosses();
        handler.removeMessages(2000);
        handler.removeMessages(1000);
        TBVivaError error =
            TBVivaError.ERROR_AD_NO_FILL;
        error.setMessage(getErrorsJson());
        reportLoadFailure(error, adapterConfig);
      }
    } else {
      // Bidding phase: bidding strategies tell the price listener, preload strategies tell the
      // preload listener, and any other strategy reaches only the source-status listener.
      if (adapterConfig.isBidding()) {
        if (biddingPriceListener != null) {
          biddingPriceListener.onBiddingFailed(adapterConfig, adapterError);
        }
      } else if (adapterConfig.isPreload()) {
        if (preloadListener != null) {
          preloadListener.onPreloadFailed(adapterConfig, adapterError, "ready");
        }
      }
      TBVivaAdSourceStatusListener sourceStatusListener = getSourceStatusListener();
      if (sourceStatusListener != null) {
        if (adapterConfig.isSourceStatusEnabled() && !adapterConfig.isLoadResultReported()) {
          if (adapterError.getErrorCode()
              != TBVivaError.ERROR_CHANNEL_LOAD_AD_TIME_OUT.getErrorCode()) {
            adapterConfig.setLoadResultReported(true);
            AdInfo adInfo = new AdInfo(adapterConfig);
            adInfo.fillData(adRequest);
            sourceStatusListener.onAdSourceLoadFailed(adInfo, adapterError);
          }
        }
      }
    }
  }


  /**
   * Forwards a bid price to the loader's price listener; with no listener the price is dropped.
   */
  @Override
  public void adapterDidLoadBiddingPriceSuccess(TBVivaAdBaseAdapter adapter,
                                                AdStrategy adapterConfig,
                                                String biddingPrice) {
    TBVivaLogUtil.i(
        "adapterDidLoadBiddingPriceSuccess() called with: strategy = [" + adapterConfig.getName()
            + "], price = [" + biddingPrice + "]");
    if (biddingPriceListener != null) {
      biddingPriceListener.onBiddingPrice(adapterConfig, biddingPrice);
    }

  }

  /**
   * Reporting only: one source-status success per strategy, a "ready" event, and event type 0
   * recorded with the adapter's request id. The controller state moves only in
   * adapterDidLoadAdSuccessAd.
   */
  @Override
  public void adapterDidLoadAdReady(TBVivaAdBaseAdapter adapter, AdStrategy adapterConfig) {
    try {
      TBVivaLogUtil.i(
          TBVivaLogUtil.TAG
              , "adapterDidLoadAdReady() called with: strategy = [" + adapterConfig.getName()
                  + "] ");
      TBVivaAdSourceStatusListener sourceStatusListener = getSourceStatusListener();
      if (sourceStatusListener != null) {
        if (adapterConfig.isSourceStatusEnabled() && !adapterConfig.isLoadResultReported()) {
          adapterConfig.setLoadResultReported(true);
          AdInfo adInfo = new AdInfo(adapterConfig);
          adInfo.fillData(adRequest);
          sourceStatusListener.onAdSourceLoadSuccess(adInfo);
        }
      }
      PointReporter.report("ready", adRequest,
          adapterConfig, new PointReporter.PointExtraCallback() {
            @Override
            public void onAddExtra(Object bean) {
              if (bean instanceof PointEntityWind) {
                ((PointEntityWind) bean).setLoad_id(adapterConfig.getLoadId());
                ((PointEntityWind) bean).setExecution_scene(
                    isPreloadMode ? "0" : "1");
                if (waterfallConfig != null) {
                  ((PointEntityWind) bean)
                      .setLoad_model(String.valueOf(
                          waterfallConfig.loadModel));
                  ((PointEntityWind) bean)
                      .setConcurrent_count(String.valueOf(
                          waterfallConfig.concurrentCount));
                }
                fillPlatformRequestId(adapter, (PointEntityWind) bean);
              }
            }
          });
      AdEventDispatcher.getInstance()
          .recordEvent(0, adRequest.getPlacementId(), adapterConfig
              , getRequestId(adapter));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * In waterfall mode it ignores strategies outside the current list, cancels the strategy's
   * timer, marks the strategy successful, honours the pending flags, and reaches onAdReady only
   * when canReadyWhenSuccess allows. During the bidding phase the adapter is handed to the preload
   * listener instead.
   */
  @Override
  public void adapterDidLoadAdSuccessAd(TBVivaAdBaseAdapter adapter, AdStrategy adapterConfig) {
    TBVivaLogUtil.i(
        "adapterDidLoadAdSuccessAd() called with: strategy = [" + adapterConfig.getName() + "] "
            + isPreloadMode);
    if (isPreloadMode) {
      if (waterfallStrategies == null || waterfallStrategies
          .contains(adapterConfig)) {
        handler.removeMessages(2000, adapterConfig);
        adapterConfig.setLoadSuccess(true);
      } else {
        TBVivaLogUtil.i(TBVivaLogUtil.TAG, "adapterDidLoadAdSuccessAd but is not current stage");
        return;
      }
      if (adapterConfig.isBackupLoading()) {
        if (adapterConfig.isBackupPending()) {
          adapterConfig.setBackupPending(false);
          return;
        }
      } else if (adapterConfig.isPreload()) {
        if (preloadListener != null) {
          preloadListener.onPreloadComplete(adapterConfig);
        }
        if (adapterConfig.isPreloadPending()) {
          adapterConfig.setPreloadPending(false);
          return;
        }
      }
      // The loader decides whether this success may win now; when it refuses, the strategy stays
      // marked successful for a later decision.
      if (!canReadyWhenSuccess(biddingLoader, adapterConfig)) {
        return;
      }
      onAdReady(adapter, adapterConfig);
    } else {
      if (preloadListener != null) {
        preloadListener.onPreloadSuccess(adapterConfig, adapter);
      }
    }

  }

  @Override
  public void adapterDidFailToPlayingAd(TBVivaAdBaseAdapter adapter, AdStrategy adapterConfig,
      TBVivaAdapterError adapterError) {

  }

  @Override
  public void adapterDidSkipAd(TBVivaAdBaseAdapter adapter, AdStrategy adapterConfig) {

  }

  /**
   * The frequency record is keyed by channel id, placement id and channel placement id. The start
   * event is then tracked, reported with eCPM, currency data and load model, recorded as event
   * type 1, and posted to onAdShown.
   */
  @Override
  public void adapterDidStartPlayingAd(TBVivaAdBaseAdapter adapter, AdStrategy adapterConfig) {
    FreqLimitRecorder.getInstance().record(new FreEntity(adapterConfig.getChannelId(), adRequest.getPlacementId(),
        adapterConfig.getChannelPlacementId()));
    trackEvent("start", adapterConfig, adRequest);
    PointReporter.report("start", adRequest,
        adapterConfig, new PointReporter.PointExtraCallback() {
          @Override
          public void onAddExtra(Object bean) {
            if (bean instanceof PointEntityWind) {
              ((PointEntityWind) bean).setLoad_id(adapterConfig.getLoadId());
              ((PointEntityWind) bean)
                  .setEcpm(String.valueOf(adapterConfig.getEcpm()));
              ((PointEntityWind) bean)
                  .setSub_category(String.valueOf(adapterConfig.getSubCategory()));
              ((PointEntityWind) bean)
                  .setCurrency_coefficient(String.valueOf(adapterConfig.getCurrencyCoefficient()));
              Float rate = adapterConfig.getExchangeRate();
              if (rate != null) {
                ((PointEntityWind) bean).setExchange_rate(String.valueOf(rate));
              }
              if (waterfallConfig != null) {
                ((PointEntityWind) bean)
                    .setLoad_model(
                        String.valueOf(waterfallConfig.loadModel));
                ((PointEntityWind) bean).setConcurrent_count(
                    String.valueOf(waterfallConfig.concurrentCount));
              }
              fillPlatformRequestId(adapter, (PointEntityWind) bean);
            }
          }
        });
    // 记录事件
    AdEventDispatcher.getInstance()
        .recordEvent(1, adRequest.getPlacementId(), adapterConfig,
            getRequestId(adapter));
    postToMain(new Runnable() {
      @Override
      public void run() {
        // 通知业务层
        fillAdInfo(adRequest, adapterConfig);
        if (adListener != null) {
          adListener.onAdShown(adInfo);
        }
      }
    });

  }

  @Override
  public void adapterDidRewardAd(TBVivaAdBaseAdapter adapter, AdStrategy adapterConfig,
      boolean hadReward) {

  }

  /**
   * Every method is called through postToMain. The load-success and load-error callbacks serve
   * normal loads, and the auto-refresh pair serves requests marked as refreshes.
   */
  public interface BannerAdListener {

    void onAdLoadSuccess(View view, String plcId);

    void onAdLoadError(TBVivaError error, String plcId);

    void onAdAutoRefreshed(AdInfo adInfo, View view);

    void onAdAutoRefreshFail(TBVivaError error, String plcId);

    void onAdClosed(AdInfo adInfo);

    void onAdShown(AdInfo adInfo);

    void onAdClicked(AdInfo adInfo);
  }

  /**
   * isCanRefresh is asked on every refresh tick; checkVisibleStart is called after the first
   * successful non-refresh load.
   */
  public interface VisibilityCallback {

    boolean isCanRefresh();

    void checkVisibleStart();

  }

}
