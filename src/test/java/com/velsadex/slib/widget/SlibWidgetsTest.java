/*
 * Builds slib widgets by hand inside a FrameLayout set as the content of a fresh account screen,
 * then feeds them keys, touches, clicks and clock time and checks what they show and which
 * callbacks fire. The Choreographer is paused in setUp, so animations move only as run advances
 * the clock. The show helper adds a view and lets 100 ms pass so that it is laid out before use.
 * The tab-page tests also draw frames by hand, because the pager moves only as it is drawn.
 */
package com.velsadex.slib.widget;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsadex.doodledrawing.Screens;
import com.velsadex.slib.R;
import com.velsadex.slib.activity.account.SAccountActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** slib widgets that a caller creates and feeds itself, each on a started activity. */
@RunWith(RobolectricTestRunner.class)
public class SlibWidgetsTest {
    private SAccountActivity activity;
    private FrameLayout root;

    @Before
    public void setUp() throws Exception {
        Screens.resetSettings();
        // Frames come only with the clock, so animations take their real time (see run).
        ShadowChoreographer.setPaused(true);
        activity = Screens.startAccount();
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    /** Lets the clock run for ms, a frame at a time. */
    private static void run(int ms) {
        // The time is used up in 10 ms steps, so a value that is not a multiple of 10 rounds up:
        // run(15) idles for 20 ms.
        for (int t = 0; t < ms; t += 10) Screens.idle(10);
    }

    private <T extends View> T show(T view, int width, int height) {
        root.addView(view, new FrameLayout.LayoutParams(width, height));
        run(100);
        return view;
    }

    /**
     * A key press is a down event followed by an up event of the same key, both dispatched
     * straight to the view.
     */
    private static void key(View v, int code) {
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /**
     * Taps go to root rather than to a particular child, so they land on whatever view is on top
     * at that point.
     */
    private void tap(float x, float y) {
        Screens.touch(root, MotionEvent.ACTION_DOWN, x, y);
        Screens.touch(root, MotionEvent.ACTION_UP, x, y);
        run(100);
    }

    @Test
    public void codeInputReportsTheCodeAtItsLengthAndDelTakesOneBack() {
        SCodeInput input = show(new SCodeInput(activity), 315, 60);
        final List<String> codes = new ArrayList<>();
        input.setOnInputFinishedCallback(codes::add);
        // Five digits report nothing; the callback fires only when the sixth digit completes the
        // code.
        for (int code = KeyEvent.KEYCODE_1; code <= KeyEvent.KEYCODE_5; code++) key(input, code);
        assertTrue(codes.isEmpty());
        key(input, KeyEvent.KEYCODE_6);
        assertEquals("123456", codes.get(codes.size() - 1));
        // At full length a further digit is ignored; after DEL, the next digit fills the sixth
        // place again and reports 123459.
        key(input, KeyEvent.KEYCODE_7);
        assertEquals("123456", input.getText().toString());
        key(input, KeyEvent.KEYCODE_DEL);
        assertEquals("12345", input.getText().toString());
        key(input, KeyEvent.KEYCODE_9);
        assertEquals("123459", codes.get(codes.size() - 1));
    }

    @Test
    public void alphabetLocatorReportsEachLetterADragPasses() {
        // 26 letters over 260 px: one 10 px row each.
        SAlphabetLocator locator = show(new SAlphabetLocator(activity), 40, 260);
        final StringBuilder pointed = new StringBuilder();
        locator.setOnLocPointedListener(pointed::append);
        // The drag runs from y 5, in row A, to y 35, in row D, and each row it enters is reported
        // once: A, B, C, D.
        Screens.drag(locator, 20, 5, 20, 35, 6);
        assertEquals("ABCD", pointed.toString());
        // Lifting the finger clears it: a new gesture on the last letter reports it again.
        Screens.drag(locator, 20, 35, 20, 35, 1);
        assertEquals("ABCDD", pointed.toString());

        // A digit of another script is no slot: it is ignored.
        locator.setAlphabetChar(new char[]{'\u0663'}, true);
        // At a new height of 390 px the rows are 15 px: y 37 is the third letter.
        locator.setLayoutParams(new FrameLayout.LayoutParams(40, 390));
        run(100);
        // 37 / 15 is 2.47, row index 2, so C is expected; the letters stay A to Z after the
        // ignored set.
        Screens.drag(locator, 20, 37, 20, 37, 1);
        assertEquals("ABCDDC", pointed.toString());
    }

    @Test
    public void selectorKeepsOneOptionOnSideBAndReportsOnlyRealChanges() {
        // The options start on side A. Clicking one moves it to side B and sends the previously
        // chosen one back to side A, so at most one option is on side B.
        SSelector selector = show(new SSelector(activity), ViewGroup.LayoutParams.MATCH_PARENT, 100);
        final List<String> selected = new ArrayList<>();
        STextOption[] options = new STextOption[2];
        for (int i = 0; i < 2; i++) {
            options[i] = new STextOption(activity);
            options[i].setTextSideA("option" + i);
            options[i].setTextSideB("OPTION" + i);
            options[i].setToSideA();
            options[i].setOnOptionSelected(new SOnOptionSelected() {
                @Override
                public void onOptionSelected(View view) {
                    selected.add(((TextView) view).getText().toString());
                }
            });
            selector.addView(options[i]);
        }
        // The listener reads the side-B text, so the two clicks report OPTION0 and OPTION1; the
        // third click, on an option already on side B, reports nothing.
        options[0].performClick();
        options[1].performClick();
        assertTrue(options[0].isOnSideA());
        assertFalse(options[1].isOnSideA());
        assertEquals("option0", options[0].getText().toString());
        options[1].performClick();
        assertEquals(Arrays.asList("OPTION0", "OPTION1"), selected);
    }

    /**
     * Two pages whose icon text is the first letter of the title; both pages use the same drawable
     * for both icons.
     */
    private static List<STabPagesView.PageInfo> pages() {
        List<STabPagesView.PageInfo> pages = new ArrayList<>();
        for (String title : new String[]{"First", "Second"}) {
            STabPagesView.PageInfo page = new STabPagesView.PageInfo();
            page.title = title;
            page.iconText = title.substring(0, 1);
            page.pageResId = R.layout.slib_item_tab_pages_nav;
            page.highlightIconId = R.drawable.slib_img_waiting;
            page.backgroundIconId = R.drawable.slib_img_waiting;
            pages.add(page);
        }
        return pages;
    }

    @Test
    public void tabPagesShowTheCallersPagesAndATabSwitchesPageAndTitle() {
        // init comes before show, so the pages are given before the view is attached.
        STabPagesView tabs = new STabPagesView(activity);
        final List<Integer> created = new ArrayList<>();
        tabs.setOnCreateListener((index, view) -> created.add(index));
        tabs.init(activity.getSupportFragmentManager(), pages());
        show(tabs, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        run(500);
        TextView title = tabs.findViewById(R.id.slib_tpv_tv_title);
        ViewGroup nav = tabs.findViewById(R.id.slib_tpv_lay_nav);
        assertEquals("First", title.getText().toString());
        assertEquals(2, nav.getChildCount());
        // The second navigation entry shows S, the icon text of Second.
        assertEquals("S", ((TextView) nav.getChildAt(1).findViewById(R.id.slib_tv_icon)).getText().toString());
        assertTrue(created.contains(0));

        // The pager scrolls as it is drawn: a frame drawn every 20 ms.
        nav.getChildAt(1).performClick();
        // Fifty rounds of 20 ms give 1000 ms of clock time, with a frame drawn after each round.
        for (int i = 0; i < 50; i++) {
            run(20);
            Screens.drawFrame(tabs);
        }
        assertEquals("Second", title.getText().toString());
        assertTrue(created.contains(1));
    }

    @Test
    public void tabPagesTurnToAPageAskedForBeforeTheyAreShown() {
        STabPagesView tabs = new STabPagesView(activity);
        tabs.init(activity.getSupportFragmentManager(), pages());
        // The page is asked for before the view is shown; after showing and drawing, the title and
        // the pager's current item must both be those of page 1.
        tabs.scrollToPage(1);
        show(tabs, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        for (int i = 0; i < 50; i++) {
            run(20);
            Screens.drawFrame(tabs);
        }
        assertEquals("Second", ((TextView) tabs.findViewById(R.id.slib_tpv_tv_title)).getText().toString());
        ViewPager pager = tabs.findViewById(R.id.slib_tpv_vp_cont);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void promptWindowKeepsItsPlaceWhenOpenedAgainAndClosesOnce() {
        SPromptWindow window = new SPromptWindow(root);
        final List<Integer> closed = new ArrayList<>();
        window.setOnWindowClosed(closed::add);
        // Nothing is open yet: closing does nothing.
        window.close();
        window.open(SPromptWindow.TYPE_SIMPLE, "Title", "Text");
        run(100);
        View prompt = root.findViewById(R.id.slib_pmt_lay_prompt);
        // The position after the first open is compared, to within half a pixel, with the position
        // after the second open.
        float x = prompt.getX(), y = prompt.getY();
        window.open(SPromptWindow.TYPE_SIMPLE, "Title", "Text");
        run(100);
        assertEquals(x, prompt.getX(), 0.5f);
        assertEquals(y, prompt.getY(), 0.5f);
        // The answer click closes the window, and the later close finds it already closed, so
        // ANSWER_BUTTON1 is reported only once.
        root.findViewById(R.id.slib_pmt_stb_answer1).performClick();
        window.close();
        assertEquals(Arrays.asList(SPromptWindow.ANSWER_BUTTON1), closed);
    }

    @Test
    public void buttonBoxShowsAgainTheChildrenTheCallerLeftVisible() {
        SButtonBox box = show(new SButtonBox(activity), 300, 100);
        View[] kids = new View[3];
        for (int i = 0; i < 3; i++) {
            kids[i] = new View(activity);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(50, 50);
            lp.leftMargin = i * 100;
            box.addView(kids[i], lp);
        }
        box.setup(kids[0], true, false, false, 300);
        run(100);
        // The anchor comes first and the caller hides the child after the next one.
        kids[2].setVisibility(View.INVISIBLE);
        // showMin followed by showMax must bring kids[1] back while kids[2] stays invisible, as
        // the caller left it.
        box.showMin();
        box.showMax();
        assertEquals(View.VISIBLE, kids[1].getVisibility());
        assertEquals(View.INVISIBLE, kids[2].getVisibility());
        // Folded a second time while folded, then unfolded.
        box.foldUp();
        // Each fold step gets 400 ms to finish; after folding twice and unfolding, the same two
        // visibilities must hold.
        run(400);
        box.foldUp();
        run(400);
        box.unfold();
        run(400);
        assertEquals(View.VISIBLE, kids[1].getVisibility());
        assertEquals(View.INVISIBLE, kids[2].getVisibility());
    }

    @Test
    public void buttonsDropTheirPressedLookWhenTheTouchIsCancelled() {
        SImageButton image = show(new SImageButton(activity), 60, 60);
        // The image button scales when pressed; after a cancel, its scale must be back to 1 and
        // the text button's color must match the color read before the touches.
        image.setEffect(SImageButton.Effect.SCALE);
        STextButton text = show(new STextButton(activity), 100, 40);
        int color = text.getCurrentTextColor();
        for (View button : new View[]{image, text}) {
            Screens.touch(button, MotionEvent.ACTION_DOWN, 20, 20);
            Screens.touch(button, MotionEvent.ACTION_CANCEL, 20, 20);
        }
        assertEquals(1f, image.getScaleX(), 1e-3f);
        assertEquals(color, text.getCurrentTextColor());
    }

    @Test
    public void panelsInTheUpperLeftSlideWhollyOutTowardTheBottomAndTheEnd() {
        // Both buttons sit at the top left of root, and within 600 ms each must move fully past
        // root's bottom or right edge.
        SImageButton down = show(new SImageButton(activity), 50, 50);
        SImageButton right = show(new SImageButton(activity), 50, 50);
        down.hide(SSidePanelInterface.HideDirection.BOTTOM);
        right.hide(SSidePanelInterface.HideDirection.END);
        run(600);
        assertTrue(down.getY() >= root.getHeight());
        assertTrue(right.getX() >= root.getWidth());
    }

    @Test
    public void textEditorReportsTheTextOnceOnDone() {
        STextEditor editor = show(new STextEditor(activity), 200, 50);
        final List<String> edits = new ArrayList<>();
        editor.setOnEditListener(edits::add);
        // open comes before setText; the DONE action passed to onEditorAction reports the text
        // once.
        editor.open();
        editor.setText("Hello");
        editor.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(Arrays.asList("Hello"), edits);
    }

    @Test
    public void waitingWindowCoversAndSwallowsTapsUntilClosed() {
        final int[] clicks = {0};
        View below = show(new View(activity), 100, 50);
        below.setOnClickListener(v -> clicks[0]++);
        // The window is given root as its parent, and the cover it adds must span root exactly.
        SWaitingWindow window = new SWaitingWindow(root, SWaitingWindow.ANIM_TYPE_SPINNING);
        final List<Integer> closed = new ArrayList<>();
        window.setOnWindowClosed(closed::add);
        window.open("Saving");
        run(100);
        View cover = root.findViewById(R.id.sib_ww_lay_waiting_window);
        assertEquals(root.getWidth(), cover.getWidth());
        assertEquals(root.getHeight(), cover.getHeight());
        assertEquals("Saving", ((TextView) root.findViewById(R.id.slib_ww_tv_info)).getText().toString());
        // A tap at 20, 20 lies over below but is taken by the cover, so the click count stays 0.
        tap(20, 20);
        assertEquals(0, clicks[0]);

        window.close();
        // close reports 0 to the closed callback, and taps then reach below again.
        assertEquals(Arrays.asList(0), closed);
        tap(20, 20);
        assertEquals(1, clicks[0]);
    }

    @Test
    public void scoreAndBonusEffectsRunToTheirEnd() {
        STotalScoreView score = show(new STotalScoreView(activity), 100, 40);
        int color = score.getCurrentTextColor();
        score.setText("120");
        // Right after setText the text takes the hint color; 150 ms later the scale is above 1.5,
        // and by 650 ms both scale and color are back.
        assertEquals(score.getCurrentHintTextColor(), score.getCurrentTextColor());
        run(150);
        assertTrue(score.getScaleX() > 1.5f);
        run(500);
        assertEquals(1f, score.getScaleX(), 1e-3f);
        assertEquals(color, score.getCurrentTextColor());

        SBonusView bonus = show(new SBonusView(activity), 100, 40);
        final int[] finished = {0};
        bonus.setOnFinished(new SOnEffectPlaying() {
            @Override
            public void finished() {
                finished[0]++;
            }
        });
        bonus.setText("+10");
        assertEquals(View.VISIBLE, bonus.getVisibility());
        // The bonus effect lasts between 1000 and 2000 ms: it has not finished after the first
        // second, and after the second it has finished once and is hidden.
        run(1000);
        assertEquals(0, finished[0]);
        run(1000);
        assertEquals(1, finished[0]);
        assertEquals(View.INVISIBLE, bonus.getVisibility());

        // A new text while the effect runs starts it again: the rise cut short starts no fade-out
        // of its own, the fade-out cut short hides nothing, and the end comes once.
        bonus.setText("+20");
        run(300);
        bonus.setText("+30");
        run(900);
        assertEquals(1, finished[0]);
        // +40 arrives while the effect of +30 is still running; 100 ms later the view is visible
        // at scale 1, and only one more finish follows.
        bonus.setText("+40");
        run(100);
        assertEquals(View.VISIBLE, bonus.getVisibility());
        assertEquals(1f, bonus.getScaleX(), 0.01f);
        run(1500);
        assertEquals(2, finished[0]);
        assertEquals(View.INVISIBLE, bonus.getVisibility());
    }
}
