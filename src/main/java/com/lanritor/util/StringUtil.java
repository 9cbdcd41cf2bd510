package com.lanritor.util;

import android.content.Context;

import com.lanritor.R;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String checks used by the forms and the net layer, date and duration texts, and pinyin.
 * Dates are "yyyy-MM-dd HH:mm:ss" (or a leading part of it) in local time.
 */
public class StringUtil {

	private static final Pattern MAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	/**
	 * 中国大陆手机号: 11 digits starting with 1.
	 */
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

	/** The units of a duration text; the same as R.string.day, hour and minute. */
	private static final String DAY = "天";
	private static final String HOUR = "小时";
	private static final String MINUTE = "分钟";
	private static final Pattern DHM = Pattern.compile("(\\d+)" + DAY + "|(\\d+)" + HOUR + "|(\\d+)"
			+ MINUTE);

	private static final String DATE = "yyyy-MM-dd";
	private static final String DATE_MINUTE = "yyyy-MM-dd HH:mm";
	private static final String DATE_SECOND = "yyyy-MM-dd HH:mm:ss";

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isMailValid(String mail) {
		return mail != null && MAIL.matcher(mail).matches();
	}

	public static boolean isPhoneValid(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}

	/** "" for null, else the string itself. */
	public static String ensureNotNull(String str) {
		return str == null ? "" : str;
	}

