/*
 * Edits one equaliser curve for an earphone: it loads the curve from the launch intent or builds a
 * default one, shows its band gains on an adjust view and sends each finished slider move to the
 * device. Saving or deleting goes to shared preferences when no user is logged in, and to the
 * remote user API otherwise. Three EqData fields share the state: eqData is the working copy,
 * initialEqData is the baseline for reset and change checks, and deviceInitialEqData is the curve
 * restored when leaving without saving. Every exit path sends a curve to the device, then finishes
 * the activity, after a one-second delay where a loading dialog is shown.
 */
package com.renrevia.renrevia.page.activity.device;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.activity.OnBackPressedCallback;

import com.obririx.tools_base.bean.BaseEmpty;
import com.obririx.tools_base.util.ConstantsUtil;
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
import com.renrevia.renrevia.databinding.ActivityEqSettingBinding;
import com.renrevia.renrevia.page.activity.BaseDeviceOperateActivity;
import com.renrevia.renrevia.page.widget.view.EqAdjustView;
import com.renrevia.renrevia.util.UserController;
import com.renrevia.renrevia.util.deviceControl.DeviceControlUtil;
import com.renrevia.renrevia.util.net.RetrofitFactory;
import com.renrevia.renrevia.util.pvm.model.EQConstantsUtil;
import com.renrevia.renrevia.util.EventBusTags;
import com.renrevia.renrevia.util.RenreViaSpKeys;

import io.reactivex.Observable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.simple.eventbus.EventBus;

public class EqSettingActivity extends BaseDeviceOperateActivity {

    private ActivityEqSettingBinding eqSettingBinding;
    private EarphoneData earphoneData;
    private EqData eqData;
    /**
     * Baseline copy taken in putEqData; used by isChangeEQ, allReset and the duplicate-name check
     * in saveClick.
     */
    private EqData initialEqData;
    /**
     * When true, editing starts from the default curve and the save-as and delete controls stay
     * hidden.
     */
    private boolean isCreateNew;
    /**
     * Curve as passed in, never edited here; resetDeviceEQ sends it back to the device when the
     * user leaves without saving.
     */
    private EqData deviceInitialEqData;

    /**
     * The extra keys must match the ones read in initData, and both beans travel as Serializable
     * extras.
     */
    public static Intent initIntent(Context context, EarphoneData earphoneData, EqData eqData, boolean isCreateNew) {
        Intent intent = new Intent(context, EqSettingActivity.class);
        intent.putExtra("earphoneData", earphoneData);
        intent.putExtra("eqData", eqData);
        intent.putExtra("isCreateNew", isCreateNew);
        return intent;
    }

    /**
     * The content view is set here from the binding, so -1 is returned instead of a layout id.
     */
    @Override
    protected int getContentViewId() {
        eqSettingBinding = ActivityEqSettingBinding.inflate(getLayoutInflater());
        setContentView(eqSettingBinding.getRoot());
        return -1;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleContent(getString(R.string.eq_setting_name));
        // The listeners attached here all read eqData, which is only assigned in initData through
        // putEqData.
        eqSettingBinding.eqAdjustView.setOnCustomSeekBarChangeListener(onSeekBarChangeListener);
        eqSettingBinding.editTextName.addTextChangedListener(editTextNameChangeListener);
        // Back presses go through onCustomBackPressed so unsaved edits can be confirmed and the
        // device curve restored.
        getOnBackPressedDispatcher().addCallback(onBackPressedCallback);
        // All four controls share one listener that dispatches on the view id.
        eqSettingBinding.clSaveAs.setOnClickListener(onClickListener);
        eqSettingBinding.tvSave.setOnClickListener(onClickListener);
        eqSettingBinding.clDelete.setOnClickListener(onClickListener);
        eqSettingBinding.llReset.setOnClickListener(onClickListener);
    }

    @Override
    protected void initData() {
        super.initData();
        earphoneData = (EarphoneData) getIntent().getSerializableExtra("earphoneData");
        initialEqData = (EqData) getIntent().getSerializableExtra("eqData");
        deviceInitialEqData = (EqData) getIntent().getSerializableExtra("eqData");
        // A missing extra counts as creating a new curve.
        isCreateNew = getIntent().getBooleanExtra("isCreateNew", true);
        // putEqData replaces initialEqData with a copy of the working curve.
        putEqData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogUtil.dismissLoadingDialog();
        DialogUtil.dismissDialog();
    }

