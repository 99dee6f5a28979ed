/*
 * Lists EQ presets as tiles that show their name, with the chosen one in its selected state; an
 * entry whose id equals EqData.ADD_ITEM_ID is drawn as an add tile instead. Tapping a tile passes
 * its entry to the listener.
 */
package com.renrevia.renrevia.page.widget.adapter;

import android.content.Context;
import android.view.View;

import com.github.library.BaseRecyclerAdapter;
import com.github.library.BaseViewHolder;
import com.renrevia.renrevia.R;
import com.renrevia.renrevia.bean.EqData;

import java.util.List;

public class EqListAdapter extends BaseRecyclerAdapter<EqData> {

    private OnItemClickListener onItemClickListener;

    public EqListAdapter(Context context, List<EqData> data) {
        super(context, data, R.layout.item_eq_list);
    }

    @Override
    protected void convert(BaseViewHolder holder, final EqData item) {
        holder.setText(R.id.tv_eq_name, item.getEqName());
        // The add tile carries no name; its look comes only from the bg_eq_add background set
        // below, while other entries use the ordinary item background.
        holder.setVisible(R.id.tv_eq_name, !EqData.ADD_ITEM_ID.equals(item.getId()));
        holder.setBackgroundRes(R.id.fl_parent,
                EqData.ADD_ITEM_ID.equals(item.getId()) ? R.mipmap.bg_eq_add : R.drawable.bg_eq_list_item);
        holder.getView(R.id.fl_parent).setSelected(item.isSelected());

        // The click handler is attached only when a listener already exists at bind time.
        if (onItemClickListener != null) {
            holder.setOnClickListener(R.id.fl_parent, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(item);
                }
            });
        }

    }

    public interface OnItemClickListener {
        void onItemClick(EqData item);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
