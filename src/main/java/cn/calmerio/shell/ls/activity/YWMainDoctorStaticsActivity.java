/*
 * Shows a pull-to-refresh list of consultation records for the signed-in member, with a summary
 * row on top when the screen is the root screen. In root mode the top bar lets the user pick a
 * date mode and a completion filter, and in non-root mode fixed "date" and "used" values come from
 * the intent extras. A pull-down first calls initDetailData, which posts order/calculate. After
 * the network reply, parseJson stores the summary in detailArticle and calls initList(true), which
 * posts consult/mlist for page 1. parseListJson then rebuilds dataSource, putting the summary
 * first in root mode. Filters, paging and the list all live in shared fields, so each filter
 * change clears the list and triggers this same refresh.
 */
package cn.calmerio.shell.ls.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.activity.base.AppsMainRootActivity;
import apps.adapter.YWMainDoctorSickerListViewAdapter;
import apps.common.AppsCacheManager;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsDateUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsPxUtil;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsDatePickerDialog;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.activity.menu.YWMenuActivity;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YWMainDoctorStaticsActivity extends AppsMainRootActivity implements View.OnClickListener{
	private LinearLayout timeLayout;
	private LinearLayout isUsedLayout;
	private TextView timeTextView;
	private TextView isUsedTextView;
	private RelativeLayout topLayout;
	private PullToRefreshListView dataListView;
	private YWMainDoctorSickerListViewAdapter adapter;
	/**
	 * Backs the adapter directly, so every change needs notifyDataSetChanged; in root mode index 0
	 * is the summary row and the fetched records follow it.
	 */
	private List<AppsArticle> dataSource = new ArrayList<AppsArticle>();
	/**
	 * Summary row; reset() replaces it with a zeroed object and parseListJson may point it at
	 * detailArticle.
	 */
	private AppsArticle firstArticle = new AppsArticle();
	/**
	 * Latest summary from order/calculate; while it is null, resume callbacks trigger a refresh
	 * and initDetailData tries the cache first.
	 */
	private AppsArticle detailArticle;
	/**
	 * Selected day as "yyyy-MM-dd", or empty for all time, in which case no date parameter is
	 * sent.
	 */
	private String currentTime = "";
	/**
	 * True sends currentTime as "date" (single day); false sends it as "toDate" and prefixes the
	 * label with "至".
	 */
	private boolean isForSomeDay = true;
	/**
	 * Empty means no completion filter; a picked value is sent as "isUsed" only in root mode.
	 */
	private String isUsed = ""; //1:is 0:not
	private boolean isRoot = true;
	/**
	 * Fixed filters from the intent extras, used only in non-root mode.
	 */
	private String date = "";
	private String used = "";
	private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {  
        public void onDateSet(DatePicker datePicker, int year, int month,  
                int dayOfMonth) {  
        	// DatePicker months start at 0 and single digits are zero-padded, so month index 8 and
        	// day 7 become "-09-07".
        	String time = year+"-"+(month+1<10 ? "0"+(month+1):(month+1))+"-"+(dayOfMonth<10 ? "0"+dayOfMonth:dayOfMonth);
        	currentTime = time;
        	timeTextView.setText(isForSomeDay ? currentTime : "至"+currentTime);
        	// The list is emptied, and in root mode a zeroed summary row is put back before the
        	// pull refresh reloads everything through initDetailData.
        	dataSource.clear();
			if (isRoot) {
				reset();
				dataSource.add(firstArticle);
			}
			adapter.notifyDataSetChanged();
        	dataListView.doPullRefreshing(true, 250);
       } 
    };
	private AppsDatePickerDialog datePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// isRoot must be known before super.onCreate because it selects which base onCreate
		// overload runs.
		if (getIntent().getExtras() != null && getIntent().getExtras().get("isRoot") != null) {
			isRoot = (Boolean) getIntent().getExtras().get("isRoot");
		}
		if (isRoot) {
			super.onCreate(savedInstanceState,true);
		}
		else {
			super.onCreate(savedInstanceState);
		}
		super.setContentView(R.layout.activity_main_doctor_statics);
		super.setNavigationBarTitle("统计");
		if (!isRoot) {
			initBackListener(false);
		}
		else {
			initBackListener(true);
		}
		// A "title" extra replaces the default title set just above.
		if (getIntent().getExtras() != null) {
			if (getIntent().getExtras().get("title") != null) {
				String title = (String) getIntent().getExtras().get("title");
				super.setNavigationBarTitle(title);
			}
			if (getIntent().getExtras().get("date") != null) {
				date = (String) getIntent().getExtras().get("date");
			}
			if (getIntent().getExtras().get("used") != null) {
				used = (String) getIntent().getExtras().get("used");
			}
		}
		initView();
	}

	@Override
	public void onResume()
	{
	     super.onResume();
	     // In non-root mode each resume refreshes until a summary has been received.
	     if (!isRoot && detailArticle == null) {
				 dataListView.doPullRefreshing(true,250);
		 }
	}
	
	@Override
	public void onActivityResume() {
	     super.onActivityResume();
	     // Unlike onResume, this refresh does not depend on isRoot.
	     if (detailArticle == null) {
				 dataListView.doPullRefreshing(true,250);
		 }
	}
	
	/**
	 * Assigns a new object instead of zeroing the current one, so a detailArticle that
	 * firstArticle pointed to keeps its values.
	 */
	public void reset() {
		firstArticle = new AppsArticle();
		firstArticle.setTotalPhoneMoney("0");
		firstArticle.setTotalTalkMoney("0");
		firstArticle.setTotalPhoneNotSolved("0");
		firstArticle.setTotalTalkNotSolved("0");
		firstArticle.setTotalPhoneResolve("0");
		firstArticle.setTotalTalkResolve("0");
	}

	private void initView() {
		topLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this,R.id.topLayout);
		timeLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(this,R.id.timeLayout,this);
		isUsedLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(this,R.id.isUsedLayout,this);
		
		timeTextView = AppsUIFactory.defaultFactory().findTextViewById(this,R.id.timeTextView);
		isUsedTextView = AppsUIFactory.defaultFactory().findTextViewById(this,R.id.isUsedTextView);
        // The adapter holds the same dataSource list, not a copy made here.
        adapter = new YWMainDoctorSickerListViewAdapter(this, 0, 0, dataSource);
        adapter.setIsRoot(isRoot);
		dataListView = (PullToRefreshListView) findViewById(R.id.dataListView);
		// Pull-up and scroll loading are turned off, so paging through onPullUpToRefresh is not
		// enabled here.
		dataListView.setPullLoadEnabled(false);
		dataListView.setScrollLoadEnabled(false);
		dataListView.getRefreshableView().setCacheColorHint(Color.parseColor("#000000"));
		dataListView.getRefreshableView().setDivider(null);
		dataListView.getRefreshableView().setDividerHeight(0);
		dataListView.getRefreshableView().setAdapter(adapter);
		
		Drawable drawable = getResources().getDrawable(R.drawable.apps_base_default_image);
		dataListView.getRefreshableView().setSelector(drawable); 
		
		dataListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			// A pull-down fetches the summary first; the list itself is loaded once that reply is
			// parsed.
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				dataListView.setIsRefreshing();
				initDetailData(true);
			}

			// Requests the next page without clearing the rows already shown.
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				dataListView.setIsRefreshingPullMore();
				initList(false);
			}
		});
		// The top margin is 44dp larger when topLayout is visible, so the list starts below the
		// filter bar.
		RelativeLayout.LayoutParams p =(RelativeLayout.LayoutParams)dataListView.getLayoutParams();
		if (!isRoot) {
			topLayout.setVisibility(View.GONE);
			p.topMargin = AppsPxUtil.dip2px(this, 44);
		}
		else {
			topLayout.setVisibility(View.VISIBLE);
			p.topMargin = AppsPxUtil.dip2px(this, 88);
		}
		dataListView.setLayoutParams(p);
	}

		@Override
		public void onClick(View v) {
			// The view is disabled for 1000 ms so a double tap cannot open two menus.
			AppsCommonUtil.disableViewForAWhile(v,1000);
			if(v == timeLayout)
			{
				// Request codes 10 (date mode) and 9 (completion) are matched to the menu results
				// in onActivityResult.
				Intent intent = new Intent(this, YWMenuActivity.class);
				intent.putExtra("type", 10);
				intent.putExtra("title", "选择统计方式");
				this.startActivityForResult(intent, 10);
			}
			else if(v == isUsedLayout)
			{
				Intent intent = new Intent(this, YWMenuActivity.class);
				intent.putExtra("type", 9);
				intent.putExtra("title", "选择完成情况");
				this.startActivityForResult(intent, 9);
			}
			
		}
		
		@Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if (resultCode == RESULT_OK) {
				// Index 0 means all, 1 means "1" and 2 means "0". Picking the value already active
				// returns early, with no reload.
				if (requestCode == 9) {  //完成情况
					int index = (Integer) data.getExtras().get("index");
					if (index == 0) {  //全部
						if (AppsCommonUtil.isEqual(isUsed,"")) {
							return;
						}
						isUsed = "";
						isUsedTextView.setText("完成情况");
						dataSource.clear();
						if (isRoot) {
							reset();
							dataSource.add(firstArticle);
						}
						adapter.notifyDataSetChanged();
			        	dataListView.doPullRefreshing(true, 250);
					}
					else if (index == 1) {
						if (AppsCommonUtil.isEqual(isUsed,"1")) {
							return;
						}
						isUsed = "1";
						isUsedTextView.setText("已完成");
						dataSource.clear();
						if (isRoot) {
							reset();
							dataSource.add(firstArticle);
						}
						adapter.notifyDataSetChanged();
			        	dataListView.doPullRefreshing(true, 250);
					}
					else if (index == 2) {
						if (AppsCommonUtil.isEqual(isUsed,"0")) {
							return;
						}
						isUsed = "0";
						isUsedTextView.setText("未完成");
						dataSource.clear();
						if (isRoot) {
							reset();
							dataSource.add(firstArticle);
						}
						adapter.notifyDataSetChanged();
			        	dataListView.doPullRefreshing(true, 250);
					}
				}
				// Index 0 clears the date and reloads at once. Indexes 1 and 2 only set the mode
				// and open the picker, and dateListener reloads once a date is set.
				if (requestCode == 10) {  //统计方式
					int index = (Integer) data.getExtras().get("index");
					if (index == 0) {  //全部
						isForSomeDay = true;
						currentTime = "";
						timeTextView.setText("全部时间");
						dataSource.clear();
						if (isRoot) {
							reset();
							dataSource.add(firstArticle);
						}
						adapter.notifyDataSetChanged();
			        	dataListView.doPullRefreshing(true, 250);
					}
					else if (index == 1) {
						isForSomeDay = false;
						showDialog();
					}
					else if (index == 2) {
						isForSomeDay = true;
						showDialog();
					}
				}
				else if (requestCode == 1111) {
					// Result from a detail screen: the row with the same id takes the new isUsed
					// value. When the filter is "0" that row is removed. The method returns right
					// after, so the loop never continues past a removal.
					if (data.getExtras() != null && data.getExtras().get("detail") != null) {
						AppsArticle article = (AppsArticle) data.getExtras().get("detail");
						for (int i = 0 ; i < dataSource.size() ; i++ ) {
							AppsArticle temp = dataSource.get(i);
							if (AppsCommonUtil.isEqual(article.getId(),temp.getId())) {
								temp.setIsUsed(article.getIsUsed());
								if (AppsCommonUtil.isEqual(isUsed, "0")) {
									dataSource.remove(temp);
								}
								adapter.notifyDataSetChanged();
								return;
							}
						}
					}
				}
			}
	    }
		
	public void showDialog() {
		// The picker opens on currentTime when one is set and on today otherwise.
		if (!AppsCommonUtil.stringIsEmpty(currentTime)) {
			Calendar mycalendar = Calendar.getInstance();
			Date date = AppsDateUtil.getDateFromString(currentTime, "yyyy-MM-dd");
			mycalendar.setTime(date);
			datePicker = new AppsDatePickerDialog(this, dateListener,
					mycalendar.get(Calendar.YEAR), mycalendar.get(Calendar.MONTH),
					mycalendar.get(Calendar.DAY_OF_MONTH));
		}
		else {
			datePicker = new AppsDatePickerDialog(this, dateListener,
					Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH),
					Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
			
		}
		datePicker.show();
	}
	