    /**
     * With edits, the user confirms discarding them; without edits, the device curve is restored
     * and the screen closes straight away.
     */
    private void onCustomBackPressed() {
        if (isChangeEQ()) {
            showCloseTipsDialog();
        } else {
            resetDeviceEQ();
        }
    }

    /**
     * Builds eqData and snapshots it into initialEqData before any edit, so later in-place gain
     * changes don't touch the baseline.
     */
    private void putEqData() {
        if (isCreateNew) {
            defaultEQData();
            initialEqData = new EqData(eqData);
        } else {
            // For an existing curve passed as null, the default curve is used instead.
            if (deviceInitialEqData != null) {
                eqData = new EqData(deviceInitialEqData);
            } else {
                defaultEQData();
            }
            initialEqData = new EqData(eqData);
        }
        // The preset id is cleared only on the working copy. initialEqData was copied first, so a
        // reset still brings back the preset id.
        if (eqData.isPreset()) {
            eqData.setId("");
        }
        refreshEqView();
    }

    /**
     * Builds a nameless, non-preset curve from the shared constants. The arrays are copied because
     * onProgressChanged writes gains in place and would otherwise change the constants.
     */
    private void defaultEQData() {
        eqData = new EqData("");
        eqData.setEqName("");
        eqData.setPreset(false);
        eqData.setFreqs(Arrays.copyOf(EQConstantsUtil.freqs, EQConstantsUtil.freqs.length));
        eqData.setGains(Arrays.copyOf(EQConstantsUtil.localGains, EQConstantsUtil.localGains.length));
        eqData.setQs(Arrays.copyOf(EQConstantsUtil.Qs, EQConstantsUtil.Qs.length));
        eqData.setMasterGain(EQConstantsUtil.MASTER_GAIN);
    }

    /**
     * Save-as and delete are shown only for an existing custom curve.
     */
    private void refreshEqView() {
        eqSettingBinding.clSaveAs.setVisibility(!isCreateNew && !eqData.isPreset() ? View.VISIBLE : View.GONE);
        eqSettingBinding.clDelete.setVisibility(!isCreateNew && !eqData.isPreset() ? View.VISIBLE : View.GONE);
        // A preset's name is only a hint, so the field starts empty and save-as asks the user to
        // type a name. A custom name is set as text, and the text watcher writes it back to
        // eqData.
        if (eqData.isPreset()) {
            eqSettingBinding.editTextName.setHint(eqData.getEqName());
        } else {
            eqSettingBinding.editTextName.setText(eqData.getEqName());
        }
        eqSettingBinding.eqAdjustView.putContent(eqData.getFreqs(), eqData.getGains());
    }

