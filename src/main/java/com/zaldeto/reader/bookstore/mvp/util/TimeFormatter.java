/*
 * Formats millisecond timestamps for display: formatUpdateTime yields a relative phrase from
 * string resources and falls back to a plain date for old times, while formatDate yields an
 * absolute date and time. Both use the device's default calendar and time zone.
 */
package com.zaldeto.reader.bookstore.mvp.util;

import android.content.Context;

import com.zaldeto.reader.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeFormatter {

    private static final long ONE_DAY_MILLIS = 86400000L;

    /**
     * timeMillis must be in milliseconds; a null context gives an empty string.
     */
    public static String formatUpdateTime(android.content.Context context, long timeMillis) {
        if (context == null) {
            return "";
        } else {
            String timeStr = "";
            long now = System.currentTimeMillis();
            long before = now - timeMillis;
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeMillis);
            int book_year = calendar.get(Calendar.YEAR);
            int book_day = calendar.get(Calendar.DAY_OF_YEAR);
            calendar.setTimeInMillis(now);
            int now_year = calendar.get(Calendar.YEAR);
            int now_day = calendar.get(Calendar.DAY_OF_YEAR);
            // The same calendar day takes precedence over elapsed time: under 5 minutes gives one
            // fixed phrase, under 59 minutes the minute count, and otherwise whole hours. A
            // timestamp later today gives a negative before and lands in the first branch.
            if (book_year == now_year && book_day == now_day) {
                if (before < 300000L) {
                    timeStr = context.getString(R.string.tv_book_detail_activity_update_five_minute);
                } else if (before < 3540000L) {
                    timeStr = context.getString(R.string.tv_book_detail_activity_update_fifty_nine_minute, new Object[]{Long.valueOf(before / 60000L)});
                } else {
                    long hour = before / 3600000L;
                    // Between 59 and 60 minutes the division gives 0, so the count is raised to 1.
                    if (hour == 0L) {
                        hour = 1L;
                    }

                    timeStr = context.getString(R.string.tv_book_detail_activity_update_hour_age, new Object[]{Long.valueOf(hour)});
                }
            } else if (before < ONE_DAY_MILLIS) {
                long hour = before / 3600000L;
                if (hour == 0L) {
                    hour = 1L;
                }

                timeStr = context.getString(R.string.tv_book_detail_activity_update_hour_age, new Object[]{Long.valueOf(hour)});
            } else if (before < 604800000L) {
                timeStr = context.getString(R.string.tv_book_detail_activity_update_day_age, new Object[]{Long.valueOf(before / ONE_DAY_MILLIS)});
            } else if (before < 2419200000L) {
                timeStr = context.getString(R.string.tv_book_detail_activity_update_week_age, new Object[]{Long.valueOf(before / 604800000L)});
            } else if (before < 15552000000L) {
                // 28 to 179 days count in 30-day months, e.g. 35 days gives 1; 28 or 29 days
                // divide to 0 and are raised to 1.
                long month = before / 2592000000L;
                timeStr = context.getString(R.string.tv_book_detail_activity_update_month_age, new Object[]{Long.valueOf(month == 0L ? 1L : month)});
            } else if (before < 31104000000L) {
                // 180 to 359 days share one fixed phrase; 360 days or more fall through to a
                // yyyy-MM-dd date.
                timeStr = context.getString(R.string.tv_book_detail_activity_update_half_a_year_age);
            } else {
                SimpleDateFormat simpleDateformat = new SimpleDateFormat("yyyy-MM-dd");
                timeStr = simpleDateformat.format(new Date(timeMillis));
            }

            return timeStr;
        }
    }

    public static String formatDate(long timeMillis) {
        String timeStr = "";
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        int book_year = calendar.get(Calendar.YEAR);
        calendar.setTimeInMillis(System.currentTimeMillis());
        int now_year = calendar.get(Calendar.YEAR);
        // Dates in the current year omit the year; both patterns put two spaces before the time.
        SimpleDateFormat sdf = book_year == now_year ? new SimpleDateFormat("MM-dd  HH:mm") : new SimpleDateFormat("yyyy-MM-dd  HH:mm");
        timeStr = sdf.format(new Date(timeMillis));
        return timeStr;
    }
}
