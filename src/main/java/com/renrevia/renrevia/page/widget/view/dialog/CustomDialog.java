/*
 * Shows a popup with a title, a message and two buttons, using values that setters store before
 * the dialog is first created. onCreate inflates the layout and copies the stored title, content,
 * button labels and listeners into its views. When any keyword spans are given, it styles the
 * content through RenreViaConstants.putClickableSpan. When built from an Activity, it also sets
 * the window width to 80% of the screen width.
 */
package com.renrevia.renrevia.page.widget.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.style.CharacterStyle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.renrevia.renrevia.R;
import com.renrevia.renrevia.util.RenreViaConstants;

import java.util.HashMap;

/**
 * 自定义弹出框
 */
public class CustomDialog extends Dialog {

    private TextView titleTv;
    private TextView contentTv;
    private TextView btnTv, btn2Tv;

    /**
     * onCreate reads these fields once, so setters called after the dialog has been created do not
     * change what is shown.
     */
    private String title;
    private String content;
    private String btn;
    private View.OnClickListener btnClickListener;
    private String btn2;
    private View.OnClickListener btn2ClickListener;

    /**
     * Starts as an empty map, and an empty map means the content is shown as plain text.
     */
    private HashMap<String, CharacterStyle> clickableSpans = new HashMap<>();

    /**
     * Stays null when the context is not an Activity, and then the window keeps the width its
     * style gives it.
     */
    private Activity activity;

    public CustomDialog(Context context) {
        super(context, R.style.dialog);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom);

        titleTv = findViewById(R.id.tv_title);
        contentTv = findViewById(R.id.tv_content);
        btnTv = findViewById(R.id.btn1);
        btn2Tv = findViewById(R.id.btn2);

        titleTv.setText(title);
        btnTv.setText(btn);
        btnTv.setOnClickListener(btnClickListener);
        btn2Tv.setText(btn2);
        btn2Tv.setOnClickListener(btn2ClickListener);

        if (clickableSpans.isEmpty()) {
            contentTv.setText(content);
        } else {
            // 富文本提示
            RenreViaConstants.putClickableSpan(contentTv, content, clickableSpans);
        }


        if (activity != null) {
            // On a screen 1080 pixels wide, the window becomes 864 pixels wide. The attributes are
            // read, changed and written back so that the style's other attributes are kept.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // width等于屏幕的80%
            int width = (int) (displayMetrics.widthPixels * 0.8);
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.width = width;
            getWindow().setAttributes(layoutParams);
        }
    }

    /**
     * Calls with a String pick this overload, which only stores the text for tv_title and does not
     * call the Dialog title setter.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setClickableSpans(HashMap<String, CharacterStyle> clickableSpans) {
        this.clickableSpans = clickableSpans;
    }

    public void setBtnClickListener(String btn, View.OnClickListener btnClickListener) {
        this.btn = btn;
        this.btnClickListener = btnClickListener;
    }

    public void setBtn2ClickListener(String btn2, View.OnClickListener btn2ClickListener) {
        this.btn2 = btn2;
        this.btn2ClickListener = btn2ClickListener;
    }

}
