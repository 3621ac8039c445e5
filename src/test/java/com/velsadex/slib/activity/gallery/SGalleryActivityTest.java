/*
 * Tests the gallery picker end to end against a media store provider defined here. Media is
 * registered under the "media" authority; it answers MediaStore image queries from an SQLite table
 * and notifies observers on every insert. addPhoto writes real PNG files and inserts their rows.
 * Each test opens SGalleryActivity and waits with settle until the grid shows the expected cells.
 * It then taps through preview, confirm, cancel, back and the folder list, checking the result
 * code and, after a confirm, the canvas background in MainActivity. Media.queries is read across a
 * lifecycle round trip to show that only a store change triggers a reload.
 */
package com.velsadex.slib.activity.gallery;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.velsadex.doodledrawing.Configs;
import com.velsadex.doodledrawing.R;
import com.velsadex.doodledrawing.Screens;
import com.velsadex.doodledrawing.main.DoodleCanvasView;
import com.velsadex.doodledrawing.main.MainActivity;
import com.velsadex.slib.widget.medialib.SMediaLibView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Gallery pick (job 18): media store rows -> folders and grid -> preview -> confirm -> canvas. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SGalleryActivityTest {
    /** The media store: one SQLite table of images; counts queries. */
    public static class Media extends ContentProvider {
        /**
         * Static so the count can be read from the test. It grows on every query call, including
         * the gallery's reloads.
         */
        static int queries;
        SQLiteDatabase db;

        @Override public boolean onCreate() {
            // A null path gives an in-memory database, so each registered provider starts with an
            // empty table.
            db = SQLiteDatabase.create(null);
            // The column names match the MediaStore constants addPhoto fills in, so queries naming
            // those columns find them here.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, datetaken INTEGER,"
                    + " date_modified INTEGER, mime_type TEXT, orientation INTEGER)");
            return true;
        }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String order) {
            queries++;
            // Passes the caller's projection, selection, arguments and order straight to SQLite.
            // The URI is ignored, so every query reads the one table.
            return db.query("images", p, s, a, null, null, order);
        }
        @Override public Uri insert(Uri uri, ContentValues values) {
            long id = db.insert("images", null, values);
            // This notification is what lets an open gallery see a new photo and reload, which the
            // second test relies on.
            getContext().getContentResolver().notifyChange(uri, null);
            // The returned URI is the insert URI with the new row id appended, e.g. ending in /1
            // for the first row.
            return Uri.withAppendedPath(uri, Long.toString(id));
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Registering under "media" routes the MediaStore.Images URIs, which use that authority,
        // to the Media provider.
        Robolectric.setupContentProvider(Media.class, "media");
    }

    /** Writes a one-colour PNG and adds it to the media store. */
    private String addPhoto(String dir, String name, int w, int h, int color, long taken) throws Exception {
        // Files go under the cache directory in the given subfolder. Its last name is the folder
        // the gallery lists, e.g. Camera for DCIM/Camera.
        File file = new File(app.getCacheDir(), dir + "/" + name);
        file.getParentFile().mkdirs();
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATA, file.getPath());
        v.put(MediaStore.Images.Media.DATE_TAKEN, taken);
        // DATE_TAKEN is in milliseconds and DATE_MODIFIED in seconds, so a photo taken at 3000
        // gets 3 here.
        v.put(MediaStore.Images.Media.DATE_MODIFIED, taken / 1000);
        v.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        v.put(MediaStore.Images.Media.ORIENTATION, 0);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        return file.getPath();
    }

    /** Lets the loader's background query finish and the grid lay out its cells. */
    private static void settle(View grid, int cells) throws Exception {
        // Up to 100 rounds, each advancing the looper 100 ms and sleeping 20 ms of real time so
        // the background query thread can finish. It returns once both the adapter count and the
        // laid-out child count equal cells.
        for (int i = 0; i < 100; i++) {
            Screens.idle(100);
            if (((SMediaLibView) grid).getAdapter() != null
                    && ((SMediaLibView) grid).getAdapter().getItemCount() == cells
                    && ((SMediaLibView) grid).getChildCount() == cells) return;
            Thread.sleep(20);
        }
        // After all rounds, about 10 s of looper time and 2 s real, it fails the test instead of
        // hanging.
        throw new AssertionError("grid did not show " + cells + " cells");
    }

    @Test
    public void pickedPhotoBecomesCanvasBackground() throws Exception {
        MainActivity main = Screens.startMain();
        // Photos are added after MainActivity starts but before the gallery opens, so the
        // gallery's first load sees both.
        addPhoto("DCIM/Camera", "old.png", 30, 20, Color.BLUE, 1000);
        String newest = addPhoto("Pictures/Shots", "new.png", 40, 60, Color.RED, 3000);

        Screens.click(main, R.id.sib_gallery);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SGalleryActivity.class.getName(), started.intent.getComponent().getClassName());
        SGalleryActivity gallery = Robolectric.buildActivity(SGalleryActivity.class, started.intent).setup().get();
        View grid = gallery.findViewById(R.id.slib_aga_smv_photo);
        // The two photos, shown together under all pictures, give two cells.
        settle(grid, 2);

        // The newest photo comes first; tapping it previews it, confirm returns it.
        ((SMediaLibView) grid).getChildAt(0).performClick();
        Screens.idle(500);
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.slib_aga_lay_preview).getVisibility());
        gallery.findViewById(R.id.slib_aga_sib_confirm).performClick();
        assertTrue(gallery.isFinishing());
        assertEquals(SGalleryActivity.RESULT_CODE_CONFIRM, shadowOf(gallery).getResultCode());

        // Hands the gallery's result back to MainActivity as if the picker had returned, which
        // sets the background file and image.
        shadowOf(main).receiveResult(started.intent, shadowOf(gallery).getResultCode(), null);
        assertEquals(newest, Configs.getBgImgFile());
        Bitmap bg = ((DoodleCanvasView) main.findViewById(R.id.dcv_canvas)).getBackgroundBitmap();
        // The canvas shows the 40x60 photo fitted to its size.
        assertEquals(bg.getWidth() * 60, bg.getHeight() * 40, 60);
        // A red centre pixel shows that the newest, red photo was used and not the older blue one.
        assertEquals(Color.RED, bg.getPixel(bg.getWidth() / 2, bg.getHeight() / 2));
    }

    @Test
    public void foldersFilterGridReloadsOnMediaChangeAndCancelReturnsNothing() throws Exception {
        Screens.resetSettings();
        Screens.grantPermissions();
        addPhoto("DCIM/Camera", "a.png", 10, 10, Color.BLUE, 1000);
        addPhoto("DCIM/Camera", "b.png", 10, 10, Color.GREEN, 2000);
        addPhoto("Pictures/Shots", "c.png", 10, 10, Color.RED, 3000);
        // Built without an intent, so the result is read straight from the gallery with no caller
        // involved.
        ActivityController<SGalleryActivity> ctl = Robolectric.buildActivity(SGalleryActivity.class).setup();
        SGalleryActivity gallery = ctl.get();
        View grid = gallery.findViewById(R.id.slib_aga_smv_photo);
        settle(grid, 3);

        // Folder list: all pictures (3), then folders by their newest photo: Shots (1), Camera (2).
        TextView title = gallery.findViewById(R.id.slib_aga_stb_title);
        // Tapping the title opens the folder list.
        title.performClick();
        Screens.idle(500);
        SGalleryFolderRecyclerView folders = gallery.findViewById(R.id.slib_aga_srv_folder);
        assertEquals(3, folders.getChildCount());
        assertEquals("Camera", ((TextView) folders.getChildAt(2).findViewById(R.id.slib_aga_tv_folder_name)).getText());
        assertTrue(((TextView) folders.getChildAt(0).findViewById(R.id.slib_aga_tv_folder_num)).getText().toString().startsWith("3"));
        // Row 2 is Camera, whose newest photo (2000) is older than Shots' (3000). Choosing it sets
        // the title and filters the grid to its two photos.
        folders.getChildAt(2).performClick();
        Screens.idle(500);
        assertEquals("Camera", title.getText().toString());
        settle(grid, 2);

        // A new photo in the store reloads the library; stop and start without a change do not.
        addPhoto("DCIM/Camera", "d.png", 10, 10, Color.BLACK, 4000);
        settle(grid, 3);
        // Takes a snapshot of the query count before a stop and restart with no store change; the
        // count must not move.
        int queries = Media.queries;
        ctl.pause().stop().restart().start().resume();
        Screens.idle(500);
        assertEquals(queries, Media.queries);

        // Cancel drops the previewed choice; back steps from preview to grid, then closes with cancel.
        ((SMediaLibView) grid).getChildAt(0).performClick();
        Screens.idle(500);
        gallery.findViewById(R.id.slib_aga_sib_cancel).performClick();
        Screens.idle(500);
        assertEquals(View.GONE, gallery.findViewById(R.id.slib_aga_lay_preview).getVisibility());
        // After cancel the static chosen list is empty, so nothing is handed back.
        assertTrue(SGalleryActivity.getChosenPhotos().isEmpty());
        ((SMediaLibView) grid).getChildAt(0).performClick();
        Screens.idle(500);
        // The first back press only closes the preview. The second one, through onBackPressed,
        // finishes with RESULT_CODE_CANCEL.
        gallery.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, gallery.findViewById(R.id.slib_aga_lay_preview).getVisibility());
        assertTrue(!gallery.isFinishing());
        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());
        assertEquals(SGalleryActivity.RESULT_CODE_CANCEL, shadowOf(gallery).getResultCode());
    }

    @Test
    public void libraryLoadedBeforeLayoutKeepsQuarterCellsAndRestartShowsTheGivenFolder() throws Exception {
        Screens.resetSettings();
        Screens.grantPermissions();
        String camera = new File(addPhoto("DCIM/Camera", "a.png", 10, 10, Color.BLUE, 1000)).getParent();
        addPhoto("Pictures/Shots", "b.png", 10, 10, Color.RED, 2000);
        // Started but not yet shown: the library arrives while the grid has no size.
        ActivityController<SGalleryActivity> ctl = Robolectric.buildActivity(SGalleryActivity.class).create().start();
        SMediaLibView grid = ctl.get().findViewById(R.id.slib_aga_smv_photo);
        SGalleryFolderRecyclerView folders = ctl.get().findViewById(R.id.slib_aga_srv_folder);
        // Waits until the folder adapter holds three entries (all pictures plus two folders),
        // showing the library has arrived.
        for (int i = 0; i < 100 && folders.getAdapter().getItemCount() < 3; i++) {
            Screens.idle(100);
            Thread.sleep(20);
        }
        assertEquals(3, folders.getAdapter().getItemCount());
        assertEquals(0, grid.getWidth());
        // Completing the lifecycle lays out the grid. The cells must then be sized from its real
        // width, not from the zero width it had when the data came.
        ctl.postCreate(null).resume().visible();
        settle(grid, 2);
        // gridWidth 0.25: square cells a quarter of the grid wide
        assertEquals(grid.getWidth() / 4, grid.getChildAt(0).getHeight());

        // Restarting the loader with Camera's directory path and 1 must narrow the grid to that
        // folder's single photo.
        grid.restartLoader(camera, 1);
        settle(grid, 1);
    }
}
