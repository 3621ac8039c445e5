/*
 * Draws an arrow on an Android Canvas from pos toward angleTa, in one of four built-in shapes.
 * Each shape is a table of outline points in a fixed reference frame. Each table is turned once
 * into length/angle pairs. drawArrow scales these pairs to the requested length and width, and
 * setPath rotates and places them to build a closed Path, or a circle for the pin head. The head
 * and tail paths are static fields that every call reuses and rebuilds before drawing, so one call
 * must finish before the next starts.
 */
package com.velsadex.slib.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.velsadex.slib.utils.SGeometry;

public class SArrows {
    private static final String TAG = "SArrows";
    private static final boolean DEBUG = false;

    /**
     * Shape ids index HEAD_VECTORS and TAIL_VECTORS in this order; ARROW_ID_MAX is the shape count
     * and the exclusive upper bound that drawArrow checks.
     */
    public static final int ARROW_ID_CHIC = 0;
    public static final int ARROW_ID_THICK = 1;
    public static final int ARROW_ID_THIN = 2;
    public static final int ARROW_ID_PIN = 3;
    public static final int ARROW_ID_MAX = 4;

    private static final float PATH_TYPE_ARC_CIRCLE = -1;

    /**
     * Outline of the chic shape in reference units: x runs across the arrow and y runs from the
     * base at 0 to the tip at (0, 625). The tip must come first because its length becomes the
     * reference length. Points 4 and 6 become control points that round off the base.
     */
    private static final PointF[] _VTS_CHIC = new PointF[]{
            new PointF(0, 625),//0
            new PointF(98, 464),//1
            new PointF(33, 477),//2
            new PointF(10, 0),//3
            new PointF(10, -10),//4
            new PointF(0, -10),//5
            new PointF(-10, -10),//6
            new PointF(-10, 0),//7
            new PointF(-33, 477),//8
            new PointF(-98, 464),//9
    };
    // A negative length marks a quadratic control point
    private static final PointF[] VECTORS_CHIC = new PointF[]{
            new PointF(_VTS_CHIC[0].length(), (float) SGeometry.radian(_VTS_CHIC[0])),
            new PointF(_VTS_CHIC[1].length(), (float) SGeometry.radian(_VTS_CHIC[1])),
            new PointF(_VTS_CHIC[2].length(), (float) SGeometry.radian(_VTS_CHIC[2])),
            new PointF(_VTS_CHIC[3].length(), (float) SGeometry.radian(_VTS_CHIC[3])),
            new PointF(-_VTS_CHIC[4].length(), (float) SGeometry.radian(_VTS_CHIC[4])),
            new PointF(_VTS_CHIC[5].length(), (float) SGeometry.radian(_VTS_CHIC[5])),
            new PointF(-_VTS_CHIC[6].length(), (float) SGeometry.radian(_VTS_CHIC[6])),
            new PointF(_VTS_CHIC[7].length(), (float) SGeometry.radian(_VTS_CHIC[7])),
            new PointF(_VTS_CHIC[8].length(), (float) SGeometry.radian(_VTS_CHIC[8])),
            new PointF(_VTS_CHIC[9].length(), (float) SGeometry.radian(_VTS_CHIC[9])),
    };

    /**
     * Thick outline: tip at 497, a head flaring to x ±52 at y 418, and a shaft 28 units wide down
     * to y 0.
     */
    private static final PointF[] _VTS_THICK = new PointF[]{
            new PointF(0, 497),//0
            new PointF(52, 418),//1
            new PointF(14, 418),//2
            new PointF(14, 0),//3
            new PointF(-14, 0),//4
            new PointF(-14, 418),//5
            new PointF(-52, 418),//6
    };
    /**
     * Converted the same way as VECTORS_CHIC, but with no control points, so every edge is a
     * straight line.
     */
    private static final PointF[] VECTORS_THICK = new PointF[]{
            new PointF(_VTS_THICK[0].length(), (float) SGeometry.radian(_VTS_THICK[0])),
            new PointF(_VTS_THICK[1].length(), (float) SGeometry.radian(_VTS_THICK[1])),
            new PointF(_VTS_THICK[2].length(), (float) SGeometry.radian(_VTS_THICK[2])),
            new PointF(_VTS_THICK[3].length(), (float) SGeometry.radian(_VTS_THICK[3])),
            new PointF(_VTS_THICK[4].length(), (float) SGeometry.radian(_VTS_THICK[4])),
            new PointF(_VTS_THICK[5].length(), (float) SGeometry.radian(_VTS_THICK[5])),
            new PointF(_VTS_THICK[6].length(), (float) SGeometry.radian(_VTS_THICK[6])),
    };

