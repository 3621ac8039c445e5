/*
 * Persists user settings such as scales, offsets, colours, tool options and ID data in the
 * inherited sSp preferences, one key per CFG constant, through static getter and setter pairs.
 * Getters return a fixed default until a value is written, and every setter writes through
 * Editor.apply. Many setters drop values outside an allowed range without notice, and several also
 * snap accepted floats down to a fixed step. Lists, arrays and the SparseIntArray are kept as JSON
 * strings made and parsed by Gson, with an empty string meaning nothing stored. Every method
 * dereferences sSp, so the base class must have set it before any call.
 */
package com.velsadex.doodledrawing;

import android.content.SharedPreferences;
import android.os.Environment;
import android.util.SparseIntArray;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velsadex.slib.graphics.SColors;
import com.velsadex.slib.info.SConfigsBase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Configs extends SConfigsBase {
    /**
     * Fallbacks returned by getPgColor and getBgColor when no colour has been stored; they are
     * resolved once in the static block below.
     */
    private static final int DEFAULT_PG_COLOR;
    private static final int DEFAULT_BG_COLOR;
    // aspect ratios, indexed by clipper frame type
    private static final float[] CLIPPER_RATIOS;


    /**
     * Each constant's toString, which CFG does not override, is used as its preference key, so
     * renaming or removing a constant makes values saved under the old name unreachable;
     * reordering is harmless because ordinals are never stored.
     */
    private enum CFG {
        IN_PG_CTRL_ZONE,
        PG_CTRL_ZONE_INDEX,

        BG_SCALE,
        PG_SCALE,

        BG_TRANS_X,
        BG_TRANS_Y,
        PG_TRANS_X,
        PG_TRANS_Y,

        PG_POOL_DATA,

        PG_COLOR,
        BG_COLOR,
        BG_IMG_FILE,

        HOTSPOT_TYPE,

        MOSAIC_TYPE,
        MOSAIC_UNIT,
        MOSAIC_SIZE,

        MAGNIFIER_SCALE,

        CLIPPER_FRAME_TYPE,

        BRUSH_LINE_WIDTH,
        BRUSH_STROKE,

        ARROW_SIZE,
        ARROW_STROKE,
        ARROW_TYPE,

        TEXT_SIZE,
        TEXT_STROKE,
        TEXT_TYPE,

        SHAPE_LINE_WIDTH,
        SHAPE_STROKE,
        SHAPE_TYPE,

        PG_COLOR_BAR_COLORS,
        BG_COLOR_BAR_COLORS,

        DISPLAY_ID_SEEDS,
        ELEMENT_DISPLAY_ID_LIST,
    }

    static {
        DEFAULT_PG_COLOR = SColors.COLOR_LIST[114];
        DEFAULT_BG_COLOR = SColors.COLOR_LIST[21];
        // Five entries, matching the 0..4 range that setClipperFrameType accepts; the last one,
        // 1600/900 (about 1.78), is the one used by default.
        CLIPPER_RATIOS = new float[] {1.0F, 1.5F, 1500.0F/900.0F, 1.4F, 1600.0F/900.0F};
    }

    public static boolean isInPgCtrlZone() {
        // Defaults to true until setInPgCtrlZone writes a value.
        return sSp.getBoolean(CFG.IN_PG_CTRL_ZONE.toString(), true);
    }

    public static void setInPgCtrlZone(boolean inZone) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putBoolean(CFG.IN_PG_CTRL_ZONE.toString(), inZone);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getter called right after already sees the new value.
        editor.apply();
    }

    public static int getPgCtrlZoneIndex() {
        // Returns -1 until an index has been stored; the setter accepts any int, including
        // negatives.
        return sSp.getInt(CFG.PG_CTRL_ZONE_INDEX.toString(), -1);
    }

    public static void setPgCtrlZoneIndex(int index) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(CFG.PG_CTRL_ZONE_INDEX.toString(), index);
        editor.apply();
    }

    public static float getBgScale() {
        return sSp.getFloat(CFG.BG_SCALE.toString(), 1.0f);
    }

    public static void setBgScale(float scale) {
        // Values outside 0.5..3.0 are ignored without notice, leaving the previous scale in place;
        // both bounds are inclusive.
        if(scale >= 0.5f && scale <= 3.0f) {
            SharedPreferences.Editor editor = sSp.edit();
            editor.putFloat(CFG.BG_SCALE.toString(), scale);
            editor.apply();
        }
    }

    public static float getPgScale() {
        return sSp.getFloat(CFG.PG_SCALE.toString(), 1.0f);
    }

    public static void setPgScale(float scale) {
        // Same inclusive 0.5..3.0 bound as setBgScale; a rejected value leaves the stored scale
        // unchanged.
        if(scale >= 0.5f && scale <= 3.0f) {
            SharedPreferences.Editor editor = sSp.edit();
            editor.putFloat(CFG.PG_SCALE.toString(), scale);
            editor.apply();
        }
    }

    public static float getBgTransX() {
        return sSp.getFloat(CFG.BG_TRANS_X.toString(), 0.0f);
    }

    /**
     * Offsets are stored unchecked, unlike the scales, so any float value is kept; the same holds
     * for the other three translation setters.
     */
    public static void setBgTransX(float x) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putFloat(CFG.BG_TRANS_X.toString(), x);
        editor.apply();
    }

    public static float getBgTransY() {
        return sSp.getFloat(CFG.BG_TRANS_Y.toString(), 0.0f);
    }

    public static void setBgTransY(float y) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putFloat(CFG.BG_TRANS_Y.toString(), y);
        editor.apply();
    }

    public static float getPgTransX() {
        return sSp.getFloat(CFG.PG_TRANS_X.toString(), 0.0f);
    }

    public static void setPgTransX(float x) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putFloat(CFG.PG_TRANS_X.toString(), x);
        editor.apply();
    }

    public static float getPgTransY() {
        return sSp.getFloat(CFG.PG_TRANS_Y.toString(), 0.0f);
    }

    public static void setPgTransY(float y) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putFloat(CFG.PG_TRANS_Y.toString(), y);
        editor.apply();
    }

    /**
     * Returns a new empty list when nothing is stored, otherwise the list Gson builds from the
     * stored JSON array of strings.
     */
    public static List<String> getPgPoolData() {
        List<String> result;
        String json = sSp.getString(CFG.PG_POOL_DATA.toString(), "");
        if(json.isEmpty()) {
            result = new ArrayList<>();
        } else {
            Gson gson = new Gson();
            // If setPgPoolData was given null, the stored text is the JSON literal null and this
            // parse returns null instead of a list.
            result = gson.fromJson(json, new TypeToken<List<String>>(){}.getType());
        }
        return result;
    }

    public static void setPgPoolData(List<String> pgPoolData) {
        SharedPreferences.Editor editor = sSp.edit();

        Gson gson= new Gson();
        // A null list is written as the JSON text null rather than as an empty string.
        String json = gson.toJson(pgPoolData);

        editor.putString(CFG.PG_POOL_DATA.toString(), json);
        editor.apply();
    }

    public static int getPgColor() {
        return sSp.getInt(CFG.PG_COLOR.toString(), DEFAULT_PG_COLOR);
    }

    public static void setPgColor(int pgColor) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(CFG.PG_COLOR.toString(), pgColor);
        editor.apply();
    }

    public static int getBgColor() {
        return sSp.getInt(CFG.BG_COLOR.toString(), DEFAULT_BG_COLOR);
    }

    public static void setBgColor(int bgColor) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(CFG.BG_COLOR.toString(), bgColor);
        editor.apply();
    }

    public static String getBgImgFile() {
        // An empty string means no background image file has been saved; the stored path is not
        // checked for existence.
        return sSp.getString(CFG.BG_IMG_FILE.toString(), "");
    }

    public static void setBgImgFile(String bgImgFile) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putString(CFG.BG_IMG_FILE.toString(), bgImgFile);
        editor.apply();
    }

    public static int getHotspotType() {
        return sSp.getInt(CFG.HOTSPOT_TYPE.toString(), 0);
    }

    public static void setHotspotType(int hotspotType) {
        // Only 0, 1 and 2 are stored; anything else is dropped silently.
        if(hotspotType >= 0 && hotspotType < 3) {
            SharedPreferences.Editor editor = sSp.edit();
            editor.putInt(CFG.HOTSPOT_TYPE.toString(), hotspotType);
            editor.apply();
        }
    }

    public static int getMosaicType() {
        return sSp.getInt(CFG.MOSAIC_TYPE.toString(), 0);
    }

    public static void setMosaicType(int mosaicType) {
        // Only 0 and 1 are accepted here, and setMosaicUnit uses the same range.
        if(mosaicType >= 0 && mosaicType < 2) {
            SharedPreferences.Editor editor = sSp.edit();
            editor.putInt(CFG.MOSAIC_TYPE.toString(), mosaicType);
            editor.apply();
        }
    }

    public static int getMosaicUnit() {
        return sSp.getInt(CFG.MOSAIC_UNIT.toString(), 0);
    }

    public static void setMosaicUnit(int mosaicUnit) {
        if(mosaicUnit >= 0 && mosaicUnit < 2) {
            SharedPreferences.Editor editor = sSp.edit();
            editor.putInt(CFG.MOSAIC_UNIT.toString(), mosaicUnit);
            editor.apply();
        }
    }

    public static float getMosaicSize() {
        return sSp.getFloat(CFG.MOSAIC_SIZE.toString(), 6.0f);
    }

    public static void setMosaicSize(float size) {
        // Accepted sizes 4..30 are truncated to whole steps of 1 above 4: 7.6 gives 4 + (int)3.6,
        // so 7 is stored.
        if(size >= 4.0f && size <= 30.0f) {
            SharedPreferences.Editor editor = sSp.edit();
            editor.putFloat(CFG.MOSAIC_SIZE.toString(), 4.0f + (float)((int)((size - 4.0f) / 1.0f)) * 1.0f);
            editor.apply();
        }
    }

    public static float getMagnifierScale() {
        return sSp.getFloat(CFG.MAGNIFIER_SCALE.toString(), 3.5f);
    }

    public static void setMagnifierScale(float scale) {
        if(scale >= 2.5f && scale <= 6.0f) {
            SharedPreferences.Editor editor = sSp.edit();
            // Snaps down to a 0.5 step from 2.5: 4.9 gives (4.9 - 2.5) / 0.5 = 4.8, truncated to
            // 4, so 2.5 + 4 * 0.5 = 4.5 is stored. The int cast truncates, which equals flooring
            // here because the range check keeps the quotient non-negative.
            editor.putFloat(CFG.MAGNIFIER_SCALE.toString(), 2.5f + (float)((int)((scale - 2.5f) / 0.5f)) * 0.5f);
            editor.apply();
        }
    }

    public static float getClipperRatio() {
        // setClipperFrameType stores only 0..4, so the index stays within the five-entry table;
        // type 2 gives 1500/900, about 1.67.
        int type = getClipperFrameType();
        return CLIPPER_RATIOS[type];
    }

    public static int getClipperFrameType() {
        // Defaults to 4, the largest ratio in CLIPPER_RATIOS.
        return sSp.getInt(CFG.CLIPPER_FRAME_TYPE.toString(), 4);
    }

    public static void setClipperFrameType(int type) {
        if(type >= 0 && type < 5) {
            SharedPreferences.Editor editor = sSp.edit();
            editor.putInt(CFG.CLIPPER_FRAME_TYPE.toString(), type);
            editor.apply();
        }
    }

    public static float getBrushLineWidth() {
        return sSp.getFloat(CFG.BRUSH_LINE_WIDTH.toString(), 2.0f);
    }

    public static void setBrushLineWidth(float width) {
        if(width >= 2.0f && width <= 18.0f) {
            SharedPreferences.Editor editor = sSp.edit();
            // Steps of 4 from 2, so only 2, 6, 10, 14 and 18 are stored: 9 gives (9 - 2) / 4 =
            // 1.75, truncated to 1, hence 6.
            editor.putFloat(CFG.BRUSH_LINE_WIDTH.toString(), 2.0f + (float)((int)((width - 2.0f) / 4f)) * 4f);
            editor.apply();
        }
    }

    public static boolean isBrushStroke() {
        // Off by default, as are the arrow and shape stroke flags; only the text stroke flag
        // defaults to on.
        return sSp.getBoolean(CFG.BRUSH_STROKE.toString(), false);
    }

    public static void setBrushStroke(boolean brushStroke) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putBoolean(CFG.BRUSH_STROKE.toString(), brushStroke);
        editor.apply();
    }

    public static float getArrowSize() {
        return sSp.getFloat(CFG.ARROW_SIZE.toString(), 1.0f);
    }

    public static void setArrowSize(float size) {
        if(size >= 0.5f && size <= 1.0f) {
            SharedPreferences.Editor editor = sSp.edit();
            // Steps of 0.05 from 0.5: 0.77 gives 0.27 / 0.05 = 5.4, truncated to 5, so 0.5 + 5 *
            // 0.05 = 0.75 is stored.
            editor.putFloat(CFG.ARROW_SIZE.toString(), 0.5f + (float)((int)((size - 0.5f) / 0.05f)) * 0.05f);
            editor.apply();
        }
    }

    public static boolean isArrowStroke() {
        return sSp.getBoolean(CFG.ARROW_STROKE.toString(), false);
    }

    public static void setArrowStroke(boolean arrowStroke) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putBoolean(CFG.ARROW_STROKE.toString(), arrowStroke);
        editor.apply();
    }

    public static int getArrowType() {
        return sSp.getInt(CFG.ARROW_TYPE.toString(), 0);
    }

    public static void setArrowType(int arrowType) {
        // Four arrow types, 0..3, are accepted; setShapeType uses the same range.
        if(arrowType >= 0 && arrowType < 4) {
            SharedPreferences.Editor editor = sSp.edit();
            editor.putInt(CFG.ARROW_TYPE.toString(), arrowType);
            editor.apply();
        }
    }

    public static float getTextSize() {
        return sSp.getFloat(CFG.TEXT_SIZE.toString(), 26.0f);
    }

    public static void setTextSize(float size) {
        if(size >= 14.0f && size <= 50.0f) {
            SharedPreferences.Editor editor = sSp.edit();
            // Steps of 4 from 14: 25 gives (25 - 14) / 4 = 2.75, truncated to 2, so 22 is stored;
            // 50 is still reachable as 14 + 9 * 4.
            editor.putFloat(CFG.TEXT_SIZE.toString(), 14.0f + (float)((int)((size - 14.0f) / 4f)) * 4f);
            editor.apply();
        }
    }

    public static boolean isTextStroke() {
        return sSp.getBoolean(CFG.TEXT_STROKE.toString(), true);
    }

    public static void setTextStroke(boolean textStroke) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putBoolean(CFG.TEXT_STROKE.toString(), textStroke);
        editor.apply();
    }

    public static int getTextType() {
        return sSp.getInt(CFG.TEXT_TYPE.toString(), 0);
    }

    public static void setTextType(int textType) {
        // Accepts 0..2 only; other values leave the stored type unchanged.
        if(textType >= 0 && textType < 3) {
            SharedPreferences.Editor editor = sSp.edit();
            editor.putInt(CFG.TEXT_TYPE.toString(), textType);
            editor.apply();
        }
    }

    public static float getShapeLineWidth() {
        return sSp.getFloat(CFG.SHAPE_LINE_WIDTH.toString(), 2.0f);
    }

    public static void setShapeLineWidth(float width) {
        if(width >= 1.0f && width <= 10.0f) {
            SharedPreferences.Editor editor = sSp.edit();
            // Dividing by 1 leaves whole steps from 1: 3.7 gives 1 + (int)2.7, so 3 is stored.
            editor.putFloat(CFG.SHAPE_LINE_WIDTH.toString(), 1.0f + (float)((int)((width - 1.0f) / 1f)) * 1f);
            editor.apply();
        }
    }

    public static boolean isShapeStroke() {
        return sSp.getBoolean(CFG.SHAPE_STROKE.toString(), false);
    }

    public static void setShapeStroke(boolean shapeStroke) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putBoolean(CFG.SHAPE_STROKE.toString(), shapeStroke);
        editor.apply();
    }

    public static int getShapeType() {
        return sSp.getInt(CFG.SHAPE_TYPE.toString(), 0);
    }

    public static void setShapeType(int shapeType) {
        if(shapeType >= 0 && shapeType < 4) {
            SharedPreferences.Editor editor = sSp.edit();
            editor.putInt(CFG.SHAPE_TYPE.toString(), shapeType);
            editor.apply();
        }
    }

    public static void setPgColorBarColors(int[] colors) {
        SharedPreferences.Editor editor = sSp.edit();

        Gson gson= new Gson();
        // The int array becomes a JSON number array, which getPgColorBarColors reads back as a
        // list of Integer.
        String json = gson.toJson(colors);

        editor.putString(CFG.PG_COLOR_BAR_COLORS.toString(), json);
        editor.apply();
    }

    /**
     * Returns null when nothing is stored or the stored list is empty. Only the first maxSize
     * entries are returned.
     */
    public static int[] getPgColorBarColors(int maxSize) {
        int[] colors = null;

        String json = sSp.getString(CFG.PG_COLOR_BAR_COLORS.toString(), "");
        if(!json.isEmpty()) {
            Gson gson = new Gson();
            ArrayList<Integer> result = gson.fromJson(json, new TypeToken<ArrayList<Integer>>() {}.getType());
            if(result != null && !result.isEmpty()) {
                // The array is sized to the smaller of the stored count and maxSize, so the loop
                // below must stop at maxSize: 8 stored colours with maxSize 5 give an array of 5
                // holding the first five. A maxSize of 0 yields an empty non-null array, and a
                // negative one makes this allocation throw.
                colors = new int[Math.min(result.size(), maxSize)];

                for(int i = 0; i < result.size(); i++) {
                    if(i >= maxSize) {
                        break;
                    } else {
                        colors[i] = result.get(i);
                    }
                }
            }
        }

        return colors;
    }

    public static void setBgColorBarColors(int[] colors) {
        SharedPreferences.Editor editor = sSp.edit();

        Gson gson= new Gson();
        String json = gson.toJson(colors);

        editor.putString(CFG.BG_COLOR_BAR_COLORS.toString(), json);
        editor.apply();
    }

    /**
     * Mirrors getPgColorBarColors for its own key: null when nothing or an empty list is stored,
     * otherwise at most the first maxSize entries.
     */
    public static int[] getBgColorBarColors(int maxSize) {
        int[] colors = null;

        String json = sSp.getString(CFG.BG_COLOR_BAR_COLORS.toString(), "");
        if(!json.isEmpty()) {
            Gson gson = new Gson();
            ArrayList<Integer> result = gson.fromJson(json, new TypeToken<ArrayList<Integer>>() {}.getType());
            if(result != null && !result.isEmpty()) {
                colors = new int[Math.min(result.size(), maxSize)];

                for(int i = 0; i < result.size(); i++) {
                    if(i >= maxSize) {
                        break;
                    } else {
                        colors[i] = result.get(i);
                    }
                }
            }
        }

        return colors;
    }

    /**
     * An empty string gives a new empty list; otherwise the JSON array written by
     * setDisplayIdSeeds is read back as Integer values.
     */
    public static List<Integer> getDisplayIdSeeds() {
        List<Integer> result;
        String json = sSp.getString(CFG.DISPLAY_ID_SEEDS.toString(), "");
        if(json.isEmpty()) {
            result = new ArrayList<>();
        } else {
            Gson gson = new Gson();
            result = gson.fromJson(json, new TypeToken<List<Integer>>(){}.getType());
        }
        return result;
    }

    /**
     * Seeds go in as an int array but come back from getDisplayIdSeeds as a List, which works
     * because both sides use the same JSON array form.
     */
    public static void setDisplayIdSeeds(int[] seeds) {
        SharedPreferences.Editor editor = sSp.edit();

        Gson gson= new Gson();
        String json = gson.toJson(seeds);

        editor.putString(CFG.DISPLAY_ID_SEEDS.toString(), json);
        editor.apply();
    }

    public static SparseIntArray getElementDisplayIdList() {
        SparseIntArray result;
        String json = sSp.getString(CFG.ELEMENT_DISPLAY_ID_LIST.toString(), "");
        if(json.isEmpty()) {
            result = new SparseIntArray();
        } else {
            Gson gson = new Gson();
            // Both directions use a plain Gson with no custom adapter, so the SparseIntArray goes
            // through Gson's default reflective field mapping.
            result = gson.fromJson(json, SparseIntArray.class);
        }
        return result;
    }

    public static void setElementDisplayIdList(SparseIntArray list) {
        SharedPreferences.Editor editor = sSp.edit();

        Gson gson= new Gson();
        String json = gson.toJson(list);

        editor.putString(CFG.ELEMENT_DISPLAY_ID_LIST.toString(), json);
        editor.apply();
    }

    public static String getPicturePath(String fileName) {
        // Joins the external storage root, a Pictures folder and fileName with the platform
        // separator, so shot.png gives the root path followed by /Pictures/shot.png; nothing
        // checks that the folder or file exists.
        return Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + fileName;
    }
}
