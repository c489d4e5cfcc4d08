/*
 * Shows a pull-to-refresh list of role-type-5 entries from "user/mlist.action", filtered by a city
 * id and a department label, and in some launch modes a Baidu map that can replace the list.
 * onCreate reads the isFromFind and fromRoot extras to pick the layout, the super.onCreate
 * overload and the back button, then wires views, the map and listeners. In list mode, pull-down
 * calls initListData, which shows cached JSON first when the list is empty, then posts the request
 * and hands each response to parseListJson. In map mode, initListData2 loads every match into
 * dataSource2, and updateMapUI draws clustered markers. City and department pickers return through
 * onActivityResult, which reloads whichever view showType says is visible.
 */
package cn.calmerio.shell.ls.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import apps.activity.base.AppsMainRootActivity;
import apps.adapter.YWMainSickerDoctorListViewAdapter;
import apps.common.AppsCacheManager;
import apps.common.AppsFilter;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsLocalConfig;
import apps.utility.AppsMarkerCluster;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsRatingView;
import apps.views.AppsTextView;
import apps.views.LiOverlayManager;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.activity.doctor.sicker.YWDoctorCityListActivity;
import cn.calmerio.shell.ls.activity.doctor.sicker.YWDoctorDepartmentListActivity;
import cn.calmerio.shell.ls.activity.doctor.sicker.YWDoctorDetailActivity;
import cn.calmerio.shell.ls.activity.doctor.sicker.YWDoctorSearchActivity;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uses request objects, the currentPage counter, the loading helpers and the page-info helpers
 * (filterPageInfo, isLastPage) that it does not declare, so they come from AppsMainRootActivity or
 * its ancestors. The list and the map each use their own request object, httpRequest and
 * httpRequest2.
 */
public class YWMainSickerFindDetectiveActivity extends AppsMainRootActivity {
	/**
	 * Assigned in initView. The listeners, the lifecycle refreshes and the parse callbacks all use
	 * it.
	 */
	private PullToRefreshListView dataListView = null;
	private YWMainSickerDoctorListViewAdapter adapter;
	/**
	 * The adapter holds this same list object, so code clears or fills it in place and then calls
	 * notifyDataSetChanged. It is never replaced. onItemClick uses the clicked position as an
	 * index into it.
	 */
	private List<AppsArticle> dataSource = new ArrayList<AppsArticle>();
	/**
	 * Map-mode results. initListData2 replaces its whole contents on each load, and updateMapUI
	 * reads it.
	 */
	private List<AppsArticle> dataSource2 = new ArrayList<AppsArticle>();
	/**
	 * 0 means the list is showing and 1 means the map is showing. The nav toggle flips it, and
	 * onActivityResult reads it to choose which data to reload.
	 */
	private int showType = 0;
	/**
	 * Sent as "cityId" when non-empty. An empty value makes both loaders send the stored latitude
	 * and longitude instead.
	 */
	private String cityId = "";

	private Button mapButton;
	private Button listButton;
	private Button searchButton;
	private LinearLayout topMapNavLayout;
	private TextView cityTextView;
	private TextView departmentTextView;
	private LinearLayout cityLayout;
	private LinearLayout departmentLayout;
	private View searchLayout;
	private MapView mMapView;
	private BaiduMap mBaiduMap;

	// 地图初始化
	private static final float ZOOM_LEVEL = 12.0f;
	/**
	 * Built from the pin drawable when the activity is constructed and recycled in onDestroy, but
	 * only in map layouts. The markers drawn in updateMapUI use their own bitmaps.
	 */
	BitmapDescriptor bdA = BitmapDescriptorFactory
			.fromResource(R.drawable.pin);
	
