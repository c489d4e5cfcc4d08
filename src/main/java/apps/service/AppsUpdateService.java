package apps.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsLog;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.activity.YWMainDoctorActivity;
import cn.calmerio.shell.ls.activity.YWMainManagerActivity;
import cn.calmerio.shell.ls.activity.YWMainSickerActivity;
import cn.calmerio.shell.ls.activity.message.YWMessageDetailActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * While created, this service polls the message box and turns the returned counts into at most one
 * notification per response.
 */
public class AppsUpdateService extends Service implements AppsHttpRequest.AppsHttpRequestListener
{
	private static final String TAG = AppsUpdateService.class.getSimpleName();

	private IDBinder binder = new IDBinder();
	private Timer timer;
	private TimerTask timerTask;
	private AppsHttpRequest httpRequest;

	public class IDBinder extends Binder
	{
		AppsUpdateService getService()
		{
			return AppsUpdateService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}

	@Override
	public void onCreate()
	{
		AppsLog.e(TAG, "start onCreate~~~");
		super.onCreate();
		httpRequest = new AppsHttpRequest(getApplicationContext());
		// onCreate runs once per instance, so repeated startService calls from AlarmReceiver do
		// not restart polling. onStart only logs.
		startUpdate(true);
		registerRefreshMessageBoradcastReceiver(true);
	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		AppsLog.e(TAG, "start onStart~~~");
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy()
	{
		AppsLog.e(TAG, "start onDestroy~~~");
		super.onDestroy();
		// Stops the timer and unregisters the receiver so neither outlives the service.
		startUpdate(false);
		registerRefreshMessageBoradcastReceiver(false);
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		AppsLog.e(TAG, "start onUnbind~~~");
		return super.onUnbind(intent);
	}

	/**
	 * 开启更新
	 * 
	 * @param startOrStop true 开启，false 停止
	 */
	public void startUpdate(boolean startOrStop)
	{

		try
		{
			if (startOrStop)
			{

				// Any earlier timer and task are cancelled first, so restarting never leaves two
				// timers polling.
				if (timer != null)
				{
					timer.cancel();
					timer = null;
				}

				if (timerTask != null)
				{
					timerTask.cancel();
					timerTask = null;
				}

				timer = new Timer();
				timerTask = new TimerTask()
				{
					@Override
					public void run()
					{
						doUpdate();
					}
				};
				final long sleep = 5000;
				final long period = 15000;
				// The first poll runs after 5 s, then every 15 s. At a fixed rate, runs delayed by
				// a busy thread are caught up rather than skipped.
				timer.scheduleAtFixedRate(timerTask, sleep, period);

			}
			else
			{

				// References are kept. A later start cancels them again, which has no effect on an
				// already cancelled Timer.
				if (timer != null)
				{
					timer.cancel();
				}

				if (timerTask != null)
				{
					timerTask.cancel();
				}

			}

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Same as above, but the first delay is given in milliseconds. The refresh broadcast passes
	 * 1000.
	 */
	public void startUpdate(boolean startOrStop, int time)
	{

		try
		{
			if (startOrStop)
			{

				if (timer != null)
				{
					timer.cancel();
					timer = null;
				}

				if (timerTask != null)
				{
					timerTask.cancel();
					timerTask = null;
				}

				timer = new Timer();
				timerTask = new TimerTask()
				{
					@Override
					public void run()
					{
						AppsLog.e("run", "run");
						doUpdate();
					}
				};
				final long sleep = time;
				final long period = 15000;
				timer.scheduleAtFixedRate(timerTask, sleep, period);

			}
			else
			{

				if (timer != null)
				{
					timer.cancel();
				}

				if (timerTask != null)
				{
					timerTask.cancel();
				}

			}

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Runs on the Timer thread. It posts only when logged in and the app is in the background, so
	 * a foreground app gets no poll.
	 */
	public void doUpdate()
	{
		boolean isLogin = AppsSessionCenter.isLogin(getApplicationContext());
		if (isLogin)
		{
			boolean isBackground = AppsCommonUtil.isApplicationBroughtToBackground(this);
			if(!isBackground){
				AppsLog.e("App不是在后台", "不用收推送");
			}else{
				AppsLog.e("App在后台", "收推送");
				// 通知消息
				Map<String, String> params = new HashMap<String, String>();
				params.put("userId" , AppsSessionCenter.getCurrentMemberId(getApplicationContext()));
				params.put("userType" , AppsSessionCenter.getCurrentMemberType(getApplicationContext()));
				// The reply comes back in httpRequestDidFinish with key "doUpdate".
				httpRequest.post(this , "base/msgBox.action" , params , "doUpdate" , true);
			}
		}
	}

	@Override
	public void httpRequestDidFinish(AppsHttpRequest request, String action,
			String responseData, String key)
	{
		try
		{
			// A response lacking "obj" or holding other types ends in the catch below, so that
			// poll shows nothing.
			Map<String,Object> result = AppsArticle.toPageList(responseData);
			AppsLog.e(TAG, result +" |");
			
			if(result != null){
				Map<String,Object> obj = (Map<String, Object>) result.get("obj");
				List<AppsArticle> list = (List<AppsArticle>) result.get("list");
				AppsLog.e(TAG + " : ", obj +" | "+ list);
				
				if(obj.get("article") != null){
					AppsArticle article = (AppsArticle) obj.get("article");
					//消息推送
					String advertCount = article.getAdvertCount();//公告数量
					String consultCount = article.getConsultCount();//咨询数量
					String chatCount = article.getChatCount();//回复数量
					String feedbackCount = article.getFeedbackCount();
					// Counts are checked in order: replies, consultations, announcements,
					// feedback. Only the first positive one notifies, and a missing or non-numeric
					// count falls back to 0.
					if(AppsCommonUtil.objToInt(chatCount, 0) > 0){
						// The target main screen follows the role: manager first, then
						// detective-and-lawyer, otherwise the remaining main screen.
						boolean isManager = AppsSessionCenter.isManager(getApplicationContext());
						if(isManager){
		                	AppsCommonUtil.sendNotification(getApplicationContext(), "万律在线", "您有" + chatCount + "条新回复", R.raw.msg, YWMainManagerActivity.class, "fromPush", true);
		                }else{
		                	boolean isDetectiveAndLawyer = AppsSessionCenter.isDetectiveAndLawyer(getApplicationContext());
		                	if(isDetectiveAndLawyer){
		                		AppsCommonUtil.sendNotification(getApplicationContext(), "万律在线", "您有" + chatCount + "条新回复", R.raw.msg, YWMainDoctorActivity.class, "fromPush", true);
		                	}else{
			                	AppsCommonUtil.sendNotification(getApplicationContext(), "万律在线", "您有" + chatCount + "条新回复", R.raw.msg, YWMainSickerActivity.class, "fromPush", true);
		                	}
		                }
					}else if(AppsCommonUtil.objToInt(consultCount, 0) > 0){
						boolean isManager = AppsSessionCenter.isManager(getApplicationContext());
						if(isManager){
		                	AppsCommonUtil.sendNotification(getApplicationContext(), "万律在线", "您有" + consultCount + "单新问者咨询", R.raw.msg, YWMainManagerActivity.class, "fromPush", true);
		                }else{
		                	boolean isDetectiveAndLawyer = AppsSessionCenter.isDetectiveAndLawyer(getApplicationContext());
		                	if(isDetectiveAndLawyer){
		                		AppsCommonUtil.sendNotification(getApplicationContext(), "万律在线", "您有" + consultCount + "单新问者咨询", R.raw.msg, YWMainDoctorActivity.class, "fromPush", true);
		                	}else{
			                	AppsCommonUtil.sendNotification(getApplicationContext(), "万律在线", "您有" + consultCount + "单新问者咨询", R.raw.msg, YWMainSickerActivity.class, "fromPush", true);
		                	}
		                }
					}else if(AppsCommonUtil.objToInt(advertCount, 0) > 0){
						// Only the first list item is used, for its title and for its id in the
						// detail screen. An empty list shows nothing even with a positive count.
						if(list != null && list.size() > 0){
							AppsArticle news = list.get(0);
				            String newsId =  news.getId();
				            
				            Map<String,String> params = new HashMap<String, String>();
				            params.put("id", newsId);
				            
				        	AppsCommonUtil.sendNotification(
				        			getApplicationContext(), 
				        			"万律在线", 
				        			news.getTitle(),
				        			R.raw.msg,
				        			YWMessageDetailActivity.class, 
				        			params, 
				        			"fromPush", 
				        			true);
						}
					}else if(AppsCommonUtil.objToInt(feedbackCount, 0) > 0){
						if(list != null && list.size() > 0){
							AppsArticle news = list.get(0);
				            String newsId =  news.getId();
				            
				            Map<String,String> params = new HashMap<String, String>();
				            params.put("id", newsId);
				            
				        	AppsCommonUtil.sendNotification(
				        			getApplicationContext(), 
				        			"万律在线", 
				        			news.getTitle(),
				        			R.raw.msg,
				        			YWMessageDetailActivity.class, 
				        			params, 
				        			"fromPush", 
				        			true);
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Failures are ignored, and the next timer tick sends the request again.
	 */
	@Override
	public void httpRequestDidFail(AppsHttpRequest request, String action,
			String key)
	{

	}
	
	private BroadcastReceiver messageBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action.equals("RECEIVE_REFRESH_MESSAGE_NOTIFICATION"))
            {
            	AppsLog.e("RECEIVE_REFRESH_MESSAGE_NOTIFICATION", "RECEIVE_REFRESH_MESSAGE_NOTIFICATION");
                //先停止定时更新，再延迟1秒重新开启
                startUpdate(false);
                startUpdate(true , 1000);
            }
        }
    };

    /**
     * Called with true from onCreate and false from onDestroy. Errors such as unregistering a
     * receiver that is not registered are only printed.
     */
    public void registerRefreshMessageBoradcastReceiver(boolean register) 
    {
        try 
        {
            if (register) {
                IntentFilter myIntentFilter = new IntentFilter();
                myIntentFilter.addAction("RECEIVE_REFRESH_MESSAGE_NOTIFICATION");
                //注册广播 
                registerReceiver(messageBroadcastReceiver, myIntentFilter);
            } else {
                unregisterReceiver(messageBroadcastReceiver);
            }
        } 
        catch (Exception ex) 
        {
            ex.printStackTrace();
        }
    }
    
    

}
