/*
 * Shows the service terms page in a WebView, choosing one of two bundled HTML assets from the
 * isForUser extra. onCreate reads the extras, then initView binds the WebView before
 * initDetailData loads the file, and that order is required.
 */
package cn.calmerio.shell.ls.activity.usercenter.setting;

import android.os.Bundle;
import android.webkit.WebView;

import apps.activity.base.AppsRootActivity;
import apps.utility.AppsUIFactory;

import cn.calmerio.shell.ls.R;

/**
 * 个人中心-技术服务条款
 *
 */
public class YWUserCenterStatementActivity extends AppsRootActivity {

    private WebView     adv_detail_web_view;

    /**
     * Stays true when the caller passes no isForUser extra, which selects xieyi2.htm.
     */
    private boolean     isForUser = true;


    /**
     * onCreate
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_usercenter_statement);
            super.initBackListener(false);
            if(getIntent().getExtras()!=null){
                if (getIntent().getExtras().get("title") != null) {
                     String title = (String) getIntent().getExtras().get("title");
                     setNavigationBarTitle(title);
                }
                if(getIntent().getExtras().get("isForUser") != null){
                      // The value is cast to Boolean, so the caller must put it as a boolean, as
                      // the settings screen does.
                      isForUser = (Boolean)getIntent().getExtras().get("isForUser");
                }
            }
            setNavigationBarTitle("服务条款");
            initView();
            initDetailData();
    }

    /**
     * init View
     */
    public void initView() {
           adv_detail_web_view = (WebView) AppsUIFactory.defaultFactory().findWebViewById(this, R.id.adv_detail_web_view);
    }

    /**
     * init adv data
     */
    public void initDetailData() {
           // true loads xieyi2.htm and false loads xieyi1.htm, both from the app's assets folder.
           adv_detail_web_view.loadUrl(new StringBuilder().append("file:///android_asset/").append(isForUser?"xieyi2.htm":"xieyi1.htm").toString());
   }
}
