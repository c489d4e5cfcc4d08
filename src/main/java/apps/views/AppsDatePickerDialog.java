package apps.views;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * 日期选择框（月份从 0 开始，与 Calendar 相同）
 */
public class AppsDatePickerDialog extends DatePickerDialog {

	public AppsDatePickerDialog(Context context, OnDateSetListener callBack,
			int year, int monthOfYear, int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
	}
}
