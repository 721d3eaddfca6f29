/*
 * Manages six user slots, numbered 0 to 5 in AppsRunner and UserDao's per-index calls, and 1 to 6
 * as the id used by getUserById. Choosing a slot makes it current and asks the machine for that
 * user. The NOTIFICATION_DID_GET_USER broadcast then redraws the screen from the stored record.
 * Edit and reset write the record to UserDao first, then send it to the machine through send.
 * Weight is stored in kg and is shown, entered and sent in the user's unit, where unit 1 is US.
 */
package com.landatia.shell.treadmill.activity;

import java.util.Calendar;
import java.util.Date;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import apps.activity.base.AppsPredoActivity;
import apps.common.AppsLanguageManager;
import apps.database.UserDao;
import apps.database.entity.UserArticle;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsDateUtil;
import apps.utility.AppsUIFactory;
import apps.views.CustomDialog;

import com.landatia.sdk.ble.base.UserInfo;
import com.landatia.shell.treadmill.AppsRunner;
import com.landatia.shell.treadmill.AppsRunnerConnector;
import com.landatia.shell.treadmill.AppsRunnerFilter;
import com.landatia.shell.treadmill.R;

/**
 * The six users: choose the current one (shown as the machine reports it), edit it or reset it
 * (both sent to the machine too).
 */
public class AppsUserActivity extends AppsPredoActivity implements View.OnClickListener {

	/**
	 * Parallel to USER_TEXTS: index i in both arrays is user slot i.
	 */
	private static final int[] USER_BUTTONS = { R.id.userButton1, R.id.userButton2, R.id.userButton3, R.id.userButton4,
			R.id.userButton5, R.id.userButton6 };
	private static final int[] USER_TEXTS = { R.id.userTextView1, R.id.userTextView2, R.id.userTextView3, R.id.userTextView4,
			R.id.userTextView5, R.id.userTextView6 };

