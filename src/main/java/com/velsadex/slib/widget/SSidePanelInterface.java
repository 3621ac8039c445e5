/*
 * Declares the hide and show contract for panels that slide out of their parent, with a nested
 * Helper that a panel can delegate to. Helper animates one view's translation over 500 ms with a
 * decelerating curve. hide() moves the view just past the chosen parent edge, and show() returns
 * it to zero translation. A shared hidden flag makes hide and show alternate, and an optional
 * SOnEffectPlaying callback hears when each animation ends. Only one AnimatorSet is kept, so
 * starting one effect cancels the other.
 */
package com.velsadex.slib.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.Collection;

public interface SSidePanelInterface {
    void hide(HideDirection hideDirection);
    void show();
    void setOnPanelEffectPlaying(SOnEffectPlaying onEffectPlaying);

    enum HideDirection {
        TOP, BOTTOM, START, END
    }

    /**
     * All state is per instance and tied to the single view given at construction.
     */
    class Helper {
        private static final boolean DEBUG = false;
        private static final String TAG = "SSidePanelInterface";

        private View mView;
        private AnimatorSet mAnimatorSet;
        /**
         * Starts false, so show() before any hide() does nothing, and a second hide() while
         * already hidden is ignored too.
         */
        private boolean mHidAlready;
        /**
         * Final translations of the current effect, kept in fields so the end listener can snap
         * the view exactly onto them.
         */
        private float mTargetX;
        private float mTargetY;
        private SOnEffectPlaying mOnEffectPlaying;

        public Helper(View view) {
            mView = view;
            mHidAlready = false;
        }

        /**
         * BOTTOM and END need the view's parent to be a View, since the parent's size sets the
         * target. A null direction falls through to the END case.
         */
        public void hide(SSidePanelInterface.HideDirection hideDirection) {
            if (mView != null && !mHidAlready) {
                mHidAlready = true;

                // Targets are measured from the view's own position. For example, TOP with top 100
                // and height 50 gives translationY -150, which puts the view's bottom edge at the
                // parent's top; BOTTOM in a parent 800 high gives 700, which puts its top edge at
                // the parent's bottom. START and END move along x only, with START going left.
                float targetX = 0.0f;
                float targetY = 0.0f;
                if (hideDirection == SSidePanelInterface.HideDirection.TOP) {
                    targetY = -mView.getTop() - mView.getHeight();
                } else if (hideDirection == SSidePanelInterface.HideDirection.BOTTOM) {
                    targetY = ((View) mView.getParent()).getHeight() - mView.getTop();
                } else if (hideDirection == SSidePanelInterface.HideDirection.START) {
                    targetX = -mView.getLeft() - mView.getWidth();
                } else {
                    targetX = ((View) mView.getParent()).getWidth() - mView.getLeft();
                }

                // Cancelling fires the old set's end listener. That listener snaps the view to the
                // old mTargetX and mTargetY, which are reassigned only below, and calls
                // finished(); the new animation then starts from that position.
                if (mAnimatorSet != null) {
                    mAnimatorSet.cancel();
                    mAnimatorSet = null;
                }

                mAnimatorSet = new AnimatorSet();

                Collection<Animator> animatorList = new ArrayList<>();

                ObjectAnimator objectAnimator = new ObjectAnimator();
                objectAnimator.setTarget(mView);
                objectAnimator.setPropertyName("translationX");
                mTargetX = targetX;
                // Each axis animates from its current translation, so the axis the direction does
                // not use runs back to zero.
                objectAnimator.setFloatValues(mView.getTranslationX(), mTargetX);
                animatorList.add(objectAnimator);

                objectAnimator = new ObjectAnimator();
                objectAnimator.setTarget(mView);
                objectAnimator.setPropertyName("translationY");
                mTargetY = targetY;
                objectAnimator.setFloatValues(mView.getTranslationY(), mTargetY);
                animatorList.add(objectAnimator);

                // Factor 1.5 eases out more strongly than the interpolator's default of 1.
                mAnimatorSet.setInterpolator(new DecelerateInterpolator(1.5f));
                mAnimatorSet.setDuration(500);
                mAnimatorSet.removeAllListeners();
                mAnimatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);
                        mView.setTranslationX(mTargetX);
                        mView.setTranslationY(mTargetY);

                        if (mOnEffectPlaying != null) {
                            mOnEffectPlaying.finished();
                        }
                    }
                });

                mAnimatorSet.playTogether(animatorList);
                mAnimatorSet.start();
            }
        }

        public void setOnPanelEffectPlaying(SOnEffectPlaying onEffectPlaying) {
            mOnEffectPlaying = onEffectPlaying;
        }

        /**
         * Animates both translations back to zero, only while the hidden flag is set.
         */
        public void show() {
            if (mView != null && mHidAlready) {
                mHidAlready = false;

                // As in hide(), cancelling fires the earlier end listener, which snaps the view to
                // the hide targets before this animation starts from there.
                if (mAnimatorSet != null) {
                    mAnimatorSet.cancel();
                    mAnimatorSet = null;
                }

                mAnimatorSet = new AnimatorSet();

                Collection<Animator> animatorList = new ArrayList<>();

                ObjectAnimator objectAnimator = new ObjectAnimator();
                objectAnimator.setTarget(mView);
                objectAnimator.setPropertyName("translationX");
                mTargetX = 0;
                objectAnimator.setFloatValues(mView.getTranslationX(), mTargetX);
                animatorList.add(objectAnimator);

                objectAnimator = new ObjectAnimator();
                objectAnimator.setTarget(mView);
                objectAnimator.setPropertyName("translationY");
                mTargetY = 0;
                objectAnimator.setFloatValues(mView.getTranslationY(), mTargetY);
                animatorList.add(objectAnimator);

                mAnimatorSet.setInterpolator(new DecelerateInterpolator(1.5f));
                mAnimatorSet.setDuration(500);
                mAnimatorSet.removeAllListeners();
                mAnimatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        super.onAnimationEnd(animator);
                        mView.setTranslationX(mTargetX);
                        mView.setTranslationY(mTargetY);

                        if (mOnEffectPlaying != null) {
                            mOnEffectPlaying.finished();
                        }
                    }
                });

                mAnimatorSet.playTogether(animatorList);
                mAnimatorSet.start();
            }
        }
    }
}
