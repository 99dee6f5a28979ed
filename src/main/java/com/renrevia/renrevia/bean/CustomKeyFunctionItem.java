/*
 * Holds one action that a custom key can be bound to: a display name, a numeric function code
 * taken from the constants below, and a selected flag.
 */
package com.renrevia.renrevia.bean;

public class CustomKeyFunctionItem {
    /**
     * Code zero is named EMPTY_SET, and the action codes run from 0x1 to 0xa with no gaps.
     */
    public static final int EMPTY_SET = 0x0;

    public static final int FUNCTION_CODE_PAUSE_PLAY = 0x1;
    public static final int FUNCTION_CODE_VOLUME_UP = 0x2;
    public static final int FUNCTION_CODE_VOLUME_DOWN = 0x3;
    public static final int FUNCTION_CODE_PREVIOUS_SONG = 0x4;
    public static final int FUNCTION_CODE_NEXT_SONG = 0x5;
    public static final int FUNCTION_CODE_DISABLE = 0x6;

    public static final int FUNCTION_ANC_PASSTHROUGH = 0x7;
    public static final int FUNCTION_ANC = 0x8;
    public static final int FUNCTION_PASS_THROUGH = 0x9;
    public static final int FUNCTION_WAKE_UP_SIRI = 0xa;
    private String name;
    private int functionCode;
    /**
     * The constructor never sets this, so every new item starts unselected.
     */
    private boolean isSelected;

    public CustomKeyFunctionItem(String name, int functionCode) {
        this.name = name;
        this.functionCode = functionCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getFunctionCode() {
        return functionCode;
    }

    public void setFunctionCode(int functionCode) {
        this.functionCode = functionCode;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
