package com.talnora.krui.blur;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Captures the part of a screen that lies under a view and blurs it (a box blur run three times
 * each way, close to a Gaussian). Every method gives null when there is nothing to work on.
 */
public class EfunBlur {

    /** The part of bitmap (a capture of the whole window) that lies under target, scaled. */
    public Bitmap getCutBitmap(Bitmap bitmap, View target, float scale) {
        if (bitmap == null || target == null || target.getWidth() <= 0 || target.getHeight() <= 0) {
            return null;
        }
        int[] loc = new int[2];
        target.getLocationInWindow(loc);
        int x = Math.max(0, Math.min(loc[0], bitmap.getWidth() - 1));
        int y = Math.max(0, Math.min(loc[1], bitmap.getHeight() - 1));
        int w = Math.min(target.getWidth(), bitmap.getWidth() - x);
        int h = Math.min(target.getHeight(), bitmap.getHeight() - y);
        Bitmap cut = Bitmap.createBitmap(bitmap, x, y, w, h);
        return scale(cut, scale);
    }

    /** Draws source into a bitmap the size of target, shifted so that target's area is kept. */
    public Bitmap getScreenBitmap(View source, View target, float scale) {
        if (source == null || target == null || target.getWidth() <= 0 || target.getHeight() <= 0) {
            return null;
        }
        int[] from = new int[2];
        int[] to = new int[2];
        source.getLocationInWindow(from);
        target.getLocationInWindow(to);
        Bitmap out = Bitmap.createBitmap(target.getWidth(), target.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.translate(from[0] - to[0], from[1] - to[1]);
        source.draw(canvas);
        return scale(out, scale);
    }

    /** Downscales by four before blurring, which keeps large captures cheap. */
    public Bitmap screenBitmapBlur(Bitmap bitmap, int radius) {
        if (bitmap == null) {
            return null;
        }
        Bitmap small = scale(bitmap, 0.25f);
        return doBlur(small, Math.max(1, radius / 4), true);
    }

    public Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        if (sentBitmap == null || radius < 1) {
            return sentBitmap;
        }
        Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable() ? sentBitmap
                : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        int[] tmp = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pix, tmp, w, h, radius, 1, w);
            boxBlur(tmp, pix, h, w, radius, w, 1);
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Averages each line of src (lines of length len, count lines, step apart inside a line and
     * lineStep apart between lines) over 2 * radius + 1 pixels into dst, channel by channel.
     */
    private static void boxBlur(int[] src, int[] dst, int len, int count, int radius, int step, int lineStep) {
        for (int line = 0; line < count; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++) {
                    int c = src[base + k * step];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                dst[base + i * step] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
            }
        }
    }

    private static Bitmap scale(Bitmap bitmap, float scale) {
        if (scale == 1f) {
            return bitmap;
        }
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }
}
