/*
 * Formats millisecond timestamps for display in three ways: fixed patterns read from string
 * resources, relative labels built from the time elapsed until now, and checks against the current
 * calendar date. The relative and smart formatters choose a branch from the gap to
 * System.currentTimeMillis() or from isThisYear, isToday and isThisMonth. They then hand off to
 * the fixed-pattern formatters or to formatMillis. Calendar and SimpleDateFormat objects are
 * created for each call in the default time zone, and several methods catch exceptions and return
 * an empty string or a default.
 */
package com.zaldeto.baselib.utils;

import android.content.Context;
import android.support.annotation.IntRange;

import com.zaldeto.baselib.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化工具类
 * 功能：将时间戳格式化为各种日期格式
 */
public class TimeUtils {
	/**
	 * 格式化时间为"HH:mm"格式（例如："14:30"）
	 */
	public static String formatHourMinute(Context ctx, long timestamp) {
		Date date = new Date(timestamp);
		// A new SimpleDateFormat on each call means no formatter is shared between threads. The
		// pattern text comes from a string resource.
		SimpleDateFormat formatter = new SimpleDateFormat(ctx.getString(R.string.format_timeutils_HHmm), Locale.getDefault());
		return formatter.format(date);
	}

	/**
	 * 格式化时间为"MM月dd日 HH:mm"格式（例如："11月08日 14:30"）
	 */
	public static String formatMonthDayTime(Context ctx, long timestamp) {
		Date date = new Date(timestamp);
		SimpleDateFormat formatter = new SimpleDateFormat(ctx.getString(R.string.format_timeutils_MMddHHmm), Locale.getDefault());
		return formatter.format(date);
	}

	/**
	 * 格式化时间为"yyyy年MM月dd日 HH:mm"格式（例如："2025年11月08日 14:30"）
	 */
	public static String formatFullDateTime(Context ctx, long timestamp) {
		Date date = new Date(timestamp);
		SimpleDateFormat formatter = new SimpleDateFormat(ctx.getString(R.string.format_timeutils_yyyyMMddHHmm), Locale.getDefault());
		return formatter.format(date);
	}

	/**
	 * 格式化时间显示相对时间
	 * @param millis 时间戳（毫秒）
	 * @return 相对时间文本；时间不早于当前时间时返回"yyyy-MM-dd"
	 */
	public static String formatRelativeTime(Context ctx,long millis) {
		String text = "";
		long nowMillis = System.currentTimeMillis();
		// A timestamp at or after the current time is shown as a plain yyyy-MM-dd date instead of
		// a relative label.
		if (nowMillis - millis <= 0) {
			Date mDate = new Date(millis);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
			text = format.format(mDate);
		} else {
			// 判断是否是小时内
			if (nowMillis - millis < 3600000) {
				// Counts are rounded up by adding one to the truncated quotient. For example, 90
				// seconds gives 90000 / 60000 = 1, shown as 2. A gap of exactly 60 minutes falls
				// through to the next branch.
				int delTaTime = (int) ((nowMillis - millis) / (60 * 1000));
				text = ctx.getString(R.string.date_label_in_onehour_accurate, delTaTime + 1);
			} else {
				// 判断是否是天内
				if (nowMillis - millis < 86400000) {
					int delTaTime = (int) ((nowMillis - millis) / (60 * 60 * 1000));
					text = ctx.getString(R.string.date_label_in_oneday_accurate, delTaTime + 1);
				} else {
					// 七天内
					if (nowMillis - millis < 7 * 86400000) {
						int delTaTime = (int) ((nowMillis - millis) / (1 * 86400000));
						text = ctx.getString(R.string.date_label_in_oneweek_accurate, delTaTime + 1);
					} else {
						if (nowMillis - millis < 4 * 7 * 86400000L) {
							int delTaTime = (int) ((nowMillis - millis) / (7 * 86400000));
							text = ctx.getString(R.string.date_label_oneweek_accurate, delTaTime + 1);
						} else {
							// 一年内
							if (nowMillis - millis < 365 * 86400000L) {
								// Months are counted as 31-day blocks: a 40-day gap gives 40 / 31
								// = 1, shown as 2. Gaps from 28 days up to 365 days take this
								// branch, and anything older gets one fixed label.
								int delTaTime = (int) ((nowMillis - millis) / (31 * 86400000L));
								text = ctx.getString(R.string.date_label_onemonth_accurate, delTaTime + 1);
							} else {
								text = ctx.getString(R.string.date_label_oneyear);
							}
						}
					}
				}
			}
		}
		return text;
	}

