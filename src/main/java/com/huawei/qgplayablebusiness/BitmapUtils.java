/*
 * Converts icons between Bitmap and Base64 text. bitmapToString scales a bitmap to a square size
 * from resources and encodes it as Base64 PNG; stringToRoundedBitmap decodes such text back and
 * clips the corners to a rounded rectangle whose radius follows the bitmap's width relative to the
 * system icon size.
 */
package com.huawei.qgplayablebusiness;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.Base64;

import com.huawei.hms.ads.reward.R;
import com.huawei.qgbase.log.QGLog;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap Utils
 */
public final class BitmapUtils {
    /**
     * stringToRoundedBitmap
     * @param base64Str string
     * @param context context
     * @return bitmap
     */
    public static Bitmap stringToRoundedBitmap(Context context, String base64Str) {
        Bitmap bitmap = null;
        if (base64Str != null) {
            try {
                byte[] decodedByte = Base64.decode(base64Str, Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
            } catch (IllegalArgumentException e) {
                QGLog.e("BitmapUtils", "IllegalArgumentException: bad base-64");
            } catch (OutOfMemoryError e) {
                QGLog.e("BitmapUtils", "stringToBitmap decodeByteArray OutOfMemoryError");
            }
        }
        // Null comes back for a null string, bad Base64, undecodable image data, an out-of-memory
        // decode, or a null context.
        if (context == null || bitmap == null) {
            return null;
        }

        int bmpSize = bitmap.getWidth();
        // Only the width drives the radius scaling below, so a non-square bitmap is scaled by its
        // width alone.
        if (bmpSize == 0) {
            return null;
        }
        float iconSizeThemePx;
        try {
            iconSizeThemePx = context.getResources()
                    .getDimension(android.R.dimen.app_icon_size);
        } catch (Resources.NotFoundException ex) {
            QGLog.w("BitmapUtil", "get system icon size resource exception. use custom size "
                    + "instead.");
            iconSizeThemePx = context.getResources()
                    .getDimension(R.dimen.app_icon_size);
        }
        int iconSizeTheme = (int) iconSizeThemePx;
        // Guards the division below; a zero icon size falls back to the bitmap width, giving a
        // scale of 1.
        if (iconSizeTheme == 0) {
            iconSizeTheme = bmpSize;
        }

        final float roundPx = 8f;
        int round = (int) (roundPx * context.getResources()
                .getDisplayMetrics().density + 0.5);
        // 8dp converted to pixels with rounding, then scaled by bitmap width over icon size; e.g.
        // density 3 gives 24, and a 192px bitmap with a 144px icon size gives 24 * 192 / 144 = 32.
        // Multiplying first keeps integer division from cutting the ratio to a whole number.
        round = round * bmpSize / iconSizeTheme;
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG));

        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        final RectF rectF = new RectF(0, 0, bitmap.getWidth(),
                bitmap.getHeight());
        canvas.drawRoundRect(rectF, round, round, paint);

        // SRC_IN keeps the bitmap's pixels only where the rounded rectangle was painted, leaving
        // the corners transparent in the ARGB_8888 output.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);

        return output;
    }


    /**
     * bitmapToString
     * @param context context
     * @param bitmap bitmap
     * @return String
     */
    public static String bitmapToString(Context context, Bitmap bitmap) {
        if (context == null) {
            return "";
        }
        String base64Str = "";
        if (bitmap != null) {
            int iconSize = (int) context.getResources().getDimension(
                    R.dimen.icon_src_rpk_size);
            Bitmap scaledIcon = bitmap;
            // Resized whenever either side differs, so a non-square input becomes square and may
            // be stretched.
            if (bitmap.getWidth() != iconSize || bitmap.getHeight() != iconSize) {
                scaledIcon = Bitmap.createScaledBitmap(bitmap, iconSize, iconSize, true);
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument has no effect; Base64.DEFAULT output can
            // contain line breaks, which decoding with DEFAULT accepts.
            scaledIcon.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] bytes = baos.toByteArray();
            base64Str = Base64.encodeToString(bytes, Base64.DEFAULT);
        }
        return base64Str;
    }
}
