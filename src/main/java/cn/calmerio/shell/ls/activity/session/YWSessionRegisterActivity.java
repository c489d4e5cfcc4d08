/*
 * Runs the account registration screen for three roles: patient (type 2), doctor (type 1) and the
 * role behind the third button (type 5). It reads the launch extras, binds the views, pre-fills
 * data from a third-party login, then clicks one role button to set which sections show.
 * Registering validates the fields, posts them to user/mcreate.action, writes the session through
 * AppsSessionCenter and opens a home screen. When loginType is "1" the user also gets an SMS code,
 * with a 60-second resend countdown. Photo picking goes through a menu activity, the camera or
 * gallery, and a background thread; the fields uploadType, currentFilePath and willSendPhoto carry
 * state between these steps.
 */
package cn.calmerio.shell.ls.activity.session;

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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.activity.base.AppsRootActivity;
import apps.common.AppsActivityManager;
import apps.common.AppsFilter;
import apps.common.AppsSenderQueue;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsDateUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsImageFactory;
import apps.utility.AppsLocalConfig;
import apps.utility.AppsLog;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsCacheImageView;
import apps.views.AppsToast;
import apps.views.CustomDialog;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.activity.YWMainDoctorActivity;
import cn.calmerio.shell.ls.activity.YWMainManagerActivity;
import cn.calmerio.shell.ls.activity.YWMainSickerActivity;
import cn.calmerio.shell.ls.activity.doctor.sicker.YWDoctorCityListActivity;
import cn.calmerio.shell.ls.activity.doctor.sicker.YWDoctorDepartmentListActivity;
import cn.calmerio.shell.ls.activity.menu.YWMenuActivity;
import cn.calmerio.shell.ls.activity.usercenter.setting.YWUserCenterStatementActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class YWSessionRegisterActivity extends AppsRootActivity implements View.OnClickListener {
	
	private EditText codeEditText;
	private EditText passwordEditText;
	private EditText phoneEditText;
	private EditText nameEditText;
	private EditText inviteCodeEditText;
	private Button registerButton;
	/**
	 * Kept apart from the inherited httpRequest, so an SMS code request and a registration post
	 * can each be checked for loading and cancelled on their own.
	 */
	private AppsHttpRequest codeHttpRequest = null;
	
	private AppsArticle initArticle = null;
	/**
	 * Sent as openId. It is first set from the detail article's getId in onCreate and then
	 * replaced by getOpenid in initData.
	 */
	private String openID = "";
	/**
	 * "1" means a phone-number account with SMS code and password. Any other value hides those
	 * fields and sends an empty password.
	 */
	private String loginType = "";
	private TextView sexTextView;
	private Button sickerButton;
	private Button doctorButton;
	private Button detectiveButton;
	private Button tickButton;
	private Button statementButton;
	
	private LinearLayout phoneLayout;
	private LinearLayout positionLayout;
	private LinearLayout bankLayout;
	private RelativeLayout photoLayout;
	private RelativeLayout uploadLayout1;
	private RelativeLayout uploadLayout2;
	private RelativeLayout cityLayout;
	private RelativeLayout departmentLayout;
	private RelativeLayout placeLayout;
	private LinearLayout certificationLayout;
	private LinearLayout detailLayout;
	private AppsCacheImageView photoImageView;
	private AppsCacheImageView uploadImageView1;
	private AppsCacheImageView uploadImageView2;
	/**
	 * Filled by uploadDidSuccess, according to uploadType. Each link stays null until its upload
	 * succeeds, and is then sent as pic, certCard or idCard.
	 */
	private String currentPhotoLink;
	private String currentUploadLink1;
	private String currentUploadLink2;
	private TextView departmentTextView;
	private TextView cityTextView;
	/**
	 * City id returned by the city picker (request 4) and sent as cityId for types 1 and 5. The
	 * visible city name is kept separately in cityTextView.
	 */
	private String cityId = "";
	/**
	 * Selects which slot a finished upload fills: 0 the avatar, 1 the first upload view
	 * (certCard), 2 the second (idCard). It is set in onActivityResult before the camera or
	 * gallery opens.
	 */
	private int uploadType = 0;
	
	private EditText jobEditText;
	private EditText hosEditText;
	
	private TextView beforeNameTextView;
	private LinearLayout regPhoneLayout;
	private EditText regPhoneEditText;
	private EditText placeEditText;
	private Button requestCodeButton;
	
	/**
	 * Role code that is sent to the server and steers both validation and routing. The role
	 * buttons set it to 2, 1 or 5.
	 */
	private int type = 2;
	/**
	 * Agreement checkbox state. It starts checked and is flipped by tickButton; submitRegister
	 * refuses to continue while it is false.
	 */
	private boolean tick = true;
	
	private EditText bankNoEditText;
	private EditText bankNameEditText;
	private EditText bankPeopleEditText;
	private EditText bankWhereEditText;
	
	private EditText descEditText;
	private EditText resultEditText;
	private EditText awardEditText;
	private EditText educationEditText;
	
	private EditText phonePriceEditText;
	private EditText talkPriceEditText;
	private EditText certCardEditText;
	private EditText idCardEditText;
	/**
	 * Set when the screen was opened from the splash screen. Back navigation and a finished
	 * patient registration then open the patient home screen themselves.
	 */
	private boolean isFromSplash = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_session_register);
		
		codeHttpRequest = new AppsHttpRequest(this);
		
		// The explicit casts below throw ClassCastException if an extra of the wrong type arrives
		// under one of these keys.
		if (getIntent().getExtras() != null) {
			if (getIntent().getExtras().get("detail") != null) {
				initArticle = (AppsArticle) getIntent().getExtras().get("detail");
				openID = initArticle.getId();
			}
			if (getIntent().getExtras().get("loginType") != null) {
				loginType = (String) getIntent().getExtras().get("loginType");
			}
			if (getIntent().getExtras().get("type") != null) {
				type = (Integer) getIntent().getExtras().get("type");
			}
			if (getIntent().getExtras().get("isFromSplash") != null) {
				isFromSplash = (Boolean) getIntent().getExtras().get("isFromSplash");
			}
		}

		super.initBackListener(false);
		super.setNavigationBarTitle("帐号注册");
		
		// initView must run before initData, because initData writes into the views that initView
		// binds.
		initView();
		initData();
		
		// performClick runs the matching onClick branch, which sets type and section visibility.
		// Any incoming type other than 2 ends up as 1, because the doctor branch assigns 1.
		// Example: type 5 from the intent becomes 1 here.
		if (type == 2) {
			sickerButton.performClick();
		} else {
			doctorButton.performClick();
		}
		
	}
	
	public void initData() {
		
		// Pre-fills name, sex and avatar from a third-party login profile. The profile's avatar
		// link is also what gets sent as pic unless a new photo is uploaded.
		if (initArticle != null) {
			String name = initArticle.getMemberName();
			String sex = initArticle.getSex();
			String photoLink = initArticle.getMemberImg();
			String openID = initArticle.getOpenid();
			this.openID = openID;
			currentPhotoLink = photoLink;
			nameEditText.setText(name);
			sexTextView.setText(sex);
			photoImageView.startLoadImage(currentPhotoLink, 0, false, true);
		}
		// The phone, code and password block is shown only for phone-account registration.
		if (!AppsCommonUtil.isEqual(loginType, "1")) {
			regPhoneLayout.setVisibility(View.GONE);
		} else {
			regPhoneLayout.setVisibility(View.VISIBLE);
		}
		
	}
	
	public void initView() {
		// Calls that pass this as the last argument also register this activity as the view's
		// click listener. Those that don't only look the view up.
		regPhoneLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.regPhoneLayout);
		requestCodeButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.requestCodeButton, this);
		regPhoneEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.regPhoneEditText);
		codeEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.codeEditText);
		passwordEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.passwordEditText);
		beforeNameTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.beforeNameTextView);
		photoLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.photoLayout, this);
		photoImageView = (AppsCacheImageView) AppsUIFactory.defaultFactory().findViewById(this, R.id.photoImageView);
		uploadImageView1 = (AppsCacheImageView) AppsUIFactory.defaultFactory().findViewById(this, R.id.uploadImageView1);
		uploadImageView2 = (AppsCacheImageView) AppsUIFactory.defaultFactory().findViewById(this, R.id.uploadImageView2);
		phoneEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.phoneEditText);
		codeEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.codeEditText);
		nameEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.nameEditText);
		inviteCodeEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.inviteCodeEditText);
		registerButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.registerButton, this);
		sexTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.sexTextView);
		sickerButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.sickerButton, this);
		doctorButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.doctorButton, this);
		detectiveButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.detectiveButton, this);
		tickButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.tickButton, this);
		statementButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.statementButton, this);
		phoneLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.phoneLayout);
		positionLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.positionLayout);
		bankLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.bankLayout);
		uploadLayout1 = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.uploadLayout1, this);
		uploadLayout2 = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.uploadLayout2, this);
		certificationLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.certificationLayout);
		detailLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.detailLayout);
		placeLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.placeLayout, this);
		departmentLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.departmentLayout, this);
		cityLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.cityLayout, this);
		departmentTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.departmentTextView);
		cityTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.cityTextView);
		jobEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.jobEditText);
		placeEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.placeEditText);
		hosEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.hosEditText);
		bankNoEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.cardNoEditText);
		bankNameEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.bankNameEditText);
		bankPeopleEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.bankPeopleEditText);
		bankWhereEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.bankWhereEditText);
		descEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.descEditText);
		resultEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.resultEditText);
		awardEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.awardEditText);
		educationEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.educationEditText);
		talkPriceEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.talkPriceEditText);
		phonePriceEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.phonePriceEditText);
		certCardEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.certCardEditText);
		idCardEditText = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.idCardEditText);

		// sexTextView is looked up without a listener above, so its click handling is attached
		// here.
		sexTextView.setOnClickListener(this);
	}
	
	/**
	 * Checks run in a fixed order, and the first failure shows a toast and returns, so the user
	 * sees one message at a time. Only when every check passes does it reset the countdown and
	 * call submit.
	 */
	public void submitRegister() {
		String code = codeEditText.getText().toString();
		String regPhone = regPhoneEditText.getText().toString();
		String password = passwordEditText.getText().toString();
		String name = nameEditText.getText().toString().trim();
		String inviteCode = inviteCodeEditText.getText().toString();
		// The phone, code and password checks apply only to phone-account registration.
		if (AppsCommonUtil.isEqual(loginType, "1")) {
			if (AppsCommonUtil.stringIsEmpty(regPhone)) {
				AppsToast.toast(this, "请填写手机号码");
				return;
			}
			if (!AppsCommonUtil.matchPhone(regPhone)) {
				AppsToast.toast(this, "手机号码格式不正确");
				return;
			}
			if (AppsCommonUtil.stringIsEmpty(code)) {
				AppsToast.toast(this, "请填写短信验证码");
				return;
			}
			if (AppsCommonUtil.stringIsEmpty(password)) {
				AppsToast.toast(this, "请填写帐号密码");
				return;
			}
		}
		// Name and nickname follow the same rules (non-empty, at most 6 by getWordCount, passing
		// validateNormalInput); only the messages differ.
		if (type == 1) {
			// 姓名 / 六个字以内 / 约束/ （必填）
			if (AppsCommonUtil.stringIsEmpty(name)) {
				AppsToast.toast(this, "请填写姓名");
				return;
			}
			if (AppsCommonUtil.getWordCount(name) > 6) {
				AppsToast.toast(this, "姓名不能超过6个字");
				return;
			}
			if (!AppsCommonUtil.validateNormalInput(name)) {
				AppsToast.toast(this, "姓名不能包含特殊字符");
				return;
			}
		} else {
			// 昵称 / 六个字以内 / 约束/ （必填）
			if (AppsCommonUtil.stringIsEmpty(name)) {
				AppsToast.toast(this, "请填写昵称");
				return;
			}
			if (AppsCommonUtil.getWordCount(name) > 6) {
				AppsToast.toast(this, "昵称不能超过6个字");
				return;
			}
			if (!AppsCommonUtil.validateNormalInput(name)) {
				AppsToast.toast(this, "昵称不能包含特殊字符");
				return;
			}
		}
		// Only type 1 gets the extended checks. Type 5 skips them, even though submit still sends
		// its professional fields.
		if (type == 1) {
			String phone = phoneEditText.getText().toString();
			String department = departmentTextView.getText().toString();
			String job = jobEditText.getText().toString();
			String hos = hosEditText.getText().toString();
			String city = cityTextView.getText().toString();
			String cardNo = bankNoEditText.getText().toString();
			String cardType = bankNameEditText.getText().toString();
			String cardUser = bankPeopleEditText.getText().toString();
			String cardWhere = bankWhereEditText.getText().toString();
			String desc = descEditText.getText().toString();
			String education = educationEditText.getText().toString();
			String result = resultEditText.getText().toString();
			String award = awardEditText.getText().toString();
			String place = placeEditText.getText().toString();
			String certCard = certCardEditText.getText().toString();
			String idCard = idCardEditText.getText().toString();
			
			// 电话号码（非账号注册时必填）
			if (!AppsCommonUtil.isEqual(loginType, "1")) {
				if (AppsCommonUtil.stringIsEmpty(phone)) {
					AppsToast.toast(this, "请填写电话号码");
					return;
				}
			}
			
			// 城市/=> 选择/ 不能为空/ 约束 /（必选）
			if (AppsCommonUtil.stringIsEmpty(city)) {
				AppsToast.toast(this, "请选择所在城市");
				return;
			}
			
			// 专长/=> 选择/ 不能为空/ 约束 /（必选）
			if (AppsCommonUtil.stringIsEmpty(department)) {
				AppsToast.toast(this, "请选择专长");
				return;
			}
			
			// 身份证号码 / 15位或18位
			if (AppsCommonUtil.stringIsEmpty(idCard)) {
				AppsToast.toast(this, "请填写身份证号码");
				return;
			}
			// Only the length is checked. Example: a 17-character entry fails both the 15 and the
			// 18 test and is rejected.
			if (AppsCommonUtil.matchLength(idCard, 15, 15) || AppsCommonUtil.matchLength(idCard, 18, 18)) {
				// 正确
			} else {
				AppsToast.toast(this, "请输入正确的身份证号码");
				return;
			}
			
			// 银行卡号 / 可不填 / 16位或17位或19位
			if (AppsCommonUtil.stringIsEmpty(cardNo)) {
			} else {
				if (AppsCommonUtil.matchLength(cardNo, 19, 19) || AppsCommonUtil.matchLength(cardNo, 16, 16) || AppsCommonUtil.matchLength(cardNo, 17, 17)) {
					// 正确
				} else {
					AppsToast.toast(this, "请填写正确的银行卡号码");
					return;
				}
			}
			
		}
		// The agreement check comes last, so any field error is reported before it.
		if (!tick) {
			AppsToast.toast(this, "请先同意服务条款");
			return;
		}
		// Stops any running countdown and puts the code button back to its clickable resend state
		// before posting.
		stopCount(true);
		submit();
	}
	
	/**
	 * Writes a session for a fixed member id and type straight into AppsSessionCenter, with no
	 * network call, and then runs the same post-login flow with no profile article.
	 */
	public void testSubmit() {
		String memberId = "166";
		String memberType = "2";
		AppsSessionCenter.setCurrentMemberId(YWSessionRegisterActivity.this.getApplicationContext(), memberId);
		AppsSessionCenter.setCurrentMemberType(YWSessionRegisterActivity.this.getApplicationContext(), memberType);
		AppsSessionCenter.setRemember(YWSessionRegisterActivity.this.getApplicationContext(), "", true);
		AppsSessionCenter.setIsLogin(YWSessionRegisterActivity.this.getApplicationContext(), "" + openID, true);
    	AppsSessionCenter.setCurrentLoginType(YWSessionRegisterActivity.this.getApplicationContext(), "1");
    	loginDone(null);
	}
	
	// 提交注册
	public void submit() {
		// Returns while a registration post is still in flight, so repeated taps never send a
		// second request.
		if (httpRequest.isLoading()) {
			return;
		}
		// Cancelling this loading dialog lands in onCancelLoadingDialog2, which cancels both
		// requests.
		showLoading2(this, "提交中...");
		// Read before the request is posted so the callback can store the same password later.
		final String password = passwordEditText.getText().toString();
		
		final String phone = phoneEditText.getText().toString();
		Map<String, String> params = new HashMap<String, String>();
		// post参数设置
		
		params.put("regType", loginType);
		params.put("userName", nameEditText.getText().toString());
		params.put("openId", openID);
		// The displayed sex text is converted back into the server's value by AppsFilter.
		params.put("sex", AppsFilter.unfilterSex(sexTextView.getText().toString()));
		params.put("pic", currentPhotoLink);
		params.put("type", "" + type);
		params.put("inviteCode", inviteCodeEditText.getText().toString());
		// Third-party logins send the contact phone and an empty password. Phone accounts send the
		// registered phone, the SMS code and the password.
		if (!AppsCommonUtil.isEqual(loginType, "1")) {
			params.put("phone", phone);
			params.put("password", "");
		} else {
			params.put("phone", regPhoneEditText.getText().toString());
			params.put("vaildCode", codeEditText.getText().toString());
			params.put("password", password);
		}
		
		// departmentId 科室ID
		// job 职称
		// cityId 城市
		// goodAtDetail 擅长具体描述
		// edDetail 学历
		// academicDetail 科研成果
		// prizeDetail 奖项
		// bankCardNo 银行账号
		// bankType 银行类型
		// bankUserName 银行用户名
		// accountBank 开户行
		// hospitaName 所在医院
		// certCardNum 职业证编号
		// idCardNum 身份证编号
		// certCard 职业证图片(连接)
		// idCard 身份证照片(连接)
		if (type == 1 || type == 5) {
			params.put("departmentId", AppsFilter.filterDepartmentIdByDepartment(departmentTextView.getText().toString()));
			params.put("job", jobEditText.getText().toString());
			params.put("cityId", cityId);
			params.put("goodAtDetail", descEditText.getText().toString());
			params.put("edDetail", educationEditText.getText().toString());
			params.put("academicDetail", resultEditText.getText().toString());
			params.put("prizeDetail", awardEditText.getText().toString());
			params.put("bankCardNo", bankNoEditText.getText().toString());
			params.put("bankType", bankNameEditText.getText().toString());
			params.put("bankUserName", bankPeopleEditText.getText().toString());
			params.put("accountBank", bankWhereEditText.getText().toString());
			params.put("hospitaName", placeEditText.getText().toString());
			params.put("certCardNum", certCardEditText.getText().toString());
			params.put("idCardNum", idCardEditText.getText().toString());
			params.put("certCard", currentUploadLink1);
			params.put("idCard", currentUploadLink2);
		}

		// Coordinates come from local config with the default "0.0".
		String lat = (String) AppsLocalConfig.readConfig(this, "UserLocationLatitude", "0.0", 5);
		String lon = (String) AppsLocalConfig.readConfig(this, "UserLocationLongitude", "0.0", 5);
		// Both values must parse to non-zero. Example: lat "31.2" with lon "0.0" sends neither,
		// and so does an unparsable value, which objToDouble turns into 0.0.
		if (AppsCommonUtil.objToDouble(lat, 0.0) != 0.0 && AppsCommonUtil.objToDouble(lon, 0.0) != 0.0) {
			params.put("lat", lat);
			// Longitude is sent under the key "log".
			params.put("log", lon);
		}
		
		httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
			
			@Override
			public void httpRequestDidFinish(AppsHttpRequest httpRequest, String url, String json, String tag) {
				// AppsSynCallback parses the JSON in the background callback and hands the result
				// to the foreground callback, where views and toasts are touched.
				AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
					
					@Override
					public Object callback() {
						// The map from toPageList holds the status article under "article" and the
						// member data under "obj" -> "article".
						Map<String, Object> map = AppsArticle.toPageList(json);
						return map;
					}
				}, new AppsSynCallback.ForegroundCallback() {
					
					@Override
					public void callback(Object response) {
						try {
							if (response != null) {
								Map<String, Object> resultMap = (Map<String, Object>) response;
								if (resultMap != null) {
									// If "obj" or the status article is missing, the dereferences
									// below throw. The catch block swallows that, and no toast is
									// shown.
									Map<String, Object> objMap = (Map<String, Object>) resultMap.get("obj");
									AppsArticle baseArticle = (AppsArticle) resultMap.get("article");
									AppsArticle article = (AppsArticle) objMap.get("article");
									int status = AppsCommonUtil.objToInt(baseArticle.getStatus());
									// Status 1 is success, 2 means the user already exists and 3
									// means the SMS code is wrong; any other value gets the
									// generic retry message.
									if (status == 1) {
										String memberId = article.getId();
										String memberType = article.getType();
										
										AppsSessionCenter.setCurrentMemberId(YWSessionRegisterActivity.this.getApplicationContext(), memberId);
										AppsSessionCenter.setCurrentMemberType(YWSessionRegisterActivity.this.getApplicationContext(), memberType);
										// Only phone accounts remember the password and the user
										// name. Third-party logins store empty strings for both.
										if (AppsCommonUtil.isEqual("1", loginType)) {
											AppsSessionCenter.setRemember(YWSessionRegisterActivity.this.getApplicationContext(), password, true);
											AppsSessionCenter.setCurrentUser(YWSessionRegisterActivity.this.getApplicationContext(), regPhoneEditText.getText().toString());
										} else {
											AppsSessionCenter.setRemember(YWSessionRegisterActivity.this.getApplicationContext(), "", true);
											AppsSessionCenter.setCurrentUser(YWSessionRegisterActivity.this.getApplicationContext(), "");
										}
										// The login key is the phone number for phone accounts and
										// the openID otherwise. The login type stored below is "1"
										// in both cases.
										AppsSessionCenter.setIsLogin(YWSessionRegisterActivity.this.getApplicationContext(), AppsCommonUtil.isEqual("1", loginType) ? regPhoneEditText.getText().toString() : "" + openID, true);
										AppsSessionCenter.setCurrentLoginType(YWSessionRegisterActivity.this.getApplicationContext(), "1");
										Map<String, Object> mmap = (Map<String, Object>) resultMap.get("obj");
										if (mmap != null) {
											AppsArticle articleInfo = (AppsArticle) mmap.get("article");
											loginDone(articleInfo);
										}
									} else if (status == 2) {
										AppsToast.toast(YWSessionRegisterActivity.this, 0, "用户已存在");
									} else if (status == 3) {
										AppsToast.toast(YWSessionRegisterActivity.this, 0, "验证码不正确");
									} else {
										AppsToast.toast(YWSessionRegisterActivity.this, 0, "注册失败，请重试");
									}
								} else {
									AppsToast.toast(YWSessionRegisterActivity.this, 0, "注册失败，请重试");
								}
							} else {
								AppsToast.toast(YWSessionRegisterActivity.this, 0, "注册失败，请重试");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Placed after the try/catch, so the loading dialog closes on every parse
						// outcome, including an exception.
						stopLoading2();
					}
					
				});
			}
			
			@Override
			public void httpRequestDidFail(AppsHttpRequest httpRequest, String url, String tag) {
				// A network failure closes the dialog and shows the generic retry message, with no
				// session written.
				stopLoading2();
				AppsToast.toast(YWSessionRegisterActivity.this, 0, "注册失败，请重试");
			}
		}, "user/mcreate.action", params, "user/mcreate.action");
	}
	
	/**
	 * Hands the new profile to AppsSenderQueue, starts its user data load and location upload, and
	 * broadcasts the login notification. After that it routes by role and returns RESULT_OK with
	 * isRegisterDone to the caller.
	 */
	public void loginDone(AppsArticle article) {
		AppsSenderQueue.getInstance().setUserInfoArticle(AppsSessionCenter.getCurrentMemberId(this), article);
		AppsSenderQueue.getInstance().initUserData(AppsSessionCenter.getCurrentMemberId(this), true, null);
		AppsSenderQueue.getInstance().submitLocationInfomationRequest();
		
		Intent intent = new Intent();  
        // Receivers listening for this action learn that a user is now logged in.
        intent.setAction("RECEIVE_LOGIN_NOTIFICATION");  
        sendBroadcast(intent);
		
		// Doctor registrations (type 1) see a non-cancelable dialog before leaving. The user can't
		// dismiss it without pressing the button, so routing and finishing always run.
		if (type == 1) {
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle(R.string.prompt);
			builder.setMessage("提交成功，请耐心等待我们的审核！");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
					// Routing uses the user type stored in the session, not the local type field.
					// Types 1 and 5 open the doctor home, type 4 the manager home, and each first
					// calls finishSickerActivity.
					int userType = AppsSessionCenter.getUserType(YWSessionRegisterActivity.this);
					if (userType == 1) {
						AppsActivityManager.getInstance().finishSickerActivity();
						Intent intent = new Intent(YWSessionRegisterActivity.this, YWMainDoctorActivity.class);
						startActivity(intent);
					} else if (userType == 5) {
						AppsActivityManager.getInstance().finishSickerActivity();
						Intent intent = new Intent(YWSessionRegisterActivity.this, YWMainDoctorActivity.class);
						startActivity(intent);
					} else if (userType == 4) {
						AppsActivityManager.getInstance().finishSickerActivity();
						Intent intent = new Intent(YWSessionRegisterActivity.this, YWMainManagerActivity.class);
						startActivity(intent);
					}
					
					// The activity's own intent is reused as the result, with isRegisterDone added
					// so the caller can tell that registration completed.
					Intent intent = getIntent();
					intent.putExtra("isRegisterDone", true);
					YWSessionRegisterActivity.this.setResult(RESULT_OK, intent);
					YWSessionRegisterActivity.this.finish();
				}
			});
			CustomDialog dialog = builder.create();
			dialog.setCancelable(false);
			dialog.show();
		} else {
			
			// Same routing without a dialog. The splash case applies only when the stored user
			// type is none of 1, 5 or 4.
			int userType = AppsSessionCenter.getUserType(this);
			if (userType == 1) {
				AppsActivityManager.getInstance().finishSickerActivity();
				Intent intent2 = new Intent(YWSessionRegisterActivity.this, YWMainDoctorActivity.class);
				startActivity(intent2);
			} else if (userType == 5) {
				AppsActivityManager.getInstance().finishSickerActivity();
				Intent intent2 = new Intent(YWSessionRegisterActivity.this, YWMainDoctorActivity.class);
				startActivity(intent2);
			} else if (userType == 4) {
				AppsActivityManager.getInstance().finishSickerActivity();
				Intent intent2 = new Intent(YWSessionRegisterActivity.this, YWMainManagerActivity.class);
				startActivity(intent2);
			} else if (isFromSplash) {
				// The splash has finished itself, so the asker's home is opened here.
				startActivity(new Intent(this, YWMainSickerActivity.class));
			}

			Intent intent2 = getIntent();
			intent2.putExtra("isRegisterDone", true);
			this.setResult(RESULT_OK, intent2);
			this.finish();
		}
		
	}
	
	@Override
	public void onCancelLoadingDialog2() {
		willSendPhoto = false;
		httpRequest.cancelRequest();
		codeHttpRequest.cancelRequest();
	}
	
	@Override
	public void onClick(View v) {
		// Every tapped view except the tick box is disabled for 1000 ms to block double taps. The
		// tick box is left out so quick toggles still register.
		if (v != tickButton) {
			AppsCommonUtil.disableViewForAWhile(v, 1000);
		}
		if (v == registerButton) {
			submitRegister();
		} else if (v == sickerButton) {
			// The selected role button is disabled so it can't be chosen again, and its background
			// marks the selection. The patient role hides all professional sections and asks for a
			// nickname.
			type = 2;
			sickerButton.setEnabled(false);
			doctorButton.setEnabled(true);
			detectiveButton.setEnabled(true);
			sickerButton.setBackgroundResource(R.drawable.add_chengyuan_button1);
			doctorButton.setBackgroundResource(R.drawable.add_chengyuan_button2);
			detectiveButton.setBackgroundResource(R.drawable.add_chengyuan_button2);
			positionLayout.setVisibility(View.GONE);
			bankLayout.setVisibility(View.GONE);
			certificationLayout.setVisibility(View.GONE);
			detailLayout.setVisibility(View.GONE);
			cityLayout.setVisibility(View.GONE);
			departmentLayout.setVisibility(View.GONE);
			placeLayout.setVisibility(View.GONE);
			phoneLayout.setVisibility(View.GONE);
			beforeNameTextView.setText("昵称");
			nameEditText.setHint("请填写昵称");
		} else if (v == doctorButton) {
			type = 1;
			sickerButton.setEnabled(true);
			doctorButton.setEnabled(false);
			detectiveButton.setEnabled(true);
			sickerButton.setBackgroundResource(R.drawable.add_chengyuan_button2);
			doctorButton.setBackgroundResource(R.drawable.add_chengyuan_button1);
			detectiveButton.setBackgroundResource(R.drawable.add_chengyuan_button2);
			positionLayout.setVisibility(View.VISIBLE);
			bankLayout.setVisibility(View.VISIBLE);
			certificationLayout.setVisibility(View.VISIBLE);
			detailLayout.setVisibility(View.VISIBLE);
			cityLayout.setVisibility(View.VISIBLE);
			departmentLayout.setVisibility(View.VISIBLE);
			placeLayout.setVisibility(View.VISIBLE);
			// A phone account already supplies a phone number, so the separate contact phone row
			// is shown only for third-party logins.
			if (AppsCommonUtil.isEqual(loginType, "1")) {
				phoneLayout.setVisibility(View.GONE);
			} else {
				phoneLayout.setVisibility(View.VISIBLE);
			}
			beforeNameTextView.setText("姓名");
			nameEditText.setHint("请填写真实姓名");
		} else if (v == detectiveButton) {
			type = 5;
			sickerButton.setEnabled(true);
			doctorButton.setEnabled(true);
			detectiveButton.setEnabled(false);
			sickerButton.setBackgroundResource(R.drawable.add_chengyuan_button2);
			doctorButton.setBackgroundResource(R.drawable.add_chengyuan_button2);
			detectiveButton.setBackgroundResource(R.drawable.add_chengyuan_button1);
			positionLayout.setVisibility(View.VISIBLE);
			bankLayout.setVisibility(View.VISIBLE);
			certificationLayout.setVisibility(View.VISIBLE);
			detailLayout.setVisibility(View.VISIBLE);
			cityLayout.setVisibility(View.VISIBLE);
			departmentLayout.setVisibility(View.VISIBLE);
			placeLayout.setVisibility(View.VISIBLE);
			if (AppsCommonUtil.isEqual(loginType, "1")) {
				phoneLayout.setVisibility(View.GONE);
			} else {
				phoneLayout.setVisibility(View.VISIBLE);
			}
			beforeNameTextView.setText("姓名");
			nameEditText.setHint("请填写真实姓名");
		} else if (v == statementButton) {
			Intent intent = new Intent(this, YWUserCenterStatementActivity.class);
			intent.putExtra("title", "服务条款");
			// isForUser=false is added only for doctors. Patient and type 5 open the terms with no
			// such extra.
			if (type == 1) {
				intent.putExtra("isForUser", false);
			}
			startActivity(intent);
		} else if (v == tickButton) {
			tick = !tick;
			if (tick) {
				tickButton.setBackgroundResource(R.drawable.icon_xuan2);
			} else {
				tickButton.setBackgroundResource(R.drawable.icon_xuan1);
			}
		} else if (v == photoLayout) {
			// Request codes 1, 2 and 3 tell onActivityResult which image slot the menu choice
			// belongs to. The menu returns an index: 0 for the camera, 1 for the gallery.
			Intent intent = new Intent(this, YWMenuActivity.class);
			intent.putExtra("type", 2);
			intent.putExtra("title", "选择操作");
			startActivityForResult(intent, 1);
		} else if (v == uploadLayout1) {
			Intent intent = new Intent(this, YWMenuActivity.class);
			intent.putExtra("type", 2);
			intent.putExtra("title", "选择操作");
			startActivityForResult(intent, 2);
		} else if (v == uploadLayout2) {
			Intent intent = new Intent(this, YWMenuActivity.class);
			intent.putExtra("type", 2);
			intent.putExtra("title", "选择操作");
			startActivityForResult(intent, 3);
		} else if (v == departmentLayout) {
			// Request codes 6, 4 and 5 return the department, the city and the sex. All three are
			// handled in onActivityResult.
			Intent intent = new Intent(getApplicationContext(), YWDoctorDepartmentListActivity.class);
			intent.putExtra("showAll", false);
			startActivityForResult(intent, 6);
		} else if (v == cityLayout) {
			Intent intent = new Intent(getApplicationContext(), YWDoctorCityListActivity.class);
			intent.putExtra("showNearby", false);
			startActivityForResult(intent, 4);
		} else if (v == sexTextView) {
			Intent intent = new Intent(this, YWMenuActivity.class);
			intent.putExtra("type", 5);
			intent.putExtra("title", "选择性别");
			startActivityForResult(intent, 5);
		} else if (v == requestCodeButton) {
			// Applies the same phone checks as submitRegister before any code is sent.
			final String regPhone = regPhoneEditText.getText().toString();
			if (AppsCommonUtil.stringIsEmpty(regPhone)) {
				AppsToast.toast(this, "请填写手机号码");
				return;
			}
			if (!AppsCommonUtil.matchPhone(regPhone)) {
				AppsToast.toast(this, "手机号码格式不正确");
				return;
			}
			requestCode(regPhone);
		}
	}
	
	// 获取验证码
	public void requestCode(final String phone) {
		// Ignores taps while a code request is pending. The code request has its own request
		// object, so it doesn't block registration.
		if (codeHttpRequest.isLoading()) {
			return;
		}
		showLoading2(this, "发送中...");
		Map<String, String> params = new HashMap<String, String>();
		// post参数设置
		params.put("phone", phone);
		codeHttpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
			@Override
			public void httpRequestDidFinish(AppsHttpRequest httpRequest, String url, String json, String tag) {
				AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
					
					@Override
					public Object callback() {
						AppsArticle article = AppsArticle.toAppsArticle(json);
						return article;
					}
				}, new AppsSynCallback.ForegroundCallback() {
					
					@Override
					public void callback(Object response) {
						try {
							if (response != null) {
								AppsArticle article = (AppsArticle) response;
								AppsCommonUtil.objToInt(article.getStatus());
								// 返回状态不作判断，按发送成功处理
								int status = 1;
								if (status == 1) {
									// With the fixed status, any parsed response starts the
									// countdown. Only a null parse result gives the failure toast.
									startCount();
								} else {
									AppsToast.toast(YWSessionRegisterActivity.this, 0, "发送失败,请重试");
								}
							} else {
								AppsToast.toast(YWSessionRegisterActivity.this, 0, "发送失败,请重试");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						stopLoading2();
					}
				});
			}
			
			@Override
			public void httpRequestDidFail(AppsHttpRequest httpRequest, String url, String tag) {
				stopLoading2();
				AppsToast.toast(YWSessionRegisterActivity.this, 0, "网络问题,请重试");
			}
		}, "user/msendVailCode.action", params, "user/msendVailCode.action");
	}
	
	/**
	 * Seconds left before the code can be requested again. stopCount puts it back to 60.
	 */
	private int totalCount = 60;
	
	public void startCount() {
		// Stopping first resets the count and halts any earlier timer, so repeated requests never
		// stack timers. Updates then run every 1000 ms, and the button shows "60s" and can't be
		// clicked.
		stopCount(false);
		startUpdate(true, 1000, 1000);
		requestCodeButton.setClickable(false);
		requestCodeButton.setText(totalCount + "s");
	}
	
	public void stopCount(boolean reset) {
		// The reset flag only decides whether the button text changes to the resend label. The
		// count, the timer and clickability are reset either way.
		totalCount = 60;
		startUpdate(false, 1000, 1000);
		if (reset) {
			requestCodeButton.setText("重新发送");
		}
		requestCodeButton.setClickable(true);
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled
	 * there and it may update the button. Example: the first message turns 60 into "59s", and the
	 * sixtieth reaches 0 and calls stopCount(true).
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			totalCount--;
			requestCodeButton.setText(totalCount + "s");
			if (totalCount <= 0) {
				stopCount(true);
			}
		}
	};
	
	@Override
	public void doUpdate() {
		// Each call posts one message, so each call lowers the countdown by one through the
		// handler.
		handler.sendMessage(new Message());
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers return other result codes and are ignored. Request codes 111 and 222
		// fall through to startSolve.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				// The index is unboxed in the comparison below, so a result without "index" would
				// throw NullPointerException.
				Integer index = (Integer) data.getExtras().get("index");
				if (index == 0) {
					uploadType = 0;
					// The avatar slot calls the base class's implementations through super, while
					// slots 1 and 2 call this class's overrides, which use request codes 111 and
					// 222.
					super.doTakePhoto(160, 160);
				} else if (index == 1) {
					uploadType = 0;
					super.doSelectPhoto(160, 160);
				}
			} else if (requestCode == 2) {
				Integer index = (Integer) data.getExtras().get("index");
				if (index == 0) {
					uploadType = 1;
					doTakePhoto(160, 160);
				} else if (index == 1) {
					uploadType = 1;
					doSelectPhoto(160, 160);
				}
			} else if (requestCode == 3) {
				Integer index = (Integer) data.getExtras().get("index");
				if (index == 0) {
					uploadType = 2;
					doTakePhoto(160, 160);
				} else if (index == 1) {
					uploadType = 2;
					doSelectPhoto(160, 160);
				}
			} else if (requestCode == 4) {
				// "value" holds the city id to send and "valueStr" the name to show.
				String value = data.getExtras().getString("value");
				String valueStr = data.getExtras().getString("valueStr");
				cityId = value;
				cityTextView.setText(valueStr);
			} else if (requestCode == 5) {
				String value = data.getExtras().getString("key");
				sexTextView.setText(value);
			} else if (requestCode == 6) {
				// Only the name is kept. submit turns it into an id through AppsFilter.
				String valueStr = data.getExtras().getString("valueStr");
				departmentTextView.setText(valueStr);
			} else {
				startSolve(requestCode, data);
			}
		}
	}
	
	@Override
	public void didSelectImage(Bitmap bitmap, String localPath) {
		AppsLog.e("====", localPath + " |");
		uploadFile(localPath, "0", "");
	}
	
	@Override
	public void uploadDidSuccess(String photoLink, String key) {
		// Routes the returned link into the slot chosen by uploadType. The key argument is not
		// used.
		if (uploadType == 0) {
			currentPhotoLink = photoLink;
			photoImageView.startLoadImage(currentPhotoLink, 0, true, true);
		} else if (uploadType == 1) {
			currentUploadLink1 = photoLink;
			uploadImageView1.startLoadImage(currentUploadLink1, 1, true);
		} else if (uploadType == 2) {
			currentUploadLink2 = photoLink;
			uploadImageView2.startLoadImage(currentUploadLink2, 2, true);
		}
	}
	
	/**
	 * Path of the image to upload. It is written by doTakePhoto, by the worker threads in
	 * startSolve and by the save helpers, and read when didSelectImage runs.
	 */
	private String currentFilePath = "";
	
	@Override
	public void doSelectPhoto(int width, int height) {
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
	public void doTakePhoto(int width, int height) {
		try {
			// The timestamped path is stored before the camera launches, because the camera writes
			// to this file and only the path is known when code 111 returns.
			String strPath = AppsImageFactory.getInstance().getSavePath(this, AppsDateUtil.timeStampString() + ".jpg");
			currentFilePath = strPath;
			// 激活相机
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 指定存储路径，在onActivityResult中可以从中获取照片
			File myCaptureFile = new File(strPath);
			Uri uri = Uri.fromFile(myCaptureFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 512);
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			startActivityForResult(intent, 111);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Cleared when the loading dialog is cancelled, so that pending image work then skips its
	 * upload.
	 */
	private boolean willSendPhoto = true;
	
	public void startSolve(final int requestCode, final Intent data) {
		// Reset on every run so that an earlier cancel doesn't block this image.
		willSendPhoto = true;
		showLoading2(this, "图片处理中...");
		// Created on the main thread, so the worker threads below report back to the UI through
		// it. Codes 555 (camera) and 666 (gallery) are handled the same way.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 555) {
					stopLoading2();
					
					final Object obj = msg.obj;
					
					// A zero delay defers the upload to a later pass of the message loop, after
					// the loading dialog has been dismissed. A null obj means no image was
					// obtained, so nothing is uploaded.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (obj != null && willSendPhoto) {
								YWSessionRegisterActivity.this.didSelectImage(null, currentFilePath);
							}
						}
					}, 0);
				} else if (msg.what == 666) {
					stopLoading2();
					
					final Object obj = msg.obj;
					
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (obj != null && willSendPhoto) {
								YWSessionRegisterActivity.this.didSelectImage(null, currentFilePath);
							}
						}
					}, 0);
				}
			}
		};
		
		// The camera path scales and recompresses the captured file in solveBitmap. The bitmap is
		// then recycled because only the saved file is uploaded, and a non-null str signals
		// success.
		if (requestCode == 111) {
			new Thread() {
				@Override
				public void run() {
					Bitmap bitmap = solveBitmap();
					String str = null;
					if (bitmap != null) {
						str = "";
						if (bitmap.isRecycled() == false) {
							bitmap.recycle();
							System.gc();
						}
					}
					Message msg = new Message();
					msg.what = 555;
					msg.obj = str;
					handler.sendMessage(msg);
				}
			}.start();
		} else if (requestCode == 222) {
			new Thread() {
				@Override
				public void run() {
					Bitmap bitmap = null;
					String str = null;
					// str becomes "" as soon as a Uri is present, so an upload is attempted even
					// if decoding later fails.
					if (data != null) {
						if (data.getData() != null) {
							str = "";
							Cursor cursor = getContentResolver().query(data.getData(), null, null, null, null);
							// -1 stands for both "no cursor" and "no _data column" and sends both
							// cases to the Uri-loading branch.
							int dataIndex = cursor != null ? cursor.getColumnIndex("_data") : -1;
							if (cursor != null && dataIndex >= 0 && cursor.moveToFirst()) {
								// The "_data" column gives the file path, which becomes
								// currentFilePath. Without a cursor or that column, the bitmap is
								// loaded from the Uri and saved to get a path.
								String photopathString = cursor.getString(dataIndex);
								currentFilePath = photopathString;
								bitmap = BitmapFactory.decodeFile(photopathString);
								cursor.close();
								AppsLog.e("==-=-=-=-", bitmap + " || " + currentFilePath);
							} else {
								if (cursor != null) {
									cursor.close();
								}
								try {
									bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
									saveBitmap(bitmap);
									AppsLog.e("==-=-=-=-", bitmap + " || " + currentFilePath);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							
							if (bitmap != null) {
								if (bitmap.isRecycled() == false) {
									bitmap.recycle();
									System.gc();
								}
							}
						}
					}
					Message msg = new Message();
					msg.what = 666;
					msg.obj = str;
					handler.sendMessage(msg);
				}
			}.start();
		}
	}
	
	public Bitmap solveBitmap() {
		// Scales the image at currentFilePath to fit 320x480 and replaces the path with a
		// compressed copy. On failure the path is left alone and null is returned, which makes
		// startSolve skip the upload.
		Bitmap temp = AppsCommonUtil.scalePicture(currentFilePath, 320, 480);
		if (temp != null) {
			currentFilePath = AppsCommonUtil.compressImageAndSave(this, temp);
		}
		return temp;
	}
	
	public void saveBitmap(Bitmap bitmap) {
		// Stores a compressed copy of the bitmap and points currentFilePath at it. A null bitmap
		// leaves the path unchanged.
		if (bitmap != null) {
			currentFilePath = AppsCommonUtil.compressImageAndSave(this, bitmap);
		}
	}
	
	/**
	 * Prefers the result Uri and falls back to the "data" extra. Returns null when there is no
	 * intent, no extras or an exception, and updates currentFilePath only when an image is
	 * obtained.
	 */
	public Bitmap saveBitmap(Intent data) {
		if (data != null) {
			Uri mImageCaptureUri = data.getData();
			Bitmap image;
			if (mImageCaptureUri != null) {
				try {
					image = MediaStore.Images.Media.getBitmap(getContentResolver(), mImageCaptureUri);
					if (image != null) {
						currentFilePath = AppsCommonUtil.compressImageAndSave(this, image);
					}
					return image;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Bundle extra = data.getExtras();
				if (extra != null) {
					image = extra.getParcelable("data");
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
	public void onBackPressed() {
		// The countdown is stopped on every back press so the timer doesn't keep running after the
		// screen leaves.
		stopCount(true);
		if (isFromSplash) {
			// isDoctor is always false, so leaving a screen opened from the splash always opens
			// the patient home before finishing.
			boolean isDoctor = false;
			Intent intent = new Intent(this, isDoctor ? YWMainDoctorActivity.class : YWMainSickerActivity.class);
			startActivity(intent);
			finish();
		} else {
			super.onBackPressed();
		}
	}
	
}
