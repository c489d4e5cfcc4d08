/*
 * Lists the current member's consultation history of one kind, chosen by the roleType, type and
 * isDoctor extras, in a pull-to-refresh list. A refresh goes through initListData, which shows the
 * cached page while the list is empty and then posts consult/mlist.action. parseListJson parses
 * each response off the main thread, then on the main thread saves it, fills the dataSource list
 * the adapter reads and ends the refresh state. Each finished network load also resets a
 * per-member count in AppsLocalConfig and sends a badge refresh broadcast. Results returned from a
 * detail screen are merged back into the matching row in onActivityResult.
 */
package cn.calmerio.shell.ls.activity.history;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import apps.activity.base.AppsRootActivity;
import apps.adapter.YWHistoryListViewAdapter;
import apps.common.AppsCacheManager;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsLocalConfig;
import apps.utility.AppsSynCallback;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>功能简述:
 * 1.咨询历史
 * </p>
 */
public class YWHistoryListActivity extends AppsRootActivity {
    private PullToRefreshListView dataListView = null; // 数据表格控件
    /**
     * Shared with the adapter, which reads this same list; every change to it has to be followed
     * by notifyDataSetChanged on the main thread.
     */
    private List<AppsArticle> dataSource = new ArrayList<AppsArticle>(); // 数据源
    private YWHistoryListViewAdapter adapter; // 数据适配器

