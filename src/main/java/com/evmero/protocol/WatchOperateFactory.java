/*
 * Builds the AbstractBleOperate that handles a given operation name, choosing the concrete class
 * by exact string match. Most names get a new instance on every call. bp_oprate,
 * custom_setting_oprate, device_function and device_msg_oprate instead reuse one lazily created
 * instance per factory, obtained through the public getters. Each operate returned from
 * createOperate is given the factory's current Context, so setContext should run before operates
 * are requested. Names with no match fall back to DefaultOperate.
 */
package com.evmero.protocol;

import android.content.Context;

import com.evmero.protocol.operate.AllSettingOperate;
import com.evmero.protocol.operate.BatteryLowPowerOperate;
import com.evmero.protocol.operate.BigDataOperate;
import com.evmero.protocol.operate.BpModelSettingOperate;
import com.evmero.protocol.operate.BpOperate;
import com.evmero.protocol.operate.BreathReadOperate;
import com.evmero.protocol.operate.ChangeLanguageOperate;
import com.evmero.protocol.operate.CheckWearOperate;
import com.evmero.protocol.operate.CountDownOperate;
import com.evmero.protocol.operate.CustomProtocolSettingOperate;
import com.evmero.protocol.operate.CustomSettingOperate;
import com.evmero.protocol.operate.DefaultOperate;
import com.evmero.protocol.operate.DeviceFunctionOperate;
import com.evmero.protocol.operate.DeviceMsgOperate;
import com.evmero.protocol.operate.DrinkOperate;
import com.evmero.protocol.operate.FatigueOperate;
import com.evmero.protocol.operate.FindPhoneOperate;
import com.evmero.protocol.operate.FindWatchOperate;
import com.evmero.protocol.operate.FunctionBpOperate;
import com.evmero.protocol.operate.GpsLatLonOperate;
import com.evmero.protocol.operate.HeadGsensorOperate;
import com.evmero.protocol.operate.HeartReadOperate;
import com.evmero.protocol.operate.HeartWaringOperate;
import com.evmero.protocol.operate.LongSeatOperate;
import com.evmero.protocol.operate.MusicOperate;
import com.evmero.protocol.operate.NightTurnOperate;
import com.evmero.protocol.operate.PersonInfoOperate;
import com.evmero.protocol.operate.PwdConfirmOperate;
import com.evmero.protocol.operate.PwdModifyOperate;
import com.evmero.protocol.operate.ReadBatteryOperate;
import com.evmero.protocol.operate.ReadCurrentSportOperate;
import com.evmero.protocol.operate.ReadSportModelOperate;
import com.evmero.protocol.operate.ScreenLightOperate;
import com.evmero.protocol.operate.ScreenLightTimeOperate;
import com.evmero.protocol.operate.ScreenStyleOperate;
import com.evmero.protocol.operate.SosOperate;
import com.evmero.protocol.operate.Spo2hBreathBreakOperate;
import com.evmero.protocol.operate.Spo2hReadOperate;
import com.evmero.protocol.operate.SportModelStateOperate;
import com.evmero.protocol.operate.SyncTimeOperate;
import com.evmero.protocol.operate.TakePhotoOperate;
import com.evmero.protocol.operate.TemptureDetectOperate;
import com.evmero.protocol.operate.WeatherOperate;
import com.evmero.protocol.operate.WomenMenseOperate;

/**
 * 操作类工厂类
 * 
 */
public class WatchOperateFactory {
	/**
	 * Null until setContext runs. createOperate passes whatever this holds at call time, so new
	 * operates created earlier keep the old value.
	 */
	private Context mContext = null;
	/**
	 * Cached instances, volatile so that a thread seeing a non-null reference in a getter's
	 * unlocked first check also sees the fully constructed object.
	 */
	private volatile BpOperate bpOperate = null;
	private volatile CustomSettingOperate customSettingOperate = null;
	private volatile DeviceFunctionOperate deviceFunctionOperate = null;
	private volatile DeviceMsgOperate deviceMsgOperate = null;

