/*
 * Turns a "yyyyMMddHHmmss" timestamp into a relative label in Chinese: seconds, minutes, hours or
 * days ago. Beyond ten days it gives a yyyy-MM-dd date.
 */
package com.garvirel.android.news.tool;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class TimeTransferUtil {
    /**
     * The units are in seconds, to match the elapsed time that getTime computes.
     */
    private final long minute = 60;// 1分钟 60秒
    private final long hour = 60 * 60;// 1小时
    private final long day = 60 * 60 * 24;// 24小时

    private static TimeTransferUtil instance;

    public TimeTransferUtil() {
    }

    /**
     * The instance is created on the first call and reused afterward.
     */
    public static TimeTransferUtil getInstance() {
        if (instance == null) {
            instance = new TimeTransferUtil();
        }
        return instance;
    }

    /**
     * Example: a time 5400 seconds ago is at least an hour and under a day, so 5400 / 3600 gives
     * "1小时前". Exactly 864000 seconds still counts as "10天前", because the bound is inclusive.
     */
    public String getTime(String time) {
        String last_time = "";
        long pass_time;
        long createTime =calculateTime(time);
        // System.currentTimeMillis()取得的时间是精确到毫秒,passTime是指距离今多少秒
        pass_time = (System.currentTimeMillis() - createTime) / 1000;
        if (pass_time < minute) {
            last_time = pass_time + "秒前";
        } else if (pass_time >= minute && pass_time < hour) {
            last_time = (int) (pass_time / minute) + "分钟前";
        } else if (pass_time >= hour && pass_time < day) {
            last_time = (int) (pass_time / hour) + "小时前";
        } else if (pass_time >= day && pass_time <= day * 10) {
            last_time = (int) (pass_time / day) + "天前";
        } else {
            // createTime is 0 only when parsing failed; the elapsed seconds are then passed to the
            // formatter in its place.
            if(createTime == 0) {
                createTime = pass_time;
            }
            last_time = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                    .format(createTime);
        }
        return last_time;
    }

    /**
     * Returns epoch milliseconds in the default time zone, or 0 when the string does not match the
     * pattern.
     */
    public long calculateTime(String time) {
        long createTime =0;
        try {
            createTime = (new SimpleDateFormat("yyyyMMddHHmmss").parse(time))
                    .getTime();
        } catch (ParseException e) {
        }
        return createTime;
    }

}
