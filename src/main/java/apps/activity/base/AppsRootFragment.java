/*
 * Base fragment that gives subclasses shared loading dialogs, page tracking from server responses,
 * a file upload with a retry prompt, and picking, capturing and cropping of images. An image flow
 * starts with doSelectPhoto or doTakePhoto, which launch another activity. onActivityResult then
 * routes by request code, and a capture may chain into a crop. The result is saved, broadcast as
 * RECEIVE_PHOTO_RESULT and passed to didSelectImage. The width, height, optionType and
 * selectFilePath fields carry state from the launch to the result, and uploads end in the empty
 * uploadDidSuccess hook or a retry dialog.
 */
package apps.activity.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import apps.utility.AppsCommonUtil;
import apps.utility.AppsDateUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsImageFactory;
import apps.utility.AppsLog;
import apps.utility.AppsSynCallback;
import apps.views.AppsLoadingDialog;
import apps.views.AppsLoadingDialog2;
import apps.views.CustomDialog;
import apps.vo.AppsBaseDTO;

import cn.calmerio.shell.ls.R;

import java.io.File;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The fragment is its own listener for both dialogs and for HTTP requests. Those callbacks are
 * empty here, so subclasses override the ones they need.
 */
public class AppsRootFragment  extends Fragment implements AppsLoadingDialog.AppsLoadingDialogListener, AppsLoadingDialog2.AppsLoadingDialog2Listener, AppsHttpRequest.AppsHttpRequestListener {
	
	/**
	 * Each dialog is created lazily on the first show call and reused afterwards, so later calls
	 * keep the context and listener it was first built with.
	 */
	AppsLoadingDialog loadingDialog;
	AppsLoadingDialog2 loadingDialog2;

	/**
	 * A single request object is shared by every upload, and its isLoading state blocks a second
	 * upload from starting.
	 */
	public AppsHttpRequest uploadRequest = null;
	/**
	 * Written only by filterPageInfo and read by isLastPage.
	 */
	public int totalPage=0;
	public int currentPage=0;
	/**
	 * Set when an upload starts, and read again by the failure paths to offer a retry of the same
	 * file.
	 */
	public String currentUploadFilePath = "";
	
	/**
	 * The dialog is never shown twice, because a call made while it is already visible does
	 * nothing.
	 */
	public void showLoading(Context context){
		if(loadingDialog == null){
			loadingDialog = new AppsLoadingDialog(context,(AppsLoadingDialog.AppsLoadingDialogListener)this);
		}
		if(!loadingDialog.isShowing())
			loadingDialog.show();
		
	}
	public void stopLoading(){
		if(loadingDialog != null && loadingDialog.isShowing()){
			loadingDialog.cancel();
		}
	}
	
	public void showLoading2(Context context,String message){
		if(loadingDialog2 == null){
			loadingDialog2 = new AppsLoadingDialog2(context,(AppsLoadingDialog2.AppsLoadingDialog2Listener)this);
		}
		if(!loadingDialog2.isShowing())
			loadingDialog2.show(message);
	}
	/**
	 * setCancelable runs even when the dialog is already visible, and the setting stays on the
	 * shared dialog for later calls that don't pass a flag.
	 */
	public void showLoading2(Context context,String message, boolean cancelable){
		if(loadingDialog2 == null){
			loadingDialog2 = new AppsLoadingDialog2(context,(AppsLoadingDialog2.AppsLoadingDialog2Listener)this);
		}
		loadingDialog2.setCancelable(cancelable);
		if(!loadingDialog2.isShowing())
			loadingDialog2.show(message);
	}
	/**
	 * The given listener is used only if the dialog doesn't exist yet. Once the dialog has been
	 * created, this argument is ignored.
	 */
	public void showLoading2(Context context,String message,AppsLoadingDialog2.AppsLoadingDialog2Listener listener){
		if(loadingDialog2 == null){
			loadingDialog2 = new AppsLoadingDialog2(context,listener);
		}
		if(!loadingDialog2.isShowing())
			loadingDialog2.show(message);
	}
	public void showLoading2(Context context){
		if(loadingDialog2 == null){
			loadingDialog2 = new AppsLoadingDialog2(context,(AppsLoadingDialog2.AppsLoadingDialog2Listener)this);
		}
		if(!loadingDialog2.isShowing())
			loadingDialog2.show();
	}
	public void showLoading2(Context context,boolean cancelable){
		if(loadingDialog2 == null){
			loadingDialog2 = new AppsLoadingDialog2(context,(AppsLoadingDialog2.AppsLoadingDialog2Listener)this);
		}
		loadingDialog2.setCancelable(cancelable);
		if(!loadingDialog2.isShowing())
			loadingDialog2.show();
	}
	public void stopLoading2(){
		if(loadingDialog2 != null && loadingDialog2.isShowing()){
			loadingDialog2.cancel();
		}
		AppsLog.e("-===-=-=-=-=-=-stopLoading2","-=-=-=-=-=-=-");
	}

