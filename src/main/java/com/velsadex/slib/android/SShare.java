package com.velsadex.slib.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.velsadex.slib.graphics.SEffects;
import com.velsadex.slib.utils.SFileManager;

import java.io.File;

/**
 * Sends a text or an image to other apps through the system share chooser.
 */
public class SShare {
    private static final String TAG = "SShare";
    private static final boolean DEBUG = false;

    /**
     * The image shared last; each share overwrites it.
     */
    private static final String SHARE_FILE_NAME = "slib_share.png";

    private Activity mActivity;

    public SShare(Activity activity) {
        mActivity = activity;
    }

    /**
     * title is the chooser's title, text the message sent.
     */
    public void share(String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        mActivity.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * Writes the bitmap as a PNG into the external cache dir (the internal one when there is no
     * external storage) and shares that file. A null bitmap or a failed write shares nothing.
     */
    public void shareImage(String title, Bitmap bitmap) {
        if (bitmap == null) return;

        File dir = mActivity.getExternalCacheDir();
        if (dir == null) {
            dir = mActivity.getCacheDir();
        }
        File file = new File(dir, SHARE_FILE_NAME);
        if (SFileManager.saveImageFile(file.getAbsolutePath(), bitmap, 100, true) != SFileManager.RES_OK) {
            return;
        }

        // The receiving app reads the file through the app's FileProvider ("<package>.fileprovider").
        Uri uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mActivity.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * Shares a copy of the bitmap with the drawable printed on it by SEffects; the bitmap itself is
     * unchanged.
     */
    public void shareImageWithWaterMark(String title, Bitmap bitmap, int waterMarkResId) {
        if (bitmap == null) return;

        Bitmap marked = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        SEffects.printWaterMark(marked, BitmapFactory.decodeResource(mActivity.getResources(), waterMarkResId));
        shareImage(title, marked);
    }
}
