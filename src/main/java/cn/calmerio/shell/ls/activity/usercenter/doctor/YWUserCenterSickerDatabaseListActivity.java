/*
 * Shows a pull-to-refresh list of patient records for the current member, filtered by a search
 * key, a sex code and an optional start date, and lets the user open, add or delete records. A
 * load runs through initListData, which first shows cached JSON for the same request URL while the
 * list is empty, then posts the list request; parseListJson turns either source into rows in
 * dataSource, the list the adapter displays. The filters currentSearchKey, sex and currentTime are
 * read only when a request is built, so each filter change clears dataSource and starts a page-1
 * refresh. The menu screens and the edit screen report back through onActivityResult, keyed by
 * request codes 6, 13, 111 and 222.
 */
package cn.calmerio.shell.ls.activity.usercenter.doctor;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import apps.activity.base.AppsRootActivity;
import apps.adapter.YWUserCenterSickerDatabaseListViewAdapter;
import apps.common.AppsCacheManager;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsDateUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsDatePickerDialog;
import apps.views.AppsToast;
import apps.views.CustomDialog;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.activity.menu.YWMenuActivity;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 云患者档案库列表页面
 * 
 */
public class YWUserCenterSickerDatabaseListActivity extends AppsRootActivity implements View.OnClickListener {

	private Button searchButton;
	private LinearLayout timeLayout,sexLayout;
	private TextView timeTextView,sexTextView;
	
	private EditText searchEdtiText;
	
	/**
	 * Deletes use their own request object, so a delete is not blocked by a list load in progress,
	 * and each isLoading check only sees its own kind of request.
	 */
	private AppsHttpRequest actionHttpRequest = null;
	
	/**
	 * The row object opened for editing; result code 111 copies the edited fields into this same
	 * element of dataSource.
	 */
	private AppsArticle currentSelectArticle = null;
	
