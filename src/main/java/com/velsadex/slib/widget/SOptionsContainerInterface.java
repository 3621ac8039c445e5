/*
 * Lets a view group keep one of its option children selected. The helper remembers the current
 * option; its constructor puts the given default on side B and every other direct SImageOption or
 * STextOption child on side A. When an option is selected, setCurOptionSideA turns the remembered
 * option back to side A and onOptionClicked then records the new one.
 */
package com.velsadex.slib.widget;

import android.view.View;
import android.view.ViewGroup;

public interface SOptionsContainerInterface {
    class OptionsContainerHelper {
        private static final String TAG = "OptionsContainerHelper";
        private static final boolean DEBUG = false;

        private ViewGroup mContainer;
        private View mCurOption;
        /**
         * A null container skips the child setup but still records the default; options nested
         * deeper than direct children are not visited.
         */
        public OptionsContainerHelper(ViewGroup container, View defaultOption) {
            mContainer = container;
            mCurOption = defaultOption;

            if (mContainer != null) {
                for (int i = 0; i < mContainer.getChildCount(); i ++) {
                    View child = mContainer.getChildAt(i);
                    if (child instanceof SImageOption) {
                        if (child == defaultOption) {
                            ((SImageOption) child).setToSideB();
                        } else {
                            ((SImageOption) child).setToSideA();
                        }
                    } else if (child instanceof STextOption) {
                        if (child == defaultOption) {
                            ((STextOption) child).setToSideB();
                        } else {
                            ((STextOption) child).setToSideA();
                        }
                    }
                }
            }
        }

        public void onOptionClicked(View optionView) {
            mCurOption = optionView;
        }

        public void setCurOptionSideA() {
            // Does nothing when no option is remembered or it is neither option type.
            if (mCurOption != null) {
                if (mCurOption instanceof SImageOption) {
                    ((SImageOption) mCurOption).setToSideA();
                } else if (mCurOption instanceof STextOption) {
                    ((STextOption) mCurOption).setToSideA();
                }
            }
        }
    }

    void onOptionClicked(View optionView);
    void setCurOptionSideA();
}
