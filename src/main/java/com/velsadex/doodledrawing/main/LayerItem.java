/*
 * Turns one layer of a doodle into a row of the layer list. The constructor keeps the painter
 * type, color and label text, and bindView fills a row view with a type icon, the type name
 * followed by that text, and two buttons. Three static tables, read at the painter type's ordinal,
 * supply the name string, the tintable icon and the background drawable. The buttons report the
 * item's current position in its owning list to two static listeners, and clicks do nothing until
 * setListeners has installed them.
 */
package com.velsadex.doodledrawing.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsadex.doodledrawing.R;
import com.velsadex.slib.widget.SColorfulImageView;
import com.velsadex.slib.widget.doodleview.SDoodlePaint.PainterType;

class LayerItem {
    /**
     * Each of the three tables holds 19 entries and is read at paintType.ordinal(), so its order
     * must match the declaration order of PainterType; a zero entry means the type has no drawable
     * of that kind.
     */
    private static final int[] typeNameIds = new int[]{
            R.string.layer_brush, R.string.layer_line,
            R.string.layer_rect, R.string.layer_round_rect,
            R.string.layer_circle, R.string.layer_text,
            R.string.layer_text_gb, R.string.layer_text_wb,
            R.string.layer_arrow_chic, R.string.layer_arrow_thick,
            R.string.layer_arrow_thin, R.string.layer_arrow_pin,
            R.string.layer_fill_rect, R.string.layer_fill_round_rect,
            R.string.layer_fill_circle,
            R.string.layer_mosaic_brush, R.string.layer_mosaic_rect,
            R.string.layer_mosaic_circle, R.string.layer_magnifier
    };

    private static final int[] typeIconIds = new int[]{
            R.drawable.img_layers_brush, R.drawable.img_layers_frame_line,
            R.drawable.img_layers_frame_rectangle, R.drawable.img_layers_frame_rounded_rectangles,
            R.drawable.img_layers_frame_circle, R.drawable.img_layers_text1,
            R.drawable.img_layers_text2, R.drawable.img_layers_text2,
            R.drawable.img_layers_arrows1, R.drawable.img_layers_arrows2,
            R.drawable.img_layers_arrows3, R.drawable.img_layers_arrows4,
            R.drawable.img_layers_frame_rectangle2, R.drawable.img_layers_frame_rounded_rectangles2,
            R.drawable.img_layers_frame_circle2,
            0, 0, 0, 0
    };

    private static final int[] typeBackgroundIds = new int[]{
            0, 0, 0, 0,
            0, 0, R.drawable.img_layers_text2_background1,
            R.drawable.img_layers_text2_background2, 0, 0,
            0, 0, 0, 0,
            0,
            R.drawable.img_layers_mosaic_brush, R.drawable.img_layers_mosaic_rectangle,
            R.drawable.img_layers_mosaic_rectangle, R.drawable.img_layers_mosaic_magnifier
    };

    /**
     * Static, so one pair of listeners serves every item; a later setListeners call replaces the
     * pair for all rows at once.
     */
    private static ItemIndexListener deleteListener;
    private static ItemIndexListener topListener;

    PainterType paintType;
    int color;
    String text;
    PicLayersRecyclerView owner;

    LayerItem(PicLayersRecyclerView owner, PainterType paintType, int color, String text) {
        this.owner = owner;
        this.paintType = paintType;
        this.color = color;
        this.text = text;
    }

    /**
     * Every view type maps to the same row layout.
     */
    static int getLayoutRes(int viewType) {
        return R.layout.item_layer_list_item;
    }

    static void setListeners(ItemIndexListener delete, ItemIndexListener top) {
        deleteListener = delete;
        topListener = top;
    }

    void bindView(View view) {
        if (view != null) {
            // Mosaic and magnifier types have no icon but do have a background, so they take the
            // plain-image branch; text types that have a background pass both ids to the tinted
            // image.
            int iconId = typeIconIds[paintType.ordinal()];
            int bgId = typeBackgroundIds[paintType.ordinal()];
            if (iconId != 0) {
                SColorfulImageView image = (SColorfulImageView) view.findViewById(R.id.sciv_layer_type);
                image.setup(iconId, bgId);
                image.setColor(color);
            } else if (bgId != 0) {
                ImageView image = (ImageView) view.findViewById(R.id.sciv_layer_type);
                image.setImageResource(bgId);
            }

            // Example: a rectangle layer labelled 3 shows the rectangle name string followed
            // directly by "3".
            String layerName = view.getResources().getString(typeNameIds[paintType.ordinal()]) + text;
            ((TextView) view.findViewById(R.id.tv_layer_name)).setText(layerName);

            view.findViewById(R.id.sib_layer_top).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (topListener != null) {
                        // The position is looked up at click time, not captured at bind time, so
                        // it stays right after rows are moved or removed.
                        topListener.onIndexClick(owner.indexOf(LayerItem.this));
                    }
                }
            });
            view.findViewById(R.id.sib_layer_del).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteListener != null) {
                        deleteListener.onIndexClick(owner.indexOf(LayerItem.this));
                    }
                }
            });
        }
    }

    interface ItemIndexListener {
        void onIndexClick(int index);
    }
}
