/*
 * Shows a paged list of comments for the article passed in as the "detail" extra. Pull-up loads
 * more and pull-down reloads. Each load in initList first shows any cached JSON for the request
 * URL while the list is empty, then posts the same request to the server. Both results go through
 * parseListJson, which parses off the main thread, replaces or extends projectList and refreshes
 * the adapter. Paging state (currentPage, isLastPage, filterPageInfo) and httpRequest are
 * inherited from the base activity, and the list fills itself on resume while it is empty.
 */
package cn.calmerio.shell.ls.activity.comment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import apps.activity.base.AppsRootActivity;
import apps.adapter.YWSickerCommentListViewAdapter;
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

public class YWCommentListActivity extends AppsRootActivity{
	/**
	 * Article received from the caller; its id is sent as doctorUserId, so initList needs it set.
	 */
	private AppsArticle params;	
	/**
	 * Backing list shared with the adapter; it is only changed in the foreground callback of
	 * parseListJson, always followed by notifyDataSetChanged.
	 */
	private List<AppsArticle> projectList = new ArrayList<AppsArticle>();
	private YWSickerCommentListViewAdapter adapter;
	private PullToRefreshListView project_list_view;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_more_list);
		if (getIntent().getExtras()!=null){
			if (getIntent().getExtras().getSerializable("detail")!=null){
				params = (AppsArticle) getIntent().getExtras().get("detail");
			}
		}
		
		super.initBackListener(false);
		super.setNavigationBarTitle("更多评论");
		
		initView();
		initListener();
	}
	
	private void initView(){
		if (adapter == null){
			adapter = new YWSickerCommentListViewAdapter(YWCommentListActivity.this,0,0, projectList);
		}
		project_list_view = (PullToRefreshListView) super.findViewById(R.id.project_list_view);
		// Pull-up loads the next page; loading on scroll is off, so more pages come only from an
		// explicit pull-up.
		project_list_view.setPullLoadEnabled(true);
		project_list_view.setScrollLoadEnabled(false);
		project_list_view.getRefreshableView().setCacheColorHint(Color.parseColor("#000000"));
		project_list_view.getRefreshableView().setDivider(null);
		project_list_view.getRefreshableView().setDividerHeight(0);
		project_list_view.getRefreshableView().setAdapter(adapter);
		project_list_view.getRefreshableView().setFadingEdgeLength(0); 
		project_list_view.setIsLastPage(this.isLastPage());

 	}

	/**
	 * Init Listeners
	 * 初始化事件
	 */
	public void initListener() {
		project_list_view.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
				
			}
		});

		// Pull-down reloads from page one and replaces the list; pull-up requests the next page
		// and appends it.
		project_list_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				project_list_view.setIsRefreshing();
				initList(true);
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				project_list_view.setIsRefreshingPullMore();
				initList(false);
			}
		});

		project_list_view.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			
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
	 
		// Starts the first load only while nothing is shown, so coming back to this screen keeps
		// the pages already loaded instead of reloading them.
		if (projectList.size() == 0){
			project_list_view.doPullRefreshing(true, 250);
		}
	}	
	
	/**
	 * Refresh Data
	 * 刷新列表
	 */
	public void initList(boolean isClear) {
		// Skips the call while a request is in flight, so overlapping pulls cannot fetch the same
		// page twice or interleave their results.
		if (httpRequest.isLoading()) {
			return;
		}
		final boolean clear = isClear;
		// The next page follows the inherited currentPage: with currentPage 2, a pull-up asks for
		// page 3, while a clearing refresh always asks for page 1.
		int pageNum = currentPage + 1;
		if (clear){
			pageNum = 1;
		}
		// This local map shadows the field of the same name, which is why the article is reached
		// through this.params below.
		Map<String,String> params = new HashMap<String, String>();
		
		String doctorUserId = this.params.getId();
		String userId = AppsSessionCenter.getCurrentMemberId(YWCommentListActivity.this);
		
		params.put("doctorUserId", this.params.getId());
		// The viewer's member id is only sent when it differs from the article's id.
		if (!AppsCommonUtil.isEqual(doctorUserId, userId)){
			params.put("userId", userId);
		} 
		
		params.put("pageNum", pageNum+"");
		final int pageNum2 = pageNum;
		final Map<String,String> params2 = params;
		// The full URL, parameters included, is the cache key, so each page and each viewer is
		// cached separately.
		final String url = httpRequest.toUrl("comment/mlist.action",params2);
		
		// Step 1 . Get Local Data 获取本地数据
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback(){
			@Override
			public Object callback() {
				String jsonData = "";
				// The cache is only read for the first fill; once rows exist, this step returns an
				// empty string and only the network result is used.
				if (projectList.size() == 0){
					jsonData = AppsCacheManager.defaultManager().getJsonFromCache(YWCommentListActivity.this, url, "");
				}
				return jsonData;
			}
		}, new AppsSynCallback.ForegroundCallback(){
			@Override
			public void callback(Object obj) {
				if (obj!=null){
					String json = (String)obj;
					if (!AppsCommonUtil.stringIsEmpty(json)){
						// Cached data always replaces the list, and it is passed with iscache
						// false so it is not written back to the cache.
						parseListJson(true,url,json,pageNum2,false);
					}
				}
				//Step 2 . Sync From Internet 从网络获取数据
				httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener(){
					@Override
					public void httpRequestDidFinish (AppsHttpRequest request,String action, String json, String responseTag) {  
						// The server result uses the caller's clear flag and iscache true, so it
						// is saved under the request's absolute URL and page number.
						parseListJson(clear,request.absoluteUrl,json,pageNum2,true);
					}
					
					@Override
					public void httpRequestDidFail (AppsHttpRequest request,String error, String responseTag) { 
						// On failure the list keeps its current rows; only the refresh indicator
						// and the last-page state are updated.
						project_list_view.stopRefreshing();
						project_list_view.setIsLastPage(isLastPage());
						adapter.notifyDataSetChanged();
					}
				}, "comment/mlist.action", params2,"comment/mlist.action");
			}
		});
	}

	/**
	 * Parse Json 解析Json 数据
	 * 
	 * @param clear
	 * @param json
	 */
	public void parseListJson(boolean clear,String url, String json,int pageNum,boolean iscache) {
		// Copies into finals so the anonymous callbacks can capture the arguments.
		final String jsonData = json;
		final boolean clear2 = clear;
		final String url2 = url;
		final int pageNum3 = pageNum;
		final boolean iscache2 = iscache; 
		
		
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback(){
			@Override
			public Object callback() {
				// JSON parsing runs in the background callback; the foreground callback receives
				// the resulting map and makes all list and view changes.
				Map<String,Object> result = AppsArticle.toPageList(jsonData);
				return result;
			}
		}, new AppsSynCallback.ForegroundCallback(){
			@SuppressWarnings("unchecked")
			@Override
			public void callback(Object obj) {
				if (obj!=null){
					try { 
						if (iscache2){
							// Saving runs as its own background task with no foreground step, so
							// the list is updated without waiting for the write.
							AppsSynCallback.call(new AppsSynCallback.BackgroundCallback(){
								@Override
								public Object callback() {
									AppsCacheManager.defaultManager().save(YWCommentListActivity.this, url2, "", jsonData,pageNum3);
									return null;
								}
							}, null);
						}
						Map<String, Object> result = (Map<String, Object>) obj; 
						if (result != null) {
							Map<String, Object> list = (Map)result.get("list");
							List<AppsArticle> pageList = (List<AppsArticle>) list.get("pageList");
							// Paging info from the list map is applied before the rows are added,
							// so the isLastPage call at the end reflects this page.
							filterPageInfo(list);
							if (clear2) {
								projectList.clear();
							}
							projectList.addAll(pageList); 
							adapter.notifyDataSetChanged();
						}   
					} catch (Exception e) { 
						e.printStackTrace();
					}  
				}
				// These run even when parsing returned null or threw, so the refresh indicator
				// always stops.
				project_list_view.stopRefreshing();
				project_list_view.setIsLastPage(isLastPage());
			}
		});
	}
	
}
