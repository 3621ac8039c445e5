/*
 * Checks that one express ad loader, asked for a second container after its first load, moves the
 * loaded ad there, so the first container ends empty and the second holds it.
 */
package com.velsadex.slib.activity.ad;

import android.widget.FrameLayout;

import com.velsadex.doodledrawing.Screens;
import com.velsadex.slib.activity.account.SAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {
    @Test
    public void anExpressAdLoadedIntoASecondContainerMovesThere() {
        SAccountActivity acc = Screens.startAccount();
        FrameLayout first = new FrameLayout(acc), second = new FrameLayout(acc);
        SAdmobExpressLoader loader = new SAdmobExpressLoader("unit");
        loader.request(first);
        loader.loadSucceeded(null);
        // The second request comes after the first load has already succeeded, so the ad view must
        // leave the first container and not be added to both.
        loader.request(second);
        loader.loadSucceeded(null);
        assertEquals(0, first.getChildCount());
        assertEquals(1, second.getChildCount());
    }
}
