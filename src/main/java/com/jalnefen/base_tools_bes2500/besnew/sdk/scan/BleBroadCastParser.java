/*
 * Contract for turning a BLE ScanRecord into custom string key-value pairs.
 */
package com.jalnefen.base_tools_bes2500.besnew.sdk.scan;

import android.bluetooth.le.ScanRecord;

import java.util.Map;

public interface BleBroadCastParser {

	/**
	 * 自定义的扫描记录数据解析
	 */
	public Map<String, String> parseBleScanRecordData(ScanRecord record);
	
}
