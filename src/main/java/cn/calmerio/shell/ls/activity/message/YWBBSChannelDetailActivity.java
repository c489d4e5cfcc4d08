/*
 * Shows one discussion post and its paged comments. The post passed in the "detail" extra supplies
 * the id. initDetailData renders any cached response first, then fetches post/mget.action.
 * parseJson parses it in a background callback, caches network results, fills the header and
 * WebView, and starts the first comment page when none are loaded. initCommentList and
 * parseListJson follow the same cache-then-network pattern for comment/mlist.action, replacing or
 * extending commentDataSource and toggling the more button, and a successful post or reply from
 * the comment editor reloads both sections.
 */
package cn.calmerio.shell.ls.activity.message;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import apps.activity.base.AppsRootActivity;
import apps.adapter.YWBBSCommentListViewAdapter;
import apps.common.AppsCacheManager;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsListView;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.activity.comment.YWCommentEditActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YWBBSChannelDetailActivity extends AppsRootActivity implements View.OnClickListener, YWBBSCommentListViewAdapter.YWBBSCommentListViewAdapterListener {

	/**
	 * Post received from the list screen; only its id is sent in requests, and while it is null
	 * initDetailData returns at once.
	 */
	private AppsArticle params;
	/**
	 * Set by updateUI from the first parsed response; while it is null, onResume fetches again and
	 * toComment refuses to open the editor.
	 */
	private AppsArticle detailArticle;
	private TextView countTextView;
	private TextView timeTextView;
	private TextView titleTextView;
	private Button moreButton;
	private Button postButton;
	private TextView postTextView;
	private ScrollView containerScollView;
	private WebView contentWebView;

	/**
	 * Separate request object for comments, so the isLoading guard in initCommentList does not
	 * depend on the inherited httpRequest used for the post itself.
	 */
	private AppsHttpRequest httpRequest2 = null;
	private AppsListView commentListView = null;
	private YWBBSCommentListViewAdapter adapter;
	/**
	 * Backing list shared with the adapter; it is cleared and extended only in parseListJson's
	 * foreground callback, each time followed by notifyDataSetChanged.
	 */
	private List<AppsArticle> commentDataSource = new ArrayList<AppsArticle>();
	private View rightLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bbs_detail);

		httpRequest2 = new AppsHttpRequest(this);
		// The extra may be absent, which leaves params null.
		if (this.getIntent().getExtras() != null && this.getIntent().getExtras().get("detail") != null) {
			params = (AppsArticle) this.getIntent().getExtras().get("detail");
		}
		initBackListener(false);
		setNavigationBarTitle("讨论区");
		// The returned view is kept so onClick can recognise the right-side button as the refresh
		// trigger.
		rightLayout = initRightListener(false, "", this);
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The post loads on each resume until one has been parsed; after that, returning to this
		// screen does not fetch it again.
		if (detailArticle == null) {
			initDetailData(true, false);
		}
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	private void initView() {
		adapter = new YWBBSCommentListViewAdapter(this, 0, 0, commentDataSource);
		adapter.setListener(this);
		commentListView = (AppsListView) findViewById(R.id.commentListView);
		commentListView.setAdapter(adapter);
		// The list sits inside containerScollView, and parseListJson resizes it to fit its rows
		// after each change.
		commentListView.setShouldResetHeight(true);
		
		containerScollView = AppsUIFactory.defaultFactory().findScrollViewById(this, R.id.containerScollView);
		countTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.countTextView);
		timeTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.timeTextView);
		titleTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.titleTextView);
		moreButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.moreButton, this);
		postButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.postButton, this);
		postTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.postTextView, this);
		contentWebView = AppsUIFactory.defaultFactory().findWebViewById(this, R.id.contentWebView);
		
		// Post HTML is shown with scripting, plugins and file access turned off.
		WebSettings setting = contentWebView.getSettings();
		setting.setJavaScriptEnabled(false);
		setting.setPluginState(WebSettings.PluginState.OFF);
		setting.setAllowFileAccess(false);
		setting.setLoadWithOverviewMode(true);
		setting.setBuiltInZoomControls(false);
		contentWebView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageFinished(WebView view, String url) {}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		
		// Stays hidden until updateUI has a parsed post to show.
		containerScollView.setVisibility(View.GONE);
	}

	/**
	 * show controls whether a loading dialog appears, and refresh only switches its label; the
	 * network request is sent on every call, even after a cached copy has been rendered.
	 */
	public void initDetailData(final boolean show, final boolean refresh) {
		if (this.params == null) {
			return;
		}
		if (show) {
			if (!refresh) {
				showLoading2(this);
			} else {
				showLoading2(this, "刷新中...");
			}
		}
		String id = this.params.getId();
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
		
		// On first load only, a cached copy is parsed at once with save=false so the screen fills
		// before the network returns; it passes show=true, so it also closes the dialog when done.
		if (detailArticle == null) {
			String url = httpRequest.toUrl("post/mget.action", params);
			String json = AppsCacheManager.defaultManager().getJsonFromCache(this, url, "");
			if (!AppsCommonUtil.stringIsEmpty(json)) {
				this.parseJson(true, url, json, false);
			}
		}
		
		// On success the fresh JSON is parsed and cached; on failure only the dialog closes, and
		// any cached content stays on screen.
		httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
			@Override
			public void httpRequestDidFinish(AppsHttpRequest httpRequest, String action, String resultObject, String url) {
				String json = resultObject;
				parseJson(show, httpRequest.absoluteUrl, json, true);
			}

			@Override
			public void httpRequestDidFail(AppsHttpRequest httpRequest, String action, String url) {
				if (show) {
					stopLoading2();
				}
			}
		}, "post/mget.action", params, "post/mget.action");
	}

	public void parseJson(final boolean show, final String url, final String json, final boolean save) {
		// Parsing runs in the background callback; all view updates happen in the foreground
		// callback.
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
			public Object callback() {
				Map<String, Object> result = AppsArticle.toPageList(json);
				return result;
			}
		}, new AppsSynCallback.ForegroundCallback() {
			@SuppressWarnings("unchecked")
			public void callback(Object object) {
				try {
					if (object != null) {
						// Only network responses are written back, under page index 1, in a
						// separate background task whose result is ignored.
						if (save) {
							AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
								public Object callback() {
									AppsCacheManager.defaultManager().save(YWBBSChannelDetailActivity.this, url, "", json, 1);
									return null;
								}
							}, null);
						}
						Map<String, Object> result = (Map<String, Object>) object;
						// Expects obj.article; a missing or wrongly typed node throws into the
						// catch below, and the dialog still closes and comments still load.
						AppsArticle article = (AppsArticle) ((Map<String, Object>) result.get("obj")).get("article");
						if (article != null) {
							updateUI(article, show);
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				if (show) {
					stopLoading2();
				}

				// Comments load after the first detail parse, cached or fresh; later parses leave
				// an existing list alone.
				if (commentDataSource.size() == 0) {
					initCommentList(true);
				}
			}
		});
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	public void updateUI(AppsArticle article, boolean show) {
		if (article != null) {
			detailArticle = article;
			
			containerScollView.setVisibility(View.VISIBLE);

			String title = article.getTitle();
			String content = article.getContent();
			String time = article.getCreateDate();
			String commentCount = article.getCommentCount();
			String readCount = article.getReadCount();

			this.titleTextView.setText(title);
			// For example, commentCount "5" and readCount "120" give "评论数：5    人气：120".
			this.countTextView.setText("评论数：" + commentCount + "    人气：" + readCount);
			this.timeTextView.setText(time);

			// Empty base URL and history URL; the content is loaded as an HTML string in UTF-8.
			this.contentWebView.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");

		}
	}

	@Override
	public void onCancelLoadingDialog2() {
		// Cancelling the dialog stops only the post request; a comment request on httpRequest2
		// keeps running.
		httpRequest.cancelRequest();
	}

	/**
	 * clear=true reloads page 1 with no dialog; clear=false asks for currentPage+1 (currentPage 2
	 * gives pageNum 3) and shows a dialog. A call made while httpRequest2 is busy is dropped.
	 */
	public void initCommentList(final boolean clear) {
		if (!this.httpRequest2.isLoading()) {
			int page = this.currentPage + 1;
			if (clear) {
				page = 1;
			}
			if (!clear) {
				this.showLoading2(this);
			}
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
			params.put("postId", this.params.getId());
			params.put("pageNum", page + "");
			params.put("type", "1");
			final Map<String, String> requestParams = params;
			final String url = httpRequest2.toUrl("comment/mlist.action", requestParams);

			AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
				public Object callback() {
					// The cache is read only for an empty list; otherwise the empty string makes
					// the foreground step go straight to the network.
					String json = (commentDataSource.size() == 0) ? AppsCacheManager.defaultManager().getJsonFromCache(YWBBSChannelDetailActivity.this, url, "") : "";
					return json;
				}
			}, new AppsSynCallback.ForegroundCallback() {
				public void callback(Object object) {
					if (object != null) {
						String json = (String) object;
						if (!AppsCommonUtil.stringIsEmpty(json)) {
							// Cached comments replace the list (clear=true) and are not saved
							// again.
							parseListJson(true, url, json, 1, false);
						}
					}

					httpRequest2.post(new AppsHttpRequest.AppsHttpRequestListener() {
						@Override
						public void httpRequestDidFinish(AppsHttpRequest httpRequest, String action, String resultObject, String url) {
							String json = resultObject;
							// The finished request's absoluteUrl becomes the cache key when the
							// JSON is saved.
							parseListJson(clear, httpRequest.absoluteUrl, json, 1, true);
						}

						@Override
						public void httpRequestDidFail(AppsHttpRequest httpRequest, String action, String url) {
							// The dialog is shown only for load-more calls, so only those close
							// it.
							if (!clear) {
								stopLoading2();
							}
						}
					}, "comment/mlist.action", requestParams, "comment/mlist.action");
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
			@SuppressWarnings("unchecked")
			public void callback(Object object) {
				if (object != null) {
					try {
						if (save) {
							AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
								public Object callback() {
									AppsCacheManager.defaultManager().save(YWBBSChannelDetailActivity.this, url, "", json, pageNum);
									return null;
								}
							}, null);
						}
						Map<String, Object> result = (Map<String, Object>) object;
						if (result != null) {
							// Expects list.pageList; a missing node throws into the catch, leaving
							// the list unchanged.
							Map<String, Object> resultPageList = (Map<String, Object>) result.get("list");
							List<AppsArticle> articleList = (List<AppsArticle>) resultPageList.get("pageList");

							filterPageInfo(resultPageList);

							if (clear) {
								commentDataSource.clear();
							}
							commentDataSource.addAll(articleList);
							adapter.notifyDataSetChanged();
							// Resizes the embedded list so the enclosing scroll view shows every
							// row.
							commentListView.resetListViewHeightBasedOnChildren();
							
							// The more button hides on the last page and reappears otherwise,
							// including after a refresh.
							if (isLastPage()) {
								moreButton.setVisibility(View.GONE);
							} else {
								moreButton.setVisibility(View.VISIBLE);
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				if (!clear) {
					stopLoading2();
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		// moreButton appends the next page, both post controls start a plain comment, and the
		// right button refreshes the post and comment page 1 under the refresh label.
		if (view == this.moreButton) {
			this.initCommentList(false);
		} else if (view == this.postButton || view == this.postTextView) {
			this.toComment("");
		} else if (view == rightLayout) {
			initDetailData(true, true);
			initCommentList(true);
		}
	}

	/**
	 * Does nothing unless the user is logged in and the post has loaded; atSomeOne pre-fills a
	 * mention and is empty for a new comment.
	 */
	public void toComment(String atSomeOne) {
		if (!AppsSessionCenter.checkLogin(this)) {
			return;
		}
		if (detailArticle == null) {
			return;
		}
		Intent intent = new Intent(this, YWCommentEditActivity.class);
		intent.putExtra("detail", detailArticle);
		intent.putExtra("atSomeOne", atSomeOne);
		// Request code 111 is matched in onActivityResult.
		this.startActivityForResult(intent, 111);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 111) {
			// A successful post reloads the detail without a dialog, so the counts are redrawn,
			// and replaces the comments with page 1.
			initDetailData(false, false);
			initCommentList(true);
		}
	}

	@Override
	public void commentListViewDidClick(YWBBSCommentListViewAdapter adapter, AppsArticle articleCellInfo) {
		// A tapped comment replies to its author; a name X becomes the prefix "@X ".
		String userName = articleCellInfo.getUserName();		
		toComment("@" + userName+" ");
	}
}
