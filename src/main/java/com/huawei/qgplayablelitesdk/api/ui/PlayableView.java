/*
 * Hosts a playable game trial inside a FrameLayout and moves it through loading, playing, over and
 * error pages. A caller sets a PlayableEventCallBack and then calls startPlayable or
 * startPlayableByDeepLink. Either call inflates the layout, builds the child views, checks the
 * package names, and then starts a game info query and a subpackage fetch. Download results are
 * posted as Messages to a main-looper UIHandler, which loads index.html into the web view and
 * drives the launch progress; the game page is shown when the launch view calls loadSuccess. Child
 * views report user actions through PlayableViewEventHandler, which turns them into
 * PlayableEvents, and closePlayableView sends a close event before dropping the view's state.
 */
package com.huawei.qgplayablelitesdk.api.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.alibaba.fastjson.JSONObject;
import com.huawei.hms.ads.reward.R;
import com.huawei.qgbase.download.service.DownloadResultHandler;
import com.huawei.qgbase.http.BaseHttpRequest;
import com.huawei.qgbase.log.QGLog;
import com.huawei.qgplayablebusiness.api.bean.BasePlayableInfo;
import com.huawei.qgplayablebusiness.api.bean.simplegameinfo.QuerySimpleAppInfoListRsp;
import com.huawei.qgplayablebusiness.api.bean.simplegameinfo.SimpleGameInfo;
import com.huawei.qgplayablebusiness.api.bireport.PlayableReportHelper;
import com.huawei.qgplayablebusiness.api.handler.PlayableEventHandler;
import com.huawei.qgplayablebusiness.api.request.SimpleGameInfoRequest;
import com.huawei.qgplayablebusiness.api.util.DeepLinkUtils;
import com.huawei.qgplayablebusiness.view.launch.PlayableLaunchView;
import com.huawei.qgplayablebusiness.view.over.PlayableErrorView;
import com.huawei.qgplayablebusiness.view.over.PlayableOverView;
import com.huawei.qgplayablebusiness.view.widget.PlayableTopWidgetView;
import com.huawei.qgplayablebusiness.view.widget.PlayableWidgetView;
import com.huawei.qgplayablelitesdk.api.QGPlayableLiteSDK;
import com.huawei.qgplayablelitesdk.api.bean.LitePlayableInfo;
import com.huawei.qgplayablelitesdk.api.bean.LiteSdkErrorCode;
import com.huawei.qgplayablelitesdk.api.bean.PlayableEvent;
import com.huawei.qgplayablelitesdk.api.bean.PlayableResult;
import com.huawei.qgplayablelitesdk.api.callback.DownloadResultHandlerImp;
import com.huawei.qgplayablelitesdk.api.callback.LiteDownloadPlayableCallback;
import com.huawei.qgplayablelitesdk.api.callback.PlayableEventCallBack;
import com.huawei.qgplayablelitesdk.api.event.PlayableEventType;
import com.huawei.qgplayablelitesdk.view.LiteWebView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 试玩自定义view实现试玩功能
 *
 */
public class PlayableView extends FrameLayout implements PlayableLaunchView.LoadSuccessCallback {
    private static final String TAG = "PlayableView";
    /**
     * Result value placed in a PlayableResult when the trial ends on an error or on bad input, as
     * opposed to the value a child view passes through onReward.
     */
    private static final Integer PLAYABLE_EXCEPTION_RESULT = -1;
    /**
     * Bundle keys shared between the methods that post messages and the methods that read them:
     * loadDir goes from startOpenGameView to openGameView, progress from setLaunchProgress to
     * refreshLaunchProgress, and errorCode from loadFailed to openErrorView.
     */
    private static final String MSG_LOAD_URL_TAG = "loadDir";
    private static final String MSG_REFRESH_PROGRESS_TAG = "progress";
    private static final String MSG_ERROR_CODE_TAG = "errorCode";
    /**
     * Page states stored in currentPage and handled by switchViewByStatus. currentPage starts at
     * 0, so it reads as LOADING_STATUS before any switch, and its number is also sent as the page
     * value in the close report.
     */
    private static final int LOADING_STATUS = 0;
    private static final int PLAYING_STATUS = 1;
    private static final int OVER_STATUS = 2;
    private static final int ERROR_STATUS = 3;
    /**
     * Kept from the constructor and used for inflation, child view creation, the HTTP request and
     * reports; the lifecycle observer is registered on it only when it is a ComponentActivity.
     */
    private final Context context;
    /**
     * Set by either start method and read by every init*View method, so those methods must run
     * after it is assigned; clean sets it back to null.
     */
    private BasePlayableInfo basePlayableInfo;
    /**
     * Child views created during a start; each stays null until its init method runs, which is why
     * many callers check for null, and clean clears all of them.
     */
    private PlayableTopWidgetView playableTopWidgetView;
    private PlayableOverView playableOverView;
    private PlayableLaunchView playableLaunchView;
    private PlayableWidgetView playableWidgetView;
    private PlayableErrorView playableErrorView;
    private LiteWebView playableLiteWebView;
    /**
     * Host listener; events are skipped while it is null, so any event fired before
     * setPlayableEventCallBack is lost.
     */
    private PlayableEventCallBack eventCallback;
    /**
     * Both are created once in init and shared. The observer is registered with the hosting
     * activity's lifecycle, and the event handler is given to the over, top widget and widget
     * views.
     */
    private PlayableLifeCycleObserver mLifeCycleObserver;
    private PlayableViewEventHandler mEventHandler;

