/*
 * Turns elapsed time, distance or heart rate into target incline, speed or resistance, mostly by
 * looking values up in the config.plist asset. A lazily created singleton parses the asset once
 * into root. reloadData or reloadControlDataInfo then copies one mode's sub-dictionary into
 * currentControlDataInfo, which the plain getters read. The ByMode getters instead read mode
 * entries "1", "2" or "4" straight from root, using a level the caller passes in. Machine family
 * and current level come from the AppsRunner singleton on each call. Heart-rate methods pace their
 * steps through delayed Handler messages and lock flags, and distance lookups serve each key at
 * most five times.
 */
package com.landatia.shell.treadmill;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import apps.utility.AppsCommonUtil;
import apps.utility.AppsLog;
import apps.utility.AppsReflectionUtil;

import com.longevitysoft.android.xml.plist.PListXMLHandler;
import com.longevitysoft.android.xml.plist.PListXMLParser;
import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PList;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.landatia.sdk.ble.base.Message.RProgramType;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 控制类所用变量的过滤器
 * 
 * 包含各个Mode下跑步机incline和speed的值
 */
public class AppsRunnerControlFilter {

	/**
	 * Overwritten on every defaultFilter call, even when the singleton already exists. initConfig
	 * and every AppsRunner query use whichever context was passed last.
	 */
	private static Context applicationContext;

	/**
	 * Created on the first defaultFilter call and reused afterwards; nothing here resets it.
	 */
	private static AppsRunnerControlFilter instance = null;

	/**
	 * Top-level dictionary of config.plist, keyed by mode number as a string. It stays null while
	 * parsing fails, and the methods that need it call initConfig again.
	 */
	private Dict root = null;

	/**
	 * Set by reloadMode or reloadData; only reloadData uses it, to choose the sub-dictionary of
	 * root.
	 */
	private int mode;// app当前的模式

	private int machineType;// 当前所用的器材类型

	/**
	 * Sub-dictionary of root for the mode last chosen by reloadData or reloadControlDataInfo.
	 * While it is null, every getter that reads it returns -1.
	 */
	private Dict currentControlDataInfo = null;// 当前根据config.plist缓存的配置信息

	/**
	 * Times each resistance checkpoint key has been served by getKmControlResistanceByDistance4EP.
	 * A key stops being served after five, until reloadData clears the map.
	 */
	private Map<String, Integer> KmControlResistanceFlagDataInfo = new HashMap<String, Integer>();// 记录每个key已发送的次数，避免重复发送
	/**
	 * Same count for incline keys in getKmControlInclineByDistance4TM. That method also clears it
	 * near each 2400 m lap boundary.
	 */
	private Map<String, Integer> KmControlInclineFlagDataInfo = new HashMap<String, Integer>();

	/**
	 * Stored by reloadData; the getters take the level from AppsRunner's setting instead of this
	 * field.
	 */
	private AppsRunnerSetting setting;

	/**
	 * Lap number past the 320 m warm-up, counted in 2400 m laps and recomputed by
	 * getKmControlInclineByDistance4TM. reloadData resets it to 1.
	 */
	private int needCycleKmIncline4TMFactor;// 给TM作的标志

	/**
	 * Set when a lap boundary is near, so the next incline-by-distance call clears the counts and
	 * resets the flag.
	 */
	private boolean needCycleKmIncline4TM;

	/**
	 * Parses config.plist at once, so applicationContext must already be set. defaultFilter
	 * assigns it before constructing.
	 */
	private AppsRunnerControlFilter() {
		initConfig();
	}

	/**
	 * Stores the context before the null check because construction reads it. Later calls keep the
	 * same instance but swap the stored context.
	 */
	public static AppsRunnerControlFilter defaultFilter(Context context) {
		applicationContext = context;
		if (instance == null) {
			instance = new AppsRunnerControlFilter();
		}

		return instance;
	}

