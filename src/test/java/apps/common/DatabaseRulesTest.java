package apps.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import apps.database.entity.EventArticle;
import apps.vo.AppsArticle;

import cn.calmerio.shell.ls.AppTestCase;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The cached answers and the task events, kept in the app's SQLite database. */
public class DatabaseRulesTest extends AppTestCase {

	private static String page(String title) {
		return "{\"status\":1,\"list\":{\"pageList\":[{\"id\":\"1\",\"title\":\"" + title + "\"}],\"totalRecord\":11,\"pageNum\":1}}";
	}

	@SuppressWarnings("unchecked")
	private static String firstTitle(Map<String, Object> map) {
		return ((List<AppsArticle>) ((Map<String, Object>) map.get("list")).get("pageList")).get(0).getTitle();
	}

	@Test
	public void cacheKeepsPagesPerUrlAndTabAndPageOneStartsAfresh() {
		Context c = RuntimeEnvironment.getApplication();
		AppsCacheManager cache = AppsCacheManager.defaultManager();
		String url = "http://api.example/user/mlist.action?type=1&";
		assertEquals("", cache.getJsonFromCache(c, url, "tab1"));
		assertNull(cache.fromMapCache(c, url, "tab1"));

		cache.save(c, url, "tab1", page("p1"), 1);
		cache.save(c, url, "tab1", page("p2"), 2);
		cache.save(c, url, "tab2", page("other tab"), 1);
		cache.save(c, "http://api.example/other", "tab1", page("other url"), 1);
		List<Map<String, Object>> pages = cache.fromListCache(c, url, "tab1");
		assertEquals(2, pages.size());
		assertEquals("p2", firstTitle(pages.get(1)));

		cache.save(c, url, "tab1", page("fresh"), 1);
		pages = cache.fromListCache(c, url, "tab1");
		assertEquals(1, pages.size());
		assertEquals("fresh", firstTitle(cache.fromMapCache(c, url, "tab1")));
		assertEquals("1", cache.fromDetailCache(c, url, "tab1").getStatus());
		assertEquals("other tab", firstTitle(cache.fromMapCache(c, url, "tab2")));
		assertEquals("other url", firstTitle(cache.fromMapCache(c, "http://api.example/other", "tab1")));

		cache.clearAll(c, "tab1");
		assertEquals(0, cache.fromListCache(c, "http://api.example/other", "tab1").size());
		assertEquals(1, cache.fromListCache(c, url, "tab2").size());
		cache.clear(c);
		assertEquals("", cache.getJsonFromCache(c, url, "tab2"));
	}

	private static EventArticle event(String userId, String title) {
		EventArticle e = new EventArticle();
		e.setUserId(userId);
		e.setTitle(title);
		e.setContent("开庭");
		e.setExeTime("2026-03-01 09:00");
		return e;
	}

	@Test
	public void eventsPageTwentyNewestFirstPerUserAndUpdateAndDelete() {
		Context c = RuntimeEnvironment.getApplication();
		AppsEventDaoService events = AppsEventDaoService.defaultManager();
		int firstId = events.saveOrUpdateItem(c, event("2001", "t0"));
		int lastId = firstId;
		for (int i = 1; i < 25; i++) {
			lastId = events.saveOrUpdateItem(c, event("2001", "t" + i));
			events.saveOrUpdateItem(c, event("2002", "other" + i));
		}
		List<EventArticle> page1 = events.getItemList(c, -1, "2001");
		assertEquals(20, page1.size());
		assertEquals(lastId, page1.get(0).getId());
		assertEquals("t24", page1.get(0).getTitle());
		assertEquals("t5", page1.get(19).getTitle());
		List<EventArticle> page2 = events.getItemList(c, page1.get(19).getId(), "2001");
		assertEquals(5, page2.size());
		assertEquals(firstId, page2.get(4).getId());

		EventArticle changed = event("2001", "改期");
		changed.setId(firstId);
		changed.setDone(1);
		assertEquals(firstId, events.saveOrUpdateItem(c, changed));
		events.updateTipForItem(c, firstId, 1);
		EventArticle stored = events.getItemById(c, firstId);
		assertEquals("改期", stored.getTitle());
		assertEquals(1, stored.getDone());
		assertEquals(1, stored.getTip());

		events.deleteItem(c, firstId);
		assertNull(events.getItemById(c, firstId));
		assertEquals(4, events.getItemList(c, page1.get(19).getId(), "2001").size());
	}
}
