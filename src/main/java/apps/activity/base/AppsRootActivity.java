/*
 * Base activity that other screens extend to get shared helpers: navigation-bar setup, two
 * reusable loading dialogs, page counting for paged lists, an image pick/capture/crop flow, a
 * single-file upload with a retry prompt, two repeating timers, and login/logout broadcast hooks.
 * Subclasses receive results by overriding the empty hook methods (didSelectImage,
 * uploadDidSuccess, doUpdate, doUpdate2, doLoginAction, doLogoutAction and the two dialog-cancel
 * callbacks). For images, a doSelectPhoto or doTakePhoto call starts another activity with a
 * request code, and onActivityResult either delivers the image or first launches a crop activity
 * whose result arrives under code 999. onCreate builds the request objects and registers the
 * broadcast receiver, and onDestroy unregisters it and stops both timers.
 */
package apps.activity.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import apps.base.third.photoalbum.PhotoAlbumActivity;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsDateUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsHttpRequest.AppsHttpRequestListener;
import apps.utility.AppsImageFactory;
import apps.utility.AppsLog;
import apps.utility.AppsSynCallback;
import apps.utility.AppsSynCallback.BackgroundCallback;
import apps.utility.AppsSynCallback.ForegroundCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsLoadingDialog;
import apps.views.AppsLoadingDialog.AppsLoadingDialogListener;
import apps.views.AppsLoadingDialog2;
import apps.views.AppsLoadingDialog2.AppsLoadingDialog2Listener;
import apps.views.CustomDialog;
import apps.vo.AppsBaseDTO;

import cn.calmerio.shell.ls.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/*
 * 根Activity
* 该类包含了一些共有的方法实现，具体请认真阅读每个方法的作用
* 导航栏ID规则:nav_***  
*/
public class AppsRootActivity extends Activity implements AppsLoadingDialogListener, AppsLoadingDialog2Listener
{
	/**
	 * Created lazily by the first showLoading call and reused afterwards; only showLoading and
	 * stopLoading touch it.
	 */
	AppsLoadingDialog 		loadingDialog;
	/**
	 * Created lazily by whichever showLoading2 overload runs first, so the context and listener
	 * given at that first creation stay in effect for all later calls.
	 */
	AppsLoadingDialog2 		loadingDialog2;
	
	/**
	 * Each timer is paired with its task and owned by startUpdate or startUpdate2, which replace
	 * both on every start.
	 */
	private Timer 			timer;
	private Timer 			timer2;
	private TimerTask 		timerTask; 
	private TimerTask 		timerTask2; 
	
	/**
	 * All three are built in onCreate, so they are null until then; uploadFile relies on
	 * uploadRequest and its isLoading state.
	 */
	public AppsHttpRequest 	httpRequest				= null;
	public AppsHttpRequest 	sessionHttpRequest		= null;
	public AppsHttpRequest 	uploadRequest			= null;
	
	/**
	 * Written by filterPageInfo and read by isLastPage; 0 means no page information has arrived
	 * yet.
	 */
	protected int 			totalPage 				= 0;
	protected int 			currentPage 			= 0;
	protected int 			optionType				= 0;		// 图片选择类型，随结果广播发出；3 时拍照后不裁剪
	/**
	 * doTakePhoto sets this to a planned file path, and each delivered image overwrites it with
	 * the saved copy's path; the camera result branch quits early while it is empty.
	 */
	private String 			selectFilePath			= ""; 
	
	/**
	 * Crop output size and aspect ratio. The defaults of 1 give a 1:1 ratio, and overloads without
	 * size arguments keep whatever an earlier sized call stored.
	 */
	int 					width					= 1;
	int 					height					= 1;
	
