/*
 * Lets the user add a new schedule entry or edit an existing one, then saves it and sets or clears
 * its reminder alarm. A "detail" extra of type EventArticle switches the screen into edit mode,
 * and initData copies that entry into the fields. The user picks a time from a wheel dialog and
 * toggles the reminder switch. Submitting validates the input and asks for confirmation before
 * submitRequest saves the entry through AppsEventDaoService and schedules or cancels the alarm
 * under the saved id. A final non-cancelable dialog returns the entry under "result" with
 * RESULT_OK. Entries opened with key1 "FromAlarm" clear notifications and handle Back differently.
 */
package cn.calmerio.shell.ls.activity.usercenter.doctor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import apps.activity.base.AppsRootActivity;
import apps.common.AppsActivityManager;
import apps.common.AppsEventDaoService;
import apps.common.AppsSessionCenter;
import apps.database.entity.EventArticle;
import apps.utility.AppsClock;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsDateUtil;
import apps.utility.AppsUIFactory;
import apps.views.AppsToast;
import apps.views.CustomDialog;

import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.activity.YWMainDoctorActivity;

import com.widget.time.ScreenInfo;
import com.widget.time.WheelMain;

import java.util.Date;

public class YWUserCenterTaskAddOrEditActivity extends AppsRootActivity implements View.OnClickListener {

    private EditText contentEditText;


    private TextView timeTextView;
    private Button submitButton;
    private Button switchButton;
    private LinearLayout timeLayout;

    private View timePickerView;

    /**
     * Entry passed in as "detail"; null means add mode. When set, its id is reused on save so the
     * entry is updated, and it also picks the title and the success message.
     */
    private EventArticle params = null;

    /**
     * Reminder switch state. It starts on for new entries, initData overwrites it in edit mode,
     * and each switch tap flips it. submitRequest stores it as 1 or 0 and uses it to choose
     * between setAlarm and cancelAlarm.
     */
    private boolean tip = true;
    /**
     * True when the entry's key1 equals "FromAlarm"; it makes onCreate clear notifications and
     * makes onBackPressed use its own navigation.
     */
    private boolean isFromAlarm=false;

