package com.pelretec.degree.common.ui.util;

import android.content.Context;

public class ScreenUtil {

    /**
     * Converts dp to whole pixels for the context's screen density, rounded to nearest: 15dp is
     * 30px at density 2.0 and 23px at density 1.5.
     */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
