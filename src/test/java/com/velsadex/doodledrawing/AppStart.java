/*
 * Drives the app's launch under Robolectric with native graphics, so the view tree and the saved
 * frame come from real layout and drawing. start moves the main looper's virtual clock to release
 * the splash's delayed work, then builds MainActivity from the captured intent, so it gets the
 * same extras the splash set. print walks the decor view tree depth first and writes one line per
 * view: class, id entry name, visibility and any text.
 */
package com.velsadex.doodledrawing;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsadex.doodledrawing.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start, as Android would do it: launches StartupActivity, lets the splash
 * delay pass, follows the intent it started to MainActivity, prints that screen's view tree and
 * writes a PNG of its window to target/app-start.png. Run by the README's start command only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        StartupActivity splash = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // Two seconds of looper time run every message the splash posted with a shorter delay; if
        // its delay were longer, next would be null here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("splash started: " + next);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Runs the messages the activity posted during setup, so the tree is printed and drawn
        // after them.
        shadowOf(Looper.getMainLooper()).idle();
        View root = main.getWindow().getDecorView();
        print(root, "");

        // drawFrame sizes its bitmap from the decor view's width and height, so the window must
        // already be laid out; a zero size makes Bitmap.createBitmap throw.
        Bitmap bitmap = Screens.drawFrame(root);
        // The path is relative to the working directory, and FileOutputStream throws when the
        // target directory does not exist.
        File png = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window written to " + png.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        String id = "-";
        try {
            // An id of 0 or below, such as View.NO_ID, stays "-"; an id with no resource entry
            // makes getResourceEntryName throw Resources.NotFoundException, a RuntimeException,
            // and is printed as its number.
            if (view.getId() > 0) id = view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            id = String.valueOf(view.getId());
        }
        // Any value other than VISIBLE or GONE prints as invisible.
        String vis = view.getVisibility() == View.VISIBLE ? "visible" : view.getVisibility() == View.GONE ? "gone" : "invisible";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getName() + " id=" + id + " " + vis + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are printed in index order, and each nesting level adds two spaces.
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
