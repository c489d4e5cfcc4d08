/*
 * Edits a nickname. The current name comes from the "params" extra. On confirm the edited text is
 * checked and returned to the caller as the "value" extra with RESULT_OK, while cancel closes the
 * screen with the default cancelled result.
 */
package cn.calmerio.shell.ls.activity.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import apps.activity.base.AppsMainRootActivity;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsUIFactory;
import apps.views.AppsToast;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;

/**
 * 用户中心-修改昵称
 */
public class YWUserCenterModifyActivity extends AppsMainRootActivity {
	
	private Button cancelButton;
	private Button okButton;
	
	private TextView contentTextView;
	
	/**
	 * initView reads the name from this field without a check, so callers are expected to pass the
	 * "params" extra.
	 */
	private AppsArticle params = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_usercenter_modifyname);
		
		if(getIntent().getExtras() != null && 
				getIntent().getExtras().get("params") != null){
			
			params = (AppsArticle)getIntent().getExtras().get("params");
		}

		initView();
		initListeners();
	}
	
	private void initView(){

		cancelButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.cancelButton);
		okButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.okButton);
		contentTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.contentTextView);
		
		String name = params.getName();
		contentTextView.setText(name);
	}

	private void initListeners(){

		View.OnClickListener clickListener = new View.OnClickListener(){

			@Override
			public void onClick(View v) {

				// Applied to whichever button was tapped, before the branch runs, with 1000 as the
				// period.
				AppsCommonUtil.disableViewForAWhile(v, 1000);
				if(v == cancelButton){
					
					finish();
				}
				else if(v == okButton){
					
					String name = contentTextView.getText().toString();
					// Empty text is rejected first. After that, the length as measured by
					// getWordCount must not exceed 6.
					if(AppsCommonUtil.stringIsEmpty(name)){
						
						AppsToast.toast(YWUserCenterModifyActivity.this, "请填写昵称");
					}
					else if(AppsCommonUtil.getWordCount(name) > 6){
						
						AppsToast.toast(YWUserCenterModifyActivity.this, "昵称不能超过6个汉字或12个英文字母");
					}
					else{
						
						// 成功
						Intent intent = getIntent();
						// The launching intent is reused as the result, so the caller gets its own
						// extras back along with "value".
						intent.putExtra("value", name);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			}
		};
		
		cancelButton.setOnClickListener(clickListener);
		okButton.setOnClickListener(clickListener);
	}
}
