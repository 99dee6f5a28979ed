/*
 * Defines integer codes for a device command set: one get-info command whose sub-command codes
 * choose what to read, command codes for changing settings and for factory reset, and values
 * naming the earbud side and press gesture of a key setting. Only constants live here, and nothing
 * in this class builds or sends a frame.
 */
package com.renrevia.renrevia.util.command;

public class BES2500Command {

    public static final int GET_DEV_INFO = 0x27;

    // get子命令
    public static final int SUB_GET_DEV_GET_BATTERY = 0x01;
    public static final int SUB_GET_DEV_GET_FW_VERSION = 0x02;
    public static final int SUB_GET_DEV_GET_KEY_SETTING = 0x05;
    public static final int SUB_GET_DEV_GET_GAME_MODE = 0x08;
    public static final int SUB_GET_DEV_GET_ANC_MODE = 0x0C;
    public static final int SUB_GET_DEV_INFO = 0xFF;

    public static final int SET_EQ = 0x20;
    public static final int SET_PRESET_EQ = 0x21;
    public static final int SET_KEY_SETTING = 0x22;
    public static final int RESTORE_FACTORY_SETTINGS = 0x24;
    public static final int SET_GAME_MODE = 0x25;
    // 定制按键属性，value值
    public static final int KEY_SETTING_LEFT_SINGLE_CLICK = 0x01;
    public static final int KEY_SETTING_RIGHT_SINGLE_CLICK = 0x02;
    public static final int KEY_SETTING_LEFT_DOUBLE_CLICK = 0x03;
    public static final int KEY_SETTING_RIGHT_DOUBLE_CLICK = 0x04;
    public static final int KEY_SETTING_LEFT_TRIPLE_CLICK = 0x05;
    public static final int KEY_SETTING_RIGHT_TRIPLE_CLICK = 0x06;
    public static final int KEY_SETTING_LEFT_FOUR_CLICK = 0x07;
    public static final int KEY_SETTING_RIGHT_FOUR_CLICK = 0x08;
    /**
     * Left values are odd and right values even from 0x01 to 0x08, while the long-press pair skips
     * 0x09 and 0x0A.
     */
    public static final int KEY_SETTING_LEFT_LONG_PRESS = 0x0B;
    public static final int KEY_SETTING_RIGHT_LONG_PRESS = 0x0C;


    public static final int SET_ANC_MODE = 0x2C;


    public static final int SET_BLUE_TOOTH_NAME = 0x2D;
}
