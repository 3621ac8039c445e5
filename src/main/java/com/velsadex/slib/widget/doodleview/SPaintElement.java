/*
 * Models one drawable annotation on a doodle canvas: an ordered list of vertices plus a cloned
 * SDoodlePaint style, rendered by painter type as a brush stroke, line, arrow, rectangle, circle,
 * text box, mosaic region or magnifier. Touch code fills the vertices through pathRecord,
 * setPathStartAt and setPathEndAt for brush kinds, or through rectRecord and magnifierRecordEnd
 * for the three-vertex kinds. It then moves the whole element or single handles. draw renders the
 * element, and drawSelected overlays its frame and handle dots. All instances share static Paint,
 * Path, RectF and Canvas scratch objects and the static background and viewRect, so a returned
 * scratch object is valid only until the next such call. Status (NEW, SELECTED, NORMAL) controls
 * minimum sizes, mosaic caching and text box shrinking.
 */
package com.velsadex.slib.widget.doodleview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.velsadex.slib.graphics.SArrows;
import com.velsadex.slib.graphics.SCanvas;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.utils.SGeometry;
import com.velsadex.slib.utils.SScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings({"unused", "RedundantSuppression"})
class SPaintElement implements Parcelable {
    private static final String TAG = "SPaintElement";
    private static final boolean DEBUG = false;

    // Status values. NEW draws shapes at their exact dragged size with no minimum. SELECTED and
    // NORMAL pad undersized shapes up to the tolerances below. Only NORMAL lets a mosaic reuse its
    // cached bitmap and lets a text box shrink to its laid-out lines.
    static final int STATUS_NEW = 0;
    static final int STATUS_SELECTED = 1;
    static final int STATUS_NORMAL = 2;

    // Taken from the shared seed counter by the no-argument constructor and mirrored into
    // paintInfo.id by the paint-cloning constructor.
    int id;
    SDoodlePaint paintInfo;
    int status;
    // Brush kinds keep a polyline of any length here. Every other kind keeps exactly
    // RECT_VERTEX_ID_MAX points indexed by the RECT_VERTEX_ID_* constants, and most shape code
    // returns early when the size differs.
    List<PointF> vertices;
    // Cached mosaic rendering in view pixels, built only while it is null; draw sets it back to
    // null whenever status is not NORMAL, so a mosaic being edited is rebuilt on each frame.
    private Bitmap mMosaicBitmap;
    // Inner text area (box minus TEXT_MARGIN on every side) from the last text draw, handed out
    // live by getTextBounds().
    private RectF mRectTextBounds = new RectF();
    private PointF mArrowPointStart = new PointF();
    private PointF mArrowPointEnd = new PointF();
    // Per-instance paints that take copies of the shared static paints, so draw can change color
    // or width for this element without altering the statics other elements configure.
    private Paint mArrowSelPaint = new Paint();
    private Paint[] mArrowPaints = new Paint[3];
    private Paint mSelPaint = new Paint();
    private Paint mSelFillPaint = new Paint();
    private Paint mSelTextPaint = new Paint();

    // Tolerances in pixels. A brush point within 4 dp of the previous one is dropped. Lines and
    // arrows need more than 10 dp of length, and rectangles more than 10 dp on each side. A
    // magnifier radius needs more than 20 dp. A touch within half of HANDLE_HOT_ZONE_SIZE of a
    // handle, on each axis, hits it.
    private static final float PATH_DISTANCE_TOLERANCE = SScreen.dpToPx(4);
    private static final float LINE_SIZE_TOLERANCE = SScreen.dpToPx(10);
    private static final float RECT_SIZE_TOLERANCE = SScreen.dpToPx(10);
    private static final float MAGNIFIER_SIZE_TOLERANCE = SScreen.dpToPx(20);
    private static final float MAGNIFIER_ANCHOR_R = SScreen.dpToPx(7.5f);
    private static final float TEXT_MARGIN = SScreen.dpToPx(SDoodlePaint.DEFAULT_TEXT_MARGIN);
    private static final float HANDLE_HOT_ZONE_SIZE = SScreen.dpToPx(30);
    // TEXT_CHAR_MAX caps how many characters drawTextBg lays out and sizes sTxtLineEndArr.
    // TEXT_LINE_MAX stops layout once the line count exceeds it.
    private static final int TEXT_CHAR_MAX = 2000;
    private static final int TEXT_LINE_MAX = 100;

    // Indices into vertices for three-vertex kinds; rectRecord starts all three at the touch
    // point, and only the magnifier moves the anchor apart from the start.
    static final int RECT_VERTEX_ID_START = 0;
    static final int RECT_VERTEX_ID_END = 1;
    static final int RECT_VERTEX_ID_ANCHOR = 2;
    private static final int RECT_VERTEX_ID_MAX = 3;

    // Next id to hand out; read from SConfigsBase at class load and written back there after every
    // allocation in the no-argument constructor.
    private static int sIdTobe = SConfigsBase.getElementIdSeed();

    // Shared paints keep only fixed style traits here. The get*Paint methods write one element's
    // color and width onto them just before use, so each one reflects whichever element configured
    // it last.
    private static Paint sLinePaint;
    private static Paint sStrokePaint;
    private static Paint sFillPaint;
    private static Paint sFillStrokePaint;
    private static Paint sMosaicPaint;
    private static Paint sShapePaint;
    private static Paint sTextPaint;
    private static Paint sTextStrokePaint;
    private static Paint sTextBgPaint;
    private static Paint sHandlePaint;
    private static Paint sHandleStrokePaint;
    private static Paint sHandleLinePaint;

    // Handle dot radius in pixels; setupHandle may replace it for all elements at once.
    private static float sHandleR;
    // getValidLine and getValidRect return this same object, so each call overwrites the previous
    // result; draw's text branch even resizes it in place.
    private static RectF sValidRect;
    // Scratch canvas and rectangles reused by drawMagnifier for every magnifier.
    private static Canvas sMagCanvas;
    private static RectF sMagOvalRect;
    private static Rect sMagSrcRect;
    private static Rect sMagDstRect;
    // Scratch canvas and path reused by generateMosaicBitmap to paint into an element's own mosaic
    // bitmap.
    private static Canvas sMosCanvas;
    private static Path sMosPath;
    private static RectF sRectF = new RectF();
    private static PointF sPointF = new PointF();
    private static Path sPath = new Path();

    // sTxtRealW is the one-slot width out-parameter for Paint.breakText. sTxtLineEndArr collects
    // each laid-out line's end index into the text. sTxtBounds holds the inner text area during
    // layout.
    private static float[] sTxtRealW;
    private static int[] sTxtLineEndArr;
    private static RectF sTxtBounds;

    // Line leading in pixels, set by draw from this element's text size right before drawTextBg
    // and drawText read it.
    private static float sTextLeading;

    // The picture under the doodle, and where that picture sits in view coordinates. Mosaic colors
    // and magnifier content are sampled from it, and those kinds draw nothing while background is
    // null.
    static Bitmap background;
    static RectF viewRect;

    static {
        // Fixed styles are set once here; per-element colors and widths are applied later by the
        // getter methods.
        sLinePaint = new Paint();
        sLinePaint.setAntiAlias(true);
        sLinePaint.setStyle(Paint.Style.STROKE);
        sLinePaint.setStrokeJoin(Paint.Join.ROUND);
        sLinePaint.setStrokeCap(Paint.Cap.ROUND);

        sStrokePaint = new Paint();
        sStrokePaint.setAntiAlias(true);
        sStrokePaint.setStyle(Paint.Style.STROKE);
        sStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        sStrokePaint.setStrokeCap(Paint.Cap.ROUND);

        sFillPaint = new Paint();
        sFillPaint.setAntiAlias(true);
        sFillPaint.setStyle(Paint.Style.FILL);

        sFillStrokePaint = new Paint();
        sFillStrokePaint.setAntiAlias(true);
        sFillStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        sFillStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        sFillStrokePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // Both use SRC_IN, so whatever they draw is kept only where the layer already has
        // coverage. Drawing the shape first and then mosaic cells or the magnified image with
        // these paints clips that content to the shape.
        sMosaicPaint = new Paint();
        sMosaicPaint.setAntiAlias(true);
        sMosaicPaint.setStyle(Paint.Style.FILL);
        sMosaicPaint.setColor(0xFFFFFFFF);
        sMosaicPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        sShapePaint = new Paint();
        sShapePaint.setAntiAlias(true);
        sShapePaint.setStyle(Paint.Style.FILL);
        sShapePaint.setColor(0xFFFFFFFF);
        sShapePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        sTextPaint = new Paint();
        sTextPaint.setAntiAlias(true);
        sTextPaint.setStyle(Paint.Style.FILL);
        sTextPaint.setTextAlign(Paint.Align.LEFT);

        sTextStrokePaint = new Paint();
        sTextStrokePaint.setAntiAlias(true);
        sTextStrokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        sTextPaint.setTextAlign(Paint.Align.LEFT);
        sTextStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        sTextStrokePaint.setStrokeCap(Paint.Cap.ROUND);

        sTextBgPaint = new Paint();
        sTextBgPaint.setAntiAlias(true);
        sTextBgPaint.setStyle(Paint.Style.FILL);

        // Default handle look, replaceable through setupHandle.
        sHandleR = SScreen.dpToPx(7.5f);
        sHandlePaint = new Paint();
        sHandlePaint.setAntiAlias(true);
        sHandlePaint.setStyle(Paint.Style.FILL);
        sHandlePaint.setColor(0xFF1296DB);

        sHandleStrokePaint = new Paint();
        sHandleStrokePaint.setAntiAlias(true);
        sHandleStrokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        sHandleStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        sHandleStrokePaint.setStrokeCap(Paint.Cap.ROUND);
        sHandleStrokePaint.setColor(0xFFFFFFFF);
        sHandleStrokePaint.setStrokeWidth(SScreen.dpToPx(2));

        sHandleLinePaint = new Paint();
        sHandleLinePaint.setAntiAlias(true);
        sHandleLinePaint.setStyle(Paint.Style.STROKE);
        sHandleLinePaint.setStrokeJoin(Paint.Join.ROUND);
        sHandleLinePaint.setStrokeCap(Paint.Cap.ROUND);
        sHandleLinePaint.setColor(0xFF1296DB);
        sHandleLinePaint.setStrokeWidth(SScreen.dpToPx(1));

        sValidRect = new RectF();

        sMagCanvas = new Canvas();
        sMagOvalRect = new RectF();
        sMagSrcRect = new Rect();
        sMagDstRect = new Rect();

        sMosCanvas = new Canvas();
        sMosPath = new Path();

        sTxtRealW = new float[1];
        // Allocated once at full capacity so text layout never allocates per frame.
        sTxtLineEndArr = new int[TEXT_CHAR_MAX];
        sTxtBounds = new RectF();
    }

