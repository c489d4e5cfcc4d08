/*
 * Hosts a two-tab manager screen inside an activity group: a workbench tab and a user-center tab,
 * each a child activity started once through the local activity manager, with its decor view added
 * to the body layout and then shown or hidden. Tab clicks record the previous tab id and flag
 * before switching, so showDoctorView can pause the previous child and resume the current one
 * through the dispatch methods. A broadcast receiver rebuilds the chat badge from three per-member
 * counters in local config on badge, login and logout actions. onCreate also starts the location
 * and update services and calls the base class startUpdate, whose doUpdate override posts a
 * new-chat check when logged in, and schedules a version check that can offer a download dialog.
 */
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

public class YWMainManagerActivity extends AppsRootActivityGroup {
	private boolean isDoctor = true;
	/**
	 * Selected tab index, passed to showDoctorView: 0 is the workbench, 1 is the user center.
	 */
	private int doctorFlag = 0;
	/**
	 * Index held before the most recent tab click.
	 */
	private int doctorPreviousFlag = 0;

	/**
	 * Local activity manager id of the visible child; it must match the id used in startActivity
	 * in showDoctorView, since onPause and the dispatch methods look the child up by this string.
	 */
	private String doctorCurrentTab = "ManagerWorkbenchView";
	/**
	 * Stays empty until the first tab click, which makes dispatchDoctorActivityPauseEvent skip the
	 * pause on the initial display.
	 */
	private String doctorPreviousCurrentTab = "";
	/**
	 * Null until its tab is first shown, then kept so each child activity is started only once.
	 */
	private View workbenchView;
	private View doctorUserCenterView;

	// UI components
	private LinearLayout bodyView;
	/**
	 * Its GONE state also decides whether refreshBadgeUI plays a sound when the count becomes
	 * nonzero.
	 */
	private TextView badgeTextView;

	private ImageView workbenchImageView;
	private ImageView doctorUserCenterImageView;
	private TextView workbenchTextView;
	private TextView doctorUserCenterTextView;

	private RelativeLayout workbenchLayout;
	private LinearLayout doctorUserCenterLayout;