    private int roleType = 1; // 角色类别, 5 时为面谈咨询
    private int showType = 0; // 布局方式: 0-图文咨询  1- 电话咨询
    /**
     * Decides whether the member is sent as doctorId or userId, and which badge broadcast follows
     * a load.
     */
    private boolean isDoctor = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_history_list);
        // 获取传递过来的参数
        if(getIntent().getExtras() != null){
            // Each extra is read only when present, so a missing one keeps the field default; a
            // present value must be an Integer (a Boolean for isDoctor) or the cast throws.
            if(getIntent().getExtras().get("roleType") != null){
                roleType = (Integer)getIntent().getExtras().get("roleType");
            }
            if(getIntent().getExtras().get("type") != null){
                showType = (Integer)getIntent().getExtras().get("type");
            }
            if(getIntent().getExtras().get("isDoctor") != null){
                isDoctor = (Boolean)getIntent().getExtras().get("isDoctor");
            }
        }
        // For example, type 1 with roleType 5 gives the face-to-face title, type 1 with any other
        // roleType gives the phone title, and any other type gives the picture-and-text title.
        super.setNavigationBarTitle(showType == 1 ? roleType == 5 ? "我的面谈咨询" : "我的电话咨询" :"我的图文咨询");
        super.initBackListener(false);

        initView();// 初始化视图布局
        initListeners();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Only an empty list triggers an automatic pull-down refresh, which loads page 1 through
        // the listener below; coming back to a filled list keeps the rows already loaded.
        if(dataSource.size() == 0){
            dataListView.doPullRefreshing(true, 500);
        }
    }

    /**
     * <p>功能简述:
     * 初始化UI界面
     * </p>
     */
    private void initView(){
        // The adapter gets the same role, type and doctor flags used for the request, which is why
        // initView runs only after onCreate has read the extras.
        adapter = new YWHistoryListViewAdapter(YWHistoryListActivity.this, 0, 0, dataSource);
        adapter.setIsDoctor(isDoctor);
        adapter.setShowType(showType);
        adapter.setRoleType(roleType);

        dataListView = (PullToRefreshListView)findViewById(R.id.listView); // 初始化数据显示区域
        // Pull-up and scroll loading are both switched off, so new data normally arrives through
        // pull-down.
        dataListView.setPullLoadEnabled(false);
        dataListView.setScrollLoadEnabled(false);
        dataListView.getRefreshableView().setCacheColorHint(Color.parseColor("#000000"));
        dataListView.getRefreshableView().setDivider(null);
        dataListView.getRefreshableView().setDividerHeight(0);
        dataListView.getRefreshableView().setAdapter(adapter);
        Drawable d=getResources().getDrawable(R.drawable.apps_base_default_image);
        dataListView.getRefreshableView().setSelector(d);

        dataListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            // Pull-down reloads from page 1 and replaces the rows, while pull-up asks for the next
            // page and appends it.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 刷新时，将当前状态设为刷新
                dataListView.setIsRefreshing();
                // 初始化数据
                initListData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 刷新时，将当前状态设为刷新
                dataListView.setIsRefreshingPullMore();
                // 初始化数据
                initListData(false);
            }
        });
    }

    /**
     * <p>功能简述:
     * 初始化事件监听器
     * </p>
     */
    private void initListeners() {
        dataListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    /**
     * <p>功能简述:
     * 初始化表格数据
     * </p>
     */
    public void initListData(final boolean clear){
        // Only one request runs at a time: a call made while httpRequest is loading is dropped,
        // including a pull that arrives mid-load.
        if(httpRequest.isLoading()){
            return;
        }
        // currentPage comes from the base class; for example, with currentPage 2 a pull-up asks
        // for page 3, while clear always asks for page 1.
        int currentPageTmp = currentPage + 1;
        if(clear){
            currentPageTmp = 1;
        }
        final int pageNum = currentPageTmp;
        final Map<String, String> params = new HashMap<String, String>();
        params.put("pageNum", new StringBuilder().append(pageNum).toString());
        params.put(isDoctor ? "doctorId" : "userId", AppsSessionCenter.getCurrentMemberId(this));
        // type follows the layout: showType 0 sends 1, showType 1 with roleType 5 sends 2, and any
        // other combination sends 0.
        params.put("type", showType == 0 ? "1" : (roleType == 5 ? "2" : "0"));

        // The full URL, page number included, is the cache key, so each page and each type is
        // cached separately.
        final String url = httpRequest.toUrl("consult/mlist.action", params);
        AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() { // 后台线程的回调接口
            public Object callback() {
                String cacheJson = "";
                // 读取缓存数据
                if(dataSource.size() == 0){
                    cacheJson = AppsCacheManager.defaultManager().getJsonFromCache(YWHistoryListActivity.this, url, "");
                }
                return cacheJson;
            }
        }, new AppsSynCallback.ForegroundCallback() { // 前台线程的回调接口
            public void callback(Object obj) {
                // 同步数据
                if(obj != null){
                    String cacheJson = (String)obj;
                    if(!AppsCommonUtil.stringIsEmpty(cacheJson)){
                        // Cached rows are parsed with clear true and save false, so they fill the
                        // empty list without the same JSON being written back.
                        parseListJson(true, url, cacheJson, pageNum, false);
                    }
                }
                // 访问网络数据
                httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
                    // The network request starts only after the cache step has reached the main
                    // thread; server rows are parsed with the caller's clear flag and are saved.
                    public void httpRequestDidFinish(AppsHttpRequest request,
                                                     String action, String responseString, String key) {
                        parseListJson(clear, request.absoluteUrl, responseString, pageNum, true);
                        // 重置本地计数并广播刷新角标
                        if(isDoctor){
                            // The key prefix follows the same choice as the request type: tm_ for
                            // showType 1 with roleType 5, pc_ for showType 1 with other roles, tc_
                            // otherwise, and the stored value is 0.
                            if(showType == 1){
                                if(roleType == 5){
                                    AppsLocalConfig.saveConfig(YWHistoryListActivity.this, "tm_" + AppsSessionCenter.getCurrentMemberId(YWHistoryListActivity.this), 0, 1);
                                }else{
                                    AppsLocalConfig.saveConfig(YWHistoryListActivity.this, "pc_" + AppsSessionCenter.getCurrentMemberId(YWHistoryListActivity.this), 0, 1);
                                }
                            }else{
                                AppsLocalConfig.saveConfig(YWHistoryListActivity.this, "tc_" + AppsSessionCenter.getCurrentMemberId(YWHistoryListActivity.this), 0, 1);
                            }
                            // Only the broadcast action differs between the doctor and user
                            // branches; the stored keys are chosen the same way in both.
                            Intent intent = new Intent();
                            intent.setAction("RECEIVE_REFRESH_DOCTOR_CHAT_BADGE");
                            sendBroadcast(intent);
                        }else{
                            if(showType == 1){
                                if(roleType == 5){
                                    AppsLocalConfig.saveConfig(YWHistoryListActivity.this, "tm_" + AppsSessionCenter.getCurrentMemberId(YWHistoryListActivity.this), 0, 1);
                                }else{
                                    AppsLocalConfig.saveConfig(YWHistoryListActivity.this, "pc_" + AppsSessionCenter.getCurrentMemberId(YWHistoryListActivity.this), 0, 1);
                                }
                            }else{
                                AppsLocalConfig.saveConfig(YWHistoryListActivity.this, "tc_" + AppsSessionCenter.getCurrentMemberId(YWHistoryListActivity.this), 0, 1);
                            }
                            Intent intent = new Intent();
                            intent.setAction("RECEIVE_REFRESH_USER_CHAT_BADGE");
                            sendBroadcast(intent);
                        }
                    }

                    public void httpRequestDidFail(AppsHttpRequest request,
                                                   String action, String key) {
                        // On failure the refresh indicator is stopped and the last-page state is
                        // applied again, leaving the existing rows in place.
                        dataListView.stopRefreshing();
                        dataListView.setIsLastPage(isLastPage());
                        adapter.notifyDataSetChanged();
                    }
                }, "consult/mlist.action", params, "consult/mlist.action");
            }
        });
    }

    /**
     * <p>功能简述:
     * 解析数据列表的json数据
     * </p>
     */
    public void parseListJson(final boolean clear,final String url,final String json,final int pageNum,final boolean save){
        // 用于数据更新
        AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() { // 后台线程的回调接口
            public Object callback() {
                // Parsing runs in the background. The foreground step expects a list entry whose
                // pageList holds the rows, and any cast or lookup error is caught and printed
                // without changing the list.
                Map<String, Object> dataListMap = AppsArticle.toPageList(json);
                return dataListMap;
            }
        }, new AppsSynCallback.ForegroundCallback() { // 前台线程的回调接口
            public void callback(Object result) {
                if(result != null){
                    try{
                        if(save){
                            AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() { // 后台线程的回调接口
                                public Object callback() {
                                    // Saved under url with pageNum in its own background call,
                                    // which has no foreground step.
                                    AppsCacheManager.defaultManager().save(YWHistoryListActivity.this, url, "", json, pageNum);
                                    return null;
                                }
                            }, null);
                        }
                        Map<String, Object> resultMap = (Map<String, Object>) result;
                        if(resultMap != null){
                            Map<String, Object> map = (Map<String, Object>) resultMap.get("list");
                            List<AppsArticle> templist = (List<AppsArticle>) map.get("pageList");
                            // 同步分页数据
                            filterPageInfo(map);

                            // filterPageInfo has already received the page map; clear then empties
                            // the list so that a refresh or the cached first page replaces the
                            // rows, while a later page is appended.
                            if(clear){
                                dataSource.clear();
                            }
                            // 添加数据
                            dataSource.addAll(templist);
                            // 更新数据操作
                            adapter.notifyDataSetChanged();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // Runs even when parsing failed, so the indicator always stops and the last-page
                // state follows isLastPage from the base class.
                dataListView.stopRefreshing();
                dataListView.setIsLastPage(isLastPage());
            }
        });
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results with request code 1111, RESULT_OK and a detail extra are merged; anything
        // else is ignored.
        if(resultCode != RESULT_OK || requestCode != 1111 || data.getExtras() == null || data.getExtras().get("detail") == null){
            return;
        }
        AppsArticle article = (AppsArticle) data.getExtras().get("detail");
        // The first row with the same id gets the returned isUsed and isDoctorReply values and the
        // list is redrawn; rows with no match are left as they are.
        for(int i = 0; i < dataSource.size(); i++){
            AppsArticle temp = dataSource.get(i);
            if(AppsCommonUtil.isEqual(article.getId(),temp.getId())){
                temp.setIsUsed(article.getIsUsed());
                temp.setIsDoctorReply(article.getIsDoctorReply());
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }
}
