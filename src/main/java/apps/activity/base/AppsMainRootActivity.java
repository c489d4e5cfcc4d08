/*
 * Base activity for screen activities, grouping shared services. It creates three HTTP request
 * objects before super.onCreate and registers a receiver for login and logout broadcasts, which is
 * unregistered on destroy. It also provides a lazily created loading dialog, two independent sets
 * of paging counters, and back-key handling that can demand a second press to exit. Subclasses
 * override doLoginAction and doLogoutAction to react to the broadcasts. filterPageInfo must be fed
 * each server page result before isLastPage gives a meaningful answer.
 */
package apps.activity.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import apps.utility.AppsCommonUtil;
import apps.utility.AppsDateUtil;
import apps.utility.AppsExit;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsLocalConfig;
import apps.utility.AppsLog;
import apps.utility.AppsUIFactory;
import apps.views.AppsLoadingDialog2;

import cn.calmerio.shell.ls.R;

import java.util.Date;
import java.util.Map;

public class AppsMainRootActivity extends AppsRootActivity implements AppsLoadingDialog2.AppsLoadingDialog2Listener {
	AppsLoadingDialog2 loadingDialog2;
	/**
	 * When true, back presses go through pressAgainExit; only the two-argument onCreate sets it.
	 */
	private boolean tipWhenExit = false;
	public boolean isLoading = false;
	public AppsHttpRequest httpRequest = null;
	public AppsHttpRequest httpRequest2 = null;
	public AppsHttpRequest sessionHttpRequest = null;
	AppsExit exit = new AppsExit();
	/**
	 * The action strings checked here must match those added to the filters in
	 * registerLogoutNotificationBoradcastReceiver; any other action is ignored.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("RECEIVE_LOGOUT_NOTIFICATION")) {
				doLogoutAction();
			} else if (action.equals("RECEIVE_LOGIN_NOTIFICATION")) {
				doLoginAction();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Created before super.onCreate so the request objects are already non-null during that
		// call.
		httpRequest = new AppsHttpRequest(AppsMainRootActivity.this);
		httpRequest2 = new AppsHttpRequest(AppsMainRootActivity.this);
		sessionHttpRequest = new AppsHttpRequest(AppsMainRootActivity.this);
		super.onCreate(savedInstanceState);
		registerLogoutNotificationBoradcastReceiver(true);
	}

	public void onCreate(Bundle savedInstanceState, boolean tipWhenExit) {
		httpRequest = new AppsHttpRequest(AppsMainRootActivity.this);
		httpRequest2 = new AppsHttpRequest(AppsMainRootActivity.this);
		sessionHttpRequest = new AppsHttpRequest(AppsMainRootActivity.this);
		super.onCreate(savedInstanceState);
		// tipWhenExit is set after super.onCreate but before the receiver is registered.
		this.tipWhenExit = tipWhenExit;
		registerLogoutNotificationBoradcastReceiver(true);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		new Thread() {
			@Override
			public void run() {
				System.gc();
			}
		}.start();
		// Unregistering happens after super.onDestroy; if the receiver was never registered, the
		// exception is caught and printed inside the method.
		registerLogoutNotificationBoradcastReceiver(false);
	}

	public void onActivityResume() {

	}

	public void onActivityPause() {

	}

	/** 设置导航标题 **/
	@Override
	public void setNavigationBarTitle(String title) {
		TextView titleTextView = AppsUIFactory.defaultFactory().findTextViewById(AppsMainRootActivity.this, R.id.nav_titleTextView);
		titleTextView.setText(title);
	}

	/** 设置导航标题 **/
	@Override
	public void setNavigationBarTitle(int titleId) {
		TextView titleTextView = AppsUIFactory.defaultFactory().findTextViewById(AppsMainRootActivity.this, R.id.nav_titleTextView);
		titleTextView.setText(titleId);
	}

	/**
	 * 再点击一次返回键，退出应用
	 */
	protected void pressAgainExit() {
		// A first press shows the toast and starts AppsExit's one-second window; a press while
		// isExit reports true finishes the activity and ends the process.
		if (exit.isExit()) {
			finish();
			try {
				android.os.Process.killProcess(android.os.Process.myPid());
			} catch (Exception e) {

			}
			try {
				System.exit(0);
			} catch (Exception e) {

			}
		} else {
			Toast.makeText(getApplicationContext(), "再按一次退出" + getResources().getString(R.string.appname), 1000).show();
			exit.doExitInOneSecond();
		}
	}

