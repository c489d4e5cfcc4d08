/*
 * Shows the signed-in member's unused coupons (the request sends used=0) in a pull-to-refresh list
 * and, unless the screen was opened from the user center, lets the user pick one and return it to
 * the calling screen. Loading starts in onResume when the list is empty. The pull-down listener
 * calls initListData, which first reads any cached JSON for the request URL, shows it, then posts
 * the request and hands the reply to parseListJson. parseListJson converts the JSON on a
 * background callback, fills dataSource on the foreground one and caches network replies.
 * dataSource is shared by the adapter, the click handler and both loaders.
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
import apps.adapter.YWCouponListViewAdapter;
import apps.common.AppsCacheManager;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsSynCallback;
import apps.views.CustomDialog;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的代金券
 */

public class YWCouponListActivity extends AppsRootActivity {
	
	/**
	 * Set from the "fromUserCenter" extra. When true, tapping a coupon does nothing, so the list
	 * is view-only.
	 */
	private boolean fromUserCenter = false;
	
	private PullToRefreshListView dataListView = null;
	private YWCouponListViewAdapter adapter;
	/**
	 * Backing list owned by the activity and handed to the adapter. The loaders change it in place
	 * and then call notifyDataSetChanged, so it must keep being the same list object.
	 */
	private List<AppsArticle> dataSource = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_coupon_list);
		
		if(getIntent().getExtras() != null && 
				getIntent().getExtras().get("fromUserCenter") != null){
			
			// The cast assumes the extra was stored as a Boolean; any other type throws
			// ClassCastException here.
			this.fromUserCenter = (Boolean)getIntent().getExtras().get("fromUserCenter");
		}
		
		super.setNavigationBarTitle("我的代金券");
		super.initBackListener(false);
		
		initView();
		initListeners();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Loads only when nothing is shown yet, so coming back from another screen keeps the
		// current rows instead of fetching them again.
		if(dataSource.size() == 0){
			dataListView.doPullRefreshing(true, 500);
		}
	}
	
	private void initView(){
		
		adapter = new YWCouponListViewAdapter(this, 0, 0, dataSource); 
		
		dataListView = (PullToRefreshListView) this.findViewById(R.id.listView);
		// Pull-up and scroll loading are turned off, which leaves pull-down as the gesture that
		// reloads the list.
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

						if(!fromUserCenter){

							// arg2 is the clicked position, used directly as the index into
							// dataSource.
							final AppsArticle article = dataSource.get(arg2);
							// An isFinish of 1 marks an expired coupon. The value is read as an
							// int with 0 given as the default, so a coupon without it counts as
							// usable.
							if(AppsCommonUtil.objToInt(article.getIsFinish(), 0) == 1){
								
								showAlert("代金券已过期！");
							}
							else{
								
								// 列表点击，确认使用代金券
								CustomDialog.Builder builder = new CustomDialog.Builder(
										YWCouponListActivity.this);
								builder.setTitle(R.string.prompt);
								builder.setMessage("确认使用这张代金券？");
								builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												
												dialog.dismiss();
												
												// The launching intent is reused as the result, so
												// the caller gets back its own extras plus the
												// chosen coupon under "detail".
												Intent intent = getIntent();
												intent.putExtra("detail", article);
												setResult(RESULT_OK, intent);
												finish();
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
							}
						}
					}
				});
	}
	
	//-------------------------------------------------------------------------
	//---
	//--- 接口访问相关
	//---
	//-------------------------------------------------------------------------
	
	public void initListData(boolean clear) {

		// Only one list request runs at a time. A refresh fired while one is in flight is dropped,
		// not queued.
		if (httpRequest.isLoading()) {
			return;
		}

		// The next page follows the inherited currentPage. With currentPage 2 this asks for page
		// 3, while clear forces page 1.
		int page = currentPage + 1;
		if (clear) {
			page = 1;
		}

		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("userId", AppsSessionCenter.getCurrentMemberId(this));
		requestParams.put("pageNum", "" + page);
		requestParams.put("used", "0");

		final int pageNum = page;
		final Map<String, String> params = requestParams;
		// The full URL with its parameters is the cache key for the lookup below.
		final String url = httpRequest.toUrl("exvouchers/mlist.action",
				requestParams);
		final String action = "exvouchers/mlist.action";

		AppsSynCallback.BackgroundCallback backgroundCallback = new AppsSynCallback.BackgroundCallback() {

			@Override
			public Object callback() {

				String json = "";
				// The cache is read only while the list is empty, so reloading over rows already
				// shown goes straight to the network.
				if (dataSource.size() == 0) {
					json = AppsCacheManager.defaultManager()
							.getJsonFromCache(YWCouponListActivity.this, url, "");
				}

				return json;
			}
		};

		AppsSynCallback.ForegroundCallback foregroundCallback = new AppsSynCallback.ForegroundCallback() {

			@Override
			public void callback(Object result) {

				if (result != null) {
					final String json = result + "";
					if (!AppsCommonUtil.stringIsEmpty(json)) {
						// Cached JSON is parsed with clear=true and save=false, so it replaces the
						// list without being written back. The network reply then arrives through
						// the listener below.
						parseListJson(true, url, json, pageNum, false);
					}
				}

				httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {

					@Override
					public void httpRequestDidFinish(
							AppsHttpRequest httpRequest, String action,
							String json, String extra) {

						// The network reply uses the caller's clear flag and save=true, with the
						// request's absoluteUrl as the cache key.
						parseListJson(clear, httpRequest.absoluteUrl, json,
								pageNum, true);
					}

					@Override
					public void httpRequestDidFail(
							AppsHttpRequest httpRequest, String action,
							String extra) {

						// The spinner must stop on failure too, or the list would stay in the
						// refreshing state.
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

				// JSON parsing runs off the UI thread; the returned map reaches the foreground
				// callback as result.
				return AppsArticle.toPageList(json);
			}
		};

		AppsSynCallback.ForegroundCallback foregroundCallback = new AppsSynCallback.ForegroundCallback() {

			@Override
			public void callback(Object result) {

				try {

					if (result != null) {

						// Saving is queued as a separate background job with no foreground step,
						// so writing the cache does not hold up showing the list.
						if (save) {
							AppsSynCallback
									.call(new AppsSynCallback.BackgroundCallback() {

										@Override
										public Object callback() {

											AppsCacheManager
													.defaultManager()
													.save(YWCouponListActivity.this,
															url, "", json,
															pageNum);
											return null;
										}
									}, null);
						}

						Map<String, Object> map = (Map<String, Object>) result;
						if (map != null) {

							// Expected shape: result holds a "list" map whose "pageList" entry has
							// the coupons. A missing entry throws, and the catch below absorbs it.
							Map<String, Object> pageInfo = (Map<String, Object>) map
									.get("list");
							List<AppsArticle> list = (List<AppsArticle>) pageInfo
									.get("pageList");

							filterPageInfo(pageInfo);

							// The list is cleared right before addAll, so old rows stay visible
							// until the new page is ready.
							if (clear) {
								YWCouponListActivity.this.dataSource.clear();
							}

							YWCouponListActivity.this.dataSource.addAll(list);
							YWCouponListActivity.this.adapter.notifyDataSetChanged();
						}
					}

				} catch (Exception ex) {

					ex.printStackTrace();
				}

				// Stop loading
				dataListView.stopRefreshing();
				// This call and stopRefreshing above run after the try block, so the refresh
				// indicator ends even when parsing or the casts throw.
				dataListView.setIsLastPage(isLastPage());
			}
		};

		AppsSynCallback.call(backgroundCallback, foregroundCallback);
	}
	
	/**
	 * Overrides the base class's cancel hook so that it cancels the shared list request.
	 */
	@Override
	public void onCancelLoadingDialog2() {

		// 取消异步任务
		httpRequest.cancelRequest();
	}
}
