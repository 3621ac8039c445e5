/*
 * Runs the main drawing screen. It finds the activity's views, attaches listeners to them and
 * sends user actions to nine tool controllers kept at fixed indices in one array. Setup runs in
 * order: the constructor calls initViews, which calls setupLayout once the main layout has a
 * width; setupLayout builds the panels and posts a delayed task that restores the front or back
 * panel from Configs. Callbacks from the canvas enable the undo, redo and layer buttons, keep
 * Configs in step and switch the active tool to match a selected element. The fields currentTool
 * and activePanel are shared by every handler, and the fold animations chain the front, back and
 * sub panels through their finished callbacks. The activity has to forward onActivityResult and
 * onBackPressed to this class and call release.
 */
package com.velsadex.doodledrawing.main.controllers;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velsadex.doodledrawing.Configs;
import com.velsadex.doodledrawing.R;
import com.velsadex.doodledrawing.main.DoodleCanvasView;
import com.velsadex.doodledrawing.main.FgButtonBox;
import com.velsadex.doodledrawing.main.PicLayersView;
import com.velsadex.doodledrawing.main.SizeDemoWindow;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.account.SAccountActivity;
import com.velsadex.slib.activity.gallery.SGalleryActivity;
import com.velsadex.slib.activity.photo.SPhotoActivity;
import com.velsadex.slib.widget.SButtonBox;
import com.velsadex.slib.widget.SColorBar;
import com.velsadex.slib.widget.SImageButton;
import com.velsadex.slib.widget.SImageOption;
import com.velsadex.slib.widget.SOnEffectPlaying;
import com.velsadex.slib.widget.SOnOptionSelected;
import com.velsadex.slib.widget.SOnWindowClosed;
import com.velsadex.slib.widget.SPanel;
import com.velsadex.slib.widget.SPromptWindow;
import com.velsadex.slib.widget.SSidePanelInterface;
import com.velsadex.slib.widget.STextEditor;
import com.velsadex.slib.widget.doodleview.SDoodlePaint;

import java.io.File;

/**
 * Each tool controller is built with this instance. The package-private methods near the end of
 * the class are the hooks that code in this package can call.
 */
public class Controller {
    /**
     * These fields are package-private, unlike most fields here, so other classes in this package
     * can reach the two color bars directly.
     */
    SColorBar backgroundColorBar, pgColorBar;
    DoodleCanvasView canvasView;
    SizeDemoWindow sizeDemoWindow;
    /**
     * Created in initViews and owned by this class; release() releases it.
     */
    ImageSaveController saver;

    /**
     * Stays true until setupLayout has run once. The layout-change listener checks it, so panels
     * are never set up twice even though that listener stays registered.
     */
    private boolean layoutPending = true;
    /**
     * Stays null until setupLayout runs, which is why release() checks it before removing the
     * posted task.
     */
    private Handler handler;
    /**
     * The slot order is fixed by initViews: 0 to 2 are background tools (palette, hotspot,
     * clipping) and 3 to 8 are playground tools. The checks "< 3" and ">= 3" throughout this class
     * depend on that split.
     */
    private BaseController[] tools = new BaseController[9];
    /**
     * Index into tools, or -1 when no tool is running. Both color bar listeners ignore color
     * changes while it is -1.
     */
    private int currentTool = -1;
    /**
     * Tells the fold callbacks what to open next. Null means the user is switching between the
     * front and back panels; otherwise this panel is reopened after the sub panel folds. While it
     * is set, folding the front or back panel opens the sub panel instead.
     */
    private SButtonBox activePanel;
    private FgButtonBox frontPanel;
    private SButtonBox backPanel, subPanel;

    private RelativeLayout mainLayout;
    private SActivityBase activity;
    /**
     * Created lazily and then reused, so a new message replaces the one on screen instead of
     * queueing behind it.
     */
    private Toast toast;
    private SImageButton accountButton, saveButton, layerButton, undoButton, redoButton;
    private SImageButton reverseUndoButton, reverseRedoButton;
    private SPanel sidePanel;
    private PicLayersView picLayersView;

    public Controller(SActivityBase act) {
        activity = act;
        initViews();
    }

    /**
     * Looks up the message string and, when warnKey is not empty, replaces every occurrence of it
     * with warnValue. For example, with 47 elements the out-of-space message has "X" replaced by
     * "3". An empty warnKey leaves the text as it is.
     */
    private void showToast(int msgId, int msgColor, String warnKey, String warnValue) {
        if (toast == null) toast = Toast.makeText(activity, "", Toast.LENGTH_LONG);
        String msg = activity.getString(msgId);
        if (!warnKey.isEmpty()) msg = msg.replace(warnKey, warnValue);
        toast.setText(msg);
        View view = toast.getView();
        // A text toast has no view from Android 11 on (targetSdk 30+); the color then stays the
        // system's.
        if (view != null) {
            TextView textView = (TextView) view.findViewById(android.R.id.message);
            textView.setTextColor(msgColor);
        }
        toast.show();
    }

    /**
     * A deferred action that confirmSaveThen runs once the user has dealt with the save prompt.
     */
    private interface Callback {
        void run();
    }

