/*
 * Runs the firmware update screen for one earphone. It shows the current and newest versions,
 * checks whether an over-the-air upgrade may start, and then shows its progress and result.
 * UpgradeModel runs the upgrade flow and reports back through the IUpgradeView callbacks here,
 * which set the state view, progress and version labels; button clicks read the model's state to
 * pick the next action. Device readings come in through EventBus subscribers: a one-second timer
 * keeps asking for battery levels, each battery result may ask for the firmware version, and the
 * firmware result stops the polling and hands the version to the model. Upgrade status events are
 * passed to the model, and onDestroy tears everything down before posting a reset state to other
 * listeners.
 */
package com.renrevia.renrevia.page.activity.device;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.obririx.tools_base.util.DeviceTools;
import com.obririx.tools_base.util.LogUtil;
import com.obririx.tools_base.util.ToastUtil;
import com.obririx.tools_base.util.permission.PermissionHelper;
import com.obririx.tools_base.util.permission.PermissionUtil;
import com.obririx.tools_base_bluetooth.bean.UpgradeInfo;
import com.obririx.widget.utils.DialogUtil;
import com.renrevia.renrevia.R;
import com.renrevia.renrevia.bean.EarphoneData;
import com.renrevia.renrevia.bean.device.BatteryData;
import com.renrevia.renrevia.bean.net.OTAData;
import com.renrevia.renrevia.databinding.ActivityFirmwareUpdateBinding;
import com.renrevia.renrevia.page.activity.BaseDeviceOperateActivity;
import com.renrevia.renrevia.util.RenreViaConstants;
import com.renrevia.renrevia.util.deviceControl.DeviceControlUtil;
import com.renrevia.renrevia.util.pvm.model.UpgradeModel;
import com.renrevia.renrevia.util.pvm.view.IUpgradeView;
import com.renrevia.renrevia.util.EventBusTags;
import com.renrevia.renrevia.util.deviceControl.IDeviceControl.DeviceEventBusTags;

import java.util.Timer;
import java.util.TimerTask;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * @descripe【固件版本更新界面】
 */

public class FirmwareUpdateActivity extends BaseDeviceOperateActivity implements IUpgradeView {

    /**
     * Created in getContentViewId; every view update in this class goes through it without a null
     * check.
     */
    private ActivityFirmwareUpdateBinding firmwareUpdateBinding;

    /**
     * Created in initData and used without null checks by onDestroy, the disconnect handlers, the
     * click handler and the subscribers; putViewByState is the only place that checks for null.
     */
    private UpgradeModel upgradeModel;
    /**
     * Last left and right battery levels from onBatteryResult. The starting value 0xFF counts as
     * low in isBatteryLow, so the update is refused until a real reading arrives.
     */
    private int battryL = 0xFF;
    private int battryR = 0xFF;
    private EarphoneData earphoneData;

    /**
     * Asks for the battery every second until the firmware version is known; it is only created or
     * cleared through the start and stop methods.
     */
    private Timer getFirmwareVersionTimer;
    /**
     * Set once the firmware version result is handled; after that the timer stops and battery
     * results no longer ask for the version.
     */
    private boolean isGetFirmwareVersionFinish = false;
    /**
     * Time in milliseconds of the last firmware version request. It starts at 0, so the first
     * battery result always sends a request.
     */
    private long lastGetFirmwareTime;

