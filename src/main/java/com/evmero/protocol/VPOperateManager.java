/*
 * Singleton facade that drives a BLE watch over one shared BluetoothClient: it scans, connects,
 * subscribes to the command notify characteristic, verifies the device password, and then turns
 * each public call into a command write to deviceAddress. Most single-reply commands take their
 * operate from operateFactory by command name and park the caller's listener in listenerRegistry.
 * Multi-packet reads use long-lived operate fields, which keep their state across frames, and
 * store their listener in a field. Every incoming frame goes from enableChannelNotify through
 * dispatchNotifyData, which uses the operate name to choose between the registry and one of those
 * fields. getMangerInstance must run first because it sets the static helpers; the usual order
 * after that is connectDevice, confirmDevicePwd, then feature calls.
 */
package com.evmero.protocol;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleMtuResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.inuker.bluetooth.library.utils.BluetoothLog;
import com.evmero.protocol.ble.BleCommandNames;
import com.evmero.protocol.ble.BleGattConstants;
import com.evmero.protocol.operate.Alarm2Operate;
import com.evmero.protocol.operate.ChannelNotifier;
import com.evmero.protocol.operate.CheckOadVersion;
import com.evmero.protocol.operate.CustomProtocolOperate;
import com.evmero.protocol.operate.EcgDetectOperate;
import com.evmero.protocol.operate.EcgIdOperate;
import com.evmero.protocol.operate.EcgPttOperate;
import com.evmero.protocol.operate.FindOadDevice;
import com.evmero.protocol.operate.G15MessageOperate;
import com.evmero.protocol.operate.HrvOperate;
import com.evmero.protocol.operate.MusicOperate;
import com.evmero.protocol.operate.Origin3Operate;
import com.evmero.protocol.operate.OriginOperate;
import com.evmero.protocol.operate.PwdDataParser;
import com.evmero.protocol.operate.RrIntervalOperate;
import com.evmero.protocol.operate.SleepOperate;
import com.evmero.protocol.operate.Spo2hOriginOperate;
import com.evmero.protocol.operate.SportModelOperate;
import com.evmero.protocol.operate.TemptureOperate;
import com.evmero.protocol.operate.TextAlarmOperate;
import com.evmero.protocol.operate.WeatherOperate;
import com.evmero.protocol.listener.base.IABleConnectStatusListener;
import com.evmero.protocol.listener.base.IABluetoothStateListener;
import com.evmero.protocol.listener.base.IBleNotifyResponse;
import com.evmero.protocol.listener.base.IBleWriteResponse;
import com.evmero.protocol.listener.base.ICallBack;
import com.evmero.protocol.listener.base.IConnectResponse;
import com.evmero.protocol.listener.base.INotifyResponse;
import com.evmero.protocol.listener.data.IAlarm2DataListListener;
import com.evmero.protocol.listener.data.IAlarm2DataReadListener;
import com.evmero.protocol.listener.data.IAlarmDataListener;
import com.evmero.protocol.listener.data.IAllHealthDataListener;
import com.evmero.protocol.listener.data.IAllSetDataListener;
import com.evmero.protocol.listener.data.IAppReportGpsDataListener;
import com.evmero.protocol.listener.data.IAutoDetectOriginDataListener;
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
import com.evmero.protocol.listener.data.IECGDetectListener;
import com.evmero.protocol.listener.data.IECGLightDataCallback;
import com.evmero.protocol.listener.data.IECGReadDataListener;
import com.evmero.protocol.listener.data.IECGReadIdListener;
import com.evmero.protocol.listener.data.IFatigueDataListener;
import com.evmero.protocol.listener.data.IFindDeviceDatalistener;
import com.evmero.protocol.listener.data.IFindDevicelistener;
import com.evmero.protocol.listener.data.IFindPhonelistener;
import com.evmero.protocol.listener.data.IG15MessageListener;
import com.evmero.protocol.listener.data.IGpsLatLonDataListener;
import com.evmero.protocol.listener.data.IHRVOriginDataListener;
import com.evmero.protocol.listener.data.IHeartDataListener;
import com.evmero.protocol.listener.data.IHeartWaringDataListener;
import com.evmero.protocol.listener.data.IKaaBaDataListener;
import com.evmero.protocol.listener.data.IKnocknotifyListener;
import com.evmero.protocol.listener.data.ILanguageDataListener;
import com.evmero.protocol.listener.data.ILightDataCallBack;
import com.evmero.protocol.listener.data.ILongSeatDataListener;
import com.evmero.protocol.listener.data.ILowPowerListener;
import com.evmero.protocol.listener.data.IMtuChangeListener;
import com.evmero.protocol.listener.data.IMusicControlListener;
import com.evmero.protocol.listener.data.INightTurnWristeDataListener;
import com.evmero.protocol.listener.data.IOriginData3Listener;
import com.evmero.protocol.listener.data.IOriginDataListener;
import com.evmero.protocol.listener.data.IOriginProgressListener;
import com.evmero.protocol.listener.data.IPersonInfoDataListener;
import com.evmero.protocol.listener.data.IPhoneListener;
import com.evmero.protocol.listener.data.IPttModelStateListener;
import com.evmero.protocol.listener.data.IPwdDataListener;
import com.evmero.protocol.listener.data.IRRIntervalProgressListener;
import com.evmero.protocol.listener.data.IReportGpsDataListener;
import com.evmero.protocol.listener.data.IResponseListener;
import com.evmero.protocol.listener.data.ISOSListener;
import com.evmero.protocol.listener.data.IScreenLightListener;
import com.evmero.protocol.listener.data.IScreenLightTimeListener;
import com.evmero.protocol.listener.data.IScreenStyleListener;
import com.evmero.protocol.listener.data.ISleepDataListener;
import com.evmero.protocol.listener.data.ISocialMsgDataListener;
import com.evmero.protocol.listener.data.ISpo2hBreathBreakRemainListener;
import com.evmero.protocol.listener.data.ISpo2hDataListener;
import com.evmero.protocol.listener.data.ISpo2hOriginDataListener;
import com.evmero.protocol.listener.data.ISportDataListener;
import com.evmero.protocol.listener.data.ISportModelOriginListener;
import com.evmero.protocol.listener.data.ISportModelStateListener;
import com.evmero.protocol.listener.data.ITemptureDataListener;
import com.evmero.protocol.listener.data.ITemptureDetectDataListener;
import com.evmero.protocol.listener.data.ITextAlarmDataListener;
import com.evmero.protocol.listener.data.ITextAlarmDataReadListener;
import com.evmero.protocol.listener.data.IUIBaseInfoListener;
import com.evmero.protocol.listener.data.IUIOprateListener;
import com.evmero.protocol.listener.data.IWeatherStatusDataListener;
import com.evmero.protocol.listener.data.IWomenDataListener;
import com.evmero.protocol.listener.oad.OnFindOadDeviceListener;
import com.evmero.protocol.listener.oad.OnGetOadVersionListener;
import com.evmero.protocol.listener.oad.OnUpdateCheckListener;
import com.evmero.protocol.model.DayState;
import com.evmero.protocol.model.datas.AlarmData2;
import com.evmero.protocol.model.datas.FunctionSocailMsgData;
import com.evmero.protocol.model.datas.LowPowerData;
import com.evmero.protocol.model.datas.MusicData;
import com.evmero.protocol.model.datas.OriginData;
import com.evmero.protocol.model.datas.OriginHalfHourData;
import com.evmero.protocol.model.datas.PersonInfoData;
import com.evmero.protocol.model.datas.PwdData;
import com.evmero.protocol.model.datas.SleepData;
import com.evmero.protocol.model.datas.TextAlarmData;
import com.evmero.protocol.model.datas.TimeData;
import com.evmero.protocol.model.datas.UICustomSetData;
import com.evmero.protocol.model.datas.UIDataAGPS;
import com.evmero.protocol.model.datas.UIDataCustom;
import com.evmero.protocol.model.datas.UIDataG15Img;
import com.evmero.protocol.model.datas.UIDataServer;
import com.evmero.protocol.model.datas.WeatherData2;
import com.evmero.protocol.model.datas.weather.WeatherData;
import com.evmero.protocol.model.enums.EAllSetType;
import com.evmero.protocol.model.enums.EBPDetectModel;
import com.evmero.protocol.model.enums.ECpuType;
import com.evmero.protocol.model.enums.EEcgDataType;
import com.evmero.protocol.model.enums.ELanguage;
import com.evmero.protocol.model.enums.EMultiAlarmOprate;
import com.evmero.protocol.model.enums.EPwdStatus;
import com.evmero.protocol.model.enums.ESocailMsg;
import com.evmero.protocol.model.enums.ESportType;
import com.evmero.protocol.model.enums.EUIFromType;
import com.evmero.protocol.model.settings.Alarm2Setting;
import com.evmero.protocol.model.settings.AlarmSetting;
import com.evmero.protocol.model.settings.AllSetSetting;
import com.evmero.protocol.model.settings.AutoDetectStateSetting;
import com.evmero.protocol.model.settings.BpSetting;
import com.evmero.protocol.model.settings.BreathBreakRemindSetting;
import com.evmero.protocol.model.settings.ChantingSetting;
import com.evmero.protocol.model.settings.CheckWearSetting;
import com.evmero.protocol.model.settings.ContentSetting;
import com.evmero.protocol.model.settings.ContentSocailSetting;
import com.evmero.protocol.model.settings.CountDownSetting;
import com.evmero.protocol.model.settings.CustomSetting;
import com.evmero.protocol.model.settings.DeviceTimeSetting;
import com.evmero.protocol.model.settings.GpsLatLongSetting;
import com.evmero.protocol.model.settings.GpsLatLongSettingFromApp;
import com.evmero.protocol.model.settings.HeartWaringSetting;
import com.evmero.protocol.model.settings.KaabaSetting;
import com.evmero.protocol.model.settings.LongSeatSetting;
import com.evmero.protocol.model.settings.LowPowerSetting;
import com.evmero.protocol.model.settings.NightTurnWristSetting;
import com.evmero.protocol.model.settings.OadSetting;
import com.evmero.protocol.model.settings.ReadOriginSetting;
import com.evmero.protocol.model.settings.ReadSleepSetting;
import com.evmero.protocol.model.settings.ScreenSetting;
import com.evmero.protocol.model.settings.SoldierContentSetting;
import com.evmero.protocol.model.settings.TextAlarm2Setting;
import com.evmero.protocol.model.settings.WeatherStatusSetting;
import com.evmero.protocol.model.settings.WomenSetting;
import com.evmero.protocol.shareprence.VpSpGetUtil;
import com.evmero.protocol.shareprence.VpSpSaveUtil;
import com.evmero.protocol.util.Alarm2Store;
import com.evmero.protocol.util.Alarm2Util;
import com.evmero.protocol.util.DeviceInfoUpdater;
import com.evmero.protocol.util.FeatureSupportChecker;
import com.evmero.protocol.util.TextAlarmStore;
import com.evmero.protocol.util.VPLogger;
import com.evmero.protocol.util.VpBleByteUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
管理手环操作
 */
public final class VPOperateManager {

    /**
     * Used only by the raw Log call in the scan callback; every other log line goes through
     * VPLogger.
     */
    private static final String TAG = "VPOperateManager";
    /**
     * Volatile so the double-checked locking in getMangerInstance publishes a fully assigned
     * reference to other threads.
     */
    private static volatile VPOperateManager instance;  //管理操作的实例

    /**
     * Shared by every instance method. It gets the application context once, in getMangerInstance,
     * and returns the operate matching a command-name string such as "pwd_comfirm_oprate".
     */
    static WatchOperateFactory operateFactory = new WatchOperateFactory();
    /**
     * saveUtil, getUtil and functionSupport stay null until getMangerInstance builds them, so
     * every instance method that reads them depends on the singleton having been created first.
     */
    static VpSpSaveUtil saveUtil = null;
    static VpSpGetUtil getUtil = null;
    /**
     * Gate for most feature calls: when a check returns false, the public method returns without
     * writing and without calling any listener, so callers get no reply at all.
     */
    static FeatureSupportChecker functionSupport = null;
    private static BluetoothClient bluetoothClient;
    /**
     * Holds the application context that getMangerInstance passes in. The preference helpers, the
     * alarm stores, CheckOadVersion and FindOadDevice all read it.
     */
    public static Context mContext;
    /**
     * ecgDetecting and pttReading are set by the start and stop ECG and PTT methods. The
     * light-data callback installed by setEcgLightListen reads them to decide which operate
     * receives each light frame, so both operates can get the same frame when both flags are true.
     */
    static boolean ecgDetecting = false;
    static boolean pttReading = false;
    /**
     * Target of every write. connectDevice sets it and so does enableChannelNotify. The alarm
     * methods also stamp it into each alarm as its owner and into its flag string.
     */
    private String deviceAddress;
    /**
     * Holds the listeners for single-command replies. dispatchNotifyData hands it the operate
     * name, the raw frame and the operate model, and it calls whichever listener was registered
     * last for that command.
     */
    private final ListenerDispatcher listenerRegistry = new ListenerDispatcher();


    /**
     * These operates are created once per manager and fed every frame of their kind by
     * dispatchNotifyData. Any partial state a multi-frame read builds up stays on the same object
     * between packets.
     */
    SleepOperate sleepOperate = new SleepOperate();
    WeatherOperate weatherOperate = new WeatherOperate();
    MusicOperate musicOperate = new MusicOperate();
    OriginOperate originOperate = new OriginOperate();
    Origin3Operate origin3Operate = new Origin3Operate();
    TemptureOperate temptureOperate = new TemptureOperate();
    Alarm2Operate alarm2Operate = new Alarm2Operate();   //新版闹钟（区别于单闹钟协议)
    TextAlarmOperate textAlarmOperate = new TextAlarmOperate(); //多文字闹钟
    SportModelOperate sportModelOperate = new SportModelOperate();
    Spo2hOriginOperate spo2hOriginOperate = new Spo2hOriginOperate();
    EcgDetectOperate ecgOperate = new EcgDetectOperate();   //Ecg
    EcgPttOperate ecgPttOperate = new EcgPttOperate();    //ptt
    EcgIdOperate ecgIdOperate = new EcgIdOperate();    //ecgid
    HrvOperate hrvOperate = new HrvOperate();
    G15MessageOperate g15Operate = new G15MessageOperate();
    RrIntervalOperate rrIntervalOperate = new RrIntervalOperate();
    CustomProtocolOperate customProtocolOperate = new CustomProtocolOperate();

    /**
     * Read from the GATT profile on each successful connect. While true, handlePwdConfirm stops
     * after parsing, so the use-date save and the update flow do not run.
     */
    private boolean isOadModel = false;
    /**
     * Starts at NORIC and is overwritten on each successful connect. getCpuType does not read this
     * field; it returns the value saved to preferences at connect time.
     */
    private ECpuType cpuType = ECpuType.NORIC;
    /**
     * Scan filter flag: when true, startScanDevice passes on only devices that also pass
     * isBrandDevice; when false, it passes on every device that isBeyondVp accepts.
     */
    boolean brandDeviceOnly = false;
    int notify = 0;
    int trunwrister = 0;
    int normallight = 0;
    int shockdelay = 0;
    int shocktime = 0;


    /**
     * Write callback for internal writes whose result no caller waits on: the chained
     * sleep-then-origin reads and the SOS acknowledgement frame.
     */
    IBleWriteResponse emptyWriteListener = new IBleWriteResponse() {
        @Override
        public void onResponse(int code) {

        }
    };

    /**
     * Set by the matching read methods. Each call replaces the previous listener, and while a
     * field is null dispatchNotifyData drops frames of that kind without parsing them.
     */
    ISleepDataListener sleepDataListener;
    ITemptureDataListener temptureDataListener;
    IOriginDataListener originDataListener;
    IOriginData3Listener origin3DataListener;
    IAlarm2DataListListener alarm2ListListener;
    ITextAlarmDataListener textAlarmListener;

    /**
     * The same null-drops-frames rule applies to these multi-frame listeners. The phone, knock,
     * SOS, PTT and music fields also feed the fan-out dispatcher built in
     * registerDeviceControlCallbacks.
     */
    ISportModelOriginListener sportModelOriginListener;
    ISpo2hOriginDataListener spo2hOriginListener;
    IHRVOriginDataListener hrvOriginListener;
    /**
     * Created lazily by setChannelNotify and bound to the deviceAddress current at that moment.
     * connectDevice sets it back to null so a new connection gets a fresh notifier.
     */
    ChannelNotifier channelNotifier;
    IDeviceControlPhoneModelState deviceControlPhoneListener;
    IKnocknotifyListener knocknotifyListener;
    ISOSListener sosListener;
    IPhoneListener phoneListener;
    IPttModelStateListener pttModelListener;
    ISocialMsgDataListener socialMsgListener;
    IMusicControlListener musicControlListener;
    IG15MessageListener g15MessageListener;
    IRRIntervalProgressListener rrIntervalListener;

