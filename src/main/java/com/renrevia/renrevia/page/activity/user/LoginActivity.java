/*
 * Drives an email-and-password login screen. Tapping login runs local checks, then checkEmail asks
 * the server about the address, and only on status 1414 does requestLogin send the MD5 hash of the
 * password. On success loginSuccess stores the user, saves the remembered email and password,
 * opens MainActivity and posts LOGIN_SUCCESS; every other outcome ends in a toast. The selected
 * flags of ivAgreeContent and ivRememberPassword act as the two checkboxes that login and
 * loginSuccess read. Typing in the account field refills the password from the secret store, keyed
 * by the typed text.
 */
package com.renrevia.renrevia.page.activity.user;

import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.obririx.tools_base.bean.BaseEmpty;
import com.obririx.tools_base.util.LogUtil;
import com.obririx.tools_base.util.SpUtil;
import com.obririx.tools_base.util.ToastUtil;
import com.obririx.tools_base.util.net.BaseObserver;
import com.obririx.tools_base.util.net.RetrofitUtil;
import com.obririx.widget.utils.DialogUtil;
import com.renrevia.renrevia.R;
import com.renrevia.renrevia.bean.UserData;
import com.renrevia.renrevia.databinding.ActivityLoginBinding;
import com.renrevia.renrevia.page.activity.BaseRenreViaActivity;
import com.renrevia.renrevia.page.activity.MainActivity;
import com.renrevia.renrevia.util.RenreViaConstants;
import com.renrevia.renrevia.util.UserController;
import com.renrevia.renrevia.util.net.RetrofitFactory;
import com.renrevia.renrevia.util.EventBusTags;
import com.renrevia.renrevia.util.RenreViaSpKeys;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class LoginActivity extends BaseRenreViaActivity {
    /**
     * Assigned in getContentViewId and read by every other method, so nothing here may touch the
     * views before that method has run.
     */
    private ActivityLoginBinding loginBinding;

    @Override
    protected int getContentViewId() {
        // Inflates the binding and installs its root as the content view directly instead of
        // naming a layout id.
        loginBinding = ActivityLoginBinding.inflate(getLayoutInflater());
        setContentView(loginBinding.getRoot());
        return -1;
    }

    @Override
    protected void initView() {
        super.initView();
        // The account field uses plain text input and the password field the password variation;
        // each shows its own hint resource.
        loginBinding.editTextAccount.setEditTextDefault(InputType.TYPE_CLASS_TEXT, false, true, R.string.login_account_hint);
        loginBinding.editTextPassword.setEditTextDefault(InputType.TYPE_TEXT_VARIATION_PASSWORD, true, false, R.string.login_password_hint);
        initPrivacyPolicy();
        onUsernameChange();
        loginBinding.llRememberPassword.setOnClickListener(onClickListener);
        loginBinding.tvLogin.setOnClickListener(onClickListener);
        loginBinding.tvRegister.setOnClickListener(onClickListener);
        loginBinding.tvForgetPassword.setOnClickListener(onClickListener);
        loginBinding.llAgree.setOnClickListener(onClickListener);
    }

    @Override
    protected void initData() {
        super.initData();
        // This key is written only when the remember box was selected at a successful login, and
        // an empty or missing value leaves the field blank.
        String lastLoginEmail = SpUtil.getString(RenreViaSpKeys.LAST_LOGIN_EMAIL);
        if (!TextUtils.isEmpty(lastLoginEmail)) {
            loginBinding.editTextAccount.setText(lastLoginEmail);
        }
    }

    private void onUsernameChange() {
        loginBinding.editTextAccount.getInputBoxEd().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                String saved_password = SpUtil.getSecret(String.format(RenreViaSpKeys.REMEMBER_PASSWORD_BY_EMAIL, charSequence.toString()));
                loginBinding.editTextPassword.setText(saved_password);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }


    private void login() {
        // The agreement is checked first; the hint formats the terms and privacy titles into one
        // message.
        if (!loginBinding.ivAgreeContent.isSelected()) {
            String hint = String.format(getString(R.string.login_agree_hint_first_hint), getString(R.string.login_service_term), getString(R.string.login_privacy_policy));
            ToastUtil.show(getActivityForNotNull(), hint);
            return;
        }
        // Checks run in order (agreement, account, password); the first failure shows a toast and
        // returns before any network call.
        String account = loginBinding.editTextAccount.getText();
        if (TextUtils.isEmpty(account)) {
            ToastUtil.show(getActivityForNotNull(), getString(R.string.login_account_empty));
            return;
        }
        String password = loginBinding.editTextPassword.getText();
        if (TextUtils.isEmpty(password)) {
            ToastUtil.show(getActivityForNotNull(), getString(R.string.login_password_empty));
            return;
        }
        // The plain password is passed on; hashing happens only in requestLogin.
        checkEmail(account, password);
    }

    private void checkEmail(String email, String password) {
        // The loading dialog opened here stays up through both requests. Each outcome closes it,
        // either in this observer or in loginSuccess or loginFail.
        DialogUtil.showLoadingDialog(getActivityForNotNull(), "");
        RetrofitFactory.getUserApi().checkEmail(email)
                .compose(RetrofitUtil.schedulersTransformer())
                .subscribe(new BaseObserver<String>() {
                    @Override
                    protected void onSuccees(BaseEmpty<String> baseEmpty) throws Exception {
                        // Only status 1414 moves on to the login request, and the dialog is kept
                        // open for it. Statuses 1415 and 1413 each show their own message, while a
                        // null body or any other status shows the generic failure.
                        if (baseEmpty != null && baseEmpty.getStatus() == 1414) {
                            requestLogin(email, password);
                        } else {
                            DialogUtil.dismissLoadingDialog();
                            if (baseEmpty != null && baseEmpty.getStatus() == 1415) {
                                ToastUtil.show(getActivityForNotNull(), getString(R.string.input_account_account_not_exist_hint));
                            } else if (baseEmpty != null && baseEmpty.getStatus() == 1413) {
                                ToastUtil.show(getActivityForNotNull(), getString(R.string.login_input_email_not_activite));
                            } else {
                                ToastUtil.show(getActivityForNotNull(), getString(R.string.request_fail));
                            }
                        }
                    }

                    @Override
                    protected void onFailure(Throwable e, int errorCode) throws Exception {
                        // Error code -2 selects the network message; any other code shows the
                        // generic failure, the same rule loginFail follows.
                        ToastUtil.show(getActivityForNotNull(), getString(errorCode == -2 ? R.string.network_fail : R.string.request_fail));
                        DialogUtil.dismissLoadingDialog();
                    }
                });
    }

    private void requestLogin(String email, String password) {
        // The server receives the MD5 hash, while loginSuccess stores the field's text unhashed
        // when remembering.
        password = RenreViaConstants.encoderByMd5(password);
        RetrofitFactory.getUserApi().loginByEmailPassword(email, password)
                .compose(RetrofitUtil.schedulersTransformer())
                .subscribe(new BaseObserver<UserData>() {
                    @Override
                    protected void onSuccees(BaseEmpty<UserData> baseEmpty) throws Exception {
                        // Success needs status 0 and a non-null body. Any other status goes to
                        // loginFail with an empty message, and a null response becomes code -1,
                        // which also falls to the generic toast.
                        if (baseEmpty != null && baseEmpty.getStatus() == 0 && baseEmpty.getData() != null) {
                            loginSuccess(baseEmpty.getData());
                        } else {
                            if (baseEmpty != null) {
                                loginFail(baseEmpty.getStatus(), "");
                            } else {
                                loginFail(-1, "");
                            }
                        }
                    }

                    @Override
                    protected void onFailure(Throwable e, int errorCode) throws Exception {
                        // Transport errors pass the exception message along, so loginFail's
                        // default branch shows it whenever it is non-empty.
                        loginFail(errorCode, e.getLocalizedMessage());
                    }
                });
    }

    private void loginSuccess(UserData userData) {
        DialogUtil.dismissLoadingDialog();
        // The user is saved before navigating so that MainActivity can read it.
        UserController.save(userData);
        // The email is saved only when remembered; this method never clears an earlier saved
        // email.
        if (loginBinding.ivRememberPassword.isSelected()) {
            SpUtil.putString(RenreViaSpKeys.LAST_LOGIN_EMAIL, userData.getEmail());
        }
        // The secret is always written: the field text when remember is selected, otherwise an
        // empty string that replaces any earlier saved password. It is keyed by the email the
        // server returned, which the watcher matches only when it equals the typed text exactly.
        SpUtil.putSecret(String.format(RenreViaSpKeys.REMEMBER_PASSWORD_BY_EMAIL, userData.getEmail()), loginBinding.ivRememberPassword.isSelected() ? loginBinding.editTextPassword.getText() : "");

        // MainActivity opens, this screen finishes, and LOGIN_SUCCESS is then posted for other
        // subscribers.
        startActivity(MainActivity.class);
        finish();
        EventBus.getDefault().post("", EventBusTags.LOGIN_SUCCESS);
    }

    private void loginFail(int errorCode, String errorMsg) {
        DialogUtil.dismissLoadingDialog();
        // Code -2 shows the network message and 1410 the wrong-password message. For example,
        // status 1410 from requestLogin arrives here with an empty message and shows
        // login_input_password_fail.
        switch (errorCode) {
            case -2:
                ToastUtil.show(getActivityForNotNull(), getString(R.string.network_fail));
                break;
            case 1410:
                ToastUtil.show(getActivityForNotNull(), getString(R.string.login_input_password_fail));
                break;
            default:
                if (!TextUtils.isEmpty(errorMsg)) {
                    ToastUtil.show(getActivityForNotNull(), errorMsg);
                } else {
                    ToastUtil.show(getActivityForNotNull(), getString(R.string.request_fail));
                }
                break;
        }
    }

    /**
     * One shared listener routes clicks by view id; the two checkbox rows just flip their image's
     * selected state.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtil.e("onClick    v  :  " + v);
            if (v.getId() == R.id.ll_remember_password) {
                loginBinding.ivRememberPassword.setSelected(!loginBinding.ivRememberPassword.isSelected());
            } else if (v.getId() == R.id.tv_login) {
                login();
            } else if (v.getId() == R.id.tv_register) {
                // Register and forgot-password open the same InputEmailActivity, differing only in
                // the type constant passed.
                startActivity(InputEmailActivity.initIntent(getActivityForNotNull(), InputEmailActivity.TYPE_REGISTER));
            } else if (v.getId() == R.id.tv_forget_password) {
                startActivity(InputEmailActivity.initIntent(getActivityForNotNull(), InputEmailActivity.TYPE_FORGET_PASSWORD));
            } else if (v.getId() == R.id.ll_agree) {
                LogUtil.e("v.getId() == R.id.ll_agree");
                loginBinding.ivAgreeContent.setSelected(!loginBinding.ivAgreeContent.isSelected());
            }
        }
    };

    private void initPrivacyPolicy() {
        // LinkMovementMethod is needed for the ClickableSpans to receive taps, and the transparent
        // highlight removes the coloured flash on press.
        loginBinding.tvAgreeContent.setMovementMethod(LinkMovementMethod.getInstance());
        loginBinding.tvAgreeContent.setHighlightColor(Color.TRANSPARENT);
        String service_term = getString(R.string.login_service_term);
        String privacy_policy = getString(R.string.login_privacy_policy);
        // The link texts are formatted into the agreement sentence, and each span is then placed
        // by finding its text in the result.
        String content = String.format(getString(R.string.login_agree_hint), service_term, privacy_policy);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(content);
        /**
         * 服务条款
         */
        ClickableSpan service_term_span = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                LogUtil.e("-service_term-");
                String url = "";
                // The page language follows the locale check: the CN value picks one page and any
                // other locale the English one.
                if (RenreViaConstants.LOCALE_FOR_NET_CN.equals(RenreViaConstants.judgeLocaleForNet())) {
                    url = "https://www.vendor.example/web/usage.html";
                } else {
                    url = "https://www.vendor.example/web/usage-en.html";
                }
                RenreViaConstants.openByBrowser(getActivityForNotNull(), url);
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                // Overriding without calling super sets only the colour, so ClickableSpan's
                // default underline is not applied.
                textPaint.setColor(ContextCompat.getColor(getActivityForNotNull(), R.color.blue_A7E2F6));
            }
        };
        // indexOf finds the first occurrence, so the span lands correctly only if the formatted
        // sentence contains the term; when it is absent, indexOf returns -1.
        int serviceTerm_start = content.indexOf(service_term);
        spannableStringBuilder.setSpan(service_term_span, serviceTerm_start, serviceTerm_start + service_term.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        /**
         * 隐私政策
         */
        ClickableSpan privacy_policy_span = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                LogUtil.e("-privacy_policy-");
                String url = "";
                if (RenreViaConstants.LOCALE_FOR_NET_CN.equals(RenreViaConstants.judgeLocaleForNet())) {
                    url = "https://www.vendor.example/web/privacy.html";
                } else {
                    url = "https://www.vendor.example/web/privacy-en.html";
                }
                RenreViaConstants.openByBrowser(getActivityForNotNull(), url);
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                textPaint.setColor(ContextCompat.getColor(getActivityForNotNull(), R.color.blue_A7E2F6));
            }
        };
        // Same placement rule as the service-terms span, applied to the privacy-policy title.
        int privacy_policy_start = content.indexOf(privacy_policy);
        spannableStringBuilder.setSpan(privacy_policy_span, privacy_policy_start, privacy_policy_start + privacy_policy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The built text goes into the view in one step, after both spans are in place.
        loginBinding.tvAgreeContent.setText(spannableStringBuilder);
    }

    /**
     * Receives the email sent with REGISTER_SUCCESS and places it in the account field.
     */
    @Subscriber(tag = EventBusTags.REGISTER_SUCCESS)
    private void onRegisterSuccess(String email) {
        loginBinding.editTextAccount.setText(email);
    }


}