    /**
     * Used both for the runtime permission request and for the app settings page opened after a
     * refusal.
     */
    private int requestCode = RenreViaConstants.REQUEST_CODE_TO_GET_FILE_PERMISSION;
    private PermissionHelper permissionHelper;
    /**
     * Callbacks that PermissionHelper drives. Success starts the upgrade download through the
     * model, and failure offers a route to the system settings.
     */
    private PermissionHelper.PermissionInterface permissionInterface = new PermissionHelper.PermissionInterface() {
        @Override
        public int getPermissionsRequestCode() {
            return requestCode;
        }

        @Override
        public void requestingPermissions(String[] permissions) {
            // Sends the request with the same code that the helper compares against when the
            // result comes back through onRequestPermissionsResult.
            PermissionUtil.requestPermissions(getActivityForNotNull(), permissions, permissionInterface.getPermissionsRequestCode());
        }

        @Override
        public void requestPermissionsSuccess() {
            // Also called directly on Android 13 and later, so it must not depend on a permission
            // actually having been requested.
            upgradeModel.startUpgrade();
        }

        @Override
        public void requestPermissionsFail() {
            // The dialog only appears for the file permission request code; Cancel just closes it.
            if (requestCode == RenreViaConstants.REQUEST_CODE_TO_GET_FILE_PERMISSION) {
                DialogUtil.showWeuiDoubleBtnDialog(getActivityForNotNull(), getString(R.string.hint),
                getString(R.string.file_permission_request_fail), getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogUtil.dismissDialog();
                    }
                }, getString(R.string.sure), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogUtil.dismissDialog();
                        // Opens the app's details page so the user can grant the permission by
                        // hand.
                        DeviceTools.goToAppDetailSetting(getActivityForNotNull(), requestCode);
                    }
                });
            }
        }
    };

    /**
     * The extra key must match the one initData reads back with getSerializableExtra.
     */
    public static Intent initIntent(Context context, EarphoneData earphoneData) {
        Intent intent = new Intent(context, FirmwareUpdateActivity.class);
        intent.putExtra("earphoneData", earphoneData);
        return intent;
    }

    @Override
    protected int getContentViewId() {
        // Inflates the binding and sets the content view here, then returns -1 instead of a layout
        // id.
        firmwareUpdateBinding = ActivityFirmwareUpdateBinding.inflate(getLayoutInflater());
        setContentView(firmwareUpdateBinding.getRoot());
        return -1;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleContent(getString(R.string.device_set_firmware_version));
        firmwareUpdateBinding.tvUpdate.setOnClickListener(onClickListener);
        // Keeps the screen on for the whole update; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void initData() {
        super.initData();
        // May be null if the extra is missing, in which case the name label is left unset.
        earphoneData = (EarphoneData)getIntent().getSerializableExtra("earphoneData");
        permissionHelper = new PermissionHelper(permissionInterface);
        upgradeModel = new UpgradeModel(getActivityForNotNull(), earphoneData, this);
        if (earphoneData != null) {
            firmwareUpdateBinding.tvEarphoneName.setText(earphoneData.getName());
        }
        // Marks the device as connected so onUpdateBtnClick accepts clicks.
        isConnected = true;
        // One battery request now; the timer then repeats it every second, starting after a
        // one-second delay, until the firmware version arrives.
        DeviceControlUtil.getInstance().getDeviceBattery();
        startGetFirmwareVersionTimer();
    }

    @Override
    protected void onDestroy() {
        // Tears down in this order: abort the upgrade, stop any download, release the device
        // upgrade, then stop polling. All of it happens before super.onDestroy.
        upgradeModel.abortUpgrade();
        upgradeModel.stopDownloadFile(false);
        DeviceControlUtil.getInstance().destroyUpgrade();
        stopGetFirmwareVersionTimer();
        // Tells other subscribers the upgrade state is back to before-download, and asks, with an
        // empty payload, for the profile connection to start.
        EventBus.getDefault().post(UpgradeModel.STATE_BEFORE_DOWNLOAD, EventBusTags.ON_UPLOAD_STATE_CHANGE);
        EventBus.getDefault().post("", EventBusTags.START_CONNECT_PROFILE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    @Override
    protected void onDeviceConnect(String scheme) {
        super.onDeviceConnect(scheme);
        DialogUtil.dismissLoadingDialog();
    }

    @Override
    protected void onDeviceDisConnect(String scheme) {
        // If the control layer handles a disconnect during the model's current state, this returns
        // early, so neither the download stop nor the base handling runs.
        if (DeviceControlUtil.getInstance().deviceDisconnectWhenUpgrade(upgradeModel.getState())){
            return;
        }
        upgradeModel.stopDownloadFile(false);
        super.onDeviceDisConnect(scheme);
    }

    @Override
    protected void onDeviceConnectError(String scheme) {
        // Same rule for connection errors: when the control layer handles it during an upgrade,
        // the download is kept and the base handler is skipped.
        if (DeviceControlUtil.getInstance().deviceDisconnectWhenUpgrade(upgradeModel.getState())) {
            return;
        }
        upgradeModel.stopDownloadFile(false);
        super.onDeviceConnectError(scheme);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper matches the code and calls requestPermissionsSuccess or
        // requestPermissionsFail on the interface above.
        permissionHelper.requestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void startGetFirmwareVersionTimer() {
        // Stopping first means repeated calls never leave an earlier timer running alongside the
        // new one.
        stopGetFirmwareVersionTimer();//先停止timer
        getFirmwareVersionTimer = new Timer();
        getFirmwareVersionTimer.schedule(new TimerTask() {
            public void run() {
                // Runs on the timer's own thread; once the activity is finishing it does no more
                // work.
                if (isFinishing()) {
                    return;
                }
                if (isGetFirmwareVersionFinish) {
                    stopGetFirmwareVersionTimer();
                }
                DeviceControlUtil.getInstance().getDeviceBattery();
            }
        }, 1000L, 1000L);
    }

    /**
     * Synchronized because both the timer thread and the event and lifecycle code call it; the
     * null check makes repeated calls harmless.
     */
    private synchronized void stopGetFirmwareVersionTimer() {
        if (null != getFirmwareVersionTimer) {
            getFirmwareVersionTimer.cancel();
            getFirmwareVersionTimer = null;
        }
    }

    @Override
    public void afterGetOTA(OTAData otaData, String softwareVersion, String otaDescribe) {
        // The update button shows only when OTA data exists. The newest-version label uses the OTA
        // version, or falls back to the softwareVersion argument when the data is null or its
        // version is empty.
        firmwareUpdateBinding.tvUpdate.setVisibility(otaData == null ? View.GONE : View.VISIBLE);
        firmwareUpdateBinding.tvNewestVersion.setText(getString(R.string.firmware_version_newest_version) + " "
                + (otaData == null || TextUtils.isEmpty(otaData.getSoftwareVersion()) ? softwareVersion : otaData.getSoftwareVersion()));
        // Prepares the device-side upgrade once the OTA result is known.
        DeviceControlUtil.getInstance().initUpgrade();
    }

    @Override
    public void judgeVersionDifferent(boolean isVersionDifferent) {
        // True shows the update-needed icon and the update button; false shows the up-to-date icon
        // and hides the button.
        firmwareUpdateBinding.ivUpdateStatus.setImageResource(isVersionDifferent ? R.mipmap.icon_firmware_update_need : R.mipmap.icon_firmware_update_not_need);
        firmwareUpdateBinding.tvUpdate.setVisibility(isVersionDifferent ? View.VISIBLE : View.GONE);
    }

    @Override
    public void changeStateView(int state) {
        putViewByState(state);
    }

    @Override
    public void changeProgress(int progressState, int progress, boolean isUploading, String hint) {
        // The hint text changes only for progress states 1 and 3; the bar and percentage change
        // only while uploading. For example, progress 42 shows "42%".
        if (progressState == UpgradeModel.STATE_DOWNLOADING || progressState == UpgradeModel.STATE_UPDATING) {
            firmwareUpdateBinding.tvProgressHint.setText(hint);
        }
        if (isUploading) {
            firmwareUpdateBinding.progressBar.setProgress(progress);
            firmwareUpdateBinding.tvProgress.setText(progress + "%");
        }
    }

    @Override
    public void activityFinish() {
        finish();
    }

    /**
     * Acts on the model's current state: start in before-download, cancel in downloading or
     * updating, hand off in fail, and close in success.
     */
    private void onUpdateBtnClick() {
        if (!isConnected) {
            ToastUtil.show(getActivityForNotNull(), getString(R.string.device_disconnect_hint));
            return;
        }
        // Without OTA data the click does nothing and shows no message.
        if (upgradeModel.isOTADataEmpty()){
            return;
        }
        switch (upgradeModel.getState()) {
            case UpgradeModel.STATE_BEFORE_DOWNLOAD://立即更新
                // A true result from judgeSoftwareVersion(newest, current) means an update is
                // needed; false shows a no-update-needed toast.
                if (!UpgradeModel.judgeSoftwareVersion(upgradeModel.getNewestVersion(),
                        upgradeModel.getCurrentVersion())) {
                    ToastUtil.show(getActivityForNotNull(), getString(R.string.firmware_version_need_not_update));
                    return;
                }
                // Either side being low blocks the start. For example, left 80 and right 15 is
                // refused because 15 <= 20.
                if (isBatteryLow(battryL) || isBatteryLow(battryR)) {
                    ToastUtil.show(getActivityForNotNull(), getString(R.string.firmware_version_battery_low));
                    return;
                }
                // On Android 13 and later the storage permission is not requested and the upgrade
                // starts at once. Earlier versions ask for WRITE_EXTERNAL_STORAGE first and start
                // from the success callback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    permissionInterface.requestPermissionsSuccess();
                } else {
                    permissionHelper.requestPermissions(getActivityForNotNull(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                }
                break;
            case UpgradeModel.STATE_DOWNLOADING:
                // Passes true for a user cancel; the teardown and disconnect paths pass false.
                upgradeModel.stopDownloadFile(true);
                break;
            case UpgradeModel.STATE_UPDATING:
                upgradeModel.abortUpgrade();
                break;
            case UpgradeModel.STATE_UPDATE_FAIL:
                upgradeModel.upgradeFailClick();
                break;
            // States with no case here, such as before-update, ignore the click; that state also
            // hides the button.
            case UpgradeModel.STATE_UPDATE_SUCCESS:
                finish();
        }
    }

    /**
     * Sets the labels, progress views, hint text and update button for each model state; only the
     * before-update case also drives the model.
     */
    private void putViewByState(int state) {
        switch (state) {
            case UpgradeModel.STATE_BEFORE_DOWNLOAD://显示新底包版本,显示立即更新
                firmwareUpdateBinding.tvEarphoneName.setVisibility(View.VISIBLE);
                firmwareUpdateBinding.tvCurrentVersion.setVisibility(View.VISIBLE);
                firmwareUpdateBinding.tvNewestVersion.setVisibility(View.VISIBLE);
                firmwareUpdateBinding.progressBar.setVisibility(View.INVISIBLE);
                firmwareUpdateBinding.tvProgress.setVisibility(View.INVISIBLE);
                firmwareUpdateBinding.bgProgressBar.setVisibility(View.INVISIBLE);
                firmwareUpdateBinding.tvProgressHint.setText("");
                firmwareUpdateBinding.tvProgressHint.setTextSize(16);
                firmwareUpdateBinding.tvUpdate.setText(R.string.firmware_version_update_now);
                firmwareUpdateBinding.tvUpdatingHint.setVisibility(View.INVISIBLE);
                firmwareUpdateBinding.tvUpdateSuccessHint.setVisibility(View.INVISIBLE);
                firmwareUpdateBinding.tvUpdateResult.setVisibility(View.INVISIBLE);
                // Checks for null because this can run before initData has created the model. The
                // version comparison then sets the status icon and the button's visibility.
                if (upgradeModel != null) {
                    judgeVersionDifferent(UpgradeModel.judgeSoftwareVersion(upgradeModel.getNewestVersion(),
                            upgradeModel.getCurrentVersion()));
                }
                break;
            case UpgradeModel.STATE_DOWNLOADING://正在更新中,显示取消
            case UpgradeModel.STATE_UPDATING:
                // Resource id 0 clears the status icon while work is in progress.
                firmwareUpdateBinding.ivUpdateStatus.setImageResource(0);
                firmwareUpdateBinding.tvEarphoneName.setVisibility(View.INVISIBLE);
                firmwareUpdateBinding.tvCurrentVersion.setVisibility(View.INVISIBLE);
                firmwareUpdateBinding.tvNewestVersion.setVisibility(View.INVISIBLE);
                firmwareUpdateBinding.progressBar.setVisibility(View.VISIBLE);
                firmwareUpdateBinding.tvProgress.setVisibility(View.VISIBLE);
                firmwareUpdateBinding.bgProgressBar.setVisibility(View.VISIBLE);
                firmwareUpdateBinding.tvProgressHint.setTextSize(16);
                firmwareUpdateBinding.tvUpdate.setVisibility(View.VISIBLE);
                firmwareUpdateBinding.tvUpdate.setText(R.string.cancel);
                firmwareUpdateBinding.tvUpdatingHint.setVisibility(View.VISIBLE);
                firmwareUpdateBinding.tvUpdateSuccessHint.setVisibility(View.INVISIBLE);
                firmwareUpdateBinding.tvUpdateResult.setVisibility(View.INVISIBLE);
                break;
            case UpgradeModel.STATE_BEFORE_UPDATE://开始更新设备
                firmwareUpdateBinding.ivUpdateStatus.setImageResource(0);
                firmwareUpdateBinding.tvEarphoneName.setVisibility(View.INVISIBLE);
                firmwareUpdateBinding.tvCurrentVersion.setVisibility(View.INVISIBLE);
                firmwareUpdateBinding.tvNewestVersion.setVisibility(View.INVISIBLE);
                firmwareUpdateBinding.progressBar.setVisibility(View.VISIBLE);
                firmwareUpdateBinding.tvProgress.setVisibility(View.VISIBLE);
                firmwareUpdateBinding.bgProgressBar.setVisibility(View.VISIBLE);
                firmwareUpdateBinding.tvProgressHint.setText("");
                firmwareUpdateBinding.tvProgressHint.setTextSize(16);
                firmwareUpdateBinding.tvUpdate.setVisibility(View.INVISIBLE);
                firmwareUpdateBinding.tvUpdatingHint.setVisibility(View.VISIBLE);
                firmwareUpdateBinding.tvUpdateSuccessHint.setVisibility(View.INVISIBLE);
                firmwareUpdateBinding.tvUpdateResult.setVisibility(View.INVISIBLE);
                // Entering this state starts the device-side update, so this view change is also
                // the step that moves the flow forward.
                upgradeModel.startDeviceUpdate();
                break;
            case UpgradeModel.STATE_UPDATE_SUCCESS://更新完成，显示完成
                firmwareUpdateBinding.ivUpdateStatus.setImageResource(R.mipmap.icon_firmware_update_success);
                firmwareUpdateBinding.tvEarphoneName.setVisibility(View.INVISIBLE);
                firmwareUpdateBinding.tvCurrentVersion.setVisibility(View.INVISIBLE);
                firmwareUpdateBinding.tvNewestVersion.setVisibility(View.INVISIBLE);
                firmwareUpdateBinding.progressBar.setVisibility(View.INVISIBLE);
                firmwareUpdateBinding.tvProgress.setVisibility(View.INVISIBLE);
                firmwareUpdateBinding.bgProgressBar.setVisibility(View.INVISIBLE);
                firmwareUpdateBinding.tvProgressHint.setText(R.string.firmware_version_update_success);
                firmwareUpdateBinding.tvProgressHint.setTextSize(14);
                firmwareUpdateBinding.tvUpdate.setVisibility(View.VISIBLE);
                firmwareUpdateBinding.tvUpdate.setText(R.string.firmware_version_update_complete);
                firmwareUpdateBinding.tvUpdatingHint.setVisibility(View.INVISIBLE);
                firmwareUpdateBinding.tvUpdateSuccessHint.setVisibility(View.VISIBLE);
                firmwareUpdateBinding.tvUpdateResult.setVisibility(View.VISIBLE);
                firmwareUpdateBinding.tvUpdateResult.setText(getString(R.string.firmware_version_newest_version) + " " + upgradeModel.getNewestVersion());
                // Publishes the newest version to other subscribers once the update has succeeded.
                EventBus.getDefault().post(upgradeModel.getNewestVersion(), EventBusTags.ON_UPLOAD_SUCCESS_FINISH);
                LogUtil.e("STATE_UPDATE_SUCCESS");
                break;
            case UpgradeModel.STATE_UPDATE_FAIL://更新失败，显示返回
                firmwareUpdateBinding.ivUpdateStatus.setImageResource(R.mipmap.icon_firmware_update_fail);
                firmwareUpdateBinding.tvEarphoneName.setVisibility(View.INVISIBLE);
                firmwareUpdateBinding.tvCurrentVersion.setVisibility(View.INVISIBLE);
                firmwareUpdateBinding.tvNewestVersion.setVisibility(View.INVISIBLE);
                firmwareUpdateBinding.progressBar.setVisibility(View.INVISIBLE);
                firmwareUpdateBinding.tvProgress.setVisibility(View.INVISIBLE);
                firmwareUpdateBinding.bgProgressBar.setVisibility(View.INVISIBLE);
                firmwareUpdateBinding.tvProgressHint.setTextSize(14);
                firmwareUpdateBinding.tvProgressHint.setText(getString(R.string.firmware_version_update_fail));
                firmwareUpdateBinding.tvUpdate.setVisibility(View.VISIBLE);
                firmwareUpdateBinding.tvUpdate.setText(R.string.back);
                firmwareUpdateBinding.tvUpdatingHint.setVisibility(View.INVISIBLE);
                firmwareUpdateBinding.tvUpdateSuccessHint.setVisibility(View.INVISIBLE);
                firmwareUpdateBinding.tvUpdateResult.setVisibility(View.VISIBLE);
                String updateContent = getString(R.string.firmware_version_update_fail_hint);
                // The error code goes on a new line below the failure hint, and only when it is
                // non-empty.
                if (!TextUtils.isEmpty(upgradeModel.getUpgradeErrorCode())) {
                    updateContent += "\n" + upgradeModel.getUpgradeErrorCode();
                }
                firmwareUpdateBinding.tvUpdateResult.setText(updateContent);
                break;
        }
    }

    /**
     * Stores both levels, then asks for the firmware version at most once per 500 ms until it is
     * known. For example, with the last request at 10000 ms, a result at 10300 is skipped and one
     * at 10600 sends a request.
     */
    @Subscriber(tag = DeviceEventBusTags.ON_BATTERY_RESULT)
    private void onBatteryResult(BatteryData batteryData) {
        battryL = batteryData.getLeftBattery();
        battryR = batteryData.getRightBattery();
        LogUtil.e("onBatteryResult     ---->    lastGetFirmwareTime    :   " + lastGetFirmwareTime + "    ,     isGetFirmwareVersionFinish   :    " + isGetFirmwareVersionFinish);
        if (System.currentTimeMillis() - lastGetFirmwareTime > 500 && !isGetFirmwareVersionFinish) {
            DeviceControlUtil.getInstance().getDeviceFirmwareVersion();
            LogUtil.e("onBatteryResult     ---->    getDeviceFirmwareVersion");
            lastGetFirmwareTime = System.currentTimeMillis();
        }
    }

    @Subscriber(tag = DeviceEventBusTags.ON_FIRMWARE_RESULT)
    private void onGetFirmwareVersion(String firmwareVersion) {
        // Passes the device's product id along with the version; earphoneData is read here without
        // a null check.
        upgradeModel.afterFirmwareVersion(firmwareVersion, earphoneData.getPId());
        LogUtil.e("onGetFirmwareVersion     ----->    currentVersion  :  " + upgradeModel.getCurrentVersion());
        firmwareUpdateBinding.tvCurrentVersion.setText(getString(R.string.firmware_version_current_version) + " " + upgradeModel.getCurrentVersion());
        // Setting the flag and stopping the timer ends battery polling and further version
        // requests.
        isGetFirmwareVersionFinish = true;
        stopGetFirmwareVersionTimer();
    }

    @Subscriber(tag = DeviceEventBusTags.ON_GET_UPGRADE_INFO)
    private void onGetUpgradeInfo(UpgradeInfo upgradeInfo) {
        LogUtil.e("onGetUpgradeInfo    getUpgradeStatus  :  " + upgradeInfo.getUpgradeStatus());
        // Status values other than the three handled cases are ignored.
        switch (upgradeInfo.getUpgradeStatus()) {
            case UpgradeInfo.UPGRADE_STATUS_IN_PROGRESS:
                // Forwards the progress state, the upload flag and the progress cast to int.
                upgradeModel.updateProgress(upgradeInfo.getProgressState(), upgradeInfo.isUploading(), (int) upgradeInfo.getProgress());
                break;
            case UpgradeInfo.UPGRADE_STATUS_SUCCESS:
                upgradeModel.onUpdateSuccess();
                break;
            case UpgradeInfo.UPGRADE_STATUS_FAIL:
                LogUtil.e("onGetUpgradeInfo    upgradeModel.getState  :  " + upgradeModel.getState());
                // a failure reported after success is ignored
                if (upgradeModel.getState() == UpgradeModel.STATE_UPDATE_SUCCESS) {
                    return;
                }
                upgradeModel.onUpdateFail(upgradeInfo.getFailError());
                break;
        }
    }

    /**
     * Set on tv_update in initView; clicks from any other view id are ignored.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_update) {
                onUpdateBtnClick();
            }
        }
    };

    /**
     * 0xFF, the starting value, counts as low, as does anything up to 20. For example, 20 is low
     * and 21 is not.
     */
    private boolean isBatteryLow(int battery) {
        return battery == 0xFF || battery <= 20;
    }

}
