package apps.activity.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Build;
import android.widget.TextView;

import apps.utility.AppsCommonUtil;
import apps.views.CustomDialog;

import com.landatia.shell.treadmill.R;

/**
 * Base of the app's screens: the layout for the device, a loading dialog and a one-button alert.
 */
public class AppsRootActivity extends Activity {

	private Dialog loadingDialog;

	/**
	 * Shows galaxyTab10Layout on a Galaxy Tab 10, layout elsewhere.
	 */
	public void setContentView(int layout, int galaxyTab10Layout) {
		setContentView(AppsCommonUtil.isSumsungGalaxyTab10(this) ? galaxyTab10Layout : layout);
	}

	/**
	 * Sets the screen's texts in the current language; screens override it.
	 */
	public void initStrings() {
	}

	/**
	 * Registers a receiver of the app's own broadcasts; from Android 13 it is declared not
	 * exported.
	 */
	public void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	public void showLoading(Context context, String message, boolean cancelable) {
		// Any dialog still open is closed first; otherwise it would stay on screen with no
		// reference left to dismiss it.
		stopLoading();
		// The dialog is built on the given context, not on this activity.
		loadingDialog = new Dialog(context, R.style.LoadingDialog);
		loadingDialog.setContentView(R.layout.apps_loading_dialog);
		((TextView) loadingDialog.findViewById(R.id.loadingTextView)).setText(message);
		loadingDialog.setCancelable(cancelable);
		loadingDialog.show();
	}

	public void stopLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			// Cleared so that a second stop does nothing and the next show starts from none.
			loadingDialog = null;
		}
	}

	public void showAlert(String message) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.prompt);
		builder.setMessage(message);
		// This listener must dismiss the dialog itself, because CustomDialog closes on its own
		// only when a button has no listener.
		builder.setPositiveButton(getResources().getString(R.string.STR_ALERT_TIP_OK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
