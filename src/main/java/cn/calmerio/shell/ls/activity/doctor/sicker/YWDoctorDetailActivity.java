/*
 * Shows a profile page for the record passed in the "detail" extra and lets the user act on it.
 * Its id is posted to "user/mget.action". Before the first render, JSON cached under that
 * request's URL is shown at once; the network response is then shown and written back to the
 * cache. Parsing runs in a background callback and updateUI in a foreground one, which fills the
 * labels, rating, photo, prices, follow state and comment list. detailArticle holds the last
 * rendered profile and is forwarded to the screens the buttons open. roleType from the intent
 * switches the title and the phone or appointment panel text.
 */
package cn.calmerio.shell.ls.activity.doctor.sicker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import apps.activity.base.AppsRootActivity;
import apps.adapter.YWSickerCommentListViewAdapter;
import apps.common.AppsCacheManager;
import apps.common.AppsFilter;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsHttpRequest.AppsHttpRequestListener;
import apps.utility.AppsSynCallback;
import apps.utility.AppsSynCallback.BackgroundCallback;
import apps.utility.AppsSynCallback.ForegroundCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsCacheImageView;
import apps.views.AppsListView;
import apps.views.AppsRatingView;
import apps.views.AppsToast;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.activity.comment.YWCommentAddActivity;
import cn.calmerio.shell.ls.activity.comment.YWCommentListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener: initView hands this activity to the factory for every button and
 * both function layouts, and onClick dispatches by comparing the clicked view reference.
 */
