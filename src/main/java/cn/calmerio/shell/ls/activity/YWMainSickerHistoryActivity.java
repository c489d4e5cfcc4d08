/*
 * Home screen that shows an advertisement header and a recommended list in one pull-to-refresh
 * list, with login and register buttons in the navigation bar. Ads are fetched by initAdvData
 * through the inherited httpRequest. Recommendations are fetched by initRecommendListData through
 * a second request object, so the two loads do not block each other. dataSource holds only header
 * rows: one blank row before ads arrive, then one row of header type 1. The ad and recommendation
 * lists themselves are handed to the adapter. Resuming, logging in or logging out reloads data and
 * switches the navigation buttons, and a broadcast redraws the list when chat badges change.
 */
package cn.calmerio.shell.ls.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import apps.activity.base.AppsMainRootActivity;
import apps.adapter.YWMainSickerHistoryViewAdapter;
import apps.common.AppsCacheManager;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsSynCallback;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.activity.session.YWSessionRegisterActivity;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YWMainSickerHistoryActivity extends AppsMainRootActivity implements View.OnClickListener{

	private View leftView;
	private View rightView;
	/**
	 * Working copy of the last ad list received; advDataSource is refilled from it.
	 */
	List<AppsArticle> advData = new ArrayList<AppsArticle>();
	
	private PullToRefreshListView dataListView = null;
	private YWMainSickerHistoryViewAdapter adapter;
	/**
	 * Recommendation rows given to the adapter, replaced whole by each parse.
	 */
	private List<AppsArticle> recommendDataSource 	= new ArrayList<AppsArticle>();
	/** 数据源 */
	private List<AppsArticle> dataSource 			= new ArrayList<AppsArticle>();
	/** 广告数据 */
	private List<AppsArticle> advDataSource 		= new ArrayList<AppsArticle>();
	
	/**
	 * Kept apart from httpRequest so a running ad request does not make initRecommendListData
	 * return early, and the other way round.
	 */
	private AppsHttpRequest recommendHttpRequest = null;
	
	private BroadcastReceiver badgeReceiver 			= new BroadcastReceiver(){
		@Override    
	    public void onReceive(Context context, Intent intent) {
			// Only the badge action redraws the rows; registration also filters on that action
			// alone.
			if (intent.getAction().equals("RECEIVE_REFRESH_USER_CHAT_BADGE")) {
				adapter.notifyDataSetChanged();
			}
	    } 
	};
	
	/**
	 * Last recommendation JSON given to the adapter; it starts as "-1", so the first parse is
	 * reported as changed unless the reply is exactly that text.
	 */
	private String previousRecommendJson = "-1";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.recommendHttpRequest = new AppsHttpRequest(this);
		super.onCreate(savedInstanceState,true);
		super.setContentView(R.layout.activity_main_sicker_history);
		super.setNavigationBarTitle("万律在线");
		
		AppsArticle advArticle = new AppsArticle();
		// One blank row lets the adapter draw before ads arrive; initAdvData later replaces it.
		this.dataSource.add(advArticle);
		
		this.initView();
		this.initListeners();
		//注册广播接收器
		this.registerNotificationBoradcastReceiver(true);
	}
	
	private void initView() {
		// The base class returns the navigation bar views; their click handling is set in
		// initListeners.
		this.leftView = super.initLeftListener(true, "");
		this.rightView = super.initRightListener(true, "");
		this.adapter = new YWMainSickerHistoryViewAdapter(this, 0, 0, this.dataSource);
		this.dataListView 					= (PullToRefreshListView)findViewById(R.id.listview);
		
		this.dataListView.setPullLoadEnabled(false);
    	this.dataListView.setScrollLoadEnabled(false);
    	// All pull gestures are switched off here; the listener below still reloads ads when a
    	// pull-down refresh is reported.
    	this.dataListView.setPullRefreshEnabled(false);
    	
		this.dataListView.getRefreshableView().setCacheColorHint(Color.parseColor("#000000"));
		this.dataListView.getRefreshableView().setDivider(null);
		this.dataListView.getRefreshableView().setDividerHeight(0);
		this.dataListView.getRefreshableView().setAdapter(adapter);
		Drawable drawable = this.getResources().getDrawable(R.drawable.apps_base_default_image);
		this.dataListView.getRefreshableView().setSelector(drawable);
		
		this.dataListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				dataListView.setIsRefreshing();
				initAdvData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}
		});
	}
	
	public void initListeners(){
		this.leftView.setOnClickListener(this);
		this.rightView.setOnClickListener(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		
		
		// Ads are fetched only while none are held; otherwise the adapter's auto play, which is
		// stopped on pause, is started again.
		if(this.advDataSource.size() == 0) {
			this.initAdvData();
		}
		else {
			this.adapter.startAutoPlay();
		}
		
		this.adapter.notifyDataSetChanged();
		
		// When logged in, both buttons get empty text; when logged out, they carry the fixed
		// labels given here.
		if(AppsSessionCenter.isLogin(this)) {
			this.initLeftListener(true, "");
			this.initRightListener(true, "");
		}
		else {
			this.initLeftListener(false, "\u767B\u5F55");
			this.initRightListener(false, "\u6CE8\u518C");
		}
	}
	
	@Override
	public void onActivityResume() {
		super.onActivityResume();
		
		// Same steps as onResume, plus a reload of the recommendation list, which onResume does
		// not do.
		if(this.advDataSource.size() == 0) {
			this.initAdvData();
		}
		else {
			this.adapter.startAutoPlay();
		}
		
		this.adapter.notifyDataSetChanged();
		
		this.initRecommendListData();
		
		if(AppsSessionCenter.isLogin(this)) {
			this.initLeftListener(true, "");
			this.initRightListener(true, "");
		}
		else {
			this.initLeftListener(false, "\u767B\u5F55");
			this.initRightListener(false, "\u6CE8\u518C");
		}
	}
	
	
	@Override
	public void onActivityPause() {
		super.onActivityPause();
		// The adapter's auto play is stopped while the screen is hidden and started again on
		// resume.
		if(this.adapter != null) {
			this.adapter.stopAutoPlay();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		//移除广播接收器
		this.registerNotificationBoradcastReceiver(false);
		if(this.adapter != null) {
			this.adapter.stopAutoPlay();
		}
	}
	
	public void registerNotificationBoradcastReceiver(boolean register) {
		// Registering and unregistering share one try block, so a failure, such as unregistering a
		// receiver that is not registered, is only logged.
		try {
			if (register) {
				IntentFilter myIntentFilter = new IntentFilter();
				myIntentFilter.addAction("RECEIVE_REFRESH_USER_CHAT_BADGE");
				// 注册广播
				this.registerReceiver(this.badgeReceiver, myIntentFilter);
			} else {
				this.unregisterReceiver(this.badgeReceiver);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public void initAdvData() {

		// While the inherited request is busy, the call returns at once.
		if(this.httpRequest.isLoading()) {
			return ;
		}

		// The ad request carries no parameters.
		Map<String, String> params = new HashMap<String, String>();
		
		this.httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
			
			@Override
			public void httpRequestDidFinish(AppsHttpRequest request,String action, final String responseData, String key) {
				
				AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
					
					@Override
					public Object callback() {
						// Parsing runs in the background step; the foreground step below updates
						// the lists and the adapter.
						Map<String, Object> recordMap = AppsArticle.toPageList(responseData);
						return recordMap;
					}
				}, new AppsSynCallback.ForegroundCallback() {
					
					@SuppressWarnings("unchecked")
					@Override
					public void callback(Object obj) {
						if(obj != null) { 
							try {
								// Previous ads are dropped before the new ones are read, so
								// advDataSource is rebuilt from advData each time.
								advDataSource.clear();
								
								Map<String, Object> recordMap 			= (Map<String, Object>)obj;
								if(recordMap!=null){
									Map<String, Object> dataMap 			= (Map<String, Object>)recordMap.get("list");
									List<AppsArticle> recordList 		= (List<AppsArticle>)dataMap.get("pageList");
									// Page info goes to the base class, where isLastPage reads it
									// later.
									filterPageInfo(dataMap);
									
									advData.clear();
									advData.addAll(recordList);
								}
								if (advData != null) {
									// The single header row is rebuilt with header type 1,
									// replacing the blank row added in onCreate.
									dataSource.clear();
									advDataSource.addAll(advData);
									
									AppsArticle advArticle = new AppsArticle();
									advArticle.setHeaderType(1);
									dataSource.add(advArticle);
								}
								// The adapter is given the refilled ad list and is then redrawn
								// below.
								adapter.setAdvDataSource(advDataSource);
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}	
						
						// Runs after every reply, parsed or not, so the refresh indicator is
						// stopped in every case.
						dataListView.stopRefreshing();
						adapter.notifyDataSetChanged();
					}
				});
				
			}
			
			@Override
			public void httpRequestDidFail(AppsHttpRequest request, String action, String key) {
				dataListView.stopRefreshing();
			}
		}, "advertis/mlist.action", params, "advertis/mlist.action");
	}
	
	
	public void initRecommendListData() {

		if (this.recommendHttpRequest.isLoading()) {
			return;
		}
		
		// Recommendations always use page 1; there is no load-more for them.
		final int pageNum = 1;
		
		final Map<String, String> params = new HashMap<String, String>();
		params.put("pageNum", pageNum+"");
		params.put("searchKey", "");
		params.put("type", "1");
		params.put("certification", "1");
		// Uses the same endpoint and the same type and certification filters as the featured list,
		// narrowed by isRecommend.
		params.put("isRecommend", "1");
		
		final String url = this.recommendHttpRequest.toUrl(
				"user/mlist.action", params);
		
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {

			@Override
			public Object callback() {
				// Cached JSON is read only while no recommendations are held; otherwise the empty
				// string skips showing it.
				if (YWMainSickerHistoryActivity.this.recommendDataSource.size() == 0) {
					return AppsCacheManager.defaultManager().getJsonFromCache(
							YWMainSickerHistoryActivity.this, url, "");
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
						// The cached page is shown at once without being saved again.
						parseListJson(true, url, json, pageNum, false);
					}
				}

				YWMainSickerHistoryActivity.this.recommendHttpRequest.post(
					new AppsHttpRequest.AppsHttpRequestListener() {
						@Override
						public void httpRequestDidFinish(AppsHttpRequest request,
								String action, String responseData, String key) {
							// The network reply is parsed with saving on, so it is written to the
							// cache for this URL and page.
							parseListJson(true, request.absoluteUrl, responseData,
									pageNum, true);
						}
	
						// A failed recommendation request leaves the current rows as they are.
						@Override
						public void httpRequestDidFail(AppsHttpRequest request,
								String action, String key) {
							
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
				Map<String, Object> recordMap = AppsArticle
						.toPageList((json));
				return recordMap;
			}
		}, new AppsSynCallback.ForegroundCallback() {

			@Override
			public void callback(Object obj) {
				if (obj != null) {
					try {
						if (save) {
							AppsSynCallback.call(
									new AppsSynCallback.BackgroundCallback() {

										@Override
										public Object callback() {
											AppsCacheManager
													.defaultManager()
													.save(YWMainSickerHistoryActivity.this,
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
							
							// Recommendations are replaced whole on every parse.
							recommendDataSource.clear();
							recommendDataSource.addAll(recordList);
							// The flag tells the adapter whether this JSON differs from the last
							// one given. For example, the cached page sets previousRecommendJson,
							// so an identical network reply right after it passes false.
							adapter.setRecommendDataSource(recommendDataSource,
									!AppsCommonUtil.isEqual(json, previousRecommendJson));
							
							previousRecommendJson = json;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				// Runs after every reply, parsed or not.
				dataListView.stopRefreshing();
				dataListView.setIsLastPage(isLastPage());
			}
		});
	}
	
	/**
	 * Empty override: cancelling the loading dialog triggers nothing here.
	 */
	@Override
	public void onCancelLoadingDialog() {

    }
    
    @Override
    public void doLoginAction() {
    	// Login and logout both rerun the resume steps, which reload data and switch the
    	// navigation buttons.
    	this.onActivityResume();
    }
    
    @Override
    public void doLogoutAction() {
    	this.onActivityResume();
    }

	@Override
	public void onClick(View v) {
    	// The left button goes through checkLogin; the right one opens registration with loginType
    	// "1".
    	if (v == this.leftView) {
    		AppsSessionCenter.checkLogin(this);
		}
    	else if(v == this.rightView) {
    		Intent intent = new Intent(this,YWSessionRegisterActivity.class);
    		intent.putExtra("loginType", "1");
    		this.startActivity(intent);
    	}
	}
}
