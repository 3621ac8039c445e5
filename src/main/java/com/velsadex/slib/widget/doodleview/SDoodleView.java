/*
 * An Android view for drawing and editing shapes, brush paths and text over a background bitmap or
 * colour. It keeps a list of finished elements and one element in progress (mCurPaintElement).
 * onTouchEvent picks a mode on ACTION_DOWN and stores it in mOptStatus, and ACTION_MOVE and
 * ACTION_UP act on that mode. Hit testing reads an RGB565 selection bitmap that drawToCanvas
 * repaints on each frame, with every element drawn in a colour made from its id. Finished and
 * selected elements go to index 0, and drawing runs from the end of the list, so index 0 is on
 * top. backup and restore turn the state into Gson JSON and back, and getBitmap renders an export
 * at the background's fitted size.
 */
package com.velsadex.slib.widget.doodleview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.Gson;
import com.velsadex.slib.android.SGestureDetector;
import com.velsadex.slib.graphics.SColors;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.STextEditor;

import java.util.ArrayList;
import java.util.List;

public class SDoodleView extends View {
    private final static String TAG = "SDoodleView";
    private final static boolean DEBUG = false;

    /**
     * The touch mode is set on ACTION_DOWN. The three HANDLE modes map to the RECT_VERTEX_ID_*
     * handles, MOVE drags the whole selected element and GESTURE marks events taken by the gesture
     * helper. DOODLE means drawing and is also the idle mode that every ACTION_UP in the switch
     * restores.
     */
    private static final int OPT_STATUS_DOODLE = 0;
    private static final int OPT_STATUS_HANDLE_START = 1;
    private static final int OPT_STATUS_HANDLE_END = 2;
    private static final int OPT_STATUS_MOVE = 3;
    private static final int OPT_STATUS_HANDLE_ANCHOR = 4;
    private static final int OPT_STATUS_GESTURE = 5;

    /**
     * This is the stroke width of mSelectionPaint, the paint passed to each element's draw call on
     * the hit-test bitmap.
     */
    private static final float SELECTION_AREA_SIZE = SScreen.dp2Px(36);

    /**
     * Pass this to setElementListSize. enoughElementListSize treats any negative limit as no
     * limit.
     */
    public static final int PAINT_ELEMENT_LIST_SIZE_UNLIMITED = -1;

    private static final int DEFAULT_BG_COLOR = Color.LTGRAY;

    private SGestureDetector.Helper mGestureHelper;
    /**
     * Stays true until the view has a positive width. While it is true, onTouchEvent returns false
     * and ignores touches.
     */
    private boolean mLayoutPending;

    /**
     * Callbacks fired after committed changes: selected from select, modified after a move, a
     * handle drag or a text edit, deleted from delete or an emptied text, and appended from
     * addNewElement.
     */
    public interface OnContentChangedListener {
        void selected(SDoodlePaint paint);
        void modified(SDoodlePaint paint, PointF[] vertices);
        void deleted(SDoodlePaint paint);
        void appended(SDoodlePaint paint);
    }
    private OnContentChangedListener mOnContentChangedListener;

    private Bitmap mBmpBackground;
    private boolean mInMaskMode = false;
    private Bitmap mBmpMask;
    private int mMaskColor = SDoodlePaint.DEFAULT_MASK_COLOR;
    /**
     * This is the hit-test bitmap at view size. drawBackground creates it lazily and
     * setBmpBackground drops it so it is built again.
     */
    private Bitmap mBmpSelection;
    /**
     * A value of -1 means nothing is selected. select moves the chosen element to the front, so a
     * selection made there is index 0.
     */
    private int mSelectedIndex = -1;
    private int mBgColor = DEFAULT_BG_COLOR;

    private int mOptStatus = OPT_STATUS_DOODLE;
    /**
     * The last touch position during a move or handle drag. Each event applies only the delta from
     * it and then overwrites it.
     */
    private float mMoveStartX, mMoveStartY;
    /**
     * The element under the finger at ACTION_DOWN. ACTION_MOVE clears it if the finger leaves that
     * element, and ACTION_UP selects it if the finger is still on it, which turns a tap into a
     * selection.
     */
    private int mToSelectIndex = -1;

    private Paint mPaint = new Paint();

    /**
     * The area the background occupies, worked out again on every drawBackground call.
     * drawToCanvas limits its layer to it, and getBitmap crops to it.
     */
    private RectF mViewRect = new RectF();
    private Rect mRect = new Rect();
    private Canvas mCanvasMask = new Canvas();
    private Paint mClearPaint;
    private Paint mMaskPaint;
    private Canvas mCanvasSel = new Canvas();
    private Paint mSelectionPaint;

