/*
 * Maps tb_CacheArticle rows; with no accessors, ORMLite reads and writes the private id, tabId and
 * url fields directly.
 */
package apps.database.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A cached url of a tab.
 */
@DatabaseTable(tableName = "tb_CacheArticle")
public class CacheArticle {

	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String tabId;
	@DatabaseField
	private String url;

}
