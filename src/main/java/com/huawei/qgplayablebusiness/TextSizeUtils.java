/*
 * Caps a TextView's size so that system font scaling can't push it past its normal size. It
 * divides the normal pixel size by the configured font scale and shrinks the view only when its
 * current size is larger than that.
 */
package com.huawei.qgplayablebusiness;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import com.huawei.qgbase.log.QGLog;

/**
 * 动态控制字体大小工具类
 */
public final class TextSizeUtils {

    /**
     * 限制文字的大小，使其不随系统字体放大而超过正常大小
     *
     * @param context 上下文环境
     * @param textView 需要限制大小的 textView
     * @param textSize 正常状态下的文字大小 (px)
     */
    public static void limitTextSize(Context context, TextView textView, float textSize) {
        if (context == null || textView == null) {
            return;
        }
        float fontScale = 0;
        try {
            fontScale = context.getResources().getConfiguration().fontScale;
            QGLog.d("TextSizeUtils", "getFontScale:" + fontScale);
        } catch (Exception e) {
            // A failed lookup falls back to 0, which the check below treats as no scale, so the
            // view is left untouched and nothing is divided by zero.
            fontScale = 0;
        }
        // 浮点数判断是否相等：a是否在b±c的范围内: Math.abs(a - b) less than 差值范围C
        if (Math.abs(fontScale - 0) < 1.e-6f) {
            return;
        }
        // 最大支持 100%
        float limitScale = 1f;
        float limitSize;
        // With a 14px normal size and fontScale 1.4 the limit is 14 / 1.4 = 10px. With fontScale
        // 0.8 it is 17.5px, which sits above the normal size.
        limitSize = limitScale / fontScale * textSize;

        QGLog.d("TextSizeUtils", "limitTextSize.:" + ","
                + "textSize:" + textSize + ","
                + "limitScale:" + limitScale + ","
                + "fontScale:" + fontScale + ","
                + "limitSize:" + limitSize
        );
        // 如果默认的字体大小小于限制的字体大小,则用默认的
        if (textView.getTextSize() > limitSize) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, limitSize);
        }
    }
}
