package com.velsadex.slib.graphics;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import java.util.List;

/**
 * Static drawing helpers for hexagon grids, square grids and smoothed strokes. All methods share
 * the static scratch objects below, so calls must not overlap across threads.
 */
public class SCanvas {
    private static final String TAG = "SCanvas";
    private static final boolean DEBUG = false;

    private static final float SQRT3 = (float)Math.sqrt(3);
    private static final int DIR_LEVEL_INIT = 4;
    /**
     * Scratch objects reused by every call. Returned PointF, RectF and Path values are these
     * shared instances and are overwritten by the next call.
     */
    private static PointF sPointF = new PointF();
    private static PointF sLineStartCenter = new PointF();
    private static PointF sCenter = new PointF();
    private static RectF sCenterBounds = new RectF();
    private static Path sDoodlePath = new Path();
    private static Path sHexagonUnitPath = new Path();
    /**
     * One hexagon orientation. Directions 0 to 5 are numbered clockwise on screen (y grows
     * downward). Any other direction with a positive distance yields null from getRelatedCenter.
     */
    private interface DrawHexagonUnit {
        void draw(Canvas canvas, float unit, float centerX, float centerY, Paint paint);
        int getCenterBounds(RectF retBounds, RectF calcBounds, float originX, float originY, float unit);
        PointF getLineStart(RectF calcBounds, PointF lastPointF, int dir, float unit);
        int getNextDirInLine(int dir);
        PointF getRelatedCenter(float centerX, float centerY, float unit, int dir, int distance);
    }
    /**
     * Pointy-top hexagons. Directions: 0 down-left, 1 left, 2 up-left, 3 up-right, 4 right, 5
     * down-right.
     */
    private static DrawHexagonUnit sDrawHexagonUnitVertical = new DrawHexagonUnit() {
        @Override
        public void draw(Canvas canvas, float unit, float centerX, float centerY, Paint paint) {
            sHexagonUnitPath.reset();
            sHexagonUnitPath.moveTo(centerX, centerY-unit);
            sHexagonUnitPath.lineTo(centerX+SQRT3*unit/2, centerY-unit/2);
            sHexagonUnitPath.lineTo(centerX+SQRT3*unit/2, centerY+unit/2);
            sHexagonUnitPath.lineTo(centerX, centerY+unit);
            sHexagonUnitPath.lineTo(centerX-SQRT3*unit/2, centerY+unit/2);
            sHexagonUnitPath.lineTo(centerX-SQRT3*unit/2, centerY-unit/2);
            sHexagonUnitPath.lineTo(centerX, centerY-unit);
            canvas.drawPath(sHexagonUnitPath, paint);
        }

        @Override
        public int getCenterBounds(RectF retBounds, RectF calcBounds, float originX, float originY, float unit) {
            // Columns repeat every SQRT3*unit/2 in grid space (canvas coordinate plus origin). cx
            // is the column index at the left edge.
            int cx = (int)Math.floor((calcBounds.left+originX) / ((double)unit*SQRT3/2));
            int startDir;
            // The column parity picks which zigzag phase each line starts in. The returned value
            // is fed back as the dir of getLineStart.
            if (cx % 2 == 0) {
                startDir = 5;
            } else {
                startDir = 0;
            }
            // floor on the start and ceil(...+1) on the end widen the range by at least one step,
            // so hexagons cut by the bounds are still drawn.
            retBounds.set(
                    cx*(SQRT3*unit/2)-originX,
                    (float)Math.floor((double)(calcBounds.top+originY) / (unit*3/2)) * (unit*3/2)-originY,
                    (int)Math.ceil((calcBounds.right+originX) / ((double)unit*SQRT3/2)+1) * (SQRT3*unit/2)-originX,
                    (float)Math.ceil((double)(calcBounds.bottom+originY) / (unit*3/2)+1) * (unit*3/2)-originY);
            return startDir;
        }

        @Override
        public PointF getLineStart(RectF calcBounds, PointF lastPointF, int dir, float unit) {
            float nextX, nextY;
            // A line is a vertical zigzag that alternates directions 0 and 5. With dir 0 the first
            // step goes down-right, so the start moves left by half a column, into the column
            // before the left edge's. Each next line is one full hexagon width, SQRT3*unit, to the
            // right.
            if (lastPointF == null) {//begin line
                nextX = calcBounds.left;
                nextY = calcBounds.top;
                if (dir == 0) {
                    nextX -= SQRT3*unit/2;
                }
            } else {//next line
                nextX = lastPointF.x + SQRT3*unit;
                nextY = lastPointF.y;
            }
            if (nextX > calcBounds.right) {
                return null;
            } else {
                sLineStartCenter.set(nextX, nextY);
                return sLineStartCenter;
            }
        }

        @Override
        public int getNextDirInLine(int dir) {
            // Alternates the two downward diagonals, so a line zigzags between two adjacent
            // columns.
            return dir == 0 ? 5 : 0;
        }

        @Override
        public PointF getRelatedCenter(float centerX, float centerY, float unit, int dir, int distance) {
            // With distance 0 or less, the center comes back unchanged even for an invalid dir.
            if (distance > 0) {
                switch (dir) {
                    case 0:
                        centerX -= unit*SQRT3*distance/2;
                        centerY += unit*3*distance/2;
                        break;
                    case 1:
                        centerX -= unit*SQRT3*distance;
                        break;
                    case 2:
                        centerX -= unit*SQRT3*distance/2;
                        centerY -= unit*3*distance/2;
                        break;
                    case 3:
                        centerX += unit*SQRT3*distance/2;
                        centerY -= unit*3*distance/2;
                        break;
                    case 4:
                        centerX += unit*SQRT3*distance;
                        break;
                    case 5:
                        centerX += unit*SQRT3*distance/2;
                        centerY += unit*3*distance/2;
                        break;
                    default:
                        return null;
                }
            }
            sPointF.set(centerX, centerY);
            return sPointF;
        }
    };

