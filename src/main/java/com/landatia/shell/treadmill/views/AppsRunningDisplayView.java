/*
 * Draws a live workout chart: a horizontal grid with numeric scales on both sides, up to three
 * time-based curves read from the AppsRunner singleton, white edge masks, and value markers for
 * the newest sample of each curve. Layout sizes are fixed once by initView from the constructors,
 * and onDraw rebuilds everything else from AppsRunner on each pass. isEP and isEP999 choose the
 * curves: resistance, speed and (on isEP999) incline, or speed and incline otherwise, with
 * calories always on the right-hand scale. While plotting the last point of each curve, onDraw
 * reports it to the listener, and unless setIsHistory(true) was called it also draws a labeled
 * marker at that height.
 */
package com.landatia.shell.treadmill.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import apps.utility.AppsCommonUtil;
import apps.utility.AppsLog;
import apps.utility.AppsPxUtil;

import com.landatia.shell.treadmill.AppsRunner;
import com.landatia.shell.treadmill.R;

import java.util.concurrent.ConcurrentHashMap;

@SuppressLint("NewApi")
public class AppsRunningDisplayView extends RelativeLayout {
	/**
	 * Stroke widths in pixels: GAP for grid lines and masks, and the width the marker code
	 * restores after each outline; GAP2 for the short marker ticks; the others for the curves.
	 */
	private static final float LINE_WIDTH_4_GAP = 1.5f;
	private static final float LINE_WIDTH_4_GAP2 = 2f;
	private static final float LINE_WIDTH_4_SPEED = 4f;
	private static final float LINE_WIDTH_4_INCLINE = 4f;
	private static final float LINE_WIDTH_4_CALORIES = 4f;
	private Context context;
	/**
	 * Pixel layout set in initView: totalWidth spans the chart from marginOffsetWidth, totalWidth2
	 * is that width less one maskWidth strip per side and is the span curves are scaled over,
	 * offsetHeight is one grid row, extraOffsetHeight shifts the whole chart down,
	 * extraTextOffsetHeight drops label baselines below their line, and each total...Height is
	 * offsetHeight times its count so a full-scale value reaches the top grid line.
	 */
	private int totalWidth, totalWidth2, totalHeight, offsetHeight = 0,
			extraOffsetHeight = 0, extraTextOffsetHeight = 0, totalSpeedHeight = 0,
			totalResistanceHeight = 0, totalInclineHeight = 0,
			totalCaloriesHeight = 0, marginOffsetWidth = 0, roundRectWidth = 0,
			marginOffsetHeight = 0, marginOffsetHeight2 = 0, radius = 0, speedGapHeight, inclineGapHeight,caloriesGapHeight,
			maskWidth = 0;
	/**
	 * Row counts for the grid and each scale; initView replaces all four defaults with
	 * getMaxSpeedGapCount, so they are equal once the view is built.
	 */
	private int totalSpeedInclineCaloriesCount = 15, maxSpeedCount = 12,
			maxInclineCount = 12,maxResistanceCount = 20;
	/**
	 * When true, onDraw skips the current-value markers; curves are still drawn and the listener
	 * is still called.
	 */
	private boolean isHistory = false;
	/**
	 * Receives the last plotted point of each curve during onDraw; while null, no callbacks are
	 * made. setListener assigns the same field.
	 */
	public AppsRunningDisplayViewListener listener;

	/**
	 * Called from onDraw once per drawn curve. percent is the clamped value over its scale, y
	 * receives a rise rather than a canvas coordinate (the value's pixel height above the zero
	 * line plus extraOffsetHeight and extraTextOffsetHeight), value is the unclamped sample, and
	 * height is extraOffsetHeight. For calories the clamp is against getMaxCaloriesCount while the
	 * scale is maxCaloriesDraw, so percent can exceed 1.
	 */
	public interface AppsRunningDisplayViewListener {
		public void runningDisplayViewDidUpdateSpeed(float percent, int y,
				double value, int height);

		public void runningDisplayViewDidUpdateResistance(float percent, int y,
				double value, int height);
		
		public void runningDisplayViewDidUpdateIncline(float percent, int y,
				double value, int height);

		public void runningDisplayViewDidUpdateCalories(float percent, int y,
				int value, int height);
	}

	/**
	 * Each constructor runs initView, so sizes and row counts are read from AppsRunner once per
	 * view; later changes to those settings only apply to a newly created view.
	 */
	public AppsRunningDisplayView(Context context) {
		super(context);
		initView(context);
	}

	public AppsRunningDisplayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public AppsRunningDisplayView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	/**
	 * Takes effect on the next onDraw; this method does not call invalidate.
	 */
	public void setIsHistory(boolean isHistory) {
		this.isHistory = isHistory;
	}

