/*
 * Collects an email address for either registration or password recovery, chosen by the "type"
 * extra that initIntent puts on the Intent. initView sets the title and hint text for that mode
 * and wires up the next-step button. nextStep checks the input locally, then checkEmail asks the
 * server about the address. Depending on the returned status and the mode, it either opens
 * InputPasswordActivity with the same type and email or shows a toast. The page closes itself when
 * the REGISTER_SUCCESS event arrives, which InputVerifiedCodeActivity posts after a successful
 * registration or password reset.
 */
package com.renrevia.renrevia.page.activity.user;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.obririx.tools_base.bean.BaseEmpty;
import com.obririx.tools_base.util.ConstantsUtil;
import com.obririx.tools_base.util.ToastUtil;
import com.obririx.tools_base.util.net.BaseObserver;
import com.obririx.tools_base.util.net.RetrofitUtil;
import com.obririx.widget.utils.DialogUtil;
import com.renrevia.renrevia.R;
import com.renrevia.renrevia.databinding.ActivityInputEmailBinding;
import com.renrevia.renrevia.page.activity.BaseRenreViaActivity;
import com.renrevia.renrevia.util.net.RetrofitFactory;
import com.renrevia.renrevia.util.EventBusTags;

import org.simple.eventbus.Subscriber;

/**
 * @Description:  输入邮箱页面
 * @ProjectName: Renrevia
 */

public class InputEmailActivity extends BaseRenreViaActivity {

    /**
     * Mode values stored in the "type" extra; the same string is forwarded to
     * InputPasswordActivity and InputVerifiedCodeActivity, which compare it against these
     * constants to pick their flow.
     */
    public static final String TYPE_REGISTER ="register";
    public static final String TYPE_FORGET_PASSWORD ="forget_password";
    private ActivityInputEmailBinding inputEmailBinding;
    /**
     * Mode read from the Intent in initView; initView compares it ignoring case, while checkEmail
     * compares it case-sensitively with equals.
     */
    private String type;

    public static Intent initIntent(Context context,String type){
        Intent intent = new Intent(context,InputEmailActivity.class);
        intent.putExtra("type",type);
        return intent;
    }

    @Override
    protected int getContentViewId() {

        // Inflates the view binding and installs its root as the content view here, returning -1
        // instead of a layout resource id.
        inputEmailBinding = ActivityInputEmailBinding.inflate(getLayoutInflater());
        setContentView(inputEmailBinding.getRoot());
        return -1;
    }

    @Override
    protected void initView() {
        super.initView();
        //初始化账号
        inputEmailBinding.editTextAccount.setEditTextDefault(EditorInfo.TYPE_CLASS_TEXT,false,true, R.string.input_account_account_hint);
        // If type matches neither constant, the title and hint keep whatever the layout defines.
        type = getIntent().getStringExtra("type");
        if(TYPE_REGISTER.equalsIgnoreCase(type)){
            //注册
            inputEmailBinding.tvTitle.setText(R.string.input_account_register_title);
            inputEmailBinding.tvHint.setText(R.string.input_account_register_hint);
        }else if(TYPE_FORGET_PASSWORD.equalsIgnoreCase(type)){
            //忘记密码
            inputEmailBinding.tvTitle.setText(R.string.input_account_forget_password_title);
            inputEmailBinding.tvHint.setText(R.string.input_account_forget_password_hint);
        }
        inputEmailBinding.tvNextStep.setOnClickListener(onClickListener);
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

    private void nextStep() {
        String account = inputEmailBinding.editTextAccount.getText();
        // Checks run in order and stop at the first failure: an empty field shows the
        // empty-account toast before the format is tested, so only a non-empty, well-formed
        // address reaches checkEmail and the server.
        if(TextUtils.isEmpty(account)){
            ToastUtil.show(getActivityForNotNull(),getString(R.string.login_account_empty));
            return;
        }
        boolean isEmail = ConstantsUtil.isEmail(account);
        if(isEmail == false){
            ToastUtil.show(getActivityForNotNull(),getString(R.string.login_email_no_match));
          return;
        }
        checkEmail(account);
    }

    //检测邮箱是否可用
    private void checkEmail(final String account) {
        // The loading dialog opened here is closed in both the success and the failure callback.
        DialogUtil.showLoadingDialog(getActivityForNotNull(),"");
        RetrofitFactory.getUserApi().checkEmail(account).compose(RetrofitUtil.schedulersTransformer()).subscribe(new BaseObserver<String>(){
            @Override
            protected void onSuccees(final BaseEmpty<String> baseEmpty) throws Exception {
                //此处收到了返回数据
                boolean dismiss = true;
                // The same server status leads to opposite outcomes by mode: registration advances
                // only on the status meaning the address does not exist, password recovery only on
                // the status meaning it is registered and active, and any unlisted status shows
                // the generic request-failure toast.
                if(TYPE_REGISTER.equals(type)){
                    // The country code passed on is always the literal "CN"; InputPasswordActivity
                    // forwards it to InputVerifiedCodeActivity, which sends it with the
                    // registration request.
                    if(baseEmpty.getStatus() == 1415){
                        //邮箱不存在,跳转到注册页面
                        startActivity(InputPasswordActivity.initIntent(getActivityForNotNull(),type,account,"CN"));
                    }else if(baseEmpty.getStatus() == 1413){
                        //邮箱已注册待激活
                        ToastUtil.show(getActivityForNotNull(),getString(R.string.input_account_email_not_activite));
                    }else if(baseEmpty.getStatus() == 1414){
                        //邮箱已注册已激活
                        ToastUtil.show(getActivityForNotNull(),getString(R.string.input_account_email_activite));
                    }else{
                        ToastUtil.show(getActivityForNotNull(),getString(R.string.request_fail));
                    }
                }else if(TYPE_FORGET_PASSWORD.equals(type)){
                    if(baseEmpty.getStatus() == 1415){
                        //邮箱不存在
                        ToastUtil.show(getActivityForNotNull(),getString(R.string.input_account_email_not_exist_hint));
                    }else if(baseEmpty.getStatus() == 1413) {
                        //邮箱未激活
                        ToastUtil.show(getActivityForNotNull(),getString(R.string.forget_password_email_not_activite));
                    }else if(baseEmpty.getStatus() == 1414){
                        //找回密码
                        startActivity(InputPasswordActivity.initIntent(getActivityForNotNull(),type,account,"CN"));
                    }else{
                        ToastUtil.show(getActivityForNotNull(),getString(R.string.request_fail));
                    }
                }
                if(dismiss){
                    DialogUtil.dismissLoadingDialog();
                }
            }

            // A failure code of -2 shows the network-failure message; any other code shows the
            // generic request-failure message.
            @Override
            protected void onFailure(Throwable e, int code) throws Exception {
                //连接异常,提示网络连接错误
                ToastUtil.show(getActivityForNotNull(), getString(code == -2?R.string.network_fail :R.string.request_fail));
                DialogUtil.dismissLoadingDialog();
            }
        });
    }

    /**
     * Fires after either registration or password reset, since InputVerifiedCodeActivity posts
     * this tag in both flows; the posted email is ignored and the page simply finishes.
     */
    @Subscriber(tag = EventBusTags.REGISTER_SUCCESS)
    private void onRegisterSuccess(String account) {
        //注册成功,关闭当前页面
        finish();
    }

}
