/*
 * Maps earbud touch gestures to the functions each can be given, and both to display strings.
 * getCustomItemCodes returns the four gesture codes with their labels. getCustomFunctionCodes
 * returns the same gesture codes with a parallel array of allowed function codes for each gesture.
 * getBes2500FunctionName or getFunctionName turns a chosen function code back into text. All state
 * is static and final, and the arrays handed out are these static fields themselves.
 */
package com.renrevia.renrevia.util.pvm.model;

import android.content.Context;
import android.util.Pair;

import com.renrevia.renrevia.R;
import com.renrevia.renrevia.bean.CustomKeyItem;
import com.renrevia.renrevia.bean.EarphoneData;

public class DeviceGesture{


	/**
	 * Raw function codes stored in the lists below; each needs a matching case in
	 * getBes2500FunctionName to get a label.
	 */
	public static final int BES2500_BTN_NONE = 0;
	public static final int BES2500_BTN_CALLBACK = 1;
	public static final int BES2500_BTN_VOICE_SET = 2;
	public static final int BES2500_BTN_BACKWARD = 3;
	public static final int BES2500_BTN_FORWARD = 4;
	public static final int BES2500_BTN_VOLUME_UP = 5;
	public static final int BES2500_BTN_VOLUME_DOWN = 6;
	public static final int BES2500_BTN_PLAY_PAUSE = 7;
	public static final int BES2500_BTN_GAME_SET = 8;
	public static final int BES2500_BTN_ANC_SET = 9;
	/**
	 * Gesture order used by both getters: index 0 single, 1 double, 2 triple, 3 long press. The
	 * label array and the function-list array returned with it follow the same indices.
	 */
	private static final int[] BES2500_CUSTOM_ITEM_CODE = new int[]{
			CustomKeyItem.SINGLE_CLICK,
			CustomKeyItem.DOUBLE_CLICK,
			CustomKeyItem.TRIPLE_CLICK,
			CustomKeyItem.LONG_CLICK
	};

	private static final int[] P9_PLUS_CUSTOM_FUNCTION_SINGLE_CLICK_ITEM_CODE = new int[]{
			BES2500_BTN_PLAY_PAUSE,
			BES2500_BTN_BACKWARD,
			BES2500_BTN_FORWARD,
			BES2500_BTN_VOICE_SET,
			BES2500_BTN_ANC_SET,
			BES2500_BTN_VOLUME_UP,
			BES2500_BTN_VOLUME_DOWN,
			BES2500_BTN_NONE,
	};

	private static final int[] P9_PLUS_CUSTOM_FUNCTION_DOUBLE_CLICK_ITEM_CODE = new int[]{
			BES2500_BTN_PLAY_PAUSE,
			BES2500_BTN_BACKWARD,
			BES2500_BTN_FORWARD,
			BES2500_BTN_VOICE_SET,
			BES2500_BTN_ANC_SET,
			BES2500_BTN_VOLUME_UP,
			BES2500_BTN_VOLUME_DOWN,
			BES2500_BTN_NONE,
	};

	private static final int[] P9_PLUS_CUSTOM_FUNCTION_TRIPLE_CLICK_ITEM_CODE = new int[]{
			BES2500_BTN_PLAY_PAUSE,
			BES2500_BTN_BACKWARD,
			BES2500_BTN_FORWARD,
			BES2500_BTN_VOICE_SET,
			BES2500_BTN_GAME_SET,
			BES2500_BTN_ANC_SET,
			BES2500_BTN_NONE,
	};

	private static final int[] P9_PLUS_CUSTOM_FUNCTION_LONG_PRESS_ITEM_CODE = new int[]{
			BES2500_BTN_ANC_SET,
			BES2500_BTN_PLAY_PAUSE,
			BES2500_BTN_BACKWARD,
			BES2500_BTN_FORWARD,
			BES2500_BTN_VOICE_SET,
			BES2500_BTN_GAME_SET,
			BES2500_BTN_NONE,
	};

