/*
 * Form screen for adding or editing a customer record: when started with a "detail" extra it
 * prefills the fields from that record and saves through the update action, otherwise it saves
 * through the create action. Choice fields (sex, marriage, blood type, photo source) are picked in
 * a menu activity whose result comes back through onActivityResult by request code, and the
 * birthday is picked in a date dialog. A photo goes from the camera or a picker to startSolve,
 * which resizes or compresses it on a worker thread into currentFilePath. didSelectImage then
 * uploads it, and uploadDidSuccess stores the remote link that submit sends as "pic". After a
 * successful save a dialog returns RESULT_OK, and in edit mode the result intent carries the
 * updated record.
 */
package cn.calmerio.shell.ls.activity.usercenter.doctor;

import android.app.DatePickerDialog;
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
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.activity.base.AppsBrowsePhotoActivity;
import apps.activity.base.AppsRootActivity;
import apps.base.third.photoalbum.PhotoAlbumActivity;
import apps.common.AppsFilter;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsDateUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsImageFactory;
import apps.utility.AppsLog;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsCacheImageView;
import apps.views.AppsDatePickerDialog;
import apps.views.AppsToast;
import apps.views.CustomDialog;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.activity.menu.YWMenuActivity;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Uses the inherited httpRequest, showLoading2/stopLoading2 and uploadFile. The overridden hooks
 * below (didSelectImage, uploadDidSuccess, onCancelLoadingDialog2, doTakePhoto, doSelectPhoto,
 * doSelectPhoto2, showBackResultAlert) connect this screen to its base activity.
 */
public class YWUserCenterSickerDatabaseListAddOrEditActivity extends AppsRootActivity implements View.OnClickListener {

	private RelativeLayout uploadLayout;
	/**
	 * Save button returned by initRightListener; onClick matches it by identity and calls
	 * submitButtonAction.
	 */
	private View rightLayout ;
	private AppsCacheImageView uploadImageView ;
	private EditText nameEditText, nationEditText ,heightEditText ,weightEditText, descEditText1 , descEditText2, descEditText3, cardNoEditText, jobEditText, phoneEditText,addressEditText,companyEditText;
	private TextView sexTextView , birthdayTextView ,marriageTextView,bloodTextView ;
	
	/**
	 * Record passed in as the "detail" extra; null means add mode. Inside submit a local map with
	 * the same name shadows it, so there the record is reached as this.params.
	 */
	private AppsArticle params = null;
	/**
	 * Filled only by onBackPressed, as the partial record sent back when the user leaves while an
	 * edit save is pending.
	 */
	private AppsArticle detail = null;
	private int uploadType = 0 ;
	private AppsDatePickerDialog datePicker ;
	private DatePickerDialog.OnDateSetListener dateListener =new DatePickerDialog.OnDateSetListener(){
		@Override
		public void onDateSet(DatePicker dp, int year, int month,  int dayOfMonth) {
	       // DatePicker months are zero-based, so one is added, and month and day are zero-padded
	       // to match the yyyy-MM-dd pattern that showDialog parses back. Example: year 1990,
	       // month 2, day 5 gives "1990-03-05".
	       String time = year+ "-"+ ((month + 1 < 10) ? "0" + (month + 1) : (month + 1)) + "-"+ ((dayOfMonth < 10) ? "0" + dayOfMonth : dayOfMonth);
			birthdayTextView.setText(time) ;
	    }
	};
	
	/**
	 * Remote link of the customer picture. initData copies it from the record or uploadDidSuccess
	 * sets it, and submit sends it as "pic". When it is empty, tapping the image opens the
	 * photo-source menu instead of the viewer.
	 */
	private String currentUploadLink ;

