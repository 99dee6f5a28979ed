/*
 * Wraps a caller-supplied view in an untitled dialog and, in onCreate (which runs when the dialog
 * is first shown), sizes the window to a fraction of the screen width.
 */
package com.obririx.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Untitled dialog showing contentView on a transparent window whose width is widthRatio of the
 * screen width; the content view paints its own background.
 */
public class CustomDialog extends Dialog {
    private final View contentView;
    private final float widthRatio;

    public CustomDialog(Context context, View contentView, float widthRatio) {
        super(context);
        this.contentView = contentView;
        this.widthRatio = widthRatio;
        // This must run before setContentView in onCreate, because Android refuses window features
        // requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);

        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // For example, a widthRatio of 0.8 on a 1080-pixel-wide screen gives 864 pixels; the
        // window's height attribute is left unchanged.
        layoutParams.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * widthRatio);
        window.setAttributes(layoutParams);
    }
}
