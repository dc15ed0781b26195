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

    public interface OnSpeakListener {
        void onSpeakListener();
    }

    public interface OnMoveListener {
        void updateViewPosition(float x, float y, float mTouchStartX, float mTouchStartY);
    }

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private int statusHeight;
    private float mTouchStartX;
    private float mTouchStartY;
    private float downX;
    private float downY;
    private boolean dragging;
    private OnSpeakListener onSpeakListener;
    private OnMoveListener onMoveListener;

    public ImageViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setStatusHeight(int statusHeight) {
        this.statusHeight = statusHeight;
    }

    public void setOnSpeakListener(OnSpeakListener onSpeakListener) {
        this.onSpeakListener = onSpeakListener;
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
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                downX = x;
                downY = y;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                dragging = dragging || Math.hypot(x - downX, y - downY) > touchSlop;
                if (dragging && onMoveListener != null) {
                    onMoveListener.updateViewPosition(x, y, mTouchStartX, mTouchStartY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging && onSpeakListener != null) {
                    onSpeakListener.onSpeakListener();
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int lineColor = FloatService.obtain().getLineColor();
        if (lineColor != 0) {
            linePaint.setColor(lineColor);
            float radius = (Math.min(getWidth(), getHeight()) - linePaint.getStrokeWidth()) / 2;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, linePaint);
        }
    }
}
