/*
 * Holds only two logging constants and declares no behaviour.
 */
package com.velsadex.slib.activity;

public class SInputActivity {
    private static final String TAG = "SInputActivity";
    private static final boolean DEBUG = false;
}
