/*
 * Holds one folder-list row (position, folder path, display name, media count, cover uri,
 * selection flag) and draws it into a row view: Glide loads the cover, the count gets a singular
 * or plural unit, and a selected row is tinted with the shared primaryColor that the activity
 * sets.
 */
package com.velsadex.slib.activity.gallery;

import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velsadex.slib.R;

class SGalleryFolderItem {
    private static final String TAG = "SGalleryFolderItem";
    private static final boolean DEBUG = false;

    /**
     * Set by SGalleryActivity.onCreate on each launch and shared by all rows.
     */
    static int primaryColor;

    int index;
    String path;
    String name;
    int num;
    Uri uri;
    boolean selected;

    static final int ITEM_TYPE_NORMAL = 1;

    SGalleryFolderItem(int idx, String p, String n, int cnt, Uri u) {
        index = idx;
        path = p;
        name = n;
        num = cnt;
        uri = u;
        selected = false;
    }

    static int getItemViewId(int type) {
        return R.layout.slib_item_gal_folder;
    }

    void setupView(View rootView) {
        if (rootView != null) {
            Glide.with(rootView.getContext()).load(uri).asBitmap().centerCrop().into((ImageView) rootView.findViewById(R.id.slib_aga_iv_folder_img));
            ((TextView)rootView.findViewById(R.id.slib_aga_tv_folder_name)).setText(name);

            // The plural unit is used only above one, so counts of 0 and 1 both take the singular
            // unit.
            String fmt = num > 1 ? "%d" + rootView.getContext().getString(R.string.slib_aga_pic_unit_s) : "%d" + rootView.getContext().getString(R.string.slib_aga_pic_unit);
            ((TextView)rootView.findViewById(R.id.slib_aga_tv_folder_num)).setText(String.format(fmt, num));
            // The tint keeps the color's RGB and sets alpha to 0x18, that is 24 of 255 or about 9
            // percent opacity.
            if (selected) {
                // Translucent tint of the primary color
                rootView.setBackgroundColor((primaryColor & 0x00ffffff) | 0x18000000);
            } else {
                // Fully transparent, which clears any earlier tint on a recycled row.
                rootView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }
}
