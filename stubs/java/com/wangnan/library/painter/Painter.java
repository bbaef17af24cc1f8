/*
 * Stand-in for GestureLockView's painter (the library is not served by any registry): how a
 * point is drawn in each of its states.
 */
package com.wangnan.library.painter;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.wangnan.library.model.Point;

public abstract class Painter {
    public abstract void drawNormalPoint(Point point, Canvas canvas, Paint paint);

    public abstract void drawPressPoint(Point point, Canvas canvas, Paint paint);

    public abstract void drawErrorPoint(Point point, Canvas canvas, Paint paint);
}
