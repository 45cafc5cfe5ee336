package com.evmero.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import backend.BackendServer;
import backend.Store;

import com.evmero.protocol.model.datas.FunctionDeviceSupportData;
import com.evmero.protocol.model.datas.FunctionSocailMsgData;
import com.evmero.protocol.model.datas.PwdData;
import com.evmero.protocol.model.datas.UserDateInfo;
import com.evmero.protocol.model.enums.EFunctionStatus;
import com.evmero.protocol.model.enums.EPwdStatus;
import com.evmero.protocol.model.enums.ESocailMsg;
import com.evmero.protocol.model.settings.CustomSetting;
import com.evmero.protocol.model.settings.DeviceTimeSetting;
import com.evmero.protocol.net.HttpClient;
import com.evmero.protocol.shareprence.VpSpGetUtil;
import com.evmero.protocol.shareprence.VpSpSaveUtil;
import com.google.gson.Gson;
import com.inuker.bluetooth.library.BluetoothClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;


/**
 * Change the password; confirm it, with what the watch reports after it and the device-info upload, which this
 * machine's licence server (the backend stand-in's) refuses, so the SDK disconnects the watch.
 */
public class PasswordTest extends WatchSession {

    @Test
    public void modifyThenConfirmReportsAndTheRefusedLicenceDisconnects() throws Exception {
        manager.modifyDevicePwd(W, got::add, "5678");
        assertSent(0xA1, 1, 0, '5', '6', '7', '8');
        watch(0xA1, 1, 1, '5', '6', '7', '8');
        PwdData changed = (PwdData) last();
        assertEquals(EPwdStatus.SETTING_SUCCESS, changed.getmStatus());
        assertEquals("5678", changed.getPassword());

        // the address the app hands the SDK: the backend stand-in on this machine
        BackendServer backend = new BackendServer(new Store());
        HttpClient.setBaseUrl(backend.start(0));
        Context context = RuntimeEnvironment.getApplication();
        VpSpGetUtil prefs = VpSpGetUtil.getVpSpVariInstance(context);
        manager.confirmDevicePwd(W, got::add, got::add, got::add, (ok, setting) -> got.add(setting), "1234", true,
                new DeviceTimeSetting(2024, 5, 6, 7, 8, 9));
        assertSent(0xA0, 1, 0, '1', '2', '3', '4', 1, 1, 24, 5, 6, 7, 8, 9);

        // a reply without the firmware version: nothing is uploaded yet
        watch(0xA0, 1, 2, 323 & 0xFF, 323 >> 8);
        PwdData pwd = (PwdData) last();
        assertEquals(EPwdStatus.CHECK_AND_TIME_SUCCESS, pwd.getmStatus());
        assertEquals(323, pwd.getDeviceNumber());
        assertEquals("323", prefs.getDeviceNumber());

        // Functions: camera (bit 7) and multi-sport (bit 20); weather protocol 2, music protocol 1.
        watch(0xA3, 0, 0, 0x80, 0, 0x10, 0, 2, 1, 3);
        FunctionDeviceSupportData functions = (FunctionDeviceSupportData) last();
        assertEquals(EFunctionStatus.SUPPORT, functions.getMultSportModel());
        assertEquals(EFunctionStatus.UNSUPPORT, functions.getStatus(VpSpSaveUtil.SUPPORT_FIND_DEVICE));
        assertTrue(prefs.isSupportCamera());
        assertFalse(prefs.isSupportFindDevice());
        assertEquals(2, prefs.getWeatherType());
        assertEquals(3, prefs.getOriginProtocolVersion());

        watch(0xA2, 2, 1, 0b101);
        FunctionSocailMsgData social = (FunctionSocailMsgData) last();
        assertTrue(social.isOpen(ESocailMsg.PHONE) && social.isOpen(ESocailMsg.WECHAT));
        assertFalse(social.isOpen(ESocailMsg.SMS));

        watch(0xA4, 2, 1, 1, 0, 1, 0);
        CustomSetting custom = (CustomSetting) last();
        assertTrue(custom.isMetric() && custom.isAutoHeartDetect());
        assertFalse(custom.is24Hour() || custom.isAutoBpDetect());

        // with its firmware version the SDK uploads the watch's details; the licence server's refusal is kept and
        // the watch disconnected
        watch(0xA0, 1, 2, 323 & 0xFF, 323 >> 8, 1, 2, 3, 1, 2, 3, 4, '1', '2', '3', '4');
        assertEquals("01.02.03", ((PwdData) last()).getDeviceVersion());
        for (int i = 0; i < 200 && (prefs.getUpdateInfo("323").isEmpty() || radio.getConnectStatus(MAC) != BluetoothClient.STATUS_DISCONNECTED); i++) {
            Thread.sleep(50);
        }
        assertTrue(backend.getRequests().contains("POST /System/AddSDKUserInfo"));
        assertEquals("0", new Gson().fromJson(prefs.getUpdateInfo("323"), UserDateInfo.class).getBasicType());
        assertEquals(BluetoothClient.STATUS_DISCONNECTED, radio.getConnectStatus(MAC));
    }
}
