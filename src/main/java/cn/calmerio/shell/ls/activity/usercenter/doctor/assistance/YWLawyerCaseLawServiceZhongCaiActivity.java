/*
 * Edits one litigation stage of a case: the stage comes from the "type" extra and the case from
 * the "detail" extra. When the screen resumes, initDetailData posts the case id and stage to the
 * server. parseJson decodes the reply in the background, caches the raw JSON and hands the record
 * to updateUI, which fills the form and sets detailArticle. The save action gathers every field in
 * saveData, posts it, and reloads the record on success. Pictures flow from menu result to camera
 * or album, then startSolve compresses them off the UI thread and uploads them. Reminder entries
 * in the time view schedule or cancel alarms keyed by clockID.
 */
package cn.calmerio.shell.ls.activity.usercenter.doctor.assistance;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import apps.activity.base.AppsBrowsePhotoActivity;
import apps.activity.base.AppsRootActivity;
import apps.base.third.photoalbum.PhotoAlbumActivity;
import apps.common.AppsCacheManager;
import apps.common.AppsSessionCenter;
import apps.utility.AppsClock;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsDateUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsImageFactory;
import apps.utility.AppsLocalConfig;
import apps.utility.AppsLog;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsFileView;
import apps.views.AppsToast;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.activity.menu.YWMenuActivity;

import com.widget.time.ScreenInfo;
import com.widget.time.WheelMain;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles button and text clicks itself, and also receives picture-selection callbacks from
 * AppsFileView and open, close and delete callbacks from AppsTimeView.
 */
public class YWLawyerCaseLawServiceZhongCaiActivity extends AppsRootActivity implements View.OnClickListener, AppsFileView.AppsFileViewListener, AppsTimeView.AppsTimeViewListener{

