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

/**
 * 打赏收入列表（order/getExceptional.action）：打赏人、留言、金额、时间
 * 复用积分明细的行布局
 */
public class YWGiveDetailListViewAdapter extends AppsBaseAdapter
{

	public YWGiveDetailListViewAdapter(Context context,
			int textViewResourceId, List objects) 
	{
		super(context, textViewResourceId, objects);
	}

	public YWGiveDetailListViewAdapter(Context context,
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
		
        String userName=article.getUserName();
        String content=article.getContent();
        String money=article.getOrderPayMoney();
        String time=article.getCreateDate();
        
        // 标题：“某某打赏”，有留言时附在后面
        String title=(AppsCommonUtil.stringIsEmpty(userName)?"匿名用户":userName)+"打赏";
        if(!AppsCommonUtil.stringIsEmpty(content))
        {
        	title=title+"：“"+content+"”";
        }
        
        // 打赏都是收入
        flagImageView.setBackgroundResource(R.drawable.chengyuan_icon_add);
        
        titleTextView.setText(title);
        scoreTextView.setText((AppsCommonUtil.stringIsEmpty(money)?"0":money)+"元");
        timeTextView.setText(time);

		return convertView;
	}
}
