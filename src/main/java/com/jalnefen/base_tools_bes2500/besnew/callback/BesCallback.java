package com.jalnefen.base_tools_bes2500.besnew.callback;

/**
 * What BESTools reports from the SDK service: link state, received device frames and OTA results.
 */
public interface BesCallback {

    void onConnectionStateChanged(boolean connect);

    void onConnecting();

    /**
     * One device reply, as the bytes it was sent with.
     */
    void onReceive(byte[] val);

    /**
     * Service messages BESTools does not map, e.g. 2307 (OTA link connected).
     */
    void onOtherMessage(int messageId, String messageInfo);

    void onOtaSuccess();

    void onOtaFail(int errorCode);

    /**
     * Percent 0..100.
     */
    void onOtaProgressChange(int progress);
}