	/**
	 * Reads the row count, picks dp sizes (larger when isSumsungGalaxyTab10 is true), converts
	 * them to pixels, then derives the row height and per-scale heights from the converted values.
	 */
	private void initView(Context context) {
		this.context = context;
		
		totalSpeedInclineCaloriesCount = AppsRunner.getInstance(context)
				.getMaxSpeedGapCount();
		maxSpeedCount = AppsRunner.getInstance(context).getMaxSpeedGapCount();
		maxInclineCount = AppsRunner.getInstance(context).getMaxSpeedGapCount();
		maxResistanceCount = AppsRunner.getInstance(context).getMaxSpeedGapCount();

		boolean isSumsungGalaxyTab10 = AppsCommonUtil.isSumsungGalaxyTab10(this.context);

		// Base chart size in dp; the device bump is added before the dip2px conversion below.
		totalWidth = 550;

		if (isSumsungGalaxyTab10) {
			totalWidth += 200;
		}

		totalHeight = 250;

		if (isSumsungGalaxyTab10) {
			totalHeight += 160;
		}

		roundRectWidth = AppsPxUtil.dip2px(context, 32);
		marginOffsetWidth = AppsPxUtil.dip2px(context, 35);
		marginOffsetHeight = AppsPxUtil.dip2px(context, 18);
		marginOffsetHeight2 = AppsPxUtil.dip2px(context, 22);
		radius = AppsPxUtil.dip2px(context, 10);
		maskWidth = AppsPxUtil.dip2px(context, 20); // 两侧蒙版宽度

		// Converted after the bump so the extra 200 dp is scaled too; totalWidth2 must come after
		// this line because maskWidth is already in pixels.
		totalWidth = AppsPxUtil.dip2px(context, totalWidth);

		totalWidth2 = totalWidth - maskWidth * 2;
		totalHeight = AppsPxUtil.dip2px(context, totalHeight);

		// Rows split the height with half a row spare: 250 px over a count of 15 gives (int)(250 /
		// 15.5) = 16, so the top grid line sits 240 px above the bottom one and 10 px of headroom
		// remains.
		offsetHeight = (int) (totalHeight / (totalSpeedInclineCaloriesCount + 0.5));

		// On isSumsungGalaxyTab10 the marker and margin sizes take larger dp values, and
		// extraOffsetHeight is a quarter row less 5 dp in both branches of the count test; it goes
		// negative when a row is under 20 dp.
		if (isSumsungGalaxyTab10) {
			roundRectWidth = AppsPxUtil.dip2px(context, 48);
			marginOffsetHeight2 = AppsPxUtil.dip2px(context, 26);
			marginOffsetWidth = AppsPxUtil.dip2px(context, 50);
			radius = AppsPxUtil.dip2px(context, 13);

			if (totalSpeedInclineCaloriesCount == 12
					|| totalSpeedInclineCaloriesCount == 15) {
				extraOffsetHeight = (offsetHeight / 4 - AppsPxUtil.dip2px(
						context, 5));
			} else {
				extraOffsetHeight = (offsetHeight / 4 - AppsPxUtil.dip2px(
						context, 5));
			}
		} else {
			// Elsewhere the chart shifts down by a quarter row: 16 px rows give 4 px.
			extraOffsetHeight = offsetHeight / 4;
		}

		extraTextOffsetHeight = AppsPxUtil.dip2px(context, 4);

		// Full-scale heights span count rows, so with 16 px rows and 15 rows a value at the top of
		// its scale rises 240 px and lands on the top grid line.
		totalSpeedHeight = offsetHeight * maxSpeedCount;
		totalResistanceHeight = offsetHeight * maxResistanceCount;
		totalInclineHeight = offsetHeight * maxInclineCount;
		totalCaloriesHeight = offsetHeight * totalSpeedInclineCaloriesCount;

	}

