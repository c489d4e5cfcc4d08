/*
 * Implements the user center settings screen. onCreate sets the layout, runs initView and shows
 * the version label. initView binds every row and the logout button to one click listener, which
 * branches on which view was tapped. onResume reapplies the login-dependent visibility each time
 * the screen comes back to the front. Version checking is lazy: latestUrl and latestVersion stay
 * empty until a tap on the version row runs checkVersion, and a later tap reuses the stored URL to
 * open the update prompt at once. Clearing cache, calling service and logging out each wait for
 * the user to confirm in a dialog.
 */
package cn.calmerio.shell.ls.activity.usercenter.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.activity.base.AppsRootActivity;
import apps.common.AppsActivityManager;
import apps.common.AppsCacheManager;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsDeviceUtil;
import apps.utility.AppsLocalConfig;
import apps.utility.AppsPushBand;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsToast;
import apps.views.CustomDialog;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.activity.YWMainSickerActivity;

import java.util.Map;

/**
 * 个人中心-设置
 *
 */
public class YWUserCenterSettingActivity extends AppsRootActivity{

    /**
     * Visible only while a session is logged in, as set in onResume each time the screen resumes.
     */
    private Button logoutButton;

    /* 修改密码  */
    private RelativeLayout  changePasswordLayout;

    /* 清空缓存  */
    private RelativeLayout  clearCacheLayout;

    /* 帮助与反馈 */
    private RelativeLayout  helpLayout;

    /* 投诉或反馈 */
    private RelativeLayout  feedbackLayout;

    /* 服务条款  */
    private RelativeLayout  statementLayout;

    /* 客户服务电话 */
    private RelativeLayout  serviceLayout;

    /* 当前版本 */
    private RelativeLayout  versionLayout;

    /* 当前版本 */
    private TextView  versionTextView;

    /**
     * Download URL found by the last checkVersion result. It is empty until a result carries an
     * article, and it decides whether a tap on the version row checks again or goes straight to
     * the download prompt.
     */
    private String latestUrl = "";
    /**
     * Version label stored with latestUrl and passed to download together with it.
     */
    private String latestVersion = "";

    /**
     * onCreate
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The layout must be inflated before initView looks up views by id.
            setContentView(R.layout.activity_usercenter_setting);
            super.initBackListener(false);
            setNavigationBarTitle("设置");
            // initView must run before the next line because it is what assigns versionTextView.
            initView();
            // The label comes from the app_version string resource rather than from a check. A
            // check that finds a URL later replaces this text with the newer version.
            versionTextView.setText("当前版本: V" + AppsCommonUtil.getString(getApplicationContext() , R.string.app_version));
    }

    /**
     * 按登录状态显示注销按钮和修改密码入口
     */
    @Override
    public void onResume() {
            super.onResume();

            // Reset to hidden first, so the row shows only when both conditions below hold and a
            // state left from before a logout does not survive.
            changePasswordLayout.setVisibility(View.GONE);

            if (AppsSessionCenter.isLogin(this)) {
                  logoutButton.setVisibility(View.VISIBLE);
                  // Only login type "1" gets the password change entry; any other type keeps it
                  // hidden while logout stays visible.
                  if (AppsCommonUtil.isEqual(AppsSessionCenter.getCurrentLoginType(this),"1")) {
                    changePasswordLayout.setVisibility(View.VISIBLE);
                 }
            } else {
                    logoutButton.setVisibility(View.GONE);
            }
    }

