/*
 * Shows a list of pages as fragments in a ViewPager, with a shared title bar and a strip of tab
 * items, one per page, capped at PAGE_SIZE_MAX. Nothing is shown until init(FragmentManager, List)
 * inflates the container and adds it, and the ViewPager is wired up only when that container is
 * attached to a window. While the user drags, scrollPage fades the two tabs involved and switches
 * the title once the drag passes halfway; when the pager comes to rest on a page, the whole tab
 * strip is rebuilt. Building the strip waits until the strip has a width, and the page listeners
 * do nothing until that first build is done.
 */
package com.velsadex.slib.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.velsadex.slib.R;

import java.util.List;

@RemoteViews.RemoteView
public class STabPagesView extends RelativeLayout
{
    static final String TAG = "STabPagesView";
    static final boolean DEBUG = false;

    /**
     * Cap on pages: init keeps only the first ten, and scrollPageAlpha skips indices at or beyond
     * it.
     */
    public static final int PAGE_SIZE_MAX = 10;

    /**
     * Lowest alpha of a fading tab; during a drag, tab alpha moves between this and 1.
     */
    private static final float SCROLL_BASE_ALPHA = 0.7f;

    /**
     * Offset at which a drag hands the title over to the other page.
     */
    private static final float OFFSET_SWITCH_CHECK_POINT = 0.5f;
    /**
     * Margin near 0 and near 1, used to tell a wrap of the offset, seen when position steps to a
     * neighbouring page, from a change of direction.
     */
    private static final float OFFSET_BOUND_CHECK_POINT = 0.1f;

    /**
     * One page: pageResId is the layout its fragment inflates, title and titleColor go to the
     * shared title bar, and the rest dress its tab. highlightIconId and primaryColor are used for
     * the current tab and backgroundIconId for the others.
     */
    public static class PageInfo {
        public String title;
        public int titleColor;
        public int primaryColor;
        public String iconText;
        public int pageResId;
        public int highlightIconId;
        public int backgroundIconId;
    }

    public interface OnCreateListener {
        void onCreate(int index, View view);
    }
    /**
     * Told of each page view, with its page index, once its fragment has created it.
     */
    private OnCreateListener mOnCreateListener;

    /**
     * Index of the page whose title is shown and whose tab is highlighted; updateFramework clamps
     * it to the list.
     */
    private int mCurPageIndex = 0;
    private List<PageInfo> mPageInfoList;

    private ViewGroup mParent = null;
    private FragmentManager mFragmentManager;
    private View mContainer;
    private ViewPager mViewPager;

    /**
     * Offset from the previous scrollPage call, compared with the new one to tell the drag
     * direction; it is reset to 0 when scrolling goes idle.
     */
    private float mPrevOffset = 0f;

    public STabPagesView(Context context) {
        this(context, null, 0);
    }

    public STabPagesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings("UnusedDeclaration")
    public STabPagesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressWarnings("UnusedDeclaration")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public STabPagesView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Set when updateNav found the tab strip with no width yet; the container's layout listener
     * then retries updateNav.
     */
    private boolean mNavLayPending = false;
    /**
     * False until the first full updateNav; until then the page listeners ignore every callback.
     */
    private boolean mUpdateFinished = false;
    private void init() {
        mUpdateFinished = false;
    }

    /**
     * Builds one fragment per PageInfo, and reads count and titles from mPageInfoList on each
     * call.
     */
    private class SectionsPagerAdapter extends FragmentPagerAdapter {
        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return PlaceholderFragment.newInstance(
                    STabPagesView.this,
                    position, mPageInfoList.get(position).pageResId
            );
        }

