/*
 * Renders one card per earphone with its logo, name, connection state and left and right battery
 * levels, styling the card by whether the device is connected. notifyDataSetChanged(List) replaces
 * the rows and moves connected devices to the top before redrawing. A tap on the locate icon, a
 * tap on the card and a long press on the card each go to a different method of one listener.
 */
package com.renrevia.renrevia.page.widget.adapter;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.github.library.BaseRecyclerAdapter;
import com.github.library.BaseViewHolder;
import com.renrevia.renrevia.R;
import com.renrevia.renrevia.bean.EarphoneData;
import com.renrevia.renrevia.util.RenreViaConstants;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DeviceListAdapter extends BaseRecyclerAdapter<EarphoneData> {

    private OnItemClickListener onItemClickListener;

    public DeviceListAdapter(Context context, List<EarphoneData> data) {
        super(context, data, R.layout.item_main_device_list);
    }

    @Override
    protected void convert(BaseViewHolder holder, final EarphoneData item) {
        holder.setImageResource(R.id.iv_earphone_logo, EarphoneData.parseDeviceListLogo(item.getPId()));
        holder.setText(R.id.tv_earphone_title, item.getName());

        // The connection flag drives the selected state of the background, logo and locate icon,
        // and the title colour: white when connected, light gray when not.
        holder.getView(R.id.iv_background).setSelected(item.isConnect());
        holder.getView(R.id.iv_earphone_logo).setSelected(item.isConnect());
        holder.getView(R.id.iv_earphone_gps).setSelected(item.isConnect());
        holder.setTextColor(R.id.tv_earphone_title, ContextCompat.getColor(mContext, item.isConnect() ? R.color.white : R.color.gray_CCCCCC));

        //connect status
        holder.getView(R.id.iv_connect_status).setSelected(item.isConnect());
        holder.setText(R.id.tv_connect_status, item.isConnect() ? R.string.device_connect : R.string.device_disconnect);

        // battery status
        if (!item.isConnect()) {
            holder.setImageResource(R.id.iv_battery_left, R.mipmap.icon_battery_not_connect);
            holder.setText(R.id.tv_battery_left, "L --%");

            holder.setImageResource(R.id.iv_battery_right, R.mipmap.icon_battery_not_connect);
            holder.setText(R.id.tv_battery_right, "R --%");
        } else {
            //battery left
            holder.setImageResource(R.id.iv_battery_left, RenreViaConstants.getBatteryIcon(item.getBattryL()));
            String leftValue = RenreViaConstants.getBatteryValue(item.getBattryL());
            holder.setText(R.id.tv_battery_left, "L " + leftValue);

            //battery right
            holder.setImageResource(R.id.iv_battery_right, RenreViaConstants.getBatteryIcon(item.getBattryR()));
            String rightValue = RenreViaConstants.getBatteryValue(item.getBattryR());
            holder.setText(R.id.tv_battery_right, "R " + rightValue);
        }

        // Handlers are attached only if a listener was set before this bind; otherwise this bind
        // attaches none.
        if (onItemClickListener != null) {
            holder.setOnClickListener(R.id.iv_earphone_gps, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemFindBackClick(item);
                }
            });

            holder.setOnClickListener(R.id.cl_parent, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemBtnClick(item);
                }
            });
            holder.setOnLongClickListener(R.id.cl_parent, new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    onItemClickListener.onItemLongClick(item);
                    // Returning true consumes the long press, so the ordinary click handler on the
                    // same card does not also fire.
                    return true;
                }
            });
        }

    }

    public void notifyDataSetChanged(List list) {
        // The incoming items are copied into the backing data before sorting, so the caller's list
        // keeps its own order.
        mData.clear();
        mData.addAll(list);

        // connected devices first
        Collections.sort(mData, new Comparator<EarphoneData>() {
            @Override
            public int compare(EarphoneData o1, EarphoneData o2) {
                if (o1.isConnect() == o2.isConnect()) {
                    return 0;
                }
                return o1.isConnect() ? -1 : 1;
            }
        });
        super.notifyDataSetChanged();

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {

        void onItemFindBackClick(EarphoneData item);

        void onItemBtnClick(EarphoneData item);

        void onItemLongClick(EarphoneData item);
    }
}
