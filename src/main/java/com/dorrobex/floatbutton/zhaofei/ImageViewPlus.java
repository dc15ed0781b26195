/*
 * Turns touches on the button into either a tap or a stream of positions, and leaves placing the
 * button to the move listener. Values saved at ACTION_DOWN are read by the moves and the lift of
 * the same gesture. Once a gesture counts as a drag it stays one until the next down. The line
 * colour is read from the shared FloatService on every draw, so a change there shows at the next
 * redraw.
 */
package com.dorrobex.floatbutton.zhaofei;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * The button's image view. A finger that goes up without having moved past the touch slop is a tap;
 * otherwise each move reports the finger's raw position, y less the status height, and the
 * touch-down point inside the view. A round line in FloatService's line colour is drawn around the
 * image unless that colour is 0.
 */
public class ImageViewPlus extends ImageView {

    public interface OnTapListener {
        void onTap();
    }

    public interface OnMoveListener {
        void updateViewPosition(float x, float y, float touchStartX, float touchStartY);
    }

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private int statusHeight;
    private float touchStartX;
    private float touchStartY;
    private float downX;
    private float downY;
    private boolean dragging;
    private OnTapListener onTapListener;
    private OnMoveListener onMoveListener;

    public ImageViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In px for this screen's density.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        linePaint.setStyle(Paint.Style.STROKE);
        // A 2 dp stroke, which is 4 px at density 2.
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setStatusHeight(int statusHeight) {
        this.statusHeight = statusHeight;
    }

    public void setOnTapListener(OnTapListener onTapListener) {
        this.onTapListener = onTapListener;
    }

    public void setOnMoveListener(OnMoveListener onMoveListener) {
        this.onMoveListener = onMoveListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getRawX();
        float y = event.getRawY() - statusHeight;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartX = event.getX();
                touchStartY = event.getY();
                downX = x;
                downY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: a down at (100, 200) and a move to (130, 240) are hypot(30, 40) = 50 px
                // apart, past the slop, so that move already drags.
                dragging = dragging || Math.hypot(x - downX, y - downY) > touchSlop;
                if (dragging && onMoveListener != null) {
                    onMoveListener.updateViewPosition(x, y, touchStartX, touchStartY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging && onTapListener != null) {
                    onTapListener.onTap();
                }
                break;
        }
        // True for every action, so after ACTION_DOWN the rest of the gesture comes to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int lineColor = FloatService.obtain().getLineColor();
        if (lineColor != 0) {
            linePaint.setColor(lineColor);
            // The stroke is centred on the radius, so subtracting its full width keeps it inside
            // the view: a 100 px view with a 4 px stroke gets radius 48, drawn from 46 to 50 px
            // out.
            float radius = (Math.min(getWidth(), getHeight()) - linePaint.getStrokeWidth()) / 2;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, linePaint);
        }
    }
}
