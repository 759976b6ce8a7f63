/*
 * Builds and fills the native ad views for the SDK's render interface. createView inflates one of
 * two layouts by type and caches one view per type. renderAdView looks up the child views, fills
 * in text, logos, app info and the call-to-action, and chooses image, three-image or video
 * presentation by pattern type. It then registers click and media bindings with the ad data. The
 * view fields are reassigned on every renderAdView call, so they point into the most recently
 * rendered view, and updateAdAction relies on that call having run first.
 */
package com.calvimex.tobidhw.render;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calvimex.tobidhw.R;
import com.huawei.hms.ads.AppDownloadButton;
import com.renberix.sdk.natives.TBVivaNativeData;
import com.renberix.sdk.natives.TBVivaNativeRender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 渲染布局
 */
public class NativeAdRender2 implements TBVivaNativeRender<TBVivaNativeData> {

    /**
     * Inflated views keyed by type. A cached view is reused by later createView calls with the
     * same type, so its children keep whatever state the last render left.
     */
    private final Map<Integer, View> developViewMap = new HashMap<>();
    private Context context;
    private TextView text_title, text_desc;
    private ImageView ad_logo, img_logo;
    private RelativeLayout ad_choice;
    private View mButtonsContainer;
    private Button mPlayButton;
    private Button mPauseButton;
    private Button mStopButton;
    private ImageView mImagePoster;
    private FrameLayout mMediaViewLayout, flDownloadContainer;
    private Button mCTAButton;
    private LinearLayout native_3img_ad_container;
    private ImageView img_dislike, img_1, img_2, img_3;


    @Override
    public View createView(Context context, int type) {
        // Kept for renderAdView, which uses it for Glide and the SDK bind calls.
        this.context = context;
        View developView = developViewMap.get(type);
        if (null == developView) {
            // Type 1 selects the small layout; every other value shares the normal layout.
            if (type == 1) {
                developView = LayoutInflater.from(context).inflate(R.layout.native_ad_item_small2, null);
            } else {
                developView = LayoutInflater.from(context).inflate(R.layout.native_ad_item_normal2, null);
            }

            developViewMap.put(type, developView);
        }
        // A reused view may still sit in an earlier container. Detaching it avoids the platform
        // error thrown when a view that already has a parent is added again.
        ViewGroup parent = (ViewGroup) developView.getParent();
        if (null != parent) {
            parent.removeView(developView);
        }

        return developView;
    }


