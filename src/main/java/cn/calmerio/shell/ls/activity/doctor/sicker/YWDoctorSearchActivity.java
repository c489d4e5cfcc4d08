/*
 * Doctor search screen. A keyword from the search field or the navigation button drives paged
 * requests to user/mlist.action, and the results are shown in a pull-to-refresh list. submit
 * stores the keyword and starts a pull-down refresh; its listener calls initList with clear set,
 * while pull-up loads the next page. initList first shows any cached JSON for the URL when the
 * list is empty, then posts the request. Both the cached and the network data go through
 * parseListJson, which parses in the background, caches network replies, replaces or appends rows
 * in dataSource and hands page info to filterPageInfo before isLastPage is read.
 */
package cn.calmerio.shell.ls.activity.doctor.sicker;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import apps.activity.base.AppsRootActivity;
import apps.adapter.YWMainSickerDoctorListViewAdapter;
import apps.common.AppsCacheManager;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsToast;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 医生搜索
 * 
 *
 */
public class YWDoctorSearchActivity extends AppsRootActivity {
	
	private LinearLayout nav_submitButton_layout;
	
	private EditText searchEditText;
	
	private PullToRefreshListView			project_list_view;
	/**
	 * Rows given to the adapter when it is created. Every change to them here is followed by
	 * notifyDataSetChanged.
	 */
	private List<AppsArticle> dataSource=new ArrayList<AppsArticle>();
	private YWMainSickerDoctorListViewAdapter adapter;
	
	/**
	 * Sent as searchKey and set only by submit, so a pull gesture before any search sends an empty
	 * key.
	 */
	private String currentKeyword="";
	
