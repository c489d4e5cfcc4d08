/*
 * Shows one expert's profile page. The article in the detail extra supplies the id and the title.
 * initDetailData then fills the page, first from the JSON cache and then from user/mget.action,
 * and parseJson parses off the main thread before updateUI writes the views. detailArticle is the
 * shared state: it stays null until updateUI first runs, and that decides whether onResume hides
 * the page behind a spinner and whether the cache is read at all. The phone button reads the same
 * detailArticle, so it does nothing until data has arrived; with a mobile number present it asks
 * for confirmation and then places the call.
 */
package cn.calmerio.shell.ls.activity.doctor.sicker;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import apps.activity.base.AppsRootActivity;
import apps.common.AppsCacheManager;
import apps.common.AppsFilter;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsCacheImageView;
import apps.views.AppsRatingView;
import apps.views.CustomDialog;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * 功能简述:专家咨询详情页面
 * </p>
 */
public class YWDoctorSpecialDetailActivity extends AppsRootActivity implements View.OnClickListener {
    private ScrollView containerScrollView;   // 表格容器
    private AppsCacheImageView photoImageView; // 图像
    private Button phoneButton; // 预约
    private TextView nameTextView;  // 姓名
    private TextView hosTextView;  // 医院
    private TextView depTextView;  // 科室
    private TextView cityTextView;  // 城市
    private TextView posTextView;   // 职位
    private TextView descTextView;  // 简介
    private AppsRatingView ratingView; // 评分
    /**
     * Article from the launching intent; only its id and name are used here, and while it is null
     * no request is made.
     */
    private AppsArticle params; // 调用参数

