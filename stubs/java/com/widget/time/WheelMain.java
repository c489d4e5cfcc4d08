// Stand-in for the com.widget.time wheel library's WheelMain: a date-time picker built inside the
// given view (the root ViewGroup of view_base_timepicker) from NumberPickers for year, month, day
// and, when hasSelectTime, hour and minute. getTime() answers "yyyy-M-d H:m" ("yyyy-M-d" without
// time). The day wheel follows the chosen month's length.
package com.widget.time;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class WheelMain {
	private static final int START_YEAR = 1900;
	private static final int END_YEAR = 2100;

	// 原轮子控件按屏幕高度定字号；NumberPicker自定大小，此字段只为调用方保留
	public int screenheight;
	private final boolean hasSelectTime;
	private final NumberPicker yearPicker;
	private final NumberPicker monthPicker;
	private final NumberPicker dayPicker;
	private final NumberPicker hourPicker;
	private final NumberPicker minutePicker;

	public WheelMain(View view, boolean hasSelectTime) {
		this.hasSelectTime = hasSelectTime;
		Context context = view.getContext();
		LinearLayout wheels = new LinearLayout(context);
		wheels.setOrientation(LinearLayout.HORIZONTAL);
		yearPicker = addWheel(wheels, START_YEAR, END_YEAR);
		monthPicker = addWheel(wheels, 1, 12);
		dayPicker = addWheel(wheels, 1, 31);
		hourPicker = addWheel(wheels, 0, 23);
		minutePicker = addWheel(wheels, 0, 59);
		if (!hasSelectTime) {
			hourPicker.setVisibility(View.GONE);
			minutePicker.setVisibility(View.GONE);
		}
		NumberPicker.OnValueChangeListener dayFollower = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDayRange();
			}
		};
		yearPicker.setOnValueChangedListener(dayFollower);
		monthPicker.setOnValueChangedListener(dayFollower);
		if (view instanceof ViewGroup) {
			((ViewGroup) view).addView(wheels, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	private NumberPicker addWheel(LinearLayout wheels, int min, int max) {
		NumberPicker picker = new NumberPicker(wheels.getContext());
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		wheels.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		return picker;
	}

	private void updateDayRange() {
		Calendar calendar = new GregorianCalendar(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
		dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	/**
	 * month从0开始（0为一月）
	 */
	public void initDateTimePicker(int year, int month, int day, int h, int m) {
		yearPicker.setValue(year);
		monthPicker.setValue(month + 1);
		updateDayRange();
		dayPicker.setValue(day);
		hourPicker.setValue(h);
		minutePicker.setValue(m);
	}

	public String getTime() {
		StringBuilder time = new StringBuilder();
		time.append(yearPicker.getValue()).append("-").append(monthPicker.getValue()).append("-")
				.append(dayPicker.getValue());
		if (hasSelectTime) {
			time.append(" ").append(hourPicker.getValue()).append(":").append(minutePicker.getValue());
		}
		return time.toString();
	}
}
