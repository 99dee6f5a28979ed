/*
 * Shows a row of code boxes driven by one hidden EditText: after every text change, showInput
 * redraws all boxes from that text, with one character per box, and marks the box whose index
 * equals the text length. readAttrs must run before initView, because initView sizes the arrays
 * and builds the views from the attribute fields. While the view is attached, blinkRunnable
 * toggles the marked box's cursor every half second and reschedules itself. The listener gets
 * onInput on each change and onComplete when the length reaches the box count.
 */
package com.renrevia.renrevia.page.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renrevia.renrevia.R;

/**
 * A row of vciv_et_number code boxes. One transparent EditText over the row takes the input; each
 * box shows one character. The box to fill next gets the focus background, the focus underline
 * and a blinking cursor.
 */
public class VerificationCodeInputView extends FrameLayout {

    /** Values of the vciv_et_inputType enum, in the order of R.id.number .. R.id.textPassword. */
    private static final int TYPE_NUMBER = 0;
    private static final int TYPE_NUMBER_PASSWORD = 1;
    private static final int TYPE_TEXT = 2;
    private static final int TYPE_TEXT_PASSWORD = 3;

    /**
     * Half of the blink period: the cursor stays shown for 500 ms, then hidden for 500 ms.
     */
    private static final long CURSOR_BLINK_MS = 500;

    /**
     * Box count, at least 1 after readAttrs; it also caps the EditText length.
     */
    private int number;
    private int inputType;
    private int boxWidth, boxHeight, spacing, textSize, textColor;
    private int cursorWidth, cursorHeight, cursorColor;
    private int underlineHeight, underlineDefaultColor, underlineFocusColor;
    private boolean underlineShow;
    /**
     * A resource id of 0 means no background drawable; showInput then sets null.
     */
    private int backgroundRes, focusBackgroundRes;

    private FrameLayout[] boxes;
    private TextView[] boxTvs;
    private View[] cursors, underlines;
    private EditText inputEt;

    private OnInputListener onInputListener;

    public interface OnInputListener {
        void onComplete(String content);

        void onInput();
    }

    /**
     * Keeps reposting itself even when every box is filled (focus -1); it then toggles nothing,
     * because showInput has already hidden every cursor.
     */
    private final Runnable blinkRunnable = new Runnable() {
        @Override
        public void run() {
            int focus = focusIndex();
            if (focus >= 0) {
                View cursor = cursors[focus];
                cursor.setVisibility(cursor.getVisibility() == VISIBLE ? INVISIBLE : VISIBLE);
            }
            postDelayed(this, CURSOR_BLINK_MS);
        }
    };

    public VerificationCodeInputView(Context context) {
        this(context, null);
    }

