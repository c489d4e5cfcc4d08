/*
 * Lists the accounts the signed-in member follows, opens a detail screen for a tapped entry, and
 * unfollows an entry after a long-press confirmation. onResume triggers a pull-down when
 * dataSource is empty. initListData builds the page request and posts it. parseListJson turns the
 * reply into AppsArticle rows on a background callback and appends or replaces them on the
 * foreground one. Unfollowing goes through doCollectAction on its own request object and relies on
 * currentCollectArticle, which the long-press handler sets before it shows the dialog.
 * onActivityResult passes values from a child screen on to this screen's caller.
 */
package cn.calmerio.shell.ls.activity.usercenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import apps.activity.base.AppsRootActivity;
import apps.adapter.YWUserCenterCollectListViewAdapter;
import apps.common.AppsCacheManager;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsSynCallback;
import apps.views.AppsToast;
import apps.views.CustomDialog;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.activity.doctor.sicker.YWDoctorDetailActivity;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YWUserCenterCollectListActivity extends AppsRootActivity {
	
	/**
	 * Kept separate from the inherited httpRequest used for paging. An unfollow can therefore be
	 * sent while a page is loading, and each isLoading guard checks only its own request.
	 */
	private AppsHttpRequest actionHttpRequest = null;

	private PullToRefreshListView dataListView = null;
	private YWUserCenterCollectListViewAdapter adapter;
	private List<AppsArticle> dataSource = new ArrayList<AppsArticle>();
	
	/**
	 * Row picked by the last long press. doCollectAction sends its followed-user id and, on
	 * success, removes this exact object from dataSource.
	 */
	private AppsArticle currentCollectArticle = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.ctivity_usercenter_collect_list);
		
		actionHttpRequest = new AppsHttpRequest(this);

		super.setNavigationBarTitle("我的关注");
		super.initBackListener(false);
		
		initView();
		initListeners();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Fetches only when the list is empty, so returning from the detail screen does not reload
		// rows already shown.
		if(dataSource.size() == 0){
			dataListView.doPullRefreshing(true, 500);
		}
	}
	
	private void initView(){
		
		adapter = new YWUserCenterCollectListViewAdapter(this, 0, 0, dataSource); 
		
		dataListView = (PullToRefreshListView) this.findViewById(R.id.listView);
		// Only pull-down stays enabled as a reload gesture.
		dataListView.setPullLoadEnabled(false);
		dataListView.setScrollLoadEnabled(false);
		dataListView.getRefreshableView().setCacheColorHint(
				Color.parseColor("#000000"));
		dataListView.getRefreshableView().setDivider(null);
		dataListView.getRefreshableView().setDividerHeight(0);
		dataListView.getRefreshableView().setAdapter(adapter);
		Drawable drawable = this.getResources().getDrawable(
				R.drawable.apps_base_default_image);
		dataListView.getRefreshableView().setSelector(drawable);
		
		dataListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						dataListView.setIsRefreshing();
						// Passing true asks for page 1 and replaces the list once the reply is
						// parsed.
						initListData(true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						dataListView.setIsRefreshingPullMore();
						initListData(false);
					}
				});
	}

	private void initListeners(){

		// 适配器list
		dataListView.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
							long arg3) {

						// arg2 is the row position, used directly as the dataSource index.
						AppsArticle article = dataSource.get(arg2);
						
						// The detail screen gets a new article that carries only the followed
						// user's id and name, not the follow record itself.
						AppsArticle detail = new AppsArticle();
						detail.setId(article.getFonusOnUserId());
						detail.setName(article.getUserName());
						
						Intent intent = new Intent(YWUserCenterCollectListActivity.this, YWDoctorDetailActivity.class);
						intent.putExtra("detail", detail);
						// The role type comes from the record's type, with 1 given as the default.
						intent.putExtra("roleType", AppsCommonUtil.objToInt(article.getType(), 1));
						startActivity(intent);
					}
				});
		
		// 长按删除
		dataListView.getRefreshableView().setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
							long arg3) {

						// 长按删除
						final AppsArticle article = dataSource.get(arg2);
						// Stored in a field because the dialog's button listener runs later, and
						// doCollectAction reads the row from there.
						YWUserCenterCollectListActivity.this.currentCollectArticle = article;
						
						CustomDialog.Builder builder = new CustomDialog.Builder(
								YWUserCenterCollectListActivity.this);
						builder.setTitle(R.string.prompt);
						builder.setMessage("是否取消关注此律师？");
						builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										dialog.dismiss();

										doCollectAction();
									}
								});
						builder.setNegativeButton("取消",
								new android.content.DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										dialog.dismiss();
									}
								});
						builder.create().show();
						
						// Returning true consumes the long press, so the ordinary item click that
						// opens the detail screen is not fired as well.
						return true;
					}
				});
	}
	
	//-------------------------------------------------------------------------
	//---
	//--- 接口访问相关
	//---
	//-------------------------------------------------------------------------
	
	public void initListData(boolean clear) {

		// Only one page request runs at a time. A refresh fired during a load is dropped.
		if (httpRequest.isLoading()) {
			return;
		}

		// With currentPage 3 this requests page 4; clear resets the request to page 1.
		int page = currentPage + 1;
		if (clear) {
			page = 1;
		}
		
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("userId", AppsSessionCenter.getCurrentMemberId(this));
		requestParams.put("pageNum", "" + page);

		final int pageNum = page;
		final Map<String, String> params = requestParams;
		// Built from the same action and params. It is the key under which parseListJson caches
		// nothing, since the network path passes absoluteUrl instead.
		final String url = httpRequest.toUrl("fonuson/mlist.action",
				requestParams);
		final String action = "fonuson/mlist.action";

		AppsSynCallback.BackgroundCallback backgroundCallback = new AppsSynCallback.BackgroundCallback() {

			@Override
			public Object callback() {

				String json = "";

				return json;
			}
		};

		AppsSynCallback.ForegroundCallback foregroundCallback = new AppsSynCallback.ForegroundCallback() {

			@Override
			public void callback(Object result) {

				if (result != null) {
					final String json = result + "";
					if (!AppsCommonUtil.stringIsEmpty(json)) {
						parseListJson(true, url, json, pageNum, false);
					}
				}

				httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {

					@Override
					public void httpRequestDidFinish(
							AppsHttpRequest httpRequest, String action,
							String json, String extra) {

						// The network reply is parsed with the caller's clear flag and save=true,
						// so it is also written to the cache under the request's absoluteUrl.
						parseListJson(clear, httpRequest.absoluteUrl, json,
								pageNum, true);
					}

					@Override
					public void httpRequestDidFail(
							AppsHttpRequest httpRequest, String action,
							String extra) {

						// The refresh indicator has to stop on failure too, or the list would stay
						// in the loading state.
						dataListView.stopRefreshing();
						dataListView.setIsLastPage(isLastPage());
						adapter.notifyDataSetChanged();
					}
				}, action, params, action);
			}
		};

		AppsSynCallback.call(backgroundCallback, foregroundCallback);
	}

	public void parseListJson(final boolean clear, final String url,
			final String json, final int pageNum, final boolean save) {

		AppsSynCallback.BackgroundCallback backgroundCallback = new AppsSynCallback.BackgroundCallback() {

			@Override
			public Object callback() {

				// Parsing runs off the UI thread; the map it returns is handed to the foreground
				// callback as result.
				return AppsArticle.toPageList(json);
			}
		};

		AppsSynCallback.ForegroundCallback foregroundCallback = new AppsSynCallback.ForegroundCallback() {

			@Override
			public void callback(Object result) {

				try {

					if (result != null) {

						// The cache write runs as its own background job with no foreground step,
						// so displaying the rows does not wait for it.
						if (save) {
							AppsSynCallback
									.call(new AppsSynCallback.BackgroundCallback() {

										@Override
										public Object callback() {

											AppsCacheManager
													.defaultManager()
													.save(YWUserCenterCollectListActivity.this,
															url, "", json,
															pageNum);
											return null;
										}
									}, null);
						}

						Map<String, Object> map = (Map<String, Object>) result;
						if (map != null) {

							// Expected shape: a "list" map whose "pageList" entry holds the rows.
							// A missing entry throws inside the try and is caught below.
							Map<String, Object> pageInfo = (Map<String, Object>) map
									.get("list");
							List<AppsArticle> list = (List<AppsArticle>) pageInfo
									.get("pageList");

							filterPageInfo(pageInfo);

							// The list is cleared just before the new rows are added, so the old
							// ones stay visible until parsing has finished.
							if (clear) {
								YWUserCenterCollectListActivity.this.dataSource.clear();
							}
							
							YWUserCenterCollectListActivity.this.dataSource.addAll(list);
							YWUserCenterCollectListActivity.this.adapter.notifyDataSetChanged();
						}
					}

				} catch (Exception ex) {

					ex.printStackTrace();
				}

				// Stop loading
				dataListView.stopRefreshing();
				// Runs after the try block, so the list leaves the refreshing state even when the
				// reply could not be read.
				dataListView.setIsLastPage(isLastPage());
			}
		};

		AppsSynCallback.call(backgroundCallback, foregroundCallback);
	}
	
	/**
	 * Sends the unfollow request for currentCollectArticle. A call made while a previous one is
	 * pending returns at once, and both the finish and fail listeners call stopLoading2 to close
	 * the dialog opened here.
	 */
	public void doCollectAction() {

		if (actionHttpRequest.isLoading()) {
			return;
		}

		final String action = "fonuson/mdelete.action";

		// Shown only after the isLoading guard, so a dropped call never opens a dialog it cannot
		// close.
		showLoading2(this, "提交中...");

		final Map<String, String> params = new HashMap<String, String>();
		params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
		// The follow is identified by the member id together with the followed user's id taken
		// from the stored row.
		params.put("fonusUserId", currentCollectArticle.getFonusOnUserId());

		actionHttpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {

			@Override
			public void httpRequestDidFinish(AppsHttpRequest httpRequest,
					String action, String json, String extra) {

				AppsSynCallback.BackgroundCallback backgroundCallback = new AppsSynCallback.BackgroundCallback() {

					@Override
					public Object callback() {

						// The reply goes through the same converter as list pages. The map it
						// produces is expected to carry an "article" whose status reports the
						// outcome.
						return AppsArticle.toPageList(json);
					}
				};

				AppsSynCallback.ForegroundCallback foregroundCallback = new AppsSynCallback.ForegroundCallback() {

					@Override
					public void callback(Object result) {

						try {

							if (result != null) {

								Map<String, Object> map = (Map<String, Object>) result;
								if (map != null) {

									Map<String, Object> hashMap = (Map<String, Object>) map
											.get("obj");
									AppsArticle article = (AppsArticle) map
											.get("article");

									// Status 1 means the unfollow succeeded. Any other status, and
									// a null result or map, lead to the retry toast.
									if (AppsCommonUtil.objToInt(
											article.getStatus()).intValue() == 1) {

										AppsToast.toast(
												YWUserCenterCollectListActivity.this, 0,
												"取消成功");
										// The row is removed locally instead of reloading, so the
										// list updates without another page request.
										dataSource.remove(currentCollectArticle);
										adapter.notifyDataSetChanged();
									}
									else{
										
										AppsToast.toast(
												YWUserCenterCollectListActivity.this, 0,
												"取消失败，请重试");
									}

								}else{
									
									AppsToast.toast(
											YWUserCenterCollectListActivity.this, 0,
											"取消失败，请重试");
								}
							}
							else{
								
								AppsToast.toast(
										YWUserCenterCollectListActivity.this, 0,
										"取消失败，请重试");
							}

						} catch (Exception ex) {

							ex.printStackTrace();
						}

						// Placed outside the try, so the loading dialog closes even when a cast or
						// the status read throws.
						stopLoading2();
					}
				};

				AppsSynCallback.call(backgroundCallback, foregroundCallback);
			}

			@Override
			public void httpRequestDidFail(AppsHttpRequest httpRequest,
					String action, String extra) {

				// The loading dialog is closed before the failure toast is shown.
				stopLoading2();

				AppsToast.toast(
						YWUserCenterCollectListActivity.this, 0,
						"操作失败，请重试");
			}
		}, action, params, action);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		// Only a successful result for request code 2 is handled. The child's "value" and
		// "valueStr" are copied onto this screen's launching intent, returned to its caller, and
		// this screen then closes.
		if(resultCode == RESULT_OK && 
				requestCode == 2){

			String value = data.getExtras().getString("value");
			String valueStr = data.getExtras().getString("valueStr");
			
			Intent intent = this.getIntent();
			intent.putExtra("value", value);
			intent.putExtra("valueStr", valueStr);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
