/*
 * Stand-in for GestureLockView's point (the library is not served by any registry): one of the
 * nine circles, its centre, radius and index in the pattern.
 */
package com.wangnan.library.model;

public class Point {
    public float x;
    public float y;
    public float radius;
    public int index;

    public Point(float x, float y, float radius, int index) {
        this.x = x;
        this.y = y;
        this.radius = radius;
        this.index = index;
    }
}
