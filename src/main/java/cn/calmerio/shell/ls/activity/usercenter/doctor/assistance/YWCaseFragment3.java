/*
 * Shows one case's contract time, contract description and cost records with their summed total,
 * and lets the user change the time, add a record or delete one. The parent calls setDetail,
 * possibly before the views exist. In that case onResume replays the stored data once, unless the
 * resume is only a return from the action menu this fragment opened. Adding a record goes through
 * a separate activity, whose result asks the parent activity to reload. Deleting runs a menu
 * activity, then a server call, then removes the record locally; the getters hand the edited time
 * and description back to callers.
 */
package cn.calmerio.shell.ls.activity.usercenter.doctor.assistance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import apps.activity.base.AppsRootFragment;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsDateUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsRecordDetailView;
import apps.views.AppsToast;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.YWApplication;
import cn.calmerio.shell.ls.activity.menu.YWMenuActivity;

import com.widget.time.ScreenInfo;
import com.widget.time.WheelMain;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YWCaseFragment3 extends AppsRootFragment implements View.OnClickListener, AppsRecordDetailView.AppsRecordDetailViewListener   {
	public AppsArticle channelArticle;
	private Button addRecordButton;
	private TextView contractTimeTextView;
	private TextView totalRecordTextView;
	private EditText contractDescEditText;
	private AppsRecordDetailView recordDetailView;
	private AppsHttpRequest httpRequest = null;
	private AppsHttpRequest actionHttpRequest = null;
	private Map<String, Object> obj = null;
	private AppsArticle detailArticle = null;
	private List<AppsArticle> costList = null;
	/**
	 * Set when the record action menu is launched so that the next onResume skips the deferred
	 * replay; onResume clears it every time.
	 */
	private boolean willPresent = false;
	/**
	 * Ensures the deferred setDetail replay in onResume happens at most once per fragment
	 * instance.
	 */
	private boolean load = false;
	private View view = null;

	public YWCaseFragment3()  {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		httpRequest = new AppsHttpRequest(getActivity());
		actionHttpRequest = new AppsHttpRequest(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_lawyer_case_add_fragment3, container, false);
	    initView(view);
		return view;
	}

	public void onResume() {
		super.onResume();	
		// Replays data that setDetail received before initView had created the views, which it
		// could then only store.
		if(willPresent == false){
			if(load == false){
				if(detailArticle != null){
					if(obj != null){
						load = true;
						//初始化内容
						setDetail(obj,detailArticle);
					}
				}
			}
		}
		willPresent = false;
	}	

	/**
	 * Stores both arguments first, so a call made before the views exist can be replayed later.
	 * Costs are re-rendered only when the map carries a "costList" entry, and each view is
	 * null-checked for the same early-call case.
	 */
	public void setDetail(Map<String,Object> obj ,AppsArticle article){
		this.obj = obj;
		this.detailArticle = article;
		if(this.obj != null){
			if(this.obj.get("costList") != null){
				List<AppsArticle> costList = (List<AppsArticle>) this.obj.get("costList");
				this.costList = costList;
				renderRecordViews();
			}
		}		
		if(this.detailArticle != null){
			String chargeContractDate = this.detailArticle.getChargeContractDate();
			String contractDetail = this.detailArticle.getContractDetail();
			if(this.contractTimeTextView != null){
				this.contractTimeTextView.setText(chargeContractDate);
			}
			if(this.contractDescEditText != null){
				this.contractDescEditText.setText(contractDetail);
			}
		}	
		
	}

	/**
	 * Sums each record's price, with unparsable prices counted as 0, so prices 100, "abc" and 50
	 * show "150元". The list view is fed inside the same guard, so nothing renders until initView
	 * has run.
	 */
	public void renderRecordViews(){
		if(this.costList != null){	
			if(this.totalRecordTextView != null){
				int total = 0;
				for(int i=0;i<this.costList.size();i++){
					AppsArticle a = this.costList.get(i);
					total +=AppsCommonUtil.objToInt(a.getPrice(),0);
				}
				this.totalRecordTextView.setText(total+"元");
				this.recordDetailView.setDataSource(this.costList);
			}
		}
	}

	public void initView(View view){
		// Only the add button and the contract time text register this fragment as click listener,
		// which are exactly the two cases onClick handles.
		this.addRecordButton = AppsUIFactory.defaultFactory().findButtonById(view, R.id.addRecordButton,this);
		this.contractTimeTextView = AppsUIFactory.defaultFactory().findTextViewById(view, R.id.contractTimeTextView,this);
		this.totalRecordTextView = AppsUIFactory.defaultFactory().findTextViewById(view, R.id.totalRecordTextView);
		this.contractDescEditText = AppsUIFactory.defaultFactory().findEditTextById(view, R.id.contractDescEditText);
		this.recordDetailView = (AppsRecordDetailView)AppsUIFactory.defaultFactory().findViewById(view, R.id.recordDetailView);
		// Selecting a record calls back recordDetailViewDidSelect, which starts the delete flow.
		this.recordDetailView.setListener(this);
	}

		/**
		 * Kept as fields so the dialog's confirm callback reads the picker built by the same
		 * click.
		 */
		private WheelMain wheelMain;
		private View timePickerView;
		@Override
	public void onClick(View v) {
			if(v == this.contractTimeTextView){
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				ScreenInfo screenInfo = new ScreenInfo(getActivity());
				timePickerView = inflater.inflate(R.layout.view_base_timepicker, null);
				wheelMain = new WheelMain(timePickerView, true);
				wheelMain.screenheight = screenInfo.getHeight();
				//截取时间
				Date date = AppsDateUtil.getDateFromString(this.contractTimeTextView.getText().toString(),"yyyy-MM-dd HH:mm");
				if(date == null){
					date = new Date();
				}
				int year = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "yyyy"));
				// The picker receives one less than the formatted month, so a formatted month of 3
				// is passed as 2.
				int month = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "M"))-1;
				int day = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "d"));
				int hour = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "H"));
				int min = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "m"));
				wheelMain.initDateTimePicker(year, month, day, hour, min);				
				new AlertDialog.Builder(getActivity())
				.setTitle("选择时间").setView(timePickerView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The picker's unpadded output is re-formatted to the padded pattern used
						// above, so the next click can parse the text back.
						Date date = AppsDateUtil.getDateFromString(wheelMain.getTime(), "yyyy-M-d H:m");
						String time = AppsDateUtil.getStringFromDate(date, "yyyy-MM-dd HH:mm");
						contractTimeTextView.setText(time);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
			}else if(v == this.addRecordButton){
				Intent intent = new Intent(getActivity(), YWLawyerCaseLawServiceRecordAddOrEditActivity.class);
				// The cost list goes through the application object, not the intent; this case's
				// list (null when it has none) replaces any other case's. The result for 11111 makes
				// the parent reload everything.
				YWApplication app = (YWApplication)getActivity().getApplicationContext();
				app.setCostList(this.costList);
				intent.putExtra("detail",detailArticle);
				this.startActivityForResult(intent, 11111);
			}
	}

	public String getChargeContractDate(){
		// Null until initView has run; otherwise the text as shown or edited.
		return this.contractTimeTextView == null ? null: this.contractTimeTextView.getText().toString();
	}

	public String getContractDetail(){
		return this.contractDescEditText == null ? null: this.contractDescEditText.getText().toString();
	}

	public String getCostRecords(){
		String result = "";
		return result;
	}

	/**
	 * Remembered at selection time and read later by doDeleteAction when the menu result arrives;
	 * -1 before any selection.
	 */
	private int currentSelectedRecordIndex = -1;
	@Override
	public void recordDetailViewDidSelect(AppsRecordDetailView recordDetailView,int index) {
		this.currentSelectedRecordIndex = index;
		// Returning from the menu would otherwise let onResume replay setDetail.
		willPresent = true;	
		Intent intent = new Intent(getActivity(), YWMenuActivity.class);
		intent.putExtra("type",33);
		intent.putExtra("title", "选择操作");
		startActivityForResult(intent, 33);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)  {
		// Only confirmed results matter. Menu choice 0 deletes the remembered record and other
		// choices are ignored. An add/edit result makes the parent activity, which must be a
		// YWLawyerCaseAddActivity, reload its detail data.
		if (resultCode == Activity.RESULT_OK) {
			if(requestCode == 33){
				Bundle b = data.getExtras();
				Integer index = (Integer) b.get("index");
				if(index == 0){
					this.doDeleteAction();
				}
			}else if(requestCode == 11111){
				YWLawyerCaseAddActivity parent = (YWLawyerCaseAddActivity)getActivity();
				parent.initDetailData(false);
			}
		}
	}

	/**
	 * Deletes the remembered record on the server with the member id and record id. The local list
	 * changes only when the response status is 1, and any other outcome shows a retry toast. The
	 * loading indicator is stopped after every response path, including exceptions.
	 */
	public void doDeleteAction(){
		if(this.costList == null){
			return;
		}
		// Guards only against indices past the end of the list, such as after the list shrank
		// since the selection.
		if(this.currentSelectedRecordIndex > this.costList.size()-1){
			return;
		}
		AppsArticle a = this.costList.get(this.currentSelectedRecordIndex);
		showLoading2(getActivity(), "删除中...");	
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId",AppsSessionCenter.getCurrentMemberId(getActivity()));
		params.put("id", a.getId());	 	
		actionHttpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
			@Override
			public void httpRequestDidFinish(AppsHttpRequest request,String action, String responseData, String key) {
				final String json = responseData;
				// JSON parsing runs off the UI thread; list and view updates happen only in the
				// foreground callback.
				AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {//在异步子线程中操作数据解析
					@Override
					public Object callback() {
						Map<String, Object> result = AppsArticle.toPageList(json);
						return result;
					}
				}, new AppsSynCallback.ForegroundCallback() {//回调回去更新UI
					@Override
					public void callback(Object obj) {
						try{	
							if(obj != null){
								Map<String, Object> result = (Map<String, Object>) obj;
								if(result != null){
									Map<String,Object> m = (Map<String,Object>)result.get("obj");
									AppsArticle statusArticle = (AppsArticle)result.get("article");
									if(AppsCommonUtil.objToInt(statusArticle.getStatus()) == 1){
										// Removes by the remembered position, then re-renders so
										// the total is recomputed.
										costList.remove(currentSelectedRecordIndex);
										renderRecordViews();
									}else{
										AppsToast.toast(getActivity(),"删除失败，请重试");										
									}							
								}else{
									AppsToast.toast(getActivity(),"删除失败，请重试");
								}
							}else{
								AppsToast.toast(getActivity(),"删除失败，请重试");
							}
						}catch(Exception ex){
							ex.printStackTrace();
						}
						stopLoading2();
					}
			    }); 
			 }
			@Override
			public void httpRequestDidFail(AppsHttpRequest request, String action, String key) {
				// On network failure the loading indicator is stopped and a network toast is
				// shown.
				stopLoading2();
				AppsToast.toast(getActivity(),0, "操作失败，请检查网络");						

			}
		},"archives/mdeleteCost.action",params,"archives/mdeleteCost.action");	
	}
	
	
}
