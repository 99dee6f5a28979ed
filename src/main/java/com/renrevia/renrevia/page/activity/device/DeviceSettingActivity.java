/*
 * Shows the settings screen for one earphone and sends each settings row to its sub-screen, to a
 * factory-reset flow or to device deletion. initData reads the EarphoneData passed in by
 * initIntent and asks the device control singleton for the firmware version. The answer arrives as
 * an EventBus event, which stores currentVersion and calls getOTA to decide whether the update
 * hint is shown. Renaming and factory reset both go through saveDevice. It writes the name to the
 * locally stored device list when no user is logged in, or to the server otherwise. It then
 * renames or restores the device and posts a device-list refresh.
 */
package com.renrevia.renrevia.page.activity.device;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.obririx.tools_base.bean.BaseEmpty;
import com.obririx.tools_base.bean.RecordData;
import com.obririx.tools_base.util.LogUtil;
import com.obririx.tools_base.util.SpUtil;
import com.obririx.tools_base.util.ToastUtil;
import com.obririx.tools_base.util.net.BaseObserver;
import com.obririx.tools_base.util.net.RetrofitUtil;
import com.obririx.widget.utils.DialogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renrevia.renrevia.R;
import com.renrevia.renrevia.bean.EarphoneData;
import com.renrevia.renrevia.bean.EqData;
import com.renrevia.renrevia.bean.net.OTAData;
import com.renrevia.renrevia.bean.net.UserDevice;
import com.renrevia.renrevia.databinding.ActivityDeviceSettingBinding;
import com.renrevia.renrevia.page.activity.BaseDeviceOperateActivity;
import com.renrevia.renrevia.util.RenreViaConstants;
import com.renrevia.renrevia.util.UserController;
import com.renrevia.renrevia.util.deviceControl.DeviceControlUtil;
import com.renrevia.renrevia.util.net.RetrofitFactory;
import com.renrevia.renrevia.util.pvm.model.EQConstantsUtil;
import com.renrevia.renrevia.util.pvm.model.UpgradeModel;
import com.renrevia.renrevia.util.EventBusTags;
import com.renrevia.renrevia.util.RenreViaSpKeys;
import com.renrevia.renrevia.util.deviceControl.IDeviceControl.DeviceEventBusTags;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class DeviceSettingActivity extends BaseDeviceOperateActivity {

    /**
     * Created in getContentViewId; initView, getOTA and the event handlers all reach the views
     * through it.
     */
    private ActivityDeviceSettingBinding deviceSettingBinding;
    /**
     * Read from the intent in initData under the same "earphoneData" key that initIntent writes.
     * Its MAC address, product id and device id key every local, server and preference lookup
     * below.
     */
    private EarphoneData earphoneData;
    /**
     * Empty until the firmware-version event arrives. getOTA compares the server version against
     * it, so a check made before that event compares against an empty string.
     */
    private String currentVersion = "";

    /**
     * The EarphoneData goes in as an extra and is read back with getSerializableExtra in initData,
     * so both sides must use the "earphoneData" key.
     */
    public static Intent initIntent(Context context, EarphoneData earphoneData) {
        Intent intent = new Intent(context, DeviceSettingActivity.class);
        intent.putExtra("earphoneData", earphoneData);
        return intent;
    }

    @Override
    protected int getContentViewId() {
        // Inflates the view binding and sets the content view here, then returns -1 instead of a
        // layout resource id.
        deviceSettingBinding = ActivityDeviceSettingBinding.inflate(getLayoutInflater());
        setContentView(deviceSettingBinding.getRoot());
        return -1;
    }

    @Override
    protected void initView() {
        super.initView();
        // Every row shares the single onClickListener, which dispatches on the clicked view's id.
        deviceSettingBinding.llProductDescriptor.setOnClickListener(onClickListener);
        deviceSettingBinding.llAncMode.setOnClickListener(onClickListener);
        deviceSettingBinding.llEq.setOnClickListener(onClickListener);
        deviceSettingBinding.llCustomKey.setOnClickListener(onClickListener);
        deviceSettingBinding.llFirmwareVersion.setOnClickListener(onClickListener);
        deviceSettingBinding.llFactoryReset.setOnClickListener(onClickListener);
        deviceSettingBinding.tvDeleteDevice.setOnClickListener(onClickListener);
    }

    @Override
    protected void initData() {
        super.initData();
        earphoneData = (EarphoneData) getIntent().getSerializableExtra("earphoneData");
        setTitleContent(earphoneData.getName());
        // Only sends the request; the reply comes back later through onGetFirmwareVersion, which
        // then starts the OTA check.
        DeviceControlUtil.getInstance().getDeviceFirmwareVersion();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Show a loading dialog while the device is still waiting to reconnect
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtil.e("DeviceControlUtil.getInstance()     :     " + DeviceControlUtil.getInstance());
                if (DeviceControlUtil.getInstance().hasToWaitingToConnect()) {
                    DialogUtil.showLoadingDialog(getActivityForNotNull(), "");
                }
            }
        }, 300);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any loading dialog still open from onResume, getOTA or a pending reset, so it
        // does not outlive the screen.
        DialogUtil.dismissLoadingDialog();
    }

    // Fetches the latest firmware info and shows the update hint if it is newer than the current version
    public void getOTA(String pid) {
        // Whichever way the request ends, both onSuccees and onFailure dismiss this dialog.
        DialogUtil.showLoadingDialog(getActivityForNotNull(), "");
        RetrofitFactory.getDeviceApi().getOTA(pid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<RecordData<OTAData>>() {
                    @Override
                    protected void onSuccees(BaseEmpty<RecordData<OTAData>> t) throws Exception {
                        DialogUtil.dismissLoadingDialog();
                        // A missing response or an empty record list leaves the hint's visibility
                        // as it was.
                        if (t == null || t.getData() == null || t.getData().getRecords() == null || t.getData().getRecords().isEmpty()) {
                            return;
                        }
                        // Only the first record is compared. If judgeSoftwareVersion reports it
                        // newer than currentVersion, the hint becomes visible; otherwise it is
                        // hidden.
                        String softwareVersion = t.getData().getRecords().get(0).getSoftwareVersion();
                        boolean hasNew = UpgradeModel.judgeSoftwareVersion(softwareVersion, currentVersion);
                        deviceSettingBinding.ivFirmwareUpdateHint.setVisibility(hasNew ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    protected void onFailure(Throwable e, int errorCode) throws Exception {
                        DialogUtil.dismissLoadingDialog();
                    }
                });
    }

    // Renames the device locally or on the server; with hasRestore it also resets the EQ and restores the device
    private synchronized void saveDevice(final String name, final boolean hasRestore) {
        final Gson gson = new Gson();
        // With no logged-in user, the name is kept only in the JSON device list stored through
        // SpUtil under LOCAL_DEV_LIST.
        if (UserController.getUserData() == null) {
            String jsonString = SpUtil.getString(RenreViaSpKeys.LOCAL_DEV_LIST);
            if (!TextUtils.isEmpty(jsonString)) {
                Type type = new TypeToken<List<EarphoneData>>() {}.getType();
                // The parsed list is copied into a new ArrayList, renamed in place and serialized
                // back under the same key.
                List<EarphoneData> dataList = new ArrayList<>();
                List<EarphoneData> earphoneDataList = gson.fromJson(jsonString, type);
                dataList.addAll(earphoneDataList);
                // Devices are matched by MAC address, and only the first match is renamed. If none
                // matches, the list is written back unchanged.
                for (EarphoneData data : dataList) {
                    if (data.getMacAddress().equals(earphoneData.getMacAddress())) {
                        data.setName(name);
                        break;
                    }
                }
                SpUtil.putString(RenreViaSpKeys.LOCAL_DEV_LIST, gson.toJson(dataList));
            }

            // This device step runs even when no stored list exists, so a guest can still reset or
            // rename the device itself.
            if (hasRestore) {
                changeToDefaultEq();
                DeviceControlUtil.getInstance().restore(name);
            } else {
                renameDevice(name);
            }

            EventBus.getDefault().post("", EventBusTags.REFRESH_DEVICE_LIST);
        } else {
            // When called from the factory-reset flow, a loading dialog with the reset message is
            // already open, so this check keeps it rather than opening another.
            if (!DialogUtil.isLoadingShowing()) {
                DialogUtil.showLoadingDialog(getActivityForNotNull(), "");
            }

            UserDevice.Device device = new UserDevice.Device();
            device.setId(earphoneData.getDeviceId());
            device.setDevicetypeKeyid(earphoneData.getPId());
            device.setDeviceName(name);
            // The server call sends the logged-in user's id and token in these two headers.
            Map<String, String> headers = new HashMap<>();
            headers.put("obririxId", UserController.getUserData().getId());
            headers.put("corelinktoken", UserController.getUserData().getObririxToken());
            RetrofitFactory.getUserApi().updateDeviceName(headers, device)
                    .compose(RetrofitUtil.schedulersTransformer())
                    .subscribe(new BaseObserver<UserDevice.Device>() {
                        @Override
                        protected void onSuccees(BaseEmpty<UserDevice.Device> t) throws Exception {
                            // Status 0 is treated as success. Any other status shows the
                            // rename-failure toast and leaves the device untouched.
                            if (t.getStatus() == 0) {
                                // On restore the loading dialog stays open, while the rename
                                // branch closes it before renaming.
                                if (hasRestore) {
                                    changeToDefaultEq();
                                    DeviceControlUtil.getInstance().restore(name);
                                } else {
                                    DialogUtil.dismissLoadingDialog();
                                    renameDevice(name);
                                }
                                EventBus.getDefault().post("", EventBusTags.REFRESH_DEVICE_LIST);
                            } else {
                                DialogUtil.dismissLoadingDialog();
                                ToastUtil.show(getActivityForNotNull(), getString(R.string.device_set_rename_fail));
                            }
                        }

                        @Override
                        protected void onFailure(Throwable e, int errorCode) throws Exception {
                            DialogUtil.dismissLoadingDialog();
                            // Error code 438 shows the login-expired message, -2 shows the
                            // network-failure message, and any other code shows the generic rename
                            // failure.
                            if (errorCode == 438) {
                                ToastUtil.show(getActivityForNotNull(), getString(R.string.device_set_rename_login_expired));
                            } else {
                                ToastUtil.show(getActivityForNotNull(), getString(errorCode == -2 ? R.string.network_fail : R.string.device_set_rename_fail));
                            }
                        }
                    });
        }
    }

    /**
     * Stores the first preset EQ's id as this device's last-used EQ, and falls back to
     * P9_PLUS_DEFAULT_ID when the preset list is null or empty. The key is DEVICE_LAST_EQ_ID
     * formatted with the MAC address, so each device keeps its own entry. For example, a preset
     * list of [first, second] stores first's id.
     */
    private void changeToDefaultEq() {
        String presetEqId = EQConstantsUtil.P9_PLUS_DEFAULT_ID;
        List<EqData> presetEqList = EQConstantsUtil.getPresetEqList();
        if (presetEqList != null && !presetEqList.isEmpty()) {
            presetEqId = presetEqList.get(0).getId();
        }
        SpUtil.putString(String.format(RenreViaSpKeys.DEVICE_LAST_EQ_ID, earphoneData.getMacAddress()), presetEqId);
    }

    /**
     * Sends only the new name to the connected device; saveDevice updates the stored list or the
     * server beforehand.
     */
    private void renameDevice(final String name) {
        DeviceControlUtil.getInstance().setDeviceName(name);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The product-description row opens a browser at the address parseProductDescriptor
            // derives from the product id. The next four rows start sub-screens with the same
            // EarphoneData, and reset and delete ask for confirmation first.
            if (v.getId() == R.id.ll_product_descriptor) {
                RenreViaConstants.openByBrowser(getActivityForNotNull(), EarphoneData.parseProductDescriptor(earphoneData.getPId()));
            } else if (v.getId() == R.id.ll_anc_mode) {
                startActivity(AncModeActivity.initIntent(getActivityForNotNull(), earphoneData));
            } else if (v.getId() == R.id.ll_eq) {
                startActivity(EqListActivity.initIntent(getActivityForNotNull(), earphoneData));
            } else if (v.getId() == R.id.ll_custom_key) {
                startActivity(CustomKeyActivity.initIntent(getActivityForNotNull(), earphoneData));
            } else if (v.getId() == R.id.ll_firmware_version) {
                startActivity(FirmwareUpdateActivity.initIntent(getActivityForNotNull(), earphoneData));
            } else if (v.getId() == R.id.ll_factory_reset) {
                showFactoryResetCheckDialog();
            } else if (v.getId() == R.id.tv_delete_device) {
                showDeleteDeviceCheckDialog();
            }
        }
    };

    /**
     * Asks for confirmation before a factory reset; cancel only closes the dialog.
     */
    private void showFactoryResetCheckDialog() {
        DialogUtil.showWeuiDoubleBtnDialog(getActivityForNotNull(),
                getString(R.string.operate_confirm),
                getString(R.string.device_set_factory_reset_hint),
                getString(R.string.cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dismissDialog();
                    }
                },
                getString(R.string.sure),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dismissDialog();
                        // When isSingleConnect reports true, the reset is refused with a
                        // one-button explanation dialog and nothing is changed.
                        if (DeviceControlUtil.getInstance().isSingleConnect()) {
                            DialogUtil.showWeuiSingleBtnDialog(
                                    getActivityForNotNull(),
                                    getString(R.string.device_set_factory_reset_fail_when_single_connect),
                                    getString(R.string.sure),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            DialogUtil.dismissDialog();
                                        }
                                    }
                            );
                        } else {
                            // This loading dialog carries the reset message. saveDevice keeps it
                            // open because it checks isLoadingShowing before opening its own.
                            DialogUtil.showLoadingDialog(getActivityForNotNull(), getString(R.string.device_set_in_factory_reset));
                            // Restore the default name and EQ along with the factory reset
                            saveDevice(earphoneData.getDefaultName(), true);
                        }
                    }
                });
    }

    /**
     * Confirms before handing the device to RenreViaConstants.deleteDevice; cancel only closes the
     * dialog.
     */
    private void showDeleteDeviceCheckDialog() {
        DialogUtil.showWeuiDoubleBtnDialog(getActivityForNotNull(),
                getString(R.string.operate_confirm),
                getString(R.string.device_set_delete_device_hint),
                getString(R.string.cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dismissDialog();
                    }
                },
                getString(R.string.sure),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dismissDialog();
                        RenreViaConstants.deleteDevice(getActivityForNotNull(), earphoneData);
                    }
                });
    }

    /**
     * Receives the firmware version requested in initData, then displays it and stores it before
     * calling getOTA, so the comparison uses this version.
     */
    @Subscriber(tag = DeviceEventBusTags.ON_FIRMWARE_RESULT)
    private void onGetFirmwareVersion(String currentVersion) {
        deviceSettingBinding.tvFirmwareVersion.setText(currentVersion);
        this.currentVersion = currentVersion;
        getOTA(earphoneData.getPId());
    }

    /**
     * After a firmware upload finishes, the new version replaces the old one and the update hint
     * is hidden directly, without asking the server again.
     */
    @Subscriber(tag = EventBusTags.ON_UPLOAD_SUCCESS_FINISH)
    private void onUploadSuccessFinish(String currentVersion) {
        this.currentVersion = currentVersion;
        deviceSettingBinding.tvFirmwareVersion.setText(currentVersion);
        deviceSettingBinding.ivFirmwareUpdateHint.setVisibility(View.GONE);
    }
}