	/**
	 * Paints in a fixed order so later layers cover earlier ones: background, grid, curves, edge
	 * masks, scale labels, then markers. The data maps are copied locally first; each curve loop
	 * stores its last point in the pre... locals, which the marker code reads afterward, and
	 * -99999 there means no point was recorded, so that marker is skipped.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		boolean isSumsungGalaxyTab10 = AppsCommonUtil.isSumsungGalaxyTab10(context);
		boolean isNexus7 = AppsCommonUtil.isNexus7();

		Log.e("-----", "======onDraw======" + totalSpeedInclineCaloriesCount);
		int totalTime = AppsRunner.getInstance(context).getTotalTime();
		int elapsedTime = AppsRunner.getInstance(context).getElapsedTime();
		// Curves are drawn only when totalTime and elapsedTime are both nonzero, so totalTime is
		// never zero when it divides the sample index below.
		boolean canDrawSpeed = true;
		if (totalTime == 0 || elapsedTime == 0) {
			canDrawSpeed = false;
		}

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		Path path;
		// Local copies keyed by sample index, so every loop below sees the same entries even if
		// AppsRunner's maps change during the draw; ConcurrentHashMap.putAll throws on a null key
		// or value.
		ConcurrentHashMap<Integer, Double> speedDataSource = new ConcurrentHashMap<Integer, Double>();
		ConcurrentHashMap<Integer, Double> resistanceDataSource = new ConcurrentHashMap<Integer, Double>();
		ConcurrentHashMap<Integer, Double> inclineDataSource = new ConcurrentHashMap<Integer, Double>();
		ConcurrentHashMap<Integer, Integer> caloriesDataSource = new ConcurrentHashMap<Integer, Integer>();
		speedDataSource.putAll(AppsRunner.getInstance(context)
				.getSpeedDataSource());
		resistanceDataSource.putAll(AppsRunner.getInstance(context).resistanceDataSource);
		inclineDataSource.putAll(AppsRunner.getInstance(context).inclineDataSource);
		caloriesDataSource.putAll(AppsRunner.getInstance(context).caloriesDataSource);

		float maxSpeed = AppsRunner.getInstance(context).getSetting().maxSpeed;

		float maxResistance = AppsRunner.getInstance(context).getSetting().maxResistance;

		float maxIncline = AppsRunner.getInstance(context).getSetting().maxIncline;

		int maxCaloriesDraw = AppsRunner.getInstance(context).getSetting().maxCaloriesDraw;

		// Fills the canvas with the fullAlpha color resource before any layer is drawn.
		canvas.drawColor(context.getResources().getColor(R.color.fullAlpha));

		// When true, odd-numbered grid lines and their scale labels are skipped, so only even rows
		// show.
		boolean needToDivideHalf = AppsRunner.getInstance(context).needToDivideHalf();

		// 画表格
		paint.setColor(Color.parseColor("#88A3B6C7"));

		paint.setStrokeWidth(LINE_WIDTH_4_GAP);

		// Row i sits at totalHeight - i * offsetHeight + extraOffsetHeight; with 250 px, 16 px
		// rows and a 4 px shift, row 0 is at y 254 and row 15 at y 14. Lines run from
		// marginOffsetWidth to totalWidth + marginOffsetWidth, under both masks.
		for (int i = 0; i < totalSpeedInclineCaloriesCount + 1; i++) {

			int x = 0, y = i * offsetHeight, x2 = totalWidth + marginOffsetWidth, y2 = y;
			if (i % 2 == 0) {
				canvas.drawLine(x + marginOffsetWidth, totalHeight - y
						+ extraOffsetHeight, x2,
						totalHeight - y2 + extraOffsetHeight, paint);
			} else {
				if (!needToDivideHalf) {
					canvas.drawLine(x + marginOffsetWidth, totalHeight - y
							+ extraOffsetHeight, x2, totalHeight - y2
							+ extraOffsetHeight, paint);
				}

			}

		}

		// Last-point state filled by the curve loops and read by the marker code; -99999 is the
		// sentinel for no final point.
		double preInclineValue = 0;
		double preResistanceValue = 0;
		double preSpeedValue = 0;
		int preCaloriesValue = 0;
		int preInclineInt = -99999;
		int preResistanceInt = -99999;
		int preSpeedInt = -99999;
		int preCaloriesInt = -99999;
		// EP models plot resistance first and other models plot speed; the next block then adds
		// speed (plus incline on isEP999) for EP, or incline otherwise.
		if (AppsRunner.getInstance(context).isEP(context)) {
			// 画阻力曲线
			if (resistanceDataSource.size() > 1 && canDrawSpeed) {
				paint.setColor(context.getResources().getColor(
						R.color.color_incline));
				paint.setStrokeWidth(LINE_WIDTH_4_INCLINE);
				paint.setStyle(Paint.Style.STROKE);
				paint.setAntiAlias(true);
				path = new Path();
				int px = -1, py = -1;
				// Visits keys 1 to size-1: key 0 is never plotted, a missing key is skipped, and
				// the last-point state is set only if key size-1 exists. Values are clamped to
				// maxResistance, then scaled by maxResistanceCount, so the rise in rows equals the
				// value: with 16 px rows, a resistance of 6 rises 96 px to the sixth grid line.
				for (int i = 1; i < resistanceDataSource.size(); i++) {
					Integer key = new Integer(i);
					if (resistanceDataSource.containsKey(key)) {
						Double value = resistanceDataSource.get(key);

						double realValue = value;
						if (realValue > maxResistance) {
							realValue = maxResistance;
						}
						float persentTime = i * 1.f / totalTime;
						float persentCount = (float) (1.d * realValue / maxResistanceCount);

						// Maps sample i across totalWidth2 and then past the margin and left mask:
						// with totalWidth2 510, marginOffsetWidth 35 and maskWidth 20, i 30 of 60
						// gives 255 + 35 + 20 = 310, and i equal to totalTime gives 565, the inner
						// edge of the right mask.
						int x = (int) (totalWidth2 * persentTime)
								+ marginOffsetWidth, y = (int) (totalResistanceHeight * persentCount);

						x = x + maskWidth;
						// Flips to canvas coordinates, where y grows downward, with the same shift
						// as the grid: a 96 px rise from 254 gives y 158.
						y = totalHeight - y + extraOffsetHeight;
						int h = (int) (totalResistanceHeight * persentCount)
								+ extraOffsetHeight + extraTextOffsetHeight;

						// The first present point starts the path; later ones use the previous
						// point as both the start and control point of the quad, so each segment
						// runs straight between samples.
						if (px != -1 && py != -1) {
							path.quadTo(px, py, x, y);
						} else {
							path.moveTo(x, y);
						}
						px = x;
						py = y;
						// The last key is the current sample: its unclamped value and canvas y
						// feed the marker, and the listener gets the fraction, the rise h and
						// extraOffsetHeight.
						if (i == resistanceDataSource.size() - 1) {
							preResistanceValue = value;
							preResistanceInt = y;
							if (listener != null) {
								listener.runningDisplayViewDidUpdateResistance(
										persentCount, h, value,
										extraOffsetHeight);
							}
						}
					}
				}
				canvas.drawPath(path, paint);
			}
		} else {
			// 速度曲线
			if (speedDataSource.size() > 1 && canDrawSpeed) {
				paint.setColor(context.getResources().getColor(
						R.color.color_speed));
				paint.setStrokeWidth(LINE_WIDTH_4_SPEED);
				paint.setStyle(Paint.Style.STROKE);
				paint.setAntiAlias(true);
				path = new Path();
				int px = -1, py = -1;
				// Same mapping as the resistance curve, scaled by maxSpeedCount so speed reads in
				// grid rows: a speed of 6 with 15 rows of 16 px lands at y 158, on the row the
				// left labels number 6.
				for (int i = 1; i < speedDataSource.size(); i++) {
					Integer key = new Integer(i);
					if (speedDataSource.containsKey(key)) {
						Double value = speedDataSource.get(key);

						double realValue = value;
						if (realValue > maxSpeed) {
							realValue = maxSpeed;
						}
						float persentTime = i * 1.f / totalTime;
						float persentCount = (float) (1.d * realValue / maxSpeedCount);

						int x = (int) (totalWidth2 * persentTime)
								+ marginOffsetWidth, y = (int) (totalSpeedHeight * persentCount);

						x = x + maskWidth;
						y = totalHeight - y + extraOffsetHeight;
						int h = (int) (totalSpeedHeight * persentCount)
								+ extraOffsetHeight + extraTextOffsetHeight;

						if (px != -1 && py != -1) {
							path.quadTo(px, py, x, y);
						} else {
							path.moveTo(x, y);
						}
						px = x;
						py = y;
						if (i == speedDataSource.size() - 1) {
							preSpeedValue = value;
							preSpeedInt = y;
							if (listener != null) {
								listener.runningDisplayViewDidUpdateSpeed(
										persentCount, h, value,
										extraOffsetHeight);
							}
						}
					}
				}
				canvas.drawPath(path, paint);
			}
		}

		if (AppsRunner.getInstance(context).isEP(context)) {

			// 画速度曲线
			if (speedDataSource.size() > 1 && canDrawSpeed) {
				paint.setColor(context.getResources().getColor(
						R.color.color_speed));
				paint.setStrokeWidth(LINE_WIDTH_4_SPEED);
				paint.setStyle(Paint.Style.STROKE);
				paint.setAntiAlias(true);
				path = new Path();
				int px = -1, py = -1;
				for (int i = 1; i < speedDataSource.size(); i++) {
					Integer key = new Integer(i);
					if (speedDataSource.containsKey(key)) {
						Double value = speedDataSource.get(key);

						double realValue = value;
						if (realValue > maxSpeed) {
							realValue = maxSpeed;
						}
						float persentTime = i * 1.f / totalTime;
						// Unlike the non-EP speed curve, this one is scaled by maxSpeed, so a
						// speed equal to maxSpeed reaches the top grid line.
						float persentCount = (float) (1.d * realValue / maxSpeed);

						int x = (int) (totalWidth2 * persentTime)
								+ marginOffsetWidth, y = (int) (totalSpeedHeight * persentCount);

						x = x + maskWidth;
						y = totalHeight - y + extraOffsetHeight;
						int h = (int) (totalSpeedHeight * persentCount)
								+ extraOffsetHeight + extraTextOffsetHeight;

						if (px != -1 && py != -1) {
							path.quadTo(px, py, x, y);
						} else {
							path.moveTo(x, y);
						}
						px = x;
						py = y;
						if (i == speedDataSource.size() - 1) {
							preSpeedValue = value;
							preSpeedInt = y;
							if (listener != null) {
								listener.runningDisplayViewDidUpdateSpeed(
										persentCount, h, value,
										extraOffsetHeight);
							}
						}
					}
				}
				canvas.drawPath(path, paint);
			}

			// 画EP999坡度的曲线
			// 坡度
			if (AppsRunner.getInstance(context).isEP999(context)
					&& inclineDataSource.size() > 1 && canDrawSpeed) {
				// Only isEP999 models get an incline curve in the EP branch; it uses
				// color_incline2, while resistance on EP uses color_incline.
				paint.setColor(context.getResources().getColor(
						R.color.color_incline2));
				paint.setStrokeWidth(LINE_WIDTH_4_INCLINE);
				paint.setStyle(Paint.Style.STROKE);
				paint.setAntiAlias(true);
				path = new Path();
				int inclinePX = -1, inclinePY = -1;
				for (int i = 1; i < inclineDataSource.size(); i++) {
					Integer key = new Integer(i);
					if (inclineDataSource.containsKey(key)) {
						Double value = inclineDataSource.get(key);

						double realValue = value;
						if (realValue > maxIncline) {
							realValue = maxIncline;
						}
						float persentTime = i * 1.f / totalTime;
						// Scaled by maxIncline, so the top grid line stands for maxIncline.
						float persentCount = (float) (1.d * realValue / maxIncline);

						int x = (int) (totalWidth2 * persentTime)
								+ marginOffsetWidth, y = (int) (totalInclineHeight * persentCount);

						x = x + maskWidth;
						y = totalHeight - y + extraOffsetHeight;
						int h = (int) (totalInclineHeight * persentCount)
								+ extraOffsetHeight + extraTextOffsetHeight;

						if (inclinePX != -1 && inclinePY != -1) {
							path.quadTo(inclinePX, inclinePY, x, y);
						} else {
							path.moveTo(x, y);
						}
						inclinePX = x;
						inclinePY = y;
						if (i == inclineDataSource.size() - 1) {
							preInclineValue = value;
							preInclineInt = y;
							if (listener != null) {
								listener.runningDisplayViewDidUpdateIncline(
										persentCount, h, value,
										extraOffsetHeight);
							}
						}
					}
				}
				canvas.drawPath(path, paint);
			}
		} else {
			// 坡度
			if (inclineDataSource.size() > 1 && canDrawSpeed) {
				paint.setColor(context.getResources().getColor(
						R.color.color_incline));
				paint.setStrokeWidth(LINE_WIDTH_4_INCLINE);
				paint.setStyle(Paint.Style.STROKE);
				paint.setAntiAlias(true);
				path = new Path();
				int inclinePX = -1, inclinePY = -1;
				for (int i = 1; i < inclineDataSource.size(); i++) {
					Integer key = new Integer(i);
					if (inclineDataSource.containsKey(key)) {
						Double value = inclineDataSource.get(key);

						double realValue = value;
						if (realValue > maxIncline) {
							realValue = maxIncline;
						}
						float persentTime = i * 1.f / totalTime;
						// Clamped to maxIncline but scaled by maxInclineCount, so incline reads in
						// grid rows like the non-EP speed curve.
						float persentCount = (float) (1.d * realValue / maxInclineCount);

						int x = (int) (totalWidth2 * persentTime)
								+ marginOffsetWidth, y = (int) (totalInclineHeight * persentCount);

						x = x + maskWidth;
						y = totalHeight - y + extraOffsetHeight;
						int h = (int) (totalInclineHeight * persentCount)
								+ extraOffsetHeight + extraTextOffsetHeight;

						if (inclinePX != -1 && inclinePY != -1) {
							path.quadTo(inclinePX, inclinePY, x, y);
						} else {
							path.moveTo(x, y);
						}
						inclinePX = x;
						inclinePY = y;
						if (i == inclineDataSource.size() - 1) {
							preInclineValue = value;
							preInclineInt = y;
							if (listener != null) {
								listener.runningDisplayViewDidUpdateIncline(
										persentCount, h, value,
										extraOffsetHeight);
							}
						}
					}
				}
				canvas.drawPath(path, paint);
			}

		}
		// 卡路里
		if (caloriesDataSource.size() > 1 && canDrawSpeed) {
			paint.setColor(context.getResources().getColor(
					R.color.color_calories));
			paint.setStrokeWidth(LINE_WIDTH_4_CALORIES);
			paint.setStyle(Paint.Style.STROKE);
			paint.setAntiAlias(true);
			path = new Path();
			int px = -1, py = -1;
			// Calories are ints, clamped to getMaxCaloriesCount and scaled by maxCaloriesDraw to
			// match the right-hand labels; key handling and path building follow the other curves.
			for (int i = 1; i < caloriesDataSource.size(); i++) {
				Integer key = new Integer(i);
				if (caloriesDataSource.containsKey(key)) {
					int value = caloriesDataSource.get(key);
					int realValue = value;
					if (realValue > AppsRunner
							.getInstance(context).getMaxCaloriesCount()) {
						realValue = AppsRunner.getInstance(context)
								.getMaxCaloriesCount();
					}
					float persentTime = i * 1.f / totalTime;
					// With maxCaloriesDraw 300 and 15 rows of 16 px, 150 calories gives 0.5 and a
					// 120 px rise, halfway between the rows labeled 140 and 160.
					float persentCount = 1.f * realValue / maxCaloriesDraw;

					int x = (int) (totalWidth2 * persentTime)
							+ marginOffsetWidth, y = (int) (totalCaloriesHeight * persentCount);

					x = x + maskWidth;
					y = totalHeight - y + extraOffsetHeight;
					int h = (int) (totalCaloriesHeight * persentCount)
							+ extraOffsetHeight + extraTextOffsetHeight;

					if (px != -1 && py != -1) {
						path.quadTo(px, py, x, y);
					} else {
						path.moveTo(x, y);
					}
					px = x;
					py = y;
					if (i == caloriesDataSource.size() - 1) {
						preCaloriesValue = value;
						preCaloriesInt = y;
						if (listener != null) {
							listener.runningDisplayViewDidUpdateCalories(
									persentCount, h, value, extraOffsetHeight);
						}

					}
				}
			}
			canvas.drawPath(path, paint);
		}

		// 画遮罩
		paint.setStyle(Paint.Style.FILL);
		// White strips over the left and right maskWidth of the chart, painted after the curves so
		// they cover the grid ends and anything plotted outside the curve span; the scale labels
		// are drawn on them next. They run down to two rows plus two shifts below totalHeight.
		paint.setColor(context.getResources().getColor(R.color.white));
		paint.setStrokeWidth(LINE_WIDTH_4_GAP);
		Rect rect = new Rect(
				marginOffsetWidth,
				0,
				maskWidth + marginOffsetWidth,
				totalHeight + offsetHeight * 2 + extraOffsetHeight * 2);
		canvas.drawRect(rect, paint);

		paint.setColor(context.getResources().getColor(R.color.white));
		paint.setStrokeWidth(LINE_WIDTH_4_GAP);
		Rect rect2 = new Rect(
				marginOffsetWidth + totalWidth - maskWidth, // 遮罩宽度
				0, totalWidth + marginOffsetWidth, // 放置在最右侧
				totalHeight + offsetHeight * 2 + extraOffsetHeight * 2);

		canvas.drawRect(rect2, paint);

		// 画左侧刻度文字
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(AppsPxUtil.sp2px(context, 11));
		paint.setColor(context.getResources().getColor(R.color.black));
		// Left labels are row numbers centered in the left mask, with baselines
		// extraTextOffsetHeight below their line; needToDivideHalf hides odd rows as it does for
		// the grid.
		for (int i = 0; i < totalSpeedInclineCaloriesCount + 1; i++) {
			String text = i + "";
			if (i % 2 == 0) {
				canvas.drawText(text, maskWidth / 2 + marginOffsetWidth,
						totalHeight - offsetHeight * i + extraOffsetHeight
								+ extraTextOffsetHeight, paint);
			} else {
				if (!needToDivideHalf) {
					canvas.drawText(text, maskWidth / 2 + marginOffsetWidth,
							totalHeight - offsetHeight * i
									+ extraOffsetHeight + extraTextOffsetHeight,
							paint);
				}

			}

		}

		// 画右侧刻度文字
		paint.setTextSize(AppsPxUtil.sp2px(context, 11));
		// Right labels spread maxCaloriesDraw over the rows and truncate: 300 over 15 rows gives
		// 0, 20, ... 300, while 100 over 15 gives 6.67 per row, so rows 1 and 2 show 6 and 13.
		float caloriesGap = maxCaloriesDraw * 1.f
				/ totalSpeedInclineCaloriesCount;
		for (int i = 0; i < totalSpeedInclineCaloriesCount + 1; i++) {
			String text = (int) (i * caloriesGap) + "";
			if (i % 2 == 0) {
				canvas.drawText(text, totalWidth - maskWidth + maskWidth / 2
						+ marginOffsetWidth,
						totalHeight - offsetHeight * i + extraOffsetHeight
								+ extraTextOffsetHeight, paint);
			} else {
				if (!needToDivideHalf) {
					canvas.drawText(text, totalWidth - maskWidth + maskWidth / 2
							+ marginOffsetWidth, totalHeight - offsetHeight * i
							+ extraOffsetHeight + extraTextOffsetHeight, paint);
				}

			}

		}

		boolean isEP = AppsRunner.getInstance(context).isEP(context);
		boolean isEP999 = AppsRunner.getInstance(context).isEP999(context);
		AppsLog.e("|||AppsRunningDisplayView||| " + canDrawSpeed + " _ "
				+ isHistory, isEP + " _ " + isEP999 + " _ " + preResistanceInt
				+ " _ " + preSpeedInt + " _ " + preInclineInt + " _ " + " _ "
				+ caloriesDataSource.size() + " | " + speedDataSource.size()
				+ " | " + resistanceDataSource.size() + " | "
				+ inclineDataSource.size());
		// 非历史模式下绘制当前值标签
		if (!isHistory) {
			// Each marker repeats one recipe at its curve's last y: a short tick across the left
			// mask, a filled color_cursor_mask rounded box roundRectWidth wide and
			// marginOffsetHeight2 tall centered on y just left of marginOffsetWidth, the same box
			// outlined at 3 px in the curve color, then white text centered in the box with its
			// baseline a quarter box height below y.
			paint.setStyle(Paint.Style.FILL);
			// Markers follow the curve order, so where two current values share a height the later
			// box covers the earlier one.
			if (isEP) {
				// 阻力
				if (preResistanceInt != -99999) {
					paint.setColor(context.getResources().getColor(
							R.color.color_incline));
					paint.setStrokeWidth(LINE_WIDTH_4_GAP2);
					paint.setStyle(Paint.Style.STROKE);
					int x2 = maskWidth + marginOffsetWidth;
					canvas.drawLine(marginOffsetWidth, preResistanceInt, x2,
							preResistanceInt, paint);

					paint.setStrokeWidth(LINE_WIDTH_4_GAP);
					paint.setColor(context
							.getResources().getColor(
									R.color.color_cursor_mask));
					paint.setStyle(Paint.Style.FILL);
					RectF rectF = new RectF(marginOffsetWidth - roundRectWidth,
							preResistanceInt - marginOffsetHeight2 / 2,
							marginOffsetWidth, marginOffsetHeight2 / 2
									+ preResistanceInt);
					canvas.drawRoundRect(rectF, radius, radius, paint);

					paint.setStrokeWidth(3f);
					paint.setColor(context.getResources().getColor(
							R.color.color_incline));
					paint.setStyle(Paint.Style.STROKE);
					RectF rectLine = new RectF(marginOffsetWidth
							- roundRectWidth, preResistanceInt
							- marginOffsetHeight2 / 2, marginOffsetWidth,
							marginOffsetHeight2 / 2 + preResistanceInt);
					canvas.drawRoundRect(rectLine, radius, radius, paint);
					paint.setStrokeWidth(LINE_WIDTH_4_GAP);

					paint.setTextAlign(Paint.Align.CENTER);
					if (isSumsungGalaxyTab10) {
						paint.setTextSize(AppsPxUtil.sp2px(context, 18));
					} else if (isNexus7) {
						paint.setTextSize(AppsPxUtil.sp2px(context, 14));
					} else {
						paint.setTextSize(AppsPxUtil.sp2px(context, 12));
					}
					paint.setColor(context.getResources().getColor(R.color.white));
					// Resistance text is the double's plain string form; the other markers format
					// through toFloatByDot.
					String text = preResistanceValue + "";
					canvas.drawText(text, marginOffsetWidth - roundRectWidth
							+ roundRectWidth / 2,
							marginOffsetHeight2 / 4 + preResistanceInt, paint);
				}
			} else {
				// 速度
				if (preSpeedInt != -99999) {
					paint.setColor(context.getResources().getColor(
							R.color.color_speed));
					paint.setStrokeWidth(LINE_WIDTH_4_GAP2);
					paint.setStyle(Paint.Style.STROKE);
					int x2 = maskWidth + marginOffsetWidth;
					canvas.drawLine(marginOffsetWidth, preSpeedInt, x2,
							preSpeedInt, paint);

					paint.setStrokeWidth(LINE_WIDTH_4_GAP);
					paint.setColor(context
							.getResources().getColor(
									R.color.color_cursor_mask));
					paint.setStyle(Paint.Style.FILL);
					RectF rectF = new RectF(marginOffsetWidth - roundRectWidth,
							preSpeedInt - marginOffsetHeight2 / 2,
							marginOffsetWidth, marginOffsetHeight2 / 2
									+ preSpeedInt);
					canvas.drawRoundRect(rectF, radius, radius, paint);

					paint.setStrokeWidth(3f);
					paint.setColor(context.getResources().getColor(
							R.color.color_speed));
					paint.setStyle(Paint.Style.STROKE);
					RectF rectLine = new RectF(marginOffsetWidth
							- roundRectWidth, preSpeedInt - marginOffsetHeight2
							/ 2, marginOffsetWidth, marginOffsetHeight2 / 2
							+ preSpeedInt);
					canvas.drawRoundRect(rectLine, radius, radius, paint);
					paint.setStrokeWidth(LINE_WIDTH_4_GAP);
					paint.setTextAlign(Paint.Align.CENTER);
					if (isSumsungGalaxyTab10) {
						paint.setTextSize(AppsPxUtil.sp2px(context, 18));
					} else if (isNexus7) {
						paint.setTextSize(AppsPxUtil.sp2px(context, 14));
					} else {
						paint.setTextSize(AppsPxUtil.sp2px(context, 12));
					}
					paint.setColor(context.getResources().getColor(R.color.white));
					// toFloatByDot gets 1 here for speed; incline gets 0 on isEP999 and 1
					// otherwise, and calories get 0.
					String text = AppsCommonUtil.toFloatByDot(preSpeedValue, 1) + "";

					canvas.drawText(text, marginOffsetWidth - roundRectWidth
							+ roundRectWidth / 2, marginOffsetHeight2 / 4
							+ preSpeedInt, paint);
				}
			}

			if (isEP) {
				// 速度
				if (preSpeedInt != -99999) {
					paint.setColor(context.getResources().getColor(
							R.color.color_speed));
					paint.setStrokeWidth(LINE_WIDTH_4_GAP2);
					paint.setStyle(Paint.Style.STROKE);
					int x2 = maskWidth + marginOffsetWidth;
					canvas.drawLine(marginOffsetWidth, preSpeedInt, x2,
							preSpeedInt, paint);

					paint.setStrokeWidth(LINE_WIDTH_4_GAP);
					paint.setColor(context
							.getResources().getColor(
									R.color.color_cursor_mask));
					paint.setStyle(Paint.Style.FILL);
					RectF rectF = new RectF(marginOffsetWidth - roundRectWidth,
							preSpeedInt - marginOffsetHeight2 / 2,
							marginOffsetWidth, marginOffsetHeight2 / 2
									+ preSpeedInt);
					canvas.drawRoundRect(rectF, radius, radius, paint);

					paint.setStrokeWidth(3f);
					paint.setColor(context.getResources().getColor(
							R.color.color_speed));
					paint.setStyle(Paint.Style.STROKE);
					RectF rectLine = new RectF(marginOffsetWidth
							- roundRectWidth, preSpeedInt - marginOffsetHeight2
							/ 2, marginOffsetWidth, marginOffsetHeight2 / 2
							+ preSpeedInt);
					canvas.drawRoundRect(rectLine, radius, radius, paint);
					paint.setStrokeWidth(LINE_WIDTH_4_GAP);

					paint.setTextAlign(Paint.Align.CENTER);
					if (isSumsungGalaxyTab10) {
						paint.setTextSize(AppsPxUtil.sp2px(context, 18));
					} else if (isNexus7) {
						paint.setTextSize(AppsPxUtil.sp2px(context, 14));
					} else {
						paint.setTextSize(AppsPxUtil.sp2px(context, 12));
					}
					paint.setColor(context.getResources().getColor(R.color.white));
					String text = AppsCommonUtil.toFloatByDot(preSpeedValue, 1) + "";

					canvas.drawText(text, marginOffsetWidth - roundRectWidth
							+ roundRectWidth / 2, marginOffsetHeight2 / 4
							+ preSpeedInt, paint);
				}

				// The isEP999 incline marker uses color_incline2 to match its curve.
				if (isEP999) {
					// 坡度
					if (preInclineInt != -99999) {
						paint.setColor(context.getResources().getColor(
								R.color.color_incline2));
						paint.setStrokeWidth(LINE_WIDTH_4_GAP2);
						paint.setStyle(Paint.Style.STROKE);
						int x2 = maskWidth + marginOffsetWidth;
						canvas.drawLine(marginOffsetWidth, preInclineInt, x2,
								preInclineInt, paint);

						paint.setStrokeWidth(LINE_WIDTH_4_GAP);
						paint.setColor(context
								.getResources().getColor(
										R.color.color_cursor_mask));
						paint.setStyle(Paint.Style.FILL);
						RectF rectF = new RectF(marginOffsetWidth
								- roundRectWidth, preInclineInt
								- marginOffsetHeight2 / 2, marginOffsetWidth,
								marginOffsetHeight2 / 2 + preInclineInt);
						canvas.drawRoundRect(rectF, radius, radius, paint);

						paint.setStrokeWidth(3f);
						paint.setColor(context.getResources().getColor(
								R.color.color_incline2));
						paint.setStyle(Paint.Style.STROKE);
						RectF rectLine = new RectF(marginOffsetWidth
								- roundRectWidth, preInclineInt
								- marginOffsetHeight2 / 2, marginOffsetWidth,
								marginOffsetHeight2 / 2 + preInclineInt);
						canvas.drawRoundRect(rectLine, radius, radius, paint);

						paint.setStrokeWidth(LINE_WIDTH_4_GAP);

						paint.setTextAlign(Paint.Align.CENTER);
						if (isSumsungGalaxyTab10) {
							paint.setTextSize(AppsPxUtil.sp2px(context, 18));
						} else if (isNexus7) {
							paint.setTextSize(AppsPxUtil.sp2px(context, 14));
						} else {
							paint.setTextSize(AppsPxUtil.sp2px(context, 12));
						}
						paint.setColor(context.getResources().getColor(R.color.white));
						String text = AppsCommonUtil.toFloatByDot(preInclineValue, 0)
								+ "";

						canvas.drawText(text, marginOffsetWidth - roundRectWidth
								+ roundRectWidth / 2, marginOffsetHeight2 / 4
								+ preInclineInt, paint);
					}
				}
			} else {
				// 坡度
				if (preInclineInt != -99999) {
					paint.setColor(context.getResources().getColor(
							R.color.color_incline));
					paint.setStrokeWidth(LINE_WIDTH_4_GAP2);
					paint.setStyle(Paint.Style.STROKE);
					int x2 = maskWidth + marginOffsetWidth;
					canvas.drawLine(marginOffsetWidth, preInclineInt, x2,
							preInclineInt, paint);

					paint.setStrokeWidth(LINE_WIDTH_4_GAP);
					paint.setColor(context
							.getResources().getColor(
									R.color.color_cursor_mask));
					paint.setStyle(Paint.Style.FILL);
					RectF rectF = new RectF(marginOffsetWidth - roundRectWidth,
							preInclineInt - marginOffsetHeight2 / 2,
							marginOffsetWidth, marginOffsetHeight2 / 2
									+ preInclineInt);
					canvas.drawRoundRect(rectF, radius, radius, paint);

					paint.setStrokeWidth(3f);
					paint.setColor(context.getResources().getColor(
							R.color.color_incline));
					paint.setStyle(Paint.Style.STROKE);
					RectF rectLine = new RectF(marginOffsetWidth
							- roundRectWidth, preInclineInt
							- marginOffsetHeight2 / 2, marginOffsetWidth,
							marginOffsetHeight2 / 2 + preInclineInt);
					canvas.drawRoundRect(rectLine, radius, radius, paint);
					paint.setStrokeWidth(LINE_WIDTH_4_GAP);

					paint.setTextAlign(Paint.Align.CENTER);
					if (isSumsungGalaxyTab10) {
						paint.setTextSize(AppsPxUtil.sp2px(context, 18));
					} else if (isNexus7) {
						paint.setTextSize(AppsPxUtil.sp2px(context, 14));
					} else {
						paint.setTextSize(AppsPxUtil.sp2px(context, 12));
					}
					paint.setColor(context.getResources().getColor(R.color.white));
					String text = AppsCommonUtil.toFloatByDot(preInclineValue, 1) + "";

					canvas.drawText(text, marginOffsetWidth - roundRectWidth
							+ roundRectWidth / 2, marginOffsetHeight2 / 4
							+ preInclineInt, paint);
				}
			}

			// 卡路里
			if (preCaloriesInt != -99999) {

				// The calories marker uses the right side: the tick spans the right mask and the
				// box starts at totalWidth + marginOffsetWidth, past the chart, with its text
				// centered from rectLine.left.
				int radiusTmp = preCaloriesInt;

				paint.setColor(context.getResources().getColor(
						R.color.color_calories));
				paint.setStrokeWidth(LINE_WIDTH_4_GAP2);
				paint.setStyle(Paint.Style.STROKE);
				int x2 = totalWidth + marginOffsetWidth;
				canvas.drawLine(marginOffsetWidth + totalWidth - maskWidth,
						radiusTmp, x2, preCaloriesInt, paint);

				paint.setStrokeWidth(LINE_WIDTH_4_GAP);
				paint.setColor(context
						.getResources().getColor(R.color.color_cursor_mask));
				paint.setStyle(Paint.Style.FILL);
				RectF rectF = new RectF(marginOffsetWidth + totalWidth, radiusTmp
						- marginOffsetHeight2 / 2, marginOffsetWidth
						+ totalWidth + roundRectWidth, marginOffsetHeight2 / 2
						+ preCaloriesInt);
				canvas.drawRoundRect(rectF, radius, radius, paint);

				paint.setStrokeWidth(3f);
				paint.setColor(context.getResources().getColor(
						R.color.color_calories));
				paint.setStyle(Paint.Style.STROKE);
				RectF rectLine = new RectF(rectF.left, radiusTmp
						- marginOffsetHeight2 / 2, marginOffsetWidth
						+ totalWidth + roundRectWidth, marginOffsetHeight2 / 2
						+ preCaloriesInt);
				canvas.drawRoundRect(rectLine, radius, radius, paint);
				paint.setStrokeWidth(LINE_WIDTH_4_GAP);

				paint.setTextAlign(Paint.Align.CENTER);
				// Values over 999 use 10 sp on every device; smaller values follow the
				// device-based sizes used by the other markers.
				if (preCaloriesValue > 999) {
					paint.setTextSize(AppsPxUtil.sp2px(context, 10));
				} else if (isSumsungGalaxyTab10) {
					paint.setTextSize(AppsPxUtil.sp2px(context, 18));
				} else if (isNexus7) {
					paint.setTextSize(AppsPxUtil.sp2px(context, 14));
				} else {
					paint.setTextSize(AppsPxUtil.sp2px(context, 12));
				}

				paint.setColor(context.getResources().getColor(R.color.white));

				String text = AppsCommonUtil.toFloatByDot(preCaloriesValue, 0)
						+ "";

				canvas.drawText(text, rectLine.left + roundRectWidth / 2,
						marginOffsetHeight2 / 4 + radiusTmp, paint);
			}
		}

	}

	/**
	 * Same as assigning the public listener field; takes effect on the next onDraw.
	 */
	public void setListener(AppsRunningDisplayViewListener listener) {
		this.listener = listener;
	}
}
