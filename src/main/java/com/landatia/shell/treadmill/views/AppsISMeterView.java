/*
 * Builds a control column around the ruler: a plus button, the ruler, a minus button and a title,
 * with a second transparent layer on top that holds larger invisible plus and minus buttons.
 * initMeterUI chooses the ruler's range from the setting and machine type and then renders it.
 * Pressing any plus or minus button steps the ruler at once and then every 250 ms through
 * touchHandler until release, and each step is reported to the listener. In fit-test mode a press
 * only reports the current value. setValue forwards outside values to the ruler, which ignores
 * them for two seconds after a step.
 */
package com.landatia.shell.treadmill.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.utility.AppsCommonUtil;
import apps.utility.AppsPxUtil;
import apps.views.AutofitTextView;

import com.landatia.shell.treadmill.AppsRunner;
import com.landatia.shell.treadmill.R;

/**
 * 测量显示视图，包括 + - 按钮和文本显示
 */
@SuppressLint("NewApi")
public class AppsISMeterView extends RelativeLayout implements View.OnTouchListener,
		AppsISMeterRulerView.AppsISMeterRulerViewListener {

	private Context context;
	/**
	 * Receives values only from button presses: each step from continueAdd and continueMinus, and
	 * the unchanged value in fit-test mode. Ruler changes from setValue are not passed on.
	 */
	public AppsISMeterViewListener listener;
	private Button addButton;
	private Button downButton;
	/**
	 * These transparent buttons cover 70 dp bands at the top and bottom of the overlay, and
	 * onTouch treats them exactly like the visible plus and minus buttons.
	 */
	private Button hiddenAddButton;
	private Button hiddenMinusButton;
	private TextView titleTextView;
	public AppsISMeterRulerView rulerView;

	// 锁
	public boolean lock = false;

	public AppsISMeterView(Context context) {
		super(context);
		this.initView(context);
	}

	public AppsISMeterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView(context);
	}

	public AppsISMeterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initView(context);
	}

	private void initView(final Context context) {
		this.context = context;

		LinearLayout parentLayout = new LinearLayout(context);
		RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		this.addView(parentLayout, parentParams);
		parentLayout.setOrientation(LinearLayout.VERTICAL);
		parentLayout.setGravity(Gravity.CENTER);
		parentLayout.setBackgroundColor(context.getResources().getColor(R.color.fullAlpha));

		// 增加符号
		this.addButton = new Button(context);
		addButton.setBackgroundResource(R.drawable.apps_button_selector_add);
		LinearLayout.LayoutParams addButtonParams = new LinearLayout.LayoutParams(AppsPxUtil.dip2px(context, 80), AppsPxUtil.dip2px(context, 35));
		parentLayout.addView(addButton, addButtonParams);

		boolean isSumsungGalaxyTab10 = AppsCommonUtil.isSumsungGalaxyTab10(this.context);

		// 显示尺
		this.rulerView = new AppsISMeterRulerView(context);
		// Height matches the ruler's getTotalHeight, so its label rows fill this slot.
		LinearLayout.LayoutParams rulerParams = new LinearLayout.LayoutParams(AppsPxUtil.dip2px(context, 80), AppsPxUtil.dip2px(context, 250 + (isSumsungGalaxyTab10 ? 130 : 0)));
		rulerParams.topMargin = AppsPxUtil.dip2px(context, 5f);
		rulerParams.bottomMargin = AppsPxUtil.dip2px(context, 5f);
		parentLayout.addView(rulerView, rulerParams);
		this.rulerView.setListener(this);

		// 减号
		this.downButton = new Button(context);
		downButton.setBackgroundResource(R.drawable.apps_button_selector_minus);
		LinearLayout.LayoutParams downButtonParams = new LinearLayout.LayoutParams(AppsPxUtil.dip2px(context, 80), AppsPxUtil.dip2px(context, 35));
		parentLayout.addView(downButton, downButtonParams);

		// 标题
		titleTextView = new AutofitTextView(context);
		this.titleTextView.setTextColor(context.getResources().getColor(R.color.white));
		this.titleTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		this.titleTextView.setTextSize(14f);
		this.titleTextView.setGravity(Gravity.CENTER);
		this.titleTextView.setSingleLine();
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(AppsPxUtil.dip2px(context, 80), LinearLayout.LayoutParams.WRAP_CONTENT);
		titleParams.topMargin = AppsPxUtil.dip2px(context, 5f);
		parentLayout.addView(this.titleTextView, titleParams);

		addButton.setOnTouchListener(this);
		downButton.setOnTouchListener(this);

		// 额外添加

		LinearLayout parentLayout2 = new LinearLayout(context);
		RelativeLayout.LayoutParams parentLayout2Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		this.addView(parentLayout2, parentLayout2Params);
		parentLayout2.setOrientation(LinearLayout.VERTICAL);
		parentLayout2.setGravity(Gravity.CENTER);
		parentLayout2.setBackgroundColor(context.getResources().getColor(R.color.fullAlpha));

		hiddenAddButton = new Button(context);
		LinearLayout.LayoutParams hiddenAddParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppsPxUtil.dip2px(context, 70));
		parentLayout2.addView(hiddenAddButton, hiddenAddParams);
		hiddenAddButton.setBackgroundDrawable(null);

		LinearLayout assistLayout = new LinearLayout(context);
		// Spacer between the two invisible buttons: 210 dp, plus 130 on the tablet, as for the
		// ruler.
		LinearLayout.LayoutParams assistParams = new LinearLayout.LayoutParams(AppsPxUtil.dip2px(context, 80), AppsPxUtil.dip2px(context, 210 + (isSumsungGalaxyTab10 ? 130 : 0)));
		parentLayout2.addView(assistLayout, assistParams);

		hiddenMinusButton = new Button(context);
		LinearLayout.LayoutParams hiddenMinusParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppsPxUtil.dip2px(context, 70));
		parentLayout2.addView(hiddenMinusButton, hiddenMinusParams);
		hiddenMinusButton.setBackgroundDrawable(null);

		// Holds no text; it only adds a title-height row at the bottom of the overlay.
		TextView assistTextView = new TextView(context);
		assistTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		assistTextView.setTextSize(14f);
		assistTextView.setGravity(Gravity.CENTER);
		assistTextView.setSingleLine();
		LinearLayout.LayoutParams assistTextParams = new LinearLayout.LayoutParams(AppsPxUtil.dip2px(context, 80), LinearLayout.LayoutParams.WRAP_CONTENT);
		parentLayout2.addView(assistTextView, assistTextParams);

		this.hiddenAddButton.setOnTouchListener(this);
		this.hiddenMinusButton.setOnTouchListener(this);

	}

	// 隐藏按键

	public void hiddenButtons(boolean hidden) {
		if (hidden) {
			// a press in progress gets no release once the listeners go, so its repeat stops here
			this.cancelAdd();
			this.cancelMinus();
			// lock is cleared here too, since no release event will arrive to clear it.
			this.lock = false;
			this.addButton.setVisibility(View.INVISIBLE);
			this.downButton.setVisibility(View.INVISIBLE);
			// Removing the listeners, not only hiding the buttons, is what stops presses; showing
			// them again reattaches this view to all four buttons.
			this.addButton.setOnTouchListener(null);
			this.downButton.setOnTouchListener(null);

			this.hiddenAddButton.setVisibility(View.INVISIBLE);
			this.hiddenMinusButton.setVisibility(View.INVISIBLE);
			this.hiddenAddButton.setOnTouchListener(null);
			this.hiddenMinusButton.setOnTouchListener(null);
		}
		else {
			this.addButton.setVisibility(View.VISIBLE);
			this.downButton.setVisibility(View.VISIBLE);
			this.addButton.setOnTouchListener(this);
			this.downButton.setOnTouchListener(this);

			this.hiddenAddButton.setVisibility(View.VISIBLE);
			this.hiddenMinusButton.setVisibility(View.VISIBLE);
			this.hiddenAddButton.setOnTouchListener(this);
			this.hiddenMinusButton.setOnTouchListener(this);
		}
	}

	// 设置已知的值
	public void setValue(double value) {
		// Passes the value through to the ruler, which clamps it and ignores it during its
		// two-second lock.
		this.rulerView.setValue(value);
	}

	public double getValue() {
		return rulerView.getValue();
	}

	// 初始化界面
	public void initMeterUI(String title, int mode, int machineType, int settingType/*0: Incline 1: Speed 2: Level*/) {
		this.titleTextView.setText(title);

		// 初始状态
		
		this.rulerView.min = 1;
		// Fallback range for any other settingType: one row with value 1. limitMin is not reset
		// here, so it keeps its last value, which is 0 on a new ruler.
		this.rulerView.max = 1;
		this.rulerView.n = 1;
		this.rulerView.increment = this.rulerView.min;
		this.rulerView.defaultValue = this.rulerView.min;
		this.rulerView.factor = 1;
		
		if (settingType == 0) {
			// incline settings

			if(machineType == 1){
				// Machine type 1: 0–100 labelled in tens, steps of 5, starting at 5; factor is 2
				// because each row holds two steps.
				this.rulerView.n = 10;
				this.rulerView.min = 0;
				this.rulerView.max = 100;
				this.rulerView.increment = 5;
				this.rulerView.defaultValue = 5;
				this.rulerView.limitMin = 0;
				this.rulerView.factor = 2;
			}
			else if(machineType == 2){
				// Machine type 2: 0–20 in steps of 1, one step per row.
				this.rulerView.n = 20;
				this.rulerView.min = 0;
				this.rulerView.max = 20;
				this.rulerView.increment = 1;
				this.rulerView.defaultValue = 0;
				this.rulerView.limitMin = 0;
				this.rulerView.factor = 1;
			}
			else {
				// Other machines: 0–12 labelled per unit, steps of 0.5 starting at 0.5, two steps
				// per row.
				this.rulerView.n = 12;
				this.rulerView.min = 0;
				this.rulerView.max = 12;
				this.rulerView.increment = 0.5f;
				this.rulerView.defaultValue = this.rulerView.increment;
				this.rulerView.limitMin = 0;
				this.rulerView.factor = 2;
			}
		}
		else if (settingType == 1) {
			// speed settings
			this.rulerView.n = AppsRunner.getInstance(this.context).getMaxSpeedGapCount();
			// Speed: the row count and max both come from getMaxSpeedGapCount, and each row holds
			// ten 0.1 steps. With a count of 12 the labels read 12 down to 1, and the start value
			// 0.5 puts the marker half a row up.
			this.rulerView.min = 0;
			this.rulerView.max = AppsRunner.getInstance(this.context).getMaxSpeedGapCount();
			this.rulerView.increment = 0.1F;
			this.rulerView.defaultValue = 0.5F;
			this.rulerView.limitMin = 0;
			this.rulerView.factor = 10;
		}
		else if (settingType == 2) {
			// Level: machine type 2 gives 1–20 and the others give 1–10, with one step per row and
			// never below 1.
			if(machineType == 2){
				this.rulerView.n = 20;
				this.rulerView.min = 1;
				this.rulerView.max = 20;
				this.rulerView.increment = 1;
				this.rulerView.defaultValue = 1f;
				this.rulerView.limitMin = 1;
				this.rulerView.factor = 1;
			}
			else {
				this.rulerView.n = 10;
				this.rulerView.min = 1;
				this.rulerView.max = 10;
				this.rulerView.increment = 1;
				this.rulerView.defaultValue = 1;
				this.rulerView.limitMin = 1;
				this.rulerView.factor = 1;
			}
		}
		// Must run after the fields above are set, because renderUI reads all of them.
		this.initUI();
	}

	/**
	 * reset to the default value and render the ruler view
	 */
	private void initUI() {
		// 初始化统一。。 默认值

		this.rulerView.currentValue = this.rulerView.defaultValue;
		// renderUI sets currentValue to defaultValue again and then reports it back through this
		// view's ruler listener.
		this.resetUI(true);
	}

	/**
	 * update view container
	 * 
	 * @param init
	 *            true to re-render the ruler view
	 */
	private void resetUI(boolean init) {
		if (init) {
			// update the UI of ruler view
			this.rulerView.renderUI();
		}
	}

	/**
	 * success to change value of rulerview
	 * 
	 * @param meterRulerView
	 *            sender
	 * @param value
	 *            current value of meterRulerView
	 */
	@Override
	public void appsMeterRulerDidChangeValue(AppsISMeterRulerView meterRulerView, double value) {
		// Called for every ruler change; passing false makes resetUI leave the ruler untouched, so
		// nothing is re-rendered here.
		this.resetUI(false);
	}

	public void setListener(AppsISMeterViewListener listener) {
		this.listener = listener;
	}

	public interface AppsISMeterViewListener {
		void meterViewDidChangeValue(AppsISMeterView meterView, double value);
	}

	/**
	 * Bound to the thread that builds the view, so the repeated steps run there. The what code
	 * chooses which repeat runs, matching the codes posted by continueAdd and continueMinus.
	 */
	@SuppressLint("HandlerLeak")
	final Handler touchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 11111) {
				continueAdd();
			}

			if (msg.what == 22222) {
				continueMinus();
			}
		}

	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// lock stays true from the press until its release.
			if (v == this.addButton || v == this.hiddenAddButton) {
				this.lock = true;
				
				// In fit-test mode a press changes nothing and reports the ruler's current value
				// once, with no repeat.
				boolean isFitTest = AppsRunner.getInstance(this.context).isFitTestMode();
				
				if (!isFitTest) {
					this.continueAdd();
				}
				else {
					if (this.listener != null) {
						this.listener.meterViewDidChangeValue(AppsISMeterView.this, this.rulerView.getValue());
					}
				}
			}

			else if (v == this.downButton || v == this.hiddenMinusButton) {
				this.lock = true;
				boolean isFitTest = AppsRunner.getInstance(this.context).isFitTestMode();
				if (!isFitTest) {
					this.continueMinus();
				}
				else {
					if (this.listener != null) {
						this.listener.meterViewDidChangeValue(AppsISMeterView.this, this.rulerView.getValue());
					}
				}

			}

		}
		else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			// CANCEL is handled like UP, so an interrupted press also stops its repeat.
			if (v == addButton || v == hiddenAddButton) {
				this.cancelAdd();
				this.lock = false;
			}

			else if (v == downButton || v == hiddenMinusButton) {
				this.cancelMinus();
				this.lock = false;
			}

		}

		// Consuming every event keeps the later UP or CANCEL coming to this listener after the
		// DOWN, and keeps the Button's own click handling from running.
		return true;
	}

	public void continueAdd() {
		// The ruler clamps at max and starts its two-second lock on outside values.
		this.rulerView.add();

		if (listener != null) {
			listener.meterViewDidChangeValue(AppsISMeterView.this, this.rulerView.getValue());
		}

		// Removing the pending message first leaves at most one repeat queued, so the step rate
		// stays at one per 250 ms.
		touchHandler.removeMessages(11111);
		Message msg = new Message();
		msg.what = 11111;
		// 250 ms
		touchHandler.sendMessageDelayed(msg, 250);
	}

	public void continueMinus() {
		this.rulerView.minus();
		if (listener != null) {
			listener.meterViewDidChangeValue(AppsISMeterView.this, this.rulerView.getValue());
		}

		touchHandler.removeMessages(22222);
		Message msg = new Message();
		msg.what = 22222;
		// 250 ms
		touchHandler.sendMessageDelayed(msg, 250);
	}

	public void cancelAdd() {
		// Stops the repeat chain; steps already taken stay applied.
		touchHandler.removeMessages(11111);
	}

	public void cancelMinus() {
		touchHandler.removeMessages(22222);
	}
}
