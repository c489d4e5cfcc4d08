package apps.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.common.AppsFilter;
import apps.common.AppsSessionCenter;
import apps.utility.AppsAudioPlayer;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsLocalConfig;
import apps.utility.AppsLog;
import apps.utility.AppsPxUtil;
import apps.views.AppsCacheImageView;
import apps.views.AppsHorizontalScrollView;
import apps.views.AppsImageView;
import apps.views.AppsPageControl;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.activity.YWMainSickerFindDetectiveActivity;
import cn.calmerio.shell.ls.activity.YWMainSickerFindDoctorActivity;
import cn.calmerio.shell.ls.activity.YWMainSickerFindSpecialActivity;
import cn.calmerio.shell.ls.activity.doctor.sicker.YWDoctorDetailActivity;
import cn.calmerio.shell.ls.activity.history.YWHistoryListActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Drives a single list cell that hosts the ad carousel, the menu tiles, the recommended-doctor
 * gallery and the history badges. It listens to its own carousel so that dragging pauses auto-play
 * and releasing resumes it.
 */
public class YWMainSickerHistoryViewAdapter extends AppsBaseAdapter implements AppsHorizontalScrollView.AppsHorizontalScrollViewListener {
	
	AppsHorizontalScrollView advScrollView;
	AppsPageControl pageControl;
	private final static int ADV_WIDTH = 320;
	private final static int ADV_HEIGHT = 130;
    int[] advSize = new int[2];
    int[] menuSize = new int[2];
	/**
	 * -1 means the carousel has not started for the current ad list. The first getView after
	 * setAdvDataSource moves it to 0 and starts auto-play.
	 */
	int currentAdvPos = -1;
	private List<AppsImageView> advImageViewsList = new ArrayList<AppsImageView>();
	private List<AppsArticle> advDataSource = new ArrayList<AppsArticle>();

	private YWMainRecommendDoctorListViewAdapter recommendAdapter;
	private List<View> recommendViews = new ArrayList<View>();
	private List<AppsArticle> recommendDataSource = new ArrayList<AppsArticle>();
	private Timer timer;
	private TimerTask timerTask;
	
	public YWMainSickerHistoryViewAdapter(Context context, int resource,
			int textViewResourceId, List objects) {
		super(context, resource, textViewResourceId, objects);
		// Index 0 is the scaled width and index 1 the scaled height, for the 320x130 base size.
		this.advSize = AppsCommonUtil.fitSize(context, ADV_WIDTH, ADV_HEIGHT);
		this.menuSize = AppsCommonUtil.fitSize(context, 144, 61);
		recommendAdapter = new YWMainRecommendDoctorListViewAdapter(context, 0, 0, this.recommendDataSource); 
	}

	public YWMainSickerHistoryViewAdapter(Context context, int resource,
			int textViewResourceId, List objects, View progress) {
		super(context, resource, textViewResourceId, objects, progress);
		this.advSize = AppsCommonUtil.fitSize(context, ADV_WIDTH, ADV_HEIGHT);
		this.menuSize = AppsCommonUtil.fitSize(context, 144, 61);
		recommendAdapter = new YWMainRecommendDoctorListViewAdapter(context, 0, 0, this.recommendDataSource); 
	}

	public YWMainSickerHistoryViewAdapter(Context context, int textViewResourceId,
			List objects) {
		super(context, textViewResourceId, objects);
		this.advSize = AppsCommonUtil.fitSize(context, ADV_WIDTH, ADV_HEIGHT);
		this.menuSize = AppsCommonUtil.fitSize(context, 144, 61);
		recommendAdapter = new YWMainRecommendDoctorListViewAdapter(context, 0, 0, this.recommendDataSource); 
	}