    /**
     * Last article shown by updateUI; null means nothing has been shown yet, which is how onResume
     * and initDetailData tell a first load from a refresh, and onClick reads the phone number from
     * it.
     */
    private AppsArticle detailArticle; // 详情数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_detail);
        // Both checks are needed because getExtras returns null when the intent carries no extras;
        // without a detail extra, params stays null and the title is left unset.
        if(getIntent().getExtras() != null && getIntent().getExtras().getSerializable("detail") != null){
            params = (AppsArticle) getIntent().getExtras().get("detail");
            String name = params.getName();
            this.setNavigationBarTitle(name + "的资料");
        }
        initBackListener(false);
        // initView must run here, before the first onResume, because onResume touches
        // containerScrollView.
        initView();
    }

    @Override
    public void onResume(){
        super.onResume();
        // On first entry the empty page is hidden and the spinner shown; on later resumes, such as
        // returning from the call, the data is fetched again without a spinner and the shown
        // profile stays on screen.
        if(detailArticle == null){
            // 初始化数据
            containerScrollView.setVisibility(View.GONE);
            initDetailData(true);
        }else{
            initDetailData(false);
        }
    }

    public void initView(){
        containerScrollView = AppsUIFactory.defaultFactory().findScrollViewById(this, R.id.containerScrollView);
        photoImageView = (AppsCacheImageView) AppsUIFactory.defaultFactory().findViewById(this, R.id.photoImageView);
        phoneButton = AppsUIFactory.defaultFactory().findButtonById(this,R.id.phoneButton, this);
        nameTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.nameTextView);
        hosTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.hosTextView);
        depTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.depTextView);
        cityTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.cityTextView);
        posTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.posTextView);
        descTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.descTextView);
        ratingView = (AppsRatingView)AppsUIFactory.defaultFactory().findViewById(this,R.id.ratingView);
    }

    public void initDetailData(final boolean show){
        if(params != null){
            if(show){
                showLoading2(this);
            }
            // The id is read from the field before the next line declares a local map of the same
            // name, which hides the field for the rest of this method.
            String id =  params.getId();
            final Map<String, String> params = new HashMap<String, String>();
            params.put("id", id);
            params.put("userId", AppsSessionCenter.getCurrentMemberId(this));

            // 先读取缓存
            if(detailArticle == null){
                // The cache key is the full request URL built from the action plus the id and
                // member parameters, so another member viewing the same doctor uses a different
                // entry. The cache is read only when nothing is shown yet.
                String tempShop = httpRequest.toUrl("user/mget.action", params);
                String cacheShop = AppsCacheManager.defaultManager().getJsonFromCache(this,tempShop, "");
                if(!AppsCommonUtil.stringIsEmpty(cacheShop)){
                    // Cached data is parsed with show true, so the spinner stops as soon as the
                    // cached copy is drawn while the network request below still runs; save is
                    // false because this data already came from the cache.
                    parseJson(true,tempShop,cacheShop,false);
                }
            }

            // 访问网络数据
            httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
                @Override
                public void httpRequestDidFinish(AppsHttpRequest request,
                                                 String action, String responseString, String key) {
                    // The response is saved under request.absoluteUrl, while the next first load
                    // looks it up under the toUrl key, so both must name the same URL for the
                    // cache to be found.
                    parseJson(show,request.absoluteUrl,responseString,true);
                }

                @Override
                public void httpRequestDidFail(AppsHttpRequest request,
                                               String action, String key) {
                    // On failure only the spinner is cleared; the page keeps whatever the cache
                    // showed, or stays hidden if there was nothing.
                    if(show){
                        stopLoading2();
                    }
                }
            }, "user/mget.action", params, "user/mget.action");
        }
    }

    /**
     * show decides whether the spinner is stopped at the end, and save decides whether json is
     * written back to the cache under url.
     */
    public void parseJson(final boolean show,final String url,final String json,final boolean save){
        // 用于数据更新
        AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() { // 后台线程的回调接口
            public Object callback() {
                // toPageList runs in the background. The foreground step expects a map whose obj
                // entry holds an article under the key article, and any cast or lookup error there
                // is caught and printed, leaving the page unchanged.
                Map<String, Object> dataListMap = AppsArticle.toPageList(json);
                return dataListMap;
            }
        }, new AppsSynCallback.ForegroundCallback() { // 前台线程的回调接口
            public void callback(Object result) {
                if(result != null){
                    try{
                        if(save){
                            AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() { // 后台线程的回调接口
                                public Object callback() {
                                    // Saving gets its own background call with no foreground step,
                                    // so the UI update below does not wait for the write; the
                                    // final 1 is the page number, as this detail has a single
                                    // page.
                                    AppsCacheManager.defaultManager().save(YWDoctorSpecialDetailActivity.this, url, "", json,1);
                                    return null;
                                }
                            }, null);
                        }
                        Map<String, Object> resultMap = (Map<String, Object>) result;
                        if(resultMap != null){
                            Map<String, Object> map = (Map<String, Object>) resultMap.get("obj");
                            if(map.get("article") != null){
                                AppsArticle article = (AppsArticle)map.get("article");
                                updateUI(article,show);
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // Runs whether or not parsing succeeded, so a malformed response still closes the
                // spinner.
                if(show){
                    stopLoading2();
                }
            }
        });
    }

    /**
     * 功能简述：更新UI
     */
    public void updateUI(AppsArticle article,boolean show){
        // A null article leaves both the views and detailArticle untouched.
        if(article != null){
            // Unhides the page that onResume hid on first entry.
            containerScrollView.setVisibility(View.VISIBLE);
            detailArticle = article;
            String id = article.getId();
            String name = article.getName();
            String province = article.getProvinceName();
            String city = article.getCityName();
            // The department text is looked up from the department id by AppsFilter and shown in
            // the hospital view below.
            String department = AppsFilter.filterDepartmentByDepartmentId(article.getDepartmentId());
            String star = article.getStar();
            String pic = article.getPic();
            String goodAtDetail = article.getGoodAtDetail();
            String content = article.getContent();

            // 0 is the fallback given to objToInt for a star value it cannot convert.
            ratingView.setRating(this, AppsCommonUtil.objToInt(star, 0));
            nameTextView.setText(name);
            posTextView.setText(content);
            // String.valueOf writes a null province as the text null; for example, province A and
            // city B show as A B.
            cityTextView.setText(new StringBuilder(String.valueOf(province)).append(" ").append(city).toString());
            hosTextView.setText(department);
            descTextView.setText(goodAtDetail);
            photoImageView.startLoadImageByRoundWidth(pic, 0,
                    true,null, 0.0f, id);
        }
    }


    @Override
    public void onCancelLoadingDialog() {
        // Dismissing the loading dialog cancels the request in flight on the inherited
        // httpRequest.
        httpRequest.cancelRequest();
    }

    @Override
    public void onClick(View v) {
        // The tapped view is disabled for a while first, so rapid taps do not stack several
        // dialogs.
        AppsCommonUtil.disableViewForAWhile(v, 1000);
        if(v == phoneButton){
            // Until data has loaded, or when the article has no mobile number, the tap does
            // nothing.
            if(detailArticle != null){
                final String phone = detailArticle.getCurrentMobile1();
                if(!AppsCommonUtil.stringIsEmpty(phone)){
                    CustomDialog.Builder builder = new CustomDialog.Builder(this);
                    builder.setTitle(R.string.prompt);
                    builder.setMessage("是否进行电话预约？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // ACTION_CALL places the call straight away rather than opening the
                            // dialer, which Android allows only with the CALL_PHONE permission.
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                            startActivity(intent);
                        }
                    });
                    builder.setNegativeButton("取消",new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog,int which){
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }
    }
}