public class YWDoctorDetailActivity extends AppsRootActivity implements
		OnClickListener {

	/**
	 * Kept apart from the inherited httpRequest used for detail loads; doCollectAction checks its
	 * isLoading to drop follow taps while one is pending, and onCancelLoadingDialog never cancels
	 * it.
	 */
	public AppsHttpRequest actionHttpRequest = null;

	/**
	 * Supplied by the caller; only its name (for the title) and id (for every detail fetch) are
	 * read, and when it is absent initDetailData does nothing.
	 */
	private AppsArticle params;

	private Button photoButton;

	private AppsCacheImageView photoImageView;

	private Button approveButton;

	private Button moreCommentButton;

	private Button giveButton;

	private RelativeLayout chatFunctionLayout;

	private RelativeLayout phoneFunctionLayout;

	private Button commentButton;

	private Button collectButton;

	private TextView chatPriceTextView;

	private TextView phonePriceTextView;

	private TextView nameTextView;

	private TextView depTextView;

	private TextView cityTextView;

	private TextView hosTextView;

	private TextView posTextView;

	private TextView descTextView;

	/**
	 * Defaults to 1 when the extra is missing; 5 selects the "资料" title and appointment panel, any
	 * other value the "事务所" title and phone panel. It is also forwarded to the purchase, comment
	 * and give screens.
	 */
	private int roleType = 1;

	private AppsListView commentListView = null;

	private YWSickerCommentListViewAdapter adapter;

	/**
	 * Shared with the adapter, so parseJson refills it in place instead of replacing the
	 * reference.
	 */
	private List<AppsArticle> commentDataSource = new ArrayList<AppsArticle>();

	/**
	 * Null until a parsed response contains an article; updateUI sets it, and its null state
	 * decides whether onResume hides the content behind a loading dialog.
	 */
	private AppsArticle detailArticle;

	private ImageView phoneIconImageView;

	private TextView phoneTitleTextView;

	private ScrollView containerScrollView;

	private AppsRatingView ratingView;

	private TextView phoneDescTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_doctor_detail);
		this.actionHttpRequest = new AppsHttpRequest(this);
		// Both extras are optional; "roleType" is cast straight to Integer, so the caller must
		// store it as an int.
		if (this.getIntent().getExtras() != null) {
			if (this.getIntent().getExtras().get("roleType") != null) {
				roleType = (Integer) this.getIntent().getExtras()
						.get("roleType");
			}
			if (this.getIntent().getExtras().getSerializable("detail") != null) {
				this.params = (AppsArticle) this.getIntent().getExtras()
						.get("detail");
				String name = params.getName();
				this.setNavigationBarTitle(name + "的"
						+ (roleType == 5 ? "资料" : "事务所"));
			}
		}
		this.initBackListener(false);
		this.initView();
		this.initListeners();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first resume hides the content and shows the loading dialog; later resumes, such as
		// returning from a purchase or give screen, refresh quietly so follow state and comments
		// stay current.
		if (this.detailArticle == null) {
			this.containerScrollView.setVisibility(View.GONE);
			this.initDetailData(true);
		} else {
			this.initDetailData(false);
		}
	}

	public void initView() {
		this.adapter = new YWSickerCommentListViewAdapter(this, 0, 0,
				commentDataSource);
		this.commentListView = (AppsListView) this
				.findViewById(R.id.commentListView);
		this.commentListView.setAdapter(adapter);
		// Works together with resetListViewHeightBasedOnChildren, which parseJson calls after
		// every comment refresh.
		this.commentListView.setShouldResetHeight(true);

		this.containerScrollView = (ScrollView) AppsUIFactory.defaultFactory()
				.findScrollViewById(this, R.id.containerScrollView);

		this.photoImageView = (AppsCacheImageView) AppsUIFactory
				.defaultFactory()
				.findViewById(this, R.id.photoImageView);
		// Passing this activity registers it as the click listener, which is why initListeners has
		// nothing to do.
		this.photoButton = AppsUIFactory.defaultFactory().findButtonById(this,
				R.id.photoButton, this);
		this.approveButton = AppsUIFactory.defaultFactory().findButtonById(
				this, R.id.approveButton, this);
		this.moreCommentButton = AppsUIFactory.defaultFactory()
				.findButtonById(this, R.id.moreCommentButton, this);
		this.commentButton = AppsUIFactory.defaultFactory().findButtonById(
				this, R.id.commentButton, this);
		this.giveButton = AppsUIFactory.defaultFactory().findButtonById(this,
				R.id.giveButton, this);
		this.collectButton = AppsUIFactory.defaultFactory().findButtonById(
				this, R.id.collectButton, this);
		// The whole panel is clickable, so taps anywhere on it reach onClick.
		this.chatFunctionLayout = AppsUIFactory.defaultFactory()
				.findRelativeLayoutById(this, R.id.chatFunctionLayout, this);
		this.phoneFunctionLayout = AppsUIFactory.defaultFactory()
				.findRelativeLayoutById(this, R.id.phoneFunctionLayout, this);
		this.chatPriceTextView = AppsUIFactory.defaultFactory()
				.findTextViewById(this, R.id.chatPriceTextView);
		this.phonePriceTextView = AppsUIFactory.defaultFactory()
				.findTextViewById(this, R.id.phonePriceTextView);
		this.nameTextView = AppsUIFactory.defaultFactory().findTextViewById(
				this, R.id.nameTextView);
		this.hosTextView = AppsUIFactory.defaultFactory().findTextViewById(
				this, R.id.hosTextView);
		this.depTextView = AppsUIFactory.defaultFactory().findTextViewById(
				this, R.id.depTextView);
		this.cityTextView = AppsUIFactory.defaultFactory().findTextViewById(
				this, R.id.cityTextView);
		this.posTextView = AppsUIFactory.defaultFactory().findTextViewById(
				this, R.id.posTextView);
		this.descTextView = AppsUIFactory.defaultFactory().findTextViewById(
				this, R.id.descTextView);

		ratingView = (AppsRatingView) AppsUIFactory.defaultFactory()
				.findViewById(this, R.id.ratingView);
		phoneIconImageView = AppsUIFactory.defaultFactory().findImageViewById(
				this, R.id.phoneIconImageView);
		phoneTitleTextView = AppsUIFactory.defaultFactory().findTextViewById(
				this, R.id.phoneTitleTextView);
		phoneDescTextView = AppsUIFactory.defaultFactory().findTextViewById(
				this, R.id.phoneDescTextView);

		// roleType is already read in onCreate before initView runs, so the panel text matches the
		// intent value.
		if (roleType == 5) {
			phoneIconImageView.setBackgroundResource(R.drawable.icon_yuye);
			phoneTitleTextView.setText("预约咨询");
			phoneDescTextView.setText("选定时间段与侦探进行面谈咨询");
		} else {
			phoneIconImageView.setBackgroundResource(R.drawable.yiwen_icon_myphone);
			phoneTitleTextView.setText("电话咨询");
			phoneDescTextView.setText("选定时间段与律师进行电话咨询");
		}

	}

	public void initListeners() {

	}

	/**
	 * show decides whether a loading dialog wraps the request; refreshes after actions pass false.
	 */
	public void initDetailData(final boolean show) {
		if (this.params != null) {
			if (show) {
				this.showLoading2(this);
			}
			String id = params.getId();
			// This local map shadows the params field, which is why the id is read on the line
			// before.
			Map<String, String> params = new HashMap<String, String>();
			params.put("id", id);
			params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
			// The cache is read only before the first render. Passing show=true makes parseJson
			// stop the dialog once the cached page is shown, while the network request below is
			// still running; save=false avoids writing the same JSON back.
			if (detailArticle == null) {
				// The cache key is the full URL with id and userId, so each viewer has separate
				// entries.
				final String url = this.httpRequest.toUrl("user/mget.action",
						params);
				String json = AppsCacheManager.defaultManager()
						.getJsonFromCache(this, url, "");
				if (!AppsCommonUtil.stringIsEmpty(json)) {
					parseJson(true, url, json, false);
				}
			}
			// Sent even after a cache hit, so the cache only gives a faster first render.
			this.httpRequest.post(new AppsHttpRequestListener() {

				@Override
				public void httpRequestDidFinish(AppsHttpRequest request,
						String action, String responseData, String key) {
					parseJson(show, request.absoluteUrl, responseData, true);
				}

				@Override
				public void httpRequestDidFail(AppsHttpRequest request,
						String action, String key) {
					// On failure whatever was already rendered stays on screen; only the dialog is
					// closed.
					if (show) {
						YWDoctorDetailActivity.this.stopLoading2();
					}
				}
			}, "user/mget.action", params, "user/mget.action");
		}
	}

	/**
	 * Expects toPageList to return a map whose "obj" entry is a map holding "article" and an
	 * optional "commentList". A missing "obj" throws inside the try and is only printed. Comments
	 * are replaced only when "commentList" is present; otherwise the old ones stay.
	 */
	public void parseJson(final boolean show, final String url,
			final String json, final boolean save) {
		AppsSynCallback.call(new BackgroundCallback() {

			@Override
			public Object callback() {
				Map<String, Object> result = AppsArticle.toPageList(json);
				return result;
			}
		}, new ForegroundCallback() {

			@SuppressWarnings("unchecked")
			@Override
			public void callback(Object obj) {
				if (obj != null) {
					try {
						if (save) {
							// The save runs in its own background callback with no foreground
							// step. It happens once toPageList returns non-null, before the shape
							// below is checked.
							AppsSynCallback.call(new BackgroundCallback() {

								@Override
								public Object callback() {
									AppsCacheManager.defaultManager().save(
											YWDoctorDetailActivity.this, url,
											"", json, 1);
									return null;
								}
							}, null);
						}
						Map<String, Object> result = (Map<String, Object>) obj;
						if (result != null) {
							Map<String, Object> result2 = (Map<String, Object>) result
									.get("obj");
							if (result2.get("article") != null) {
								AppsArticle article = (AppsArticle) result2
										.get("article");
								if (result2.get("commentList") != null) {
									List<AppsArticle> comments = (List<AppsArticle>) result2
											.get("commentList");
									commentDataSource.clear();
									commentDataSource.addAll(comments);
									adapter.notifyDataSetChanged();
									commentListView
											.resetListViewHeightBasedOnChildren();
								}
								updateUI(article, show);
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				// Outside the try, so the dialog closes whether parsing succeeded or threw.
				if (show) {
					YWDoctorDetailActivity.this.stopLoading2();
				}
			}
		});
	}

	/**
	 * A null article is ignored. Otherwise it reveals the content and stores the article, which
	 * also enables the login-gated buttons in onClick.
	 */
	public void updateUI(AppsArticle article, boolean show) {
		if (article != null) {
			this.containerScrollView.setVisibility(View.VISIBLE);
			this.detailArticle = article;
			String id = article.getId();
			String name = article.getName();
			article.getJob();
			String hospitaName = article.getHospitaName();
			String cityId = article.getProvinceName();
			String areaId = article.getCityName();
			String departmentId = article.getDepartmentId();
			// The filtered value is what hosTextView shows; depTextView shows the certificate
			// number instead.
			departmentId = AppsFilter.filterDepartmentByDepartmentId(departmentId);
			String star = article.getStar();
			String pic = article.getPic();
			String desc = article.getGoodAtDetail();
			String chatPrice = article.getTalkPrice();
			String phonePrice = article.getPhonePrice();
			String isFocus = article.getIsFocus();
			String content = article.getContent();
			String certCardNum = article.getCertCardNum();

			this.nameTextView.setText(name);
			this.depTextView.setText("资格证号："+certCardNum);
			this.posTextView.setText(content);
			this.ratingView.setRating(this,
					AppsCommonUtil.objToInt(star, 0));
			// Shows the province name, city name and hospital name joined by single spaces.
			this.cityTextView.setText(cityId + " " + areaId + " "
					+ hospitaName);
			this.hosTextView.setText(departmentId);
			this.descTextView.setText(desc);

			this.photoImageView.startLoadImageByRoundWidth(pic, 0,
					true, null, 0, id);
			// Same test doCollectAction uses to choose between the delete and create endpoints, so
			// the label and the next action agree.
			if (AppsCommonUtil.objToInt(isFocus) > 0) {
				this.collectButton.setText("取消关注");
			} else {
				this.collectButton.setText("关注");
			}
			// An empty price clears the label rather than leaving the text from an earlier render.
			if (!AppsCommonUtil.stringIsEmpty(chatPrice)) {
				this.chatPriceTextView.setText("￥"
						+ AppsCommonUtil.doubleObjToInt(chatPrice, 0) + "元");
			} else {
				this.chatPriceTextView.setText("");
			}

			if (!AppsCommonUtil.stringIsEmpty(phonePrice)) {
				this.phonePriceTextView.setText("￥"
						+ AppsCommonUtil.doubleObjToInt(phonePrice, 0) + "元");
			} else {
				this.phonePriceTextView.setText("");
			}

		}
	}

	@Override
	public void onCancelLoadingDialog() {
		// Cancels only the detail request; a pending follow request keeps running.
		this.httpRequest.cancelRequest();
	}

	@Override
	public void onClick(View v) {
		// Disables the tapped view for 1000 ms so a double tap cannot open a screen twice.
		AppsCommonUtil.disableViewForAWhile(v, 1000);
		// These two branches need no login and pass detailArticle as it is, even before the first
		// load has finished.
		if (v == this.approveButton || v == this.photoButton) {
			Intent intent = new Intent(this,
					YWDoctorApproveDetailActivity.class);
			intent.putExtra("detail", this.detailArticle);
			startActivity(intent);
		} else if (v == this.moreCommentButton) {
			Intent intent = new Intent(this, YWCommentListActivity.class);
			intent.putExtra("detail", this.detailArticle);
			startActivity(intent);
		} else if (v == this.chatFunctionLayout) {// 文字咨询
			// Each gated branch proceeds only when checkLogin returns true and a profile has been
			// loaded.
			if (AppsSessionCenter.checkLogin(this)) {
				if (this.detailArticle != null) {
					Intent intent = new Intent(this,
							YWDoctorDetailBuyFunctionActivity.class);
					intent.putExtra("detail", this.detailArticle);
					intent.putExtra("buyType", 0);// 0 文字 1电话
					intent.putExtra("roleType", this.roleType);
					startActivity(intent);
				}
			}
		} else if (v == this.phoneFunctionLayout) {// 电话咨询
			if (AppsSessionCenter.checkLogin(this)) {
				if (this.detailArticle != null) {
					Intent intent = new Intent(this,
							YWDoctorDetailBuyFunctionActivity.class);
					intent.putExtra("detail", this.detailArticle);
					intent.putExtra("buyType", 1);// 0 文字 1电话
					intent.putExtra("roleType", this.roleType);
					startActivity(intent);
				}
			}
		} else if (v == this.commentButton) {// 评论
			if (AppsSessionCenter.checkLogin(this)) {
				if (this.detailArticle != null) {
					Intent intent = new Intent(this,
							YWCommentAddActivity.class);
					intent.putExtra("detail", this.detailArticle);
					intent.putExtra("roleType", this.roleType);
					// Request code 111 is matched in onActivityResult to reload the profile after
					// a comment is added.
					startActivityForResult(intent, 111);
				}
			}
		} else if (v == this.giveButton) {
			if (AppsSessionCenter.checkLogin(this)) {
				if (this.detailArticle != null) {
					Intent intent = new Intent(this, YWDoctorGiveActivity.class);
					intent.putExtra("detail", this.detailArticle);
					intent.putExtra("roleType", this.roleType);
					startActivity(intent);
				}
			}
		} else if (v == this.collectButton) {// 关注
			if (AppsSessionCenter.checkLogin(this)) {
				if (this.detailArticle != null) {
					this.doCollectAction();
				}
			}
		}
	}

	/**
	 * Toggles following. isCancel comes from detailArticle's isFocus, and a successful call
	 * reloads the detail so isFocus, and with it the next endpoint, flips. The final isCancel lets
	 * the callbacks pick matching messages.
	 */
	public void doCollectAction() {
		if (this.detailArticle != null) {
			if (!actionHttpRequest.isLoading()) {
				String isFocus = this.detailArticle.getIsFocus();
				final boolean isCancel;
				if (AppsCommonUtil.objToInt(isFocus) > 0) {
					isCancel = true;
				} else {
					isCancel = false;
				}
				final String s;
				if (isCancel) {
					s = "fonuson/mdelete.action";
				} else {
					s = "fonuson/mcreate.action";
				}
				// Opened before posting and closed in both the finish and fail paths.
				this.showLoading2(YWDoctorDetailActivity.this, "提交中...");
				Map<String, String> params = new HashMap<String, String>();
				params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
				params.put("fonusUserId", this.detailArticle.getId());
				actionHttpRequest.post(
						new AppsHttpRequestListener() {

							@Override
							public void httpRequestDidFinish(
									AppsHttpRequest request, String action,
									final String responseData, String key) {
								AppsSynCallback
										.call(new BackgroundCallback() {

											@SuppressWarnings("unchecked")
											@Override
											public Object callback() {
												Map<String, Object> article = AppsArticle
														.toPageList(responseData);
												return article;
											}
										}, new ForegroundCallback() {

											@SuppressWarnings({ "unchecked" })
											@Override
											public void callback(Object obj) {
												try {
													if (obj != null) {
														Map<String, Object> result = (Map<String, Object>) obj;
														if (result != null) {
															Map<String, Object> result2 = (Map<String, Object>) result
																	.get("obj");
															AppsArticle article = (AppsArticle) result
																	.get("article");
															int status = AppsCommonUtil
																	.objToInt(article
																			.getStatus());
															// Status 1 updates the label, shows a toast and
															// reloads. Status 2 only shows a message when
															// following, and any other status shows the retry
															// message for the current action.
															if (status == 1) {
																collectButton
																		.setText(isCancel ? "关注"
																				: "取消关注");
																AppsToast.toast(
																		YWDoctorDetailActivity.this,
																		0,
																		isCancel ? "取消成功"
																				: "关注成功");
																YWDoctorDetailActivity.this
																		.initDetailData(false);
															} else if (status == 2) {
																if (!isCancel) {
																	AppsToast
																			.toast(YWDoctorDetailActivity.this,
																					0,
																					"您已关注此人");
																}
															} else {
																AppsToast
																		.toast(YWDoctorDetailActivity.this,
																				0,
																				isCancel ? "取消失败，请重试"
																						: "关注失败，请重试");
															}
														} else {
															AppsToast
																	.toast(YWDoctorDetailActivity.this,
																			0,
																			isCancel ? "取消失败，请重试"
																					: "关注失败，请重试");
														}
													} else {
														AppsToast
																.toast(YWDoctorDetailActivity.this,
																		0,
																		isCancel ? "取消失败，请重试"
																				: "关注失败，请重试");
													}
												} catch (Exception ex) {
													ex.printStackTrace();
												}
												YWDoctorDetailActivity.this
														.stopLoading2();
											}
										});
							}

							@Override
							public void httpRequestDidFail(
									AppsHttpRequest request, String action,
									String key) {
								// A network failure shows one generic retry message for either
								// action.
								YWDoctorDetailActivity.this.stopLoading2();
								AppsToast
										.toast(YWDoctorDetailActivity.this, 0,
												"操作失败，请重试");
							}
						}, s, params, s);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK return from the comment screen, request code 111, triggers a reload,
		// and it runs without a dialog.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 111:
				initDetailData(false);
				break;

			default:
				break;
			}
		}
	}
}
