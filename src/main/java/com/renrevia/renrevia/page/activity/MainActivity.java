/*
 * Main screen that lists the user's saved earphones and drives Bluetooth permission, profile
 * connection and device connection for the whole app. On resume, after 750 ms, it checks that
 * Bluetooth is enabled and asks for permissions. A grant starts the Bluetooth profile connection,
 * and the model's service-connected callback then tries to connect a bonded device through
 * RenreViaConnectModel. Connect and disconnect callbacks from the base class set isConnected and
 * mEarphoneData, mark the matching list entry, start a 10-second battery poll and, on disconnect,
 * record the device's last location. The list itself comes from the server when a user is logged
 * in, or from JSON in shared preferences otherwise, merged with the server's device type list.
 * EventBus subscribers let other screens trigger these same steps.
 */
package com.renrevia.renrevia.page.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obririx.tools_base.bean.BaseEmpty;
import com.obririx.tools_base.bean.RecordData;
import com.obririx.tools_base.util.ActivityManager;
import com.obririx.tools_base.util.DensityUtil;
import com.obririx.tools_base.util.DeviceTools;
import com.obririx.tools_base.util.ItemDecorationUtil;
import com.obririx.tools_base.util.LogUtil;
import com.obririx.tools_base.util.SpUtil;
import com.obririx.tools_base.util.net.BaseObserver;
import com.obririx.tools_base.util.net.RetrofitUtil;
import com.obririx.tools_base.util.permission.PermissionHelper;
import com.obririx.tools_base.util.permission.PermissionUtil;
import com.obririx.tools_base_bluetooth.BlueToothConstants;
import com.obririx.tools_base_bluetooth.BluetoothChangeListener;
import com.obririx.tools_base_bluetooth.BluetoothModel;
import com.obririx.widget.utils.DialogUtil;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renrevia.renrevia.R;
import com.renrevia.renrevia.bean.EarphoneData;
import com.renrevia.renrevia.bean.PermissionData;
import com.renrevia.renrevia.bean.device.BatteryData;
import com.renrevia.renrevia.bean.net.AddDevice;
import com.renrevia.renrevia.bean.net.DeviceType;
import com.renrevia.renrevia.bean.net.UserDevice;
import com.renrevia.renrevia.databinding.ActivityMainBinding;
import com.renrevia.renrevia.page.activity.device.DeviceLocationActivity;
import com.renrevia.renrevia.page.activity.device.DeviceMainActivity;
import com.renrevia.renrevia.page.activity.user.UserInfoActivity;
import com.renrevia.renrevia.page.widget.adapter.DeviceListAdapter;
import com.renrevia.renrevia.util.GlideUtil;
import com.renrevia.renrevia.util.RenreViaConstants;
import com.renrevia.renrevia.util.LocationHelper;
import com.renrevia.renrevia.util.UserController;
import com.renrevia.renrevia.util.deviceControl.DeviceControlUtil;
import com.renrevia.renrevia.util.net.RetrofitFactory;
import com.renrevia.renrevia.util.pvm.model.RenreViaConnectModel;
import com.renrevia.renrevia.util.pvm.model.UpgradeModel;
import com.renrevia.renrevia.util.EventBusTags;
import com.renrevia.renrevia.util.RenreViaSpKeys;
import com.renrevia.renrevia.util.deviceControl.IDeviceControl.DeviceEventBusTags;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.simple.eventbus.EventBus;

/**
 * mEarphoneData is non-null only between a successful refreshDeviceConnectStatus and the next
 * disconnect; the battery poll, the location record and battery results all depend on it.
 */
public class MainActivity extends BaseDeviceOperateActivity {

    private ActivityMainBinding mainBinding;
    /**
     * Created in initBlueTooth during initData; the permission callbacks below dereference it, so
     * no permission request may run before initData.
     */
    public BluetoothModel bluetoothModel;
    private RenreViaConnectModel connectModel;

    /**
     * Backing list for the adapter; getDeviceList and saveDevice rebuild it, while checkDevOnline
     * and onBatteryResult update its entries in place.
     */
    private List<EarphoneData> mDevList = new ArrayList<>();

    protected PermissionHelper permissionHelper;
    /**
     * Starts at 10001 and is switched to REQUEST_LOCATION_PERMISSIONS by requestPermission; until
     * then every callback in permissionInterface does nothing.
     */
    protected int requestCode = 10001;
    protected final static int REQUEST_LOCATION_PERMISSIONS = 1001;
    protected boolean hasPermission = false;
    /**
     * Set while the system permission dialog is up, so that the onResume that follows it does not
     * start a second request.
     */
    protected boolean isRequestPermission = false;
    /**
     * True while an upgrade reports STATE_UPDATING; this suppresses auto-connect and the
     * disconnect handling so the upgrade is not torn down.
     */
    private boolean isUploading = false;
    /**
     * Read by connectDevice so a background connect runs only while this screen is resumed or
     * ConnectingActivity is on top.
     */
    private boolean isPause = false;

