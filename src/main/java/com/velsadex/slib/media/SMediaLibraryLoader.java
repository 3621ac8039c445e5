package com.velsadex.slib.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.velsadex.slib.info.SMediaFolderInfo;
import com.velsadex.slib.info.SMediaInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Loads images, videos or both from the external media store and groups them into folders. While
 * started, it reloads when either media table reports a change.
 */
public class SMediaLibraryLoader extends AsyncTaskLoader<SMediaLibrary> {
    private static final String TAG = "SMediaLibraryLoader";
    private static final boolean DEBUG = false;

    // Columns retrieved from the media tables.
    private static final String[] IMAGE_PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.ORIENTATION
    };

    // Videos have no orientation column, so a constant 0 is selected under that name.
    private static final String[] VIDEO_PROJECTION = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DATE_TAKEN,
            MediaStore.Video.Media.DATE_MODIFIED,
            MediaStore.Video.Media.MIME_TYPE,
            "0 AS orientation"
    };

    /**
     * These are bit flags: 3 means both. A value with neither bit set, such as 0 or 4, falls back
     * to both in loadInBackground().
     */
    public static final int LOAD_IMAGES_ONLY = 1;
    public static final int LOAD_VIDEOS_ONLY = 2;
    public static final int LOAD_IMAGES_AND_VIDEOS = LOAD_IMAGES_ONLY | LOAD_VIDEOS_ONLY;
    private static final int LOAD_MASK = LOAD_IMAGES_ONLY | LOAD_VIDEOS_ONLY;
    private static final int LOAD_IMAGES = LOAD_IMAGES_ONLY;
    private static final int LOAD_VIDEOS = LOAD_VIDEOS_ONLY;

    private int mLoadType = LOAD_IMAGES_AND_VIDEOS;
    private boolean mObserverRegistered = false;
    private SMediaLibrary mMediaLibrary;

    // We'll need this in order to get notified when media items are added / deleted.
    // Signals the set of data is dirty.
    private final Loader.ForceLoadContentObserver mForceLoadContentObserver = new Loader.ForceLoadContentObserver();

    public SMediaLibraryLoader(Context context, int loadType) {
        super(context);
        mLoadType = loadType;
    }

    /**
     * Each item joins the first folder that SMediaFolderInfo.in() accepts. Otherwise it starts a
     * new folder through fromMediaInfo(), which holds that first item. Folders keep the order of
     * their first item, so on the sorted list the folder with the newest item comes first. The
     * inner scan costs items times folders.
     */
    private List<SMediaFolderInfo> makeFolderList(List<SMediaInfo> list) {
        List<SMediaFolderInfo> folderList = new ArrayList<>();
        if (list != null) {
            for (SMediaInfo info : list) {
                SMediaFolderInfo temp = null;
                for (SMediaFolderInfo folderInfo : folderList) {
                    if (SMediaFolderInfo.in(info.path, folderInfo.path)) {
                        temp = folderInfo;
                        break;
                    }
                }
                if (temp == null) {
                    temp = SMediaFolderInfo.fromMediaInfo(info);
                    folderList.add(temp);
                } else {
                    temp.mediaList.add(info);
                }
            }
        }
        return folderList;
    }

    // This is the actual query method and is thus run on a background thread.
    private List<SMediaInfo> query(Uri uri, String[] projection, String sortOrder,
                                     String type_id, String type_data, String type_dateTaken,
                                     String type_modified, String type_mime, String type_orientation,
                                     SMediaInfo.Type type) {
        ContentResolver cr = getContext().getContentResolver();
        List<SMediaInfo> result = new ArrayList<>();
        // The DESC order only sorts within one table. The merged list is sorted again in
        // loadInBackground().
        Cursor cursor = cr.query(uri,
                projection,   // Which columns we are interested in.
                null,   // A filter declaring which rows to return, formatted as an
                // SQL WHERE clause (excluding the WHERE itself).
                null,   // Method parameters: this is an array of selection arguments and will replace ? placeholders in the selection clause in the order that they appear.
                sortOrder + " DESC");
        if (cursor != null) {
            try {
                final int idIdx = cursor.getColumnIndexOrThrow(type_id);
                final int dataIdx = cursor.getColumnIndexOrThrow(type_data);
                final int idxDateTaken = cursor.getColumnIndexOrThrow(type_dateTaken);
                final int idxDateModified = cursor.getColumnIndexOrThrow(type_modified);
                final int idxMime = cursor.getColumnIndex(type_mime);
                final int idxOrientation = cursor.getColumnIndexOrThrow(type_orientation);
                while (cursor.moveToNext()) {
                    final long id = cursor.getLong(idIdx);
                    SMediaInfo info = new SMediaInfo(id);
                    info.path = cursor.getString(dataIdx);
                    info.type = type;
                    // Item URI is the table URI plus the row id, e.g. ".../media/42" for id 42.
                    info.uri = Uri.withAppendedPath(uri, Long.toString(id));
                    info.mimeType = cursor.getString(idxMime);
                    info.dateModified = cursor.getLong(idxDateModified);
                    info.dateTaken = cursor.getLong(idxDateTaken);
                    info.orientation = cursor.getInt(idxOrientation);

                    result.add(info);
                }
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    private List<SMediaInfo> queryImages() {
        return query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.ORIENTATION,
                SMediaInfo.Type.IMAGE);
    }

    private List<SMediaInfo> queryVideos() {
        return query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_PROJECTION,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.DATE_MODIFIED,
                MediaStore.Video.Media.MIME_TYPE,
                MediaStore.Images.Media.ORIENTATION,
                SMediaInfo.Type.VIDEO);
    }

    private void registerContentObserver() {
        if (!mObserverRegistered) {
            ContentResolver cr = getContext().getContentResolver();
            // With false, notifications on a single item's URI are not observed, only those on the
            // table URIs. One observer serves both tables.
            cr.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, mForceLoadContentObserver);
            cr.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false, mForceLoadContentObserver);
            mObserverRegistered = true;
        }
    }

    private void unregisterContentObserver() {
        // The flag prevents double registration. A single unregister removes the observer from
        // both URIs.
        if (mObserverRegistered) {
            mObserverRegistered = false;
            getContext().getContentResolver().unregisterContentObserver(mForceLoadContentObserver);
        }
    }

    @Override
    public void deliverResult(SMediaLibrary data) {
        // A result that arrives after reset is dropped. One that arrives while not started is kept
        // for onStartLoading but not delivered.
        if (isReset()) {
            return;
        }
        mMediaLibrary = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    // Now it's time to really perform the query work.
    // This is called by AsyncTaskLoader internals to perform the query on a background thread.
    @Override
    public SMediaLibrary loadInBackground() {
        // Normalized here rather than in the constructor, so any stored type without a known bit
        // loads both.
        if ((mLoadType & LOAD_MASK) == 0) { mLoadType = LOAD_IMAGES_AND_VIDEOS; }

        List<SMediaInfo> list = new ArrayList<>();
        if ((mLoadType & LOAD_IMAGES) == LOAD_IMAGES) {
            list.addAll(queryImages());
        }
        if ((mLoadType & LOAD_VIDEOS) == LOAD_VIDEOS) {
            list.addAll(queryVideos());
        }
        // Newest date taken first. The sort is stable, so items with equal dates keep their order,
        // with images ahead of videos.
        Collections.sort(list, new Comparator<SMediaInfo>() {
            @Override
            public int compare(SMediaInfo lhs, SMediaInfo rhs) {
                return Long.valueOf(rhs.dateTaken).compareTo(Long.valueOf(lhs.dateTaken));
            }
        });

        SMediaLibrary library = new SMediaLibrary();
        library.mediaInfoList = list;
        library.mediaFolderList = makeFolderList(list);

        return library;
    }

    // Handles a request to stop the Loader.
    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    // Handles a request to abandon the Loader.
    @Override
    protected void onAbandon() {
        super.onAbandon();
        // Unregistered so media changes no longer trigger loads once abandoned or reset.
        unregisterContentObserver();
    }

    // Handles a request to completely reset the Loader.
    @Override
    protected void onReset() {
        super.onReset();
        // Ensure the loader is stopped
        onStopLoading();
        // Release the loaded library.
        mMediaLibrary = null;
        unregisterContentObserver();
    }

    @Override
    protected void onStartLoading() {
        if (mMediaLibrary != null) {
            // Deliver any previously loaded data immediately.
            deliverResult(mMediaLibrary);
        }
        // A change seen by the observer while stopped is consumed here and forces a fresh load.
        if (takeContentChanged() || mMediaLibrary == null) {
            forceLoad();
        }
        // Begin monitoring the underlying data source.
        registerContentObserver();
    }
}
