/*
 * Describes how one doodle element is painted: its painter type, width, colors, stroke, corner
 * radius, text, mosaic settings and a height-to-width ratio. Each field starts from the default
 * constants. It travels through a Parcel, where writeToParcel writes the fields and the Parcel
 * constructor, reached through CREATOR, reads them back. clone copies it field by field.
 * getArrowId turns the four arrow types into indices 0 to 3.
 */
package com.velsadex.slib.widget.doodleview;

import android.os.Parcel;
import android.os.Parcelable;

public class SDoodlePaint implements Parcelable, Cloneable {
    private static final String TAG = "SDoodlePaint";
    private static final boolean DEBUG = false;

    public static final int DEFAULT_TEXT_GB_COLOR = 0x80000000;//gray bg color
    public static final int DEFAULT_TEXT_WB_COLOR = 0x80ffffff;//white bg color

    /**
     * Equal to heightWidthRatio's default, which stays 0 unless a Parcel or an assignment sets it.
     */
    public static final float FREE_HEIGHT_WIDTH_RATIO = 0;

    public static final float DEFAULT_LINE_WIDTH = 15.0f;
    public static final int DEFAULT_LINE_COLOR = 0xFF000000;
    public static final float DEFAULT_STROKE_WIDTH = 0;
    public static final int DEFAULT_STROKE_COLOR = 0xFFFFFFFF;
    public static final float DEFAULT_CORNER_RADIUS = 15.0f;
    public static final float DEFAULT_TEXT_BG_RADIUS = 7.5f;
    public static final float DEFAULT_TEXT_MARGIN = 8.5f;
    public static final int DEFAULT_MOSAIC_UNIT = 0;
    public static final float DEFAULT_MOSAIC_SIZE = 2f;
    public static final int DEFAULT_MASK_COLOR = 0xCC000000;

    public static final int MOSAIC_UNIT_RECT = 0;
    public static final int MOSAIC_UNIT_HEXAGON = 1;
    /**
     * One past the highest mosaic unit value, so the unit values listed are 0 and 1.
     */
    public static final int MOSAIC_UNIT_MAX = 2;

    public enum PainterType {
        BRUSH,
        LINE,
        RECT,
        ROUND_RECT,
        CIRCLE,
        TEXT,
        TEXT_GB,
        TEXT_WB,
        ARROW_CHIC,
        ARROW_THICK,
        ARROW_THIN,
        ARROW_PIN,
        FILL_RECT,
        FILL_ROUND_RECT,
        FILL_CIRCLE,
        MOSAIC_BRUSH,
        MOSAIC_RECT,
        MOSAIC_CIRCLE,
        MAGNIFIER,
    }

    public int id = 0;
    public PainterType type = PainterType.BRUSH;
    public float size = DEFAULT_LINE_WIDTH;//paint width
    public int color = DEFAULT_LINE_COLOR;//paint color
    public float stroke = DEFAULT_STROKE_WIDTH;//stroke width
    public int strokeColor = DEFAULT_STROKE_COLOR;//stroke color
    public float radius = DEFAULT_CORNER_RADIUS;//for circle, round rect etc
    public String text = "";//for text

    public int mosaicUnit = DEFAULT_MOSAIC_UNIT;//mosaic unit
    public float mosaicSize = DEFAULT_MOSAIC_SIZE;//mosaic size

    public float heightWidthRatio;

    public SDoodlePaint() {
        id = 0;
    }

    SDoodlePaint(int id) {
        this.id = id;
    }

    /**
     * Reads in exactly the order writeToParcel writes. Adding or reordering a field on only one
     * side shifts every later value.
     */
    protected SDoodlePaint(Parcel in) {
        id = in.readInt();
        // The type travels as its constant name. PainterType does not override toString, so
        // valueOf returns the same constant. A name that no longer exists makes valueOf throw
        // IllegalArgumentException.
        type = PainterType.valueOf(in.readString());
        size = in.readFloat();
        color = in.readInt();
        stroke = in.readFloat();
        strokeColor = in.readInt();
        radius = in.readFloat();
        text= in.readString();
        mosaicUnit = in.readInt();
        mosaicSize = in.readFloat();
        heightWidthRatio = in.readFloat();
    }

    public static final Creator<SDoodlePaint> CREATOR = new Creator<SDoodlePaint>() {
        @Override
        public SDoodlePaint createFromParcel(Parcel in) {
            return new SDoodlePaint(in);
        }

        @Override
        public SDoodlePaint[] newArray(int size) {
            return new SDoodlePaint[size];
        }
    };

    /**
     * Makes a shallow copy through Object.clone. This is enough here, because every field is a
     * primitive, an enum or an immutable String. The catch branch, which would return null, is not
     * reached, because the class implements Cloneable.
     */
    public SDoodlePaint clone() {
        SDoodlePaint paint = null;
        try {
            paint = (SDoodlePaint) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return paint;
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no content flags are reported.
        return 0;
    }

    public boolean is(PainterType type) {
        return this.type == type;
    }

    /**
     * Maps ARROW_CHIC, ARROW_THICK, ARROW_THIN and ARROW_PIN to 0, 1, 2 and 3. Any other type, for
     * example RECT, gives -1.
     */
    public int getArrowId() {
        switch (type) {
            case ARROW_CHIC :
                return 0;
            case ARROW_THICK :
                return 1;
            case ARROW_THIN :
                return 2;
            case ARROW_PIN :
                return 3;
            default:
                return -1;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(type.toString());
        dest.writeFloat(size);
        dest.writeInt(color);
        dest.writeFloat(stroke);
        dest.writeInt(strokeColor);
        dest.writeFloat(radius);
        dest.writeString(text);
        dest.writeInt(mosaicUnit);
        dest.writeFloat(mosaicSize);
        dest.writeFloat(heightWidthRatio);
    }
}
