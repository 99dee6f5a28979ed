/*
 * Holds the built-in equalizer presets and two shared EqData lists. initPresetEq builds the four
 * base presets once into p9PlusEqDataList. It then wraps each one with the context into a new
 * EqData and stores those in presetEqList. putCustomEqList fills customEqList from caller data.
 * Both getters hand out the live static lists, so a later put changes what earlier callers already
 * hold.
 */
package com.renrevia.renrevia.util.pvm.model;

import android.content.Context;

import com.renrevia.renrevia.R;
import com.renrevia.renrevia.bean.EarphoneData;
import com.renrevia.renrevia.bean.EqData;

import java.util.ArrayList;

public class EQConstantsUtil{
    public static final String P9_PLUS_DEFAULT_ID = "preset01";
    public static final String P9_PLUS_VOICE_ENHANCE_ID = "preset02";
    public static final String P9_PLUS_BASS_ENHANCE_ID = "preset03";
    public static final String P9_PLUS_BASS_ROLL_OFF_ID = "preset04";
    /**
     * Parallel ten-band arrays in which index i of freqs, bws, Qs and localGains describes the
     * same band. For example, band 5 is 1000 with bandwidth 250 and Q 1.
     */
    public static final float freqs[] = new float[]{31f, 62f, 125f, 250f, 500f, 1000f, 2000f, 4000f, 8000f, 16000f};
    public static final float bws[] = new float[]{15.5f, 15.5f, 31.5f, 62.5f, 125f, 250f, 500f, 1000f, 2000f, 4000f};
    public static final float Qs[] = new float[]{1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f};
    public static final float localGains[] = new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f};


    public static final float MASTER_GAIN = -14;
    public static final float P9_PLUS_DEFAULT_MASTER_GAIN = -10;
    public static final float P9_PLUS_VOICE_ENHANCE_MASTER_GAIN = -10;
    public static final float P9_PLUS_BASS_ENHANCE_MASTER_GAIN = -10;
    public static final float P9_PLUS_BASS_ROLL_OFF_MASTER_GAIN = -10;


    /**
     * Each preset is three parallel ten-entry arrays (gain, centre frequency, Q) indexed by band.
     * For example, the default preset's band 2 is +4 at 1024 with Q 0.5. Keep all three arrays the
     * same length when editing.
     */
    public static final float[] p9PlusDefaultGains = new float[]{-1f, 3f, 4f, 4f, -5f, 5f, -6f, 0f, 0f, 0f};
    public static final float[] p9PlusDefaultFreqs = new float[]{180f, 500f, 1024f, 2000f, 3000f, 5000f, 8000f, 10000f, 12000f, 16000f};
    public static final float[] p9PlusDefaultQs = new float[]{0.7f, 0.7f, 0.5f, 0.5f, 0.8f, 0.5f, 2f, 1f, 1f, 1f};

    public static final float[] p9PlusVoiceEnhanceGains = new float[]{-3f, 3f, 3f, 4f, -2f, 0f, 8f, -8f, 0f, 0f};
    public static final float[] p9PlusVoiceEnhanceFreqs = new float[]{180f, 500f, 800f, 2000f, 3000f, 4000f, 5000f, 8000f, 8000f, 16000f};
    public static final float[] p9PlusVoiceEnhanceQs = new float[]{0.7f, 0.7f, 0.5f, 0.5f, 1.5f, 4f, 1f, 2f, 4f, 4f};

    public static final float[] p9PlusBassEnhanceGains = new float[]{0f, 3f, -2f, 0f, 2f, 2f, 2f, 0f, -2f, -2f};
    public static final float[] p9PlusBassEnhanceFreqs = new float[]{20f, 64f, 125f, 250f, 500f, 1000f, 2000f, 4000f, 8000f, 16000f};
    public static final float[] p9PlusBassEnhanceQs = new float[]{0.7f, 0.7f, 0.7f, 0.7f, 0.7f, 0.7f, 0.7f, 0.7f, 0.7f, 0.7f};

    public static final float[] p9PlusBassRollOffGains = new float[]{-2.5f, 3f, 3f, 4f, -5f, 4.5f, -1.5f,  -8.5f, 0f, 0f};
    public static final float[] p9PlusBassRollOffFreqs = new float[]{60f, 500f, 800f, 2000f, 3000f, 5000f, 7000f, 8000f, 8000f, 16000f};
    public static final float[] p9PlusBassRollOffQs = new float[]{0.5f, 0.7f, 0.5f, 0.75f, 0.8f, 0.5f, 0.7f,2f, 0.7f, 0.7f};

    /**
     * Filled by initP9PlusPresetEq and never cleared here, so after the first init it keeps the
     * four base presets.
     */
    public static final ArrayList<EqData> p9PlusEqDataList = new ArrayList<EqData>();

    private static final ArrayList<EqData> presetEqList = new ArrayList<EqData>();
    private static final ArrayList<EqData> customEqList = new ArrayList<EqData>();


    /**
     * 初始化预设EQ数据
     *
     * @param context
     * @param earphoneData
     */
    public static void initPresetEq(Context context, EarphoneData earphoneData) {
        // Runs first so the loop has presets to copy; on later calls it adds nothing.
        initP9PlusPresetEq();
        ArrayList<EqData> initPresetEq = new ArrayList<>();
        // 所有设备都使用P9Plus预设
        for (int i = 0; i < p9PlusEqDataList.size(); i++) {
            // Adds a new EqData built from the base preset and the context, not the base preset
            // object itself.
            initPresetEq.add(new EqData(p9PlusEqDataList.get(i), context));
        }
        putPresetEqList(initPresetEq);
    }

    /**
     * 初始化P9Plus系列预设EQ
     */
    private static void initP9PlusPresetEq() {
        // The isEmpty guard makes this run once. The explicit indices fix the order: default,
        // voice enhance, bass enhance, bass roll-off.
        if (p9PlusEqDataList.isEmpty()) {
            p9PlusEqDataList.add(0, new EqData(P9_PLUS_DEFAULT_ID, R.string.eq_setting_default, p9PlusDefaultGains, p9PlusDefaultFreqs, p9PlusDefaultQs, P9_PLUS_DEFAULT_MASTER_GAIN, true));
            p9PlusEqDataList.add(1, new EqData(P9_PLUS_VOICE_ENHANCE_ID, R.string.eq_setting_voice_enhance, p9PlusVoiceEnhanceGains, p9PlusVoiceEnhanceFreqs, p9PlusVoiceEnhanceQs, P9_PLUS_VOICE_ENHANCE_MASTER_GAIN, true));
            p9PlusEqDataList.add(2, new EqData(P9_PLUS_BASS_ENHANCE_ID, R.string.eq_setting_bass_enhance, p9PlusBassEnhanceGains, p9PlusBassEnhanceFreqs, p9PlusBassEnhanceQs, P9_PLUS_BASS_ENHANCE_MASTER_GAIN, true));
            p9PlusEqDataList.add(3, new EqData(P9_PLUS_BASS_ROLL_OFF_ID, R.string.eq_setting_bass_roll_off, p9PlusBassRollOffGains, p9PlusBassRollOffFreqs, p9PlusBassRollOffQs, P9_PLUS_BASS_ROLL_OFF_MASTER_GAIN, true));
        }
    }


    /**
     * Clears, then copies into the same list object, so references from getPresetEqList see the
     * new contents. Passing presetEqList itself leaves it empty, because clear runs first. A null
     * argument throws after the clear.
     */
    public static void putPresetEqList(ArrayList<EqData> data) {
        presetEqList.clear();
        presetEqList.addAll(data);
    }

    public static ArrayList<EqData> getPresetEqList() {
        return presetEqList;
    }

    /**
     * Same replace-in-place rule as putPresetEqList, applied to customEqList.
     */
    public static void putCustomEqList(ArrayList<EqData> data) {
        customEqList.clear();
        customEqList.addAll(data);
    }

    public static ArrayList<EqData> getCustomEqList() {
        return customEqList;
    }
}
