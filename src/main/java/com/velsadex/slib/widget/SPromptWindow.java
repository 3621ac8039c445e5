/*
 * Builds a modal prompt as an overlay inside an owner ViewGroup. open() inflates one of three
 * layouts, chosen by type, into a new RelativeLayout added to the owner. It then fills in the
 * title, description and up to three answer buttons, and shifts the prompt by the configured
 * offset once the prompt has a height. The setup* methods only store buttons, colours, sizes and a
 * picture, so they take effect on the next open(). A button tap stores that answer and calls
 * close(). When no buttons are set, a tap on the window does the same with ANSWER_NONE, and
 * close() removes the overlay and hands the answer to the SOnWindowClosed callback.
 */
package com.velsadex.slib.widget;

import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.utils.SScreen;

public class SPromptWindow {
    private static final boolean DEBUG = false;
    private static final String TAG = "SPromptWindow";

    /**
     * Values of mAnswer passed to the close callback; ANSWER_NONE means no button was tapped.
     */
    public static final int ANSWER_NONE = 0;
    public static final int ANSWER_BUTTON1 = 1;
    public static final int ANSWER_BUTTON2 = 2;
    public static final int ANSWER_BUTTON3 = 3;
    private static final int ANSWER_BUTTON_MAX = 3;

    /**
     * Button styles for setupButtons; doSetup treats any value other than BUTTON_DIMMED as
     * BUTTON_HIGHLIGHT.
     */
    public static final int BUTTON_HIGHLIGHT = 0;
    public static final int BUTTON_DIMMED = 1;

    /**
     * Layout types for open(); they index DEFAULT_W_OFFSET, DEFAULT_H_OFFSET, DEFAULT_W and
     * LAYOUT_RES_ID, so each of those arrays needs TYPE_MAX entries.
     */
    public static final int TYPE_SIMPLE = 0;
    public static final int TYPE_VERTICAL = 1;
    public static final int TYPE_FLAT = 2;
    private static final int TYPE_MAX = 3;

    private static final int BG_STROKE_WIDTH = SScreen.dp2Px(1);
    private static final int BTN_STROKE_WIDTH = SScreen.dp2Px(0.5f);

    /**
     * TEXT_SOLO_HEIGHT is used when only one of title or description is shown; the other two
     * heights are used when both are.
     */
    private static final int TEXT_SOLO_HEIGHT = SScreen.dp2Px(45);
    private static final int TEXT_TITLE_HEIGHT = SScreen.dp2Px(25);
    private static final int TEXT_DESC_HEIGHT = SScreen.dp2Px(37.5f);

    /**
     * Per-type defaults that open() uses for any offset or width still at zero or below; the
     * horizontal offset is zero for every type.
     */
    private static final int[] DEFAULT_W_OFFSET = {0, 0, 0};
    private static final int[] DEFAULT_H_OFFSET = {SScreen.dp2Px(85), SScreen.dp2Px(5), SScreen.dp2Px(50)};
    private static final int[] DEFAULT_W = {SScreen.dp2Px(250), SScreen.dp2Px(300), SScreen.dp2Px(300)};

    private static final int[] LAYOUT_RES_ID = {R.layout.slib_lay_prompt_window, R.layout.slib_lay_prompt_window_vertical, R.layout.slib_lay_prompt_window_flat};

    private SOnWindowClosed mOnWindowClosed;
    private ViewGroup mOwner;
    private RelativeLayout mLayWindow, mLayPrompt;
    private RelativeLayout[] mLayAnswers = new RelativeLayout[ANSWER_BUTTON_MAX];
    private ImageView mIvPic;
    private TextView mTvTitle, mTvDesc;
    private STextButton[] mStvAnswers = new STextButton[ANSWER_BUTTON_MAX];
    /**
     * mType holds the clamped type of the last open(); doSetup reads it to pick colours, button
     * widths and separators.
     */
    private int mAnswer, mPicResId, mType = TYPE_SIMPLE;
    private int mTitleColor, mDescColor, mBtnHighlightColor, mBtnDimmedColor, mBgColor, mStrokeColor;
    private int mWindowOffsetW = 0, mWindowOffsetH = 0, mPromptWindowW = 0;
    /**
     * Labels and styles are packed from slot 0, and an empty label marks an unused slot that
     * doSetup hides; mBtnTotal counts the non-empty labels.
     */
    private String[] mArrBtns = new String[ANSWER_BUTTON_MAX];
    private int[] mArrBtnTypes = new int[ANSWER_BUTTON_MAX];
    private int mBtnTotal;

