/*
 * Shows a media library as a scrolling grid of fixed-size cells. initLoader or restartLoader
 * starts a support Loader with this view as its callbacks. onCreateLoader records the folder path
 * and builds an SMediaLibraryLoader, and onLoadFinished stores the library. initRecycleView then
 * builds a new adapter, cell size and preloader for mCurFolderPath, but only once the library has
 * arrived and the view has a width. The layout listener set up in init covers the case where
 * loading finishes first. Touch routing depends on mScrollEnabled and the enabled state, and taps
 * reaching this view's onTouchEvent go to the blank-click listener.
 */
package com.velsadex.slib.widget.medialib;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.info.SMediaInfo;
import com.velsadex.slib.media.SMediaLibrary;
import com.velsadex.slib.media.SMediaLibraryLoader;
import com.velsadex.slib.utils.SScreen;

import java.util.List;

public class SMediaLibView extends RecyclerView implements
        android.support.v4.app.LoaderManager.LoaderCallbacks<SMediaLibrary> {
    private static final String TAG = "SMediaLibView";
    private static final boolean DEBUG = false;

    public static final float DEFAULT_GRID_MARGIN = 2;

    /**
     * Items to preload per span; with three spans the preloader looks 12 items ahead.
     */
    private static final int PRELOAD_MAX_PER_GRID = 4;

    private static final int GRID_NUM_MIN = 1;
    private static final int GRID_NUM_MAX = 6;

    private static final int SELECTION_MAX_VAL_MIN = 0;
    private static final int SELECTION_MAX_VAL_MAX = 16;

    private SActivityBase mOwner = null;

    private boolean mVertical = false;

    private int mSelMax = 0;
    private int mGridNum = 0;
    private float mGridWidth = 0;
    private float mGridHeight = 0;
    private float mGridMargin = 0;

    private boolean mLayoutPending = true;

    private String mCurFolderPath;

    private SMediaLibrary mMediaLibrary;
    private SMediaLibViewAdapter mAdapter;
    private SMediaLibPreloader mPreloader;
    private View.OnTouchListener mOnTouchListener;
    private SMediaLibView.OnClickListener mOnClickListener;
    private SMediaLibView.OnLongClickListener mOnLongClickListener;

    private View.OnClickListener mOnBlankClickListener;
    private OnLoadFinished mOnLoadFinished;

    private boolean mScrollEnabled = true;

    public interface OnLoadFinished {
        void onLoadFinished(SMediaLibrary mediaLibrary);
    }

    public interface OnClickListener {
        void onClick(SMediaInfo mediaInfo, boolean last);
    }

    public interface OnLongClickListener {
        boolean onLongClick(SMediaInfo mediaInfo, boolean last);
    }

    /**
     * Built in a field initializer, which runs after the RecyclerView constructor, so getContext()
     * is already valid. A single tap that reaches onTouchEvent counts as handled, whether or not a
     * blank-click listener is set.
     */
    GestureDetector mGestureDetector = new GestureDetector(getContext(),
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    if (mOnBlankClickListener != null) {
                        mOnBlankClickListener.onClick(SMediaLibView.this);
                    }
                    return true;
                }
            });

    public SMediaLibView(Context context) {
        this(context, null);
    }

    public SMediaLibView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initStyleable must run first, because init reads mGridNum and mVertical to build the layout
     * manager.
     */
    public SMediaLibView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initStyleable(context, attrs, defStyle, 0);
        init();
    }

    private void init() {
        // mGridNum, already clamped to 1–6, becomes the span count, and mVertical picks the scroll
        // direction.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), mGridNum);
        layoutManager.setOrientation(mVertical ? GridLayoutManager.VERTICAL : GridLayoutManager.HORIZONTAL);
        setLayoutManager(layoutManager);
        setHasFixedSize(true);
        mCurFolderPath = "";
        mLayoutPending = true;
        // Usually does nothing here, because a new view has zero width; the layout listener
        // retries later.
        tryInitLayout();

        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top,
                                       int right, int bottom,
                                       int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                // Runs at most once, because tryInitLayout clears mLayoutPending as soon as the
                // width is positive. It runs after this layout pass: an adapter set from within
                // the pass would never be laid out.
                if (mLayoutPending && getWidth() > 0 && getHeight() > 0) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (mLayoutPending) tryInitLayout();
                        }
                    });
                }
            }
        });
    }

    /**
     * Rebuilds the adapter, cell size and preloader for mCurFolderPath. Does nothing until a
     * library has loaded and the view is laid out, because cells are sized from getWidth() and
     * getHeight().
     */
    private void initRecycleView() {
        if (mMediaLibrary == null || getWidth() <= 0) {
            return;
        }

        List<SMediaInfo> mediaInfoList = mMediaLibrary.getMediaInfoList(mCurFolderPath);

        // When getMediaInfoList returns null for the folder, the grid shows the library's full
        // mediaInfoList instead.
        if (mediaInfoList == null) {
            mediaInfoList = mMediaLibrary.mediaInfoList;
        }

        // Decides between swapAdapter and setAdapter at the end of this method.
        boolean hasInstalled = mAdapter != null;

        // A new adapter is made on every call. The listeners stored on this view are reapplied
        // here, so setters called before or after loading both take effect.
        mAdapter = new SMediaLibViewAdapter(getContext(), mediaInfoList, (int)mGridMargin, mSelMax);
        mAdapter.setOnClickListener(mOnClickListener);
        mAdapter.setOnLongClickListener(mOnLongClickListener);
        mAdapter.setOnTouchListener(mOnTouchListener);

        float gridWidth;
        float gridHeight;
        // With neither size set, each cell fills the whole view.
        if (mGridWidth <=0 && mGridHeight <= 0) {
            gridWidth = getWidth();
            gridHeight = getHeight();
        } else {
            // values in (0, 1] are fractions of the view size
            if (mGridWidth > 0 && mGridWidth <= 1) {
                // The field is overwritten with the pixel result; for example, 0.25 on a 1080 px
                // wide view becomes 270. Later rebuilds then treat 270 as pixels and don't follow
                // a new width.
                mGridWidth = getWidth() * mGridWidth;
            }
            if (mGridWidth > 0 && mGridWidth <= 1) {
                mGridWidth = getWidth() * mGridWidth;
            }
            if (mGridHeight > 0 && mGridHeight <=1 ) {
                mGridHeight = getHeight() * mGridHeight;
            }

            // If only one size is set, the cell is square with that side; for example, width 270
            // and height 0 give 270 × 270.
            if (mGridWidth <= 0) {
                gridHeight = mGridHeight;
                gridWidth = gridHeight;
            } else if (mGridHeight <= 0){
                gridHeight = mGridWidth;
                gridWidth = gridHeight;
            } else {
                gridWidth = mGridWidth;
                gridHeight = mGridHeight;
            }
        }
        mAdapter.setupDimens(gridWidth, gridHeight);

        // Removing the previous preloader first keeps only one attached; otherwise each rebuild
        // would add another scroll listener.
        removeOnScrollListener(mPreloader);
        // Preloads mGridNum × 4 items; for example, 12 for three spans.
        mPreloader = new SMediaLibPreloader(mAdapter, mGridNum * PRELOAD_MAX_PER_GRID);
        addOnScrollListener(mPreloader);

        if (hasInstalled) {
            // Passing true removes and recycles the current item views, since they were bound by
            // the old adapter.
            swapAdapter(mAdapter, true);
        } else {
            setAdapter(mAdapter);
        }
    }

    private void initStyleable(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        TypedArray styleables = context.obtainStyledAttributes(attrs,
                R.styleable.SMediaLibView, defStyle, defStyleRes);

        // Clamped into 1..6; for example, 0 becomes 1 and 9 becomes 6.
        mGridNum = styleables.getInt(R.styleable.SMediaLibView_gridNum, GRID_NUM_MIN);
        if (mGridNum <= GRID_NUM_MIN) mGridNum = GRID_NUM_MIN;
        if (mGridNum >= GRID_NUM_MAX) mGridNum = GRID_NUM_MAX;

        mGridWidth = styleables.getFloat(R.styleable.SMediaLibView_gridWidth, 0);
        mGridHeight = styleables.getFloat(R.styleable.SMediaLibView_gridHeight, 0);
        // getDimension returns pixels, so the 2 dp default is converted with SScreen.dp2Px.
        mGridMargin = styleables.getDimension(R.styleable.SMediaLibView_gridMargin,
                SScreen.dp2Px(DEFAULT_GRID_MARGIN));

        // A negative grid width turns the margin off.
        if (mGridWidth < 0) mGridMargin = 0;

        // Clamped into 0..16 before it reaches the adapter.
        mSelMax = styleables.getInt(R.styleable.SMediaLibView_selectionMax,
                SELECTION_MAX_VAL_MIN);
        if (mSelMax <= SELECTION_MAX_VAL_MIN) mSelMax = SELECTION_MAX_VAL_MIN;
        if (mSelMax >= SELECTION_MAX_VAL_MAX) mSelMax = SELECTION_MAX_VAL_MAX;
        styleables.recycle();

        TypedArray orientation = context.obtainStyledAttributes(attrs,
                R.styleable.Orientation, defStyle, defStyleRes);
        // Read from a separate Orientation styleable; defaults to horizontal scrolling.
        mVertical = orientation.getBoolean(R.styleable.Orientation_vertical, false);
        orientation.recycle();
    }

    /**
     * Clears mLayoutPending only once a width exists, so the layout listener keeps retrying until
     * then. initRecycleView may still return early if no library has loaded, and onLoadFinished
     * calls it again.
     */
    private void tryInitLayout() {
        if (getWidth() > 0) {
            mLayoutPending = false;
            initRecycleView();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Log.i(TAG, "dispatchTouchEvent " + ev.getAction());

        boolean dResult;
        if (!isEnabled()) {
            // A disabled view still consumes the touch events.
            dResult = true;
        } else if (mScrollEnabled) {
            dResult = super.dispatchTouchEvent(ev);
        } else {
            // With scrolling off, children never see the event and RecyclerView's scrolling is
            // skipped. onTouchEvent then calls the blank-click listener and returns false, so
            // after ACTION_DOWN the parent stops sending the rest of that gesture.
            dResult = onTouchEvent(ev);
            Log.i(TAG, "d result " + dResult);
        }

        return dResult;
    }

    /**
     * A null activity does nothing, and the listener is not stored. The loader id is fixed, so
     * calling again while that loader exists reuses it and ignores the new args; restartLoader
     * changes the folder or type.
     */
    public void initLoader(SActivityBase activity, String folderPath, int type,
                           OnLoadFinished listener) {
        mOwner = activity;

        if (mOwner != null) {
            mOnLoadFinished = listener;
            Bundle args = new Bundle();
            args.putString("folderPath", folderPath);
            args.putInt("loadType", type);
            mOwner.getSupportLoaderManager().initLoader(R.id.slib_media_lib_loader_id,
                    args, this);
        }
    }

    public boolean isScrollEnabled() {
        return mScrollEnabled;
    }

    @Override
    public android.support.v4.content.Loader<SMediaLibrary> onCreateLoader(int id, Bundle args) {
        SMediaLibraryLoader loader = null;

        // Also sets mCurFolderPath, so the first grid built after loading shows this folder. Any
        // other id yields null.
        if (id == R.id.slib_media_lib_loader_id){
            mCurFolderPath = args.getString("folderPath", "");
            args.getBoolean("needToLoadFolders");
            int loadType = args.getInt("loadType", 0);

            loader = new SMediaLibraryLoader(getContext(), loadType);
        }

        return loader;
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader<SMediaLibrary> loader, SMediaLibrary data) {
        // initRecycleView returns early if the view has no width yet, and the layout listener then
        // builds the grid. The listener below is called with the library either way.
        mMediaLibrary = data;
        initRecycleView();

        if (mOnLoadFinished != null) {
            mOnLoadFinished.onLoadFinished(mMediaLibrary);
        }
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader<SMediaLibrary> loader) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean result = false;
        // Short-circuit: when the detector reports a single tap on ACTION_UP, RecyclerView's own
        // handling of that event is skipped. Other events usually go on to super.
        if (mScrollEnabled) {
            if (mGestureDetector.onTouchEvent(e) || super.onTouchEvent(e)) {
                result = true;
            }
        } else {
            // With scrolling off, every event arriving here calls the blank-click listener, and
            // none is consumed.
            if (mOnBlankClickListener != null) {
                mOnBlankClickListener.onClick(this);
            }
        }
        return result;
    }

    /**
     * Works only after the first grid build, since mAdapter stays null until then. Clears the
     * current item views, then rebuilds the grid for folderName.
     */
    public void refreshTo(String folderName) {
        if (mAdapter != null) {
            removeAllViews();
            mCurFolderPath = folderName;
            initRecycleView();
        }
    }

    public void restartLoader(String folderPath, int type) {
        // Does nothing unless initLoader got a non-null activity. Before the restart, the old
        // library's lists are emptied in place. The new loader's onCreateLoader then sets
        // mCurFolderPath from folderPath.
        if (mOwner != null) {
            if (mMediaLibrary != null) {
                mMediaLibrary.mediaFolderList.clear();
                mMediaLibrary.mediaInfoList.clear();
            }
            Bundle args = new Bundle();
            args.putString("folderPath", folderPath);
            args.putInt("loadType", type);
            mOwner.getSupportLoaderManager().restartLoader(R.id.slib_media_lib_loader_id,
                    args, this);
        }
    }

    public void setOnBlankClickListener(View.OnClickListener mOnBlankClickListener) {
        this.mOnBlankClickListener = mOnBlankClickListener;
    }

    /**
     * Kept on this view so that initRecycleView can hand it to each new adapter. It is also passed
     * on at once if an adapter already exists.
     */
    public void setOnClickListener(SMediaLibView.OnClickListener listener) {
        this.mOnClickListener = listener;
        if (mAdapter != null) mAdapter.setOnClickListener(listener);
    }

    public void setOnLongClickListener(SMediaLibView.OnLongClickListener listener) {
        this.mOnLongClickListener = listener;
        if (mAdapter != null) mAdapter.setOnLongClickListener(listener);
    }

    /**
     * Doesn't call super, so the listener goes to the item cells through the adapter rather than
     * being attached to this view.
     */
    @Override
    public void setOnTouchListener(View.OnTouchListener listener) {
        if (mAdapter != null) mAdapter.setOnTouchListener(listener);
        mOnTouchListener = listener;
    }

    /**
     * Read by dispatchTouchEvent and onTouchEvent, so it takes effect from the next touch event.
     */
    public void setScrollEnabled(boolean enabled) {
        mScrollEnabled = enabled;
    }
}
