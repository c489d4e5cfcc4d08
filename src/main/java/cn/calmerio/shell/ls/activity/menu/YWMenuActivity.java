/*
 * Shows a picker dialog. Its rows come from one of several fixed label sets, chosen by the integer
 * "type" extra, and an optional "title" extra sets the heading. onCreate reads the extras and
 * builds one TextView row per label inside contentLayout. Every row and the cancel button share
 * one listener. Tapping a row writes that row's label and position into the launching intent and
 * returns it as the result, while cancel just finishes.
 */
package cn.calmerio.shell.ls.activity.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import apps.utility.AppsImageFactory;
import apps.utility.AppsPxUtil;
import apps.utility.AppsUIFactory;

import cn.calmerio.shell.ls.R;

public class YWMenuActivity extends Activity {

	private LinearLayout contentLayout;
	private TextView titleTextView;
	private Button cancelButton;
	/**
	 * Stays -1 when the launching intent has no "type" extra. No branch below matches -1, so the
	 * list is then empty and only the title and the cancel button appear.
	 */
	int type = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because window features cannot be requested once content
		// has been set and the platform throws if they are.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		
		contentLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.contentLayout); 
		titleTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.titleTextView);
		cancelButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.cancelButton);
		
		// Both extras are optional, but when present "type" must be stored as an Integer and
		// "title" as a String, or the casts throw ClassCastException.
		if(this.getIntent().getExtras()!=null) {
			if (this.getIntent().getExtras().get("type") != null) {
				type = (Integer) this.getIntent().getExtras().get("type");
			}
			if (this.getIntent().getExtras().get("title") != null) {
				String title = (String) this.getIntent().getExtras().get("title");
				titleTextView.setText(title);
			}
		}
		
		final OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The one listener serves every clickable view. The cancel button is recognised by
				// identity, and any other view is treated as a generated row whose tag holds its
				// position.
				if (v == cancelButton) {
					YWMenuActivity.this.finish();
				} else {
					TextView button = (TextView) v;
					Integer index = (Integer) button.getTag();
					// Adds to the intent that started this activity, so the result also carries
					// the original "type" and "title" extras alongside "key" and "index".
					Intent intent = YWMenuActivity.this.getIntent();
					intent.putExtra("key", button.getText().toString());
					intent.putExtra("index", index);
					// -1 is the value of Activity.RESULT_OK, so the caller sees a successful pick.
					// Finishing through cancel leaves the default RESULT_CANCELED.
					YWMenuActivity.this.setResult(-1, intent);
					YWMenuActivity.this.finish();
				}
			}
		};
		cancelButton.setOnClickListener(listener);
		String[] strs = new String[] {};
		// Each type value picks a fixed label array, and the index sent back is a position in that
		// array. For example, type 2 has two entries, so tapping the second row returns index 1
		// with that row's label as "key".
		if (type == 1) {
			strs = new String[] { "修改昵称", "修改头像", "分享我的推荐编码"};
		} else if (type == 2) {
			strs = new String[] { "拍照", "从相册中选择"};
		} else if (type == 3) {
			strs = new String[] { "律币支付", "支付宝支付", "支付宝网页支付"};
		} else if (type == 4) {
			strs = new String[] { "总积分", "月积分", "周积分"};
		} else if (type == 5) {
			strs = new String[] { "男", "女"};
		} else if (type == 6) {
			strs = new String[] { "全部", "男", "女"};
		} else if (type == 7) {
			strs = new String[] { "未婚", "已婚"};
		} else if (type == 8) {
			strs = new String[] { "A", "B", "AB", "O", "其它"};
		} else if (type == 9) {
			strs = new String[] { "全部", "已完成", "未完成"};
		} else if (type == 10) {
			strs = new String[] { "统计全部", "统计截止某一天", "统计某一天"};
		} else if (type == 11) {
			strs = new String[] { "修改个人资料", "修改认证资料", "分享我的推荐编码"};
		} else if (type == 12) {
			strs = new String[] { "分享给QQ好友", "分享到QQ空间", "分享给微信朋友", "分享到微信朋友圈"};
		} else if (type == 13) {
			strs = new String[] { "全部", "按时间筛选"};
		} else if (type == 14) {
			strs = new String[] { "不使用代金券", "使用其他代金券"};
		} else if (type == 15) {
			strs = new String[] { "律币支付"};
		} else if (type == 16) {
			strs = new String[] { "支付宝支付", "支付宝网页支付"};
		} else if (type == 17) {
			strs = new String[] { "一般咨询", "诉讼代理", "非诉服务", "综合业务", "其他"};
		} else if (type == 18) {
			strs = new String[] { "民事类", "经济类", "刑事行政类", "综合类"};
		} else if (type == 19) {
			strs = new String[] { "合同纠纷", "婚姻家庭", "医疗纠纷", "劳动纠纷", "侵权损害", "交通事故"};
		} else if (type == 20) {
			strs = new String[] { "工程建筑", "债权债务", "金融证券", "知识产权", "房产纠纷", "公司法务"};
		} else if (type == 21) {
			strs = new String[] { "刑事犯罪", "行政纠纷"};
		} else if (type == 22) {
			strs = new String[] { "工商查询", "海事海商", "代写文书", "涉外法务", "其他"};
		} else if (type == 23) {
			strs = new String[] { "不限", "民事类", "经济类", "刑事行政类", "综合类"};
		} else if (type == 24) {
			strs = new String[] { "不限", "合同纠纷", "婚姻家庭", "医疗纠纷", "劳动纠纷", "侵权损害", "交通事故"};
		} else if (type == 25) {
			strs = new String[] { "不限", "工程建筑", "债权债务", "金融证券", "知识产权", "房产纠纷", "公司法务"};
		} else if (type == 26) {
			strs = new String[] { "不限", "刑事犯罪", "行政纠纷"};
		} else if (type == 27) {
			strs = new String[] { "不限", "工商查询", "海事海商", "代写文书", "涉外法务", "其他"};
		} else if (type == 28) {
			strs = new String[] { "全部", "企业服务", "侦探服务", "文书起草", "其他服务"};
		} else if (type == 29) {
			strs = new String[] { "找律师", "找侦探"};
		} else if (type == 30) {
			strs = new String[] { "咨询收入", "打赏收入"};
		} else if (type == 31) {
			strs = new String[] { "查看图片", "复制链接", "删除"};
		} else if (type == 32) {
			strs = new String[] { "咨询及文书服务", "专项法律服务", "其他非诉讼法律业务"};
		} else if (type == 33) {
			strs = new String[] { "删除"};
		} else if (type == 34) {
			strs = new String[] { "现金", "转帐", "其它"};
		} else if (type == 35) {
			strs = new String[] { "原告", "被告", "第三人"};
		} else if (type == 36) {
			strs = new String[] { "全部", "企业服务", "侦探服务", "文书起草", "其他服务"};
		}
		String[] tempStrs = new String[strs.length];
		for (int i = 0; i < strs.length; i++) {
			tempStrs[i] = strs[i];
		}
		for (int i = 0; i < tempStrs.length; i++) {
			final TextView button = new TextView(this);
			// Stores the row's position in its labels array, which onClick reads back and returns
			// as "index".
			button.setTag(new Integer(i));
			button.setPadding(0, 0, 0, 0);
			button.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			button.setTextSize(16);
			button.setHintTextColor(this.getResources().getColor(R.color.color_title_text));
			button.setTextColor(this.getResources().getColor(R.color.color_title_text));
			button.setText(tempStrs[i]);
			// Each row is sized from 280 by 44 through AppsPxUtil.dip2px and gets a left margin
			// from 10. The separator below uses the same width with a height from 1.
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(AppsPxUtil.dip2px(this,280),AppsPxUtil.dip2px(this,44));
			p.leftMargin = AppsPxUtil.dip2px(getApplicationContext(),10);
			contentLayout.addView(button, p);
			button.setOnClickListener(listener);
			// separator line between entries, not after the last one
			if (i != tempStrs.length-1) {
				TextView line = new TextView(this);
				LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(AppsPxUtil.dip2px(this,280),AppsPxUtil.dip2px(this,1));
				// A separator is appended only between rows, so contentLayout holds one more row
				// than separators whenever the list is not empty.
				line.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(this, R.drawable.apps_base_edit_text_border_shape));
				contentLayout.addView(line, p2);
			}
		}
	}
}
