/*
 * Keeps app-wide settings in one SharedPreferences file: flags, counters, times and resource ids,
 * each read with a default of false or 0 unless noted. load opens the file, and every getter and
 * setter goes through the static sSp, so load has to run first or sSp is still null. Setters write
 * with apply, which updates the in-memory values at once and saves to disk in the background. The
 * user account object is held only in memory, beside the preferences, and is never written to the
 * file.
 */
package com.velsadex.slib.info;

import android.content.Context;
import android.content.SharedPreferences;

import com.velsadex.slib.aosp.camera.CameraView;

public abstract class SConfigsBase {
    private static final String TAG = "SConfigsBase";
    private static final boolean DEBUG = false;

    /**
     * Each key in the file is a constant's name, taken through toString. Renaming a constant
     * leaves its old stored value unreachable, while reordering the constants changes nothing.
     */
    private enum BASE_CFG {
        LAST_SHOW_AD_TIME,
        AD_LOGO_RES_ID,
        AD_TEXT_LOGO_RES_ID,
        AD_SLOGAN_RES_ID,
        CAMERA_FACING_FRONT,
        CAMERA_FLASHLIGHT,
        ACCOUNT_SECURITY_NEVER_ASKED,
        LAST_SHOW_ACCOUNT_SECURITY_TIME,
        ALREADY_SCORED,
        SCORE_CHECK_COUNT,
        SCORE_SAY_NO_COUNT,
        LAST_SHOW_ASK_SCORE_TIME,
        ELEMENT_ID_SEED,
        GUIDE_STEP_ID,
        NOTIFICATION_ON,
        LIGHTING_ON;
    }

    /**
     * Protected, so subclasses can keep their own keys in the same file.
     */
    protected static SharedPreferences sSp;
    /**
     * Starts as an empty account, so getUserAccInfo has a value before anything is set.
     */
    protected static SUserAccInfo sUserAccInfo = new SUserAccInfo();

    /**
     * Only the first call opens a file. Later calls, even with a different group name, keep the
     * file that is already open.
     */
    public static void load(Context context, String group) {
        if(sSp == null) {
            sSp = context.getSharedPreferences(group, Context.MODE_PRIVATE);
        }
    }

    public static boolean isLightingOn() {
        return sSp.getBoolean(BASE_CFG.LIGHTING_ON.toString(), false);
    }

