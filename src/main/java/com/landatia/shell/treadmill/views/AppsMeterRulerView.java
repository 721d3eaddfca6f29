/*
 * A vertical ruler widget: a column of numeric labels beside a bar whose height follows a value.
 * renderUI reads the public fields (max, n, factor, limits, defaultValue, settingType), builds the
 * labels, seeds the value from defaultValue and passes the limits to the move gesture. After that,
 * add and minus step the value by increment, and drags arrive through valueDidChanged, which snaps
 * them down to a multiple of increment. Each path clamps the value, redraws the slider and reports
 * currentValue to the listener.
 */
package com.landatia.shell.treadmill.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import apps.common.gesture.MoveGesture;
import apps.common.gesture.MoveGestureListener;
import apps.utility.AppsCommonUtil;
import apps.utility.AppsLog;
import apps.utility.AppsPxUtil;

import com.landatia.shell.treadmill.R;

@SuppressLint("NewApi")
public class AppsMeterRulerView extends LinearLayout implements MoveGestureListener{

	private Context context;
	private LinearLayout meterLayout, sliderLayout;
	public float value, defaultValue, increment, limitMin;
	public int n, min, max, limitMax;
	public boolean isFloat=false;
	public float factor=1.0f;
	/**
	 * currentValue sets the bar height and is what the listener receives; currentValue2 goes
	 * through the same updates and clamps alongside it.
	 */
	public double currentValue, currentValue2;
	private int textHeight=0;
	public AppsMeterRulerViewListener listener;
	private int machineType, settingType, mode;
	private GestureDetector moveGestureDetector;
	/**
	 * Receives this view as its MoveGestureListener, so drag results come back through
	 * valueDidChanged.
	 */
	private MoveGesture moveGesture;

	public AppsMeterRulerView(Context c) {
		super(c);
		initView(c);
	}

	public AppsMeterRulerView(Context c, AttributeSet attrs) {
		super(c, attrs);
		initView(c);
	}

	public AppsMeterRulerView(Context c, AttributeSet attrs, int defaultStyle){
		super(c, attrs, defaultStyle);
		initView(c);
	}

