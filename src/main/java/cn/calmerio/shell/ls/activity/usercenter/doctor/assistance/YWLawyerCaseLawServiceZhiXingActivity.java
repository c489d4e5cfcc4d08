/*
 * Edits one case section of an archive record, sent as litigationType "7", for the archive passed
 * in the "detail" extra. When the screen resumes with no record loaded, it fetches the section
 * from archives/getLawyerService.action and fills the form through parseJson and updateUI. Saving
 * validates the description, posts every field to archives/mcreateLawyerServer.action, then
 * reloads. Pictures go through a chain of activity results: menu, camera or album, worker-thread
 * processing, upload, and finally the file view. currentFilePath is the shared state that carries
 * the image path between those steps.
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
import apps.utility.AppsCommonUtil;
import apps.utility.AppsDateUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsImageFactory;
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
import java.util.Map;

public class YWLawyerCaseLawServiceZhiXingActivity extends AppsRootActivity implements View.OnClickListener,AppsFileView.AppsFileViewListener{

	/**
	 * Used only by saveData; loading goes through the inherited httpRequest instead.
	 */
	private AppsHttpRequest actionHttpRequest = null;
	private TextView liAnShiJianTextView;
	private TextView jieAnShiJianTextView;
	private EditText anHaoEditText;
	private EditText zhongCaiYuanEditText;
	private EditText lianXiFangShiEditText;
	private EditText shuJiYuanEditText; 
	private EditText lianXiFangShi2EditText;
	private EditText descEditText;
	private Button addPicButton;
	private AppsFileView fileView;
	/**
	 * Save button returned by initRightListener; the save branch of onClick matches on it, and
	 * updateUI makes it visible once a record has loaded.
	 */
	private View rightView;
	/**
	 * Archive passed in as "detail"; both requests send its id as archivesId, so the screen needs
	 * that extra. Local maps in saveData and initDetailData share this name, hence this.params
	 * there.
	 */
	private AppsArticle params = null;
	/**
	 * Stays null until a load returns an article. While null, onResume reloads and saveData sends
	 * no id; once set, its id goes with every save.
	 */
	private AppsArticle detailArticle = null;
	/**
	 * Rebuilt on each time-label tap. The dialog's confirm handler reads the wheelMain field,
	 * which always holds the picker shown last.
	 */
	private View timePickerView;
	private WheelMain wheelMain;
	
	/**
	 * Path of the image being processed. The photo steps replace it with a scaled or compressed
	 * copy, and didSelectImage uploads whatever it holds when processing ends.
	 */
	private String currentFilePath = "";
	private boolean willSendPhoto =true;
	
	/**
	 * Set by fileViewDidSelect and read when the picture menu (request 31) returns.
	 */
	private String currentSelectedFilePic = "";	
	/**
	 * -1 until a picture is tapped; passed to removePic for the delete choice.
	 */
	private int currentSelectedFileIndex = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lawyer_case_law_service_zhixing);
		actionHttpRequest = new AppsHttpRequest(this);
		// The "detail" extra is cast straight to AppsArticle; without it params stays null.
		if(getIntent().getExtras()!=null){
			if(getIntent().getExtras().get("detail")!=null){
				params = (AppsArticle) getIntent().getExtras().get("detail");
			}
		}
		super.setNavigationBarTitle("执行");
		super.initBackListener(false);
		// Result kept so onClick can recognise the save button by identity.
		rightView=super.initRightListener(false, "保存修改", this);
		// initView must run first, because the later load and updateUI write into the views it
		// looks up.
		initView();
		initData();
	}

	@Override
	public void onResume(){
		super.onResume();
		// Returning from the picker, camera or menu activities also triggers onResume. Once a
		// record is loaded, no reload happens, so unsaved edits survive those trips.
		if(detailArticle==null){
			initDetailData(true);
		}
	}
	
	public void initView(){
		// Passing this as listener makes both time labels clickable, which opens the date-time
		// picker.
		liAnShiJianTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.liAnShiJianTextView,this);
		jieAnShiJianTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.jieAnShiJianTextView,this);
		anHaoEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.anHaoEditText);
		zhongCaiYuanEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.zhongCaiYuanEditText);
		lianXiFangShiEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.lianXiFangShiEditText);
		shuJiYuanEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.shuJiYuanEditText);
		lianXiFangShi2EditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.lianXiFangShi2EditText);
		descEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.descEditText);
		addPicButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.addPicButton, this);
		fileView = (AppsFileView) AppsUIFactory.defaultFactory().findViewById(this, R.id.fileView);
		fileView.setListener(this);
	}
	public void initData(){
	}
	
	@Override
	public void onClick(View v) {
		// Opens the two-choice menu (type 2) under request code 2; onActivityResult maps its index
		// to camera or album.
		if(v==addPicButton){
			Intent intent = new Intent(YWLawyerCaseLawServiceZhiXingActivity.this, YWMenuActivity.class);
			intent.putExtra("type", 2);
			intent.putExtra("title", "选择操作");
			startActivityForResult(intent, 2);
		}else if (v == rightView) {
			String content = descEditText.getText().toString();
			// Length is checked only when the description is non-empty and must be at most 200 by
			// getWordCount; 201 blocks the save with a toast.
			if (!AppsCommonUtil.stringIsEmpty(content)&&AppsCommonUtil.getWordCount(content) > 200) {
				AppsToast.toast(this, "执行结果不能超过200个字");
				return;
			}
			saveData();
		}else if(v==liAnShiJianTextView){
			LayoutInflater inflater = LayoutInflater.from(this);
		    ScreenInfo screenInfo = new ScreenInfo(this);
			timePickerView = inflater.inflate(R.layout.view_base_timepicker, null);
			wheelMain = new WheelMain(timePickerView, true);
			wheelMain.screenheight = screenInfo.getHeight();
			// Seeds the picker from the label's current text; empty or unparsable text falls back
			// to the current time.
			Date date = AppsDateUtil.getDateFromString(liAnShiJianTextView.getText().toString(), "yyyy-MM-dd HH:mm");
			if(date==null){
				date = new Date();
			}
			int year = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "yyyy"));
			// The -1 turns the "M" value into a zero-based month for initDateTimePicker, e.g. a
			// label in month 3 seeds index 2.
			int month = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "M"))-1;
			int day = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "d"));
			int hour = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "H"));
			int min = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "m"));
			wheelMain.initDateTimePicker(year, month, day, hour, min);
	        new AlertDialog.Builder(this).setTitle("选择时间").setView(timePickerView)
	        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// getTime returns an unpadded "yyyy-M-d H:m" string; re-parsing and formatting
					// pads it, so hour 9 minute 5 shows as "09:05", matching the pattern used to
					// seed the picker.
					String time =  AppsDateUtil.getStringFromDate(AppsDateUtil.getDateFromString(wheelMain.getTime(), "yyyy-M-d H:m"), "yyyy-MM-dd HH:mm");
					liAnShiJianTextView.setText(time);
				}
	        })
	        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
		}else if(v==jieAnShiJianTextView){
			// Same picker flow as above, but for the jieAnShiJian label.
			LayoutInflater inflater = LayoutInflater.from(this);
		    ScreenInfo screenInfo = new ScreenInfo(this);
			timePickerView = inflater.inflate(R.layout.view_base_timepicker, null);
			wheelMain = new WheelMain(timePickerView, true);
			wheelMain.screenheight = screenInfo.getHeight();
			Date date = AppsDateUtil.getDateFromString(jieAnShiJianTextView.getText().toString(), "yyyy-MM-dd HH:mm");
			if(date==null){
				date = new Date();
			}
			int year = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "yyyy"));
			int month = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "M"))-1;
			int day = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "d"));
			int hour = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "H"));
			int min = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "m"));
			wheelMain.initDateTimePicker(year, month, day, hour, min);
	        new AlertDialog.Builder(this).setTitle("选择时间").setView(timePickerView)
	        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String time =  AppsDateUtil.getStringFromDate(AppsDateUtil.getDateFromString(wheelMain.getTime(), "yyyy-M-d H:m"), "yyyy-MM-dd HH:mm");
					jieAnShiJianTextView.setText(time);
				}
	        })
	        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
		}
		
	}
	
	/**
	 * 保存数据
	 */
	public void saveData(){
		showLoading2(this, "保存中...");
		Map<String, String> params = new HashMap<String, String>();
		// With a loaded record its id is sent; before any successful load the request carries no
		// id.
		if(detailArticle!=null){
			params.put("id", detailArticle.getId());
		}
		params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
		// The liAnShiJian label goes out as "date" and jieAnShiJian as "time"; updateUI maps them
		// back in the same pairing.
		params.put("date", liAnShiJianTextView.getText().toString());
		params.put("time", jieAnShiJianTextView.getText().toString());
		params.put("caseNo", anHaoEditText.getText().toString());
		// Picture list as the file view serialises it; updateUI hands the same string back through
		// setPics.
		params.put("pic", fileView.getPics());
		params.put("content", descEditText.getText().toString());
		params.put("plantMember", zhongCaiYuanEditText.getText().toString());
		params.put("phone", lianXiFangShiEditText.getText().toString());
		params.put("theClerk", shuJiYuanEditText.getText().toString());
		params.put("phone2", lianXiFangShi2EditText.getText().toString());
		// Must match the litigationType used by initDetailData, or the save and the load would
		// address different sections.
		params.put("litigationType", "7");
		params.put("archivesId", this.params.getId());
		// costType7 tells the server whether any field of this section is filled in
		boolean haveData = false;
    	if(
    			!AppsCommonUtil.stringIsEmpty(liAnShiJianTextView.getText().toString())||
    			!AppsCommonUtil.stringIsEmpty(jieAnShiJianTextView.getText().toString())||
    			!AppsCommonUtil.stringIsEmpty(anHaoEditText.getText().toString())||
    			!AppsCommonUtil.stringIsEmpty(descEditText.getText().toString())||
    			!AppsCommonUtil.stringIsEmpty(zhongCaiYuanEditText.getText().toString())||
    			!AppsCommonUtil.stringIsEmpty(lianXiFangShiEditText.getText().toString())||
    			!AppsCommonUtil.stringIsEmpty(shuJiYuanEditText.getText().toString())||
    			!AppsCommonUtil.stringIsEmpty(lianXiFangShi2EditText.getText().toString())||
    			!AppsCommonUtil.stringIsEmpty(fileView.getPics())
    	){
    		haveData = true;
    	}
    	params.put("costType7",  haveData?"1":"0");
		// The response is parsed by AppsSynCallback's background callback, and the result handled
		// in the foreground callback.
		actionHttpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
			@Override
			public void httpRequestDidFinish(AppsHttpRequest request,String action, String responseData, String key) {
				final String json = responseData;
				AppsSynCallback.BackgroundCallback bc = new AppsSynCallback.BackgroundCallback() {
					@Override
					public Object callback() {
						Map<String, Object> article = AppsArticle.toPageList(json);
						return article;
					}
				};
				AppsSynCallback.ForegroundCallback fc = new AppsSynCallback.ForegroundCallback() {
					@Override
					public void callback(Object obj) {
						try {
							if (obj != null) {
								@SuppressWarnings("unchecked")
								Map<String, Object> result = (Map<String, Object>) obj;
								if (result != null) {
									@SuppressWarnings("unchecked")
									Map<String, Object> objDic = (Map<String, Object>) result.get("obj");
									AppsArticle statusArticle = (AppsArticle) result.get("article");
									// A response without "article" throws here. The catch reports
									// the failure and the loading dialog is still stopped below.
									int status = AppsCommonUtil.objToInt(statusArticle.getStatus());
									// Only status 1 counts as success; any other status, a null
									// parse or an exception shows the same retry alert.
									if (status == 1) {
										showAlert("保存成功");
										// The case screen reloads its stage labels on this result.
										setResult(RESULT_OK);
										// Reloads with show false because the saving spinner is
										// closed at the end of this callback, not by the reload.
										initDetailData(false);
									
									} else {
										showAlert("保存失败，请重试");
									}
								} else {
									showAlert("保存失败，请重试");
								}
							} else {
								showAlert("保存失败，请重试");
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							showAlert("保存失败，请重试");
						}
						// Runs after every branch, including the catch, so the saving spinner
						// always closes once a response arrives.
						stopLoading2();
					}
				};
				AppsSynCallback.call(bc, fc);
			}

			@Override
			public void httpRequestDidFail(AppsHttpRequest request,
					String action, String key) {
				// Transport failure: closes the spinner and toasts, leaving the form as it was.
				stopLoading2();
				AppsToast.toast(YWLawyerCaseLawServiceZhiXingActivity.this, 0,"操作失败，请检查网络");
			}
		}, "archives/mcreateLawyerServer.action", params,"archives/mcreateLawyerServer.action");
	}
	
	
	/** 初始化数据 */
	public void initDetailData(final boolean show){
		// show chooses whether a spinner is opened; parseJson closes it under the same flag, so
		// the two must stay paired.
		if(show){
			showLoading2(this, false);
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
		params.put("litigationType", "7");
		params.put("archivesId", this.params.getId());
		
		// Uses the inherited httpRequest, not actionHttpRequest.
		httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener(){
			@Override
			public void httpRequestDidFinish(AppsHttpRequest request,String action, String responseData, String key) {
				final String json = responseData;
				// save is true, so the raw response is cached under the request's absolute URL.
				parseJson(show,request.absoluteUrl,json,true);
			}
			@Override
			public void httpRequestDidFail(AppsHttpRequest request, String action, String key) {
				if(show){
					stopLoading2();
				}
				// A failed load shows showBackAlert rather than leaving an empty form.
				showBackAlert("加载失败");
			}
		}, "archives/getLawyerService.action" , params,"archives/getLawyerService.action" );	
	}
	
	/** Json分析 */
	public void parseJson(final boolean show,final String url,final String json,final boolean save){
		// The JSON is parsed off the main thread; only the foreground callback touches views.
		AppsSynCallback.BackgroundCallback bc = new AppsSynCallback.BackgroundCallback() {
			@Override
			public Object callback() {
				Map<String, Object> result = AppsArticle.toPageList(json);
				return result;
			}
		};
		AppsSynCallback.ForegroundCallback fc = new AppsSynCallback.ForegroundCallback() {
			@Override
			public void callback(Object obj) {
				if(obj!=null){
					try {
						// The cache write is queued before the status check, so any parsed
						// response body gets cached, with no foreground step.
						if(save){
							AppsSynCallback.BackgroundCallback bc = new AppsSynCallback.BackgroundCallback() {
								@Override
								public Object callback() {
									AppsCacheManager.defaultManager().save(YWLawyerCaseLawServiceZhiXingActivity.this, url, "", json, 1);
									return null;
								}
							};
							AppsSynCallback.call(bc,null);
						}
						@SuppressWarnings("unchecked")
						Map<String,Object> result = (Map<String,Object>)obj;
						if(result!=null){
							@SuppressWarnings("unchecked")
							Map<String,Object> objDic = (Map<String,Object>)result.get("obj");
							AppsArticle statusArticle = (AppsArticle) result.get("article");
							int status = AppsCommonUtil.objToInt(statusArticle
									.getStatus());
							if (status == 1) {
								// Status 1 with no "article" leaves the form empty and
								// detailArticle null, so the next resume loads again.
								if(objDic.get("article")!=null){
									AppsArticle article = (AppsArticle) objDic.get("article");
									updateUI(article);
								}
							}else{
								showBackAlert("加载失败");
							}
						}else{
							showBackAlert("加载失败");
						}
					} catch (Exception e) {
						e.printStackTrace();
						showBackAlert("加载失败");
					}
				}
				// Runs even when parsing returned null, so a spinner opened by
				// initDetailData(true) is always closed.
				if(show){
					stopLoading2();
				}
			}
		};
		AppsSynCallback.call(bc,fc);
	}
	
	/**
	 * Null articles are ignored. Otherwise the article becomes detailArticle, which makes later
	 * saves carry its id and shows the save button.
	 */
	public void updateUI(AppsArticle article){
		if(article!=null){
			detailArticle = article;
			rightView.setVisibility(View.VISIBLE);
			String pics = article.getPic();
			String date = article.getDate();
			String time = article.getTime();
			String caseNo = article.getCaseNo();
			String plantMember = article.getPlantMember();
			String phone = article.getPhone();
			String theClerk = article.getTheClerk();
			String phone2 = article.getPhone2();
			String content = article.getContent();
			
			fileView.setPics(pics);
			liAnShiJianTextView.setText(date);
			jieAnShiJianTextView.setText(time);
			anHaoEditText.setText(caseNo);
			zhongCaiYuanEditText.setText(plantMember);
			lianXiFangShiEditText.setText(phone);
			shuJiYuanEditText.setText(theClerk);
			lianXiFangShi2EditText.setText(phone2);
			descEditText.setText(content);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored for every request code.
		if (resultCode == RESULT_OK) {
			// Requests 2 and 3 both come from the two-choice menu: index 0 opens the camera and
			// index 1 the in-app album. The 160 size arguments are not used by either method.
			if(requestCode==2){
				Integer index = (Integer)data.getExtras().get("index");
				if(index==0){
					//拍照
					doTakePhoto(160,160);
				}else if(index==1){
					//选择图片
					doSelectPhoto2(160,160);
				}
			}else if(requestCode==3){
				Integer index = (Integer)data.getExtras().get("index");
				if(index==0){
					//拍照
					doTakePhoto(160,160);
				}else if(index==1){
					//选择图片
					doSelectPhoto2(160,160);
				}
			}else if(requestCode==31){
				// Request 31 is the per-picture menu from fileViewDidSelect: 0 opens the picture,
				// 1 copies its text to the clipboard, 2 removes it at the remembered index.
				Integer index = (Integer)data.getExtras().get("index");
				if(index==0){
					//查看原图
					if(!AppsCommonUtil.stringIsEmpty(currentSelectedFilePic)){
						String urls = currentSelectedFilePic;
						Intent intent = new Intent(YWLawyerCaseLawServiceZhiXingActivity.this,AppsBrowsePhotoActivity.class);
						intent.putExtra("urls", urls);
						startActivity(intent);						
					}
				}else if(index==1){
					//复制链接
					ClipboardManager clip = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
					clip.setText(currentSelectedFilePic);
				}else if(index==2){
					//删除
					fileView.removePic(currentSelectedFileIndex);
				}
			}else{
				// Camera (111), system picker (222) and album (333) results are processed in
				// startSolve.
				startSolve(requestCode,data);
			}
		}
	}
	
	@Override
	public void didSelectImage(Bitmap bitmap, String localPath) {
		AppsLog.e("====", localPath+" |");
		uploadFile(localPath, "0","");
	}
	@Override
	public void uploadDidSuccess(String uploadPath, String key) {
		// The uploaded path is appended to the file view, so it is included in the next save's
		// "pic" value.
		String photoLink = uploadPath;
		//上传成功
		fileView.addPic(photoLink);
	}
	@Override
	public void doSelectPhoto(int width,int height){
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
	public void doSelectPhoto2(int width,int height){
		try{
			Intent intent = new Intent(this,PhotoAlbumActivity.class);
			startActivityForResult(intent, 333);
		}catch(Exception e){
			e.printStackTrace();
		}	
	}
	
	
	@Override
	public void doTakePhoto(int width, int height) {
    	try {
    		// The timestamped path is stored before launching, because EXTRA_OUTPUT makes the
    		// camera write there and branch 111 reads the file back from currentFilePath.
    		String strPath = AppsImageFactory.getInstance().getSavePath(YWLawyerCaseLawServiceZhiXingActivity.this,AppsDateUtil.timeStampString()+".jpg");
    		currentFilePath = strPath;
    		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File myCaptureFile = new File(strPath);  
            Uri uri = Uri.fromFile(myCaptureFile); 
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
    		intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT,512);
    		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
    		startActivityForResult(intent, 111);
    	} 
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
	}
	
	/**
	 * Each branch decodes on a worker thread and reports to this Handler on the main thread. A
	 * message obj of "" means an image was produced, and null means it failed, in which case
	 * nothing is uploaded. Every branch closes the spinner.
	 */
	public void startSolve(final int requestCode,final Intent data){
		willSendPhoto =true;
		showLoading2(this, "图片处理中...");
		final Handler handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				if(msg.what==555){
					stopLoading2();
					final Object obj = msg.obj;
					// The upload is posted to run after the current message instead of inside it.
					new Handler().postDelayed(new Runnable(){
			            @Override
			            public void run() {
			            	if(obj!=null){
			            		didSelectImage(null, currentFilePath);
			            	}
			            }
			            
			        }, 0);
				}else if(msg.what==666){
					stopLoading2();
					final Object obj = msg.obj;
					new Handler().postDelayed(new Runnable(){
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
		// The camera wrote to currentFilePath, so solveBitmap scales that file and swaps in the
		// compressed copy.
		if(requestCode==111){
			Thread thread = new Thread() {
				public void run() {
					Bitmap bitmap = solveBitmap();
					Object obj = null;
					if (bitmap != null) {
						obj = "";
						if (!bitmap.isRecycled()) {
							bitmap.recycle();
							System.gc();
						}
					}
					Message msg = new Message();
					msg.what = 555;
					msg.obj = obj;
					handler.sendMessage(msg);
				}
			};
			thread.start();
		}else if(requestCode==222){
			Thread thread = new Thread() {
				public void run() {
					Bitmap bitmap = null;
					Object obj = null;
					// The path is read from the "_data" column. If the column is missing (index
					// -1) or the cursor is empty, the path stays null, no bitmap is decoded and
					// the outcome is a failure.
					if (data != null && data.getData() != null) {
						Cursor cursor = getContentResolver().query(data.getData(), null, null, null, null);
						if (cursor != null)
						{
							String photopathString = null;
							int columnIndex = cursor.getColumnIndex("_data");
							if (cursor.moveToFirst() && columnIndex >= 0) {
								photopathString = cursor.getString(columnIndex);
							}
							cursor.close();
							if (!AppsCommonUtil.stringIsEmpty(photopathString)) {
								//保存原图
								currentFilePath = photopathString;
								bitmap = BitmapFactory.decodeFile(photopathString);
							}
							AppsLog.e("==-=-=-=-", bitmap+" || "+currentFilePath);
						}else{
							//空！
							try{
								// With no cursor, the image is loaded through MediaStore and
								// saveBitmap writes a compressed copy that becomes
								// currentFilePath.
								bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
								saveBitmap(bitmap);
								AppsLog.e("==-=-=-=-", bitmap+" || "+currentFilePath);
							}catch(Exception e){
								e.printStackTrace();
							}
						}
						if (bitmap != null) {
							obj = "";
							// The bitmap only proves decoding succeeded; the upload reads the file
							// at currentFilePath, so it is recycled here.
							if (!bitmap.isRecycled()) {
								bitmap.recycle();
								System.gc();
							}
						}
					}
					Message msg = new Message();
					msg.what = 666;
					msg.obj = obj;
					handler.sendMessage(msg);
				}
			};
			thread.start();
		}else if(requestCode==333){
			Thread thread = new Thread() {
				public void run() {
					Object obj = null;
					String url = data.getExtras().getString("url");
					AppsLog.e("===url===", url+" |");
					if(!AppsCommonUtil.stringIsEmpty(url)){
						// The album returns a plain file path, which is prefixed to form a file
						// URI for decodeUriAsBitmap.
						String IMAGE_FILE_LOCATION1 = "file:///" + url;
						Uri uri = Uri.parse(IMAGE_FILE_LOCATION1);
						Bitmap bitmap = decodeUriAsBitmap(uri);
						// A null decode leaves currentFilePath unchanged and obj null, so nothing
						// is uploaded.
						bitmap = solveBitmap2(bitmap);
						if (bitmap != null) {
							obj = "";
							if (!bitmap.isRecycled()) {
								bitmap.recycle();
								System.gc();
							}
						}
					}
					Message msg = new Message();
					msg.what = 555;
					msg.obj = obj;
					handler.sendMessage(msg);
				}
			};
			thread.start();
		}
	}
	
	public Bitmap solveBitmap(){
		// Scales the file at currentFilePath with bounds 320 and 480. On success currentFilePath
		// becomes the compressed copy's path; on null it is left unchanged.
		Bitmap temp = AppsCommonUtil.scalePicture(currentFilePath, 320, 480);
		if (temp != null) {
			currentFilePath = AppsCommonUtil.compressImageAndSave(this, temp);
		}
		return temp;
	}
	
	/**
	 * Bitmap already decoded by the caller; only compresses it and updates currentFilePath.
	 */
	public Bitmap solveBitmap2(Bitmap temp){
		if (temp != null) {
			currentFilePath = AppsCommonUtil.compressImageAndSave(this, temp);
		}
		return temp;
	}
	
	public void saveBitmap(Bitmap bitmap){
		if (bitmap != null) {
			currentFilePath = AppsCommonUtil.compressImageAndSave(this, bitmap);
		}
	}
	
	/**
	 * Takes the image from the result's data URI, or from the "data" parcelable when there is no
	 * URI. Either way it compresses the image into currentFilePath; with no data or extras it
	 * returns null.
	 */
	public Bitmap saveBitmap(Intent data){
		if(data!=null){
			Uri mImageCaptureUri = data.getData();
			if (mImageCaptureUri != null){
				try
				{
					Bitmap image = MediaStore.Images.Media.getBitmap(getContentResolver(), mImageCaptureUri);
					if (image != null) {
						currentFilePath = AppsCommonUtil.compressImageAndSave(this, image);
					}
					return image;
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				Bundle extras = data.getExtras();
	    		if (extras != null){
	    			Bitmap image = extras.getParcelable("data");
	    			if (image != null) {
	    				currentFilePath = AppsCommonUtil.compressImageAndSave(this, image);
	    			}
	    			return image;
	    		}
			}
		}
		return null;
	}
	
	@Override
	public void fileViewDidSelect(AppsFileView fileView, String pic, int index) {
		currentSelectedFilePic = pic;
		currentSelectedFileIndex = index;
		Intent intent = new Intent(YWLawyerCaseLawServiceZhiXingActivity.this, YWMenuActivity.class);
		intent.putExtra("type", 31);
		intent.putExtra("title", "选择操作");
		startActivityForResult(intent, 31);
	}
	
}
