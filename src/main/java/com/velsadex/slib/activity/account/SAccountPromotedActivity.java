/*
 * Declares a class holding only debug and tag constants, with no behavior.
 */
package com.velsadex.slib.activity.account;

public class SAccountPromotedActivity {
    private static final boolean DEBUG = false;
    private static final String TAG = "SAccountPromotedActivity";
}
