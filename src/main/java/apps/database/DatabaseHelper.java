package apps.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import apps.database.entity.AudioArticle;
import apps.database.entity.CacheArticle;
import apps.database.entity.EventArticle;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 本地数据库（ORMLite）：接口缓存、待办事项、语音下载记录
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static final String DATABASE_NAME = "apps.db";
	private static final int DATABASE_VERSION = 1;

	private Dao<CacheArticle, Integer> cacheDao = null;
	private Dao<EventArticle, Integer> eventDao = null;
	private Dao<AudioArticle, Integer> audioDao = null;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, CacheArticle.class);
			TableUtils.createTable(connectionSource, EventArticle.class);
			TableUtils.createTable(connectionSource, AudioArticle.class);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
			int newVersion) {
		try {
			TableUtils.dropTable(connectionSource, CacheArticle.class, true);
			TableUtils.dropTable(connectionSource, EventArticle.class, true);
			TableUtils.dropTable(connectionSource, AudioArticle.class, true);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		onCreate(database, connectionSource);
	}

	public synchronized Dao<CacheArticle, Integer> getCacheDao() throws SQLException {
		if (cacheDao == null) {
			cacheDao = getDao(CacheArticle.class);
		}
		return cacheDao;
	}

	public synchronized Dao<EventArticle, Integer> getEventDao() throws SQLException {
		if (eventDao == null) {
			eventDao = getDao(EventArticle.class);
		}
		return eventDao;
	}

	public synchronized Dao<AudioArticle, Integer> getAudioDao() throws SQLException {
		if (audioDao == null) {
			audioDao = getDao(AudioArticle.class);
		}
		return audioDao;
	}

	/**
	 * 按实体类取 DAO；原始类型签名，让只持有 Class&lt;?&gt; 的调用方（AppsCacheManager.fromCache）也能使用
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Dao getDao(Class clazz) throws SQLException {
		return super.getDao(clazz);
	}

	@Override
	public void close() {
		super.close();
		cacheDao = null;
		eventDao = null;
		audioDao = null;
	}
}
