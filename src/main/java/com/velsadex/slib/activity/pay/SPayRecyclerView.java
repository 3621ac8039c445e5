/*
 * Binds payment items to rows, taking each row's layout id from SPayItem for the given view type
 * and letting the item fill its own row view.
 */
package com.velsadex.slib.activity.pay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.velsadex.slib.widget.recycleview.SRecyclerView;

public class SPayRecyclerView extends SRecyclerView<SPayItem> {
    private static final String TAG = "SPayRecyclerView";
    private static final boolean DEBUG = false;

    public SPayRecyclerView(Context context) {
        super(context);
    }

    public SPayRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SPayRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getItemViewId(int type) {
        return SPayItem.getItemViewId(type);
    }

    @Override
    public void bind(SPayItem holder, int position, View itemView) {
        holder.setupView(itemView);
    }
}
