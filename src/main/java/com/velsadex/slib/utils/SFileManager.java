/*
 * Writes bitmaps as PNG files and reads them back scaled to fit a requested size. Each save
 * returns one of the RES_ codes instead of throwing, with RES_OK for success. The path-based save
 * may delete the old file or create directories first, while the Context-based save writes to the
 * app's private file storage. Loading first decodes only the bounds, then decodes a subsampled
 * image, and finally scales it exactly with getFitBitmap.
 */
package com.velsadex.slib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SFileManager {
    private static final String TAG = "SFileManager";
    private static final boolean DEBUG = false;

    public static final int RES_OK                    = 0;
    public static final int RES_IO_ERROR              = -1;
    public static final int RES_ACCESS_DENIED         = -2;
    public static final int RES_FILE_NOT_FOUND        = -3;
    public static final int RES_FILE_ALREADY_EXISTS   = -4;
    public static final int RES_FILE_OPERATION_FAILED = -5;
    public static final int RES_WRONG_FILE_PATH       = -6;

    public static int saveImageFile(String filepath, Bitmap bmp,
                                    int quality, boolean force) {
        int res = RES_OK;

        File file = new File(filepath);
        // An existing file is replaced only when force is true; otherwise the method returns
        // RES_FILE_ALREADY_EXISTS without writing.
        if (file.exists()) {
            if (force) {
                try {
                    boolean deleted = file.delete();
                    if (!deleted) {
                        return RES_FILE_OPERATION_FAILED;
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                    return RES_ACCESS_DENIED;
                }
            } else {
                return RES_FILE_ALREADY_EXISTS;
            }
        } else {
            // Keeps the path up to and including its last separator, so "/a/b.png" gives "/a/"; a
            // path with no separator gives an empty string and RES_WRONG_FILE_PATH.
            String dirpath = filepath.substring(0, filepath.lastIndexOf(File.separatorChar) + 1);
            if (dirpath.isEmpty()) {
                return RES_WRONG_FILE_PATH;
            }
            File dir = new File(dirpath);
            if (!dir.exists()) {
                // Any mkdirs failure is reported as RES_ACCESS_DENIED, whatever its cause.
                if (!dir.mkdirs()) {
                    return RES_ACCESS_DENIED;
                }
            }
        }

        try (FileOutputStream fos = new FileOutputStream(file)) {
            // A false return from compress sets RES_FILE_OPERATION_FAILED, yet the stream is still
            // flushed and closed, so a partial file may remain; the PNG encoder ignores quality.
            if (!bmp.compress(Bitmap.CompressFormat.PNG, quality, fos)) res = RES_FILE_OPERATION_FAILED;
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            res = RES_FILE_NOT_FOUND;
        } catch (IOException e) {
            e.printStackTrace();
            res = RES_IO_ERROR;
        }

        return res;
    }

    public static int saveImageFile(Context context, String fileName,
                                    Bitmap bmp, int quality) {

        int res = RES_OK;

        // MODE_PRIVATE overwrites any existing file with that name in the app's files directory.
        try (FileOutputStream fos = context.openFileOutput(fileName,
                Context.MODE_PRIVATE)) {
            if (!bmp.compress(Bitmap.CompressFormat.PNG, quality, fos)) res = RES_FILE_OPERATION_FAILED;
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            res = RES_FILE_NOT_FOUND;
        } catch (IOException e) {
            e.printStackTrace();
            res = RES_IO_ERROR;
        }

        return res;
    }

    public static Bitmap loadBitmapFromFile(String filepath,
                                            int reqWidth, int reqHeight) {
        Bitmap bmp = null;
        BitmapFactory.Options opts;
        int sampleSize = 1;

        // A requested size of zero or less skips decoding and returns null.
        if (reqWidth > 0 && reqHeight > 0) {
            opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // This pass fills only outWidth and outHeight and decodes no pixels.
            BitmapFactory.decodeFile(filepath, opts);

            int srcWidth = opts.outWidth;
            int srcHeight = opts.outHeight;
            if (srcWidth > reqWidth || srcHeight > reqHeight) {
                // Integer ratios: 4000x3000 into 1000x1000 gives 4 and 3, so sampleSize is 4; the
                // decoder may round inSampleSize down to a power of two.
                int ratioWidth = srcWidth / reqWidth;
                int ratioHeight = srcHeight / reqHeight;
                if (ratioWidth <= 1 && ratioHeight <= 1) {
                    sampleSize = 1;
                } else {
                    sampleSize = ratioWidth > ratioHeight ? ratioWidth : ratioHeight;
                }
            } else {
                sampleSize = 1;
            }

            opts.inSampleSize = sampleSize;
            opts.inJustDecodeBounds = false;
            opts.inMutable = true;
            // Subsampling only gets near the target size; for example, 2500x2500 at sample 2
            // decodes to 1250x1250, and getFitBitmap then scales it to 1000x1000.
            bmp = BitmapFactory.decodeFile(filepath, opts);

            if (bmp != null) {
                bmp = getFitBitmap(bmp, reqWidth, reqHeight);
            }
        }

        return bmp;
    }

    /**
     * ratio is the larger of w/reqWidth and h/reqHeight when either side exceeds its request; the
     * bitmap is then scaled down by it into a new bitmap. Otherwise the same bitmap is returned.
     */
    public static Bitmap getFitBitmap(Bitmap bmp, float reqWidth, float reqHeight) {
        Bitmap rsBmp = bmp;
        float ratio = 1.0f;
        float w = rsBmp.getWidth();
        float h = rsBmp.getHeight();
        if (w > reqWidth || h > reqHeight) {
            float ratioW = w / reqWidth;
            float ratioH = h / reqHeight;
            // Example: 1250x900 into 1000x1000 gives ratios 1.25 and 0.9, so the ratio is 1.25 and
            // the result is 1000x720, keeping the aspect.
            ratio = ratioW < ratioH ? ratioH : ratioW;
            rsBmp = Bitmap.createScaledBitmap(bmp, Math.round(w / ratio), Math.round(h / ratio), true);
        }

        return rsBmp;
    }
}
