/*
 * Shows a pull-to-refresh list of gifts that can be exchanged for points, loaded page by page from
 * "gift/mlist.action" for the current member. The first onResume with an empty list starts a pull
 * refresh, and that refresh calls initListData(true). initListData first shows cached JSON for the
 * request URL, but only while the list is empty, and then posts the network request. Cached and
 * network JSON both go through parseListJson, which parses off the UI thread, saves network
 * results to the cache, fills dataSource and stops the refresh indicator. Tapping a row opens the
 * submit screen with that gift.
 */
package cn.calmerio.shell.ls.activity.usercenter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import apps.activity.base.AppsRootActivity;
import apps.adapter.YWUserCenterScoreChangeListViewAdapter;
import apps.common.AppsCacheManager;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsSynCallback;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YWUserCenterScoreChangeListActivity extends AppsRootActivity {
	
	private PullToRefreshListView dataListView = null; 
    private YWUserCenterScoreChangeListViewAdapter adapter;
    /**
     * Backing list shared by the adapter, the click handler and the parsers; it is only changed on
     * the foreground callback, followed by notifyDataSetChanged.
     */
    private List<AppsArticle> dataSource = new ArrayList<AppsArticle>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setContentView(R.layout.activity_usercenter_score_change_list);
		super.setNavigationBarTitle("积分兑换");
        super.initBackListener(false);
		
		//初始化UI
		this.initView();
		
		// 初始化事件监听函数
		this.initListeners();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		//加载列表数据
		if(dataSource.size() == 0){
			// Only an empty list triggers the refresh, so coming back from the submit screen keeps
			// the rows already loaded.
			dataListView.doPullRefreshing(true,500);
		}
	}
	
	
	/**
	 * 初始化UI
	 */
	private void initView(){
		adapter = new YWUserCenterScoreChangeListViewAdapter(this,0,0,dataSource);
		dataListView = (PullToRefreshListView) findViewById(R.id.listView);
		// Pull-up and scroll loading are switched off, so gestures normally only refresh page 1;
		// the pull-up listener below still loads the next page if it is fired.
		dataListView.setPullLoadEnabled(false);
		dataListView.setScrollLoadEnabled(false);
		dataListView.getRefreshableView().setCacheColorHint(Color.parseColor("#000000"));   //去除黑色底图
		dataListView.getRefreshableView().setDivider(null);  //去掉分隔线
		dataListView.getRefreshableView().setDividerHeight(0);
		dataListView.getRefreshableView().setAdapter(adapter);
		Drawable dr= getResources().getDrawable(R.drawable.apps_base_default_image); 
        dataListView.getRefreshableView().setSelector(dr);
        dataListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //下拉刷新
                dataListView.setIsRefreshing();
                initListData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //上推加载更多
                dataListView.setIsRefreshingPullMore();
                initListData(false);
            }
        });
	}
	
	private void initListeners(){
		dataListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				 //点击每一项
				AppsArticle data = dataSource.get(position);
				Intent intent=new Intent(getApplicationContext(), YWUserCenterScoreChangeListSubmitActivity.class);
				// The gift travels as an extra under "detail", which the submit screen reads back
				// under the same key.
				intent.putExtra("detail", data);
	        	 startActivity(intent); 
			}
		});
	}
	
	/**
	 * 初始化列表数据
	 */
	public void initListData(boolean clear){
		// While a request is in flight, the call is ignored, so overlapping refreshes cannot
		// interleave pages.
		if(!httpRequest.isLoading()){
			// Next page for loading more, page 1 for a refresh; e.g. currentPage 2 gives pageNum 3
			// with clear false, and 1 with clear true.
			int page = currentPage+1;
			if(clear) page = 1;
			Map<String,String> requestParams = new HashMap<String, String>();
			requestParams.put("userId", AppsSessionCenter.getCurrentMemberId(this));
			requestParams.put("pageNum", String.valueOf(page) );
			// This URL, which includes userId and pageNum, is the cache key used for the read
			// below.
			final String   url = httpRequest.toUrl("gift/mlist.action", requestParams);
			// Final copy so the anonymous callbacks can capture the chosen page.
			final int pageNum = page;
			
			//加载列表数据
	        AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
				@Override
				public Object callback() {
					//加载缓存(有缓存并且数据没加载过才先加载缓存)
					String dataStr = "";
					// The cache is read only while nothing is shown yet, so refreshing a filled
					// list goes straight to the network.
					if(dataSource.size() == 0) dataStr = AppsCacheManager.defaultManager().getJsonFromCache(YWUserCenterScoreChangeListActivity.this, url, "");
					return dataStr;
				}
			}, new AppsSynCallback.ForegroundCallback() {
				@Override
				public void callback(Object backgroundObject) {
					//显示缓存
					if(backgroundObject != null){
						String dataStr = (String)backgroundObject;
						if(!AppsCommonUtil.stringIsEmpty(dataStr)){
							// Cached JSON replaces the list (clear true) and is not saved again
							// (isCache false).
							parseListJson(true, url, dataStr, pageNum, false);
						}
					}
					
					//Http从网络加载
					httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
						
						@Override
						public void httpRequestDidFinish(AppsHttpRequest request,
								String urlStr, String dataStr, String optionData) {
							// The network result is parsed with the caller's clear flag and saved
							// to the cache under request.absoluteUrl.
							parseListJson(clear, request.absoluteUrl, dataStr, pageNum, true);
						}
						
						@Override
						public void httpRequestDidFail(AppsHttpRequest request, String urlStr,
								String optionData) {
							// On failure the current rows stay as they are; only the indicator and
							// the last-page state are updated.
							dataListView.stopRefreshing();
							dataListView.setIsLastPage(isLastPage());
							adapter.notifyDataSetChanged();
						}
					}, "gift/mlist.action", requestParams, "gift/mlist.action");
				}
			});
		}
	}
	
	/**
	 *  解析列表分页数据
	 */
	public void parseListJson(boolean clear,final String url,final String json,final int pageNum,boolean isCache){
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
			@Override
			public Object callback() {
				// toPageList is expected to return a map whose "list" entry holds "pageList" plus
				// the paging fields read by filterPageInfo.
				Map<String, Object> msgsMap = AppsArticle.toPageList(json);
				return msgsMap;
			}
		}, new AppsSynCallback.ForegroundCallback() {
			@Override
			public void callback(Object backgroundObject) {
				if(backgroundObject != null){
					try {
						if(isCache){
							//保存到缓存
							AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
								@Override
								public Object callback() {
									AppsCacheManager.defaultManager().save(YWUserCenterScoreChangeListActivity.this, url, "", json, pageNum);
									return null;
								}
							}, null);
						}
						
						//获取数据，刷新布局
						Map<String, Object> resultDict = (Map<String, Object>)backgroundObject;
						if(resultDict != null){
							Map<String, Object> listDict = (Map<String, Object>)resultDict.get("list");
							List<AppsArticle> listData = (List<AppsArticle>)listDict.get("pageList");
							
							//设置分页信息
							filterPageInfo(listDict);
						
							//填充列表数据
							if(clear) dataSource.clear();  //如果是刷新动作，先清空数据源
							dataSource.addAll(listData);   //添加刷新后的数据到数据源
							adapter.notifyDataSetChanged();
						}
				  }catch(Exception ex){
					  ex.printStackTrace();
				  }
				}
				
				//停止刷新
				dataListView.stopRefreshing();
				dataListView.setIsLastPage(isLastPage());
			}
		});
	}

	 @Override  
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
	        /** 
	         * ActivityResult resultCode 为 RESULT_OK 时      
	         * 直接将结果传给结果接受者       
	         */
	        switch (resultCode) {
	        case RESULT_OK:
	        	// Only request code 2 with RESULT_OK is handled: value and valueStr are copied
	        	// onto this screen's own launch intent and returned to its caller before it
	        	// closes. Every other result is ignored.
	        	if(requestCode == 2){ 
		            //获取返回的数据 
		            String value = data.getExtras().getString("value");
		            String valueStr = data.getExtras().getString("valueStr");
		        	
		        	//初始化返回结果
		        	Intent intent = this.getIntent();
		            intent.putExtra("value",value);
		            intent.putExtra("valueStr",valueStr);
		            setResult(RESULT_OK, intent);
		        	
		        	//关闭自己
		        	finish();
	        	}
	            break;
	        }
	 } 
	 
	 
}
