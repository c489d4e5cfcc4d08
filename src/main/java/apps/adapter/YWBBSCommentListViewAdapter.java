/*
 * Shows one comment per row: an avatar, the user name, the time and the text, all taken from the
 * AppsArticle at that position. A tap briefly disables the row and then passes the row's article
 * to the registered listener, if one is set.
 */
package apps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apps.utility.AppsCommonUtil;
import apps.views.AppsCacheImageView;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;

import java.util.List;

public class YWBBSCommentListViewAdapter extends AppsBaseAdapter {

	/**
	 * Optional; while it is null, taps only disable the row for a moment.
	 */
	private YWBBSCommentListViewAdapterListener listener;

	public YWBBSCommentListViewAdapter(Context context, int textViewResourceId,
			List objects) {
		super(context, textViewResourceId, objects);
	}
	public YWBBSCommentListViewAdapter(Context context, int resource,
			int textViewResourceId, List objects, View customView) {
		super(context, resource, textViewResourceId, objects, customView);
	}

	public YWBBSCommentListViewAdapter(Context context, int resource,
			int textViewResourceId, List objects) {
		super(context, resource, textViewResourceId, objects);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if(convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_bbs_comment_list_cell,null);

		// Final so that the click listener below captures the article for this position.
		final AppsArticle article = (AppsArticle)this.dataSource.get(position);
		final String id = article.getUserId();
		String name = article.getUserName();
		final String desc = article.getContent();
		String pic = article.getPic();
		String time = article.getCreateDate();
		
		AppsCacheImageView photoImageView = (AppsCacheImageView)convertView.findViewById(R.id.photoImageView);
		TextView nameTextView = (TextView)convertView.findViewById(R.id.nameTextView);
		TextView timeTextView = (TextView)convertView.findViewById(R.id.timeTextView);
		TextView descTextView = (TextView)convertView.findViewById(R.id.descTextView);

		// The user id is passed both as an int and as a string, and touxiang_rect_bg is the
		// drawable passed in the same call.
		photoImageView.startLoadImageByRoundWidth(pic, AppsCommonUtil.objToInt(id), R.drawable.touxiang_rect_bg, true, null, 0.0f, id);
		nameTextView.setText(name);
		timeTextView.setText(time);
		descTextView.setText(desc);
		
		// A new listener is set on every getView call, so a recycled row always reports the
		// article it now shows and not the one it showed before.
		View.OnClickListener l = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The view is disabled before the listener is notified, which blocks repeated taps
				// in quick succession.
				AppsCommonUtil.disableViewForAWhile(v,1000);
				if(listener != null) listener.commentListViewDidClick(YWBBSCommentListViewAdapter.this,article);
				
			}
		};

		convertView.setOnClickListener(l);
		
		return convertView;
	}

	public void setListener(YWBBSCommentListViewAdapterListener listener) {
		this.listener = listener;
	}

	/**
	 * Implemented by whatever screen handles a comment tap; it receives both the adapter and the
	 * tapped article.
	 */
	public interface YWBBSCommentListViewAdapterListener
	{
		public void commentListViewDidClick(YWBBSCommentListViewAdapter adapter,AppsArticle article);
		
	}


}
