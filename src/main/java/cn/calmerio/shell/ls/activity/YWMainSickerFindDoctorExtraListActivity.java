package cn.calmerio.shell.ls.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import apps.activity.base.AppsRootActivity;
import apps.adapter.YWMainSickerDoctorListViewAdapter;
import apps.common.AppsFilter;
import apps.common.AppsSessionCenter;
import apps.views.AppsListView;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.activity.doctor.sicker.YWDoctorDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the doctors from the cluster list of the "detail" article passed in the intent.
 */
public class YWMainSickerFindDoctorExtraListActivity extends AppsRootActivity{
		
	private YWMainSickerDoctorListViewAdapter adapter;
	private AppsArticle params=null;
	/**
	 * Used when the intent carries no "roleType" extra.
	 */
	private int roleType = 1;
	private AppsListView dataListView=null;
	private List<AppsArticle> dataSource=new ArrayList<AppsArticle>();
		
	@Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    super.setContentView(R.layout.activity_main_sicker_find_doctor_extra_list);
    super.initBackListener(false);
    if(this.getIntent().getExtras()!=null){
    	if(this.getIntent().getExtras().get("detail")!=null){
        	params=(AppsArticle)this.getIntent().getExtras().get("detail");
        }
    	if(this.getIntent().getExtras().get("roleType")!=null){
        	roleType = ((Integer)this.getIntent().getExtras().get("roleType")).intValue();
        }
    }
    // The title is the cluster size, then 个, then the role name. For example, a list of 3 gives
    // "3个" followed by that name.
    super.setNavigationBarTitle(params.getClusterList().size() + "个" + AppsFilter.filterRoleName(roleType));
    // Copied into dataSource so click positions index the same list the adapter shows.
    dataSource.addAll(params.getClusterList());
    initView();
    initListeners();
  }
  
	public void initListeners(){
		this.dataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
      @Override  
      public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {  
          // The detail screen opens only when checkDirectLogin returns true. The roleType is
          // passed on.
          if(AppsSessionCenter.checkDirectLogin(YWMainSickerFindDoctorExtraListActivity.this)) {
          	AppsArticle item = dataSource.get(position);
          	Intent intent = new Intent(YWMainSickerFindDoctorExtraListActivity.this,YWDoctorDetailActivity.class);
          	intent.putExtra("detail", item);
          	intent.putExtra("roleType", roleType);
          	startActivity(intent);
          }
      }
    });
	}
	
	/**
	 * Must run before initListeners, which uses dataListView.
	 */
	private void initView(){
		adapter=new YWMainSickerDoctorListViewAdapter(this,0,0,dataSource);
		adapter.setRoleType(roleType);
		dataListView=(AppsListView)this.findViewById(R.id.listView);
		dataListView.setAdapter(adapter);
	}
		
}
