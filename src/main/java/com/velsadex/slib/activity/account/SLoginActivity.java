/*
 * Declares an SActivityBase subclass that adds only debug and tag constants.
 */
package com.velsadex.slib.activity.account;

import com.velsadex.slib.activity.SActivityBase;

public class SLoginActivity extends SActivityBase {
    private static final boolean DEBUG = false;
    private static final String TAG = "SLoginActivity";


}
