package cn.calmerio.shell.ls.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.activity.base.AppsMainRootActivity;
import apps.activity.base.AppsRootActivityGroup;
import apps.common.AppsActivityManager;
import apps.common.AppsSenderQueue;
import apps.common.AppsSessionCenter;
import apps.service.AppsLocationService;
import apps.service.AppsUpdateService;
import apps.utility.AppsAudioPlayer;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsLocalConfig;
import apps.utility.AppsPushBand;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.views.CustomDialog;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;

import java.util.Map;

/**
 * Hosts four tab child activities inside bodyView through the local activity manager. Each child's
 * id (SickerHistory, FindDoctor, SickerMessage, SickerUserCenter) must match the strings kept in
 * currentTab, because the pause and resume dispatch looks children up by those ids.
 */
public class YWMainSickerActivity extends AppsRootActivityGroup{
	
	private LinearLayout sickerUserCenterLayout;
	private LinearLayout findDoctorLayout;
	private RelativeLayout historyLayout;
	private LinearLayout messageLayout;
	
	private ImageView sickerUserCenterImageView;
	private ImageView findDoctorImageView;
	private ImageView historyImageView;
	private ImageView messageImageView;

	private TextView sickerUserCenterTextView;
	private TextView findDoctorTextView;
	private TextView historyTextView;
	private TextView messageTextView;
	
	private View sickerUserCenterView;	
	private View findDoctorView;
	private View historyView;
	private View messageView;
	
	private TextView badgeTextView;
	
