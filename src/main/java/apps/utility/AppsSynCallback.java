/*
 * Runs bgCallback on a new thread, then passes its result to forCallback on the thread that called
 * call, through a Handler bound to that thread's Looper. So call must run on a thread with a
 * Looper, such as the main thread.
 */
package apps.utility;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

/**
 * 异步执行回调
 * */
@SuppressLint("HandlerLeak")
public class AppsSynCallback{
	
	/**
	 * 后台回调接口
	 * */
	public interface BackgroundCallback{
		public Object callback();
	}
	
	/**
	 * 前台回调接口
	 * */
	public interface ForegroundCallback{
		public void callback(Object obj);
	}
	
	/**
     * 调用
     * @param bgCallback 后台执行回调
     * @param forCallback 前台执行回调
	 * */
	public static void call(final BackgroundCallback bgCallback, final ForegroundCallback forCallback){
		final Handler handler = new Handler(){
			public void handleMessage(Message msg) {
				if(forCallback != null){
					forCallback.callback(msg.obj);
				}
			};
		};
		new Thread(){
			public void run() {
				Message msg = new Message();
				try {
					// If callback throws, msg.obj stays null and forCallback still runs, with
					// null.
					msg.obj = bgCallback.callback();
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			};
		}.start();
	}
}
