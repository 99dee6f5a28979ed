/*
 * Holds a version string and an integer breakpoint, set only in the constructor and read back
 * through getters; toString prints each on its own line.
 */
package com.jalnefen.base_tools_bes2500.besnew.sdk.ota;

public class OTADfuInfo {

    private String mVer;

    //Current image resume breakpoint
    private int mBp;

    public OTADfuInfo(String mVer, int mBp){
        this.mVer = mVer;
        this.mBp = mBp;
    }

    public String getVersion() {
        return mVer;
    }

    public int getBreakpoint() {
        return mBp;
    }

    @Override
    public String toString() {
        return "OTADfuInfo{" +
                "\nmVer='" + mVer + '\'' +
                "\nmBp=" + mBp +
                '}';
    }
}