	/**
	 * Sent as searchKey on every list request; it changes only when the search button is pressed.
	 */
	private String currentSearchKey = "";
	
	
	/**
	 * Picked start date in yyyy-MM-dd form; empty means no date filter, and the startdate
	 * parameter is then left out of the request.
	 */
	private String currentTime = "";
	/**
	 * Sex filter code sent on every list request: empty for all, "0" or "1" as set from the menu
	 * result in onActivityResult.
	 */
	private String sex = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_usercenter_sicker_database_list);

		this.actionHttpRequest = new AppsHttpRequest(this);

		super.setNavigationBarTitle("云客户档案库");
		super.initBackListener(false);
		// The right button gets this activity as listener; onClick reaches it through its final
		// else branch, since it matches none of the other views.
		super.initRightListener(false, "添加客户资料", this);

		this.initView();
		this.initListeners();
		
	}
	
	/**
	 * Refreshes only while nothing is loaded, so returning from another screen keeps the rows
	 * already shown; the first showing starts a page-1 refresh after 500 ms.
	 */
	public void onResume() {
		
		super.onResume();
		
		if(this.dataSource.size() == 0){
			this.dataListView.doPullRefreshing(true, 500);
		}
	}
	
	private PullToRefreshListView dataListView = null;
	/**
	 * The adapter is given this same list, so every change here must be followed by
	 * notifyDataSetChanged to reach the screen.
	 */
	private List<AppsArticle> dataSource = new ArrayList<AppsArticle>();
	private YWUserCenterSickerDatabaseListViewAdapter adapter;
	private AppsDatePickerDialog datePicker;
	
	
	/**
	 * 初始化视图
	 */
	private void initView() {

		this.searchEdtiText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.searchEditText);
		this.timeTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.timeTextView);
		this.sexTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.sexTextView);
		
		this.searchButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.searchButton, this);
		this.timeLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.timeLayout, this);
		this.sexLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.sexLayout, this);
		
		
		// 初始化适配器
		this.adapter = new YWUserCenterSickerDatabaseListViewAdapter(this, 0, 0, this.dataSource);
				
		this.dataListView = (PullToRefreshListView) this.findViewById(R.id.listView);

		// 设置是否启用上拉加载
		this.dataListView.setPullLoadEnabled(false);
		// 设置是否启用滚动到底部自动加载
		this.dataListView.setScrollLoadEnabled(false);
		// 设置默认listView背景颜色
		this.dataListView.getRefreshableView().setCacheColorHint(Color.parseColor("#000000"));
		// 设置默认分割线条的底色
		this.dataListView.getRefreshableView().setDivider(null);
		// 设置默认分割线条的高度
		this.dataListView.getRefreshableView().setDividerHeight(0);

		// 设置适配器
		this.dataListView.getRefreshableView().setAdapter(this.adapter);

		Drawable dw = this.getResources().getDrawable(R.drawable.apps_base_default_image);

		// 设置选择器
		this.dataListView.getRefreshableView().setSelector(dw);

		// Pull down reloads page 1 and replaces the rows (clear is true); pull up asks for the
		// next page and appends to the rows.
		this.dataListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				dataListView.setIsRefreshing();
				initListData(true);
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				dataListView.setIsRefreshingPullMore();
				initListData(false);
			}

		});
		
	}

	/**
	 * 初始化事件
	 */
	private void initListeners() {
		
		// Opens the edit screen for the tapped record with request code 111; the record is
		// remembered so the result can update it in place.
		this.dataListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				AppsArticle article = dataSource.get(position);
					
				Intent intent = new Intent(getApplicationContext(), YWUserCenterSickerDatabaseListAddOrEditActivity.class);
				
				intent.putExtra("detail", article);
				
				startActivityForResult(intent, 111);
				
				currentSelectArticle = article;
				
			}
				
			});
		
		// Long press stores the record before the dialog opens, because submitDeleteAction reads
		// currentDeleteArticle only after confirmation; returning true consumes the press so the
		// tap listener does not also fire.
		this.dataListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				
				currentDeleteArticle = dataSource.get(position);
				
				// 提示是否确定删除
				CustomDialog.Builder builder = new CustomDialog.Builder(YWUserCenterSickerDatabaseListActivity.this);

				builder.setTitle(R.string.prompt);

				builder.setMessage("确认删除此记录？");

				builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();

						submitDeleteAction();

					}
				});

				// 点击取消按钮事件
				builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				builder.create().show();
				
				
				return true;
			}
		
		});
		
	}
	
	/* 删除操作 */
	public void submitDeleteAction() {

		// Ignored while a previous delete is still loading. The response is parsed off the main
		// thread with toPageList, then checked on the main thread: the "article" entry's status
		// must equal 1 for success.
		if (!actionHttpRequest.isLoading()) {

			this.showLoading2(this, "删除中...");

			String url = "patients/mdelete.action";

			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
			params.put("id", currentDeleteArticle.getId());

			this.actionHttpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {

				@Override
				public void httpRequestDidFinish(AppsHttpRequest request, String action, final String responseData, String key) {

					final String json = responseData;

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

									Map<String, Object> objResult = (Map<String, Object>) obj;

									if (objResult != null) {

										Map<String, Object> objResult2 = (Map<String, Object>) objResult.get("obj");

										AppsArticle statusArticle = (AppsArticle) objResult.get("article");

										AppsArticle article = (AppsArticle) objResult2.get("article");

										if (AppsCommonUtil.objToInt(statusArticle.getStatus()) == 1) {
											
											showAlert("删除成功");
											
											// On success the record is removed locally, without
											// reloading the list from the server.
											dataSource.remove(currentDeleteArticle);
											adapter.notifyDataSetChanged();
											
											
										} else {
											AppsToast.toast(YWUserCenterSickerDatabaseListActivity.this, 0, "删除失败，请重试");
										}

									} else {

										AppsToast.toast(YWUserCenterSickerDatabaseListActivity.this, 0, "删除失败，请重试");
									}

								} else {

									AppsToast.toast(YWUserCenterSickerDatabaseListActivity.this, 0, "删除失败，请重试");

								}

							} catch (Exception ex) {

								ex.printStackTrace();
							}

							// Placed after the try block so the loading indicator closes even when
							// a cast or lookup above throws.
							stopLoading2();
						}
					});

				}

				@Override
				public void httpRequestDidFail(AppsHttpRequest request, String action, String key) {

					stopLoading2();

					// Network failure closes the loading indicator and keeps the record in the
					// list.
					AppsToast.toast(YWUserCenterSickerDatabaseListActivity.this, 0, "操作失败，请检查网络");

				}
			}, url, params, url);
		}

	}
	
	
/**
 * Set by the long-press handler; null until the first long press.
 */
