/*
 * Shows a fixed list of specialty categories and returns the picked one to the caller as its
 * position ("value") and its title ("valueStr"). initView builds the list once, starting with an
 * all-categories entry only when showAll is set. A click sets the result and finishes the
 * activity.
 */
package cn.calmerio.shell.ls.activity.doctor.sicker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import apps.activity.base.AppsRootActivity;
import apps.adapter.YWDoctorSickerDepartmentListViewAdapter;
import apps.views.AppsListView;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;

import java.util.ArrayList;
import java.util.List;

public class YWDoctorDepartmentListActivity extends AppsRootActivity {

	private AppsListView dataListView = null;
	private List<AppsArticle> dataSource = new ArrayList<AppsArticle>();
	private YWDoctorSickerDepartmentListViewAdapter adapter;
	
	/**
	 * Defaults to true; the "showAll" extra must be a Boolean, since it is cast directly.
	 */
	private boolean showAll = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_doctor_sicker_department_list);

		if (getIntent().getExtras()!=null){
			if (getIntent().getExtras().get("showAll")!=null){
				showAll = (Boolean) getIntent().getExtras().get("showAll");
			}
		}
        super.setNavigationBarTitle("选择专长");
        super.initBackListener(false);
		
		initView();
		initListeners();
	}
	
	private void initView() {
		String[] titles = {"全部专长", "民事类", "经济类", "刑事行政法类", "涉外法律类", "公司专项法律类", "其他非讼法律类"};
		for (int i=0;i<titles.length;i++){
			AppsArticle obj = new AppsArticle();
			obj.setTitle(titles[i]);
			// The first title is the all-categories entry and is only added when showAll is set;
			// every other title is always added.
			if (i==0){
				if (showAll){
					dataSource.add(obj);
				}
			} else {
				dataSource.add(obj);
			}
		}
		
		adapter = new YWDoctorSickerDepartmentListViewAdapter(YWDoctorDepartmentListActivity.this,0,0,dataSource);
		// The adapter receives the same flag that decided whether the first entry was added.
		adapter.setShowAll(showAll);
		dataListView = (AppsListView)findViewById(R.id.listView);
		dataListView.setAdapter(adapter);
	}
	
	/**
	 * Listeners
	 */
	private void initListeners() {
		dataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
				AppsArticle obj = dataSource.get(position);
				Intent intent = getIntent();
				// The returned value is the list position, so it shifts with showAll: the first
				// real category returns "1" when the all-categories entry is shown and "0" when it
				// is not.
				intent.putExtra("value", position+"");
				intent.putExtra("valueStr", obj.getTitle());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
