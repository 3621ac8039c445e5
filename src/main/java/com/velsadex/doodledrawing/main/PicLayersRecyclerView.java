/*
 * Recycler view whose items are LayerItem objects. bind casts each item and lets it fill its own
 * view, and the layout for each view type comes from LayerItem.getLayoutRes.
 */
package com.velsadex.doodledrawing.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.velsadex.slib.widget.recycleview.SRecyclerView;

public class PicLayersRecyclerView extends SRecyclerView {
    public PicLayersRecyclerView(Context context) {
        super(context);
    }

    public PicLayersRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PicLayersRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void bindItem(LayerItem item, int position, View itemView) {
        item.bindView(itemView);
    }

    @Override
    public void bind(Object o, int position, View itemView) {
        // Every item must be a LayerItem; any other object makes the cast throw
        // ClassCastException.
        bindItem((LayerItem)o, position, itemView);
    }

    @Override
    public int getItemViewId(int type) {
        return LayerItem.getLayoutRes(type);
    }
}