    /**
     * Flat-top hexagons. Directions: 0 down-right, 1 down, 2 down-left, 3 up-left, 4 up, 5
     * up-right.
     */
    private static DrawHexagonUnit sDrawHexagonUnitHorizontal = new DrawHexagonUnit() {
        @Override
        public void draw(Canvas canvas, float unit, float centerX, float centerY, Paint paint) {
            sHexagonUnitPath.reset();
            sHexagonUnitPath.moveTo(centerX-unit, centerY);
            sHexagonUnitPath.lineTo(centerX-unit/2, centerY+SQRT3*unit/2);
            sHexagonUnitPath.lineTo(centerX+unit/2, centerY+SQRT3*unit/2);
            sHexagonUnitPath.lineTo(centerX+unit, centerY);
            sHexagonUnitPath.lineTo(centerX+unit/2, centerY-SQRT3*unit/2);
            sHexagonUnitPath.lineTo(centerX-unit/2, centerY-SQRT3*unit/2);
            sHexagonUnitPath.lineTo(centerX-unit, centerY);
            canvas.drawPath(sHexagonUnitPath, paint);
        }

        @Override
        public int getCenterBounds(RectF retBounds, RectF calcBounds, float originX, float originY, float unit) {
            // Rows repeat every SQRT3*unit/2. Here a line runs left to right, zigzagging between
            // directions 0 and 5, and each next line is SQRT3*unit lower.
            int cy = (int)Math.floor((calcBounds.top+originY) / ((double)unit*SQRT3/2));
            int startDir;
            if (cy % 2 == 0) {
                startDir = 0;
            } else {
                startDir = 5;
            }
            retBounds.set(
                    (float)Math.floor((double)(calcBounds.left+originX) / (unit*3/2)) * (unit*3/2)-originX,
                    cy*(SQRT3*unit/2)-originY,
                    (float)Math.ceil((double)(calcBounds.right+originX) / (unit*3/2)+1) * (unit*3/2)-originX,
                    (int)Math.ceil((calcBounds.bottom+originY) / ((double)unit*SQRT3/2)+1) * (SQRT3*unit/2)-originY);
            return startDir;
        }

        @Override
        public PointF getLineStart(RectF calcBounds, PointF lastPointF, int dir, float unit) {
            float nextX, nextY;
            if (lastPointF == null) {//begin line
                nextX = calcBounds.left;
                nextY = calcBounds.top;
                if (dir == 0) {
                    nextY += SQRT3*unit/2;
                }
            } else {//next line
                nextX = lastPointF.x;
                nextY = lastPointF.y + SQRT3*unit;
            }

            if (nextY > calcBounds.bottom) {
                return null;
            } else {
                sLineStartCenter.set(nextX, nextY);
                return sLineStartCenter;
            }
        }

        @Override
        public int getNextDirInLine(int dir) {
            return dir == 0 ? 5 : 0;
        }

        @Override
        public PointF getRelatedCenter(float centerX, float centerY, float unit, int dir, int distance) {
            if (distance > 0) {
                switch (dir) {
                    case 0:
                        centerX += unit*3*distance/2;
                        centerY += unit*SQRT3*distance/2;
                        break;
                    case 1:
                        centerY += unit*SQRT3*distance;
                        break;
                    case 2:
                        centerX -= unit*3*distance/2;
                        centerY += unit*SQRT3*distance/2;
                        break;
                    case 3:
                        centerX -= unit*3*distance/2;
                        centerY -= unit*SQRT3*distance/2;
                        break;
                    case 4:
                        centerY -= unit*SQRT3*distance;
                        break;
                    case 5:
                        centerX += unit*3*distance/2;
                        centerY -= unit*SQRT3*distance/2;
                        break;
                    default:
                        return null;
                }
            }
            sPointF.set(centerX, centerY);
            return sPointF;
        }
    };

