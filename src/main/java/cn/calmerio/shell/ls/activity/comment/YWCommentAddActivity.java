/*
 * Lets the user rate someone from one to five stars, write a review and post it to
 * comment/mcreate.action. onCreate reads the role type, the "detail" article and the chat flag
 * from the intent extras. initView wires the star buttons and sets the hint. onClick records the
 * star count and checks the text before a confirm dialog calls submitRequest. The response is
 * parsed off the main thread and handled by status: 1 is success, 2 means already reviewed, and
 * anything else shows a retry toast. After a success that came from a chat, the user may go to the
 * reward screen, and its OK result is passed back through onActivityResult before this screen
 * finishes.
 */
package cn.calmerio.shell.ls.activity.comment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import apps.activity.base.AppsRootActivity;
import apps.common.AppsFilter;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsPxUtil;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsRatingView;
import apps.views.AppsToast;
import apps.views.CustomDialog;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.activity.doctor.sicker.YWDoctorGiveActivity;

import java.util.HashMap;
import java.util.Map;

public class YWCommentAddActivity extends AppsRootActivity implements View.OnClickListener {
	private Button submitButton;
	private Button ratingButton1;
	private Button ratingButton2;
	private Button ratingButton3;
	private Button ratingButton4;
	private Button ratingButton5;
	private AppsRatingView ratingView;
	private TextView ratingTextView;
	private EditText descEditText;
	/**
	 * Star count sent as "star". It stays 3 when no star button is tapped, and each star button
	 * overwrites it.
	 */
	private int currentRating = 3;
	/**
	 * Article from the "detail" extra, left null if the extra is absent. submitRequest reads it
	 * through this.params because a local map there has the same name.
	 */
	private AppsArticle params = null;
	private boolean isFromChat = false;//是否来自聊天界面
	/**
	 * Passed to AppsFilter.filterRoleName for each role word shown on screen, and forwarded to the
	 * reward screen; it defaults to 1 when the extra is missing.
	 */
	private int roleType=1;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_comment_add);
		if (getIntent().getExtras() != null) {
			//角色类型
			if(getIntent().getExtras().get("roleType")!=null){
				// The extras are cast directly, so "roleType" must be an Integer and "isFromChat"
				// a Boolean.
				roleType = (Integer)getIntent().getExtras().get("roleType");
			}
			if (getIntent().getExtras().get("detail") != null) {
				params = (AppsArticle) getIntent().getExtras().get("detail");
			}
			if (getIntent().getExtras().get("isFromChat") != null) {
				isFromChat = (Boolean) getIntent().getExtras().get("isFromChat");
			}
		}
		
		super.setNavigationBarTitle("我要评价");
		super.initBackListener(false);
		
		// initView runs after the extras are read, because the hint text depends on roleType.
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * 1、加载UI
	 */
	private void initView(){
		ratingButton1 = AppsUIFactory.defaultFactory().findButtonById(this, R.id.ratingButton1, this);
		ratingButton2 = AppsUIFactory.defaultFactory().findButtonById(this, R.id.ratingButton2, this);
		ratingButton3 = AppsUIFactory.defaultFactory().findButtonById(this, R.id.ratingButton3, this);
		ratingButton4 = AppsUIFactory.defaultFactory().findButtonById(this, R.id.ratingButton4, this);
		ratingButton5 = AppsUIFactory.defaultFactory().findButtonById(this, R.id.ratingButton5, this);
		ratingTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.ratingTextView);
		descEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.descEditText);
		submitButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.submitButton, this);
		
		ratingView = (AppsRatingView) AppsUIFactory.defaultFactory().findViewById(this, R.id.ratingView);
		ratingView.setRatingSize(new int[]{AppsPxUtil.dip2px(this, 30), AppsPxUtil.dip2px(this, 30)});
		
		descEditText.setHint("您的评价是对"+AppsFilter.filterRoleName(roleType)+"最大的支持，200以内...");
	}

	@Override
	public void onClick(View v) {
		if(v == submitButton){
			// Disables the submit button for 1000 ms so a quick double tap cannot open two confirm
			// dialogs.
			AppsCommonUtil.disableViewForAWhile(v, 1000);
			
			String desc = descEditText.getText().toString();
			if(AppsCommonUtil.stringIsEmpty(desc)){
				AppsToast.toast(this, "请给"+AppsFilter.filterRoleName(roleType)+"评价一下吧");
			}else if(AppsCommonUtil.getWordCount(desc)>200){
				AppsToast.toast(this, "评论内容不能超过200个字哦");
			}else{
				
				CustomDialog.Builder builder = new CustomDialog.Builder(this);
				builder.setTitle(R.string.prompt);
				builder.setMessage("确认提交？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Only the confirm button sends the request; cancelling just closes the
						// dialog and leaves the form as it is.
						submitRequest();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		}else if(v == ratingButton1){
			// Each star button sets currentRating to its own number n, gives the first n buttons
			// pingfeng_xing2 and the rest pingfeng_xing1, and shows a label. For example, tapping
			// button 2 gives buttons 1–2 xing2, buttons 3–5 xing1, and the label "一般".
			currentRating = 1;
			ratingButton1.setBackgroundResource(R.drawable.pingfeng_xing2);
			ratingButton2.setBackgroundResource(R.drawable.pingfeng_xing1);
			ratingButton3.setBackgroundResource(R.drawable.pingfeng_xing1);
			ratingButton4.setBackgroundResource(R.drawable.pingfeng_xing1);
			ratingButton5.setBackgroundResource(R.drawable.pingfeng_xing1);
			ratingTextView.setText("不满意");
		}else if(v == ratingButton2){
			currentRating = 2;
			ratingButton1.setBackgroundResource(R.drawable.pingfeng_xing2);
			ratingButton2.setBackgroundResource(R.drawable.pingfeng_xing2);
			ratingButton3.setBackgroundResource(R.drawable.pingfeng_xing1);
			ratingButton4.setBackgroundResource(R.drawable.pingfeng_xing1);
			ratingButton5.setBackgroundResource(R.drawable.pingfeng_xing1);
			ratingTextView.setText("一般");
		}else if(v == ratingButton3){
			currentRating = 3;
			ratingButton1.setBackgroundResource(R.drawable.pingfeng_xing2);
			ratingButton2.setBackgroundResource(R.drawable.pingfeng_xing2);
			ratingButton3.setBackgroundResource(R.drawable.pingfeng_xing2);
			ratingButton4.setBackgroundResource(R.drawable.pingfeng_xing1);
			ratingButton5.setBackgroundResource(R.drawable.pingfeng_xing1);
			ratingTextView.setText("满意");
		}else if(v == ratingButton4){
			currentRating = 4;
			ratingButton1.setBackgroundResource(R.drawable.pingfeng_xing2);
			ratingButton2.setBackgroundResource(R.drawable.pingfeng_xing2);
			ratingButton3.setBackgroundResource(R.drawable.pingfeng_xing2);
			ratingButton4.setBackgroundResource(R.drawable.pingfeng_xing2);
			ratingButton5.setBackgroundResource(R.drawable.pingfeng_xing1);
			ratingTextView.setText("比较满意");
		}else if(v == ratingButton5){
			currentRating = 5;
			ratingButton1.setBackgroundResource(R.drawable.pingfeng_xing2);
			ratingButton2.setBackgroundResource(R.drawable.pingfeng_xing2);
			ratingButton3.setBackgroundResource(R.drawable.pingfeng_xing2);
			ratingButton4.setBackgroundResource(R.drawable.pingfeng_xing2);
			ratingButton5.setBackgroundResource(R.drawable.pingfeng_xing2);
			ratingTextView.setText("非常满意");
		}
	}
	

	/**
	 * 提交评论
	 */
	public void submitRequest(){
		// A tap while a request is still loading is ignored, so only one review post is in flight
		// at a time.
		if(!httpRequest.isLoading()){
			showLoading2(this, "提交中...");
			Map<String, String> params = new HashMap<String, String>();
			// From a chat the article is a consultation, so the doctor's id comes from
			// getDoctorId; otherwise the article's own id is used.
			params.put("doctorUserId", isFromChat ? this.params.getDoctorId() : this.params.getId());
			params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
			params.put("star", currentRating+"");
			params.put("content", descEditText.getText().toString());
			// consultId is sent only for a consultation from the chat; a profile's id is the lawyer's.
			if(isFromChat && !(AppsCommonUtil.stringIsEmpty(this.params.getId()))){
				params.put("consultId", this.params.getId());
			}
			httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
				@Override
				public void httpRequestDidFinish(AppsHttpRequest request, String action, String responseData, String key) {
					final String json = responseData;
					AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
						@Override
						public Object callback() {
							// JSON parsing runs in the background callback; the foreground
							// callback below receives the returned map, or null.
							Map<String, Object> article = AppsArticle.toPageList(json);
							return article;
						}
					}, new AppsSynCallback.ForegroundCallback() {
						@Override
						public void callback(Object obj) {
							try {
								if (obj != null) {
									Map<String, Object> result = (Map<String, Object>) obj;
									AppsArticle article = (AppsArticle) result.get("article");
									// The status is read from the "article" entry of the parsed
									// map; if that entry is missing this line throws, the catch
									// below takes it, and only stopLoading2 runs.
									int status = AppsCommonUtil.objToInt(article.getStatus());
									if (status == 1) {
										if(!isFromChat){
											showBackResultAlert("提交成功");
										}else{
											CustomDialog.Builder builder = new CustomDialog.Builder(YWCommentAddActivity.this);
											builder.setTitle(R.string.prompt);
											// With currentRating 3 or more the message adds a
											// clause about the good review; a 2-star review, for
											// example, gets only the thank-you and the reward
											// prompt.
											builder.setMessage("评价提交成功，"+(currentRating >= 3 ? "您对该"+AppsFilter.filterRoleName(roleType)+"给予了好评，" : "")+"为了表达您的心意，支付一定的服务费用给该"+AppsFilter.filterRoleName(roleType)+"吧？\n");
											builder.setPositiveButton("去打赏Ta", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
													
													// A new article carrying the doctor's name, id and
													// picture is handed to the reward screen, rather
													// than the consultation article itself.
													AppsArticle article = new AppsArticle();
													article.setName(YWCommentAddActivity.this.params.getDoctorName());
													article.setId(YWCommentAddActivity.this.params.getDoctorId());
													article.setPic(YWCommentAddActivity.this.params.getDoctorPic());
													
													Intent intent = new Intent(YWCommentAddActivity.this,YWDoctorGiveActivity.class);
													intent.putExtra("detail", article);
													intent.putExtra("isFromComment", true);
													intent.putExtra("roleType", roleType);
													// Request code 111 is matched in onActivityResult,
													// which finishes this screen once the reward screen
													// returns OK.
													startActivityForResult(intent, 111);
												}
											});
											builder.setNegativeButton("待会再去", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
													// Returns RESULT_OK with the launching intent, so
													// the caller sees the review as done even when no
													// reward is given.
													setResult(RESULT_OK,getIntent());
													finish();
												}
											});
											builder.create().show();
										}
									}else if(status == 2){
										if(!isFromChat){
											showBackAlert("您已对"+AppsFilter.filterRoleName(roleType)+"评论过了，感谢您的支持！");
										}else{
											showBackResultAlert("您已对"+AppsFilter.filterRoleName(roleType)+"评论过了，感谢您的支持！");
										}
									}else{
										AppsToast.toast(YWCommentAddActivity.this, 0, "提交失败，请重试");
									}
								} else {
									AppsToast.toast(YWCommentAddActivity.this, 0, "提交失败，请重试");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Runs after the try/catch, so the loading dialog is closed on every
							// outcome, including a parse error.
							stopLoading2();
						}
					});
				}
				@Override
				public void httpRequestDidFail(AppsHttpRequest request,String action, String key) {
					// A network failure leaves the form filled, so the user can submit again.
					stopLoading2();
					AppsToast.toast(YWCommentAddActivity.this, 0, "操作失败，请重试");
				}
			}, "comment/mcreate.action", params,"comment/mcreate.action");
		}
	}

	@Override
	public void onCancelLoadingDialog2() {
		// Dismissing the loading dialog cancels the pending post through httpRequest.
		httpRequest.cancelRequest();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for request 111 closes this screen; any other result leaves the user
		// here, with the review already saved.
		if(resultCode == RESULT_OK && requestCode == 111){
			setResult(RESULT_OK,getIntent());
			finish();
		}
	}
	
}
