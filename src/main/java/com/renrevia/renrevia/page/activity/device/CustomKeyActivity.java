/*
 * Lets the user choose, per earbud, which function each gesture triggers, and mirrors the
 * earphone's current assignments. Gesture and function codes for the product are expanded into two
 * parallel item lists, one per side. The adapter shows the chosen side through a shared backing
 * list. On start the battery is requested; the first ON_BATTERY_RESULT disables earbuds without a
 * usable level, moves the view off a disabled side and then requests the key assignments. Their
 * ON_CUSTOM_KEY_RESULT marks the selected functions, choosing a function sends it for the current
 * side, and the reset button asks the device to restore defaults behind a loading dialog.
 */
package com.renrevia.renrevia.page.activity.device;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.obririx.tools_base.util.DensityUtil;
import com.obririx.tools_base.util.ItemDecorationUtil;
import com.obririx.widget.utils.DialogUtil;
import com.renrevia.renrevia.R;
import com.renrevia.renrevia.bean.CustomKeyFunctionItem;
import com.renrevia.renrevia.bean.CustomKeyItem;
import com.renrevia.renrevia.bean.EarphoneData;
import com.renrevia.renrevia.bean.device.BatteryData;
import com.renrevia.renrevia.bean.device.CustomKeyData;
import com.renrevia.renrevia.databinding.ActivityCustomKeyBinding;
import com.renrevia.renrevia.page.activity.BaseDeviceOperateActivity;
import com.renrevia.renrevia.page.widget.adapter.CustomItemListAdapter;
import com.renrevia.renrevia.util.deviceControl.DeviceControlUtil;
import com.renrevia.renrevia.util.pvm.model.DeviceGesture;
import com.renrevia.renrevia.util.deviceControl.IDeviceControl.DeviceEventBusTags;

import java.util.ArrayList;
import java.util.HashMap;

import org.simple.eventbus.Subscriber;

public class CustomKeyActivity extends BaseDeviceOperateActivity {
    private ActivityCustomKeyBinding customKeyBinding;

    private CustomItemListAdapter customItemListAdapter;
    /**
     * Backing list handed to the adapter; switchLeftAndRight refills it from one of the two
     * per-side lists, which own the actual item objects.
     */
    private ArrayList<CustomKeyItem> customItemList = new ArrayList<>();
    private ArrayList<CustomKeyItem> leftCustomItemList = new ArrayList<>();
    private ArrayList<CustomKeyItem> rightCustomItemList = new ArrayList<>();
    private EarphoneData earphoneData;
    /**
     * Side that the list currently shows and that function choices are sent for; true means left.
     */
    private boolean isSetLeft;
    /**
     * onBatteryResult treats 255, like any value of zero or below, as an earbud that cannot be
     * configured.
     */
    private int batteryL = 255, batteryR = 255;
    /**
     * Makes the custom-key request happen only once, after the first battery result.
     */
    private boolean hasToGetDeviceCustomKey = true;
    /**
     * Set while a reset waits for the next custom-key result, which clears it and closes the
     * loading dialog.
     */
    private boolean isResetting = false;


    public static Intent initIntent(Context context, EarphoneData device) {
        Intent intent = new Intent(context, CustomKeyActivity.class);
        intent.putExtra("earphoneData", device);
        return intent;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleContent(getString(R.string.custom_key_title));
        setRightContent(getString(R.string.custom_key_reset), 0);
        setRightTextSize(15);
        setRightBtnMargin(DensityUtil.dip2px(getActivityForNotNull(), 22), 0);
        initFunctionRv();
        customKeyBinding.ivLeftEarphoneS.setSelected(true);
        customKeyBinding.ivRightEarphoneS.setSelected(true);
        customKeyBinding.flLeftEarphone.setOnClickListener(onClickListener);
        customKeyBinding.flRightEarphone.setOnClickListener(onClickListener);
    }

    @Override
    protected void initData() {
        super.initData();

        earphoneData = (EarphoneData) getIntent().getSerializableExtra("earphoneData");
        // Each side's logo id is set on both of that side's image views.
        int leftLogoId = EarphoneData.parseLeftDeviceLogo(earphoneData.getPId());
        int rightLogoId = EarphoneData.parseRightDeviceLogo(earphoneData.getPId());
        customKeyBinding.ivLeftEarphoneS.setImageResource(leftLogoId);
        customKeyBinding.ivRightEarphoneS.setImageResource(rightLogoId);
        customKeyBinding.ivLeftEarphoneN.setImageResource(leftLogoId);
        customKeyBinding.ivRightEarphoneN.setImageResource(rightLogoId);
        // The per-side lists must exist before switchLeftAndRight copies the left one into the
        // adapter's backing list.
        initCustomItemList();
        switchLeftAndRight(true);
        //开始获取电池
        DeviceControlUtil.getInstance().getDeviceBattery();
    }

