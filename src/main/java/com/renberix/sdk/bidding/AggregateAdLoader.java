/*
 * Runs a waterfall of AdStrategy entries, some of which bid on the client or server side, and
 * reports each outcome to the adapters and to tracking. Subclasses supply getAdInfoList and
 * onAdapterLoad. The base class gates a request in canLoadNext and builds and caches adapters in
 * createAdapter. It sorts strategies into priced and zero-price lists with classifyStrategies.
 * Once a winner is known, onCallbackReady or reportCallbackError passes win and loss results to
 * adapters and fires win or lose URLs. These steps share waterfallStrategies, waterfallConfig, the
 * adapter map and a static map of per-placement counters; the notifications read
 * waterfallStrategies and also remove entries from it.
 */
package com.renberix.sdk.bidding;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.egrows.sdk.sdk.common.json.JSONSerializer;
import com.egrows.sdk.sdk.common.models.AdStatus;
import com.egrows.sdk.sdk.common.track.AdTracker;
import com.egrows.sdk.sdk.common.track.BaseMacroCommon;
import com.egrows.sdk.sdk.common.track.TrackManager;
import com.egrows.sdk.volley.NetworkResponse;
import com.egrows.sdk.volley.VolleyError;
import com.renberix.sdk.TBVivaAd;
import com.renberix.sdk.TBVivaAdRequest;
import com.renberix.sdk.TBVivaAdSourceStatusListener;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.base.AutoAdLoadListener;
import com.renberix.sdk.base.TBVivaAdBaseConnector;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.base.TBVivaBidUtil;
import com.renberix.sdk.base.TBVivaLogUtil;
import com.renberix.sdk.custom.TBVivaAdBaseAdapter;
import com.renberix.sdk.custom.TBVivaCustomAdapterProxy;
import com.renberix.sdk.custom.TBVivaCustomNativeAdapter;
import com.renberix.sdk.models.AdInfo;
import com.renberix.sdk.models.Waterfall;
import com.renberix.sdk.natives.TBVivaNativeData;
import com.renberix.sdk.point.PointEntityWMTrack;
import com.renberix.sdk.point.PointEntityWind;
import com.renberix.sdk.strategy.AdConfigManager;
import com.renberix.sdk.strategy.AdEventDispatcher;
import com.renberix.sdk.strategy.AdStrategy;
import com.renberix.sdk.strategy.BiddingLoader;
import com.renberix.sdk.strategy.LoadConfig;
import com.renberix.sdk.strategy.TrackingUrlSender;
import com.renberix.sdk.utils.AdapterFactory;
import com.renberix.sdk.utils.EncodeUtil;
import com.renberix.sdk.utils.MUtil;
import com.renberix.sdk.utils.PointReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聚合加载器基类
 */
public abstract class AggregateAdLoader {

    /**
     * Three-way comparison returning -1, 0 or 1. For example, compareValues(3, 5) is -1 and
     * compareValues(5, 5) is 0. notifyBidWin passes its arguments in swapped order so that its
     * sort puts the highest eCPM first.
     */
    public static int compareValues(int a, int b) {
        return a < b ? -1 : (a == b ? 0 : 1);
    }

    /**
     * canLoadNext rejects a new request while this is AdStatusLoading. The code below only reads
     * this field and never sets it.
     */
    public AdStatus adStatus = AdStatus.AdStatusNone;
    public AutoAdLoadListener autoAdLoadListener;                           //内部加载回调
    private TBVivaAdSourceStatusListener sourceStatusListener;   //外部加载回调
    public boolean hasLoaded = false;
    /**
     * Read by reportLoadError to set execution_scene, and handleStrategyResult returns early when
     * it is true. canLoadNext takes its own parameter of the same name, which hides this field
     * inside that method.
     */
    public boolean isPreloadMode = false;//是否行为预加载的标识
    public AdInfo adInfo;    //当前加载广告数据的封装
    /**
     * Set at the top of onCallbackReady, before the bidding-mode check, so it becomes true even
     * when no bidding notifications follow.
     */
    public boolean callbackReady = false;
    public boolean readyToOut = false;

    //存放各个渠道的错误信息
    public Map<String, TBVivaAdapterError> initErrorsByKey;
    /**
     * Source of the bid type written into callback_error points and of the extra adapter errors
     * that getErrorsJson adds.
     */
    public BiddingLoader biddingLoader;
    /**
     * Ordered waterfall for the current load. getNextStrategy and the loss reports depend on this
     * order. notifyLoseStrategies and notifyLossStrategies remove entries from it as they notify
     * them.
     */
    public List<AdStrategy> waterfallStrategies;
    public Map<String, AdStrategy> strategiesByKey;
    /**
     * Supplies biddingMode, reuseEnabled, the pending strategies and the tracking URLs. When it is
     * null, onCallbackReady still runs the bidding notifications, but isBiddingEnabled reports
     * false.
     */
    public LoadConfig waterfallConfig;
    /**
     * Adapter cache keyed by strategy.getAdapterKey(), so strategies that share a key share one
     * adapter instance. createAdapter fills it, clearInitFailAdapter removes one entry,
     * clearAdapters empties it, and getAdapters hands out this same map.
     */
    private final Map<String, TBVivaAdBaseAdapter> adaptersByKey = new HashMap<>();
    /**
     * Points at the object held in the static per-placement map, so any change made here is seen
     * by every loader that asks for the same placement id.
     */
    public FilterCounters currentCounters;
    /**
     * Winner recorded by onCallbackReady. notifyRemainingLoss uses it as the winning price and as
     * the lower-price reference for late losers.
     */
    protected AdStrategy lastReadyStrategy;

    /**
     * Cleared by resetLoadState after each aggregate request report.
     */
    protected HashSet<String> loadStartedKeys = new HashSet<>();
    /**
     * Filled by classifyStrategies with strategies whose eCPM is empty or whose whole-number part
     * is 0 or less. These get a no-ad notify instead of a priced bidding result, and both loss
     * passes empty the list once they have handled it.
     */
    public List<AdStrategy> zeroPriceStrategies = new ArrayList<>();
    /**
     * Strategies whose eCPM, truncated to an int, is above 0. For example, "1.5" truncates to 1
     * and lands here, while "0.9" truncates to 0 and goes to zeroPriceStrategies.
     */
    private List<AdStrategy> pricedStrategies = new ArrayList<>();

    /**
     * Counts canLoadNext calls that had no request or no placement id and so had no counters to
     * charge. The count is added to loadCount when a later call passes every check, and
     * resetLoadState sets it back to zero.
     */
    private int pldEmptyCount = 0;
    /**
     * Static counters per placement id, shared by every loader in the process. canLoadNext creates
     * an entry on first use, and entries are never removed here.
     */
    private static HashMap<String, FilterCounters> filterCountersByPlacement = new HashMap<>();

    /**
     * Result of canLoadNext. WindFilterKeepGoing is returned only when every check has passed.
     * Each other value names the first check that failed. WindFilterAdCount is the one failure
     * that leaves the counters untouched.
     */
    public enum WindFilterResult {
        WindFilterInit,
        WindFilterParameter,
        WindFilterAdCount,
        WindFilterGdpr,
        WindFilterKeepGoing,
        WindFilterLoadingBreak,
        WindFilterLoadInterval,
    }


