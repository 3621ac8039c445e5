/*
 * Adapter that turns the shared SRecyclerViewItem list into rows, repeating it when a loop count
 * is set. Each adapter position is wrapped modulo the list size before it indexes the list. Views
 * are inflated from the owner's getItemViewId, filled through its bind, and given listeners that
 * forward click, long click and touch with the item and its type.
 */
package com.velsadex.slib.widget.recycleview;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

class SRecyclerViewAdapter<T> extends RecyclerView.Adapter<SRecyclerViewHolder> {
    private static final String TAG = "SRecyclerViewAdapter";
    private static final boolean DEBUG = false;

    private List<SRecyclerViewItem<T>> mSItems;
    private SRecyclerView<T> mRecyclerView;
    /**
     * 0 means no looping; 1 loops positions but keeps the count at the list size; above 1 repeats
     * the list that many times; negative is endless.
     */
    private int mLoopedCnt = 0;

    void setItemList(List<SRecyclerViewItem<T>> items) {
        mSItems = items;
    }

    void setLoopedCnt(int loopedCnt) {
        mLoopedCnt = loopedCnt;
    }

    boolean isLooped(){
        return mLoopedCnt != 0 ? true : false;
    }

    SRecyclerViewAdapter(SRecyclerView<T> recyclerView) {
        mRecyclerView = recyclerView;
        mLoopedCnt = 0;
    }

    @Override
    public SRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SRecyclerViewHolder viewHolder = null;
        if (parent != null && mRecyclerView != null) {
            int itemViewId = mRecyclerView.getItemViewId(viewType);
            if (itemViewId < 0) {
                throw new IllegalArgumentException("[onCreateViewHolder] UNKNOWN viewType. ("+viewType+").");
            }
            View view = LayoutInflater.from(parent.getContext()).inflate(itemViewId, parent, false);
            viewHolder = new SRecyclerViewHolder(view);
        }
        return viewHolder;
    }

    private SRecyclerView.OnClickListener<T> mOnClickListener = null;
    void setOnClickListener(SRecyclerView.OnClickListener<T> onClickListener) {
        mOnClickListener = onClickListener;
    }

    private SRecyclerView.OnLongClickListener<T> mOnLongClickListener = null;
    void setOnLongClickListener(SRecyclerView.OnLongClickListener<T> onLongClickListener) {
        mOnLongClickListener = onLongClickListener;
    }

    private View.OnTouchListener mOnTouchListener = null;
    void setOnTouchListener(View.OnTouchListener onTouchListener) {
        mOnTouchListener = onTouchListener;
    }

    @Override
    public void onBindViewHolder(SRecyclerViewHolder holder, final int position) {
        if (holder != null && mRecyclerView != null) {
            int pos = position;
            if (isLooped() && mSItems.size() > 0){
                pos %=  mSItems.size();
            }
            if (pos >= mSItems.size()) {
                throw new IllegalArgumentException("[onBindViewHolder] position is out of bounds. ("+pos+"/"+mSItems.size()+").");
            }
            final View itemView = holder.getItemView();
            final int index = pos;
            // set listeners
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return mOnLongClickListener != null && mOnLongClickListener.onLongClick(mSItems.get(index).Item, mSItems.get(index).ViewType, itemView);
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(mSItems.get(index).Item, mSItems.get(index).ViewType, itemView);
                    }
                }
            });
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return mOnTouchListener != null && mOnTouchListener.onTouch(v, event);
                }
            });
            // binding...
            mRecyclerView.bind(mSItems.get(pos).Item, mSItems.get(pos).ViewType, holder.getItemView());
        }
    }

    @Override
    public int getItemCount() {
        int itemCount;
        if (mLoopedCnt < 0 && mSItems != null && !mSItems.isEmpty()) {
            // A negative count makes a non-empty list practically endless.
            itemCount = Integer.MAX_VALUE;
        } else if (mLoopedCnt > 1) {
            itemCount = mSItems.size() * mLoopedCnt;
        } else {
            itemCount = mSItems != null ? mSItems.size() : 0;
        }
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        int ret;
        if (mSItems != null) {
            if (isLooped() && mSItems.size() > 0){
                position %=  mSItems.size();
            }
            if (position >= mSItems.size()) {
                throw new IllegalArgumentException("[getItemViewType] position is out of bounds. (" + position + "/" + mSItems.size() + ").");
            }
            ret = mSItems.get(position).ViewType;
        } else {
            ret = super.getItemViewType(position);
        }
        return ret;
    }
}
