/*
 * A screen that returns the user's gender choice through the activity result code. Tapping male or
 * female sets RESULT_CODE_MALE or RESULT_CODE_FEMALE and finishes at once, while the back button
 * or any other exit keeps the cancel code set during onCreate. Callers open it with the static
 * helper, which applies a fade animation.
 */
package com.velsadex.slib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velsadex.slib.R;

public class SGenderSelActivity extends SActivityBase {
    private static final String TAG = "SGenderSelActivity";
    private static final boolean DEBUG = false;

    /**
     * CANCEL is Activity.RESULT_CANCELED (0), so a screen the system ends also reads as a cancel;
     * the selections start at Activity.RESULT_FIRST_USER (1).
     */
    public static final int RESULT_CODE_CANCEL = RESULT_CANCELED;
    public static final int RESULT_CODE_MALE = 1;
    public static final int RESULT_CODE_FEMALE = 2;

    public static final String EXTRA_GENDER_SEL_RESULT = "EXTRA_GENDER_SEL_RESULT";

    private static final int SEL_EFFECT_COLOR = 0xfff0f0f0;

    /**
     * The launch goes through SActivityBase.startActivityForResult, so the intent carries the
     * in-app tag; a null caller does nothing. The chosen code reaches the caller's
     * onActivityResult with this requestCode.
     */
    public static void startActivityForResult(SActivityBase sActivity, int requestCode) {
        if (sActivity != null) {
            Intent intent = new Intent(sActivity, SGenderSelActivity.class);
            sActivity.startActivityForResult(intent, requestCode);
            sActivity.overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_fade_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slib_activity_gender_sel);

        findViewById(R.id.slib_gsa_sib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.slib_gsa_lay_male).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped row is tinted with the opaque select colour just before the screen
                // closes.
                v.setBackgroundColor(SEL_EFFECT_COLOR);
                setResult(RESULT_CODE_MALE);
                finish();
            }
        });
        findViewById(R.id.slib_gsa_lay_female).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setBackgroundColor(SEL_EFFECT_COLOR);
                setResult(RESULT_CODE_FEMALE);
                finish();
            }
        });

        // Set last as the default, so the click handlers' later setResult calls override it.
        setResult(RESULT_CODE_CANCEL);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Requests the fade on every pause, including when the screen finishes.
        overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_fade_out);
    }
}
