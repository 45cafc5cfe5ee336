/*
 * Uploads phone, SDK and device details to a server and stores the authorization fields the server
 * sends back. update first checks the saved record passed in as localInfo. If that record is from
 * today and has the same device number, nothing is sent. Otherwise postUserInfo merges four
 * parameter maps and posts them. The response handler then parses the authorization fields, saves
 * them through the callback, and asks the callback to disconnect when basic authorization is
 * missing or "0".
 */
package com.evmero.protocol.util;

import android.os.Build;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.evmero.protocol.listener.base.ICallBack;
import com.evmero.protocol.listener.base.IUpdateSdkResponse;
import com.evmero.protocol.model.datas.PwdData;
import com.evmero.protocol.model.datas.UserDateInfo;
import com.evmero.protocol.net.HttpClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class DeviceInfoUpdater {
    private Map<String, String> extraParams;
    private PwdData pwdData;
    private String localInfo;
    /**
     * Read from pwdData once, at construction; both the skip check in update and the saved record
     * use this cached value.
     */
    private int deviceNumber;
    private ICallBack callBack;
    private String mac;

    /**
     * localInfo must be non-null, because update calls equals on it; an empty string means there
     * is no saved record, so an upload always follows.
     */
    public DeviceInfoUpdater(PwdData pwdData, String scanMac, Map<String, String> extraParams, String localInfo, ICallBack callBack) {
        this.pwdData = pwdData;
        this.deviceNumber = pwdData.getDeviceNumber();
        this.mac = scanMac;
        this.extraParams = extraParams;
        this.localInfo = localInfo;
        this.callBack = callBack;
    }

    private Map<String, String> buildDeviceParams(PwdData pwdData, String Mac) {
        Map<String, String> deviceParams = new HashMap<>();
        deviceParams.put("DeviceNumber", pwdData.getDeviceNumber() + "");
        deviceParams.put("DeviceTestVersion", pwdData.getDeviceTestVersion());
        deviceParams.put("Mac", Mac);
        return deviceParams;
    }

    /**
     * 上传手机系统、SDK与设备的一些信息.
     */
    private void postUserInfo(PwdData pwdData, String Mac, Map<String, String> extraParams, final IUpdateSdkResponse iUpdateSdkResponse) {
        Map<String, String> sdkParams = buildSdkVersionParams();
        Map<String, String> phoneParams = buildPhoneParams();
        Map<String, String> deviceParams = buildDeviceParams(pwdData, Mac);
        // The putAll order decides which value wins on a duplicate key, because later maps
        // overwrite earlier ones: device beats phone, phone beats the caller's extras, and extras
        // beat the SDK version. An extra named "Mac" is therefore replaced by the scanned value.
        final Map<String, String> allParams = new HashMap<>();
        allParams.putAll(sdkParams);
        allParams.putAll(extraParams);
        allParams.putAll(phoneParams);
        allParams.putAll(deviceParams);
        // Holds the sent parameters as key=value& pairs in HashMap iteration order, ending with a
        // '&', for example "PhoneGoogleSDK=30&DeviceNumber=42&".
        final StringBuffer logParams = new StringBuffer();
        for (Map.Entry<String, String> entry : allParams.entrySet()) {
            logParams.append(entry.getKey() + "=" + entry.getValue() + "&");
        }
        HttpClient httpClient = new HttpClient(false);
        httpClient.post("System/AddSDKUserInfo", allParams, new HttpClient.HttpCallback() {
            @Override
            public void onResponse(int code, String body) {
                iUpdateSdkResponse.response(code, body);
                callBack.saveAllInfo(logParams.toString());// 存储用户的一些信息到本机
            }
        });
    }

    /**
     * 获取手机信息.
     */
    private Map<String, String> buildPhoneParams() {
        Map<String, String> phoneParams = new HashMap<>();
        phoneParams.put("PhoneModel", Build.MODEL + "");// 手机的型号
        phoneParams.put("PhoneVersion", Build.VERSION.RELEASE + "");// 手机的系统版本号.
        phoneParams.put("PhoneGoogleSDK", Build.VERSION.SDK_INT + "");
        return phoneParams;
    }

    /**
     * 获取一些SDK参数
     */
    public Map<String, String> buildSdkVersionParams() {
        Map<String, String> params = new HashMap<>();
        params.put("VPProtocolVersion", "2.1.96.15");
        return params;
    }

    public void update() {
        IUpdateSdkResponse iUpdateSdkResponse = new IUpdateSdkResponse() {
            @Override
            public void response(int code, String body) {
                // Codes 200 through 300 inclusive count as success, so 204 and 300 both take this
                // branch, while 404 only logs the body.
                if (200 <= code && code <= 300) {
                    JsonParser parser = new JsonParser();  //创建JSON解析器
                    JsonObject json = null;
                    JsonElement basicType = null;
                    JsonElement expireDate = null;
                    JsonElement oxygenType = null;
                    JsonElement hrvType = null;
                    JsonElement femaleType = null;
                    JsonElement ecgDisease = null;
                    try {
                        // Each authorization field is read by key; a key missing from the body
                        // leaves that element null.
                        json = (JsonObject) parser.parse(body);  //创建jsonObject对象
                        expireDate = json.get("expire");//得到授权日期
                        basicType = json.get("basicType");//得到基本授权
                        oxygenType = json.get("oxygenType");//得到血氧授权
                        hrvType = json.get("hrvType");//得到hrv授权
                        femaleType = json.get("femaleType");//得到女性授权
                        ecgDisease = json.get("ecgDisearseType");//得到心电授权
                        VPLogger.i("连接成功，信息上传成功:" + body + ",expire=" + expireDate);
                    } catch (JsonSyntaxException e) {
                    }

                    // The record is stamped with the cached device number and today's date, the
                    // two fields update compares before skipping the next upload.
                    UserDateInfo userDateInfo = new UserDateInfo();
                    userDateInfo.setDeviceNubmer(deviceNumber);
                    userDateInfo.setUpdateDate(DateUtil.getCurrentDate());
                    userDateInfo.setExpireDate(expireDate.getAsString());
                    String dd = basicType.getAsString();
                    userDateInfo.setBasicType(dd);
                    userDateInfo.setOxygenType(oxygenType.getAsString());
                    userDateInfo.setHrvType(hrvType.getAsString());
                    userDateInfo.setFemaleType(femaleType.getAsString());
                    userDateInfo.setEcgDisearseType(ecgDisease.getAsString());
                    // A serialization failure is only printed: nothing is saved, and the
                    // disconnect check below still runs.
                    try {
                        String userDateString = UserInfoCodec.serialize(userDateInfo);
                        callBack.saveServerDay(userDateString);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // 没有基本授权时断开连接
                    if (dd == null || dd.equals("0")) {
                        callBack.disConnect();
                    }
                } else {
                    VPLogger.i("连接成功，信息上传失败:" + body);
                }
            }
        };
        // The upload is skipped only when all three conditions hold: the record deserializes, its
        // update date is today, and its device number matches. An unreadable record, a different
        // day or a new device number all lead to the post.
        if (!localInfo.equals("")) {
            UserDateInfo userDateInfo = UserInfoCodec.deserialize(localInfo);
            if (userDateInfo != null) {
                VPLogger.i("连接成功，userDateInfo=" + userDateInfo.toString());
                if (userDateInfo.getUpdateDate().equals(DateUtil.getCurrentDate())) {
                    VPLogger.i("连接成功，上传日期是今天");
                    if (userDateInfo.getDeviceNubmer() == deviceNumber) {
                        VPLogger.i("连接成功，设备号与上次一致");
                        return;
                    }
                }
            }
        }
        postUserInfo(pwdData, mac, extraParams, iUpdateSdkResponse);
    }
}