    /**
     * mLayoutPending is true while open() waits for the prompt's first non-zero height.
     * mOffsetDone stops the offset from being subtracted more than once per window.
     */
    private boolean mLayoutPending = true;
    private boolean mOffsetDone = false;

    /**
     * With a null owner nothing is loaded, every label stays empty and open() later does nothing.
     * Otherwise colours come from resources, and the slots default to slib_ok highlighted and
     * slib_cancel dimmed.
     */
    public SPromptWindow(ViewGroup owner) {
        mOwner = owner;

        mAnswer = ANSWER_NONE;
        mPicResId = 0;
        for (int i=0; i < mArrBtns.length; i++) {
            mArrBtns[i] = "";
        }

        if (mOwner != null) {
            mTitleColor = ContextCompat.getColor(mOwner.getContext(), R.color.slib_pmt_colorTitleText);
            mDescColor = ContextCompat.getColor(mOwner.getContext(), R.color.slib_pmt_colorDescText);
            mBtnHighlightColor = ContextCompat.getColor(mOwner.getContext(), R.color.slib_pmt_colorHighlightButton);
            mBtnDimmedColor = ContextCompat.getColor(mOwner.getContext(), R.color.slib_pmt_colorDimmedButton);
            mBgColor = ContextCompat.getColor(mOwner.getContext(), R.color.slib_pmt_colorDefaultBg);
            mStrokeColor = ContextCompat.getColor(mOwner.getContext(), R.color.slib_pmt_colorBgStroke);

            mArrBtns[0] = mOwner.getResources().getString(R.string.slib_ok);
            mArrBtnTypes[0] = BUTTON_HIGHLIGHT;
            mArrBtns[1] = mOwner.getResources().getString(R.string.slib_cancel);
            mArrBtnTypes[1] = BUTTON_DIMMED;
            mBtnTotal = 2;
        }
    }

    /**
     * Moves the prompt and picture left by mWindowOffsetW and up by mWindowOffsetH, starting from
     * wherever they sit now. The flag keeps repeated layout passes and opens of one window from
     * shifting them again.
     */
    private void doOffsetSetup() {
        if (!mOffsetDone) {
            Log.i(TAG, "doOffsetSetup " + mWindowOffsetH);

            if (mLayPrompt != null) {
                mLayPrompt.setX(mLayPrompt.getX() - mWindowOffsetW);
                mLayPrompt.setY(mLayPrompt.getY() - mWindowOffsetH);
            }

            if (mIvPic != null) {
                mIvPic.setX(mIvPic.getX() - mWindowOffsetW);
                mIvPic.setY(mIvPic.getY() - mWindowOffsetH);
            }

            mOffsetDone = true;
        }
    }

    /**
     * Pushes the stored configuration onto the views that open() has just looked up, so it must
     * run after those lookups; mLayPrompt, mTvTitle, mTvDesc, mIvPic and every mStvAnswers entry
     * must be non-null.
     */
    private void doSetup() {
        // A width of zero or less keeps the width given by the layout.
        if (mLayPrompt != null && mPromptWindowW > 0) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mLayPrompt.getLayoutParams();
            params.width = mPromptWindowW;
            mLayPrompt.setLayoutParams(params);
        }

        mTvTitle.setTextColor(mTitleColor);
        mTvDesc.setTextColor(mDescColor);
        for (STextButton stb : mStvAnswers) {
            stb.setTextColor(mBtnHighlightColor);
        }

