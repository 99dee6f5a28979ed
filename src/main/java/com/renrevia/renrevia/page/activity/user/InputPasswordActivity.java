/*
 * Collects and confirms a new password for the mode and email carried in from InputEmailActivity,
 * then hands everything on to InputVerifiedCodeActivity. initIntent packs the type, email and
 * country code as extras, and initData copies them into fields. nextStep validates the two
 * password fields before forwarding those fields and the password. Like the email page, it
 * finishes when the REGISTER_SUCCESS event arrives.
 */
package com.renrevia.renrevia.page.activity.user;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.obririx.tools_base.util.ConstantsUtil;
import com.obririx.tools_base.util.ToastUtil;
import com.renrevia.renrevia.R;
import com.renrevia.renrevia.databinding.ActivityInputPasswordBinding;
import com.renrevia.renrevia.page.activity.BaseRenreViaActivity;
import com.renrevia.renrevia.util.EventBusTags;

import org.simple.eventbus.Subscriber;

/**
 * @Description:  输入密码的页面
 * @ProjectName: Renrevia
 */

public class InputPasswordActivity extends BaseRenreViaActivity {

    private ActivityInputPasswordBinding inputPasswordBinding;
    private String type;
    private String email;
    private String countryCode;

    /**
     * These extra keys must match the ones initData reads back.
     */
    public static Intent initIntent(Context context,String type,String email,String countryCode){
        Intent intent = new Intent(context,InputPasswordActivity.class);
        intent.putExtra("type",type);
        intent.putExtra("email",email);
        intent.putExtra("countryCode",countryCode);
        return intent;
    }

    @Override
    protected int getContentViewId() {
        inputPasswordBinding = ActivityInputPasswordBinding.inflate(getLayoutInflater());
        setContentView(inputPasswordBinding.getRoot());
        // Inflates the binding and sets it as the content view itself, returning -1 instead of a
        // layout resource id.
        return -1;
    }

    @Override
    protected void initView() {
        super.initView();
        inputPasswordBinding.editTextPassword.setEditTextDefault(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD,true,false, R.string.input_password_password_hint);
        inputPasswordBinding.editTextConfirmPassword.setEditTextDefault(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD,true,false,R.string.input_password_confirm_password_hint);

        inputPasswordBinding.tvNextStep.setOnClickListener(onClickListener);
    }

    @Override
    protected void initData() {
        super.initData();
        // These fields hold whatever the Intent carried; nextStep forwards them unchanged.
        type = getIntent().getStringExtra("type");
        email = getIntent().getStringExtra("email");
        countryCode = getIntent().getStringExtra("countryCode");
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.tv_next_step){
                //下一步
                nextStep();
            }
        }
    };

    /**
     * Checks stop at the first failure, in this order: empty password, empty confirmation,
     * mismatch, then the rule in ConstantsUtil.isPassword. For example "abc1" with confirmation
     * "abc2" shows the mismatch toast, and the rule is never checked.
     */
    private void nextStep() {
        String password = inputPasswordBinding.editTextPassword.getText();
        String confirmPassword = inputPasswordBinding.editTextConfirmPassword.getText();
        //密码不能为空
        if(TextUtils.isEmpty(password)){
            ToastUtil.show(getActivityForNotNull(),getString(R.string.input_password_password_empty_hint));
            return;
        }
        //确认密码不能为空
        if(TextUtils.isEmpty(confirmPassword)){
            ToastUtil.show(getActivityForNotNull(),getString(R.string.input_password_confirm_password_empty_hint));
            return;
        }
        //密码和确认密码不一致
        if(!password.equals(confirmPassword)){
            ToastUtil.show(getActivityForNotNull(),getString(R.string.input_password_twice_password_different));
            return;
        }
        //密码规则
        if(!ConstantsUtil.isPassword(password)){
            ToastUtil.show(getActivityForNotNull(),getString(R.string.input_password_hint));
            return;
        }
        // The plain password travels as an Intent extra; InputVerifiedCodeActivity hashes it only
        // when it builds the request.
        startActivity(InputVerifiedCodeActivity.initIntent(getActivityForNotNull(),type,email,password,countryCode));
    }

    /**
     * Posted by InputVerifiedCodeActivity after registration or a password reset succeeds, so this
     * page closes in both flows.
     */
    @Subscriber(tag = EventBusTags.REGISTER_SUCCESS)
    private void onRegisterSuccess(String account) {
        //注册成功,关闭当前页面
        finish();
    }

}
