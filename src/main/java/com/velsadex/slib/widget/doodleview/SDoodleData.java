/*
 * Holds a doodle's state as plain data: a list of ElementData entries, the current element, a
 * selected index, a background color and mask settings. The static copy overloads convert between
 * SPaintElement objects and ElementData in both directions, either one element at a time or for
 * whole lists. Each ElementData flattens an element's own fields and its paintInfo fields into one
 * object.
 */
package com.velsadex.slib.widget.doodleview;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

class SDoodleData {
    private static final String TAG = "SDoodleData";
    private static final boolean DEBUG = false;

    ArrayList<ElementData> paintElementList;
    ElementData curPaintElement;
    int selectedIndex;
    int bgColor;

    boolean inMaskMode;
    int maskColor;

    /**
     * paint with x, y for pointF list source
     */
    static class ElementData {
        int id = 0;
        int status;
        List<PointF> vertices;
        SDoodlePaint.PainterType type;
        float size;//paint width
        int color;//paint color
        float stroke;//stroke width
        int strokeColor;//stroke color
        float radius;// for circle, round rect etc
        String text;//for text
        int mosaicUnit;//mosaic unit
        float mosaicSize;//mosaic size
        float heightWidthRatio;
    }

    /**
     * Fills dst from src and its paintInfo. dst.id ends up as src.paintInfo.id, because that
     * assignment comes after the one from src.id.
     */
    static void copy(ElementData dst, SPaintElement src) {
        dst.id = src.id;
        dst.status = src.status;
        // The list is new, so adding or removing vertices on one side leaves the other alone. The
        // PointF objects inside are shared, so moving a point changes both sides.
        dst.vertices = new ArrayList<>(src.vertices);
        dst.id = src.paintInfo.id;
        dst.type = src.paintInfo.type;
        dst.size = src.paintInfo.size;
        dst.color = src.paintInfo.color;
        dst.stroke = src.paintInfo.stroke;
        dst.strokeColor = src.paintInfo.strokeColor;
        dst.radius = src.paintInfo.radius;
        dst.text = src.paintInfo.text;
        dst.mosaicUnit = src.paintInfo.mosaicUnit;
        dst.mosaicSize = src.paintInfo.mosaicSize;
        dst.heightWidthRatio = src.paintInfo.heightWidthRatio;
    }

    static void copy(SPaintElement dst, ElementData src) {
        dst.id = src.id;
        dst.status = src.status;
        dst.vertices = new ArrayList<>(src.vertices);
        // Both the element id and its paintInfo id take src.id, so they agree after this copy.
        dst.paintInfo.id = src.id;
        dst.paintInfo.type = src.type;
        dst.paintInfo.size = src.size;
        dst.paintInfo.color = src.color;
        dst.paintInfo.stroke = src.stroke;
        dst.paintInfo.strokeColor = src.strokeColor;
        dst.paintInfo.radius = src.radius;
        dst.paintInfo.text = src.text;
        dst.paintInfo.mosaicUnit = src.mosaicUnit;
        dst.paintInfo.mosaicSize = src.mosaicSize;
        dst.paintInfo.heightWidthRatio = src.heightWidthRatio;
    }

    /**
     * Replaces dst's contents with one new ElementData per element of src, in the same order. A
     * null dst is left untouched, and a null src leaves dst cleared and empty.
     */
    static void copy(ArrayList<ElementData> dst, List<SPaintElement> src) {
        if (dst != null) {
            dst.clear();
            if (src != null) {
                for (SPaintElement el : src) {
                    ElementData data = new ElementData();
                    copy(data, el);
                    dst.add(data);
                }
            }
        }
    }

    static void copy(List<SPaintElement> dst, ArrayList<ElementData> src) {
        if (dst != null) {
            dst.clear();
            if (src != null) {
                for (ElementData data : src) {
                    // Each element is built with the saved id, then copy fills in the rest,
                    // including paintInfo.
                    SPaintElement el = new SPaintElement(data.id);
                    copy(el, data);
                    dst.add(el);
                }
            }
        }
    }
}
