/*
 * Shows the user's cases in a pull-to-refresh list, in one of two modes. As the tab's own list,
 * index 0 of dataSource is a placeholder row that opens the add screen. As search results, the
 * list is built from filters passed in the intent extras. initListData builds the request, shows a
 * cached page first when the list holds no real rows, then posts to the list action. parseListJson
 * parses either source off the main thread, caches network responses and rebuilds or extends
 * dataSource. Tapping a row opens the case screen for a result, and onActivityResult removes,
 * inserts or reloads rows according to the returned operation.
 */
package cn.calmerio.shell.ls.activity.usercenter.doctor.assistance;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import apps.activity.base.AppsMainRootActivity;
import apps.adapter.YWLawerCaseListViewAdapter;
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

public class YWLawyerCaseListActivity extends AppsMainRootActivity implements View.OnClickListener {

	private View rightView;

	private YWLawerCaseListViewAdapter adapter;

	private String searchKey = "";
	private String createDate1 = "";
	private String createDate2 = "";
	private String chargeContractDate1 = "";
	private String chargeContractDate2 = "";
	private String busType1 = "";
	private String busType2 = "";

	/**
	 * Set from the "fromSearch" extra; it decides the title, the back behaviour, whether the
	 * placeholder row exists and whether filter parameters are sent.
	 */
	private boolean fromSearch = false;

	private PullToRefreshListView dataListView = null;
	private List<AppsArticle> dataSource = new ArrayList<AppsArticle>();

	/**
	 * Placeholder row kept at index 0 outside search mode, where the adapter also has showAdd
	 * enabled.
	 */
	private AppsArticle firstArticle = new AppsArticle();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Press-again-to-exit only for the tab's own list; search results go back to the form.
		super.onCreate(savedInstanceState, !getIntent().getBooleanExtra("fromSearch", false));
		super.setContentView(R.layout.activity_laywer_case_list);

		// Each extra is read only when present, so a missing filter stays an empty string and is
		// sent as one.
		if (getIntent().getExtras() != null) {
			if (getIntent().getExtras().get("fromSearch") != null) {
				fromSearch = (Boolean) getIntent().getExtras().get("fromSearch");
			}

			if (getIntent().getExtras().get("searchKey") != null) {
				searchKey = (String) getIntent().getExtras().get("searchKey");
			}

			if (getIntent().getExtras().get("createDate1") != null) {
				createDate1 = (String) getIntent().getExtras().get("createDate1");
			}

			if (getIntent().getExtras().get("createDate2") != null) {
				createDate2 = (String) getIntent().getExtras().get("createDate2");
			}

			if (getIntent().getExtras().get("chargeContractDate1") != null) {
				chargeContractDate1 = (String) getIntent().getExtras().get("chargeContractDate1");
			}

			if (getIntent().getExtras().get("chargeContractDate2") != null) {
				chargeContractDate2 = (String) getIntent().getExtras().get("chargeContractDate2");
			}

			if (getIntent().getExtras().get("busType1") != null) {
				busType1 = (String) getIntent().getExtras().get("busType1");
			}

			if (getIntent().getExtras().get("busType2") != null) {
				busType2 = (String) getIntent().getExtras().get("busType2");
			}
		}

		super.setNavigationBarTitle(fromSearch ? "查询案件" : "记录案件");
		if (fromSearch) {
			super.initBackListener(false);
		} else {
			super.initBackListener(true);
		}

		rightView = super.initRightListener(fromSearch, "", this);
		this.initView();
		this.initListeners();

		if (!fromSearch) {
			// The placeholder is added once here and re-added by parseListJson whenever the list
			// is cleared, keeping it at index 0.
			dataSource.add(firstArticle);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A list with at most one entry, which outside search means the placeholder alone, starts
		// a pull refresh; a filled list is left as it is on return.
		if (dataSource.size() <= 1) {
			dataListView.doPullRefreshing(true, 500);
		}
	}

	@Override
	public void onActivityResume() {
		super.onActivityResume();
		// Same check as onResume, run from the base class's own resume hook.
		if (dataSource.size() <= 1) {
			dataListView.doPullRefreshing(true, 500);
		}
	}

