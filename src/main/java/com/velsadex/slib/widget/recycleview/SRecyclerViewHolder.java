/*
 * Holds the inflated row view so the adapter can attach listeners and pass it to bind.
 */
package com.velsadex.slib.widget.recycleview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

class SRecyclerViewHolder extends RecyclerView.ViewHolder {
    private static final String TAG = "SRecyclerViewHolder";
    private static final boolean DEBUG = false;

    private View mItemView;

    View getItemView() {
        return mItemView;
    }

    SRecyclerViewHolder(View itemView) {
        super(itemView);
        mItemView = itemView;
    }
}
