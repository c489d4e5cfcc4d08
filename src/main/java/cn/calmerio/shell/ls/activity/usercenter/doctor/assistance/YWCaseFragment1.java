/*
 * Collects the party details of a case form: service type, business field and sub-field, the
 * parties and related parties, a free-text description, and a list of attached pictures. Every
 * choice goes through a menu screen started for a result, and onActivityResult branches on the
 * request code to update the matching view. Pictures from the camera or an album are scaled or
 * compressed on a worker thread. A Handler then passes the saved file path to uploadFile, and each
 * uploaded path is added to the file view. The getters read the current view contents back as
 * strings, and they return null or false before the view has been inflated.
 */
package cn.calmerio.shell.ls.activity.usercenter.doctor.assistance;

import android.app.Activity;
import android.content.Context;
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import apps.activity.base.AppsBrowsePhotoActivity;
import apps.activity.base.AppsRootFragment;
import apps.base.third.photoalbum.PhotoAlbumActivity;
import apps.common.AppsFilter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsDateUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsImageFactory;
import apps.utility.AppsLog;
import apps.utility.AppsUIFactory;
import apps.views.AppsFileView;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.activity.menu.YWMenuActivity;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 律师案件代理添加详情信息 fragment1
 */
public class YWCaseFragment1 extends AppsRootFragment implements View.OnClickListener, AppsFileView.AppsFileViewListener, AppsPartyView.AppsPartyViewListener {
	
	private AppsHttpRequest httpRequest = null;
	public AppsArticle channelArticle;
	private AppsArticle detailArticle = null;
	
	/**
	 * Set to true just before any child screen is launched, so that the onResume that follows its
	 * return does not reapply detailArticle over what the user has edited.
	 */
	private boolean willPresent = false;
	/**
	 * Makes onResume apply detailArticle at most once per fragment instance.
	 */
	private boolean load = false;
	
	private Button addPartyButton;
	private Button addReferenceButton;
	private Button addPartyPicButton;
	
	private TextView serverTypeTextView;
	private TextView busType1TextView;
	private TextView busType2TextView;
	private EditText partyDescEditText;
	
	private AppsPartyView danShiRenLayout;
	private AppsPartyView xiangGuanFangLayout;
	private AppsFileView fileView;
	
	private View view = null;
	
	/**
	 * Field code chosen for the first business level, starting at 1; 0 means nothing has been
	 * chosen yet, and in that state a tap on the sub-field view does nothing.
	 */
	private int busType1 = 0;
	
	/**
	 * Path that the picture pipeline works on: the camera target, or the picked file, later
	 * replaced by the compressed copy; didSelectImage uploads whatever path it holds when the
	 * worker finishes.
	 */
	private String currentFilePath = "";
	private boolean willSendPhoto = true;
	
	private String currentSelectedFilePic = "";
	/**
	 * Position of the picture tapped in fileView, used when request 31 returns with the delete
	 * choice; -1 until a picture is tapped.
	 */
	private int currentSelectedFileIndex = -1;

