/*
 * Plays a vibration pattern through the system Vibrator, using the application context so no
 * caller context is needed.
 */
package com.pelretec.degree.common.utils;

import android.content.Context;
import android.os.Vibrator;

import com.pelretec.degree.base.BaseApplication;

public class VibrateUtils {

    // 聊天相关的震动
    public static final long[] PATTERN_CHAT = new long[] {
            0, 200, 300, 200
    };

    // 录音的时候超时的震动
    public static final long[] VOICE_OUT_TIME = new long[] {
            0, 500, 200, 500
    };

    // 开始震动
    public static void Vibrate(long[] pattern, int repeat) {
        Vibrator vib = (Vibrator) BaseApplication.getApplication().getSystemService(
                Context.VIBRATOR_SERVICE);
        // The pattern alternates off and on durations in milliseconds, and repeat is the index to
        // loop from, with -1 playing once.
        vib.vibrate(pattern, repeat);
    }

}
