/*
 * Feeds RecyclerView scroll events to Glide's ListPreloader, which expects AbsListView callbacks,
 * so images for items ahead of the visible ones are requested early. onScrollStateChanged
 * translates the three RecyclerView states into AbsListView ones. onScrolled reads the visible
 * range from the LinearLayoutManager and forwards it only when the first position, visible count
 * or item count has changed since the last forward. The adapter passed to the constructor serves
 * as both model provider and size provider.
 */
package com.velsadex.slib.widget.medialib;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;

import com.bumptech.glide.ListPreloader;
import com.velsadex.slib.info.SMediaInfo;

final class SMediaLibPreloader extends RecyclerView.OnScrollListener {
    private static final String TAG = "SMediaLibPreloader";
    private static final boolean DEBUG = false;

    /**
     * Passed on for any RecyclerView state other than idle, dragging or settling.
     */
    private static final int UNKNOWN_SCROLL_STATE = Integer.MIN_VALUE;

    /**
     * These hold the last values forwarded to the preloader. They start at -1, and visibleCount is
     * never negative, so the first onScrolled always forwards.
     */
    private int lastFirstVisible;
    private int lastVisibleCount;
    private int lastItemCount;

    private ListPreloader<SMediaInfo> mListPreloader;

    SMediaLibPreloader(SMediaLibViewAdapter viewAdapter, int maxPreload) {
        lastFirstVisible = -1;
        lastVisibleCount = -1;
        lastItemCount = -1;
        mListPreloader = new ListPreloader<>(viewAdapter, viewAdapter, maxPreload);
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // map RecyclerView scroll states to AbsListView ones
        int state = UNKNOWN_SCROLL_STATE;
        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE :
                state = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING :
                state = AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
                break;
            case RecyclerView.SCROLL_STATE_SETTLING :
                state = AbsListView.OnScrollListener.SCROLL_STATE_FLING;
                break;
        }
        // ListPreloader gets no view, because there is no AbsListView here.
        mListPreloader.onScrollStateChanged(null /*view*/, state);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Throws ClassCastException unless the layout manager is a LinearLayoutManager.
        // GridLayoutManager, which SMediaLibView installs, qualifies.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisibleIndex = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleIndex = layoutManager.findLastVisibleItemPosition();
        // The distance between the first and last visible positions; for example, first 3 and last
        // 8 give 5.
        int visibleCount = Math.abs(firstVisibleIndex - lastVisibleIndex);
        int totalItemCount = recyclerView.getAdapter().getItemCount();

        // onScrolled fires on every small scroll step, so a range that hasn't changed is dropped
        // instead of being passed on again.
        if (firstVisibleIndex != lastFirstVisible
                || visibleCount != lastVisibleCount
                || totalItemCount != lastItemCount) {
            mListPreloader.onScroll(null /*view*/, firstVisibleIndex, visibleCount, totalItemCount);
            lastFirstVisible = firstVisibleIndex;
            lastVisibleCount = visibleCount;
            lastItemCount = totalItemCount;
        }
    }
}
