/*
 * Collects one payment record for a case: its time, method, amount and an optional note. After
 * validation it posts the record to the archives update action, together with every record already
 * in the application's cost list. onCreate reads an optional "detail" article, whose id is sent
 * with the save, and takes the shared cost list from the application object. The time field opens
 * a wheel picker in a dialog, and the method field opens the menu screen and gets the chosen index
 * back in onActivityResult. The save button runs the checks in onClick and then saveData, and the
 * new record joins the shared list only after the server reports status 1.
 */
package cn.calmerio.shell.ls.activity.usercenter.doctor.assistance;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import apps.activity.base.AppsRootActivity;
import apps.common.AppsFilter;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsDateUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsLog;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsToast;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.YWApplication;
import cn.calmerio.shell.ls.activity.menu.YWMenuActivity;

import com.widget.time.ScreenInfo;
import com.widget.time.WheelMain;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class YWLawyerCaseLawServiceRecordAddOrEditActivity extends AppsRootActivity implements View.OnClickListener {

	private View rightView;

	private TextView shouKuanShiJianTextView;
	private TextView shouKuanFangShiTextView;
	private EditText quanErEditText;
	private EditText descEditText;

	/**
	 * Created anew each time the time field is tapped; the dialog's confirm handler reads the
	 * chosen time from this instance.
	 */
	private WheelMain wheelMain;
	private View timePickerView;
	/**
	 * Case passed in as the "detail" extra; when it is absent this stays null and the save request
	 * carries no id.
	 */
	private AppsArticle params = null;
	/**
	 * Records already entered, taken from the application object in onCreate; saveData sends all
	 * of them and appends to this list only on success.
	 */
	private List<AppsArticle> costList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_lawyer_case_law_service_record_add_or_edit);

		if (getIntent().getExtras() != null && getIntent().getExtras().get("detail") != null) {
			params = (AppsArticle) getIntent().getExtras().get("detail");
		}
		YWApplication app = (YWApplication) getApplicationContext();
		costList = app.getCostList();

		super.setNavigationBarTitle("添加收款记录");
		super.initBackListener(false);
		// The returned view is what onClick compares against to tell a save tap from the two field
		// taps.
		rightView = super.initRightListener(false, "保存修改", this);

		this.initView();
		this.initData();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void initView() {
		shouKuanShiJianTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.shouKuanShiJianTextView,
				this);
		shouKuanFangShiTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.shouKuanFangShiTextView,
				this);
		quanErEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.quanErEditText);
		descEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.descEditText);
	}

	public void initData() {

	}

	@Override
	public void onClick(View v) {
		// Checks run in a fixed order and only the first failure is shown; the note may be empty
		// but may not exceed 200 as counted by AppsCommonUtil.getWordCount.
		if (v == rightView) {
			String contract = shouKuanShiJianTextView.getText().toString();
			String costType = shouKuanFangShiTextView.getText().toString();
			String price = quanErEditText.getText().toString();
			String content = descEditText.getText().toString();

			if (AppsCommonUtil.stringIsEmpty(contract)) {
				AppsToast.toast(this, "请选择收款时间");
			} else if (AppsCommonUtil.stringIsEmpty(costType)) {
				AppsToast.toast(this, "请选择收款方式");
			} else if (AppsCommonUtil.stringIsEmpty(price)) {
				AppsToast.toast(this, "请填写收款全额");
			} else if (!AppsCommonUtil.matchIsNumber(price)) {
				AppsToast.toast(this, "收款全额应为数字");
			} else if (!AppsCommonUtil.stringIsEmpty(content) && AppsCommonUtil.getWordCount(content) > 200) {
				AppsToast.toast(this, "收款备注不能超过200个字");
			} else {
				// Both keyboards are hidden before the loading dialog from saveData appears.
				AppsCommonUtil.hideKeyboard(this, quanErEditText.getApplicationWindowToken());
				AppsCommonUtil.hideKeyboard(this, descEditText.getApplicationWindowToken());
				this.saveData();
			}
		} else if (v == shouKuanFangShiTextView) {
			Intent intent = new Intent(this, YWMenuActivity.class);
			// 34 is both the menu type and the request code that onActivityResult checks for.
			intent.putExtra("type", 34);
			intent.putExtra("title", "收款方式");
			startActivityForResult(intent, 34);
		} else if (v == shouKuanShiJianTextView) {

			LayoutInflater inflater = LayoutInflater.from(this);
			ScreenInfo screenInfo = new ScreenInfo(this);
			timePickerView = inflater.inflate(R.layout.view_base_timepicker, null);
			wheelMain = new WheelMain(timePickerView, true);
			wheelMain.screenheight = screenInfo.getHeight();
			// Parsing uses the zero-padded pattern that the confirm handler writes, so reopening
			// the picker starts at the time already chosen; an empty or unparsable field falls
			// back to the current time.
			Date date = AppsDateUtil.getDateFromString(shouKuanShiJianTextView.getText().toString(), "yyyy-MM-dd HH:mm");
			if (date == null) {
				date = new Date();
			}

			int year = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "yyyy"));
			// The picker takes months counted from zero, so a date whose "M" field is 3 is passed
			// as 2.
			int month = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "M")) - 1;
			int day = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "d"));
			int hour = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "H"));
			int min = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "m"));
			wheelMain.initDateTimePicker(year, month, day, hour, min);
			new AlertDialog.Builder(this).setTitle("选择时间").setView(timePickerView)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String time = wheelMain.getTime();
							// The wheel yields unpadded fields, so a value ending 9:7 is rewritten
							// as 09:07, matching the pattern parsed when the picker is opened
							// again.
							time = AppsDateUtil.getStringFromDate(
									AppsDateUtil.getDateFromString(time, "yyyy-M-d H:m"), "yyyy-MM-dd HH:mm");
							shouKuanShiJianTextView.setText(time);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Menu indexes 0, 1 and 2 map to the three method labels and any other index leaves the
		// field unchanged; when saving, the label is turned back into a code by
		// AppsFilter.unfilterCostType.
		if (resultCode == RESULT_OK && requestCode == 34) {
			Integer index = (Integer) data.getExtras().get("index");
			if (index == 0) {
				shouKuanFangShiTextView.setText("现金");
			} else if (index == 1) {
				shouKuanFangShiTextView.setText("转帐");
			} else if (index == 2) {
				shouKuanFangShiTextView.setText("其他");
			}
		}
	}

	public void saveData() {
		showLoading2(this, "保存中...");
		// This local map shadows the field of the same name, so the case being edited is reached
		// as this.params.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
		if (this.params != null) {
			params.put("id", this.params.getId());
		}
		// A null list from the application is replaced with an empty one, so the copy below and
		// the add on success have a list to work on.
		if (costList == null) {
			costList = new ArrayList<AppsArticle>();
		}

		final AppsArticle costRecord = new AppsArticle();
		costRecord.setContractDate(shouKuanShiJianTextView.getText().toString());
		costRecord.setPrice(quanErEditText.getText().toString());
		costRecord.setDetail(descEditText.getText().toString());
		costRecord.setCostType(AppsFilter.unfilterCostType(shouKuanFangShiTextView.getText().toString()));

		// The new record is appended to a copy of the list taken from the application, and joins
		// that list only once saved. The request then
		// sends the whole list, existing records included, not only the one just entered.
		final List<AppsArticle> records = new ArrayList<AppsArticle>(costList);
		records.add(costRecord);

		JSONArray jsonArray = new JSONArray();
		try {
			// Each record becomes one JSON object with the same five keys; an exception stops the
			// loop, but the items built so far are still sent.
			for (int i = 0; i < records.size(); i++) {
				AppsArticle article = records.get(i);
				JSONObject item = new JSONObject();
				item.put("id", article.getId());
				item.put("contractDate", article.getContractDate());
				item.put("price", article.getPrice());
				item.put("costType", article.getCostType());
				item.put("detail", article.getDetail());
				jsonArray.put(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String json = jsonArray.toString();

		AppsLog.e("==json==", json + " |");

		params.put("costRecords", json);

		httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {

			@Override
			public void httpRequestDidFinish(AppsHttpRequest request, String action, String responseData, String key) {
				String json = responseData;
				// The response is parsed off the main thread, and the result is examined in the
				// foreground callback.
				AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {

					@Override
					public Object callback() {
						Map<String, Object> obj = AppsArticle.toPageList(json);
						return obj;
					}
				}, new AppsSynCallback.ForegroundCallback() {

					@Override
					public void callback(Object obj) {
						try {
							if (obj != null) {
								Map<String, Object> map = (Map<String, Object>) obj;
								if (map != null) {
									Map<String, Object> list = (Map<String, Object>) map.get("obj");
									AppsArticle statusArticle = (AppsArticle) map.get("article");
									// The status comes from the "article" entry of the parsed map,
									// and only 1 counts as success; only then is the record added
									// to costList before the success alert.
									int status = AppsCommonUtil.objToInt(statusArticle.getStatus());
									if (status == 1) {
										costList.add(costRecord);
										showBackResultAlert("保存成功");
									} else {
										showAlert("保存失败，请重试");
									}
								} else {
									showAlert("保存失败，请重试");
								}
							} else {
								showAlert("保存失败，请重试");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Any exception while reading the response is printed inside the try, so
						// loading is stopped on every path through this callback.
						stopLoading2();
					}
				});
			}

			@Override
			public void httpRequestDidFail(AppsHttpRequest request, String action, String key) {
				// On a network failure nothing is added to costList, so the same record can be
				// saved again.
				stopLoading2();
				AppsToast.toast(YWLawyerCaseLawServiceRecordAddOrEditActivity.this, 0, "操作失败，请检查网络");
			}
		}, "archives/mupdate.action", params, "archives/mupdate.action");
	}
}
