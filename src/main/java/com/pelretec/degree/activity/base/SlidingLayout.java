package com.pelretec.degree.activity.base;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Root of every TitleActivity screen: sliding the content panel to the right closes the screen.
 * The slide can be switched off, e.g. for screens whose content scrolls sideways.
 */
public class SlidingLayout extends SlidingPaneLayout {

    private boolean slideDisabled = false;

    public SlidingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * While disabled, touches are left to the children and never start a slide.
     */
    public void disableSlide(boolean disable) {
        slideDisabled = disable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (slideDisabled) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (slideDisabled) {
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
