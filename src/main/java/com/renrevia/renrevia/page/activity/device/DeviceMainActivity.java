/*
 * Main control screen for one earphone, built from the EarphoneData passed in the intent: it shows
 * name, logo and left and right battery, and lets the user pick a noise mode or open EQ, key
 * customization and settings. A Timer fires every 2000 ms and, on the main thread, asks
 * DeviceControlUtil for the current ANC mode; mode and battery results arrive through event-bus
 * subscribers. Timestamps tie the two directions together: a user's mode choice is drawn at once
 * and sent, reports are then ignored for 3000 ms so the selection stays, and an accepted report
 * skips polling for 1000 ms.
 */
package com.renrevia.renrevia.page.activity.device;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obririx.tools_base.util.DensityUtil;
import com.renrevia.renrevia.R;
import com.renrevia.renrevia.bean.EarphoneData;
import com.renrevia.renrevia.bean.device.BatteryData;
import com.renrevia.renrevia.databinding.ActivityDeviceMainBinding;
import com.renrevia.renrevia.page.activity.BaseDeviceOperateActivity;
import com.renrevia.renrevia.util.RenreViaConstants;
import com.renrevia.renrevia.util.deviceControl.DeviceControlUtil;
import com.renrevia.renrevia.util.pvm.model.EQConstantsUtil;
import com.renrevia.renrevia.util.deviceControl.IDeviceControl.DeviceEventBusTags;

import java.util.Timer;
import java.util.TimerTask;

import org.simple.eventbus.Subscriber;

public class DeviceMainActivity extends BaseDeviceOperateActivity {

    /**
     * EarphoneData travels as a Serializable extra and is read back under "earphoneData" in
     * initData.
     */
    public static Intent initIntent(Context context, EarphoneData earphoneData) {
        Intent intent = new Intent(context, DeviceMainActivity.class);
        intent.putExtra("earphoneData", earphoneData);
        return intent;
    }

    private ActivityDeviceMainBinding deviceMainBinding;
    private EarphoneData earphoneData;
    /**
     * Millisecond stamps compared with System.currentTimeMillis(); the initial zero passes every
     * threshold check.
     */
    private long lastGetAncModeTime;
    private long lastGetGameModeTime;
    private long lastSetAncModeTime;
    private long lastSetGameModeTime;
    private long lastClickTime = 0;
    private Timer getDeviceInfoTimer;

    @Override
    protected void initView() {
        super.initView();
        // The right toolbar button shows the settings icon at 22 by 22 dp, and tapping it runs
        // onRightBtnClick.
        setRightDrawableRight(R.mipmap.icon_device_main_set, DensityUtil.dip2px(getActivityForNotNull(), 22f), DensityUtil.dip2px(getActivityForNotNull(), 22f));
        setRightBtnMargin(DensityUtil.dip2px(getActivityForNotNull(), 24f), 0);
        deviceMainBinding.tvNoiseReduce.setOnClickListener(onClickListener);
        deviceMainBinding.tvNoiseTransparent.setOnClickListener(onClickListener);
        deviceMainBinding.tvNoiseNormal.setOnClickListener(onClickListener);
        deviceMainBinding.llEq.setOnClickListener(onClickListener);
        deviceMainBinding.llKeyCustom.setOnClickListener(onClickListener);
    }

    @Override
    protected void initData() {
        super.initData();
        earphoneData = (EarphoneData) getIntent().getSerializableExtra("earphoneData");
        EQConstantsUtil.initPresetEq(getActivityForNotNull(), earphoneData);
        // If the extra is missing, earphoneData is null and putEarphoneData leaves the views
        // untouched.
        putEarphoneData();
        // Polling starts only after earphoneData is assigned, since the timer task reads it.
        startGetDeviceInfoTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further ticks once the activity is gone.
        stopGetDeviceInfoTimer();
    }

    @Override
    protected void onRightBtnClick() {
        super.onRightBtnClick();
        // Passes the current earphoneData, including any battery levels updated by
        // onBatteryResult.
        startActivity(DeviceSettingActivity.initIntent(getActivityForNotNull(), earphoneData));
    }

