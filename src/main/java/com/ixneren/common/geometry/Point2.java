/*
 * Mutable 2D float point whose public x and y are read and written in place by the triangle,
 * segment and transform code; it also supplies the distance formula and the compact coordinate
 * text that toString here and in LineSegment use.
 */
package com.ixneren.common.geometry;

/**
 * A 2D point, X and Y coordinates
 * 
 */
public class Point2 {
    public float x;
    public float y;

    public Point2() {
    }

    public Point2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        return MathUtils.sqrt(dx * dx + dy * dy);
    }

    /**
     * Returns a new point and leaves this one unchanged, unlike set.
     */
    public Point2 translated(float dX, float dY) {
        return new Point2(x + dX, y + dY);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Point2) {
            Point2 p = (Point2) o;
            return p.x == x && p.y == y;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Float.floatToIntBits(x * 3 + y); // poor, but should be good enough
    }

    static String formatCoordinate(float x, float y) {
        StringBuilder sb = new StringBuilder();
        // Integral coordinates print without a fraction, so (2.0, 2.5) formats as 2,2.5.
        if (x == (int) x) {
            sb.append((int) x);
        } else {
            sb.append(x);
        }
        sb.append(",");
        if (y == (int) y) {
            sb.append((int) y);
        } else {
            sb.append(y);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        return "[" + formatCoordinate(x, y) + "]";
    }

}
