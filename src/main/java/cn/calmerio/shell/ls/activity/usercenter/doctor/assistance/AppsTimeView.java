/*
 * Shows a vertical list of rows built from AppsArticle items. Each row has an open time and a
 * clock time, each of which opens a date-time wheel dialog when tapped, plus delete, open and
 * close buttons. setDataSource replaces all rows through renderUI, addDataInfo appends one row and
 * removeDataInfo drops one, and each then renumbers row tags through resetIndexes. dataSource and
 * viewDataSource are kept parallel, so entry i of one belongs to entry i of the other. Button taps
 * go to an AppsTimeViewListener, which can then call setClockStatus, and getValues reads every
 * row's current text back out as a JSON array.
 */
package cn.calmerio.shell.ls.activity.usercenter.doctor.assistance;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import apps.utility.AppsCommonUtil;
import apps.utility.AppsDateUtil;
import apps.utility.AppsLocalConfig;
import apps.utility.AppsLog;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;

import com.widget.time.ScreenInfo;
import com.widget.time.WheelMain;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class AppsTimeView extends LinearLayout {
	private Context context = null;
	private AppsTimeViewListener listener;
	/**
	 * Articles in display order, always the same length and order as viewDataSource.
	 */
	private List<AppsArticle> dataSource = new ArrayList<AppsArticle>();
	/**
	 * Row views this class has added, tracked so a rebuild removes only its own rows and not any
	 * other children of the layout.
	 */
	private List<View> viewDataSource = new ArrayList<View>();
	
	/**
	 * Picker view and wheel from the most recently tapped time field; each dialog's confirm
	 * handler reads these fields, not locals.
	 */
	private View timePickerView;
	private 	WheelMain wheelMain;
	
	public AppsTimeView(Context context) {
		super(context);
		initView(context);
	}

	public AppsTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public AppsTimeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	/**
	 * Runs from every constructor; the stored context later inflates rows and is cast to Activity
	 * for ScreenInfo.
	 */
	public void initView(Context context) {
		this.context = context;
		setOrientation(LinearLayout.VERTICAL);
	}
	
	/**
	 * Copies the items instead of keeping the caller's list, so later edits to that list do not
	 * reach this view; a null list throws at addAll.
	 */
	public void setDataSource(List<AppsArticle> data) {
		dataSource.clear();
		dataSource.addAll(data);
		renderUI();
	}

	/**
	 * The row must contain suSongDiWeiTextView, which receives the article's type text.
	 */
	public void renderSingleUI(View partyView, AppsArticle article) {
		TextView suSongDiWeiTextView = (TextView)partyView.findViewById(R.id.suSongDiWeiTextView);
		String title = article.getType();
		suSongDiWeiTextView.setText(title);
	}
	
	/**
	 * Used with caseId, the row index and the clock time to build the stored status key in
	 * renderUI, so set both before setDataSource.
	 */
	public int type;
	
	/**
	 * 病例的id
	 */
	public String caseId = "";
	
	/**
	 * render views with dataSource;
	 */
	public void renderUI() {
		// Drops only the rows added by an earlier render, so a rebuild does not stack duplicates.
		for (int i = 0; i < viewDataSource.size(); i++) {
			View view = viewDataSource.get(i);
			removeView(view);
		}
		viewDataSource.clear();
		LayoutInflater inflater = LayoutInflater.from(context);
		for (int i = 0; i < dataSource.size(); i++) {
			final int index = i;
			// Inflated without a parent; layout params are supplied when the row is added below.
			View partyView = inflater.inflate(R.layout.view_time, null);
			partyView.setTag(new Integer(i));
			
			final TextView timeTextView = (TextView)partyView.findViewById(R.id.timeTextView);
			final TextView clockTextView = (TextView)partyView.findViewById(R.id.clockTextView);
			
			Button deleteButton = (Button)partyView.findViewById(R.id.deleteButton);
			Button openButton = (Button)partyView.findViewById(R.id.openButton);
			Button closeButton = (Button)partyView.findViewById(R.id.closeButton);
			
			
			
			final AppsArticle article = dataSource.get(i);
			
			String clockTime = article.getClockTime();
			String openTime = article.getOpenTime();
			timeTextView.setText(openTime);
			clockTextView.setText(clockTime);
			
			// Only a row with a clock time can have a stored status; an empty one always starts
			// with the open button showing.
			if (!AppsCommonUtil.stringIsEmpty(clockTime)) {
				long time = AppsDateUtil.getDateFromString(clockTime, "yyyy-MM-dd HH:mm").getTime();
				// For example, caseId "42", type 1 and the first row give "42_1_0_" followed by
				// the clock time in epoch milliseconds.
				String key = caseId + "_" + type + "_" + index + "_" + time;
				
				// A missing key reads as false; a stored true hides the open button and shows the
				// close button instead.
				boolean status = (Boolean) AppsLocalConfig.readConfig(context, key, false, 2);
				if (status) {
					openButton.setVisibility(View.GONE);
					closeButton.setVisibility(View.VISIBLE);
				} else {
					openButton.setVisibility(View.VISIBLE);
					closeButton.setVisibility(View.GONE);
				}
			} else {
				openButton.setVisibility(View.VISIBLE);
				closeButton.setVisibility(View.GONE);
			}
			
			
			timeTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					LayoutInflater inflater = LayoutInflater.from(context);
					// Throws ClassCastException if this view was created with a context that is
					// not an Activity.
					ScreenInfo screenInfo = new ScreenInfo((Activity) context);
					
					timePickerView = inflater.inflate(R.layout.view_base_timepicker, null);
					wheelMain = new WheelMain(timePickerView, true);
					wheelMain.screenheight = screenInfo.getHeight();
					
					// Seeds the wheel from the field's current text; when parsing yields null,
					// such as for empty text, it starts at the current time.
					Date date = AppsDateUtil.getDateFromString(timeTextView.getText().toString(), "yyyy-MM-dd HH:mm");
					if (date == null) {
						date = new Date();
					}
					
					// Each part is formatted on its own and turned into an int.
					int year = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "yyyy"));
					// Shifted to zero-based before being passed to the wheel, so a March date
					// gives 2.
					int month = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "M")) - 1;
					int day = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "d"));
					int hour = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "H"));
					int min = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "m"));
					
					wheelMain.initDateTimePicker(year, month, day, hour, min);
					
					new AlertDialog.Builder(context)
							.setTitle("选择时间")
							.setView(timePickerView)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Normalises the wheel's unpadded text to the field
											// format, so a single-digit month, day, hour or minute
											// such as 3 becomes 03.
											String time = AppsDateUtil.getStringFromDate(AppsDateUtil.getDateFromString(wheelMain.getTime(), "yyyy-M-d H:m"), "yyyy-MM-dd HH:mm");
											timeTextView.setText(time);
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										// Cancel leaves the field text unchanged.
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
				}
			});
			
			// Same picker flow as the open time field, but it reads and writes the clock time
			// field.
			clockTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					LayoutInflater inflater = LayoutInflater.from(context);
					ScreenInfo screenInfo = new ScreenInfo((Activity) context);
					
					timePickerView = inflater.inflate(R.layout.view_base_timepicker, null);
					wheelMain = new WheelMain(timePickerView, true);
					wheelMain.screenheight = screenInfo.getHeight();
					
					Date date = AppsDateUtil.getDateFromString(clockTextView.getText().toString(), "yyyy-MM-dd HH:mm");
					if (date == null) {
						date = new Date();
					}
					
					int year = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "yyyy"));
					int month = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "M")) - 1;
					int day = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "d"));
					int hour = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "H"));
					int min = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "m"));
					
					wheelMain.initDateTimePicker(year, month, day, hour, min);
					
					new AlertDialog.Builder(context)
							.setTitle("选择时间")
							.setView(timePickerView)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											String time = AppsDateUtil.getStringFromDate(AppsDateUtil.getDateFromString(wheelMain.getTime(), "yyyy-M-d H:m"), "yyyy-MM-dd HH:mm");
											clockTextView.setText(time);
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
				}
			});
			
			// The index is the row's position when it was built; setListener must have been called
			// before any button is tapped.
			deleteButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.timeViewWillDelete(AppsTimeView.this, partyView, article, index);
				}
			});
			
			openButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.timeViewWillOpen(AppsTimeView.this, partyView, article, index);
				}
			});
			
			closeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.timeViewWillClose(AppsTimeView.this, partyView, article, index);
				}
			});
			
			
			
			// Tracked before it is added so that the next renderUI can remove it.
			viewDataSource.add(partyView);
			LinearLayout.LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			addView(partyView, p);
		}
		
		// Every row's tag ends up equal to its position.
		resetIndexes();
	}
	
	/**
	 * Appends one row without rebuilding the others; unlike renderUI it reads no stored status, so
	 * the open and close buttons stay as inflated.
	 */
	public void addDataInfo(AppsArticle article) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// The current size is the new row's position, e.g. with three rows the new index is 3.
		final int index = dataSource.size();
		final View partyView = inflater.inflate(R.layout.view_time, null);
		partyView.setTag(new Integer(index));
		
		final TextView timeTextView = (TextView)partyView.findViewById(R.id.timeTextView);
		final TextView clockTextView = (TextView)partyView.findViewById(R.id.clockTextView);
		Button deleteButton = (Button)partyView.findViewById(R.id.deleteButton);
		Button openButton = (Button)partyView.findViewById(R.id.openButton);
		Button closeButton = (Button)partyView.findViewById(R.id.closeButton);
			
			
		
		String clockTime = article.getClockTime();
		String openTime = article.getOpenTime();
		timeTextView.setText(openTime);
		clockTextView.setText(clockTime);
		
		timeTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutInflater inflater = LayoutInflater.from(context);
				ScreenInfo screenInfo = new ScreenInfo((Activity) context);
				
				timePickerView = inflater.inflate(R.layout.view_base_timepicker, null);
				wheelMain = new WheelMain(timePickerView, true);
				wheelMain.screenheight = screenInfo.getHeight();
				
				Date date = AppsDateUtil.getDateFromString(timeTextView.getText().toString(), "yyyy-MM-dd HH:mm");
				if (date == null) {
					date = new Date();
				}
				
				int year = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "yyyy"));
				int month = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "M")) - 1;
				int day = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "d"));
				int hour = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "H"));
				int min = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "m"));
				
				wheelMain.initDateTimePicker(year, month, day, hour, min);
				
				new AlertDialog.Builder(context)
						.setTitle("选择时间")
						.setView(timePickerView)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										String time = AppsDateUtil.getStringFromDate(AppsDateUtil.getDateFromString(wheelMain.getTime(), "yyyy-M-d H:m"), "yyyy-MM-dd HH:mm");
										timeTextView.setText(time);
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
									}
								}).show();
			}
		});
		
		clockTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutInflater inflater = LayoutInflater.from(context);
				ScreenInfo screenInfo = new ScreenInfo((Activity) context);
				
				timePickerView = inflater.inflate(R.layout.view_base_timepicker, null);
				wheelMain = new WheelMain(timePickerView, true);
				wheelMain.screenheight = screenInfo.getHeight();
				
				Date date = AppsDateUtil.getDateFromString(clockTextView.getText().toString(), "yyyy-MM-dd HH:mm");
				if (date == null) {
					date = new Date();
				}
				
				int year = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "yyyy"));
				int month = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "M")) - 1;
				int day = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "d"));
				int hour = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "H"));
				int min = AppsCommonUtil.objToInt(AppsDateUtil.getStringFromDate(date, "m"));
				
				wheelMain.initDateTimePicker(year, month, day, hour, min);
				
				new AlertDialog.Builder(context)
						.setTitle("选择时间")
						.setView(timePickerView)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										String time = AppsDateUtil.getStringFromDate(AppsDateUtil.getDateFromString(wheelMain.getTime(), "yyyy-M-d H:m"), "yyyy-MM-dd HH:mm");
										clockTextView.setText(time);
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
									}
								}).show();
			}
		});
		
		deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.timeViewWillDelete(AppsTimeView.this, partyView, article, index);
			}
		});
		
		openButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.timeViewWillOpen(AppsTimeView.this, partyView, article, index);
			}
		});
		
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.timeViewWillClose(AppsTimeView.this, partyView, article, index);
			}
		});
		
		
		
		// The article is added only after its row is wired, keeping both lists parallel.
		dataSource.add(article);
		viewDataSource.add(partyView);
		LinearLayout.LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(partyView, p);
		resetIndexes();
	}
	
	/**
	 * The index must be within 0 to size minus 1, or get throws IndexOutOfBoundsException.
	 */
	public void removeDataInfo(int index) {
		View view = viewDataSource.get(index);
		AppsArticle article = dataSource.get(index);
		removeView(view);
		// Both lists are cleared by object, after the matching entries have been looked up by
		// position.
		viewDataSource.remove(view);
		dataSource.remove(article);
		// Renumbers the remaining tags, so after removing row 1 of 3 the last row is tagged 1.
		resetIndexes();
	}
	
	/**
	 * Sets each tracked row's tag to its current position; it does not change the indexes already
	 * captured by click handlers.
	 */
	public void resetIndexes() {
		for (int i = 0; i < viewDataSource.size(); i++) {
			View view = viewDataSource.get(i);
			view.setTag(new Integer(i));
		}
	}
	
	/**
	 * partyView should be a row of this view, such as the one passed to a listener callback; open
	 * true shows the close button and hides the open button.
	 */
	public void setClockStatus(View partyView, boolean open) {
		Button openButton = (Button)partyView.findViewById(R.id.openButton);
		Button closeButton = (Button)partyView.findViewById(R.id.closeButton);
		
		if (open) {
			openButton.setVisibility(View.GONE);
			closeButton.setVisibility(View.VISIBLE);
		} else {
			openButton.setVisibility(View.VISIBLE);
			closeButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Reads the on-screen text, not dataSource, so times picked in dialogs are included, and each
	 * row gives one object in display order; with no rows the result is "[]".
	 */
	public String getValues() {
		JSONArray jsonArray = new JSONArray();
		try {
			String json = jsonArray.toString();
			AppsLog.e("==json==", json + " |");
			for (int i = 0; i < viewDataSource.size(); i++) {
				View partyView = viewDataSource.get(i);
				final TextView timeTextView = (TextView)partyView.findViewById(R.id.timeTextView);
				final TextView clockTextView = (TextView)partyView.findViewById(R.id.clockTextView);
				
				JSONObject obj = new JSONObject();
				
				obj.put("clockTime", clockTextView.getText().toString());
				obj.put("openTime", timeTextView.getText().toString());
				
				jsonArray.put(obj);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return jsonArray.toString();
	}
	
	/**
	 * Replaces any earlier listener; only one is held at a time.
	 */
	public void setListener(AppsTimeViewListener l) {
		listener = l;
	}
	
	/**
	 * Each callback gets this view, the tapped row view, its article and the index captured when
	 * the row was built.
	 */
	public static interface AppsTimeViewListener {
		public void timeViewWillDelete(AppsTimeView timeView, View partyView, AppsArticle article, int index);
		public void timeViewWillOpen(AppsTimeView timeView, View partyView, AppsArticle article, int index);
		public void timeViewWillClose(AppsTimeView timeView, View partyView, AppsArticle article, int index);
	}
}
