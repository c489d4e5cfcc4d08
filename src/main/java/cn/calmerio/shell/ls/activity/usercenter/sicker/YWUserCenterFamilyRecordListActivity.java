/*
 * Shows the diary entries of one family member as a pull-to-refresh list and lets the user add,
 * edit and delete them. onCreate reads the member and a doctor flag from the intent, then builds
 * the list and its listeners. onResume starts a refresh while the list holds at most one entry.
 * initListData shows a cached page first when the list is empty, then posts the list request, and
 * parseListJson merges either result into dataSource, which the adapter displays. Adding and
 * editing happen in YWUserCenterFamilyRecordAddActivity, whose results return through
 * onActivityResult under request codes 111 and 222, while deletes go through submitDeleteAction
 * using the entry kept by the long-click handler.
 */
package cn.calmerio.shell.ls.activity.usercenter.sicker;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import apps.activity.base.AppsRootActivity;
import apps.adapter.YWUserCenterFamilyRecordListViewAdapter;
import apps.common.AppsCacheManager;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsSynCallback;
import apps.views.AppsToast;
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
 * 家庭日记列表
 *
 */
public class YWUserCenterFamilyRecordListActivity extends AppsRootActivity implements View.OnClickListener {

	/**
	 * Used only for deletes, so its isLoading guard is separate from the inherited httpRequest
	 * that loads the list, and a delete never blocks a list load or the other way round.
	 */
	private AppsHttpRequest actionHttpRequest = null;
	private PullToRefreshListView dataListView = null;
	/**
	 * Backs the adapter; each change made to it in this class is followed by
	 * adapter.notifyDataSetChanged so the list view redraws.
	 */
	private List<AppsArticle> dataSource = new ArrayList<AppsArticle>();
	private YWUserCenterFamilyRecordListViewAdapter adapter;
	