    @Override
    protected void onRightBtnClick() {
        super.onRightBtnClick();
        //重置恢复默认设置
        resetDeviceGesture();
    }

    /**
     * 设置自定义键
     */
    private void setDeviceGesture(CustomKeyItem customKeyItem, CustomKeyFunctionItem functionItem) {
        // Sends the chosen function for the item on whichever side is active when the choice is
        // made.
        DeviceControlUtil.getInstance().setDeviceCustomKey(customKeyItem, functionItem, isSetLeft);
    }


    /**
     * 重置默认设置
     */
    private void resetDeviceGesture() {
        // A second tap while a reset is pending does nothing, so no second request or dialog is
        // started.
        if (isResetting) {
            return;
        }
        DialogUtil.showLoadingDialog(getActivityForNotNull(), "");
        isResetting = true;
        DeviceControlUtil.getInstance().resetCustomKey();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.fl_left_earphone) {
                switchLeftAndRight(true);
            } else if (v.getId() == R.id.fl_right_earphone) {
                switchLeftAndRight(false);
            }
        }
    };

    private void initCustomItemList() {
        // customItems, customItemCodes and the rows of customFunctionCodes are read with the same
        // index, so they have to line up; customFunctionCodes needs at least customItems.length
        // rows.
        Pair<int[], String[]> pairItems = DeviceGesture.getCustomItemCodes(this, earphoneData);
        String[] customItems = pairItems.second;
        int[] customItemCodes = pairItems.first;
        Pair<int[], int[][]> pair = DeviceGesture.getCustomFunctionCodes(earphoneData);
        int[][] customFunctionCodes = pair.second;
        for (int i = 0; i < customItems.length; i++) {
            //初始化点击列表
            CustomKeyItem leftCustomKeyItem = new CustomKeyItem(customItems[i], customItemCodes[i], true);
            // Each side gets its own item and function objects, so selecting or expanding on one
            // side leaves the other side's state untouched.
            CustomKeyItem rightCustomKeyItem = new CustomKeyItem(customItems[i], customItemCodes[i], false);
            for (int k = 0; k < customFunctionCodes[i].length; k++) {
                leftCustomKeyItem.getFunctionItemList().add(new CustomKeyFunctionItem(DeviceGesture.getFunctionName(getActivityForNotNull(), earphoneData, customFunctionCodes[i][k]), customFunctionCodes[i][k]));
                rightCustomKeyItem.getFunctionItemList().add(new CustomKeyFunctionItem(DeviceGesture.getFunctionName(getActivityForNotNull(), earphoneData, customFunctionCodes[i][k]), customFunctionCodes[i][k]));
            }
            leftCustomItemList.add(leftCustomKeyItem);
            rightCustomItemList.add(rightCustomKeyItem);
        }

    }

    /**
     * 切换左右耳
     */
    private void switchLeftAndRight(boolean isLeft) {
        isSetLeft = isLeft;
        customItemList.clear();
        // The adapter was built on customItemList, so clearing and refilling it swaps sides
        // without a new adapter, and the per-side objects keep their expanded and selected state.
        customItemList.addAll(isLeft ? leftCustomItemList : rightCustomItemList);
        customItemListAdapter.notifyDataSetChanged();

        // The left side shows llLeftEarphoneS and llRightEarphoneN and hides the other two; the
        // right side is the mirror image.
        customKeyBinding.llLeftEarphoneN.setVisibility(isSetLeft ? View.GONE : View.VISIBLE);
        customKeyBinding.llLeftEarphoneS.setVisibility(isSetLeft ? View.VISIBLE : View.GONE);
        customKeyBinding.llRightEarphoneN.setVisibility(!isSetLeft ? View.GONE : View.VISIBLE);
        customKeyBinding.llRightEarphoneS.setVisibility(!isSetLeft ? View.VISIBLE : View.GONE);
    }

    private void initFunctionRv() {
        customKeyBinding.rvFunction.setLayoutManager(new LinearLayoutManager(getActivityForNotNull()));
        customKeyBinding.rvFunction.addItemDecoration(ItemDecorationUtil.getHorDivider(getActivityForNotNull(), 0, DensityUtil.dip2px(getActivityForNotNull(), 3)));
        customItemListAdapter = new CustomItemListAdapter(getActivityForNotNull(), customItemList);
        customItemListAdapter.openLoadAnimation(false);
        customItemListAdapter.setOnItemClickListener(new CustomItemListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CustomKeyItem customKeyItem) {
                //展开隐藏
                customKeyItem.setShowFunctionList(!customKeyItem.isShowFunctionList());
                customItemListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFunctionListItemClick(CustomKeyItem parentItem, CustomKeyFunctionItem functionItem) {
                // Clears every sibling first, so only one function per gesture is selected.
                for (int i = 0; i < parentItem.getFunctionItemList().size(); i++) {
                    parentItem.getFunctionItemList().get(i).setSelected(false);
                }
                functionItem.setSelected(true);
                // Updates the displayed function name before sending, without waiting for the
                // device to confirm.
                parentItem.setFunctionName(functionItem.getName());
                customItemListAdapter.notifyDataSetChanged();
                //设置自定义键
                setDeviceGesture(parentItem, functionItem);
            }
        });
        customKeyBinding.rvFunction.setAdapter(customItemListAdapter);
    }

    /**
     * 通过EventBus设置值
     */
    @Subscriber(tag = DeviceEventBusTags.ON_BATTERY_RESULT)
    private void onBatteryResult(BatteryData bean) {
        batteryL = bean.getLeftBattery();
        batteryR = bean.getRightBattery();
        boolean leftDisable = false, rightDisable = false;
        // A level of 255, or of zero and below, disables that earbud's selector.
        if (batteryL == 255 || batteryL <= 0) {
            leftDisable = true;
        }
        if (batteryR == 255 || batteryR <= 0) {
            rightDisable = true;
        }
        customKeyBinding.flLeftEarphone.setEnabled(!leftDisable);
        customKeyBinding.flRightEarphone.setEnabled(!rightDisable);
        // The two checks run in order, and the second sees the side the first switched to; e.g.
        // with batteryL=255, batteryR=0 and left shown, the view switches to right and then
        // straight back to left, so it ends on the left side.
        if (isSetLeft && leftDisable) {
            switchLeftAndRight(false);
        }
        if (!isSetLeft && rightDisable) {
            switchLeftAndRight(true);
        }
        //获取电量后获取自定义键
        if (hasToGetDeviceCustomKey) {
            // Runs on the first battery result only; later results just refresh which sides are
            // enabled.
            DeviceControlUtil.getInstance().getDeviceCustomKey();
            hasToGetDeviceCustomKey = false;
        }
    }

    @Subscriber(tag = DeviceEventBusTags.ON_CUSTOM_KEY_RESULT)
    private void getDeviceCustomKey(CustomKeyData bean) {
        // Each map is read by gesture item code and holds the function code assigned to that
        // gesture.
        HashMap<Integer, Integer> leftClickMap = bean.getLeftClickMap();
        HashMap<Integer, Integer> rightClickMap = bean.getRightClickMap();
        for (int i = 0; i < leftCustomItemList.size(); i++) {
            for (CustomKeyFunctionItem customKeyFunctionItem : leftCustomItemList.get(i).getFunctionItemList()) {
                int key = leftCustomItemList.get(i).getItemCode();
                int value = customKeyFunctionItem.getFunctionCode();
                // The null check comes before the Integer is unboxed for the numeric ==
                // comparison. A gesture missing from the map leaves all its functions unselected
                // and its shown name as it was.
                if (leftClickMap.containsKey(key) && leftClickMap.get(key) != null && leftClickMap.get(key) == value) {
                    customKeyFunctionItem.setSelected(true);
                    leftCustomItemList.get(i).setFunctionName(customKeyFunctionItem.getName());
                } else {
                    customKeyFunctionItem.setSelected(false);
                }
            }
        }
        for (int i = 0; i < rightCustomItemList.size(); i++) {
            for (CustomKeyFunctionItem customKeyFunctionItem : rightCustomItemList.get(i).getFunctionItemList()) {
                int key = rightCustomItemList.get(i).getItemCode();
                int value = customKeyFunctionItem.getFunctionCode();
                if (rightClickMap.containsKey(key) && rightClickMap.get(key) != null && rightClickMap.get(key) == value) {
                    customKeyFunctionItem.setSelected(true);
                    rightCustomItemList.get(i).setFunctionName(customKeyFunctionItem.getName());
                } else {
                    customKeyFunctionItem.setSelected(false);
                }
            }
        }
        if (customItemListAdapter != null) {
            customItemListAdapter.notifyDataSetChanged();
        }
        // Any custom-key result ends a pending reset and closes the loading dialog, even one not
        // caused by a reset.
        isResetting = false;
        DialogUtil.dismissLoadingDialog();
    }

    @Override
    protected int getContentViewId() {
        // initView uses customKeyBinding, so the binding has to be inflated here before that.
        customKeyBinding = ActivityCustomKeyBinding.inflate(getLayoutInflater());
        setContentView(customKeyBinding.getRoot());
        return -1;
    }

}