    /**
     * Drawing a hexagonal
     * @param canvas a matrix to draw in
     * @param unit the distance between the center of the hexagonal and its vertex
     * @param centerX the center x of hexagonal
     * @param centerY the center y of hexagonal
     * @param vertical true means that there is one vertex in the top side, else means there is one edge
     * @param paint paint with color
     */
    public static void drawHexagon(Canvas canvas, float unit, float centerX, float centerY, boolean vertical, Paint paint) {
        if (canvas == null || paint == null) return;
        sHexagonUnitPath.reset();
        if (vertical) {
            sHexagonUnitPath.moveTo(centerX, centerY-unit);
            sHexagonUnitPath.lineTo(centerX+SQRT3*unit/2, centerY-unit/2);
            sHexagonUnitPath.lineTo(centerX+SQRT3*unit/2, centerY+unit/2);
            sHexagonUnitPath.lineTo(centerX, centerY+unit);
            sHexagonUnitPath.lineTo(centerX-SQRT3*unit/2, centerY+unit/2);
            sHexagonUnitPath.lineTo(centerX-SQRT3*unit/2, centerY-unit/2);
            sHexagonUnitPath.lineTo(centerX, centerY-unit);
        } else {
            sHexagonUnitPath.moveTo(centerX-unit, centerY);
            sHexagonUnitPath.lineTo(centerX-unit/2, centerY+SQRT3*unit/2);
            sHexagonUnitPath.lineTo(centerX+unit/2, centerY+SQRT3*unit/2);
            sHexagonUnitPath.lineTo(centerX+unit, centerY);
            sHexagonUnitPath.lineTo(centerX+unit/2, centerY-SQRT3*unit/2);
            sHexagonUnitPath.lineTo(centerX-unit/2, centerY-SQRT3*unit/2);
            sHexagonUnitPath.lineTo(centerX-unit, centerY);
        }
        canvas.drawPath(sHexagonUnitPath, paint);
    }