    /**
     * Cancel keeps the user on the screen with their edits. Confirm throws the edits away through
     * resetDeviceEQ.
     */
    private void showCloseTipsDialog() {
        DialogUtil.showWeuiDoubleBtnDialog(getActivityForNotNull(),
                getString(R.string.operate_confirm),
                getString(R.string.eq_setting_save_tips),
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
                        resetDeviceEQ();
                    }
                },
                false);
    }

    /**
     * With no curve passed, or one carrying NOT_CHOOSE_EQ_ID, the first preset is sent to the
     * device. Otherwise the original curve is sent back, and in both cases it is also posted on
     * the event bus.
     */
    private void resetDeviceEQ() {
        if (deviceInitialEqData == null || EqData.NOT_CHOOSE_EQ_ID.equals(deviceInitialEqData.getId())) {
            eqData = new EqData(EQConstantsUtil.getPresetEqList().get(0));
            changeEQData(false, true);
        } else {
            eqData = new EqData(deviceInitialEqData);
            changeEQData(false, true);
        }
        // The check avoids opening a second loading dialog when one is already showing.
        if (!DialogUtil.isLoadingShowing()) {
            DialogUtil.showLoadingDialog(getActivityForNotNull(), "");
        }
        // Closing waits 1000 ms while the loading dialog is shown, then finishes on the main
        // thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                getActivityForNotNull().finish();
            }
        }, 1000);
    }

    /**
     * Slider moves change eqData in place, and the device is only updated when the finger lifts.
     */
    private final EqAdjustView.OnSeekBarChangeListener onSeekBarChangeListener = new EqAdjustView.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(float value, int index) {
            // The first move on a preset drops its id, so the curve sent to the device no longer
            // names that preset.
            if (eqData.isPreset()) {
                eqData.setId("");
            }
            // index selects the band, so moving the third slider to 4.5 sets gains[2] to 4.5.
            eqData.getGains()[index] = value;
        }

        @Override
        public void onStopTrackingTouch() {
            // The update goes to the device only; nothing is posted on the event bus.
            changeEQData(false, false);
        }
    };

    /**
     * Sends eqData to the device. isSynchronous also posts it under EQ_CHANGE, and isSave closes
     * the screen afterwards.
     */
    private void changeEQData(boolean isSave, boolean isSynchronous) {
        // Without earphone data nothing is sent or posted, and even a save does not close the
        // screen.
        if (earphoneData == null) return;
        DeviceControlUtil.getInstance().setDeviceEq(eqData.getId(), eqData.getMasterGain(), eqData.getFreqs(), eqData.getGains(), eqData.getQs());
        if (isSynchronous) {
            EventBus.getDefault().post(eqData, EventBusTags.EQ_CHANGE);
        }
        if (isSave) {
            finish();
        }
    }

    private TextWatcher editTextNameChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Keeps eqData's name matched to the field on every edit, including the setText in
            // refreshEqView.
            eqData.setEqName(eqSettingBinding.editTextName.getText().toString());
        }
    };

    /**
     * Created enabled, so it catches every back press while this screen is shown.
     */
    private OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            onCustomBackPressed();
        }
    };

    /**
     * isNew adds a new entry, otherwise the entry with eqData's id is updated. The storage depends
     * on whether a user is logged in.
     */
    private void save(boolean isNew) {
        if (UserController.getUserData() == null) {
            List<EqData> eqDataList = new ArrayList<>();
            // The local list is stored as JSON under a key formatted with the earphone's PId, so
            // each product keeps its own list.
            String eqDataSaveString = SpUtil.getString(String.format(RenreViaSpKeys.CUSTOM_EQ_LIST, earphoneData.getPId()));
            Gson gson = new Gson();
            if (!TextUtils.isEmpty(eqDataSaveString)) {
                Type type = new TypeToken<List<EqData>>() {
                }.getType();
                eqDataList.addAll(gson.fromJson(eqDataSaveString, type));
            }
            if (isNew) {
                // The new entry gets a current-time-in-milliseconds id. eqData takes the same id
                // so the device and event-bus receivers see the stored entry.
                EqData newEq = new EqData(eqData, String.valueOf(System.currentTimeMillis()), false);
                newEq.setEqName(eqSettingBinding.editTextName.getText().toString());
                eqData.setId(newEq.getId());
                eqDataList.add(newEq);
            } else {
                // Every entry with a matching id is overwritten. If none matches, the list is
                // written back unchanged.
                for (EqData data : eqDataList) {
                    if (data.getId().equals(eqData.getId())) {
                        data.setEqName(eqSettingBinding.editTextName.getText().toString());
                        data.setQs(eqData.getQs());
                        data.setFreqs(eqData.getFreqs());
                        data.setGains(eqData.getGains());
                        data.setMasterGain(eqData.getMasterGain());
                    }
                }
            }
            ToastUtil.show(EqSettingActivity.this, getString(R.string.eq_setting_save_eq_success));
            SpUtil.putString(String.format(RenreViaSpKeys.CUSTOM_EQ_LIST, earphoneData.getPId()), gson.toJson(eqDataList));
            // Sends the saved curve, posts it and closes the screen.
            changeEQData(true, true);
        } else {
            DialogUtil.showLoadingDialog(getActivityForNotNull(), "");
            EqData data = new EqData();
            // The server takes each array as a bracketed string built by
            // ConstantsUtil.arrayToString.
            data.setEqJsonString("[" + ConstantsUtil.arrayToString(eqData.getGains(), 10) + "]");
            data.setFreqJsonString("[" + ConstantsUtil.arrayToString(eqData.getFreqs(), 10) + "]");
            data.setQsJsonString("[" + ConstantsUtil.arrayToString(eqData.getQs(), 10) + "]");
            data.setEqName(eqSettingBinding.editTextName.getText().toString());
            data.setMasterGain(eqData.getMasterGain());
            Observable<BaseEmpty<EqData>> observable;
            // A new curve is tied to the user id and the device PId and sent to the add endpoint.
            // An update carries only the existing id.
            if (isNew) {
                data.setUserKeyid(UserController.getUserData().getId());
                data.setDevicetypeKeyid(earphoneData.getPId());
                observable = RetrofitFactory.getUserApi().addEqData(data);
            } else {
                data.setId(eqData.getId());
                observable = RetrofitFactory.getUserApi().updateEqData(data);
            }
            observable.compose(RetrofitUtil.schedulersTransformer())
                    .subscribe(new BaseObserver<EqData>() {
                        @Override
                        protected void onSuccees(BaseEmpty<EqData> baseEmpty) throws Exception {
                            DialogUtil.dismissLoadingDialog();
                            // Status 0 means success. The returned id replaces eqData's id before
                            // the curve is sent, posted and the screen closed.
                            if (baseEmpty != null && baseEmpty.getStatus() == 0) {
                                DialogUtil.dismissLoadingDialog();
                                eqData.setId(baseEmpty.getData().getId());
                                ToastUtil.show(getActivityForNotNull(), getString(R.string.eq_setting_save_eq_success));
                                changeEQData(true, true);
                            } else {
                                ToastUtil.show(getActivityForNotNull(), getString(R.string.eq_setting_save_eq_fail));
                            }
                        }

                        @Override
                        protected void onFailure(Throwable e, int status) throws Exception {
                            DialogUtil.dismissLoadingDialog();
                            // Status -2 shows the network message; any other failure shows the
                            // generic save failure.
                            ToastUtil.show(getActivityForNotNull(), status == -2 ? getString(R.string.network_fail) : getString(R.string.eq_setting_save_eq_fail));
                        }
                    });
        }
    }

    /**
     * Deletes the current custom curve: locally by removing it from the stored list, or remotely
     * by marking it deleted.
     */
    private void deleteEq() {
        if (UserController.getUserData() == null) {
            List<EqData> eqDataList = new ArrayList<>();
            String eqDataSaveString = SpUtil.getString(String.format(RenreViaSpKeys.CUSTOM_EQ_LIST, earphoneData.getPId()));
            // When nothing is stored, nothing is removed, no message appears and the screen stays
            // open.
            if (!TextUtils.isEmpty(eqDataSaveString)) {
                Type type = new TypeToken<List<EqData>>() {
                }.getType();
                Gson gson = new Gson();
                eqDataList.addAll(gson.fromJson(eqDataSaveString, type));

                for (EqData data : eqDataList) {
                    if (data.getId().equals(eqData.getId())) {
                        // The break is needed because removing during a for-each and then carrying
                        // on would throw ConcurrentModificationException. Only the first match is
                        // removed.
                        eqDataList.remove(data);
                        break;
                    }
                }
                SpUtil.putString(String.format(RenreViaSpKeys.CUSTOM_EQ_LIST, earphoneData.getPId()), gson.toJson(eqDataList));
                afterDeleteSuccess();
            }
        } else {
            DialogUtil.showLoadingDialog(getActivityForNotNull(), "");
            EqData data = new EqData();
            data.setId(eqData.getId());
            // Deletion on the server is an update that sets isDeleted to 1, not a separate call.
            data.setIsDeleted(1);
            RetrofitFactory.getUserApi().updateEqData(data).compose(RetrofitUtil.schedulersTransformer())
                    .subscribe(new BaseObserver<EqData>() {
                        @Override
                        protected void onSuccees(BaseEmpty<EqData> baseEmpty) throws Exception {
                            DialogUtil.dismissLoadingDialog();
                            if (baseEmpty != null && baseEmpty.getStatus() == 0) {
                                afterDeleteSuccess();
                            } else {
                                ToastUtil.show(getActivityForNotNull(), getString(R.string.eq_setting_delete_eq_fail));
                            }
                        }

                        @Override
                        protected void onFailure(Throwable e, int status) throws Exception {
                            DialogUtil.dismissLoadingDialog();
                            ToastUtil.show(getActivityForNotNull(), status == -2 ? getString(R.string.network_fail) : getString(R.string.eq_setting_delete_eq_fail));
                        }
                    });
        }
    }

    /**
     * After a delete, the device falls back to the first preset, which is posted so listeners stop
     * pointing at the removed curve. The screen closes after one second.
     */
    private void afterDeleteSuccess() {
        ToastUtil.show(getActivityForNotNull(), getString(R.string.eq_setting_delete_eq_success));
        eqData = new EqData(EQConstantsUtil.getPresetEqList().get(0));
        changeEQData(false, true);
        DialogUtil.showLoadingDialog(getActivityForNotNull(), "");
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                getActivityForNotNull().finish();
            }
        }, 1000);
    }

    /**
     * Restores the baseline from putEqData and sends it to the device without posting it on the
     * event bus.
     */
    private void allReset() {
        eqData = new EqData(initialEqData);
        refreshEqView();
        changeEQData(false, false);
    }

    /**
     * Any difference greater than 1 in the master gain or in any band's frequency, Q or gain
     * counts as a change. Name changes are not checked.
     */
    private boolean isChangeEQ() {
        if (initialEqData == null) {
            return true;
        }
        // Master gain 0 against 0.8 is no change, and 0 against 1.5 is.
        if (Math.abs(eqData.getMasterGain() - initialEqData.getMasterGain()) > 1) {
            return true;
        }
        // The loop runs over eqData's band count and indexes initialEqData's arrays with the same
        // index.
        for (int i = 0; i < eqData.getFreqs().length; i++) {
            if (Math.abs(eqData.getFreqs()[i] - initialEqData.getFreqs()[i]) > 1
                    || Math.abs(eqData.getQs()[i] - initialEqData.getQs()[i]) > 1
                    || Math.abs(eqData.getGains()[i] - initialEqData.getGains()[i]) > 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exact, case-sensitive match against the custom list held by EQConstantsUtil; preset names
     * are not checked.
     */
    private boolean isNameExist(String name) {
        for (EqData data : EQConstantsUtil.getCustomEqList()) {
            if (data.getEqName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Saving as new needs a non-empty name that no custom curve already uses, and the user must
     * confirm before save(true) runs.
     */
    private void saveAsClick() {
        if (TextUtils.isEmpty(eqSettingBinding.editTextName.getText().toString())) {
            ToastUtil.show(EqSettingActivity.this, getString(R.string.eq_setting_eq_name_empty));
            return;
        }
        if (isNameExist(eqSettingBinding.editTextName.getText().toString())) {
            ToastUtil.show(EqSettingActivity.this, getString(R.string.eq_setting_eq_name_exist));
            return;
        }
        DialogUtil.showWeuiDoubleBtnDialog(getActivityForNotNull(),
                getString(R.string.operate_confirm),
                getString(R.string.eq_setting_save_hint),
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
                        save(true);
                    }
                });
    }

    private void saveClick() {
        if (TextUtils.isEmpty(eqSettingBinding.editTextName.getText().toString())) {
            ToastUtil.show(EqSettingActivity.this, getString(R.string.eq_setting_eq_name_empty));
            return;
        }
        // Keeping the curve's own name is allowed even though that name is in the custom list;
        // only a changed name must be unused.
        if (!initialEqData.getEqName().equals(eqSettingBinding.editTextName.getText().toString()) && isNameExist(eqSettingBinding.editTextName.getText().toString())) {
            ToastUtil.show(EqSettingActivity.this, getString(R.string.eq_setting_eq_name_exist));
            return;
        }
        DialogUtil.showWeuiDoubleBtnDialog(getActivityForNotNull(),
                getString(R.string.operate_confirm),
                getString(R.string.eq_setting_save_hint),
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
                        save(false);
                    }
                });
    }

    /**
     * Deletes only after the user confirms.
     */
    private void deleteClick() {
        DialogUtil.showWeuiDoubleBtnDialog(getActivityForNotNull(),
                getString(R.string.operate_confirm),
                getString(R.string.eq_setting_delete_eq_hint),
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
                        deleteEq();
                    }
                });
    }

    /**
     * Reverts to the baseline only after the user confirms.
     */
    private void resetClick() {
        DialogUtil.showWeuiDoubleBtnDialog(getActivityForNotNull(),
                getString(R.string.operate_confirm),
                getString(R.string.eq_setting_reset_eq_hint),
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
                        allReset();
                    }
                });
    }

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.cl_save_as) {
                saveAsClick();
            } else if (v.getId() == R.id.tv_save) {
                // Save updates in place only for an existing custom curve. New curves and presets
                // go through save-as, which always creates a new entry.
                if (!isCreateNew && !eqData.isPreset()) {
                    saveClick();
                } else {
                    saveAsClick();
                }
            } else if (v.getId() == R.id.cl_delete) {
                deleteClick();
            } else if (v.getId() == R.id.ll_reset) {
                resetClick();
            }
        }
    };
}
