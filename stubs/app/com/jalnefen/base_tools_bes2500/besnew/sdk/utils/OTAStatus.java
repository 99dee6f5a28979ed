/* Stand-in for the chip vendor's SDK (OTAStatus), which no registry serves: the type of
   OTATask.StatusListener.onOTAStatusChanged. No caller names a status and the stand-in
   service reports none, so it has no constants. */
package com.jalnefen.base_tools_bes2500.besnew.sdk.utils;

public enum OTAStatus {
}
