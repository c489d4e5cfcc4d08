/*
 * Lets the user add a work log to a case, or edit or delete an existing one. onCreate reads the
 * existing log ("detail") and the case ("caseParams") from the intent extras, and the log's
 * presence decides between add and edit mode. onClick validates the fields, opens a date-time
 * wheel dialog, or triggers a delete. saveData and doDeleteAction post to the archives endpoints,
 * parse the reply off the main thread, then update the UI on it. After a first successful create,
 * the returned log is stored in params, so later saves become updates and delete becomes
 * available.
 */
package cn.calmerio.shell.ls.activity.usercenter.doctor.assistance;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.activity.base.AppsRootActivity;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsDateUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsToast;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;

import com.widget.time.ScreenInfo;
import com.widget.time.WheelMain;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 案件日志添加编辑页面
 */
public class YWLawyerCaseLawServiceLogAddOrEditActivity extends AppsRootActivity implements
		View.OnClickListener {
	

	// 办事时间
	private TextView banShiShiJianTextView;

	// 选择办事时间组件
	private View timePickerView;

	// 选择时间
	private WheelMain wheelMain;

	// 日志标题输入框
	private EditText riZhiBiaoTiEditText;

	// 日志内容输入框
	private EditText descEditText;
	
	// 删除按钮布局
	private RelativeLayout deleteLayout;

	// 删除按钮
	private Button deleteButton;
	
	// 删除请求
	private AppsHttpRequest actionHttpRequest = null;
	
	// 传递过来编辑更新的内容
	private AppsArticle params = null;

	// 当前案件
	private AppsArticle caseParams = null;
	
	// 用户是否新增成功
	private boolean addSuccess = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView looks up its views.
		setContentView(R.layout.activity_lawyer_case_law_service_log_add_or_edit);
		actionHttpRequest = new AppsHttpRequest(
				YWLawyerCaseLawServiceLogAddOrEditActivity.this);
		// A non-null "detail" extra switches the page into edit mode; without it params stays null
		// and the page adds a new log.
		if (this.getIntent().getExtras() != null) {
			if (this.getIntent().getExtras().get("detail") != null) {
				params = (AppsArticle) this.getIntent().getExtras().get("detail");
			}
			if (this.getIntent().getExtras().get("caseParams") != null) {
				caseParams = (AppsArticle) this.getIntent().getExtras().get("caseParams");
			}
		}
		
		// 标题
		super.setNavigationBarTitle(params == null ? "添加本案日志" : "编辑本案日志");
		
		// 初始化返回按钮
		super.initBackListener(false);
		
		// 初始化右上角按钮
		rightView = super.initRightListener(false, "保存修改", this);
		
		// 初始化View
		this.initView();
		
		// 初始化Data
		this.initData();
		
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 初始化过程中需要初始化的View
	 */
	public void initView() {
		// Only deleteButton and banShiShiJianTextView get this activity as click listener, which
		// is why onClick checks just those two views and rightView.
		deleteLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.deleteLayout);
		deleteButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.deleteButton, this);
		banShiShiJianTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.banShiShiJianTextView, this);
		riZhiBiaoTiEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.riZhiBiaoTiEditText);
		descEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.descEditText);
	}


	/**
	 * 初始化过程中需要的外部数据
	 */
	public void initData() {
		// In add mode the delete layout keeps its layout-defined visibility; saveData reveals it
		// once a create succeeds.
		if (params != null) {
			deleteLayout.setVisibility(View.VISIBLE);
			String workDate = params.getWorkDate();
			String title = params.getTitle();
			String content = params.getContent();
			banShiShiJianTextView.setText(workDate);
			riZhiBiaoTiEditText.setText(title);
			descEditText.setText(content);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == rightView) {
			// 校验办事时间、日志标题和日志内容
			String workDate = banShiShiJianTextView.getText().toString();
            String title = riZhiBiaoTiEditText.getText().toString();
            String content = descEditText.getText().toString();
			// Checks run in order (time, title, content, length) and only the first failing one is
			// reported.
			if (AppsCommonUtil.stringIsEmpty(workDate)) {
				AppsToast.toast(this, "请选择办事时间");
			} else if (AppsCommonUtil.stringIsEmpty(title)) {
				AppsToast.toast(this, "请填写日志标题");
			} else if (AppsCommonUtil.stringIsEmpty(content)) {
				AppsToast.toast(this, "请填写日志内容");
			} else if (AppsCommonUtil.getWordCount(content) > 200) {
				AppsToast.toast(this, "日志内容不能超过200个字");
			} else {
				// 键盘隐藏
				AppsCommonUtil.hideKeyboard(this,
						riZhiBiaoTiEditText.getApplicationWindowToken());
				// 键盘隐藏
				AppsCommonUtil.hideKeyboard(this,
						descEditText.getApplicationWindowToken());
				// Both keyboards are hidden before the save request starts.
				this.saveData();
			}
		}  else if (v == banShiShiJianTextView) {
			LayoutInflater inflater = LayoutInflater.from(this);
			ScreenInfo screenInfo = new ScreenInfo(this);
			timePickerView = inflater.inflate(R.layout.view_base_timepicker,
					null);
            wheelMain = new WheelMain(timePickerView, true);
			wheelMain.screenheight = screenInfo.getHeight();
			// The label's current text seeds the wheel; if it is empty or unparsable, the date is
			// null and the wheel starts at the current time.
			Date date = AppsDateUtil.getDateFromString(banShiShiJianTextView
					.getText().toString(), "yyyy-MM-dd HH:mm");
			if (date == null) {
				date = new Date();
			}
			int year = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(
					date, "yyyy"));
			// The "M" pattern yields 1 to 12, and one is subtracted before passing it to
			// initDateTimePicker, so a month of 3 is passed as 2.
			int month = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(
					date, "M")) - 1;
			int day = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(
					date, "d"));
			int hour = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(
					date, "H"));
			int min = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(
					date, "m"));
			wheelMain.initDateTimePicker(year, month, day, hour, min);
			new AlertDialog.Builder(this).setTitle("选择时间")
					.setView(timePickerView)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
                            // The wheel returns unpadded fields, so the time is parsed as
                            // "yyyy-M-d H:m" and reformatted with zero padding; a minute of 5
                            // becomes "05", matching the pattern used to seed the wheel above.
                            String time =  wheelMain.getTime();
                            time = AppsDateUtil.getStringFromDate(AppsDateUtil.getDateFromString(time,
                                    "yyyy-M-d H:m"), "yyyy-MM-dd HH:mm");
							banShiShiJianTextView.setText(time);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// do nothing
						}
					}).show();
		} else if (v == deleteButton) {
			this.doDeleteAction();
		}
	}

	@Override
	public void onBackPressed() {
		// addSuccess is set by any successful save, create or update, so the caller gets RESULT_OK
		// and its own intent back as a signal to refresh its list.
		if (addSuccess) {
			// 如果是保存数据，关闭当前层，跳回上一级，并且通知上一级刷新列表
			setResult(RESULT_OK, getIntent());
			finish();
		} else {
			super.onBackPressed();
		}
	}
	
	public void saveData() {
		showLoading2(this, "保存中...");
		// This local map shadows the params field; the field is reached through this.params.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
		params.put("archivesId", caseParams.getId());
		params.put("workDate", banShiShiJianTextView.getText().toString());
		params.put("title", riZhiBiaoTiEditText.getText().toString());
		params.put("content", descEditText.getText().toString());
		// Sending "id" and choosing updateNote both depend on this.params, which is either the
		// intent's log or the one returned by the first create.
		if (this.params != null) {
			params.put("id", this.params.getId());
		}
		String s = null;
		if (this.params == null) {
			s = "archives/createNote.action";
		} else {
			s = "archives/updateNote.action";
		}
		// The action path is passed both as the action and as the key argument.
		httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {

					@Override
					public void httpRequestDidFinish(
							AppsHttpRequest httpRequest, String action,
							String responseData, String key) {
						final String json = responseData;
						AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
							@Override
							public Object callback() {
								// Parsing runs in the background callback; the result goes to the
								// foreground callback below.
								Object obj = AppsArticle.toPageList(json);
								return obj;
							}
						}, new AppsSynCallback.ForegroundCallback() {

							@Override
							public void callback(Object obj) {
								try {
									if (obj != null) {
										// The parsed result is read as a map whose "article" entry
										// carries the status and whose "obj" map may hold the
										// saved log under "article".
										Map obj01 = (Map) obj;
										if (obj01 != null) {
											Map obj02 = (Map) obj01.get("obj");
											AppsArticle statusArticle = (AppsArticle) obj01.get("article");
											// A status of 1 means success; any other value, a null
											// result or an exception shows the same failure alert.
											int status = AppsCommonUtil.objToInt(statusArticle.getStatus());
											if (status == 1) {
												// 新增成功
												addSuccess = true;
												// 提示成功
												showAlert("保存成功");
												AppsArticle article = obj02 == null ? null : (AppsArticle) obj02.get("article");
												// Only the first successful create adopts the
												// returned log; in edit mode params is kept as it
												// is.
												if (YWLawyerCaseLawServiceLogAddOrEditActivity.this.params == null && article != null) {
													YWLawyerCaseLawServiceLogAddOrEditActivity.this.params = article;
													deleteLayout.setVisibility(View.VISIBLE);
												}
											} else {
												// 失败
												showAlert("保存失败，请重试");
											}
										} else {
											// 失败
											showAlert("保存失败，请重试");
										}
									} else {
										// 失败
										showAlert("保存失败，请重试");
									}
								} catch (Exception e) {
									e.printStackTrace();
									showAlert("保存失败，请重试");
								}
								// The loading indicator is stopped after every branch, including
								// the exception path.
								stopLoading2();
							}

						});
					}

					@Override
					public void httpRequestDidFail(AppsHttpRequest httpRequest,
							String action, String key) {
						// Transport failure is reported as a toast rather than an alert, unlike a
						// rejected save.
						stopLoading2();
						AppsToast.toast(YWLawyerCaseLawServiceLogAddOrEditActivity.this, 0,
								"操作失败，请检查网络");
					}
				}, s, params, s);
	}

	/**
	 * 执行删除操作
	 */
	public void doDeleteAction() {
		// Delete reads this.params.getId(), so it relies on the delete button being reachable only
		// once params is set, either in edit mode or after a create.
		showLoading2(this, "删除中...");
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
		params.put("id", this.params.getId());
		// The delete goes through actionHttpRequest, the request object built in onCreate, not the
		// one saveData uses.
		actionHttpRequest
				.post(new AppsHttpRequest.AppsHttpRequestListener() {

					@Override
					public void httpRequestDidFinish(
							AppsHttpRequest httpRequest, String action,
							String responseData, String key) {
						final String json = responseData;
						AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
							@Override
							public Object callback() {
								Object obj = AppsArticle.toPageList(json);
								return obj;
							}
						}, new AppsSynCallback.ForegroundCallback() {

							@Override
							public void callback(Object obj) {
								try {
									if (obj != null) {
										Map obj01 = (Map) obj;
										if (obj01 != null) {
											Map obj02 = (Map) obj01.get("obj");
											AppsArticle statusArticle = (AppsArticle) obj01
													.get("article");
											int status = AppsCommonUtil
													.objToInt(statusArticle
															.getStatus());
											// On success the result alert passes the flag
											// IsDeleteAction=true and the deleted id under
											// IsDeleteActionId back to the caller.
											if (status == 1) {
												// 删除成功
												showBackResultAlert(
														"成功删除该日志",
														"IsDeleteAction",
														true,
														"IsDeleteActionId",
														YWLawyerCaseLawServiceLogAddOrEditActivity.this.params
																.getId());
											} else {
												// 删除失败
												AppsToast.toast(
														YWLawyerCaseLawServiceLogAddOrEditActivity.this,
														"删除失败，请重试");
											}
										} else {
											// 删除失败
											AppsToast.toast(
													YWLawyerCaseLawServiceLogAddOrEditActivity.this,
													"删除失败，请重试");
										}
									} else {
										// 删除失败
										AppsToast.toast(
												YWLawyerCaseLawServiceLogAddOrEditActivity.this,
												"删除失败，请重试");
									}
								} catch (Exception e) {
									e.printStackTrace();
									AppsToast.toast(
											YWLawyerCaseLawServiceLogAddOrEditActivity.this,
											"删除失败，请重试");
								}
								// As in saveData, the loading indicator is stopped whichever
								// branch ran.
								stopLoading2();
							}

						});
					}

					@Override
					public void httpRequestDidFail(AppsHttpRequest httpRequest,
							String action, String key) {
						stopLoading2();
						// A network failure leaves the page and the log unchanged.
						AppsToast.toast(YWLawyerCaseLawServiceLogAddOrEditActivity.this, 0,
								"操作失败，请检查网络");
					}
				}, "archives/deleteNote.action", params,
						"archives/deleteNote.action");
	}
	
	// 右上角按钮
	private View rightView;
	
}