public void initList(final boolean clear) {
	// A list request already running on httpRequest2 makes this call do nothing.
	if(httpRequest2.isLoading())
	{
		return;
	}
	
	// Page is currentPage + 1 unless clear is set; with currentPage 2 it asks for page 3, and with
	// clear it asks for page 1.
	int page = currentPage + 1;
	if(clear)
	{
		page = 1;
	}
	
	Map<String,String> params = new HashMap<String,String>();
	params.put("doctorId",AppsSessionCenter.getCurrentMemberId(this));
	params.put("pageNum",page+"");
	// Root mode sends the user's filters, and "isUsed" is always sent even when empty. Non-root
	// mode always sends the fixed date and used values.
	if (isRoot) {
		if (!AppsCommonUtil.stringIsEmpty(currentTime)) {
			params.put(isForSomeDay ? "date" : "toDate",currentTime+"");
		}
		params.put("isUsed",isUsed+"");
	}
	else {
		params.put("date",date);
		params.put("isUsed",used);
	}
	params.put("tagType","1");
	final String apiUrl = "consult/mlist.action";
	
	final String action = apiUrl;
	final Map<String,String> p = params;
	// The full URL, with its parameters, is also the cache key for this page.
	final String url = httpRequest2.toUrl(action,p);
	
	AppsSynCallback.call(new AppsSynCallback.BackgroundCallback(){
		@Override
		public Object callback() {
				// The cache is read only when the list is empty. Otherwise "" is returned and the
				// cached parse is skipped. In root mode the summary row usually keeps the list
				// non-empty.
				return dataSource.size() == 0 ? AppsCacheManager.defaultManager().getJsonFromCache(YWMainDoctorStaticsActivity.this, url,""):"";
		}
	}, new AppsSynCallback.ForegroundCallback(){
		@Override
		public void callback(Object obj) {
			if( obj != null)
			{
				String json = (String)obj;
				if(!AppsCommonUtil.stringIsEmpty(json))
				{
					// Cached data is shown without saving it again; the network reply that follows
					// replaces it when clear is true.
					parseListJson(true,url,json,1,false);
				}
			}
				
			httpRequest2.post(new AppsHttpRequest.AppsHttpRequestListener(){
				@Override
		    	public void httpRequestDidFinish(AppsHttpRequest request, String action,String responseData,String key) {
					String json = responseData;
					parseListJson(clear,request.absoluteUrl,json,1,true);
				}
				
				@Override
		    	public void httpRequestDidFail(AppsHttpRequest request,String action,String key) {
					// On failure the refresh indicator stops and the rows already shown stay in
					// place.
					dataListView.stopRefreshing();
					dataListView.setIsLastPage(isLastPage());
				}
				
			},action, p, action);
			
		}
	});
}

