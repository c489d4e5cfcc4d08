/*
 * Five-stage progress bar: a 5 dp coloured strip across the width with a label box one fifth of
 * the screen wide. setProgress maps the values "0" to "4" to a colour for both strip and label, a
 * label text and a left margin that moves the label into that stage's fifth of the screen. Both
 * children are added without position rules, so both start at the top-left and the label overlaps
 * the strip.
 */
package apps.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.utility.AppsCommonUtil;
import apps.utility.AppsLog;
import apps.utility.AppsPxUtil;

public class CMProgressView extends RelativeLayout {
    private LinearLayout colorLayout;
    private TextView textView;
    /**
     * Screen width in pixels, read once in initView; label width and margins come from it, not
     * from this view's own width.
     */
    private int screenWidth = 0;
    public CMProgressView(Context context) {
        super(context);
        this.initView(context);
    }

    public CMProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initView(context);
    }

    public CMProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public void initView(Context context) {

        colorLayout = new LinearLayout(context);
        LayoutParams colorParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                AppsPxUtil.dip2px(context, 5));

        this.addView(colorLayout, colorParams);


        colorLayout.setBackgroundColor(Color.parseColor("#ff0000"));


        screenWidth = AppsCommonUtil.getScreenWidth(context);

        textView = new TextView(context);
        textView.setTextSize(12);
        textView.setSingleLine();
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.parseColor("#ffffff"));
        // Example: a 1080 px screen gives a 216 px wide label.
        LayoutParams textParams = new LayoutParams(
                (int) ((screenWidth) / 5f),
                AppsPxUtil.dip2px(context, 20));

        this.addView(textView, textParams);
    }

    public void setProgress(String progress) {
        LayoutParams params = (LayoutParams) textView.getLayoutParams();

        // Any value other than "0" to "4" leaves colour and text as they were and keeps the
        // previous margin, which is applied again below.
        if(AppsCommonUtil.isEqual( progress,"0")) {
            colorLayout.setBackgroundColor(Color.parseColor("#37AEC0"));
            textView.setBackgroundColor(Color.parseColor("#37AEC0"));
            textView.setText("\u9352\u6d99\u5270\u95c3\u8235\ue18c");
            params.leftMargin = 0;
        }else if(AppsCommonUtil.isEqual( progress,"1")) {
            colorLayout.setBackgroundColor(Color.parseColor("#8AC53F"));
            textView.setBackgroundColor(Color.parseColor("#8AC53F"));
            textView.setText("\u6d5c\u0443\u6427\u93b4\u612c\u7037");
            // Integer division first: on a 1080 px screen each stage adds 216, so "1" gives 216
            // and "4" gives 864, the start of the last fifth.
            params.leftMargin = (screenWidth) / 5 * 1;
        }else if(AppsCommonUtil.isEqual( progress,"2")) {
            colorLayout.setBackgroundColor(Color.parseColor("#EDA137"));
            textView.setBackgroundColor(Color.parseColor("#EDA137"));
            textView.setText("\u5bb8\u53c9\u6e41\u9422\u3126\u57db");
            params.leftMargin = (screenWidth) / 5 * 2;
        }else if(AppsCommonUtil.isEqual( progress,"3")) {
            colorLayout.setBackgroundColor(Color.parseColor("#F16876"));
            textView.setBackgroundColor(Color.parseColor("#F16876"));
            textView.setText("\u5bb8\u53c9\u6e41\u9429\u581d\u57c4");
            params.leftMargin = (screenWidth) / 5 * 3;
        }else if(AppsCommonUtil.isEqual( progress,"4")) {
            colorLayout.setBackgroundColor(Color.parseColor("#BB4C9C"));
            textView.setBackgroundColor(Color.parseColor("#BB4C9C"));
            textView.setText("\u93b4\u612e\u555b\u95c3\u8235\ue18c");
            params.leftMargin = (screenWidth) / 5 * 4;
        }

        textView.setLayoutParams(params);

        // Logs each value passed in through AppsLog.e.
        AppsLog.e("----",  progress + " | ");
    }
}
