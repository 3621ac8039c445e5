/*
 * Holds the settings of one setup row and writes them into a row view each time the list binds it.
 * setupView sizes the row from the blank bit flags and shows or hides the icon, divider, content
 * text, switcher, content image, goto arrow and spacing from the fields and type. It then installs
 * touch and switch handlers that report on and content to itemClickListener. Each branch sets both
 * the shown and the hidden state, so a reused row keeps nothing from the item it showed before.
 */
package com.velsadex.slib.widget.setuplist;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.SImageSwitcher;

public class SSetupListItem {

    // Bit flags for the blank field
    public static final int TOP_SMALL_BLANK = 0x01;
    public static final int TOP_BIG_BLANK = 0x02;
    public static final int BOTTOM_SMALL_BLANK = 0x04;
    public static final int BOTTOM_BIG_BLANK = 0x08;

    private static final String TAG = "SSetupListItem";
    private static final boolean DEBUG = false;

    /**
     * These sizes are pixel values, computed once when the class is initialised.
     */
    private static final int SMALL_BLANK_SIZE = SScreen.dp2Px(2);
    private static final int BIG_BLANK_SIZE = SScreen.dp2Px(10);
    // the height of slib_setup_list_lay_item in the row layout
    private static final int ITEM_HEIGHT = SScreen.dp2Px(50);
    private static final int LABEL_DEFAULT_COLOR = 0xff4e4e4e;
    private static final int BG_COLOR_HOVER = 0xffcccccc;
    /**
     * Zero as an ARGB colour is fully transparent.
     */
    private static final int BG_COLOR_NORMAL = 0;


    public interface OnItemClickedListener {
        void itemClicked(boolean on, String content);
    }

    public enum Type {BUTTON, GOTO, TEXT, TEXT_GOTO, SWITCHER}

    /**
     * Combination of the blank flags. If both top flags are set the small one wins, and the same
     * at the bottom. Example: TOP_BIG_BLANK | BOTTOM_SMALL_BLANK (0x06) gives 10 dp above and 2 dp
     * below.
     */
    public int blank = 0;
    /**
     * When false, the divider is made INVISIBLE and the bottom blank is added to the row height
     * instead of its bottom margin.
     */
    public boolean line = true;
    public int iconResId = 0;
    public int labelResId;
    /**
     * Zero counts as unset: setupView replaces it with the default and stores that back in this
     * field.
     */
    public int labelColor = LABEL_DEFAULT_COLOR;
    public boolean labelTipOn = false;

    public Type type;
    /**
     * True shows the switcher's side B. It is passed to the listener for every type, not just
     * SWITCHER.
     */
    public boolean on;
    public String content;
    public int contentImgResId = 0;
    public boolean followWithSpacing = false;

    public OnItemClickedListener itemClickListener;

    /**
     * The type is ignored, so every row uses the same layout.
     */
    static int getItemViewId(int type) {
        return R.layout.slib_item_setup_list_item;
    }

