/*
 * Turns a view's MotionEvents into click, double-click, hold and pinch callbacks. onTouchEvent
 * drives a click state machine whose timed steps run through two Handler-posted runnables: one
 * moves a press toward a hold or reports a late click, the other reports a single click once the
 * double-click window closes. A pinch ratio is the current distance between the first two pointers
 * divided by their distance when the pinch began. Helper wraps one detector for one view, turning
 * pinch ratios into a bounded absolute scale and animating the view on double click. Events must
 * arrive on a thread with a Looper, because the handlers are created lazily on the calling thread.
 */
package com.velsadex.slib.android;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.PointF;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.velsadex.slib.utils.SGeometry;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.SOnEffectPlaying;

import java.util.ArrayList;
import java.util.Collection;

public class SGestureDetector {
    private static final boolean DEBUG = false;
    private static final String TAG = "SGestureDetector";

    /**
     * While a click or hold is still pending, moving the single finger farther than this from the
     * down point cancels both and sets the status to BIZARRE.
     */
    private static final float MOVE_DISTANCE_TOLERANCE = SScreen.dpToPx(4.0f);

    /**
     * With double click off, a finger still down after this many ms (or after the hold delay, if
     * that is shorter) is no longer a quick tap; releasing it later reports the click at once from
     * CHECK_HOLD.
     */
    private static final int BASIC_DOWN_DELAY = 80;
    /**
     * With double click on, a single click is reported this many ms after the up, unless a second
     * down arrives first and cancels it.
     */
    private static final int CLICK_DELAY_MAX = 150;
    /**
     * The first-down timer when double click is on. A second down before the click report becomes
     * DOWN_DOUBLE; if this timer fires while the finger is still down, the press moves on to the
     * hold check.
     */
    private static final int DOUBLE_CLICK_DELAY_MAX = 400;
    /**
     * Default hold delay, counted from when the first timer fires: with double click on, a hold
     * starts 400 + 2000 = 2400 ms after the down.
     */
    private static final int HOLD_DELAY_MIN = 2000;

    /**
     * Minimum change in the pinch ratio before another onPinched is sent; after 1.200 was
     * reported, a move giving 1.204 is dropped and one giving 1.206 is sent.
     */
    private static final float PINCH_SCALE_TOLERANCE = 0.005f;

    /**
     * Latest positions of pointers 0 and 1 from the current event; only index 0 is updated while
     * one finger is down.
     */
    private PointF[] mFingerAtPoints = new PointF[] {new PointF(), new PointF()};
    /**
     * Where the latest primary down happened; click points, double-click points and the move
     * tolerance all refer to it.
     */
    private PointF mDownAtPoint = new PointF();

    /**
     * DOWN waits for an up or a timer. CLICK_HAPPENED waits for the click report or a second down.
     * DOWN_DOUBLE is the second press of a double click. CHECK_HOLD waits out the hold delay and
     * HOLD_HAPPENED is an active hold. BIZARRE means the gesture can no longer yield a click or
     * hold, so its up only resets to IDLE.
     */
    private enum ClickEventStatus {
        IDLE,
        DOWN,
        CHECK_HOLD,
        HOLD_HAPPENED,
        CLICK_HAPPENED,
        DOWN_DOUBLE,
        BIZARRE,
    }
    private ClickEventStatus mClickEventStatus = ClickEventStatus.IDLE;
    private boolean mPinchDetected = false;
    /**
     * Baseline distance between the two fingers; each reported scale is the current distance
     * divided by this.
     */
    private double mPinchInitDistance = 0;
    /**
     * Last ratio sent to onPinched, used for the tolerance check.
     */
    private float mPinchPrevScale = 1;

    /**
     * Set once two pointers are seen and kept until the next down, up or cancel, so lifting one
     * finger of a pinch does not restart click detection.
     */
    private boolean mMultiTouched = false;
    private OnBasicGestureListener mOnBasicGestureListener;
    private OnExtGestureListener mOnExtGestureListener;