    /**
     * Drawing a honeycomb; ids of hexagons begin at the center hexagon and increase layer by layer
     * @param canvas a matrix to draw in
     * @param unit the distance between the center of the hexagonal and its vertex
     * @param originX the center x of the center hexagonal of the honeycomb
     * @param originY the center y of the center hexagonal of the honeycomb
     * @param vertical true means that there is one vertex in the top side, else means there is one edge
     * @param gap the gap between different hexagonal
     * @param honeycombCount number of layers, including the center hexagonal
     * @param paint paint used for drawing
     * @param getColorById with a id to get a color
     */
    public static void drawHoneycomb(Canvas canvas, float unit, float originX, float originY, boolean vertical, float gap, int honeycombCount, Paint paint, ColorByIdCallback getColorById) {
        if (canvas == null || honeycombCount < 1 || unit <= 0 || paint == null) return;

        // Centers are spaced by realUnit but hexagons are drawn with unit. Example: unit 20, gap 4
        // gives realUnit 22, leaving SQRT3*2 ≈ 3.46 between parallel edges. A negative gap counts
        // as 0.
        float realUnit = unit + (gap < 0 ? 0 : gap)/2;
        DrawHexagonUnit drawHexagonUnit = vertical ? sDrawHexagonUnitVertical : sDrawHexagonUnitHorizontal;

        // The center hexagon always has id 0. Without a callback every cell is black.
        paint.setColor(getColorById != null ? getColorById.getColor(0) : Color.BLACK);
        drawHexagonUnit.draw(canvas, unit, originX, originY, paint);
        for (int honeycombIndex = 1; honeycombIndex < honeycombCount; honeycombIndex++) {
            float centerX = originX, centerY = originY;
            // Each ring k starts k steps from the origin in direction 4 (right when vertical, up
            // when horizontal), then walks its six sides clockwise.
            int dir = DIR_LEVEL_INIT;
            PointF pointF = drawHexagonUnit.getRelatedCenter(centerX, centerY, realUnit, dir, honeycombIndex);
            if (pointF == null) {
                Log.d(TAG, "drawHoneycomb found wrong parameters!");
                return;
            }
            centerX = pointF.x;
            centerY = pointF.y;
            int levelCount = 6 * honeycombIndex;
            // Ring k has 6k cells and 1+3k(k-1) cells inside it. Example: k=2 gives ids 7 to 18.
            // (k-1)*k is always even, so the /2 is exact.
            for (int levelIndex = 0; levelIndex < levelCount; levelIndex++) {
                // id = number of hexagons in the inner layers + index in this layer
                int id = (honeycombIndex-1) * honeycombIndex/2 * 6 + 1 + levelIndex;
                paint.setColor(getColorById != null ? getColorById.getColor(id) : Color.BLACK);
                drawHexagonUnit.draw(canvas, unit, pointF.x, pointF.y, paint);
                if (levelIndex < levelCount-1) {
                    // Side levelIndex/k, step levelIndex%k+1 from that side's starting corner. The
                    // last cell of a ring takes no step because the next one would be the ring
                    // start.
                    int distance = levelIndex%honeycombIndex+1;
                    pointF = drawHexagonUnit.getRelatedCenter(centerX, centerY, realUnit, levelIndex/honeycombIndex, distance);
                    if (pointF == null) {
                        Log.d(TAG, "drawHoneycomb found wrong parameters!");
                        return;
                    }
                    // A step of k reaches the next corner, which becomes the base for the
                    // following side. Example for k=2: levelIndex 1 moves the corner, then 2 and 3
                    // walk side 1.
                    if (distance >= honeycombIndex) {
                        centerX = pointF.x;
                        centerY = pointF.y;
                    }
                }
            }
        }
    }

    /**
     * Drawing a honeycomb in {@link Canvas}
     * @param canvas a matrix to draw in
     * @param canvasBounds the area to fill, the canvas is clipped to it
     * @param vertical true means that there is one vertex in the top side, else means there is one edge
     * @param originX the x offset of the honeycomb grid
     * @param originY the y offset of the honeycomb grid
     * @param unit the distance between the center of the hexagonal and its vertex
     * @param gap the gap between different hexagonal
     * @param paint paint used for drawing
     * @param getColor a callback to get color of hexagon by its center
     */
    public static void drawHoneycomb(Canvas canvas, RectF canvasBounds, boolean vertical, float originX, float originY, float unit, float gap, Paint paint, ColorByCenterCallback getColor) {
        if (canvas == null || canvasBounds == null || unit <= 0 || paint == null) return;

        float realUnit = unit + (gap < 0 ? 0 : gap)/2;
        DrawHexagonUnit drawHexagonUnit = vertical ? sDrawHexagonUnitVertical : sDrawHexagonUnitHorizontal;

        // The clip stays on the canvas after this method returns. A caller that needs it undone
        // must save and restore around the call.
        canvas.clipRect(canvasBounds);
        // Computed with realUnit so the rows and columns match the spacing used while walking.
        int offsetDirInLine = drawHexagonUnit.getCenterBounds(sCenterBounds, canvasBounds, originX, originY, realUnit);

        PointF pointF = null;
        while (true) {
            pointF = drawHexagonUnit.getLineStart(sCenterBounds, pointF, offsetDirInLine, realUnit);
            if (pointF == null) return;

            int dir = offsetDirInLine;
            PointF center = pointF;
            while (center != null) {
                // Color used when getColor is null.
                int color = 0xff0000ff;
                if (getColor != null) {
                    // The callback gets the center in grid coordinates (canvas plus origin),
                    // rounded half up for non-negative values.
                    color = getColor.getColor((int)(center.x+originX+0.5f), (int)(center.y+originY+0.5f));
                }
                paint.setColor(color);
                drawHexagonUnit.draw(canvas, unit, center.x, center.y, paint);

                dir = drawHexagonUnit.getNextDirInLine(dir);
                center = drawHexagonUnit.getRelatedCenter(center.x, center.y, realUnit, dir, 1);
                // A line ends once the next center passes the right or bottom of the widened
                // bounds. The outer loop ends when getLineStart returns null.
                if (center == null || center.x > sCenterBounds.right || center.y > sCenterBounds.bottom) {
                    break;
                } else {
                    // Keeps the walking center in sCenter rather than in the sPointF instance that
                    // getRelatedCenter overwrites.
                    sCenter.set(center.x, center.y);
                    center = sCenter;
                }
            }
        }
    }

