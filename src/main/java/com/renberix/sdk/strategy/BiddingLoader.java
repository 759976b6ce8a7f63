package com.renberix.sdk.strategy;

import android.os.Handler;

import com.renberix.sdk.TBVivaAdRequest;
import com.renberix.sdk.TBVivaError;
import com.renberix.sdk.base.TBVivaAdapterError;
import com.renberix.sdk.base.TBVivaLogUtil;
import com.renberix.sdk.bidding.AggregateAdLoader;
import com.renberix.sdk.models.Waterfall;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 一次加载的策略执行：取广告位配置，客户端竞价的广告源先询价，竞胜者按价格插入瀑布流，
 * 再按价格从高到低每次加载 concurrentCount 个广告源，失败一个就加载下一个。
 * 服务端竞价没有竞价服务器，其广告源直接以错误结束。
 */
public class BiddingLoader {

    /**
     * What the loader asks of the controller.
     */
    public interface StrategyCallback {
        /**
         * The sources in waterfall order; called before any of them is loaded.
         */
        void onStrategyReady(List<AdStrategy> strategies, LoadConfig config);

        /**
         * The load cannot go on: the placement has no config or no source is left.
         */
        void onLoadFailed(TBVivaError error, String message, List<AdStrategy> strategies);

        /**
         * @return the server bidding token of the source
         */
        Map<String, String> adapterLoadBiddingParameter(AdStrategy strategy);

        /**
         * Loads a client bidder, which answers through the listener with its price.
         */
        void adapterLoadBiddingPrice(AdStrategy strategy, BiddingPriceListener listener);

        void adapterPreloadAd(AdStrategy strategy, AutoLoadCallback.PreloadListener listener);

        /**
         * The source is left out of the load.
         */
        void onStrategyError(AdStrategy strategy, TBVivaError error);

        /**
         * Loads the source whose turn has come.
         */
        void adapterLoadPassFilter(AdStrategy strategy);

        /**
         * Loads the source beside one that is still loading.
         */
        void adapterLoadPassFilterBackup(AdStrategy strategy);
    }

    public interface BiddingPriceListener {
        void onBidFailed(AdStrategy strategy, TBVivaAdapterError error);

        void onBidPrice(AdStrategy strategy, String price);
    }

    private static final Comparator<AdStrategy> BY_PRICE_DESCENDING = new Comparator<AdStrategy>() {
        @Override
        public int compare(AdStrategy lhs, AdStrategy rhs) {
            return Double.compare(price(rhs), price(lhs));
        }
    };

    private final StrategyCallback callback;
    private final List<AdStrategy> strategies = new ArrayList<>();
    private final List<AdStrategy> waterfallStrategies = new ArrayList<>();
    private final List<AdStrategy> bidStrategies = new ArrayList<>();
    private final Set<AdStrategy> loading = new HashSet<>();
    private final Map<String, List<AdStrategy>> resultMap = new HashMap<>();
    private final Map<String, TBVivaAdapterError> errors = new HashMap<>();
    private LoadConfig loadConfig;
    private int nextIndex;
    private boolean finished;

    private final BiddingPriceListener priceListener = new BiddingPriceListener() {
        @Override
        public void onBidFailed(AdStrategy strategy, TBVivaAdapterError error) {
            errors.put(strategy.getUniqueKey(), error);
            onBidResult(strategy, "fail");
        }

        @Override
        public void onBidPrice(AdStrategy strategy, String price) {
            strategy.setEcpm(price);
            onBidResult(strategy, "success");
        }
    };

    /**
     * @param controller the controller the loader serves; {@link #start} is given it again
     */
    public BiddingLoader(AggregateAdLoader controller, StrategyCallback callback) {
        this.callback = callback;
    }

    /**
     * Starts the load of the request's placement.
     *
     * @param controller the controller, told of the request
     * @param handler    the controller's handler
     */
    public void start(TBVivaAdRequest request, AggregateAdLoader controller, Handler handler) {
        destroy();
        finished = false;
        nextIndex = 0;
        resultMap.put("success", new ArrayList<AdStrategy>());
        resultMap.put("fail", new ArrayList<AdStrategy>());
        loadConfig = AdRequestDispatcher.getInstance().requestConfig(request);
        controller.trackAggregateRequest(request, null);
        if (loadConfig == null) {
            finish(TBVivaError.ERROR_NULL_STRATEGY);
            return;
        }
        for (AdStrategy strategy : loadConfig.strategies) {
            if (strategy.isServerBid()) {
                TBVivaError error = TBVivaError.ERROR_SERVER_BIDDING_UNAVAILABLE;
                errors.put(strategy.getUniqueKey(), new TBVivaAdapterError(error.getErrorCode(), error.getMessage()));
                callback.onStrategyError(strategy, error);
            } else if (strategy.isClientBid()) {
                bidStrategies.add(strategy);
            } else {
                waterfallStrategies.add(strategy);
            }
        }
        Collections.sort(waterfallStrategies, BY_PRICE_DESCENDING);
        if (bidStrategies.isEmpty()) {
            onStrategiesOrdered(new ArrayList<>(waterfallStrategies));
            return;
        }
        loadConfig.getPendingStrategies().addAll(bidStrategies);
        for (AdStrategy strategy : bidStrategies) {
            callback.adapterLoadBiddingPrice(strategy, priceListener);
        }
    }

