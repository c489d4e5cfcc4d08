/*
 * Shows a pull-to-refresh list of featured service entries, filtered by a city and a service
 * category. The two filter rows open chooser screens for a result. onActivityResult stores the
 * choice in cityId or currentType and, when the shown label changes, empties the list and starts a
 * refresh. A refresh runs initListData, which first shows any cached JSON for the same request URL
 * while the list is empty, then posts the request and hands the reply to parseListJson.
 * parseListJson converts the JSON in a background callback, caches fresh replies by URL and page,
 * and replaces or extends dataSource, which the adapter renders.
 */
package cn.calmerio.shell.ls.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import apps.activity.base.AppsMainRootActivity;
import apps.adapter.YWSpecialListViewAdapter;
import apps.common.AppsCacheManager;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.activity.doctor.sicker.YWDoctorCityListActivity;
import cn.calmerio.shell.ls.activity.doctor.sicker.YWDoctorDetailActivity;
import cn.calmerio.shell.ls.activity.menu.YWMenuActivity;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YWMainSickerFindSpecialActivity extends AppsMainRootActivity {

	/** 列表容器 */
	private PullToRefreshListView dataListView = null;
	/** 数据源 */
	private List<AppsArticle> dataSource 			= new ArrayList<AppsArticle>();
	/** 特色服务列表数据适配器 */
	private YWSpecialListViewAdapter adapter;
	private TextView cityTextView;
	private TextView departmentTextView;
	private LinearLayout cityLayout;
	private LinearLayout departmentLayout;
	
	/**
	 * Empty means no city filter, and initListData then leaves the cityId parameter out; initView
	 * sets a preset city on start.
	 */
	private String cityId 								= "";
	/**
	 * Category index from the category chooser, sent as featuresType; 0 is the placeholder choice.
	 */
	private int currentType								= 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_main_sicker_find_special);
		super.initBackListener(false);
		super.setNavigationBarTitle("特色服务");
		this.initView();
		this.initListeners();
	}
	
	public void initListeners(){
		
		dataListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		    {
		    	// Only a positive result from checkDirectLogin opens the detail screen; the tapped
		    	// article is passed whole, together with a fixed roleType of 5.
		    	if (AppsSessionCenter.checkDirectLogin(YWMainSickerFindSpecialActivity.this)) {
		    		AppsArticle detail = dataSource.get(position);
		    		Intent intent = new Intent(YWMainSickerFindSpecialActivity.this,YWDoctorDetailActivity.class);
					intent.putExtra("detail", detail);
					intent.putExtra("roleType", 5);
					YWMainSickerFindSpecialActivity.this.startActivity(intent);
				}
		    }
		});
		
		// One listener serves both filter rows; the request codes 2 and 36 it starts are the ones
		// onActivityResult tells apart.
		android.view.View.OnClickListener listener = new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v == cityLayout) {
					Intent intent = new Intent(getApplicationContext(),YWDoctorCityListActivity.class);
					// The city chooser is asked to hide a nearby entry and to offer an all entry;
					// an empty value coming back from it is handled as no city in
					// onActivityResult.
					intent.putExtra("showNearby", false);
					intent.putExtra("showAll", true);
					startActivityForResult(intent, 2);
				}
				else if(v == departmentLayout){
					Intent intent = new Intent(getApplicationContext(),YWMenuActivity.class);
					intent.putExtra("type", 36);
					intent.putExtra("title", "选择类别");
					startActivityForResult(intent, 36);
				}
				
			}
			
		};
		
		cityLayout.setOnClickListener(listener);
		departmentLayout.setOnClickListener(listener);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) { 
		// Cancelled choosers are ignored, so the filters and the list stay as they were.
		if (resultCode == RESULT_OK){
			if (requestCode == 36) { 
				Integer index = (Integer)data.getExtras().get("index");
				String valueStr = "选择类别";
				
				// Each index from 0 to 4 sets the matching featuresType and label, and index 0
				// shows the same placeholder as the default; any other index leaves currentType as
				// it was while showing the placeholder.
				if (index == 0) {
					currentType = 0;
					valueStr	= "选择类别";
				}
				else if(index == 1){
					currentType = 1;
					valueStr	= "企业服务";
				}
				else if(index == 2){
					currentType = 2;
					valueStr	= "侦探服务";
				}
				else if(index == 3){
					currentType = 3;
					valueStr	= "文书起草";
				}
				else if(index == 4){
					currentType = 4;
					valueStr	= "其他服务";
				}
				
				// Because labels are compared, picking the category already shown does not reload;
				// otherwise the rows are dropped at once so stale results are not shown while the
				// refresh fetches page 1.
				if (!departmentTextView.getText().toString().equals(valueStr)) {
					departmentTextView.setText(valueStr);

					this.dataSource.clear();
					adapter.notifyDataSetChanged();
					this.dataListView.doPullRefreshing(true, 500);
				}
				
			}
			else if (requestCode == 2) {
				String value = data.getExtras().getString("value");
				String valueStr = data.getExtras().getString("valueStr");
				
				this.cityId = value;
				// An empty value resets both the label and the id, so the next request carries no
				// cityId.
				if (AppsCommonUtil.isEqual(value, "")) {
					valueStr = "选择城市";
					this.cityId = "";
				}
				
				// As with the category, reselecting the city already shown skips the reload.
				if (!AppsCommonUtil.isEqual(this.cityTextView.getText()
						.toString(), valueStr)) {
					cityTextView.setText(valueStr);
					
					this.dataSource.clear();
					adapter.notifyDataSetChanged();
					this.dataListView.doPullRefreshing(true, 500);
				}
			}
		}
	}
	
	private void initView() {

		cityLayout = (LinearLayout) AppsUIFactory.defaultFactory()
				.findLinearLayoutById(this, R.id.cityLayout);
		departmentLayout = (LinearLayout) AppsUIFactory.defaultFactory()
				.findLinearLayoutById(this, R.id.departmentLayout);

		cityTextView = (TextView) AppsUIFactory.defaultFactory()
				.findTextViewById(this, R.id.cityTextView);
		departmentTextView = (TextView) AppsUIFactory.defaultFactory()
				.findTextViewById(this, R.id.departmentTextView);
		
		// Starting filter: a preset city id shown with its matching name, so the first load is
		// already limited to that city.
		cityId = "190";
		this.cityTextView.setText("广州市");
		
		adapter = new YWSpecialListViewAdapter(this, 0, 0, dataSource);
		dataListView 					= (PullToRefreshListView)findViewById(R.id.listView);
		
		// Loading more by pulling up or by scrolling is switched off here.
		dataListView.setPullLoadEnabled(false);
    	dataListView.setScrollLoadEnabled(false);
    	
		dataListView.getRefreshableView().setCacheColorHint(Color.parseColor("#000000"));
		dataListView.getRefreshableView().setDivider(null);
		dataListView.getRefreshableView().setDividerHeight(0);
		dataListView.getRefreshableView().setAdapter(adapter);
		Drawable drawable = this.getResources().getDrawable(R.drawable.apps_base_default_image);
		dataListView.getRefreshableView().setSelector(drawable);
    	dataListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down reloads from page 1 and replaces the rows; pull-up asks for the next
				// page and appends it.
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
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first visit, and any return after a filter emptied the list, starts a refresh; a
		// filled list is left as it is.
		if (this.dataSource.size() == 0) {
			this.dataListView.doPullRefreshing(true, 500);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	public void initListData(final boolean clear) {

		// One request at a time: a refresh started while the shared request is still loading is
		// dropped.
		if (this.httpRequest.isLoading()) {
			return;
		}
		
		// Example: with currentPage at 3, clear gives page 1 and a load-more gives page 4.
		final int pageNum = clear == true ? 1 : this.currentPage + 1;
		
		final Map<String, String> params = new HashMap<String, String>();
		if (!AppsCommonUtil.stringIsEmpty(this.cityId)) {
			params.put("cityId",this.cityId);
		}
		params.put("pageNum", pageNum+"");
		params.put("searchKey", "");
		params.put("type", "1");
		params.put("certification", "1");
		params.put("features", "1");
		params.put("featuresType", this.currentType+"");
		
		// The URL built from these parameters is the cache key for both the lookup below and the
		// save in parseListJson.
		final String url = this.httpRequest.toUrl(
				"user/mlist.action", params);
		
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {

			@Override
			public Object callback() {
				// Cached JSON is read only while the list is empty, so it can fill the screen
				// before the network answers; otherwise the empty string skips that step.
				if (YWMainSickerFindSpecialActivity.this.dataSource.size() == 0) {
					return AppsCacheManager.defaultManager().getJsonFromCache(
							YWMainSickerFindSpecialActivity.this, url, "");
				}
				else {
					return "";
				}
			}
			
		}, new AppsSynCallback.ForegroundCallback() {

			@Override
			public void callback(Object obj) {
				if (obj != null) {
					String json = (String) obj;
					if (!AppsCommonUtil.stringIsEmpty(json)) {
						// The cached page is parsed with clear set and without saving, since it is
						// already stored.
						parseListJson(true, url, json, pageNum, false);
					}
				}

				YWMainSickerFindSpecialActivity.this.httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {

					@Override
					public void httpRequestDidFinish(AppsHttpRequest request,
							String action, String responseData, String key) {
						// The network reply goes through the same parser, but with the caller's
						// clear flag and with saving on.
						parseListJson(clear, request.absoluteUrl, responseData,
								pageNum, true);
					}

					@Override
					public void httpRequestDidFail(AppsHttpRequest request,
							String action, String key) {
						// On failure the refresh indicator is stopped and the rows already shown
						// are kept.
						YWMainSickerFindSpecialActivity.this.dataListView
								.stopRefreshing();
						YWMainSickerFindSpecialActivity.this.dataListView
								.setIsLastPage(isLastPage());
						
						YWMainSickerFindSpecialActivity.this.adapter
								.notifyDataSetChanged();
					}

				}, "user/mlist.action", params, "user/mlist.action");
			}
		});
	}
	public void parseListJson(final boolean clear,
			final String url, final String json, final int pageNum,
			final boolean save) {
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {

			@Override
			public Object callback() {
				// Runs as the background step; the map it returns is handed to the foreground step
				// below.
				Map<String, Object> recordMap = AppsArticle
						.toPageList((json));
				return recordMap;
			}
		}, new AppsSynCallback.ForegroundCallback() {

			@Override
			public void callback(Object obj) {
				if (obj != null) {
					try {
						// The cache write runs as its own background step with no foreground step,
						// keyed by URL and page number.
						if (save) {
							AppsSynCallback.call(
									new AppsSynCallback.BackgroundCallback() {

										@Override
										public Object callback() {
											AppsCacheManager
													.defaultManager()
													.save(YWMainSickerFindSpecialActivity.this,
															url, "", json,
															pageNum);
											return null;
										}
									}, null);
						}
						@SuppressWarnings("unchecked")
						Map<String, Object> recordMap = (Map<String, Object>) obj;
						if (recordMap != null) {
							@SuppressWarnings("unchecked")
							Map<String, Object> dataMap = (Map<String, Object>) recordMap
									.get("list");
							@SuppressWarnings("unchecked")
							List<AppsArticle> recordList = (List<AppsArticle>) dataMap
									.get("pageList");
							// Page info goes to the base class before isLastPage is read at the
							// end, so the last-page state reflects this reply.
							filterPageInfo(dataMap);

							// With clear set the rows are replaced, as for page 1; otherwise the
							// new page is appended.
							if (clear) {
								dataSource.clear();
							}
							dataSource.addAll(recordList);

							adapter.notifyDataSetChanged();
							updateUI();
						}
					} catch (Exception ex) {
						// A reply that cannot be read is only logged; the list keeps its rows and
						// the refresh is still ended below.
						ex.printStackTrace();
					}
				}
				// Runs for every reply, parsed or not, so the refresh indicator is stopped in
				// every case.
				dataListView.stopRefreshing();
				dataListView.setIsLastPage(isLastPage());
			}
		});
	}
	
	/**
	 * Empty hook, called after each successful parse.
	 */
	public void updateUI() {

	}
}