	/**
	 * 格式化时间显示最近时间
	 * @param millis 时间戳（毫秒）
	 * @return 一天内显示相对时间，更早显示日期时间
	 */
	public static String formatRecentTime(Context ctx, long millis) {
		String text = "";
		long nowMillis = System.currentTimeMillis();
		// Future timestamps show the full date and time, and gaps under one minute show a fixed
		// label. Gaps under an hour or under a day use the same rounded-up counts as
		// formatRelativeTime. Older times show month, day and time within 365 days, and the full
		// date beyond that.
		if (nowMillis - millis <= 0) {
			text = formatFullDateTime(ctx, millis);
		} else {
			// 判断是否是分钟内
			if (nowMillis - millis < 60000) {
				text = ctx.getString(R.string.date_label_immediate);
			} else {
				// 判断是否是小时内
				if (nowMillis - millis < 3600000) {
					int delTaTime = (int) ((nowMillis - millis) / (60 * 1000));
					text = ctx.getString(R.string.date_label_in_onehour_accurate, delTaTime + 1);
				} else {
					// 判断是否是天内
					if (nowMillis - millis < 86400000) {
						int delTaTime = (int) ((nowMillis - millis) / (60 * 60 * 1000));
						text = ctx.getString(R.string.date_label_in_oneday_accurate, delTaTime + 1);
					} else {
						//判断一年以内
						if (nowMillis - millis < 365 * 86400000L) {
							text = formatMonthDayTime(ctx, millis);
						} else {
							text = formatFullDateTime(ctx, millis);
						}
					}
				}
			}
		}

		return text;
	}

    /**
     * 智能格式化日期时间
     * 今天显示时间，今年的其他日期显示 "MM月dd日 HH:mm"，其他年份显示 "yyyy年MM月dd日 HH:mm"
     * 
     * @param ctx Context用于获取字符串资源
     * @param timestamp 时间戳（毫秒）
     * @return 格式化后的日期时间字符串
     */
    public static String formatDateSmart(Context ctx, long timestamp) {
        String result = "";
        try {
            //判断时间是不是今年
            boolean isThisYear = isThisYear(timestamp);
            if (isThisYear) {
                //判断是不是今天
                boolean isToday = isToday(timestamp);
                if (isToday) {
                    //今天显示时间
                    result = formatHourMinute(ctx, timestamp);
                }else{
                    //今年不是今天显示日期
                    result = formatMonthDayTime(ctx, timestamp);
                }
            } else {
                result = formatFullDateTime(ctx, timestamp);//今年之前完整时间
            }
        } catch (Exception ignored) { }
        return result;
    }

    /**
     * 智能格式化日期
     * 今天显示"今天"，本月的其他日期显示 "MM-dd HH:mm"，其他日期显示 "yyyy-MM-dd"
     *
     * @param timestamp 时间戳（毫秒）
     * @return 格式化后的日期字符串
     */
    public static String formatDateOrToday(Context context, long timestamp) {
        String result = "";
        try {
            //判断时间是不是今年
            boolean isThisYear = isThisYear(timestamp);
            if (isThisYear) {
                //判断是不是今天
                if (isToday(timestamp)) {
                    result = String.format("%s", context.getString(R.string.date_label_today));
                } else {
					//是不是本月, 显示月日时分
					if (isThisMonth(timestamp)) {
						result = formatMillis(timestamp, "MM-dd HH:mm");
					} else {
						//显示年月日
						result = formatMillis(timestamp, "yyyy-MM-dd");
					}
                }
            } else {//今年之前
                result = formatMillis(timestamp, "yyyy-MM-dd");
            }
        } catch (Exception e) {
        }
        return result;
    }

