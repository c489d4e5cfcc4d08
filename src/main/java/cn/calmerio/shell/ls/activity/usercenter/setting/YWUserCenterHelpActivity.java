/*
 * Shows a paged, pull-to-refresh list of help articles fetched with columnId "121" and opens a
 * tapped entry in YWUserCenterHelpDetailActivity. Both pull-down and pull-up go through initList.
 * initList picks the page number, parses any cached JSON while the list is empty, and then posts
 * the request on httpRequest2. parseListJson turns a JSON reply into AppsArticle pages in a
 * background callback and saves network replies to the cache. On the foreground it replaces or
 * extends projectList, the list behind the adapter. Every path ends by stopping the refresh
 * animation and updating the last-page flag.
 */
package cn.calmerio.shell.ls.activity.usercenter.setting;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import apps.activity.base.AppsRootActivity;
import apps.adapter.YWHelpListViewAdapter;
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

public class YWUserCenterHelpActivity extends AppsRootActivity {

    private PullToRefreshListView project_list_view;
    private AppsHttpRequest httpRequest1 = null;
    private AppsHttpRequest httpRequest2 = null;

    /**
     * The adapter is built over this same list instance, so changes made here appear after
     * notifyDataSetChanged. Whether the list is empty also decides cache use in initList and the
     * automatic load in onResume.
     */
    private List<AppsArticle> projectList = new ArrayList<>();
    private YWHelpListViewAdapter adapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usercenter_help);

        this.httpRequest1 = new AppsHttpRequest(this);
        this.httpRequest2 = new AppsHttpRequest(this);
        super.initBackListener(false);
        this.setNavigationBarTitle("帮助");

        this.initView();
        this.initListener();
    }


    private void initView() {
        // The null check keeps a single adapter, bound to projectList.
        if (this.adapter == null) {
            this.adapter = new YWHelpListViewAdapter(YWUserCenterHelpActivity.this, 0, 0, this.projectList);
        }

        this.project_list_view = (PullToRefreshListView) super.findViewById(R.id.project_list_view);
        // Pull-up loading is on and scroll loading is off, so a further page is fetched only by
        // pulling up.
        this.project_list_view.setPullLoadEnabled(true);
        this.project_list_view.setScrollLoadEnabled(false);
        this.project_list_view.getRefreshableView().setCacheColorHint(Color.parseColor("#000000"));
        this.project_list_view.getRefreshableView().setDivider(null);
        this.project_list_view.getRefreshableView().setDividerHeight(0);
        this.project_list_view.getRefreshableView().setAdapter(this.adapter);
        this.project_list_view.getRefreshableView().setFadingEdgeLength(0);
        // The last-page flag is set from the start and set again after each load or failure.
        this.project_list_view.setIsLastPage(this.isLastPage());

    }


    public void initListener() {
        this.project_list_view.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The row object comes from the adapter. Both the article and its title are passed
                // on, and the detail screen shows the title extra in its navigation bar.
                AppsArticle article = (AppsArticle) adapterView.getItemAtPosition(position);
                Intent intent = new Intent(YWUserCenterHelpActivity.this, YWUserCenterHelpDetailActivity.class);
                intent.putExtra("detail", article);
                intent.putExtra("title", article.getTitle());
                startActivity(intent);
            }
        });

        this.project_list_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                project_list_view.setIsRefreshing();
                // true restarts from page 1 and replaces the rows; false fetches the next page and
                // appends it.
                initList(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                project_list_view.setIsRefreshingPullMore();
                initList(false);
            }
        });
        this.project_list_view.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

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
        // Only an empty list starts an automatic refresh, so coming back from a detail screen
        // keeps the loaded rows without reloading.
        if (this.projectList.size() == 0) {
            this.project_list_view.doPullRefreshing(true, 250);
        }
    }

    /*项目列表*/

    public void initList(final boolean clear) {

        // A call made while httpRequest2 is loading is dropped, so a pull during an earlier load
        // does not send a second request.
        if (!this.httpRequest2.isLoading()) {
            // For example, with currentPage at 3 a pull-up asks for page 4, while a pull-down
            // always asks for page 1.
            final int pageNum = clear ? 1 : currentPage + 1;

            Map<String, String> params = new HashMap<String, String>();
            String columnId = "121";
            params.put("columnId", columnId);
            params.put("pageNum", pageNum + "");

            final Map<String, String> p = params;

            AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
                public Object callback() {
                    // The cache is read only while the list is empty. Otherwise the empty string
                    // returned makes the foreground skip cached parsing.
                    return projectList.size() == 0 ? AppsCacheManager.defaultManager().getJsonFromCache(YWUserCenterHelpActivity.this, "", "") : "";
                }
            }, new AppsSynCallback.ForegroundCallback() {
                public void callback(Object obj) {
                    if (obj != null) {
                        String json = (String) obj;
                        if (!AppsCommonUtil.stringIsEmpty(json)) {
                            // Cached JSON is parsed with clear true and save false, so it fills
                            // the list without being written back to the cache. The network post
                            // below is sent either way.
                            parseListJson(true, "", json, pageNum, false);
                        }
                    }

                    httpRequest2.post(new AppsHttpRequest.AppsHttpRequestListener() {
                        public void httpRequestDidFinish(AppsHttpRequest request, final String action, String responseData, final String key) {
                            // replaceCallback is applied with "null" before parsing. The request's
                            // absolute URL becomes the cache key when parseListJson saves the
                            // reply.
                            final String json = AppsCommonUtil.replaceCallback(responseData, "null");
                            parseListJson(clear, request.absoluteUrl, json, pageNum, true);
                        }

                        public void httpRequestDidFail(AppsHttpRequest request, final String action, final String key) {
                            project_list_view.stopRefreshing();
                            // On failure the existing rows stay; only the refresh state, last-page
                            // flag and adapter are refreshed.
                            project_list_view.setIsLastPage(isLastPage());
                            adapter.notifyDataSetChanged();
                            updateListUI();
                        }
                    }, "", p, "");
                }
            });
        }
    }


    public void refreshListUI() {

    }

    public void updateListUI() {

    }

    public void parseListJson(final boolean clear, final String url, final String json, final int pageNum, final boolean save) {
        AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
            public Object callback() {
                Map<String, Object> result = AppsArticle.toPageList(json);
                return result;
            }
        }, new AppsSynCallback.ForegroundCallback() {
            @SuppressWarnings("unchecked")
            public void callback(final Object obj) {
                // A null parse result skips the list update but still reaches the refresh cleanup
                // after this block.
                if (obj != null) {
                    try {
                        if (save) {
                            // Saving runs as a separate background call with no foreground step,
                            // so the list update does not wait for the cache write.
                            AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
                                public Object callback() {
                                    AppsCacheManager.defaultManager().save(YWUserCenterHelpActivity.this, url, "", json, pageNum);
                                    return null;
                                }
                            }, null);
                        }

                        // Expects the parse result to hold a "list" map with a "pageList" entry. A
                        // missing "list" map throws here and ends in the catch before projectList
                        // is touched.
                        Map<String, Object> result = (Map<String, Object>) ((Map<String, Object>) obj).get("list");
                        List<AppsArticle> pageList = (List<AppsArticle>) result.get("pageList");
                        // filterPageInfo receives the page map before isLastPage is read below.
                        filterPageInfo(result);

                        // A refresh clears before adding, so page 1 replaces the rows, while a
                        // later page is appended at the end.
                        if (clear) {
                            projectList.clear();
                        }
                        projectList.addAll(pageList);

                        adapter.notifyDataSetChanged();

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                project_list_view.stopRefreshing();
                project_list_view.setIsLastPage(isLastPage());
                updateListUI();
            }
        });
    }

}
