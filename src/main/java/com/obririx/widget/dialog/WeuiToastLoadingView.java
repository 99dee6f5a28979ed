/*
 * Switches a compound view between a loading state (spinner shown, icon hidden) and a result state
 * (icon shown, spinner hidden); the message line is set separately and keeps its text across these
 * switches.
 */
package com.obririx.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obririx.widget.R;

/**
 * Toast box: a spinner while loading, a success or failure icon afterwards, and an optional
 * message below (hidden when empty).
 */
public class WeuiToastLoadingView extends LinearLayout {
    private final ImageView iv;
    private final ProgressBar progressBar;
    private final TextView tv;

    public WeuiToastLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // The layout is inflated into this view itself, so the lookups below find its children;
        // the layout must define iv, progressBar and tv.
        inflate(context, R.layout.weui_toast_loading_view, this);
        iv = findViewById(R.id.iv);
        progressBar = findViewById(R.id.progressBar);
        tv = findViewById(R.id.tv);
    }

    public void setText(String text) {
        tv.setText(text);
        // A null or empty text hides the line, so the box shrinks to just the spinner or icon.
        tv.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void showLoading() {
        iv.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void showSuccess() {
        showIcon(R.mipmap.weui_toast_load_success);
    }

    public void showFail() {
        showIcon(R.mipmap.weui_toast_load_fail);
    }

    /**
     * The spinner is hidden before the icon is shown, so only one of the two is ever visible.
     */
    private void showIcon(int resId) {
        progressBar.setVisibility(View.GONE);
        iv.setImageResource(resId);
        iv.setVisibility(View.VISIBLE);
    }
}
