/*
 * Edits the non-litigation service record attached to one case archive: each resume fetches the
 * saved record until one is found and fills the form, and the save button posts the form back. The
 * form holds a service type chosen on a menu screen, a contract date-time from a wheel picker
 * dialog, two plain dates from date picker dialogs, a description capped at 200 words, and a list
 * of uploaded pictures. A picture comes from a menu screen, then the camera or an album screen, is
 * processed on a worker thread into currentFilePath, and is uploaded; each upload success appends
 * the returned path to the file view. The archive passed in the "detail" extra must be present,
 * because both the load and the save read its id.
 */
package cn.calmerio.shell.ls.activity.usercenter.doctor.assistance;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import apps.activity.base.AppsBrowsePhotoActivity;
import apps.activity.base.AppsRootActivity;
import apps.base.third.photoalbum.PhotoAlbumActivity;
import apps.common.AppsCacheManager;
import apps.common.AppsFilter;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsDateUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsImageFactory;
import apps.utility.AppsLog;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsDatePickerDialog;
import apps.views.AppsFileView;
import apps.views.AppsToast;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.activity.menu.YWMenuActivity;

import com.widget.time.ScreenInfo;
import com.widget.time.WheelMain;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the click listener for the save button and the form's tappable fields, and as the file
 * view's listener for picture taps.
 */
public class YWLawyerCaseLawServiceFeisuActivity extends AppsRootActivity implements View.OnClickListener, AppsFileView.AppsFileViewListener{

	/**
	 * Used only by saveData; loading goes through the inherited httpRequest instead.
	 */
	private AppsHttpRequest actionHttpRequest						= null;
	
	private View rightView;
	
	private TextView typeTextView;
	private TextView contractTimeTextView;
	private EditText descEditText;
	private TextView limitTime1TextView;
	private TextView limitTime2TextView;
	
	private AppsDatePickerDialog datePicker1;
	private AppsDatePickerDialog datePicker2;
	
	private View timePickerView;
	
	private WheelMain wheelMain;
	
	private Button addPicButton;
	private AppsFileView fileView;
	
	/**
	 * Archive read from the "detail" extra; its id is sent as archivesId by both requests. The
	 * local maps in saveData and initDetailData are also named params, so those methods reach this
	 * field as this.params.
	 */
	private AppsArticle params = null;
	