    /**
     * Reports callback_ready for the winner and then, in bidding mode, tells each adapter its
     * outcome. The branch depends on how the winner bid: a client bid, a server bid, or neither.
     * After that both loss passes run, and every client-bid pending strategy from waterfallConfig
     * is told it lost. Any exception is printed and stops the remaining notifications.
     */
    public void onCallbackReady(TBVivaAdBaseAdapter adapter, AdStrategy winStrategy, String eventLoadId, TBVivaAdRequest request) {
        try {
            callbackReady = true;

            // PointReporter calls back into onAddExtra with the point object. Only a
            // PointEntityWind gets the load id, currency coefficient, exchange rate, and load
            // model fields added.
            PointReporter.report("callback_ready", request, winStrategy, new PointReporter.PointExtraCallback() {
                @Override
                public void onAddExtra(Object point) {
                    if (point instanceof PointEntityWind) {
                        PointEntityWind wind = (PointEntityWind) point;
                        wind.setLoad_id(eventLoadId);
                        wind.setCurrency_coefficient(String.valueOf(winStrategy.getCurrencyCoefficient()));

                        Float exchangeRate = winStrategy.getExchangeRate();
                        // The exchange rate is a boxed Float and may be absent, in which case the
                        // point carries no exchange_rate.
                        if (exchangeRate != null) {
                            wind.setExchange_rate(String.valueOf(exchangeRate));
                        }

                        if (waterfallConfig != null) {
                            wind.setLoad_model(String.valueOf(waterfallConfig.loadModel));
                            wind.setConcurrent_count(String.valueOf(waterfallConfig.concurrentCount));
                        }
                    }
                }
            });

            // 如果不是竞价模式直接返回
            if (waterfallConfig != null && !waterfallConfig.biddingMode) {
                // Outside bidding mode only the point is reported. callbackFired stays false, so
                // notifyRemainingLoss later does nothing for this load.
                return;
            }

            // Marked only after the bidding-mode check. notifyRemainingLoss needs it to be true,
            // and notifyAdapterResult uses it to choose which waterfall entry serves as the
            // reference for a no-ad notify.
            callbackFired = true;

            AdStrategy lastStrategy = null;
            if (null != waterfallStrategies && waterfallStrategies.size() > 0) {
                TBVivaLogUtil.i("---NotifyAdapterResult--logCallBackReady: " + waterfallStrategies.size() + " "
                    + winStrategy.isClientBid() + " " + winStrategy.isServerBid() + winStrategy.getPlacementId() + " " + winStrategy.getEcpm());
            }

            // Stored before the branches run, so late losses handled by notifyRemainingLoss
            // compare against this winner.
            lastReadyStrategy = winStrategy;

            // Client-bid winner: a winner on any channel other than 16 is told it won through
            // notifyBidWin. Then every channel-16 strategy not yet notified goes through
            // notifyAdapterResult, with the winner passed as both the bid strategy and the lower
            // strategy.
            if (winStrategy.isClientBid()) {
                if (16 != winStrategy.getChannelId()) {
                    notifyBidWin(winStrategy, adapter);
                }
                for (int i = 0; i < waterfallStrategies.size(); i++) {
                    AdStrategy strategy = waterfallStrategies.get(i);
                    if (!strategy.notified && 16 == strategy.getChannelId()) {
                        notifyAdapterResult(winStrategy, winStrategy, strategy);
                        // The notified flag is set only when an adapter is cached for the
                        // strategy, so a strategy without an adapter is tried again on a later
                        // pass.
                        if (null != getAdapter(strategy)) {
                            strategy.notified = true;
                        }
                    }
                }
                lastStrategy = winStrategy;
            } else if (!winStrategy.isServerBid()) {
                if (null != waterfallStrategies && !waterfallStrategies.isEmpty()) {
                    for (int i = 0; i < waterfallStrategies.size(); i++) {
                        AdStrategy strategy = waterfallStrategies.get(i);
                        if (strategy.isClientBid()) {
                            TBVivaAdBaseAdapter lossAdapter = getAdapter(strategy);
                            if (null != lossAdapter) {
                                // This compares the string, not the number, so "0.0" or an empty
                                // eCPM counts as priced here and gets a bidding-result loss
                                // instead of a no-ad notify.
                                if (!"0".equals(strategy.getEcpm())) {
                                    Map<String, Object> lossinfo = TBVivaBidUtil.getLossOriginalBidInfo(winStrategy, strategy, strategy);
                                    TBVivaLogUtil.i("-------NotifyAdapterResult: posId " + strategy.getPlacementId()
                                        + " " + strategy.isClientBid() + " " + strategy.getEcpm());

                                    fillHbAdInfo(strategy, lossinfo, winStrategy);
                                    lossAdapter.notifyAdapterBiddingResult(false, winStrategy.getEcpm(), lossinfo);

                                } else if (16 == strategy.getChannelId()) {
                                    Map<String, Object> lossinfo = TBVivaBidUtil.getLossOriginalBidInfo(winStrategy,
                                        strategy, strategy);
                                    lossinfo.put("placementId", strategy.getPlacementId());
                                    lossinfo.put("winPrice", winStrategy.getEcpm());
                                    lossinfo.put("loadId", winStrategy.getLoadId());
                                    lossinfo.putAll(strategy.getExtraOptions());
                                    strategy.notified = true;//防止重复调用
                                    lossAdapter.vivagdNoadNotify(strategy.noadData, (HashMap) lossinfo);
                                }
                            }
                            // Updated for every client-bid entry, even one without an adapter, so
                            // the non-client entries that follow use the latest client-bid
                            // strategy as their lower reference.
                            lastStrategy = strategy;
                        } else {
                            notifyAdapterResult(winStrategy, lastStrategy, strategy);
                        }
                    }
                }
            } else {
                // Server-bid winner: its win URL is fired first. The other entries are walked only
                // when the waterfall holds more than one strategy, and each one goes through
                // notifyAdapterResult with the winner as both reference strategies.
                sendWinUrl(request, winStrategy);
                if (null != waterfallStrategies && waterfallStrategies.size() > 1) {
                    for (int i = 0; i < waterfallStrategies.size(); i++) {
                        notifyAdapterResult(winStrategy, winStrategy, waterfallStrategies.get(i));
                    }
                }
                lastStrategy = winStrategy;
            }

            // notifyLossStrategies runs first and empties zeroPriceStrategies. As a result, the
            // zero-price loop in notifyLoseStrategies that follows finds nothing to do for this
            // callback.
            notifyLossStrategies(request, waterfallStrategies, winStrategy, eventLoadId);
            notifyLoseStrategies(request, winStrategy, eventLoadId);

            // Pending strategies held in the load config take part in the outcome too. Client-bid
            // ones with a cached adapter are told they lost at the winner's eCPM, with
            // lastStrategy as the lower reference.
            if (waterfallConfig != null && null != waterfallConfig.getPendingStrategies()) {
                List<AdStrategy> list = waterfallConfig.getPendingStrategies();
                TBVivaLogUtil.i("-------NotifyAdapterResult: size " + list.size() + " " + winStrategy.getPlacementId());
                if (list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        AdStrategy pendingStrategy = list.get(i);
                        TBVivaLogUtil.i("-------NotifyAdapterResult:  " + pendingStrategy.getPlacementId() + " " + pendingStrategy.isClientBid());
                        if (pendingStrategy.isClientBid()) {
                            TBVivaAdBaseAdapter lossAdapter = getAdapter(pendingStrategy);
                            if (null != lossAdapter) {
                                Map<String, Object> lossInfo = TBVivaBidUtil.getLossOriginalBidInfo(winStrategy, lastStrategy, pendingStrategy);
                                fillHbAdInfo(pendingStrategy, lossInfo, winStrategy);
                                lossAdapter.notifyAdapterBiddingResult(false, winStrategy.getEcpm(), lossInfo);
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty hook for subclasses to react to a strategy's load error.
     */
    public void onLoadError(AdStrategy loseStrategy, TBVivaAdapterError error) {
    }

    /**
     * Tells one late-finishing loser that it lost, after the ready callback has already fired.
     * Only a channel-16 strategy that has not been notified is handled. The recorded winner is
     * passed as both the win and lower references, and its eCPM is the winning price. Exceptions
     * are swallowed.
     */
    protected void notifyRemainingLoss(AdStrategy loseStrategy, TBVivaAdBaseAdapter adapter) {
        try {
            if (!callbackFired) {
                return;
            }
            if (loseStrategy.getChannelId() == 16) {
                if (!loseStrategy.notified) {
                    // The flag is set before the adapter call, so a second call for the same
                    // strategy returns without notifying, even if the first call threw.
                    loseStrategy.notified = true;
                    Map<String, Object> lossinfo = TBVivaBidUtil.getLossOriginalBidInfo(lastReadyStrategy, lastReadyStrategy, loseStrategy);
                    lossinfo.putAll(loseStrategy.getExtraOptions());
                    adapter.notifyAdapterBiddingResult(false, lastReadyStrategy.getEcpm(), lossinfo);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Reports callback_error with the error code and message. In bidding mode it then runs the
     * priced and zero-price loss pass with handleStrategy standing in as the winner, which may be
     * null. After that it tells every waterfall and pending strategy that the bid failed, through
     * notifyBidLosses.
     */
    public void reportCallbackError(AdStrategy handleStrategy, Waterfall waterfall, String eventLoadId, TBVivaAdRequest request, TBVivaError tbVivaError) {
        PointReporter.reportError("callback_error", "ready", request, handleStrategy,
            tbVivaError.getErrorCode(), "", tbVivaError.getMessage(), new PointReporter.PointExtraCallback() {
                @Override
                public void onAddExtra(Object point) {
                    if (point instanceof PointEntityWind) {
                        PointEntityWind wind = (PointEntityWind) point;
                        wind.setLoad_id(eventLoadId);

                        // The bid type from biddingLoader is used only when the point does not
                        // already carry one.
                        if (TextUtils.isEmpty(wind.getSdk_operation_bid_type()) && biddingLoader != null) {
                            wind.setSdk_operation_bid_type(String.valueOf(biddingLoader.getBidType()));
                        }

                        // Experiment and traffic fields come from the strategy when one is given.
                        // Otherwise they come from the Waterfall's strategy and rule ids and its
                        // strategy_waterfall block, if that block is present.
                        if (handleStrategy != null) {
                            wind.setGroup_id(String.valueOf(handleStrategy.getGroupId()));
                            wind.setRule_id(handleStrategy.getRuleId());
                            wind.setAb_test(String.valueOf(handleStrategy.getAbTest()));
                            wind.setTraffic_weight(String.valueOf(handleStrategy.getTrafficWeight()));
                            wind.setExperiment_id(String.valueOf(handleStrategy.getExperimentId()));
                            wind.setSub_experiment_id(String.valueOf(handleStrategy.getSubExperimentId()));
                        } else if (waterfall != null) {
                            wind.setGroup_id(waterfall.strategy_id);
                            wind.setRule_id(waterfall.rule_id);
                            if (waterfall.strategy_waterfall != null) {
                                wind.setAb_test(String.valueOf(waterfall.strategy_waterfall.ab_flag));
                                wind.setExperiment_id(String.valueOf(waterfall.strategy_waterfall.experiment_id));
                                wind.setSub_experiment_id(String.valueOf(waterfall.strategy_waterfall.sub_experiment_id));
                            }
                        }
                    }
                }
            }
        );

        // Outside bidding mode the point is the only effect.
        if (null != waterfallConfig && !waterfallConfig.biddingMode) {
            return;
        }

        TBVivaLogUtil.i("--------logCallBackError:");

        // 通知失败的竞价
        notifyLoseStrategies(request, handleStrategy, eventLoadId);

        // 通知其他竞价失败
        notifyBidLosses();
    }

    /**
     * Loss pass for a load with no winner. Client-bid entries with an adapter are told they lost
     * at price "0" if their adapter is ready, or get a no-ad notify if it is not. Other entries
     * with a ready adapter go through notifyAdapterResult with a null winner. The remaining
     * entries get a no-ad notify. Pending client-bid strategies are then told they lost at "0".
     */
    private void notifyBidLosses() {
        try {
            AdStrategy lastStrategy = null;
            if (waterfallStrategies != null && waterfallStrategies.size() > 0) {
                for (int i = 0; i < waterfallStrategies.size(); i++) {
                    AdStrategy strategy = waterfallStrategies.get(i);
                    TBVivaLogUtil.i("--------notifyBidResultFail: lossStrategy " + waterfallStrategies.size() + strategy);
                    if (strategy.isClientBid()) {
                        TBVivaAdBaseAdapter adapter = getAdapter(strategy);
                        if (adapter != null) {
                            TBVivaLogUtil.i("----------notifyAdapterBiddingResult 4444");
                            // A ready adapter gets only the basic loss info, without the placement
                            // id, load id or extra options that the no-ad notify path adds.
                            if (adapter.isReady()) {
                                adapter.notifyAdapterBiddingResult(false, "0",
                                    TBVivaBidUtil.getLossOriginalBidInfo(null, strategy, strategy));
                            } else {
                                Map<String, Object> losses = TBVivaBidUtil.getLossOriginalBidInfo(null, strategy, strategy);
                                losses.put("placementId", strategy.getPlacementId());
                                losses.putAll(strategy.getExtraOptions());
                                losses.put("loadId", strategy.getLoadId());
                                adapter.vivagdNoadNotify(strategy.noadData, (HashMap) losses);
                            }
                        }
                        // Remembered so that later non-client entries pass the latest client-bid
                        // strategy to notifyAdapterResult as their lower reference.
                        lastStrategy = strategy;
                    } else if (getAdapter(strategy) != null && getAdapter(strategy).isReady()) {
                        // With a null bid strategy, notifyAdapterResult takes its fallback branch,
                        // which only acts on channel-16 entries that are not server bids.
                        notifyAdapterResult(null, lastStrategy, strategy);
                    } else {
                        try {
                            Map<String, Object> losses = TBVivaBidUtil.getLossOriginalBidInfo(null, lastStrategy, strategy);
                            losses.put("placementId", strategy.getPlacementId());
                            losses.put("loadId", strategy.getLoadId());
                            losses.putAll(strategy.getExtraOptions());
                            // When no adapter is cached, getAdapter returns null and this call
                            // throws. The inner catch then skips just this entry and the loop goes
                            // on.
                            getAdapter(strategy).vivagdNoadNotify(strategy.noadData, (HashMap) losses);
                        } catch (Exception ignored) {
                        }
                    }
                }
            }

            // Pending strategies use the last client-bid strategy from the walk above as their
            // lower reference. This is null if the waterfall held no client-bid entry.
            if (waterfallConfig != null && waterfallConfig.getPendingStrategies() != null) {
                List<AdStrategy> list = waterfallConfig.getPendingStrategies();
                if (list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        AdStrategy strategy = list.get(i);
                        if (strategy.isClientBid()) {
                            TBVivaAdBaseAdapter adapter = getAdapter(strategy);
                            if (adapter != null) {
                                Map<String, Object> losses = TBVivaBidUtil.getLossOriginalBidInfo(null, lastStrategy, strategy);
                                TBVivaLogUtil.i("----------notifyAdapterBiddingResult 555");
                                adapter.notifyAdapterBiddingResult(false, "0", losses);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            TBVivaLogUtil.i("-------notifyBidResultFail: e:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Tells the adapter of showStrategy whether it won or lost against bidStrategy, with
     * lowerStrategy as the next-price reference. When both strategies are present, only channel-16
     * show strategies are handled, and the branch depends on whether the placement ids and load
     * ids match. When either one is null, the fallback handles channel-16 strategies that are not
     * server bids. Any exception, including one from parsing an eCPM, ends the method silently.
     */
    public void notifyAdapterResult(AdStrategy bidStrategy, AdStrategy lowerStrategy, AdStrategy showStrategy) {
        try {
            if (null != bidStrategy && null != showStrategy) {
                if (showStrategy.getChannelId() != 16) {
                    return;
                }

                // The show strategy is the winner itself. Win info is built from the first pending
                // strategy and the entry after the winner. waterfall_ecpm and waterfall_channel
                // carry the show strategy's price only when its whole-number eCPM is below the
                // winner's. For example, "12.7" against "15.2" gives 12 < 15, so it carries
                // "12.7". "15.1" against "15.9" gives 15 and 15, so it carries 0.
                if (bidStrategy.getPlacementId().equals(showStrategy.getPlacementId())) {
                    if (null != getAdapter(showStrategy)) {
                        Map<String, Object> bidSuccs = TBVivaBidUtil.getWinOriginalBidInfo(bidStrategy, getFirstWaterfallStrategy(), getNextStrategy(bidStrategy));
                        if (null != showStrategy && !showStrategy.isClientBid()) {
                            if ((int) ((Double.parseDouble(showStrategy.getEcpm()))) < (int) ((Double.parseDouble(bidStrategy.getEcpm())))) {
                                bidSuccs.put("waterfall_ecpm", showStrategy.getEcpm());
                                bidSuccs.put("waterfall_channel", showStrategy.getChannelId());
                            } else {
                                bidSuccs.put("waterfall_ecpm", 0);
                                bidSuccs.put("waterfall_channel", 0);
                            }
                        }
                        // Checks the winner's notified flag and notifies through the winner's own
                        // adapter. A winner already told through another path, such as sendWinUrl,
                        // gets no second win callback.
                        if (!bidStrategy.notified) {
                            bidSuccs.putAll(bidStrategy.getExtraOptions());
                            getAdapter(bidStrategy).notifyAdapterBiddingResult(true, bidStrategy.getEcpm(), bidSuccs);
                        }
                    }
                } else {
                    // The show strategy belongs to another load round. A server-bid show strategy
                    // whose adapter is not ready gets a no-ad notify carrying the winner's price.
                    // Any other show strategy gets the same notify, but only when an adapter
                    // exists, and then its noadData is blanked.
                    if (!bidStrategy.getLoadId().equals(showStrategy.getLoadId())) {
                        if (showStrategy.isServerBid() && (null != getAdapter(showStrategy)) && (!getAdapter(showStrategy).isReady())) {
                            Map<String, Object> interruptLosses = TBVivaBidUtil.getLossOriginalBidInfo(bidStrategy, lowerStrategy, showStrategy);
                            interruptLosses.put("placementId", showStrategy.getPlacementId());
                            interruptLosses.put("winPrice", bidStrategy.getEcpm());
                            interruptLosses.put("loadId", bidStrategy.getLoadId());
                            interruptLosses.putAll(showStrategy.getExtraOptions());
                            showStrategy.notified = true;//防止重复调用

                            getAdapter(showStrategy).vivagdNoadNotify(showStrategy.noadData, (HashMap) interruptLosses);

                        } else {
                            Map<String, Object> interruptLosses = TBVivaBidUtil.getLossOriginalBidInfo(bidStrategy, lowerStrategy, showStrategy);
                            interruptLosses.put("placementId", showStrategy.getPlacementId());
                            interruptLosses.put("winPrice", bidStrategy.getEcpm());
                            interruptLosses.put("loadId", bidStrategy.getLoadId());
                            interruptLosses.putAll(showStrategy.getExtraOptions());

                            if (null != getAdapter(showStrategy)) {
                                getAdapter(showStrategy).vivagdNoadNotify(showStrategy.noadData, (HashMap) interruptLosses);
                                showStrategy.noadData = "";
                                showStrategy.notified = true;//防止重复回调
                            }
                        }
                    } else if (null != showStrategy && null != bidStrategy && bidStrategy.getPlacementId().equals(showStrategy.getPlacementId())) {
                        Map<String, Object> bidSuccs = TBVivaBidUtil.getWinOriginalBidInfo(bidStrategy, getFirstWaterfallStrategy(), getNextStrategy(bidStrategy));
                        if (null != showStrategy && !showStrategy.isClientBid()) {
                            if ((int) ((Double.parseDouble(showStrategy.getEcpm()))) < (int) ((Double.parseDouble(bidStrategy.getEcpm())))) {
                                bidSuccs.put("waterfall_ecpm", showStrategy.getEcpm());
                                bidSuccs.put("waterfall_channel", showStrategy.getChannelId());
                            } else {
                                bidSuccs.put("waterfall_ecpm", 0);
                                bidSuccs.put("waterfall_channel", 0);
                            }
                        }
                        if (null != getAdapter(showStrategy)) {
                            getAdapter(showStrategy).notifyAdapterBiddingResult(true, bidStrategy.getEcpm(), bidSuccs);
                        }
                    } else if (null != showStrategy && 16 == showStrategy.getChannelId() && !showStrategy.notified && !showStrategy.isClientBid()) {
                        Map<String, Object> missingOrInvalids = TBVivaBidUtil.getLossOriginalBidInfo(bidStrategy, lowerStrategy, showStrategy);
                        if (null != getAdapter(showStrategy) && (getAdapter(showStrategy).isReady())) {
                            missingOrInvalids.putAll(showStrategy.getReadyOptions());
                            getAdapter(showStrategy).notifyAdapterBiddingResult(false, bidStrategy.getEcpm(), missingOrInvalids);
                        } else {
                            // Reference choice for the no-ad notify. For a waterfall [A, B, C], A
                            // is used after the ready callback has fired and B before it. With
                            // only [A] and the callback not yet fired, the reference is null.
                            AdStrategy flStrategy = null;
                            if (callbackFired) {
                                if (waterfallStrategies.size() > 0) {
                                    flStrategy = waterfallStrategies.get(0);
                                }
                            } else {
                                if (waterfallStrategies.size() > 1) {
                                    flStrategy = waterfallStrategies.get(1);
                                }
                            }

                            missingOrInvalids = TBVivaBidUtil.getLossOriginalBidInfo(flStrategy, lowerStrategy, showStrategy);
                            missingOrInvalids.put("placementId", showStrategy.getPlacementId());
                            missingOrInvalids.putAll(showStrategy.getExtraOptions());
                            missingOrInvalids.put("loadId", showStrategy.getLoadId());
                            // Reached when no adapter is ready, including when none is cached at
                            // all. In that case the call throws and the outer catch ends the
                            // method.
                            getAdapter(showStrategy).
                                vivagdNoadNotify(showStrategy.noadData, (HashMap) missingOrInvalids);
                        }

                    }
                }
            } else {
                // Fallback when bidStrategy or showStrategy is null. Only channel-16 strategies
                // that are not server bids are considered, and nothing happens without a cached
                // adapter. A null showStrategy throws here and is swallowed.
                if (16 == showStrategy.getChannelId() && !showStrategy.isServerBid()) {
                    TBVivaAdBaseAdapter adapter = getAdapter(showStrategy);

                    TBVivaLogUtil.i("-------vivagdNotifyAdapterResult 111 " + showStrategy.getPlacementId() + (null != adapter));
                    if (adapter != null) {
                        // An adapter reporting isSucWithoutLoad gets no result at all from this
                        // branch.
                        if (adapter.isSucWithoutLoad()) {
                            TBVivaLogUtil.i("-------vivagdNotifyAdapterResult Adapter 复用，不回调 " + showStrategy.getPlacementId());
                            return;
                        }

                        // The winner and the show strategy share a placement and the winner did
                        // not bid on the client. The show strategy's adapter is told it won, with
                        // the standard win info.
                        if (bidStrategy != null && bidStrategy.getPlacementId().equals(showStrategy.getPlacementId()) && !bidStrategy.isClientBid()) {
                            TBVivaLogUtil.i("-------vivagdNotifyAdapterResult " + bidStrategy.isServerBid() + " " + bidStrategy.isClientBid()
                                + " " + bidStrategy.getPlacementId() + " " + showStrategy.getPlacementId());

                            Map<String, Object> bidSuccs = buildWinBidInfo(bidStrategy);
                            adapter.notifyAdapterBiddingResult(true, bidStrategy.getEcpm(), bidSuccs);
                        } else if (bidStrategy != null && !bidStrategy.getPlacementId().equals(showStrategy.getPlacementId())) {
                            TBVivaLogUtil.i("-------vivagdNotifyAdapterResult ----notifyAdapterBiddingResult 333 " + showStrategy.getPlacementId());
                            Map<String, Object> bidLosses = TBVivaBidUtil.getLossOriginalBidInfo(bidStrategy, lowerStrategy, showStrategy);
                            if (null == bidStrategy) {
                                bidLosses.put("vivagd_fail", "1");
                            }
                            adapter.notifyAdapterBiddingResult(false, "0", bidLosses);
                        } else if (null != getAdapter(showStrategy) && (!getAdapter(showStrategy).isReady())) {
                            Map<String, Object> missingOrInvalids = TBVivaBidUtil.getLossOriginalBidInfo(bidStrategy, lowerStrategy, showStrategy);
                            missingOrInvalids.put("placementId", showStrategy.getPlacementId());
                            missingOrInvalids.put("loadId", showStrategy.getLoadId());
                            missingOrInvalids.putAll(showStrategy.getExtraOptions());
                            adapter.vivagdNoadNotify(showStrategy.noadData, (HashMap) missingOrInvalids);
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Drops a cached adapter so that the next createAdapter call for that key builds a new
     * instance. An empty or null key is ignored.
     */
    public void clearInitFailAdapter(String adapterKey) {
        if (adaptersByKey != null && !TextUtils.isEmpty(adapterKey)) {
            TBVivaLogUtil.d(TBVivaLogUtil.TAG, "clearInitFailAdapter:" + adapterKey);
            adaptersByKey.remove(adapterKey);
        }
    }

    /**
     * Only looks up existing counters and does not create them. currentCounters stays null until
     * canLoadNext has run once for this placement id. When counters are found, the current request
     * is counted.
     */
    public void setCurrentCounters(TBVivaAdRequest request) {
        if (request != null) {
            currentCounters = filterCountersByPlacement.get(request.getPlacementId());

            if (currentCounters != null) {
                currentCounters.loadCount++;
            }
        }
    }

    /**
     * Win info built from the winner, the first pending strategy of the load config, and the
     * waterfall entry that follows the winner.
     */
    private Map<String, Object> buildWinBidInfo(AdStrategy winStrategy) {
        return TBVivaBidUtil.getWinOriginalBidInfo(winStrategy, getFirstWaterfallStrategy(), getNextStrategy(winStrategy));
    }

    /**
     * Fires a server-bid winner's win URL once. Nothing is sent without an hb response. For
     * channel 16, __HIGHEST_LOSS_PRICE__ is replaced with an encoded price worked out in the
     * labelled block below. Other channels send the URL unchanged. The URL is blanked afterwards,
     * so a second call sends an empty URL.
     */
    public void sendWinUrl(TBVivaAdRequest request, AdStrategy winStrategy) {
        Map<String, Object> winInfo = buildWinBidInfo(winStrategy);
        if (null == winStrategy.getHbResponse()) {
            return;
        }
        String winUrl = winStrategy.getHbResponse().getWinUrl();
        if (16 == winStrategy.getChannelId()) {
            int highestLossPrice = 0;

            // 任一步解析失败时沿用当时的价格
            priceCalculation:
            {
                // Declared in the outer block but only read after the inner try. Every path that
                // skips assigning it breaks out of the block first.
                int lossChannel;
                // A missing waterfall_ecpm or waterfall_channel makes toString throw. The price
                // then falls back to 0 and none of the later steps apply.
                try {
                    highestLossPrice = (int) Double.parseDouble(winInfo.get("waterfall_ecpm").toString());
                    lossChannel = (int) Double.parseDouble(winInfo.get("waterfall_channel").toString());
                } catch (Exception e) {
                    highestLossPrice = 0;
                    break priceCalculation;
                }

                try {
                    // A parsed price of 0 or below is reset to 0, so only a positive runner-up
                    // price carries forward.
                    if (highestLossPrice > 0 && highestLossPrice != 0) {
                        lossChannel = (int) Double.parseDouble(winInfo.get("waterfall_channel").toString());
                    } else {
                        highestLossPrice = 0;
                    }

                    int biddingEcpm = 0;
                    if (winInfo.containsKey("bidding_ecpm")) {
                        biddingEcpm = (int) Double.parseDouble(winInfo.get("bidding_ecpm").toString());
                    }

                    // A higher bidding_ecpm replaces the price, and bidding_channel becomes the
                    // loss channel. If that channel cannot be read, the bidding price is kept and
                    // the block exits before the scaling step.
                    if (highestLossPrice < biddingEcpm && biddingEcpm != 0) {
                        try {
                            lossChannel = (int) Double.parseDouble(winInfo.get("bidding_channel").toString());
                            highestLossPrice = biddingEcpm;
                        } catch (Exception e) {
                            highestLossPrice = biddingEcpm;
                            break priceCalculation;
                        }
                    }

                    int winnerBidFloor = 0;
                    if (winInfo.containsKey(TBVivaBidUtil.WINNER_BIDFLOOR)) {
                        winnerBidFloor = (int) Double.parseDouble(winInfo.get(TBVivaBidUtil.WINNER_BIDFLOOR).toString());
                    }

                    // 底价高于最高败者价格时使用底价
                    if (winnerBidFloor > highestLossPrice) {
                        highestLossPrice = winnerBidFloor;
                        break priceCalculation;
                    }
                } catch (Exception e) {
                    break priceCalculation;
                }

                // A nonzero price from a channel other than 16 is scaled by MUtil.getRandom95()
                // over 100, in int arithmetic, because the result is assigned to an int. With a
                // factor of 95 and a price of 20, the result is 95*20/100 = 19.
                if (highestLossPrice != 0 && lossChannel != 16) {
                    try {
                        highestLossPrice = MUtil.getRandom95() * highestLossPrice / 100;
                    } catch (Exception e) {
                    }
                }
            }

            // The int price is turned into a string, encoded by EncodeUtil, and put in place of
            // the macro.
            winUrl = winUrl.replace("__HIGHEST_LOSS_PRICE__", "" + EncodeUtil.getEncodePrice("" + highestLossPrice));
        }

        // Marked notified before sending, which makes notifyAdapterResult skip a second win
        // callback for this strategy.
        winStrategy.notified = true;
        TBVivaLogUtil.i("----------s2sWinSendUrl winUrl: " + winStrategy.getPlacementId() + " " + winUrl);
        TrackingUrlSender.send(winUrl, "win", winStrategy, request);
        winStrategy.getHbResponse().setWinUrl("");
    }


    /**
     * Tells a client-bid winner it won. A copy of getAdInfoList is sorted by truncated eCPM,
     * highest first. For example, "3.5", "9.1" and "7.0" sort as 9, 7, 3. The second AdInfo's
     * network placement id is then matched against the waterfall to find the runner-up strategy,
     * whose creative details fillHbAdInfo may add.
     */
    private void notifyBidWin(AdStrategy winStrategy, TBVivaAdBaseAdapter adapter) {
        Map<String, Object> bidSuccs = buildWinBidInfo(winStrategy);
        List<AdInfo> adInfoList = new ArrayList<>();
        adInfoList.addAll(getAdInfoList());
        Collections.sort(adInfoList, new Comparator<AdInfo>() {
            @Override
            public int compare(AdInfo lhs, AdInfo rhs) {
                return compareValues((int) (Double.parseDouble(rhs.geteCPM())), (int) (Double.parseDouble(lhs.geteCPM())));
            }
        });
        AdStrategy secondStrategy = null;
        // With fewer than two AdInfo entries there is no runner-up, so fillHbAdInfo adds nothing.
        // If no waterfall entry matches the runner-up's placement id, the result is the same.
        if (adInfoList.size() > 1) {
            for (int i = 0; i < waterfallStrategies.size(); i++) {
                AdStrategy strategy = waterfallStrategies.get(i);
                if (adInfoList.get(1).getNetworkPlacementId().equals(strategy.getPlacementId())) {
                    secondStrategy = strategy;
                    break;
                }
            }
        }

        TBVivaLogUtil.i("-----winNotify: " + winStrategy.getPlacementId() + " " + (secondStrategy != null));

        fillHbAdInfo(winStrategy, bidSuccs, secondStrategy);
        adapter.notifyAdapterBiddingResult(true, winStrategy.getEcpm(), bidSuccs);
    }

    /**
     * Adds the runner-up's creative details to the bid info. This happens only when TBVivaBidUtil
     * has X bidding info and the winner has hb info enabled, hb reporting on, ad type 5 and hb
     * flag 1. A runner-up must also exist. Its adapter must be a TBVivaCustomNativeAdapter with at
     * least one data item, and only the first item is read.
     */
    private void fillHbAdInfo(AdStrategy winStrategy, Map<String, Object> bidInfo, AdStrategy secondStrategy) {
        if (null != winStrategy) {
            TBVivaLogUtil.i("---NotifyAdapterResult--fillHBAdInfo- " + winStrategy.getPlacementId() + " " + winStrategy.isHbInfoEnabled()
                + " " + winStrategy.isHbReport() + winStrategy.getAdType() + " " + winStrategy.getHbFlag()
                + " " + (null != secondStrategy));
        }

        if (null == TBVivaBidUtil.getXBiddingInfo()) {
            return;
        }

        if (null != winStrategy && winStrategy.isHbInfoEnabled() && winStrategy.isHbReport() && 5 == winStrategy.getAdType() && 1 == winStrategy.getHbFlag()
            && null != secondStrategy) {

            TBVivaAdBaseAdapter secondAdapter = getAdapter(secondStrategy);
            if (secondAdapter instanceof TBVivaCustomNativeAdapter) {
                TBVivaCustomNativeAdapter nativeAdapter = (TBVivaCustomNativeAdapter) secondAdapter;
                List<TBVivaNativeData> list = nativeAdapter.getNativeAdDataList();
                if (null != list && list.size() > 0) {
                    TBVivaNativeData nativeData = list.get(0);
                    TBVivaNativeData.AppInfo info = nativeData.getAppInfo();
                    if (null != info) {
                        bidInfo.put(TBVivaBidUtil.AD_USERNAME, info.getAppName());
                    }

                    // An empty title falls back to the description, so AD_TITLE is set in either
                    // case.
                    if (!TextUtils.isEmpty(nativeData.getTitle())) {
                        bidInfo.put(TBVivaBidUtil.AD_TITLE, nativeData.getTitle());
                    } else {
                        bidInfo.put(TBVivaBidUtil.AD_TITLE, nativeData.getDesc());
                    }

                    // Pattern types map to material codes: 1 and 2 give "1", 3 gives "5", 4 gives
                    // "3", and anything else gives "7".
                    switch (nativeData.getAdPatternType()) {
                        case 1:
                        case 2:
                            bidInfo.put(TBVivaBidUtil.MATERIAL_TYPE, "1");
                            break;
                        case 3:
                            bidInfo.put(TBVivaBidUtil.MATERIAL_TYPE, "5");
                            break;
                        case 4:
                            bidInfo.put(TBVivaBidUtil.MATERIAL_TYPE, "3");
                            break;
                        default:
                            bidInfo.put(TBVivaBidUtil.MATERIAL_TYPE, "7");
                            break;
                    }
                }
            }
        }
    }

    /**
     * Called after each aggregate request report. Resetting the counters also stamps lastLoadTime
     * with the current time, which starts the interval window that canLoadNext checks.
     */
    private void resetLoadState() {
        pldEmptyCount = 0;
        loadStartedKeys.clear();
        if (currentCounters != null) {
            currentCounters.reset();
        }
    }

    /**
     * Checks run in a fixed order, and the first failure reports a load error point and returns.
     * The order is: placement id, SDK init, GDPR, load interval, already loading, and ad count.
     * Each failure except the ad count check bumps loadCount and its own filter counter. A missing
     * placement id has no counters to bump, so it bumps pldEmptyCount instead.
     */
    public WindFilterResult canLoadNext(boolean isPreloadMode, TBVivaAdRequest request) {
        if (request == null || TextUtils.isEmpty(request.getPlacementId())) {
            pldEmptyCount++;
            reportLoadError(request, TBVivaError.ERROR_PLACEMENT_ID_IS_EMPTY);
            return WindFilterResult.WindFilterParameter;
        }

        // Counters are created the first time a placement id is seen and then kept in the static
        // map.
        currentCounters = filterCountersByPlacement.get(request.getPlacementId());
        if (currentCounters == null) {
            currentCounters = new FilterCounters();
            filterCountersByPlacement.put(request.getPlacementId(), currentCounters);
        }

        if (!TBVivaAd.sharedAds().isInit()) {
            currentCounters.initFilters++;
            currentCounters.loadCount++;
            // An empty app id is reported as not initialized. Any other init failure is reported
            // as an init exception.
            reportLoadError(request, TextUtils.isEmpty(TBVivaAd.mAppId) ? TBVivaError.ERROR_NOT_INIT : TBVivaError.ERROR_INIT_EXCEPTION);
            return WindFilterResult.WindFilterInit;
        }

        if (!PrivacyConfig.isGdprAllowed()) {
            currentCounters.gdprFilters++;
            currentCounters.loadCount++;
            reportLoadError(request, TBVivaError.ERROR_GDPR_DENIED);
            return WindFilterResult.WindFilterGdpr;
        }

        //load间隔过滤
        if (!isPreloadMode && AdConfigManager.getInstance().getLoadInterval() + currentCounters.lastLoadTime > System.currentTimeMillis()) {
            // Rejects a non-preload request that arrives within the configured interval after the
            // last reset. For example, an interval of 2000 with lastLoadTime 10000 and a current
            // time of 11500 gives 12000 > 11500, so the request is rejected. lastLoadTime starts
            // at 0, so a new placement passes.
            currentCounters.loadCount++;
            currentCounters.intervalFilters++;
            reportLoadError(request, TBVivaError.ERROR_AD_LOAD_FAIL_INTERVAL);
            return WindFilterResult.WindFilterLoadInterval;
        }

        // A load already in progress on this loader blocks another one.
        if (adStatus == AdStatus.AdStatusLoading) {
            currentCounters.loadCount++;
            currentCounters.loadingFilters++;
            reportLoadError(request, TBVivaError.ERROR_AD_LOAD_FAIL_LOADING);
            return WindFilterResult.WindFilterLoadingBreak;
        }

        // Ad type 5 needs a positive ad count. This failure reports an error without touching any
        // counter.
        if (request.getAdType() == 5 && request.getAdCount() <= 0) {
            reportLoadError(request, TBVivaError.ERROR_AD_COUNT_IS_EMPTY);
            return WindFilterResult.WindFilterAdCount;
        }

        // Earlier calls that had no placement id are charged to this placement once a request
        // passes. pldEmptyCount itself is cleared later, by resetLoadState.
        if (pldEmptyCount > 0) {
            currentCounters.loadCount += pldEmptyCount;
        }

        return WindFilterResult.WindFilterKeepGoing;
    }

    public boolean canLoadNext() {
        return false;
    }

    /**
     * Returns the cached adapter for the strategy's key when there is one. Otherwise it loads the
     * named class, which is accepted only when its superclass's superclass is TBVivaAdBaseAdapter,
     * and it needs a custom adapter proxy for the strategy. The class is created with its no-arg
     * constructor, wired to the proxy and connector, initialised with the SDK context and cached.
     * Any Throwable, or an unsuitable class, ends in a log line and null.
     */
    public TBVivaAdBaseAdapter createAdapter(TBVivaAdRequest request, AdStrategy strategy, String adapterClassname, TBVivaAdBaseConnector connector) {
        try {
            TBVivaAdBaseAdapter initializedAdapter = getAdapter(strategy);
            if (initializedAdapter != null) { // 从缓存中获得
                TBVivaLogUtil.d(TBVivaLogUtil.TAG, "find already initialize Adapter: " + strategy.getName());
                return initializedAdapter;
            }
            Class<?> adapterClass = Class.forName(adapterClassname);
            if (adapterClass.getSuperclass().getSuperclass() == TBVivaAdBaseAdapter.class) {
                TBVivaCustomAdapterProxy adapterProxy = CustomAdapterProxyManager.getInstance().getProxy(strategy);
                if (adapterProxy == null) {
                    return null;
                }
                final TBVivaAdBaseAdapter adapter = (TBVivaAdBaseAdapter) adapterClass.newInstance();
                adapter.initWithAdConnector(adapterProxy, connector);
                // The platform_aggre_init point is reported only when the adapter is still not
                // initialised after being wired up. It records the adapter and network SDK
                // versions.
                if (!adapter.isInit()) {
                    PointReporter.report("platform_aggre_init", request, strategy, new PointReporter.PointExtraCallback() {
                        @Override
                        public void onAddExtra(Object point) {
                            if (point instanceof PointEntityWind) {
                                PointEntityWind pointEntityWind = (PointEntityWind) point;
                                pointEntityWind.setLoad_id(request.getLoadId());
                                pointEntityWind.setAdapter_version(String.valueOf(adapter.getAdapterVersion()));
                                pointEntityWind.setNetwork_version(String.valueOf(adapter.getChannelSdkVersion()));
                            }
                        }
                    });
                }
                adapter.initializeSdk(TBVivaAd.sharedAds().getContext(), strategy);

                // Cached only after initializeSdk returns. An exception there skips the cache, so
                // the next call tries again from scratch.
                if (adaptersByKey != null) {
                    adaptersByKey.put(strategy.getAdapterKey(), adapter);
                }
                return adapter;
            }
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
        TBVivaLogUtil.d("initializeChannelAdapter: " + strategy.getName() + " cls: " + adapterClassname
            + " failed!");
        return null;
    }

    /**
     * Reads request_id from the adapter's extra options as a string. Returns "" when the adapter,
     * the map or the key is missing, or when reading fails.
     */
    public String getRequestId(TBVivaAdBaseAdapter adapter) {
        if (adapter != null) {
            try {
                Map<String, Object> requestData = adapter.getExtraOption();
                if (requestData != null) {
                    Object request_id = requestData.get("request_id");
                    if (request_id != null) {
                        return String.valueOf(request_id);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Same lookup as getRequestId, but reads trans_id from the adapter's reward extra options.
     */
    public String getTransId(TBVivaAdBaseAdapter adapter) {
        if (adapter != null) {
            try {
                Map<String, Object> requestData = adapter.getRewardExtraOption();
                if (requestData != null) {
                    Object transId = requestData.get("trans_id");
                    if (transId != null) {
                        return String.valueOf(transId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Copies the adapter's request_id into the point's options as platform_request_id. A new
     * options map is created when the point has none. Nothing changes when there is no request id.
     */
    public void fillPlatformRequestId(TBVivaAdBaseAdapter adapter, PointEntityWind wind) {
        if (adapter != null && wind != null) {
            try {
                Map<String, Object> extraOption = adapter.getExtraOption();
                if (extraOption != null) {
                    Object requestId = extraOption.get("request_id");
                    if (requestId != null) {
                        Map<String, String> options = wind.getOptions();
                        if (options != null) {
                            options.put("platform_request_id", String.valueOf(requestId));
                        } else {
                            Map<String, String> newOptions = new HashMap<>();
                            newOptions.put("platform_request_id", String.valueOf(requestId));
                            wind.setOptions(newOptions);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces any earlier adInfo with one built from this strategy and request.
     */
    public void createAdInfo(TBVivaAdRequest request, AdStrategy adStrategy) {
        adInfo = new AdInfo(adStrategy);
        adInfo.fillData(request);
    }

    /**
     * The first call builds adInfo. Later calls keep it and only refresh the network option from
     * the new strategy.
     */
    public void fillAdInfo(TBVivaAdRequest request, AdStrategy adStrategy) {
        if (adInfo == null) {
            adInfo = new AdInfo(adStrategy);
            adInfo.fillData(request);
        } else {
            adInfo.fillNetWorkOption(adStrategy.getNetworkOption());
        }
    }


    /**
     * Loss pass over pricedStrategies with hb == 1. Server-bid losers at a placement other than
     * the winner's fire their lose URL with the price filled in. Client-bid entries get an adapter
     * bidding result instead. Then zeroPriceStrategies get no-ad notifies. Finally both lists are
     * removed from the waterfall and cleared, so each entry is handled once.
     */
    public void notifyLoseStrategies(TBVivaAdRequest request, AdStrategy winStrategy, String eventLoadId) {
        //有竞价结果的通知
        if (null != pricedStrategies && !pricedStrategies.isEmpty()) {
            for (int i = 0; i < pricedStrategies.size(); i++) {
                AdStrategy strategy = pricedStrategies.get(i);
                if (strategy.getHb() == 1) {

                    // A strategy without its own load id takes the event load id before any URL or
                    // point uses it.
                    if (TextUtils.isEmpty(strategy.getLoadId())) {
                        strategy.setLoadId(eventLoadId);
                    }
                    String url;
                    // This branch needs a non-null winner. Server-bid losers at the winner's
                    // placement, and all losers when there is no winner, fall through to the else
                    // branch.
                    if (strategy.isServerBid() && null != winStrategy && !strategy.getPlacementId().equals(winStrategy.getPlacementId())) {
                        if (null == strategy.getHbResponse()) {
                            continue;
                        }
                        url = strategy.getHbResponse().getLoseUrl();
                        if (!TextUtils.isEmpty(url)) {
                            // A channel-16 winner's eCPM string is encoded as it is. Any other
                            // winner's eCPM is truncated and scaled by MUtil.getRandom() over 100
                            // in int arithmetic. For example, a factor of 90 and "20.7" give
                            // 90*20/100 = 18.
                            if (winStrategy.getChannelId() == 16) {
                                url = url.replace("__AUCTION_PRICE__", EncodeUtil.getEncodePrice(winStrategy.getEcpm()));
                            } else {
                                try {
                                    url = url.replace("__AUCTION_PRICE__", EncodeUtil.getEncodePrice(
                                        "" + MUtil.getRandom() * (int) Double.parseDouble(winStrategy.getEcpm()) / 100));
                                } catch (Exception e) {
                                }
                            }
                        }

                        HashMap<String, String> sInfo = new HashMap<>();
                        sInfo.put(TBVivaBidUtil.ECPM, winStrategy.getEcpm());
                        if (winStrategy.isServerBid()) {
                            sInfo.put("sBidType", "1");
                        }
                        sInfo.put(TBVivaBidUtil.WINNER_CHANNEL, "" + winStrategy.getChannelId());

                        // The loser's adapter may rewrite the URL using the winner's eCPM and
                        // channel. If the rewritten URL is empty, nothing is sent for this
                        // strategy.
                        if (null != getAdapter(strategy)) {
                            url = getAdapter(strategy).getS2sResultUrl(false, url, sInfo);
                        }

                        // 结果地址为空时不上报
                        if (TextUtils.isEmpty(url)) {
                            continue;
                        }
                    } else {
                        // A strategy without an hb response is skipped entirely, client-bid ones
                        // included.
                        if (null == strategy.getHbResponse()) {
                            continue;
                        }

                        // Client-bid losers are told through their adapter and never reach the URL
                        // send. Their reported eCPM is raised to the bid floor when the floor is
                        // higher: "3.2" with a floor of 5 gives 5 > 3, so 5 is sent. With no
                        // winner, the same value is given as the winning price.
                        if (!strategy.isServerBid()) {
                            Map<String, Object> losses = TBVivaBidUtil.getLossOriginalBidInfo(winStrategy, null, strategy);
                            String ecpm = strategy.getEcpm();

                            try {
                                if (strategy.getBidFloor() > 0 && !TextUtils.isEmpty(ecpm)
                                    && strategy.getBidFloor() > (int) Double.parseDouble(ecpm)) {
                                    ecpm = "" + strategy.getBidFloor();
                                }

                                losses.put(TBVivaBidUtil.ECPM, ecpm);
                                if (winStrategy == null) {// 设置winnerPrice 为loser的bidfloor
                                    losses.put(TBVivaBidUtil.WIN_ECPM, ecpm);
                                }

                                getAdapter(strategy).notifyAdapterBiddingResult(false, ecpm, losses);
                            } catch (Exception ignored) {
                            }

                            continue;
                        }

                        url = strategy.getHbResponse().getLoseUrl();
                        if (!TextUtils.isEmpty(url)) {
                            // With no winner, the price is the loser's bid floor when it is above
                            // 0, and 0 otherwise. With a winner on a channel other than 16, the
                            // price is scaled at random as described above.
                            if (winStrategy != null && 16 == winStrategy.getChannelId()) {
                                url = url.replace("__AUCTION_PRICE__", EncodeUtil.getEncodePrice(winStrategy.getEcpm()));
                            } else {
                                try {
                                    int price = winStrategy != null ? MUtil.getRandom() * (int) Double.parseDouble(winStrategy.getEcpm()) / 100 : 0;
                                    if (strategy.getBidFloor() > 0 && winStrategy == null) {
                                        price = strategy.getBidFloor();
                                    }
                                    url = url.replace("__AUCTION_PRICE__", EncodeUtil.getEncodePrice("" + price));
                                } catch (Exception e) {
                                }
                            }
                        }

                        HashMap<String, String> sInfo = new HashMap<>();
                        if (winStrategy != null) {
                            sInfo.put(TBVivaBidUtil.WINNER_CHANNEL, "" + winStrategy.getChannelId());
                            sInfo.put(TBVivaBidUtil.ECPM, winStrategy.getEcpm());
                        } else {
                            // With no winner, the winner channel is "0", and the bid floor is
                            // offered as WINNER_ECPM when it is positive.
                            sInfo.put(TBVivaBidUtil.WINNER_CHANNEL, "0");
                            sInfo.put(TBVivaBidUtil.ECPM, strategy.getEcpm());
                            if (strategy.getBidFloor() > 0) {
                                sInfo.put(TBVivaBidUtil.WINNER_ECPM, "" + strategy.getBidFloor());
                            }
                        }

                        if (null != getAdapter(strategy)) {
                            url = getAdapter(strategy).getS2sResultUrl(false, url, sInfo);
                        }
                    }

                    // The lose URL is blanked after sending, so a later pass for the same strategy
                    // sends an empty URL.
                    TrackingUrlSender.send(url, "lose", strategy, request);
                    strategy.getHbResponse().setLoseUrl("");

                }
            }
        }

        //无漏出价格的通知
        if (null != zeroPriceStrategies && !zeroPriceStrategies.isEmpty()) {
            // Zero-price strategies get a no-ad notify with the request's load id, not the
            // strategy's own id.
            for (int i = 0; i < zeroPriceStrategies.size(); i++) {
                AdStrategy strategy = zeroPriceStrategies.get(i);
                TBVivaAdBaseAdapter adapter = getAdapter(strategy);
                Map<String, Object> losses = TBVivaBidUtil.getLossOriginalBidInfo(winStrategy, null, strategy);
                losses.put("placementId", strategy.getPlacementId());
                losses.put("loadId", request.getLoadId());
                adapter.vivagdNoadNotify(strategy.noadData, (HashMap) losses);
            }
        }

        // Every notified strategy leaves the waterfall, so later lookups such as getNextStrategy
        // no longer see it.
        for (int i = 0; i < pricedStrategies.size(); i++) {
            waterfallStrategies.remove(pricedStrategies.get(i));
        }

        for (int i = 0; i < zeroPriceStrategies.size(); i++) {
            waterfallStrategies.remove(zeroPriceStrategies.get(i));
        }

        pricedStrategies.clear();
        zeroPriceStrategies.clear();
    }


    /**
     * Reports request_aggre_strategy with the current filter counters, then resets them through
     * resetLoadState, which also restarts the load interval. The callback reads currentCounters,
     * so canLoadNext or setCurrentCounters must have set it first. load_count adds one for this
     * request: a stored count of 3 is reported as 4.
     */
    public void trackAggregateRequest(TBVivaAdRequest request, String strategyStage) {
        PointReporter.report("request_aggre_strategy", request, null, new PointReporter.PointExtraCallback() {
            @Override
            public void onAddExtra(Object point) {
                if (point instanceof PointEntityWind) {
                    PointEntityWind wind = (PointEntityWind) point;
                    wind.setLoad_count(String.valueOf(currentCounters.loadCount + 1));//包含本次请求
                    wind.setLoading_filters(String.valueOf(currentCounters.loadingFilters));
                    wind.setGdpr_filters(String.valueOf(currentCounters.gdprFilters));
                    wind.setInterval_filters(String.valueOf(currentCounters.intervalFilters));
                    wind.setPldempty_filters(String.valueOf(pldEmptyCount));
                    wind.setInit_filters(String.valueOf(currentCounters.initFilters));
                    wind.setLoad_id(request.getLoadId());
                    wind.setIs_enter_sdk("1");
                    if (!TextUtils.isEmpty(strategyStage)) {
                        wind.setStrategy_stage(strategyStage);
                    }
                    // The feed count is reported only for ad type 5.
                    if (request.getAdType() == 5) {
                        wind.setFeed_cnt(String.valueOf(request.getAdCount()));
                    }

                    // Global and per-placement custom info are serialised to JSON. If serialising
                    // fails, the error is printed and the fields already set on the point stay.
                    try {
                        if (null != AdEventDispatcher.getInstance().getCustomInfo()) {
                            String custom_info = JSONSerializer.Serialize(AdEventDispatcher.getInstance().getCustomInfo());
                            if (!TextUtils.isEmpty(custom_info)) {
                                wind.setCustom_info(custom_info);
                            }
                        }

                        String placementId = request.getPlacementId();
                        if (!TextUtils.isEmpty(placementId) && AdEventDispatcher.getInstance().getPlacementCustomInfo(placementId) != null) {
                            String ad_position_custom_info = JSONSerializer.Serialize(AdEventDispatcher.getInstance().getPlacementCustomInfo(placementId));
                            if (!TextUtils.isEmpty(ad_position_custom_info)) {
                                wind.setAd_position_custom_info(ad_position_custom_info);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        resetLoadState();
    }

    /**
     * Reports hb_lose points with sub category low_price. The candidates are hb entries after the
     * winner in the list whose eCPM is strictly lower, plus every pending strategy. For example,
     * in [A 10, W 8, B 8, C 5] only C qualifies. Only strategies with monitor type 0 produce a
     * point, and no URL is sent.
     */
    public void trackLossStrategies(TBVivaAdRequest request, List<AdStrategy> list, final AdStrategy winStrategy, final String eventLoadId) {
        TBVivaLogUtil.i("-------s2sLossTracking " + winStrategy.getPlacementId());
        List<AdStrategy> needLossList = new ArrayList<>();
        if (null != list && list.size() > 0) {
            int winIndex = list.indexOf(winStrategy);
            // If the winner is not in the list, only the pending strategies are considered.
            if (winIndex != -1) {
                for (int i = winIndex + 1; i < list.size(); i++) {
                    AdStrategy noBidStrategy = list.get(i);
                    String waterfallprice = noBidStrategy.getEcpm();
                    String firstLoadECPM = winStrategy.getEcpm();

                    boolean ecpmPriceLower = false;

                    try {
                        // An eCPM that fails to parse leaves the flag false, so that entry is not
                        // reported.
                        if (Double.parseDouble(waterfallprice) < Double.parseDouble(firstLoadECPM)) {
                            ecpmPriceLower = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (noBidStrategy.getHb() == 1 && ecpmPriceLower) {
                        needLossList.add(noBidStrategy);
                    }
                }
            }
        }

        if (waterfallConfig != null && null != waterfallConfig.getPendingStrategies()) {
            needLossList.addAll(waterfallConfig.getPendingStrategies());
        }

        if (needLossList.size() > 0) {
            for (int i = 0; i < needLossList.size(); i++) {
                final AdStrategy strategy = needLossList.get(i);
                if (strategy.getHb() == 1) {
                    if (TextUtils.isEmpty(strategy.getLoadId())) {
                        strategy.setLoadId(eventLoadId);
                    }
                    if (strategy.getMonitorType() == 0) {
                        PointReporter.report("hb_lose", request, strategy, new PointReporter.PointExtraCallback() {
                            @Override
                            public void onAddExtra(Object point) {
                                if (point instanceof PointEntityWind) {
                                    PointEntityWind wind = (PointEntityWind) point;
                                    wind.setSub_category("low_price");
                                    wind.setLoad_id(eventLoadId);
                                    wind.setWin_platform(winStrategy.getName());
                                    wind.setHigher_price(String.valueOf(winStrategy.getEcpm()));
                                    if (strategy.getHbResponse() != null) {
                                        wind.setHb_id(strategy.getHbResponse().getHbId());
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Timeout losses: every entry of the list plus the pending strategies, if hb == 1, gets a
     * time_out point when its monitor type is 0. Server-bid entries with an hb response also fire
     * their lose URL. The URL is sent without filling in any price and is then blanked.
     */
    public void trackTimeoutLosses(TBVivaAdRequest request, List<AdStrategy> list, final String eventLoadId) {
        List<AdStrategy> needLossList = new ArrayList<>();
        needLossList.addAll(list);
        if (waterfallConfig != null && null != waterfallConfig.getPendingStrategies()) {
            needLossList.addAll(waterfallConfig.getPendingStrategies());
        }

        if (needLossList.size() > 0) {
            for (int i = 0; i < needLossList.size(); i++) {
                final AdStrategy strategy = needLossList.get(i);
                if (strategy.getHb() == 1) {
                    if (TextUtils.isEmpty(strategy.getLoadId())) {
                        strategy.setLoadId(eventLoadId);
                    }
                    if (strategy.getMonitorType() == 0) {
                        PointReporter.report("hb_lose", request, strategy, new PointReporter.PointExtraCallback() {
                            @Override
                            public void onAddExtra(Object point) {
                                if (point instanceof PointEntityWind) {
                                    PointEntityWind wind = (PointEntityWind) point;
                                    wind.setSub_category("time_out");
                                    wind.setLoad_id(eventLoadId);
                                    if (strategy.getHbResponse() != null) {
                                        wind.setHb_id(strategy.getHbResponse().getHbId());
                                    }
                                }
                            }
                        });
                    }
                    if (strategy.isServerBid() && strategy.getHbResponse() != null) {
                        String url = strategy.getHbResponse().getLoseUrl();
                        TBVivaLogUtil.i("----------getHbResponse loseUrl " + url + " ");
                        TrackingUrlSender.send(url, "lose", strategy, request);
                        strategy.getHbResponse().setLoseUrl("");
                    }
                }
            }
        }
    }

    /**
     * Turns a finished tracker into a tracking point. The aggregate ids, ad type and placement id
     * are read back from the JSON that trackEvent stored as ext info. Empty ext info means no
     * point. Bad JSON leaves those fields empty but still commits the point. The HTTP code is
     * added only when there is a response.
     */
    public static void reportTracking(AdTracker tracker, int success, NetworkResponse response) {
        if (tracker == null) return;
        try {
            String placementId = "";
            String extInfo = tracker.getExtInfo();
            if (TextUtils.isEmpty(extInfo)) return;
            String aggrAppId = "", aggrChannelId = "", placementIdAggr = "", adType = "";

            JSONObject json = null;
            try {
                json = new JSONObject(extInfo);
                aggrAppId = json.optString("aggr_appid");
                aggrChannelId = json.optString("aggr_channel_id");
                placementIdAggr = json.optString("aggr_placement_id");
                adType = json.optString("ad_type");
                placementId = json.optString("placement_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            PointEntityWMTrack pointEntityWMTrack = PointEntityWMTrack.WindTracking(tracker.getEvent(), "613", placementId, adType);
            pointEntityWMTrack.setLoad_id(tracker.getRequest_id());
            pointEntityWMTrack.setIs_success(String.valueOf(success));
            pointEntityWMTrack.setAggr_channel_id(aggrChannelId);
            pointEntityWMTrack.setAggr_appid(aggrAppId);
            pointEntityWMTrack.setAggr_placement_id(placementIdAggr);
            pointEntityWMTrack.setPlacement_id(placementId);
            if (response != null) {
                pointEntityWMTrack.setHttp_code(String.valueOf(response.statusCode));
            }

            Map<String, String> options = new HashMap<>();
            options.put("tracking_url", tracker.getUrl());
            options.put("event", tracker.getEvent());
            pointEntityWMTrack.setOptions(options);

            pointEntityWMTrack.commit();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a load error point. execution_scene is "0" when the isPreloadMode field is true and
     * "1" when it is false. The field is used here, not the canLoadNext parameter.
     */
    private void reportLoadError(TBVivaAdRequest request, TBVivaError errorType) {
        PointReporter.reportError("error", "load", request, null,
            errorType.getErrorCode(), "", errorType.getMessage(), new PointReporter.PointExtraCallback() {
                @Override
                public void onAddExtra(Object point) {
                    if (point instanceof PointEntityWind) {
                        PointEntityWind pointEntity = (PointEntityWind) point;
                        pointEntity.setExecution_scene(isPreloadMode ? "0" : "1");
                    }
                }
            });
    }


    public void setSourceStatusListener(TBVivaAdSourceStatusListener listener) {
        this.sourceStatusListener = listener;
    }

    public void setAutoAdLoadListener(AutoAdLoadListener listener) {
        this.autoAdLoadListener = listener;
    }

    public TBVivaAdSourceStatusListener getSourceStatusListener() {
        return sourceStatusListener;
    }

    /**
     * The pool has no core threads, up to 40 threads, and a SynchronousQueue, so tasks are never
     * queued. A task submitted while all 40 threads are busy is rejected by the pool's default
     * policy, and submitLoadTask catches that. Idle threads end after 60 seconds, and every thread
     * carries the given name.
     */
    protected ExecutorService createExecutorService(final String name) {
        TBVivaLogUtil.i("-----getExecutorService " + name);
        return new ThreadPoolExecutor(0, 40, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, name);
            }
        });
    }

    /**
     * Runs onAdapterLoad on the pool. request.isLoadToOut is checked when the task runs, not when
     * it is submitted, so a request that has already finished by then skips the load. Exceptions
     * from onAdapterLoad are swallowed, and the returned Future is discarded.
     */
    protected void submitLoadTask(ExecutorService executorService, final int type, final AdStrategy strategy, final TBVivaAdRequest request) {
        if (executorService != null) {
            try {
                executorService.submit(new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                        try {
                            if (null != request && !request.isLoadToOut) {
                                onAdapterLoad(type, strategy);
                            }
                        } catch (Exception e) {
                        }
                        return "完成FutureTask " + strategy.getName();
                    }
                });
            } catch (Throwable e) {
                TBVivaLogUtil.i("------initThreadPoolAndRun e: " + e);
            }
        }
    }

    /**
     * Empty hook that subclasses override to load one strategy.
     */
    protected void onAdapterLoad(int type, AdStrategy adStrategy) {
    }

    /**
     * Read by notifyBidWin. Each AdInfo's eCPM must parse as a number for the sort to work.
     */
    public abstract List<AdInfo> getAdInfoList();


    /**
     * Reports a destroy point. When no strategy is given, the first waterfall entry is used.
     * call_source is "1" when destroy was called and "0" otherwise.
     */
    public void reportDestroy(final boolean callDestroy, final String loadId, TBVivaAdRequest request, AdStrategy adStrategy) {
        try {
            if (adStrategy == null && waterfallStrategies != null && waterfallStrategies.size() > 0) {
                adStrategy = waterfallStrategies.get(0);
            }
            PointReporter.report("destroy", request, adStrategy, new PointReporter.PointExtraCallback() {
                @Override
                public void onAddExtra(Object point) {
                    if (point instanceof PointEntityWind) {
                        PointEntityWind wind = (PointEntityWind) point;
                        wind.setLoad_id(loadId);
                        wind.setCall_source(callDestroy ? "1" : "0");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set by onCallbackReady in bidding mode and never cleared in the code shown.
     */
    protected boolean callbackFired = false;

    /**
     * Second loss pass. The candidates are hb entries after the winner priced strictly lower, plus
     * the pending strategies. With no winner, the whole list is added as well, and the list must
     * then be non-null. Each candidate's lose URL gets the price filled in, is sent and is
     * blanked, and the entry is removed from the waterfall. After that, every zero-price strategy
     * gets a no-ad notify, is removed, and the list is cleared.
     */
    public void notifyLossStrategies(TBVivaAdRequest request, List<AdStrategy> list, AdStrategy winStrategy, String eventLoadId) {
        List<AdStrategy> needLossList = new ArrayList<>();
        if (null != list && list.size() > 0) {
            int winIndex = list.indexOf(winStrategy);
            if (winIndex != -1) {
                for (int i = winIndex + 1; i < list.size(); i++) {
                    AdStrategy noBidStrategy = list.get(i);
                    String waterfallprice = noBidStrategy.getEcpm();
                    String firstLoadECPM = winStrategy.getEcpm();

                    // Uses the same strictly-lower rule as trackLossStrategies. An eCPM that fails
                    // to parse excludes the entry.
                    boolean ecpmPriceLower = false;     //渠道组的价格进行比较

                    try {
                        if (Double.parseDouble(waterfallprice) < Double.parseDouble(firstLoadECPM)) {
                            ecpmPriceLower = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (noBidStrategy.getHb() == 1 && ecpmPriceLower) {
                        needLossList.add(noBidStrategy);
                    }
                }
            }
        }

        if (waterfallConfig != null && null != waterfallConfig.getPendingStrategies()) {
            needLossList.addAll(waterfallConfig.getPendingStrategies());
        }
        if (winStrategy == null) {// 如果没有胜利者 则将失败者都通知一下
            needLossList.addAll(list);
        }

        if (needLossList.size() > 0) {
            for (int i = 0; i < needLossList.size(); i++) {
                final AdStrategy strategy = needLossList.get(i);
                if (strategy.getHb() == 1) {
                    if (TextUtils.isEmpty(strategy.getLoadId())) {
                        strategy.setLoadId(eventLoadId);
                    }
                    String url = null;

                    if (strategy.isServerBid() && (null != winStrategy) && !strategy.getPlacementId().equals(winStrategy.getPlacementId())) {
                        if (strategy.getHbResponse() != null) {
                            url = strategy.getHbResponse().getLoseUrl();
                            if (!TextUtils.isEmpty(url)) {
                                // A channel-16 loser gets the winner's encoded eCPM when the
                                // winner is also channel 16. Otherwise it gets an encoded,
                                // randomly scaled price in int arithmetic. Losers on other
                                // channels get the winner's raw eCPM string without encoding.
                                if (16 == strategy.getChannelId()) {
                                    if (winStrategy.getChannelId() == 16) {
                                        url = url.replace("__AUCTION_PRICE__", EncodeUtil.getEncodePrice(winStrategy.getEcpm()));
                                    } else {
                                        try {
                                            url = url.replace("__AUCTION_PRICE__", EncodeUtil.getEncodePrice("" + MUtil.getRandom() * (int) Double.parseDouble(winStrategy.getEcpm()) / 100));
                                        } catch (Exception e) {
                                        }
                                    }
                                } else {
                                    url = url.replace("__AUCTION_PRICE__", winStrategy.getEcpm());
                                }
                            }
                            HashMap<String, String> sInfo = new HashMap<>();
                            sInfo.put(TBVivaBidUtil.ECPM, winStrategy.getEcpm());
                            sInfo.put(TBVivaBidUtil.WINNER_CHANNEL, winStrategy.getChannelId() + "");

                            // Only a channel-16 loser's adapter may rewrite the URL.
                            if (16 == strategy.getChannelId() && null != getAdapter(strategy)) {
                                url = getAdapter(strategy).getS2sResultUrl(false, url, sInfo);
                            }

                            // An empty URL is not sent here. A channel-16 loser whose adapter is
                            // not ready instead leaves the waterfall and gets a no-ad notify
                            // carrying the winner's price and "sBidType" "1".
                            if (!TextUtils.isEmpty(url)) {
                                TrackingUrlSender.send(url, "lose", strategy, request);
                                strategy.getHbResponse().setLoseUrl("");
                            } else if (null != getAdapter(strategy) && (!getAdapter(strategy).isReady()) && 16 == strategy.getChannelId()) {
                                HashMap<String, Object> sInfoLoss = new HashMap<>();
                                sInfoLoss.putAll(sInfo);
                                sInfoLoss.put("placementId", strategy.getPlacementId());
                                sInfoLoss.put("loadId", strategy.getLoadId());
                                sInfoLoss.putAll(strategy.getExtraOptions());

                                if (strategy.isServerBid()) {
                                    sInfoLoss.put("sBidType", "1");
                                }

                                waterfallStrategies.remove(strategy);
                                getAdapter(strategy).vivagdNoadNotify(strategy.noadData, sInfoLoss);
                            }
                        }
                    } else {
                        if (strategy.getHbResponse() != null) {
                            url = strategy.getHbResponse().getLoseUrl();
                            if (!TextUtils.isEmpty(url)) {
                                // Without a winner, a channel-16 loser's price becomes an encoded
                                // "0".
                                if (16 == strategy.getChannelId()) {
                                    if (winStrategy != null && 16 == winStrategy.getChannelId()) {
                                        url = url.replace("__AUCTION_PRICE__", EncodeUtil.getEncodePrice(winStrategy.getEcpm()));
                                    } else {
                                        try {
                                            url = url.replace("__AUCTION_PRICE__", EncodeUtil.getEncodePrice("" + (winStrategy != null ? MUtil.getRandom() * (int) Double.parseDouble(winStrategy.getEcpm()) / 100 : 0)));
                                        } catch (Exception e) {
                                        }
                                    }
                                } else {
                                    url = url.replace("__AUCTION_PRICE__", winStrategy.getEcpm());
                                }
                            }
                            HashMap<String, String> sInfo = new HashMap<>();
                            sInfo.put(TBVivaBidUtil.WINNER_CHANNEL, winStrategy != null ? (winStrategy.getChannelId() + "") : "0");
                            sInfo.put(TBVivaBidUtil.ECPM, winStrategy != null ? winStrategy.getEcpm() : strategy.getEcpm());

                            if (16 == strategy.getChannelId() && null != getAdapter(strategy)) {
                                url = getAdapter(strategy).getS2sResultUrl(false, url, sInfo);
                            }


                            // Unlike the branch above, this branch sends and blanks the URL even
                            // when it is empty. It also removes the entry from the waterfall.
                            TrackingUrlSender.send(url, "lose", strategy, request);
                            strategy.getHbResponse().setLoseUrl("");
                            waterfallStrategies.remove(strategy);
                        }
                    }
                }
            }
        }

        if (null != zeroPriceStrategies && zeroPriceStrategies.size() > 0) {
            // Each zero-price strategy leaves the waterfall before its adapter gets the no-ad
            // notify.
            for (int j = 0; j < zeroPriceStrategies.size(); j++) {
                AdStrategy strategy = zeroPriceStrategies.get(j);
                TBVivaAdBaseAdapter adapter = getAdapter(strategy);
                Map<String, Object> losses = TBVivaBidUtil.getLossOriginalBidInfo(winStrategy, null, strategy);
                losses.put("placementId", strategy.getPlacementId());
                losses.put("loadId", strategy.getLoadId());
                losses.putAll(strategy.getExtraOptions());
                waterfallStrategies.remove(strategy);
                adapter.vivagdNoadNotify(strategy.noadData, (HashMap) losses);
            }
            zeroPriceStrategies.clear();
        }
    }

    /**
     * Reports hb_win with sub category start, only for a winner with hb == 1. The hb id is added
     * when the winner has an hb response.
     */
    public void trackWinStart(TBVivaAdRequest request, final AdStrategy winStrategy, final String eventLoadId) {
        if (winStrategy.getHb() == 1) {
            TBVivaLogUtil.i("-------s2sWinTracking " + winStrategy.getPlacementId());
            PointReporter.report("hb_win", request, winStrategy, new PointReporter.PointExtraCallback() {
                @Override
                public void onAddExtra(Object point) {
                    if (point instanceof PointEntityWind) {
                        PointEntityWind wind = (PointEntityWind) point;
                        wind.setSub_category("start");
                        wind.setLoad_id(eventLoadId);
                        if (winStrategy.getHbResponse() != null) {
                            wind.setHb_id(winStrategy.getHbResponse().getHbId());
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends every tracking URL from the load config for this event. Each AdTracker is retried once
     * and carries JSON ext info that reportTracking reads back. Macros such as _EVENT_ and _ECPM_
     * are filled in from the strategy. Success reports 1 and failure reports 0 with any network
     * response. The request must be non-null, and any exception stops the remaining URLs.
     */
    public void trackEvent(String event, AdStrategy strategy, TBVivaAdRequest request) {
        try {
            if (waterfallConfig != null && waterfallConfig.trackingUrls != null && strategy != null && waterfallConfig.trackingUrls.size() > 0) {
                for (int i = 0; i < waterfallConfig.trackingUrls.size(); i++) {
                    final String url = waterfallConfig.trackingUrls.get(i);

                    final AdTracker easyTracker = new AdTracker(AdTracker.MessageType.TOBID_TRACKING_URL, url, event, request.getLoadId());

                    easyTracker.setRetryNum(1);
                    JSONObject json = new JSONObject();
                    json.put("aggr_appid", strategy.getAppId());
                    json.put("aggr_channel_id", strategy.getChannelId());
                    json.put("aggr_placement_id", strategy.getPlacementId());
                    json.put("ad_type", String.valueOf(request.getAdType()));
                    json.put("placement_id", request.getPlacementId());
                    easyTracker.setExtInfo(json.toString());

                    BaseMacroCommon macroCommon = new BaseMacroCommon();
                    macroCommon.addMarcoKey("_EVENT_", event);
                    macroCommon.addMarcoKey("_THIRDAPPID_", strategy.getAppId());
                    macroCommon.addMarcoKey("_THIRDCHANNEL_", String.valueOf(strategy.getChannelId()));
                    macroCommon.addMarcoKey("_AGGRPLACEMENTID_", strategy.getPlacementId());
                    macroCommon.addMarcoKey("_HB_", String.valueOf(strategy.getHb()));
                    macroCommon.addMarcoKey("_ECPM_", strategy.getEcpm());

                    TrackManager.sendTracking(easyTracker, macroCommon, true, true, new TrackManager.Listener() {
                        @Override
                        public void onSuccess(AdTracker tracker, NetworkResponse response) {
                            TBVivaLogUtil.d(TBVivaLogUtil.TAG, "----trackingEvent----onSuccess------");
                            reportTracking(tracker, 1, response);
                        }

                        @Override
                        public void onErrorResponse(AdTracker tracker, VolleyError error) {
                            TBVivaLogUtil.d(TBVivaLogUtil.TAG, "------------trackingEvent------------onErrorResponse------------");
                            reportTracking(tracker, 0, error != null ? error.networkResponse : null);
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Created on first use, and only when the SDK has no handler of its own.
     */
    private Handler mainHandler;

    /**
     * Posts to the SDK handler when one exists. Otherwise it uses a handler on the main looper,
     * created once and kept.
     */
    protected void postToMain(Runnable runnable) {
        if (TBVivaAd.sharedAds().getHandler() != null) {
            TBVivaAd.sharedAds().getHandler().post(runnable);
        } else {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            mainHandler.post(runnable);
        }
    }

    /**
     * Hands the strategy callback the list to reuse after bidding. It runs only outside preload
     * mode, with a loader, and with reuse enabled. When bidders succeeded, the first success entry
     * is placed into a copy of the waterfall at the index findInsertIndex gives. The other
     * successes join the fail list with bid result 1, and that list is stored on the load config.
     * Without successes, a copy of the waterfall is used. Every returned entry gets bid result 0.
     */
    public void handleStrategyResult(BiddingLoader loader) {
        try {

            if (isPreloadMode) {
                return;
            }
            if (loader == null) {
                return;
            }

            // A null waterfallConfig is taken from the loader. If that is also null, reading
            // reuseEnabled throws, and the catch below ends the method.
            if (waterfallConfig == null) {
                waterfallConfig = loader.getLoadConfig();
            }

            if (!waterfallConfig.reuseEnabled) {
                return;
            }

            List<AdStrategy> resultStrategyList;
            BiddingLoader.StrategyCallback callback;
            LoadConfig loadConfig;
            if (loader.getBidStrategies().size() > 0) {
                Map<String, List<AdStrategy>> map = loader.getResultMap();
                List<AdStrategy> successList = map.get("success");
                List<AdStrategy> failList = map.get("fail");

                if (successList != null && successList.size() > 0) {
                    List<AdStrategy> backupList;
                    // Takes the first entry of the success list, whatever its price, and removes
                    // it so that only the other successes are moved to the fail list.
                    AdStrategy lowestPriceStrategy = successList.get(0);

                    if (successList.remove(lowestPriceStrategy)) {
                        if (failList != null) {
                            failList.addAll(successList);
                            for (int i = 0; i < failList.size(); i++) {
                                failList.get(i).setBidResult(1);
                            }
                        }
                    }

                    if (loader.getWaterfallStrategies().size() > 0) {
                        // Copied into a new CopyOnWriteArrayList, so inserting the chosen entry
                        // does not change the loader's own waterfall list.
                        backupList = (new CopyOnWriteArrayList<>(loader.getWaterfallStrategies()));
                        int index = loader.findInsertIndex(lowestPriceStrategy, backupList);
                        backupList.add(index, lowestPriceStrategy);
                    } else {
                        backupList = new ArrayList<>();
                        backupList.add(lowestPriceStrategy);
                    }

                    for (int i = 0; i < backupList.size(); i++) {
                        backupList.get(i).setBidResult(0);
                    }

                    resultStrategyList = backupList;
                    if (loader.getLoadConfig() != null) {
                        loader.getLoadConfig().setFailStrategies(failList);
                    }
                    // Without a strategy callback nothing is delivered. The fail list and bid
                    // results set above stay on the strategies.
                    if (null == loader.getStrategyCallback()) {
                        return;
                    }
                    callback = loader.getStrategyCallback();
                    loadConfig = loader.getLoadConfig();
                } else if (loader.getWaterfallStrategies().size() > 0) {
                    resultStrategyList = (new CopyOnWriteArrayList<>(loader.getWaterfallStrategies()));
                    for (int i = 0; i < resultStrategyList.size(); i++) {
                        resultStrategyList.get(i).setBidResult(0);
                    }
                    if (null == loader.getStrategyCallback()) {
                        return;
                    }
                    callback = loader.getStrategyCallback();
                    loadConfig = loader.getLoadConfig();
                } else {
                    return;
                }
            } else if (loader.getWaterfallStrategies().size() > 0) {
                resultStrategyList = (new CopyOnWriteArrayList<>(loader.getWaterfallStrategies()));
                for (int i = 0; i < resultStrategyList.size(); i++) {
                    resultStrategyList.get(i).setBidResult(0);
                }
                if (null == loader.getStrategyCallback()) {
                    return;
                }
                callback = loader.getStrategyCallback();
                loadConfig = loader.getLoadConfig();
            } else {
                return;
            }
            callback.onStrategyReady(resultStrategyList, loadConfig);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Per-placement request and filter counts reported by trackAggregateRequest. lastLoadTime is
     * stamped only by reset, so canLoadNext measures the interval from the last reset rather than
     * from the last load.
     */
    static class FilterCounters {
        public int loadCount = 0;          // 请求次数
        public int gdprFilters = 0;        // gdpr过滤
        public int loadingFilters = 0;     // 加载过滤
        public int initFilters = 0;        // 初始化过滤
        public int intervalFilters = 0;    // 间隔过滤
        public long lastLoadTime = 0;      // 上次重置的时间

        public void reset() {
            loadCount = 0;
            gdprFilters = 0;
            loadingFilters = 0;
            initFilters = 0;
            intervalFilters = 0;
            lastLoadTime = System.currentTimeMillis();
        }
    }

    /**
     * True only for channel ids 1, 16, 19, 21, 22, 27 and 35, and false for a null strategy.
     */
    protected boolean isSpecialChannel(AdStrategy strategy) {
        if (strategy == null) {
            return false;
        }
        if (19 != strategy.getChannelId() && 22 != strategy.getChannelId() && 35 != strategy.getChannelId() && 16 != strategy.getChannelId() && 21 != strategy.getChannelId() && 27 != strategy.getChannelId() && 1 != strategy.getChannelId()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * False when the SDK says the channel needs no init, for channel 27, and for any id above 39
     * except 999. For example, 40 gives false, while 999 gives true if the SDK says it needs init.
     */
    protected boolean needInitAdapter(AdStrategy strategy) {
        if (!TBVivaAd.sharedAds().isNeedInit(strategy.getChannelId()) || 27 == strategy.getChannelId()) {
            return false;
        } else if (strategy.getChannelId() > 39 && strategy.getChannelId() != 999) {
            return false;
        }
        return true;
    }

    /**
     * Appends to the existing lists without clearing them first. eCPMs are truncated, so "0.5"
     * counts as zero-price. An eCPM that fails to parse ends the loop at that entry, and entries
     * before it stay classified.
     */
    protected void classifyStrategies(List<AdStrategy> strategies, TBVivaAdRequest request) {
        if (strategies != null) {
            try {
                for (int j = 0; j < strategies.size(); j++) {
                    AdStrategy strategy = strategies.get(j);
                    if (!TextUtils.isEmpty(strategy.getEcpm()) && ((int) (Double.parseDouble(strategy.getEcpm()))) > 0) {
                        pricedStrategies.add(strategy);
                    } else {
                        zeroPriceStrategies.add(strategy);
                    }
                }

            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Returns null when the adapter is new enough. Custom strategies are checked against the
     * minimum custom adapter version, and all others against the minimum version for their channel
     * id.
     */
    public TBVivaAdapterError checkAdapterVersion(TBVivaAdBaseAdapter adapter, AdStrategy strategy) {
        if (strategy.isCustom()) {
            if (adapter.getBaseOnToBidCustomVersion() < AdapterFactory.getMinCustomAdapterVersion()) {
                TBVivaLogUtil.e(strategy.getName() + "custom adapter version is error!");
                return new TBVivaAdapterError(TBVivaError.ERROR_AD_CUSTOM_ADAPTER_VERSION_ERROR.getErrorCode(),
                        TBVivaError.ERROR_AD_CUSTOM_ADAPTER_VERSION_ERROR.getMessage());
            }
        } else {
            if (adapter.getAdapterVersion() < AdapterFactory.getMinAdapterVersion(strategy.getChannelId())) {
                TBVivaLogUtil.e(strategy.getName() + "adapter version is error!");
                return new TBVivaAdapterError(TBVivaError.ERROR_AD_ADAPTER_VERSION_ERROR.getErrorCode(),
                        TBVivaError.ERROR_AD_ADAPTER_VERSION_ERROR.getMessage());
            }
        }
        return null;
    }


    /**
     * Once the given strategy has finished loading and belongs to the loader's strategies, returns
     * the first loaded strategy in the loader's order. Otherwise, or on any exception, returns
     * null.
     */
    public AdStrategy findFailOutStrategy(BiddingLoader loader, AdStrategy strategy) {
        AdStrategy failOutStrategy = null;
        try {
            if (strategy.isLoadFinished()) {
                List<AdStrategy> loadedStrategies = new ArrayList<>();
                if (null != loader) {
                    List<AdStrategy> strategies = loader.getStrategies();
                    if (strategies != null && strategies.contains(strategy)) {
                        for (int i = 0; i < strategies.size(); i++) {
                            AdStrategy tmpStrategy = strategies.get(i);
                            if (tmpStrategy.isLoaded()) {
                                loadedStrategies.add(tmpStrategy);
                            }
                        }
                    }
                }
                if (loadedStrategies.size() > 0) {
                    failOutStrategy = loadedStrategies.get(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        TBVivaLogUtil.i("-----isWhenFailCanReadyToOut---" + failOutStrategy);
        return failOutStrategy;
    }

    /**
     * Answers whether the given strategy may be delivered now. It collects finished strategies
     * priced strictly higher and scans them in the loader's order. Failed ones are skipped, the
     * first loaded one answers true, and any other state answers false. For example, [X failed, Y
     * loaded] gives true. No higher strategies also gives true.
     */
    public boolean handleCanReady(BiddingLoader loader, AdStrategy strategy) {
        boolean isAllSuccUpStrategy = true;
        try {
            List<AdStrategy> higherStrategies = new ArrayList<>();
            if (null != loader) {
                List<AdStrategy> strategies = loader.getStrategies();
                if (strategies != null && strategies.contains(strategy)) {
                    for (int i = 0; i < strategies.size(); i++) {
                        AdStrategy tmpStrategy = strategies.get(i);
                        if (tmpStrategy.isLoadFinished() && Double.parseDouble(tmpStrategy.getEcpm()) > Double.parseDouble(strategy.getEcpm())) {
                            higherStrategies.add(tmpStrategy);
                        }
                    }
                }
            }
            if (higherStrategies.size() > 0) {
                for (int i = 0; i < higherStrategies.size(); i++) {
                    AdStrategy tmpStrategy = higherStrategies.get(i);
                    if (tmpStrategy.isLoadFailed()) {
                        continue;
                    } else if (tmpStrategy.isLoaded()) {
                        break;
                    } else {
                        isAllSuccUpStrategy = false;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // A parse failure keeps the current answer, which is still true unless an earlier
            // entry already set it to false.
            e.printStackTrace();
        }
        TBVivaLogUtil.i("-----isWhenSuccessCanReadyToOut----" + isAllSuccUpStrategy);
        return isAllSuccUpStrategy;
    }


    /**
     * Returns the entry after the given one in waterfallStrategies. Returns null when the strategy
     * is last, absent, or the list is null.
     */
    public AdStrategy getNextStrategy(AdStrategy strategy) {
        if (waterfallStrategies != null && waterfallStrategies.contains(strategy)) {
            int currentIndex = waterfallStrategies.indexOf(strategy);
            int nextIndex = currentIndex + 1;
            if (nextIndex < waterfallStrategies.size()) {
                return waterfallStrategies.get(nextIndex);
            }
        }
        return null;
    }

    /**
     * Returns the first pending strategy of the load config, or null when there is no config or
     * the pending list is missing or empty.
     */
    public AdStrategy getFirstWaterfallStrategy() {
        if (waterfallConfig != null && waterfallConfig.getPendingStrategies() != null) {
            List<AdStrategy> firstRestList = waterfallConfig.getPendingStrategies();
            if (firstRestList.size() > 0) {
                return firstRestList.get(0);
            }
        }
        return null;
    }

    /**
     * Looks up the cached adapter by the strategy's adapter key, and returns null for a null
     * strategy.
     */
    public TBVivaAdBaseAdapter getAdapter(AdStrategy strategy) {
        if (strategy != null && adaptersByKey != null) {
            return adaptersByKey.get(strategy.getAdapterKey());
        }

        return null;
    }

    /**
     * Returns the live cache map itself, so callers' changes affect getAdapter.
     */
    public Map<String, TBVivaAdBaseAdapter> getAdapters() {
        return adaptersByKey;
    }

    public void clearAdapters() {
        if (adaptersByKey != null) {
            adaptersByKey.clear();
        }
    }

    /**
     * False when no load config has been set.
     */
    public boolean isBiddingEnabled() {
        return waterfallConfig != null ? waterfallConfig.biddingMode : false;
    }


    /**
     * Builds a JSON array of single-entry maps, each holding an adapter key and its error text.
     * Init errors come first, then the bidding loader's errors. A key present in both appears
     * twice. Keys are copied into a set before the loop. Any exception, such as a null init error
     * map, returns "".
     */
    public String getErrorsJson() {
        try {
            ArrayList<Object> jsonArray = new ArrayList<>();

            for (String key : new CopyOnWriteArraySet<>(initErrorsByKey.keySet())) {
                TBVivaAdapterError error = initErrorsByKey.get(key);
                if (error != null) {
                    HashMap<String, String> errorMap = new HashMap<>();
                    errorMap.put(key, error.toString());
                    jsonArray.add(errorMap);
                }

            }
            if (biddingLoader != null) {
                Map<String, TBVivaAdapterError> map = biddingLoader.getErrors();
                if (map != null && !map.isEmpty()) {
                    for (String key : new CopyOnWriteArraySet<>(map.keySet())) {
                        TBVivaAdapterError error = map.get(key);
                        if (error != null) {
                            HashMap<String, String> errorMap = new HashMap<>();
                            errorMap.put(key, error.toString());
                            jsonArray.add(errorMap);
                        }
                    }
                }
            }
            return JSONSerializer.Serialize(jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Only with reuse enabled, returns the first waterfall entry that can be shown. That is an hb
     * entry whose adapter reports isLoadSuccess, or any non-hb entry that is loaded, whether or
     * not it was preloaded. Returns null when none qualifies.
     */
    public AdStrategy getReadyStrategy() {
        AdStrategy currentStrategy = null;
        boolean isFind = false;
        if (null != waterfallConfig && waterfallConfig.reuseEnabled) {
            if (null != waterfallStrategies && waterfallStrategies.size() > 0) {
                for (int i = 0; i < waterfallStrategies.size(); i++) {
                    currentStrategy = waterfallStrategies.get(i);
                    if (currentStrategy.getHb() == 1) {
                        TBVivaAdBaseAdapter adapter = getAdapter(currentStrategy);
                        if (null != adapter) {
                            if (adapter.isLoadSuccess()) {
                                isFind = true;
                                TBVivaLogUtil.i("超时复用已经Bidding成功的的adapter:" + currentStrategy.getName() + ":" + currentStrategy.getPlacementId());
                                break;
                            }
                        }
                    } else if (currentStrategy.isPreload() && currentStrategy.isLoaded()) {
                        isFind = true;
                        TBVivaLogUtil.i("超时复用已经PreLoad成功的的adapter:" + currentStrategy.getName() + ":" + currentStrategy.getPlacementId());
                        break;
                    } else if (!currentStrategy.isPreload() && currentStrategy.isLoaded()) {
                        isFind = true;
                        TBVivaLogUtil.i("超时复用已经Load成功的的adapter:" + currentStrategy.getName() + ":" + currentStrategy.getPlacementId());
                        break;
                    }
                }
            }
        }

        if (isFind) {
            return currentStrategy;
        } else {
            return null;
        }
    }

}
