/*
 * Decides whether features of the connected device may be used. Most public checks read a
 * capability flag from VpSpGetUtil and show a short "not supported" toast when the flag is false.
 * The basic, female, HRV, ECG and SpO2 checks go through isSupport instead of, or after, a flag.
 * isSupport prefers the server authorization record stored under the current device number. When
 * no usable record exists, it falls back to a device-number list from FunctionIds. The five index
 * constants choose which authorization field of that record is read.
 */
package com.evmero.protocol.util;

import android.content.Context;
import android.widget.Toast;

import com.evmero.protocol.model.datas.UserDateInfo;
import com.evmero.protocol.shareprence.VpSpGetUtil;

public final class FeatureSupportChecker {
    private Context mContext;
    private VpSpGetUtil spUtil;

    public FeatureSupportChecker(VpSpGetUtil spGetUtil, Context context) {
        this.spUtil = spGetUtil;
        this.mContext = context;
    }

    /**
     * Selectors for getIndexValue: 0 basic, 1 oxygen, 2 HRV, 3 female, 4 ECG. They are constant
     * variables, so they can serve as switch case labels.
     */
    final int basicIndex = 0;
    final int oxygenIndex = 1;
    final int hrvIndex = 2;
    final int femaleIndex = 3;
    final int ecgIndex = 4;

    /**
     * 根据服务器返回的授权信息判断功能是否支持，服务器信息不可用时取本地信息
     *
     * @param functionIdarray 本地的设备号列表
     * @param isSupportDevice 设备号在列表中时的结果，不在列表中时取反
     * @param index           服务器授权类型的索引
     * @return 是否支持， 综合判断的结果
     */
    private boolean isSupport(int[] functionIdarray, boolean isSupportDevice, int index) {
        // The device number is both the key for the stored server record and the value matched
        // against the local list, so switching devices reads a different record.
        String deviceNumber = spUtil.getDeviceNumber();//设备号
        boolean isSupport = false;

        String userDateString = spUtil.getUpdateInfo(deviceNumber);
        VPLogger.i("服务器信息:" + userDateString);
        // A null or empty stored string goes straight to the local list.
        if (userDateString != null && !userDateString.equals("")) {
            UserDateInfo userDateInfo = UserInfoCodec.deserialize(userDateString);
            if (userDateInfo != null) {
                VPLogger.i("服务器信息不为空，反序列化成功:" + userDateInfo);
                //1.服务器判断，从UserDateInfo中取
                String status = getIndexValue(index, userDateInfo);
                VPLogger.i("服务器信息不为空，反序列化成功，根据服务器状态来");
                // Only the exact string "1" grants the feature; "0", an empty string, null or an
                // unknown index all leave it false.
                if (status != null && status.equals("1")) {
                    isSupport = true;
                }
                //服务器判断，从过期日期判断
                String expireDay = userDateInfo.getExpireDate();
                // Expiry overrides the status: when getDaysBetween(today, expireDay) is zero or
                // negative, the result is false even if the status was "1". With equal dates the
                // count is 0, so a grant that expires today is already refused.
                if (DateUtil.getDaysBetween(DateUtil.getCurrentDate(), expireDay) <= 0) {
                    //过期
                    VPLogger.i("服务器信息不为空，反序列化成功，授权过期:" + expireDay);
                    isSupport = false;
                }

            } else {
                // A non-empty string that fails to deserialize is handled the same as having no
                // record.
                VPLogger.i("服务器信息不为空，反序列化失败，取本地信息");
                isSupport = localSupport(functionIdarray, isSupportDevice, deviceNumber);
            }
        } else {
            VPLogger.i("服务器信息为空，取本地信息");
            isSupport = localSupport(functionIdarray, isSupportDevice, deviceNumber);
        }
        return isSupport;
    }

