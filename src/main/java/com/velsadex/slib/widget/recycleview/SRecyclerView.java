/*
 * Generic list widget built on RecyclerView: callers hand it a data list plus an optional per-item
 * view-type list, and it wraps each pair in an SRecyclerViewItem kept in mSItems. An internal
 * adapter reads that same list object, so every edit here is followed by notifyDataChange to
 * refresh the rows. Subclasses supply the layout id per view type and fill each row in bind. Touch
 * handling switches on mScrollEnabled between normal scrolling plus a blank-area tap callback and
 * routing every event to a single touch listener.
 */
package com.velsadex.slib.widget.recycleview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class SRecyclerView<T> extends RecyclerView implements SRecyclerViewDelegate<T> {
    private static final String TAG = "SRecyclerView";
    private static final boolean DEBUG = false;

    public static final int ITEM_TYPE_DEFAULT = 0;
    public static final int ITEM_TYPE_EMPTY = -1;
    public static final int ITEM_TYPE_LOAD_MORE = -2;

    /**
     * Pass to setLoopedCnt; any negative count makes the adapter report Integer.MAX_VALUE rows for
     * a non-empty list.
     */
    public static final int LOOP_UNLIMITED = -1;

    public interface OnClickListener<T> {
        void onClick(T item, int type, View view);
    }
    public interface OnLongClickListener<T> {
        boolean onLongClick(T item, int type, View view);
    }

    protected int mDefaultViewType = ITEM_TYPE_DEFAULT;
    /**
     * This list object is handed to the adapter in init and is only cleared and refilled
     * afterwards, never replaced, so the adapter keeps seeing current content.
     */
    protected List<SRecyclerViewItem<T>> mSItems = new ArrayList<>();
    private SRecyclerViewAdapter<T> mAdapter;
    /**
     * The adapter is attached lazily on the first notifyDataChange; later calls only notify it.
     */
    private boolean mAdapterAlreadySet = false;
    /**
     * Last first-visible position; stays at 0 unless a LinearLayoutManager is set.
     */
    private int mPosition = 0;
    private RecyclerView.LayoutManager mLayout;

    private boolean mScrollEnabled = true;
    private View.OnClickListener mOnBlankClickListener;
    private OnTouchListener mOnTouchListener;

    public SRecyclerView(Context context) {
        this(context, null);
    }

    public SRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mAdapter = new SRecyclerViewAdapter<>(this);
        mAdapterAlreadySet = false;
        mPosition = 0;
        // Existing child-attach and scroll listeners are removed before adding one whose callbacks
        // only call the base implementations.
        super.clearOnChildAttachStateChangeListeners();
        super.clearOnScrollListeners();
        super.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    /**
     * Pairs item i with typeList[i]; a missing or ITEM_TYPE_DEFAULT entry becomes
     * getDefViewType(). For example, list [a,b,c] with typeList [2] gives types 2, default,
     * default.
     */
    private void setupSItems(List<T> list, List<Integer> typeList) {
        if (list == null || typeList == null) {
            throw new IllegalArgumentException("[setupSItems] Arguments should not be null");
        }
        mSItems.clear();
        for (int i = 0; i < list.size(); i++) {
            SRecyclerViewItem<T> sItem = new SRecyclerViewItem<>();
            sItem.Item = list.get(i);
            int type = i >= typeList.size() ? ITEM_TYPE_DEFAULT :  typeList.get(i);
            sItem.ViewType = type == ITEM_TYPE_DEFAULT ? getDefViewType() : type;
            mSItems.add(sItem);
        }
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        mLayout = layout;
    }

    /**
     * Ignored on purpose; the internal adapter is attached through super.setAdapter inside
     * notifyDataChange.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        Log.w(TAG, "No need to setAdapter anymore.");
    }

    /**
     * Stored twice: the adapter applies it to each item view, and onTouchEvent uses it for the
     * whole view when scrolling is disabled.
     */
    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        mAdapter.setOnTouchListener(listener);
        mOnTouchListener = listener;
    }

    public void setOnClickListener(OnClickListener<T> onClickListener) {
        mAdapter.setOnClickListener(onClickListener);
    }

    public void setOnLongClickListener(OnLongClickListener<T> onLongClickListener) {
        mAdapter.setOnLongClickListener(onLongClickListener);
    }

    /**
     * resetData may attach the adapter before setItemList runs; getItemCount's null check yields
     * zero rows until then, and the second notify refreshes with the real list.
     */
    public void init(List<T> list, List<Integer> typeList) {
        this.resetData(list, typeList);
        mAdapter.setItemList(mSItems);
        notifyDataChange();
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
    }

    protected void notifyDataChange() {
        if (!mAdapterAlreadySet) {
            super.setAdapter(mAdapter);
            mAdapterAlreadySet = true;
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The position is passed as the caller gave it, so in a looped list it names an adapter row
     * and not a data index.
     */
    protected void notifyDataChange(int position) {
        if (!mAdapterAlreadySet) {
            super.setAdapter(mAdapter);
            mAdapterAlreadySet = true;
        } else {
            mAdapter.notifyItemChanged(position);
            refreshDrawableState();
        }
    }

    public boolean isScrollEnabled() {
        return mScrollEnabled;
    }

    public boolean isLooped() {
        return mAdapter.isLooped();
    }

    public void setLoopedCnt(int loopedCnt) {
        mAdapter.setLoopedCnt(loopedCnt);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        mScrollEnabled = scrollEnabled;
    }

    public void setOnBlankClickListener(View.OnClickListener onBlankClickListener) {
        mOnBlankClickListener = onBlankClickListener;
    }

    /**
     * Updated only for LinearLayoutManager or its subclasses; with any other layout manager the
     * last cached value is returned.
     */
    public int getPosition() {
        if (mLayout != null && mLayout instanceof LinearLayoutManager) {
            mPosition = ((LinearLayoutManager) mLayout).findFirstVisibleItemPosition();
        }
        return mPosition;
    }

    public int getDefViewType() {
        return mDefaultViewType;
    }

    @Override
    public abstract void bind(T t, int type, View view);
    /**
     * Called by the adapter to inflate a row; a negative id makes onCreateViewHolder throw.
     */
    public abstract int getItemViewId(int type);

    /**
     * A disabled view consumes every event; with scrolling off, events go straight to onTouchEvent
     * and never reach the child item views.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return true;
        } else if (mScrollEnabled) {
            return super.dispatchTouchEvent(event);
        } else {
            return onTouchEvent(event);
        }
    }

    // 手势检测
    GestureDetector mGestureDetector = new GestureDetector(this.getContext(), new GestureDetector.SimpleOnGestureListener(){
        // Fires for single taps reaching this view's own onTouchEvent; item views given click
        // listeners by the adapter normally consume their taps first.
        @Override
        public boolean onSingleTapUp(MotionEvent ev) {
            if (mOnBlankClickListener != null) {
                mOnBlankClickListener.onClick(SRecyclerView.this);
            }
            return true;
        }
    });

    /**
     * With scrolling on, the gesture detector sees the event first and super handles it only if
     * the detector returns false; with scrolling off, only the touch listener decides.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mScrollEnabled) {
            return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
        } else {
            return mOnTouchListener != null && mOnTouchListener.onTouch(this, event);
        }
    }

    /**
     * Looped lists wrap the position, e.g. size 3 and position 7 gives 1; a negative position
     * stays negative under % and throws.
     */
    public T getItem(int position) {
        if (isLooped() && mSItems.size() > 0) {
            position %= mSItems.size();
        }
        if (position < 0 || position >= mSItems.size()) {
            throw new IllegalArgumentException("[getItem] index is out of bounds. ("+position+")");
        }
        return mSItems.get(position).Item;
    }

    /**
     * Returns the first index whose stored item's equals matches, or -1.
     */
    public int indexOf(T item) {
        int i;
        for (i = 0; i < mSItems.size(); i++) {
            T itemT = mSItems.get(i).Item;
            if (itemT.equals(item)) {
                break;
            }
        }
        if (i >= mSItems.size()) {
            i = -1;
        }
        return i;
    }

    /**
     * Stores at the wrapped index but notifies with the raw position, e.g. size 3, position 5
     * replaces item 2 and refreshes row 5.
     */
    public void setData(int position, T item, int viewType) {
        int index = position;
        if (isLooped() && mSItems.size() > 0) {
            index = position % mSItems.size();
        }
        if (index < 0 || index >= mSItems.size()) {
            throw new IllegalArgumentException("[setData] index is out of bounds. ("+index+")");
        }
        SRecyclerViewItem<T> sItem = new SRecyclerViewItem<>();
        sItem.Item = item;
        sItem.ViewType = viewType;
        mSItems.set(index, sItem);
        notifyDataChange(position);
    }

    /**
     * Wraps only when position exceeds the size, so position == size appends; e.g. size 4,
     * position 10 inserts at 2. The whole list is then refreshed.
     */
    public void addData(int position, T item, int viewType) {
        if (isLooped() && mSItems.size() > 0 && position > mSItems.size()) {
            position %=  mSItems.size();
        }
        if (position < 0 || position > mSItems.size()) {
            throw new IllegalArgumentException("[addData] index is out of bounds. ("+position+")");
        }
        SRecyclerViewItem<T> sItem = new SRecyclerViewItem<>();
        sItem.Item = item;
        sItem.ViewType = viewType;
        mSItems.add(position, sItem);
        notifyDataChange();
    }

    /**
     * No wrapping here, so looped callers must pass a data index below dataSize().
     */
    public void removeData(int position) {
        if (position < 0 || position >= mSItems.size()) {
            throw new IllegalArgumentException("[removeData] index is out of bounds. ("+position+")");
        }
        mSItems.remove(position);
        notifyDataChange();
    }

    /**
     * Keeps the view type already stored at that position.
     */
    public void setData(int position, T item) {
        if (isLooped() && mSItems.size() > 0) {
            position %=  mSItems.size();
        }
        int vType = getViewType(position);
        setData(position, item, vType);
    }

    public int getViewType(int position) {
        if (isLooped() && mSItems.size() > 0) {
            position %=  mSItems.size();
        }
        if (position < 0 || position >= mSItems.size()) {
            throw new IllegalArgumentException("[getViewType] index is out of bounds. ("+position+")");
        }
        return mSItems.get(position).ViewType;
    }

    /**
     * Rebuilds mSItems in place, keeping the adapter's reference valid.
     */
    public void resetData(List<T> list, List<Integer> typeList) {
        this.setupSItems(list, typeList);
        notifyDataChange();
    }

    public int dataSize() {
        return mSItems.size();
    }

    public boolean isEmpty() {
        return mSItems.isEmpty();
    }

    public void clear() {
        mSItems.clear();
        notifyDataChange();
    }
}
