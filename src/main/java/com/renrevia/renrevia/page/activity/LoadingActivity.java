/*
 * Entry page that gates the first launch on a privacy-consent dialog. A stored flag, which
 * defaults to true, decides whether the modal dialog is shown or whether the page hands off
 * straight to RenreViaConstants.toMainOrToLogin and closes. Agreeing stores the flag as false and
 * continues. Disagreeing only closes the page, so the dialog appears again on the next launch. The
 * two links in the dialog text open the terms and privacy pages in a browser, picking the Chinese
 * or English address from the network locale.
 */
package com.renrevia.renrevia.page.activity;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.obririx.tools_base.util.SpUtil;
import com.renrevia.renrevia.R;
import com.renrevia.renrevia.databinding.ActivityLoadingBinding;
import com.renrevia.renrevia.page.widget.view.dialog.CustomDialog;
import com.renrevia.renrevia.util.RenreViaConstants;
import com.renrevia.renrevia.util.RenreViaSpKeys;

import java.util.HashMap;

public class LoadingActivity extends BaseRenreViaActivity {

    private ActivityLoadingBinding loadingBinding;

    @Override
    protected void initData() {
        super.initData();
        // With no stored value the default true applies, so a fresh install always sees the
        // dialog.
        if (SpUtil.getBoolean(RenreViaSpKeys.IS_FIRST_TIME_START, true)){
            showCheckPrivacyDialog();
        } else {
            goMain();
        }
    }

    private void goMain() {
        RenreViaConstants.toMainOrToLogin(getActivityForNotNull());
        // Finishing keeps this page out of the back stack after the hand-off.
        finish();
    }

    private void showCheckPrivacyDialog() {
        CustomDialog customDialog = new CustomDialog(getActivityForNotNull());
        customDialog.setTitle(getString(R.string.hint));
        customDialog.setContent(String.format(getString(R.string.first_agree_content), getString(R.string.login_privacy_policy), getString(R.string.login_service_term)));
        // The keys are the same two strings formatted into the content above, so each span is tied
        // to the text it should cover.
        HashMap<String, CharacterStyle> spanMap = new HashMap<>();
        ClickableSpan clickSpanAgreement = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                // The Chinese network locale gets URL_USAGE; every other locale gets URL_USAGE_EN.
                String url = RenreViaConstants.LOCALE_FOR_NET_CN.equals(RenreViaConstants.judgeLocaleForNet()) ?
                        RenreViaConstants.URL_USAGE : RenreViaConstants.URL_USAGE_EN;
                RenreViaConstants.openByBrowser(getActivityForNotNull(), url);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Because super is not called, only the colour is applied and ClickableSpan's
                // default underline is dropped.
                ds.setColor(ContextCompat.getColor(getActivityForNotNull(), R.color.blue_A7E2F6));
            }
        };
        spanMap.put(getString(R.string.login_service_term), clickSpanAgreement);
        ClickableSpan clickSpanPrivacy = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                String url = RenreViaConstants.LOCALE_FOR_NET_CN.equals(RenreViaConstants.judgeLocaleForNet()) ?
                        RenreViaConstants.URL_PRIVACY : RenreViaConstants.URL_PRIVACY_EN;
                RenreViaConstants.openByBrowser(getActivityForNotNull(), url);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ContextCompat.getColor(getActivityForNotNull(), R.color.blue_A7E2F6));
            }
        };
        spanMap.put(getString(R.string.login_privacy_policy), clickSpanPrivacy);

        customDialog.setClickableSpans(spanMap);
        // Disagreeing leaves the flag untouched, so the consent dialog is asked again on the next
        // launch.
        customDialog.setBtnClickListener(getString(R.string.disagree), view -> {
            customDialog.dismiss();
            finish();
        });
        customDialog.setBtn2ClickListener(getString(R.string.agree), view -> {
            customDialog.dismiss();
            // The flag is written before navigating, so consent is remembered even if this page is
            // then closed.
            SpUtil.putBoolean(RenreViaSpKeys.IS_FIRST_TIME_START, false);
            goMain();
        });
        // The back key and taps outside cannot dismiss the dialog, so the user has to press one of
        // the two buttons.
        customDialog.setCancelable(false);
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.show();
    }

    @Override
    protected int getContentViewId() {
        loadingBinding = ActivityLoadingBinding.inflate(getLayoutInflater());
        setContentView(loadingBinding.getRoot());
        return -1;
    }
}
