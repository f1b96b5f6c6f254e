/* Stand-in for imagezoomcrop's PhotoView: an ImageView that shows the image scaled about the crop rectangle (which
 * it asks IGetImageBounds for), lets it be dragged and pinch-zoomed within its scale limits, and crops it. */
package io.togoto.imagezoomcrop.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    private IGetImageBounds boundsListener;
    private float minScale = 1, mediumScale = 2, maxScale = 3, scale = 1;
    private float panX, panY, lastX, lastY;
    private final ScaleGestureDetector scaleDetector;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setScale(scale * detector.getScaleFactor());
                return true;
            }
        });
    }

    public void setImageBoundsListener(IGetImageBounds listener) {
        boundsListener = listener;
    }

    private Rect cropBounds() {
        Rect bounds = boundsListener != null ? boundsListener.getImageBounds() : null;
        if (bounds != null && !bounds.isEmpty()) return bounds;
        if (getWidth() > 0) return new Rect(0, 0, getWidth(), getHeight());
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int side = Math.min(metrics.widthPixels, metrics.heightPixels);
        return new Rect(0, 0, side, side);
    }

    /** Returns the scale at which the drawable just covers the crop rectangle, and makes it the minimum. */
    public float setMinimumScaleToFit(Drawable drawable) {
        Rect bounds = cropBounds();
        minScale = Math.max((float) bounds.width() / drawable.getIntrinsicWidth(), (float) bounds.height() / drawable.getIntrinsicHeight());
        return minScale;
    }

    public void setMaximumScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public void setMediumScale(float mediumScale) {
        this.mediumScale = mediumScale;
    }

    public void setScale(float scale) {
        this.scale = Math.max(minScale, Math.min(maxScale, scale));
        updateMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The overlay beside this view gets its crop rectangle later in the same layout: fit and place the image then.
        post(new Runnable() {
            @Override
            public void run() {
                if (getDrawable() != null) setScale(setMinimumScaleToFit(getDrawable()));
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress()) {
            panX += event.getX() - lastX;
            panY += event.getY() - lastY;
            updateMatrix();
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    private void updateMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null) return;
        Rect bounds = cropBounds();
        float halfWidth = drawable.getIntrinsicWidth() * scale / 2, halfHeight = drawable.getIntrinsicHeight() * scale / 2;
        // The image always covers the crop rectangle: panning stops at its edges.
        panX = Math.max(bounds.width() / 2f - halfWidth, Math.min(halfWidth - bounds.width() / 2f, panX));
        panY = Math.max(bounds.height() / 2f - halfHeight, Math.min(halfHeight - bounds.height() / 2f, panY));
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(bounds.exactCenterX() - halfWidth + panX, bounds.exactCenterY() - halfHeight + panY);
        setImageMatrix(matrix);
    }

    /** The part of the image inside the crop rectangle, at screen size. */
    public Bitmap getCroppedImage() {
        Rect bounds = cropBounds();
        Bitmap cropped = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cropped);
        canvas.translate(-bounds.left, -bounds.top);
        canvas.concat(getImageMatrix());
        getDrawable().draw(canvas);
        return cropped;
    }
}
