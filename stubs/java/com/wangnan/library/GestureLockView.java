/*
 * Stand-in for GestureLockView (the library is not served by any registry): a 3x3 grid of points
 * that turns the touches passing over them into the pattern string of their indexes ("0".."8"),
 * drawn through the app's Painter, and reports it to the OnGestureLockListener.
 */
package com.wangnan.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.wangnan.library.listener.OnGestureLockListener;
import com.wangnan.library.model.Point;
import com.wangnan.library.painter.Painter;

import java.util.ArrayList;
import java.util.List;

public class GestureLockView extends View {
    private final Point[] mPoints = new Point[9];
    private final List<Point> mPressed = new ArrayList<Point>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Painter mPainter;
    private OnGestureLockListener mListener;
    private float mRadiusRatio = 0.6f;
    private float mRadius;
    private int mPressColor = Color.BLUE;
    private int mLineThickness = 1;

    public GestureLockView(Context context) {
        this(context, null);
    }

    public GestureLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPainter(Painter painter) {
        mPainter = painter;
    }

    public void setRadiusRatio(float ratio) {
        mRadiusRatio = ratio;
    }

    public void setPressColor(int color) {
        mPressColor = color;
    }

    public void setLineThickness(int thickness) {
        mLineThickness = thickness;
    }

    public void setUseAnim(boolean useAnim) {
    }

    public void setGestureLockListener(OnGestureLockListener listener) {
        mListener = listener;
    }

    public float getRadius() {
        return mRadius;
    }

    public void clearView() {
        mPressed.clear();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float cell = Math.min(w, h) / 3f;
        mRadius = cell / 2 * mRadiusRatio;
        float left = (w - cell * 3) / 2, top = (h - cell * 3) / 2;
        for (int i = 0; i < 9; i++) {
            mPoints[i] = new Point(left + cell * (i % 3 + 0.5f), top + cell * (i / 3 + 0.5f), mRadius, i);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mPoints[0] == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPressed.clear();
                if (mListener != null) {
                    mListener.onStarted();
                }
                hit(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                hit(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                hit(event.getX(), event.getY());
                if (mListener != null && !mPressed.isEmpty()) {
                    mListener.onComplete(pattern());
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private void hit(float x, float y) {
        for (Point p : mPoints) {
            float dx = x - p.x, dy = y - p.y;
            if (!mPressed.contains(p) && dx * dx + dy * dy <= mRadius * mRadius) {
                mPressed.add(p);
                if (mListener != null) {
                    mListener.onProgress(pattern());
                }
            }
        }
    }

    private String pattern() {
        StringBuilder sb = new StringBuilder();
        for (Point p : mPressed) {
            sb.append(p.index);
        }
        return sb.toString();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPoints[0] == null || mPainter == null) {
            return;
        }
        mPaint.setColor(mPressColor);
        mPaint.setStrokeWidth(mLineThickness);
        for (int i = 1; i < mPressed.size(); i++) {
            Point a = mPressed.get(i - 1), b = mPressed.get(i);
            canvas.drawLine(a.x, a.y, b.x, b.y, mPaint);
        }
        for (Point p : mPoints) {
            if (mPressed.contains(p)) {
                mPainter.drawPressPoint(p, canvas, mPaint);
            } else {
                mPainter.drawNormalPoint(p, canvas, mPaint);
            }
        }
    }
}
