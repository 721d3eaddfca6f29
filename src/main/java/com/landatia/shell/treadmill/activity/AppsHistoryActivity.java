/*
 * Shows the current user's workout totals for an inclusive date range whose ends are held as
 * "yyyy-MM-dd" strings. It opens on today, or on the day of the run it was opened from, with both
 * ends set to that day. Either date button opens a picker that replaces one end, and showTotals
 * then rereads every figure from RecordDao. The chart shows only when the screen is opened from a
 * run.
 */
package com.landatia.shell.treadmill.activity;

import java.util.Calendar;
import java.util.Date;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import apps.activity.base.AppsPredoActivity;
import apps.database.RecordDao;
import apps.database.UserDao;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsDateUtil;
import apps.utility.AppsUIFactory;

import com.landatia.shell.treadmill.AppsRunner;
import com.landatia.shell.treadmill.R;
import com.landatia.shell.treadmill.views.AppsRunningDisplayView;

/**
 * The current user's totals for a date range; after a run it opens on that run's day and shows
 * its chart.
 */
public class AppsHistoryActivity extends AppsPredoActivity implements View.OnClickListener {

	/**
	 * The day format used for the range strings, the buttons and the picker; a range end stores no
	 * time of day.
	 */
	private static final String DAY = "yyyy-MM-dd";

	private Button startDateButton;
	private Button endDateButton;
	private View homeButton;
	private String startDate;
	private String endDate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history, R.layout.activity_history_galaxytab10);

		startDateButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.startDateButton, this);
		endDateButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.endDateButton, this);
		homeButton = AppsUIFactory.defaultFactory().findButtonById(this, R.id.homeButton, this);
		((TextView) findViewById(R.id.homeTextView)).setText(R.string.STR_HOME);

		// Set by the caller after a run, together with the run's start time in "yyyy-MM-dd
		// HH:mm:ss" form.
		boolean fromRunning = getIntent().getBooleanExtra("Extra_Key_fromRunning", false);
		Date day = new Date();
		if (fromRunning) {
			day = AppsDateUtil.getDateFromString(getIntent().getStringExtra("Extra_Key_fromRunningDate"), "yyyy-MM-dd HH:mm:ss");
		}
		// Formatting with DAY drops the time, so "2020-05-01 18:30:00" becomes the range
		// "2020-05-01" to "2020-05-01".
		startDate = AppsDateUtil.getStringFromDate(day, DAY);
		endDate = startDate;

		AppsRunningDisplayView chart = (AppsRunningDisplayView) findViewById(R.id.runningDisplayView);
		// Puts the chart in history mode before it is shown.
		chart.setIsHistory(true);
		chart.setVisibility(fromRunning ? View.VISIBLE : View.GONE);
		showTotals();
	}

	/** Shows RecordDao's figures for the current user and range, distance in the user's unit. */
	private void showTotals() {
		startDateButton.setText(startDate);
		endDateButton.setText(endDate);
		// Read on every call, so a user change between picks is reflected.
		int user = AppsRunner.getInstance(this).getCurrentUserId(this);
		// the records' distance flag: 1 sums km, otherwise miles (user unit 1 is US)
		int unit = UserDao.getDao().getCurrentUserUnit(this, user) == 1 ? 0 : 1;
		String distanceUnit = getResources().getString(unit == 1 ? R.string.STR_KM : R.string.STR_MILES);
		RecordDao dao = RecordDao.getDao();
		int seconds = dao.getTotalTimeByDate(this, startDate, endDate, user);
		// Hours are not wrapped: 3725 seconds gives 3725/3600 = 1, 3725/60 % 60 = 2 and 3725 % 60
		// = 5, shown as "01:02:05", and 90000 seconds shows as "25:00:00".
		text(R.id.timeTextView, String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
		// The same unit flag sets both the stored distance that is summed and the label, so the
		// number and its unit agree.
		text(R.id.distanceTextView, AppsCommonUtil.toFloatByDot(dao.getTotalDistanceByDate(this, startDate, endDate, user, unit), 2) + " " + distanceUnit);
		text(R.id.caloriesTextView, dao.getTotalCaloriesByDate(this, startDate, endDate, user) + "");
		text(R.id.averageSpeedTextView, AppsCommonUtil.toFloatByDot(dao.getAverageSpeedByDate(this, startDate, endDate, user, unit), 1));
		text(R.id.minMilesTextView, AppsCommonUtil.toFloatByDot(dao.getMinMilesByDate(this, startDate, endDate, user, unit), 1));
		text(R.id.maxHeartRateTextView, dao.getMaxHeartRateByDate(this, startDate, endDate, user) + "");
		// The average heart rate is truncated, so 131.8 is shown as 131.
		text(R.id.tv_average_hr, (int) dao.getAverageHeartHRByDate(this, startDate, endDate, user) + "");
	}

	private void text(int id, String value) {
		((TextView) findViewById(id)).setText(value);
	}

	@Override
	public void onClick(View v) {
		if (v == homeButton) {
			finish();
		} else if (v == startDateButton || v == endDateButton) {
			// Captured for the listener so the picked date replaces the end that was tapped.
			final boolean start = v == startDateButton;
			// The picker opens on the date that end already holds.
			Calendar calendar = AppsDateUtil.dateToCalendar(AppsDateUtil.getDateFromString(start ? startDate : endDate, DAY));
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
					Calendar picked = Calendar.getInstance();
					// DatePicker's month is zero-based, like Calendar's, so it is passed on
					// unchanged; the time of day left in picked is dropped by the format below.
					picked.set(year, month, dayOfMonth);
					String date = AppsDateUtil.getStringFromDate(picked.getTime(), DAY);
					if (start) {
						startDate = date;
					} else {
						endDate = date;
					}
					showTotals();
				}
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
		}
	}
}
