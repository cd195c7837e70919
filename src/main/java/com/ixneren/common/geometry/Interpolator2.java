/*
 * Float interpolation helpers; remap runs inverseLerp then lerp to move a value between ranges, so
 * remap(0, 10, 5, 100, 200) gives ratio 0.5 and then 150.
 */
package com.ixneren.common.geometry;

/**
 * A helper class to help with arithmetically interpolation.
 * 
 */
public class Interpolator2 {

    public static float lerp(float a, float b, float ratio) {
        return ((b - a) * ratio) + a;
    }

    public static float inverseLerp(float a, float b, float val) {
        // Equal a and b divide by zero; remap returns early when its output range is a single
        // value.
        return (val - a) / (b - a);
    }

    public static float remap(float inA, float inB, float inVal, float outA, float outB) {
        if (outA == outB) {
            return outA;
        } else {
            return lerp(outA, outB, inverseLerp(inA, inB, inVal));
        }
    }

    public static float clamp(float val, float min, float max) {
        return val < min ? min : val > max ? max : val;
    }

    public static int clamp(int val, int min, int max) {
        return val < min ? min : val > max ? max : val;
    }
}
