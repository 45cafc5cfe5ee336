package com.evmero.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evmero.protocol.model.datas.FunctionDeviceSupportData;
import com.evmero.protocol.model.datas.FunctionSocailMsgData;
import com.evmero.protocol.model.datas.PwdData;
import com.evmero.protocol.model.enums.EFunctionStatus;
import com.evmero.protocol.model.enums.EPwdStatus;
import com.evmero.protocol.model.enums.ESocailMsg;
import com.evmero.protocol.model.settings.CustomSetting;
import com.evmero.protocol.model.settings.DeviceTimeSetting;
import com.evmero.protocol.net.HttpClient;
import com.evmero.protocol.shareprence.VpSpGetUtil;
import com.evmero.protocol.shareprence.VpSpSaveUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** W2: confirm the password, with what the watch reports after it and the device-info upload; then change the password. */
public class PasswordTest extends WatchSession {

    @Test
    public void confirmReportsAndUploadThenModify() throws Exception {
        // The backend the SDK uploads to (HttpClient's setting): it keeps the upload and grants the basic functions.
        BlockingQueue<String> uploads = new LinkedBlockingQueue<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/System/AddSDKUserInfo", exchange -> {
            uploads.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = "{\"expire\":\"2099-12-31\",\"basicType\":\"1\",\"oxygenType\":\"1\",\"hrvType\":\"0\",\"femaleType\":\"1\",\"ecgDisearseType\":\"0\"}"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        HttpClient.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort());
        Context context = RuntimeEnvironment.getApplication();
        VpSpGetUtil prefs = VpSpGetUtil.getVpSpVariInstance(context);
        try {
            manager.confirmDevicePwd(W, got::add, got::add, got::add, (ok, setting) -> got.add(setting), "1234", true,
                    new DeviceTimeSetting(2024, 5, 6, 7, 8, 9));
            assertSent(0xA0, 1, 0, '1', '2', '3', '4', 1, 1, 24, 5, 6, 7, 8, 9);

            watch(0xA0, 1, 2, 323 & 0xFF, 323 >> 8, 1, 2, 3, 1, 2, 3, 4, '1', '2', '3', '4');
            PwdData pwd = (PwdData) last();
            assertEquals(EPwdStatus.CHECK_AND_TIME_SUCCESS, pwd.getmStatus());
            assertEquals(323, pwd.getDeviceNumber());
            assertEquals("01.02.03", pwd.getDeviceVersion());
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

            String upload = uploads.poll(10, TimeUnit.SECONDS);
            assertNotNull("device info uploaded", upload);
            assertTrue(upload, upload.contains("DeviceNumber=323") && upload.contains("DeviceTestVersion=01.02.03.04"));
            for (int i = 0; i < 100 && prefs.getUpdateInfo("323").isEmpty(); i++) {
                Thread.sleep(50);
            }
            assertFalse("server's grant kept", prefs.getUpdateInfo("323").isEmpty());
        } finally {
            server.stop(0);
        }

        manager.modifyDevicePwd(W, got::add, "5678");
        assertSent(0xA1, 1, 0, '5', '6', '7', '8');
        watch(0xA1, 1, 1, '5', '6', '7', '8');
        PwdData changed = (PwdData) last();
        assertEquals(EPwdStatus.SETTING_SUCCESS, changed.getmStatus());
        assertEquals("5678", changed.getPassword());
    }
}
