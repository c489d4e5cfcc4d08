/*
 * Shows the detail of one message. It takes either a serialized article or a bare id from the
 * launching intent. It fills the screen first from the local cache and then from the
 * "message/mget.action" endpoint, parsing each JSON response in a background callback. The parsed
 * article then fills the title, time, a coloured type label and a WebView with the HTML content.
 * The detailArticle field is set only by updateUI and serves as the loaded flag: onResume fetches
 * only while it is null, and the cache lookup is skipped once it is set. Network responses are
 * saved back to the cache under their URL, while cache hits are parsed without being saved again.
 * Cancelling the loading dialog cancels the pending request.
 */
package cn.calmerio.shell.ls.activity.message;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import apps.activity.base.AppsRootActivity;
import apps.common.AppsCacheManager;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;

import java.util.HashMap;
import java.util.Map;

public class YWMessageDetailActivity extends AppsRootActivity {
    // local data/variables
    private AppsArticle params;
    /**
     * Article currently on screen; stays null until a parse yields a non-null article, and
     * onResume uses it to decide whether to fetch.
     */
    private AppsArticle detailArticle;
    /**
     * Id passed by the caller; it is used only to build a minimal article when no "detail" object
     * was supplied.
     */
    private String id = null;
    /**
     * Set from the "fromPush" extra; while true, every resume clears all of the app's
     * notifications.
     */
    private boolean fromPush = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.setContentView(R.layout.activity_message_detail);

        // All extras are optional, so each key is read only after a null check.
        if (this.getIntent().getExtras() != null) {
            if (this.getIntent().getExtras().getSerializable("detail") != null) {
                params = (AppsArticle) this.getIntent().getExtras().getSerializable("detail");
            }
            if (this.getIntent().getExtras().get("title") != null) {
                String title = (String) this.getIntent().getExtras().get("title");
                this.setNavigationBarTitle(title);
            }
            if(this.getIntent().getExtras().get("fromPush") != null){
                fromPush = (Boolean) this.getIntent().getExtras().get("fromPush");
            }
            if(this.getIntent().getExtras().get("id") != null){
                id = (String) this.getIntent().getExtras().get("id");
            }
            // A serialized "detail" article wins over a bare id. If neither is given, params stays
            // null and initDetailData does nothing, leaving the screen empty.
            if(params == null && !AppsCommonUtil.stringIsEmpty(id)){
                params = new AppsArticle();
                params.setId(id);
            }
        }

        // init navigation bar
        this.initBackListener(false);
        // The default title is applied only when no "title" extra exists, so it never overwrites
        // the caller's title set above.
        if (this.getIntent().getExtras() == null || this.getIntent().getExtras().get("title") == null) {
            this.setNavigationBarTitle("消息详情");
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        // Once a detail has been shown, coming back to this screen does not fetch again.
        if(detailArticle == null){
            this.initDetailData(true);
        }
        
        if(fromPush){
            AppsCommonUtil.cancelAllNotifications(this);
        }
    }
    
