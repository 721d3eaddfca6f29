package apps.utility;

import java.io.File;

import android.content.Context;
import android.os.Environment;

/**
 * Storage paths for cached images.
 */
public class AppsImageFactory {

	private static AppsImageFactory instance;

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
		String path;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			path = Environment.getExternalStorageDirectory().getPath() + "/" + dir;
		} else {
			path = "data/data/" + context.getPackageName() + "/" + dir;
		}
		File file = new File(path);
		if (!file.exists()) {
			if (!file.mkdir()) {
				file.mkdirs();
			}
		}
		return path;
	}
}