public void parseListJson(final boolean clear,final String url,final String json,final int pageNum,final boolean save) {
	// The JSON is parsed by AppsArticle.toPageList on a background callback, and the result is
	// applied to the list in the foreground callback. The records are read from
	// result.list.pageList.
	AppsSynCallback.call( new AppsSynCallback.BackgroundCallback(){
		@Override
		public Object callback() {
		    Map<String,Object> result = AppsArticle.toPageList(json);
		    return result;
		}
	},new AppsSynCallback.ForegroundCallback(){
		@SuppressWarnings("unchecked")
		@Override
		public void callback(Object obj) {
			try {
					if(obj != null)
			    	{
			    		
			    		// Only network replies are cached, in a separate background call with no
			    		// foreground step.
			    		if (save) {
			    			AppsSynCallback.call(new AppsSynCallback.BackgroundCallback(){
			    				@Override
			    				public Object callback() {
			    		    		AppsCacheManager.defaultManager().save(YWMainDoctorStaticsActivity.this, url, "", json, pageNum);
			    		    		return null;
			    				}
			    			 },null);
			    		}
			    		
			    		Map<String,Object> result = (Map<String,Object>)obj;
			    		if(result != null)
			    		{
			    			Map<String,Object> result2 = (Map<String,Object>) result.get("list");
			    			List<AppsArticle> pageList = (List<AppsArticle>)result2.get("pageList");
						    // The page map goes to filterPageInfo before isLastPage() is consulted
						    // below.
						    filterPageInfo(result2);
						    if(clear)
						    {
							    dataSource.clear();
								if (isRoot) {
									reset();
									// In root mode the first row is the summary from the latest
									// order/calculate result (zeroed until one arrives), and the
									// fetched records follow it.
									if (detailArticle != null) {
										firstArticle = detailArticle;
									}
									dataSource.add(firstArticle);
								}
						    }
						    // Without clear, the page is appended after the existing rows.
						    dataSource.addAll(pageList);
						    adapter.notifyDataSetChanged();
			    		}
			    	}
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
			// Runs whether or not parsing succeeded; a parse exception is only printed.
			dataListView.stopRefreshing();
			dataListView.setIsLastPage(isLastPage());
		}
	});
}	

public void initDetailData(final boolean show) {
	if(httpRequest.isLoading())
	{
		return;
	}
	
	Map<String,String> params = new HashMap<String,String>();
	// The summary request uses type "1", the member id as userId, and "ixt" set to "1" or "0" by
	// isDetectiveOrLawyer. No completion filter is sent.
	params.put("type","1");
	params.put("userId",AppsSessionCenter.getCurrentMemberId(this));
	// Root mode sends a date only when one is chosen; non-root mode always sends its fixed date.
	if (isRoot) {
		if (!AppsCommonUtil.stringIsEmpty(currentTime)) {
			params.put(isForSomeDay ? "date" : "toDate",currentTime+"");
		}
	}
	else {
		params.put("date",date+"");
	}
	params.put("ixt",AppsSessionCenter.isDetectiveOrLawyer(this) ? "1":"0");
	
	final String apiUrl = "order/calculate.action";
	
	final String action = apiUrl;
	final Map<String,String> p = params;
	// The cache is used only before the first summary arrives. The cached parse has save set to
	// false, so it does not start initList.
	if (detailArticle == null) {
		final String url = httpRequest.toUrl(action,p);
		String json = AppsCacheManager.defaultManager().getJsonFromCache(this, url,"");
		if(!AppsCommonUtil.stringIsEmpty(json))
		{
			parseJson(true,url,json,false);
		}
	}
	
	httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener(){
		@Override
    	public void httpRequestDidFinish(AppsHttpRequest request, String action,String responseData,String key) {
			String json = responseData;
			parseJson(show,request.absoluteUrl,json,true);
		}
		
		@Override
    	public void httpRequestDidFail(AppsHttpRequest request,String action,String key) {
			dataListView.stopRefreshing();
			dataListView.setIsLastPage(isLastPage());
		}
		
	},action, p, action);
}

