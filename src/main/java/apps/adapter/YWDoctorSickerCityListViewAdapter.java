/*
 * Shows the name of the AppsArticle at each position in the single title text view of a city cell,
 * inflating the layout only when the list gives no recycled view. The adapter also holds a table
 * of numbered clinic icons.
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

public class YWDoctorSickerCityListViewAdapter extends AppsBaseAdapter {

	/**
	 * Slot 0 keeps the int default of 0, and slots 1 to 19 each hold the clinic drawable with the
	 * same number. The instance initializer fills them after super() returns in every constructor,
	 * and the size of 20 must stay above the highest index used.
	 */
	int[] icons = new int[20];
	{
		icons[1] = R.drawable.clinic_01_icon;
		icons[2] = R.drawable.clinic_02_icon;
		icons[3] = R.drawable.clinic_03_icon;
		icons[4] = R.drawable.clinic_04_icon;
		icons[5] = R.drawable.clinic_05_icon;
		icons[6] = R.drawable.clinic_06_icon;
		icons[7] = R.drawable.clinic_07_icon;
		icons[8] = R.drawable.clinic_08_icon;
		icons[9] = R.drawable.clinic_09_icon;
		icons[10] = R.drawable.clinic_10_icon;
		icons[11] = R.drawable.clinic_11_icon;
		icons[12] = R.drawable.clinic_12_icon;
		icons[13] = R.drawable.clinic_13_icon;
		icons[14] = R.drawable.clinic_14_icon;
		icons[15] = R.drawable.clinic_15_icon;
		icons[16] = R.drawable.clinic_16_icon;
		icons[17] = R.drawable.clinic_17_icon;
		icons[18] = R.drawable.clinic_18_icon;
		icons[19] = R.drawable.clinic_19_icon;
	}
	public YWDoctorSickerCityListViewAdapter(Context context, int textViewResourceId,
			List objects) {
		super(context, textViewResourceId, objects);
	}
	public YWDoctorSickerCityListViewAdapter(Context context, int resource,
			int textViewResourceId, List objects, View customView) {
		super(context, resource, textViewResourceId, objects, customView);
	}

	public YWDoctorSickerCityListViewAdapter(Context context, int resource,
			int textViewResourceId, List objects) {
		super(context, resource, textViewResourceId, objects);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled row is reused without inflating a new one.
		if(convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_doctor_sicker_city_list_cell,null);

		
		// Every item in dataSource must be an AppsArticle, or this cast throws.
		AppsArticle article = (AppsArticle)this.dataSource.get(position);
		TextView titleTextView = (TextView)convertView.findViewById(R.id.titleTextView);
		
		// The row shows the item's name field.
		String city = article.getName();
		
		titleTextView.setText(city);
		
		return convertView;
	}
	
	


}
