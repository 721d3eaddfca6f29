/*
 * Static helpers that inflate the same toast layout, fill in a message and optionally an image,
 * center the toast, show it, and post a cancel to a new Handler after a fixed delay. The delay
 * ignores any duration passed in: the overloads that take a duration use 1000 ms, and the
 * message-only one uses 500 ms. The text-only overloads collapse the image to zero height and drop
 * the text's top margin.
 */
package apps.views;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landatia.shell.treadmill.R;

public class AppsToast {

	public static void toast(Activity context,int duration,String msg,int drawable){
		LayoutInflater inflater = context.getLayoutInflater();

		View layout = inflater.inflate(R.layout.view_base_toast_mesage,null);

		final Toast toast = new Toast(context);
		ImageView toast_image_view = (ImageView) layout.findViewById(R.id.toast_image_view);
		TextView toast_text_view = (TextView) layout.findViewById(R.id.toast_text_view);
		// drawable is a resource id, applied as the image view's background.
		toast_image_view.setBackgroundResource(drawable);
		toast_text_view.setText(msg);
		toast.setGravity(Gravity.CENTER,0,0);
		// The duration argument is overwritten, so every caller gets 1000 ms, used both for
		// setDuration and as the delay before cancel.
		duration = 1000;
		toast.setDuration(duration);
		toast.setView(layout);
		toast.show();
		// new Handler() binds to the calling thread's Looper, so these methods must run on a
		// thread that has one, such as the UI thread. The posted cancel hides the toast after
		// duration ms.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			public void run() {
				toast.cancel();
			}
		}, duration);
	}
	public static void toast(Activity context,int duration,String msg){
		LayoutInflater inflater = context.getLayoutInflater();

		View layout = inflater.inflate(R.layout.view_base_toast_mesage,null);

		final Toast toast = new Toast(context);
		ImageView toast_image_view = (ImageView) layout.findViewById(R.id.toast_image_view);
		TextView toast_text_view = (TextView) layout.findViewById(R.id.toast_text_view);
		// Text-only toast: collapse the image
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) toast_image_view.getLayoutParams();
		lp.height = 0;
		toast_image_view.setLayoutParams(lp);
		
		// With the image collapsed, removing the top margin keeps the text from sitting below
		// empty space.
		LinearLayout.LayoutParams lpText = (LinearLayout.LayoutParams) toast_text_view.getLayoutParams();
		lpText.topMargin = 0;
		toast_text_view.setLayoutParams(lpText);
		toast_text_view.setText(msg);
		toast.setGravity(Gravity.CENTER,0,0);
		duration = 1000;
		toast.setDuration(duration);
		toast.setView(layout);
		toast.show();
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			public void run() {
				toast.cancel();
			}
		}, duration);
	}
	public static void toast(Activity context,String msg){
		LayoutInflater inflater = context.getLayoutInflater();

		View layout = inflater.inflate(R.layout.view_base_toast_mesage,null);

		final Toast toast = new Toast(context);
		ImageView toast_image_view = (ImageView) layout.findViewById(R.id.toast_image_view);
		TextView toast_text_view = (TextView) layout.findViewById(R.id.toast_text_view);
		int duration = 500;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) toast_image_view.getLayoutParams();
		lp.height = 0;
		toast_image_view.setLayoutParams(lp);
		
		LinearLayout.LayoutParams lpText = (LinearLayout.LayoutParams) toast_text_view.getLayoutParams();
		lpText.topMargin = 0;
		toast_text_view.setLayoutParams(lpText);
		toast_text_view.setText(msg);
		toast.setGravity(Gravity.CENTER,0,0);
		toast.setDuration(duration);
		toast.setView(layout);
		toast.show();
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			public void run() {
				toast.cancel();
			}
		}, duration);
	}

}
