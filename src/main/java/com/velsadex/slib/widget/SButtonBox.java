/*
 * Collapses a RelativeLayout's children onto one anchor child and spreads them out again, either
 * animated (foldUp, unfold) or at once (showMin, showMax). Folding shifts each other child by
 * translation until its position equals the anchor's, then hides it; unfolding makes the children
 * visible again and brings their translation back to 0. Before foldUp, unfold and showMin work,
 * the anchor is moved to the last child index, so the per-index enabled and visible lists line up
 * with the children when read back. Each new move cancels the running AnimatorSet first.
 * Side-panel show and hide go to the helper.
 */
package com.velsadex.slib.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SButtonBox extends RelativeLayout implements SSidePanelInterface {
    private static final boolean DEBUG = false;
    private static final String TAG = "SButtonBox";

    /**
     * Milliseconds; setup falls back to it for a non-positive duration.
     */
    private static final int DEFAULT_ANIM_DURATION = 500;
    /**
     * Child the others gather on; when null, the first child is taken at the next fold or show
     * call.
     */
    private View mAnchorView;
    /**
     * Horizontal-only animates just X and vertical-only just Y; with both set, neither axis moves.
     */
    private boolean mHorizontalOnly;
    private boolean mVerticalOnly;
    private AnimatorSet mAnimatorSet;
    /**
     * Becomes true when a fold finishes or showMin runs, and false when an unfold finishes or
     * showMax runs; an animation in flight leaves it unchanged.
     */
    private boolean mFolded = false;
    private SOnEffectPlaying mOnEffectPlaying;
    private boolean mSpinning;
    private int mDuration;
    /**
     * Per child index, whether the child was visible before folding; showMax and unfold apply it,
     * and children past its end are shown.
     */
    private List<Boolean> mVisibleList;
    /**
     * Per child index, the enabled state saved when a move starts and restored when it ends;
     * children stay disabled while moving.
     */
    private List<Boolean> mEnabledList;

    SSidePanelInterface.Helper helper = new SSidePanelInterface.Helper(this);

    public SButtonBox(Context context) {
        this(context, null);
    }

    public SButtonBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SButtonBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SButtonBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        mFolded = false;
        mDuration = DEFAULT_ANIM_DURATION;
    }

    /**
     * Children beyond the saved list, such as ones added during the animation, are enabled.
     */
    private void setEnabledByList() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (mEnabledList != null && i < mEnabledList.size()) {
                child.setEnabled(mEnabledList.get(i));
            } else child.setEnabled(true);
        }
    }

    /**
     * With one child or none this falls back to showMin, which has no animation and no finish
     * callback.
     */
    public void foldUp() {
        if (getChildCount() <= 1) showMin();
        else {
            if (mAnchorView == null) mAnchorView = getChildAt(0);
            mAnchorView.bringToFront();
            // Cancel fires the previous set's end listener, which restores enabled states from the
            // old list; the new list is built only afterwards, so it records those restored states
            // instead of the disabled ones.
            if (mAnimatorSet != null) {
                mAnimatorSet.cancel();
                mAnimatorSet = null;
            }
            mAnimatorSet = new AnimatorSet();

            mEnabledList = new ArrayList<>();
            Collection<Animator> animatorCollection = new ArrayList<>();
            // Read after the cancel, so a half-finished earlier move is taken from where it
            // stopped.
            float anchorX = mAnchorView.getX();
            float anchorY = mAnchorView.getY();
            for (int idx = 0; idx < getChildCount(); idx++) {
                View child = getChildAt(idx);
                mEnabledList.add(child.isEnabled());
                child.setEnabled(false);
                // getX includes any current translation, so this delta added to the current
                // translation lands the child exactly on the anchor. E.g. anchor at 0 and child at
                // 120 gives translationX 0 to -120.
                float destX = anchorX - child.getX();
                float destY = anchorY - child.getY();
                if (child != mAnchorView) {
                    if (!mVerticalOnly) {
                        ObjectAnimator animatorHide = new ObjectAnimator();
                        animatorHide.setTarget(child);
                        animatorHide.setPropertyName("translationX");
                        animatorHide.setFloatValues(child.getTranslationX(), child.getTranslationX() + destX);
                        animatorCollection.add(animatorHide);
                    }

                    if (!mHorizontalOnly) {
                        ObjectAnimator animatorHide = new ObjectAnimator();
                        animatorHide.setTarget(child);
                        animatorHide.setPropertyName("translationY");
                        animatorHide.setFloatValues(child.getTranslationY(), child.getTranslationY() + destY);
                        animatorCollection.add(animatorHide);
                    }

                    if (mSpinning) {
                        ObjectAnimator animatorSpinning = new ObjectAnimator();
                        animatorSpinning.setTarget(child);
                        animatorSpinning.setPropertyName("rotation");
                        // Two full turns, so the child ends looking as it started; unfold runs the
                        // same turn backwards.
                        animatorSpinning.setFloatValues(0, 720);
                        animatorCollection.add(animatorSpinning);
                    }
                }
            }

            mAnimatorSet.setInterpolator(new DecelerateInterpolator(1.5f));
            mAnimatorSet.setDuration(mDuration);
            mAnimatorSet.removeAllListeners();
            mAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Visibility is recorded before hiding, so showMax and unfold can keep hidden
                    // the children the caller had hidden. When already folded, the children are
                    // hidden by the fold, so the record from that fold stays.
                    boolean record = !mFolded;
                    mFolded = true;
                    if (record) mVisibleList = new ArrayList<>();
                    for (int idx = 0; idx < getChildCount(); idx++) {
                        View child = getChildAt(idx);
                        if (record) mVisibleList.add(child.getVisibility() == VISIBLE);
                        // The anchor is made visible even if it was hidden before, so a folded box
                        // shows it.
                        if (child == mAnchorView) child.setVisibility(VISIBLE);
                        else child.setVisibility(INVISIBLE);
                    }
                    setEnabledByList();
                    if (mOnEffectPlaying != null) mOnEffectPlaying.finished();
                }
            });
            mAnimatorSet.playTogether(animatorCollection);
            mAnimatorSet.start();
        }
    }

    /**
     * Side-panel showing and hiding go to the helper, apart from folding and its finish listener.
     */
    @Override
    public void hide(HideDirection direction) {
        helper.hide(direction);
    }
    public boolean isFolded() {
        return mFolded;
    }

    public void setHorizontalOnly(boolean horizontalOnly) {
        mHorizontalOnly = horizontalOnly;
    }

    public void setOnEffectPlaying(SOnEffectPlaying onEffectPlaying) {
        mOnEffectPlaying = onEffectPlaying;
    }

    @Override
    public void setOnPanelEffectPlaying(SOnEffectPlaying onEffectPlaying) {
        helper.setOnPanelEffectPlaying(onEffectPlaying);
    }

    public void setVerticalOnly(boolean verticalOnly) {
        mVerticalOnly = verticalOnly;
    }

    /**
     * Changes one child's visibility and its saved entry, so a later showMax or unfold keeps this
     * choice instead of the one saved when folding.
     */
    public void setVisibility(View child, int visibility) {
        for (int i = 0; i < getChildCount(); i++) {
            View thisChild = getChildAt(i);
            if (thisChild == child) {
                if (mVisibleList != null && i < mVisibleList.size()) mVisibleList.set(i, visibility == VISIBLE);
                thisChild.setVisibility(visibility);
            }
        }
    }

    /**
     * Only stores settings, which take effect at the next fold or show call; a null anchor means
     * the first child is taken then.
     */
    public void setup(View anchor, boolean horizontalOnly, boolean verticalOnly, boolean spinning, int duration) {
        mAnchorView = anchor;
        mHorizontalOnly = horizontalOnly;
        mVerticalOnly = verticalOnly;
        mSpinning = spinning;
        if (duration > 0) mDuration = duration;
        else mDuration = DEFAULT_ANIM_DURATION;
    }

    @Override
    public void show() {
        helper.show();
    }

    /**
     * Undoes a fold at once: saved visibility is reapplied and the allowed axes reset to zero
     * translation. This method neither restores enabled states nor calls the finish listener,
     * though cancelling a running move runs that move's end listener, which does both.
     */
    public void showMax() {
        if (getChildCount() != 0) {
            if (mAnimatorSet != null) {
                mAnimatorSet.cancel();
                mAnimatorSet = null;
            }
            if (mAnchorView == null) mAnchorView = getChildAt(0);

            mFolded = false;
            for (int idx = 0; idx < getChildCount(); idx++) {
                View child = getChildAt(idx);
                if (mVisibleList != null && idx < mVisibleList.size()) child.setVisibility(mVisibleList.get(idx) ? VISIBLE : INVISIBLE);
                else child.setVisibility(VISIBLE);

                if (child != mAnchorView) {
                    if (!mVerticalOnly) child.setTranslationX(0);
                    if (!mHorizontalOnly) child.setTranslationY(0);
                }
            }
        }
    }

    /**
     * Folds at once: other children jump to the anchor's position and are hidden, each visibility
     * saved first. Enabled states are left as they are.
     */
    public void showMin() {
        if (getChildCount() != 0) {
            if (mAnimatorSet != null) {
                mAnimatorSet.cancel();
                mAnimatorSet = null;
            }
            if (mAnchorView == null) mAnchorView = getChildAt(0);
            // As in foldUp and unfold, the anchor goes last, so the list below (which skips it)
            // keeps the same indices as the children when showMax or unfold read it.
            mAnchorView.bringToFront();

            mVisibleList = new ArrayList<>();
            float anchorX = mAnchorView.getX();
            float anchorY = mAnchorView.getY();
            mFolded = true;
            for (int idx = 0; idx < getChildCount(); idx++) {
                View child = getChildAt(idx);
                float destX = anchorX - child.getX();
                float destY = anchorY - child.getY();
                if (child != mAnchorView) {
                    if (!mVerticalOnly) child.setTranslationX(destX);
                    if (!mHorizontalOnly) child.setTranslationY(destY);
                    mVisibleList.add(child.getVisibility() == VISIBLE);
                    child.setVisibility(INVISIBLE);
                } else child.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * With one child or none this becomes showMax.
     */
    public void unfold() {
        if (getChildCount() <= 1) showMax();
        else {
            if (mAnchorView == null) mAnchorView = getChildAt(0);
            mAnchorView.bringToFront();
            if (mAnimatorSet != null) {
                mAnimatorSet.cancel();
                mAnimatorSet = null;
            }
            mAnimatorSet = new AnimatorSet();

            mEnabledList = new ArrayList<>();
            Collection<Animator> animatorCollection = new ArrayList<>();
            for (int idx = 0; idx < getChildCount(); idx++) {
                View child = getChildAt(idx);
                mEnabledList.add(child.isEnabled());
                child.setEnabled(false);

                // Visibility comes back before the animation, so children are seen sliding out of
                // the anchor.
                if (mVisibleList != null && idx < mVisibleList.size()) child.setVisibility(mVisibleList.get(idx) ? VISIBLE : INVISIBLE);
                else child.setVisibility(VISIBLE);
                if (child != mAnchorView) {
                    if (!mVerticalOnly) {
                        ObjectAnimator animatorShow = new ObjectAnimator();
                        animatorShow.setTarget(child);
                        animatorShow.setPropertyName("translationX");
                        // Animates from the current translation, so an unfold that interrupts a
                        // fold reverses from wherever the fold stopped.
                        animatorShow.setFloatValues(child.getTranslationX(), 0);
                        animatorCollection.add(animatorShow);
                    }

                    if (!mHorizontalOnly) {
                        ObjectAnimator animatorShow = new ObjectAnimator();
                        animatorShow.setTarget(child);
                        animatorShow.setPropertyName("translationY");
                        animatorShow.setFloatValues(child.getTranslationY(), 0);
                        animatorCollection.add(animatorShow);
                    }

                    if (mSpinning) {
                        ObjectAnimator animatorSpinning = new ObjectAnimator();
                        animatorSpinning.setTarget(child);
                        animatorSpinning.setPropertyName("rotation");
                        animatorSpinning.setFloatValues(720, 0);
                        animatorCollection.add(animatorSpinning);
                    }
                }
            }

            mAnimatorSet.setInterpolator(new DecelerateInterpolator(1.5f));
            mAnimatorSet.setDuration(mDuration);
            mAnimatorSet.removeAllListeners();
            mAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // isFolded keeps its previous value until the unfold completes here.
                    mFolded = false;
                    setEnabledByList();
                    if (mOnEffectPlaying != null) mOnEffectPlaying.finished();
                }
            });
            mAnimatorSet.playTogether(animatorCollection);
            mAnimatorSet.start();
        }
    }
}