	private LinearLayout bodyView;
	private boolean isDoctor=false;
	//default 0
	private int flag=0,previousFlag=0;
	/**
	 * Starts on the history id to match the default flag 0, so the first resume dispatch reaches
	 * the history child.
	 */
	private String currentTab="SickerHistory";
	/**
	 * Stays empty until the first tab click. While it is empty, dispatchActivityPauseEvent skips
	 * the lookup.
	 */
	private String previousCurrentTab="";
	protected AppsHttpRequest httpRequest = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_main_sicker);
		AppsActivityManager.getInstance().putActivity("Sicker", this);				
		this.httpRequest = new AppsHttpRequest(this.getApplicationContext());
		// Must run after setContentView because it finds views by id and shows the history tab
		// straight away.
		initMainView();
			
	    //启动两大后台服务
		Intent intent2=new Intent();
		intent2.setClass(this,AppsLocationService.class);
		this.startService(intent2);
		
		Intent intent3=new Intent();
		intent3.setClass(this,AppsUpdateService.class);
		this.startService(intent3);	
				
		// Paired with startUpdate(false,0,15000) in onDestroy.
		this.startUpdate(true,0,15000);
		
		// The version check runs 1000 ms after creation instead of during onCreate.
		new Handler().postDelayed(new Runnable() {
          public void run() {
            checkVersion();
          }
      }, 1000);
		
		// The sender queue gets this context before any user-data or location call below.
		AppsSenderQueue.getInstance().setContext(this);
		// User data is loaded and location is submitted here only for a logged-in session.
		if(AppsSessionCenter.isLogin(this)) {
			AppsSenderQueue.getInstance().initUserData(AppsSessionCenter.getCurrentMemberId(this), false, null);
			AppsSenderQueue.getInstance().submitLocationInfomationRequest();
		}
		
		// Unregistered in onDestroy with the same receiver instance.
		registerNotificationBoradcastReceiver(true);
	}
		
	@Override
	public void onDestroy() {
		super.onDestroy();
		this.registerNotificationBoradcastReceiver(false);
		this.startUpdate(false,0,15000);
	}
	
	/**
	 * With true, the badge receiver is registered for the chat-badge, login and logout actions.
	 * With false, it is unregistered. Any exception, such as unregistering a receiver that is not
	 * registered, is printed and not rethrown.
	 */
	public void registerNotificationBoradcastReceiver(boolean register) {
		try {
			if(register) {					
				IntentFilter myIntentFilter2 = new IntentFilter();
				myIntentFilter2.addAction("RECEIVE_REFRESH_USER_CHAT_BADGE");
				this.registerReceiver(badgeReceiver, myIntentFilter2);
					
				IntentFilter myIntentFilter3 = new IntentFilter();
				myIntentFilter3.addAction("RECEIVE_LOGIN_NOTIFICATION");
				this.registerReceiver(badgeReceiver, myIntentFilter3);
					
				IntentFilter myIntentFilter4 = new IntentFilter();
				myIntentFilter4.addAction("RECEIVE_LOGOUT_NOTIFICATION");
				this.registerReceiver(badgeReceiver, myIntentFilter4);
			}else{
				unregisterReceiver(badgeReceiver);
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Login, logout and chat-badge broadcasts all lead to the same recount from stored counters.
	 */
	private BroadcastReceiver badgeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	String action=intent.getAction();
        	if(action.equals("RECEIVE_SELECT_TAB_NOTIFICATION")) {
        		((Integer)intent.getExtras().get("tabIndex")).intValue();
        	}else if(action.equals("RECEIVE_REFRESH_USER_CHAT_BADGE")) {
        		refreshBadgeUI();
        	}else if(action.equals("RECEIVE_LOGIN_NOTIFICATION")) {
        		refreshBadgeUI();
        	}else if(action.equals("RECEIVE_LOGOUT_NOTIFICATION")) {
        		refreshBadgeUI();
        	}
        }
    };	

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);  
        // Replaces the stored intent so later getIntent calls return the newest one, not the one
        // that created the activity.
        setIntent(intent); 
	}

	@Override
	public void onResume() {
		super.onResume();
		AppsActivityManager.getInstance().setManActivity(this);
		
		// Runs on every return to the foreground, even without a login.
		AppsSenderQueue.getInstance().initUserData(AppsSessionCenter.getCurrentMemberId(this),false, null);
		this.refreshBadgeUI();

		//自己的onResume后，广播通知子Activity的onResume
		this.dispatchActivityResumeEvent();
		// Runs after the badge refresh, so the badge still reflects the stored counts.
		AppsCommonUtil.cancelAllNotifications(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		
		//自己的onPause后，广播通知子Activity的onPause
		AppsMainRootActivity activity = (AppsMainRootActivity)this.getLocalActivityManager().getActivity(currentTab);
		if(activity != null) {
			activity.onActivityPause();
		}
	}
		
	/**
	 * Sums three stored counters, read under keys "tc_", "pc_" and "tm_" followed by the current
	 * member id, into one tab badge.
	 */
	public void refreshBadgeUI() {
		int tc = ((Integer)AppsLocalConfig.readConfig(this,"tc_" + AppsSessionCenter.getCurrentMemberId(this), 0,1)).intValue();
	    int pc = ((Integer)AppsLocalConfig.readConfig(this,"pc_" + AppsSessionCenter.getCurrentMemberId(this), 0,1)).intValue();
	    int tm = ((Integer)AppsLocalConfig.readConfig(this,"tm_" + AppsSessionCenter.getCurrentMemberId(this), 0,1)).intValue();
	    // A logged-out user always gets a hidden badge, whatever is stored.
	    if(!AppsSessionCenter.isLogin(this)) {
    		tc = 0;
	    	pc = 0;
	    	tm = 0;
    	}
		int total = tc + pc + tm;
		// Capped for display. For example, 40 + 50 + 30 = 120 shows "99".
		if(total > 99) total =  99;
		this.badgeTextView.setText(total + "");
		if(total>0) {
			// The sound plays only when the badge goes from hidden to shown, so repeated refreshes
			// with a non-zero total stay silent.
			if(this.badgeTextView.getVisibility() == View.GONE) {
				AppsAudioPlayer.getInstance(this).playDuSound(null);
			}			
			this.badgeTextView.setVisibility(View.VISIBLE);
		}else{
			this.badgeTextView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Binds the tab bar views and shows the history tab. The click handlers are attached only
	 * after the first tab is shown.
	 */
	public void initMainView(){
		bodyView = (LinearLayout)this.findViewById(R.id.body);
		
		badgeTextView=(TextView)this.findViewById(R.id.badgeTextView);
			
		historyLayout=(RelativeLayout)this.findViewById(R.id.historyLayout);
		findDoctorLayout=(LinearLayout)this.findViewById(R.id.findDoctorLayout);
		sickerUserCenterLayout=(LinearLayout)this.findViewById(R.id.sickerUserCenterLayout);
		messageLayout=(LinearLayout)this.findViewById(R.id.messageLayout);
	
		historyImageView=(ImageView)this.findViewById(R.id.historyImageView);
		findDoctorImageView=(ImageView)this.findViewById(R.id.findDoctorImageView);
		messageImageView=(ImageView)this.findViewById(R.id.messageImageView);
		sickerUserCenterImageView=(ImageView)this.findViewById(R.id.sickerUserCenterImageView);
		
		historyTextView=AppsUIFactory.defaultFactory().findTextViewById(this, R.id.historyTextView);
		findDoctorTextView=AppsUIFactory.defaultFactory().findTextViewById(this, R.id.findDoctorTextView);
		sickerUserCenterTextView=AppsUIFactory.defaultFactory().findTextViewById(this, R.id.sickerUserCenterTextView);
		messageTextView=AppsUIFactory.defaultFactory().findTextViewById(this, R.id.messageTextView);
		
		//初始化是默认显示hostory界面
		flag=0;
		showSickerView(flag,false);
		
		historyLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The old tab is recorded before the new one, so the pause goes to the child being
				// left and the resume goes to the child being shown.
				previousFlag = flag;
				flag=0;
				previousCurrentTab=currentTab;
				currentTab="SickerHistory";
				showSickerView(flag,true);
			}				
		});

		findDoctorLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				previousFlag = flag;
				flag=1;
				previousCurrentTab=currentTab;
				currentTab="FindDoctor";
				showSickerView(flag,true);				
			}			
		});

		messageLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				previousFlag = flag;
				flag=2;
				previousCurrentTab=currentTab;
				currentTab="SickerMessage";
				showSickerView(flag,true);				
			}
		});

		sickerUserCenterLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				previousFlag = flag;
				flag=3;
				previousCurrentTab=currentTab;
				currentTab="SickerUserCenter";
				showSickerView(flag,true);	
			}			
		});
	}
		
	/**
	 * clickflag values 0 to 3 select a tab, and any other value does nothing. A child is started
	 * once, on first selection, and its decor view is added to bodyView. Later selections only
	 * toggle visibility, so each child keeps its state.
	 */
	public void showSickerView(int clickflag,boolean isClick){
		
		switch(clickflag){
			case 0:
					if(historyView==null){
						// The id passed here is the key later used by getActivity in the dispatch
						// methods.
						historyView =getLocalActivityManager().startActivity("SickerHistory",new Intent(this,YWMainSickerHistoryActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).getDecorView();
						bodyView.addView(historyView);
						bodyView.bringChildToFront(historyView);
					}		
					if(this.historyView!=null){
						historyView.setVisibility(View.VISIBLE);
					}					
					if(this.findDoctorView!=null){
						findDoctorView.setVisibility(View.GONE);
					}					
					if(this.sickerUserCenterView!=null){
						sickerUserCenterView.setVisibility(View.GONE);
					}
					if(this.messageView!=null){
						messageView.setVisibility(View.GONE);
					}
					
					historyImageView.setBackgroundResource(R.drawable.menu_icon1_down);
					findDoctorImageView.setBackgroundResource(R.drawable.menu_icon2);
					sickerUserCenterImageView.setBackgroundResource(R.drawable.menu_icon3);
					messageImageView.setBackgroundResource(R.drawable.menu_icon_xiaoxi);
									
					historyTextView.setTextColor(this.getResources().getColor(R.color.color_tab_bar_selected_text));
					findDoctorTextView.setTextColor(this.getResources().getColor(R.color.color_tab_bar_normal_text));
					sickerUserCenterTextView.setTextColor(this.getResources().getColor(R.color.color_tab_bar_normal_text));
					messageTextView.setTextColor(this.getResources().getColor(R.color.color_tab_bar_normal_text));
				
					// The selected tab's layout is made unclickable, so tapping it again does not
					// re-run the switch or re-dispatch pause and resume.
					this.historyLayout.setClickable(false);
					this.findDoctorLayout.setClickable(true);
					this.sickerUserCenterLayout.setClickable(true);
					this.messageLayout.setClickable(true);
					
					// Pause comes before resume: the previous child is paused before the current
					// one resumes. On the initial call previousCurrentTab is empty, so only the
					// resume happens.
					this.dispatchActivityPauseEvent();
					this.dispatchActivityResumeEvent();
					
				    break;
				
			case 1:
					if(findDoctorView==null){
						findDoctorView =getLocalActivityManager().startActivity("FindDoctor",new Intent(this,YWMainSickerFindDoctorActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).getDecorView();
						bodyView.addView(findDoctorView);
						bodyView.bringChildToFront(findDoctorView);
					}				
					
					if(this.findDoctorView!=null){
						findDoctorView.setVisibility(View.VISIBLE);
					}
					
					if(this.historyView!=null){
						historyView.setVisibility(View.GONE);
					}
					
					if(this.sickerUserCenterView!=null){
						sickerUserCenterView.setVisibility(View.GONE);
					}
					
					if(this.messageView!=null){
						messageView.setVisibility(View.GONE);
					}
					
					historyImageView.setBackgroundResource(R.drawable.menu_icon1);
					findDoctorImageView.setBackgroundResource(R.drawable.menu_icon2_down);
					sickerUserCenterImageView.setBackgroundResource(R.drawable.menu_icon3);
					messageImageView.setBackgroundResource(R.drawable.menu_icon_xiaoxi);

					historyTextView.setTextColor(this.getResources().getColor(R.color.color_tab_bar_normal_text));
					findDoctorTextView.setTextColor(this.getResources().getColor(R.color.color_tab_bar_selected_text));
					sickerUserCenterTextView.setTextColor(this.getResources().getColor(R.color.color_tab_bar_normal_text));
					messageTextView.setTextColor(this.getResources().getColor(R.color.color_tab_bar_normal_text));
			
					this.historyLayout.setClickable(true);
					this.findDoctorLayout.setClickable(false);
					this.sickerUserCenterLayout.setClickable(true);
					this.messageLayout.setClickable(true);
					
					this.dispatchActivityPauseEvent();
					this.dispatchActivityResumeEvent();	
					
				   break;
				
			case 2:
					if(messageView==null){
						messageView =getLocalActivityManager().startActivity("SickerMessage",new Intent(this,YWMainSickerMessageActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).getDecorView();
						bodyView.addView(messageView);
						bodyView.bringChildToFront(messageView);
					}				
					if(this.messageView!=null){
						messageView.setVisibility(View.VISIBLE);
					}
					
					if(this.sickerUserCenterView!=null){
						sickerUserCenterView.setVisibility(View.GONE);
					}
					
					if(this.historyView!=null){
						historyView.setVisibility(View.GONE);
					}
					
					if(this.findDoctorView!=null){
						findDoctorView.setVisibility(View.GONE);
					}

					historyImageView.setBackgroundResource(R.drawable.menu_icon1);
					findDoctorImageView.setBackgroundResource(R.drawable.menu_icon2);
					sickerUserCenterImageView.setBackgroundResource(R.drawable.menu_icon3);
					messageImageView.setBackgroundResource(R.drawable.menu_icon_xiaoxi_down);
								
					messageTextView.setTextColor(this.getResources().getColor(R.color.color_tab_bar_selected_text));
					sickerUserCenterTextView.setTextColor(this.getResources().getColor(R.color.color_tab_bar_normal_text));
					historyTextView.setTextColor(this.getResources().getColor(R.color.color_tab_bar_normal_text));
					findDoctorTextView.setTextColor(this.getResources().getColor(R.color.color_tab_bar_normal_text));
				
					this.historyLayout.setClickable(true);
					this.findDoctorLayout.setClickable(true);
					this.sickerUserCenterLayout.setClickable(true);
					this.messageLayout.setClickable(false);
					
					this.dispatchActivityPauseEvent();
					this.dispatchActivityResumeEvent();
					
				    break;
				
			case 3:
					if(sickerUserCenterView==null){
						sickerUserCenterView =getLocalActivityManager().startActivity("SickerUserCenter",new Intent(this,YWMainSickerUserCenterActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)).getDecorView();
						bodyView.addView(sickerUserCenterView);
						bodyView.bringChildToFront(sickerUserCenterView);
					}				
					if(this.sickerUserCenterView!=null){
						sickerUserCenterView.setVisibility(View.VISIBLE);
					}
					
					if(this.historyView!=null){
						historyView.setVisibility(View.GONE);
					}	
					if(this.findDoctorView!=null){
						findDoctorView.setVisibility(View.GONE);
					}
					if(this.messageView!=null){
						messageView.setVisibility(View.GONE);
					}
					
					historyImageView.setBackgroundResource(R.drawable.menu_icon1);
					findDoctorImageView.setBackgroundResource(R.drawable.menu_icon2);
					sickerUserCenterImageView.setBackgroundResource(R.drawable.menu_icon3_down);
					messageImageView.setBackgroundResource(R.drawable.menu_icon_xiaoxi);
								
					sickerUserCenterTextView.setTextColor(this.getResources().getColor(R.color.color_tab_bar_selected_text));
					messageTextView.setTextColor(this.getResources().getColor(R.color.color_tab_bar_normal_text));
					historyTextView.setTextColor(this.getResources().getColor(R.color.color_tab_bar_normal_text));
					findDoctorTextView.setTextColor(this.getResources().getColor(R.color.color_tab_bar_normal_text));
				
					this.historyLayout.setClickable(true);
					this.findDoctorLayout.setClickable(true);
					this.sickerUserCenterLayout.setClickable(false);
					this.messageLayout.setClickable(true);
					
					this.dispatchActivityPauseEvent();
					this.dispatchActivityResumeEvent();
					
				    break;
			}
	}
	
	/**
	 * Does nothing before the first tab switch, or if the previous child was never started.
	 * Children must extend AppsMainRootActivity because of the cast.
	 */
	public void dispatchActivityPauseEvent() {
		if(!previousCurrentTab.equals("")) {
			AppsMainRootActivity activity = (AppsMainRootActivity)this.getLocalActivityManager().getActivity(previousCurrentTab);
			if(activity != null) {
				activity.onActivityPause();
			}
		}
	}
	
	/**
	 * Notifies only the child of the current tab. Nothing happens if that child has not been
	 * started yet.
	 */
	public void dispatchActivityResumeEvent() {
		AppsMainRootActivity activity = (AppsMainRootActivity)this.getLocalActivityManager().getActivity(currentTab);
		if(activity != null) {
			activity.onActivityResume();
		}
	}
	
	public void registerSelectTabBoradcastReceiver(boolean register) {
		try {
			if(register) {					
				IntentFilter myIntentFilter = new IntentFilter();
				myIntentFilter.addAction("RECEIVE_SELECT_TAB_NOTIFICATION");
				this.registerReceiver(badgeReceiver, myIntentFilter);
			}else{
				unregisterReceiver(badgeReceiver);
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}
		
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

    @Override  
    public void onActivityResult(int requestCode, int resultCode, Intent data)  
    {  
            super.onActivityResult(requestCode, resultCode, data);  
    }
    
    /**
     * Handler() binds to the looper of the thread that builds the activity, so checkIfHaveNewChat
     * runs there even if doUpdate is called from another thread.
     */
    final Handler handler = new Handler(){  
        public void handleMessage(Message msg) {  
        	AppsSenderQueue.getInstance().checkIfHaveNewChat();
        }  
    };        
    
	@Override
	public void doUpdate() {
		if(AppsSessionCenter.isLogin(this)) {
			this.handler.sendMessage(new Message());			
		}
	}
	
	/**
	 * The callback expects a map whose "obj" entry is itself a map holding an "article". That
	 * article's url and version are passed to download.
	 */
	public void checkVersion() {
		AppsPushBand.getInstance(this).checkVersion(new AppsSynCallback.ForegroundCallback() {
				@Override
				public void callback(Object obj) {
					if(obj != null) {
						@SuppressWarnings("unchecked")
						Map<String,Object> result = (Map<String,Object>)obj;
						if(result != null) {
							final AppsArticle article = (AppsArticle)((Map<?,?>)result.get("obj")).get("article");
							if(article != null) {
								final String version = article.getVersion();
								final String url = article.getUrl();
								YWMainSickerActivity.this.download(url,version);
							}
						}	
					}
				}				
			});
	} 
    
	/**
	 * The dialog is shown only for a non-empty url. Confirming opens the url with ACTION_VIEW, and
	 * the app that handles it does the download.
	 */
	public void download(String url,String version) {
		if(!AppsCommonUtil.stringIsEmpty(url)) {
			final String updateUrl = url;
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle(R.string.prompt);
			builder.setMessage("检测到新版本，是否更新?");
			builder.setPositiveButton("更新版本",new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(android.content.DialogInterface dialog,int which) {
				Uri uri = Uri.parse(updateUrl);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				YWMainSickerActivity.this.startActivity(it);
				dialog.dismiss();
			}
		});
		
		builder.setNegativeButton("取消",new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(android.content.DialogInterface dialog,int which) { dialog.dismiss(); }
		});
		builder.create().show();	
	  }
	}
	
}
