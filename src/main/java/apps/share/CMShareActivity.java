/*
 * A sliding share panel that reads share text, links, an image and a colour from the launching
 * intent, slides itself up from below the screen, and sends each tapped row to one share target.
 * onCreate fills the fields from the extras, initView finds the views and starts the slide-in, and
 * initListener attaches one click listener to all rows and the cancel button. Most targets call an
 * engine or start another activity and then call shareDone, which slides the panel down and
 * finishes after the same 250 ms the animation takes; the two AppsWeiboActivity routes finish at
 * once instead. For every target, a non-empty justShareContent or justShareContent2 replaces the
 * text built from shareContent.
 */
package apps.share;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import apps.activity.base.AppsRootActivity;
import apps.constants.AppsConfig;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsImageLoader;
import apps.utility.AppsPxUtil;
import apps.utility.AppsUIFactory;

import cn.calmerio.shell.ls.R;

import java.io.File;

/**
 * 分享
 */
public class CMShareActivity extends AppsRootActivity {

    /**
     * shareLayout is the panel that slides; shareLayout1 to shareLayout8 are its target rows,
     * which initListener tells apart by reference.
     */
    LinearLayout shareLayout;
    LinearLayout shareLayout1;
    LinearLayout shareLayout2;
    LinearLayout shareLayout3;
    LinearLayout shareLayout4;
    LinearLayout shareLayout5;
    LinearLayout shareLayout6;
    LinearLayout shareLayout7;
    LinearLayout shareLayout8;
    Button cancelShareButton;

    /**
     * These default to empty strings so that the stringIsEmpty checks in the share methods fall
     * back to other fields when an extra is absent.
     */
    private String shareTitle = "";
    private String shareContent = "";
    private String shareImage = "";
    private String shareImageLink = "";
    private String shareLink = "";

    /**
     * This is the colour forwarded to AppsWeiboActivity when no color extra is given.
     */
    private int color = Color.WHITE;
    /**
     * justShareContent overrides the text for WX, WXQ, QQ, Qzone, email and SMS; justShareContent2
     * overrides it for the two AppsWeiboActivity routes.
     */
    private String justShareContent = "";
    private String justShareContent2 = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must run before setContentView, because Android throws when a window feature is
        // requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        // Each extra is optional, and a missing key keeps the field's default. The casts throw
        // ClassCastException if a key holds another type, for example color sent as a String.
        if (getIntent().getExtras() != null)  {
            if (getIntent().getExtras().get("shareTitle") != null) {
                shareTitle = (String)getIntent().getExtras().get("shareTitle");
            }
            if (getIntent().getExtras().get("shareContent") != null) {
                shareContent = (String)getIntent().getExtras().get("shareContent");
            }
            if (getIntent().getExtras().get("shareImage") != null) {
                shareImage = (String)getIntent().getExtras().get("shareImage");
            }
            if (getIntent().getExtras().get("shareImageLink") != null) {
                shareImageLink = (String)getIntent().getExtras().get("shareImageLink");
            }
            if (getIntent().getExtras().get("shareLink") != null) {
                shareLink = (String)getIntent().getExtras().get("shareLink");
            }
            if (getIntent().getExtras().get("justShareContent") != null) {
                justShareContent = (String)getIntent().getExtras().get("justShareContent");
            }
            if (getIntent().getExtras().get("justShareContent2") != null) {
                justShareContent2 = (String)getIntent().getExtras().get("justShareContent2");
            }
            if (getIntent().getExtras().get("color") != null) {
                color = (Integer)getIntent().getExtras().get("color");
            }
        }

