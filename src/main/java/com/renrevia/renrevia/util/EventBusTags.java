/*
 * Names the tags passed as the second argument to EventBus post calls, for example
 * REFRESH_DEVICE_LIST and ON_DEVICE_OPERATE_ACTIVITY_FINISH in RenreViaConstants.deleteDevice, so
 * that senders and receivers use one shared string. Each value equals its constant's name, so a
 * tag seen at runtime maps straight back to its constant.
 */
package com.renrevia.renrevia.util;

/**
 * Tags are plain strings, so changing a value cuts off every sender or receiver that still uses
 * the old spelling, and the values must stay distinct from one another.
 */
public class EventBusTags {

    // 开始扫描
    public static final String START_SCANNING = "START_SCANNING";
    // 开始配对
    public static final String START_CONNECTING = "START_CONNECTING";
    // 配对结果
    public static final String CONNECT_RESULT = "CONNECT_RESULT";
    // 登录成功
    public static final String LOGIN_SUCCESS = "LOGIN_SUCCESS";
    // 注册成功
    public static final String REGISTER_SUCCESS = "REGISTER_SUCCESS";
    // 跳过登录
    public static final String SKIP_LOGIN = "SKIP_LOGIN";
    // 刷新设备列表
    public static final String REFRESH_DEVICE_LIST = "REFRESH_DEVICE_LIST";
    // 退出登录
    public static final String LOGOUT = "LOGOUT";
    // 权限请求结果
    public static final String PERMISSIONS_RESULT = "PERMISSIONS_RESULT";
    // 请求MainActivity获取当前在线蓝牙设备的列表
    public static final String REQUEST_MAIN_TO_GET_BLUETOOTH_DEVICE_LIST = "REQUEST_MAIN_TO_GET_BLUETOOTH_DEVICE_LIST";
    // 按所选设备类型连接
    public static final String CONNECT_BY_SELECTED_DEVICE_TYPE = "CONNECT_BY_SELECTED_DEVICE_TYPE";
    // 启动Profile连接
    public static final String START_CONNECT_PROFILE = "START_CONNECT_PROFILE";

    // EQ设置变动
    public static final String EQ_CHANGE = "EQ_CHANGE";
    // 用户信息变动
    public static final String ON_USER_DATA_CHANGE_SUCCESS = "ON_USER_DATA_CHANGE_SUCCESS";
    // 升级状态
    public static final String ON_UPLOAD_STATE_CHANGE = "ON_UPLOAD_STATE_CHANGE";
    // 升级成功
    public static final String ON_UPLOAD_SUCCESS_FINISH = "ON_UPLOAD_SUCCESS_FINISH";
    // 结束设备操作界面
    public static final String ON_DEVICE_OPERATE_ACTIVITY_FINISH = "ON_DEVICE_OPERATE_ACTIVITY_FINISH";
    // 未找到解决方案
    public static final String ON_SOLUTION_NOT_FIND = "ON_SOLUTION_NOT_FIND";

}
