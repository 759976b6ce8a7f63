/*
 * Wraps one INativeAd from the HiAd SDK as mediation native data. The getters copy fields from
 * that ad and fall back to empty strings, 0 or null when the ad or a field is missing.
 * connectAdToView must run first: it puts a new PPSNativeView in the container and fills it
 * through the render object. bindViewForInteraction and bindMediaView do nothing until that view
 * exists. getAppDownloadButton must be called before connectAdToView if the button is to be
 * registered. Clicks and status changes from the PPSNativeView are forwarded to the stored
 * interaction listener and to the adapter.
 */
package com.renberix.huawei;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.egrows.sdk.sdk.common.utils.ImageManager;
import com.huawei.hms.ads.AppDownloadButton;
import com.huawei.openalliance.ad.inter.data.INativeAd;
import com.huawei.openalliance.ad.inter.data.ImageInfo;
import com.huawei.openalliance.ad.views.NativeVideoView;
import com.huawei.openalliance.ad.views.PPSNativeView;
import com.renberix.sdk.base.TBVivaLogUtil;
import com.renberix.sdk.custom.TBVivaCustomNativeAdapter;
import com.renberix.sdk.natives.TBVivaImage;
import com.renberix.sdk.natives.TBVivaNativeContainer;
import com.renberix.sdk.natives.TBVivaNativeData;
import com.renberix.sdk.natives.TBVivaNativeRender;

import java.util.ArrayList;
import java.util.List;

public final class HwNativeAdData extends TBVivaNativeData {

    private INativeAd nativeAd;
    /**
     * Created by connectAdToView; null until then, which makes bindViewForInteraction and
     * bindMediaView skip their ad registration.
     */
    private PPSNativeView nativeView;
    private String className = getClass().getSimpleName();

    private NativeAdInteractionListener interactionListener;
    private TBVivaCustomNativeAdapter adapter;
    /**
     * Set by getAppDownloadButton; connectAdToView registers it only if it is already set.
     */
    private AppDownloadButton downloadButton;
    /**
     * Lets the anonymous listeners below pass this object, since inside them `this` would be the
     * listener itself.
     */
    private TBVivaNativeData selfData = this;

    public HwNativeAdData(INativeAd nativeAd, TBVivaCustomNativeAdapter adapter) {
        this.nativeAd = nativeAd;
        this.adapter = adapter;
    }

    @Override
    public final void render() {
    }

    @Override
    public final boolean isNativeDrawAd() {
        return false;
    }


    @Override
    public final boolean isExpressAd() {
        return false;
    }

    @Override
    public final View getExpressAdView() {
        return null;
    }

    @Override
    public final int getAdPatternType() {
        // Maps the ad's creative type to a native pattern type
        if (nativeAd != null) {
            // Worked cases: 7 or 110 give 1, 3 or 102 give 2, 8 or 108 give 3, and 6 or 106 give
            // 4. Any other value, or a null ad, gives 0. connectAdToView passes the result to the
            // render's createView.
            int creativeType = nativeAd.getCreativeType();
            if (creativeType == 107
                    || creativeType == 7
                    || creativeType == 110
                    || creativeType == 10) {
                return 1;
            }
            if (creativeType == 103
                    || creativeType == 3
                    || creativeType == 102
                    || creativeType == 2) {
                return 2;
            }
            if (creativeType == 108
                    || creativeType == 8) {
                return 3;
            }
            if (creativeType == 6
                    || creativeType == 106) {
                return 4;
            }
            return 0;
        }
        return 0;
    }

    @Override
    public final int getNetworkId() {
        return 25;
    }

    @Override
    public final String getIconUrl() {
        // Empty string when there is no ad or no icon; otherwise the icon's URL as the SDK reports
        // it.
        if (nativeAd != null && nativeAd.getIcon() != null) {
            return nativeAd.getIcon().getUrl();
        }
        return "";
    }

    @Override
    public final String getTitle() {
        return nativeAd != null ? nativeAd.getTitle() : "";
    }

    @Override
    public final String getDesc() {
        return nativeAd != null ? nativeAd.getDescription() : "";
    }

    @Override
    public final TBVivaNativeData.AppInfo getAppInfo() {
        if (nativeAd != null) {
            // Fully qualified because the inherited TBVivaNativeData.AppInfo has the same simple
            // name.
            final com.huawei.openalliance.ad.inter.data.AppInfo appInfo = nativeAd.getAppInfo();
            if (appInfo == null) {
                return null;
            }
            // Each getter reads the captured SDK AppInfo on every call. Package size is always 0
            // and permission info is always an empty string.
            return new TBVivaNativeData.AppInfo() {
                @Override
                public final String getAppName() {
                    return appInfo.getAppName();
                }

                @Override
                public final String getAppVersion() {
                    return appInfo.getVersionCode();
                }

                @Override
                public final long getAppPackageSize() {
                    return 0;
                }

                @Override
                public final String getAppPackageName() {
                    return appInfo.getPackageName();
                }

                @Override
                public final String getDeveloperName() {
                    return appInfo.getDeveloperName();
                }

                @Override
                public final String getPrivacyUrl() {
                    return appInfo.getPrivacyLink();
                }

                @Override
                public final String getPermissionInfoUrl() {
                    return appInfo.getPermissionUrl();
                }

                @Override
                public final String getPermissionInfo() {
                    return "";
                }

                @Override
                public final String getFunctionDescUrl() {
                    return appInfo.getAppDetailUrl();
                }
            };
        } else {
            return null;
        }
    }