    /**
     * Bridge handed to PermissionHelper; each callback keeps hasPermission and the Bluetooth
     * model's flag in step before forwarding to the private handlers.
     */
    protected PermissionHelper.PermissionInterface permissionInterface = new PermissionHelper.PermissionInterface() {

        @Override
        public int getPermissionsRequestCode() {
            return requestCode;
        }

        @Override
        public void requestingPermissions(String[] permissionList) {
            // Marking permission as missing here means an afterServiceConnected arriving while the
            // dialog is up takes the no-device path.
            if (requestCode == REQUEST_LOCATION_PERMISSIONS) {
                isRequestPermission = true;
                hasPermission = false;
                bluetoothModel.setHasPermission(false);
                onRequestingPermissions(permissionList);
            }
        }

        @Override
        public void requestPermissionsSuccess() {
            if (requestCode == REQUEST_LOCATION_PERMISSIONS) {
                hasPermission = true;
                bluetoothModel.setHasPermission(true);
                onRequestPermissionsSuccess();
            }
        }

        @Override
        public void requestPermissionsFail() {
            if (requestCode == REQUEST_LOCATION_PERMISSIONS) {
                hasPermission = false;
                bluetoothModel.setHasPermission(false);
                onRequestPermissionsFail();
            }
        }
    };

    @Override
    protected int getContentViewId() {
        // The binding is inflated and set as content here rather than through a layout id, and
        // mainBinding is used by every later UI method.
        mainBinding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(mainBinding.getRoot());
        return -1;
    }

    @Override
    protected void showOfflineDialog() {

    }