    void setupView(View parent) {
        if (null != parent) {
            int topBlankH = 0, bottomBlankH = 0;
            if ((blank & TOP_SMALL_BLANK) != 0) {
                topBlankH = SMALL_BLANK_SIZE;
            } else if ((blank & TOP_BIG_BLANK) != 0) {
                topBlankH = BIG_BLANK_SIZE;
            }

            if ((blank & BOTTOM_SMALL_BLANK) != 0) {
                bottomBlankH = SMALL_BLANK_SIZE;
            } else if ((blank & BOTTOM_BIG_BLANK) != 0) {
                bottomBlankH = BIG_BLANK_SIZE;
            }

            RelativeLayout lay = parent.findViewById(R.id.slib_setup_list_lay_item);
            // Clears a press colour that a reused row may still carry.
            lay.setBackgroundColor(BG_COLOR_NORMAL);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) lay.getLayoutParams();
            // The top blank is added to the layout's own height, not to the one a reused row was
            // given by its last bind.
            lp.height = ITEM_HEIGHT + topBlankH;
            // Example with BOTTOM_BIG_BLANK and no top blank: with a line, the height is 50 dp and
            // the bottom margin 10 dp. Without a line, the height is 60 dp and the margin 0.
            if (line) {
                lp.bottomMargin = bottomBlankH;
            } else {
                lp.bottomMargin = 0;
                lp.height += bottomBlankH;
            }
            lay.setLayoutParams(lp);

            ImageView ivIcon = parent.findViewById(R.id.slib_setup_list_iv_icon);
            RelativeLayout layLine = parent.findViewById(R.id.slib_setup_list_lay_line);
            TextView tvLabel = parent.findViewById(R.id.slib_setup_list_tv_label);

            if (iconResId != 0) {
                ivIcon.setVisibility(View.VISIBLE);
                ivIcon.setImageResource(iconResId);
            } else {
                ivIcon.setVisibility(View.GONE);
                layLine.setLeft(0);
            }

            if (!line) {
                layLine.setVisibility(View.INVISIBLE);
                // The divider's bottom margin matches the blank added to the row height.
                if (bottomBlankH > 0) {
                    lp = (RelativeLayout.LayoutParams) layLine.getLayoutParams();
                    lp.bottomMargin = bottomBlankH;
                    layLine.setLayoutParams(lp);
                }
            } else {
                // A reused row may come from one without a line.
                layLine.setVisibility(View.VISIBLE);
                lp = (RelativeLayout.LayoutParams) layLine.getLayoutParams();
                lp.bottomMargin = 0;
                layLine.setLayoutParams(lp);
            }

            // labelResId has no default and must name a string resource, or getString throws
            // Resources.NotFoundException.
            tvLabel.setText(parent.getResources().getString(labelResId));
            if (labelColor == 0) {
                labelColor = LABEL_DEFAULT_COLOR;
            }
            tvLabel.setTextColor(labelColor);

            TextView tvContent = parent.findViewById(R.id.slib_setup_list_tv_content);
            // A null type matches none of these checks, so content, switcher and goto arrow are
            // all hidden.
            if (type == Type.TEXT || type == Type.TEXT_GOTO) {
                tvContent.setVisibility(View.VISIBLE);
                tvContent.setText(content);
            } else {
                tvContent.setVisibility(View.GONE);
            }

            SImageSwitcher sisSwitch = parent.findViewById(R.id.slib_setup_list_sis_switch);
            // The side is set for every type, even when the switcher is then hidden.
            if (on) {
                sisSwitch.setToSideB();
            } else {
                sisSwitch.setToSideA();
            }

            if (type == Type.SWITCHER) {
                sisSwitch.setVisibility(View.VISIBLE);
                // The callback stores the new side in on (side B means on), so a later bind keeps
                // it, then reports on and content.
                sisSwitch.setOnSideChangedListener(new SImageSwitcher.OnSideChangedListener() {
                    @Override
                    public void sideChanged(boolean sideA) {
                        on = !sideA;
                        if (null != itemClickListener) {
                            itemClickListener.itemClicked(on, content);
                        }
                    }
                });
            } else {
                sisSwitch.setVisibility(View.GONE);
            }

            ImageView ivContentImg = parent.findViewById(R.id.slib_setup_list_iv_content);
            if (contentImgResId != 0) {
                ivContentImg.setImageResource(contentImgResId);
                ivContentImg.setVisibility(View.VISIBLE);
            } else {
                ivContentImg.setVisibility(View.GONE);
            }

            ImageView ivGoto = parent.findViewById(R.id.slib_setup_list_iv_goto);
            if (type == Type.GOTO || type == Type.TEXT_GOTO) {
                ivGoto.setVisibility(View.VISIBLE);
            } else {
                ivGoto.setVisibility(View.GONE);
            }

            // Returning true consumes every event, so the row relies only on this handler. The
            // press colour lasts from DOWN until UP or CANCEL. UP reports a click for any type,
            // including SWITCHER rows, and fires wherever the finger is released.
            lay.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_CANCEL:
                            v.setBackgroundColor(BG_COLOR_NORMAL);
                            break;
                        case MotionEvent.ACTION_DOWN:
                            v.setBackgroundColor(BG_COLOR_HOVER);
                            break;
                        case MotionEvent.ACTION_UP:
                            v.setBackgroundColor(BG_COLOR_NORMAL);
                            if (null != itemClickListener) {
                                itemClickListener.itemClicked(on, content);
                            }
                            break;
                    }
                    return true;
                }
            });

            // Shows the extra spacing view only for items with followWithSpacing set.
            View viewSpacing = parent.findViewById(R.id.slib_setup_list_lay_spacing);
            if (followWithSpacing) {
                viewSpacing.setVisibility(View.VISIBLE);
            } else {
                viewSpacing.setVisibility(View.GONE);
            }
        }
    }
}
