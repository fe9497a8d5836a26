package com.pelretec.degree.common.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pelretec.degree.common.ui.util.ScreenUtil;

/**
 * A row of dots, one per page, centred in the view; the current page's dot has the selected
 * colour. Dots are one diameter apart.
 */
public class PageIndicator extends View {
    private int pageCount;
    private int currentPage;
    private int normalColor = 0x80ffffff;
    private int selectedColor = 0xffffffff;
    /** In pixels. */
    private int radius;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = ScreenUtil.dp2px(context, 3);
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        requestLayout();
        invalidate();
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        invalidate();
    }

    /**
     * ARGB colours of the other dots and of the current page's dot.
     */
    public void setPaintColor(int normalColor, int selectedColor) {
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        invalidate();
    }

    /**
     * Dot radius in dp.
     */
    public void setRadius(int radius) {
        this.radius = ScreenUtil.dp2px(getContext(), radius);
        requestLayout();
        invalidate();
    }

    private int dotsWidth() {
        // pageCount dots of 2r, with a gap of 2r between neighbours
        return pageCount > 0 ? (4 * pageCount - 2) * radius : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = dotsWidth() + getPaddingLeft() + getPaddingRight();
        int height = 2 * radius + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int contentWidth = getWidth() - left - getPaddingRight();
        int contentHeight = getHeight() - top - getPaddingBottom();
        float cx = left + (contentWidth - dotsWidth()) / 2f + radius;
        float cy = top + contentHeight / 2f;
        for (int i = 0; i < pageCount; i++) {
            paint.setColor(i == currentPage ? selectedColor : normalColor);
            canvas.drawCircle(cx, cy, radius, paint);
            cx += 4 * radius;
        }
    }
}
