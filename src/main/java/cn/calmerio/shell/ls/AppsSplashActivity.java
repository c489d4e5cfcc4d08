/*
 * Shows a splash screen for about two seconds, then either routes the user to a main screen chosen
 * by their stored user type or, when the saved app version differs from the current one, shows a
 * four-page guide gallery. onCreate prepares the views and starts a background thread that waits
 * for a flag set by a 2000 ms delayed task, then messages one of the main-thread handlers.
 * handler2 builds the guide; handler and handler3 start the main screen and finish this activity.
 * On the last guide page, a 5 s timer, a tap, or the adapter's register buttons decide where the
 * user goes next.
 */
package cn.calmerio.shell.ls;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import apps.activity.base.AppsPredoActivity;
import apps.common.AppsSenderQueue;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsLocalConfig;
import apps.utility.AppsUIFactory;
import apps.views.AppsGallery;
import apps.views.AppsPageControl;

import cn.calmerio.shell.ls.activity.YWMainDoctorActivity;
import cn.calmerio.shell.ls.activity.YWMainManagerActivity;
import cn.calmerio.shell.ls.activity.YWMainSickerActivity;
import cn.calmerio.shell.ls.activity.session.YWSessionRegisterActivity;

import java.util.ArrayList;
import java.util.List;

public class AppsSplashActivity extends AppsPredoActivity implements
		AppsGallery.AppsGalleryListener, AppsSplashAdapter.IDSplashAdapterListener {
	private AppsGallery gallery;
	private LinearLayout containerLayout;
	private LinearLayout layout0;
	private AppsPageControl pageControl;
	private ImageView loadingImageView;

	/**
	 * Written by the delayed main-thread task and read by the waiting background thread; volatile
	 * makes that write visible to the thread's loop.
	 */
	private volatile boolean direct = false;
	/**
	 * Set in onCreate when the stored version differs from app_version; decides whether the guide
	 * or the main screen follows the splash.
	 */
	private boolean firstInstalled = false;
	private AppsSplashAdapter adapter;
	private Bitmap splashBitmap = null;

	/**
	 * Backing list for the guide adapter; getView picks each page by position and never reads
	 * these entries, so only their count matters.
	 */
	private List<String> dataSource = new ArrayList<String>();

	/**
	 * Created on the main thread along with the activity, so messages sent from the background
	 * thread are handled on the main thread. Routes by user type: 1 and 5 open the doctor screen,
	 * 4 the manager screen, and any other value the sicker screen.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Skips navigation when the activity is already finishing, so no second main screen is
			// started.
			if (AppsSplashActivity.this.isFinishing()) {
				return;
			}
			int type = AppsSessionCenter.getUserType(AppsSplashActivity.this);
			Intent intent;
			if (type == 1) {
				// 医生端
				intent = new Intent(AppsSplashActivity.this,
						YWMainDoctorActivity.class);
			} else if (type == 5) {
				intent = new Intent(AppsSplashActivity.this,
						YWMainDoctorActivity.class);
			} else if (type == 4) {
				// 管家端
				intent = new Intent(AppsSplashActivity.this,
						YWMainManagerActivity.class);
			} else {
				intent = new Intent(AppsSplashActivity.this,
						YWMainSickerActivity.class);
			}

			AppsSplashActivity.this.startActivity(intent);
			AppsSplashActivity.this.overridePendingTransition(
					R.anim.zoom_enter, R.anim.zoom_exit);
			AppsSplashActivity.this.finish();
		}
	};

	/**
	 * Runs when the guide should show: it records the first-install flag and the current version
	 * so the next launch skips the guide, then swaps the splash view for the gallery.
	 */
	final Handler handler2 = new Handler() {
		public void handleMessage(Message msg) {
			AppsLocalConfig.saveConfig(AppsSplashActivity.this, "cmke.data", "firstInstalled", true, 2, true);
			// 记录当前版本号
			String version = AppsCommonUtil.getString(AppsSplashActivity.this,
					R.string.app_version);
			AppsLocalConfig.saveConfig(AppsSplashActivity.this, "cmke.data", "version", version, 5, true);
			// Four placeholder entries give the gallery four pages, matching pageControl's page
			// size of 4 and the adapter's four layouts.
			dataSource.clear();
			dataSource.add("");
			dataSource.add("");
			dataSource.add("");
			dataSource.add("");
			adapter = new AppsSplashAdapter(AppsSplashActivity.this, 0, 0,
					dataSource);
			adapter.setListener(AppsSplashActivity.this);
			pageControl.setVisibility(View.VISIBLE);
			gallery.setVisibility(View.VISIBLE);
			containerLayout.setVisibility(View.VISIBLE);
			layout0.setVisibility(View.GONE);
			gallery.setAdapter(adapter);
			gallery.setListener(AppsSplashActivity.this);
			gallery.setUnselectedAlpha(1.0f);
		}
	};

	/**
	 * Same routing as handler but without the finishing check; it fires from the last guide page,
	 * either after a 5000 ms delay or at once on a tap.
	 */
	final Handler handler3 = new Handler() {
		public void handleMessage(Message msg) {
			int type = AppsSessionCenter.getUserType(AppsSplashActivity.this);
			Intent intent;
			if (type == 1) {
				// 医生端
				intent = new Intent(AppsSplashActivity.this,
						YWMainDoctorActivity.class);
			} else if (type == 5) {
				intent = new Intent(AppsSplashActivity.this,
						YWMainDoctorActivity.class);
			} else if (type == 4) {
				// 管家端
				intent = new Intent(AppsSplashActivity.this,
						YWMainManagerActivity.class);
			} else {
				intent = new Intent(AppsSplashActivity.this,
						YWMainSickerActivity.class);
			}
			AppsSplashActivity.this.startActivity(intent);
			AppsSplashActivity.this.overridePendingTransition(
					R.anim.zoom_enter, R.anim.zoom_exit);
			AppsSplashActivity.this.finish();
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// 优先初始化状态值!!!!
		// The guide's register path runs logged out and needs the context too.
		AppsSenderQueue.getInstance().setContext(this);
		// Only a logged-in user has a member id to load; the sender queue context was set above
		// either way.
		if (AppsSessionCenter.isLogin(this)) {
			AppsSenderQueue.getInstance().initUserData(
					AppsSessionCenter.getCurrentMemberId(this), true, null);
		}

		String version = AppsCommonUtil.getString(this, R.string.app_version);
		// Reads with the same file, key and type argument that handler2 saves with; a missing
		// entry returns the empty default passed here.
		String currentVersion = (String) AppsLocalConfig.readConfig(this, "cmke.data", "version", "", 5);
		// Any mismatch between the stored and current version counts as a first install and leads
		// to the guide.
		if (!AppsCommonUtil.isEqual(version, currentVersion)) {
			firstInstalled = true;
		}
		gallery = (AppsGallery) findViewById(R.id.gallery);
		layout0 = AppsUIFactory.defaultFactory().findLinearLayoutById(this,
				R.id.layout0);
		loadingImageView = AppsUIFactory.defaultFactory().findImageViewById(this,
				R.id.loadingImageView);
		containerLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(this,
				R.id.containerLayout, null);
		// fitSize is given the 320 by 570 base size; index 0 and index 1 of its result become the
		// loading image's width and height.
		int[] size = AppsCommonUtil.fitSize(this, 320.0f, 570.0f);
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) loadingImageView
				.getLayoutParams();
		p.width = size[0];
		p.height = size[1];
		loadingImageView.setLayoutParams(p);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Position 3 is the last guide page; a tap there drops any pending delayed message
				// and opens the main screen right away.
				if (arg2 == 3) {
					handler3.removeMessages(0);
					handler3.sendEmptyMessageDelayed(0, 0);
				}
			}

		});
		// The gallery stays hidden until handler2 shows it, and layout0 is shown meanwhile.
		gallery.setVisibility(View.GONE);
		containerLayout.setVisibility(View.VISIBLE);
		layout0.setVisibility(View.VISIBLE);
		pageControl = (AppsPageControl) AppsUIFactory.defaultFactory()
				.findViewById(this, R.id.pageControl);
		pageControl.setPageControlDots(new int[] { R.drawable.yd_dian2,
				R.drawable.yd_dian1 });
		// Four pages, one per dataSource entry built in handler2.
		pageControl.setPageSize(4);
		pageControl.setVisibility(View.GONE);

		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				pageControl.setCurrentPage(arg2);

				// Reaching the last page starts a 5000 ms timer to the main screen. Removing first
				// keeps only one pending message, and leaving the page cancels it. For example,
				// landing on page 3 and staying there opens the main screen 5 s later.
				if (arg2 == 3) {
					// 延迟5秒
					handler3.removeMessages(0);
					handler3.sendEmptyMessageDelayed(0, 5000);
				} else {
					handler3.removeMessages(0);
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});
		// The delayed task runs on the main thread after 2000 ms and releases the background
		// thread below, so the splash shows for at least that long.
		int delay = 2000;
		new Handler().postDelayed(new Runnable() {

			public void run() {
				direct = true;
			}

		}, delay);
		new Thread() {
			@SuppressWarnings("static-access")
			public void run() {
				// Loops until direct becomes true, then picks the next step from firstInstalled.
				while (!direct)
					;
				Message message = new Message();
				if (firstInstalled) {
					handler2.sendMessage(message);
				} else {
					message.obj = "";
					handler.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * Drops pending routing messages so that a queued message cannot start a main screen after
	 * this activity is destroyed.
	 */
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		handler3.removeCallbacksAndMessages(null);
		super.onDestroy();
		new Thread() {
			public void run() {
				System.gc();
			}
		}.start();
	}

	@Override
	public void appsGalleryWillDisappear(AppsGallery gallery) {
	}

	/**
	 * Routes through handler, which checks isFinishing before starting the main screen.
	 */
	public void splashAdapterDidSkip(AppsSplashAdapter adapter) {
		Message message = new Message();
		message.obj = "";
		handler.sendMessage(message);
	}

	/**
	 * Cancels the last-page timer so handler3 cannot also open the main screen. It then finishes
	 * the splash and opens registration with type 1 and isFromSplash set.
	 */
	public void splashAdapterDidRegister1(AppsSplashAdapter adapter) {
		handler3.removeMessages(0);
		AppsSplashActivity.this.overridePendingTransition(R.anim.zoom_enter,
				R.anim.zoom_exit);
		AppsSplashActivity.this.finish();
		Intent intent2 = new Intent(this, YWSessionRegisterActivity.class);
		intent2.putExtra("loginType", "1");
		intent2.putExtra("type", 1);
		intent2.putExtra("isFromSplash", true);
		this.startActivity(intent2);
	}

	/**
	 * Same steps as splashAdapterDidRegister1, but passes type 2.
	 */
	public void splashAdapterDidRegister2(AppsSplashAdapter adapter) {
		handler3.removeMessages(0);
		AppsSplashActivity.this.overridePendingTransition(R.anim.zoom_enter,
				R.anim.zoom_exit);
		AppsSplashActivity.this.finish();
		Intent intent2 = new Intent(this, YWSessionRegisterActivity.class);
		intent2.putExtra("loginType", "1");
		intent2.putExtra("type", 2);
		intent2.putExtra("isFromSplash", true);
		this.startActivity(intent2);
	}

	public void splashAdapterDidClick(AppsSplashAdapter adapter) {
	}

}
