/*
 * Draws a vertical ruler for picking a number: a column of value labels with the largest at the
 * top, and a thin marker image lifted from the bottom by padding in proportion to the current
 * value. Callers fill the public range fields and then call renderUI, which sizes the layers and
 * builds the labels. After that, add, minus, setValue and valueDidChanged change the value,
 * recompute currentIndex, move the marker through drawSlider and report to the listener. add and
 * minus start a two-second lock during which setValue drops its input, so outside updates cannot
 * undo a step the user just made.
 */
package com.landatia.shell.treadmill.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.common.gesture.MoveGesture;
import apps.common.gesture.MoveGestureListener;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsPxUtil;

import com.landatia.shell.treadmill.AppsRunner;
import com.landatia.shell.treadmill.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 测量显示列表视图
 */
@SuppressLint("NewApi")
public class AppsISMeterRulerView extends RelativeLayout implements MoveGestureListener {

	private Context context;
	/**
	 * Receives the value after renderUI, add, minus, valueDidChanged, and setValue when it is not
	 * locked.
	 */
	public AppsISMeterRulerViewListener listener;
	private LinearLayout meterLayout;
	private LinearLayout sliderContainerLayout;
	private LinearLayout bgLayout;
	private ImageView trackImageView;
	private MoveGesture moveGesture;

	private GestureDetector moveGestureDetector;

	/**
	 * Number of increments in one ruler row; resetTrackPosition divides currentIndex by it. In
	 * AppsISMeterView's incline preset, max 100 over 10 rows gives rows of 10 and steps of 5, so
	 * factor is 2.
	 */
	public float factor = 1;
	/**
	 * Only 1 selects the speed text-size rule in renderUI; any other value uses the EP999 rule.
	 */
	public int type = -1; // -1：普通   1:speed

	/**
	 * Set by add and minus and cleared by the timer task two seconds later; while it is true,
	 * setValue ignores its argument.
	 */
	private boolean lockResetByOutside = false;
	public boolean isFloat = false;

	/**
	 * Current value counted in increments, for example 2.5 with increment 0.5 gives 5; it sets the
	 * marker height.
	 */
	private int currentIndex = 0;
	private List<TextView> textViews = new ArrayList<TextView>();

	final Handler lockHandler = new Handler() {
	};

	// 定时器
	private Timer timer;
	/**
	 * This first task is never scheduled; resetTimer cancels it and replaces it before add or
	 * minus schedule anything.
	 */
	private TimerTask task = new TimerTask() {
		@Override
		public void run() {
			lockResetByOutside = false;
		}
	};


	public AppsISMeterRulerView(Context context) {
		super(context);
		this.initView(context);
	}

