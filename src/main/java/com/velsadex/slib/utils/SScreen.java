/*
 * Caches screen metrics in static fields, converts between dp and px with them, and adjusts window
 * flags and font scale. load must run before any conversion, because until then density is -1 and
 * the conversions return -1. The Activity overload also fills the screen size and status bar
 * height, while the Context overload sets only density.
 */
package com.velsadex.slib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;

public class SScreen {
    private static final String TAG = "SScreen";
    private static final boolean DEBUG = false;

    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static int statusBarHeight = 0;
    public static float density = -1.0f;

    public static void load(SActivityBase activity) {
        if (activity != null) {
            Resources res = activity.getResources();
            DisplayMetrics metrics = res.getDisplayMetrics();
            density = metrics.density;

            Point ps = new Point();
            // getSize gives the display area available to the app, which can leave out system
            // decorations.
            activity.getWindowManager().getDefaultDisplay().getSize(ps);
            screenWidth = ps.x;
            screenHeight = ps.y;

            // The status bar height comes from the library's own dimen resource, not from the
            // system.
            statusBarHeight = (int) (activity.getResources().getDimension(R.dimen.status_bar_height));
        }
    }

    public static void load(Context context) {
        if (context != null) {
            Resources res = context.getResources();
            DisplayMetrics metrics = res.getDisplayMetrics();
            density = metrics.density;
        }
    }

    public static int dp2Px(float dpValue) {
        int px = -1;
        if (density >= 0) {
            // Adding 0.5 before the cast rounds non-negative values to the nearest pixel, so 10 dp
            // at density 2.75 is 27.5 + 0.5, giving 28 px.
            px = (int) (dpValue * density + 0.5f);
        }
        return px;
    }

    public static float dpToPx(float dpValue) {
        if (density < 0) {
            return -1;
        }
        return dpValue * density;
    }

    public static float pxToDp(float pxValue) {
        // A density of exactly 0 also returns -1 here, which avoids dividing by zero.
        if (density <= 0) {
            return -1;
        }
        return pxValue / density;
    }

    public static void setTranslucentStatusBar(Activity activity) {
        // From KitKat on, the status bar is made translucent; on older versions the window goes
        // full screen instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            activity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static Resources getDefFontResources(Context context, Resources def) {
        Configuration configNew = new Configuration();
        Configuration configDef = def.getConfiguration();
        configNew.setToDefaults();
        // fontScale is reset to the default value on def's configuration object before that
        // configuration is applied.
        configDef.fontScale = configNew.fontScale;

        Resources res = def;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // From API 17 on, a new Resources is built from that configuration; on older versions
            // def itself is updated and returned.
            res = context.createConfigurationContext(configDef).getResources();
        } else {
            res.updateConfiguration(configDef, res.getDisplayMetrics());
        }
        return res;
    }
}
