/*
 * Opens treadmill.db through ORMLite and owns its schema. onCreate builds the user, record,
 * summary and cache tables in that order, and onUpgrade drops all four and then calls onCreate
 * again. The four getters hand out ORMLite DAOs keyed by the entities' Integer ids. A SQLException
 * from schema work is logged and not thrown, while a failed DAO lookup passes its SQLException to
 * the caller.
 */
package apps.database;

import java.sql.SQLException;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import apps.database.entity.CacheArticle;
import apps.database.entity.RecordArticle;
import apps.database.entity.SummaryArticle;
import apps.database.entity.UserArticle;
import apps.utility.AppsLog;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.landatia.shell.treadmill.R;

/**
 * The app's SQLite database with its four tables, configured from R.raw.ormlite_config (written
 * by DatabaseConfigUtil).
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static final String DATABASE_NAME = "treadmill.db";
	/**
	 * Raising this runs onUpgrade on an existing database, which discards every row of the four
	 * tables.
	 */
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		// The null selects the default cursor factory. The raw config file lets ORMLite skip
		// reading the annotations at run time, so it has to match the entity classes' fields.
		super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		// The first failing create ends the block, so the tables listed after it are left
		// uncreated.
		try {
			TableUtils.createTable(connectionSource, UserArticle.class);
			TableUtils.createTable(connectionSource, RecordArticle.class);
			TableUtils.createTable(connectionSource, SummaryArticle.class);
			TableUtils.createTable(connectionSource, CacheArticle.class);
		} catch (SQLException e) {
			AppsLog.e("DatabaseHelper", "create tables: " + e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// The true ignores errors, so a table that is already absent does not stop the other
			// drops.
			TableUtils.dropTable(connectionSource, UserArticle.class, true);
			TableUtils.dropTable(connectionSource, RecordArticle.class, true);
			TableUtils.dropTable(connectionSource, SummaryArticle.class, true);
			TableUtils.dropTable(connectionSource, CacheArticle.class, true);
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			AppsLog.e("DatabaseHelper", "upgrade tables: " + e);
		}
	}

	public Dao<UserArticle, Integer> getUserDao() throws SQLException {
		return getDao(UserArticle.class);
	}

	public Dao<RecordArticle, Integer> getRecordDao() throws SQLException {
		return getDao(RecordArticle.class);
	}

	public Dao<SummaryArticle, Integer> getSummaryDao() throws SQLException {
		return getDao(SummaryArticle.class);
	}

	public Dao<CacheArticle, Integer> getCacheDao() throws SQLException {
		return getDao(CacheArticle.class);
	}
}