        // The prompt background must be a GradientDrawable. A picture id above zero shows the
        // image and strokes the prompt outline; otherwise the image is INVISIBLE, so it still
        // takes space, and the stroke width is zero.
        GradientDrawable gradientDrawable = (GradientDrawable)mLayPrompt.getBackground();
        gradientDrawable.setColor(mBgColor);
        if (mPicResId > 0) {
            mIvPic.setImageResource(mPicResId);
            mIvPic.setVisibility(View.VISIBLE);
            gradientDrawable.setStroke(BG_STROKE_WIDTH, mStrokeColor);
        } else {
            mIvPic.setVisibility(View.INVISIBLE);
            gradientDrawable.setStroke(0, mStrokeColor);
        }
        mLayPrompt.setBackground(gradientDrawable);

        for (int i=0; i < ANSWER_BUTTON_MAX; i++) {
            // GONE rather than INVISIBLE, so the remaining buttons close up.
            if (mArrBtns[i].isEmpty()) {
                mStvAnswers[i].setVisibility(View.GONE);
                if (mLayAnswers[i] != null) {
                    mLayAnswers[i].setVisibility(View.GONE);
                }
            } else {
                // Any style outside the two known ones falls back to highlight. The vertical
                // layout takes its text colours from fixed resources; the other types use the
                // configured button colours.
                int btnType = mArrBtnTypes[i];
                if (btnType != BUTTON_DIMMED) {
                    btnType = BUTTON_HIGHLIGHT;
                }
                mStvAnswers[i].setText(mArrBtns[i]);
                if (btnType == BUTTON_HIGHLIGHT) {
                    if (mType == TYPE_VERTICAL) {
                        mStvAnswers[i].setTextColor(ContextCompat.getColor(mOwner.getContext(), R.color.slib_pmt_colorHighlightText));
                    } else {
                        mStvAnswers[i].setTextColor(mBtnHighlightColor);
                    }
                } else {
                    if (mType == TYPE_VERTICAL) {
                        mStvAnswers[i].setTextColor(ContextCompat.getColor(mOwner.getContext(), R.color.slib_pmt_colorDimmedText));
                    } else {
                        mStvAnswers[i].setTextColor(mBtnDimmedColor);
                    }
                }

                // Flat buttons split the prompt width evenly. For example, a width of 600 px with
                // two buttons gives each button 300 px. The mBtnTotal check keeps the division
                // from dividing by zero.
                if (mType == TYPE_FLAT && mBtnTotal > 0) {
                    ViewGroup.LayoutParams params = mStvAnswers[i].getLayoutParams();
                    params.width = mPromptWindowW / mBtnTotal;
                    mStvAnswers[i].setLayoutParams(params);
                }

                mStvAnswers[i].setVisibility(View.VISIBLE);
                if (mLayAnswers[i] != null) {
                    mLayAnswers[i].setVisibility(View.VISIBLE);
                    // Highlight frames are filled and outlined in the highlight colour; dimmed
                    // frames are filled with the background colour and outlined in the dimmed
                    // colour.
                    GradientDrawable btnGradientDrawable = (GradientDrawable)mLayAnswers[i].getBackground();
                    if (btnType == BUTTON_HIGHLIGHT) {
                        btnGradientDrawable.setColor(mBtnHighlightColor);
                        btnGradientDrawable.setStroke(BTN_STROKE_WIDTH, mBtnHighlightColor);
                    } else {
                        btnGradientDrawable.setColor(mBgColor);
                        btnGradientDrawable.setStroke(BTN_STROKE_WIDTH, mBtnDimmedColor);
                    }
                    mLayAnswers[i].setBackground(btnGradientDrawable);
                }
            }
        }