    /**
     * Index 0 is the top-most element. mCurPaintElement is not in this list until addNewElement
     * copies it in.
     */
    private ArrayList<SPaintElement> mPaintElementList;
    private SPaintElement mCurPaintElement;
    private int mPaintElementListSize = PAINT_ELEMENT_LIST_SIZE_UNLIMITED;

    private STextEditor mSteInput;

    public SDoodleView(Context context) {
        this(context, null);
    }

    public SDoodleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SDoodleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The four-argument View constructor only exists from API 21.
     */
    @TargetApi(21)
    public SDoodleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * The CLEAR paint wipes the mask bitmap before each frame. The DST_OUT paint then cuts the
     * mask strokes out of the mask-colour layer.
     */
    private void init( ) {
        mClearPaint = new Paint();
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mMaskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        mSelectionPaint = new Paint();
        mSelectionPaint.setStrokeWidth(SELECTION_AREA_SIZE);

        mPaintElementList = new ArrayList<>();
        mCurPaintElement = new SPaintElement();

        // Setup runs now only if the view already has a width. Otherwise the listener below runs
        // it once, on the first layout that gives a positive width, and clears mLayoutPending.
        if (getWidth() > 0) {
            mLayoutPending = false;
            setupViews();
        } else {
            mLayoutPending = true;
        }

        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (mLayoutPending && getWidth() > 0) {
                    mLayoutPending = false;
                    setupViews();
                }
            }
        });
    }

    private void setupViews() {

    }

    @Override
    public void onDraw(Canvas canvas) {
        drawBackground(canvas);

        // mViewRect is empty when the view or the fitted background has no area, so only the
        // background is drawn.
        if (mViewRect.isEmpty()) {
            return;
        }

        drawToCanvas(canvas, false);

        if (mSelectedIndex >= 0 && mSelectedIndex < mPaintElementList.size()) {
            SPaintElement el = mPaintElementList.get(mSelectedIndex);
            el.drawSelected(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mLayoutPending) {
            return false;
        }

        // A disabled view takes the event but does nothing with it.
        if (!isEnabled() ) {
            return true;
        }

        // A touch while the editor is open only dismisses it. Returning false on ACTION_DOWN means
        // the rest of that gesture is not delivered here.
        if (mSteInput != null && mSteInput.isOpened()) {
            mSteInput.dismiss();
            return false;
        }

        float x = event.getX();
        float y = event.getY();
        boolean isHandled = false;

        // A multi-touch event counts as a gesture at once, without going to the helper's
        // onTouchEvent; otherwise the helper decides. A gesture event skips the switch below, so
        // mOptStatus stays GESTURE until a non-gesture ACTION_UP resets it.
        if (mGestureHelper != null) {
            boolean isGesture = mGestureHelper.isMultiTouched(event);
            if (!isGesture) {
                isGesture = mGestureHelper.onTouchEvent(event);
            }

            if (isGesture) {
                mOptStatus = OPT_STATUS_GESTURE;
                isHandled = true;
            }
        }

        if (!isHandled) {

            SPaintElement el = null;

            // The selected element is read again on each event from mSelectedIndex, so it follows
            // any change made by select or delete.
            if (mSelectedIndex >= 0 && mSelectedIndex < mPaintElementList.size()) {
                el = mPaintElementList.get(mSelectedIndex);
            }

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    //get handle
                    int handleId = -1;

                    if (el != null) {
                        handleId = el.onTouchHandle(x, y);
                    }
                    if (handleId >= 0) {
                        // A handle on a brush element starts no handle drag. The mode becomes
                        // DOODLE, and isHandled stops the start-of-path step below from running.
                        if (el.paintInfo.is(SDoodlePaint.PainterType.BRUSH)) {
                            mOptStatus = OPT_STATUS_DOODLE;
                            isHandled = true;
                        } else {
                            if (handleId == SPaintElement.RECT_VERTEX_ID_ANCHOR) {
                                mOptStatus = OPT_STATUS_HANDLE_ANCHOR;
                            } else if (handleId == SPaintElement.RECT_VERTEX_ID_START) {
                                mOptStatus = OPT_STATUS_HANDLE_START;
                            } else {
                                mOptStatus = OPT_STATUS_HANDLE_END;
                            }
                            mMoveStartX = x;
                            mMoveStartY = y;
                            isHandled = true;
                        }
                    }
                    //check selection, maybe canceled selection or move selected
                    else {
                        // This is recorded even when nothing is selected, so ACTION_UP can select
                        // the element on a tap.
                        mToSelectIndex = getOnTouchedElementIndex(x, y);
                        if (mSelectedIndex >= 0) {
                            if (mToSelectIndex == mSelectedIndex) {
                                mMoveStartX = x;
                                mMoveStartY = y;
                                mOptStatus = OPT_STATUS_MOVE;
                                isHandled = true;
                            } else {
                                // A touch away from the selected element drops the selection, and
                                // the touch then counts as new drawing.
                                unSelectAll();
                                el = null;
                            }
                        }
                    }
                    // New drawing starts only while the list has room. For example, with a limit
                    // of 3 and 3 elements nothing is started, yet mToSelectIndex is still set, so
                    // a tap can still select.
                    if (!isHandled && (el != null || enoughElementListSize())) {
                        mOptStatus = OPT_STATUS_DOODLE;
                        if (el == null) {
                            el = mCurPaintElement;
                        }
                        if (el.isBrushKind()) {
                            el.setPathStartAt(x, y);
                        } else if (el.isRectBoundKind()) {
                            el.rectRecord(SPaintElement.RECT_VERTEX_ID_START, x, y);
                        }
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mOptStatus == OPT_STATUS_DOODLE) {
                        // If the finger leaves the element touched at ACTION_DOWN, the pending tap
                        // selection is cancelled. For example, a press on index 2 that moves over
                        // empty space reads -1, which differs from 2, so it resets.
                        if (mSelectedIndex < 0 && mToSelectIndex >= 0) {
                            int to = getOnTouchedElementIndex(x, y);
                            if (to != mToSelectIndex) {
                                mToSelectIndex = -1;
                            }
                        }
                        // This is the same room check as on ACTION_DOWN, so a stroke is not
                        // recorded when the list is full.
                        if (el == null && !enoughElementListSize()) {
                            break;
                        }
                        if (el == null) {
                            el = mCurPaintElement;
                        }
                        if (el.isBrushKind()) {
                            if (el.pathRecord(x, y)) {
                                invalidate();
                            }
                        } else if (el.isRectBoundKind()) {
                            // For a magnifier, the drag end goes through magnifierRecordEnd
                            // instead of the END vertex.
                            if (el.paintInfo.is(SDoodlePaint.PainterType.MAGNIFIER)) {
                                el.magnifierRecordEnd(x, y);
                            } else {
                                el.rectRecord(SPaintElement.RECT_VERTEX_ID_END, x, y);
                            }
                            invalidate();
                        }
                    } else {
                        // Each event applies the delta since the last event and then moves the
                        // start point. For example, a start at x=100 with events at 105 and 112
                        // gives deltas of 5 and then 7, so the element travels 12 in total, the
                        // same as the finger.
                        if (el != null) {
                            int handle = -1;
                            if (mOptStatus == OPT_STATUS_HANDLE_START) {
                                handle = SPaintElement.RECT_VERTEX_ID_START;
                            } else if (mOptStatus == OPT_STATUS_HANDLE_END) {
                                handle = SPaintElement.RECT_VERTEX_ID_END;
                            } else if (mOptStatus == OPT_STATUS_HANDLE_ANCHOR) {
                                handle = SPaintElement.RECT_VERTEX_ID_ANCHOR;
                            }
                            // A negative handle here means any mode other than the three handle
                            // modes, which includes OPT_STATUS_MOVE.
                            if (handle < 0) {
                                el.move(x- mMoveStartX, y-mMoveStartY);
                            } else {
                                el.moveHandle(handle, x - mMoveStartX, y - mMoveStartY);
                            }
                            mMoveStartX = x;
                            mMoveStartY = y;
                            invalidate();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    Log.i(TAG, "MotionEvent.ACTION_UP " + mOptStatus + ", " + mSelectedIndex + "," + mToSelectIndex);
                    if (mOptStatus == OPT_STATUS_DOODLE) {
                        // The stroke or rectangle is finished at the up point before it is checked
                        // for validity.
                        if (el != null || enoughElementListSize()) {
                            if (el == null) {
                                el = mCurPaintElement;
                            }
                            if (el.isBrushKind()) {
                                el.setPathEndAt(x, y);
                            } else if (el.isRectBoundKind()) {
                                if (el.paintInfo.is(SDoodlePaint.PainterType.MAGNIFIER)) {
                                    el.magnifierRecordEnd(x, y);
                                } else {
                                    el.rectRecord(SPaintElement.RECT_VERTEX_ID_END, x, y);
                                }
                            }

                            // A valid new text element opens the editor and is committed later by
                            // onEditOver. Any other valid element is committed here. An invalid
                            // one is thrown away, and any open editor is closed.
                            if (el == mCurPaintElement) {
                                if (mCurPaintElement.isValid()) {
                                    if (!openTextEditor(mCurPaintElement)) {
                                        addNewElement();
                                        isHandled = true;
                                    }
                                } else {
                                    mCurPaintElement.clear();
                                    closeTextEditor();
                                }
                            } else {
                                // This runs when the up point was added to a selected element in
                                // DOODLE mode, so the change is reported as a modification.
                                if (mOnContentChangedListener != null) {
                                    mOnContentChangedListener.modified(el.paintInfo, el.vertices.toArray(new PointF[el.vertices.size()]));
                                }
                                isHandled = true;
                            }

                            if (isHandled) {
                                invalidate();
                            }
                        }

                        // A tap selects only when nothing was committed, nothing was already
                        // selected, and the finger ended on the element it touched at ACTION_DOWN.
                        // Clearing mCurPaintElement and closing the editor also drops a text
                        // element whose editor this tap had just opened.
                        if (!isHandled && mSelectedIndex < 0 && mToSelectIndex >= 0) {
                            int to = getOnTouchedElementIndex(x, y);
                            if (to == mToSelectIndex) {
                                select(to);
                                mCurPaintElement.clear();
                                closeTextEditor();
                            }
                            mToSelectIndex = -1;
                        }
                    } else if (el != null) {
                        boolean isModified = false;
                        // A touch on the selected element that ends as a MOVE either opens the
                        // editor, for text, or applies the last delta.
                        if (mOptStatus == OPT_STATUS_MOVE && mSelectedIndex >= 0 && mSelectedIndex == mToSelectIndex) {
                            //edit text
                            if (el.isTextKind()) {
                                if (openTextEditor(el)) {
                                    // The editor has already received the old text. After this
                                    // line it holds the only copy until onEditOver writes the text
                                    // back, and an empty result deletes the element there.
                                    el.paintInfo.text = "";
                                }
                                invalidate();
                            }
                            //move it
                            else {
                                el.move(x - mMoveStartX, y - mMoveStartY);
                                mMoveStartX = x;
                                mMoveStartY = y;
                                invalidate();
                                isModified = true;
                            }
                        } else {
                            int handle = -1;
                            if (mOptStatus == OPT_STATUS_HANDLE_START) {
                                handle = SPaintElement.RECT_VERTEX_ID_START;
                            } else if (mOptStatus == OPT_STATUS_HANDLE_END) {
                                handle = SPaintElement.RECT_VERTEX_ID_END;
                            } else if (mOptStatus == OPT_STATUS_HANDLE_ANCHOR) {
                                handle = SPaintElement.RECT_VERTEX_ID_ANCHOR;
                            }
                            if (handle >= 0) {
                                // The final delta is applied here because the last ACTION_MOVE may
                                // not have reached the up position.
                                el.moveHandle(handle, x - mMoveStartX, y - mMoveStartY);
                                mMoveStartX = x;
                                mMoveStartY = y;
                                invalidate();
                                isModified = true;
                            }
                        }
                        if (isModified && mOnContentChangedListener != null) {
                            mOnContentChangedListener.modified(el.paintInfo, el.vertices.toArray(new PointF[el.vertices.size()]));
                        }
                    }
                    // The mode is reset so the next touch starts from DOODLE unless ACTION_DOWN
                    // chooses another mode.
                    mOptStatus = OPT_STATUS_DOODLE;
                    break;
            }
        }

        return true;
    }

    /**
     * The new list element keeps the current element's id and is marked STATUS_NORMAL, the same
     * status used for deselected elements. It goes to index 0, so it draws on top. The next current
     * element is built from its paint info.
     */
    private void addNewElement() {
        SPaintElement el = new SPaintElement(mCurPaintElement.id);
        SPaintElement.copy(el, mCurPaintElement);
        el.status = SPaintElement.STATUS_NORMAL;
        mPaintElementList.add(0, el);
        mCurPaintElement = new SPaintElement(el.paintInfo);
        if (mOnContentChangedListener != null) {
            mOnContentChangedListener.appended(el.paintInfo);
        }
    }

    /**
     * Adds a magnifier of the given radius at the centre of the view, with the current paint, whose
     * size is the zoom. As with one drawn by a drag, it needs room in the list and a background.
     */
    public void addMagnifier(float radius) {
        if (!enoughElementListSize()) return;
        float x = getWidth() / 2f;
        float y = getHeight() / 2f;
        mCurPaintElement.rectRecord(SPaintElement.RECT_VERTEX_ID_START, x, y);
        mCurPaintElement.magnifierRecordEnd(x + radius, y);
        if (mCurPaintElement.isValid()) {
            addNewElement();
        } else {
            mCurPaintElement.clear();
        }
        invalidate();
    }

    /**
     * The background is fitted inside the view with its aspect ratio kept and is centred. For
     * example, a 1080x1920 view with a 2000x1000 bitmap gives r=0.5, nw=1080 and nh=540, so t=690
     * and the rect is (0,690,1080,1230). A 1000x3000 bitmap gives nh=3240, which is more than
     * 1920, so nh=1920, nw=640 and l=220.
     */
    private void drawBackground(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();

        if (mBmpBackground != null) {
            int iw = mBmpBackground.getWidth();
            int ih = mBmpBackground.getHeight();
            mRect.set(0, 0, iw, ih);

            float r = (float) ih / (float) iw;
            float nw, nh;
            nw = w;
            nh = nw * r;
            if (nh > h) {
                nh = h;
                nw = nh / r;
            }
            float l = (w - nw) / 2;
            float t = (h - nh) / 2;
            mViewRect.set(l, t, l + nw, t + nh);
            // The static field makes the same rect visible to every SPaintElement.
            SPaintElement.viewRect = mViewRect;
            canvas.drawBitmap(mBmpBackground, mRect, mViewRect, mPaint);
        } else {
            mViewRect.set(0, 0, w, h);
            canvas.drawColor(mBgColor);
        }

        // These bitmaps take the view size from the first draw after they were dropped. RGB_565
        // matches the 16-bit colours used as element ids.
        if (mBmpSelection == null) {
            mBmpSelection = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        }
        // The mask bitmap is only allocated once mask mode is on.
        if (mInMaskMode && mBmpMask == null) {
            mBmpMask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }

    }

    /**
     * The listener is removed before the editor is hidden, so a later onEditOver no longer reaches
     * the element that opened it.
     */
    private void closeTextEditor() {
        if (mSteInput != null && mSteInput.getVisibility() == VISIBLE) {
            mSteInput.setOnEditListener(null);
            mSteInput.setVisibility(INVISIBLE);
        }
    }

    /**
     * Returns false for a null element, a non-text element or when no editor is set. Callers then
     * commit the element at once instead of waiting for onEditOver.
     */
    private boolean openTextEditor(SPaintElement el) {
        if (el == null || !el.isTextKind() || mSteInput == null) {
            return false;
        }

        RectF r = el.getTextBounds();
        // The text bounds are moved by the view's translation. When scaled, they are grown about
        // their centre by half the extra size on each side. For example, a width of 200 at scaleX
        // 1.5 gives xOff 50, so the editor is 300 wide.
        r.offset(getTranslationX(), getTranslationY());
        if (getScaleX() != 1.0f) {
            float xOff = r.width() * (getScaleX() -1.0f) / 2;
            float yOff = r.height() * (getScaleY() -1.0f) / 2;
            r.left = r.left - xOff;
            r.right = r.right + xOff;
            r.top = r.top - yOff;
            r.bottom = r.bottom + yOff;
        }
        mSteInput.setBackgroundColor(Color.TRANSPARENT);
        mSteInput.setBounds(r);
        mSteInput.setVisibility(VISIBLE);
        mSteInput.setText(el.paintInfo.text);
        mSteInput.setSelectAllOnFocus(true);
        // The font size is multiplied by the view's X scale to match the scaled text on screen.
        mSteInput.setTextSize(el.paintInfo.size * getScaleX());
        mSteInput.setTextColor(el.paintInfo.color);
        mSteInput.setOnEditListener(new STextEditor.OnEditListener() {
            @Override
            public void onEditOver(String text) {
                Log.i(TAG, "onEditOver " + text + " " + el.id + " vs " + mCurPaintElement.id);
                if (!text.isEmpty()) {
                    el.paintInfo.text = text;
                    if (el == mCurPaintElement) {
                        // addNewElement already makes a new current element from the committed
                        // paint info, and clear then resets it.
                        addNewElement();
                        mCurPaintElement.clear();
                    } else {
                        if (mOnContentChangedListener != null) {
                            mOnContentChangedListener.modified(el.paintInfo, el.vertices.toArray(new PointF[el.vertices.size()]));
                        }
                    }
                } else {
                    if (el != mCurPaintElement) {
                        if (mPaintElementList.indexOf(el) == mSelectedIndex) {
                            mSelectedIndex = -1;
                        }
                        mPaintElementList.remove(el);
                        if (mOnContentChangedListener != null) {
                            mOnContentChangedListener.deleted(el.paintInfo);
                        }
                    } else {
                        mCurPaintElement.clear();
                    }
                }
                closeTextEditor();
                invalidate();
            }
        });
        mSteInput.open();

        return true;
    }

    /**
     * Returns -1 for points outside the hit-test bitmap, including when no bitmap exists yet.
     */
    private int getOnTouchedElementIndex(float x, float y) {
        if (mBmpSelection == null || x < 0 || x >= mBmpSelection.getWidth() || y < 0 || y >= mBmpSelection.getHeight()) {
            return -1;
        }
        // the selection bitmap holds each element drawn in its id as RGB565 color
        int c = SColors.argb8888ToRgb565(mBmpSelection.getPixel((int) x, (int) y));
        // The hit-test background is white, which is 0xFFFF in RGB565, so that value means no
        // element. A matching id returns the index of its first match in the list.
        if (c < 0xFFFF) {
            for (int i = 0; i < mPaintElementList.size(); i++) {
                SPaintElement el = mPaintElementList.get(i);
                if (el.id == c) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void drawToCanvas(Canvas canvas, boolean isExport) {
        // The layer covers only mViewRect. In mask mode, DST_OUT then removes the mask colour only
        // inside this layer and shows the background already drawn beneath it, instead of erasing
        // that background.
        int sc = canvas.saveLayer(mViewRect, null, Canvas.ALL_SAVE_FLAG);

        mCanvasSel.setBitmap(mBmpSelection);
        // The selection bitmap is repainted every frame, and left as it is by an export: white
        // background, then each element in its id color with the selection paint.
        if (!isExport) {
            mCanvasSel.drawColor(Color.WHITE);
        }

        Canvas cv = canvas;
        // In mask mode, the layer is filled with the mask colour and the elements go onto the
        // cleared mask bitmap instead. The areas they cover are later cut out of the mask colour.
        if (mInMaskMode) {
            canvas.drawColor(mMaskColor);
            mCanvasMask.setBitmap(mBmpMask);
            cv = mCanvasMask;
            mCanvasMask.drawPaint(mClearPaint);
        }

        // Drawing runs from the last index down to 0, so index 0 is painted last and appears on
        // top. Exports skip the hit-test bitmap.
        for (int i=mPaintElementList.size()-1; i>=0; i--) {
            SPaintElement el = mPaintElementList.get(i);
            el.draw(cv, null, isExport);
            if (!isExport) {
                int pc = SColors.rgb565ToArgb8888(el.id);
                mSelectionPaint.setColor(pc);
                el.draw(mCanvasSel, mSelectionPaint, false);
            }
        }
        // The element in progress is drawn above all list elements and is never in the hit-test
        // bitmap, so it cannot be tapped.
        mCurPaintElement.draw(cv, null, isExport);

        if (mInMaskMode) {
            cv.save();
            canvas.drawBitmap(mBmpMask, 0, 0, mMaskPaint);
        }

        // Restoring to the saved count composites the layer onto the canvas.
        canvas.restoreToCount(sc);
        mCanvasSel.save();
    }

    /**
     * Only the list is emptied, and no listener callback fires. Other code checks mSelectedIndex
     * against the list size, so an index left over from before is ignored.
     */
    public void clear() {
        mPaintElementList.clear();
        invalidate();
    }

    /**
     * For example, a limit of 5 with 5 elements gives false, and a limit of -1 always gives true.
     */
    private boolean enoughElementListSize() {
        return mPaintElementListSize < 0 || mPaintElementList.size() < mPaintElementListSize;
    }

    public void unSelectAll() {
        if (mSelectedIndex >= 0 && mSelectedIndex < mPaintElementList.size()) {
            SPaintElement el = mPaintElementList.get(mSelectedIndex);
            el.status = SPaintElement.STATUS_NORMAL;
        }
        mSelectedIndex = -1;
        invalidate();
    }

    /**
     * Each of these setters changes both the selected element, if there is one, and the current
     * element, so the next drawing uses the new value too.
     */
    public void setPainterType(SDoodlePaint.PainterType type) {
        SPaintElement el = getSelectedPaintElement();
        if (el != null) {
            el.paintInfo.type = type;
        }
        mCurPaintElement.paintInfo.type = type;
        invalidate();
    }

    public void setColor(int color) {
        SPaintElement el = getSelectedPaintElement();
        if (el != null) {
            el.paintInfo.color = color;
        }
        mCurPaintElement.paintInfo.color = color;
        invalidate();
    }

    public void setLineWidth(float width) {
        SPaintElement el = getSelectedPaintElement();
        if (el != null) {
            el.paintInfo.size = width;
        }
        mCurPaintElement.paintInfo.size = width;
        invalidate();
    }

    public void setMosaic(int mosaicUnit, float mosaicSize) {
        SPaintElement el = getSelectedPaintElement();
        boolean isChanged = false;
        // The unit is taken only if it is in the range [0, MOSAIC_UNIT_MAX), and the size only if
        // it is above 1. For example, setMosaic(-1, 8) changes only the size, and a redraw happens
        // only if something changed.
        if (mosaicUnit >= 0 && mosaicUnit < SDoodlePaint.MOSAIC_UNIT_MAX) {
            if (el != null) {
                el.paintInfo.mosaicUnit = mosaicUnit;
            }
            mCurPaintElement.paintInfo.mosaicUnit = mosaicUnit;
            isChanged = true;
        }
        if (mosaicSize > 1) {
            if (el != null) {
                el.paintInfo.mosaicSize = mosaicSize;
            }
            mCurPaintElement.paintInfo.mosaicSize = mosaicSize;
            isChanged = true;
        }
        if (isChanged) {
            invalidate();
        }
    }

    public void setStroke(float width, int color) {
        SPaintElement el = getSelectedPaintElement();
        if (el != null) {
            el.paintInfo.stroke = width;
            el.paintInfo.strokeColor = color;
        }
        mCurPaintElement.paintInfo.stroke = width;
        mCurPaintElement.paintInfo.strokeColor = color;
        invalidate();
    }

    private SPaintElement getSelectedPaintElement() {
        SPaintElement el = null;
        if (mSelectedIndex >= 0 && mSelectedIndex < mPaintElementList.size()) {
            el = mPaintElementList.get(mSelectedIndex);
        }
        return el;
    }

    public void setOnContentChanged(OnContentChangedListener l) {
        mOnContentChangedListener = l;
    }

    /**
     * The cached bitmaps are dropped so the next draw builds them again. The static field gives
     * every element the same background.
     */
    public void setBmpBackground(Bitmap bmp) {
        mBmpBackground = bmp;
        mBmpSelection = null;
        mBmpMask = null;
        SPaintElement.background = mBmpBackground;
        invalidate();
    }

    public void setBgColor(int color) {
        mBgColor = color;
        invalidate();
    }

    /**
     * When mask mode is being turned off, maskColor is ignored. For example, setMaskMode(false, c)
     * keeps the old mask colour for the next time the mode is turned on.
     */
    public void setMaskMode(boolean maskMode, int maskColor) {
        boolean isChanged = false;
        if (maskMode != mInMaskMode) {
            mInMaskMode = maskMode;
            isChanged = true;
        }
        if (mInMaskMode) {
            if (maskColor != mMaskColor) {
                mMaskColor = maskColor;
                isChanged = true;
            }
        }
        if (isChanged) {
            invalidate();
        }
    }

    /**
     * The limit is checked only when new drawing starts. A list that is already longer is not
     * trimmed.
     */
    public void setElementListSize(int size) {
        mPaintElementListSize = size;
    }

    /**
     * The snapshot holds mask mode, mask colour, selection, background colour and copies of all
     * elements. The background bitmap is not part of it.
     */
    public String backup( ) {
        SDoodleData data = new SDoodleData();
        data.inMaskMode = mInMaskMode;
        data.maskColor = mMaskColor;
        data.selectedIndex = mSelectedIndex;
        data.bgColor = mBgColor;

        data.curPaintElement = new SDoodleData.ElementData();
        SDoodleData.copy(data.curPaintElement, mCurPaintElement);

        data.paintElementList = new ArrayList<>();
        SDoodleData.copy(data.paintElementList, mPaintElementList);

        Gson gson = new Gson();
        String json = gson.toJson(data);

        Log.i(TAG, "JSON " + json);
        return json;
    }

    /**
     * If parsing gives null, only a redraw happens, and malformed JSON makes Gson throw. The list
     * is replaced by a new one, while the current element is overwritten in place.
     */
    public void restore(String json) {
        Gson gson = new Gson();
        SDoodleData data = gson.fromJson(json, SDoodleData.class);
        if (data != null) {
            mInMaskMode = data.inMaskMode;
            mMaskColor = data.maskColor;
            mBgColor = data.bgColor;
            // The selected index is restored as stored, and the element statuses come only from
            // the copied data.
            mSelectedIndex = data.selectedIndex;

            if (data.curPaintElement != null) {
                SDoodleData.copy(mCurPaintElement, data.curPaintElement);
            }
            if (data.paintElementList != null) {
                mPaintElementList = new ArrayList<>();
                SDoodleData.copy(mPaintElementList, data.paintElementList);
            }
        }
        invalidate();
    }

    /**
     * The export size is the background's fitted on-screen size rounded, or the view size when
     * there is no background. For example, a 1080x1920 view with a 2000x1000 bitmap gives
     * 1080x540. The crop uses mViewRect from the last onDraw, so the view must have been drawn
     * first.
     */
    public Bitmap getBitmap( ) {
        RectF toRect = new RectF();

        int w = getWidth();
        int h = getHeight();
        int wi = w;
        int hi = h;
        if (mBmpBackground != null) {
            wi = mBmpBackground.getWidth();
            hi = mBmpBackground.getHeight();
            mRect.set(0, 0, wi, hi);

            float r = (float) hi / (float) wi;
            float nw, nh;
            nw = w;
            nh = nw * r;
            if (nh > h) {
                nh = h;
                nw = nh / r;
            }
            wi = (int)(nw + 0.5f);
            hi = (int)(nh + 0.5f);
        }
        toRect.set(0, 0, wi, hi);

        Bitmap bmpTemp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas cvTemp = new Canvas(bmpTemp);
        // Elements are drawn at view size with isExport set, so the hit-test bitmap keeps its last
        // frame.
        drawToCanvas(cvTemp, true);
        cvTemp.save();

        Bitmap bmp = Bitmap.createBitmap(wi, hi, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(bmp);
        if (mBmpBackground != null) {
            cv.drawBitmap(mBmpBackground, new Rect(0, 0, mBmpBackground.getWidth(), mBmpBackground.getHeight()), toRect, new Paint());
        } else {
            cv.drawColor(mBgColor);
        }
        // The mViewRect part of the full-view drawing is cut out and stretched onto toRect, over
        // the background drawn at the export size.
        cv.drawBitmap(bmpTemp, new Rect((int)(mViewRect.left + 0.5f), (int)(mViewRect.top + 0.5f),(int)(mViewRect.right + 0.5f),(int)(mViewRect.bottom + 0.5f)), toRect, new Paint());
        cv.save();

        return bmp;
    }

    /**
     * Returns the element's own SDoodlePaint object, not a copy, so changes made through it reach
     * that element on the next draw.
     */
    public SDoodlePaint getPaintInfo() {
        SPaintElement el = getSelectedPaintElement();
        return el != null ? el.paintInfo : mCurPaintElement.paintInfo;
    }

    /**
     * The list follows drawing order from the top down, because index 0 is on top.
     */
    public List<SDoodlePaint> getPaintInfoList( ) {
        List<SDoodlePaint> list = new ArrayList<>();
        for (SPaintElement el : mPaintElementList) {
            list.add(el.paintInfo);
        }
        return list;
    }

    public static void setupHandle(float size, int type, float strokeWidth, int strokeColor, int fillColor, float lineWidth) {
        // SPaintElement.setupHandle is static, so this needs no view instance.
        SPaintElement.setupHandle(size, type, strokeWidth, strokeColor, fillColor, lineWidth);
    }

    /**
     * The previously selected element is set back to STATUS_NORMAL. The new one gets
     * STATUS_SELECTED, moves to index 0 so it draws on top, and becomes mSelectedIndex 0.
     * Out-of-range indexes are ignored.
     */
    public void select(int index) {
        if (index >= 0 && index < mPaintElementList.size()) {
            if (mSelectedIndex >= 0 && mSelectedIndex < mPaintElementList.size()) {
                SPaintElement el = mPaintElementList.get(mSelectedIndex);
                el.status = SPaintElement.STATUS_NORMAL;
            }

            SPaintElement el = mPaintElementList.get(index);
            if (el != null) {
                el.status = SPaintElement.STATUS_SELECTED;
                mPaintElementList.remove(index);
                mPaintElementList.add(0, el);
                mSelectedIndex = 0;
                invalidate();
                if (mOnContentChangedListener != null) {
                    mOnContentChangedListener.selected(el.paintInfo);
                }
            }
        }
    }

    /**
     * Returns the id of the selected element, the same id used as its colour in the hit-test
     * bitmap, or -1 when nothing is selected.
     */
    public int getSelectedId() {
        int id = -1;
        if (mSelectedIndex >= 0 && mSelectedIndex < mPaintElementList.size()) {
            id = mPaintElementList.get(mSelectedIndex).id;
        }
        return id;
    }

    /**
     * Removing an element moves the later elements down by one. The deleted callback comes after
     * the redraw request.
     */
    public void delete(int index) {
        if (index >= 0 && index < mPaintElementList.size()) {
            SPaintElement el = mPaintElementList.get(index);
            if (index == mSelectedIndex) {
                mSelectedIndex = -1;
            }
            mPaintElementList.remove(index);
            invalidate();
            if (mOnContentChangedListener != null) {
                mOnContentChangedListener.deleted(el.paintInfo);
            }
        }
    }

    public void bringToFront(int index) {
        // select also moves the element to the top, so this marks it as selected as well.
        select(index);
    }

    public void setGestureHelper(SGestureDetector.Helper helper) {
        mGestureHelper = helper;
    }

    public boolean textEditorOpened() {
        // This checks the editor's visibility, which closeTextEditor controls, rather than its
        // isOpened state.
        return mSteInput != null && mSteInput.getVisibility() == VISIBLE;
    }

    public void setTextEditor(STextEditor steInput) {
        mSteInput = steInput;
    }

    public boolean textElementSelected() {
        return mSelectedIndex >= 0 && mSelectedIndex < mPaintElementList.size() && mPaintElementList.get(mSelectedIndex).isTextKind();
    }
}