    public VerificationCodeInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerificationCodeInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttrs(context, attrs);
        initView(context);
    }

    public void setOnInputListener(OnInputListener onInputListener) {
        this.onInputListener = onInputListener;
    }

    private void readAttrs(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.VerificationCodeInputView);
        // Clamped so the arrays are never empty: a value of 0 or less gives 1 box; without the
        // attribute there are 4.
        number = Math.max(1, ta.getInt(R.styleable.VerificationCodeInputView_vciv_et_number, 4));
        inputType = ta.getInt(R.styleable.VerificationCodeInputView_vciv_et_inputType,
                TYPE_NUMBER);
        boxWidth = ta.getDimensionPixelSize(R.styleable.VerificationCodeInputView_vciv_et_width,
                dp(40));
        boxHeight = ta.getDimensionPixelSize(R.styleable.VerificationCodeInputView_vciv_et_height,
                dp(40));
        spacing = ta.getDimensionPixelSize(R.styleable.VerificationCodeInputView_vciv_et_spacing,
                dp(10));
        textSize = ta.getDimensionPixelSize(
                R.styleable.VerificationCodeInputView_vciv_et_text_size,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
                        getResources().getDisplayMetrics()));
        textColor = ta.getColor(R.styleable.VerificationCodeInputView_vciv_et_text_color,
                Color.BLACK);
        backgroundRes = ta.getResourceId(R.styleable.VerificationCodeInputView_vciv_et_background,
                0);
        // Falls back to the plain background, so without this attribute the focused box looks like
        // the others.
        focusBackgroundRes = ta.getResourceId(
                R.styleable.VerificationCodeInputView_vciv_et_foucs_background, backgroundRes);
        cursorWidth = ta.getDimensionPixelSize(
                R.styleable.VerificationCodeInputView_vciv_et_cursor_width, dp(2));
        // Read after boxHeight so the default can use it: a 40dp box gives a 20dp cursor.
        cursorHeight = ta.getDimensionPixelSize(
                R.styleable.VerificationCodeInputView_vciv_et_cursor_height, boxHeight / 2);
        // Read after textColor, which is its default, as are the focus underline's color below.
        cursorColor = ta.getColor(R.styleable.VerificationCodeInputView_vciv_et_cursor_color,
                textColor);
        underlineHeight = ta.getDimensionPixelSize(
                R.styleable.VerificationCodeInputView_vciv_et_underline_height, dp(1));
        underlineDefaultColor = ta.getColor(
                R.styleable.VerificationCodeInputView_vciv_et_underline_default_color,
                Color.GRAY);
        underlineFocusColor = ta.getColor(
                R.styleable.VerificationCodeInputView_vciv_et_underline_focus_color, textColor);
        underlineShow = ta.getBoolean(
                R.styleable.VerificationCodeInputView_vciv_et_underline_show, false);
        ta.recycle();
    }

    private void initView(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        boxes = new FrameLayout[number];
        boxTvs = new TextView[number];
        cursors = new View[number];
        underlines = new View[number];
        // For both password types the box TextViews mask their characters, and toInputType also
        // gives the EditText a password variation.
        boolean password = inputType == TYPE_NUMBER_PASSWORD || inputType == TYPE_TEXT_PASSWORD;
        for (int i = 0; i < number; i++) {
            FrameLayout box = new FrameLayout(context);

            TextView tv = new TextView(context);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tv.setTextColor(textColor);
            if (password) {
                tv.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            box.addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));

            View cursor = new View(context);
            cursor.setBackgroundColor(cursorColor);
            box.addView(cursor, new LayoutParams(cursorWidth, cursorHeight, Gravity.CENTER));

            View underline = new View(context);
            // A hidden underline is still recolored by showInput; only its visibility depends on
            // underlineShow.
            underline.setVisibility(underlineShow ? VISIBLE : GONE);
            box.addView(underline, new LayoutParams(LayoutParams.MATCH_PARENT, underlineHeight,
                    Gravity.BOTTOM));

            LinearLayout.LayoutParams boxParams = new LinearLayout.LayoutParams(boxWidth,
                    boxHeight);
            // The margin goes only between boxes: 4 boxes of 40dp with 10dp spacing make a row
            // 4*40+3*10 = 190dp wide.
            if (i > 0) {
                boxParams.leftMargin = spacing;
            }
            row.addView(box, boxParams);
            boxes[i] = box;
            boxTvs[i] = tv;
            cursors[i] = cursor;
            underlines[i] = underline;
        }
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));

        // The EditText lies over the whole row, unseen, so a tap anywhere on the boxes focuses it
        // and opens the keyboard.
        inputEt = new EditText(context);
        // No background, no padding, no minimum height, transparent 1px text and no cursor, so the
        // EditText draws nothing over the boxes but still takes focus and key input.
        inputEt.setBackground(null);
        inputEt.setPadding(0, 0, 0, 0);
        inputEt.setMinHeight(0);
        inputEt.setTextColor(Color.TRANSPARENT);
        inputEt.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1);
        inputEt.setCursorVisible(false);
        inputEt.setSingleLine();
        inputEt.setInputType(toInputType(inputType));
        // The cap keeps the text length at or below number, so focusIndex stays in -1..number-1
        // and showInput never indexes past the arrays.
        inputEt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(number)});
        inputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The boxes are redrawn before the callbacks run, so a listener already sees the
                // updated row.
                showInput();
                if (onInputListener != null) {
                    onInputListener.onInput();
                    // Fires on every change that leaves the text full; deleting and retyping the
                    // last character fires it again. Without a listener, neither callback runs.
                    if (s.length() == number) {
                        onInputListener.onComplete(s.toString());
                    }
                }
            }
        });
        // Added after the row, so it lies on top and receives the touches.
        addView(inputEt, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // First draw with empty text: box 0 is marked and shows its cursor.
        showInput();
    }

    /**
     * Any value other than the three cases, including TYPE_NUMBER, falls back to the plain number
     * class.
     */
    private static int toInputType(int type) {
        switch (type) {
            case TYPE_NUMBER_PASSWORD:
                return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
            case TYPE_TEXT:
                return InputType.TYPE_CLASS_TEXT;
            case TYPE_TEXT_PASSWORD:
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            default:
                return InputType.TYPE_CLASS_NUMBER;
        }
    }

    /** The box to fill next, or -1 when all are filled. */
    private int focusIndex() {
        int length = inputEt.getText().length();
        // With 4 boxes, a length of 2 marks box 2, and a length of 4 gives -1.
        return length < number ? length : -1;
    }

    private void showInput() {
        String content = inputEt.getText().toString();
        int focus = focusIndex();
        for (int i = 0; i < number; i++) {
            boxTvs[i].setText(i < content.length() ? String.valueOf(content.charAt(i)) : "");
            boolean focused = i == focus;
            int bg = focused ? focusBackgroundRes : backgroundRes;
            // The drawable is fetched for each box on every redraw, so boxes don't share one
            // instance.
            Drawable drawable = bg == 0 ? null : ContextCompat.getDrawable(getContext(), bg);
            boxes[i].setBackground(drawable);
            // Resetting the visibility here moves the cursor to the new box at once, whatever
            // phase the blink is in.
            cursors[i].setVisibility(focused ? VISIBLE : INVISIBLE);
            underlines[i].setBackgroundColor(focused ? underlineFocusColor
                    : underlineDefaultColor);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The first toggle comes after one period; the runnable then keeps rescheduling itself.
        postDelayed(blinkRunnable, CURSOR_BLINK_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the runnable stops its self-reposting loop; attaching again restarts it.
        removeCallbacks(blinkRunnable);
        super.onDetachedFromWindow();
    }

    /**
     * Scales by the display density, and the cast truncates: 40dp at density 1.5 gives 60px.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
