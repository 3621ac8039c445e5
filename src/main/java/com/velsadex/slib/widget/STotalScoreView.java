/*
 * A text view that pulses each time a String is set: the text switches to the view's hint color,
 * grows to twice its size, shrinks back and then returns to the text color. setText starts the
 * chain through effect, turnBigger's end listener starts turnNormal, and turnNormal's end listener
 * restores the color and clears the shared mAnimatorSet field. A new setText during a pulse
 * cancels whichever half is running through that field and starts over.
 */
package com.velsadex.slib.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.Collection;

public class STotalScoreView extends AppCompatTextView {
    static final boolean DEBUG = false;
    static final String TAG = "STotalScoreView";

    /**
     * Both colors are captured once in the constructor, so a text color set later by a caller is
     * replaced by mTextColor when a pulse ends.
     */
    private int mTextColor;
    private int mHintColor;

    /**
     * Holds whichever half of the pulse is running, or null when idle; effect cancels through this
     * field.
     */
    private AnimatorSet mAnimatorSet;

    //constructor

    /**
     * constructor
     * @param context
     */
    public STotalScoreView(Context context) {
        this(context, null, 0);
    }

    /**
     * constructor
     * @param context
     * @param attrs
     */
    public STotalScoreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * constructor
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public STotalScoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    // private method

    private void effect() {
        setTextColor(mHintColor);

        // A pulse in progress is stopped so the new one starts from normal size. Its listener goes
        // first, so the cancel neither starts a shrink nor restores the normal color.
        if (mAnimatorSet != null) {
            mAnimatorSet.removeAllListeners();
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }

        turnBigger();
    }

    private void init() {
        mTextColor = getCurrentTextColor();
        mHintColor = getCurrentHintTextColor();
    }

    private void turnBigger() {
        mAnimatorSet = new AnimatorSet();
        Collection<Animator> animators = new ArrayList<>();

        ObjectAnimator objAnim = new ObjectAnimator();
        objAnim.setTarget(this);
        objAnim.setPropertyName("scaleX");
        // Scale goes from 1.0 to 2.0 over 300 ms with deceleration, so the text doubles quickly
        // and eases into the peak.
        objAnim.setFloatValues(1.0f, 2.0f);
        animators.add(objAnim);

        objAnim = new ObjectAnimator();
        objAnim.setTarget(this);
        objAnim.setPropertyName("scaleY");
        objAnim.setFloatValues(1.0f, 2.0f);
        animators.add(objAnim);

        mAnimatorSet.setInterpolator(new DecelerateInterpolator(1.5f));
        mAnimatorSet.setDuration(300);
        mAnimatorSet.removeAllListeners();

        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // The grow set is replaced in the field by the shrink set here, so a later effect
                // cancels the shrink instead.
                turnNormal();
            }
        });

        mAnimatorSet.playTogether(animators);
        mAnimatorSet.start();
    }

    private void turnNormal() {
        mAnimatorSet = new AnimatorSet();
        Collection<Animator> animators = new ArrayList<>();

        ObjectAnimator objAnim = new ObjectAnimator();
        objAnim.setTarget(this);
        objAnim.setPropertyName("scaleX");
        objAnim.setFloatValues(2.0f, 1.0f);
        animators.add(objAnim);

        objAnim = new ObjectAnimator();
        objAnim.setTarget(this);
        objAnim.setPropertyName("scaleY");
        objAnim.setFloatValues(2.0f, 1.0f);
        animators.add(objAnim);

        mAnimatorSet.setInterpolator(new AccelerateInterpolator(1.5f));
        // The shrink takes 150 ms, half the grow time, so a whole pulse lasts about 450 ms and
        // ends back at scale 1.0.
        mAnimatorSet.setDuration(150);
        mAnimatorSet.removeAllListeners();

        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                setTextColor(mTextColor);
                mAnimatorSet = null;
            }
        });

        mAnimatorSet.playTogether(animators);
        mAnimatorSet.start();
    }

    // public method

    public void setText(String text) {
        super.setText(text);
        effect();
    }
}
