/*
 * A blocking overlay shown inside a given ViewGroup: open inflates a message layout into a
 * RelativeLayout added to the owner, brings it to the front and swallows clicks so views beneath
 * cannot be touched. With ANIM_TYPE_SPINNING, a Handler posts mAnimRunnable, which rotates an
 * image once per 1.5 s and is reposted from the animation's end listener, forming a loop. close
 * breaks that loop, removes the overlay and notifies the SOnWindowClosed listener. Both methods do
 * nothing when the owner is null.
 */
package com.velsadex.slib.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsadex.slib.R;

import java.util.ArrayList;
import java.util.Collection;

public class SWaitingWindow {
    /**
     * waiting animation type
     */
    public static final int ANIM_TYPE_NONE = 0;
    public static final int ANIM_TYPE_SPINNING = 1;
    public static final int ANIM_TYPE_MAX = 2;

    private static final boolean DEBUG = false;
    private static final String TAG = "SWaitingWindow";

    private static final int DEFAULT_ANIM_DURATION = 1500;  //1.5 seconds

    //member variable
    private int mAnimType;
    private ViewGroup mOwner;
    private SOnWindowClosed mOnWindowClosed;
    private RelativeLayout mLayWindow;
    private Handler mHandler;
    private AnimatorSet mAnimatorSet;

    /**
     * Only the spinning type does any work; for any other type the runnable returns at once and
     * nothing reposts it.
     */
    private Runnable mAnimRunnable = new Runnable() {
        @Override
        public void run() {
            switch (mAnimType) {
                case ANIM_TYPE_SPINNING:
                    spinning();
                    break;
                default:
                    break;
            }
        }
    };

    //constructor

    /**
     * constructor
     * @param owner viewgroup that waiting window locates
     * @param animType animation type, refer to ANIM_TYPE_...
     */
    public SWaitingWindow(ViewGroup owner, int animType) {
        mOwner = owner;
        mAnimType = animType;
        // Out-of-range types fall back to no animation: 5, 2 (ANIM_TYPE_MAX) and -1 all become
        // ANIM_TYPE_NONE.
        if (mAnimType < 0 || mAnimType >= ANIM_TYPE_MAX) mAnimType = ANIM_TYPE_NONE;
    }

    //private method

    private void spinning() {
        Collection<Animator> animators = new ArrayList<>();

        ObjectAnimator objAnim = new ObjectAnimator();
        // Reuses the AnimatorSet made in open rather than creating one, so open must have set
        // mAnimatorSet first; each pass turns the image from 0 to 360 degrees at constant speed.
        objAnim.setTarget(mLayWindow.findViewById(R.id.slib_ww_iv_waiting));
        objAnim.setPropertyName("rotation");
        objAnim.setFloatValues(0.0f, 360.0f);
        animators.add(objAnim);

        mAnimatorSet.setInterpolator(new LinearInterpolator());
        mAnimatorSet.setDuration(DEFAULT_ANIM_DURATION);
        mAnimatorSet.removeAllListeners();
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // Each natural end posts the next pass, which makes the rotation repeat until
                // close.
                if (mHandler != null) {
                    mHandler.post(mAnimRunnable);
                }
            }
        });

        mAnimatorSet.playTogether(animators);
        mAnimatorSet.start();
    }

    //public method

    /**
     * close the waiting window and release the resources
     */
    public void close() {
        if (mOwner != null) {
            if (mHandler != null) {
                mHandler.removeCallbacks(mAnimRunnable);
                // The handler is cleared before the set is cancelled, so the end listener fired by
                // the cancel finds it null and posts nothing.
                mHandler = null;
            }
            if (mAnimatorSet != null) {
                mAnimatorSet.cancel();
                mAnimatorSet = null;
            }
            if (mLayWindow != null) {
                mLayWindow.setVisibility(View.GONE);
                mOwner.removeView(mLayWindow);
                mLayWindow = null;
            }

            // The listener is told even when no window was open, as long as the owner is set, and
            // the argument is always 0.
            if (mOnWindowClosed != null) mOnWindowClosed.onClosed(0);
        }
    }

    /**
     * open the waiting window
     * @param info the message to be shown
     */
    public void open(String info) {
        if (mOwner != null) {
            // The overlay is built once and kept; later calls only update the message, show it
            // again and restart the animation.
            if (mLayWindow == null) {
                mLayWindow = new RelativeLayout(mOwner.getContext());
                mOwner.addView(mLayWindow);
                View.inflate(mOwner.getContext(), R.layout.slib_lay_waiting_window, mLayWindow);

                //stop click event, so it can protect the below controls
                mLayWindow.findViewById(R.id.sib_ww_lay_waiting_window).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //stop click event, so it can protect the container below
                    }
                });
            }
            ((TextView)mLayWindow.findViewById(R.id.slib_ww_tv_info)).setText(info);

            mLayWindow.setVisibility(View.VISIBLE);
            mLayWindow.bringToFront();

            if (mAnimatorSet != null) {
                mAnimatorSet.cancel();
                mAnimatorSet = null;
            }

            if (mAnimType != ANIM_TYPE_NONE) {
                mAnimatorSet = new AnimatorSet();

                // The no-argument Handler binds to the calling thread's Looper, so open must run
                // on a thread that has one, normally the UI thread.
                if (mHandler == null) mHandler = new Handler();
                mHandler.post(mAnimRunnable);
            }
        }
    }

    public void setOnWindowClosed(SOnWindowClosed listener) {
        mOnWindowClosed = listener;
    }
}
