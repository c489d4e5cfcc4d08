/*
 * Shows a case's log entries in a pull-to-refresh list. Index 0 always holds a placeholder
 * article, so a size of 1 means no real entries are loaded. initListData first renders any cached
 * JSON when the list is empty and then posts to the server. parseListJson parses the response off
 * the UI thread, caches the raw JSON, and either resets to the placeholder or appends. Tapping
 * through the adapter opens the log editor, and its result removes any deleted entry and reloads
 * page one.
 */
package cn.calmerio.shell.ls.activity.usercenter.doctor.assistance;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import apps.activity.base.AppsRootFragment;
import apps.adapter.YWLawerCaseLogListViewAdapter;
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

public class YWCaseFragment4 extends AppsRootFragment implements YWLawerCaseLogListViewAdapter.YWLawerCaseLogListViewAdapterListener   {
	public AppsArticle channelArticle;
	private AppsHttpRequest httpRequest = null;
	private AppsArticle detailArticle = null;
	private PullToRefreshListView dataListView = null;
	private YWLawerCaseLogListViewAdapter adapter;
	private List<AppsArticle> dataSource = new ArrayList<AppsArticle>();
	/**
	 * Added in onCreate and re-added after every first-page clear, so it stays at index 0 ahead of
	 * the server entries.
	 */
	private AppsArticle firstArticle = new AppsArticle();
	private View view = null;

	public YWCaseFragment4()  {
		super();
		httpRequest = new AppsHttpRequest(getActivity());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.dataSource.add(firstArticle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_lawyer_case_add_fragment4, container, false);
	    initView(view);
		return view;
	}

	public void onResume() {
		super.onResume();	
		// Loads only while the list holds just the placeholder and the case is known, so later
		// resumes keep loaded pages.
		if(this.dataSource.size() <= 1){
			if(this.detailArticle != null){
				this.initListData(true);
			}
		}
	}

	/**
	 * The parent supplies the case here; the first call that finds an empty list triggers page
	 * one.
	 */
	public void setDetail(AppsArticle article){
		this.detailArticle = article;
		if(this.detailArticle != null) {	
			if(this.dataSource.size() <= 1){
				this.initListData(true);
			}
		}		
	}

