/*
 * Top bar with a close button and a countdown for the playable session. onPlayStart counts down
 * maxTime seconds on a CustomCountDownTimer. Each tick updates the label and playTime, and the
 * reward fires once when playTime reaches rewardTime. Closing, by button or by back press, cancels
 * the timer, reports no reward if one is still pending, then reports the seconds played.
 * setEventHandler must be called first, because every outcome is delivered through it; pause and
 * resume do nothing when no timer runs.
 */
package com.huawei.qgplayablebusiness.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.hms.ads.reward.R;
import com.huawei.qgplayablebusiness.CustomCountDownTimer;
import com.huawei.qgplayablebusiness.api.bean.BasePlayableConfig;
import com.huawei.qgplayablebusiness.api.handler.PlayableEventHandler;

/**
 * 试玩顶部控件：关闭按钮和试玩倒计时。达到奖励时长时回调奖励，倒计时结束时回调结束。
 */
public class PlayableTopWidgetView extends LinearLayout {
    private static final long ONE_SECOND_MS = 1000L;

    private static final int MASK_COLOR = 0x66000000;

    private final BasePlayableConfig playableConfig;

    private final TextView countdownView;

    private PlayableEventHandler eventHandler;

    private CustomCountDownTimer countDownTimer;

    /**
     * Seconds played, derived from the remaining countdown rather than counted separately; passed
     * to onClose.
     */
    private int playTime;

    /**
     * Set by onPlayStart and cleared when the reward outcome is reported, so each session calls
     * onReward once, with 1 or 0.
     */
    private boolean rewardPending;

    public PlayableTopWidgetView(Context context, BasePlayableConfig playableConfig) {
        super(context);
        this.playableConfig = playableConfig;
        setGravity(Gravity.CENTER_VERTICAL);
        Button closeView = new Button(context);
        closeView.setText(R.string.playable_close);
        closeView.setOnClickListener(view -> {
            eventHandler.onCloseClick();
            close();
        });
        addView(closeView);
        countdownView = new TextView(context);
        addView(countdownView);
    }

    public void setEventHandler(PlayableEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    /**
     * 游戏页面显示，开始按最大试玩时长倒计时
     */
    public void onPlayStart() {
        rewardPending = true;
        // The total is maxTime converted to milliseconds, ticking every second; for example,
        // maxTime 30 gives 30000 ms.
        countDownTimer = new CustomCountDownTimer(playableConfig.getMaxTime() * ONE_SECOND_MS, ONE_SECOND_MS) {
            @Override
            public void onTimerTick(long millisUntilFinished) {
                // Rounds the remaining time up to whole seconds, so 29001 ms shows 30 and 29000 ms
                // shows 29.
                int secondsLeft = (int) ((millisUntilFinished + ONE_SECOND_MS - 1) / ONE_SECOND_MS);
                countdownView.setText(getContext().getString(R.string.playable_countdown, secondsLeft));
                // For example, maxTime 30 with 25 seconds left gives playTime 5, which grants the
                // reward when rewardTime is 5 or less.
                playTime = playableConfig.getMaxTime() - secondsLeft;
                checkReward();
            }

            @Override
            public void onTimerFinish() {
                // Cleared first, so a later pause, resume or close finds no timer to act on.
                countDownTimer = null;
                countdownView.setVisibility(GONE);
                playTime = playableConfig.getMaxTime();
                // Grants the reward at the end even when no tick reached rewardTime, for example
                // when rewardTime equals maxTime.
                checkReward();
                eventHandler.onFinish();
            }
        };
        countDownTimer.start();
    }

    /**
     * 加载失败：停止倒计时，只留关闭按钮
     */
    public void onShowError() {
        cancelCountDown();
        countdownView.setVisibility(GONE);
    }

    /**
     * 试玩中给顶部控件加半透明背景，使其在游戏画面上可见
     */
    public void setMask() {
        setBackgroundColor(MASK_COLOR);
    }

    public void removeMask() {
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void onPlayPause() {
        if (countDownTimer != null) {
            countDownTimer.pause();
        }
    }

    public void onPlayResume() {
        if (countDownTimer != null) {
            countDownTimer.resume();
        }
    }

    /**
     * 后退即关闭试玩
     */
    public void onBackPressed() {
        close();
    }

    private void checkReward() {
        if (rewardPending && playTime >= playableConfig.getRewardTime()) {
            rewardPending = false;
            eventHandler.onReward(1);
        }
    }

    /**
     * 关闭试玩：未达到奖励时长时回调未获奖励
     */
    private void close() {
        cancelCountDown();
        // Closing before rewardTime reports onReward(0) instead; if the reward was already
        // granted, nothing more is reported here.
        if (rewardPending) {
            rewardPending = false;
            eventHandler.onReward(0);
        }
        // playTime holds what the last tick or finish set, or 0 if no tick has run yet.
        eventHandler.onClose(playTime);
    }

    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // Nulled after cancel, so pause and resume stop reaching a timer that has ended.
            countDownTimer = null;
        }
    }
}
