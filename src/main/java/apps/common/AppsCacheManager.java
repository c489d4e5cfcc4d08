/*
 * Caches JSON strings as CacheArticle rows keyed by url and tabId and reads them back as the raw
 * string, one page map, a list of page maps or an AppsArticle. It also offers a generic
 * first-match lookup for other entity classes and an insert-or-update for AudioArticle. One shared
 * instance comes from defaultManager, and every method builds the static DatabaseHelper on first
 * use from the Context it is given. SQLExceptions are printed and swallowed, so reads fall back to
 * an empty list, null or "". A save for page 1 first deletes the rows for that url and tab, so a
 * new first page replaces the old pages and later pages are added to it.
 */
package apps.common;

import android.content.Context;

import apps.database.DatabaseHelper;
import apps.database.entity.AudioArticle;
import apps.database.entity.CacheArticle;
import apps.utility.AppsLog;
import apps.vo.AppsArticle;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsCacheManager {
	/**
	 * Single shared instance, created on the first defaultManager call.
	 */
	private static AppsCacheManager manager = null;
	/**
	 * Static, so the helper built from the first caller's Context is reused by every later call
	 * and method.
	 */
	private static DatabaseHelper helper = null;

	private AppsCacheManager() {

	}

	/**
	 * The null check and creation both run inside the synchronized block, so concurrent first
	 * callers receive the same instance.
	 */
	public static AppsCacheManager defaultManager() {
		synchronized ("AppsCacheManager") {
			if (manager == null) {
				manager = new AppsCacheManager();
			}
		}
		return manager;
	}

	/**
	 * Returns one map per matching row, built by AppsArticle.toPageList, in the order the DAO
	 * returns rows. The list is empty when nothing matches or the query fails.
	 */
	public List<Map<String, Object>> fromListCache(Context context, String url,
			String tabId) {
		if (helper == null) {
			helper = new DatabaseHelper(context);
		}

		List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
		CacheArticle article;

		try {
			Dao<CacheArticle, Integer> cacheDao = helper.getCacheDao();
			// queryForFieldValues requires every entry to match by equality, so a row must have
			// both this url and this tabId.
			HashMap<String, Object> itemMap = new HashMap<String, Object>();
			itemMap.put("url", url);
			itemMap.put("tabId", tabId);
			List<CacheArticle> articleList = cacheDao
					.queryForFieldValues(itemMap);
			for (int i = 0; i < articleList.size(); i++) {
				article = articleList.get(i);
				String json = article.getJson();
				Map<String, Object> map = AppsArticle.toPageList(json);
				mapList.add(map);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

		AppsLog.e("AppsCacheManager.fromListCache()", mapList + " |");
		
		return mapList;

	}
	
	/**
	 * Only the first matching row is parsed. Returns null when no row matches or the query fails.
	 */
	public AppsArticle fromDetailCache(Context context, String url,
			String tabId) {
		if (helper == null) {
			helper = new DatabaseHelper(context);
		}
		
		AppsArticle appsArticle = null;
		
		try {
			Dao<CacheArticle, Integer> cacheDao = helper.getCacheDao();
			HashMap<String, Object> itemMap = new HashMap<String, Object>();
			itemMap.put("url", url);
			itemMap.put("tabId", tabId);
			List<CacheArticle> articleList = cacheDao
					.queryForFieldValues(itemMap);
			
			if (articleList.size() > 0) {
				CacheArticle article = articleList.get(0);
				String json = article.getJson();
				appsArticle = AppsArticle.toAppsArticle(json);
			}
		
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		AppsLog.e("AppsCacheManager.fromMapCache()", appsArticle + " |");
		
		return appsArticle;
		
	}
	
	/**
	 * Returns the stored JSON of the first matching row, or the initial "" when there is no match
	 * or an error.
	 */
	public String getJsonFromCache(Context context, String url, String tabId) {
		if (helper == null) {
			helper = new DatabaseHelper(context);
		}

		String json = "";
		try {
			Dao<CacheArticle, Integer> cacheDao = helper.getCacheDao();
			HashMap<String, Object> itemMap = new HashMap<String, Object>();
			itemMap.put("url", url);
			itemMap.put("tabId", tabId);
			List<CacheArticle> articleList = cacheDao
					.queryForFieldValues(itemMap);
			if (articleList.size() > 0) {
				CacheArticle article = articleList.get(0);
				json = article.getJson();
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

		AppsLog.e("AppsCacheManager.getJsonFromCache()", json + " |");

		return json;
	}
	
	/**
	 * Converts the first matching row with toPageList and returns that map, or null when there is
	 * no match.
	 */
	public Map<String, Object> fromMapCache(Context context, String url,
			String tabId) {
		if (helper == null) {
			helper = new DatabaseHelper(context);
		}
		
		Map<String, Object> map = null;
		CacheArticle article;
		try {
			Dao<CacheArticle, Integer> cacheDao = helper.getCacheDao();
			HashMap<String, Object> itemMap = new HashMap<String, Object>();
			itemMap.put("url", url);
			itemMap.put("tabId", tabId);
			List<CacheArticle> articleList = cacheDao
					.queryForFieldValues(itemMap);
			
			if (articleList.size() > 0) {
				article = articleList.get(0);
				String json = article.getJson();
				map = AppsArticle.toPageList(json);
				AppsArticle.toAppsArticle(json);
			}
		
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		AppsLog.e("AppsCacheManager.fromMapCache()", map + " |");
		
		return map;
		
	}
	
	/**
	 * For example, saving page 1 and then page 2 for the same url and tab leaves two rows, and
	 * fromListCache returns both. Saving page 1 again deletes both of them before the new row is
	 * inserted.
	 */
	public void save(Context context, String url, String tabId, String json,
			int currentPage) {
		if (helper == null) {
			helper = new DatabaseHelper(context);
		}

		if (currentPage == 1) {
			clearAll(context, url, tabId);
		}

		CacheArticle cacheArticle = new CacheArticle();
		cacheArticle.setJson(json);
		cacheArticle.setCurrentPage(currentPage);
		cacheArticle.setTabId(tabId);
		cacheArticle.setUrl(url);

		try {
			Dao<CacheArticle, Integer> cacheDao = helper.getCacheDao();
			cacheDao.create(cacheArticle);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Deletes every cached row, whatever its url or tab.
	 */
	public void clear(Context context) {
		if (helper == null) {
			helper = new DatabaseHelper(context);
		}

		try {
			Dao<CacheArticle, Integer> cacheDao = helper.getCacheDao();
			cacheDao.executeRaw("DELETE FROM tb_CacheArticle");
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Deletes the rows for this tab across all urls.
	 */
	public void clearAll(Context context, String tabId) {
		if (helper == null) {
			helper = new DatabaseHelper(context);
		}

		try {
			Dao<CacheArticle, Integer> cacheDao = helper.getCacheDao();
			cacheDao.executeRaw("DELETE FROM 'tb_CacheArticle' WHERE tabId = ?",
					tabId);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Narrower than the tab-only overload: only rows that match both tabId and url are removed.
	 * save calls this for page 1.
	 */
	public void clearAll(Context context, String url, String tabId) {
		if (helper == null) {
			helper = new DatabaseHelper(context);
		}

		try {
			Dao<CacheArticle, Integer> cacheDao = helper.getCacheDao();
			cacheDao.executeRaw("DELETE FROM 'tb_CacheArticle' WHERE tabId = ? AND url = ?",
					tabId, url);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Looks up any entity class the helper has a DAO for. The map keys are column names and the
	 * values must all match. Returns the first match as an Object for the caller to cast, or null.
	 */
	public Object fromCache(Context context, Class<?> clazz, Map<String, Object> map) {
		if (helper == null) {
			helper = new DatabaseHelper(context);
		}

		Object obj = null;

		try {
			Dao<?, Integer> entityDao =  helper.getDao(clazz);
			List<?> entityList = entityDao.queryForFieldValues(map);
			if (entityList.size() > 0) {
				obj = entityList.get(0);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

		AppsLog.e("AppsCacheManager.fromMapCache()", obj + " |");

		return obj;
	}
	
	/**
	 * ORMLite createOrUpdate inserts the row when its id is not found and otherwise updates the
	 * stored row.
	 */
	public void saveOrUpdateAudioArticle(Context context, AudioArticle audio) {
		if (helper == null) {
			helper = new DatabaseHelper(context);
		}
		
		try {
			Dao<AudioArticle, Integer> audioDao = helper.getAudioDao();
			
			audioDao.createOrUpdate(audio);
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	}

}
