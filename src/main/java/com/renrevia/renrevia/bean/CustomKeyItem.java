/*
 * Describes one configurable key gesture on either the left or the right earbud. It holds the
 * gesture code, the name of the function currently bound to it, a flag for showing its function
 * list, and a list of CustomKeyFunctionItem choices.
 */
package com.renrevia.renrevia.bean;

import java.util.ArrayList;

public class CustomKeyItem {
    public static final int EMPTY_SET = 0x0;
    /**
     * The multi-press gestures use codes 0x01 to 0x05, each equal to the number of presses, while
     * the two long-press gestures use 0x11 and 0x12.
     */
    public static final int SINGLE_CLICK = 0x01;
    public static final int DOUBLE_CLICK = 0x02;
    public static final int TRIPLE_CLICK = 0x03;
    public static final int FOUR_CLICK = 0x04;
    public static final int FIVE_CLICK = 0x05;
    public static final int LONG_CLICK = 0x11;
    public static final int SPECIAL_LONG_CLICK = 0x12;

    private String itemName;
    private int itemCode;

    /**
     * The constructor leaves functionName at null and isShowFunctionList at false; only their
     * setters change them.
     */
    private String functionName;
    private boolean isShowFunctionList;
    /**
     * Each instance creates its own empty list and never replaces it. getFunctionItemList returns
     * this same list, so callers fill or edit it in place.
     */
    private ArrayList<CustomKeyFunctionItem> functionItemList = new ArrayList<>();
    private boolean isLeftCustomItem;

    public CustomKeyItem(String itemName, int itemCode, boolean isLeftCustomItem) {
        this.itemName = itemName;
        this.itemCode = itemCode;
        this.isLeftCustomItem = isLeftCustomItem;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getItemCode() {
        return itemCode;
    }

    public void setItemCode(int itemCode) {
        this.itemCode = itemCode;
    }

    public String getFunctionName() {
        return functionName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public boolean isShowFunctionList() {
        return isShowFunctionList;
    }

    public void setShowFunctionList(boolean showFunctionList) {
        isShowFunctionList = showFunctionList;
    }

    public boolean isLeftCustomItem() {
        return isLeftCustomItem;
    }

    public void setLeftCustomItem(boolean leftCustomItem) {
        isLeftCustomItem = leftCustomItem;
    }

    public ArrayList<CustomKeyFunctionItem> getFunctionItemList() {
        return functionItemList;
    }
}
