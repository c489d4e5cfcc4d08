/*
 * Base activity for other screens to extend. onCreate builds two HTTP request helpers and
 * registers a logout broadcast receiver. onDestroy unregisters that receiver and stops the refresh
 * timer. All showLoading2 overloads reuse one lazily built loading dialog, which stopLoading2
 * closes. Navigation-bar helpers bind the title, back and right buttons by resource id. Back
 * presses go through onBackPressed, which either leaves normally or, when tipWhenExit was set,
 * needs a second press before it ends the process.
 */
package apps.activity.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import apps.utility.AppsExit;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsLog;
import apps.utility.AppsUIFactory;
import apps.views.AppsLoadingDialog2;
import apps.views.CustomDialog;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;

import java.util.Timer;
import java.util.TimerTask;

public class AppsRootFragmentActivity extends FragmentActivity implements AppsLoadingDialog2.AppsLoadingDialog2Listener{
	/**
	 * Both onCreate variants build two separate helper instances from the application context and
	 * leave them for subclasses to use.
	 */
	protected apps.utility.AppsHttpRequest httpRequest = null;
	protected apps.utility.AppsHttpRequest sessionHttpRequest = null;
	/**
	 * Only setLoading changes this flag; the loading-dialog methods below neither read nor write
	 * it.
	 */
	protected boolean isLoading = false;
	/**
	 * Stays false unless the two-argument onCreate is used; onBackPressed checks it to choose
	 * between a normal back and the press-again exit.
	 */
	private boolean tipWhenExit = false;
	/**
	 * Created on the first showLoading2 call and reused afterwards, so the context and listener
	 * given at that first call stay with it for the activity's life.
	 */
	AppsLoadingDialog2 loadingDialog2;

    public boolean isLoading() {
        return isLoading;
    }


    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

	/**
	 * Shows the message only when the dialog is not already up; a second call while it is showing
	 * leaves the current text in place.
	 */
	public void showLoading2(Context context, String s) {
		if(loadingDialog2 == null) {
			loadingDialog2 = new AppsLoadingDialog2(context, this);
	    }

	    if(loadingDialog2.isShowing()) {

	    } else {
	    	loadingDialog2.show(s);
	    }
	}
	
	/**
	 * Cancelability is applied on every call, even when the dialog is already showing and no new
	 * message is shown.
	 */
	public void showLoading2(Context context, String s, boolean isCancleable) {
		if(loadingDialog2 == null) {
			loadingDialog2 = new AppsLoadingDialog2(context, this);
	    }
		loadingDialog2.setCancelable(isCancleable);

	    if(loadingDialog2.isShowing()) {

	    } else {
	    	loadingDialog2.show(s);
	    }
	}
	
	/**
	 * The listener is used only if this call creates the dialog; when the dialog already exists,
	 * the given listener is ignored and the first one stays.
	 */
	public void showLoading2(Context context, String s, AppsLoadingDialog2.AppsLoadingDialog2Listener 
			listener) {
		if(loadingDialog2 == null) {
			loadingDialog2 = new AppsLoadingDialog2(context, listener);
	    } 

	    if(loadingDialog2.isShowing()) {

	    } else {
	    	loadingDialog2.show(s);
	    }
	}
	
	public void showLoading2(Context context) {
		if(loadingDialog2 == null) {
			loadingDialog2 = new AppsLoadingDialog2(context, this);
	    } 

	    if(loadingDialog2.isShowing()) {

	    } else {
	    	loadingDialog2.show();

	    }
	}
	
	public void showLoading2(Context context, boolean isCancleable) {
		if(loadingDialog2 == null) {
			loadingDialog2 = new AppsLoadingDialog2(context, this);
	    } 
		loadingDialog2.setCancelable(isCancleable);

	    if(loadingDialog2.isShowing()) {

	    } else {
	    	loadingDialog2.show();
	    }
	}

	/**
	 * Leaves the dialog alone when it was never created or is hidden, but writes the log line on
	 * every call.
	 */
	public void stopLoading2() {
		if(loadingDialog2 != null) {
			if(loadingDialog2.isShowing()) {
				loadingDialog2.cancel();
			}
	    } 
		AppsLog.e("-===-=-=-=-=-=-stopLoading2", "-=-=-=-=-=-=-");
	}
	
