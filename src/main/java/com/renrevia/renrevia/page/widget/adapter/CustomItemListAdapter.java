/*
 * Draws a list of custom keys, each with its name, its assigned function and an arrow, over a
 * nested list of selectable functions that shows only while the key is expanded. Each nested list
 * view gets a CustomFunctionListAdapter on its first bind, and later binds of that recycled view
 * refill the same adapter with the new key's functions. Taps on a title and on a nested function
 * both go through the one OnItemClickListener held here.
 */
package com.renrevia.renrevia.page.widget.adapter;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obririx.tools_base.util.DensityUtil;
import com.obririx.tools_base.util.ItemDecorationUtil;
import com.github.library.BaseRecyclerAdapter;
import com.github.library.BaseViewHolder;
import com.renrevia.renrevia.R;
import com.renrevia.renrevia.bean.CustomKeyFunctionItem;
import com.renrevia.renrevia.bean.CustomKeyItem;

import java.util.ArrayList;
import java.util.List;

public class CustomItemListAdapter extends BaseRecyclerAdapter<CustomKeyItem> {
    /**
     * Public and read at click time, so it may be assigned directly or through the setter, even
     * after rows are drawn.
     */
    public OnItemClickListener onItemClickListener;
    private RecyclerView.ItemDecoration itemDecoration;

    public CustomItemListAdapter(Context context, List<CustomKeyItem> data) {
        super(context, data, R.layout.item_custom_key_function);

        // One divider decoration is built here once and shared by every nested list.
        itemDecoration = ItemDecorationUtil.getHorDrawableDivider(
                context, R.mipmap.divider_custom_key_function_list,
                DensityUtil.dip2px(context, 6.0F), false);

    }

    @Override
    protected void convert(BaseViewHolder holder, final CustomKeyItem item) {
        holder.setText(R.id.tv_custom_content, item.getFunctionName());
        // The arrow's selected state follows isShowFunctionList, the same flag that shows or hides
        // the nested list below.
        holder.getView(R.id.iv_custom_content).setSelected(item.isShowFunctionList());
        holder.setText(R.id.tv_custom_name, item.getItemName());
        holder.setOnClickListener(R.id.ll_title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(item);
                }
            }
        });

        RecyclerView rvFunction = holder.getView(R.id.rv_custom_function_content);
        rvFunction.setVisibility(item.isShowFunctionList() ? View.VISIBLE : View.GONE);

        rvFunction.setFocusable(false);
        rvFunction.setFocusableInTouchMode(false);
        rvFunction.setHasFixedSize(true);
        rvFunction.setNestedScrollingEnabled(false);
        rvFunction.setItemViewCacheSize(600);
        rvFunction.requestFocus();

        // A recycled row keeps its nested adapter, so the decoration and layout manager are added
        // only on the first bind; adding them on every bind would stack dividers.
        if (rvFunction.getAdapter() == null) {
            rvFunction.addItemDecoration(itemDecoration);
            rvFunction.setLayoutManager(new LinearLayoutManager(mContext));

            // The nested adapter gets a new list holding the key's functions, not the key's own
            // list.
            List<CustomKeyFunctionItem> functionItems = new ArrayList<>(item.getFunctionItemList());
            CustomFunctionListAdapter adapter = new CustomFunctionListAdapter(mContext, functionItems);
            adapter.setCustomItem(item);
            adapter.openLoadAnimation(false);
            adapter.setOnItemClickListener(new CustomFunctionListAdapter
                    .OnItemClickListener() {
                @Override
                public void onItemClick(CustomKeyItem customItem, CustomKeyFunctionItem item) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onFunctionListItemClick(customItem, item);
                    }
                }
            });
            rvFunction.setAdapter(adapter);

        } else {
            ((CustomFunctionListAdapter) rvFunction.getAdapter()).refreshData(item, item.getFunctionItemList());
        }
    }

    public interface OnItemClickListener {
        void onItemClick(CustomKeyItem item);

        void onFunctionListItemClick(CustomKeyItem customItem, CustomKeyFunctionItem item);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