    public interface ColorByCenterCallback {
        int getColor(int x, int y);
    }

    public interface ColorByIdCallback {
        int getColor(int id);
    }

    /**
     * First grid center at or after the bounds edge minus unit/2, on a grid of step unit shifted
     * by the origin. Example: left 0, originX 0, unit 10 gives ceil(-0.5)*10 = 0.
     */
    private static RectF getSquareMatrixBoundsCenter(RectF canvasBounds, float originX, float originY, float unit) {
        float left, top;
        left = (float)Math.ceil((double)(canvasBounds.left + originX - unit / 2) / unit) * unit - originX;
        top = (float)Math.ceil((double)(canvasBounds.top + originY - unit / 2) / unit) * unit - originY;
        // The far edges extend by unit/2, so partial cells along the right and bottom are
        // included.
        sCenterBounds.set(left, top, canvasBounds.right + unit / 2, canvasBounds.bottom + unit / 2);
        return sCenterBounds;
    }

    public static void drawSquareMatrix(Canvas canvas, RectF canvasBounds, float originX, float originY, float unit, float gap, Paint paint, ColorByCenterCallback getColor) {
        if (canvas == null || canvasBounds == null || unit <= 0 || paint == null) return;
        // Squares are spaced by the full gap, unlike the hexagon version, which adds gap/2 to the
        // radius.
        float realUnit = unit + (gap < 0? 0 : gap);
        RectF centerRect = getSquareMatrixBoundsCenter(canvasBounds, originX, originY, realUnit);
        for (float top = centerRect.top; top < centerRect.bottom; top += realUnit) {
            for (float left = centerRect.left; left < centerRect.right; left += realUnit) {
                float tmpLeft = left - unit / 2;
                // No clip is set here, so each square is clamped to canvasBounds by hand.
                if (tmpLeft < canvasBounds.left) {
                    tmpLeft = canvasBounds.left;
                }
                float tmpTop = top - unit / 2;
                if (tmpTop < canvasBounds.top) {
                    tmpTop = canvasBounds.top;
                }
                float tmpRight = left + unit / 2;
                if (tmpRight > canvasBounds.right) {
                    tmpRight = canvasBounds.right;
                }
                float tmpBottom = top + unit / 2;
                if (tmpBottom > canvasBounds.bottom) {
                    tmpBottom = canvasBounds.bottom;
                }
                int color = 0xff000000;
                if (getColor != null) {
                    color = getColor.getColor((int) (originX + left + 0.5f), (int) (originY + top + 0.5f));
                }
                paint.setColor(color);
                // Edges are rounded to whole pixels by adding 0.5 and truncating.
                canvas.drawRect((int) (tmpLeft+0.5f), (int) (tmpTop+0.5f), (int) (tmpRight+0.5f), (int) (tmpBottom+0.5f), paint);
            }
        }
    }

    /**
     * Smooths a stroke: each point after the first is a control point, and the curve passes
     * through the midpoints between neighbours. Returns null for fewer than two points. The
     * returned Path is shared and reset by the next call.
     */
    public static Path getDoodlePath(List<PointF> points) {
        if (points == null || points.size() <= 1) return null;

        sDoodlePath.reset();
        PointF lastPointF = points.get(0);
        for (int i = 0; i < points.size(); i++) {
            PointF pointF = points.get(i);
            if (i == 0) {
                sDoodlePath.moveTo(pointF.x, pointF.y);
            } else {
                // Example for (0,0),(10,0),(10,10): moveTo(0,0), quadTo(0,0,5,0),
                // quadTo(10,0,10,5), then lineTo(10,10).
                sDoodlePath.quadTo(lastPointF.x, lastPointF.y, (lastPointF.x + pointF.x)/2, (lastPointF.y + pointF.y)/2);
            }
            lastPointF = pointF;
        }
        // The quads stop at the last midpoint, so a straight segment finishes the stroke at the
        // final point.
        sDoodlePath.lineTo(lastPointF.x, lastPointF.y);
        return sDoodlePath;
    }
}
