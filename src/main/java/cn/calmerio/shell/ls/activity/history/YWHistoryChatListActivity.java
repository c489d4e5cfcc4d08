/*
 * Shows one consultation's chat between a patient and a doctor, lets either side send text, photos
 * and recorded voice, and lets them close the consult. onCreate reads the consult record from the
 * "detail" extra and fills the header and input bar. onResume starts polling, and each tick
 * reaches initNextData, which fetches newer messages; a pull-down calls initPreviousData for older
 * ones, and both merge into dataSource by id. Photos and voice go through uploadFile and return
 * through uploadDidSuccess, which hands the uploaded path to send, while the right navigation
 * button opens rating, reward or finish flows depending on isDone and isDoctor.
 */
package cn.calmerio.shell.ls.activity.history;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.activity.base.AppsRootActivity;
import apps.adapter.YWHistoryChatListViewAdapter;
import apps.common.AppsCacheManager;
import apps.common.AppsFilter;
import apps.common.AppsSessionCenter;
import apps.utility.AppsAudioPlayer;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsDateUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsHttpRequest.AppsHttpRequestListener;
import apps.utility.AppsImageFactory;
import apps.utility.AppsLog;
import apps.utility.AppsPxUtil;
import apps.utility.AppsSynCallback;
import apps.utility.AppsSynCallback.BackgroundCallback;
import apps.utility.AppsSynCallback.ForegroundCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsCacheImageView;
import apps.views.AppsToast;
import apps.views.CustomDialog;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.activity.comment.YWCommentAddActivity;
import cn.calmerio.shell.ls.activity.doctor.sicker.YWDoctorDetailActivity;
import cn.calmerio.shell.ls.activity.doctor.sicker.YWDoctorGiveActivity;
import cn.calmerio.shell.ls.activity.menu.YWMenuActivity;
import cn.calmerio.shell.ls.activity.usercenter.sicker.YWUserCenterFamilyListActivity;

import com.kubility.demo.MP3Recorder;
import com.kubility.demo.MP3Recorder.MP3RecorderListener;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements MP3RecorderListener to receive recorder callbacks, and OnClickListener for the right
 * navigation button only; the input bar uses a separate anonymous listener built in initListeners.
 */
public class YWHistoryChatListActivity extends AppsRootActivity implements MP3RecorderListener, OnClickListener {

	private PullToRefreshListView dataListView = null;
	/**
	 * Messages in display order, oldest first: initNextData appends at the end and
	 * initPreviousData inserts at index 0, and both send the last or first id as boundId, so
	 * reordering this list changes what the server is asked for.
	 */
	private List<AppsArticle> dataSource = new ArrayList<AppsArticle>();
	private YWHistoryChatListViewAdapter adapter;
	
	private AppsCacheImageView photoImageView;
	private ImageView flagImageView;
	private TextView nameTextView;
	private TextView depTextView;
	private TextView descTextView;
	
	private Button add_button,voice_button,keyboard_button,send_button;
	private EditText message_edit_text;
	private LinearLayout bottomLayout;
	private RelativeLayout closeLayout;
	private Button pressLayout1;
	private RelativeLayout voiceLayout;
	private TextView voiceStatusTextView;
	private TextView voiceTimeTextView;
	private ImageView voiceStatusImageView;
	
	/**
	 * 1 marks an appointment-style consult: the doctor sees the booked time, and finishing goes
	 * through the phone dialog; any other value shows the creation date and finishes directly.
	 */
	private int showType = 0;
	/**
	 * Consult record from the "detail" extra; onCreate reads it without a null check, so the
	 * launching screen must supply it, and onBackPressed writes isUsed and isDoctorReply back into
	 * it for the caller.
	 */
	private AppsArticle params;
	/**
	 * Passed on to the doctor detail and comment screens and used for the role name in the rating
	 * prompt; stays 1 when the extra is absent.
	 */
	private int roleType = 1;
	private boolean isDoctor = false;
	/**
	 * Reset on each press, set by the last slide gesture and read by endRecord.
	 */
	private boolean sendVoice = true;
	/**
	 * Set by endRecord after its first run for a press, so a second call (the 60-second auto-stop
	 * followed by the finger lifting) does not upload the same recording twice.
	 */
	private boolean recordEnded = false;
	/**
	 * True when isUsed is 2; like isDone it hides the input bar, but it does not change the right
	 * button's label.
	 */
	private boolean outOfDate = false;
	
	/**
	 * True if the record says the doctor replied, or once the doctor side sends a message
	 * successfully; onBackPressed reports it back to the caller.
	 */
	private boolean isDoctorReply ;
	/**
	 * isUsed equal to 1 at start; finishChat sets it after a successful finish or after the rating
	 * screen returns OK.
	 */
	private boolean isDone;
	
	/**
	 * False from touch-down to touch-up; the prompt sound's completion checks it so recording
	 * never starts after the finger has already been lifted.
	 */
	private boolean isTouchUp = true;
	
	/**
	 * Four separate requests let a poll, a history load, a send and a finish run at the same time;
	 * each method checks only its own isLoading.
	 */
	private AppsHttpRequest nextHttpRequest;
	private AppsHttpRequest previousHttpRequest;
	private AppsHttpRequest actionHttpReuqest;
	private AppsHttpRequest finishHttpReuqest;
	
	protected MP3Recorder recorder = new MP3Recorder();
	/**
	 * Path of the file to upload next, which is the voice recording, the camera target or the
	 * compressed image; startRecord, doTakePhoto, solveBitmap, saveBitmap and the gallery branch
	 * all overwrite it, so a photo and a voice message must not be prepared at once.
	 */
	protected String currentFilePath = "";
	