    /**
     * Returns isSupportDevice when the device number is in the list, and its negation otherwise.
     * With false, as the basic check passes, listed devices are denied and every other device is
     * allowed. With true, as ECG passes, only listed devices are allowed. A null list counts as
     * not containing the number.
     */
    private boolean localSupport(int[] functionIdarray, boolean isSupportDevice, String deviceNumber) {
        boolean isDefaultTrue = isSupportDevice;
        if (containNumber(deviceNumber, functionIdarray)) {
            VPLogger.i("本地信息包含设备号,传进来是就是什么");
        } else {
            VPLogger.i("本地信息包含不设备号,取反");
            isDefaultTrue = !isSupportDevice;
        }
        VPLogger.i("本地信息 isSupport:" + isDefaultTrue);
        return isDefaultTrue;
    }

    //将设备号转化为integer型的数字，解析失败时为0
    private final int Mac2Num(String deviceNumber) {
        // A device number that is not a decimal int parses to 0, so it matches a 0 entry in the
        // list.
        int macnum = 0;
        try {
            macnum = Integer.valueOf(deviceNumber);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return macnum;
    }

    private String getIndexValue(int index, UserDateInfo userDateInfo) {
        // An index outside 0 to 4 returns the empty string, which isSupport treats as not granted.
        String value = "";
        switch (index) {
            case basicIndex:
                value = userDateInfo.getBasicType();
                break;
            case oxygenIndex:
                value = userDateInfo.getOxygenType();
                break;
            case hrvIndex:
                value = userDateInfo.getHrvType();
                break;
            case femaleIndex:
                value = userDateInfo.getFemaleType();
                break;
            case ecgIndex:
                value = userDateInfo.getEcgDisearseType();
                break;
            default:
                break;
        }
        return value;
    }

    private final boolean containNumber(String mac2, int[] functionIdarray) {
        boolean hasNumber = false;
        if (functionIdarray == null) {
            return false;
        }

        // Stops at the first match; an empty list yields false.
        for (int i = 0; i <= functionIdarray.length - 1; i++) {
            int deviceNumber = functionIdarray[i];
            int mac2number = Mac2Num(mac2);
            if (mac2number == deviceNumber) {
                hasNumber = true;
                break;
            }
        }
        return hasNumber;
    }


    private void showNotSupportToast() {
        // Every flag check that toasts shares this one message and the context given to the
        // constructor.
        Toast.makeText(mContext, "This feature is not supported", Toast.LENGTH_SHORT).show();
    }

    /**
     * 是否总是启动
     */
    public boolean isAlwaysSupported() {
        // Always returns true, with no flag read and no toast.
        return true;
    }

    /**
     * 是否支持查找设备功能
     */
    public boolean isFindDeviceSupported() {
        boolean isSupport = spUtil.isSupportFindDevice();
        if (!isSupport) {
            showNotSupportToast();
        }
        return isSupport;
    }

    /**
     * 是否支持手机找手环
     */
    public boolean isFindDeviceByPhoneSupported() {
        boolean isSupport = spUtil.isSupportFindDeviceByPhone();
        if (!isSupport) {
            showNotSupportToast();
        }
        return isSupport;
    }

    /**
     * 是否支持佩戴检测
     */
    public boolean isCheckWearSupported() {
        boolean isSupport = spUtil.isSupportCheckWear();
        if (!isSupport) {
            showNotSupportToast();
        }
        return isSupport;
    }

    /**
     * 是否支持低功耗
     */
    public boolean isLowPowerSupported() {
        boolean isSupport = spUtil.isSupportLowPower();
        if (!isSupport) {
            showNotSupportToast();
        }
        return isSupport;
    }

    /**
     * 是否支持血压
     */
    public boolean isBpSupported() {
        boolean isSupport = spUtil.isSupportBp();
        if (!isSupport) {
            showNotSupportToast();
        }
        return isSupport;
    }

    /**
     * 是否支持喝水
     */
    public boolean isDrinkSupported() {
        boolean isSupport = spUtil.isSupportDrink();
        if (!isSupport) {
            showNotSupportToast();
        }
        return isSupport;
    }

    /**
     * 是否支持久坐
     */
    public boolean isLongseatSupported() {
        boolean isSupport = spUtil.isSupportLongseat();
        if (!isSupport) {
            showNotSupportToast();
        }
        return isSupport;
    }

    /**
     * 是否支持摄像头
     */
    public boolean isCameraSupported() {
        boolean isSupport = spUtil.isSupportCamera();
        if (!isSupport) {
            showNotSupportToast();
        }
        return isSupport;
    }

    public boolean isFtgSupported() {
        boolean isSupport = spUtil.isSupportFtg();
        if (!isSupport) {
            showNotSupportToast();
        }
        return isSupport;
    }

    /**
     * 设备号是否为323
     */

    public boolean isDevice323() {
        String deviceString = spUtil.getDeviceNumber();
        // Exact string comparison, so a value such as "0323" does not match; any non-matching
        // value also toasts.
        boolean isSupport = deviceString.equals("323");
        if (!isSupport) {
            showNotSupportToast();
        }
        return isSupport;
    }

    /**
     * 服务器控制基本功能
     */
    public boolean isBasicFunctionSupported() {
        // No flag and no toast here; the result rests on isSupport alone. The false default means
        // devices listed in BASIC_DEVICE_NUMBERS are denied when no server record applies.
        boolean isSupport = isSupport(FunctionIds.BASIC_DEVICE_NUMBERS, false, basicIndex);
        return isSupport;
    }

    /**
     * 是否支持SBBR
     */
    public boolean isSbbrSupported() {
        boolean isSupport = spUtil.isSupportSBBR();
        if (!isSupport) {
            showNotSupportToast();
        }
        return isSupport;
    }

    /**
     * 是否支持天气推送
     */
    public boolean isWeatherSupported() {
        boolean isSupport = spUtil.isSupportWeather();
        if (!isSupport) {
            showNotSupportToast();
        }
        return isSupport;
    }

    /**
     * 是否读取机器温度
     */
    public boolean isReadTemptureSupported() {
        boolean isSupport = spUtil.isSupportReadTempture();
        if (!isSupport) {
            showNotSupportToast();
        }
        return isSupport;
    }

    public boolean isWeatherTypeTwo() {
        boolean isSupport = false;
        // True only for weather type 2; other values return false without a toast.
        if (spUtil.getWeatherType() == 2) {
            isSupport = true;
        } else {
            isSupport = false;
        }
        return isSupport;
    }

    public boolean isMusicTypeOne() {
        boolean isSupport = false;
        // True only for music type 1, again without a toast.
        if (spUtil.getMusicType() == 1) {
            isSupport = true;
        } else {
            isSupport = false;
        }
        return isSupport;
    }

    /**
     * 服务器控制心电疾病功能
     */
    public boolean isEcgSupported() {
        // No device flag and no toast; with the true default, only devices in ECG_DEVICE_NUMBERS
        // pass when no server record applies.
        boolean isSupport = isSupport(FunctionIds.ECG_DEVICE_NUMBERS, true, ecgIndex);
        return isSupport;
    }

    public boolean isNightTurnSettingSupported() {
        boolean isSupport = spUtil.isSupportNightturnSetting();
        if (!isSupport) {
            showNotSupportToast();
        }
        return isSupport;
    }

    public boolean isHeartWarningSupported() {
        boolean isSupport = spUtil.isSupportHeartwaring();
        if (!isSupport) {
            showNotSupportToast();
        }
        return isSupport;
    }

    //女性功能是否支持
    public boolean isWomenSettingSupported() {
        boolean isSupport = false;
        //首先设备功能处判断，然后查询服务器，看日期可用与否
        isSupport = spUtil.isSupportWomenSetting();
        // The server or list check runs only when the device flag is set. A denial from isSupport
        // returns false silently; the toast appears only when the flag itself is false.
        if (isSupport) {
            isSupport = isSupport(FunctionIds.FEMALE_DEVICE_NUMBERS, false, femaleIndex);
        } else {
            showNotSupportToast();
        }

        return isSupport;
    }

    /**
     * 是否支持屏幕亮度
     */
    public boolean isScreenlightSupported() {
        boolean isSupport = spUtil.isSupportScreenlight();
        if (!isSupport) {
            showNotSupportToast();
        }
        return isSupport;
    }

    /**
     * 是否支持屏幕亮度时间
     */
    public boolean isScreenlightTimeSupported() {
        boolean isSupport = spUtil.isSupportScreenlightTime();
        if (!isSupport) {
            showNotSupportToast();
        }
        return isSupport;
    }

    /**
     * 是否支持AngioAdjuster
     */
    public boolean isAngioAdjusterSupported() {
        boolean isSupport = spUtil.isSupportAngioAdjuster();
        if (!isSupport) {
            showNotSupportToast();
        }
        return isSupport;
    }

    /**
     * 是否支持多闹钟
     */
    public boolean isMultiAlarmSupported() {
        boolean isSupport = spUtil.isSupportMultiAlarm();
        if (!isSupport) {
            showNotSupportToast();
        }
        return isSupport;
    }

    //支持文字提醒
    public boolean isTextAlarmSupportedWithToast() {
        // Reads the same flag as isSupportTextAlarm but toasts whenever it is false.
        boolean isSupport = spUtil.isSupportTextAlarm();
        if (!isSupport) {
            showNotSupportToast();
        }
        return isSupport;
    }

    //是否支持mult SportModel
    public boolean isSupportMultSportModel() {
        boolean isSupport = spUtil.isSupportMultSportModel();
        if (!isSupport) {
            showNotSupportToast();
        }
        return isSupport;
    }

    //支持文字提醒，needTips为true时不支持则提示
    private boolean checkTextAlarm(boolean needTips) {
        // needTips chooses whether a false result toasts. isTextAlarmSupportedWithToast always toasts, while
        // isSupportTextAlarm never does.
        boolean isSupport = spUtil.isSupportTextAlarm();
        if (!isSupport) {
            if (needTips) {
                showNotSupportToast();
            }
        }
        return isSupport;
    }

    public boolean isSupportTextAlarm() {
        return checkTextAlarm(false);
    }

    //hrv是否支持
    public boolean isHrvSupported(boolean needTips) {
        boolean isSupport = false;
        //首先设备功能处判断，然后查询服务器，看日期可用与否
        isSupport = spUtil.isSupportHRV();
        if (isSupport) {
            // HRV needs both the device flag and isSupport; needTips governs only the toast for a
            // missing flag, never a server or list denial.
            isSupport = isSupport(FunctionIds.HRV_DEVICE_NUMBERS, true, hrvIndex);
        } else {
            if (needTips) {
                showNotSupportToast();
            }
        }
        return isSupport;
    }

    public boolean isRateSupported() {
        boolean isSupport = spUtil.isSupportRate();
        if (!isSupport) {
            showNotSupportToast();
        }
        return isSupport;
    }

    public boolean isCheckTemptureByAppSupported() {
        boolean isSupport = spUtil.isSupportCheckTemptureByApp();
        if (!isSupport) {
            showNotSupportToast();
        }
        return isSupport;
    }

    public boolean isCountdownSupported() {
        boolean isSupport = spUtil.isSupportCountdown();
        if (!isSupport) {
            showNotSupportToast();
        }
        return isSupport;
    }

    public boolean isSportModelSupported() {
        boolean isSupport = spUtil.isSupportSportModel();
        if (!isSupport) {
            showNotSupportToast();
        }
        return isSupport;
    }

    public boolean isScreenStyleSupported() {
        boolean isSupport = spUtil.isSupportScreenStyle();
        if (!isSupport) {
            showNotSupportToast();
        }
        return isSupport;
    }

    public boolean isBreathSupported() {
        boolean isSupport = spUtil.isSupportBreath();
        if (!isSupport) {
            showNotSupportToast();
        }
        return isSupport;
    }

    /**
     * Follows the HRV pattern: the flag gates the isSupport check, and needTips only affects the
     * toast when the flag is off.
     */
    public boolean isSpo2hSupported(boolean needTips) {
        boolean  isSupport = spUtil.isSupportSpo2h();
        if (isSupport) {
            VPLogger.e("通过手表功能标志位，支持此功能,Spo2h");
            // Index 1 is oxygenIndex, so SpO2 authorization is read from the oxygen field of the
            // server record.
            isSupport = isSupport(FunctionIds.SPO2H_DEVICE_NUMBERS, true, 1);
        } else {
            VPLogger.e("通过手表功能标志位，不支持此功能,Spo2h");
            if (needTips) {
                showNotSupportToast();
            }
        }
        return isSupport;
    }

}