    /**
     * Builds the device list with a 10 dp divider, the item click handlers and a code-created
     * footer button for adding a device.
     */
    private void initListRv() {
        mainBinding.rvList.setLayoutManager(new LinearLayoutManager(getActivityForNotNull()));
        mainBinding.rvList.addItemDecoration(ItemDecorationUtil.getHorDivider(getActivityForNotNull(), 0, DensityUtil.dip2px(getActivityForNotNull(), 10)));

        deviceListAdapter = new DeviceListAdapter(getActivityForNotNull(), new ArrayList<>());
        deviceListAdapter.openLoadAnimation(false);
        deviceListAdapter.setOnItemClickListener(new DeviceListAdapter.OnItemClickListener() {
            @Override
            public void onItemFindBackClick(EarphoneData earphoneData) {
                startActivity(DeviceLocationActivity.initIntent(getActivityForNotNull(), earphoneData.getMacAddress()));
            }

            @Override
            public void onItemBtnClick(EarphoneData earphoneData) {
                // Only an entry that checkDevOnline flagged as connected, meaning it matches the
                // current earphone, opens the device page; tapping other entries does nothing.
                if (earphoneData.isConnect()) {
                    startActivity(DeviceMainActivity.initIntent(getActivityForNotNull(), earphoneData));
                }
            }

            @SuppressLint("MissingPermission")
            @Override
            public void onItemLongClick(EarphoneData earphoneData) {
                // Long press asks for confirmation first; only the confirm button deletes, and the
                // deletion itself is left to RenreViaConstants.deleteDevice.
                DialogUtil.showWeuiDoubleBtnDialog(getActivityForNotNull(), getString(R.string.operate_confirm), getString(R.string.device_set_delete_device_hint), getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogUtil.dismissDialog();
                    }
                }, getString(R.string.sure), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogUtil.dismissDialog();
                        RenreViaConstants.deleteDevice(getActivityForNotNull(), earphoneData);
                    }
                });
            }
        });
        mainBinding.rvList.setAdapter(deviceListAdapter);

        // "Add device" button shown as list footer
        listAddIv = new ImageView(getActivityForNotNull());
        listAddIv.setImageResource(R.mipmap.icon_main_add);
        listAddIv.setOnClickListener(onClickListener);

        // Footer is 36 dp tall with a 27 dp top margin; refreshRv later shows or hides it
        // depending on the device count.
        int listAddHeight = DensityUtil.dip2px(getActivityForNotNull(), 36);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, listAddHeight);
        layoutParams.topMargin = DensityUtil.dip2px(getActivityForNotNull(), 27);
        listAddIv.setLayoutParams(layoutParams);

        deviceListAdapter.addFooterView(listAddIv);
    }

    @Override
    protected void onDestroy() {
        // Teardown releases the Bluetooth model, then the location listener, battery timer and
        // connection, and finally clears the device control singleton.
        super.onDestroy();
        if (bluetoothModel != null) {
            bluetoothModel.destroyBluetooth(true);
        }
        onActivityDestroy();
        DeviceControlUtil.getInstance().onDeviceDisConnect();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are handed to the helper, which decides success or failure and calls back into
        // permissionInterface.
        permissionHelper.requestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Removes the location listener before stopping the battery timer and dropping the connection,
     * so no late location or battery work touches a destroyed screen.
     */
    private void onActivityDestroy() {
        if (locationHelper != null) {
            locationHelper.removeListener();
        }
        stopGetInfo();
        connectModel.disConnect();
    }

    /**
     * Every clickable view shares onClickListener, which tells them apart by id or, for the
     * footer, by reference.
     */
    @Override
    protected void initView() {
        super.initView();
        initListRv();
        mainBinding.ivMenu.setOnClickListener(onClickListener);
        mainBinding.ivAddDevice.setOnClickListener(onClickListener);
        mainBinding.llUserInfo.setOnClickListener(onClickListener);
        mainBinding.llMessage.setOnClickListener(onClickListener);
        mainBinding.llUseIllustrate.setOnClickListener(onClickListener);
        mainBinding.llLegalNotice.setOnClickListener(onClickListener);
        mainBinding.tvTestVersion.setText(DeviceTools.getVerName(getActivityForNotNull()));
    }

    @Override
    protected void initData() {
        super.initData();
        // Must run first: it creates permissionHelper and bluetoothModel, which the later steps
        // and the permission callbacks use.
        initBlueTooth();

        // If LocationHelper cannot be built, locationHelper stays null and getLocation then stores
        // 0,0 instead of a real fix.
        try {
            locationHelper = new LocationHelper(getActivityForNotNull(), true, onLocationListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivityForNotNull());

        connectModel = new RenreViaConnectModel(getActivityForNotNull());

        // Fills the drawer header, then starts the device type request, which in turn loads the
        // device list.
        putUserData();
        getDeviceTypeList();
    }

    /**
     * A null user means logged out, so the header falls back to the placeholder avatar and empty
     * texts.
     */
    private void putUserData() {
        if (UserController.getUserData() == null) {
            mainBinding.ivAvatar.setImageResource(R.drawable.icon_circle_blue);
            mainBinding.tvUserName.setText("");
            mainBinding.tvEmail.setText("");
        } else {
            GlideUtil.loadUrlForCircle(getActivityForNotNull(),
                    mainBinding.ivAvatar,
                    UserController.getUserData().getAvatarUrl(),
                    R.drawable.icon_circle_blue);
            mainBinding.tvUserName.setText(UserController.getUserData().getNickName());
            mainBinding.tvEmail.setText(UserController.getUserData().getEmail());
        }
    }

    private void requestPermission() {
        requestCode = REQUEST_LOCATION_PERMISSIONS;
        String[] permissions = null;
        // On Android 12 and later the Bluetooth scan and connect permissions are runtime
        // permissions and are requested with location; older versions ask only for location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT
            };
        } else {
            permissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
            };
        }

        // The helper either reports success at once or calls requestingPermissions, which starts
        // the system dialog.
        permissionHelper.requestPermissions(getActivityForNotNull(), permissions);
    }

    private void onRequestingPermissions(String[] permissions) {
        // The request is made from whichever activity is on top; results reach this screen through
        // onRequestPermissionsResult or the PERMISSIONS_RESULT event.
        PermissionUtil.requestPermissions(ActivityManager.topActivity(), permissions, permissionInterface.getPermissionsRequestCode());
    }

    private void onRequestPermissionsSuccess() {
        // With permission granted the profile connection starts, and the model later calls
        // afterServiceConnected through the listener set in initBlueTooth.
        bluetoothModel.connectProfile();
    }

    private void onRequestPermissionsFail() {
        // While ConnectingActivity is shown, the failure goes to it as message text on
        // CONNECT_RESULT; otherwise a dialog offers to open the app's settings page.
        if (ActivityManager.topActivity() instanceof ConnectingActivity) {
            EventBus.getDefault().post(getString(R.string.connecting_permission_request_fail), EventBusTags.CONNECT_RESULT);
        } else {
            DialogUtil.showWeuiDoubleBtnDialog(getActivityForNotNull(),
                    getString(R.string.hint),
                    getString(R.string.main_location_file_permission_request_fail),
                    getString(R.string.cancel),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DialogUtil.dismissDialog();
                        }
                    },
                    getString(R.string.sure),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DialogUtil.dismissDialog();
                            DeviceTools.goToAppDetailSetting(getActivityForNotNull(), REQUEST_LOCATION_PERMISSIONS);
                        }
                    });
        }
    }

    /**
     * Entry point from onResume and from the REQUEST_MAIN_TO_GET_BLUETOOTH_DEVICE_LIST event; when
     * Bluetooth is off the user is sent to system Bluetooth settings and no permission request is
     * made.
     */
    protected void requestToGetBluetoothDeviceList() {
        // Skip once when returning from the permission request itself
        if (isRequestPermission) {
            isRequestPermission = false;
            return;
        }
        if (!bluetoothModel.isBluetoothEnable()) {
            onBluetoothDisable();
            return;
        }
        requestPermission();
    }

    /**
     * Runs once the profile service connects; a finishing screen or a running upgrade leaves the
     * state untouched and the loading dialog open.
     */
    private void onAfterServiceConnected() {
        if (isFinishing()) {
            return;
        }

        if (isUploading) {
            return;
        }

        DialogUtil.dismissLoadingDialog();
        // Without permission the code takes the no-device path, which drops any connection and
        // runs the disconnect handling.
        if (!bluetoothModel.isHasPermission()) {
            connectDeviceEmpty();
            return;
        }
        connectDevice();
    }

    /**
     * Only when the current earphone is bonded and the system no longer reports it connected is
     * the device control told; with no current earphone, or an unbonded one, nothing happens.
     */
    public void onBluetoothDisconnect() {
        boolean hasDisConnect = false;
        if (mEarphoneData != null) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> devices = adapter.getBondedDevices();
            for (BluetoothDevice device : devices) {
                if (device.getAddress().equals(mEarphoneData.getMacAddress())) {
                    if (!BlueToothConstants.isBluetoothDeviceConnected(device)) {
                        hasDisConnect = true;
                    }
                }
            }
        }
        if (hasDisConnect) {
            DeviceControlUtil.getInstance().onBluetoothDisconnect();
        }
    }

    private void onBluetoothDisable() {
        DeviceTools.goToSystemBluetoothSetting(getActivityForNotNull(), getString(R.string.main_bt_unable), getString(R.string.sure));
    }

    private void initBlueTooth() {
        permissionHelper = new PermissionHelper(permissionInterface);
        // Anonymous subclass so that DeviceControlUtil decides whether the profile connection
        // should stop.
        bluetoothModel = new BluetoothModel(getActivityForNotNull()) {

            @Override
            public boolean hasStopConnectProfile() {
                return DeviceControlUtil.getInstance().hasStopConnectProfile();
            }
        };
        bluetoothModel.setOnServiceConnectListener(new BluetoothModel.OnServiceConnectListener() {
            @Override
            public void afterServiceConnected() {
                onAfterServiceConnected();
            }
        });

        bluetoothModel.initBlueTooth(new BluetoothChangeListener() {

            @Override
            public void onDeviceDisconnected() {
                super.onDeviceDisconnected();
                onBluetoothDisconnect();
            }
        });
    }

    /**
     * Passes an empty scheme to onDeviceDisConnect, which runs the base class handler and then the
     * private disconnect path unless an upgrade is running.
     */
    public void connectDeviceEmpty() {
        if (connectModel != null) {
            connectModel.disConnect();
        }
        onDeviceDisConnect("");
    }

    /**
     * Checks in order: any bonded device connected at system level, screen state, an existing
     * device control, then a connect by the stored record before a general connect.
     */
    public void connectDevice() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        boolean isEmpty = true;
        if (adapter.getBondedDevices() != null && !adapter.getBondedDevices().isEmpty()) {
            @SuppressLint("MissingPermission")
            Set<BluetoothDevice> devices = adapter.getBondedDevices();
            for (BluetoothDevice device : devices) {
                if (BlueToothConstants.isBluetoothDeviceConnected(device)) {
                    isEmpty = false;
                    break;
                }
            }

        }

        // No system-connected bonded device means there is nothing to attach to, so the no-device
        // path runs.
        if (isEmpty) {
            connectDeviceEmpty();
            return;
        }

        if (isPause &&
                !(ActivityManager.topActivity() instanceof ConnectingActivity)) {
            return;
        }

        // A non-null control means a device is already attached, and starting another connect is
        // skipped.
        if (!DeviceControlUtil.getInstance().isControlNull()) {
            return;
        }

        // Clearing the target pid lets the record-based connect or startConnect pick any matching
        // device; a true return from connectDeviceByRecord means it has handled the connect.
        connectModel.setTargetConnectPid("");
        if (connectModel.connectDeviceByRecord()) {
            return;
        }
        connectModel.startConnect();
    }

    /**
     * Both success and failure continue to getDeviceList; after a failure the type list is empty,
     * so devices still load but without type names or pictures.
     */
    private void getDeviceTypeList() {
        ArrayList<DeviceType> records = new ArrayList<>();
        RetrofitFactory.getUserApi()
                .getDeviceTypeList()
                .compose(RetrofitUtil.schedulersTransformer())
                .subscribe(new BaseObserver<RecordData<DeviceType>>() {
                    @Override
                    protected void onSuccees(BaseEmpty<RecordData<DeviceType>> recordDataBaseEmpty) throws Exception {
                        if (recordDataBaseEmpty != null) {
                            RecordData<DeviceType> deviceTypeRecordData = recordDataBaseEmpty.getData();
                            if (deviceTypeRecordData != null) {
                                if (deviceTypeRecordData.getRecords() != null) {
                                    records.addAll(deviceTypeRecordData.getRecords());
                                }
                            }
                        }
                        getDeviceList(records);
                    }

                    @Override
                    protected void onFailure(Throwable e, int code) throws Exception {
                        getDeviceList(records);
                    }
                });
    }

    /**
     * Logged out reads the local JSON list, logged in reads the server list; both end in
     * checkDevOnline(false), so loading never saves a new device.
     */
    private void getDeviceList(ArrayList<DeviceType> records) {
        Gson gson = new Gson();
        if (UserController.getUserData() == null) {
            String localDevVal = SpUtil.getString(RenreViaSpKeys.LOCAL_DEV_LIST);
            // An empty stored string leaves mDevList as it was rather than clearing it.
            if (!TextUtils.isEmpty(localDevVal)) {
                mDevList.clear();
                Type type = new TypeToken<List<EarphoneData>>() {
                }.getType();
                mDevList.addAll(gson.fromJson(localDevVal, type));
                for (EarphoneData device : mDevList) {
                    for (DeviceType deviceType : records) {
                        if (deviceType.getId().equals(device.getPId())) {
                            device.setDefaultName(deviceType.getDeviceName());
                        }
                    }
                    // Local entries start with battery fields at 0xff and the connect flag off;
                    // checkDevOnline restores the flag for the current earphone and later battery
                    // results overwrite the values.
                    device.setBattryL(0xff);
                    device.setBattryR(0xff);
                    device.setBattryBox(0xff);
                    device.setShowBoxBattery(EarphoneData.hasShowBoxBattery(device.getPId()));
                    device.setConnect(false);
                }
            }
            checkDevOnline(false);
        } else {
            RetrofitFactory.getUserApi()
                    .getDeviceList(
                            UserController.getUserData().getId()
                    )
                    .compose(RetrofitUtil.schedulersTransformer())
                    .subscribe(new BaseObserver<RecordData<UserDevice>>() {
                        @Override
                        protected void onSuccees(BaseEmpty<RecordData<UserDevice>> baseEmpty) throws Exception {
                            // Cleared before parsing, so an empty or null server response empties
                            // the list, while onFailure keeps the previous list.
                            mDevList.clear();
                            if (baseEmpty != null) {
                                RecordData<UserDevice> userDeviceRecordData = baseEmpty.getData();
                                if (userDeviceRecordData != null && userDeviceRecordData.getRecords() != null) {
                                    List<UserDevice> userDevices = userDeviceRecordData.getRecords();
                                    for (int i = 0; i < userDevices.size(); i++) {
                                        UserDevice.Device device = userDevices.get(i).getDevice();
                                        EarphoneData earphoneData = new EarphoneData();
                                        earphoneData.setId(userDevices.get(i).getId());
                                        earphoneData.setDeviceId(device.getId());
                                        earphoneData.setMacAddress(device.getMac());
                                        // A device whose type id matches no entry in records keeps
                                        // an unset pid, name and picture.
                                        for (DeviceType deviceType : records) {
                                            if (deviceType.getId().equals(device.getDevicetypeKeyid())) {
                                                earphoneData.setPId(deviceType.getId());
                                                earphoneData.setPicture(deviceType.getPicture());
                                                // A name the user gave the device wins; otherwise
                                                // the type name is used, which is also kept as the
                                                // default name.
                                                if (TextUtils.isEmpty(device.getDeviceName())) {
                                                    earphoneData.setName(deviceType.getDeviceName());
                                                } else {
                                                    earphoneData.setName(device.getDeviceName());
                                                }
                                                earphoneData.setDefaultName(deviceType.getDeviceName());
                                                earphoneData.setSchemeName(EarphoneData.parseSchemeByPID(deviceType.getId()));
                                                earphoneData.setShowBoxBattery(EarphoneData.hasShowBoxBattery(earphoneData.getPId()));
                                            }
                                        }
                                        mDevList.add(earphoneData);
                                    }
                                }
                            }
                            checkDevOnline(false);
                        }

                        @Override
                        protected void onFailure(Throwable e, int code) throws Exception {
                            checkDevOnline(false);
                        }
                    });
        }
    }

    /**
     * With no current earphone every entry is marked offline. Otherwise every entry is reset and
     * the one whose MAC matches is marked connected if isConnected, and its ids, scheme and
     * default name are copied back into mEarphoneData. Example: entries A and B with the current
     * MAC equal to B's and isConnected true give A off, B on, and mEarphoneData takes B's id.
     */
    private void checkDevOnline(boolean isAddDevice) {
        if (mEarphoneData == null) {
            for (EarphoneData d : mDevList) {
                d.setConnect(false);
            }
        } else {
            // The pid comes from the connection model and is then pushed to the matching list
            // entry, so the list follows the connected device's pid.
            mEarphoneData.setPId(connectModel.getPId());
            boolean hasExist = false;
            for (EarphoneData d : mDevList) {
                d.setConnect(false);
                if (d.getMacAddress() != null && d.getMacAddress().equals(mEarphoneData.getMacAddress())) {
                    if (isConnected) {
                        d.setConnect(true);
                    }
                    hasExist = true;
                    mEarphoneData.setId(d.getId());
                    mEarphoneData.setDeviceId(d.getDeviceId());
                    mEarphoneData.setSchemeName(d.getSchemeName());
                    mEarphoneData.setDefaultName(d.getDefaultName());
                    d.setPId(mEarphoneData.getPId());
                }
            }

            // A current earphone not in the list is saved only when this is called from the add
            // flow; otherwise it stays unlisted.
            if (!hasExist) {
                if (isAddDevice) {
                    saveDevice(mEarphoneData);
                }
            }
            // The battery poll restarts whenever there is a current earphone, listed or not.
            startGetInfoTimer();
        }
        refreshRv();
    }

    private void refreshDeviceConnectStatus() {
        // Runs one second later on the main thread and reads the system's connected bonded devices
        // at that moment.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @SuppressLint("MissingPermission")
            @Override
            public void run() {
                if (getActivityForNotNull().isFinishing()) {
                    return;
                }

                if (connectModel == null) {
                    return;
                }

                List<BluetoothDevice> list = new ArrayList<>();
                boolean isEmpty = true;
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                Set<BluetoothDevice> devices = adapter.getBondedDevices();

                for (BluetoothDevice device : devices) {
                    if (BlueToothConstants.isBluetoothDeviceConnected(device)) {
                        list.add(device);
                        isEmpty = false;
                    }
                }

                // No connected bonded device posts the empty-device message to
                // ConnectingActivity's CONNECT_RESULT listener.
                if (isEmpty) {
                    EventBus.getDefault().post(getString(R.string.connecting_connect_device_empty), EventBusTags.CONNECT_RESULT);
                    return;
                }

                String name = "";
                // Only the device whose address equals the connection model's address counts;
                // other connected devices are ignored.
                for (BluetoothDevice device : list) {
                    if (device.getAddress().equals(connectModel.getConnectAddress())) {
                        name = device.getName();
                        break;
                    }
                }
                // Both a system name and isConnected are needed; a disconnect that triggered this
                // call leaves isConnected false, so it ends in the retry hint.
                if (!TextUtils.isEmpty(name) && isConnected) {
                    EarphoneData device = new EarphoneData();
                    device.setName(name);
                    device.setBluetoothName(name);
                    device.setMacAddress(connectModel.getConnectAddress());
                    device.setSchemeName(connectModel.getConnectType());
                    device.setPId(connectModel.getPId());

                    mEarphoneData = device;
                    LogUtil.e("connectModel.getConnectAddress()   :   " + connectModel.getConnectAddress());
                    LogUtil.e("mEarphoneData   :   " + mEarphoneData);
                    DeviceControlUtil.getInstance().setEarphoneData(mEarphoneData);

                    // Only the add flow, with ConnectingActivity on top, lets checkDevOnline save
                    // a newly seen device.
                    boolean isAddDevice = ActivityManager.topActivity() instanceof ConnectingActivity;
                    checkDevOnline(isAddDevice);
                    // An empty string on CONNECT_RESULT signals success, while the other posts
                    // carry an error text.
                    EventBus.getDefault().post("", EventBusTags.CONNECT_RESULT);
                } else {
                    EventBus.getDefault().post(getString(R.string.connecting_connect_device_retry_hint), EventBusTags.CONNECT_RESULT);
                }
            }
        }, 1000);
    }

    /**
     * Synchronized so two saves cannot both miss a MAC and add it twice. Logged out, it reloads
     * the stored list, returns if the MAC is already there, otherwise prepends the device,
     * persists the list and posts REFRESH_DEVICE_LIST, which this screen answers by reloading.
     * Logged in, it sends the user id, MAC and pid to the server and reloads on status 0; a
     * failure is silent.
     */
    private synchronized void saveDevice(EarphoneData device) {
        Gson gson = new Gson();
        if (UserController.getUserData() == null) {
            String localDevVal = SpUtil.getString(RenreViaSpKeys.LOCAL_DEV_LIST);
            if (!TextUtils.isEmpty(localDevVal)) {
                mDevList.clear();
                Type type = new TypeToken<List<EarphoneData>>() {
                }.getType();
                mDevList.addAll(gson.fromJson(localDevVal, type));
            }

            for (EarphoneData d : mDevList) {
                if (d.getMacAddress().equals(device.getMacAddress())) {
                    return;
                }
            }
            device.setConnect(true);
            mDevList.add(0, device);
            refreshRv();
            SpUtil.putString(RenreViaSpKeys.LOCAL_DEV_LIST, gson.toJson(mDevList));
            EventBus.getDefault().post("", EventBusTags.REFRESH_DEVICE_LIST);
        } else {
            AddDevice addDevice = new AddDevice();
            AddDevice.DeviceData appUserDeviceParam = new AddDevice.DeviceData();
            appUserDeviceParam.setAppUserKeyid(UserController.getUserData().getId());
            AddDevice.DeviceData deviceParam = new AddDevice.DeviceData();
            deviceParam.setMac(device.getMacAddress());
            deviceParam.setDevicetypeKeyid(device.getPId());
            addDevice.setAppUserDeviceParam(appUserDeviceParam);
            addDevice.setDeviceParam(deviceParam);
            RetrofitFactory.getUserApi()
                    .addDevice(addDevice)
                    .compose(RetrofitUtil.schedulersTransformer())
                    .subscribe(new BaseObserver<String>() {
                        @Override
                        protected void onSuccees(BaseEmpty<String> stringBaseEmpty) throws Exception {
                            if (stringBaseEmpty.getStatus() == 0) {
                                getDeviceTypeList();
                            }
                        }

                        @Override
                        protected void onFailure(Throwable e, int code) throws Exception {

                        }
                    });
        }
    }

    /**
     * Cancel plus null lets startGetInfoTimer create a fresh Timer, since a cancelled Timer cannot
     * take new tasks.
     */
    private void stopGetInfo() {
        if (getInfoTimer != null) {
            getInfoTimer.cancel();
            getInfoTimer.purge();
            getInfoTimer = null;
        }
    }

    /**
     * Any running poll is stopped first, so there is never more than one timer; the first run is
     * immediate.
     */
    private void startGetInfoTimer() {
        stopGetInfo();
        getInfoTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, so the battery request is posted back
                // to the main thread.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        getDevInfo();
                    }
                });
            }
        };
        // Poll the battery state every 10 seconds
        getInfoTimer.schedule(task, 0, 10000);
    }

    /**
     * The request's answer arrives later as the ON_BATTERY_RESULT event handled in
     * onBatteryResult.
     */
    private void getDevInfo() {
        if (mEarphoneData == null) {
            return;
        }
        DeviceControlUtil.getInstance().getDeviceBattery();
    }

    /**
     * Milliseconds to wait for a location update before asking the fused location client.
     */
    private static final int GET_LOCATION_OVER_TIME = 5000;
    private Timer getInfoTimer = null;
    /**
     * Holds the MAC of the device whose location is pending; saveEarPhoneData clears it, so any
     * later update without a new request is ignored.
     */
    private EarphoneData getLocationEarphone;
    /**
     * Current connected earphone, built in refreshDeviceConnectStatus and set to null on
     * disconnect.
     */
    private EarphoneData mEarphoneData;
    private Timer getLocationTimer;
    private DeviceListAdapter deviceListAdapter;
    private ImageView listAddIv;
    private boolean isConnected;
    /**
     * Time of the last handled connect callback, used for the one-second debounce.
     */
    private long lastOnDevConnect;
    /**
     * Time of the last handled disconnect callback, used for the 200 ms debounce.
     */
    private long lastOnDevDisConnect;
    private LocationHelper locationHelper;
    private FusedLocationProviderClient fusedLocationClient;

    private void stopGetLocationTimer() {
        if (getLocationTimer != null) {
            // Only cancels; the old reference stays until startGetLocationTimer replaces it.
            getLocationTimer.cancel();
        }
    }

    private void startGetLocationTimer() {
        stopGetLocationTimer();
        getLocationTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (getActivityForNotNull().isFinishing()) {
                    return;
                }
                // Fall back to Google location when no update arrived in time
                locationHelper.getGoogleLocation(getActivityForNotNull(), fusedLocationClient);
            }
        };
        // One-shot task that fires after GET_LOCATION_OVER_TIME unless an update cancels it first.
        getLocationTimer.schedule(task, GET_LOCATION_OVER_TIME);
    }

    /**
     * Any update, even a null one, cancels the fallback timer; a null result is stored as 0,0.
     */
    private LocationHelper.OnLocationListener onLocationListener = new LocationHelper.OnLocationListener() {
        @Override
        public void onLocationUpdate(Location result) {
            stopGetLocationTimer();
            if (result != null) {
                saveEarPhoneData(result.getLongitude(), result.getLatitude());
            } else {
                saveEarPhoneData(0d, 0d);
            }
        }
    };

    /**
     * Stores the coordinates under keys formatted with the device MAC, then uploads them as float
     * strings; the API takes latitude before longitude. Example: lng 12.345678901 becomes
     * 12.345679 after the float cast. The upload response is ignored.
     */
    private void saveEarPhoneData(double lng, double lat) {
        if (getLocationEarphone == null) {
            return;
        }
        LogUtil.e("longitude : " + lng + " , latitude : " + lat);
        SpUtil.putFloat(String.format(RenreViaSpKeys.DEVICE_LAST_LONGITUDE, getLocationEarphone.getMacAddress()), (float) lng);
        SpUtil.putFloat(String.format(RenreViaSpKeys.DEVICE_LAST_LATITUDE, getLocationEarphone.getMacAddress()), (float) lat);
        RetrofitFactory.getDeviceApi()
                .updateDeviceLatLng(getLocationEarphone.getMacAddress(), String.valueOf((float) lat), String.valueOf((float) lng))
                .compose(RetrofitUtil.schedulersTransformer())
                .subscribe(new BaseObserver<String>() {

                    @Override
                    protected void onSuccees(BaseEmpty<String> stringBaseEmpty) throws Exception {

                    }

                    @Override
                    protected void onFailure(Throwable e, int code) throws Exception {

                    }
                });
        // Clearing the pending device makes the first result win; a later fallback result returns
        // early.
        getLocationEarphone = null;
    }

    /**
     * The MAC is copied into getLocationEarphone because onDeviceDisConnect sets mEarphoneData to
     * null right after calling this.
     */
    private void getLocation() {
        if (mEarphoneData == null) {
            return;
        }
        getLocationEarphone = new EarphoneData();
        getLocationEarphone.setMacAddress(mEarphoneData.getMacAddress());
        if (locationHelper != null) {
            locationHelper.startGetLocation();
            startGetLocationTimer();
        } else {
            // Without a location helper the device is recorded at 0,0 at once, so a location entry
            // is still written.
            saveEarPhoneData(0d, 0d);
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_menu) {
                mainBinding.drawerLayout.openDrawer(GravityCompat.START);
            } else if (v.getId() == R.id.iv_add_device) {
                addDevice();
            } else if (v == listAddIv) {
                addDevice();
            } else if (v.getId() == R.id.ll_user_info) {
                startActivity(UserInfoActivity.class);
            } else if (v.getId() == R.id.ll_message) {
                startActivity(MessageListActivity.class);
            } else if (v.getId() == R.id.ll_use_illustrate) {
                String url = "";
                // The network locale picks the Chinese or the English page.
                if (RenreViaConstants.LOCALE_FOR_NET_CN.equals(RenreViaConstants.judgeLocaleForNet())) {
                    url = "https://www.vendor.example/web/usage.html";
                } else {
                    url = "https://www.vendor.example/web/usage-en.html";
                }
                RenreViaConstants.openByBrowser(getActivityForNotNull(), url);
            } else if (v.getId() == R.id.ll_legal_notice) {
                String url = "";
                if (RenreViaConstants.LOCALE_FOR_NET_CN.equals(RenreViaConstants.judgeLocaleForNet())) {
                    url = "https://www.vendor.example/web/privacy.html";
                } else {
                    url = "https://www.vendor.example/web/privacy-en.html";
                }
                RenreViaConstants.openByBrowser(getActivityForNotNull(), url);
            }
        }
    };

    /**
     * ConnectingActivity being on top changes connectDevice, onRequestPermissionsFail and
     * refreshDeviceConnectStatus.
     */
    private void addDevice() {
        startActivity(ConnectingActivity.class);
    }

    @Override
    protected void onDeviceConnect(String scheme) {
        super.onDeviceConnect(scheme);
        // isConnected is set before the debounce check, so even an ignored repeat keeps the state
        // as connected. Example: callbacks at 0 ms and 400 ms, and the second only sets the flag.
        isConnected = true;
        // Ignore repeated connect callbacks within one second
        if (System.currentTimeMillis() - lastOnDevConnect < 1000) {
            Log.w("test123", "onDeviceConnect 避免频繁连接 " + (System.currentTimeMillis() - lastOnDevConnect));
            return;
        }
        lastOnDevConnect = System.currentTimeMillis();
        refreshDeviceConnectStatus();

        // The pid is stored per connected address under a key formatted from that address.
        String key = String.format(RenreViaSpKeys.DEVICE_PID, connectModel.getConnectAddress());
        SpUtil.putString(key, connectModel.getPId());
    }

    @Override
    protected void onDeviceConnecting(String scheme) {

    }

    @Override
    protected void onDeviceDisConnect(String scheme) {
        super.onDeviceDisConnect(scheme);
        // During an upgrade the base class still sees the disconnect, but list, timer and
        // connection are left alone.
        if (isUploading) {
            return;
        }
        onDeviceDisConnect();
    }

    @Override
    protected void onDeviceConnectError(String scheme) {
        super.onDeviceConnectError(scheme);
        if (isUploading) {
            return;
        }
        onDeviceDisConnect();
    }

    /**
     * Order matters: getLocation reads mEarphoneData before it is set to null, and
     * refreshDeviceConnectStatus is delayed, so it runs after the reset. Then the control is
     * cleared, battery polling stops, every entry is marked offline and the connection is dropped.
     */
    private void onDeviceDisConnect() {
        isConnected = false;
        // Ignore repeated disconnect callbacks within 200 ms
        if (System.currentTimeMillis() - lastOnDevDisConnect < 200) {
            Log.w("test123", "onDeviceDisConnect 避免频繁连接 " + (System.currentTimeMillis() - lastOnDevDisConnect));
            return;
        }
        lastOnDevDisConnect = System.currentTimeMillis();
        if (mEarphoneData != null) {
            boolean hasExist = false;
            for (EarphoneData d : mDevList) {
                if (d.getMacAddress() != null && d.getMacAddress().equals(mEarphoneData.getMacAddress())) {
                    hasExist = true;
                }
            }
            // Record the last known location of a saved device
            if (hasExist) {
                getLocation();
            }
        }
        refreshDeviceConnectStatus();
        mEarphoneData = null;
        DeviceControlUtil.getInstance().onDeviceDisConnect();
        stopGetInfo();
        checkDevOnline(false);
        if (connectModel != null) {
            connectModel.disConnect();
        }
    }

    @Override
    protected void onDeviceOperateActivityFinish(String result) {
    }

    /**
     * Pushes mDevList to the adapter and moves the add button. Example: four devices hide the
     * footer and show the title bar button, while three or fewer show the footer.
     */
    private void refreshRv() {
        if (deviceListAdapter != null) {
            deviceListAdapter.notifyDataSetChanged(mDevList);
        }
        // With more than three devices the add button moves from the footer to the title bar
        if (mDevList.size() > 3) {
            deviceListAdapter.getFooterView().setVisibility(View.GONE);
            mainBinding.ivAddDevice.setVisibility(View.VISIBLE);
        } else {
            deviceListAdapter.getFooterView().setVisibility(View.VISIBLE);
            mainBinding.ivAddDevice.setVisibility(View.GONE);
        }
    }

    @org.simple.eventbus.Subscriber(tag = EventBusTags.REQUEST_MAIN_TO_GET_BLUETOOTH_DEVICE_LIST)
    private void getBluetoothDeviceList(String str) {
        // Lets another screen start the Bluetooth check and permission request.
        requestToGetBluetoothDeviceList();
    }

    @org.simple.eventbus.Subscriber(tag = EventBusTags.PERMISSIONS_RESULT)
    private void permissionResult(PermissionData data) {
        // Permission results captured by another activity are routed into the same helper as this
        // screen's own results.
        permissionHelper.requestPermissionsResult(data.getRequestCode(), data.getPermissions(), data.getGrantResults());
    }

    @org.simple.eventbus.Subscriber(tag = EventBusTags.ON_UPLOAD_STATE_CHANGE)
    private void onUploadStateChange(int state) {
        // Any state other than STATE_UPDATING clears the flag.
        isUploading = (state == UpgradeModel.STATE_UPDATING);
    }

    @org.simple.eventbus.Subscriber(tag = EventBusTags.START_CONNECT_PROFILE)
    private void startConnectProfile(String device) {
        if (ActivityManager.topActivity() != null) {
            // The loading dialog is dismissed in onAfterServiceConnected once the profile service
            // connects, unless an upgrade is running or the screen is finishing.
            DialogUtil.showLoadingDialog(ActivityManager.topActivity(), "", false);
        }
        bluetoothModel.connectProfile();
    }

    @org.simple.eventbus.Subscriber(tag = EventBusTags.REFRESH_DEVICE_LIST)
    private void onRefreshDevList(String type) {
        // Reloads types first, because getDeviceList needs them to fill names and pictures.
        getDeviceTypeList();
    }

    @org.simple.eventbus.Subscriber(tag = DeviceEventBusTags.ON_BATTERY_RESULT)
    private void onBatteryResult(BatteryData batteryData) {
        // Battery data is applied to the current earphone and to the first list entry with the
        // same MAC; the list refreshes only if such an entry exists. A result that arrives after
        // the disconnect cleared the current earphone is dropped.
        if (mEarphoneData == null) {
            return;
        }
        mEarphoneData.setBattryL(batteryData.getLeftBattery());
        mEarphoneData.setBattryR(batteryData.getRightBattery());
        mEarphoneData.setBattryBox(batteryData.getBoxBattery());
        for (EarphoneData d : mDevList) {
            if (d.getMacAddress() != null && d.getMacAddress().equals(mEarphoneData.getMacAddress())) {
                d.setBattryL(mEarphoneData.getBattryL());
                d.setBattryR(mEarphoneData.getBattryR());
                d.setBattryBox(mEarphoneData.getBattryBox());
                refreshRv();
                return;
            }
        }
    }

    @org.simple.eventbus.Subscriber(tag = EventBusTags.LOGIN_SUCCESS)
    private void loginSuccess(String str) {
        // After login the header shows the user and the list is reloaded from the server instead
        // of local storage.
        putUserData();
        getDeviceTypeList();
    }

    @org.simple.eventbus.Subscriber(tag = EventBusTags.LOGOUT)
    private void onLogout(String str) {
        // Logout just closes this screen; onDestroy then releases Bluetooth, timers and the
        // connection.
        finish();
    }

    @org.simple.eventbus.Subscriber(tag = EventBusTags.ON_USER_DATA_CHANGE_SUCCESS)
    private void onUserDataChangeSuccess(String str) {
        putUserData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isPause is cleared at once, and the device check waits 750 ms before running on the main
        // thread.
        isPause = false;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                requestToGetBluetoothDeviceList();
            }
        }, 750);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused, connectDevice does nothing unless ConnectingActivity is on top.
        isPause = true;
    }
}