        // Flat separators follow the button count: the horizontal line shows with at least one
        // button, the first vertical line with two or more, and the second with three.
        if (mType == TYPE_FLAT) {
            RelativeLayout line = mLayWindow.findViewById(R.id.slib_pmt_lay_hor_line);
            if (mBtnTotal == 0) {
                line.setVisibility(View.GONE);
            } else {
                line.setVisibility(View.VISIBLE);
            }

            line = mLayWindow.findViewById(R.id.slib_pmt_lay_ver_line1);
            if (mBtnTotal > 1) {
                line.setVisibility(View.VISIBLE);
            } else {
                line.setVisibility(View.GONE);
            }

            line = mLayWindow.findViewById(R.id.slib_pmt_lay_ver_line2);
            if (mBtnTotal > 2) {
                line.setVisibility(View.VISIBLE);
            } else {
                line.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Removes the overlay and drops mLayWindow so the next open() inflates again. The callback
     * gets mAnswer as set by the tap that triggered it. A direct call reports whatever was last
     * stored, which is ANSWER_NONE before any tap. With no window open it reports nothing.
     */
    public void close() {
        if (mOwner != null && mLayWindow != null) {
            mLayWindow.setVisibility(View.GONE);
            mOwner.removeView(mLayWindow);
            mLayWindow = null;
            if (mOnWindowClosed != null) {
                mOnWindowClosed.onClosed(mAnswer);
            }
        }
        // Cleared even when no window was open; open() also clears it for each newly inflated
        // window.
        mOffsetDone = false;
    }

    /**
     * Shows the prompt, inflating a new overlay only when none is open. A type below zero becomes
     * TYPE_SIMPLE, and TYPE_MAX or above becomes TYPE_FLAT.
     */
    public void open(int type, String title, String desc) {
        if (mOwner != null) {
            mType = type;
            if (mType < 0) {
                mType = TYPE_SIMPLE;
            }
            if (mType >= TYPE_MAX) {
                mType = TYPE_FLAT;
            }

            // Only values at zero or below are replaced, so a value from setupDimen or filled in
            // by an earlier open() stays. For example, after a TYPE_SIMPLE open, mWindowOffsetH
            // keeps the TYPE_SIMPLE default even if a later open uses TYPE_VERTICAL.
            if (mWindowOffsetW <= 0) {
                mWindowOffsetW = DEFAULT_W_OFFSET[mType];
            }
            if (mWindowOffsetH <= 0) {
                mWindowOffsetH = DEFAULT_H_OFFSET[mType];
            }
            if (mPromptWindowW <= 0) {
                mPromptWindowW = DEFAULT_W[mType];
            }

            // An existing window is reused as is, so it keeps the layout inflated for the earlier
            // type and the offset already applied to it.
            if (mLayWindow == null) {
                mOffsetDone = false;
                mLayWindow = new RelativeLayout(mOwner.getContext());
                mOwner.addView(mLayWindow);
                View.inflate(mOwner.getContext(),  LAYOUT_RES_ID[mType], mLayWindow);
                // A tap anywhere on the window closes it with ANSWER_NONE, but only when no
                // buttons are set, so a prompt without buttons can still be dismissed.
                mLayWindow.findViewById(R.id.slib_lay_prompt_window).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mBtnTotal == 0) {
                            mAnswer = ANSWER_NONE;
                            close();
                        }
                    }
                });
            }

            mLayPrompt = mLayWindow.findViewById(R.id.slib_pmt_lay_prompt);
            mIvPic = mLayWindow.findViewById(R.id.slib_pmt_iv_pic);
            mTvTitle = mLayWindow.findViewById(R.id.slib_pmt_tv_title);
            mTvDesc = mLayWindow.findViewById(R.id.slib_pmt_tv_desc);

            ViewGroup.LayoutParams paramsForTitle = mTvTitle.getLayoutParams();
            ViewGroup.LayoutParams paramsForDesc = mTvDesc.getLayoutParams();

            // With no title, the description gets the single-text height. With no description, the
            // title gets it and is centred vertically. With both, each gets its own height.
            if (title == null || title.isEmpty()) {
                mTvTitle.setVisibility(View.GONE);
                paramsForDesc.height = TEXT_SOLO_HEIGHT;
                mTvDesc.setLayoutParams(paramsForDesc);
            } else {
                mTvTitle.setHeight(TEXT_TITLE_HEIGHT);
                mTvTitle.setGravity(Gravity.CENTER);
            }

            if (desc == null || desc.isEmpty()) {
                mTvDesc.setVisibility(View.GONE);
                mTvTitle.setGravity(Gravity.CENTER_VERTICAL);
                paramsForTitle.height = TEXT_SOLO_HEIGHT;
                mTvTitle.setLayoutParams(paramsForTitle);
            } else {
                if (title != null && !title.isEmpty()) {
                    paramsForDesc.height = TEXT_DESC_HEIGHT;
                    mTvDesc.setLayoutParams(paramsForDesc);
                }
            }
            mTvTitle.setText(title);
            mTvDesc.setText(desc);