    /**
     * Reads the package name, label and versionName of the host app and saves them through
     * saveUtil, so saveUtil must already be set. Package lookup comes before any put, so when it
     * throws NameNotFoundException the map comes back empty and nothing is saved.
     */
    private static Map<String, String> collectAppInfo(Context context) {
        Map<String, String> infos = new HashMap<>();
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            String mVersionName = pi.versionName;/////AppVersion
            String mAppName = pm.getApplicationLabel(applicationInfo).toString();////AppName
            String appPackageName = context.getPackageName();////PackageName
            infos.put("AppPackageName", appPackageName);
            infos.put("AppName", mAppName);///应用名称
            infos.put("AppVersion", mVersionName);
            // The same three values go both into the returned map and into preferences;
            // handlePwdConfirm passes the map on to runDeviceUpdate.
            saveUtil.saveAppInfo(appPackageName, mAppName, mVersionName);
            VPLogger.i( "appPackageName="
                    + appPackageName
                    + ",appName="
                    + mAppName
                    + ",appVersion="
                    + mVersionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return infos;
    }

    /**
     * The callers pass operate 1 to start finding the device and 2 to stop. On a device without
     * find-device support the method returns before the listener is registered, so neither write
     * callback fires.
     */
    private void sendFindPhoneCommand(IBleWriteResponse listener, IFindDevicelistener devicelistener, int operate) {
        if (!functionSupport.isFindDeviceByPhoneSupported()) {
            return;
        }
        listenerRegistry.setFindDeviceListener(devicelistener);
        // The listener is registered in listenerRegistry before the write, so a reply that arrives
        // quickly still finds it.
        AbstractBleOperate findOperate = operateFactory.createOperate("find_phone_by_watch_operate");
        findOperate.findPhone(bluetoothClient, deviceAddress, listener, operate);
    }

    /**
     * Shared path for reading and for writing the low-power setting: readLowPower passes a setting
     * whose first value is 2, and settingLowpower passes one whose first value is 1. Unsupported
     * devices get no write and no callback.
     */
    private void settingLowPower(final IBleWriteResponse listener, ILowPowerListener lowPowerListener, final LowPowerSetting lowPowerSetting) {
        if (!functionSupport.isLowPowerSupported()) {
            return;
        }
        VPLogger.i("**调用设置低功耗功能");
        listenerRegistry.setLowPowerListener(lowPowerListener);
        AbstractBleOperate lowPowerOperate = operateFactory.createOperate("battery_lowpower_oprate");
        lowPowerOperate.setLowPower(bluetoothClient, deviceAddress, listener, lowPowerSetting);
    }

    /**
     * Second step of readAllHealthData. Under origin protocol versions 3 and 5 only an error is logged:
     * no origin data, progress or completion follows the sleep phase.
     */
    private void readOriginForAllHealth(final IAllHealthDataListener originHealthDataListener, final int originDate) {
        //该协议版本为3或5时，不能用IOriginDataListener读取原始数据

        int originVersion = VpSpGetUtil.getVpSpVariInstance(mContext).getOriginProtocolVersion();
        if (originVersion == 3 || originVersion == 5) {
            VPLogger.e("当前协议版本为：" + originVersion + ",不要调用readAllHealthData，分两步操作，1.readSleepData --> 2.readOriginData");
        } else {
            // Adapter that forwards origin data to the all-health listener and maps origin
            // progress into the upper 90% of a single progress bar: p becomes 0.1 + p * 0.9, so p
            // = 0.5 reports 0.55. Completion forces exactly 1, and per-day detail is ignored.
            IOriginDataListener originDataListener = new IOriginDataListener() {
                @Override
                public void onOringinFiveMinuteDataChange(OriginData originData) {
                    originHealthDataListener.onOringinFiveMinuteDataChange(originData);
                }

                @Override
                public void onOringinHalfHourDataChange(OriginHalfHourData originHalfHourData) {
                    originHealthDataListener.onOringinHalfHourDataChange(originHalfHourData);
                }

                @Override
                public void onReadOriginProgressDetail(int day, String date, int newDay, int allDay) {

                }

                @Override
                public void onReadOriginComplete() {
                    originHealthDataListener.onReadOriginComplete();
                    originHealthDataListener.onProgress(1f);

                }

                @Override
                public void onReadOriginProgress(float progressOriginData) {
                    originHealthDataListener.onProgress(0.1f + progressOriginData * 0.9f);
                }
            };
            // readOriginData builds a setting with start position 1 and the single-day flag off.
            // Because the adapter is an IOriginDataListener it passes the type check in
            // readOriginDataBySetting and replaces the stored originDataListener field.
            readOriginData(emptyWriteListener,originDataListener,originDate);
        }

    }

    /**
     * Same progress mapping and forwarding as readOriginForAllHealth, but with no protocol-version
     * check here. readOriginDataBySetting still applies its own version and listener-type test.
     */
    private void readOriginFromDayForAllHealth(final IAllHealthDataListener originHealthDataListener, final int originDate, final int newDay, final int allDay) {
        IOriginDataListener originDataListener = new IOriginDataListener() {
            @Override
            public void onOringinFiveMinuteDataChange(OriginData originData) {
                originHealthDataListener.onOringinFiveMinuteDataChange(originData);
            }

            @Override
            public void onOringinHalfHourDataChange(OriginHalfHourData originHalfHourData) {
                originHealthDataListener.onOringinHalfHourDataChange(originHalfHourData);
            }

            @Override
            public void onReadOriginProgressDetail(int day, String date, int newDay, int allDay) {

            }

            @Override
            public void onReadOriginComplete() {
                originHealthDataListener.onReadOriginComplete();
                originHealthDataListener.onProgress(1f);

            }

            @Override
            public void onReadOriginProgress(float progressOriginData) {
                originHealthDataListener.onProgress(0.1f + progressOriginData * 0.9f);
            }
        };
        // readOriginDataFromDay takes (fromDay, position, originDate), so this passes originDate
        // as fromDay, newDay as position and allDay as the date count, in that order.
        readOriginDataFromDay(emptyWriteListener,originDataListener,originDate,newDay,allDay);
    }

    /**
     * Looks up the stored update info keyed by the device number as a string. It then hands the
     * updater a callback through which it can persist the full info and the server day, or
     * disconnect the watch.
     */
    private void runDeviceUpdate(final PwdData pwdData, Map<String, String> appInfoMap) {
        final String updateInfo = getUtil.getUpdateInfo("" + pwdData.getDeviceNumber());
        ICallBack updaterCallback = new ICallBack() {
            @Override
            public void saveAllInfo(String allInfo) {
                saveUtil.saveSdkUpateInfo(allInfo);
            }

            @Override
            public void saveServerDay(String serverDay) {
                saveUtil.saveUpdateInfo("" + pwdData.getDeviceNumber(), serverDay);
            }

            @Override
            public void savefirstDay() {
            }
            @Override
            public void disConnect() {
                disconnectBase();
            }
        };
        final DeviceInfoUpdater deviceUpdate = new DeviceInfoUpdater(pwdData, deviceAddress, appInfoMap, updateInfo, updaterCallback);
        // The update runs on a new plain thread because this method is reached from the notify
        // callback in enableChannelNotify.
        new Thread(new Runnable() {
            @Override
            public void run() {
                deviceUpdate.update();
            }
        }).start();

    }


    private void enableChannelNotify(final String deviceMac, final INotifyResponse notifyResponse) {
        // Also records the address, so calls made after notifications are on target the same
        // device even when connectDevice was skipped.
        this.deviceAddress = deviceMac;
        // Each frame is offered first, unparsed, to the raw listener from
        // listenDeviceCallbackData. It is then named from its bytes and dispatched, and only after
        // dispatch does a password reply start the extra update and disconnect handling.
        bluetoothClient.notify(deviceMac, BleGattConstants.SERVICE_UUID, BleGattConstants.NOTIFY_UUID, new BleNotifyResponse() {
            @Override
            public void onNotify(UUID service, UUID character, byte[] value) {
                // operate 转换
                if (deviceCallbackListener != null) {
                    deviceCallbackListener.onNotify(service,character,value);
                }
                String operate = BleCommandNames.getOperateName(BleGattConstants.NOTIFY_UUID, value);
                BluetoothLog.i("onNotify,operate=" + operate + ",value=" + VpBleByteUtil.byte2HexForShow(value));
                dispatchNotifyData(operate, value);

                if (operate.equals("pwd_comfirm_oprate")) {
                    //密码验证回复
                    handlePwdConfirm(value);
                }
            }


            @Override
            public void onResponse(int code) {
                // The caller's notify response gets every result code; only code 0 is logged here.
                notifyResponse.notifyState(code);
                if (code == 0) {
                    BluetoothLog.i("onNotify DATA,onResponse,success");
                }
            }
        });
    }


    /**
     * The order of these tests matters: the G15 check comes first, so a send-content frame whose
     * second byte is -2 goes only to g15Operate. Any other name is sent to the registry if
     * isSingleOperate accepts it, and names matched by no branch are ignored. Several branches
     * read value[1] or value[2], so those frames must be at least 2 or 3 bytes long.
     */
    private void dispatchNotifyData(String operate, byte[] value) {
        BluetoothLog.i("******callBackData,operate=" + operate + ",value=" + VpBleByteUtil.byte2HexForShow(value));
        if (operate.equals("send_content_to_watch_oprate") && value[1] == -2) {
            // G15 lancher content
            if (g15MessageListener != null) {
                g15Operate.handleData(value, g15MessageListener);
            }
        } else if (BleCommandNames.isSingleOperate(operate)) {
            // single command
            AbstractBleOperate operateModel = operateFactory.createOperate(operate);
            listenerRegistry.dispatch(operate, value, operateModel);
            // Once the registry has handled an SOS frame whose second byte is 0x04, a 20-byte
            // acknowledgement from buildSosAckOrder is written back with a no-op write callback.
            if (operate.equals("sos_oprate") && value[1] == 0x04) {
                //同意救援后需要加一次指令
                byte[] bytes = buildSosAckOrder();
                sendOrder(emptyWriteListener, bytes);
            }
        } else if (operate.equals("read_battery_sleep")) {
            //读取睡眠
            if (sleepDataListener == null) {
                return;
            }
            sleepOperate.handleData(value, sleepDataListener);
        } else if (operate.equals("origal_df_oprate")) {
            //读取原始数据（version_3）
            if (origin3DataListener == null) {
                return;
            }
            origin3Operate.handleData(value, origin3DataListener);
        } else if (operate.equals("tempture_origal_oprate")) {
            //读取手环体温数据
            if (temptureDataListener == null) {
                return;
            }
            temptureOperate.handleData(value, temptureDataListener);
        } else if (operate.equals("read_battery_original")) {
            //读取原始数据(version1)
            if (originDataListener == null) {
                return;
            }
            originOperate.handleData(value, originDataListener);
        } else if (operate.equals("multi_alarm_oprate")) {
            //闹钟(新版版)
            if (functionSupport.isSupportTextAlarm()) {
                if (textAlarmListener == null) {
                    return;
                }
                textAlarmOperate.handleData(deviceAddress, mContext, textAlarmListener, value);
            } else {
                if (alarm2ListListener == null) {
                    return;
                }
                alarm2Operate.handleData(deviceAddress, mContext, alarm2ListListener, value);
            }


        } else if (operate.equals("sport_model_origin_oprate")) {
            //多运动模式数据读取
            if (sportModelOriginListener == null) {
                return;
            }
            sportModelOperate.handleData(value, sportModelOriginListener);
        } else if (operate.equals("read_battery_spo2h_original")) {
            //血氧原始数据
            if (spo2hOriginListener == null) {
                return;
            }
            spo2hOriginOperate.handleData(value, spo2hOriginListener);
        } else if (operate.equals("ecg_data_app_detect_oprate")) {
            //心电数据
            if (value[2] == 0x01) {
                ecgOperate.handleData(value);
            } else if (value[2] == 0x03) {
                ecgPttOperate.handleData(value);
            }
        } else if (operate.equals("ecg_data_use_id_oprate") || operate.equals("ecg_data_get_id_oprate")) {
            //ECG数据
            ecgIdOperate.handler(value);
        } else if (operate.equals("custom_protocol_data_oprate")) {
            VPLogger.i("CUSTOM_PROTOCOL_DATA_OPRATE");
            // On music-type-one devices a custom-protocol frame is offered to both the
            // device-control handler and the music handler, each only if its listener is set.
            // Other devices pass the frame to the generic handler without a listener.
            if (functionSupport.isMusicTypeOne()) {
                if (deviceControlPhoneListener != null) {
                    customProtocolOperate.handleDeviceControl(value, this.deviceControlPhoneListener);
                }
                if (musicControlListener != null) {
                    customProtocolOperate.handleMusicControl(value, this.musicControlListener);
                }
            } else {
                customProtocolOperate.handler(value);
            }

        } else if (operate.equals("hrv_origan_oprate")) {
            //HRV原始数据
            if (hrvOriginListener == null) {
                return;
            }
            hrvOperate.handleData(value, hrvOriginListener);
        } else if (operate.equals("rr_interval_oprate")) {
            // The RR branch logs an error instead of returning silently, because
            // readRRIntervalByDay stores whatever listener it is given, null included.
            if (rrIntervalListener == null) {
                VPLogger.e("调用读取RR逐跳数据不能传入空接口");
                return;
            }
            rrIntervalOperate.handleData(value, rrIntervalListener);
        }
    }


    /**
     * With true, it enables the channel notifier and, once the notify result is 0, installs a
     * callback that routes light frames by the ecgDetecting and pttReading flags. With false, it
     * only removes the callback; channel notification itself stays on.
     */
    private void setEcgLightListen(boolean isEcgLightListener) {
        if (isEcgLightListener) {
            setChannelNotify(true, new INotifyResponse() {
                @Override
                public void notifyState(int state) {
                    if (state == 0) {
                        BluetoothLog.i("setEcgLightDataListen");
                        channelNotifier.setEcgLightDataCallback(new IECGLightDataCallback() {
                            @Override
                            public void onEcgLightDataChange(byte[] lightData) {
                                if (ecgDetecting) {
                                    VPLogger.e("--------------->>>setEcgLightDataCallBack setLightData");
                                    ecgOperate.setLightData(lightData);
                                }
                                if (pttReading) {
                                    ecgPttOperate.setLightData(lightData);
                                }
                            }
                        });
                    }
                }
            });
        } else {
            if (channelNotifier != null)
                channelNotifier.setEcgLightDataCallback(null);
        }
    }

    /**
     * Builds the notifier on first use with the current deviceAddress. Because connectDevice
     * resets it, calling this before connectDevice or before the address is set binds the notifier
     * to whatever address is current.
     */
    private void setChannelNotify(boolean isStartNotify, INotifyResponse notifyResponse) {

        BluetoothLog.i("setChannelNotify");
        if (channelNotifier == null) {
            channelNotifier = new ChannelNotifier(bluetoothClient, deviceAddress);
        }
        if (isStartNotify)
            channelNotifier.startNotify(notifyResponse);
        else
            channelNotifier.stopNotify(notifyResponse);
    }


    /**
     * Unlike the ECG path, the callback is installed or cleared whatever state code the notify
     * start or stop reports.
     */
    private void setLightDataListen(boolean isSpo2hDetecting, final ILightDataCallBack lightDataListener) {

        if (isSpo2hDetecting) {
            setChannelNotify(true, new INotifyResponse() {
                @Override
                public void notifyState(int state) {
                    channelNotifier.setLightDataCallback(lightDataListener);
                }
            });
        } else {
            setChannelNotify(false, new INotifyResponse() {
                @Override
                public void notifyState(int state) {
                    channelNotifier.setLightDataCallback(null);
                }
            });
        }

    }

    /**
     * Called after password confirmation when no network is available: it disconnects only on
     * devices where the basic-function check returns false.
     */
    private void disconnectIfNeeded() {
        if (functionSupport.isBasicFunctionSupported()) {
            return;
        }
        disconnectBase();
    }

    private void disconnectBase() {
        // The write callback only logs; nothing else waits for this disconnect.
        disconnectWatch(new IBleWriteResponse() {
            @Override
            public void onResponse(int code) {
                VPLogger.i("base disconnectDevice");
            }
        });
    }

    /**
     * Triggered by each password reply. collectAppInfo runs before any gate, so app info is saved
     * even when the later checks return early. The checks then run in order: OAD mode, a null
     * parse or all-zero version strings, and finally the password status.
     */
    private void handlePwdConfirm(byte[] value) {
        // 密码验证
        PwdDataParser binder = new PwdDataParser();
        PwdData pwdData = binder.parse(value);
        Map<String, String> appInfoMap = collectAppInfo(mContext);

        //是否在OAD模式中
        if (isOadModel) {
            VPLogger.i("isOADModel：" + isOadModel);
            return;
        }

        //版本号检测
        if (pwdData == null || pwdData.getDeviceTestVersion().equals("00.00.00.00") || pwdData.getDeviceVersion().equals("00.00.00")) {
            VPLogger.i("pwdData is null or version is 0");
            return;
        }

        // Only CHECK_SUCCESS and CHECK_AND_TIME_SUCCESS go on to the use-date and update steps;
        // every other status is ignored here, although the registry has already delivered it to
        // the password listener.
        EPwdStatus pwdStatus = pwdData.getmStatus();
        if (pwdStatus == EPwdStatus.CHECK_SUCCESS || pwdStatus == EPwdStatus.CHECK_AND_TIME_SUCCESS) {
            VPLogger.i("pwdData status is check success");
            // The use date is written only when none is stored yet, so it keeps the first
            // successful verification.
            if (TextUtils.isEmpty(getUtil.getUseDateInfo())) {
                saveUtil.saveUseDateInfo();
            }

            // Online, the update thread starts and may disconnect through its callback. Offline,
            // disconnectIfNeeded decides at once from the basic-function flag.
            if (isNetworkConnected(mContext)) {
                //连接网络的情况下升级。
                runDeviceUpdate(pwdData, appInfoMap);
            } else {
                disconnectIfNeeded();
            }

        }
    }

    /**
     * Frame length is 20 bytes: byte 0 is the SOS command code, bytes 1 and 2 are set here, and
     * bytes 3 to 19 stay zero as Java initialises them.
     */
    private byte[] buildSosAckOrder() {
        byte[] orderSos = new byte[20];
        orderSos[0] = BleCommandNames.SOS_OPRATE;
        orderSos[1] = 0x04;
        orderSos[2] = 0x01;
        return orderSos;
    }


    public static final String VPPROTOCOL_VERSION = "2.1.96" + "." + 15;
    public static final int VPPROTOCOL_TYPE = 15;

    /**
     * 获取管理实例
     */
    public static VPOperateManager getMangerInstance(Context context) {
        // Converting to the application context first means the static mContext never refers to a
        // shorter-lived context. On every call after the first, the argument is ignored.
        context = context.getApplicationContext();
        if (instance == null) {
            synchronized (VPOperateManager.class) {
                if (instance == null) {
                    // The order inside the lock matters: mContext must be set before the
                    // preference helpers are built from it, and saveUtil must exist before
                    // initPhoneInfo, because collectAppInfo saves through it.
                    mContext = context;
                    instance = new VPOperateManager();
                    saveUtil = VpSpSaveUtil.getVpSpVariInstance(mContext);
                    getUtil = VpSpGetUtil.getVpSpVariInstance(mContext);
                    functionSupport = new FeatureSupportChecker(getUtil, mContext);
                    bluetoothClient = new BluetoothClient(context);
                    operateFactory.setContext(context);
                    initPhoneInfo();
                }
            }
        }
        return instance;
    }

    /**
     * 注册回调函数
     */
    private void registerDeviceControlCallbacks() {
        // Installs one dispatcher in the registry that fans each device-control event out to two
        // places: the general deviceControlPhoneListener, then the topic listener (phone, PTT,
        // knock, music or SOS). Each receiver is null-checked at the moment the event fires, so
        // setters called later still take effect. This runs from confirmDevicePwd.
        listenerRegistry.setDeviceControlListener(new IDeviceControlPhoneModelState() {
            @Override
            public void cliencePhone() {
                if (deviceControlPhoneListener != null) {
                    deviceControlPhoneListener.cliencePhone();
                }

                if (phoneListener != null) {
                    phoneListener.cliencePhone();
                }
            }

            // PTT entry and exit are logged here as well as forwarded.
            @Override
            public void inPttModel() {
                if (deviceControlPhoneListener != null) {
                    deviceControlPhoneListener.inPttModel();
                }
                VPLogger.i("inPttModel");
                if (pttModelListener != null) {
                    pttModelListener.inPttModel();
                }
            }

            @Override
            public void knocknotify(int step) {
                if (deviceControlPhoneListener != null) {
                    deviceControlPhoneListener.knocknotify(step);
                }

                if (knocknotifyListener != null) {
                    knocknotifyListener.knocknotify(step);
                }
            }

            @Override
            public void nextMusic() {
                if (deviceControlPhoneListener != null) {
                    deviceControlPhoneListener.nextMusic();
                }
                if (musicControlListener != null) {
                    musicControlListener.nextMusic();
                }
            }

            @Override
            public void oprateMusicFail() {
                if (deviceControlPhoneListener != null) {
                    deviceControlPhoneListener.oprateMusicFail();
                }

                if (musicControlListener != null) {
                    musicControlListener.oprateMusicFail();
                }
            }

            @Override
            public void oprateMusicSuccess() {
                if (deviceControlPhoneListener != null) {
                    deviceControlPhoneListener.oprateMusicSuccess();
                }
                if (musicControlListener != null) {
                    musicControlListener.oprateMusicSuccess();
                }
            }

            @Override
            public void outPttModel() {
                VPLogger.i("outPttModel");
                if (deviceControlPhoneListener != null) {
                    deviceControlPhoneListener.outPttModel();
                }

                if (pttModelListener != null) {
                    pttModelListener.outPttModel();
                }
            }

            @Override
            public void pauseAndPlayMusic() {
                if (deviceControlPhoneListener != null) {
                    deviceControlPhoneListener.pauseAndPlayMusic();
                }
                if (musicControlListener != null) {
                    musicControlListener.pauseAndPlayMusic();
                }
            }

            @Override
            public void pauseMusic() {
                if (deviceControlPhoneListener != null) {
                    deviceControlPhoneListener.pauseMusic();
                }
                if (musicControlListener != null) {
                    musicControlListener.pauseMusic();
                }

            }

            @Override
            public void playMusic() {
                if (deviceControlPhoneListener != null) {
                    deviceControlPhoneListener.playMusic();
                }
                if (musicControlListener != null) {
                    musicControlListener.playMusic();
                }
            }

            @Override
            public void previousMusic() {
                if (deviceControlPhoneListener != null) {
                    deviceControlPhoneListener.previousMusic();
                }
                if (musicControlListener != null) {
                    musicControlListener.previousMusic();
                }
            }

            @Override
            public void rejectPhone() {
                if (deviceControlPhoneListener != null) {
                    deviceControlPhoneListener.rejectPhone();
                }
                if (phoneListener != null) {
                    phoneListener.rejectPhone();
                }
            }

            @Override
            public void sos() {
                if (deviceControlPhoneListener != null) {
                    deviceControlPhoneListener.sos();
                }
                if (sosListener != null) {
                    sosListener.sos();
                }

            }

            @Override
            public void voiceDown() {
                if (deviceControlPhoneListener != null) {
                    deviceControlPhoneListener.voiceDown();
                }
                if (musicControlListener != null) {
                    musicControlListener.voiceDown();
                }
            }

            @Override
            public void voiceUp() {
                if (deviceControlPhoneListener != null) {
                    deviceControlPhoneListener.voiceUp();
                }
                if (musicControlListener != null) {
                    musicControlListener.voiceUp();
                }
            }

        });
    }

    /**
     * Fetches the preference reader on each call instead of using the cached static getUtil;
     * readSportStep uses it.
     */
    private VpSpGetUtil getSpGetUtil() {
        return VpSpGetUtil.getVpSpVariInstance(mContext);
    }

    /**
     * Concatenating with "" turns each Build field into a String, so a null value would be saved
     * as the text "null".
     */
    private static void initPhoneInfo() {
        collectAppInfo(mContext);
        saveUtil.savePhoneInfo("" + Build.MODEL, "" + Build.VERSION.RELEASE, "" + Build.VERSION.SDK_INT);
        saveUtil.saveSdkVersionInfo(VPPROTOCOL_VERSION);
    }

    /**
     * 获取cpu类型
     */
    public ECpuType getCpuType() {
        // Returns the CPU type saved at the last successful connect, read through getUtil rather
        // than from the cpuType field.
        return getUtil.getCpuType();
    }

    /**
     * 校验CRC
     */
    public void checkUiCrc(final IBleWriteResponse writeResponse, int crc) {
        // All UI transfer methods in this group write through the operate named
        // "function_big_data_tarn". Only the makeDeviceIntoUpdateMode methods register the
        // UI-operate listener, so replies to the other UI writes reach whichever listener they set
        // last.
        VPLogger.i("校验CRC");
        AbstractBleOperate uiOprate = operateFactory.createOperate("function_big_data_tarn");
        uiOprate.verifyCrc(bluetoothClient, deviceAddress, writeResponse, crc);
    }

    /**
     * 发送UI数据
     */
    public void sendUiData(IBleWriteResponse writeResponse, byte[] value) {
        // The block goes out as given; this method does no splitting or size checking of its own.
        VPLogger.i("发送ui数据");
        AbstractBleOperate uiOprate = operateFactory.createOperate("function_big_data_tarn");
        uiOprate.sendUiBlock(bluetoothClient, deviceAddress, writeResponse, value);
    }

    /**
     * 结束发送ui数据
     */
    public void endUiUpdate(IBleWriteResponse writeResponse) {
        VPLogger.i("发送完毕ui数据");
        AbstractBleOperate uiOprate = operateFactory.createOperate("function_big_data_tarn");
        uiOprate.endUiBlockSend(bluetoothClient, deviceAddress, writeResponse);
    }

    /**
     * 进入UI升级模式-服务器的UI
     */
    public void makeDeviceIntoUpdateModeServer(IBleWriteResponse writeResponse, final UIDataServer uiDataServer, final IUIOprateListener listener) {
        VPLogger.i("进入UI升级模式-服务器的UI");
        // The listener is stored before the enter-mode write, so the device's answer to that write
        // finds it.
        listenerRegistry.setUiOprateListener(listener);
        AbstractBleOperate uiOprate = operateFactory.createOperate("function_big_data_tarn");
        uiOprate.enterUiUpgradeServer(bluetoothClient, deviceAddress, writeResponse, uiDataServer);
    }

    /**
     * 进入UI升级模式-AGPS
     */
    public void makeDeviceIntoUpdateModeAGPS(IBleWriteResponse writeResponse, final UIDataAGPS uiDataAGPS, int value, final IUIOprateListener listener) {
        VPLogger.i("进入UI升级模式-APGS");
        listenerRegistry.setUiOprateListener(listener);
        AbstractBleOperate uiOprate = operateFactory.createOperate("function_big_data_tarn");
        uiOprate.enterUiUpgradeAgps(bluetoothClient, deviceAddress, writeResponse, uiDataAGPS, value);
    }

    /**
     * 进入UI升级模式-自定义UI
     */
    public void makeDeviceIntoUpdateModeAGPS(IBleWriteResponse writeResponse, final UIDataCustom uiDataCustom, final IUIOprateListener listener) {
        // Shares its name with the AGPS entry method above; Java picks this overload when the
        // second argument is a UIDataCustom.
        VPLogger.i("进入UI升级模式-自定义UI");
        listenerRegistry.setUiOprateListener(listener);
        AbstractBleOperate uiOprate = operateFactory.createOperate("function_big_data_tarn");
        uiOprate.enterUiUpgradeCustom(bluetoothClient, deviceAddress, writeResponse, uiDataCustom);
    }

    /**
     * 发送G15 app下载二维码图片
     */
    public void makeDeviceIntoUpdateModeG15ImgAppDownloadQRCode(IBleWriteResponse writeResponse, final UIDataG15Img uiDataCustom, final IUIOprateListener listener) {
        VPLogger.i("进入UI升级模式-G15 Img app download qr code");
        listenerRegistry.setUiOprateListener(listener);
        AbstractBleOperate uiOprate = operateFactory.createOperate("function_big_data_tarn");
        uiOprate.enterUiUpgradeG15AppQr(bluetoothClient, deviceAddress, writeResponse, uiDataCustom);
    }

    /**
     * 发送G15人像图片
     */
    public void makeDeviceIntoUpdateModeG15ImgProfile(IBleWriteResponse writeResponse, final UIDataG15Img uiDataCustom, final IUIOprateListener listener) {
        VPLogger.i("进入UI升级模式-G15 Img Profile");
        listenerRegistry.setUiOprateListener(listener);
        AbstractBleOperate uiOprate = operateFactory.createOperate("function_big_data_tarn");
        uiOprate.enterUiUpgradeG15UserInfo(bluetoothClient, deviceAddress, writeResponse, uiDataCustom);
    }

    /**
     * 发送G15主题1图片
     */
    public void makeDeviceIntoUpdateModeG15ImgTheme1(IBleWriteResponse writeResponse, final UIDataG15Img uiDataCustom, final IUIOprateListener listener) {
        VPLogger.i("进入UI升级模式-G15 Img Theme1");
        listenerRegistry.setUiOprateListener(listener);
        AbstractBleOperate uiOprate = operateFactory.createOperate("function_big_data_tarn");
        uiOprate.enterUiUpgradeG15Main1(bluetoothClient, deviceAddress, writeResponse, uiDataCustom);
    }

    /**
     * 发送G15主题2图片
     */
    public void makeDeviceIntoUpdateModeG15ImgTheme2(IBleWriteResponse writeResponse, final UIDataG15Img uiDataCustom, final IUIOprateListener listener) {
        VPLogger.i("进入UI升级模式-G15 Img Theme2");
        listenerRegistry.setUiOprateListener(listener);
        AbstractBleOperate uiOprate = operateFactory.createOperate("function_big_data_tarn");
        uiOprate.enterUiUpgradeG15Main2(bluetoothClient, deviceAddress, writeResponse, uiDataCustom);
    }


    /**
     * 清除UI
     */
    public void startClearUi(IBleWriteResponse writeResponse, int appType, long wallPaperId) {
        VPLogger.i("清除UI");
        AbstractBleOperate uiOprate = operateFactory.createOperate("function_big_data_tarn");
        uiOprate.eraseUi(bluetoothClient, deviceAddress, writeResponse, appType, wallPaperId);
    }

    /**
     * 开始UI升级
     */
    public void startUiUpdate(IBleWriteResponse writeResponse, boolean enter) {
        VPLogger.i("开始UI升级");
        AbstractBleOperate uiOprate = operateFactory.createOperate("function_big_data_tarn");
        uiOprate.startUiUpgrade(bluetoothClient, deviceAddress, writeResponse, enter);
    }

    /**
     * 自定义UI
     */
    public void setCustomWacthUi(IBleWriteResponse writeResponse, final UICustomSetData uiCustomSetData, IUIBaseInfoListener uiBaseInfoListener) {
        // Custom-UI writes and watch-face info reads share one base-info listener slot, so the
        // later call replaces the earlier listener.
        listenerRegistry.setUiBaseInfoListener(uiBaseInfoListener);
        AbstractBleOperate uiOprate = operateFactory.createOperate("function_big_data_tarn");
        uiOprate.setCustomUiElements(bluetoothClient, deviceAddress, writeResponse, uiCustomSetData);
    }

    /**
     * 读取表盘UI的信息
     */
    public void readWatchUiInfo(IBleWriteResponse writeResponse, EUIFromType fromType, final IUIBaseInfoListener uiBaseInfoListener) {
        listenerRegistry.setUiBaseInfoListener(uiBaseInfoListener);
        AbstractBleOperate uiOprate = operateFactory.createOperate("function_big_data_tarn");
        uiOprate.readUiInfo(bluetoothClient, deviceAddress, writeResponse, fromType);
    }

    /**
     * 监听UI数据通道
     */
    public void setOnUIDataNotify(BleNotifyResponse notifyResponse) {
        // Subscribes on the separate UI service and characteristic, and the caller's response
        // receives those frames directly. They never pass through dispatchNotifyData or the raw
        // listener from listenDeviceCallbackData.
        bluetoothClient.notify(deviceAddress, BleGattConstants.UI_SERVICE_UUID, BleGattConstants.UI_NOTIFY_UUID, notifyResponse);
    }


    /**
     * 连接设备
     *
     * @param deviceAddress       设备mac地址
     * @param connectResponse     连接回调，连接成功之后进行密码验证
     */
    public void connectDevice(String deviceAddress, IConnectResponse connectResponse, INotifyResponse bleNotifyResponse) {
        // Connects with the device name "none", and that text is what gets saved as the device
        // name.
        connectDevice(deviceAddress, "none", connectResponse, bleNotifyResponse);
    }
    public synchronized void connectDevice(final String deviceAddress, final String deviceName, final IConnectResponse connectResponse, final INotifyResponse bleNotifyResponse) {
        //初始连接时重置通知通道
        channelNotifier = null;
        // The address is set before the already-connected test, so a call for a device that is
        // already connected still retargets later writes. In that case connectResponse is never
        // called.
        this.deviceAddress = deviceAddress;
        // 2 表示已连接
        if (bluetoothClient.getConnectStatus(deviceAddress) == 2) {
            VPLogger.i("connectDevice,have connected");
            return;
        }

        // Up to 3 connect attempts with a 30000 ms timeout, then up to 3 service-discovery
        // attempts with a 20000 ms timeout.
        BleConnectOptions options = new BleConnectOptions.Builder()
                .setConnectRetry(3)
                .setConnectTimeout(30 * 1000)
                .setServiceDiscoverRetry(3)
                .setServiceDiscoverTimeout(20 * 1000)
                .build();
        VPLogger.i("connectDevice,connect");

        bluetoothClient.connect(deviceAddress, options, new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile profile) {
                VPLogger.i("connectDevice,connect Response");
                if (code == 0) {
                    // Only on code 0 are the OAD flag and CPU type refreshed from the discovered
                    // profile and saved together with the address and name.
                    isOadModel = VpBleByteUtil.isOadModel(profile);
                    cpuType = VpBleByteUtil.getCpuType(profile);
                    saveUtil.saveDeviceBaseInfo(VPOperateManager.this.deviceAddress, deviceName, isOadModel, cpuType.getValue());

                    // 延时 1 秒，注册通知
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            enableChannelNotify(deviceAddress, bleNotifyResponse);
                        }
                    }, 1000);

                    // 修改MTU默认值
                    changeMTU(247,new IMtuChangeListener() {
                        @Override
                        public void onChangeMtuLength(int mtu) {
                            VPLogger.i("The default MTU value is = " + mtu);
                        }
                    });
                }

