/*
 * Plane geometry helpers for points: Euclidean distance, and the direction from one point to
 * another as an angle in [0, 2π).
 */
package com.velsadex.slib.utils;

import android.graphics.PointF;

public class SGeometry {
    private static final String TAG = "SGeometry";
    private static final boolean DEBUG = false;

    public static double distance(PointF p0, PointF p1) {
        double distance = 0.0d;
        // A null point gives 0.
        if (p0 != null && p1 != null) {
            distance = Math.hypot(p1.x - p0.x, p1.y - p0.y);
        }
        return distance;
    }

    public static double radian(PointF p1) {
        PointF p0 = new PointF(0.0f, 0.0f);
        return radian(p0, p1);
    }

    public static double radian(PointF p0, PointF p1) {
        double radian;

        // With y growing downward, angles grow clockwise; a vertical pair is handled apart to
        // avoid dividing by zero, and two identical points give π/2.
        if (p1.x == p0.x) {
            if (p0.y > p1.y) {
                radian = Math.PI * 1.5;//pointer points up
            } else {
                radian = Math.PI * 0.5;//pointer points down
            }
        } else {
            radian = Math.atan((p1.y - p0.y) / (p1.x - p0.x));
            // atan covers only (-π/2, π/2), so a leftward vector is turned by π; for example,
            // (0,0) to (-1,1) gives -π/4 + π = 3π/4.
            if (p0.x > p1.x) {
                radian += Math.PI;
            }
            if (radian < 0.0d) {
                radian = radian + Math.PI * 2.0;
            }
        }

        return radian;
    }
}