	/**
	 * Row captured by partyViewWillChooseType so that the result of request 35 knows which article
	 * and row view to update.
	 */
	private AppsArticle currentChooseTypeArticle = null;
	private AppsPartyView currentChooseTypePartyView = null;
	private View currentChooseTypeView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		httpRequest = new AppsHttpRequest(getActivity());
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//R.layout.activity_lawyer_case_add_fragment1（布局文件） container:代表Fragment的父容器   savedInstanceState:用于保存 Fragment 状态的 Bundle，有了它，你可以在 Activity 重启的时候恢复 Fragment 的原来的状态。
		view = inflater.inflate(R.layout.activity_lawyer_case_add_fragment1, container, false);
		//初始化视图
		initView(view);
		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		AppsLog.e("----onResume---", "onResume");
		// setDetail can run before onCreateView, when the views are still null and it only stores
		// the article; this reapplies the stored article once the views exist.
		if(willPresent == false && load == false && detailArticle != null)
		{
			load = true;

			setDetail(detailArticle);
		}
		// Reset on every resume, so only the first resume after a launched screen is skipped.
		willPresent = false;
	}
	
	/**
	 * 数据初始化
	 * @param article
	 */
	public void setDetail(AppsArticle article)
	{
		// Stored even when the views are null, so that onResume can apply it later.
		detailArticle = article;
		
		if(detailArticle!= null)
		{
			String serverType = detailArticle.getServerType();
			String busType1 = detailArticle.getBusType1();
			String busType2 = detailArticle.getBusType2();
			
			String partiesUserDetail = detailArticle.getPartiesUserDetail();
			String partiesPic = detailArticle.getPartiesPic();
			String partiesUserInfo = detailArticle.getPartiesUserInfo();
			String aboutUserInfo = detailArticle.getAboutUserInfo();
			
			if(danShiRenLayout!= null &&xiangGuanFangLayout != null)
			{
				// Each list is comma-separated, and each entry is split into at most three parts
				// on "-": "A-139-原告" gives name A, phone 139 and type 原告; in "A-1-x-y" the type
				// becomes "x-y"; an entry with fewer than two hyphens is dropped.
				String[] partiesUserInfoArray = partiesUserInfo.split("[,]");
				String[] aboutUserInfoArray = aboutUserInfo.split("[,]");
				List<AppsArticle> partiesUserInfoList = new ArrayList<AppsArticle>();
				for(int i=0;i<partiesUserInfoArray.length;i++)
				{
					AppsArticle article2 = new AppsArticle();
					String info = partiesUserInfoArray[i];
					String[] info2 = info.split("[-]",3);
					if(info2.length>=3)
					{
						if(info2.length>0) article2.setName(info2[0]);
						if(info2.length>1) article2.setPhone(info2[1]);
						if(info2.length>2) article2.setType(info2[2]);

						partiesUserInfoList.add(article2);   //数据源
					}
				}
				List<AppsArticle> aboutUserInfoList = new ArrayList<AppsArticle>();
				for(int i=0;i<aboutUserInfoArray.length;i++)
				{
					AppsArticle article2 = new AppsArticle();
					String info = aboutUserInfoArray[i];
					String[] info2 = info.split("[-]",3);
					if(info2.length>=3)
					{
						if(info2.length>0) article2.setName(info2[0]);
						if(info2.length>1) article2.setPhone(info2[1]);
						if(info2.length>2) article2.setType(info2[2]);
						//原告、被告、第三人
						//双方主体信息
						aboutUserInfoList.add(article2);
					}
				}
				AppsLog.e("----", partiesUserInfoList+"| "+danShiRenLayout);
				AppsLog.e("----", aboutUserInfoList+"| "+xiangGuanFangLayout);

				//给自定义控件存放数据源
				danShiRenLayout.setDataSource(partiesUserInfoList);
				xiangGuanFangLayout.setDataSource(aboutUserInfoList);
			}
			
			if(serverTypeTextView != null)
			{
				serverTypeTextView.setText(AppsFilter.filterServerType(serverType));
				busType1TextView.setText(AppsFilter.filterBusType1(busType1));
				busType2TextView.setText(AppsFilter.filterBusType2(busType2));
				
				partyDescEditText.setText(partiesUserDetail);
				// Keeps the numeric field code so that the sub-field menu opened later matches the
				// loaded field; a value that cannot be parsed gives 0.
				this.busType1 = AppsCommonUtil.objToInt(busType1, 0);
				
				fileView.setPics(partiesPic);
			}
			
		}
	}
	
	/**
	 * 视图初始化
	 * @param view
	 */
	public void initView(View view)
	{
		addPartyButton = AppsUIFactory.defaultFactory().findButtonById(view, R.id.addPartyButton, this);
		addReferenceButton = AppsUIFactory.defaultFactory().findButtonById(view, R.id.addReferenceButton, this);
		addPartyPicButton = AppsUIFactory.defaultFactory().findButtonById(view, R.id.addPartyPicButton, this);
		
		serverTypeTextView = AppsUIFactory.defaultFactory().findTextViewById(view, R.id.serverTypeTextView, this);
		busType1TextView = AppsUIFactory.defaultFactory().findTextViewById(view, R.id.busType1TextView, this);
		busType2TextView = AppsUIFactory.defaultFactory().findTextViewById(view, R.id.busType2TextView, this);
		partyDescEditText = AppsUIFactory.defaultFactory().findEditTextById(view, R.id.partyDescEditText);
		// Looked up only when not already set, so a second inflation keeps the existing party
		// views and the rows they hold.
		if (danShiRenLayout == null) {
			danShiRenLayout = (AppsPartyView) AppsUIFactory.defaultFactory().findViewById(view, R.id.danShiRenLayout);
		}
		if (xiangGuanFangLayout == null) {
			xiangGuanFangLayout = (AppsPartyView) AppsUIFactory.defaultFactory().findViewById(view, R.id.xiangGuanFangLayout);
		}
		fileView = (AppsFileView) AppsUIFactory.defaultFactory().findViewById(view, R.id.fileView);
		fileView.setListener(this);
		
		danShiRenLayout.setListener(this);
		xiangGuanFangLayout.setListener(this);
	}

	@Override
	public void onClick(View v) {
		//添加单事人信息
		if(v == addPartyButton)
		{
			// A new row starts with single spaces in all three fields, which the party view then
			// renders as a blank entry.
			AppsArticle article = new AppsArticle();
			article.setName(" ");
			article.setPhone(" ");
			article.setType(" ");

			danShiRenLayout.addDataInfo(article);   //给单事人视图添加一条数据
		}
		//添加相关方信息
		else if(v == addReferenceButton)
		{
			AppsArticle article = new AppsArticle();
			article.setName(" ");
			article.setPhone(" ");
			article.setType(" ");

			xiangGuanFangLayout.addDataInfo(article);  //给相关方视图添加一条数据
		}
		//选择文件
		else if(v == addPartyPicButton)
		{
			// Every branch that opens a menu sets willPresent first, so that returning from the
			// menu does not reload the detail data.
			willPresent = true;
			Intent intent = new Intent(getActivity(),YWMenuActivity.class);
			intent.putExtra("type", 2);
			intent.putExtra("title", "选择操作");

			// Started on the host activity with the menu type equal to the request code; by
			// Android's routing the result arrives at the activity's onActivityResult under that
			// code.
			getActivity().startActivityForResult(intent, 2);
		}
		//服务类型
		else if(v == serverTypeTextView)
		{
			willPresent = true;
			Intent intent = new Intent(getActivity(),YWMenuActivity.class);
			intent.putExtra("type", 17);
			intent.putExtra("title", "服务类型");

			getActivity().startActivityForResult(intent, 17);
		}
		//业务领域
		else if(v == busType1TextView)
		{
			willPresent = true;
			Intent intent = new Intent(getActivity(),YWMenuActivity.class);
			intent.putExtra("type", 18);
			intent.putExtra("title", "业务领域");

			getActivity().startActivityForResult(intent, 18);
		}
		
		//业务子领域
		else if(v == busType2TextView && busType1 != 0)
		{
			if(busType1 == 1)
			{
				willPresent = true;
				Intent intent = new Intent(getActivity(),YWMenuActivity.class);
				intent.putExtra("type", 19);
				intent.putExtra("title", "业务领域");

				getActivity().startActivityForResult(intent, 19);
			}
			else if(busType1 == 2)
			{
				willPresent = true;
				Intent intent = new Intent(getActivity(),YWMenuActivity.class);
				intent.putExtra("type", 20);
				intent.putExtra("title", "业务领域");

				getActivity().startActivityForResult(intent, 20);
			}
			else if(busType1 == 3)
			{
				willPresent = true;
				Intent intent = new Intent(getActivity(),YWMenuActivity.class);
				intent.putExtra("type", 21);
				intent.putExtra("title", "业务领域");

				getActivity().startActivityForResult(intent, 21);
			}
			else if(busType1 == 4)
			{
				willPresent = true;
				Intent intent = new Intent(getActivity(),YWMenuActivity.class);
				intent.putExtra("type", 22);
				intent.putExtra("title", "业务领域");

				getActivity().startActivityForResult(intent, 22);
			}
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if(resultCode == Activity.RESULT_OK)
		{
			// Photo-source menu: choice 0 opens the camera (request 111) and choice 1 opens the
			// album screen (request 333); the 160 by 160 sizes are passed along.
			if(requestCode == 2)
			{
				Integer index = (Integer) data.getExtras().get("index");
				if(index == 0)
				{
					doTakePhoto(160,160);
				}
				else if(index == 1)
				{
					doSelectPhoto2(160,160);
				}
			}
			else if(requestCode == 17)  //服务类型
			{
				Integer index = (Integer) data.getExtras().get("index");
				// Menu positions are zero-based and the codes are one-based, so position 0 becomes
				// "1" before it is formatted.
				int index2 = index + 1;
				String serverType = AppsFilter.filterServerType(""+index2); //服务类型接口数据格式
				serverTypeTextView.setText(serverType);
			}
			else if(requestCode == 18)  //业务领域
			{
				Integer index = (Integer) data.getExtras().get("index");
				int index2 = index + 1;
				busType1 = index2;
				String busType = AppsFilter.filterBusType1(""+index2);  //业务领域接口数据格式
				busType1TextView.setText(busType);
				// Clears the sub-field because its menu and its code range depend on the field
				// just chosen.
				busType2TextView.setText("");
			}
			else if(requestCode == 19)  //业务子领域
			{
				Integer index = (Integer) data.getExtras().get("index");
				int index2 = index + 1;
				String busType = AppsFilter.filterBusType2(""+index2);
				busType2TextView.setText(busType);
			}
			else if(requestCode == 20)
			{
				Integer index = (Integer) data.getExtras().get("index");
				// Each sub-field menu maps into one shared code sequence by its own offset:
				// position 0 gives "1" under request 19, "7" under 20, "13" under 21 and "15"
				// under 22.
				int index2 = index + 1 + 6;
				String busType = AppsFilter.filterBusType2(""+index2);
				busType2TextView.setText(busType);
			}
			else if(requestCode == 21)
			{
				Integer index = (Integer) data.getExtras().get("index");
				int index2 = index + 1 + 6 +6;
				String busType = AppsFilter.filterBusType2(""+index2);
				busType2TextView.setText(busType);
			}
			else if(requestCode == 22)
			{
				Integer index = (Integer) data.getExtras().get("index");
				int index2 = index + 1 + 6 +6 +2;
				String busType = AppsFilter.filterBusType2(""+index2);
				busType2TextView.setText(busType);
			}
			//单事人 父选框
			else if(requestCode == 35)
			{
				Integer index = (Integer) data.getExtras().get("index");
				// Sets the party type of the row captured in partyViewWillChooseType and redraws
				// only that row.
				if(index == 0)
				{
					currentChooseTypeArticle.setType("原告");
					currentChooseTypePartyView.renderSingleUI(currentChooseTypeView, currentChooseTypeArticle);
				}
				else if(index == 1)
				{
					currentChooseTypeArticle.setType("被告");
					currentChooseTypePartyView.renderSingleUI(currentChooseTypeView, currentChooseTypeArticle);
				}
				else if(index == 2)
				{
					currentChooseTypeArticle.setType("第三人");
					currentChooseTypePartyView.renderSingleUI(currentChooseTypeView, currentChooseTypeArticle);
				}
			}
			//文件 父选框
			else if(requestCode == 31)
			{
				Integer index = (Integer) data.getExtras().get("index");
				if(index == 0)  //如果选中查看
				{
					// Viewing opens the photo browser with the tapped picture's path as "urls";
					// nothing happens when no picture path has been recorded.
					if(!AppsCommonUtil.stringIsEmpty(currentSelectedFilePic))
					{
						willPresent = true;
						
						String urls = currentSelectedFilePic;
						
						Intent intent = new Intent(getActivity(), AppsBrowsePhotoActivity.class);
						intent.putExtra("urls", urls);   //传值
						startActivity(intent);
					}
				}
				else if(index == 1) //如果选中复制
				{
					ClipboardManager clip = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
					clip.setText(currentSelectedFilePic);
				}
				else if(index == 2) //如果选中删除
				{
					// Removes by the index recorded in fileViewDidSelect, not by path.
					fileView.removePic(currentSelectedFileIndex);
				}
			}
			else //拍照或相册返回，处理图片
			{
				// Any other OK result is taken as a picture source; startSolve acts only on 111,
				// 222 and 333 and ignores other codes.
				startSolve(requestCode,data);
			}
		}
	}

	/**
	 * 选择图片回调
	 */
	@Override
	public void didSelectImage(Bitmap bitmap, String localPath) {
		
		AppsLog.e("====", localPath+" |");
		//上传图片
		uploadFile(localPath, "0", "");
	}

	@Override
	public void uploadDidSuccess(String uploadPath, String key) {
		
		String photoLink = uploadPath;
		// Called with the uploaded path, which becomes a new picture entry whose value
		// getPartiesPic returns later.
		fileView.addPic(photoLink);
	}

	/**
	 * 从手机相册选取图片
	 * 
	 * @param width
	 * @param height
	 */
	@Override
	public void doSelectPhoto(int width, int height) {
		try {
			willPresent = true;
			
			// 调用系统图库
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			// The system picker returns under request 222, which startSolve resolves to a file
			// path through the "_data" column.
			getActivity().startActivityForResult(intent, 222);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void doSelectPhoto2(int width, int height) {
		try {
			willPresent = true;
			Intent intent = new Intent(getActivity(),PhotoAlbumActivity.class);
			// The album screen returns under request 333 with the chosen file path in the "url"
			// extra.
			getActivity().startActivityForResult(intent, 333);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void doTakePhoto(int width, int height) {
		try {
			// A timestamped file name keeps each capture separate; the path is stored before
			// launch because the camera writes to it and solveBitmap reads it back under request
			// 111.
			String strPath = AppsImageFactory.getInstance().getSavePath(getActivity(),AppsDateUtil.timeStampString()+ ".jpg");
			currentFilePath = strPath;
			willPresent = true;
			// 调用系统相机
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File myCaptureFile = new File(strPath);
			Uri uri = Uri.fromFile(myCaptureFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 512);
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			getActivity().startActivityForResult(intent, 111);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 从摄像头或者相册获取图片，处理图片，压缩处理
	 * @param requestCode
	 * @param data
	 */
	public  void startSolve(final int requestCode, final Intent data)
	{
		// Starts the picture pipeline: a loading indicator is shown, one worker thread per source
		// prepares currentFilePath, and the Handler below stops the indicator and uploads.
		willSendPhoto = true;
		
		((YWLawyerCaseAddActivity)getActivity()).showLoading2(getActivity(), "图片处理中...");   //进度条
		
		// Created on the thread that calls startSolve, which is the main thread when called from
		// onActivityResult, so handleMessage can touch the activity and the views.
		final Handler handler = new Handler()   //句柄
		{
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 555)
				{
					((YWLawyerCaseAddActivity)getActivity()).stopLoading2();
					
					final Object obj = msg.obj;
					
					// A non-null obj is the success marker set by the worker; a null obj still
					// stops the indicator but uploads nothing.
					Handler h = new Handler();
					h.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(obj != null)
							{
								didSelectImage(null, currentFilePath);  //回调方法传值
							}
						}
					}, 0);
				} else if(msg.what == 666)
				{
					((YWLawyerCaseAddActivity)getActivity()).stopLoading2();
					
					final Object obj = msg.obj;
					
					Handler h = new Handler();
					h.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(obj != null)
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
			new Thread() {
				public void run() {
					
					// Scales the camera file down to 320 by 480 and replaces currentFilePath with
					// the compressed copy.
					Bitmap bitmap = solveBitmap();
	
					Object obj = null;
					if (bitmap != null) {
						// Only the file on disk is needed for upload, so the bitmap is freed right
						// after it has been saved.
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
			}.start();
		} else if (requestCode == 222) {
			new Thread() {
				public void run() {
					Bitmap bitmap = null;
					Object obj = null;
					if (data != null && data.getData() != null) {
						
						// The path is read from the content row's "_data" column; if the query
						// gives no cursor, the bitmap is loaded from the Uri and saved so that a
						// file path exists.
						Cursor cursor = getActivity().getContentResolver().query(data.getData(),null, null,null, null);
						if (cursor != null) {
							try {
							cursor.moveToFirst();
	 
							String photopathString = cursor.getString(cursor.getColumnIndex("_data"));
							
							// On the cursor path the original file is uploaded as found, with no
							// compression.
							currentFilePath = photopathString;
							
							bitmap = BitmapFactory.decodeFile(photopathString);
							
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								cursor.close();
							}
							AppsLog.e("==-=-=-=-", bitmap+" || "+currentFilePath);
						}
						else
						{
							try {
								bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), data.getData());
								saveBitmap(bitmap);
								AppsLog.e("==-=-=-=-", bitmap+" || "+currentFilePath);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						if (bitmap != null) {
							obj = "";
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
			}.start();

		}
		else if (requestCode == 333) {
			new Thread() {
				public void run() {
					
					Bitmap bitmap = null;
					Object obj = null;
					String url = data.getExtras().getString("url");
					AppsLog.e("===url===", url+" |");
					if(!AppsCommonUtil.stringIsEmpty(url))
					{
						// The album returns a plain filesystem path, so it is turned into a file
						// Uri, decoded through the content resolver and saved compressed.
						String IMAGE_FILE_LOCATION1 = "file:///"+url;
						Uri uri = Uri.parse(IMAGE_FILE_LOCATION1);

						bitmap = decodeUriAsBitmap(uri);
						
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
			}.start();

		}
		
	}
	
	/**
	 * Returns null when the stream cannot be opened or decoded; the stream is closed in every
	 * case.
	 */
	public Bitmap decodeUriAsBitmap(Uri uri){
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
	 * Returns null when the source file cannot be scaled, and then currentFilePath keeps the
	 * original path.
	 */
	public Bitmap solveBitmap() {

		Bitmap temp = AppsCommonUtil.scalePicture(currentFilePath, 320, 480);
		if (temp != null) {
			currentFilePath = AppsCommonUtil.compressImageAndSave(getActivity(), temp);
		}

		return temp;
	}
	/**
	 * 压缩保存
	 * @param temp
	 * @return
	 */
	public Bitmap solveBitmap2(Bitmap temp) {

		if (temp != null) {
			currentFilePath = AppsCommonUtil.compressImageAndSave(getActivity(), temp);
		}

		return temp;
	}
	public void saveBitmap(Bitmap bitmap)
	{
		if (bitmap != null) {
			currentFilePath = AppsCommonUtil.compressImageAndSave(getActivity(), bitmap);
		}
	}
	/**
	 * 从 Intent 解析图片并压缩保存
	 * @param data
	 * @return
	 */
	public Bitmap saveBitmap(Intent data)
	{
		if (data != null) {
			Uri mImageCaptureUri = data.getData();
			Bitmap image = null;
			
			if (mImageCaptureUri != null)
			{
				try
				{
	 
					image = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), mImageCaptureUri);
					if (image != null) {
						currentFilePath = AppsCommonUtil.compressImageAndSave(getActivity(), image);
					}
					return image;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else 
			{
				Bundle extras = data.getExtras();
				if (extras != null) {
					image = extras.getParcelable("data");
					if (image != null) {
						currentFilePath = AppsCommonUtil.compressImageAndSave(getActivity(), image);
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
		willPresent = true;
		Intent intent = new Intent(getActivity(),YWMenuActivity.class);
		intent.putExtra("type", 31);
		intent.putExtra("title", "选择操作");

		getActivity().startActivityForResult(intent, 31);
	}

	/**
	 * The getters return the displayed text, not a numeric code.
	 */
	public String getServerType()
	{
		return serverTypeTextView == null ? null : serverTypeTextView.getText().toString();
	}
	public String getBusType1()
	{
		return busType1TextView == null ? null : busType1TextView.getText().toString();
	}
	public String getBusType2()
	{
		return busType2TextView == null ? null : busType2TextView.getText().toString();
	}
	public String getPartiesUserDetail()
	{
		return partyDescEditText == null ? null : partyDescEditText.getText().toString();
	}
	public String getPartiesPic()
	{
		return fileView == null ? null : fileView.getPics();
	}
	public String getPartiesUserInfo()
	{
		return danShiRenLayout == null ? null : danShiRenLayout.getValues();
	}
	/**
	 * Reports false until the party view exists; otherwise the answer comes from the party view
	 * itself.
	 */
	public boolean haveData()
	{
		return danShiRenLayout == null ? false : danShiRenLayout.haveData();
	}
	public String getAboutUserInfo()
	{
		return xiangGuanFangLayout == null ? null : xiangGuanFangLayout.getValues();
	}
	

	@Override
	public void partyViewWillDelete(AppsPartyView partyView, View view,AppsArticle article, int index) {
		if(partyView == danShiRenLayout)
		{
			danShiRenLayout.removeDataInfo((Integer) view.getTag());
		}
		else if(partyView == xiangGuanFangLayout)
		{
			xiangGuanFangLayout.removeDataInfo((Integer) view.getTag());
		}
	}
	
	@Override
	public void partyViewWillChooseType(AppsPartyView partyView, View view,AppsArticle article, int index) {
		
		currentChooseTypeArticle = article;
		currentChooseTypePartyView = partyView;
		currentChooseTypeView = view;
		
		willPresent = true;
		Intent intent = new Intent(getActivity(),YWMenuActivity.class);
		intent.putExtra("type", 35);
		intent.putExtra("title", "诉讼类型");

		getActivity().startActivityForResult(intent, 35);
	}

	/**
	 * Delegates to the party view with no null check, so it must be called after onCreateView.
	 */
	public String getOnePartyUser()
	{
		return danShiRenLayout.getOnePartyUser();
	}
}