	/**
	 * Parses assets/config.plist into root. Any failure is printed and leaves root unchanged,
	 * which is null on first use. Failures include a missing asset, a parse error, or a root
	 * element that is not a dictionary.
	 */
	private void initConfig() {
		try {
			PListXMLParser parser = new PListXMLParser();
			PListXMLHandler handler = new PListXMLHandler();
			parser.setHandler(handler);
			InputStream config = applicationContext.getAssets().open("config.plist");
			// The finally block closes the asset stream even when parse throws.
			try {
				parser.parse(config);
			} finally {
				config.close();
			}
			PList actualPList = handler.getPlist();
			// The cast requires the plist's top element to be a dictionary; otherwise the
			// ClassCastException is caught below.
			root = (Dict) actualPList.getRootElement();

		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps the AppsRunner run mode, not the mode field, onto a program type. Modes 0 to 4 map one
	 * each, mode 5 splits by machine family, and any other value stays Manual.
	 */
	public RProgramType getProgramType(Context context) {
		int mode = AppsRunner.getInstance(context).getCurrentRunMode(context);

		RProgramType programType = RProgramType.RProgramType_Manual;

		if (mode == 0) {
			programType = RProgramType.RProgramType_Manual;
		} else if (mode == 1) {
			programType = RProgramType.RProgramType_WeightLoss;
		} else if (mode == 2) {
			programType = RProgramType.RProgramType_MountainClimb;
		} else if (mode == 3) {
			programType = RProgramType.RProgramType_5K;
		} else if (mode == 4) {
			programType = RProgramType.RProgramType_GerkinFitnessTest;
		} else if (mode == 5) {
			// In mode 5, EP machines get the resistance-driven heart-rate program and all others
			// the incline-driven one.
			boolean isEP = AppsRunner.getInstance(context).isEP(context);
			if (isEP) {
				programType = RProgramType.RProgramType_TargetHeartRateResistance;
			} else {
				programType = RProgramType.RProgramType_TargetHeartRateIncline;
			}
		}

		return programType;
	}

	/**
	 * 重载mode
	 */
	public void reloadMode(int mode) {
		// Only the field changes. currentControlDataInfo keeps the previous mode's data until
		// reloadData or reloadControlDataInfo runs.
		this.mode = mode;
	}

	/**
	 * 重载机器类型
	 */
	public void reloadMachineType(int machineType) {
		// Only records the value; no table is reloaded.
		this.machineType = machineType;
	}

	/**
	 * 重载Mode数据
	 */
	public void reloadData(int mode, int machineType, AppsRunnerSetting setting) {
		// Must run before the plain getters, which return -1 while currentControlDataInfo is null.
		this.mode = mode;
		this.machineType = machineType;
		this.setting = setting;

		if (root != null) {
			// The mode number becomes the lookup key, so mode 2 reads root's "2" entry. A missing
			// entry sets the field to null, and an entry that is not a dictionary throws out of
			// this method.
			currentControlDataInfo = (Dict) root.getConfigMap().get(
					this.mode + "");
		} else {
			// root is null when the constructor's parse failed, so one more attempt is made. If it
			// fails again, currentControlDataInfo keeps its previous value.
			initConfig();

			if (root != null) {
				currentControlDataInfo = (Dict) root.getConfigMap().get(
						this.mode + "");
			}
		}

		if (KmControlResistanceFlagDataInfo == null) {
			KmControlResistanceFlagDataInfo = new HashMap<String, Integer>();
		}

		if (KmControlInclineFlagDataInfo == null) {
			KmControlInclineFlagDataInfo = new HashMap<String, Integer>();
		}

		// A new run makes every distance checkpoint servable five times again.
		KmControlResistanceFlagDataInfo.clear();
		KmControlInclineFlagDataInfo.clear();

		// Lap state returns to the first lap, with no clear pending.
		this.needCycleKmIncline4TM = false;
		this.needCycleKmIncline4TMFactor = 1;
	}

	/**
	 * 重新读取配置参数，根据传入的模式
	 */
	public void reloadControlDataInfo(int mode) {

		// Uses the same mode selection as reloadData but leaves mode, setting, send counts and lap
		// state alone. A failed cast is printed and keeps the previous currentControlDataInfo.
		try {

			if (this.root != null) {
				this.currentControlDataInfo = (Dict) root.getConfigMap().get(
						mode + "");
			} else {

				initConfig();

				if (root != null) {
					this.currentControlDataInfo = (Dict) root.getConfigMap()
							.get(mode + "");
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public double getFatBurnControlIncline(int currentTime) {

		// Reads currentControlDataInfo[key][level][Incline or Elevation][timeKey]. The key is
		// "EP999" on EP999 machines and "TM" otherwise, and EP799 machines get -1. Elevation is
		// used only by EP machines and only in the final lookup, because the look-ahead keys are
		// tried only on the treadmill path.
		if (currentControlDataInfo == null) {
			return -1;
		}

		boolean isEP799 = AppsRunner.getInstance(applicationContext).isEP799(
				applicationContext);

		if (isEP799) {
			return -1;
		}

		boolean isEP = AppsRunner.getInstance(applicationContext).isEP(
				applicationContext);
		boolean isEP999 = AppsRunner.getInstance(applicationContext).isEP999(
				applicationContext);
		AppsRunnerSetting settingParams = AppsRunner
				.getInstance(applicationContext).getSetting();

		String key = "TM";
		if (isEP999) {
			key = "EP999";
		}

		// The level comes from AppsRunner's setting as text, so level 3 reads the "3" entry.
		String level = settingParams.level + "";
		String timeKey = "";

		if (isEP) {

			// EP keys are offset by 59 (33 + 26), so second 1 reads "60". From 240 s the time
			// repeats every 720 s: 1000 s gives (760 % 720) + 240 = 280, key "339".
			if (currentTime < 240) {
				timeKey = (currentTime + 33 + 26) + "";
			} else {
				int tmpTime = ((currentTime - 240) % 720) + 240;
				timeKey = (tmpTime + 33 + 26) + "";
			}

		} else {

			// TM数值都是取当前跑的下一个，所以走数据是从120，而非121

			if (currentTime < 120) {
				// Seconds 1, 2 and 3 all give "120", so the first treadmill segment is returned
				// three times. Second 0 and seconds 4 to 119 leave timeKey empty and return -1.
				if (currentTime == 1) {
					timeKey = (currentTime + 119) + "";
				} else if (currentTime == 2) {
					timeKey = (currentTime + 118) + "";
				} else if (currentTime == 3) {
					timeKey = (currentTime + 117) + "";
				}
			} else if (currentTime < 240) {
				// Seconds 121 to 123 likewise all give "240"; the rest of 120 to 239 returns -1.
				if (currentTime == 121) {
					timeKey = (currentTime + 119) + "";
				} else if (currentTime == 122) {
					timeKey = (currentTime + 118) + "";
				} else if (currentTime == 123) {
					timeKey = (currentTime + 117) + "";
				}
			} else {

				// 先依次查找下接1个、2个数据，最后再查找当前数据
				int tmpMaxCount = ((currentTime - 240) % 240) + 240;

				// From 240 s the time repeats every 240 s. The method tries tmpMaxCount + 30, then
				// + 31, then this key at + 29. At 500 s, tmpMaxCount = 20 + 240 = 260, so it tries
				// "290", "291", then "289".
				timeKey = (tmpMaxCount + (30 - 1)) + "";

				String nextDataKey = (tmpMaxCount + 1 + (30 - 1)) + ""; // 下接1个数据

				if (!AppsCommonUtil.stringIsEmpty(nextDataKey)) {

					// A missing key, level or Incline entry leaves one of these casts null. The
					// next getConfigMap then throws a NullPointerException that reaches the
					// caller, since it is outside the try.
					Dict fatburnInclineDataTM = (Dict) ((Dict) ((Dict) currentControlDataInfo
							.getConfigMap().get(key)).getConfigMap()
							.get(level)).getConfigMap().get(
							(isEP ? "Elevation" : "Incline"));

					Map<String, PListObject> TimeMap = fatburnInclineDataTM
							.getConfigMap();

					if (TimeMap.containsKey(nextDataKey)) {
						PListObject statu = fatburnInclineDataTM
								.getConfigMap().get(nextDataKey);

						try {
							// getValue is found by name through AppsReflectionUtil and invoked on
							// the entry, and objToDouble converts the result with -1 as fallback.
							// A thrown exception is printed and the next candidate key is tried.
							return AppsCommonUtil
									.objToDouble(
											AppsReflectionUtil
													.getDeclaredMethod(statu,
															"getValue")
													.invoke(statu), -1);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}

				// Second look-ahead, reached only when the first key is absent or reading it
				// threw.
				nextDataKey = (tmpMaxCount + 2 + (30 - 1)) + ""; // 下接2个数据

				if (!AppsCommonUtil.stringIsEmpty(nextDataKey)) {

					Dict fatburnInclineDataTM = (Dict) ((Dict) ((Dict) currentControlDataInfo
							.getConfigMap().get(key)).getConfigMap()
							.get(level)).getConfigMap().get(
							(isEP ? "Elevation" : "Incline"));

					Map<String, PListObject> TimeMap = fatburnInclineDataTM
							.getConfigMap();

					if (TimeMap.containsKey(nextDataKey)) {
						PListObject statu = fatburnInclineDataTM
								.getConfigMap().get(nextDataKey);

						try {
							return AppsCommonUtil
									.objToDouble(
											AppsReflectionUtil
													.getDeclaredMethod(statu,
															"getValue")
													.invoke(statu), -1);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			}
		}

		// Lookup of the current key. It serves the EP path, treadmill seconds below 240, and later
		// times when neither look-ahead key exists.
		if (!AppsCommonUtil.stringIsEmpty(timeKey)) {

			Dict fatburnInclineDataTM = (Dict) ((Dict) ((Dict) currentControlDataInfo
					.getConfigMap().get(key)).getConfigMap().get(level))
					.getConfigMap().get((isEP ? "Elevation" : "Incline"));

			Map<String, PListObject> TimeMap = fatburnInclineDataTM
					.getConfigMap();

			if (TimeMap.containsKey(timeKey)) {
				PListObject statu = fatburnInclineDataTM.getConfigMap().get(
						timeKey);

				try {
					return AppsCommonUtil.objToDouble(AppsReflectionUtil
							.getDeclaredMethod(statu, "getValue")
							.invoke(statu), -1);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		return -1;
	}

	public double getFatBurnControlInclineByMode(int currentTime, String level) {

		// Does the same lookup as getFatBurnControlIncline, but on root's mode "1" entry with the
		// caller's level, so it does not depend on reloadData. Times are snapped to segment starts
		// before offsets are added. The level string "-1" returns -1 at once, as do EP799
		// machines.
		if (AppsCommonUtil.isEqual(level, "-1")) {
			return -1;
		}

		boolean isEP799 = AppsRunner.getInstance(applicationContext).isEP799(
				applicationContext);

		if (isEP799) {
			return -1;
		}

		// root may still be null after a failed constructor parse, so parsing is retried once
		// here.
		Dict configData = root;
		if (configData == null) {
			initConfig();
			configData = root;
		}

		Dict configDataInfo4FatBurnMode = (Dict) configData.getConfigMap().get(
				"1");

		// A config without a mode "1" entry returns -1.
		if (configDataInfo4FatBurnMode == null) {
			return -1;
		}

		boolean isEP = AppsRunner.getInstance(applicationContext).isEP(
				applicationContext);
		boolean isEP999 = AppsRunner.getInstance(applicationContext).isEP999(
				applicationContext);

		String key = "TM";
		if (isEP999) {
			key = "EP999";
		}

		String timeKey = "";

		if (isEP) {

			if (currentTime < 240) {

				// EP times under 240 s snap to the start of their minute: 130 s gives (2 × 60) + 1
				// = 121, key "180".
				int beginIndex = (currentTime / 60) * 60 + 1;
				timeKey = (beginIndex + 33 + 26) + "";

			} else {
				// Later EP times snap to whole minutes past 240 s and wrap every 720 s. For 1000
				// s: 760 / 60 = 12, (12 × 60 + 1) % 720 = 1, plus 240 = 241, key "300".
				int beginIndex = (((currentTime - 240) / 60) * 60 + 1) % 720
						+ 240;
				timeKey = (beginIndex + 33 + 26) + "";

			}

		} else {

			// TM数值都是取当前跑的下一个，所以走数据是从120，而非121

			if (currentTime < 120) {
				// With i fixed at 1, every treadmill time under 120 s reads key "120".
				int i = 1;
				if (i == 1) {
					timeKey = "120";
				} else if (i == 2) {
					timeKey = "119";
				} else if (i == 3) {
					timeKey = "118";
				}
			} else if (currentTime < 240) {
				// Likewise, with i fixed at 121, every time from 120 to 239 s reads "240".
				int i = 121;
				if (i == 121) {
					timeKey = "240";
				} else if (i == 122) {
					timeKey = "239";
				} else if (i == 123) {
					timeKey = "238";
				}
			} else {

				// 先依次查找下接1个、2个数据，最后再查找当前数据
				int beginIndex = ((currentTime - 240) / 30) * 30 + 1;

				// beginIndex snaps to the start of the 30 s block past 240 s, then wraps every 240
				// s. At 500 s: (8 × 30) + 1 = 241, and 241 % 240 + 240 = 241. The keys tried are
				// "271", "272", then "270".
				int tmpMaxCount = (beginIndex % 240) + 240;

				timeKey = (tmpMaxCount + (30 - 1)) + "";

				String nextDataKey = (tmpMaxCount + 1 + (30 - 1)) + ""; // 下接1个数据

				if (!AppsCommonUtil.stringIsEmpty(nextDataKey)) {

					Dict fatburnInclineDataTM = (Dict) ((Dict) ((Dict) configDataInfo4FatBurnMode
							.getConfigMap().get(key)).getConfigMap().get(level))
							.getConfigMap().get(
									(isEP ? "Elevation" : "Incline"));

					Map<String, PListObject> TimeMap = fatburnInclineDataTM
							.getConfigMap();

					if (TimeMap.containsKey(nextDataKey)) {
						PListObject statu = fatburnInclineDataTM
								.getConfigMap().get(nextDataKey);

						try {
							return AppsCommonUtil
									.objToDouble(
											AppsReflectionUtil
													.getDeclaredMethod(statu,
															"getValue")
													.invoke(statu), -1);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}

				nextDataKey = (tmpMaxCount + 2 + (30 - 1)) + ""; // 下接2个数据

				if (!AppsCommonUtil.stringIsEmpty(nextDataKey)) {

					Dict fatburnInclineDataTM = (Dict) ((Dict) ((Dict) configDataInfo4FatBurnMode
							.getConfigMap().get(key)).getConfigMap().get(level))
							.getConfigMap().get(
									(isEP ? "Elevation" : "Incline"));

					Map<String, PListObject> TimeMap = fatburnInclineDataTM
							.getConfigMap();

					if (TimeMap.containsKey(nextDataKey)) {
						PListObject statu = fatburnInclineDataTM
								.getConfigMap().get(nextDataKey);

						try {
							return AppsCommonUtil
									.objToDouble(
											AppsReflectionUtil
													.getDeclaredMethod(statu,
															"getValue")
													.invoke(statu), -1);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			}
		}

		if (!AppsCommonUtil.stringIsEmpty(timeKey)) {

			Dict fatburnInclineDataTM = (Dict) ((Dict) ((Dict) configDataInfo4FatBurnMode
					.getConfigMap().get(key)).getConfigMap().get(level))
					.getConfigMap().get((isEP ? "Elevation" : "Incline"));

			Map<String, PListObject> TimeMap = fatburnInclineDataTM
					.getConfigMap();

			if (TimeMap.containsKey(timeKey)) {
				PListObject statu = fatburnInclineDataTM.getConfigMap().get(
						timeKey);

				try {
					return AppsCommonUtil.objToDouble(AppsReflectionUtil
							.getDeclaredMethod(statu, "getValue")
							.invoke(statu), -1);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		return -1;
	}

	public double getFatBurnControlSpeedByMode(int currentTime, String level) {

		// Treadmill speed from root's mode "1" entry at [TM][level][Speed]. It uses the same
		// snapping and look-ahead as getFatBurnControlInclineByMode. EP machines and level "-1"
		// return -1.
		if (AppsCommonUtil.isEqual(level, "-1")) {
			return -1;
		}

		boolean isEP = AppsRunner.getInstance(applicationContext).isEP(
				applicationContext);

		if (isEP) {
			return -1;
		}

		Dict configData = root;
		if (configData == null) {
			initConfig();
			configData = root;
		}

		Dict configDataInfo4FatBurnMode = (Dict) configData.getConfigMap().get(
				"1");

		if (configDataInfo4FatBurnMode == null) {
			return -1;
		}

		String key = "TM";
		String timeKey = "";

		if (isEP) {

			timeKey = (currentTime + 33 + 26) + "";

		} else {

			// TM数值都是取当前跑的下一个，所以走数据是从120，而非121

			if (currentTime < 120) {
				// Fixed i values make every time under 120 s read "120" and every time from 120 to
				// 239 s read "240".
				int i = 1;
				if (i == 1) {
					timeKey = "120";
				} else if (i == 2) {
					timeKey = "119";
				} else if (i == 3) {
					timeKey = "118";
				}
			} else if (currentTime < 240) {
				int i = 121;
				if (i == 121) {
					timeKey = "240";
				} else if (i == 122) {
					timeKey = "239";
				} else if (i == 123) {
					timeKey = "238";
				}
			} else {

				// 先依次查找下接1个、2个数据，最后再查找当前数据
				int beginIndex = ((currentTime - 240) / 30) * 30 + 1;

				// Same 30 s snapping and 240 s wrap as the incline version; the two look-ahead
				// keys are tried before the current one.
				int tmpMaxCount = (beginIndex % 240) + 240;

				timeKey = (tmpMaxCount + (30 - 1)) + "";

				String nextDataKey = (tmpMaxCount + 1 + (30 - 1)) + ""; // 下接1个数据

				if (!AppsCommonUtil.stringIsEmpty(nextDataKey)) {

					// Speed values come from the Speed sub-dictionary of the TM level entry. A
					// missing link throws outside the try.
					Dict fatburnInclineDataTM = (Dict) ((Dict) ((Dict) configDataInfo4FatBurnMode
							.getConfigMap().get(key)).getConfigMap().get(level))
							.getConfigMap().get("Speed");

					Map<String, PListObject> TimeMap = fatburnInclineDataTM
							.getConfigMap();

					if (TimeMap.containsKey(nextDataKey)) {
						PListObject statu = fatburnInclineDataTM
								.getConfigMap().get(nextDataKey);

						try {
							return AppsCommonUtil
									.objToDouble(
											AppsReflectionUtil
													.getDeclaredMethod(statu,
															"getValue")
													.invoke(statu), -1);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}

				nextDataKey = (tmpMaxCount + 2 + (30 - 1)) + ""; // 下接2个数据

				if (!AppsCommonUtil.stringIsEmpty(nextDataKey)) {

					Dict fatburnInclineDataTM = (Dict) ((Dict) ((Dict) configDataInfo4FatBurnMode
							.getConfigMap().get(key)).getConfigMap().get(level))
							.getConfigMap().get("Speed");

					Map<String, PListObject> TimeMap = fatburnInclineDataTM
							.getConfigMap();

					if (TimeMap.containsKey(nextDataKey)) {
						PListObject statu = fatburnInclineDataTM
								.getConfigMap().get(nextDataKey);

						try {
							return AppsCommonUtil
									.objToDouble(
											AppsReflectionUtil
													.getDeclaredMethod(statu,
															"getValue")
													.invoke(statu), -1);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			}
		}

		if (!AppsCommonUtil.stringIsEmpty(timeKey)) {

			Dict fatburnInclineDataTM = (Dict) ((Dict) ((Dict) configDataInfo4FatBurnMode
					.getConfigMap().get(key)).getConfigMap().get(level))
					.getConfigMap().get("Speed");

			Map<String, PListObject> TimeMap = fatburnInclineDataTM
					.getConfigMap();

			if (TimeMap.containsKey(timeKey)) {
				PListObject statu = fatburnInclineDataTM.getConfigMap().get(
						timeKey);

				try {
					return AppsCommonUtil.objToDouble(AppsReflectionUtil
							.getDeclaredMethod(statu, "getValue")
							.invoke(statu), -1);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		return -1;
	}

	public double getFatBurnControlSpeed(int currentTime) {

		// Per-second treadmill speed from currentControlDataInfo[TM][level][Speed], with the level
		// taken from AppsRunner's setting. The key scheme matches the treadmill branch of
		// getFatBurnControlIncline, and EP machines get -1.
		if (currentControlDataInfo == null) {
			return -1;
		}

		boolean isEP = AppsRunner.getInstance(applicationContext).isEP(
				applicationContext);
		AppsRunnerSetting settingParams = AppsRunner
				.getInstance(applicationContext).getSetting();

		if (isEP) {
			return -1;
		}

		String key = "TM";
		String level = settingParams.level + "";
		String timeKey = "";

		if (isEP) {

			timeKey = (currentTime + 33 + 26) + "";

		} else {

			// TM数值都是取当前跑的下一个，所以走数据是从120，而非121

			if (currentTime < 120) {
				// Seconds 1 to 3 read "120" and seconds 121 to 123 read "240"; every other second
				// under 240 returns -1.
				if (currentTime == 1) {
					timeKey = (currentTime + 119) + "";
				} else if (currentTime == 2) {
					timeKey = (currentTime + 118) + "";
				} else if (currentTime == 3) {
					timeKey = (currentTime + 117) + "";
				}
			} else if (currentTime < 240) {
				if (currentTime == 121) {
					timeKey = (currentTime + 119) + "";
				} else if (currentTime == 122) {
					timeKey = (currentTime + 118) + "";
				} else if (currentTime == 123) {
					timeKey = (currentTime + 117) + "";
				}
			} else {

				// 先依次查找下接1个、2个数据，最后再查找当前数据
				int tmpMaxCount = ((currentTime - 240) % 240) + 240;

				// No snapping here, so consecutive seconds move the keys one at a time. At 241 s,
				// tmpMaxCount is 241, so it tries "271" and "272" before "270".
				timeKey = (tmpMaxCount + (30 - 1)) + "";

				String nextDataKey = (tmpMaxCount + 1 + (30 - 1)) + ""; // 下接1个数据

				if (!AppsCommonUtil.stringIsEmpty(nextDataKey)) {

					Dict fatburnInclineDataTM = (Dict) ((Dict) ((Dict) currentControlDataInfo
							.getConfigMap().get(key)).getConfigMap().get(level))
							.getConfigMap().get("Speed");

					Map<String, PListObject> TimeMap = fatburnInclineDataTM
							.getConfigMap();

					if (TimeMap.containsKey(nextDataKey)) {
						PListObject statu = fatburnInclineDataTM
								.getConfigMap().get(nextDataKey);

						try {
							return AppsCommonUtil
									.objToDouble(
											AppsReflectionUtil
													.getDeclaredMethod(statu,
															"getValue")
													.invoke(statu), -1);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}

				nextDataKey = (tmpMaxCount + 2 + (30 - 1)) + ""; // 下接2个数据

				if (!AppsCommonUtil.stringIsEmpty(nextDataKey)) {

					Dict fatburnInclineDataTM = (Dict) ((Dict) ((Dict) currentControlDataInfo
							.getConfigMap().get(key)).getConfigMap().get(level))
							.getConfigMap().get("Speed");

					Map<String, PListObject> TimeMap = fatburnInclineDataTM
							.getConfigMap();

					if (TimeMap.containsKey(nextDataKey)) {
						PListObject statu = fatburnInclineDataTM
								.getConfigMap().get(nextDataKey);

						try {
							return AppsCommonUtil
									.objToDouble(
											AppsReflectionUtil
													.getDeclaredMethod(statu,
															"getValue")
													.invoke(statu), -1);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			}
		}

		if (!AppsCommonUtil.stringIsEmpty(timeKey)) {

			Dict fatburnInclineDataTM = (Dict) ((Dict) ((Dict) currentControlDataInfo
					.getConfigMap().get(key)).getConfigMap().get(level))
					.getConfigMap().get("Speed");

			Map<String, PListObject> TimeMap = fatburnInclineDataTM
					.getConfigMap();

			if (TimeMap.containsKey(timeKey)) {
				PListObject statu = fatburnInclineDataTM.getConfigMap().get(
						timeKey);

				try {
					return AppsCommonUtil.objToDouble(AppsReflectionUtil
							.getDeclaredMethod(statu, "getValue")
							.invoke(statu), -1);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		return -1;
	}

	public double getHillClimbControlSpeedByMode(int currentTime, String level) {

		// Hill-climb treadmill speed from root's mode "2" entry with the caller's level. Unlike
		// fat burn, the time keys sit directly under [TM][level], with no Speed sub-dictionary. EP
		// machines and level "-1" return -1.
		if (AppsCommonUtil.isEqual(level, "-1")) {
			return -1;
		}

		boolean isEP = AppsRunner.getInstance(applicationContext).isEP(
				applicationContext);

		if (isEP) {
			return -1;
		}

		Dict configData = root;
		if (configData == null) {
			initConfig();
			configData = root;
		}

		Dict configDataInfo4FatBurnMode = (Dict) configData.getConfigMap().get(
				"2");

		if (configDataInfo4FatBurnMode == null) {
			return -1;
		}

		String key = "TM";
		String timeKey = "";

		// TM数值都是取当前跑的下一个，所以走数据是从120，而非121

		if (currentTime < 120) {
			// Every time under 120 s reads "120", and every time from 120 to 239 s reads "240".
			int i = 1;
			if (i == 1) {
				timeKey = "120";
			} else if (i == 2) {
				timeKey = "119";
			}
		} else if (currentTime < 240) {
			int i = 121;
			if (i == 121) {
				timeKey = "240";
			} else if (i == 122) {
				timeKey = "239";
			}
		} else {

			// 先依次查找下接1个、2个数据，最后再查找当前数据
			int beginIndex = ((currentTime - 240) / 30) * 30 + 1;

			// Snapping matches fat burn. At 700 s: (15 × 30) + 1 = 451, and 451 % 240 + 240 = 451.
			// The keys tried are "481", "482", then "480".
			int tmpMaxCount = (beginIndex % 240) + 240;

			timeKey = (tmpMaxCount + (30 - 1)) + "";

			String nextDataKey = (tmpMaxCount + 1 + (30 - 1)) + ""; // 下接1个数据

			if (!AppsCommonUtil.stringIsEmpty(nextDataKey)) {

				// The level dictionary itself is the time table here; a missing TM or level entry
				// throws a NullPointerException.
				Dict fatburnInclineDataTM = (Dict) ((Dict) ((Dict) configDataInfo4FatBurnMode
						.getConfigMap().get(key)).getConfigMap().get(level));

				Map<String, PListObject> TimeMap = fatburnInclineDataTM
						.getConfigMap();

				if (TimeMap.containsKey(nextDataKey)) {
					PListObject statu = fatburnInclineDataTM
							.getConfigMap().get(nextDataKey);

					try {
						return AppsCommonUtil
								.objToDouble(
										AppsReflectionUtil
												.getDeclaredMethod(statu,
														"getValue")
												.invoke(statu), -1);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

			nextDataKey = (tmpMaxCount + 2 + (30 - 1)) + ""; // 下接2个数据

			if (!AppsCommonUtil.stringIsEmpty(nextDataKey)) {

				Dict fatburnInclineDataTM = (Dict) ((Dict) ((Dict) configDataInfo4FatBurnMode
						.getConfigMap().get(key)).getConfigMap().get(level));

				Map<String, PListObject> TimeMap = fatburnInclineDataTM
						.getConfigMap();

				if (TimeMap.containsKey(nextDataKey)) {
					PListObject statu = fatburnInclineDataTM
							.getConfigMap().get(nextDataKey);

					try {
						return AppsCommonUtil
								.objToDouble(
										AppsReflectionUtil
												.getDeclaredMethod(statu,
														"getValue")
												.invoke(statu), -1);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		}

		if (!AppsCommonUtil.stringIsEmpty(timeKey)) {

			Dict fatburnInclineDataTM = (Dict) ((Dict) ((Dict) configDataInfo4FatBurnMode
					.getConfigMap().get(key)).getConfigMap().get(level));

			Map<String, PListObject> TimeMap = fatburnInclineDataTM
					.getConfigMap();

			if (TimeMap.containsKey(timeKey)) {
				PListObject statu = fatburnInclineDataTM.getConfigMap().get(
						timeKey);

				try {
					return AppsCommonUtil.objToDouble(AppsReflectionUtil
							.getDeclaredMethod(statu, "getValue")
							.invoke(statu), -1);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		return -1;
	}

	public double getHillClimbControlSpeed(int currentTime) {

		// Per-second hill-climb speed read directly from currentControlDataInfo[TM][level], using
		// AppsRunner's level. EP machines get -1.
		if (currentControlDataInfo == null) {
			return -1;
		}

		boolean isEP = AppsRunner.getInstance(applicationContext).isEP(
				applicationContext);
		AppsRunnerSetting settingParams = AppsRunner
				.getInstance(applicationContext).getSetting();

		if (isEP) {
			return -1;
		}

		String key = "TM";
		String level = settingParams.level + "";
		String timeKey = "";

		// TM数值都是取当前跑的下一个，所以走数据是从120，而非121

		if (currentTime < 120) {
			// Only seconds 1 and 2 map to "120", and only 121 and 122 to "240"; other seconds
			// under 240 return -1.
			if (currentTime == 1) {
				timeKey = (currentTime + 119) + "";
			} else if (currentTime == 2) {
				timeKey = (currentTime + 118) + "";
			}
		} else if (currentTime < 240) {
			if (currentTime == 121) {
				timeKey = (currentTime + 119) + "";
			} else if (currentTime == 122) {
				timeKey = (currentTime + 118) + "";
			}
		} else {

			// 先依次查找下接1个、2个数据，最后再查找当前数据
			int tmpMaxCount = ((currentTime - 240) % 240) + 240;

			// From 240 s the time repeats every 240 s, with the same look-ahead order as
			// getFatBurnControlSpeed.
			timeKey = (tmpMaxCount + (30 - 1)) + "";

			String nextDataKey = (tmpMaxCount + 1 + (30 - 1)) + ""; // 下接1个数据

			if (!AppsCommonUtil.stringIsEmpty(nextDataKey)) {

				Dict fatburnInclineDataTM = (Dict) ((Dict) currentControlDataInfo
						.getConfigMap().get(key)).getConfigMap().get(level);

				Map<String, PListObject> TimeMap = fatburnInclineDataTM
						.getConfigMap();

				if (TimeMap.containsKey(nextDataKey)) {
					PListObject statu = fatburnInclineDataTM
							.getConfigMap().get(nextDataKey);

					try {
						return AppsCommonUtil
								.objToDouble(
										AppsReflectionUtil
												.getDeclaredMethod(statu,
														"getValue")
												.invoke(statu), -1);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

			nextDataKey = (tmpMaxCount + 2 + (30 - 1)) + ""; // 下接2个数据

			if (!AppsCommonUtil.stringIsEmpty(nextDataKey)) {

				Dict fatburnInclineDataTM = (Dict) ((Dict) currentControlDataInfo
						.getConfigMap().get(key)).getConfigMap().get(level);

				Map<String, PListObject> TimeMap = fatburnInclineDataTM
						.getConfigMap();

				if (TimeMap.containsKey(nextDataKey)) {
					PListObject statu = fatburnInclineDataTM
							.getConfigMap().get(nextDataKey);

					try {
						return AppsCommonUtil
								.objToDouble(
										AppsReflectionUtil
												.getDeclaredMethod(statu,
														"getValue")
												.invoke(statu), -1);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		}

		if (!AppsCommonUtil.stringIsEmpty(timeKey)) {

			Dict fatburnInclineDataTM = (Dict) ((Dict) currentControlDataInfo
					.getConfigMap().get(key)).getConfigMap().get(level);

			Map<String, PListObject> TimeMap = fatburnInclineDataTM
					.getConfigMap();

			if (TimeMap.containsKey(timeKey)) {
				PListObject statu = fatburnInclineDataTM.getConfigMap().get(
						timeKey);

				try {
					return AppsCommonUtil.objToDouble(AppsReflectionUtil
							.getDeclaredMethod(statu, "getValue")
							.invoke(statu), -1);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		return -1;
	}

	public double getFatBurnControlResistance(int currentTime) {

		// EP fat-burn resistance from currentControlDataInfo[EP799 or EP999][level][Resistance].
		// Treadmills get -1, and any EP machine not reported as EP799 reads the EP999 table.
		if (currentControlDataInfo == null) {
			return -1;
		}

		boolean isEP = AppsRunner.getInstance(applicationContext).isEP(
				applicationContext);
		AppsRunnerSetting settingParams = AppsRunner
				.getInstance(applicationContext).getSetting();

		if (!isEP) {
			return -1;
		}

		boolean isEP799 = AppsRunner.getInstance(applicationContext).isEP799(
				applicationContext);

		String key = isEP799 ? "EP799" : "EP999";
		String level = settingParams.level + "";
		String timeKey = "";

		// Under 240 s each second has its own key, second + 59 (100 s reads "159"), with no
		// look-ahead.
		if (currentTime < 240) {
			timeKey = (currentTime + 33 + 26) + "";
		} else {
			// Later times repeat every 720 s and try tmpTime + 60, then + 61, then + 59. At 250 s
			// the keys are "310", "311", then "309".
			int tmpTime = ((currentTime - 240) % 720) + 240;
			timeKey = (tmpTime + 33 + 26) + "";

			// 先依次查找下接1个、2个数据，最后再查找当前数据
			String nextDataKey = (tmpTime + 1 + 33 + 26) + ""; // 下接1个数据

			if (!AppsCommonUtil.stringIsEmpty(nextDataKey)) {

				Dict fatburnInclineDataTM = (Dict) ((Dict) ((Dict) currentControlDataInfo
						.getConfigMap().get(key)).getConfigMap().get(level))
						.getConfigMap().get("Resistance");

				Map<String, PListObject> TimeMap = fatburnInclineDataTM
						.getConfigMap();

				if (TimeMap.containsKey(nextDataKey)) {
					PListObject statu = fatburnInclineDataTM.getConfigMap()
							.get(nextDataKey);

					try {
						return AppsCommonUtil.objToDouble(AppsReflectionUtil
								.getDeclaredMethod(statu, "getValue").invoke(
										statu), -1);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

			nextDataKey = (tmpTime + 2 + 33 + 26) + ""; // 下接2个数据

			if (!AppsCommonUtil.stringIsEmpty(nextDataKey)) {

				Dict fatburnInclineDataTM = (Dict) ((Dict) ((Dict) currentControlDataInfo
						.getConfigMap().get(key)).getConfigMap().get(level))
						.getConfigMap().get("Resistance");

				Map<String, PListObject> TimeMap = fatburnInclineDataTM
						.getConfigMap();

				if (TimeMap.containsKey(nextDataKey)) {
					PListObject statu = fatburnInclineDataTM.getConfigMap()
							.get(nextDataKey);

					try {
						return AppsCommonUtil.objToDouble(AppsReflectionUtil
								.getDeclaredMethod(statu, "getValue").invoke(
										statu), -1);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		}

		if (!AppsCommonUtil.stringIsEmpty(timeKey)) {

			Dict fatburnInclineDataTM = (Dict) ((Dict) ((Dict) currentControlDataInfo
					.getConfigMap().get(key)).getConfigMap().get(level))
					.getConfigMap().get("Resistance");

			Map<String, PListObject> TimeMap = fatburnInclineDataTM
					.getConfigMap();

			if (TimeMap.containsKey(timeKey)) {
				PListObject statu = fatburnInclineDataTM.getConfigMap().get(
						timeKey);

				try {
					return AppsCommonUtil.objToDouble(AppsReflectionUtil
							.getDeclaredMethod(statu, "getValue")
							.invoke(statu), -1);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		return -1;
	}

	public double getFatBurnControlResistanceByMode(int currentTime,
			String level) {

		// Reads the same Resistance table as getFatBurnControlResistance, but from root's mode "1"
		// entry with the caller's level, and with times snapped to block starts. Treadmills and
		// level "-1" give -1.
		if (AppsCommonUtil.isEqual(level, "-1")) {
			return -1;
		}

		boolean isEP = AppsRunner.getInstance(applicationContext).isEP(
				applicationContext);

		if (!isEP) {
			return -1;
		}

		Dict configData = root;
		if (configData == null) {
			initConfig();
			configData = root;
		}

		Dict configDataInfo4FatBurnMode = (Dict) configData.getConfigMap().get(
				"1");

		if (configDataInfo4FatBurnMode == null) {
			return -1;
		}

		boolean isEP799 = AppsRunner.getInstance(applicationContext).isEP799(
				applicationContext);

		String key = isEP799 ? "EP799" : "EP999";
		String timeKey = "";

		if (currentTime < 240) {
			// Under 240 s the time snaps to its minute: 130 s gives 121 + 59 = "180".
			timeKey = ((currentTime / 60) * 60 + 1 + 33 + 26) + "";
		} else {

			// Later times snap to 30 s blocks and wrap every 720 s. At 500 s: (8 × 30 + 1) % 720 +
			// 240 = 481, so the keys are "541", "542", then "540".
			int tmpTime = (((currentTime - 240) / 30 * 30 + 1) % 720) + 240;
			timeKey = (tmpTime + 33 + 26) + "";

			// 先依次查找下接1个、2个数据，最后再查找当前数据
			String nextDataKey = (tmpTime + 1 + 33 + 26) + ""; // 下接1个数据

			if (!AppsCommonUtil.stringIsEmpty(nextDataKey)) {

				Dict fatburnInclineDataTM = (Dict) ((Dict) ((Dict) configDataInfo4FatBurnMode
						.getConfigMap().get(key)).getConfigMap().get(level))
						.getConfigMap().get("Resistance");

				Map<String, PListObject> TimeMap = fatburnInclineDataTM
						.getConfigMap();

				if (TimeMap.containsKey(nextDataKey)) {
					PListObject statu = fatburnInclineDataTM.getConfigMap()
							.get(nextDataKey);

					try {
						return AppsCommonUtil.objToDouble(AppsReflectionUtil
								.getDeclaredMethod(statu, "getValue").invoke(
										statu), -1);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

			nextDataKey = (tmpTime + 2 + 33 + 26) + ""; // 下接2个数据

			if (!AppsCommonUtil.stringIsEmpty(nextDataKey)) {

				Dict fatburnInclineDataTM = (Dict) ((Dict) ((Dict) configDataInfo4FatBurnMode
						.getConfigMap().get(key)).getConfigMap().get(level))
						.getConfigMap().get("Resistance");

				Map<String, PListObject> TimeMap = fatburnInclineDataTM
						.getConfigMap();

				if (TimeMap.containsKey(nextDataKey)) {
					PListObject statu = fatburnInclineDataTM.getConfigMap()
							.get(nextDataKey);

					try {
						return AppsCommonUtil.objToDouble(AppsReflectionUtil
								.getDeclaredMethod(statu, "getValue").invoke(
										statu), -1);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		}

		if (!AppsCommonUtil.stringIsEmpty(timeKey)) {

			Dict fatburnInclineDataTM = (Dict) ((Dict) ((Dict) configDataInfo4FatBurnMode
					.getConfigMap().get(key)).getConfigMap().get(level))
					.getConfigMap().get("Resistance");

			Map<String, PListObject> TimeMap = fatburnInclineDataTM
					.getConfigMap();

			if (TimeMap.containsKey(timeKey)) {
				PListObject statu = fatburnInclineDataTM.getConfigMap().get(
						timeKey);

				try {
					return AppsCommonUtil.objToDouble(AppsReflectionUtil
							.getDeclaredMethod(statu, "getValue")
							.invoke(statu), -1);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		return -1;
	}

	public double getHillClimbControlResistance(int currentTime) {

		// EP hill-climb resistance read directly from currentControlDataInfo[EP799 or
		// EP999][level], using AppsRunner's level. Treadmills get -1.
		if (currentControlDataInfo == null) {
			return -1;
		}

		boolean isEP = AppsRunner.getInstance(applicationContext).isEP(
				applicationContext);
		AppsRunnerSetting settingParams = AppsRunner
				.getInstance(applicationContext).getSetting();

		if (!isEP) {
			return -1;
		}

		boolean isEP799 = AppsRunner.getInstance(applicationContext).isEP799(
				applicationContext);

		String key = isEP799 ? "EP799" : "EP999";
		String level = settingParams.level + "";
		String timeKey = "";

		// The first 240 s are four 60 s segments, each served only in its first three seconds.
		// Seconds 1 to 3 read "60", 61 to 63 read "120", 121 to 123 read "180" and 181 to 183 read
		// "240". Every other second returns -1.
		if (currentTime < 60) {
			if (currentTime == 1) {
				timeKey = (currentTime + 59) + "";
			} else if (currentTime == 2) {
				timeKey = (currentTime + 58) + "";
			} else if (currentTime == 3) {
				timeKey = (currentTime + 57) + "";
			}
		} else if (currentTime < 120) {
			if (currentTime == 61) {
				timeKey = (currentTime + 59) + "";
			} else if (currentTime == 62) {
				timeKey = (currentTime + 58) + "";
			} else if (currentTime == 63) {
				timeKey = (currentTime + 57) + "";
			}
		} else if (currentTime < 180) {
			if (currentTime == 121) {
				timeKey = (currentTime + 59) + "";
			} else if (currentTime == 122) {
				timeKey = (currentTime + 58) + "";
			} else if (currentTime == 123) {
				timeKey = (currentTime + 57) + "";
			}
		} else if (currentTime < 240) {
			if (currentTime == 181) {
				timeKey = (currentTime + 59) + "";
			} else if (currentTime == 182) {
				timeKey = (currentTime + 58) + "";
			} else if (currentTime == 183) {
				timeKey = (currentTime + 57) + "";
			}
		} else {

			// From 240 s the time repeats every 360 s and tries + 30, + 31, then + 29. At 650 s:
			// (410 % 360) + 240 = 290, so the keys are "320", "321", then "319".
			int tmpTime = (currentTime - 240) % 360 + 240;
			timeKey = (tmpTime + 29) + "";

			// 先依次查找下接1个、2个数据，最后再查找当前数据
			String nextDataKey = (tmpTime + 1 + (30 - 1)) + ""; // 下接1个数据

			if (!AppsCommonUtil.stringIsEmpty(nextDataKey)) {

				Dict fatburnInclineDataTM = (Dict) ((Dict) currentControlDataInfo
						.getConfigMap().get(key)).getConfigMap().get(level);

				Map<String, PListObject> TimeMap = fatburnInclineDataTM
						.getConfigMap();

				if (TimeMap.containsKey(nextDataKey)) {
					PListObject statu = fatburnInclineDataTM.getConfigMap()
							.get(nextDataKey);

					try {
						return AppsCommonUtil.objToDouble(AppsReflectionUtil
								.getDeclaredMethod(statu, "getValue").invoke(
										statu), -1);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

			nextDataKey = (tmpTime + 2 + (30 - 1)) + ""; // 下接2个数据

			if (!AppsCommonUtil.stringIsEmpty(nextDataKey)) {

				Dict fatburnInclineDataTM = (Dict) ((Dict) currentControlDataInfo
						.getConfigMap().get(key)).getConfigMap().get(level);

				Map<String, PListObject> TimeMap = fatburnInclineDataTM
						.getConfigMap();

				if (TimeMap.containsKey(nextDataKey)) {
					PListObject statu = fatburnInclineDataTM.getConfigMap()
							.get(nextDataKey);

					try {
						return AppsCommonUtil.objToDouble(AppsReflectionUtil
								.getDeclaredMethod(statu, "getValue").invoke(
										statu), -1);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

		}

		if (!AppsCommonUtil.stringIsEmpty(timeKey)) {

			Dict fatburnInclineDataTM = (Dict) ((Dict) currentControlDataInfo
					.getConfigMap().get(key)).getConfigMap().get(level);

			Map<String, PListObject> TimeMap = fatburnInclineDataTM
					.getConfigMap();

			if (TimeMap.containsKey(timeKey)) {
				PListObject statu = fatburnInclineDataTM.getConfigMap().get(
						timeKey);

				try {
					return AppsCommonUtil.objToDouble(AppsReflectionUtil
							.getDeclaredMethod(statu, "getValue")
							.invoke(statu), -1);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
		return -1;
	}

	public double getHillClimbControlResistanceByMode(int currentTime,
			String level) {

		// Hill-climb EP resistance from root's mode "2" entry with the caller's level. Treadmills
		// and level "-1" give -1.
		if (AppsCommonUtil.isEqual(level, "-1")) {
			return -1;
		}

		boolean isEP = AppsRunner.getInstance(applicationContext).isEP(
				applicationContext);

		if (!isEP) {
			return -1;
		}

		Dict configData = root;
		if (configData == null) {
			initConfig();
			configData = root;
		}

		Dict configDataInfo4FatBurnMode = (Dict) configData.getConfigMap().get(
				"2");

		if (configDataInfo4FatBurnMode == null) {
			return -1;
		}

		boolean isEP799 = AppsRunner.getInstance(applicationContext).isEP799(
				applicationContext);

		String key = isEP799 ? "EP799" : "EP999";
		String timeKey = "";

		if (currentTime < 60) {
			// Each fixed i takes its first branch, so every second of the first 240 s reads its
			// minute's key: "60", "120", "180" or "240".
			int i = 1;
			if (i == 1) {
				timeKey = "60";
			} else if (i == 2) {
				timeKey = "59";
			} else if (i == 3) {
				timeKey = "58";
			}

		} else if (currentTime < 120) {

			int i = 61;

			if (i == 61) {
				timeKey = "120";
			} else if (i == 62) {
				timeKey = "119";
			} else if (i == 63) {
				timeKey = "118";
			}

		} else if (currentTime < 180) {

			int i = 121;

			if (i == 121) {
				timeKey = "180";
			} else if (i == 122) {
				timeKey = "179";
			} else if (i == 123) {
				timeKey = "178";
			}
		} else if (currentTime < 240) {

			int i = 181;
			if (i == 181) {
				timeKey = "240";
			} else if (i == 182) {
				timeKey = "239";
			} else if (i == 183) {
				timeKey = "238";
			}
		} else {

			// Snaps to the 30 s block past 240 s and wraps every 360 s. At 700 s: 451 % 360 + 240
			// = 331, so the keys are "361", "362", then "360".
			int tmp = (currentTime - 240) / 30 * 30 + 1;
			int tmpTime = (tmp % 360) + 240;
			timeKey = (tmpTime + 29) + "";

			// 先依次查找下接1个、2个数据，最后再查找当前数据
			String nextDataKey = (tmpTime + 1 + (30 - 1)) + ""; // 下接1个数据

			if (!AppsCommonUtil.stringIsEmpty(nextDataKey)) {

				Dict fatburnInclineDataTM = (Dict) ((Dict) configDataInfo4FatBurnMode
						.getConfigMap().get(key)).getConfigMap().get(level);

				Map<String, PListObject> TimeMap = fatburnInclineDataTM
						.getConfigMap();

				if (TimeMap.containsKey(nextDataKey)) {
					PListObject statu = fatburnInclineDataTM.getConfigMap()
							.get(nextDataKey);

					try {
						return AppsCommonUtil.objToDouble(AppsReflectionUtil
								.getDeclaredMethod(statu, "getValue").invoke(
										statu), -1);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

			nextDataKey = (tmpTime + 2 + (30 - 1)) + ""; // 下接2个数据

			if (!AppsCommonUtil.stringIsEmpty(nextDataKey)) {

				Dict fatburnInclineDataTM = (Dict) ((Dict) configDataInfo4FatBurnMode
						.getConfigMap().get(key)).getConfigMap().get(level);

				Map<String, PListObject> TimeMap = fatburnInclineDataTM
						.getConfigMap();

				if (TimeMap.containsKey(nextDataKey)) {
					PListObject statu = fatburnInclineDataTM.getConfigMap()
							.get(nextDataKey);

					try {
						return AppsCommonUtil.objToDouble(AppsReflectionUtil
								.getDeclaredMethod(statu, "getValue").invoke(
										statu), -1);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

		}

		if (!AppsCommonUtil.stringIsEmpty(timeKey)) {

			Dict fatburnInclineDataTM = (Dict) ((Dict) configDataInfo4FatBurnMode
					.getConfigMap().get(key)).getConfigMap().get(level);

			Map<String, PListObject> TimeMap = fatburnInclineDataTM
					.getConfigMap();

			if (TimeMap.containsKey(timeKey)) {
				PListObject statu = fatburnInclineDataTM.getConfigMap().get(
						timeKey);

				try {
					return AppsCommonUtil.objToDouble(AppsReflectionUtil
							.getDeclaredMethod(statu, "getValue")
							.invoke(statu), -1);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		return -1;
	}

	/**
	 * 获取对应某一模式当前level下某一KM的incline值
	 */
	public double getKmControlInclineByDistance4TM(double distance) {

		// Treadmill incline by distance in km, read from currentControlDataInfo[TM][level]. Its
		// keys are kilometre strings with two decimals, looked up 159 m ahead of the current
		// distance. EP machines get -1.
		if (currentControlDataInfo == null) {
			return -1;
		}

		boolean isEP = AppsRunner.getInstance(applicationContext).isEP(
				applicationContext);

		AppsRunnerSetting settingParams = AppsRunner
				.getInstance(applicationContext).getSetting();

		if (isEP) {
			return -1;
		}

		String key = "TM";
		String level = settingParams.level + "";

		// Truncated to whole metres for the warm-up test and the lap arithmetic.
		int currentDistance = (int) (distance * 1000); // value

		// The candidate keys are distance plus 159 m in km, then 0.01 and 0.02 km further, each
		// formatted to two decimals by toFloatByDot. At 0.1 km the first one starts from 0.259.
		String timeKey = AppsCommonUtil.toFloatByDot(
				(distance * 1000 + 159) / 1000.0, 2);// key

		String timeKey2 = AppsCommonUtil.toFloatByDot(
				AppsCommonUtil.objToDouble(timeKey) + 0.01, 2);

		String timeKey3 = AppsCommonUtil.toFloatByDot(
				AppsCommonUtil.objToDouble(timeKey) + 0.02, 2);

		AppsLog.e("-----", timeKey + " , " + timeKey2 + " , " + timeKey3);

		// Within the first 320 m the keys come straight from the distance. Only the first
		// candidate present in the table is considered. If it has already been served five times,
		// -1 is returned even when a later candidate exists.
		if (isInWarnupDistance(currentDistance)) {

			if (currentControlDataInfo.getConfigMap() == null) {
				return -1;
			}

			PListObject keyMap = currentControlDataInfo.getConfigMap().get(key);

			if (keyMap == null) {
				return -1;
			}

			PListObject levelMap = (PListObject) (((Dict) keyMap)
					.getConfigMap().get(level));
			if (levelMap == null) {
				return -1;
			}

			Dict Incline = (Dict) levelMap;

			if (Incline == null) {
				return -1;
			}

			Map<String, PListObject> InclineMap = Incline.getConfigMap();

			if (InclineMap == null) {
				return -1;
			}

			if (InclineMap.containsKey(timeKey)) {
				PListObject incline = Incline.getConfigMap().get(timeKey);

				try {
					// filterInt turns the stored count, which is absent for a new key, into an
					// int. The count is stored before the value is read, so a failing read still
					// uses up one of the five.
					int send = AppsCommonUtil
							.filterInt(KmControlInclineFlagDataInfo
									.get(timeKey));

					if (send < 5) {
						// 同一key最多发送5次
						KmControlInclineFlagDataInfo.put(timeKey, (send + 1));
						return AppsCommonUtil.objToDouble(AppsReflectionUtil
								.getDeclaredMethod(incline, "getValue").invoke(
										incline), -1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (InclineMap.containsKey(timeKey2)) {

				PListObject incline = Incline.getConfigMap().get(timeKey2);

				try {
					int send = AppsCommonUtil
							.filterInt(KmControlInclineFlagDataInfo
									.get(timeKey2));

					if (send < 5) {
						// 同一key最多发送5次
						KmControlInclineFlagDataInfo.put(timeKey2, (send + 1));
						return AppsCommonUtil.objToDouble(AppsReflectionUtil
								.getDeclaredMethod(incline, "getValue").invoke(
										incline), -1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (InclineMap.containsKey(timeKey3)) {

				PListObject incline = Incline.getConfigMap().get(timeKey3);

				try {
					int send = AppsCommonUtil
							.filterInt(KmControlInclineFlagDataInfo
									.get(timeKey3));

					if (send < 5) {
						// 同一key最多发送5次
						KmControlInclineFlagDataInfo.put(timeKey3, (send + 1));
						return AppsCommonUtil.objToDouble(AppsReflectionUtil
								.getDeclaredMethod(incline, "getValue").invoke(
										incline), -1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			return -1;

		} else {
			// Lap handling past warm-up. A flag left by the previous call is consumed and the
			// counts cleared. Otherwise, once distance + 159 m passes the lap's end, the flag is
			// set and the counts cleared, so every call in that window clears them. At 2600 m the
			// factor is 2280 / 2400 + 1 = 1, and 2759 exceeds about 2720.
			if (needCycleKmIncline4TM) {
				needCycleKmIncline4TM = false;
				KmControlInclineFlagDataInfo.clear();
			} else {

				needCycleKmIncline4TMFactor = ((currentDistance - 320) / 2400) + 1;
				if ((currentDistance + 159) > ((needCycleKmIncline4TMFactor * 2.3999999F) + 0.32F) * 1000) {
					needCycleKmIncline4TM = true;
					KmControlInclineFlagDataInfo.clear();
				}
			}

			// Past warm-up the distance wraps onto 2400 m laps starting at 320 m, before the 159 m
			// is added. At 3000 m: (2680 % 2400) + 159 + 320 = 759, i.e. 0.759 km before
			// formatting.
			timeKey = AppsCommonUtil.toFloatByDot((((currentDistance - 320)
					% 2400) + 159 + 320) / 1000.0, 2);
			timeKey2 = AppsCommonUtil.toFloatByDot(AppsCommonUtil
					.objToDouble(timeKey) + 0.01, 2);
			timeKey3 = AppsCommonUtil.toFloatByDot(AppsCommonUtil
					.objToDouble(timeKey) + 0.02, 2);

			// Each step of the path is checked, so a missing mode entry, key or level returns -1
			// instead of throwing.
			if (currentControlDataInfo.getConfigMap() == null) {
				return -1;
			}

			if (((Dict) currentControlDataInfo.getConfigMap().get(key)) == null) {
				return -1;
			}

			if ((((Dict) currentControlDataInfo.getConfigMap().get(key))
					.getConfigMap()) == null) {
				return -1;
			}

			if ((((Dict) currentControlDataInfo.getConfigMap().get(key))
					.getConfigMap().get(level)) == null) {
				return -1;
			}

			Dict Incline = (Dict) (((Dict) currentControlDataInfo.getConfigMap()
					.get(key)).getConfigMap().get(level));

			Map<String, PListObject> InclineMap = Incline.getConfigMap();
			if (InclineMap == null) {
				return -1;
			}

			// When timeKey exists, its value is returned here without touching the count. The
			// capped branches below then serve timeKey2 or timeKey3, and serve timeKey only if
			// this read threw.
			if (InclineMap.containsKey(timeKey)) {
				PListObject statu = InclineMap.get(timeKey);

				try {
					return AppsCommonUtil.objToDouble(AppsReflectionUtil
							.getDeclaredMethod(statu, "getValue")
							.invoke(statu), -1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (InclineMap.containsKey(timeKey)) {

				PListObject incline = InclineMap.get(timeKey);

				try {
					int send = AppsCommonUtil
							.filterInt(KmControlInclineFlagDataInfo
									.get(timeKey));

					if (send < 5) {
						// 同一key最多发送5次
						KmControlInclineFlagDataInfo.put(timeKey, (send + 1));

						return AppsCommonUtil.objToDouble(AppsReflectionUtil
								.getDeclaredMethod(incline, "getValue").invoke(
										incline), -1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (InclineMap.containsKey(timeKey2)) {

				PListObject incline = InclineMap.get(timeKey2);

				try {
					int send = AppsCommonUtil
							.filterInt(KmControlInclineFlagDataInfo
									.get(timeKey2));
					if (send < 5) {
						// 同一key最多发送5次
						KmControlInclineFlagDataInfo.put(timeKey2, (send + 1));
						return AppsCommonUtil.objToDouble(AppsReflectionUtil
								.getDeclaredMethod(incline, "getValue").invoke(
										incline), -1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (InclineMap.containsKey(timeKey3)) {

				PListObject incline = InclineMap.get(timeKey3);

				try {
					int send = AppsCommonUtil
							.filterInt(KmControlInclineFlagDataInfo
									.get(timeKey3));
					if (send < 5) {
						// 同一key最多发送5次
						KmControlInclineFlagDataInfo.put(timeKey3, (send + 1));
						return AppsCommonUtil.objToDouble(AppsReflectionUtil
								.getDeclaredMethod(incline, "getValue").invoke(
										incline), -1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			return -1;
		}
	}

	/**
	 * TM是否在Warnup距离内行走
	 */
	public boolean isInWarnupDistance(int currentDistance) {

		// Warm-up covers the first 320 m (40 × 8): 319 is inside and 320 is not.
		int warnupDuration = 40 * 8;

		boolean isWarnupDuration = false;
		if (currentDistance < warnupDuration) {
			isWarnupDuration = true;
		}

		return isWarnupDuration;
	}

	/**
	 * 获取对应某一模式当前level下某一距离的resistance值
	 */
	public double getKmControlResistanceByDistance4EP(double distance) {
		// EP resistance by distance from currentControlDataInfo[EP799 or EP999][level], whose keys
		// are checkpoint distances in metres. Machines that are neither EP799 nor EP999 get -1.
		if (currentControlDataInfo == null) {
			return -1;
		}

		double d_distance = distance * 1000;

		AppsRunnerSetting settingParams = AppsRunner
				.getInstance(applicationContext).getSetting();

		String level = settingParams.level + "";

		boolean isEP799 = AppsRunner.getInstance(applicationContext).isEP799(
				applicationContext);
		boolean isEP999 = AppsRunner.getInstance(applicationContext).isEP999(
				applicationContext);

		// Tolerance in metres passed to AppsCommonUtil.isWithin when matching the shifted distance
		// to a checkpoint.
		int wiggle = 25;

		String timeKey = "";

		if (isEP799) {
			String key = "EP799";

			// In each band the offset equals the band's width, so distance + offset reaches the
			// checkpoint only just past the previous checkpoint. At 405 m, the 400 to 650 band
			// adds 250 and compares 655 with 650. Deeper into a band the sum drifts away and no
			// key is chosen; at 5000 m or more timeKey stays empty.
			if (d_distance < 400) {
				if (AppsCommonUtil.isWithin(d_distance + 400, 400, wiggle)) {
					timeKey = "400";
				}
			} else if (d_distance < 650) {
				if (AppsCommonUtil.isWithin(d_distance + 250, 650, wiggle)) {
					timeKey = "650";
				}
			} else if (d_distance < 800) {
				if (AppsCommonUtil.isWithin(d_distance + 150, 800, wiggle)) {
					timeKey = "800";
				}
			} else if (d_distance < 950) {
				if (AppsCommonUtil.isWithin(d_distance + 150, 950, wiggle)) {
					timeKey = "950";
				}
			} else if (d_distance < 1150) {
				if (AppsCommonUtil.isWithin(d_distance + 200, 1150, wiggle)) {
					timeKey = "1150";
				}
			} else if (d_distance < 1500) {
				if (AppsCommonUtil.isWithin(d_distance + 350, 1500, wiggle)) {
					timeKey = "1500";
				}
			} else if (d_distance < 1800) {
				if (AppsCommonUtil.isWithin(d_distance + 300, 1800, wiggle)) {
					timeKey = "1800";
				}
			} else if (d_distance < 1950) {
				if (AppsCommonUtil.isWithin(d_distance + 150, 1950, wiggle)) {
					timeKey = "1950";
				}
			} else if (d_distance < 2050) {
				if (AppsCommonUtil.isWithin(d_distance + 100, 2050, wiggle)) {
					timeKey = "2050";
				}
			} else if (d_distance < 2200) {
				if (AppsCommonUtil.isWithin(d_distance + 150, 2200, wiggle)) {
					timeKey = "2200";
				}
			} else if (d_distance < 2450) {
				if (AppsCommonUtil.isWithin(d_distance + 250, 2450, wiggle)) {
					timeKey = "2450";
				}
			} else if (d_distance < 2650) {
				if (AppsCommonUtil.isWithin(d_distance + 200, 2650, wiggle)) {
					timeKey = "2650";
				}
			} else if (d_distance < 2850) {
				if (AppsCommonUtil.isWithin(d_distance + 200, 2850, wiggle)) {
					timeKey = "2850";
				}
			} else if (d_distance < 3100) {
				if (AppsCommonUtil.isWithin(d_distance + 250, 3100, wiggle)) {
					timeKey = "3100";
				}
			} else if (d_distance < 3350) {
				if (AppsCommonUtil.isWithin(d_distance + 250, 3350, wiggle)) {
					timeKey = "3350";
				}
			} else if (d_distance < 3500) {
				if (AppsCommonUtil.isWithin(d_distance + 150, 3500, wiggle)) {
					timeKey = "3500";
				}
			} else if (d_distance < 3600) {
				if (AppsCommonUtil.isWithin(d_distance + 100, 3600, wiggle)) {
					timeKey = "3600";
				}
			} else if (d_distance < 3800) {
				if (AppsCommonUtil.isWithin(d_distance + 200, 3800, wiggle)) {
					timeKey = "3800";
				}
			} else if (d_distance < 3900) {
				if (AppsCommonUtil.isWithin(d_distance + 100, 3900, wiggle)) {
					timeKey = "3900";
				}
			} else if (d_distance < 4100) {
				if (AppsCommonUtil.isWithin(d_distance + 200, 4100, wiggle)) {
					timeKey = "4100";
				}
			} else if (d_distance < 4300) {
				if (AppsCommonUtil.isWithin(d_distance + 200, 4300, wiggle)) {
					timeKey = "4300";
				}
			} else if (d_distance < 4500) {
				if (AppsCommonUtil.isWithin(d_distance + 200, 4500, wiggle)) {
					timeKey = "4500";
				}
			} else if (d_distance < 4600) {
				if (AppsCommonUtil.isWithin(d_distance + 100, 4600, wiggle)) {
					timeKey = "4600";
				}
			} else if (d_distance < 4700) {
				if (AppsCommonUtil.isWithin(d_distance + 100, 4700, wiggle)) {
					timeKey = "4700";
				}
			} else if (d_distance < 5000) {
				if (AppsCommonUtil.isWithin(d_distance + 300, 5000, wiggle)) {
					timeKey = "5000";
				}
			}

			AppsLog.e("\n\n\n当前已跑", d_distance + ": " + timeKey);

			if (!AppsCommonUtil.stringIsEmpty(timeKey)) {

				Dict fatburnInclineDataTM = (Dict) ((Dict) currentControlDataInfo
						.getConfigMap().get(key)).getConfigMap().get(level);

				Map<String, PListObject> TimeMap = fatburnInclineDataTM
						.getConfigMap();

				// The count is raised before the value is read, so a failing read still spends one
				// of this checkpoint's five sends.
				if (TimeMap.containsKey(timeKey)) {

					int send = 0;
					if (KmControlResistanceFlagDataInfo.containsKey(timeKey)) {
						send = AppsCommonUtil
								.filterInt(KmControlResistanceFlagDataInfo
										.get(timeKey));
					}

					AppsLog.e("\n\n\n当前已跑2", send + ": " + timeKey);
					if (send < 5) {
						// 同一key最多发送5次
						KmControlResistanceFlagDataInfo.put(timeKey, (send + 1));

						PListObject statu = fatburnInclineDataTM
								.getConfigMap().get(timeKey);

						try {
							double rs = AppsCommonUtil.objToDouble(
									AppsReflectionUtil.getDeclaredMethod(statu,
											"getValue").invoke(statu), -1);

							AppsLog.e("\n\n\n当前已跑3", rs + ": " + timeKey);

							return rs;

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			}

			return -1;
		} else if (isEP999) {
			String key = "EP999";

			// EP999 uses the same bands and tests as EP799, but from the 1150 to 1500 band on the
			// key is the checkpoint minus 100, e.g. "1400" for 1500. The last band stops at 4800,
			// yet it still compares distance + 300 with 5000 and serves "4900".
			if (d_distance < 400) {
				if (AppsCommonUtil.isWithin(d_distance + 400, 400, wiggle)) {
					timeKey = "400";
				}
			} else if (d_distance < 650) {
				if (AppsCommonUtil.isWithin(d_distance + 250, 650, wiggle)) {
					timeKey = "650";
				}
			} else if (d_distance < 800) {
				if (AppsCommonUtil.isWithin(d_distance + 150, 800, wiggle)) {
					timeKey = "800";
				}
			} else if (d_distance < 950) {
				if (AppsCommonUtil.isWithin(d_distance + 150, 950, wiggle)) {
					timeKey = "950";
				}
			} else if (d_distance < 1150) {
				if (AppsCommonUtil.isWithin(d_distance + 200, 1150, wiggle)) {
					timeKey = "1150";
				}
			} else if (d_distance < 1500) {
				if (AppsCommonUtil.isWithin(d_distance + 350, 1500, wiggle)) {
					timeKey = "1400";
				}
			} else if (d_distance < 1800) {
				if (AppsCommonUtil.isWithin(d_distance + 300, 1800, wiggle)) {
					timeKey = "1700";
				}
			} else if (d_distance < 1950) {
				if (AppsCommonUtil.isWithin(d_distance + 150, 1950, wiggle)) {
					timeKey = "1850";
				}
			} else if (d_distance < 2050) {
				if (AppsCommonUtil.isWithin(d_distance + 100, 2050, wiggle)) {
					timeKey = "1950";
				}
			} else if (d_distance < 2200) {
				if (AppsCommonUtil.isWithin(d_distance + 150, 2200, wiggle)) {
					timeKey = "2100";
				}
			} else if (d_distance < 2450) {
				if (AppsCommonUtil.isWithin(d_distance + 250, 2450, wiggle)) {
					timeKey = "2350";
				}
			} else if (d_distance < 2650) {
				if (AppsCommonUtil.isWithin(d_distance + 200, 2650, wiggle)) {
					timeKey = "2550";
				}
			} else if (d_distance < 2850) {
				if (AppsCommonUtil.isWithin(d_distance + 200, 2850, wiggle)) {
					timeKey = "2750";
				}
			} else if (d_distance < 3100) {
				if (AppsCommonUtil.isWithin(d_distance + 250, 3100, wiggle)) {
					timeKey = "3000";
				}
			} else if (d_distance < 3350) {
				if (AppsCommonUtil.isWithin(d_distance + 250, 3350, wiggle)) {
					timeKey = "3250";
				}
			} else if (d_distance < 3500) {
				if (AppsCommonUtil.isWithin(d_distance + 150, 3500, wiggle)) {
					timeKey = "3400";
				}
			} else if (d_distance < 3600) {
				if (AppsCommonUtil.isWithin(d_distance + 100, 3600, wiggle)) {
					timeKey = "3500";
				}
			} else if (d_distance < 3800) {
				if (AppsCommonUtil.isWithin(d_distance + 200, 3800, wiggle)) {
					timeKey = "3700";
				}
			} else if (d_distance < 3900) {
				if (AppsCommonUtil.isWithin(d_distance + 100, 3900, wiggle)) {
					timeKey = "3800";
				}
			} else if (d_distance < 4100) {
				if (AppsCommonUtil.isWithin(d_distance + 200, 4100, wiggle)) {
					timeKey = "4000";
				}
			} else if (d_distance < 4300) {
				if (AppsCommonUtil.isWithin(d_distance + 200, 4300, wiggle)) {
					timeKey = "4200";
				}
			} else if (d_distance < 4500) {
				if (AppsCommonUtil.isWithin(d_distance + 200, 4500, wiggle)) {
					timeKey = "4400";
				}
			} else if (d_distance < 4600) {
				if (AppsCommonUtil.isWithin(d_distance + 100, 4600, wiggle)) {
					timeKey = "4500";
				}
			} else if (d_distance < 4700) {
				if (AppsCommonUtil.isWithin(d_distance + 100, 4700, wiggle)) {
					timeKey = "4600";
				}
			} else if (d_distance < 4800) {
				if (AppsCommonUtil.isWithin(d_distance + 300, 5000, wiggle)) {
					timeKey = "4900";
				}
			}

			AppsLog.e("\n\n\n当前已跑", d_distance + " : " + timeKey);

			if (!AppsCommonUtil.stringIsEmpty(timeKey)) {

				Dict fatburnInclineDataTM = (Dict) ((Dict) currentControlDataInfo
						.getConfigMap().get(key)).getConfigMap().get(level);

				Map<String, PListObject> TimeMap = fatburnInclineDataTM
						.getConfigMap();

				if (TimeMap.containsKey(timeKey)) {

					int send = 0;
					if (KmControlResistanceFlagDataInfo.containsKey(timeKey)) {
						send = AppsCommonUtil
								.filterInt(KmControlResistanceFlagDataInfo
										.get(timeKey));
					}

					if (send < 5) {
						// 同一key最多发送5次
						KmControlResistanceFlagDataInfo.put(timeKey,
								(send + 1));

						PListObject statu = fatburnInclineDataTM
								.getConfigMap().get(timeKey);

						try {
							double rs = AppsCommonUtil.objToDouble(
									AppsReflectionUtil.getDeclaredMethod(statu,
											"getValue").invoke(statu), -1);

							return rs;

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			}

			return -1;
		}

		return -1;
	}

	/**
	 * Step flag set by the incline Handler after its delay. A non-zero value lets the next
	 * getHeartRateControlIncline call move the incline once, after which the flag goes back to 0.
	 * Only whether it is zero matters, not its sign or size.
	 */
	float currentIncrementInclinePercentage = 0;
	/**
	 * Same role for resistance steps, set by the resistance Handler.
	 */
	float currentIncrementResistancePercentage = 0;
	/**
	 * True while an incline message is queued, which keeps at most one pending; the Handler clears
	 * it when the message arrives.
	 */
	boolean currentIncrementInclinePercentageLock = false;
	/**
	 * True while a resistance message is queued; cleared by the resistance Handler.
	 */
	boolean currentIncrementResistancePercentageLock = false;

	/**
	 * 获取心率控制状态下的Incline
	 * 
	 * @param hr当前心率
	 * @param thr目标心率
	 * @param incline之前的incline
	 * @param maxIncline之前的maxIncline
	 * @return incline
	 */
	public double getHeartRateControlIncline(int hr, int thr, double incline,
			double maxIncline, int currentTime, int totalTime) {

		// Returns -1 both when hr is not positive and when no step is due. Warm-up returns the
		// incline unchanged and cool-down returns 0, and both drop any queued step message.
		if (hr > 0) {

			AppsLog.e("===getHeartRateControlIncline===", (hr - thr)
					+ " |");

			double modifiedIncline = -1;

			// isInWarnUpTime and isInCoolDownTime are given 5 plus the run's current and total
			// time; warm-up is checked first.
			if (AppsRunnerFilter.isInWarnUpTime(5, currentTime, totalTime)) {
				AppsLog.e("====getHeartRateControlIncline,在warm up，incline不调节====", "==="
						+ modifiedIncline);
				getHeartRateControlInclineHandler.removeMessages(111111);
				return incline;
			} else {

				if (AppsRunnerFilter.isInCoolDownTime(5, currentTime,
						totalTime)) {
					AppsLog.e("====getHeartRateControlIncline,在cool down，incline调节为0====", "==="
							+ modifiedIncline);
					getHeartRateControlInclineHandler.removeMessages(111111);
					return 0;
				}

				// With hr 150 and thr 125 (diff 25), the first call queues a 10 s message and
				// returns -1. Once the message fires, the next call with incline 3.0 returns 2.5,
				// resets the flag and queues the next message. The direction comes from the band
				// current at the step, not from the band that queued the message.
				int diff = hr - thr;
				// The difference is heart rate minus target. A positive value lowers incline by
				// 0.5 and a negative value raises it, each applied only once the delayed message
				// has set a non-zero percentage.
				if (diff >= 20) {

					if (currentIncrementInclinePercentage != 0) {
						modifiedIncline = incline - 0.5;
						currentIncrementInclinePercentage = 0;
					}

					if (!currentIncrementInclinePercentageLock) {
						currentIncrementInclinePercentageLock = true;
						Message msg = new Message();
						msg.what = 111111;
						// The float is autoboxed to Float, which the Handler casts back.
						msg.obj = (0.5f / 100);
						getHeartRateControlInclineHandler.sendMessageDelayed(
								msg, 10 * 1000);
					}

				} else if (diff <= 19 && diff >= 6) {

					// Bands 6 to 19 and -6 to -19 wait 35 s between steps; bands of 20 or more
					// either way wait 10 s.
					if (currentIncrementInclinePercentage != 0) {
						modifiedIncline = incline - 0.5;
						currentIncrementInclinePercentage = 0;
					}

					if (!currentIncrementInclinePercentageLock) {
						currentIncrementInclinePercentageLock = true;
						Message msg = new Message();
						msg.what = 111111;
						msg.obj = (0.5f / 100);
						getHeartRateControlInclineHandler.sendMessageDelayed(
								msg, 20 * 1000 + 15 * 1000);
					}

				} else if (diff <= 5 && diff >= -5) {

					// Within ±5 a zero message is queued with no delay, so no step follows and the
					// lock frees on the Handler's next pass. A step left over from another band
					// returns the incline unchanged.
					if (currentIncrementInclinePercentage != 0) {
						modifiedIncline = incline + 0;
						currentIncrementInclinePercentage = 0;
					}

					if (!currentIncrementInclinePercentageLock) {
						currentIncrementInclinePercentageLock = true;
						Message msg = new Message();
						msg.what = 111111;
						msg.obj = (0f / 100);
						getHeartRateControlInclineHandler.sendMessageDelayed(
								msg, 0);
					}

				} else if (diff <= -6 && diff >= -19) {

					if (currentIncrementInclinePercentage != 0) {
						modifiedIncline = incline + 0.5;
						currentIncrementInclinePercentage = 0;
					}

					if (!currentIncrementInclinePercentageLock) {
						currentIncrementInclinePercentageLock = true;
						Message msg = new Message();
						msg.what = 111111;
						msg.obj = (-0.5f / 100);
						getHeartRateControlInclineHandler.sendMessageDelayed(
								msg, 20 * 1000 + 15 * 1000);
					}

				} else if (diff <= -20) {
					if (currentIncrementInclinePercentage != 0) {
						modifiedIncline = incline + 0.5;
						currentIncrementInclinePercentage = 0;
					}

					AppsLog.e("====心率超过20的范围,incline要＋0.5===", incline + "===="
							+ modifiedIncline + "----"
							+ currentIncrementInclinePercentageLock);

					if (!currentIncrementInclinePercentageLock) {
						currentIncrementInclinePercentageLock = true;
						Message msg = new Message();
						msg.what = 111111;
						msg.obj = (-0.5f / 100);
						getHeartRateControlInclineHandler.sendMessageDelayed(
								msg, 10 * 1000);
					}
				}

				// A downward step from incline 0 gives -0.5, which is raised to 0.
				if (modifiedIncline == -0.5) {
					modifiedIncline = 0;
				}

				return modifiedIncline;
			}

		}

		return -1;

	}

	/**
	 * No-argument Handler, bound to the Looper of the thread that creates the singleton. It
	 * handles the 111111 messages queued above.
	 */
	final Handler getHeartRateControlInclineHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {

			if (msg.what == 111111) {
				// Stores the Float sent with the message and frees the lock, so the next call can
				// queue another step.
				float incrementPercentage = (Float) msg.obj;
				currentIncrementInclinePercentage = incrementPercentage;
				currentIncrementInclinePercentageLock = false;
			}

		}

	};

	/**
	 * Armed by each heart-rate speed call outside cool-down and consumed by the first call inside
	 * it, so speed is lowered once per cool-down.
	 */
	private boolean settedHeartRateCoolDownSpeed = false;// 在cooldown时期，只调整一次speed

	/**
	 * 获取心率控制状态下的Speed
	 * 
	 * @param hr当前心率
	 * @param thr目标心率
	 * @param speed之前的speed
	 * @return speed
	 */
	public double getHeartRateControlSpeed(int hr, int thr, double speed,
			int currentTime, int totalTime, int unit) {
		// Returns -1 when hr is not positive, outside cool-down, and on cool-down calls after the
		// first.
		if (hr > 0) {
			if (AppsRunnerFilter.isInCoolDownTime(5, currentTime, totalTime)) {

				AppsLog.e(
						"====" + "getHeartRateControlSpeed,在cool down，speed调节为最后值的0.6===="
								+ settedHeartRateCoolDownSpeed, "===" + speed);

				if (settedHeartRateCoolDownSpeed) {
					settedHeartRateCoolDownSpeed = false;
					// The cap is 4 as given for unit 0; with unit 1 it is first converted by
					// changeUSSpeedToMetricSpeed.
					double maxSpeed = 4;
					if (unit == 1) {
						maxSpeed = AppsRunnerFilter
								.changeUSSpeedToMetricSpeed(maxSpeed);
					}

					// Speed 8 gives 4.8, which is capped to 4; speed 5 gives 3.0.
					double validSpeed = speed * 0.6f;
					if (validSpeed > maxSpeed) {
						validSpeed = maxSpeed;
					}
					AppsLog
							.e(
									"====getHeartRateControlSpeed,在cool down，speed调节为最后值的0.6  为  ====" + validSpeed, "===" + speed);
					return validSpeed;
				}
			} else {
				// Re-armed on every call outside cool-down, so the next cool-down triggers one
				// reduction.
				settedHeartRateCoolDownSpeed = true;
				return -1;
			}
		}

		return -1;
	}

	/**
	 * Armed outside cool-down and consumed by the first resistance call inside it, so the 60% cut
	 * happens once per cool-down.
	 */
	private boolean settedHeartRateCoolDownResistance = false;// 在cooldown时期，只调整一次resistance

	/**
	 * 获取心率控制状态下的Resistance
	 * 
	 * @param hr当前心率
	 * @param thr目标心率
	 * @param resistance之前的resistance
	 * @return resistance
	 */
	public double getHeartRateControlResistance(int hr, int thr,
			double resistance, double maxResistance, int currentTime,
			int totalTime) {

		// Warm-up returns the resistance unchanged. The first cool-down call returns 60% of it and
		// drops the queued step, while later cool-down calls fall through to the heart-rate bands.
		// Steps are ±1 on the same delays as incline, and -1 is returned when no step is due.
		if (hr > 0) {

			double modifiedResistance = -1;

			if (AppsRunnerFilter.isInWarnUpTime(5, currentTime, totalTime)) {
				AppsLog.e("====getHeartRateControlResistance,在warm up，resistance不调节====",
						"===" + modifiedResistance);
				getHeartRateControlResistanceHandler.removeMessages(222222);
				return resistance;
			}

			if (AppsRunnerFilter.isInCoolDownTime(5, currentTime, totalTime)) {

				AppsLog.e("====getHeartRateControlResistance,在cool down===="
						+ settedHeartRateCoolDownResistance,
						"===" + modifiedResistance);

				if (settedHeartRateCoolDownResistance) {
					settedHeartRateCoolDownResistance = false;

					// Resistance 10 becomes 6.0.
					modifiedResistance = resistance * ((float) 3 / 5);
					getHeartRateControlResistanceHandler
							.removeMessages(222222);

					AppsLog.e(
							"====getHeartRateControlResistance,在cool down，调节resistance===="
									+ modifiedResistance, "===");

					return modifiedResistance;
				}
			} else {
				// Re-armed on every call outside cool-down, then the band logic below runs as
				// well.
				settedHeartRateCoolDownResistance = true;
			}

			// At hr 110 and thr 125 (diff -15) a 35 s message is queued. The first call after it
			// fires returns resistance + 1.
			int diff = hr - thr;
			if (diff >= 20) {

				if (currentIncrementResistancePercentage != 0) {
					modifiedResistance = resistance - 1;
					currentIncrementResistancePercentage = 0;
				}

				if (!currentIncrementResistancePercentageLock) {
					currentIncrementResistancePercentageLock = true;
					Message msg = new Message();
					msg.what = 222222;
					msg.obj = (1f / 200);
					getHeartRateControlResistanceHandler.sendMessageDelayed(
							msg, 10 * 1000);
				}

			} else if (diff <= 19 && diff >= 6) {

				if (currentIncrementResistancePercentage != 0) {
					modifiedResistance = resistance - 1;
					currentIncrementResistancePercentage = 0;
				}

				if (!currentIncrementResistancePercentageLock) {
					currentIncrementResistancePercentageLock = true;
					Message msg = new Message();
					msg.what = 222222;
					msg.obj = (1f / 200);
					getHeartRateControlResistanceHandler.sendMessageDelayed(
							msg, 20 * 1000 + 15 * 1000);
				}

			} else if (diff <= 5 && diff >= -5) {

				if (currentIncrementResistancePercentage != 0) {
					modifiedResistance = resistance + 0;
					currentIncrementResistancePercentage = 0;
				}

				if (!currentIncrementResistancePercentageLock) {
					currentIncrementResistancePercentageLock = true;
					Message msg = new Message();
					msg.what = 222222;
					msg.obj = (0f / 100);
					getHeartRateControlResistanceHandler.sendMessageDelayed(
							msg, 0);
				}

			} else if (diff <= -6 && diff >= -19) {

				if (currentIncrementResistancePercentage != 0) {
					modifiedResistance = resistance + 1;
					currentIncrementResistancePercentage = 0;
				}

				if (!currentIncrementResistancePercentageLock) {
					currentIncrementResistancePercentageLock = true;
					Message msg = new Message();
					msg.what = 222222;
					msg
							.obj = (-(1f / 200));
					getHeartRateControlResistanceHandler.sendMessageDelayed(
							msg, 20 * 1000 + 15 * 1000);
				}

			} else if (diff <= -20) {
				if (currentIncrementResistancePercentage != 0) {
					modifiedResistance = resistance + 1;
					currentIncrementResistancePercentage = 0;
				}

				if (!currentIncrementResistancePercentageLock) {
					currentIncrementResistancePercentageLock = true;
					Message msg = new Message();
					msg
							.obj = (-(1f / 200));
					msg.what = 222222;
					getHeartRateControlResistanceHandler.sendMessageDelayed(
							msg, 10 * 1000);
				}
			}

			return modifiedResistance;

		}

		return -1;
	}

	/**
	 * Bound to the creating thread's Looper, like the incline Handler; handles the 222222
	 * messages.
	 */
	final Handler getHeartRateControlResistanceHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {

			if (msg.what == 222222) {
				// Stores the sent Float and frees the resistance lock.
				float incrementPercentage = (Float) msg.obj;
				currentIncrementResistancePercentage = incrementPercentage;
				currentIncrementResistancePercentageLock = false;
			}

		}

	};

	// ---------------------fit test control -----------
	/**
	 * 获取健身测试状态下的速度值
	 * 
	 * @return 速度值
	 */
	public double getFitTestControlSpeed4TM(int currentTime) {

		// Reads the currentControlDataInfo "TM" entry, keyed by seconds. It tries currentTime + 29
		// down to + 25 and returns the first key found, so a key "60" serves calls at 31 to 35 s.
		// EP machines get -1.
		if (currentControlDataInfo == null) {
			return -1;
		}

		boolean isEP = AppsRunner.getInstance(applicationContext).isEP(
				applicationContext);

		if (isEP) {
			return -1;
		}

		String key = "TM";
		// A missing "TM" entry makes getConfigMap throw a NullPointerException below.
		String timeKey = (currentTime + 29) + "";

		Dict fatburnInclineDataTM = (Dict) currentControlDataInfo
				.getConfigMap().get(key);

		Map<String, PListObject> TimeMap = fatburnInclineDataTM
				.getConfigMap();

		if (TimeMap.containsKey(timeKey)) {

			PListObject statu = (PListObject) fatburnInclineDataTM
					.getConfigMap().get(timeKey);

			try {
				return AppsCommonUtil.objToDouble(AppsReflectionUtil
						.getDeclaredMethod(statu, "getValue").invoke(statu), -1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		timeKey = (currentTime + 28) + "";

		if (TimeMap.containsKey(timeKey)) {

			PListObject statu = (PListObject) fatburnInclineDataTM
					.getConfigMap().get(timeKey);

			try {
				return AppsCommonUtil.objToDouble(AppsReflectionUtil
						.getDeclaredMethod(statu, "getValue").invoke(statu), -1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		timeKey = (currentTime + 27) + "";

		if (TimeMap.containsKey(timeKey)) {

			PListObject statu = (PListObject) fatburnInclineDataTM
					.getConfigMap().get(timeKey);

			try {
				return AppsCommonUtil.objToDouble(AppsReflectionUtil
						.getDeclaredMethod(statu, "getValue").invoke(statu), -1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		timeKey = (currentTime + 26) + "";

		if (TimeMap.containsKey(timeKey)) {

			PListObject statu = (PListObject) fatburnInclineDataTM
					.getConfigMap().get(timeKey);

			try {
				return AppsCommonUtil.objToDouble(AppsReflectionUtil
						.getDeclaredMethod(statu, "getValue").invoke(statu), -1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		timeKey = (currentTime + 25) + "";

		if (TimeMap.containsKey(timeKey)) {

			PListObject statu = (PListObject) fatburnInclineDataTM
					.getConfigMap().get(timeKey);

			try {
				return AppsCommonUtil.objToDouble(AppsReflectionUtil
						.getDeclaredMethod(statu, "getValue").invoke(statu), -1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return -1;
	}

	/**
	 * 获取健身测试状态下的Incline数值
	 */
	public double getFitTestControlIncline4TM(int currentTime) {

		if (currentControlDataInfo == null) {
			return -1;
		}

		boolean isEP = AppsRunner.getInstance(applicationContext).isEP(
				applicationContext);

		if (isEP) {
			return -1;
		}

		// Same five-key search as getFitTestControlSpeed4TM, but on the "TM_Speed" entry.
		String key = "TM_Speed";
		String timeKey = (currentTime + 29) + "";

		Dict fatburnInclineDataTM = (Dict) currentControlDataInfo
				.getConfigMap().get(key);

		AppsLog.e("------Incline Config Map-----", fatburnInclineDataTM
				+ "  :  " + currentControlDataInfo);

		Map<String, PListObject> TimeMap = fatburnInclineDataTM
				.getConfigMap();

		if (TimeMap.containsKey(timeKey)) {

			PListObject statu = (PListObject) fatburnInclineDataTM
					.getConfigMap().get(timeKey);

			try {
				return AppsCommonUtil.objToDouble(AppsReflectionUtil
						.getDeclaredMethod(statu, "getValue").invoke(statu), -1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		timeKey = (currentTime + 28) + "";

		AppsLog.e("------Incline Config Map-----", fatburnInclineDataTM
				+ "  :  " + currentControlDataInfo);

		if (TimeMap.containsKey(timeKey)) {

			PListObject statu = fatburnInclineDataTM.getConfigMap().get(timeKey);

			try {
				return AppsCommonUtil.objToDouble(AppsReflectionUtil
						.getDeclaredMethod(statu, "getValue").invoke(statu), -1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		timeKey = (currentTime + 27) + "";

		AppsLog.e("------Incline Config Map-----", fatburnInclineDataTM
				+ "  :  " + currentControlDataInfo);

		if (TimeMap.containsKey(timeKey)) {

			PListObject statu = fatburnInclineDataTM.getConfigMap().get(timeKey);

			try {
				return AppsCommonUtil.objToDouble(AppsReflectionUtil
						.getDeclaredMethod(statu, "getValue").invoke(statu), -1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		timeKey = (currentTime + 26) + "";

		AppsLog.e("------Incline Config Map-----", fatburnInclineDataTM
				+ "  :  " + currentControlDataInfo);

		if (TimeMap.containsKey(timeKey)) {

			PListObject statu = fatburnInclineDataTM.getConfigMap().get(timeKey);

			try {
				return AppsCommonUtil.objToDouble(AppsReflectionUtil
						.getDeclaredMethod(statu, "getValue").invoke(statu), -1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		timeKey = (currentTime + 25) + "";

		AppsLog.e("------Incline Config Map-----", fatburnInclineDataTM
				+ "  :  " + currentControlDataInfo);

		TimeMap = fatburnInclineDataTM.getConfigMap();

		if (TimeMap.containsKey(timeKey)) {

			PListObject statu = fatburnInclineDataTM.getConfigMap().get(timeKey);

			try {
				return AppsCommonUtil.objToDouble(AppsReflectionUtil
						.getDeclaredMethod(statu, "getValue").invoke(statu), -1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return -1;
	}

	/**
	 * 获取健身测试状态下的速度值
	 * 
	 * @param currentTime
	 *            当前时间（秒）
	 * @return 速度值
	 */
	public double getFitTestControlSpeed4TMByMode(int currentTime) {

		// Reads root's mode "4" entry, so reloadData is not needed. EP machines get -1.
		boolean isEP = AppsRunner.getInstance(applicationContext).isEP(
				applicationContext);

		if (isEP) {
			return -1;
		}

		Dict configData = root;
		if (configData == null) {
			initConfig();
			configData = root;
		}

		Dict configDataInfo4FatBurnMode = (Dict) configData.getConfigMap().get(
				"4");

		if (configDataInfo4FatBurnMode == null) {
			return -1;
		}

		String key = "TM";

		int current30sCount = currentTime / 30;
		int modValue = currentTime % 30;

		// Times are snapped before the five-key search. A remainder of 3 or more moves to 30k + 1:
		// 47 s becomes 31 and tries "60" down to "56". A remainder of 1 or 2 returns -1, and exact
		// multiples stay as they are: 60 s tries "89" down to "85".
		if (modValue != 0) {

			if (modValue >= 3) { // 使用第一个数据
				currentTime = current30sCount * 30 + 1;
			} else {
				return -1;
			}

		}

		String timeKey = (currentTime + 29) + "";

		Dict fatburnInclineDataTM = (Dict) configDataInfo4FatBurnMode
				.getConfigMap().get(key);

		Map<String, PListObject> TimeMap = fatburnInclineDataTM
				.getConfigMap();

		if (TimeMap.containsKey(timeKey)) {

			PListObject statu = (PListObject) fatburnInclineDataTM
					.getConfigMap().get(timeKey);

			try {
				return AppsCommonUtil.objToDouble(AppsReflectionUtil
						.getDeclaredMethod(statu, "getValue")
						.invoke(statu), -1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		timeKey = (currentTime + 28) + "";

		if (TimeMap.containsKey(timeKey)) {

			PListObject statu = (PListObject) fatburnInclineDataTM
					.getConfigMap().get(timeKey);

			try {
				return AppsCommonUtil.objToDouble(AppsReflectionUtil
						.getDeclaredMethod(statu, "getValue")
						.invoke(statu), -1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		timeKey = (currentTime + 27) + "";

		if (TimeMap.containsKey(timeKey)) {

			PListObject statu = (PListObject) fatburnInclineDataTM
					.getConfigMap().get(timeKey);

			try {
				return AppsCommonUtil.objToDouble(AppsReflectionUtil
						.getDeclaredMethod(statu, "getValue")
						.invoke(statu), -1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		timeKey = (currentTime + 26) + "";

		if (TimeMap.containsKey(timeKey)) {

			PListObject statu = (PListObject) fatburnInclineDataTM
					.getConfigMap().get(timeKey);

			try {
				return AppsCommonUtil.objToDouble(AppsReflectionUtil
						.getDeclaredMethod(statu, "getValue")
						.invoke(statu), -1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		timeKey = (currentTime + 25) + "";

		if (TimeMap.containsKey(timeKey)) {

			PListObject statu = (PListObject) fatburnInclineDataTM
					.getConfigMap().get(timeKey);

			try {
				return AppsCommonUtil.objToDouble(AppsReflectionUtil
						.getDeclaredMethod(statu, "getValue")
						.invoke(statu), -1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return -1;
	}

	/**
	 * 获取健身测试状态下的Incline数值
	 * 
	 * @param currentTime
	 *            当前时间（秒）
	 * @return 角度值
	 */
	public double getFitTestControlIncline4TMByMode(int currentTime) {

		boolean isEP = AppsRunner.getInstance(applicationContext).isEP(
				applicationContext);

		if (isEP) {

			return -1;

		} else {

			Dict configData = root;
			if (configData == null) {
				initConfig();
				configData = root;
			}

			Dict configDataInfo4FatBurnMode = (Dict) configData
					.getConfigMap().get("4");

			if (configDataInfo4FatBurnMode == null) {
				return -1;
			}

			// Reads the "TM_Speed" entry of mode "4", with the same snapping as
			// getFitTestControlSpeed4TMByMode.
			String key = "TM_Speed";

			int current30sCount = currentTime / 30;
			int modValue = currentTime % 30;

			if (modValue != 0) {

				if (modValue >= 3) { // 使用第一个数据
					currentTime = current30sCount * 30 + 1;
				} else {
					return -1;
				}

			}

			String timeKey = (currentTime + 29) + "";

			Dict fatburnInclineDataTM = (Dict) configDataInfo4FatBurnMode
					.getConfigMap().get(key);

			AppsLog.e("------Incline Config Map-----", fatburnInclineDataTM
					+ "  :  " + currentControlDataInfo);

			Map<String, PListObject> TimeMap = fatburnInclineDataTM
					.getConfigMap();

			if (TimeMap.containsKey(timeKey)) {

				PListObject statu = (PListObject) fatburnInclineDataTM
						.getConfigMap().get(timeKey);

				try {
					return AppsCommonUtil.objToDouble(AppsReflectionUtil
							.getDeclaredMethod(statu, "getValue")
							.invoke(statu), -1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			timeKey = (currentTime + 28) + "";

			AppsLog.e("------Incline Config Map-----", fatburnInclineDataTM
					+ "  :  " + currentControlDataInfo);

			if (TimeMap.containsKey(timeKey)) {

				PListObject statu = fatburnInclineDataTM.getConfigMap().get(
						timeKey);

				try {
					return AppsCommonUtil.objToDouble(AppsReflectionUtil
							.getDeclaredMethod(statu, "getValue")
							.invoke(statu), -1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			timeKey = (currentTime + 27) + "";

			AppsLog.e("------Incline Config Map-----", fatburnInclineDataTM
					+ "  :  " + currentControlDataInfo);

			if (TimeMap.containsKey(timeKey)) {

				PListObject statu = fatburnInclineDataTM.getConfigMap().get(
						timeKey);

				try {
					return AppsCommonUtil.objToDouble(AppsReflectionUtil
							.getDeclaredMethod(statu, "getValue")
							.invoke(statu), -1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			timeKey = (currentTime + 26) + "";

			AppsLog.e("------Incline Config Map-----", fatburnInclineDataTM
					+ "  :  " + currentControlDataInfo);

			if (TimeMap.containsKey(timeKey)) {

				PListObject statu = fatburnInclineDataTM.getConfigMap().get(
						timeKey);

				try {
					return AppsCommonUtil.objToDouble(AppsReflectionUtil
							.getDeclaredMethod(statu, "getValue")
							.invoke(statu), -1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			timeKey = (currentTime + 25) + "";

			AppsLog.e("------Incline Config Map-----", fatburnInclineDataTM
					+ "  :  " + currentControlDataInfo);

			TimeMap = fatburnInclineDataTM.getConfigMap();

			if (TimeMap.containsKey(timeKey)) {

				PListObject statu = fatburnInclineDataTM.getConfigMap().get(
						timeKey);

				try {
					return AppsCommonUtil.objToDouble(AppsReflectionUtil
							.getDeclaredMethod(statu, "getValue")
							.invoke(statu), -1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
		return -1;
	}

	/**
	 * 获取健身测试状态下的VO2Max数值
	 */
	public double getFitTestVO2Max4TM(int time) {

		// Treadmill VO2Max from the currentControlDataInfo "TM_VO2Max" entry; EP machines get -1.
		if (currentControlDataInfo == null) {
			return -1;
		}

		boolean isEP = AppsRunner.getInstance(applicationContext).isEP(
				applicationContext);

		if (isEP) {
			return -1;
		}

		String key = "TM_VO2Max";

		// Rounds up to the next multiple of 30, which becomes the key: 31 gives 60, 60 stays 60
		// and 0 stays 0.
		int currentTime = (time / 30) * 30 + ((time % 30 != 0) ? 30 : 0);

		AppsLog.e("=====currentTime====", currentTime + " | " + time);

		String timeKey = currentTime + "";

		Dict fatburnInclineDataTM = (Dict) currentControlDataInfo
				.getConfigMap().get(key);

		Map<String, PListObject> TimeMap = fatburnInclineDataTM
				.getConfigMap();

		AppsLog.e("=====InclineMap====", TimeMap + " | " + timeKey + " | "
				+ TimeMap.containsKey(timeKey));

		if (TimeMap.containsKey(timeKey)) {

			PListObject statu = (PListObject) fatburnInclineDataTM
					.getConfigMap().get(timeKey);

			try {
				return AppsCommonUtil.objToDouble(AppsReflectionUtil
						.getDeclaredMethod(statu, "getValue").invoke(statu), -1);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return -1;

	}

	/**
	 * 
	 * @param currentTime
	 *            当前所记时间（秒）
	 * @param gender
	 *            性别
	 * @return 目标瓦数
	 */
	public int getFitTestTargetWatts4EP(int currentTime, int gender) {

		// Target watts rise every 2 minutes for 15 steps and then hold. Gender 1 steps by 25 (25
		// to 375) and any other value by 35 (35 to 525). At 250 s gender 1 gets 75 and others get
		// 105.
		int targetWatts = -1;

		if (gender == 1) {

			if (currentTime < 2 * 60) {
				targetWatts = 25;
			} else if (currentTime < 4 * 60) {
				targetWatts = 50;
			} else if (currentTime < 6 * 60) {
				targetWatts = 75;
			} else if (currentTime < 8 * 60) {
				targetWatts = 100;
			} else if (currentTime < 10 * 60) {
				targetWatts = 125;
			} else if (currentTime < 12 * 60) {
				targetWatts = 150;
			} else if (currentTime < 14 * 60) {
				targetWatts = 175;
			} else if (currentTime < 16 * 60) {
				targetWatts = 200;
			} else if (currentTime < 18 * 60) {
				targetWatts = 225;
			} else if (currentTime < 20 * 60) {
				targetWatts = 250;
			} else if (currentTime < 22 * 60) {
				targetWatts = 275;
			} else if (currentTime < 24 * 60) {
				targetWatts = 300;
			} else if (currentTime < 26 * 60) {
				targetWatts = 325;
			} else if (currentTime < 28 * 60) {
				targetWatts = 350;
			} else if (currentTime <= 30 * 60) {
				targetWatts = 375;
			} else {
				targetWatts = 375;
			}

		} else {

			if (currentTime < 2 * 60) {
				targetWatts = 35;
			} else if (currentTime < 4 * 60) {
				targetWatts = 70;
			} else if (currentTime < 6 * 60) {
				targetWatts = 105;
			} else if (currentTime < 8 * 60) {
				targetWatts = 140;
			} else if (currentTime < 10 * 60) {
				targetWatts = 175;
			} else if (currentTime < 12 * 60) {
				targetWatts = 210;
			} else if (currentTime < 14 * 60) {
				targetWatts = 245;
			} else if (currentTime < 16 * 60) {
				targetWatts = 280;
			} else if (currentTime < 18 * 60) {
				targetWatts = 315;
			} else if (currentTime < 20 * 60) {
				targetWatts = 350;
			} else if (currentTime < 22 * 60) {
				targetWatts = 385;
			} else if (currentTime < 24 * 60) {
				targetWatts = 420;
			} else if (currentTime < 26 * 60) {
				targetWatts = 455;
			} else if (currentTime < 28 * 60) {
				targetWatts = 490;
			} else if (currentTime <= 30 * 60) {
				targetWatts = 525;
			} else {
				targetWatts = 525;
			}
		}

		return targetWatts;

	}

	/**
	 * 根据自盘RPM所设定的阻力
	 * 
	 * @param time
	 *            当前所记时间（秒）
	 * @param rpm
	 *            当前自盘RPM
	 * @return 阻力档次的值
	 */
	public double getFitTestControlResistance4EP(int time, float rpm,
			int gender) {

		AppsLog
				.e(
						"====getFitTestControlResistance4EP====",
						(currentControlDataInfo == null ? "null : " : "not null : ") + time + " : " + rpm + " : " + gender);

		if (currentControlDataInfo == null) {
			return -1;
		}

		// RPM is truncated, rounded down to a multiple of 5 and raised to at least 15: 63.7 gives
		// 60, and 12 gives 15. This value picks the row in the resistance table.
		int kzRpm = (int) rpm / 5 * 5;

		if (kzRpm < 15) {
			kzRpm = 15;
		}

		// EP799 machines read EP799_Resistance; every other machine reads EP999_Resistance.
		String EPKey = AppsRunner.getInstance(applicationContext).isEP799(
				applicationContext) ? "EP799_Resistance" : "EP999_Resistance";

		// 先寻找出发生时间段下的物理数值目标
		int targetWatts = 35;
		// Uses the same watt steps as getFitTestTargetWatts4EP, but here gender 0 picks the 35 W
		// steps and every other value the 25 W steps. The two methods agree only for genders 0 and
		// 1.
		if (time < 2 * 60) {

			if (gender == 0) {
				targetWatts = 35;
			} else {
				targetWatts = 25;
			}

		} else if (time < 4 * 60) {
			if (gender == 0) {
				targetWatts = 70;
			} else {
				targetWatts = 50;
			}
		} else if (time < 6 * 60) {
			if (gender == 0) {
				targetWatts = 105;
			} else {
				targetWatts = 75;
			}
		} else if (time < 8 * 60) {
			if (gender == 0) {
				targetWatts = 140;
			} else {
				targetWatts = 100;
			}
		} else if (time < 10 * 60) {
			if (gender == 0) {
				targetWatts = 175;
			} else {
				targetWatts = 125;
			}
		} else if (time < 12 * 60) {
			if (gender == 0) {
				targetWatts = 210;
			} else {
				targetWatts = 150;
			}
		} else if (time < 14 * 60) {
			if (gender == 0) {
				targetWatts = 245;
			} else {
				targetWatts = 175;
			}
		} else if (time < 16 * 60) {
			if (gender == 0) {
				targetWatts = 280;
			} else {
				targetWatts = 200;
			}
		} else if (time < 18 * 60) {
			if (gender == 0) {
				targetWatts = 315;
			} else {
				targetWatts = 225;
			}
		} else if (time < 20 * 60) {
			if (gender == 0) {
				targetWatts = 350;
			} else {
				targetWatts = 250;
			}
		} else if (time < 22 * 60) {
			if (gender == 0) {
				targetWatts = 385;
			} else {
				targetWatts = 275;
			}
		} else if (time < 24 * 60) {
			if (gender == 0) {
				targetWatts = 420;
			} else {
				targetWatts = 300;
			}
		} else if (time < 26 * 60) {
			if (gender == 0) {
				targetWatts = 455;
			} else {
				targetWatts = 325;
			}
		} else if (time < 28 * 60) {
			if (gender == 0) {
				targetWatts = 490;
			} else {
				targetWatts = 350;
			}
		} else if (time <= 30 * 60) {
			if (gender == 0) {
				targetWatts = 525;
			} else {
				targetWatts = 375;
			}
		} else {
			if (gender == 0) {
				targetWatts = 525;
			} else {
				targetWatts = 375;
			}
		}

		// A missing EPKey entry throws here, while a missing RPM row gives null and returns -1
		// below. The row is an array of one-key dictionaries, each mapping a watt threshold to a
		// resistance, walked in array order.
		PListObject fatburnInclineDataTM = (PListObject) ((Dict) currentControlDataInfo
				.getConfigMap().get(EPKey)).getConfigMap().get(kzRpm + "");

		Array allKeysObj = (Array) fatburnInclineDataTM;

		if (allKeysObj == null) {
			return -1;
		}

		// Stays -1 when the array is empty or a value read fails.
		int resistanceValue = -1;

		// 寻找某一个对应的物理数值（如：X1-X2）
		int allKeysCount = allKeysObj.size();
		// A target below the current threshold takes that threshold's resistance. The last entry
		// is used when the target passes them all. A target between this threshold and the next
		// takes the nearer one. With thresholds 50, 80 and 120, a target of 70 is past the
		// midpoint 65 and takes 80's resistance, and a target of 30 takes 50's.
		for (int i = 0; i < allKeysCount; i++) {

			Dict dic = (Dict) allKeysObj.get(i);
			Set<String> dicAllKeys = dic.getConfigMap().keySet();
			// Only the first key of each dictionary is read, in keySet order.
			String thisKey = (dicAllKeys.toArray())[0] + "";
			PListObject dicMap = (PListObject) dic.getConfigMap().get(thisKey);
			int Xi = AppsCommonUtil.objToInt(thisKey);

			if (targetWatts < Xi) {

				try {
					Object sourceObj = AppsReflectionUtil.getDeclaredMethod(
							dicMap, "getValue").invoke(dicMap);
					resistanceValue = AppsCommonUtil.objToInt(sourceObj, -1);
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			} else {
				// 已经是最后一个，取当前值
				if (i + 1 >= allKeysCount) {
					try {
						Object sourceObj = AppsReflectionUtil.getDeclaredMethod(
								dicMap, "getValue").invoke(dicMap);
						resistanceValue = AppsCommonUtil
								.objToInt(sourceObj, -1);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}

				Dict dic2 = (Dict) allKeysObj.get(i + 1);
				Set<String> dicAllKeys2 = dic2.getConfigMap().keySet();
				String Xn = (dicAllKeys2.toArray())[0] + "";
				PListObject dic2Map = (PListObject) dic2.getConfigMap().get(Xn);
				int Xn_1 = AppsCommonUtil.objToInt(Xn);

				if (targetWatts >= Xn_1) { // 符合条件，进入下次寻找
					continue;
				} else {
					// 与X1/X2平均值进行对比，大于平均值,取X2，反之取X1
					float avg = (Xn_1 - Xi) / 2f;
					// Ties go to the lower threshold: between 50 and 80, a target of exactly 65
					// keeps 50's value.
					if (targetWatts > (Xi + avg)) {

						try {
							Object sourceObj = AppsReflectionUtil
									.getDeclaredMethod(dic2Map, "getValue")
									.invoke(dic2Map);
							resistanceValue = AppsCommonUtil.objToInt(
									sourceObj, -1);
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						try {
							Object sourceObj = AppsReflectionUtil
									.getDeclaredMethod(dicMap, "getValue")
									.invoke(dicMap);
							resistanceValue = AppsCommonUtil.objToInt(
									sourceObj, -1);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					break;

				}

			}
		}

		float expectedResistance = resistanceValue;

		AppsLog.e("-=--=-getFitTestControlResistance==-=-=-=-", rpm + " | "
				+ targetWatts + " | " + expectedResistance);

		// On EP999 an RPM of exactly 0 returns -1, whatever the table gave.
		if (AppsRunner.getInstance(applicationContext).isEP999(applicationContext)) { // 999，RPM为0时返回-1

			if (rpm == 0) {
				expectedResistance = -1;
			}

		}

		return expectedResistance;

	}

}
