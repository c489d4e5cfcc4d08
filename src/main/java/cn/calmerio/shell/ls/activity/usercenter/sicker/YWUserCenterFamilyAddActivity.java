/*
 * Shows a form for creating or editing one family member's profile (name, sex, age, birthday,
 * height, weight, blood type, notes and photo) and sends it to the server. When the launching
 * intent carries a "detail" article, the form is prefilled and saved through the update action;
 * otherwise the create action is used until a save succeeds. Photos come from the camera, the
 * system picker or an in-app album. Each result is processed on a worker thread and handed back
 * through a Handler to didSelectImage, which uploads it; the returned link is kept in
 * currentPhotoLink for the next submit. currentFilePath is shared by the photo launch, the worker
 * thread and the upload step, and on back the last submitted values go to the caller as "detail".
 */
package cn.calmerio.shell.ls.activity.usercenter.sicker;

import android.app.Activity;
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.activity.base.AppsBrowsePhotoActivity;
import apps.activity.base.AppsRootActivity;
import apps.base.third.photoalbum.PhotoAlbumActivity;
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
 * 用户中心--成员管理添加页
 */
public class YWUserCenterFamilyAddActivity extends AppsRootActivity implements
		View.OnClickListener {

	private EditText heightEditText;
	private EditText weightEditText;
	private TextView bloodTextView;
	private EditText nameEditText;
	private EditText ageEditText;
	private TextView birthdayEditText;
	private EditText descEditText;
	private Button submitButton;
	private Button maleButton;
	private Button femaleButton;
	private RelativeLayout birthdayLayout;
	private RelativeLayout recordLayout;
	private AppsCacheImageView uploadImageView;
	private RelativeLayout uploadLayout;
	private RelativeLayout bloodTypeLayout;
	/**
	 * Snapshot of the form built on each submit; once set, onBackPressed returns it to the caller
	 * instead of a plain back.
	 */
	private AppsArticle resultArticle = null;

	/**
	 * Record passed in for editing, or the newly created record once the server returns its id;
	 * the health record list needs it, and its id is sent on update.
	 */
	private AppsArticle detailArticle = null;

	/**
	 * Selects the update action over create, and the wording of the title and the result messages.
	 */
	private boolean isEditing = false;
	private boolean isMale = true;

	/**
	 * Server link of the member's photo, sent as "pic"; stays empty until one comes from
	 * detailArticle or an upload succeeds.
	 */
	private String currentPhotoLink = "";

	/**
	 * Created in initView on today's date and recreated in initData on the stored birthday.
	 */
	private AppsDatePickerDialog datePickerDialog;

	// 时间选择器监听器
	private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker datePicker, int year, int month,
				int dayOfMonth) {
			// The picker's month is zero-based, so it is shifted by one, and month and day below
			// 10 get a leading zero: month index 2 and day 7 give "-03-07", the yyyy-MM-dd form
			// that initData parses back.
			birthdayEditText.setText(new StringBuilder().append(year)
					.append("-")
					.append((month + 1) < 10 ? "0" + (month + 1) : (month + 1))
					.append("-")
					.append((dayOfMonth < 10) ? ("0" + dayOfMonth) : dayOfMonth)
					.toString());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_usercenter_family_add);
		// Only a non-null "detail" extra turns on edit mode; without it isEditing stays false and
		// the form starts empty.
		if (getIntent().getExtras() != null) {
			if (getIntent().getExtras().get("detail") != null) {
				detailArticle = (AppsArticle) getIntent().getExtras().get(
						"detail");
			}
			if (detailArticle != null) {
				isEditing = true;
			}
		}
		super.setNavigationBarTitle(isEditing ? "修改档案资料" : "添加档案资料");
		super.initBackListener(false);
		// initView must run before initData, which writes into the views it binds and replaces its
		// date picker.
		initView();
		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// 初始化视图
	private void initView() {
		heightEditText = AppsUIFactory.defaultFactory().findEditTextById(this,
				R.id.heightEditText);
		weightEditText = AppsUIFactory.defaultFactory().findEditTextById(this,
				R.id.weightEditText);
		bloodTextView = AppsUIFactory.defaultFactory().findTextViewById(this,
				R.id.bloodTextView);
		nameEditText = AppsUIFactory.defaultFactory().findEditTextById(this,
				R.id.nameEditText);
		ageEditText = AppsUIFactory.defaultFactory().findEditTextById(this,
				R.id.ageEditText);
		birthdayEditText = AppsUIFactory.defaultFactory().findTextViewById(
				this, R.id.birthdayEditText);
		descEditText = AppsUIFactory.defaultFactory().findEditTextById(this,
				R.id.descEditText);
		submitButton = AppsUIFactory.defaultFactory().findButtonById(this,
				R.id.submitButton, this);
		femaleButton = AppsUIFactory.defaultFactory().findButtonById(this,
				R.id.femailButton, this);
		maleButton = AppsUIFactory.defaultFactory().findButtonById(this,
				R.id.maleButton, this);
		birthdayLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(
				this, R.id.birthdayLayout, this);
		recordLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(
				this, R.id.recordLayout, this);
		uploadLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(
				this, R.id.uploadLayout, this);
		bloodTypeLayout = AppsUIFactory.defaultFactory()
				.findRelativeLayoutById(this, R.id.bloodTypeLayout, this);
		uploadImageView = (AppsCacheImageView) AppsUIFactory.defaultFactory()
				.findViewById(this, R.id.uploadImageView, this);
		// Opens on today's date; initData replaces this dialog when a stored birthday is being
		// edited.
		datePickerDialog = new AppsDatePickerDialog(this, dateListener,
				Calendar.getInstance().get(Calendar.YEAR), Calendar
						.getInstance().get(Calendar.MONTH), Calendar
						.getInstance().get(Calendar.DAY_OF_MONTH));
	}

	// 初始化数据
	public void initData() {
		// Nothing to prefill when adding a new member.
		if (detailArticle == null) {
			return;
		}
		String name = detailArticle.getName();
		String birthday = detailArticle.getBirthday();
		String desc = detailArticle.getContent();
		String sex = detailArticle.getSex();
		String pic = detailArticle.getPic();
		String height = detailArticle.getHight();
		String weight = detailArticle.getWeight();
		String bloodType = detailArticle.getBloodType();
		String age = detailArticle.getAge();

		ageEditText.setText(age);
		nameEditText.setText(name);
		birthdayEditText.setText(birthday);
		descEditText.setText(desc);
		heightEditText.setText(height);
		weightEditText.setText(weight);
		bloodTextView.setText(bloodType);

		this.currentPhotoLink = pic;

		uploadImageView.startLoadImage(currentPhotoLink, 0, true);
		Calendar mycalendar = Calendar.getInstance();
		// An empty or unparsable birthday leaves the calendar at today, so the picker then opens
		// on the current date.
		Date date = AppsDateUtil.getDateFromString(birthday, "yyyy-MM-dd");
		if (date != null) {
			mycalendar.setTime(date);
		}

		datePickerDialog = new AppsDatePickerDialog(this, dateListener,
				mycalendar.get(Calendar.YEAR), mycalendar.get(Calendar.MONTH),
				mycalendar.get(Calendar.DAY_OF_MONTH));

		// Sex "1" means female; any other value, including null, counts as male, matching the
		// "0"/"1" that submitRequest sends.
		if (AppsCommonUtil.isEqual(sex, "1")) {
			isMale = false;
		} else {
			isMale = true;
		}
		this.resetMaleButton();
	}

	// 按钮点击监听器
	@Override
	public void onClick(View v) {
		if (v == submitButton) {
			String name = nameEditText.getText().toString();
			birthdayEditText.getText().toString();
			String desc = descEditText.getText().toString();
			String age = ageEditText.getText().toString();
			// Checks run in order and stop at the first failure with a toast. Only name, age and
			// notes are required; the name may have at most 5 and the notes at most 200 as counted
			// by AppsCommonUtil.getWordCount.
			if (AppsCommonUtil.stringIsEmpty(name)) {
				AppsToast.toast(this, "请填写姓名");
			} else if (AppsCommonUtil.getWordCount(name) > 5) {
				AppsToast.toast(this, "姓名不能超过5个字");
			} else if (AppsCommonUtil.stringIsEmpty(age)) {
				AppsToast.toast(this, "请选择年龄");
			} else if (AppsCommonUtil.stringIsEmpty(desc)) {
				AppsToast.toast(this, "请填写备注");
			} else if (AppsCommonUtil.getWordCount(desc) > 200) {
				AppsToast.toast(this, "内容不能超过200个字");
			} else {
				submitRequest();
			}
		} else if (v == maleButton) {
			isMale = true;
			this.resetMaleButton();
		} else if (v == femaleButton) {
			isMale = false;
			this.resetMaleButton();
		} else if (v == birthdayLayout) {
			datePickerDialog.show();
		} else if (v == uploadLayout) {
			Intent intent = new Intent(this, YWMenuActivity.class);
			intent.putExtra("type", 2);
			intent.putExtra("title", "选择操作");
			// Request code 2: the menu returns an "index" that onActivityResult maps to the camera
			// (0) or the album (1).
			this.startActivityForResult(intent, 2);
		} else if (v == uploadImageView) {
			// With a photo already present, tapping it opens the photo viewer; without one it
			// opens the same menu as uploadLayout.
			if (!AppsCommonUtil.stringIsEmpty(currentPhotoLink)) {
				String urls = currentPhotoLink;
				Intent intent = new Intent(this,
						AppsBrowsePhotoActivity.class);
				intent.putExtra("urls", urls);
				this.startActivity(intent);
			} else {
				Intent intent = new Intent(this, YWMenuActivity.class);
				intent.putExtra("type", 2);
				intent.putExtra("title", "选择操作");
				this.startActivityForResult(intent, 2);
			}
		} else if (v == recordLayout) {
			// 健康档案
			if(detailArticle == null){
				// detailArticle exists only when editing or after a create has returned an id, and
				// the record list is opened with it.
				showAlert("请先保存档案资料！");
				return;
			}
			Intent intent = new Intent(this, YWUserCenterFamilyRecordListActivity.class);
			intent.putExtra("detail", detailArticle);
			startActivity(intent);

		} else if (v == bloodTypeLayout) {
			Intent intent = new Intent(this, YWMenuActivity.class);
			intent.putExtra("type", 8);
			intent.putExtra("title", "选择血型");
			// Request code 8: the menu returns the chosen blood type under "key", which is copied
			// into bloodTextView.
			this.startActivityForResult(intent, 8);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored. Codes 2 and 8 come from the menus; the rest go to
		// startSolve, which handles 111 (camera), 222 (system picker) and 333 (album).
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 2) {
				Integer index = (Integer) data.getExtras().get("index");
				if (index == 0) {
					doTakePhoto(160, 160);
				} else if (index == 1) {
					doSelectPhoto2(160, 160);
				}
			} else if (requestCode == 8) {
				String value = data.getExtras().getString("key");
				bloodTextView.setText(value);
			} else {
				this.startSolve(requestCode, data);
			}
		}
	}

	// 重置性别按钮
	public void resetMaleButton() {
		// The selected button gets the first drawable and stops taking clicks, so tapping the
		// current choice again does nothing.
		if (isMale) {
			maleButton.setBackgroundResource(R.drawable.add_chengyuan_button1);
			femaleButton.setBackgroundResource(R.drawable.add_chengyuan_button2);
			maleButton.setClickable(false);
			femaleButton.setClickable(true);
		} else {
			maleButton.setBackgroundResource(R.drawable.add_chengyuan_button2);
			femaleButton.setBackgroundResource(R.drawable.add_chengyuan_button1);
			maleButton.setClickable(true);
			femaleButton.setClickable(false);
		}
	}

	// 添加
	public void submitRequest() {
		// While a request is in flight further taps are ignored; onCancelLoadingDialog2 cancels
		// that request.
		if (!httpRequest.isLoading()) {
			showLoading2(this, "提交中...");
			Map<String, String> params = new HashMap<String, String>();
			params.put("name", nameEditText.getText().toString());
			params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
			params.put("birthday", birthdayEditText.getText().toString());
			params.put("content", descEditText.getText().toString());
			params.put("sex", isMale ? "0" : "1");
			params.put("age", ageEditText.getText().toString());
			// The id is sent only for an existing record, which is also the case where isEditing
			// picks the update action.
			if (detailArticle != null) {
				params.put("id", detailArticle.getId());
			}
			params.put("pic", currentPhotoLink);
			params.put("bloodType", bloodTextView.getText().toString());
			params.put("hight", heightEditText.getText().toString());
			params.put("weight", weightEditText.getText().toString());

			// resultArticle mirrors the params and is set before any response arrives; after a
			// successful create it also receives the new id.
			this.resultArticle = new AppsArticle();
			resultArticle.setName(nameEditText.getText().toString());
			resultArticle.setSex(isMale ? "0" : "1");
			resultArticle.setBirthday(birthdayEditText.getText().toString());
			resultArticle.setContent(descEditText.getText().toString());
			resultArticle.setUserId(AppsSessionCenter
					.getCurrentMemberId(this));
			resultArticle.setPic(currentPhotoLink);
			resultArticle.setHight(heightEditText.getText().toString());
			resultArticle.setWeight(weightEditText.getText().toString());
			resultArticle.setBloodType(bloodTextView.getText().toString());
			resultArticle.setAge(ageEditText.getText().toString());
			if (detailArticle != null) {
				resultArticle.setId(detailArticle.getId());
			}

			// The action string serves both as the action and as the request key. The response is
			// parsed off the main thread by AppsSynCallback, and the result is handled in the
			// foreground callback.
			this.httpRequest
					.post(
							new AppsHttpRequest.AppsHttpRequestListener() {

								@Override
								public void httpRequestDidFinish(
										AppsHttpRequest request, String action,
										String responseData, String key) {
									final String json = responseData;
									AppsSynCallback
											.call(
													new AppsSynCallback.BackgroundCallback() {

														@Override
														public Object callback() {
															// The parsed map carries the status under "article"
															// and, in a nested "obj" map, the saved record under
															// "article".
															Map<String, Object> article = AppsArticle
																	.toPageList(json);
															return article;
														}
													},
													new AppsSynCallback.ForegroundCallback() {

														@Override
														public void callback(
																Object obj) {
															try {
																if (obj != null) {
																	@SuppressWarnings("unchecked")
																	Map<String, Object> result = (Map<String, Object>) obj;
																	AppsArticle article = (AppsArticle) result
																			.get("article");
																	// Status 1 counts as success; anything else, or a
																	// null result, shows the failure toast.
																	if (AppsCommonUtil
																			.objToInt(article
																					.getStatus()) == 1) {
																		// Only a create leaves resultArticle without an id;
																		// the server's id is copied in so the record list
																		// becomes reachable and later saves update this
																		// member.
																		if (AppsCommonUtil
																				.stringIsEmpty(resultArticle
																						.getId())) {
																			@SuppressWarnings("unchecked")
																			Map<String, Object> result2 = (Map<String, Object>) result
																					.get("obj");
																			if (result2
																					.get("article") != null) {
																				AppsArticle savedArticle = (AppsArticle) result2
																						.get("article");
																				resultArticle.setId(savedArticle
																						.getId());
																				detailArticle = resultArticle;
																			}
																		}

																		showAlert(isEditing ? "保存成功"
																				: "添加成功");
																		// saved now: a further save updates this member
																		isEditing = true;
																	} else {
																		AppsToast
																				.toast(
																						YWUserCenterFamilyAddActivity.this,
																						0,
																						(isEditing ? "保存"
																								: "添加")
																								+ "失败，请重试");
																	}
																} else {
																	AppsToast
																			.toast(
																					YWUserCenterFamilyAddActivity.this,
																					0,
																					(isEditing ? "保存"
																							: "添加")
																							+ "失败，请重试");
																}
															} catch (Exception ex) {
																ex
																		.printStackTrace();
															}
															// Outside the try, so the loading dialog closes even
															// when handling the result throws.
															stopLoading2();
														}

													});
								}

								@Override
								public void httpRequestDidFail(
										AppsHttpRequest request, String action,
										String key) {
									stopLoading2();
									AppsToast
											.toast(
													YWUserCenterFamilyAddActivity.this,
													0, "操作失败，请重试");
								}

							},
							isEditing ? "family/mupdate.action"
									: "family/mcreate.action",
							params,
							isEditing ? "family/mupdate.action"
									: "family/mcreate.action");
		}
	}

	/**
	 * Shows a prompt that cannot be cancelled; confirming returns article to the caller as
	 * "detail" with RESULT_OK and finishes.
	 */
	public void showBackResultAlert(String msg, final AppsArticle article) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.prompt);
		builder.setMessage(msg);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = getIntent();
				intent.putExtra("detail", article);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}

		});
		CustomDialog dialog = builder.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	public void onCancelLoadingDialog2() {
		this.httpRequest.cancelRequest();
	}

	/**
	 * Opens the system image picker; its result arrives in onActivityResult under code 222.
	 */
	@Override
	public void doSelectPhoto(int width, int height) {
		try {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			this.startActivityForResult(intent, 222);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the in-app album; its result arrives under code 333 with the chosen file path in
	 * "url".
	 */
	@Override
	public void doSelectPhoto2(int width, int height) {
		try {
			Intent intent = new Intent(this, PhotoAlbumActivity.class);
			this.startActivityForResult(intent, 333);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void doTakePhoto(int width, int height) {
		try {
			// currentFilePath is set before launching so that solveBitmap finds the captured file
			// under code 111; the file name is a timestamp plus ".jpg".
			String strPath = AppsImageFactory.getInstance().getSavePath(this,
					AppsDateUtil.timeStampString() + ".jpg");
			currentFilePath = strPath;
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File myCaptureFile = new File(strPath);
			Uri uri = Uri.fromFile(myCaptureFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 512);
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			this.startActivityForResult(intent, 111);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String currentFilePath = "";
	private boolean willSendPhoto = true;

	/**
	 * Runs the image work for codes 111, 222 and 333 on a new thread. It reports back through a
	 * Handler made here on the main thread, since onActivityResult calls this; the Handler closes
	 * the loading dialog and, when the worker set a non-null result, uploads currentFilePath.
	 */
	public void startSolve(final int requestCode, final Intent data) {
		willSendPhoto = true;
		showLoading2(this, "图片处理中...");
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 555 comes from the camera and album branches, 666 from the system picker, and
				// both are handled alike; a null obj means no image was decoded, so only the
				// dialog closes.
				if (msg.what == 555) {
					stopLoading2();
					final Object obj = msg.obj;
					// The upload is queued as a separate message on the main thread instead of
					// running inside handleMessage.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							if (obj != null) {
								didSelectImage(null, currentFilePath);
							}
						}
					}, 0);
				} else if (msg.what == 666) {
					stopLoading2();
					final Object obj = msg.obj;
					new Handler().postDelayed(new Runnable() {
						public void run() {
							if (obj != null) {
								didSelectImage(null, currentFilePath);
							}
						}
					}, 0);
				}
			}
		};
		if (requestCode == 111) {
			new Thread() {
				@Override
				public void run() {
					Bitmap bitmap = solveBitmap();
					String result = null;
					// The bitmap only shows that decoding worked; the upload uses the file path,
					// and didSelectImage gets a null bitmap, so the bitmap is recycled before the
					// message is sent.
					if (bitmap != null) {
						result = "";
						if (!bitmap.isRecycled()) {
							bitmap.recycle();
							bitmap = null;
							System.gc();
						}
					}
					Message msg = new Message();
					msg.what = 555;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			}.start();
		} else if (requestCode == 222) {
			new Thread() {
				@Override
				public void run() {
					String result = null;
					Bitmap bitmap = null;
					// Without a returned URI the result stays null and nothing is uploaded.
					if (data != null && data.getData() != null) {
						// The result is marked non-null only once an image has been decoded.
						// When the provider returns a cursor, the file path from its DATA column
						// is used as is, without re-compression. Otherwise the image is decoded
						// from the URI and a compressed copy is saved, which sets currentFilePath.
						Cursor cursor = getContentResolver().query(
								data.getData(), null, null, null, null);
						if (cursor != null) {
							try {
								cursor.moveToFirst();
								String photopathString = cursor.getString(cursor
										.getColumnIndex(MediaStore.Images.Media.DATA));
								currentFilePath = photopathString;
								bitmap = BitmapFactory
										.decodeFile(photopathString);
								AppsLog
										.e("==-=-=-=-", bitmap + " || "
												+ currentFilePath);
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								cursor.close();
							}
						} else {
							try {
								bitmap = MediaStore.Images.Media
										.getBitmap(
												getContentResolver(),
												data
														.getData());
								saveBitmap(bitmap);
								AppsLog
										.e("==-=-=-=-", bitmap + " || "
												+ currentFilePath);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (bitmap != null) {
							result = "";
							if (!bitmap.isRecycled()) {
								bitmap.recycle();
								bitmap = null;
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
		} else if (requestCode == 333) {
			// 图片选择器
			new Thread() {
				@Override
				public void run() {
					String result = null;
					String url = data.getExtras().getString("url");
					AppsLog.e("===url===", url + " |");
					if (!AppsCommonUtil.stringIsEmpty(url)) {
						String IMAGE_FILE_LOCATION = url;
						String IMAGE_FILE_LOCATION1 = "file:///"
								+ IMAGE_FILE_LOCATION;// 此处是本地图片路径
						Uri uri = Uri.parse(IMAGE_FILE_LOCATION1);
						Bitmap bitmap = decodeUriAsBitmap(uri);
						bitmap = solveBitmap2(bitmap);
						if (bitmap != null) {
							result = "";
							if (!bitmap.isRecycled()) {
								bitmap.recycle();
								bitmap = null;
								System.gc();
							}
						}
					}
					Message msg = new Message();
					// Reported as 555, like the camera branch.
					msg.what = 555;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			}.start();
		}
	}

	/**
	 * Scales the captured file at currentFilePath with the bounds 320 and 480, then points
	 * currentFilePath at the compressed copy. If scaling yields null, the path is left unchanged
	 * and null is returned.
	 */
	public Bitmap solveBitmap() {
		Bitmap temp = AppsCommonUtil.scalePicture(currentFilePath, 320, 480);
		if (temp != null) {
			currentFilePath = AppsCommonUtil.compressImageAndSave(this, temp);
		}
		return temp;
	}

	/**
	 * Saves a compressed copy of an already decoded bitmap and points currentFilePath at it; a
	 * null bitmap is returned as is.
	 */
	public Bitmap solveBitmap2(Bitmap temp) {
		if (temp != null) {
			currentFilePath = AppsCommonUtil.compressImageAndSave(this, temp);
		}
		return temp;
	}

	/**
	 * Same saving step for a bitmap decoded from a content URI, without returning it.
	 */
	public void saveBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			currentFilePath = AppsCommonUtil.compressImageAndSave(this, bitmap);
		}
	}

	/**
	 * Takes an image from a result intent: from its data URI when present, otherwise from the
	 * "data" bitmap extra, and saves either compressed into currentFilePath. Returns null for a
	 * null intent, missing extras or a decode that throws.
	 */
	public Bitmap saveBitmap(Intent data) {
		if (data != null) {
			Uri mImageCaptureUri = data.getData();
			Bitmap image = null;
			if (mImageCaptureUri != null) {
				try {
					image = MediaStore.Images.Media.getBitmap(
							this.getContentResolver(), mImageCaptureUri);
					if (image != null) {
						currentFilePath = AppsCommonUtil.compressImageAndSave(
								this, image);
					}
					return image;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Bundle extras = data.getExtras();
				if (extras != null) {
					image = extras.getParcelable("data");
					if (image != null) {
						currentFilePath = AppsCommonUtil.compressImageAndSave(
								this, image);
					}
					return image;
				}
			}
		}
		return null;
	}

	/**
	 * Called with a null bitmap and the processed file path; the upload result comes back through
	 * uploadDidSuccess.
	 */
	@Override
	public void didSelectImage(Bitmap bitmap, String localPath) {
		AppsLog.e("====", localPath + " |");
		this.uploadFile(localPath, "0", "");
	}

	/**
	 * Keeps the uploaded link so the next submit sends it as "pic", and shows it in the form.
	 */
	@Override
	public void uploadDidSuccess(String uploadPath, String key) {
		currentPhotoLink = uploadPath;
		uploadImageView.startLoadImage(currentPhotoLink, 0, true);
	}

	/**
	 * resultArticle is set as soon as a submit is sent, so the caller receives the last submitted
	 * values with RESULT_OK; before any submit, back behaves normally.
	 */
	@Override
	public void onBackPressed() {
		if (resultArticle != null) {
			Intent intent = getIntent();
			intent.putExtra("detail", resultArticle);
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else {
			super.onBackPressed();
		}
	}

}
