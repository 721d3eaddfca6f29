/*
 * Device and storage helpers behind one lazily created instance: a device identifier with a stored
 * random fallback, a free-space check, and size bookkeeping for an image cache folder. The cache
 * total is a float in megabytes kept through AppsLocalConfig under LocalCachedImageSize, where -1
 * marks a total that is unknown or was reset. appendCachedSize adds each stored file's size to the
 * total. checkCacheSpaceLimit empties the folder when the total is -1 or above a limit, and
 * clearAllCache only writes -1 so that the next check does the emptying. getStoragePath resolves
 * and creates the folders that these methods use.
 */
package apps.utility;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.util.UUID;

public class AppsDeviceUtil {
	private static AppsDeviceUtil instance = null;

	private AppsDeviceUtil() {
	}

	public static AppsDeviceUtil getInstance() {
		synchronized ("AppsDeviceUtil") {
			if (instance == null) {
				instance = new AppsDeviceUtil();
			}
		}
		return instance;
	}

	/**
	 * 获取设备号
	 */
	public String getIMEI(Context context) {
		// A random UUID is stored once under DOCTORUUID and read back, so the fallback value stays
		// the same across calls.
		String uuid = (String) AppsLocalConfig.readConfig(context, "DOCTORUUID", "", 5);
		if (AppsCommonUtil.stringIsEmpty(uuid)) {
			AppsLocalConfig.saveConfig(context, "DOCTORUUID", UUID.randomUUID() + "", 5);
		}
		String uuid1 = (String) AppsLocalConfig.readConfig(context, "DOCTORUUID", "", 5);

		String imei = uuid1;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// The telephony device id is preferred; an empty result or any exception falls back to
			// the stored UUID.
			imei = tm.getDeviceId();
			// 获取IMEI值
			if (AppsCommonUtil.stringIsEmpty(imei)) {
				imei = uuid1;
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			imei = uuid1;
		}

		return imei;
	}

	/**
	 * 获取平台信息
	 */
	public String getPlatform() {
		return "android";
	}

	/**
	 * True only when external storage is mounted and its free space, cut to whole megabytes, is
	 * strictly above sizeMb; e.g. 100.9 MB free with sizeMb 100 truncates to 100 and gives false.
	 */
	public boolean isAvaiableSpace(int sizeMb) {

		boolean ishasSpace = false;

		if (Environment.getExternalStorageState().equals(

		Environment.MEDIA_MOUNTED)) {

			String sdcard = Environment.getExternalStorageDirectory().getPath();

			StatFs statFs = new StatFs(sdcard);

			long blockSize = statFs.getBlockSize();

			long blocks = statFs.getAvailableBlocks();

			long availableSpare = (blocks * blockSize) / 1024 / 1024;

			if (availableSpare > sizeMb) {

				ishasSpace = true;
			}
		}
		return ishasSpace;

	}

	public void checkCacheSpaceLimit(Context context, String localDataFileName, String cachedImagesFolder, float limitSize) {
		float cacheSize = (Float) AppsLocalConfig.readConfig(context, localDataFileName, "LocalCachedImageSize",
				(float) -1, 3);

		// A total of -1 empties the folder just as a total over the limit does, and both paths
		// write -1 back.
		if (cacheSize <= -1) {
			// clear

			String storagePath = getStoragePath(context, context.getPackageName() + "/" + cachedImagesFolder);

			File file = new File(storagePath);

			// The delete call inside this log removes the folder only when it is already empty; a
			// folder with content still exists and is emptied below.
			AppsLog.e("==", "|" + storagePath + " = " + file.exists() + " : " + file.delete());

			if (file.exists()) {
				// deleteThisPath true with deleteFolder false removes files at every depth but
				// keeps the directories.
				deleteFolderFile(storagePath, true, false);
			}
			// Creates the folder again when the delete in the log removed it.
			file.mkdirs();

			AppsLocalConfig.saveConfig(context, localDataFileName, "LocalCachedImageSize", -1f,
					3, true);

		} else if (cacheSize > limitSize) {
			// clear

			String storagePath = getStoragePath(context, context.getPackageName() + "/" + cachedImagesFolder);

			File file = new File(storagePath);

			if (file.exists()) {
				deleteFolderFile(storagePath, true, false);
			}
			file.mkdirs();

			AppsLocalConfig.saveConfig(context, localDataFileName, "LocalCachedImageSize", -1f,
					3, true);
		}
	}

