/*
 * Shows a full-screen popup where the user picks a colour on an SPaletteView and writes it into
 * one slot of a colour set shown by an SColorBar. open builds the popup, wires its listeners and
 * shows two swatches: the picked colour as source and the bar's selected slot as destination.
 * close dismisses the popup and notifies the SOnWindowClosed callback. The mOpened flag turns a
 * repeated open, or a close while closed, into a no-op. The replace button edits the array passed
 * to the constructor in place, so the caller sees the change through that array or getColorSet.
 */
package com.velsadex.slib.widget.palettewindow;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.widget.SColorBar;
import com.velsadex.slib.widget.SOnWindowClosed;

public class SPaletteWindow {
    private static final String TAG = "SPaletteWindow";
    private static final boolean DEBUG = false;

    private View mOwner;
    private RelativeLayout mLayWindow;
    private PopupWindow mPopupWindow;
    private int[] mColorSet;
    private int mSrcColor;
    private SColorBar mColorBar;
    private SOnWindowClosed mOnWindowClosed;
    private boolean mOpened;

    /**
     * Refreshes the destination swatch and label from the bar's current colour; the label drops
     * alpha, so 0xFF3A3A3A shows as "#3A3A3A".
     */
    private void setupDestColor() {
        RelativeLayout layColorView = mLayWindow.findViewById(R.id.slib_pw_lay_color_d);
        // The cast requires this drawable resource to be a GradientDrawable.
        GradientDrawable drawable = (GradientDrawable) ContextCompat.getDrawable(layColorView.getContext(), R.drawable.xml_pw_dest_color_bg);
        drawable.setColor(mColorBar.getColor());
        layColorView.setBackground(drawable);

        String color = String.format("#%06X", (0xffffff & mColorBar.getColor()));
        ((TextView) mLayWindow.findViewById(R.id.slib_pw_tv_color_d)).setText(color);
    }

    private void setupSrcColor(int color) {
        RelativeLayout layColorView = mLayWindow.findViewById(R.id.slib_pw_lay_color_s);
        GradientDrawable drawable = (GradientDrawable) ContextCompat.getDrawable(layColorView.getContext(), R.drawable.xml_pw_src_color_bg);
        drawable.setColor(color);
        layColorView.setBackground(drawable);

        String str = String.format("#%06X", (0xffffff & color));
        ((TextView) mLayWindow.findViewById(R.id.slib_pw_tv_color_s)).setText(str);
    }

    public SPaletteWindow(View owner, int[] colorSet) {
        mOwner = owner;
        mColorSet = colorSet;
        mOpened = false;
    }

    /**
     * mOpened is cleared before dismiss, so the dismiss listener's call back into close finds it
     * false and the callback fires once. The result reported is always RESULT_CANCELED.
     */
    public void close() {
        if (mOpened) {
            mOpened = false;
            if (mPopupWindow != null) {
                mPopupWindow.dismiss();
            }
            if (mOnWindowClosed != null) {
                mOnWindowClosed.onClosed(Activity.RESULT_CANCELED);
            }
        }
    }

    public int[] getColorSet() {
        return mColorSet;
    }

    public void open() {
        // With a null owner or colour set, nothing opens.
        if (mOwner == null || mColorSet == null) {
            return;
        }

        if (!mOpened) {
            mLayWindow = (RelativeLayout) View.inflate(mOwner.getContext(),
                    R.layout.slib_lay_palette_window, null);
            // The last argument makes the popup focusable, so it receives key events.
            mPopupWindow = new PopupWindow(mLayWindow, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT, true);

            // Gravity.BOTTOM is applied within the owner's window, with no offset.
            mPopupWindow.showAtLocation(mOwner, Gravity.BOTTOM, 0, 0);
            mOpened = true;
            // The popup dismisses itself on the back key; that closes the window too.
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    close();
                }
            });

            mLayWindow.findViewById(R.id.slib_pw_sib_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    close();
                }
            });
            mLayWindow.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    boolean handled = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        close();
                        handled = true;
                    }
                    return handled;
                }
            });
            mColorBar = mLayWindow.findViewById(R.id.slib_pw_scb_color_bar);
            mColorBar.setColors(mColorSet);
            // The bar starts on the last slot; an empty colour set would give index −1.
            mColorBar.setColIndex(mColorSet.length - 1);
            mColorBar.setOnColorChangedListener(new SColorBar.OnColorChangedListener() {
                @Override
                public void colorChanged(int color) {
                    setupDestColor();
                }
            });

            SPaletteView paletteView = mLayWindow.findViewById(R.id.slib_pw_spv_palette);
            paletteView.setOnColorChangedListener(new SPaletteView.OnColorChangedListener() {
                @Override
                public void colorChanged(int color) {
                    mSrcColor = color;
                    setupSrcColor(mSrcColor);
                }
            });

            setupDestColor();
            // The source starts as the palette's current colour, which is the first palette colour
            // until a touch picks another.
            mSrcColor = paletteView.getColor();
            setupSrcColor(mSrcColor);

            mLayWindow.findViewById(R.id.slib_pw_sib_replace).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Writes the source colour into the selected slot of the shared array, then
                    // redraws the bar and the destination swatch, which now matches the source.
                    mColorSet[mColorBar.getIndex()] = mSrcColor;
                    mColorBar.setColors(mColorSet);
                    setupDestColor();
                }
            });
        }
    }

    public void setOnWindowClosed(SOnWindowClosed onWindowClosed) {
        mOnWindowClosed = onWindowClosed;
    }
}
