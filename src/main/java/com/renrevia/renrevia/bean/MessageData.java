/*
 * Holds one message as parsed from the server; the read flag is the only field that can be changed
 * after parsing.
 */
package com.renrevia.renrevia.bean;

import com.renrevia.renrevia.bean.net.LanguageData;

import java.util.ArrayList;

/**
 * One pushed message of the message list (Gson). pushTime is UTC, "yyyy-MM-ddTHH:mm:ss.SSS".
 */
public class MessageData {

    private String id;
    private String pushTitle;
    private ArrayList<LanguageData> pushTitleTran;
    private String pushContent;
    private ArrayList<LanguageData> pushContentTran;
    /**
     * This is kept as the raw string; nothing in this class parses it.
     */
    private String pushTime;
    private String jumpUrl;
    private boolean hasRead;

    public String getId() {
        return id;
    }

    public String getPushTitle() {
        return pushTitle;
    }

    public ArrayList<LanguageData> getPushTitleTran() {
        return pushTitleTran;
    }

    public String getPushContent() {
        return pushContent;
    }

    public ArrayList<LanguageData> getPushContentTran() {
        return pushContentTran;
    }

    public String getPushTime() {
        return pushTime;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public boolean isHasRead() {
        return hasRead;
    }

    /**
     * This is the only setter; every other field keeps the value filled in when the object was
     * parsed.
     */
    public void setHasRead(boolean hasRead) {
        this.hasRead = hasRead;
    }
}
