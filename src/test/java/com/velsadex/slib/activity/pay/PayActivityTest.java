/*
 * Tests the payment screen that SPayActivity.startActivity opens with an amount and a description.
 * It checks that the amount is shown with two decimals and that there are two method rows. It
 * checks their single-choice check mark, read through marks. Finally, the pay button only shows a
 * toast, without making the account VIP or closing the screen, while back closes it.
 */
package com.velsadex.slib.activity.pay;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsadex.doodledrawing.Screens;
import com.velsadex.slib.R;
import com.velsadex.slib.activity.account.SAccountActivity;
import com.velsadex.slib.info.SConfigsBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {
    @Before
    public void setUp() throws Exception {
        Screens.resetSettings();
    }

    /**
     * Returns the row view at an adapter position. The holder must already be laid out, since
     * findViewHolderForAdapterPosition gives null otherwise.
     */
    private static View row(SPayRecyclerView list, int pos) {
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Which rows show the checked mark, e.g. "10" for the first only. */
    private static String marks(SPayRecyclerView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            ImageView check = row(list, i).findViewById(R.id.slib_avp_iv_method_check);
            // A row counts as checked when its check image was created from slib_img_pay_checked.
            sb.append(shadowOf(check.getDrawable()).getCreatedFromResId() == R.drawable.slib_img_pay_checked ? 1 : 0);
        }
        return sb.toString();
    }

    private static void tap(SPayRecyclerView list, int pos) {
        row(list, pos).performClick();
        // Idles 100 ms so the adapter's redraw of the marks is applied before the next read.
        Screens.idle(100);
    }

    @Test
    public void payScreenListsMethodsWithSingleChoiceAndPayButtonOnlyTellsNoPayment() {
        SAccountActivity from = Screens.startAccount();
        SPayActivity.startActivity(from, 12.5f, "One year");
        Intent intent = shadowOf(from).getNextStartedActivity();
        SPayActivity pay = Robolectric.buildActivity(SPayActivity.class, intent).setup().get();
        Screens.idle(500);
        // Setting up the pay screen must not start any further screen.
        assertNull(shadowOf(pay).getNextStartedActivity());
        // 12.5f is shown with two decimals as "12.50".
        assertEquals("12.50", ((TextView) pay.findViewById(R.id.slib_avp_tv_amount)).getText().toString());
        assertEquals("One year", ((TextView) pay.findViewById(R.id.slib_avp_tv_desc)).getText().toString());

        SPayRecyclerView list = pay.findViewById(R.id.avp_srv_pay_list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(pay.getString(R.string.slib_pay_method_1),
                ((TextView) row(list, 1).findViewById(R.id.slib_avp_tv_method_name)).getText().toString());
        assertEquals("10", marks(list));
        // Tapping row 1 moves the mark there. Tapping the checked row again keeps it, and tapping
        // row 0 moves it back, so at most one row is ever marked.
        tap(list, 1);
        assertEquals("01", marks(list));
        tap(list, 1);
        assertEquals("01", marks(list));
        tap(list, 0);
        assertEquals("10", marks(list));

        pay.findViewById(R.id.slib_avp_lay_btn).performClick();
        // The pay button only shows this toast: the account stays non-VIP and the screen stays
        // open.
        assertEquals("暂未开通支付...", ShadowToast.getTextOfLatestToast());
        assertFalse(SConfigsBase.getUserAccInfo().isVip());
        assertFalse(pay.isFinishing());
        Screens.click(pay, R.id.slib_avp_sib_back);
        assertTrue(pay.isFinishing());
    }
}