    private boolean mDoubleClickEnabled = true;
    private int mHoldCheckDelay = HOLD_DELAY_MIN;

    public enum SwipeDirection {UP, DOWN, LEFT, RIGHT}
    /**
     * onPinched gets the ratio to the start of the pinch plus both finger positions, and exactly
     * 1.0 is sent when a pinch starts.
     */
    public interface OnBasicGestureListener {
        void onClicked(float x, float y);
        void onDoubleClicked(float x, float y);
        void onPinched(float scale, float x1, float y1, float x2, float y2);
        void onSwipe(SwipeDirection direction);
    }

    /**
     * onHoldMove's return value becomes onTouchEvent's return for moves during a hold.
     */
    public interface OnExtGestureListener {
        void onHoldStart(float x, float y);
        boolean onHoldMove(float x, float y);
        void onHoldEnd();
        void onPinchStart();
        void onPinchEnd();
    }

    public interface OnDoubleClickListener {
        void onDoubleClick(View v);
    }

    public interface OnPinchListener {
        void onPinch(View v, float scale);
    }

    /**
     * Maps detector callbacks onto view-style listeners, keeping an absolute scale within
     * mScaleMin and mScaleMax that is built from each pinch's relative ratio.
     */
    public static class Helper {
        public static final float DEFAULT_SCALE_MIN = 0.5f;
        public static final float DEFAULT_SCALE_MAX = 3.0f;

        private SGestureDetector mGestureDetector;
        private float mScaleMin;
        private float mScaleMax;
        /**
         * Absolute scale when the current pinch began; each pinch ratio multiplies it.
         */
        private float mStartScale;
        private float mScale;
        private View.OnClickListener mOnClickListener;
        private OnDoubleClickListener mOnDoubleClickListener;
        private OnPinchListener mOnPinchListener;
        private View mOwner;
        private AnimatorSet mAnimatorSet;

        public Helper(View owner) {
            this(owner, 1.0f, DEFAULT_SCALE_MIN, DEFAULT_SCALE_MAX);
        }

        /**
         * Non-positive arguments fall back to scale 1.0 and bounds 0.5 and 3.0.
         */
        public Helper(View owner, float initScale, float scaleMin, float scaleMax) {
            mOwner = owner;
            mScaleMin = scaleMin <= 0 ? DEFAULT_SCALE_MIN : scaleMin;
            mScaleMax = scaleMax <= 0 ? DEFAULT_SCALE_MAX : scaleMax;
            mScale = initScale <= 0 ? 1.0f : initScale;
            mStartScale = mScale;
            init();
        }

        private void init() {
            mGestureDetector = new SGestureDetector();
            mGestureDetector.setOnBasicGestureListener(new OnBasicGestureListener() {
                @Override
                public void onClicked(float x, float y) {
                    Log.i(TAG, "onClicked");
                    // The owner's own click handling runs before the separate listener set on this
                    // helper.
                    mOwner.performClick();
                    if (mOnClickListener != null)
                        mOnClickListener.onClick(mOwner);
                }

                @Override
                public void onDoubleClicked(float x, float y) {
                    Log.i(TAG, "onDoubleClicked");
                    if (mOnDoubleClickListener != null)
                        mOnDoubleClickListener.onDoubleClick(mOwner);
                }

                @Override
                public void onPinched(float scale, float x1, float y1, float x2, float y2) {
                    Log.i(TAG, "onPinched " + scale + " (" + x1 + "," +y1 + "," + x2 + "," + y2 + ")");
                    // The detector sends exactly 1.0 when a pinch starts, so the pinch is rebased
                    // on the scale reached so far; after an earlier pinch ended at 1.5, a ratio of
                    // 2.0 now means 3.0.
                    if (scale == 1.0f)
                        mStartScale = mScale;

                    float newScale = mStartScale * scale;
                    // Steps outside the bounds are dropped rather than clamped, so mScale stays at
                    // the last accepted value; with max 3.0 and start 2.0, a ratio of 1.6 (3.2) is
                    // ignored. Without a pinch listener, mScale never changes.
                    if (mOnPinchListener != null &&  newScale >= mScaleMin && newScale <= mScaleMax) {
                        mScale = newScale;
                        mOnPinchListener.onPinch(mOwner, mScale);
                    }
                }

                @Override
                public void onSwipe(SwipeDirection direction) {
                    Log.i(TAG, "onSwipe");
                }
            });
        }