	/**
	 * Null until a load returns a record; onResume keeps reloading while it is null, and once set,
	 * saveData sends its id with the form.
	 */
	private AppsArticle detailArticle = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lawyer_case_law_service_feisu);
		actionHttpRequest = new AppsHttpRequest(this);
		if (getIntent().getExtras() != null) {
			if (getIntent().getExtras().get("detail") != null) {
				params = (AppsArticle) getIntent().getExtras().get("detail");
			}
		}
		super.setNavigationBarTitle("非诉");
		super.initBackListener(false);
		// Kept so onClick can recognise the save button by reference; updateUI makes it visible
		// once a record has loaded.
		rightView = super.initRightListener(false, "保存修改", this);
		initView();
		initData();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Returning from the menu, camera or album screens also triggers onResume, so this check
		// stops a loaded form from being refetched over the user's edits.
		if (detailArticle == null) {
			initDetailData(true);
		}
	}
	
	public void initView() {
		// Each tappable field is registered with this activity as its listener, so onClick
		// dispatches on which view was tapped.
		contractTimeTextView = (TextView) AppsUIFactory.defaultFactory().findTextViewById(this, R.id.contractTimeTextView, this);
		typeTextView = (TextView) AppsUIFactory.defaultFactory().findTextViewById(this, R.id.typeTextView, this);
		limitTime1TextView = (TextView) AppsUIFactory.defaultFactory().findTextViewById(this, R.id.limitTime1TextView, this);
		limitTime2TextView = (TextView) AppsUIFactory.defaultFactory().findTextViewById(this, R.id.limitTime2TextView, this);
		// The description takes no click listener; it is only read on save.
		descEditText = (EditText) AppsUIFactory.defaultFactory().findEditTextById(this, R.id.descEditText);
		
		addPicButton = (Button) AppsUIFactory.defaultFactory().findButtonById(this, R.id.addPicButton, this);
		fileView = (AppsFileView) AppsUIFactory.defaultFactory().findViewById(this, R.id.fileView);
		fileView.setListener(this);
	}
	
	public void initData() {
		
	}

	@Override
	public void onClick(View v) {
		// Views are told apart by reference, which is why the fields are kept from initView.
		if (v == addPicButton) {

			Intent intent = new Intent(this, YWMenuActivity.class);
			// Menu type 2 returns under request code 2, where index 0 opens the camera and index 1
			// the album screen.
			intent.putExtra("type", 2);
			intent.putExtra("title", "选择操作");
			startActivityForResult(intent, 2);
			
		} else if (v == rightView) {
			// Only a description of more than 200 words blocks the save; an empty one passes
			// straight to saveData.
			String content = descEditText.getText().toString();
			boolean checked = false;
			if (!AppsCommonUtil.stringIsEmpty(content)) {
				if (AppsCommonUtil.getWordCount(content) > 200) {
					checked = true;
				}
			}
			if (checked) {
				AppsToast.toast(this, "服务内容不能超过200个字");
			} else {
				saveData();
			}
		} else if (v == typeTextView) {

			Intent intent = new Intent(this, YWMenuActivity.class);
			// Request code 32 maps the returned index 0, 1 or 2 to one of the three type labels in
			// onActivityResult.
			intent.putExtra("type", 32);
			intent.putExtra("title", "服务类型");
			startActivityForResult(intent, 32);
			
		} else if (v == contractTimeTextView) {
			
			LayoutInflater inflater = LayoutInflater.from(this);
			ScreenInfo screenInfo = new ScreenInfo(this);
			// A fresh picker view and wheel are built on every tap, so no state carries over
			// between dialogs.
			timePickerView = inflater.inflate(R.layout.view_base_timepicker, null);
			
			wheelMain = new WheelMain(timePickerView, true);
			wheelMain.screenheight = screenInfo.getHeight();
			// Reads the field's own text back; an empty or unparsable value makes the wheel open
			// on the current moment.
			Date date = AppsDateUtil.getDateFromString(contractTimeTextView.getText().toString(), "yyyy-MM-dd HH:mm");
			if (date == null) {
				date = new Date();
			}
			int year = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "yyyy"));
			// The month is passed zero-based, so an "M" value of 3 reaches the wheel as 2.
			int month = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "M"))-1;
			int day = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "d"));
			int hour = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "H"));
			int min = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "m"));
			wheelMain.initDateTimePicker(year, month, day, hour, min);
			new AlertDialog.Builder(this).setTitle("选择时间").setView(timePickerView)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The wheel yields unpadded "yyyy-M-d H:m" text, which is reparsed and
					// rewritten padded as "yyyy-MM-dd HH:mm", the format the next tap parses.
					String time = AppsDateUtil.getStringFromDate(AppsDateUtil.getDateFromString(wheelMain.getTime(), "yyyy-M-d H:m"), "yyyy-MM-dd HH:mm");
					contractTimeTextView.setText(time);
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
			
		} else if (v == limitTime1TextView) {
			showDialog1();
		} else if (v == limitTime2TextView) {
			showDialog2();
		}
	}

    /**
     * Last dates picked in the two date dialogs, as "yyyy-MM-dd". updateUI fills only the text
     * views, so these stay empty and the dialogs open on today until the user picks a date.
     */
    private String currentTime1						= "";
    private String currentTime2						= "";
    
    public void showDialog1() {
		if (!AppsCommonUtil.stringIsEmpty(currentTime1)) {
			Calendar mycalendar=Calendar.getInstance();
			Date date = AppsDateUtil.getDateFromString(currentTime1, "yyyy-MM-dd");
			mycalendar.setTime(date);
			// Calendar months are zero-based, matching what the date dialog takes, so no
			// adjustment is needed here.
			datePicker1 = new AppsDatePickerDialog(this,dateListener1,mycalendar.get(Calendar.YEAR), mycalendar.get(Calendar.MONTH),mycalendar.get(Calendar.DAY_OF_MONTH));
		} else {
			datePicker1 = new AppsDatePickerDialog(this,dateListener1,Calendar.getInstance().get(Calendar.YEAR),Calendar.getInstance().get(Calendar.MONTH),Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		}
		datePicker1.show();
    }
    
    public void showDialog2() {
    	if (!AppsCommonUtil.stringIsEmpty(currentTime2)) {
			Calendar mycalendar = Calendar.getInstance();
			Date date = AppsDateUtil.getDateFromString(currentTime2, "yyyy-MM-dd");
			mycalendar.setTime(date);
			datePicker2 = new AppsDatePickerDialog(this,dateListener2,mycalendar.get(Calendar.YEAR), mycalendar.get(Calendar.MONTH),mycalendar.get(Calendar.DAY_OF_MONTH));
		} else {
			datePicker2 = new AppsDatePickerDialog(this,dateListener2,Calendar.getInstance().get(Calendar.YEAR),Calendar.getInstance().get(Calendar.MONTH),Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		}
		datePicker2.show();
    }
    
    private DatePickerDialog.OnDateSetListener dateListener1 = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) { //修改日期时间 保存日期
           
        	// The dialog's month is zero-based, so it is shifted up by one, and month and day are
        	// zero-padded: month index 2 with day 5 gives the suffix "-03-05".
        	String time = String.valueOf(year)+"-"+((month+1)<10?"0"+(month+1):(month+1))+"-"+((dayOfMonth<10)?"0"+dayOfMonth:dayOfMonth);
        	currentTime1 = time;
        	limitTime1TextView.setText(currentTime1);
        	
        }
    };
    
    private DatePickerDialog.OnDateSetListener dateListener2 = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) { //修改日期时间 保存日期
           
        	String time = String.valueOf(year)+"-"+((month+1)<10?"0"+(month+1):(month+1))+"-"+((dayOfMonth<10)?"0"+dayOfMonth:dayOfMonth);
        	currentTime2 = time;
        	limitTime2TextView.setText(currentTime2);
        	
        }
    };
	
	public void saveData() {
		showLoading2(this, "保存中...");
		Map<String, String> params = new HashMap<String, String>();
		// A save made after a record loads carries that record's id; a first save has none.
		if (detailArticle != null) {
			params.put("id",detailArticle.getId());
		}
		params.put("archivesId", this.params.getId());
		params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
		params.put("date", contractTimeTextView.getText().toString());
		// The displayed label is turned back into a request value by AppsFilter.unfeisuType, while
		// updateUI fills the label through filterFeisuType.
		params.put("type", AppsFilter.unfeisuType(typeTextView.getText().toString()));
		params.put("pic", fileView.getPics());
		params.put("content", descEditText.getText().toString());
		params.put("serviceDate", limitTime1TextView.getText().toString());
		params.put("serviceOverDate", limitTime2TextView.getText().toString());
		// The same litigationType is sent by initDetailData, so save and load address the same
		// kind of record.
		params.put("litigationType", "1");
		boolean haveData = false;
		// haveData becomes true when any single field is non-empty, and it is sent as costType1
		// "1"; an entirely blank form sends "0".
		if (!AppsCommonUtil.stringIsEmpty(AppsFilter.unfeisuType(typeTextView.getText().toString()))
				||!AppsCommonUtil.stringIsEmpty(contractTimeTextView.getText().toString())
				||!AppsCommonUtil.stringIsEmpty(limitTime1TextView.getText().toString())
				||!AppsCommonUtil.stringIsEmpty(limitTime2TextView.getText().toString())
				||!AppsCommonUtil.stringIsEmpty(descEditText.getText().toString())
				||!AppsCommonUtil.stringIsEmpty(fileView.getPics())
				) {
			haveData = true;
		}
		params.put("costType1", (haveData)?"1":"0");
		// The response is parsed off the main thread by AppsArticle.toPageList, and the result is
		// checked on the main thread.
		actionHttpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
			
			@Override
			public void httpRequestDidFinish(AppsHttpRequest request, String action,
					String responseData, String key) {
				final String json = responseData;
				AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
					
					@Override
					public Object callback() {
						Map<String, Object> article = AppsArticle.toPageList(json);
						return article;
					}
				}, new AppsSynCallback.ForegroundCallback() {
					
					@Override
					public void callback(Object obj) {
						try {
							if (obj != null) {
								@SuppressWarnings("unchecked")
								Map<String, Object> article = (Map<String, Object>)obj;
								if (article != null) {
									Map<String, Object> objDic = (Map<String, Object>)article.get("obj");
									AppsArticle status = (AppsArticle) article.get("article");
									// A status of 1 means success; the silent reload that follows
									// stores the saved record in detailArticle, so later saves
									// send its id.
									if (AppsCommonUtil.objToInt(status.getStatus()) == 1) {
										showAlert("保存成功");
										// The case screen reloads its stage labels on this result.
										setResult(RESULT_OK);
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
						} catch (Exception e) {
							e.printStackTrace();
							showAlert("保存失败，请重试");
						}
						// Placed after the try block so the spinner stops on success, on every
						// failure branch and after an exception.
						stopLoading2();
					}
				});
			}
			
			@Override
			public void httpRequestDidFail(AppsHttpRequest request, String action,
					String key) {
				stopLoading2();
				// A network failure only shows a toast; the form keeps its contents for another
				// attempt.
				AppsToast.toast(YWLawyerCaseLawServiceFeisuActivity.this, 0, "操作失败，请检查网络");
			}
		}, "archives/mcreateLawyerServer.action", params, "archives/mcreateLawyerServer.action");
	}
	
	/**
	 * show controls the spinner: onResume passes true, while the reload after a save passes false
	 * because saveData already manages its own spinner.
	 */
	public void initDetailData(final boolean show) {
		if (show) {
			showLoading2(this, false);
		}
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("userId",AppsSessionCenter.getCurrentMemberId(this));
		params.put("litigationType","1");
		params.put("archivesId",this.params.getId());
		
		// Loads through the inherited httpRequest, not actionHttpRequest.
		httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {

			@Override
			public void httpRequestDidFinish(AppsHttpRequest request,
					String action, String responseData, String key) {
				String json = responseData;
				// save is true, so the raw response is cached under the request's absolute URL.
				parseJson(show, request.absoluteUrl, json, true);
			}

			@Override
			public void httpRequestDidFail(AppsHttpRequest request,
					String action, String key) {
				if (show) {
					stopLoading2();
				}
				// Any failure to load is reported through showBackAlert.
				showBackAlert("加载失败");
			}
		}, "archives/getLawyerService.action", params, "archives/getLawyerService.action");
	}
	
	public void parseJson(final boolean show, final String url, final String json, final boolean save) {
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
			
			@Override
			public Object callback() {
				Map<String, Object> article = AppsArticle.toPageList(json);
				return article;
			}
		}, new AppsSynCallback.ForegroundCallback() {
			
			@Override
			public void callback(Object obj) {
				// A null parse result skips every branch below, but the spinner is still stopped.
				if (obj != null) {
					try {
						if (save) {
							// Caching runs as its own background task with no foreground step, so
							// the form is filled without waiting for it.
							AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
								
								@Override
								public Object callback() {
									AppsCacheManager.defaultManager().save(YWLawyerCaseLawServiceFeisuActivity.this, url, "", json, 1);
									return null;
								}
							}, null);
						}
						@SuppressWarnings("unchecked")
						Map<String, Object> article = (Map<String, Object>)obj;
						if (article != null) {
							Map<String, Object> objDic = (Map<String, Object>)article.get("obj");
							AppsArticle status = (AppsArticle) article.get("article");
							if (AppsCommonUtil.objToInt(status.getStatus()) == 1) {
								// A successful status with no article leaves the form empty and
								// detailArticle null, so the next onResume fetches again.
								if (objDic.get("article") != null) {
									AppsArticle detail = (AppsArticle) objDic.get("article");
									updateUI(detail);
								}
							} else {
								showBackAlert("加载失败");
							}
						} else {
							showBackAlert("加载失败");
						}
					} catch (Exception e) {
						e.printStackTrace();
						showBackAlert("加载失败");
					}
				}
				if (show) {
					stopLoading2();
				}
			}
		});
	}
	
	/**
	 * Fills every form field from the loaded record and remembers it as detailArticle; a null
	 * record changes nothing.
	 */
	public void updateUI(AppsArticle detail) {
		if (detail != null) {
			detailArticle = detail;
			rightView.setVisibility(View.VISIBLE);
			String pics = detail.getPic();
			String type = AppsFilter.filterFeisuType(detail.getType());
			String date = detail.getDate();
			String serviceDate = detail.getServiceDate();
			String serviceOverDate = detail.getServiceOverDate();
			String content = detail.getContent();
			
			fileView.setPics(pics);
			typeTextView.setText(type);
			contractTimeTextView.setText(date);
			limitTime1TextView.setText(serviceDate);
			limitTime2TextView.setText(serviceOverDate);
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
		// Only RESULT_OK results are handled; a cancelled menu, camera or album screen leaves the
		// form unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == 2) {
				// The menu screens return the chosen row as an "index" extra, which is unboxed in
				// the comparisons below.
				Integer index = (Integer) data.getExtras().get("index");
				if (index == 0) {
					// The 160 by 160 arguments are passed along, but doTakePhoto and
					// doSelectPhoto2 do not read them.
					doTakePhoto(160, 160);
				} else if (index == 1) {
					doSelectPhoto2(160, 160);
				}
			} else if (requestCode == 3) {
				Integer index = (Integer) data.getExtras().get("index");
				if (index == 0) {
					doTakePhoto(160, 160);
				} else if (index == 1) {
					doSelectPhoto2(160, 160);
				}
			} else if (requestCode == 31) {
				// Code 31 comes from fileViewDidSelect: index 0 opens the remembered picture for
				// browsing, 1 copies its path, and 2 removes it by its remembered position.
				Integer index = (Integer) data.getExtras().get("index");
				if (index == 0) {
					if (!AppsCommonUtil.stringIsEmpty(currentSelectedFilePic)) {
						String urls = currentSelectedFilePic;
						Intent intent = new Intent(this, AppsBrowsePhotoActivity.class);
						intent.putExtra("urls", urls);
						startActivity(intent);
					}
				} else if (index == 1) {
					ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
					clip.setText(currentSelectedFilePic); // 复制  
				} else if (index == 2) {
					fileView.removePic(currentSelectedFileIndex);
				}
			} else if (requestCode == 32) {
				Integer index = (Integer) data.getExtras().get("index");
				if (index == 0) {
					typeTextView.setText("咨询及文书服务");
				} else if (index == 1) {
					typeTextView.setText("专项法律服务");
				} else if (index == 2) {
					typeTextView.setText("其他非诉讼法律业务");
				}
			} else {
				Toast.makeText(getApplicationContext(), "333", Toast.LENGTH_SHORT).show();
				// The remaining codes, 111 from the camera, 222 from the system picker and 333
				// from the album screen, are processed by startSolve.
				startSolve(requestCode, data);
			}
		}
	}
	
	@Override
	public void didSelectImage(Bitmap bitmap, String localPath) {
		AppsLog.e("====", localPath+" |");
		// The inherited uploadFile sends the processed file; on success uploadDidSuccess receives
		// the stored path.
		uploadFile(localPath, "0", "");
	}

	@Override
	public void uploadDidSuccess(String uploadPath, String key) {
		String photoLink = uploadPath;
		// Appending here means a picture appears in the form only after its upload has succeeded.
		fileView.addPic(photoLink);
	}
	
	@Override
	public void doSelectPhoto(int width, int height) { //相册
		try {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, 222);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void doSelectPhoto2(int width, int height) { //相册
		try {
			// The album screen returns the chosen file path as a "url" extra under code 333.
			Intent intent = new Intent(this, PhotoAlbumActivity.class);
	        startActivityForResult(intent, 333);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean willSendPhoto									= true;
	/**
	 * Path of the picture to upload: set before the camera launches, then replaced by the
	 * compressed copy during processing.
	 */
	private String currentFilePath									= "";
	@Override
	public void doTakePhoto(int width, int height) { //拍照
		try {
			String strPath = AppsImageFactory.getInstance().getSavePath(this, AppsDateUtil.timeStampString()+".jpg");
			currentFilePath = strPath;
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File myCaptureFile = new File(strPath);
			// Passing a file URI as EXTRA_OUTPUT makes the camera write the full image to
			// currentFilePath.
			Uri uri = Uri.fromFile(myCaptureFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri); // 保存到原图
			intent.putExtra("android.intent.extra.sizeLimit",512);
			intent.putExtra("android.intent.extra.videoQuality",1);
			startActivityForResult(intent, 111);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Decodes and compresses the returned image on a worker thread, then hands currentFilePath to
	 * didSelectImage on the main thread. A non-null message object marks that an image was
	 * decoded; otherwise nothing is uploaded.
	 */
	public void startSolve(final int requestCode, final Intent data) {
		willSendPhoto = true;
		showLoading2(this, "图片处理中...");
		// Created on the calling thread, the main thread here, so handleMessage and the upload it
		// starts run there.
		final Handler handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 555) {
					stopLoading2();
					final Object obj = msg.obj;
					Handler delayHandler = new Handler();
					// A zero delay queues the upload as a separate main-thread task after the
					// spinner is stopped.
					delayHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if (obj != null) {
								didSelectImage(null, currentFilePath);
							}
						}
					}, 0);
				} else if (msg.what == 666) {
					stopLoading2();
					final Object obj = msg.obj;
					Handler delayHandler = new Handler();
					delayHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if (obj != null) {
								didSelectImage(null, currentFilePath);
							}
						}
					}, 0);
				}
			}
		};
		if (requestCode == 111) { //相机返回
			new Thread() {
				
				@Override
				public void run() {
					Bitmap bitmap = solveBitmap();
					Object result = null;
					if (bitmap != null) {
						// The empty string is only a non-null marker; the upload reads the path
						// from currentFilePath.
						result = "";
						if (bitmap.isRecycled() == false) {
							// Once the compressed file is written, only its path is needed, so the
							// bitmap's memory is released.
							bitmap.recycle();
							System.gc();
						}
					}
					Message msg = new Message();
					msg.what = 555;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			}.start();
		} else if (requestCode == 222) { //相册返回
			new Thread() {
				
				@Override
				public void run() {
					Bitmap bitmap = null;
					Object result = null;
					// result is set only once an image has been decoded.
					if (data != null && data.getData() != null) {
						// The "_data" column gives the file path behind the returned URI; when the
						// query returns no cursor, the image is decoded from the URI and saved as
						// a compressed copy instead.
						Cursor cursor = YWLawyerCaseLawServiceFeisuActivity.this.getContentResolver().query(data.getData(), null, null, null, null);
						if (cursor != null) {
							try {
								// A missing row or column throws inside the try, leaving bitmap
								// null so no upload follows.
								cursor.moveToFirst();
								String photopathString = cursor.getString(cursor.getColumnIndex("_data"));
								currentFilePath = photopathString;
								bitmap = BitmapFactory.decodeFile(photopathString);
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								cursor.close();
							}
				            AppsLog.e("==-=-=-=-", bitmap+" || "+currentFilePath);
						} else {
							try {
								bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
				            	saveBitmap(bitmap);
				            	AppsLog.e("==-=-=-=-", bitmap+" || "+currentFilePath);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (bitmap != null) {
							result = "";
							if (bitmap.isRecycled() == false) {
								bitmap.recycle();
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
		} else if (requestCode == 333) { //自定义相册返回
			new Thread() {
				
				@Override
				public void run() {
					Object result = null;
					String url = data.getExtras().getString("url");
					AppsLog.e("===url===", url+" |");
					if (!AppsCommonUtil.stringIsEmpty(url)) {
						// The bare path from the album screen is turned into a file URI for the
						// inherited decodeUriAsBitmap.
						String IMAGE_FILE_LOCATION1 = "file:///"+url;
						Uri uri = Uri.parse(IMAGE_FILE_LOCATION1);
						Bitmap image = decodeUriAsBitmap(uri);
						image = solveBitmap2(image);
						if (image != null) {
							result = "";
							if (image.isRecycled() == false) {
								image.recycle();
								System.gc();
							}
						}
					}
					Message msg = new Message();
					// Shares code 555 with the camera branch, since both are handled the same way.
					msg.what = 555;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			}.start();
		}
	}
	
	/**
	 * Scales the camera file within 320 by 480, then points currentFilePath at the compressed
	 * copy; a failed scale keeps the original path and returns null.
	 */
	public Bitmap solveBitmap() {
		Bitmap temp = AppsCommonUtil.scalePicture(currentFilePath, 320, 480);
		if (temp != null) {
			currentFilePath = AppsCommonUtil.compressImageAndSave(this, temp);
		}
		return temp;
	}
	
	/**
	 * Compresses an already decoded bitmap and repoints currentFilePath; null input leaves the
	 * path unchanged.
	 */
	public Bitmap solveBitmap2(Bitmap temp) {
		if (temp != null) {
			currentFilePath = AppsCommonUtil.compressImageAndSave(this, temp);
		}
		return temp;
	}
	
	public void saveBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			currentFilePath = AppsCommonUtil.compressImageAndSave(this, bitmap);
		}
	}
	
	/**
	 * Takes the image from the intent's data URI or, when there is none, from the "data" bitmap
	 * extra, compresses it and returns it; any failure returns null.
	 */
	public Bitmap saveBitmap(Intent data) {
		if (data != null) {
			Uri mImageCaptureUri = data.getData();
			if (mImageCaptureUri != null) {
				try {
					Bitmap image = MediaStore.Images.Media.getBitmap(this.getContentResolver(), mImageCaptureUri);
					if (image != null) {
						currentFilePath = AppsCommonUtil.compressImageAndSave(this, image);
					}
					return image;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Bundle extras = data.getExtras();
				if (extras != null) {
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
	
	/**
	 * Picture and position tapped in the file view, kept for the code 31 menu result.
	 */
	private String currentSelectedFilePic = "";
	private int currentSelectedFileIndex = -1;
	@Override
	public void fileViewDidSelect(AppsFileView fileView, String pic, int index) {
		currentSelectedFilePic = pic;
		currentSelectedFileIndex = index;
		Intent intent = new Intent(this, YWMenuActivity.class);
		intent.putExtra("type", 31);
		intent.putExtra("title", "选择操作");
		startActivityForResult(intent, 31);
	}
	
}
