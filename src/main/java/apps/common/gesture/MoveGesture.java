/*
 * Turns vertical drags into a numeric value between minValue and maxValue. An internal position
 * runs from 0 to 750 times valueFactor; setValue puts the position at the given value's place, and
 * each drag step moves it and reports the value derived from it to the delegate. setMaxValue must
 * be called before setValue or any drag, since a zero maximum makes setValue do nothing and drags
 * always give 0.
 */
package apps.common.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

import apps.utility.AppsLog;

/**
 * 滑动事件处理类， 用于数值控制相关
 */
public class MoveGesture extends GestureDetector.SimpleOnGestureListener {
	private static final float MOVE_FACTOR = 1;
	private static final int MAX_MOVE = 750;

	public MoveGesture() {
		super();
	}

	public MoveGesture(MoveGestureListener delegate) {
		this.delegate = delegate;
	}

	private static final int MIN_MOVE = 0;

	/**
	 * Stretches the travel range: with factor 2, covering the whole value range takes 1500 pixels
	 * of drag instead of 750.
	 */
	private float valueFactor = 1;
	private MoveGestureListener delegate;

	/**
	 * When false, onScroll ignores drags and returns false.
	 */
	private boolean isEnabled = true;

	/**
	 * The accumulated drag position. The value is derived from it, not stored separately.
	 */
	private double moveDouble;
	private float currentY;
	private double currentValue;

	private int maxValue; // 数值最大值
	private int minValue; // 数值最小值

	public void setIsEnabled(boolean enabled) {
		isEnabled = enabled;
	}

	// 控制的数值的最大值
	public void setMaxValue(int max) {
		maxValue = max;
	}

	// 控制的数值的最小值
	public void setMinValue(int min) {
		minValue = min;
	}

	public void setValueFactor(float factor) {
		valueFactor = factor;
	}

	// 现在控制数值的设置
	public void setValue(double value) {
		// 最大值未设定时不处理
		if(maxValue == 0){
			return;
		}

		currentValue = value;

		// 根据控制数值的比例进行滑动屏幕量调整
		double moveMax =  MAX_MOVE * valueFactor;

		// Value 50 with maximum 100 and factor 1 gives position 375 of 750.
		moveDouble = ((value / maxValue) * moveMax);
		double moveMin = ((double) minValue / maxValue) * moveMax;

		if (moveDouble > MAX_MOVE * valueFactor) {
			moveDouble = MAX_MOVE * valueFactor;
		} else if (moveDouble < MIN_MOVE * valueFactor) {
			// Only reached for negative positions; those move to the minimum's place, for example
			// min 20 and max 100 give 150.
			moveDouble = MIN_MOVE * valueFactor + moveMin;
		}
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return true;
	}

	/** 用户轻触触摸屏，由1个MotionEvent ACTION_DOWN触发 */
	@Override
	public boolean onDown(MotionEvent e) {
		// Sentinel for the first move after touch-down: the next onScroll only records Y, so the
		// first delta never spans the gap from the press point.
		currentY = -111111;
		AppsLog.e("----down---", e.getY() + " |");
		return true;
	}

	/** 用户按下触摸屏、快速移动后松开 由1个MotionEvent ACTION_DOWN, 多个ACTION_MOVE,1个ACTION_UP触发 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return true;
	}

	/** 用户长按触摸屏 */
	@Override
	public void onLongPress(MotionEvent e) {
	}

	/** 用户按下触摸屏，并拖动 由1个MotionEvent ACTION_DOWN, 多个ACTION_MOVE触发 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		double distY = 0;
		if (isEnabled) {
			if(currentY == -111111){
				currentY = e2.getY();
			}else{
				// Dragging upward (smaller Y) raises the position and the value.
				distY = (currentY - e2.getY()) * MOVE_FACTOR * valueFactor;
				moveDouble += distY;
				if (moveDouble >= MAX_MOVE * valueFactor) {
					moveDouble = MAX_MOVE * valueFactor;
				} else if (moveDouble <= MIN_MOVE * valueFactor) {
					moveDouble = MIN_MOVE * valueFactor;
				}
				// Position 375 with maximum 100 and factor 1 gives 375 / 750 * 100 / 1 = 50.
				float value = (float) (moveDouble / MAX_MOVE * maxValue / valueFactor);

				AppsLog.e("-----", maxValue + " : " + value);
				currentValue = value;

				// 特异值校正处理
				if (currentValue > maxValue) {
					currentValue = maxValue;
				}
				
				// Clamped on the value only, so the position can stay below the minimum's place,
				// and upward drags must climb back first.
				if(currentValue < minValue){
					currentValue = minValue;
				}

				if (delegate != null) {
					delegate.valueDidChanged(currentValue);
				}
				// Later deltas are measured from this event, not from the touch-down.
				currentY = e2.getY();
				return true;
			}
		}
		// Reached when disabled or on the first move after touch-down, when no value change is
		// reported.
		return false;
	}

	/** 用户轻触触摸屏，尚未松开或拖动，由一个1个MotionEvent ACTION_DOWN触发 注意和onDown()的区别，强调的是没有松开或者拖动的状态 */
	@Override
	public void onShowPress(MotionEvent e) {
	}

	/** 用户（轻触触摸屏后）松开，由一个1个MotionEvent ACTION_UP触发 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}
}