	/**
	 * A field is skipped when it comes back as -1, so a partial map leaves the earlier page values
	 * in place. A pageSize of 0 is also skipped, which avoids dividing by zero.
	 */
	public void filterPageInfo(Map<String, Object> map){
		if(map != null){
			Integer totalRecord = AppsCommonUtil.objToInt(map.get("totalRecord"));//总共多少条数据
			Integer currPage = AppsCommonUtil.objToInt(map.get("pageNum"));//当前的页
			Integer pageSize = AppsCommonUtil.objToInt(map.get("pageSize"));//每页多少条
			if(totalRecord != -1 && pageSize != -1 && pageSize != 0){
				// Rounds the page count up. For example, 45 records at 10 per page give remainder
				// 5 and so 5 pages, while 40 records give exactly 4.
				int ret = totalRecord % pageSize;
				if (ret == 0)
					totalPage = totalRecord / pageSize;
				else
					totalPage = totalRecord / pageSize + 1;
			}
			if(currPage != -1){
				currentPage = currPage;
			}
			AppsLog.e("PageInfo","("+currentPage +","+ totalPage+")");
		}
	}
	public boolean isLastPage(){
		// True when the current page is past the total, when the total is 0, or when the two are
		// equal. For example, (2,3) gives false and (3,3) gives true.
		boolean ret = currentPage > totalPage||(totalPage==0)||(currentPage==totalPage&&currentPage!=0&&totalPage!=0)||(currentPage==totalPage&&currentPage==0&&totalPage==0);
		return ret;
	}

	 /**
	  * Crop output size and aspect ratio, defaulting to 1 until doSelectPhoto or doTakePhoto sets
	  * them.
	  */
	 int width = 1;
	 int  height = 1;
	 /**
	  * Value 3 means a captured photo is delivered without a crop. The value is copied into the
	  * result broadcast before it is reset.
	  */
	 protected int optionType = 0;
 	@Override
	public void onCancelLoadingDialog() {

	}

	@Override
	public void onCancelLoadingDialog2() {

	}

	@Override
	public void httpRequestDidFinish(AppsHttpRequest request, String action, String responseData, String key) {

	}

	@Override
	public void httpRequestDidFail(AppsHttpRequest request, String action,
			String key) {

	}


