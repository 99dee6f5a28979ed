/*
 * Gathers static helpers that work independently of each other. They choose the start screen from
 * login state, turn a reported battery level into display text and an icon, and delete a device.
 * They also build a multipart image part, compute an MD5 hex string, open a URL in another app,
 * pick the server locale and style keywords inside a TextView. deleteDevice is the only helper
 * with shared effects: when signed out it rewrites the device list stored through SpUtil, and when
 * signed in it calls the server, and on success both paths post refresh and finish events tagged
 * from EventBusTags.
 */
package com.renrevia.renrevia.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.widget.TextView;

import com.obririx.tools_base.bean.BaseEmpty;
import com.obririx.tools_base.util.LogUtil;
import com.obririx.tools_base.util.SpUtil;
import com.obririx.tools_base.util.ToastUtil;
import com.obririx.tools_base.util.net.BaseObserver;
import com.obririx.tools_base.util.net.RetrofitUtil;
import com.obririx.widget.utils.DialogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renrevia.renrevia.R;
import com.renrevia.renrevia.bean.EarphoneData;
import com.renrevia.renrevia.bean.net.UserDevice;
import com.renrevia.renrevia.page.activity.MainActivity;
import com.renrevia.renrevia.page.activity.user.LoginActivity;
import com.renrevia.renrevia.util.net.RetrofitFactory;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.simple.eventbus.EventBus;

public class RenreViaConstants {

    /**
     * The request code lets a permission result for file access be told apart from other requests
     * in the same Activity.
     */
    public static final int REQUEST_CODE_TO_GET_FILE_PERMISSION = 1004;

    // 三种ANC模式
    // ANC(环境降噪)
    public static final int ANC_MODE_NORMAL = 0;
    public static final int ANC_MODE_ANC = 1;
    public static final int ANC_MODE_TRANSPARENT = 2;


    // 跳转主页 or 登录页
    public static void toMainOrToLogin(Context context) {
        // Either a stored user or an earlier skip-login choice is enough to open the main screen;
        // the login page opens only when neither holds.
        if (UserController.getUserData() != null || SpUtil.getBoolean(RenreViaSpKeys.IS_SKIP_LOGIN, false)) {
            // 进入主页
            context.startActivity(new Intent(context, MainActivity.class));
        } else {
            // 进入登录页
            context.startActivity(new Intent(context, LoginActivity.class));
        }
    }

    /**
     * 处理收到的电量, 界面显示做统一处理
     *
     * @param battery 收到的电量 ==> 0-100 // 255
     * @return
     */
    public static String getBatteryValue(int battery) {
        // The 0xFF check must stay first, because 255 would otherwise fall into the over-100
        // branch. Examples: 255 and 0 give "--%", 150 gives "100%", and 57 gives "57%".
        return (battery == 0xFF || battery <= 0) ? "--%" : (battery > 100) ? "100%" : (battery + "%");
    }

    /**
     * 处理收到的电量, 界面显示做统一处理
     *
     * @param battery 收到的电量 ==> 0-100 // 255
     * @return
     */
    public static int getBatteryIcon(int battery) {
        LogUtil.e("getBatteryIcon     ------>     battery   :   " + battery);
        // 255 is checked before the thresholds so it shows the not-connected icon rather than the
        // full one. Examples: 79 picks the 60 icon, 30 picks the 20 icon and 100 picks the full
        // icon.
        if (battery == 0xFF || battery <= 0) {
            return R.mipmap.icon_battery_not_connect;
        } else if (battery >= 100) {
            return R.mipmap.icon_battery100;
        } else if (battery >= 80) {
            return R.mipmap.icon_battery080;
        } else if (battery >= 60) {
            return R.mipmap.icon_battery060;
        } else if (battery >= 40) {
            return R.mipmap.icon_battery040;
        } else {
            return R.mipmap.icon_battery020;
        }
    }