	private View editButton;
	private View resetButton;
	private View homeButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user, R.layout.activity_user_galaxytab10);
		// The buttons are not kept; onClick finds them by view id.
		for (int id : USER_BUTTONS) {
			AppsUIFactory.defaultFactory().findButtonById(this, id, this);
		}
		editButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.editButton, this);
		resetButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.resetButton, this);
		homeButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.homeButton, this);
		initStrings();
		registerAppReceiver(receiver, new IntentFilter("NOTIFICATION_DID_GET_USER"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/** The machine's record of the chosen user is stored: show it. */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			initStrings();
		}
	};

	/** A stored name, shown in the current language when it names a string resource. */
	private String displayName(String nickname) {
		// Drops the space in "USER " before looking up a string resource, so "USER 1" is looked up
		// as "USER1"; when no resource matches, the id is 0 and the stored name is shown as is.
		int resID = AppsCommonUtil.getResourceIDByName(this, "string", nickname.replace("USER ", "USER"));
		return resID == 0 ? nickname : getResources().getString(resID);
	}

	private int currentUser() {
		return AppsRunner.getInstance(this).getCurrentUserId(this);
	}

	@Override
	public void initStrings() {
		// A zero-based slot; getUserById below needs it plus one.
		int current = currentUser();
		for (int i = 0; i < USER_TEXTS.length; i++) {
			((TextView) findViewById(USER_TEXTS[i])).setText(displayName(UserDao.getDao().getCurrentUserName(this, i)));
			// The current slot gets the other background, so exactly one button is marked.
			findViewById(USER_BUTTONS[i]).setBackgroundResource(i == current ? R.drawable.function_7_2 : R.drawable.function_7);
		}
		// Some details come from this record and the age from the per-index call, so the index and
		// the id must name the same user.
		UserArticle user = UserDao.getDao().getUserById(this, current + 1);
		((TextView) findViewById(R.id.userNameTextView)).setText(displayName(user.getNickname()));
		((TextView) findViewById(R.id.ageTextView)).setText(getString(R.string.STR_AGE) + ": " + UserDao.getDao().getCurrentUserAge(this, current));
		((TextView) findViewById(R.id.weightTextView)).setText(getString(R.string.STR_WEIGHT) + ": " + shownWeight(user));
		((TextView) findViewById(R.id.genderTextView)).setText(user.getGender() == 1 ? R.string.STR_FEMALE : R.string.STR_MALE);
		((TextView) findViewById(R.id.editTextView)).setText(R.string.STR_EDIT);
		((TextView) findViewById(R.id.homeTextView)).setText(R.string.STR_HOME);
	}

	/** The stored weight (kg) in the user's unit. */
	private static int shownWeight(UserArticle user) {
		int kg = AppsCommonUtil.objToInt(user.getWeight(), 0);
		return user.getUnit() == 1 ? AppsRunnerFilter.changeWeightFromMetricToUS(kg) : kg;
	}

	@Override
	public void onClick(View v) {
		if (v == homeButton) {
			finish();
		} else if (v == editButton) {
			edit();
		} else if (v == resetButton) {
			askToReset();
		} else {
			for (int i = 0; i < USER_BUTTONS.length; i++) {
				// The scan does not stop at a match; with distinct ids only one slot matches.
				if (v.getId() == USER_BUTTONS[i]) {
					choose(i);
				}
			}
		}
	}

	private void choose(int index) {
		AppsRunner runner = AppsRunner.getInstance(this);
		// The user can't change while a run is active or paused, because the run belongs to the
		// current user.
		if (runner.isInRunning || runner.isPauseRun()) {
			showAlert(getString(R.string.STR_STOP_PROGRAM_BEFORE_CHANGE_USER));
			return;
		}
		runner.setCurrentUserId(this, index);
		// The machine's answer comes back as the broadcast that redraws the screen; the redraw
		// below shows the new selection first.
		AppsRunnerConnector.getInstance(this).getUserInfo();
		initStrings();
	}

	private void askToReset() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.STR_DELETE_USER);
		builder.setMessage(R.string.STR_DELETE_USER_MSG);
		builder.setPositiveButton(getString(R.string.STR_ALERT_TIP_CONFIRM), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The record is read again after the reset so the values sent are the reset ones.
				UserDao.getDao().resetUserInfo(AppsUserActivity.this, currentUser());
				UserArticle user = UserDao.getDao().getUserById(AppsUserActivity.this, currentUser() + 1);
				send(user, shownWeight(user));
				initStrings();
			}
		});
		builder.setNegativeButton(getString(R.string.STR_ALERT_TIP_CANCEL), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/** The edit dialog: name, birthday, weight, gender and unit of the current user. */
	private void edit() {
		// Loaded once when the dialog opens; the edits reach this object only when Save is
		// pressed, so Cancel leaves the record unchanged.
		final UserArticle user = UserDao.getDao().getUserById(this, currentUser() + 1);
		final Dialog dialog = new Dialog(this, R.style.mystyle);
		dialog.setContentView(R.layout.activity_user_edit);
		final EditText name = (EditText) dialog.findViewById(R.id.userNameTextView);
		final EditText weight = (EditText) dialog.findViewById(R.id.weightTextView);
		final TextView birthday = (TextView) dialog.findViewById(R.id.birthdayTextView);
		final TextView[] choices = { (TextView) dialog.findViewById(R.id.genderTextView1), (TextView) dialog.findViewById(R.id.genderTextView2),
				(Button) dialog.findViewById(R.id.unitButton1), (Button) dialog.findViewById(R.id.unitButton2) };
		// One-element arrays let the anonymous listeners below change the pending gender and unit.
		final int[] gender = { user.getGender() };
		final int[] unit = { user.getUnit() };
		name.setText(displayName(user.getNickname()));
		weight.setText(shownWeight(user) + "");
		birthday.setText(user.getBirthday());
		choices[0].setText(R.string.STR_MALE);
		choices[1].setText(R.string.STR_FEMALE);
		choices[2].setText(R.string.STR_UNIT_METRIC);
		choices[3].setText(R.string.STR_UNIT_US);
		((TextView) dialog.findViewById(R.id.saveTextView)).setText(R.string.STR_SAVE);
		final Runnable mark = new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < choices.length; i++) {
					// The first two views mark the gender and the last two the unit, so unit 1
					// selects the fourth view, the US button.
					choices[i].setSelected(i < 2 ? gender[0] == i : unit[0] == i - 2);
				}
			}
		};
		mark.run();
		View.OnClickListener choose = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == choices[0] || v == choices[1]) {
					// The first choice sets gender 0 and the second sets 1, which initStrings
					// shows as female.
					gender[0] = v == choices[0] ? 0 : 1;
				} else {
					unit[0] = v == choices[2] ? 0 : 1;
				}
				mark.run();
			}
		};
		for (TextView choice : choices) {
			choice.setOnClickListener(choose);
		}
		birthday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog shows and edits the birthday in the "yyyy/MM/dd" form that send also
				// parses.
				Calendar c = AppsDateUtil.dateToCalendar(AppsDateUtil.getDateFromString(birthday.getText().toString(), "yyyy/MM/dd"));
				new DatePickerDialog(AppsUserActivity.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						Calendar picked = Calendar.getInstance();
						picked.set(year, month, day);
						birthday.setText(AppsDateUtil.getStringFromDate(picked.getTime(), "yyyy/MM/dd"));
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		dialog.findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String newName = name.getText().toString().trim();
				String newWeight = weight.getText().toString().trim();
				if (AppsCommonUtil.stringIsEmpty(newName)) {
					showAlert(getString(R.string.STR_INPUT_USR_NAME));
					return;
				}
				if (AppsCommonUtil.stringIsEmpty(newWeight)) {
					showAlert(getString(R.string.STR_INPUT_USR_WEIGHT));
					return;
				}
				// The weight as typed, in the unit chosen in the dialog; text that is not a number
				// becomes 0.
				int shown = AppsCommonUtil.objToInt(newWeight, 0);
				user.setNickname(newName);
				user.setBirthday(birthday.getText().toString());
				// Stored in kg: a US weight is converted, a metric one is kept as typed.
				user.setWeight((unit[0] == 1 ? AppsRunnerFilter.changeWeightFromUSToMetric(shown) : shown) + "");
				user.setGender(gender[0]);
				user.setUnit(unit[0]);
				user.setModifyflag(1);
				UserDao.getDao().saveOrUpdateUser(AppsUserActivity.this, user);
				// The weight is sent as typed, in the unit just saved.
				send(user, shown);
				dialog.dismiss();
				initStrings();
			}
		});
		dialog.show();
	}

	/** Sends the user's record to the machine, the weight in the user's unit. */
	private void send(UserArticle user, int shownWeight) {
		// The record's id is one more than its slot, so the slot is recovered here.
		int index = user.getId() - 1;
		Date birth = AppsDateUtil.getDateFromString(user.getBirthday(), "yyyy/MM/dd");
		Calendar c = AppsDateUtil.dateToCalendar(birth);
		// The weight is sent times ten, so 150 goes out as 1500, and the month plus one, because
		// Calendar months start at zero.
		AppsRunnerConnector.getInstance(this).setUserData(new UserInfo(index, "", "0000", user.getGender(), shownWeight * 10,
				UserDao.getDao().getCurrentUserAge(this, index), c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH), AppsLanguageManager.getInstance().getLanguageId(this), user.getUnit(),
				user.getNickname(), 1, 0));
	}
}
