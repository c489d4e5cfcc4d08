/*
 * Lets a user record a new case or edit an existing one across four tab pages, then save it to the
 * server or delete it there. onCreate builds the tabs and four fragments and keeps the pager
 * hidden. onResume calls initDetailData until a load succeeds; that load either creates a case (no
 * detail extra) or fetches the given one, and may show a cached copy first. parseJson turns each
 * response into a map, and on status 1 updateUI reveals the pager and buttons and hands the
 * article to every fragment. Save gathers fields from fragment1 and fragment3, posts them and then
 * reloads; delete posts the id after a confirmation dialog.
 */
package cn.calmerio.shell.ls.activity.usercenter.doctor.assistance;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import apps.activity.base.AppsRootFragmentActivity;
import apps.common.AppsCacheManager;
import apps.common.AppsFilter;
import apps.common.AppsSessionCenter;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsHttpRequest;
import apps.utility.AppsSynCallback;
import apps.utility.AppsUIFactory;
import apps.views.AppsToast;
import apps.views.CustomDialog;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.R;

import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 案件
 * 
 */
public class YWLawyerCaseAddActivity extends AppsRootFragmentActivity
		implements View.OnClickListener {

	/**
	 * The save button returned by initRightListener; onClick tells it apart from the tabs by
	 * reference, and updateUI makes it visible.
	 */
	private View rightView;

	/**
	 * Carries only the save and delete posts; detail loads go through the inherited httpRequest,
	 * so the isLoading check in doDeleteAction ignores them.
	 */
	private AppsHttpRequest actionHttpRequest = null;
	
	private TabPageIndicator indicator;
	
	/**
	 * Tab strip plus the click targets for tabs 0 to 3; onClick matches the targets by reference.
	 */
	private LinearLayout tabLayout;
	private RelativeLayout tabLayout1;
	private RelativeLayout tabLayout2;
	private RelativeLayout tabLayout3;
	private RelativeLayout tabLayout4;
	
	private Button deleteButton;
	private RelativeLayout deleteLayout;

	/**
	 * Underline under each tab; changeCurrentTab shows one and hides the other three.
	 */
	private LinearLayout tabLineLayout1;
	private LinearLayout tabLineLayout2;
	private LinearLayout tabLineLayout3;
	private LinearLayout tabLineLayout4;
	
	private FragmentPagerAdapter adapter;
	private ViewPager pager;
	
	/**
	 * Filled with four empty placeholder articles by initChannelData; its size is the adapter's
	 * page count, so the pager has no pages before that call.
	 */
	private List<AppsArticle> channelList = new ArrayList<AppsArticle>();

	/**
	 * Prebuilt fragments in tab order; the adapter returns these instances instead of creating new
	 * ones.
	 */
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	
	/**
	 * Index 0 to 3 of the selected tab, kept in step by both tab clicks and pager swipes.
	 */
	private int currentChannel = 0;

	/**
	 * The article passed as the "detail" extra. Null selects mcreate in initDetailData. updateUI
	 * replaces it with the loaded article, so later reloads use mget with that id.
	 */
	private AppsArticle params = null;
	/**
	 * The "obj" map from the last successful load, passed on to fragment3.
	 */
	private Map<String, Object> obj = null;
	/**
	 * Null until a load succeeds; while it is null, onResume repeats the load and saveData sends
	 * no id.
	 */
	private AppsArticle detailArticle = null;
	private YWCaseFragment1 fragment1;
	private YWCaseFragment2 fragment2;
	private YWCaseFragment3 fragment3;
	private YWCaseFragment4 fragment4;

	/**
	 * Set once in onCreate from whether a detail extra arrived; onBackPressed uses it to choose
	 * the result sent back.
	 */
	private boolean isCreate = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lawyer_case_add);
		actionHttpRequest = new AppsHttpRequest(this);

		// Both checks are needed: getExtras may return null, and the extra may be absent.
		if( this.getIntent().getExtras() != null && this.getIntent().getExtras().get("detail") != null ){
			params = (AppsArticle) this.getIntent().getExtras().get("detail");
		}
		
		if( params == null ){
			isCreate = true;
		}else{
			isCreate = false;
		}
		
		super.setNavigationBarTitle("记录案件");
		super.initBackListener(false);
		this.rightView = super.initRightListener(true, "保存修改", this);
		// Order matters: initView creates the pager, adapter and indicator that initChannelData
		// fills and changeCurrentTab drives.
		initView();
		initData();
		initChannelData();
		changeCurrentTab();
	}

	@Override
	public void onResume(){
		super.onResume();
		// The first load runs here rather than in onCreate. It repeats on every resume until
		// updateUI stores an article, so a failed load is retried when the user returns.
		if( detailArticle == null ){
			initDetailData(true);
		}
	}
	
	public void initView() {
		this.tabLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.tabLayout);
		this.tabLayout1 = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.tabLayout1, this);
		this.tabLayout2 = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.tabLayout2, this);
		this.tabLayout3 = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.tabLayout3, this);
		this.tabLayout4 = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.tabLayout4, this);

		this.tabLineLayout1 = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.tabLineLayout1, this);
		this.tabLineLayout2 = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.tabLineLayout2, this);
		this.tabLineLayout3 = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.tabLineLayout3, this);
		this.tabLineLayout4 = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.tabLineLayout4, this);
		
		this.deleteLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.deleteLayout);
		this.deleteButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.deleteButton, this);
		
		this.adapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
		this.pager = (ViewPager) findViewById(R.id.pager);
		// A limit of 4 keeps all four pages alive off screen, so the fragment values read by
		// saveData persist while the user switches tabs.
		this.pager.setOffscreenPageLimit(4);
		this.pager.setAdapter(adapter);
		
		this.indicator = (TabPageIndicator) findViewById(R.id.indicator);
		this.indicator.setViewPager(pager);
		// Swipes update currentChannel so the tab underline follows the pager.
		this.indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageSelected(int position) {
				currentChannel = position;
				changeCurrentTab();
			}
			
		});
		// channelList is still empty at this point, so the page count stays 0 until
		// initChannelData notifies again.
		adapter.notifyDataSetChanged();
		this.indicator.notifyDataSetChanged();
	}

	public void initData() {
		
	}

	/**
	 * Applies currentChannel to the underlines and the pager. Moving the indicator can fire
	 * onPageSelected, which calls back here with the same index and only reapplies the same state.
	 * Values outside 0 to 3 match no case and change nothing.
	 */
	public void changeCurrentTab(){
		switch (currentChannel) {
		 case 0:
			this.tabLineLayout1.setVisibility(View.VISIBLE);
			this.tabLineLayout2.setVisibility(View.INVISIBLE);
			this.tabLineLayout3.setVisibility(View.INVISIBLE);
			this.tabLineLayout4.setVisibility(View.INVISIBLE);
			this.indicator.setCurrentItem(0);
             break; 
		 case 1: 
			this.tabLineLayout1.setVisibility(View.INVISIBLE);
			this.tabLineLayout2.setVisibility(View.VISIBLE);
			this.tabLineLayout3.setVisibility(View.INVISIBLE);
			this.tabLineLayout4.setVisibility(View.INVISIBLE);
			this.indicator.setCurrentItem(1);
             break; 
		 case 2: 
			 this.tabLineLayout1.setVisibility(View.INVISIBLE);
			 this.tabLineLayout2.setVisibility(View.INVISIBLE);
			 this.tabLineLayout3.setVisibility(View.VISIBLE);
			 this.tabLineLayout4.setVisibility(View.INVISIBLE);
			 this.indicator.setCurrentItem(2);
             break; 
		 case 3: 
			 this.tabLineLayout1.setVisibility(View.INVISIBLE);
			 this.tabLineLayout2.setVisibility(View.INVISIBLE);
			 this.tabLineLayout3.setVisibility(View.INVISIBLE);
			 this.tabLineLayout4.setVisibility(View.VISIBLE);
			 this.indicator.setCurrentItem(3);
             break;  
		} 
	}
	
	public void initChannelData(){
		// The channel articles carry no data; they exist so the count is four and each fragment
		// receives a channelArticle.
		AppsArticle channel1 = new AppsArticle();
		AppsArticle channel2 = new AppsArticle();
		AppsArticle channel3 = new AppsArticle();
		AppsArticle channel4 = new AppsArticle();
		
		this.channelList.add(channel1);
		this.channelList.add(channel2);
		this.channelList.add(channel3);
		this.channelList.add(channel4);
		
		fragment1 = new YWCaseFragment1();
		fragment2 = new YWCaseFragment2();
		fragment3 = new YWCaseFragment3();
		fragment4 = new YWCaseFragment4();
		
		this.fragmentList.add(fragment1);
		this.fragmentList.add(fragment2);
		this.fragmentList.add(fragment3);
		this.fragmentList.add(fragment4);
		
		// The pager stays hidden until updateUI shows it after the first successful load, so no
		// page is visible before the fragments have a detail.
		this.pager.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
		this.indicator.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		if ( v == tabLayout1 ) {
			currentChannel = 0;
			changeCurrentTab();
		} else if( v == tabLayout2 ){
			currentChannel = 1;
			changeCurrentTab();
		} else if( v == tabLayout3 ){
			currentChannel = 2;
			changeCurrentTab();
		} else if( v == tabLayout4 ){
			currentChannel = 3;
			changeCurrentTab();
		} else if (v == this.rightView) {
			
			// The checks run in order and stop at the first failure: at least one party in
			// fragment1, then the remark length, then the fee agreement length from fragment3.
			boolean haveData = fragment1.haveData();
    		if( !haveData ){
    			AppsToast.toast(YWLawyerCaseAddActivity.this,"请至少录入一个当事人");
    			return;
    		}
			//校验备注
			String remarkDetail = fragment1.getPartiesUserDetail();
    		// Text that stringIsEmpty reports as empty skips the count. For example, a 201-word
    		// remark shows the toast and nothing is sent, while exactly 200 words passes.
    		if(!AppsCommonUtil.stringIsEmpty(remarkDetail) && AppsCommonUtil.getWordCount(remarkDetail)>200){
    			AppsToast.toast(YWLawyerCaseAddActivity.this,"案件备注不能超过"+ 200 +"个字");
    			return;
    		}
    		//校验收费约定
    		String contractDetail = fragment3.getContractDetail();
    		if(!AppsCommonUtil.stringIsEmpty(contractDetail) && AppsCommonUtil.getWordCount(contractDetail)>200){
    			AppsToast.toast(YWLawyerCaseAddActivity.this,"收费约定不能超过"+ 200 +"个字");
    			return;
    		}
    		
			saveData();
		} else if( v== this.deleteButton ){
			  // Deletion proceeds only from the positive button; the negative button just closes
			  // the dialog.
			  CustomDialog.Builder builder = new CustomDialog.Builder(this);
			  builder.setTitle(R.string.prompt);
			  builder.setMessage("是否删除该案件？");
			  builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() { 
                @Override
                public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					doDeleteAction();
                }
            });
			  builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

              builder.create().show();
		}
	}

	/**
	 * Builds the update request from the fragments' current values and posts it with
	 * actionHttpRequest; both callbacks stop the spinner shown here.
	 */
	public void saveData(){
		showLoading2(this, "保存中...");
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
		// The id is sent only after a load has stored detailArticle, which ties the update to the
		// case that initDetailData created or fetched.
		if( detailArticle != null ){
			params.put("id",detailArticle.getId());
		}
		// Each field is added only when its getter returns non-null, so a null field is left out
		// of the request rather than sent empty. The three type values first pass through the
		// AppsFilter unfilter methods.
		if( fragment1.getServerType() != null ){
			params.put("serverType",AppsFilter.unfilterServerType(fragment1.getServerType()));//案件分类
		}
		if( fragment1.getBusType1() != null ){
			params.put("busType1",AppsFilter.unfilterBusType1(fragment1.getBusType1()));//案件性质
		}
		if( fragment1.getBusType2() != null ){
			params.put("busType2",AppsFilter.unfilterBusType2(fragment1.getBusType2()));//案件类型
		}
		if( fragment1.getPartiesUserDetail() != null ){
			params.put("partiesUserDetail",fragment1.getPartiesUserDetail());//案件备注
		}
		if( fragment1.getPartiesPic() != null ){
			params.put("partiesPic",fragment1.getPartiesPic());
		}
		if( fragment3.getChargeContractDate() != null ){
			params.put("chargeContractDate",fragment3.getChargeContractDate());//签约时间
		}
		if( fragment3.getContractDetail() != null ){
			params.put("contractDetail",fragment3.getContractDetail());//收费约定
		}
		if( fragment1.getPartiesUserInfo() != null ){
			params.put("partiesUserInfo",fragment1.getPartiesUserInfo());//当事人信息
		}
		if( fragment1.getAboutUserInfo() != null ){
			params.put("aboutUserInfo",fragment1.getAboutUserInfo());//利害关系人信息
		}
		
		this.actionHttpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
			@Override
			public void httpRequestDidFinish(AppsHttpRequest httpRequest,
					String action, final String json, String key) {
				// Parsing runs in the background callback; reading the status runs in the
				// foreground callback.
				AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
					@Override
					public Object callback() {
						return AppsArticle.toPageList(json);
					}
				}, new AppsSynCallback.ForegroundCallback() {
					@SuppressWarnings("unchecked")
					@Override
					public void callback(Object obj) {
						// Any exception while reading the result, such as a missing status
						// article, is printed and swallowed, and the stopLoading2 call after the
						// try still runs.
						try {
							if (obj != null) {
								Map<String, Object> returnResult = (Map<String, Object>) obj;
								if (returnResult != null) {
									Map<String, Object> objDic = (Map<String, Object>) returnResult.get("obj");
									AppsArticle statusArticle = (AppsArticle) returnResult.get("article");
									int status = AppsCommonUtil.objToInt(statusArticle.getStatus());
									// On status 1 the case is reloaded without a spinner, so the
									// fragments show what the server stored.
									if (status == 1) {
										showAlert("保存成功");
										initDetailData(false);
									} else {
										showAlert("保存失败，请重试");
									}
								} else {
									showAlert("保存失败，请重试");
								}
							} else {
								showAlert("保存失败，请重试");
							}
						} catch (Exception err) {
							err.printStackTrace();
						}
						stopLoading2();
					}
				});
			}

			@Override
			public void httpRequestDidFail(AppsHttpRequest httpRequest,
					String action, String key) {
				stopLoading2();
				AppsToast.toast(YWLawyerCaseAddActivity.this, 0,
						"操作失败，请检查网络");
			}
		}, "archives/mupdate.action", params, "archives/mupdate.action");
	}
	
	/**
	 * Loads the case: mcreate when no article is known yet, otherwise mget with its id. show
	 * controls the spinner and is passed on so parseJson stops it.
	 */
	public void initDetailData(boolean show){
		if (show) {
			this.showLoading2(this, false);
		}
		String channelUrl = "archives/mget.action";
		if( this.params == null ){
			channelUrl = "archives/mcreate.action";
		} 
		// This local map shadows the params field; this.params below still means the article.
		Map<String, String> params = new HashMap<String,String>(); 
		if( this.params != null ){
			String id = this.params.getId();
			params.put("id", id);
		}
		params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
		
		String jsonCallbackKey = channelUrl;
		// Only the first load of an existing case reads the cache, because a new case has no id to
		// build a key from. A cached copy is parsed with show true and save false, so it fills the
		// UI and stops the spinner while the network request still runs.
		if( detailArticle == null && this.params != null ){
			jsonCallbackKey = httpRequest.toUrl(channelUrl,params);
			String channelJson = AppsCacheManager.defaultManager().getJsonFromCache(this, jsonCallbackKey, "");
			if (!AppsCommonUtil.stringIsEmpty(channelJson)) {
				parseJson(true, jsonCallbackKey, channelJson,false);
			}
		}
		this.httpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
			@Override
			public void httpRequestDidFinish(AppsHttpRequest httpRequest,
					String action, String json, String key) {
				// The fresh response is parsed and then cached under the request's absoluteUrl.
				parseJson(show, httpRequest.absoluteUrl, json,true);
			}

			@Override
			public void httpRequestDidFail(AppsHttpRequest httpRequest,
					String action, String key) {
				// A failure changes nothing else; if detailArticle was never set, the next
				// onResume tries again.
				if (show) {
					stopLoading2();
					
				}
			}
		}, channelUrl, params, channelUrl);
	}
	
	/**
	 * Parses json off the main thread, then on the main thread optionally writes it to the cache.
	 * It calls updateUI when status is 1 and the "obj" map holds an "article". show decides
	 * whether to stop the spinner, and save is false for json that came from the cache.
	 */
	public void parseJson(final boolean show, final String url, final String json,final boolean save ){
		AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
			@Override
			public Object callback() {
				return AppsArticle.toPageList(json);
			}
		}, new AppsSynCallback.ForegroundCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void callback(Object obj) {
				try {
					if (obj != null) {
						// The json is cached as soon as it parses, before its status is checked.
						if ( save ) {
							AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
								@Override
								public Object callback() {
									AppsCacheManager.defaultManager().save(YWLawyerCaseAddActivity.this, url, "",json, 1);
									return null;
								}
							}, null);
						}
						Map<String, Object> returnResult = (Map<String, Object>) obj;
						if (returnResult != null) {
							Map<String, Object> objDic = (Map<String, Object>) returnResult.get("obj");
							AppsArticle statusArticle = (AppsArticle) returnResult.get("article");
							int status = AppsCommonUtil.objToInt(statusArticle.getStatus());
							if (status == 1) {
								// A status of 1 without an article leaves the screen unchanged.
								if( objDic.get("article") != null  ){
									AppsArticle article = (AppsArticle)objDic.get("article");
									updateUI(objDic,article, show);
								}
							}
						}
					}
				} catch (Exception err) {
					err.printStackTrace();
				}
				if (show) {
					stopLoading2();
				}
			}
		});
	}
	
	/**
	 * Marks the case as loaded: reveals the delete area, save button, tabs and pager, and stores
	 * the result. It hands the article to all four fragments, and fragment3 also gets the obj map.
	 * A null article changes nothing.
	 */
	public void updateUI(Map<String, Object> objDic,AppsArticle article,boolean show){
		if( article != null ){
			this.deleteLayout.setVisibility(View.VISIBLE);
			this.rightView.setVisibility(View.VISIBLE);
			this.tabLayout.setVisibility(View.VISIBLE);
			this.pager.setVisibility(View.VISIBLE);

			this.obj = objDic;
			this.detailArticle =  article;
			// From here on params is non-null, so later loads use mget with the loaded id.
			this.params = detailArticle;

			fragment1.setDetail(detailArticle);
			fragment2.setDetail(detailArticle);
			fragment3.setDetail(obj, detailArticle);
			fragment4.setDetail(detailArticle);
		}
	}
	
	/**
	 * Posts the case id to archives/delete.action, reading the id from detailArticle, which
	 * updateUI sets. Returning early while actionHttpRequest is busy keeps a second delete, or a
	 * delete during a save, from being sent.
	 */
	public void doDeleteAction(){
    	if( this.actionHttpRequest.isLoading() ){
    		return;
    	}
    	showLoading2(this, "删除中...");
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", AppsSessionCenter.getCurrentMemberId(this));
		params.put("id", detailArticle.getId());
		this.actionHttpRequest.post(new AppsHttpRequest.AppsHttpRequestListener() {
			@Override
			public void httpRequestDidFinish(AppsHttpRequest httpRequest,
					String action, final String json, String key) {
				AppsSynCallback.call(new AppsSynCallback.BackgroundCallback() {
					@Override
					public Object callback() {
						return AppsArticle.toPageList(json);
					}
				}, new AppsSynCallback.ForegroundCallback() {
					@SuppressWarnings("unchecked")
					@Override
					public void callback(Object obj) {
						try {
							if (obj != null) {
								Map<String, Object> returnResult = (Map<String, Object>) obj;
								if (returnResult != null) {
									Map<String, Object> objDic = (Map<String, Object>) returnResult.get("obj");
									AppsArticle statusArticle = (AppsArticle) returnResult.get("article");
									int status = AppsCommonUtil.objToInt(statusArticle.getStatus());
									// On status 1 the result alert gets code 1 and the deleted
									// article; other statuses and unreadable results show a
									// failure toast.
									if (status == 1) {
										showBackResultAlert("成功删除该案件", 1, detailArticle);
									} else {
										AppsToast.toast(YWLawyerCaseAddActivity.this, 0,
												"删除失败，请重试");
									}
								} else {
									AppsToast.toast(YWLawyerCaseAddActivity.this, 0,
											"删除失败，请重试");
								}
							} else {
								AppsToast.toast(YWLawyerCaseAddActivity.this, 0,
										"删除失败，请重试");
							}
						} catch (Exception err) {
							err.printStackTrace();
						}
						stopLoading2();
					}
				});
			}

			@Override
			public void httpRequestDidFail(AppsHttpRequest httpRequest,
					String action, String key) {
				stopLoading2();
				AppsToast.toast(YWLawyerCaseAddActivity.this, 0,
						"操作失败，请检查网络");
			}
		}, "archives/delete.action", params, "archives/delete.action");
	}
	
	@Override
	public void onBackPressed() {
		if( params == null && detailArticle != null  ){
			Intent intent = this.getIntent();
			intent.putExtra("operation", 2);
			intent.putExtra("param", detailArticle);
			this.setResult(RESULT_OK, intent);
			this.finish();
		}else if( isCreate ){
			Intent intent = this.getIntent();
			intent.putExtra("operation", 3);
			this.setResult(RESULT_OK, intent);
			this.finish();
		}else{
			super.onBackPressed();
		}
	}
	
	/**
	 * Exposes fragment1's value to code that holds this activity.
	 */
	public String getOnePartyUser() {
		return this.fragment1.getOnePartyUser();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An OK result for request 7777 reloads the case quietly. Results of requests a fragment
		// started itself (tabs 3 and 4) are routed to it by super; every other result but this
		// one is forwarded to fragment1.
		if (resultCode == RESULT_OK && requestCode==7777) {
			// When detailArticle is already set, this reload skips the cache and goes straight to
			// the server.
			initDetailData(false);
		}
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode >> 16) == 0 && requestCode != 7777) this.fragment1.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Serves the four prebuilt fragments by position and attaches the matching placeholder channel
	 * to each one before returning it.
	 */
	class TabPageIndicatorAdapter extends FragmentPagerAdapter {
		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Zero until initChannelData fills channelList, then four.
			return YWLawyerCaseAddActivity.this.channelList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			AppsArticle channel = channelList.get(position);
			// Titles are empty because the visible tabs are the separate tab layouts.
			return "";
		}

		@Override
		public Fragment getItem(int position) {
			AppsArticle channel = channelList.get(position);

			Fragment fragment = null;
			if( position == 0 ){
				fragment = (YWCaseFragment1)fragmentList.get(position);
				((YWCaseFragment1)fragment).channelArticle = channel;
			}else if( position == 1 ){
				fragment = (YWCaseFragment2)fragmentList.get(position);
				((YWCaseFragment2)fragment).channelArticle = channel;
			}else if( position == 2 ){
				fragment = (YWCaseFragment3)fragmentList.get(position);
				((YWCaseFragment3)fragment).channelArticle = channel;
			}else if( position == 3 ){
				fragment = (YWCaseFragment4)fragmentList.get(position);
				((YWCaseFragment4)fragment).channelArticle = channel;
			}
			return fragment;
		}
	}
}