    public static void deleteDevice(Activity activity, EarphoneData earphoneData) {

        Gson gson = new Gson();
        // With no stored user, the device list lives only in local storage, as a JSON array under
        // LOCAL_DEV_LIST.
        if (UserController.getUserData() == null) {
            List<EarphoneData> earphoneList = new ArrayList<>();

            String localDevDataJson = SpUtil.getString(RenreViaSpKeys.LOCAL_DEV_LIST);
            if (!TextUtils.isEmpty(localDevDataJson)) {
                // An empty or absent string leaves the list empty, so nothing is removed and an
                // empty array is written back.
                earphoneList.addAll(gson.fromJson(localDevDataJson, new TypeToken<List<EarphoneData>>() {
                }.getType()));
            }
            // Matches by MAC address, so every stored entry with that address is removed, not just
            // the first one.
            earphoneList.removeIf(stored -> stored.getMacAddress().equals(earphoneData.getMacAddress()));
            SpUtil.putString(RenreViaSpKeys.LOCAL_DEV_LIST, gson.toJson(earphoneList));
            // The empty string is only a payload and the tag names the event. The same two events
            // follow a successful server delete.
            EventBus.getDefault().post("", EventBusTags.REFRESH_DEVICE_LIST);
            EventBus.getDefault().post("", EventBusTags.ON_DEVICE_OPERATE_ACTIVITY_FINISH);
            ToastUtil.show(activity, activity.getString(R.string.device_main_delete_device_success));
        } else {
            // When signed in, the server deletes the device by its id. The loading dialog shown
            // here is dismissed in both callbacks, whatever the outcome.
            DialogUtil.showLoadingDialog(activity, "");
            RetrofitFactory.getUserApi()
                    .deleteDevice(earphoneData.getId())
                    .compose(RetrofitUtil.schedulersTransformer())
                    .subscribe(new BaseObserver<UserDevice>() {
                        @Override
                        protected void onSuccees(BaseEmpty<UserDevice> bean) throws Exception {
                            // Only status 0 counts as success; any other status shows the failure
                            // toast and posts no events.
                            if (bean.getStatus() == 0) {
                                ToastUtil.show(activity, activity.getString(R.string.device_main_delete_device_success));
                                EventBus.getDefault().post("", EventBusTags.REFRESH_DEVICE_LIST);
                                EventBus.getDefault().post("", EventBusTags.ON_DEVICE_OPERATE_ACTIVITY_FINISH);
                            } else {
                                ToastUtil.show(activity, activity.getString(R.string.device_main_delete_device_fail));
                            }
                            DialogUtil.dismissLoadingDialog();
                        }

                        @Override
                        protected void onFailure(Throwable e, int code) throws Exception {
                            ToastUtil.show(activity, activity.getString(R.string.device_main_delete_device_fail));
                            DialogUtil.dismissLoadingDialog();
                        }
                    });
        }
    }

    /**
     * 图片上传参数
     *
     * @param name key
     * @param file 路径
     * @return
     */
    public static MultipartBody.Part toRequestBodyOfImage(String name, File file) {
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // The part carries the given field name and the file's own name as its filename, with a
        // multipart/form-data content type.
        return MultipartBody.Part.createFormData(name, file.getName(), requestFile);
    }

    /**
     * MD5加密, 返回大写字符串
     *
     * @param string
     * @return
     */
    public static String encoderByMd5(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
            // Hashes the string's bytes in the platform default charset.
            byte[] bs = md5.digest(string.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : bs) {
                // Masking turns the signed byte into 0 to 255, so byte -1 becomes 255 and then
                // "ff". Byte 10 becomes "a", which is padded to "0a" so that every byte adds
                // exactly two characters.
                int i = b & 0xff;
                String s = Integer.toHexString(i);
                if (s.length() == 1) {
                    s = "0" + s;
                }
                sb.append(s);
            }
            // On success the result is always 32 uppercase hex characters. Null or empty input and
            // a missing MD5 provider return an empty string instead.
            return sb.toString().toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    // 调用系统浏览器打开URL
    public static void openByBrowser(Context context, String url) {
        Uri uri = Uri.parse(url);
        // The system picks the app that handles the URI's scheme.
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public static final String URL_USAGE = "https://www.app-vendor.example/web/usage.html";
    public static final String URL_USAGE_EN = "https://www.app-vendor.example/web/usage-en.html";
    public static final String URL_PRIVACY = "https://www.app-vendor.example/web/privacy.html";
    public static final String URL_PRIVACY_EN = "https://www.app-vendor.example/web/privacy-en.html";

    /**
     * These are the only two values judgeLocaleForNet returns.
     */
    public static final String LOCALE_FOR_NET_CN = "cn";
    public static final String LOCALE_FOR_NET_EN = "en";
    // 判定网络的 locale
    public static String judgeLocaleForNet() {
        Locale loc = Locale.getDefault();
        LogUtil.e("locale : " + loc.getLanguage());
        // The language code is matched by substring, so "zh" gives cn, while "en" or "fr" gives
        // en.
        return loc.getLanguage().toLowerCase().contains("zh") ? LOCALE_FOR_NET_CN : LOCALE_FOR_NET_EN;
    }


    // 为文本中的关键字设置样式, 并使其可点击
    public static void putClickableSpan(TextView textView, String content, HashMap<String, CharacterStyle> viewSpans) {
        // 富文本提示
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        // The builder holds the same text as content, so offsets found in content line up with the
        // builder's text.
        spannableStringBuilder.append(content);
        Set<Map.Entry<String, CharacterStyle>> entries = viewSpans.entrySet();
        for (Map.Entry<String, CharacterStyle> entry : entries) {
            // Only the first occurrence of each key is styled, and each key must occur in content,
            // since an index of -1 is not a valid span start.
            int keyStart = content.indexOf(entry.getKey());
            spannableStringBuilder.setSpan(entry.getValue(),
                    keyStart, keyStart + entry.getKey().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // LinkMovementMethod lets ClickableSpan values receive taps; without it the words are
        // styled but do not respond.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableStringBuilder);
    }

}
