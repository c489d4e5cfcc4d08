/*
 * Shows a pull-to-refresh list of family archive records in one of two modes, chosen by the
 * isFromDoctor intent extra. In the member's own mode, a placeholder row at position 0 opens the
 * add screen and the other rows open for editing. In the doctor's read-only view of another user's
 * list, rows open the record list screen. Loading runs through initListData, which on a first load
 * shows any cached page before posting the network request, and through parseListJson, which
 * parses off the main thread, caches network pages and refills dataSource. Long-press deletes go
 * through submitDeleteAction, and add or edit results are merged back in onActivityResult.
 */
package cn.calmerio.shell.ls.activity.usercenter.sicker;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;

import apps.activity.base.AppsRootActivity;
import apps.adapter.YWUserCenterFamilyListViewAdapter;
import apps.common.AppsCacheManager;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsHttpRequest.AppsHttpRequestListener;
import apps.utility.AppsSynCallback;
import apps.utility.AppsSynCallback.BackgroundCallback;
import apps.utility.AppsSynCallback.ForegroundCallback;
import apps.views.AppsToast;
import apps.views.CustomDialog;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshBase.OnRefreshListener;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YWUserCenterFamilyListActivity extends AppsRootActivity {

		/**
		 * Built over the same dataSource list, so each change to dataSource is followed by
		 * notifyDataSetChanged to redraw the rows.
		 */
		private YWUserCenterFamilyListViewAdapter adapter;
		/**
		 * Used only for deletes, so a pending delete and a pending list load (through httpRequest)
		 * are guarded by separate isLoading checks.
		 */
		private AppsHttpRequest actionHttpRequest = null;
		private PullToRefreshListView dataListView = null;
		
		/**
		 * Rows shown by the adapter; in member mode index 0 holds firstArticle and real records
		 * start at index 1.
		 */
		private List<AppsArticle> dataSource = new ArrayList<AppsArticle>();
		// Row at position 0 that opens the add screen (not shown when opened by a doctor)
		private AppsArticle firstArticle = new AppsArticle();
		/**
		 * The "detail" extra; in doctor mode its user name sets the title and its userId selects
		 * whose list is loaded, so it must be present then.
		 */
		private AppsArticle params = null;
		private boolean isFromDoctor = false;
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			super.setContentView(R.layout.activity_usercenter_family_list);
			// Both extras are optional; without them the screen opens in member mode with params
			// left null.
			if (getIntent().getExtras() != null) {
				if (getIntent().getExtras().get("detail") != null) {
					this.params = (AppsArticle)getIntent().getExtras().get("detail");
				}
				if (getIntent().getExtras().get("isFromDoctor") != null) {
					this.isFromDoctor = (Boolean)getIntent().getExtras().get("isFromDoctor");
				}
			}

			this.actionHttpRequest = new AppsHttpRequest(this);
			if (!this.isFromDoctor)
				super.setNavigationBarTitle("相关档案资料");
			else
				super.setNavigationBarTitle(this.params.getUserName() + "的档案资料");
			super.initBackListener(false);
			initView();
			initListeners();
			// Added after initView, but the adapter already holds this list, so the placeholder
			// still appears as the first row.
			if (!this.isFromDoctor)
				this.dataSource.add(this.firstArticle);
		}
		@Override
		public void onResume() {
			super.onResume();
			// Reloads only when no records are present: one row is just the placeholder in member
			// mode. In doctor mode a list of 0 or 1 rows also reloads.
			if (this.dataSource.size() <= 1)
			this.dataListView.doPullRefreshing(true, 500);
		}
		
		private void initView() {		
			this.adapter = new YWUserCenterFamilyListViewAdapter(this, 0, 0, this.dataSource);
			this.adapter.setIsFromDoctor(this.isFromDoctor);
			
			this.dataListView = (PullToRefreshListView) findViewById(R.id.listView);
			// Pull-up and scroll loading are off, so pages normally come only from pull-down
			// refresh, which loads page 1.
			this.dataListView.setPullLoadEnabled(false);
			this.dataListView.setScrollLoadEnabled(false);
			this.dataListView.getRefreshableView().setCacheColorHint(Color.parseColor("#000000"));
			this.dataListView.getRefreshableView().setDivider(null);
			this.dataListView.getRefreshableView().setDividerHeight(0);
			this.dataListView.getRefreshableView().setAdapter(this.adapter);
			Drawable drawable = getResources().getDrawable(R.drawable.apps_base_default_image);
			this.dataListView.getRefreshableView().setSelector(drawable);
			this.dataListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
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
			this.dataListView.getRefreshableView().setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					// The position is used directly as an index into dataSource. In member mode,
					// row 0 (the placeholder) opens an empty add screen.
					if (position == 0 && !YWUserCenterFamilyListActivity.this.isFromDoctor) {
						Intent intent = new Intent(YWUserCenterFamilyListActivity.this.getApplicationContext(), YWUserCenterFamilyAddActivity.class);
						// Request codes 111 (add) and 222 (edit) are matched in onActivityResult
						// to merge the returned record.
						startActivityForResult(intent, 111);
					}
					else {
						if (!YWUserCenterFamilyListActivity.this.isFromDoctor) {
							AppsArticle article = YWUserCenterFamilyListActivity.this.dataSource.get(position);
							Intent intent = new Intent(YWUserCenterFamilyListActivity.this.getApplicationContext(), YWUserCenterFamilyAddActivity.class);
							intent.putExtra("detail", article);
							startActivityForResult(intent, 222);
						}
						else {
							AppsArticle article = YWUserCenterFamilyListActivity.this.dataSource.get(position);
							Intent intent = new Intent(YWUserCenterFamilyListActivity.this.getApplicationContext(), YWUserCenterFamilyRecordListActivity.class);
							intent.putExtra("detail", article);
							// Passes the mode on so the record list screen also opens in the
							// doctor's view.
							intent.putExtra("isFromDoctor", YWUserCenterFamilyListActivity.this.isFromDoctor);
							startActivity(intent);
						}
					}
				}
			});
			this.dataListView.getRefreshableView().setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
					// The placeholder row is never offered for deletion; returning true consumes
					// the press so no click follows.
					if (position == 0 && !YWUserCenterFamilyListActivity.this.isFromDoctor)
						return true;
					// Kept in a field because the dialog's confirm runs later and
					// submitDeleteAction reads the record from there.
					currentDeleteArticle = YWUserCenterFamilyListActivity.this.dataSource.get(position);
					CustomDialog.Builder builder = new CustomDialog.Builder(YWUserCenterFamilyListActivity.this);  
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
		public void submitDeleteAction() {
			// Ignores a second confirm while a delete is still in flight.
			if (this.actionHttpRequest.isLoading())
				return;
			showLoading2(YWUserCenterFamilyListActivity.this, "删除中...");	
			Map<String, String> params = new HashMap<String, String>();
			// Sends the logged-in member's id together with the chosen record's id.
			params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
			params.put("id", this.currentDeleteArticle.getId());
			this.actionHttpRequest.post(new AppsHttpRequestListener() {
				@Override
				public void httpRequestDidFinish(AppsHttpRequest request, String action, final String responseData, String tag) {
							AppsSynCallback.call(new BackgroundCallback() {
								@Override
								public Object callback() {
									// The reply is parsed by the same toPageList used for list
									// pages. The status comes from its "article" entry.
									return AppsArticle.toPageList(responseData);
								}
							}, new ForegroundCallback() {
								@Override
								public void callback(Object obj) {
									try {
										if (obj != null) {
											Map<String, Object> result  = (Map<String, Object>)obj;
											if (result != null) {
												Map<String, Object> objResult = (Map<String, Object>)result.get("obj");
												AppsArticle statusArticle = (AppsArticle)result.get("article");
												AppsArticle article = (AppsArticle)objResult.get("article");
												// Status 1 counts as success; only then is the row
												// removed locally, so a failed delete leaves the
												// list unchanged.
												if (AppsCommonUtil.objToInt(statusArticle.getStatus()) == 1) {
													showAlert("删除成功");
													dataSource.remove(currentDeleteArticle);
													adapter.notifyDataSetChanged();
												}
												else {
													AppsToast.toast(YWUserCenterFamilyListActivity.this, 0, "删除失败，请重试");
												}
											}
											else {
												AppsToast.toast(YWUserCenterFamilyListActivity.this, 0, "删除失败，请重试");
											}
										}
										else {
											AppsToast.toast(YWUserCenterFamilyListActivity.this, 0, "删除失败，请重试");
										}
									} catch (Exception ex) {
										ex.printStackTrace();
									}
									stopLoading2();
								}
							});
				}	
				@Override
				public void httpRequestDidFail(AppsHttpRequest request, String action, String tag) {
					// On network failure nothing is removed and the user is told to check the
					// connection.
					stopLoading2();
					AppsToast.toast(YWUserCenterFamilyListActivity.this, 0, "操作失败，请检查网络");
				}
			}, "family/mdelete.action", params, "family/mdelete.action");
		}
		
		public void initListData(final boolean clear) {
			// Skips the load while another list request is running, so repeated pulls don't stack
			// requests.
			if (this.httpRequest.isLoading())
				return;		
			// Example: with currentPage 2, a pull-up asks for page 3, while a refresh (clear true)
			// always asks for page 1.
			int p1 =  currentPage + 1;
			if (clear) 
				p1 = 1;
			final int pageNum = p1;
			
			Map<String, String> p = new HashMap<String, String>();
			if (!this.isFromDoctor) {
				p.put("userId", AppsSessionCenter.getCurrentMemberId(this));
			}
			else {
				// In doctor mode the list belongs to the patient from the "detail" extra, not to
				// the logged-in user.
				p.put("userId", this.params.getUserId());
			}
			p.put("pageNum", p1 + "");
			final Map<String, String> requestParams = p;

			// The full URL, including pageNum, is the cache key used both for reading here and for
			// saving in parseListJson.
			final String url = this.httpRequest.toUrl("family/mlist.action", requestParams);
			AppsSynCallback.call(new BackgroundCallback() {
				@Override
				public Object callback() {
					String data = "";
					// The cache is read only while dataSource holds no records. Otherwise an empty string
					// is returned and only the network result is used.
					if (YWUserCenterFamilyListActivity.this.dataSource.size() == (YWUserCenterFamilyListActivity.this.isFromDoctor ? 0 : 1))
						data = AppsCacheManager.defaultManager().getJsonFromCache(YWUserCenterFamilyListActivity.this , url, "");
					return data;
				}
			}, new ForegroundCallback() {
				@Override
				public void callback(Object obj) {
					
					if (obj != null) {
						final String json = (String)obj;
						if (!AppsCommonUtil.stringIsEmpty(json)) {
							// Cached JSON is shown at once with clear true and save false, so it
							// replaces the rows without being written back to the cache.
							parseListJson(true, url, json, pageNum,false);
						}
					}
					
					// The network request is posted whether or not the cache held data. Its result
					// then replaces or extends what the cache showed.
					httpRequest.post(new AppsHttpRequestListener() {
						@Override
						public void httpRequestDidFinish(AppsHttpRequest request, String action, final String responseData, String tag) {
							// Network data is parsed with the caller's clear flag and save true.
							// request.absoluteUrl serves as the cache key.
							parseListJson(clear, request.absoluteUrl, responseData, pageNum,true);									
						}	
						@Override
						public void httpRequestDidFail(AppsHttpRequest request, String action, String tag) {
							// On failure the rows already shown stay; only the refresh state and
							// last-page flag are updated.
							dataListView.stopRefreshing();
							dataListView.setIsLastPage(isLastPage());
							adapter.notifyDataSetChanged();
						}
					}, "family/mlist.action", requestParams, "family/mlist.action");
				}
			});
			
			
		}
		/**
		 * Parses a list page in the background, then on the main thread optionally caches the raw
		 * JSON, updates the page info and merges the rows. clear replaces the list, while false
		 * appends.
		 */
		@SuppressWarnings("unchecked")
		public void parseListJson(final boolean clear, final String url, final String json, final int pageNum, final boolean save) {
			AppsSynCallback.call(new BackgroundCallback() {
				@Override
				public Object callback() {
					return AppsArticle.toPageList(json);
				}
			}, new ForegroundCallback() {
				@Override
				public void callback(Object obj) {
					if (obj != null) {
						try {
							// Only network replies are saved. The save runs in the background with
							// no foreground step.
							if (save) {
								AppsSynCallback.call(new BackgroundCallback() {
									@Override
									public Object callback() {
										AppsCacheManager.defaultManager().save(YWUserCenterFamilyListActivity.this , url, "", json, pageNum);
										return null;
									}
								}, null);
							}
							
							Map<String, Object> result = (Map<String, Object>)obj;
							if (result != null) {
								Map<String, Object> listMap = (Map<String, Object>)result.get("list");
								List<AppsArticle> pageList = (List<AppsArticle>)listMap.get("pageList");
								// Page info is taken from listMap before the rows are merged, and
								// isLastPage is queried at the end of this callback.
								filterPageInfo(listMap);
								// After clearing, the placeholder is put back first so it stays at
								// index 0 in member mode.
								if (clear) {
									dataSource.clear();
									if(!YWUserCenterFamilyListActivity.this.isFromDoctor)
									dataSource.add(firstArticle);
								}
								dataSource.addAll(pageList);
								adapter.notifyDataSetChanged();
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					// Runs even when parsing failed or returned null, so the refresh indicator is
					// always stopped.
					dataListView.stopRefreshing();
					dataListView.setIsLastPage(isLastPage());
				}
			});
		}
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Cancelled add or edit screens change nothing.
			if (resultCode == RESULT_OK) {
				if (requestCode == 111) {
					AppsArticle article = (AppsArticle)data.getExtras().get("detail");
					// Inserts right after the placeholder; the add screen is reachable only in
					// member mode. Example: [placeholder, A, B] becomes [placeholder, New, A, B].
					dataSource.add(1, article);
					adapter.notifyDataSetChanged();
				}
				else if (requestCode == 222) {
					// Copies the edited fields onto the first row with the same id, keeping its
					// position. If no id matches, the list is left unchanged.
					AppsArticle article = (AppsArticle)data.getExtras().get("detail");
					String id = article.getId();
					for(int i = 0 ;i < dataSource.size() ;i++)
					{
						AppsArticle item = dataSource.get(i);
						if (AppsCommonUtil.isEqual(item.getId(), id)) {
							item.setName(article.getName());
							item.setSex(article.getSex());
							item.setContent(article.getContent());
							item.setPic(article.getPic());
							item.setAge(article.getAge());
							item.setHight(article.getHight());
							item.setWeight(article.getWeight());
							item.setBloodType(article.getBloodType());
							item.setBirthday(article.getBirthday());
							adapter.notifyDataSetChanged();				
							break;
						}
					}
				}
			}
		}
}