    /**
     * When the canvas has unsaved changes, asks whether to save before running callback. The first
     * button saves and runs callback only after the save window closes. Any other answer runs
     * callback straight away. With no changes, callback runs at once. If getOutputBitmap returns
     * null after the user picks save, nothing is saved and callback does not run.
     */
    private void confirmSaveThen(final Callback callback) {
        if (canvasView.isModified()) {
            SPromptWindow window = new SPromptWindow(mainLayout);
            window.setupPic(R.drawable.img_rabbit_surprised);
            // The third button gets an empty label, so the prompt offers two real choices.
            window.setupButtons(activity.getString(R.string.save), SPromptWindow.BUTTON_HIGHLIGHT,
                    activity.getString(R.string.no_need), SPromptWindow.BUTTON_HIGHLIGHT,
                    "", SPromptWindow.BUTTON_HIGHLIGHT);
            window.setOnWindowClosed(new SOnWindowClosed() {
                @Override
                public void onClosed(int answer) {
                    if (answer == SPromptWindow.ANSWER_BUTTON1) {
                        Bitmap bmp = canvasView.getOutputBitmap();
                        if (bmp != null) saver.saveBitmapWithWindow(bmp, new SOnWindowClosed() {
                            @Override
                            public void onClosed(int result) {
                                // Runs whatever result code the save window reports.
                                Toast.makeText(activity, activity.getString(R.string.saved), Toast.LENGTH_SHORT).show();
                                // Clearing the flags stops the next confirmSaveThen call from
                                // prompting again for the same content.
                                canvasView.clearModifiedFlags();
                                if (callback != null) callback.run();
                            }
                        });
                    } else {
                        if (callback != null) callback.run();
                    }
                }
            });
            window.open(SPromptWindow.TYPE_SIMPLE, activity.getString(R.string.may_lost_suggest_save), null);
        } else {
            if (callback != null) callback.run();
        }
    }

    private void finishTool(final boolean ok) {
        // OK and cancel only end background tools (indices 0 to 2). A playground tool stays active,
        // but the sub panel still folds.
        if (currentTool >= 0 && currentTool < 3) {
            tools[currentTool].stop(ok);
            // Setting this back to -1 makes both color bars ignore changes until another tool is
            // selected.
            currentTool = -1;
        }
        // Folding the sub panel fires its finished callback, which reopens activePanel, or the
        // back panel when activePanel is null.
        subPanel.foldUp();
    }

    /**
     * Switches to the tool at toolIndex. Selecting the tool that is already current, or an index
     * outside 0 to 8, does nothing, so tapping the same option again does not restart the tool.
     */
    private void selectTool(final int toolIndex) {
        if (toolIndex != currentTool && toolIndex >= 0 && toolIndex < tools.length) {
            if (toolIndex < 3) { // background
                // activePanel is still the back panel at this point, so its finished callback
                // opens the sub panel with the OK and cancel buttons for this background tool. The
                // running playground tool is not stopped on this path.
                backPanel.foldUp();
            } else { // playground
                // A selected canvas element is dropped before the tool changes.
                canvasView.clearSelection();
                // Playground tools replace one another directly, so the running one, if any, is
                // stopped before the switch.
                if (currentTool >= 0) tools[currentTool].stop(true);
                // The playground tool index is persisted so that showEditorControls restores the
                // same tool next time.
                Configs.setPgCtrlZoneIndex(toolIndex);
            }
            currentTool = toolIndex;
            tools[currentTool].start();
        }
    }

