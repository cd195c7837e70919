package com.ixneren.common.geometry;

/**
 * A line segment, defined by two end points
 * 
 */
public class LineSegment {
    public float x1;
    public float y1;
    public float x2;
    public float y2;

    /**
     * The default is the unit segment from the origin along the positive x axis.
     */
    public LineSegment() {
        set(0, 0, 1, 0);
    }

    public void set(float x1, float y1, float x2, float y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    /**
     * @return the distance between the two given points
     */
    public static float distance(float x0, float y0, float x1, float y1) {
        return Point2.distance(x0, y0, x1, y1);
    }

    /**
     * @return the angle of the direction from the first point to the second, with y growing downwards
     */
    public static float angle(float x0, float y0, float x1, float y1) {
        // The y difference is negated so that screen-up is a positive angle, e.g. (0,0) to (0,-10)
        // gives pi/2.
        return (float) Math.atan2(y0 - y1, x1 - x0);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof LineSegment) {
            LineSegment other = (LineSegment) o;
            return x1 == other.x1 && y1 == other.y1 && x2 == other.x2 && y2 == other.y2;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Float.floatToIntBits(x1 * 3 + y1 * 17 + x2 * 113 * y2);
    }

    /**
     * Twice the signed area of the triangle (x1,y1),(x2,y2),(x,y); zero when the three points are
     * collinear, e.g. (1,0),(0,1),(0,0) gives 1.
     */
    public static float crossProduct(float x1, float y1, float x2, float y2, float x, float y) {
        return ((x1 - x) * (y2 - y) - (x2 - x) * (y1 - y));
    }

    /**
     * Positive when a, b, c run counterclockwise with y growing upwards, negative when clockwise.
     */
    public static float orientation(Point2 a, Point2 b, Point2 c) {
        return crossProduct(a.x, a.y, b.x, b.y, c.x, c.y);
    }

    @Override
    public String toString() {
        return "[" + Point2.formatCoordinate(x1, y1) + "]-[" + Point2.formatCoordinate(x2, y2) + "]";
    }
}