	/**
	 * Set by each uploadFile call and reused when the user retries after a failure.
	 */
	public String 			currentUploadFilePath	= "";  
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState); 
	    
	    // uploadRequest is the only request object built with the extra 60000 argument.
	    httpRequest	= new AppsHttpRequest(this);
	    sessionHttpRequest = new AppsHttpRequest(this);
	    uploadRequest = new AppsHttpRequest(this, 60000);
	    
	    // Paired with the unregister call in onDestroy.
	    registerLogoutNotificationBoradcastReceiver(true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();

        // Asks for garbage collection on a separate thread, so teardown continues without waiting
        // for it.
        new Thread() {
            public void run() {
            	System.gc();
            };
		}.start();  

		// If registration failed in onCreate, the exception from unregistering is caught inside
		// the method and only printed.
		registerLogoutNotificationBoradcastReceiver(false);
		// Passing false only cancels the timers; the delay and period arguments are ignored on
		// that path.
		startUpdate(false, 0, 0);
		startUpdate2(false, 0, 0);
	}
	
	
	// 设置导航栏标题	nav_titleTextView
	public void setNavigationBarTitle(String title)
	{
		// The title view is looked up by id on each call rather than cached, so it always reflects
		// the current content view.
		TextView titleTextView	= AppsUIFactory.defaultFactory().findTextViewById(this, R.id.nav_titleTextView);
		titleTextView.setText(title);
	}
	
	// 获取导航栏标题	nav_titleTextView
	public String getNavigationBarTitle()
	{
		TextView titleTextView	= AppsUIFactory.defaultFactory().findTextViewById(this, R.id.nav_titleTextView);
		return titleTextView.getText().toString();
	}
	
	// 设置导航栏标题	nav_titleTextView
	public void setNavigationBarTitle(int titleId)
	{
		// The int is passed to TextView.setText(int), so it must be a string resource id.
		TextView titleTextView	= AppsUIFactory.defaultFactory().findTextViewById(this, R.id.nav_titleTextView);
		titleTextView.setText(titleId);
	}
	
	// 初始化返回按钮事件	nav_backButton_layout
	public void initBackListener(boolean hidden)
	{
		// GONE, rather than INVISIBLE, removes the layout from the bar's measurement, so the space
		// it used is freed.
		View backButton = AppsUIFactory.defaultFactory().findViewById(this, R.id.nav_backButton_layout, new OnClickListener() {
			public void onClick(View vv) {
				onBackPressed();
			}
		});
		backButton.setVisibility(hidden? View.GONE : View.VISIBLE);
	}
	
	// 初始化右侧按钮事件，返回右侧按钮空间		nav_rightButton_layout
	public View initRightListener(boolean hidden)
	{
		// Clicks on the right layout are routed to onBackPressed, just as the back button's are.
		View rightLayout = AppsUIFactory.defaultFactory().findViewById(this, R.id.nav_rightButton_layout, new OnClickListener() {
			public void onClick(View vv) {
				onBackPressed();
			}
		});
		rightLayout.setVisibility(hidden? View.GONE : View.VISIBLE);
		
		return rightLayout;
	}
	
	// 获取右侧按钮空间		nav_rightButton_layout
	public View getRightListener()
	{
		// Attaches no listener, so the caller can wire the returned layout itself.
		View rightLayout = AppsUIFactory.defaultFactory().findViewById(this, R.id.nav_rightButton_layout);
		return rightLayout;
	}
	// 初始化左侧按钮，返回左侧按钮空间。设置左侧按钮的显示文本		nav_leftButton_layout
	public View initLeftListener(boolean hidden, String text)
	{
		// Sets the text on the inner nav_leftButton and toggles visibility on its enclosing
		// layout; no click listener is attached here.
		View rightLayout = AppsUIFactory.defaultFactory().findViewById(this, R.id.nav_leftButton_layout);
		Button backButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.nav_leftButton);
		backButton.setText(text);
		rightLayout.setVisibility(hidden? View.GONE : View.VISIBLE);
		
		return rightLayout;
	}
	
	// 初始化右侧按钮事件，返回右侧按钮空间。设置右侧按钮的显示文本		nav_rightButton_layout
	public View initRightListener(boolean hidden, String text)
	{
		View rightLayout = AppsUIFactory.defaultFactory().findViewById(this, R.id.nav_rightButton_layout);
		Button backButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.nav_rightButton);
		backButton.setText(text);
		rightLayout.setVisibility(hidden? View.GONE : View.VISIBLE);
		
		return rightLayout;
	}
	
	// 初始化右侧按钮事件，返回右侧按钮空间。设置右侧按钮的显示文本。		nav_rightButton_layout
	public View initRightListener(String text)
	{
		// Changes only the button text; the layout's visibility and listener are left as they
		// were.
		View rightLayout = AppsUIFactory.defaultFactory().findViewById(this, R.id.nav_rightButton_layout);
		Button backButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.nav_rightButton);
		backButton.setText(text);
		
		return rightLayout;
	}
	
	// 初始化右侧按钮事件，返回右侧按钮空间。设置右侧按钮的显示文本。同时为右侧按钮添加监听事件		nav_rightButton_layout
	public View initRightListener(boolean hidden, String text, android.view.View.OnClickListener listener)
	{
		// The onBackPressed listener installed here is replaced further down by the caller's
		// listener, because a View keeps a single click listener.
		View rightLayout = AppsUIFactory.defaultFactory().findViewById(this, R.id.nav_rightButton_layout, new OnClickListener() {
			public void onClick(View vv) {
				onBackPressed();
			}
		});
		Button backButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.nav_rightButton);
		backButton.setText(text); 
		rightLayout.setVisibility(hidden? View.GONE : View.VISIBLE);
		// Overrides the listener set when the layout was looked up, so clicks on the layout reach
		// the caller instead of onBackPressed.
		rightLayout.setOnClickListener(listener);
		
		return rightLayout;
	}
	
	// 初始化右侧按钮事件，返回右侧按钮空间。设置右侧按钮的显示文本		nav_rightButton_layout
	public View initRightListener(boolean hidden, int textId)
	{
		// Unlike the overload that follows, no caller listener is attached, so clicking the layout
		// runs onBackPressed.
		View rightLayout = AppsUIFactory.defaultFactory().findViewById(this, R.id.nav_rightButton_layout, new OnClickListener() {
			public void onClick(View vv) {
				onBackPressed();
			}
		});
		Button backButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.nav_rightButton);
		backButton.setText(textId); 
		rightLayout.setVisibility(hidden? View.GONE : View.VISIBLE);
		 
		return rightLayout;
	}
	
	
	// 初始化右侧按钮事件，返回右侧按钮空间。设置右侧按钮的显示文本。同时为右侧按钮添加监听事件		nav_rightButton_layout
	public View initRightListener(boolean hidden, int textId, android.view.View.OnClickListener listener)
	{
		View rightLayout = AppsUIFactory.defaultFactory().findViewById(this, R.id.nav_rightButton_layout, new OnClickListener() {
			public void onClick(View vv) {
				onBackPressed();
			}
		});
		Button backButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.nav_rightButton);
		backButton.setText(textId); 
		rightLayout.setVisibility(hidden? View.GONE : View.VISIBLE);
		rightLayout.setOnClickListener(listener);
		
		return rightLayout;
	}
	
	// 显示loading框
	public void showLoading(Context context) {
		// The context is used only when the dialog is first created; later calls reuse that dialog
		// even if they pass a different context.
		if(loadingDialog == null) {
			loadingDialog = new AppsLoadingDialog(context, this);
		}
		
		// Checking isShowing prevents a second show call while the dialog is already visible.
		if(!loadingDialog.isShowing()){
			loadingDialog.show();
		}
	}
	
	// 停止及消除loading框
	public void stopLoading() {
		// Does nothing if the dialog was never created or is already hidden.
		if(loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.cancel();
		}
	}
	
	// 显示loading2框
	public void showLoading2(Context context, String msg) {
		if(loadingDialog2 == null) {
			loadingDialog2 = new AppsLoadingDialog2(context, this);
		}
		
		if(!loadingDialog2.isShowing()){
			loadingDialog2.show(msg);
		}
	}
	
	// 显示loading2框
	public void showLoading2(Context context, String msg, boolean cancelable)
	{
		if(loadingDialog2 == null) 
		{
			loadingDialog2 = new AppsLoadingDialog2(context, this);
		}
		
		// The cancelable flag is applied on every call, so it also changes an existing or already
		// visible dialog.
		loadingDialog2.setCancelable(cancelable);
		
		if(!loadingDialog2.isShowing())
		{
			loadingDialog2.show(msg);
		}
	}
	
	// 显示loading2框
	public void showLoading2(Context context, String msg, AppsLoadingDialog2Listener listener)
	{
		// The listener is used only if this call creates the dialog; if an earlier call already
		// created it with this activity as the listener, the argument has no effect.
		if(loadingDialog2 == null) {
			loadingDialog2 = new AppsLoadingDialog2(context, listener);
		}
		
		if(!loadingDialog2.isShowing()){
			loadingDialog2.show(msg);
		}
	}
	
	// 显示loading2框
	public void showLoading2(Context context) {
		if(loadingDialog2 == null) {
			loadingDialog2 = new AppsLoadingDialog2(context, this);
		}
		
		if(!loadingDialog2.isShowing()){
			loadingDialog2.show();
		}
	}
	
	// 显示loading2框
	public void showLoading2(Context context, boolean cancelable)
	{
		if(loadingDialog2 == null) 
		{
			loadingDialog2 = new AppsLoadingDialog2(context, this);
		}
		
		loadingDialog2.setCancelable(cancelable);
		
		if(!loadingDialog2.isShowing())
		{
			loadingDialog2.show();
		}
	}
	
	// 停止及消除loading2框
	public void stopLoading2() {
		
		if(loadingDialog2 != null && loadingDialog2.isShowing()) {
			loadingDialog2.cancel();
		}
		
		// Logs at error level on every call, whether or not a dialog was showing.
		AppsLog.e("-===-=-=-=-=-=-stopLoading2", "-=-=-=-=-=-=-");
	}
	
	/*
	 * 过滤返回的PageInfo页码信息
	 * 总页码：(int)totalPage
	 * 当前页码：(int)currentPage
	*/
	public void filterPageInfo(Map<String, Object> result)
	{
		if(result != null)
		{
			// A value of -1 from objToInt causes the matching field to be skipped below, so
			// missing keys leave the previous page state in place.
			Integer totalRecord = AppsCommonUtil.objToInt(result.get("totalRecord"));
			Integer currentPageStr = AppsCommonUtil.objToInt(result.get("pageNum"));
			Integer pageSize = AppsCommonUtil.objToInt(result.get("pageSize"));
			
			// A pageSize of 0 is excluded to avoid dividing by zero, and totalPage then keeps its
			// old value.
			if(totalRecord != -1 && pageSize != -1 && pageSize != 0)
			{
				// Ceiling division. For example, 45 records with a page size of 20 gives a
				// remainder of 5, so 45/20+1 = 3 pages, while 40 records give exactly 2 pages and
				// 0 records give 0 pages.
				int l = totalRecord % pageSize;
				if(l == 0)
				{
					totalPage = totalRecord/pageSize;
				}
				else 
				{
					totalPage = totalRecord/pageSize + 1;
				}
			}
			
			if(currentPageStr != -1)
			{
				currentPage = currentPageStr;				
			}
			
			AppsLog.e("PageInfo", "(" + currentPage + "," + totalPage + ")");
		}
	}
	
	// 通过页码信息判断是否是最后一页（当前页码  > 总页码 为true）
	public boolean isLastPage()
	{
		
		// Traced case by case, this is true when totalPage is 0 or currentPage >= totalPage. For
		// example, page 2 of 3 gives false, page 3 of 3 gives true, and any page with totalPage 0
		// gives true.
		return (currentPage > totalPage) || (totalPage == 0) || (currentPage == totalPage && currentPage != 0 && totalPage != 0) || (currentPage == totalPage && currentPage == 0 && totalPage == 0);
	}
	
	/*
	 * AppsLoadingDialogListener事件 
	 */
	@Override
	public void onCancelLoadingDialog()
	{
		
	}
	
	/* 
     * 设置选择图片的类型
     */ 
	public void showPhotoOptions(int type) {
		// Must be called before starting a pick or capture for the type to take effect. Type 3
		// drops the 1:1 aspect extras in getImageClipIntent(null) and skips cropping after the
		// camera, and the type travels in the result broadcast.
		optionType	= type;
	}
	
	public void doSelectPhoto()
	{
		// Request code 777 is handled in onActivityResult, which prefers the URI returned by the
		// picker.
		Intent intent = getImageClipIntent(null);  
		startActivityForResult(intent, 777);
	}
	
	/**
	 * Stores the size in the fields before building the intent, because getImageClipIntent and the
	 * later crop step read the fields, not the parameters.
	 */
	public void doSelectPhoto(int width, int height)
	{
		this.width	= width;
		this.height	= height; 
		
		Intent intent = getImageClipIntent(null, width, height);  
		startActivityForResult(intent, 777);
	}
	
	public void doSelectPhoto2(int width, int height)
	{
		this.width	= width;
		this.height	= height; 
		
		// Opens the in-app album under request code 88888; its result must carry the chosen file
		// path in a "url" extra.
		Intent photoIntent = new Intent(this, PhotoAlbumActivity.class);
		startActivityForResult(photoIntent, 88888);
	}
	
	public void doTakePhoto() {
		try {
			// The name uses a timestamp with one-second resolution, so two captures within the
			// same second produce the same path.
			String file = AppsImageFactory.getInstance().getSDCardStoragePath(this, getPackageName() + "/cachedImages");
	        file = file + "/" + AppsDateUtil.getStringFromDate(new Date(), "yyyyMMddHHmmss") + ".jpg";
	        // Mainly serves as a non-empty marker that the 888 result branch checks before doing
	        // anything.
	        selectFilePath	= file;// 获取源图片文件 
	        File mCurrentPhotoFile = new File(file);
	        
			Intent takePickIntent = getTakePickIntent(mCurrentPhotoFile);  
			startActivityForResult(takePickIntent, 888);
		} catch (Exception e) {
			// On any failure no camera activity starts, so neither a broadcast nor didSelectImage
			// follows.
			e.printStackTrace();
		}
	}
	
	public void doTakePhoto(int width, int height) {
		this.width	= width;
		this.height	= height; 
		try {
			String file = AppsImageFactory.getInstance().getSDCardStoragePath(this, getPackageName() + "/cachedImages");
	        file = file + "/" + AppsDateUtil.getStringFromDate(new Date(), "yyyyMMddHHmmss") + ".jpg";
	        selectFilePath	= file;// 获取源图片文件 
	        File mCurrentPhotoFile = new File(file);
	        
			Intent takePickIntent = getTakePickIntent(mCurrentPhotoFile);  
			startActivityForResult(takePickIntent, 888);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}	
	}
	
	// 选择图片 裁剪  
	public Intent getImageClipIntent(Bitmap bitmap) {  
	    Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);  
	    intent.setType("image/*");  

	    if(bitmap != null) {
	    	intent.putExtra("data", bitmap);
	    }
	    
	    intent.putExtra("crop", "false");  
	    
	    // aspectX aspectY 是宽高的比例  
	    if(optionType != 3) {
		    intent.putExtra("aspectX", 1);  
		    intent.putExtra("aspectY", 1);  
	    }
	    intent.putExtra("return-data", true);  
	  
	    return intent;  
	}
	
	// 选择图片 裁剪  
	public Intent getImageClipIntent(Bitmap bitmap, int width, int height) {  
	    
		// A fixed temp file URI is both the request data and the crop output. The 777 result
		// branch falls back to reading this file when the result carries no data URI.
		String IMAGE_FILE_LOCATION	= "file:///sdcard/cn.calmerio.shell.ls/temp.jpg";//temp file  
	    Uri PHOTO_URL = Uri.parse(IMAGE_FILE_LOCATION);
		
	    Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);  
	    intent.setDataAndType(PHOTO_URL, "image/*");  
	    
	    intent.putExtra("crop", "true");  
	    
	    intent.addCategory(Intent.CATEGORY_OPENABLE);
	    
	    intent.putExtra("output", PHOTO_URL);  
	    // Output size and aspect both come from the fields, so a 300x200 call asks for a 3:2 crop
	    // scaled to 300x200.
	    intent.putExtra("outputX", this.width);  
	    intent.putExtra("outputY", this.height);  
	    intent.putExtra("return-data", false);
		
	    // aspectX aspectY 是宽高的比例  
	    intent.putExtra("aspectX", this.width);
	    intent.putExtra("aspectY", this.height);
	    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
	    intent.putExtra("noFaceDetection", true); // no face detection  
	    intent.putExtra("scale", true);
	    intent.putExtra("scaleUpIfNeeded", true);
	    
	    return intent;  
	}
	
	// 拍照，结果写入临时文件
	private static Intent getTakePickIntent(File f) {
		String IMAGE_FILE_LOCATION	= "file:///sdcard/cn.calmerio.shell.ls/temp.jpg";//temp file  
	    Uri PHOTO_URL = Uri.parse(IMAGE_FILE_LOCATION);
	    
		// The camera writes the full-size photo to the fixed temp file through the "output" extra,
		// and the 888 result branch reads it back from there.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra("android.media.action.IMAGE_CAPTURE", PHOTO_URL);
		intent.putExtra("output", PHOTO_URL);
		
		return intent;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		try {
			// Request code 99999 expects a "url" extra holding a filesystem path. A missing extras
			// bundle throws, and the catch at the end of the method handles it.
			if(requestCode == 99999 && resultCode == RESULT_OK && null != data) {
				String url = data.getExtras().getString("url");
	            
				String IMAGE_FILE_LOCATION = "file:///" + url;//temp file  
	            
				Uri PHOTO_URL = Uri.parse(IMAGE_FILE_LOCATION);
				if(PHOTO_URL != null) {
					Bitmap myBitmap = decodeUriAsBitmap(PHOTO_URL);
					// Saves a copy under a timestamp name and delivers that path, not the source
					// path, in the broadcast and to didSelectImage.
					selectFilePath	= AppsImageFactory.getInstance().saveBitmap(this, myBitmap, AppsDateUtil.timeStampString() + ".jpg");
					// setPackage limits delivery of the result broadcast to receivers inside this
					// app.
					Intent mIntent = new Intent("RECEIVE_PHOTO_RESULT");
					mIntent.setPackage(getPackageName());
			        mIntent.putExtra("selectFilePath", selectFilePath);
			        mIntent.putExtra("optionType", optionType);
			 
			        sendBroadcast(mIntent);
			        // optionType is reset before didSelectImage runs, so an override sees 0 in the
			        // field; the original type is available only in the broadcast.
			        optionType	= 0;
			        
			        didSelectImage(myBitmap, selectFilePath);
				}
			}
			else if(requestCode == 777 && resultCode == RESULT_OK && null != data) {
				// Uses the URI the picker returned if there is one, and otherwise the fixed temp
				// file the crop intent wrote to.
				String IMAGE_FILE_LOCATION = data.getData() != null ? data.getData().toString() : "file:///" + Environment.getExternalStorageDirectory() + "/cn.calmerio.shell.ls/temp.jpg";//temp file  
	            
				Uri PHOTO_URL = Uri.parse(IMAGE_FILE_LOCATION);
				if(PHOTO_URL != null) {
					Bitmap myBitmap = decodeUriAsBitmap(PHOTO_URL);
					selectFilePath	= AppsImageFactory.getInstance().saveBitmap(this, myBitmap, AppsDateUtil.timeStampString() + ".jpg");
					
					Intent mIntent = new Intent("RECEIVE_PHOTO_RESULT");
					mIntent.setPackage(getPackageName());
			        mIntent.putExtra("selectFilePath", selectFilePath);
			        mIntent.putExtra("optionType", optionType);
			 
			        sendBroadcast(mIntent);
			        optionType	= 0;
			        
			        didSelectImage(myBitmap, selectFilePath);
				}
			}
			else if(requestCode == 888 && resultCode == RESULT_OK) {
				// An empty path means no capture was set up through doTakePhoto, so the result is
				// ignored.
				if(AppsCommonUtil.stringIsEmpty(selectFilePath)) {
					return;
				}
				
				String IMAGE_FILE_LOCATION = "file:///" + Environment.getExternalStorageDirectory() + "/cn.calmerio.shell.ls/temp.jpg";//temp file  
	            
				Uri PHOTO_URL = Uri.parse(IMAGE_FILE_LOCATION);
				Bitmap bitmap = decodeUriAsBitmap(PHOTO_URL);
				
				// Type 3 delivers the raw photo at once; any other type sends the temp file to a
				// crop activity that overwrites the same file and reports back under code 999.
				if(optionType == 3) {
		        	selectFilePath	= AppsImageFactory.getInstance().saveBitmap(this, bitmap, AppsDateUtil.timeStampString() + ".jpg");
		        	Intent mIntent = new Intent("RECEIVE_PHOTO_RESULT");
		        	mIntent.setPackage(getPackageName());
			        mIntent.putExtra("selectFilePath", selectFilePath);
			        mIntent.putExtra("optionType", optionType);
			 
			        sendBroadcast(mIntent);
			        
			        didSelectImage(bitmap, selectFilePath);
		        }
				else {
					Intent intent = new Intent();  
					intent.setAction("com.android.camera.action.CROP");  
					intent.setDataAndType(PHOTO_URL, "image/*");  
					
					intent.putExtra("crop", "true");
					
					intent.putExtra("scale", true);
					intent.putExtra("scaleUpIfNeeded", true);
					intent.putExtra("output", PHOTO_URL);
					intent.putExtra("outputX", width);  
				    intent.putExtra("outputY", height);  
				    intent.putExtra("return-data", false);
					
			        intent.putExtra("aspectX", width);
			        intent.putExtra("aspectY", height);
				    
				    // The crop request also carries a size-limit extra of 1024 along with JPEG
				    // output.
				    intent.putExtra("android.intent.extra.sizeLimit", 1024);
				    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
				    intent.putExtra("noFaceDetection", true); // no face detection  
			        
					startActivityForResult(intent, 999);
				}
				
				// For types other than 3, optionType is kept here so that the later 999 result can
				// still broadcast it before resetting it.
				if(optionType == 3) {
					optionType	= 0;
				}
				// The bitmap is recycled after didSelectImage returns, so a type-3 override must
				// finish using it (or copy it) before returning.
				if(bitmap != null) {
					bitmap.recycle();
					System.gc();
				}
			}
			else if(requestCode == 88888 && resultCode == RESULT_OK) {
				// The album result must carry a non-empty "url"; otherwise nothing further
				// happens.
				String url = data.getExtras().getString("url");
				
				if(AppsCommonUtil.stringIsEmpty(url)) {
					return;
				}
				
				String IMAGE_FILE_LOCATION1 = "file:///" + url;//temp file  
				String IMAGE_FILE_LOCATION2 = "file:///" + Environment.getExternalStorageDirectory() + "/cn.calmerio.shell.ls/temp.jpg";//temp file
				
				Uri PHOTO_URL1 = Uri.parse(IMAGE_FILE_LOCATION1);
				Uri PHOTO_URL2 = Uri.parse(IMAGE_FILE_LOCATION2);
				
				Bitmap bitmap = decodeUriAsBitmap(PHOTO_URL1);
				
				Intent intent = new Intent();  
				intent.setAction("com.android.camera.action.CROP");  
				intent.setDataAndType(PHOTO_URL1, "image/*");  
				
				intent.putExtra("crop", "true");
				
				intent.putExtra("scale", true);
				intent.putExtra("scaleUpIfNeeded", true);
				// The crop reads the album file but writes to the temp file, so the chosen
				// original is left unchanged.
				intent.putExtra("output", PHOTO_URL2);
				intent.putExtra("outputX", width);  
			    intent.putExtra("outputY", height);  
			    intent.putExtra("return-data", false);
				
		        intent.putExtra("aspectX", width);
		        intent.putExtra("aspectY", height);
			    
			    intent.putExtra("android.intent.extra.sizeLimit", 1024);
			    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			    intent.putExtra("noFaceDetection", true); // no face detection  
		        
				startActivityForResult(intent, 999);
				
				if(bitmap != null) {
					bitmap.recycle();
					System.gc();
				}
			}
			else if(requestCode == 999 && resultCode == RESULT_OK) {
				// The crop step writes its output to the fixed temp file, so it is read back from
				// there.
				String IMAGE_FILE_LOCATION = "file:///" + Environment.getExternalStorageDirectory() + "/cn.calmerio.shell.ls/temp.jpg";//temp file  
	            
				Uri PHOTO_URL = Uri.parse(IMAGE_FILE_LOCATION);
				if(PHOTO_URL != null) {
					Bitmap myBitmap = decodeUriAsBitmap(PHOTO_URL);
					selectFilePath	= AppsImageFactory.getInstance().saveBitmap(this, myBitmap, AppsDateUtil.timeStampString() + ".jpg");
					Intent mIntent = new Intent("RECEIVE_PHOTO_RESULT");
					mIntent.setPackage(getPackageName());
			        mIntent.putExtra("selectFilePath", selectFilePath);
			        mIntent.putExtra("optionType", optionType);
			 
			        sendBroadcast(mIntent);
			        optionType	= 0;
			        
			        didSelectImage(myBitmap, selectFilePath);
				}
			}	
		} catch (Exception e) {
			// Any exception or OutOfMemoryError in the branches above is only printed, so no
			// broadcast or didSelectImage call follows the failure.
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Hook for subclasses. The bitmap is null when decodeUriAsBitmap could not open or decode the
	 * image, and localPath is the saved copy.
	 */
	public void didSelectImage(Bitmap bitmap, String localPath)
	{
		
	}
	
	/*
	 * AppsLoading2DialogListener事件
	 */
	@Override
	public void onCancelLoadingDialog2()
	{
		
	}
	
	// 上传文件
	public void uploadFile(final String localPath, final String uploadKey, final String api)
	{
		// Allows one upload at a time; a call made while one is in progress returns without any
		// feedback.
		if(uploadRequest.isLoading())
		{
			return;
		}
		
		showLoading2(this, "上传中...");
		currentUploadFilePath	= localPath;
		AppsLog.e("11111currentUploadFilePath11111", currentUploadFilePath + " |");
		
		Map<String, String> params	= new HashMap<String, String>();
		
		// Each request sends the same fixed coverImg parameter, and the file itself goes under the
		// "coverImg" part named in the post call.
		params.put("coverImg", "xxx.png");
		
		// An empty api falls back to a default endpoint.
		String action	= AppsCommonUtil.stringIsEmpty(api) ? "file/updateimg.action" : api;
		
		uploadRequest.post(new AppsHttpRequestListener() {
			
			@Override
			public void httpRequestDidFail(AppsHttpRequest request, String error, String tag) {
				// On a network failure the loading dialog is hidden and the user is asked whether
				// to resend.
				stopLoading2();
				
				uploadAgain(currentUploadFilePath, uploadKey, api);
			}
			
			@Override
			public void httpRequestDidFinish(AppsHttpRequest request, String action, String response, String tag) {
				final String json	= response;
				
				// Matches the tag passed as the last argument of post below.
				if(tag.equals("uploadFile")) {
					// The JSON is parsed in the BackgroundCallback and the resulting map is
					// handled in the ForegroundCallback.
					AppsSynCallback.call(new BackgroundCallback() {

						@Override
						public Object callback() {
							Map<String, Object> result	= AppsBaseDTO.filterStatusResponse(json);
							return result;
						}
					}, new ForegroundCallback() {

						@Override
						public void callback(Object object) {
							// Success requires a status of exactly 1; a null result, a missing
							// status or a parse exception all count as failure and lead to the
							// retry prompt.
							boolean success 	= false;
							String uploadPath	= "";
							if(object != null)
							{
								try {
									Map<String, Object> result	= (Map<String, Object>)object;
									if(result.get("status") != null)
									{
										Integer status	= AppsCommonUtil.objToInt(result.get("status"));
										AppsCommonUtil.objToString(result.get("message"));
										
										// An absent uploadPath still reaches uploadDidSuccess as
										// whatever objToString returns for null.
										uploadPath	= AppsCommonUtil.objToString(result.get("uploadPath"));
												
										if(status == 1)
										{
											success	= true;
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								
							}
							
							stopLoading2();
							
							if(success)
							{
								uploadDidSuccess(uploadPath, uploadKey);
							}
							else {
								// Retries use the stored currentUploadFilePath, which matches
								// localPath unless another upload has started since.
								uploadAgain(currentUploadFilePath, uploadKey, api);
							}
						}
					});
				}
			}
		}, action, params, "coverImg" , currentUploadFilePath, "uploadFile");
	}
	
	/**
	 * Confirming calls uploadFile again with the same arguments, so the prompt can reappear after
	 * each failure until the user cancels or the upload succeeds.
	 */
	public void uploadAgain(final String filePath, final String uploadKey, final String api)
	{
		CustomDialog.Builder builder 	= new CustomDialog.Builder(this);
		builder.setTitle(R.string.prompt);
	    builder.setMessage("上传失败，重新提交？");
	   
	    builder.setPositiveButton("提交", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {
	        	   uploadFile(filePath, uploadKey, api);
	        	   
	        	   dialog.dismiss();
	           }
	       });
		
		builder.setNegativeButton("取消",
		        new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		                dialog.dismiss();
		            }
		        });
	    
		builder.create().show();
	}
	
	// 上传成功 （重写此方法）
	public void uploadDidSuccess(String uploadPath, String key)
	{
		
	}
	
	// 启定时器
	public void startUpdate(boolean startOrStop, int delay, int refreshTime) {
		try {
			// true restarts the timer, replacing any running one; false cancels the timer but
			// keeps the references, and the next start cancels them again harmlessly.
			if(startOrStop) {
				if(timer != null)
				{
					timer.cancel();
					timer	= null;  
				}
				
				if(timerTask != null) 
				{
					timerTask.cancel();
					timerTask	= null;
				}
				
				// A new Timer is built each time because a cancelled java.util.Timer cannot
				// schedule tasks again.
				timer		= new Timer();
				 timerTask = new TimerTask() 
			         { 
			             public void run() 
			             { 
			             	// Runs on the Timer's own thread, not the main thread, so doUpdate
			             	// overrides must post any view changes to the UI thread.
			             	AppsLog.e("run", "run");
			             	
			             	doUpdate();
			             }     
			         };
			         
			     // A period of 0 or less, or a negative delay, makes scheduleAtFixedRate throw;
			     // the catch only prints it, so the timer simply does not run.
			     timer.scheduleAtFixedRate(timerTask, delay, refreshTime);
			} 
			else {
				if(timer != null)
				{
					timer.cancel();
				}
				
				if(timerTask != null)
				{
					timerTask.cancel();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Hook called on each tick of the first timer.
     */
    public void doUpdate(){
    	 // 定时器执行的方法
    }
	
	// 启定时器
	public void startUpdate2(boolean startOrStop, int delay, int refreshTime) {
		try {
			// Works the same way as startUpdate but drives timer2 and doUpdate2, so the two
			// schedules run independently.
			if(startOrStop) {
				if(timer2 != null)
				{
					timer2.cancel();
					timer2	= null;  
				}
				
				if(timerTask2 != null) 
				{
					timerTask2.cancel();
					timerTask2	= null;
				}
				
				timer2		= new Timer();
				 timerTask2 = new TimerTask() 
			         { 
			             public void run() 
			             { 
			             	AppsLog.e("run", "run");
			             	
			             	doUpdate2();
			             }     
			         };
			         
			     timer2.scheduleAtFixedRate(timerTask2, delay, refreshTime);
			} 
			else {
				if(timer2 != null)
				{
					timer2.cancel();
				}
				
				if(timerTask2 != null)
				{
					timerTask2.cancel();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Hook called on each tick of the second timer.
     */
    public void doUpdate2(){
    	 // 定时器执行的方法
    }
	
    /*
     * 注册注销和其他用户登录的广播接受者
     */
    public void registerLogoutNotificationBoradcastReceiver(boolean register)
    {
    	try {
    		if(register)
    		{
    			// Both actions are delivered to the single receiver field, which tells them apart
    			// by action.
    			IntentFilter myIntentFilter = new IntentFilter();
    	        myIntentFilter.addAction("RECEIVE_LOGOUT_NOTIFICATION");
    	        registerReceiver(receiver, myIntentFilter);
    	        
    	        IntentFilter myIntentFilter2 = new IntentFilter();
    	        myIntentFilter2.addAction("RECEIVE_LOGIN_NOTIFICATION");
    	        registerReceiver(receiver, myIntentFilter2);
    		}
    		else {
    			// Unregistering a receiver that is not registered throws IllegalArgumentException,
    			// which the catch only prints.
    			unregisterReceiver(receiver);
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Initialized when the object is constructed, so it already exists when onCreate registers it.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() { 
        @Override
        public void onReceive(Context context, Intent intent) {
        	String action = intent.getAction();
            // Each action runs its matching hook; any other action is ignored.
            if(action.equals("RECEIVE_LOGOUT_NOTIFICATION")){ 
	            doLogoutAction();
            }
            else if(action.equals("RECEIVE_LOGIN_NOTIFICATION")) {
            	doLoginAction();
            }
        } 
    };
    
    /**
     * Hook for a logout broadcast; empty by default.
     */
    public void doLogoutAction() {
    	
    }
    
    /**
     * Hook for a login broadcast; empty by default.
     */
    public void doLoginAction() {
    	
    }
    
    /*
     * 从一个byte[]数组中得到一个Bitmap对象
     */
    public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {  
        // Returns null for null bytes; null opts decodes with default options.
        if (bytes != null)  
            if (opts != null) {  
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
            }  
            else {  
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);  
            }  
        return null;  
    }  
    
    /*
     * 从InputStream中得到byte[]
     */
    public static byte[] readStream(InputStream inStream) throws Exception{  
        // Reads in 1 KB chunks until EOF and closes the caller's stream too. If read throws, the
        // exception propagates before either stream is closed.
        byte[] buffer = new byte[1024];  
        int len = -1;  
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();  
        while((len=inStream.read(buffer)) != -1){  
            outStream.write(buffer, 0, len);  
        }  
        byte[] data = outStream.toByteArray();
        outStream.close();  
        inStream.close();  
        
        return data;
    }
    
    // 将Uri转为Bitmap对象
    public Bitmap decodeUriAsBitmap(Uri uri) {
	    // Returns null when the URI cannot be opened or decoded; the stream is closed in finally
	    // in both cases.
	    Bitmap bitmap = null;
	    InputStream is = null;
	    try {
	        is = getContentResolver().openInputStream(uri);
	        bitmap = BitmapFactory.decodeStream(is);
	    } catch (Exception e) {
	        e.printStackTrace();
	    } finally {
	        if (is != null) {
	            try {
	                is.close();
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
	    }
	    return bitmap;
	}
    
    /**
     * Single-button alert that only closes itself.
     */
    public void showAlert(String msg) {
    	CustomDialog.Builder builder 	= new CustomDialog.Builder(this);
		builder.setTitle(R.string.prompt);
	    builder.setMessage(msg);
	   
	    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {
	        	   dialog.dismiss();
	           }
	       });
	    
		builder.create().show();
    }
    
    /**
     * Not cancelable, so the back key cannot close the alert without also finishing the activity.
     */
    public void showBackAlert(String msg) {
    	CustomDialog.Builder builder 	= new CustomDialog.Builder(this);
		builder.setTitle(R.string.prompt);
	    builder.setMessage(msg);
	   
	    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {
	        	   dialog.dismiss();
	        	   finish();
	           }
	       });
		
	    CustomDialog dialog	= builder.create();
	    dialog.setCancelable(false);
		dialog.show();
    }
    
    /**
     * Same as the one-argument version but with caller-supplied button text.
     */
    public void showBackAlert(String msg, String text) {
    	CustomDialog.Builder builder 	= new CustomDialog.Builder(this);
		builder.setTitle(R.string.prompt);
	    builder.setMessage(msg);
	   
	    builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {
	        	   dialog.dismiss();
	        	   finish();
	           }
	       });
		
	    CustomDialog dialog	= builder.create();
	    dialog.setCancelable(false);
		dialog.show();
    }    

    /**
     * Returns RESULT_OK with the activity's own launching intent as the result data.
     */
    public void showBackResultAlert(String msg) {
    	CustomDialog.Builder builder 	= new CustomDialog.Builder(this);
		builder.setTitle(R.string.prompt);
	    builder.setMessage(msg);
	   
	    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {
	        	   dialog.dismiss();
	        	   
	        	   AppsRootActivity.this.setResult(RESULT_OK, getIntent());
	        	   AppsRootActivity.this.finish();
	           }
	       });
		
	    CustomDialog dialog	= builder.create();
	    dialog.setCancelable(false);
		dialog.show();
    }
    
    /**
     * Adds both extras to the launching intent itself before returning it as RESULT_OK data, so
     * the caller receives the original extras plus these two.
     */
    public void showBackResultAlert(String msg, final String key, final boolean value, final String key2, final String value2) {
    	CustomDialog.Builder builder 	= new CustomDialog.Builder(this);
		builder.setTitle(R.string.prompt);
	    builder.setMessage(msg);
	   
	    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int which) {
	        	   dialog.dismiss();
	        	   Intent intent	= getIntent();
	        	   intent.putExtra(key, value);
	        	   intent.putExtra(key2, value2);
	        	   
	        	   AppsRootActivity.this.setResult(RESULT_OK, intent);
	        	   AppsRootActivity.this.finish();
	           }
	       });
		
	    CustomDialog dialog	= builder.create();
	    dialog.setCancelable(false);
		dialog.show();
    }
}