        @Override
        public int getCount() {
            return mPageInfoList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mPageInfoList.get(position).title;
        }
    }

    /**
     * Inflates the page layout named in its arguments and reports the created view to its owner.
     * The owner is kept in a plain field, not in the arguments, so a fragment rebuilt through the
     * empty constructor has no owner and reports nothing.
     */
    public static class PlaceholderFragment extends Fragment {
        private static final String ARG_INDEX = "index";
        private static final String ARG_XML_RES = "xml_resource";

        private STabPagesView mOwner;

        public PlaceholderFragment() {
        }

        public static PlaceholderFragment newInstance(STabPagesView owner, int index, int xmlResource) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_INDEX, index);
            args.putInt(ARG_XML_RES, xmlResource);
            fragment.setArguments(args);
            fragment.setOwner(owner);
            return fragment;
        }

        private void setOwner(STabPagesView owner) {
            mOwner = owner;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflates without attaching, because the pager adds the view to container itself.
            View rootView = inflater.inflate(getArguments().getInt(ARG_XML_RES), container, false);
            return rootView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            // The index comes from the arguments, so it matches the adapter position this fragment
            // was made for.
            if (mOwner != null)
                mOwner.onViewCreated(getArguments().getInt(ARG_INDEX), view);
        }
    }

    /**
     * Runs on every attach of the container. It does nothing until a FragmentManager and a
     * non-empty list exist; otherwise it installs a fresh adapter, goes back to page 0, shows that
     * page's title and tries to build the tab strip.
     */
    private void onContainerAttached() {
        if (mFragmentManager == null || mPageInfoList == null || mPageInfoList.size() == 0)
            return;

        mViewPager = (ViewPager) mContainer.findViewById(R.id.slib_tpv_vp_cont);
        mViewPager.setAdapter(new SectionsPagerAdapter(mFragmentManager));
        // A new attach replaces the listener of the previous one.
        mViewPager.clearOnPageChangeListeners();
        mViewPager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        // A nonzero offset means a drag between position and position + 1. An
                        // offset of 0 means the pager rests on position, so the title and the full
                        // tab strip are redrawn for it.
                        if (mUpdateFinished) {
                            if (positionOffset != 0f) {
                                scrollPage(position, positionOffset);
                            } else {
                                selectPage(position, true);
                            }
                        }
                    }

                    @Override
                    public void onPageSelected(int position) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // Clearing the stored offset at idle makes the next drag start its
                        // direction test from 0.
                        if (mUpdateFinished) {
                            if (state == ViewPager.SCROLL_STATE_IDLE)
                                scrollPageReset();
                        }
                    }
                }
        );

        mCurPageIndex = 0;
        updateFramework(true);

        scrollPageReset();
    }

    /**
     * Picks the drag direction by comparing offset with mPrevOffset and fades the tabs in either
     * case. A fall in offset, or a jump from below 0.1 to above 0.9, counts as moving back to
     * position; a rise, or a jump from above 0.9 to below 0.1, counts as moving on to position +
     * 1. Crossing 0.5 in that direction makes the target page current, but only the title is
     * updated, not the tab icons. For example, mPrevOffset 0.45 and offset 0.55 select position +
     * 1.
     */
    private void scrollPage(int position, float offset) {
        boolean selectState = false;
        int selectPosition = 0;

        if (offset < mPrevOffset || (offset > (1f - OFFSET_BOUND_CHECK_POINT) && mPrevOffset < OFFSET_BOUND_CHECK_POINT)) {
            scrollPageAlpha(position, offset);
            if (offset < OFFSET_SWITCH_CHECK_POINT && mPrevOffset >= OFFSET_SWITCH_CHECK_POINT) {
                selectState = true;
                selectPosition = position;
            }
        } else if (offset > mPrevOffset || (offset < OFFSET_BOUND_CHECK_POINT && mPrevOffset > (1f - OFFSET_BOUND_CHECK_POINT))) {
            scrollPageAlpha(position, offset);
            if (offset > OFFSET_SWITCH_CHECK_POINT && mPrevOffset <= OFFSET_SWITCH_CHECK_POINT) {
                selectState = true;
                selectPosition = position + 1;
            }
        }

        // An unchanged offset matches neither branch above and only updates this stored value.
        mPrevOffset = offset;

        if (selectState) {
            selectPage(selectPosition, false);
        }
    }

    /**
     * Fades the tab at position and the one after it, showing each with its highlight icon and
     * primary color. Alpha is 0.7 plus 0.3 times how near the drag is to that tab. At offset 0.25
     * the tab at position gets 0.75 * 0.3 + 0.7 = 0.925, and the next one gets 0.25 * 0.3 + 0.7 =
     * 0.775. Tabs not yet built give null from getChildAt and are skipped.
     */
    private void scrollPageAlpha(int position, float offset) {
        RelativeLayout navLay = (RelativeLayout) mContainer.findViewById(R.id.slib_tpv_lay_nav);
        for (int ofs = 0; ofs < 2; ofs++) {
            int index = position + ofs;
            if (index < 0 || index >= PAGE_SIZE_MAX)
                continue;
            RelativeLayout tabLay =
                    (RelativeLayout) navLay.getChildAt(index);
            if (tabLay != null) {
                ImageView iconView =
                        (ImageView) tabLay.findViewById(R.id.slib_iv_icon);
                TextView iconText =
                        (TextView) tabLay.findViewById(R.id.slib_tv_icon);

                float alpha = (ofs > 0 ?
                        offset : (1f - offset)
                ) * (1f - SCROLL_BASE_ALPHA) + SCROLL_BASE_ALPHA;

                tabLay.setAlpha(alpha);
                iconView.setImageResource(mPageInfoList.get(index).highlightIconId);
                iconView.setAlpha(alpha);
                iconText.setTextColor(mPageInfoList.get(index).primaryColor);
                iconText.setAlpha(alpha);
            }
        }
    }

    private void scrollPageReset() {
        mPrevOffset = 0f;
    }

    /**
     * With navUpdate false only the title bar changes, as during a drag; with true the tab strip
     * is rebuilt as well. An index at or past the list size is ignored.
     */
    private void selectPage(int pageIndex, boolean navUpdate) {
        if (mPageInfoList == null)
            return;

        if (pageIndex < mPageInfoList.size()) {
            mCurPageIndex = pageIndex;
            updateFramework(navUpdate);
        }
    }

    /**
     * Clamps the current index to the last page, so index 5 with three pages becomes 2, then shows
     * that page's title and title color.
     */
    private void updateFramework(boolean navUpdate) {
        if (mPageInfoList == null || mPageInfoList.size() == 0)
            return;

        if (mCurPageIndex >= mPageInfoList.size())
            mCurPageIndex = mPageInfoList.size() - 1;

        PageInfo pageInfo = mPageInfoList.get(mCurPageIndex);
        TextView titleView = (TextView) mContainer.findViewById(R.id.slib_tpv_tv_title);
        titleView.setText(pageInfo.title);
        View titleLay = mContainer.findViewById(R.id.slib_avp_lay_title);
        titleLay.setBackgroundColor(pageInfo.titleColor);

        if (navUpdate)
            updateNav();
    }

    /**
     * Lays out one tab per page across the full strip width, reusing existing children by index
     * and inflating any that are missing. With a width of 1080 and four pages, each tab is 270
     * wide at x 0, 270, 540 and 810; integer division leaves any remainder at the right edge.
     * Every tab returns to full alpha, with the current one highlighted and the others dimmed,
     * which undoes the fading from scrollPageAlpha.
     */
    private void updateNav() {
        if (mPageInfoList == null || mPageInfoList.size() == 0) {
            return;
        }

        RelativeLayout navLay = (RelativeLayout) mContainer.findViewById(R.id.slib_tpv_lay_nav);

        // Before the first layout the width is 0, which would make every tab 0 wide, so the build
        // is left to the layout listener added in init.
        if (navLay.getWidth() == 0) {
            mNavLayPending = true;
            return;
        } else {
            mNavLayPending = false;
        }

        for (int i = 0; i < mPageInfoList.size(); i++) {
            PageInfo info = mPageInfoList.get(i);

            int itemWidth = navLay.getWidth() / mPageInfoList.size();

            RelativeLayout tabLay = (RelativeLayout) navLay.getChildAt(i);
            if (tabLay == null) {
                tabLay = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.slib_item_tab_pages_nav, navLay, false);
                navLay.addView(tabLay, i);
            }
            ViewGroup.LayoutParams params = tabLay.getLayoutParams();
            params.width = itemWidth;
            tabLay.setLayoutParams(params);
            tabLay.setX(0 + itemWidth * i);
            ImageView iconView =
                    (ImageView) tabLay.findViewById(R.id.slib_iv_icon);
            TextView iconText =
                    (TextView) tabLay.findViewById(R.id.slib_tv_icon);

            iconText.setText(info.iconText);

            if (i == mCurPageIndex) {
                iconView.setImageResource(info.highlightIconId);
                iconText.setTextColor(info.primaryColor);
            } else {
                iconView.setImageResource(info.backgroundIconId);
                iconText.setTextColor(ContextCompat.getColor(getContext(), R.color.slib_tpv_colorDimmed));
            }

            tabLay.setAlpha(1f);
            iconView.setAlpha(1f);
            iconText.setAlpha(1f);

            // Copied to a final local for the click listener. A click turns the pager, and the
            // pager's scroll callbacks then update the title and the tabs.
            final int index = i;
            tabLay.setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mViewPager.setCurrentItem(index);
                        }
                    }
            );
        }

        mUpdateFinished = true;
    }

    /**
     * Stores the pages and inflates the container, which is then added to this view; the pager
     * itself is set up only when the container is attached. More than ten pages are cut to the
     * first ten through subList, a view that stays backed by the caller's list.
     */
    public void init(FragmentManager fragmentManager, List<PageInfo> pageInfoList) {
        mFragmentManager = fragmentManager;

        //ensure page size in limit
        if (pageInfoList.size() > PAGE_SIZE_MAX)
            mPageInfoList = pageInfoList.subList(0, PAGE_SIZE_MAX);
        else
            mPageInfoList = pageInfoList;

        // mParent is never assigned, so it is null here and the layout is inflated without a
        // parent.
        mContainer = LayoutInflater.from(getContext()).inflate(
                R.layout.slib_lay_tab_pages_view, mParent, false
        );

        // Fires on each layout of the container, and retries the tab strip only while a build is
        // pending.
        mContainer.addOnLayoutChangeListener(
                new OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        if (mNavLayPending)
                            updateNav();
                    }
                }
        );

        mContainer.addOnAttachStateChangeListener(
                new OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        onContainerAttached();
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                    }
                }
        );

        addView(mContainer);
    }

    /**
     * Called by each PlaceholderFragment once its view exists; passes the call on to the create
     * listener if one is set.
     */
    void onViewCreated(int index, View view) {
        if (mOnCreateListener != null)
            mOnCreateListener.onCreate(index, view);
    }

    public void scrollToPage(final int index) {
        if (mPageInfoList == null)
            return;
        // mViewPager is only set in onContainerAttached. Before that, the page is turned to once
        // the container is attached.
        if (index < mPageInfoList.size()) {
            if (mViewPager != null)
                mViewPager.setCurrentItem(index);
            else
                mContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        mViewPager.setCurrentItem(index);
                    }
                });
        }
    }

    public void setOnCreateListener(OnCreateListener listener) {
        mOnCreateListener = listener;
    }
}