            // Each listener records its slot's answer before close(). Slots follow the packed
            // order from setupButtons, so with btn1 empty the first visible button is slot 0,
            // shows btn2 and reports ANSWER_BUTTON1.
            mStvAnswers[0] = mLayWindow.findViewById(R.id.slib_pmt_stb_answer1);
            mStvAnswers[0].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mAnswer = ANSWER_BUTTON1;
                    close();
                }
            });
            mLayAnswers[0] = mLayWindow.findViewById(R.id.slib_pmt_lay_answer1);

            mStvAnswers[1] = mLayWindow.findViewById(R.id.slib_pmt_stb_answer2);
            mStvAnswers[1].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mAnswer = ANSWER_BUTTON2;
                    close();
                }
            });
            mLayAnswers[1] = mLayWindow.findViewById(R.id.slib_pmt_lay_answer2);

            mStvAnswers[2] = mLayWindow.findViewById(R.id.slib_pmt_stb_answer3);
            mStvAnswers[2].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mAnswer = ANSWER_BUTTON3;
                    close();
                }
            });
            mLayAnswers[2] = mLayWindow.findViewById(R.id.slib_pmt_lay_answer3);

            mLayWindow.setVisibility(View.VISIBLE);
            mLayWindow.bringToFront();

            doSetup();

            // A reused window already has a height, so its offset is applied at once; otherwise
            // the listener below applies it after the first layout pass that gives the prompt a
            // height.
            if (mLayPrompt.getHeight() > 0) {
                mLayoutPending = false;
                doOffsetSetup();
            } else {
                mLayoutPending = true;
            }

            // Apply the offset once the prompt has been laid out
            mLayPrompt.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (mLayoutPending && mLayPrompt.getHeight() > 0) {
                        mLayoutPending = false;
                        doOffsetSetup();
                    }
                }
            });
        }
    }

    public void setOnWindowClosed(SOnWindowClosed onWindowClosed) {
        mOnWindowClosed = onWindowClosed;
    }

    /**
     * Packs the non-empty labels into the lowest slots and clears the rest. Each style is written
     * before its label is checked, so a skipped label's style is overwritten by the next one. For
     * example, ("", t1, "Yes", t2, "No", t3) gives Yes/t2 in slot 0, No/t3 in slot 1, an empty
     * slot 2 and mBtnTotal 2.
     */
    public void setupButtons(String btn1, int type1, String btn2, int type2, String btn3, int type3) {
        int j = 0;
        mArrBtnTypes[j] = type1;
        if (btn1 != null && !btn1.isEmpty()) {
            mArrBtns[j] = btn1;
            j++;
        }
        mArrBtnTypes[j] = type2;
        if (btn2 != null && !btn2.isEmpty()) {
            mArrBtns[j] = btn2;
            j++;
        }
        mArrBtnTypes[j] = type3;
        if (btn3 != null && !btn3.isEmpty()) {
            mArrBtns[j] = btn3;
            j++;
        }
        mBtnTotal = j;

        for (; j < mArrBtns.length; j++) {
            mArrBtns[j] = "";
        }
    }

    /**
     * Only stored; doSetup applies them on the next open().
     */
    public void setupColors(int titleColor, int descColor, int btnHighlightColor, int btnDimmedColor, int bgColor, int strokeColor) {
        mTitleColor = titleColor;
        mDescColor = descColor;
        mBtnHighlightColor = btnHighlightColor;
        mBtnDimmedColor = btnDimmedColor;
        mBgColor = bgColor;
        mStrokeColor = strokeColor;
    }

    /**
     * Zero or negative values make open() use the defaults for the type.
     */
    public void setupDimen(int windowOffsetW, int windowOffsetH, int promptWindowW) {
        mWindowOffsetW = windowOffsetW;
        mWindowOffsetH = windowOffsetH;
        mPromptWindowW = promptWindowW;
    }

    /**
     * Any id above zero shows the picture and the prompt stroke; zero hides the picture.
     */
    public void setupPic(int resId) {
        mPicResId = resId;
    }
}
