/*
 * Runs the doctor-side main screen as an activity group with four bottom tabs, each backed by a
 * child activity that is started lazily through the local activity manager and whose window is
 * placed inside the body layout. A tab click first records the previous tab index and id, then
 * sets the new ones, and showDoctorView swaps visibility, icons, text colours and clickability
 * before forwarding pause and resume to the child activities by id. Two badges are read from local
 * config keyed by the current member id, clamped to 0..99 and refreshed on resume and when a
 * badge, login or logout broadcast arrives. Creation also starts the location and update services,
 * prepares the sender queue, and one second later checks for a new version, offering a dialog that
 * opens the download URL.
 */
package cn.calmerio.shell.ls.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.activity.base.AppsMainRootActivity;
import apps.activity.base.AppsRootActivityGroup;
import apps.common.AppsActivityManager;
import apps.common.AppsSenderQueue;
import apps.common.AppsSessionCenter;
import apps.service.AppsLocationService;
import apps.service.AppsUpdateService;
import apps.utility.AppsAudioPlayer;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsLocalConfig;
import apps.utility.AppsPushBand;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.views.CustomDialog;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.activity.usercenter.doctor.assistance.YWLawyerCaseListActivity;

import java.util.Map;

/**
 * Every tab switch, badge refresh and lifecycle forward in this class assumes initMainView has
 * already run, because they all use the view fields that it fills in.
 */
public class YWMainDoctorActivity extends AppsRootActivityGroup {

    // 底部选项卡
    private TextView badgeTextView, msgBadgeTextView;
    /**
     * This is the container that holds the decor view of each tab's child activity. A tab's view
     * is added here once, and after that the tab is shown or hidden only by changing its
     * visibility.
     */
    private LinearLayout bodyView;
    /**
     * Each of these stays null until its tab is shown for the first time. showDoctorView uses null
     * to decide whether the child activity must still be started and its view added to bodyView.
     */
    private View workbenchView, staticsView, caseView, doctorUserCenterView;
    private RelativeLayout workbenchLayout, doctorUserCenterLayout;
    private LinearLayout staticsLayout, messageLayout;
    private ImageView workbenchImageView, staticsImageView, messageImageView,
            doctorUserCenterImageView;
    private TextView workbenchTextView, staticsTextView, messageTextView,
            doctorUserCenterTextView;

    private boolean isDoctor = true;
    /**
     * doctorFlag is the index of the selected tab: 0 is the workbench, 1 is statics, 2 is cases
     * and 3 is the user center. doctorPreviousFlag is set by each click listener to the index the
     * user is leaving.
     */
    private int doctorFlag = 0, doctorPreviousFlag = 0;
    /**
     * These ids must match the strings passed to startActivity in showDoctorView. If they do not,
     * getActivity returns null and the pause and resume forwarding is skipped without any error.
     * The initial value matches the initial doctorFlag of 0. The previous id starts empty so that
     * the first display pauses nothing.
     */
    private String doctorCurrentTab = "WorkbenchView",
            doctorPreviousCurrentTab = "";

    /**
     * This is built in onCreate with the application context rather than the activity, so it does
     * not hold a reference to this screen.
     */
    protected AppsHttpRequest httpRequest = null;

