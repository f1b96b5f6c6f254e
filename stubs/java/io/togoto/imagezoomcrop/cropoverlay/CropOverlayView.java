/* Stand-in for imagezoomcrop's CropOverlayView: a centred square crop rectangle over the image, the outside dimmed
 * and the rectangle outlined; its position goes into the Edge coordinates and getImageBounds. */
package io.togoto.imagezoomcrop.cropoverlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import io.togoto.imagezoomcrop.cropoverlay.edge.Edge;

/**
 * Sets a centred square crop rectangle, inset by a 20 dp margin, each time the view is resized and
 * stores it in the shared Edge constants; onDraw dims the four bands around it and outlines it.
 */
public class CropOverlayView extends View {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint();

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(0xFFFFFFFF);
        dimPaint.setColor(0xB0000000);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float margin = 20 * getResources().getDisplayMetrics().density;
        float side = Math.min(w, h) - 2 * margin;
        Edge.LEFT.setCoordinate((w - side) / 2);
        Edge.TOP.setCoordinate((h - side) / 2);
        Edge.RIGHT.setCoordinate((w + side) / 2);
        Edge.BOTTOM.setCoordinate((h + side) / 2);
    }

    public Rect getImageBounds() {
        return new Rect((int) Edge.LEFT.getCoordinate(), (int) Edge.TOP.getCoordinate(),
                (int) Edge.RIGHT.getCoordinate(), (int) Edge.BOTTOM.getCoordinate());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect r = getImageBounds();
        canvas.drawRect(0, 0, getWidth(), r.top, dimPaint);
        canvas.drawRect(0, r.bottom, getWidth(), getHeight(), dimPaint);
        canvas.drawRect(0, r.top, r.left, r.bottom, dimPaint);
        canvas.drawRect(r.right, r.top, getWidth(), r.bottom, dimPaint);
        canvas.drawRect(r, borderPaint);
    }
}
