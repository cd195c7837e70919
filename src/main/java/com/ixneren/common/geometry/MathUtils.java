/*
 * Float math helpers, where toDegrees first folds the angle into one turn through normalizeAngle.
 */
package com.ixneren.common.geometry;

public class MathUtils {

    public static float toDegrees(float a) {
        return normalizeAngle(a) * 180 / (float) Math.PI;
    }

    public static float sqrt(float x) {
        return (float) Math.sqrt(x);
    }

    public static float normalizeAngle(float a) {
        // Java's % keeps the dividend's sign, so -1 stays -1 here and the branch below adds a full
        // turn, giving about 5.28.
        float res = a % (2 * (float) Math.PI);
        if (res < 0) {
            return res + 2 * (float) Math.PI;
        } else {
            return res;
        }
    }

    public static float max(float x1, float x2) {
        return x1 > x2 ? x1 : x2;
    }

    public static float max(int x1, float x2) {
        return x1 > x2 ? x1 : x2;
    }

    public static float min(float x1, float x2) {
        return x1 < x2 ? x1 : x2;
    }

    public static float min(int x1, float x2) {
        return x1 < x2 ? x1 : x2;
    }

    public static float abs(float f) {
        return f >= 0 ? f : -f;
    }

    public static int round(float f) {
        // Casting truncates toward zero, so adding half first rounds halves away from zero: 2.5
        // gives 3 and -2.5 gives -3.
        return (int) (f + (f > 0 ? 0.5f : -0.5f));
    }

    public static int ceilAwayFromZero(float f) {
        int i = (int) f;
        // Only non-integral values step away from zero: 1.2 gives 2, -1.2 gives -2, 3.0 stays 3.
        if (i != f) {
            i += f > 0 ? 1 : -1;
        }
        return i;
    }

    public static float min2(float x1, float x2) {
        return (float) Math.min(x1, x2);
    }
}