	public AppsISMeterRulerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView(context);
	}

	public AppsISMeterRulerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initView(context);
	}

	private void initView(Context context) {
		this.context = context;

		// 滑块
		this.sliderContainerLayout = new LinearLayout(context);
		this.sliderContainerLayout.setOrientation(LinearLayout.VERTICAL);
		this.sliderContainerLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		// Height stays 0 until renderUI sets it to the row count times the row height.
		RelativeLayout.LayoutParams sliderContainerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0);
		this.addView(this.sliderContainerLayout, sliderContainerParams);

		// 滑块图片
		this.trackImageView = new ImageView(context);
		this.trackImageView.setBackgroundResource(R.drawable.label);
		LinearLayout.LayoutParams trackParams = new LinearLayout.LayoutParams(AppsPxUtil.dip2px(context, 68f), AppsPxUtil.dip2px(context, 10f));
		this.sliderContainerLayout.addView(this.trackImageView, trackParams);
		this.sliderContainerLayout.setPadding(0, 0, 0, 0);

		RelativeLayout cLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams cp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		this.addView(cLayout, cp);

		// 背景
		this.bgLayout = new LinearLayout(context);
		// Uses the same 250 dp (380 dp on the tablet) height that AppsISMeterView gives the ruler;
		// renderUI later resizes it by rows.
		RelativeLayout.LayoutParams bgParams = new RelativeLayout.LayoutParams(AppsPxUtil.dip2px(context, 25f), this.getTotalHeight());
		bgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		this.bgLayout.setBackgroundColor(Color.parseColor("#00000000"));
		cLayout.addView(this.bgLayout, bgParams);

		// 刻度

		this.meterLayout = new LinearLayout(context);
		this.meterLayout.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams meterParams = new RelativeLayout.LayoutParams(AppsPxUtil.dip2px(context, 25f), 0);
		meterParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		cLayout.addView(this.meterLayout, meterParams);

		this.moveGesture = new MoveGesture(this);
		this.moveGestureDetector = new GestureDetector(context, moveGesture);
		this.moveGestureDetector.setIsLongpressEnabled(false);
		// Every touch on the ruler goes to the detector built on MoveGesture; with long press off,
		// a held finger can still go on to scroll.
		this.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return moveGestureDetector.onTouchEvent(event);
			}
		});
	}


	/**
	 * 数值
	 */
	public double currentValue;
	public float defaultValue;
	public float limitMin; // 最小值

	public int min;
	public int max;
	public float increment; // 间隔数值

	public int n; // 尺子区间

	public double getValue() {
		return this.currentValue;
	}

	// 重新画UI
	public void renderUI() {
		// Discards the shown value and restarts from defaultValue, so the range fields must be set
		// before this call.
		this.currentValue = this.defaultValue;

		// The gesture gets max unscaled but limitMin multiplied by factor, and it is left
		// disabled.
		this.moveGesture.setMaxValue(this.max);
		this.moveGesture.setMinValue((int) (this.limitMin * this.factor));
		this.moveGesture.setValueFactor(this.factor);
		this.moveGesture.setValue(this.currentValue);
		this.moveGesture.setIsEnabled(false);

		this.currentIndex = (int) AppsCommonUtil.filterValueByDot((this.currentValue / (this.increment)), 1);
		// Row height for getN() = n + 1 rows; with 250 dp and n = 10 each row is 250/11 dp,
		// truncated to whole pixels.
		int textViewHeight = (int) (1F * this.getTotalHeight() / this.getN());

		RelativeLayout.LayoutParams bgParams = (RelativeLayout.LayoutParams) bgLayout.getLayoutParams();
		// Half a row taller than the labels, which together with the slider start half a row down.
		bgParams.height = this.getN() * textViewHeight + textViewHeight / 2;
		bgLayout.setLayoutParams(bgParams);

		RelativeLayout.LayoutParams sliderParams = (RelativeLayout.LayoutParams) sliderContainerLayout.getLayoutParams();
		sliderParams.height = this.getN() * textViewHeight;
		sliderParams.topMargin = textViewHeight / 2;
		sliderContainerLayout.setLayoutParams(sliderParams);

		RelativeLayout.LayoutParams meterParams = (RelativeLayout.LayoutParams) meterLayout.getLayoutParams();
		meterParams.height = this.getN() * textViewHeight;
		meterParams.topMargin = textViewHeight / 2;
		meterLayout.setLayoutParams(meterParams);

		LinearLayout.LayoutParams trackParams = (LinearLayout.LayoutParams) this.trackImageView.getLayoutParams();
		trackParams.height = AppsPxUtil.dip2px(this.context, 5);
		this.trackImageView.setLayoutParams(trackParams);
		resetTrackPosition();
		meterLayout.removeAllViews();

		// 设置刻度尺的每一格的显示内容
		float incrementValue = 1f * this.max / this.n;

		boolean isEP999 = AppsRunner.getInstance(this.context).isEP999(this.context);
		boolean needShowSmallTextSizeForSpeed = AppsRunner.getInstance(this.context).needShowSmallTextSizeForSpeed();
		boolean isSumsungGalaxyTab10 = AppsCommonUtil.isSumsungGalaxyTab10(this.context);

		int smallTextSize = isSumsungGalaxyTab10 ? 13 : 8;
		int bigTextSize = isSumsungGalaxyTab10 ? 17 : 12;

		// Counts down, so the first and topmost row carries the largest value.
		for (int i = this.getN(); i >0 ; i--) {

			TextView textView = new TextView(context);
			// incrementValue is max / n; the incline type 1 preset gives 100/10 = 10, so rows read
			// 100, 90 … 10 from the top, and the last row, i = 1, stays blank.
			int value = Math.round((i-1) * incrementValue);

			if (i-1 != 0) {
				// isFloat shows the exact step value to one decimal; otherwise the rounded whole
				// number is shown.
				if (this.isFloat) {
					textView.setText(AppsCommonUtil.toFloatByDot((i - 1) * incrementValue, 1));
				}
				else {
					textView.setText(AppsCommonUtil.toFloatByDot(value, 0));
				}
			}

			textView.setTextColor(context.getResources().getColor(R.color.white));
			textView.setGravity(Gravity.CENTER);
			if (this.type == 1) {
				textView.setTextSize(needShowSmallTextSizeForSpeed ? smallTextSize : bigTextSize);
			}
			else {
				textView.setTextSize(isEP999 ? smallTextSize : bigTextSize);
			}

			textView.setPadding(0, AppsPxUtil.dip2px(this.context, 2), 0, 0);

			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, textViewHeight);
			p.height = textViewHeight;
			meterLayout.addView(textView, p);
		}

		this.drawSlider();

		if (this.listener != null) {
			this.listener.appsMeterRulerDidChangeValue(this, this.currentValue);
		}
	}

	public int getTotalHeight() {
		boolean isSumsungGalaxyTab10 = AppsCommonUtil.isSumsungGalaxyTab10(this.context);
		return AppsPxUtil.dip2px(this.context, 250 + (isSumsungGalaxyTab10 ? 130 : 0));
	}

	public int getN() {
		return this.n + 1;
	}

	public void drawSlider() {
		this.resetTrackPosition();
	}

	// 重置滑动条位置
	public void resetTrackPosition() {
		// The marker lift is currentIndex / factor rows. Example: value 10 with increment 5 gives
		// index 2; with factor 2 the marker rises one row height. The container's bottom gravity
		// turns the bottom padding into that lift.
		int textViewHeight = (int) (1F * this.getTotalHeight() / this.getN());

		double trackTop = 1F * this.currentIndex * textViewHeight / (factor);

		this.sliderContainerLayout.setPadding(0, 0, 0, (int) trackTop);
	}

	// 定时器重置
	public void resetTimer() {
		// The timer and the task are both rebuilt because a cancelled Timer accepts no new tasks
		// and a TimerTask cannot be scheduled twice; reusing either would throw
		// IllegalStateException.
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}

		if (this.task != null) {
			this.task.cancel();
			this.task = null;
		}

		this.timer = new Timer();
		this.task = new TimerTask() {
			@Override
			public void run() {
				lockResetByOutside = false;
			}
		};
	}

	public void add() {
		// 锁死2秒
		this.lockResetByOutside = true;
		// Each step restarts the two-second window, so a held button keeps outside values blocked
		// until two seconds after its last step.
		this.resetTimer();
		this.timer.schedule(task, 2000);

		this.currentValue = this.currentValue + this.increment;
		// Clamped but not snapped: 9.5 plus an increment of 1 with max 10 ends at 10.
		if (this.currentValue > this.max) {
			this.currentValue = this.max;
		}

		// The gesture is handed the new value so that a later drag continues from it.
		this.moveGesture.setValue(this.currentValue);

		this.currentIndex = (int) AppsCommonUtil.filterValueByDot((this.currentValue / (this.increment)), 1);
		this.drawSlider();

		if (this.listener != null) {
			this.listener.appsMeterRulerDidChangeValue(this, this.currentValue);
		}
	}

	public void minus() {
		// 锁死2秒
		this.lockResetByOutside = true;
		this.resetTimer();
		this.timer.schedule(task, 2000);

		this.currentValue = this.currentValue - this.increment;
		// The lower bound is limitMin, not min.
		if (this.currentValue < this.limitMin) {
			this.currentValue = this.limitMin;
		}

		this.moveGesture.setValue(this.currentValue);

		this.currentIndex = (int) AppsCommonUtil.filterValueByDot((this.currentValue / (this.increment)), 1);
		this.drawSlider();

		if (this.listener != null) {
			this.listener.appsMeterRulerDidChangeValue(this, this.currentValue);
		}
	}

	public void setValue(double value) {
		if (!this.lockResetByOutside) {
			// Clamps to max first and then to limitMin; for example, 25 with max 20 becomes 20.
			this.currentValue = value;

			if (this.currentValue > this.max) {
				this.currentValue = this.max;
			}

			if (this.currentValue < this.limitMin) {
				this.currentValue = this.limitMin;
			}

			this.currentIndex = (int) AppsCommonUtil.filterValueByDot((this.currentValue / (this.increment)), 1);
			this.drawSlider();

			if (this.listener != null) {
				this.listener.appsMeterRulerDidChangeValue(this, this.currentValue);
			}
		}
	}

	public void setListener(AppsISMeterRulerViewListener listener) {
		this.listener = listener;
	}

	public interface AppsISMeterRulerViewListener {
		void appsMeterRulerDidChangeValue(AppsISMeterRulerView meterRulerView, double value);
	}

	@Override
	public void valueDidChanged(double value) {
		// Snaps down to a whole number of increments: 7.3 with increment 0.5 gives (int) 14.6 =
		// 14, so the value becomes 7.0 at index 14. There is no clamping and no lock check here.
		this.currentValue = (int) (value / this.increment) * this.increment;
		this.currentIndex = (int) (this.currentValue / this.increment);

		this.drawSlider();
		
		if (this.listener != null) {
			this.listener.appsMeterRulerDidChangeValue(this, currentValue);
		}
	}
}
