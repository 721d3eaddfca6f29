/*
 * Runs the treadmill's mode-choice screen: six mode buttons, user and history buttons, three
 * language switches and a start button, with one highlighted mode kept in step with the run mode
 * stored in the shared AppsRunner instance. Touches arrive in onTouch, which either asks for
 * confirmation when the runner says a session must be stopped first, or sets the mode through the
 * same steps as setMode and redraws with initStrings, initImages and initButtons. Broadcasts from
 * the device side drive the rest: a connection hides the no-Bluetooth panel, a start or restart
 * opens the running screen, and a safety key or stop saves the session on a worker thread whose
 * handler finishes on the UI thread. Showing the no-Bluetooth panel posts a delayed message that
 * opens the device list after ten seconds unless a connection or hide cancels it.
 */
package com.landatia.shell.treadmill.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import apps.activity.base.AppsRootActivity;
import apps.common.AppsLanguageManager;
import apps.common.LogcatFileManager;
import apps.database.UserDao;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsDateUtil;
import apps.utility.AppsLocalConfig;
import apps.utility.AppsLog;
import apps.utility.AppsUIFactory;
import apps.views.CustomDialog;

import com.landatia.sdk.ble.base.BleListener;
import com.landatia.sdk.ble.base.WorkDataStatus;
import com.landatia.shell.treadmill.AppsApplication;
import com.landatia.shell.treadmill.AppsRunner;
import com.landatia.shell.treadmill.AppsRunnerConnector;
import com.landatia.shell.treadmill.AppsRunnerControlFilter;
import com.landatia.shell.treadmill.AppsRunnerSetting;
import com.landatia.shell.treadmill.R;

import java.util.Date;

/**
 * 选择运行模式的activity
 */
public class AppsModeChooseActivity extends AppsRootActivity implements View.OnTouchListener {
	
	private ImageView modeImageView1;
	private ImageView modeImageView2;
	private ImageView modeImageView3;
	private ImageView modeImageView4;
	private ImageView modeImageView5;
	private ImageView modeImageView6;
	private TextView modeTextView;
	private TextView modeDescTextView;
	private Button startButton;
	private Button modeButton1;
	private Button modeButton2;
	private Button modeButton3;
	private Button modeButton4;
	private Button modeButton5;
	private Button modeButton6;
	private Button modeButton7;
	private Button modeButton8;
	private TextView modeTextView1;
	private TextView modeTextView2;
	private TextView modeTextView3;
	private TextView modeTextView4;
	private TextView modeTextView5;
	private TextView modeTextView6;
	private TextView modeTextView7;
	private TextView modeTextView8;
	/**
	 * Header text ids start on manual mode; setMode or a mode touch overwrites them, and
	 * initStrings reads them.
	 */
	private int currentModeTextStringId = R.string.STR_MANUAL;
	private int currentModeDescTextStringId = R.string.STR_MANUAL_DESC;
	private int currentModeImageViewId = R.drawable.icon1;
	private Button testConnectButton;
	private LinearLayout testStartLayout;
	private Button homeButton;
	private LinearLayout englishLayout;
	private LinearLayout frenchLayout;
	private LinearLayout spanishLayout;
	/**
	 * Index of the mode button last pressed, kept in a field so the confirm callback of the stop
	 * dialog can apply it after onTouch has returned.
	 */
	private int currentClickMode;
	private RelativeLayout noBluetoothLayout;
	private TextView noBluetoothTextView;
	