    /**
     * Rebuilt on every tap of timeLayout; the picker dialog's confirm button reads the chosen time
     * from whichever instance was built last.
     */
    private WheelMain wheelMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);// 加载父类
        super.setContentView(R.layout.activity_usercenter_task_add);// 设置当前的内容区域

        // getExtras() returns null when the screen is started without extras, as the list's add
        // button does, so both levels are checked before reading "detail".
        if (this.getIntent().getExtras() != null) {
            if (this.getIntent().getExtras().get("detail") != null) {
                this.params = (EventArticle) this.getIntent().getExtras()
                        .get("detail");
                if (AppsCommonUtil.isEqual(params.getKey1(),"FromAlarm"))
                {
                    isFromAlarm=true;
                }
            }
        }

        if (isFromAlarm)
        {
            AppsCommonUtil.cancelAllNotifications(this);
        }

        super.setNavigationBarTitle(params == null ? "添加日程" : "编辑日程");
        super.initBackListener(false);

        this.initView();
        this.initData();
    }

    private void initView() {

        this.timeLayout = AppsUIFactory.defaultFactory()
                .findLinearLayoutById(this, R.id.timeLayout, this);
        this.timeTextView = AppsUIFactory.defaultFactory().findTextViewById(
                this, R.id.timeTextView);
        this.contentEditText = AppsUIFactory.defaultFactory().findEditTextById(
                this, R.id.contentEditText);
        this.submitButton = AppsUIFactory.defaultFactory().findButtonById(this,
                R.id.submitButton, this);
        this.switchButton = AppsUIFactory.defaultFactory().findButtonById(this,
                R.id.switchButton, this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Only edit mode fills the fields. In add mode they stay empty, and tip stays true with
        // the switch showing its layout-default background.
        if (this.params != null) {

            String content = this.params.getContent();
            String time = this.params.getExeTime();
            int tip = this.params.getTip();
            this.contentEditText.setText(content);
            this.timeTextView.setText(time);
            // Any positive stored tip counts as on: 1 turns the switch on, 0 turns it off.
            this.tip = tip > 0;

            if (tip > 0) {
                this.switchButton.setBackgroundResource(R.drawable.button_kai);
            } else {
                this.switchButton.setBackgroundResource(R.drawable.button_guan);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == this.submitButton) {

            String time = this.timeTextView.getText().toString();
            String content = this.contentEditText.getText().toString();

            // Checks run in this order, and only the first failing one shows a toast: time, then
            // content, then length.
            if (AppsCommonUtil.stringIsEmpty(time)) {
                AppsToast.toast(this, "请选择执行时间");
            } else if (AppsCommonUtil.stringIsEmpty(content)) {
                AppsToast.toast(this, "请填写备注内容");
            } else if (AppsCommonUtil.getWordCount(content) > 100) {
                AppsToast.toast(this, "备注不能超过100个字");
            } else {
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                builder.setTitle(R.string.prompt);
                builder.setMessage("确认保存？");
                builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();

                                // Nothing is saved until the user confirms; the negative button
                                // only closes the dialog.
                                submitRequest();

                            }
                        });
                builder.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });
                CustomDialog dialog = builder.create();
                dialog.show();
            }
        } else if (v == this.switchButton) {
            tip = !tip;
            if (tip) {
                this.switchButton.setBackgroundResource(R.drawable.button_kai);
            } else {
                this.switchButton.setBackgroundResource(R.drawable.button_guan);
            }
        } else if (v == this.timeLayout) {
            LayoutInflater inflater = LayoutInflater.from(this);
            final ScreenInfo screenInfo = new ScreenInfo(this);

            // 设置弹出窗口的编辑界面
            this.timePickerView = inflater.inflate(
                    R.layout.view_base_timepicker, null);

            // 设置日期和时间
            this.wheelMain = new WheelMain(timePickerView, true);
            wheelMain.screenheight = screenInfo.getHeight();

            // Starts the picker at the time already shown. If the text is empty or cannot be
            // parsed, the result is null, and the picker falls back to the current moment.
            Date date = AppsDateUtil.getDateFromString(this.timeTextView.getText().toString(),"yyyy-MM-dd HH:mm");

            if (date == null){
                date = new Date();
            }

            int year = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "yyyy"));
            // The month is passed one lower than its calendar number, so March ("M" gives 3)
            // reaches the picker as 2.
            int month = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "M"))-1;
            int day = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "d"));
            int hour = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "H"));
            int minute = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "m"));

            this.wheelMain.initDateTimePicker(year,month,day,hour,minute);

            // 时间选择对话框
            new AlertDialog.Builder(this)
                    .setTitle("选择时间")
                    .setView(this.timePickerView)
                    .setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The wheel returns unpadded fields in "yyyy-M-d H:m". Parsing
                                    // and reformatting them pads each to two digits, so month 3,
                                    // day 5, hour 9 and minute 7 show as "03", "05", "09" and
                                    // "07". This keeps the text in the same format that the parse
                                    // at the picker's opening and the alarm in submitRequest
                                    // expect.
                                    String time = AppsDateUtil.getStringFromDate(AppsDateUtil.getDateFromString(wheelMain.getTime(),"yyyy-M-d H:m"),"yyyy-MM-dd HH:mm");
                                    timeTextView.setText(time);
                                }
                            })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
        }
    }

    /**
     * Builds a new EventArticle from the current field values rather than changing params. In edit
     * mode only the id is carried over, which makes saveOrUpdateItem update the existing row.
     */
    public void submitRequest() {
        String time = this.timeTextView.getText().toString();
        String content = this.contentEditText.getText().toString();

        final EventArticle articleDetail = new EventArticle();
        if (this.params != null) {
            articleDetail.setId(this.params.getId());
        }
        articleDetail.setContent(content);
        articleDetail.setExeTime(time);
        articleDetail.setTip(tip ? 1 : 0);
        articleDetail.setUserId(AppsSessionCenter
                .getCurrentMemberId(YWUserCenterTaskAddOrEditActivity.this));

        // The returned id is the key used to set or cancel this entry's alarm below.
        int id = AppsEventDaoService.defaultManager().saveOrUpdateItem(
                YWUserCenterTaskAddOrEditActivity.this, articleDetail);

        // Only add mode writes the new id back, so the returned entry can be matched by id in the
        // list screen.
        if (params == null) {
            articleDetail.setId(id);
        }

        // 设置闹钟
        if (this.tip) {
            // The alarm time comes from the shown text, parsed with the same pattern that the
            // picker writes.
            AppsClock.getInstance().setAlarm(this,
                    AppsDateUtil.getDateFromString(time, "yyyy-MM-dd HH:mm"), id);
        } else {
            AppsClock.getInstance().cancelAlarm(this, id);
        }

        this.showBackResultAlert(
                params == null ? "添加成功" : "保存成功", articleDetail);
    }

    /**
     * Setting the dialog as non-cancelable means its button is the only way out, so the result is
     * always delivered before finish. The launching intent is reused as the result intent, with
     * the saved entry added under "result".
     */
    public void showBackResultAlert(String msg, final EventArticle article) {

        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle(R.string.prompt);
        builder.setMessage(msg);
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        Intent intent = YWUserCenterTaskAddOrEditActivity.this
                                .getIntent();
                        intent.putExtra("result", article);

                        YWUserCenterTaskAddOrEditActivity.this.setResult(
                                Activity.RESULT_OK, intent);
                        YWUserCenterTaskAddOrEditActivity.this.finish();
                    }
                });
        CustomDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // When opened from an alarm, the screen never falls back to default Back handling. For
        // user type 1 it first calls finishSickerActivity and starts YWMainDoctorActivity. In
        // every from-alarm case it then finishes without setting a result.
        if (isFromAlarm)
        {
            if (AppsSessionCenter.getUserType(this)==1)
            {
                AppsActivityManager.getInstance().finishSickerActivity();
                Intent intent=new Intent(this,YWMainDoctorActivity.class);
                startActivity(intent);
            }
            finish();
        }
        else
            super.onBackPressed();
    }
}
