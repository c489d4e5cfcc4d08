/*
 * Gives list adapters three services that subclasses reach through empty hook methods: a
 * one-at-a-time file upload, an audio download that reuses a finished cached copy, and a shared
 * loading dialog. uploadFile posts the file, parses the reply and then calls uploadDidSuccess or
 * uploadAgain. startDownloadAudio either calls playWhenDownloadDidFinish at once from the cache or
 * starts a download on a new thread. Its downloader callbacks save AudioArticle progress records,
 * close the dialog and call the play or voiceDownloadDidFail hooks. Every showLoading2 variant and
 * stopLoading2 work on the single loadingDialog2 field.
 */
package apps.adapter;

import android.content.Context;
import android.view.View;

import apps.common.AppsCacheManager;
import apps.database.entity.AudioArticle;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsFileDownloader;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsImageFactory;
import apps.utility.AppsLog;
import apps.utility.AppsSynCallback;
import apps.views.AppsLoadingDialog2;
import apps.vo.AppsBaseDTO;

import com.kubility.demo.MP3Recorder;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsBaseUploadAdapter<T> extends AppsBaseAdapter<T> implements MP3Recorder.MP3RecorderListener,AppsLoadingDialog2.AppsLoadingDialog2Listener{

	/**
	 * Created by whichever showLoading2 call runs first and reused after that, so the listener
	 * passed at creation stays bound to the dialog.
	 */
	AppsLoadingDialog2 loadingDialog2;
	/**
	 * Each constructor creates one request per adapter, and uploadFile checks its isLoading state
	 * so that uploads never overlap.
	 */
	public AppsHttpRequest uploadRequest = null;
	protected MP3Recorder recorder = new MP3Recorder();
	/**
	 * Holds the path of the upload most recently started, which the failure branch passes to
	 * uploadAgain.
	 */
	private String currentUploadFilePath = "";
	public AppsBaseUploadAdapter(Context context, int resource,
			int textViewResourceId, List<T> objects) {
		super(context, resource, textViewResourceId, objects);
		
		// Every constructor sets up the request and registers this adapter as the recorder
		// listener, so the MP3Recorder callbacks below reach it.
		uploadRequest = new AppsHttpRequest(context, 60000);
		recorder.setAudioRecorderListener(this);
	}
	
	public AppsBaseUploadAdapter(Context context, int resource,
			int textViewResourceId, List<T> objects, View customView) {
		super(context, resource, textViewResourceId, objects);
		
		uploadRequest = new AppsHttpRequest(context, 60000);
		recorder.setAudioRecorderListener(this);
	}

	public AppsBaseUploadAdapter(Context context, int textViewResourceId,
			List<T> objects) {
		super(context, textViewResourceId, objects);
		uploadRequest = new AppsHttpRequest(context, 60000);
		recorder.setAudioRecorderListener(this);
	}
	
	
	/**
	 * A call made while an upload is still loading is dropped, not queued. uploadKey and doAction
	 * are passed unchanged to whichever hook runs.
	 */
	public void uploadFile(final String filePath,final String uploadKey,final int doAction){
		
		if(!this.uploadRequest.isLoading()){
			
			currentUploadFilePath = filePath;

			Map<String, String> map = new HashMap<String, String>();
			map.put("coverImg", "xxx.png");

			AppsLog.e("-- this.currentUploadFilePath --",this.currentUploadFilePath+" |");

			// Arguments after the listener: action path, form fields, file field name, local file
			// path, and the key "uploadFile" that the listener checks.
			this.uploadRequest.post(new AppsHttpRequest.AppsHttpRequestListener(){

				@Override
				public void httpRequestDidFinish(AppsHttpRequest httpRequest, String action,
						String result,final String key) {
					
					String json = AppsCommonUtil.replaceCallback(result, "null");
					
					// Replies tagged with any other key are ignored.
					if(key.equals("uploadFile")){
						
						AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
							
							@Override
							public Object callback() {

								// Parses the normalized JSON into a status map before the decision
								// step below.
								Map<String, Object> returnValue = AppsBaseDTO.filterStatusResponse(json);
								return returnValue;
							}
						}, new AppsSynCallback.ForegroundCallback() {
							
							@SuppressWarnings("unchecked")
							@Override
							public void callback(Object obj) {

								// Success needs a non-null map, a non-null "status" and a status
								// of 1. For example, status 1 with uploadPath "a/b.png" leads to
								// uploadDidSuccess("a/b.png", ...), while status 0, a null map or
								// an exception in the try block leads to uploadAgain.
								boolean isSuccess = false;
								String imagePath = "";
								
								try {

									if(obj != null){
										
										Map<String, Object> map = (Map<String, Object>) obj;
										
										if(map.get("status") != null){
											
											Integer status = AppsCommonUtil.objToInt(map.get("status"));
											imagePath = AppsCommonUtil.objToString(map.get("uploadPath"));
											
											if(status == 1)
												isSuccess = true;
										}
	
									}

								} catch (Exception e) {
									
									e.printStackTrace();
								}

								if(isSuccess){
									
									uploadDidSuccess(imagePath,uploadKey,doAction);
								}
								else
								{
									// Passes the path stored when the upload started instead of
									// the filePath parameter.
									uploadAgain(currentUploadFilePath,uploadKey,doAction);
								}
							}
						});
					}
				}

				// A failed request calls neither hook.
				@Override
				public void httpRequestDidFail(AppsHttpRequest httpRequest, String action,
						String key) {
					
				}
			}, "file/updateimg.action", map, "coverImg", filePath, "uploadFile");
		}
	}
	
	/**
	 * Override point; it receives the server's uploadPath, not the local file path.
	 */
	public void uploadDidSuccess(String apiReturnPath,String key,int doAction){
		
	}
	/**
	 * Override point for a failed or rejected upload; it receives the local file path.
	 */
	public void uploadAgain(String filePath,String key,int doAction){
		
	}
	
	//======================================== AudioRecorderListener ==========================
	@Override
	public void audioRecorderDidPlayFinish(MP3Recorder _recorder) {
		// Only logs the end of playback.
		AppsLog.e("AppsBaseUPloadAdapter","播放完");
	}

	/**
	 * Volume changes are ignored.
	 */
	@Override
	public void audioRecorderDidChangeVolumn(MP3Recorder _recorder,
			int volumnValue) {
		
	}
	
	//========================================下载语音，播放===================================
	public boolean startDownloadAudio(String audioLink){
		
		// Returns true when a download thread was started and false when a finished cached file
		// was found and handed to the play hook instead.
		boolean isSuccess = true;
		// The local save path is built from the last segment of the link, so two links that end in
		// the same name share one save path.
		String fileName = AppsCommonUtil.abstractLastFix(audioLink);
		String savedPath = AppsImageFactory.getInstance().getSavePath(this.context, fileName);
		
		AppsLog.e("startDownloadAudio",savedPath+" | "+audioLink);

		//==================检查本地缓存
		Map<String ,Object> map = new HashMap<String, Object>();
		// The cache lookup matches on the link and a finished flag together.
		map.put("cloudUrl", audioLink);
		map.put("isFinished", true);
		Object cacheObj = AppsCacheManager.defaultManager().fromCache(this.context, AudioArticle.class, map);
		if(cacheObj != null){
			AudioArticle article = (AudioArticle)cacheObj;
			
			// A cached record counts only when it is finished and its local file still exists.
			// Otherwise the method falls through to a fresh download.
			if(article.isFinished()){
				final String locaUrl = article.getLocalUrl();
				File file = new File(locaUrl);
				
				if(file != null && file.exists()){
					
						AppsLog.e("无需下载,读取缓存",article.getLocalUrl()+" |");
						// The false flag tells the hook that the file came from the cache. The
						// path passed is the computed savedPath, not article.getLocalUrl().
						playWhenDownloadDidFinish(savedPath,false);
						isSuccess = false;
						return isSuccess;
				}
			}

		}
		
		// The listener saves progress as AudioArticle records. Init saves an unfinished record
		// with both URLs, update saves only the counts, finish saves a finished record, and fail
		// saves an empty one.
		final AppsFileDownloader downloader = new AppsFileDownloader(context, audioLink, savedPath,new AppsFileDownloader.AppsFileDownloaderListener() {
			
			@Override
			public void fileDownloaderDidInit(AppsFileDownloader downloader,String downloadPath,String savePath,int total,int current) {
				AppsLog.e("fileDownloaderDidInit", "开始下载："+total);
				
				AudioArticle article = new AudioArticle(); 
				article.setCloudUrl(downloadPath);
				article.setLocalUrl(savePath);
				article.setFinished(false);
				article.setTotal(total);
				article.setCurrent(current);
				AppsCacheManager.defaultManager().saveOrUpdateAudioArticle(context,article);
			}
			
			@Override
			public void fileDownloaderDidUpdate(AppsFileDownloader downloader,
					int total, int current) {
				AppsLog.e("fileDownloaderDidUpdate", current+" / "+total);
				
				
				// This record carries only total and current, with no URLs.
				AudioArticle article = new AudioArticle();
				article.setTotal(total);
				article.setCurrent(current);
				AppsCacheManager.defaultManager().saveOrUpdateAudioArticle(context, article);
			}
			
			@Override
			public void fileDownloaderDidFinish(AppsFileDownloader downloader,
					String downloadPath,String savePath,int total, int current) {
				// The dialog is closed on finish and on fail. The cancel callback does not close
				// it because cancelling starts from the dialog.
				stopLoading2();
				AppsLog.e("fileDownloaderDidInit", "下载完成："+savePath+" : "+downloader.isDownloading());
				
				// The play hook runs only if the downloader still reports itself downloading at
				// this point. In either case the finished record below is saved.
				if(downloader.isDownloading()){
					
					playWhenDownloadDidFinish(savePath,true);
				}
				
				AudioArticle article = new AudioArticle(); 
				article.setCloudUrl(downloadPath);
				article.setLocalUrl(savePath);
				article.setFinished(true);
				article.setTotal(total);
				article.setCurrent(current);
				AppsCacheManager.defaultManager().saveOrUpdateAudioArticle(context,article);
			}
			
			@Override
			public void fileDownloaderDidFail(AppsFileDownloader downloader) {
				stopLoading2();
				AppsLog.e("fileDownloaderDidInit", "下载失败");
				
				//保存数据库操作
				AudioArticle article = new AudioArticle(); 
				// On failure a record with empty URLs and zero counts is saved before
				// voiceDownloadDidFail is called.
				article.setCloudUrl("");
				article.setLocalUrl("");
				article.setFinished(false);
				article.setTotal(0);
				article.setCurrent(0);
				AppsCacheManager.defaultManager().saveOrUpdateAudioArticle(context,article);
				
				voiceDownloadDidFail();
			}
			
			@Override
			public void fileDownloaderDidCancel(AppsFileDownloader downloader) {
				AppsLog.e("fileDownloaderDidInit", "取消下载");
			}
		});
		
		// Cancelling the dialog cancels this download only if this call created the dialog; a
		// dialog that already exists keeps its first listener.
		this.showLoading2(this.context, "下载中", new AppsLoadingDialog2.AppsLoadingDialog2Listener() {
			
			@Override
			public void onCancelLoadingDialog2() {
				downloader.cancelDownload();
			}
		});

		// Called on the calling thread before the download thread starts.
		downloader.checkPath();
		
		// startDownload runs on a separate thread, so this method returns true before the file has
		// arrived.
		Thread downloadThread = new Thread(){

			@Override
			public void run() {
				
				downloader.startDownload();
				// This Thread was built without a Runnable, so super.run() does nothing more.
				super.run();
			}

		};
		downloadThread.start();
		
		return isSuccess;
	}
	/**
	 * Override point called with the file path and whether it came from the downloader (true) or
	 * the cache (false).
	 */
	public void playWhenDownloadDidFinish(String savePath,boolean isFormDownloader){
		
	}
	/**
	 * Override point called after a failed download has been recorded.
	 */
	public void voiceDownloadDidFail(){
		
	}
	
	//================================================加载对话框==========================
	@Override
	public void showLoading2(Context context, String msg) {

		// On first use the dialog is created with this adapter as its listener.
		if(this.loadingDialog2 == null)
		{
			loadingDialog2 = new AppsLoadingDialog2(context, this);
		}
		
		// While the dialog is showing, repeat calls do nothing, and the message passed in a later
		// call is not shown.
		if(!loadingDialog2.isShowing()){
			
			loadingDialog2.show(msg);
		}
		
	}
	@Override
	public void showLoading2(Context context, String msg, AppsLoadingDialog2.AppsLoadingDialog2Listener listener) {

		if(this.loadingDialog2 == null)
		{
			// The given listener is used only if this call creates the dialog.
			loadingDialog2 = new AppsLoadingDialog2(context, listener);
		}
		
		if(!loadingDialog2.isShowing()){
			
			loadingDialog2.show(msg);
		}
		
	}

	@Override
	public void showLoading2(Context context) {


		if(this.loadingDialog2 == null)
		{
			loadingDialog2 = new AppsLoadingDialog2(context, this);
		}
		
		if(!loadingDialog2.isShowing()){
			
			loadingDialog2.show();
		}
		
	}

	@Override
	public void stopLoading2() {

		// Does nothing until a showLoading2 call has created the dialog.
		if(loadingDialog2 != null && loadingDialog2.isShowing())
			loadingDialog2.cancel();

	}
}
