/*
 * Shows the signed-in member's income as two pull-to-refresh lists: consultation income and tip
 * income. A filter button opens a menu screen, and the chosen index decides which list is visible.
 * Each list follows the same path. initList or initList2 builds the request parameters and shows
 * any cached JSON first. It then posts the request to the server. parseListJson or parseListJson2
 * turns the JSON into article rows on a background thread and fills the list's data source. Page
 * counters, the HTTP request objects and the page-info helpers come from the base activity.
 */
package cn.calmerio.shell.ls.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import apps.activity.base.AppsMainRootActivity;
import apps.adapter.YWGiveDetailListViewAdapter;
import apps.adapter.YWMainDoctorSickerListViewAdapter;
import apps.common.AppsCacheManager;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsSynCallback;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.activity.menu.YWMenuActivity;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts with the consultation list visible and the tip list's visibility left to the layout. Each
 * list has its own adapter, data source, request object and page counter, so the two never share
 * rows.
 */
public class YWMainTotalMoneyActivity extends AppsMainRootActivity implements View.OnClickListener {
	/**
	 * Consultation list: backed by dataSource and loaded through httpRequest2.
	 */
	private PullToRefreshListView dataListView;
	/**
	 * Tip list: backed by dataSource2 and loaded through httpRequest.
	 */
	private PullToRefreshListView dataListView2;
	/**
	 * The navigation bar's right-hand "filter type" button, compared by identity in onClick.
	 */
	private View rightView;
	
	private YWMainDoctorSickerListViewAdapter adapter;
	private YWGiveDetailListViewAdapter adapter2;
	
	private List<AppsArticle> dataSource = new ArrayList<AppsArticle>();
	private List<AppsArticle> dataSource2 = new ArrayList<AppsArticle>();
	/**
	 * Never changed in this class, so the consultation adapter always gets false.
	 */
	private boolean isRoot = false;
	
