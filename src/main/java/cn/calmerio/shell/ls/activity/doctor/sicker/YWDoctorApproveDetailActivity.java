/*
 * Shows the qualification details of the article passed as the "detail" extra: name, job,
 * certificate number, four description texts and a round photo. onCreate reads the extra, then
 * initView looks up every text and image view, and initData copies the article's fields into them.
 * initData must run after both steps, since it uses params and the views.
 */
package cn.calmerio.shell.ls.activity.doctor.sicker;

import android.os.Bundle;
import android.widget.TextView;

import apps.activity.base.AppsRootActivity;
import apps.common.AppsFilter;
import apps.utility.AppsUIFactory;
import apps.views.AppsCacheImageView;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;

/**
 * Doctor Detail
 * 资格审核
 */
public class YWDoctorApproveDetailActivity extends AppsRootActivity {

	private AppsArticle params;
	
	private AppsCacheImageView photoImageView;
	private TextView nameTextView;
	private TextView hosTextView;
	private TextView depTextView;
	private TextView posTextView;
	private TextView descTextView1;
	private TextView descTextView2;
	private TextView descTextView3;
	private TextView descTextView4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_doctor_approve_detail);
		
		if (getIntent().getExtras()!=null){
			// params is only set when extras exist, and initData reads it without a check, so
			// callers must always pass "detail".
			params = (AppsArticle) getIntent().getExtras().getSerializable("detail");
		}
		
		super.initBackListener(false);
		super.setNavigationBarTitle("认证资料");

		initView();
		initData();
	}
	
	private void initView() {
		photoImageView = (AppsCacheImageView) AppsUIFactory.defaultFactory().findViewById(YWDoctorApproveDetailActivity.this, R.id.photoImageView);
		
		nameTextView = AppsUIFactory.defaultFactory().findTextViewById(YWDoctorApproveDetailActivity.this, R.id.nameTextView);
		hosTextView = AppsUIFactory.defaultFactory().findTextViewById(YWDoctorApproveDetailActivity.this, R.id.hosTextView);
		depTextView = AppsUIFactory.defaultFactory().findTextViewById(YWDoctorApproveDetailActivity.this, R.id.depTextView);
		posTextView = AppsUIFactory.defaultFactory().findTextViewById(YWDoctorApproveDetailActivity.this, R.id.posTextView);
		descTextView1 = AppsUIFactory.defaultFactory().findTextViewById(YWDoctorApproveDetailActivity.this, R.id.descTextView1);
		descTextView2 = AppsUIFactory.defaultFactory().findTextViewById(YWDoctorApproveDetailActivity.this, R.id.descTextView2);
		descTextView3 = AppsUIFactory.defaultFactory().findTextViewById(YWDoctorApproveDetailActivity.this, R.id.descTextView3);
		descTextView4 = AppsUIFactory.defaultFactory().findTextViewById(YWDoctorApproveDetailActivity.this, R.id.descTextView4);
	}
	
	private void initData() {
		final String id = params.getId();
		String title = params.getName();
		String job = params.getJob();
		String hospitaName = params.getHospitaName();
		String departmentId = params.getDepartmentId();
		String docImgUrl = params.getPic();
		String doctorDes = params.getGoodAtDetail();
		String edDetail = params.getEdDetail();
		String academicDetail = params.getAcademicDetail();
		String prizeDetail = params.getPrizeDetail();
		
		// The text view named for the hospital receives the department name, looked up from the
		// department id through AppsFilter.
		hosTextView.setText(AppsFilter.filterDepartmentByDepartmentId(departmentId));
		String cardNumber = params.getCertCardNum();
		
		nameTextView.setText(title);
		posTextView.setText(job);
		// The certificate number follows a fixed label; by Java string concatenation, a null
		// number shows as the text "null" after the label.
		depTextView.setText("资格证号："+cardNumber);
		// 可以合并一次添加
		descTextView1.setText(doctorDes);
		descTextView2.setText(edDetail);
		descTextView3.setText(academicDetail);
		descTextView4.setText(prizeDetail);
		
		// 拉取头像
		photoImageView.startLoadImageByRoundWidth(docImgUrl,0,true,null,0f,id); // 圆形头像
		
	}
}