    /**
     * Both are replaced on each startUpdate(true, ...) and cancelled, but not cleared, by
     * startUpdate(false, ...).
     */
    private Timer timer;
    private TimerTask timerTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.httpRequest = new AppsHttpRequest(getApplicationContext());
        this.sessionHttpRequest = new AppsHttpRequest(getApplicationContext());
        super.onCreate(savedInstanceState);
        // The receiver registered here is unregistered in onDestroy, which keeps the two calls
        // paired over the activity's life.
        this.registerLogoutNotificationBoradcastReceiver(true);
    }

    /**
     * For subclasses to call in place of the framework override. It calls super.onCreate directly,
     * so the one-argument version above is skipped and the receiver is registered once, and it
     * also stores tipWhenExit for the back-press logic.
     */
    public void onCreate(Bundle savedInstanceState, boolean tipWhenExit) {
        this.httpRequest = new AppsHttpRequest(getApplicationContext());
        this.sessionHttpRequest = new AppsHttpRequest(getApplicationContext());
        super.onCreate(savedInstanceState);
        this.tipWhenExit = tipWhenExit;
        this.registerLogoutNotificationBoradcastReceiver(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Looks up the back-button layout, binds it to onBackPressed, and hides it when isNeedToHide
     * is true.
     */
    public void initBackListener(final boolean isNeedToHide) {
        View backBtn = AppsUIFactory.defaultFactory().findViewById(this, R.id.nav_backButton_layout,
                new View.OnClickListener() {

                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
        backBtn.setVisibility(isNeedToHide ? View.GONE : View.VISIBLE);
    }

    /**
     * The listener goes on the layout around the right button, not on the Button itself, and that
     * layout is returned so callers can change it further.
     */
    public View initRightListener(final boolean isNeedToHide, String text, View.OnClickListener listener) {
        View rlBtn = AppsUIFactory.defaultFactory().findViewById(this, R.id.nav_rightButton_layout);
        Button rBtn = AppsUIFactory.defaultFactory().findButtonById(this, R.id.nav_rightButton);
        rBtn.setText(text);
        rlBtn.setVisibility(isNeedToHide ? View.GONE : View.VISIBLE);
        rlBtn.setOnClickListener(listener);
        return rlBtn;
    }

    public void onDestroy() {
        super.onDestroy();
        new Thread() {
            public void run() {
                System.gc();
            }

            ;
        }.start();
        // Unregisters the logout receiver and stops any running timer; startUpdate(false, 0, 0)
        // ignores the delay and period.
        this.registerLogoutNotificationBoradcastReceiver(false);
        startUpdate(false, 0, 0);
    }

    /**
     * Empty hooks; nothing in this class calls them.
     */
    public void onActivityResume() {
    }

    ;

    public void onActivityPause() {
    }

    ;

    public void setNavigationBarTitle(String title) {
        TextView tv = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.nav_titleTextView);
        tv.setText(title);
    }

    public void setNavigationBarTitle(int titleid) {
        TextView tv = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.nav_titleTextView);
        tv.setText(titleid);
    }

    public void appendListener(int btnid,
                               View.OnClickListener listener, boolean editable) {
        View btn = AppsUIFactory.defaultFactory().findViewById(this,
                btnid, listener);
        // A true editable hides the view and false shows it.
        btn.setVisibility(editable ? View.GONE : View.VISIBLE);
    }

	/**
	 * Holds the exit state that pressAgainExit reads through isExit() to decide whether this press
	 * is the second one.
	 */
	AppsExit exit = new AppsExit();
	  protected void pressAgainExit() {
		  // On the confirmed press the activity finishes and the process is then ended. Each
		  // step's exception is swallowed so a failure in one still lets the next run.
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
			// On the first press a prompt to press again, naming the app from the appname string,
			// is shown before doExitInOneSecond is called.
			Toast.makeText(getApplicationContext(), "再按一次退出"+getResources().getString(R.string.appname), 1000).show();
			exit.doExitInOneSecond();
		  }
	    }

	/**
	 * Any exception from the back handling is caught and logged, so a failed back press does not
	 * crash the activity.
	 */
	public void onBackPressed() {
        try {
            AppsLog.e("----onBackPressed----", this.tipWhenExit + " |");
            if (this.tipWhenExit) {
            	pressAgainExit();
            } else {
            	super.onBackPressed();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            AppsLog.e("----onBackPressed printStackTrace----", this.tipWhenExit + " |");
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key here, so the only back handling is what
        // onBackPressed does.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starts or stops a repeating call to doUpdate. A new start first cancels any previous timer
     * and task so only one schedule runs at a time.
     */
    public void startUpdate(boolean isStart, int delay, final int refreshtime) {

        try {
            if (isStart) {
                if (timer != null) {
                    timer.cancel(); // 退出计时器
                    timer = null;   // 清空计时器对象
                }
                if (timerTask != null) {
                    timerTask.cancel();
                    timerTask = null;
                }
                // 创建计时器对象
                timer = new Timer();
                // run executes on the Timer's background thread, so doUpdate is called off the UI
                // thread.
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        AppsLog.e("run", "run");
                        doUpdate();
                    }
                };
                // Example: startUpdate(true, 0, 5000) calls doUpdate at once and then every 5000
                // ms. A refreshtime of 0 or less, or a negative delay, makes scheduleAtFixedRate
                // throw, which the catch below only prints.
                timer.scheduleAtFixedRate(timerTask, delay, refreshtime);
            } else {
                // The fields keep their cancelled objects; Timer.cancel and TimerTask.cancel have
                // no further effect when called again, so a later stop or start still works.
                if (timer != null) {
                    timer.cancel(); // 退出计时器
                }
                if (timerTask != null) {
                    timerTask.cancel();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public void doUpdate() {
    }

    /**
     * The filter registered below admits only this action, so the check passes for every broadcast
     * that reaches this receiver.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("RECEIVE_LOGOUT_NOTIFICATION")) {
                doLogoutAction();
            }
        }
    };

    /**
     * true registers the logout receiver and false unregisters it. Errors such as unregistering a
     * receiver that is not registered are caught and printed.
     */
    public void registerLogoutNotificationBoradcastReceiver(boolean isRegisterDelete) {

		try {
	        if (isRegisterDelete) {
	    		// 注册自定义动作（receiver的IntentFilter）
	    		IntentFilter myIntentFilter = new IntentFilter();
	    		myIntentFilter.addAction("RECEIVE_LOGOUT_NOTIFICATION");
	    		registerReceiver(receiver, myIntentFilter);
	        } else {
	    		//注销监听
	        	unregisterReceiver(receiver);
	        }
		} catch (Exception ex) {
			ex.printStackTrace();
		}


    }

    /**
     * Called from the receiver on a logout broadcast; empty here, so subclasses override it to
     * react.
     */
    public void doLogoutAction() {
    }


	/**
	 * Listener hook handed to the dialog in showLoading2; empty here for subclasses to override.
	 */
	@Override
	public void onCancelLoadingDialog2() {
		
	}



	/**
	 * The confirm button only closes the dialog.
	 */
	public void showAlert(String message) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.prompt);
		builder.setMessage(message);
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

			public void onClick(android.content.DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Not cancelable, so the user can only leave through the button, which closes the dialog and
	 * finishes the activity.
	 */
	public void showBackAlert(String message) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.prompt);
		builder.setMessage(message);
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

			public void onClick(android.content.DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		CustomDialog alertDialog = builder.create();
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	/**
	 * Like showBackAlert, but reports RESULT_OK to the caller with the intent that started this
	 * activity.
	 */
	public void showBackResultAlert(String message) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.prompt);
		builder.setMessage(message);
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

			public void onClick(android.content.DialogInterface dialog, int which) {
				dialog.dismiss();
				setResult(RESULT_OK, getIntent());
				finish();
			}
		});
		CustomDialog alertDialog = builder.create();
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	/**
	 * Puts operation and param as extras on this activity's own launching intent and returns it
	 * with RESULT_OK, so the caller's onActivityResult can read them back.
	 */
	public void showBackResultAlert(String message, final int operation, final AppsArticle param) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.prompt);
		builder.setMessage(message);
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

			public void onClick(android.content.DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = getIntent();
				intent.putExtra("operation", operation);
				intent.putExtra("param", param);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		CustomDialog alertDialog = builder.create();
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

}
