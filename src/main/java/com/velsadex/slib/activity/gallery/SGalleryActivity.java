/*
 * Lets the user browse device photos and pick one, switching among three phases: the photo grid, a
 * folder list that slides down from above, and a full-screen preview with confirm and cancel
 * buttons. gotoPhase sets every view's visibility for a phase and calls folderAnim to slide the
 * folder list by its translationY. In SELECTION_SINGLE mode, opening a photo records its path in
 * the static sPathList, which callers read through getChosenPhotos after getting
 * RESULT_CODE_CONFIRM. onCreate must find all views and run both setup methods before its first
 * gotoPhase call, since gotoPhase touches each of them.
 */
package com.velsadex.slib.activity.gallery;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.MemoryCategory;
import com.bumptech.glide.Glide;
import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.info.SMediaFolderInfo;
import com.velsadex.slib.info.SMediaInfo;
import com.velsadex.slib.media.SMediaLibrary;
import com.velsadex.slib.widget.SImageButton;
import com.velsadex.slib.widget.SSidePanelInterface;
import com.velsadex.slib.widget.STextButton;
import com.velsadex.slib.widget.medialib.SMediaLibView;
import com.velsadex.slib.widget.recycleview.SRecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SGalleryActivity extends SActivityBase implements LoaderManager.LoaderCallbacks<List<SMediaInfo>> {
    private static final String TAG = "SGalleryActivity";
    private static final boolean DEBUG = false;

    public static final String EXTRA_PRIMARY_COLOR = "EXTRA_PRIMARY_COLOR";

    public static final String EXTRA_GALLERY_RESULT = "EXTRA_GALLERY_RESULT";

    /**
     * Read in onCreate with SELECTION_SINGLE as the default; only the value SELECTION_SINGLE makes
     * the click and cancel handlers write or clear sPathList.
     */
    public static final String EXTRA_SELECTION_MAX = "EXTRA_SELECTION_MAX";
        public static final int SELECTION_SINGLE = 1;
        public static final int SELECTION_GRID_NINE = 9;

    /**
     * gotoPhase treats any id it does not match as PHASE_PHOTO_LIST.
     */
    private static final int PHASE_PHOTO_LIST = 0;
    private static final int PHASE_FOLDER_LIST = 1;
    private static final int PHASE_PREVIEW = 2;

    /**
     * The result carries no Intent data; the chosen paths are read from getChosenPhotos instead.
     */
    public static final int RESULT_CODE_CONFIRM = 1;
    public static final int RESULT_CODE_CANCEL = RESULT_CANCELED;

    private int mPhaseId;
    /**
     * Stays true until the first layout pass with a nonzero width, when the folder list is pushed
     * above its own top edge.
     */
    private boolean mLayoutPending = true;
    private int mCurPhotoIndex = 0;
    /**
     * Position of the selected row in mFolderList; it doubles as SGalleryFolderItem.index, which
     * works because rows are numbered in list order.
     */
    private int mCurFolderIndex = 0;
    private int mSelMax;
    /**
     * True after a tap on the preview image has slid the confirm and cancel buttons away; entering
     * the preview clears it.
     */
    private boolean mConfirmButtonHid;

    /**
     * Static so the caller can still read it after this activity finishes; each onCreate replaces
     * it with a new empty list, and it is null before the first one.
     */
    private static List<String> sPathList;

    private STextButton mStbTitle;
    private SMediaLibView mMediaLibView;
    private SGalleryFolderRecyclerView mFolderList;
    private RelativeLayout mLayPreview;
    private ImageView mIvPhoto;
    private SImageButton mSibConfirm;
    private SImageButton mSibCancel;

    /**
     * Slides mFolderList vertically from one translationY to another over 300 ms; any animation
     * still running is cancelled first so two animators never drive translationY at once. Opening
     * passes from = -height, to = 0; closing passes the reverse.
     */
    private void folderAnim(final float from, final float to) {
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }

        mAnimatorSet = new AnimatorSet();

        Collection<Animator> animators = new ArrayList<>();
        ObjectAnimator oa;

        oa = new ObjectAnimator();
        oa.setTarget(mFolderList);
        oa.setPropertyName("translationY");
        oa.setFloatValues(from, to);
        animators.add(oa);

        mAnimatorSet.setInterpolator(new BounceInterpolator());
        mAnimatorSet.setInterpolator(new AnticipateOvershootInterpolator());
        mAnimatorSet.setDuration(300);

        mAnimatorSet.removeAllListeners();
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        mAnimatorSet.playTogether(animators);
        mAnimatorSet.start();
    }

    private AnimatorSet mAnimatorSet;

    /**
     * Launches the gallery in single-selection mode with priColor as the title bar color and a
     * fade transition; a null source does nothing.
     */
    public static void startActivityForResult(SActivityBase srcActivity, int reqCode, int priColor) {
        if (srcActivity != null) {
            Intent intent = new Intent(srcActivity, SGalleryActivity.class);
            intent.putExtra(EXTRA_PRIMARY_COLOR, priColor);
            intent.putExtra(EXTRA_SELECTION_MAX, SELECTION_SINGLE);
            srcActivity.startActivityForResult(intent, reqCode);
            srcActivity.overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_fade_out);
        }
    }

    /**
     * Seeds the folder list with just the aggregate row (index 0, empty path, no cover) so a
     * selected row exists before media loading finishes; the load callback in setupPhotoList
     * replaces it through resetData.
     */
    private void setupFolderList() {
        mFolderList = findViewById(R.id.slib_aga_srv_folder);
        mFolderList.setVisibility(View.INVISIBLE);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mFolderList.setLayoutManager(llm);

        List<SGalleryFolderItem> folderItems = new ArrayList<>();
        folderItems.add(new SGalleryFolderItem(0, "", getString(R.string.slib_aga_all_pic), 0, null));
        folderItems.get(mCurFolderIndex).selected = true;
        mFolderList.init(folderItems, new ArrayList<Integer>());
        mFolderList.setOnBlankClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoPhase(PHASE_PHOTO_LIST);
            }
        });
        mFolderList.setOnClickListener(new SRecyclerView.OnClickListener<SGalleryFolderItem>() {
            @Override
            public void onClick(SGalleryFolderItem obj, int pos, View itemView) {
                // Tapping the already selected row only closes the panel; otherwise the old row is
                // unmarked and redrawn, the new one marked, the title renamed and the grid
                // refreshed to that folder's path.
                if (!obj.selected) {
                    SGalleryFolderItem pre = mFolderList.getItem(mCurFolderIndex);
                    pre.selected = false;
                    mFolderList.setData(mCurFolderIndex, pre);

                    obj.selected = true;
                    // Using obj.index as the list position relies on the load callback numbering
                    // rows 0, 1, 2 in order with no gaps.
                    mCurFolderIndex = obj.index;
                    mFolderList.setData(mCurFolderIndex, obj);
                    mStbTitle.setText(obj.name);

                    mMediaLibView.refreshTo(obj.path);
                }
                gotoPhase(PHASE_PHOTO_LIST);
            }
        });
    }

    private void setupPhotoList() {
        mMediaLibView = findViewById(R.id.slib_aga_smv_photo);
        mMediaLibView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event to the grid, so scrolling and item clicks still
                // work; a finger lift while the folder panel is open also closes it.
                if ((event.getAction() == MotionEvent.ACTION_UP) &&
                        (mPhaseId == PHASE_FOLDER_LIST)) {
                    gotoPhase(PHASE_PHOTO_LIST);
                }
                return false;
            }
        });
        mMediaLibView.setOnBlankClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPhaseId == PHASE_FOLDER_LIST) {
                    gotoPhase(PHASE_PHOTO_LIST);
                }
            }
        });
        mMediaLibView.setOnClickListener(new SMediaLibView.OnClickListener() {
            @Override
            public void onClick(SMediaInfo smi, boolean retouch) {
                // While the folder panel is open a tap only closes it; otherwise a non-null item
                // opens the preview, records its path in single mode in place of any earlier one,
                // and loads it into mIvPhoto over a placeholder.
                if (mPhaseId == PHASE_FOLDER_LIST) {
                    gotoPhase(PHASE_PHOTO_LIST);
                } else {
                    if (smi != null) {
                        gotoPhase(PHASE_PREVIEW);
                        if (mSelMax == SELECTION_SINGLE) {
                            sPathList.clear();
                            sPathList.add(smi.path);
                        }
                        Glide.with(SGalleryActivity.this).load(smi.uri)
                                .placeholder(R.drawable.xml_gal_preview_bg)
                                .centerCrop().into(mIvPhoto);
                    }
                }
            }
        });
        mMediaLibView.initLoader(this, "", 1, new SMediaLibView.OnLoadFinished() {
            @Override
            public void onLoadFinished(SMediaLibrary smediaLib) {
                // Builds the folder rows from the loaded library: row 0 sums all counts and takes
                // its cover from the first non-empty folder, and empty folders are skipped so
                // numbering stays gapless. Example: folders holding 3, 0 and 5 items give rows 0
                // (8 items, first folder's first image), 1 (3) and 2 (5). A null folder list
                // leaves the seed row unchanged.
                if ((smediaLib.mediaFolderList != null)) {
                    List<SGalleryFolderItem> folderItems = new ArrayList<>();
                    Uri uri = null;
                    int total = 0;
                    folderItems.add(new SGalleryFolderItem(0, "", getString(R.string.slib_aga_all_pic), 0, null));
                    int k = 1;
                    for (SMediaFolderInfo folderInfo : smediaLib.mediaFolderList) {
                        if (folderInfo.mediaList.size() > 0) {
                            if (uri == null) {
                                uri = folderInfo.mediaList.get(0).uri;
                            }
                            total += folderInfo.mediaList.size();
                            folderItems.add(new SGalleryFolderItem(k++, folderInfo.path, folderInfo.getName(), folderInfo.mediaList.size(), folderInfo.mediaList.get(0).uri));
                        }
                    }
                    // The first entry represents all pictures across every folder
                    mCurFolderIndex = 0;
                    folderItems.get(0).selected = true;
                    folderItems.get(0).num = total;
                    folderItems.get(0).uri = uri;
                    mFolderList.resetData(folderItems, new ArrayList<Integer>());
                }
            }
        });
    }

    /**
     * Returns the live static list, not a copy; it is empty after a cancel in single mode and null
     * if the activity was never created.
     */
    public static List<String> getChosenPhotos() {
        return sPathList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slib_activity_gallery);

        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);

        // A fresh list per launch, so a previous pick never carries into the next result.
        sPathList = new ArrayList<>();
        mSelMax = getIntent().getIntExtra(EXTRA_SELECTION_MAX, SELECTION_SINGLE);
        // Stored in SGalleryFolderItem's static field so each folder row can tint its selected
        // background; defaults to the slib_tpv_colorTitle color.
        int primaryColor = SGalleryFolderItem.primaryColor = getIntent().getIntExtra(EXTRA_PRIMARY_COLOR,
                android.support.v4.content.ContextCompat.getColor(this, R.color.slib_tpv_colorTitle));
        // Lowers Glide's memory cache and pool limits for the many thumbnails loaded here.
        Glide.get(this).setMemoryCategory(MemoryCategory.LOW);

        mLayoutPending = true;
        RelativeLayout layout = findViewById(R.id.slib_activity_gallery);
        layout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Hide the folder list above the screen once the first layout is done
                if (mLayoutPending && (v.getWidth() > 0)) {
                    mLayoutPending = false;
                    // Minus the height places the panel fully above its own top, the closed
                    // position that gotoPhase compares against.
                    mFolderList.setTranslationY(-mFolderList.getHeight());
                }
            }
        });

        RelativeLayout layTitle = findViewById(R.id.slib_aga_lay_title);
        // Drawn last, the title bar stays on top of the folder list as that list slides down from
        // above.
        layTitle.bringToFront();
        layTitle.setBackgroundColor(primaryColor);
        View sibBack = findViewById(R.id.slib_aga_sib_back);
        sibBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mStbTitle = findViewById(R.id.slib_aga_stb_title);
        mStbTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title toggles the folder panel; from the preview it returns to the grid.
                if (mPhaseId == PHASE_PHOTO_LIST) {
                    gotoPhase(PHASE_FOLDER_LIST);
                } else {
                    gotoPhase(PHASE_PHOTO_LIST);
                }
            }
        });

        mLayPreview = findViewById(R.id.slib_aga_lay_preview);
        mLayPreview.bringToFront();
        mSibConfirm = findViewById(R.id.slib_aga_sib_confirm);
        mSibConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked path is already in sPathList, so only the result code needs setting
                // here.
                setResult(RESULT_CODE_CONFIRM);
                finish();
            }
        });
        mSibCancel = findViewById(R.id.slib_aga_sib_cancel);
        mSibCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the path recorded when the preview opened, so leaving now reports nothing
                // chosen.
                if (mSelMax == SELECTION_SINGLE) {
                    sPathList.clear();
                }
                gotoPhase(PHASE_PHOTO_LIST);
            }
        });
        mIvPhoto = findViewById(R.id.slib_aga_iv_img_preview);
        mIvPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the photo toggles the two buttons, sliding confirm out to the end edge
                // and cancel to the start edge.
                if (mConfirmButtonHid) {
                    mConfirmButtonHid = false;
                    mSibConfirm.show();
                    mSibCancel.show();
                } else {
                    mConfirmButtonHid = true;
                    mSibConfirm.hide(SSidePanelInterface.HideDirection.END);
                    mSibCancel.hide(SSidePanelInterface.HideDirection.START);
                }
            }
        });

        setupFolderList();
        setupPhotoList();

        // Default result, so leaving by the back key or the back arrow reports RESULT_CODE_CANCEL
        // unless confirm overrides it.
        setResult(RESULT_CODE_CANCEL);

        gotoPhase(PHASE_PHOTO_LIST);
    }

    /**
     * Sets mPhaseId and the matching view state; the default branch serves PHASE_PHOTO_LIST as
     * well as any unknown id.
     */
    private void gotoPhase(int id) {
        mPhaseId = id;
        switch (mPhaseId) {
            default:
                mPhaseId = PHASE_PHOTO_LIST;
                mMediaLibView.setScrollEnabled(true);
                mStbTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_dropdown_white, 0);
                // Visible but offset above its top, so the closing slide can be seen; the preview
                // phase sets it GONE.
                mFolderList.setVisibility(View.VISIBLE);
                mSibConfirm.hide(SSidePanelInterface.HideDirection.END);
                mSibCancel.hide(SSidePanelInterface.HideDirection.START);
                mLayPreview.setVisibility(View.GONE);
                // Animates closed only when the panel is not already hidden. On the first call
                // from onCreate, layout has not run, so height and translationY are both 0 and 0 >
                // -0 is false: no animation, and the layout listener moves the panel instead.
                if (mFolderList.getTranslationY() > -mFolderList.getHeight()) {
                    folderAnim(0, -mFolderList.getHeight());
                }
                break;
            case PHASE_PREVIEW:
                mConfirmButtonHid = false;
                mFolderList.setVisibility(View.GONE);
                mLayPreview.setVisibility(View.VISIBLE);
                mSibConfirm.show();
                mSibCancel.show();
                break;
            case PHASE_FOLDER_LIST:
                mMediaLibView.setScrollEnabled(false);
                mStbTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_pullup_white, 0);
                mFolderList.setVisibility(View.VISIBLE);
                mLayPreview.setVisibility(View.GONE);
                // Always starts from fully hidden; folderAnim cancels a close still in progress,
                // and the new animator starts from minus the height.
                folderAnim(-mFolderList.getHeight(), 0);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Applies the same fade pair as the launch whenever the activity pauses, which covers its
        // closing.
        overridePendingTransition(R.anim.anim_activity_fade_in, R.anim.anim_activity_fade_out);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops a running slide so it does not keep updating the folder list after destruction.
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back from the folder panel or the preview returns to the grid instead of finishing;
        // unlike the cancel button, leaving the preview this way keeps the recorded path.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (mPhaseId != PHASE_PHOTO_LIST)) {
            gotoPhase(PHASE_PHOTO_LIST);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public Loader<List<SMediaInfo>> onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<List<SMediaInfo>> loader, List<SMediaInfo> data) {
    }

    @Override
    public void onLoaderReset(Loader<List<SMediaInfo>> loader) {
    }
}