	/**
	 * Only role 5 is sent as type 5; every other role searches with type 1.
	 */
	private int roleType=1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_doctor_search);
		
		if(getIntent().getExtras()!=null){
			if(getIntent().getExtras().get("roleType")!=null){
				roleType=(Integer)getIntent().getExtras().get("roleType");
			}
		}
		
		initBackListener(false);
		
		initView();
		initListener();
	}
	
	private void initView() {
		
		if(adapter==null){
			adapter=new YWMainSickerDoctorListViewAdapter(this,0,0,dataSource);
		}
		adapter.setRoleType(roleType);
		
		project_list_view=(PullToRefreshListView)super.findViewById(R.id.project_list_view);
		// Pull-up loading is on and scroll loading is off, so further pages load only on a pull-up
		// gesture.
		project_list_view.setPullLoadEnabled(true);
		project_list_view.setScrollLoadEnabled(false);
		project_list_view.getRefreshableView().setCacheColorHint(Color.parseColor("#000000"));
		project_list_view.getRefreshableView().setDivider(null);
		project_list_view.getRefreshableView().setDividerHeight(0);
		project_list_view.getRefreshableView().setAdapter(adapter);
		project_list_view.getRefreshableView().setFadingEdgeLength(0);
		// Sets the end-of-list state from the base class before any data has loaded.
		project_list_view.setIsLastPage(isLastPage());
		
		nav_submitButton_layout=AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.nav_submitButton_layout);
		
		searchEditText=AppsUIFactory.defaultFactory().findEditTextById(this, R.id.searchEditText);
		searchEditText.setHintTextColor(getResources().getColor(R.color.lightGray));
		
	}
	
	public void initListener(){
		
		nav_submitButton_layout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				AppsCommonUtil.disableViewForAWhile(v, 1000);
				submit();
				
			}
			
		});
		
		project_list_view.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			}
			
		});
		
		
		//刷新
		project_list_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down reloads page 1 and replaces the rows. Pull-up asks for the next page
				// and appends it.
				project_list_view.setIsRefreshing();
				initList(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				project_list_view.setIsRefreshingPullMore();
				initList(false);
			}
			
		});
		
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false; 
		        // Only the keyboard's search action is consumed. Other actions return false and
		        // keep their default handling.
		        if (actionId == EditorInfo.IME_ACTION_SEARCH) { 
		        	submit();
		            handled = true; 
		        } 
		        return handled; 
			}
			
		});
		
	}
	
	public void submit(){
		
		String keyword=searchEditText.getText().toString().trim();
		if(AppsCommonUtil.stringIsEmpty(keyword)){
			AppsToast.toast(YWDoctorSearchActivity.this, 0, "请填写搜索关键字");
		}
		else{
			
			// A new keyword cancels a search still loading and empties the list at once, so old
			// results do not show while the new search loads. Repeating the same keyword keeps the rows.
			if(!AppsCommonUtil.isEqual(currentKeyword, keyword)){
				httpRequest.cancelRequest();
				dataSource.clear();
				adapter.notifyDataSetChanged();
			}
			
			AppsCommonUtil.hideKeyboard(this, searchEditText.getWindowToken());
			
			currentKeyword=keyword;
			// Starts a pull-down refresh, whose listener then calls initList(true) with the
			// keyword just stored.
			project_list_view.doPullRefreshing(true, 250);
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	
	public void initList(final boolean clear){
		
		// A gesture that arrives while a request is still loading is ignored.
		if(!httpRequest.isLoading()){
			
			// Example: if currentPage is 2, a pull-up asks for page 3. A clear always asks for
			// page 1.
			int page=currentPage+1;
			if(clear){
				page=1;
			}
			
			final int pageNum=page;
			
			//url
			final Map<String,String> params=new HashMap<String,String>();
			params.put("pageNum", ""+page);
			params.put("searchKey", currentKeyword);
			params.put("type", ""+(roleType!=5?1:5));
			params.put("certification", "1");
			
			// The full URL serves as the cache key when reading here.
			final String url=httpRequest.toUrl("user/mlist.action", params);
			
			AppsSynCallback.call(new AppsSynCallback.BackgroundCallback(){

				public Object callback() {
					
					String json="";
					
					//获取缓存
					if(dataSource.size()==0){
						json=AppsCacheManager.defaultManager().getJsonFromCache(YWDoctorSearchActivity.this, url, "");
					}
					
					return json;
				}
				
			}, new AppsSynCallback.ForegroundCallback(){

				public void callback(Object obj) {
					
					if(obj!=null){
						
						String json=(String)obj;
						if(!AppsCommonUtil.stringIsEmpty(json)){
							// Cached JSON is applied with clear true and save false, so it
							// replaces the rows without rewriting the cache. The network reply
							// that follows is parsed again with the caller's clear flag.
							parseListJson(true,url,json,pageNum,false);
						}
						
					}
					
					// The network request is posted from the foreground callback after the cache
					// step, whether or not cached data was found.
					httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener(){

						@Override
						public void httpRequestDidFinish(AppsHttpRequest request,
								String action, String responseData, String key) {
							
							// The request's own absoluteUrl becomes the key under which
							// parseListJson saves the reply.
							final String url=request.absoluteUrl;
							final String json=responseData;
							
							parseListJson(clear,url,json,pageNum,true);
							
						}

						@Override
						public void httpRequestDidFail(AppsHttpRequest request,
								String action, String key) {
							
							// On failure the rows stay as they are; only the refresh indicator and
							// the last-page state are reset.
							project_list_view.stopRefreshing();
							project_list_view.setIsLastPage(isLastPage());
							adapter.notifyDataSetChanged();
						}
						
					}, "user/mlist.action", params, "user/mlist.action");
				}
				
			});
			
		}
	}
	
	
	
	/**
	 * Parses json in the background. Back on the main thread it saves json to the cache under url
	 * and pageNum when save is set, then replaces the rows (clear) or appends to them. The refresh
	 * indicator is stopped in every case, including a null result or a parse exception.
	 */
	public void parseListJson(final boolean clear,final String url,final String json,final int pageNum,final boolean save){
		
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback(){

			@SuppressWarnings("unchecked")
			public Object callback() {
				
				Map<String,Object> result=AppsArticle.toPageList(json);
				return result;
			}
			
		}, new AppsSynCallback.ForegroundCallback(){

			@SuppressWarnings({ "unchecked", "unused" })
			public void callback(Object obj) {
				
				if(obj!=null){
					
					try{
						
						//开启线程存储数据
						if(save){
							// The cache write runs as a separate background job with no foreground
							// callback, so the list updates without waiting for it.
							AppsSynCallback.call(new AppsSynCallback.BackgroundCallback(){

								public Object callback() {
									AppsCacheManager.defaultManager().save(YWDoctorSearchActivity.this, url,"", json, pageNum);
									return null;
								}
							}, null);
						}
						
						Map<String,Object> result=(Map<String,Object>)obj;
						if(result!=null){
							
							//{"list":{"pageList":[{},{}]}}
							
							Map<String,Object> result2=(Map<String,Object>)result.get("list");
							// A reply without "list" or "pageList" throws a NullPointerException
							// here or at addAll. It is caught below and the rows stay unchanged.
							List<AppsArticle> pageList=(List<AppsArticle>)result2.get("pageList");
							filterPageInfo(result2);
							
							// Rows are cleared only after parsing has succeeded, so a failed
							// refresh keeps the old rows on screen.
							if(clear){
								dataSource.clear();
							}
							dataSource.addAll(pageList);
							adapter.notifyDataSetChanged();
						}
						
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
					
				}
				
				project_list_view.stopRefreshing();
				project_list_view.setIsLastPage(isLastPage());
				
			}
			
		});
		
	}
}
