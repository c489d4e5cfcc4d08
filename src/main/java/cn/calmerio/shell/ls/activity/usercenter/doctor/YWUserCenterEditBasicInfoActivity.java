/*
 * Lets the signed-in member view and edit their basic profile and save it to the server. onCreate
 * adds a save button to the navigation bar, initView binds the views and wires clicks to onClick,
 * and initData fills them from the cached user record. Clicks open picker screens with
 * startActivityForResult, and onActivityResult writes each choice back into the views and cityId.
 * A photo is taken or picked, uploaded, and its path stored in currentPhotoLink. Saving runs
 * submitButtonAction's checks, then submit posts the form and refreshes the cached user data on
 * success.
 */
package cn.calmerio.shell.ls.activity.usercenter.doctor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.activity.base.AppsRootActivity;
import apps.common.AppsFilter;
import apps.common.AppsSenderQueue;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsLog;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsCacheImageView;
import apps.views.AppsToast;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.activity.doctor.sicker.YWDoctorCityListActivity;
import cn.calmerio.shell.ls.activity.doctor.sicker.YWDoctorDepartmentListActivity;
import cn.calmerio.shell.ls.activity.menu.YWMenuActivity;

import java.util.HashMap;
import java.util.Map;

public class YWUserCenterEditBasicInfoActivity extends AppsRootActivity implements View.OnClickListener {
	private RelativeLayout photoLayout;
	private EditText nameEditText;
	private EditText phoneEditText;
	private LinearLayout departmentLayout;
	private LinearLayout cityLayout;
	private TextView sexTextView;
	private TextView departmentTextView;
	private TextView cityTextView;
	private EditText jobEditText;
	private EditText hosEditText;
	private EditText placeEditText;
	/**
	 * Save button returned by initRightListener; onClick compares against it to route taps to
	 * submitButtonAction.
	 */
	private View rightLayout;
	private AppsCacheImageView photoImageView;
	/**
	 * Photo path sent as "pic"; comes from the cached profile or a finished upload, and must be
	 * non-empty before saving is allowed.
	 */
	private String currentPhotoLink;
	/**
	 * City id posted on save, kept apart from the city name shown in cityTextView; the two are set
	 * together from the profile or from the city picker.
	 */
	private String cityId = "";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_usercenter_edit_basic_info);
        super.initBackListener(false);
        this.rightLayout = super.initRightListener(false, "保存", this);
        super.setNavigationBarTitle("基本资料");
        this.initView();
        this.initData();
    }
    
    
    
    public void initData() {
    	// Reads the cached record for the current member id; when none is cached the views stay
    	// empty and the checks in submitButtonAction will stop a save.
    	AppsArticle user = AppsSenderQueue.getInstance().getUserInfo(AppsSessionCenter.getCurrentMemberId(this));
    	if (user != null) {
        	String memberId = user.getId();
        	String name = user.getName();
        	String sex = AppsFilter.filterSex(user.getSex()); 
        	String phone = user.getPhone();
        	String photoLink = user.getPic();
        	String job = user.getJob();
        	String hos = user.getHospitaName();
        	String city = user.getCityName();
        	this.cityId = user.getCityId();
        	// The department id is turned into display text here, and submit turns that text back
        	// into an id, so the two filters must map both ways.
        	String department = AppsFilter.filterDepartmentByDepartmentId(user.getDepartmentId());
        	String place = user.getHospitaName();
        	
        	// The stored hospital name fills both placeEditText and hosEditText; submit posts only
        	// placeEditText's value as "hospitaName".
        	this.placeEditText.setText(place);
        	this.currentPhotoLink = photoLink;
        	this.nameEditText.setText(name);
        	this.sexTextView.setText(sex);
        	this.phoneEditText.setText(phone);
        	this.photoImageView.startLoadImageByRoundWidth(photoLink, 0, true, null, 0.5f, memberId);
        	this.jobEditText.setText(job);
        	this.cityTextView.setText(city);
        	this.departmentTextView.setText(department);
        	this.hosEditText.setText(hos);
        	
    	}
    }
    
    
    public void initView() {
    	// The factory calls that take this as the last argument also register the activity as
    	// click listener, which is how photoLayout, departmentLayout and cityLayout reach onClick.
    	this.photoLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.photoLayout, this);
    	
    	this.photoImageView = (AppsCacheImageView)AppsUIFactory.defaultFactory().findViewById(this, R.id.photoImageView);
    	
    	
    	this.phoneEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.phoneEditText);
    	this.nameEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.nameEditText);
    	this.departmentLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.departmentLayout, this);
    	this.cityLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.cityLayout, this);
    	this.sexTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.sexTextView);
    	
    	this.departmentTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.departmentTextView);
    	this.cityTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.cityTextView);
    	this.jobEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.jobEditText);
    	this.hosEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.hosEditText);
    	this.placeEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.placeEditText);
    	
    	
    	
    	// The sex text view is bound without a listener, so it is registered here to open the sex
    	// picker.
    	this.sexTextView.setOnClickListener(this);
    }
    
    
    public void submitButtonAction() {
    	String name = this.nameEditText.getText().toString();
    	String phone = this.phoneEditText.getText().toString();
    	String sex = this.sexTextView.getText().toString();
    	String department = this.departmentTextView.getText().toString();
    	String job = this.jobEditText.getText().toString();
    	String hospitaName = this.hosEditText.getText().toString();
    	String city = this.cityTextView.getText().toString();
    	String place = this.placeEditText.getText().toString();
    	
    	// Checks run in order and only the first failure shows a toast; for example an
    	// 11-character name passes the empty check but is stopped by the word-count limit of 10.
    	if (AppsCommonUtil.stringIsEmpty(this.currentPhotoLink)) {
    		AppsToast.toast(this, "请上传你的真实头像");
    	} else if (AppsCommonUtil.stringIsEmpty(name)) {
    		AppsToast.toast(this, "请填写真实姓名");
    	} else if (AppsCommonUtil.getWordCount(name) > 10) {
    		AppsToast.toast(this, "姓名不能超过10个字");
    	} else if (AppsCommonUtil.stringIsEmpty(phone)) {
    		AppsToast.toast(this, "请填写电话号码");
    	} else if (AppsCommonUtil.stringIsEmpty(sex)) {
    		AppsToast.toast(this, "请选择性别");
    	} else if (AppsCommonUtil.stringIsEmpty(department)) {
    		AppsToast.toast(this, "请选择专长");
    	} else if (AppsCommonUtil.stringIsEmpty(place)) {
    		AppsToast.toast(this, "请填写所在事务所");
    	} else if (AppsCommonUtil.stringIsEmpty(city)) {
    		AppsToast.toast(this, "请选择所在城市");
    	} else {
    		this.submit();
    	}
    	
    }
    
    
    public void submit() {
    	// While a request is in flight further saves are ignored, so repeated taps cannot post
    	// twice.
    	if (!this.httpRequest.isLoading()) {
        	super.showLoading2(this, "提交中...");
			Map<String, String> prms = new HashMap<String, String>();
			prms.put("id", AppsSessionCenter.getCurrentMemberId(this));
			prms.put("name", this.nameEditText.getText().toString());
			// The shown sex text is converted back into the server's value; any text the filter
			// doesn't know is sent as whatever unfilterSex returns.
			prms.put("sex", AppsFilter.unfilterSex(this.sexTextView.getText().toString()));
			prms.put("phone", this.phoneEditText.getText().toString());
			prms.put("pic", this.currentPhotoLink);
			prms.put("departmentId", AppsFilter.filterDepartmentIdByDepartment(this.departmentTextView.getText().toString()));
			prms.put("job", this.jobEditText.getText().toString());
			prms.put("cityId", this.cityId);
			prms.put("hospitaName", this.placeEditText.getText().toString());
			this.httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
				@Override
				public void httpRequestDidFinish(AppsHttpRequest httpRequest, String action, final String response,
						String cacheKey) {
					final String json = response;
					// The response is parsed on a background thread, and the result is handled in
					// the foreground callback where views and toasts can be used.
					AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {

						@Override
						public Object callback() {
							Map<String, Object> info = AppsArticle.toPageList(json);
							return info;
						}

					}, new AppsSynCallback.ForegroundCallback() {

						@Override
						public void callback(Object result) {
							try {
								if (result != null) {
									Map<String, Object> map = (Map<String, Object>) result;
									if (map != null) {
										AppsArticle article = (AppsArticle)map.get("article");
										// A missing "article" entry throws here; the catch below
										// swallows it, so no toast appears but the loading dialog
										// is still closed.
										int status = AppsCommonUtil.objToInt(article.getStatus());
										if (status == 1) {
											AppsToast.toast(YWUserCenterEditBasicInfoActivity.this, 0, "保存成功");
											// On success the cached user data for this member is
											// reloaded so later reads, such as initData, see the
											// saved values.
											AppsSenderQueue.getInstance().initUserData(
													AppsSessionCenter.getCurrentMemberId(YWUserCenterEditBasicInfoActivity.this.getApplicationContext()), true, null);
										} else {
											AppsToast.toast(YWUserCenterEditBasicInfoActivity.this, 0, "保存失败，请重试");
										}
									} else {
										AppsToast.toast(YWUserCenterEditBasicInfoActivity.this, 0, "保存失败，请重试");
									}
								} else {
									AppsToast.toast(YWUserCenterEditBasicInfoActivity.this, 0, "保存失败，请重试");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}							
							// Placed after the try/catch so the loading dialog closes on every
							// path through the foreground callback.
							YWUserCenterEditBasicInfoActivity.this.stopLoading2();
						}
					});
				}

				@Override
				public void httpRequestDidFail(AppsHttpRequest httpRequest, String action, String key) {
					// A failed request closes the loading dialog and shows a retry toast, leaving
					// the form as entered.
					YWUserCenterEditBasicInfoActivity.this.stopLoading2();
					AppsToast.toast(YWUserCenterEditBasicInfoActivity.this, 0, "操作失败，请重试");
				}

			}, "user/mupdate.action", prms, "user/mupdate.action");
    	}
    }
    
    @Override
	public void onCancelLoadingDialog2() {
		this.httpRequest.cancelRequest();
	}
	
    
    
	@Override
	public void onClick(View v) {
		// Disables the tapped view for 1000 ms to absorb double taps before opening a screen or
		// saving.
		AppsCommonUtil.disableViewForAWhile(v, 1000);
		if (v == this.photoLayout) {
			Intent intent = new Intent(this, YWMenuActivity.class);
			intent.putExtra("type", 2);
			intent.putExtra("title", "选择操作");
			// Request code 1 is the photo action menu; codes 4, 5 and 6 below are city, sex and
			// department, and onActivityResult branches on the same numbers.
			this.startActivityForResult(intent, 1);
		} else if (v == this.departmentLayout) {
			Intent intent = new Intent(this.getApplicationContext(), YWDoctorDepartmentListActivity.class);
			intent.putExtra("showAll", false);
			this.startActivityForResult(intent, 6);
			
		} else if (v == this.cityLayout) {
			Intent intent = new Intent(this.getApplicationContext(), YWDoctorCityListActivity.class);
			intent.putExtra("showNearby", false);
			this.startActivityForResult(intent, 4);
			
		} else if (v == this.rightLayout) {
			this.submitButtonAction();
		} else if (v == this.sexTextView) {
			Intent intent = new Intent(this, YWMenuActivity.class);
			intent.putExtra("type", 5);
			intent.putExtra("title", "选择性别");
			this.startActivityForResult(intent, 5);
		}
	}
    
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Cancelled or failed pickers leave every field unchanged.
    	if (resultCode == RESULT_OK) {
    		if (requestCode == 1) {
    			// The menu returns the chosen row as "index": 0 takes a new photo and 1 picks an
    			// existing one, both at 160 by 160.
    			Integer index = (Integer)data.getExtras().get("index");
    			if (index == 0) {
    				super.doTakePhoto(160, 160);
    			} else if (index == 1) {
    				super.doSelectPhoto2(160, 160);
    			}
    		} else if (requestCode == 4) {
    			String valueStr = data.getExtras().getString("valueStr");
    			String value = data.getExtras().getString("value");
    			// Updating cityId and the displayed name together keeps the posted id matching the
    			// text the user sees.
    			this.cityId = value;
    			this.cityTextView.setText(valueStr);
    		} else if (requestCode == 5) {
    			// The sex picker returns its label under "key", which submit later converts with
    			// unfilterSex.
    			String key = data.getExtras().getString("key");
    			this.sexTextView.setText(key);
    		} else if (requestCode == 6) {
    			String valueStr = data.getExtras().getString("valueStr");
    			// Only the department text is stored; submit derives departmentId from it when
    			// saving.
    			this.departmentTextView.setText(valueStr);
    		}
    	}
    }
    
    
	
	@Override
	public void didSelectImage(Bitmap bm, String uri) {
		AppsLog.e("====", uri + " |");
		// Starts the upload of the chosen image; currentPhotoLink changes only when
		// uploadDidSuccess runs.
		this.uploadFile(uri, "0", "");
	}
	
	@Override
	public void uploadDidSuccess(String uploadPath, String key) {
		String relPath = uploadPath;
		// The uploaded path is taken as the new photo link, and this is the value submit posts as
		// "pic".
		this.currentPhotoLink = relPath;
		// Reloads the image view from the new path so the shown photo matches what will be
		// submitted.
		this.photoImageView.startLoadImage(this.currentPhotoLink, 0, true, true);
	}

}