	private void initView(Context c){
		context=c;
		this.setBackgroundResource(R.drawable.biao_bg3);
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setPadding(0, 0, 0, 0);
		meterLayout=new LinearLayout(context);
		meterLayout.setOrientation(LinearLayout.VERTICAL);
		// The label column is a fixed 30dp wide. The slider column fills the rest and uses bottom
		// gravity, so the bar grows upward from the base.
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(AppsPxUtil.dip2px(c, 30),LayoutParams.MATCH_PARENT);
		this.addView(meterLayout, p);

		LinearLayout lSliderLayout=new LinearLayout(context);
		lSliderLayout.setOrientation(LinearLayout.VERTICAL);
		lSliderLayout.setGravity(Gravity.BOTTOM);
		p=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		this.addView(lSliderLayout, p);

		sliderLayout=new LinearLayout(context);
		p=new LinearLayout.LayoutParams(AppsPxUtil.dip2px(context, 50),LayoutParams.WRAP_CONTENT);
		lSliderLayout.addView(sliderLayout, p);
		sliderLayout.setBackgroundResource(R.drawable.apps_base_5radius_meter_round_border_shape);

		moveGesture = new MoveGesture(this);
		moveGestureDetector = new GestureDetector(context, moveGesture);
		moveGestureDetector.setIsLongpressEnabled(false);
		// Returns true only when the detector consumes the event, letting other touches pass
		// through.
		this.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(moveGestureDetector.onTouchEvent(event)){
					return true;
				}
				return false;
			}
		});
	}

	public void setMode(int m){
		mode=m;
	}

	public void setMachineType(int mt){
		machineType=mt;
	}

	public void setSettingType(int st){
		settingType=st;
	}

	public float getValue(){
		return value;
	}

	public float getDefaultValue(){
		return defaultValue;
	}

	public void renderUI(){
		currentValue=defaultValue;				
		currentValue2=defaultValue;
		moveGesture.setMaxValue(limitMax);
		// Only the minimum is scaled by factor; limitMax is passed unscaled.
		moveGesture.setMinValue((int) (limitMin*factor));
		moveGesture.setValueFactor(factor);
		moveGesture.setValue(currentValue);
		meterLayout.removeAllViews();
		int totalHeight=getTotalHeight();
		// This local increment shadows the field and only spaces the labels. For example, max 20
		// and n 10 give a step of 2, so the labels read 20, 18 … 2 from top to bottom, with no
		// label for zero.
		float increment=max*1.0f/n;
		for(int i=n; i>0; i--){
			TextView tv=new TextView(context);
			int value=Math.round(1.0f*i*increment);
			if(isFloat){
				tv.setText(AppsCommonUtil.toFloatByDot(value, 1));
			}else{
				tv.setText(AppsCommonUtil.toFloatByDot(value, 0));
			}

			tv.setTextColor(context.getResources().getColor(R.color.white));
			tv.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			tv.setTextSize(12);
			tv.setPadding(AppsPxUtil.dip2px(context, 2), 0, AppsPxUtil.dip2px(context, 2), 0);
			LinearLayout.LayoutParams tvp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			// Each label gets an equal share of the total height, so the rows match the slider's
			// scale. For example, 260dp over 10 rows gives 26dp each.
			tvp.height=(int) (totalHeight*1.0/n);
			meterLayout.addView(tv,tvp);
			// the top label of these setting types always reads "99"
			if((settingType==1||settingType==5
					||settingType==7||settingType==15)&&i==n){
				tv.setText("99");
			}
		}		
		drawSlider();		
		if(listener!=null){
			listener.appsMeterRulerDidChangeValue(this,currentValue);
		}
	}
	public int getTotalHeight(){
		// The ruler is 260dp tall, or 320dp on the device the helper detects.
		return AppsPxUtil.dip2px(context, AppsCommonUtil.isSumsungGalaxyTab10(context)?260+60:260);
	}
	public void drawSlider(){

		int totalHeight= getTotalHeight();
		// The bar height is proportional to the value. For example, currentValue 10 with max 20
		// fills half of totalHeight.
		int height=(int) (currentValue/max*totalHeight);
		int textV=(int) (getTotalHeight()*1.0/n)-AppsPxUtil.dip2px(context, 5);
		LinearLayout.LayoutParams ll=(LayoutParams) sliderLayout.getLayoutParams();

		AppsLog.e("==drawSlider==", ll.height+" | "+n+" | "+textV+" | "+height);	
		AppsLog.e("==drawSlide2r==", currentValue+" | "+max);

		// Lowers the bar by half a label row (minus 5dp) so its top lines up with a label's
		// centre. For example, a 26dp row gives textV 21, and 10 is subtracted.
		height -= textV/2;

		// device-specific slider heights for the lowest speed values
		boolean isSumsungGalaxyTab10=AppsCommonUtil.isSumsungGalaxyTab10(context);
		boolean isNexus9=AppsCommonUtil.isNexus9();
		// On these two devices with settingType 1, values 0 to 5 replace the computed height with
		// that many pixels. The first test for 5 stands outside the chain, and nothing later in
		// the chain overrides it.
		if(isSumsungGalaxyTab10==true){
			if(settingType==1) {
				if(currentValue==5){
					height=5;
					}
					if(currentValue==4){
						height=4;
						}else if(currentValue==3){
							height=3;
						}else if(currentValue==2){
							height=2;
						}else if(currentValue==1){
							height=1;
						}else if(currentValue==0){
							height=0;
						}
			}
		} else if (isNexus9 == true) {
			if (settingType == 1) {
				if (currentValue == 5) {
					height = 5;
				}
				if (currentValue == 4) {
					height = 4;
				} else if (currentValue == 3) {
					height = 3;
				} else if (currentValue == 2) {
					height = 2;
				} else if (currentValue == 1) {
					height = 1;
				} else if (currentValue == 0) {
					height = 0;
				}
			}
		}
		
		// Low values can go negative after the half-row subtraction, so the height is floored at
		// zero.
		if(height < 0) height = 0;
		ll.height=height;		
		sliderLayout.setLayoutParams(ll);
	}

	/**
	 * Adds increment and clamps only the top against limitMax, then syncs the gesture so later
	 * drags start from the new value.
	 */
	public void add(){
		currentValue+=increment;

		currentValue2+=increment;

		AppsLog.e("===currentValue: ====",currentValue+" | "+increment+" | "+max+" | "+limitMin);
		if(currentValue>limitMax){
			currentValue=limitMax;
		}

		if(currentValue2>limitMax){
			currentValue2=limitMax;
		}

		moveGesture.setValue(currentValue);
		drawSlider();
		if(listener!=null){
			listener.appsMeterRulerDidChangeValue(this,currentValue);
		}
	}

	/**
	 * Mirror of add: steps down and clamps only the bottom against limitMin.
	 */
	public void minus(){
		currentValue-=increment;

		currentValue2-=increment;

		AppsLog.e("===currentValue: ====",currentValue+" | "+increment+" | "+max+" | "+limitMin);
		if(currentValue<limitMin){
			currentValue=limitMin;
		}
		if(currentValue2<limitMin){
			currentValue2=limitMin;
		}

		moveGesture.setValue(currentValue);
		drawSlider();
		if(listener!=null){
			listener.appsMeterRulerDidChangeValue(this,currentValue);
		}
	}
	/**
	 * Called after every change from renderUI, add, minus or a drag, with currentValue.
	 */
	public interface AppsMeterRulerViewListener{
		public void appsMeterRulerDidChangeValue(AppsMeterRulerView view, double value);
	}

	public void setListener(AppsMeterRulerViewListener listener) {
		this.listener = listener;
	}

	@Override
	public void valueDidChanged(double value) {
		// newValue is only logged. currentValue3 truncates toward zero to a multiple of increment.
		// For example, 7.3 with increment 0.5 gives (int)14.6 = 14, so the value becomes 7.0.
		double newValue=value/increment*increment;
		double currentValue3=(int)(value/increment)*increment;
		AppsLog.e("----", value+" : "+increment+" : "+newValue+" : "+currentValue3);
		// Both values are clamped to the limits below. moveGesture is not updated here, since the
		// drag itself produced this value.
		currentValue=currentValue3;
		currentValue2=currentValue3;			
		if(currentValue>limitMax){
			currentValue=limitMax;
		}
		if(currentValue<limitMin){
			currentValue=limitMin;
		}
		if(currentValue2>limitMax){
			currentValue2=limitMax;
		}
		if(currentValue2<limitMin){
			currentValue2=limitMin;
		}
		drawSlider();
		if(listener!=null){
			listener.appsMeterRulerDidChangeValue(this,currentValue);
		}
	}
}
