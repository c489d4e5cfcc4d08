/*
 * Renders a scheduled task row per EventArticle, showing its content, its execution time, a
 * finished or pending flag, and an on/off switch for its reminder. A task is finished when the
 * current time is later than exeTime, parsed with the pattern "yyyy-MM-dd HH:mm". Toggling the
 * switch keeps three pieces of state in step: the button's tag and background, the tip value
 * stored through AppsEventDaoService and on the article, and the alarm registered with AppsClock
 * under the task id.
 */
package apps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import apps.common.AppsEventDaoService;
import apps.database.entity.EventArticle;
import apps.utility.AppsClock;
import apps.utility.AppsDateUtil;

import cn.calmerio.shell.ls.R;

import java.util.Date;
import java.util.List;

public class YWTaskListViewAdapter extends AppsBaseAdapter 
{

	public YWTaskListViewAdapter(Context context, int textViewResourceId,
			List objects) {
		super(context, textViewResourceId, objects);
		
	}

	public YWTaskListViewAdapter(Context context, int resource,
			int textViewResourceId, List objects, View view) {
		super(context, resource, textViewResourceId, objects, view);
		
	}

	public YWTaskListViewAdapter(Context context, int resource,
			int textViewResourceId, List objects) {
		super(context, resource, textViewResourceId, objects);
		
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		if(convertView==null)
		{
			LayoutInflater inflater=LayoutInflater.from(context);
			convertView=inflater.inflate(R.layout.adapter_usercenter_doctor_task_list_cell, null);
		}

		final EventArticle article=(EventArticle)dataSource.get(position);
		
		LinearLayout layout=(LinearLayout)convertView.findViewById(R.id.rootLayout);
		TextView flagTextView=(TextView)convertView.findViewById(R.id.flagTextView);
		TextView titleTextView=(TextView)convertView.findViewById(R.id.titleTextView);
		TextView timeTextView=(TextView)convertView.findViewById(R.id.timeTextView);
		final Button switchButton=(Button)convertView.findViewById(R.id.switchButton);
		
		String content=article.getContent();
		final int tip=article.getTip();
		final int id=article.getId();
		
		final String time=article.getExeTime();
		titleTextView.setText(content);
		timeTextView.setText(time);
		
		Date nowDate=new Date();
		Date taskDate=AppsDateUtil.getDateFromString(time,"yyyy-MM-dd HH:mm");
		// Finished tasks hide the switch, so only pending tasks offer a reminder toggle.
		boolean isFinished=AppsDateUtil.laterThan(nowDate, taskDate);
		if(isFinished)
		{
			switchButton.setVisibility(View.GONE);
			flagTextView.setBackgroundResource(R.drawable.apps_base_task_flag_finish);
			flagTextView.setText("已完成");
		}
		else
		{
			switchButton.setVisibility(View.VISIBLE);
			flagTextView.setBackgroundResource(R.drawable.apps_base_task_flag_unfinish);
			flagTextView.setText("待完成");
		}
		
		boolean isTip;
		
		// Any positive tip counts as reminder on; zero or a negative value counts as off.
		if(tip>0)
		{
			isTip=true;
		}
		else
		{
			isTip=false;
		}
		
		if(isTip)
		{
			switchButton.setBackgroundResource(R.drawable.button_kai);
			// The tag mirrors the switch state (1 on, 0 off) and is what the click handler reads,
			// so it has to be reset on every bind of a recycled row.
			switchButton.setTag(1);
		}
		else
		{
			switchButton.setBackgroundResource(R.drawable.button_guan);
			switchButton.setTag(0);
		}
		
    	View.OnClickListener listener=new View.OnClickListener()
    	{
			@Override
			public void onClick(View v) 
			{
				if(v==switchButton)
				{
					int mTag=(Integer) switchButton.getTag();
					
					if(mTag==1)
					{
						//需要关闭
						switchButton.setTag(0);
						switchButton.setBackgroundResource(R.drawable.button_guan);
						
						// Turning the reminder off stores tip 0, updates the in-memory article so
						// a later rebind shows off, and cancels the alarm under the same id that
						// setAlarm used.
						AppsEventDaoService.defaultManager().updateTipForItem(context, article.getId(), 0);
						article.setTip(0);
						
						AppsClock.getInstance().cancelAlarm(context, id);
					}
					else
					{
						//需要开启
						switchButton.setTag(1);
						switchButton.setBackgroundResource(R.drawable.button_kai);
						
						AppsEventDaoService.defaultManager().updateTipForItem(context, article.getId(), 1);
						article.setTip(1);
						
						// Turning it on parses the stored time string again and schedules the
						// alarm under the task id, which cancelAlarm also uses.
						AppsClock.getInstance().setAlarm(context, AppsDateUtil.getDateFromString(time,"yyyy-MM-dd HH:mm"),id);
					}
				}

			}
    		
    	};
    	
    	// A new listener is attached on each bind because it captures this row's article, id and
    	// time.
    	switchButton.setOnClickListener(listener);
		
		return convertView;
	}

}
