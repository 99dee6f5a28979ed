/*
 * Turns connection-status events from the event bus into UI reactions for device pages. While a
 * device connects, a loading dialog is shown; it is dismissed once the device connects, and an
 * offline dialog appears on a disconnect or a connection error. onConnectStatusChange dispatches
 * on the status string to four protected hooks, which subclasses can override, and isConnected
 * records the latest outcome. Confirming the offline dialog finishes this page and posts a finish
 * event, so other device pages subscribed to that tag close as well.
 */
package com.renrevia.renrevia.page.activity;

import com.obririx.tools_base.util.ActivityManager;
import com.obririx.tools_base.util.LogUtil;
import com.obririx.tools_base_bluetooth.bean.ConnectStatus;
import com.obririx.widget.utils.DialogUtil;
import com.renrevia.renrevia.R;
import com.renrevia.renrevia.util.EventBusTags;
import com.renrevia.renrevia.util.deviceControl.IDeviceControl.DeviceEventBusTags;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 基本页面 包括断开连接弹窗等 独立于MainActivity的设备操作
 */
public abstract class BaseDeviceOperateActivity extends BaseRenreViaActivity {

    /**
     * Starts false. Only onDeviceConnect sets it true, and a disconnect or a connection error sets
     * it back to false.
     */
    protected boolean isConnected;      // 是否连接

    /**
     * 设备连接
     *
     * @param scheme 设备协议
     */
    protected void onDeviceConnect(String scheme) {
        DialogUtil.dismissLoadingDialog();
        this.isConnected = true;
    }

    /**
     * 设备已断开
     *
     * @param scheme 协议
     */
    protected void onDeviceDisConnect(String scheme) {
        DialogUtil.dismissLoadingDialog();
        this.isConnected = false;
        showOfflineDialog();
    }

    /**
     * 设备连接错误
     *
     * @param scheme 协议
     */
    protected void onDeviceConnectError(String scheme){
        DialogUtil.dismissLoadingDialog();
        this.isConnected = false;
        showOfflineDialog();
    }

    /**
     * 设备连接中
     *
     * @param scheme 协议
     */
    protected void onDeviceConnecting(String scheme) {
        // Only the foreground page that is not already finishing shows the loading dialog, so
        // stacked device pages don't each open one.
        if (ActivityManager.topActivity() == this && !isFinishing()){
            DialogUtil.showLoadingDialog(this.getActivityForNotNull(), "");
        }
    }

    /**
     * 显示设备掉线弹窗
     */
    protected void showOfflineDialog() {
        LogUtil.e("showOfflineDialog");
        deviceConnectFail(getString(R.string.device_disconnect_hint));
    }

    /**
     * 设备连接失败提示
     *
     * @param msg 提示信息
     */
    protected void deviceConnectFail(String msg) {
        // Background pages skip the dialog. They are closed instead by the finish event that the
        // foreground page posts when its dialog is confirmed.
        if (ActivityManager.topActivity() != this) {
            return;
        }

        // The button closes this page first and then broadcasts ON_DEVICE_OPERATE_ACTIVITY_FINISH,
        // so every subscribed device page behind it closes too.
        DialogUtil.showWeuiSingleBtnDialog(getActivityForNotNull(), msg, getString(R.string.ok), view -> {
            DialogUtil.dismissDialog();
            finish();
            EventBus.getDefault().post("", EventBusTags.ON_DEVICE_OPERATE_ACTIVITY_FINISH);
        }, false);
    }

    @Subscriber(tag = DeviceEventBusTags.ON_CONNECT_STATUS_CHANGE)
    private void onConnectStatusChange(ConnectStatus status) {
        LogUtil.e("onConnectStatusChange : " + status.getStatus());
        // A status string that matches none of the four cases is ignored, because there is no
        // default branch.
        switch (status.getStatus()) {
            case "STATUS_DISCONNECT":
                onDeviceDisConnect(status.getScheme());
                break;

            case "STATUS_CONNECTED":
                onDeviceConnect(status.getScheme());
                break;

            case "STATUS_CONNECTING":
                onDeviceConnecting(status.getScheme());
                break;

            case "STATUS_CONNECT_ERROR":
                onDeviceConnectError(status.getScheme());
                break;

        }
    }

    /**
     * 设备操作页面需要关闭
     *
     * @param result 传入结果
     */
    @Subscriber(tag = EventBusTags.ON_DEVICE_OPERATE_ACTIVITY_FINISH)
    protected void onDeviceOperateActivityFinish(String result) {
        finish();
    }

}
