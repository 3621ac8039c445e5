/*
 * Sets up the splash screen provided by the base class, choosing a logo by language, then starts
 * MainService half a second later.
 */
package com.velsadex.doodledrawing;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.velsadex.doodledrawing.main.MainActivity;
import com.velsadex.doodledrawing.service.MainService;
import com.velsadex.slib.activity.SStartupActivityBase;

import java.util.Locale;

public class StartupActivity extends SStartupActivityBase {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These are set before super.onCreate, so they already hold these values when the base
        // onCreate runs.
        nextActivityClass = MainActivity.class;
        versionTextViewId = R.id.tv_ver;
        textLogoViewId = R.id.iv_startup_txt_logo;

        // Any locale whose language is zh gets the Chinese logo; every other language gets the
        // English one.
        if(Locale.getDefault().getLanguage().equals("zh")) {
            textLogoResId = R.drawable.txt_logo_zh;
        } else {
            textLogoResId = R.drawable.txt_logo_en;
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_startup);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(StartupActivity.this, MainService.class);
                intent.setPackage(getApplicationInfo().packageName);
                startService(intent);
            }
        }, 500);
    }
}
