/*
 * Lets the user write a short comment on a post, which may start with a prefilled mention, and
 * posts it to comment/mcreate.action with the post's id. onCreate reads the "detail" article and
 * the "atSomeOne" text. initView fills and focuses the text, and initListener routes the send
 * button to submit. submit checks the length before submitComment makes the request. On status 1
 * the content goes back to the caller in the result intent with RESULT_OK; back and cancel close
 * the screen without setting a result.
 */
package cn.calmerio.shell.ls.activity.comment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import apps.activity.base.AppsRootActivity;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsToast;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 快捷评论
 */
public class YWCommentEditActivity extends AppsRootActivity{
	private Button commentSendButton;
	private Button commentCancelButton;
	private TextView commentContentTextView;
	private AppsArticle params=null;
	/**
	 * Mention text to prefill; the empty default means the field starts blank and is not focused.
	 */
	private String atSomeOne="";
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// Must run before the content view is set, since Android refuses window features requested
		// after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_edit);
		
		if (getIntent().getExtras()!=null) {
			if (getIntent().getExtras().get("detail") != null) {
				params = (AppsArticle) getIntent().getExtras().get("detail");
			}
			
			if (getIntent().getExtras().get("atSomeOne") != null) {
				atSomeOne = (String) getIntent().getExtras().get("atSomeOne");
			}
		}
		
		this.initView();
		this.initListener();
	}

	//初始化视图
	public void initView() {
		commentSendButton = AppsUIFactory.defaultFactory().findButtonById(YWCommentEditActivity.this, R.id.commentSendButton);
		commentCancelButton = AppsUIFactory.defaultFactory().findButtonById(YWCommentEditActivity.this, R.id.commentCancelButton); 
		commentContentTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.commentContentTextView);
		
		if(!AppsCommonUtil.stringIsEmpty(atSomeOne)){
			commentContentTextView.setText(atSomeOne);
			String text = commentContentTextView.getText().toString();
			CharSequence t = commentContentTextView.getText();
			if (t instanceof Spannable) {
				Spannable spanText = (Spannable) t;
				// Moves the cursor to the end of the prefilled mention so typing continues after
				// it; the Spannable check skips this when the text buffer does not support a
				// selection.
				Selection.setSelection(spanText, text.length());
			}
			commentContentTextView.setCursorVisible(true);
			commentContentTextView.requestFocus();
		}
	}
	
	public void initListener() {
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				if (v == commentSendButton) {
					//防止重复点击
					AppsCommonUtil.disableViewForAWhile(v, 1000);
					submit();
				}else if(v == commentCancelButton){
					// Cancel finishes at once without calling setResult, so the caller gets
					// RESULT_CANCELED.
					finish();
				}
			}
		};
		commentCancelButton.setOnClickListener(listener);
		commentSendButton.setOnClickListener(listener);
	}

	/**
	 * 提交评论
	 */
	public void submit() {
		String comment = commentContentTextView.getText().toString();
		if (AppsCommonUtil.stringIsEmpty(comment)) {
			AppsToast.toast(this, 0, "请填写评论内容");
		}else{
			// The 100 limit counts the whole text, including any prefilled mention.
			if(AppsCommonUtil.getWordCount(comment)>100){
				AppsToast.toast(this, 0, "评论内容不能超过100字哦");
			}else{
				submitComment(comment);
			}
		}
	}
	
	/**
	 * 发表评论
	 * @param content  评论内容
	 */
	public void submitComment(final String content){
		// While a request is loading, another send is ignored.
		if(!httpRequest.isLoading()){
			showLoading2(this, "提交中...");
			
			Map<String, String> params = new HashMap<String, String>();
			// Requires the "detail" extra, since the post id comes from that article.
			params.put("postId", this.params.getId());
			params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
			params.put("content", content);
			httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
				@Override
				public void httpRequestDidFinish(AppsHttpRequest request, String action, String responseData, String key) {
					final String json = responseData;
					AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
						@Override
						public Object callback() {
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
									int status = AppsCommonUtil.objToInt(article.getStatus());
									if (status == 1) {
										
										// Hides the keyboard tied to the text view's window before
										// the activity finishes.
										AppsCommonUtil.hideKeyboard(YWCommentEditActivity.this, commentContentTextView.getWindowToken());
										
										AppsToast.toast(YWCommentEditActivity.this, 0, "发表成功");
										Intent intent = getIntent();
										// The sent text goes back under "content" in the launching
										// intent, so the caller can read what was posted.
										intent.putExtra("content", content);
										setResult(RESULT_OK, intent);
										finish();
									} else {
										AppsToast.toast(YWCommentEditActivity.this, 0, "发表失败");
									}
								} else {
									AppsToast.toast(YWCommentEditActivity.this, 0, "发表失败");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Reached on every outcome, so the loading dialog does not stay up
							// after a response.
							stopLoading2();
						}
					});
				}
				@Override
				public void httpRequestDidFail(AppsHttpRequest request,String action, String key) {
					stopLoading2();
					AppsToast.toast(YWCommentEditActivity.this, 0, "操作失败，请检查网络");
				}
			}, "comment/mcreate.action", params,"comment/mcreate.action");
		}
	}

	public void CommentEditDone() {
		// Closes the screen 250 ms later instead of at once; no result is set, so the caller gets
		// RESULT_CANCELED.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 250);
	}
	
	@Override
	public void onBackPressed(){
		// Back skips super.onBackPressed, so only the delayed finish in CommentEditDone closes the
		// screen.
		CommentEditDone();
	}
}