	/**
	 * Only cached data is applied; calls with isFromCache false change nothing. One cell view is
	 * inflated per article here and reused on every getView, so recommendViews stays index-aligned
	 * with recommendDataSource.
	 */
	public void setRecommendDataSource(List<AppsArticle> value, boolean isFromCache) {
		if (isFromCache) {
			this.recommendDataSource.clear();
			this.recommendDataSource.addAll(value);
			this.recommendViews.clear();
			for (int index=0;index<value.size();index++) { 
				final AppsArticle article = value.get(index);
				View recommendView = LayoutInflater.from(this.context).inflate(R.layout.adapter_main_recommend_doctor_list_cell, null);
				recommendViews.add(recommendView);
				recommendView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AppsCommonUtil.disableViewForAWhile(v, 1000);
						if(AppsSessionCenter.checkDirectLogin(context)) {
							Intent intent = new Intent(context, YWDoctorDetailActivity.class);
							// Each listener captures its own article, so a tap opens the doctor it
							// was built for.
							intent.putExtra("detail", article);
							context.startActivity(intent);
						}
					}
				});
			}
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * Creates one empty image view per ad; images are loaded later when a page is selected.
	 * Auto-play is stopped and the position reset so the next getView restarts from page 0. The
	 * list is not refreshed here.
	 */
	public void setAdvDataSource(List<AppsArticle> value) {
		this.advImageViewsList.clear();
		this.advDataSource.clear();
		this.advDataSource.addAll(value);
		this.currentAdvPos = -1;
		this.stopAutoPlay();
		for (int index=0; index<value.size(); index++) {
			AppsImageView imageView = new AppsImageView(context);
			this.advImageViewsList.add(imageView);
		}
	}
    
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater vi = LayoutInflater.from(context);
			convertView = vi.inflate(R.layout.adapter_main_sicker_history_cell, null);
		}
		AppsHorizontalScrollView main_adv_scroll_view = (AppsHorizontalScrollView)convertView.findViewById(R.id.main_adv_scroll_view);
		RelativeLayout main_adv_content_layout = (RelativeLayout)convertView.findViewById(R.id.main_adv_content_layout);
		LinearLayout main_adv_layout = (LinearLayout)convertView.findViewById(R.id.main_adv_layout);
		final RelativeLayout findLayout = (RelativeLayout)convertView.findViewById(R.id.findLayout);
		final RelativeLayout chatHistoryLayout = (RelativeLayout)convertView.findViewById(R.id.chatHistoryLayout);
		final RelativeLayout phoneHistoryLayout = (RelativeLayout)convertView.findViewById(R.id.phoneHistoryLayout);
		final RelativeLayout reserveHistoryLayout = (RelativeLayout)convertView.findViewById(R.id.reserveHistoryLayout);
		
		final RelativeLayout doctorRegisterLayout = (RelativeLayout)convertView.findViewById(R.id.doctorRegisterLayout);
		final RelativeLayout sickerRegisterLayout = (RelativeLayout)convertView.findViewById(R.id.sickerRegisterLayout);
	
		
		RelativeLayout recommendLayout = (RelativeLayout)convertView.findViewById(R.id.recommendLayout);
		TextView tcBadgeTextView = (TextView)convertView.findViewById(R.id.tcBadgeTextView);
		TextView pcBadgeTextView = (TextView)convertView.findViewById(R.id.pcBadgeTextView);
		TextView tmBadgeTextView = (TextView)convertView.findViewById(R.id.tmBadgeTextView);
		LinearLayout galleryLayout = (LinearLayout)convertView.findViewById(R.id.galleryLayout);
		final RelativeLayout menuLayout1 = (RelativeLayout)convertView.findViewById(R.id.menuLayout1);
		final RelativeLayout menuLayout2 = (RelativeLayout)convertView.findViewById(R.id.menuLayout2);
		final RelativeLayout menuLayout3 = (RelativeLayout)convertView.findViewById(R.id.menuLayout3);
		final RelativeLayout menuLayout4 = (RelativeLayout)convertView.findViewById(R.id.menuLayout4);

		if (this.recommendDataSource.size() > 0) {
			recommendLayout.setVisibility(View.VISIBLE);
		} else {
			recommendLayout.setVisibility(View.GONE);
		}
		main_adv_scroll_view.setListener(this);
		// The ad image views and recommend cells are shared across rebinds. A child must have no
		// parent before addView, or Android throws IllegalStateException.
		main_adv_layout.removeAllViews();

		RelativeLayout.LayoutParams mp1 = (RelativeLayout.LayoutParams) menuLayout1.getLayoutParams();
		RelativeLayout.LayoutParams mp2 = (RelativeLayout.LayoutParams) menuLayout2.getLayoutParams();
		RelativeLayout.LayoutParams mp3 = (RelativeLayout.LayoutParams) menuLayout3.getLayoutParams();
		RelativeLayout.LayoutParams mp4 = (RelativeLayout.LayoutParams) menuLayout4.getLayoutParams();

		mp1.width = this.menuSize[0];mp1.height = this.menuSize[1];
		mp2.width = this.menuSize[0];mp2.height = this.menuSize[1];
		mp3.width = this.menuSize[0];mp3.height = this.menuSize[1];
		mp4.width = this.menuSize[0];mp4.height = this.menuSize[1];
		
		menuLayout1.setLayoutParams(mp1);
		menuLayout2.setLayoutParams(mp2);
		menuLayout3.setLayoutParams(mp3);
		menuLayout4.setLayoutParams(mp4);
		
		final AppsArticle article = (AppsArticle)this.dataSource.get(position);
		convertView.setTag(article);

		if (AppsSessionCenter.isLogin(context)) {
			chatHistoryLayout.setVisibility(View.VISIBLE);
			phoneHistoryLayout.setVisibility(View.VISIBLE);
			doctorRegisterLayout.setVisibility(View.GONE);
			sickerRegisterLayout.setVisibility(View.GONE);
		} else {
			chatHistoryLayout.setVisibility(View.VISIBLE);
			phoneHistoryLayout.setVisibility(View.VISIBLE);
			doctorRegisterLayout.setVisibility(View.GONE);
			sickerRegisterLayout.setVisibility(View.GONE);
		}

		// setSelection moves whichever carousel was bound last.
		advScrollView = main_adv_scroll_view;
		LinearLayout.LayoutParams param1 = (LinearLayout.LayoutParams)main_adv_content_layout.getLayoutParams();
		param1.height = this.advSize[1];
		main_adv_content_layout.setLayoutParams(param1);

		for (int i=0; i<advImageViewsList.size(); i++) {
			AppsImageView imageView = advImageViewsList.get(i);
			main_adv_layout.removeView(imageView);
			// Each page is one scaled ad width wide, so the scroll view pages by that width.
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(this.advSize[0], LinearLayout.LayoutParams.MATCH_PARENT);
			main_adv_layout.addView(imageView, p);
		}

		galleryLayout.removeAllViews();
		for (int i=0; i<this.recommendViews.size(); i++) {
			// Reads by the same index as recommendViews; both lists are filled together in
			// setRecommendDataSource.
			final AppsArticle a = this.recommendDataSource.get(i);
			View cView = this.recommendViews.get(i);
			galleryLayout.removeView(cView);
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(AppsPxUtil.dip2px(this.context, 90), LinearLayout.LayoutParams.WRAP_CONTENT);
			galleryLayout.addView(cView, p);
			String id = a.getId();
			String name = a.getName();
			String dep = AppsFilter.filterDepartmentByDepartmentId(a.getDepartmentId());
			String pic = a.getPic();
			AppsCacheImageView photoImageView = (AppsCacheImageView)cView.findViewById(R.id.photoImageView);
			TextView nameTextView = (TextView)cView.findViewById(R.id.nameTextView);
			TextView depTextView = (TextView)cView.findViewById(R.id.depTextView);
		    photoImageView.startLoadImageByRoundWidth(pic, i, true, null, 0.5f, id);
		    nameTextView.setText(name);
		    depTextView.setText(dep);
		}
		
		if(this.advImageViewsList.size() > 0) {
		
			// Starts the carousel only once per ad list; later rebinds keep the current page.
			if (this.currentAdvPos == -1) {
				this.currentAdvPos = 0;
					main_adv_scroll_view.reset();
					main_adv_scroll_view.startShow();
					this.stopAutoPlay();
					this.startAutoPlay();
			}
			// Assigned here rather than at start-up. The first auto-play tick comes 5000 ms after
			// startAutoPlay, by which time this line has run.
			pageControl = (AppsPageControl)convertView.findViewById(R.id.main_advPageControl);
			pageControl.setPageSize(this.advImageViewsList.size());
			pageControl.setCurrentPage(this.currentAdvPos);
		}

		// Reads the totals this view showed last, before they are overwritten. A freshly inflated
		// view shows its layout text, and a non-numeric value counts as 0.
		int previousBadge1 = AppsCommonUtil.objToInt(tcBadgeTextView.getText().toString(), 0);
		int previousBadge2 = AppsCommonUtil.objToInt(pcBadgeTextView.getText().toString(), 0);
		int previousBadge3 = AppsCommonUtil.objToInt(tmBadgeTextView.getText().toString(), 0);
		int previousBadge = previousBadge1 + previousBadge2 + previousBadge3;
		int tcBadge = (Integer)AppsLocalConfig.readConfig(this.context, "tc_"+AppsSessionCenter.getCurrentMemberId(context), 0, 1);
		int pcBadge = (Integer)AppsLocalConfig.readConfig(this.context, "pc_"+AppsSessionCenter.getCurrentMemberId(context), 0, 1);
		int tmBadge = (Integer)AppsLocalConfig.readConfig(this.context, "tm_"+AppsSessionCenter.getCurrentMemberId(context), 0, 1);
		// Counts stored for a member are hidden while logged out.
		if (AppsSessionCenter.isLogin(this.context) == false) {
			tcBadge = 0;
			pcBadge = 0;
			tmBadge = 0;
		}
		// Each badge is capped at 99, so the sum is at most 297. For example, 150, 3 and 0 show as
		// 99, 3 and 0, giving a total of 102.
		if (tcBadge>99) {
			tcBadge = 99;
		}
		if (pcBadge>99) {
			pcBadge = 99;
		}
		if (tmBadge>99) {
			tmBadge = 99;
		}
		final int badge = tcBadge+pcBadge+tmBadge;
		tcBadgeTextView.setText(String.valueOf(tcBadge));
		pcBadgeTextView.setText(String.valueOf(pcBadge));
		tmBadgeTextView.setText(String.valueOf(tmBadge));
		if (tcBadge>0) {
			tcBadgeTextView.setVisibility(View.VISIBLE);
		} else {
			tcBadgeTextView.setVisibility(View.GONE);
		}
		if (pcBadge>0) {
			pcBadgeTextView.setVisibility(View.VISIBLE);
		} else {
			pcBadgeTextView.setVisibility(View.GONE);
		}
		if (tmBadge>0) {
			tmBadgeTextView.setVisibility(View.VISIBLE);
		} else {
			tmBadgeTextView.setVisibility(View.GONE);
		}
		// The sound plays only when the capped total rises above what was on screen. A rebind with
		// unchanged counts stays silent.
		if (badge>0 && badge>previousBadge) {
			AppsAudioPlayer.getInstance(this.context).playDuSound(null);
		}

		// A single listener serves every tile and picks its action by comparing the tapped view
		// against the layouts captured in this getView.
		View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppsCommonUtil.disableViewForAWhile(v, 1000);
				
				if (v == menuLayout1) {
					Intent intent = new Intent(context, YWMainSickerFindDoctorActivity.class);
					intent.putExtra("isFromFind", false);
					intent.putExtra("fromRoot", true);
					context.startActivity(intent);
				} else if (v == menuLayout2) {
					Intent intent = new Intent(context, YWMainSickerFindDetectiveActivity.class);
					intent.putExtra("isFromFind", false);
					intent.putExtra("fromRoot", true);
					context.startActivity(intent);
				} else if (v == menuLayout3) {
					Intent intent = new Intent(context, YWMainSickerFindSpecialActivity.class);
					context.startActivity(intent);
				} else if (v == findLayout) {
					Intent intent = new Intent(context, YWMainSickerFindDoctorActivity.class);
					intent.putExtra("isFromFind", false);
					intent.putExtra("fromRoot", true);
					context.startActivity(intent);
				} else if (v == chatHistoryLayout) {
					if(AppsSessionCenter.checkLogin(context)) {
						Intent intent = new Intent(context, YWHistoryListActivity.class);
						intent.putExtra("type", 0);
						intent.putExtra("isDoctor", false);
						context.startActivity(intent);
					}
				} else if (v == phoneHistoryLayout) {
					if(AppsSessionCenter.checkLogin(context)) {
						Intent intent = new Intent(context, YWHistoryListActivity.class);
						intent.putExtra("type", 1);
						intent.putExtra("isDoctor", false);
						context.startActivity(intent);
					}
				} else if (v == reserveHistoryLayout) {
					if(AppsSessionCenter.checkLogin(context)) {
						// Differs from the phone history entry only by the extra roleType 5.
						Intent intent = new Intent(context, YWHistoryListActivity.class);
						intent.putExtra("type", 1);
						intent.putExtra("isDoctor", false);
						intent.putExtra("roleType", 5);
						context.startActivity(intent);
					}
				} else if (v == doctorRegisterLayout) {
					if(AppsSessionCenter.checkLogin(context)) {
					}
				} else if (v == sickerRegisterLayout) {
					if(AppsSessionCenter.checkLogin(context)) {
					}
				}
			}
		};
		menuLayout1.setOnClickListener(l);
		menuLayout2.setOnClickListener(l);
		menuLayout3.setOnClickListener(l);
		menuLayout4.setOnClickListener(l);
		
		findLayout.setOnClickListener(l);
		chatHistoryLayout.setOnClickListener(l);
		phoneHistoryLayout.setOnClickListener(l);
		reserveHistoryLayout.setOnClickListener(l);
		
		doctorRegisterLayout.setOnClickListener(l);
		sickerRegisterLayout.setOnClickListener(l);
	
		return convertView;
	}

	@Override
	public void appsHorizontalScrollViewOnItemSelected(AppsHorizontalScrollView ads, int position) {
		// Called on the main thread by the scroll view and indirectly by auto-play. Ad images load
		// lazily: the selected page is loaded, plus the next page. The previous page is loaded
		// only when its index is above 0.
		this.currentAdvPos = position;
		AppsLog.e("selected", position+" | "+this.pageControl);
		if (this.pageControl != null) {
			this.pageControl.setCurrentPage(currentAdvPos);
		}
		for (int index=0; index<this.advDataSource.size(); index++) {
			final AppsArticle article = this.advDataSource.get(index);
			String imageLink = article.getPic();
			// Index-aligned with advDataSource, because setAdvDataSource builds one view per ad.
			AppsImageView imageView = this.advImageViewsList.get(index);
			if (index == position) {
				imageView.startLoadImage(imageLink, index, true);
				int leftIndex = index-1;
				int rightIndex = index+1;
				if (leftIndex>0 && leftIndex<this.advDataSource.size()) {
					final AppsArticle leftArticle = this.advDataSource.get(leftIndex);
					String leftImageLink = leftArticle.getPic();
					AppsImageView leftImageView = this.advImageViewsList.get(leftIndex);
					leftImageView.startLoadImage(leftImageLink, leftIndex, true);
				}
				if (rightIndex>0 && rightIndex<this.advDataSource.size()) {
					final AppsArticle rightArticle = this.advDataSource.get(rightIndex);;
					String rightImageLink = rightArticle.getPic();
					AppsImageView rightImageView = this.advImageViewsList.get(rightIndex);
					rightImageView.startLoadImage(rightImageLink, rightIndex, true);
				}
				break;
			}
		}
	}

	@Override
	public void appsHorizontalScrollViewOnTap(
			AppsHorizontalScrollView ads, int position) {
	}

	/**
	 * Needs advScrollView and pageControl, which are set only after getView has bound the ad cell.
	 */
	public void setSelection(int pos) {
		this.currentAdvPos = pos;
		this.advScrollView.turnTo(pos);
		this.pageControl.setCurrentPage(currentAdvPos);
		this.advScrollView.startShow();
	}
	
	/**
	 * The no-argument Handler binds to the calling thread's Looper, so this must be called on the
	 * main thread. The TimerTask runs on the Timer's own thread and hands each page change to that
	 * Handler instead of touching views itself.
	 */
	public void startAutoPlay() {
		this.stopAutoPlay();
		// 处理异步消息
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					// Ticks from a task that has since been stopped or replaced are ignored.
					if (msg.obj != timerTask) {
						return;
					}
					// Advances one page and wraps: with 3 ads, the sequence is 0, 1, 2, 0. With no ads
					// nothing is selected.
					int p = currentAdvPos;
					boolean needSend = false;
					if (p < advDataSource.size()-1) {
						p ++;
						needSend = true;
					} else {
						if (advDataSource.size() != 0) {
							// 轮播形
							p = 0;
							needSend = true;
						}
					}
					if (needSend) {
						setSelection(p);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		timer = new Timer();
		timerTask = new TimerTask() {
			public void run() {
				// The next page is worked out on the main thread, where the ad list is changed.
				Message message = new Message();
				message.obj = this;
				handler.sendMessage(message);
			}
		};
		// The first advance comes after 5000 ms, then every 5000 ms at a fixed rate.
		timer.scheduleAtFixedRate(timerTask, 5000, 5000);
	}
	
	/**
	 * Can be called repeatedly; after it runs, no further tick from the old timer is scheduled.
	 */
	public void stopAutoPlay() {
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}
		if (this.timerTask != null) {
			this.timerTask.cancel();
			this.timerTask = null;
		}
	}

	@Override
	public void appsHorizontalScrollViewOnMove(
			AppsHorizontalScrollView ads, int position) {
		// A drag pauses auto-play so the timer does not move the page under the finger.
		this.stopAutoPlay();
	}

	@Override
	public void appsHorizontalScrollViewOnUp(
			AppsHorizontalScrollView ads, int position) {
		// Releasing restarts the timer, so the next advance comes a full 5000 ms later.
		this.startAutoPlay();
	}
	
}
