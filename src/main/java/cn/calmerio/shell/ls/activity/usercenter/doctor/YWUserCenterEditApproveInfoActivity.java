/*
 * An Android screen where the current member edits verification details: bank account, expertise
 * text, consultation prices, certificate and ID numbers, and two uploaded photos. onCreate calls
 * initView and then initData, which fills the fields from the cached user record and locks the
 * payment fields once the review status is approved. Saving checks the required fields in order,
 * then posts all values plus both image links to "user/mupdate.action". Each photo slot opens
 * YWMenuActivity; the chosen action starts the camera or the gallery, startSolve processes the
 * result on a worker thread, and a main-thread Handler hands the file to didSelectImage for
 * upload. The fields uploadType, currentFilePath and willSendPhoto carry state between these
 * callbacks.
 */
package cn.calmerio.shell.ls.activity.usercenter.doctor;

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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.activity.base.AppsRootActivity;
import apps.common.AppsSenderQueue;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsDateUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsImageFactory;
import apps.utility.AppsLog;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsCacheImageView;
import apps.views.AppsToast;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.activity.menu.YWMenuActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class YWUserCenterEditApproveInfoActivity extends AppsRootActivity implements View.OnClickListener
{
	private View rightLayout;
	/**
	 * Filled by initView. pass never touches certCardEditText, idCardEditText or the four
	 * expertise fields, so those stay editable whatever the review status is.
	 */
	private EditText bankNoEditText,bankNameEditText,certCardEditText,idCardEditText,bankWhereEditText,bankPeopleEditText,awardEditText,resultEditText,descEditText,educationEditText,talkPriceEditText,phonePriceEditText;
	private TextView certificationTextView;
	// 上传
	private int uploadType = 0; // 上传图片类型 0 未选择 1 第一张图片 2 第二张图片
	/**
	 * Path of the image waiting to upload. doTakePhoto sets it to the camera's target file,
	 * solveBitmap and saveBitmap replace it with a compressed copy, and the gallery branch of
	 * startSolve sets it to the picked file's path.
	 */
	private String currentFilePath = "";
	/**
	 * Each view pairs with a link field: view 1 shows currentUploadLink1 and view 2 shows
	 * currentUploadLink2.
	 */
	private AppsCacheImageView uploadImageView1,uploadImageView2;
	private RelativeLayout uploadLayout1,uploadLayout2;
	// 当前上传连接
	private String currentUploadLink1,currentUploadLink2;
	//是否发送图片到服务器
	private boolean willSendPhoto=true;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usercenter_edit_approve_info);
		// init
		super.initBackListener(false);
		// The returned view is kept so onClick can tell a save tap apart from the upload layouts
		// by identity.
		rightLayout=super.initRightListener(false, "保存", this);
		super.setNavigationBarTitle("认证资料");
		// view
		initView();
		// data
		initData();
	}
	public void initData(){
		// If no cached record exists, every field stays empty, pass is never called so all inputs
		// stay enabled, and both upload links remain null.
		AppsArticle userArticle=AppsSenderQueue.getInstance().getUserInfo(AppsSessionCenter.getCurrentMemberId(this));
		if(userArticle!=null){
			String goodAt=userArticle.getGoodAtDetail();
			String ed=userArticle.getEdDetail();
			String academic=userArticle.getAcademicDetail();
			String prize=userArticle.getPrizeDetail();
			
			String bankCardNo=userArticle.getBankCardNo();
			String bankType=userArticle.getBankType();
			String bankUserName=userArticle.getBankUserName();
			String accountBank=userArticle.getAccountBank();
			String certCard=userArticle.getCertCard();
			String idCard=userArticle.getIdCard();
			
			String phoneprice=userArticle.getPhonePrice();
			String talkprice=userArticle.getTalkPrice();
			
			String certification=userArticle.getCertification();
			String certCardNum=userArticle.getCertCardNum();
			String idCardNum=userArticle.getIdCardNum();
			talkPriceEditText.setText(talkprice);
			phonePriceEditText.setText(phoneprice);
			
			descEditText.setText(goodAt);
			resultEditText.setText(academic);
			educationEditText.setText(ed);
			awardEditText.setText(prize);
			
			bankNoEditText.setText(bankCardNo);
			bankNameEditText.setText(bankType);
			bankWhereEditText.setText(accountBank);
			bankPeopleEditText.setText(bankUserName);
			certCardEditText.setText(certCardNum);
			idCardEditText.setText(idCardNum);
			
			// Starting from the stored links means submit resends the existing images unchanged
			// when the user uploads no new photo.
			currentUploadLink1=certCard;
			currentUploadLink2=idCard;
			// Codes map as 0 under review, 1 approved, 2 rejected, anything else not reviewed.
			// Only 1 locks the fields; for example "2" shows the rejected text and calls
			// pass(false).
			int status =AppsCommonUtil.objToInt(certification);
			if(status==0){
				certificationTextView.setText("审核状态：审核中...");
				pass(false);
			} else {
				if(status==1){
					certificationTextView.setText("审核状态：审核通过");
					pass(true);
				} else if(status==2){
					certificationTextView.setText("审核状态：审核不通过");
					pass(false);
				} else {
					certificationTextView.setText("审核状态：未审核");
					pass(false);
				}
				
			}
			uploadImageView1.startLoadImage(currentUploadLink1, 1,true);
			uploadImageView2.startLoadImage(currentUploadLink2, 2,true);
		}
	}
	/**
	 * true disables the four bank fields, both price fields and the two photo slots, and false
	 * enables them again.
	 */
	public void pass(boolean isPassOrNot){
		bankNoEditText.setEnabled(!isPassOrNot);
		bankNameEditText.setEnabled(!isPassOrNot);
		bankPeopleEditText.setEnabled(!isPassOrNot);
		bankWhereEditText.setEnabled(!isPassOrNot);
		uploadLayout1.setClickable(!isPassOrNot);
		uploadLayout2.setClickable(!isPassOrNot);
		
		phonePriceEditText.setEnabled(!isPassOrNot);
		talkPriceEditText.setEnabled(!isPassOrNot);
	}
	/**
	 * Must run before initData, which writes into every field found here.
	 */
	public void initView()
	{
		certificationTextView=AppsUIFactory.defaultFactory().findTextViewById(this, R.id.certificationTextView);
		uploadImageView1=(AppsCacheImageView)AppsUIFactory.defaultFactory().findViewById(this, R.id.uploadImageView1);
		uploadImageView2=(AppsCacheImageView)AppsUIFactory.defaultFactory().findViewById(this, R.id.uploadImageView2);
		uploadLayout1=AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.uploadLayout1, this);
		uploadLayout2=AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.uploadLayout2, this);
		
		bankNoEditText=AppsUIFactory.defaultFactory().findEditTextById(this, R.id.cardNoEditText);
		bankNameEditText=AppsUIFactory.defaultFactory().findEditTextById(this, R.id.bankNameEditText);
		bankPeopleEditText=AppsUIFactory.defaultFactory().findEditTextById(this, R.id.bankPeopleEditText);
		bankWhereEditText=AppsUIFactory.defaultFactory().findEditTextById(this, R.id.bankWhereEditText);
		
		descEditText=AppsUIFactory.defaultFactory().findEditTextById(this, R.id.descEditText);
		resultEditText=AppsUIFactory.defaultFactory().findEditTextById(this, R.id.resultEditText);
		awardEditText=AppsUIFactory.defaultFactory().findEditTextById(this, R.id.awardEditText);
		educationEditText=AppsUIFactory.defaultFactory().findEditTextById(this, R.id.educationEditText);
		
		talkPriceEditText=AppsUIFactory.defaultFactory().findEditTextById(this, R.id.talkPriceEditText);
		phonePriceEditText=AppsUIFactory.defaultFactory().findEditTextById(this, R.id.phonePriceEditText);
		
		certCardEditText=AppsUIFactory.defaultFactory().findEditTextById(this, R.id.certCardEditText);
		idCardEditText=AppsUIFactory.defaultFactory().findEditTextById(this, R.id.idCardEditText);
		
	}
	/**
	 * 视图点击事件
	 */
	@Override
	public void onClick(View v)
	{
		// click prevent quickly
		AppsCommonUtil.disableViewForAWhile(v,1000);
		// Identity checks against rightLayout and the two upload layouts; any other view does
		// nothing beyond the brief disable above.
		if(v==rightLayout)
		{
			submitButtonAction();
		}

		else if(v==uploadLayout1)
		{
			Intent intent=new Intent(this,YWMenuActivity.class);
			intent.putExtra("type", 2);
			intent.putExtra("title", "选择操作");
			// Request code 2 marks the first photo slot and 3 marks the second; onActivityResult
			// turns these into uploadType 1 or 2.
			startActivityForResult(intent,2);
		}
		else if(v==uploadLayout2)
		{
			Intent intent=new Intent(this,YWMenuActivity.class);
			intent.putExtra("type", 2);
			intent.putExtra("title", "选择操作");
			startActivityForResult(intent,3);
		}
	}
	/**
	 * 完善工作信息按钮点击触发动作
	 */
	public void submitButtonAction()
	{
		AppsArticle userArticle=AppsSenderQueue.getInstance().getUserInfo(AppsSessionCenter.getCurrentMemberId(this));
		if(userArticle!=null){
			String certificationString=userArticle.getCertification();
			AppsCommonUtil.objToInt(certificationString);
		}
		
		// Fields are read fresh from the views; submit reads them again when it builds the
		// request.
		String bankNo=bankNoEditText.getText().toString();
		String bankName=bankNameEditText.getText().toString();
		String bankPeople=bankPeopleEditText.getText().toString();
		String bankWhere=bankWhereEditText.getText().toString();
		
		String goodat=descEditText.getText().toString();
		String ed=educationEditText.getText().toString();
		String academic=resultEditText.getText().toString();
		String aword=awardEditText.getText().toString();
		
		certCardEditText.getText().toString();
		idCardEditText.getText().toString();
		// Checks run in this order and stop at the first failure, so only one message shows per
		// tap. Prices and the certificate and ID numbers are not checked.
		if(AppsCommonUtil.stringIsEmpty(bankPeople))
		{
			AppsToast.toast(this, "请填写持卡人");
		}
		else if(AppsCommonUtil.stringIsEmpty(bankNo))
		{
			AppsToast.toast(this, "请填写银行卡号");
		}
		else if(!AppsCommonUtil.matchLength(bankNo, 19, 19) && !AppsCommonUtil.matchLength(bankNo, 16, 16) && !AppsCommonUtil.matchLength(bankNo, 17, 17))
		{
		    AppsToast.toast(this, "请填写正确的银行卡号码");
		}
		else if(AppsCommonUtil.stringIsEmpty(bankName))
		{
			AppsToast.toast(this, "请填写所属银行");
		}
		else if(AppsCommonUtil.stringIsEmpty(bankWhere))
		{
			AppsToast.toast(this, "请填写开户行名称");
		}
		else if(AppsCommonUtil.stringIsEmpty(goodat))
		{
			AppsToast.toast(this, "请填写个人擅长");
		}
		else if(AppsCommonUtil.stringIsEmpty(ed))
		{
			AppsToast.toast(this, "请填写教育背景");
		}
		else if(AppsCommonUtil.stringIsEmpty(academic))
		{
			AppsToast.toast(this, "请填写学术研究成果");
		}
		else if(AppsCommonUtil.stringIsEmpty(aword))
		{
			AppsToast.toast(this, "请填写成功案例");
		}
		else // pass, submit
		{
			submit();
		}
	}
	
	public void submit()
	{
		// While a request is still loading, taps are ignored, so one request runs at a time.
		if(!httpRequest.isLoading())
		{
			showLoading2(this, "提交中...");
			Map<String, String> paramsMap=new HashMap<String, String>();
			// The parameter names match the getters that initData reads back, for example bankType
			// fills bankNameEditText.
			paramsMap.put("id", AppsSessionCenter.getCurrentMemberId(this));
			paramsMap.put("goodAtDetail", descEditText.getText().toString());
			paramsMap.put("edDetail", educationEditText.getText().toString());
			paramsMap.put("academicDetail", resultEditText.getText().toString());
			paramsMap.put("prizeDetail", awardEditText.getText().toString());
			
			paramsMap.put("bankCardNo", bankNoEditText.getText().toString());
			paramsMap.put("bankType", bankNameEditText.getText().toString());
			paramsMap.put("bankUserName", bankPeopleEditText.getText().toString());
			paramsMap.put("accountBank", bankWhereEditText.getText().toString());
			paramsMap.put("certCardNum", certCardEditText.getText().toString());
			paramsMap.put("idCardNum", idCardEditText.getText().toString());
			paramsMap.put("talkPrice", talkPriceEditText.getText().toString());
			paramsMap.put("phonePrice", phonePriceEditText.getText().toString());
			
			// These are the links loaded in initData or the latest ones stored by
			// uploadDidSuccess.
			paramsMap.put("certCard", currentUploadLink1);
			paramsMap.put("idCard", currentUploadLink2);
			
			httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener()
			{
				@Override
				public void httpRequestDidFinish(AppsHttpRequest request,String action,final String responseString,final String requestKey)
				{
					final String json = responseString;
					// The JSON is parsed in the background callback, and the map it returns is
					// handled in the foreground callback.
					AppsSynCallback.call(new AppsSynCallback.BackgroundCallback()
					{
						@Override
						public Object callback()
						{
							Map<String, Object> map = AppsArticle.toPageList(json);
							return map;
						}
					}, new AppsSynCallback.ForegroundCallback()
					{
						@Override
						public void callback(Object foregroundObj)
						{
							try
							{
								if (foregroundObj != null)
								{
									@SuppressWarnings("unchecked")
									Map<String, Object> map = (Map<String, Object>) foregroundObj;
									if (map != null)
									{
										AppsArticle dataArticle = (AppsArticle) map.get("article");
										// Status 1 counts as success and triggers a reload of this
										// member's user data through AppsSenderQueue; any other
										// status shows the retry message.
										int status = AppsCommonUtil.objToInt(dataArticle.getStatus());
										if (status == 1)
										{
											AppsToast.toast(YWUserCenterEditApproveInfoActivity.this, 0, "保存成功");
											AppsSenderQueue.getInstance().initUserData(AppsSessionCenter.getCurrentMemberId(getApplicationContext()), true, null);
										}
										else
										{
											AppsToast.toast(YWUserCenterEditApproveInfoActivity.this, 0, "保存失败，请重试");
										}
									}
									else
									{
										AppsToast.toast(YWUserCenterEditApproveInfoActivity.this, 0, "保存失败，请重试");
									}
								}
								else
								{
									AppsToast.toast(YWUserCenterEditApproveInfoActivity.this, 0, "保存失败，请重试");
								}
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							stopLoading2();
						}
					});
				}

				@Override
				public void httpRequestDidFail(AppsHttpRequest request,String action,String requestKey)
				{
					stopLoading2();
					AppsToast.toast(YWUserCenterEditApproveInfoActivity.this, 0, "操作失败，请重试");
				}
			},"user/mupdate.action",paramsMap,"user/mupdate.action");
		}
	}
	
	@Override
	public void onCancelLoadingDialog2(){ willSendPhoto=false; httpRequest.cancelRequest(); }
	
	// //////////////////选择图片/////////////////////////////////////////////
	/**
	 * 处理选择操作、拍照和相册返回的结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are dropped and leave uploadType unchanged.
		if (resultCode == RESULT_OK)
		{
			if(requestCode==2)
			{
				// The menu returns "index": 0 starts the camera and 1 opens the gallery. Any other
				// index does nothing.
				Integer integer=(Integer)data.getExtras().get("index");
				if(integer.intValue()==0)
				{
					uploadType = 1;
					doTakePhoto(160, 160);
				}
				else if(integer.intValue()==1)
				{
					uploadType = 1;
					doSelectPhoto(160, 160);
				}
			}
			else if(requestCode==3)
			{
				Integer integer=(Integer)data.getExtras().get("index");
				if(integer.intValue()==0)
				{
					uploadType = 2;
					doTakePhoto(160, 160);
				}
				else if(integer.intValue()==1)
				{
					uploadType = 2;
					doSelectPhoto(160, 160);
				}
			}
			else
			{
				// Codes 111 (camera, from doTakePhoto) and 222 (gallery, from doSelectPhoto) end
				// up here.
				startSolve(requestCode,data);
			}
		}
	}

	@Override
	public void didSelectImage(Bitmap bitmap, String localImagePath)
	{
		AppsLog.e("====", localImagePath+" |");
		// Only the path is used; the bitmap argument is ignored, and startSolve passes null for
		// it.
		uploadFile(localImagePath, "0", "");
	}

	@Override
	public void uploadDidSuccess(String responseString, String requestKey)
	{
		// The response text itself is stored as the image link and displayed in the slot chosen by
		// uploadType; with uploadType 0 it is dropped.
		String photoLink=responseString;
		if(uploadType==1)
		{
			currentUploadLink1=photoLink;
			uploadImageView1.startLoadImage(currentUploadLink1,1,true);
		}
		else if(uploadType==2)
		{
			currentUploadLink2=photoLink;
			uploadImageView2.startLoadImage(currentUploadLink2,2,true);
		}
	}

	@Override
	public void doSelectPhoto(int W, int H)
	{
		try
		{
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			// Code 222 sends the picked image through onActivityResult to the gallery branch of
			// startSolve.
			startActivityForResult(intent, 222);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void doTakePhoto(int w, int h)
	{
		try
		{
			// A timestamped file name gives each capture its own file. currentFilePath is set
			// before launch so solveBitmap can find what the camera wrote.
			String strPath = AppsImageFactory.getInstance().getSavePath(this, AppsDateUtil.timeStampString() + ".jpg");
			currentFilePath = strPath;
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File myCaptureFile = new File(strPath);
			Uri uri = Uri.fromFile(myCaptureFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 512);
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			startActivityForResult(intent, 111);
		}
		catch (Exception e) {e.printStackTrace();}
	}
	
	/** 启动临时图片处理线程 */
	public void startSolve(final int requestCode,final Intent data)
	{
		// Resets the flag so an earlier cancel does not block this photo; a new cancel during
		// processing clears it again.
		this.willSendPhoto=true;
		showLoading2(this, "图片处理中...");
		// Created on the main thread inside onActivityResult, so messages sent from the worker
		// threads below are handled there. 555 comes from the camera branch and 666 from the
		// gallery branch; a non-null obj means a bitmap was obtained.
		final Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if (msg.what == 555)
				{
					stopLoading2();
					final Object obj = msg.obj;
					// The zero-delay post queues the upload after this message finishes, that is,
					// after the loading dialog has been dismissed.
					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							if (obj != null && willSendPhoto)
							{
								didSelectImage(null, currentFilePath);
							}
						}
					}, 0);
				}
				else if (msg.what == 666)
				{
					stopLoading2();
					final Object obj = msg.obj;
					new Handler().postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							if (obj != null && willSendPhoto)
							{
								didSelectImage(null, currentFilePath);
							}
						}
					}, 0);
				}
			}
		};
		
		if (requestCode == 111)
		{
			new Thread()
			{
				public void run()
				{
					// solveBitmap rewrites currentFilePath to a compressed copy. The bitmap is
					// then recycled because only the file path is needed from here on.
					Bitmap bm = solveBitmap();
					String obj = null;
					if (bm != null)
					{
						// The empty string only marks success; the handler checks that obj is not
						// null.
						obj = "";
						if ((!bm.isRecycled()))
						{
							bm.recycle();
							System.gc();
						}
					}
					Message msg = new Message();
					msg.what = 555;
					msg.obj = obj;
					handler.sendMessage(msg);
				}
			}.start();
		}
		else if (requestCode == 222)
		{
			new Thread()
			{
				public void run()
				{
					Bitmap bm = null;
					String obj = null;
					// With no returned Uri, obj stays null and the handler skips the upload.
					if (data != null && data.getData() != null)
					{
						// obj is set only once a bitmap has been obtained, so the upload runs
						// only when currentFilePath names the picked image.
						Cursor cursor = getContentResolver().query(data.getData(), null, null, null, null);
						if (cursor != null)
						{
							// The file path is read from the "_data" column. If that column is
							// missing or the cursor is empty, the path is null.
							int columnIndex = cursor.getColumnIndex("_data");
							String photopathString = (cursor.moveToFirst() && columnIndex >= 0) ? cursor.getString(columnIndex) : null;
							currentFilePath = photopathString;
							bm = BitmapFactory.decodeFile(photopathString);
							cursor.close();
							AppsLog.e("==-=-=-=-", bm+" || "+currentFilePath);
						}
						else
						{
							try
							{
								// Without a cursor, the image is decoded through MediaStore and
								// saveBitmap writes a compressed copy, pointing currentFilePath at
								// it.
								bm = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
								saveBitmap(bm);
								AppsLog.e("==-=-=-=-", bm+" || "+currentFilePath);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
						if (bm != null)
						{
							obj = "";
							if (!bm.isRecycled())
							{
								bm.recycle();
								System.gc();
							}
						}
					}
					Message msg = new Message();
					msg.what = 666;
					msg.obj = obj;
					handler.sendMessage(msg);
				}
			}.start();
		}
	}

	/** 处理图片 */
	public Bitmap solveBitmap()
	{
		// The image is scaled to fit 320 by 480. If scaling fails, null is returned,
		// currentFilePath is left unchanged and the camera branch does not upload.
		Bitmap temp = AppsCommonUtil.scalePicture(currentFilePath, 320, 480);
		if (temp != null)
		{
			currentFilePath = AppsCommonUtil.compressImageAndSave(this, temp);
		}
		return temp;
	}
	
	/** 保存bitmap图片 */
	public void saveBitmap(Bitmap bm)
	{
		if (bm != null)
		{
			currentFilePath = AppsCommonUtil.compressImageAndSave(this, bm);
		}
	}
	
	
	/**
	 * 从Activity返回获取到图片
	 * 
	 * @param data
	 */
	public Bitmap saveBitmap(Intent data)
	{
		// The returned Uri is tried first. Without one, the bitmap comes from the Intent's "data"
		// extra, and either way a compressed copy becomes currentFilePath.
		if (data == null)
		{
			return null;
		}
		Bitmap image = null;
		Uri mImageCaptureUri = data.getData();
		if (mImageCaptureUri != null)
		{// 有URI获取到返回图片
			try
			{
				image = android.provider.MediaStore.Images.Media.getBitmap(this.getContentResolver(), mImageCaptureUri);
				if (image != null)
				{
					currentFilePath = AppsCommonUtil.compressImageAndSave(this, image);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// A failed decode returns null and leaves currentFilePath as it was.
				image = null;
			}
		}
		else
		{ /* 接受返回的值 */
			Bundle extras = data.getExtras();
			if (extras != null)
			{
				image = extras.getParcelable("data");
				if (image != null)
				{
					currentFilePath = AppsCommonUtil.compressImageAndSave(this, image);
				}
			}
		}
		return image;
	}
}