    /**
     * init View
     */
    public void initView() {
            // Every field must be assigned here before the listener below compares tapped views
            // against them by reference.
            changePasswordLayout=(RelativeLayout) AppsUIFactory.defaultFactory().findRelativeLayoutById(this,R.id.changePasswordLayout);
            clearCacheLayout=(RelativeLayout) AppsUIFactory.defaultFactory().findRelativeLayoutById(this,R.id.clearCacheLayout);
            helpLayout=(RelativeLayout) AppsUIFactory.defaultFactory().findRelativeLayoutById(this,R.id.helpLayout);
            feedbackLayout=(RelativeLayout) AppsUIFactory.defaultFactory().findRelativeLayoutById(this,R.id.feedbackLayout);
            serviceLayout=(RelativeLayout) AppsUIFactory.defaultFactory().findRelativeLayoutById(this,R.id.serviceLayout);
            statementLayout=(RelativeLayout) AppsUIFactory.defaultFactory().findRelativeLayoutById(this,R.id.statementLayout);
            versionLayout=(RelativeLayout) AppsUIFactory.defaultFactory().findRelativeLayoutById(this,R.id.versionLayout);
            versionTextView=(TextView)AppsUIFactory.defaultFactory().findTextViewById(this,R.id.versionTextView);

            logoutButton=AppsUIFactory.defaultFactory().findButtonById(this,R.id.logoutButton);

            // One listener serves every row and dispatches by comparing v with the stored fields.
            // A new row needs a field, a branch here and a setOnClickListener call below.
            View.OnClickListener listener = new View.OnClickListener() {

                   @Override
                   public void onClick(View v) {
                        // Disables the tapped view for 1000 ms, so a quick double tap cannot open
                        // two screens or two dialogs.
                        AppsCommonUtil.disableViewForAWhile(v, 1000);

                        if(v==changePasswordLayout){

                            Intent intent = new Intent(YWUserCenterSettingActivity.this,YWUserCenterChangePasswordActivity.class);
                            YWUserCenterSettingActivity.this.startActivity(intent);

                        }else if(v==helpLayout){

                            Intent intent = new Intent(YWUserCenterSettingActivity.this,YWUserCenterHelpActivity.class);
                            YWUserCenterSettingActivity.this.startActivity(intent);

                        }else if(v==versionLayout){
                                // The first tap with nothing stored runs a check with the loading
                                // indicator shown. Once a URL is known, taps skip the network and
                                // prompt at once.
                                if(AppsCommonUtil.stringIsEmpty(latestUrl)){
                                        checkVersion(true);
                                }else{
                                        download(latestUrl,latestVersion);
                                }

                        }else if(v==clearCacheLayout){

                              CustomDialog.Builder builder = new CustomDialog.Builder(YWUserCenterSettingActivity.this);
                              builder.setTitle(R.string.prompt);
                              builder.setMessage("清空缓存？");
                              builder.setPositiveButton("确定",
                                      new android.content.DialogInterface.OnClickListener() {
                                              public void onClick(DialogInterface dialog,
                                                              int which) {
                                                       // Runs only after the user confirms. Device cache,
                                                       // the cache manager and local config are cleared in
                                                       // that order on the UI thread, before the dialog
                                                       // closes.
                                                       AppsDeviceUtil.getInstance().clearAllCache(YWUserCenterSettingActivity.this,"cmke.data" ,"cachedImages");

                                                       AppsCacheManager.defaultManager().clear(YWUserCenterSettingActivity.this);

                                                       AppsLocalConfig.clear(YWUserCenterSettingActivity.this);
                                                       // The toast is posted 500 ms later, after the
                                                       // dismiss call that follows has run.
                                                       new Handler().postDelayed(new Runnable() {
                                                              public void run() {
                                                                      AppsToast.toast(YWUserCenterSettingActivity.this, 0,"清除完毕");
                                                              }
                                                       }, 500);
                                                       dialog.dismiss();
                                              }
                                      });
                              builder.setNegativeButton("取消",
                                      new android.content.DialogInterface.OnClickListener() {
                                              public void onClick(DialogInterface dialog,
                                                              int which) {
                                                      dialog.dismiss();
                                              }
                                      });
                              builder.create().show();
                        }else if (v == serviceLayout) {
                              String tel = "02000000000";
                              // The confirmation dialog is built only when tel is non-empty.
                              if (!AppsCommonUtil.stringIsEmpty(tel)) {
                                      CustomDialog.Builder builder = new CustomDialog.Builder(YWUserCenterSettingActivity.this);
                                      builder.setTitle(R.string.prompt);
                                      builder.setMessage("是否拨打电话：" + tel + "？");
                                      builder.setPositiveButton("确定",
                                      new android.content.DialogInterface.OnClickListener() {
                                              public void onClick(DialogInterface dialog,int which) {
                                                      dialog.dismiss();
                                                      // ACTION_CALL places the call without passing
                                                      // through the dialer, which Android allows only with
                                                      // the CALL_PHONE permission. The URI spells the
                                                      // number out rather than using tel, so the message
                                                      // and the number actually called come from two
                                                      // separate literals.
                                                      Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:02000000000"));
                                                      YWUserCenterSettingActivity.this.startActivity(intent);
                                             }
                                      });
                                      builder.setNegativeButton("取消",
                                      new android.content.DialogInterface.OnClickListener() {
                                              public void onClick(DialogInterface dialog,
                                                              int which) {
                                                      dialog.dismiss();
                                              }
                                      });
                                      builder.create().show();
                              }

                        }else if(v==statementLayout){
                              Intent intent = new Intent(YWUserCenterSettingActivity.this,YWUserCenterStatementActivity.class);
                              // User type 1 gets isForUser=false, which makes the statement screen
                              // load its other asset page. Every other type leaves the extra
                              // unset, so that screen keeps its default of true.
                              if(AppsSessionCenter.getUserType(YWUserCenterSettingActivity.this)==1){
                                    intent.putExtra("isForUser", false);
                              }
                              YWUserCenterSettingActivity.this.startActivity(intent);

                        }else if(v==feedbackLayout){
                              Intent intent = new Intent(YWUserCenterSettingActivity.this,YWUserCenterFeedbackActivity.class);
                              YWUserCenterSettingActivity.this.startActivity(intent);
                       }else if(v==logoutButton){
                            CustomDialog.Builder builder = new CustomDialog.Builder(YWUserCenterSettingActivity.this);
                            builder.setTitle(R.string.prompt);
                            builder.setMessage("确认注销登录？");
                            builder.setPositiveButton("确定",
                            new android.content.DialogInterface.OnClickListener() {
                                  public void onClick(DialogInterface dialog,int which) {
                                        // The type is read before logout, so the branches below
                                        // still use the value from the session that is ending.
                                        int userType = AppsSessionCenter.getUserType(YWUserCenterSettingActivity.this.getApplicationContext());
                                        AppsSessionCenter.logout(YWUserCenterSettingActivity.this.getApplicationContext());
                                        // RESULT_OK with the intent that started this screen
                                        // reports the logout to a caller that started it for a
                                        // result.
                                        YWUserCenterSettingActivity.this.setResult(android.app.Activity.RESULT_OK, getIntent());
                                        AppsCommonUtil.cancelAllNotifications(YWUserCenterSettingActivity.this.getApplicationContext());
                                        Intent intent = new Intent();
                                        // Receivers registered for this action string can react to
                                        // the logout; their filters must use the same name.
                                        intent.setAction("RECEIVE_LOGOUT_NOTIFICATION");
                                        sendBroadcast(intent);
                                        // Types 1, 5 and 4 take the same path: close the
                                        // activities tracked by finishDoctorActivity, open
                                        // YWMainSickerActivity and finish this screen. Any other
                                        // type only finishes this screen.
                                        if(userType==1){
                                              AppsActivityManager.getInstance().finishDoctorActivity();
                                              Intent intent2 = new Intent(YWUserCenterSettingActivity.this,YWMainSickerActivity.class);
                                              YWUserCenterSettingActivity.this.startActivity(intent2);
                                              YWUserCenterSettingActivity.this.finish();
                                        }else if(userType==5){
                                              AppsActivityManager.getInstance().finishDoctorActivity();
                                              Intent intent2 = new Intent(YWUserCenterSettingActivity.this,YWMainSickerActivity.class);
                                              YWUserCenterSettingActivity.this.startActivity(intent2);
                                              YWUserCenterSettingActivity.this.finish();
                                        }else if(userType==4){
                                              AppsActivityManager.getInstance().finishDoctorActivity();
                                              Intent intent2 = new Intent(YWUserCenterSettingActivity.this,YWMainSickerActivity.class);
                                              YWUserCenterSettingActivity.this.startActivity(intent2);
                                              YWUserCenterSettingActivity.this.finish();
                                        }else{
                                              YWUserCenterSettingActivity.this.finish();
                                        }
                                }
                            });
                            builder.setNegativeButton("取消",
                            new android.content.DialogInterface.OnClickListener() {
                                  public void onClick(DialogInterface dialog,int which) {
                                      dialog.dismiss();
                                  }
                             });
                           builder.create().show();
                       }
                   }
            };

            // The logout button and every row except versionTextView are registered with the
            // shared listener.
            changePasswordLayout.setOnClickListener(listener);
            clearCacheLayout.setOnClickListener(listener);
            helpLayout.setOnClickListener(listener);
            feedbackLayout.setOnClickListener(listener);
            statementLayout.setOnClickListener(listener);
            serviceLayout.setOnClickListener(listener);
            versionLayout.setOnClickListener(listener);
            logoutButton.setOnClickListener(listener);
    }