	//===========拍照以及上传
	public void uploadFile(final String localPath,final String uploadKey,final String api){
		if(uploadRequest == null)
			uploadRequest= new AppsHttpRequest(getActivity());
		// A call made while an earlier upload is still running is dropped without any feedback.
		if(!uploadRequest.isLoading()){
			showLoading2(getActivity(),"上传中...");
			currentUploadFilePath = localPath;
			AppsLog.e("11111currentUploadFilePath11111",currentUploadFilePath+" |");
			Map<String,String> valuePairs = new HashMap<String,String>();
			// The form field name coverImg is also used as the file part name in the post below.
			valuePairs.put("coverImg", "xxx.png");
			String action = api;
			// An empty api falls back to the default upload action.
			if(AppsCommonUtil.stringIsEmpty(api)){
				action = "file/updateimg.action";
			}
			// An anonymous listener handles this request instead of the fragment, so the
			// fragment's own httpRequestDidFinish never sees upload responses.
			uploadRequest.post(new AppsHttpRequest.AppsHttpRequestListener(){

				@Override
				public void httpRequestDidFail(AppsHttpRequest request,
						String action, String key) {
					stopLoading2();
					uploadAgain(currentUploadFilePath,uploadKey,api);
				}

				@Override
				public void httpRequestDidFinish(AppsHttpRequest request,
						String action, final String json, String key) {
					// Only responses tagged with the uploadFile key, which is passed as the last
					// post argument, are handled.
					if(key.equals("uploadFile")){
						// The response is parsed on a background thread, and the result is handled
						// back on the foreground thread.
						AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
							@Override
							public Object callback() {
								Map<String, Object> obj = AppsBaseDTO.filterStatusResponse(json);
								return obj;
							}
						}, new AppsSynCallback.ForegroundCallback() {
							public void callback(Object result) {
								boolean success = false;
								String uploadPath="";
								if(result != null){
									try{
										Map<String, Object> res = (Map<String, Object>) result;
										if(res.get("status") != null){
											Integer Code=AppsCommonUtil.objToInt(res.get("status"));
											String message=AppsCommonUtil.objToString(res.get("message"));
											uploadPath=AppsCommonUtil.objToString(res.get("uploadPath"));
											// Only a status of 1 counts as success. A missing
											// status, or any exception while reading the map,
											// leaves success false and leads to the retry prompt.
											if(Code==1)
												success=true;
										}
									}catch(Exception e){
										e.printStackTrace();
									}
								}
								// The dialog is closed before either outcome, so the retry dialog
								// or the subclass hook never appears on top of the spinner.
								stopLoading2();
								if(success == true){
									uploadDidSuccess(uploadPath,uploadKey);
								}else {
									uploadAgain(currentUploadFilePath,uploadKey,api);
								}
							}
						});
					}
				}
			}, action,valuePairs , "coverImg", currentUploadFilePath,"uploadFile");
		}
	}
	/**
	 * Choosing to resubmit calls uploadFile again with the same arguments, so the retry goes
	 * through the same busy check and the same callbacks.
	 */
	public void uploadAgain(final String filePath,final String uploadKey,final String api){
		CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
		builder.setTitle(R.string.prompt);
		builder.setMessage("上传失败，重新提交？");
		builder.setPositiveButton("提交",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						uploadFile(filePath,uploadKey,api);
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	public void uploadDidSuccess(String uploadPath,String uploadKey){

	}

	private String selectFilePath = "";

	/**
	 * 选择图片
	 */
	public void doSelectPhoto(int width,int height){
		this.width = width;
		this.height = height;
		// The crop extras come from the width and height fields just assigned, not from the
		// method's parameters.
		Intent intent = getImageClipIntent(null,width,height);  
		startActivityForResult(intent, 777);
	}
	
	
	
	
	/**
	 * 调用系统裁剪 图片
	 */
	public Intent getImageClipIntent(Bitmap bitmap, int width, int height) {
		// The picker writes the cropped image to this fixed temporary URI, and onActivityResult
		// reads the image back from the same URI under request code 777.
		final String IMAGE_FILE_LOCATION = "file:///sdcard/cn.calmerio.shell.ls/temp.jpg";
		Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);//The Uri to store the big bitmap
		
		Intent intent = new Intent("android.intent.action.GET_CONTENT", null);
		intent.setDataAndType(imageUri, "image/*");
		intent.putExtra("crop", "true");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);//<<记录剪切的图片到temp.jpg中
		// this.width and this.height are read instead of the parameters, so callers must set the
		// fields first, as doSelectPhoto does.
		intent.putExtra("outputX", this.width);
		intent.putExtra("outputY", this.height);
		intent.putExtra("return-data", false);
		intent.putExtra("aspectX", this.width);
		intent.putExtra("aspectY", this.height);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("scale", true);//黑边
        intent.putExtra("scaleUpIfNeeded", true);//黑边
		
		
		return intent;
	}	
	
	
	
	
	public void doTakePhoto(int width,int height) {
		this.width = width;
		this.height = height;
		try {
			// The capture path is built under the app's cachedImages folder with a timestamp name
			// that changes once per second.
			String sdCardPath = AppsImageFactory.getInstance().getSDCardStoragePath(getActivity(), getActivity().getPackageName() + "/cachedImages");	//获取存储路径
			sdCardPath  = sdCardPath + "/"+ AppsDateUtil.getStringFromDate(new Date(), "yyyyMMddHHmmss") + ".jpg";
			// Kept in a field because the camera returns no path, and the 888 branch of
			// onActivityResult decodes the photo from this field.
			selectFilePath = sdCardPath;
			File mCurrentPhotoFile  = new File(sdCardPath);	//给新照的照片文件命名
			Intent intent = getTakePickIntent(mCurrentPhotoFile);
			startActivityForResult(intent, 888);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError  e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * 头像裁剪
	 * @param bitmap
	 * @return
	 */
	public Intent getImageClipIntent(Bitmap bitmap) {
		Intent intent = new Intent("android.intent.action.GET_CONTENT", null);
		intent.setType("image/*");
		if(bitmap != null)
			intent.putExtra("data", bitmap);
		// Unlike the three-argument overload, this one asks for no crop and a bitmap returned in
		// the result. It uses a 1:1 aspect unless optionType is 3.
		intent.putExtra("crop", "false");  //不显示是否剪切
		if(optionType != 3) //如果不是截图				
		{
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
		}
		intent.putExtra("return-data", true);
		return intent;
	}
	
	private static Intent getTakePickIntent(File f) {
		
		
		Uri imageUri = Uri.fromFile(f);//The Uri to store the big bitmap
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		// EXTRA_OUTPUT tells the camera to write the full-size image to the given file instead of
		// returning a thumbnail.
		intent.putExtra(MediaStore.ACTION_IMAGE_CAPTURE, imageUri);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		
		return intent;
	}
	/**显示图像选取项
	 * @param optionType 选取类型
	 * */
	public void showPhotoOptions(int optionType){
		// This only records the type. onActivityResult reads it and resets it to 0 once the
		// photo is delivered (after the crop when one is chained).
		this.optionType = optionType;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try{
			// The cropped image is read from the fixed temporary URI rather than from data, so
			// data only has to be non-null here.
			if (requestCode == 777 && resultCode == Activity.RESULT_OK && data != null) { 
					final String IMAGE_FILE_LOCATION = "file:///sdcard/cn.calmerio.shell.ls/temp.jpg";
					Uri uritempFile = Uri.parse(IMAGE_FILE_LOCATION);
					
					 if(uritempFile != null)
					 { 
						Bitmap myBitmap = decodeUriAsBitmap(uritempFile);
						
						// The image is copied under a new timestamp name, so the next pick or crop
						// can overwrite temp.jpg without losing this result.
						selectFilePath = AppsImageFactory.getInstance().saveBitmap(getActivity(), myBitmap,AppsDateUtil.timeStampString()+".jpg");
				        
						Intent mIntent = new Intent("RECEIVE_PHOTO_RESULT");		//接收返回信息
						 mIntent.putExtra("selectFilePath", selectFilePath);
						 mIntent.putExtra("optionType", optionType);
						 getActivity().sendBroadcast(mIntent);
						
						 // Reset after the broadcast, so the broadcast still carries the type that
						 // was requested.
						 optionType = 0;
						 
						 didSelectImage(myBitmap,selectFilePath);
					 }		
		} else if (requestCode == 888 && resultCode == Activity.RESULT_OK) {
			// Like 777 and 999, this branch runs only for a successful result, and only when a
			// capture path was recorded.
			if(!AppsCommonUtil.stringIsEmpty(selectFilePath))
			{
				Bitmap bitmap;
				bitmap = BitmapFactory.decodeFile(selectFilePath,null);  
				// With type 3 the captured file is delivered directly. Any other type launches a
				// crop that returns under request code 999.
				if(optionType == 3)//不需要截图
				{			
					 Intent mIntent = new Intent("RECEIVE_PHOTO_RESULT");	//接收返回信息
					 mIntent.putExtra("selectFilePath", selectFilePath);
					 mIntent.putExtra("optionType", optionType);
					 getActivity().sendBroadcast(mIntent);
					 
					 didSelectImage(bitmap,selectFilePath);
				}
				else
				{ 
					final String IMAGE_FILE_LOCATION = "file:///sdcard/cn.calmerio.shell.ls/temp.jpg";
					Uri uritempFile = Uri.parse(IMAGE_FILE_LOCATION);
					
					Intent intent = new Intent();
			        intent.setAction("com.android.camera.action.CROP");
			        intent.setDataAndType(Uri.fromFile(new File(selectFilePath)), "image/*");
			        intent.putExtra("crop", "true");  
			        intent.putExtra("scale", true);  
			        // The crop writes to the same temporary URI that the 999 branch reads from.
			        intent.putExtra("output", uritempFile); 
			        intent.putExtra("outputX", width);  
			        intent.putExtra("outputY", height);  
			        intent.putExtra("return-data", false); 
			        intent.putExtra("aspectX", width); // 比例x   
			        intent.putExtra("aspectY", height); // 比例y
			        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			        intent.putExtra("noFaceDetection", true);
			        startActivityForResult(intent, 999);
				}
				if(optionType == 3)
					optionType = 0;
				// The decoded bitmap is recycled right after didSelectImage returns in the type 3
				// case, so a subclass must finish with it during that call.
				if(bitmap!=null)
				{
					bitmap.recycle();
					System.gc();  
				}
			}
		}else if (requestCode == 999 && resultCode == Activity.RESULT_OK ) {
			// Handles the crop result in the same way as the 777 branch, except that data is not
			// checked.
			final String IMAGE_FILE_LOCATION = "file:///sdcard/cn.calmerio.shell.ls/temp.jpg";
			Uri uritempFile = Uri.parse(IMAGE_FILE_LOCATION);
			
			 if(uritempFile != null)
			 {
				 
				Bitmap myBitmap = decodeUriAsBitmap(uritempFile);
				
				selectFilePath = AppsImageFactory.getInstance().saveBitmap(getActivity(), myBitmap,AppsDateUtil.timeStampString()+".jpg");
		        
				Intent mIntent = new Intent("RECEIVE_PHOTO_RESULT");		//接收返回信息
				 mIntent.putExtra("selectFilePath", selectFilePath);
				 mIntent.putExtra("optionType", optionType);
				 getActivity().sendBroadcast(mIntent);
				
				 optionType = 0;
				 
				 didSelectImage(myBitmap,selectFilePath);
			 }
			
		}
			
		}catch (Exception e) {  
            e.printStackTrace();  
            // Any exception or out-of-memory error in these branches is shown to the user as a
            // short toast instead of propagating.
            Toast.makeText(getActivity(), e+" |",Toast.LENGTH_SHORT).show();
        }catch (OutOfMemoryError e) {
        	e.printStackTrace(); 
        	Toast.makeText(getActivity(), e+" |",Toast.LENGTH_SHORT).show(); 
		}
	}
	/**
	 * Returns null if the stream can't be opened or decoded. The stream is always closed in the
	 * finally block.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri){
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = getActivity().getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }
	
	
	/**
	 * 图片选取完成后回调，由子类覆写
	 */
	public void  didSelectImage(Bitmap bitmap,String localPath){
	}
}
