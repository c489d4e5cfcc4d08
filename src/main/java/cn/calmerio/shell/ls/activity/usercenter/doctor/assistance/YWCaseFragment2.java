/*
 * Shows seven case-stage buttons whose labels come from cost-type flags on an AppsArticle and lets
 * the user open or delete the material behind each one. setDetail stores the article and relabels
 * the buttons; a value of "1" adds the suffix (有资料). A tap checks that the host
 * YWLawyerCaseAddActivity has at least one party user, then starts one of four activities with the
 * article and that user. A long press on a button carrying the suffix asks for confirmation and
 * posts a delete request; on success it asks the host to reload its detail data. The buttons exist
 * only after onCreateView, so setDetail changes labels only once the view has been built.
 */
package cn.calmerio.shell.ls.activity.usercenter.doctor.assistance;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import apps.activity.base.AppsRootFragment;
import apps.common.AppsSessionCenter;
import apps.common.gesture.MoveGesture;
import apps.common.gesture.MoveGestureListener;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsToast;
import apps.views.CustomDialog;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as both the plain click listener for the buttons and the MoveGestureListener whose click
 * and long-press callbacks come from the per-button MoveGesture objects.
 */
public class YWCaseFragment2 extends AppsRootFragment implements View.OnClickListener,MoveGestureListener{
	public AppsArticle channelArticle;
	/**
	 * Created in onCreate and reused for every delete; its isLoading flag stops a second delete
	 * from starting while one is in flight.
	 */
	private AppsHttpRequest httpRequest = null;
	/**
	 * Set only through setDetail; sent as the "detail" extra on every launch, and its id becomes
	 * archivesId when deleting.
	 */
	private AppsArticle detailArticle = null;
	private View view = null;
	private Button button1,button2,button3,button4,button5,button6,button7;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment creation with the host activity as context, so getActivity()
        // must be non-null here.
        this.httpRequest = new AppsHttpRequest(getActivity());
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		this.view = inflater.inflate(R.layout.activity_lawyer_case_add_fragment2,container, false);
		this.initView(this.view);
		return this.view;
	}
	
	/**
	 * A null article is stored but leaves the labels as they were. Each button is checked for null
	 * because this can be called before initView has run. Example: costType3 = "1" gives button3
	 * the label 一审(有资料); any other value gives plain 一审.
	 */
	public void setDetail(AppsArticle article){
		this.detailArticle = article;
		if(this.detailArticle != null){
			String costType1 = this.detailArticle.getCostType1();
			String costType2 = this.detailArticle.getCostType2();
			String costType3 = this.detailArticle.getCostType3();
			String costType4 = this.detailArticle.getCostType4();
			String costType5 = this.detailArticle.getCostType5();
			String costType6 = this.detailArticle.getCostType6();
			String costType7 = this.detailArticle.getCostType7();
			
			if(this.button1 != null){
				if(AppsCommonUtil.isEqual(costType1, "1")){
					this.button1.setText("非诉(有资料)");
				}
				else{
					this.button1.setText("非诉");
				}
			}
			if(this.button2 != null){
				if(AppsCommonUtil.isEqual(costType2, "1")){
					this.button2.setText("仲裁(有资料)");
				}
				else{
					this.button2.setText("仲裁");
				}
			}
			if(this.button3 != null){
				if(AppsCommonUtil.isEqual(costType3, "1")){
					this.button3.setText("一审(有资料)");
				}
				else{
					this.button3.setText("一审");
				}
			}
			if(this.button4 != null){
				if(AppsCommonUtil.isEqual(costType4, "1")){
					this.button4.setText("二审(有资料)");
				}
				else{
					this.button4.setText("二审");
				}
			}
			if(this.button5 != null){
				if(AppsCommonUtil.isEqual(costType5, "1")){
					this.button5.setText("再审(有资料)");
				}
				else{
					this.button5.setText("再审");
				}
			}
			if(this.button6 != null){
				if(AppsCommonUtil.isEqual(costType6, "1")){
					this.button6.setText("保全(有资料)");
				}
				else{
					this.button6.setText("保全");
				}
			}
			if(this.button7 != null){
				if(AppsCommonUtil.isEqual(costType7, "1")){
					this.button7.setText("执行(有资料)");
				}
				else{
					this.button7.setText("执行");
				}
			}
		}
	}
	
	/**
	 * Finds the seven buttons with this fragment as their listener, then gives each button its own
	 * MoveGesture and GestureDetector pair.
	 */
	public void initView(View view){
		this.button1 = AppsUIFactory.defaultFactory().findButtonById(view, R.id.button1, this);
		this.button2 = AppsUIFactory.defaultFactory().findButtonById(view, R.id.button2, this);
		this.button3 = AppsUIFactory.defaultFactory().findButtonById(view, R.id.button3, this);
		this.button4 = AppsUIFactory.defaultFactory().findButtonById(view, R.id.button4, this);
		this.button5 = AppsUIFactory.defaultFactory().findButtonById(view, R.id.button5, this);
		this.button6 = AppsUIFactory.defaultFactory().findButtonById(view, R.id.button6, this);
		this.button7 = AppsUIFactory.defaultFactory().findButtonById(view, R.id.button7, this);
		
		// The MoveGesture reports back to this fragment with the view set here, which is why
		// gestureDidClick and gestureDidLongPressed can tell buttons apart by identity.
		this.moveGesture1 = new MoveGesture(this);
		this.moveGesture1.setView(this.button1);
		this.moveGestureDetector1 = new GestureDetector(getActivity(),this.moveGesture1);
		// Long presses must stay enabled or gestureDidLongPressed, the only route to deletion,
		// could never fire.
		this.moveGestureDetector1.setIsLongpressEnabled(true);
		this.button1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch event goes to the detector; when this returns true, Android skips
				// the button's own onTouchEvent for that event.
				return moveGestureDetector1.onTouchEvent(event);
			}
		});
		
		
		this.moveGesture2 = new MoveGesture(this);
		this.moveGesture2.setView(this.button2);
		this.moveGestureDetector2 = new GestureDetector(getActivity(),this.moveGesture2);
		this.moveGestureDetector2.setIsLongpressEnabled(true);
		this.button2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return moveGestureDetector2.onTouchEvent(event);
			}
		});
		
		
		this.moveGesture3 = new MoveGesture(this);
		this.moveGesture3.setView(this.button3);
		this.moveGestureDetector3 = new GestureDetector(getActivity(),this.moveGesture3);
		this.moveGestureDetector3.setIsLongpressEnabled(true);
		this.button3.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return moveGestureDetector3.onTouchEvent(event);
			}
		});
		
		
		this.moveGesture4= new MoveGesture(this);
		this.moveGesture4.setView(this.button4);
		this.moveGestureDetector4 = new GestureDetector(getActivity(),this.moveGesture4);
		this.moveGestureDetector4.setIsLongpressEnabled(true);
		this.button4.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return moveGestureDetector4.onTouchEvent(event);
			}
		});
		
		
		this.moveGesture5= new MoveGesture(this);
		this.moveGesture5.setView(this.button5);
		this.moveGestureDetector5 = new GestureDetector(getActivity(),this.moveGesture5);
		this.moveGestureDetector5.setIsLongpressEnabled(true);
		this.button5.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return moveGestureDetector5.onTouchEvent(event);
			}
		});
		
		
		this.moveGesture6= new MoveGesture(this);
		this.moveGesture6.setView(this.button6);
		this.moveGestureDetector6 = new GestureDetector(getActivity(),this.moveGesture6);
		this.moveGestureDetector6.setIsLongpressEnabled(true);
		this.button6.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return moveGestureDetector6.onTouchEvent(event);
			}
		});
		
		
		this.moveGesture7= new MoveGesture(this);
		this.moveGesture7.setView(this.button7);
		this.moveGestureDetector7 = new GestureDetector(getActivity(),this.moveGesture7);
		this.moveGestureDetector7.setIsLongpressEnabled(true);
		this.button7.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return moveGestureDetector7.onTouchEvent(event);
			}
		});
	}
	
	
	/**
	 * One gesture object and one detector per button, kept in fields so the anonymous touch
	 * listeners in initView can reach them.
	 */
	private MoveGesture moveGesture1,moveGesture2,moveGesture3,moveGesture4,moveGesture5,moveGesture6,moveGesture7;
	private GestureDetector moveGestureDetector1,moveGestureDetector2,moveGestureDetector3,moveGestureDetector4,moveGestureDetector5,moveGestureDetector6,moveGestureDetector7;
	@Override
	public void onClick(View v) {
		YWLawyerCaseAddActivity activity = ((YWLawyerCaseAddActivity)getActivity());
		
		String partyUser = activity.getOnePartyUser();
		
		
		if(AppsCommonUtil.stringIsEmpty(partyUser))
		{
			AppsToast.toast(this.getActivity(), "请至少先录入一个当事人");
			return;
		}
		if(v == this.button1)
		{
			Intent intent = new Intent(this.getActivity(), YWLawyerCaseLawServiceFeisuActivity.class);
			intent.putExtra("detail", this.detailArticle);
			intent.putExtra("partyUser", partyUser);
			// Because startActivityForResult is called on the activity with request code 7777 for
			// every button, the result is delivered to the host activity's onActivityResult, not
			// to this fragment.
			this.getActivity().startActivityForResult(intent, 7777);
		}else if(v == this.button2)
		{
			Intent intent = new Intent(this.getActivity(), YWLawyerCaseLawServiceZhongCaiActivity.class);
			intent.putExtra("detail", this.detailArticle);
			// Buttons 2 to 5 share one target activity and differ only in this type extra, 0 to 3
			// in button order.
			intent.putExtra("type", 0);
			intent.putExtra("partyUser", partyUser);
			this.getActivity().startActivityForResult(intent, 7777);
		}else if(v == this.button3)
		{
			Intent intent = new Intent(this.getActivity(), YWLawyerCaseLawServiceZhongCaiActivity.class);
			intent.putExtra("detail", this.detailArticle);
			intent.putExtra("type", 1);
			intent.putExtra("partyUser", partyUser);
			this.getActivity().startActivityForResult(intent, 7777);
		}else if(v == this.button4)
		{
			Intent intent = new Intent(this.getActivity(), YWLawyerCaseLawServiceZhongCaiActivity.class);
			intent.putExtra("detail", this.detailArticle);
			intent.putExtra("type", 2);
			intent.putExtra("partyUser", partyUser);
			this.getActivity().startActivityForResult(intent, 7777);
		}else if(v == this.button5)
		{
			Intent intent = new Intent(this.getActivity(), YWLawyerCaseLawServiceZhongCaiActivity.class);
			intent.putExtra("detail", this.detailArticle);
			intent.putExtra("type", 3);
			intent.putExtra("partyUser", partyUser);
			this.getActivity().startActivityForResult(intent, 7777);
		}
		else if(v == this.button6)
		{
			Intent intent = new Intent(this.getActivity(), YWLawyerCaseLawServiceBaoQuanActivity.class);
			intent.putExtra("detail", this.detailArticle);
			intent.putExtra("partyUser", partyUser);
			this.getActivity().startActivityForResult(intent, 7777);
		}
		else if(v == this.button7)
		{
			Intent intent = new Intent(this.getActivity(), YWLawyerCaseLawServiceZhiXingActivity.class);
			intent.putExtra("detail", this.detailArticle);
			intent.putExtra("partyUser", partyUser);
			this.getActivity().startActivityForResult(intent, 7777);
		}
	}

	@Override
	public void gestureDidClick(View v) {
		YWLawyerCaseAddActivity activity = ((YWLawyerCaseAddActivity)getActivity());
		
		String partyUser = activity.getOnePartyUser();
		
		
		if(AppsCommonUtil.stringIsEmpty(partyUser))
		{
			AppsToast.toast(this.getActivity(), "请至少先录入一个当事人");
			return;
		}
		if(v == this.button1)
		{
			Intent intent = new Intent(this.getActivity(), YWLawyerCaseLawServiceFeisuActivity.class);
			intent.putExtra("detail", this.detailArticle);
			intent.putExtra("partyUser", partyUser);
			this.getActivity().startActivityForResult(intent, 7777);
		}else if(v == this.button2)
		{
			Intent intent = new Intent(this.getActivity(), YWLawyerCaseLawServiceZhongCaiActivity.class);
			intent.putExtra("detail", this.detailArticle);
			intent.putExtra("type", 0);
			intent.putExtra("partyUser", partyUser);
			this.getActivity().startActivityForResult(intent, 7777);
		}else if(v == this.button3)
		{
			Intent intent = new Intent(this.getActivity(), YWLawyerCaseLawServiceZhongCaiActivity.class);
			intent.putExtra("detail", this.detailArticle);
			intent.putExtra("type", 1);
			intent.putExtra("partyUser", partyUser);
			this.getActivity().startActivityForResult(intent, 7777);
		}else if(v == this.button4)
		{
			Intent intent = new Intent(this.getActivity(), YWLawyerCaseLawServiceZhongCaiActivity.class);
			intent.putExtra("detail", this.detailArticle);
			intent.putExtra("type", 2);
			intent.putExtra("partyUser", partyUser);
			this.getActivity().startActivityForResult(intent, 7777);
		}else if(v == this.button5)
		{
			Intent intent = new Intent(this.getActivity(), YWLawyerCaseLawServiceZhongCaiActivity.class);
			intent.putExtra("detail", this.detailArticle);
			intent.putExtra("type", 3);
			intent.putExtra("partyUser", partyUser);
			this.getActivity().startActivityForResult(intent, 7777);
		}
		else if(v == this.button6)
		{
			Intent intent = new Intent(this.getActivity(), YWLawyerCaseLawServiceBaoQuanActivity.class);
			intent.putExtra("detail", this.detailArticle);
			intent.putExtra("partyUser", partyUser);
			this.getActivity().startActivityForResult(intent, 7777);
		}
		else if(v == this.button7)
		{
			Intent intent = new Intent(this.getActivity(), YWLawyerCaseLawServiceZhiXingActivity.class);
			intent.putExtra("detail", this.detailArticle);
			intent.putExtra("partyUser", partyUser);
			this.getActivity().startActivityForResult(intent, 7777);
		}
	}

	// Long press offers deletion only for buttons whose label marks existing material
	@Override
	public void gestureDidLongPressed(View v) {
		// Each button maps to the litigationType code "1" to "7" matching its index; for example,
		// a long press on button4 labelled 二审(有资料) leads to doDeleteAction("4").
		if(v == this.button1)
		{
			// The check reads the label text, so it relies on setDetail having added the suffix; a
			// long press on a button without it does nothing.
			if(AppsCommonUtil.isEqual(this.button1.getText().toString(), "非诉(有资料)")){
				this.doDeleteAction("1");
			}
		}else if(v == this.button2)
		{
			if(AppsCommonUtil.isEqual(this.button2.getText().toString(), "仲裁(有资料)")){
				this.doDeleteAction("2");
			}
		}else if(v == this.button3)
		{
			if(AppsCommonUtil.isEqual(this.button3.getText().toString(), "一审(有资料)")){
				this.doDeleteAction("3");
			}
		}else if(v == this.button4)
		{
			if(AppsCommonUtil.isEqual(this.button4.getText().toString(), "二审(有资料)")){
				this.doDeleteAction("4");
			}
		}else if(v == this.button5)
		{
			if(AppsCommonUtil.isEqual(this.button5.getText().toString(), "再审(有资料)")){
				this.doDeleteAction("5");
			}
		}
		else if(v == this.button6)
		{
			if(AppsCommonUtil.isEqual(this.button6.getText().toString(), "保全(有资料)")){
				this.doDeleteAction("6");
			}
		}
		else if(v == this.button7)
		{
			if(AppsCommonUtil.isEqual(this.button7.getText().toString(), "执行(有资料)")){
				this.doDeleteAction("7");
			}
		}
	}
	
	/**
	 * Confirms before deleting. type is final so the anonymous positive-button handler can capture
	 * it; only that button goes on to doDeleteAction2, while cancel just closes the dialog.
	 */
	public void doDeleteAction(final String type){
		CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
		builder.setTitle(R.string.prompt);
		builder.setMessage("是否删除资料？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				doDeleteAction2(type);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		CustomDialog cd = builder.create();
		cd.show();
	}
	
	public void doDeleteAction2(String type){
		// If a request is already loading, the call returns without any message or loading
		// indicator.
		if (!this.httpRequest.isLoading()) {
			this.showLoading2(getActivity(),"删除中...");
			Map<String, String> params = new HashMap<String, String>();
			// The delete is scoped by the session's current member id, the litigation type code
			// and the archive id.
			params.put("userId", AppsSessionCenter.getCurrentMemberId(getActivity()));
			params.put("litigationType", type);
			// Reads the id of the article last passed to setDetail.
			params.put("archivesId", this.detailArticle.getId());

			// The action path is passed twice, as the request path and as the key echoed back to
			// the listener.
			this.httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
				@Override
				public void httpRequestDidFinish(AppsHttpRequest request, String action, final String responseData, String key) {
					// Parses the response off the UI thread with AppsArticle.toPageList, then
					// handles the parsed result on the foreground callback where dialogs and
					// toasts can be shown.
					AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
						@Override
						public Object callback() {
							return AppsArticle.toPageList(responseData);
						}
					}, new AppsSynCallback.ForegroundCallback() {
						@Override
						public void callback(Object result) {
							try {
								if(result!=null){
									@SuppressWarnings("unchecked")
									Map<String,Object> resultMap = (Map<String,Object>)result;
									if(resultMap!=null){
										@SuppressWarnings("unchecked")
										Map<String,String> apiResult = (Map<String,String>)resultMap.get("obj");
										AppsArticle apiResultArticle = (AppsArticle)resultMap.get("article");
										// Only a status that converts to 1 counts as success; any
										// other value shows the retry toast.
										if(AppsCommonUtil.objToInt(apiResultArticle.getStatus()) == 1){
											CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
											builder.setTitle(R.string.prompt);
											builder.setMessage("删除成功");
											builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
													((YWLawyerCaseAddActivity)getActivity()).initDetailData(false);
												}
											});
											CustomDialog cd = builder.create();
											// Not cancelable, so the dialog can only be left
											// through its button, which triggers the reload.
											cd.setCancelable(false);
											cd.show();
										}
										else{
											AppsToast.toast(getActivity(), 0, "删除失败，请重试");
										}
									}
									else{
										AppsToast.toast(getActivity(), 0, "删除失败，请重试");
									}
								}
								else{
									AppsToast.toast(getActivity(), 0, "删除失败，请重试");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							// Outside the try, so the loading indicator is hidden whether or not
							// handling threw.
							stopLoading2();
						}
					});
				}

				@Override
				public void httpRequestDidFail(AppsHttpRequest request, String action, String key) {
					// On a network failure the loading indicator is hidden first, then a toast
					// asks the user to check the network.
					stopLoading2();
					AppsToast.toast(getActivity(), 0, "操作失败，请检查网络");
				}
			}, 
			"archives/mdeleteLawyerServiceByArchivesId.action", 
			params, "archives/mdeleteLawyerServiceByArchivesId.action");
		}
	}
	
}
