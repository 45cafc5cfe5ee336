/*
 * Base implementation of the device operate interface for subclasses to extend. It provides three
 * ways to write to a BLE device through BluetoothClient, each logging the frame in hex first:
 * writes with response to the main command service, and writes with or without response to a UI
 * service. Every device operation method here has an empty body or logs one line through VPLogger.
 * None of them writes to the device, so a command is sent only where a subclass overrides it.
 * Static helpers build zero-padded command frames, read unsigned reply bytes and check the result
 * byte, and sendText splits text into 16-byte chunks sent through send.
 */
package com.evmero.protocol;

import android.content.Context;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.utils.BluetoothLog;
import com.evmero.protocol.ble.BleCommandNames;
import com.evmero.protocol.ble.BleGattConstants;
import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.listener.base.IOperate;
import com.evmero.protocol.listener.data.IAlarm2DataReadListener;
import com.evmero.protocol.listener.data.IAutoDetectOriginDataListener;
import com.evmero.protocol.listener.data.IECGDetectListener;
import com.evmero.protocol.listener.data.IECGReadDataListener;
import com.evmero.protocol.listener.data.IECGReadIdListener;
import com.evmero.protocol.listener.data.ITextAlarmDataReadListener;
import com.evmero.protocol.model.datas.FunctionSocailMsgData;
import com.evmero.protocol.model.datas.MusicData;
import com.evmero.protocol.model.datas.PersonInfoData;
import com.evmero.protocol.model.datas.TimeData;
import com.evmero.protocol.model.datas.UICustomSetData;
import com.evmero.protocol.model.datas.UIDataAGPS;
import com.evmero.protocol.model.datas.UIDataCustom;
import com.evmero.protocol.model.datas.UIDataG15Img;
import com.evmero.protocol.model.datas.UIDataServer;
import com.evmero.protocol.model.datas.WeatherData2;
import com.evmero.protocol.model.datas.weather.WeatherData;
import com.evmero.protocol.model.enums.EBPDetectModel;
import com.evmero.protocol.model.enums.EEcgDataType;
import com.evmero.protocol.model.enums.ELanguage;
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
import com.evmero.protocol.model.settings.ScreenSetting;
import com.evmero.protocol.model.settings.SoldierContentSetting;
import com.evmero.protocol.model.settings.TextAlarm2Setting;
import com.evmero.protocol.model.settings.WeatherStatusSetting;
import com.evmero.protocol.model.settings.WomenSetting;
import com.evmero.protocol.util.VPLogger;
import com.evmero.protocol.util.VpBleByteUtil;

import java.util.List;

/**
 * 此类实现几乎所有的方法默认操作，待子类去实现实际的操作。
 */
public abstract class AbstractBleOperate implements IOperate {

    /**
     * Android context for subclasses to use. It is only assigned through setContext, so it stays
     * null until that is called.
     */
    protected Context mContext;

    /**
     * Main command path: a GATT write with response to the main service's write characteristic.
     * The outcome of the write reaches the caller only through response.
     */
    @Override
    public int send(byte[] value, BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        // The log line is built before the write, so a frame is logged even if the write later
        // fails. The action name is looked up from the frame bytes with commandKey.
        BluetoothLog.i("onWrite,action=" + BleCommandNames.getCommandName(BleGattConstants.commandKey, value) + (",value=" + VpBleByteUtil.byte2HexForShow(value)));
        mBluetoothClient.write(mac, BleGattConstants.serviceUuid, BleGattConstants.writeUuid, value, response);
        // Returns 0 whatever happens, so this value cannot signal success or failure, and neither
        // can sendFrame's, which passes it on.
        return 0;
    }