	public void initView(View view){
		this.adapter = new YWLawerCaseLogListViewAdapter(getActivity(),0,0,this.dataSource);
		this.adapter.setListener(this);
		dataListView = (PullToRefreshListView)view.findViewById(R.id.logListView);
		dataListView.setPullLoadEnabled(false);
		dataListView.setScrollLoadEnabled(false);
		dataListView.getRefreshableView().setCacheColorHint(Color.parseColor("#000000"));
		dataListView.getRefreshableView().setDivider(null);
		dataListView.getRefreshableView().setDividerHeight(0);
		dataListView.getRefreshableView().setAdapter(this.adapter);
		Drawable drawable = getResources().getDrawable(R.drawable.apps_base_default_image);
		dataListView.getRefreshableView().setSelector(drawable);
		dataListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down always reloads page one; pull-up requests the next page.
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

	public void initListData(final boolean isFirst){
		// Drops the call while a request is in flight, so overlapping refreshes cannot interleave
		// appends.
		if(httpRequest.isLoading()){
			return;
		}
		// Next page after the current one, so current page 2 asks for 3; a first load always asks
		// for 1.
		int page = currentPage+1;
		if(isFirst){
			page = 1;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId",AppsSessionCenter.getCurrentMemberId(getActivity()));
		params.put("archivesId", detailArticle.getId());
		params.put("pageNum", page+"");		
		final int pageNum = page;
	 	final Map<String, String> p = params;	
		// The full URL with parameters is the cache key used for both the lookup here and the save
		// in parseListJson.
		final String url = httpRequest.toUrl("archives/notelist.action",p);	
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {//在异步子线程中操作数据解析
			@Override
			public Object callback() {
				String json = "";
				// Cache is consulted only when nothing real is shown. Otherwise an empty string is
				// returned, which skips the cached render.
				if(dataSource.size() <= 1){
					json =  AppsCacheManager.defaultManager().getJsonFromCache(getActivity(),url,"");
				}
				return json;
			}
		}, new AppsSynCallback.ForegroundCallback() {//回调回去更新UI
			@Override
			public void callback(Object obj) {
				if(obj != null){
					final String json = (String)obj;
					if(AppsCommonUtil.stringIsEmpty(json) == false){
						// Cached data is always applied as a first page and with save false, so it
						// is not written back to the cache.
						parseListJson(true,url,json,pageNum,false);
					}
				}
				//缓存获取完毕，觉得有必要去服务器更新数据，更新UI：
				httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
					@Override
					public void httpRequestDidFinish(AppsHttpRequest request,String action, String responseData, String key) {
						final String json = responseData;
						// Server data keeps the caller's first-page choice and is saved under the
						// request's absolute URL.
						parseListJson(isFirst, request.absoluteUrl, json, pageNum,true);
					}
					@Override
					public void httpRequestDidFail(AppsHttpRequest request, String action, String key) {
						// On failure the spinner stops and paging state is refreshed without
						// touching the data.
						dataListView.stopRefreshing();
						dataListView.setIsLastPage(isLastPage());				
						adapter.notifyDataSetChanged();
					}
				},"archives/notelist.action",p,"archives/notelist.action");					
			}
	    });	
	}

	/**
	 * Parses in the background, then on the UI thread optionally caches the raw JSON by URL and
	 * page. It reads the "pageList" of the "list" map and passes that map to filterPageInfo for
	 * paging state. A first page resets the list to the placeholder before appending, and refresh
	 * state is reset even if parsing throws.
	 */
	public void parseListJson(final boolean isFirst,final String url,final String json,final int pageNum,final boolean save) {
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {//在异步子线程中操作数据解析
			@Override
			public Object callback() {
				Map<String, Object> result = AppsArticle.toPageList(json);
				return result;
			}
		}, new AppsSynCallback.ForegroundCallback() {//回调回去更新UI
			@Override
			public void callback(Object obj) {
				try{
					if(obj != null){
						if(save){
							//缓存最新文章
							AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {//在异步子线程中操作数据解析
								@Override
								public Object callback() {
									// Cache writing runs in the background with no foreground
									// step.
									AppsCacheManager.defaultManager().save(getActivity(),url,"",json,pageNum);
									return null;
								}
							},null);
						}
						Map<String, Object> result = (Map<String, Object>)obj;
						if(result != null){					
							Map<String,Object> m = (Map<String,Object>)result.get("list");
							List<AppsArticle> pageList = (List<AppsArticle>)m.get("pageList");
							filterPageInfo(m);
							if(isFirst){
								dataSource.clear();
								dataSource.add(firstArticle);
										
							}
							dataSource.addAll(pageList);	
							adapter.notifyDataSetChanged();	
						}
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
				dataListView.stopRefreshing();
				dataListView.setIsLastPage(isLastPage());				
			}
	    });
	}

	@Override
	public void lawyerCaseLogListViewAdapterWillAddLog(YWLawerCaseLogListViewAdapter adapter,AppsArticle article) {
		Intent intent = new Intent(getActivity(), YWLawyerCaseLawServiceLogAddOrEditActivity.class);	
		intent.putExtra("caseParams",detailArticle);
		intent.putExtra("detail",article);
		this.startActivityForResult(intent, 22222);	
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)  {
		if (resultCode == Activity.RESULT_OK) {
			if(requestCode == 22222){
				// A delete flag with an id removes the first matching entry immediately. Every
				// confirmed result then reloads page one from the server.
				if(data != null && data.getExtras() != null && data.getExtras().get("IsDeleteAction") != null){
					String dId = (String)data.getExtras().get("IsDeleteActionId");
					for(int i=0;i<this.dataSource.size();i++){
						AppsArticle a = this.dataSource.get(i);
						String id = a.getId();
						if(AppsCommonUtil.isEqual(id, dId)){
							this.dataSource.remove(a);
							this.adapter.notifyDataSetChanged();
							break;
						}
					}
				}
				this.initListData(true);
			}
		}
	}
	
}
