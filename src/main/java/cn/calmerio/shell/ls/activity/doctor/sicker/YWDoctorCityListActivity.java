/*
 * Lets the user pick a city in two steps and returns the choice to the caller as "value" (an id)
 * and "valueStr" (a name). At level 1 it lists provinces, optionally headed by a "my nearby"
 * entry. Picking a province opens this same activity at level 2 with that province's code, and
 * that screen lists the province's cities. A city pick at level 2 sets the result and finishes;
 * onActivityResult at level 1 then forwards that result up and finishes too, so both screens close
 * together. Loading follows a cache-then-network pattern in initListData and parseListJson, with
 * paging state inherited from the base activity.
 */
package cn.calmerio.shell.ls.activity.doctor.sicker;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import apps.activity.base.AppsRootActivity;
import apps.adapter.YWDoctorSickerCityListViewAdapter;
import apps.common.AppsCacheManager;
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

public class YWDoctorCityListActivity extends AppsRootActivity {

	private PullToRefreshListView dataListView = null;
	private List<AppsArticle> dataSource = new ArrayList<AppsArticle>();
	private YWDoctorSickerCityListViewAdapter adapter;
	
	/**
	 * Province id sent as proID when listing cities; it is only used at level 2.
	 */
	private String code = "";
	private int level = 1; // 1:省或直辖市，2:城市
	
