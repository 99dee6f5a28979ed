/*
 * Binds a list of ANC mode entries to rows that show a title and a tick on the selected entry, and
 * forwards a tap on a row to a single listener that the host registers.
 */
package com.renrevia.renrevia.page.widget.adapter;

import android.content.Context;
import android.view.View;

import com.github.library.BaseRecyclerAdapter;
import com.github.library.BaseViewHolder;
import com.renrevia.renrevia.R;
import com.renrevia.renrevia.bean.device.AncMode;

import java.util.List;

public class AncModeAdapter extends BaseRecyclerAdapter<AncMode> {

    private OnItemClickListener onItemClickListener;

    public AncModeAdapter(Context context, List<AncMode> data) {
        super(context, data, R.layout.item_anc_mode);
    }

    @Override
    protected void convert(BaseViewHolder holder, final AncMode item) {
        holder.setText(R.id.tv_title, item.getTitle());
        // INVISIBLE rather than GONE keeps the tick's space, so titles stay aligned whether or not
        // a row is selected.
        holder.getView(R.id.iv_tick).setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);
        holder.setOnClickListener(R.id.ll_parent, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the tap happens, not at bind time, so one set after
                // the rows are drawn still receives clicks.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(item);
                }
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(AncMode item);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