        /**
         * Animates the view over 500 ms to a uniform scale with zero translation, animating only
         * properties that differ. On end it writes the exact final values before calling finished.
         */
        private void startScaleEffect(View view, float scale, SOnEffectPlaying callback) {
            // Cancelling a running set makes Android call its end listener, so the earlier
            // animation snaps to its own target and reports finished before this one starts.
            if (mAnimatorSet != null) {
                mAnimatorSet.cancel();
                mAnimatorSet = null;
            }
            mAnimatorSet = new AnimatorSet();
            Collection<Animator> animators = new ArrayList<>();
            if (view.getScaleX() != scale) {
                ObjectAnimator animatorScale = new ObjectAnimator();
                animatorScale.setTarget(view);
                animatorScale.setPropertyName("scaleX");
                animatorScale.setFloatValues(view.getScaleX(), scale);
                animators.add(animatorScale);
            }
            if (view.getScaleY() != scale) {
                ObjectAnimator animatorScale = new ObjectAnimator();
                animatorScale.setTarget(view);
                animatorScale.setPropertyName("scaleY");
                animatorScale.setFloatValues(view.getScaleY(), scale);
                animators.add(animatorScale);
            }
            if (view.getTranslationX() != 0) {
                ObjectAnimator animatorTranslate = new ObjectAnimator();
                animatorTranslate.setTarget(view);
                animatorTranslate.setPropertyName("translationX");
                animatorTranslate.setFloatValues(view.getTranslationX(), 0.0f);
                animators.add(animatorTranslate);
            }
            if (view.getTranslationY() != 0) {
                ObjectAnimator animatorTranslate = new ObjectAnimator();
                animatorTranslate.setTarget(view);
                animatorTranslate.setPropertyName("translationY");
                animatorTranslate.setFloatValues(view.getTranslationY(), 0.0f);
                animators.add(animatorTranslate);
            }

            mAnimatorSet.setInterpolator(new DecelerateInterpolator(1.5f));
            mAnimatorSet.setDuration(500);
            mAnimatorSet.removeAllListeners();
            mAnimatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                    view.setTranslationX(0);
                    view.setTranslationY(0);
                    if (callback != null)
                        callback.finished();
                }
            });
            mAnimatorSet.playTogether(animators);
            mAnimatorSet.start();
            if (callback != null)
                callback.started();
        }

        public boolean isMultiTouched(MotionEvent e) {
            return mGestureDetector.isMultiTouched(e);
        }

        public boolean onTouchEvent(MotionEvent e) {
            return mGestureDetector.onTouchEvent(e);
        }

        /**
         * Picks the double-click target: a view sitting exactly at currScale with no translation
         * goes to realScale; otherwise it returns to currScale. With currScale 1.0 and realScale
         * 2.0, an untouched view animates to 2.0 and a view pinched to 1.4 animates back to 1.0.
         * The chosen scale is returned for the caller to keep.
         */
        public float scaleOnDoubleClick(View view, float currScale, float realScale, SOnEffectPlaying callback) {
            float sc = realScale;
            if (view.getScaleX() != currScale || view.getTranslationX() != 0 || view.getTranslationY() != 0)
                sc = currScale;

            // If the view is already there, judged by scaleX and translation only, finished is
            // called without started and nothing animates.
            if (view.getScaleX() == sc && view.getTranslationX() == 0 && view.getTranslationY() == 0) {
                if (callback != null)
                    callback.finished();
            } else
                startScaleEffect(view, sc, callback);
            return sc;
        }

        /**
         * Applies the scale directly, with no animation, bounds check or translation change.
         */
        public void scaleOnPinch(View view, float scale) {
            view.setScaleX(scale);
            view.setScaleY(scale);
        }

        public void setOnClickListener(View.OnClickListener listener) {
            mOnClickListener = listener;
        }

        public void setOnDoubleClickListener(OnDoubleClickListener listener) {
            mOnDoubleClickListener = listener;
        }

        public void setOnPinchListener(OnPinchListener listener) {
            mOnPinchListener = listener;
        }
    }

    /**
     * Shared by the first-down timer and the hold timer; what it does depends on the status when
     * it fires. An unreported click is reported here if this fires before mRunnableClick: with an
     * up at 300 ms, this fires at 400 while the click delay would end at 450.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mClickEventStatus == ClickEventStatus.CLICK_HAPPENED) {
                if (mOnBasicGestureListener != null)
                    mOnBasicGestureListener.onClicked(mDownAtPoint.x, mDownAtPoint.y);
                mClickEventStatus = ClickEventStatus.IDLE;
            } else if (mClickEventStatus == ClickEventStatus.DOWN || mClickEventStatus == ClickEventStatus.DOWN_DOUBLE) {
                mClickEventStatus = ClickEventStatus.CHECK_HOLD;
                startDelayProcess(mHoldCheckDelay);
            } else if (mClickEventStatus == ClickEventStatus.CHECK_HOLD) {
                // The hold begins at the finger's current point, which may differ from the down
                // point by up to the move tolerance.
                if (mOnExtGestureListener != null)
                    mOnExtGestureListener.onHoldStart(mFingerAtPoints[0].x, mFingerAtPoints[0].y);
                mClickEventStatus = ClickEventStatus.HOLD_HAPPENED;
            }
        }
    };

    private Handler mHandler;

    /**
     * Reports a single click when the double-click window after an up passes with no second down,
     * and stops the first-down timer as well.
     */
    private Runnable mRunnableClick = new Runnable() {
        @Override
        public void run() {
            if (mClickEventStatus == ClickEventStatus.CLICK_HAPPENED) {
                if (mOnBasicGestureListener != null)
                    mOnBasicGestureListener.onClicked(mDownAtPoint.x, mDownAtPoint.y);
                releaseDelayProcess();
                mClickEventStatus = ClickEventStatus.IDLE;
            }
        }
    };

    private Handler mHandlerClick;

    /**
     * Guarded by mPinchDetected, so onPinchEnd goes out once per pinch.
     */
    private void pinchEndIfNecessary() {
        if (mPinchDetected) {
            mPinchDetected = false;
            if (mOnExtGestureListener != null)
                mOnExtGestureListener.onPinchEnd();
        }
    }

    /**
     * Takes the current finger distance as the baseline and sends ratio 1.0, which Helper reads as
     * a pinch start. A later second-pointer down calls this again, giving each new two-finger
     * phase a fresh baseline.
     */
    private void pinchInit() {
        mPinchDetected = true;
        mPinchInitDistance = SGeometry.distance(mFingerAtPoints[0], mFingerAtPoints[1]);
        mPinchPrevScale = 1.0f;
        if (mOnExtGestureListener != null)
            mOnExtGestureListener.onPinchStart();
        if (mOnBasicGestureListener != null)
            mOnBasicGestureListener.onPinched(mPinchPrevScale, mFingerAtPoints[0].x, mFingerAtPoints[0].y,
                mFingerAtPoints[1].x, mFingerAtPoints[1].y);
    }

    /**
     * The handler reference is dropped too, so the next start creates a new Handler on the calling
     * thread.
     */
    private void releaseClickDelay() {
        if (mHandlerClick != null) {
            mHandlerClick.removeCallbacks(mRunnableClick);
            mHandlerClick = null;
        }
    }

    private void releaseDelayProcess() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler = null;
        }
    }

    /**
     * A zero or negative delay still posts instead of running inline, so the click report comes
     * after onTouchEvent returns.
     */
    private void startClickDelay(int delay) {
        if (mHandlerClick == null)
            mHandlerClick = new Handler();
        if (delay <= 0)
            mHandlerClick.post(mRunnableClick);
        else
            mHandlerClick.postDelayed(mRunnableClick, delay);
    }

    private void startDelayProcess(int delay) {
        if (mHandler == null)
            mHandler = new Handler();
        if (delay <= 0)
            mHandler.post(mRunnable);
        else
            mHandler.postDelayed(mRunnable, delay);
    }

    /**
     * True while the current event has more than one pointer or any earlier event of this gesture
     * did.
     */
    public boolean isMultiTouched(MotionEvent e) {
        return e.getPointerCount() > 1 || mMultiTouched;
    }

    /**
     * Returns true for pointer-down and pointer-up events, for moves once multi-touch is set, and
     * for hold moves the listener accepted; otherwise false.
     */
    public boolean onTouchEvent(MotionEvent e) {
        boolean ret = false;
        int idx = e.getActionIndex();
        int p = e.getPointerCount();
        // Captured before the pointer count can set the flag, so the move branch can tell whether
        // this is the first event carrying two pointers.
        boolean wasMultiTouched = mMultiTouched;
        if (p >= 2) {
            mFingerAtPoints[0].set(e.getX(0), e.getY(0));
            mFingerAtPoints[1].set(e.getX(1), e.getY(1));
            mMultiTouched = true;
        } else if (p == 1) {
            // With one pointer, getX() is pointer 0; the second point keeps its last value.
            mFingerAtPoints[0].set(e.getX(), e.getY());
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each new gesture clears the multi-touch and pinch flags left by the one before.
                mDownAtPoint.set(mFingerAtPoints[0].x, mFingerAtPoints[0].y);
                mMultiTouched = false;
                mPinchDetected = false;
                // CLICK_HAPPENED here means this is the second tap of a double click: no new timer
                // starts, and releaseClickDelay below cancels the pending single-click report.
                if (mClickEventStatus == ClickEventStatus.CLICK_HAPPENED)
                    mClickEventStatus = ClickEventStatus.DOWN_DOUBLE;
                else
                {
                    mClickEventStatus = ClickEventStatus.DOWN;
                    if (mDoubleClickEnabled) {
                        startDelayProcess(DOUBLE_CLICK_DELAY_MAX);
                    } else {
                        // Uses the shorter of 80 ms and the hold delay; a hold delay of 50 gives
                        // 50.
                        startDelayProcess(BASIC_DOWN_DELAY > mHoldCheckDelay ? mHoldCheckDelay : BASIC_DOWN_DELAY);
                    }
                }
                releaseClickDelay();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mMultiTouched) {
                    ret = true;
                    // Two pointers showed up without a pointer-down having started the pinch, so
                    // the baseline is taken now.
                    if (!wasMultiTouched)
                        pinchInit();
                    if (mPinchDetected) {
                        // A baseline of 200 px with the fingers now 300 px apart gives 1.5.
                        float scale = (float) (SGeometry.distance(mFingerAtPoints[0], mFingerAtPoints[1]) / mPinchInitDistance);
                        if (Math.abs(scale - mPinchPrevScale) > PINCH_SCALE_TOLERANCE) {
                            if (mOnBasicGestureListener != null) {
                                mOnBasicGestureListener.onPinched(scale, mFingerAtPoints[0].x, mFingerAtPoints[0].y,
                                    mFingerAtPoints[1].x, mFingerAtPoints[1].y);
                            }
                            mPinchPrevScale = scale;
                        }
                    }
                } else if (mClickEventStatus == ClickEventStatus.DOWN ||
                    mClickEventStatus == ClickEventStatus.DOWN_DOUBLE ||
                    mClickEventStatus == ClickEventStatus.CHECK_HOLD) {
                    // Past the tolerance, the press can no longer be a click or hold; cancelling
                    // the timer keeps mRunnable from moving to CHECK_HOLD or starting a hold.
                    if (SGeometry.distance(mDownAtPoint, mFingerAtPoints[0]) > MOVE_DISTANCE_TOLERANCE) {
                        releaseDelayProcess();
                        mClickEventStatus = ClickEventStatus.BIZARRE;
                    }
                } else if (mClickEventStatus == ClickEventStatus.HOLD_HAPPENED) {
                    if (mOnExtGestureListener != null) {
                        ret = mOnExtGestureListener.onHoldMove(mFingerAtPoints[0].x, mFingerAtPoints[0].y);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                Log.i(TAG, "ACTION_UP " + idx);
                // An up after any multi-touch reports no click; the pointer-down already set
                // BIZARRE.
                if (mMultiTouched)
                {
                    pinchEndIfNecessary();
                    mClickEventStatus = ClickEventStatus.IDLE;
                }
                else if (mClickEventStatus == ClickEventStatus.DOWN) {
                    // A quick release before the first timer: the click is held back for the 150
                    // ms double-click window, or posted at once when double click is off.
                    mClickEventStatus = ClickEventStatus.CLICK_HAPPENED;
                    if (mDoubleClickEnabled) {
                        startClickDelay(CLICK_DELAY_MAX);
                    } else {
                        startClickDelay(0);
                    }
                }
                else
                {
                    // The reported point is that of the second down.
                    if (mClickEventStatus == ClickEventStatus.DOWN_DOUBLE) {
                        if (mOnBasicGestureListener != null)
                            mOnBasicGestureListener.onDoubleClicked(mDownAtPoint.x, mDownAtPoint.y);
                    }
                    else if (mClickEventStatus == ClickEventStatus.CHECK_HOLD) {
                        if (mOnBasicGestureListener != null)
                            mOnBasicGestureListener.onClicked(mDownAtPoint.x, mDownAtPoint.y);
                    }
                    else if (mClickEventStatus == ClickEventStatus.HOLD_HAPPENED)
                    {
                        if (mOnExtGestureListener != null)
                            mOnExtGestureListener.onHoldEnd();
                    }
                    // Both timers are cancelled, so no stray report reaches the next gesture.
                    releaseClickDelay();
                    releaseDelayProcess();
                    mClickEventStatus = ClickEventStatus.IDLE;
                }
                mMultiTouched = false;
                mPinchDetected = false;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                Log.i(TAG, "ACTION_POINTER_UP " + idx);
                ret = true;
                // Lifting either of the first two fingers ends the pinch; mMultiTouched stays set,
                // so later one-finger moves do nothing until the final up.
                if (idx == 0 || idx == 1)
                    pinchEndIfNecessary();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                Log.i(TAG, "ACTION_POINTER_DOWN " + idx);
                ret = true;
                // A second finger starts a pinch; a third or later finger ends it, and no pinch
                // runs until another index-1 pointer-down.
                if (idx == 1)
                    pinchInit();
                else if (idx > 1)
                    pinchEndIfNecessary();
                // Any extra finger cancels click and hold for the rest of the gesture.
                releaseDelayProcess();
                mClickEventStatus = ClickEventStatus.BIZARRE;
                mMultiTouched = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A parent took the touch stream: no click, and a hold or pinch in progress ends.
                pinchEndIfNecessary();
                if (mClickEventStatus == ClickEventStatus.HOLD_HAPPENED && mOnExtGestureListener != null)
                    mOnExtGestureListener.onHoldEnd();
                releaseClickDelay();
                releaseDelayProcess();
                mClickEventStatus = ClickEventStatus.IDLE;
                mMultiTouched = false;
                break;
        }

        return ret;
    }

    public void setDoubleClickEnabled(boolean doubleClickEnabled) {
        this.mDoubleClickEnabled = doubleClickEnabled;
    }

    /**
     * A zero or negative delay makes the hold check post immediately after the first timer fires.
     */
    public void setHoldCheckDelay(int holdCheckDelay) {
        this.mHoldCheckDelay = holdCheckDelay;
    }

    public void setOnBasicGestureListener(OnBasicGestureListener listener) {
        mOnBasicGestureListener = listener;
    }

    public void setOnExtGestureListener(OnExtGestureListener listener) {
        mOnExtGestureListener = listener;
    }
}
