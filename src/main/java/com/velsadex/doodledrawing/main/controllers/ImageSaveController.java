/*
 * Saves drawing bitmaps as PNG files on a background HandlerThread and reports each named save
 * back on the thread that built the controller. A SaveTask runs on the save thread and posts a
 * SaveResultNotifier to uiHandler. The notifier shows a toast, adds the file to the media store
 * and closes the waiting window. Closing the window fires its listener, which either calls the
 * caller's listener or shows a failure toast. saveResult and savedFilePath are written on the save
 * thread and read on the UI side.
 */
package com.velsadex.doodledrawing.main.controllers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import com.velsadex.doodledrawing.Configs;
import com.velsadex.doodledrawing.R;
import com.velsadex.doodledrawing.main.SavedActivity;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.utils.SFileManager;
import com.velsadex.slib.widget.SOnWindowClosed;
import com.velsadex.slib.widget.SWaitingWindow;

import java.io.File;
import java.io.FileNotFoundException;

class ImageSaveController {
    private SActivityBase activity;
    private ViewGroup container;
    private Handler uiHandler;
    private Handler saveHandler;
    private HandlerThread saveThread;
    private SaveTask pendingSaveTask;
    private SWaitingWindow waitingWindow;
    private int saveResult;
    private String savedFilePath;

    ImageSaveController(SActivityBase ac, ViewGroup cont) {
        activity = ac;
        container = cont;

        // The no-argument Handler binds to the Looper of the constructing thread, and that is
        // where every SaveResultNotifier later runs.
        uiHandler = new Handler();

        saveThread = new HandlerThread("saving");
        saveThread.start();
        saveHandler = new Handler(saveThread.getLooper());
    }

