package com.obririx.tools_base.page.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;

import com.obririx.tools_base.util.ActivityManager;

import org.simple.eventbus.EventBus;

/**
 * Base page: runs the set-up steps in order and drives the optional title bar, whose views a
 * subclass looks up in findViews. Layouts without a title bar leave those views null.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected ImageView backIv;
    protected TextView titleTv;
    protected TextView rightTv;
    /**
     * True gives dark status-bar icons (for a light background).
     */
    protected boolean isStatusBarDark = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the set-up steps, so code run from them already sees this page on
        // top, and kept until onDestroy, so pages underneath still get their events.
        ActivityManager.addActivity(this);
        EventBus.getDefault().register(this);

        beforeInitView();
        int contentViewId = getContentViewId();
        // -1 means the subclass has already set the content view (from its binding).
        if (contentViewId != -1) {
            setContentView(contentViewId);
        }
        findViews();
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        ActivityManager.removeActivity(this);
        super.onDestroy();
    }

    /**
     * @return the layout id to set, or -1 when the content view is already set
     */
    protected abstract int getContentViewId();

    protected void beforeInitView() {
    }

    protected void findViews() {
    }

    protected void initView() {
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView())
                .setAppearanceLightStatusBars(isStatusBarDark);
        if (rightTv != null) {
            rightTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRightBtnClick();
                }
            });
        }
    }

    protected void initData() {
    }

    protected Activity getActivityForNotNull() {
        return this;
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * Goes through the back dispatcher, so a page's own back handling also applies to the title
     * bar's back button.
     */
    protected void onBackClick() {
        getOnBackPressedDispatcher().onBackPressed();
    }

    protected void onRightBtnClick() {
    }

    protected void setTitleContent(String title) {
        if (titleTv != null) {
            titleTv.setText(title);
        }
    }

    protected void setRightContent(String content, int visibility) {
        if (rightTv != null) {
            rightTv.setText(content);
            rightTv.setVisibility(visibility);
        }
    }

    /**
     * @param size text size in sp
     */
    protected void setRightTextSize(int size) {
        if (rightTv != null) {
            rightTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }

    /**
     * @param rightMargin right (end) margin in px
     * @param topMargin   top margin in px
     */
    protected void setRightBtnMargin(int rightMargin, int topMargin) {
        if (rightTv != null && rightTv.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rightTv.getLayoutParams();
            params.rightMargin = rightMargin;
            params.setMarginEnd(rightMargin);
            params.topMargin = topMargin;
            rightTv.setLayoutParams(params);
        }
    }

    /**
     * Shows the right button with the drawable at its right, sized width x height px.
     */
    protected void setRightDrawableRight(int resId, int width, int height) {
        if (rightTv != null) {
            Drawable drawable = ContextCompat.getDrawable(this, resId);
            if (drawable != null) {
                drawable.setBounds(0, 0, width, height);
            }
            rightTv.setCompoundDrawables(null, null, drawable, null);
            rightTv.setVisibility(View.VISIBLE);
        }
    }
}
