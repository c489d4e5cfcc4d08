/*
 * Collects a contact phone and a message and posts them to feedback/mcreate.action. An optional
 * AppsArticle passed as the "detail" extra switches the screen into complaint mode. In that mode
 * it changes the title, hint, prompts and success message, and adds the article's doctor id to the
 * request. The submit button checks the phone and the content before calling submit, while a text
 * watcher keeps the content within MAX_NUM counted words and updates the counter. A reply whose
 * article has status 1 leads to done, whose dialog then closes the activity.
 */
package cn.calmerio.shell.ls.activity.usercenter.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import apps.activity.base.AppsRootActivity;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsToast;
import apps.views.CustomDialog;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;

import java.util.HashMap;
import java.util.Map;

public class YWUserCenterFeedbackActivity extends AppsRootActivity {
    private EditText phoneEditText;
    private EditText contentEditText;
    private TextView countTextView;
    /**
     * Set from the "detail" extra in onCreate and only read afterwards. Whether it is null selects
     * complaint or feedback mode for every text and for the request parameters.
     */
    private AppsArticle params = null;

    /**
     * Upper bound on the count returned by AppsCommonUtil.getWordCount, enforced both while typing
     * and again in submit.
     */
    private static final int MAX_NUM = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usercenter_feedback);

        // Either the extras bundle or the "detail" entry may be absent; in both cases params stays
        // null and the screen stays in feedback mode.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().get("detail") != null) {
                params = (AppsArticle) getIntent().getExtras().get("detail");
            }
        }

        super.initBackListener(false);

        if (params != null) {
            this.setNavigationBarTitle("我要投诉");
        } else {
            this.setNavigationBarTitle("意见反馈");
        }


        // initView has to run before initListener, because the listeners use contentEditText,
        // which initView assigns.
        this.initView();
        this.initListener();
    }

    public void initView() {
        phoneEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.phoneEditText);
        contentEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.contentEditText);
        countTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.countTextView);

        this.contentEditText.setHintTextColor(getResources().getColor(R.color.lightGray));
        if (params != null) {
            this.contentEditText.setHint("请填写您的投诉理由！");
        } else {
            this.contentEditText.setHint("请留下宝贵建议和意见，帮助我们不断提升！");
        }
    }

    public void initListener() {

        AppsUIFactory.defaultFactory().findButtonById(this, R.id.submitButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disables the tapped button for 1000 ms against repeated taps; submit also
                // ignores calls while a request is still loading.
                AppsCommonUtil.disableViewForAWhile(v, 1000);
                String phone = phoneEditText.getText().toString();
                // The phone is checked for emptiness only here; submit itself re-checks just the
                // content.
                if (AppsCommonUtil.stringIsEmpty(phone)) {
                    showAlert("请填写联系电话");
                } else {
                    String content = contentEditText.getText().toString();
                    if (AppsCommonUtil.stringIsEmpty(content)) {
                        showAlert(params != null ? "请填写您的投诉理由" : "请填写您的意见或建议");
                    } else {
                        submit();
                    }
                }
            }
        });


        this.contentEditText.addTextChangedListener(new TextWatcher() {
            // Holds the text as last reported by onTextChanged, which runs before
            // afterTextChanged, so afterTextChanged measures the full new text.
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {


                selectionStart = contentEditText.getSelectionStart();
                selectionEnd = contentEditText.getSelectionEnd();

                // Counts with getWordCount rather than length(), so the limit is in counted words;
                // for example 201 counted words exceed MAX_NUM of 200 and trigger the trim below.
                int length = AppsCommonUtil.getWordCount(temp.toString());

                // Over the limit, this deletes from one character before the cursor to the
                // selection end. It then sets the shortened text back and restores the saved
                // selection end, capped at the new length. setText runs this watcher again on the
                // shortened text.
                if (length > MAX_NUM) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    contentEditText.setText(s);
                    contentEditText.setSelection(Math.min(tempSelection, contentEditText.getText().length()));

                }

                // Recounted from the field itself, so after a trim the counter shows the shortened
                // text's count, such as 200 rather than 201.
                int num = AppsCommonUtil.getWordCount(contentEditText.getText().toString());
                countTextView.setText("已输入" + num + "字");
            }
        });

    }

    public void submit() {
        // A tap while the previous post is still loading does nothing.
        if (!httpRequest.isLoading()) {
            AppsCommonUtil.hideKeyboard(this, contentEditText.getWindowToken());

            String phone = phoneEditText.getText().toString();
            String content = contentEditText.getText().toString();
            if (AppsCommonUtil.stringIsEmpty(content)) {
                AppsToast.toast(this, 0, params != null ? "请填写您的投诉理由" : "请填写您的意见或建议");
            } else if (AppsCommonUtil.getWordCount(content) > MAX_NUM) {
                AppsToast.toast(this, 0, "内容不能超过" + MAX_NUM + "个字哦");
            } else {
                showLoading2(this, "提交中...");

                // This local map shadows the params field, so the field is reached as this.params
                // below, where it decides whether doctorId is sent.
                Map<String, String> params = new HashMap<String, String>();
                params.put("phone", phone);
                params.put("content", content);
                params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
                if (this.params != null) {
                    params.put("doctorId", this.params.getDoctorId());
                }

                httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
                    @Override
                    public void httpRequestDidFinish(AppsHttpRequest request, String action, String responseData, String key) {
                        final String json = responseData;

                        // AppsArticle.toPageList parses the reply in the background callback, and
                        // its result is examined in the foreground callback.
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
                                        @SuppressWarnings("unchecked")
                                        Map<String, Object> result = (Map<String, Object>) obj;
                                        AppsArticle article = (AppsArticle) result.get("article");
                                        // Only status 1 counts as success. A null article counts
                                        // as a failure.
                                        if (article != null && AppsCommonUtil.objToInt(article.getStatus()) == 1) {
                                            done();
                                        } else {
                                            AppsToast.toast(YWUserCenterFeedbackActivity.this, 0, "提交失败，请重试");
                                        }
                                    } else {
                                        AppsToast.toast(YWUserCenterFeedbackActivity.this, 0, "提交失败，请重试");
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                // Runs after success, after either failure toast and after a
                                // caught exception, so every foreground outcome closes the
                                // indicator opened by showLoading2.
                                stopLoading2();
                            }
                        });

                    }

                    @Override
                    public void httpRequestDidFail(AppsHttpRequest request, String action, String key) {
                        stopLoading2();
                        AppsToast.toast(YWUserCenterFeedbackActivity.this, 0, "操作失败，请检查网络");
                    }
                }, "feedback/mcreate.action", params, "feedback/mcreate.action");
            }
        }
    }


    public void done() {

        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.prompt);
        builder.setMessage(params != null ? "提交成功，我们将会及时处理！" : "提交成功，感谢您的反馈！");
        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses the dialog and then finishes the activity, leaving the form after a
                // successful submission.
                dialog.dismiss();
                finish();
            }
        });
        builder.create().show();

    }
}
