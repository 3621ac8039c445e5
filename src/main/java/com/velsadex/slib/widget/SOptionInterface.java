/*
 * Defines views with two sides that act as choices in a group, plus a Helper that holds the side
 * flag and the selection steps. select acts only while the option is on side A: it moves the
 * option to side B through the option view itself so its look updates too. A container parent then
 * turns its previous choice back to side A and records the new one, and finally onOptionSelected
 * is called.
 */
package com.velsadex.slib.widget;

import android.view.View;

interface SOptionInterface {
    class Helper implements SOptionInterface {
        private static final String TAG = "SOptionInterface";
        private static final boolean DEBUG = false;

        private boolean mOnSideA;
        private SOnOptionSelected mOnOptionSelected;
        /**
         * Must implement SOptionInterface, since select casts it to that type.
         */
        private View mOptionView;

        Helper (View optionView) {
            mOptionView = optionView;
        }

        @Override
        public boolean isOnSideA() {
            return mOnSideA;
        }

        /**
         * Reported on every click, even when the option is already selected.
         */
        @Override
        public void onClick() {
            if (mOnOptionSelected != null) {
                mOnOptionSelected.onOptionClicked(mOptionView);
            }
        }

        @Override
        public void select() {
            // An option already on side B ignores further selection.
            if (mOnSideA) {
                SOptionInterface op = (SOptionInterface) mOptionView;
                op.setToSideB();

                View parentView = (View) mOptionView.getParent();
                if (parentView instanceof SOptionsContainerInterface) {
                    SOptionsContainerInterface optionsContainer = (SOptionsContainerInterface) parentView;
                    // The reset comes before recording, so afterwards the container's current
                    // option is this view and the old one is back on side A.
                    optionsContainer.setCurOptionSideA();
                    optionsContainer.onOptionClicked(mOptionView);
                }

                if (mOnOptionSelected != null) {
                    mOnOptionSelected.onOptionSelected(mOptionView);
                }
            }
        }

        public void setOnOptionSelected(SOnOptionSelected onOptionSelected) {
            mOnOptionSelected = onOptionSelected;
        }

        @Override
        public void setToSideA() {
            mOnSideA = true;
        }

        @Override
        public void setToSideB() {
            mOnSideA = false;
        }
    }

    boolean isOnSideA();
    void onClick();
    void select();
    void setToSideA();
    void setToSideB();
}