    /**
     * check version
     */
    public void checkVersion(final boolean show) {
                // Only a check that asks to show results puts up the loading indicator. The same
                // flag decides whether the update prompt opens afterwards.
                if(show){
                     showLoading2(YWUserCenterSettingActivity.this, "检测中...");
                }

                // The result arrives later in callback. A null obj only stops the loading
                // indicator and leaves latestUrl and latestVersion unchanged.
                AppsPushBand.getInstance(this).checkVersion(new AppsSynCallback.ForegroundCallback() {
                @SuppressWarnings("unchecked")
                   public void callback(Object obj) {
                        if (obj == null) {
                             stopLoading2();
                        } else {
                             // The code expects a map holding "obj", which is itself a map holding
                             // an AppsArticle under "article"; a missing article skips the update
                             // branch.
                             Map<String, Object> result = (Map<String, Object>) obj;
                             if (result != null) {
                                   Map<String, Object> data = (Map<String, Object>) result
                                                                                  .get("obj");
                                   AppsArticle article = (AppsArticle) data.get("article");
                                   if (article != null) {
                                         String version = article.getVersion();
                                         String url = article.getUrl();
                                         // Both fields are stored even when url is empty, so with
                                         // an empty URL the next tap on the version row runs
                                         // another check.
                                         latestUrl = url;
                                         latestVersion = version;
                                         // A non-empty url means a newer version is available and
                                         // is written to the label. An empty one counts as up to
                                         // date, and the alert shows whatever show is.
                                         if (!AppsCommonUtil.stringIsEmpty(url)) {

                                                versionTextView.setText("检测到最新版本: V" + version);
                                         } else {
                                                showAlert("您当前已是最新版本");
                                         }
                                         // download returns without a dialog for an empty url, so
                                         // a check with nothing new opens only the alert above.
                                         if(show){
                                                download(url,version);
                                         }
                                   }
                             }

                             if(show){
                                    stopLoading2();
                             }
                        }
                   }
       });
    }

    /**
     * Opens the update prompt only when url is non-empty and otherwise returns without any dialog.
     * Both the version row and checkVersion call it.
     */
    public void download(final String url,String version) {
             if (!AppsCommonUtil.stringIsEmpty(url)) {
                  final String updateUrl = url;
                  CustomDialog.Builder builder = new CustomDialog.Builder(this);
                  builder.setTitle(R.string.prompt);
                  builder.setMessage("检测到新版本,是否更新版本？");
                  builder.setPositiveButton("更新版本",
                          new android.content.DialogInterface.OnClickListener() {
                                  public void onClick(DialogInterface dialog,
                                                  int which) {
                                          // Confirming hands the URL to whichever app handles
                                          // ACTION_VIEW for it, so that app performs the download.
                                          Uri uri = Uri.parse(updateUrl);
                                          Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                          startActivity(it);
                                          dialog.dismiss();
                                  }

                          });
                  builder.setNegativeButton("下次再说",
                          new android.content.DialogInterface.OnClickListener() {
                                  public void onClick(DialogInterface dialog,
                                                  int which) {
                                          dialog.dismiss();
                                  }
                          });
                  builder.create().show();
         }
   }


}
