/*
 * Fills case-tracking log rows: position 0 is always an add entry, and every other row shows one
 * log's work date and content. Clicks from either kind of row go to the one listener set through
 * setListener. The add entry passes a null article, and an existing log passes its own article, so
 * the receiver tells adding from editing by that argument.
 */
package apps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;

import java.util.List;

///
/// @brief    案件跟踪日志列表适配器
///
public class YWLawerCaseLogListViewAdapter extends AppsBaseAdapter
{
	public YWLawerCaseLogListViewAdapter(Context context, int textViewResourceId, List objects)
	{
		super(context, textViewResourceId, objects);
	}

	public YWLawerCaseLogListViewAdapter(Context context, int resource, int textViewResourceId, List objects,
			View parent)
	{
		super(context, resource, textViewResourceId, objects, parent);
	}

	public YWLawerCaseLogListViewAdapter(Context context, int resource, int textViewResourceId, List objects)
	{
		super(context, resource, textViewResourceId, objects);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		if (convertView == null) {
			LayoutInflater layoutInflater = LayoutInflater.from(context);
			convertView = layoutInflater.inflate(R.layout.adapter_lawyer_case_log_list_cell, null);
		}

		// Position 0 is still read and written into the hidden info views, so the list's first
		// element must be an AppsArticle.
		final AppsArticle article = (AppsArticle) dataSource.get(position);

		final RelativeLayout addLayout = (RelativeLayout) convertView.findViewById(R.id.addLayout);
		final RelativeLayout infoLayout = (RelativeLayout) convertView.findViewById(R.id.infoLayout);

		TextView timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
		TextView descTextView = (TextView) convertView.findViewById(R.id.descTextView);

		// 获取对象的各个属性值
		String content = article.getContent();
		String workDate = article.getWorkDate();

		timeTextView.setText(workDate);
		descTextView.setText(content);

		// Position 0 is reserved for the add entry regardless of what data sits there.
		if (position == 0) {
			addLayout.setVisibility(View.VISIBLE);
			infoLayout.setVisibility(View.GONE);

			// Listeners are attached on every bind so that a recycled view's click reports the
			// article of its current position.
			addLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The listener is checked at click time, so setListener may be called after
					// rows are already drawn.
					if (adapterListener != null) {
						adapterListener.lawyerCaseLogListViewAdapterWillAddLog(YWLawerCaseLogListViewAdapter.this,
								null);
					}
				}
			});
		} else {
			addLayout.setVisibility(View.GONE);
			infoLayout.setVisibility(View.VISIBLE);

			infoLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (adapterListener != null) {
						adapterListener.lawyerCaseLogListViewAdapterWillAddLog(YWLawerCaseLogListViewAdapter.this,
								article);
					}
				}
			});
		}

		return convertView;
	}

	/**
	 * The single click receiver, null until setListener is called; clicks are ignored while it is
	 * null.
	 */
	private YWLawerCaseLogListViewAdapterListener adapterListener = null;

	public void setListener(YWLawerCaseLogListViewAdapterListener listener)
	{
		adapterListener = listener;
	}

	/**
	 * Callback for row clicks: a null article means a new log is wanted, and a non-null one is the
	 * log that was tapped.
	 */
	public static interface YWLawerCaseLogListViewAdapterListener
	{
		public void lawyerCaseLogListViewAdapterWillAddLog(YWLawerCaseLogListViewAdapter adapter,
				AppsArticle article);
	}
}
