/*
 * Binds a list of SMediaInfo entries to grid cells of a RecyclerView and loads each thumbnail
 * through Glide. It also serves as Glide's ListPreloader model and size provider, so upcoming rows
 * can be fetched before they scroll into view. Cell size is learned once, from the first cell laid
 * out or from setupDimens, and is then imposed on every later cell and reported as the preload
 * size. Click, long-click and touch events on a cell are forwarded to listeners held in fields;
 * each handler reads its field when the event arrives, so listeners can be swapped at any time.
 */
package com.velsadex.slib.widget.medialib;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.velsadex.slib.R;
import com.velsadex.slib.info.SMediaInfo;

import java.util.Collections;
import java.util.List;

class SMediaLibViewAdapter extends RecyclerView.Adapter<SMediaLibViewAdapter.ViewHolder> implements
        ListPreloader.PreloadModelProvider<SMediaInfo>, ListPreloader.PreloadSizeProvider<SMediaInfo> {
    private static final String TAG = "SMediaLibViewAdapter";
    private static final boolean DEBUG = false;

    private Context mContext;
    /**
     * Held by reference, not copied; ids and positions read it live, so changes made by the owner
     * need the matching notify call.
     */
    private final List<SMediaInfo> mMediaInfoList;
    /**
     * Shared center-crop base request; every load clones it first, so per-item signatures and uris
     * never stick to the base.
     */
    private final DrawableRequestBuilder<Uri> mRequestBuilder;
    private SMediaLibView.OnClickListener mOnClickListener = null;
    private SMediaLibView.OnLongClickListener mOnLongClickListener = null;
    private View.OnTouchListener mOnTouchListener = null;
    /**
     * Width and height in px of one cell; null until measured or set, and getPreloadSize returns
     * it as is, so early preloads receive null.
     */
    private int[] mViewDimens;
    private int mMarginSize;
    private int mSelMax;

    static final class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private View mItemView;

        ViewHolder(View itemView) {
            super(itemView);
            mItemView = itemView;
            imageView = itemView.findViewById(R.id.slib_media_lib_iv_img);
        }

        View getItemView() {
            return mItemView;
        }
    }

    SMediaLibViewAdapter(Context context, List<SMediaInfo> infos, int margin, int selectMax) {
        mContext = context;
        mMediaInfoList = infos;
        mRequestBuilder = Glide.with(mContext).from(Uri.class).centerCrop();
        mMarginSize = margin;
        mSelMax = selectMax;
        // Stable ids let RecyclerView match items across data changes by getRawId rather than by
        // position.
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return mMediaInfoList.size();
    }

    @Override
    public long getItemId(int position) {
        // Raw ids must be unique within the list for stable ids to hold.
        return mMediaInfoList.get(position).getRawId();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public List<SMediaInfo> getPreloadItems(int position) {
        return Collections.singletonList(mMediaInfoList.get(position));
    }

    @Override
    public GenericRequestBuilder getPreloadRequestBuilder(SMediaInfo info) {
        // MediaStoreSignature folds mime type, modified date and orientation into the cache key,
        // so an edited or rotated file is loaded again instead of served from an old cached
        // thumbnail.
        return mRequestBuilder.clone()
                .signature(new MediaStoreSignature(info.mimeType, info.dateModified, info.orientation))
                .load(info.uri);
    }

    @Override
    public int[] getPreloadSize(SMediaInfo info, int adapterPosition, int perItemPosition) {
        return mViewDimens;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int pos) {
        SMediaInfo info = mMediaInfoList.get(pos);
        // Builds the same request as getPreloadRequestBuilder, so a thumbnail preloaded for this
        // item is found in the cache.
        mRequestBuilder.clone()
                .signature(new MediaStoreSignature(info.mimeType, info.dateModified, info.orientation))
                .load(info.uri).into(holder.imageView);
        if (pos < mMediaInfoList.size()) {
            View itemView = holder.getItemView();
            // Handlers look the item up by the position captured at bind time and pass false as
            // the second argument; with no listener set, long click and touch return false so the
            // view's default handling continues.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return mOnLongClickListener != null &&
                            mOnLongClickListener.onLongClick(mMediaInfoList.get(pos), false);
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(mMediaInfoList.get(pos), false);
                    }
                }
            });
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    Log.i(TAG, "onTouch " + motionEvent.getAction());
                    return mOnTouchListener != null && mOnTouchListener.onTouch(view, motionEvent);
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (parent == null) {
            return null;
        }
        final View itemView = LayoutInflater.from(mContext)
                .inflate(R.layout.slib_item_media_lib_recycle_view, parent, false);
        ViewHolder viewHolder = new ViewHolder(itemView);
        // The cast requires the image view's parent in the item layout to be a RelativeLayout; the
        // same margin is applied on all four sides.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                viewHolder.imageView.getLayoutParams();
        layoutParams.setMargins(mMarginSize, mMarginSize, mMarginSize, mMarginSize);
        viewHolder.imageView.setLayoutParams(layoutParams);

        // The first cell waits for its first pre-draw, when its size is known, and records it;
        // later cells are forced to that size. Example: the first cell measures 270×270, so
        // mViewDimens becomes {270, 270} and each later cell gets width 270 and height 270.
        if (mViewDimens == null) {
            itemView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // Several cells can be created before any pre-draw runs, each with its own
                    // listener; this re-check keeps the size of the first one to run.
                    if (mViewDimens == null) {
                        mViewDimens = new int[] {itemView.getWidth(), itemView.getHeight()};
                    }
                    // Removing itself keeps the listener one-shot; returning true lets the frame
                    // draw.
                    itemView.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            });
        } else {
            ViewGroup.LayoutParams itemLayoutParams = itemView.getLayoutParams();
            itemLayoutParams.width = mViewDimens[0];
            itemLayoutParams.height = mViewDimens[1];
            itemView.setLayoutParams(itemLayoutParams);
        }

        return viewHolder;
    }

    void setOnClickListener(SMediaLibView.OnClickListener listener) {
        mOnClickListener = listener;
    }

    void setOnLongClickListener(SMediaLibView.OnLongClickListener listener) {
        mOnLongClickListener = listener;
    }

    void setOnTouchListener(View.OnTouchListener listener) {
        mOnTouchListener = listener;
    }

    /**
     * Fractions are truncated, so 120.9 becomes 120. Updating the array in place means an array
     * already handed out by getPreloadSize shows the new values.
     */
    void setupDimens(float w, float h) {
        if (mViewDimens == null) {
            mViewDimens = new int[] {(int) w, (int) h};
        } else {
            mViewDimens[0] = (int) w;
            mViewDimens[1] = (int) h;
        }
    }
}