	public void appendCachedSize(Context context, String localDataFileName, String cachedFileUrl, String cachedImagesFolder) {
		synchronized ("appendCachedSize") {
			if (cachedFileUrl != null && !cachedFileUrl.equals("")) {

				// The file name is the text after the last slash, e.g. a/b/c.png gives c.png; a
				// URL without a slash is used whole.
				final String cachedFileName = cachedFileUrl.substring(cachedFileUrl.lastIndexOf("/") + 1);

				final String storagePath = getStoragePath(context, context.getPackageName() + "/" + cachedImagesFolder);

				final File file = new File(storagePath + "/" + cachedFileName);

				// Bytes to megabytes, e.g. 524288 bytes adds 0.5; a file that does not exist has
				// length 0 and adds nothing.
				final float cachedFileSize = 1 * file.length() * 1f / (1024 * 1024);

				float cacheSize = (Float) AppsLocalConfig.readConfig(context, localDataFileName,
						"LocalCachedImageSize", (float) -1, 3);

				// -1 marks an emptied cache, so counting restarts from zero.
				if (cacheSize <= -1)
					cacheSize = 0;

				AppsLocalConfig.saveConfig(context, localDataFileName, "LocalCachedImageSize", cacheSize
						+ cachedFileSize, 3, true);
			}
		}
	}

	public void appendCachedSize(Context context, String localDataFileName, String cachedFileUrl, String cachedImagesFolder,
			float cacheSpaceLimit) {
		synchronized ("appendCachedSize") {
			if (cachedFileUrl != null && !cachedFileUrl.equals("")) {

				final String cachedFileName = cachedFileUrl.substring(cachedFileUrl.lastIndexOf("/") + 1);

				final String storagePath = getStoragePath(context, context.getPackageName() + "/" + cachedImagesFolder);

				final File file = new File(storagePath + "/" + cachedFileName);

				// The limit is checked before adding, so a reset here makes the new file the first
				// entry in the total. The new file waits in the parent folder while a reset clears
				// the cache folder.
				final File setAside = new File(getStoragePath(context, context.getPackageName()), cachedFileName);
				// The renameTo results are not checked; if this move does not happen and the
				// folder is emptied, the file is deleted with it and then counts as 0 bytes.
				file.renameTo(setAside);
				checkCacheSpaceLimit(context, localDataFileName, cachedImagesFolder, cacheSpaceLimit);
				setAside.renameTo(file);

				final float cachedFileSize = 1 * file.length() * 1f / (1024 * 1024);

				float cacheSize = (Float) AppsLocalConfig.readConfig(context, localDataFileName,
						"LocalCachedImageSize", (float) -1, 3);

				if (cacheSize <= -1)
					cacheSize = 0;

				float newCacheSize = cacheSize + cachedFileSize;

				AppsLog.e("size", newCacheSize + " = " + cacheSize + " + " + cachedFileSize);

				AppsLocalConfig.saveConfig(context, localDataFileName, "LocalCachedImageSize", newCacheSize,
						3, true);
			}
		}
	}

	/**
	 * Only writes -1; the files stay on disk until the next checkCacheSpaceLimit empties the
	 * folder.
	 */
	public void clearAllCache(Context context, String localDataFileName, String cachedImagesFolder) {
		AppsLocalConfig.saveConfig(context, localDataFileName, "LocalCachedImageSize", -1f, 3,
				true);
	}

	// 获得存储文件的路径地址
	public String getStoragePath(Context context, String dir) {
		// 判断是否有SDCARD
		String path = "";
		// With storage mounted the path is under the external storage root; otherwise it is the
		// relative path data/data/<package>/<dir>.
		if (hasSDCard()) {
			path = Environment.getExternalStorageDirectory().getPath() + "/" + dir;
		} else {
			path = "data/data/" + context.getPackageName() + "/" + dir;
		}
		// 文件夹不存在时创建
		File file = new File(path);
		if (!file.exists()) {
			// mkdir creates only the last level; mkdirs is tried when that fails, e.g. when the
			// package folder does not exist yet.
			if (!file.mkdir()) {
				file.mkdirs();
			}
		}
		return path;
	}

	// 判断是否有SDCARD
	private boolean hasSDCard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 递归删除文件夹和文件夹下面的文件
	 * 
	 * @param deleteThisPath
	 *            Condition of deleting dir, such as /storage/emulated/0/rtpc/log/,
	 *            where is suppose to delete directory 'log' as well.
	 */
	public void deleteFolderFile(String filePath, boolean deleteThisPath, boolean deleteFolder) {

		// Children are always visited with deleteThisPath true, so the flag only decides whether
		// the top path itself is removed; deleteFolder is passed down unchanged.
		if (!AppsCommonUtil.stringIsEmpty(filePath)) {
			File file = new File(filePath);
			if (file.isDirectory()) {// 如果是目录，遍历文件下的所有文件
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFolderFile(files[i].getAbsolutePath(), true, deleteFolder);
				}
			}
			if (deleteThisPath) {
				if (!file.isDirectory()) { // 如果是文件，删除
					Log.e("delete", file.getAbsolutePath() + " |");

					file.delete();
				} else { // 目录
					// A directory is removed only when it is empty and deleteFolder is set, after
					// its children have been handled above.
					if (file.listFiles().length == 0 && deleteFolder) {// 如果目录下为空,删除
						file.delete();
					}
				}
			}
		}
	}
}
