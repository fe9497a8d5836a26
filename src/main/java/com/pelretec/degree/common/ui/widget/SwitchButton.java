/*
 * A two-state switch made from an inflated layout: a container whose background shows the state,
 * and a cursor image that sits at its left end (off) or right end (on). A tap anywhere toggles it;
 * the cursor can also be dragged, and on release it snaps to one side. onLayout captures the
 * position bounds, which the touch listener and the move logic share through the cursor_* and bg_*
 * fields. A state change runs changeChecked, then cursorMove, which calls the listener and swaps
 * the background only when the state differs, then layoutCursor and a slide animation.
 */
package com.pelretec.degree.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelretec.degree.R;

public class SwitchButton extends FrameLayout implements View.OnClickListener {
    /**
     * The cursor's animation duration in milliseconds.
     */
    private static final int ANIMATION_DURATION = 100;
    /**
     * Values for currentFlag, which mirrors the requested state and lets cursorMove pick the
     * animation direction.
     */
    private static final int FLAG_MOVE_TRUE = 1;
    private static final int FLAG_MOVE_FALSE = 2;
    private Animation animation;
    private OnCheckedChangeListener onCheckedChangeListener;
    private RelativeLayout container;

    // 背景图的left,right
    private int bg_left;
    private int bg_right;
    /**
     * The container's left padding, used as the gap between the cursor and both ends of the
     * background.
     */
    private int margin;

    /** 开关按钮 */
    private ImageView iv_switch_cursor;

    // 游标left,right
    private int cursor_left;
    private int cursor_top;
    private int cursor_right;
    private int cursor_bottom;
    /**
     * Half of the cursor's measured width; layoutCursor uses it as the cursor's laid-out width.
     */
    private int cursor_width;

    // 默认真
    private boolean isChecked = true;
    /**
     * 当前标识位 默认true
     */
    private int currentFlag = FLAG_MOVE_TRUE;

    public SwitchButton(Context context) {
        super(context);
        initView(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are laid out on every pass, and the cursor is put back on its side after them.
        // Bounds are captured only when the layout actually changed. Until the first layout,
        // bg_left and bg_right stay 0 and cursorMove does nothing.
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            bg_left = container.getLeft();
            bg_right = container.getRight();
            margin = container.getPaddingLeft();

            cursor_left = iv_switch_cursor.getLeft();
            cursor_top = iv_switch_cursor.getTop();
            cursor_right = iv_switch_cursor.getRight();
            cursor_bottom = iv_switch_cursor.getBottom();
            cursor_width = iv_switch_cursor.getMeasuredWidth() / 2;
        }
        layoutCursor();
    }

    @Override
    public void onClick(View v) {
        changeChecked(!isChecked, ANIMATION_DURATION);
    }

