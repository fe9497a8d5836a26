/*
 * Static text and number helpers: MD5 hex digests, UTF-8 URL coding, relative time labels, counts
 * written with the 万 unit, photo URLs chosen by screen density, and character and digit checks.
 * Most methods are independent pure functions. The photo URL templates are picked once, when the
 * class loads, from the configured environment.
 */
package com.pelretec.degree.common.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.pelretec.degree.R;
import com.pelretec.degree.base.BaseApplication;
import com.pelretec.degree.base.Config;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class TextUtil {

    public final static long MILLSECORD_PER_SECOND = 1000;
    public final static long MINITUE_PER_HOUR = 60;

    private static String PHOTO_BIG;
    private static String PHOTO_SMALL;

    static {
        // Runs once, when the class loads, so changing the environment later does not change the
        // photo templates; %1$s is replaced by the picture id.
        if (Config.getEnv() == Config.Env.ONLINE) {
            PHOTO_BIG = "http://photos.example/pic/item/%1$s.jpg";
            PHOTO_SMALL = "http://photos.example/abpic/item/%1$s.jpg";
        } else {
            PHOTO_BIG = "http://dev-photos.example:8400/pic/item/%1$s.jpg";
            PHOTO_SMALL = "http://dev-photos.example:8400/abpic/item/%1$s.jpg";
        }
    }

    /**
     * Returns true when nothing remains after removing every non-word character and every
     * underscore, so an empty string also counts as punctuation.
     */
    public static boolean isPunctuation(String str) {
        return TextUtils.isEmpty(str.replaceAll("\\W", "").replaceAll("_", ""));
    }

    public static String md5(String plainText) {
        try {

            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII input hashes the bytes of
            // that encoding.
            byte[] b = md.digest(plainText.getBytes());
            int i;
            StringBuffer buf = new StringBuffer();
            // Each digest byte becomes two lowercase hex digits, giving 32 characters for MD5; for
            // example byte 0x0a becomes 0x10a, whose hex "10a" loses its first digit to give "0a".
            for (int offset = 0; offset < b.length; offset++) {
                // set bit 8 so the hex string always has two digits after the leading "1"
                i = b[offset] & 0xff | 0x100;
                buf.append(Integer.toHexString(i).substring(1));
            }
            return buf.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public final static String encode(String content) {
        try {
            // A null input returns null. UTF-8 is always supported, so the checked exception is
            // only wrapped.
            return content == null ? null : URLEncoder.encode(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public final static String decode(String content) {
        try {
            return content == null ? null : URLDecoder.decode(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static String getDuration(Context context, long time) {
        String s = null;
        // Values with fewer than 13 digits are taken as seconds and scaled to milliseconds; for
        // example 1500000000 becomes 1500000000000.
        if (String.valueOf(time).length() < 13) {
            time = time * MILLSECORD_PER_SECOND;
        }
        Date targetDate = new Date(time);
        final long curTime = DateUtils.getApproximateServerTime().getTime();
        // The elapsed time is measured against the approximate server time, not the device clock.
        long durTimeInSec = (curTime - time) / MILLSECORD_PER_SECOND;
        long durTimeInMin = durTimeInSec / 60;
        // A time in the future, which can happen when the clocks differ, is labelled with the
        // literal string rather than a resource.
        if (durTimeInSec < 0) {
            s = "刚刚";
        } else {
            final Calendar targetCalendar = Calendar.getInstance();
            targetCalendar.setTime(targetDate);
            final Calendar currentCalendar = Calendar.getInstance();
            currentCalendar.setTimeInMillis(curTime);
            if (durTimeInSec < 60) {
                // A zero difference is shown as 1 second ago, so the label never says 0 seconds.
                if (durTimeInSec == 0) {
                    durTimeInSec = 1;
                }
                s = context.getString(R.string.n_second_ago, durTimeInSec);
            } else if (durTimeInMin < MINITUE_PER_HOUR) {
                // For example, 90 seconds gives durTimeInMin 1, which is shown as one minute ago.
                s = context.getString(R.string.n_minitue_ago, durTimeInMin);
            } else if (durTimeInMin < 24 * MINITUE_PER_HOUR
                    && currentCalendar.get(Calendar.DAY_OF_MONTH) == targetCalendar
                            .get(Calendar.DAY_OF_MONTH)) {
                // Clock time is used only when the time is under 24 hours ago and on the same day
                // of the month; otherwise the month and day are shown.
                s = formatTime(targetDate);
            } else {
                s = formatDate(targetDate);
            }
        }
        return s;
    }
    
    /**
     * 把数字转成字符串，1000以下就是数字本身的字符串，以上就是以万为单位
     */
    public static String getNumber(long num) {
        String numStr = String.valueOf(num);
        int lenght = numStr.length();
        // Examples: 1234 gives "0.1万", 12345 gives "1.2万", and 123456 gives "12万". The digits
        // after the kept ones are cut off, not rounded.
        if (lenght >= 4) {
            if (lenght < 5) {
                numStr = "0." + numStr.substring(0, lenght - 3) + "万";
            } else if (lenght < 6) {
                numStr = numStr.substring(0, lenght - 4) + "." + numStr.substring(lenght - 4, lenght - 3) + "万";
            } else {
                numStr = numStr.substring(0, lenght - 4) + "万";
            }
        }

        return numStr;
    }

    private static String formatTime(Date time) {
        return format("HH:mm", time);
    }

    private static String formatDate(Date time) {
        return format("MM-dd", time);
    }

    private static String format(String format, Date time) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(time);
    }

    public static String getPicDependsHdpi(String pid) {
        return getPicDependsDpi(pid, DisplayMetrics.DENSITY_HIGH);
    }

    /**
     * Screens at or below smallDPI get the small picture. getPicDependsHdpi uses the hdpi
     * density.
     */
    public static String getPicDependsDpi(String pid, int smallDPI) {
        // The density is read from the application resources on each call, not from the caller's
        // context.
        int density = BaseApplication.getApplication().getResources().getDisplayMetrics().densityDpi;
        return (density <= smallDPI) ? getSmallPic(pid) : getBigPic(pid);
    }

    /**
     * An empty or null pid gives an empty string instead of a URL template holding nothing.
     */
    public static String getSmallPic(String pid) {
        return TextUtils.isEmpty(pid) ? "" : String.format(PHOTO_SMALL, pid);
    }

    public static String getBigPic(String pid) {
        return TextUtils.isEmpty(pid) ? "" : String.format(PHOTO_BIG, pid);
    }

    public static boolean isNumeric(String str) {
        // The pattern allows zero digits, so an empty string counts as numeric.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher matcher = pattern.matcher(str);
        if (!matcher.matches()) {
            return false;
        }
        return true;
    }

    private static boolean isNotEmojiCharacter(char codePoint) {
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA)
                || (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
                || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
                || ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }

    /**
     * Works on single char values, so each half of a surrogate pair falls outside the accepted
     * ranges and a supplementary character such as an emoji becomes two squares.
     */
    public static String filterEmoji(String source) {
        StringBuilder buf = new StringBuilder();
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (isNotEmojiCharacter(codePoint)) {
                buf.append(codePoint);
            } else {
                // Each rejected char is replaced with a white square, so the output has the same
                // length as the input.
                buf.append('\u25A1');
            }
        }
        return buf.toString();
    }

    /**
     * Index 0 holds "十" so that 10 and the tens can reuse it. For example, 7 gives "七", 15 gives
     * "十五", 25 gives "二十五" and 30 gives "三十".
     */
    public static String twoBitNumberToChinese(int number) {
        String[] chineseNum = new String[] {
                "十", "一", "二", "三", "四", "五", "六", "七", "八", "九"
        };
        if (number == 10) {
            return chineseNum[0];
        }
        // For single digits substring(1) is empty, so this test fails and the number<10 branch
        // handles them.
        if (String.valueOf(number).substring(1).equals("0")) {
            return chineseNum[number / 10] + "十";
        } else if (number < 10) {
            return chineseNum[number];
        }
        // Numbers from 11 to 19 drop the leading digit, so 15 is only the ten character followed
        // by five.
        return (number < 20 ? "" : chineseNum[number / 10]) + chineseNum[0]
                + chineseNum[Integer.parseInt(String.valueOf(number).substring(1))];
    }

    public static String countIntToString(int num) {
        String s;
        if (num < 10000) {
            s = Integer.toString(num);
        } else {
            // Integer division truncates to tenths of ten thousand: 12345 gives 12 thousands, so
            // "1.2万", and 10000 gives "1.0万".
            int thousands = num / 1000;
            double tenThousands = thousands / 10.0;
            s = Double.toString(tenThousands) + "万";
        }
        return s;
    }
    
    /**
     * Counts above 99 are capped at "99" so the badge text never exceeds two digits.
     */
    public static String getMessageCountString(int count) {
        return (count > 99) ? "99" : "" + count;
    }

    /**
     * A null view is ignored, and a count of zero or less hides the badge.
     */
    public static void refreshMessageCountView(TextView view, int count) {
        if (view != null) {
            if (count > 0) {
                view.setVisibility(View.VISIBLE);
                view.setText(getMessageCountString(count));
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }
    

}
