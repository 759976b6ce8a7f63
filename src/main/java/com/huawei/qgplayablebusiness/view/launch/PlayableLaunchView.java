/*
 * Loading screen that shows a text label above a horizontal progress bar capped at 100. The owner
 * feeds progress through setLoadProgress and registers a LoadSuccessCallback, which fires the
 * first time progress reaches 100.
 */
package com.huawei.qgplayablebusiness.view.launch;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.hms.ads.reward.R;
import com.huawei.qgplayablebusiness.api.bean.BasePlayableConfig;

/**
 * 试玩启动页：显示加载进度，进度到100时回调加载成功
 */
public class PlayableLaunchView extends LinearLayout {
    private static final int PROGRESS_FINISHED = 100;

    private final ProgressBar progressBar;

    private LoadSuccessCallback loadSuccessCallback;

    /**
     * 加载成功回调
     */
    public interface LoadSuccessCallback {
        /**
         * 启动页加载进度完成
         */
        void loadSuccess();
    }

    public PlayableLaunchView(Context context, BasePlayableConfig playableConfig) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        TextView loadingText = new TextView(context);
        loadingText.setText(R.string.playable_loading);
        addView(loadingText);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(PROGRESS_FINISHED);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnProcessFinishListener(LoadSuccessCallback callback) {
        loadSuccessCallback = callback;
    }

    /**
     * 设置加载进度，到100时回调一次加载成功
     *
     * @param progress 进度（0-100）
     */
    public void setLoadProgress(int progress) {
        progressBar.setProgress(progress);
        if (progress >= PROGRESS_FINISHED && loadSuccessCallback != null) {
            // The callback is cleared before it runs. Repeated progress at 100 or above, or a
            // re-entrant call from loadSuccess, therefore fires it only once, and a new callback
            // must be set for it to fire again.
            LoadSuccessCallback callback = loadSuccessCallback;
            loadSuccessCallback = null;
            callback.loadSuccess();
        }
    }
}