    private static final PointF[] _VTS_THIN = new PointF[]{
            new PointF(0, 597),//0
            new PointF(70, 527),//1
            new PointF(54, 510),//2
            new PointF(12, 551),//3
            new PointF(12, 0),//4
            new PointF(-12, 0),//5
            new PointF(-12, 551),//6
            new PointF(-54, 510),//7
            new PointF(-70, 527),//8
    };
    private static final PointF[] VECTORS_THIN = new PointF[]{
            new PointF(_VTS_THIN[0].length(), (float) SGeometry.radian(_VTS_THIN[0])),
            new PointF(_VTS_THIN[1].length(), (float) SGeometry.radian(_VTS_THIN[1])),
            new PointF(_VTS_THIN[2].length(), (float) SGeometry.radian(_VTS_THIN[2])),
            new PointF(_VTS_THIN[3].length(), (float) SGeometry.radian(_VTS_THIN[3])),
            new PointF(_VTS_THIN[4].length(), (float) SGeometry.radian(_VTS_THIN[4])),
            new PointF(_VTS_THIN[5].length(), (float) SGeometry.radian(_VTS_THIN[5])),
            new PointF(_VTS_THIN[6].length(), (float) SGeometry.radian(_VTS_THIN[6])),
            new PointF(_VTS_THIN[7].length(), (float) SGeometry.radian(_VTS_THIN[7])),
            new PointF(_VTS_THIN[8].length(), (float) SGeometry.radian(_VTS_THIN[8])),
    };

    /**
     * The pin head holds just two points, which sends setPath to its circle branch: the tip at 487
     * and a point on the same axis at 455.
     */
    private static final PointF[] _VTS_PIN = new PointF[]{
            new PointF(0, 487),//0
            new PointF(0, 455),//1
    };
    private static final PointF[] HEAD_VECTORS_PIN = new PointF[]{
            new PointF(_VTS_PIN[0].length(), (float) SGeometry.radian(_VTS_PIN[0])),
            new PointF(_VTS_PIN[1].length(), (float) SGeometry.radian(_VTS_PIN[1])),
    };

    /**
     * Indexed by shape id; the first vector of each entry must be the tip, because drawArrow reads
     * its length as the unscaled arrow length.
     */
    private static final PointF[][] HEAD_VECTORS = new PointF[][]{
            VECTORS_CHIC,
            VECTORS_THICK,
            VECTORS_THIN,
            HEAD_VECTORS_PIN,
    };

    /**
     * Pin tail is a rectangle 14 units wide from the base up to y 455. The head circle's centre
     * sits one radius below the tip, so after scaling the shaft ends at that centre.
     */
    private static final PointF[] _T_VTS_PIN = new PointF[]{
            new PointF(-7, 455),//0
            new PointF(-7, 0),//1
            new PointF(7, 0),//2
            new PointF(7, 455),//3
    };
    private static final PointF[] TAIL_VECTORS_PIN = new PointF[]{
            new PointF(_T_VTS_PIN[0].length(), (float) SGeometry.radian(_T_VTS_PIN[0])),
            new PointF(_T_VTS_PIN[1].length(), (float) SGeometry.radian(_T_VTS_PIN[1])),
            new PointF(_T_VTS_PIN[2].length(), (float) SGeometry.radian(_T_VTS_PIN[2])),
            new PointF(_T_VTS_PIN[3].length(), (float) SGeometry.radian(_T_VTS_PIN[3])),
    };

    /**
     * Only the pin has a separate tail; a null entry leaves the tail path empty, so nothing extra
     * is drawn.
     */
    private static final PointF[][] TAIL_VECTORS = new PointF[][]{
            null,
            null,
            null,
            TAIL_VECTORS_PIN,
    };

    /**
     * Scratch objects shared by all calls. sCtrlPoint holds the pending quadratic control point
     * from one loop step of setPath to the next.
     */
    private static Path sPathHead = new Path();
    private static Path sPathTail = new Path();
    private static PointF sCtrlPoint = new PointF();

    /**
     * Form for up to two paints: p2 is drawn first and p1 on top of it. Nothing is drawn when p1
     * is null, while a null p2 is just skipped.
     */
    public static void drawArrow(Canvas cavs,
                                 int id,
                                 PointF pos,
                                 PointF angleTa, float w,
                                 Paint p1, Paint p2) {
        if (p1 != null) {
            drawArrow(cavs, id, pos, angleTa, w, new Paint[]{p1, p2});
        }
    }