    /**
     * Loads the detail for params' id; show decides whether the loading dialog is opened and later
     * closed. A null params makes this a no-op.
     */
    public void initDetailData(final boolean show){
        if(params != null){
            if(show){
                this.showLoading2(this);
            }
            String id = params.getId();
            // This local map shadows the params field, which is why the id is read from the field
            // on the line before.
            Map<String, String> params = new HashMap<String, String>();
            params.put("id", id);
            params.put("userId", AppsSessionCenter.getCurrentMemberId(this));

            //从缓存中取
            if(detailArticle == null){
                // The URL is built from the same path and parameters as the request below and
                // serves as the cache key.
                String url = this.httpRequest.toUrl("message/mget.action", params);
                String json = AppsCacheManager.defaultManager().getJsonFromCache(this, url, "");
                // A cache hit is parsed with save=false so the cached JSON is not rewritten. It
                // still passes show=true, so the dialog is closed after the cached content is
                // drawn.
                if(!AppsCommonUtil.stringIsEmpty(json)){
                    //解析
                    parseJson(true, url, json, false);
                }
            }
            
            //从接口取
            this.httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
                // The network response is parsed even if the cache already filled the screen; a
                // successful parse replaces the cached content and refreshes the cache.
                @Override
                public void httpRequestDidFinish(AppsHttpRequest sender, String requestFlag, String responseData, String returnFlag) {
                    //解析
                    parseJson(show, sender.absoluteUrl, responseData, true);
                }
                // On failure only the dialog is closed; whatever the cache displayed stays
                // visible.
                @Override
                public void httpRequestDidFail(AppsHttpRequest sender, String errorMessage, String returnFlag) {
                    if(show){
                        stopLoading2();
                    }
                }
            }, "message/mget.action", params, "message/mget.action");
        }
    }
    
    
    //解析
    public void parseJson(final boolean show, final String url, final String json, final boolean save){
        // Parses json off the UI path and handles the result in the foreground callback. url is
        // the cache key and save says whether the raw json should be written back.
        AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
            @Override
            public Object callback() {
                // The foreground callback expects this map to contain an "obj" map that holds the
                // parsed "article".
                Map<String, Object> result = AppsArticle.toPageList(json);
                return result;
            }
        }, new AppsSynCallback.ForegroundCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void callback(Object result) {
                try{
                    if(result != null){
                        //缓存
                        if(save){
                            // The cache write runs only for network responses that parsed to a
                            // non-null result, in its own background callback with no foreground
                            // step.
                            AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
                                @Override
                                public Object callback() {
                                    //缓存数据，方便下次使用
                                    AppsCacheManager.defaultManager().save(YWMessageDetailActivity.this, url, "", json, 1);
                                    return null;
                                }
                            }, null);
                        }
                        
                        // A missing "obj" entry makes the next line throw. The catch below then
                        // logs it and the screen keeps its previous content.
                        Map<String, Object> map = (Map<String, Object>) result;
                        Map<String, Object> obj = (Map<String, Object>) map.get("obj");
                        AppsArticle article = (AppsArticle) obj.get("article");
                        if(article != null){
                            updateUI(article, show);
                        }
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }
                // The dialog is closed after success, an empty result, or an exception alike.
                if(show){
                    stopLoading2();
                }
            }
        });
    }

    
    //更新UI
    public void updateUI(AppsArticle article, final boolean show){
        // Storing the article here is what stops further fetches in onResume.
        if(article != null){
            detailArticle = article;
            String title = detailArticle.getTitle();
            String content = detailArticle.getContent();
            String time = detailArticle.getCreateDate();
            String type = detailArticle.getType();
            
            TextView titleTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.titleTextView);
            TextView timeTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.timeTextView);
            TextView typeTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.typeTextView);
            WebView contentWebView = AppsUIFactory.defaultFactory().findWebViewById(this, R.id.contentWebView);

            //设置WebView属性，能够执行Javascript脚本
            WebSettings settings = contentWebView.getSettings();
            // The content is HTML from the response, so scripts and plugins are enabled and the
            // page starts in overview mode.
            settings.setJavaScriptEnabled(true);
            settings.setPluginState(WebSettings.PluginState.ON);
            settings.setAllowFileAccess(true);
            settings.setLoadWithOverviewMode(true);
            settings.setBuiltInZoomControls(false);
            //加载需要显示的网页
            contentWebView.setWebViewClient(new WebViewClient(){
                // Links followed inside the content are loaded into this same WebView.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
                @Override
                public void onPageFinished(WebView view, String url) {
                }
            });
            //开始载入网页
            contentWebView.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");

            titleTextView.setText(title);
            timeTextView.setText(time);
            
            // Maps the type code to a label and background. For example, type "1" gives "反馈" with
            // the type2 background. Codes "6" and "7" reuse the type4 and type5 backgrounds, and
            // an unknown or null code leaves the label empty.
            String types = "";
            int color = -1;
            if(AppsCommonUtil.isEqual("0", type)){
                types = "警告";
                color = R.drawable.apps_base_message_type1_bg;
            }else if(AppsCommonUtil.isEqual("1", type)){
                types = "反馈";
                color = R.drawable.apps_base_message_type2_bg;
            }else if(AppsCommonUtil.isEqual("2", type)){
                types = "奖惩";
                color = R.drawable.apps_base_message_type3_bg;
            }else if(AppsCommonUtil.isEqual("3", type)){
                types = "消息";
                color = R.drawable.apps_base_message_type4_bg;
            }else if(AppsCommonUtil.isEqual("4", type)){
                types = "规则";
                color = R.drawable.apps_base_message_type5_bg;
            }else if(AppsCommonUtil.isEqual("5", type)){
                types = "公告";
                color = R.drawable.apps_base_message_type6_bg;
            }else if(AppsCommonUtil.isEqual("6", type)){
                types = "打赏";
                color = R.drawable.apps_base_message_type4_bg;
            }else if(AppsCommonUtil.isEqual("7", type)){
                types = "回复";
                color = R.drawable.apps_base_message_type5_bg;
            }
            typeTextView.setText(types);
            // -1 marks "no known type", so the layout's own background is kept.
            if(color != -1){
                typeTextView.setBackgroundResource(color);
            }
        }
    }
    
    
    /**
     * 父类回调函数
     */
    @Override
    public void onCancelLoadingDialog(){
        // cancel the http request
        this.httpRequest.cancelRequest();
    }
    
}
