/*
 * Shows a saved picture, whose file path arrives in the EXTRA_FILE_PATH intent extra, and lets the
 * user leave or share it. The bitmap is decoded once in onCreate and reused by the share button.
 * For VIP accounts the button sends the bitmap as it is; otherwise it goes through the
 * watermarking share, with the watermark drawable chosen from the default locale's country. The
 * back and continue buttons both just finish the activity.
 */
package com.velsadex.doodledrawing.main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.velsadex.doodledrawing.Configs;
import com.velsadex.doodledrawing.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.android.SShare;

import java.util.Locale;

public class SavedActivity extends SActivityBase {
    private SShare shareHelper;
    private Bitmap resultBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved);
        allowAskScoring = true;

        shareHelper = new SShare(this);
        // If the file cannot be decoded this is null and the image view stays empty.
        resultBitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("EXTRA_FILE_PATH"));
        ((ImageView) findViewById(R.id.iv_result)).setImageBitmap(resultBitmap);

        findViewById(R.id.sib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.stb_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.stb_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Account state is read at click time, so a change made after the activity opened
                // is honored.
                if (Configs.getUserAccInfo().isVip()) {
                    shareHelper.shareImage(getString(R.string.share_to), resultBitmap);
                } else {
                    int resWaterMark;
                    if (Locale.getDefault().getCountry().equals("")) {
                        resWaterMark = R.drawable.img_watermark_cn;
                    } else if (Locale.getDefault().getCountry().equals("")) {
                        resWaterMark = R.drawable.img_watermark_tw;
                    } else {
                        resWaterMark = R.drawable.img_watermark_en;
                    }
                    shareHelper.shareImageWithWaterMark(getString(R.string.share_to), resultBitmap, resWaterMark);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set in onPause so that the fade animations apply to the transition that takes this
        // activity off screen.
        overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_fade_out);
    }
}
