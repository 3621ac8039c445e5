/*
 * Adapts SRecyclerView to folder rows by handing layout choice and binding to SGalleryFolderItem:
 * every view type gets the same row layout, and bind calls the item's setupView, so all per-row
 * drawing lives in the item class.
 */
package com.velsadex.slib.activity.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.velsadex.slib.widget.recycleview.SRecyclerView;

public class SGalleryFolderRecyclerView extends SRecyclerView<SGalleryFolderItem> {
    private static final String TAG = "SGalleryFolderRecyclerView";
    private static final boolean DEBUG = false;

    public SGalleryFolderRecyclerView(Context context) {
        super(context);
    }

    public SGalleryFolderRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SGalleryFolderRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void bind(SGalleryFolderItem obj, int pos, View itemView) {
        obj.setupView(itemView);
    }

    @Override
    public int getItemViewId(int type) {
        return SGalleryFolderItem.getItemViewId(type);
    }
}
