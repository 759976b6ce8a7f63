/*
 * Plain centered text view that shows only the load-failed message string.
 */
package com.huawei.qgplayablebusiness.view.over;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.huawei.hms.ads.reward.R;

/**
 * 试玩加载失败页
 */
public class PlayableErrorView extends TextView {
    public PlayableErrorView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setText(R.string.playable_load_failed);
    }
}