	/**
	 * Package-private; a null operateName throws on the first equals. For a result to reach a
	 * listener, these strings must match those in ListenerDispatcher.dispatch. music_oprate builds
	 * a MusicOperate, but dispatch has no branch for that name and ignores it.
	 */
	AbstractBleOperate createOperate(String operateName) {
		AbstractBleOperate operate = null;

		if (operateName.equals("pwd_comfirm_oprate")) {
			operate = new PwdConfirmOperate();
		} else if (operateName.equals("pwd_modify_oprate")) {
			operate = new PwdModifyOperate();
		} else if (operateName.equals("device_msg_oprate")) {
			// Writing the getter's result back into the field changes nothing once the instance
			// exists, so this name returns the same object on every call.
			deviceMsgOperate = getDeviceMsgOperate();
			operate = deviceMsgOperate;
		} else if (operateName.equals("device_function")) {
			deviceFunctionOperate = getDeviceFunctionOperate();
			operate = deviceFunctionOperate;
		} else if (operateName.equals("custom_setting_oprate")) {
			customSettingOperate = getCustomSettingOperate();
			operate = customSettingOperate;
		} else if (operateName.equals("alarm_oprate")) {
			// Handled by the same DefaultOperate class that serves unmatched names.
			operate = new DefaultOperate();
		} else if (operateName.equals("heart_read_oprate")) {
			operate = new HeartReadOperate();
		} else if (operateName.equals("change_watch_language_oprate")) {
			operate = new ChangeLanguageOperate();
		} else if (operateName.equals("bp_oprate")) {
			bpOperate = getBpOperate();
			operate = bpOperate;
		} else if (operateName.equals("bp_model_setting_oprate")) {
			operate = new BpModelSettingOperate();
		} else if (operateName.equals("take_photo_oprate")) {
			operate = new TakePhotoOperate();
		} else if (operateName.equals("read_current_sport_oprate")) {
			operate = new ReadCurrentSportOperate();
		} else if (operateName.equals("read_current_sport_sportmodel_oprate")) {
			operate = new ReadSportModelOperate();
		} else if (operateName.equals("person_info_oprate")) {
			operate = new PersonInfoOperate();
		} else if (operateName.equals("long_seat_oprate")) {
			operate = new LongSeatOperate();
		} else if (operateName.equals("read_battery_oprate")) {
			operate = new ReadBatteryOperate();
		} else if (operateName.equals("night_turn_opeate")) {
			operate = new NightTurnOperate();
		} else if (operateName.equals("find_watch_by_phon_oprate")) {
			operate = new FindWatchOperate();
		} else if (operateName.equals("heart_waring_oprate")) {
			operate = new HeartWaringOperate();
		} else if (operateName.equals("breath_read_oprate")) {
			operate = new BreathReadOperate();
		} else if (operateName.equals("spo2h_read_oprate")) {
			operate = new Spo2hReadOperate();
		} else if (operateName.equals("fatigue_read_oprate")) {
			operate = new FatigueOperate();
		} else if (operateName.equals("drink_oprate")) {
			operate = new DrinkOperate();
		} else if (operateName.equals("women_mense_setting_oprate")) {
			operate = new WomenMenseOperate();
		} else if (operateName.equals("count_down_oprate")) {
			operate = new CountDownOperate();
		} else if (operateName.equals("screen_style_oprate")) {
			operate = new ScreenStyleOperate();
		} else if (operateName.equals("screen_ligth_time_oprate")) {
			operate = new ScreenLightTimeOperate();
		} else if (operateName.equals("screen_ligth_oprate")) {
			operate = new ScreenLightOperate();
		} else if (operateName.equals("sport_model_openclose_oprate")
				|| operateName.equals("sport_model_crc_oprate")) {
			// The two sport model names share one class, but each call still gets its own
			// instance.
			operate = new SportModelStateOperate();
		} else if (operateName.equals("all_setting_oprate")) {
			operate = new AllSettingOperate();
		} else if (operateName.equals("spo2h_breath_break_remind_oprate")) {
			operate = new Spo2hBreathBreakOperate();
		} else if (operateName.equals("head_gsensor")) {
			operate = new HeadGsensorOperate();
		} else if (operateName.equals("battery_lowpower_oprate")) {
			operate = new BatteryLowPowerOperate();
		} else if (operateName.equals("function_bp_oprate")) {
			operate = new FunctionBpOperate();
		} else if (operateName.equals("custom_protocol_setting_oprate")) {
			operate = new CustomProtocolSettingOperate();
		} else if (operateName.equals("check_wear_oprate")) {
			operate = new CheckWearOperate();
		} else if (operateName.equals("sos_oprate")) {
			operate = new SosOperate();
		} else if (operateName.equals("sync_time_oprate")) {
			operate = new SyncTimeOperate();
		} else if (operateName.equals("function_big_data_tarn")) {
			operate = new BigDataOperate();
		} else if (operateName.equals("find_phone_by_watch_operate")) {
			operate = new FindPhoneOperate();
		} else if (operateName.equals("gps_lat_lon_oprate")) {
			operate = new GpsLatLonOperate();
		} else if (operateName.equals("tempture_detect_oprate")) {
			operate = new TemptureDetectOperate();
		} else if (operateName.equals("music_oprate")) {
			operate = new MusicOperate();
		} else if (operateName.equals("weather_oprateweather_oprate")) {
			operate = new WeatherOperate();
		} else {
			operate = new DefaultOperate();
		}
		// Runs for cached and new operates alike, so a shared instance's Context is overwritten
		// each time createOperate returns it.
		operate.setContext(mContext);
		return operate;
	}

