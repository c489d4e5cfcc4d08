/*
 * Drives a workbench screen that shows one user's order statistics for a chosen day, that user's
 * first page of comments, and three unread badges. Statistics and comments each load first from a
 * local cache keyed by request URL and then from the network, and fresh responses are written back
 * to that cache. Parsing runs on a background callback, and UI updates run on the foreground
 * callback. A date picker changes the shared currentTime, which keys the statistics request and is
 * passed on to the detail screens. A broadcast receiver, registered in onCreate and unregistered
 * in onDestroy, triggers badge refreshes.
 */
package cn.calmerio.shell.ls.activity;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import apps.activity.base.AppsMainRootActivity;
import apps.adapter.YWSickerCommentListViewAdapter;
import apps.common.AppsCacheManager;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsDateUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsHttpRequest.AppsHttpRequestListener;
import apps.utility.AppsLocalConfig;
import apps.utility.AppsSynCallback;
import apps.utility.AppsSynCallback.BackgroundCallback;
import apps.utility.AppsSynCallback.ForegroundCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsDatePickerDialog;
import apps.views.AppsListView;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.activity.comment.YWCommentListActivity;
import cn.calmerio.shell.ls.activity.history.YWHistoryListActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YWMainManagerWorkbenchActivity extends AppsMainRootActivity implements View.OnClickListener{

	private RelativeLayout chatHistoryLayout,phoneHistoryLayout,reserveHistoryLayout,commentLayout;
	private TextView commentCountTextView;
	private LinearLayout totalMoneyLayout,totalOrderLayout,totalResolveLayout,totalNotResolvedLayout;
	private AppsListView commentListView;
	private ScrollView containerScrollView;
	private TextView totalMoneyTextView,totalOrderTextView,totalResolvedTextView,totalNotResolvedTextView;
	private YWSickerCommentListViewAdapter adapter;
	private View rightLayout;
	/**
	 * Holds the last statistics record shown; while it is null, refreshes show a loading dialog
	 * and read the cache first.
	 */
	private AppsArticle detailArticle;
	private TextView tcBadgeTextView,pcBadgeTextView,tmBadgeTextView;
	
	/**
	 * The adapter is built on this same list, so parse results are copied into it in place and the
	 * adapter is then notified, never replaced.
	 */
	private List<AppsArticle> commentDataSource = new ArrayList<AppsArticle>();
	private AppsDatePickerDialog datePicker;
	/**
	 * Day in yyyy-MM-dd form, starting as today; it is both the statistics request parameter and
	 * the date sent to the statistics screens.
	 */
	private String currentTime=AppsDateUtil.getStringFromDate(new Date(), "yyyy-MM-dd");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,true);
		super.setContentView(R.layout.activity_main_manager_workbench);
		super.setNavigationBarTitle("工作台");
		rightLayout=super.initRightListener(true,"",this);
		
		initView();
		
		// Paired with the unregister call in onDestroy.
		registerNotificationBoradcastReceiver(true);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		registerNotificationBoradcastReceiver(false);
	}
	
	/**
	 * Any exception, such as unregistering a receiver that was never registered, is caught and
	 * printed, so a mismatched call cannot crash the activity.
	 */
	public void registerNotificationBoradcastReceiver(boolean register){
		try {
		    if(register){
		    	IntentFilter intentFilter = new IntentFilter();  
			    intentFilter.addAction("RECEIVE_REFRESH_MANAGER_CHAT_BADGE");
				registerReceiver(badgeReceiver, intentFilter);
		    }else{
		    	unregisterReceiver(badgeReceiver);
		    }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Only the first load, before any statistics record exists, shows the blocking loading
		// dialog; later refreshes update silently.
		initDetailData(detailArticle==null);
		refreshBadgeUI();
		initCommentList();
	}
	
	/**
	 * Runs the same three refreshes as onResume.
	 */
	public void onActivityResume(){
		super.onActivityResume();
		initDetailData(detailArticle==null);
		refreshBadgeUI();
		initCommentList();
	}
	
	private void initView(){
		containerScrollView=AppsUIFactory.defaultFactory().findScrollViewById(this, R.id.containerScrollView);
		totalMoneyLayout=AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.totalMoneyLayout, this);
		totalOrderLayout=AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.totalOrderLayout, this);
		totalResolveLayout=AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.totalResolveLayout, this);
		totalNotResolvedLayout=AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.totalNotResolvedLayout, this);
		commentLayout=AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.commentLayout, this);
		chatHistoryLayout=AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.chatHistoryLayout, this);
		phoneHistoryLayout=AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.phoneHistoryLayout, this);
		reserveHistoryLayout=AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.reserveHistoryLayout, this);
		commentCountTextView=AppsUIFactory.defaultFactory().findTextViewById(this, R.id.commentCountTextView);
		tcBadgeTextView=AppsUIFactory.defaultFactory().findTextViewById(this, R.id.tcBadgeTextView);
		pcBadgeTextView=AppsUIFactory.defaultFactory().findTextViewById(this, R.id.pcBadgeTextView);
		tmBadgeTextView=AppsUIFactory.defaultFactory().findTextViewById(this, R.id.tmBadgeTextView);
		
		// The zero arguments are passed through unchanged to the adapter's constructor.
		adapter=new YWSickerCommentListViewAdapter(this, 0, 0, commentDataSource);
		commentListView=(AppsListView) super.findViewById(R.id.commentListView);
		commentListView.setAdapter(adapter);
		// The list sits inside containerScrollView, so its height is recomputed from its rows
		// after each data change rather than left to scroll.
		commentListView.setShouldResetHeight(true);
		
		totalMoneyTextView=AppsUIFactory.defaultFactory().findTextViewById(this, R.id.totalMoneyTextView);
		totalOrderTextView=AppsUIFactory.defaultFactory().findTextViewById(this, R.id.totalOrderTextView);
		totalResolvedTextView=AppsUIFactory.defaultFactory().findTextViewById(this, R.id.totalResolvedTextView);
		totalNotResolvedTextView=AppsUIFactory.defaultFactory().findTextViewById(this, R.id.totalNotResolvedTextView);
	}
	
	public void refreshBadgeUI(){
		// Each badge count is read from local config under a prefix plus the current member id, so
		// counts are kept per user.
		int tcBadge=(Integer)AppsLocalConfig.readConfig(this, "tc_"+AppsSessionCenter.getCurrentMemberId(this), 0, 1);
		int pcBadge=(Integer)AppsLocalConfig.readConfig(this, "pc_"+AppsSessionCenter.getCurrentMemberId(this), 0, 1);
		int tmBadge=(Integer)AppsLocalConfig.readConfig(this, "tm_"+AppsSessionCenter.getCurrentMemberId(this), 0, 1);
		// A logged-out session hides all badges, whatever is stored.
		if(!AppsSessionCenter.isLogin(this)){
			tcBadge=0;
			pcBadge=0;
			tmBadge=0;
		}
		// Counts are capped for display, so a stored 150 shows as 99; any count of zero or below
		// hides its badge below.
		if(tcBadge>99)tcBadge=99;
		if(pcBadge>99)pcBadge=99;
		if(tmBadge>99)tmBadge=99;
		tcBadgeTextView.setText(tcBadge+"");
		pcBadgeTextView.setText(pcBadge+"");
		tmBadgeTextView.setText(tmBadge+"");
		
		if(tcBadge>0)tcBadgeTextView.setVisibility(View.VISIBLE);
		else tcBadgeTextView.setVisibility(View.GONE);
		if(pcBadge>0)pcBadgeTextView.setVisibility(View.VISIBLE);
		else pcBadgeTextView.setVisibility(View.GONE);
		if(tmBadge>0)tmBadgeTextView.setVisibility(View.VISIBLE);
		else tmBadgeTextView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Disables the tapped view for 1000 ms to absorb double taps before routing by view
		// identity.
		AppsCommonUtil.disableViewForAWhile(v,1000);
		
		if(v==rightLayout){
			showDialog();
		}
		else if(v==commentLayout){
			AppsArticle article=new AppsArticle();
			article.setId(AppsSessionCenter.getCurrentMemberId(this));
			Intent it=new Intent(this,YWCommentListActivity.class);
			it.putExtra("detail", article);
			this.startActivity(it);
		}
		else if(v==chatHistoryLayout){
			Intent it=new Intent(this,YWHistoryListActivity.class);
			it.putExtra("type", 0);
			it.putExtra("isDoctor", true);
			this.startActivity(it);
		}
		else if(v==phoneHistoryLayout){
			Intent it=new Intent(this,YWHistoryListActivity.class);
			it.putExtra("type", 1);
			it.putExtra("isDoctor", true);
			this.startActivity(it);
		}
		else if(v==reserveHistoryLayout){
			Intent it=new Intent(this,YWHistoryListActivity.class);
			it.putExtra("type", 1);
			it.putExtra("isDoctor", true);
			it.putExtra("roleType", 5);
			this.startActivity(it);
		}
		else if(v==totalMoneyLayout){
			Intent it=new Intent(this,YWMainDoctorStaticsActivity.class);
			it.putExtra("isRoot", false);
			it.putExtra("title", "今天共收入");
			it.putExtra("date", currentTime);
			it.putExtra("used", "");
			this.startActivity(it);
		}
		else if(v==totalOrderLayout){
			Intent it=new Intent(this,YWMainDoctorStaticsActivity.class);
			it.putExtra("isRoot", false);
			it.putExtra("title", "共有咨询");
			it.putExtra("date", currentTime);
			it.putExtra("used", "");
			this.startActivity(it);
		}
		else if(v==totalResolveLayout){
			Intent it=new Intent(this,YWMainDoctorStaticsActivity.class);
			it.putExtra("isRoot", false);
			it.putExtra("title", "已完成");
			it.putExtra("date", currentTime);
			it.putExtra("used", "1");
			this.startActivity(it);
		}
		else if(v==totalNotResolvedLayout){
			Intent it=new Intent(this,YWMainDoctorStaticsActivity.class);
			it.putExtra("isRoot", false);
			it.putExtra("title", "未完成");
			it.putExtra("date", currentTime);
			it.putExtra("used", "0");
			this.startActivity(it);
		}
	}
	
	public void showDialog() {

		// The picker opens on the selected day, or on today if none is set. Calendar months are
		// zero-based, which matches what the dialog expects.
		if(!AppsCommonUtil.stringIsEmpty(currentTime)){
			Calendar mycalendar = Calendar.getInstance();
			Date date=AppsDateUtil.getDateFromString(currentTime, "yyyy-MM-dd");
			mycalendar.setTime(date);
			
			datePicker = new AppsDatePickerDialog(this, dateListener,
					mycalendar.get(Calendar.YEAR), mycalendar.get(Calendar.MONTH),
					mycalendar.get(Calendar.DAY_OF_MONTH));
		}else{
			datePicker = new AppsDatePickerDialog(this, dateListener,
					Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH),
					Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		}
		datePicker.show();
	}

	private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {

			// The picker's month is zero-based, so one is added and single digits are zero-padded;
			// month 2 and day 5 give "-03-05".
			String time=new StringBuilder().append(year).append("-")
					.append((month + 1) < 10 ? "0" + (month + 1) : (month + 1))
					.append("-")
					.append((dayOfMonth < 10) ? "0" + dayOfMonth : dayOfMonth)

					.toString();
			long selectStamp=AppsDateUtil.getDateFromString(time, "yyyy-MM-dd").getTime();
			// This local currentTime hides the field, so the field is reached through the
			// outer-class reference below. Both values are parsed from the same yyyy-MM-dd
			// pattern, so the comparison is by day and today itself passes.
			long currentTime=AppsDateUtil.getDateFromString(AppsDateUtil.getStringFromDate(new Date(), "yyyy-MM-dd"), "yyyy-MM-dd").getTime();
			// only dates up to today are accepted
			if(selectStamp<=currentTime){
				 YWMainManagerWorkbenchActivity.this.currentTime=time;
				 YWMainManagerWorkbenchActivity.this.setNavigationBarTitle("工作台（"+YWMainManagerWorkbenchActivity.this.currentTime+"）");
				 // Cancelling first matters because initDetailData skips its work while
				 // httpRequest is still loading, which would drop the request for the new date.
				 httpRequest.cancelRequest();
				 initDetailData(true);
			}
		}
	};
	
	private AppsHttpRequestListener commentHttpRequestListener=new AppsHttpRequestListener(){

		@Override
		public void httpRequestDidFinish(AppsHttpRequest httpRequest,
				String url, String json, String tag) {
			// Parses the network response and saves it to the cache under the request's absolute
			// URL.
			parseListJson(true, httpRequest.absoluteUrl, json, 1, true);
		}

		@Override
		public void httpRequestDidFail(AppsHttpRequest httpRequest, String url,
				String tag) {
			
		}
	};
	
	public void initCommentList(){
		// Overlapping calls are skipped while a comment request is in flight.
		if(!httpRequest2.isLoading()){
	    	
			Map<String, String> params=new HashMap<String, String>();
	        params.put("doctorUserId", AppsSessionCenter.getCurrentMemberId(YWMainManagerWorkbenchActivity.this));
	        params.put("pageNum","1");
	        final Map<String, String> requestParams=params;
	        
			// The URL built from the same path and parameters serves as the cache key for the
			// comment page.
			final String url=httpRequest2.toUrl("comment/mlist.action", requestParams);
			AppsSynCallback.call(new BackgroundCallback(){
				@Override
				public Object callback() {
					// The cache is read only while the list is empty, so a refresh does not flash
					// stale rows over data already shown.
					if(commentDataSource.size()==0){
						String json=AppsCacheManager.defaultManager().getJsonFromCache(YWMainManagerWorkbenchActivity.this, url,"");
						return json;
					}else return "";
				}}, new ForegroundCallback(){
					@Override
					public void callback(Object obj) {
						if(obj!=null){
							String json=(String) obj;
							 if(!AppsCommonUtil.stringIsEmpty(json)){
								 parseListJson(true, url, json, 1, false);
							 }
						}
						// The network request is always sent after the cache step, whether or not
						// the cache held anything.
						httpRequest2.post(commentHttpRequestListener, "comment/mlist.action",requestParams,"comment/mlist.action");
					}
			});
			
		}
	}
	
	public void parseListJson(final boolean clear,final String url,final String json,final int pageNum,final boolean save){
	
		AppsSynCallback.call(new BackgroundCallback(){
			@Override
			public Object callback() {
				// Runs on the background callback; the foreground step below receives this map as
				// obj.
				Map<String, Object> result=AppsArticle.toPageList(json);
				return result;
			}}, new ForegroundCallback(){
				@Override
				public void callback(Object obj) {
					if(obj!=null){
						try {
							// The cache write runs on its own background callback with no
							// foreground step, so the UI does not wait for it.
							if(save){
								AppsSynCallback.call(new BackgroundCallback(){
									@Override
									public Object callback() {
										AppsCacheManager.defaultManager().save(YWMainManagerWorkbenchActivity.this, url, "", json, pageNum);
										return null;
									}}, null);
							}
							
							@SuppressWarnings("unchecked")
							Map<String, Object> result=(Map<String, Object>)obj;
							if(result!=null){
								// Expects a "list" map with "pageList" and "totalRecord". A
								// missing key raises an exception, which is caught and printed and
								// leaves the list unchanged.
								Map<String, Object> listResult=(Map<String, Object>)result.get("list");	
								List<AppsArticle> pageList=(List<AppsArticle>)listResult.get("pageList");
								
								filterPageInfo(listResult);
								// Only page 1 is requested, so each result replaces the whole
								// list.
								commentDataSource.clear();
								commentDataSource.addAll(pageList);
								adapter.notifyDataSetChanged();
								commentListView.resetListViewHeightBasedOnChildren();
								commentCountTextView.setText("共有评论："+AppsCommonUtil.objToInt(listResult.get("totalRecord"))+"条");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
		});
	}
	
	public void initDetailData(final boolean show){
		// While a statistics request is running, further calls do nothing, including the loading
		// dialog.
		if(!httpRequest.isLoading()){
			if(show){
				showLoading2(this);
			}
			
			Map<String, String> params=new HashMap<String, String>();
	        params.put("date", currentTime);
	        params.put("userId", AppsSessionCenter.getCurrentMemberId(YWMainManagerWorkbenchActivity.this));
	        
	        // The cache is read synchronously and only before the first record arrives; the
	        // network request below follows either way.
	        if(detailArticle==null){
		        final Map<String, String> requestParams=params;
				final String url=httpRequest.toUrl("order/calculate.action", requestParams);
				String json=AppsCacheManager.defaultManager().getJsonFromCache(YWMainManagerWorkbenchActivity.this, url,"");
				if(!AppsCommonUtil.stringIsEmpty(json)){
					parseJson(true, url, json, false);
				}
	        }
			httpRequest.post(new AppsHttpRequestListener(){

				@Override
				public void httpRequestDidFinish(AppsHttpRequest request,
						String url, String json, String tag) {
					// The show flag is carried into parsing so the loading dialog is stopped only
					// when this call started it.
					parseJson(show, request.absoluteUrl, json, true);
				}

				@Override
				public void httpRequestDidFail(AppsHttpRequest request, String url,
						String tag) {
					// On failure the dialog is stopped and the displayed figures stay as they
					// were.
					if(show){
						stopLoading2();
					}
				}
			},"order/calculate.action",params,"order/calculate.action");
		}
	}
	
	public void parseJson(final boolean show,final String url,final String json,final boolean save){

		AppsSynCallback.call(new BackgroundCallback(){
			@Override
			public Object callback() {
				Map<String, Object> result=AppsArticle.toPageList(json);
				return result;
			}}, new ForegroundCallback(){
				@Override
				public void callback(Object obj) {
					if(obj!=null){
						try {
							// The response is cached as page 1 under its absolute URL.
							if(save){
								AppsSynCallback.call(new BackgroundCallback(){
									@Override
									public Object callback() {
										AppsCacheManager.defaultManager().save(YWMainManagerWorkbenchActivity.this, url, "", json, 1);
										return null;
									}}, null);
							}
							
							@SuppressWarnings("unchecked")
							Map<String, Object> result=(Map<String, Object>)obj;
							if(result!=null){
								@SuppressWarnings("unchecked")
								Map<String, Object> objResult=(Map<String, Object>)result.get("obj");	
								// The record sits under "obj" then "article"; when it is absent,
								// nothing on screen changes.
								if(objResult.get("article")!=null){
									AppsArticle article=(AppsArticle) objResult.get("article");
									updateUI(article,show);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// The dialog is stopped after parsing whether or not parsing succeeded, but
					// only when this call opened it.
					if(show){
						stopLoading2();
					}
				}
		});
	}
	
	public void updateUI(AppsArticle article,boolean show){
		if(article!=null){
			// Storing the record here switches later refreshes to silent mode with no cache read.
			detailArticle=article;
			
			String totalMoney=detailArticle.getTotalMoney();
			String totalOrder=detailArticle.getTotalOrder();
			String totalResolved=detailArticle.getTotalResolved();
			String totalNotResolved=detailArticle.getTotalNotSolved();
			
			// Money goes through doubleObjToInt and the counts through objToInt, each with a
			// fallback of 0.
			totalMoneyTextView.setText((""+AppsCommonUtil.doubleObjToInt(totalMoney,0)));
			totalOrderTextView.setText((""+AppsCommonUtil.objToInt(totalOrder, 0)));
			totalResolvedTextView.setText((""+AppsCommonUtil.objToInt(totalResolved, 0)));
			totalNotResolvedTextView.setText((""+AppsCommonUtil.objToInt(totalNotResolved, 0)));
		}
	}

	@Override
	public void doLoginAction() {
		// Logging in resets the day to today and shows it in the title.
		currentTime=AppsDateUtil.getStringFromDate(new Date(), "yyyy-MM-dd");
		super.setNavigationBarTitle("工作台（"+currentTime+"）");
	}

	@Override
	public void doLogoutAction() {
		// Clears every figure, the comment count and the list, and resets the day to today, so a
		// later user does not see the previous user's data.
		totalMoneyTextView.setText("0");
		totalOrderTextView.setText("0");
		totalResolvedTextView.setText("0");
		totalNotResolvedTextView.setText("0");
		commentCountTextView.setText("共有评论：0条");
		
		commentDataSource.clear();
		adapter.notifyDataSetChanged();
		commentListView.resetListViewHeightBasedOnChildren();
		
		currentTime=AppsDateUtil.getStringFromDate(new Date(), "yyyy-MM-dd");
		super.setNavigationBarTitle("工作台（"+currentTime+"）");
	}
	
	@Override
	public void onCancelLoadingDialog2() {
		// Cancelling the loading dialog cancels only the statistics request; a comment request
		// keeps running.
		httpRequest.cancelRequest();
	}
	
	private BroadcastReceiver badgeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
        	// Matches the single action registered in the filter and re-reads all three badge
        	// counts from local config.
        	if (intent.getAction().equals("RECEIVE_REFRESH_MANAGER_CHAT_BADGE")){
        		refreshBadgeUI();
			}
        }
    };
}