private AppsArticle currentDeleteArticle = null;
	
	
	
	/* 日期选择回调 */
	private DateListener dateListener = new DateListener();

	private class DateListener implements DatePickerDialog.OnDateSetListener {
		public void onDateSet(DatePicker view, int year, int month, int day) {

			// The picker month is zero-based, so one is added, and month and day are zero-padded:
			// month index 2 becomes "03" and day 5 becomes "05", matching the yyyy-MM-dd pattern
			// showDialog parses.
			String time = year + "-" + (month + 1 < 10 ? "0" + (month + 1) : month + 1) + "-" + (day < 10 ? "0" + day : day);
			
			
			currentTime = time;
			
			timeTextView.setText(time);
			
			// Clearing first makes initListData read the cache for the new date, and clear=true
			// replaces the rows with page 1.
			dataSource.clear();
			adapter.notifyDataSetChanged();
			
			dataListView.doPullRefreshing(true, 250);
			
			
		}
	}

	/* 弹出日期选择对话框 */

	
	public void showDialog() {
		// Reopens the picker at the previously chosen date when one is set, otherwise at the
		// current date; Calendar.MONTH is zero-based like the picker's month.
		if (!AppsCommonUtil.stringIsEmpty(currentTime)) {
			Calendar mycalendar = Calendar.getInstance();// 获取当前日期
			Date date = AppsDateUtil.getDateFromString(currentTime, "yyyy-MM-dd");

			mycalendar.setTime(date);

			datePicker = new AppsDatePickerDialog(this, dateListener, mycalendar.get(Calendar.YEAR),
					mycalendar.get(Calendar.MONTH), mycalendar.get(Calendar.DAY_OF_MONTH));// 绑定监听器

		} else {

			datePicker = new AppsDatePickerDialog(this, dateListener, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance()
					.get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));// 绑定监听器

		}

		datePicker.show();
	}

	/**
	 * 
	 * 初始化列表数据
	 */
	public void initListData(final boolean clear) {
		
		// Skipped while a list request is still in flight. clear selects page 1; otherwise the
		// next page after currentPage is requested.
		if (!httpRequest.isLoading()) {

			int page = clear ? 1 : currentPage + 1;

			final int pageNum = page;

			final Map<String, String> params = new HashMap<String, String>();
			params.put("userId", AppsSessionCenter.getCurrentMemberId(YWUserCenterSickerDatabaseListActivity.this));
			params.put("pageNum",page+"");
			params.put("sex", sex);
			params.put("searchKey",currentSearchKey);
			
			
			if (!AppsCommonUtil.stringIsEmpty(currentTime)) {
				params.put("startdate", currentTime);

			}

			// The URL is built from the same parameters and serves as the cache key, so each
			// filter combination and page has its own cache entry.
			final String url = httpRequest.toUrl("patients/mlist.action", params);

			// 从缓存中读取数据并加载
			AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {

				@Override
				public Object callback() {

					// The cache is read only for an empty list; the empty string returned
					// otherwise is skipped in the foreground step.
					if(dataSource.size() == 0){
						// 列表为空时读取缓存
						String json = AppsCacheManager.defaultManager().getJsonFromCache(YWUserCenterSickerDatabaseListActivity.this, url, "");
						
						return json;
						
					}else{
						return "";
					}	
				}

			}, new AppsSynCallback.ForegroundCallback() {

				@Override
				public void callback(Object obj) {

					if (obj != null) {

						String json = (String) obj;

						if (!AppsCommonUtil.stringIsEmpty(json)) {

							// Cached rows replace the list (clear=true) and save=false keeps them
							// from being written back to the cache.
							parseListJson(true, url, json, pageNum, false);
						}
					}

					// 发起网络请求，并加载数据
					httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {

						@Override
						public void httpRequestDidFinish(AppsHttpRequest request, String action, final String responseData, String key) {

							final String json = responseData;
							
							// The response is cached under the request's absolute URL.
							parseListJson(clear, request.absoluteUrl, json, pageNum, true);
						}

						@Override
						public void httpRequestDidFail(AppsHttpRequest request, String action, String key) {

							// On failure the refresh indicator stops and the rows already shown
							// stay as they are.
							dataListView.stopRefreshing();

							dataListView.setIsLastPage(isLastPage());

							adapter.notifyDataSetChanged();

						}
					}, "patients/mlist.action", params, "patients/mlist.action");
					
					
				}
			});

		}

	}

	/*
	 * 解析列表数据
	 * 
	 * clear 是否删除已记载的数据 url 地址 json 数据 pageNum 页码 save 是否需要保存
	 */
	public void parseListJson(final boolean clear, final String url, final String json, final int pageNum, final boolean save) {

		// Parses in the background, then on the main thread optionally caches the raw JSON under
		// url and pageNum in a further background call with no result handler. Rows come from the
		// "pageList" entry of the "list" map, and that map goes to filterPageInfo before
		// isLastPage() is read below.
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

						if (save) {

							AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {

								@Override
								public Object callback() {

									AppsCacheManager.defaultManager().save(YWUserCenterSickerDatabaseListActivity.this, url, "", json,
											pageNum);

									return null;
								}
							}, null);
						}

						Map<String, Object> objResult = (Map<String, Object>) obj;

						if (objResult != null) {

							Map<String, Object> objResult2 = (Map<String, Object>) objResult.get("list");
							
							List<AppsArticle> pageList = (List<AppsArticle>) objResult2.get("pageList");
							
							filterPageInfo(objResult2);

							// Old rows are dropped only after the new page has been parsed, so a
							// parse error leaves the current rows in place.
							if (clear) {

								dataSource.clear();

							}

							dataSource.addAll(pageList);

							adapter.notifyDataSetChanged();
							

						}
					}
				} catch (Exception ex) {

					ex.printStackTrace();

				}
				
				// Runs outside the try so the refresh indicator stops even after a null result or
				// a parse error.
				dataListView.stopRefreshing();
				dataListView.setIsLastPage(isLastPage());
				
			}
		});
	}
	
	@Override
	public void onClick(View v) {

		// The time filter opens menu type 13, the sex filter menu type 6; each menu's choice
		// returns to onActivityResult under the same request code.
		if (v == this.timeLayout) {

			Intent i = new Intent(this, YWMenuActivity.class);
			i.putExtra("type", 13);
			i.putExtra("title", "温馨提示");
			this.startActivityForResult(i, 13);

		}else if (v == this.sexLayout) {

			Intent i = new Intent(this, YWMenuActivity.class);
			i.putExtra("type", 6);
			i.putExtra("title", "温馨提示");
			this.startActivityForResult(i, 6);

		}else if (v == this.searchButton) {

			AppsCommonUtil.hideKeyboard(this, searchEdtiText.getWindowToken());
			
			// The typed text becomes the search key for every later list request, including next
			// pages.
			String key = searchEdtiText.getText().toString();
			
			currentSearchKey = key;
			
			// A list request still loading is cancelled, so the new search key is not dropped.
			// Clearing before the refresh also lets initListData read the cache for the new search
			// key.
			httpRequest.cancelRequest();
			dataSource.clear();
			adapter.notifyDataSetChanged();
			dataListView.doPullRefreshing(true, 250);
			
		} else{
			
			// The add screen opens only when checkLogin passes; request code 222 triggers a
			// refresh on return.
			if (AppsSessionCenter.checkLogin(this)) {
				
				Intent intent = new Intent(this, YWUserCenterSickerDatabaseListAddOrEditActivity.class);
				
				startActivityForResult(intent,222);
				
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results other than RESULT_OK, such as a cancelled menu, change nothing.
		if (resultCode == RESULT_OK) {
			
			if (requestCode == 6) {
				
				// "全部" clears the sex filter and resets the label to the prompt text, "男" sets "0"
				// and "女" sets "1"; any other value keeps the previous code but still shows the
				// returned text.
				String result = data.getExtras().getString("key");
				if (result.equals("全部")) {
					result="按性别筛选";
					sex = "";
				} else if (result.equals("男")) {
					sex = "0";
				}else if (result.equals("女")) {
					sex = "1";
				}
				sexTextView.setText(result);
				
				dataSource.clear();
				adapter.notifyDataSetChanged();
				dataListView.doPullRefreshing(true, 250);

			} else if (requestCode == 111) {

				
					// Copies each edited field into the same object held in dataSource, so the row
					// updates without a reload.
					AppsArticle detail = (AppsArticle) data.getExtras().get("detail");

					if (detail != null && currentSelectArticle != null) {

						currentSelectArticle.setName(detail.getName());
						currentSelectArticle.setBloodType(detail.getBloodType());
						currentSelectArticle.setHight(detail.getHight());
						currentSelectArticle.setWeight(detail.getWeight());
						currentSelectArticle.setHistory(detail.getHistory());
						currentSelectArticle.setNote(detail.getNote());
						currentSelectArticle.setDetail(detail.getDetail());
						currentSelectArticle.setSex(detail.getSex());
						currentSelectArticle.setPic(detail.getPic());
						currentSelectArticle.setBirthday(detail.getBirthday());
						currentSelectArticle.setNational(detail.getNational());
						currentSelectArticle.setMarriage(detail.getMarriage());
						currentSelectArticle.setIdCard(detail.getIdCard());
						currentSelectArticle.setJob(detail.getJob());
						currentSelectArticle.setPhone(detail.getPhone());
						currentSelectArticle.setAddress(detail.getAddress());
						currentSelectArticle.setWorkAddres(detail.getWorkAddres());
						adapter.notifyDataSetChanged();
					}
				
			} else if (requestCode == 222) {
				
				// Refreshes without clearing, so no cache is read; the page-1 response replaces
				// the rows when it arrives.
				dataListView.doPullRefreshing(true, 250);
				
			} else if (requestCode == 13) {

				// Index 0 removes the date filter and reloads at once; index 1 opens the picker,
				// and the reload then happens in DateListener once a date is chosen.
				int index = (Integer) data.getExtras().get("index");
				if (index == 0) {
					
					currentTime = "";
					
					timeTextView.setText("按时间筛选");
					dataSource.clear();
					adapter.notifyDataSetChanged();
					dataListView.doPullRefreshing(true, 250);
				} else if (index == 1) {
					showDialog();
				}

			}
		}
	}
	
}
