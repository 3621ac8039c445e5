/*
 * Shows a text as a short rising-and-fading effect. Each setText makes the view visible and starts
 * floatUp, which moves it up by the pitch while fading in over 600 ms. Its end listener starts
 * fadeOut, which fades to nothing while growing to 1.5 times over 800 ms, then hides the view,
 * resets its scale and notifies the finish listener. mAnimatorSet holds the running step, so
 * effect can cancel it when a new text arrives mid-sequence; it is null before the first text and
 * after fadeOut ends.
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

import com.velsadex.slib.utils.SScreen;

import java.util.ArrayList;
import java.util.Collection;

public class SBonusView extends AppCompatTextView {
    static final String TAG = "BonusView";
    static final boolean DEBUG = false;

    /**
     * Used as raw pixels when set in the constructor, while floatUp converts it from dp when the
     * pitch is non-positive.
     */
    public static final float DEFAULT_PITCH = 30;

    private AnimatorSet mAnimatorSet;
    private SOnEffectPlaying mOnEffectPlaying;
    private float mPitch;

    public SBonusView(Context context) {
        this(context, null, 0);
    }

    public SBonusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SBonusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPitch = DEFAULT_PITCH;
        init();
    }

    /**
     * Cancels any running effect so a new text starts the sequence again. Its listener goes first,
     * so the cancel neither hides the view nor starts a fade-out; the scale it may have left is
     * reset here.
     */
    private void effect() {
        if (mAnimatorSet != null) {
            mAnimatorSet.removeAllListeners();
            mAnimatorSet.cancel();
            mAnimatorSet = null;
            setScaleX(1.0f);
            setScaleY(1.0f);
        }
        floatUp();
    }

    private void fadeOut() {
        mAnimatorSet = new AnimatorSet();

        Collection<Animator> animatorCollection = new ArrayList<>();

        ObjectAnimator animatorFadeOut = new ObjectAnimator();
        animatorFadeOut.setTarget(this);
        animatorFadeOut.setPropertyName("alpha");
        animatorFadeOut.setFloatValues(1.0f, 0.0f);
        animatorCollection.add(animatorFadeOut);

        animatorFadeOut = new ObjectAnimator();
        animatorFadeOut.setTarget(this);
        animatorFadeOut.setPropertyName("scaleX");
        animatorFadeOut.setFloatValues(1.0f, 1.5f);
        animatorCollection.add(animatorFadeOut);

        animatorFadeOut = new ObjectAnimator();
        animatorFadeOut.setTarget(this);
        animatorFadeOut.setPropertyName("scaleY");
        animatorFadeOut.setFloatValues(1.0f, 1.5f);
        animatorCollection.add(animatorFadeOut);

        mAnimatorSet.setInterpolator(new AccelerateInterpolator(1.5f));
        mAnimatorSet.setDuration(800);
        mAnimatorSet.removeAllListeners();
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Only visibility and scale are reset here; the view keeps its raised translation
                // and zero alpha, which floatUp overwrites on the next text.
                setVisibility(INVISIBLE);
                setScaleX(1.0f);
                setScaleY(1.0f);
                if (mOnEffectPlaying != null) mOnEffectPlaying.finished();
                mAnimatorSet = null;
            }
        });
        mAnimatorSet.playTogether(animatorCollection);
        mAnimatorSet.start();
    }

    private void floatUp() {
        mAnimatorSet = new AnimatorSet();

        Collection<Animator> animatorCollection = new ArrayList<>();

        ObjectAnimator animatorMove = new ObjectAnimator();
        animatorMove.setTarget(this);
        animatorMove.setPropertyName("translationY");
        // A pitch of zero or less is replaced by 30 dp in pixels, and that value is kept for later
        // texts.
        if (mPitch <= 0) mPitch = SScreen.dpToPx(DEFAULT_PITCH);
        // The target is pitch above the laid-out position, but never above the parent's top edge.
        // E.g. top 20 and pitch 30 clamp destY to 0, so translationY runs 0 to -20.
        float destY = getTop() - mPitch;
        if (destY < 0) destY = 0;
        // Starting at 0 snaps a view left raised by the previous effect back to its laid-out
        // position first.
        animatorMove.setFloatValues(0, destY - getTop());
        animatorCollection.add(animatorMove);

        ObjectAnimator animatorFadeIn = new ObjectAnimator();
        animatorFadeIn.setTarget(this);
        animatorFadeIn.setPropertyName("alpha");
        // Starting at 0.2 also undoes the zero alpha a finished fadeOut leaves behind.
        animatorFadeIn.setFloatValues(0.2f, 1.0f);
        animatorCollection.add(animatorFadeIn);

        mAnimatorSet.setInterpolator(new DecelerateInterpolator(1.5f));
        mAnimatorSet.setDuration(600);
        mAnimatorSet.removeAllListeners();
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                fadeOut();
            }
        });
        mAnimatorSet.playTogether(animatorCollection);
        mAnimatorSet.start();
    }

    private void init() {
        // Hidden until the first setText, so nothing shows before an effect plays.
        setVisibility(INVISIBLE);
        SScreen.load(getContext());
    }

    public void setOnFinished(SOnEffectPlaying onEffectPlaying) {
        mOnEffectPlaying = onEffectPlaying;
    }

    /**
     * Takes pixels; zero or negative selects the 30 dp default when the next effect starts.
     */
    public void setPitch(float pitch) {
        mPitch = pitch;
    }

    /**
     * This overload takes a String, so only calls whose argument is typed String start the effect;
     * TextView's CharSequence setText does not.
     */
    public void setText(String text) {
        super.setText(text);
        setVisibility(VISIBLE);
        effect();
    }
}
