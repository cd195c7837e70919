/*
 * Triangle holding its three vertex points by reference, with a point-in-triangle test by
 * cross-product signs.
 */
package com.ixneren.common.geometry;

/**
 * A triangle, defined by three points in space
 * 
 */
public class Triangle {
    Point2 vertexA;
    Point2 vertexB;
    Point2 vertexC;
    /**
     * Reused by contains(float, float) to avoid allocation, so concurrent calls on one triangle
     * share it.
     */
    Point2 scratch = new Point2();

    public Triangle(Point2 vertexA, Point2 vertexB, Point2 vertexC) {
        this.vertexA = vertexA;
        this.vertexB = vertexB;
        this.vertexC = vertexC;
    }

    public boolean contains(Point2 p) {
        // A point is inside when all three edge orientations share a sign, whatever the winding;
        // the test stops once two signs differ.
        boolean b1 = (LineSegment.orientation(p, vertexA, vertexB)) < 0.0f;
        boolean b2 = (LineSegment.orientation(p, vertexB, vertexC)) < 0.0f;

        if (b1 != b2) {
            return false;
        }

        boolean b3 = (LineSegment.orientation(p, vertexC, vertexA)) < 0.0f;
        return b2 == b3;
    }

    public boolean contains(float x, float y) {
        scratch.x = x;
        scratch.y = y;
        return contains(scratch);
    }

    @Override
    public String toString() {
        return "[" + vertexA.toString() + " " + vertexB.toString() + " " + vertexC.toString() + "]";
    }
}
