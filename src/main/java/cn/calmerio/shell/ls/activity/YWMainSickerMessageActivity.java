/*
 * Shows a pull-to-refresh list of message articles for the current member, loaded page by page
 * from "message/mlist.action". When the screen resumes with an empty list it starts a refresh, and
 * initListData first shows any cached JSON for the request URL, then posts the network request.
 * parseListJson turns either source into articles in a background callback and merges them into
 * dataSource in the foreground callback. Network results are also saved to the cache under their
 * page number. Tapping a row opens a detail screen for that article, and the right navigation
 * button opens feedback after a login check.
 */
package cn.calmerio.shell.ls.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import apps.activity.base.AppsMainRootActivity;
import apps.adapter.YWMessageListViewAdapter;
import apps.common.AppsCacheManager;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsSynCallback;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.activity.message.YWMessageDetailActivity;
import cn.calmerio.shell.ls.activity.usercenter.setting.YWUserCenterFeedbackActivity;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YWMainSickerMessageActivity extends AppsMainRootActivity implements View.OnClickListener{
	private PullToRefreshListView			dataListView	= null;
    /**
     * The adapter and the item-click handler both read this same list, so it is changed in place
     * and then the adapter is notified, never replaced.
     */
    private List<AppsArticle> dataSource =new ArrayList<AppsArticle>();
	private YWMessageListViewAdapter adapter;

	// =================================================================
	// Public
	// =================================================================
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, true);

		super.setContentView(R.layout.activity_main_sicker_message);
		super.setNavigationBarTitle("消息");
		super.initRightListener(false, "我要反馈", this);

		this.initView();
		this.initListeners();
	}
	@Override
	public void onResume()
	{
		super.onResume();
	}
	@Override
	public void onActivityResume()
	{
		super.onActivityResume();

		// Refreshes only when nothing is loaded yet, so coming back to the screen keeps the rows
		// already shown.
		if (this.dataSource.size() == 0)
		{
			this.dataListView.doPullRefreshing(true, 500);
		}
	}

	// =================================================================
	// Private
	// =================================================================
	private void initView()
	{
		
		this.adapter = new YWMessageListViewAdapter(this,0, 0, this.dataSource);
		this.adapter.setIsForAsker(true);
		
		
		this.dataListView = (PullToRefreshListView) this.findViewById(R.id.listView);
		// Only pull-down refresh is switched on here; pull-up and scroll loading of more pages are
		// off.
		this.dataListView.setPullLoadEnabled(false);
		this.dataListView.setScrollLoadEnabled(false);
		this.dataListView.getRefreshableView().setCacheColorHint(Color.parseColor("#000000"));
		this.dataListView.getRefreshableView().setDivider(null);
		this.dataListView.getRefreshableView().setDividerHeight(0);
		this.dataListView.getRefreshableView().setAdapter(this.adapter);
		Drawable drawable  = getResources().getDrawable(R.drawable.apps_base_default_image);
		this.dataListView.getRefreshableView().setSelector(drawable);
		this.dataListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				dataListView.setIsRefreshing();
				// 一般都是这3种情况操作数据：
				// 1、刷新清空数据，加载第一页
				// 2、不刷新清空数据，加载下一页
				// 3、清空数据，刷新加载第一页
				//
				// 这里演示第1种情况
				//
				initListData(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				dataListView.setIsRefreshingPullMore();
				initListData(false);
			}
		});
	}

	private void initListeners()
	{
		this.dataListView.getRefreshableView().setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,int position, long id) {
				// The clicked row position is used directly as the index into dataSource.
				AppsArticle article = dataSource.get(position);
				Intent intent = new Intent(getApplicationContext(),YWMessageDetailActivity.class);
				intent.putExtra("detail", article);
				startActivity(intent);
			}
			
		});
	}

	// =================================================================
	// 加载数据的逻辑
	// =================================================================
	public void initListData(final boolean clear)
	{
		// Skips the call while a request is still running, so overlapping pulls don't start a
		// second load.
		if (!this.httpRequest.isLoading())
		{
			// The next page follows currentPage, e.g. currentPage 2 gives page 3, while clear
			// always restarts at page 1.
			int pageNum = this.currentPage + 1;
			if (clear)
			{
				pageNum = 1;
			}
			final int page = pageNum;
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
			params.put("pageNum", page+"");
			params.put("userOrAll", "1");
			params.put("isMain", "1");
			final Map<String, String> p = params;
			// This URL, built from the same parameters as the post, is the key used to look up
			// cached JSON.
			final String url = this.httpRequest.toUrl("message/mlist.action", p);
			AppsSynCallback.call(new AppsSynCallback.BackgroundCallback()
			{
				@Override
				public Object callback()
				{
					// 列表为空时先读取缓存
					if (dataSource.size() == 0)
					{
						// The cache is read only for an empty list; otherwise an empty string is
						// returned, so the foreground step skips the cached parse.
						return AppsCacheManager.defaultManager().getJsonFromCache(YWMainSickerMessageActivity.this, url, "");
					}
					else
					{
						return "";
					}
				}
			}, new AppsSynCallback.ForegroundCallback()
			{
				@Override
				public void callback(Object obj)
				{
					if (obj != null)
					{
						String json = (String) obj;
						if (!AppsCommonUtil.stringIsEmpty(json))
						{
							// Cached data is parsed with clear set and save off, so it replaces
							// the list and is not written back to the cache.
							parseListJson(true, url, json, page, false);
						}
					}

					httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener()
					{
						@Override
						public void httpRequestDidFinish(AppsHttpRequest httpRequest, String action, String data, String msg)
						{
							// Network data uses the caller's clear flag and save on. On a refresh
							// it therefore replaces any cached rows shown a moment before.
							parseListJson(clear, httpRequest.absoluteUrl, data, page, true);
						}

						@Override
						public void httpRequestDidFail(AppsHttpRequest httpRequest, String action, String msg)
						{
							// On failure the list keeps whatever it holds; only the refresh
							// indicator is stopped and the last-page state updated.
							dataListView.stopRefreshing();
							dataListView.setIsLastPage(isLastPage());
						}
					},"message/mlist.action", p, "message/mlist.action");
				}
			});
		}
	}

	@SuppressWarnings("unchecked")
	public void parseListJson(final boolean clear, final String url, final String json, final int pageNum, final boolean save)
	{
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback()
		{
			@Override
			public Object callback()
			{
				return AppsArticle.toPageList(json);
			}
		}, new AppsSynCallback.ForegroundCallback()
		{
			@Override
			public void callback(Object obj)
			{
				if (obj != null)
				{
					try
					{
						if (save)
						{
							// The cache write runs as a separate background call with no
							// foreground step, so the list is updated without waiting for it.
							AppsSynCallback.call(new AppsSynCallback.BackgroundCallback()
							{
								@Override
								public Object callback()
								{
									AppsCacheManager.defaultManager().save(YWMainSickerMessageActivity.this, url, "", json, pageNum);
									return null;
								}
							}, null);
						}

						Map<String, Object> map = (Map<String, Object>) obj;
						if (null != map)
						{
							// The parsed result is nested: an outer "list" map holds "pageList"
							// plus the paging data given to filterPageInfo before isLastPage is
							// read below. A missing key or a failed cast throws, and the catch
							// only logs it.
							map = (Map<String, Object>) map.get("list");
							List<AppsArticle> list = (List<AppsArticle>) map.get("pageList");
							filterPageInfo(map);

							if (clear)
							{
								dataSource.clear();
								
							}
							dataSource.addAll(list);
							adapter.notifyDataSetChanged();
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

				// Runs even when parsing gave null or threw, so the refresh indicator is always
				// stopped.
				dataListView.stopRefreshing();
				dataListView.setIsLastPage(isLastPage());
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The feedback screen opens only when checkLogin returns true.
		if(AppsSessionCenter.checkLogin(this)){
			Intent intent = new Intent(this,YWUserCenterFeedbackActivity.class);
			startActivity(intent);
		}
		
	}
}
