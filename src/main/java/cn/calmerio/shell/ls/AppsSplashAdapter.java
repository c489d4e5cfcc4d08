/*
 * Supplies the four guide pages for the splash gallery from one inflated layout, showing the
 * sub-layout that matches each position. The last page shows two register buttons only when no
 * user is logged in. Their clicks are reported through IDSplashAdapterListener, which the splash
 * activity implements.
 */
package cn.calmerio.shell.ls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import apps.adapter.AppsBaseAdapter;
import apps.common.AppsSessionCenter;

import java.util.List;

public class AppsSplashAdapter extends AppsBaseAdapter {
	private IDSplashAdapterListener listener;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled view when one is given. All four sub-layouts are hidden first because
		// a recycled view may still show another page's layout.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_splash, null);
		}
		RelativeLayout layout1 = (RelativeLayout) convertView
				.findViewById(R.id.layout1);
		RelativeLayout layout2 = (RelativeLayout) convertView
				.findViewById(R.id.layout2);
		RelativeLayout layout3 = (RelativeLayout) convertView
				.findViewById(R.id.layout3);
		RelativeLayout layout4 = (RelativeLayout) convertView
				.findViewById(R.id.layout4);
		layout1.setVisibility(View.GONE);
		layout2.setVisibility(View.GONE);
		layout3.setVisibility(View.GONE);
		layout4.setVisibility(View.GONE);
		if (position == 0) {
			layout1.setVisibility(View.VISIBLE);
		} else if (position == 1) {
			layout2.setVisibility(View.VISIBLE);
		} else if (position == 2) {
			layout3.setVisibility(View.VISIBLE);
		} else if (position == 3) {
			layout4.setVisibility(View.VISIBLE);
			ImageView splashImageView4 = (ImageView) convertView
					.findViewById(R.id.splashImageView4);
			final Button button1 = (Button) convertView.findViewById(R.id.button1);
			final Button button2 = (Button) convertView
					.findViewById(R.id.button2);
			// Login state is read on each bind, so the last page follows the current session:
			// logged in shows splash_5 without buttons, logged out shows splash_4 with both
			// buttons.
			boolean isLogin = AppsSessionCenter.isLogin(this.context);
			if (isLogin) {
				button1.setVisibility(View.GONE);
				button2.setVisibility(View.GONE);
				splashImageView4.setBackgroundResource(R.drawable.splash_5);
			} else {
				button1.setVisibility(View.VISIBLE);
				button2.setVisibility(View.VISIBLE);
				splashImageView4.setBackgroundResource(R.drawable.splash_4);
			}
			// One listener serves both buttons and tells them apart by reference; clicks do
			// nothing while no listener is set.
			View.OnClickListener lis = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (v == button1) {
						if (listener != null) {
							listener.splashAdapterDidRegister1(AppsSplashAdapter.this);
						}
					} else if (v == button2) {
						if (listener != null) {
							listener.splashAdapterDidRegister2(AppsSplashAdapter.this);
						}
					}
				}
			};
			button1.setOnClickListener(lis);
			button2.setOnClickListener(lis);
		}
		return convertView;
	}

	/**
	 * The constructors pass their arguments straight to AppsBaseAdapter; the splash activity uses
	 * the four-argument form with zero resource ids.
	 */
	public AppsSplashAdapter(Context context, int resource,
			int textViewResourceId, List objects, View containerView) {
		super(context, resource, textViewResourceId, objects, containerView);
	}

	public AppsSplashAdapter(Context context, int resource,
			int textViewResourceId, List objects) {
		super(context, resource, textViewResourceId, objects);
	}

	public AppsSplashAdapter(Context context, int textViewResourceId,
			List objects) {
		super(context, textViewResourceId, objects);
	}

	public void setListener(IDSplashAdapterListener listener) {
		this.listener = listener;
	}

	/**
	 * Callbacks to the adapter's owner; getView calls splashAdapterDidRegister1 for button1 and
	 * splashAdapterDidRegister2 for button2.
	 */
	public static interface IDSplashAdapterListener {

		public void splashAdapterDidSkip(AppsSplashAdapter adapter);

		public void splashAdapterDidRegister1(AppsSplashAdapter adapter);

		public void splashAdapterDidRegister2(AppsSplashAdapter adapter);

		public void splashAdapterDidClick(AppsSplashAdapter adapter);
	}

}