    @Override
    public void renderAdView(View view, TBVivaNativeData nativeAd) {
        img_logo = view.findViewById(R.id.img_logo);
        ad_logo = view.findViewById(R.id.channel_ad_logo);
        ad_choice = view.findViewById(R.id.channel_ad_choice);
        img_dislike = view.findViewById(R.id.iv_dislike);
        text_desc = view.findViewById(R.id.text_desc);

        flDownloadContainer = view.findViewById(R.id.fl_download_container);

        mButtonsContainer = view.findViewById(R.id.video_btn_container);
        mPlayButton = view.findViewById(R.id.btn_play);
        mPauseButton = view.findViewById(R.id.btn_pause);
        mStopButton = view.findViewById(R.id.btn_stop);
        mMediaViewLayout = view.findViewById(R.id.media_layout);

        mImagePoster = view.findViewById(R.id.img_poster);
        native_3img_ad_container = view.findViewById(R.id.native_3img_ad_container);
        img_1 = view.findViewById(R.id.img_1);
        img_2 = view.findViewById(R.id.img_2);
        img_3 = view.findViewById(R.id.img_3);
        text_title = view.findViewById(R.id.text_title);
        mCTAButton= view.findViewById(R.id.btn_cta);

        img_logo.setVisibility(View.VISIBLE);
        // Loads the icon through Glide with the application context, not the view's context.
        Glide.with(context.getApplicationContext())
                .load(nativeAd.getIconUrl())
                .into(img_logo);

        // A null or empty title, and likewise a null or empty description, falls back to a fixed
        // placeholder string.
        if (!TextUtils.isEmpty(nativeAd.getTitle())) {
            text_title.setText(nativeAd.getTitle());
        } else {
            text_title.setText("点开有惊喜");
        }

        if (!TextUtils.isEmpty(nativeAd.getDesc())) {
            text_desc.setText(nativeAd.getDesc());
        } else {
            text_desc.setText("听说点开它的人都交了好运!");
        }

        if (nativeAd.getAdLogo() != null) {
            ad_logo.setVisibility(View.VISIBLE);
            ad_logo.setImageBitmap(nativeAd.getAdLogo());
        } else {
            ad_logo.setVisibility(View.GONE);
        }

        // Clears the container first, because the cached layout may still hold the previous ad's
        // choice view.
        if (nativeAd.getAdChoice() != null) {
            ad_choice.setVisibility(View.VISIBLE);
            ad_choice.removeAllViews();
            ad_choice.addView(nativeAd.getAdChoice());
        } else {
            ad_choice.setVisibility(View.GONE);
        }

        TBVivaNativeData.AppInfo appInfo = nativeAd.getAppInfo();
        // Without app info the whole fl_appinfo block is hidden; with it, all four text fields are
        // filled.
        if (appInfo != null) {
            View privacyListView = view.findViewById(R.id.fl_appinfo);
            privacyListView.setVisibility(View.VISIBLE);

            TextView tvCompany = view.findViewById(R.id.tv_ad_company);
            tvCompany.setText(appInfo.getDeveloperName());

            TextView tvAppName = view.findViewById(R.id.tv_ad_appname);
            tvAppName.setText(appInfo.getAppName());

            TextView tvPackageName = view.findViewById(R.id.tv_ad_adname);
            tvPackageName.setText(appInfo.getAppPackageName());

            TextView tvVersion = view.findViewById(R.id.tv_ad_appversion);
            tvVersion.setText(appInfo.getAppVersion());
        } else {
            View privacyListView = view.findViewById(R.id.fl_appinfo);
            privacyListView.setVisibility(View.GONE);
        }

        AppDownloadButton appDownloadButton = null;
        // The SDK supplies a download button only when the interaction type is 1 and the network
        // id is 25; for any other pair, the plain CTA button is used.
        if (nativeAd.getInteractionType() == 1 && nativeAd.getNetworkId() == 25) {
            // 华为的下载样式按钮
            appDownloadButton = (AppDownloadButton) nativeAd.getAppDownloadButton(text_title.getContext());
        }
        List<View> clickViews = new ArrayList<>();
        clickViews.add(view);
        List<View> creativeViews = new ArrayList<>();
        // Cleared on every render so a download button from an earlier ad does not stay in the
        // reused view.
        flDownloadContainer.removeAllViews();
        if (appDownloadButton != null) {
            clickViews.add(appDownloadButton);
            // With a download button, that button is added as a click view and the CTA is hidden
            // but keeps its layout space. Without one, the CTA is passed as a creative view
            // instead.
            mCTAButton.setVisibility(View.INVISIBLE);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            flDownloadContainer.addView(appDownloadButton, layoutParams);
            flDownloadContainer.setVisibility(View.VISIBLE);
        } else {
            creativeViews.add(mCTAButton);
        }

        List<ImageView> clickImageViews = new ArrayList<>();
        // Example: pattern 1 or 2 shows the poster and binds one image. Pattern 3 shows the
        // three-image row and binds img_1 to img_3. Pattern 4 leaves clickImageViews empty and
        // reaches the video branch below. Any other value leaves the visibility of these views
        // unchanged.
        int adPatternType = nativeAd.getAdPatternType();
        if (adPatternType == 1 || adPatternType == 2) {
            mImagePoster.setVisibility(View.VISIBLE);
            mButtonsContainer.setVisibility(View.GONE);
            native_3img_ad_container.setVisibility(View.GONE);
            mMediaViewLayout.setVisibility(View.GONE);

            clickViews.add(mImagePoster);
            clickImageViews.add(mImagePoster);

        } else if (adPatternType == 3) {
            native_3img_ad_container.setVisibility(View.VISIBLE);
            mImagePoster.setVisibility(View.GONE);
            mButtonsContainer.setVisibility(View.GONE);
            mMediaViewLayout.setVisibility(View.GONE);
            clickViews.add(native_3img_ad_container);
            clickImageViews.add(img_1);
            clickImageViews.add(img_2);
            clickImageViews.add(img_3);
        }
        // 注册视图交互事件绑定
        nativeAd.bindViewForInteraction(context, view, clickViews, creativeViews, img_dislike);

        // Images and media are bound only after the interaction binding above.
        if (!clickImageViews.isEmpty()) {
            // 绑定图片视图
            nativeAd.bindImageViews(context, clickImageViews, 0);
        } else if (adPatternType == 4) {
            mImagePoster.setVisibility(View.GONE);
            native_3img_ad_container.setVisibility(View.GONE);
            mMediaViewLayout.setVisibility(View.VISIBLE);
            nativeAd.bindMediaView(context, mMediaViewLayout);
            mButtonsContainer.setVisibility(View.VISIBLE);

            // 绑定视频控制按钮
            View.OnClickListener clickListener = button -> {
                if (button == mPlayButton) {
                    nativeAd.startVideo();
                } else if (button == mPauseButton) {
                    nativeAd.pauseVideo();
                } else if (button == mStopButton) {
                    nativeAd.stopVideo();
                }
            };
            mPlayButton.setOnClickListener(clickListener);
            mPauseButton.setOnClickListener(clickListener);
            mStopButton.setOnClickListener(clickListener);
        }

        // When a download button is shown the CTA stays invisible; otherwise the ad's CTA text
        // decides its text and visibility.
        if (appDownloadButton == null) {
            // 动态更新按钮文案
            updateAdAction(nativeAd.getCTAText());
        }
    }

    /**
     * 更新按钮文案
     */
    public void updateAdAction(String ctaText) {
        // Null or empty text hides the button with INVISIBLE, which keeps its layout space. The
        // method uses mCTAButton, so renderAdView must have run first.
        if (!TextUtils.isEmpty(ctaText)) {
            mCTAButton.setText(ctaText);
            mCTAButton.setVisibility(View.VISIBLE);
        } else {
            mCTAButton.setVisibility(View.INVISIBLE);
        }
    }
}
