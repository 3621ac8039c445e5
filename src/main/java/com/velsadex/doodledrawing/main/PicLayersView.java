/*
 * Shows a panel that lists the drawing's layers, with a count out of 50, per-layer delete and
 * bring-to-front buttons, and a two-step delete-all. showLayers builds LayerItem rows from the
 * painters and their display ids and makes the panel visible. Row buttons reach this view through
 * the static listeners installed in initViews, and each action is first reported to the
 * LayerActionListener with an index and then mirrored in the list itself. The shown flag, not the
 * view's visibility, decides whether a later showLayers call rebuilds the list.
 */
package com.velsadex.doodledrawing.main;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velsadex.doodledrawing.R;
import com.velsadex.slib.widget.SImageButton;
import com.velsadex.slib.widget.STextButton;
import com.velsadex.slib.widget.doodleview.SDoodlePaint;
import com.velsadex.slib.widget.recycleview.SRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class PicLayersView extends RelativeLayout {
    /**
     * Indexes are positions in the list as shown; the panel updates its own rows after calling
     * these, so the receiver has to keep its own layer order in step.
     */
    public interface LayerActionListener {
        void onDelete(int index);
        void onAllDeleted();
        void onBringToFront(int index);
    }

    private SImageButton delButton;
    private STextButton confirmButton;
    private PicLayersRecyclerView layerList;
    private OnClickListener clickListener;
    private LayerActionListener actionListener;
    /**
     * Set by showLayers and cleared by hideLayers; isShown returns it.
     */
    private boolean shown = false;

    public PicLayersView(Context context) {
        this(context, null);
    }

    public PicLayersView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PicLayersView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PicLayersView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * Example: 46 layers show "46/50" and switch to the middle icon, which changes again at 50.
     * Text layers are labelled with their own text and other layers with the display id at the
     * same position, or with nothing when displayIds is shorter than layers.
     */
    private void refreshLayers(List<SDoodlePaint> layers, List<Integer> displayIds) {
        int layersNum = layers.size();
        ((TextView) findViewById(R.id.tv_layers_num)).setText(layersNum+"/50");

        ImageView iconView = (ImageView) findViewById(R.id.iv_layer_icon);
        if (layersNum >= 50) {
            iconView.setImageResource(R.drawable.btn_layer_r_pre);
        } else if (layersNum >= 45) {
            iconView.setImageResource(R.drawable.btn_layer_y_pre);
        } else {
            iconView.setImageResource(R.drawable.btn_layer_pre);
        }

        List<LayerItem> itemList = new ArrayList<>();
        for (int i = 0; i < layers.size(); i++) {
            SDoodlePaint painter = layers.get(i);
            String text = "";
            if ((painter.type == SDoodlePaint.PainterType.TEXT) ||
                    (painter.type == SDoodlePaint.PainterType.TEXT_GB) ||
                    (painter.type == SDoodlePaint.PainterType.TEXT_WB)) {
                text = painter.text;
            } else {
                if (i < displayIds.size()) text = String.valueOf(displayIds.get(i).intValue());
            }
            itemList.add(new LayerItem(layerList, painter.type, painter.color, text));
        }
        // Items keep the painters' order, so row i corresponds to layers.get(i).
        layerList.init(itemList, new ArrayList<>());
    }

    private void initViews() {
        inflate(getContext(), R.layout.lay_pic_layers, this);

        delButton = (SImageButton) findViewById(R.id.sib_layers_del);
        confirmButton = (STextButton) findViewById(R.id.stb_layers_del_confirm);
        // Shows the delete-all button and hides its confirm button; a tap on the background, a
        // blank area, a row or the panel itself returns to this state.
        setupDelAllButtons(false);
        findViewById(R.id.lay_layers_bg).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setupDelAllButtons(false);
            }
        });
        delButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setupDelAllButtons(true);
            }
        });
        // Reports the wipe before clearing the rows, then resets the buttons and hides the panel.
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) actionListener.onAllDeleted();
                layerList.clear();
                setupDelAllButtons(false);
                hideLayers();
            }
        });
        layerList = (PicLayersRecyclerView) findViewById(R.id.srv_layer_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layerList.setLayoutManager(layoutManager);
        layerList.setOnBlankClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setupDelAllButtons(false);
            }
        });
        layerList.setOnClickListener(new SRecyclerView.OnClickListener() {
            public void onItemClick(LayerItem data, int position, View itemView) {
                setupDelAllButtons(false);
            }

            @Override
            public void onClick(Object data, int position, View itemView) {
                onItemClick((LayerItem) data, position, itemView);
            }
        });
        // Installs listeners that all LayerItems share; constructing another PicLayersView
        // replaces them.
        LayerItem.setListeners(new LayerItem.ItemIndexListener() {
            @Override
            public void onIndexClick(int index) {
                Log.i("PicLayersView", "delete onClick "+index);
                // The listener gets the index unchecked, while the row is removed only when the
                // index is inside the list; the panel hides once no rows remain.
                if (actionListener != null) actionListener.onDelete(index);
                if ((index >= 0) && (index < layerList.dataSize())) {
                    layerList.removeData(index);
                }
                if (layerList.isEmpty()) hideLayers();
            }
        }, new LayerItem.ItemIndexListener() {
            @Override
            public void onIndexClick(int index) {
                Log.i("PicLayersView", "bringToFront onClick "+index);
                if (actionListener != null) actionListener.onBringToFront(index);
                // Index 0 is already the front, so only a later row is taken out and reinserted at
                // position 0. For example, clicking row 3 of 5 moves it to the top and shifts rows
                // 0 to 2 down by one.
                if ((index > 0) && (index < layerList.dataSize())) {
                    LayerItem item = (LayerItem) layerList.getItem(index);
                    layerList.removeData(index);
                    layerList.addData(0, item, 0);
                }
            }
        });
    }

    private void setupDelAllButtons(boolean showConfirm) {
        if (showConfirm) {
            delButton.setVisibility(View.INVISIBLE);
            confirmButton.setVisibility(View.VISIBLE);
        } else {
            delButton.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.INVISIBLE);
        }
    }

    public void hideLayers() {
        shown = false;
        setVisibility(View.GONE);
    }

    public void showLayers(List<SDoodlePaint> layers, List<Integer> displayIds, LayerActionListener l) {
        // With no layers only a toast appears, and the panel and listener stay as they were.
        if ((layers == null) || (layers.isEmpty())) {
            Toast.makeText(getContext(), getResources().getString(R.string.no_layer), Toast.LENGTH_SHORT).show();
            return;
        }
        actionListener = l;
        // While the panel is shown, a repeated call only swaps the listener and does not rebuild
        // the rows from the new data.
        if (!shown) {
            shown = true;
            refreshLayers(layers, displayIds);
            setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean isShown() {
        return shown;
    }

    @Override
    public void setOnClickListener(final OnClickListener l) {
        clickListener = l;
        // Wraps the caller's listener so a tap on the panel also cancels a pending delete-all
        // confirmation.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setupDelAllButtons(false);
                if (clickListener != null) clickListener.onClick(v);
            }
        });
    }
}
