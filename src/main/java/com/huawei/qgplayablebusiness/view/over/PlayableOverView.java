/*
 * End-of-play screen on a white background with a game name label, a launch-game button and an
 * add-shortcut button. The owner must call setEventHandler and setPlayableInfoParams before either
 * button is tapped, since both clicks read them. setSimpleGameInfo is optional; once given, it
 * supplies the display name, app id, icon and a fallback deep link. Launch opens the full game's
 * link directly, while the shortcut data is built here and created on the shared IO pool.
 */
package com.huawei.qgplayablebusiness.view.over;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.hms.ads.reward.R;
import com.huawei.qgplayablebusiness.ShortcutCreator;
import com.huawei.qgplayablebusiness.ShortcutData;
import com.huawei.qgplayablebusiness.api.bean.BasePlayableConfig;
import com.huawei.qgplayablebusiness.api.bean.BasePlayableInfo;
import com.huawei.qgplayablebusiness.api.bean.simplegameinfo.SimpleGameInfo;
import com.huawei.qgplayablebusiness.api.executor.LiteSdkExecutor;
import com.huawei.qgplayablebusiness.api.handler.PlayableEventHandler;
import com.huawei.qgplayablebusiness.api.util.DeepLinkUtils;

/**
 * 试玩结束页：游戏名，启动完整游戏、添加到桌面（关闭用仍显示在上方的顶部控件）
 */
public class PlayableOverView extends LinearLayout {
    private final TextView gameNameView;

    private PlayableEventHandler eventHandler;

    private BasePlayableInfo playableInfo;

    /**
     * Null until setSimpleGameInfo runs; both click paths check it for null before use.
     */
    private SimpleGameInfo simpleGameInfo;

    public PlayableOverView(Context context, BasePlayableConfig playableConfig) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        gameNameView = new TextView(context);
        addView(gameNameView);
        Button launchGameView = new Button(context);
        launchGameView.setText(R.string.playable_launch_game);
        launchGameView.setOnClickListener(view -> {
            eventHandler.onLaunchGameClick();
            DeepLinkUtils.startDeepLink(getContext(),
                DeepLinkUtils.getFullPackageDeepLink(playableInfo, simpleGameInfo));
        });
        addView(launchGameView);
        Button addShortcutView = new Button(context);
        addShortcutView.setId(R.id.playable_add_shortcut);
        addShortcutView.setText(R.string.playable_add_shortcut);
        addShortcutView.setOnClickListener(view -> addShortcut());
        addView(addShortcutView);
    }

    public void setEventHandler(PlayableEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    public void setPlayableInfoParams(BasePlayableInfo playableInfo) {
        this.playableInfo = playableInfo;
        // The package name is shown until setSimpleGameInfo replaces it with the game name.
        // Calling the two setters in the opposite order leaves the package name on screen.
        gameNameView.setText(playableInfo.getGamePackageName());
    }

    public void setSimpleGameInfo(SimpleGameInfo simpleGameInfo) {
        this.simpleGameInfo = simpleGameInfo;
        gameNameView.setText(simpleGameInfo.getName());
    }

    /**
     * 在IO线程上为完整游戏创建桌面快捷方式（需下载图标）
     */
    private void addShortcut() {
        eventHandler.onAddShortCutClick();
        ShortcutData shortcutData = new ShortcutData();
        shortcutData.packageName = playableInfo.getGamePackageName();
        shortcutData.shortcutId = playableInfo.getGamePackageName();
        // The label is whatever the name view shows at tap time, either the game name or the
        // package name.
        shortcutData.shortLabel = gameNameView.getText().toString();
        shortcutData.name = shortcutData.shortLabel;
        // Resolved the same way as the launch button, so both prefer the host-supplied link.
        shortcutData.deepLink = DeepLinkUtils.getFullPackageDeepLink(playableInfo, simpleGameInfo);
        if (simpleGameInfo != null) {
            shortcutData.appId = simpleGameInfo.getAppId();
            shortcutData.iconUrl = simpleGameInfo.getIcon();
        }
        // All shortcut data is read from fields and views here on the UI thread before the
        // handoff, so the worker never touches these views.
        LiteSdkExecutor.getIOExecutors().execute(new ShortcutCreator(getContext(), shortcutData));
    }
}