    /**
     * One receiver serves every action this screen listens for. Badge refresh, login and logout
     * all lead to the same recount, because the count depends on both the stored values and
     * whether a member is logged in.
     */
    private BroadcastReceiver badgeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // In the shown code, only the filter in registerSelectTabBoradcastReceiver subscribes
            // to this action. The code casts the extra directly, so a sender must put an Integer
            // under "tabIndex".
            if (action.equals("RECEIVE_SELECT_TAB_NOTIFICATION")) {
                int index = ((Integer) intent.getExtras().get("tabIndex"))
                        .intValue();

            } else if (action.equals("RECEIVE_REFRESH_DOCTOR_CHAT_BADGE")) {
                refreshBadgeUI();

            } else if (action.equals("RECEIVE_LOGIN_NOTIFICATION")) {
                refreshBadgeUI();
            } else if (action.equals("RECEIVE_LOGOUT_NOTIFICATION")) {
                refreshBadgeUI();
            }

        }
    };

    /**
     * The order of steps matters. Views are bound and the workbench tab is started before anything
     * can refresh badges. The sender queue receives its context before initUserData runs. The
     * receiver is registered last, so any broadcast it handles finds badgeTextView already bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_doctor);

        // This registers the screen under the key "Doctor". onResume separately marks it as the
        // main activity through setManActivity.
        AppsActivityManager.getInstance().putActivity("Doctor", this);
        httpRequest = new AppsHttpRequest(getApplicationContext());

        initMainView();

        Intent locationIntent = new Intent();
        locationIntent.setClass(this, AppsLocationService.class);
        startService(locationIntent);

        Intent updateIntent = new Intent();
        updateIntent.setClass(this, AppsUpdateService.class);
        startService(updateIntent);

        // onDestroy calls this again with false and the same 0 and 15000 arguments, so the two
        // calls are kept as a pair.
        startUpdate(true, 0, 15000);

        // This local Handler is not the same object as the handler field declared further down. It
        // is used only to delay the version check by 1000 ms, which lets the first screen appear
        // before a dialog can show.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            public void run() {
                checkVersion();
            }
        }, 1000);
        AppsSenderQueue.getInstance().setContext(this);
        // A logged-out user gets no user data set up and no location request here. onResume still
        // calls initUserData on every resume, whatever the login state.
        if (AppsSessionCenter.isLogin(this)) {
            AppsSenderQueue.getInstance().initUserData(
                    AppsSessionCenter.getCurrentMemberId(this), false, null);
            AppsSenderQueue.getInstance()
                    .submitLocationInfomationRequest();
        }
        registerNotificationBoradcastReceiver(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered before the periodic update is stopped. An exception from
        // unregistering is caught inside the helper, so the stop call is still reached.
        registerNotificationBoradcastReceiver(false);
        startUpdate(false, 0, 15000);
    }

    /**
     * When register is true, three filters register the same receiver, one action each. When it is
     * false, a single unregisterReceiver call detaches that receiver from everything it was
     * registered for. If the receiver is not registered, Android throws IllegalArgumentException,
     * which is caught and printed here.
     */
    public void registerNotificationBoradcastReceiver(boolean register) {
        try {
            if (register) {
                IntentFilter myIntentFilter = new IntentFilter();
                myIntentFilter.addAction("RECEIVE_REFRESH_DOCTOR_CHAT_BADGE");
                registerReceiver(badgeReceiver, myIntentFilter);

                IntentFilter loginIntentFilter = new IntentFilter();
                loginIntentFilter.addAction("RECEIVE_LOGIN_NOTIFICATION");
                registerReceiver(badgeReceiver, loginIntentFilter);

                IntentFilter logoutIntentFilter = new IntentFilter();
                logoutIntentFilter.addAction("RECEIVE_LOGOUT_NOTIFICATION");
                registerReceiver(badgeReceiver, logoutIntentFilter);
            }
            else {
                unregisterReceiver(badgeReceiver);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This replaces the stored intent so that later getIntent calls see the newest launch
        // intent instead of the one that first created the activity.
        setIntent(intent);
    }

    /**
     * On each return to the foreground the user data is reset for the current member and the
     * badges are recounted. The current tab's child activity receives onActivityResume, and all
     * notifications posted by the app are cancelled.
     */
    @Override
    public void onResume() {
        super.onResume();

        AppsActivityManager.getInstance().setManActivity(this);
        AppsSenderQueue.getInstance().initUserData(AppsSessionCenter.getCurrentMemberId(this), false, null);
        refreshBadgeUI();


        dispatchDoctorActivityResumeEvent();
        AppsCommonUtil.cancelAllNotifications(this);
    }

    /**
     * Only the current tab's child activity is told about the pause. Tabs that are hidden already
     * received onActivityPause when the user switched away from them.
     */
    @Override
    public void onPause() {
        super.onPause();
        AppsMainRootActivity activity = (AppsMainRootActivity) getLocalActivityManager()
                .getActivity(doctorCurrentTab);
        if (activity != null) {
            activity.onActivityPause();
        }
    }

    /**
     * The chat badge is the sum of three counters stored under "tc_", "pc_" and "tm_" followed by
     * the member id. Each counter defaults to 0 when it is absent. The message-tab badge comes
     * from "allCount_" followed by the member id. For example, counters of 40, 50 and 20 add up to
     * 110, which is shown as 99. A logged-out session forces every count to 0, so both badges are
     * hidden.
     */
    public void refreshBadgeUI() {
        int tcBadge = ((Integer) AppsLocalConfig
                .readConfig(this,
                        "tc_" + AppsSessionCenter.getCurrentMemberId(this),
                        Integer.valueOf(0), 1))
                .intValue();
        int pcBadge = ((Integer) AppsLocalConfig
                .readConfig(this,
                        "pc_" + AppsSessionCenter.getCurrentMemberId(this),
                        Integer.valueOf(0), 1))
                .intValue();
        int tmBadge = ((Integer) AppsLocalConfig
                .readConfig(this,
                        "tm_" + AppsSessionCenter.getCurrentMemberId(this),
                        Integer.valueOf(0), 1))
                .intValue();
        int allCountBadge = ((Integer) AppsLocalConfig.readConfig(this, "allCount_" + AppsSessionCenter.getCurrentMemberId(this),
                Integer.valueOf(0), 1)).intValue();


        // The stored counts are still read before this check. Zeroing them afterwards means a
        // logged-out session shows nothing, even if values remain in the store under the last
        // member id.
        if (!AppsSessionCenter.isLogin(this)) {
            tcBadge = 0; pcBadge = 0; tmBadge = 0; allCountBadge = 0;
        }

        int badge = tcBadge + pcBadge + tmBadge;

        // The sum is clamped to the range 0..99, so three digits never appear and a negative
        // stored value hides the badge instead of showing a minus sign.
        if (badge > 99) {
            badge = 99;
        } else if (badge <= 0) {
            badge = 0;
        }
        if (allCountBadge > 99) { allCountBadge = 99; } else if (allCountBadge <= 0) { allCountBadge = 0; }

        badgeTextView.setText(badge + "");
        // The sound plays only when the badge changes from GONE to visible. Later refreshes while
        // a nonzero count is already showing do not play it again.
        if (badge > 0) {
            if (badgeTextView.getVisibility() == View.GONE) {
                AppsAudioPlayer.getInstance(this).playDuSound(null);
            }
            badgeTextView.setVisibility(View.VISIBLE);
        }
        else {
            badgeTextView.setVisibility(View.GONE);
        }

        //诉讼助手
        msgBadgeTextView.setText(allCountBadge+"");
        // Unlike the chat badge, this badge appears without any sound.
        if (allCountBadge > 0) {
            msgBadgeTextView.setVisibility(View.VISIBLE);
        }
        else {
            msgBadgeTextView.setVisibility(View.GONE);
        }
    }

    /**
     * This binds every tab-bar view and then shows tab 0 directly. doctorPreviousCurrentTab is
     * still empty at that point, so the first display only resumes the workbench and pauses
     * nothing.
     */
    public void initMainView() {
        bodyView = ((LinearLayout) findViewById(R.id.body));
        badgeTextView = ((TextView) findViewById(R.id.badgeTextView));
        msgBadgeTextView = ((TextView) findViewById(R.id.msgBadgeTextView));
        workbenchLayout = ((RelativeLayout) findViewById(R.id.workbenchLayout));
        staticsLayout = ((LinearLayout) findViewById(R.id.staticsLayout));
        messageLayout = ((LinearLayout) findViewById(R.id.messageLayout));
        doctorUserCenterLayout = ((RelativeLayout) findViewById(R.id.doctorUserCenterLayout));
        workbenchImageView = ((ImageView) findViewById(R.id.workbenchImageView));
        staticsImageView = ((ImageView) findViewById(R.id.staticsImageView));
        messageImageView = ((ImageView) findViewById(R.id.messageImageView));
        doctorUserCenterImageView = ((ImageView) findViewById(R.id.doctorUserCenterImageView));
        workbenchTextView = AppsUIFactory.defaultFactory()
                .findTextViewById(this, R.id.workbenchTextView);
        staticsTextView = AppsUIFactory.defaultFactory()
                .findTextViewById(this, R.id.staticsTextView);
        messageTextView = AppsUIFactory.defaultFactory()
                .findTextViewById(this, R.id.messageTextView);
        doctorUserCenterTextView = AppsUIFactory.defaultFactory()
                .findTextViewById(this, R.id.doctorUserCenterTextView);
        messageTextView.setText("诉讼助手");
        doctorFlag = 0;
        showDoctorView(doctorFlag, false);

        // Each listener saves the outgoing index and id before overwriting them.
        // dispatchDoctorActivityPauseEvent reads the saved id, so reversing these steps would
        // pause the new tab instead of the old one. For example, tapping statics while on the
        // workbench sets the previous tab to "WorkbenchView" and the current tab to "StaticsView".
        // showDoctorView(1) then pauses the workbench and resumes statics.
        workbenchLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doctorPreviousFlag = doctorFlag;
                doctorFlag = 0;
                doctorPreviousCurrentTab = doctorCurrentTab;
                doctorCurrentTab = "WorkbenchView";
                showDoctorView(doctorFlag, true);
            }
        });

        staticsLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doctorPreviousFlag = doctorFlag;
                doctorFlag = 1;
                doctorPreviousCurrentTab = doctorCurrentTab;
                doctorCurrentTab = "StaticsView";
                showDoctorView(doctorFlag, true);
            }
        });

        messageLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doctorPreviousFlag = doctorFlag;
                doctorFlag = 2;
                doctorPreviousCurrentTab = doctorCurrentTab;
                doctorCurrentTab = "CaseView";
                showDoctorView(doctorFlag, true);
            }
        });

        doctorUserCenterLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doctorPreviousFlag = doctorFlag;
                doctorFlag = 3;
                doctorPreviousCurrentTab = doctorCurrentTab;
                doctorCurrentTab = "DoctorUserCenterView";
                showDoctorView(doctorFlag, true);
            }
        });
    }

    /**
     * Each case follows the same steps. It starts the tab's child activity once under its id and
     * adds that activity's window to bodyView. It makes only that tab visible and gives it the
     * "_down" icon and the selected text colour. It makes only that tab's layout unclickable, so
     * tapping the active tab does nothing. Finally it pauses the previous tab and resumes the
     * current one. Any flag outside 0..3 changes nothing. The isClick argument is not read in this
     * method.
     */
    public void showDoctorView(int flag, boolean isClick) {
        switch (flag) {
            case 0:
                if (workbenchView == null) {
                    // FLAG_ACTIVITY_SINGLE_TOP lets an existing instance under the same id be
                    // reused instead of creating a new one. getDecorView supplies the view that is
                    // embedded in bodyView.
                    workbenchView = getLocalActivityManager()
                            .startActivity(
                                    "WorkbenchView",
                                    new Intent(this,
                                            YWMainDoctorWorkbenchActivity.class)
                                            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
                            .getDecorView();
                    bodyView.addView(workbenchView);
                    bodyView.bringChildToFront(workbenchView);
                }
                if (workbenchView != null) {
                    workbenchView.setVisibility(View.VISIBLE);
                }
                if (staticsView != null) {
                    staticsView.setVisibility(View.GONE);
                }
                if (caseView != null) {
                    caseView.setVisibility(View.GONE);
                }
                if (doctorUserCenterView != null) {
                    doctorUserCenterView.setVisibility(View.GONE);
                }
                workbenchImageView
                        .setBackgroundResource(R.drawable.menu_icon_word_down);
                staticsImageView
                        .setBackgroundResource(R.drawable.menu_icon_tongji);
                messageImageView
                        .setBackgroundResource(R.drawable.menu_icon_assistance);
                doctorUserCenterImageView
                        .setBackgroundResource(R.drawable.menu_icon3);

                workbenchTextView.setTextColor(getResources().getColor(
                        R.color.color_tab_bar_selected_text));
                staticsTextView.setTextColor(getResources().getColor(
                        R.color.color_tab_bar_normal_text));
                messageTextView.setTextColor(getResources().getColor(
                        R.color.color_tab_bar_normal_text));
                doctorUserCenterTextView.setTextColor(getResources().getColor(
                        R.color.color_tab_bar_normal_text));

                workbenchLayout.setClickable(false);
                staticsLayout.setClickable(true);
                messageLayout.setClickable(true);
                doctorUserCenterLayout.setClickable(true);

                // Pause goes out before resume, so the tab being left is paused before the new one
                // resumes. When both ids are the same tab, that tab receives a pause followed by a
                // resume.
                dispatchDoctorActivityPauseEvent();
                dispatchDoctorActivityResumeEvent();
                break;
            case 1:
                if (staticsView == null) {
                    staticsView = getLocalActivityManager()
                            .startActivity(
                                    "StaticsView",
                                    new Intent(this,
                                            YWMainDoctorStaticsActivity.class)
                                            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
                            .getDecorView();
                    bodyView.addView(staticsView);
                    bodyView.bringChildToFront(staticsView);
                }
                if (workbenchView != null) {
                    workbenchView.setVisibility(View.GONE);
                }
                if (staticsView != null) {
                    staticsView.setVisibility(View.VISIBLE);
                }
                if (caseView != null) {
                    caseView.setVisibility(View.GONE);
                }
                if (doctorUserCenterView != null) {
                    doctorUserCenterView.setVisibility(View.GONE);
                }
                workbenchImageView
                        .setBackgroundResource(R.drawable.menu_icon_word);
                staticsImageView
                        .setBackgroundResource(R.drawable.menu_icon_tongji_down);
                messageImageView
                        .setBackgroundResource(R.drawable.menu_icon_assistance);
                doctorUserCenterImageView
                        .setBackgroundResource(R.drawable.menu_icon3);

                workbenchTextView.setTextColor(getResources().getColor(
                        R.color.color_tab_bar_normal_text));
                staticsTextView.setTextColor(getResources().getColor(
                        R.color.color_tab_bar_selected_text));
                messageTextView.setTextColor(getResources().getColor(
                        R.color.color_tab_bar_normal_text));
                doctorUserCenterTextView.setTextColor(getResources().getColor(
                        R.color.color_tab_bar_normal_text));

                workbenchLayout.setClickable(true);
                staticsLayout.setClickable(false);
                messageLayout.setClickable(true);
                doctorUserCenterLayout.setClickable(true);

                dispatchDoctorActivityPauseEvent();
                dispatchDoctorActivityResumeEvent();
                break;
            case 2:
                if (caseView == null) {
                    caseView = getLocalActivityManager().startActivity(
                            "CaseView",
                            new Intent(this, YWLawyerCaseListActivity.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
                            .getDecorView();
                    bodyView.addView(caseView);
                    bodyView.bringChildToFront(caseView);
                }
                if (workbenchView != null) {
                    workbenchView.setVisibility(View.GONE);
                }
                if (staticsView != null) {
                    staticsView.setVisibility(View.GONE);
                }
                if (caseView != null) {
                    caseView.setVisibility(View.VISIBLE);
                }
                if (doctorUserCenterView != null) {
                    doctorUserCenterView.setVisibility(View.GONE);
                }
                workbenchImageView
                        .setBackgroundResource(R.drawable.menu_icon_word);
                staticsImageView
                        .setBackgroundResource(R.drawable.menu_icon_tongji);
                messageImageView
                        .setBackgroundResource(R.drawable.menu_icon_assistance_down);
                doctorUserCenterImageView
                        .setBackgroundResource(R.drawable.menu_icon3);

                workbenchTextView.setTextColor(getResources().getColor(
                        R.color.color_tab_bar_normal_text));
                staticsTextView.setTextColor(getResources().getColor(
                        R.color.color_tab_bar_normal_text));
                messageTextView.setTextColor(getResources().getColor(
                        R.color.color_tab_bar_selected_text));
                doctorUserCenterTextView.setTextColor(getResources().getColor(
                        R.color.color_tab_bar_normal_text));

                workbenchLayout.setClickable(true);
                staticsLayout.setClickable(true);
                // Only this tab's icon and text switch to the selected style here, and every other
                // tab is reset to its normal style.
                messageLayout.setClickable(false);
                doctorUserCenterLayout.setClickable(true);

                dispatchDoctorActivityPauseEvent();
                dispatchDoctorActivityResumeEvent();
                break;
            case 3:
                if (doctorUserCenterView == null) {
                    doctorUserCenterView = getLocalActivityManager()
                            .startActivity(
                                    "DoctorUserCenterView",
                                    new Intent(
                                            this,
                                            YWMainDoctorUserCenterActivity.class)
                                            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
                            .getDecorView();
                    bodyView.addView(doctorUserCenterView);
                    bodyView.bringChildToFront(doctorUserCenterView);
                }
                if (workbenchView != null) {
                    workbenchView.setVisibility(View.GONE);
                }
                if (staticsView != null) {
                    staticsView.setVisibility(View.GONE);
                }
                if (caseView != null) {
                    caseView.setVisibility(View.GONE);
                }
                if (doctorUserCenterView != null) {
                    doctorUserCenterView.setVisibility(View.VISIBLE);
                }
                workbenchImageView
                        .setBackgroundResource(R.drawable.menu_icon_word);
                staticsImageView
                        .setBackgroundResource(R.drawable.menu_icon_tongji);
                messageImageView
                        .setBackgroundResource(R.drawable.menu_icon_assistance);
                doctorUserCenterImageView
                        .setBackgroundResource(R.drawable.menu_icon3_down);

                workbenchTextView.setTextColor(getResources().getColor(
                        R.color.color_tab_bar_normal_text));
                staticsTextView.setTextColor(getResources().getColor(
                        R.color.color_tab_bar_normal_text));
                messageTextView.setTextColor(getResources().getColor(
                        R.color.color_tab_bar_normal_text));
                doctorUserCenterTextView.setTextColor(getResources().getColor(
                        R.color.color_tab_bar_selected_text));

                workbenchLayout.setClickable(true);
                staticsLayout.setClickable(true);
                messageLayout.setClickable(true);
                doctorUserCenterLayout.setClickable(false);

                dispatchDoctorActivityPauseEvent();
                dispatchDoctorActivityResumeEvent();
                break;
            default:
                break;
        }
    }

    /**
     * The empty-id check skips pausing when there is no previous tab, as during the first display
     * in initMainView. The cast requires every tab's child activity to be an AppsMainRootActivity.
     * Any other type would throw ClassCastException here.
     */
    public void dispatchDoctorActivityPauseEvent() {
        if (!doctorPreviousCurrentTab.equals("")) {
            AppsMainRootActivity activity = (AppsMainRootActivity) getLocalActivityManager()
                    .getActivity(doctorPreviousCurrentTab);
            if (activity != null) {
                activity.onActivityPause();
            }
        }
    }

    /**
     * A null result means no child activity has been started under the current id, and in that
     * case nothing is forwarded.
     */
    public void dispatchDoctorActivityResumeEvent() {
        AppsMainRootActivity activity = (AppsMainRootActivity) getLocalActivityManager()
                .getActivity(doctorCurrentTab);
        if (activity != null) {
            activity.onActivityResume();
        }
    }

    /**
     * This registers the shared badgeReceiver for the select-tab action. Unregistering through
     * this method also removes the notification filters, because both methods act on the same
     * receiver object.
     */
    public void registerSelectTabBoradcastReceiver(boolean register) {
        try {
            if (register) {
                IntentFilter myIntentFilter = new IntentFilter();
                myIntentFilter
                        .addAction("RECEIVE_SELECT_TAB_NOTIFICATION");
                registerReceiver(badgeReceiver, myIntentFilter);
            }
            else {
                unregisterReceiver(badgeReceiver);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The result is passed straight to the activity group with no handling of its own.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Without a logged-in member nothing is posted. With one, an empty message makes handleMessage
     * run the chat check on the handler's thread instead of the caller's.
     */
    @Override
    public void doUpdate() {
        if (AppsSessionCenter.isLogin(this)) {
            handler.sendMessage(new Message());
        }
    }

    /**
     * This handler is created when the activity object is constructed, so it runs on the main
     * thread's looper. Every message, whatever it contains, triggers checkIfHaveNewChat.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // 从服务器拖信息
            AppsSenderQueue.getInstance().checkIfHaveNewChat();
        }
    };

    /**
     * The callback expects a Map whose "obj" entry is another Map holding an AppsArticle under
     * "article". The update dialog is offered only when an article is present, and the download
     * step uses that article's URL.
     */
    public void checkVersion() {
        AppsPushBand.getInstance(this).checkVersion(
                new AppsSynCallback.ForegroundCallback() {
                    @Override
                    public void callback(Object obj) {
                        if (obj == null) {
                            return;
                        }
                        Map<String, Object> result = (Map<String, Object>) obj;
                        if (result == null) {
                            return;
                        }
                        // 如果返回有数据
                        Map<String, Object> data = (Map<String, Object>) result
                                .get("obj");
                        AppsArticle article = (AppsArticle) data.get("article");
                        if (article != null) {
                            String version = article.getVersion();
                            String url = article.getUrl();
                            download(url, version);
                        }
                    }
                });
    }

    /**
     * When AppsCommonUtil.stringIsEmpty reports the URL as empty, no dialog is built. The URL is
     * copied into a final local so the anonymous listener can capture it. The version argument is
     * not used in this method.
     */
    public void download(String url, String version) {
        if (!AppsCommonUtil.stringIsEmpty(url)) {
            // 如果有内容则显示界面
            final String updateUrl = url;
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle(R.string.prompt);
            builder.setMessage("检测到新版本，是否更新?");
            builder.setPositiveButton("更新版本",
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog, int which) {
                            // ACTION_VIEW on the parsed URL hands it to whatever app handles that
                            // scheme, such as a browser, which then performs the download outside
                            // this app.
                            Uri uri = Uri.parse(updateUrl);
                            Intent it = new Intent(Intent.ACTION_VIEW,
                                    uri);
                            startActivity(it);
                            dialog.dismiss();
                        }
                    });
            // Cancelling only closes the dialog. Nothing is stored, so the next check, when this
            // screen is created again, asks again.
            builder.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }
    }

    /**
     * Back is left entirely to the activity group's default handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }
}
