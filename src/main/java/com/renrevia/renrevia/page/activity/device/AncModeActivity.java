/*
 * Shows the three noise-control modes as a selectable list and keeps the selection in sync with
 * the earphone. A Timer polls the device's current mode every two seconds, and each poll is moved
 * onto the main thread. Each applied ON_ANC_MODE_RESULT event marks the matching row. Tapping a
 * row selects it at once and sends the new mode. Incoming results are then ignored for three
 * seconds, so a stale reply cannot undo the choice.
 */
package com.renrevia.renrevia.page.activity.device;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.obririx.tools_base.util.DensityUtil;
import com.obririx.tools_base.util.ItemDecorationUtil;
import com.renrevia.renrevia.R;
import com.renrevia.renrevia.bean.EarphoneData;
import com.renrevia.renrevia.bean.device.AncMode;
import com.renrevia.renrevia.databinding.ActivityAncModeBinding;
import com.renrevia.renrevia.page.activity.BaseDeviceOperateActivity;
import com.renrevia.renrevia.page.widget.adapter.AncModeAdapter;
import com.renrevia.renrevia.util.RenreViaConstants;
import com.renrevia.renrevia.util.deviceControl.DeviceControlUtil;
import com.renrevia.renrevia.util.deviceControl.IDeviceControl.DeviceEventBusTags;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.simple.eventbus.Subscriber;

/**
 * 噪声控制模式
 */
public class AncModeActivity extends BaseDeviceOperateActivity {
    private ActivityAncModeBinding ancModeBinding;
    private AncModeAdapter ancModeAdapter;
    private ArrayList<AncMode> ancModeList = new ArrayList<>();

    private EarphoneData earphoneData;
    /**
     * Created by startGetAncTimer and cancelled by stopGetAncTimer; null while no polling runs.
     */
    private Timer getANCTimer;
    /**
     * lastSetAncModeTime suppresses results right after a tap; lastGetAncModeTime is written only
     * when a result is applied and throttles polling.
     */
    private long lastSetAncModeTime, lastGetAncModeTime;
    /**
     * Start of the 2.5-second window in which further taps are ignored.
     */
    private long lastClickTime = 0;

    public static Intent initIntent(Context context, EarphoneData earphoneData) {
        Intent intent = new Intent(context, AncModeActivity.class);
        intent.putExtra("earphoneData", earphoneData);
        return intent;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleContent(getString(R.string.device_set_anc_mode_change));
        initAncModeRv();
    }

    @Override
    protected void initData() {
        super.initData();
        earphoneData = (EarphoneData) getIntent().getSerializableExtra("earphoneData");
        ancModeList.add(new AncMode(getString(R.string.device_main_anc_denoise), RenreViaConstants.ANC_MODE_ANC));
        ancModeList.add(new AncMode(getString(R.string.device_main_anc_transparent), RenreViaConstants.ANC_MODE_TRANSPARENT));
        ancModeList.add(new AncMode(getString(R.string.device_main_anc_normal), RenreViaConstants.ANC_MODE_NORMAL));
        // Relies on initView having already built ancModeAdapter through initAncModeRv; the
        // adapter holds this same list, so filling it and refreshing shows the three rows.
        ancModeAdapter.notifyDataSetChanged();
        startGetAncTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without cancelling, the Timer thread would keep posting polls after the screen is gone.
        stopGetAncTimer();
    }

    private void startGetAncTimer() {
        // Cancelling any existing timer first keeps at most one polling timer alive.
        stopGetAncTimer();
        getANCTimer = new Timer();
        // The first run has no delay, then the task repeats every 2000 ms.
        getANCTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the check and the request move to
                // the main thread, where the timestamps are also written.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Skips a poll when a result was applied within the last second; e.g. a
                        // result at 10.5 s makes the tick at 11.0 s skip, while the tick at 12.0 s
                        // still polls.
                        if (System.currentTimeMillis() - lastGetAncModeTime > 1 * 1000) {
                            DeviceControlUtil.getInstance().getDeviceANCMode();
                        }
                    }
                });
            }
        }, 0, 2 * 1000);
    }

    private void stopGetAncTimer() {
        if (getANCTimer != null) {
            getANCTimer.cancel();
            getANCTimer = null;
        }
    }

    private void putAncModeView(int mode) {
        for (int i = 0; i < ancModeList.size(); i++) {
            AncMode ancMode = ancModeList.get(i);
            // Only rows whose mode equals the argument become selected; a mode matching no row
            // leaves every row unselected.
            ancMode.setSelected(ancMode.getMode() == mode);
        }
        ancModeAdapter.notifyDataSetChanged();
    }

    private void setANCMode(int mode) {
        //限制连续发送
        if (System.currentTimeMillis() - lastClickTime < 2500) {
            return;
        }
        // A tap within 2500 ms of the last accepted tap returned above with no effect; e.g. taps
        // at 0 ms and 2000 ms send once, and a third tap at 2600 ms sends again.
        lastClickTime = System.currentTimeMillis();
        lastSetAncModeTime = System.currentTimeMillis();
        // The row is updated before the device confirms, which is why onGetAncMode ignores results
        // for the next three seconds.
        putAncModeView(mode);
        DeviceControlUtil.getInstance().setDeviceANCMode(mode);
    }

    private void initAncModeRv() {
        ancModeBinding.rvAncMode.setLayoutManager(new LinearLayoutManager(getActivityForNotNull()));
        ancModeBinding.rvAncMode.addItemDecoration(ItemDecorationUtil.getHorDrawableDivider(getActivityForNotNull(), R.mipmap.divider_custom_key_function_list, DensityUtil.dip2px(getActivityForNotNull(), 6), true));
        ancModeAdapter = new AncModeAdapter(getActivityForNotNull(), ancModeList);
        ancModeAdapter.openLoadAnimation(false);
        ancModeAdapter.setOnItemClickListener(new AncModeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(AncMode ancMode) {
                setANCMode(ancMode.getMode());
            }
        });
        ancModeBinding.rvAncMode.setAdapter(ancModeAdapter);
    }

    /**
     * Results arriving within 3000 ms of the last tap are dropped; e.g. after a tap at t=0, a poll
     * reply at 2.0 s is ignored and one at 4.0 s is applied.
     */
    @Subscriber(tag = DeviceEventBusTags.ON_ANC_MODE_RESULT)
    private void onGetAncMode(int mode) {
        //点击设置3秒内，不再刷新
        if (System.currentTimeMillis() - lastSetAncModeTime < 3 * 1000) {
            return;
        }
        lastGetAncModeTime = System.currentTimeMillis();
        putAncModeView(mode);
    }

    @Override
    protected int getContentViewId() {
        // initAncModeRv reads ancModeBinding, so this inflation has to happen before initView.
        ancModeBinding = ActivityAncModeBinding.inflate(getLayoutInflater());
        setContentView(ancModeBinding.getRoot());
        return -1;
    }

}
