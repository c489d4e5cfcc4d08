/*
 * Lets the user add a new family-record diary entry, or edit an existing one, made of a date, a
 * text and an optional photo. The "detail" extra switches the screen into edit mode, and the
 * "family" extra supplies the family id sent with the entry. onCreate reads these extras, then
 * initView and initData fill the form. Submitting validates the form and posts it to a create or
 * update action, parses the reply off the main thread, and hands the saved entry back to the
 * caller. A photo flows from a menu screen to capture or selection, then through didSelectImage
 * and uploadFile, and finally uploadDidSuccess stores its path for the next submit.
 */
package cn.calmerio.shell.ls.activity.usercenter.sicker;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.activity.base.AppsBrowsePhotoActivity;
import apps.activity.base.AppsRootActivity;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsDateUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsLog;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsCacheImageView;
import apps.views.AppsToast;
import apps.views.CustomDialog;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.activity.menu.YWMenuActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class YWUserCenterFamilyRecordAddActivity extends AppsRootActivity implements View.OnClickListener {

    private TextView dateEditText;
    private RelativeLayout dateLayout;
    private EditText descEditText;
    private Button submitButton;
    private RelativeLayout uploadLayout;
    private AppsCacheImageView uploadImageView;

    /**
     * The entry being edited. When non-null, its id is sent as "id" and the screen is in edit
     * mode.
     */
    private AppsArticle detailArticle = null;
    /**
     * Optional family entry. Only its id is used, sent as "familyId".
     */
    private AppsArticle familyArticle = null;
    private boolean isEditing = false;
    /**
     * Path of the current photo, where empty means no photo. It is set from the edited entry or
     * from an upload, and always sent as "pic".
     */
    private String currentPhotoLink = "";

    /**
     * Built for today in initView, then rebuilt in initData from the edited entry's date so the
     * picker opens on that day.
     */
    private DatePickerDialog datePickerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_usercenter_family_record_add);

        // Both extras are optional, and the intent may carry no extras at all, in which case a
        // blank new entry is created.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().get("detail") != null) {
                detailArticle = (AppsArticle) getIntent().getExtras().get("detail");
            }
            if (getIntent().getExtras().get("family") != null) {
                familyArticle = (AppsArticle) getIntent().getExtras().get("family");
            }
            // Only "detail" decides edit mode; a "family" extra alone still creates a new entry.
            if (detailArticle != null) {
                isEditing = true;
            }
        }
        super.setNavigationBarTitle(isEditing ? "修改档案日记" : "添加档案日记");
        super.initBackListener(false);

        this.initView();
        this.initData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Views registered with this as listener (submit, date row, upload row and photo) all route
     * their taps to onClick.
     */
    private void initView() {
        dateEditText = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.dateEditText);
        descEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.descEditText);
        submitButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.submitButton, this);
        dateLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.dateLayout, this);
        uploadLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.uploadLayout, this);
        uploadImageView = (AppsCacheImageView) AppsUIFactory.defaultFactory().findViewById(this,
                R.id.uploadImageView, this);

        // Defaults the picker to the current day. Each Calendar.getInstance call reads the clock
        // separately.
        datePickerDialog = new DatePickerDialog(this, dateListener, Calendar.getInstance().get(Calendar.YEAR),
                Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Does anything only in edit mode, and must run after initView because it writes into the
     * views and replaces the picker.
     */
    public void initData() {
        if (detailArticle != null) {
            String dateStr = detailArticle.getDate();
            String desc = detailArticle.getContent();
            String pic = detailArticle.getPic();
            dateEditText.setText(dateStr);
            descEditText.setText(desc);
            currentPhotoLink = pic;
            uploadImageView.startLoadImage(currentPhotoLink, 0, true);
            Calendar mycalendar = Calendar.getInstance();
            // If the stored date does not parse as yyyy-MM-dd, date is null and the picker keeps
            // today's date.
            Date date = AppsDateUtil.getDateFromString(dateStr, "yyyy-MM-dd");
            if (date != null) {
                mycalendar.setTime(date);
            }
            datePickerDialog = new DatePickerDialog(this, dateListener, mycalendar.get(Calendar.YEAR),
                    mycalendar.get(Calendar.MONTH), mycalendar.get(Calendar.DAY_OF_MONTH));
        }
    }

    @Override
    public void onClick(View v) {
        // Checks run in order (date, then text, then length), and the first failure shows a toast
        // and stops the submit.
        if (v == submitButton) {
            String dateText = dateEditText.getText().toString();
            String desc = descEditText.getText().toString();
            if (AppsCommonUtil.stringIsEmpty(dateText)) {
                AppsToast.toast(this, "请选择记录时间");
            } else {
                if (AppsCommonUtil.stringIsEmpty(desc)) {
                    AppsToast.toast(this, "请填写档案日记或咨询体会");
                } else {
                    // Text longer than 200 as counted by AppsCommonUtil.getWordCount is rejected
                    // before any request.
                    if (AppsCommonUtil.getWordCount(desc) > 200) {
                        AppsToast.toast(this, "内容不能超过200个字");
                    } else {
                        this.submitRequest();
                    }
                }
            }
        } else if (v == dateLayout) {
            datePickerDialog.show();
        } else if (v == uploadLayout) {
            // Request code 2 and menu type 2 match the branch handled in onActivityResult.
            Intent intent = new Intent(this, YWMenuActivity.class);
            intent.putExtra("type", 2);
            intent.putExtra("title", "选择操作");
            startActivityForResult(intent, 2);
        } else if (v == uploadImageView) {
            // With a photo, tapping it opens the browser for that single path; without one, it
            // opens the same capture menu as the upload row.
            if (!AppsCommonUtil.stringIsEmpty(currentPhotoLink)) {
                String urls = currentPhotoLink;
                Intent intent = new Intent(this, AppsBrowsePhotoActivity.class);
                intent.putExtra("urls", urls);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, YWMenuActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("title", "选择操作");
                startActivityForResult(intent, 2);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2 with RESULT_OK is handled. Index 0 takes a photo and 1 selects one,
        // both at 320 by 320, and any other index does nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            Integer index = (Integer) data.getExtras().get("index");
            if (index == 0) {
                this.doTakePhoto(320, 320);
            } else if (index == 1) {
                this.doSelectPhoto2(320, 320);
            }

        }
    }

    /**
     * Ignored while a request is loading, so repeated taps cannot post twice. It builds the
     * request params and a matching local entry that is later returned to the caller.
     */
    public void submitRequest() {
        if (!this.httpRequest.isLoading()) {
            showLoading2(this, "提交中...");

            Map<String, String> params = new HashMap<String, String>();
            params.put("date", dateEditText.getText().toString());
            params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
            params.put("content", descEditText.getText().toString());
            if (detailArticle != null) {
                params.put("id", detailArticle.getId());
            }
            if (familyArticle != null) {
                params.put("familyId", familyArticle.getId());
            }
            // Sent even when empty, so editing can clear or keep the photo as the form shows it.
            params.put("pic", currentPhotoLink);

            // Built from the form rather than the server reply, so the caller receives exactly
            // what was submitted.
            final AppsArticle resultArticle = new AppsArticle();
            resultArticle.setDate(dateEditText.getText().toString());
            resultArticle.setContent(descEditText.getText().toString());
            resultArticle.setUserId(AppsSessionCenter.getCurrentMemberId(this));
            resultArticle.setPic(currentPhotoLink);
            if (detailArticle != null) {
                resultArticle.setId(detailArticle.getId());
            }
            if (familyArticle != null) {
                resultArticle.setFamilyId(familyArticle.getId());
            }

            // Edit mode posts to the update action, otherwise to the create action; the same
            // string is also passed as the request key.
            String actionUrl = "";
            if (isEditing) {
                actionUrl = "flog/mupdate.action";
            } else {
                actionUrl = "flog/mcreate.action";
            }

            this.httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {

                @Override
                public void httpRequestDidFinish(AppsHttpRequest request, String action,
                        String responseData, String key) {

                    final String json = responseData;
                    // Parsing runs in the background callback and its result is handled in the
                    // foreground callback.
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
                                    // Status 1 is the only success value; any other status, or a
                                    // null parse result, shows a failure toast.
                                    if (AppsCommonUtil.objToInt(article.getStatus()) == 1) {
                                        // A newly created record takes its id from the nested response object
                                        if (AppsCommonUtil.stringIsEmpty(resultArticle.getId())) {
                                            // Only on create is resultArticle's id empty, because
                                            // detailArticle was null when the params were built.
                                            Map<String, Object> result2 = (Map<String, Object>) result.get("obj");
                                            if (result2.get("article") != null) {
                                                AppsArticle nestedArticle = (AppsArticle) result2.get("article");
                                                resultArticle.setId(nestedArticle.getId());
                                            }
                                        }
                                        showBackResultAlert(isEditing ? "保存成功" : "添加成功", resultArticle);
                                    } else {
                                        AppsToast.toast(YWUserCenterFamilyRecordAddActivity.this, 0, (isEditing ? "保存"
                                                : "添加") + "失败，请重试");
                                    }
                                } else {
                                    AppsToast.toast(YWUserCenterFamilyRecordAddActivity.this, 0, (isEditing ? "保存" : "添加")
                                            + "失败，请重试");
                                }
                            } catch (Exception ex) {
                                // Any exception here, such as a missing article in the result, is
                                // only printed; no toast is shown, but loading still stops below.
                                ex.printStackTrace();
                            }

                            // Runs after success, failure or an exception, so the loading dialog
                            // never stays open after a reply.
                            stopLoading2();
                        }
                    });
                }

                @Override
                public void httpRequestDidFail(AppsHttpRequest request, String action,
                        String key) {
                    stopLoading2();
                    AppsToast.toast(YWUserCenterFamilyRecordAddActivity.this, 0, "操作失败，请重试");
                }

            }, actionUrl, params, actionUrl);

        }
    }

    /**
     * The dialog cannot be cancelled, so the user must press confirm. Confirming puts the saved
     * entry into the launching intent as "detail", returns RESULT_OK and closes the screen.
     */
    public void showBackResultAlert(String msg, final AppsArticle article) {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.prompt);
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = getIntent();
                intent.putExtra("detail", article);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        CustomDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onCancelLoadingDialog2() {
        // Dismissing the loading dialog aborts the in-flight submit.
        this.httpRequest.cancelRequest();
    }

    /**
     * monthOfYear is zero-based, so 1 is added, and month and day are zero-padded to two digits.
     * For example, monthOfYear 8 and dayOfMonth 7 give "-09-07" after the year, matching the
     * yyyy-MM-dd format parsed in initData.
     */
    private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker dp, int yearValue, int monthOfYear, int dayOfMonth) {
            dateEditText.setText(new StringBuilder(String.valueOf(yearValue)).append("-")
                    .append(((monthOfYear + 1) < 10) ? ("0" + (monthOfYear + 1)) : (monthOfYear + 1)).append("-")
                    .append((dayOfMonth < 10) ? ("0" + dayOfMonth) : dayOfMonth).toString());
        }
    };

    @Override
    public void didSelectImage(Bitmap bitmap, String localPath) {
        AppsLog.e("====", localPath + " |");
        // The chosen image is uploaded at once; the form only changes when the upload succeeds.
        this.uploadFile(localPath, "0", "");
    }

    @Override
    public void uploadDidSuccess(String uploadPath, String key) {
        // Shows the uploaded photo and stores its path, which the next submit sends as "pic".
        uploadImageView.startLoadImage(uploadPath, 0, true);
        currentPhotoLink = uploadPath;
    }
}
