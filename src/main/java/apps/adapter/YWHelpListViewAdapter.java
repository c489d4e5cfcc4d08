/*
 * Binds AppsArticle items to help-list rows that show a title, short content and publish date.
 * getView uses the view-holder pattern. The first time a row is inflated, its child views are
 * looked up once and kept in a holder stored as the view's tag. Recycled rows read the holder back
 * from that tag. After filling the text, getView sets the root layout's top margin so that only
 * the first row is pushed down from the top of the list.
 */
package apps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.utility.AppsCommonUtil;
import apps.utility.AppsPxUtil;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;

import java.util.List;

public class YWHelpListViewAdapter extends AppsBaseAdapter {

    /**
     * One instance per inflated row, attached through setTag. It caches the root layout and the
     * three text views so that scrolling skips findViewById.
     */
    static class CMNewsListViewAdapterViewHolder {
        LinearLayout rootLayout;
        TextView main_list_title_text_view;
        TextView main_list_desc_text_view;
        TextView project_list_time_text_view;
    }
    
    public YWHelpListViewAdapter(Context context, int resource, int textViewResourceId,
            List objects)
    {
        super(context, resource, textViewResourceId, objects);
        size = AppsCommonUtil.fitSize(context, 270.0f, 150.0f);
    }
    
    public YWHelpListViewAdapter(Context context, int resource, int textViewResourceId,
            List objects, View callbackTarget) {
        super(context, resource, textViewResourceId, objects, callbackTarget);
        size = AppsCommonUtil.fitSize(context, 270.0f, 150.0f);
    }
    
    public YWHelpListViewAdapter(Context context, int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);
        size = AppsCommonUtil.fitSize(context, 270.0f, 150.0f);
    }

    int[] size = null;

    public View getView(int position, View convertView, ViewGroup parent)
    {
        CMNewsListViewAdapterViewHolder viewHolder;
        if (convertView == null)
        {
            viewHolder = new CMNewsListViewAdapterViewHolder();
            LayoutInflater factory = LayoutInflater.from(context);
            convertView = factory.inflate(R.layout.adapter_usercenter_help_list_cell, null);
            // The holder is tagged before its fields are filled. This still works because the tag
            // keeps a reference to the same object.
            convertView.setTag(viewHolder);

            viewHolder.rootLayout = (LinearLayout) convertView.findViewById(R.id.rootLayout);
            viewHolder.main_list_title_text_view = (TextView) convertView
                    .findViewById(R.id.project_list_title_text_view);
            viewHolder.main_list_desc_text_view = (TextView) convertView
                    .findViewById(R.id.project_list_desc_text_view);
            viewHolder.project_list_time_text_view = (TextView) convertView
                    .findViewById(R.id.project_list_time_text_view);
        }
        else
            viewHolder = (CMNewsListViewAdapterViewHolder) convertView.getTag();

        AppsArticle item = (AppsArticle) this.dataSource.get(position);
        LinearLayout rootLayout = viewHolder.rootLayout;
        TextView main_list_title_text_view = viewHolder.main_list_title_text_view;
        TextView main_list_desc_text_view = viewHolder.main_list_desc_text_view;
        TextView project_list_time_text_view = viewHolder.project_list_time_text_view;
        
        String title = item.getTitle();
        String desc = item.getMiniContent();
        String time = item.getPublishDate();
        
        main_list_title_text_view.setText(title);
        main_list_desc_text_view.setText(desc);
        project_list_time_text_view.setText(time);
        
        // Margin Top
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
        // The cast above requires rootLayout's parent in the cell layout to be a RelativeLayout.
        // Position 0 gets a 10dp gap, converted to pixels for the screen density.
        if (position == 0) {
            params.topMargin = AppsPxUtil.dip2px(this.context, 10);  
        }
        else {
            // Resetting to 0 is required because a recycled view that last showed row 0 would
            // otherwise keep its extra 10dp margin.
            params.topMargin = 0;  
        }
        // Passing the params back makes the view apply the changed margin on its next layout.
        rootLayout.setLayoutParams(params);
        
        return convertView;
    }
}
