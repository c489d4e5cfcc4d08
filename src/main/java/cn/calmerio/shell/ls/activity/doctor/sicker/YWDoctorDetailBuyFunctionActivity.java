package cn.calmerio.shell.ls.activity.doctor.sicker;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import apps.activity.base.AppsRootActivity;
import apps.apliaykit.AppsAlipayClient;
import apps.apliaykit.AppsAlipayWapClient;
import apps.common.AppsFilter;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsDateUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsImageFactory;
import apps.utility.AppsLog;
import apps.utility.AppsPxUtil;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsCacheImageView;
import apps.views.AppsTimePickerView;
import apps.views.AppsToast;
import apps.views.CustomDialog;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.activity.history.YWHistoryChatListActivity;
import cn.calmerio.shell.ls.activity.menu.YWMenuActivity;
import cn.calmerio.shell.ls.activity.usercenter.YWCouponListActivity;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class YWDoctorDetailBuyFunctionActivity extends AppsRootActivity implements View.OnClickListener, AppsTimePickerView.AppsTimePickerViewListener {

	private RelativeLayout					couponLayout;
	private Button 							buyButton;
	private Button 							maleButton;
	private Button 							previousButton;
	private Button 							nextButton;
	private Button							submitQuestionButton;
	private Button							femaleButton;
	private RelativeLayout					chatFunctionLayout;
	private LinearLayout					phoneFunctionLayout;
	private RelativeLayout					staticsLayout;
	private ScrollView						askLayout;
	private ScrollView						buyLayout;
	private EditText 						timeEditText;
	private EditText						ageEditText;
	private EditText						questionEditText;
	private EditText 						phoneEditText;
	private TextView						couponTextView; 
	private TextView						needTextView; 
	private TextView						originChatHiddenPriceTextView; 
	private TextView						originPhoneHiddenPriceTextView; 
	private TextView						phoneHiddenPriceTextView;
	private TextView						chatHiddenPriceTextView;
	private AppsTimePickerView				timePickerView;
	private TextView						timeHiddenTextView;
	private TextView						timeTextView;
	private TextView						chatPriceTextView;
	private TextView						phonePriceTextView;
	private TextView						tipTextView;
	private RelativeLayout					photoLayout;
	private AppsCacheImageView				questionPhotoImageView;
	private TextView						priceTextView1;
	private TextView						priceTextView2;
	private TextView						priceTextView3;
	private TextView						priceTextView4;
	private RelativeLayout					packageLayout1;
	private RelativeLayout					packageLayout2;
	private RelativeLayout					packageLayout3;
	private RelativeLayout					packageLayout4;
	private Button							tickButton1;
	private Button							tickButton2;
	private Button							tickButton3;
	private Button							tickButton4;
	private LinearLayout					packageLayout;
	private ImageView						phoneIconImageView;
	private TextView						phoneTitleTextView;
	private TextView						phoneDescTextView;
	private TextView						phoneTipTextView;
	
	/**
	 * Role code from the launching intent. Value 5 switches the phone wording to face-to-face and
	 * sends type 2 when a question is submitted; AppsFilter.filterRoleName turns it into the role
	 * name used in prompts.
	 */
	private int								roleType			= 1;			//角色类型
	/**
	 * Fixed once onCreate reads the extra. Every choice between phone and chat layouts, price
	 * sources and request fields branches on it.
	 */
	private int								buyType				= 0;			//0:图文, 1:电话
	/**
	 * Must be present, because initData reads prices from it without a null check. Inside the two
	 * request methods a local map of the same name hides it, so it is reached there as
	 * this.params.
	 */
	private AppsArticle						params;								//传递过来的params,用来取id和价格
	/**
	 * Set only in phone mode. The previous/next buttons move it by one day, and the time picker
	 * formats it as yyyy-MM-dd for the server.
	 */
	private Date							currentDate			= null;
	private int								sex					= 0;			//默认是男,0:男, 1:女
	/**
	 * Becomes true once payment succeeds or an existing package is reused. From then on
	 * onBackPressed asks for confirmation instead of leaving at once.
	 */
	private boolean							buySuccess			= false;
	/**
	 * Filled from the order response, or from the detail record when an existing package is
	 * reused. It is sent with the question to tie it to the payment, and stays empty if no order
	 * was made.
	 */
	private String							orderId				= "";
	/**
	 * The server's packageType is this value minus one, so month sends 0, season 1 and year 2.
	 */
	private int								currentPackageIndex = 0;			//0:普通方式, 1:包月, 2:包季, 3:包年
	/**
	 * The question record returned by the server. showBackAlert passes it as "detail" to the
	 * history list.
	 */
	private AppsArticle						chatArticle			= null;
	/**
	 * Null means no coupon. calcuteNeedMoney subtracts its ddMoney, submitOrderRequest sends its
	 * id, and the coupon row uses it to choose between the list and the action menu.
	 */
	private AppsArticle						currentSelectCouponArticle;
	/**
	 * Path of the image being handled. doTakePhoto, the gallery branch of startSolve and the
	 * compress helpers write it, partly from the worker thread; the main thread reads it for the
	 * upload after the handler message arrives.
	 */
	private String							currentFilePath		= "";
	/**
	 * Set back to true at the start of each image-processing run in startSolve.
	 */
	private boolean							willSendPhoto		= true;			//是否要发送图片
	/**
	 * Path returned by the upload, sent as "pic" with the question. It stays empty when no photo
	 * was attached.
	 */
	private String							photoLink			= "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read before the views are built because initView and initData branch on
		// roleType and buyType. roleType and buyType must be Integers and detail an AppsArticle,
		// or the casts throw.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_detail_buy_function);
		if (getIntent().getExtras() != null) {
			if (getIntent().getExtras().get("roleType") != null) {
				roleType 		= (Integer) getIntent().getExtras().get("roleType");
			}
			if (getIntent().getExtras().getSerializable("detail") != null) {
				params 			= (AppsArticle)getIntent().getExtras().get("detail");
			}
			if (getIntent().getExtras().getSerializable("buyType") != null) {
				buyType 		= (Integer) getIntent().getExtras().get("buyType");
			}
		}
		initBackListener(false);
		// buyType 1 with roleType 5 gives the face-to-face purchase title, any other buyType 1
		// gives phone, and every other buyType gives text-and-image.
		setNavigationBarTitle(buyType==1?("购买"+(roleType==5?"面谈":"电话")+"咨询"):"购买图文咨询");
		initView();
		initListeners();
		initData();
	}

	public void initView() {
		// Views passed "this" as the last argument get this activity as click listener, and
		// onClick identifies them by reference.
		tipTextView 				= AppsUIFactory.defaultFactory().findTextViewById(this, R.id.tipTextView);
		chatPriceTextView 			= AppsUIFactory.defaultFactory().findTextViewById(this, R.id.chatPriceTextView);
		phonePriceTextView 	 		= AppsUIFactory.defaultFactory().findTextViewById(this, R.id.phonePriceTextView);
		chatHiddenPriceTextView		= AppsUIFactory.defaultFactory().findTextViewById(this, R.id.chatHiddenPriceTextView);
		phoneHiddenPriceTextView	= AppsUIFactory.defaultFactory().findTextViewById(this, R.id.phoneHiddenPriceTextView);
		originChatHiddenPriceTextView		= AppsUIFactory.defaultFactory().findTextViewById(this, R.id.originChatHiddenPriceTextView);
		originPhoneHiddenPriceTextView	= AppsUIFactory.defaultFactory().findTextViewById(this, R.id.originPhoneHiddenPriceTextView);
		chatFunctionLayout			= AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.chatFunctionLayout);
		phoneFunctionLayout			= AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.phoneFunctionLayout);
		previousButton 				= AppsUIFactory.defaultFactory().findButtonById(this, R.id.previousDateButton, this);
		nextButton 					= AppsUIFactory.defaultFactory().findButtonById(this, R.id.nextDateButton, this);
		buyButton					= AppsUIFactory.defaultFactory().findButtonById(this, R.id.buyButton, this);
		timeEditText 				= AppsUIFactory.defaultFactory().findEditTextById(this, R.id.timeEditText);
		phoneEditText				= AppsUIFactory.defaultFactory().findEditTextById(this, R.id.phoneEditText);
		timeHiddenTextView			= AppsUIFactory.defaultFactory().findTextViewById(this, R.id.timeHiddenTextView);
		timeTextView				= AppsUIFactory.defaultFactory().findTextViewById(this, R.id.timeTextView);
		couponTextView				= AppsUIFactory.defaultFactory().findTextViewById(this, R.id.couponTextView);
		needTextView				= AppsUIFactory.defaultFactory().findTextViewById(this, R.id.needPayTextView);
		timePickerView 				= (AppsTimePickerView) AppsUIFactory.defaultFactory().findViewById(this, R.id.timePickerView);
		askLayout					= AppsUIFactory.defaultFactory().findScrollViewById(this, R.id.askLayout);
		buyLayout					= AppsUIFactory.defaultFactory().findScrollViewById(this, R.id.buyLayout);
		couponLayout				= AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.couponLayout, this);
		staticsLayout				= AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.staticsLayout);
		submitQuestionButton		= AppsUIFactory.defaultFactory().findButtonById(this, R.id.submitQuestionButton, this);
		maleButton					= AppsUIFactory.defaultFactory().findButtonById(this, R.id.maleButton, this);
		femaleButton				= AppsUIFactory.defaultFactory().findButtonById(this, R.id.femaleButton, this);
		questionPhotoImageView		= (AppsCacheImageView) AppsUIFactory.defaultFactory().findViewById(this, R.id.questionPhotoImageView);
		ageEditText					= AppsUIFactory.defaultFactory().findEditTextById(this, R.id.ageEditText);
		questionEditText			= AppsUIFactory.defaultFactory().findEditTextById(this, R.id.questionEditText);
		photoLayout					= AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.photoLayout, this);
		
		tickButton1					= AppsUIFactory.defaultFactory().findButtonById(this, R.id.tickButton1, this);
		tickButton2					= AppsUIFactory.defaultFactory().findButtonById(this, R.id.tickButton2, this);
		tickButton3					= AppsUIFactory.defaultFactory().findButtonById(this, R.id.tickButton3, this);
		tickButton4					= AppsUIFactory.defaultFactory().findButtonById(this, R.id.tickButton4, this);
		priceTextView1				= AppsUIFactory.defaultFactory().findTextViewById(this, R.id.priceTextView1);
		priceTextView2				= AppsUIFactory.defaultFactory().findTextViewById(this, R.id.priceTextView2);
		priceTextView3				= AppsUIFactory.defaultFactory().findTextViewById(this, R.id.priceTextView3);
		priceTextView4				= AppsUIFactory.defaultFactory().findTextViewById(this, R.id.priceTextView4);
		packageLayout				= AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.packageLayout);
		packageLayout1				= AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.packageLayout1, this);
		packageLayout2				= AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.packageLayout2, this);
		packageLayout3				= AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.packageLayout3, this);
		packageLayout4				= AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.packageLayout4, this);
		phoneIconImageView			= AppsUIFactory.defaultFactory().findImageViewById(this, R.id.phoneIconImageView);
		phoneTitleTextView			= AppsUIFactory.defaultFactory().findTextViewById(this, R.id.phoneTitleTextView);
		phoneDescTextView			= AppsUIFactory.defaultFactory().findTextViewById(this, R.id.phoneDescTextView);
		phoneTipTextView			= AppsUIFactory.defaultFactory().findTextViewById(this, R.id.phoneTipTextView);
		
		// Only the wording and icon differ between phone (any roleType except 5) and face-to-face
		// (roleType 5); the layouts used are the same.
		if (roleType != 5) {	//电话咨询
			phoneIconImageView.setBackgroundResource(R.drawable.yiwen_icon_myphone);
			phoneTitleTextView.setText("电话咨询");
			phoneDescTextView.setText("选定时间段与律师进行电话咨询");
			phoneTipTextView.setText("请选择与律师通话的时间：");
			questionEditText.setHint("请您尽可能详细的描述您的状况，以便得到律师更好的解答。300字以内...");
		} else {	//面谈咨询
			phoneIconImageView.setBackgroundResource(R.drawable.icon_yuye);
			phoneTitleTextView.setText("面谈咨询");
			phoneDescTextView.setText("选定时间段与侦探进行面谈咨询");
			phoneTipTextView.setText("请选择与侦探通话的时间：");
			questionEditText.setHint("请您尽可能详细的描述您的状况，以便得到侦探更好的解答。300字以内...");
		}
		// These casts require couponLayout and staticsLayout to sit inside LinearLayouts. Phone
		// mode gives them 10dp side margins and chat mode 0; setLayoutParams at the end applies
		// the change.
		LinearLayout.LayoutParams p1 = (LinearLayout.LayoutParams) couponLayout.getLayoutParams();
		LinearLayout.LayoutParams p2 = (LinearLayout.LayoutParams) staticsLayout.getLayoutParams();
		if (buyType == 1) {	//电话
			p1.leftMargin = AppsPxUtil.dip2px(this, 10);
			p1.rightMargin = AppsPxUtil.dip2px(this, 10);
			p2.leftMargin = AppsPxUtil.dip2px(this, 10);
			p2.rightMargin = AppsPxUtil.dip2px(this, 10);
			
			phoneFunctionLayout.setVisibility(View.VISIBLE);
			chatFunctionLayout.setVisibility(View.GONE);
			
			// The day selector starts at today. In chat mode currentDate stays null; only the
			// phone layout holds the date buttons and picker that read it.
			currentDate = new Date();
			String now = AppsDateUtil.getDateAndWeekday(currentDate);
			timeTextView.setText(now);
			// Package rows are hidden in phone mode, so currentPackageIndex is not changed from 0
			// there by a click.
			packageLayout.setVisibility(View.GONE);
		} else {	//图文
			p1.leftMargin = AppsPxUtil.dip2px(this, 0);
			p1.rightMargin = AppsPxUtil.dip2px(this, 0);
			p2.leftMargin = AppsPxUtil.dip2px(this, 0);
			p2.rightMargin = AppsPxUtil.dip2px(this, 0);
			
			phoneFunctionLayout.setVisibility(View.GONE);
			chatFunctionLayout.setVisibility(View.VISIBLE);
			packageLayout.setVisibility(View.VISIBLE);
		}
		couponLayout.setLayoutParams(p1);
		staticsLayout.setLayoutParams(p2);
	}

	public void initListeners() {
		timePickerView.setListener(this);
	}

	public void initData() {
		// Both prices come from the record as strings. The visible labels show them through
		// doubleObjToInt with a default argument of 0, while the hidden views keep the raw
		// strings.
		String talkPrice = params.getTalkPrice();	//文字咨询费用
		String phonePrice = params.getPhonePrice();	//电话咨询费用
		chatPriceTextView.setText("￥"+AppsCommonUtil.doubleObjToInt(talkPrice, 0)+"元");
		phonePriceTextView.setText("￥"+AppsCommonUtil.doubleObjToInt(phonePrice, 0)+"元");
		
		chatHiddenPriceTextView.setText(talkPrice);
		phoneHiddenPriceTextView.setText(phonePrice);
		
		// Origin and current hidden values start equal. An order placed without touching package
		// or coupon therefore sends the record's price both as paid and as original amount.
		originChatHiddenPriceTextView.setText(talkPrice);
		originPhoneHiddenPriceTextView.setText(phonePrice);
		
		if (buyType == 1) {	//电话
			tipTextView.setVisibility(View.GONE);
			needTextView.setText("￥"+AppsCommonUtil.doubleObjToInt(phonePrice, 0)+"元");
		} else {	//图文
			tipTextView.setVisibility(View.VISIBLE);
			needTextView.setText("￥"+AppsCommonUtil.doubleObjToInt(talkPrice, 0)+"元");
			
			String packageCount1 = params.getPackageMonth();
			String packageCount2 = params.getPackageSeason();
			String packageCount3 = params.getPackageYear();
			
			// The first package row is the normal single-consult price, which matches index 0 in
			// calcuteNeedMoney.
			String price1 = talkPrice;
			String price2 = params.getPackageMonthPrice();	//包月资费
			String price3 = params.getPackageSeasonPrice();	//包季资费
			String price4 = params.getPackageYearPrice();	//包年资费
			
			priceTextView1.setText("￥"+AppsCommonUtil.doubleObjToInt(price1, 0)+"元");
			priceTextView2.setText("￥"+AppsCommonUtil.doubleObjToInt(price2, 0)+"元");
			priceTextView3.setText("￥"+AppsCommonUtil.doubleObjToInt(price3, 0)+"元");
			priceTextView4.setText("￥"+AppsCommonUtil.doubleObjToInt(price4, 0)+"元");
			
			// The counts are inserted as the record gives them, with no conversion, so an absent
			// value shows as the text "null".
			tipTextView.setText("温馨提示：\n包月用户当月内可以发起"+packageCount1+"次咨询" +
					"\n包季用户当季内可以发起"+packageCount2+"次咨询" +
					"\n包年用户当年内可以发起"+packageCount3+"次咨询");
		}
	}

	@Override
	public void onClick(View v) {
		// Every other clicked view is disabled for 1000 ms, so a quick second tap cannot start the
		// same menu, dialog or request twice. The date-step and sex buttons only change local
		// state and stay responsive.
		if (v != previousButton && v != nextButton && 
				v != maleButton && v != femaleButton) {
			AppsCommonUtil.disableViewForAWhile(v, 1000);
		}
		if (v == previousButton) {
			// Steps the day back by one. The picked time in the fields is not rebuilt until the
			// picker reports a new time.
			Date beforeDay = AppsDateUtil.getDayBefore(currentDate);
			String now = AppsDateUtil.getDateAndWeekday(beforeDay);
			timeTextView.setText(now);
			currentDate = beforeDay;
		} else if (v == nextButton) {
			Date afterDay = AppsDateUtil.getDayAfter(currentDate);
			String now = AppsDateUtil.getDateAndWeekday(afterDay);
			timeTextView.setText(now);
			currentDate = afterDay;
		} else if (v == buyButton) {	//购买
			if (buyType == 1) {	//电话
				// The time field is filled only by timePickerViewDidSelectedTime. Both the time
				// and the phone number must be non-empty before the payment menu opens.
				String time = timeEditText.getText().toString();
				String phone = phoneEditText.getText().toString();
				if (AppsCommonUtil.stringIsEmpty(time)) {
					AppsToast.toast(this, "请选择接听时间");
					return;
				}
				if (AppsCommonUtil.stringIsEmpty(phone)) {
					AppsToast.toast(this, "请填写你的接听电话");
					return;
				}
			} else {	//图文
				String packageType = params.getPackageType();
				String isPackage = params.getIsPackage();	//需要判断一下用户是否已经是包了,
				
				String packageTypeStr = AppsFilter.filterPackageType(packageType);
				String packageUseCount = params.getPackageUseCount();
				String packageOverTime = params.getPackageOverTime();
				
				// A positive isPackage means the user already holds a package with this
				// professional. Confirming the dialog reuses the record's orderId and skips
				// payment entirely.
				if (AppsCommonUtil.objToInt(isPackage).intValue() > 0) {
					CustomDialog.Builder builder = new CustomDialog.Builder(this);
					builder.setTitle(R.string.prompt);
					builder.setMessage("你已经"+packageTypeStr+"了，有效期到"
							+packageOverTime+"，现在还可以向"+AppsFilter.filterRoleName(roleType)+
							"提问"+packageUseCount+"次，是否向"+AppsFilter.filterRoleName(roleType)+"提问？");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							orderId = params.getOrderId();
							submitOrderSuccess();
						}
					});
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
					// Returning here keeps the payment menu from opening behind the dialog.
					return;
				}
			}
			
			// Request code 3. onActivityResult maps the menu's index 0, 1 and 2 to balance, in-app
			// Alipay and wap Alipay.
			Intent intent = new Intent(this, YWMenuActivity.class);
			intent.putExtra("type", 3);
			intent.putExtra("title", "选择支付方式");
			startActivityForResult(intent, 3);
		} else if (v == submitQuestionButton) {	//提交提问
			submitQuestionRequest();
		} else if (v == maleButton) {	//男
			sex = 0;
			resetMaleButton();
		} else if (v == femaleButton) {	//女
			sex = 1;
			resetMaleButton();
		} else if (v == photoLayout) {	//选择图片
			// Request code 2. The returned index 0 leads to the camera and 1 to the gallery.
			Intent intent = new Intent(this, YWMenuActivity.class);
			intent.putExtra("type", 2);
			intent.putExtra("title", "选择操作");
			startActivityForResult(intent, 2);
		} else if (v == couponLayout) {	//选择优惠券
			// With no coupon chosen, the coupon list opens directly (code 1111). With one chosen,
			// a menu (code 14) offers dropping it or picking another.
			if (currentSelectCouponArticle == null) {
				Intent intent = new Intent(this, YWCouponListActivity.class);
				startActivityForResult(intent, 1111);
			} else {
				Intent intent = new Intent(this, YWMenuActivity.class);
				intent.putExtra("type", 14);
				intent.putExtra("title", "选择操作");
				startActivityForResult(intent, 14);
			}
		} else if (v == packageLayout1) {
			// Each package row records its index and recomputes with the UI updated, so the hidden
			// amounts always follow the ticked package.
			resetTickButton(0);
			calcuteNeedMoney(true);
		} else if (v == packageLayout2) {
			resetTickButton(1);
			calcuteNeedMoney(true);
		} else if (v == packageLayout3) {
			resetTickButton(2);
			calcuteNeedMoney(true);
		} else if (v == packageLayout4) {
			resetTickButton(3);
			calcuteNeedMoney(true);
		}
	}
	
	/**
	 * Stores the index and gives only the matching tick the selected drawable. An index outside 0
	 * to 3 leaves every tick unselected, and calcuteNeedMoney then charges the normal price for
	 * it.
	 */
	public void resetTickButton(int index) {
		currentPackageIndex = index;
		tickButton1.setBackgroundResource(R.drawable.icon_xuan1);
		tickButton2.setBackgroundResource(R.drawable.icon_xuan1);
		tickButton3.setBackgroundResource(R.drawable.icon_xuan1);
		tickButton4.setBackgroundResource(R.drawable.icon_xuan1);
		if (index == 0) {
			tickButton1.setBackgroundResource(R.drawable.icon_xuan2);
		} else if (index == 1) {
			tickButton2.setBackgroundResource(R.drawable.icon_xuan2);
		} else if (index == 2) {
			tickButton3.setBackgroundResource(R.drawable.icon_xuan2);
		} else if (index == 3) {
			tickButton4.setBackgroundResource(R.drawable.icon_xuan2);
		}
	}
	
	public void resetMaleButton() {
		// The active choice becomes unclickable and shows the button1 drawable, so tapping it
		// again does nothing; the other button stays clickable.
		if (sex == 1) {
			maleButton.setBackgroundResource(R.drawable.add_chengyuan_button2);
			femaleButton.setBackgroundResource(R.drawable.add_chengyuan_button1);
			maleButton.setClickable(true);
			femaleButton.setClickable(false);
		} else {
			maleButton.setBackgroundResource(R.drawable.add_chengyuan_button1);
			femaleButton.setBackgroundResource(R.drawable.add_chengyuan_button2);
			maleButton.setClickable(false);
			femaleButton.setClickable(true);
		}
	}
	
	
	@Override
	public void timePickerViewDidSelectedTime(AppsTimePickerView view, String time) {
		// The visible field shows the date label plus the time. The hidden view holds yyyy-MM-dd
		// plus the time, and that value is sent as selectTime with the order and as conventionTime
		// with the question.
		String wholeTime = timeTextView.getText().toString()+" "+time;
		timeEditText.setText(wholeTime);
		
		String selectTime = AppsDateUtil.getStringFromDate(currentDate, "yyyy-MM-dd")+" "+time;
		timeHiddenTextView.setText(selectTime);
	}

	/**
	 * 计算所需要的钱
	 * @param shouldSetUI
	 * @return String[] : ["原始价格", "最终价格"]
	 */
	public String[] calcuteNeedMoney(boolean shouldSetUI) {
		// Both branches follow the same steps. The origin is the single-consult price, index 1, 2
		// or 3 swaps in the month, season or year price, and the coupon's ddMoney is subtracted
		// only when it does not exceed that price. Example: talk 50, month package 120, coupon 20,
		// index 1 gives ["50", "100"]; a coupon of 200 would leave 120.
		String[] ss = null;
		if (buyType == 1) {	//电话
			int originPhonePrice = AppsCommonUtil.doubleObjToInt(params.getPhonePrice(), 0);
			int phonePrice = originPhonePrice;
			// Package prices apply in this branch too, although phone mode hides the package rows
			// and so normally keeps the index at 0.
			if (currentPackageIndex != 0) {
				if (currentPackageIndex == 1) {
					phonePrice = AppsCommonUtil.doubleObjToInt(params.getPackageMonthPrice(), 0);
				} else if (currentPackageIndex == 2) {
					phonePrice = AppsCommonUtil.doubleObjToInt(params.getPackageSeasonPrice(), 0);
				} else if (currentPackageIndex == 3) {
					phonePrice = AppsCommonUtil.doubleObjToInt(params.getPackageYearPrice(), 0);
				}
			}
			// With no coupon, 0 is passed and nothing is subtracted.
			int couponPrice = AppsCommonUtil.doubleObjToInt(currentSelectCouponArticle==null?0:currentSelectCouponArticle.getDdMoney(), 0);
			if (phonePrice >= couponPrice) {
				phonePrice = phonePrice - couponPrice;
			}
			// Only with shouldSetUI are the hidden views written, and those are what
			// submitOrderRequest and the Alipay calls read. With false the method only computes.
			if (shouldSetUI) {
				originPhoneHiddenPriceTextView.setText(originPhonePrice+"");
				phoneHiddenPriceTextView.setText(phonePrice+"");
				// With no coupon the discount label is cleared.
				couponTextView.setText(currentSelectCouponArticle==null?"":("可抵消￥" + couponPrice + "元"));
				needTextView.setText("￥" + phonePrice +"元");
			}
			ss = new String[]{originPhonePrice+"", phonePrice+""};
		} else {
			int originTalkPrice = AppsCommonUtil.doubleObjToInt(params.getTalkPrice(), 0);
			int talkPrice = originTalkPrice;
			if (currentPackageIndex != 0) {
				if (currentPackageIndex == 1) {
					talkPrice = AppsCommonUtil.doubleObjToInt(params.getPackageMonthPrice(), 0);
				} else if (currentPackageIndex == 2) {
					talkPrice = AppsCommonUtil.doubleObjToInt(params.getPackageSeasonPrice(), 0);
				} else if (currentPackageIndex == 3) {
					talkPrice = AppsCommonUtil.doubleObjToInt(params.getPackageYearPrice(), 0);
				}
			}
			int couponPrice = AppsCommonUtil.doubleObjToInt(currentSelectCouponArticle==null?0:currentSelectCouponArticle.getDdMoney(), 0);
			if (talkPrice >= couponPrice) {
				talkPrice = talkPrice - couponPrice;
			}
			if (shouldSetUI) {
				originChatHiddenPriceTextView.setText(originTalkPrice+"");
				chatHiddenPriceTextView.setText(talkPrice+"");
				couponTextView.setText(currentSelectCouponArticle==null?"":("可抵消￥" + couponPrice + "元"));
				needTextView.setText("￥" + talkPrice +"元");
			}
			ss = new String[]{originTalkPrice+"", talkPrice+""};
		}
		return ss;
	}

	/**
	 * 购买产生订单请求
	 * @param orderType	1:余额支付, 2:支付宝wap支付, 其他:支付宝支付
	 */
	public void submitOrderRequest(final int orderType) {
		// One request at a time: while the shared httpRequest is loading, another buy is ignored
		// without feedback.
		if (httpRequest.isLoading()) {
			return;
		}
		showLoading2(this, "提交中...");
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
		// By default the final and original amounts come from the hidden views that
		// calcuteNeedMoney or initData last wrote.
		if (buyType == 1) {	//电话
			params.put("payMoney", phoneHiddenPriceTextView.getText().toString());
			params.put("npayMoney", originPhoneHiddenPriceTextView.getText().toString());
		} else {
			params.put("payMoney", chatHiddenPriceTextView.getText().toString());
			params.put("npayMoney", originChatHiddenPriceTextView.getText().toString());
		}
		// The order's payType runs opposite to buyType: phone orders send 0 and text-and-image
		// orders send 1.
		int payType = 0;	//0:电话, 1:图文
		if (buyType == 1) {	//电话
			payType = 0;
		} else {
			payType = 1;
		}
		params.put("payType", payType+"");
		params.put("payStatus", 0+"");	//0:未支付
		// Only the balance option sends 1; both Alipay options send 0.
		params.put("payMethod", (orderType==1?1:0)+"");	//0:自己, 1:余额
		params.put("doctorId", this.params.getId());
		if (currentSelectCouponArticle != null) {
			params.put("exVoucherId", currentSelectCouponArticle.getId());	//抵用券id
		}
		// When a package is chosen, the amounts are recomputed without touching the UI and
		// overwrite the values read from the hidden views.
		if (currentPackageIndex != 0) {
			params.put("packageType", (currentPackageIndex-1)+"");
			String[] prices = calcuteNeedMoney(false);
			params.put("payMoney", prices[1]+"");
			params.put("npayMoney", prices[0]+"");
			params.put("isPackage", "1");
		}
		if (buyType == 1) {	//电话
			params.put("callPhone", phoneEditText.getText().toString());	//接听电话
			params.put("selectTime", timeHiddenTextView.getText().toString());	//接听时间
		}
		httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
			@Override
			public void httpRequestDidFinish(AppsHttpRequest request,
					String action, final String responseData, String key) {
				// The response is parsed by AppsSynCallback's background callback and handled in
				// its foreground callback, where the views and toasts are touched.
				AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
					@Override
					public Object callback() {
						Map<String, Object> article = AppsArticle.toPageList(responseData);
						return article;
					}
				}, new AppsSynCallback.ForegroundCallback() {
					@Override
					public void callback(Object obj) {
						try {
							if (obj != null) {
								Map<String, Object> result = (Map<String, Object>) obj;
								if (result != null) {
									// The response must hold both obj.article (the order, giving
									// its id and order number) and article (the status). If either
									// is missing the cast or call throws, and the catch below
									// reports it as a failure.
									AppsArticle objArticle =  (AppsArticle) ((Map<String, Object>)result.get("obj")).get("article");
									AppsArticle statusArticle = (AppsArticle) result.get("article");
									// orderId is stored before the status is checked, so it holds
									// the new id whatever the status.
									orderId = objArticle.getId();
									int status = AppsCommonUtil.objToInt(statusArticle.getStatus());
									String id = objArticle.getId();
									String orderNo = objArticle.getOrderNo();
									// Status 1 means the order exists. A balance payment counts as
									// already paid, while Alipay payments still have to run;
									// status 3 gets the not-enough-balance message.
									if (status == 1) {
										if (orderType == 1) {	//余额
											submitOrderSuccess();
										} else if (orderType == 2) {	//支付宝wap
											callWapAlipay(id, orderNo);
										} else {	//支付宝安卓版
											callAlipay(id, orderNo);
										}
									} else if (status == 3) {
										AppsToast.toast(YWDoctorDetailBuyFunctionActivity.this, 0, "您的律币不够");
									} else {
										AppsToast.toast(YWDoctorDetailBuyFunctionActivity.this, 0, "提交失败，请重试");
									}
								} else {
									AppsToast.toast(YWDoctorDetailBuyFunctionActivity.this, 0, "提交失败，请重试");
								}
							} else {
								AppsToast.toast(YWDoctorDetailBuyFunctionActivity.this, 0, "提交失败，请重试");
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							AppsToast.toast(YWDoctorDetailBuyFunctionActivity.this, 0, "提交失败，请重试");
						}
						// Reached after every outcome, including caught exceptions, so the loading
						// dialog always closes once a response arrives.
						stopLoading2();
					}
				});
			}
			
			@Override
			public void httpRequestDidFail(AppsHttpRequest request, String action, String key) {
				// On transport failure no order exists and orderId keeps its previous value.
				stopLoading2();
				AppsToast.toast(YWDoctorDetailBuyFunctionActivity.this, 0, "操作失败，请重试");
			}
		}, "order/mcreate.action", params, "order/mcreate.action");
	}
	
	
	
	public void submitQuestionRequest() {
		String age = ageEditText.getText().toString();
		String question = questionEditText.getText().toString();
		// Age and content must be non-empty. The photo is optional, and nothing is sent until the
		// confirmation dialog's positive button is pressed.
		if (AppsCommonUtil.stringIsEmpty(age)) {
			AppsToast.toast(this, "请填写你的年龄");
			return;
		}
		if (AppsCommonUtil.stringIsEmpty(question)) {
			AppsToast.toast(this, "请填写相关内容");
			return;
		}
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.prompt);
		builder.setMessage("确认向"+AppsFilter.filterRoleName(roleType)+"提交问题？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				doSubmitQuestionRequest();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * 提交提问
	 */
	public void doSubmitQuestionRequest() {
		// Shares the loading guard with submitOrderRequest, since both use the same httpRequest.
		if (httpRequest.isLoading()) {
			return;
		}
		showLoading2(this, "提交中...");
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
		params.put("doctorId", this.params.getId());
		// The age is sent under the key "old".
		params.put("old", ageEditText.getText().toString());
		params.put("sex", sex+"");	//0:男, 1:女
		params.put("content", questionEditText.getText().toString()+"");	//内容
		params.put("pic", photoLink);
		params.put("orderId", orderId);
		// buyType 1 sends "2" for roleType 5 and "0" otherwise, and buyType 0 sends "1", matching
		// the codes in the comment.
		params.put("type", (buyType==1?(roleType==5?"2":"0"):"1"));	//0:电话, 1:图文, 2:面谈
		params.put("isUsed", "0");	//是否使用过.0:未使用,1:已使用
		if (buyType == 1) {
			params.put("phone", phoneEditText.getText().toString());	//电话
			params.put("conventionTime", timeHiddenTextView.getText().toString());	//	约定时间
		}
		
		// A package chosen in this session forces "1". Otherwise the record's own isPackage is
		// passed through, so a user reusing an existing package is flagged from the server data.
		if (currentPackageIndex != 0) {
			params.put("isPackage", "1");	//是否是包,1:是,0:不是
		} else {
			params.put("isPackage", this.params.getIsPackage());	//是否是包,1:是,0:不是
		}
		httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
			@Override
			public void httpRequestDidFinish(AppsHttpRequest request,
					String action, final String responseData, String key) {
				AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
					@Override
					public Object callback() {
						Map<String, Object> article = AppsArticle.toPageList(responseData);
						return article;
					}
				}, new AppsSynCallback.ForegroundCallback() {
					@Override
					public void callback(Object obj) {
						try {
							if (obj != null) {
								Map<String, Object> result = (Map<String, Object>) obj;
								// Like the order response, this needs both the status article and
								// obj.article. status 3 is reported as a repeated question.
								AppsArticle article = (AppsArticle) result.get("article");	//status
								AppsArticle objArticle =  (AppsArticle) ((Map<String, Object>)result.get("obj")).get("article");
								int status = AppsCommonUtil.objToInt(article.getStatus());
								if (status == 1) {
									submitQuestionSuccess(objArticle);
								} else if (status == 3) {
									showAlert("您已提问，请勿重复提问");
								} else {
									AppsToast.toast(YWDoctorDetailBuyFunctionActivity.this, 0, "提交失败，请重试");
								}
							} else {
								AppsToast.toast(YWDoctorDetailBuyFunctionActivity.this, 0, "提交失败，请重试");
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						stopLoading2();
					}
				});
			}
			
			@Override
			public void httpRequestDidFail(AppsHttpRequest request, String action, String key) {
				stopLoading2();
				AppsToast.toast(YWDoctorDetailBuyFunctionActivity.this, 0, "操作失败，请重试");
			}
		}, "consult/mcreate.action", params, "consult/mcreate.action");
	}
	
	/**
	 * 提交订单成功
	 */
	public void submitOrderSuccess() {
		buySuccess = true;	//已经支付成功了.
		// From this point the question form is visible and the purchase controls are gone.
		askLayout.setVisibility(View.VISIBLE);
		buyLayout.setVisibility(View.GONE);
	}
	
	/**
	 * 提交提问成功
	 */
	public void submitQuestionSuccess(AppsArticle article) {
		chatArticle = article;
		// The form is cleared after success so the sent content is not left on screen.
		questionPhotoImageView.setImageViewBackgroundDrawable(null);
		questionEditText.setText("");
		ageEditText.setText("");
		showBackAlert("提交成功，请耐心等待"+AppsFilter.filterRoleName(roleType)+"的回复！");
	}
	
	@Override
	public void showBackAlert(String msg) {
		// Overrides the base alert so that confirming also closes this screen and opens the
		// history list. buyType is passed as "type" and the created question as "detail".
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.prompt);
		builder.setMessage(msg);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
				Intent intent = new Intent(YWDoctorDetailBuyFunctionActivity.this, YWHistoryChatListActivity.class);
				intent.putExtra("type", buyType);
				intent.putExtra("detail", chatArticle);
				intent.putExtra("isDoctor", false);
				intent.putExtra("roleType", roleType);
				startActivity(intent);
			}
		});
		CustomDialog dialog = builder.create();
		// Non-cancelable, so the button is the only way out and the history list always opens.
		dialog.setCancelable(false);
		dialog.show();
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are ignored unless RESULT_OK. Codes 3, 15, 2, 1111, 14 and 333 are handled here;
		// every other code, including camera 111 and gallery 222, goes to startSolve.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 3) {	//购买
				// The menu must return an Integer "index" extra, which the comparisons unbox.
				Integer index = (Integer) data.getExtras().get("index");
				// Menu index 0 is balance (orderType 1), 1 is in-app Alipay (orderType 0) and 2 is
				// wap Alipay (orderType 2).
				if (index == 0) {	//余额支付
					submitOrderRequest(1);
				} else if (index == 1) {	//支付宝
					submitOrderRequest(0);
				} else if (index == 2) {	//支付宝Wap
					submitOrderRequest(2);
				}
			} else if (requestCode == 15) {
				Integer index = (Integer) data.getExtras().get("index");
				if (index == 0) {	//余额支付
					submitOrderRequest(1);
				}
			} else if (requestCode == 2) {	//选择图片
				Integer index = (Integer) data.getExtras().get("index");
				if (index == 0) {	//拍照
					// The overriding photo methods below do not read the 160 size arguments.
					doTakePhoto(160, 160);
				} else if (index == 1) {	//选择照片
					doSelectPhoto(160, 160);
				}
			} else if (requestCode == 1111) {	//选择了优惠券
				// The coupon is first applied to the single-consult price. calcuteNeedMoney(true)
				// then recomputes with the ticked package and overwrites the same views, so the
				// values that stay are the package-aware ones.
				AppsArticle article = (AppsArticle) data.getExtras().get("detail");
				currentSelectCouponArticle = article;
				if (buyType == 1) {	//电话
					//抵消
					int originPhonePrice = AppsCommonUtil.doubleObjToInt(params.getPhonePrice(), 0);
					int phonePrice = originPhonePrice;
					int couponPrice = AppsCommonUtil.doubleObjToInt(article.getDdMoney(), 0);
					if (phonePrice >= couponPrice) {
						phonePrice = phonePrice - couponPrice;
					}
					
					originPhoneHiddenPriceTextView.setText(originPhonePrice+"");
					phoneHiddenPriceTextView.setText(phonePrice+"");
					couponTextView.setText("可抵消￥" + couponPrice + "元");
					needTextView.setText("￥" + phonePrice +"元");
				} else {	//文字
					int originTalkPrice = AppsCommonUtil.doubleObjToInt(params.getTalkPrice(), 0);
					int talkPrice = originTalkPrice;
					int couponPrice = AppsCommonUtil.doubleObjToInt(article.getDdMoney(), 0);
					if (talkPrice >= couponPrice) {
						talkPrice = talkPrice - couponPrice;
					}
					
					originChatHiddenPriceTextView.setText(originTalkPrice+"");
					chatHiddenPriceTextView.setText(talkPrice+"");
					couponTextView.setText("可抵消￥" + couponPrice + "元");
					needTextView.setText("￥" + talkPrice +"元");
				}
				calcuteNeedMoney(true);	//套餐与代金券一起计算,与订单和支付宝金额一致
			} else if (requestCode == 14) {
				Integer index = (Integer) data.getExtras().get("index");
				// Index 0 drops the coupon, and index 1 reopens the coupon list to pick another.
				if (index == 0) {	//不使用
					resetToOriginPrice();
				} else if (index == 1) {
					Intent intent = new Intent(this, YWCouponListActivity.class);
					startActivityForResult(intent, 1111);
				}
			} else if (requestCode == 333) {	//支付宝wap
				// A missing or absent payResult extra counts as a failed payment.
				boolean payResult = false;
				if (data.getExtras() != null && data.getExtras().get("payResult") != null) {
					payResult = (Boolean) data.getExtras().get("payResult");
				}
				paySuccess(payResult);
			} else {
				startSolve(requestCode, data);
			}
		}
	}
	
	public void resetToOriginPrice() {
		// Clearing the coupon and recomputing keeps the ticked package price; both branches make
		// the same call.
		currentSelectCouponArticle = null;
		if (buyType == 1) {	//电话
			calcuteNeedMoney(true);
		} else {	//文字
			calcuteNeedMoney(true);
		}
	}
	
	@Override
	public void doSelectPhoto(int width, int height) {
		try {
			// Opens a content picker for any image type under code 222. Its result reaches
			// startSolve through onActivityResult's default branch.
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
			// The timestamped jpg path is remembered before launching the camera. The camera
			// writes there through EXTRA_OUTPUT, and startSolve reads that same path when code 111
			// returns.
			String strPath = AppsImageFactory.getInstance().getSavePath(this, AppsDateUtil.timeStampString()+".jpg");
			currentFilePath = strPath;
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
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
	
	
	public void startSolve(final int requestCode, final Intent data) {
		// Each image is processed on a worker thread and reported through this Handler. A non-null
		// message obj means success, and only then is the image uploaded.
		willSendPhoto = true;	//还原标识
		showLoading2(this, "图片处理中...");
		// Created on the calling thread, which is the main thread for onActivityResult, so
		// handleMessage runs on the main thread. Camera results use what 555 and gallery results
		// use what 666.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (requestCode == 111) {	//拍照
					if (msg.what == 555) {
						stopLoading2();
						final Object obj = msg.obj;
						// A zero-delay post runs the upload after this message is done, once the
						// loading dialog has been dismissed.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if (obj != null) {
									didSelectImage(null, currentFilePath);
								}
							}
						}, 0);
					}
				} else {
					if (msg.what == 666) {
						stopLoading2();
						final Object obj = msg.obj;
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if (obj != null) {
									didSelectImage(null, currentFilePath);
								}
							}
						}, 0);
					}
				}
			}
		};
		if (requestCode == 111) {	//拍照
			new Thread() {
				public void run() {
					// solveBitmap replaces currentFilePath with a compressed copy. The bitmap only
					// signals success and is recycled at once, since the upload works from the
					// file.
					Bitmap bitmap = solveBitmap();
					String result = null;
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
		} else if (requestCode == 222) {	//选择照片
			new Thread() {
				public void run() {
					Bitmap bitmap = null;
					String result = null;
					if (data != null) {
						if (data.getData() != null) {
							// result becomes "" as soon as a Uri is present. An exception in the
							// cursor branch resets it to null, while the no-cursor branch keeps ""
							// even if decoding fails.
							result = "";
							Uri selectedImage = data.getData();
							Cursor cursor = getContentResolver().query(
									selectedImage, null, null, null, null);
							if (cursor != null) {	//能查询到图片路径
								try {
									cursor.moveToFirst();
									int columnIndex = 0;
									// The "_data" column gives a file path, which becomes
									// currentFilePath directly. The gallery file is uploaded as
									// is, and the decoded bitmap is only logged.
									columnIndex = cursor.getColumnIndex("_data");
									String photopathString = "";
									photopathString = cursor.getString(columnIndex);
									currentFilePath = photopathString;
									bitmap = BitmapFactory.decodeFile(photopathString);
									AppsLog.e("==-=-=-=-", bitmap+" || "+currentFilePath);
								} catch (Exception e) {
									e.printStackTrace();
									result = null;
								} finally {
									cursor.close();
								}
							} else {	//查询不到时直接读取图片并保存
								try {
									// With no cursor, the image is decoded through the content
									// resolver and saveBitmap writes a compressed copy, which
									// becomes currentFilePath.
									bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
									saveBitmap(bitmap);
									AppsLog.e("==-=-=-=-", bitmap+" || "+currentFilePath);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						// The bitmap is dropped here, because the upload reads currentFilePath,
						// not the bitmap.
						if (bitmap != null && !bitmap.isRecycled()) {
							bitmap.recycle();
							bitmap = null;
							System.gc();
						}
					}
					Message msg = new Message();
					msg.what = 666;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			}.start();
		}
	}
	
	/** 图片压缩处理 并保存图片之  */
	public Bitmap solveBitmap() {
		// Scales the camera file to fit 320 by 480 and, when that works, points currentFilePath at
		// the compressed copy. A null result leaves the path on the original capture and tells
		// startSolve the step failed.
		Bitmap temp = AppsCommonUtil.scalePicture(currentFilePath, 320, 480);
		if (temp != null) {
			currentFilePath = AppsCommonUtil.compressImageAndSave(this, temp);
		}
		return temp;
	}
	
	public void saveBitmap(Bitmap bitmap) {
		// A null bitmap leaves currentFilePath unchanged.
		if (bitmap != null) {
			currentFilePath = AppsCommonUtil.compressImageAndSave(this, bitmap);
		}
	}

	/**
	 * Tries the result's data Uri first and otherwise the "data" parcelable extra. A bitmap found
	 * either way is compressed into currentFilePath and returned; null comes back when neither
	 * gives an image or decoding throws.
	 */
	public Bitmap saveBitmap(Intent data) {
		if (data != null) {
			Uri mImageCaptureUri = data.getData();
			if (mImageCaptureUri != null) {
				try {
					Bitmap image = MediaStore.Images.Media.getBitmap(getContentResolver(), mImageCaptureUri);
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

	@Override
	public void didSelectImage(Bitmap bitmap, String localPath) {
		// The bitmap argument is ignored, and only the path is uploaded. Completion arrives in
		// uploadDidSuccess.
		AppsLog.e("====", localPath+" |");
		uploadFile(localPath, "0", "");
	}
	
	@Override
	public void uploadDidSuccess(String uploadPath, String key) {
		// The returned path becomes the pic field of the next question, and the preview loads from
		// it.
		photoLink = uploadPath;
		questionPhotoImageView.startLoadImageByRoundWidth(photoLink, 0, true, 0.05f);
	}
	
	@Override
	public void onBackPressed() {
		// Before payment, back works as usual. Afterwards a dialog asks first; "不提问了" calls the
		// superclass directly, because calling this method again would reopen the dialog.
		if (!buySuccess) {	//没有支付
			super.onBackPressed();
		} else {
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle(R.string.prompt);
			builder.setMessage("您已支付咨询费用，但尚未对"+AppsFilter.filterRoleName(roleType)+"发起提问，确定要放弃提问吗？");
			builder.setPositiveButton("我要提问", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("不提问了", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					YWDoctorDetailBuyFunctionActivity.super.onBackPressed();
				}
			});
			builder.create().show();
		}
	}
	
	@Override
	public void onCancelLoadingDialog2() {
		// Dismissing the loading dialog cancels whichever order or question request is running on
		// the shared httpRequest.
		httpRequest.cancelRequest();
	}
	
	/**
	 * 支付宝支付
	 */
	public void callAlipay(String orderId, String orderNo) {
		// Builds the in-app Alipay order. Its number joins the server id and order number with an
		// underscore, so id 12 and number A7 give 12_A7, and the price is the hidden final amount.
		String title  = "" ;
		if (buyType == 1) {	//电话
			title = "电话咨询";
		} else {	//图文
			title = "图文咨询";
		}
		String payMoney ="";
		if (buyType == 1) {	//电话
			payMoney = phoneHiddenPriceTextView.getText().toString();
		} else {
			payMoney = chatHiddenPriceTextView.getText().toString();
		}
		
		Map<String, String> orderInfo = new HashMap<String, String>();
		orderInfo.put("orderNo", orderId+"_"+orderNo);	//订单编号
		orderInfo.put("orderTitle", title);	//订单标题
		orderInfo.put("orderDesc", title);	//订单描述
		orderInfo.put("orderPrice", payMoney+"");	//订单价格
		orderInfo.put("notifyURL", "http://app.example/order/pay.action");	//服务器异步通知页面路径
		
		// The listener is set on the shared default client before paying, so this screen receives
		// the result. Success runs submitOrderSuccess and failure shows an alert.
		AppsAlipayClient.defaultClient(this).setAlipayClientListener(new AppsAlipayClient.AppsAlipayClientListener() {
			@Override
			public void alipayClientDidPaySuccess(AppsAlipayClient client,
					String result) {
				submitOrderSuccess();
			}
			@Override
			public void alipayClientDidPayFail(AppsAlipayClient client,
					String result) {
				showAlert("支付失败，请重试");
			}
		});
		AppsAlipayClient.defaultClient(this).payOrder(orderInfo);
	}
	
	public void callWapAlipay(String orderId, String orderNo) {
		// Unlike the in-app title, this one starts with the professional's name. The wap activity
		// reports back under code 333, and onActivityResult passes that to paySuccess.
		String title = params.getName()+(buyType==1?"电话咨询":"图文咨询");
		String payMoney ="";
		if (buyType == 1) {	//电话
			payMoney = phoneHiddenPriceTextView.getText().toString();
		} else {
			payMoney = chatHiddenPriceTextView.getText().toString();
		}
		
		String orderNO = orderId+"_"+orderNo;
		
		Intent intent = new Intent(this, AppsAlipayWapClient.class);
		intent.putExtra("orderNo", orderNO);	//订单编号
		intent.putExtra("orderTitle", title);	//订单标题
		intent.putExtra("orderDesc", title);	//订单描述
		intent.putExtra("orderPrice", payMoney+"");	//订单价格,
		intent.putExtra("notifyURL", "http://app.example/order/pay.action");	//服务器异步通知页面路径
		startActivityForResult(intent, 333);
	}
	
	private void paySuccess(boolean success) {
		// Success both shows the alert and switches to the question form, while failure leaves the
		// buy screen as it is.
		if (success) {
			showAlert("支付成功，您现在可向"+AppsFilter.filterRoleName(roleType)+"进行咨询！");
			submitOrderSuccess();
		} else {
			showAlert("支付失败，请重试");
		}
	}

}