public void parseJson(final boolean show,final String url,final String json, final boolean save) {
	// The summary is read from result.obj.article.
	AppsSynCallback.call( new AppsSynCallback.BackgroundCallback(){
		@Override
		public Object callback() {
		    Map<String,Object> result = AppsArticle.toPageList(json);
		    return result;
		}
	},new AppsSynCallback.ForegroundCallback(){
		@SuppressWarnings("unchecked")
		@Override
		public void callback(Object obj) {
			try {
				if(obj != null)
		    	{
		    		if (save) {
		    			AppsSynCallback.call(new AppsSynCallback.BackgroundCallback(){
		    				@Override
		    				public Object callback() {
		    		    		AppsCacheManager.defaultManager().save(YWMainDoctorStaticsActivity.this, url, "", json, 1);
		    		    		return null;
		    				}
		    			 },null);
		    		}
		    		
		    		Map<String,Object> result = (Map<String,Object>)obj;
		    		if(result != null)
		    		{
		    			Map<String,Object> result2 = (Map<String,Object>) result.get("obj");
		    			if(result2.get("article")  != null)
		    			{
		    				AppsArticle article = (AppsArticle)result2.get("article");
						    updateUI(article,show);
		    			}
		    		}
		    	}
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
			// Only a network reply (save true) chains into the list reload, and it does so even
			// when parsing threw, because this check is outside the try.
			if (save) {
				initList(true);
			}
		}
	});
}	

public void updateUI(AppsArticle article,boolean show) {
	// A null article leaves the previous summary in place. The adapter is not notified here, and
	// the new summary reaches the list when parseListJson rebuilds dataSource.
	if (article != null) {
		detailArticle = article;
	}
}

@Override
public void doLoginAction() {
	// After login the date filter falls back to all time.
	currentTime = "";
}

@Override
public void doLogoutAction() {
	dataSource.clear();
	if (isRoot) {
		// In root mode a zeroed summary row is shown so the list keeps its first row after
		// logout.
		reset();
		dataSource.add(firstArticle);
	}
	adapter.notifyDataSetChanged();
	// The date filter is also cleared, so the next load covers all time.
	currentTime = "";
}

}