    // Takes the current seed as the id, then advances it. The seed wraps to 0 on reaching 65535,
    // so ids stay within 0..65534. For example, seed 65534 gives id 65534 and stores 0 as the next
    // seed.
    SPaintElement() {
        this(sIdTobe);
        sIdTobe++;
        if (sIdTobe >= 65535) sIdTobe = 0;
        SConfigsBase.setElementIdSeed(sIdTobe);
    }

    // Uses the given id without touching the seed; starts with a default style for that id, no
    // vertices and status NEW.
    SPaintElement(int id) {
        this.id = id;
        this.paintInfo = new SDoodlePaint(id);
        Log.i(TAG, "SPaintElement new " + id);
        this.status = STATUS_NEW;
        this.vertices = new ArrayList<>();
        this.mMosaicBitmap = null;
    }

    // Reads fields in the order writeToParcel writes them. Arrays.copyOf turns the Parcelable[]
    // into a PointF[], and wrapping Arrays.asList in an ArrayList makes the list growable. The
    // mosaic bitmap is not parceled and is rebuilt by the next draw.
    SPaintElement(Parcel in) {
        this.id = in.readInt();
        this.paintInfo = in.readParcelable(SDoodlePaint.class.getClassLoader());
        this.status = in.readInt();
        Parcelable[] rawParcelArr = in.readParcelableArray(PointF.class.getClassLoader());
        this.vertices = new ArrayList<>(Arrays.asList(Arrays.copyOf(rawParcelArr, rawParcelArr.length, PointF[].class)));
        this.mMosaicBitmap = null;
    }

    // Allocates a fresh id first, then clones the given style and overwrites its id so the element
    // and its paint agree.
    SPaintElement(SDoodlePaint paint) {
        this();
        this.paintInfo = paint.clone();
        this.paintInfo.id = this.id;
    }

