/*
 * Shows one coupon per row: the title, a money amount built from ddMoney, and a validity line. The
 * validity line says the coupon has expired when the isFinish flag is 1 and otherwise shows the
 * end date.
 */
package apps.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apps.utility.AppsCommonUtil;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;

import java.util.List;

public class YWCouponListViewAdapter extends AppsBaseAdapter {

	public YWCouponListViewAdapter(Context context, int textViewResourceId,
			List objects) {
		super(context, textViewResourceId, objects);
	}
	public YWCouponListViewAdapter(Context context, int resource,
			int textViewResourceId, List objects, View customView) {
		super(context, resource, textViewResourceId, objects, customView);
	}

	public YWCouponListViewAdapter(Context context, int resource,
			int textViewResourceId, List objects) {
		super(context, resource, textViewResourceId, objects);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if(convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_coupon_list_cell,null);

		// Every item in dataSource must be an AppsArticle, or this cast throws.
		AppsArticle article = (AppsArticle)this.dataSource.get(position);
		TextView moneyTextView = (TextView)convertView.findViewById(R.id.moneyTextView);
		TextView titleTextView = (TextView)convertView.findViewById(R.id.titleTextView);
		TextView timeTextView = (TextView)convertView.findViewById(R.id.timeTextView);
		
		String title = article.getTitle();
		String endDate = article.getEndDate();
		String isExpired = article.getIsFinish();
		String ddMoney = article.getDdMoney();
		
		titleTextView.setText(title);

		// ddMoney is a string and is converted with a fallback of 0, so "20.0" shows as "￥20元".
		moneyTextView.setText("￥"+AppsCommonUtil.doubleObjToInt(ddMoney,0)+"元");
		
		// Only a value of 1 selects the expired text. Any other value, including one that falls
		// back to 0, shows "有效期：" followed by endDate and "前使用有效".
		if(AppsCommonUtil.objToInt(isExpired,0) == 1)
			timeTextView.setText("有效期：已过期");
		else
			timeTextView.setText("有效期："+endDate+"前使用有效");
		
		return convertView;
	}
	
	


}