	/**
	 * Any code without a case, such as BES2500_BTN_CALLBACK (1) or 10, yields an empty string
	 * rather than an exception.
	 */
	public static String getBes2500FunctionName(Context mContext, int fun) {
		switch (fun) {
			case BES2500_BTN_NONE:
				return mContext.getString(R.string.custom_key_no_action);
			case BES2500_BTN_VOICE_SET:
				return mContext.getString(R.string.custom_key_voice_assistant);
			case BES2500_BTN_BACKWARD:
				return mContext.getString(R.string.custom_key_last_one);
			case BES2500_BTN_FORWARD:
				return mContext.getString(R.string.custom_key_next_one);
			case BES2500_BTN_VOLUME_UP:
				return mContext.getString(R.string.custom_key_vol_up);
			case BES2500_BTN_VOLUME_DOWN:
				return mContext.getString(R.string.custom_key_vol_down);
			case BES2500_BTN_PLAY_PAUSE:
				return mContext.getString(R.string.custom_key_play_pause);
			case BES2500_BTN_GAME_SET:
				return mContext.getString(R.string.custom_key_game_mode);
			case BES2500_BTN_ANC_SET:
				return mContext.getString(R.string.custom_key_anc_mode);
			default:
				return "";
		}
	}


	/**
	 * Both branches return the same pair, so every PID gets the labels in gesture order. For
	 * example, index 2 pairs TRIPLE_CLICK with custom_key_third_click.
	 */
	public static Pair<int[], String[]> getCustomItemCodes(Context mContext, EarphoneData earphoneData) {
		String pId = earphoneData.getPId();
		if (EarphoneData.PID_P9_PLUS.equals(pId)) {
			return Pair.create(BES2500_CUSTOM_ITEM_CODE, new String[]{
					mContext.getString(R.string.custom_key_one_click),
					mContext.getString(R.string.custom_key_double_click),
					mContext.getString(R.string.custom_key_third_click),
					mContext.getString(R.string.custom_key_long_click)
			});
		}else {

			return Pair.create(BES2500_CUSTOM_ITEM_CODE, new String[]{
					mContext.getString(R.string.custom_key_one_click),
					mContext.getString(R.string.custom_key_double_click),
					mContext.getString(R.string.custom_key_third_click),
					mContext.getString(R.string.custom_key_long_click)
			});
		}
	}

	/**
	 * functions[i] lists what gesture codes[i] may be set to, so functions[3] is the long-press
	 * list. The inner arrays are the shared static fields, so writing into them changes every
	 * later result.
	 */
	public static Pair<int[],int[][]> getCustomFunctionCodes(EarphoneData earphoneData){
		if (EarphoneData.PID_P9_PLUS.equals(earphoneData.getPId())) {
			return Pair.create(BES2500_CUSTOM_ITEM_CODE, new int[][]{
					P9_PLUS_CUSTOM_FUNCTION_SINGLE_CLICK_ITEM_CODE,
					P9_PLUS_CUSTOM_FUNCTION_DOUBLE_CLICK_ITEM_CODE,
					P9_PLUS_CUSTOM_FUNCTION_TRIPLE_CLICK_ITEM_CODE,
					P9_PLUS_CUSTOM_FUNCTION_LONG_PRESS_ITEM_CODE,
			});
		}else {
			return Pair.create(BES2500_CUSTOM_ITEM_CODE, new int[][]{
					P9_PLUS_CUSTOM_FUNCTION_SINGLE_CLICK_ITEM_CODE,
					P9_PLUS_CUSTOM_FUNCTION_DOUBLE_CLICK_ITEM_CODE,
					P9_PLUS_CUSTOM_FUNCTION_TRIPLE_CLICK_ITEM_CODE,
					P9_PLUS_CUSTOM_FUNCTION_LONG_PRESS_ITEM_CODE,
			});
		}
	}

	/**
	 * Both branches delegate to getBes2500FunctionName, so itemCode must be a function code, not a
	 * gesture code.
	 */
	public static String getFunctionName(Context context, EarphoneData earphoneData, int itemCode){
		String schemaName = earphoneData.getSchemeName();
		if (EarphoneData.SCHEME_BES2500.equals(schemaName)){
			return getBes2500FunctionName(context, itemCode);
		}else {
			return getBes2500FunctionName(context, itemCode);
		}
	}
}