    public static void drawArrow(Canvas cavs,
                                 int id,
                                 PointF pos,
                                 PointF angleTa, float w,
                                 Paint[] pLst) {
        // Bad arguments make the call draw nothing rather than throw.
        if ((cavs == null) || (id < 0) || (id >= ARROW_ID_MAX) ||
                pos == null || angleTa == null || w <= 0 ||
                pLst == null) {
            return;
        }

        PointF[] vts = HEAD_VECTORS[id];
        PointF[] tVts = TAIL_VECTORS[id];
        double arrowLen = SGeometry.distance(pos, angleTa);

        // The tip's unscaled length, so factor maps it onto the requested length.
        double rWidth = vts[0].x;
        double factor = arrowLen / rWidth;
        // Cross-wise size grows only with the square root of factor, times w. For the thick shape,
        // rWidth 497 and arrowLen 994 give factor 2 and xFactor about 1.414 when w is 1.
        double xFactor = Math.pow(factor, 0.5) * w;

        double angleR = SGeometry.radian(pos, angleTa);

        setPath(sPathHead, vts, pos, angleR, rWidth, factor, xFactor);
        // Cleared every time, so a tail left from an earlier pin arrow is not drawn for a shape
        // without one.
        sPathTail.reset();
        if (tVts != null) {
            setPath(sPathTail, tVts, pos, angleR, rWidth, factor, xFactor);
        }

        int len = pLst.length;
        // Walks the paints from last to first, so pLst[0] is painted last and lies on top.
        for (int i = len - 1; i >= 0; i--) {
            Paint p = pLst[i];
            if (p != null) {
                cavs.drawPath(sPathHead, p);
                if (!sPathTail.isEmpty()) {
                    cavs.drawPath(sPathTail, p);
                }
            }
        }
    }

    /**
     * @param path   the target path
     * @param initVts the init vectors
     * @param pos    the position
     * @param angleR the rotate angle
     * @param rWidth the arrow original length
     * @param factor the zoom factor
     * @param xFactor the curve point factor
     */
    private static void setPath(Path path,
                                PointF[] initVts,
                                PointF pos,
                                double angleR,
                                double rWidth, double factor, double xFactor) {
        path.reset();

        // Equals the requested arrow length.
        double rShift = rWidth * factor;
        float firstPx = 0, firstPy = 0;
        PointF pCtrlP = null;

        // Three or more vectors form a polygon outline, exactly two form a circle, and fewer leave
        // the path empty.
        if (initVts.length > 2) {
            // Works out to w divided by the square root of factor.
            double arcFactor0 = xFactor / factor;
            double arcFactor = xFactor / factor;
            for (PointF p : initVts) {
                // Scaled radius; a negative stored length only marks a control point, so the sign
                // is dropped here.
                float len = p.x * (float) factor;
                if (len < 0) {
                    len = -len;
                }
                double t = p.y - Math.PI / 2;
                double angleChanged = t;
                float curveLen;
                // Points at or behind the base line are scaled by xFactor about pos, so the shaft
                // base stays at pos.
                if ((t <= -Math.PI / 2) || (t >= Math.PI / 2)) {
                    curveLen = (float)(len * arcFactor);
                } else {
                    // Other points keep their cross offset scaled by xFactor. Along the axis they
                    // land xFactor times their reference distance from the tip, measured back from
                    // the tip, so the tip itself lands exactly at the requested length. With the
                    // numbers above, vertex (52, 418) ends about 73.5 across and 994 - 1.414 * 79,
                    // about 882, along. curveLen and angleChanged turn that offset pair back into
                    // a radius and an angle.
                    double sinV = len * arcFactor * Math.sin(t);
                    curveLen = (float)(sinV / Math.sin(Math.atan(sinV / (len * arcFactor * Math.cos(t) + (1 - arcFactor0) * rShift))));
                    angleChanged = Math.atan(sinV / (len * arcFactor * Math.cos(t) + (1 - arcFactor0) * rShift));
                }

                // Rotates by angleR so the point is placed relative to pos along the arrow's
                // direction.
                float petalOffX = (float)(curveLen * Math.cos(angleR - angleChanged));
                float petalOffY = (float)(curveLen * Math.sin(angleR - angleChanged));
                float relPx = pos.x + petalOffX;
                float relPy = pos.y + petalOffY;

                // A control point is only remembered here; the next ordinary point uses it with
                // quadTo, and a second control point in a row replaces the first.
                if (p.x < 0) {
                    sCtrlPoint.set(relPx, relPy);
                    pCtrlP = sCtrlPoint;
                } else {
                    // The first ordinary point, the tip, starts the contour.
                    if (path.isEmpty()) {
                        path.moveTo(relPx, relPy);
                        firstPx = relPx;
                        firstPy = relPy;
                    } else {
                        if (pCtrlP != null) {
                            path.quadTo(pCtrlP.x, pCtrlP.y,
                                    relPx, relPy);
                            pCtrlP = null;
                        } else {
                            path.lineTo(relPx, relPy);
                        }
                    }
                }
            }
            // Returns to the tip to close the outline.
            path.lineTo(firstPx, firstPy);
        } else if (initVts.length == 2) {
            PointF c = initVts[0];
            PointF t = initVts[1];
            // The two stored pairs differ only in length (487 against 455), and that gap scaled by
            // xFactor gives the radius.
            float r = (float)(SGeometry.distance(t, c) * xFactor);
            // c is the reference vector, so c.x * factor is the requested length. The centre
            // therefore sits one radius back from angleTa, and the circle's far edge touches it.
            float off = c.x * (float) factor - r;
            float relPx = pos.x + (float)(off * Math.cos(angleR));
            float relPy = pos.y + (float)(off * Math.sin(angleR));
            path.moveTo(relPx, relPy);
            path.addCircle(relPx, relPy, r, Path.Direction.CCW);
        }
    }
}
