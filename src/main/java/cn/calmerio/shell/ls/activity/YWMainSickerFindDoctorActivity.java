/*
 * Shows certified entries from "user/mlist.action" as a paged pull-to-refresh list and, unless the
 * launching intent sets isFromFind, as clustered markers on a Baidu map that can replace the list.
 * The list path runs from a pull-down through initListData (cached JSON first when the list is
 * empty, then the network) into parseListJson, which fills dataSource and caches the response. The
 * map path runs initListData2, which fills dataSource2, then updateMapUI and selectAnnotations.
 * City, department and type pickers are started for a result, and onActivityResult reloads
 * whichever view showType selects. Map fields are only set up when isFromFind is false, so every
 * map call is guarded by that flag.
 */
package cn.calmerio.shell.ls.activity;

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
import cn.calmerio.shell.ls.activity.menu.YWMenuActivity;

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
 * httpRequest, httpRequest2, currentPage, filterPageInfo, isLastPage and the loading helpers are
 * not declared in this class and come from AppsMainRootActivity.
 */
public class YWMainSickerFindDoctorActivity extends AppsMainRootActivity {

    private PullToRefreshListView dataListView =null;
    private YWMainSickerDoctorListViewAdapter adapter = null;
    /**
     * Backs the list adapter: parseListJson replaces or appends pages here. A size of 0 is treated
     * as nothing loaded yet, which both triggers an automatic refresh and allows a cache read.
     */
    private List<AppsArticle> dataSource = new ArrayList<AppsArticle>();
    /**
     * Holds the whole unpaged result for the map and is replaced as a unit on each map fetch.
     */
    private List<AppsArticle> dataSource2 = new ArrayList<AppsArticle>();
    /**
     * onActivityResult reads this to decide whether a filter change reloads the list or the map.
     * It only changes when isFromFind is false.
     */
    private int showType = 0;//0:列表显示，1:地图显示
    private Button mapButton;
    private Button listButton;
    private Button searchButton;

    private View searchLayout;

    private LinearLayout topMapNavLayout;//切换图层的按钮


    private LinearLayout cityLayout;
    private LinearLayout departmentLayout;
    private TextView cityTextView;
    private TextView departmentTextView;

    /**
     * An empty id means the requests send the stored latitude and longitude instead of a city.
     * initView resets this default together with the matching label.
     */
    private String cityId = "190";
    private BaiduMap mBaiduMap;
    private MapView mMapView;
    private static final float ZOOM_LEVEL = 12f;


    /**
     * Created when the field is initialised, but recycled in onDestroy only when the map layout
     * was used.
     */
    BitmapDescriptor bdA = BitmapDescriptorFactory.fromResource(R.drawable.pin);


    /**
     * Chooses the layout without a map; in that layout the top nav button opens the type menu
     * instead of switching views.
     */
    private boolean isFromFind = false;
    private boolean fromRoot = false;//是否从root页面进入

    LiOverlayManager overlayManager = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate because they decide which onCreate overload
        // and which layout run. A non-Boolean value under either key would throw
        // ClassCastException at the cast.
        if( getIntent().getExtras() != null){
            if(getIntent().getExtras().get("isFromFind") != null){//从发现页面进来
                isFromFind = (Boolean) getIntent().getExtras().get("isFromFind");
            }
            if(getIntent().getExtras().get("fromRoot") != null){//从root页面进来
                fromRoot = (Boolean) getIntent().getExtras().get("fromRoot");
            }
        }
        // The no-map layout path disables the back listener here; the map layout configures it
        // later in initView according to fromRoot.
        if(isFromFind){
            super.onCreate(savedInstanceState);
            super.setContentView(R.layout.activity_main_sicker_find_doctor_no_map);
            super.initBackListener(false);
        }
        else{

            if(fromRoot){
                super.onCreate(savedInstanceState);
            }
            else{
                super.onCreate(savedInstanceState, true);
            }
            super.setContentView(R.layout.activity_main_sicker_find_doctor);
        }

