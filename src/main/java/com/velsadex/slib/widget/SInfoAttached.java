package com.velsadex.slib.widget;

import android.view.View;

public interface SInfoAttached {
    /**
     * Helper only records the values passed to setup and the owning view.
     */
    class Helper implements SInfoAttached {
        private static final String TAG = "SInfoAttached";
        private static final boolean DEBUG = false;

        private Type mType = Type.TIP;
        private int mNum = 0;
        private int mImgResId = 0;
        private String mText = "";
        private View mView = null;
        private float mDx = 0;
        private float mDy = 0;
        private View mOwner;

        Helper(View owner) {
            mOwner = owner;
        }

        @Override
        public View attachedAt(float dx, float dy) {
            return null;
        }

        @Override
        public void setup(Type type, int num, int imgResId, String text, View view) {
            mType = type;
            mNum = num;
            mImgResId = imgResId;
            mText = text;
            mView = view;
        }
    }

    /**
     * The setup parameter that applies depends on the type: num for number types, imgResId for
     * IMG, text for TXT, view for VIEW.
     */
    enum Type { TIP, NUM, TIP_RIGHT, NUM_LEFT, NUM_RIGHT, IMG, TXT, VIEW }

    /**
     *
     * @param type info type
     * @param num For number type info view
     * @param imgResId For image type info view
     * @param text For text type info view
     * @param view For custom type info view
     */
    void setup(Type type, int num, int imgResId, String text, View view);

    View attachedAt (float dx, float dy);
}
