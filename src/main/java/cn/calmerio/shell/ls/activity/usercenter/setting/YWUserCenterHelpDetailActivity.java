/*
 * Shows one help article: its title, publish date and HTML content. The article handed over in the
 * "detail" extra supplies the id. initDetailData requests the full article, first showing any
 * cached copy stored under the same request URL. parseJson converts the reply in a background
 * callback, then on the foreground caches network replies and passes the parsed article to
 * updateUI. updateUI fills the text views and loads the content into a WebView, and
 * onCancelLoadingDialog cancels the pending request.
 */
package cn.calmerio.shell.ls.activity.usercenter.setting;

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

public class YWUserCenterHelpDetailActivity extends AppsRootActivity {
    /**
     * Article from the list screen, of which only the id is used; when it is null, no request is
     * made.
     */
    private AppsArticle params;
    /**
     * Set by updateUI; once it is present, initDetailData skips the cache lookup.
     */
    private AppsArticle detailArticle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_usercenter_help_detail);

        if (getIntent().getExtras() != null) {
            params = (AppsArticle) getIntent().getExtras().getSerializable("detail");
            // The title extra, when present, becomes the navigation bar title before the article
            // loads.
            if (getIntent().getExtras().get("title") != null) {
                String title = (String) getIntent().getExtras().get("title");
                this.setNavigationBarTitle(title);
            }
        }

        this.initBackListener(false);
        this.initView();
        this.initListeners();
        // true asks parseJson to close the loading indicator once the network reply has been
        // handled.
        this.initDetailData(true);
    }


    public void initView() {

    }

    public void initListeners() {

    }

    public void initDetailData(final boolean whether) {

        if (params != null) {
            showLoading2(this);
            // The id is read from the params field before the local map of the same name shadows
            // it in the following lines.
            String id = params.getId();

            Map<String, String> params = new HashMap<String, String>();
            params.put("id", id);
            params.put("memberId", AppsSessionCenter.getCurrentMemberId(this));

            if (detailArticle == null) {
                // The cache is looked up by the URL that toUrl builds from these parameters;
                // parseJson saves network replies under request.absoluteUrl.
                final String url = this.httpRequest.toUrl("", params);
                String json = AppsCacheManager.defaultManager().getJsonFromCache(YWUserCenterHelpDetailActivity.this, url, "");
                if (!AppsCommonUtil.stringIsEmpty(json)) {
                    // The cached copy is parsed with show true and save false. It can therefore
                    // close the loading indicator before the network reply arrives, and it is not
                    // written back.
                    parseJson(true, url, json, false);
                }
            }

            httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
                public void httpRequestDidFinish(AppsHttpRequest request, String action, String responseData, String key) {
                    String json = AppsCommonUtil.replaceCallback(responseData, "null");
                    parseJson(whether, request.absoluteUrl, json, true);
                }

                public void httpRequestDidFail(AppsHttpRequest request, String action, String key) {
                    // A failed request only closes the loading indicator; any cached content
                    // already shown stays.
                    stopLoading2();
                }
            }, "", params, "");
        }
    }

    public void parseJson(final boolean show, final String url, final String json, final boolean save) {
        AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
            public Object callback() {
                Map<String, Object> result = AppsArticle.toPageList(json);
                return result;
            }
        }, new AppsSynCallback.ForegroundCallback() {
            @SuppressWarnings("unchecked")
            public void callback(Object obj) {
                if (obj != null) {
                    try {
                        if (save) {
                            AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
                                public Object callback() {
                                    // Written from a background call with no foreground step,
                                    // under the request URL and page number 1.
                                    AppsCacheManager.defaultManager().save(YWUserCenterHelpDetailActivity.this, url, "", json, 1);
                                    return null;
                                }
                            }, null);
                        }

                        Map<String, Object> result = (Map<String, Object>) obj;
                        // A reply without an article leaves the screen unchanged.
                        if (result.get("article") != null) {
                            AppsArticle article = (AppsArticle) result.get("article");
                            updateUI(article, show);
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // The indicator is closed only when show is true, including when parsing failed or
                // returned null.
                if (show) {
                    stopLoading2();
                }
            }
        });
    }


    public void updateUI(AppsArticle article, final boolean show) {
        if (article != null) {
            detailArticle = article;
            String title = detailArticle.getTitle();
            String content = detailArticle.getContent();
            String time = detailArticle.getPublishDate();

            // 控件
            final TextView detail_title_text_view = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.detail_title_text_view);
            final TextView detail_time_text_view = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.detail_time_text_view);

            final WebView detail_content_web_view = AppsUIFactory.defaultFactory().findWebViewById(this, R.id.detail_content_web_view);
            WebSettings webSettings = detail_content_web_view.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setAllowFileAccess(false);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setBuiltInZoomControls(false);
            detail_content_web_view.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView webView, String url) {

                }
            });
            // The content string is rendered as HTML in UTF-8, with an empty base URL and an empty
            // history URL.
            detail_content_web_view.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");

            detail_title_text_view.setText(title);
            detail_time_text_view.setText(time);
        }

    }


    @Override
    public void onCancelLoadingDialog() {
        // Closing the loading dialog cancels the request held by the shared httpRequest that
        // initDetailData posts on.
        httpRequest.cancelRequest();
    }
}