    /**
     * frameLayout holds the error, over, web and launch views at full size; topFrameLayout holds
     * the top widget and widget views.
     */
    private FrameLayout frameLayout;
    private FrameLayout topFrameLayout;

    /**
     * Updated by switchViewByStatus, and also by invalidInputCallback, which bypasses it.
     */
    private int currentPage;

    /**
     * PlayableView
     *
     * @param context Context对象
     */
    public PlayableView(Context context) {
        super(context);
        this.context = context;
        // Each constructor only wires the lifecycle observer and event handler; the layout and
        // child views are built later, when a start method runs.
        init(context);
    }

    /**
     * PlayableView
     *
     * @param context Context对象
     * @param attrs attrs
     */
    public PlayableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
    }

    /**
     * PlayableView
     *
     * @param context Context对象
     * @param attrs attrs
     * @param defStyleAttr defStyleAttr
     */
    public PlayableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(context);
    }

    /**
     * Both weak-reference helpers are created before registration because addLifeCycleObserver
     * returns early on a null observer.
     */
    private void init(Context context) {
        mLifeCycleObserver = new PlayableLifeCycleObserver(this);
        mEventHandler = new PlayableViewEventHandler(this);
        addLifeCycleObserver(context);
    }

    /**
     * Registration works only when the context itself is a ComponentActivity. With any other
     * context, such as a wrapper around an activity, resume and pause are never forwarded to the
     * top widget.
     */
    private void addLifeCycleObserver(Context context) {
        if (mLifeCycleObserver == null) {
            QGLog.e(TAG, "Add event observer failed. Observer is null.");
            return;
        }

        if (context instanceof ComponentActivity) {
            ((ComponentActivity) context).getLifecycle().addObserver(mLifeCycleObserver);
        }
    }

    /**
     * Mirrors addLifeCycleObserver; clean calls it with getContext(), which returns the same
     * context the constructors passed to super.
     */
    private void removeLifeCycleObserver(Context context) {
        if (mLifeCycleObserver == null) {
            QGLog.e(TAG, "Remove event observer failed. Observer is null.");
            return;
        }

        if (context instanceof ComponentActivity) {
            ((ComponentActivity) context).getLifecycle().removeObserver(mLifeCycleObserver);
        }
    }

    private void initLayout() {
        QGLog.i(TAG, "initLayout");
        // Inflating with this view as the root attaches the playable_view content directly to it;
        // the two containers are then looked up by id, and the init methods null-check them before
        // adding children.
        View root = LayoutInflater.from(context).inflate(R.layout.playable_view, this);
        frameLayout = root.findViewById(R.id.playable_view_layout);
        topFrameLayout = root.findViewById(R.id.playable_top_layout);
    }

    /**
     * The error view is created hidden and before input checking, so invalidInputCallback has
     * something to show even when start is never reached.
     */
    private void initErrorView() {
        playableErrorView = new PlayableErrorView(context);
        FrameLayout.LayoutParams errorViewLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        if (frameLayout != null) {
            frameLayout.addView(playableErrorView, errorViewLayoutParams);
        }
        playableErrorView.setVisibility(GONE);
    }

    /**
     * Needs basePlayableInfo to be set already. The over view's user actions reach this view
     * through mEventHandler.
     */
    private void initOverView() {
        //添加结束页面View
        playableOverView = new PlayableOverView(context, this.basePlayableInfo.getPlayableConfig());
        playableOverView.setEventHandler(mEventHandler);
        //添加控件布局参数
        FrameLayout.LayoutParams playableOverViewLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        if (frameLayout != null) {
            frameLayout.addView(playableOverView, playableOverViewLayoutParams);
        }
        playableOverView.setVisibility(GONE);
        playableOverView.setPlayableInfoParams(this.basePlayableInfo);
    }

    /**
     * The launch view gets no event handler; it reports back only through the listener that
     * openGameView registers after the download succeeds.
     */
    private void initLaunchView() {
        playableLaunchView = new PlayableLaunchView(context, this.basePlayableInfo.getPlayableConfig());
        FrameLayout.LayoutParams playableLaunchViewLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        if (frameLayout != null) {
            frameLayout.addView(playableLaunchView, playableLaunchViewLayoutParams);
        }
        playableLaunchView.setVisibility(GONE);
    }

    /**
     * Built before input checking, together with the error view, because the invalid-input path
     * shows this widget and calls onShowError; it also handles back presses when it exists.
     */
    private void initTopWidgetView() {
        playableTopWidgetView = new PlayableTopWidgetView(context, this.basePlayableInfo.getPlayableConfig());
        playableTopWidgetView.setEventHandler(mEventHandler);
        FrameLayout.LayoutParams topWidgetLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP);
        if (topFrameLayout != null) {
            topFrameLayout.addView(playableTopWidgetView, topWidgetLayoutParams);
        }
        playableTopWidgetView.setVisibility(GONE);
    }

    /**
     * Placed in topFrameLayout at full size with right/end gravity, and shown only on the game
     * page.
     */
    private void initWidgetView() {
        playableWidgetView = new PlayableWidgetView(context, this.basePlayableInfo.getPlayableConfig());
        playableWidgetView.setEventHandler(mEventHandler);
        FrameLayout.LayoutParams widgetLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.RIGHT | Gravity.END);
        if (topFrameLayout != null) {
            topFrameLayout.addView(playableWidgetView, widgetLayoutParams);
        }
        playableWidgetView.setVisibility(GONE);
        playableWidgetView.setPlayableInfoParams(context, this.basePlayableInfo);
    }

    /**
     * The WebViewClient reports first render from onPageFinished, so a report is sent each time a
     * page load finishes in this web view.
     */
    private void initGameView() {
        playableLiteWebView = new LiteWebView(context);
        playableLiteWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                PlayableReportHelper.reportPlayableGameFirstRendered(context, basePlayableInfo);
            }
        });

        FrameLayout.LayoutParams gameLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        // Within frameLayout the order is error, over, web and then launch; FrameLayout draws
        // later children on top, so the launch view covers the web view while both are visible.
        frameLayout.addView(playableLiteWebView, gameLayoutParams);
        // Keeps the game surface out of touch-mode focus and out of the accessibility tree.
        playableLiteWebView.setFocusableInTouchMode(false);
        playableLiteWebView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        playableLiteWebView.setVisibility(GONE);
    }

    /**
     * The order of these calls sets the stacking in frameLayout: the over view first, then the web
     * view, then the launch view on top. The widget view goes into topFrameLayout instead.
     */
    private void initView(Context context) {
        QGLog.i(TAG, "initView");
        //添加结束view
        initOverView();
        //添加试玩过程控件view
        initWidgetView();
        //添加游戏加载view
        initGameView();
        //添加启动view
        initLaunchView();
    }

    /**
     * Returns true when either package name is empty, and hands the failure to a
     * DownloadResultHandlerImp built around invalidInputCallback. Each case passes its own fixed
     * code: 4 for a missing game package and 9 for a missing subpackage.
     */
    private boolean checkInputParamsInvalid() {
        // 回调初始化，为其他回调提供通用回调
        final DownloadResultHandler downloadResultHandler = new DownloadResultHandlerImp(context,
                invalidInputCallback, LitePlayableInfo.convertBasePlayableInfo(basePlayableInfo));
        // The game package is checked first, so when both names are empty only the first code is
        // sent.
        if (TextUtils.isEmpty(basePlayableInfo.getGamePackageName())) {
            QGLog.w(TAG, "game packageName is null");
            downloadResultHandler.onDownloadFailed(4, null);
            return true;
        }
        if (TextUtils.isEmpty(basePlayableInfo.getIndependentSubpackageName())) {
            QGLog.w(TAG, "game subpackageName is null");
            downloadResultHandler.onDownloadFailed(9, null);
            return true;
        }
        return false;
    }

    /**
     * Asks the SDK for the subpackage directory asynchronously. The callback holds this view
     * weakly and turns success or failure into UIHandler messages.
     */
    private void downloadPackage() {
        QGPlayableLiteSDK.getPlayableSubpackageDirAsync(context, LitePlayableInfo.convertBasePlayableInfo(basePlayableInfo),
                new InnerLiteDownloadPlayableCallback(this));
    }

    /**
     * Runs independently of the download. Its result only feeds the over and widget views, and
     * failures are only logged, so the trial goes on without it.
     */
    private void querySimpleGameInfo(String gamePackageName) {
        QGLog.i(TAG, "query for game info: " + gamePackageName);
        SimpleGameInfoRequest simpleGameInfoRequest = new SimpleGameInfoRequest(context);
        simpleGameInfoRequest.request(gamePackageName, new QuerySimpleAppInfoListRspCallBack(this));
    }

    /**
     * Leaves errorCode unset when it is null, as on the onReward path. The two package names are
     * copied only while basePlayableInfo exists, so a result built before any start, or after
     * clean, carries just the result and code.
     */
    private PlayableResult buildPlayableResult(Integer result, Integer errorCode) {
        PlayableResult playableResult = new PlayableResult();
        playableResult.setResult(result);
        if (errorCode != null) {
            playableResult.setErrorCode(errorCode);
        }
        if (basePlayableInfo != null) {
            playableResult.setGamePackageName(basePlayableInfo.getGamePackageName());
            playableResult.setIndependentSubpackageName(basePlayableInfo.getIndependentSubpackageName());
        }
        return playableResult;
    }

    /**
     * Runs only after the input check passes. The views are built before openLaunchView because
     * switchViewByStatus touches each of them, and the launch page is shown before the query and
     * the download begin.
     */
    private void start() {
        initView(context);
        openLaunchView();
        querySimpleGameInfo(basePlayableInfo.getGamePackageName());
        downloadPackage();
    }

    /**
     * 开启试玩
     *
     * @param litePlayableInfo 试玩信息
     */
    public void startPlayable(LitePlayableInfo litePlayableInfo) {
        // The layout, error view and top widget are built first so that a failed input check has
        // something to display; the remaining views are built in start, and only for valid input.
        QGLog.i(TAG, "start playable");
        this.basePlayableInfo = litePlayableInfo.buildBasePlayableInfo();
        initLayout();
        initErrorView();
        initTopWidgetView();
        if (checkInputParamsInvalid()) {
            return;
        }
        start();
    }

    /**
     * 开启试玩
     *
     * @param liteGamesDeepLink 试玩信息
     * @param fullPackageDeepLink 试玩信息
     */
    public void startPlayableByDeepLink(String liteGamesDeepLink, String fullPackageDeepLink) {
        QGLog.i(TAG, "start playable by deeplink");
        // An empty deep link ends at once: a failure result with DEEPLINK_IS_EMPTY is sent, and
        // the view closes without inflating anything.
        if (TextUtils.isEmpty(liteGamesDeepLink)) {
            QGLog.w(TAG, "deepLink is null");
            onPlayableFinished(buildPlayableResult(PLAYABLE_EXCEPTION_RESULT, LiteSdkErrorCode.DEEPLINK_IS_EMPTY));
            closePlayableView();
            return;
        }
        // The package names checked next come from parsing this link.
        this.basePlayableInfo = DeepLinkUtils.parseLiteGamesDeepLink(liteGamesDeepLink);
        initLayout();
        initErrorView();
        initTopWidgetView();
        if (checkInputParamsInvalid()) {
            return;
        }
        QGLog.i(TAG, "DEEPLINK GamePackageName: " + basePlayableInfo.getGamePackageName()
                + " and SubpackageName: " + basePlayableInfo.getIndependentSubpackageName());
        // The full-package link is attached only after the input check passes, so the info
        // converted during that check does not include it.
        basePlayableInfo.setFullPackageDeepLink(fullPackageDeepLink);
        start();
    }

    /**
     * Registers this view as the launch view's LoadSuccessCallback, which leads to loadSuccess and
     * the switch to the game page.
     */
    private void setOnProcessFinishListener() {
        playableLaunchView.setOnProcessFinishListener(this);
    }

    /**
     * Posts a delayed progress update instead of setting the value directly, so the update is
     * applied on the main looper after delayTimeMs; once removeHandler has run, calls are ignored.
     */
    private void setLaunchProgress(int progress, int delayTimeMs) {
        if (uiHandler == null) {
            return;
        }
        Message message = Message.obtain();
        message.what = UIHandler.MSG_REFRESH_LAUNCH_PROGRESS;
        Bundle bundle = new Bundle();
        bundle.putInt(MSG_REFRESH_PROGRESS_TAG, progress);
        message.setData(bundle);
        // For example, openLaunchView sends progress 50 after 200 ms, and openGameView sends 100
        // after another 200 ms.
        uiHandler.sendMessageDelayed(message, delayTimeMs);
    }

    /**
     * The field is nulled even when it was already null, so later destroy calls go through the
     * null check.
     */
    private void destroyWebView() {
        if (playableLiteWebView != null) {
            playableLiteWebView.destroy();
        }
        playableLiteWebView = null;
    }

    /**
     * Drops every pending message, such as a delayed progress update, so none of them runs against
     * a cleaned view. It then nulls the handler, so the posting methods return early from then on.
     */
    private void removeHandler() {
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        uiHandler = null;
    }

    /**
     * Destroys the web view first, then clears the child views and the info, unregisters the
     * lifecycle observer, and clears the callback and the handler. The child views stay attached
     * to their layouts; only the field references are cleared.
     */
    private void clean() {
        destroyWebView();
        playableTopWidgetView = null;
        playableOverView = null;
        playableLaunchView = null;
        playableWidgetView = null;
        playableErrorView = null;
        basePlayableInfo = null;
        removeLifeCycleObserver(getContext());
        eventCallback = null;
        removeHandler();
    }

    /**
     * Sends one event to the host, or does nothing if no callback is set.
     */
    private void onCallbackEvent(PlayableEvent playableEvent) {
        if (eventCallback == null) {
            return;
        }
        eventCallback.onEvent(playableEvent);
    }

    /**
     * Wraps the result in an EVENT_REWARD_RESULT event whose payload is the PlayableResult
     * serialized to JSON by fastjson. Errors and rewards both arrive as this one event type and
     * differ in the result field, which is -1 for errors.
     */
    private void onPlayableFinished(PlayableResult playableResult) {
        PlayableEvent playableEvent = new PlayableEvent(PlayableEventType.EVENT_REWARD_RESULT,
                JSONObject.toJSONString(playableResult));
        QGLog.i(TAG, "onEvent key: " + playableEvent.getEventType());
        onCallbackEvent(playableEvent);
    }

    /**
     * Either child may be null once clean has run; the try keeps an exception from a child from
     * reaching the HTTP callback.
     */
    private void setSimpleGameInfoForAll(SimpleGameInfo simpleGameInfo) {
        try {
            if (playableOverView != null) {
                playableOverView.setSimpleGameInfo(simpleGameInfo);
            }
            if (playableWidgetView != null) {
                playableWidgetView.setSimpleGameInfo(simpleGameInfo);
            }
        } catch (Exception e) {
            QGLog.w(TAG, "set simple game info failed");
        }
    }

    /**
     * Reached only through MSG_SHOW_ERROR_VIEW; if no data is attached, errorCode stays 0. The
     * host then receives two events in order: the failure result with -1 and the code, and then
     * EVENT_ERROR_PAGE_SHOW.
     */
    private void openErrorView(Bundle data) {
        int errorCode = 0;
        if (data != null) {
            errorCode = data.getInt(MSG_ERROR_CODE_TAG);
        }
        switchViewByStatus(ERROR_STATUS);
        if (playableTopWidgetView != null) {
            playableTopWidgetView.onShowError();
        }

        onPlayableFinished(buildPlayableResult(PLAYABLE_EXCEPTION_RESULT, errorCode));
        if (eventCallback != null) {
            PlayableEvent playableEvent = new PlayableEvent(PlayableEventType.EVENT_ERROR_PAGE_SHOW);
            QGLog.i(TAG, "onEvent key: " + playableEvent.getEventType());
            eventCallback.onEvent(playableEvent);
        }
    }

    /**
     * Used only when the input check fails, at which point the launch, over, widget and web views
     * do not exist yet. So it shows the top widget and error view directly and sets currentPage
     * itself instead of calling switchViewByStatus, which would run into those null views.
     */
    private final LiteDownloadPlayableCallback invalidInputCallback = new LiteDownloadPlayableCallback() {
        @Override
        public void onDownloadSuccess(int code, String loadDir) {}

        @Override
        public void onDownloadFailed(int errorCode, String errorMsg) {
            currentPage = ERROR_STATUS;
            if (playableTopWidgetView != null) {
                playableTopWidgetView.setVisibility(VISIBLE);
                playableTopWidgetView.onShowError();
            }
            if (playableErrorView != null) {
                playableErrorView.setVisibility(VISIBLE);
            }
            // The host receives the failure result with -1 and the fixed code passed by
            // checkInputParamsInvalid, for example 9 for an empty subpackage name.
            onPlayableFinished(buildPlayableResult(PLAYABLE_EXCEPTION_RESULT, errorCode));
        }

        @Override
        public void onDownloadProcessing(int progress) {
            return;
        }
    };

    /**
     * If no data is attached, the progress stays 0; the value is applied only if the launch view
     * still exists.
     */
    private void refreshLaunchProgress(Bundle data) {
        int progress = 0;
        if (data != null) {
            progress = data.getInt(MSG_REFRESH_PROGRESS_TAG);
            QGLog.i(TAG, "refresh progress:" + progress);
        }
        if (playableLaunchView != null) {
            playableLaunchView.setLoadProgress(progress);
        }
    }

    private void loadWebUrl(String loadDir) {
        StringBuilder url = new StringBuilder();
        url.append("file://").append(loadDir).append("/index.html");

        playableLiteWebView.loadUrl(url.toString());
    }

    /**
     * Does not touch the web view directly; it hands the directory to the main looper as
     * MSG_SHOW_GAME_VIEW, and returns early after removeHandler.
     */
    private void startOpenGameView(String loadDir) {
        if (uiHandler == null) {
            return;
        }
        QGLog.i(TAG, "Download success, start open game view.");
        Message message = Message.obtain();
        message.what = UIHandler.MSG_SHOW_GAME_VIEW;
        Bundle bundle = new Bundle();
        bundle.putString(MSG_LOAD_URL_TAG, loadDir);
        message.setData(bundle);
        uiHandler.sendMessage(message);
    }

    /**
     * Sends the SDK error code to openErrorView through the main looper, and returns early after
     * removeHandler.
     */
    private void loadFailed(int errorCode) {
        if (uiHandler == null) {
            return;
        }
        Message message = Message.obtain();
        message.what = UIHandler.MSG_SHOW_ERROR_VIEW;
        Bundle bundle = new Bundle();
        bundle.putInt(MSG_ERROR_CODE_TAG, errorCode);
        message.setData(bundle);
        uiHandler.sendMessage(message);
    }

    /**
     * Shows the loading page, schedules the launch bar to move to 50, and then notifies the host
     * and the report helper that the launch page is shown.
     */
    private void openLaunchView() {
        switchViewByStatus(LOADING_STATUS);
        setLaunchProgress(50, 200);
        PlayableEvent launchPageShowEvent = new PlayableEvent(PlayableEventType.EVENT_LAUNCH_PAGE_SHOW);
        QGLog.i(TAG, "onEvent key: " + launchPageShowEvent.getEventType());
        onCallbackEvent(launchPageShowEvent);
        PlayableReportHelper.reportPlayablePageOnShow(context, basePlayableInfo, "1590100101");
    }

    /**
     * Reached from the event handler's onFinish. Switching to OVER_STATUS also destroys the web
     * view, and removeMask is paired with the setMask that showGameView applies.
     */
    private void openOverView() {
        switchViewByStatus(OVER_STATUS);
        if (playableTopWidgetView != null) {
            playableTopWidgetView.removeMask();
        }
        PlayableReportHelper.reportPlayablePageOnShow(context, basePlayableInfo, "1590200101");
        onCallbackEvent(new PlayableEvent(PlayableEventType.EVENT_END_PAGE_SHOW));
    }

    /**
     * Starts loading the game while the launch page is still visible, then registers for
     * loadSuccess and moves the bar to 100. The switch to the game page waits for the launch
     * view's loadSuccess callback.
     */
    private void openGameView(Bundle data) {
        String loadDir = "";
        if (data != null) {
            loadDir = data.getString(MSG_LOAD_URL_TAG);
        }

        loadWebUrl(loadDir);
        setOnProcessFinishListener();
        setLaunchProgress(100, 200);
    }

    /**
     * Shows the web view and the widgets, starts the top widget's play state with its mask, lets
     * the widget start auto expanding, and tells the host the package is loaded.
     */
    private void showGameView() {
        switchViewByStatus(PLAYING_STATUS);
        if (playableTopWidgetView != null) {
            playableTopWidgetView.onPlayStart();
            playableTopWidgetView.setMask();
        }
        if (playableWidgetView != null) {
            playableWidgetView.startAutoExpand();
        }
        PlayableEvent event = new PlayableEvent(PlayableEventType.EVENT_PACKAGE_LOADED_SHOW);
        QGLog.i(TAG, "onEvent key: " + event.getEventType());
        onCallbackEvent(event);
    }

    /**
     * Sets currentPage before touching any view, so the new page is recorded even if a child is
     * null and the try ends the visibility update part-way. Each non-error state falls through to
     * hide the error view after the switch; the error state returns early after showing it, and an
     * unknown value changes only currentPage.
     */
    private void switchViewByStatus(int nextPage) {
        try {
            QGLog.i(TAG, "current page: " + currentPage + ", new page: " + nextPage);
            currentPage = nextPage;
            switch (nextPage) {
                case LOADING_STATUS:
                    playableLaunchView.setVisibility(VISIBLE);
                    playableTopWidgetView.setVisibility(VISIBLE);
                    playableWidgetView.setVisibility(GONE);
                    playableLiteWebView.setVisibility(GONE);
                    playableOverView.setVisibility(GONE);
                    break;

                case PLAYING_STATUS:
                    playableLaunchView.setVisibility(GONE);
                    playableLiteWebView.setVisibility(VISIBLE);
                    playableTopWidgetView.setVisibility(VISIBLE);
                    playableWidgetView.setVisibility(VISIBLE);
                    playableOverView.setVisibility(GONE);
                    break;

                case OVER_STATUS:
                    playableLaunchView.setVisibility(GONE);
                    playableTopWidgetView.setVisibility(VISIBLE);
                    playableWidgetView.setVisibility(GONE);
                    playableLiteWebView.setVisibility(GONE);
                    // Leaving the game page destroys the web view's content here rather than
                    // waiting for clean.
                    playableLiteWebView.destroy();
                    playableOverView.setVisibility(VISIBLE);
                    break;

                case ERROR_STATUS:
                    playableLaunchView.setVisibility(GONE);
                    playableTopWidgetView.setVisibility(VISIBLE);
                    playableWidgetView.setVisibility(GONE);
                    playableLiteWebView.setVisibility(GONE);
                    playableLiteWebView.destroy();
                    playableOverView.setVisibility(GONE);
                    playableErrorView.setVisibility(VISIBLE);
                    return;

                default:
                    return;
            }
            playableErrorView.setVisibility(GONE);
        } catch (Exception e) {
            QGLog.w(TAG, "switch view error");
        }
    }

    /**
     * Created during field initialization, before any constructor body runs, and bound to the main
     * looper whichever thread builds the view; removeHandler sets it to null, after which posting
     * is skipped.
     */
    private Handler uiHandler = new UIHandler(this, Looper.getMainLooper());

    /**
     * Static, and holding the view only weakly, so queued messages do not keep the view alive; a
     * message for a view that has been collected is dropped.
     */
    private static final class UIHandler extends Handler {
        private static final int MSG_SHOW_GAME_VIEW = 1;
        private static final int MSG_REFRESH_LAUNCH_PROGRESS = 2;
        private static final int MSG_SHOW_ERROR_VIEW = 3;
        private final WeakReference<PlayableView> playableViewWeakReference;

        private UIHandler(PlayableView playableView, Looper looper) {
            super(looper);
            playableViewWeakReference = new WeakReference<>(playableView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (playableViewWeakReference == null) {
                return;
            }
            final PlayableView playableView = playableViewWeakReference.get();
            if (playableView == null) {
                return;
            }
            try {
                Bundle data = msg.getData();
                // Each message type maps to one method on the view; message codes not listed here
                // are ignored.
                switch (msg.what) {
                    case MSG_SHOW_GAME_VIEW:
                        playableView.openGameView(data);
                        break;

                    case MSG_REFRESH_LAUNCH_PROGRESS:
                        playableView.refreshLaunchProgress(data);
                        break;

                    case MSG_SHOW_ERROR_VIEW:
                        playableView.openErrorView(data);
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                QGLog.w(TAG, "handleMessage error");
            }
        }
    }

    /**
     * Given to the over, top widget and widget views. Each callback resolves the weak reference
     * and returns quietly if the view is gone. Most callbacks only turn a click into a
     * PlayableEvent; onClose, onFinish and onReward change state.
     */
    private static class PlayableViewEventHandler implements PlayableEventHandler {
        private final WeakReference<PlayableView> playableViewWeakReference;

        private PlayableViewEventHandler(PlayableView playableView) {
            playableViewWeakReference = new WeakReference<>(playableView);
        }

        @Override
        public void onClose(Integer playTime) {
            WeakReference<PlayableView> weakReference = playableViewWeakReference;
            if (weakReference == null) {
                return;
            }
            PlayableView playableView = weakReference.get();
            if (playableView == null) {
                return;
            }
            // Reports the close with currentPage as text, such as "2" on the over page, together
            // with playTime, before closePlayableView clears the info that this report reads.
            PlayableReportHelper.reportClosePlayablePage(playableView.getContext(), playableView.basePlayableInfo,
                String.valueOf(playableView.currentPage), playTime);
            playableView.closePlayableView();
        }

        @Override
        public void onCloseClick() {
            WeakReference<PlayableView> weakReference = playableViewWeakReference;
            if (weakReference == null) {
                return;
            }
            PlayableView playableView = weakReference.get();
            if (playableView == null) {
                return;
            }
            // Only notifies the host; this callback does not close the view by itself.
            PlayableEvent event = new PlayableEvent(PlayableEventType.EVENT_CLOSE_CLICK);
            QGLog.i(TAG, "onEvent key: " + event.getEventType());
            playableView.onCallbackEvent(event);
        }

        @Override
        public void onWidgetCloseClick() {
            WeakReference<PlayableView> weakReference = playableViewWeakReference;
            if (weakReference == null) {
                return;
            }
            PlayableView playableView = weakReference.get();
            if (playableView == null) {
                return;
            }
            PlayableEvent event = new PlayableEvent(PlayableEventType.EVENT_WIDGET_CLOSE_CLICK);
            QGLog.i(TAG, "onEvent key: " + event.getEventType());
            playableView.onCallbackEvent(event);
        }

        @Override
        public void onFinish() {
            WeakReference<PlayableView> weakReference = playableViewWeakReference;
            if (weakReference == null) {
                return;
            }
            PlayableView playableView = weakReference.get();
            if (playableView == null) {
                return;
            }
            try {
                // Runs on whatever thread the child calls from; failures in the page switch are
                // caught and logged.
                playableView.openOverView();
            } catch (Exception e) {
                QGLog.w(TAG, "open over view failed");
            }
        }

        @Override
        public void onWidgetClick() {
            WeakReference<PlayableView> weakReference = playableViewWeakReference;
            if (weakReference == null) {
                return;
            }
            PlayableView playableView = weakReference.get();
            if (playableView == null) {
                return;
            }
            PlayableEvent event = new PlayableEvent(PlayableEventType.EVENT_WIDGET_CLICK);
            QGLog.i(TAG, "onEvent key: " + event.getEventType());
            playableView.onCallbackEvent(event);
        }

        @Override
        public void onReward(Integer playableResult) {
            WeakReference<PlayableView> weakReference = playableViewWeakReference;
            if (weakReference == null) {
                return;
            }
            PlayableView playableView = weakReference.get();
            if (playableView == null) {
                return;
            }
            // Passes the child's result value straight through with no error code, so the host
            // gets EVENT_REWARD_RESULT carrying that value and the package names.
            playableView.onPlayableFinished(playableView.buildPlayableResult(playableResult, null));
        }

        @Override
        public void onLaunchGameClick() {
            WeakReference<PlayableView> weakReference = playableViewWeakReference;
            if (weakReference == null) {
                return;
            }
            PlayableView playableView = weakReference.get();
            if (playableView == null) {
                return;
            }
            PlayableEvent event = new PlayableEvent(PlayableEventType.EVENT_LAUNCH_GAME_CLICK);
            QGLog.i(TAG, "onEvent key: " + event.getEventType());
            playableView.onCallbackEvent(event);
        }

        @Override
        public void onWidgetLaunchGameClick() {
            WeakReference<PlayableView> weakReference = playableViewWeakReference;
            if (weakReference == null) {
                return;
            }
            PlayableView playableView = weakReference.get();
            if (playableView == null) {
                return;
            }
            PlayableEvent event = new PlayableEvent(PlayableEventType.EVENT_WIDGET_LAUNCH_GAME_CLICK);
            QGLog.i(TAG, "onEvent key: " + event.getEventType());
            playableView.onCallbackEvent(event);
        }

        @Override
        public void onAddShortCutClick() {
            WeakReference<PlayableView> weakReference = playableViewWeakReference;
            if (weakReference == null) {
                return;
            }
            PlayableView playableView = weakReference.get();
            if (playableView == null) {
                return;
            }
            PlayableEvent event = new PlayableEvent(PlayableEventType.EVENT_ADD_SHORTCUT_CLICK);
            QGLog.i(TAG, "onEvent key: " + event.getEventType());
            playableView.onCallbackEvent(event);
        }
    }

    /**
     * Receives the game info query result. Failures are only logged, and success fills the over
     * and widget views through the weak view reference.
     */
    private static class QuerySimpleAppInfoListRspCallBack
            implements BaseHttpRequest.CallBack<QuerySimpleAppInfoListRsp> {
        private final WeakReference<PlayableView> playableViewWeakReference;

        private QuerySimpleAppInfoListRspCallBack(PlayableView playableView) {
            playableViewWeakReference = new WeakReference<>(playableView);
        }

        @Override
        public void onSuccess(QuerySimpleAppInfoListRsp querySimpleAppInfoListRsp) {
            if (querySimpleAppInfoListRsp == null) {
                QGLog.w(TAG, "get simple game info failed, result is null");
                return;
            }
            List<SimpleGameInfo> simpleGameInfoList = querySimpleAppInfoListRsp.getData();
            // A null or empty list ends the callback; otherwise only the first entry is used.
            if (simpleGameInfoList == null || simpleGameInfoList.size() == 0) {
                QGLog.w(TAG, "get simple game info failed, result list is empty");
                return;
            }
            SimpleGameInfo simpleGameInfo = simpleGameInfoList.get(0);
            if (simpleGameInfo == null) {
                QGLog.w(TAG, "get simple game info failed, simpleGameInfo is empty");
                return;
            }
            QGLog.i(TAG, "simple game info: " + simpleGameInfo.getPkgName());
            // The view is resolved only after the response has passed every check.
            final PlayableView playableView = playableViewWeakReference.get();
            if (playableView == null) {
                QGLog.w(TAG, "Playable view is null");
                return;
            }
            try {
                playableView.setSimpleGameInfoForAll(simpleGameInfo);
            } catch (Exception e) {
                QGLog.w(TAG, "set simple game info failed");
            }
        }

        @Override
        public void onHttpError(int errCode, Throwable throwable) {
            QGLog.i(TAG, "get simple game info error code: " + errCode);
        }

        @Override
        public void onFail(int errCode, String errMsg) {
            QGLog.i(TAG, "get simple game info error code: " + errCode + "and reason: " + errMsg);
        }
    }

    /**
     * Forwards activity resume and pause to the top widget. After clean the observer is
     * unregistered and the widget field is null, so nothing is forwarded.
     */
    private static class PlayableLifeCycleObserver implements DefaultLifecycleObserver {
        private final WeakReference<PlayableView> playableViewWeakReference;

        PlayableLifeCycleObserver(PlayableView playableView) {
            playableViewWeakReference = new WeakReference<>(playableView);
        }

        @Override
        public void onResume(@NonNull LifecycleOwner owner) {
            DefaultLifecycleObserver.super.onResume(owner);
            WeakReference<PlayableView> weakReference = playableViewWeakReference;
            if (weakReference == null) {
                return;
            }
            PlayableView playableView = weakReference.get();
            if (playableView == null) {
                return;
            }
            try {
                if (playableView.playableTopWidgetView != null) {
                    playableView.playableTopWidgetView.onPlayResume();
                }
            } catch (Exception e) {
                QGLog.w(TAG, "onResume failed");
            }
        }

        @Override
        public void onPause(@NonNull LifecycleOwner owner) {
            DefaultLifecycleObserver.super.onPause(owner);
            WeakReference<PlayableView> weakReference = playableViewWeakReference;
            if (weakReference == null) {
                return;
            }
            PlayableView playableView = weakReference.get();
            if (playableView == null) {
                return;
            }
            try {
                if (playableView.playableTopWidgetView != null) {
                    playableView.playableTopWidgetView.onPlayPause();
                }
            } catch (Exception e) {
                QGLog.w(TAG, "onPause failed");
            }
        }
    }

    /**
     * Turns SDK download results into UIHandler messages. Progress reports are ignored because the
     * launch bar moves only in the fixed steps of 50 and 100.
     */
    private static class InnerLiteDownloadPlayableCallback implements LiteDownloadPlayableCallback {
        private final WeakReference<PlayableView> playableViewWeakReference;

        private InnerLiteDownloadPlayableCallback(PlayableView playableView) {
            playableViewWeakReference = new WeakReference<>(playableView);
        }

        @Override
        public void onDownloadSuccess(int result, String loadDir) {
            QGLog.i(TAG, "onDownloadSuccess");
            WeakReference<PlayableView> weakReference = playableViewWeakReference;
            if (weakReference == null) {
                return;
            }
            PlayableView playableView = weakReference.get();
            if (playableView == null) {
                return;
            }
            try {
                // Posts MSG_SHOW_GAME_VIEW carrying the returned directory; the web view is loaded
                // later, on the main looper.
                playableView.startOpenGameView(loadDir);
            } catch (Exception e) {
                QGLog.w(TAG, "start open game view failed");
            }
        }

        @Override
        public void onDownloadFailed(int errCode, String errMsg) {
            QGLog.w(TAG, "Download failed:" + errCode);
            WeakReference<PlayableView> weakReference = playableViewWeakReference;
            if (weakReference == null) {
                return;
            }
            PlayableView playableView = weakReference.get();
            if (playableView == null) {
                return;
            }
            try {
                // Posts MSG_SHOW_ERROR_VIEW with the SDK code, which ends in openErrorView and a
                // failure result for the host.
                playableView.loadFailed(errCode);
            } catch (Exception e) {
                QGLog.w(TAG, "load fail view error");
            }
        }

        @Override
        public void onDownloadProcessing(int progress) {
            return;
        }
    }

    /**
     * 进度页面加载成功，回调进行加载游戏页面
     */
    @Override
    public void loadSuccess() {
        // Called by the launch view once openGameView has registered this listener; it switches to
        // the game page, and exceptions from child views are caught and logged.
        QGLog.i(TAG, "Show launch view end, open game view");
        try {
            showGameView();
        } catch (Exception e) {
            QGLog.w(TAG, "show game view failed");
        }
    }

    /**
     * 关闭试玩V页面。试玩流程结束，会主动退出页面；
     * 或media触发后退事件，由用户主动关闭页面。
     */
    public void closePlayableView() {
        // The close event is sent before clean because clean nulls eventCallback; afterwards the
        // view holds no child references and all posted messages are gone.
        PlayableEvent event = new PlayableEvent(PlayableEventType.EVENT_PAGE_CLOSE);
        QGLog.i(TAG, "onEvent key: " + event.getEventType());
        onCallbackEvent(event);
        clean();
    }

    /**
     * 供media调用，触发试玩后退事件。
     */
    public void onBackPressed() {
        // Once the top widget exists, it decides what back means. Only before any start, or after
        // clean, does back close the view directly and send EVENT_PAGE_CLOSE.
        if (playableTopWidgetView != null) {
            playableTopWidgetView.onBackPressed();
        } else {
            closePlayableView();
        }
    }

    /**
     * 设置试玩event回调
     *
     * @param eventCallback PlayableEventCallBack对象
     */
    public void setPlayableEventCallBack(PlayableEventCallBack eventCallback) {
        // Should be set before either start method is called, because the launch page event is
        // sent during start, and for an empty deep link the failure result is sent at once.
        this.eventCallback = eventCallback;
    }
}