    public static String convertDateFormat(String time, String fromFormat, String toFormat) {
        String result;
        try {
            // Both patterns use the default locale. A parse failure or an invalid pattern is
            // printed and gives an empty string.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(fromFormat);
            Date date = simpleDateFormat.parse(time);
            long millis = date.getTime();
            SimpleDateFormat formatTime = new SimpleDateFormat(toFormat);
            result = formatTime.format(new Date(millis));
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    /**
     * 将毫秒时间戳按指定格式格式化
     *
     * @param millis 毫秒数
     * @param format 期望格式
     */
	public static String formatMillis(long millis, String format) {
		String result;
		try {
			// An invalid pattern makes the constructor throw IllegalArgumentException, which is
			// caught and turned into an empty string.
			SimpleDateFormat df = new SimpleDateFormat(format);
			result = df.format(new Date(millis));
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}

    /**
     * 返回上午还是下午
     */
	public static String getAmPm(Context ctx, long timestamp) {
		String result;
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date(timestamp));
			// Calendar.AM_PM is 1 for PM and 0 for AM. If anything throws, the AM label is
			// returned.
			result = cal.get(Calendar.AM_PM) == 1 ? ctx.getString(R.string.date_label_pm) : ctx.getString(R.string.date_label_am);
		} catch (Exception e) {
			result = ctx.getString(R.string.date_label_am);
		}
		return result;
	}

    /**
     * 判断该时间戳是否是今年
     */
	public static boolean isThisYear(long timestamp) {
		// The true initializer is always overwritten, either by the year comparison or, on an
		// exception, by false.
		boolean result = true;
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date(timestamp));
			int year = cal.get(Calendar.YEAR);
			Calendar now = Calendar.getInstance();
			now.setTime(new Date());
			result = year == now.get(Calendar.YEAR);
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

    /**
     * 判断该时间戳是否是这个月
     */
	public static boolean isThisMonth(long timestamp) {
		boolean result = false;
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date(timestamp));
			int month = cal.get(Calendar.MONTH);

			Calendar now = Calendar.getInstance();
			now.setTime(new Date());
			//判断月
			result = month == now.get(Calendar.MONTH);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

    /**
     * 判断该时间戳是否是今天
     */
	public static boolean isToday(long timestamp) {
		boolean result = false;
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date(timestamp));
			int day = cal.get(Calendar.DAY_OF_MONTH);

			Calendar now = Calendar.getInstance();
			now.setTime(new Date());
			//判断年月日
			result = day == now.get(Calendar.DAY_OF_MONTH)
					&& cal.get(Calendar.MONTH) == now.get(Calendar.MONTH)
					&& cal.get(Calendar.YEAR) == now.get(Calendar.YEAR);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 是否在最近N天内
	 */
	public static boolean isWithinLastDays(long timestamp, @IntRange(from = 0) int days) {
		boolean result = false;
		try {
			Date date = new Date(timestamp);
			long timeMillis = date.getTime();
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());
			// Whole calendar days are subtracted from the current instant while the time of day is
			// kept, so with days = 1 at 15:00 the cutoff is 15:00 the previous day. The comparison
			// is strict, and timestamps in the future also return true.
			cal.add(Calendar.DAY_OF_MONTH, -days);
			Date time = cal.getTime();
			long time1 = time.getTime();
			if (time1 < timeMillis) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/** 获取当前系统时间秒/s为单位*/
	public static final int getCurrentSeconds() {
		// Seconds since the epoch, truncated by the cast to int.
		return (int)(System.currentTimeMillis() / 1000);
	}

    /**
     * 格式化倒计时文本
     *
     * @param second 总共秒数
     * @return 倒计时文本
     */
	public static String formatCountdown(Context context, int second) {
		String result;
		// 125 seconds splits into 2 minutes and 5 seconds and uses the combined label. 120 uses
		// the minutes-only label, and 45 uses the seconds-only label.
		int minute = second / 60;
		int realSecond = second % 60;
		if (minute == 0) {
			result = context.getString(R.string.time_seconds_left, realSecond);
		} else if (realSecond == 0) {
			result = context.getString(R.string.time_mins_left, minute);
		} else {
			result = context.getString(R.string.time_mins_seconds, minute, realSecond);
        }
        return result;
    }

	/**
	 * 判断两个时间是否是同一天
	 */
	public static boolean isSameDay(long date1, long date2) {
		// Zero is treated as an unset value and never matches, even when both arguments are zero.
		if (date1 == 0 || date2 == 0) {
			return false;
		}

		Calendar calDateA = Calendar.getInstance();
		calDateA.setTimeInMillis(date1);

		Calendar calDateB = Calendar.getInstance();
		calDateB.setTimeInMillis(date2);

		// YEAR together with DAY_OF_YEAR identifies one calendar day in the default time zone.
		return calDateA.get(Calendar.YEAR) == calDateB.get(Calendar.YEAR)
				&& calDateA.get(Calendar.DAY_OF_YEAR) == calDateB.get(Calendar.DAY_OF_YEAR);
	}

	/*
	 * 格式化为00:00这样的时间
	 *
	 * @param time 单位：秒
	 */
    public static String formatMinutesSeconds(int time) {
        // Whole hours are dropped. For example, 3725 seconds gives 3725 % 3600 = 125, which is
        // minute 2 and second 5, formatted as 02:05.
        int minute = time % 3600 / 60;
        int second = time % 60;
        return String.format(Locale.CHINA, "%02d:%02d", minute, second);
    }

    /**
     * 获取当前是星期几 周日为1,周一为2,...,周六为7
     */
    public static int getDayOfWeek() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    // 星座
    public static String getZodiac(Date date) {
        if (date == null) {
            return "";
        }

        // 月份:1~12
        String[] zodiacArr = {"水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "魔羯座"};
        // 结束日期所在日+1~次月该日
        int[] splitDayArr = {20, 19, 21, 21, 21, 22, 23, 23, 23, 23, 22, 22};

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int month = calendar.get(Calendar.MONTH); // 获取日期月份
        int day = calendar.get(Calendar.DATE); // 获取日期号数(哪一天)

        // splitDayArr[month] is the first day of that month that belongs to the sign at the same
        // index; earlier days belong to the previous index. For month index 0, a day before 20
        // gives -1, which maps to the last entry. For index 2, a day of 25 is not below 21, so
        // index 2 is used.
        if (day < splitDayArr[month]) {
            month = month - 1; // 索引
        }

        return month >= 0 ? zodiacArr[month] : zodiacArr[11];
    }

    /**
     * 根据年月日计算年龄
     */
    public static String getAge(Date birthDay) {

        if (birthDay == null) {
            return "";
        }

        Calendar cal = Calendar.getInstance();
        if (cal.getTime().before(birthDay)) { // 出生日期晚于当前时间，无法计算
            return "";
        }

        int yearNow = cal.get(Calendar.YEAR); // 当前年份
        int monthNow = cal.get(Calendar.MONTH); // 当前月份
        int dayOfMonthNow = cal.get(Calendar.DATE); // 当前日期

        cal.setTime(birthDay);
        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH);
        int dayOfMonthBirth = cal.get(Calendar.DATE);
        int age = yearNow - yearBirth; // 计算整岁数

        // age starts as the difference in years and drops by one when this year's birthday is
        // still ahead, meaning an earlier month, or the same month with an earlier day. A birthday
        // on today's date keeps the full difference.
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth) {
                    age--; // 当前日期在生日之前，年龄减一
                }
            } else {
                age--; // 当前月份在生日之前，年龄减一
            }
        }
       return  "" +age;
    }
}