    @Override
    public final int getInteractionType() {
        // Returns 1 exactly when getAppInfo would return non-null, and 0 otherwise.
        return nativeAd != null && nativeAd.getAppInfo() != null ? 1 : 0;
    }

    @Override
    public final String getCTAText() {
        // Fixed text, the same for every ad.
        return "查看详情";
    }

    @Override
    public final void connectAdToView(final Activity activity, TBVivaNativeContainer tbNativeContainer, TBVivaNativeRender tbNativeRender) {
        try {
            if (tbNativeContainer != null) {
                // Each call builds a fresh PPSNativeView and replaces everything the container
                // held before.
                nativeView = new PPSNativeView(activity);
                tbNativeContainer.removeAllViews();
                tbNativeContainer.addView(nativeView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            TBVivaLogUtil.d(className + "--------connectAdToView " + (downloadButton != null) + " " + (tbNativeRender != null));
            if (tbNativeRender != null) {
                View adView = tbNativeRender.createView(activity, getAdPatternType());
                // Clears any earlier rendered layout so that repeated calls do not stack views.
                nativeView.removeAllViews();
                nativeView.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // The render fills the created view from this data object before the download
                // button is registered.
                tbNativeRender.renderAdView(adView, this);
                if (downloadButton != null) {
                    // The returned success flag is only logged; the button is shown and refreshed
                    // either way.
                    boolean suc = nativeView.register(downloadButton);
                    downloadButton.setVisibility(View.VISIBLE);
                    downloadButton.refreshStatus();
                    TBVivaLogUtil.d(className + "--------connectAdToView isSuc " + suc);
                }
            }
        } catch (final Exception ignored) {
        }

    }

    @Override
    public final void bindViewForInteraction(Context context, View containerView, List<View> clickViewList, List<View> creativeViewList, View dislikeView) {
        if (nativeAd != null && nativeView != null) {
            // Creative views are appended to the caller's own click list, so they also count as
            // click targets. The list passed in is changed in place.
            if (clickViewList != null && creativeViewList != null && creativeViewList.size() > 0) {
                clickViewList.addAll(creativeViewList);
            }
            // Registering the ad with these views makes taps on them reach the click listener
            // below.
            nativeView.register(nativeAd, clickViewList);
            nativeView.setOnNativeAdClickListener(new PPSNativeView.OnNativeAdClickListener() {
                @Override
                public final void onClick(View v) {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG,"onClick: ");
                    if (interactionListener != null && adapter != null) {
                        interactionListener.onADClicked(adapter.getAdInFo(selfData));
                    }
                    if (adapter != null) {
                        adapter.callNativeAdClick(selfData);
                    }
                }
            });
            // Each status-change callback is reported as an exposure, both to the interaction
            // listener and to the adapter, as many times as it fires.
            nativeView.setOnNativeAdStatusChangedListener(new PPSNativeView.OnNativeAdStatusChangedListener() {
                @Override
                public final void onStatusChanged() {
                    TBVivaLogUtil.d(TBVivaLogUtil.TAG,"onStatusChanged: ");
                    if (interactionListener != null && adapter != null) {
                        interactionListener.onADExposed(adapter.getAdInFo(selfData));
                    }
                    if (adapter != null) {
                        adapter.callNativeAdShow(selfData);
                    }
                }
            });
        }
        // Set up even when nativeView is null; a tap reports option 0, the label "hw" and true to
        // the dislike callback.
        if (dislikeView != null) {
            dislikeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (dislikeCallback != null) {
                        dislikeCallback.onSelected(0, "hw", true);
                    }
                }
            });
        }
    }

    /**
     * Stays null until setDislikeInteractionCallback receives a non-null callback.
     */
    private DislikeInteractionCallback dislikeCallback;

    @Override
    public final void setDislikeInteractionCallback(Activity activity, DislikeInteractionCallback callback) {
        // A null callback is ignored, so a callback set earlier stays in place.
        if (callback != null) {
            this.dislikeCallback = callback;
        }
    }

    @Override
    public final void setInteractionListener(NativeAdInteractionListener listener) {
        if (listener != null) {
            this.interactionListener = listener;
        }
    }

    @Override
    public final void setMediaListener(NativeADMediaListener listener) {
    }

    @Override
    public final void setDownloadListener(AppDownloadListener listener) {
    }

    @Override
    public final View getAppDownloadButton(Context context) {
        // Inflated without a parent; each call creates a new button and replaces the one stored
        // before.
        downloadButton = (AppDownloadButton) LayoutInflater.from(context).inflate(R.layout.tobid_hw_download, null);
        return downloadButton;
    }

    @Override
    public final void destroy() {
    }

    @Override
    public final Bitmap getAdLogo() {
        return null;
    }

    @Override
    public final List<TBVivaImage> getImageList() {
        // Returns null when there is no ad or its image list is null or empty. Null entries are
        // skipped, so 3 infos with one null give a list of 2.
        if (nativeAd != null) {
            List<TBVivaImage> imageList = new ArrayList<>();
            List<ImageInfo> imageInfoList = nativeAd.getImageInfos();
            if (imageInfoList != null && imageInfoList.size() > 0) {
                for (int i = 0; i < imageInfoList.size(); i++) {
                    final ImageInfo imageInfo = imageInfoList.get(i);
                    if (imageInfo != null) {
                        TBVivaImage tbImage = new TBVivaImage() {
                            @Override
                            public final int getWidth() {
                                return imageInfo.getWidth();
                            }

                            @Override
                            public final int getHeight() {
                                return imageInfo.getHeight();
                            }

                            @Override
                            public final String getImageUrl() {
                                return imageInfo.getUrl();
                            }

                            // Every wrapped image reports itself as valid.
                            @Override
                            public final boolean isValid() {
                                return true;
                            }
                        };
                        imageList.add(tbImage);
                    }
                }
                return imageList;
            }
        }
        return null;
    }

    @Override
    public final List<String> getImageUrlList() {
        if (nativeAd != null) {
            List<ImageInfo> imageInfoList = nativeAd.getImageInfos();
            if (imageInfoList != null && imageInfoList.size() > 0) {
                List<String> imageList = new ArrayList<>();
                for (int i = 0; i < imageInfoList.size(); i++) {
                    ImageInfo info = imageInfoList.get(i);
                    // Entries with a null or empty URL are left out, so the result can be an empty
                    // list rather than null.
                    if (!TextUtils.isEmpty(info.getUrl())) {
                        imageList.add(info.getUrl());
                    }
                }
                return imageList;
            }
        }
        return null;
    }

    @Override
    public final void bindImageViews(Context context, List<ImageView> list, int placeholderId) {
        if (nativeAd != null && !list.isEmpty()) {
            // For creative types 2, 3, 7, 102, 103 and 107, only the first image goes into the
            // first ImageView. Types 8 and 108 fill as many views as there are both views and
            // images: 3 views and 2 images give 2 loads. Any other creative type binds nothing.
            if (nativeAd.getCreativeType() == 103
                    || nativeAd.getCreativeType() == 3
                    || nativeAd.getCreativeType() == 102
                    || nativeAd.getCreativeType() == 2
                    || nativeAd.getCreativeType() == 107
                    || nativeAd.getCreativeType() == 7) {
                if (nativeAd.getImageInfos() != null && !nativeAd.getImageInfos().isEmpty()) {
                    ImageInfo info = nativeAd.getImageInfos().get(0);
                    if (!TextUtils.isEmpty(info.getUrl())) {
                        // The placeholder is shown while the image loads and stays if the load
                        // fails.
                        ImageManager.with(context)
                                .load(info.getUrl())
                                .placeholder(placeholderId)
                                .error(placeholderId)
                                .into(list.get(0));
                    }
                }
            } else if (nativeAd.getCreativeType() == 108
                    || nativeAd.getCreativeType() == 8) {
                if (nativeAd.getImageInfos() != null) {
                    int size = Math.min(list.size(), nativeAd.getImageInfos().size());
                    for (int i = 0; i < size; i++) {
                        ImageInfo info = nativeAd.getImageInfos().get(i);
                        if (!TextUtils.isEmpty(info.getUrl())) {
                            ImageManager.with(context)
                                    .load(info.getUrl())
                                    .placeholder(placeholderId)
                                    .error(placeholderId)
                                    .into(list.get(i));
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void bindMediaView(Context context, ViewGroup bindTarget) {
        if (nativeAd != null && nativeView != null && bindTarget != null) {
            // A new video view is created on each call, and bindTarget's earlier children are
            // removed.
            NativeVideoView videoView = new NativeVideoView(context);
            ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
            if (layoutParams == null) {
                // A freshly built view usually has no layout params, so full width and wrapped
                // height are supplied.
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            bindTarget.removeAllViews();
            bindTarget.addView(videoView, layoutParams);
            // Registering the ad with the video view is what connects the video content to it.
            nativeView.register(nativeAd, videoView);
        }
    }


    @Override
    public final Object getOriginNativeAdData() {
        // Hands back the raw SDK ad object for callers that need SDK-specific data.
        return nativeAd;
    }
}