    /**
     * UI path without acknowledgement: writeNoRsp to the UI service's no-response characteristic.
     * The log reads value.length, so value must not be null. Like send, it always returns 0.
     */
    public int sendUiNoRsp(byte[] value, BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {

        BluetoothLog.i("onWrite,sendUi action=" + BleCommandNames.getCommandName(BleGattConstants.commandKey, value) + " ,value.length =  " + value.length + (",value=" + VpBleByteUtil.byte2HexForShow(value)));
        mBluetoothClient.writeNoRsp(mac, BleGattConstants.uiServiceUuid, BleGattConstants.uiWriteNoRspUuid, value, response);
        return 0;
    }

    /**
     * UI path with acknowledgement: the same UI service as sendUiNoRsp but its write-with-response
     * characteristic, so response carries the outcome of each write.
     */
    public int sendUi(byte[] value, BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        BluetoothLog.i("onWrite,sendUi action=" + BleCommandNames.getCommandName(BleGattConstants.commandKey, value) + (",value=" + VpBleByteUtil.byte2HexForShow(value)));
        mBluetoothClient.write(mac, BleGattConstants.uiServiceUuid, BleGattConstants.uiWriteUuid, value, response);
        return 0;
    }

    /**
     * Hook for incoming bytes. The body is empty, so the bytes are dropped unless a subclass
     * overrides it.
     */
    public void processBytes(byte[] value) {

    }

    /**
     * Also empty: listener is never called from this default.
     */
    public void processBytesWithListener(byte[] value, IListener listener) {

    }

    /**
     * The defaults below are empty. They write nothing to the device and
     * never invoke response, so a caller depending on that callback only gets it from an
     * overriding subclass.
     */
    public void readFindDevice(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {

    }

    public void resetSteps(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {

    }

    public void stopGsensorSport(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {

    }

    public void readScreenStyle(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {

    }


    public void stopSportModel(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {

    }

    public void readSportModelState(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {

    }

    public void clearDeviceData(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {

    }

    public void disconnectWatch(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {

    }

    public void readScreenLightTime(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {

    }

    public void enterOad(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {

    }


    public void offhookOrIdlePhone(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {

    }


    public void resetWomen(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {

    }

    public void startGsensorSport(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {

    }

    public void readDrinkData(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {

    }

    public void readNightTurnWrist(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {

    }

    public void readSocialMsg(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {

    }

    public void readScreenLight(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {

    }

    /**
     * setEnabled and setSwitchState ignore the enable flag, and nothing reaches the device for
     * either value.
     */
    public void setEnabled(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, boolean enable) {

    }

    public void setSwitchState(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, boolean enable) {

    }

    /**
     * IOperate's handler is empty as well, so a result frame passed to an operate that does not
     * override it has no effect. u and ok below are the helpers for reading such a frame.
     */
    @Override
    public void handler(byte[] result) {

    }

    /**
     * Stores the reference as given. A later call replaces it, and passing null clears it.
     */
    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Only logs. autoMode is ignored, and response is not invoked.
     */
    public void startUiUpgrade(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, boolean autoMode) {
        VPLogger.i("开始UI升级");
    }

    /**
     * block is neither copied nor written, and response is not invoked.
     */
    public void sendUiBlock(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, byte[] block) {
        VPLogger.i("发送UI块数据");
    }

    /**
     * Empty: data is not passed to send, sendUi or sendUiNoRsp.
     */
    public void sendBytes(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, byte[] data) {

    }


    /**
     * Logs only. This class keeps no upgrade state, so calling it without a preceding
     * startUiUpgrade or sendUiBlock makes no difference.
     */
    public void endUiBlockSend(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        VPLogger.i("UI块发送结束");
    }

    /**
     * Each enterUiUpgrade variant from here on logs one line naming its UI source and ignores its
     * data object. The AGPS variant also ignores case16k.
     */
    public void enterUiUpgradeServer(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, UIDataServer uiDataServer) {
        VPLogger.i("进入UI升级模式-服务器的UI");
    }

    public void enterUiUpgradeCustom(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, UIDataCustom uiDataCustom) {
        VPLogger.i("进入UI升级模式-自定义UI");
    }

    public void enterUiUpgradeG15Main1(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, UIDataG15Img uiDataG15ImgMain) {
        VPLogger.i("进入UI升级模式-G15Contoso加G15定制项目图片主题1");
    }

    public void enterUiUpgradeG15Main2(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, UIDataG15Img uiDataG15ImgMain) {
        VPLogger.i("进入UI升级模式-G15Contoso加G15定制项目图片主题2");
    }

    public void enterUiUpgradeG15AppQr(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, UIDataG15Img uiDataG15ImgQr) {
        VPLogger.i("进入UI升级模式-G15 app下载二维码");
    }

    public void enterUiUpgradeG15UserInfo(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, UIDataG15Img uiDataG15ImgUser) {
        VPLogger.i("进入UI升级模式-G15用户信息图片");
    }

    public void enterUiUpgradeAgps(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, UIDataAGPS uiDataAGPS, int case16k) {
        VPLogger.i("进入UI升级模式-AGPS");
    }


    /**
     * from selects nothing here; the default only logs.
     */
    public void readUiInfo(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, EUIFromType from) {
        VPLogger.i("读取ui的基本信息");
    }

    /**
     * Empty: neither index nor from is encoded.
     */
    public void sendUiIndex(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, int index, EUIFromType from) {

    }

    /**
     * readAlarm logs, while setAlarms, setAlarm2 and deleteAlarm2 have empty bodies. None of them
     * reads the settings passed in, so an empty or null list behaves like a full one.
     */
    public void readAlarm(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        VPLogger.i("闹钟操作-读取");
    }

    public void setAlarms(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, List<AlarmSetting> alarmSettings) {

    }

    public void setAlarm2(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, Alarm2Setting alarm2Setting) {

    }

    public void deleteAlarm2(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, Alarm2Setting alarm2Setting) {

    }


    /**
     * Reading and setting the custom options only log; the CustomSetting argument of setCustom is
     * never read.
     */
    public void readCustomSetting(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        VPLogger.i("个性化设置-公英制/时制(12/24)/5分钟测量开关(心率/血压)-读取");
    }

    public void setCustom(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, CustomSetting CustomSetting) {
        VPLogger.i("个性化设置-公英制/时制(12/24)/5分钟测量开关(心率/血压)-设置");
    }

    /**
     * uiCSData is not read; only the log line is produced.
     */
    public void setCustomUiElements(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, UICustomSetData uiCSData) {
        VPLogger.i("设置自定义Ui的元素位置等");
    }

    /**
     * The women, long-seat and heart-warning read/set pairs from here on log only, and their
     * setting objects are not read.
     */
    public void readWomen(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        VPLogger.i("女性操作-读取");
    }

    public void setWomen(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, WomenSetting WomenSetting) {
        VPLogger.i("女性操作-设置");
    }

    public void readLongSeat(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        VPLogger.i("久坐操作-读取");
    }

    public void setLongSeat(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, LongSeatSetting longSeatSetting) {
        VPLogger.i("久坐操作-设置");
    }


    public void readHeartWarning(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        VPLogger.i("心率报警-读取");
    }


    public void setHeartWarning(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, HeartWaringSetting heartWaringSetting) {
        VPLogger.i("心率报警-设置");
    }


    /**
     * The fatigue, heart-rate, blood-oxygen and breath-rate defaults log one line each and keep no
     * state. An end call without a matching read or open therefore behaves the same as one with
     * it.
     */
    public void readFatigue(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        VPLogger.i("疲劳度操作-读取");
    }

    public void endFatigue(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        VPLogger.i("疲劳度操作-结束");
    }

    public void openHeartRate(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        VPLogger.i("心率操作-打开");
    }

    public void closeHeartRate(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        VPLogger.i("心率操作-关闭");
    }

    /**
     * model is ignored for both open and close, so every EBPDetectModel value behaves the same
     * here.
     */
    public void openBp(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, EBPDetectModel model) {
        VPLogger.i("血压操作-打开");
    }

    public void closeBp(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, EBPDetectModel model) {
        VPLogger.i("血压操作-关闭");
    }


    public void readBp(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        VPLogger.i("血压操作-读取");
    }

    public void readBpFunctionMode(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        VPLogger.i("读取血压功能模式");
    }

    public void setBp(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, BpSetting bpSetting) {
        VPLogger.i("血压操作-设置");
    }

    /**
     * bpSetting is not read; the default only logs.
     */
    public void cancelBpCalibration(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, BpSetting bpSetting) {
        VPLogger.i("血压操作-取消动态校准");
    }


    public void readBloodOxygen(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        VPLogger.i("血氧操作-读取");
    }

    public void endBloodOxygen(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        VPLogger.i("血氧操作-结束");
    }


    /**
     * Both step reads only log, and neither returns any data.
     */
    public void readRealtimeSteps(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        VPLogger.i("计步操作-实时读取");
    }

    public void readStepsSportMode(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        VPLogger.i("计步操作-实时读取,运动模式功能");
    }


    public void readBreathRate(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        VPLogger.i("呼吸率操作-读取");
    }

    public void endBreathRate(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        VPLogger.i("呼吸率操作-结束");
    }

    public void readBattery(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        VPLogger.i("电池操作-读取");
    }

    /**
     * Temperature start and stop only log. No flag records a started detection, so the order of
     * calls has no effect here.
     */
    public void startDetectTemperature(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        VPLogger.i("开始检测温度");
    }

    public void stopDetectTemperature(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        VPLogger.i("结束检测温度");
    }


    public void readAutoDetectState(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        VPLogger.i("自动检测的功能状态(S22)-读取");
    }

    public void setAutoDetectState(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, AutoDetectStateSetting setting) {
        VPLogger.i("自动检测的功能状态(S22)-设置");
    }

    /**
     * timeData is not encoded and listener is never called, so a caller waiting for auto-detect
     * data gets no callback from this default.
     */
    public void readAutoDetectData(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, TimeData timeData, IAutoDetectOriginDataListener listener) {
        VPLogger.i("自动检测的数据(S22)-读取");
    }


    /**
     * deviceTimeSetting is ignored; only the log line is produced.
     */
    public void syncWeather(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, DeviceTimeSetting deviceTimeSetting) {
        VPLogger.i("调用同步天气");
    }

    /**
     * index and address are ignored and nothing is erased.
     */
    public void eraseUi(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, int index, long address) {
        VPLogger.i("开始擦除UI");
    }

    /**
     * Entering and leaving camera mode only log. No mode flag is kept, so exitCameraMode behaves
     * the same whether or not enterCameraMode was called.
     */
    public void enterCameraMode(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        VPLogger.i("拍照模式-进入");
    }

    /**
     * Empty: the screen setting is not sent, and setLanguage below ignores language the same way.
     */
    public void setScreen(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, ScreenSetting screenSetting) {

    }

    public void setLanguage(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, ELanguage language) {

    }


    public void exitCameraMode(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        VPLogger.i("拍照模式-退出");
    }

    /**
     * Logs only, as does sendSoldierContent with its setting.
     */
    public void callCommanderNotify(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {

        VPLogger.i("调用指挥兵通知单兵命令");
    }


    public void sendSoldierContent(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, SoldierContentSetting setting) {
        VPLogger.i("**调用指挥兵通知单兵消息");
    }

    /**
     * Empty: alarmSettings is neither filled nor read, and listener is never called.
     */
    public void readAlarm2(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, List<Alarm2Setting> alarmSettings, IAlarm2DataReadListener listener) {

    }

    /**
     * Logs only: textAlarm2Settings is left untouched and listener is not invoked.
     */
    public void readTextAlarms(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, List<TextAlarm2Setting> textAlarm2Settings, ITextAlarmDataReadListener listener) {
        VPLogger.i("文字闹钟-读取");
    }

    /**
     * id is ignored along with the setting.
     */
    public void addTextAlarm(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, TextAlarm2Setting textAlarm2Setting, byte id) {
        VPLogger.i("文字闹钟-添加");
    }

    public void deleteTextAlarm(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, TextAlarm2Setting textAlarm2Setting) {
        VPLogger.i("文字闹钟-删除");
    }

    /**
     * Logs only. setBreathBreakRemind below has an empty body.
     */
    public void readBreathPauseRemind(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        VPLogger.i("呼吸暂停提醒-读取");

    }

    public void setBreathBreakRemind(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, BreathBreakRemindSetting setting) {

    }


    /**
     * Empty: lowPowerSetting is not read.
     */
    public void setLowPower(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, LowPowerSetting lowPowerSetting) {

    }

    /**
     * The weather defaults log only. setWeatherBaseUm does not iterate weatherDatas, so an empty
     * or null list behaves like a full one.
     */
    public void setWeatherStatus(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, WeatherStatusSetting weatherSetting) {
        VPLogger.i("天气-设置状态信息");
    }

    public void readWeatherStatus(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        VPLogger.i("天气-读取状态信息");
    }

    public void setWeatherBase(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, WeatherData weatherData) {
        VPLogger.i("天气-设置基础的信息");
    }

    public void setWeatherBaseUm(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, List<WeatherData2> weatherDatas) {
        VPLogger.i("天气-设置基础的信息(UM)");
    }

    /**
     * setNightTurnWrist and setKaaba have empty bodies, and their settings are not read.
     */
    public void setNightTurnWrist(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, NightTurnWristSetting nightTurnWristSetting) {

    }

    public void setKaaba(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, KaabaSetting kaabaSetting) {

    }

    /**
     * isContinue is ignored, so on and off both just log.
     */
    public void setBpModeSwitch(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, boolean isContinue) {
        VPLogger.i("设置血压功能模式（开/关）");
    }

    /**
     * Logs only. setCountDown below is empty and does not read countDownSetting.
     */
    public void readCountDown(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        VPLogger.i("倒计时-读取");
    }

    public void setCountDown(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, CountDownSetting countDownSetting) {

    }

    /**
     * The operate value is not encoded; only the log line is produced.
     */
    public void findPhone(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, int operate) {
        VPLogger.i("开始查找手机");
    }

    public void setChanting(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, ChantingSetting chatting) {

    }

    public void setCheckWear(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, CheckWearSetting checkWearSetting) {

    }

    /**
     * Empty. syncMusicInfo and syncPersonInfo below log only and do not read their data.
     */
    public void syncSocialMsg(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, FunctionSocailMsgData data) {

    }

    public void syncMusicInfo(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, MusicData data) {
        VPLogger.i("同步音乐信息");
    }

    public void syncPersonInfo(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, PersonInfoData personInfoData) {
        VPLogger.i("同步个人信息");
    }

    /**
     * setAllSettings, setContent and setGpsLatLong have empty bodies and read none of their
     * arguments.
     */
    public void setAllSettings(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, AllSetSetting allSetSetting) {

    }

    public void setContent(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, ContentSetting contentSetting) {

    }

    public void setGpsLatLong(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, GpsLatLongSetting gpsLatLongSetting) {

    }

    /**
     * Default only logs. password, is24Hour and deviceTimeSetting are not sent, and
     * response is never invoked.
     */
    public void verifyPassword(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, String password, boolean is24Hour, DeviceTimeSetting deviceTimeSetting) {
        VPLogger.i("密码操作-验证");
    }

    /**
     * Empty: password is neither stored nor sent, and the default verifyPassword does not compare
     * against it.
     */
    public void setPassword(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, String password) {

    }

    /**
     * setSportType and setTimeRange have empty bodies; eSportType, open, start and end are
     * ignored.
     */
    public void setSportType(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, ESportType eSportType) {
    }

    public void setTimeRange(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, boolean open, TimeData start, TimeData end) {
    }

    /**
     * Empty: gpsLatLongSetting is not read.
     */
    public void setGpsLatLongFromApp(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, GpsLatLongSettingFromApp gpsLatLongSetting) {

    }

    /**
     * ECG defaults do nothing. Their listeners are never called, whatever newVersion or
     * returnRr is.
     */
    public void startDetectECG(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, final boolean newVersion, IECGDetectListener iecgDetectListener, boolean returnRr) {
    }

    /**
     * Same empty default as startDetectECG, and the listener is not called.
     */
    public void stopDetectECG(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, final boolean newVersion, IECGDetectListener iecgDetectListener, boolean returnRr) {
    }

    public void readECGData(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, TimeData timeData, EEcgDataType eEcgDataType, IECGReadDataListener iecgReadDataListener, boolean returnRr) {
    }

    /**
     * Empty: timeData and eEcgDataType are not encoded, and iecgReadIdListener is never called.
     */
    public void readECGID(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, TimeData timeData, EEcgDataType eEcgDataType, IECGReadIdListener iecgReadIdListener) {
    }

    /**
     * Unlike the ECG defaults above, this one logs. newVersion, returnRr and the listener are
     * still ignored.
     */
    public void startDetectPTT(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, final boolean newVersion, IECGDetectListener iecgDetectListener, boolean returnRr) {
        VPLogger.i("**startDetectPTT");
    }

    /**
     * crc is neither compared nor sent.
     */
    public void verifyCrc(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, int crc) {
        VPLogger.i("CRC校验");
    }

    /**
     * seconds is not range-checked or sent. setIntOption below ignores value the same way.
     */
    public void setScreenLightTime(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, int seconds) {

    }

    public void setIntOption(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, int value) {

    }


    /**
     * Empty: open is ignored.
     */
    public void setNightTurnSwitch(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, boolean open) {

    }

    /**
     * Empty: isOnline and isOriginData are ignored, and the listener is not called.
     */
    public void setWarnFlag(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, boolean isOnline, IECGDetectListener iecgDetectListener, boolean isOriginData) {

    }

    /**
     * Frame helpers for the operates. A frame is 20 bytes: byte 0 the command (BleCommandNames),
     * byte 1 the sub-type (SET, READ, ...), byte 2 the result in a reply (1 success) and 0 in a
     * command, then the fields; unused bytes are zero.
     */
    protected static final int SET = 1;
    /**
     * SET or READ is passed as the first vararg, so it lands in byte 1. For example, frame(cmd,
     * READ) gives {cmd, 2, 0, ...}, padded with zeros to 20 bytes.
     */
    protected static final int READ = 2;

    /**
     * Puts command at index 0 and values[i] at index i + 1. Being public and static, it can also
     * build frames outside subclasses.
     */
    public static byte[] frame(byte command, int... values) {
        // The 20-byte minimum pads short commands with zeros to full frame size. With more than 19
        // values the array grows to values.length + 1 rather than dropping values; 25 values give
        // 26 bytes.
        byte[] frame = new byte[Math.max(20, values.length + 1)];
        frame[0] = command;
        for (int i = 0; i < values.length; i++) {
            // The cast keeps only the low 8 bits: 255 stays 0xFF, 256 becomes 0 and -1 becomes
            // 0xFF.
            frame[i + 1] = (byte) values[i];
        }
        return frame;
    }

    /**
     * Shorthand for frame followed by send. For example, sendFrame(client, mac, r, cmd, SET, 0, 1)
     * writes {cmd, 1, 0, 1, 0, ...}. The return value is send's constant 0.
     */
    protected int sendFrame(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, byte command, int... values) {
        return send(frame(command, values), mBluetoothClient, mac, response);
    }

    /**
     * Unsigned value of byte index, 0 past the end of the frame.
     */
    protected static int u(byte[] data, int index) {
        // Masking with 0xFF turns a signed byte such as -56 into 200. A null array or an index at
        // or past the end gives 0 instead of throwing, so a short reply reads as zeros. A negative
        // index still throws.
        return data != null && index < data.length ? data[index] & 0xFF : 0;
    }

    /**
     * True when byte 2 of a reply is 1.
     */
    protected static boolean ok(byte[] data) {
        // Built on u, so a null reply or one shorter than 3 bytes counts as failure, as does any
        // byte 2 other than 1.
        return u(data, 2) == 1;
    }

    /**
     * Sends text in frames of {command, kind, total, index (from 1), 16 bytes of UTF-8}.
     */
    protected void sendText(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, byte command, int kind, byte[] text) {
        // Ceiling division by 16: 40 bytes give (40 + 15) / 16 = 3 frames. The max keeps at least
        // one frame, so empty text still sends one frame with only the header. A null text throws
        // NullPointerException here, at text.length.
        int total = Math.max(1, (text.length + 15) / 16);
        for (int i = 0; i < total; i++) {
            // Only three values follow command, so frame returns 20 bytes, with bytes 4 to 19 left
            // for the chunk.
            byte[] frame = frame(command, kind, total, i + 1);
            // Chunk i starts at i * 16, and the last chunk copies only what remains. The third
            // frame of a 40-byte text copies 8 bytes, and the rest of that frame stays zero.
            System.arraycopy(text, i * 16, frame, 4, Math.min(16, text.length - i * 16));
            // Frames go out back to back in index order, all with the same response. The loop does
            // not wait for one write's response before calling send again.
            send(frame, mBluetoothClient, mac, response);
        }
    }
}
