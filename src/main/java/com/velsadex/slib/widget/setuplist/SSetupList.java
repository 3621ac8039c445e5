/*
 * Shows a vertical list of setup rows, one per SSetupListItem: every row uses the layout from
 * SSetupListItem.getItemViewId, and bind passes each row view to that item's setupView, which
 * fills it.
 */
package com.velsadex.slib.widget.setuplist;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.View;

import com.velsadex.slib.widget.recycleview.SRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SSetupList extends SRecyclerView<SSetupListItem> {

    private static final String TAG = "SSetupList";
    private static final boolean DEBUG = false;

    public SSetupList(Context context) {
        super(context);
    }

    public SSetupList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SSetupList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public int getItemViewId(int type) {
        return SSetupListItem.getItemViewId(type);
    }

    @Override
    public void bind(SSetupListItem item, int type, View itemView) {
        // The item fills the whole row view on every bind, and the type argument is not used here.
        item.setupView(itemView);
    }

    /**
     * Sets a vertical LinearLayoutManager first, then hands the items to the base class init
     * together with a new empty list.
     */
    public void init(List<SSetupListItem> items) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        setLayoutManager(layoutManager);
        init(items, new ArrayList<>());
    }
}