	private View rightLayout;
	private AppsArticle params = null;			//父页面传递过来的家庭成员参数
	/**
	 * When true, tapping an entry does nothing and the list request leaves out userId; the flag is
	 * also handed to initRightListener along with the add button text.
	 */
	private boolean isFromDoctor = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_usercenter_family_record_list);
		// Both extras are optional here, but initListData reads params.getId(), so the list can
		// only load when a detail extra was passed.
		if (this.getIntent().getExtras() != null) {
			if(this.getIntent().getExtras().get("detail") != null){
				this.params = (AppsArticle)this.getIntent().getExtras().get("detail");
			}
			if(this.getIntent().getExtras().get("isFromDoctor") != null){
				this.isFromDoctor = (Boolean)this.getIntent().getExtras().get("isFromDoctor");
			}
		}
		actionHttpRequest = new AppsHttpRequest(this);
		super.setNavigationBarTitle("档案日记");
		super.initBackListener(false);
		rightLayout = super.initRightListener(isFromDoctor, "添加日记", this);
		initView();
		initListeners();
	}
	
	public void onResume() {
		super.onResume();
		// Reloads when the list is empty or holds a single entry; a list of two or more is kept as
		// it is, and onActivityResult and deletes keep it current.
		if(this.dataSource.size() <= 1){
			dataListView.doPullRefreshing(true, 500);
		}
	}

	/**
	 * 界面元素初始化
	 */
	@SuppressWarnings("deprecation")
	private void initView(){
		this.adapter = new YWUserCenterFamilyRecordListViewAdapter(this, 0, 0, this.dataSource);
		dataListView = (PullToRefreshListView) this.findViewById(R.id.listView);
		// Pull-up and scroll loading are turned off, so the only refresh set up here is pull-down,
		// which always reloads page one through initListData(true).
		dataListView.setPullLoadEnabled(false);
		dataListView.setScrollLoadEnabled(false);
		dataListView.getRefreshableView().setCacheColorHint(Color.parseColor("#000000"));
		dataListView.getRefreshableView().setDivider(null);
		dataListView.getRefreshableView().setDividerHeight(0);
		dataListView.getRefreshableView().setAdapter(adapter);
		@SuppressWarnings("deprecation")
		Drawable drawable=getResources().getDrawable(R.drawable.apps_base_default_image);
		dataListView.getRefreshableView().setSelector(drawable); 


		dataListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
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
	

	
	/**
	 * 绑定事件
	 */
	private void initListeners() {
		this.dataListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The entry opens in the editor with request code 222, which onActivityResult uses
				// to update the matching entry in place.
				if(!YWUserCenterFamilyRecordListActivity.this.isFromDoctor){
					AppsArticle article = dataSource.get(position);
					Intent intent = new Intent(getApplicationContext(), YWUserCenterFamilyRecordAddActivity.class);
					intent.putExtra("detail", article);
					intent.putExtra("family", YWUserCenterFamilyRecordListActivity.this.params);
					startActivityForResult(intent, 222);
				}
			}
		});
		
		this.dataListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Kept in a field because the dialog's confirm button and the delete response both
				// need the entry after this method returns. Returning true consumes the long
				// press, so the item click does not fire as well.
				currentDeleteArticle = dataSource.get(position);
				CustomDialog.Builder builder = new CustomDialog.Builder(YWUserCenterFamilyRecordListActivity.this);
				builder.setTitle(R.string.prompt);
				builder.setMessage("确认删除此记录？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						submitDeleteAction();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
				return true;
			}
		});

	}
	
	private AppsArticle currentDeleteArticle = null;
	/**
	 * 提交删除
	 */
	public void submitDeleteAction(){
		// A second delete is dropped while one is still in flight.
		if (this.actionHttpRequest.isLoading()) {
			return;
		}
		showLoading2(YWUserCenterFamilyRecordListActivity.this, "删除中...");
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", AppsSessionCenter.getCurrentMemberId(YWUserCenterFamilyRecordListActivity.this));
		params.put("id", this.currentDeleteArticle.getId());
		// The response is parsed off the UI thread with toPageList, and only a status of 1 in its
		// article counts as success; the entry is then removed locally instead of reloading the
		// list.
		this.actionHttpRequest.post(new AppsHttpRequest.AppsHttpRequestListener(){
			@Override
			public void httpRequestDidFinish(AppsHttpRequest request, String action, final String responseData, String key) {
				AppsSynCallback.call(new AppsSynCallback.BackgroundCallback(){
					@Override
					public Object callback() {
						return AppsArticle.toPageList(responseData);
					}
				}, new AppsSynCallback.ForegroundCallback(){
					@SuppressWarnings("unchecked")
					@Override
					public void callback(Object obj) {
						try{
							if(obj != null){
								Map<String, Object> objMap = (Map<String, Object>)obj;
								if(objMap != null){
									Map<String, Object> map = (Map<String, Object>)objMap.get("obj");
									AppsArticle article = (AppsArticle)objMap.get("article");
									AppsArticle ac = (AppsArticle)map.get("article");
									if(AppsCommonUtil.objToInt(article.getStatus()) == 1){
										showAlert("删除成功");
										dataSource.remove(currentDeleteArticle);
										adapter.notifyDataSetChanged();
									}else{
										AppsToast.toast(YWUserCenterFamilyRecordListActivity.this, Toast.LENGTH_SHORT, "删除失败，请重试");
									}
								}else{
									AppsToast.toast(YWUserCenterFamilyRecordListActivity.this, Toast.LENGTH_SHORT, "删除失败，请重试");
								}
							}else{
								AppsToast.toast(YWUserCenterFamilyRecordListActivity.this, Toast.LENGTH_SHORT, "删除失败，请重试");
							}
						}catch(Exception ex){
							ex.printStackTrace();
						}
						stopLoading2();
					}
				});
			}
			@Override
			public void httpRequestDidFail(AppsHttpRequest request, String action, String key) {
				stopLoading2();
				AppsToast.toast(YWUserCenterFamilyRecordListActivity.this, Toast.LENGTH_SHORT, "操作失败，请检查网络");
			}}, "flog/mdelete.action", params, "flog/mdelete.action");
		
	}
	

	public void initListData(boolean clear){
		// A list request that is already running makes this call return at once, so repeated
		// pull-downs do not overlap.
		if (httpRequest.isLoading()) {
			return;
		}

		// Example: with currentPage 2, a paging call asks for page 3, while clear always asks for
		// page 1.
		int page = currentPage + 1;
		if (clear) {
			page = 1;
		}
		Map<String, String> params = new HashMap<String, String>();
		// Doctor views send no userId, only the page number and the family id.
		if(!this.isFromDoctor){
			params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
		}
		params.put("pageNum", page+"");
		params.put("familyId", this.params.getId());
		final int pageNum = page;
		final Map<String, String> requestParams = params;
		// The full request URL also serves as the cache key, both for the read below and for the
		// save in parseListJson.
		final String url = httpRequest.toUrl("flog/mlist.action", requestParams);
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
			@Override
			public Object callback() {
				String data = "";
				// The cache is read only when nothing is shown yet, so refreshing a filled list
				// goes straight to the network.
				if (dataSource.size() == 0) {
					data = AppsCacheManager.defaultManager().getJsonFromCache(YWUserCenterFamilyRecordListActivity.this, url, "");
				}
				return data;
			}
		}, new AppsSynCallback.ForegroundCallback() {
			@Override
			public void callback(Object obj) {
				if(obj != null){
					String json = (String)obj;
					if(!AppsCommonUtil.stringIsEmpty(json)){
						// A cached page is always parsed with clear true and save false, so it
						// replaces the list and is not written back to the cache.
						parseListJson(true, url, json, pageNum, false);
					}
				}
				// The network request is posted whether or not a cached page was shown; its result
				// is parsed with the caller's clear flag and saved to the cache.
				httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
					@Override
					public void httpRequestDidFinish(AppsHttpRequest request, String action, String responseData, String key) {
						parseListJson(clear, request.absoluteUrl, responseData, pageNum, true);
					}
					@Override
					public void httpRequestDidFail(AppsHttpRequest request, String action, String key) {
						// On failure the current entries stay, and only the refresh state and
						// last-page flag are reset.
						dataListView.stopRefreshing();
						dataListView.setIsLastPage(isLastPage());
						adapter.notifyDataSetChanged();
					}
				}, "flog/mlist.action", requestParams, "flog/mlist.action");
			}
		});
	}
	
	public void parseListJson(final boolean clear, final String url, final String json, final int pageNum, final boolean save){
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback(){
			@Override
			public Object callback() {
				return AppsArticle.toPageList(json);
			}
		}, new AppsSynCallback.ForegroundCallback(){
			@SuppressWarnings("unchecked")
			@Override
			public void callback(Object obj) {
				if(obj != null){
					try{
						// Only network results are cached; the write runs in the background with
						// no foreground callback, before the parsed result is read.
						if( save ){
							AppsSynCallback.call(new AppsSynCallback.BackgroundCallback(){
								@Override
								public Object callback() {
									AppsCacheManager.defaultManager().save(YWUserCenterFamilyRecordListActivity.this, url, "", json, pageNum);
									return null;
								}
							}, null);
						}
						Map<String, Object> map = (Map<String,Object>) obj;
						if(map != null){
							// The parsed result nests the entries under list and then pageList;
							// pageInfo is handed to the inherited filterPageInfo before the
							// entries are merged.
							Map<String, Object> pageInfo = (Map<String, Object>)map.get("list");
							List<AppsArticle> data = (List<AppsArticle>)pageInfo.get("pageList");
							filterPageInfo(pageInfo);
							if(clear){
								dataSource.clear();
							}
							dataSource.addAll(data);
							adapter.notifyDataSetChanged();
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
				// Runs even when parsing failed or returned null, so the refresh indicator always
				// stops and the last-page state is updated.
				dataListView.stopRefreshing();
				dataListView.setIsLastPage(isLastPage());
			}
		});
	}
	
	@Override  
    public void onActivityResult(int requestCode, int resultCode, Intent data) {  
      if (resultCode == Activity.RESULT_OK) { 
    	  // A new entry is put at the top of the list without reloading from the server.
    	  if(requestCode == 111){	//新增
    		  AppsArticle article = (AppsArticle)data.getExtras().get("detail");
    		  this.dataSource.add(0, article);
    		  adapter.notifyDataSetChanged();
    	  }else if(requestCode == 222){
    		  AppsArticle article = (AppsArticle)data.getExtras().get("detail");
    		  String id = article.getId();
    		  // Updates the first entry whose id matches the returned one; if none matches, the
    		  // list is left unchanged.
    		  for(int index = 0; index < this.dataSource.size(); index++){
    			  AppsArticle item = this.dataSource.get(index);
    			  if(AppsCommonUtil.isEqual(item.getId(), id)){
    				  item.setDate(article.getDate());
    		    	  item.setContent(article.getContent());
    		    	  item.setPic(article.getPic());
    		    	  item.setFamilyId(article.getFamilyId());
    		    	  item.setId(article.getId());
    		    	  adapter.notifyDataSetChanged();
    				  break;
    			  }
    		  }
    	  }
      }  
    } 

	@Override
	public void onClick(View v) {
		// The add button opens the same editor as item taps, but passes only the family and uses
		// request code 111.
		if(v == this.rightLayout){
			Intent intent = new Intent(this, YWUserCenterFamilyRecordAddActivity.class);
			intent.putExtra("family", YWUserCenterFamilyRecordListActivity.this.params);
			startActivityForResult(intent, 111);
		}
	}

}