	/**
	 * 返回按钮基类执行的方法
	 */
	@Override
	public void onBackPressed() {
		try {
			AppsLog.e("----onBackPressed----", tipWhenExit + " |");
			if (tipWhenExit) {
				pressAgainExit();
			} else {
				super.onBackPressed();
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppsLog.e("----onBackPressed printStackTrace----", tipWhenExit + " |");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here and routed through onBackPressed so the tipWhenExit rule
		// applies; returning true stops the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 注册通知的广播接收者
	 */
	@Override
	public void registerLogoutNotificationBoradcastReceiver(boolean register) {
		try {
			if (register) {
				/** 帐号登出 */
				IntentFilter myIntentFilter = new IntentFilter();
				myIntentFilter.addAction("RECEIVE_LOGOUT_NOTIFICATION");
				// The same receiver is registered under two filters; the single unregisterReceiver
				// call removes both registrations.
				registerReceiver(receiver, myIntentFilter);
				/** 帐号登陆成功 */
				IntentFilter myIntentFilter2 = new IntentFilter();
				myIntentFilter2.addAction("RECEIVE_LOGIN_NOTIFICATION");
				registerReceiver(receiver, myIntentFilter2);
			} else {
				unregisterReceiver(receiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 收到登陆通知之后需要做的后续处理
	 */
	@Override
	public void doLoginAction() {

	}

	/**
	 * 收到登出通知之后需要做的后续处理
	 */
	@Override
	public void doLogoutAction() {

	}

	public int totalPage = 0;
	public int currentPage = 0;
	public int totalPage2 = 0;
	public int currentPage2 = 0;

	@Override
	public void filterPageInfo(Map<String, Object> result) {// 过滤掉当前页码和总共页数
		if (result != null) {
			Integer totalRecord = AppsCommonUtil.objToInt(result.get("totalRecord"));
			Integer currentPageStr = AppsCommonUtil.objToInt(result.get("pageNum"));
			Integer pageSize = AppsCommonUtil.objToInt(result.get("pageSize"));
			// A value of -1 from objToInt is treated as missing. Example: totalRecord 45 and
			// pageSize 10 give 45 % 10 = 5, so totalPage = 4 + 1 = 5; totalRecord 40 gives 4. A
			// missing field or a pageSize of 0 leaves totalPage at its previous value.
			if (totalRecord != -1 && pageSize != -1 && pageSize != 0) {
				int l = totalRecord % pageSize;
				if (l == 0) {
					totalPage = totalRecord / pageSize;
				} else {
					totalPage = totalRecord / pageSize + 1;
				}
			}
			// With pageNum missing, currentPage keeps its previous value.
			if (currentPageStr != -1) {
				currentPage = currentPageStr;
			}
			AppsLog.e("PageInfo", "(" + currentPage + "," + totalPage + ")");
		}
	}

	/**
	 * 判断是不是最后一页
	 */
	@Override
	public boolean isLastPage() {
		// Example: currentPage 5 with totalPage 5 gives true, and 3 with 5 gives false. totalPage
		// 0 always gives true, so an empty result, or no page info yet, counts as the last page.
		return currentPage > totalPage || totalPage == 0 || (currentPage == totalPage && currentPage != 0 && totalPage != 0) || (currentPage == totalPage && currentPage == 0 && totalPage == 0);
	}

	/**
	 * Same computation as filterPageInfo but writes totalPage2 and currentPage2, so a second list
	 * can page independently of the first.
	 */
	public void filterPageInfo2(Map<String, Object> result) {// 过滤掉当前页码和总共页数
		if (result != null) {
			Integer totalRecord = AppsCommonUtil.objToInt(result.get("totalRecord"));
			Integer currentPageStr = AppsCommonUtil.objToInt(result.get("pageNum"));
			Integer pageSize = AppsCommonUtil.objToInt(result.get("pageSize"));
			if (totalRecord != -1 && pageSize != -1 && pageSize != 0) {
				int l = totalRecord % pageSize;
				if (l == 0) {
					totalPage2 = totalRecord / pageSize;
				} else {
					totalPage2 = totalRecord / pageSize + 1;
				}
			}
			if (currentPageStr != -1) {
				currentPage2 = currentPageStr;
			}
			AppsLog.e("PageInfo", "(" + currentPage2 + "," + totalPage2 + ")");
		}
	}

	public boolean isLastPage2() {
		return currentPage2 > totalPage2 || totalPage2 == 0 || (currentPage2 == totalPage2 && currentPage2 != 0 && totalPage2 != 0) || (currentPage2 == totalPage2 && currentPage2 == 0 && totalPage2 == 0);
	}

	@Override
	public void showLoading2(Context context, String tip) {
		// The dialog is created on first use with this activity as listener and then reused. While
		// it is showing, a new tip is not applied.
		if (loadingDialog2 == null) {
			loadingDialog2 = new AppsLoadingDialog2(context, AppsMainRootActivity.this);
		}
		if (!loadingDialog2.isShowing()) {
			loadingDialog2.show(tip);
		}
	}

	@Override
	public void showLoading2(Context context, String tip, boolean cancelable) {
		if (loadingDialog2 == null) {
			loadingDialog2 = new AppsLoadingDialog2(context, AppsMainRootActivity.this);
		}
		loadingDialog2.setCancelable(cancelable);
		if (!loadingDialog2.isShowing()) {
			loadingDialog2.show(tip);
		}
	}

	@Override
	public void showLoading2(Context context, String tip, AppsLoadingDialog2.AppsLoadingDialog2Listener listener) {
		if (loadingDialog2 == null) {
			// The listener is used only when the dialog is first created; if the dialog already
			// exists, the passed listener has no effect.
			loadingDialog2 = new AppsLoadingDialog2(context, listener);
		}
		if (!loadingDialog2.isShowing()) {
			loadingDialog2.show(tip);
		}
	}

	@Override
	public void showLoading2(Context context) {
		if (loadingDialog2 == null) {
			loadingDialog2 = new AppsLoadingDialog2(context, AppsMainRootActivity.this);
		}
		if (!loadingDialog2.isShowing()) {
			loadingDialog2.show();
		}
	}

	@Override
	public void showLoading2(Context context, boolean cancelable) {
		if (loadingDialog2 == null) {
			loadingDialog2 = new AppsLoadingDialog2(context, AppsMainRootActivity.this);
		}
		// The cancelable flag is applied even when the dialog is already showing.
		loadingDialog2.setCancelable(cancelable);
		if (!loadingDialog2.isShowing()) {
			loadingDialog2.show();
		}
	}

	@Override
	public void stopLoading2() {
		// Does nothing when no dialog was created or it is hidden, so callers may call it
		// unconditionally, as the image callback does.
		if (loadingDialog2 != null) {
			if (loadingDialog2.isShowing()) {
				loadingDialog2.cancel();
			}
		}
		AppsLog.e("-===-=-=-=-=-=-stopLoading2", "-=-=-=-=-=-=-");
	}

	@Override
	public void onCancelLoadingDialog2() {
	}

	/**
	 * 判断是否不需要从服务器加载，如果当前时间减去上一次从服务器拉取数据的时间不超过3小时的话，则直接使用本地缓存的数据
	 * 
	 * @param configName
	 *            保存上次加载时间的配置名
	 */
	public boolean shouldNotLoadNewData(String configName) {
		// Reads the last-load time saved under configName; the "" default means no time was
		// stored, and the method then returns false so fresh data is loaded.
		String dateStr = (String) AppsLocalConfig.readConfig(AppsMainRootActivity.this, configName, "", 5);
		if (!AppsCommonUtil.stringIsEmpty(dateStr)) {
			// Compares the current time with the stored time, both as "yyyy-MM-dd HH:mm", against
			// a limit of 3 × 60 × 60 × 1000 = 10,800,000 ms. For example, stored 09:00 and now
			// 11:30 is within the limit, so the cached data is used.
			return AppsDateUtil.isNotTimeout(AppsDateUtil.getStringFromDate(new Date(), "yyyy-MM-dd HH:mm"), dateStr, 3L * 60L * 60L * 1000L, "yyyy-MM-dd HH:mm");
		}
		return false;
	}
}
