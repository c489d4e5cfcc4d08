package cn.calmerio.shell.ls.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import apps.service.AppsLocationService;
import apps.utility.AppsLocalConfig;
import apps.vo.AppsArticle;
import cn.calmerio.shell.ls.AppTestCase;
import cn.calmerio.shell.ls.R;
import cn.calmerio.shell.ls.activity.doctor.sicker.YWDoctorSearchActivity;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;

import com.lee.pullrefresh.ui.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The asker's home and tabs, the lawyer and detective finders with their pickers, search and featured services. */
public class AskerHomeJobsTest extends AppTestCase {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void clearLocation() {
		LocationClient.clearDeviceLocation();
	}

	private static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** The texts of view id in each row the list shows. */
	private static String rows(ListView list, int id) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			sb.append(text(list.getAdapter().getView(i, null, list), id)).append(';');
		}
		return sb.toString();
	}

	private static String component(Intent intent) {
		return intent.getComponent().getShortClassName();
	}

	/** Taps a row of the picker the screen opened and hands its answer back. */
	private static Activity pick(Activity from, Intent picker, int listId, boolean pullList, String row) {
		Activity p = open(picker);
		ListView l = pullList ? list(p, listId) : (ListView) p.findViewById(listId);
		await(() -> rows(l, R.id.titleTextView).contains(row + ";"));
		l.performItemClick(null, java.util.Arrays.asList(rows(l, R.id.titleTextView).split(";")).indexOf(row), 0);
		if (p.isFinishing()) {
			shadowOf(from).receiveResult(picker, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		}
		return p;
	}

	/** The home's list row once its adverts and recommended lawyers are in. */
	private static View homeRow(YWMainSickerHistoryActivity home) {
		ListView l = list(home, R.id.listview);
		await(() -> l.getChildAt(0) != null && ((ViewGroup) l.getChildAt(0).findViewById(R.id.main_adv_layout)).getChildCount() == 2
				&& ((ViewGroup) l.getChildAt(0).findViewById(R.id.galleryLayout)).getChildCount() == 2);
		return l.getChildAt(0);
	}

	@Test
	public void homeShowsAdvertsRecommendedLawyersAndLoginRegisterWhenLoggedOut() {
		YWMainSickerActivity main = openHome(YWMainSickerActivity.class);
		YWMainSickerHistoryActivity home = (YWMainSickerHistoryActivity) main.getLocalActivityManager().getActivity("SickerHistory");
		assertEquals("万律在线", text(home, R.id.nav_titleTextView));
		assertEquals("登录", text(home, R.id.nav_leftButton));
		assertEquals("注册", text(home, R.id.nav_rightButton));
		View row = homeRow(home);
		ViewGroup gallery = row.findViewById(R.id.galleryLayout);
		assertEquals("张明", text(gallery.getChildAt(0), R.id.nameTextView));
		assertEquals("李华", text(gallery.getChildAt(1), R.id.nameTextView));

		// logged out, a recommended lawyer and the login button lead to the login
		gallery.getChildAt(0).performClick();
		assertEquals(".activity.session.YWSessionPhoneLoginActivity", component(awaitStarted(home)));
		home.findViewById(R.id.nav_leftButton_layout).performClick();
		assertEquals(".activity.session.YWSessionLoginActivity", component(awaitStarted(home)));
		home.findViewById(R.id.nav_rightButton_layout).performClick();
		Intent register = awaitStarted(home);
		assertEquals(".activity.session.YWSessionRegisterActivity", component(register));
		assertEquals("1", register.getStringExtra("loginType"));
	}

	/** The advert the dots under the home's banner mark as shown. */
	private static int shownAdvert(YWMainSickerHistoryActivity home) {
		ViewGroup dots = list(home, R.id.listview).getChildAt(0).findViewById(R.id.main_advPageControl);
		for (int i = 0; i < dots.getChildCount(); i++) {
			if (shadowOf(((BitmapDrawable) dots.getChildAt(i).getBackground()).getBitmap()).getCreatedFromResId() == R.drawable.yq2) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void homeAdvertsStayPutWhileTheHomeIsInTheBackground() throws Exception {
		ActivityController<YWMainSickerActivity> main = Robolectric.buildActivity(YWMainSickerActivity.class, new Intent(app, YWMainSickerActivity.class)).setup();
		YWMainSickerHistoryActivity home = (YWMainSickerHistoryActivity) main.get().getLocalActivityManager().getActivity("SickerHistory");
		homeRow(home);
		assertEquals(0, shownAdvert(home));
		// the banner turns every 5 s of real time; in the background it waits
		main.pause();
		for (int t = 0; t < 6000; t += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(0, shownAdvert(home));
		main.resume();
		await(() -> shownAdvert(home) == 1);
		main.pause().stop().destroy();
	}

	@Test
	public void homeSignedInOpensRecommendedLawyerAndShortcuts() {
		signIn("13900000001");
		YWMainSickerActivity main = openHome(YWMainSickerActivity.class);
		YWMainSickerHistoryActivity home = (YWMainSickerHistoryActivity) main.getLocalActivityManager().getActivity("SickerHistory");
		assertEquals(View.GONE, home.findViewById(R.id.nav_leftButton_layout).getVisibility());
		View row = homeRow(home);
		((ViewGroup) row.findViewById(R.id.galleryLayout)).getChildAt(1).performClick();
		Intent profile = awaitStarted(home);
		assertEquals(".activity.doctor.sicker.YWDoctorDetailActivity", component(profile));
		assertEquals("2002", ((AppsArticle) profile.getSerializableExtra("detail")).getId());

		row.findViewById(R.id.chatHistoryLayout).performClick();
		Intent history = awaitStarted(home);
		assertEquals(".activity.history.YWHistoryListActivity", component(history));
		assertEquals(0, history.getIntExtra("type", -1));
		row.findViewById(R.id.reserveHistoryLayout).performClick();
		history = awaitStarted(home);
		assertEquals(1, history.getIntExtra("type", -1));
		assertEquals(5, history.getIntExtra("roleType", -1));
		row.findViewById(R.id.menuLayout2).performClick();
		assertEquals(".activity.YWMainSickerFindDetectiveActivity", component(awaitStarted(home)));
	}

	@Test
	public void homeShortcutBadgesCountUnreadLawyerReplies() throws Exception {
		// the asker asked lawyer 张明 (text) and 张明 answered twice, as their apps post it
		String consult = post("consult/mcreate", "userId", "1001", "doctorId", "2001", "type", "1", "content", "合同纠纷怎么处理", "old", "30", "sex", "0");
		java.util.regex.Matcher id = java.util.regex.Pattern.compile("\"id\":\"(\\d+)\"").matcher(consult);
		id.find();
		for (String txt : new String[] { "您好", "请提供合同" }) {
			post("chat/send", "sendUserId", "2001", "receiveUserId", "1001", "consultId", id.group(1), "type", "0", "txt", txt);
		}
		signIn("13900000001");
		YWMainSickerActivity main = openHome(YWMainSickerActivity.class);
		YWMainSickerHistoryActivity home = (YWMainSickerHistoryActivity) main.getLocalActivityManager().getActivity("SickerHistory");
		await(() -> home.findViewById(R.id.tcBadgeTextView) != null && text(home, R.id.tcBadgeTextView).equals("2")
				&& home.findViewById(R.id.tcBadgeTextView).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, home.findViewById(R.id.pcBadgeTextView).getVisibility());
		assertEquals("2", text(main, R.id.badgeTextView));
	}

	@Test
	public void tabsStartEachScreenOnceAndResumeTheShownOne() {
		signIn("13900000001");
		YWMainSickerActivity main = openHome(YWMainSickerActivity.class);
		main.findViewById(R.id.findDoctorLayout).performClick();
		YWMainSickerFindDoctorActivity finder = (YWMainSickerFindDoctorActivity) main.getLocalActivityManager().getActivity("FindDoctor");
		// resumed as the shown tab, the finder loads its list
		await(() -> rows(list(finder, R.id.listView), R.id.nameTextView).equals("张明;"));
		assertEquals(View.GONE, main.getLocalActivityManager().getActivity("SickerHistory").getWindow().getDecorView().getVisibility());
		assertEquals(false, main.findViewById(R.id.findDoctorLayout).isClickable());

		main.findViewById(R.id.messageLayout).performClick();
		YWMainSickerMessageActivity messages = (YWMainSickerMessageActivity) main.getLocalActivityManager().getActivity("SickerMessage");
		await(() -> list(messages, R.id.listView).getAdapter().getCount() > 0);
		assertEquals(View.GONE, finder.getWindow().getDecorView().getVisibility());

		main.findViewById(R.id.findDoctorLayout).performClick();
		assertSame(finder, main.getLocalActivityManager().getActivity("FindDoctor"));
		assertEquals(View.VISIBLE, finder.getWindow().getDecorView().getVisibility());
		assertEquals(View.GONE, messages.getWindow().getDecorView().getVisibility());
	}

	@Test
	public void findLawyerByCityAndSpecialtyPickers() {
		signIn("13900000001");
		YWMainSickerFindDoctorActivity finder = open(new Intent(app, YWMainSickerFindDoctorActivity.class)
				.putExtra("isFromFind", false).putExtra("fromRoot", true));
		ListView l = list(finder, R.id.listView);
		await(() -> rows(l, R.id.nameTextView).equals("张明;"));
		View first = l.getAdapter().getView(0, null, l);
		assertEquals("资格证号：14401200010001", text(first, R.id.hosTextView));
		assertEquals("图文咨询：￥50元", text(first, R.id.priceTextView1));
		assertEquals("电话咨询：￥100元", text(first, R.id.priceTextView2));

		// city: province, then city
		finder.findViewById(R.id.cityLayout).performClick();
		Intent provinces = awaitStarted(finder);
		Activity provinceList = pick(finder, provinces, R.id.listView, true, "广东省");
		Intent cities = awaitStarted(provinceList);
		Activity cityList = pick(provinceList, cities, R.id.listView, true, "深圳市");
		assertEquals("191", shadowOf(cityList).getResultIntent().getStringExtra("value"));
		shadowOf(finder).receiveResult(provinces, shadowOf(provinceList).getResultCode(), shadowOf(provinceList).getResultIntent());
		assertEquals("深圳市", text(finder, R.id.cityTextView));
		await(() -> rows(l, R.id.nameTextView).equals("李华;"));

		// specialty
		finder.findViewById(R.id.departmentLayout).performClick();
		pick(finder, awaitStarted(finder), R.id.listView, false, "民事类");
		assertEquals("民事类", text(finder, R.id.departmentTextView));
		await(() -> rows(l, R.id.nameTextView).equals(""));
		run(1100);
		finder.findViewById(R.id.departmentLayout).performClick();
		Activity specialties = pick(finder, awaitStarted(finder), R.id.listView, false, "经济类");
		assertEquals("2", shadowOf(specialties).getResultIntent().getStringExtra("value"));
		await(() -> rows(l, R.id.nameTextView).equals("李华;"));
		l.performItemClick(null, 0, 0);
		assertEquals("2002", ((AppsArticle) awaitStarted(finder).getSerializableExtra("detail")).getId());
	}

	@Test
	public void findLawyerMapClustersNearbyLawyersIntoAList() {
		// lawyer 李华 uses the app some 50 m from 张明's office; the location service reports the fix
		LocationClient.setDeviceLocation(23.1294, 113.2643);
		signIn("13800000002");
		openHome(YWMainDoctorActivity.class);
		Robolectric.buildService(AppsLocationService.class, startedService(AppsLocationService.class)).create().startCommand(0, 1);
		await(() -> "23.1294".equals(AppsLocalConfig.readConfig(app, "UserLocationLatitude", "0.0", 5)));
		openHome(YWMainDoctorActivity.class);
		run(1000);

		signIn("13900000001");
		YWMainSickerFindDoctorActivity finder = open(new Intent(app, YWMainSickerFindDoctorActivity.class)
				.putExtra("isFromFind", false).putExtra("fromRoot", true));
		ListView nearby = list(finder, R.id.listView);
		await(() -> rows(nearby, R.id.nameTextView).equals("张明;"));
		finder.findViewById(R.id.nav_mapButton_layout).performClick();
		finder.findViewById(R.id.cityLayout).performClick();
		pick(finder, awaitStarted(finder), R.id.listView, true, "我的附近");
		assertEquals("我的附近", text(finder, R.id.cityTextView));
		BaiduMap map = ((MapView) finder.findViewById(R.id.mapView)).getMap();
		await(() -> map.getOverlays().size() == 1);
		Marker marker = (Marker) map.getOverlays().get(0);
		map.performMarkerClick(marker);
		Intent cluster = awaitStarted(finder);
		assertEquals(".activity.YWMainSickerFindDoctorExtraListActivity", component(cluster));
		YWMainSickerFindDoctorExtraListActivity extra = open(cluster);
		assertEquals("2个律师", text(extra, R.id.nav_titleTextView));
		ListView l = extra.findViewById(R.id.listView);
		assertEquals(2, l.getAdapter().getCount());
		l.performItemClick(null, 1, 0);
		Intent profile = awaitStarted(extra);
		assertEquals(".activity.doctor.sicker.YWDoctorDetailActivity", component(profile));
		assertEquals(1, profile.getIntExtra("roleType", -1));
		// back in list mode, the list shows the nearby lawyers of the filter picked on the map
		run(1100);
		finder.findViewById(R.id.nav_mapButton_layout).performClick();
		await(() -> rows(nearby, R.id.nameTextView).equals("李华;张明;"));
	}

	@Test
	public void findDetectiveListAndMarker() {
		signIn("13900000001");
		YWMainSickerFindDetectiveActivity finder = open(new Intent(app, YWMainSickerFindDetectiveActivity.class)
				.putExtra("isFromFind", false).putExtra("fromRoot", true));
		ListView l = list(finder, R.id.listView);
		await(() -> rows(l, R.id.nameTextView).equals("赵探;"));
		assertEquals("面谈咨询：￥120元", text(l.getAdapter().getView(0, null, l), R.id.priceTextView2));
		// switched to the map while a pull-down refresh of the list runs, the map shows the city's detective
		pullDown(finder.findViewById(R.id.listView));
		finder.findViewById(R.id.nav_mapButton_layout).performClick();
		BaiduMap map = ((MapView) finder.findViewById(R.id.mapView)).getMap();
		await(() -> map.getOverlays().size() == 1);
		// the city is changed in map mode; back in list mode the list shows that city's detectives
		finder.findViewById(R.id.cityLayout).performClick();
		Intent provinces = awaitStarted(finder);
		Activity provinceList = pick(finder, provinces, R.id.listView, true, "北京市");
		Intent cities = awaitStarted(provinceList);
		pick(provinceList, cities, R.id.listView, true, "北京市");
		shadowOf(finder).receiveResult(provinces, shadowOf(provinceList).getResultCode(), shadowOf(provinceList).getResultIntent());

		await(() -> map.getOverlays().size() == 1);
		map.performMarkerClick((Marker) map.getOverlays().get(0));
		Intent profile = awaitStarted(finder);
		assertEquals("5002", ((AppsArticle) profile.getSerializableExtra("detail")).getId());
		assertEquals(5, profile.getIntExtra("roleType", -1));
		run(1100);
		finder.findViewById(R.id.nav_mapButton_layout).performClick();
		await(() -> rows(l, R.id.nameTextView).equals("钱侦;"));
	}

	@Test
	public void searchLawyersByKeywordFromTheTypePicker() throws InterruptedException {
		signIn("13900000001");
		YWMainSickerFindDoctorActivity finder = open(new Intent(app, YWMainSickerFindDoctorActivity.class));
		finder.findViewById(R.id.nav_searchButton_layout).performClick();
		Intent type = awaitStarted(finder);
		assertEquals(29, type.getIntExtra("type", -1));
		Activity menu = open(type);
		menu.getWindow().getDecorView().findViewWithTag(Integer.valueOf(1)).performClick();
		shadowOf(finder).receiveResult(type, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
		Intent detectives = awaitStarted(finder);
		assertEquals(5, detectives.getIntExtra("roleType", -1));

		finder.findViewById(R.id.nav_searchButton_layout).performClick();
		type = awaitStarted(finder);
		menu = open(type);
		menu.getWindow().getDecorView().findViewWithTag(Integer.valueOf(0)).performClick();
		shadowOf(finder).receiveResult(type, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
		YWDoctorSearchActivity search = open(awaitStarted(finder));
		search.findViewById(R.id.nav_submitButton_layout).performClick();
		assertEquals("请填写搜索关键字", toastText());
		((EditText) search.findViewById(R.id.searchEditText)).setText("合同");
		run(1100);
		search.findViewById(R.id.nav_submitButton_layout).performClick();
		ListView l = list(search, R.id.project_list_view);
		await(() -> rows(l, R.id.nameTextView).equals("张明;"));
		// a new keyword sent while the last search still loads gets its own lawyers
		EditText keyword = search.findViewById(R.id.searchEditText);
		duringReply(search.httpRequest, () -> {
			keyword.setText("婚姻");
			keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		}, () -> {
			keyword.setText("股权");
			keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		});
		await(() -> rows(l, R.id.nameTextView).equals("李华;"));
	}

	@Test
	public void featuredServicesOpenProviderPageWithPhoneBooking() {
		signIn("13900000001");
		YWMainSickerFindSpecialActivity special = open(new Intent(app, YWMainSickerFindSpecialActivity.class));
		ListView l = list(special, R.id.listView);
		await(() -> rows(l, R.id.nameTextView).equals("张明;"));
		special.findViewById(R.id.departmentLayout).performClick();
		Intent type = awaitStarted(special);
		Activity menu = open(type);
		menu.getWindow().getDecorView().findViewWithTag(Integer.valueOf(3)).performClick();
		shadowOf(special).receiveResult(type, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
		assertEquals("文书起草", text(special, R.id.departmentTextView));
		await(() -> rows(l, R.id.nameTextView).equals(""));
		run(1100);
		special.findViewById(R.id.cityLayout).performClick();
		Intent provinces = awaitStarted(special);
		Activity provinceList = pick(special, provinces, R.id.listView, true, "广东省");
		Intent cities = awaitStarted(provinceList);
		pick(provinceList, cities, R.id.listView, true, "深圳市");
		shadowOf(special).receiveResult(provinces, shadowOf(provinceList).getResultCode(), shadowOf(provinceList).getResultIntent());
		await(() -> rows(l, R.id.nameTextView).equals("李华;"));

		View row = l.getAdapter().getView(0, null, l);
		row.findViewById(R.id.rootLayout).performClick();
		Intent detail = awaitStarted(special);
		assertEquals(".activity.doctor.sicker.YWDoctorSpecialDetailActivity", component(detail));
		Activity provider = open(detail);
		await(() -> text(provider, R.id.nameTextView).equals("李华"));
		assertEquals("广东省 深圳市", text(provider, R.id.cityTextView));
		provider.findViewById(R.id.phoneButton).performClick();
		assertEquals("是否进行电话预约？", dialogMessage());
		confirm();
		Intent call = shadowOf(provider).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:07550000002", call.getDataString());
	}
}
