/*
 * Manages two stacked doodle layers, tab 0 for the background and tab 1 for the playground, and
 * shows one at a time through setCurrentTab. Most public setters act only on the visible layer,
 * which getDoodleView and getDoodlePaint pick by currentTab. Each layer keeps its own undo list of
 * backup() strings. recordHistory adds to it whenever the layer reports an append, delete or
 * modify, and undo and redo walk it with restore. Zoom and pan are copied from one layer to the
 * other and saved in Configs, so both layers always move together. setupDoodlePaint adds the first
 * snapshot to any history that is still empty.
 */
package com.velsadex.doodledrawing.main;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.velsadex.doodledrawing.Configs;
import com.velsadex.doodledrawing.R;
import com.velsadex.slib.android.SGestureDetector;
import com.velsadex.slib.utils.SFileManager;
import com.velsadex.slib.utils.SGeometry;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.STextEditor;
import com.velsadex.slib.widget.doodleview.SDoodlePaint;
import com.velsadex.slib.widget.doodleview.SDoodleView;

import java.util.ArrayList;
import java.util.List;

public class DoodleCanvasView extends RelativeLayout {
    /**
     * Minimum distance in pixels (2dp) a one-finger drag must cover before it pans the layers.
     */
    private static final float touchSlop = SScreen.dpToPx(2.0f);

    private SDoodleView backgroundView, playgroundView;
    private SDoodlePaint playgroundPaint, backgroundPaint;
    private int currentTab;
    private SGestureDetector.Helper playgroundGestureHelper;
    private SGestureDetector.Helper backgroundGestureHelper;

    /**
     * 0 means the container takes every touch for panning; 1 lets single touches reach the doodle
     * view, and only multi-touch is intercepted (see onInterceptTouchEvent).
     */
    private int mode = 0;
    private SparseIntArray paintIdMap = new SparseIntArray();
    private List<String> playgroundHistory = new ArrayList<>();
    private List<String> backgroundHistory = new ArrayList<>();
    /**
     * -1 means no snapshot is recorded yet. Otherwise the index points at the snapshot on screen,
     * and entries after it are redo steps.
     */
    private int playgroundHistoryIndex = -1;
    private int backgroundHistoryIndex = -1;
    /**
     * Both are 0 until the first layout with a non-zero size, because getWidth and getHeight are
     * still 0 while initView runs.
     */
    private int initWidth = 0, initHeight = 0;
    private Bitmap backgroundBitmap;
    private int backgroundColor = Color.LTGRAY;
    private PointF lastTouchPoint = new PointF();
    /**
     * Indexed by tab. recordHistory sets the flag; the seed snapshots, clearHistory, resetCanvas
     * and clearModifiedFlags clear it.
     */
    private boolean[] modifiedFlags = new boolean[2];
    private int maxHistorySize = 20;
    /**
     * Size bound passed when fitting or loading background bitmaps. It is 1000 until setup raises
     * it to 2000.
     */
    private int maxBitmapSize = 1000;
    private ContentChangedListener contentChangedListener;

    /**
     * tab is 0 for the background and 1 for the playground. historyCount is the history size minus
     * one, and elementCount is the layer's paint list size.
     */
    public interface ContentChangedListener {
        void onElementSelected(int tab, SDoodlePaint paintInfo);
        void onHistoryChanged(int tab, int historyCount, int elementCount);
    }

    public DoodleCanvasView(Context context) {
        this(context, null, 0);
    }

    public DoodleCanvasView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoodleCanvasView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DoodleCanvasView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Any tab value other than 0 writes the playground index, the same rule that getHistory and
     * getHistoryIndex follow.
     */
    private void setHistoryIndex(int tab, int index) {
        if (tab == 0) backgroundHistoryIndex = index;
        else          playgroundHistoryIndex = index;
    }