        super.setNavigationBarTitle("找律师");


        // Views must be found before initMapView and initListeners use them, so this order
        // matters. initView also installs the refresh listener.
        initView();

        if(!isFromFind){
            initMapView();
        }

        initListeners();


    }
    public void initListeners(){
        // The tapped position indexes dataSource directly. When checkDirectLogin returns false,
        // the tap does nothing.
        dataListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long arg3) {

                if(AppsSessionCenter.checkDirectLogin(YWMainSickerFindDoctorActivity.this) == true){

                    AppsArticle detail = dataSource.get(position);
                    Intent intent = new Intent(YWMainSickerFindDoctorActivity.this , YWDoctorDetailActivity.class);
                    intent.putExtra("detail", detail);
                    YWMainSickerFindDoctorActivity.this.startActivity(intent);

                }
            }
        });
        // One listener serves four views and dispatches on the identity of the clicked view.
        View.OnClickListener listener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                if(v == topMapNavLayout){
                    if(!isFromFind){
                        // Entering map mode always refetches the full map data. Returning to the
                        // list only refreshes when the list is still empty.
                        if(showType == 0){//跳转到地图模式
                            showType = 1;
                            mapButton.setVisibility(View.GONE);
                            listButton.setVisibility(View.VISIBLE);
                            mMapView.setVisibility(View.VISIBLE);
                            dataListView.setVisibility(View.GONE);

                            initListData2();
                        }
                        else{//跳转到列表模式
                            showType = 0;
                            mapButton.setVisibility(View.VISIBLE);
                            listButton.setVisibility(View.GONE);
                            mMapView.setVisibility(View.GONE);
                            dataListView.setVisibility(View.VISIBLE);

                            if(dataSource.size() == 0){
                                dataListView.doPullRefreshing(true, 500);
                            }
                        }
                    }
                    else{
                        // In the no-map layout this button behaves like searchLayout: it opens the
                        // type menu with request code 29.
                        Intent intent = new Intent(getApplicationContext() ,
                                YWMenuActivity.class);
                        intent.putExtra("type", 29);
                        intent.putExtra("title", "查找类型");
                        startActivityForResult(intent, 29);
                    }

                }
                else if(v == cityLayout){
                    Intent intent = new Intent(getApplicationContext() ,
                            YWDoctorCityListActivity.class);
                    // Request codes 2 (city) and 1 (department) are matched in onActivityResult.
                    startActivityForResult(intent, 2);
                }
                else if(v == departmentLayout){
                    Intent intent = new Intent(getApplicationContext() ,
                            YWDoctorDepartmentListActivity.class);
                    startActivityForResult(intent, 1);
                }
                else if(v == searchLayout){
                    Intent intent = new Intent(getApplicationContext() ,
                            YWMenuActivity.class);
                    intent.putExtra("type", 29);
                    intent.putExtra("title", "查找类型");
                    startActivityForResult(intent, 29);
                }
            }};
        topMapNavLayout.setOnClickListener(listener);
        cityLayout.setOnClickListener(listener);
        departmentLayout.setOnClickListener(listener);
        searchLayout.setOnClickListener(listener);
    }
    private void initView() {
        searchLayout = AppsUIFactory.defaultFactory().findViewById(this, R.id.nav_searchButton_layout);
        mapButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.nav_mapButton);
        listButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.nav_listButton);
        searchButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.nav_searchButton);
        topMapNavLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.nav_mapButton_layout);

        cityLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.cityLayout);
        departmentLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.departmentLayout);

        cityTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.cityTextView);
        departmentTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.departmentTextView);

        cityId = "190";
        cityTextView.setText("广州市");

        // The adapter is given the dataSource list itself, so clearing or filling that list and
        // calling notifyDataSetChanged is how the list view is updated.
        adapter = new YWMainSickerDoctorListViewAdapter(this , 0, 0, dataSource);


        dataListView = (PullToRefreshListView)findViewById(R.id.listView);

        // Pull-up loading and scroll loading are both turned off here.
        dataListView.setPullLoadEnabled(false);
        dataListView.setScrollLoadEnabled(false);

        dataListView.getRefreshableView().setCacheColorHint(Color.parseColor("#000000"));
        dataListView.getRefreshableView().setDivider(null);
        dataListView.getRefreshableView().setDividerHeight(0);
        dataListView.getRefreshableView().setAdapter(adapter);
        Drawable drawable = this.getResources().getDrawable(R.drawable.apps_base_default_image);
        dataListView.getRefreshableView().setSelector(drawable);

        //设置刷新监听器
        dataListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down requests page 1 and replaces the list; a pull-up asks for the page
                // after currentPage and appends it.
                dataListView.setIsRefreshing();
                initListData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                dataListView.setIsRefreshingPullMore();
                initListData(false);
            }
        });
        // The no-map layout shows only the search button; the map layout starts in list mode, so
        // only the map button is shown.
        if(isFromFind){
            listButton.setVisibility(View.GONE);
            mapButton.setVisibility(View.GONE);
            searchButton.setVisibility(View.VISIBLE);
        }
        else{
            listButton.setVisibility(View.GONE);
            mapButton.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.GONE);
        }

        // A root entry gets no back handling and hides the search entry; any other map-layout
        // entry gets both.
        if(!isFromFind){
            if(fromRoot){
                super.initBackListener(false);
                searchLayout.setVisibility(View.GONE);
            }
            else{
                super.initBackListener(true);
                searchLayout.setVisibility(View.VISIBLE);
            }
        }


    }

    private void initMapView(){
        mMapView = (MapView)this.findViewById(R.id.mapView);

        mBaiduMap = mMapView.getMap();

        // Sets the starting zoom before any data arrives; selectAnnotations later animates to the
        // user location at the same zoom.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(ZOOM_LEVEL);
        mBaiduMap.setMapStatus(msu);


        // Each marker's bundle holds the representative article under "info", put there by
        // updateMapUI along with its clusterList. A cluster of one opens the detail screen, a
        // larger cluster opens the extra list screen, and returning true consumes the click.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {

                if(AppsSessionCenter.checkDirectLogin(YWMainSickerFindDoctorActivity.this) == true){

                    AppsArticle info = (AppsArticle)marker.getExtraInfo().getSerializable("info");
                    List<AppsArticle> clusterList = info.getClusterList();
                    if(clusterList.size() <= 1){
                        Intent intent = new Intent(YWMainSickerFindDoctorActivity.this , YWDoctorDetailActivity.class);
                        intent.putExtra("detail", info);
                        YWMainSickerFindDoctorActivity.this.startActivity(intent);
                    }
                    else{
                        Intent intent = new Intent(YWMainSickerFindDoctorActivity.this , YWMainSickerFindDoctorExtraListActivity.class);
                        intent.putExtra("detail", info);
                        YWMainSickerFindDoctorActivity.this.startActivity(intent);
                    }

                }


                return true;
            }
        });


    }

    /**
     * 清除所有Overlay
     */
    public void clearOverlay(View view) {
        // Removes every overlay from the map. It runs before markers are redrawn and whenever a
        // filter change invalidates the map.
        mBaiduMap.clear();
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The map view's lifecycle is forwarded only when the map layout created it; otherwise
     * mMapView is null.
     */
    @Override
    public void onActivityPause() {
        super.onActivityPause();
        if(!isFromFind){
            mMapView.onPause();
        }
    }

    @Override
    public void onResume() {
        // An automatic first load on resume happens only when the list is empty: always in the
        // no-map layout, and in the map layout only when entered from root.
        super.onResume();
        if(!isFromFind){
            mMapView.onResume();
            if(fromRoot){
                if(dataSource.size() == 0){
                    dataListView.doPullRefreshing(true, 500);
                }
            }
        }
        else{
            if(dataSource.size() == 0){
                dataListView.doPullRefreshing(true, 500);
            }
        }


    }

    @Override
    public void onActivityResume() {
        // Unlike onResume, this triggers the first load whenever the list is empty, whatever the
        // entry path.
        if(!isFromFind){
            mMapView.onResume();
        }
        super.onActivityResume();

        if(dataSource.size() == 0){
            dataListView.doPullRefreshing(true, 500);
        }

    }

    @Override
    public void onDestroy() {

        // The map and the marker bitmap are released before the superclass tears the activity
        // down.
        if(!isFromFind){
            // 退出时销毁地图
            mMapView.onDestroy();
            bdA.recycle();
        }
        super.onDestroy();
    }

    /**
     *
     * 列表相关业务
     *
     */
    public void initListData(final boolean clear){
        // While a list request is in flight, further calls are ignored, so repeated pulls don't
        // stack requests. For example, with currentPage 3 a call with clear false asks for page 4,
        // and a call with clear true always asks for page 1.
        if(httpRequest.isLoading() == false){
            final int pageNum = clear == true ? 1 : currentPage + 1;

            Map<String, String> params = new HashMap<String, String>();
            // A non-empty cityId is sent as is; otherwise the stored coordinates are sent as "lat"
            // and "log", each defaulting to "0.0" when nothing is stored.
            if(AppsCommonUtil.stringIsEmpty(cityId) == false){
                params.put("cityId", cityId);
            }
            else{
                String lat = (String)AppsLocalConfig.readConfig(this, "UserLocationLatitude", "0.0", 5);//纬度
                String lon = (String)AppsLocalConfig.readConfig(this, "UserLocationLongitude", "0.0", 5);//经度
                params.put("lat", lat);
                params.put("log", lon);
            }
            params.put("pageNum", pageNum + "");
            params.put("searchKey", "");
            params.put("type", "1");
            // The department filter is derived from the label text, so the label set in
            // onActivityResult is the only place this filter is stored.
            params.put("departmentId", AppsFilter.filterDepartmentIdByDepartment(departmentTextView.getText().toString()));
            params.put("certification", "1");
            final Map<String, String> p = params;
            // The full URL with its parameters doubles as the cache key, so each filter and page
            // combination is cached separately.
            final String url = httpRequest.toUrl("user/mlist.action", p);

            AppsSynCallback.call(new AppsSynCallback.BackgroundCallback(){
                @Override
                public Object callback() {

                    // The cache is only read for an empty list. Otherwise the empty string is
                    // returned and the foreground step skips straight to the network request.
                    Object cache = "";
                    if(dataSource.size() == 0){
                        cache = AppsCacheManager.defaultManager().getJsonFromCache(YWMainSickerFindDoctorActivity.this, url, "");
                    }
                    return cache;
                }}, new AppsSynCallback.ForegroundCallback(){
                @Override
                public void callback(Object obj) {
                    if(obj != null){
                        String json = (String)obj;
                        if (AppsCommonUtil.stringIsEmpty(json) == false) {
                            // Cached JSON is shown right away with clear true and save false, so
                            // it is never written back. The network reply later goes through with
                            // the caller's clear flag and save true, replacing the cached page
                            // when clear is set.
                            parseListJson(true, url, json, pageNum, false);
                        }
                    }
                    //去后台检索
                    httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
                        @Override
                        public void httpRequestDidFinish(AppsHttpRequest request , String action, String responseData, String key) {
                            final String json = responseData;

                            // request.absoluteUrl is used as the cache key when this response is
                            // saved.
                            parseListJson(clear, request.absoluteUrl, json, pageNum, true);

                        }
                        @Override
                        public void httpRequestDidFail(AppsHttpRequest request , String action, String key) {

                            // On failure the spinner stops and the last-page flag is recomputed
                            // from the unchanged paging state.
                            dataListView.stopRefreshing();
                            dataListView.setIsLastPage(isLastPage());

                            adapter.notifyDataSetChanged();

                        }
                    }, "user/mlist.action", p, "user/mlist.action");
                }});
        }

    }


    //init listData2
    public void initListData2(){


        // Uses a separate request object, so a map load can run alongside a list load. It sends no
        // pageNum and adds "all"=1 to fetch every match in one reply.
        if(httpRequest2.isLoading() == false){

            Map<String, String> params = new HashMap<String, String>();
            if(AppsCommonUtil.stringIsEmpty(cityId) == false){
                params.put("cityId", cityId);
            }
            else{
                String lat = (String)AppsLocalConfig.readConfig(this, "UserLocationLatitude", "0.0", 5);//纬度
                String lon = (String)AppsLocalConfig.readConfig(this, "UserLocationLongitude", "0.0", 5);//经度
                params.put("lat", lat);
                params.put("log", lon);
            }
            params.put("searchKey", "");
            params.put("type", "1");
            params.put("departmentId", AppsFilter.filterDepartmentIdByDepartment(departmentTextView.getText().toString()));
            params.put("certification", "1");
            params.put("all", "1");
            final Map<String, String> p = params;
            final String url = "user/mlist.action";

            // The loading indicator is dismissed on both the success and failure paths.
            showLoading2(this, "加载中...");
            httpRequest2.post(new AppsHttpRequest.AppsHttpRequestListener() {

                @Override
                public void httpRequestDidFinish(AppsHttpRequest request , String action, String responseData, String key) {

                    final String json = responseData;

                    // The JSON is parsed off the main thread. The foreground step then replaces
                    // dataSource2 and redraws the markers; an unexpected reply shape is caught and
                    // only logged.
                    AppsSynCallback.call(new AppsSynCallback.BackgroundCallback(){
                        @Override
                        public Object callback() {

                            Map<String, Object> result = AppsArticle.toPageList(json);
                            return result;
                        }}, new AppsSynCallback.ForegroundCallback(){
                        @Override
                        public void callback(Object obj) {
                            if(obj != null){
                                try{
                                    Map<String, Object> result = (Map<String, Object>)obj;
                                    if(result != null){
                                        Map<String, Object> result2 = (Map<String, Object>)result.get("list");
                                        @SuppressWarnings("unchecked")
                                        List<AppsArticle> pageList = (List<AppsArticle>)result2.get("pageList");
                                        filterPageInfo(result2);
                                        dataSource2.clear();
                                        dataSource2.addAll(pageList);

                                        updateMapUI();
                                    }
                                }
                                catch(Exception ex){
                                    ex.printStackTrace();
                                }

                            }
                            stopLoading2();
                        }});

                }
                @Override
                public void httpRequestDidFail(AppsHttpRequest request , String action, String key) {

                    stopLoading2();

                }}, url, p, url);


        }

    }
    /**
     * With clear true the parsed page replaces dataSource, otherwise it is appended. With save
     * true the raw JSON is written to the cache under url and pageNum.
     */
    public void parseListJson(boolean clear, final String url, final String json, final int pageNum, final boolean save){
        AppsSynCallback.call(new AppsSynCallback.BackgroundCallback(){
            @Override
            public Object callback() {

                Map<String, Object> result = AppsArticle.toPageList(json);
                return result;
            }}, new AppsSynCallback.ForegroundCallback(){
            @Override
            public void callback(Object obj) {
                if(obj != null){
                    try{
                        if(save == true){
                            //save data
                            AppsSynCallback.call(new AppsSynCallback.BackgroundCallback(){
                                @Override
                                public Object callback() {

                                    AppsCacheManager.defaultManager().save(YWMainSickerFindDoctorActivity.this, url, "", json, pageNum);
                                    return null;
                                }}, null);
                        }
                        Map<String, Object> result = (Map<String, Object>)obj;
                        if(result != null){
                            Map<String, Object> result2 = (Map<String, Object>)result.get("list");
                            @SuppressWarnings("unchecked")
                            List<AppsArticle> pageList = (List<AppsArticle>)result2.get("pageList");
                            filterPageInfo(result2);

                            if(clear == true){
                                dataSource.clear();
                            }
                            dataSource.addAll(pageList);

                            adapter.notifyDataSetChanged();

                            updateUI();
                        }
                    }
                    catch(Exception ex){
                        ex.printStackTrace();
                    }

                }

                // Refreshing stops and the last-page flag is updated even when parsing failed or
                // the reply was null.
                dataListView.stopRefreshing();
                dataListView.setIsLastPage(isLastPage());



            }});

    }

    /**
     * update view when data has processed
     */
    public void updateUI(){

    }
    /**
     * Entries with a missing coordinate, or one that parses to 0.0, are dropped before clustering.
     * Each non-empty cluster is drawn as one marker at its first entry, which carries the whole
     * cluster and is labelled with the count when larger; for example, three entries give "3个律师".
     * The marker icon is the annotation layout rendered to a bitmap.
     */
    public void updateMapUI(){

        clearOverlay(mMapView);
        List<AppsArticle> annotationDataSource = new ArrayList<AppsArticle>();

        for(int i = 0 ; i < dataSource2.size() ; i ++){
            AppsArticle a = dataSource2.get(i);
            String lat = a.getLat();
            String log = a.getLog();
            if (AppsCommonUtil.stringIsEmpty(lat) == true
                    || AppsCommonUtil.stringIsEmpty(log) == true
                    || AppsCommonUtil.objToDouble(lat, 0) == 0.0
                    || AppsCommonUtil.objToDouble(log, 0) == 0.0 ) {

            } else {
                annotationDataSource.add(a);
            }

        }
        AppsMarkerCluster clusterMarker = new AppsMarkerCluster();
        clusterMarker.setDataSource(annotationDataSource);
        List<List<AppsArticle>> clusterMarkerList = clusterMarker.getCluster();
        for(int i =0 ; i < clusterMarkerList.size() ; i ++){
            List<AppsArticle> list = clusterMarkerList.get(i);
            if(list.size() == 0){
                continue;
            }
            AppsArticle a = list.get(0);
            a.setClusterList(list);
            String name = a.getName();
            if(list.size() > 1){
                name = list.size() + "个律师";
            }
            String star = a.getStar();
            String lat = a.getLat();
            String log = a.getLog();

            // A cluster is skipped when its first entry lacks usable coordinates.
            if (AppsCommonUtil.stringIsEmpty(lat) == true
                    || AppsCommonUtil.stringIsEmpty(log) == true
                    || AppsCommonUtil.objToDouble(lat, 0) == 0.0
                    || AppsCommonUtil.objToDouble(log, 0) == 0.0 ) {
                continue;
            }

            LatLng llA = new LatLng( AppsCommonUtil.objToDouble(lat) , AppsCommonUtil.objToDouble(log));

            LayoutInflater inflater = LayoutInflater.from(this);
            View view1 = inflater.inflate(R.layout.annotation_view, null);
            AppsTextView nameTextView = (AppsTextView)AppsUIFactory.defaultFactory().findViewById(view1, R.id.nameTextView);
            AppsRatingView ratingView = (AppsRatingView)AppsUIFactory.defaultFactory().findViewById(view1, R.id.ratingView);

            nameTextView.setText(name);
            ratingView.setRating(this, AppsCommonUtil.objToInt(star, 0));


            Bitmap bitmap = AppsCommonUtil.convertViewToBitmap(view1);

            OverlayOptions options = new MarkerOptions()
                    .position(llA)
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap));

            // The article stored under "info" is what the marker click listener reads back.
            Marker marker = (Marker) (mBaiduMap.addOverlay(options));
            Bundle bundle = new Bundle();
            bundle.putSerializable("info", a);
            marker.setExtraInfo(bundle);
        }
        // After the markers are drawn, the camera is moved.
        selectAnnotations();
    }
    /**
     * 地图的标注
     */

    public void selectAnnotations(){
        int nwLat = -90000000;
        int nwLng = 180000000;
        int seLat = 90000000;
        int seLng = -180000000;

        if(dataSource2.size() > 0){

            for(int i = 0 ; i < dataSource2.size() ; i ++){

                try{

                    AppsArticle info = dataSource2.get(i);
                    float currentLocationLatitude = Float.valueOf(info.getLat());
                    float currentLocationLongitude = Float.valueOf(info.getLog());

                    int lat = (int) currentLocationLatitude;
                    int lon = (int) currentLocationLongitude;

                    nwLat = Math.max(nwLat, lat);
                    nwLng = Math.min(nwLng, lon);
                    seLat = Math.min(seLat, lat);
                    seLng = Math.max(seLng, lon);
                }
                catch(Exception ex){
                    ex.printStackTrace();
                }

            }
        }

        float mZoomLevel = ZOOM_LEVEL;
        String lat = (String)AppsLocalConfig.readConfig(this, "UserLocationLatitude", "0.0", 5);//纬度
        String lon = (String)AppsLocalConfig.readConfig(this, "UserLocationLongitude", "0.0", 5);//经度
        LatLng ll = new LatLng(AppsCommonUtil.objToDouble(lat, 0), AppsCommonUtil.objToDouble(lon, 0));
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll ,mZoomLevel);
        mBaiduMap.animateMapStatus(u);
    }


    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Cancelled pickers change nothing. On RESULT_OK the returned data is expected to carry
        // extras.
        if(resultCode == RESULT_OK){
            if(requestCode == 1){//部门列表返回结果

                String value = data.getExtras().getString("value");
                String valueStr = data.getExtras().getString("valueStr");

                // A returned value of "0" means no department filter, so the label is forced to
                // "全部专长".
                if(AppsCommonUtil.isEqual(value , "0")){
                    valueStr = "全部专长";
                }
                // In list mode a reload happens only when the label actually changes. In map mode
                // it happens on every selection, even the same one.
                if(AppsCommonUtil.isEqual(departmentTextView.getText().toString(), valueStr) == false || showType != 0){

                    departmentTextView.setText(valueStr);

                    if(showType == 0){
                        dataSource.clear();
                        adapter.notifyDataSetChanged();
                        dataListView.doPullRefreshing(true, 500);
                    }
                    else{
                        // In map mode the list is emptied too, so switching back loads the new filter; the
                        // overlays are cleared and all map entries are fetched again.
                        dataSource.clear();
                        adapter.notifyDataSetChanged();
                        dataSource2.clear();
                        clearOverlay(mMapView);
                        initListData2();
                    }

                }


            }
            else if(requestCode == 2){//城市返回结果
                String value = data.getExtras().getString("value");
                String valueStr = data.getExtras().getString("valueStr");

                // An empty value means nearby search: the label becomes "我的附近" and cityId becomes
                // empty, so later requests send coordinates instead of a city.
                cityId = value;//城市id

                if(AppsCommonUtil.isEqual(value , "")){
                    valueStr = "我的附近";
                    cityId = "";
                }

                if(AppsCommonUtil.isEqual(cityTextView.getText().toString(), valueStr) == false || showType != 0){

                    cityTextView.setText(valueStr);

                    if(showType == 0){
                        dataSource.clear();
                        adapter.notifyDataSetChanged();
                        dataListView.doPullRefreshing(true, 500);
                    }
                    else{
                        dataSource.clear();
                        adapter.notifyDataSetChanged();
                        dataSource2.clear();
                        clearOverlay(mMapView);
                        initListData2();
                    }

                }

            }
            else if(requestCode == 29){
                // The picker index is unboxed here: index 0 opens search with roleType 1, index 1
                // with roleType 5, and any other index does nothing.
                Integer index = (Integer) data.getExtras().get("index");
                if(index == 0){

                    Intent intent = new Intent(this , YWDoctorSearchActivity.class);
                    intent.putExtra("roleType", 1);
                    startActivity(intent);

                }
                else if(index == 1){

                    Intent intent = new Intent(this , YWDoctorSearchActivity.class);
                    intent.putExtra("roleType", 5);
                    startActivity(intent);

                }
            }
        }

    }
}
