/*
 * An immutable width/height pair with value equality that renders as "WxH" and orders by area.
 */
package com.velsadex.slib.aosp;

public class Size implements Comparable<Size> {
    private final int mWidth;
    private final int mHeight;

    public Size(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    @Override
    public String toString() {
        return mWidth + "x" + mHeight;
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && (this == obj || obj instanceof Size && ((Size)obj).mWidth == mWidth && ((Size)obj).mHeight == mHeight);
    }

    @Override
    public int hashCode() {
        // Width is rotated 16 bits before the XOR so swapped sizes differ: 1x2 gives 65538 and 2x1
        // gives 131073.
        return mHeight ^ (mWidth << 16 | mWidth >>> 16);
    }

    public int getHeight() {
        return mHeight;
    }

    public int getWidth() {
        return mWidth;
    }

    @Override
    public int compareTo(Size another) {
        // Orders by area, so 2x8 and 4x4 compare as 0 even though equals returns false.
        return this.mWidth * this.mHeight - another.mWidth * another.mHeight;
    }
}