    /**
     * The order matters. Views are bound before any listener that uses them, and tools[] is filled
     * before layout can run setupLayout and the panel task, which index into it. If activity is
     * null, every field stays null.
     */
    private void initViews() {
        if (activity == null) return;

        GuideController.setupGuides(activity, this);

        // main layout
        mainLayout = (RelativeLayout)activity.findViewById(R.id.lay_main);

        // save controller
        saver = new ImageSaveController(activity, mainLayout);

        // main buttons
        accountButton = (SImageButton)activity.findViewById(R.id.sib_account);
        accountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SAccountActivity.startActivity(activity, R.drawable.login_logo_doodledrawing, R.string.app_slogan);
            }
        });

        saveButton = (SImageButton)activity.findViewById(R.id.sib_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves and opens the current output. The modified flags are cleared right after
                // the call, whatever the save outcome.
                Bitmap bmp = canvasView.getOutputBitmap();
                saver.saveBitmapAndOpen(bmp);
                canvasView.clearModifiedFlags();
            }
        });

        // side panel
        sidePanel = (SPanel)activity.findViewById(R.id.spn_panel);
        sidePanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the side panel closes the size preview window.
                sizeDemoWindow.hideWindow();
            }
        });

        // canvas views
        canvasView = (DoodleCanvasView)activity.findViewById(R.id.dcv_canvas);
        canvasView.setEnabled(false);
        canvasView.setOnContentChangedListener(new DoodleCanvasView.ContentChangedListener() {
            @Override
            public void onHistoryChanged(int tabIndex, int undoReferences, int elementCount) {
                // Tab 1 is the playground (editor) tab, chosen in showEditorControls. Any other tab
                // reports to the reverse undo and redo buttons.
                if (tabIndex == 1) {
                    // Undo is enabled exactly when undoReferences is above zero.
                    if (undoReferences > 0) {
                        undoButton.setEnabled(true);
                    } else {
                        undoButton.setEnabled(false);
                    }

                    // 50 elements is treated as the limit. At 45 to 49 the layer button turns
                    // yellow and a toast shows how many are left (50 − 47 = 3). At 50 or more it
                    // turns red and a no-space toast shows. Below 45 any toast is cancelled. With
                    // no elements the button is disabled.
                    if (elementCount > 0) {
                        layerButton.setEnabled(true);
                        if (elementCount >= 50) {
                            layerButton.setImageResource(R.drawable.btn_layer_r);
                            showToast(R.string.no_space, android.support.v4.content.ContextCompat.getColor(activity, R.color.colorLayerEmpty), "", "");
                        } else if (elementCount >= 45) {
                            layerButton.setImageResource(R.drawable.btn_layer_y);
                            showToast(R.string.out_of_space, android.support.v4.content.ContextCompat.getColor(activity, R.color.colorLayerAlert), "X", String.valueOf(50 - elementCount));
                        } else {
                            layerButton.setImageResource(R.drawable.btn_layer);
                            hideToast();
                        }
                    } else {
                        layerButton.setImageResource(R.drawable.btn_layer);
                        layerButton.setEnabled(false);
                    }

                    // Every history change disables redo. The redo click handler re-enables undo
                    // after canvasView.redo returns, and the undo click handler re-enables redo
                    // after canvasView.undo returns, so if this callback fires during those calls
                    // the handler's later setEnabled wins.
                    redoButton.setEnabled(false);
                } else {
                    if (undoReferences > 0) {
                        reverseUndoButton.setEnabled(true);
                    } else {
                        reverseUndoButton.setEnabled(false);
                    }

                    reverseRedoButton.setEnabled(false);
                }
            }

            @Override
            public void onElementSelected(int tabIndex, SDoodlePaint paint) {
                if (tabIndex == 1) {
                    int tool = currentTool;
                    // Mosaic and magnifier elements carry no drawing color, so they leave the
                    // stored playground color as it is.
                    if (!paint.is(SDoodlePaint.PainterType.MOSAIC_BRUSH) &&
                            !paint.is(SDoodlePaint.PainterType.MOSAIC_CIRCLE) &&
                            !paint.is(SDoodlePaint.PainterType.MOSAIC_RECT) &&
                            !paint.is(SDoodlePaint.PainterType.MAGNIFIER)) {
                        Configs.setPgColor(paint.color);
                    }

                    // Stays -1 for painter types with no playground tool, such as MOSAIC_CIRCLE or
                    // the fill types. In that case the running tool is left alone.
                    int matchedTool = -1;
                    if (paint.is(SDoodlePaint.PainterType.BRUSH)) {
                        Configs.setBrushLineWidth(paint.size);
                        // Any positive stroke width is stored only as a flag that stroke is on.
                        Configs.setBrushStroke(paint.stroke > 0);
                        currentTool = 3;
                        matchedTool = 3;
                        ((SImageOption)activity.findViewById(R.id.sio_brush)).select();
                    } else if (paint.is(SDoodlePaint.PainterType.ARROW_CHIC)) {
                        // The arrow type numbers 0 to 3 follow the order chic, thick, thin, pin.
                        Configs.setArrowType(0);
                        Configs.setArrowSize(paint.size);
                        Configs.setArrowStroke(paint.stroke > 0);
                        currentTool = 4;
                        matchedTool = 4;
                        ((SImageOption)activity.findViewById(R.id.sio_arrows)).select();
                    } else if (paint.is(SDoodlePaint.PainterType.ARROW_THICK)) {
                        Configs.setArrowType(1);
                        Configs.setArrowSize(paint.size);
                        Configs.setArrowStroke(paint.stroke > 0);
                        currentTool = 4;
                        matchedTool = 4;
                        ((SImageOption)activity.findViewById(R.id.sio_arrows)).select();
                    } else if (paint.is(SDoodlePaint.PainterType.ARROW_THIN)) {
                        Configs.setArrowType(2);
                        Configs.setArrowSize(paint.size);
                        Configs.setArrowStroke(paint.stroke > 0);
                        currentTool = 4;
                        matchedTool = 4;
                        ((SImageOption)activity.findViewById(R.id.sio_arrows)).select();
                    } else if (paint.is(SDoodlePaint.PainterType.ARROW_PIN)) {
                        Configs.setArrowType(3);
                        Configs.setArrowSize(paint.size);
                        Configs.setArrowStroke(paint.stroke > 0);
                        currentTool = 4;
                        matchedTool = 4;
                        ((SImageOption)activity.findViewById(R.id.sio_arrows)).select();
                    } else if (paint.is(SDoodlePaint.PainterType.TEXT)) {
                        // The text type numbers 0 to 2 follow the order plain, GB, WB.
                        Configs.setTextType(0);
                        Configs.setTextSize(paint.size);
                        Configs.setTextStroke(paint.stroke > 0);
                        currentTool = 5;
                        matchedTool = 5;
                        ((SImageOption)activity.findViewById(R.id.sio_text)).select();
                    } else if (paint.is(SDoodlePaint.PainterType.TEXT_GB)) {
                        Configs.setTextType(1);
                        Configs.setTextSize(paint.size);
                        Configs.setTextStroke(paint.stroke > 0);
                        currentTool = 5;
                        matchedTool = 5;
                        ((SImageOption)activity.findViewById(R.id.sio_text)).select();
                    } else if (paint.is(SDoodlePaint.PainterType.TEXT_WB)) {
                        Configs.setTextType(2);
                        Configs.setTextSize(paint.size);
                        Configs.setTextStroke(paint.stroke > 0);
                        currentTool = 5;
                        matchedTool = 5;
                        ((SImageOption)activity.findViewById(R.id.sio_text)).select();
                    } else if (paint.is(SDoodlePaint.PainterType.RECT)) {
                        // The shape type numbers 0 to 3 follow the order rect, round rect, circle,
                        // line. All four map to tool 6.
                        Configs.setShapeType(0);
                        Configs.setShapeLineWidth(paint.size);
                        Configs.setShapeStroke(paint.stroke > 0);
                        currentTool = 6;
                        matchedTool = 6;
                        ((SImageOption)activity.findViewById(R.id.sio_frame)).select();
                    } else if (paint.is(SDoodlePaint.PainterType.ROUND_RECT)) {
                        Configs.setShapeType(1);
                        Configs.setShapeLineWidth(paint.size);
                        Configs.setShapeStroke(paint.stroke > 0);
                        currentTool = 6;
                        matchedTool = 6;
                        ((SImageOption)activity.findViewById(R.id.sio_frame)).select();
                    } else if (paint.is(SDoodlePaint.PainterType.CIRCLE)) {
                        Configs.setShapeType(2);
                        Configs.setShapeLineWidth(paint.size);
                        Configs.setShapeStroke(paint.stroke > 0);
                        currentTool = 6;
                        matchedTool = 6;
                        ((SImageOption)activity.findViewById(R.id.sio_frame)).select();
                    } else if (paint.is(SDoodlePaint.PainterType.LINE)) {
                        Configs.setShapeType(3);
                        Configs.setShapeLineWidth(paint.size);
                        Configs.setShapeStroke(paint.stroke > 0);
                        currentTool = 6;
                        matchedTool = 6;
                        ((SImageOption)activity.findViewById(R.id.sio_frame)).select();
                    } else if (paint.is(SDoodlePaint.PainterType.MOSAIC_BRUSH)) {
                        // Only the brush (0) and rect (1) mosaic types are handled here. A
                        // MOSAIC_CIRCLE element keeps the current tool.
                        Configs.setMosaicType(0);
                        Configs.setMosaicUnit(paint.mosaicUnit);
                        Configs.setMosaicSize(paint.mosaicSize);
                        currentTool = 7;
                        matchedTool = 7;
                        ((SImageOption)activity.findViewById(R.id.sio_mosaic)).select();
                    } else if (paint.is(SDoodlePaint.PainterType.MOSAIC_RECT)) {
                        Configs.setMosaicType(1);
                        Configs.setMosaicUnit(paint.mosaicUnit);
                        Configs.setMosaicSize(paint.mosaicSize);
                        currentTool = 7;
                        matchedTool = 7;
                        ((SImageOption)activity.findViewById(R.id.sio_mosaic)).select();
                    } else if (paint.is(SDoodlePaint.PainterType.MAGNIFIER)) {
                        // For a magnifier, the paint's size value is stored as the magnifier
                        // scale.
                        Configs.setMagnifierScale(paint.size);
                        currentTool = 8;
                        matchedTool = 8;
                        ((SImageOption)activity.findViewById(R.id.sio_magnifier)).select();
                    }

                    currentTool = tool;
                    // Even when matchedTool equals the running tool, that tool is stopped and
                    // started again.
                    if (matchedTool >= 0) {
                        tools[currentTool].stop(true);
                        Configs.setPgCtrlZoneIndex(matchedTool);
                        currentTool = matchedTool;
                        tools[currentTool].start();
                    }
                } else {
                    // Any other tab is the background tab. Only the hotspot tool (index 1) reacts:
                    // brush maps to type 0, fill circle to 1 and fill rect to 2. The tool is not
                    // started, only told to apply its paint.
                    int matchedTool = -1;

                    if (paint.is(SDoodlePaint.PainterType.BRUSH)) {
                        Configs.setHotspotType(0);
                        matchedTool = 1;
                    } else if (paint.is(SDoodlePaint.PainterType.FILL_RECT)) {
                        Configs.setHotspotType(2);
                        matchedTool = 1;
                    } else if (paint.is(SDoodlePaint.PainterType.FILL_CIRCLE)) {
                        Configs.setHotspotType(1);
                        matchedTool = 1;
                    }

                    // The cast depends on tools[1] being a ColorBarController.
                    if (matchedTool >= 0) ((ColorBarController)tools[matchedTool]).applyPaint();
                }
            }
        });
        sizeDemoWindow = (SizeDemoWindow)activity.findViewById(R.id.sdw_size_demo);

        // color bars
        backgroundColorBar = (SColorBar)activity.findViewById(R.id.scb_bg_color_bar);
        // A null result keeps the colors the bar already has.
        int[] bgColors = Configs.getBgColorBarColors(16);
        if (bgColors != null) backgroundColorBar.setColors(bgColors);
        backgroundColorBar.setOnColorChangedListener(new SColorBar.OnColorChangedListener() {
            @Override
            public void colorChanged(int color) {
                // The new color goes to whichever tool is current. The background bar stores it as
                // the background color and the playground bar as the playground color.
                if (currentTool >= 0) {
                    tools[currentTool].setColor(color);
                    Configs.setBgColor(color);
                }
            }
        });
        backgroundColorBar.setOnColorSetChangedListener(new SColorBar.OnColorSetChangedListener() {
            @Override
            public void colorSetChanged(int[] colors) {
                // Stores the user's edited color set so the next initViews can load it.
                Configs.setBgColorBarColors(colors);
            }
        });

        pgColorBar = (SColorBar)activity.findViewById(R.id.scb_pg_color_bar);
        int[] pgColors = Configs.getPgColorBarColors(16);
        if (pgColors != null) pgColorBar.setColors(pgColors);
        pgColorBar.setOnColorChangedListener(new SColorBar.OnColorChangedListener() {
            @Override
            public void colorChanged(int color) {
                if (currentTool >= 0) {
                    tools[currentTool].setColor(color);
                    Configs.setPgColor(color);
                }
            }
        });
        pgColorBar.setOnColorSetChangedListener(new SColorBar.OnColorSetChangedListener() {
            @Override
            public void colorSetChanged(int[] colors) {
                Configs.setPgColorBarColors(colors);
            }
        });

        // Reset here so no color change is routed before the tools below exist.
        currentTool = -1;

        /** the tool indexes below are used throughout this class, keep their order */
        tools[0] = new PaletteController(this);
        tools[1] = new HotspotController(this);
        tools[2] = new ClippingController(this);
        tools[3] = new BrushController(this);
        tools[4] = new ArrowController(this);
        tools[5] = new TextZoneController(this);
        tools[6] = new FrameController(this);
        tools[7] = new MosaicController(this);
        tools[8] = new MagnifierController(this);

        picLayersView = (PicLayersView)activity.findViewById(R.id.lay_pic_layers);
        picLayersView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the layer view closes it.
                picLayersView.hideLayers();
            }
        });
        layerButton = (SImageButton)activity.findViewById(R.id.sib_layer);
        layerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The canvas's current element lists are passed in. Each listener callback maps to
                // one canvas operation, with elements addressed by paint index.
                picLayersView.showLayers(canvasView.getPaintInfoList(), canvasView.getPaintDisplayIdList(), new PicLayersView.LayerActionListener() {
                    @Override
                    public void onAllDeleted() {
                        canvasView.clearAll();
                    }
                    @Override
                    public void onBringToFront(int paintIndex) {
                        canvasView.bringElementToFront(paintIndex);
                    }
                    @Override
                    public void onDelete(int paintIndex) {
                        canvasView.deleteElement(paintIndex);
                    }
                });
            }
        });
        undoButton = (SImageButton)activity.findViewById(R.id.sib_undo);
        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // undo() tells whether more undo steps remain, and that value decides the undo
                // button. Redo is enabled because something was just undone.
                boolean ret = canvasView.undo();
                undoButton.setEnabled(ret);
                redoButton.setEnabled(true);
            }
        });
        redoButton = (SImageButton)activity.findViewById(R.id.sib_redo);
        redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean ret = canvasView.redo();
                redoButton.setEnabled(ret);
                undoButton.setEnabled(true);
            }
        });
        // The reverse undo and redo buttons act on the same canvas while a tab other than 1 is
        // active. Their state comes from the else branch of onHistoryChanged.
        reverseUndoButton = (SImageButton)activity.findViewById(R.id.sib_r_undo);
        reverseUndoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean ret = canvasView.undo();
                reverseUndoButton.setEnabled(ret);
                reverseRedoButton.setEnabled(true);
            }
        });
        reverseRedoButton = (SImageButton)activity.findViewById(R.id.sib_r_redo);
        reverseRedoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean ret = canvasView.redo();
                reverseRedoButton.setEnabled(ret);
                reverseUndoButton.setEnabled(true);
            }
        });

        // If the main layout already has a width, setup runs now. Otherwise it waits for the first
        // layout pass that gives the layout a width.
        if (mainLayout.getWidth() > 0) {
            layoutPending = false;
            setupLayout();
        } else {
            layoutPending = true;
        }
        mainLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (layoutPending && mainLayout.getWidth() > 0) {
                    layoutPending = false;
                    setupLayout();
                }
            }
        });

        // attach the text input editor to the canvas
        canvasView.setup((STextEditor)activity.findViewById(R.id.ste_input));
    }

    /**
     * Builds the panels and then posts showPanelTask 100 ms later. The Handler is bound to the
     * looper of the calling thread.
     */
    private void setupLayout() {
        setupPanels();

        handler = new Handler();
        handler.postDelayed(showPanelTask, 100);
    }

    /**
     * Gets every panel ready: starting visibility, which button each panel belongs to, the
     * fold-animation chain and all tool click handlers. activePanel, which these callbacks read
     * and write, is first set by showPanelTask.
     */
    private void setupPanels() {
        if (activity == null) return;

        // side panel
        sidePanel.hide(SSidePanelInterface.HideDirection.BOTTOM);

        // floating button
        SImageButton fullScreenButton = (SImageButton)activity.findViewById(R.id.sib_fullscreen);
        // The fullscreen button starts hidden toward the start edge.
        fullScreenButton.hide(SSidePanelInterface.HideDirection.START);

        // panel menu buttons
        SImageButton frontMenuBtn = (SImageButton)activity.findViewById(R.id.sib_front_menu);
        SImageButton backMenuBtn = (SImageButton)activity.findViewById(R.id.sib_back_menu);

        SImageButton okBtn = (SImageButton)activity.findViewById(R.id.sib_ok);
        SImageButton cancelBtn = (SImageButton)activity.findViewById(R.id.sib_cancel);

        frontPanel = (FgButtonBox)activity.findViewById(R.id.sbb_front_panel);
        backPanel = (SButtonBox)activity.findViewById(R.id.sbb_back_panel);
        subPanel = (SButtonBox)activity.findViewById(R.id.sbb_sub_panel);

        // The front menu button is tied to the front panel. The other arguments are passed through
        // unchanged to SButtonBox.setup.
        frontPanel.setup(frontMenuBtn, false, true, true, 300);
        frontPanel.setOnEffectPlaying(new SOnEffectPlaying() {
            @Override
            public void finished() {
                // When a fold finishes, the panel hides and the next one unfolds: the back panel
                // if activePanel is null, otherwise the sub panel. When an unfold finishes, the
                // front panel becomes active.
                if (frontPanel.isFolded()) { // just folded up
                    frontPanel.setVisibility(View.INVISIBLE);

                    if (activePanel == null) { // just open the back panel
                        backPanel.setVisibility(View.VISIBLE);
                        backPanel.unfold();
                    } else { // just open the sub panel
                        subPanel.setVisibility(View.VISIBLE);
                        subPanel.unfold();
                    }
                } else {
                    // The front panel has just opened, so the playground zone is entered and
                    // persisted.
                    activePanel = frontPanel;
                    Configs.setInPgCtrlZone(true);
                    showEditorControls();
                }
            }
        });

        backPanel.setup(backMenuBtn, false, true, true, 300);
        backPanel.setOnEffectPlaying(new SOnEffectPlaying() {
            @Override
            public void finished() {
                if (backPanel.isFolded()) {
                    backPanel.setVisibility(View.INVISIBLE);

                    if (activePanel == null) {
                        frontPanel.setVisibility(View.VISIBLE);
                        frontPanel.unfold();
                    } else {
                        subPanel.setVisibility(View.VISIBLE);
                        subPanel.unfold();
                    }
                } else {
                    // The back panel has just opened, so the playground zone flag is cleared and
                    // any guide held back is shown now.
                    activePanel = backPanel;
                    Configs.setInPgCtrlZone(false);
                    GuideController.showPendingGuide();
                }
            }
        });

        // The sub panel is tied to the OK button. The cancel button only gets a click listener.
        subPanel.setup(okBtn, false, true, true, 300);
        subPanel.setOnEffectPlaying(new SOnEffectPlaying() {
            @Override
            public void finished() {
                if (subPanel.isFolded()) {
                    subPanel.setVisibility(View.INVISIBLE);

                    if (activePanel == null) {
                        backPanel.setVisibility(View.VISIBLE);
                        backPanel.unfold();
                    } else {
                        activePanel.setVisibility(View.VISIBLE);
                        activePanel.unfold();
                    }
                } else {
                    // Each time the sub panel finishes opening, the reverse undo and redo buttons
                    // start out disabled. onHistoryChanged enables them again when history
                    // changes.
                    reverseRedoButton.setEnabled(false);
                    reverseUndoButton.setEnabled(false);
                }
            }
        });
        // The sub panel starts at its minimum state and hidden. The back panel's fold callback
        // reveals it when a background tool is chosen.
        subPanel.showMin();
        subPanel.setVisibility(View.INVISIBLE);

        frontMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                foldFrontPanel();
            }
        });
        backMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                foldBackPanel();
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishTool(true);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishTool(false);
            }
        });

        activity.findViewById(R.id.sib_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSaveThen(new Callback() {
                    @Override
                    public void run() {
                        startGalleryPick();
                    }
                });
            }
        });
        activity.findViewById(R.id.sib_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSaveThen(new Callback() {
                    @Override
                    public void run() {
                        startCamera();
                    }
                });
            }
        });

        // palette tools sibs
        activity.findViewById(R.id.sib_color_bg).setOnClickListener(new View.OnClickListener() {
            // Background color and clipping ask to save first, through confirmSaveThen. Hotspot
            // selection below does not.
            @Override
            public void onClick(View v) {
                confirmSaveThen(new Callback() {
                    @Override
                    public void run() {
                        selectTool(0);
                    }
                });
            }
        });
        activity.findViewById(R.id.sib_hotspot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTool(1);
            }
        });
        activity.findViewById(R.id.sib_clipping).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSaveThen(new Callback() {
                    @Override
                    public void run() {
                        selectTool(2);
                    }
                });
            }
        });

        // playground tools options
        ((SImageOption)activity.findViewById(R.id.sio_brush)).setOnOptionSelected(new SOnOptionSelected() {
            @Override
            public void onOptionSelected(View v) {
                selectTool(3);
            }
        });
        ((SImageOption)activity.findViewById(R.id.sio_arrows)).setOnOptionSelected(new SOnOptionSelected() {
            @Override
            public void onOptionSelected(View v) {
                selectTool(4);
            }
        });
        ((SImageOption)activity.findViewById(R.id.sio_text)).setOnOptionSelected(new SOnOptionSelected() {
            @Override
            public void onOptionSelected(View v) {
                selectTool(5);
            }
        });
        ((SImageOption)activity.findViewById(R.id.sio_frame)).setOnOptionSelected(new SOnOptionSelected() {
            @Override
            public void onOptionSelected(View v) {
                selectTool(6);
            }
        });
        ((SImageOption)activity.findViewById(R.id.sio_mosaic)).setOnOptionSelected(new SOnOptionSelected() {
            @Override
            public void onOptionSelected(View v) {
                selectTool(7);
            }
        });
        ((SImageOption)activity.findViewById(R.id.sio_magnifier)).setOnOptionSelected(new SOnOptionSelected() {
            @Override
            public void onOptionSelected(View v) {
                selectTool(8);
            }
        });
    }

    /**
     * Runs once, after the delay set in setupLayout. release() removes it if it is still pending.
     */
    private Runnable showPanelTask = new Runnable() {
        @Override
        public void run() {
            // Restores whichever panel was open when the zone flag was last persisted: the front
            // panel for the playground zone, the back panel otherwise.
            if (Configs.isInPgCtrlZone()) {
                activePanel = frontPanel;
                frontPanel.showMax();
                frontPanel.setVisibility(View.VISIBLE);

                backPanel.showMin();
                backPanel.setVisibility(View.INVISIBLE);

                showEditorControls();
            } else {
                activePanel = backPanel;
                frontPanel.showMin();
                frontPanel.setVisibility(View.INVISIBLE);

                backPanel.showMax();
                backPanel.setVisibility(View.VISIBLE);

                hideEditorControls();
            }
        }
    };

    /**
     * Shows the undo, redo and layer buttons and switches the canvas to tab 1. The stored
     * playground tool is then entered through enterMode(true) instead of start(). That stored
     * index is used without a range check, so it has to be 3 to 8 and its tool has to be a
     * SidePanelController.
     */
    private void showEditorControls() {
        redoButton.setVisibility(View.VISIBLE);
        undoButton.setVisibility(View.VISIBLE);
        layerButton.setVisibility(View.VISIBLE);

        // With no stored playground tool, the brush (index 3) is used and persisted.
        int ctrlZoneIndex = Configs.getPgCtrlZoneIndex();
        if (ctrlZoneIndex < 0) {
            ctrlZoneIndex = 3;
            Configs.setPgCtrlZoneIndex(ctrlZoneIndex);
        }
        currentTool = ctrlZoneIndex;
        canvasView.setCurrentTab(1);
        ((SidePanelController)tools[ctrlZoneIndex]).enterMode(true);
    }

    /**
     * Hides the playground buttons and switches the canvas to tab 0. The tool is found through the
     * stored index, not currentTool, and currentTool keeps its value.
     */
    private void hideEditorControls() {
        redoButton.setVisibility(View.INVISIBLE);
        undoButton.setVisibility(View.INVISIBLE);
        layerButton.setVisibility(View.INVISIBLE);

        int ctrlZoneIndex = Configs.getPgCtrlZoneIndex();
        // Only a playground tool is stopped here, and it is cancelled rather than confirmed.
        if (ctrlZoneIndex >= 3 && ctrlZoneIndex < tools.length) tools[ctrlZoneIndex].stop(false);
        canvasView.setCurrentTab(0);
    }

    /**
     * The ordinals are used as request codes: TAKE_PIC is 0 and GALLERY_PIC is 1. Reordering the
     * constants changes the codes.
     */
    private enum RequestCodes {
        TAKE_PIC,
        GALLERY_PIC
    }

    /**
     * Opens the gallery picker, passing the app's primary color.
     */
    private void startGalleryPick() {
        SGalleryActivity.startActivityForResult(activity, RequestCodes.GALLERY_PIC.ordinal(), android.support.v4.content.ContextCompat.getColor(activity, R.color.colorPrimary));
    }

    private void startCamera() {
        SPhotoActivity.startActivityForResult(activity, RequestCodes.TAKE_PIC.ordinal());
    }

    private void hideToast() {
        if (toast != null) toast.cancel();
    }

    /**
     * With activePanel null, the back panel's finished callback opens the front panel once the
     * fold completes.
     */
    private void foldBackPanel() {
        activePanel = null;
        backPanel.foldUp();
    }

    /**
     * Lets code in this package find views in the hosting activity.
     */
    View findView(int id) {
        return activity.findViewById(id);
    }

    /**
     * Must be called when the activity goes away, so the pending panel task cannot run against
     * views that no longer exist.
     */
    public void release() {
        saver.release();

        if (handler != null) {
            handler.removeCallbacks(showPanelTask);
            handler = null;
        }
    }

    /**
     * Handles the results of the camera and gallery requests started above. After either one is
     * confirmed, the new image becomes the background and the canvas is reset.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RequestCodes.TAKE_PIC.ordinal()) {
            // Only RESULT_CODE_CONFIRM is treated as success. Any other code leaves the canvas
            // unchanged.
            if (resultCode == SPhotoActivity.RESULT_CODE_CONFIRM) {
                Bitmap photo = SPhotoActivity.getLastTakenPhoto();
                if (photo != null) {
                    // The photo is passed to the saver first. Configs then records a fixed path
                    // named temp under the app's files directory, not a path returned by the
                    // saver.
                    saver.saveBitmap(photo);
                    canvasView.setBackgroundBitmap(photo);

                    String filePath = getContext().getFilesDir().getPath() + File.separator + "temp";
                    Configs.setBgImgFile(filePath);
                    canvasView.resetCanvas();
                }
            }
        } else if (requestCode == RequestCodes.GALLERY_PIC.ordinal()) {
            if (resultCode == SGalleryActivity.RESULT_CODE_CONFIRM) {
                // Only the first chosen photo is used, so the list must have at least one entry.
                // The stored background color goes along with the path.
                String filePath = SGalleryActivity.getChosenPhotos().get(0);
                Log.i("Controller", String.valueOf(filePath));
                if (filePath != null) {
                    Configs.setBgImgFile(filePath);
                    canvasView.setBackgroundPath(filePath, Configs.getBgColor());
                    canvasView.resetCanvas();
                }
            }
        }
    }

    Context getContext() {
        return activity;
    }

    /**
     * A layoutRes of 0 hides the side panel. Any other value replaces the panel's content with a
     * new view inflated from that layout.
     */
    void inflateSidePanel(int layoutRes) {
        if (layoutRes == 0) {
            sidePanel.setVisibility(View.INVISIBLE);
        } else {
            sidePanel.setVisibility(View.VISIBLE);
            sidePanel.removeAllViews();
            activity.getLayoutInflater().inflate(layoutRes, sidePanel, true);
        }
    }

    void hideSidePanel() {
        sidePanel.hide(SSidePanelInterface.HideDirection.BOTTOM);
    }

    void showSidePanel() {
        sidePanel.setVisibility(View.VISIBLE);
        sidePanel.show();
    }

    /**
     * The account button slides off toward the start edge and the other buttons toward the end
     * edge.
     */
    void hideMainButtons() {
        accountButton.hide(SSidePanelInterface.HideDirection.START);
        saveButton.hide(SSidePanelInterface.HideDirection.END);
        layerButton.hide(SSidePanelInterface.HideDirection.END);
        undoButton.hide(SSidePanelInterface.HideDirection.END);
        redoButton.hide(SSidePanelInterface.HideDirection.END);
    }

    void showMainButtons() {
        accountButton.show();
        saveButton.show();
        layerButton.show();
        undoButton.show();
        redoButton.show();
    }

    /**
     * Only panels that are currently visible are hidden, and showBottomPanels brings back only
     * visible ones, so panels made invisible by the fold chain stay out.
     */
    void hideBottomPanels() {
        if (frontPanel.getVisibility() == View.VISIBLE) frontPanel.hide(SSidePanelInterface.HideDirection.END);
        if (backPanel.getVisibility() == View.VISIBLE) backPanel.hide(SSidePanelInterface.HideDirection.END);
        if (subPanel.getVisibility() == View.VISIBLE) subPanel.hide(SSidePanelInterface.HideDirection.END);
    }

    void showBottomPanels() {
        if (frontPanel.getVisibility() == View.VISIBLE) frontPanel.show();
        if (backPanel.getVisibility() == View.VISIBLE) backPanel.show();
        if (subPanel.getVisibility() == View.VISIBLE) subPanel.show();
    }

    /**
     * Returns true when the back press was consumed: the layer list was closed, a background tool
     * was cancelled, or the playground tool allowed it. Returns false when no tool is running.
     */
    public boolean onBackPressed() {
        boolean ret = true;
        // An open layer list takes priority over the running tool.
        if (picLayersView.isShown()) {
            picLayersView.hideLayers();
        } else if (currentTool >= 0) {
            if (currentTool < 3) {
                finishTool(false);
            } else {
                // A playground tool keeps running. Its isDismissible result decides whether the
                // press counts as handled.
                ret = tools[currentTool].isDismissible();
            }
        } else {
            ret = false;
        }

        return ret;
    }

    /**
     * Clears activePanel so the fold callback opens the back panel. It also hides the editor
     * controls, which cancels the stored playground tool and switches the canvas to tab 0.
     */
    void foldFrontPanel() {
        activePanel = null;
        frontPanel.foldUp();
        hideEditorControls();
    }

    /**
     * Opens the gallery directly, without the save prompt the gallery button shows.
     */
    void openGallery() {
        startGalleryPick();
    }
}
