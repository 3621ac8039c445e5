/*
 * Main activity. It sets base-class flags, status bar style, requested permissions and ad
 * resources, and copies the ad resource ids into Configs. It then inflates the main layout and
 * builds a Controller that receives activity results, is released on destroy, and gets the first
 * chance to handle the back key.
 */
package com.velsadex.doodledrawing.main;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.velsadex.doodledrawing.Configs;
import com.velsadex.doodledrawing.R;
import com.velsadex.doodledrawing.main.controllers.Controller;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.utils.SScreen;

public class MainActivity extends SActivityBase {
    private Controller controller;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        controller.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These flags and the status bar setting are assigned before super.onCreate runs.
        allowAskAccSecurity = true;
        allowAskScoring = true;
        allowLaunchAdActivity = false;

        SScreen.setTranslucentStatusBar(this);

        super.onCreate(savedInstanceState);

        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.INTERNET);
        permissionList.add(Manifest.permission.ACCESS_NETWORK_STATE);

        adLogoResId = R.drawable.img_logo;
        adTextLogoResId = R.drawable.txt_logo_en;
        adSloganResId = R.string.ad_slogan;
        Configs.setAdLogoResId(adLogoResId);
        Configs.setAdTextLogoResId(adTextLogoResId);
        Configs.setAdSloganResId(adSloganResId);

        setContentView(R.layout.activity_main);
        // The controller is built after setContentView, so the layout is already inflated when it
        // is constructed.
        controller = new Controller(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // release runs after super.onDestroy, at the end of teardown.
        controller.release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean r = true;
        // If the controller does not consume the back key, the task moves to the background
        // instead of finishing. Back always returns true, and other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!controller.onBackPressed())
                moveTaskToBack(false);
        } else
            r = super.onKeyDown(keyCode, event);
        return r;
    }
}
