/*
 * Binds AppsArticle items to department list rows, each showing the article title and a clinic
 * icon chosen by row position. The showAll flag, set through setShowAll, changes how positions map
 * to icons. When it is true, position 0 is a row with no icon, and later rows read icons1, which
 * is shifted one slot so position 1 gets the first clinic icon. When it is false, icons2 maps
 * position 0 to that first icon. Recycled row views are reused, so every call resets both the
 * icon's visibility and its background.
 */
package apps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;

import java.util.List;

public class YWDoctorSickerDepartmentListViewAdapter extends AppsBaseAdapter {

    /**
     * Used only while showAll is true. Position 0 then takes the hidden-icon branch, so slot 0 is
     * never passed to getDrawable. With 20 entries, valid positions run from 0 to 19.
     */
    int[] icons1 = new int[] { 
            0,
            R.drawable.clinic_01_icon,
            R.drawable.clinic_02_icon,
            R.drawable.clinic_03_icon,
            R.drawable.clinic_04_icon,
            R.drawable.clinic_05_icon,
            R.drawable.clinic_06_icon,
            R.drawable.clinic_07_icon,
            R.drawable.clinic_08_icon,
            R.drawable.clinic_09_icon,
            R.drawable.clinic_10_icon,
            R.drawable.clinic_11_icon,
            R.drawable.clinic_12_icon,
            R.drawable.clinic_13_icon,
            R.drawable.clinic_14_icon,
            R.drawable.clinic_15_icon,
            R.drawable.clinic_16_icon,
            R.drawable.clinic_17_icon,
            R.drawable.clinic_18_icon,
            R.drawable.clinic_19_icon };
    /**
     * Holds the same 19 icons without the leading slot and is used while showAll is false. For
     * example, position 3 gets clinic_04_icon here but clinic_03_icon from icons1.
     */
    int[] icons2 = new int[] {
            R.drawable.clinic_01_icon,
            R.drawable.clinic_02_icon,
            R.drawable.clinic_03_icon,
            R.drawable.clinic_04_icon,
            R.drawable.clinic_05_icon,
            R.drawable.clinic_06_icon,
            R.drawable.clinic_07_icon,
            R.drawable.clinic_08_icon,
            R.drawable.clinic_09_icon,
            R.drawable.clinic_10_icon,
            R.drawable.clinic_11_icon,
            R.drawable.clinic_12_icon,
            R.drawable.clinic_13_icon,
            R.drawable.clinic_14_icon,
            R.drawable.clinic_15_icon,
            R.drawable.clinic_16_icon,
            R.drawable.clinic_17_icon,
            R.drawable.clinic_18_icon,
            R.drawable.clinic_19_icon };
    
    private boolean showAll = true;
    
    public YWDoctorSickerDepartmentListViewAdapter(Context context, int resource, int textViewResourceId,
            List objects) {
        super(context, resource, textViewResourceId, objects);
    }
    
    public YWDoctorSickerDepartmentListViewAdapter(Context context, int resource, int textViewResourceId,
            List objects, View callbackTarget) {
        super(context, resource, textViewResourceId, objects, callbackTarget);
    }
    
    public YWDoctorSickerDepartmentListViewAdapter(Context context, int textViewResourceId,
            List objects) {
        super(context, textViewResourceId, objects);
    }

    /**
     * Only stores the flag. Rows already on screen keep their old icons until getView runs for
     * them again.
     */
    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }
    
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.adapter_doctor_sicker_department_list_cell, null);
        }

        // dataSource and context come from AppsBaseAdapter. There is no view holder, so both child
        // views are looked up on every call.
        AppsArticle item = (AppsArticle) this.dataSource.get(position);

        ImageView iconImageView = (ImageView) convertView.findViewById(R.id.iconImageView);
        TextView titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
        
        String departStr = item.getTitle();
        titleTextView.setText(departStr);
                
        if (position == 0 && showAll) {
            // Clearing the background matters because convertView may be a recycled row that still
            // shows another department's icon.
            iconImageView.setVisibility(View.GONE);
            iconImageView.setBackgroundDrawable(null);
        } else {
            // A recycled view may arrive hidden from row 0, so visibility has to be restored here.
            iconImageView.setVisibility(View.VISIBLE);
            // A position past the end of the chosen array (20 or 19 entries) throws
            // ArrayIndexOutOfBoundsException.
            int iconid = showAll ? icons1[position] : icons2[position];
            iconImageView.setBackgroundDrawable(context.getResources().getDrawable(iconid));    
        }

        return convertView;
    }
}
