/*
 * Deletes cached article rows through raw SQL on the ORMLite cache DAO. It can clear the whole
 * cache table, the rows of one tab, or the row for one tab and URL. Each method creates the shared
 * database helper on first use from the context it is given.
 */
package apps.common;

import android.content.Context;

import apps.database.DatabaseHelper;
import apps.database.entity.CacheArticle;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * 缓存管理类
 */
public class AppsCacheManager {
	private static AppsCacheManager manager;
	/**
	 * Static and created once, from the context of the first call. Later calls ignore their
	 * context for the database.
	 */
	private static DatabaseHelper helper;

	private AppsCacheManager(){}
	
	public static AppsCacheManager defaultManager(){
		// String literals are interned, so every caller locks the same object.
		synchronized ("AppsCacheManager") {
			if(manager == null){
				manager = new AppsCacheManager();
			}
		}
		
		return manager;
	}
	
	/**
	 * 全部清空
	 * @param context
	 */
	public void clear(Context context){
		if(helper == null){
			helper = new DatabaseHelper(context);
		}
		
        try {
			Dao<CacheArticle, Integer> dao = helper.getCacheDao();
			
			// Removes every cached row regardless of tab.
			dao.executeRaw("DELETE FROM tb_CacheArticle");
			
		} catch (SQLException e) {
			// Failures are only printed, so callers cannot tell whether anything was deleted.
			e.printStackTrace();
		}
	}
	
	/**
	 * 对应TAB全部清空
	 * @param context
	 * @param tabId
	 */
	public void clearAll(Context context, String tabId){
		if(helper == null){
			helper = new DatabaseHelper(context);
		}
		
        try {
			Dao<CacheArticle, Integer> dao = helper.getCacheDao();
			
			dao.executeRaw("DELETE FROM 'tb_CacheArticle' WHERE tabId = ?", tabId);
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 对应文章缓存清除处理
	 * @param context
	 * @param tabId
	 */
	public void clearAll(Context context, String articleUrl, String tabId){
		if(helper == null){
			helper = new DatabaseHelper(context);
		}
		
        try {
			Dao<CacheArticle, Integer> dao = helper.getCacheDao();
			
			// Placeholders bind in the order given: tabId first, then articleUrl.
			dao.executeRaw("DELETE FROM 'tb_CacheArticle' WHERE tabId = ? AND url = ?", tabId, articleUrl);
			
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