	/**
	 * Optional date filter sent with both list requests, and empty when the launching intent has
	 * no "date" extra.
	 */
	private String date = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_main_doctor_total_money);
		super.setNavigationBarTitle("咨询收入");
		initBackListener(false);
		rightView = super.initRightListener(false, "筛选类型", this);
		
		// Both the extras bundle and the value are checked, so a missing extra leaves the empty
		// default in place.
		if(getIntent().getExtras() != null && getIntent().getExtras().get("date") != null){
			this.date = (String) getIntent().getExtras().get("date");
		}
		
		initView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
			
		// Refreshes only the consultation list, and only while it has no rows, so coming back to
		// this screen keeps the rows already loaded.
		if(dataSource.size() == 0){
			dataListView.doPullRefreshing(true, 250);
		}
	}
	
	private void initView(){
		// Each adapter holds its list object itself, so later clear and addAll calls on the list
		// show up after notifyDataSetChanged.
		adapter = new YWMainDoctorSickerListViewAdapter(this, 0, 0, dataSource);
		adapter2 = new YWGiveDetailListViewAdapter(this, 0, 0, dataSource2);
		
		adapter.setIsRoot(this.isRoot);
		
		dataListView = (PullToRefreshListView) findViewById(R.id.dataListView);
		// Pull-up and scroll loading are switched off, so loading is driven by the pull-down and
		// doPullRefreshing paths.
		dataListView.setPullLoadEnabled(false);
		dataListView.setScrollLoadEnabled(false);
		dataListView.getRefreshableView().setCacheColorHint(Color.parseColor("#000000"));
		dataListView.getRefreshableView().setDivider(null); 
		dataListView.getRefreshableView().setDividerHeight(0);
		dataListView.getRefreshableView().setAdapter(adapter);
		Drawable drawable = getResources().getDrawable(R.drawable.apps_base_default_image);
		dataListView.getRefreshableView().setSelector(drawable);
		
		// Pull-down asks for page 1 and replaces the rows, while pull-up asks for the next page
		// and appends to them.
		dataListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				dataListView.setIsRefreshing();
				initList(true);
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				dataListView.setIsRefreshingPullMore();
				initList(false);
			}
		});
		
		dataListView2 = (PullToRefreshListView) findViewById(R.id.dataListView2);
		dataListView2.setPullLoadEnabled(false);
		dataListView2.setScrollLoadEnabled(false);
		dataListView2.getRefreshableView().setCacheColorHint(Color.parseColor("#000000"));
		dataListView2.getRefreshableView().setDivider(null); 
		dataListView2.getRefreshableView().setDividerHeight(0);
		dataListView2.getRefreshableView().setAdapter(adapter2);
		Drawable drawable2 = getResources().getDrawable(R.drawable.apps_base_default_image);
		dataListView2.getRefreshableView().setSelector(drawable2);
		
		// Same wiring as the consultation list, but it routes to initList2 and the tip data.
		dataListView2.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				dataListView2.setIsRefreshing();
				initList2(true);
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				dataListView2.setIsRefreshingPullMore();
				initList2(false);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Blocks further taps on the same view for a short time so a double tap cannot open the
		// menu twice.
		AppsCommonUtil.disableViewForAWhile(v, 1000);
		
		if(v == rightView){
			Intent intent = new Intent(YWMainTotalMoneyActivity.this, YWMenuActivity.class);
			intent.putExtra("type", 30);
			intent.putExtra("title", "筛选收入类型");
			// Request code 30 is the one onActivityResult checks before it switches lists.
			startActivityForResult(intent, 30);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		if (resultCode == Activity.RESULT_OK && requestCode == 30){
			// Reads the chosen menu row. Index 0 selects consultation income, 1 selects tip
			// income, and any other value changes nothing.
			int index = (Integer) intent.getExtras().get("index");
			if(index == 0){
				setNavigationBarTitle("咨询收入");
				dataListView.setVisibility(View.VISIBLE);
				dataListView2.setVisibility(View.GONE);
				// Switching back to a list that already has rows shows them as they are, without a
				// new request.
				if(dataSource.size() == 0){
					dataListView.doPullRefreshing(true, 250);
				}
			}else if(index == 1){
				setNavigationBarTitle("打赏收入");
				dataListView.setVisibility(View.GONE);
				dataListView2.setVisibility(View.VISIBLE);
				if(dataSource2.size() == 0){
					dataListView2.doPullRefreshing(true, 250);
				}
			}
		}
	}
	
	public void initList(final boolean clear){
		// Skips the call while a request on this list's request object is still running, so
		// overlapping pulls do not send a second request.
		if(!httpRequest2.isLoading()){
			// For example, with currentPage at 3 a pull-up asks for page 4, while clear always
			// asks for page 1.
			int page = currentPage + 1;
			if(clear){
				page = 1;
			}
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("doctorId", AppsSessionCenter.getCurrentMemberId(this));
			params.put("pageNum", page+"");
			params.put("date", this.date);
			params.put("isUsed", "");
			params.put("tagType", "1");
			
			final String apiUrl = "consult/mlist.action";
			final String api = apiUrl;
			final Map<String, String> p = params;
			// The full URL doubles as the cache key, so each page and date combination is cached
			// under its own key.
			final String url = httpRequest2.toUrl(api, p);
			AppsSynCallback.call(new AppsSynCallback.BackgroundCallback(){
				@Override
				public Object callback() {
					// The cache is read only while the list is empty. This lets a first visit show
					// saved data at once without cached rows ever overwriting rows already shown.
					return dataSource.size() == 0 ? AppsCacheManager.defaultManager().getJsonFromCache(YWMainTotalMoneyActivity.this, url, "") : "";
				}
			}, new AppsSynCallback.ForegroundCallback() {
				@Override
				public void callback(Object obj) {
					if(obj != null){
						final String json = (String) obj;
						if(!AppsCommonUtil.stringIsEmpty(json)){
							// Cached data is parsed with clear set to true and save set to false,
							// so it replaces the list and is not written back to the cache.
							parseListJson(true, url, json, 1, false); 
						}
					}
					
					// The network request is sent whether or not cached data was found. Its answer
					// then replaces or extends the cached rows.
					httpRequest2.post(new AppsHttpRequest.AppsHttpRequestListener(){
						@Override
						public void httpRequestDidFinish(AppsHttpRequest request, String action, String responseData, String key) {
							final String json = responseData;
							// Passes page number 1 to the cache save every time, whatever page was
							// requested. The response is cached under the request's absolute URL.
							parseListJson(clear, request.absoluteUrl, json, 1, true);
						}
						
						@Override
						public void httpRequestDidFail(AppsHttpRequest request, String action, String key) {
							// On failure the spinner stops and the last-page flag is updated, with
							// the rows left as they were.
							dataListView.stopRefreshing();
							dataListView.setIsLastPage(isLastPage());
						}
						
					}, api, p, api);
				}
			});
		}
	}
	
	/**
	 * Parses on a background thread and updates the list on the main thread. Here `save` decides
	 * whether the raw JSON is written to the cache.
	 */
	public void parseListJson(final boolean clear, final String url, final String json, final int pageNum, final boolean save){
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback(){
			@Override
			public Object callback() {
				Map<String, Object> result = AppsArticle.toPageList(json);
				return result;
			}
		}, new AppsSynCallback.ForegroundCallback(){
			@Override
			public void callback(Object obj) {
				if(obj != null){
					try {
						// The cache write runs on its own background step and has no foreground
						// callback, so the list update does not wait for it.
						if(save){
							AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
								@Override
								public Object callback() {
									AppsCacheManager.defaultManager().save(YWMainTotalMoneyActivity.this, url, "", json, pageNum);
									return null;
								}
							}, null);
						}
						
						@SuppressWarnings("unchecked")
						Map<String, Object> result = (Map<String, Object>) obj;
						if(result != null){
							@SuppressWarnings("unchecked")
							Map<String, Object> result2 = (Map<String, Object>) result.get("list");
							@SuppressWarnings("unchecked")
							List<AppsArticle> pageList = (List<AppsArticle>) result2.get("pageList");
							// Passes the page data to the base class's page-info handler before
							// any rows are added.
							filterPageInfo(result2);
							
							// Clearing right before addAll keeps one page-1 result from stacking
							// on top of another.
							if(clear){
								dataSource.clear();
							}
							
							dataSource.addAll(pageList);
							adapter.notifyDataSetChanged();
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
				
				// Runs even when parsing failed or threw an exception, so the refresh spinner
				// always stops.
				dataListView.stopRefreshing();
				dataListView.setIsLastPage(isLastPage());
			}
		});
	}
	
	/**
	 * Same flow as initList, but for tip income. It uses httpRequest, currentPage2 and a userId
	 * parameter.
	 */
	public void initList2(final boolean clear){
		if(!httpRequest.isLoading()){
			int page = currentPage2 + 1;
			if(clear){
				page = 1;
			}
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
			params.put("pageNum", page+"");
			params.put("date", this.date);
			
			final String apiUrl = "order/getExceptional.action";
			final String api = apiUrl;
			final Map<String, String> p = params;
			final String url = httpRequest.toUrl(api, p);
			AppsSynCallback.call(new AppsSynCallback.BackgroundCallback(){
				@Override
				public Object callback() {
					// As with the consultation list, the cache is read only while the tip list is
					// empty.
					return dataSource2.size() == 0 ? AppsCacheManager.defaultManager().getJsonFromCache(YWMainTotalMoneyActivity.this, url, "") : "";
				}
			}, new AppsSynCallback.ForegroundCallback() {
				@Override
				public void callback(Object obj) {
					if(obj != null){
						final String json = (String) obj;
						if(!AppsCommonUtil.stringIsEmpty(json)){
							parseListJson2(true, url, json, 1, false); 
						}
					}
					
					httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener(){
						@Override
						public void httpRequestDidFinish(AppsHttpRequest request, String action, String responseData, String key) {
							final String json = responseData;
							// A successful response is parsed with the caller's clear flag and
							// cached, just as in initList.
							parseListJson2(clear, request.absoluteUrl, json, 1, true);
						}
						
						@Override
						public void httpRequestDidFail(AppsHttpRequest request, String action, String key) {
							dataListView2.stopRefreshing();
							dataListView2.setIsLastPage(isLastPage2());
						}
						
					}, api, p, api);
				}
			});
		}
	}
	
	/**
	 * Mirrors parseListJson, but updates dataSource2, adapter2 and dataListView2.
	 */
	public void parseListJson2(final boolean clear, final String url, final String json, final int pageNum, final boolean save){
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback(){
			@Override
			public Object callback() {
				Map<String, Object> result = AppsArticle.toPageList(json);
				return result;
			}
		}, new AppsSynCallback.ForegroundCallback(){
			@Override
			public void callback(Object obj) {
				if(obj != null){
					try {
						if(save){
							AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
								@Override
								public Object callback() {
									AppsCacheManager.defaultManager().save(YWMainTotalMoneyActivity.this, url, "", json, pageNum);
									return null;
								}
							}, null);
						}
						
						@SuppressWarnings("unchecked")
						Map<String, Object> result = (Map<String, Object>) obj;
						if(result != null){
							@SuppressWarnings("unchecked")
							Map<String, Object> result2 = (Map<String, Object>) result.get("list");
							@SuppressWarnings("unchecked")
							List<AppsArticle> pageList = (List<AppsArticle>) result2.get("pageList");
							// Page data for the tip list goes to filterPageInfo2, which keeps its
							// paging apart from the consultation list.
							filterPageInfo2(result2);
							
							if(clear){
								dataSource2.clear();
							}
							
							dataSource2.addAll(pageList);
							adapter2.notifyDataSetChanged();
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
				
				// Stops the tip list's spinner on every outcome, including a failed parse.
				dataListView2.stopRefreshing();
				dataListView2.setIsLastPage(isLastPage2());
			}
		});
	}
}
