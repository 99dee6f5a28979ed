/*
 * Shows one earphone's equalizer choices in a two-column grid, lets the user apply one, and keeps
 * the selection in step with the device. Preset entries come from EQConstantsUtil once per screen.
 * Custom entries reload on each resume and on each switch to the custom tab: from shared
 * preferences when no user is logged in, otherwise from the server. Every custom load ends by
 * asking the device for its EQ, and the ON_EQ_RESULT reply restores the EQ whose id was last saved
 * for this MAC address. Tapping an entry sends it to the device and posts EQ_CHANGE, which this
 * screen handles by marking it selected, saving its id and redrawing the curve.
 */
package com.renrevia.renrevia.page.activity.device;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.obririx.tools_base.bean.BaseEmpty;
import com.obririx.tools_base.bean.RecordData;
import com.obririx.tools_base.util.DensityUtil;
import com.obririx.tools_base.util.ItemDecorationUtil;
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
import com.renrevia.renrevia.databinding.ActivityEqListBinding;
import com.renrevia.renrevia.page.activity.BaseDeviceOperateActivity;
import com.renrevia.renrevia.page.widget.adapter.EqListAdapter;
import com.renrevia.renrevia.util.UserController;
import com.renrevia.renrevia.util.deviceControl.DeviceControlUtil;
import com.renrevia.renrevia.util.net.RetrofitFactory;
import com.renrevia.renrevia.util.pvm.model.EQConstantsUtil;
import com.renrevia.renrevia.util.EventBusTags;
import com.renrevia.renrevia.util.RenreViaSpKeys;
import com.renrevia.renrevia.util.deviceControl.IDeviceControl.DeviceEventBusTags;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class EqListActivity extends BaseDeviceOperateActivity {
    public static final String TYPE_PRESET = "preset";
    public static final String TYPE_CUSTOM = "custom";
    private ActivityEqListBinding eqListBinding;

    /**
     * Lets the presets be added only on the first delayed load, so later resumes do not append a
     * second copy of every preset.
     */
    private boolean isFirstTimeStart = true;
    private EarphoneData earphoneData;
    /**
     * Backing list shared with the adapter; it is refilled in place and never reassigned, so the
     * adapter keeps seeing it.
     */
    private ArrayList<EqData> eqDataList = new ArrayList<>();
    private ArrayList<EqData> presetEqDataList = new ArrayList<>();
    /**
     * After any load its first element is the "add" placeholder, followed by the real custom EQs.
     */
    private ArrayList<EqData> customEqDataList = new ArrayList<>();
    private EqListAdapter eqListAdapter;
    /**
     * Stays null until a device reply matches a saved id or the user picks an entry; the trim
     * button refuses to open while it is null.
     */
    private EqData currentEq;
    private String currentType;

    /**
     * initData reads the extra back with getSerializableExtra under the same "earphoneData" key.
     */
    public static Intent initIntent(Context context, EarphoneData earphoneData) {
        Intent intent = new Intent(context, EqListActivity.class);
        intent.putExtra("earphoneData", earphoneData);
        return intent;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleContent(getString(R.string.eq_list_eq));
        initEqListRv();
        eqListBinding.llEqTrim.setOnClickListener(onClickListener);
        eqListBinding.tvEqPreset.setOnClickListener(onClickListener);
        eqListBinding.tvEqCustom.setOnClickListener(onClickListener);
    }

    @Override
    protected int getContentViewId() {
        // Creates the view binding that initView and initData dereference, and sets it as the
        // content view directly.
        eqListBinding = ActivityEqListBinding.inflate(getLayoutInflater());
        setContentView(eqListBinding.getRoot());
        return -1;
    }

    @Override
    protected void initData() {
        super.initData();
        // Every preference key and server call below is built from this object, so a missing extra
        // would make them throw.
        earphoneData = (EarphoneData) getIntent().getSerializableExtra("earphoneData");
        // The screen opens on the preset tab; putEqTypeTv highlights the matching tab label.
        currentType = TYPE_PRESET;
        putEqTypeTv();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The delay and reload run on every resume, so custom EQs created or edited in another
        // screen show up on return. A screen closed within the delay loads nothing.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                // Presets are static, so later resumes only refresh the custom list.
                if (isFirstTimeStart) {
                    presetEqDataList.addAll(EQConstantsUtil.getPresetEqList());
                }
                getCustomEqList();
                isFirstTimeStart = false;
            }
        }, 500);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = DeviceEventBusTags.ON_EQ_RESULT)
    private void onGetEq(byte[] data) {
        parseEqData(data);
    }

    /**
     * 根据保存的eq id恢复当前eq
     */
    private void parseEqData(byte[] data) {
        // The key is formatted with the MAC address, so each device remembers its own last EQ.
        String eqId = SpUtil.getString(String.format(RenreViaSpKeys.DEVICE_LAST_EQ_ID, earphoneData.getMacAddress()));
        ArrayList<EqData> fullList = new ArrayList<>();
        fullList.addAll(presetEqDataList);
        fullList.addAll(customEqDataList);

        EqData deviceEq = null;
        // An empty or missing id leaves deviceEq null, and then nothing is sent to the device.
        if (!TextUtils.isEmpty(eqId)) {
            for (EqData eqData : fullList) {
                if (eqId.equals(eqData.getId())) {
                    deviceEq = eqData;
                    break;
                }
            }
        }
        // With no match, currentEq keeps its previous value, possibly null, so an earlier choice
        // survives a failed lookup.
        if (deviceEq != null) {
            currentEq = deviceEq;
            // 同步一下设备的eq
            DeviceControlUtil.getInstance().setDeviceEq(
                    currentEq.getId(),
                    currentEq.getMasterGain(),
                    currentEq.getFreqs(),
                    currentEq.getGains(),
                    currentEq.getQs()
            );
        }
        // Passing null leaves every selected flag unchanged.
        setCurrentEq(currentEq);
        if (currentEq != null) {
            eqListBinding.eqAdjustView.putContent(currentEq.getFreqs(), currentEq.getGains());
        } else {
            // Without a current EQ the curve shows the default frequencies with the local default
            // gains.
            eqListBinding.eqAdjustView.putContent(EQConstantsUtil.freqs, EQConstantsUtil.localGains);
        }
    }

    private void getCustomEqList() {
        // Logged-out path: custom EQs live only in shared preferences under a key formatted with
        // the product id.
        if (UserController.getUserData() == null) {
            String key = String.format(RenreViaSpKeys.CUSTOM_EQ_LIST, earphoneData.getPId());
            String json = SpUtil.getString(key);
            ArrayList<EqData> localDataList = new ArrayList<>();
            if (!TextUtils.isEmpty(json)) {
                Type type = new TypeToken<List<EqData>>() {
                }.getType();
                // Stored entries are reset to non-preset and unselected; selection is applied
                // later by setCurrentEq after the device reply.
                localDataList = new Gson().fromJson(json, type);
                for (EqData localData : localDataList) {
                    localData.setPreset(false);
                    localData.setSelected(false);
                }
            }

            afterGetCustomEqList(localDataList);
        } else {
            // The loading dialog is dismissed in both the success and the failure callback.
            DialogUtil.showLoadingDialog(getActivityForNotNull(), "");
            RetrofitFactory.getUserApi().getEqList(UserController.getUserData().getId(), earphoneData.getPId())
                    .compose(RetrofitUtil.schedulersTransformer())
                    .subscribe(new BaseObserver<RecordData<EqData>>() {
                        @Override
                        protected void onSuccees(BaseEmpty<RecordData<EqData>> baseEmpty) throws Exception {
                            ArrayList<EqData> serverDataList = new ArrayList<>();
                            if (baseEmpty != null && baseEmpty.getData() != null && baseEmpty.getData().getRecords() != null) {
                                List<EqData> records = baseEmpty.getData().getRecords();
                                for (EqData record : records) {
                                    // Builds a fresh EqData from each record instead of reusing
                                    // the response object.
                                    EqData data = new EqData(record.getId());
                                    data.setEqName(record.getEqName());

                                    // Each parse receives its own copy of the default array as the
                                    // fallback, so no entry is handed the shared constant array
                                    // itself.
                                    float[] gains = EqData.parseJsonToFloatArrays(record.getEqJsonString(), Arrays.copyOf(EQConstantsUtil.localGains, EQConstantsUtil.localGains.length));
                                    float[] freqs = EqData.parseJsonToFloatArrays(record.getFreqJsonString(), Arrays.copyOf(EQConstantsUtil.freqs, EQConstantsUtil.freqs.length));
                                    float[] Qs = EqData.parseJsonToFloatArrays(record.getQsJsonString(), Arrays.copyOf(EQConstantsUtil.Qs, EQConstantsUtil.Qs.length));

                                    data.setGains(gains);
                                    data.setFreqs(freqs);
                                    data.setQs(Qs);
                                    // The master gain is always the constant default, not a value
                                    // from the record.
                                    data.setMasterGain(EQConstantsUtil.MASTER_GAIN);
                                    data.setEqJsonString(record.getEqJsonString());
                                    data.setPreset(false);
                                    data.setSelected(false);
                                    serverDataList.add(data);
                                }
                            }

                            afterGetCustomEqList(serverDataList);
                            DialogUtil.dismissLoadingDialog();
                        }

                        @Override
                        protected void onFailure(Throwable throwable, int error_code) throws Exception {
                            // On failure the list is empty, so the custom tab still shows the add
                            // tile alone.
                            ArrayList<EqData> serverDataList = new ArrayList<>();
                            afterGetCustomEqList(serverDataList);
                            DialogUtil.dismissLoadingDialog();
                        }
                    });
        }
    }

    private void afterGetCustomEqList(ArrayList<EqData> localDataList) {
        // Handed to EQConstantsUtil before the placeholder is inserted, so it receives only real
        // EQs.
        EQConstantsUtil.putCustomEqList(localDataList);
        // Index 0 puts the add tile in the grid's first cell; this mutates the list passed in.
        localDataList.add(0, new EqData(EqData.ADD_ITEM_ID));
        customEqDataList.clear();
        customEqDataList.addAll(localDataList);
        // Refreshes whichever tab is showing; on the preset tab it simply redraws the presets.
        ArrayList<EqData> target = TYPE_PRESET.equals(currentType) ? presetEqDataList : customEqDataList;
        putEqListView(target);
        // Asks the device for its EQ; the answer arrives as ON_EQ_RESULT and runs parseEqData
        // against the freshly loaded lists.
        DeviceControlUtil.getInstance().getDeviceEq();
    }

    private void putEqListView(ArrayList<EqData> currentData) {
        eqDataList.clear();
        eqDataList.addAll(currentData);
        // The adapter is null until initEqListRv runs, and then only the list contents change.
        if (eqListAdapter != null) {
            eqListAdapter.notifyDataSetChanged();
        }
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = EventBusTags.EQ_CHANGE)
    private void onEqChange(EqData eqData) {
        setCurrentEq(eqData);
        // Saving the id here is what lets parseEqData pick this EQ again the next time the device
        // reports.
        SpUtil.putString(String.format(RenreViaSpKeys.DEVICE_LAST_EQ_ID, earphoneData.getMacAddress()), eqData.getId());
        // Reads currentEq, which setCurrentEq has just set to eqData.
        eqListBinding.eqAdjustView.putContent(currentEq.getFreqs(), currentEq.getGains());
    }

    /**
     * Marks the entry whose id equals the given EQ's id as selected across both lists and clears
     * every other flag. For example, with custom id "7" current, only that custom entry is flagged
     * and all presets are cleared.
     */
    public void setCurrentEq(EqData currentEq) {
        this.currentEq = currentEq;
        if (this.currentEq != null) {
            for (int i = 0; i < presetEqDataList.size(); i++) {
                EqData data = presetEqDataList.get(i);
                data.setSelected(data.getId().equals(currentEq.getId()));
            }
            for (int i = 0; i < customEqDataList.size(); i++) {
                EqData data = customEqDataList.get(i);
                data.setSelected(data.getId().equals(currentEq.getId()));
            }
            if (eqListAdapter != null) {
                eqListAdapter.notifyDataSetChanged();
            }
        }
    }

    private void putEqTypeTv() {
        eqListBinding.tvEqPreset.setSelected(TYPE_PRESET.equals(currentType));
        eqListBinding.tvEqCustom.setSelected(TYPE_CUSTOM.equals(currentType));
    }

    private void initEqListRv() {
        // Two columns, so the add tile and custom EQs fill rows of two.
        eqListBinding.rvEqList.setLayoutManager(new GridLayoutManager(getActivityForNotNull(), 2));
        eqListBinding.rvEqList.addItemDecoration(ItemDecorationUtil.getGridDivider(0, DensityUtil.dip2px(getActivityForNotNull(), 15)));
        eqListAdapter = new EqListAdapter(getActivityForNotNull(), eqDataList);
        eqListAdapter.openLoadAnimation(false);
        eqListAdapter.setOnItemClickListener(new EqListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(EqData eqData) {
                // Tapping an already selected entry does nothing.
                if (!eqData.isSelected()) {
                    if (EqData.ADD_ITEM_ID.equals(eqData.getId())) {
                        // The add tile opens the settings screen, passing true and the current EQ;
                        // a new custom EQ appears through the reload in onResume on return.
                        startActivity(EqSettingActivity.initIntent(getActivityForNotNull(), earphoneData, currentEq, true));
                    } else {
                        DeviceControlUtil.getInstance().setDeviceEq(
                                eqData.getId(),
                                eqData.getMasterGain(),
                                eqData.getFreqs(),
                                eqData.getGains(),
                                eqData.getQs()
                        );

                        // The selection is not updated directly; it goes through the bus so
                        // onEqChange saves the id and redraws.
                        EventBus.getDefault().post(eqData, EventBusTags.EQ_CHANGE);
                    }
                }
            }
        });
        eqListBinding.rvEqList.setAdapter(eqListAdapter);
        LogUtil.e("initEqListRv");
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Trimming edits the current EQ, passing false, so it needs one to be set.
            if (view.getId() == R.id.ll_eq_trim) {
                if (currentEq != null) {
                    startActivity(EqSettingActivity.initIntent(getActivityForNotNull(), earphoneData, currentEq, false));
                } else {
                    ToastUtil.show(getActivityForNotNull(), getString(R.string.eq_list_current_eq_null));
                }
            } else if (view.getId() == R.id.tv_eq_preset) {
                currentType = TYPE_PRESET;
                // The preset tab uses the in-memory list, with no reload.
                putEqListView(presetEqDataList);
                putEqTypeTv();
            } else if (view.getId() == R.id.tv_eq_custom) {
                currentType = TYPE_CUSTOM;
                // The custom tab reloads on every switch, which also asks the device for its EQ
                // again.
                getCustomEqList();
                putEqTypeTv();
            }
        }
    };
}