	private TextView homeTextView2;
	
	
	/**
	 * Mode index 0 to 5, matching modeButton1 to modeButton6 and modeImageView1 to modeImageView6;
	 * initImages and initButtons render from it.
	 */
	private int currentMode = 0;
	/**
	 * Machine type seen by the previous resumeUI. It starts at 0, so the first resume reloads
	 * control data unless the runner reports type 0.
	 */
	private int currentMachineType = 0;
	
	
	/**
	 * Message 111 comes only from showBluetoothView(true), ten seconds after the panel is shown.
	 * When it fires, the device list is opened and the panel is hidden half a second later;
	 * removing the message first cancels the whole step.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 111){
				Intent intent = new Intent(AppsModeChooseActivity.this, AppsDeviceListActivity.class);
				startActivity(intent);
				
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						showBluetoothView(false);
					}
				}, 500);
			}
		};
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		// The runner and connector are prepared before super.onCreate. The application object is
		// cast to BleListener, so the Application subclass must implement it or this line throws
		// ClassCastException.
		AppsRunner.getInstance(this).setMainContext(this);
		AppsRunnerConnector.getInstance(this).initConnector();
		AppsRunnerConnector.getInstance(this).setBleListenr(getApplicationContext(), (BleListener) this.getApplication());
		
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.activity_mode_choose, R.layout.activity_mode_choose_galaxytab10);
		
		// Stored run mode is reset to manual on each creation, before initView reads it back.
		AppsRunner.getInstance(this).setCurrentRunMode(this , 0);
		
		initView();
		// Receivers stay registered until onDestroy, so broadcasts are handled while other screens
		// are on top of this one too.
		registerNotifications(true);
		
		AppsApplication rca = (AppsApplication)this.getApplication();
		rca.doRefreshToken(this);
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		registerNotifications(false);
		// Drops a pending message 111 so the device list is not opened after this activity is
		// gone.
		handler.removeMessages(111);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		AppsRunner.getInstance(this).setMainContext(this);
		resumeUI();
     }
	
	public void resumeUI(){
		// onTouch swaps these two buttons to pressed images when it opens the user or history
		// screen; coming back restores the selectors.
		modeButton7.setBackgroundResource(R.drawable.apps_button_selector_mode_user);
		modeButton8.setBackgroundResource(R.drawable.apps_button_selector_mode_history);
		
		int mode = AppsRunner.getInstance(this).getCurrentRunMode(this);
		int machineType = AppsRunner.getInstance(this).getCurrentMachineType(this);
		// Control data is reloaded for the stored mode only when the machine type changed since
		// the last resume.
		if(currentMachineType != machineType){
			AppsRunnerControlFilter.defaultFilter(this).reloadControlDataInfo(mode);
		}
		currentMachineType = machineType;
		currentMode = mode;
		// setMode must run before the three init calls, because they render from currentMode and
		// the header ids that setMode sets.
		setMode(currentMode);
		initStrings();
		initImages();
		initButtons();
	}
	
	@Override
	public void initStrings() {
		// The header uses ids rather than strings, so a language change shows up on the next
		// initStrings call.
		modeTextView.setText(currentModeTextStringId);
		modeDescTextView.setText(currentModeDescTextStringId);
		
		modeTextView1.setText(R.string.STR_MANUAL);
		modeTextView2.setText(R.string.STR_FAT_BURN);
		modeTextView3.setText(R.string.STR_HILL_CLIMB);
		modeTextView4.setText(R.string.STR_5km);
		modeTextView5.setText(R.string.STR_FIT_TEST);
		modeTextView6.setText(R.string.STR_HEART_RATE2);
		noBluetoothTextView.setText(R.string.STR_BLUETOOTH_TIP);
		
		String nickname= UserDao.getDao().getCurrentUserName(this, AppsRunner.getInstance(this).getCurrentUserId(this));
        try{
        	// Default names with a space are mapped to names without one, e.g. "USER 2" becomes
        	// "USER2", which is then looked up below as a string resource name to get the
        	// localized label.
        	if(AppsCommonUtil.isEqual(nickname, "USER 1")){
            	nickname = "USER1";
            }else if(AppsCommonUtil.isEqual(nickname, "USER 2")){
            	nickname = "USER2";
            }else if(AppsCommonUtil.isEqual(nickname, "USER 3")){
            	nickname = "USER3";
            }else if(AppsCommonUtil.isEqual(nickname, "USER 4")){
            	nickname = "USER4";
            }else if(AppsCommonUtil.isEqual(nickname, "USER 5")){
            	nickname = "USER5";
            }
            // Custom nicknames are looked up too. If the lookup or getString throws, the exception
            // is caught and the label shows the nickname as it stood before the lookup.
            int resID = AppsCommonUtil.getResourceIDByName(getApplicationContext(), "string", nickname);
            nickname = getResources().getString(resID);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
        // The label reads as the localized user word, a colon and the name.
        String userStr = getResources().getString(R.string.STR_USER);
        userStr = userStr + ": " + nickname;
		modeTextView7.setText(userStr);
		modeTextView8.setText(R.string.STR_HISTORY);
		startButton.setText(R.string.STR_START);
		
		homeTextView2.setText(R.string.STR_HOME);
	}
	
	
	public void initImages() {
		// All six markers are hidden first and one is shown for currentMode; a value outside 0 to
		// 5 leaves all six hidden.
		modeImageView1.setVisibility(View.GONE);
		modeImageView2.setVisibility(View.GONE);
		modeImageView3.setVisibility(View.GONE);
		modeImageView4.setVisibility(View.GONE);
		modeImageView5.setVisibility(View.GONE);
		modeImageView6.setVisibility(View.GONE);
		if (currentMode == 0) {
			modeImageView1.setVisibility(View.VISIBLE);
		} else if (currentMode == 1) {
			modeImageView2.setVisibility(View.VISIBLE);
		} else if (currentMode == 2) {
			modeImageView3.setVisibility(View.VISIBLE);
		} else if (currentMode == 3) {
			modeImageView4.setVisibility(View.VISIBLE);
		} else if (currentMode == 4) {
			modeImageView5.setVisibility(View.VISIBLE);
		}else if (currentMode == 5) {
			modeImageView6.setVisibility(View.VISIBLE);
		}
	}
	
	public void initButtons() {
		// All six buttons are reset first, then the current one is disabled with its pressed
		// image. A disabled view does not pass touches to its OnTouchListener, so tapping the
		// current mode does nothing.
		modeButton1.setEnabled(true);
		modeButton2.setEnabled(true);
		modeButton3.setEnabled(true);
		modeButton4.setEnabled(true);
		modeButton5.setEnabled(true);
		modeButton6.setEnabled(true);
		
		modeButton1.setBackgroundResource(R.drawable.apps_button_selector_mode_manual);
		modeButton2.setBackgroundResource(R.drawable.apps_button_selector_mode_fatburn);
		modeButton3.setBackgroundResource(R.drawable.apps_button_selector_mode_hillclimb);
		modeButton4.setBackgroundResource(R.drawable.apps_button_selector_mode_5km);
		modeButton5.setBackgroundResource(R.drawable.apps_button_selector_mode_fittest);
		modeButton6.setBackgroundResource(R.drawable.apps_button_selector_mode_heartrate);
		modeButton7.setBackgroundResource(R.drawable.apps_button_selector_mode_user);
		modeButton8.setBackgroundResource(R.drawable.apps_button_selector_mode_history);
		
		if (currentMode == 0) {
			modeButton1.setEnabled(false);
			modeButton1.setBackgroundResource(R.drawable.function_1_2);
		} else if (currentMode == 1) {
			modeButton2.setEnabled(false);
			modeButton2.setBackgroundResource(R.drawable.function_2_2);
		} else if (currentMode == 2) {
			modeButton3.setEnabled(false);
			modeButton3.setBackgroundResource(R.drawable.function_3_2);
		} else if (currentMode == 3) {
			modeButton4.setEnabled(false);
			modeButton4.setBackgroundResource(R.drawable.function_4_2);
		} else if (currentMode == 4) {
			modeButton5.setEnabled(false);
			modeButton5.setBackgroundResource(R.drawable.function_5_2);
		}else if (currentMode == 5) {
			modeButton6.setEnabled(false);
			modeButton6.setBackgroundResource(R.drawable.function_6_2);
		}
		
	}
	
	private void initView() {
		homeButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.homeButton2, this);
		homeTextView2 = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.homeTextView2);
		
		englishLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.englishLayout, this);
		frenchLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.frenchLayout, this);
		spanishLayout = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.spanishLayout, this);
		
		modeImageView1 = AppsUIFactory.defaultFactory().findImageViewById(this, R.id.modeImageView1);
		modeImageView2 = AppsUIFactory.defaultFactory().findImageViewById(this, R.id.modeImageView2);
		modeImageView3 = AppsUIFactory.defaultFactory().findImageViewById(this, R.id.modeImageView3);
		modeImageView4 = AppsUIFactory.defaultFactory().findImageViewById(this, R.id.modeImageView4);
		modeImageView5 = AppsUIFactory.defaultFactory().findImageViewById(this, R.id.modeImageView5);
		modeImageView6 = AppsUIFactory.defaultFactory().findImageViewById(this, R.id.modeImageView6);
		modeTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.modeTextView);
		modeDescTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.modeDescTextView);
		noBluetoothTextView = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.noBluetoothTextView);
		startButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.startButton, this);
		modeButton1 = AppsUIFactory.defaultFactory().findButtonById(this, R.id.modeButton1, this);
		modeButton2 = AppsUIFactory.defaultFactory().findButtonById(this, R.id.modeButton2, this);
		modeButton3 = AppsUIFactory.defaultFactory().findButtonById(this, R.id.modeButton3, this);
		modeButton4 = AppsUIFactory.defaultFactory().findButtonById(this, R.id.modeButton4, this);
		modeButton5 = AppsUIFactory.defaultFactory().findButtonById(this, R.id.modeButton5, this);
		modeButton6 = AppsUIFactory.defaultFactory().findButtonById(this, R.id.modeButton6, this);
		modeButton7 = AppsUIFactory.defaultFactory().findButtonById(this, R.id.modeButton7, this);
		modeButton8 = AppsUIFactory.defaultFactory().findButtonById(this, R.id.modeButton8, this);
		
		modeTextView1 = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.modeTextView1);
		modeTextView2 = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.modeTextView2);
		modeTextView3 = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.modeTextView3);
		modeTextView4 = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.modeTextView4);
		modeTextView5 = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.modeTextView5);
		modeTextView6 = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.modeTextView6);
		modeTextView7 = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.modeTextView7);
		modeTextView8 = AppsUIFactory.defaultFactory().findTextViewById(this, R.id.modeTextView8);
		
		noBluetoothLayout = AppsUIFactory.defaultFactory().findRelativeLayoutById(this, R.id.noBluetoothLayout);
		testConnectButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.testConnectButton, this);
		testStartLayout  = AppsUIFactory.defaultFactory().findLinearLayoutById(this, R.id.testStartLayout, this);
		
		// setMode is not called here, so the header keeps its manual defaults until onResume runs
		// resumeUI, which sets them for this mode.
		currentMode = AppsRunner.getInstance(this).getCurrentRunMode(this);
		
		initButtons();
		initImages();
		initStrings();
		
		// Both test controls are hidden, so their branches in onTouch run only if the views are
		// made visible.
		testConnectButton.setVisibility(View.GONE);
		testStartLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Returns 0 to 5 for the six mode buttons and -1 for any other view; onTouch calls it only for
	 * the six.
	 */
	public int getCurrentClickMode(View v){
		if(v == modeButton1){
			return 0;
		} else if(v == modeButton2){
			return 1;
		} else if(v == modeButton3){
			return 2;
		} else if(v == modeButton4){
			return 3;
		} else if(v == modeButton5){
			return 4;
		} else if(v == modeButton6){
			return 5;
		}
		
		return -1;
	}
	
