/*
 * Decodes GIF bytes into a Movie, sizes the view to the movie's own size, and in onDraw picks the
 * frame from the time elapsed since the first drawn frame, looping over the duration.
 * startAnimation and stopAnimation flip a flag that onDraw reads, and while that flag is set each
 * draw schedules the next. With null bytes, or a movie of zero size, the view behaves as a plain
 * ImageView.
 */
package com.ce.android.base.app.util.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView that decodes the bytes of a GIF and plays its frames while animating.
 */
public class GifImageView extends ImageView {

    private Movie movie;
    private long movieStart = 0;
    private boolean isAnimating = false;

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Movie draws only on a software canvas.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public void setBytes(byte[] gifBytes) {
        movie = gifBytes != null ? Movie.decodeByteArray(gifBytes, 0, gifBytes.length) : null;
        // Resetting the start time makes a newly set GIF play from its first frame on the next
        // draw.
        movieStart = 0;
        requestLayout();
        invalidate();
    }

    public void startAnimation() {
        isAnimating = true;
        invalidate();
    }

    public void stopAnimation() {
        isAnimating = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie != null && movie.width() > 0 && movie.height() > 0) {
            setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec), resolveSize(movie.height(), heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null || movie.width() <= 0 || movie.height() <= 0) {
            super.onDraw(canvas);
            return;
        }
        long now = SystemClock.uptimeMillis();
        // The first draw after setBytes fixes the time origin.
        if (movieStart == 0) {
            movieStart = now;
        }
        // A zero duration is replaced by one second so the modulo never divides by zero; for
        // example, 2500 ms elapsed over 1000 ms gives frame time 500.
        int duration = movie.duration() > 0 ? movie.duration() : 1000;
        movie.setTime(isAnimating ? (int) ((now - movieStart) % duration) : 0);
        // A uniform scale that fits the whole movie inside the view: a 100x50 GIF in a 300x300
        // view scales by 3 and fills 300x150 from the top-left.
        float scale = Math.min((float) getWidth() / movie.width(), (float) getHeight() / movie.height());
        canvas.save();
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        if (isAnimating) {
            // Redraws continue only while animating, so stopAnimation ends the loop after the
            // current frame.
            postInvalidateOnAnimation();
        }
    }
}
