/*
 * Draws an adjustable chart with a fixed y axis, evenly spaced y labels and horizontal dividers,
 * and one column per data point, each holding a top label, a vertical seek bar and a bottom label.
 * init inflates the layout, applies defaults and then XML attributes, and builds the y axis once
 * from max and min. putContent then creates or refreshes the columns. Seek bar progress runs from
 * 0 to max minus min, so values are shifted by min going in and coming out. User drags reach the
 * listener as the shifted value and the column index.
 */
package com.renrevia.renrevia.page.widget.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.obririx.tools_base.util.DensityUtil;
import com.obririx.tools_base.util.LogUtil;
import com.renrevia.renrevia.R;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class EqAdjustView extends ConstraintLayout {

    private TextView x1Tv, x1BottomTv;
    private View topLineView;
    private View yView, xView;
    private TextView yMaxTv, yMinTv;
    private ConstraintLayout yCL, dividerCl;
    private LinearLayout contentLL;
    private TextView[] xAxisTvs, xAxisBottomTvs;
    /**
     * One entry per column, all sized by putContent to the shorter of its two input arrays.
     */
    private VerticalSeekBar[] contentSeekBar;

    /**
     * Pixel sizes, colors and drawable resource ids; defaultAttrs sets them first and XML
     * attributes may override them.
     */
    private int axisTextSize, axisTextColor, axisLength, horizontalDividerBg, axisColor;
    private int progressDrawable, progressThumb;

    /**
     * Value range of every seek bar; a bar's progress p stands for the value p + min.
     */
    private int max, min;
    private boolean changeProgressEnable;

    /**
     * Copies of the last values passed to putContent; their lengths decide whether columns are
     * rebuilt.
     */
    private float[] xAxisValues, contentValues;

    private OnSeekBarChangeListener onCustomSeekBarChangeListener;

    /**
     * Receives user changes to a column's value, already shifted back into the min to max range.
     */
    public interface OnSeekBarChangeListener {
        void onProgressChanged(float progress, int position);

        void onStopTrackingTouch();
    }

    public EqAdjustView(Context context) {
        super(context);
        init(context, null);
    }

    public EqAdjustView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EqAdjustView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public EqAdjustView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    /**
     * Only the first min(xAxisValues.length, contentValues.length) entries are used; extra entries
     * in the longer array are ignored.
     */
    public void putContent(float[] xAxisValues, float[] contentValues) {
        int length = Math.min(xAxisValues.length, contentValues.length);

        // Stays true when the column count changed or on the first call, so new column views must
        // be built; otherwise the existing views are updated in place.
        boolean eqInit = true;

        // x轴
        if (this.xAxisValues == null || this.xAxisValues.length != length) {
            this.xAxisValues = new float[length];
            xAxisTvs = new TextView[length];
            xAxisBottomTvs = new TextView[length];
        } else {
            eqInit = false;
        }
        // 内容
        if (this.contentValues == null || this.contentValues.length != length) {
            this.contentValues = new float[length];
            contentSeekBar = new VerticalSeekBar[length];
            contentLL.removeAllViews();
        }

        for (int i = 0; i < length; i++) {
            this.xAxisValues[i] = xAxisValues[i];
            String xAxisFormat = parseXAxisText(this.xAxisValues[i]);

            this.contentValues[i] = contentValues[i];

            // Each column is a vertical LinearLayout: top label, seek bar taking the leftover
            // height, bottom label, with both labels showing the same text.
            if (eqInit) {
                LinearLayout parentLL = new LinearLayout(getContext());
                parentLL.setOrientation(LinearLayout.VERTICAL);
                xAxisTvs[i] = initXAxisTv(xAxisFormat, parentLL, i, length);
                contentSeekBar[i] = initVerticalSeekBar(parentLL, i, length, this.contentValues[i]);
                xAxisBottomTvs[i] = initXAxisTv(xAxisFormat, parentLL, i, length);

                // Width 0 with weight 1 splits contentLL's width equally between the columns.
                LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                parentParams.weight = 1;
                contentLL.addView(parentLL, parentParams);
            } else {
                xAxisTvs[i].setText(xAxisFormat);
                xAxisBottomTvs[i].setText(xAxisFormat);
                // Refreshes a column without rebuilding it, clamping the value into the bar's
                // range the same way as at creation.
                contentSeekBar[i].setProgressAndThumb(getProgress(this.contentValues[i],
                        contentSeekBar[i].getMax()));
            }
        }
    }

    /**
     * Shared by every column's seek bar; the column is found by matching the bar's tag, which
     * initVerticalSeekBar sets to its index.
     */
    private final SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Ignores programmatic changes such as setProgressAndThumb from putContent, so the
            // listener only hears user drags.
            if (!fromUser) {
                return;
            }
            LogUtil.e("progress : " + progress);
            // Shifts progress back into the value range; with min -6, progress 9 gives 3, reported
            // as 3.0 after scaling to one decimal place.
            BigDecimal bd = new BigDecimal(progress + min);
            for (int i = 0; i < contentSeekBar.length; i++) {
                if (contentSeekBar[i].getTag() == seekBar.getTag()) {
                    if (onCustomSeekBarChangeListener != null) {
                        onCustomSeekBarChangeListener.onProgressChanged(
                                bd.setScale(1, RoundingMode.HALF_UP).floatValue(), i);
                    }
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (onCustomSeekBarChangeListener != null) {
                onCustomSeekBarChangeListener.onStopTrackingTouch();
            }
        }
    };

    /**
     * The position argument becomes the seek bar's tag, which the shared listener uses to find the
     * column index.
     */
    private VerticalSeekBar initVerticalSeekBar(LinearLayout parentLL, int position, int length,
                                                float progress) {
        VerticalSeekBar seekBar = new VerticalSeekBar(getContext());
        seekBar.setTag(position);
        // With the defaults max 6 and min -6 the bar spans 0 to 12.
        seekBar.setMax(max - min);
        seekBar.setProgressAndThumb(getProgress(progress, seekBar.getMax()));
        seekBar.setProgressDrawable(ContextCompat.getDrawable(getContext(), progressDrawable));
        seekBar.setThumb(ContextCompat.getDrawable(getContext(), progressThumb));
        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        // Bars are read-only unless the change_progress_enable attribute is true.
        seekBar.setEnabled(changeProgressEnable);
        seekBar.setPadding(0, 0, 0, 0);
        seekBar.setThumbOffset(0);
        seekBar.setDuplicateParentStateEnabled(true);
        LinearLayout.LayoutParams seekBarParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        seekBarParams.gravity = Gravity.CENTER_HORIZONTAL;
        seekBarParams.weight = 1;
        parentLL.addView(seekBar, seekBarParams);
        return seekBar;
    }

    /**
     * Converts a value to bar progress by subtracting min and truncating, then clamps to 0..max;
     * with min -6 and max 12, 3.5 gives 9, -8 gives 0 and 10 gives 12.
     */
    private int getProgress(float progress, int max) {
        int intProgress = (int) (progress - min);
        if (intProgress > max) {
            return max;
        }
        return Math.max(intProgress, 0);
    }

    private TextView initXAxisTv(String xAxisFormat, LinearLayout parentLL, int position,
                                 int length) {
        TextView tv = new TextView(getContext());
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, axisTextSize);
        tv.setTextColor(axisTextColor);
        tv.setText(xAxisFormat);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        parentLL.addView(tv, params);
        return tv;
    }

    /**
     * Values below 1000 show their integer part, others are divided by 1000 and truncated with a
     * "k" suffix; 31.5 gives "31" and 2500 gives "2k".
     */
    private String parseXAxisText(float xAxisValue) {
        if (xAxisValue < 1000) {
            return ((int) xAxisValue) + "";
        } else {
            return ((int) (xAxisValue / 1000)) + "k";
        }
    }

    private void init(Context context, AttributeSet attrs) {
        // The layout is inflated first so findViews can locate its children.
        LayoutInflater.from(context).inflate(R.layout.view_eq_adjust, this);
        // Defaults are applied before attributes are read, so each attribute falls back to its
        // default when absent.
        defaultAttrs(context);

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.eq_adjust);
            axisTextSize = ta.getDimensionPixelSize(R.styleable.eq_adjust_axis_text_size,
                    axisTextSize);
            axisTextColor = ta.getColor(R.styleable.eq_adjust_axis_text_color, axisTextColor);
            axisLength = ta.getDimensionPixelSize(R.styleable.eq_adjust_axis_length, axisLength);
            axisColor = ta.getColor(R.styleable.eq_adjust_axis_color, axisColor);
            progressDrawable = ta.getResourceId(R.styleable.eq_adjust_progress_drawable,
                    progressDrawable);
            progressThumb = ta.getResourceId(R.styleable.eq_adjust_progress_thumb, progressThumb);
            horizontalDividerBg = ta.getColor(R.styleable.eq_adjust_horizontal_divider_bg,
                    horizontalDividerBg);
            max = ta.getInt(R.styleable.eq_adjust_max, max);
            min = ta.getInt(R.styleable.eq_adjust_min, min);

            changeProgressEnable = ta.getBoolean(R.styleable.eq_adjust_change_progress_enable,
                    changeProgressEnable);

            ta.recycle();
        }

        // Runs after attributes are read, so initView and putYAxis use the final max, min, colors
        // and sizes.
        findViews();
        initView();
    }

    private void findViews() {
        x1Tv = findViewById(R.id.tv_x_1);
        x1BottomTv = findViewById(R.id.tv_x_1_b);
        yView = findViewById(R.id.view_y);
        xView = findViewById(R.id.view_x);
        topLineView = findViewById(R.id.line_top);
        yMaxTv = findViewById(R.id.tv_y_max);
        yMinTv = findViewById(R.id.tv_y_min);
        yCL = findViewById(R.id.cl_y);
        dividerCl = findViewById(R.id.cl_divider);
        contentLL = findViewById(R.id.ll_content);
    }

    /**
     * Styles the fixed axis views from the layout and sets the y axis height to axisLength.
     */
    private void initView() {
        x1Tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, axisTextSize);
        x1Tv.setTextColor(axisTextColor);
        x1BottomTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, axisTextSize);
        x1BottomTv.setTextColor(axisTextColor);
        yView.setBackgroundColor(axisColor);
        xView.setBackgroundColor(axisColor);
        ViewGroup.LayoutParams yParams = yView.getLayoutParams();
        yParams.height = axisLength;
        yView.setLayoutParams(yParams);

        topLineView.setBackgroundColor(horizontalDividerBg);
        yMaxTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, axisTextSize);
        yMaxTv.setTextColor(axisTextColor);
        // Top label shows "db " followed by max, bottom label shows min alone.
        yMaxTv.setText("db " + max);
        yMinTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, axisTextSize);
        yMinTv.setTextColor(axisTextColor);
        yMinTv.setText(min + "");

        putYAxis();
    }

    /**
     * Chooses how many inner y labels and dividers to draw between max and min, preferring steps
     * of 4, then 3, then 2, then 1. Defaults give a range of 12, which is even but not above 12,
     * so 5 inner lines, 6 slices, a step of 2, labels 4, 2, 0, -2, -4 at biases 1/6 through 5/6. A
     * range of 28 takes the first branch: 6 inner lines, 7 slices, step 4.
     */
    private void putYAxis() {
        int dataSize = max - min;
        int itemOps = 0;
        if (dataSize > 24 && dataSize % 4 == 0) {
            itemOps = dataSize / 4 - 1;
        } else if (dataSize > 12 && dataSize % 3 == 0) {
            itemOps = dataSize / 3 - 1;
        } else if (dataSize % 2 == 0) {
            //偶数
            itemOps = dataSize / 2 - 1;
        } else {
            //奇数
            itemOps = dataSize - 1;
        }
        int sliceCount = itemOps + 1;
        // Integer division; each branch picks itemOps so dataSize divides evenly by sliceCount.
        int itemSpace = dataSize / sliceCount;
        float itemEqual = 1f / sliceCount;

        for (int i = 0; i < itemOps; i++) {
            addYAxisTv(String.valueOf(max - itemSpace * (i + 1)), itemEqual, i);

            addHorDivider(itemEqual, i);
        }
    }

    /**
     * Places one y label in yCL, right-aligned, at the vertical bias matching its divider so
     * labels line up with divider lines.
     */
    private void addYAxisTv(String value, float itemEqual, int pos) {
        TextView tv = new TextView(getContext());
        tv.setTextColor(axisTextColor);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, axisTextSize);
        tv.setGravity(Gravity.END);
        tv.setText(value);

        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topToTop = 0;
        params.bottomToBottom = 0;
        params.rightToRight = 0;
        // A bias of k/sliceCount between top and bottom constraints puts the view k slices down
        // from the top.
        params.verticalBias = itemEqual * (pos + 1);
        yCL.addView(tv, params);
    }

    /**
     * Adds a 1dp-high line spanning dividerCl's width; a width of 0 with left and right
     * constraints stretches it between them.
     */
    private void addHorDivider(float itemEqual, int pos) {
        View horDivider = new View(getContext());
        horDivider.setBackgroundColor(horizontalDividerBg);
        ConstraintLayout.LayoutParams hdParams = new ConstraintLayout.LayoutParams(
                DensityUtil.dip2px(getContext(), 0),
                DensityUtil.dip2px(getContext(), 1));
        hdParams.topToTop = 0;
        hdParams.bottomToBottom = 0;
        hdParams.leftToLeft = 0;
        hdParams.rightToRight = 0;
        hdParams.verticalBias = itemEqual * (pos + 1);
        dividerCl.addView(horDivider, hdParams);
    }

    /**
     * Text size and axis height are converted from dp to pixels here, so XML attributes read later
     * are also in pixels.
     */
    private void defaultAttrs(Context context) {
        axisTextSize = DensityUtil.dip2px(context, 8);
        axisTextColor = ContextCompat.getColor(getContext(), R.color.white);
        axisLength = DensityUtil.dip2px(context, 203);
        axisColor = ContextCompat.getColor(getContext(), R.color.white);
        progressDrawable = R.drawable.eq_progress_drawable;
        progressThumb = R.mipmap.eq_progress_thumb;
        horizontalDividerBg = ContextCompat.getColor(getContext(), R.color.transparent);
        max = 6;
        min = -6;

        changeProgressEnable = false;
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setOnCustomSeekBarChangeListener(OnSeekBarChangeListener onSeekBarChangeListener) {
        this.onCustomSeekBarChangeListener = onSeekBarChangeListener;
    }

}