	public void showBluetoothView(boolean show){
		// Shows the panel and schedules message 111 for 1000 * 10 = 10000 ms later.
		if(show){
			noBluetoothLayout.setVisibility(View.VISIBLE);
			
			Message msg = new Message();
			msg.what = 111;
			handler.sendMessageDelayed(msg, 1000l * 10);
		}
		else{
			// Hiding also removes any pending message 111, so the device list does not open.
			noBluetoothLayout.setVisibility(View.GONE);
			
			handler.removeMessages(111);
		}
	}
	
	public void registerNotifications(boolean register){
		// Each of the seven actions is registered with its own filter but to the same receiver, so
		// the single unregisterReceiver call below removes all seven. Exceptions, e.g.
		// unregistering a receiver that was not registered, are caught and printed.
		try {
			if(register){
				IntentFilter myIntentFilter = new IntentFilter(); 
				myIntentFilter.addAction("NOTIFICATION_DIDCONNECT");
				registerAppReceiver(myIntentFilter); 
				
				IntentFilter myIntentFilter2 = new IntentFilter(); 
				myIntentFilter2.addAction("NOTIFICATION_DID_GET_USER");
				registerAppReceiver(myIntentFilter2); 
				
				IntentFilter myIntentFilter3 = new IntentFilter(); 
				myIntentFilter3.addAction("NOTIFICATION_RECEIVE_START_RUNNING_ACTIVITY");
				registerAppReceiver(myIntentFilter3); 
				
				IntentFilter myIntentFilter5 = new IntentFilter(); 
				myIntentFilter5.addAction("NOTIFICATION_RECEIVE_SAFE_KEY_FROM_DEVICE");
				registerAppReceiver(myIntentFilter5); 
				
				IntentFilter myIntentFilter4 = new IntentFilter(); 
				myIntentFilter4.addAction("NOTIFICATION_DID_GET_MACHINE_INFO_SUCCESS");
				registerAppReceiver(myIntentFilter4);
				
				IntentFilter myIntentFilter6 = new IntentFilter(); 
				myIntentFilter6.addAction("NOTIFICATION_DID_RESTART_WORKOUT");
				registerAppReceiver(myIntentFilter6); 
				
				IntentFilter myIntentFilter7 = new IntentFilter(); 
				myIntentFilter7.addAction("NOTIFICATION_DID_STOP_WORKOUT");
				registerAppReceiver(myIntentFilter7); 
			}
			else{
				unregisterReceiver(receiver);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void registerAppReceiver(IntentFilter filter) {
		// From API 33 the receiver is registered as not exported, so it gets only broadcasts from
		// this app and the system. Older versions use the overload without flags.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Each action is matched by exact string, so the sender's action names must match
			// these literally.
			if(action.equals("NOTIFICATION_DIDCONNECT")){
				showBluetoothView(false);
			}else if(action.equals("NOTIFICATION_DID_GET_USER")){
				initStrings();
			}else if (action.equals("NOTIFICATION_RECEIVE_START_RUNNING_ACTIVITY")){
				Intent intent1 = new Intent(AppsModeChooseActivity.this, AppsRunningActivity.class);
				startActivity(intent1);
			}else if (action.equals("NOTIFICATION_RECEIVE_SAFE_KEY_FROM_DEVICE")){
				// Safety key state 1 saves the session with no loading dialog and with reload, but
				// only when the runner is not running.
				int state = intent.getIntExtra("Extra_Key_SafetyKey_State", 0);
				if(state == 1){
					if(!AppsRunner.getInstance(getApplicationContext()).isInRunning){
						saveSession(false, true);
					}
				}
			}else if (action.equals("NOTIFICATION_DID_GET_MACHINE_INFO_SUCCESS")){
				// resumeUI rereads mode and machine type, reloading control data if the machine
				// type changed.
				resumeUI();
            }else if(action.equals("NOTIFICATION_DID_RESTART_WORKOUT")){
            	// Acts only when the runner is not running and is paused. The paused mode is
            	// restored as the current run mode before the running screen opens, so that screen
            	// gets the paused mode rather than the one selected here.
            	if(!AppsRunner.getInstance(getApplicationContext()).isInRunning){
            		if(AppsRunner.getInstance(getApplicationContext()).isPauseRun()){
            			int previousMode = AppsRunner.getInstance(getApplicationContext()).pauseRunMode;
            			AppsRunner.getInstance(getApplicationContext()).setCurrentRunMode(getApplicationContext(), previousMode );
            			
            			Intent intent2 = new Intent(AppsModeChooseActivity.this, AppsRunningActivity.class);
        				startActivity(intent2);
        			}
            	}
            }else if(action.equals("NOTIFICATION_DID_STOP_WORKOUT")){
            	AppsLog.e("ModeChoose receive stop", "==NOTIFICATION_DID_STOP_WORKOUT : " + AppsRunner.getInstance(getApplicationContext()).isPauseRun() + "  " + AppsRunner.getInstance(getApplicationContext()).isInRunning + "==");
            	// A stop while paused and not running saves the session and then opens history
            	// through saveSession2.
            	if(AppsRunner.getInstance(getApplicationContext()).isPauseRun() && !AppsRunner.getInstance(getApplicationContext()).isInRunning){
            		saveSession2();
            	}
            }
		}
	};
	
	
	public void saveSession(final boolean show, final boolean reload){
		// show controls both the loading dialog and the reply code; reload adds the runner's stop
		// call after saving, on the worker thread.
		if (show) {
			showLoading(AppsModeChooseActivity.this, getResources().getString(R.string.STR_ALERT_TIP_SAVE_SESSION), false);
		}
		
			Date date = new Date();
			// The time is kept in saveDate, which the worker thread and sessionHandler2 read.
			saveDate = date;
			
			new Thread() {
				@Override
				public void run() {
					AppsRunner.getInstance(getApplicationContext()).saveSession(getApplicationContext(), saveDate);
					if(reload){
						AppsRunner.getInstance(getApplicationContext()).justStopRunAndStopWorkoutSuccess2();
					}
					
					Message msg = new Message();
					msg.what = show ? 1 : 0;
					// The result goes back through a Handler created on the main thread, so clear
					// and stopLoading run on the UI thread rather than the worker.
					sessionHandler.sendMessage(msg);
				}
			}.start();
	}
	
	final Handler sessionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
	           // The runner is cleared after every save, with or without a dialog. The dialog is
	           // stopped only for code 1, the case where saveSession showed it.
	           AppsRunner.getInstance(getApplicationContext()).clear();
	           if(msg.what == 1){
	        	   stopLoading();
	           }
	    }
	};
	
