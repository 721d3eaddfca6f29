package apps.utility;

import android.content.Context;

/**
 * Storage paths for cached images.
 */
public class AppsImageFactory {

	private static AppsImageFactory instance;

	/**
	 * Synchronized so that concurrent first calls still get one shared instance.
	 */
	public static synchronized AppsImageFactory getInstance() {
		if (instance == null) {
			instance = new AppsImageFactory();
		}
		return instance;
	}

	/**
	 * The folder dir on the external storage when mounted, else under data/data/package; created
	 * when missing.
	 */
	public String getStoragePath(Context context, String dir) {
		// The choice of folder is left entirely to AppsDeviceUtil.
		return AppsDeviceUtil.getInstance().getStoragePath(context, dir);
	}
}
