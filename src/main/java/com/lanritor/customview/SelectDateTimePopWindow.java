package com.lanritor.customview;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lanritor.R;
import com.lanritor.adapter.NumericWheelAdapter;

import java.util.Calendar;

/**
 * 选择日期和时间的弹出框: year, month, day, hour and minute wheels over the bottom of the
 * screen. The caller's listener gets the click of tv_ok and of tv_cancel, and reads the wheels'
 * current items: year index 0 is 1970, month and day are index + 1, hour and minute are the
 * index.
 */
public class SelectDateTimePopWindow extends PopupWindow {

	private static final int START_YEAR = 1970;
	private static final int END_YEAR = 2100;

	public WheelView yearWheelView;
	public WheelView monthWheelView;
	public WheelView dayWheelView;
	public WheelView hourWheelView;
	public WheelView minuteWheelView;

	/**
	 * @param initDate
	 *            "yyyy-MM-dd", today when null or unreadable
	 * @param initTime
	 *            "HH:mm", the current time when null or unreadable
	 */
	public SelectDateTimePopWindow(Activity context, String initDate, String initTime,
			final View.OnClickListener listener) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.select_date_time_pop, null);
		yearWheelView = (WheelView) view.findViewById(R.id.wheel_year);
		monthWheelView = (WheelView) view.findViewById(R.id.wheel_month);
		dayWheelView = (WheelView) view.findViewById(R.id.wheel_day);
		hourWheelView = (WheelView) view.findViewById(R.id.wheel_hour);
		minuteWheelView = (WheelView) view.findViewById(R.id.wheel_minute);

		yearWheelView.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		yearWheelView.setLabel(context.getString(R.string.year));
		monthWheelView.setAdapter(new NumericWheelAdapter(1, 12));
		monthWheelView.setLabel(context.getString(R.string.month));
		monthWheelView.setCyclic(true);
		dayWheelView.setAdapter(new NumericWheelAdapter(1, 31));
		dayWheelView.setLabel(context.getString(R.string.day_two));
		dayWheelView.setCyclic(true);
		hourWheelView.setAdapter(new NumericWheelAdapter(0, 23));
		hourWheelView.setCyclic(true);
		minuteWheelView.setAdapter(new NumericWheelAdapter(0, 59));
		minuteWheelView.setCyclic(true);

		Calendar init = Calendar.getInstance();
		int[] date = numbers(initDate, "-");
		if (date != null) {
			init.set(date[0], date[1] - 1, date[2]);
		}
		int[] time = numbers(initTime, ":");
		if (time != null) {
			init.set(Calendar.HOUR_OF_DAY, time[0]);
			init.set(Calendar.MINUTE, time[1]);
		}
		yearWheelView.setCurrentItem(init.get(Calendar.YEAR) - START_YEAR);
		monthWheelView.setCurrentItem(init.get(Calendar.MONTH));
		dayWheelView.setCurrentItem(init.get(Calendar.DAY_OF_MONTH) - 1);
		hourWheelView.setCurrentItem(init.get(Calendar.HOUR_OF_DAY));
		minuteWheelView.setCurrentItem(init.get(Calendar.MINUTE));

		view.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The day wheel always runs to 31: a day past the chosen month's end is taken
				// back to its last day before the caller reads the wheels.
				Calendar month = Calendar.getInstance();
				month.clear();
				month.set(yearWheelView.getCurrentItem() + START_YEAR,
						monthWheelView.getCurrentItem(), 1);
				int lastDay = month.getActualMaximum(Calendar.DAY_OF_MONTH);
				if (dayWheelView.getCurrentItem() >= lastDay) {
					dayWheelView.setCurrentItem(lastDay - 1);
				}
				listener.onClick(v);
			}
		});
		view.findViewById(R.id.tv_cancel).setOnClickListener(listener);

		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		// A background lets a touch outside the window dismiss it.
		setBackgroundDrawable(new ColorDrawable(0));
	}

	/** The numbers of "a<sep>b[<sep>c]", or null when the text is not that. */
	private static int[] numbers(String text, String separator) {
		if (text == null) {
			return null;
		}
		String[] parts = text.trim().split(separator);
		int[] values = new int[parts.length];
		try {
			for (int i = 0; i < parts.length; i++) {
				values[i] = Integer.parseInt(parts[i].trim());
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return values.length >= ("-".equals(separator) ? 3 : 2) ? values : null;
	}
}
