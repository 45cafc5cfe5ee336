/*
 * Routes each device reply, given as an operation name and its raw bytes, to the registered
 * listener that handles that kind of result. Callers register listeners through the setters, then
 * call dispatch with the name, the received bytes and the AbstractBleOperate that parses them.
 * Dispatch picks a listener and hands the bytes and listener to the operate's
 * processBytesWithListener. For a few names the byte at index 1 chooses among several listeners.
 * Some results go to a StateNotifier with the device-control listener instead, either always or
 * when no other listener is set. Each slot holds one listener, so registering again replaces the
 * earlier one.
 */
package com.evmero.protocol;

import com.evmero.protocol.operate.StateNotifier;
import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.listener.data.IAlarmDataListener;
import com.evmero.protocol.listener.data.IAllSetDataListener;
import com.evmero.protocol.listener.data.IAppReportGpsDataListener;
import com.evmero.protocol.listener.data.IBPDetectDataListener;
import com.evmero.protocol.listener.data.IBPFunctionListener;
import com.evmero.protocol.listener.data.IBPSettingDataListener;
import com.evmero.protocol.listener.data.IBatteryDataListener;
import com.evmero.protocol.listener.data.IBreathDataListener;
import com.evmero.protocol.listener.data.ICameraDataListener;
import com.evmero.protocol.listener.data.IChantingDataListener;
import com.evmero.protocol.listener.data.ICheckWearDataListener;
import com.evmero.protocol.listener.data.ICountDownListener;
import com.evmero.protocol.listener.data.ICustomProtocolStateListener;
import com.evmero.protocol.listener.data.ICustomSettingDataListener;
import com.evmero.protocol.listener.data.IDeviceControlPhoneModelState;
import com.evmero.protocol.listener.data.IDeviceFuctionDataListener;
import com.evmero.protocol.listener.data.IDrinkDataListener;
import com.evmero.protocol.listener.data.IFatigueDataListener;
import com.evmero.protocol.listener.data.IFindDeviceDatalistener;
import com.evmero.protocol.listener.data.IFindDevicelistener;
import com.evmero.protocol.listener.data.IFindPhonelistener;
import com.evmero.protocol.listener.data.IG15MessageListener;
import com.evmero.protocol.listener.data.IGpsLatLonDataListener;
import com.evmero.protocol.listener.data.IHeartDataListener;
import com.evmero.protocol.listener.data.IHeartWaringDataListener;
import com.evmero.protocol.listener.data.IKaaBaDataListener;
import com.evmero.protocol.listener.data.ILanguageDataListener;
import com.evmero.protocol.listener.data.ILongSeatDataListener;
import com.evmero.protocol.listener.data.ILowPowerListener;
import com.evmero.protocol.listener.data.INightTurnWristeDataListener;
import com.evmero.protocol.listener.data.IPersonInfoDataListener;
import com.evmero.protocol.listener.data.IPwdDataListener;
import com.evmero.protocol.listener.data.IReportGpsDataListener;
import com.evmero.protocol.listener.data.IResponseListener;
import com.evmero.protocol.listener.data.IScreenLightListener;
import com.evmero.protocol.listener.data.IScreenLightTimeListener;
import com.evmero.protocol.listener.data.IScreenStyleListener;
import com.evmero.protocol.listener.data.ISocialMsgDataListener;
import com.evmero.protocol.listener.data.ISpo2hBreathBreakRemainListener;
import com.evmero.protocol.listener.data.ISpo2hDataListener;
import com.evmero.protocol.listener.data.ISportDataListener;
import com.evmero.protocol.listener.data.ISportModelStateListener;
import com.evmero.protocol.listener.data.ITemptureDetectDataListener;
import com.evmero.protocol.listener.data.IUIBaseInfoListener;
import com.evmero.protocol.listener.data.IUIOprateListener;
import com.evmero.protocol.listener.data.IWeatherStatusDataListener;
import com.evmero.protocol.listener.data.IWomenDataListener;

/**
 * 监听调度类
 * 
 */
public class ListenerDispatcher {

