/*
 * Stores per-user event records (EventArticle) in tb_EventArticle. It offers insert-or-update by
 * id, a tip-only update, lookup and delete by id, and newest-first pages of up to 20 rows keyed by
 * the last id shown. The class uses the same pattern of one instance from defaultManager and a
 * static DatabaseHelper built lazily from the first Context passed in. Failures are printed and
 * swallowed, so callers see -1, null or an empty or partial list instead of an exception.
 */
package apps.common;

import android.content.Context;

import apps.database.DatabaseHelper;
import apps.database.entity.EventArticle;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AppsEventDaoService {
	/**
	 * Maximum number of rows getItemList returns per call.
	 */
	private static final int PAGE_SIZE = 20;
	
	private static AppsEventDaoService manager = null;
	private static DatabaseHelper helper = null;

	private AppsEventDaoService() {

	}

	/**
	 * Creation happens inside the synchronized block, so concurrent first callers share one
	 * instance.
	 */
	public static AppsEventDaoService defaultManager() {
		synchronized ("AppsEventDaoService") {
			if (manager == null) {
				manager = new AppsEventDaoService();
			}
		}
		return manager;
	}
	
	public void clear(Context context) {
		if (helper == null) {
			helper = new DatabaseHelper(context);
		}

		try {
			Dao<EventArticle, Integer> eventDao = helper.getEventDao();
			eventDao.executeRaw("DELETE FROM tb_EventArticle");
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Looks for a stored row with the same id as the argument. If one exists, every field except
	 * id is copied onto it and saved, and the method returns that id. Otherwise the argument is
	 * inserted and the highest id in the table is returned. Returns -1 when a SQLException occurs
	 * or the read-back finds no row.
	 */
	public int saveOrUpdateItem(Context context, EventArticle eventArticle) {
		if (helper == null) {
			helper = new DatabaseHelper(context);
		}
		
		int newId = -1;

		try {
			Dao<EventArticle, Integer> eventDao = helper.getEventDao();
			newId = eventArticle.getId();
			
			HashMap<String, Object> itemMap = new HashMap<String, Object>();
			itemMap.put("id", newId);
			List<EventArticle> eventList = eventDao
					.queryForFieldValues(itemMap);
			// Updating the loaded row keeps its id, so no duplicate row is created.
			if (eventList.size() > 0) {
				EventArticle item = eventList.get(0);
				
				item.setContent(eventArticle.getContent());
				item.setTitle(eventArticle.getTitle());
				item.setCreateTime(eventArticle.getCreateTime());
				item.setExeTime(eventArticle.getExeTime());
				item.setDone(eventArticle.getDone());
				item.setTip(eventArticle.getTip());
				item.setKey1(eventArticle.getKey1());
				item.setKey2(eventArticle.getKey2());
				item.setKey3(eventArticle.getKey3());
				item.setKey4(eventArticle.getKey4());
				item.setKey5(eventArticle.getKey5());
				item.setUserId(eventArticle.getUserId());
				
				eventDao.update(item);
				return newId;
				
			} else {
				eventDao.create(eventArticle);
				
				// read back the id assigned to the newly created row
				String sql = "SELECT id FROM tb_EventArticle order by id desc limit 1";
				// The query selects only the id column, so the mapper fills in nothing else.
				GenericRawResults<EventArticle> rawResults = eventDao.queryRaw(sql, new RawRowMapper<EventArticle>() {
					@Override
					public EventArticle mapRow(String[] columnNames,
								String[] resultColumns) throws SQLException {
						EventArticle article = new EventArticle();
						article.setId(Integer.parseInt(resultColumns[0]));
						return article;			
					}
				});
				
				try {
					Iterator<EventArticle> iterator = rawResults.iterator();
					// Returns on the first row, so at most one id is read. With no rows, control
					// falls through to the final -1.
					while (iterator.hasNext()) {
						EventArticle item = iterator.next();
						newId = item.getId();
						return newId;
					}
				} finally {
					try {
						rawResults.close();
					} catch (Exception closeException) {
						closeException.printStackTrace();
					}
				}
				
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return -1;
	}
	
	/**
	 * Changes only the tip of an existing row. If the id is unknown, nothing happens.
	 */
	public void updateTipForItem(Context context, int id, int tip) {
		if (helper == null) {
			helper = new DatabaseHelper(context);
		}
		
		try {
			Dao<EventArticle, Integer> eventDao = helper.getEventDao();
			
			HashMap<String, Object> itemMap = new HashMap<String, Object>();
			itemMap.put("id", id);
			List<EventArticle> eventList = eventDao
					.queryForFieldValues(itemMap);
			if (eventList.size() > 0) {
				EventArticle item = eventList.get(0);
				
				item.setTip(tip);
				
				eventDao.update(item);
			}
		
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
	} 
	
	/**
	 * Returns null both when no row has this id and when the query fails.
	 */
	public EventArticle getItemById(Context context, int id) {
		if (helper == null) {
			helper = new DatabaseHelper(context);
		}
		
		try {
			Dao<EventArticle, Integer> eventDao = helper.getEventDao();
			HashMap<String, Object> itemMap = new HashMap<String, Object>();
			itemMap.put("id", id);
			List<EventArticle> eventList = eventDao
					.queryForFieldValues(itemMap);
			if (eventList.size() > 0) {
				return eventList.get(0);
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		return null;
		
	}
	
	public void deleteItem(Context context, int id) {
		if (helper == null) {
			helper = new DatabaseHelper(context);
		}
		
		try {
			Dao<EventArticle, Integer> eventDao = helper.getEventDao();
			eventDao.executeRaw("DELETE FROM 'tb_EventArticle' WHERE id = " + id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Keyset paging for one user, newest first. For example, a first call with -1 might return ids
	 * 100 down to 81. Passing 81 next returns ids 80 down to 61. A page with fewer than 20 rows
	 * means the older rows have run out. userId is bound as a query parameter.
	 */
	public List<EventArticle> getItemList(Context context, int lastViewId, String userId) {
		if (helper == null) {
			helper = new DatabaseHelper(context);
		}
		
		List<EventArticle> items = new ArrayList<EventArticle>();
		
		String sql = "SELECT id,title,content,createTime,exeTime," +
				"tip,done,key1,key2,key3,key4,key5,userId FROM tb_EventArticle " +
				"WHERE userId = ?" +
				" AND id < " + lastViewId + " " +
				"order by id desc limit " + PAGE_SIZE;

		// -1 marks the first page, so the id bound is dropped and the newest rows are returned.
		if (lastViewId == -1) {
			sql = "SELECT id,title,content,createTime,exeTime," +
					"tip,done,key1,key2,key3,key4,key5,userId FROM tb_EventArticle " +
					"WHERE userId = ?" +
					" order by id desc limit " + PAGE_SIZE;
		}
		
		try {
			Dao<EventArticle, Integer> eventDao = helper.getEventDao();

			// Column indexes must follow the SELECT list order. tip and done go through
			// Integer.parseInt, so a null or non-numeric value throws NumberFormatException.
			GenericRawResults<EventArticle> rawResults = eventDao.queryRaw(sql, new RawRowMapper<EventArticle>() {
				@Override
				public EventArticle mapRow(String[] columnNames,
							String[] resultColumns) throws SQLException {
					EventArticle article = new EventArticle();
					article.setId(Integer.parseInt(resultColumns[0]));
					article.setTitle(resultColumns[1]);
					article.setContent(resultColumns[2]);
					article.setCreateTime(resultColumns[3]);
					article.setExeTime(resultColumns[4]);
					article.setTip(Integer.parseInt(resultColumns[5]));
					article.setDone(Integer.parseInt(resultColumns[6]));
					article.setKey1(resultColumns[7]);
					article.setKey2(resultColumns[8]);
					article.setKey3(resultColumns[9]);
					article.setKey4(resultColumns[10]);
					article.setKey5(resultColumns[11]);
					article.setUserId(resultColumns[12]);
					return article;			
				}
			}, userId);
			
			Iterator<EventArticle> iterator = rawResults.iterator();
			EventArticle item = null;
			while (iterator.hasNext()) {
				item = iterator.next();
				items.add(item);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return items;
	}
	
	
	
	
}
