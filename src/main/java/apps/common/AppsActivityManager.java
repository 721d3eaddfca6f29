/*
 * Keeps a process-wide registry of activities by string key, plus one main activity, so code
 * without a reference to a screen can find it or close it. The finish methods look up fixed keys
 * and finish the activity only if one was registered.
 */
package apps.common;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * 画面跳转管理类
 */
public class AppsActivityManager {
	/**
	 * Created lazily without locking, so the first call is expected on the main thread.
	 */
	private static AppsActivityManager instance = null;
	
	private Map<String, Activity> activityMap = new HashMap<String, Activity>();
	private Activity mainActivity;

	private AppsActivityManager(){}

	/**
	 * Singleton Mode
	 *
	 * @return
	 */
	public static AppsActivityManager getInstance() {
		if (instance == null) {
			instance = new AppsActivityManager();
		}
		return instance;
	}
	
	public void setMainActivity(Activity cmainActivity){
		mainActivity = cmainActivity;
	}
	
	public Activity getMainActivity(){
		return mainActivity;
	}
	
	/**
	 * 添加画面
	 * @param key
	 * @param activity
	 */
	public void putActivity(String key, Activity activity) {
		// A repeated key replaces the earlier activity, and entries are never removed.
		activityMap.put(key, activity);
	}
	
	/**
	 * 获取画面
	 * @param key
	 * @return
	 */
	public Activity getActivity(String key){
		Activity activity = activityMap.get(key);
		
		return activity;
	}
	
	/**
	 * 【前】画面 消灭
	 */
	public void finishSickerActivity(){
		// The activity stays in the map after finish, so later lookups still return it.
		Activity activity = getActivity("Sicker");
		if(activity != null){
			activity.finish();
		}
	}
	
	/**
	 * 【后】画面 消灭
	 */
	public void finishDoctorActivity(){
		Activity activity = getActivity("Doctor");
		if(activity != null){
			activity.finish();
		}
	}
}