	private Date saveDate = null;
	
	public void saveSession2(){
		// Unlike saveSession, this path always shows the dialog, does not call the reload step,
		// and ends on the history screen instead of clearing the runner.
		AppsLog.e("===saveSession2===", "==saveSession2==");
		
			// The dialog is shown on the context AppsRunner holds as main context, which this
			// activity sets to itself in onCreate and onResume.
			showLoading(AppsRunner.getInstance(this).getMainContext(), getResources().getString(R.string.STR_ALERT_TIP_SAVE_SESSION), false);
			
			Date date = new Date();
			saveDate = date;
			
			new Thread() {
				@Override
				public void run() {
					AppsLog.e("===saveSession2===", "==new thread==");
					AppsRunner.getInstance(getApplicationContext()).saveSession(getApplicationContext(), saveDate);
					
					Message msg = new Message();
					msg.what = 2;
					sessionHandler2.sendMessage(msg);
				}
			}.start();
	}
	
	final Handler sessionHandler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// After the save, history is opened with a flag and the save time formatted as
			// yyyy-MM-dd HH:mm:ss, both in extras.
			if(msg.what == 2){
				AppsLog.e("===saveSession2===", "==stop loading==");
				stopLoading();
				
				Intent intent2 = new Intent(AppsModeChooseActivity.this, AppsHistoryActivity.class);
				
				intent2.putExtra("Extra_Key_fromRunning", true);
				intent2.putExtra("Extra_Key_fromRunningDate", AppsDateUtil.getStringFromDate(saveDate, "yyyy-MM-dd HH:mm:ss"));
				
				startActivity(intent2);
				AppsLog.e("===saveSession2===", "==start activity==");
			}
	    }
	};
	
	@Override
    public void onBackPressed() {
        // Back does not call super, so it never finishes the activity by itself; it removes the
        // pending device-list message and asks first.
        handler.removeMessages(111);
		
		try {
			CustomDialog.Builder builder = new CustomDialog.Builder(AppsModeChooseActivity.this);
			builder.setTitle(R.string.prompt);
			builder.setMessage(R.string.STR_EXIT);
			builder.setPositiveButton(getResources().getString(R.string.STR_ALERT_TIP_CONFIRM),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// On confirm, log capture is stopped before exit ends the process.
							LogcatFileManager.getInstance().stopLogcatManager();
							exit();
						}
					});
			builder.setNegativeButton(getResources().getString(R.string.STR_ALERT_TIP_CANCEL),
					new android.content.DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
    }

    // call when user click yes above
    public void exit() {
        // finish runs first, then the process is killed; System.exit runs only if the process is
        // still alive after killProcess.
        finish();
        try {
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception ex) {

        }
        try {
            System.exit(0);
        } catch (Exception ex) {

        }
    }
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN is acted on, and every event returns true. A consumed event skips the
		// view's own onTouchEvent and click handling, so all actions here happen on finger down.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// The home button only hides the no-Bluetooth panel and cancels its pending message.
			if(v == homeButton){
				showBluetoothView(false);
			}else if(v == modeButton1 || v == modeButton2 || v == modeButton3 || v == modeButton4 || v == modeButton5 || v == modeButton6){
				currentClickMode = getCurrentClickMode(v);
				// A positive result means switching modes needs the session stopped first; 2
				// selects the STOP_RUN3 text and any other positive value selects STOP_RUN.
				int shouldStop = AppsRunner.getInstance(AppsModeChooseActivity.this).shouldStopWhenChangeRunMode(currentClickMode);
				AppsLog.e("-----切换了模式-----", shouldStop + " |");
				if(shouldStop > 0){
					CustomDialog.Builder builder = new CustomDialog.Builder(AppsModeChooseActivity.this);
					builder.setTitle(R.string.prompt);
					
					String tip = getResources().getString(shouldStop==2 ? R.string.STR_ALERT_TIP_STOP_RUN3 : R.string.STR_ALERT_TIP_STOP_RUN);
					
					builder.setMessage(tip);
					builder.setPositiveButton(getResources().getString(R.string.STR_ALERT_TIP_CONFIRM),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// On confirm, the session is saved with a dialog and without
									// reload, then the clicked mode is applied and the screen
									// redrawn.
									saveSession(true, false);
									setMode(currentClickMode);
									initStrings();
									initImages();
									initButtons();
								}
							});
					builder.setNegativeButton(getResources().getString(R.string.STR_ALERT_TIP_CANCEL),
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
					
					// Returning here leaves the mode unchanged until the dialog is confirmed, and
					// skips the connection checks below.
					return true;
				}
			}
			
			
			if(v == englishLayout){
				// Language indexes 0, 1 and 2 are used for English, French and Spanish; only the
				// text is redrawn, since images and buttons do not depend on language.
				AppsLanguageManager.getInstance().setLanguage(this, 0);
				initStrings();
			}
			else if(v == frenchLayout){
				AppsLanguageManager.getInstance().setLanguage(this, 1);
				initStrings();
			}
			else if(v == spanishLayout){
				AppsLanguageManager.getInstance().setLanguage(this, 2);
				initStrings();
			}
			else if (v == modeButton1) {
				currentMode = 0;
				currentModeImageViewId = R.drawable.icon1;
				currentModeTextStringId = R.string.STR_MANUAL;
				
				boolean isEP = AppsRunner.getInstance(this).isEP(this);
				if(isEP)
					currentModeDescTextStringId = R.string.STR_MANUAL_DESC_EP;
				else
					currentModeDescTextStringId = R.string.STR_MANUAL_DESC;
				
				AppsRunner.getInstance(this).setCurrentRunMode(this, 0);
			} else if (v == modeButton2) {
				currentMode = 1;
				currentModeImageViewId = R.drawable.icon2;
				currentModeTextStringId = R.string.STR_FAT_BURN;
				
				boolean isEP = AppsRunner.getInstance(this).isEP(this);
				if(isEP)
					currentModeDescTextStringId = R.string.STR_FAT_BURN_DESC_EP;
				else
					currentModeDescTextStringId = R.string.STR_FAT_BURN_DESC;
				
				AppsRunner.getInstance(this).setCurrentRunMode(this, 1);
			} else if (v == modeButton3) {
				currentMode = 2;
				currentModeImageViewId = R.drawable.icon3;
				currentModeTextStringId = R.string.STR_HILL_CLIMB;
				
				boolean isEP = AppsRunner.getInstance(this).isEP(this);
				if(isEP)
					currentModeDescTextStringId = R.string.STR_HILL_CLIMB_DESC_EP;
				else
					currentModeDescTextStringId = R.string.STR_HILL_CLIMB_DESC;
				
				AppsRunner.getInstance(this).setCurrentRunMode(this, 2);
			} else if (v == modeButton4) {
				currentMode = 3;
				currentModeImageViewId = R.drawable.icon4;
				currentModeTextStringId = R.string.STR_5km;
				
				boolean isEP = AppsRunner.getInstance(this).isEP(this);
				if(isEP)
					currentModeDescTextStringId = R.string.STR_5km_DESC_EP;
				else
					currentModeDescTextStringId = R.string.STR_5km_DESC;
				
				AppsRunner.getInstance(this).setCurrentRunMode(this, 3);
			} else if (v == modeButton5) {
				currentMode = 4;
				currentModeImageViewId = R.drawable.icon5;
				currentModeTextStringId = R.string.STR_FIT_TEST;
				
				boolean isEP = AppsRunner.getInstance(this).isEP(this);
				if(isEP)
					currentModeDescTextStringId = R.string.STR_FIT_TEST_DESC_EP;
				else
					currentModeDescTextStringId = R.string.STR_FIT_TEST_DESC;
				
				AppsRunner.getInstance(this).setCurrentRunMode(this, 4);
			} 
			else if (v == modeButton6) {
				currentMode = 5;
				currentModeImageViewId = R.drawable.icon6;
				currentModeTextStringId = R.string.STR_HEART_RATE2;
				currentModeDescTextStringId = R.string.STR_HEART_RATE_DESC;
				
				AppsRunner.getInstance(this).setCurrentRunMode(this, 5);
			}
			else if(v == modeButton7){
				// The pressed image stays because the final redraw skips buttons 7 and 8; resumeUI
				// restores the selector when this screen returns.
				modeButton7.setBackgroundResource(R.drawable.function_7_2);
				Intent intent = new Intent(AppsModeChooseActivity.this, AppsUserActivity.class);
				startActivity(intent);
			}
			else if(v == modeButton8){
				modeButton8.setBackgroundResource(R.drawable.function_8_2);
				Intent intent = new Intent(AppsModeChooseActivity.this, AppsHistoryActivity.class);
				startActivity(intent);
			}
			else if(v == testConnectButton){
				// Sends the connect action to this app, which this activity's receiver turns into
				// hiding the no-Bluetooth panel.
				Intent intent = new Intent();
				intent.setAction("NOTIFICATION_DIDCONNECT");
				getApplicationContext().sendBroadcast(intent);
			}
			else if(v == testStartLayout){
				Toast.makeText(getApplicationContext(), "START FROM DEVICE", Toast.LENGTH_SHORT).show();
				
				// Simulates a start from the device by giving the application a status whose head
				// tag is the STARTED value.
				WorkDataStatus workoutStatus = new WorkDataStatus();
				workoutStatus.setHeadTag(WorkDataStatus.BLE_WORK_STATUS.BLE_WORK_STATUS_STARTED.getInt());
				
				AppsApplication rca = (AppsApplication) this.getApplication();
				rca.didGetWorkoutDataStatus(workoutStatus);
			}
			
			// Mode buttons that passed the checks above also reach the connection checks, so a new
			// mode is already stored in the runner before the panel can appear.
			if (v == modeButton1 || v == modeButton2 || v == modeButton3 || v == modeButton4 || v == modeButton5 || v == modeButton6 || v == startButton) {
				if (v == startButton) {
					// With Bluetooth off, start shows an alert and goes no further.
					boolean isBluetoothOpened = AppsRunnerConnector.getInstance(getApplicationContext()).isBluetoothOpened();
					if (!isBluetoothOpened) {
						showAlert(getResources().getString(R.string.STR_ALERT_TIP_NOT_OPEN_BLUETOOTH));
						return true;
					}else{
						String previous = (String)AppsLocalConfig.readConfig(this, "PREVIOUS_CONNECTED_DEVICE", "", 5);
						AppsLog.e("==按了开始==", previous + " ||");
						// No previously connected device is stored, so start opens the device list
						// straight away.
						if(AppsCommonUtil.stringIsEmpty(previous)){
							AppsLog.e("==之前没连接过设备==", "==跳到设备列表去==");
							Intent intent = new Intent(this, AppsDeviceListActivity.class);
							startActivity(intent);
							return true;
						}else{
							AppsLog.e("==之前有连接过设备==", "====");
						}
					}
				}
				
				boolean dontRememberAnyDevice = AppsRunnerConnector.getInstance(this).dontRememberAnyDevice();
				// When not connected and no device is remembered, the panel is shown with its
				// ten-second fallback to the device list.
				if (!AppsRunnerConnector.getInstance(this).isConnected() && dontRememberAnyDevice) {
					showBluetoothView(true);
					return true;
				}
				
				// A start that passes every check opens the device list.
				if (v == startButton) {
					Intent intent = new Intent(this, AppsDeviceListActivity.class);
					startActivity(intent);
				}
			}
			
			// The user and history buttons are left out of the redraw, because initButtons would
			// reset their pressed images.
			if (v != modeButton7 && v != modeButton8) {
				initStrings();
				initImages();
				initButtons();
			}
		}
		
		return true;
	}
	
	/**
	 * Builds a manual-mode setting and broadcasts a workout start.
	 */
	public void testStartFromDevice(){
		AppsRunnerSetting setting = newRunSetting(this);
		
		AppsRunner.getInstance(this).setCurrentRunMode(this, 0);
		AppsRunner.getInstance(this).setSetting(setting);
		
		Intent intent = new Intent();
		intent.setAction("NOTIFICATION_DID_START_WORKOUT");
		getApplicationContext().sendBroadcast(intent);
		
		Intent intent2 = new Intent();
		// This second broadcast reaches this activity's own receiver, which opens
		// AppsRunningActivity.
		intent2.setAction("NOTIFICATION_RECEIVE_START_RUNNING_ACTIVITY");
		getApplicationContext().sendBroadcast(intent2);
	}
	
	/**
	 * The setting of a run on the current machine type, with the meters' limits and steps and the
	 * current user's data. extraTime is 0, so the time becomes 99 * 60 = 5940 and playMode is 1.
	 */
	public static AppsRunnerSetting newRunSetting(Context context){
		boolean isEP = AppsRunner.getInstance(context).isEP(context);
		boolean isEP799 = AppsRunner.getInstance(context).isEP799(context);
		
		AppsRunnerSetting setting = new AppsRunnerSetting();
		
		int extraTime = 0;
		
		if(extraTime == 0){
			extraTime = 99 * 60;
			setting.playMode = 1;
		}
		else{
			setting.playMode = 0;
		}
		
		setting.time = extraTime;
		
		// Maximum speed and its drawn gap count come from the runner for the current machine type.
		float maxSpeed = AppsRunner.getInstance(context).getMaxSpeedByMachineType();
		float maxSpeedDraw = AppsRunner.getInstance(context).getMaxSpeedGapCount();
		// Incline defaults here hold when isEP: range 0 to 100, drawn up to 120, step 5. Otherwise
		// they are replaced below by a 0 to 12 range with step 0.5.
		float maxIncline = 100, maxInclineDraw = 120, defaultIncline = 0, incline = 1,incrementInclineValue = 5;
		float defaultSpeed = 0.5f, speed = 1.0f,incrementSpeedValue = 0.1f;
		// Resistance tops out at 10, drawn to 15, when isEP799, and at 20 with 20 drawn otherwise;
		// start and default resistance are 1.
		float resistance = 1.0f, maxResistance = isEP799? 10 : 20, maxResistanceDraw = isEP799? 15 : 20, defaultResistance = 1;
		
		if(!isEP){
			maxIncline = 12;
			maxInclineDraw = 12;
			defaultIncline = 0;
			incrementInclineValue = 0.5f;
		}
		
		setting.maxIncline = maxIncline;
		setting.maxInclineDraw = maxInclineDraw;
		setting.defaultIncline = defaultIncline;
		setting.incline = incline;
		setting.incrementInclineValue = incrementInclineValue;
		
		setting.maxSpeed = maxSpeed;
		setting.maxSpeedDraw = maxSpeedDraw;
		setting.defaultSpeed = defaultSpeed;
		setting.speed = speed;
		setting.incrementSpeedValue = incrementSpeedValue;
		
		setting.resistance = resistance;
		setting.maxResistance = maxResistance;
		setting.maxResistanceDraw = maxResistanceDraw;
		setting.defaultResistance = defaultResistance;
		
		// Age, weight and gender of the current user are copied from the runner into the setting.
		setting.age = AppsRunner.getInstance(context).getCurrentUserAge();
		setting.weight = AppsRunner.getInstance(context).getCurrentUserWeight();
		setting.gender = AppsRunner.getInstance(context).getCurrentUserGender();
		
		return setting;
	}
	
	public void setMode(int mode){
		// Maps 0 to 5 to header ids and writes the mode back to the runner. Any other value
		// changes nothing, leaving the previous ids and stored mode. Mode 5 has one description
		// whatever the machine type.
		boolean isEP = AppsRunner.getInstance(this).isEP(this);
		
		if(mode == 0){
			currentMode = 0;
			currentModeImageViewId = R.drawable.icon1;
			currentModeTextStringId = R.string.STR_MANUAL;
			
			if(isEP)
				currentModeDescTextStringId = R.string.STR_MANUAL_DESC_EP;
			else
				currentModeDescTextStringId = R.string.STR_MANUAL_DESC;
			
			AppsRunner.getInstance(this).setCurrentRunMode(this, 0);
		} else if (mode == 1) {
			currentMode = 1;
			currentModeImageViewId = R.drawable.icon2;
			currentModeTextStringId = R.string.STR_FAT_BURN;
			
			if(isEP)
				currentModeDescTextStringId = R.string.STR_FAT_BURN_DESC_EP;
			else
				currentModeDescTextStringId = R.string.STR_FAT_BURN_DESC;
			
			AppsRunner.getInstance(this).setCurrentRunMode(this, 1);
		} else if (mode == 2) {
			currentMode = 2;
			currentModeImageViewId = R.drawable.icon3;
			currentModeTextStringId = R.string.STR_HILL_CLIMB;
			
			if(isEP)
				currentModeDescTextStringId = R.string.STR_HILL_CLIMB_DESC_EP;
			else
				currentModeDescTextStringId = R.string.STR_HILL_CLIMB_DESC;
			
			AppsRunner.getInstance(this).setCurrentRunMode(this, 2);
		} else if (mode == 3) {
			currentMode = 3;
			currentModeImageViewId = R.drawable.icon4;
			currentModeTextStringId = R.string.STR_5km;
			
			if(isEP)
				currentModeDescTextStringId = R.string.STR_5km_DESC_EP;
			else
				currentModeDescTextStringId = R.string.STR_5km_DESC;
			
			AppsRunner.getInstance(this).setCurrentRunMode(this, 3);
		} else if (mode == 4) {
			currentMode = 4;
			currentModeImageViewId = R.drawable.icon5;
			currentModeTextStringId = R.string.STR_FIT_TEST;
			
			if(isEP)
				currentModeDescTextStringId = R.string.STR_FIT_TEST_DESC_EP;
			else
				currentModeDescTextStringId = R.string.STR_FIT_TEST_DESC;
			
			AppsRunner.getInstance(this).setCurrentRunMode(this, 4);
		}
		else if (mode == 5) {
			currentMode = 5;
			currentModeImageViewId = R.drawable.icon6;
			currentModeTextStringId = R.string.STR_HEART_RATE2;
			currentModeDescTextStringId = R.string.STR_HEART_RATE_DESC;
			
			AppsRunner.getInstance(this).setCurrentRunMode(this, 5);
		}
	}
	
}
