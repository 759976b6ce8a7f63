/*
 * Runs one splash ad placement from load to close. loadAd checks whether a load may start, then
 * starts a BiddingLoader that calls back into this controller to fetch bid tokens, get bid prices,
 * preload or load each strategy, often on a shared executor. Adapter results come back through the
 * TBVivaAdConnector methods, which move adStatus from Loading to Ready or Close. Two handler
 * messages guard time: 1000 for the whole load and 2000 for each strategy. Once ready, startPlay
 * builds an overlay, shows the first ready and unexpired adapter, and releaseLoad tears everything
 * down after close or failure.
 */
package com.renberix.sdk.bidding;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.egrows.sdk.sdk.common.ClientMetadata;
import com.egrows.sdk.sdk.common.models.AdStatus;
import com.egrows.sdk.sdk.common.utils.Dips;
import com.renberix.sdk.TBVivaAd;
import com.renberix.sdk.TBVivaAdSourceStatusListener;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.base.TBVivaAdConnector;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.base.TBVivaLogUtil;
import com.renberix.sdk.custom.TBVivaAdBaseAdapter;
import com.renberix.sdk.models.AdInfo;
import com.renberix.sdk.models.FreEntity;
import com.renberix.sdk.models.Waterfall;
import com.renberix.sdk.point.PointEntityWind;
import com.renberix.sdk.splash.TBVivaSplashEye;
import com.renberix.sdk.splash.TBVivaSplashRequest;
import com.renberix.sdk.strategy.AdConfigManager;
import com.renberix.sdk.strategy.AdEventDispatcher;
import com.renberix.sdk.strategy.AdRequestDispatcher;
import com.renberix.sdk.strategy.AdStrategy;
import com.renberix.sdk.strategy.AutoLoadCallback;
import com.renberix.sdk.strategy.BiddingLoader;
import com.renberix.sdk.strategy.ExpiryChecker;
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

public class SplashAdController extends AggregateAdLoader implements TBVivaAdConnector {

    /**
     * The placement request; its load id is rewritten on every load and its app title decides
     * whether a branded overlay is built.
     */
    private TBVivaSplashRequest request;
    /**
     * Receives the public splash callbacks; failures are posted to the SDK handler and success
     * loads to the main thread.
     */
    private SplashAdController.SplashAdListener listener;
    private Activity activity;

    /**
     * Caller-supplied view group to show the ad in; kept across loads when null is passed, and
     * cleared by releaseLoad.
     */
    private ViewGroup container;
    /**
     * overlayLayout is the invisible-until-play layer that hosts the ad; adContainer is set only
     * by buildOverlayLayout and then takes precedence as the show target.
     */
    private RelativeLayout overlayLayout, adContainer;

    private TextView titleView, descView;
    private ImageView iconView;

    /**
     * Fresh UUID per load in initController, copied onto the request, each strategy and every
     * reported point so events of one load can be grouped.
     */
    private String loadId = "";

    /**
     * True means the ad plays as soon as it is ready. loadAdOnly sets it false and releaseLoad
     * sets it back to true, so load-only mode lasts one cycle.
     */
    private boolean autoShow = true;

    /**
     * Set when this controller attaches its overlay to the window decor view; releaseLoad then
     * removes the overlay even if auto-hide is disabled.
     */
    private boolean usingOverlay = false;

    /**
     * Read once from the request; when true, releaseLoad keeps an overlay placed in the caller's
     * container unless usingOverlay is set.
     */
    private boolean disableAutoHide;

    /**
     * Per-strategy timeout in ms used when a strategy has a single timeout of 0.
     */
    private long loadTimeout = 3000;

    /**
     * Wall-clock ms when the load turned Ready, 0 otherwise; loadAdOnly compares its age against
     * the ready-valid time to reuse the ad.
     */
    private long lastReadyTime;

    /**
     * Shared by all controllers; held weakly, so runLoadTask recreates the executor after it is
     * cleared or shut down.
     */
    private static WeakReference<ExecutorService> executorRef;

    /**
     * Overall load timeout from config; when config gives 0 it becomes 5000 without scheduling
     * message 1000, and in both cases it is written into each strategy's "load_timeout" option.
     */
    private long fetchDelay;

    /**
     * Runs on the SDK looper passed to the constructor; delivers the 1000 and 2000 timeout
     * messages and is handed to the bidding loader.
     */
    private Handler handler;

    /**
     * Last listener supplied by the loader for bid prices; cleared once the loader reports its
     * strategy list or failure.
     */
    private BiddingLoader.BiddingPriceListener biddingListener;

    /**
     * Last listener supplied by the loader for preloads; reset to null by initController at the
     * start of each load.
     */
    private AutoLoadCallback.PreloadListener preloadListener;

    /**
     * Set to 1 when the request has no app description; the overlay then drops the description
     * line and shrinks the header.
     */
    private int noDescFlag;

    /**
     * The handler must exist before any load because startLoad schedules the overall timeout on
     * it; the strategy list and the two maps are created empty here and cleared again on each
     * load.
     */
    public SplashAdController(final Activity activity, TBVivaSplashRequest newRequest, SplashAdController.SplashAdListener listener) {
        this.activity = activity;
        this.request = newRequest;
        this.listener = listener;
        this.disableAutoHide = request.isDisableAutoHideAd();
        initHandler(TBVivaAd.sharedAds().getTobidHandlerLooper());

        waterfallStrategies = new ArrayList<AdStrategy>();
        initErrorsByKey = new HashMap<String, TBVivaAdapterError>();
        strategiesByKey = new HashMap<String, AdStrategy>();

        lastReadyTime = 0;
    }

    private Drawable loadAppIcon(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo appInfo = context.getApplicationInfo();

        // return package manager defaults if you cannot find the icon
        return appInfo.loadIcon(packageManager);
    }

    /**
     * Builds a full-window branded layer on the decor view: adContainer fills everything above a
     * 100dp white bottom bar, and the bar centres the app icon beside the title and optional
     * description. With a description the header and icon are 80dp tall, without it 60dp, e.g.
     * empty description gives a 60dp square icon and title only. The layer starts INVISIBLE;
     * startPlay makes it visible just before showing.
     */
    private void buildOverlayLayout(final Activity activity) {
        usingOverlay = true;
        overlayLayout = new RelativeLayout(activity);
        overlayLayout.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams overlayRLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // Attaching to the decor view puts the layer over the whole activity, independent of any
        // caller container.
        ViewGroup view = (ViewGroup) activity.getWindow().getDecorView();
        view.addView(overlayLayout, overlayRLayoutParams);

        RelativeLayout bottomLayout = new RelativeLayout(activity);
        bottomLayout.setId(ClientMetadata.generateViewId());
        adContainer = new RelativeLayout(activity);
        adContainer.setId(ClientMetadata.generateViewId());

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // ABOVE needs the bar's generated id, which is why ids are assigned before these rules are
        // added.
        params.addRule(RelativeLayout.ABOVE, bottomLayout.getId());
        bottomLayout.setBackgroundColor(Color.WHITE);

        float dipsWH = 80;
        if (TextUtils.isEmpty(request.getAppDesc())) {
            dipsWH = 60;
            noDescFlag = 1;
        }
        RelativeLayout layoutHead = new RelativeLayout(activity);

        addIconView(layoutHead, dipsWH);

        LinearLayout layoutTD = new LinearLayout(activity);
        layoutTD.setOrientation(LinearLayout.VERTICAL);
        addTitleView(layoutTD, request.getAppTitle());
        // The same 10dp value serves as the description's top margin and the text block's gap from
        // the icon.
        int topMargin = Dips.dipsToIntPixels(10, activity);
        if (noDescFlag != 1) {
            addDescView(layoutTD, request.getAppDesc(), topMargin);
        }

        RelativeLayout.LayoutParams layoutTDParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutTDParams.leftMargin = topMargin;
        // RIGHT_OF needs iconView's id, so addIconView must run before these params are built.
        layoutTDParams.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
        layoutTDParams.addRule(RelativeLayout.CENTER_VERTICAL, iconView.getId());

        layoutHead.addView(layoutTD, layoutTDParams);

        RelativeLayout.LayoutParams headParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Dips.dipsToIntPixels(dipsWH, activity));

        headParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        bottomLayout.addView(layoutHead, headParams);

        overlayLayout.addView(adContainer, params);

        // Fixed 100dp bar height; the ad area above it takes the rest of the window.
        int height = Dips.dipsToIntPixels(100, this.activity);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        overlayLayout.addView(bottomLayout, params);

    }

    private void initHandler(Looper looper) {
        // Message 1000 is the overall load timeout and 2000 a single strategy's timeout, carrying
        // that strategy as msg.obj. Both run on the handler's looper, so they do not interleave
        // with other work on that looper.
        handler = new Handler(looper) {
            @Override
            public void handleMessage(final Message msg) {
                switch (msg.what) {
                    case 1000:
                        // 开屏总超时
                        TBVivaLogUtil.e("----loadAd--开屏-总超时---" + loadId + Thread.currentThread());
                        // Before giving up, the bidding results are settled and the best strategy
                        // that can still be used is fetched; if any branch below delivers it, the
                        // method returns and the load is not failed.
                        handleStrategyResult(biddingLoader);
                        AdStrategy strategy = getReadyStrategy();
                        if (strategy != null) {
                            // Marks the strategy as reached through the overall timeout before any
                            // delivery path below runs.
                            strategy.setTimeoutState(1);
                            if (strategy.getHb() == 1) {
                                if (strategy.getLoadState() == 1) {
                                    //未初始化
                                    if (adapterInitAndLoad(strategy))
                                        return;
                                } else if (strategy.getLoadState() == 0) {
                                    //  预加载后处理
                                    if (strategy.isPreloadSuccess()) {
                                        adapterDidLoadAdSuccessAd(getAdapter(strategy), strategy);
                                        return;
                                    }
                                }
                            } else {
                                if (strategy.isPreload()) {
                                    if (strategy.isPreloadSuccess()) {
                                        // Clears the pending flag first so
                                        // adapterDidLoadAdSuccessAd delivers the result instead of
                                        // parking it again.
                                        strategy.setPreloadPending(false);
                                        adapterDidLoadAdSuccessAd(getAdapter(strategy), strategy);
                                        return;
                                    }
                                } else {
                                    TBVivaAdBaseAdapter adapter = getAdapter(strategy);
                                    if (adapter != null && adapter.isLoadSuccess()) {
                                        onAdapterReady(adapter, strategy);
                                        return;
                                    }

                                }
                            }
                        }

                        // Reached when no strategy could be delivered: moving to Close makes any
                        // later load or fail callback ignored, and the loader is stopped.
                        adStatus = AdStatus.AdStatusClose;
                        if (biddingLoader != null)
                            biddingLoader.finishLoad();

                        // Records the still-unfinished strategies of this load as timeout losses
                        // before the error is reported and notifySplashError releases the load.
                        trackTimeoutLosses(request, waterfallStrategies, loadId);

                        reportLoadError(TBVivaError.ERROR_LOAD_AD_TIME_OUT, request.getPlacementId(), null);

                        break;
                    case 2000:
                        try {
                            //单个平台总超时
                            TBVivaLogUtil.e("----loadAd--单层超时---" + loadId + Thread.currentThread());

                            // Only messages built by loadAdapterWithTimeout carry an AdStrategy;
                            // the adapter is passed as null and the channel-timeout code keeps
                            // adapterDidFailToLoadAd from sending onAdSourceLoadFailed.
                            if (msg.obj instanceof AdStrategy) {
                                AdStrategy timedOutStrategy = (AdStrategy) msg.obj;
                                TBVivaAdapterError adapterError = new TBVivaAdapterError(TBVivaError.ERROR_CHANNEL_LOAD_AD_TIME_OUT.getErrorCode(), TBVivaError.ERROR_CHANNEL_LOAD_AD_TIME_OUT.getMessage());
                                adapterDidFailToLoadAd(null, timedOutStrategy, adapterError);
                            }

                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        break;

                    default:
                        break;
                }
            }
        };

    }

    /**
     * Title line of the branded bar: 25sp, single line, at most 10 ems, ellipsized at the end; its
     * id is generated so other views can be aligned to it.
     */
    private void addTitleView(LinearLayout layout, String title) {
        titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setId(ClientMetadata.generateViewId());
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.parseColor("#535353"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
        titleView.setMaxEms(10);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setSingleLine();
        titleView.setPadding(0, 0, 0, 0);
        //1.设置TextView的EXTRA值：includeFontPadding
        titleView.setIncludeFontPadding(false);

        RelativeLayout.LayoutParams layoutTDParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutTDParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(titleView, layoutTDParams);
    }

    /**
     * Optional second line: 15sp grey, single line, at most 20 ems and ellipsized, spaced from the
     * title by topMargin.
     */
    private void addDescView(LinearLayout layout, String desc, int topMargin) {
        descView = new TextView(activity);
        descView.setText(desc);
        descView.setGravity(Gravity.CENTER);
        descView.setTextColor(Color.parseColor("#aaaaaa"));
        descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        descView.setMaxEms(20);
        descView.setEllipsize(TextUtils.TruncateAt.END);
        descView.setSingleLine();
        //设置内间距为0
        descView.setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        descParams.topMargin = topMargin;
        descParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(descView, descParams);
    }

    /**
     * Square icon of dips on each side, stretched with FIT_XY; the drawable is set only when one
     * is returned.
     */
    private void addIconView(RelativeLayout layout, float dips) {
        iconView = new ImageView(activity);
        iconView.setId(ClientMetadata.generateViewId());
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        Drawable applicationIcon = loadAppIcon(activity);
        if (applicationIcon != null) {
            iconView.setImageDrawable(applicationIcon);
        }
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(Dips.dipsToIntPixels(dips, activity),
                Dips.dipsToIntPixels(dips, activity));
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layout.addView(iconView, iconParams);
    }

    /**
     * Reports a load or play failure once per load: readyToOut blocks repeats until loadAd or
     * loadAdOnly resets it. The listener call is posted to the SDK handler and skipped if that
     * handler is null. For the "already loading" and "load interval" errors readyToOut is reset
     * and the running load is left alone, since those errors refuse a new request rather than end
     * the current one; any other error cancels the overall timeout and releases the load.
     */
    private void notifySplashError(final TBVivaError error, final String placementId) {
        TBVivaLogUtil.e("onSplashError: " + error + " :placementId: " + placementId);
        if (readyToOut)
            return;
        readyToOut = true;

        if (TBVivaAd.sharedAds().getHandler()!=null){
            TBVivaAd.sharedAds().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onSplashAdFailToLoad(error, placementId);
                    }
                }
            });
        }

        if ((error != null && error.getErrorCode() == TBVivaError.ERROR_AD_LOAD_FAIL_LOADING.getErrorCode())
                || (error != null && error.getErrorCode() == TBVivaError.ERROR_AD_LOAD_FAIL_INTERVAL.getErrorCode())) {
            readyToOut = false;
        } else {
            handler.removeMessages(1000);
            releaseLoad(false, null);
        }


    }

    /**
     * Reports the error point with the loader's current waterfall, when a loader exists, before
     * notifying; exceptions from either step are caught and printed.
     */
    private void reportLoadError(final TBVivaError error, final String placementId, AdStrategy strategy) {
        try {
            Waterfall waterfall = biddingLoader != null ? biddingLoader.getLoadResult() : null;
            reportCallbackError(strategy, waterfall, loadId, request, error);
            notifySplashError(error, placementId);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a point for the given scene with price fields from the strategy; the exchange rate is
     * set only when non-null and the load model only when a waterfall config is known.
     */
    private void reportAdapterStart(final TBVivaAdBaseAdapter adapter, final String scene, final AdStrategy strategy) {
        PointReporter.report(scene, request, strategy, new PointReporter.PointExtraCallback() {
            @Override
            public void onAddExtra(Object data) {
                if (data instanceof PointEntityWind) {
                    PointEntityWind point = (PointEntityWind) data;
                    point.setLoad_id(loadId);
                    point.setEcpm(String.valueOf(strategy.getEcpm()));
                    point.setSub_category(String.valueOf(strategy.getSubCategory()));
                    point.setCurrency_coefficient(String.valueOf(strategy.getCurrencyCoefficient()));
                    Float exchangeRate = strategy.getExchangeRate();
                    if (exchangeRate != null) {
                        point.setExchange_rate(String.valueOf(exchangeRate));
                    }
                    if (waterfallConfig != null) {
                        point.setLoad_model(String.valueOf(waterfallConfig.loadModel));
                        point.setConcurrent_count(String.valueOf(waterfallConfig.concurrentCount));
                    }

                    fillPlatformRequestId(adapter, point);
                }
            }
        });
    }

    /**
     * Error points mark execution scene "0" while isPreloadMode is true and "1" otherwise,
     * matching the load and ready points.
     */
    private void reportErrorPoint(AdStrategy strategy, final String execution_scene, final int error_code, final String external_error_code, final String external_error_msg) {
        PointReporter.reportError("error", execution_scene, request, strategy, error_code, external_error_code,
                external_error_msg, new PointReporter.PointExtraCallback() {
                    @Override
                    public void onAddExtra(Object data) {
                        if (data instanceof PointEntityWind) {
                            PointEntityWind point = (PointEntityWind) data;
                            point.setLoad_id(loadId);
                            point.setExecution_scene(isPreloadMode ? "0" : "1");
                        }
                    }
                });
    }

    /**
     * isBidding chooses the listener: true fails the bid price request, false fails the preload
     * with stage "ready". A missing listener makes this a no-op.
     */
    private void notifyLoadFailed(boolean isBidding, AdStrategy strategy, TBVivaAdapterError error) {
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

    /**
     * Runs the load off the calling thread; onAdapterLoad is expected to be invoked from the
     * submitted task with the same type. Any exception, including an executor rejecting the task,
     * is swallowed, so the strategy then gets no result from here.
     */
    private void runLoadTask(final int type, final AdStrategy strategy) {
        try {
            if (executorRef == null || executorRef.get() == null) {
                executorRef = new WeakReference<ExecutorService>(createExecutorService("tobid_splash"));
            } else if (executorRef.get().isShutdown()) {
                executorRef = new WeakReference<ExecutorService>(createExecutorService("tobid_splash"));
            }
            submitLoadTask(executorRef.get(), type, strategy, request);
        } catch (Exception e) {
        }
    }

    /**
     * Type codes match runLoadTask callers: 1 preload price load without UI, 2 bid price load with
     * UI, 3 plain waterfall load.
     */
    @Override
    protected void onAdapterLoad(int type, AdStrategy strategy) {
        if (type == 1) {
            loadBidPrice(strategy, false);
        } else if (type == 2) {
            loadBidPrice(strategy, true);
        } else if (type == 3) {
            adapterInitAndLoad(strategy);
        }
    }

    /**
     * Public entry for a load. Resetting readyToOut and callbackFired lets this load report its
     * own failure and readiness. Each refusing filter result ends in notifySplashError without
     * starting anything; only WindFilterKeepGoing reaches startLoad.
     */
    public void loadAd(ViewGroup container) {

        readyToOut = false;
        callbackFired = false;

        if (activity == null) {
            notifySplashError(TBVivaError.ERROR_AD_REQUEST, "");
            reportErrorPoint(null, "load", TBVivaError.ERROR_AD_REQUEST.getErrorCode(), "", "Activity is null");
            return;
        }

        WindFilterResult checkResult = canLoadNext(false, request);
        switch (checkResult) {
            case WindFilterKeepGoing:
                TBVivaLogUtil.i("WindFilterKeepGoing");
                startLoad(container);
                break;
            case WindFilterInit: {
                TBVivaLogUtil.e("WindFilterInit");
                // An empty app id means initialisation never ran; otherwise initialisation ran but
                // failed.
                TBVivaError initError;
                if (TextUtils.isEmpty(TBVivaAd.mAppId)) {
                    initError = TBVivaError.ERROR_NOT_INIT;
                } else {
                    initError = TBVivaError.ERROR_INIT_EXCEPTION;
                }
                notifySplashError(initError, request.getPlacementId());
                break;
            }
            case WindFilterParameter:
                TBVivaLogUtil.e("WindFilterParameter");
                notifySplashError(TBVivaError.ERROR_AD_REQUEST, "");
                break;
            case WindFilterGdpr:
                TBVivaLogUtil.e("WindFilterGdpr");
                notifySplashError(TBVivaError.ERROR_GDPR_DENIED, request.getPlacementId());
                break;
            case WindFilterLoadingBreak:
                TBVivaLogUtil.e("WindFilterLoadingBreak " + request.getPlacementId());
                notifySplashError(TBVivaError.ERROR_AD_LOAD_FAIL_LOADING, request.getPlacementId());
                break;
            case WindFilterLoadInterval:
                TBVivaLogUtil.e("WindFilterLoadInterval " + request.getPlacementId());
                notifySplashError(TBVivaError.ERROR_AD_LOAD_FAIL_INTERVAL, request.getPlacementId());
                break;
            default:
                break;
        }
    }

    /**
     * adStatus must be Loading before initController, because the adapter callbacks ignore results
     * in any other state. Clearing the lists and maps drops ready and failed strategies of the
     * previous load so the failure count restarts at zero. The overall timeout is armed before
     * loading starts, so a stalled load still ends through message 1000.
     */
    private void startLoad(ViewGroup container) {
        if (container != null) {
            this.container = container;
        }

        adStatus = AdStatus.AdStatusLoading;
        ClientMetadata.setUserId(request.getUserId());

        fetchDelay = AdConfigManager.getInstance().getFetchDelay(request.getPlacementId());

        TBVivaLogUtil.i(getClass().getSimpleName(), "----load--mFetchDelay: " + fetchDelay);

        if ((!autoShow && fetchDelay != 0) || fetchDelay != 0) {
            // Removing a pending 1000 first keeps one overall timer per controller when loads
            // overlap.
            handler.removeMessages(1000);
            handler.sendEmptyMessageDelayed(1000, fetchDelay);
        } else {
            fetchDelay = 5000;
        }

        waterfallStrategies.clear();
        strategiesByKey.clear();
        initErrorsByKey.clear();

        lastReadyTime = 0;

        initController();
    }

    /**
     * load_type is "0" for auto-show loads and "1" for loadAdOnly. is_minor is "0" when the
     * privacy config reports an adult, and is_unpersonalized is "0" when personalised ads are
     * enabled.
     */
    private void reportLoadPoint(final AdStrategy strategy) {
        PointReporter.report("load", request, strategy, new PointReporter.PointExtraCallback() {
            @Override
            public void onAddExtra(Object data) {
                if (data instanceof PointEntityWind) {
                    PointEntityWind point = (PointEntityWind) data;

                    point.setLoad_id(loadId);
                    point.setLoad_type(autoShow ? "0" : "1");
                    point.setExecution_scene(isPreloadMode ? "0" : "1");
                    point.setIs_out_sdk("1");
                    if (waterfallConfig != null) {
                        point.setLoad_model(String.valueOf(waterfallConfig.loadModel));
                        point.setConcurrent_count(String.valueOf(waterfallConfig.concurrentCount));
                    }

                    HashMap<String, String> options = new HashMap<String, String>();
                    options.put("is_minor", PrivacyConfig.getInstance().isAdult() ? "0" : "1");
                    options.put("is_unpersonalized", PrivacyConfig.getInstance().isPersonalizedEnabled() ? "0" : "1");
                    point.setOptions(options);
                }
            }
        });
    }

    /**
     * Creates and starts the adapter for a plain waterfall strategy. A missing adapter class, a
     * null adapter, a version mismatch or any throwable is routed into adapterDidFailToLoadAd, so
     * the waterfall advances instead of stalling. A client-bid adapter that already loaded is
     * delivered at once and makes this return true; any other path returns false, including a
     * started load. Nothing new starts once readyToOut is set.
     */
    private boolean adapterInitAndLoad(final AdStrategy strategy) {
        try {
            TBVivaLogUtil.i("----adapterInitAndLoad--name--" + strategy.getName() + " isFailToOut: " + readyToOut + " isC2C: " + strategy.isClientBid() + " " + Thread.currentThread());
            String className = AdapterFactory.getAdapterClassName(strategy);
            if (TextUtils.isEmpty(className)) {
                adapterDidFailToLoadAd(null, strategy, new TBVivaAdapterError(TBVivaError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(), TBVivaError.ERROR_NOT_FOUND_ADAPTER.getMessage()));
                return false;
            }

            TBVivaAdBaseAdapter adapter = createAdapter(request, strategy, className, SplashAdController.this);
            if (adapter != null) {
                TBVivaAdapterError adError = checkAdapterVersion(adapter, strategy);
                if (adError != null) {
                    adapterDidFailToLoadAd(adapter, strategy, adError);
                    return false;
                }
                request.setLoadId(loadId);
                strategy.setLoadId(loadId);
                // Stores the overall timeout value on the strategy for the adapter to read.
                strategy.getExtraOptions().put("load_timeout", fetchDelay);

                reportLoadPoint(strategy);
                trackWinStart(request, strategy, loadId);

                if (strategy.isClientBid()) {
                    if (adapter.isLoadSuccess()) {
                        TBVivaLogUtil.i("Load复用已经Load成功的的adapter:" + strategy.getName() + ":" + strategy.getPlacementId());
                        adapterDidLoadAdSuccessAd(adapter, strategy);
                        return true;
                    } else if (readyToOut) {
                        return false;
                    }
                } else if (readyToOut) {
                    return false;
                }

                loadAdapterWithTimeout(strategy, adapter);

            } else {
                adapterDidFailToLoadAd(null, strategy, new TBVivaAdapterError(TBVivaError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(), TBVivaError.ERROR_NOT_FOUND_ADAPTER.getMessage()));
            }
        } catch (Throwable throwable) {
            adapterDidFailToLoadAd(null, strategy, new TBVivaAdapterError(TBVivaError.ERROR_AD_REQUEST.getErrorCode(), throwable.getMessage()));
        }
        return false;
    }

    /**
     * Arms the per-strategy timeout, then starts the adapter. The earlier 2000 for the same
     * strategy object is removed first, so only one is pending per strategy; e.g. a single timeout
     * of 0 falls back to loadTimeout, firing after 3000 ms. Success and failure callbacks remove
     * the message again.
     */
    private void loadAdapterWithTimeout(final AdStrategy strategy, final TBVivaAdBaseAdapter adapter) {
        handler.removeMessages(2000, strategy);
        Message msg = Message.obtain(handler, 2000, strategy);
        if (strategy.getSingleTimeout() != 0) {
            handler.sendMessageDelayed(msg, strategy.getSingleTimeout());
        } else {
            handler.sendMessageDelayed(msg, loadTimeout);
        }

        // The pool lets getAdapter find this adapter again when results, playback and teardown
        // arrive.
        AdapterPool.getInstance().add(adapter);

        TBVivaAdSourceStatusListener sourceListener = getSourceStatusListener();

        strategy.setLoadStarted(true);

        if (sourceListener != null) {
            AdInfo adInfo = new AdInfo(strategy);
            adInfo.fillData(request);

            if (strategy.isClientBid()) {
                // A client-bid strategy whose key is already in loadStartedKeys had both start
                // events sent by loadBidPrice, so they are not sent twice.
                if (!loadStartedKeys.contains(strategy.getUniqueKey())
                        ) {
                    sourceListener.onAdSourceBiddingStart(adInfo);
                    sourceListener.onAdSourceLoadStart(adInfo);
                }
            } else {
                sourceListener.onAdSourceLoadStart(adInfo);
            }
        }

        TBVivaLogUtil.i("-----Adapter--loadInnerAd: " + Thread.currentThread().getName() + "  " + readyToOut);
        if (!readyToOut) {
            // Channels flagged special are loaded on the main thread; the rest load on the current
            // thread, which is an executor thread when runLoadTask started the load.
            if (isSpecialChannel(strategy)) {
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        adapter.loadInnerAd(activity, container, request, strategy, false);
                        notifyRemainingLoss(strategy, adapter);
                    }
                });
            } else {
                adapter.loadInnerAd(activity, container, request, strategy, false);
                notifyRemainingLoss(strategy, adapter);
            }
        }
    }

    /**
     * Starts the bidding loader for a new load. isPreloadMode stays false until the loader reports
     * a strategy list or failure; until then adapter results go to the bid and preload listeners
     * instead of the waterfall. The loader is created once and reused, and its callbacks decide
     * whether each strategy loads on the executor or inline.
     */
    private void initController() {
        loadId = UUID.randomUUID().toString();
        request.setLoadId(loadId);
        isPreloadMode = false;
        preloadListener = null;
        callbackReady = false;

        if (biddingLoader == null) {
            biddingLoader = new BiddingLoader(this, new BiddingLoader.StrategyCallback() {
                @Override
                public void onStrategyReady(List<AdStrategy> strategies, LoadConfig config) {
                    // From here on adapter results drive the waterfall; the list handed over
                    // replaces waterfallStrategies, the list every later membership check uses.
                    isPreloadMode = true;
                    if (biddingListener != null) {
                        biddingListener = null;
                    }

                    waterfallStrategies = strategies;
                    waterfallConfig = config;
                }

                @Override
                public void onLoadFailed(TBVivaError error, String message, List<AdStrategy> strategies) {
                    isPreloadMode = true;
                    if (biddingListener != null) {
                        biddingListener = null;
                    }

                    // When callbackReady is already set, a late loader failure must not turn a
                    // ready load into an error.
                    if (callbackReady) {
                        return;
                    }

                    // Sorts the strategies for reporting before the error is reported and the load
                    // released.
                    classifyStrategies(strategies, request);

                    reportLoadError(error, request.getPlacementId(), null);
                }

                @Override
                public Map<String, String> adapterLoadBiddingParameter(AdStrategy strategy) {

                    TBVivaLogUtil.i("----WMSController--adapterLoadBiddingParameter: " + needInitAdapter(strategy) + " " + strategy.getName());

                    return adapterLoadBidToken(strategy);
                }

                @Override
                public void adapterLoadBiddingPrice(AdStrategy strategy, BiddingLoader.BiddingPriceListener listener) {
                    biddingListener = listener;

                    TBVivaLogUtil.i("----WMSController--adapterLoadBiddingPrice: " + needInitAdapter(strategy) + " " + strategy.getName());

                    // Strategies whose adapter still needs initialising load on the executor with
                    // type 2; the rest call loadBidPrice directly on the current thread.
                    if (needInitAdapter(strategy)) {
                        runLoadTask(2, strategy);
                    } else {
                        loadBidPrice(strategy, true);
                    }
                }

                @Override
                public void adapterPreloadAd(AdStrategy strategy, AutoLoadCallback.PreloadListener listener) {
                    preloadListener = listener;

                    TBVivaLogUtil.i("----WMSController--adapterPreloadAd: " + needInitAdapter(strategy) + " " + strategy.getName());

                    if (needInitAdapter(strategy)) {
                        runLoadTask(1, strategy);
                    } else {
                        loadBidPrice(strategy, false);
                    }

                }

                @Override
                public void onStrategyError(AdStrategy strategy, TBVivaError error) {
                    adapterDidFailToLoadAd(null, strategy, new TBVivaAdapterError(error.getErrorCode(), error.getMessage()));
                }

                @Override
                public void adapterLoadPassFilter(AdStrategy strategy) {
                    TBVivaLogUtil.i("----WMSController--adapterLoadPassFilter: " + needInitAdapter(strategy) + " " + strategy.getName());

                    // Preloaded strategies already have a result or a load in flight, so their
                    // stored state is checked instead of loading again.
                    if (strategy.isPreload()) {
                        checkLoadStatus(strategy);

                    } else {
                        if (needInitAdapter(strategy)) {
                            runLoadTask(3, strategy);
                        } else {
                            adapterInitAndLoad(strategy);
                        }
                    }

                }

                @Override
                public void adapterLoadPassFilterBackup(AdStrategy strategy) {
                    TBVivaLogUtil.i("-------adapterLoadPassFilterBackup-" + strategy.getName());
                    // Backup strategies are treated like preloads: their outcome is read from
                    // stored state.
                    if (strategy.isBackup() || strategy.isPreload()) {
                        checkLoadStatus(strategy);
                    } else {
                        if (needInitAdapter(strategy)) {
                            runLoadTask(3, strategy);
                        } else {
                            adapterInitAndLoad(strategy);
                        }
                    }
                }
            });
        }

        // The loader gets this controller and the handler, so its own timing runs on the same
        // looper as the timeout messages.
        biddingLoader.start(request,this, handler);
    }

    /**
     * Replays a stored preload outcome into the success or failure path; a strategy still loading
     * is left alone and its later callback moves it on. A failed preload with no stored error gets
     * an adapter-load error with an explanatory message.
     */
    private void checkLoadStatus(AdStrategy strategy) {
        if (strategy.isPreloadSuccess()) {
            adapterDidLoadAdSuccessAd(getAdapter(strategy), strategy);
        } else if (strategy.isPreloadFailed()) {
            TBVivaAdapterError adError = strategy.getPreloadAdapterError();
            if (adError == null) {
                adError = new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "getPreloadAdapterError is null");
            }
            adapterDidFailToLoadAd(getAdapter(strategy), strategy, adError);
        } else {
            TBVivaLogUtil.i(TBVivaLogUtil.TAG, "------------checkLoadStatus------------isLoading------------" + strategy.getName());
        }
    }

    /**
     * Loads an adapter for a bid price or a preload; isNeedUILoadAd is true for the bidding path
     * (type 2) and false for preload (type 1). Unlike adapterInitAndLoad it arms no per-strategy
     * timeout and checks no adapter version, and its failures go to notifyLoadFailed rather than
     * into the waterfall. The strategy key is added to loadStartedKeys so loadAdapterWithTimeout
     * skips repeating the start events.
     */
    public void loadBidPrice(final AdStrategy strategy, final boolean isNeedUILoadAd) {
        try {
            TBVivaLogUtil.i("-----adapterLoadBidPrice--name: " + (strategy != null ? strategy.getName() : "name null") + ":" + isNeedUILoadAd);

            String className = AdapterFactory.getAdapterClassName(strategy);
            if (TextUtils.isEmpty(className)) {
                notifyLoadFailed(isNeedUILoadAd, strategy, new TBVivaAdapterError(TBVivaError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(), TBVivaError.ERROR_NOT_FOUND_ADAPTER.getMessage()));
                return;
            }

            final TBVivaAdBaseAdapter adapter = createAdapter(request, strategy, className, SplashAdController.this);
            if (adapter != null) {
                reportLoadPoint(strategy);

                request.setLoadId(loadId);
                strategy.setLoadId(loadId);
                strategy.setLoadStarted(true);
                loadStartedKeys.add(strategy.getUniqueKey());

                TBVivaAdSourceStatusListener sourceListener = getSourceStatusListener();
                if (sourceListener != null) {
                    AdInfo adInfo = new AdInfo(strategy);
                    adInfo.fillData(request);
                    if (isNeedUILoadAd) {
                        sourceListener.onAdSourceBiddingStart(adInfo);
                    }
                    sourceListener.onAdSourceLoadStart(adInfo);
                }
                strategy.getExtraOptions().put("load_timeout", fetchDelay);

                AdapterPool.getInstance().add(adapter);
                TBVivaLogUtil.i("-----adapterLoadBidPrice  isNeedUILoadAd:" + isSpecialChannel(strategy) + " " + Thread.currentThread());

                if (isSpecialChannel(strategy)) {
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            adapter.loadInnerAd(activity, container, request, strategy, isNeedUILoadAd);
                            notifyRemainingLoss(strategy, adapter);
                        }
                    });
                } else {
                    adapter.loadInnerAd(activity, container, request, strategy, isNeedUILoadAd);
                    notifyRemainingLoss(strategy, adapter);
                }

            } else {
                notifyLoadFailed(isNeedUILoadAd, strategy, new TBVivaAdapterError(TBVivaError.ERROR_NOT_FOUND_ADAPTER.getErrorCode(), TBVivaError.ERROR_NOT_FOUND_ADAPTER.getMessage()));
            }
        } catch (Throwable throwable) {
            notifyLoadFailed(isNeedUILoadAd, strategy, new TBVivaAdapterError(TBVivaError.ERROR_AD_REQUEST.getErrorCode(), throwable.getMessage()));
        }
    }

    /**
     * Asks the adapter for bid parameters. Returns null when no adapter class is found, no adapter
     * is created, or anything throws; a null token from the adapter also sends
     * onAdSourceBiddingFailed when a source listener exists.
     */
    public Map<String, String> adapterLoadBidToken(AdStrategy strategy) {
        try {
            TBVivaLogUtil.i("------------adapterLoadBidToken------------" + strategy.getName());

            String className = AdapterFactory.getAdapterClassName(strategy);
            if (TextUtils.isEmpty(className))
                return null;

            TBVivaAdBaseAdapter adapter = createAdapter(request, strategy, className, SplashAdController.this);
            if (adapter != null) {
                request.setLoadId(loadId);

                strategy.setLoadStarted(true);
                strategy.setLoadId(loadId);

                TBVivaAdSourceStatusListener sourceListener = getSourceStatusListener();

                AdInfo adInfo = new AdInfo(strategy);
                adInfo.fillData(request);

                if (sourceListener != null)
                    sourceListener.onAdSourceBiddingStart(adInfo);

                Map<String, String> bidToken = adapter.loadBidding(activity, request, strategy);
                if (bidToken == null && sourceListener != null) {
                    sourceListener.onAdSourceBiddingFailed(adInfo, new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_LOAD.getErrorCode(), "adapterLoadBidToken is null"));
                }

                return bidToken;
            }

        } catch (Throwable th) {
            th.printStackTrace();
        }

        return null;
    }

    /**
     * With an app title the branded layer is built on the decor view. Without one, a plain
     * invisible layer is added to the caller's container, or to the decor view when no container
     * was given, which also sets usingOverlay.
     */
    private void setupOverlay() {
        if (!TextUtils.isEmpty(request.getAppTitle())) {
            buildOverlayLayout(activity);
        } else {
            if (container == null) {
                usingOverlay = true;
                container = (ViewGroup) activity.getWindow().getDecorView();
            }
            overlayLayout = new RelativeLayout(container.getContext());
            overlayLayout.setVisibility(View.INVISIBLE);
            overlayLayout.setId(ClientMetadata.generateViewId());
            RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            container.addView(overlayLayout, layoutparams);
        }
    }

    /**
     * usingOverlay is cleared here and set again only by setupOverlay when the layer goes on the
     * decor view, so releaseLoad sees how this play attached it.
     */
    private void startPlay() {
        usingOverlay = false;
        playReadyAd(new PlayListener() {
            @Override
            public void onReady(final TBVivaAdBaseAdapter adapter, final AdStrategy strategy) {
                try {
                    // Full-screen flags are applied exactly when the overlay will cover the whole
                    // window, either because a title was given or because no container is known.
                    if (!TextUtils.isEmpty(request.getAppTitle()) || container == null) {
                        setFullScreenFlags();
                    }

                    setupOverlay();

                    if (overlayLayout != null) {
                        overlayLayout.setVisibility(View.VISIBLE);
                    }

                    // Resetting the strategy and lastReadyTime means a later loadAdOnly cannot
                    // reuse this ad, since a zero ready time is always outside the valid window.
                    strategy.resetState();
                    lastReadyTime = 0;
                    reportAdapterStart(null, "vopen", strategy);

                    // showInnerAd runs on the main thread; adContainer is used when the branded
                    // layer exists, otherwise the plain overlay.
                    postToMain(new Runnable() {
                        @Override
                        public void run() {

                            if (adContainer != null) {
                                adapter.showInnerAd(activity, adContainer, strategy);
                            } else {
                                adapter.showInnerAd(activity, overlayLayout, strategy);
                            }

                        }
                    });
                    // Set right after posting, so the status reads Playing before the ad has
                    // actually been shown.
                    adStatus = AdStatus.AdStatusPlaying;

                } catch (Exception e) {
                    TBVivaError error = TBVivaError.getSGVivaAdError(TBVivaError.ERROR_AD_PLAY.getErrorCode());
                    if (error != null) {
                        error.setMessage(e.getMessage());
                        notifySplashError(error, request.getPlacementId());
                    }
                }
            }

            @Override
            public void onError(TBVivaError error) {
                reportErrorPoint(null, "play", error.getErrorCode(), "", error.getMessage());
                notifySplashError(error, request.getPlacementId());
            }
        });
    }

    // 取第一个已就绪且未过期的策略交给 listener，其余记录播放错误
    public void playReadyAd(PlayListener listener) {

        // Strategies are checked in waterfall order and only those present in strategiesByKey
        // count. lastError is overwritten on every strategy, so the error passed to onError
        // belongs to the last strategy checked, or is ERROR_AD_NOT_READY when that is null. A
        // ready candidate returns only when a listener is given; with a null listener nothing is
        // reported.
        if (adStatus != AdStatus.AdStatusReady) {
            TBVivaLogUtil.e("adStatus not ready " + " is " + adStatus);
            if (listener != null) {
                listener.onError(TBVivaError.ERROR_AD_NOT_READY);
            }
            return;
        }

        if (waterfallStrategies.isEmpty()) {
            TBVivaLogUtil.e("strategies is empty");
            if (listener != null) {
                listener.onError(TBVivaError.ERROR_NULL_STRATEGY);
            }
            return;
        }

        if (strategiesByKey.isEmpty()) {
            TBVivaLogUtil.e("readyList is empty");
            if (listener != null) {
                listener.onError(TBVivaError.ERROR_AD_NOT_READY);
            }
            return;
        }
        TBVivaError lastError = null;
        for (AdStrategy strategy : waterfallStrategies) {
            lastError = ExpiryChecker.checkExpired(strategy);
            if (strategiesByKey.containsValue(strategy)) {
                if (!strategy.isExpired() && lastError == null) {
                    TBVivaAdBaseAdapter adapter = getAdapter(strategy);
                    if (adapter != null && adapter.isReady(strategy)) {
                        TBVivaLogUtil.i(TBVivaLogUtil.TAG, "getReadyStrategy isReady true " + strategy.getName() + " load Id " + loadId);
                        if (listener != null) {
                            listener.onReady(adapter, strategy);
                            return;
                        }
                    } else {
                        reportErrorPoint(
                                strategy, "play", TBVivaError.ERROR_AD_PLAY_NETWORK_NOT_READY.getErrorCode(),
                                "", TBVivaError.ERROR_AD_PLAY_NETWORK_NOT_READY.getMessage());
                    }
                } else {
                    // An expired strategy without a specific error is reported as network-expired.
                    if (lastError == null) {
                        lastError = TBVivaError.ERROR_AD_PLAY_NETWORK_EXPIRED;
                    }
                    reportErrorPoint(
                            strategy, "play", lastError.getErrorCode(),
                            "", lastError.getMessage());
                }
            }
        }
        if (listener != null) {
            listener.onError(lastError != null ? lastError : TBVivaError.ERROR_AD_NOT_READY);
        }
    }

    /**
     * Plays an ad loaded with loadAdOnly; ignored in auto-show mode because onAdapterReady already
     * calls startPlay there. A null container keeps the one stored earlier.
     */
    public void showWithContainer(ViewGroup container) {
        if (autoShow)
            return;

        if (container != null) {
            this.container = container;
        }
        startPlay();
    }

    /**
     * Hides the navigation bar in immersive mode and sets full-screen on the activity window;
     * below KitKat nothing changes.
     */
    @SuppressWarnings("deprecation")
    private void setFullScreenFlags() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            // 隐藏底部虚拟按键（沉浸模式）
            attributes.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
            window.setAttributes(attributes);
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Fills adInfo for this strategy, then sends a click point and passes adInfo to the listener.
     */
    @Override
    public void adapterDidAdClick(final TBVivaAdBaseAdapter adapter, final AdStrategy strategy) {
        fillAdInfo(request,strategy);
        PointReporter.report("click", request, strategy, new PointReporter.PointExtraCallback() {
            @Override
            public void onAddExtra(Object data) {
                if (data instanceof PointEntityWind) {
                    PointEntityWind point = (PointEntityWind) data;
                    point.setLoad_id(loadId);
                    point.setCurrency_coefficient(String.valueOf(strategy.getCurrencyCoefficient()));
                    Float exchangeRate = strategy.getExchangeRate();
                    if (exchangeRate != null) {
                        point.setExchange_rate(String.valueOf(exchangeRate));
                    }
                    fillPlatformRequestId(adapter, point);
                }
            }
        });

        if (listener != null) {
            listener.onSplashAdClicked(adInfo);
        }
    }

    /**
     * Central failure path for every strategy. While isPreloadMode is false the failure only goes
     * to the bid or preload listener and the source listener, then returns. Otherwise stale
     * strategies, non-Loading states and parked backup or preload results stop here. A failed
     * strategy may still yield a fall-back strategy to deliver; if none, the next strategy is
     * requested until every strategy has a recorded error, and then the whole load fails as no
     * fill carrying the collected errors.
     */
    @Override
    public void adapterDidFailToLoadAd(TBVivaAdBaseAdapter adapter, AdStrategy strategy, TBVivaAdapterError error) {
        TBVivaLogUtil.e("adapterDidFailToLoadAd: strategy = " + "[" + strategy.getName() + "], error = [" + error + "]");

        try {
            // adapter may be null here, as the timeout and strategy-error callers pass null; any
            // exception from the pool is ignored.
            AdapterPool.getInstance().remove(adapter);
        } catch (Exception ignored) {
        }

        if (!isPreloadMode) {
            if (strategy.isClientBid()) {
                if (biddingListener != null) {
                    biddingListener.onBidFailed(strategy, error);
                }
            } else if (strategy.isPreload()) {
                if (preloadListener != null) {
                    preloadListener.onPreloadFailed(strategy, error, "ready");
                }
            }

            TBVivaAdSourceStatusListener sourceListener = getSourceStatusListener();
            if (sourceListener != null && strategy.needNotifyStatus() && !strategy.isStatusNotified()) {
                // A per-strategy timeout does not mark the strategy notified, so a real failure or
                // success arriving later can still be reported to the source listener.
                if (error.getErrorCode() != TBVivaError.ERROR_CHANNEL_LOAD_AD_TIME_OUT.getErrorCode()) {
                    strategy.setStatusNotified(true);
                    AdInfo adInfo = new AdInfo(strategy);
                    adInfo.fillData(request);
                    sourceListener.onAdSourceLoadFailed(adInfo, error);
                }
            }
            return;
        }

        TBVivaAdSourceStatusListener sourceListener = getSourceStatusListener();
        if (sourceListener != null && strategy.needNotifyStatus() && !strategy.isStatusNotified()) {
            if (error.getErrorCode() != TBVivaError.ERROR_CHANNEL_LOAD_AD_TIME_OUT.getErrorCode()) {
                strategy.setStatusNotified(true);
                AdInfo adInfo = new AdInfo(strategy);
                adInfo.fillData(request);
                sourceListener.onAdSourceLoadFailed(adInfo, error);
            }
        }

        if (!strategy.isPreloadFailed()) {
            reportErrorPoint(strategy, "ready", error.getErrorCode(), error.getExternalErrorCode(), error.getMessage());
        }

        // A callback from a strategy of an earlier load is ignored once the list has been
        // replaced.
        if (waterfallStrategies != null && !waterfallStrategies.contains(strategy)) {
            TBVivaLogUtil.i(TBVivaLogUtil.TAG, "adapterDidFailToLoadAd but is not current stage");
            return;
        }

        handler.removeMessages(2000, strategy);

        if (adStatus == AdStatus.AdStatusReady || adStatus == AdStatus.AdStatusClose) {
            TBVivaLogUtil.i(TBVivaLogUtil.TAG, "splash ad has ready or closed");
            return;
        }
        if (adStatus != AdStatus.AdStatusLoading) {
            TBVivaLogUtil.i("not do splashAd load ad");
            return;
        }

        // Keyed by name and placement id, so a repeated failure for the same key overwrites rather
        // than adds. Example with 3 strategies: after the second failure the count is 2 and
        // loadNext runs; after the third, 3 is not below 3 and no fill is reported.
        initErrorsByKey.put(strategy.getName() + '-' + strategy.getPlacementId(), error);

        strategy.setLoadError(true, error);

        // A pending backup or preload had its failure recorded on the strategy; clearing the flag
        // and returning leaves the decision to whoever handles it later.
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

        final AdStrategy failOutStrategy = findFailOutStrategy(biddingLoader, strategy);

        if (failOutStrategy != null) {
            adapterDidLoadAdSuccessAd(getAdapter(failOutStrategy), failOutStrategy);
            return;
        }

        TBVivaLogUtil.i(TBVivaLogUtil.TAG, "loadErrorADStrategy: " + initErrorsByKey.size());
        if (initErrorsByKey.size() < waterfallStrategies.size()) {
            if (biddingLoader != null) {
                biddingLoader.loadNext(strategy);
            }

        } else {
            // Both timers are cancelled before reporting so message 1000 cannot report a second,
            // timeout error for the same load.
            handler.removeMessages(2000);
            handler.removeMessages(1000);
            TBVivaError noFillError = TBVivaError.ERROR_AD_NO_FILL;
            noFillError.setMessage(getErrorsJson());
            reportLoadError(noFillError, request.getPlacementId(), strategy);
        }

    }

    /**
     * Play failures become one ERROR_AD_PLAY whose message wraps the adapter's code and text, e.g.
     * "{error_code: 12, message: no view}", and go through notifySplashError, which releases the
     * load.
     */
    @Override
    public void adapterDidFailToPlayingAd(TBVivaAdBaseAdapter adapter, final AdStrategy strategy, TBVivaAdapterError error) {
        TBVivaError adError = TBVivaError.ERROR_AD_PLAY;
        adError.setMessage(String.format("{error_code: %s, message: %s}", error.getErrorCode(), error.getMessage()));
        reportErrorPoint(strategy, "play", error.getErrorCode(), error.getExternalErrorCode(), error.getMessage());
        notifySplashError(adError, request.getPlacementId());

    }

    /**
     * Called when the adapter has material ready. Sends onAdSourceLoadSuccess once per strategy, a
     * "ready" point and dispatches event 0; it does not change adStatus, which only onAdapterReady
     * does. Exceptions are printed and swallowed.
     */
    @Override
    public void adapterDidLoadAdReady(final TBVivaAdBaseAdapter adapter, final AdStrategy strategy) {
        try {

            TBVivaLogUtil.i(TBVivaLogUtil.TAG, "adapterDidLoadAdReady() called with: strategy = [" + strategy.getName() + "] ");

            TBVivaAdSourceStatusListener sourceListener = getSourceStatusListener();
            if (sourceListener != null && strategy.needNotifyStatus() && !strategy.isStatusNotified()) {
                strategy.setStatusNotified(true);
                AdInfo adInfo = new AdInfo(strategy);
                adInfo.fillData(request);
                sourceListener.onAdSourceLoadSuccess(adInfo);
            }

            PointReporter.report("ready", request, strategy, new PointReporter.PointExtraCallback() {
                @Override
                public void onAddExtra(Object data) {
                    if (data instanceof PointEntityWind) {
                        PointEntityWind point = (PointEntityWind) data;
                        point.setLoad_id(loadId);
                        point.setExecution_scene(isPreloadMode ? "0" : "1");
                        if (waterfallConfig != null) {
                            point.setLoad_model(String.valueOf(waterfallConfig.loadModel));
                            point.setConcurrent_count(String.valueOf(waterfallConfig.concurrentCount));
                        }

                        fillPlatformRequestId(adapter, point);
                    }
                }
            });

            AdEventDispatcher.getInstance().dispatch(0, request.getPlacementId(), strategy, getRequestId(adapter));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * While isPreloadMode is false, success is only forwarded to the preload listener. After that,
     * stale strategies are ignored, the per-strategy timeout is cancelled and success recorded. A
     * pending backup or preload clears its flag and stops so the result is not delivered now;
     * otherwise handleCanReady decides whether this strategy may make the load ready yet.
     */
    @Override
    public void adapterDidLoadAdSuccessAd(TBVivaAdBaseAdapter adapter, final AdStrategy strategy) {
        TBVivaLogUtil.i("---adapterDidLoadAdSuccessAd() called with: strategy = [" + strategy.getName() + "] " + isPreloadMode);
        if (!isPreloadMode) {
            if (preloadListener != null) {
                preloadListener.onPreloadSuccess(strategy, adapter);
            }
            return;
        }

        if (waterfallStrategies != null && !waterfallStrategies.contains(strategy)) {
            TBVivaLogUtil.i(TBVivaLogUtil.TAG, "adapterDidLoadAdSuccessAd but is not current stage");
            return;
        }

        handler.removeMessages(2000, strategy);

        strategy.setLoadSuccess(true);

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

        if (!handleCanReady(biddingLoader, strategy)) {
            return;
        }

        onAdapterReady(adapter, strategy);
    }

    /**
     * Forwards the bid price string to the loader's current bidding listener; nothing happens when
     * there is none.
     */
    @Override
    public void adapterDidLoadBiddingPriceSuccess(TBVivaAdBaseAdapter adapter, final AdStrategy strategy, String priceInfo) {
        TBVivaLogUtil.i("adapterDidLoadBiddingPriceSuccess() called with: strategy = [" + strategy.getName() + "], price = [" + priceInfo + "]");
        if (biddingListener != null) {
            biddingListener.onBidPrice(strategy, priceInfo);
        }
    }

    @Override
    public void adapterDidPlayEndAd(TBVivaAdBaseAdapter adapter, final AdStrategy strategy) {
    }

    /**
     * Closing ends the cycle: the listener gets adInfo and the adapter's splash eye object, a
     * close point is sent, and releaseLoad destroys adapters and resets state.
     */
    @Override
    public void adapterDidCloseAd(final TBVivaAdBaseAdapter adapter, final AdStrategy strategy) {
        fillAdInfo(request,strategy);

        if (listener != null) {
            listener.onSplashClosed(adInfo, adapter.getSplashEyeAd());
        }

        PointReporter.report("close", request, strategy, new PointReporter.PointExtraCallback() {
            @Override
            public void onAddExtra(Object data) {
                if (data instanceof PointEntityWind) {
                    PointEntityWind point = (PointEntityWind) data;
                    point.setLoad_id(loadId);
                    fillPlatformRequestId(adapter, point);
                }
            }
        });

        releaseLoad(false, strategy);
    }

    @Override
    public void adapterDidRewardAd(TBVivaAdBaseAdapter adapter, final AdStrategy strategy, boolean value) {
    }

    @Override
    public void adapterDidSkipAd(final TBVivaAdBaseAdapter adapter, final AdStrategy strategy) {

        PointReporter.report("skip", request, strategy, new PointReporter.PointExtraCallback() {
            @Override
            public void onAddExtra(Object data) {
                if (data instanceof PointEntityWind) {
                    PointEntityWind point = (PointEntityWind) data;
                    point.setLoad_id(loadId);
                    fillPlatformRequestId(adapter, point);
                }
            }
        });
    }

    /**
     * Fills adInfo, records a frequency-limit entry keyed by channel, placement and network
     * placement, tracks and reports the start, dispatches event 1 and tells the listener the ad is
     * showing.
     */
    @Override
    public void adapterDidStartPlayingAd(TBVivaAdBaseAdapter adapter, final AdStrategy strategy) {
        createAdInfo(request, strategy);

        FreqLimitRecorder.getInstance().record(new FreEntity(strategy.getChannelId(), request.getPlacementId(), strategy.getPlacementId()));

        trackEvent("start", strategy, request);

        reportAdapterStart(adapter, "start", strategy);

        AdEventDispatcher.getInstance().dispatch(1, request.getPlacementId(), strategy, getRequestId(adapter));
        if (listener != null) {
            listener.onSplashAdSuccessPresent(adInfo);
        }

    }

    /**
     * Marks the load ready. The strategy is always added to strategiesByKey, even when the load is
     * already ready, so playReadyAd and isReady see every strategy that became ready. Only the
     * first Loading to Ready change goes on: it cancels the overall timeout, stamps lastReadyTime
     * and on the main thread tells the listener, then plays at once in auto-show mode. An
     * exception there becomes a play error through notifySplashError.
     */
    public void onAdapterReady(TBVivaAdBaseAdapter adapter, AdStrategy strategy) {
        if (biddingLoader != null) {
            biddingLoader.finishLoad();
        }

        if (adapter != null) {
            strategy.setReadyTime(adapter.getAdapterReadyTime());
        }

        if (strategiesByKey != null) {
            strategiesByKey.put(strategy.getUniqueKey(), strategy);
        }

        if (adStatus == AdStatus.AdStatusReady || adStatus == AdStatus.AdStatusClose) {
            TBVivaLogUtil.i("has send notify splashAd load success,F don't do again");
            return;
        }
        if (adStatus != AdStatus.AdStatusLoading) {
            TBVivaLogUtil.i("not do splashAd load ad");
            return;
        }

        adStatus = AdStatus.AdStatusReady;
        handler.removeMessages(1000);
        lastReadyTime = System.currentTimeMillis();

        onCallbackReady(adapter, strategy, loadId, request);

        if (listener != null) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.onSplashAdSuccessLoad(request.getPlacementId());
                        if (autoShow)
                            startPlay();
                    } catch (Exception e) {
                        TBVivaError error = TBVivaError.getSGVivaAdError(TBVivaError.ERROR_AD_PLAY.getErrorCode());
                        if (error != null) {
                            error.setMessage(e.getMessage());
                            notifySplashError(error, request.getPlacementId());
                        }
                    }
                }
            });
        }

    }

    /**
     * Routes a loader-reported error into adapterDidFailToLoadAd with the adapter found for that
     * strategy.
     */
    @Override
    public void onLoadError(AdStrategy strategy, TBVivaAdapterError error) {
        TBVivaLogUtil.i(TBVivaLogUtil.TAG, "------------notifyPreloadTimeOut------------" + strategy.getName());
        adapterDidFailToLoadAd(getAdapter(strategy), strategy, error);
    }

    /**
     * Tears down one load cycle: resets status, container and auto-show mode, removes the overlay
     * when auto-hide is allowed or it was attached to the decor view, destroys every adapter of
     * the current strategies, destroys the loader and reports the teardown. strategy is the one
     * that closed, or null after a failure.
     */
    public void releaseLoad(boolean freeAll, AdStrategy strategy) {
        lastReadyTime = 0;
        adStatus = AdStatus.AdStatusNone;
        this.container = null;
        autoShow = true;

        if (!disableAutoHide || usingOverlay) {
            if (overlayLayout != null) {
                overlayLayout.setVisibility(View.GONE);
                if (overlayLayout.getParent() instanceof ViewGroup) {
                    ((ViewGroup) overlayLayout.getParent()).removeView(overlayLayout);
                }
            }
        }

        if (waterfallStrategies != null) {
            for (AdStrategy s : waterfallStrategies) {
                if (s != null) {
                    s.resetState();
                    TBVivaAdBaseAdapter adapter = getAdapter(s);
                    if (adapter != null) {
                        TBVivaLogUtil.i(TBVivaLogUtil.TAG, "controller destroy adAdapter destroy:" + adapter.getClass().getSimpleName());
                        AdapterPool.getInstance().remove(adapter);
                        adapter.destroy();
                    }
                }
            }
        }

        if (biddingLoader != null) {
            biddingLoader.destroy();
        }

        reportDestroy(freeAll,loadId,request, strategy);

        clearAdapters();
    }

    /**
     * Public callbacks for one splash placement: load success, load or play failure, ad shown,
     * click and close with the adapter's splash eye object.
     */
    public interface SplashAdListener {
        void onSplashAdSuccessLoad(String placementId);

        void onSplashAdFailToLoad(TBVivaError error, String placementId);

        void onSplashAdSuccessPresent(AdInfo adInfo);

        void onSplashAdClicked(AdInfo adInfo);

        void onSplashClosed(AdInfo adInfo, TBVivaSplashEye splashEyeAd);
    }

    /**
     * Result of playReadyAd: either the adapter and strategy to show, or the error explaining why
     * none can be shown.
     */
    interface PlayListener {
        void onReady(TBVivaAdBaseAdapter adapter, AdStrategy strategy);

        void onError(TBVivaError error);
    }

    /**
     * Loads without playing; the caller shows later with showWithContainer. A ready ad is reused
     * when its age is below the configured ready-valid time, e.g. valid time 60000 ms and ready
     * 20000 ms ago gives 20000 < 60000, so only onSplashAdSuccessLoad is posted. Otherwise a full
     * load starts with a null container, keeping any stored one.
     */
    public void loadAdOnly() {
        autoShow = false;
        readyToOut = false;

        if (isReady()) {
            long readyValid = AdConfigManager.getInstance().getReadyValidTime();

            boolean withinValidTime = (System.currentTimeMillis() - lastReadyTime) < readyValid;
            TBVivaLogUtil.i("-----loadAdOnly-----已ready广告是否在有效期:" + readyValid);
            if (withinValidTime) {
                setCurrentCounters(request);

                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onSplashAdSuccessLoad(request.getPlacementId());
                        }
                    }
                });
                return;
            }

        } else {
            TBVivaLogUtil.i("-----loadAdOnly---loadAdAndShow null ");
        }
        loadAd(null);

    }

    /**
     * True only while adStatus is Ready and at least one strategy in strategiesByKey is unexpired
     * and its adapter reports ready; that case also sets callbackFired. When the status is Ready
     * but nothing qualifies, an all-not-ready error point is sent; any throwable yields false.
     */
    public boolean isReady() {
        try {

            if (adStatus != AdStatus.AdStatusReady) {
                return false;
            }

            if (waterfallStrategies != null) {
                for (AdStrategy strategy : waterfallStrategies) {
                    TBVivaError strategyError = ExpiryChecker.checkExpired(strategy);

                    TBVivaLogUtil.d(strategy.getName() + "-----isReady(isExpired)--" + strategy.isExpired());
                    if (strategiesByKey.containsValue(strategy) && !strategy.isExpired() && strategyError == null) {
                        TBVivaAdBaseAdapter adapter = getAdapter(strategy);
                        if (adapter != null && adapter.isReady(strategy)) {
                            callbackFired = true;
                            return true;
                        }
                    }
                }
            }

            reportErrorPoint(null, "ready", TBVivaError.ERROR_ALLAD_NOT_READY.getErrorCode(), "", TBVivaError.ERROR_ALLAD_NOT_READY.getMessage());

        } catch (Throwable e2) {
            e2.printStackTrace();
        }
        return false;
    }

    /**
     * Asks the request dispatcher to fetch the configuration for this placement.
     */
    public void requestAdConfig() {
        AdRequestDispatcher.getInstance().requestConfig(request);
    }

    /**
     * One AdInfo per ready strategy, in the map's iteration order rather than waterfall order;
     * null when the load is not Ready, nothing is ready yet, or building fails.
     */
    @Override
    public List<AdInfo> getAdInfoList() {
        try {

            if (adStatus != AdStatus.AdStatusReady) {
                return null;
            }

            if (strategiesByKey != null && strategiesByKey.size() > 0) {
                List<AdInfo> lists = new ArrayList<AdInfo>();

                for (Map.Entry<String, AdStrategy> entry : strategiesByKey.entrySet()) {
                    AdStrategy adStrategy = entry.getValue();
                    AdInfo adInfo = new AdInfo(adStrategy);
                    adInfo.fillData(request);
                    lists.add(adInfo);
                }

                return lists;
            }

        } catch (Exception e2) {
            e2.printStackTrace();
        }

        return null;
    }

}
