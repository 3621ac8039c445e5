/*
 * Groups media items by folder. A folder record takes its path and dates from the first item, and
 * static helpers test whether a path lies directly in a folder and name the folder.
 */
package com.velsadex.slib.info;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SMediaFolderInfo {
    private static final String TAG = "SMediaFolderInfo";
    private static final boolean DEBUG = false;

    public String path;
    public long dateModified;
    public long dateTaken;
    public List<SMediaInfo> mediaList;

    public static SMediaFolderInfo fromMediaInfo(SMediaInfo mediaInfo) {
        SMediaFolderInfo folderInfo = new SMediaFolderInfo();
        // Keeps the trailing separator: "/sdcard/DCIM/a.jpg" gives "/sdcard/DCIM/", and a path
        // with no separator gives "".
        folderInfo.path = mediaInfo.path.substring(0, mediaInfo.path.lastIndexOf(File.separator) + 1);
        folderInfo.dateModified = mediaInfo.dateModified;
        folderInfo.dateTaken = mediaInfo.dateTaken;
        folderInfo.mediaList = new ArrayList<>();
        folderInfo.mediaList.add(mediaInfo);
        return folderInfo;
    }

    /**
     * True only for a path without a trailing separator that sits directly in parent. "/a/b/c.jpg"
     * in "/a/b" is true, but "/a/b/x/c.jpg" is false because the rest, "x/c.jpg", still holds a
     * separator. An empty parent matches any such path.
     */
    public static boolean in(String path, String parent) {
        boolean res = false;
        if (!path.endsWith(File.separator)) {
            if (parent.isEmpty()) {
                return true;
            }
            if (!parent.endsWith(File.separator)) {
                parent += File.separator;
            }
            if (path.startsWith(parent)) {
                res = !path.substring(parent.length()).contains(File.separator);
            }
        }
        return res;
    }

    /**
     * Drops one trailing separator and returns the last segment, so "/sdcard/DCIM/" gives "DCIM".
     */
    public String getName() {
        String path = this.path;
        if (path.endsWith(File.separator)) {
            path = path.substring(0, path.length() - File.separator.length());
        }
        return path.substring(path.lastIndexOf(File.separator) + 1);
    }
}
