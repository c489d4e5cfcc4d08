/*
 * Renders one row per entry in a points history: a title chosen from the numeric type, the point
 * amount without its sign, the creation date, and a minus or plus icon chosen from useType. The
 * icon, not the number, carries whether points were spent or earned. Every field is written on
 * each bind, so recycled rows show no stale data.
 */
package apps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import apps.utility.AppsCommonUtil;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;

import java.util.List;

public class YWUserCenterScoreDetailListViewAdapter extends AppsBaseAdapter
{

	public YWUserCenterScoreDetailListViewAdapter(Context context,
			int textViewResourceId, List objects) 
	{
		super(context, textViewResourceId, objects);
	}

	public YWUserCenterScoreDetailListViewAdapter(Context context,
			int resource, int textViewResourceId, List objects,
			View view) 
	{
		super(context, resource, textViewResourceId, objects,view);
	}

	public YWUserCenterScoreDetailListViewAdapter(Context context,
			int resource, int textViewResourceId, List objects) 
	{
		super(context, resource, textViewResourceId, objects);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		if(convertView==null)
		{
            LayoutInflater inflater= LayoutInflater.from(context);
            convertView=inflater.inflate(R.layout.adapter_usercenter_score_detail_list_cell, null);
		}
		
        TextView titleTextView=(TextView) convertView.findViewById(R.id.titleTextView);
        TextView scoreTextView=(TextView) convertView.findViewById(R.id.scoreTextView);
        TextView timeTextView=(TextView) convertView.findViewById(R.id.timeTextView);
        ImageView flagImageView=(ImageView) convertView.findViewById(R.id.flagImageView);
        
		final AppsArticle article=(AppsArticle)dataSource.get(position);
		
        // useType and type come from the article as objects and are turned into ints by
        // AppsCommonUtil.objToInt before the comparisons below.
        int useType=AppsCommonUtil.objToInt(article.getUseType());
        int type=AppsCommonUtil.objToInt(article.getType());
        
        String score=article.getScore();
        String time=article.getCreateDate();
        String title="";
        
        // Types 1 to 9 map to fixed titles: picture-and-text consultation, registration, reviewing
        // a lawyer, coin to points, gift exchange, daily check-in, phone consultation, payment and
        // tipping. Any other value falls through to 其他.
        if(type==1)
    	{
    		//图文咨询
    		title="图文咨询";
    	}
        else if(type==2)
    	{
    		//用户注册
    		title="用户注册";
    	}
        else if(type==3)
    	{
    		//评论律师
    		title="评论律师";
    	}
        else if(type==4)
    	{
    		//律币转积分
    		title="律币转积分";
    	}
        else if(type==5)
    	{
    		//礼品兑换
    		title="礼品兑换";
    	}
        else if(type==6)
    	{
    		//每日签到
    		title="每日签到";
    	}
        else if(type==7)
    	{
    		//电话咨询
    		title="电话咨询";
    	}
        else if(type==8)
    	{
    		//支付
    		title="支付";
    	}
        else if(type==9)
    	{
    		//打赏
    		title="打赏";
    	}
        else
        {
        	title="其他";
        }
        
        // useType 1 shows the minus icon; every other value, 0 included, shows the plus icon.
        if(useType==1)
        {
        	flagImageView.setBackgroundResource(R.drawable.chengyuan_icon_minus);
        }
        else
        {
        	flagImageView.setBackgroundResource(R.drawable.chengyuan_icon_add);
        }
        
        titleTextView.setText(title);
        // The sign is dropped from the number, so "-20" and "20" both display as 20 and the icon
        // tells them apart; 0 is passed to objToInt as the default.
        scoreTextView.setText(Math.abs(AppsCommonUtil.objToInt(score, 0))+"");
        timeTextView.setText(time);

		return convertView;
	}
}
