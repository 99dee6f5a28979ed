/*
 * Lists the keys passed to SpUtil for stored values, such as LOCAL_DEV_LIST, which holds the
 * signed-out device list that RenreViaConstants.deleteDevice rewrites.
 */
package com.renrevia.renrevia.util;

/**
 * Keys that contain %s are templates filled with String.format, so DEVICE_LAST_EQ_ID formatted
 * with "A1" gives "DEVICE_A1_LAST_EQ_ID". Each device or email therefore gets its own entry.
 */
public class RenreViaSpKeys {
    // 记住密码,以邮箱作为key
    public static final String REMEMBER_PASSWORD_BY_EMAIL = "%s_password";
    // 在跳过登录时,以固定标识判断用户跳过登录
    public static final String IS_SKIP_LOGIN = "IS_SKIP_LOGIN";
    // 用户信息
    public static final String USER_DATA = "user_data";
    // 是否首次启动
    public static final String IS_FIRST_TIME_START = "is_first_time_start";
    // 最后一次成功登录的邮箱
    public static final String LAST_LOGIN_EMAIL = "LAST_LOGIN_EMAIL";
    // 未登录状态下保存在本地的耳机数据
    public static final String LOCAL_DEV_LIST = "local_dev_list";
    // 设备PID
    public static final String DEVICE_PID = "%s_PID";
    // EQ设置
    public static final String CUSTOM_EQ_LIST = "CUSTOM_EQ_LIST_DEVICE_TYPE_ID_%s";
    // 设备最后一次使用的EQID
    public static final String DEVICE_LAST_EQ_ID = "DEVICE_%s_LAST_EQ_ID";
    // 设备最后一次的经纬度
    public static final String DEVICE_LAST_LONGITUDE = "DEVICE_%s_LAST_LONGITUDE";
    public static final String DEVICE_LAST_LATITUDE = "DEVICE_%s_LAST_LATITUDE";

}
