/*
 * Shows the paged list of discussion posts and opens a tapped post in YWBBSChannelDetailActivity
 * through the "detail" extra. Loading goes through the pull-to-refresh widget: onResume triggers a
 * pull-down refresh while the list is empty, and initListData renders a cached page first when at
 * most one item is shown, then requests post/mlist.action. parseListJson parses in a background
 * callback, caches network results, replaces or extends dataSource, and ends the spinner. The
 * right navigation button opens the feedback screen for logged-in users.
 */
package cn.calmerio.shell.ls.activity.message;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import apps.activity.base.AppsMainRootActivity;
import apps.adapter.YWBBSChannelListViewAdapter;
import apps.common.AppsCacheManager;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsSynCallback;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.activity.usercenter.setting.YWUserCenterFeedbackActivity;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YWBBSChannelListActivity extends AppsMainRootActivity implements View.OnClickListener {

	private PullToRefreshListView dataListView = null;
	/**
	 * Backing list shared with the adapter; item clicks read it by position.
	 */
	private List<AppsArticle> dataSource = new ArrayList<AppsArticle>();
	private YWBBSChannelListViewAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_bbs_channel_list);
		super.setNavigationBarTitle("讨论区");
		super.initBackListener(false);
		// Registers this activity as the button's listener; onClick does not check the view, so
		// any click routed here opens feedback.
		super.initRightListener(false, "我要反馈", this);
		initView();
		initListeners();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (dataSource.size() == 0) {
			// Starts the refresh animation after a 500 ms delay, and the refresh listener then
			// calls initListData(true).
			dataListView.doPullRefreshing(true, 500L);
		}
	}

	private void initView() {
		adapter = new YWBBSChannelListViewAdapter(this, 0, 0, dataSource);
		dataListView = (PullToRefreshListView) findViewById(R.id.listView);
		// Pull-up and scroll loading are switched off in this setup.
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
				// Puts the widget into its refreshing state; stopRefreshing in the callbacks ends
				// it.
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

	private void initListeners() {
		dataListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes dataSource directly, and the chosen post becomes the detail
				// screen's params.
				AppsArticle articleCellInfo = dataSource.get(position);
				Intent intent = new Intent(getApplicationContext(), YWBBSChannelDetailActivity.class);
				intent.putExtra("detail", articleCellInfo);
				startActivity(intent);
			}
		});
	}

	/**
	 * clear=true requests page 1 and replaces the list; otherwise it asks for currentPage+1, for
	 * example 3 when currentPage is 2. Calls made while httpRequest is busy are ignored.
	 */
	public void initListData(final boolean clear) {
		if (!httpRequest.isLoading()) {
			int page = this.currentPage + 1;
			if (clear) {
				page = 1;
			}
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
			params.put("pageNum", page + "");
			params.put("type", "1");
			final int pageNum = page;
			final Map<String, String> requestParams = params;
			final String url = httpRequest.toUrl("post/mlist.action", requestParams);

			AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
				public Object callback() {
					// The cache is read only while at most one item is shown; otherwise an empty
					// string sends the flow straight to the network.
					String json = (dataSource.size() <= 1) ? AppsCacheManager.defaultManager().getJsonFromCache(YWBBSChannelListActivity.this, url, "") : "";
					return json;
				}
			}, new AppsSynCallback.ForegroundCallback() {
				public void callback(Object object) {
					if (object != null) {
						String json = (String) object;
						if (!AppsCommonUtil.stringIsEmpty(json)) {
							// Cached data always replaces the list and is not saved again.
							parseListJson(true, url, json, pageNum, false);
						}
					}
					httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
						@Override
						public void httpRequestDidFinish(AppsHttpRequest httpRequest, String action, String resultObject, String url) {
							String json = resultObject;
							parseListJson(clear, httpRequest.absoluteUrl, json, pageNum, true);
						}

						@Override
						public void httpRequestDidFail(AppsHttpRequest httpRequest, String action, String url) {
							// Failure stops the spinner and applies isLastPage again, leaving the
							// list unchanged.
							dataListView.stopRefreshing();
							dataListView.setIsLastPage(isLastPage());
						}
					}, "post/mlist.action", requestParams, "post/mlist.action");
				}

			});

		}
	}

	@SuppressWarnings("unchecked")
	public void parseListJson(final boolean clear, final String url, final String json, final int pageNum, final boolean save) {
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
			public Object callback() {
				Map<String, Object> result = AppsArticle.toPageList(json);
				return result;
			}
		}, new AppsSynCallback.ForegroundCallback() {
			public void callback(Object object) {
				if (object != null) {
					try {
						if (save) {
							AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
								public Object callback() {
									AppsCacheManager.defaultManager().save(YWBBSChannelListActivity.this, url, "", json, pageNum);
									return null;
								}
							}, null);
						}
						Map<String, Object> result = (Map<String, Object>) object;
						if (result != null) {
							Map<String, Object> resultPageList = (Map<String, Object>) result.get("list");
							List<AppsArticle> articleList = (List<AppsArticle>) resultPageList.get("pageList");
							filterPageInfo(resultPageList);
							if (clear) {
								dataSource.clear();
							}
							dataSource.addAll(articleList);

							adapter.notifyDataSetChanged();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				// Runs even when parsing fails, so every response ends the spinner and updates the
				// last-page flag.
				dataListView.stopRefreshing();
				dataListView.setIsLastPage(isLastPage());
			}
		});
	}

	@Override
	public void onClick(View view) {
		// Users who are not logged in get only whatever checkLogin itself does.
		if (AppsSessionCenter.checkLogin(this)) {
			Intent intent = new Intent(this, YWUserCenterFeedbackActivity.class);
			startActivity(intent);
		}
	}
}
