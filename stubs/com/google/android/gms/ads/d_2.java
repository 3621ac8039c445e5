// Stand-in for the AdMob SDK's ad size (short name d_2): width and height in dp, kept only to be
// logged, since no ad is ever drawn here.
package com.google.android.gms.ads;

public final class d_2 {

    private final int mWidth;
    private final int mHeight;

    public d_2(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    @Override
    public String toString() {
        return mWidth + "x" + mHeight;
    }
}