	/**
	 * Seconds shown while recording; reset to 0 when recording starts and raised by doUpdate2 once
	 * per tick.
	 */
	private int count = 0;
	/**
	 * Created during field initialisation on the main thread, so messages posted from doUpdate2
	 * are handled on that thread: 1234 refreshes the timer text and 1789 stops the recording.
	 */
	final Handler voiceHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			if(msg.what == 1789){
				
				endRecord();
				
			}else if(msg.what == 1234){
				 
				voiceTimeTextView.setText(count+"s");
				
			}
			
		}
		
    };
	
    /**
     * Same pattern for polling: doUpdate posts 4321 and reload runs here on the main thread.
     */
    final Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			if(msg.what == 4321){
				 
				reload();
				
			}
			
		}
		
    };
	
    /**
     * Right-side navigation view returned by the base class; onClick compares the clicked view
     * against it.
     */
    private View rightButtonLayout;
	
	/**
	 * The flags must be derived before initView, initListeners and initData run, and those three
	 * must run in that order, because the listeners and the header use the views that initView
	 * looks up.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_history_chat_list);
		
		nextHttpRequest = new AppsHttpRequest(this);
		previousHttpRequest = new AppsHttpRequest(this);
		actionHttpReuqest = new AppsHttpRequest(this);
		finishHttpReuqest = new AppsHttpRequest(this);

		if(getIntent().getExtras() != null){
			if(getIntent().getExtras().get("roleType") != null){
				roleType = (Integer)getIntent().getExtras().get("roleType");
			}
			if(getIntent().getExtras().get("detail") != null){
				params = (AppsArticle)getIntent().getExtras().get("detail");
			}
			if(getIntent().getExtras().get("type") != null){
				showType = (Integer)getIntent().getExtras().get("type");
			}
			if(getIntent().getExtras().get("isDoctor") != null){
				isDoctor = (Boolean)getIntent().getExtras().get("isDoctor");
			}
		}
		
		super.setNavigationBarTitle("提问详情");
		
		// The string flags become ints; isUsed 1 means finished, 2 expired, anything else open.
		// Example: isUsed "2" gives isDone false and outOfDate true, so a patient still sees the
		// rating label but the input bar is hidden.
		int isUsed = AppsCommonUtil.objToInt(params.getIsUsed());
		int isDoctorReplyValue = AppsCommonUtil.objToInt(params.getIsDoctorReply());
		isDone = isUsed == 1;
		isDoctorReply = isDoctorReplyValue == 1;
		outOfDate = isUsed == 2;
		String text;
		// Label table: patient on a finished consult gets the reward label, patient on an open one
		// the rating label, doctor on an open one the finish label, and doctor on a finished one
		// an empty label.
		if(isDone){
			
			if(!isDoctor){
				text = "我要打赏";
			}else{
				text = "";
			}
			
		}else{
			
			if(!isDoctor){
				text = "我要打分";
			}else{
				text = "完成咨询";
			}
			
		}
		
		super.initRightListener(false,text);
		// Empty text happens only for a doctor on a finished consult, which takes
		// initRightListener(true); every other case takes initRightListener(false).
		if(AppsCommonUtil.stringIsEmpty(text)){
			if(isDoctor){
				super.initRightListener(true);
			}
		}else{
			super.initRightListener(false);
		}
		
		rightButtonLayout = super.getRightListener();
		rightButtonLayout.setOnClickListener(this);
		super.initBackListener(false);
		
		initView();
		initListeners();
		initData();
		
		// Done or expired consults show the closed layout instead of the input bar; this runs
		// after initView so both layouts have been looked up.
		if(isDone||outOfDate){
			bottomLayout.setVisibility(View.GONE);
			closeLayout.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Same label table as onCreate, applied when the rating screen returns with isDone now true,
	 * which switches the patient's label to the reward one.
	 */
	public void resetRightButtonUI(){
		
		String text;
		if(isDone){
			if(!isDoctor){
				text = "我要打赏";
			}else{
				text = "";
			}
		}else{
			
			if(!isDoctor){
				text = "我要打分";
			}else{
				text = "完成咨询";
			}
		}
		super.initRightListener(text);
		
	}
	
	/**
	 * Releases the recorder and the adapter and stops both periodic updates, polling and the
	 * recording timer, before the base teardown.
	 */
	public void onDestroy() {
		recorder.destroy();
		adapter.destroyAdapter();
		startUpdate(false, 0, 0);
		startUpdate2(false, 0, 0);
		super.onDestroy();
	}
	
	public void onResume(){
		super.onResume();
		// Fetches new messages at once, then starts polling with startUpdate(true, 0, 5000);
		// onStop turns it off again, so polling runs only while the screen is visible.
		initNextData();
		startUpdate(true, 0, 5000);
	}
	
	public void onStop(){
		super.onStop();
		// Only the poll request is cancelled; a send, finish or history request already running
		// still completes.
		nextHttpRequest.cancelRequest();
		startUpdate(false, 0, 5000);
	}
	
	/**
	 * Fills the header with the other party: a doctor sees the patient's name, sex and age, and
	 * consult time, while a patient sees the doctor's name, department and hospital.
	 */
	private void initData(){
		
		String id;
		if(isDoctor){
			id = params.getUserId();
		}else{
			id = params.getDoctorId();
		}
		
		String name;
		if(isDoctor){
			name = params.getUserName();
		}else{
			name = params.getDoctorName();
		}
		String age = params.getOld();
		String sex = AppsFilter.filterSex(params.getSex());
		String dep;
		if(isDoctor){
			dep = sex + "/" + age;
		}else{
			dep = AppsFilter.filterDepartmentByDepartmentId(params.getDoctorDepartmentId());
		}
		params.getDoctorJob();
		String hos = params.getDoctorHospitaName();
		String img ;
		if(isDoctor){
			img = params.getUserPic();
		}else{
			img = params.getDoctorPic();
		}	
		String time = params.getConventionTime();
		String createDate = params.getCreateDate();
		
		nameTextView.setText(name);
		if(!isDoctor){
			depTextView.setText(dep);
		}else{
			depTextView.setText(dep);
		}
		if(!isDoctor){
			descTextView.setText(hos);
		}else{
			// For the doctor, appointment consults (showType 1) show the booked time and the rest
			// show the creation date.
			if(showType == 1){
				descTextView.setText("预约时间："+time);
			}else{
				descTextView.setText("咨询时间："+createDate);
			}
		}
		
		// The other party's id goes along with the picture URL, chosen by the same isDoctor rule
		// as the name.
		photoImageView.startLoadImageByRoundWidth(img, 0, R.drawable.touxiang_rect_bg, true,null, 0, id);
		
	}
	
	private void initView(){
		
		photoImageView = (AppsCacheImageView)AppsUIFactory.defaultFactory().findViewById(this, R.id.photoImageView);
		flagImageView = AppsUIFactory.defaultFactory().findImageViewById(this, R.id.flagImageView);
		nameTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.nameTextView);
		depTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.depTextView);
		descTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.descTextView);
		
		bottomLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.bottomLayout);
		closeLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.closeLayout);
		add_button = AppsUIFactory.defaultFactory().findButtonById(this, R.id.add_button);
		keyboard_button = AppsUIFactory.defaultFactory().findButtonById(this, R.id.keyboard_button);
		voice_button = AppsUIFactory.defaultFactory().findButtonById(this, R.id.voice_button);
		send_button = AppsUIFactory.defaultFactory().findButtonById(this, R.id.send_button);
		
		message_edit_text = AppsUIFactory.defaultFactory().findEditTextById(this, R.id.message_edit_text);
		
		pressLayout1 = AppsUIFactory.defaultFactory().findButtonById(this, R.id.pressLayout1);
		voiceLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.voiceLayout);
		voiceStatusTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.voiceStatusTextView);
		voiceTimeTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.voiceTimeTextView);
		voiceStatusImageView = AppsUIFactory.defaultFactory().findImageViewById(this, R.id.voiceStatusImageView);
		
		// The adapter holds dataSource itself, so changing the list and calling
		// notifyDataSetChanged is enough to redraw.
		adapter = new YWHistoryChatListViewAdapter(this,0, 0, dataSource);
		
		dataListView = (PullToRefreshListView)findViewById(R.id.listView);
		// Only pull-down is enabled; it loads older messages, while newer ones arrive through
		// polling.
		dataListView.setPullLoadEnabled(false);
		dataListView.setScrollLoadEnabled(false);
		
		dataListView.getRefreshableView().setCacheColorHint(Color.parseColor("#000000"));
		dataListView.getRefreshableView().setDivider(null);
		dataListView.getRefreshableView().setDividerHeight(0);
		dataListView.getRefreshableView().setAdapter(adapter);
		
		Drawable drawable = getResources().getDrawable(R.drawable.apps_base_default_image);
		dataListView.getRefreshableView().setSelector(drawable);

		dataListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				
				// initPreviousData stops the refresh indicator on success and on failure.
				dataListView.setIsRefreshing();
				initPreviousData();
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}
			
		});
		
		
		String isPackage = params.getIsPackage();
		String packageType = params.getPackageType();
		
		// isPackage defaults to 0 when it can't be parsed, hiding the flag; packageType 0, 1 or 2
		// picks the flag background and any other value leaves the layout's default.
		int isPackage2 = AppsCommonUtil.objToInt(isPackage, 0);
		if(isPackage2 == 1){
			flagImageView.setVisibility(View.VISIBLE);
		}else{
			flagImageView.setVisibility(View.GONE);
		}
		int packageType2 = AppsCommonUtil.objToInt(packageType);
		if(packageType2 == 0){
			flagImageView.setBackgroundResource(R.drawable.packagetype_flag_bg0);
		}else if(packageType2 == 1){
			flagImageView.setBackgroundResource(R.drawable.packagetype_flag_bg1);
		}else if(packageType2 == 2){
			flagImageView.setBackgroundResource(R.drawable.packagetype_flag_bg2);
		}
		
		
	}
	
	private void initListeners(){
		
		dataListView.getRefreshableView().setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				
			}

		});
		
		// Swaps the right-hand button by content: non-empty trimmed text shows send, otherwise the
		// voice switch; keyboard stays hidden because text can only be typed in text mode.
		// Example: typing only spaces trims to empty, so send does not appear.
		message_edit_text.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				
				String msg = message_edit_text.getText().toString().trim();
				if(!AppsCommonUtil.stringIsEmpty(msg)){
					keyboard_button.setVisibility(View.GONE);
					voice_button.setVisibility(View.GONE);
					send_button.setVisibility(View.VISIBLE);
				}else{
					keyboard_button.setVisibility(View.GONE);
					voice_button.setVisibility(View.VISIBLE);
					send_button.setVisibility(View.GONE);
				}
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				
			}
			
		});
		
		OnTouchListener touchListener = new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					
					// Touch-down resets per-press state first, so a cancel slide or an ended
					// recording from the previous press does not carry into this one.
					isTouchUp = false;
					sendVoice = true;
					recordEnded = false;
					currentFilePath = "";
					
					pressLayout1.setText("松开结束");
					pressLayout1.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(getApplicationContext(), R.drawable.apps_base_edit_text_red_round_border_shape));
					
					// recording starts only after the prompt sound, if the finger is still down
					AppsAudioPlayer.getInstance(YWHistoryChatListActivity.this).playDuSound(new OnCompletionListener(){

						@Override
						public void onCompletion(MediaPlayer mp) {
							
							if(!isTouchUp){
								voiceLayout.setVisibility(View.VISIBLE);
								
								voiceTimeTextView.setText(0+"s");
								// count starts at 0 before the timer starts, so the first tick of
								// doUpdate2 shows 1s.
								count = 0;
								startUpdate2(true,1000,1000);
								startRecord();
							}
							
						}
						
					});
					
				}else if(event.getAction() == MotionEvent.ACTION_MOVE){
					
					isTouchUp = false;
					float y = event.getY();
					// MotionEvent y is relative to the button's top, so a value at or below minus
					// 80dp means the finger slid at least 80dp above it; releasing there leaves
					// sendVoice false and endRecord discards the recording. At a density of 2 the
					// threshold is about -160 px.
					if(y <= -AppsPxUtil.dip2px(getApplicationContext(), 80)){
						voiceStatusTextView.setText("松开手指，取消发送");
						voiceStatusImageView.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(getApplicationContext(), R.drawable.tuwen_yuyin_prompt_icon_cannel));
						sendVoice = false;
					}else{
						voiceStatusTextView.setText("手指上滑，取消发送");
						voiceStatusImageView.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(getApplicationContext(), R.drawable.tuwen_yuyin_prompt_icon_yuyin));
						sendVoice = true;
					}
					
				}else if(event.getAction() == MotionEvent.ACTION_UP||event.getAction() == MotionEvent.ACTION_CANCEL){
					
					// Up and cancel both end the recording, so a gesture taken over by a parent
					// view still stops the recorder.
					isTouchUp = true;
					endRecord();
					
				}
				// Returning false leaves the event to the button's own handling.
				return false;
			}
			
		};
		pressLayout1.setOnTouchListener(touchListener);
		
		OnClickListener listener = new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				if(v == add_button){
					
					// Opens the menu screen with type 2; its "index" result returns to
					// onActivityResult under request code 2.
					AppsCommonUtil.disableViewForAWhile(v, 1000);
					AppsCommonUtil.hideKeyboard(YWHistoryChatListActivity.this, message_edit_text.getWindowToken());
					Intent intent = new Intent(YWHistoryChatListActivity.this,YWMenuActivity.class);
					intent.putExtra("type", 2);
					intent.putExtra("title", "选择操作");
					startActivityForResult(intent,2);
					
				}else if(v == send_button){
					
					AppsCommonUtil.disableViewForAWhile(v, 1000);
					String msg = message_edit_text.getText().toString().trim();
					// An empty or whitespace-only message sends nothing.
					if(AppsCommonUtil.stringIsEmpty(msg)){
						
					}else{
						
						AppsCommonUtil.hideKeyboard(YWHistoryChatListActivity.this, message_edit_text.getWindowToken());
						
						// sendType 0 is text; the field is cleared only after the server confirms,
						// so a failed send keeps what was typed.
						send(0,msg,"");

					}
					
				}else if(v == voice_button){
					// Voice mode hides the text box and shows the press-to-talk button;
					// keyboard_button below reverses it.
					keyboard_button.setVisibility(View.VISIBLE);
					voice_button.setVisibility(View.GONE);
					send_button.setVisibility(View.GONE);
					message_edit_text.setVisibility(View.GONE);
					pressLayout1.setVisibility(View.VISIBLE);
					AppsCommonUtil.hideKeyboard(YWHistoryChatListActivity.this, message_edit_text.getWindowToken());
				}else if(v == keyboard_button){
					keyboard_button.setVisibility(View.GONE);
					voice_button.setVisibility(View.VISIBLE);
					send_button.setVisibility(View.GONE);
					message_edit_text.setVisibility(View.VISIBLE);
					pressLayout1.setVisibility(View.GONE);
				}else if(v == photoImageView){
					
					// Avatar tap: a doctor opens the patient's family list with the full record, a
					// patient opens the doctor's detail with only id and name.
					if(isDoctor){
						Intent intent = new Intent(YWHistoryChatListActivity.this,YWUserCenterFamilyListActivity.class);
						intent.putExtra("detail", params);
						intent.putExtra("isFromDoctor", true);
						startActivity(intent);
					}else{
						AppsArticle article  = new AppsArticle();
						article.setId(params.getDoctorId());
						article.setName(params.getDoctorName());
						Intent intent = new Intent(YWHistoryChatListActivity.this,YWDoctorDetailActivity.class);
						intent.putExtra("detail", article);
						intent.putExtra("roleType", roleType);
						startActivity(intent);
					}
					
				}
			}
			
		};
		add_button.setOnClickListener(listener);
		send_button.setOnClickListener(listener);
		voice_button.setOnClickListener(listener);
		keyboard_button.setOnClickListener(listener);
		photoImageView.setOnClickListener(listener);
		
	}
	
	/**
	 * Posts one message to chat/send.action: sendType 0 puts text in "txt", 1 an uploaded picture
	 * path in "pic" with a fixed "320,320" size, 2 an uploaded voice path in "video" with its
	 * length in seconds. While a send is in flight further calls return at once, so a tap during
	 * sending is dropped, not queued.
	 */
	public void send(final int sendType,String content,String length){
		if(!actionHttpReuqest.isLoading()){
			
			showLoading2(this, "发送中...");
			
			// This local map shadows the params field, so the consult record is reached through
			// this.params.
			Map<String,String> params = new HashMap<String,String>();
			params.put("sendUserId", AppsSessionCenter.getCurrentMemberId(this));
			// The receiver is the other party: the patient's id when a doctor sends, the doctor's
			// otherwise.
			params.put("receiveUserId", isDoctor?this.params.getUserId():this.params.getDoctorId());
			params.put("consultId", this.params.getId());
			if(sendType == 0){
				params.put("txt", content);
			}else if(sendType == 2){
				params.put("video", content);
				params.put("videoPlayTime", length);
			}else if(sendType == 1){
				params.put("pic", content);
				params.put("picWH", "320,320");
			}
			params.put("type", sendType+"");
			
			actionHttpReuqest.post(new AppsHttpRequestListener(){

				@Override
				public void httpRequestDidFinish(AppsHttpRequest request, String action, String responseData, String key) {
					
					final String json = responseData;
					
					AppsSynCallback.call(new BackgroundCallback(){
			                @Override
			                public Object callback() {
			                	
			                	Map<String, Object> data = AppsArticle.toPageList(json);
				            	
			                	return data;
			                	
			                }
		         },new ForegroundCallback(){

		         		@Override
						public void callback(Object result) {
		         			
		         			try{
		         				
			         			if(result != null){
									
		         					Map<String, Object> data = (Map<String, Object>)result;
		         					if(data != null){
			         					Map<String, Object> objResult = (Map<String, Object>)result;
			         					AppsArticle obj = (AppsArticle)objResult.get("article");
			         					AppsArticle statusArticle = (AppsArticle)data.get("article");
			         					// Success is status 1 in the parsed "article"; the list is
			         					// then polled at once, so the sent message appears from
			         					// the server's reply rather than being added locally.
			         					int status = AppsCommonUtil.objToInt(statusArticle.getStatus());
			         					if(status == 1){
			         						if(sendType == 0){
			         							message_edit_text.setText("");
			         						}
											initNextData();
											if(isDoctor){
												 isDoctorReply = true;  
											}
			         					}else{
			         						AppsToast.toast(YWHistoryChatListActivity.this, 0, "发送失败，请重试");
			         					}
		         					}else{
		         						AppsToast.toast(YWHistoryChatListActivity.this, 0, "发送失败，请重试");
		         					}
			         				
				         		}else{
			         				AppsToast.toast(YWHistoryChatListActivity.this, 0, "发送失败，请重试");
			         			} 
			         			
		         			}catch(Exception ex){
		         				// A parse or cast failure is only logged; stopLoading2 below still
		         				// runs, so the dialog always closes.
		         				ex.printStackTrace();
		         			}
		         			
		         			stopLoading2();
		         			
		         		}

		         });
					
				}

				@Override
				public void httpRequestDidFail(AppsHttpRequest request, String action, String key) {
					
					stopLoading2();
					AppsToast.toast(YWHistoryChatListActivity.this, 0, "操作失败，请重试");
					
				}
				
			}, "chat/send.action", params,"chat/send.action");
			
		}
	}
	
	/**
	 * Loads messages newer than the last one held (readType 0, boundId the last id) and appends
	 * them; with an empty list no boundId is sent. A poll already in flight makes this a no-op, so
	 * the 5000 polling never stacks requests.
	 */
	public void initNextData(){

		if(!nextHttpRequest.isLoading()) {

			Map<String,String> params = new HashMap<String,String>();
			params.put("readUserId", AppsSessionCenter.getCurrentMemberId(this));
			params.put("consultId", this.params.getId());
			params.put("readType", "0");
			
			if(dataSource.size() > 0){
				params.put("boundId",dataSource.get(dataSource.size()-1).getId());
			}
			
			final String url = nextHttpRequest.toUrl("chat/list.action", params);
			final Map<String,String> requestParams = params;
			
			// The background step always returns "", so the cached-parse branch below is skipped
			// and only the network reply fills the list.
			AppsSynCallback.call(new BackgroundCallback(){
                @Override
                public Object callback() {
                
                	if(dataSource.size() == 0){
                		
                	}
                	
                	return "";
                	
                }
         },new ForegroundCallback(){

         		@Override
				public void callback(Object result) {
         			
         			if(result != null){
         				String json = (String)result;
         				if(!AppsCommonUtil.stringIsEmpty(json)){
         					parseNextListJson(true,url,json,0,false);
         				}
         			}
         			
         			nextHttpRequest.post(new AppsHttpRequestListener() {
						
						@Override
						public void httpRequestDidFinish(AppsHttpRequest request, String action, String responseData, String key) {
							
							final String json = responseData;
            				// save is true here, so the raw reply is cached under the request's
            				// URL.
            				parseNextListJson(true,request.absoluteUrl,json,0,true);
							
						}
						
						// Failure is silent; the next poll simply tries again.
						@Override
		         		public void httpRequestDidFail(AppsHttpRequest request, String action, String key) {
							
		         		}
						
					}, "chat/list.action", requestParams,"chat/list.action");
         			
         		}

         });

		}

	}
	
	/**
	 * Parses the reply in the background and merges it on the main thread; it expects a map with
	 * "list" whose "pageList" holds messages, and a missing key throws inside the try, leaving the
	 * list unchanged.
	 */
	public void parseNextListJson(final boolean clear,final String url,final String json,final int pageNum,final boolean save){
		
		AppsSynCallback.call(new BackgroundCallback(){
                @Override
                public Object callback() {
                	
                	Map<String, Object> data = AppsArticle.toPageList(json);
	            	
                	return data;
                	
                }
         },new ForegroundCallback(){

         		@Override
				public void callback(Object result) {
         			
         			try{
         				
         				if(result != null){
         					
         					if(save){
         						
         						// Caching runs as its own background task with no foreground step,
         						// so it does not hold up the list update.
         						AppsSynCallback.call(new BackgroundCallback(){
			
			                        	@Override
			                        	public Object callback() {
			                        		
			                        		AppsCacheManager.defaultManager().save(YWHistoryChatListActivity.this, url, "", json, pageNum);
			                        		
			                        		return null;
			                        		
			                        	}
			
		         				},null);
         						
         					}
         					
         					Map<String, Object> temp3 = (Map<String, Object>)result;
         					Map<String, Object> temp = (Map<String, Object>)temp3.get("list");
         					List<AppsArticle> temp2 = (List<AppsArticle>)temp.get("pageList");
         					
         					filterPageInfo(temp);
         					
         					List<AppsArticle> tempList = new ArrayList<AppsArticle>();
		         			for(int i=0;i<temp2.size();i++){
		         				// Items whose id is already held are dropped, so overlapping polls
		         				// add nothing. Example: holding ids 5, 6, 7, a reply of 7, 8
		         				// appends only 8.
		         				if(filterIDBeforeAdd(temp2.get(i))){
		         					tempList.add(temp2.get(i));
		         				}
		         			}
		         			dataSource.addAll(tempList);
         					
		         			adapter.notifyDataSetChanged();
		         			
		         			// Scrolls to the newest message only when something was added, so a
		         			// quiet poll does not move a user reading older messages.
		         			if(tempList.size() > 0){
		         				((ListView)dataListView.getRefreshableView()).setSelection(dataSource.size() - 1);
		         			}
		         			
		         		}
         				
         			}catch(Exception ex){
         				ex.printStackTrace();
         			}
         			
	         		// Marked as last page every time, since pull-up loading is disabled.
	         		dataListView.setIsLastPage(true);
         			
         		}

         });
		
	}
	
	/**
	 * Mirror of initNextData for older messages: readType 1 and boundId the first id. Its cached
	 * branch is skipped the same way, and a failure stops the refresh indicator so pull-down works
	 * again.
	 */
	public void initPreviousData(){

		if(!previousHttpRequest.isLoading()) {

			Map<String,String> params = new HashMap<String,String>();
			params.put("readUserId", AppsSessionCenter.getCurrentMemberId(this));
			params.put("consultId", this.params.getId());
			params.put("readType", "1");
			
			if(dataSource.size() > 0){
				params.put("boundId",dataSource.get(0).getId());
			}
			
			final String url = previousHttpRequest.toUrl("chat/list.action", params);
			final Map<String,String> requestParams = params;
			
			AppsSynCallback.call(new BackgroundCallback(){
                @Override
                public Object callback() {
                	
                	if(dataSource.size() == 0){
                		
                	}
                	
                	return "";
                	
                }
         },new ForegroundCallback(){

         		@Override
				public void callback(Object result) {
         			
         			if(result != null){
         				String json = (String)result;
         				if(!AppsCommonUtil.stringIsEmpty(json)){
         					parseNextListJson(true,url,json,0,false);
         				}
         			}
         			
         			previousHttpRequest.post(new AppsHttpRequestListener() {
						
						@Override
						public void httpRequestDidFinish(AppsHttpRequest request, String action, String responseData, String key) {
							
							final String json = responseData;
            				parsePreviousListJson(true,request.absoluteUrl,json,0,true);
							
						}
						
						@Override
		         		public void httpRequestDidFail(AppsHttpRequest request, String action, String key) {
							
		         			dataListView.stopRefreshing();
	         				dataListView.setIsLastPage(true);
	         				adapter.notifyDataSetChanged();
		         			
		         		}
						
					}, "chat/list.action", requestParams,"chat/list.action");
         			
         		}

         });

		}

	}
	
	/**
	 * Like parseNextListJson but prepends and stops the refresh indicator; it does not scroll, so
	 * the view stays where the user pulled.
	 */
	public void parsePreviousListJson(final boolean clear,final String url,final String json,final int pageNum,final boolean save){
		
		AppsSynCallback.call(new BackgroundCallback(){
                @Override
                public Object callback() {
                	
                	Map<String, Object> data = AppsArticle.toPageList(json);
	            	
                	return data;
                	
                }
         },new ForegroundCallback(){

         		@Override
				public void callback(Object result) {
         			
         			try{
         				
         				if(result != null){
         					
         					if(save){
         						
         						AppsSynCallback.call(new BackgroundCallback(){
			
			                        	@Override
			                        	public Object callback() {
			                        		
			                        		AppsCacheManager.defaultManager().save(YWHistoryChatListActivity.this, url, "", json, pageNum);
			                        		
			                        		return null;
			                        		
			                        	}
			
		         				},null);
         						
         					}
         					
         					Map<String, Object> temp3 = (Map<String, Object>)result;
         					Map<String, Object> temp = (Map<String, Object>)temp3.get("list");
         					List<AppsArticle> temp2 = (List<AppsArticle>)temp.get("pageList");
         					
         					filterPageInfo(temp);
         					
         					List<AppsArticle> tempList = new ArrayList<AppsArticle>();
		         			for(int i=0;i<temp2.size();i++){
		         				if(filterIDBeforeAdd(temp2.get(i))){
		         					tempList.add(temp2.get(i));
		         				}
		         			}
		         			
		         			// insert older messages at the top, keeping their order
		         			for(int i=tempList.size()-1;i>=0;i--){
		         				AppsArticle item = tempList.get(i);
		         				// Checking again against the growing dataSource also drops repeats
		         				// inside one reply, which the first filter let through. Example:
		         				// reply 3, 3, 4 into list 5, 6 gives tempList 3, 3, 4; inserting
		         				// from the end adds 4, then 3, skips the other 3, and yields 3, 4,
		         				// 5, 6.
		         				if(filterIDBeforeAdd(item)){
		         					dataSource.add(0, item);
		         				}
		         			}
		         			adapter.notifyDataSetChanged();
         					
         				}
	         			
         			}catch(Exception ex){
         				ex.printStackTrace();
         			}
         			
	         		// Runs in every outcome, including a caught exception, so the pull-down
	         		// indicator never stays stuck.
	         		dataListView.stopRefreshing();
	         		dataListView.setIsLastPage(true);
         			
         		}

         });
		
	}
	
	/**
	 * Linear scan comparing ids with AppsCommonUtil.isEqual, returning false at the first match;
	 * each batch costs list size times batch size comparisons.
	 */
	public boolean filterIDBeforeAdd(AppsArticle item){
		
		for(int i=0;i<dataSource.size();i++){
			AppsArticle origin = dataSource.get(i);
			if(AppsCommonUtil.isEqual(origin.getId(), item.getId())){
				return false;
			}
		}
		
		return true;
		
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// -1 is Activity.RESULT_OK, so cancelled results are ignored. Request 2 is the menu (index
		// 0 camera, 1 gallery), 333 the rating screen, and any other code, meaning 111 camera or
		// 222 gallery, goes to startSolve.
		if(resultCode == -1){
			if(requestCode == 2){
				
				Integer index = (Integer)data.getExtras().get("index");
				if(index == 0){
					doTakePhoto(160, 160);
				}else if(index == 1){
					doSelectPhoto(160, 160);
				}
				
			}else if(requestCode == 333){
				
				finishChat();
				
				resetRightButtonUI();
				
			}else{
				startSolve(requestCode,data);
			}
		}
		
	}
	
	/**
	 * Opens any image picker through GET_CONTENT; the chosen Uri comes back under request code
	 * 222.
	 */
	public void doSelectPhoto(int width,int height){
		 
		try{
			Intent intent = new Intent();
        	intent.setType("image/*");
        	intent.setAction("android.intent.action.GET_CONTENT");
        	startActivityForResult(intent,222);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void doTakePhoto(int width,int height){
		 
		try{
			// currentFilePath is set before launching so that startSolve's 111 branch finds the
			// photo file when the result arrives.
			String strPath = AppsImageFactory.getInstance().getSavePath(this, AppsDateUtil.timeStampString()+".jpg");
			currentFilePath = strPath;
			Intent t = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        	
        	File myCaptureFile = new File(strPath);
        	Uri uri = Uri.fromFile(myCaptureFile);
    		    		
    		t.putExtra(MediaStore.EXTRA_OUTPUT, uri);
    		t.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 512);
    		t.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,1);
    	
    		startActivityForResult(t, 111);
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Always the same temp.mp3 name, so each recording overwrites the previous one;
	 * currentFilePath is set for getVoiceLength and the upload.
	 */
	public void startRecord(){
		String filePath = AppsImageFactory.getInstance().getSavePath(this, "temp.mp3");
		currentFilePath = filePath;
		recorder.startRecord(currentFilePath);
	}
	
	public String stopRecord(){
		
		recorder.stopRecord();
		
		return recorder.getLoadedAudioPath();
		
	}
	
	public int getVoiceLength(){
		// Rounds getLength divided by 1000 to the nearest int: 1400 gives 1, 1600 gives 2, 400
		// gives 0, and 0 is what endRecord rejects as too short.
		int length = (int)Math.round(1.0 * (recorder.getLength(currentFilePath)) / 1000);
		return length;
	}
	
	@Override
	public void audioRecorderDidPlayFinish(MP3Recorder recorder) {
		
	}

	@Override
	public void audioRecorderDidChangeVolumn(MP3Recorder recorder, int level) {
		
	}

	// periodic refresh of the chat, only while the app is in the foreground
	@Override
	public void doUpdate() {
		AppsLog.e("doUpdate", "----");
		boolean isBackground = AppsCommonUtil.isApplicationBroughtToBackground(this);
		if(!isBackground){
			// Posting through handler puts reload on the main thread, where the views and request
			// objects are used.
			Message msg = new Message();
			msg.what = 4321;
			handler.sendMessage(msg);
		}
	}
	
	 /**
	  * Resets the press-to-talk UI, stops the seconds timer and the recorder, then uploads under
	  * key "voice" only if the last slide left sendVoice true and this press has not already
	  * ended. Reached from touch-up or cancel and from the 1789 auto-stop.
	  */
	 public void endRecord(){
		 
		 pressLayout1.setText("按住说话");
		pressLayout1.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(getApplicationContext(), R.drawable.apps_base_edit_text_blue_round_border_shape));
		
		voiceLayout.setVisibility(View.GONE);
		voiceStatusTextView.setText("手指上滑，取消发送");
		voiceStatusImageView.setBackgroundDrawable(AppsImageFactory.getInstance().getDrawable(getApplicationContext(), R.drawable.tuwen_yuyin_prompt_icon_yuyin));
		 
		startUpdate2(false, 0, 0);
		
		stopRecord();
		
		if(sendVoice && !recordEnded){
			
			// A length that rounds to 0 clears the path and shows a toast instead of uploading.
			if(getVoiceLength() < 1){	
				currentFilePath = "";
				AppsToast.toast(this, 0, "按键时间太短");
			}else{
				uploadFile(currentFilePath, "voice","file/uploadvideo.action");
			}
			
		}
		recordEnded = true;
		 
	}

	@Override
	public void doUpdate2() {
		 
		// One tick per timer interval; 1234 updates the shown seconds on the main thread.
		count ++;
		AppsLog.e("==doUpdate2==", count+" |");
		
		Message m = new Message();
		m.what = 1234;
		voiceHandler.sendMessage(m);
		
		// From the 60th tick the real file length is checked, and once it rounds to 60 or more,
		// 1789 stops and sends, capping a message near 60. Example: count 60 but length 59400
		// rounds to 59, so it waits another tick.
		if(count >= 60){
			int voiceLength = getVoiceLength();
			AppsLog.e("==voice length==", voiceLength+" |");
			
			if(voiceLength >= 60){
				 
				Message msg = new Message();
				msg.what = 1789;
				voiceHandler.sendMessage(msg);
				
			}
		}
	}
	
	public void reload(){
		
		initNextData();
		
	}
	
	/**
	 * Clearing willSendPhoto keeps a pending image from being uploaded once processing finishes,
	 * and any running send is cancelled.
	 */
	public void onCancelLoadingDialog2(){
		willSendPhoto = false;
		if(actionHttpReuqest.isLoading()){
			actionHttpReuqest.cancelRequest();
		}
	}
	
	/**
	 * Set true by each startSolve, cleared by onCancelLoadingDialog2, and checked just before
	 * didSelectImage.
	 */
	private boolean willSendPhoto = true;
	private int currentSendBitmapWidth = 1;
	private int currentSendBitmapHeight = 1;
	
	/**
	 * Processes a camera (111) or gallery (222) result on a worker thread, then returns through a
	 * local Handler with 555 or 666; msg.obj is "" on success and null on failure, and only a
	 * non-null obj with willSendPhoto still true leads to didSelectImage and the upload.
	 */
	public void startSolve(final int requestCode,final Intent data){
		
		willSendPhoto = true;
		
		showLoading2(this, "图片处理中...");
		
		// Created here on the main thread, so handleMessage runs there although messages come from
		// worker threads.
		final Handler handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				
				if(msg.what == 555){
					
					stopLoading2();
					
					final Object obj = msg.obj;
					
					Handler h = new Handler();
					// A 0 delay defers didSelectImage until this message is done, after
					// stopLoading2 has closed the dialog.
					h.postDelayed(new Runnable(){

						@Override
						public void run() {
							if(obj != null && willSendPhoto){
								didSelectImage(null,currentFilePath);
							}
						}
						
					}, 0);
					
				}else if(msg.what == 666){
					
					stopLoading2();
					
					final Object obj = msg.obj;
					
					Handler h = new Handler();
					h.postDelayed(new Runnable(){

						@Override
						public void run() {
							if(obj != null && willSendPhoto){
								didSelectImage(null,currentFilePath);
							}
						}
						
					}, 0);
					
				}
				
			}
			
		};
		
		if(requestCode == 111){
			
			new Thread(){
				
				public void run() {
					
					// Scales the camera file and points currentFilePath at the compressed copy; a
					// null bitmap, such as a missing file, leaves result null and nothing is sent.
					Bitmap bitmap = solveBitmap();
					String result = null;
					if(bitmap != null){
						result = "";
						currentSendBitmapWidth = bitmap.getWidth();
						currentSendBitmapHeight = bitmap.getHeight();
						// Only the dimensions are needed here, so the bitmap is freed; the upload
						// reads the saved file.
						if(!bitmap.isRecycled()){
							bitmap.recycle();
							System.gc();
						}
					}
					
		        	Message msg = new Message();
		        	msg.what = 555;
		        	msg.obj = result;
		        	handler.sendMessage(msg);
		        	
				};
				
			}.start();
			
		}else if(requestCode == 222){
			
			new Thread(){
				
				public void run() {
					
					Bitmap bitmap = null;
					String result = null;
					// result becomes "" once the picker returns a Uri, and goes back to null if reading the image fails.
					if(data != null && data.getData() != null){
						result = "";
						
						ContentResolver cr = getContentResolver();
						// With a cursor, the "_data" column gives the file path, which is decoded
						// directly; without one, the bitmap is loaded from the Uri and saved
						// through saveBitmap to get a local file.
						Cursor cursor = cr.query(data.getData(), null, null, null, null);
						if(cursor != null){
							//如果隐射图片信息能查到resCursor
							try {
								cursor.moveToFirst();
								String photopathString=cursor.getString(cursor.getColumnIndex("_data"));
								currentFilePath = photopathString;
								bitmap = BitmapFactory.decodeFile(photopathString);
								// If decodeFile returns null, getWidth throws, the catch sets
								// result to null, and no upload happens.
								currentSendBitmapWidth = bitmap.getWidth();
								currentSendBitmapHeight = bitmap.getHeight();
								AppsLog.e("==-=-=-=-", bitmap+" || "+currentFilePath);
							} catch (Exception e) {
								e.printStackTrace();
								result = null;
							} finally {
								// The cursor is closed whether reading succeeded or not.
								cursor.close();
							}
						}else{
							try {
								bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
								currentSendBitmapWidth = bitmap.getWidth();
								currentSendBitmapHeight = bitmap.getHeight();
								saveBitmap(bitmap,true);
								AppsLog.e("==-=-=-=-", bitmap+" || "+currentFilePath);
							} catch (Exception e) {
								e.printStackTrace();
								result = null;
							}
						}
						
						if(bitmap != null){
							if(!bitmap.isRecycled()){
								bitmap.recycle();
								System.gc();
							}
						}
					}
					
		        	Message msg = new Message();
		        	msg.what = 666;
		        	msg.obj = result;
		        	handler.sendMessage(msg);
		        	
				};
				
			}.start();
		}
		
	}

	/**
	 * currentFilePath must point at the camera file on entry; on success it points at the
	 * compressed copy at most 320 by 480.
	 */
	public Bitmap solveBitmap() {
		Bitmap temp = AppsCommonUtil.scalePicture(currentFilePath, 320,480);
		if(temp != null){
			currentFilePath = AppsCommonUtil.compressImageAndSave(this, temp);
		}
		return temp;
	}

	/**
	 * Compresses the bitmap to a new file and points currentFilePath at it; with readBitmap true
	 * it checks the saved file decodes, then records the size of the bitmap passed in.
	 */
	public void saveBitmap(Bitmap bitmap,boolean readBitmap){
		if(bitmap != null){
    		
    		currentFilePath = AppsCommonUtil.compressImageAndSave(this, bitmap);
    		
    		if(readBitmap){
    			Bitmap temp = BitmapFactory.decodeFile(currentFilePath);
    			if(temp != null){
            		currentSendBitmapWidth = bitmap.getWidth();
            		currentSendBitmapHeight = bitmap.getHeight();
    			}
    		}
				
		}
	}
	
	/**
	 * Prefers the full image at the result's Uri and otherwise uses the "data" extra; returns null
	 * when data is null, when loading throws, or when neither is present.
	 */
	public Bitmap saveBitmap(Intent data){
		if(data != null){
			
    		Uri mImageCaptureUri = data.getData();
    		Bitmap image = null;
			
			if(mImageCaptureUri != null){
				try {
					image = MediaStore.Images.Media.getBitmap(this.getContentResolver(), mImageCaptureUri);
					
					if(image != null){
						currentFilePath = AppsCommonUtil.compressImageAndSave(this, image);
					}
					return image;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				Bundle extras = data.getExtras();
				if (extras != null) {
			        image = extras.getParcelable("data");
			        
			        if(image != null){
			        	currentFilePath = AppsCommonUtil.compressImageAndSave(this, image);
			        }
			        return image;
			    }
			}
    	}
    	return null;
	}
	
	/**
	 * The bitmap argument is ignored; the local file is uploaded under key "photo" with an empty
	 * action.
	 */
	@Override
	public void didSelectImage(Bitmap bitmap,String localPath) {
	    
		uploadFile(localPath,"photo","");
		
		AppsLog.e("--didSelectImage--", "| "+localPath);
		
	}
	
	@Override
	public void uploadDidSuccess(String uploadPath,String key) {
		if(key.equals("photo")){
			send(1,uploadPath,"");
		}else if(key.equals("voice")){
			int length = (int)Math.round(1.0 * (recorder.getLength(currentFilePath)) / 1000);
			send(2, uploadPath, length+"");
		}
	}

	/**
	 * Handles only the right navigation button; its meaning depends on isDoctor, isDone and
	 * showType.
	 */
	public void onClick(View v) {

		if(v == rightButtonLayout){
			if(!isDoctor){
				// Patient on an open consult: a confirm dialog opens the comment screen under 333,
				// and its OK result makes onActivityResult finish the chat locally.
				if(!isDone){
					CustomDialog.Builder builder = new CustomDialog.Builder(this);
		    		builder.setTitle(R.string.prompt);
		    		
		    		builder.setMessage("如果您的问题已解决请给"+AppsFilter.filterRoleName(roleType)+"的服务打分");
		    		builder.setPositiveButton("马上打分", 
		    				new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									
									Intent intent = new Intent(YWHistoryChatListActivity.this,YWCommentAddActivity.class);
									intent.putExtra("detail", params);
									intent.putExtra("isFromChat", true);
									intent.putExtra("roleType", roleType);
									startActivityForResult(intent, 333);
									
								}
							});
		    		
		    		builder.setNegativeButton("取消", 
				    	new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
		    		
		    		builder.create().show();
				}else{
					
					// Patient on a finished consult: the reward screen gets a new record holding
					// only the doctor's name, id and picture.
					AppsArticle article = new AppsArticle();
					article.setName(params.getDoctorName());
					article.setId(params.getDoctorId());
					article.setPic(params.getDoctorPic());
					
					Intent intent = new Intent(this,YWDoctorGiveActivity.class);
					intent.putExtra("detail", article);
					startActivity(intent);
					
				}
			}else{
				
				// Doctor on an appointment consult asks whether the phone reply was made, and
				// nothing happens without a phone number; other consults go straight to
				// confirmFinish(0).
				if(showType == 1){
					
					final String phone = params.getPhone();
					if(!AppsCommonUtil.stringIsEmpty(phone)){
						CustomDialog.Builder builder = new CustomDialog.Builder(this);
			    		builder.setTitle(R.string.prompt);
			    		
			    		builder.setMessage("您是否还未给对方打电话回复？否则拨打电话："+phone+"？");
			    		builder.setPositiveButton("我已回复了", 
			    				new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										confirmFinish(1);
									}
								});
			    		
			    		builder.setNegativeButton("拨号回复", 
					    	new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// ACTION_CALL dials at once and needs the CALL_PHONE
									// permission.
									Intent intent = new Intent("android.intent.action.CALL",Uri.parse("tel:"+phone));
									startActivity(intent);
								}
							});
			    		
			    		builder.create().show();
					}
					
				}else{
					
					confirmFinish(0);
					
				}
			}
		}
		
	}
	
	/**
	 * The parameter shadows the showType field and only picks the message text;
	 * submitConfirmAction reads the field, not this value.
	 */
	public void confirmFinish(final int showType){

		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.prompt);
		
		builder.setMessage(showType==1?"您确定已给对方打电话回复了吗？":"您确定已给对方回复了吗？");
		builder.setPositiveButton("我已完成", 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						submitConfirmAction();
						
					}
				});
		
		builder.setNegativeButton("我未完成", 
	    	new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		
		builder.create().show();
		
	}
	
	/**
	 * Posts to consult/mupdate.action with isUsed and isFinish set to 1; status 1 finishes the
	 * chat locally, 3 asks to retry later, anything else shows a toast. A finish already in flight
	 * makes this a no-op.
	 */
	public void submitConfirmAction(){
		if(!finishHttpReuqest.isLoading()){
			
			showLoading2(this, "提交中...");
			
			Map<String,String> params = new HashMap<String,String>();
			params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
			params.put("id", this.params.getId());
			params.put("isUsed", "1");
			params.put("type",showType == 1?"0":"1");//0电话回复 1文字回复
			params.put("isFinish", "1");
			
			finishHttpReuqest.post(new AppsHttpRequestListener(){

				@Override
				public void httpRequestDidFinish(AppsHttpRequest request, String action, String responseData, String key) {
					
					final String json = responseData;
					
					AppsSynCallback.call(new BackgroundCallback(){
			                @Override
			                public Object callback() {
			                	
			                	Map<String, Object> data = AppsArticle.toPageList(json);
				            	
			                	return data;
			                	
			                }
		         },new ForegroundCallback(){

		         		@Override
						public void callback(Object result) {
		         			
		         			try{
		         				
			         			if(result != null){
									
		         					Map<String, Object> data = (Map<String, Object>)result;
		         					if(data != null){
			         					// If "obj" is absent, reading from it throws, the
			         					// exception is logged, and only the loading dialog closes.
			         					Map<String, Object> objResult = (Map<String, Object>)data.get("obj");
			         					AppsArticle statusArticle = (AppsArticle)data.get("article");
			         					AppsArticle object = (AppsArticle)objResult.get("article");
			         					int status = AppsCommonUtil.objToInt(statusArticle.getStatus());
			         					if(status == 1){
			         						
			         						showAlert("提交成功，您已完成这一单咨询！");
			         						
			         						finishChat();
			         						
			         					}else if(status == 3){
			         						
											showAlert("对不起，短时间内您不能修改完成状态，请晚点再试！");
			         						
			         					}else{
			         						AppsToast.toast(YWHistoryChatListActivity.this, 0, "提交失败，请重试");
			         					}
		         					}else{
		         						AppsToast.toast(YWHistoryChatListActivity.this, 0, "提交失败，请重试");
		         					}
			         				
				         		}else{
			         				AppsToast.toast(YWHistoryChatListActivity.this, 0, "提交失败，请重试");
			         			} 
			         			
		         			}catch(Exception ex){
		         				ex.printStackTrace();
		         			}
		         			
		         			stopLoading2();
		         			
		         		}

		         });
					
				}

				@Override
				public void httpRequestDidFail(AppsHttpRequest request, String action, String key) {
					
					stopLoading2();
					AppsToast.toast(YWHistoryChatListActivity.this, 0, "操作失败，请检查网络");
						
					
				}
				
			}, "consult/mupdate.action", params,"consult/mupdate.action");
		}
	}

	/**
	 * Local only, with no request: sets isDone and swaps the bars, and a doctor gets
	 * initRightListener(true) as onCreate gives a finished doctor consult; the patient's label is
	 * reset separately by resetRightButtonUI.
	 */
	private void finishChat() {
		
		isDone = true;
		
		bottomLayout.setVisibility(View.GONE);
		closeLayout.setVisibility(View.VISIBLE);
		
		if(isDoctor){
			initRightListener(true);
		}
		
	}
	
	/**
	 * When the consult is done or the doctor replied, returns the updated record with RESULT_OK
	 * through the launching intent so the caller can update its item; otherwise a normal back with
	 * no result. Example: a doctor sends one message and goes back, so the caller gets
	 * isDoctorReply "1" with isUsed unchanged.
	 */
	public void onBackPressed() {
		
		if(isDone){
			
			Intent intent = getIntent();
			params.setIsUsed("1");
			if(isDoctorReply){
				params.setIsDoctorReply("1");
			}
			intent.putExtra("detail", params);
			setResult(RESULT_OK, intent);
			finish();
			
		}else{
			
			if(isDoctorReply){
				Intent intent = getIntent();
				params.setIsDoctorReply("1");
				intent.putExtra("detail", params);
				setResult(RESULT_OK, intent);
				finish();
			}else{
				super.onBackPressed();
			}
			
		}
		
	}
	
	
}
