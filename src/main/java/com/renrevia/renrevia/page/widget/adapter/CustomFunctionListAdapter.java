/*
 * Shows the functions that can be assigned to one custom key and ticks the selected one; a tap on
 * a row reports both that key and the chosen function. The key is held in a field set by
 * setCustomItem or refreshData, and the owning key list refills this adapter in place through
 * refreshData when a nested list view is reused.
 */
package com.renrevia.renrevia.page.widget.adapter;

import android.content.Context;
import android.view.View;

import com.github.library.BaseRecyclerAdapter;
import com.github.library.BaseViewHolder;
import com.renrevia.renrevia.R;
import com.renrevia.renrevia.bean.CustomKeyFunctionItem;
import com.renrevia.renrevia.bean.CustomKeyItem;

import java.util.List;

public class CustomFunctionListAdapter extends BaseRecyclerAdapter<CustomKeyFunctionItem> {
    private OnItemClickListener onItemClickListener;
    private CustomKeyItem customItem;

    public CustomFunctionListAdapter(Context context, List<CustomKeyFunctionItem> data) {
        super(context, data, R.layout.item_custom_key_content);

    }

    @Override
    protected void convert(BaseViewHolder holder, final CustomKeyFunctionItem item) {
        holder.setText(R.id.tv_function_name, item.getName());
        holder.getView(R.id.iv_selected).setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);
        // The click handler is attached only if a listener exists at bind time, so a listener set
        // later reaches only rows bound after it.
        if (onItemClickListener != null) {
            holder.setOnClickListener(R.id.cl_parent, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // customItem is read at click time, so after refreshData a reused row reports
                    // the key it now belongs to.
                    onItemClickListener.onItemClick(customItem, item);
                }
            });
        }

    }

    public interface OnItemClickListener {
        void onItemClick(CustomKeyItem customItem, CustomKeyFunctionItem item);
    }

    public void setCustomItem(CustomKeyItem customItem) {
        this.customItem = customItem;
    }

    void refreshData(CustomKeyItem customItem, List<CustomKeyFunctionItem> functionItemList) {
        this.customItem = customItem;
        getData().clear();
        getData().addAll(functionItemList);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
