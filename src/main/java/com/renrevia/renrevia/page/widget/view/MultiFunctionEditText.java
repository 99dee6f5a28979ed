/*
 * Wraps an EditText inflated from a layout with an image that toggles between plain and masked
 * text and an image that clears the input. Configuration methods return this so calls can be
 * chained, and setEditTextDefault applies input type, masking, empty text and hint in one go. A
 * TextWatcher updates the clear icon's visibility on every edit and forwards the new text to an
 * optional listener. Clicks on both icons are handled by the view itself through onClick.
 */
package com.renrevia.renrevia.page.widget.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.renrevia.renrevia.R;

/**
 * 多功能输入框
 */
public class MultiFunctionEditText extends ConstraintLayout implements View.OnClickListener {


    private EditText inputBoxEd;

    /**
     * Stored alongside the EditText's own input type; the current value is read back from
     * inputBoxEd, not from here.
     */
    private int inputType;
    private ImageView displayIv, deleteIv;
    /**
     * True shows the text in plain form, false masks it; the toggle icon flips it.
     */
    private boolean isDisplay = true;
    private boolean isShowDisplayIcon = false;
    private boolean isShowDeleteIcon = false;

    /**
     * Optional; called after each text change, including changes made by setText and the clear
     * icon.
     */
    private OnEditTextChangeListener onEditTextChangeListener;

    public interface OnEditTextChangeListener {
        void afterTextChanged(Editable s);
    }

    public MultiFunctionEditText(Context context) {
        super(context);
        initView(context);
    }

    public MultiFunctionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MultiFunctionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.edit_text_multi_function, this);

        displayIv = findViewById(R.id.iv_display_status);
        deleteIv = findViewById(R.id.iv_delete);
        inputBoxEd = findViewById(R.id.edit_text_content);

        // Field initializers have already run, so isShowDeleteIcon is false here and the clear
        // icon starts hidden whatever the layout text is.
        if (TextUtils.isEmpty(inputBoxEd.getText().toString())) {
            deleteIv.setVisibility(GONE);
        } else {
            deleteIv.setVisibility(isShowDeleteIcon ? VISIBLE : GONE);
        }

        displayIv.setOnClickListener(this);
        deleteIv.setOnClickListener(this);
        inputBoxEd.addTextChangedListener(new TextWatcher()   {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Hides the clear icon whenever the field becomes empty, so clearing the text also
                // hides the icon that cleared it.
                if (TextUtils.isEmpty(s.toString())) {
                    deleteIv.setVisibility(GONE);
                } else {
                    deleteIv.setVisibility(!isShowDeleteIcon ? VISIBLE : GONE);
                }

                if (onEditTextChangeListener != null) {
                    onEditTextChangeListener.afterTextChanged(s);
                }
            }
        });
    }

    /**
     * 更新输入提示
     */
    public MultiFunctionEditText setEditTextHint(String hintText) {
        inputBoxEd.setHint(hintText);
        return this;
    }

    /**
     * 设置输入框按钮
     */
    public MultiFunctionEditText setEditTextDrawable(int imgLeft, int imgTop, int imgRight, int imgBottom, int drawablePadding) {
        inputBoxEd.setCompoundDrawablesWithIntrinsicBounds(imgLeft, imgTop, imgRight, imgBottom);
        inputBoxEd.setCompoundDrawablePadding(drawablePadding);
        return this;
    }

    /**
     * 输入框
     */
    public MultiFunctionEditText setInputType(int inputType) {
        this.inputType = inputType;
        inputBoxEd.setInputType(inputType);
        return this;
    }

    /**
     * 显隐控件
     */
    public MultiFunctionEditText setDisplay(boolean showDisplay, boolean display) {
        this.isShowDisplayIcon = showDisplay;
        this.isDisplay = display;
        setPasswordDisplay();
        return this;
    }


    /**
     * 获取输入框值
     */
    public String getText() {
        return inputBoxEd.getText().toString();
    }

    /**
     * 控件状态监听
     */
    public MultiFunctionEditText setOnEditTextChangeListener(MultiFunctionEditText.OnEditTextChangeListener onEditTextChangeListener) {
        this.onEditTextChangeListener = onEditTextChangeListener;
        return this;
    }


    /**
     * Sets the toggle icon's visibility and image from the two flags, then swaps the
     * transformation method so the text shows in plain or masked form.
     */
    private void setPasswordDisplay() {
        if (isShowDisplayIcon) {
            displayIv.setVisibility(VISIBLE);
            displayIv.setImageResource(isDisplay ? R.mipmap.icon_show : R.mipmap.icon_hide);
        } else {
            displayIv.setVisibility(GONE);
        }
        if (isDisplay) {
            inputBoxEd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            inputBoxEd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }

    /**
     * Goes through the TextWatcher, which hides the clear icon and passes the empty text to the
     * listener.
     */
    private void deleteContent() {
        inputBoxEd.setText("");
    }

    /**
     * 设置输入框显示
     */
    public void setText(String text) {
        inputBoxEd.setText(text);
    }


    /**
     * 设置最大输入字符数
     */
    public MultiFunctionEditText setMaxLength(int maxLength) {
        // Replaces any filters already set on the EditText with this single length filter.
        inputBoxEd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        return this;
    }


    /**
     * 只允许输入指定的字符
     */
    public MultiFunctionEditText setKeyListener(String accepted) {
        // Limits typed characters to those in the given string.
        inputBoxEd.setKeyListener(DigitsKeyListener.getInstance(accepted));
        return this;
    }


    /**
     * 文本输入框初始
     */
    public void setEditTextDefault(int inputType, boolean isShowDisplayIcon, boolean isDisplay, int hintResId) {
        // setText("") triggers the TextWatcher, so the listener is called with empty text and the
        // clear icon is hidden.
        setInputType(inputType);
        setDisplay(isShowDisplayIcon, isDisplay);
        setText("");
        setEditTextHint(getContext().getString(hintResId));

    }


    /**
     * 设置输入框边距
     */
    public void putEditTextMargin(int left, int right, int top, int bottom) {
        // The cast requires the EditText's layout parameters to be RelativeLayout.LayoutParams;
        // other types throw ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) inputBoxEd.getLayoutParams();
        layoutParams.leftMargin = left;
        layoutParams.rightMargin = right;
        layoutParams.topMargin = top;
        layoutParams.bottomMargin = bottom;
        inputBoxEd.setLayoutParams(layoutParams);
    }


    /**
     * 获取当前输入框
     */
    public EditText getInputBoxEd() {
        return inputBoxEd;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The icons are matched by view id, since this one handler serves both.
        if (id == R.id.iv_display_status) {
            isDisplay = !isDisplay;
            setPasswordDisplay();
        } else if (id == R.id.iv_delete) {
            deleteContent();
        }
    }
}