    private void startGetDeviceInfoTimer() {
        stopGetDeviceInfoTimer();
        getDeviceInfoTimer = new Timer();
        // The first tick runs immediately (delay 0), then every 2000 ms.
        getDeviceInfoTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The Timer runs on its own thread; posting to the main looper keeps the check and
                // the device call on the UI thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The query is skipped if there is no earphone data, the device has no ANC
                        // support, or a mode result was accepted within the last 1000 ms.
                        if (earphoneData != null && EarphoneData.isAncModeSupport(earphoneData.getPId()) &&
                                System.currentTimeMillis() - lastGetAncModeTime > 1000) {
                            DeviceControlUtil.getInstance().getDeviceANCMode();
                        }
                    }
                });
            }
        }, 0, 2000);
    }

    private void stopGetDeviceInfoTimer() {
        if (getDeviceInfoTimer != null) {
            // Nulling the field makes a second stop a no-op. Start always builds a new Timer
            // because a cancelled one cannot be reused.
            getDeviceInfoTimer.cancel();
            getDeviceInfoTimer = null;
        }
    }

    @Override
    protected int getContentViewId() {
        deviceMainBinding = ActivityDeviceMainBinding.inflate(getLayoutInflater());
        setContentView(deviceMainBinding.getRoot());
        return -1;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_noise_reduce) {
                setANCMode(RenreViaConstants.ANC_MODE_ANC);
            } else if (v.getId() == R.id.tv_noise_transparent) {
                setANCMode(RenreViaConstants.ANC_MODE_TRANSPARENT);
            } else if (v.getId() == R.id.tv_noise_normal) {
                setANCMode(RenreViaConstants.ANC_MODE_NORMAL);
            } else if (v.getId() == R.id.ll_eq) {
                startActivity(EqListActivity.initIntent(getActivityForNotNull(), earphoneData));
            } else if (v.getId() == R.id.ll_key_custom) {
                startActivity(CustomKeyActivity.initIntent(getActivityForNotNull(), earphoneData));
            }
        }
    };

    private void setANCMode(int ancMode) {
        // Debounce shared with setGameMode through lastClickTime: taps at 0 and 2000 ms send once,
        // and a further tap at 2600 ms sends again.
        if (System.currentTimeMillis() - lastClickTime < 2500) return;
        lastClickTime = System.currentTimeMillis();
        lastSetAncModeTime = System.currentTimeMillis();
        // The view changes before the command is sent. lastSetAncModeTime makes onGetAncMode
        // ignore reports for 3000 ms, so a poll answered with the old mode cannot undo the choice.
        putAncModeView(ancMode);
        DeviceControlUtil.getInstance().setDeviceANCMode(ancMode);
    }

    private void setGameMode() {
        if (System.currentTimeMillis() - lastClickTime < 2500) return;
        lastClickTime = System.currentTimeMillis();
        // Only stamps times; lastSetGameModeTime blocks onGetGameMode for 3000 ms.
        lastSetGameModeTime = System.currentTimeMillis();
    }

    private void putEarphoneData() {
        if (earphoneData != null) {
            setTitleContent(earphoneData.getName());
            deviceMainBinding.ivEarphoneLogo.setImageResource(EarphoneData.parseDeviceMainLogo(earphoneData.getPId()));
            putBatteryData("L", earphoneData.getBattryL(), deviceMainBinding.ivBatteryLeft, deviceMainBinding.tvBatteryLeft);
            putBatteryData("R", earphoneData.getBattryR(), deviceMainBinding.ivBatteryRight, deviceMainBinding.tvBatteryRight);
            // The noise-mode row is hidden for products without ANC support, matching the timer's
            // check that skips ANC queries for them.
            deviceMainBinding.llNoiseMode.setVisibility(EarphoneData.isAncModeSupport(earphoneData.getPId()) ? View.VISIBLE : View.GONE);
        }
    }

    private void putBatteryData(String side, int battery, ImageView ivBattery, TextView tvBattery) {
        ivBattery.setImageResource(RenreViaConstants.getBatteryIcon(battery));
        // The label is the side letter, a space, then the text from getBatteryValue.
        tvBattery.setText(side + " " + RenreViaConstants.getBatteryValue(battery));
    }

    private void putAncModeView(int ancMode) {
        // Each button is selected only if ancMode equals its constant; a value matching none of
        // the three clears all of them.
        deviceMainBinding.tvNoiseReduce.setSelected(ancMode == RenreViaConstants.ANC_MODE_ANC);
        deviceMainBinding.tvNoiseTransparent.setSelected(ancMode == RenreViaConstants.ANC_MODE_TRANSPARENT);
        deviceMainBinding.tvNoiseNormal.setSelected(ancMode == RenreViaConstants.ANC_MODE_NORMAL);
    }

    @Subscriber(tag = DeviceEventBusTags.ON_BATTERY_RESULT)
    private void onBatteryResult(BatteryData batteryData) {
        if (earphoneData != null) {
            // Writes into the shared earphoneData, so screens opened later from here receive the
            // new levels; the box level is stored but not shown.
            earphoneData.setBattryL(batteryData.getLeftBattery());
            earphoneData.setBattryR(batteryData.getRightBattery());
            earphoneData.setBattryBox(batteryData.getBoxBattery());
            putBatteryData("L", earphoneData.getBattryL(), deviceMainBinding.ivBatteryLeft, deviceMainBinding.tvBatteryLeft);
            putBatteryData("R", earphoneData.getBattryR(), deviceMainBinding.ivBatteryRight, deviceMainBinding.tvBatteryRight);
        }
    }


    @Subscriber(tag = DeviceEventBusTags.ON_ANC_MODE_RESULT)
    private void onGetAncMode(int ancMode) {
        // Reports within 3000 ms of a user's choice are dropped: for a choice at t=0, a report at
        // 2500 ms is ignored and one at 3500 ms is shown.
        if (System.currentTimeMillis() - lastSetAncModeTime < 3000) return;
        // Recording acceptance lets the timer skip a query that falls within 1000 ms of it.
        lastGetAncModeTime = System.currentTimeMillis();
        putAncModeView(ancMode);
    }

    @Subscriber(tag = DeviceEventBusTags.ON_GAME_MODE_RESULT)
    private void onGetGameMode(int gameMode) {
        // Game-mode reports follow the same 3000 ms rule and only record the time.
        if (System.currentTimeMillis() - lastSetGameModeTime < 3000) return;
        lastGetGameModeTime = System.currentTimeMillis();
    }
}