    /**
     * Both layers get the same bitmap and color, so switching tabs always shows the same backdrop.
     */
    private void applyBackground(Bitmap bitmap, int color) {
        backgroundBitmap = bitmap;
        backgroundColor = color;
        backgroundView.setBmpBackground(backgroundBitmap);
        backgroundView.setBgColor(backgroundColor);
        playgroundView.setBmpBackground(backgroundBitmap);
        playgroundView.setBgColor(backgroundColor);
    }

    private List<String> getHistory(int tab) {
        return tab == 0 ? backgroundHistory : playgroundHistory;
    }

    private int getHistoryIndex(int tab) {
        return tab == 0 ? backgroundHistoryIndex : playgroundHistoryIndex;
    }

    /**
     * Example with maxHistorySize 20: with 5 entries and index 2, the loop removes entries 4 and
     * 3, the append makes 4 entries, and the index becomes 3. With 20 entries and index 19, the
     * append makes 21 entries, so the oldest is removed and the index stays at 19, which is now
     * the new last entry.
     */
    private void recordHistory(int tab) {
        modifiedFlags[tab] = true;
        SDoodleView doodleView = tab == 0 ? backgroundView : playgroundView;
        List<String> list = getHistory(tab);

        // Drop redo entries beyond the current position before appending
        int index = getHistoryIndex(tab);
        while (index < list.size() - 1)
            list.remove(list.size() - 1);
        list.add(doodleView.backup());

        // Keep at most maxHistorySize entries by discarding the oldest
        if (list.size() <= maxHistorySize)
            setHistoryIndex(tab, ++index);
        else
            list.remove(0);

        // Only the playground list is handed to Configs, and that happens on every record; the
        // background history is never stored there. setup reads the playground list back.
        if (tab == 1) Configs.setPgPoolData(list);

        if (contentChangedListener != null)
            contentChangedListener.onHistoryChanged(tab, list.size() - 1, doodleView.getPaintInfoList().size());
    }

    private SDoodlePaint getDoodlePaint() {
        return currentTab == 0 ? backgroundPaint : playgroundPaint;
    }

    private SDoodleView getDoodleView() {
        return currentTab == 0 ? backgroundView : playgroundView;
    }