    void release() {
        if (saveHandler != null) {
            // This removes only the most recently posted task, and only if it has not started yet.
            saveHandler.removeCallbacks(pendingSaveTask);
        }
        if (saveThread != null) {
            // quitSafely, available from API 18, still runs messages that are already due; quit
            // drops everything pending.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                saveThread.quitSafely();
            } else {
                saveThread.quit();
            }
        }
    }

    /**
     * This path saves to "temp" and only logs the result. No notifier is posted, so no toast
     * appears.
     */
    void saveBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            pendingSaveTask = new SaveTask(bitmap);
            saveHandler.post(pendingSaveTask);
        }
    }

    void saveBitmapWithWindow(Bitmap bitmap, final SOnWindowClosed closedListener) {
        if (waitingWindow != null) {
            waitingWindow.close();
        }
        waitingWindow = new SWaitingWindow(container, SWaitingWindow.ANIM_TYPE_SPINNING);
        waitingWindow.setOnWindowClosed(new SOnWindowClosed() {
            @Override
            public void onClosed(int action) {
                // saveResult was written by the latest SaveResultNotifier. RES_OK means success,
                // and any other code is appended to the failure toast.
                if (saveResult == SFileManager.RES_OK) {
                    if (closedListener != null) {
                        closedListener.onClosed(action);
                    }
                } else {
                    Toast.makeText(activity, activity.getString(R.string.save_failed) + String.valueOf(saveResult), Toast.LENGTH_LONG).show();
                }
            }
        });
        waitingWindow.open(activity.getString(R.string.saving_picture));
        // Unlike saveBitmap, this posts the task even for a null bitmap. The task then reports -3,
        // so the window closes and the failure toast ends with that code.
        pendingSaveTask = new SaveTask(Configs.getBgImgFile(), bitmap);
        saveHandler.post(pendingSaveTask);
    }

    void saveBitmapAndOpen(Bitmap bitmap) {
        if (bitmap != null) {
            saveBitmapWithWindow(bitmap, new SOnWindowClosed() {
                @Override
                public void onClosed(int action) {
                    Intent intent = new Intent(activity, SavedActivity.class);
                    intent.putExtra("EXTRA_FILE_PATH", savedFilePath);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_fade_out);
                }
            });
        }
    }

    private class SaveResultNotifier implements Runnable {
        /**
         * The constructor runs on the save thread and sets the shared fields before the notifier
         * is posted. run and the window listener read them later on the UI thread.
         */
        SaveResultNotifier(int result, String filePath) {
            saveResult = result;
            savedFilePath = filePath;
        }

        @Override
        public void run() {
            if (saveResult == SFileManager.RES_OK) {
                // The toast needs the file name and its parent folder. For a path ending in
                // /Doodle/abc.png, X becomes abc.png and Y becomes Doodle. A path with fewer than
                // two segments gets neither the toast nor the media store entry.
                String[] xs = savedFilePath.split(File.separator);
                if (xs.length >= 2) {
                    String hint = activity.getResources().getString(R.string.file_saved)
                            .replace("X", xs[xs.length - 1]).replace("Y", xs[xs.length - 2]);
                    Toast.makeText(activity, hint, Toast.LENGTH_LONG).show();
                    try {
                        MediaStore.Images.Media.insertImage(activity.getContentResolver(),
                                savedFilePath, null, null);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Log.e("ImageSaveController", "insertImage: " + e.getMessage());
                    }
                }
            }
            // Closing the window fires the listener set in saveBitmapWithWindow, and that listener
            // reads saveResult as set by the constructor.
            if (waitingWindow != null) {
                waitingWindow.close();
                waitingWindow = null;
            }
        }
    }

    private class SaveTask implements Runnable {
        private String baseName;
        private Bitmap bitmap;

        SaveTask(Bitmap bm) {
            baseName = null;
            bitmap = null;
            if (bm != null) {
                bitmap = bm;
            }
        }

        SaveTask(String name, Bitmap bm) {
            baseName = name.isEmpty() ? Configs.getPicturePath("BUN") : name;
            bitmap = null;
            if (bm != null) {
                bitmap = bm;
            }
        }

        /**
         * Reduces a path to a short prefix and resolves it through Configs.getPicturePath. The
         * method drops the last ".png" and the directories, removes a timestamp part whether or
         * not a counter follows it, and keeps at most eight characters. Take T as a timestamp
         * suffix and 2 as a plain counter: "/x/doodle_T_2.png" becomes "doodle". A name like
         * "mydrawingpad" becomes "mydrawin".
         */
        private String buildBaseName(String base) {
            String name = null;
            if (base != null) {
                if (base.isEmpty()) {
                    base = Configs.getPicturePath("BUN");
                }
                int cut = base.lastIndexOf(".png");
                if (cut >= 0) {
                    base = base.substring(0, cut);
                }
                name = base.substring(base.lastIndexOf(File.separatorChar) + 1);
                String[] xs = name.split("_");
                if (xs.length >= 2 && SDateTime.isTimestampSuffix(xs[xs.length - 1])) {
                    name = name.substring(0, name.lastIndexOf("_"));
                } else if (xs.length >= 3 && SDateTime.isTimestampSuffix(xs[xs.length - 2])) {
                    // The search starts just before "_<counter>", so it finds the "_" that comes
                    // before the timestamp.
                    name = name.substring(0, name.lastIndexOf("_", name.length() - xs[xs.length - 1].length() - 2));
                }
                String subPath = name.length() > 8 ? name.substring(0, 8) : name;
                name = Configs.getPicturePath(subPath);
            }
            return name;
        }

        @Override
        public void run() {
            if (baseName == null) {
                if (bitmap != null) {
                    int result = SFileManager.saveImageFile(activity, "temp", bitmap, 90);
                    Log.i("ImageSaveController", "saveImageFile temp: " + result);
                }
            } else {
                int result;
                String filePath;
                int attempt = 0;
                if (bitmap != null) {
                    baseName = buildBaseName(baseName);
                    // A fresh timestamp is taken on each attempt, and the counter is appended from
                    // the second attempt on. Any result other than RES_FILE_ALREADY_EXISTS ends the
                    // loop, including failures.
                    do {
                        String fn = baseName + "_" + SDateTime.getTimestampSuffix();
                        if (attempt > 0) fn += "_" + attempt;
                        fn += ".png";
                        Log.i("ImageSaveController", fn);
                        result = SFileManager.saveImageFile(fn, bitmap, 90, false);
                        // A file with this name already exists: try the next suffix
                        if (result != SFileManager.RES_FILE_ALREADY_EXISTS) {
                            baseName = fn;
                            filePath = fn;
                            break;
                        }
                        attempt++;
                    } while (true);
                } else {
                    // Without a bitmap nothing is written, and -3 is reported with the unchanged
                    // name as the path.
                    result = -3;
                    filePath = baseName;
                }

                // Posted for every named save, success or failure, so the waiting window gets
                // closed in both cases.
                uiHandler.post(new SaveResultNotifier(result, filePath));
            }
        }
    }
}
