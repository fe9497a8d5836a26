/*
 * A horizontal stepper built in code from a minus image, a centred number and a plus image, with
 * the value kept in number between min and max. Values come from XML attributes or the setters.
 * Every change goes through render, which clamps number into range, disables the button at a
 * reached bound and shows the value. Only button taps report to the listener, and only when the
 * stepped value was already in range before clamping.
 */
package com.pelretec.degree.common.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelretec.degree.R;
import com.pelretec.degree.common.ui.util.ScreenUtil;

public class NumberPicker extends LinearLayout implements View.OnClickListener {

    /**
     * 最大值
     */
    private int max = 100;

    /**
     * 最小值
     */
    private int min = 0;

    /**
     * 当前值
     */
    private int number = 0;

    private OnNumberChangeListener listener;

    private ImageView left, right;

    private TextView text;

    public NumberPicker(Context context) {
        super(context);
        init(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read before init so the first render already uses them; an attribute that
        // is not set keeps the field default.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NumberPicker);
        max = typedArray.getInt(R.styleable.NumberPicker_numberPickerMax, max);
        min = typedArray.getInt(R.styleable.NumberPicker_numberPickerMin, min);
        number = typedArray.getInt(R.styleable.NumberPicker_numberPickerDefault, number);
        typedArray.recycle();
        init(context);
    }

    private void init(Context context) {
        int padding;
        int textWidth;
        int imageWidth;
        // In the layout editor these sizes are used as raw pixels instead of going through
        // ScreenUtil.dp2px.
        if (this.isInEditMode()) {
            padding = 8;
            textWidth = 40;
            imageWidth = 26;
        } else {
            padding = ScreenUtil.dp2px(context, 8);
            textWidth = ScreenUtil.dp2px(context, 40);
            imageWidth = ScreenUtil.dp2px(context, 26);
        }
        this.setOrientation(HORIZONTAL);

        left = new ImageView(context);
        right = new ImageView(context);

        left.setBackgroundResource(R.drawable.common_number_chooser_left);
        left.setImageResource(R.drawable.common_selector_number_chooser_sub_btn);
        left.setPadding(padding, padding, padding, padding);

        right.setBackgroundResource(R.drawable.common_number_chooser_right);
        right.setImageResource(R.drawable.common_selector_number_chooser_add_btn);
        right.setPadding(padding, padding, padding, padding);

        text = new TextView(context);
        text.setText(String.valueOf(number));
        text.setBackgroundResource(R.drawable.common_number_chooser_center);
        text.setWidth(textWidth);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(0xFF7C7C7C);

        LinearLayout.LayoutParams layoutParams;
        layoutParams = new LinearLayout.LayoutParams(imageWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(left, layoutParams);

        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(text, layoutParams);

        layoutParams = new LinearLayout.LayoutParams(imageWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(right, layoutParams);

        left.setOnClickListener(this);
        right.setOnClickListener(this);

        // The first render clamps a start value that is out of range: a default of 120 with max
        // 100 is shown as 100.
        render();
    }

    public void setOnNumberChangeListener(OnNumberChangeListener listener) {
        this.listener = listener;
    }

    public void setMax(int max) {
        this.max = max;
        render();
    }

    public void setMin(int min) {
        this.min = min;
        render();
    }

    /**
     * Does not call the listener, and render clamps the value, so getNumber can return something
     * other than what was passed.
     */
    public void setNumber(int number) {
        this.number = number;
        render();
    }

    public int getNumber() {
        return number;
    }

    @Override
    public void onClick(View v) {
        // Any clicked view other than left counts as the plus button, since only left and right
        // have this listener.
        if (v == left) {
            number--;
        } else {
            number++;
        }
        // checkRange returns false when it had to clamp. At max 100, a step to 101 is pulled back
        // to 100 and no change is reported. An in-range step reports the new value before render
        // updates the text.
        if (checkRange()) {
            if (listener != null) {
                listener.onNumberChange(number);
            }
        }
        render();
    }

    private void render() {
        // Clamps first so the enabled states compare against the final value; a button is disabled
        // exactly when number equals its bound.
        checkRange();
        right.setEnabled(number != max);
        left.setEnabled(number != min);
        text.setText(String.valueOf(number));
    }

    /**
     * 检查number是否在min, max之间
     * 
     * @return true是 false否
     */
    private boolean checkRange() {
        if (number > max) {
            number = max;
        } else if (number < min) {
            number = min;
        } else {
            return true;
        }
        return false;
    }

    /**
     * OnNumberChangeListener 数值变化时的监听
     */
    public interface OnNumberChangeListener {

        void onNumberChange(int number);

    }

}
