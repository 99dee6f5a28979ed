/*
 * Sends an email verification code and, once the user enters it, either registers the account or
 * resets the password, depending on the "type" extra. initView reads the extras, builds the hint
 * and listens for a complete code. initData sends the first code, and the resend button sends
 * another. A successful send starts a one-second Timer that counts down and keeps resend disabled
 * until it reaches zero. After a successful register or updatePassword, a dialog appears whose
 * button posts REGISTER_SUCCESS, which closes the email and password pages, and then finishes this
 * one.
 */
package com.renrevia.renrevia.page.activity.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.obririx.tools_base.bean.BaseEmpty;
import com.obririx.tools_base.util.SpUtil;
import com.obririx.tools_base.util.ToastUtil;
import com.obririx.tools_base.util.net.BaseObserver;
import com.obririx.tools_base.util.net.RetrofitUtil;
import com.obririx.widget.utils.DialogUtil;
import com.renrevia.renrevia.R;
import com.renrevia.renrevia.bean.UserData;
import com.renrevia.renrevia.databinding.ActivityInputVerifiedCodeBinding;
import com.renrevia.renrevia.page.activity.BaseRenreViaActivity;
import com.renrevia.renrevia.page.widget.view.VerificationCodeInputView;
import com.renrevia.renrevia.util.RenreViaConstants;
import com.renrevia.renrevia.util.net.RetrofitFactory;
import com.renrevia.renrevia.util.EventBusTags;
import com.renrevia.renrevia.util.RenreViaSpKeys;

import java.util.Timer;
import java.util.TimerTask;

import org.simple.eventbus.EventBus;

/**
 * @Description:  输入验证码页面
 * @ProjectName: Renrevia
 */

public class InputVerifiedCodeActivity extends BaseRenreViaActivity {

    private ActivityInputVerifiedCodeBinding inputVerifiedCodeBinding;
    private String email;
    private String type;

    /**
     * Seconds the resend button stays disabled after each successful send.
     */
    private static final int MAX_COUNTDOWN = 60;
    /**
     * At most one timer runs at a time: startSendCodeTimer cancels the previous one first, and
     * stopSendCodeTimer nulls the field so repeated stops do nothing.
     */
    private Timer sendCodeTimer;
    /**
     * Touched only on the main thread: it is set in startSendCodeTimer and decremented in the
     * Runnable that the timer posts to the main looper.
     */
    private int countdown;

    /**
     * Plain password from the previous page; register and updatePassword send its MD5 from
     * RenreViaConstants.encoderByMd5, and updatePassword may also store the plain value.
     */
    private String password;
    private String countryCode;

    public static Intent initIntent(Context context,String type,String email,String password, String countryCode){
        Intent intent = new Intent(context,InputVerifiedCodeActivity.class);
        intent.putExtra("type",type);
        intent.putExtra("email",email);
        intent.putExtra("password",password);
        intent.putExtra("countryCode",countryCode);
        return intent;
    }

    @Override
    protected int getContentViewId() {
        inputVerifiedCodeBinding = ActivityInputVerifiedCodeBinding.inflate(getLayoutInflater());
        setContentView(inputVerifiedCodeBinding.getRoot());
        return -1;
    }

