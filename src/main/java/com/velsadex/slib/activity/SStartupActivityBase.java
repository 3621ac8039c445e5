/*
 * A base splash screen. Subclasses set the protected fields first, then call setContentView, which
 * fills in the version text and text logo. If a next screen is set, setContentView schedules a
 * switch to it after duration milliseconds. The back key stays blocked until that switch runs. A
 * launch that merely brings an existing task to the front finishes at once, and onDestroy drops
 * any pending switch.
 */
package com.velsadex.slib.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.utils.SScreen;

public class SStartupActivityBase extends AppCompatActivity {
    static final String TAG = "SStartupActivityBase";
    static final boolean DEBUG = false;

    /**
     * One second, in milliseconds.
     */
    private static final int DEFAULT_DURATION = 1000;

    protected boolean fullscreen = false;
    protected boolean disableBackKey = false;

    protected Class<?> nextActivityClass = null;
    protected int versionTextViewId = 0;
    protected int textLogoViewId = 0;
    protected int textLogoResId = 0;
    protected int duration = DEFAULT_DURATION;

    // Handler() binds to the calling thread's looper, so the delayed switch runs on the UI thread.
    private final Handler mHandler = new Handler();

    @Override
    public Resources getResources() {
        // Unlike SActivityBase, this offers no opt-out: resources always pass through
        // SScreen.getDefFontResources.
        return SScreen.getDefFontResources(this, super.getResources());
    }

    @Override
    protected void onCreate(Bundle saveState) {
        // requestWindowFeature must come before super.onCreate, so subclasses must set fullscreen
        // before calling it.
        if (fullscreen) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);//set Full screen.
        }

        super.onCreate(saveState);

        // Example: relaunching the app while its task already exists sets this flag, so the splash
        // closes without being shown again.
        boolean isInTasksTop = (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0;
        if (isInTasksTop) {    //判断当前activity是否在栈顶
            finish();
        } else {
            // Back is blocked only for a splash that actually shows.
            disableBackKey = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash that is finished or recreated must not switch screens any more.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (disableBackKey) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // A zero id skips this step; a nonzero id must exist in the layout just set.
        if (versionTextViewId != 0) {
            String version = SAppInfo.getVer(this);
            TextView versionView = findViewById(versionTextViewId);
            versionView.setText(version);
        }

        if (textLogoViewId != 0 && textLogoResId != 0) {
            ImageView logoView = findViewById(textLogoViewId);
            logoView.setImageResource(textLogoResId);
        }

        //to automatically turn into the next activity
        if (nextActivityClass != null) {
            // A non-positive duration, such as 0 or -5, falls back to 1000 ms.
            if (duration <= 0) duration = DEFAULT_DURATION;

            mHandler.postDelayed(new Runnable() {
                public void run() {
                    Intent nextIntent = new Intent(SStartupActivityBase.this, nextActivityClass);
                    startActivity(nextIntent);

                    disableBackKey = false; //允许返回键

                    overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_fade_out);

                    // Finishing removes the splash from the back stack, so back from the next
                    // screen does not return here.
                    finish();
                }
            }, duration);
        }
    }
}