    private void initView(Context context) {
        setOnClickListener(this);

        View view = LayoutInflater.from(context).inflate(R.layout.common_vw_switch_button, this);
        container = (RelativeLayout) view.findViewById(R.id.container);
        iv_switch_cursor = (ImageView) container.findViewById(R.id.cursor);
        // The listener returns true for every event, so touches on the cursor are consumed here,
        // and taps on it are detected by hand on release.
        iv_switch_cursor.setOnTouchListener(new OnTouchListener() {
            int lastX, downX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // downX stays fixed for the tap test on release, while lastX moves with each
                    // event.
                    lastX = downX = (int) event.getRawX();
                    cursor_left = v.getLeft();
                    cursor_top = v.getTop();
                    cursor_right = v.getRight();
                    cursor_bottom = v.getBottom();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int dx = (int) event.getRawX() - lastX;

                    // The cursor follows the finger by the change since the previous event,
                    // clamped so it stays margin pixels inside the background on both sides.
                    cursor_left = v.getLeft() + dx;
                    cursor_right = v.getRight() + dx;
                    if (cursor_left <= bg_left + margin) {
                        cursor_left = bg_left + margin;
                        cursor_right = cursor_left + v.getWidth();
                    }
                    if (cursor_right >= bg_right - margin) {
                        cursor_right = bg_right - margin;
                        cursor_left = cursor_right - v.getWidth();
                    }

                    // 设置View在父布局中的位置
                    v.layout(cursor_left, cursor_top, cursor_right, cursor_bottom);
                    // lastX is updated only after the layout, so the next step is measured from
                    // this event.
                    lastX = (int) event.getRawX();
                    break;
                case MotionEvent.ACTION_CANCEL:
                    calculateIscheck();
                    break;
                case MotionEvent.ACTION_UP:
                    float rawX = event.getRawX();
                    // 如果x轴偏移量 小于10
                    if (Math.abs(downX - rawX) < 10) {
                        onClick(SwitchButton.this);
                    } else {
                        calculateIscheck();
                    }
                    break;
                }
                return true;
            }

        });
    }

    private void calculateIscheck() {
        // Compares the cursor's centre (cursor_left plus half its width) with half the background
        // width. With a 100 px background and a 40 px cursor at left 25, the centre is 45, which
        // is not past 50, so the switch turns off.
        float bg_center = (float) ((bg_right - bg_left) / 2.0);
        float cursor_center = (float) ((cursor_right - cursor_left) / 2.0);
        // 如果开关按钮中心点小于背景中心点 则是关
        if (cursor_left + cursor_center <= bg_center) {
            changeChecked(false, ANIMATION_DURATION);
        } else {
            changeChecked(true, ANIMATION_DURATION);
        }
    }

    /**
     * Only sets the flag; cursorMove handles the listener and the background.
     */
    private void changeChecked(boolean isChecked, int duration) {
        if (isChecked) {
            currentFlag = FLAG_MOVE_TRUE;
        } else {
            currentFlag = FLAG_MOVE_FALSE;
        }
        cursorMove(isChecked, duration);
    }

    /** 游标移动动画 */
    private void cursorMove(boolean checked, int duration) {
        animation = null;
        if (bg_right != 0 || bg_left != 0) {
            if (currentFlag == FLAG_MOVE_TRUE) {
                // layoutCursor lays the cursor out at its end point, and the animation starts
                // offset back to where it was. With bg_right 100, margin 4 and cursor_right 50,
                // toX is 46, so the cursor slides in from 46 px left of its new spot.
                int toX = bg_right - margin - cursor_right;
                animation = new TranslateAnimation(-toX, 0.0f, 0.0f, 0.0f);
            } else {
                // The mirror case: with cursor_left 50, bg_left 0 and margin 4, the cursor is laid
                // out at left 4 and slides in from 46 px to the right.
                int toX = cursor_left - bg_left - margin;
                animation = new TranslateAnimation(toX, 0.0f, 0.0f, 0.0f);
            }
            animation.setDuration(duration);
            // The cursor is laid out at its end point below and drawn moving there from where it
            // was, so its layout bounds (where it takes touches) match where it is drawn.
            animation.setFillAfter(true);
            animation.setInterpolator(new LinearInterpolator());

            // setChecked assigns isChecked before reaching this point, so this test is false for
            // it and setChecked never calls the listener.
            if (isChecked() != checked) {
                isChecked = checked;
                if (onCheckedChangeListener != null) {
                    onCheckedChangeListener.onCheckedChanged(isChecked);
                }
                changeBackground();
            }
            layoutCursor();
            iv_switch_cursor.startAnimation(animation);
        }
    }

    /**
     * 布局游标位置
     */
    private void layoutCursor() {
        // On puts the cursor at the right end inside the margin, off puts it at the left end; the
        // top and bottom from the last layout or touch are reused.
        if (isChecked) {
            cursor_left = bg_right - cursor_width - margin;
            cursor_right = cursor_left + cursor_width;
        } else {
            cursor_left = bg_left + margin;
            cursor_right = cursor_left + cursor_width;
        }
        iv_switch_cursor.layout(cursor_left, cursor_top, cursor_right, cursor_bottom);
    }

    /**
     * 改变背景
     */
    private void changeBackground() {
        if (isChecked) {
            container.setBackgroundResource(R.drawable.common_message_switch_button_bg_open);
        } else {
            container.setBackgroundResource(R.drawable.common_message_switch_button_bg_off);
        }
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        // The background is changed here because cursorMove sees no state change and skips it.
        // Before the first layout no animation runs, and onLayout places the cursor later.
        this.isChecked = isChecked;
        changeBackground();
        changeChecked(isChecked, ANIMATION_DURATION);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(boolean isChecked);
    }

}
