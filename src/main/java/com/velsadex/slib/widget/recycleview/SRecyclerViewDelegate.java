package com.velsadex.slib.widget.recycleview;

import android.view.View;

/**
 * What SRecyclerViewAdapter asks of its owning view: the layout for a view type and the binding of
 * an item to an inflated view.
 */
public interface SRecyclerViewDelegate<T> {
    /**
     * A negative id marks the view type as unknown.
     */
    int getItemViewId(int type);
    void bind(T t, int type, View view);
}
