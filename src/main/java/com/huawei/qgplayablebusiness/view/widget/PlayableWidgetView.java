/*
 * A floating widget for a playable game: a horizontal row of the game icon, a game info text, a
 * launch-game button and a close button. It starts collapsed, with only the icon and close button
 * showing. A click on the icon tells the handler, expands the row and collapses it again after a
 * delay. The setters fill the info text and keep the data the launch button's deep link needs. The
 * event handler must be set before the user can click, since each listener calls it directly.
 */
package com.huawei.qgplayablebusiness.view.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.hms.ads.reward.R;
import com.huawei.qgplayablebusiness.PlayCountFormatter;
import com.huawei.qgplayablebusiness.api.bean.BasePlayableConfig;
import com.huawei.qgplayablebusiness.api.bean.BasePlayableInfo;
import com.huawei.qgplayablebusiness.api.bean.simplegameinfo.SimpleGameInfo;
import com.huawei.qgplayablebusiness.api.handler.PlayableEventHandler;
import com.huawei.qgplayablebusiness.api.util.DeepLinkUtils;

/**
 * 试玩悬浮控件：游戏图标，展开时显示游戏名、游玩次数和启动完整游戏按钮；可关闭
 */
public class PlayableWidgetView extends LinearLayout {
    /**
     * Time in ms the expanded row stays open after the last icon click.
     */
    private static final long AUTO_COLLAPSE_DELAY_MS = 3000L;

    private final TextView gameInfoView;

    private final Button launchGameView;

    /**
     * Kept as one instance so removeCallbacks can find and cancel a collapse that is already
     * posted.
     */
    private final Runnable collapseTask = () -> setExpanded(false);

    private PlayableEventHandler eventHandler;

    private BasePlayableInfo playableInfo;

    private SimpleGameInfo simpleGameInfo;

    public PlayableWidgetView(Context context, BasePlayableConfig playableConfig) {
        super(context);
        setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        ImageView iconView = new ImageView(context);
        iconView.setImageResource(R.drawable.ic_fastapp_launcher);
        iconView.setOnClickListener(view -> {
            eventHandler.onWidgetClick();
            startAutoExpand();
        });
        int iconSize = getResources().getDimensionPixelSize(R.dimen.app_icon_size);
        addView(iconView, new LayoutParams(iconSize, iconSize));
        gameInfoView = new TextView(context);
        addView(gameInfoView);
        launchGameView = new Button(context);
        launchGameView.setText(R.string.playable_launch_game);
        launchGameView.setOnClickListener(view -> {
            eventHandler.onWidgetLaunchGameClick();
            // The link is built from the infos given through the two setters, so both should be
            // set before the widget is shown.
            DeepLinkUtils.startDeepLink(getContext(),
                DeepLinkUtils.getFullPackageDeepLink(playableInfo, simpleGameInfo));
        });
        addView(launchGameView);
        Button closeView = new Button(context);
        closeView.setText(R.string.playable_close);
        closeView.setOnClickListener(view -> {
            eventHandler.onWidgetCloseClick();
            setVisibility(GONE);
        });
        addView(closeView);
        // Begins collapsed, so only the icon and close button take space.
        setExpanded(false);
    }

    public void setEventHandler(PlayableEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    public void setPlayableInfoParams(Context context, BasePlayableInfo playableInfo) {
        this.playableInfo = playableInfo;
        // The package name is placeholder text until setSimpleGameInfo replaces it with the game's
        // name.
        gameInfoView.setText(playableInfo.getGamePackageName());
    }

    public void setSimpleGameInfo(SimpleGameInfo simpleGameInfo) {
        this.simpleGameInfo = simpleGameInfo;
        String playCount = PlayCountFormatter.formatCount(getContext(), simpleGameInfo.getQuickGamePlayerNum());
        // An empty formatted count shows just the name; otherwise the name and count appear on two
        // lines.
        gameInfoView.setText(TextUtils.isEmpty(playCount) ? simpleGameInfo.getName()
            : simpleGameInfo.getName() + "\n" + playCount);
    }

    /**
     * 展开控件，几秒后自动收起
     */
    public void startAutoExpand() {
        setExpanded(true);
        // Cancelling before posting restarts the delay: clicks at 0 s and 2 s collapse the row at
        // 5 s, not 3 s.
        removeCallbacks(collapseTask);
        postDelayed(collapseTask, AUTO_COLLAPSE_DELAY_MS);
    }

    private void setExpanded(boolean expanded) {
        gameInfoView.setVisibility(expanded ? VISIBLE : GONE);
        launchGameView.setVisibility(expanded ? VISIBLE : GONE);
    }
}
