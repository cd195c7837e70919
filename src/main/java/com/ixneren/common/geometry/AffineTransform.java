package com.ixneren.common.geometry;

public class AffineTransform {

    /**
     * The fields start as the identity matrix, the same values reset() restores.
     */
    float m00 = 1;
    float m01;
    float m02;
    float m10;
    float m11 = 1;
    float m12;

    public void reset() {
        m00 = 1;
        m01 = 0;
        m02 = 0;
        m10 = 0;
        m11 = 1;
        m12 = 0;
    }

    public void transform(Point2 p) {
        // Both results go into locals first because y needs the original p.x.
        float x = m00 * p.x + m01 * p.y + m02;
        float y = m10 * p.x + m11 * p.y + m12;
        p.x = x;
        p.y = y;
    }

    public void mapTriangle(Triangle src, Triangle dst) {
        // The matrix is:
        //  m00 m01 m02
        //  m10 m11 m12
        //    0   0   1
        // so that:
        //   x' = m00*x + m01*y + m02
        //   y' = m10*x + m11*y + m12
        // The coefficients are solved so that each vertex of src maps onto the matching vertex of dst.
        float a = src.vertexA.x;
        float b = src.vertexA.y;
        float c = src.vertexB.x;
        float d = src.vertexB.y;
        float e = src.vertexC.x;
        float f = src.vertexC.y;

        float x1 = dst.vertexA.x;
        float y1 = dst.vertexA.y;
        float x2 = dst.vertexB.x;
        float y2 = dst.vertexB.y;
        float x3 = dst.vertexC.x;
        float y3 = dst.vertexC.y;

        // Cramer's rule on the three vertex equations. All denominators are the src determinant,
        // which is negated for m01 and m11. Example: src (0,0),(1,0),(0,1) onto dst
        // (2,3),(4,3),(2,5) gives x' = 2x + 2 and y' = 2y + 3.
        m00 = ((x1 - x2) * (b - f) - (x1 - x3) * (b - d)) / ((a - c) * (b - f) - (a - e) * (b - d));
        m01 = ((x1 - x2) * (a - e) - (x1 - x3) * (a - c)) / ((b - d) * (a - e) - (b - f) * (a - c));
        // With the linear part known, vertex A alone fixes the translation.
        m02 = x1 - m00 * a - m01 * b;
        m10 = ((y1 - y2) * (b - f) - (y1 - y3) * (b - d)) / ((a - c) * (b - f) - (a - e) * (b - d));
        m11 = ((y1 - y2) * (a - e) - (y1 - y3) * (a - c)) / ((b - d) * (a - e) - (b - f) * (a - c));
        m12 = y1 - a * m10 - b * m11;
        // A degenerate source triangle gives NaN or infinities; fall back to the identity
        if (Float.isNaN(m00) || Float.isNaN(m01) || Float.isNaN(m02) || Float.isNaN(m10) || Float.isNaN(m11)
                || Float.isNaN(m12) || Float.isInfinite(m00) || Float.isInfinite(m01) || Float.isInfinite(m02)
                || Float.isInfinite(m10) || Float.isInfinite(m11) || Float.isInfinite(m12)) {
            reset();
        }

    }

    @Override
    public String toString() {
        return "(" + m00 + "   " + m01 + "   " + m02 + ")\n" + "(" + m10 + "   " + m11 + "   " + m12 + ")\n";
    }
}
