/*
 * Describes one update entry: three name fields and three URL fields told apart only by numeric
 * suffix, a version string, a description, and a list of LanguageData entries for that
 * description.
 */
package com.renrevia.renrevia.bean.net;

import java.util.ArrayList;

public class OTAData {

    private String otaName;
    private String otaName1;
    private String otaName2;
    private String ossUrl;
    private String ossUrl1;
    private String ossUrl2;
    /**
     * Kept as text; nothing in this class parses or compares versions, so ordering is left to
     * callers.
     */
    private String softwareVersion;
    private String otaDescribe;
    /**
     * Null until set; the getter returns the stored list itself, so callers that change it change
     * this object's list.
     */
    private ArrayList<LanguageData> otaDescribeTran;

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public String getOtaName() {
        return otaName;
    }

    public void setOtaName(String otaName) {
        this.otaName = otaName;
    }

    public String getOtaName1() {
        return otaName1;
    }

    public void setOtaName1(String otaName1) {
        this.otaName1 = otaName1;
    }

    public String getOtaName2() {
        return otaName2;
    }

    public void setOtaName2(String otaName2) {
        this.otaName2 = otaName2;
    }

    public String getOssUrl() {
        return ossUrl;
    }

    public void setOssUrl(String ossUrl) {
        this.ossUrl = ossUrl;
    }

    public String getOssUrl1() {
        return ossUrl1;
    }

    public void setOssUrl1(String ossUrl1) {
        this.ossUrl1 = ossUrl1;
    }

    public String getOssUrl2() {
        return ossUrl2;
    }

    public void setOssUrl2(String ossUrl2) {
        this.ossUrl2 = ossUrl2;
    }

    public String getOtaDescribe() {
        return otaDescribe;
    }

    public void setOtaDescribe(String otaDescribe) {
        this.otaDescribe = otaDescribe;
    }

    public ArrayList<LanguageData> getOtaDescribeTran() {
        return otaDescribeTran;
    }

    /**
     * Stores the given reference as is, so later changes to the caller's list show up here.
     */
    public void setOtaDescribeTran(ArrayList<LanguageData> otaDescribeTran) {
        this.otaDescribeTran = otaDescribeTran;
    }

}