	/**
	 * Local path of the image being prepared. doTakePhoto sets it before the camera starts, the
	 * worker threads in startSolve and the compress helpers overwrite it with the processed file,
	 * and didSelectImage uploads whatever it holds. It is written from background threads.
	 */
	private String currentFilePath = "";
	/**
	 * Cleared by onCancelLoadingDialog2, so an image whose processing finishes after the user
	 * cancelled is not uploaded; startSolve sets it back to true.
	 */
	private boolean willSendPhoto = true ;
	private boolean isEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usercenter_sicker_databaselist_add_edit);
		// A "detail" extra puts the screen into edit mode; without it params stays null and the
		// screen adds a new record.
		if(getIntent().getExtras()!=null && getIntent().getExtras().get("detail") != null){
			params = (AppsArticle) getIntent().getExtras().get("detail") ;
		}
		super.initBackListener(false);
		rightLayout = super.initRightListener(false, "保存资料", this);
		super.setNavigationBarTitle((params == null) ? "添加客户资料" : "修改客户资料");
		// initView has to run first because the listener and prefill steps use the view fields it
		// assigns.
		initView();
		initListeners();
		initData();
	}
	
	public void initListeners(){
		sexTextView.setOnClickListener(this);
		birthdayTextView.setOnClickListener(this);
		bloodTextView.setOnClickListener(this);
		marriageTextView.setOnClickListener(this);
	}
	
	
	public void initData(){
		
		if(params != null){

			String name =  params.getName();
			// Stored codes for sex and marriage become display text here, and submit and
			// getArticle turn the shown text back with the unfilter methods, so each pair has to
			// stay inverse.
			String sex =AppsFilter.filterSex(params.getSex() );
			String birthday =params.getBirthday() ;
			String national = params.getNational() ;
			String marriage =AppsFilter.filterMarriage( params.getMarriage() );
			String bloodType =params.getBloodType() ;
			String hight = params.getHight() ;
			String weight = params.getWeight() ;
			String idCard =params.getIdCard() ;
			String job = params.getJob() ;
			String phone = params.getPhone() ;
			String address = params.getAddress() ;
			String workAddress =params.getWorkAddres() ;
			String history =params.getHistory() ;
			String note =params.getNote() ;
			String detail = params.getDetail() ;
			String pic = params.getPic() ;
			
			nameEditText.setText(name);
			sexTextView.setText(sex);
			birthdayTextView.setText(birthday);;
			nationEditText.setText(national);
			marriageTextView.setText(marriage);
			bloodTextView.setText(bloodType);
			heightEditText.setText(hight);
			weightEditText.setText(weight);
			cardNoEditText.setText(idCard);
			jobEditText.setText(job);
			phoneEditText.setText(phone);
			addressEditText.setText(address);
			companyEditText.setText(workAddress);
			descEditText2.setText(history);
			descEditText1.setText(note);
			descEditText3.setText(detail);
			// Keeping the existing link means an edit saved without a new photo still sends the
			// old picture.
			currentUploadLink = pic ;
	    	uploadImageView.startLoadImage(currentUploadLink, 0, true);

		}
		
	}
	
	
	public void initView(){
		// Only the image and its layout are registered here with this activity as click listener.
		// The four choice text views get theirs in initListeners, and the edit texts have none.
		uploadImageView = (AppsCacheImageView)AppsUIFactory.defaultFactory().findViewById(this, R.id.uploadImageView ,this);
		uploadLayout =(RelativeLayout)AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.uploadLayout ,this);
		nameEditText =(EditText)AppsUIFactory.defaultFactory().findEditTextById(this, R.id.nameEditText );
		nationEditText =(EditText)AppsUIFactory.defaultFactory().findEditTextById(this, R.id.nationEditText );
		heightEditText = (EditText)AppsUIFactory.defaultFactory().findEditTextById(this, R.id.heightEditText );
		weightEditText = (EditText)AppsUIFactory.defaultFactory().findEditTextById(this, R.id.weightEditText );
		descEditText1 = (EditText)AppsUIFactory.defaultFactory().findEditTextById(this, R.id.descEditText1 );
		descEditText2 = (EditText)AppsUIFactory.defaultFactory().findEditTextById(this, R.id.descEditText2 );
		descEditText3 = (EditText)AppsUIFactory.defaultFactory().findEditTextById(this, R.id.descEditText3 );
		cardNoEditText = (EditText)AppsUIFactory.defaultFactory().findEditTextById(this, R.id.cardNoEditText );
		jobEditText = (EditText)AppsUIFactory.defaultFactory().findEditTextById(this, R.id.jobEditText );
		phoneEditText = (EditText)AppsUIFactory.defaultFactory().findEditTextById(this, R.id.phoneEditText );
		addressEditText = (EditText)AppsUIFactory.defaultFactory().findEditTextById(this, R.id.addressEditText );
		companyEditText = (EditText)AppsUIFactory.defaultFactory().findEditTextById(this, R.id.companyEditText );
		
		sexTextView =(TextView)AppsUIFactory.defaultFactory().findTextViewById(this, R.id.sexTextView );
		birthdayTextView = (TextView) AppsUIFactory.defaultFactory().findTextViewById(this, R.id.birthdayTextView );
		marriageTextView = (TextView)AppsUIFactory.defaultFactory().findTextViewById(this, R.id.marriageTextView );
		bloodTextView = (TextView) AppsUIFactory.defaultFactory().findTextViewById(this, R.id.bloodTextView );
	}
	
	/**
	 * Checks the two required fields, name and sex, and shows a toast and stops at the first empty
	 * one; all other fields may be left empty.
	 */
	public void submitButtonAction(){
		
		String name = nameEditText.getText().toString() ;
		String sex = sexTextView.getText().toString() ;

	
		if(AppsCommonUtil.stringIsEmpty(name)){
			AppsToast.toast(this, "请填写姓名");
			return ;
		}
		if(AppsCommonUtil.stringIsEmpty(sex)){
			AppsToast.toast(this, "请选择性别");
			return ;
		}
		submit();
	}
	
	
	
	public void submit(){
		
		// While a request is in flight a second tap does nothing, so one record is not created
		// twice.
		if(httpRequest.isLoading()){ return ; }
		showLoading2(YWUserCenterSickerDatabaseListAddOrEditActivity.this , "提交中...");
		// Local map shadowing the params field. Every value is the current text of a view, with
		// sex and marriage mapped back to stored codes.
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", AppsSessionCenter.getCurrentMemberId(this) ); 
		params.put("name", nameEditText.getText().toString() ); 
		params.put("sex", AppsFilter.unfilterSex(sexTextView.getText().toString() )); 
		params.put("birthday", birthdayTextView.getText().toString());
		params.put("national", nationEditText.getText().toString() ); 
		params.put("marriage", AppsFilter.unfilterMarriage(marriageTextView.getText().toString() )); 
		params.put("bloodType", bloodTextView.getText().toString() ); 
		params.put("hight", heightEditText.getText().toString() ); 
		params.put("weight", weightEditText.getText().toString() ); 
		params.put("idCard", cardNoEditText.getText().toString() ); 
		params.put("job", jobEditText.getText().toString() ); 
		params.put("phone", phoneEditText.getText().toString() ); 
		params.put("address", addressEditText.getText().toString() ); 
		params.put("workAddres", companyEditText.getText().toString() ); 
		params.put("address", addressEditText.getText().toString() ); 
		params.put("history", descEditText2.getText().toString() ); 
		params.put("note", descEditText1.getText().toString() ); 
		params.put("detail", descEditText3.getText().toString() ); 
		params.put("pic", currentUploadLink ); 
		// Add mode posts to the create action; edit mode adds the record id and posts to the
		// update action.
		String uri = "patients/mcreate.action" ;
		if(this.params != null){
			params.put("id", this.params.getId() );
			uri = "patients/mupdate.action" ;
			// isEdit is read by the response callback and by onBackPressed. It is true only while
			// this save is pending; it is cleared when the request ends or is cancelled.
			isEdit = true ;
		} else {
			isEdit = false ;
		}
		
		// The uri is passed both as the action and as the request key.
		httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener(){
			@Override
			public void httpRequestDidFinish(AppsHttpRequest request,final String action, final String responseData, String key){
				// The response is parsed by AppsArticle.toPageList in the background callback, and
				// the result is handled in the foreground callback.
				AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
					
					@Override
					public Object callback() {
						return AppsArticle.toPageList(responseData);
					}
				}, new AppsSynCallback.ForegroundCallback() {
					
					@Override
					public void callback(Object obj) {
						try {
							if(obj == null){
								AppsToast.toast(YWUserCenterSickerDatabaseListAddOrEditActivity.this, 0, "" + (isEdit ? "修改" : "添加") + "失败，请重试");
							} else {
								Map<String, Object> result = (Map<String, Object>) obj ;
								if(result != null){
									// Success means the "article" entry has status 1. A null parse
									// result, a null map or any other status shows the failure
									// toast. An exception here, such as one from a missing
									// "article" entry, is only printed.
									AppsArticle statusArticle =  (AppsArticle) result.get("article") ;
									if(AppsCommonUtil.objToInt(statusArticle.getStatus() ) == 1){
										if(!isEdit){
											showBackResultAlert("添加成功");
										} else {
											// In edit mode the updated record is put into this
											// activity's own launch intent, which
											// showBackResultAlert then returns with setResult, so
											// the caller receives the new values as "detail". Here
											// params is the captured local map, and getArticle
											// builds the record from the views.
											Intent intent = getIntent() ;
											AppsArticle a = getArticle(params);
											intent.putExtra("detail" , a);
											showBackResultAlert("修改成功");
										}
									} else {
										AppsToast.toast(YWUserCenterSickerDatabaseListAddOrEditActivity.this, 0, "" + (isEdit ? "修改" : "添加") + "失败，请重试");
									}
								} else {
									AppsToast.toast(YWUserCenterSickerDatabaseListAddOrEditActivity.this, 0, "" + (isEdit ? "修改" : "添加") + "失败，请重试");
								}
							}
						} catch (Exception e) {
							e.printStackTrace() ;
						} 
						// Placed after the try, so it runs on every outcome: the dialog closes and
						// isEdit is cleared even when handling threw.
						stopLoading2();
						isEdit = false ;
					}
				});
			}
			@Override
			public void httpRequestDidFail(AppsHttpRequest request, String action, String key){
				stopLoading2();
				AppsToast.toast(YWUserCenterSickerDatabaseListAddOrEditActivity.this, 0, "操作失败，请重试");
				isEdit = false ;
			}
		}, uri, params, uri);
	}
	
	/**
	 * Builds the edited record from the current view contents with the id of the record being
	 * edited. It needs this.params to be non-null, so it is only valid in edit mode. Sex and
	 * marriage are stored as codes, as in submit.
	 */
	public AppsArticle getArticle(Map<String, String> params) {
		AppsArticle a = new AppsArticle() ;
		a.setId(this.params.getId());
		a.setName(nameEditText.getText().toString() ); 
		a.setSex(AppsFilter.unfilterSex(sexTextView.getText().toString() )); 
		a.setBirthday(birthdayTextView.getText().toString());
		a.setNational(nationEditText.getText().toString() ); 
		a.setMarriage(AppsFilter.unfilterMarriage(marriageTextView.getText().toString() )); 
		a.setBloodType(bloodTextView.getText().toString() );
		a.setHight(heightEditText.getText().toString() );
		a.setWeight(weightEditText.getText().toString() ); 
		a.setIdCard(cardNoEditText.getText().toString()); 
		a.setJob(jobEditText.getText().toString() ); 
		a.setPhone(phoneEditText.getText().toString() ); 
		a.setAddress(addressEditText.getText().toString() ); 
		a.setWorkAddres(companyEditText.getText().toString() ); 
		a.setHistory(descEditText2.getText().toString() ); 
		a.setNote(descEditText1.getText().toString() ); 
		a.setDetail(descEditText3.getText().toString() );  
		a.setPic(currentUploadLink); 
		
		return a;
	}
	@Override
	public void onCancelLoadingDialog2() {
		willSendPhoto = false ;
		isEdit = false ;
		httpRequest.cancelRequest();
	}

	
	@Override
	public void onClick(View v) {
		// Disables the tapped view for one second to absorb double taps.
		AppsCommonUtil.disableViewForAWhile(v, 1000);
		// Menu request codes: 2 picks the photo source and returns an "index"; 5, 7 and 8 pick
		// sex, marriage and blood type and return a "key" text. onActivityResult dispatches on the
		// same numbers.
		if(v == rightLayout){
			submitButtonAction() ;
		} else if(v == uploadImageView){
			// When a picture is already present, tapping it opens the viewer; replacing it goes
			// through a tap on the layout.
			if(!AppsCommonUtil.stringIsEmpty(currentUploadLink)){
				String urls = currentUploadLink ;
				Intent intent = new Intent(this ,AppsBrowsePhotoActivity.class) ;
				intent.putExtra("urls", urls);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this ,YWMenuActivity.class) ;
				intent.putExtra("type", 2);
				intent.putExtra("title", "选择操作");
				startActivityForResult(intent , 2);
			}
		} else if(v == uploadLayout){
			Intent intent = new Intent(this ,YWMenuActivity.class) ;
			intent.putExtra("type", 2);
			intent.putExtra("title", "选择操作");
			startActivityForResult(intent , 2);
		} else if(v == sexTextView){
			Intent intent = new Intent(this ,YWMenuActivity.class) ;
			intent.putExtra("type", 5);
			intent.putExtra("title", "选择性别");
			startActivityForResult(intent , 5);
		} else if(v == birthdayTextView){
			showDialog();
		} else if(v == marriageTextView){
			Intent intent = new Intent(this ,YWMenuActivity.class) ;
			intent.putExtra("type", 7);
			intent.putExtra("title", "选择婚姻状况");
			startActivityForResult(intent , 7);
		} else if(v == bloodTextView){
			Intent intent = new Intent(this ,YWMenuActivity.class) ;
			intent.putExtra("type", 8);
			intent.putExtra("title", "选择血型");
			startActivityForResult(intent , 8);
		}
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored. In the source menu, index 0 means the camera
		// and 1 means the album picker.
		if(resultCode == RESULT_OK){
			if(requestCode == 2){
				// Unboxing requires the menu to return an "index" extra; if it is missing, this
				// throws.
				Integer index = (Integer) data.getExtras().get("index") ;
				if(index == 0){
					uploadType = 1 ;
					doTakePhoto(160,160);
				} else if(index == 1){
					uploadType = 1 ;
					doSelectPhoto2(160,160);
				}
			} else if(requestCode == 3){
				Integer index = (Integer) data.getExtras().get("index") ;
				if(index == 0){
					uploadType = 2 ;
					doTakePhoto(160,160);
				} else if(index == 1){
					uploadType = 2 ;
					doSelectPhoto2(160,160);
				}
			}else if(requestCode == 5){
				String value = data.getExtras().getString("key");
				sexTextView.setText(value) ;
			} else if(requestCode == 7){
				String value = data.getExtras().getString("key");
				marriageTextView.setText(value) ;
			}else if(requestCode == 8){
				String value = data.getExtras().getString("key");
				bloodTextView.setText(value) ;
			}else {
				// Codes 111, 222 and 333 are the image results started by doTakePhoto,
				// doSelectPhoto and doSelectPhoto2. Every remaining code is passed to startSolve.
				startSolve(requestCode, data);
			}
		}
	}
	
	
	
	
	public void showDialog() {
		// An existing birthday opens the picker on that date, parsed with the same yyyy-MM-dd
		// pattern dateListener writes; otherwise the picker opens on today. Calendar months are
		// zero-based like DatePicker's, so no offset is needed here.
		if(!AppsCommonUtil.stringIsEmpty(birthdayTextView.getText().toString() )){
			 Calendar mycalendar = Calendar.getInstance();
			 Date date = AppsDateUtil.getDateFromString( birthdayTextView.getText().toString() ,"yyyy-MM-dd");
			 mycalendar.setTime(date);
		     datePicker =new AppsDatePickerDialog(this,dateListener,mycalendar.get(Calendar.YEAR) , mycalendar.get(Calendar.MONTH) , mycalendar.get(Calendar.DAY_OF_MONTH));
		} else {
			datePicker =new AppsDatePickerDialog(this,dateListener,Calendar.getInstance().get(Calendar.YEAR) , Calendar.getInstance().get(Calendar.MONTH) , Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		}
	    datePicker.show();
	}
	@Override
	public void didSelectImage(Bitmap bitmap ,String localPath){
		
		AppsLog.e("====", localPath  + " |");
		// Only the path is used; startSolve passes null for the bitmap.
		uploadFile(localPath,"0","");
	}
	@Override
	public void uploadDidSuccess(String uploadPath, String key){
		
		String photoLink = uploadPath ;
		// The new link replaces any earlier picture and is what the next submit sends.
		currentUploadLink = photoLink ;
    	uploadImageView.startLoadImage(currentUploadLink, 0, true);
	}
	@Override
	public void doSelectPhoto(int width, int height) {
		try {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			// Request 222; startSolve resolves the result to a file path.
			startActivityForResult(intent, 222);
		} catch (Exception e) {
			e.printStackTrace() ;
		}
	}
	@Override
	public void doSelectPhoto2(int width, int height) {
		try {
			Intent intent = new Intent(this , PhotoAlbumActivity.class);
			// Request 333; the album screen returns the chosen file path as the "url" extra, which
			// startSolve reads.
			startActivityForResult(intent , 333);
		} catch (Exception e) {
			e.printStackTrace() ;
		}
	}
	
	@Override
	public void doTakePhoto(int width, int height) {
		try {
			// The target path is stored in currentFilePath before launch because the camera writes
			// the photo to that file through EXTRA_OUTPUT; startSolve reads the path back for
			// request 111. The timestamp name gives each capture its own file.
			String strPath = AppsImageFactory.getInstance().getSavePath(this, AppsDateUtil.timeStampString() + ".jpg");
			this.currentFilePath = strPath ;
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);   
			File myCaptureFile = new File(strPath);
			Uri uri = Uri.fromFile(myCaptureFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 512);
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			startActivityForResult(intent, 111);
		} catch (Exception e) {
			e.printStackTrace() ;
		}
	}
	
	public void startSolve(final int requestCode ,final Intent data){
		
		// Re-arms the upload for this image; cancelling the loading dialog before processing
		// finishes clears it again.
		willSendPhoto = true ;
		showLoading2(this, "图片处理中...");
		// Created on the main thread, since onActivityResult calls this method, so handleMessage
		// runs there. Message 555 carries camera and album results and 666 carries picker results.
		// In each, a non-null obj marks success and the image at currentFilePath is uploaded.
		final Handler handler = new Handler() { 
			@Override
			public void handleMessage(Message msg){
				if(msg.what == 555){
					stopLoading2();
					final Object obj = msg.obj ;
					// A zero delay runs the upload after this message is handled, once the dialog
					// is closed. willSendPhoto is checked at that point, so a cancel in between
					// still drops the upload.
					new Handler().postDelayed(new Runnable(){
						public void run() {
							if(obj != null && willSendPhoto){
								didSelectImage(null ,currentFilePath);
							}
						}
					}, 0);
				} else if(msg.what == 666){
					stopLoading2();
					final Object obj = msg.obj ;
					new Handler().postDelayed(new Runnable(){
						public void run() {
							if(obj != null && willSendPhoto){
								didSelectImage(null ,currentFilePath);
							}
						}
					}, 0);
				}
			}
		};
		if(requestCode == 111){
			new Thread(){
				public void run() {
					// Scales the captured file and switches currentFilePath to the compressed
					// copy. The bitmap is recycled right away because only the file is uploaded.
					Bitmap bitmap =solveBitmap();
					Object result = null;
					if(bitmap != null){
						// The empty string only serves as a non-null success marker for the
						// handler.
						result ="";
						if(!bitmap.isRecycled()){bitmap.recycle();System.gc();}
					}
					Message msg = new Message();
					msg.what = 555 ;
					msg.obj = result ;
					handler.sendMessage(msg);
				}
			}.start();
		} else if(requestCode == 222){
			new Thread(){
				public void run() {
					Object result = null;
					Bitmap bitmap = null ;
					if(data != null && data.getData() !=null){
						result = "";
		            	// The content URI is resolved to a real path through the DATA column, and
		            	// that original file is what gets uploaded; the decode only shows whether
		            	// an image could be read.
		            	Cursor c = getContentResolver().query(data.getData(), null, null, null, null);  
		            	if(c != null){
		            		try {
		            			c.moveToFirst();
		                		String photopathString = c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA));
		                		currentFilePath = photopathString ;
		                		bitmap = BitmapFactory.decodeFile(photopathString);
		            		} catch (Exception e) {
		            			e.printStackTrace();
		            		} finally {
		                		c.close();
		            		}
		                	AppsLog.e("==-=-=-=-", bitmap + " || " + currentFilePath) ;
		            	} else {
		            		// Without a cursor the bitmap is loaded from the URI and saved as a
		            		// compressed file, which becomes currentFilePath.
		            		try {
		            			bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData() );
		            			saveBitmap(bitmap);
		            			AppsLog.e("==-=-=-=-", bitmap + " || " + currentFilePath) ;
							} catch (Exception e) {
								e.printStackTrace();
							}
		            	}
		            	// Success was assumed once a URI was present; it is withdrawn when no
		            	// bitmap could be obtained.
		            	if(bitmap == null){ result = null; }
		            	if(bitmap != null&&!bitmap.isRecycled()){bitmap.recycle();System.gc();}
		        	}
					Message msg = new Message();
					msg.what = 666 ;
					msg.obj = result ;
					handler.sendMessage(msg);
				}
			}.start();
		} else if(requestCode == 333){
			new Thread(){
				public void run() {
					Object result = null;
					String url =data.getExtras().getString("url") ;
					AppsLog.e("===url===", url  + " |");
					if(!AppsCommonUtil.stringIsEmpty(url)){
						// The album returns a plain file path, so it is made into a file URI
						// before decoding. An empty url sends a null result and nothing is
						// uploaded.
						String IMAGE_FILE_LOCATION1 = "file:///" +url ;
						Uri uri = Uri.parse(IMAGE_FILE_LOCATION1);
						Bitmap bitmap = decodeUriAsBitmap(uri);
						bitmap = solveBitmap2(bitmap);
						if(bitmap != null){
							result = "";
							if(!bitmap.isRecycled()){bitmap.recycle();System.gc();}
						}
					}
					Message msg = new Message();
					msg.what = 555 ;
					msg.obj = result ;
					handler.sendMessage(msg);
				}
			}.start();
		}
	}
	
	/**
	 * Scales the camera file with limits of 320 and 480 and, if that works, points currentFilePath
	 * at a compressed copy. A null from scaling is returned and the path stays unchanged.
	 */
	public Bitmap solveBitmap(){
		Bitmap temp =null ;
		temp = AppsCommonUtil.scalePicture(currentFilePath, 320, 480);
		if(temp != null){
			currentFilePath = AppsCommonUtil.compressImageAndSave(this, temp);
		}
		return temp ;
	}
	/**
	 * Compresses an already decoded bitmap to a new file and points currentFilePath at it; a null
	 * bitmap passes through unchanged.
	 */
	public Bitmap solveBitmap2(Bitmap temp){
		if(temp != null){
			currentFilePath = AppsCommonUtil.compressImageAndSave(this, temp);
		}
		return temp ;
	}
	public void saveBitmap(Bitmap bitmap){
		if(bitmap != null){
			currentFilePath = AppsCommonUtil.compressImageAndSave(this, bitmap);
		}
	}
	/**
	 * Takes the image from the result's URI when there is one, otherwise from the "data" thumbnail
	 * extra, and compresses either to a new file in currentFilePath. Returns null for null data, a
	 * failed URI load or missing extras.
	 */
	public Bitmap saveBitmap(Intent data){
		if(data != null){
			Uri mImageCaptureUri = data.getData();
		    if(mImageCaptureUri != null){
		         //有URI时，通过URI加载图片
		         try {
		        	 Bitmap image = MediaStore.Images.Media.getBitmap(getContentResolver() , mImageCaptureUri);
		        	 if(image != null){
		        		 currentFilePath = AppsCommonUtil.compressImageAndSave(this, image);
		        	 }
		        	 return image ;
		         } catch (Exception e) {
		        	e.printStackTrace(); 
		         }
		    } else {
		         //没有URI的情况下，获取缩略图，保存到本地
		         Bundle extras = data.getExtras();
		         if(extras != null){
		        	 Bitmap image = (Bitmap)extras.getParcelable("data");
		        	 if(image != null){
		        		 currentFilePath = AppsCommonUtil.compressImageAndSave(this, image) ;
		        	 }
		        	 return image ;
		         }
		    }
		}
		return null ;
	}
	@Override
	public void showBackResultAlert(String msg){
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.prompt);
		builder.setMessage(msg);
		builder.setPositiveButton( "确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				setResult(RESULT_OK, getIntent());
				finish();
			}
		});
		CustomDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}
	
	
	/**
	 * Same flow, but the given intent is returned instead of the launch intent.
	 */
	public void showBackResultAlert(String msg, final Intent intent){
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.prompt);
		builder.setMessage(msg);
		builder.setPositiveButton( "确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		CustomDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}
	
	@Override
	public void onBackPressed() {
		// While an edit save is pending, back returns RESULT_OK at once with a partial record
		// holding only these eight fields. Sex is put in as the displayed text, not mapped back to
		// its code as in getArticle. Otherwise back behaves normally.
		if(isEdit){
			detail = new AppsArticle();
			detail.setName(nameEditText.getText().toString() ); 
			detail.setBloodType(bloodTextView.getText().toString() );
			detail.setHight(heightEditText.getText().toString() );
			detail.setWeight(weightEditText.getText().toString() ); 
			detail.setSex(sexTextView.getText().toString() ); 
			detail.setHistory(descEditText2.getText().toString() ); 
			detail.setNote(descEditText1.getText().toString() ); 
			detail.setDetail(descEditText3.getText().toString() ); 
			
			Intent intent = getIntent() ;
			intent.putExtra("detail" , detail);
			setResult(RESULT_OK, intent);
			finish();
		}else {
			super.onBackPressed();
		}
	}
}