	//标识-是否从发现界面进入
	private boolean isFromFind = false;
	//标记-是否从跟目录进入，即与掌医主界面持平
	private boolean fromRoot = false;
	LiOverlayManager overlayManager = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read before super.onCreate because they decide which onCreate overload
		// and which layout are used. An extra that is not a Boolean would fail the cast with
		// ClassCastException.
		if(getIntent().getExtras()!=null){
			if(getIntent().getExtras().get("isFromFind")!=null){
				this.isFromFind =  (Boolean) getIntent().getExtras().get("isFromFind");
			}
			if(getIntent().getExtras().get("fromRoot")!=null){
				fromRoot =  (Boolean) getIntent().getExtras().get("fromRoot");
			}
		}
		// The "find" entry uses the layout without a map and no back listener. Otherwise a root
		// entry uses the plain onCreate, and every other entry uses the two-argument form with
		// true.
		if(isFromFind == true){
			super.onCreate(savedInstanceState);
			super.setContentView(R.layout.activity_main_sicker_find_doctor_no_map);
			super.initBackListener(false);
		}else{
			if(fromRoot){
				super.onCreate(savedInstanceState);
			}else{
				super.onCreate(savedInstanceState, true);
			}
			super.setContentView(R.layout.activity_main_sicker_find_doctor);
		}
		super.setNavigationBarTitle("侦探社");
		this.initView();
		// Only the map layout contains R.id.mapView. When isFromFind is true, mMapView and
		// mBaiduMap stay null, which is why every map call in this class first checks isFromFind.
		if(isFromFind==false){
			
			this.initMapView();
		}
		// Must run after initView, because it attaches listeners to the views that initView looks
		// up.
		this.initListeners();
		
	}

	public void initListeners() {
		this.dataListView.getRefreshableView().setOnItemClickListener(
				new ListView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						//登录验证
						if (AppsSessionCenter.checkDirectLogin(YWMainSickerFindDetectiveActivity.this) == false) {							
							return;
						}
						
						//获取相关的对象信息
						AppsArticle detail = dataSource.get(position);
						//打开界面
						Intent intent = new Intent(YWMainSickerFindDetectiveActivity.this, YWDoctorDetailActivity.class);
						intent.putExtra("detail", detail);
						// roleType 5 matches the "type" value of "5" that both loaders send to the
						// server.
						intent.putExtra("roleType", 5);
						startActivity(intent);
					}
		});
		
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In the map layout this area toggles between list and map. In the no-map layout
				// the same area opens the search screen instead.
				if (v == topMapNavLayout) {// 地图列表切换
					if(isFromFind==false){

						// Switching to the map shows listButton as the way back and fetches the
						// map data again on every switch.
						if(showType == 0){
							showType = 1;
							mapButton.setVisibility(View.GONE);
							listButton.setVisibility(View.VISIBLE);
							mMapView.setVisibility(View.VISIBLE);
							dataListView.setVisibility(View.GONE);
							initListData2();
						}else{
							showType = 0;
							mapButton.setVisibility(View.VISIBLE);
							listButton.setVisibility(View.GONE);
							mMapView.setVisibility(View.GONE);
							dataListView.setVisibility(View.VISIBLE);
							// Going back to the list refreshes only when it is empty, so rows
							// loaded earlier survive a trip to the map.
							if(dataSource.size() == 0){
								dataListView.doPullRefreshing(true,500);
							}
						}
					}else{
						Intent intent = new Intent(YWMainSickerFindDetectiveActivity.this, YWDoctorSearchActivity.class);
						startActivity(intent);
					}
				} else if (v == cityLayout) {//城市
					Intent intent = new Intent(getApplicationContext(), YWDoctorCityListActivity.class);
					// Request codes 2 (city) and 1 (department) are matched in onActivityResult.
					startActivityForResult(intent, 2);
				} else if (v == departmentLayout) {//科室
					Intent intent = new Intent(getApplicationContext(), YWDoctorDepartmentListActivity.class);
					startActivityForResult(intent, 1);
				}else if(v == searchLayout){
					Intent intent = new Intent(YWMainSickerFindDetectiveActivity.this, YWDoctorSearchActivity.class);
					startActivity(intent);
				}
			}
		};
		this.topMapNavLayout.setOnClickListener(listener);//地图列表切换
		this.cityLayout.setOnClickListener(listener);
		this.departmentLayout.setOnClickListener(listener);
		this.searchLayout.setOnClickListener(listener);
	}

	private void initView() {
		searchLayout = AppsUIFactory.defaultFactory().findViewById(this, R.id.nav_searchButton_layout);
		this.mapButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.nav_mapButton);
		this.listButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.nav_listButton);
		this.searchButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.nav_searchButton);
		
		this.topMapNavLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.nav_mapButton_layout);
		this.cityLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.cityLayout);
		this.departmentLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.departmentLayout);
		this.cityTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.cityTextView);
		this.departmentTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.departmentTextView);
		
		// The default city id and its label are set together. onActivityResult compares against
		// the label text, so the two must stay in step.
		cityId = "190";
		this.cityTextView.setText("广州市");
		
		// The adapter receives the dataSource reference, not a copy. Updates made through
		// parseListJson show up after notifyDataSetChanged.
		adapter = new YWMainSickerDoctorListViewAdapter(this, 0, 0, dataSource);
		adapter.setRoleType(5);
		this.dataListView = (PullToRefreshListView) this.findViewById(R.id.listView);
		// Pull-up and scroll loading are turned off. The pull-up callback below would call
		// initListData(false) to fetch the page after currentPage.
		this.dataListView.setPullLoadEnabled(false);
		this.dataListView.setScrollLoadEnabled(false);// 加载更多
		this.dataListView.getRefreshableView().setCacheColorHint(Color.parseColor("#000000"));
		this.dataListView.getRefreshableView().setDivider(null);
		this.dataListView.getRefreshableView().setDividerHeight(0);
		this.dataListView.getRefreshableView().setAdapter(adapter);
		Drawable dr = getResources().getDrawable(R.drawable.apps_base_default_image);
		this.dataListView.getRefreshableView().setSelector(dr);
		this.dataListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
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
		
		// The no-map layout shows only the search button. The map layout starts in list mode,
		// showing mapButton as the switch to the map.
		if(isFromFind==true){
			this.listButton.setVisibility(View.GONE);
			this.mapButton.setVisibility(View.GONE);
			this.searchButton.setVisibility(View.VISIBLE);
		}else{
			this.listButton.setVisibility(View.GONE);
			this.mapButton.setVisibility(View.VISIBLE);
			this.searchButton.setVisibility(View.GONE);
		}
		if(isFromFind==false){
			// A root entry gets no back handling and hides the search area. A pushed entry gets
			// back handling and shows search.
			if(fromRoot){
				super.initBackListener(false);
				this.searchLayout.setVisibility(View.GONE);
			}else{
				super.initBackListener(true);
				this.searchLayout.setVisibility(View.VISIBLE);
			}
		}
		
	}

	/**
	 * Runs only for the map layout and sets the starting zoom to ZOOM_LEVEL before any markers are
	 * added.
	 */
	private void initMapView() {
		mMapView = (MapView) findViewById(R.id.mapView);
		mBaiduMap = mMapView.getMap();

		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(ZOOM_LEVEL);
		mBaiduMap.setMapStatus(msu);
		
		this.mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker marker) {
				//登录验证
				if (AppsSessionCenter.checkDirectLogin(YWMainSickerFindDetectiveActivity.this) == false) {
					return true;
				}
				//获取相关数据对象
				Bundle extraInfo = marker.getExtraInfo();
				// The bundle key "info" is set by updateMapUI. The stored article is the first
				// member of its cluster, and getClusterList holds every member.
				AppsArticle info = (AppsArticle) extraInfo.getSerializable("info");
				//聚合数据对象列表
				List<AppsArticle> _articleList = info.getClusterList();
				// A cluster of one opens that entry's detail screen. Larger clusters open the
				// extra-list screen, which receives the article carrying the whole cluster list.
				if(_articleList.size() <= 1){
					//跳转到单个护士界面
					Intent intent = new Intent(YWMainSickerFindDetectiveActivity.this, YWDoctorDetailActivity.class);
					intent.putExtra("detail", info);
					intent.putExtra("roleType", 5);
					startActivity(intent);
				}else{
					//加载聚合护士列表界面
					Intent intent = new Intent(YWMainSickerFindDetectiveActivity.this, YWMainSickerFindDoctorExtraListActivity.class);
					intent.putExtra("detail", info);
					intent.putExtra("roleType", 5);
					startActivity(intent);
				}
				// Returning true marks the click as handled, including when the login check fails.
				return true;
			}
		});

	}

	/**
	 * 清除所有Overlay
	 * 
	 * @param view
	 */
	public void clearOverlay(View view) {
		// Removes every overlay from the map. Both updateMapUI and the filter changes in
		// onActivityResult use it before markers are rebuilt.
		mBaiduMap.clear();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onActivityPause() {
		super.onActivityPause();
		// The MapView lifecycle is forwarded only when the map exists.
		if(isFromFind==false){

			mMapView.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// In the map layout, the automatic first load happens only for root entries. The no-map
		// layout loads whenever its list is empty.
		if(isFromFind==false){
			mMapView.onResume();
			if(fromRoot==true){
				if(dataSource.size() == 0){
					dataListView.doPullRefreshing(true,500);
				}
			}
		}else{
			if(dataSource.size() == 0){
				dataListView.doPullRefreshing(true,500);
			}
		}
	}
	@Override
	public void onActivityResume() {
		// Resumes the map before the base handler, then starts a first refresh if the list is
		// still empty.
		if(isFromFind==false){
			mMapView.onResume();
		}
		super.onActivityResume();
		if(dataSource.size() == 0){
			dataListView.doPullRefreshing(true, 500);
		}
	}

	@Override
	public void onDestroy() {
		// Tears down the map and the pin descriptor before the base destroy, and only in the map
		// layout.
		if(isFromFind==false){
			mMapView.onDestroy();
			bdA.recycle();
		}
		super.onDestroy();
	}

	// 同步数据源
	public void initListData(final boolean clear) {
		// A second call while a request is still in flight is dropped, not queued.
		if (this.httpRequest.isLoading()) {
			return;
		}
		// A clear starts at page 1. Otherwise the next page follows currentPage; for example,
		// currentPage 2 requests page 3.
		int page = currentPage + 1;
		if (clear == true) {
			page = 1;
		}
		Map<String, String> params = new HashMap<String, String>();
		
		// A city filter takes priority. With no city, the stored location is sent under "lat" and
		// "log", defaulting to "0.0" when nothing is stored.
		if(AppsCommonUtil.stringIsEmpty(cityId)==false){//城市然就查城市
			params.put("cityId", cityId);
		}else{//城市为空就查位置
			String lat = (String) AppsLocalConfig.readConfig(this, "UserLocationLatitude", "0.0", 5);
			String lon = (String) AppsLocalConfig.readConfig(this, "UserLocationLongitude", "0.0", 5);
			params.put("lat", lat);
			params.put("log", lon);
		}
		
		params.put("pageNum", page + "");
		params.put("searchKey", "");
		params.put("type", "5");
		// The department id is derived from the label text, so departmentTextView acts as the
		// department filter state.
		params.put("departmentId", AppsFilter.filterDepartmentIdByDepartment(departmentTextView.getText().toString()));
		params.put("certification", "1");
		
		final int pageNum = page;
		final Map<String, String> pageParams = params;
		// The URL built from these exact params is the cache key for both reading and saving.
		final String url = this.httpRequest.toUrl("user/mlist.action", pageParams);

		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
			@Override
			public Object callback() {
				// The cache is read only when the list is empty. Otherwise "" is returned, and the
				// empty check below skips parsing it.
				if (dataSource.size() == 0) {
					return AppsCacheManager.defaultManager().getJsonFromCache(YWMainSickerFindDetectiveActivity.this, url, "");
				}
				return "";
			}
		}, new AppsSynCallback.ForegroundCallback() {
			@Override
			public void callback(Object object) {
				if (object != null) {
					String json = (String) object;
					if (AppsCommonUtil.stringIsEmpty(json) == false) {
						// Cached data is parsed with clear=true and save=false, so it replaces the
						// list without being written back.
						parseListJson(true, url, json, pageNum, false);
					}
				}
				// 再同步新数据
				httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
					@Override
					public void httpRequestDidFinish(AppsHttpRequest request, String action, String responseData, String key) {
						String json = responseData;
						parseListJson(clear, request.absoluteUrl, json, pageNum, true);
					}

					@Override
					public void httpRequestDidFail(AppsHttpRequest request, String action, String key) {
						// On failure the refresh indicator stops and the last-page flag is
						// recomputed, but the list is left unchanged.
						dataListView.stopRefreshing();
						dataListView.setIsLastPage(isLastPage());
						adapter.notifyDataSetChanged();
					}

				}, "user/mlist.action", pageParams, "user/mlist.action");
			}
		});
	}

	//同步数据源
	public void initListData2() {
		// Uses httpRequest2, so a map load is not blocked by a list load in flight, or the other
		// way round.
		if (this.httpRequest2.isLoading()) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		
		if(AppsCommonUtil.stringIsEmpty(cityId)==false){//城市然就查城市
			params.put("cityId", cityId);
		}else{//城市为空就查位置
			String lat = (String) AppsLocalConfig.readConfig(this, "UserLocationLatitude", "0.0", 5);
			String lon = (String) AppsLocalConfig.readConfig(this, "UserLocationLongitude", "0.0", 5);
			params.put("lat", lat);
			params.put("log", lon);
		}
		
		
		params.put("searchKey", "");
		params.put("type", "5");
		params.put("departmentId", AppsFilter.filterDepartmentIdByDepartment(departmentTextView.getText().toString()));
		params.put("certification", "1");
		// "all" asks for every match, and no pageNum is sent, because map markers are drawn from
		// one complete result.
		params.put("all", "1");
		
		final Map<String, String> pageParams = params;
		
		this.showLoading2(this, "加载中...");
		this.httpRequest2.post(new AppsHttpRequest.AppsHttpRequestListener() {
			@Override
			public void httpRequestDidFinish(final AppsHttpRequest request, String action, String responseData, String key) {

				final String json = responseData;
				AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
					@Override
					public Object callback() {
						Map<String, Object> result = AppsArticle.toPageList(json);
						return result;
					}
				}, new AppsSynCallback.ForegroundCallback() {
					@Override
					public void callback(Object object) {
						if (object != null) {
							// Parse or cast errors are caught, and stopLoading2 still runs
							// afterwards, so the loading indicator does not stay up.
							try {
								Map<String, Object> result = (Map<String, Object>) object;
								if (result != null) {
									Map<String, Object> listMap = (Map<String, Object>) result.get("list");
									List<AppsArticle> pageList = (List<AppsArticle>) listMap.get("pageList");// 数据
									filterPageInfo(listMap);
									
									// Replaces the map data instead of appending to it, then
									// redraws the markers.
									dataSource2.clear();
									dataSource2.addAll(pageList);
									updateMapUI();
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
						stopLoading2();
					}
				});

			}

			@Override
			public void httpRequestDidFail(AppsHttpRequest request, String action, String key) {
				stopLoading2();
			}

		},"user/mlist.action", pageParams, "user/mlist.action");
		
	}

	// 解析数据源
	public void parseListJson(final boolean clear, final String url, final String json, final int pageNum, final boolean save) {
		// Parsing runs in the background, and the list is changed only in the foreground callback.
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
			@Override
			public Object callback() {
				Map<String, Object> result = AppsArticle.toPageList(json);
				return result;
			}
		}, new AppsSynCallback.ForegroundCallback() {
			@Override
			public void callback(Object object) {
				if (object != null) {
					try {
						if (save == true) {
							// The cache write runs in the background with a null foreground
							// callback, so nothing waits for it.
							AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
								@Override
								public Object callback() {
									AppsCacheManager.defaultManager().save(YWMainSickerFindDetectiveActivity.this, url, "", json, pageNum);
									return null;
								}
							}, null);
						}

						Map<String, Object> result = (Map<String, Object>) object;
						if (result != null) {
							Map<String, Object> listMap = (Map<String, Object>) result.get("list");
							List<AppsArticle> pageList = (List<AppsArticle>) listMap.get("pageList");// 数据
							// filterPageInfo runs before isLastPage below, which is presumably
							// what lets the last-page flag reflect the page just parsed.
							filterPageInfo(listMap);
							// A clear empties the list just before the new page is added, so a
							// clear and its refill happen together in this callback.
							if (clear == true) {
								dataSource.clear();
							}
							dataSource.addAll(pageList);
							adapter.notifyDataSetChanged();
							updateUI();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				// Runs even when parsing failed or returned null, so the pull-to-refresh indicator
				// always stops.
				dataListView.stopRefreshing();
				dataListView.setIsLastPage(isLastPage());
			}
		});
	}
	
	//刷新UI
	public void updateUI(){
		
	}
	
	//刷新UI
	public void updateMapUI(){
		// Rebuilds every marker from dataSource2, clearing the old overlays first.
		BaiduMap bMap = mBaiduMap;
		this.clearOverlay(mMapView);
		List<AppsArticle> _articleList =  new ArrayList<AppsArticle>();
		//遍历原始数据
		for(int i=0;i<dataSource2.size();i++){
			AppsArticle _info = dataSource2.get(i);
			String _lat = _info.getLat();
			String _log = _info.getLog();
			// Entries with a missing coordinate, or one that parses to 0, are left out; for
			// example, lat "0" or an unparsable "abc" with default 0.0 are both skipped.
			if(AppsCommonUtil.stringIsEmpty(_lat) == true || AppsCommonUtil.stringIsEmpty(_log) == true ){
				continue;
			}
			if(AppsCommonUtil.objToDouble(_lat, 0.0) == 0 || AppsCommonUtil.objToDouble(_log, 0.0) == 0){
				continue;
			}
			_articleList.add(_info);
		}
		//聚合标注
		AppsMarkerCluster _markerCluster = new AppsMarkerCluster();
		_markerCluster.setDataSource(_articleList);
		List<List<AppsArticle>> _markerClusterList = _markerCluster.getCluster();
		for(int i=0;i<_markerClusterList.size();i++){
			List<AppsArticle> _articleListX = _markerClusterList.get(i);
			if(_articleListX.size()==0){
				continue;
			}
			
			// The first article of each cluster stands for the whole cluster. It is mutated in
			// place to carry the cluster list that the marker click handler reads.
			AppsArticle _info = _articleListX.get(0);
			_info.setClusterList(_articleListX);//添加一个内部列表引用，用于跳转
			
			String _name = _info.getName();
			//多个护士
			if(_articleListX.size()>1){
				// A cluster of 3 is labelled "3个护士". A single entry keeps its own name.
				_name = _articleListX.size() + "个护士";
			}
			String _star = _info.getStar();
			
			String _lat = _info.getLat();
			String _log = _info.getLog();
			if(AppsCommonUtil.stringIsEmpty(_lat) == true || AppsCommonUtil.stringIsEmpty(_log) == true ){
				continue;
			}
			if(AppsCommonUtil.objToDouble(_lat, 0.0) == 0 || AppsCommonUtil.objToDouble(_log, 0.0) == 0){
				continue;
			}
			
			LatLng llA = new LatLng(AppsCommonUtil.objToDouble(_lat), AppsCommonUtil.objToDouble(_log));
			LayoutInflater inflater = LayoutInflater.from(this);
			View annotationView = inflater.inflate(R.layout.annotation_view, null);
			//设置界面
			AppsTextView nameTextView = (AppsTextView) AppsUIFactory.defaultFactory().findViewById(annotationView, R.id.nameTextView);
			AppsRatingView ratingView = (AppsRatingView) AppsUIFactory.defaultFactory().findViewById(annotationView, R.id.ratingView);
			nameTextView.setText(_name);
			// The star string is parsed as an int, with 0 when it is missing or unparsable.
			ratingView.setRating(this, AppsCommonUtil.objToInt(_star, 0));
			//界面转换为位图
			Bitmap bitmap = AppsCommonUtil.convertViewToBitmap(annotationView);
			
			//构建MarkerOption，用于在地图上添加Marker  
			OverlayOptions _options = new MarkerOptions().position(llA).icon(BitmapDescriptorFactory.fromBitmap(bitmap));
			
			//在地图上添加Marker，并显示
			Marker _marker = (Marker) bMap.addOverlay(_options);
			    
		    Bundle _bundle = new Bundle();  
	        _bundle.putSerializable("info", _info);  
	        // The extra-info bundle is how onMarkerClick gets back to the article and its cluster.
	        _marker.setExtraInfo(_bundle);
		}
		
		//选中标注
		selectAnnotations();
	}
	
	public void selectAnnotations(){
		// 计算左上角和右下角的横纵坐标
		int nwLat = -90000000, nwLng = 180000000, seLat = 90000000, seLng = -180000000;
		if(dataSource2.size() > 0){
			for(int i = 0; i < dataSource2.size(); i++){
				try{
					AppsArticle info = dataSource2.get(i);
					// An unparsable or null coordinate throws, is caught, and only that article is
					// skipped.
					float currentLocationLatitude = Float.valueOf(info.getLat());
					float currentLocationLongitude = Float.valueOf(info.getLog());
					// The int cast truncates; for example, 23.13 becomes 23.
					int lat = (int)currentLocationLatitude;
					int lon = (int)currentLocationLongitude;
					nwLat = nwLat > lat ? nwLat : lat;
					nwLng = nwLng < lon ? nwLng : lon;
					seLat = seLat < lat ? seLat : lat;
					seLng = seLng > lon ? seLng : lon;
				}catch (Exception ex){
					ex.printStackTrace();
				}
			}
		}
		
		// The camera centers on the stored user location at ZOOM_LEVEL. With nothing stored, the
		// "0.0" defaults give 0,0.
		String lat = (String) AppsLocalConfig.readConfig(this, "UserLocationLatitude", "0.0", 5);
		String lon = (String) AppsLocalConfig.readConfig(this, "UserLocationLongitude", "0.0", 5);
		
		float mZoomLevel = ZOOM_LEVEL;
		
		LatLng ll = new LatLng(AppsCommonUtil.objToDouble(lat, 0.0),AppsCommonUtil.objToDouble(lon, 0.0));
		
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, mZoomLevel);
		
		// 重新设置地图视界范围
		mBaiduMap.animateMapStatus(u);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, and the returned intent is expected to carry "value" and
		// "valueStr" extras.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1) {
				String value = data.getExtras().getString("value");
				String valueStr = data.getExtras().getString("valueStr");
				// A department value of "0" is shown as "全部科室", whatever label the picker sent.
				if (AppsCommonUtil.isEqual(value, "0") == true) {
					valueStr = "全部科室";
				}
				// In list mode a reload happens only when the label changed. In map mode it always
				// happens.
				if (AppsCommonUtil.isEqual(departmentTextView.getText().toString(), valueStr) == false || showType!=0) {
					departmentTextView.setText(valueStr);
					// List mode clears the rows and starts a pull refresh. Map mode also clears
					// the map data and markers, then reloads them.
					if(showType==0){
						dataSource.clear();
						adapter.notifyDataSetChanged();
						dataListView.doPullRefreshing(true, 500);
					}else{
						dataSource.clear();
						adapter.notifyDataSetChanged();
						dataSource2.clear();
						this.clearOverlay(mMapView);
						initListData2();
					}
				}
			}else if (requestCode == 2) {
				String value = data.getExtras().getString("value");
				String valueStr = data.getExtras().getString("valueStr");
				// An empty city value clears cityId and shows "我的附近", so the loaders switch to a
				// search by the stored location.
				this.cityId = value;
				
				if(AppsCommonUtil.isEqual(value, "") == true){
					valueStr = "我的附近";
					this.cityId = "";
				}
				// Uses the same reload rule as the department branch, keyed on the city label.
				if (AppsCommonUtil.isEqual(cityTextView.getText().toString(), valueStr) == false || showType!=0) {
					cityTextView.setText(valueStr);
					if(showType==0){
						dataSource.clear();
						adapter.notifyDataSetChanged();
						dataListView.doPullRefreshing(true, 500);
					}else{
						dataSource.clear();
						adapter.notifyDataSetChanged();
						dataSource2.clear();
						this.clearOverlay(mMapView);
						initListData2();
					}
				}
			} 
		}
	}

}