	private TextView liAnShiJianTextView, zhongCaiYuanTextView;
	private EditText anHaoEditText, zhongCaiYuanEditText, lianXiFangShiEditText, shuJiYuanEditText, lianXiFangShi2EditText, descEditText;
	private AppsFileView fileView;
	private AppsTimeView timeView;
	private Button addPicButton, addTimeButton;
	private TextView caiJueShiJianTextView, qianShouShiJianTextView, shengXiaoShiJianTextView;
	/**
	 * Used only for saving; loading the record goes through the inherited httpRequest instead.
	 */
	private AppsHttpRequest actionHttpRequest=null;
	/**
	 * rightView is the save action returned by initRightListener and matched in onClick;
	 * timePickerView is re-inflated each time a date picker opens.
	 */
	private View rightView, timePickerView;
	/**
	 * Shared by all four date pickers; each confirm callback reads this field, so it always
	 * reflects the picker built most recently.
	 */
	private WheelMain wheelMain;
	/**
	 * The case article from the "detail" extra. Its id becomes archivesId, the time view's caseId
	 * and the first part of every clockID. Local maps named params shadow it in saveData and
	 * initDetailData, hence this.params there.
	 */
	private AppsArticle params=null;
	/**
	 * Null until updateUI receives a record; while null, onResume reloads and saveData sends no
	 * "id".
	 */
	private AppsArticle detailArticle=null;
	/**
	 * Stage index: 0 to 3 pick the title, and the server gets type+2. For example, type 1 sends
	 * litigationType "3" and key "costType3". With the default -1, no title is set and "1" is
	 * sent.
	 */
	private int type=-1;
	/**
	 * Appended to the alarm title in timeViewWillOpen.
	 */
	private String partyUser="";
	private boolean isFromAlarm=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_lawyer_case_law_service_zhongcai);
		actionHttpRequest=new AppsHttpRequest(this);
		// Each extra is read only when present, so a missing key keeps the field's default. The
		// casts throw ClassCastException if a value has another type.
		if(this.getIntent().getExtras()!=null){
			if(this.getIntent().getExtras().get("detail")!=null)
				params=(AppsArticle)this.getIntent().getExtras().get("detail");
			if(this.getIntent().getExtras().get("type")!=null)
				type=(int) (this.getIntent().getExtras().get("type"));
			if(this.getIntent().getExtras().get("partyUser")!=null)
				partyUser=(String)this.getIntent().getExtras().get("partyUser");
			if(this.getIntent().getExtras().get("isFromAlarm")!=null)
				isFromAlarm=(boolean)this.getIntent().getExtras().get("isFromAlarm");
		}
		
		// The title set here is reused later as the prefix of the alarm title.
		if(type==0){
			super.setNavigationBarTitle("仲裁");
		}else if(type==1){
			super.setNavigationBarTitle("一审");
		}else if(type==2){
			super.setNavigationBarTitle("二审");
		}else if(type==3){
			super.setNavigationBarTitle("再审");
		}
		super.initBackListener(false);
		rightView=super.initRightListener(false, "保存修改", this);
		// initView reads params.getId(), so the "detail" extra must be supplied or this call
		// throws NullPointerException.
		initView();
		initData();
		// Opened from an alarm notification, so every notification of the app is cleared.
		if(isFromAlarm){
			AppsCommonUtil.cancelAllNotifications(this);
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Reloads on every resume until a record has arrived, including returns from the photo
		// menus and pickers.
		if(detailArticle==null){
			initDetailData(true);
		}
	}

	public void initView() {
		// The date text views pass this as click listener so tapping opens a picker;
		// zhongCaiYuanTextView is only a label.
		liAnShiJianTextView=AppsUIFactory.defaultFactory().findTextViewById(this, R.id.liAnShiJianTextView, this);
		zhongCaiYuanTextView=AppsUIFactory.defaultFactory().findTextViewById(this, R.id.zhongCaiYuanTextView);
		caiJueShiJianTextView=AppsUIFactory.defaultFactory().findTextViewById(this, R.id.caiJueShiJianTextView, this);
		qianShouShiJianTextView=AppsUIFactory.defaultFactory().findTextViewById(this, R.id.qianShouShiJianTextView, this);
		shengXiaoShiJianTextView=AppsUIFactory.defaultFactory().findTextViewById(this, R.id.shengXiaoShiJianTextView, this);
		
		anHaoEditText=AppsUIFactory.defaultFactory().findEditTextById(this, R.id.anHaoEditText);
		zhongCaiYuanEditText=AppsUIFactory.defaultFactory().findEditTextById(this, R.id.zhongCaiYuanEditText);
		lianXiFangShiEditText=AppsUIFactory.defaultFactory().findEditTextById(this, R.id.lianXiFangShiEditText);
		shuJiYuanEditText=AppsUIFactory.defaultFactory().findEditTextById(this, R.id.shuJiYuanEditText);
		lianXiFangShi2EditText=AppsUIFactory.defaultFactory().findEditTextById(this, R.id.lianXiFangShi2EditText);
		descEditText=AppsUIFactory.defaultFactory().findEditTextById(this, R.id.descEditText);
		
		addPicButton=AppsUIFactory.defaultFactory().findButtonById(this, R.id.addPicButton, this);
		addTimeButton=AppsUIFactory.defaultFactory().findButtonById(this, R.id.addTimeButton, this);
		timeView=(AppsTimeView) AppsUIFactory.defaultFactory().findViewById(this, R.id.timeView);
		fileView=(AppsFileView) AppsUIFactory.defaultFactory().findViewById(this, R.id.fileView);
		
		fileView.setListener(this);
		timeView.setListener(this);
		
		// Type 0 uses a different label for the member field than the court stages 1 to 3.
		if(type==0)
			zhongCaiYuanTextView.setText("仲裁员：");
		else
			zhongCaiYuanTextView.setText("法  官：");
		
		// The time view needs the case id and stage for the entries it builds.
		timeView.caseId=params.getId();
		timeView.type=type;
	}

	public void initData() {
		
	}
	@Override
	public void onClick(View v) {
		// A new reminder starts with empty open and clock times; timeViewWillOpen ignores it until
		// both are filled.
		if(v==addTimeButton){
			AppsArticle article=new AppsArticle();
			article.setOpenTime("");
			article.setClockTime("");
			timeView.addDataInfo(article);
		}else if(v==addPicButton){
			// Request code 2 comes back to onActivityResult, where menu index 0 opens the camera
			// and 1 the album.
			Intent intent=new Intent(this, YWMenuActivity.class);
			intent.putExtra("type", 2);
			intent.putExtra("title", "选择操作");
			this.startActivityForResult(intent, 2);
		}else if(v==rightView){
			// Content longer than 200 words by getWordCount is rejected with a toast. Empty
			// content skips the count and saves.
			String content=descEditText.getText().toString();
			if(!AppsCommonUtil.stringIsEmpty(content) && AppsCommonUtil.getWordCount(content)>200){
				AppsToast.toast(this, "服务内容不能超过200个字");
			}else{
				saveData();
			}
		}else if(v==liAnShiJianTextView){
			// The four date branches share one pattern and differ only in the text view they read
			// and write.
			LayoutInflater inflater = LayoutInflater.from(this);
			ScreenInfo screenInfo = new ScreenInfo(this);
			timePickerView=inflater.inflate(R.layout.view_base_timepicker, null);
			wheelMain = new WheelMain(timePickerView,true);
			wheelMain.screenheight = screenInfo.getHeight();
			// Starts the wheel from the field's current text. Empty or unparsable text falls back
			// to the current time.
			Date date=AppsDateUtil.getDateFromString(liAnShiJianTextView.getText().toString(), "yyyy-MM-dd HH:mm");
			if(date==null)
				date=new Date();
			int year=AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "yyyy"));
			// The wheel takes a zero-based month, so a field month of 03 gives "3" from pattern M
			// and is passed as 2.
			int month=AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "M"))-1;
			int day=AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "d"));
			int hour=AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "H"));
			int min=AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "m"));
			wheelMain.initDateTimePicker(year, month, day, hour, min);
			new AlertDialog.Builder(this).setTitle("选择时间").setView(timePickerView).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The wheel yields unpadded text such as "-3-5 9:7". Reparsing and
							// reformatting gives "-03-05 09:07", the same format the picker reads
							// back on its next opening.
							String time = AppsDateUtil.getStringFromDate(AppsDateUtil.getDateFromString(wheelMain.getTime(), "yyyy-M-d H:m"), "yyyy-MM-dd HH:mm");
							liAnShiJianTextView.setText(time);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {}
					}).show();
		}else if(v==caiJueShiJianTextView){
			// Same picker flow for the decision time field.
			LayoutInflater inflater = LayoutInflater.from(this);
			ScreenInfo screenInfo = new ScreenInfo(this);
			timePickerView=inflater.inflate(R.layout.view_base_timepicker, null);
			wheelMain = new WheelMain(timePickerView,true);
			wheelMain.screenheight = screenInfo.getHeight();
			Date date=AppsDateUtil.getDateFromString(caiJueShiJianTextView.getText().toString(), "yyyy-MM-dd HH:mm");
			if(date==null)
				date=new Date();
			int year=AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "yyyy"));
			int month=AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "M"))-1;
			int day=AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "d"));
			int hour=AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "H"));
			int min=AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "m"));
			wheelMain.initDateTimePicker(year, month, day, hour, min);
			new AlertDialog.Builder(this).setTitle("选择时间").setView(timePickerView).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String time = AppsDateUtil.getStringFromDate(AppsDateUtil.getDateFromString(wheelMain.getTime(), "yyyy-M-d H:m"), "yyyy-MM-dd HH:mm");
							caiJueShiJianTextView.setText(time);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {}
					}).show();
		}else if(v==qianShouShiJianTextView){
			// Same picker flow for the signing time field.
			LayoutInflater inflater = LayoutInflater.from(this);
			ScreenInfo screenInfo = new ScreenInfo(this);
			timePickerView=inflater.inflate(R.layout.view_base_timepicker, null);
			wheelMain = new WheelMain(timePickerView,true);
			wheelMain.screenheight = screenInfo.getHeight();
			Date date=AppsDateUtil.getDateFromString(qianShouShiJianTextView.getText().toString(), "yyyy-MM-dd HH:mm");
			if(date==null)
				date=new Date();
			int year=AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "yyyy"));
			int month=AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "M"))-1;
			int day=AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "d"));
			int hour=AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "H"));
			int min=AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "m"));
			wheelMain.initDateTimePicker(year, month, day, hour, min);
			new AlertDialog.Builder(this).setTitle("选择时间").setView(timePickerView).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String time = AppsDateUtil.getStringFromDate(AppsDateUtil.getDateFromString(wheelMain.getTime(), "yyyy-M-d H:m"), "yyyy-MM-dd HH:mm");
							qianShouShiJianTextView.setText(time);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {}
					}).show();
		}else if(v==shengXiaoShiJianTextView){
			// Same picker flow for the effective time field.
			LayoutInflater inflater = LayoutInflater.from(this);
			ScreenInfo screenInfo = new ScreenInfo(this);
			timePickerView=inflater.inflate(R.layout.view_base_timepicker, null);
			wheelMain = new WheelMain(timePickerView,true);
			wheelMain.screenheight = screenInfo.getHeight();
			Date date=AppsDateUtil.getDateFromString(shengXiaoShiJianTextView.getText().toString(), "yyyy-MM-dd HH:mm");
			if(date==null)
				date=new Date();
			int year=AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "yyyy"));
			int month=AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "M"))-1;
			int day=AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "d"));
			int hour=AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "H"));
			int min=AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "m"));
			wheelMain.initDateTimePicker(year, month, day, hour, min);
			new AlertDialog.Builder(this).setTitle("选择时间").setView(timePickerView).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String time = AppsDateUtil.getStringFromDate(AppsDateUtil.getDateFromString(wheelMain.getTime(), "yyyy-M-d H:m"), "yyyy-MM-dd HH:mm");
							shengXiaoShiJianTextView.setText(time);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {}
					}).show();
		}
	}

	/**
	 * Sends every form field in one post and reports the outcome in an alert. The loading
	 * indicator is stopped on every path, success, failure or network error.
	 */
	public void saveData(){
		showLoading2(this, "保存中...");
		Map<String, String> params=new HashMap<String, String>();
		// A first save, before any record has loaded, carries no "id".
		if(detailArticle!=null)
			params.put("id", detailArticle.getId());
		params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
		params.put("date", liAnShiJianTextView.getText().toString());
		params.put("caseNo", anHaoEditText.getText().toString());
		// The picture list and reminder JSON come as strings from the two custom views.
		params.put("pic", fileView.getPics());
		params.put("content", descEditText.getText().toString());
		params.put("plantMember", zhongCaiYuanEditText.getText().toString());
		params.put("phone", lianXiFangShiEditText.getText().toString());
		params.put("theClerk", shuJiYuanEditText.getText().toString());
		params.put("phone2", lianXiFangShi2EditText.getText().toString());
		params.put("decisionDate", caiJueShiJianTextView.getText().toString());
		params.put("signDate", qianShouShiJianTextView.getText().toString());
		params.put("workDate", shengXiaoShiJianTextView.getText().toString());
		params.put("clockJsonStr", timeView.getValues());
		// Stage number on the wire is type+2, the same value initDetailData uses to fetch.
		params.put("litigationType", (type+2)+"");
		params.put("archivesId", this.params.getId());
		// flags whether any field of this stage has been filled in
		boolean haveData=false;
		if(!AppsCommonUtil.stringIsEmpty(liAnShiJianTextView.getText().toString()) || !AppsCommonUtil.stringIsEmpty(anHaoEditText.getText().toString())
				|| !AppsCommonUtil.stringIsEmpty(descEditText.getText().toString()) || !AppsCommonUtil.stringIsEmpty(zhongCaiYuanEditText.getText().toString())
				|| !AppsCommonUtil.stringIsEmpty(lianXiFangShiEditText.getText().toString()) || !AppsCommonUtil.stringIsEmpty(shuJiYuanEditText.getText().toString())
				|| !AppsCommonUtil.stringIsEmpty(lianXiFangShi2EditText.getText().toString()) || !AppsCommonUtil.stringIsEmpty(caiJueShiJianTextView.getText().toString())
				|| !AppsCommonUtil.stringIsEmpty(qianShouShiJianTextView.getText().toString()) || !AppsCommonUtil.stringIsEmpty(shengXiaoShiJianTextView.getText().toString())
				|| !AppsCommonUtil.stringIsEmpty(timeView.getValues()) || !AppsCommonUtil.stringIsEmpty(fileView.getPics()))
			haveData=true;
		// The key name depends on the stage: type 0 writes "costType2", "1" when any field above
		// is non-empty, else "0".
		params.put(("costType"+(type+2)), (haveData ? "1" : "0"));
		actionHttpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
			@Override
			public void httpRequestDidFinish(AppsHttpRequest request,
					String action, final String responseData, String key) {
				// Parsing runs in the background; the map it returns reaches the foreground
				// callback below.
				AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
					@Override
					public Object callback() {
						Map<String, Object> article=AppsArticle.toPageList(responseData);
						return article;
					}
				}, new AppsSynCallback.ForegroundCallback() {
					@Override
					public void callback(Object obj) {
						try{
							if(obj!=null){
								 Map<String, Object> result=(Map<String, Object>) obj;
								 if(result!=null){
									 @SuppressWarnings("unused")
									Map<String, Object> objDic=(Map<String, Object>) result.get("obj");
									 AppsArticle statusArticle=(AppsArticle) result.get("article");
									 // A missing "article" entry makes statusArticle null; the
									 // resulting exception is caught below and shown as a failure.
									 if(AppsCommonUtil.objToInt(statusArticle.getStatus())==1){
										showAlert("保存成功");
										// The case screen reloads its stage labels on this result.
										setResult(RESULT_OK);
										// Reloads quietly so detailArticle holds the saved record
										// and later saves carry its id.
										initDetailData(false);
									 }else{
										showAlert("保存失败，请重试");
									 }
								 }else{
									showAlert("保存失败，请重试");
								 }
							 }else{
								showAlert("保存失败，请重试");
							 }
						}catch(Exception ex){
							ex.printStackTrace();
							showAlert("保存失败，请重试");
						}
						stopLoading2();
					}
				});
			}
			@Override
			public void httpRequestDidFail(AppsHttpRequest request, String action, String key) {
				// Transport failures only toast; no alert is shown.
				stopLoading2();
				AppsToast.toast(YWLawyerCaseLawServiceZhongCaiActivity.this, 0, "操作失败，请检查网络");
			}
		}, "archives/mcreateLawyerServer.action", params, "archives/mcreateLawyerServer.action");
	}
	
	/**
	 * show controls whether a loading indicator is shown and stopped. onResume passes true; the
	 * reload after saving passes false.
	 */
	public void initDetailData(final boolean show){
		if(show)
			showLoading2(this, false);
		Map<String, String> params=new HashMap<String, String>();
		params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
		params.put("litigationType", (type+2)+"");
		params.put("archivesId", this.params.getId());
		// Fetches with the inherited httpRequest; the three keys match those saveData uses to
		// identify the stage record.
		httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
			@Override
			public void httpRequestDidFinish(AppsHttpRequest request,
					String action, final String responseData, String key) {
				// save=true makes parseJson cache the raw reply under the request URL.
				parseJson(show, request.absoluteUrl, responseData, true);
			}
			@Override
			public void httpRequestDidFail(AppsHttpRequest request,
					String action, String key) {
				if(show)
					stopLoading2();
				// A load failure shows showBackAlert, unlike the plain alerts used for save
				// failures.
				showBackAlert("加载失败");
			}
		}, "archives/getLawyerService.action", params, "archives/getLawyerService.action");
	}
	/**
	 * Decodes the reply off the UI thread, then on the UI thread checks the status and fills the
	 * form. A null decode result skips straight to stopping the indicator.
	 */
	public void parseJson(final boolean show, final String url, final String json, final boolean save){
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
			@Override
			public Object callback() {
				Map<String, Object> result=AppsArticle.toPageList(json);
				return result;
			}
		}, new AppsSynCallback.ForegroundCallback() {
			@Override
			public void callback(Object obj) {
				if(obj!=null){
					try{
						if(save){
							// Caching runs as its own background task with no foreground callback,
							// so it does not delay the UI update.
							AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
								@Override
								public Object callback() {
									AppsCacheManager.defaultManager().save(YWLawyerCaseLawServiceZhongCaiActivity.this,
											url, "", json, 1);
									return null;
								}
							}, null);
						}
						Map<String, Object> result=(Map<String, Object>) obj;
						if(result!=null){
							@SuppressWarnings("unchecked")
							Map<String, Object> objDic=(Map<String, Object>) result.get("obj");
							AppsArticle statusArticle=(AppsArticle) result.get("article");
							// Any null in result, objDic or statusArticle raises an exception
							// caught below and shown as a load failure.
							if(AppsCommonUtil.objToInt(statusArticle.getStatus())==1){
								// With status 1 but no "article", the form stays empty and
								// detailArticle stays null, so the next resume fetches again.
								if(objDic.get("article")!=null){
									AppsArticle article=(AppsArticle) objDic.get("article");
									updateUI(article);
								}
							}else{
								showBackAlert("加载失败");
							}
						}else{
							showBackAlert("加载失败");
						}
					}catch(Exception ex){
						ex.printStackTrace();
						showBackAlert("加载失败");
					}
				}
				if(show)
					stopLoading2();
			}
		});
	}
	
	/**
	 * A null article changes nothing. Storing detailArticle first stops onResume reloads and gives
	 * saveData the record id.
	 */
	public void updateUI(AppsArticle article){
		if(article!=null){
			detailArticle=article;
			// The save action becomes visible once a record is shown.
			rightView.setVisibility(View.VISIBLE);
			String pics=article.getPic();
			String date=article.getDate();
			String caseNo=article.getCaseNo();
			String plantMember=article.getPlantMember();
			String phone=article.getPhone();
			String theClerk=article.getTheClerk();
			String phone2=article.getPhone2();
			String decisionDate=article.getDecisionDate();
			String signDate=article.getSignDate();
			String workDate=article.getWorkDate();
			String content=article.getContent();
			String clockJsonStr=article.getClockJsonStr();
			
			fileView.setPics(pics);
			liAnShiJianTextView.setText(date);
			anHaoEditText.setText(caseNo);
			zhongCaiYuanEditText.setText(plantMember);
			lianXiFangShiEditText.setText(phone);
			shuJiYuanEditText.setText(theClerk);
			lianXiFangShi2EditText.setText(phone2);
			qianShouShiJianTextView.setText(signDate);
			shengXiaoShiJianTextView.setText(workDate);
			caiJueShiJianTextView.setText(decisionDate);
			descEditText.setText(content);
			// The stored reminder JSON is parsed into entries that the time view renders.
			List<AppsArticle> times=AppsArticle.toArray(clockJsonStr);
			timeView.setDataSource(times);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	/**
	 * Only RESULT_OK results are handled. Codes 2 and 3 come from the add-picture menu and 31 from
	 * the picture menu. Camera, content and album codes 111, 222 and 333 fall through to
	 * startSolve.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			if(requestCode==2){
				// The menu returns its choice as an Integer "index" extra; unboxing it assumes the
				// extra exists.
				Integer index=(Integer) data.getExtras().get("index");
				if(index==0){
					this.doTakePhoto(160, 160);
				}else if(index==1){
					this.doSelectPhoto2(160, 160);
				}
			}else if(requestCode==3){
				Integer index=(Integer) data.getExtras().get("index");
				if(index==0){
					this.doTakePhoto(160, 160);
				}else if(index==1){
					this.doSelectPhoto2(160, 160);
				}
			}else if(requestCode==31){
				Integer index=(Integer) data.getExtras().get("index");
				if(index==0){
					// Index 0 browses, 1 copies and 2 removes the picture chosen in
					// fileViewDidSelect.
					if(!AppsCommonUtil.stringIsEmpty(currentSelectedFilePic)){
						String urls=currentSelectedFilePic;
						Intent intent=new Intent(this, AppsBrowsePhotoActivity.class);
						intent.putExtra("urls", urls);
						this.startActivity(intent);
					}
				}else if(index==1){
					// Copies the picture's path or link text, as held in currentSelectedFilePic.
					ClipboardManager clip=(ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					clip.setText(currentSelectedFilePic);
				}else if(index==2){
					fileView.removePic(currentSelectedFileIndex);
				}
			}else{
				startSolve(requestCode, data);
			}
		}
	}
	
	@Override
	public void didSelectImage(Bitmap bitmap, String localPath) {
		AppsLog.e("====", localPath +" |");
		uploadFile(localPath, "0", "");
	}
	@Override
	public void uploadDidSuccess(String uploadPath, String key) {
		String photoLink=uploadPath;
		fileView.addPic(photoLink);
	}
	@Override
	public void doSelectPhoto(int width, int height) {
		try{
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, 222);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	@Override
	public void doSelectPhoto2(int width, int height) {
		try{
			Intent intent = new Intent(this, PhotoAlbumActivity.class);
	    	this.startActivityForResult(intent, 333);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Path of the image being prepared. The camera target, the resolved picker path and each
	 * compressed copy overwrite it, and didSelectImage uploads whatever it holds last.
	 */
	private String currentFilePath="";
	@Override
	public void doTakePhoto(int width, int height) {
		try{
			// The camera writes the full image to this timestamped file via EXTRA_OUTPUT, so
			// request 111 reads from currentFilePath rather than the result intent.
			String strPath = AppsImageFactory.getInstance().getSavePath(this, AppsDateUtil.timeStampString()+ ".jpg");
			currentFilePath=strPath;
			Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			File myCaptureFile = new File(strPath);
			Uri uri = Uri.fromFile(myCaptureFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 512);
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			startActivityForResult(intent, 111);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	private boolean willSendPhoto=true;
	/**
	 * Runs decoding and compression on a worker thread and reports back through a Handler created
	 * here on the UI thread. A message whose obj is "" means success; null means no bitmap was
	 * produced.
	 */
	public void startSolve(final int requestCode, final Intent data){
		willSendPhoto=true;
		showLoading2(this, "图片处理中...");
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// Codes 555 and 666 are handled identically: stop the indicator and upload
				// currentFilePath only on success.
				if(msg.what==555){
					stopLoading2();
					final Object obj=msg.obj;
					// The zero delay runs the upload after the current message has finished being
					// handled.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if(obj!=null){
								didSelectImage(null, currentFilePath);
							}
						}
					}, 0);
				}else if(msg.what==666){
					stopLoading2();
					final Object obj=msg.obj;
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if(obj!=null){
								didSelectImage(null, currentFilePath);
							}
						}
					}, 0);
				}
			}
		};
		// The bitmap serves only as a success signal; it is recycled once the compressed file is
		// on disk.
		if(requestCode==111){
			new Thread(){
				@Override
				public void run(){
					String result=null;
					Bitmap temp=solveBitmap();
					if(temp!=null){
						result="";
						if (!temp.isRecycled()) {
							temp.recycle();
							System.gc();
						}
					}
					Message msg = new Message();
					msg.what = 555;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			}.start();
		}else if(requestCode==222){
			new Thread(){
				@Override
				public void run(){
					String result=null;
					Bitmap temp=null;
					// Without a result Uri, result stays null and nothing is uploaded.
					if(data!=null && data.getData()!=null){
						Cursor cursor=getContentResolver().query(data.getData(), null, null, null, null);
						int columnIndex=cursor!=null ? cursor.getColumnIndex("_data") : -1;
						if(columnIndex>=0 && cursor.moveToFirst()){
							// The "_data" column supplies a file path when the cursor has that
							// column and a row. Otherwise the image is decoded from the Uri and
							// written to a new file by saveBitmap.
							String photopathString=cursor.getString(columnIndex);
							currentFilePath=photopathString;
							temp=BitmapFactory.decodeFile(photopathString);
							cursor.close();
							AppsLog.e("==-=-=-=-", temp +" || "+currentFilePath);
						}else{						
							if(cursor!=null)
								cursor.close();
							try {
								temp=MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
								saveBitmap(temp);
								AppsLog.e("==-=-=-=-", temp +" || "+currentFilePath);
							} catch (Exception e) {
								e.printStackTrace();
							}						
						}
						if(temp!=null){
							result="";
							if (!temp.isRecycled()) {
								temp.recycle();
								System.gc();
							}
						}
					}
					Message msg = new Message();
					msg.what = 666;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			}.start();
		}else if(requestCode==333){
			new Thread(){
				@Override
				public void run(){
					String result=null;
					String url=data.getExtras().getString("url");
					AppsLog.e("===url===", url+" |");
					if(!AppsCommonUtil.stringIsEmpty(url)){
						String IMAGE_FILE_LOCATION1="file:///" + url;
						Uri uri=Uri.parse(IMAGE_FILE_LOCATION1);
						Bitmap temp=decodeUriAsBitmap(uri);
						temp=solveBitmap2(temp);
						if(temp!=null){
							result="";
							if (!temp.isRecycled()) {
								temp.recycle();
								System.gc();
							}
						}
					}
					Message msg = new Message();
					msg.what = 555;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			}.start();
		}
	}
	/**
	 * Scales the camera file to 320 by 480, then repoints currentFilePath at a compressed copy. If
	 * scaling fails, the path is left unchanged and null is returned.
	 */
	public Bitmap solveBitmap(){
		Bitmap temp=AppsCommonUtil.scalePicture(currentFilePath, 320, 480);
		if(temp!=null)
			currentFilePath=AppsCommonUtil.compressImageAndSave(this, temp);
		return temp;
	}
	/**
	 * Compresses a decoded bitmap to a new file and points currentFilePath at it; null input
	 * changes nothing.
	 */
	public Bitmap solveBitmap2(Bitmap temp){
		if(temp!=null)
			currentFilePath=AppsCommonUtil.compressImageAndSave(this, temp);
		return temp;
	}
	public void saveBitmap(Bitmap bitmap){
		if(bitmap!=null)
			currentFilePath=AppsCommonUtil.compressImageAndSave(this, bitmap);
	}
	/**
	 * Takes the bitmap from the intent's Uri or, failing that, from its "data" extra, and saves a
	 * compressed copy. Returns null when the intent carries neither.
	 */
	public Bitmap saveBitmap(Intent data) {
		if (data != null) {
			Uri mImageCaptureUri = data.getData();
			Bitmap image = null;
			if (mImageCaptureUri != null) {
				try {
					image = MediaStore.Images.Media.getBitmap(this.getContentResolver(), mImageCaptureUri);
					if (image != null) {
						currentFilePath=AppsCommonUtil.compressImageAndSave(this, image);
					}
					return image;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Bundle extras = data.getExtras();
				if (extras != null) {
					image = extras.getParcelable("data");
					if(image!=null){
						currentFilePath=AppsCommonUtil.compressImageAndSave(this, image);
					}
					return image;
				}
			}
		}
		return null;
	}
	/**
	 * Set by fileViewDidSelect and consumed by the request-31 menu result; the index stays -1
	 * until a picture is chosen.
	 */
	private String currentSelectedFilePic="";
	private int currentSelectedFileIndex=-1;
	@Override
	public void fileViewDidSelect(AppsFileView fileView, final String pic, final int index) {
		currentSelectedFilePic=pic;
		currentSelectedFileIndex=index;
		Intent intent=new Intent(this, YWMenuActivity.class);
		intent.putExtra("type", 31);
		intent.putExtra("title", "选择操作");
		this.startActivityForResult(intent, 31);
	}
	@Override
	public void timeViewWillDelete(final AppsTimeView partyView, final View view, AppsArticle article, int index) {
		timeViewWillClose(partyView, view, article, index);
		timeView.removeDataInfo((int) view.getTag());
	}
	@Override
	public void timeViewWillOpen(AppsTimeView partyView, View view,
			AppsArticle article, int index) {
		AppsLog.e("===will open===", " ===== ");
		// An alarm is set only when both times are filled and the clock time parses as "yyyy-MM-dd
		// HH:mm".
		String openTime=article.getOpenTime();
		String clockTime=article.getClockTime();
		if(!AppsCommonUtil.stringIsEmpty(clockTime) && !AppsCommonUtil.stringIsEmpty(openTime)){
			Date date=AppsDateUtil.getDateFromString(clockTime, "yyyy-MM-dd HH:mm");
			if(date!=null){
				long id=date.getTime();
				// The alarm id is the clock time's milliseconds cast to int, keeping the low 32
				// bits. The key joins case id, stage, entry index and those milliseconds, e.g.
				// "7_1_0_" followed by the millis for case 7, type 1, first entry.
				String clockID=params.getId()+"_"+type+"_"+index+"_"+id;
				// The current navigation title gives the stage name used in the alarm title.
				String typeStr=this.getNavigationBarTitle();
				String title=typeStr+"："+partyUser;
				String content="开庭时间："+openTime;
				AppsLog.e("===setAlarm===", id+" | "+clockTime);
				AppsClock.getInstance().setCaseTimeAlarm(this, date, (int)(id), title, content, AppsSessionCenter.getCurrentMemberId(this), params.getId(), type, clockID);
				// Records the alarm as on under clockID so the time view can show it set.
				AppsLocalConfig.saveConfig(this, clockID, true, 2);
				partyView.setClockStatus(view, true);
			}
		}
	}
	@Override
	public void timeViewWillClose(AppsTimeView partyView, View view,
			AppsArticle article, int index) {
		// Rebuilds the same id and clockID as timeViewWillOpen, so it cancels the alarm and clears
		// the flag only while the entry's index and clock time are unchanged.
		String clockTime=article.getClockTime();
		if(!AppsCommonUtil.stringIsEmpty(clockTime)){
			Date date=AppsDateUtil.getDateFromString(clockTime, "yyyy-MM-dd HH:mm");
			if(date!=null){
				long id=date.getTime();
				String clockID=params.getId()+"_"+type+"_"+index+"_"+id;
				AppsLog.e("===cancelAlarm===", id+" | "+clockTime);
				AppsClock.getInstance().cancelCaseTimeAlarm(YWLawyerCaseLawServiceZhongCaiActivity.this, (int)(id));
				AppsLocalConfig.saveConfig(YWLawyerCaseLawServiceZhongCaiActivity.this, clockID, false, 2);
				partyView.setClockStatus(view, false);
			}
		}
	}
}
