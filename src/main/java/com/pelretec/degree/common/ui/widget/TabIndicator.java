/*
 * A strip with one equal-width child for each ViewPager page, where only the first child is
 * coloured. As the pager scrolls, the strip's content is scrolled so the coloured child slides
 * under the current page's slot. setup must be called after the pager has its adapter. It installs
 * its own page listener on the pager and forwards each callback to the one passed in.
 */
package com.pelretec.degree.common.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class TabIndicator extends LinearLayout {

    public TabIndicator(Context context) {
        super(context);
        this.setOrientation(HORIZONTAL);
    }

    public TabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(HORIZONTAL);
    }

    public void setup(ViewPager viewPager, final ViewPager.SimpleOnPageChangeListener onPageChangeListener) {
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            View view = new View(getContext());
            // Zero width with weight 1 splits the strip's width evenly among the pages.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;
            view.setLayoutParams(layoutParams);
            if (i == 0) {
                view.setBackgroundColor(0xFF009BFF);
            } else {
                view.setBackgroundColor(0x00000000);
            }
            this.addView(view);
        }
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                int itemWidth = TabIndicator.this.getWidth() / TabIndicator.this.getChildCount();
                // A negative scroll moves the content right. With width 300 and 3 pages, itemWidth
                // is 100; page 1 halfway to page 2 gives scrollTo(-150), so the coloured child is
                // drawn 150 px from the left.
                TabIndicator.this.scrollTo((int) (-itemWidth * positionOffset) - position * itemWidth, 0);
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (onPageChangeListener != null) {
                    onPageChangeListener.onPageScrollStateChanged(state);
                }
            }

        });
    }
}
