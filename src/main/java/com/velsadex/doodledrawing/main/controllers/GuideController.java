/*
 * Builds the first-run guide steps for the main screen and the gallery, and registers them on the
 * activity keyed by activity class. setupGuides must run before showPendingGuide, because it fills
 * the static activity and controller fields that showPendingGuide and the click callback read
 * later. The main guide is one shared GuideInfo whose id marks its step: 0 points at the front
 * menu and 1 at the gallery entry. A click on rect 0 in step 0 rewrites it to step 1 in place.
 * Note images are picked by locale country once, when setup runs.
 */
package com.velsadex.doodledrawing.main.controllers;

import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

import com.velsadex.doodledrawing.Configs;
import com.velsadex.doodledrawing.R;
import com.velsadex.doodledrawing.main.MainActivity;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.gallery.SGalleryActivity;
import com.velsadex.slib.utils.SScreen;
import com.velsadex.slib.widget.SGuideView;

import java.util.Locale;

class GuideController {
    private static Controller controller;
    private static SActivityBase activity;
    /**
     * Each guide rect is a 45dp square inset 9dp from the side. Its bottom offset is 56dp for the
     * front menu and 283dp for the gallery entry. All four sizes are converted to pixels once, at
     * class load.
     */
    private static final float guideRectSize = SScreen.dpToPx(45);
    private static final float guideRectMargin = SScreen.dpToPx(9);
    private static final float guideRectBottom = SScreen.dpToPx(56);
    private static final float guideRectBottomTall = SScreen.dpToPx(283);
    /**
     * Every image array is indexed by lang from setupGuides: 0 for country CN, 1 for TW and 2 for
     * any other country. Each array must therefore keep that order and hold three entries.
     */
    private static final int[] guideStep1Images = {
            R.drawable.img_guide_1_cn,
            R.drawable.img_guide_1_tw,
            R.drawable.img_guide_1_en,
    };
    private static final int[] guideStep2Images = {
            R.drawable.img_guide_2_cn,
            R.drawable.img_guide_2_tw,
            R.drawable.img_guide_2_en,
    };
    private static final int[] guideStep2bImages = {
            R.drawable.img_guide_2b_cn,
            R.drawable.img_guide_2b_tw,
            R.drawable.img_guide_2b_en,
    };
    private static final int[] guideStep3Images = {
            R.drawable.img_guide_3_cn,
            R.drawable.img_guide_3_tw,
            R.drawable.img_guide_3_en,
    };
    /**
     * Both GuideInfo objects are static and reused. setupGuides overwrites their fields instead of
     * creating new objects, which is why it clears rectList before adding a rect.
     */
    private static SGuideView.GuideInfo mainGuideInfo = new SGuideView.GuideInfo();
    private static SGuideView.GuideInfo galleryGuideInfo = new SGuideView.GuideInfo();

    //======================================================================================
    // Public methods
    //======================================================================================
    static void showPendingGuide() {
        // The activity decides which registered guide is due, and nothing is opened when it
        // returns null.
        SGuideView.GuideInfo guide = activity.getGuideToBeShown();
        if (guide != null) {
            SGuideView.open(activity, guide);
        }
    }

    static void setupGuides(SActivityBase context, Controller ctrler) {
        activity = context;
        controller = ctrler;

        final int lang;
        if (Locale.getDefault().getCountry().equals("CN")) {
            lang = 0;
        } else if (Locale.getDefault().getCountry().equals("TW")) {
            lang = 1;
        } else {
            lang = 2;
        }

        // The negative coordinates are passed to SGuideView unchanged. In dp, frontMenuRect is
        // (-54, -101, -9, -56) and galleryRect is (-54, -328, -9, -283): the same square placed at
        // two heights.
        final RectF frontMenuRect = new RectF(-guideRectSize - guideRectMargin,
                -guideRectSize - guideRectBottom, -guideRectMargin, -guideRectBottom);
        final RectF galleryRect = new RectF(-guideRectSize - guideRectMargin,
                -guideRectSize - guideRectBottomTall, -guideRectMargin, -guideRectBottomTall);
        if (Configs.isInPgCtrlZone()) {
            mainGuideInfo.id = 0;
            mainGuideInfo.layoutResId = R.layout.lay_guide_step1;
            mainGuideInfo.rectList.clear();
            mainGuideInfo.rectList.add(frontMenuRect);
        } else {
            mainGuideInfo.id = 1;
            mainGuideInfo.layoutResId = R.layout.lay_guide_step2;
            mainGuideInfo.rectList.clear();
            mainGuideInfo.rectList.add(galleryRect);
        }
        mainGuideInfo.onLayoutCallback = new SGuideView.OnLayoutCallback() {
            @Override
            public void layoutDone(View layout) {
                ImageView ivNote = layout.findViewById(R.id.iv_guide_note);
                // id is read when the layout is built, not when the callback is created. So once a
                // click has moved the guide to step 1, the next layout shows the step 2 images,
                // including the second note view.
                if (mainGuideInfo.id == 0) {
                    ivNote.setImageResource(guideStep1Images[lang]);
                } else {
                    ivNote.setImageResource(guideStep2Images[lang]);

                    ivNote = layout.findViewById(R.id.iv_guide_note_b);
                    ivNote.setImageResource(guideStep2bImages[lang]);
                }
            }
        };
        mainGuideInfo.onElementClicked = new SGuideView.OnGuideElementClicked() {
            @Override
            public int onClicked(int rectIdx) {
                // Only rect 0 reacts. In step 0 it closes the guide, switches it to step 1 with
                // the gallery rect, folds the front panel and returns 1. In step 1 it opens the
                // gallery and returns 2. Any other index returns -1. The guide advances even when
                // controller is null.
                if (rectIdx == 0) {
                    SGuideView.close(activity);
                    if (mainGuideInfo.id == 0) {
                        mainGuideInfo.id = 1;
                        mainGuideInfo.layoutResId = R.layout.lay_guide_step2;
                        mainGuideInfo.rectList.clear();
                        mainGuideInfo.rectList.add(galleryRect);
                        if (controller != null) {
                            controller.foldFrontPanel();
                        }
                        return 1;
                    } else {
                        if (controller != null) {
                            controller.openGallery();
                        }
                        return 2;
                    }
                } else {
                    return -1;
                }
            }
        };

        galleryGuideInfo.id = 2;
        galleryGuideInfo.layoutResId = R.layout.lay_guide_step3;
        galleryGuideInfo.onLayoutCallback = new SGuideView.OnLayoutCallback() {
            @Override
            public void layoutDone(View layout) {
                ImageView ivNote = layout.findViewById(R.id.iv_guide_note);
                ivNote.setImageResource(guideStep3Images[lang]);
            }
        };
        galleryGuideInfo.onElementClicked = null;

        activity.clearGuideMap();
        activity.putIntoGuideMap(MainActivity.class, mainGuideInfo);
        activity.putIntoGuideMap(SGalleryActivity.class, galleryGuideInfo);
    }
}
