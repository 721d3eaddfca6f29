package apps.common;

/**
 * Keeps the app's log file. Nothing records one in this build, so stopping has nothing to end.
 */
public class LogcatFileManager {
	private static LogcatFileManager instance = null;

	private LogcatFileManager() {
	}

	/**
	 * Created on the first call and then kept for the whole process.
	 */
	public static LogcatFileManager getInstance() {
		if (instance == null) {
			instance = new LogcatFileManager();
		}
		return instance;
	}

	public void stopLogcatManager() {
	}
}