    // Copies style, status, vertices, mosaic bitmap and text bounds from src while dst keeps its
    // own id. The vertex list is new, but the PointF objects in it are the same ones src holds, so
    // in-place edits such as move reach both elements. A null src or dst leaves everything
    // unchanged.
    static void copy(SPaintElement dst, SPaintElement src) {
        if (dst != null && src != null) {
            dst.paintInfo = src.paintInfo.clone();
            dst.status = src.status;
            dst.vertices = new ArrayList<>(src.vertices);
            dst.mMosaicBitmap = null;
            if (src.mMosaicBitmap != null) {
                dst.mMosaicBitmap = src.mMosaicBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            if (src.mRectTextBounds != null) {
                dst.mRectTextBounds = new RectF(src.mRectTextBounds);
            } else {
                dst.mRectTextBounds = new RectF();
            }
        }
    }

    // Parcelable factory that routes to the Parcel constructor.
    public static final Creator<SPaintElement> CREATOR = new Creator<SPaintElement>() {
        @Override
        public SPaintElement createFromParcel(Parcel in) {
            return new SPaintElement(in);
        }

        @Override
        public SPaintElement[] newArray(int size) {
            return new SPaintElement[size];
        }
    };

    // Draws the stroke oval first and the fill oval over it in the same rectangle, so the outer
    // half of the stroke stays visible as a rim around the dot.
    private void drawHandle(Canvas canvas, float x, float y) {
        sRectF.set(x - sHandleR, y - sHandleR, x + sHandleR, y + sHandleR);
        canvas.drawOval(sRectF, sHandleStrokePaint);
        canvas.drawOval(sRectF, sHandlePaint);
    }

    // Returns Color.BLACK instead of reading when the bitmap is null or the point is outside it,
    // so samples past the picture's edges come back black rather than throwing.
    private static int getBmpColor(Bitmap bmp, int x, int y) {
        if (bmp == null ||
                x < 0 || x >= bmp.getWidth() ||
                y < 0 || y >= bmp.getHeight()) return Color.BLACK;

        return bmp.getPixel(x, y);
    }

    // Builds a circular zoomed view of bmp around view point (x, y) and draws it into dstRect on
    // canvas. picRect says where bmp is shown in view coordinates. scaleTo is the zoom relative to
    // that on-screen picture, and a value of 1 or less draws nothing.
    private static void drawMagnifier(Canvas canvas, RectF dstRect, Bitmap bmp, RectF picRect, float x, float y, float scaleTo, Paint fillPaint, Paint shapePaint) {
        if (canvas == null || scaleTo <= 1 || dstRect == null || bmp == null) return;
        if (picRect == null || picRect.isEmpty()) return;

        // Bitmap pixels per view pixel. For example, a 2000 px wide bitmap shown 1000 view px wide
        // gives 2, so a point 100 view px right of picRect.left maps to bitmap x 200.
        float scaleFrom = bmp.getWidth() / picRect.width();

        float picX = (x - picRect.left) * scaleFrom;
        float picY = (y - picRect.top) * scaleFrom;
        // Converts the zoom into output pixels per bitmap pixel. Zoom 3 with scaleFrom 2 gives
        // 1.5.
        scaleTo /= scaleFrom;

        // The source window is the output size divided by scaleTo and centered on the mapped
        // point. A 300 px output at 1.5 reads 200 source px starting 100 px left of picX.
        int w = (int) (dstRect.width() + 0.5f);
        int h = (int) (dstRect.height() + 0.5f);
        int srcW = (int) (w / scaleTo + 0.5f);
        int srcH = (int) (h / scaleTo + 0.5f);
        int srcX = (int) (picX - w / scaleTo / 2 + 0.5f);
        int srcY = (int) (picY - h / scaleTo / 2 + 0.5f);
        int dstX = 0;
        int dstY = 0;
        int dstW = w;
        int dstH = h;
        // Trims the part of the window past the left edge and pushes the output right by the same
        // scaled amount, so the picture stays aligned inside the lens. For example, srcX -20, srcW
        // 200 and scale 1.5 give srcW 180, dstW 270 and dstX 30.
        if (srcX < 0) {
            srcW += srcX;
            dstW = (int) (srcW * scaleTo + 0.5f);
            dstX = (int) (-srcX * scaleTo + 0.5f);
            srcX = 0;
        }
        // Overflow past the right or bottom edge only shortens the window; the output keeps its
        // origin.
        if (srcX + srcW > bmp.getWidth()) {
            srcW = bmp.getWidth() - srcX;
            dstW = (int) (srcW * scaleTo + 0.5f);
        }
        if (srcY < 0) {
            srcH += srcY;
            dstH = (int) (srcH * scaleTo + 0.5f);
            dstY = (int) (-srcY * scaleTo + 0.5f);
            srcY = 0;
        }
        if (srcY + srcH > bmp.getHeight()) {
            srcH = bmp.getHeight() - srcY;
            dstH = (int) (srcH * scaleTo + 0.5f);
        }

        // The lens oval spans the whole output bitmap, whatever part of it the picture fills.
        sMagOvalRect.set(0, 0, w, h);

        // With no overlap between window and bitmap, srcBmp stays null and the lens is filled with
        // shapePaint's color instead.
        Bitmap srcBmp = null;
        if (srcW > 0 && srcH > 0) {
            srcBmp = Bitmap.createBitmap(bmp, srcX, srcY, srcW, srcH, null, false);
        }
        // A new output bitmap is allocated on every call, and sMagCanvas is pointed at it.
        Bitmap dstBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        sMagCanvas.setBitmap(dstBmp);
        // The layer keeps the SRC_IN draws below compositing against the oval only, not against
        // anything the canvas held before.
        int magCanvasLayerId = sMagCanvas.saveLayer(0, 0, w, h, null, Canvas.ALL_SAVE_FLAG);

        // The oval is drawn first to set the coverage, so the SRC_IN shapePaint keeps the zoomed
        // image only inside the circle.
        sMagCanvas.drawOval(sMagOvalRect, fillPaint);
        if (srcBmp != null) {
            sMagDstRect.set(dstX, dstY, dstX + dstW, dstY + dstH);
            sMagSrcRect.set(0, 0, srcBmp.getWidth(), srcBmp.getHeight());
            sMagCanvas.drawBitmap(srcBmp, sMagSrcRect, sMagDstRect, shapePaint);
        } else {
            sMagCanvas.drawRect(sMagOvalRect, shapePaint);
        }
        sMagCanvas.restoreToCount(magCanvasLayerId);
        sMagCanvas.save();

        // Draws the finished lens at dstRect's corner; fillPaint's alpha applies to the whole
        // lens.
        canvas.drawBitmap(dstBmp, dstRect.left, dstRect.top, fillPaint);
    }

    // Outer box from inner text area: grows each side by TEXT_MARGIN. getTextBounds below is its
    // inverse.
    private static void getTextRect(RectF dstRect, RectF textBounds) {
        dstRect.set(
                textBounds.left - TEXT_MARGIN,
                textBounds.top - TEXT_MARGIN,
                textBounds.right + TEXT_MARGIN,
                textBounds.bottom + TEXT_MARGIN);
    }

    private static void getTextBounds(RectF dst, RectF dstRect) {
        dst.set(
                dstRect.left + TEXT_MARGIN,
                dstRect.top + TEXT_MARGIN,
                dstRect.right - TEXT_MARGIN,
                dstRect.bottom - TEXT_MARGIN);
    }

    // Extra space between text lines, chosen by the size in dp. For example, size 20 falls in
    // 18..22 and gives 4 dp, and sizes 22 through 29 both give 5 dp. Sizes below 12 or above 50
    // give no leading.
    private static float getTextLeading(float textSize) {
        return (textSize >= 12 && textSize < 18) ? SScreen.dpToPx(3) :
                ((textSize >= 18 && textSize < 22) ? SScreen.dpToPx(4) :
                        ((textSize >= 22 && textSize < 26) ? SScreen.dpToPx(5) :
                                ((textSize >= 26 && textSize < 30) ? SScreen.dpToPx(5) :
                                        ((textSize >= 30 && textSize < 34) ? SScreen.dpToPx(6) :
                                                ((textSize >= 34 && textSize < 38) ? SScreen.dpToPx(7) :
                                                        ((textSize >= 38 && textSize < 42) ? SScreen.dpToPx(7) :
                                                                ((textSize >= 42 && textSize < 46) ? SScreen.dpToPx(8) :
                                                                        ((textSize >= 46 && textSize <= 50) ? SScreen.dpToPx(10) : SScreen.dpToPx(0)))))))));
    }

    // Breaks text into lines that fit dst's inner width and records each line's exclusive end
    // index in sTxtLineEndArr. Unless keepSize is set, it shrinks dst to the widest line and the
    // line count. It then fills a rounded background when textBgPaint is given and returns a copy
    // of the line ends. text must be non-null.
    private static int[] drawTextBg(Canvas canvas, String text, RectF dst, boolean keepSize, Paint textPaint, Paint textBgPaint) {
        if (canvas == null || dst == null || textPaint == null) return null;

        // Height of one laid-out line: text size plus this element's leading.
        float dy = textPaint.getTextSize() + sTextLeading;
        getTextBounds(sTxtBounds, dst);
        int realLine = 0;
        if (!text.isEmpty()) {
            float realW = 0;
            // The tiny extra width lets a run measuring exactly the box width still fit in spite
            // of float rounding.
            float w = sTxtBounds.width() + 0.001f;
            int realCount;
            int lineBgn = 0;
            // Splits on each single CR or LF, and each separator counts as one character when
            // lineBgn advances. CRLF therefore yields an empty piece between the two, and
            // String.split drops trailing empty pieces, so a final newline adds no line.
            String[] rawLineArr = text.split("[\r\n]");
            for (String rawLine : rawLineArr) {
                int rawCount = rawLine.length();
                // An empty piece still produces one zero-length line ending at lineBgn, which
                // keeps blank lines in the layout.
                if (rawCount == 0) {
                    sTxtLineEndArr[realLine++] = lineBgn;
                } else {
                    realCount = 0;
                    // Limits the characters laid out so lineBgn plus the piece length never passes
                    // TEXT_CHAR_MAX.
                    if (lineBgn + rawCount > TEXT_CHAR_MAX) {
                        rawCount = TEXT_CHAR_MAX - lineBgn;
                    }
                    while (realCount < rawCount) {
                        // breakText measures forward from realCount and returns how many
                        // characters fit in w, writing their width to sTxtRealW. For example, if 7
                        // characters of "hello world" fit, the line ends at lineBgn + 7 and the
                        // loop lays out the rest.
                        int count = textPaint.breakText(rawLine, realCount, rawCount, true, w, sTxtRealW);
                        // Zero means not even one character fits; stopping here prevents an
                        // endless loop and drops the rest of the piece.
                        if (count == 0) break;
                        realCount += count;
                        sTxtLineEndArr[realLine++] = lineBgn + realCount;
                        if (realW < sTxtRealW[0]) {
                            realW = sTxtRealW[0];
                        }
                        // Once realLine exceeds TEXT_LINE_MAX, layout stops, so up to
                        // TEXT_LINE_MAX + 1 lines are returned.
                        if (realLine > TEXT_LINE_MAX) break;
                    }
                }
                if (realLine > TEXT_LINE_MAX) break;
                // the last line end also covers the line separator
                if (realLine > 0) sTxtLineEndArr[realLine - 1]++;
                // Skips past the piece and its one-character separator to the next piece's start
                // index.
                lineBgn += rawCount + 1;
            }

            // shrink the rect to the measured text
            if (!keepSize) {
                // Sizes the inner area to the widest line and the line count. For example, three
                // lines with dy 60 give an inner height of 180, and getTextRect then adds the
                // margins back into dst.
                sTxtBounds.right = sTxtBounds.left + realW;
                sTxtBounds.bottom = sTxtBounds.top + dy * realLine;
                getTextRect(dst, sTxtBounds);
            }
        }

        // The background comes from sTxtBounds grown back by the margin, so with keepSize or empty
        // text it covers the whole unshrunk box.
        if (textBgPaint != null) {
            sPath.reset();
            float r = SScreen.dpToPx(SDoodlePaint.DEFAULT_TEXT_BG_RADIUS);
            getTextRect(sRectF, sTxtBounds);
            sPath.addRoundRect(sRectF, r, r, Path.Direction.CW);
            canvas.drawPath(sPath, textBgPaint);
        }

        // Returns a copy because sTxtLineEndArr is reused by the next layout call.
        return Arrays.copyOf(sTxtLineEndArr, realLine);
    }

    // Draws each laid-out line with baseline at top + (n + 1) * dy - leading, so leading goes
    // between lines and not above the first. With dy 50 and leading 5, baselines fall at 45, 95
    // and so on. Layout stops at the first line whose baseline falls below dstRect.bottom, and a
    // stroke pass is drawn under each line's fill when textStrokePaint is given.
    private static void drawText(Canvas canvas, String text, int[] lineEndArray, RectF dstRect, Paint textPaint, Paint textStrokePaint) {
        if (canvas == null || text.isEmpty() || lineEndArray == null || dstRect == null || textPaint == null) {
            return;
        }

        float dy = textPaint.getTextSize() + sTextLeading;
        int lineBgn = 0;
        int count = 0;
        for (int lineEnd : lineEndArray) {
            // The separator increment in drawTextBg can push the last end one past the text, so it
            // is clamped here before use.
            if (lineEnd > text.length()) lineEnd = text.length();
            float y = dstRect.top + (count + 1) * dy - sTextLeading;
            if (y > dstRect.bottom) break;
            if (textStrokePaint != null) {
                canvas.drawText(text, lineBgn, lineEnd, dstRect.left, y, textStrokePaint);
            }
            canvas.drawText(text, lineBgn, lineEnd, dstRect.left, y, textPaint);
            lineBgn = lineEnd;
            count++;
        }
    }

    // Renders this element's mosaic into mMosaicBitmap, sized to dstRect. It draws nothing while
    // the cache already exists or the rectangle rounds to zero size. The element's shape is drawn
    // first in local coordinates. Mosaic cells are then drawn with the SRC_IN sMosaicPaint, so
    // they appear only inside the shape. Cell colors come from callback at view positions offset
    // by dstRect's corner.
    private void generateMosaicBitmap(RectF dstRect, Path doodlePath, SCanvas.ColorByCenterCallback callback) {
        int w = (int) (dstRect.width() + 0.5f);
        int h = (int) (dstRect.height() + 0.5f);
        if (mMosaicBitmap != null || w <= 0 || h <= 0) return;

        Log.i(TAG, "generateMosaicBitmap " + w + "," + h);
        mMosaicBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        sMosCanvas.setBitmap(mMosaicBitmap);
        RectF tmpRect = new RectF(0, 0, w, h);
        int mosCanvasLayerId = sMosCanvas.saveLayer(tmpRect, null, Canvas.ALL_SAVE_FLAG);

        if (paintInfo.is(SDoodlePaint.PainterType.MOSAIC_BRUSH)) {
            sMosPath.set(doodlePath);
            // The brush path is in view coordinates and is shifted so dstRect's corner becomes the
            // bitmap origin.
            sMosPath.offset(-dstRect.left, -dstRect.top);
            sMosCanvas.drawPath(sMosPath, getLinePaint());
        } else if (paintInfo.is(SDoodlePaint.PainterType.MOSAIC_CIRCLE)) {
            sMosCanvas.drawOval(tmpRect, getFillPaint());
        } else {
            sMosCanvas.drawRect(tmpRect, getFillPaint());
        }

        // The cell size is mosaicSize dp. The hexagon unit selects a honeycomb layout, and any
        // other unit selects a square grid.
        if (paintInfo.mosaicUnit == SDoodlePaint.MOSAIC_UNIT_HEXAGON) {
            SCanvas.drawHoneycomb(sMosCanvas, tmpRect, false, dstRect.left, dstRect.top, SScreen.dpToPx(paintInfo.mosaicSize), 0, sMosaicPaint, callback);
        } else {
            SCanvas.drawSquareMatrix(sMosCanvas, tmpRect, dstRect.left, dstRect.top, SScreen.dpToPx(paintInfo.mosaicSize), 0, sMosaicPaint, callback);
        }
        sMosCanvas.restoreToCount(mosCanvasLayerId);
        sMosCanvas.save();
    }

    // Each getter writes this element's style onto the shared static paint and returns it, so the
    // result must be used before another element calls the same getter.
    private Paint getLinePaint() {
        sLinePaint.setColor(paintInfo.color);
        sLinePaint.setStrokeWidth(SScreen.dpToPx(paintInfo.size));
        return sLinePaint;
    }

    private Paint getFillPaint() {
        sFillPaint.setColor(paintInfo.color);
        return sFillPaint;
    }

    // Width is size plus twice the stroke, in dp, so when drawn under the main line it shows
    // stroke dp of outline on each side. For example, size 4 and stroke 2 give an 8 dp outline
    // under a 4 dp line.
    private Paint getStrokePaint() {
        sStrokePaint.setColor(paintInfo.strokeColor);
        sStrokePaint.setStrokeWidth(SScreen.dpToPx(paintInfo.size + paintInfo.stroke * 2));
        return sStrokePaint;
    }

    // Width is twice the stroke, so half of it, stroke dp, extends outside the filled shape it is
    // drawn beneath.
    private Paint getFillStrokePaint() {
        sFillStrokePaint.setColor(paintInfo.strokeColor);
        sFillStrokePaint.setStrokeWidth(SScreen.dpToPx(paintInfo.stroke * 2));
        return sFillStrokePaint;
    }

    private Paint getTextPaint() {
        sTextPaint.setTextSize(SScreen.dpToPx(paintInfo.size));
        sTextPaint.setColor(paintInfo.color);
        sTextPaint.setTypeface(Typeface.SANS_SERIF);
        return sTextPaint;
    }

    // Same size and typeface as getTextPaint so the outline lines up exactly with the fill glyphs.
    private Paint getTextStrokePaint() {
        sTextStrokePaint.setColor(paintInfo.strokeColor);
        sTextStrokePaint.setTextSize(SScreen.dpToPx(paintInfo.size));
        sTextStrokePaint.setStrokeWidth(SScreen.dpToPx(paintInfo.stroke));
        sTextStrokePaint.setTypeface(Typeface.SANS_SERIF);
        return sTextStrokePaint;
    }

    private Paint getTextBgPaint(int color) {
        sTextBgPaint.setColor(color);
        return sTextBgPaint;
    }

    // Maps a view coordinate to a background pixel for mosaic cells. It clamps only the low side
    // to viewRect; points past the right or bottom edge reach getBmpColor out of range and sample
    // black. For example, viewRect left 100 and width 500 over a 1000 px wide background give
    // scale 2, so x 150 samples pixel 100.
    private SCanvas.ColorByCenterCallback mColorCallback = new SCanvas.ColorByCenterCallback() {
        @Override
        public int getColor(int x, int y) {
            float scale = background.getWidth() / viewRect.width();
            if (x < viewRect.left) {
                x = (int) viewRect.left;
            }
            if (y < viewRect.top) {
                y = (int) viewRect.top;
            }
            int picX = (int) ((int) (x - viewRect.left) * scale);
            int picY = (int) ((int) (y - viewRect.top) * scale);
            return getBmpColor(background, picX, picY);
        }
    };

    // Returns start and end as (left, top) and (right, bottom) in the shared sValidRect, unsorted.
    // A negative threshold, or a line longer than it, is returned as is. A shorter line with a
    // positive threshold gets its end replaced by one offset by the threshold on each axis toward
    // the end. For example, start (0, 0), end (3, -2) and threshold 30 give end (30, -30). A zero
    // threshold with coincident points gives null.
    private static RectF getValidLine(List<PointF> vertices, float invalidLength) {
        if (vertices.size() != RECT_VERTEX_ID_MAX) return null;

        float x0 = vertices.get(RECT_VERTEX_ID_START).x;
        float y0 = vertices.get(RECT_VERTEX_ID_START).y;
        float x1 = vertices.get(RECT_VERTEX_ID_END).x;
        float y1 = vertices.get(RECT_VERTEX_ID_END).y;

        if (invalidLength < 0 || isValidLine(vertices, invalidLength)) {
            sValidRect.left = x0;
            sValidRect.top = y0;
            sValidRect.right = x1;
            sValidRect.bottom = y1;
            return sValidRect;
        } else if (invalidLength > 0) {
            sValidRect.left = x0;
            sValidRect.top = y0;
            if (x1 > x0) sValidRect.right = x0 + invalidLength;
            else sValidRect.right = x0 - invalidLength;
            if (y1 > y0) sValidRect.bottom = y0 + invalidLength;
            else sValidRect.bottom = y0 - invalidLength;
            return sValidRect;
        } else {
            return null;
        }
    }

    // Sorts the two corners into left, top, right and bottom, then returns them in sValidRect when
    // both sides exceed their thresholds. Otherwise, if both thresholds are positive, each short
    // side is extended from left or top to its threshold. For example, corners (10, 10) and (15,
    // 50) with threshold 30 give right 40 and bottom 50. Zero thresholds with a zero-size side
    // give null.
    private static RectF getValidRect(List<PointF> vertices, float invalidWidth, float invalidHeight) {
        if (vertices.size() != RECT_VERTEX_ID_MAX) return null;

        float x0 = vertices.get(RECT_VERTEX_ID_START).x;
        float y0 = vertices.get(RECT_VERTEX_ID_START).y;
        float x1 = vertices.get(RECT_VERTEX_ID_END).x;
        float y1 = vertices.get(RECT_VERTEX_ID_END).y;
        float left, top, right, bottom;
        left = (x0 > x1) ? x1 : x0;
        top = (y0 > y1) ? y1 : y0;
        right = (x0 > x1) ? x0 : x1;
        bottom = (y0 > y1) ? y0 : y1;

        float w = right - left;
        float h = bottom - top;
        if (w > invalidWidth && h > invalidHeight) {
            sValidRect.left = left;
            sValidRect.top = top;
            sValidRect.right = right;
            sValidRect.bottom = bottom;
            return sValidRect;
        } else if (invalidWidth > 0 && invalidHeight > 0) {
            sValidRect.left = left;
            sValidRect.top = top;
            if (w > invalidWidth) sValidRect.right = right;
            else sValidRect.right = left + invalidWidth;
            if (h > invalidHeight) sValidRect.bottom = bottom;
            else sValidRect.bottom = top + invalidHeight;
            return sValidRect;
        } else {
            return null;
        }
    }

    // False unless the element has exactly three vertices; the length must be strictly greater
    // than minLength.
    private static boolean isValidLine(List<PointF> vertices, float minLength) {
        if (vertices.size() != RECT_VERTEX_ID_MAX) return false;

        double distance = SGeometry.distance(vertices.get(RECT_VERTEX_ID_START), vertices.get(RECT_VERTEX_ID_END));
        return distance > minLength;
    }

    // Sorts the corners like getValidRect and requires both sides to strictly exceed their
    // minimums.
    private static boolean isValidRect(List<PointF> vertices, float minWidth, float minHeight) {
        if (vertices.size() != RECT_VERTEX_ID_MAX) return false;

        float x0 = vertices.get(RECT_VERTEX_ID_START).x;
        float y0 = vertices.get(RECT_VERTEX_ID_START).y;
        float x1 = vertices.get(RECT_VERTEX_ID_END).x;
        float y1 = vertices.get(RECT_VERTEX_ID_END).y;
        float left, top, right, bottom;
        left = (x0 > x1) ? x1 : x0;
        top = (y0 > y1) ? y1 : y0;
        right = (x0 > x1) ? x0 : x1;
        bottom = (y0 > y1) ? y0 : y1;
        return (right - left > minWidth && bottom - top > minHeight);
    }

    // A magnifier moves its center and radius points but leaves the anchor where it points. The
    // anchor moves too only when it coincides exactly with the start. Other kinds shift every
    // vertex in place.
    void move(float dX, float dY) {
        if (paintInfo.is(SDoodlePaint.PainterType.MAGNIFIER)) {
            if (vertices.size() == RECT_VERTEX_ID_MAX) {
                boolean flatAnchor = (vertices.get(RECT_VERTEX_ID_ANCHOR).x == vertices.get(RECT_VERTEX_ID_START).x)
                        && (vertices.get(RECT_VERTEX_ID_ANCHOR).y == vertices.get(RECT_VERTEX_ID_START).y);
                int moveBgn = RECT_VERTEX_ID_START;
                int moveEnd = flatAnchor ? RECT_VERTEX_ID_ANCHOR : RECT_VERTEX_ID_END;
                for (int i = moveBgn; i <= moveEnd; ++i) {
                    float x = vertices.get(i).x;
                    float y = vertices.get(i).y;
                    vertices.get(i).set(x + dX, y + dY);
                }
            }
        } else {
            for (PointF v : vertices) {
                float x = v.x;
                float y = v.y;
                v.set(x + dX, y + dY);
            }
        }
    }

    // Brush kinds drag only their last point, whatever id is passed. Ids out of range, including
    // -1 from onTouchHandle, are ignored.
    void moveHandle(int vertexId, float dX, float dY) {
        if (isBrushKind()) {
            vertexId = vertices.size() - 1;
        }

        if (vertexId < 0 || vertexId >= vertices.size()) return;

        float x = vertices.get(vertexId).x + dX;
        float y = vertices.get(vertexId).y + dY;
        vertices.get(vertexId).set(x, y);
    }

    // Resets the geometry, status, text and caches while keeping the id and the rest of the style.
    void clear() {
        vertices.clear();
        status = STATUS_NEW;
        paintInfo.text = "";
        mMosaicBitmap = null;
        mRectTextBounds.setEmpty();
    }

    // Returns RECT_VERTEX_ID_START for the start handle, RECT_VERTEX_ID_END for end,
    // RECT_VERTEX_ID_ANCHOR for the magnifier anchor and -1 for none. When hot zones overlap, the
    // lower id wins. Each hot zone is a HANDLE_HOT_ZONE_SIZE square centered on its handle.
    int onTouchHandle(float touchX, float touchY) {
        // Only non-brush, non-magnifier kinds get a start hot zone. Brushes get only the
        // last-point zone as END, and magnifiers get END and ANCHOR.
        RectF handle0 = null;
        RectF handle1 = null;
        RectF handle2 = null;

        if (paintInfo.is(SDoodlePaint.PainterType.MAGNIFIER)) {
            if (vertices.size() == RECT_VERTEX_ID_MAX) {
                // Also rewrites the magnifier's end point onto the horizontal through the center
                // at a radius of at least MAGNIFIER_SIZE_TOLERANCE. For example, start (100, 100)
                // and end (103, 104) are 5 px apart, so the end moves to 20 dp right of the start.
                float distance = (float) SGeometry.distance(vertices.get(RECT_VERTEX_ID_START), vertices.get(RECT_VERTEX_ID_END));
                if (distance < MAGNIFIER_SIZE_TOLERANCE) distance = MAGNIFIER_SIZE_TOLERANCE;
                float x = vertices.get(RECT_VERTEX_ID_START).x + distance;
                float y = vertices.get(RECT_VERTEX_ID_START).y;
                vertices.get(RECT_VERTEX_ID_END).set(x, y);

                float left = x - HANDLE_HOT_ZONE_SIZE / 2;
                float top = y - HANDLE_HOT_ZONE_SIZE / 2;
                float right = x + HANDLE_HOT_ZONE_SIZE / 2;
                float bottom = y + HANDLE_HOT_ZONE_SIZE / 2;
                handle1 = new RectF(left, top, right, bottom);

                left = vertices.get(RECT_VERTEX_ID_ANCHOR).x - HANDLE_HOT_ZONE_SIZE / 2;
                top = vertices.get(RECT_VERTEX_ID_ANCHOR).y - HANDLE_HOT_ZONE_SIZE / 2;
                right = vertices.get(RECT_VERTEX_ID_ANCHOR).x + HANDLE_HOT_ZONE_SIZE / 2;
                bottom = vertices.get(RECT_VERTEX_ID_ANCHOR).y + HANDLE_HOT_ZONE_SIZE / 2;
                handle2 = new RectF(left, top, right, bottom);
            }
        } else if (paintInfo.is(SDoodlePaint.PainterType.BRUSH) || paintInfo.is(SDoodlePaint.PainterType.MOSAIC_BRUSH)) {
            if (!vertices.isEmpty()) {
                float x = vertices.get(vertices.size() - 1).x;
                float y = vertices.get(vertices.size() - 1).y;
                float left = x - HANDLE_HOT_ZONE_SIZE / 2;
                float top = y - HANDLE_HOT_ZONE_SIZE / 2;
                float right = x + HANDLE_HOT_ZONE_SIZE / 2;
                float bottom = y + HANDLE_HOT_ZONE_SIZE / 2;
                handle1 = new RectF(left, top, right, bottom);
            }
        } else {
            if (vertices.size() == RECT_VERTEX_ID_MAX) {
                float x = vertices.get(RECT_VERTEX_ID_START).x;
                float y = vertices.get(RECT_VERTEX_ID_START).y;
                float left = x - HANDLE_HOT_ZONE_SIZE / 2;
                float top = y - HANDLE_HOT_ZONE_SIZE / 2;
                float right = x + HANDLE_HOT_ZONE_SIZE / 2;
                float bottom = y + HANDLE_HOT_ZONE_SIZE / 2;
                handle0 = new RectF(left, top, right, bottom);

                x = vertices.get(RECT_VERTEX_ID_END).x;
                y = vertices.get(RECT_VERTEX_ID_END).y;
                left = x - HANDLE_HOT_ZONE_SIZE / 2;
                top = y - HANDLE_HOT_ZONE_SIZE / 2;
                right = x + HANDLE_HOT_ZONE_SIZE / 2;
                bottom = y + HANDLE_HOT_ZONE_SIZE / 2;
                handle1 = new RectF(left, top, right, bottom);
            }
        }

        if (handle0 != null && handle0.contains(touchX, touchY)) return RECT_VERTEX_ID_START;
        else if ((handle1 != null) && handle1.contains(touchX, touchY)) return RECT_VERTEX_ID_END;
        else if ((handle2 != null) && handle2.contains(touchX, touchY)) return RECT_VERTEX_ID_ANCHOR;
        else return -1;
    }

    // Keeps the end point on the horizontal through the start, at the start-to-touch distance. For
    // example, start (0, 0) and touch (30, 40) put the end at (50, 0). Does nothing unless there
    // are three vertices.
    void magnifierRecordEnd(float endX, float endY) {
        if (vertices.size() != RECT_VERTEX_ID_MAX) return;

        PointF start = vertices.get(RECT_VERTEX_ID_START);
        PointF end = new PointF(endX, endY);
        float distance = (float) SGeometry.distance(start, end);
        float x1 = start.x + distance;
        vertices.get(RECT_VERTEX_ID_END).set(x1, start.y);
    }

    // The first point is always kept; later points are added only when farther than
    // PATH_DISTANCE_TOLERANCE from the last one. The return value tells the caller whether the
    // point was stored.
    boolean pathRecord(float x, float y) {
        boolean recorded;
        PointF point = new PointF(x, y);
        if (vertices.isEmpty()) {
            vertices.add(point);
            recorded = true;
        } else {
            PointF last = vertices.get(vertices.size() - 1);
            double distance = SGeometry.distance(last, point);
            if (distance > PATH_DISTANCE_TOLERANCE) {
                vertices.add(point);
                recorded = true;
            } else {
                recorded = false;
            }
        }
        return recorded;
    }

    // Appends a final point with the same spacing rule as pathRecord; an empty path is left alone.
    void setPathEndAt(float x, float y) {
        if (vertices.isEmpty()) return;
        PointF point = new PointF(x, y);
        PointF last = vertices.get(vertices.size() - 1);
        double distance = SGeometry.distance(last, point);
        if (distance > PATH_DISTANCE_TOLERANCE) {
            vertices.add(point);
        }
    }

    // Starts a new path: any earlier points are discarded.
    void setPathStartAt(float x, float y) {
        vertices.clear();
        vertices.add(new PointF(x, y));
    }

    // START resets the element to three copies of the touch point, so a new shape begins with zero
    // size. Any other id moves one vertex only when three already exist, and ids outside 1..2 are
    // ignored.
    void rectRecord(int vertexId, float x, float y) {
        if (vertexId == RECT_VERTEX_ID_START) {
            vertices.clear();
            for (int i = 0; i < RECT_VERTEX_ID_MAX; ++i) {
                vertices.add(new PointF(x, y));
            }
        } else {
            if (vertices.size() != RECT_VERTEX_ID_MAX) return;
            if (vertexId <= 0 || vertexId >= vertices.size()) return;
            vertices.get(vertexId).set(x, y);
        }
    }

    // A non-null lnPaint draws the element as a flat silhouette in lnPaint's color and width.
    // Copies go into per-instance paints so the shared statics keep this element's colors. In that
    // mode strokeWidth stays 0 and every outline pass is skipped. isExport suppresses the
    // selection frame on arrows and mosaics.
    void draw(Canvas canvas, Paint lnPaint, boolean isExport) {
        if (canvas == null || vertices.isEmpty()) return;

        // Both outline paints are configured up front, even for kinds that never draw an outline.
        Paint pathStrokePaint = getStrokePaint();
        Paint rectStrokePaint = getFillStrokePaint();

        float strokeWidth = 0;
        float validDelta = 0;
        Paint linePaint;
        Paint fillPaint;
        if (lnPaint != null) {
            // The copies keep the shared paints' cap, join and style while taking lnPaint's width
            // and color.
            mSelPaint.set(getLinePaint());
            linePaint = mSelPaint;
            linePaint.setStrokeWidth(lnPaint.getStrokeWidth());
            linePaint.setColor(lnPaint.getColor());

            mSelFillPaint.set(getFillStrokePaint());
            fillPaint = mSelFillPaint;
            fillPaint.setStrokeWidth(lnPaint.getStrokeWidth());
            fillPaint.setColor(lnPaint.getColor());
        } else {
            linePaint = getLinePaint();
            fillPaint = getFillPaint();
            strokeWidth = paintInfo.stroke;
        }

        // Rectangle-like kinds that are no longer NEW are padded up to RECT_SIZE_TOLERANCE, so a
        // settled shape never collapses to nothing.
        if (status != STATUS_NEW) validDelta = RECT_SIZE_TOLERANCE;

        // The wider outline is drawn first so the main stroke sits on top of it.
        if (paintInfo.is(SDoodlePaint.PainterType.BRUSH)) {
            Path path = SCanvas.getDoodlePath(vertices);
            if (path == null) return;
            if (strokeWidth > 0) canvas.drawPath(path, pathStrokePaint);
            canvas.drawPath(path, linePaint);
        } else if (paintInfo.is(SDoodlePaint.PainterType.LINE)) {
            // Lines that are no longer NEW are stretched to at least LINE_SIZE_TOLERANCE on each
            // axis by getValidLine.
            float validLineDelta = (status == STATUS_NEW) ? 0 : LINE_SIZE_TOLERANCE;
            RectF line = getValidLine(vertices, validLineDelta);
            if (line == null) return;
            if (strokeWidth > 0) canvas.drawLine(line.left, line.top, line.right, line.bottom, pathStrokePaint);
            canvas.drawLine(line.left, line.top, line.right, line.bottom, linePaint);
        } else if (paintInfo.is(SDoodlePaint.PainterType.RECT)) {
            RectF rect = getValidRect(vertices, validDelta, validDelta);
            if (rect == null) return;
            if (strokeWidth > 0) canvas.drawRect(rect, pathStrokePaint);
            canvas.drawRect(rect, linePaint);
        } else if (paintInfo.is(SDoodlePaint.PainterType.ROUND_RECT)) {
            RectF rect = getValidRect(vertices, validDelta, validDelta);
            if (rect == null) return;
            sPath.reset();
            float r = SScreen.dpToPx(paintInfo.radius);
            sRectF.set(rect);
            sPath.addRoundRect(sRectF, r, r, Path.Direction.CW);
            if (strokeWidth > 0) canvas.drawPath(sPath, pathStrokePaint);
            canvas.drawPath(sPath, linePaint);
        } else if (paintInfo.is(SDoodlePaint.PainterType.CIRCLE)) {
            RectF rect = getValidRect(vertices, validDelta, validDelta);
            if (rect == null) return;
            sRectF.set(rect);
            if (strokeWidth > 0) canvas.drawOval(sRectF, pathStrokePaint);
            canvas.drawOval(sRectF, linePaint);
        } else if (paintInfo.is(SDoodlePaint.PainterType.TEXT) ||
                paintInfo.is(SDoodlePaint.PainterType.TEXT_GB) ||
                paintInfo.is(SDoodlePaint.PainterType.TEXT_WB)) {
            // A settled text box is at least one text size plus both margins in each direction,
            // enough room for one line.
            float textSize = SScreen.dpToPx(paintInfo.size);
            float invalidWidth = 0;
            float invalidHeight = 0;
            if (status != STATUS_NEW) {
                invalidWidth = textSize + TEXT_MARGIN * 2;
                invalidHeight = textSize + TEXT_MARGIN * 2;
            }
            RectF rect = getValidRect(vertices, invalidWidth, invalidHeight);
            if (rect == null) return;
            Paint textPaint = getTextPaint();
            Paint textStrokePaint = getTextStrokePaint();
            Paint textBgPaint = null;
            // In silhouette mode, the text paint only measures layout, since drawText is skipped
            // below. The background is filled with the silhouette paint, so the box appears as a
            // solid block.
            if (lnPaint != null) {
                mSelTextPaint.set(getTextPaint());
                textPaint = mSelTextPaint;
                textPaint.setColor(fillPaint.getColor());
                textStrokePaint = null;
                textBgPaint = fillPaint;
            } else {
                if (paintInfo.is(SDoodlePaint.PainterType.TEXT_GB)) {
                    textBgPaint = getTextBgPaint(SDoodlePaint.DEFAULT_TEXT_GB_COLOR);
                } else if (paintInfo.is(SDoodlePaint.PainterType.TEXT_WB)) {
                    textBgPaint = getTextBgPaint(SDoodlePaint.DEFAULT_TEXT_WB_COLOR);
                } else {
                    // Plain text while NEW gets its rounded box outlined in the handle line style,
                    // since that paint strokes.
                    if (status == STATUS_NEW) textBgPaint = sHandleLinePaint;
                }
            }
            // Text that is not NORMAL keeps the box size, while NORMAL text shrinks to its
            // laid-out lines. rect is the shared sValidRect and may be resized here. The leading
            // is this element's, so the box fits the lines drawText places below.
            sTextLeading = getTextLeading(paintInfo.size);
            // A negative return value is never produced; lineEndArr is null only when drawTextBg
            // returns early, and drawText then draws nothing.
            int[] lineEndArr = drawTextBg(canvas, paintInfo.text, rect, status != STATUS_NORMAL, textPaint, textBgPaint);

            // Writes the possibly shrunk box back into the start and end vertices while keeping
            // which corner was dragged where. For example, a start right of its end gets
            // rect.right, so handles and hit tests follow the box.
            PointF point0 = vertices.get(RECT_VERTEX_ID_START);
            PointF point1 = vertices.get(RECT_VERTEX_ID_END);
            if (point0.x > point1.x) {
                point0.x = rect.right;
                point1.x = rect.left;
            } else {
                point0.x = rect.left;
                point1.x = rect.right;
            }

            if (point0.y > point1.y) {
                point0.y = rect.bottom;
                point1.y = rect.top;
            } else {
                point0.y = rect.top;
                point1.y = rect.bottom;
            }

            if (lnPaint == null) {
                getTextBounds(sRectF, rect);
                Log.i(TAG, "width: " + sRectF.width() + "," + point0.x + "," + point1.x);
                drawText(canvas, paintInfo.text, lineEndArr, sRectF, textPaint, textStrokePaint);
            }

            // Records the inner text area for callers of getTextBounds().
            getTextBounds(mRectTextBounds, rect);
        } else if (paintInfo.is(SDoodlePaint.PainterType.ARROW_CHIC) ||
                paintInfo.is(SDoodlePaint.PainterType.ARROW_THICK) ||
                paintInfo.is(SDoodlePaint.PainterType.ARROW_THIN) ||
                paintInfo.is(SDoodlePaint.PainterType.ARROW_PIN)) {
            if (vertices.size() != RECT_VERTEX_ID_MAX) return;
            float validLineDelta = (status == STATUS_NEW) ? 0 : LINE_SIZE_TOLERANCE;
            RectF line = getValidLine(vertices, validLineDelta);
            if (line == null) return;
            // In normal mode the outline paint slot holds the fill-and-stroke paint, or null when
            // there is no stroke. The three paints go to SArrows.drawArrow in this order.
            if (lnPaint == null) {
                linePaint = (strokeWidth > 0) ? rectStrokePaint : null;
            }

            mArrowPaints[0] = fillPaint;
            mArrowPaints[1] = linePaint;
            mArrowPaints[2] = null;
            // The third paint adds a selection outline only for a selected arrow outside an export,
            // 1.5 dp plus twice the stroke wide.
            if (!isExport && status == STATUS_SELECTED) {
                mArrowSelPaint.set(sHandleLinePaint);
                mArrowSelPaint.setStrokeWidth(SScreen.dpToPx(1.5f + strokeWidth * 2));
                mArrowPaints[2] = mArrowSelPaint;
            }
            // Copies the line ends out of the shared sValidRect into this element's own points
            // before handing them to SArrows.
            mArrowPointStart.set(line.left, line.top);
            mArrowPointEnd.set(line.right, line.bottom);
            SArrows.drawArrow(canvas, paintInfo.getArrowId(), mArrowPointStart, mArrowPointEnd, paintInfo.size, mArrowPaints);
        } else if (paintInfo.is(SDoodlePaint.PainterType.FILL_RECT)) {
            RectF rect = getValidRect(vertices, validDelta, validDelta);
            if (rect == null) return;
            // The fill-and-stroke outline goes first so the fill covers its inner half.
            if (strokeWidth > 0) canvas.drawRect(rect, rectStrokePaint);
            canvas.drawRect(rect, fillPaint);
        } else if (paintInfo.is(SDoodlePaint.PainterType.FILL_ROUND_RECT)) {
            RectF rect = getValidRect(vertices, validDelta, validDelta);
            if (rect == null) return;
            sPath.reset();
            float r = SScreen.dpToPx(paintInfo.radius);
            sRectF.set(rect);
            sPath.addRoundRect(sRectF, r, r, Path.Direction.CW);
            if (strokeWidth > 0) canvas.drawPath(sPath, rectStrokePaint);
            canvas.drawPath(sPath, fillPaint);
        } else if (paintInfo.is(SDoodlePaint.PainterType.FILL_CIRCLE)) {
            RectF rect = getValidRect(vertices, validDelta, validDelta);
            if (rect == null) return;
            sRectF.set(rect);
            if (strokeWidth > 0) canvas.drawOval(sRectF, rectStrokePaint);
            canvas.drawOval(sRectF, fillPaint);
        } else if (paintInfo.is(SDoodlePaint.PainterType.MOSAIC_BRUSH)) {
            // Mosaic brush: the path bounds are grown by the brush width in dp so the thick stroke
            // fits, then clamped to viewRect so the bitmap covers only the shown picture.
            Path path = SCanvas.getDoodlePath(vertices);
            if (path == null || background == null) return;
            if (lnPaint == null) {
                path.computeBounds(sRectF, false);
                float delta = SScreen.dpToPx(paintInfo.size);
                sRectF.left -= delta;
                sRectF.top -= delta;
                sRectF.right += delta;
                sRectF.bottom += delta;
                if (sRectF.left < viewRect.left) sRectF.left = viewRect.left;
                if (sRectF.right > viewRect.right) sRectF.right = viewRect.right;
                if (sRectF.top < viewRect.top) sRectF.top = viewRect.top;
                if (sRectF.bottom > viewRect.bottom) sRectF.bottom = viewRect.bottom;
                // Anything not NORMAL rebuilds the mosaic on every draw, and a NORMAL element
                // reuses its cached bitmap.
                if (status != STATUS_NORMAL) {
                    mMosaicBitmap = null;
                }
                generateMosaicBitmap(sRectF, path, mColorCallback);
                if (mMosaicBitmap != null) {
                    canvas.drawBitmap(mMosaicBitmap, sRectF.left, sRectF.top, fillPaint);
                }
            } else {
                // Silhouette mode draws the bare path in the silhouette paint instead of mosaic
                // cells.
                canvas.drawPath(path, linePaint);
            }

        } else if (paintInfo.is(SDoodlePaint.PainterType.MOSAIC_RECT)) {
            RectF rect = getValidRect(vertices, validDelta, validDelta);
            if (rect == null || background == null) return;
            // Not NORMAL means the mosaic is rebuilt from the current rectangle on every draw.
            if (status != STATUS_NORMAL) mMosaicBitmap = null;
            if (lnPaint == null) {
                sRectF.set(rect);
                generateMosaicBitmap(sRectF, null, mColorCallback);
                if (mMosaicBitmap != null) {
                    canvas.drawBitmap(mMosaicBitmap, rect.left, rect.top, fillPaint);
                    // While being edited on screen, a frame is drawn outside the mosaic, outset by
                    // the stroke width converted from dp.
                    if (!isExport && status != STATUS_NORMAL) {
                        strokeWidth = SScreen.dpToPx(strokeWidth);
                        sRectF.set(rect.left - strokeWidth, rect.top - strokeWidth, rect.right + strokeWidth, rect.bottom + strokeWidth);
                        canvas.drawRect(sRectF, sHandleLinePaint);
                    }
                }
            } else {
                canvas.drawRect(rect, fillPaint);
            }
        } else if (paintInfo.is(SDoodlePaint.PainterType.MOSAIC_CIRCLE)) {
            RectF rect = getValidRect(vertices, validDelta, validDelta);
            if (rect == null || background == null) return;
            if (status != STATUS_NORMAL) mMosaicBitmap = null;
            sRectF.set(rect);
            if (lnPaint == null) {
                generateMosaicBitmap(sRectF, null, mColorCallback);
                if (mMosaicBitmap != null) {
                    canvas.drawBitmap(mMosaicBitmap, rect.left, rect.top, fillPaint);
                }
                if (!isExport && status != STATUS_NORMAL) {
                    strokeWidth = SScreen.dpToPx(strokeWidth);
                    sRectF.set(rect.left - strokeWidth, rect.top - strokeWidth, rect.right + strokeWidth, rect.bottom + strokeWidth);
                    canvas.drawRect(sRectF, sHandleLinePaint);
                }
            } else {
                canvas.drawOval(sRectF, fillPaint);
            }
        } else if (paintInfo.is(SDoodlePaint.PainterType.MAGNIFIER)) {
            // Magnifier vertices: START is the lens center, END marks the radius, and ANCHOR is
            // the spot being magnified.
            if (vertices.size() != RECT_VERTEX_ID_MAX) return;
            if (background == null) return;
            float lineDelta = (status == STATUS_NEW) ? 0 : MAGNIFIER_SIZE_TOLERANCE;
            RectF line = getValidLine(vertices, lineDelta);
            if (line == null) return;
            sPointF.set(line.right, line.bottom);
            PointF centerPoint = vertices.get(RECT_VERTEX_ID_START);
            PointF anchorPoint = vertices.get(RECT_VERTEX_ID_ANCHOR);
            float radius = (float) SGeometry.distance(centerPoint, sPointF);
            float size = paintInfo.size;
            float stroke = paintInfo.stroke;
            paintInfo.size = 0f;
            paintInfo.stroke = 1;
            // A connector runs from the anchor to the lens center, and a dot of radius
            // MAGNIFIER_ANCHOR_R marks the anchor.
            canvas.drawLine(anchorPoint.x, anchorPoint.y, centerPoint.x, centerPoint.y, rectStrokePaint);
            sRectF.set(anchorPoint.x - MAGNIFIER_ANCHOR_R,
                    anchorPoint.y - MAGNIFIER_ANCHOR_R,
                    anchorPoint.x + MAGNIFIER_ANCHOR_R,
                    anchorPoint.y + MAGNIFIER_ANCHOR_R);
            canvas.drawOval(sRectF, fillPaint);
            // The lens circle's radius is the distance from the center to the end point.
            sRectF.set(centerPoint.x - radius,
                    centerPoint.y - radius,
                    centerPoint.x + radius,
                    centerPoint.y + radius);
            paintInfo.stroke = stroke;
            if (lnPaint == null) {
                // The outline ring is drawn, then the zoomed content from around the anchor.
                // paintInfo.size serves as the zoom factor, so it must be restored before this
                // call; a size of 1 or less draws no content.
                canvas.drawOval(sRectF, pathStrokePaint);
                paintInfo.size = size;
                drawMagnifier(canvas, sRectF, background, viewRect, anchorPoint.x, anchorPoint.y, paintInfo.size, fillPaint, sShapePaint);
            } else {
                // Silhouette mode shows the lens as a solid disc.
                canvas.drawOval(sRectF, fillPaint);
                paintInfo.size = size;
            }
        }
    }

    // Overlays selection feedback: the shape's outline in the handle line paint plus handle dots
    // at its draggable points. It is meant to be drawn over the result of draw. Sizes use the same
    // tolerances as draw, so the frame matches the drawn shape.
    void drawSelected(Canvas canvas) {
        if (canvas == null || vertices.isEmpty()) return;

        float validDelta = 0;
        if (status != STATUS_NEW) validDelta = RECT_SIZE_TOLERANCE;

        if (paintInfo.is(SDoodlePaint.PainterType.BRUSH)
                || paintInfo.is(SDoodlePaint.PainterType.MOSAIC_BRUSH)) {
            // Brush kinds show the whole path and one handle on the last point, the only point
            // moveHandle drags for them.
            Path path = SCanvas.getDoodlePath(vertices);
            if (path == null) return;
            canvas.drawPath(path, sHandleLinePaint);
            drawHandle(canvas, vertices.get(vertices.size() - 1).x, vertices.get(vertices.size() - 1).y);
        } else if (paintInfo.is(SDoodlePaint.PainterType.LINE)) {
            float validLineDelta = (status == STATUS_NEW) ? 0 : LINE_SIZE_TOLERANCE;
            RectF line = getValidLine(vertices, validLineDelta);
            if (line == null) return;
            canvas.drawLine(line.left, line.top, line.right, line.bottom, sHandleLinePaint);
            drawHandle(canvas, line.left, line.top);
            drawHandle(canvas, line.right, line.bottom);
        } else if (paintInfo.is(SDoodlePaint.PainterType.RECT)) {
            RectF rect = getValidRect(vertices, validDelta, validDelta);
            if (rect == null) return;
            canvas.drawRect(rect, sHandleLinePaint);
            drawHandle(canvas, vertices.get(RECT_VERTEX_ID_START).x, vertices.get(RECT_VERTEX_ID_START).y);
            drawHandle(canvas, vertices.get(RECT_VERTEX_ID_END).x, vertices.get(RECT_VERTEX_ID_END).y);
        } else if (paintInfo.is(SDoodlePaint.PainterType.ROUND_RECT)) {
            RectF rect = getValidRect(vertices, validDelta, validDelta);
            if (rect == null) return;
            sPath.reset();
            float r = SScreen.dpToPx(paintInfo.radius);
            sRectF.set(rect);
            sPath.addRoundRect(sRectF, r, r, Path.Direction.CW);
            canvas.drawPath(sPath, sHandleLinePaint);
            drawHandle(canvas, vertices.get(RECT_VERTEX_ID_START).x, vertices.get(RECT_VERTEX_ID_START).y);
            drawHandle(canvas, vertices.get(RECT_VERTEX_ID_END).x, vertices.get(RECT_VERTEX_ID_END).y);
        } else if (paintInfo.is(SDoodlePaint.PainterType.CIRCLE)
                || paintInfo.is(SDoodlePaint.PainterType.MOSAIC_CIRCLE)) {
            RectF rect = getValidRect(vertices, validDelta, validDelta);
            if (rect == null) return;
            sRectF.set(rect);
            canvas.drawOval(sRectF, sHandleLinePaint);
            drawHandle(canvas, vertices.get(RECT_VERTEX_ID_START).x, vertices.get(RECT_VERTEX_ID_START).y);
            drawHandle(canvas, vertices.get(RECT_VERTEX_ID_END).x, vertices.get(RECT_VERTEX_ID_END).y);
        } else if (paintInfo.is(SDoodlePaint.PainterType.TEXT) ||
                paintInfo.is(SDoodlePaint.PainterType.TEXT_GB) ||
                paintInfo.is(SDoodlePaint.PainterType.TEXT_WB)) {
            // Text boxes always use the one-line minimum here, even while NEW. The vertices were
            // already snapped to the box edges by draw.
            float invalidWidth = SScreen.dpToPx(paintInfo.size) + TEXT_MARGIN * 2;
            float invalidHeight = SScreen.dpToPx(paintInfo.size) + TEXT_MARGIN * 2;
            RectF rect = getValidRect(vertices, invalidWidth, invalidHeight);

            if (rect == null) return;

            float r = SScreen.dpToPx(SDoodlePaint.DEFAULT_TEXT_BG_RADIUS);
            sPath.reset();
            sRectF.set(rect);
            sPath.addRoundRect(sRectF, r, r, Path.Direction.CW);
            canvas.drawPath(sPath, sHandleLinePaint);

            drawHandle(canvas, vertices.get(RECT_VERTEX_ID_START).x, vertices.get(RECT_VERTEX_ID_START).y);
            drawHandle(canvas, vertices.get(RECT_VERTEX_ID_END).x, vertices.get(RECT_VERTEX_ID_END).y);
        } else if (paintInfo.is(SDoodlePaint.PainterType.ARROW_CHIC) ||
                paintInfo.is(SDoodlePaint.PainterType.ARROW_THICK) ||
                paintInfo.is(SDoodlePaint.PainterType.ARROW_THIN) ||
                paintInfo.is(SDoodlePaint.PainterType.ARROW_PIN)) {
            // Arrows show only their two end handles, since draw adds their own selection outline.
            if (vertices.size() != RECT_VERTEX_ID_MAX) return;
            float validLineDelta = (status == STATUS_NEW) ? 0 : LINE_SIZE_TOLERANCE;
            RectF line = getValidLine(vertices, validLineDelta);
            if (line == null) return;
            drawHandle(canvas, line.left, line.top);
            drawHandle(canvas, line.right, line.bottom);
        } else if (paintInfo.is(SDoodlePaint.PainterType.FILL_RECT)
                || paintInfo.is(SDoodlePaint.PainterType.FILL_CIRCLE)
                || paintInfo.is(SDoodlePaint.PainterType.MOSAIC_RECT)) {
            // The frame is outset by the stroke width so it encloses the outline drawn around
            // filled shapes.
            RectF rect = getValidRect(vertices, validDelta, validDelta);
            if (rect == null) return;
            float strokeWidth = SScreen.dpToPx(paintInfo.stroke);
            sRectF.set(rect.left - strokeWidth, rect.top - strokeWidth, rect.right + strokeWidth, rect.bottom + strokeWidth);
            canvas.drawRect(sRectF, sHandleLinePaint);
            drawHandle(canvas, vertices.get(RECT_VERTEX_ID_START).x, vertices.get(RECT_VERTEX_ID_START).y);
            drawHandle(canvas, vertices.get(RECT_VERTEX_ID_END).x, vertices.get(RECT_VERTEX_ID_END).y);
        } else if (paintInfo.is(SDoodlePaint.PainterType.FILL_ROUND_RECT)) {
            RectF rect = getValidRect(vertices, validDelta, validDelta);
            if (rect == null) return;
            sPath.reset();
            float r = SScreen.dpToPx(paintInfo.radius);
            float strokeWidth = SScreen.dpToPx(paintInfo.stroke);
            sRectF.set(rect.left - strokeWidth, rect.top - strokeWidth, rect.right + strokeWidth, rect.bottom + strokeWidth);
            sPath.addRoundRect(sRectF, r, r, Path.Direction.CW);
            canvas.drawPath(sPath, sHandleLinePaint);
            drawHandle(canvas, vertices.get(RECT_VERTEX_ID_START).x, vertices.get(RECT_VERTEX_ID_START).y);
            drawHandle(canvas, vertices.get(RECT_VERTEX_ID_END).x, vertices.get(RECT_VERTEX_ID_END).y);
        } else if (paintInfo.is(SDoodlePaint.PainterType.MAGNIFIER)) {
            // Handles sit on the anchor and on the lens rim straight right of the center, matching
            // the hot zones in onTouchHandle.
            if (vertices.size() != RECT_VERTEX_ID_MAX) return;
            if (background == null) return;
            float lineDelta = (status == STATUS_NEW) ? 0 : MAGNIFIER_SIZE_TOLERANCE;
            RectF line = getValidLine(vertices, lineDelta);
            if (line == null) return;
            sPointF.set(line.right, line.bottom);
            PointF centerPoint = vertices.get(RECT_VERTEX_ID_START);
            PointF anchorPoint = vertices.get(RECT_VERTEX_ID_ANCHOR);
            float radius = (float) SGeometry.distance(centerPoint, sPointF);
            drawHandle(canvas, anchorPoint.x, anchorPoint.y);
            drawHandle(canvas, centerPoint.x + radius, centerPoint.y);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor. The mosaic bitmap and text bounds are
        // not written.
        dest.writeInt(this.id);
        dest.writeParcelable(this.paintInfo, flags);
        dest.writeInt(this.status);
        dest.writeParcelableArray(this.vertices.toArray(new PointF[0]), flags);
    }

    // Restyles the handle dots and selection lines for every element at once; sizes are in dp. A
    // radius of 0 or less ignores all the arguments.
    static void setupHandle(float r, int bg, float strokeWidth, int strokeColor, int pathColor, float pathWidth) {
        if (r > 0) {
            sHandleR = SScreen.dpToPx(r);
            sHandlePaint.setColor(bg);
            sHandleStrokePaint.setColor(strokeColor);
            sHandleStrokePaint.setStrokeWidth(SScreen.dpToPx(strokeWidth));
            sHandleLinePaint.setColor(pathColor);
            sHandleLinePaint.setStrokeWidth(SScreen.dpToPx(pathWidth));
        }
    }

    // Reports whether the element is big enough to keep, using the same tolerances draw pads to.
    // Brushes need at least two points. A magnifier counts only with three vertices and a
    // background. Kinds not listed are invalid.
    boolean isValid() {
        boolean valid = false;
        if (paintInfo.is(SDoodlePaint.PainterType.BRUSH)
                || paintInfo.is(SDoodlePaint.PainterType.MOSAIC_BRUSH)) {
            valid = (vertices.size() > 1);
        } else if (paintInfo.is(SDoodlePaint.PainterType.LINE)
                || paintInfo.is(SDoodlePaint.PainterType.ARROW_CHIC)
                || paintInfo.is(SDoodlePaint.PainterType.ARROW_THICK)
                || paintInfo.is(SDoodlePaint.PainterType.ARROW_THIN)
                || paintInfo.is(SDoodlePaint.PainterType.ARROW_PIN)) {
            valid = isValidLine(vertices, LINE_SIZE_TOLERANCE);
        } else if (paintInfo.is(SDoodlePaint.PainterType.RECT)
                || paintInfo.is(SDoodlePaint.PainterType.ROUND_RECT)
                || paintInfo.is(SDoodlePaint.PainterType.CIRCLE)
                || paintInfo.is(SDoodlePaint.PainterType.FILL_RECT)
                || paintInfo.is(SDoodlePaint.PainterType.FILL_CIRCLE)
                || paintInfo.is(SDoodlePaint.PainterType.MOSAIC_RECT)
                || paintInfo.is(SDoodlePaint.PainterType.MOSAIC_CIRCLE)) {
            valid = isValidRect(vertices, RECT_SIZE_TOLERANCE, RECT_SIZE_TOLERANCE);
        } else if ((paintInfo.is(SDoodlePaint.PainterType.TEXT)
                || paintInfo.is(SDoodlePaint.PainterType.TEXT_GB)
                || paintInfo.is(SDoodlePaint.PainterType.TEXT_WB))) {
            float invalidWidth = SScreen.dpToPx(paintInfo.size) + TEXT_MARGIN * 2;
            float invalidHeight = SScreen.dpToPx(paintInfo.size) + TEXT_MARGIN * 2;
            valid = isValidRect(vertices, invalidWidth, invalidHeight);
        } else if (paintInfo.is(SDoodlePaint.PainterType.MAGNIFIER)
                && vertices.size() == RECT_VERTEX_ID_MAX
                && background != null) {
            valid = isValidLine(vertices, MAGNIFIER_SIZE_TOLERANCE);
        }

        return valid;
    }

    boolean isTextKind() {
        return paintInfo.is(SDoodlePaint.PainterType.TEXT)
                || paintInfo.is(SDoodlePaint.PainterType.TEXT_GB)
                || paintInfo.is(SDoodlePaint.PainterType.TEXT_WB);
    }

    // True for the kinds that use three indexed vertices instead of a polyline.
    boolean isRectBoundKind() {
        return paintInfo.is(SDoodlePaint.PainterType.LINE)
                || paintInfo.is(SDoodlePaint.PainterType.RECT)
                || paintInfo.is(SDoodlePaint.PainterType.ROUND_RECT)
                || paintInfo.is(SDoodlePaint.PainterType.CIRCLE)
                || paintInfo.is(SDoodlePaint.PainterType.TEXT)
                || paintInfo.is(SDoodlePaint.PainterType.TEXT_GB)
                || paintInfo.is(SDoodlePaint.PainterType.TEXT_WB)
                || paintInfo.is(SDoodlePaint.PainterType.ARROW_CHIC)
                || paintInfo.is(SDoodlePaint.PainterType.ARROW_THICK)
                || paintInfo.is(SDoodlePaint.PainterType.ARROW_THIN)
                || paintInfo.is(SDoodlePaint.PainterType.ARROW_PIN)
                || paintInfo.is(SDoodlePaint.PainterType.FILL_RECT)
                || paintInfo.is(SDoodlePaint.PainterType.FILL_ROUND_RECT)
                || paintInfo.is(SDoodlePaint.PainterType.FILL_CIRCLE)
                || paintInfo.is(SDoodlePaint.PainterType.MOSAIC_RECT)
                || paintInfo.is(SDoodlePaint.PainterType.MOSAIC_CIRCLE)
                || paintInfo.is(SDoodlePaint.PainterType.MAGNIFIER);
    }

    // Brush kinds store a free polyline; moveHandle and the hit tests treat only their last point
    // as a handle.
    boolean isBrushKind() {
        return paintInfo.is(SDoodlePaint.PainterType.BRUSH)
                || paintInfo.is(SDoodlePaint.PainterType.MOSAIC_BRUSH);
    }

    // Returns the live field, which the next text draw updates in place.
    RectF getTextBounds() {
        return mRectTextBounds;
    }

}
