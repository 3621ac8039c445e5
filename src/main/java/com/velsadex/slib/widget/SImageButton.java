/*
 * An image view that gives visual feedback when touched and when disabled, and that can be shown
 * or hidden as a side panel through a shared helper. On press it either multiplies its drawable,
 * or its background when no drawable is set, by the response color, or shrinks to 70 percent;
 * release or cancel undoes this. Disabling applies the disable color the same way and enabling
 * clears it. Both colors come from the SButtons attributes, defaulting to light gray and white.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velsadex.slib.R;

public class SImageButton extends AppCompatImageView implements SSidePanelInterface {
    private static final String TAG = "SImageButton";
    private static final boolean DEBUG = false;

    /**
     * COLOR tints the image on press; SCALE shrinks it to SCALE_SIZE on both axes.
     */
    public enum Effect { COLOR, SCALE }
    private static final float SCALE_SIZE = 0.7f;

    private int mResponseColor, mDisableColor;
    private Effect mEffect = Effect.COLOR;

    public SImageButton(Context context) {
        this(context, null, 0);
    }

    public SImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initStyleable(context, attrs, defStyle, 0);
        init();
    }

    /**
     * Setting a listener, even one that does nothing, makes the view clickable, so the base touch
     * handling accepts the down event and the up and cancel events that undo the feedback also
     * arrive here.
     */
    private void init() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {}
        });
    }

    private void initStyleable(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SButtons, defStyle, defStyleRes);
        mResponseColor = a.getColor(R.styleable.SButtons_responseColor, Color.LTGRAY);
        mDisableColor = a.getColor(R.styleable.SButtons_disableColor, Color.WHITE);
        a.recycle();
    }

    /**
     * Clears every color filter on the chosen drawable, so it also drops a disable tint.
     */
    private void removeFilter() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            drawable = getBackground();
        }
        if (drawable != null) {
            drawable.clearColorFilter();
        }
    }

    /**
     * With MULTIPLY each color channel is scaled by the given color, so white leaves the image
     * unchanged and light gray darkens it.
     */
    private void setFilter(int color) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            drawable = getBackground();
        }
        if (drawable != null) {
            drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
    }

    public int getDisableColor() {
        return mDisableColor;
    }

    public int getResponseColor() {
        return mResponseColor;
    }

    /**
     *
     * @param direction Direction to show hiding effect
     */
    @Override
    public void hide(HideDirection direction) {helper.hide(direction);}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Disabled views get no press feedback and keep their disable tint.
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mEffect == Effect.COLOR) {
                    setFilter(mResponseColor);
                } else {
                    setScaleX(SCALE_SIZE);
                    setScaleY(SCALE_SIZE);
                }
                break;

            // Feedback is undone on ACTION_UP and on ACTION_CANCEL (e.g. a parent takes the
            // gesture); other actions leave the pressed look as it is.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mEffect == Effect.COLOR) {
                    removeFilter();
                } else {
                    setScaleX(1);
                    setScaleY(1);
                }
                break;
        }
        // The base handler still runs for every action, so clicks are still delivered.
        return super.onTouchEvent(event);
    }

    public void setDisableColor(int disableColor) {
        mDisableColor = disableColor;
    }

    public void setEffect(Effect effect) {
        mEffect = effect;
    }

    /**
     * Enabling removes the tint left by disabling, and any press tint too.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (!enabled) {
            setFilter(mDisableColor);
        } else {
            removeFilter();
        }
    }

    /**
     *
     * @param onPanelEffectPlaying Will be called when panel effect is started
     */
    @Override
    public void setOnPanelEffectPlaying(SOnEffectPlaying onPanelEffectPlaying) {
        helper.setOnPanelEffectPlaying(onPanelEffectPlaying);
    }

    public void setResponseColor(int responseColor) {
        mResponseColor = responseColor;
    }

    @Override
    public void show() {helper.show();}

    /**
     * Side-panel show, hide and effect-callback logic, bound to this view.
     */
    SSidePanelInterface.Helper helper = new SSidePanelInterface.Helper(this);
}
