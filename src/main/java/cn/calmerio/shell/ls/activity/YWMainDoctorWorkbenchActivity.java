/*
 * Shows a workbench screen for the signed-in member: a date-scoped summary of money and
 * consultation counts, unread badges for two history entries, and the first page of comments. Each
 * resume reloads the summary for currentTime and the comments, showing cached JSON first when
 * nothing is on screen yet and then posting to the server. Server replies are parsed off the main
 * thread, applied on it, and saved back to the cache. A broadcast receiver and each resume refresh
 * the badges from local config. The right navigation view opens a date picker that changes
 * currentTime and reloads the summary.
 */
package cn.calmerio.shell.ls.activity;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import apps.activity.base.AppsMainRootActivity;
import apps.adapter.YWSickerCommentListViewAdapter;
import apps.common.AppsCacheManager;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsDateUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsLocalConfig;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsDatePickerDialog;
import apps.views.AppsListView;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.activity.comment.YWCommentListActivity;
import cn.calmerio.shell.ls.activity.history.YWHistoryListActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens to its own tiles and rows through onClick. The layout lookups in initView pass this
 * activity as the click listener, and onCreate passes it for the right navigation view.
 */
public class YWMainDoctorWorkbenchActivity extends AppsMainRootActivity implements View.OnClickListener {
    private ScrollView containerScrollView;
    private LinearLayout totalMoneyLayout;
    private LinearLayout totalOrderLayout;
    private LinearLayout totalResolveLayout;
    private LinearLayout totalNotResolvedLayout;
    private RelativeLayout commentLayout;
    private RelativeLayout chatHistoryLayout;
    private RelativeLayout phoneHistoryLayout;
    private TextView tcBadgeTextView;
    private TextView pcBadgeTextView;
    private ImageView phoneIconImageView;
    private TextView phoneTitleTextView;
    private TextView phoneDescTextView;
    private TextView commentCountTextView;
    private AppsListView commentListView;
    private YWSickerCommentListViewAdapter adapter;
    private TextView totalMoneyTextView;
    private TextView totalOrderTextView;
    private TextView totalResolvedTextView;
    private TextView totalNotResolvedTextView;
    private View rightLayout;
    /**
     * Null until the first summary reply carrying an article reaches updateUI. While null, resumes
     * show the loading indicator and try the cache first; after that, refreshes are silent and
     * skip the cache.
     */
    private AppsArticle detailArticle;
    /**
     * Rebuilt on every showDialog call so it always opens on the current value of currentTime.
     */
    private AppsDatePickerDialog datePicker;
    /**
     * Backing rows for the comment list. It is changed in place by clear and addAll in
     * parseListJson and doLogoutAction, and the adapter is notified after each change.
     */
    private List<AppsArticle> commentDataSource = new ArrayList<AppsArticle>();
    /**
     * Formatted as yyyy-MM-dd. It is sent as the date parameter of the summary request and passed
     * to every statistics screen, so any code that sets it must keep this format.
     */
    private String currentTime = AppsDateUtil.getStringFromDate(new Date(), "yyyy-MM-dd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extra true argument goes to the base class's own onCreate overload, not the
        // framework one.
        super.onCreate(savedInstanceState, true);
        super.setContentView(R.layout.activity_main_doctor_workbench);
        super.setNavigationBarTitle("工作台（" + currentTime + "）");
        // Keeps the returned view so onClick can tell a tap on it apart from the other views.
        rightLayout = super.initRightListener(false, "", this);
        this.initView();

        // Registered here and unregistered in onDestroy, so badge broadcasts only reach a live
        // screen.
        this.registerNotificationBoradcastReceiver(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy. Any exception from unregistering is caught and printed
        // inside the called method.
        this.registerNotificationBoradcastReceiver(false);
    }

    /**
     * One method handles both directions so that registering and unregistering use the same filter
     * and the same receiver field. Any failure, such as Android rejecting the unregistering of a
     * receiver that is not registered, is printed and swallowed rather than thrown.
     */
    public void registerNotificationBoradcastReceiver(boolean register) {
        try {
            if (register) {
                IntentFilter myIntentFilter2 = new IntentFilter();
                myIntentFilter2.addAction("RECEIVE_REFRESH_DOCTOR_CHAT_BADGE");
                this.registerReceiver(badgeReceiver, myIntentFilter2);
            } else {
                this.unregisterReceiver(badgeReceiver);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Created as a field initializer, so it already exists when onCreate registers it. It only
     * reacts to the one action named in the filter and re-reads the badge counts.
     */
    private BroadcastReceiver badgeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("RECEIVE_REFRESH_DOCTOR_CHAT_BADGE")) {
                YWMainDoctorWorkbenchActivity.this.refreshBadgeUI();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Shows the loading indicator only on the first load, when no figures are on screen. Once
        // detailArticle is set, the reload runs silently behind the figures already shown.
        if (detailArticle == null) {
            this.initDetailData(true);
        } else {
            this.initDetailData(false);
        }

        this.refreshBadgeUI();
        this.initCommentList();
    }

    /**
     * Does the same reloads as onResume for the base class's own resume hook, then moves focus to
     * the money tile.
     */
    @Override
    public void onActivityResume() {
        super.onActivityResume();
        if (detailArticle == null) {
            this.initDetailData(true);
        } else {
            this.initDetailData(false);
        }

        this.refreshBadgeUI();
        this.initCommentList();

        totalMoneyLayout.setFocusable(true);
        totalMoneyLayout.setFocusableInTouchMode(true);
        totalMoneyLayout.requestFocus();
    }

    /**
     * Every lookup passed this activity as a listener belongs to a view that onClick dispatches
     * on.
     */
    private void initView() {
        containerScrollView = AppsUIFactory.defaultFactory().findScrollViewById(this, R.id.containerScrollView);
        totalMoneyLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.totalMoneyLayout, this);
        totalOrderLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.totalOrderLayout, this);
        totalResolveLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.totalResolveLayout, this);
        totalNotResolvedLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.totalNotResolvedLayout, this);
        commentLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.commentLayout, this);
        chatHistoryLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.chatHistoryLayout, this);
        phoneHistoryLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.phoneHistoryLayout, this);
        commentCountTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.commentCountTextView);
        tcBadgeTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.tcBadgeTextView);
        pcBadgeTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.pcBadgeTextView);
        phoneIconImageView = AppsUIFactory.defaultFactory().findImageViewById(this, R.id.phoneIconImageView);
        phoneTitleTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.phoneTitleTextView);
        phoneDescTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.phoneDescTextView);
        // The adapter is bound to commentDataSource before any data arrives, so later fills only
        // need notifyDataSetChanged.
        adapter = new YWSickerCommentListViewAdapter(this, 0, 0, commentDataSource);
        commentListView = (AppsListView) super.findViewById(R.id.commentListView);
        commentListView.setAdapter(adapter);
        // This list is resized to its rows. That is why every change to its data is followed by
        // resetListViewHeightBasedOnChildren.
        commentListView.setShouldResetHeight(true);
        totalMoneyTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.totalMoneyTextView);
        totalOrderTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.totalOrderTextView);
        totalResolvedTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.totalResolvedTextView);
        totalNotResolvedTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.totalNotResolvedTextView);

        // The role type is 5 when isDetectiveOrLawyer holds, otherwise 1. The same test decides
        // the roleType extra in onClick and the third badge.
        int roleType = 1;
        if (AppsSessionCenter.isDetectiveOrLawyer(this)) {
            roleType = 5;
        }

        // Only the third row changes with the role. It gets a different icon, title and
        // description, while its click target in onClick stays the same.
        if (roleType == 5) {
            phoneIconImageView.setBackgroundResource(R.drawable.icon_yuye);
            phoneTitleTextView.setText("面谈咨询");
            phoneDescTextView.setText("选定时间段与侦探进行预约咨询");
        } else {
            phoneIconImageView.setBackgroundResource(R.drawable.yiwen_icon_myphone);
            phoneTitleTextView.setText("电话咨询");
            phoneDescTextView.setText("选定时间段与律师进行电话咨询");
        }
    }

    /**
     * Reads three counters from local config. Each key is a prefix plus the current member id,
     * with a default of 0.
     */
    public void refreshBadgeUI() {
        int tcBadge = (Integer) AppsLocalConfig.readConfig(this, "tc_" + AppsSessionCenter.getCurrentMemberId(this), Integer.valueOf(0), 1);
        int pcBadge = (Integer) AppsLocalConfig.readConfig(this, "pc_" + AppsSessionCenter.getCurrentMemberId(this), Integer.valueOf(0), 1);
        int tmBadge = (Integer) AppsLocalConfig.readConfig(this, "tm_" + AppsSessionCenter.getCurrentMemberId(this), Integer.valueOf(0), 1);
        // When not logged in, all counters are forced to 0, so both badges end up hidden whatever
        // the stored values are.
        if (!AppsSessionCenter.isLogin(this)) {
            tcBadge = 0;
            pcBadge = 0;
            tmBadge = 0;
        }

        // Caps each count at 99 so the badge text stays two digits. For example, a stored 150 is
        // shown as "99".
        if (tcBadge > 99) {
            tcBadge = 99;
        }
        if (pcBadge > 99) {
            pcBadge = 99;
        }
        if (tmBadge > 99) {
            tmBadge = 99;
        }

        tcBadgeTextView.setText("" + tcBadge);
        // The second badge shows the tm counter for the role-5 case and the pc counter otherwise.
        // Its visibility below follows the same choice.
        if (AppsSessionCenter.isDetectiveOrLawyer(this)) {
            pcBadgeTextView.setText("" + tmBadge);
        } else {
            pcBadgeTextView.setText("" + pcBadge);
        }

        // A badge is shown only for a count above zero. A count of 0 hides it entirely instead of
        // showing "0".
        if (tcBadge > 0) {
            tcBadgeTextView.setVisibility(View.VISIBLE);
        } else {
            tcBadgeTextView.setVisibility(View.GONE);
        }
        if (AppsSessionCenter.isDetectiveOrLawyer(this)) {
            if (tmBadge > 0) {
                pcBadgeTextView.setVisibility(View.VISIBLE);
            } else {
                pcBadgeTextView.setVisibility(View.GONE);
            }
        } else {
            if (pcBadge > 0) {
                pcBadgeTextView.setVisibility(View.VISIBLE);
            } else {
                pcBadgeTextView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        AppsCommonUtil.disableViewForAWhile(v, 1000);
        // Dispatch compares the tapped view by identity with the fields set in initView and
        // rightLayout. A view matching none of them does nothing.
        if (v == rightLayout) {
            this.showDialog();
        } else if (v == commentLayout) {
            // The comment list screen gets a bare article whose id is the current member id, and
            // nothing else.
            AppsArticle article = new AppsArticle();
            article.setId(AppsSessionCenter.getCurrentMemberId(this));
            Intent intent = new Intent(this, YWCommentListActivity.class);
            intent.putExtra("detail", article);
            this.startActivity(intent);
        } else if (v == chatHistoryLayout) {
            Intent intent = new Intent(this, YWHistoryListActivity.class);
            // The two history rows open the same screen and differ only in the type extra: 0 for
            // the chat row and 1 for the phone row.
            intent.putExtra("type", 0);
            intent.putExtra("isDoctor", true);
            intent.putExtra("roleType", !AppsSessionCenter.isDetectiveOrLawyer(this) ? 1 : 5);
            this.startActivity(intent);
        } else if (v == phoneHistoryLayout) {
            Intent intent = new Intent(this, YWHistoryListActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("isDoctor", true);
            intent.putExtra("roleType", !AppsSessionCenter.isDetectiveOrLawyer(this) ? 1 : 5);
            this.startActivity(intent);
        } else if (v == totalMoneyLayout) {
            // The money screen gets the date currently selected here, so its figures match the
            // summary tile.
            Intent intent = new Intent(this, YWMainTotalMoneyActivity.class);
            intent.putExtra("date", currentTime);
            intent.putExtra("used", "");
            intent.putExtra("roleType", !AppsSessionCenter.isDetectiveOrLawyer(this) ? 1 : 5);
            this.startActivity(intent);
        } else if (v == totalOrderLayout) {
            // The three statistics tiles open the same screen with the same date and role. They
            // differ in the title and the used extra: empty for all consultations, "1" for
            // completed and "0" for not completed.
            Intent intent = new Intent(this, YWMainDoctorStaticsActivity.class);
            intent.putExtra("isRoot", false);
            intent.putExtra("title", "共有咨询");
            intent.putExtra("date", currentTime);
            intent.putExtra("used", "");
            intent.putExtra("roleType", !AppsSessionCenter.isDetectiveOrLawyer(this) ? 1 : 5);
            this.startActivity(intent);
        } else if (v == totalResolveLayout) {
            Intent intent = new Intent(this, YWMainDoctorStaticsActivity.class);
            intent.putExtra("isRoot", false);
            intent.putExtra("title", "已完成");
            intent.putExtra("date", currentTime);
            intent.putExtra("used", "1");
            intent.putExtra("roleType", !AppsSessionCenter.isDetectiveOrLawyer(this) ? 1 : 5);
            this.startActivity(intent);
        } else if (v == totalNotResolvedLayout) {
            Intent intent = new Intent(this, YWMainDoctorStaticsActivity.class);
            intent.putExtra("isRoot", false);
            intent.putExtra("title", "未完成");
            intent.putExtra("date", currentTime);
            intent.putExtra("used", "0");
            intent.putExtra("roleType", !AppsSessionCenter.isDetectiveOrLawyer(this) ? 1 : 5);
            this.startActivity(intent);
        }
    }

    /**
     * Opens the picker on currentTime when it is set, and on today otherwise.
     */
    public void showDialog() {
        if (!AppsCommonUtil.stringIsEmpty(currentTime)) {
            Calendar mycalendar = Calendar.getInstance();
            Date date = AppsDateUtil.getDateFromString(currentTime, "yyyy-MM-dd");
            mycalendar.setTime(date);
            // Calendar months are zero-based, and the month is passed on unchanged. The listener
            // adds 1 back when it formats the result.
            datePicker = new AppsDatePickerDialog(this, dateListener, mycalendar.get(Calendar.YEAR), mycalendar.get(Calendar.MONTH), mycalendar.get(Calendar.DAY_OF_MONTH));
        } else {
            datePicker = new AppsDatePickerDialog(this, dateListener, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        }

        datePicker.show();
    }

    /**
     * Does nothing while a comment request is already running, so overlapping resumes do not fire
     * a second request.
     */
    public void initCommentList() {
        if (!httpRequest2.isLoading()) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("doctorUserId", AppsSessionCenter.getCurrentMemberId(this));
            params.put("pageNum", "1");
            final Map<String, String> p = params;
            // The URL built from the same parameters is the cache key, both for the read below and
            // for the save in parseListJson.
            final String url = httpRequest2.toUrl("comment/mlist.action", p);

            AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
                @Override
                public Object callback() {
                    // Reads the cache only when the list is empty. Otherwise it returns an empty
                    // string, so the foreground step skips the cached parse and goes straight to
                    // the network.
                    return YWMainDoctorWorkbenchActivity.this.commentDataSource.size() == 0 ? AppsCacheManager.defaultManager().getJsonFromCache(YWMainDoctorWorkbenchActivity.this, url, "") : "";
                }
            }, new AppsSynCallback.ForegroundCallback() {
                @Override
                public void callback(Object obj) {
                    if (obj != null) {
                        String json = (String) obj;
                        if (!AppsCommonUtil.stringIsEmpty(json)) {
                            // Cached JSON is parsed with save false, since it is already in the
                            // cache.
                            YWMainDoctorWorkbenchActivity.this.parseListJson(true, url, json, 1, false);
                        }
                    }

                    // The network request is posted after the cache step in every case. A
                    // successful reply replaces the list and is saved, while a failure leaves
                    // whatever the cache showed.
                    httpRequest2.post(new AppsHttpRequest.AppsHttpRequestListener() {
                        @Override
                        public void httpRequestDidFinish(final AppsHttpRequest request, String action, final String responseData, String key) {
                            final String json = responseData;
                            YWMainDoctorWorkbenchActivity.this.parseListJson(true, request.absoluteUrl, json, 1, true);
                        }

                        @Override
                        public void httpRequestDidFail(AppsHttpRequest request, String action, String key) {
                        }
                    }, "comment/mlist.action", p, "comment/mlist.action");
                }
            });
        }
    }

    /**
     * Parses in the background, then on the main thread replaces all rows with the reply's first
     * page. The clear flag is not read.
     */
    public void parseListJson(final boolean clear, final String url, final String json, final int pageNum, final boolean save) {
        AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
            @Override
            public Object callback() {
                Map<String, Object> result = AppsArticle.toPageList(json);
                return result;
            }
        }, new AppsSynCallback.ForegroundCallback() {
            @Override
            public void callback(Object obj) {
                if (obj != null) {
                    try {
                        // The cache write runs on its own background call with no foreground step,
                        // so the UI update below does not wait for it.
                        if (save) {
                            AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
                                @Override
                                public Object callback() {
                                    AppsCacheManager.defaultManager().save(YWMainDoctorWorkbenchActivity.this, url, "", json, pageNum);
                                    return null;
                                }
                            }, null);
                        }

                        @SuppressWarnings("unchecked")
                        Map<String, Object> result = (Map<String, Object>) obj;
                        if (result != null) {

                            @SuppressWarnings("unchecked")
                            Map<String, Object> result2 = (Map<String, Object>) result.get("list");

                            @SuppressWarnings("unchecked")
                            List<AppsArticle> pageList = (List<AppsArticle>) result2.get("pageList");

                            filterPageInfo(result2);
                            // Replaces the rows rather than appending, which suits a reload that
                            // always asks for page 1.
                            commentDataSource.clear();
                            commentDataSource.addAll(pageList);
                            adapter.notifyDataSetChanged();
                            // Resizes the list after notifying the adapter, so the new height is
                            // measured from the new rows.
                            commentListView.resetListViewHeightBasedOnChildren();

                            commentCountTextView.setText("共有评论：" + AppsCommonUtil.objToInt(result2.get("totalRecord")) + "条");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The show flag only controls the loading indicator. The cache read depends on detailArticle
     * instead.
     */
    public void initDetailData(final boolean show) {
        // While a summary request is running, the call does nothing. This is why the date listener
        // cancels the request before calling this method.
        if (!httpRequest.isLoading()) {
            if (show) {
                this.showLoading2(this);
            }

            Map<String, String> params = new HashMap<String, String>();
            params.put("date", currentTime);
            params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
            // The ixt parameter is "1" in the role-5 case and "0" otherwise.
            params.put("ixt", AppsSessionCenter.isDetectiveOrLawyer(this) ? "1" : "0");
            if (detailArticle == null) {
                final String url = httpRequest.toUrl("order/calculate.action", params);
                String json = AppsCacheManager.defaultManager().getJsonFromCache(this, url, "");
                if (!AppsCommonUtil.stringIsEmpty(json)) {
                    // The cached parse passes show true whatever this call's flag is, so its
                    // foreground step also calls stopLoading2 once the cached figures are applied.
                    this.parseJson(true, url, json, false);
                }
            }

            httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
                @Override
                public void httpRequestDidFinish(final AppsHttpRequest request, String action, final String responseData, String key) {
                    final String json = responseData;
                    // The network reply is parsed with this call's show flag and saved to the
                    // cache under the request's absolute URL.
                    YWMainDoctorWorkbenchActivity.this.parseJson(show, request.absoluteUrl, json, true);
                }

                @Override
                public void httpRequestDidFail(AppsHttpRequest request, String action, String key) {
                    // On failure, the loading indicator is stopped if it was shown, and the
                    // figures already on screen are kept.
                    if (show) {
                        YWMainDoctorWorkbenchActivity.this.stopLoading2();
                    }
                }
            }, "order/calculate.action", params, "order/calculate.action");
        }
    }

    /**
     * Parses the summary reply in the background. On the main thread it saves it if asked, then
     * applies the article found under "obj" and "article".
     */
    public void parseJson(final boolean show, final String url, final String json, final boolean save) {
        AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
            @Override
            public Object callback() {
                Map<String, Object> result = AppsArticle.toPageList(json);
                return result;
            }
        }, new AppsSynCallback.ForegroundCallback() {
            @Override
            public void callback(Object obj) {
                if (obj != null) {
                    try {
                        if (save) {
                            AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
                                @Override
                                public Object callback() {
                                    // The summary is always cached as page 1 under the given URL.
                                    AppsCacheManager.defaultManager().save(YWMainDoctorWorkbenchActivity.this, url, "", json, 1);
                                    return null;
                                }
                            }, null);
                        }

                        @SuppressWarnings("unchecked")
                        Map<String, Object> result = (Map<String, Object>) obj;
                        if (result != null) {

                            @SuppressWarnings("unchecked")
                            Map<String, Object> result2 = (Map<String, Object>) result.get("obj");
                            // A reply without an article changes nothing on screen, and
                            // detailArticle stays as it was.
                            if (result2.get("article") != null) {
                                AppsArticle article = (AppsArticle) result2.get("article");
                                updateUI(article, show);
                            }

                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Placed outside the null check and the try block, so the indicator stops even
                // when parsing failed or the reply had no article.
                if (show) {
                    stopLoading2();
                }
            }
        });
    }

    public void updateUI(AppsArticle article, boolean show) {
        if (article != null) {
            // Stores the article, which switches later resumes to silent reloads without a cache
            // read.
            detailArticle = article;
            String totalMoney = detailArticle.getTotalMoney();
            String totalDdMoney = detailArticle.getTotalDdMoney();
            String totalOrder = detailArticle.getTotalOrder();
            String totalResolved = detailArticle.getTotalResolved();
            String totalNotResolved = detailArticle.getTotalNotSolved();

            // The money tile is the sum of two amounts, each converted to an int with a default of
            // 0. For example, values converting to 12 and 30 show "42", and a missing second
            // amount adds 0.
            totalMoneyTextView.setText("" + (AppsCommonUtil.doubleObjToInt(totalMoney, 0) + AppsCommonUtil.doubleObjToInt(totalDdMoney, 0)));
            totalOrderTextView.setText("" + AppsCommonUtil.objToInt(totalOrder, 0));
            totalResolvedTextView.setText("" + AppsCommonUtil.objToInt(totalResolved, 0));
            totalNotResolvedTextView.setText("" + AppsCommonUtil.objToInt(totalNotResolved, 0));
        }
    }

    private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker datePicker, int year,
                              int month, int dayOfMonth) {

            // Pads month and day to two digits so the result matches yyyy-MM-dd. For example,
            // month index 2 with day 7 gives the part "-03-07".
            String time = new StringBuilder().append(year)
                    .append("-")
                    .append((month + 1 < 10) ? ("0" + (month + 1))
                            : (month + 1))
                    .append("-")
                    .append((dayOfMonth < 10) ? ("0" + dayOfMonth)
                            : dayOfMonth).toString();

            currentTime = time;
            YWMainDoctorWorkbenchActivity.this.setNavigationBarTitle("工作台（" + currentTime + "）");
            // Cancels any running summary request first, because initDetailData does nothing while
            // a request is still loading.
            httpRequest.cancelRequest();
            YWMainDoctorWorkbenchActivity.this.initDetailData(true);
        }

    };

    @Override
    public void doLoginAction() {
        // Logging in resets the selected date to today. The summary itself is reloaded by the next
        // resume.
        currentTime = AppsDateUtil.getStringFromDate(new Date(), "yyyy-MM-dd");
        super.setNavigationBarTitle("工作台（" + currentTime + "）");
    }

    @Override
    public void doLogoutAction() {
        // Logging out zeroes the four figures and empties the comment list so nothing from the
        // previous member stays visible.
        totalMoneyTextView.setText("0");
        totalOrderTextView.setText("0");
        totalResolvedTextView.setText("0");
        totalNotResolvedTextView.setText("0");
        commentCountTextView.setText("共有评论：0条");
        commentDataSource.clear();
        adapter.notifyDataSetChanged();
        commentListView.resetListViewHeightBasedOnChildren();

        currentTime = AppsDateUtil.getStringFromDate(new Date(), "yyyy-MM-dd");
        super.setNavigationBarTitle("工作台（" + currentTime + "）");
    }

    @Override
    public void onCancelLoadingDialog2() {
        // Cancelling the loading dialog cancels the summary request, which is the request that
        // shows that dialog.
        httpRequest.cancelRequest();
    }
}
