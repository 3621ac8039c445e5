// Stand-in for the AdMob SDK's AdSize: width and height in dp, kept only to be logged, since no ad
// is ever drawn here.
package com.google.android.gms.ads;

public final class AdSize {

    private final int mWidth;
    private final int mHeight;

    public AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    @Override
    public String toString() {
        return mWidth + "x" + mHeight;
    }
}
