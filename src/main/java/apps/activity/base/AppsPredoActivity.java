/*
 * Activity base that, after the parent's creation steps, initializes the shared user DAO with
 * itself as context.
 */
package apps.activity.base;

import android.os.Bundle;

import apps.database.UserDao;

/**
 * Activity 必要处理
 */
public class AppsPredoActivity extends AppsRootActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		UserDao.getDao().initDao(this);
	}
}
