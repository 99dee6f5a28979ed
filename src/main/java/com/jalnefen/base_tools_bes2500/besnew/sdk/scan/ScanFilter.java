/*
 * Contract deciding, per scanned device and its broadcast data, whether to keep it.
 */
package com.jalnefen.base_tools_bes2500.besnew.sdk.scan;

public interface ScanFilter {
	/**
	 * 返回true则为想搜索到的设备信息，返回false则过滤掉
	 */
	public boolean filter(Object device, Object broadcastInfo);
}
