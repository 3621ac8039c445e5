/*
 * A two-sided text button that shows either side A's text and color or side B's, loaded from the
 * STextOptions layout attributes or set through setters. Which side is current is kept in an
 * SOptionInterface.Helper built around this view, and setToSideA and setToSideB update that helper
 * before repainting the label. Every click goes through one internal listener installed at
 * construction, which calls onClick and then select on the helper, while listeners passed in from
 * outside are dropped.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.velsadex.slib.R;

/*
 * STextOption inherits from STextButton
 * it is a text option with two sides, A & B
 */
public class STextOption extends STextButton implements SOptionInterface {
    private static final boolean DEBUG = false;
    private static final String TAG = "STextOption";

    private int mSideAColor;
    private int mSideBColor;
    private String mSideAStr;
    private String mSideBStr;

    /**
     * Holds the side state: isOnSideA, onClick, select and the selection listener all delegate
     * here, so this class only turns side changes into text and color.
     */
    private SOptionInterface.Helper mSOptionInterfaceHelper = new SOptionInterface.Helper(this);

    //constructor

    /**
     * constructor
     * @param context
     */
    public STextOption(Context context) {
        this(context, null, 0);
    }

    /**
     * constructor
     * @param context
     * @param attrs
     */
    public STextOption(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * constructor
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public STextOption(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Styled attributes must be read before init(), because init() immediately shows side A
        // using the text and color loaded here.
        initStyleable(context, attrs, defStyleAttr, 0);
        init();
    }

    private void init() {
        // Every new option starts on side A.
        setToSideA();

        // route clicks to onClick() and select() through the parent's listener
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                STextOption.this.onClick();
                STextOption.this.select();
            }
        });
    }

    private void initStyleable(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.STextOptions, defStyleAttr, defStyleRes);

        // A missing color attribute gives 0 and a missing text attribute gives null, and both are
        // passed unchanged to setTextColor and setText when that side is shown.
        mSideAColor = a.getColor(R.styleable.STextOptions_textColorSideA, 0);
        mSideBColor = a.getColor(R.styleable.STextOptions_textColorSideB, 0);
        mSideAStr = a.getString(R.styleable.STextOptions_textSideA);
        mSideBStr = a.getString(R.styleable.STextOptions_textSideB);

        a.recycle();
    }

    //get & set

    public int getTextColorSideA() {
        return mSideAColor;
    }

    public int getTextColorSideB() {
        return mSideBColor;
    }

    public String getTextSideA() {
        return mSideAStr;
    }

    public String getTextSideB() {
        return mSideBStr;
    }

    @Override
    public boolean isOnSideA() {
        return mSOptionInterfaceHelper.isOnSideA();
    }

    public void setOnOptionSelected(SOnOptionSelected listener) {
        mSOptionInterfaceHelper.setOnOptionSelected(listener);
    }

    /**
     * Side color and text setters only store the value; the label changes the next time setToSideA
     * or setToSideB runs, even if that side is the current one.
     */
    public void setTextColorSideA(int color) {
        mSideAColor = color;
    }

    public void setTextColorSideB(int color) {
        mSideBColor = color;
    }

    public void setTextSideA(String text) {
        mSideAStr = text;
    }

    public void setTextSideB(String text) {
        mSideBStr = text;
    }

    // public function

    /**
     * external click listeners are ignored, clicks are handled internally
     * @param listener ignored
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {}

    @Override
    public void setToSideA() {
        mSOptionInterfaceHelper.setToSideA();
        setText(mSideAStr);
        setTextColor(mSideAColor);
    }

    @Override
    public void setToSideB() {
        mSOptionInterfaceHelper.setToSideB();
        setText(mSideBStr);
        setTextColor(mSideBColor);
    }

    @Override
    public void onClick() {
        mSOptionInterfaceHelper.onClick();
    }

    @Override
    public void select() {
        mSOptionInterfaceHelper.select();
    }
}
