/*
 * Holds the result of one media load, a flat list of media items plus the same items grouped by
 * folder, and returns either the whole list or the items of one folder found by its path.
 */
package com.velsadex.slib.media;

import com.velsadex.slib.info.SMediaFolderInfo;
import com.velsadex.slib.info.SMediaInfo;

import java.io.File;
import java.util.List;

public class SMediaLibrary {
    private static final String TAG = "SMediaLibrary";
    private static final  boolean DEBUG = false;

    public List<SMediaInfo> mediaInfoList;
    public List<SMediaFolderInfo> mediaFolderList;

    public List<SMediaInfo> getMediaInfoList(final String folder) {
        if ((folder == null) || folder.isEmpty()) {
            return mediaInfoList;
        }
        // A separator is appended when missing, so only a stored folder path ending in the
        // separator can match, and both "/a/b" and "/a/b/" find it. An empty or null folder
        // returns the whole list, while no match returns null.
        String filter = folder.endsWith(File.separator) ?
                            folder : folder + File.separator;
        for (SMediaFolderInfo folderInfo : mediaFolderList) {
            if (folderInfo.path.equals(filter)) {
                return folderInfo.mediaList;
            }
        }
        return null;
    }
}