    public static void setLightingOn(boolean on) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putBoolean(BASE_CFG.LIGHTING_ON.toString(), on);
        editor.apply();
    }

    public static boolean isNotificationOn() {
        return sSp.getBoolean(BASE_CFG.NOTIFICATION_ON.toString(), false);
    }

    public static void setNotificationOn(boolean on) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putBoolean(BASE_CFG.NOTIFICATION_ON.toString(), on);
        editor.apply();
    }

    public static int getGuideStepId() {
        return sSp.getInt(BASE_CFG.GUIDE_STEP_ID.toString(), 0);
    }

    public static void setGuideStepId(int id) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(BASE_CFG.GUIDE_STEP_ID.toString(), id);
        editor.apply();
    }

    /**
     * The seed is stored as given and nothing here advances it. A caller that hands out ids reads
     * it, moves it on and writes it back.
     */
    public static int getElementIdSeed() {
        return sSp.getInt(BASE_CFG.ELEMENT_ID_SEED.toString(), 0);
    }

    public static void setElementIdSeed(int seed) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(BASE_CFG.ELEMENT_ID_SEED.toString(), seed);
        editor.apply();
    }

    public static int getScoreCheckCount() {
        return sSp.getInt(BASE_CFG.SCORE_CHECK_COUNT.toString(), 0);
    }

    public static void setScoreCheckCount(int num) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(BASE_CFG.SCORE_CHECK_COUNT.toString(), num);
        editor.apply();
    }

    public static int getScoreSayNoCount() {
        return sSp.getInt(BASE_CFG.SCORE_SAY_NO_COUNT.toString(), 0);
    }

    public static void setScoreSayNoCount(int num) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(BASE_CFG.SCORE_SAY_NO_COUNT.toString(), num);
        editor.apply();
    }

    /**
     * Times are kept as plain ints in whatever unit callers pass. A key never written reads as 0.
     */
    public static int getLastShowAskScoreTime() {
        return sSp.getInt(BASE_CFG.LAST_SHOW_ASK_SCORE_TIME.toString(), 0);
    }

    public static void setLastShowAskScoreTime(int time) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(BASE_CFG.LAST_SHOW_ASK_SCORE_TIME.toString(), time);
        editor.apply();
    }

    public static boolean isAlreadyScored() {
        return sSp.getBoolean(BASE_CFG.ALREADY_SCORED.toString(), false);
    }

    public static void setAlreadyScored(boolean scored) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putBoolean(BASE_CFG.ALREADY_SCORED.toString(), scored);
        editor.apply();
    }

    public static boolean isAccSecurityNeverAsked() {
        return sSp.getBoolean(BASE_CFG.ACCOUNT_SECURITY_NEVER_ASKED.toString(), false);
    }

    public static void setAccSecurityNeverAsked(boolean b) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putBoolean(BASE_CFG.ACCOUNT_SECURITY_NEVER_ASKED.toString(), b);
        editor.apply();
    }

    /**
     * Pairs with isAccSecurityNeverAsked; both are only stored and read here, and how they combine
     * is left to callers.
     */
    public static int getLastShowAccSecurityTime() {
        return sSp.getInt(BASE_CFG.LAST_SHOW_ACCOUNT_SECURITY_TIME.toString(), 0);
    }

    public static void setLastShowAccSecurityTime(int time) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(BASE_CFG.LAST_SHOW_ACCOUNT_SECURITY_TIME.toString(), time);
        editor.apply();
    }

    public static boolean getCameraFacingFront() {
        return sSp.getBoolean(BASE_CFG.CAMERA_FACING_FRONT.toString(), false);
    }

    public static void setCameraFacingFront(boolean front) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putBoolean(BASE_CFG.CAMERA_FACING_FRONT.toString(), front);
        editor.apply();
    }

    public static int getCameraFlashlight() {
        // Defaults to auto, not off, when never set.
        return sSp.getInt(BASE_CFG.CAMERA_FLASHLIGHT.toString(), CameraView.FLASH_AUTO);
    }

    /**
     * The mode is stored without checking, so any int is kept and returned, not only the
     * CameraView flash constants.
     */
    public static void setCameraFlashlight(int mode) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(BASE_CFG.CAMERA_FLASHLIGHT.toString(), mode);
        editor.apply();
    }

    /**
     * The three ad resource ids read as 0 when unset, and 0 is also what the int-id methods of the
     * painting helper treat as no resource.
     */
    public static int getAdLogoResId() {
        return sSp.getInt(BASE_CFG.AD_LOGO_RES_ID.toString(), 0);
    }

    public static void setAdLogoResId(int resId) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(BASE_CFG.AD_LOGO_RES_ID.toString(), resId);
        editor.apply();
    }

    public static int getAdTextLogoResId() {
        return sSp.getInt(BASE_CFG.AD_TEXT_LOGO_RES_ID.toString(), 0);
    }

    public static void setAdTextLogoResId(int resId) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(BASE_CFG.AD_TEXT_LOGO_RES_ID.toString(), resId);
        editor.apply();
    }

    public static int getAdSloganResId() {
        return sSp.getInt(BASE_CFG.AD_SLOGAN_RES_ID.toString(), 0);
    }

    public static void setAdSloganResId(int resId) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(BASE_CFG.AD_SLOGAN_RES_ID.toString(), resId);
        editor.apply();
    }

    public static int getLastShowAdTime() {
        return sSp.getInt(BASE_CFG.LAST_SHOW_AD_TIME.toString(), 0);
    }

    public static void setLastShowAdTime(int time) {
        SharedPreferences.Editor editor = sSp.edit();
        editor.putInt(BASE_CFG.LAST_SHOW_AD_TIME.toString(), time);
        editor.apply();
    }

    /**
     * Returns the shared instance itself, so changes a caller makes to it are seen by every later
     * caller.
     */
    public static SUserAccInfo getUserAccInfo() {
        return sUserAccInfo;
    }

    /**
     * A null argument is ignored, and the previous account stays in place.
     */
    public static void setUserAccInfo(SUserAccInfo userAccInfo) {
        if (userAccInfo != null) {
            sUserAccInfo = userAccInfo;
        }
    }
}