	private static String format(String pattern, Date date) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/** Parses the longest of the three date forms that the text holds; null if none. */
	private static Date parse(String text) {
		if (text == null) {
			return null;
		}
		text = text.trim();
		String[] patterns = { DATE_SECOND, DATE_MINUTE, DATE };
		for (String pattern : patterns) {
			if (text.length() >= pattern.length()) {
				try {
					SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
					sdf.setLenient(false);
					return sdf.parse(text.substring(0, pattern.length()));
				} catch (ParseException e) {
					// try the next, shorter form
				}
			}
		}
		try {
			// Unpadded forms such as "2016-3-5 9:05"
			return new SimpleDateFormat(text.indexOf(':') > 0 ? DATE_MINUTE : DATE, Locale.CHINA)
					.parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/** Now, "yyyy-MM-dd HH:mm". */
	public static String getStringDay() {
		return format(DATE_MINUTE, new Date());
	}

	/** Today, "yyyy-MM-dd". */
	public static String getStringDay2() {
		return format(DATE, new Date());
	}

	/** Now, "yyyy-MM-dd HH:mm:ss". */
	public static String getStringDayHasSecond() {
		return format(DATE_SECOND, new Date());
	}

	/** A date-time text without its seconds: "yyyy-MM-dd HH:mm". */
	public static String getDayStr(String date) {
		Date d = parse(date);
		return d == null ? ensureNotNull(date) : format(DATE_MINUTE, d);
	}

	/** The date of a date-time text: "yyyy-MM-dd". */
	public static String getDayStr2(String date) {
		Date d = parse(date);
		return d == null ? ensureNotNull(date) : format(DATE, d);
	}

	/** "yyyy-MM-dd" to "yyyy年M月d日". */
	public static String changeDateFormat(String date) {
		Date d = parse(date);
		return d == null ? ensureNotNull(date) : format("yyyy年M月d日", d);
	}

	/** The reverse of changeDateFormat: "yyyy年M月d日" (padded or not) to "yyyy-MM-dd". */
	public static String changeDateFormat2(String date) {
		Matcher m = Pattern.compile("(\\d+)\\D+(\\d+)\\D+(\\d+)").matcher(ensureNotNull(date));
		if (!m.find()) {
			return ensureNotNull(date);
		}
		return String.format(Locale.CHINA, "%04d-%02d-%02d", Integer.parseInt(m.group(1)),
				Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
	}

	/** The date of a server date-time: "yyyy-MM-dd". */
	public static String changeDateFormat3(String date) {
		return getDayStr2(date);
	}

	/** A server date-time to "MM-dd HH:mm". */
	public static String changeDateFormat4(String date) {
		Date d = parse(date);
		return d == null ? ensureNotNull(date) : format("MM-dd HH:mm", d);
	}

	/** Whole days from the date to today (0 for today or an unreadable date). */
	public static int calcuDays(String date) {
		Date d = parse(date);
		if (d == null) {
			return 0;
		}
		Calendar then = Calendar.getInstance();
		then.setTime(d);
		Calendar today = Calendar.getInstance();
		// Count calendar days, so yesterday 23:00 is 1 day ago.
		for (Calendar c : new Calendar[] { then, today }) {
			c.set(Calendar.HOUR_OF_DAY, 12);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
		}
		return (int) Math.round((today.getTimeInMillis() - then.getTimeInMillis()) / 86400000.0);
	}

	/** How long ago the date was: just now, n minutes, n hours, n days, else the date. */
	public static String getTimeElapse(Context context, String date) {
		Date d = parse(date);
		if (d == null) {
			return ensureNotNull(date);
		}
		long minutes = (System.currentTimeMillis() - d.getTime()) / 60000;
		if (minutes < 1) {
			return context.getString(R.string.just_now);
		} else if (minutes < 60) {
			return minutes + context.getString(R.string.minutes_ago);
		} else if (minutes < 24 * 60) {
			return minutes / 60 + context.getString(R.string.hours_ago);
		} else if (minutes < 30 * 24 * 60) {
			return calcuDays(date) + context.getString(R.string.days_ago);
		}
		return format(DATE, d);
	}

	/** Default start time of a new plan: now, "HH:mm". */
	public static String getStartTimeStr() {
		return format("HH:mm", new Date());
	}

	/** Default end time of a new plan: an hour from now, "HH:mm". */
	public static String getEndTimeStr() {
		return format("HH:mm", new Date(System.currentTimeMillis() + 3600000L));
	}

	/** Compares two "yyyy-MM-dd HH:mm" times: 1 if the first is later, -1 if earlier, else 0. */
	public static int compare_date(String date1, String date2) {
		Date d1 = parse(date1);
		Date d2 = parse(date2);
		if (d1 == null || d2 == null) {
			return 0;
		}
		return d1.getTime() > d2.getTime() ? 1 : d1.getTime() < d2.getTime() ? -1 : 0;
	}

	/** Whether the time now ("yyyy-MM-dd HH:mm:ss") is past the end time. */
	public static boolean compare_date2(String now, String end) {
		return compare_date(now, end) > 0;
	}

	/** "yyyy-MM-dd HH:mm" plus the minutes (may be negative), in the same form. */
	public static String addDateMinut(String date, int minutes) {
		Date d = parse(date);
		if (d == null) {
			return ensureNotNull(date);
		}
		return format(DATE_MINUTE, new Date(d.getTime() + minutes * 60000L));
	}

	/** Now plus the seconds, "yyyy-MM-dd HH:mm:ss": the end time of a timer. */
	public static String getDateAddSecond(int seconds) {
		return format(DATE_SECOND, new Date(System.currentTimeMillis() + seconds * 1000L));
	}

	/** Seconds from now to the end time ("yyyy-MM-dd HH:mm:ss"); 0 or less once it has passed. */
	public static int caculateSecond(String endTime) {
		Date d = parse(endTime);
		if (d == null) {
			return 0;
		}
		return (int) ((d.getTime() - System.currentTimeMillis()) / 1000);
	}

	/** Seconds as "HH:mm:ss"; the hours may pass 99. */
	public static String changeSecondToFormat(int seconds) {
		if (seconds < 0) {
			seconds = 0;
		}
		return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60,
				seconds % 60);
	}

	/** The whole minutes of an "HH:mm:ss" text. */
	public static int getMinutesBy(String time) {
		String[] parts = ensureNotNull(time).trim().split(":");
		try {
			int hours = Integer.parseInt(parts[0].trim());
			int minutes = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0;
			return hours * 60 + minutes;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Minutes as "d天h小时m分钟", the text the duration wheels write. */
	public static String minutesToDHM(int minutes) {
		return minutes / (24 * 60) + DAY + minutes % (24 * 60) / 60 + HOUR + minutes % 60 + MINUTE;
	}

	/** Days, hours and minutes of a "d天h小时m分钟" text; a missing part is 0. */
	public static int[] getArrByDHM(String time) {
		int[] arr = new int[3];
		Matcher m = DHM.matcher(ensureNotNull(time));
		while (m.find()) {
			for (int i = 0; i < 3; i++) {
				if (m.group(i + 1) != null) {
					arr[i] = Integer.parseInt(m.group(i + 1));
				}
			}
		}
		return arr;
	}

	private static HanyuPinyinOutputFormat pinyinFormat() {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		return format;
	}

	/** The pinyin of each Chinese character without tones, other characters as they are. */
	public static String getPingYin(String str) {
		StringBuilder sb = new StringBuilder();
		HanyuPinyinOutputFormat format = pinyinFormat();
		for (char c : ensureNotNull(str).toCharArray()) {
			String[] pinyin = null;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (pinyin != null && pinyin.length > 0) {
				sb.append(pinyin[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** The first letter of each character's pinyin, other characters as they are. */
	public static String getPinYinHeadChar(String str) {
		StringBuilder sb = new StringBuilder();
		for (char c : ensureNotNull(str).toCharArray()) {
			String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
			if (pinyin != null && pinyin.length > 0) {
				sb.append(pinyin[0].charAt(0));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** s with backslashes, double quotes and line breaks escaped for a JSON string; null stays null. */
	public static String escapeJson(String s) {
		if (s == null) {
			return null;
		}
		return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
	}
}