	protected AppsHttpRequest httpRequest = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_manager);

		AppsActivityManager.getInstance().putActivity("Manager", this);
		this.httpRequest = new AppsHttpRequest(this.getApplicationContext());

		// Must run before anything that touches badgeTextView, since refreshBadgeUI dereferences
		// it from onResume and from broadcasts.
		initMainView();
		Intent intent = new Intent();
		intent.setClass(this, AppsLocationService.class);
		this.startService(intent);

		Intent intent2 = new Intent();
		intent2.setClass(this, AppsUpdateService.class);
		this.startService(intent2);

		// Same arguments as the stop call in onDestroy, so the two calls pair up.
		startUpdate(true, 0, 15000);
		// A handler created here posts to the main thread, so the version check and its dialog run
		// there one second after creation.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// execute the task
				checkVersion();
			}
		}, 1000);
		// The sender queue gets this activity as context first; user data and a location submit
		// are sent only when a member is logged in.
		AppsSenderQueue.getInstance().setContext(this);
		if (AppsSessionCenter.isLogin(this)) {
			AppsSenderQueue.getInstance().initUserData(AppsSessionCenter.getCurrentMemberId(this), false, null);
			AppsSenderQueue.getInstance().submitLocationInfomationRequest();
		}
		// Registered last, after the views it updates are bound.
		registerNotificationBoradcastReceiver(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the receiver registration and the update started in onCreate.
		this.registerNotificationBoradcastReceiver(false);
		startUpdate(false, 0, 15000);
	}

	/**
	 * Registers badgeReceiver for the refresh-badge, login and logout actions, or unregisters it
	 * when register is false; exceptions are printed, not rethrown.
	 */
	public void registerNotificationBoradcastReceiver(boolean register) {
		try {
			if (register) {
				IntentFilter myIntentFilter = new IntentFilter();
				myIntentFilter.addAction("RECEIVE_REFRESH_MANAGER_CHAT_BADGE");
				registerReceiver(this.badgeReceiver, myIntentFilter);

				IntentFilter filter = new IntentFilter();
				filter.addAction("RECEIVE_LOGIN_NOTIFICATION");
				registerReceiver(this.badgeReceiver, filter);

				IntentFilter filter2 = new IntentFilter();
				filter2.addAction("RECEIVE_LOGOUT_NOTIFICATION");
				registerReceiver(this.badgeReceiver, filter2);
			} else {
				unregisterReceiver(this.badgeReceiver);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls return it rather than the one that
		// created the activity.
		this.setIntent(intent);
	}

	@Override 
	public void onResume() {
		super.onResume();

		AppsActivityManager.getInstance().setManActivity(this);

		// Unlike onCreate, user data is reloaded here without a login check.
		AppsSenderQueue.getInstance().initUserData(AppsSessionCenter.getCurrentMemberId(this), false, null);
		this.refreshBadgeUI();
		// Only the current child gets a resume event; onPause below sends the matching pause to
		// the same child.
		dispatchDoctorActivityResumeEvent();
		AppsCommonUtil.cancelAllNotifications(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The child is cast to AppsMainRootActivity, so every child started under a tab id must
		// extend that type.
		AppsMainRootActivity activity = (AppsMainRootActivity) getLocalActivityManager().getActivity(doctorCurrentTab);
		if (activity != null) {
			activity.onActivityPause();
		}
	}

	/**
	 * Adds three counters read from local config under keys tc_, pc_ and tm_ plus the member id,
	 * zeroes them when logged out and caps the sum at 99; for example 60 + 30 + 20 = 110 shows as
	 * 99. A sound plays only when the badge goes from hidden to shown, so repeated refreshes with
	 * a nonzero count stay silent.
	 */
	public void refreshBadgeUI() {
		int tcBadge = (Integer) AppsLocalConfig.readConfig(this, "tc_" + AppsSessionCenter.getCurrentMemberId(this), 0,
				1);
		int pcBadge = (Integer) AppsLocalConfig.readConfig(this, "pc_" + AppsSessionCenter.getCurrentMemberId(this), 0,
				1);
		int tmBadge = (Integer) AppsLocalConfig.readConfig(this, "tm_" + AppsSessionCenter.getCurrentMemberId(this), 0,
				1);

		if (!AppsSessionCenter.isLogin(this)) {
			tcBadge = 0;
			pcBadge = 0;
			tmBadge = 0;
		}

		int badge = tcBadge + pcBadge + tmBadge;
		if (badge > 99) {
			badge = 99;
		}

		// Text is set even for 0, but the view is then hidden.
		this.badgeTextView.setText(badge + "");
		if (badge > 0) {
			if (badgeTextView.getVisibility() == View.GONE) {
				AppsAudioPlayer.getInstance(this).playDuSound(null);
			}
			this.badgeTextView.setVisibility(View.VISIBLE);
		} else {
			this.badgeTextView.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds the tab bar and body views, shows the workbench without a click, then wires each tab
	 * so a click saves the previous flag and tab id before switching; the tab ids set here must
	 * match those in showDoctorView.
	 */
	public void initMainView() {

		// initialize UI components
		this.bodyView = (LinearLayout) findViewById(R.id.body);
		this.badgeTextView = (TextView) findViewById(R.id.badgeTextView);
		this.workbenchLayout = (RelativeLayout) findViewById(R.id.workbenchLayout);
		this.doctorUserCenterLayout = (LinearLayout) findViewById(R.id.doctorUserCenterLayout);
		this.workbenchImageView = (ImageView) findViewById(R.id.workbenchImageView);
		this.doctorUserCenterImageView = (ImageView) findViewById(R.id.doctorUserCenterImageView);
		this.workbenchTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.workbenchTextView);
		this.doctorUserCenterTextView = AppsUIFactory.defaultFactory().findTextViewById(this,
				R.id.doctorUserCenterTextView);
		doctorFlag = 0;
		showDoctorView(doctorFlag, false);

		this.workbenchLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				YWMainManagerActivity.this.doctorPreviousFlag = YWMainManagerActivity.this.doctorFlag;
				YWMainManagerActivity.this.doctorFlag = 0;
				YWMainManagerActivity.this.doctorPreviousCurrentTab = YWMainManagerActivity.this.doctorCurrentTab;
				YWMainManagerActivity.this.doctorCurrentTab = "ManagerWorkbenchView";
				YWMainManagerActivity.this.showDoctorView(YWMainManagerActivity.this.doctorFlag, true);
			}
		});

		this.doctorUserCenterLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				YWMainManagerActivity.this.doctorPreviousFlag = YWMainManagerActivity.this.doctorFlag;
				YWMainManagerActivity.this.doctorFlag = 1;
				YWMainManagerActivity.this.doctorPreviousCurrentTab = YWMainManagerActivity.this.doctorCurrentTab;
				YWMainManagerActivity.this.doctorCurrentTab = "ManagerUserCenterView";
				YWMainManagerActivity.this.showDoctorView(YWMainManagerActivity.this.doctorFlag, true);
			}
		});

	}

	/**
	 * Flag 0 shows the workbench and 1 the user center; any other value changes nothing. On first
	 * selection the child is started with SINGLE_TOP under its tab id and its decor view added to
	 * the body; later selections only toggle visibility. The selected tab is made unclickable so
	 * tapping it again does not rerun the switch.
	 */
	public void showDoctorView(int flag, boolean isClick) {
		switch (flag) {
		case 0:

			// initialization
			if (workbenchView == null) {
				workbenchView = getLocalActivityManager().startActivity(
						"ManagerWorkbenchView",
						new Intent(this, YWMainManagerWorkbenchActivity.class).addFlags(
								Intent.FLAG_ACTIVITY_SINGLE_TOP)).getDecorView();
				this.bodyView.addView(workbenchView);
				this.bodyView.bringChildToFront(workbenchView);
			}

			// show/hide the corresponding view
			if (workbenchView != null) {
				workbenchView.setVisibility(View.VISIBLE);
			}
			if (doctorUserCenterView != null) {
				doctorUserCenterView.setVisibility(View.GONE);
			}

			// reset the tab state
			this.workbenchImageView.setBackgroundResource(R.drawable.menu_icon_word_down);
			this.doctorUserCenterImageView.setBackgroundResource(R.drawable.menu_icon3);
			this.workbenchTextView.setTextColor(getResources().getColor(R.color.color_tab_bar_selected_text));
			this.doctorUserCenterTextView.setTextColor(getResources().getColor(R.color.color_tab_bar_normal_text));
			this.workbenchLayout.setClickable(false);
			this.doctorUserCenterLayout.setClickable(true);
			// Pause goes to the previous child before resume goes to the current one.
			this.dispatchDoctorActivityPauseEvent();
			this.dispatchDoctorActivityResumeEvent();

			break;
		case 1:
			if (doctorUserCenterView == null) {
				doctorUserCenterView = getLocalActivityManager().startActivity(
						"ManagerUserCenterView",
						new Intent(this, YWMainManagerUserCenterActivity.class).addFlags(
								Intent.FLAG_ACTIVITY_SINGLE_TOP)).getDecorView();
				this.bodyView.addView(doctorUserCenterView);
				this.bodyView.bringChildToFront(doctorUserCenterView);
			}

			// show/hide the corresponding view
			if (workbenchView != null) {
				workbenchView.setVisibility(View.GONE);
			}
			if (doctorUserCenterView != null) {
				doctorUserCenterView.setVisibility(View.VISIBLE);
			}

			// reset the tab state
			this.workbenchImageView.setBackgroundResource(R.drawable.menu_icon_word);
			this.doctorUserCenterImageView.setBackgroundResource(R.drawable.menu_icon3_down);
			this.workbenchTextView.setTextColor(getResources().getColor(R.color.color_tab_bar_normal_text));
			this.doctorUserCenterTextView.setTextColor(getResources().getColor(R.color.color_tab_bar_selected_text));
			this.workbenchLayout.setClickable(true);
			this.doctorUserCenterLayout.setClickable(false);
			this.dispatchDoctorActivityPauseEvent();
			this.dispatchDoctorActivityResumeEvent();

			break;
		}
	}

	/**
	 * Skips the pause while no tab has been left yet; otherwise looks up the earlier child by its
	 * id and forwards onActivityPause if it exists.
	 */
	public void dispatchDoctorActivityPauseEvent() {
		if (!doctorPreviousCurrentTab.equals("")) {
			AppsMainRootActivity activity = (AppsMainRootActivity) getLocalActivityManager().getActivity(doctorPreviousCurrentTab);
			if (activity != null) {
				activity.onActivityPause();
			}
		}
	}

	/**
	 * Sends nothing while no child is registered under the current tab id.
	 */
	public void dispatchDoctorActivityResumeEvent() {
		AppsMainRootActivity activity = (AppsMainRootActivity) getLocalActivityManager().getActivity(doctorCurrentTab);
		if (activity != null) {
			activity.onActivityResume();
		}
	}

	/**
	 * Registers badgeReceiver for the select-tab action; unregistering removes the same receiver
	 * used for badge updates, so it also ends badge refreshes.
	 */
	public void registerSelectTabBoradcastReceiver(boolean register) {
		try {
			if (register) {
				IntentFilter myIntentFilter = new IntentFilter();
				myIntentFilter.addAction("RECEIVE_SELECT_TAB_NOTIFICATION");
				registerReceiver(this.badgeReceiver, myIntentFilter);
			} else {
				unregisterReceiver(this.badgeReceiver);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The refresh-badge, login and logout actions all recompute the badge from stored counters, so
	 * the same refresh covers a changed count and a changed member.
	 */
	private BroadcastReceiver badgeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals("RECEIVE_SELECT_TAB_NOTIFICATION")) {
				Bundle bundle = intent.getExtras();
				int tabIndex = (Integer) bundle.get("tabIndex");
			} else if (action.equals("RECEIVE_REFRESH_MANAGER_CHAT_BADGE")) {
				refreshBadgeUI();
			} else if (action.equals("RECEIVE_LOGIN_NOTIFICATION")) {
				refreshBadgeUI();
			} else if (action.equals("RECEIVE_LOGOUT_NOTIFICATION")) {
				refreshBadgeUI();
			}
		}
	};

	/**
	 * Created with the activity on the main thread, so the new-chat check runs there whichever
	 * thread calls doUpdate.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			AppsSenderQueue.getInstance().checkIfHaveNewChat();
		};
	};

	/**
	 * Override of the base class update hook; it posts an empty message only when logged in, and
	 * the handler ignores the message contents.
	 */
	@Override
	public void doUpdate() {
		if (AppsSessionCenter.isLogin(this)) {
			handler.sendMessage(new Message());
		}
	}

	/**
	 * The callback expects a map whose "obj" entry is itself a map holding an "article"; that
	 * article's url and version go to download.
	 */
	public void checkVersion() {
		// 检查版本更新
		AppsPushBand.getInstance(this).checkVersion(new AppsSynCallback.ForegroundCallback() {

			@Override
			public void callback(Object obj) {
				if (obj != null) {
					Map<String, Object> result = (Map<String, Object>) obj;
					if (result != null) {
						AppsArticle article = (AppsArticle) ((Map<String, Object>) result.get("obj")).get("article");
						if (article != null) {
							String version = article.getVersion();
							String url = article.getUrl();
							download(url, version);
						}
					}
				}
			}
		});

	}

	/**
	 * Shows the dialog only for a non-empty url; confirming opens the url with ACTION_VIEW so the
	 * system picks an app to handle it, cancelling only dismisses.
	 */
	public void download(String url, String version) {
		if (!AppsCommonUtil.stringIsEmpty(url)) {
			// Copied into a final local so the anonymous listener can capture it.
			final String updateUrl = url;
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle(R.string.prompt);
			builder.setMessage("检测到新版本，是否更新?");
			builder.setPositiveButton("更新版本", new android.content.DialogInterface.OnClickListener() {
				// 确定更新
				public void onClick(DialogInterface dialog, int which) {
					Uri uri = Uri.parse(updateUrl);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
				// 取消更新
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			// Finally, create the alert dialog and show it
			builder.create().show();
		}
	}

	/**
	 * Defers entirely to the default back handling.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	};
}
