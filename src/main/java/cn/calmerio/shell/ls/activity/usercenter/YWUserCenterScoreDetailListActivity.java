/*
 * Shows the current member's score records as a list, with a total score above it, filling the
 * list first from cached JSON and then from the server. onResume starts a pull-down refresh
 * whenever the list is empty. The refresh listener calls initListData, which shows any cached page
 * through parseListJson and then posts "score/mlist.action", whose response goes through
 * parseListJson again and is saved to the cache. The dataSource list is shared by the adapter and
 * parseListJson. For doctors, the right nav button opens a menu, and its result in
 * onActivityResult changes currentType and empties the list, so the next onResume reloads it.
 */
package cn.calmerio.shell.ls.activity.usercenter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import apps.activity.base.AppsRootActivity;
import apps.adapter.YWUserCenterScoreDetailListViewAdapter;
import apps.common.AppsCacheManager;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.activity.menu.YWMenuActivity;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YWUserCenterScoreDetailListActivity extends AppsRootActivity implements View.OnClickListener {

	/**
	 * Read from the "isDoctor" extra, which must be a Boolean when present. When true, the right
	 * nav button becomes a score-period selector and requests carry "statistical".
	 */
	private boolean isDoctor = false;
	private int currentType = 0; // 当前排序类型，0：总积分，1：月积分，2：周积分

	private Button rightButton;
	private TextView scoreTextView;
	private PullToRefreshListView dataListView = null;
	private YWUserCenterScoreDetailListViewAdapter adapter;
	private List<AppsArticle> dataSource = new ArrayList<AppsArticle>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_usercenter_score_detail_list);

		if (super.getIntent().getExtras() != null
				&& super.getIntent().getExtras().get("isDoctor") != null) {
			isDoctor = (Boolean) super.getIntent().getExtras()
					.get("isDoctor");
		}

		super.setNavigationBarTitle("积分详情");
		super.initBackListener(false);
		// rightButton is looked up only on this branch, so it stays null for non-doctors;
		// onActivityResult uses it, and that result comes from the menu this button opens.
		if (isDoctor) {
			super.initRightListener(false, "总积分", this);
			rightButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.nav_rightButton);
		} else {
			super.initRightListener(true);
		}

		this.initView();
		this.initListeners();
	}

	public void onResume() {
		super.onResume();
		// Android calls onActivityResult before onResume, so a period change that cleared the list
		// triggers a fresh reload here, as does the first open.
		if (dataSource.size() == 0) {
			dataListView.doPullRefreshing(true, 500);
		}
	}

	private void initView() {
		scoreTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.scoreTextView);
		adapter = new YWUserCenterScoreDetailListViewAdapter(this, 0, 0, dataSource);

		// 列表
		dataListView = (PullToRefreshListView) this.findViewById(R.id.listView);
		// With pull-up and scroll loading turned off, pull-down is the expected path, which calls
		// initListData(true).
		dataListView.setPullLoadEnabled(false);
		dataListView.setScrollLoadEnabled(false);
		dataListView.getRefreshableView().setCacheColorHint(Color.parseColor("#000000"));
		dataListView.getRefreshableView().setDivider(null);
		dataListView.getRefreshableView().setDividerHeight(0);
		dataListView.getRefreshableView().setAdapter(adapter);
		Drawable mDrawable = super.getResources().getDrawable(R.drawable.apps_base_default_image);
		dataListView.getRefreshableView().setSelector(mDrawable);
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}

	/**
	 * Returns at once while a request is in flight, so refreshes cannot overlap on dataSource. The
	 * page number is currentPage + 1 (for example 2 gives 3) unless clear forces page 1.
	 */
	public void initListData(boolean clear) {
		if (super.httpRequest.isLoading()) {
			return;
		}
		int page = super.currentPage + 1;
		if (clear) {
			page = 1;
		}

		// 请求参数
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
		params.put("pageNum", page+"");

		// Per the sort-type comment, type 0 sends an empty value, type 1 (monthly) sends "1" and
		// type 2 (weekly) sends "0". Non-doctors omit the key.
		if (isDoctor) {
			if (currentType == 0) {
				params.put("statistical", "");
			} else if (currentType == 1) {
				params.put("statistical", "1");
			} else if (currentType == 2) {
				params.put("statistical", "0");
			}
		}

		// 拼接URL
		final Map<String, String> listParams = params;
		final int pageNum = page;
		// The full URL, including its parameters, is the cache key, so each page and period is
		// cached separately.
		final String url = super.httpRequest.toUrl("score/mlist.action", listParams);
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
			@Override
			public Object callback() {
				// 数据缓存
				if (dataSource.size() == 0) {
					return AppsCacheManager.defaultManager().getJsonFromCache(
							YWUserCenterScoreDetailListActivity.this, url, "");
				}
				return "";
			}
		}, new AppsSynCallback.ForegroundCallback() {
			@Override
			public void callback(Object result) {
				if (result != null) {
					String json = (String) result;
					if (!AppsCommonUtil.stringIsEmpty(json)) {
						// Cached data is rendered with clear=true and save=false: it replaces the
						// list without being written back. The network result then replaces it
						// again.
						parseListJson(true, url, json, pageNum, false);
					}
				}
				// 数据请求
				httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
					@Override
					public void httpRequestDidFinish(AppsHttpRequest request,
							String action, String responseData, String identifier) {
						parseListJson(clear, request.absoluteUrl, responseData,
								pageNum, true);
					}
					@Override
					public void httpRequestDidFail(AppsHttpRequest request,
							String action, String identifier) {
						// On failure, rows already shown are kept and only the refresh state is
						// reset.
						dataListView.stopRefreshing();
						dataListView.setIsLastPage(isLastPage());
						adapter.notifyDataSetChanged();
					}
				}, "score/mlist.action", listParams, "score/mlist.action");
			}
		});
	}

	/**
	 * Parses in the background and then updates the list on the foreground thread. clear chooses
	 * between replacing and appending rows; save stores the raw JSON under url with pageNum.
	 */
	public void parseListJson(final boolean clear, final String url,
			final String json, final int pageNum, final boolean save) {
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
			@Override
			public Object callback() {
				// 解析JSON
				return AppsArticle.toPageList(json);
			}
		}, new AppsSynCallback.ForegroundCallback() {
			@Override
			public void callback(Object result) {
				// 显示到ListView
				if (result != null) {
					try {
						if (save) {
							// 缓存请求结果
							AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
								@Override
								public Object callback() {
									AppsCacheManager.defaultManager().save(
											YWUserCenterScoreDetailListActivity.this, url, "", json,
											pageNum);
									return null;
								}
							}, null);
						}

						@SuppressWarnings("unchecked")
						Map<String, Object> resultMap = (Map<String, Object>) result;
						if (resultMap != null) {
							@SuppressWarnings("unchecked")
							Map<String, Object> listMap = (Map<String, Object>) resultMap.get("list");
							@SuppressWarnings("unchecked")
							List<AppsArticle> dataList = (List<AppsArticle>) listMap.get("pageList");
							filterPageInfo(listMap);
							if (clear) {
								dataSource.clear();
							}
							dataSource.addAll(dataList);
							adapter.notifyDataSetChanged();

							// 显示积分
							if (clear) {
								AppsArticle aArticle = (AppsArticle) resultMap.get("article");
								if (aArticle != null) {
									String sTotalCount = aArticle.getTotalCount();
									scoreTextView.setText(""
											+ AppsCommonUtil.objToInt(sTotalCount, 0));
								}
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				// This runs even after a parse failure, so the refresh indicator is always
				// stopped.
				dataListView.stopRefreshing();
				dataListView.setIsLastPage(isLastPage());
			}
		});
	}

	/**
	 * requestCode 4 matches the menu started in onClick. Index 0, 1 or 2 selects total, monthly or
	 * weekly scores. Picking the current period again does nothing; a new one resets the score to
	 * "0", relabels the button and empties the list so onResume reloads it.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 返回
		if (resultCode == RESULT_OK && requestCode == 4) {
			// 处理返回
			int index = (Integer) data.getExtras().get("index");
			if (index == 0) {
				// 总积分
				if (currentType != 0) {
					scoreTextView.setText("0");
					rightButton.setText("总积分");

					currentType = 0;
					dataSource.clear();
					adapter.notifyDataSetChanged();
				}
			} else if (index == 1) {
				// 月积分
				if (currentType != 1) {
					scoreTextView.setText("0");
					rightButton.setText("月积分");

					currentType = 1;
					dataSource.clear();
					adapter.notifyDataSetChanged();
				}
			} else if (index == 2) {
				// 周积分
				if (currentType != 2) {
					scoreTextView.setText("0");
					rightButton.setText("周积分");

					currentType = 2;
					dataSource.clear();
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Ignored while a request is loading, so the period cannot change mid-request. The button
		// is also disabled for 1000 ms to block double taps.
		if (super.httpRequest.isLoading()) {
			return;
		}
		AppsCommonUtil.disableViewForAWhile(v, 1000);
		
		// 右侧菜单
		Intent intent = new Intent(this, YWMenuActivity.class);
		intent.putExtra("type", 4);
		intent.putExtra("title", "选择操作");
		super.startActivityForResult(intent, 4);
	}

	@Override
	public void onCancelLoadingDialog2() {
		// Dismissing the loading dialog cancels the request that is in flight.
		super.httpRequest.cancelRequest();
	}

}