    @Override
    protected void initView() {
        super.initView();
        type = getIntent().getStringExtra("type");
        email = getIntent().getStringExtra("email");
        password = getIntent().getStringExtra("password");
        countryCode = getIntent().getStringExtra("countryCode");

        inputVerifiedCodeBinding.tvResend.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // The colour span covers the first occurrence of the email in the formatted hint, so this
        // relies on the format string inserting the email.
        String hint = String.format(getString(R.string.input_verified_code_hint),email,15);
        SpannableString hintSpannable = new SpannableString(hint);
        hintSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivityForNotNull(),R.color.blue_66D8FF)),hint.indexOf(email),hint.indexOf(email)+email.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        inputVerifiedCodeBinding.tvHint.setText(hintSpannable);
        inputVerifiedCodeBinding.verifiedCode.setOnInputListener(new VerificationCodeInputView.OnInputListener() {
            // A complete code triggers register or updatePassword depending on the mode; for any
            // other type nothing is sent.
            @Override
            public void onComplete(String content) {
                //完成输入
                if(InputEmailActivity.TYPE_REGISTER.equals(type)){
                    //注册
                    register(content);
                }else if(InputEmailActivity.TYPE_FORGET_PASSWORD.equals(type)){
                    //更新密码
                    updatePassword(content);
                }

            }

            @Override
            public void onInput() {
                //输入
            }
        });

        inputVerifiedCodeBinding.tvResend.setOnClickListener(onClickListener);
    }

    @Override
    protected void initData() {
        super.initData();
        //发送验证码
        sendCode();
    }

    /**
     * Called only after the server reports a successful send, with status 0.
     */
    private void startSendCodeTimer(){
            stopSendCodeTimer();
            countdown = MAX_COUNTDOWN;
            inputVerifiedCodeBinding.tvResend.setEnabled(false);
            sendCodeTimer = new Timer();
            // Ticks start immediately and repeat every 1000 ms on the Timer's own thread, and each
            // tick posts to the main looper because views may only be changed there.
            sendCodeTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Trace: countdown starts at 60, so the first tick shows "60 S" and
                            // leaves 59. The tick that shows "1 S" leaves 0, which re-enables
                            // resend, restores its label and cancels the timer, about sixty
                            // seconds after the send.
                            inputVerifiedCodeBinding.tvResend.setText(countdown+" S");
                            countdown--;
                            if(countdown<=0){
                                inputVerifiedCodeBinding.tvResend.setEnabled(true);
                                inputVerifiedCodeBinding.tvResend.setText(R.string.input_verified_code_resend);
                                stopSendCodeTimer();
                            }
                        }
                    });
                }
            },0,1000);
    }

    private void stopSendCodeTimer(){
        if(sendCodeTimer !=null){
            sendCodeTimer.cancel();
            sendCodeTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the timer so it stops posting view updates once the page is destroyed.
        stopSendCodeTimer();
        super.onDestroy();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.tv_resend){
                //重新发送
                sendCode();
            }
        }
    };

    /**
     * 发送验证码
     */
    private void sendCode() {
        // Any type other than register uses the update-password endpoint; both calls send the
        // email and the locale value from RenreViaConstants.judgeLocaleForNet.
        DialogUtil.showLoadingDialog(getActivityForNotNull(),"");
        (InputEmailActivity.TYPE_REGISTER.equals(type)
                ? RetrofitFactory.getUserApi().sendEmailCodeForRegister(email,RenreViaConstants.judgeLocaleForNet())
                : RetrofitFactory.getUserApi().sendEmailCodeForUpdatePassword(email, RenreViaConstants.judgeLocaleForNet()))
                .compose(RetrofitUtil.schedulersTransformer()).subscribe(new BaseObserver<String>(){
            // Only status 0 starts the countdown; other statuses and failures just close the
            // loading dialog without a message, leaving the resend button as it was.
            @Override
            protected void onSuccees(BaseEmpty<String> baseEmpty) throws Exception {
                //此处收到了返回数据
                if(baseEmpty.getStatus()==0){
                    //发送成功
                    startSendCodeTimer();
                }
                DialogUtil.dismissLoadingDialog();
            }

            @Override
            protected void onFailure(Throwable e, int code) throws Exception {
                DialogUtil.dismissLoadingDialog();
            }
        });
    }

    //注册
    private void register(String verifyCode){
        String pwdMd5 = RenreViaConstants.encoderByMd5(password);
        DialogUtil.showLoadingDialog(getActivityForNotNull(),"");
        // The email is passed as both the first and the third argument, alongside the hashed
        // password, country code, locale and the entered code.
        RetrofitFactory.getUserApi().register(email,pwdMd5,email,countryCode,RenreViaConstants.judgeLocaleForNet(),verifyCode)
                .compose(RetrofitUtil.schedulersTransformer()).subscribe(new BaseObserver<UserData>(){
            @Override
            protected void onSuccees(BaseEmpty<UserData> baseEmpty) throws Exception {
                //此处收到了返回数据
                if(baseEmpty!=null && baseEmpty.getStatus() ==0){
                    //注册成功
                    DialogUtil.showWeuiSingleBtnDialog(getActivityForNotNull(), getString(R.string.register_success), getString(R.string.sure), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtil.dismissDialog();
                            // InputEmailActivity and InputPasswordActivity subscribe to this tag,
                            // so they finish as well as this page.
                            EventBus.getDefault().post(email,EventBusTags.REGISTER_SUCCESS);
                            finish();
                        }
                    });
                }else{
                    ToastUtil.show(getActivityForNotNull(), getString(R.string.register_fail));
                }
                // Runs right after the success dialog or failure toast, so the loading dialog
                // closes on every status.
                DialogUtil.dismissLoadingDialog();
            }

            @Override
            protected void onFailure(Throwable e, int code) throws Exception {
                //请求失败,提示注册失败
                ToastUtil.show(getActivityForNotNull(),getString(R.string.register_fail));
                DialogUtil.dismissLoadingDialog();
            }

        });
    }

    //更新密码
    private void updatePassword(String verifyCode) {
        String pwdMd5 = RenreViaConstants.encoderByMd5(password);
        DialogUtil.showLoadingDialog(getActivityForNotNull(), "");
        RetrofitFactory.getUserApi().resetPassword(email, pwdMd5, verifyCode)
                .compose(RetrofitUtil.schedulersTransformer()).subscribe(new BaseObserver<String>() {
            // On success, the remembered password stored under REMEMBER_PASSWORD_BY_EMAIL
            // formatted with this email is replaced with the new plain password only if a
            // non-empty value was already stored; otherwise nothing is saved.
            @Override
            protected void onSuccees(BaseEmpty<String> baseEmpty) throws Exception {
                //此处收到了返回数据
                if (baseEmpty != null && baseEmpty.getStatus()==0) {
                    //更新成功
                    String currentPwd = SpUtil.getString(String.format(RenreViaSpKeys.REMEMBER_PASSWORD_BY_EMAIL,email),"");
                    //之前有缓存密码
                    if(!TextUtils.isEmpty(currentPwd)){
                        SpUtil.putSecret(String.format(RenreViaSpKeys.REMEMBER_PASSWORD_BY_EMAIL,email),password);
                    }

                    DialogUtil.showWeuiSingleBtnDialog(getActivityForNotNull(), getString(R.string.change_password_success), getString(R.string.sure), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtil.dismissDialog();
                            // Reuses the registration tag so the email and password pages also
                            // close after a reset.
                            EventBus.getDefault().post(email,EventBusTags.REGISTER_SUCCESS);
                            finish();
                        }
                    });
                } else {
                    ToastUtil.show(getActivityForNotNull(), getString(R.string.change_password_fail));
                }
                DialogUtil.dismissLoadingDialog();
            }

            // A request failure shows the same change-password failure toast as a non-zero status.
            @Override
            protected void onFailure(Throwable e, int code) throws Exception {
                //请求失败,提示修改密码失败
                ToastUtil.show(getActivityForNotNull(), getString(R.string.change_password_fail));
                DialogUtil.dismissLoadingDialog();
            }
        });
    }

}
