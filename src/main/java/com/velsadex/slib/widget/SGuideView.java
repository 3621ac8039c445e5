/*
 * Shows a tutorial overlay across an activity's whole window and turns taps on it into guide
 * steps. open builds the view, setup inflates the GuideInfo layout into it and stores the info,
 * and the view is then added to the window's decor view; close removes it again. Tap areas may use
 * negative coordinates, which setupViews turns into real positions once the view has a width,
 * either at once in setup or later from the layout listener while mLayoutPending is set. Each
 * handled tap asks the GuideInfo callback for the next step id and stores it with
 * SConfigsBase.setGuideStepId.
 */
package com.velsadex.slib.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.android.SGestureDetector;
import com.velsadex.slib.info.SConfigsBase;

import java.util.ArrayList;
import java.util.List;

public class SGuideView extends RelativeLayout {
    private static final String TAG = "SGuideView";
    private static final boolean DEBUG = false;

    public interface OnGuideElementClicked {
        /**
         *
         * @param index Clicked rect index of rectList, -1 for no rect defined
         * @return Id of next guide step
         */
        int onClicked(int index);
    }
    public interface OnLayoutCallback {
        void layoutDone(View view);
    }
    /**
     * One guide step: the layout to inflate, tap areas in view pixels that setupViews edits in
     * place, the click callback, an id, and a callback run once the tap areas are resolved.
     */
    public static class GuideInfo {
        public int layoutResId;
        public List<RectF> rectList = new ArrayList<>();
        public OnGuideElementClicked onElementClicked = null;
        public int id = 0;
        public OnLayoutCallback onLayoutCallback = null;
    }

    private SActivityBase mOwner;
    private GuideInfo mGuideInfo;
    private SGestureDetector mGestureDetector;
    /**
     * True while the tap areas still need resolving against the view size; cleared just before
     * each setupViews call so they are resolved once per setup.
     */
    private boolean mLayoutPending;

    public SGuideView(Context context) {
        this(context, null, 0);
    }

    public SGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SGuideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SGuideView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Removes every SGuideView that is a direct child of the decor view; walking from the last
     * index down keeps each removal from shifting children not yet visited.
     */
    public static void close (SActivityBase activity) {
        ViewGroup decorView = ((ViewGroup) activity.getWindow().getDecorView());
        for (int i = decorView.getChildCount() - 1; i >= 0; i--) {
            View view = decorView.getChildAt(i);
            if (view instanceof SGuideView) {
                decorView.removeView(view);
            }
        }
    }

    private void init () {
        // In the constructor no GuideInfo is set yet, so this path only marks layout as pending.
        if (getWidth() > 0 && mGuideInfo != null) {
            mLayoutPending = false;
            setupViews();
        } else {
            mLayoutPending = true;
        }

        mGestureDetector = new SGestureDetector();
        mGestureDetector.setDoubleClickEnabled(false);
        mGestureDetector.setOnBasicGestureListener(new SGestureDetector.OnBasicGestureListener() {
            @Override
            public void onClicked(float x, float y) {
                // With tap areas, only a tap inside one counts, and the first matching area in
                // list order wins; taps elsewhere are ignored. With no areas, any tap reports
                // index -1.
                if (!mGuideInfo.rectList.isEmpty()) {
                    for (int i = 0; i < mGuideInfo.rectList.size(); i++) {
                        RectF rect = mGuideInfo.rectList.get(i);
                        if (rect.contains(x, y)) {
                            int nextStepId = -1;
                            if (mGuideInfo.onElementClicked != null) {
                                nextStepId = mGuideInfo.onElementClicked.onClicked(i);
                            } else {
                                // Without a callback the overlay closes and step id -1 is stored;
                                // with one, the overlay stays open and the id it returns is
                                // stored.
                                close(mOwner);
                            }
                            SConfigsBase.setGuideStepId(nextStepId);
                            break;
                        }
                    }
                } else {
                    int nextStepId = -1;
                    if (mGuideInfo.onElementClicked != null) {
                        nextStepId = mGuideInfo.onElementClicked.onClicked(-1);
                    } else {
                        close(mOwner);
                    }
                    SConfigsBase.setGuideStepId(nextStepId);
                }
            }

            @Override
            public void onDoubleClicked(float x, float y) {

            }

            @Override
            public void onSwipe(SGestureDetector.SwipeDirection direction) {

            }

            @Override
            public void onPinched(float scale, float x1, float y1, float x2, float y2) {

            }
        });

        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Runs after each layout pass and resolves the tap areas on the first pass that
                // gives the view a width once a GuideInfo is set.
                if (mLayoutPending && getWidth() > 0 && mGuideInfo != null) {
                    mLayoutPending = false;
                    setupViews();
                }
            }
        });
    }

    public static void open (SActivityBase activity, GuideInfo guideInfo) {
        SGuideView v = new SGuideView(activity);
        v.setup(activity, guideInfo);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(v);
    }

    private void setupViews () {
        // Negative coordinates are relative to the right/bottom edge
        for (RectF rect : mGuideInfo.rectList) {
            if (rect.left < 0) {
                // For example, on a view 1080 pixels wide a left of -200 becomes 880.
                rect.left += getWidth();
            }
            if (rect.top < 0) {
                rect.top += getHeight();
            }
            if (rect.right < 0) {
                rect.right += getWidth();
            }
            if (rect.bottom < 0) {
                rect.bottom += getHeight();
            }
        }

        // Runs only after every tap area has been converted.
        if (mGuideInfo.onLayoutCallback != null) {
            mGuideInfo.onLayoutCallback.layoutDone(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        // Returning true consumes every touch, so views under the overlay get none and the rest of
        // each gesture keeps arriving here.
        return true;
    }

    /**
     * guideInfo must not be null, because its layoutResId is read at once; the layout is inflated
     * as children of this view.
     */
    public void setup (SActivityBase activity, GuideInfo guideInfo) {
        mOwner = activity;
        mGuideInfo = guideInfo;
        inflate(mOwner, mGuideInfo.layoutResId, this);

        if (getWidth() > 0 && mGuideInfo != null) {
            mLayoutPending = false;
            setupViews();
        } else {
            mLayoutPending = true;
        }
    }
}
