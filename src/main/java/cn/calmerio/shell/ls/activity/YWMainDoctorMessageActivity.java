/*
 * Shows a pull-to-refresh list of messages whose row 0 is a fixed placeholder article, with later
 * rows loaded page by page from "message/mlist.action". A refresh calls initListData, which first
 * reads a cached response for the request URL while only the placeholder is present, then posts
 * the request. Both the cached and the network JSON go through parseListJson, which parses off the
 * main thread, can save the raw JSON to the cache, and replaces or appends rows. dataSource is
 * shared by the adapter, the click handler and every callback, and keeps the placeholder at index
 * 0.
 */
package cn.calmerio.shell.ls.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import apps.activity.base.AppsRootActivity;
import apps.adapter.YWMessageListViewAdapter;
import apps.common.AppsCacheManager;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsHttpRequest.AppsHttpRequestListener;
import apps.utility.AppsLocalConfig;
import apps.utility.AppsSynCallback;
import apps.utility.AppsSynCallback.BackgroundCallback;
import apps.utility.AppsSynCallback.ForegroundCallback;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.activity.message.YWBBSChannelListActivity;
import cn.calmerio.shell.ls.activity.message.YWMessageDetailActivity;
import cn.calmerio.shell.ls.activity.usercenter.setting.YWUserCenterFeedbackActivity;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshBase.OnRefreshListener;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YWMainDoctorMessageActivity extends AppsRootActivity implements OnClickListener {
	
	private PullToRefreshListView dataListView = null;
	private YWMessageListViewAdapter adapter;
	private List<AppsArticle> dataSource = new ArrayList<AppsArticle>();
	/**
	 * An empty article kept as the permanent first row, so loaded messages start at index 1.
	 */
	private AppsArticle firstArticle = new AppsArticle();
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_main_doctor_message);
        super.setNavigationBarTitle("消息");
        super.initBackListener(false);
        
        super.initRightListener(false, "我要反馈", this);
        
        // Added before initView so the adapter sees it; a size of 1 then means no messages are
        // loaded, which onResume and the cache read test.
        dataSource.add(firstArticle);
        this.initView();
        this.initListeners();
    }
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Refreshes automatically only while nothing beyond the placeholder is loaded, so
		// returning to the screen keeps pages already shown.
		if (dataSource.size() <= 1) {
			dataListView.doPullRefreshing(true, 500);
		}
	}
	
	private void initView() {
		adapter = new YWMessageListViewAdapter(this, 0, 0, dataSource);
		
		dataListView = (PullToRefreshListView)findViewById(R.id.listView);
		// With pull-up and scroll loading off, pull-down refresh is the gesture this list enables;
		// the pull-up branch below loads the next page.
		dataListView.setPullLoadEnabled(false);
		dataListView.setScrollLoadEnabled(false);
		dataListView.getRefreshableView().setCacheColorHint(Color.parseColor("#000000"));
		dataListView.getRefreshableView().setDivider(null);
		dataListView.getRefreshableView().setDividerHeight(0);
		dataListView.getRefreshableView().setAdapter(adapter);
		
		//设置选择某一个元素警示色彩
		Resources res = getResources();
		Drawable selectorDrawable = res.getDrawable(R.drawable.apps_base_default_image);
		dataListView.getRefreshableView().setSelector(selectorDrawable);
		
		//设定刷新替换设定
		dataListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				dataListView.setIsRefreshing();
				
				YWMainDoctorMessageActivity.this.initListData(true);
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				dataListView.setIsRefreshingPullMore();
				
				YWMainDoctorMessageActivity.this.initListData(false);
			}
		});
	}
	
	private void initListeners() {
		dataListView.getRefreshableView().setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 is the placeholder and opens the channel list instead of a message detail.
				if (position == 0) {
					Intent intent = new Intent(YWMainDoctorMessageActivity.this, YWBBSChannelListActivity.class);
					YWMainDoctorMessageActivity.this.startActivity(intent);
				} else {
					// position indexes dataSource directly because the adapter is built over the
					// same list with the placeholder at 0.
					AppsArticle article = dataSource.get(position);
					Intent intent = new Intent(YWMainDoctorMessageActivity.this.getApplicationContext(), YWMessageDetailActivity.class);
					intent.putExtra("detail", article);
					YWMainDoctorMessageActivity.this.startActivity(intent);
				}
			}
		});
	}
	
	public void initListData(final boolean clear) {
		// 防止第一次网络加载慢时，反复点击重复进入
		if (!httpRequest.isLoading()) {
			// A refresh restarts at page 1; otherwise the next page is requested, e.g. currentPage
			// 2 gives page 3.
			int page = currentPage + 1;
			if (clear) {
				page = 1;
			}
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
			params.put("pageNum", "" + page);
			params.put("userOrAll", "1");
			params.put("isMain", "1");
			final int pageNum = page;
			final Map<String, String> requestParams = params;
			final String url = httpRequest.toUrl("message/mlist.action", requestParams);
			AppsSynCallback.call(new BackgroundCallback() {
				@Override
				public Object callback() {
					String json = "";
					// The cache is read only on a first load, so a cached page shows quickly;
					// otherwise an empty string is returned and skipped below.
					if (dataSource.size() <= 1) {
						json = AppsCacheManager.defaultManager().getJsonFromCache(YWMainDoctorMessageActivity.this, url, "");
					}
					return json;
				}
			}, new ForegroundCallback() {
				@Override
				public void callback(Object obj) {
					if (obj != null) {
						String json = (String)obj;
						if (!AppsCommonUtil.stringIsEmpty(json)) {
							// Cached JSON replaces the rows (clear is true) but is not saved back
							// (save is false).
							parseListJson(true, url, json, pageNum, false);
						}
					}
					
					// 请求数据
					httpRequest.post(new AppsHttpRequestListener() {

						@Override
						public void httpRequestDidFail(AppsHttpRequest request, String action, String key) {
							// Ends the refresh animation on failure so the list does not stay in
							// the refreshing state.
							dataListView.stopRefreshing();
							dataListView.setIsLastPage(isLastPage());
						}
						
						@Override
						public void httpRequestDidFinish(AppsHttpRequest request, String action, String json, String key) {
							// The request's absolute URL becomes the cache key when the JSON is
							// saved.
							parseListJson(clear, request.absoluteUrl, json, pageNum, true);
							
							//清空该用户的消息未读数
							if (clear) {
								// Only a first-page load stores 0 under "allCount_" plus the
								// member id.
								AppsLocalConfig.saveConfig(YWMainDoctorMessageActivity.this, "allCount_" + AppsSessionCenter.getCurrentMemberId(YWMainDoctorMessageActivity.this), 0, 1);
							}
						}
						
					}, "message/mlist.action", requestParams, "message/mlist.action");
				}
			});
		}
	}
	
	/**
	 * Parses json in the background, then updates dataSource on the foreground callback; clear
	 * chooses replace versus append, save chooses whether the raw json is cached under url and
	 * pageNum.
	 */
	public void parseListJson(final boolean clear, final String url, final String json, final int pageNum, final boolean save) {
		AppsSynCallback.call(new BackgroundCallback() {
			@Override
			public Object callback() {
				Map<String, Object> result = AppsArticle.toPageList(json);
				return result;
			}
		}, new ForegroundCallback() {

			@Override
			@SuppressWarnings("unchecked")
			public void callback(Object obj) {
				if (obj != null) {
					try {
						// 保存缓存
						if (save) {
							// The cache write runs as its own background task with no foreground
							// step, so the list update does not wait for it.
							AppsSynCallback.call(new BackgroundCallback() {
								@Override
								public Object callback() {
									AppsCacheManager.defaultManager().save(YWMainDoctorMessageActivity.this, url, "", json, pageNum);
									return null;
								}
							}, null);
						}
						
						Map<String, Object> result = (Map<String, Object>)obj;
						if (result != null) {
							Map<String, Object> list = (Map<String, Object>)result.get("list");
							// Expects a "list" map holding "pageList"; a missing key or wrong type
							// throws, is caught below, and leaves the rows unchanged.
							List<AppsArticle> pageList = (List<AppsArticle>)list.get("pageList");
							
							// 过滤分页信息
							filterPageInfo(list);
							
							// 载入列表项
							if (clear) {
								// The placeholder is put back after clearing so row 0 still maps
								// to it.
								dataSource.clear();
								dataSource.add(firstArticle);
							}
							dataSource.addAll(pageList);
							adapter.notifyDataSetChanged();
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Runs on every outcome, including a null parse result or a caught exception.
				dataListView.stopRefreshing();
				dataListView.setIsLastPage(isLastPage());
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Feedback opens only when checkLogin returns true.
		if (AppsSessionCenter.checkLogin(this)) {
			Intent intent = new Intent(this, YWUserCenterFeedbackActivity.class);
			this.startActivity(intent);
		}
	}
}