	/**
	 * True only when the array is non-null, at least two bytes long and its byte at index 1 equals
	 * 2, so callers can test raw data without checking its length first.
	 */
	private boolean isSubtype2(byte[] originData) {
		byte subType = 0x0;
		if (originData != null) {
			if (originData.length >= 2) {
				subType = originData[1];
				if (subType == 0x2) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Same test for the value 1; function_big_data_tarn uses it to pick the UI operation listener.
	 */
	private boolean isSubtype1(byte[] originData) {
		byte subType = 0x0;
		if (originData != null) {
			if (originData.length >= 2) {
				subType = originData[1];
				if (subType == 0x1) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Same test for the value 3, which dispatch groups with the value 2.
	 */
	private boolean isSubtype3(byte[] originData) {
		byte subType = 0x0;
		if (originData != null) {
			if (originData.length >= 2) {
				subType = originData[1];
				if (subType == 0x3) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Same test for the value 0. The local starts at 0, but short input still returns false, so
	 * null or one-byte data never counts as subtype 0. For find_phone_by_watch_operate, that data
	 * therefore takes the reply path.
	 */
	private boolean isSubtype0(byte[] originData) {
		byte subType = 0x0;
		if (originData != null) {
			if (originData.length >= 2) {
				subType = originData[1];
				if (subType == 0x0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Listener slots, all null until their setters run. In most branches dispatch skips a slot
	 * that is still null, which drops the result. Some slots serve several operation names, such
	 * as pwdDataListener for both password operations.
	 */
	IFindPhonelistener findPhoneListener;
	IFindDevicelistener findDeviceListener;
	IWomenDataListener womenDataListener;
	ICountDownListener countDownListener;
	IScreenLightListener screenLightListener;
	IGpsLatLonDataListener gpsLatLonListener;
	IChantingDataListener chantingListener;
	IKaaBaDataListener kaabaListener;
	IReportGpsDataListener reportGpsListener;
	IAppReportGpsDataListener appReportGpsListener;
	IScreenLightTimeListener screenLightTimeListener;
	ICheckWearDataListener checkWearListener;
	IScreenStyleListener screenStyleListener;
	ISportModelStateListener sportModelStateListener;
	IAllSetDataListener allSetListener;
	ISpo2hBreathBreakRemainListener spo2hBreathBreakListener;
	IBreathDataListener breathListener;
	/**
	 * Receives results through StateNotifier.notifyState instead of processBytesWithListener. It
	 * is the fallback for device_msg_oprate and the handler for some sos subtypes and for the auto
	 * callback, phone message and knock names.
	 */
	IDeviceControlPhoneModelState deviceControlListener;
	ILowPowerListener lowPowerListener;
	ICustomProtocolStateListener customProtocolStateListener;// 自定义协议的命令
	IBPFunctionListener bpFunctionListener;
	IUIBaseInfoListener uiBaseInfoListener;
	IUIOprateListener uiOprateListener;
	IWeatherStatusDataListener weatherStatusListener;
	/**
	 * Read only by the sos_oprate branch, and only for subtype 5.
	 */
	IResponseListener responseListener;
	/**
	 * Receives sync_time_oprate results; set through setSyncTimeResponseListener at the end of the
	 * class.
	 */
	IResponseListener syncTimeResponseListener;
	/**
	 * Takes precedence over g15MessageListener for send_content_to_watch_oprate: while this is
	 * set, the G15 listener receives none of those results.
	 */
	IResponseListener sendContentResponseListener;
	IG15MessageListener g15MessageListener;
	IPwdDataListener pwdDataListener;
	ISocialMsgDataListener socialMsgListener;
	IDeviceFuctionDataListener deviceFunctionListener;
	IHeartDataListener heartDataListener;
	ITemptureDetectDataListener temptureDetectListener;
	IBPDetectDataListener bpDetectListener;
	IBPSettingDataListener bpSettingListener;
	/**
	 * Shared by head_gsensor, read_current_sport_oprate and read_current_sport_sportmodel_oprate,
	 * so one listener sees the data of all three.
	 */
	ISportDataListener sportDataListener;
	IBatteryDataListener batteryListener;
	IPersonInfoDataListener personInfoListener;
	ICameraDataListener cameraListener;
	IAlarmDataListener alarmListener;
	ILongSeatDataListener longSeatListener;
	ILanguageDataListener languageListener;
	INightTurnWristeDataListener nightTurnListener;
	ICustomSettingDataListener customSettingListener;
	/**
	 * Serves find_watch_by_phon_oprate. It is a separate slot from findDeviceListener, which
	 * serves find_phone_by_watch_operate.
	 */
	IFindDeviceDatalistener findWatchDataListener;
	IHeartWaringDataListener heartWaringListener;
	ISpo2hDataListener spo2hDataListener;
	IFatigueDataListener fatigueListener;
	IDrinkDataListener drinkListener;

	/**
	 * Each setter stores its listener in one slot, replacing any earlier one. Passing null empties
	 * the slot, and later results of that kind are then dropped or sent to a fallback.
	 */
	public void setAlarmListener(IAlarmDataListener alarmListener) {
		this.alarmListener = alarmListener;
	}

	public void setAllSetListener(IAllSetDataListener allSetListener) {
		this.allSetListener = allSetListener;
	}

	public void setAppReportGpsListener(IAppReportGpsDataListener appReportGpsListener) {
		this.appReportGpsListener = appReportGpsListener;
	}

	public void setBpDetectListener(IBPDetectDataListener bpDetectListener) {
		this.bpDetectListener = bpDetectListener;
	}

	public void setBpFunctionListener(IBPFunctionListener bpFunctionListener) {
		this.bpFunctionListener = bpFunctionListener;
	}

	public void setBpSettingListener(IBPSettingDataListener bpSettingListener) {
		this.bpSettingListener = bpSettingListener;
	}

	public void setBatteryListener(IBatteryDataListener batteryListener) {
		this.batteryListener = batteryListener;
	}

	public void setBreathListener(IBreathDataListener breathListener) {
		this.breathListener = breathListener;
	}

	public void setCameraListener(ICameraDataListener cameraListener) {
		this.cameraListener = cameraListener;
	}

	public void setChantingListener(IChantingDataListener chantingListener) {
		this.chantingListener = chantingListener;
	}

	public void setCheckWearListener(ICheckWearDataListener checkWearListener) {
		this.checkWearListener = checkWearListener;
	}

	public void setCountDownListener(ICountDownListener countDownListener) {
		this.countDownListener = countDownListener;
	}

	public void setCustomProtocolStateListener(ICustomProtocolStateListener customProtocolStateListener) {
		this.customProtocolStateListener = customProtocolStateListener;
	}

	public void setCustomSettingListener(ICustomSettingDataListener customSettingListener) {
		this.customSettingListener = customSettingListener;
	}

	public void setDeviceControlListener(IDeviceControlPhoneModelState deviceControlListener) {
		this.deviceControlListener = deviceControlListener;
	}

	public void setDeviceFunctionListener(IDeviceFuctionDataListener deviceFunctionListener) {
		this.deviceFunctionListener = deviceFunctionListener;
	}

	public void setDrinkListener(IDrinkDataListener drinkListener) {
		this.drinkListener = drinkListener;
	}

	public void setFatigueListener(IFatigueDataListener fatigueListener) {
		this.fatigueListener = fatigueListener;
	}

	public void setFindWatchDataListener(IFindDeviceDatalistener findWatchDataListener) {
		this.findWatchDataListener = findWatchDataListener;
	}

	public void setFindDeviceListener(IFindDevicelistener findDeviceListener) {
		this.findDeviceListener = findDeviceListener;
	}

	public void setFindPhoneListener(IFindPhonelistener findPhoneListener) {
		this.findPhoneListener = findPhoneListener;
	}

	public void setGpsLatLonListener(IGpsLatLonDataListener gpsLatLonListener) {
		this.gpsLatLonListener = gpsLatLonListener;
	}

	public void setHeartDataListener(IHeartDataListener heartDataListener) {
		this.heartDataListener = heartDataListener;
	}

	public void setHeartWaringListener(IHeartWaringDataListener heartWaringListener) {
		this.heartWaringListener = heartWaringListener;
	}

	public void setKaabaListener(IKaaBaDataListener kaabaListener) {
		this.kaabaListener = kaabaListener;
	}

	public void setLanguageListener(ILanguageDataListener languageListener) {
		this.languageListener = languageListener;
	}

	public void setLongSeatListener(ILongSeatDataListener longSeatListener) {
		this.longSeatListener = longSeatListener;
	}

	public void setLowPowerListener(ILowPowerListener lowPowerListener) {
		this.lowPowerListener = lowPowerListener;
	}

	public void setNightTurnListener(INightTurnWristeDataListener nightTurnListener) {
		this.nightTurnListener = nightTurnListener;
	}

	public void setPersonInfoListener(IPersonInfoDataListener personInfoListener) {
		this.personInfoListener = personInfoListener;
	}

	public void setPwdDataListener(IPwdDataListener pwdDataListener) {
		this.pwdDataListener = pwdDataListener;
	}

	public void setReportGpsListener(IReportGpsDataListener reportGpsListener) {
		this.reportGpsListener = reportGpsListener;
	}

	public void setResponseListener(IResponseListener responseListener) {
		this.responseListener = responseListener;
	}

	public void setScreenLightListener(IScreenLightListener screenLightListener) {
		this.screenLightListener = screenLightListener;
	}

	public void setScreenLightTimeListener(IScreenLightTimeListener screenLightTimeListener) {
		this.screenLightTimeListener = screenLightTimeListener;
	}

	public void setScreenStyleListener(IScreenStyleListener screenStyleListener) {
		this.screenStyleListener = screenStyleListener;
	}

	public void setSocialMsgListener(ISocialMsgDataListener socialMsgListener) {
		this.socialMsgListener = socialMsgListener;
	}

	public void setSpo2hBreathBreakListener(ISpo2hBreathBreakRemainListener spo2hBreathBreakListener) {
		this.spo2hBreathBreakListener = spo2hBreathBreakListener;
	}

	public void setSpo2hDataListener(ISpo2hDataListener spo2hDataListener) {
		this.spo2hDataListener = spo2hDataListener;
	}

	public void setSportDataListener(ISportDataListener sportDataListener) {
		this.sportDataListener = sportDataListener;
	}

	public void setSportModelStateListener(ISportModelStateListener sportModelStateListener) {
		this.sportModelStateListener = sportModelStateListener;
	}

	public void setTemptureDetectListener(ITemptureDetectDataListener temptureDetectListener) {
		this.temptureDetectListener = temptureDetectListener;
	}

	public void setUiBaseInfoListener(IUIBaseInfoListener uiBaseInfoListener) {
		this.uiBaseInfoListener = uiBaseInfoListener;
	}

	public void setUiOprateListener(IUIOprateListener uiOprateListener) {
		this.uiOprateListener = uiOprateListener;
	}

	public void setWeatherStatusListener(IWeatherStatusDataListener weatherStatusListener) {
		this.weatherStatusListener = weatherStatusListener;
	}

	public void setWomenDataListener(IWomenDataListener womenDataListener) {
		this.womenDataListener = womenDataListener;
	}

	/**
	 * Compares operateName with each known name in turn and handles only the first match; a null
	 * operateName throws, since equals is called on it. In most branches a non-null listener is
	 * passed with the bytes to operate.processBytesWithListener, and a null listener means the
	 * result is dropped silently. Names matching no branch are ignored. The returns inside
	 * branches end the method the same way falling out of the chain would.
	 */
	public void dispatch(String operateName, byte[] originData, AbstractBleOperate operate) {
		IListener listener = null;
		// Password confirmation and password modification both reach pwdDataListener; the bytes
		// passed along are all that tells the two results apart.
		if (operateName.equals("pwd_comfirm_oprate")) {
			listener = pwdDataListener;
			if (listener != null) {
				operate.processBytesWithListener(originData, listener);
			}
		} else if (operateName.equals("sync_time_oprate")) {
			listener = syncTimeResponseListener;
			if (listener != null) {
				operate.processBytesWithListener(originData, listener);
				return;
			}
		} else if (operateName.equals("device_function")) {
			listener = deviceFunctionListener;
			if (listener == null)
				return;
			operate.processBytesWithListener(originData, listener);
			return;
		} else if (operateName.equals("device_msg_oprate")) {
			// Message results go to socialMsgListener first. Only when it is unset are they sent
			// as device state to deviceControlListener, and if that is unset too the result is
			// dropped.
			listener = socialMsgListener;
			if (listener != null) {
				operate.processBytesWithListener(originData, listener);
				return;
			}
			// 没有消息监听时按设备状态通知处理
			if (deviceControlListener != null) {
				// A new StateNotifier is created for each notification, so this class keeps no
				// notifier between results.
				new StateNotifier().notifyState(operateName, originData, deviceControlListener);
			}
		} else if (operateName.equals("pwd_modify_oprate")) {
			listener = pwdDataListener;
			if (listener != null) {
				operate.processBytesWithListener(originData, listener);
				return;
			}
		} else if (operateName.equals("tempture_detect_oprate")) {
			listener = temptureDetectListener;
			if (listener != null) {
				operate.processBytesWithListener(originData, listener);
				return;
			}
		} else if (operateName.equals("heart_read_oprate")) {
			listener = heartDataListener;
			if (listener != null) {
				operate.processBytesWithListener(originData, listener);
				return;
			}
		} else if (operateName.equals("bp_oprate")) {
			listener = bpDetectListener;
			if (listener != null) {
				operate.processBytesWithListener(originData, listener);
				return;
			}
		} else if (operateName.equals("bp_model_setting_oprate")) {
			listener = bpSettingListener;
			if (listener != null) {
				operate.processBytesWithListener(originData, listener);
				return;
			}
		} else if (operateName.equals("head_gsensor")) {
			// This and the next two branches feed the same sportDataListener.
			listener = sportDataListener;
			if (listener != null) {
				operate.processBytesWithListener(originData, listener);
				return;
			}
		} else if (operateName.equals("read_current_sport_sportmodel_oprate")) {
			listener = sportDataListener;
			if (listener != null) {
				operate.processBytesWithListener(originData, listener);
				return;
			}

		} else if (operateName.equals("read_current_sport_oprate")) {
			listener = sportDataListener;
			if (listener != null) {
				operate.processBytesWithListener(originData, listener);
				return;
			}
		} else if (operateName.equals("read_battery_oprate")) {
			listener = batteryListener;
			if (listener != null) {
				operate.processBytesWithListener(originData, listener);
				return;
			}
		} else if (operateName.equals("take_photo_oprate")) {
			listener = cameraListener;
			if (listener != null) {
				operate.processBytesWithListener(originData, listener);
				return;
			}
		} else if (operateName.equals("alarm_oprate")) {
			listener = alarmListener;
			if (listener != null) {
				operate.processBytesWithListener(originData, listener);
				return;
			}
		} else if (operateName.equals("person_info_oprate")) {
			listener = personInfoListener;
			if (listener != null) {
				operate.processBytesWithListener(originData, listener);
				return;
			}
		} else if (operateName.equals("long_seat_oprate")) {
			listener = longSeatListener;
			if (listener != null) {
				operate.processBytesWithListener(originData, listener);
				return;
			}
		} else if (operateName.equals("change_watch_language_oprate")) {
			listener = languageListener;
			if (listener != null) {
				operate.processBytesWithListener(originData, listener);
				return;
			}
		} else if (operateName.equals("night_turn_opeate")) {
			listener = nightTurnListener;
			if (listener != null) {
				operate.processBytesWithListener(originData, listener);
				return;
			}
		} else if (operateName.equals("custom_setting_oprate")) {
			listener = customSettingListener;
			operate.processBytesWithListener(originData, listener);
		} else if (operateName.equals("gps_lat_lon_oprate")) {
			// 区分五类消息
			if (originData == null) {
				// Without a byte at index 1 there is no subtype to switch on, so null or one-byte
				// data is dropped here.
				return;
			}

			if (originData.length < 2) {
				return;// 长度过短
			}

			// The byte at index 1 picks one of five listeners: 1 gpsLatLonListener, 2
			// chantingListener, 3 kaabaListener, 4 reportGpsListener, 5 appReportGpsListener. For
			// example, data whose second byte is 0x3 reaches kaabaListener. Any other value, or an
			// unset listener for the chosen value, drops the result.
			switch (originData[1]) {
			case 0x1:// 主动获取当前经纬度
				listener = gpsLatLonListener;
				if (listener != null) {
					operate.processBytesWithListener(originData, listener);
				} else {
					return;
				}
				break;
			case 0x2:
				listener = chantingListener;
				if (listener != null) {
					operate.processBytesWithListener(originData, listener);
				} else {
					return;
				}
				break;
			case 0x3:
				listener = kaabaListener;
				if (listener != null) {
					operate.processBytesWithListener(originData, listener);
				} else {
					return;
				}
				break;
			case 0x4:// 上报经纬度信息
				listener = reportGpsListener;
				if (listener != null) {
					operate.processBytesWithListener(originData, listener);
				} else {
					return;
				}
				break;
			case 0x5:// 获取APP端传输经纬度状态
				listener = appReportGpsListener;
				if (listener != null) {
					operate.processBytesWithListener(originData, listener);
				} else {
					return;
				}
				break;
			default:
				return;
			}
		} else if (operateName.equals("find_watch_by_phon_oprate")) {
			// 手机找手表
			listener = findWatchDataListener;
			if (listener != null) {
				operate.processBytesWithListener(originData, listener);
				return;
			}
		} else if (operateName.equals("heart_waring_oprate")) {
			// 心率预警
			listener = heartWaringListener;
			if (listener != null) {
				operate.processBytesWithListener(originData, listener);
				return;
			}
		} else if (operateName.equals("spo2h_read_oprate")) {
			// 血氧
			listener = spo2hDataListener;
			if (listener != null) {
				operate.processBytesWithListener(originData, listener);
				return;
			}
		} else if (operateName.equals("fatigue_read_oprate")) {
			// 疲劳度
			listener = fatigueListener;
			if (listener != null) {
				operate.processBytesWithListener(originData, listener);
				return;
			}
		} else if (operateName.equals("drink_oprate")) {
			// 喝水提醒
			listener = drinkListener;
			if (listener != null) {
				operate.processBytesWithListener(originData, listener);
				return;
			}
		} else if (operateName.equals("find_phone_by_watch_operate")) {
			// 找手机
			if (isSubtype0(originData)) {
				// For subtype 0, findPhone() is called without the bytes, and the data reaches
				// findDeviceListener only when findPhoneListener is unset. Every other case,
				// including null or one-byte data, goes to findDeviceListener when it is set.
				if (findPhoneListener != null) {
					findPhoneListener.findPhone();
				} else {
					if (findDeviceListener != null) {
						operate.processBytesWithListener(originData, findDeviceListener);
					}
				}
			} else if (findDeviceListener != null) {
				// 手机找手表的应答
				operate.processBytesWithListener(originData, findDeviceListener);
			}
		} else if (operateName.equals("women_mense_setting_oprate")) {
			// 女性设置
			listener = womenDataListener;
			if (listener != null) {
				operate.processBytesWithListener(originData, listener);
				return;
			}
		} else if (operateName.equals("count_down_oprate")) {
			// 倒计时
			listener = countDownListener;
			if (listener != null) {
				operate.processBytesWithListener(originData, listener);
				return;
			}
		} else if (operateName.equals("screen_style_oprate")) {
			// 屏幕样式
			listener = screenStyleListener;
			if (listener != null) {
				operate.processBytesWithListener(originData, listener);
				return;
			}
		} else if (operateName.equals("screen_ligth_time_oprate")) {
			// 屏幕亮灭时间
			listener = screenLightTimeListener;
			if (listener != null) {
				operate.processBytesWithListener(originData, listener);
				return;
			}
		} else if (operateName.equals("screen_ligth_oprate")) {
			// 屏幕亮度
			listener = screenLightListener;
			if (listener != null) {
				operate.processBytesWithListener(originData, listener);
				return;
			}
		} else if (operateName.equals("check_wear_oprate")) {
			// 佩戴检测
			listener = checkWearListener;
			if (listener != null) {
				operate.processBytesWithListener(originData, listener);
				return;
			}
		} else if (operateName.equals("all_setting_oprate")) {
			// 全局设置
			listener = allSetListener;
			if (listener != null) {
				operate.processBytesWithListener(originData, listener);
				return;
			}
		} else if (operateName.equals("breath_read_oprate")) {
			// 呼吸率
			listener = breathListener;
			if (listener != null) {
				operate.processBytesWithListener(originData, listener);
				return;
			}
		} else if (operateName.equals("sport_model_openclose_oprate")
				|| operateName.equals("sport_model_crc_oprate")) {
			// Both the open/close name and the CRC name share sportModelStateListener.
			listener = sportModelStateListener;
			if (listener != null) {
				operate.processBytesWithListener(originData, listener);
				return;
			}
		} else if (operateName.equals("battery_lowpower_oprate")) {
			listener = lowPowerListener;
			if (listener != null) {
				operate.processBytesWithListener(originData, listener);
				return;
			}
		} else if (operateName.equals("function_big_data_tarn")) {
			// Subtypes 2 and 3 go to uiBaseInfoListener and subtype 1 to uiOprateListener; for
			// example, a second byte of 0x3 reaches uiBaseInfoListener. Other subtypes, and null
			// or one-byte data, are dropped.
			if (isSubtype2(originData) || isSubtype3(originData)) {
				listener = uiBaseInfoListener;
				if (listener == null) {
					return;
				}
				operate.processBytesWithListener(originData, listener);
				return;
			} else if (isSubtype1(originData)) {
				// ui操作
				listener = uiOprateListener;
				if (listener == null) {
					return;
				}
				operate.processBytesWithListener(originData, listener);
				return;
			} else {
				return;
			}
		} else if (operateName.equals("custom_protocol_setting_oprate")) {
			listener = customProtocolStateListener;
			if (listener != null) {
				operate.processBytesWithListener(originData, listener);
				return;
			}
		} else if (operateName.equals("weather_oprateweather_oprate")) {
			// The name is compared exactly as written; WatchOperateFactory uses the same string to
			// build the WeatherOperate.
			listener = weatherStatusListener;
			if (listener != null) {
				operate.processBytesWithListener(originData, listener);
				return;
			}
		} else if (operateName.equals("send_content_to_watch_oprate")) {
			// 发送内容给手表的应答，没有应答监听时交给消息监听
			IResponseListener contentResponseListener = sendContentResponseListener;
			// With a response listener set, only data whose second byte is -1 (0xFF as a signed
			// byte) is reported, and the third byte is passed as the response value. For example,
			// {x, -1, 0} calls response(0). All other data is used up without any call.
			if (contentResponseListener != null) {
				if (originData[1] == -1) {
					contentResponseListener.response(originData[2]);
				}
				return;
			}
			// Reached only when sendContentResponseListener is unset.
			listener = g15MessageListener;
			operate.processBytesWithListener(originData, listener);
		} else if (operateName.equals("function_bp_oprate")) {
			// 血压功能
			listener = bpFunctionListener;
			if (listener != null) {
				operate.processBytesWithListener(originData, listener);
				return;
			}
		} else if (operateName.equals("spo2h_breath_break_remind_oprate")) {
			// 血氧
			listener = spo2hBreathBreakListener;
			if (listener != null) {
				operate.processBytesWithListener(originData, listener);
				return;
			}
		} else if (operateName.equals("sos_oprate")) {
			listener = responseListener;
			// Subtype 5 goes to responseListener. If that listener is unset, the result is
			// dropped, because 5 also fails the state check below.
			if (originData[1] == 0x5) {// sos
				if (listener != null) {
					operate.processBytesWithListener(originData, listener);
					return;
				}
			}

			// Subtypes 4 and 1 count as device state and go through StateNotifier to
			// deviceControlListener; every other subtype besides 5 is dropped.
			if (originData[1] == 0x4 || originData[1] == 0x1) {// 设备状态通知
				if (deviceControlListener != null) {
					new StateNotifier().notifyState(operateName, originData, deviceControlListener);
				}
			}
		} else if (operateName.equals("auto_callback_oprate")
				|| operateName.equals("pnone_message") || operateName.equals("knock_notify_oprate")) {
			// 设备状态通知
			if (deviceControlListener != null) {
				// These three names never use processBytesWithListener. They only notify
				// deviceControlListener, passing the operation name along with the bytes.
				new StateNotifier().notifyState(operateName, originData, deviceControlListener);
			}
		}
	}

	/**
	 * See the fields for how this listener takes precedence over g15MessageListener.
	 */
	public void setSendContentResponseListener(IResponseListener sendContentResponseListener) {
		this.sendContentResponseListener = sendContentResponseListener;
	}

	/**
	 * Without this listener, sync_time_oprate results are dropped.
	 */
	public void setSyncTimeResponseListener(IResponseListener syncTimeResponseListener) {
		this.syncTimeResponseListener = syncTimeResponseListener;
	}
}
