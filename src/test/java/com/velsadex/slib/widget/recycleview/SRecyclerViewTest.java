/*
 * Checks that an SRecyclerView set to loop without limit shows no rows while it holds no items,
 * then repeats its items in order once two are given. An anonymous subclass writes each item's
 * text into a platform one-line row, and one list is filled twice: first through init, then
 * through resetData.
 */
package com.velsadex.slib.widget.recycleview;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velsadex.doodledrawing.Screens;
import com.velsadex.slib.activity.account.SAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** SRecyclerView, the list that keeps its own items, in a list of text rows. */
@RunWith(RobolectricTestRunner.class)
public class SRecyclerViewTest {
    /**
     * Both phases share one list, so the second checks that a list started empty fills once
     * resetData brings items.
     */
    @Test
    public void unlimitedLoopShowsNoRowWhileEmptyAndLoopsItsItemsOnceGiven() {
        SAccountActivity activity = Screens.startAccount();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        SRecyclerView<String> list = new SRecyclerView<String>(activity) {
            @Override
            public void bind(String item, int type, View view) {
                ((TextView) view).setText(item);
            }

            @Override
            public int getItemViewId(int type) {
                // The root of this platform layout is a TextView, which is why bind can cast the
                // row view straight to one.
                return android.R.layout.simple_list_item_1;
            }
        };
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setLoopedCnt(SRecyclerView.LOOP_UNLIMITED);
        // A fixed 300 by 400 pixel size gives the list room to lay out more rows than it has
        // items.
        root.addView(list, new FrameLayout.LayoutParams(300, 400));
        list.init(new ArrayList<String>(), new ArrayList<Integer>());
        Screens.idle(100);
        assertEquals(0, list.getChildCount());

        list.resetData(Arrays.asList("a", "b"), new ArrayList<Integer>());
        Screens.idle(100);
        // The fourth row, index 3, must read b: with items a and b repeated the rows run a, b, a,
        // b.
        assertEquals("b", ((TextView) list.getChildAt(3)).getText().toString());
    }
}