                // 连接结果回调通知
                connectResponse.connectState(code, profile, isOadModel);
            }
        });
        // Runs as soon as the connect request is issued, before any connect result comes back.
        saveUtil.clearSomeSp();
    }


    /**
     * 动态调整MTU
     * 真实MTU =  int mtu - 3
     */
    public void changeMTU(int mtu,final IMtuChangeListener listener) {
        // On success, 3 is subtracted from the granted MTU before saving, so 247 is stored as 244.
        // The listener always receives the raw value, without the subtraction.
        bluetoothClient.requestMtu(deviceAddress, mtu, new BleMtuResponse() {
            @Override
            public void onResponse(int code, Integer data) {
                if(code == 0){
                    saveUtil.saveMTUValue(data-3);//本地保存实际MTU值
                }
                listener.onChangeMtuLength(data);
            }
        });
    }

    /**
     * 获取设备的OAD版本信息
     */
    public void getOadVersion(OadSetting oadSetting, OnGetOadVersionListener oadGetVersionListener) {
        // getOadVersion and checkVersionAndFile build the same checker and differ only in the
        // listener type they pass; each call makes and runs a new checker.
        CheckOadVersion checkVersionFile = new CheckOadVersion(mContext, oadSetting, oadGetVersionListener);
        checkVersionFile.check();
    }

    /**
     * 手表使用的蓝牙客户端，查找OAD模式的设备也用它
     */
    public BluetoothClient getBluetoothClient() {
        return bluetoothClient;
    }

    /**
     * 查询oad模式下的设备
     */
    public void findOadModelDevice(OadSetting oadSetting, OnFindOadDeviceListener oadFinddeviceOadModeListener) {
        // Each call builds a new finder on mContext and starts it at once.
        new FindOadDevice(mContext, oadSetting, oadFinddeviceOadModeListener).find();
    }

    /**
     * checks both version and files
     */
    public void checkVersionAndFile(OadSetting oadSetting, OnUpdateCheckListener oadUpdateCheckListener) {
        CheckOadVersion checkVersionFile = new CheckOadVersion(mContext, oadSetting, oadUpdateCheckListener);
        checkVersionFile.check();
    }

    /**
     * 设置监听设备回应数据
     */
    public void listenDeviceCallbackData(IBleNotifyResponse bleNotifyResponse) {
        // This listener sees every frame on the command notify channel before it is named or
        // dispatched.
        deviceCallbackListener = bleNotifyResponse;
    }
    /**
     * Null until listenDeviceCallbackData is called; enableChannelNotify skips it while null.
     */
    IBleNotifyResponse deviceCallbackListener ;
    /**
     * 密码验证
     * 1.先连接设备
     * 2.连接回调中再进行密码验证操作
     *
     * @param devicePwd     ：最多4位的密码
     */
    public void confirmDevicePwd(IBleWriteResponse writeResponse, IPwdDataListener listener, IDeviceFuctionDataListener functionDataListener, ISocialMsgDataListener socialMsgDataListener, ICustomSettingDataListener customSettingDataListener, final String devicePwd, boolean is24Hour, DeviceTimeSetting deviceTimeSetting) {
        // A password longer than 4 characters throws before anything is cleared or sent. Shorter
        // ones, including the empty string, pass this check, unlike modifyDevicePwd, which
        // requires exactly 4.
        if (devicePwd.length() > 4) {
            throw new IllegalArgumentException("密码的长度应该是4位数字");
        }
        //之前设置的MTU值
        int mtuValue = getUtil.getMtuValue();
        //清除之前的本地存储数据
        saveUtil.clearAll();
        //重新设置
        saveUtil.saveMTUValue(mtuValue);

        saveUtil.saveDevicePwd(devicePwd);
        // All four reply listeners are registered before the verify write. The device-control
        // dispatcher is installed right after the write.
        listenerRegistry.setPwdDataListener(listener);
        listenerRegistry.setDeviceFunctionListener(functionDataListener);
        this.socialMsgListener = socialMsgDataListener;
        listenerRegistry.setSocialMsgListener(socialMsgListener);
        listenerRegistry.setCustomSettingListener(customSettingDataListener);
        AbstractBleOperate pwdOperate = operateFactory.createOperate("pwd_comfirm_oprate");
        pwdOperate.verifyPassword(bluetoothClient, deviceAddress, writeResponse, devicePwd, is24Hour, deviceTimeSetting);
        registerDeviceControlCallbacks();
    }

    public void confirmDevicePwd(IBleWriteResponse writeResponse, IPwdDataListener listener, IDeviceFuctionDataListener functionDataListener, ISocialMsgDataListener socialMsgDataListener, ICustomSettingDataListener customSettingDataListener, final String devicePwd, boolean is24Hour) {
        VPLogger.i("**调用密码验证");
        // Passes a null time setting to the full overload, then clears some preferences after the
        // verify write has been issued.
        confirmDevicePwd(writeResponse, listener, functionDataListener, socialMsgDataListener, customSettingDataListener, devicePwd, is24Hour, null);
        VpSpSaveUtil.getVpSpVariInstance(mContext).clearSomeSp();
    }

    public void confirmDevicePwd(IBleWriteResponse writeResponse, IPwdDataListener listener, IDeviceFuctionDataListener functionDataListener, ISocialMsgDataListener socialMsgDataListener, final String devicePwd, boolean is24Hour) {
        VPLogger.i("**调用密码验证");
        // Same as the overload above, with a null custom-setting listener as well.
        confirmDevicePwd(writeResponse, listener, functionDataListener, socialMsgDataListener, null, devicePwd, is24Hour, null);
        VpSpSaveUtil.getVpSpVariInstance(mContext).clearSomeSp();
    }

    /**
     * 修改设备密码
     */
    public void modifyDevicePwd(IBleWriteResponse writeResponse, IPwdDataListener listener, String deviceNewPwd) {
        VPLogger.i("**调用修改设备密码");
        // Requires exactly 4 characters, so "123" and "12345" both throw IllegalArgumentException.
        if (deviceNewPwd.length() != 4) {
            throw new IllegalArgumentException("密码的长度应该是4位数字");
        }
        listenerRegistry.setPwdDataListener(listener);
        AbstractBleOperate modifyPwdOprate = operateFactory.createOperate("pwd_modify_oprate");
        modifyPwdOprate.setPassword(bluetoothClient, deviceAddress, writeResponse, deviceNewPwd + "");
    }

    /**
     * 同步个人信息
     */
    public void syncPersonInfo(final IBleWriteResponse writeResponse, final IPersonInfoDataListener personInfodDataListener, PersonInfoData personInfoData) {
        VPLogger.i("**调用同步个人信息");
        // Only the height is stored locally, and it is saved before the sync write is sent.
        saveUtil.savePersonInfo(personInfoData.getHeight());
        listenerRegistry.setPersonInfoListener(personInfodDataListener);
        AbstractBleOperate pwdOperate = operateFactory.createOperate("person_info_oprate");
        pwdOperate.syncPersonInfo(bluetoothClient, deviceAddress, writeResponse, personInfoData);
    }

    /**
     * 发送原始指令
     */
    public void sendOrder(BleWriteResponse bleWriteResponse, byte[] order) {
        // No feature check is made here; the frame goes to the password operate's sendBytes
        // exactly as given.
        AbstractBleOperate pwdOperate = operateFactory.createOperate("pwd_comfirm_oprate");
        pwdOperate.sendBytes(bluetoothClient, deviceAddress, bleWriteResponse, order);
    }

    /**
     * 设置时间
     */
    public void settingTime(IBleWriteResponse writeResponse, IResponseListener timeResponseListener, DeviceTimeSetting deviceTimeSetting) {
        VPLogger.i("**设置时间");
        // The time setting is written through the sync_time operate's syncWeather method; the
        // reply goes to the time listener registered here.
        listenerRegistry.setSyncTimeResponseListener(timeResponseListener);
        AbstractBleOperate timeOperate = operateFactory.createOperate("sync_time_oprate");
        timeOperate.syncWeather(bluetoothClient, deviceAddress, writeResponse, deviceTimeSetting);
    }

    /**
     * 固件升级
     */
    public void enterOad(IBleWriteResponse writeResponse) {
        VPLogger.i("**调用固件升级");
        // Entering firmware-update mode is requested through the battery command's operate.
        AbstractBleOperate oadOperate = operateFactory.createOperate("read_battery_oprate");
        oadOperate.enterOad(bluetoothClient, deviceAddress, writeResponse);
    }

    /**
     * 同步天气数据
     */
    public void settingWeatherData(IBleWriteResponse writeResponse, WeatherData weatherData, IWeatherStatusDataListener listener) {
        // The two weather formats exclude each other: on type-two devices only settingWeatherData2
        // writes, on all others only settingWeatherData. Calling the wrong one logs an error and
        // sends nothing.
        if (!functionSupport.isWeatherSupported()) {
            return;
        }
        if (functionSupport.isWeatherTypeTwo()) {
            VPLogger.e("请调用settingWeatherData2方法");
            return;
        }
        listenerRegistry.setWeatherStatusListener(listener);
        weatherOperate.setWeatherBase(bluetoothClient, deviceAddress, writeResponse, weatherData);
    }

    public void settingWeatherData2(IBleWriteResponse writeResponse, java.util.List<WeatherData2> weatherData2s, IWeatherStatusDataListener listener) {
        if (!functionSupport.isWeatherSupported()) {
            return;
        }
        if (!functionSupport.isWeatherTypeTwo()) {
            VPLogger.e("请调用settingWeatherData方法");
            return;
        }
        listenerRegistry.setWeatherStatusListener(listener);
        // The whole list is handed to the weather operate in one call.
        weatherOperate.setWeatherBaseUm(bluetoothClient, deviceAddress, writeResponse, weatherData2s);
    }


    /**
     * 读取天气功能启用状态
     */
    public void readWeatherStatusInfo(IBleWriteResponse writeResponse, IWeatherStatusDataListener listener) {
        // Reading and setting the weather status share one listener slot with the weather data
        // calls.
        if (!functionSupport.isWeatherSupported()) {
            return;
        }
        listenerRegistry.setWeatherStatusListener(listener);
        weatherOperate.readWeatherStatus(bluetoothClient, deviceAddress, writeResponse);
    }

    /**
     * 设置天气功能启用
     **/
    public void settingWeatherStatusInfo(IBleWriteResponse writeResponse, WeatherStatusSetting weatherStatusSetting, IWeatherStatusDataListener listener) {
        if (!functionSupport.isWeatherSupported()) {
            return;
        }
        listenerRegistry.setWeatherStatusListener(listener);
        weatherOperate.setWeatherStatus(bluetoothClient, deviceAddress, writeResponse, weatherStatusSetting);
    }

    /**
     * 设置GPS时区
     */
    public void settingGpsLatLon(IBleWriteResponse writeResponse, IGpsLatLonDataListener listener, GpsLatLongSetting gpsLatLongSetting) {
        VPLogger.i("**调用GPS时区设置");
        listenerRegistry.setGpsLatLonListener(listener);
        // "gps_lat_lon_oprate" also carries the Kaaba, report-GPS switch and chanting commands,
        // each with its own registry listener.
        AbstractBleOperate gpsLatLongOperate = operateFactory.createOperate("gps_lat_lon_oprate");
        gpsLatLongOperate.setGpsLatLong(bluetoothClient, deviceAddress, writeResponse, gpsLatLongSetting);
    }

    public void settingGpsLatLonfromApp(IBleWriteResponse writeResponse, GpsLatLongSettingFromApp gpsLatLongSetting) {
        VPLogger.i("**调用GPS时区设置,app被动下发的");
        // No listener is registered here, so any reply goes to whatever GPS listener was set
        // before.
        AbstractBleOperate gpsLatLongOperate = operateFactory.createOperate("gps_lat_lon_oprate");
        gpsLatLongOperate.setGpsLatLongFromApp(bluetoothClient, deviceAddress, writeResponse, gpsLatLongSetting);

    }

    /**
     * 设置克尔白
     */
    public void settingKaaba(IBleWriteResponse writeResponse, KaabaSetting kaabaSetting, IKaaBaDataListener kaabaListener) {
        VPLogger.i("**设置克尔白");
        listenerRegistry.setKaabaListener(kaabaListener);
        AbstractBleOperate kaabaOeprate = operateFactory.createOperate("gps_lat_lon_oprate");
        kaabaOeprate.setKaaba(bluetoothClient, deviceAddress, writeResponse, kaabaSetting);
    }


    /**
     * 设置语言
     */
    public void settingDeviceLanguage(IBleWriteResponse writeResponse, ILanguageDataListener eLanguageListener, ELanguage eLanguage) {
        VPLogger.i("**调用设置语言");
        listenerRegistry.setLanguageListener(eLanguageListener);
        AbstractBleOperate languageOperate = operateFactory.createOperate("change_watch_language_oprate");
        languageOperate.setLanguage(bluetoothClient, deviceAddress, writeResponse, eLanguage);
    }

    /**
     * 清除数据
     */
    public void clearDeviceData(IBleWriteResponse writeResponse) {
        VPLogger.i("**清除数据");
        // Clearing device data, answering or ending a call and the disconnect command all use the
        // language operate.
        AbstractBleOperate resetOPerate = operateFactory.createOperate("change_watch_language_oprate");
        resetOPerate.clearDeviceData(bluetoothClient, deviceAddress, writeResponse);
    }

    /**
     * 读取社交软件的提醒状态
     */
    public void readSocialMsg(IBleWriteResponse writeResponse, ISocialMsgDataListener socialMsgDataListener) {
        VPLogger.i("**调用读取社交软件的提醒状态");
        listenerRegistry.setSocialMsgListener(socialMsgDataListener);
        // Reading and setting social-message reminders share the listener slot that
        // confirmDevicePwd also fills.
        AbstractBleOperate msgOperate = operateFactory.createOperate("device_msg_oprate");
        msgOperate.readSocialMsg(bluetoothClient, deviceAddress, writeResponse);
    }

    /**
     * 设置社交软件的提醒状态
     */
    public void settingSocialMsg(IBleWriteResponse writeResponse, ISocialMsgDataListener socialMsgDataListener, FunctionSocailMsgData SocailMsgData) {
        VPLogger.i("**调用设置社交软件的提醒状态");
        listenerRegistry.setSocialMsgListener(socialMsgDataListener);
        AbstractBleOperate msgOperate = operateFactory.createOperate("device_msg_oprate");
        msgOperate.syncSocialMsg(bluetoothClient, deviceAddress, writeResponse, SocailMsgData);
    }

    /**
     * 设置夜间转腕开关
     *
     * @param eSwitch               夜间转腕开关
     */
    public void settingNightTurnWriste(IBleWriteResponse writeResponse, INightTurnWristeDataListener noDisturbDataListener, boolean eSwitch) {
        VPLogger.i("**调用设置夜间转腕");
        listenerRegistry.setNightTurnListener(noDisturbDataListener);
        // This overload sends only the switch and has no support check, unlike the overloads with
        // a time range or a setting object.
        AbstractBleOperate turnWristeOperate = operateFactory.createOperate("night_turn_opeate");
        turnWristeOperate.setNightTurnSwitch(bluetoothClient, deviceAddress, writeResponse, eSwitch);
    }

    /**
     * 设置夜间转腕及时间段
     *
     * @param eSwitch               夜间转腕开关
     */
    public void settingNightTurnWriste(IBleWriteResponse writeResponse, INightTurnWristeDataListener noDisturbDataListener, boolean eSwitch, TimeData nightTurnStartTime, TimeData nightTurnEndTime) {
        if (!functionSupport.isNightTurnSettingSupported()) {
            return;
        }
        VPLogger.i("**调用设置夜间转腕,设置时间");
        listenerRegistry.setNightTurnListener(noDisturbDataListener);
        AbstractBleOperate turnWristeOperate = operateFactory.createOperate("night_turn_opeate");
        // Returns silently when the night-turn setting check fails, so the listener is left
        // unchanged.
        turnWristeOperate.setTimeRange(bluetoothClient, deviceAddress, writeResponse, eSwitch, nightTurnStartTime, nightTurnEndTime);
    }

    /**
     * 按设置对象设置夜间转腕
     */
    public void settingNightTurnWriste(IBleWriteResponse writeResponse, INightTurnWristeDataListener noDisturbDataListener, NightTurnWristSetting nightTurnWristSetting) {
        if (!functionSupport.isNightTurnSettingSupported()) {
            return;
        }
        VPLogger.i("**调用设置夜间转腕,设置时间");
        listenerRegistry.setNightTurnListener(noDisturbDataListener);
        AbstractBleOperate turnWristeOperate = operateFactory.createOperate("night_turn_opeate");
        turnWristeOperate.setNightTurnWrist(bluetoothClient, deviceAddress, writeResponse, nightTurnWristSetting);
    }
    /**
     * 设置Spo2h自动检测开关
     */
    public void settingSpo2hAutoDetect(IBleWriteResponse writeResponse, IAllSetDataListener allDataListener, AllSetSetting allSetSetting) {
        VPLogger.i("**调用读取血氧自动检测开关状态");
        listenerRegistry.setAllSetListener(allDataListener);
        // Writes the caller's AllSetSetting as given; no support check is made.
        AbstractBleOperate allSettingOperate = operateFactory.createOperate("all_setting_oprate");
        allSettingOperate.setAllSettings(bluetoothClient, deviceAddress, writeResponse, allSetSetting);
    }
    /**
     * 读取Spo2h自动检测开关
     */
    public void readSpo2hAutoDetect(IBleWriteResponse writeResponse, IAllSetDataListener allDataListener) {

        VPLogger.i("**调用读取血氧自动检测开关状态");
        listenerRegistry.setAllSetListener(allDataListener);
        // Reading is done by sending a fixed AllSetSetting through the same set path as
        // settingSpo2hAutoDetect; none of its values come from the caller.
        AllSetSetting allSetSetting = new AllSetSetting(EAllSetType.SPO2H_NIGHT_AUTO_DETECT,22,0,8,0,1,0);
        AbstractBleOperate allSettingOperate = operateFactory.createOperate("all_setting_oprate");
        allSettingOperate.setAllSettings(bluetoothClient, deviceAddress, writeResponse, allSetSetting);
    }


    /**
     * 读取睡眠与原始数据，两步流程：1.readSleepData --> 2.readOriginData
     */
    public void readAllHealthData(final IAllHealthDataListener originHealthDataListener, final int originDate) {

        // Sleep progress fills the first 10% of the combined bar: progress 0.5 reports 0.05 and
        // full sleep reports 0.1, which is where the origin phase starts counting.
        ISleepDataListener sleepListener = new ISleepDataListener() {
            @Override
            public void onSleepDataChange(String sleepDate, SleepData sleepData) {
                originHealthDataListener.onSleepDataChange(sleepDate, sleepData);
            }

            @Override
            public void onSleepProgress(float progress) {
                originHealthDataListener.onProgress((float) 0.1 * progress);
            }

            @Override
            public void onSleepProgressDetail(String day, int psDay) {

            }

            @Override
            public void onReadSleepComplete() {

                // The sleep-complete event is forwarded before the origin read is requested, so
                // the caller sees the end of the sleep phase first.
                originHealthDataListener.onReadSleepComplete();
                // Origin reading starts only after sleep completion; under origin protocol version
                // 3 or 5 it stops here with an error log.
                readOriginForAllHealth(originHealthDataListener,originDate);
            }

        };
        // Sleep is read from position 0 using originDate as the starting day; the write result is
        // discarded.
        readSleepData(emptyWriteListener,sleepListener,originDate);

    }


    /**
     * 读取睡眠数据后按配置读取原始数据
     */
    public void readAllHealthDataBySettingOrigin(final IAllHealthDataListener originHealthDataListener, final int originDate, final int newDate, final int allDate) {

        // Same sleep adapter as readAllHealthData, but the sleep read is started with allDate and
        // the origin phase goes through readOriginFromDayForAllHealth.
        ISleepDataListener sleepListener = new ISleepDataListener() {
            @Override
            public void onSleepDataChange(String sleepDate, SleepData sleepData) {
                originHealthDataListener.onSleepDataChange(sleepDate, sleepData);
            }

            @Override
            public void onSleepProgress(float progress) {
                originHealthDataListener.onProgress((float) 0.1 * progress);
            }

            @Override
            public void onSleepProgressDetail(String day, int psDay) {

            }

            @Override
            public void onReadSleepComplete() {

                originHealthDataListener.onReadSleepComplete();
                readOriginFromDayForAllHealth(originHealthDataListener,originDate,newDate,allDate);
            }

        };
        readSleepData(emptyWriteListener,sleepListener,allDate);
    }


    /**
     * 读取睡眠数据
     */
    public void readSleepData(IBleWriteResponse writeResponse, ISleepDataListener sleepDataListener,  int originDate) {
        // Reads from position 0 in multi-day mode.
        readSleepDataFromDay(writeResponse, sleepDataListener, 0, originDate);
    }

    /**
     * 读取睡眠
     * @param sleepDataListener 睡眠监听
     * @param readSleepSetting 读取睡眠设置对象
     */
    public void readSleepDataBySetting(final IBleWriteResponse writeResponse, ISleepDataListener sleepDataListener, ReadSleepSetting readSleepSetting){
        VPLogger.i("**调用读取睡眠数据");
        // Replaces the stored sleep listener, so frames from an earlier sleep read that is still
        // running go to the new listener.
        this.sleepDataListener = sleepDataListener;
        boolean isSupportNewSleep = VpSpGetUtil.getVpSpVariInstance(mContext).isSupportPrecisionsleep();
        // The precision-sleep flag is read from preferences and handed to the operate right after
        // the read request is issued.
        sleepOperate.readSleepData(bluetoothClient, deviceAddress, writeResponse, readSleepSetting);
        sleepOperate.setPrecisionSleep(isSupportNewSleep);
    }

    /**
     * 读取睡眠数据
     */
    public void readSleepDataFromDay(final IBleWriteResponse writeResponse, final ISleepDataListener sleepDataListener, int position, int fromDay) {
       // false selects the multi-day form of ReadSleepSetting; readSleepDataSingleDay passes true.
       readSleepDataBySetting(writeResponse,sleepDataListener, new ReadSleepSetting(position,false,fromDay));
    }


    /**
     * 读取单天睡眠数据
     */
    public void readSleepDataSingleDay(final IBleWriteResponse writeResponse, final ISleepDataListener sleepDataListener, int offsetDay, int onceReadDays) {
        readSleepDataBySetting(writeResponse,sleepDataListener, new ReadSleepSetting(offsetDay,true,onceReadDays));
    }




    /**
     * 读取原始数据
     */
    public void readOriginData(IBleWriteResponse writeResponse, IOriginProgressListener originListener, int originDate) {
        // Start day 0, start position 1, multi-day, with originDate as the date count.
        readOriginDataBySetting(writeResponse, originListener, new ReadOriginSetting(0,1,false,originDate));
    }

    public void readOriginDataFromDay(IBleWriteResponse writeResponse, IOriginProgressListener originListener, int fromDay, int position, int originDate) {
        readOriginDataBySetting(writeResponse, originListener, new ReadOriginSetting(fromDay,position,false,originDate));
    }

    /**
     * 读取单天的原始数据
     * @param fromDay 从哪一天开始
     * @param position 开始的位置
     */
    public void readOriginDataSingleDay(IBleWriteResponse writeResponse, IOriginProgressListener originListener, int fromDay, int position, int originDate) {
        // Same as readOriginDataFromDay except for the single-day flag set to true.
        readOriginDataBySetting(writeResponse, originListener, new ReadOriginSetting(fromDay,position,true,originDate));
    }

    /**
     * 根据配置项读取原始数据
     */
    public void readOriginDataBySetting(IBleWriteResponse writeResponse, IOriginProgressListener originListener, ReadOriginSetting readOriginSetting) {
        VPLogger.i("**调用读取原始数据");
        // Positions below 1 are raised to 1 on the caller's own setting object, so 0 or -5 both
        // become 1 and the caller sees the change.
        if (readOriginSetting.getPosition() < 1) {
            readOriginSetting.setPosition(1);
        }
        int originVersion = VpSpGetUtil.getVpSpVariInstance(mContext).getOriginProtocolVersion();
        // The protocol version stored in preferences picks both the listener type and the operate:
        // versions 3 and 5 need an IOriginData3Listener, all others an IOriginDataListener. A
        // mismatch logs an error, sends nothing and leaves the stored listener as it was.
        if (originVersion == 3 || originVersion == 5) {
            if (originListener instanceof IOriginData3Listener) {
                origin3DataListener = (IOriginData3Listener) originListener;
                // Both flags are evaluated with the argument false and passed on to the version-3
                // read.
                boolean isReturnAllSpow2hData = functionSupport.isSpo2hSupported(false);
                boolean isReturnHRVData = functionSupport.isHrvSupported(false);
                VPLogger.e("当前协议版本为：3,isReturnAllSpow2hData=" + isReturnAllSpow2hData + ",isReturnHRVData=" + isReturnHRVData);
                origin3Operate.readOriginData(bluetoothClient, deviceAddress, writeResponse, readOriginSetting, isReturnAllSpow2hData, isReturnHRVData);
            } else {
                VPLogger.e("当前协议版本为： " + originVersion + " ,传入的接口有误,请使用IOriginData3Listener");
            }
        } else {
            if (originListener instanceof IOriginDataListener) {
                originDataListener = (IOriginDataListener) originListener;
                originOperate.readOriginData(bluetoothClient, deviceAddress, writeResponse, readOriginSetting);
            } else {
                VPLogger.e("当前协议版本为：" + originVersion + ",传入的接口有误,请使用IOriginDataListener");
            }

        }
    }


    /**
     * 读取设备防丢
     */
    public void readFindDevice(IBleWriteResponse listener, IFindDeviceDatalistener deviceDatalistener) {
        // Reading and setting find-device share one listener slot and one support check.
        if (!functionSupport.isFindDeviceSupported()) {
            return;
        }
        VPLogger.i("**调用读取设备防丢");
        listenerRegistry.setFindWatchDataListener(deviceDatalistener);
        AbstractBleOperate findDeviceOperate = operateFactory.createOperate("find_watch_by_phon_oprate");
        findDeviceOperate.readFindDevice(bluetoothClient, deviceAddress, listener);
    }


    public void settingFindDevice(IBleWriteResponse listener, IFindDeviceDatalistener deviceDatalistener, boolean eSwitch) {
        if (!functionSupport.isFindDeviceSupported()) {
            return;
        }
        VPLogger.i("**调用设置设备防丢");
        listenerRegistry.setFindWatchDataListener(deviceDatalistener);
        AbstractBleOperate findDeviceOperate = operateFactory.createOperate("find_watch_by_phon_oprate");
        findDeviceOperate.setEnabled(bluetoothClient, deviceAddress, listener, eSwitch);
    }


    /**
     * 读取久坐
     */
    public void readLongSeat(IBleWriteResponse writeResponse, ILongSeatDataListener isLongSeatDataListener) {
        // Long-sit read and write share one support check and one listener slot; the setting
        // object is passed through unchanged.
        if (!functionSupport.isLongseatSupported()) {
            return;
        }
        VPLogger.i("**调用读取久坐");
        listenerRegistry.setLongSeatListener(isLongSeatDataListener);
        AbstractBleOperate longSeatOperate = operateFactory.createOperate("long_seat_oprate");
        longSeatOperate.readLongSeat(bluetoothClient, deviceAddress, writeResponse);
    }

    /**
     * 设置久坐
     */
    public void settingLongSeat(IBleWriteResponse writeResponse, LongSeatSetting longSeatSetting, ILongSeatDataListener listener) {
        if (!functionSupport.isLongseatSupported()) {
            return;
        }
        VPLogger.i("**调用设置久坐");
        listenerRegistry.setLongSeatListener(listener);
        AbstractBleOperate longSeatOperate = operateFactory.createOperate("long_seat_oprate");
        longSeatOperate.setLongSeat(bluetoothClient, deviceAddress, writeResponse, longSeatSetting);
    }

    /**
     * 读取屏幕亮度
     */
    public void readScreenLight(IBleWriteResponse writeResponse, IScreenLightListener screenLightDataListener) {
        // The screen-brightness read and write share one support check and one listener slot.
        if (!functionSupport.isScreenlightSupported()) {
            return;
        }
        VPLogger.i("**调用读取屏幕亮度");
        listenerRegistry.setScreenLightListener(screenLightDataListener);
        AbstractBleOperate screenOperate = operateFactory.createOperate("screen_ligth_oprate");
        screenOperate.readScreenLight(bluetoothClient, deviceAddress, writeResponse);
    }

    /**
     * 设置屏幕亮度
     */
    public void settingScreenLight(IBleWriteResponse writeResponse, IScreenLightListener screenLightDataListener, ScreenSetting screenSetting) {
        if (!functionSupport.isScreenlightSupported()) {
            return;
        }
        VPLogger.i("**调用设置屏幕亮度");
        listenerRegistry.setScreenLightListener(screenLightDataListener);
        AbstractBleOperate screenOperate = operateFactory.createOperate("screen_ligth_oprate");
        screenOperate.setScreen(bluetoothClient, deviceAddress, writeResponse, screenSetting);
    }

    /**
     * 读取夜间转腕
     */
    public void readNightTurnWriste(IBleWriteResponse writeResponse, INightTurnWristeDataListener noDisturbDataListener) {
        VPLogger.i("**调用读取夜间转腕");
        listenerRegistry.setNightTurnListener(noDisturbDataListener);
        AbstractBleOperate turnWristeOperate = operateFactory.createOperate("night_turn_opeate");
        turnWristeOperate.readNightTurnWrist(bluetoothClient, deviceAddress, writeResponse);
    }

    /**
     * 读取女性模式
     */
    public void readWomenState(IBleWriteResponse writeResponse, IWomenDataListener womenDataListener) {
        // The women's-mode read and write share one support check and one listener slot.
        if (!functionSupport.isWomenSettingSupported()) {
            return;
        }
        VPLogger.i("**调用读取女性功能");
        listenerRegistry.setWomenDataListener(womenDataListener);
        AbstractBleOperate womenOperate = operateFactory.createOperate("women_mense_setting_oprate");
        womenOperate.readWomen(bluetoothClient, deviceAddress, writeResponse);
    }

    /**
     * 设置女性模式
     */
    public void settingWomenState(IBleWriteResponse writeResponse, IWomenDataListener womenDataListener, WomenSetting womenSetting) {
        if (!functionSupport.isWomenSettingSupported()) {
            return;
        }
        VPLogger.i("**调用设置女性功能");
        listenerRegistry.setWomenDataListener(womenDataListener);
        AbstractBleOperate womenOperate = operateFactory.createOperate("women_mense_setting_oprate");
        womenOperate.setWomen(bluetoothClient, deviceAddress, writeResponse, womenSetting);
    }

    /**
     * 读取屏幕样式
     */
    public void readScreenStyle(IBleWriteResponse writeResponse, IScreenStyleListener eStyleDataListener) {
        if (!functionSupport.isScreenStyleSupported()) {
            return;
        }
        listenerRegistry.setScreenStyleListener(eStyleDataListener);
        AbstractBleOperate styleOperate = operateFactory.createOperate("screen_style_oprate");
        styleOperate.readScreenStyle(bluetoothClient, deviceAddress, writeResponse);
    }

    /**
     * 设置屏幕样式
     */
    public void settingScreenStyle(IBleWriteResponse writeResponse, IScreenStyleListener eStyleDataListener, int styleSetting) {
        // Delegates with EUIFromType.DEFAULT; the four-argument overload does the support check.
        settingScreenStyle(writeResponse, eStyleDataListener, styleSetting, EUIFromType.DEFAULT);
    }

    public void settingScreenStyle(IBleWriteResponse writeResponse, IScreenStyleListener eStyleDataListener, int styleSetting, EUIFromType fromType) {
        if (!functionSupport.isScreenStyleSupported()) {
            return;
        }
        listenerRegistry.setScreenStyleListener(eStyleDataListener);
        AbstractBleOperate styleOperate = operateFactory.createOperate("screen_style_oprate");
        styleOperate.sendUiIndex(bluetoothClient, deviceAddress, writeResponse, styleSetting, fromType);
    }

    /**
     * 读取私人血压
     */
    public void readDetectBP(IBleWriteResponse writeResponse, IBPSettingDataListener bpDataListener) {
        // The private BP read, the BP write and the calibration cancel all use the BP-model
        // operate and one listener slot; cancel has its own support check.
        if (!functionSupport.isBpSupported()) {
            return;
        }
        VPLogger.i("**调用读取私人血压");
        listenerRegistry.setBpSettingListener(bpDataListener);
        AbstractBleOperate bpOperate = operateFactory.createOperate("bp_model_setting_oprate");
        bpOperate.readBp(bluetoothClient, deviceAddress, writeResponse);
    }


    public void settingDetectBP(IBleWriteResponse writeResponse, IBPSettingDataListener bpDataListener, BpSetting bpSetting) {
        if (!functionSupport.isBpSupported()) {
            return;
        }
        VPLogger.i("**调用设置血压模式");
        listenerRegistry.setBpSettingListener(bpDataListener);
        AbstractBleOperate bpOperate = operateFactory.createOperate("bp_model_setting_oprate");
        bpOperate.setBp(bluetoothClient, deviceAddress, writeResponse, bpSetting);
    }

    /**
     * 取消动态校准
     */
    public void cancelAngioAdjust(IBleWriteResponse writeResponse, IBPSettingDataListener bpDataListener, BpSetting bpSetting) {
        if (!functionSupport.isAngioAdjusterSupported()) {
            return;
        }
        VPLogger.i("**调用取消动态校准");
        listenerRegistry.setBpSettingListener(bpDataListener);
        AbstractBleOperate bpOperate = operateFactory.createOperate("bp_model_setting_oprate");
        bpOperate.cancelBpCalibration(bluetoothClient, deviceAddress, writeResponse, bpSetting);
    }


    /**
     * 读取个性化设置
     */
    public void readCustomSetting(IBleWriteResponse writeResponse, ICustomSettingDataListener customSettingDataListener) {
        // No support check: the custom-setting read and change always register the listener and
        // write.
        VPLogger.i("**调用读取个性化设置");
        listenerRegistry.setCustomSettingListener(customSettingDataListener);
        AbstractBleOperate customOperate = operateFactory.createOperate("custom_setting_oprate");
        customOperate.readCustomSetting(bluetoothClient, deviceAddress, writeResponse);
    }

    /**
     * 修改个性化设置
     */
    public void changeCustomSetting(IBleWriteResponse writeResponse, ICustomSettingDataListener customSettingDataListener, CustomSetting customSettingData) {
        VPLogger.i("**调用修改个性化设置");
        listenerRegistry.setCustomSettingListener(customSettingDataListener);
        AbstractBleOperate customOperate = operateFactory.createOperate("custom_setting_oprate");
        customOperate.setCustom(bluetoothClient, deviceAddress, writeResponse, customSettingData);
    }

    /**
     * 读取电量
     */
    public void readBattery(IBleWriteResponse writeResponse, IBatteryDataListener iBatteryDataListener) {
        VPLogger.i("**调用读取电量");
        // No support check: battery is read on every device.
        listenerRegistry.setBatteryListener(iBatteryDataListener);
        AbstractBleOperate batteryOperate = operateFactory.createOperate("read_battery_oprate");
        batteryOperate.readBattery(bluetoothClient, deviceAddress, writeResponse);
    }


    /**
     * 读取低功耗
     */
    public void readLowPower(IBleWriteResponse writeResponse, ILowPowerListener lowPowerDataListener) {
        // A fixed LowPowerSetting with first value 2 and all other fields 0 goes through
        // settingLowPower, so the read is subject to the same low-power support check as a write.
        LowPowerSetting lowPowerSetting = new LowPowerSetting(2, 0, 0, 0, 0, 0, 0);
        settingLowPower(writeResponse, lowPowerDataListener, lowPowerSetting);
    }

    /**
     * 设置低功耗，先读取当前状态再设置
     */
    public void settingLowpower(final IBleWriteResponse writeResponse, final ILowPowerListener setOprateLowPowerListener, final boolean setTrue) {
        // Read-modify-write: the temporary listener receives the current low-power data, then
        // sends a setting with first value 1 and state 1 for on or 2 for off. The remaining five
        // fields are copied from what was read. settingLowPower then puts the caller's listener in
        // the slot, so the caller sees only the reply to the write, while writeResponse is called
        // for both writes.
        ILowPowerListener getStateLowPowerListener = new ILowPowerListener() {
            @Override
            public void onLowpowerDataDataChange(LowPowerData lowPowerData) {
                int state = 2;
                if (setTrue == true) {
                    state = 1;
                }
                LowPowerSetting lowPowerSetting = new LowPowerSetting(1, state, lowPowerData.getNotify(), lowPowerData.getTrunwrister(), lowPowerData.getNormallight(), lowPowerData.getShockdelay(), lowPowerData.getShocktime());
                settingLowPower(writeResponse, setOprateLowPowerListener, lowPowerSetting);
            }
        };
        readLowPower(writeResponse, getStateLowPowerListener);
    }


    /**
     * 读取运动模式数据
     */
    public void readSportModelOrigin(IBleWriteResponse writeResponse, ISportModelOriginListener iSportModelOriginListener) {
        if (!functionSupport.isSportModelSupported()) {
            return;
        }
        VPLogger.i("**调用读取运动模式数据");
        // Stored as a field, not in the registry, because sport-model data arrives in many frames
        // handled by sportModelOperate.
        sportModelOriginListener = iSportModelOriginListener;
        sportModelOperate.readSportModelOrigin(bluetoothClient, deviceAddress, writeResponse);
    }


    /**
     * 读取运动模式状态
     */
    public void readSportModelState(IBleWriteResponse writeResponse, ISportModelStateListener sportModelStateListener) {
        if (!functionSupport.isSportModelSupported()) {
            return;
        }
        VPLogger.i("**调用读取运动模式状态");
        listenerRegistry.setSportModelStateListener(sportModelStateListener);
        AbstractBleOperate sportModelOperate = operateFactory.createOperate("sport_model_openclose_oprate");
        sportModelOperate.readSportModelState(bluetoothClient, deviceAddress, writeResponse);
    }

    /**
     * 多运动模式开启
     *
     * @param type                    运动模式
     */
    public void startMultSportModel(IBleWriteResponse writeResponse, ISportModelStateListener sportModelStateListener, ESportType type) {
        // Multi-sport start has its own support check; single-sport start and stop use the plain
        // sport-model check.
        if (!functionSupport.isSupportMultSportModel()) {
            return;
        }
        VPLogger.i("**调用开始多运动模式");
        listenerRegistry.setSportModelStateListener(sportModelStateListener);
        AbstractBleOperate sportModelOperate = operateFactory.createOperate("sport_model_openclose_oprate");
        sportModelOperate.setSportType(bluetoothClient, deviceAddress, writeResponse, type);
    }


    /**
     * 单运动模式开启
     */
    public void startSportModel(IBleWriteResponse writeResponse, ISportModelStateListener sportModelStateListener) {
        if (!functionSupport.isSportModelSupported()) {
            return;
        }
        VPLogger.i("**调用开始单运动模式");
        listenerRegistry.setSportModelStateListener(sportModelStateListener);
        AbstractBleOperate sportModelOperate = operateFactory.createOperate("sport_model_openclose_oprate");
        // Single-sport start uses the same set-type command as multi-sport, with ESportType.NONE.
        sportModelOperate.setSportType(bluetoothClient, deviceAddress, writeResponse, ESportType.NONE);
    }

    /**
     * 运动模式关闭
     */
    public void stopSportModel(IBleWriteResponse writeResponse, ISportModelStateListener sportModelStateListener) {
        if (!functionSupport.isSportModelSupported()) {
            return;
        }
        VPLogger.i("**调用结束运动模式");
        listenerRegistry.setSportModelStateListener(sportModelStateListener);
        AbstractBleOperate sportModelOperate = operateFactory.createOperate("sport_model_openclose_oprate");
        sportModelOperate.stopSportModel(bluetoothClient, deviceAddress, writeResponse);
    }

    /**
     * 读取计步
     */
    public void readSportStep(IBleWriteResponse writeResponse, ISportDataListener sportDataListener) {
        listenerRegistry.setSportDataListener(sportDataListener);
        AbstractBleOperate sportOperate = null;
        // A stored preference picks between the sport-model step command and the plain real-time
        // step command; both replies go to the sport data listener registered above.
        if (getSpGetUtil().isParseSportModel()) {
            VPLogger.i("**调用读取计步[运动模式协议]");
            sportOperate = operateFactory.createOperate("read_current_sport_sportmodel_oprate");
            sportOperate.readStepsSportMode(bluetoothClient, deviceAddress, writeResponse);
        } else {
            VPLogger.i("**调用读取计步");
            sportOperate = operateFactory.createOperate("read_current_sport_oprate");
            sportOperate.readRealtimeSteps(bluetoothClient, deviceAddress, writeResponse);
        }
    }

    /**
     * Gsensor计步
     */
    public void startGsensorSport(IBleWriteResponse writeResponse, ISportDataListener sportDataListener) {

        // The G-sensor start and stop share the step listener slot with readSportStep.
        listenerRegistry.setSportDataListener(sportDataListener);
        VPLogger.i("**调用读取计步[Gsenor]");
        AbstractBleOperate gsensorOperate = operateFactory.createOperate("head_gsensor");
        gsensorOperate.startGsensorSport(bluetoothClient, deviceAddress, writeResponse);
    }

    /**
     * 停止Gsensor计步
     */
    public void stopGsensorSport(IBleWriteResponse writeResponse, ISportDataListener sportDataListener) {

        listenerRegistry.setSportDataListener(sportDataListener);
        VPLogger.i("**调用结束计步[Gsenor]");
        AbstractBleOperate gsensorOperate = operateFactory.createOperate("head_gsensor");
        gsensorOperate.stopGsensorSport(bluetoothClient, deviceAddress, writeResponse);
    }


    /**
     * 开始测量心率
     */
    public void startDetectHeart(IBleWriteResponse writeResponse, IHeartDataListener heartDataListener) {
        if (!functionSupport.isRateSupported()) {
            return;
        }
        VPLogger.i("**调用开始手动测量心率");
        // A flag that detection is running is saved before the start write; stopDetectHeart saves
        // false before its stop write.
        saveUtil.saveDetectHeart(true);
        listenerRegistry.setHeartDataListener(heartDataListener);
        AbstractBleOperate heartOperate = operateFactory.createOperate("heart_read_oprate");
        heartOperate.openHeartRate(bluetoothClient, deviceAddress, writeResponse);
    }

    /**
     * 结束测量心率
     */
    public void stopDetectHeart(IBleWriteResponse writeResponse) {
        if (!functionSupport.isRateSupported()) {
            return;
        }
        VPLogger.i("**调用结束手动测量心率");
        saveUtil.saveDetectHeart(false);
        AbstractBleOperate heartOperate = operateFactory.createOperate("heart_read_oprate");
        heartOperate.closeHeartRate(bluetoothClient, deviceAddress, writeResponse);
    }


    /**
     * 开始测量血氧-----同时抛亮灯状态
     */
    public void startDetectSPO2H(IBleWriteResponse writeResponse, ISpo2hDataListener spo2hDataListener, ILightDataCallBack lightDataListener) {
        // Detection starts first, then channel notification is enabled and the light callback is
        // installed once the notify call responds.
        startDetectSPO2H(writeResponse, spo2hDataListener);
        setLightDataListen(true, lightDataListener);
    }

    /**
     * 开始测量血氧
     */
    public void startDetectSPO2H(IBleWriteResponse writeResponse, ISpo2hDataListener spo2hDataListener) {
        VPLogger.i("**调用开始测量血氧");
        // No support check; the detecting flag is saved as true before the start write.
        // stopDetectSPO2H saves false only after its stop write is issued.
        saveUtil.saveDetectSpo2h(true);
        listenerRegistry.setSpo2hDataListener(spo2hDataListener);
        AbstractBleOperate spo2hOperate = operateFactory.createOperate("spo2h_read_oprate");
        spo2hOperate.readBloodOxygen(bluetoothClient, deviceAddress, writeResponse);
    }

    /**
     * 结束测量血氧
     */
    public void stopDetectSPO2H(IBleWriteResponse writeResponse, ISpo2hDataListener spo2hDataListener) {
        VPLogger.i("**调用结束测量血氧");
        listenerRegistry.setSpo2hDataListener(spo2hDataListener);
        AbstractBleOperate spo2hOperate = operateFactory.createOperate("spo2h_read_oprate");
        spo2hOperate.endBloodOxygen(bluetoothClient, deviceAddress, writeResponse);
        saveUtil.saveDetectSpo2h(false);

    }


    /**
     * 读取温度数据
     */
    public void readTemptureDataBySetting(IBleWriteResponse writeResponse, ITemptureDataListener temptureDataListener, ReadOriginSetting  readOriginSetting) {
        VPLogger.i("**调用读取温度数据");
        // The log line comes before the support check, so a call on an unsupported device is still
        // logged.
        if (!functionSupport.isReadTemptureSupported()) {
            return;
        }
        this.temptureDataListener = temptureDataListener;
        temptureOperate.readTemptureData(bluetoothClient,deviceAddress,writeResponse,readOriginSetting);

    }

    /**
     * 接听/挂断来电
     */
    public void offhookOrIdlePhone(IBleWriteResponse writeResponse) {
        VPLogger.i("**接听/挂断来电");
        AbstractBleOperate offhookOperate = operateFactory.createOperate("change_watch_language_oprate");
        offhookOperate.offhookOrIdlePhone(bluetoothClient, deviceAddress, writeResponse);
    }


    /**
     * 手机主动开始查找设备
     */
    public void startFindDeviceByPhone(IBleWriteResponse writeResponse, IFindDevicelistener findimageDatalistener) {
        VPLogger.i("**调用手机主动开始查找设备");
        // The operate value 1 starts the find; stopFindDeviceByPhone sends 2.
        sendFindPhoneCommand(writeResponse, findimageDatalistener, 1);
    }

    /**
     * 手机停止查找设备
     */
    public void stopFindDeviceByPhone(IBleWriteResponse writeResponse, IFindDevicelistener findimageDatalistener) {
        VPLogger.i("**手机停止查找设备");
        sendFindPhoneCommand(writeResponse, findimageDatalistener, 2);
    }


    /**
     * 设置查找手机监听
     */
    public void settingFindPhoneListener(IFindPhonelistener iFindPhonelistener) {
        VPLogger.i("**调用设置查找手机");
        // Registers only; the device starts find-phone on its own and the registry delivers it.
        listenerRegistry.setFindPhoneListener(iFindPhonelistener);
    }

    /**
     * 进入拍照模式
     */
    public void startCamera(IBleWriteResponse writeResponse, ICameraDataListener iCameraDataListener) {
        // Entering and leaving camera mode share one support check and one listener slot with
        // setCameraListener.
        if (!functionSupport.isCameraSupported()) {
            return;
        }
        VPLogger.i("**调用进入拍照模式");
        listenerRegistry.setCameraListener(iCameraDataListener);
        AbstractBleOperate cameraOperate = operateFactory.createOperate("take_photo_oprate");
        cameraOperate.enterCameraMode(bluetoothClient, deviceAddress, writeResponse);
    }

    /**
     * 退出拍照模式
     */
    public void stopCamera(IBleWriteResponse writeResponse, ICameraDataListener iCameraDataListener) {
        if (!functionSupport.isCameraSupported()) {
            return;
        }
        VPLogger.i("**调用退出拍照模式");
        listenerRegistry.setCameraListener(iCameraDataListener);
        AbstractBleOperate cameraOperate = operateFactory.createOperate("take_photo_oprate");
        cameraOperate.exitCameraMode(bluetoothClient, deviceAddress, writeResponse);
    }


    /**
     * 发送SOS相关指令
     */
    public void sendToSoldierCommand(IBleWriteResponse writeResponse, IResponseListener responseListener) {
        // The SOS command itself has no support check; incoming SOS frames are acknowledged
        // separately in dispatchNotifyData.
        listenerRegistry.setResponseListener(responseListener);
        AbstractBleOperate sosOperate = operateFactory.createOperate("sos_oprate");
        sosOperate.callCommanderNotify(bluetoothClient, deviceAddress, writeResponse);
    }

    /**
     * 发送特殊内容信息
     */
    public void sendToSoldierContent(IBleWriteResponse writeResponse, SoldierContentSetting contentSetting, IResponseListener responseListener) {
        // Sent through the device-message operate with its own send-content listener slot.
        listenerRegistry.setSendContentResponseListener(responseListener);
        AbstractBleOperate contentOperate = operateFactory.createOperate("device_msg_oprate");
        contentOperate.sendSoldierContent(bluetoothClient, deviceAddress, writeResponse, contentSetting);
    }

    /**
     * 往手表推送消息
     */
    public void sendSocialMsgContent(IBleWriteResponse writeResponse, ContentSetting contentSetting) {
        VPLogger.i("**调用往手表推送消息");
        // No listener is registered; only writeResponse reports the outcome.
        AbstractBleOperate contentOperate = operateFactory.createOperate("device_msg_oprate");
        contentOperate.setContent(bluetoothClient, deviceAddress, writeResponse, contentSetting);
    }
    /**
     * 往G15系列手表推送消息
     */
    public void sendG15MsgContent(IBleWriteResponse writeResponse,String packageName, String message, IG15MessageListener g15MessageListener) {

        VPLogger.i("**调用往G15系列手表推送消息");
        // The package name and message are wrapped in a G15MSG setting and written through the
        // same device-message path as sendSocialMsgContent.
        ContentSocailSetting contentSetting = new ContentSocailSetting(ESocailMsg.G15MSG,packageName,message);
        AbstractBleOperate contentOperate = operateFactory.createOperate("device_msg_oprate");
        contentOperate.setContent(bluetoothClient, deviceAddress, writeResponse, contentSetting);
        // After the write is queued, the listener is stored and g15Operate is reset.
        // dispatchNotifyData forwards G15 content frames only while this field is non-null.
        this.g15MessageListener = g15MessageListener;
        g15Operate.setListener(g15MessageListener);
        g15Operate.reset();
    }

    /**
     * 监听来电操作
     */
    public void settingPhoneListener(IPhoneListener phoneListener) {
        // These setters only store fields; the dispatcher from registerDeviceControlCallbacks
        // reads them when an event arrives, so they work whether they are called before or after
        // password verification.
        this.phoneListener = phoneListener;
    }

    /**
     * 监听社交消息
     */
    public void settingSocialMsgDataListener(ISocialMsgDataListener socialMsgDataListener) {
        this.socialMsgListener = socialMsgDataListener;
        // Stored in both places: the field and the registry slot that social-message replies use.
        listenerRegistry.setSocialMsgListener(socialMsgListener);
    }

    /**
     * 设置敲击通知监听
     */
    public void settingKnocknotifyListener(IKnocknotifyListener knocknotifyListener) {
        this.knocknotifyListener = knocknotifyListener;
    }

    /**
     * 设置音乐控制监听
     */
    public void settingMusicControlListener(IMusicControlListener musicControlListener) {
        this.musicControlListener = musicControlListener;
    }

    /**
     * 同步音乐信息
     */
    public void settingMusicData(IBleWriteResponse writeResponse, MusicData musicData, IMusicControlListener musicControlListener) {
        // On devices that are not music type one this returns after logging, without storing the
        // music listener.
        if (!functionSupport.isMusicTypeOne()) {
            VPLogger.i("**不支持同步音乐信息");
            return;
        }
        this.musicControlListener = musicControlListener;
        musicOperate.syncMusicInfo(bluetoothClient, deviceAddress, writeResponse, musicData);
    }

    /**
     * 监听SOS信号
     */
    public void settingSOSListener(ISOSListener sosListener) {
        this.sosListener = sosListener;
    }

    /**
     * 监听PTT模式状态
     */
    public void settingPttModelListener(IPttModelStateListener pttModelListener) {
        this.pttModelListener = pttModelListener;
    }

    /**
     * 监听要执行的操作,电话静音,电话挂断,手机防丢,音乐控制
     */
    public void settingDeviceControlPhone(IDeviceControlPhoneModelState deviceControlPhoneListener) {
        VPLogger.i("**监听要执行的操作,电话静音,电话挂断,手机防丢,音乐控制");
        // This listener receives every device-control event, in addition to the topic listener for
        // that event.
        this.deviceControlPhoneListener = deviceControlPhoneListener;
    }

    /**
     * 监听设备要求app主动下发gps数据
     */

    public void settingRequestAppReportGpsDataListener(IAppReportGpsDataListener appReportGpsDataListener) {
        VPLogger.i("**监听要执行的操作,设备要求app主动下发gps数据");
        // Registry slot for device requests asking the app to send GPS; the app answers through
        // settingGpsLatLonfromApp.
        listenerRegistry.setAppReportGpsListener(appReportGpsDataListener);
    }

    /**
     * 设置上报GPS数据
     *
     * @param isOpen                  GPS上报开关
     */
    public void setReportGps(IBleWriteResponse writeResponse, boolean isOpen, IReportGpsDataListener reportGpsDataListener) {
        VPLogger.i("**设置Gps上报");
        // The report switch goes through the GPS operate; replies go to the report-GPS listener
        // slot.
        listenerRegistry.setReportGpsListener(reportGpsDataListener);
        AbstractBleOperate gpsOperate = operateFactory.createOperate("gps_lat_lon_oprate");
        gpsOperate.setSwitchState(bluetoothClient, deviceAddress, writeResponse, isOpen);
    }
    /**
     * 按配置读取HRV原始数据
     */
    public void readHRVOriginBySetting(IBleWriteResponse writeResponse, IHRVOriginDataListener originListener, ReadOriginSetting readOriginSetting) {
        // Checked with argument true; the version-3 origin read checks HRV support with false.
        if (!functionSupport.isHrvSupported(true)) {
            return;
        }
        hrvOriginListener = originListener;
        hrvOperate.readHrvOrigin(bluetoothClient,deviceAddress,writeResponse,readOriginSetting);

    }

    /**
     * 读取HRV原始数据
     */
    public void readHRVOrigin(IBleWriteResponse writeResponse, IHRVOriginDataListener originListener, int originDate) {
        // Start day 0, position 1, multi-day, with originDate as the date count.
        readHRVOriginBySetting(writeResponse, originListener, new ReadOriginSetting(0,1,false,originDate));
    }


    /**
     * 按配置读取血氧原始数据
     */
    public void readSpo2hOriginBySetting(IBleWriteResponse writeResponse, ISpo2hOriginDataListener originListener, ReadOriginSetting readOriginSetting) {
        // No support check here: the support result is only logged and passed to the operate as
        // the return-all flag.
        boolean isReturnAllSpo2hData = functionSupport.isSpo2hSupported(true);
        VPLogger.i("isReturnAllSpo2hData=" + isReturnAllSpo2hData);
        spo2hOriginListener = originListener;
        spo2hOriginOperate.readSpo2hOrigin(bluetoothClient, deviceAddress, writeResponse, readOriginSetting, isReturnAllSpo2hData);
    }

    /**
     * 读取血氧原始数据
     */
    public void readSpo2hOrigin(IBleWriteResponse writeResponse, ISpo2hOriginDataListener originListener, int originDate) {
        // Start day 0, position 1, multi-day, with originDate as the date count.
        readSpo2hOriginBySetting(writeResponse,originListener, new ReadOriginSetting(0,1,false,originDate));
    }
    /**
     * 设置拍照监听
     */
    public void setCameraListener(ICameraDataListener cameraListener) {
        VPLogger.i("**设置监听");
        listenerRegistry.setCameraListener(cameraListener);
    }

    /**
     * 读取RR逐跳数据
     *
     * @param writeResponse        发送指令的反馈监听
     * @param iRRIntervalListener  读取数据结构体的反馈监听
     * @param allDay               读取多少天，最小为1
     */
    public void readRRIntervalByDay(IBleWriteResponse writeResponse, IRRIntervalProgressListener iRRIntervalListener,DayState dayState, int allDay) {
        VPLogger.i("**调用读取RR逐跳数据");
        // Counts below 1 are raised to 1, so 0 and -3 both read one day.
        if (allDay < 1) {
            allDay = 1;//参数格式校正
        }
        // Stored even when null; dispatchNotifyData then logs an error for every RR frame.
        rrIntervalListener = iRRIntervalListener;
        rrIntervalOperate.readRRInterval(bluetoothClient, deviceAddress, writeResponse,dayState,allDay);
    }

    /**
     * 扫描设备
     * 这里只是对扫描过程做了转接
     *
     * @param searchReponse 返回参数与扫描过程一致
     */
    public void startScanDevice(final SearchResponse searchReponse) {
        // One BLE search of 6000 ms; the caller's callbacks are wrapped so that only devices
        // passing the filter below are reported.
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(6000, 1).build();

        bluetoothClient.search(request, new SearchResponse() {
            @Override
            public void onSearchStarted() {
                searchReponse.onSearchStarted();
            }

            @Override
            public void onDeviceFounded(SearchResult device) {
                Log.e(TAG, "onDeviceFounded-------------> device = " + device.toString());
                if (device == null) {
                    VPLogger.e("============出现异常 device为null - -!");
                    return;
                }
                // Both flags start false and are set only when the scan-record checks pass; an
                // exception while parsing the scan record leaves the device reported as not
                // supported.
                boolean isVpDevice = false;
                boolean isBrandDevice = false;

                try {
                    if (VpBleByteUtil.isBeyondVp(device.scanRecord)) {
                        isVpDevice = true;
                        if (VpBleByteUtil.isBrandDevice(device.scanRecord)) {
                            isBrandDevice = true;
                        }
                    }

                } catch (Exception e) {
                    isVpDevice = false;
                }

                // With brandDeviceOnly true, only devices whose scan record passes both checks are
                // reported. With it false, any supported device is reported, brand or not. A
                // device that fails the first check is never reported.
                if (brandDeviceOnly && isBrandDevice) {
                    searchReponse.onDeviceFounded(device);
                } else if (isVpDevice && !brandDeviceOnly) {
                    searchReponse.onDeviceFounded(device);
                }
            }

            @Override
            public void onSearchStopped() {
                searchReponse.onSearchStopped();
            }

            @Override
            public void onSearchCanceled() {
                searchReponse.onSearchCanceled();
            }
        });

    }

    /**
     * 停止扫描设备
     */
    public void stopScanDevice() {
        bluetoothClient.stopSearch();
    }

    /**
     * 设置闹钟(版本一)
     */
    public void settingAlarm(IBleWriteResponse writeResponse, IAlarmDataListener listener, List<AlarmSetting> alarmSettingList) {
        VPLogger.i("**调用设置闹钟(版本一)");
        // The first-version alarms are sent as a whole list in one call; read and write share one
        // listener slot.
        listenerRegistry.setAlarmListener(listener);
        AbstractBleOperate alarmOperate = operateFactory.createOperate("alarm_oprate");
        alarmOperate.setAlarms(bluetoothClient, deviceAddress, writeResponse, alarmSettingList);
    }

    /**
     * 读取闹钟(版本一)
     */
    public void readAlarm(IBleWriteResponse writeResponse, IAlarmDataListener listener) {
        VPLogger.i("**调用读取闹钟(版本一)");
        listenerRegistry.setAlarmListener(listener);
        AbstractBleOperate alarmOperate = operateFactory.createOperate("alarm_oprate");
        alarmOperate.readAlarm(bluetoothClient, deviceAddress, writeResponse);
    }

    /**
     * 读取新版闹钟
     *
     * @param writeResponse    写入成功的监听
     * @param alarmListDataListener  闹钟返回的结果捕获监听
     */
    public void readAlarm2(IBleWriteResponse writeResponse, IAlarm2DataListListener alarmListDataListener) {
        // The locally cached list for this address is sent along with the read. Each alarm the
        // device returns is written back to Alarm2Store, while the list result goes to
        // alarm2ListListener through dispatchNotifyData.
        if (!functionSupport.isMultiAlarmSupported()) {
            return;
        }
        VPLogger.i("**调用读取闹钟(新版)");
        alarm2ListListener = alarmListDataListener;
        List<Alarm2Setting> alarmSettingList = getAlarm2List();
        alarm2Operate.readAlarm2(bluetoothClient, deviceAddress, writeResponse,
                alarmSettingList, new IAlarm2DataReadListener() {
                    @Override
                    public void onAlarmDataChangeListener(Alarm2Setting alarm2Setting) {
                        Alarm2Store.getInstance(mContext).updateAlarm(alarm2Setting);
                    }
                });
    }

    /**
     * 读取文字闹钟
     *
     * @param writeResponse    写入成功的监听
     * @param textListListener  闹钟返回的结果捕获监听
     */
    public void readTextAlarm(IBleWriteResponse writeResponse, ITextAlarmDataListener textListListener) {
        if (!functionSupport.isTextAlarmSupportedWithToast()) {
            return;
        }
        VPLogger.i("**调用读取文字闹钟");
        textAlarmListener = textListListener;
        // The text-alarm read sends the cached list and logs each entry; its per-alarm read
        // listener does nothing, so the list result comes only through textAlarmListener.
        List<TextAlarm2Setting> alarmSettingList = getTextAlarmList();
        for(TextAlarm2Setting textAlarm2Setting:alarmSettingList){
            VPLogger.e("读取文字闹钟前本地缓存："+ textAlarm2Setting.toString());
        }
        textAlarmOperate.readTextAlarms(bluetoothClient, deviceAddress, writeResponse, alarmSettingList, new ITextAlarmDataReadListener() {
                    @Override
                    public void onAlarmDataChangeListener(TextAlarm2Setting textAlarm2Setting) {
                    }
                });
    }

    /**
     * 添加新版闹钟（数量有限制）
     *
     * @param writeResponse 写入成功监听
     * @param listener  闹钟返回的结果捕获监听
     */
    public void addAlarm2(IBleWriteResponse writeResponse, IAlarm2DataListListener listener, Alarm2Setting multialarmSetting) {
        if (!functionSupport.isMultiAlarmSupported()) {
            return;
        }
        VPLogger.i("**调用添加闹钟(新版)");
        // The listener is stored before the null check, so it stays registered even when a null
        // setting makes the method return.
        alarm2ListListener = listener;
        if (multialarmSetting == null) {
            VPLogger.e( "multialarmSetting is null");
            return;
        }
        //闹钟上限判定
        List<Alarm2Setting> alarmSettingList = getAlarm2List();
       // The full check works on the local cache, not a device query. When full, the listener gets
       // ALARM_FULL with a freshly loaded list and no write is made.
       if (Alarm2Util.isAlarmListFull(alarmSettingList)) {
            VPLogger.e( "alarm is full,can not add!");
            listener.onAlarmDataChangeListListener(new AlarmData2(EMultiAlarmOprate.ALARM_FULL,getAlarm2List()));
            return;
        }

        // The id comes from the ids not used in the cached list. The flag joins the address and
        // the id with "-", so id 3 gives the device address followed by "-3".
        int alarmId = Alarm2Util.getUnAddId(alarmSettingList);
        VPLogger.i("alarmId=" + alarmId);
        multialarmSetting.setBluetoothAddress(deviceAddress);
        multialarmSetting.setAlarmId(alarmId);
        multialarmSetting.setMAFlag(deviceAddress + "-" + alarmId);
        alarm2Operate.setAlarm2(bluetoothClient, deviceAddress, writeResponse, multialarmSetting);
    }

    /**
     * 添加文字闹钟
     *
     * @param writeResponse 写入成功监听
     * @param listener  闹钟返回的结果捕获监听
     */
    public void addTextAlarm(IBleWriteResponse writeResponse, ITextAlarmDataListener listener, TextAlarm2Setting textAlarm2Setting) {
        if (!functionSupport.isTextAlarmSupportedWithToast()) {
            return;
        }
        VPLogger.i("**调用添加文字闹钟");
        textAlarmListener = listener;
        if (textAlarm2Setting == null) {
            VPLogger.e( "textAlarm2Setting is null");
            return;
        }
        try {
            // The content is limited to 60 UTF-8 bytes: 60 ASCII letters pass, and 21 CJK
            // characters at 3 bytes each make 63 bytes and are rejected with only a log. If UTF-8
            // were unsupported, the exception is printed and the add goes on.
            if(textAlarm2Setting.getContent().getBytes("UTF-8").length>60){
                VPLogger.e( "The length of the text bytes cannot exceed 60");
                return;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //闹钟上限判定
        List<TextAlarm2Setting> textAlarm2SettingList = getTextAlarmList();
        if (Alarm2Util.isTextAlarmListFull(textAlarm2SettingList)) {
            VPLogger.e( "alarm is full,can not add!");
            listener.onAlarmDataChangeListListener(new TextAlarmData(EMultiAlarmOprate.ALARM_FULL,getTextAlarmList()));
            return;
        }

        int alarmId = Alarm2Util.getUnAddTextAlarmId(textAlarm2SettingList);
        VPLogger.i("alarmId=" + alarmId);
        textAlarm2Setting.setBluetoothAddress(deviceAddress);
        textAlarm2Setting.setAlarmId(alarmId);
        textAlarm2Setting.setMAFlag(deviceAddress + "-" + alarmId);
        // Adding and modifying text alarms share addTextAlarm; this call passes 2 and
        // modifyTextAlarm passes -1 as the last argument.
        textAlarmOperate.addTextAlarm(bluetoothClient, deviceAddress, writeResponse, textAlarm2Setting, (byte) 2);

    }
    /**
     * 修改新版闹钟
     *
     * @param writeResponse 写入成功监听
     * @param listener  闹钟返回的结果捕获监听
     */
    public void modifyAlarm2(IBleWriteResponse writeResponse, IAlarm2DataListListener listener, Alarm2Setting alarm2Setting) {
        if (!functionSupport.isMultiAlarmSupported()) {
            return;
        }
        VPLogger.i("**调用修改闹钟(新版)");
        alarm2ListListener = listener;
        if (alarm2Setting == null) {
            VPLogger.e( "multialarmSetting is null");
            return;
        }
        // Modifying keeps the caller's alarm id and only refreshes the owner address and the flag
        // built from it.
        alarm2Setting.setBluetoothAddress(deviceAddress);
        alarm2Setting.setMAFlag(deviceAddress + "-" + alarm2Setting.getAlarmId());
        alarm2Operate.setAlarm2(bluetoothClient, deviceAddress, writeResponse, alarm2Setting);
    }

    /**
     * 修改文字闹钟
     *
     * @param writeResponse 写入成功监听
     * @param listener  闹钟返回的结果捕获监听
     */
    public void modifyTextAlarm(IBleWriteResponse writeResponse, ITextAlarmDataListener listener, TextAlarm2Setting textAlarm2Setting) {
        if (!functionSupport.isTextAlarmSupportedWithToast()) {
            return;
        }
        VPLogger.i("**调用修改文字闹钟");
        textAlarmListener = listener;
        if (textAlarm2Setting == null) {
            VPLogger.e( "textAlarm2Setting is null");
            return;
        }
        textAlarm2Setting.setBluetoothAddress(deviceAddress);
        textAlarm2Setting.setMAFlag(deviceAddress + "-" + textAlarm2Setting.getAlarmId());
        textAlarmOperate.addTextAlarm(bluetoothClient, deviceAddress, writeResponse, textAlarm2Setting, (byte) -1);
    }

    /**
     * 删除新版闹钟
     *
     * @param writeResponse 写入成功监听
     * @param listener  闹钟返回的结果捕获监听
     * @param alarm2Setting 根据闹钟的id进行删除
     */
    public void deleteAlarm2(IBleWriteResponse writeResponse, IAlarm2DataListListener listener, Alarm2Setting alarm2Setting) {
        if (!functionSupport.isMultiAlarmSupported()) {
            return;
        }
        VPLogger.i("**调用删除闹钟(新版)");
        // Unlike add and modify, a null setting here throws NullPointerException instead of
        // logging and returning.
        Objects.requireNonNull(alarm2Setting, "alarm2Setting is null");
        alarm2ListListener = listener;
        alarm2Setting.setBluetoothAddress(deviceAddress);
        alarm2Setting.setMAFlag(deviceAddress + "-" + alarm2Setting.getAlarmId());
        alarm2Operate.deleteAlarm2(bluetoothClient, deviceAddress, writeResponse, alarm2Setting);
    }

    /**
     * 删除文字闹钟
     *
     * @param writeResponse 写入成功监听
     * @param listener  闹钟返回的结果捕获监听
     * @param textAlarm2Setting 根据闹钟的id进行删除
     */
    public void deleteTextAlarm(IBleWriteResponse writeResponse, ITextAlarmDataListener listener, TextAlarm2Setting textAlarm2Setting) {
        if (!functionSupport.isTextAlarmSupportedWithToast()) {
            return;
        }
        VPLogger.i("**调用删除文字闹钟");
        textAlarmListener = listener;
        VPLogger.i("**调用删除闹钟(新版)");
        // A null setting throws NullPointerException after the listener has already been stored.
        Objects.requireNonNull(textAlarm2Setting, "textAlarm2Setting is null");
        textAlarm2Setting.setBluetoothAddress(deviceAddress);
        textAlarm2Setting.setMAFlag(deviceAddress + "-" + textAlarm2Setting.getAlarmId());
        textAlarmOperate.deleteTextAlarm(bluetoothClient, deviceAddress, writeResponse, textAlarm2Setting);
    }

    /**
     * 获取新版闹钟列表(数据从本地获取)
     *
     * @return 闹钟列表
     */
    public List<Alarm2Setting> getAlarm2List() {
        // Returns the locally cached alarms for the current deviceAddress; the device is not
        // queried.
        return Alarm2Store.getInstance(mContext).getAlarmList(deviceAddress);
    }

    /**
     * 获取文字闹钟列表(数据从本地获取)
     *
     * @return 闹钟列表
     */
    public List<TextAlarm2Setting> getTextAlarmList() {
        // Same per-address local cache lookup as getAlarm2List, for text alarms.
        return TextAlarmStore.getInstance(mContext).getTextAlarmList(deviceAddress);
    }


    public boolean isNetworkConnected(Context context) {
        // Returns true only when there is an active network that reports both isConnected and the
        // CONNECTED state; with no connectivity service or no active network it returns false.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected() && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }


    /**
     * 读取血压功能的开启状态
     */
    public void readBpFunctionState(IBleWriteResponse writeResponse, IBPFunctionListener ibpFunctionListener) {
        // No support check: the BP function state is read and set on every device.
        listenerRegistry.setBpFunctionListener(ibpFunctionListener);
        AbstractBleOperate bpFunctionOperate = operateFactory.createOperate("function_bp_oprate");
        bpFunctionOperate.readBpFunctionMode(bluetoothClient, deviceAddress, writeResponse);
    }


    /**
     * 设置血压功能
     */
    public void settingBpFunctionState(IBleWriteResponse writeResponse, IBPFunctionListener ibpFunctionListener, boolean isOn) {
        listenerRegistry.setBpFunctionListener(ibpFunctionListener);
        AbstractBleOperate bpFunctionOperate = operateFactory.createOperate("function_bp_oprate");
        bpFunctionOperate.setBpModeSwitch(bluetoothClient, deviceAddress, writeResponse, isOn);
    }

    /**
     * 开始测量血压
     */
    public void startDetectBP(IBleWriteResponse writeResponse, IBPDetectDataListener bpDetectDataListener, EBPDetectModel ebpDetectModel) {
        VPLogger.i("**调用开始手动测量血压");
        // The log line comes before the support check; the detecting flag is saved only once the
        // check passes.
        if (!functionSupport.isBpSupported()) {
            return;
        }
        saveUtil.saveDetectBp(true);
        listenerRegistry.setBpDetectListener(bpDetectDataListener);
        AbstractBleOperate bpOperate = operateFactory.createOperate("bp_oprate");
        bpOperate.openBp(bluetoothClient, deviceAddress, writeResponse, ebpDetectModel);
    }

    /**
     * 结束测量血压
     */
    public void stopDetectBP(IBleWriteResponse writeResponse, EBPDetectModel ebpDetectModel) {
        if (!functionSupport.isBpSupported()) {
            return;
        }
        VPLogger.i("**调用结束手动测量血压");
        saveUtil.saveDetectBp(false);
        AbstractBleOperate bpOperate = operateFactory.createOperate("bp_oprate");
        bpOperate.closeBp(bluetoothClient, deviceAddress, writeResponse, ebpDetectModel);
    }

    /**
     * 开始测量呼吸率
     */
    public void startDetectBreath(IBleWriteResponse writeResponse, IBreathDataListener ibreathDataListener) {
        VPLogger.i("**调用开启测量呼吸率");
        // The log line comes before the support check; the breath start and stop share one
        // listener slot.
        if (!functionSupport.isBreathSupported()) {
            return;
        }
        listenerRegistry.setBreathListener(ibreathDataListener);
        AbstractBleOperate breathOperate = operateFactory.createOperate("breath_read_oprate");
        breathOperate.readBreathRate(bluetoothClient, deviceAddress, writeResponse);
    }

    /**
     * 结束测量呼吸率
     */
    public void stopDetectBreath(IBleWriteResponse writeResponse, IBreathDataListener ibreathDataListener) {
        VPLogger.i("**调用结束测量呼吸率");
        if (!functionSupport.isBreathSupported()) {
            return;
        }
        listenerRegistry.setBreathListener(ibreathDataListener);
        AbstractBleOperate breathOperate = operateFactory.createOperate("breath_read_oprate");
        breathOperate.endBreathRate(bluetoothClient, deviceAddress, writeResponse);
    }

    /**
     * 读取屏幕亮度时长
     */
    public void readScreenLightTime(IBleWriteResponse writeResponse, IScreenLightTimeListener iScreenLightTimeListener) {
        // The screen-on duration read and write share one support check and one listener slot; the
        // set value is passed through in seconds.
        if (!functionSupport.isScreenlightTimeSupported()) {
            return;
        }
        VPLogger.i("**调用读取屏幕亮度时长");
        listenerRegistry.setScreenLightTimeListener(iScreenLightTimeListener);
        AbstractBleOperate screenLightTimeOperate = operateFactory.createOperate("screen_ligth_time_oprate");
        screenLightTimeOperate.readScreenLightTime(bluetoothClient, deviceAddress, writeResponse);
    }

    /**
     * 设置屏幕亮度时长
     */
    public void setScreenLightTime(IBleWriteResponse writeResponse, IScreenLightTimeListener iScreenLightTimeListener, int timeBySecond) {
        if (!functionSupport.isScreenlightTimeSupported()) {
            return;
        }
        VPLogger.i("**调用设置屏幕亮度时长");
        listenerRegistry.setScreenLightTimeListener(iScreenLightTimeListener);
        AbstractBleOperate screenLightTimeOperate = operateFactory.createOperate("screen_ligth_time_oprate");
        screenLightTimeOperate.setScreenLightTime(bluetoothClient, deviceAddress, writeResponse, timeBySecond);
    }

    /**
     * 读取倒计时
     */
    public void readCountDown(IBleWriteResponse writeResponse, ICountDownListener iCountDownListener) {
        // The countdown read and write share one support check and one listener slot.
        if (!functionSupport.isCountdownSupported()) {
            return;
        }
        VPLogger.i("**调用倒计时功能");
        listenerRegistry.setCountDownListener(iCountDownListener);
        AbstractBleOperate countDownOperate = operateFactory.createOperate("count_down_oprate");
        countDownOperate.readCountDown(bluetoothClient, deviceAddress, writeResponse);
    }

    /**
     * 设置倒计时
     */
    public void settingCountDown(IBleWriteResponse writeResponse, CountDownSetting countDownSetting, ICountDownListener iCountDownListener) {
        if (!functionSupport.isCountdownSupported()) {
            return;
        }
        VPLogger.i("**调用设置倒计时功能");
        listenerRegistry.setCountDownListener(iCountDownListener);
        AbstractBleOperate countDownOperate = operateFactory.createOperate("count_down_oprate");
        countDownOperate.setCountDown(bluetoothClient, deviceAddress, writeResponse, countDownSetting);
    }


    /**
     * 读取诵经计数
     */
    public void readChantingData(IBleWriteResponse writeResponse, ChantingSetting chantingSetting, IChantingDataListener chantingDataListener) {
        VPLogger.i("**读取诵经计数");
        // The chanting read is a write of the caller's ChantingSetting through the GPS operate;
        // there is no support check.
        listenerRegistry.setChantingListener(chantingDataListener);
        AbstractBleOperate chantingOpreate = operateFactory.createOperate("gps_lat_lon_oprate");
        chantingOpreate.setChanting(bluetoothClient, deviceAddress, writeResponse, chantingSetting);
    }

    /**
     * 设置佩戴检测功能
     */
    public void setttingCheckWear(IBleWriteResponse writeResponse, ICheckWearDataListener checkWearDataListener, CheckWearSetting checkWearSetting) {
        // The check-wear setting is sent only when the support check passes.
        if (!functionSupport.isCheckWearSupported()) {
            return;
        }
        VPLogger.i("**调用设置佩戴检测功能");
        listenerRegistry.setCheckWearListener(checkWearDataListener);
        AbstractBleOperate checkWearOperate = operateFactory.createOperate("check_wear_oprate");
        checkWearOperate.setCheckWear(bluetoothClient, deviceAddress, writeResponse, checkWearSetting);
    }


    /**
     * 设置血氧呼吸暂停提醒
     */
    public void settingSBBR(IBleWriteResponse writeResponse, ISpo2hBreathBreakRemainListener spo2hBreathBreakRemainListener, BreathBreakRemindSetting breathBreakRemindSetting) {
        // The breath-pause reminder read and write share one support check and one listener slot.
        if (!functionSupport.isSbbrSupported()) {
            return;
        }
        listenerRegistry.setSpo2hBreathBreakListener(spo2hBreathBreakRemainListener);
        AbstractBleOperate spo2hBreathBreakRemindOperate = operateFactory.createOperate("spo2h_breath_break_remind_oprate");
        spo2hBreathBreakRemindOperate.setBreathBreakRemind(bluetoothClient, deviceAddress, writeResponse, breathBreakRemindSetting);
    }

    /**
     * 读取血氧呼吸暂停提醒
     */
    public void readSBBR(IBleWriteResponse writeResponse, ISpo2hBreathBreakRemainListener spo2hBreathBreakRemainListener) {
        if (!functionSupport.isSbbrSupported()) {
            return;
        }
        listenerRegistry.setSpo2hBreathBreakListener(spo2hBreathBreakRemainListener);
        AbstractBleOperate spo2hBreathBreakRemindOperate = operateFactory.createOperate("spo2h_breath_break_remind_oprate");
        spo2hBreathBreakRemindOperate.readBreathPauseRemind(bluetoothClient, deviceAddress, writeResponse);
    }

    /**
     * 开始测量疲劳度
     */
    public void startDetectFatigue(IBleWriteResponse writeResponse, IFatigueDataListener iFatigueDataListener) {
        if (!functionSupport.isFtgSupported()) {
            return;
        }
        VPLogger.i("**调用开始测量疲劳度");
        // The fatigue detecting flag is saved before both the start and the stop write.
        saveUtil.saveDetectFtg(true);
        listenerRegistry.setFatigueListener(iFatigueDataListener);
        AbstractBleOperate fatigueOperate = operateFactory.createOperate("fatigue_read_oprate");
        fatigueOperate.readFatigue(bluetoothClient, deviceAddress, writeResponse);
    }

    /**
     * 结束测量疲劳度
     */
    public void stopDetectFatigue(IBleWriteResponse writeResponse, IFatigueDataListener iFatigueDataListener) {
        if (!functionSupport.isFtgSupported()) {
            return;
        }
        VPLogger.i("**调用结束测量疲劳度");
        saveUtil.saveDetectFtg(false);
        listenerRegistry.setFatigueListener(iFatigueDataListener);
        AbstractBleOperate fatigueOperate = operateFactory.createOperate("fatigue_read_oprate");
        fatigueOperate.endFatigue(bluetoothClient, deviceAddress, writeResponse);
    }


    /**
     * 开始测量温度
     */
    public void startDetectTempture(IBleWriteResponse writeResponse, ITemptureDetectDataListener temptureDetectDataListener) {
        if (!functionSupport.isCheckTemptureByAppSupported()) {
            return;
        }
        // Only the start call registers the detect listener; stopDetectTempture leaves the slot as
        // it is.
        VPLogger.i("**调用开始手动测量温度");
        listenerRegistry.setTemptureDetectListener(temptureDetectDataListener);
        AbstractBleOperate tempDetectOperate = operateFactory.createOperate("tempture_detect_oprate");
        tempDetectOperate.startDetectTemperature(bluetoothClient, deviceAddress, writeResponse);
    }

    /**
     * 结束测量温度
     */
    public void stopDetectTempture(IBleWriteResponse writeResponse, ITemptureDetectDataListener temptureDetectDataListener) {
        if (!functionSupport.isCheckTemptureByAppSupported()) {
            return;
        }
        VPLogger.i("**调用结束手动测量温度");
        AbstractBleOperate tempDetectOperate = operateFactory.createOperate("tempture_detect_oprate");
        tempDetectOperate.stopDetectTemperature(bluetoothClient, deviceAddress, writeResponse);
    }

    /**
     * 读取饮酒数据
     */
    public void readDrinkData(IBleWriteResponse writeResponse, IDrinkDataListener iDrinkDataListener) {
        // Drink data is read only when the support check passes.
        if (!functionSupport.isDrinkSupported()) {
            return;
        }
        VPLogger.i("**调用读取饮酒");
        listenerRegistry.setDrinkListener(iDrinkDataListener);
        AbstractBleOperate drinkDataOperate = operateFactory.createOperate("drink_oprate");
        drinkDataOperate.readDrinkData(bluetoothClient, deviceAddress, writeResponse);
    }


    /**
     * 读取心率报警
     */
    public void readHeartWarning(IBleWriteResponse writeResponse, IHeartWaringDataListener heartWaringDataListeners) {
        // The heart-rate warning read and write share one support check and one listener slot.
        if (!functionSupport.isHeartWarningSupported()) {
            return;
        }
        VPLogger.i("**调用读取心率报警");
        listenerRegistry.setHeartWaringListener(heartWaringDataListeners);
        AbstractBleOperate heartWaringOperate = operateFactory.createOperate("heart_waring_oprate");
        heartWaringOperate.readHeartWarning(bluetoothClient, deviceAddress, writeResponse);
    }

    /**
     * 设置心率报警
     */
    public void settingHeartWarning(IBleWriteResponse writeResponse, IHeartWaringDataListener heartWaringDataListeners, HeartWaringSetting heartWaringSetting) {
        if (!functionSupport.isHeartWarningSupported()) {
            return;
        }
        VPLogger.i("**调用设置心率报警");
        listenerRegistry.setHeartWaringListener(heartWaringDataListeners);
        AbstractBleOperate heartWaringOperate = operateFactory.createOperate("heart_waring_oprate");
        heartWaringOperate.setHeartWarning(bluetoothClient, deviceAddress, writeResponse, heartWaringSetting);
    }

    /**
     * 开始测试ECG
     */
    public void startDetectECG(BleWriteResponse writeResponse, boolean is_new_version, IECGDetectListener iECGDetectListener) {
        VPLogger.i("**开始测试ECG");
        if (!functionSupport.isEcgSupported()) {
            return;
        }
        // The flag is set before the light listener is installed, so the first light frames
        // already go to the ECG operate. With is_new_version false, setEcgLightListen only clears
        // the light callback.
        ecgDetecting = true;
        boolean isReturnRrInterval = functionSupport.isAlwaysSupported();
        setEcgLightListen(is_new_version);
        ecgOperate.startDetectECG(bluetoothClient, deviceAddress, writeResponse, is_new_version, iECGDetectListener, isReturnRrInterval);
    }

    /**
     * 结束测试ECG
     */
    public void stopDetectECG(BleWriteResponse writeResponse, boolean is_new_version, IECGDetectListener iECGDetectListener) {
        VPLogger.i("**结束测试ECG");
        if (!functionSupport.isEcgSupported()) {
            return;
        }
        // Clearing the flag stops light frames reaching the ECG operate; the light callback itself
        // stays installed for PTT.
        ecgDetecting = false;
        boolean isReturnRrInterval = functionSupport.isAlwaysSupported();
        ecgOperate.stopDetectECG(bluetoothClient, deviceAddress, writeResponse, is_new_version, iECGDetectListener, isReturnRrInterval);
    }

    /**
     * 开始读取PTT信号数据
     */
    public void startReadPttSignData(BleWriteResponse writeResponse, boolean is_new_version, IECGDetectListener iECGDetectListener) {
        if (!functionSupport.isEcgSupported()) {
            return;
        }
        // Light frames start going to the PTT operate; if an ECG reading is also active, each
        // light frame goes to both operates.
        pttReading = true;
        setEcgLightListen(is_new_version);
        boolean isReturnRrInterval = functionSupport.isAlwaysSupported();
        ecgPttOperate.startDetectPTT(bluetoothClient, deviceAddress, writeResponse, is_new_version, iECGDetectListener, isReturnRrInterval);
    }

    /**
     * 结束读取PTT信号数据
     */
    public void stopReadPttSignData(BleWriteResponse writeResponse, boolean is_new_version, IECGDetectListener iECGDetectListener) {
        if (!functionSupport.isEcgSupported()) {
            return;
        }
        pttReading = false;
        boolean isReturnRrInterval = functionSupport.isAlwaysSupported();
        ecgPttOperate.stopRead(bluetoothClient, deviceAddress, writeResponse, is_new_version, iECGDetectListener, isReturnRrInterval);
    }

    /**
     * 获取ECG原始数据
     *
     * @param mTime                发送时间
     * @param eEcgDataType         查询数据类型
     */
    public void readECGData(BleWriteResponse writeResponse, TimeData mTime, EEcgDataType eEcgDataType, IECGReadDataListener ecgReadDataListener) {
        VPLogger.i("**调用读取ECG Data");
        if (!functionSupport.isEcgSupported()) {
            return;
        }
        // The always-supported check is passed as the RR-interval flag, as in the ECG and PTT
        // start and stop calls.
        boolean isReturnRrInterval = functionSupport.isAlwaysSupported();
        ecgIdOperate.readECGData(bluetoothClient, deviceAddress, writeResponse, mTime, eEcgDataType, ecgReadDataListener, isReturnRrInterval);
    }

    /**
     * 获取ECGId
     */
    public void readECGId(BleWriteResponse writeResponse, TimeData mTime, EEcgDataType eEcgDataType, IECGReadIdListener ecgReadIdListener) {

        VPLogger.i("**调用读取ECG ID");
        if (!functionSupport.isEcgSupported()) {
            return;
        }
        // ECG id replies arrive as id frames, which dispatchNotifyData sends to ecgIdOperate.
        ecgIdOperate.readECGID(bluetoothClient, deviceAddress, writeResponse, mTime, eEcgDataType, ecgReadIdListener);
    }

    /**
     * 读取自动检测原始数据（仅S22）
     */
    public void readAutoDetectOriginDataFromS22(IBleWriteResponse writeResponse, IAutoDetectOriginDataListener iAutoDetectOriginDataListener, TimeData To) {
        // Restricted by the isDevice323 check; other devices get a log line and no write.
        if (!functionSupport.isDevice323()) {
            VPLogger.i("仅支持(S22)");
            return;
        }
        int year = To.getYear();
        // Years 2000 to 2255 inclusive are sent: 2000 and 2255 pass, 1999 and 2256 are only
        // logged.
        if ((year <= 2255) && (year >= 2000)) {
            customProtocolOperate.readAutoDetectData(bluetoothClient, deviceAddress, writeResponse, To, iAutoDetectOriginDataListener);
        } else {
            VPLogger.i("年份要求（2000-2255）");
        }

    }

    /**
     * 读取自动检测开关状态（仅S22）
     */
    public void readAutoDetectStateFromS22(IBleWriteResponse writeResponse, ICustomProtocolStateListener customProtocolStateListener) {
        if (!functionSupport.isDevice323()) {
            VPLogger.i("仅支持(S22)");
            return;
        }
        // The auto-detect state read and write share one listener slot and the same device check.
        listenerRegistry.setCustomProtocolStateListener(customProtocolStateListener);
        AbstractBleOperate protocolOperate = operateFactory.createOperate("custom_protocol_setting_oprate");
        protocolOperate.readAutoDetectState(bluetoothClient, deviceAddress, writeResponse);
    }

    /**
     * 设置自动检测开关状态（仅S22）
     */
    public void setAutoDetectStateToS22(IBleWriteResponse writeResponse, ICustomProtocolStateListener customProtocolStateListener, AutoDetectStateSetting autoDetectStateSetting) {
        if (!functionSupport.isDevice323()) {
            VPLogger.i("仅支持(S22)");
            return;
        }
        listenerRegistry.setCustomProtocolStateListener(customProtocolStateListener);
        AbstractBleOperate customProtocolSettingOperate = operateFactory.createOperate("custom_protocol_setting_oprate");
        customProtocolSettingOperate.setAutoDetectState(bluetoothClient, deviceAddress, writeResponse, autoDetectStateSetting);
    }

    /**
     * 断开手表
     */
    public void disconnectWatch(IBleWriteResponse writeResponse) {
        VPLogger.i("**调用断开手表");
        // The client link for the current address is dropped first, then the disconnect command is
        // passed to the language operate with the same address and write callback.
        bluetoothClient.disconnect(deviceAddress);
        AbstractBleOperate languageOperate = operateFactory.createOperate("change_watch_language_oprate");
        languageOperate.disconnectWatch(bluetoothClient, deviceAddress, writeResponse);
    }

    public void registerBluetoothStateListener(IABluetoothStateListener listener) {
        // These two methods pass the listener straight through to the shared BluetoothClient.
        bluetoothClient.registerBluetoothStateListener(listener);
    }

    public void registerConnectStatusListener(String mac, IABleConnectStatusListener listener) {
        bluetoothClient.registerConnectStatusListener(mac, listener);
    }


    /**
     * 方便调试sp
     */
    public String traversalShareperence() {
        // Returns the preference dump for debugging, or an empty string if reading it throws
        // IllegalAccessException.
        String str = "";
        try {
            str = VpSpGetUtil.getVpSpVariInstance(mContext).traversalShareperence();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return str;
    }
}
