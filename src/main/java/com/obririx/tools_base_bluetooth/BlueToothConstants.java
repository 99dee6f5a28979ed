/*
 * Static Bluetooth helpers: a GPS provider check, a connection test through a hidden
 * BluetoothDevice method, and hex formatting of bytes.
 */
package com.obririx.tools_base_bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.location.LocationManager;

import java.lang.reflect.Method;
import java.util.Formatter;

/**
 * describe : other constants
 */
public class BlueToothConstants {

  /**
   * 获取GPS 是否打开
   *
   * @param context context
   * @return GPS是否打开
   */
  public static boolean getGpsStatus(Context context) {
    LocationManager locationManager =
        (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    // Only the GPS provider is checked, so network-based location being on still gives false.
    return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
  }

  /**
   * 当前设备是否连接
   *
   * @param device 设备
   * @return boolean
   */
  public static boolean isBluetoothDeviceConnected(BluetoothDevice device) {
    boolean connected = false;
    try {
      // 此方法是隐藏的方法, 通过反射生成Method
      Method isConnectedMethod =
              BluetoothDevice.class.getDeclaredMethod("isConnected");
      isConnectedMethod.setAccessible(true);
      // Any failure, including the method being absent or a null device, is swallowed and reported
      // as not connected.
      connected = (Boolean) isConnectedMethod.invoke(device);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return connected;
  }

  public static String byte2Hex(byte[] bytes) {
    Formatter formatter = new Formatter();
    for (byte b : bytes) {
      // Each byte becomes two lowercase digits, with negatives shown as their unsigned value:
      // {0x0A, -1} gives "0aff", and an empty array gives "".
      formatter.format("%02x", b);
    }
    String result = formatter.toString();
    formatter.close();
    return result;
  }
}