    private void onBidResult(AdStrategy strategy, String result) {
        if (finished || !loadConfig.getPendingStrategies().remove(strategy)) {
            return;
        }
        resultMap.get(result).add(strategy);
        if (!loadConfig.getPendingStrategies().isEmpty()) {
            return;
        }
        // the highest bid joins the waterfall at its price, the other bids lose
        List<AdStrategy> bids = resultMap.get("success");
        Collections.sort(bids, BY_PRICE_DESCENDING);
        List<AdStrategy> ordered = new ArrayList<>(waterfallStrategies);
        for (int i = 0; i < bids.size(); i++) {
            if (i == 0) {
                ordered.add(findInsertIndex(bids.get(0), ordered), bids.get(0));
            } else {
                resultMap.get("fail").add(bids.get(i));
            }
        }
        onStrategiesOrdered(ordered);
    }

    private void onStrategiesOrdered(List<AdStrategy> ordered) {
        if (ordered.isEmpty()) {
            finish(TBVivaError.ERROR_AD_NO_FILL);
            return;
        }
        strategies.addAll(ordered);
        TBVivaLogUtil.i("BiddingLoader strategies ready: " + strategies);
        callback.onStrategyReady(new ArrayList<>(strategies), loadConfig);
        loadNextStrategies();
    }

    private void finish(TBVivaError error) {
        finished = true;
        callback.onLoadFailed(error, error.getMessage(), new ArrayList<>(strategies));
    }

    private void loadNextStrategies() {
        while (!finished && loading.size() < loadConfig.concurrentCount && nextIndex < strategies.size()) {
            AdStrategy strategy = strategies.get(nextIndex++);
            boolean alone = loading.isEmpty();
            loading.add(strategy);
            if (alone) {
                callback.adapterLoadPassFilter(strategy);
            } else {
                callback.adapterLoadPassFilterBackup(strategy);
            }
        }
    }

    /**
     * The source failed: the next one is loaded in its place.
     */
    public void loadNext(AdStrategy strategy) {
        if (loading.remove(strategy)) {
            loadNextStrategies();
        }
    }

    /**
     * Loads no more sources: the load has a result.
     */
    public void finishLoad() {
        finished = true;
    }

    public void destroy() {
        finished = true;
        strategies.clear();
        waterfallStrategies.clear();
        bidStrategies.clear();
        loading.clear();
        resultMap.clear();
        errors.clear();
    }

    /**
     * @return the index before the first source with a lower price
     */
    public int findInsertIndex(AdStrategy strategy, List<AdStrategy> list) {
        int index = 0;
        while (index < list.size() && price(list.get(index)) >= price(strategy)) {
            index++;
        }
        return index;
    }

    private static double price(AdStrategy strategy) {
        try {
            return Double.parseDouble(strategy.getEcpm());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * @return the config's identity, for the error point
     */
    public Waterfall getLoadResult() {
        return loadConfig != null ? loadConfig.waterfall : null;
    }

    /**
     * @return 1 when client bidding took part, else 0
     */
    public int getBidType() {
        return bidStrategies.isEmpty() ? 0 : 1;
    }

    /**
     * @return the errors of the sources left out or failed while bidding, by source
     */
    public Map<String, TBVivaAdapterError> getErrors() {
        return errors;
    }

    public LoadConfig getLoadConfig() {
        return loadConfig;
    }

    public List<AdStrategy> getBidStrategies() {
        return bidStrategies;
    }

    /**
     * @return the bids answered so far: "success" and "fail"
     */
    public Map<String, List<AdStrategy>> getResultMap() {
        return resultMap;
    }

    /**
     * @return the sources without bidding, by price
     */
    public List<AdStrategy> getWaterfallStrategies() {
        return waterfallStrategies;
    }

    public StrategyCallback getStrategyCallback() {
        return callback;
    }

    /**
     * @return all sources in waterfall order, empty until they are ready
     */
    public List<AdStrategy> getStrategies() {
        return strategies;
    }
}