    /**
     * The order matters: both views must be found before their listeners, setCurrentTab and the
     * gesture helpers use them.
     */
    private void initView() {
        modifiedFlags[0] = false;
        modifiedFlags[1] = false;
        SDoodleView.setupHandle(5.5f, 0xFF1296DB,
                2f, Color.WHITE, 0xFF1296DB, 0.5f);
        paintIdMap.clear();
        inflate(getContext(), R.layout.lay_doodle_canvas, this);
        backgroundView = findViewById(R.id.sdv_background);
        backgroundView.setMaskMode(false, 0);
        backgroundView.setOnContentChanged(new SDoodleView.OnContentChangedListener() {
            @Override
            public void selected(SDoodlePaint paintInfo) {
                if (contentChangedListener != null)
                    contentChangedListener.onElementSelected(0, paintInfo);
            }

            @Override
            public void appended(SDoodlePaint paintInfo) {
                // A layer number is assigned before the snapshot is taken, so
                // getPaintDisplayIdList can map the new element.
                LayerNumbering.assignNumber(paintInfo.id, paintInfo.type);
                recordHistory(0);
            }

            @Override
            public void deleted(SDoodlePaint paintInfo) {
                recordHistory(0);
            }

            @Override
            public void modified(SDoodlePaint paintInfo, PointF[] elements) {
                recordHistory(0);
            }
        });

        playgroundView = findViewById(R.id.sdv_playground);
        playgroundView.setMaskMode(false, 0);
        playgroundView.setOnContentChanged(new SDoodleView.OnContentChangedListener() {
            @Override
            public void selected(SDoodlePaint paintInfo) {
                if (contentChangedListener != null)
                    contentChangedListener.onElementSelected(1, paintInfo);
            }

            @Override
            public void appended(SDoodlePaint paintInfo) {
                LayerNumbering.assignNumber(paintInfo.id, paintInfo.type);
                recordHistory(1);
            }

            @Override
            public void deleted(SDoodlePaint paintInfo) {
                recordHistory(1);
            }

            @Override
            public void modified(SDoodlePaint paintInfo, PointF[] elements) {
                recordHistory(1);
            }
        });
        setCurrentTab(0);
        // Any snapshots recorded while wiring the views are dropped here. Both histories start
        // empty until setupDoodlePaint or an edit fills them.
        playgroundHistoryIndex = -1;
        playgroundHistory.clear();

        backgroundHistoryIndex = -1;
        backgroundHistory.clear();

        // The helper is built with the view's current scale and the bounds 0.5 and 3.0.
        playgroundGestureHelper = new SGestureDetector.Helper(this, playgroundView.getScaleX(),
                0.5f, 3.0f);
        playgroundGestureHelper.setOnDoubleClickListener(new SGestureDetector.OnDoubleClickListener() {
            @Override
            public void onDoubleClick(View v) {
                // While text is being edited or is selected, a double tap is ignored, so it
                // reaches the text element instead of zooming.
                if ( !(playgroundView.textEditorOpened() || playgroundView.textElementSelected()) ) {
                    // The resulting scale is copied to the background layer, and both translations
                    // are reset to 0. All six values are saved to Configs, so the layers stay
                    // aligned on the next setup.
                    float scale = playgroundGestureHelper.scaleOnDoubleClick(playgroundView,
                            1.0f, 3.0f, null);
                    Configs.setPgScale(scale);
                    Configs.setPgTransX(0);
                    Configs.setPgTransY(0);
                    backgroundView.setScaleX(scale);
                    backgroundView.setScaleY(scale);
                    backgroundView.setTranslationX(0);
                    backgroundView.setTranslationY(0);
                    Configs.setBgScale(scale);
                    Configs.setBgTransX(0);
                    Configs.setBgTransY(0);
                }
            }
        });
        playgroundGestureHelper.setOnPinchListener(new SGestureDetector.OnPinchListener() {
            @Override
            public void onPinch(View v, float scaleFactor) {
                if ( !(playgroundView.textEditorOpened() ||
                        playgroundView.textElementSelected()) ) {
                    // The scale is read back from the view after the pinch, so the background gets
                    // exactly the value the helper applied.
                    playgroundGestureHelper.scaleOnPinch(playgroundView, scaleFactor);
                    float scale = playgroundView.getScaleX();
                    Configs.setPgScale(scale);
                    backgroundView.setScaleX(scale);
                    backgroundView.setScaleY(scale);
                    Configs.setBgScale(scale);
                }
            }
        });
        playgroundView.setGestureHelper(playgroundGestureHelper);

        backgroundGestureHelper = new SGestureDetector.Helper(this, backgroundView.getScaleX(),
                0.5f, 3.0f);
        // Same as the playground handlers, with the two layers' roles swapped.
        backgroundGestureHelper.setOnDoubleClickListener(new SGestureDetector.OnDoubleClickListener() {
            @Override
            public void onDoubleClick(View v) {
                if ( !(backgroundView.textEditorOpened() ||
                        backgroundView.textElementSelected()) ) {
                    float scale = backgroundGestureHelper.scaleOnDoubleClick(backgroundView, 1.0f, 3.0f, null);
                    Configs.setBgScale(scale);
                    Configs.setBgTransX(0);
                    Configs.setBgTransY(0);
                    playgroundView.setScaleX(scale);
                    playgroundView.setScaleY(scale);
                    playgroundView.setTranslationX(0);
                    playgroundView.setTranslationY(0);
                    Configs.setPgScale(scale);
                    Configs.setPgTransX(0);
                    Configs.setPgTransY(0);
                }
            }
        });
        backgroundGestureHelper.setOnPinchListener(new SGestureDetector.OnPinchListener() {
            @Override
            public void onPinch(View v, float scaleFactor) {
                if ( !(backgroundView.textEditorOpened() ||
                        backgroundView.textElementSelected()) ) {
                    backgroundGestureHelper.scaleOnPinch(backgroundView, scaleFactor);
                    float scale = backgroundView.getScaleX();
                    Configs.setBgScale(scale);
                    playgroundView.setScaleX(scale);
                    playgroundView.setScaleY(scale);
                    Configs.setPgScale(scale);
                }
            }
        });
        backgroundView.setGestureHelper(backgroundGestureHelper);

        initWidth = getWidth();
        initHeight = getHeight();
        // Capture the first non-empty size once the view has been laid out
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A product of zero means at least one dimension has not been captured yet, so
                // only the first laid-out non-zero size is kept.
                if ((initWidth * initHeight == 0) && getWidth() > 0 && getHeight() > 0) {
                    initWidth = getWidth();
                    initHeight = getHeight();
                }
            }
        });
    }

    /**
     * Pushes the stored paint of the current tab into its view. undo and redo call it after
     * restore to put the current tool settings back.
     */
    private void applyPaintToView() {
        SDoodlePaint paint = getDoodlePaint();
        SDoodleView v = getDoodleView();
        v.setPainterType(paint.type);
        v.setLineWidth(paint.size);
        v.setColor(paint.color);
        v.setStroke(paint.stroke, paint.strokeColor);
        v.setMosaic(paint.mosaicUnit, paint.mosaicSize);
    }

    /**
     * A clone is stored, so later changes to the view's paint info do not change the tab's saved
     * paint.
     */
    private void setDoodlePaint(SDoodlePaint p) {
        if (currentTab == 0)    backgroundPaint = p.clone();
        else                    playgroundPaint = p.clone();
    }

    /**
     * A null bitmap is ignored. Otherwise the bitmap is fitted within maxBitmapSize on each side
     * and keeps the current background color.
     */
    public void setBackgroundBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            applyBackground(SFileManager.getFitBitmap(bitmap, maxBitmapSize, maxBitmapSize),
                    backgroundColor);
        }
    }

    /**
     * Like the other style setters, it changes the view first and then copies the view's paint
     * info back as the tab's stored paint, so applyPaintToView can restore the same settings after
     * undo or redo.
     */
    public void setColor(int color) {
        getDoodleView().setColor(color);
        setDoodlePaint(getDoodleView().getPaintInfo());
    }

    public void setMode(int m) {
        // Any value other than 1 becomes 0 and deselects every element on the visible layer.
        if (m != 1) {
            mode = 0;
            getDoodleView().unSelectAll();
        } else
            mode = m;
    }

    public void setOnContentChangedListener(ContentChangedListener listener) {
        contentChangedListener = listener;
    }

    public void setPainterSize(float size) {
        getDoodleView().setLineWidth(size);
        setDoodlePaint(getDoodleView().getPaintInfo());
    }

    public void setPainterType(SDoodlePaint.PainterType painterType) {
        getDoodleView().setPainterType(painterType);
        setDoodlePaint(getDoodleView().getPaintInfo());
    }

    public void setup(STextEditor textEditor) {
        // The playground allows 50 elements and the background allows 20.
        playgroundView.setElementListSize(50);
        backgroundView.setElementListSize(20);

        textEditor.setVisibility(INVISIBLE);
        playgroundView.setTextEditor(textEditor);
        // The background is loaded here before maxBitmapSize is raised below, so this load uses
        // the bound that was in effect when setup was called.
        setBackgroundPath(Configs.getBgImgFile(), Configs.getBgColor());
        maxHistorySize = 20;
        maxBitmapSize = 2000;

        float bgScale, pgScale;

        // Scale and translation are restored separately for each layer from the values saved in
        // Configs.
        bgScale = Configs.getBgScale();
        backgroundView.setScaleX(bgScale);
        backgroundView.setScaleY(bgScale);

        pgScale = Configs.getPgScale();
        playgroundView.setScaleX(pgScale);
        playgroundView.setScaleY(pgScale);

        float bgTx = Configs.getBgTransX();
        float bgTy = Configs.getBgTransY();
        backgroundView.setTranslationX(bgTx);
        backgroundView.setTranslationY(bgTy);

        float pgTx = Configs.getPgTransX();
        float pgTy = Configs.getPgTransY();
        playgroundView.setTranslationX(pgTx);
        playgroundView.setTranslationY(pgTy);

        // A loaded list replaces the playground history, and the index points at its newest
        // snapshot; with none loaded the history stays as it is. The listener is only told if it
        // was registered before setup.
        List<String> savedHistory = Configs.getPgPoolData();
        if (savedHistory != null) {
            playgroundHistory = savedHistory;
            playgroundHistoryIndex = playgroundHistory.size() - 1;
            if (playgroundHistoryIndex >= 0) {
                try {
                    String historyData = playgroundHistory.get(playgroundHistoryIndex);
                    playgroundView.restore(historyData);
                    if (contentChangedListener != null)
                        contentChangedListener.onHistoryChanged(1,
                                playgroundHistory.size() - 1,
                                playgroundView.getPaintInfoList().size());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else
                playgroundView.clear();
        }
    }

    /**
     * Each empty history is seeded with one snapshot of the starting state, and its flag is
     * cleared, so the blank canvas does not count as a change and undo stops at index 0. The
     * playground is seeded first.
     */
    public void setupDoodlePaint(SDoodlePaint doodlePaint) {
        setDoodlePaint(doodlePaint);
        applyPaintToView();

        if (playgroundHistory.isEmpty()) {
            recordHistory(1);
            modifiedFlags[1] = false;
        }
        if (backgroundHistory.isEmpty()) {
            recordHistory(0);
            modifiedFlags[0] = false;
        }
    }

    public void setStrokeStyle(float strokeWidth, int color) {
        getDoodleView().setStroke(strokeWidth, color);
        setDoodlePaint(getDoodleView().getPaintInfo());
    }

    /**
     * 1 shows the playground and hides the background; any other value shows the background.
     */
    public void setCurrentTab(int i) {
        currentTab = i;
        switch (i) {
            default:
                backgroundView.setVisibility(VISIBLE);
                playgroundView.setVisibility(INVISIBLE);
                break;

            case 1:
                backgroundView.setVisibility(INVISIBLE);
                playgroundView.setVisibility(VISIBLE);
                break;
        }
    }

    public void setMosaicStyle(int mosaicUnit, float mosaicSize) {
        getDoodleView().setMosaic(mosaicUnit, mosaicSize);
        setDoodlePaint(getDoodleView().getPaintInfo());
    }

    /**
     * backgroundPath must be non-null. An empty path means color only. If loading throws, a toast
     * is shown. If no bitmap results, both layers and histories are reset and the saved path is
     * cleared. The null bitmap and the color are then applied.
     */
    public void setBackgroundPath(String backgroundPath, int backgroundColor) {
        Bitmap bitmap = null;
        if (!backgroundPath.isEmpty()) {
            Log.i("SDoodleCanvasView", "setupBackground " + backgroundPath);
            try {
                bitmap = SFileManager.loadBitmapFromFile(backgroundPath,
                        maxBitmapSize, maxBitmapSize);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getContext(),
                        R.string.slib_oom, Toast.LENGTH_SHORT).show();
            }
            if (bitmap == null) {
                resetCanvas();
                Configs.setBgImgFile("");
            }
        }

        applyBackground(bitmap, backgroundColor);
    }

    public void setMaskMode(boolean maskMode, int maskColor) {
        getDoodleView().setMaskMode(maskMode, maskColor);
    }

    public boolean isModified() {
        return modifiedFlags[1] || modifiedFlags[0];
    }

    /**
     * Takes the bitmap reported by the background view and applies it, with the current color, as
     * the backdrop of both layers.
     */
    public void refreshBackground() {
        applyBackground(backgroundView.getBitmap(), backgroundColor);
    }

    public void bringElementToFront(int selectedId) {
        getDoodleView().bringToFront(selectedId);
    }

    public void loadBackgroundFromConfig() {
        setBackgroundPath(Configs.getBgImgFile(), Configs.getBgColor());
    }

    /**
     * selectedId is used as a position in the paint list. The number is released before the
     * delete, while the entry can still be read. The view reports the delete, which records it.
     */
    public void deleteElement(int selectedId) {
        SDoodlePaint paint = getDoodleView().getPaintInfoList().get(selectedId);
        LayerNumbering.releaseNumber(paint.type, paint.id);
        getDoodleView().delete(selectedId);
    }

    public void addMagnifier(float radius) {
        getDoodleView().addMagnifier(radius);
    }

    public void clearSelection() {
        Log.i("SDoodleCanvasView", "unSelectAll");
        getDoodleView().unSelectAll();
    }

    /**
     * Affects only the current tab. With the index at -1, the next recordHistory starts again at
     * index 0.
     */
    public void clearHistory() {
        modifiedFlags[currentTab] = false;
        List<String> list = getHistory(currentTab);
        list.clear();
        setHistoryIndex(currentTab, -1);
    }

    /**
     * Undo needs at least two entries and an index above 0. Example with 3 entries: index 2 goes
     * to 1 and returns true; index 1 goes to 0 and returns false, meaning no further undo. The
     * listener is told even when the index did not move. The background bitmap is set again after
     * restore.
     */
    public boolean undo() {
        boolean r = false;
        List<String> list = getHistory(currentTab);
        int index = getHistoryIndex(currentTab);
        if (list.size() > 1) {
            if (index > 0 && index <= (list.size() - 1)) {
                index--;
                setHistoryIndex(currentTab, index);
                String historyData = list.get(index);
                getDoodleView().restore(historyData);
                getDoodleView().setBmpBackground(backgroundBitmap);
                applyPaintToView();
                getDoodleView().invalidate();
            }

            if (contentChangedListener != null)
                contentChangedListener.onHistoryChanged(currentTab, list.size() - 1,
                        getDoodleView().getPaintInfoList().size());

            r = index > 0;
        }
        return r;
    }

    /**
     * Example with 3 entries: index 0 goes to 1 and returns true, because index 2 is still ahead;
     * index 1 goes to 2 and returns false. With an index of -1 nothing is restored, but the
     * listener is still told.
     */
    public boolean redo() {
        boolean r = false;
        List<String> list = getHistory(currentTab);
        int index = getHistoryIndex(currentTab);
        if (list.size() > 0) {
            if (index >= 0 && index < (list.size() - 1)) {
                index++;
                setHistoryIndex(currentTab, index);
                String historyData = list.get(index);
                getDoodleView().restore(historyData);
                getDoodleView().setBmpBackground(backgroundBitmap);
                applyPaintToView();
                getDoodleView().invalidate();
            }

            if (contentChangedListener != null)
                contentChangedListener.onHistoryChanged(currentTab, list.size() - 1,
                        getDoodleView().getPaintInfoList().size());

            r = index < (list.size() - 1);
        }
        return r;
    }

    public Bitmap getBackgroundBitmap() {
        return backgroundView.getBitmap();
    }

    public Bitmap getOutputBitmap() {
        return playgroundView.getBitmap();
    }

    /**
     * Keeps the order of the visible layer's paint list and maps each element id to its number in
     * LayerNumbering.
     */
    public List<Integer> getPaintDisplayIdList() {
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < getDoodleView().getPaintInfoList().size(); i++) {
            SDoodlePaint p = getDoodleView().getPaintInfoList().get(i);
            list.add(LayerNumbering.idToNumber.get(p.id));
        }
        return list;
    }

    public List<SDoodlePaint> getPaintInfoList() {
        return getDoodleView().getPaintInfoList();
    }

    public int getSelectedElementId() {
        return getDoodleView().getSelectedId();
    }

    /**
     * Every element's number is released before the layer is cleared. One snapshot is then
     * recorded, so the whole clear can be undone in one step.
     */
    public void clearAll() {
        for (int i = 0; i < getDoodleView().getPaintInfoList().size(); i++) {
            SDoodlePaint p = getDoodleView().getPaintInfoList().get(i);
            LayerNumbering.releaseNumber(p.type, p.id);
        }
        getDoodleView().clear();
        recordHistory(currentTab);
    }

    /**
     * Both layers and both histories are emptied, and the empty playground list is written to
     * Configs. The listener is not told.
     */
    public void resetCanvas() {
        modifiedFlags[1] = false;
        modifiedFlags[0] = false;
        playgroundView.clear();
        backgroundView.clear();

        backgroundHistory.clear();
        backgroundHistoryIndex = -1;

        playgroundHistory.clear();
        playgroundHistoryIndex = -1;
        Configs.setPgPoolData(playgroundHistory);
    }

    public void clearModifiedFlags() {
        modifiedFlags[1] = false;
        modifiedFlags[0] = false;
    }

    /**
     * In mode 0 the container takes every touch for panning. In mode 1 it takes only multi-touch
     * events for pinching, so single touches draw or select on the doodle view.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        SGestureDetector.Helper helper;
        if (currentTab == 0)
            helper = backgroundGestureHelper;
        else
            helper = playgroundGestureHelper;
        return mode == 0 || helper.isMultiTouched(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean scaleAble;
        // If the gesture helper returns true, the event is not used for panning.
        if (currentTab == 0) scaleAble = backgroundGestureHelper.onTouchEvent(event);
        else                 scaleAble = playgroundGestureHelper.onTouchEvent(event);
        if (!scaleAble) {
            float currentX = event.getX();
            float currentY = event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // Returning false on the down event while text is edited or selected gives up
                    // the rest of this gesture, so no pan starts.
                    if (getDoodleView().textEditorOpened() || getDoodleView().textElementSelected())
                        return false;
                    else
                        lastTouchPoint.set(currentX, currentY);
                } break;

                case MotionEvent.ACTION_MOVE: {
                    // Pan both layers together, clamped to one view size in each direction
                    if (SGeometry.distance(lastTouchPoint, new PointF(currentX, currentY)) > touchSlop) {
                        float tx = backgroundView.getTranslationX();
                        float ty = backgroundView.getTranslationY();

                        float nx = currentX - lastTouchPoint.x;
                        float ny = currentY - lastTouchPoint.y;

                        float nnx = tx + nx;
                        float nny = ty + ny;

                        if (nnx < -backgroundView.getWidth()) nnx = -backgroundView.getWidth();
                        else if (nnx > backgroundView.getWidth()) nnx = backgroundView.getWidth();
                        if (nny < -backgroundView.getHeight()) nny = -backgroundView.getHeight();
                        else if (nny > backgroundView.getHeight()) nny = backgroundView.getHeight();

                        backgroundView.setTranslationX(nnx);
                        backgroundView.setTranslationY(nny);
                        playgroundView.setTranslationX(nnx);
                        playgroundView.setTranslationY(nny);
                        lastTouchPoint.set(currentX, currentY);
                    }
                } break;

                case MotionEvent.ACTION_UP: {
                    // Translations are saved only when the finger lifts, not on every move.
                    lastTouchPoint.set(currentX, currentY);
                    Configs.setBgTransX(backgroundView.getTranslationX());
                    Configs.setBgTransY(backgroundView.getTranslationY());
                    Configs.setPgTransX(playgroundView.getTranslationX());
                    Configs.setPgTransY(playgroundView.getTranslationY());
                } break;
            }
        }
        return true;
    }
}