	/**
	 * Only matters at level 1; it defaults to true when the extra is absent.
	 */
	private boolean showNearby = true; 		// 显示【我的附近】
	/**
	 * Created in onCreate only at level 1 with showNearby set; parseListJson puts it at index 0
	 * whenever the list is cleared, so item clicks can treat position 0 as this entry.
	 */
	private AppsArticle nearbyArticle = null; 	// 我的附近【列表第一条】
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_doctor_sicker_city_list);
		
		if (getIntent().getExtras()!=null){
			if (getIntent().getExtras().get("level")!=null){
				// Extras are cast directly, so callers must pass level as an Integer, code as a
				// String and showNearby as a Boolean.
				level = (Integer) getIntent().getExtras().get("level");
			}
			if (getIntent().getExtras().get("code")!=null){
				code = (String) getIntent().getExtras().get("code");
			}
			if (getIntent().getExtras().get("showNearby")!=null){
				showNearby = (Boolean) getIntent().getExtras().get("showNearby");
			}
			
		}
		if (level==1 && showNearby){
			nearbyArticle = new AppsArticle();
			nearbyArticle.setName("我的附近");
		}
		
        super.setNavigationBarTitle("选择城市");
        super.initBackListener(false);
		
		initView();
		initListeners();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		if (dataSource.size() == 0){
			// Starts the first load only when nothing is shown yet, so coming back from the
			// level-2 screen does not reload the provinces.
			dataListView.doPullRefreshing(true, 500);
		}
	}
	
	private void initView() {
		adapter = new YWDoctorSickerCityListViewAdapter(YWDoctorCityListActivity.this,0,0, dataSource);
		dataListView = (PullToRefreshListView)findViewById(R.id.listView);
		// With pull-up and scroll loading off, loads come from pull-down refreshes, which ask for
		// page one and replace the list.
		dataListView.setPullLoadEnabled(false);
		dataListView.setScrollLoadEnabled(false);
		dataListView.getRefreshableView().setCacheColorHint(Color.parseColor("#000000"));
		dataListView.getRefreshableView().setDivider(null);
		dataListView.getRefreshableView().setDividerHeight(0);
		dataListView.getRefreshableView().setAdapter(adapter);
		
		Drawable drawable = getResources().getDrawable(R.drawable.apps_base_default_image);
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
	 * Listeners
	 */
	private void initListeners() {
		dataListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
				// The position indexes dataSource directly; this works because no header rows are
				// added to the list view here.
				AppsArticle obj = dataSource.get(position); 
				
				if (level==1){
					// Position 0 is the nearby entry only while nearbyArticle exists; it returns
					// an empty value together with the entry's name.
					if (position==0 && nearbyArticle!=null){
						Intent intent = getIntent();
						intent.putExtra("value", "");
						intent.putExtra("valueStr", obj.getName());
						 setResult(RESULT_OK, intent);
						finish();
					} else {
						// A new instance of this activity lists the cities of the chosen province;
						// request code 2 is the code that onActivityResult checks.
						Intent intent = new Intent(getApplicationContext(),YWDoctorCityListActivity.class);
						intent.putExtra("code", obj.getId());
						intent.putExtra("level", 2);
						startActivityForResult(intent, 2);
					}
				} else if (level==2){
					Intent intent = getIntent();
					// The id is concatenated with an empty string, so a null id comes back as the
					// text "null".
					intent.putExtra("value", obj.getId()+"");
					intent.putExtra("valueStr", obj.getName());
					 setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}
	
	/**
	 * Refresh Data
	 * 刷新列表
	 */
	public void initListData(boolean isClear){
		if (httpRequest.isLoading()) {
			return;
		}
		final boolean clear = isClear;
		int pageNum = currentPage + 1;
		if (clear){
			pageNum = 1;
		}
		final int pageNum2 = pageNum;
		Map<String,String> params = new HashMap<String, String>();
		params.put("pageNum", pageNum+"");
		// Only the city list takes a province filter; the province list is requested by page
		// alone.
		if (level==2){
			params.put("proID", ""+code);
		}
		final Map<String,String> params2 = params;
		
		// The level picks the endpoint, and the same string also serves as the response tag passed
		// to post.
		final String requestAPI = (level==1?"area/mprovincelist.action":"area/mcitylist.action");
		// Because the URL includes pageNum and proID, each province's city list is cached under
		// its own key.
		final String url = httpRequest.toUrl(requestAPI,params2);
		
		// Step 1 . Get Local Data 获取本地数据
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback(){
			@Override
			public Object callback() {
				String jsonData = "";
				// The cache is consulted only for the first fill of an empty list.
				if (dataSource.size() == 0){
					jsonData = AppsCacheManager.defaultManager().getJsonFromCache(YWDoctorCityListActivity.this, url, "");
				}
				return jsonData;
			}
		}, new AppsSynCallback.ForegroundCallback(){
			@Override
			public void callback(Object obj) {
				if (obj!=null){
					String json = (String)obj;
					if (!AppsCommonUtil.stringIsEmpty(json)){
						// Cached JSON always replaces the list and is not saved again.
						parseListJson(true,url,json,pageNum2,false);
					}
				}
		
				//Step 2 . Sync From Internet 从网络获取数据
				httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener(){
					@Override
					public void httpRequestDidFinish (AppsHttpRequest request,String action, String json, String responseTag) {  
						// Network results are saved to the cache under the request's absolute URL
						// and page number.
						parseListJson(clear,request.absoluteUrl,json,pageNum2,true);
					}
					
					@Override
					public void httpRequestDidFail (AppsHttpRequest request,String error, String responseTag) { 
						dataListView.stopRefreshing();
						dataListView.setIsLastPage(isLastPage());
						adapter.notifyDataSetChanged();
					}
				}, requestAPI, params2,requestAPI);
			}
		});
	}
	

	/**
	 * Parse Json 解析Json 数据
	 * 
	 * @param clear
	 * @param json
	 */
	public void parseListJson(boolean clear,String url,String json,int pageNum,boolean iscache) {
		final String jsonData = json;
		final boolean clear2 = clear;
		final String url2 = url;
		final int pageNum3 = pageNum;
		final boolean iscache2 = iscache;
		
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback(){
			@Override
			public Object callback() {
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
							AppsSynCallback.call(new AppsSynCallback.BackgroundCallback(){
								@Override
								public Object callback() {
									AppsCacheManager.defaultManager().save(YWDoctorCityListActivity.this, url2, "", jsonData,pageNum3);
									return null;
								}
							}, null);
						}
						Map<String, Object> result = (Map<String, Object>) obj; 
						if (result != null) {
							Map<String, Object> list = (Map)result.get("list");
							List<AppsArticle> pageList = (List<AppsArticle>) list.get("pageList");
							
							filterPageInfo(list);
							
							if (clear2) {
								dataSource.clear();
								// Re-adding the nearby entry right after clearing keeps it ahead
								// of the fetched rows: with 3 provinces fetched, the list holds 4
								// rows and the first province sits at position 1.
								if (level==1 && nearbyArticle!=null){
									dataSource.add(nearbyArticle);
								}
							}
							dataSource.addAll(pageList); 
							
							adapter.notifyDataSetChanged();
						}   
					} catch (Exception e) { 
						e.printStackTrace();
					}  
				}
				// Runs even when parsing fails or returns null, so the refresh indicator always
				// stops.
				dataListView.stopRefreshing();
				dataListView.setIsLastPage(isLastPage());
			}
		});
	}	
	
	
	@Override  
    public void onActivityResult(int requestCode, int resultCode, Intent data) {   
		// Only results from the level-2 screen (request code 2) are forwarded; a cancel leaves
		// this screen open.
		if (resultCode==RESULT_OK){
			if (requestCode==2){
				String value = data.getExtras().getString("value");
				String valueStr = data.getExtras().getString("valueStr");
				//将结果传递给调用页面
				Intent intent = getIntent();
				intent.putExtra("value", value);
				intent.putExtra("valueStr", valueStr);
				setResult(RESULT_OK, intent);
				finish();
			}
		}
    }
}
