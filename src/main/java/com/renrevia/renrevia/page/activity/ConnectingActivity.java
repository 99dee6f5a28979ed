/*
 * Shows progress while an earphone is found and connected, driven by event-bus messages and a
 * half-second timer. On each resume, if the device control already reports a connection,
 * onReadyConnected shows the scanning hint and starts the timer; otherwise the page posts a
 * request for the Bluetooth device list. The first timer tick moves state from scanning to
 * connecting and shows the device's logo and name, and every later tick calls onConnected on the
 * device control until the timer is cancelled. CONNECT_RESULT closes the page on an empty message,
 * or shows the message as an error hint. onDestroy cancels the timer.
 */
package com.renrevia.renrevia.page.activity;

import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.obririx.tools_base.util.LogUtil;
import com.renrevia.renrevia.R;
import com.renrevia.renrevia.bean.EarphoneData;
import com.renrevia.renrevia.bean.PermissionData;
import com.renrevia.renrevia.databinding.ActivityConnectingBinding;
import com.renrevia.renrevia.util.GlideUtil;
import com.renrevia.renrevia.util.deviceControl.DeviceControlUtil;
import com.renrevia.renrevia.util.EventBusTags;

import java.util.Timer;
import java.util.TimerTask;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 连接页面
 */
public class ConnectingActivity extends BaseDeviceOperateActivity {

    private static final int STATE_SCANNING = 0;           // 扫描状态
    private static final int STATE_CONNECTING = 1;         // 连接状态

    private ActivityConnectingBinding connectingBinding;
    /**
     * Only meaningful while the timer runs. onReadyConnected resets it to scanning, and the first
     * tick moves it to connecting.
     */
    private int state;
    /**
     * At most one timer is alive at a time: onReadyConnected replaces it, and onDestroy cancels
     * it.
     */
    private Timer readyConnectedTimer;           // 预备进入连接状态

    @Override
    protected void initView() {
        super.initView();
        // 加载gif图
        GlideUtil.loadGif(getActivityForNotNull(), connectingBinding.ivConnectingStatus, R.drawable.icon_connecting);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 已连接则进入连接流程，否则请求设备列表
        if (DeviceControlUtil.getInstance().isConnected()) {
            // This runs on every resume, so coming back to the page restarts the sequence from the
            // scanning step.
            onReadyConnected();
        } else {
            EventBus.getDefault().post("", EventBusTags.REQUEST_MAIN_TO_GET_BLUETOOTH_DEVICE_LIST);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks, which would otherwise keep posting UI updates and
        // onConnected calls after the page is gone.
        stopReadyConnectTimer();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded onto the bus under PERMISSIONS_RESULT so that
        // subscribers elsewhere can act on them.
        PermissionData data = new PermissionData(requestCode, permissions, grantResults);
        EventBus.getDefault().post(data, EventBusTags.PERMISSIONS_RESULT);
    }

    private void onReadyConnected() {
        // Any earlier timer is cancelled first, so repeated resumes never leave two timers
        // ticking.
        stopReadyConnectTimer();
        state = STATE_SCANNING;
        // The subscriber is called directly to show the scanning hint; it ignores its name
        // argument.
        startScanning("");
        readyConnectedTimer = new Timer();
        // Timer tasks run on a background thread, so each tick posts to the main looper before
        // touching state or views. Example: the tick at 500 ms shows the connecting hint, and the
        // ticks at 1000 ms, 1500 ms and later each call onConnected.
        readyConnectedTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper())
                        .post(new Runnable() {
                            @Override
                            public void run() {
                                if (state == STATE_SCANNING) {
                                    state = STATE_CONNECTING;
                                    EarphoneData data = new EarphoneData();
                                    data.setName(DeviceControlUtil.getInstance().getEarphoneName());
                                    data.setPId(DeviceControlUtil.getInstance().getEarphonePid());
                                    startConnecting(data);
                                } else {
                                    DeviceControlUtil.getInstance().onConnected();
                                }
                            }
                        });
            }
        }, 500L, 500L);
    }

    private void stopReadyConnectTimer() {
        if (readyConnectedTimer != null) {
            readyConnectedTimer.cancel();
            readyConnectedTimer = null;
        }
    }

    @Subscriber(tag = EventBusTags.CONNECT_RESULT)
    private void onConnectResult(String message) {
        // A null or empty message means the connection finished and the page closes. Any other
        // text is shown as an error, with the earphone image cleared and the animation hidden.
        if (TextUtils.isEmpty(message)) {
            finish();
        } else {
            // Resource id 0 clears the earphone image.
            connectingBinding.ivConnectingEarphone.setImageResource(0);
            connectingBinding.tvConnectingHint.setText(message);
            connectingBinding.ivConnectingStatus.setVisibility(View.GONE);
        }
    }

    @Subscriber(tag = EventBusTags.START_SCANNING)
    private void startScanning(String name) {
        LogUtil.e("START_SCANNING");
        connectingBinding.ivConnectingEarphone.setImageResource(0);
        connectingBinding.tvConnectingHint.setText(R.string.connecting_scan_device_hint);
        connectingBinding.ivConnectingStatus.setVisibility(View.VISIBLE);
    }

    @Subscriber(tag = EventBusTags.START_CONNECTING)
    private void startConnecting(EarphoneData bleDevice) {
        connectingBinding.ivConnectingEarphone.setImageResource(EarphoneData.parseDeviceConnectingLogo(bleDevice.getPId()));
        String hintStr = String.format(getString(R.string.connecting_connect_device_hint), bleDevice.getName());
        // 设置显示部分其他颜色
        SpannableString spannableString = new SpannableString(hintStr);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(getActivityForNotNull(), R.color.blue_A7E2F6));
        // The name's position in the formatted hint decides which characters get coloured.
        // Example: in the text "Connecting Buds" with the name "Buds", startIndex is 11 and the
        // span covers indices 11 to 15.
        int startIndex = hintStr.indexOf(bleDevice.getName()); // 起始位置
        spannableString.setSpan(foregroundColorSpan, startIndex, startIndex + bleDevice.getName().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        connectingBinding.tvConnectingHint.setText(spannableString);
        connectingBinding.ivConnectingStatus.setVisibility(View.VISIBLE);
    }

    @Subscriber(tag = EventBusTags.ON_SOLUTION_NOT_FIND)
    private void solutionNotFind(String message) {
        // This reuses the error display with the match-failure text; the message passed in is not
        // used.
        onConnectResult(getString(R.string.connecting_connect_device_match_fail));
    }

    @Override
    protected int getContentViewId() {
        // The content view is set directly from the binding instead of from a returned layout id.
        connectingBinding = ActivityConnectingBinding.inflate(getLayoutInflater());
        setContentView(connectingBinding.getRoot());
        return -1;
    }
}