        // initView must run first, because initListener dereferences the view fields that it
        // assigns.
        this.initView();
        this.initListener();
    }

    public void initView() {
        shareLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.shareLayout);
        shareLayout1 = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.shareLayout1);
        shareLayout2 = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.shareLayout2);
        shareLayout3 = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.shareLayout3);
        shareLayout4 = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.shareLayout4);
        shareLayout5 = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.shareLayout5);
        shareLayout6 = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.shareLayout6);
        shareLayout7 = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.shareLayout7);
        shareLayout8 = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.shareLayout8);
        cancelShareButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.cancelShareButton);

        // 设置初始位置
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)shareLayout.getLayoutParams();
        // The panel starts 250 dp below the bottom edge so that the slide-in begins off-screen.
        p.bottomMargin = AppsPxUtil.dip2px(this, -250);
        shareLayout.setLayoutParams(p);

        this.startShareAnimation(true);
    }

    /**
     * Moves the panel 250 dp up when show is true and 250 dp down otherwise. On end it sets the
     * matching bottom margin so the laid-out position agrees with where the animation left the
     * panel: showing takes the margin from -250 to 0, and hiding takes it from 0 to -250.
     */
    public void startShareAnimation(final boolean show) {
        final RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)shareLayout.getLayoutParams();
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, (float)AppsPxUtil.dip2px(this, (show?-250:250)));
        // This equals the 250 ms delay in shareDone, so finish runs once the panel has slid out.
        animation.setDuration(250);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                p.bottomMargin = AppsPxUtil.dip2px(CMShareActivity.this, (show?0:-250));
                shareLayout.setLayoutParams(p);
            }
        });
        animation.setFillEnabled(true);

        shareLayout.startAnimation(animation);
    }

    public void initListener() {
        // One listener serves all nine views and dispatches by reference comparison, so a click
        // from any other view does nothing.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == shareLayout1) {
                    shareToWX();
                } else if (v == shareLayout2) {
                    shareToWXQ();
                } else if (v == shareLayout3) {
                    shareToTencent();
                } else if (v == shareLayout4) {
                    shareToWeibo();
                } else if (v == shareLayout5) {
                    shareToQzone();
                } else if (v == shareLayout6) {
                    shareToQQ();
                } else if (v == shareLayout7) {
                    shareToEmail();
                } else if (v == shareLayout8) {
                    shareToSMS();
                } else if (v == cancelShareButton) {
                    shareDone();
                }
            }
        };

        shareLayout1.setOnClickListener(listener);
        shareLayout2.setOnClickListener(listener);
        shareLayout3.setOnClickListener(listener);
        shareLayout4.setOnClickListener(listener);
        shareLayout5.setOnClickListener(listener);
        shareLayout6.setOnClickListener(listener);
        shareLayout7.setOnClickListener(listener);
        shareLayout8.setOnClickListener(listener);
        cancelShareButton.setOnClickListener(listener);
    }

    public void shareToWX() {

        // A non-empty justShareContent wins over shareContent; this method differs from shareToWXQ
        // only in the final argument.
        String s = AppsCommonUtil.stringIsEmpty(justShareContent)?shareContent:justShareContent;
        AppsWeChatEngine.getInstance(this, null).shareLink(shareTitle, s, shareLink, shareImageLink, 0); // 0分享到好友, 1分享到朋友圈
        this.shareDone();
    }

    public void shareToWXQ() {

        String s = AppsCommonUtil.stringIsEmpty(justShareContent)?shareContent:justShareContent;
        AppsWeChatEngine.getInstance(this, null).shareLink(shareTitle, s, shareLink, shareImageLink, 1); // 0分享到好友, 1分享到朋友圈
        this.shareDone();
    }

    public void shareToQQ() {

        String imageUrl = shareImageLink;
        String content = (AppsCommonUtil.stringIsEmpty(justShareContent)) ? shareContent : justShareContent;
        // A null or empty title is passed as an empty string; shareToQzone makes the same call
        // except for the final integer argument.
        AppsQQEngine.getInstance(this, null).share(AppsCommonUtil.stringIsEmpty(shareTitle)?"":shareTitle, content, imageUrl, shareLink,4321);

        shareDone();
    }

    public void shareToWeibo() {
        // Builds shareContent followed directly by shareLink, with no separator: "abc" and "xyz"
        // give "abcxyz". A non-empty justShareContent2 is sent as is instead.
        String s = AppsCommonUtil.stringIsEmpty(justShareContent2)?(shareContent + ""+(AppsCommonUtil.stringIsEmpty(shareLink)?"":shareLink)):justShareContent2;
        Intent intent = new Intent(this, AppsWeiboActivity.class);
        intent.putExtra("shareType", 3);
        intent.putExtra("shareContent", s);
        intent.putExtra("justShareContent", justShareContent2);
        intent.putExtra("shareImage", shareImage);
        intent.putExtra("color", color);
        // Hands off to AppsWeiboActivity with shareType 3 and finishes at once, without the
        // slide-out animation.
        startActivity(intent);
        finish();
    }
    public void shareToQzone() {

        String content = (AppsCommonUtil.stringIsEmpty(justShareContent))? shareContent: justShareContent;
        String imageUrl = shareImageLink;
        AppsQQEngine.getInstance(this, null).share(AppsCommonUtil.stringIsEmpty(shareTitle)?"":shareTitle, content, imageUrl, shareLink,1234);

        this.shareDone();
    }

    public void shareToTencent() {
        String s = AppsCommonUtil.stringIsEmpty(justShareContent2)?(shareContent + ""+(AppsCommonUtil.stringIsEmpty(shareLink)?"":shareLink)):justShareContent2;
        Intent intent = new Intent(this, AppsWeiboActivity.class);
        // This is the same as shareToWeibo except that it passes shareType 2.
        intent.putExtra("shareType", 2);
        intent.putExtra("shareContent", s);
        intent.putExtra("justShareContent", justShareContent2);
        intent.putExtra("shareImage", shareImage);
        intent.putExtra("color", color);
        startActivity(intent);
        finish();
    }

    public void shareToEmail() {
        // With no justShareContent, the body is AppsConfig.SHARE_CONTENT with every "XXXXX"
        // replaced by the result of filterContent.
        String shareContentString = (AppsCommonUtil.stringIsEmpty(justShareContent))? (AppsConfig.SHARE_CONTENT.replace("XXXXX", filterContent(shareTitle, shareContent))) : justShareContent;
        Intent intent = new Intent(Intent.ACTION_SENDTO);

        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
        intent.putExtra(Intent.EXTRA_TEXT, shareContentString);
        intent.setData(Uri.parse("mailto:"));

        // 附件
        String storagePath = AppsImageLoader.getLocalPath(this, shareImage);
        File file = new File(storagePath);
        if (file != null && file.exists()) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        }
        // Request code 1001 marks the email chooser; shareDone then starts this activity's
        // slide-out and finish.
        startActivityForResult(Intent.createChooser(intent, ""), 1001);

        this.shareDone();

    }

    public void shareToSMS() {
        // The body is chosen the same way as in shareToEmail and goes into the sms_body extra.
        String shareContentString = (AppsCommonUtil.stringIsEmpty(justShareContent))? (AppsConfig.SHARE_CONTENT.replace("XXXXX", filterContent(shareTitle, shareContent))) : justShareContent;
        Uri smsToUri = Uri.parse("smsto:");
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
        sendIntent.putExtra("sms_body", shareContentString);
        sendIntent.setType("vnd.android-dir/mms-sms");

        // 附件
        String storagePath = AppsImageLoader.getLocalPath(this, shareImage);
        File file = new File(storagePath);
        if (file != null && file.exists()) {
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        }
        // Request code 1002 marks the SMS request.
        startActivityForResult(sendIntent, 1002);

        this.shareDone();
    }


    public void shareDone() {
        // Slides the panel out, then finishes through a Handler on the calling thread's looper
        // once the 250 ms animation has run.
        this.startShareAnimation(false);
        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        finish();
                    }
                },
                250);
    }

    @Override
    public void onBackPressed() {
        // Back goes through shareDone, so the panel animates out instead of closing at once.
        this.shareDone();
    }

    public String filterContent(String title, String content) {
        // The title alone becomes the text that is substituted into the share template.
        return title;
    }
}
