package com.velsadex.slib.widget.recycleview;

/**
 * One entry of SRecyclerView's list: the data item and the view type it is bound with.
 */
public class SRecyclerViewItem<T> {
    private static final String TAG = "SRecyclerViewItem";
    private static final boolean DEBUG = false;

    public T Item;
    public int ViewType;
}
