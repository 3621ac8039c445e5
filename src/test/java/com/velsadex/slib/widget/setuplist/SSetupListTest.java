/*
 * Checks that an SSetupList row view bound again to a new item takes that item's height and
 * divider settings rather than keeping those of an earlier binding. The list first shows one row
 * without a line and with a bottom blank. resetData then rebinds that same row twice to a row with
 * a line and a top blank, and the test inspects the one remaining row view.
 */
package com.velsadex.slib.widget.setuplist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velsadex.doodledrawing.Screens;
import com.velsadex.slib.R;
import com.velsadex.slib.activity.account.SAccountActivity;
import com.velsadex.slib.utils.SScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

/** SSetupList, the settings rows, whose row views are bound again as its items change. */
@RunWith(RobolectricTestRunner.class)
public class SSetupListTest {
    /**
     * Builds a BUTTON row with a fixed label, so only the line flag and blank kind differ between
     * the rows under test.
     */
    private static SSetupListItem item(boolean line, int blank) {
        SSetupListItem item = new SSetupListItem();
        item.type = SSetupListItem.Type.BUTTON;
        item.labelResId = R.string.slib_aga_all_pic;
        item.line = line;
        item.blank = blank;
        return item;
    }

    @Test
    public void reusedRowKeepsItsHeightAndShowsItsLine() {
        SAccountActivity activity = Screens.startAccount();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        SSetupList list = new SSetupList(activity);
        root.addView(list, new FrameLayout.LayoutParams(300, 400));
        // The first row has no line and a bottom blank, so any leftover from it would show in the
        // later checks.
        list.init(Collections.singletonList(item(false, SSetupListItem.BOTTOM_BIG_BLANK)));
        Screens.idle(100);

        // The one row view is bound twice to a row with a line and a top blank.
        for (int i = 0; i < 2; i++) {
            // A fresh list holding one item each time, so each pass binds the row again rather
            // than adding a second row.
            list.resetData(Collections.singletonList(item(true, SSetupListItem.TOP_BIG_BLANK)), new ArrayList<Integer>());
            Screens.idle(100);
        }
        View row = list.getChildAt(0);
        // Even after two binds the item area is 50dp plus a single 10dp blank, not 50 plus 10 plus
        // 10.
        assertEquals(SScreen.dp2Px(50) + SScreen.dp2Px(10), row.findViewById(R.id.slib_setup_list_lay_item).getHeight());
        View line = row.findViewById(R.id.slib_setup_list_lay_line);
        assertEquals(View.VISIBLE, line.getVisibility());
        // The line's bottom margin must be 0 for a top-blank row, even though this row was first
        // bound to a bottom-blank item.
        assertEquals(0, ((ViewGroup.MarginLayoutParams) line.getLayoutParams()).bottomMargin);
    }
}
