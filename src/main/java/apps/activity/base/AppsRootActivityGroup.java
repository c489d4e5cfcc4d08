package apps.activity.base;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;

import apps.utility.AppsLog;

import java.util.Timer;
import java.util.TimerTask;

/*
 * 首页（ActivityGroup）基类
 * 子页面通过 getLocalActivityManager() 启动并嵌入；startUpdate 开启的定时器按周期调用 doUpdate()
 * 注意：doUpdate() 在定时器线程中执行，子类需要自行切回主线程
 */
@SuppressWarnings("deprecation")
public class AppsRootActivityGroup extends ActivityGroup
{
	private Timer 			timer;
	private TimerTask 		timerTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// 页面销毁时定时器一定停止
		startUpdate(false, 0, 0);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * 启停定时器
	 * @param startOrStop true 启动（已有定时器先停止），false 停止
	 * @param delay 首次执行前的延迟（毫秒）
	 * @param refreshTime 执行周期（毫秒）
	 */
	public void startUpdate(boolean startOrStop, int delay, int refreshTime) {
		try {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			if (timerTask != null) {
				timerTask.cancel();
				timerTask = null;
			}

			if (startOrStop) {
				timer = new Timer();
				timerTask = new TimerTask() {
					public void run() {
						AppsLog.e("run", "run");
						doUpdate();
					}
				};
				timer.scheduleAtFixedRate(timerTask, delay, refreshTime);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 定时器执行的方法（子类重写）
	public void doUpdate() {

	}
}