	private void initView() {
		adapter = new YWLawerCaseListViewAdapter(this, 0, 0, dataSource);
		adapter.showAdd(!fromSearch);
		dataListView = (PullToRefreshListView) findViewById(R.id.listView);
		// With pull-up and scroll loading disabled, refreshes come from pulling down, which asks
		// for page 1 and replaces the list.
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

	private void initListeners() {
		dataListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
				// Outside search, position 0 is the placeholder and opens an empty add screen;
				// every other position indexes dataSource directly, including position 0 in search
				// results.
				if (position == 0 && !fromSearch) {
					Intent intent = new Intent(getApplicationContext(), YWLawyerCaseAddActivity.class);
					startActivityForResult(intent, 111);
				} else {
					AppsArticle article = dataSource.get(position);
					Intent intent = new Intent(getApplicationContext(), YWLawyerCaseAddActivity.class);
					intent.putExtra("detail", article);
					startActivityForResult(intent, 111);
				}
			}
		});
	}

	public void initListData(final boolean clear) {
		// A call made while a request is in flight is dropped; otherwise the next page is
		// currentPage + 1, and clearing always asks for page 1.
		if (!httpRequest.isLoading()) {
			int page = currentPage + 1;
			if (clear) {
				page = 1;
			}

			Map<String, String> params = new HashMap<String, String>();
			params.put("useStatus", "1");
			params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
			params.put("pageNum", "" + page);
			if (fromSearch) {
				params.put("searchKey", "" + searchKey);
				params.put("createDate1", "" + createDate1);
				params.put("createDate2", "" + createDate2);
				params.put("chargeContractDate1", "" + chargeContractDate1);
				params.put("chargeContractDate2", "" + chargeContractDate2);
				params.put("busType1", "" + busType1);
				params.put("busType2", "" + busType2);
			}

			final int pageNum = page;
			final Map<String, String> requestParams = params;
			// The URL built from the action and these params is the key the cache is looked up
			// under.
			final String url = httpRequest.toUrl("archives/mlist.action", requestParams);

			AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {

				@Override
				public Object callback() {
					// The cache is read only while the list holds no real rows. The placeholder
					// is not counted as a row outside search mode.
					if (dataSource.size() == (fromSearch ? 0 : 1)) {
						AppsCacheManager manager = AppsCacheManager.defaultManager();
						String json = manager.getJsonFromCache(YWLawyerCaseListActivity.this, url, "");
						return json;
					} else {
						return "";
					}
				}
			}, new AppsSynCallback.ForegroundCallback() {

				@Override
				public void callback(Object obj) {
					if (obj != null) {
						String json = (String) obj;
						if (!AppsCommonUtil.stringIsEmpty(json)) {
							// Cached data is shown as a cleared first page and is not written back
							// (save is false); the network request is sent afterwards whether or
							// not a cached page existed.
							parseListJson(true, url, json, pageNum, false);
						}
					}

					httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
						@Override
						public void httpRequestDidFinish(AppsHttpRequest request, String action, String responseData,
								String key) {
							String json = responseData;
							// Network data is parsed with the caller's clear flag and cached under
							// the request's absolute URL.
							parseListJson(clear, request.absoluteUrl, json, pageNum, true);
						}

						@Override
						public void httpRequestDidFail(AppsHttpRequest request, String action, String key) {
							// On failure the rows already shown stay; only the refresh state and
							// the last-page flag are updated.
							dataListView.stopRefreshing();
							dataListView.setIsLastPage(isLastPage());
							adapter.notifyDataSetChanged();
						}
					}, "archives/mlist.action", requestParams, "archives/mlist.action");
				}
			});
		}
	}

	public void parseListJson(final boolean clear, final String url, final String json, final int pageNum,
			final boolean save) {
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {

			@Override
			public Object callback() {
				Map<String, Object> map = AppsArticle.toPageList(json);
				return map;
			}
		}, new AppsSynCallback.ForegroundCallback() {

			@Override
			public void callback(Object obj) {
				if (obj != null) {
					try {
						// Caching runs in the background with no foreground step, so it does not
						// hold up the list update below.
						if (save) {
							AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {

								@Override
								public Object callback() {
									AppsCacheManager manager = AppsCacheManager.defaultManager();
									manager.save(YWLawyerCaseListActivity.this, url, "", json, pageNum);
									return null;
								}
							}, null);
						}

						Map<String, Object> map = (Map<String, Object>) obj;
						if (map != null) {
							Map<String, Object> listMap = (Map<String, Object>) map.get("list");
							List<AppsArticle> pageData = (List<AppsArticle>) listMap.get("pageList");

							// filterPageInfo receives this page's list map before isLastPage is
							// read at the end of this callback.
							filterPageInfo(listMap);

							// Clearing empties the list and then restores the placeholder outside
							// search, so the new page lands after index 0.
							if (clear) {
								dataSource.clear();
								if (!fromSearch) {
									dataSource.add(firstArticle);
								}
							}

							dataSource.addAll(pageData);

							adapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						// A response lacking the "list" or "pageList" entries throws inside the
						// try and is printed; refreshing is still stopped below.
						e.printStackTrace();
					}
				}
				dataListView.stopRefreshing();
				dataListView.setIsLastPage(isLastPage());
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == 111) {
			int operation = (Integer) data.getExtras().get("operation");
			// The case screen reports what it did: 1 removes the row whose id matches the returned
			// article, 2 inserts the returned article at index 1 just below the placeholder, and 3
			// reloads from page 1.
			if (operation == 1) {
				// 删除案件
				AppsArticle param = (AppsArticle) data.getExtras().get("param");
				for (int i = 0; i < dataSource.size(); i++) {
					AppsArticle item = dataSource.get(i);
					// Only the first row with a matching id is removed, and the loop stops right
					// after changing the list it walks.
					if (AppsCommonUtil.isEqual(item.getId(), param.getId())) {
						dataSource.remove(item);
						adapter.notifyDataSetChanged();
						break;
					}
				}
			} else if (operation == 2) {
				// 添加回调
				AppsArticle param = (AppsArticle) data.getExtras().get("param");
				dataSource.add(1, param);
				adapter.notifyDataSetChanged();
			} else if (operation == 3) {
				dataListView.doPullRefreshing(true, 500);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == rightView) {
			// Opens the search form with startActivity, so no result comes back to
			// onActivityResult.
			Intent intent = new Intent(this, YWLawyerCaseSearchActivity.class);
			startActivity(intent);
		}
	}
}
