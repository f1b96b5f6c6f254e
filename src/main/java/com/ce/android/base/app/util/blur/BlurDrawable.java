package com.ce.android.base.app.util.blur;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Background that shows a blurred copy of another view. The view is drawn at a reduced size and
 * blurred with a box blur of the given radius, then stretched over the bounds.
 */
public class BlurDrawable extends Drawable {

    private static final int DOWNSAMPLE_FACTOR = 8;

    private final View blurredView;
    private final int radius;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap blurredBitmap;
    private boolean isDrawing = false;

    public BlurDrawable(View blurredView, int radius) {
        this.blurredView = blurredView;
        this.radius = radius;
    }

    @Override
    public void draw(Canvas canvas) {
        // The blurred view usually contains the view this drawable is the background of, so
        // drawing it here comes back to this method; that inner call draws nothing.
        if (isDrawing || blurredView.getWidth() == 0 || blurredView.getHeight() == 0) {
            return;
        }
        isDrawing = true;
        int width = Math.max(1, blurredView.getWidth() / DOWNSAMPLE_FACTOR);
        int height = Math.max(1, blurredView.getHeight() / DOWNSAMPLE_FACTOR);
        if (blurredBitmap == null || blurredBitmap.getWidth() != width || blurredBitmap.getHeight() != height) {
            recycleBitmaps();
            blurredBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        blurredBitmap.eraseColor(0);
        Canvas blurCanvas = new Canvas(blurredBitmap);
        blurCanvas.scale(1f / DOWNSAMPLE_FACTOR, 1f / DOWNSAMPLE_FACTOR);
        blurredView.draw(blurCanvas);
        boxBlur(blurredBitmap, Math.max(1, radius / DOWNSAMPLE_FACTOR));
        canvas.drawBitmap(blurredBitmap, null, getBounds(), paint);
        isDrawing = false;
    }

    /**
     * Blurs the bitmap in place: a horizontal and then a vertical running average over
     * 2 * r + 1 pixels.
     */
    private static void boxBlur(Bitmap bitmap, int r) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        blurPass(pixels, w, h, r, 1, w);
        blurPass(pixels, h, w, r, w, 1);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    private static void blurPass(int[] pixels, int length, int lines, int r, int step, int lineStep) {
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            for (int i = 0; i < length; i++) {
                line[i] = pixels[base + i * step];
            }
            for (int i = 0; i < length; i++) {
                int a = 0, red = 0, green = 0, blue = 0, count = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(length - 1, i + r); k++) {
                    int c = line[k];
                    a += c >>> 24;
                    red += (c >> 16) & 0xFF;
                    green += (c >> 8) & 0xFF;
                    blue += c & 0xFF;
                    count++;
                }
                pixels[base + i * step] = ((a / count) << 24) | ((red / count) << 16) | ((green / count) << 8) | (blue / count);
            }
        }
    }

    public void recycleBitmaps() {
        if (blurredBitmap != null) {
            blurredBitmap.recycle();
            blurredBitmap = null;
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
