/*
 * Stores a language id in local config and applies it to the app resources. Id 1 gives French, id
 * 2 gives Spanish and anything else gives English. setLanguage saves the id and then reapplies it
 * through initLanguage. getLanguageId converts the stored id to a different code set.
 */
package apps.common;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import apps.utility.AppsLocalConfig;

import java.util.Locale;

/**
 * 多语言控制类
 */
public class AppsLanguageManager {
	private static AppsLanguageManager instance = null;

	private AppsLanguageManager() {}

	/**
	 * Singleton Mode
	 *
	 * @return
	 */
	public static AppsLanguageManager getInstance() {
		if (instance == null) {
			instance = new AppsLanguageManager();
		}
		return instance;
	}

	/**
	 * 多语言处理
	 * @param context
	 */
	public int initLanguage(Context context) {
		int languageId = 0;
		languageId = (int) AppsLocalConfig.readConfig(context, "LANGUAGE", 0, 1);

		// Changes the shared Configuration object in place and then pushes it back, so text loaded
		// from these resources afterwards uses the new locale.
		Resources lanResources = context.getResources();
		Configuration config = lanResources.getConfiguration();
		DisplayMetrics dm = lanResources.getDisplayMetrics();
		
		// 语言处理
		if (1 == languageId) {
			config.locale = Locale.FRANCE;
		} else if(2 == languageId){
			config.locale = new Locale("es","ES");
		} else {
			config.locale = Locale.ENGLISH;
		}
		lanResources.updateConfiguration(config, dm);
		
		return languageId;
	}

	/**
	 * 多语言设定
	 * @param context
	 */
	public void setLanguage(Context context, int languageId) {
		// Saved before initLanguage runs, so the reload reads the new id.
		AppsLocalConfig.saveConfig(context, "LANGUAGE", languageId, 1);
		initLanguage(context);
	}

	/**
	 * 获取当前的语言ID
	 * @param context
	 */
	public int getLanguage(Context context) {
		int languageId =(int) AppsLocalConfig.readConfig(context, "LANGUAGE", 0, 1);

		return languageId;
	}
	
	public int getLanguageId(Context context){
		int languageId = getLanguage(context);
		int languageIdInner = 0; // 4:fr,6:es,0:other

		// 操作判定
		if (1 == languageId) {
			// The stored id 1 maps to 4 and id 2 maps to 6. Any other id, including unknown ones,
			// maps to 0.
			languageIdInner = 4;
		} else if(2 == languageId){
			languageIdInner = 6;
		} else {
			languageIdInner = 0;
		}

		return languageIdInner;
	}
}
