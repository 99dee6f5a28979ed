/*
 * Builds a bottom action sheet in code when it is first shown: a rounded white panel with a title
 * row and a list of the items, then a separate rounded cancel button, all on a transparent window
 * pinned to the bottom at full width. The chained setters only store values, and onCreate and the
 * list adapter read them later. So the title and title size count only if set before the first
 * show, while the item color is read again each time a row is bound.
 */
package com.obririx.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.utils.CornerUtils;
import com.obririx.widget.R;
import com.obririx.widget.utils.DensityUtil;

/**
 * Action sheet at the bottom of the screen: a title, the items in order and a cancel button.
 * Choosing an item closes the sheet and then tells the listener; the listener may be set after
 * show().
 */
public class WeuiActionSheetDialog extends Dialog {
    /**
     * The array is handed straight to the adapter, so its length is the number of rows, in array
     * order.
     */
    private final String[] items;
    private String title;
    /**
     * This size is in sp and is applied through COMPLEX_UNIT_SP, so it scales with the user's font
     * size setting.
     */
    private float titleTextSize = 14.5f;
    private int itemTextColor = Color.BLACK;
    private OnOperItemClickL onOperItemClickL;

    /**
     * animateView is not used: the sheet shows without an animation.
     */
    public WeuiActionSheetDialog(Context context, String[] items, View animateView) {
        super(context);
        this.items = items;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public WeuiActionSheetDialog title(String title) {
        this.title = title;
        return this;
    }

    public WeuiActionSheetDialog titleTextSize_SP(float titleTextSize) {
        this.titleTextSize = titleTextSize;
        return this;
    }

    public WeuiActionSheetDialog itemTextColor(int itemTextColor) {
        this.itemTextColor = itemTextColor;
        return this;
    }

    public void setOnOperItemClickL(OnOperItemClickL onOperItemClickL) {
        this.onOperItemClickL = onOperItemClickL;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        // With a density of 3.0, 10, 15 and 8 dp become 30, 45 and 24 pixels.
        int margin = DensityUtil.dip2px(context, 10);
        int padding = DensityUtil.dip2px(context, 15);
        int radius = DensityUtil.dip2px(context, 8);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // The window spans the full width, so this margin around the panel is what leaves a gap to
        // the screen edges.
        root.setPadding(margin, margin, margin, margin);

        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackground(CornerUtils.cornerDrawable(Color.WHITE, radius));

        TextView titleTv = new TextView(context);
        // A null title leaves this row empty but still padded, so it still takes vertical space.
        titleTv.setText(title);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);
        titleTv.setTextColor(context.getColor(R.color.gray_989898));
        titleTv.setGravity(Gravity.CENTER);
        titleTv.setPadding(padding, padding, padding, padding);
        sheet.addView(titleTv);

        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The cast holds because simple_list_item_1 has a TextView as its root; the color
                // is read from the field on every bind.
                TextView itemTv = (TextView) super.getView(position, convertView, parent);
                itemTv.setTextColor(itemTextColor);
                itemTv.setGravity(Gravity.CENTER);
                return itemTv;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The sheet closes before the listener runs; the position passed on is the index
                // into items.
                dismiss();
                if (onOperItemClickL != null) {
                    onOperItemClickL.onOperItemClick(parent, view, position, id);
                }
            }
        });
        sheet.addView(listView);
        root.addView(sheet);

        TextView cancelTv = new TextView(context);
        cancelTv.setText(android.R.string.cancel);
        cancelTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        cancelTv.setTextColor(itemTextColor);
        cancelTv.setGravity(Gravity.CENTER);
        cancelTv.setPadding(padding, padding, padding, padding);
        cancelTv.setBackground(CornerUtils.cornerDrawable(Color.WHITE, radius));
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // This puts the same 10 dp gap between the panel and the cancel button.
        cancelParams.topMargin = margin;
        root.addView(cancelTv, cancelParams);

        setContentView(root);
        Window window = getWindow();
        // The transparent background lets the rounded corners and the margins around them show
        // what lies behind the window.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        // The window is full width with its height sized to the content; together with
        // Gravity.BOTTOM this keeps the sheet against the bottom edge.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