	/**
	 * Double-checked lazy creation. The outer check skips locking once the instance exists, and
	 * the inner check keeps two threads that both saw null from building two instances. The lock
	 * is the class object, shared by every factory and all four getters, while the instance itself
	 * belongs to this factory.
	 */
	public BpOperate getBpOperate() {
		if (this.bpOperate == null) {
			synchronized (WatchOperateFactory.class) {
				if (this.bpOperate == null) {
					this.bpOperate = new BpOperate();
				}
			}
		}
		return this.bpOperate;
	}

	/**
	 * Same pattern as getBpOperate. An instance taken straight from this public getter has no
	 * Context applied until createOperate returns it.
	 */
	public DeviceFunctionOperate getDeviceFunctionOperate() {
		if (this.deviceFunctionOperate == null) {
			synchronized (WatchOperateFactory.class) {
				if (this.deviceFunctionOperate == null) {
					this.deviceFunctionOperate = new DeviceFunctionOperate();
				}
			}
		}
		return this.deviceFunctionOperate;
	}

	/**
	 * Same pattern as getBpOperate; also shared with the device_msg_oprate path of createOperate.
	 */
	public DeviceMsgOperate getDeviceMsgOperate() {
		if (this.deviceMsgOperate == null) {
			synchronized (WatchOperateFactory.class) {
				if (this.deviceMsgOperate == null) {
					this.deviceMsgOperate = new DeviceMsgOperate();
				}
			}
		}
		return this.deviceMsgOperate;
	}

	/**
	 * Same pattern as getBpOperate; also shared with the custom_setting_oprate path of
	 * createOperate.
	 */
	public CustomSettingOperate getCustomSettingOperate() {
		if (this.customSettingOperate == null) {
			synchronized (WatchOperateFactory.class) {
				if (this.customSettingOperate == null) {
					this.customSettingOperate = new CustomSettingOperate();
				}
			}
		}
		return this.customSettingOperate;
	}

	/**
	 * Affects operates created afterwards, and the cached ones the next time createOperate returns
	 * them.
	 */
	public void setContext(Context context) {
		this.mContext = context;
	}
}
