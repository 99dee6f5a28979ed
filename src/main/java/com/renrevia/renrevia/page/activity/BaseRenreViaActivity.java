/*
 * Base page for the app: it binds the shared title-bar views by id and routes taps on the left
 * title area to onBackClick.
 */
package com.renrevia.renrevia.page.activity;

import android.view.View;
import android.widget.LinearLayout;

import com.obririx.tools_base.page.activity.BaseActivity;
import com.renrevia.renrevia.R;

/**
 * Renrevia App BaseActivity
 */
public abstract class BaseRenreViaActivity extends BaseActivity {

    protected boolean isRecreate = false;
    protected LinearLayout titleLeftLL;

    @Override
    protected void beforeInitView() {

    }

    @Override
    protected void initView() {
        // This is set before super.initView(), so the light status-bar choice is already in place
        // while the base class initializes.
        isStatusBarDark = false;
        super.initView();
        // On layouts without ll_title_left this field is null and no back listener is attached.
        // The other title views may also be null for the same reason.
        if (titleLeftLL != null) {
            titleLeftLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackClick();
                }
            });
        }
    }

    @Override
    protected void findViews() {
        backIv = findViewById(R.id.iv_back);
        titleTv = findViewById(R.id.tv_title);
        titleLeftLL = findViewById(R.id.ll_title_left);
        rightTv = findViewById(R.id.tv_title_right);
    }
}
