/*
 * Fills each forum channel row with the title, content and creation date of the AppsArticle at its
 * position, plus one line that joins the comment count and the read count. A row layout is
 * inflated only when the list supplies no recycled view.
 */
package apps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;

import java.util.List;

public class YWBBSChannelListViewAdapter extends AppsBaseAdapter {

	public YWBBSChannelListViewAdapter(Context context, int textViewResourceId,
			List objects) {
		super(context, textViewResourceId, objects);
	}
	public YWBBSChannelListViewAdapter(Context context, int resource,
			int textViewResourceId, List objects, View customView) {
		super(context, resource, textViewResourceId, objects, customView);
	}

	public YWBBSChannelListViewAdapter(Context context, int resource,
			int textViewResourceId, List objects) {
		super(context, resource, textViewResourceId, objects);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row is reused as it is; only a null convertView inflates a new cell.
		if(convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_bbs_channel_list_cell,null);

		// Every item in dataSource must be an AppsArticle, or this cast throws.
		AppsArticle article = (AppsArticle)this.dataSource.get(position);
		TextView countTextView = (TextView)convertView.findViewById(R.id.countTextView);
		TextView titleTextView = (TextView)convertView.findViewById(R.id.titleTextView);
		TextView contentTextView = (TextView)convertView.findViewById(R.id.contentTextView);
		TextView timeTextView = (TextView)convertView.findViewById(R.id.timeTextView);
		
		String title = article.getTitle();
		String content = article.getContent();
		String time = article.getCreateDate();
		String commentCount = article.getCommentCount();
		String readCount = article.getReadCount();
		
		titleTextView.setText(title);
		contentTextView.setText(content);
		// With commentCount "3" and readCount "120" the line reads "评论数：3    人气：120". A null count
		// shows as "null" because of string concatenation.
		countTextView.setText("评论数："+commentCount+"    人气："+readCount);

		timeTextView.setText(time);
		
		return convertView;
	}
	
	


}
