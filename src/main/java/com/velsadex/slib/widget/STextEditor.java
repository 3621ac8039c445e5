/*
 * An edit field that opens for input on open() or on a touch, and closes on the keyboard's Done
 * action or when it loses focus. Closing hides the keyboard, moves focus to the parent and reports
 * the text through OnEditListener. mHadFocus records whether the field is open, so the loss of
 * focus that closing causes is not handled again. setBounds places the field through margins and
 * needs MarginLayoutParams.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public class STextEditor extends AppCompatEditText
        implements View.OnFocusChangeListener, TextView.OnEditorActionListener
{
    private static final String TAG = "STextEditor";
    private static final boolean DEBUG = false;

    public interface OnEditListener {
        void onEditOver(String value);
    }
    private OnEditListener mOnEditListener;

    public STextEditor(Context context) {
        this(context, null, 0);
    }

    public STextEditor(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings("UnusedDeclaration")
    public STextEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mHadFocus = false;
        setOnFocusChangeListener(this);
        setOnEditorActionListener(this);
    }

    /**
     * True while the field holds focus; onFocusChange keeps it current and dismiss clears it.
     */
    private boolean mHadFocus = false;
    /**
     * Fetched on first use by dismiss or open, then reused.
     */
    private InputMethodManager mInputMethodManager;
    /**
     * Hides the keyboard and hands focus to the parent, which is made focusable first so it can
     * take focus. It then reports the current text. The field counts as closed first, so the loss
     * of focus this causes does not end editing a second time.
     */
    public void dismiss() {
        mHadFocus = false;
        if (mInputMethodManager == null) {
            mInputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        mInputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);

        View parent = (View) getParent();
        if (parent != null) {
            parent.setFocusable(true);
            parent.setFocusableInTouchMode(true);
            parent.requestFocus();
        }

        if (mOnEditListener != null)
            mOnEditListener.onEditOver(getText().toString());
    }

    public boolean isOpened() {
        return mHadFocus;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        Log.i(TAG, "onEditorAction " + actionId);
        // Done closes the field and consumes the action; other actions return false, so the
        // default handling applies.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            dismiss();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        Log.i(TAG, "onFocusChange " + hasFocus);
        // Only a loss of focus after holding it closes the field; hasFocus is then stored for the
        // next change.
        if (!hasFocus && mHadFocus) {
            dismiss();
        }
        mHadFocus = hasFocus;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Each touch makes the field focusable and gives it focus before normal handling, so a
        // touch marks it open through onFocusChange.
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();

        return super.onTouchEvent(event);
    }

    public void open() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();

        if (mInputMethodManager == null) {
            mInputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        // SHOW_FORCED asks for the keyboard even though no user request for input came first.
        mInputMethodManager.showSoftInput(this, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Rounds the rect to whole pixels by adding 0.5 and truncating, so left 10.6 becomes margin
     * 11; this rounds to the nearest pixel for values of 0 and above. A null rect leaves the
     * layout unchanged, and layout params of any other type make the cast throw.
     */
    public void setBounds(RectF bounds) {
        if (bounds != null) {
            final ViewGroup.MarginLayoutParams lp =
                    (ViewGroup.MarginLayoutParams) getLayoutParams();
            lp.leftMargin = (int) (bounds.left + 0.5f);
            lp.topMargin = (int) (bounds.top + 0.5f);
            lp.width = (int) (bounds.width() + 0.5f);
            lp.height = (int) (bounds.height() + 0.5f);
            setLayoutParams(lp);
        }
    }

    public void setOnEditListener(OnEditListener onEditListener) {
        mOnEditListener = onEditListener;
    }
}
