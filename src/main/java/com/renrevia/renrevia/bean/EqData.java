/*
 * A serializable equalizer preset. It holds the per-band gains, frequencies and Q values as float
 * arrays, a master gain, a name, and selected and preset flags, plus JSON strings and key and
 * deleted fields used for stored copies. The constructors either build a preset from raw arrays or
 * copy another EqData. Most copies duplicate the arrays, but the id-overriding copy shares them
 * with its source. parseJsonToFloatArrays turns a bracketed list back into a float array and falls
 * back to a supplied default on failure.
 */
package com.renrevia.renrevia.bean;

import android.content.Context;

import com.obririx.tools_base.util.ConstantsUtil;

import java.io.Serializable;
import java.util.Arrays;

public class EqData implements Serializable {
    public static final String ADD_ITEM_ID = "add_item";
    public static final String NOT_CHOOSE_EQ_ID = "NOT_CHOOSE";
    private String id;
    private String eqName;
    private String eqJsonString;
    private float[] gains;
    private String freqJsonString;
    private float[] freqs;
    private String qsJsonString;
    private float[] qs;
    private float masterGain;
    private boolean isSelected;
    private boolean isPreset;
    private String userKeyid;
    private String devicetypeKeyid;
    private int isDeleted;
    /**
     * This is a string resource ID that only the array constructor sets and only the Context copy
     * constructor reads. The other copy constructors leave it at 0.
     */
    private int eqNameId;


    public EqData() {

    }

    public EqData(String id) {
        this.id = id;
    }

    /**
     * The three arrays are copied, so later edits to the caller's arrays do not reach this preset.
     * A null array throws NullPointerException when its length is read.
     */
    public EqData(String id, int eqNameId, float[] gains, float[] freqs, float[] qs, float masterGain, boolean isPreset) {
        this.id = id;
        this.eqNameId = eqNameId;
        this.gains = Arrays.copyOf(gains, gains.length);
        this.freqs = Arrays.copyOf(freqs, freqs.length);
        this.qs = Arrays.copyOf(qs, qs.length);
        this.masterGain = masterGain;
        this.isPreset = isPreset;
    }

    /**
     * A null source leaves every field at its default instead of throwing, while a non-null source
     * with a null array throws. eqNameId, the selected flag, and the JSON, key and deleted fields
     * are not copied.
     */
    public EqData(EqData globalBean) {
        if (globalBean == null) {
            return;
        }
        this.id = globalBean.id;
        this.eqName = globalBean.eqName;
        this.gains = Arrays.copyOf(globalBean.gains, globalBean.gains.length);
        this.freqs = Arrays.copyOf(globalBean.freqs, globalBean.freqs.length);
        this.qs = Arrays.copyOf(globalBean.qs, globalBean.qs.length);
        this.masterGain = globalBean.masterGain;
        this.isPreset = globalBean.isPreset;
    }

    public EqData(EqData globalBean, Context context) {
        if (globalBean == null) {
            return;
        }
        this.id = globalBean.id;
        // Takes the name from the source's eqNameId resource. If that lookup throws, for example
        // because no resource has that ID, it falls back to the source's stored eqName.
        try {
            this.eqName = context.getString(globalBean.eqNameId);
        } catch (Exception e) {
            e.printStackTrace();
            this.eqName = globalBean.eqName;
        }
        this.gains = Arrays.copyOf(globalBean.gains, globalBean.gains.length);
        this.freqs = Arrays.copyOf(globalBean.freqs, globalBean.freqs.length);
        this.qs = Arrays.copyOf(globalBean.qs, globalBean.qs.length);
        this.masterGain = globalBean.masterGain;
        this.isPreset = globalBean.isPreset;
    }

    public EqData(EqData globalBean, String id, boolean isPreset) {
        if (globalBean == null) {
            return;
        }
        this.id = id;
        this.eqName = globalBean.eqName;
        // Unlike the other copy constructors, this one shares the arrays instead of copying them,
        // so changing a band value here also changes it in the source.
        this.gains = globalBean.gains;
        this.freqs = globalBean.freqs;
        this.qs = globalBean.qs;
        this.masterGain = globalBean.masterGain;
        this.isPreset = isPreset;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEqName() {
        return eqName;
    }

    public void setEqName(String eqName) {
        this.eqName = eqName;
    }

    public float[] getGains() {
        return gains;
    }

    public void setGains(float[] gains) {
        this.gains = gains;
    }

    public float[] getFreqs() {
        return freqs;
    }

    public void setFreqs(float[] freqs) {
        this.freqs = freqs;
    }

    public float[] getQs() {
        return qs;
    }

    public void setQs(float[] qs) {
        this.qs = qs;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public float getMasterGain() {
        return masterGain;
    }

    public void setMasterGain(float masterGain) {
        this.masterGain = masterGain;
    }

    public boolean isPreset() {
        return isPreset;
    }

    public void setPreset(boolean preset) {
        isPreset = preset;
    }


    public String getEqJsonString() {
        return eqJsonString;
    }

    public void setEqJsonString(String eqJsonString) {
        this.eqJsonString = eqJsonString;
    }

    public String getFreqJsonString() {
        return freqJsonString;
    }

    public void setFreqJsonString(String freqJsonString) {
        this.freqJsonString = freqJsonString;
    }

    public String getQsJsonString() {
        return qsJsonString;
    }

    public void setQsJsonString(String qsJsonString) {
        this.qsJsonString = qsJsonString;
    }

    public String getUserKeyid() {
        return userKeyid;
    }

    public void setUserKeyid(String userKeyid) {
        this.userKeyid = userKeyid;
    }

    public String getDevicetypeKeyid() {
        return devicetypeKeyid;
    }

    public void setDevicetypeKeyid(String devicetypeKeyid) {
        this.devicetypeKeyid = devicetypeKeyid;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    /**
     * Removes every '[' and ']' and passes the rest to ConstantsUtil.stringToFloatArray with 10 as
     * its second argument; for example, "[1.5,2,3]" becomes "1.5,2,3" before parsing. Any
     * exception from that call returns defaultArrays, but a null src throws before the try is
     * reached.
     */
    public static float[] parseJsonToFloatArrays(String src, float[] defaultArrays) {
        // replaceAll treats its first argument as a regular expression, so the opening bracket
        // must be escaped; a lone ']' needs no escape.
        src = src.replaceAll("\\[", "").replaceAll("]", "");
        float[] floats;
        try {
            floats = ConstantsUtil.stringToFloatArray(src, 10);
        } catch (Exception e) {
            floats = defaultArrays;
        }
        return floats;
    }

}
