/*
 * Plays the watch against the manager, first for a watch-face transfer and then for
 * firmware-update checks. Each step makes a manager call and checks the single frame it wrote with
 * assertSent. Where the protocol answers, the test injects the watch's reply with watch. Listener
 * callbacks append strings to got, and each test ends by comparing got with the whole expected
 * sequence, so the order of replies is part of what is checked.
 */
package com.evmero.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evmero.protocol.ble.BleGattConstants;
import com.evmero.protocol.listener.data.IUIBaseInfoListener;
import com.evmero.protocol.listener.oad.OnFindOadDeviceListener;
import com.evmero.protocol.listener.oad.OnGetOadVersionListener;
import com.evmero.protocol.listener.oad.OnUpdateCheckListener;
import com.evmero.protocol.model.datas.UIBaseInfo;
import com.evmero.protocol.model.datas.UICustomSetData;
import com.evmero.protocol.model.datas.UIDataG15Img;
import com.evmero.protocol.model.datas.UIDataServer;
import com.evmero.protocol.model.enums.EUIFromType;
import com.evmero.protocol.model.settings.OadSetting;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.search.SearchResult;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.UUID;

/** Watch-face transfer (UI info, modes, erase, blocks, CRC, custom UI) and firmware update (OAD version, check, find). */
public class UiOadTest extends DataSession {
    /** CRC-16/CCITT-FALSE of "123456789" is 0x29B1. */
    static final byte[] DATA = "123456789".getBytes(StandardCharsets.US_ASCII);
    /**
     * The advertised service of the device the firmware search is expected to report; a result
     * advertising only SERVICE_UUID is passed over.
     */
    static final UUID NORDIC_DFU = UUID.fromString("0000fe59-0000-1000-8000-00805f9b34fb");

    /**
     * One listener serves both the UI info read and the custom-UI reply; the CRC is printed in
     * unpadded hex, so 0x1234 logs as "crc 1234".
     */
    IUIBaseInfoListener baseInfo() {
        return new IUIBaseInfoListener() {
            public void onBaseUiInfo(UIBaseInfo i) {
                got.add("info " + i.getFromType() + " " + i.getWidth() + "x" + i.getHeight() + " max " + i.getMaxSize() + " crc " + Integer.toHexString(i.getCrc()));
            }
            public void onCustomUiSetting(boolean success) { got.add("custom " + success); }
        };
    }

    @Test
    public void watchFaceTransfer() throws Exception {
        manager.readWatchUiInfo(W, EUIFromType.SERVER, baseInfo());
        assertSent(0xC7, 2, 1);
        // Reply fields are little-endian: F0 00 is width 240, 18 01 is height 280, 00 00 01 00 is
        // max size 65536 and 34 12 is CRC 0x1234, which gives the first expected entry.
        watch(0xC7, 2, 1, 0xF0, 0, 0x18, 1, 0, 0, 1, 0, 0x34, 0x12);
        manager.makeDeviceIntoUpdateModeServer(W, new UIDataServer(7, DATA), (op, ok) -> got.add("op " + op + " " + ok));
        // The length 9 goes out as four little-endian bytes and the CRC as B1 29, and the trailing
        // 7 is the number given to UIDataServer; the G15 image request below has 5 where this
        // frame has its third 1, and has no trailing number.
        assertSent(0xC7, 1, 1, 1, 9, 0, 0, 0, 0xB1, 0x29, 7);
        // A final 1 reports success ("op 1 true") and a final 0 failure; the clear and CRC-check
        // replies reach this same listener as ops 4 and 2.
        watch(0xC7, 1, 1, 1);
        manager.startClearUi(W, 1, 0x10000);
        // 0x10000 is sent as the three little-endian bytes 00 00 01.
        assertSent(0xC7, 1, 4, 1, 0, 0, 1);
        watch(0xC7, 1, 4, 1);
        manager.startUiUpdate(W, true);
        assertSent(0xC7, 1, 3, 1);
        manager.sendUiData(W, DATA);
        // The image bytes skip the frame format: the last write must be raw DATA, sent without
        // response on UI_WRITE_NO_RSP_UUID, and sent() also requires it to be the only write since
        // the previous check.
        BluetoothClient.Write block = radio.getWrites().get(radio.getWrites().size() - 1);
        assertTrue(block.noRsp && block.character.equals(BleGattConstants.UI_WRITE_NO_RSP_UUID));
        assertArrayEquals(DATA, sent());
        manager.endUiUpdate(W);
        assertSent(0xC7, 1, 5);
        manager.checkUiCrc(W, 0x29B1);
        assertSent(0xC7, 1, 2, 0xB1, 0x29);
        watch(0xC7, 1, 2, 0);
        // No reply is delivered for this request and nothing is expected in got, so its listener
        // can stay empty.
        manager.makeDeviceIntoUpdateModeG15ImgProfile(W, new UIDataG15Img(DATA), (op, ok) -> { });
        assertSent(0xC7, 1, 1, 5, 9, 0, 0, 0, 0xB1, 0x29);
        manager.setCustomWacthUi(W, new UICustomSetData(1, 2, 3, 0xFF8000), baseInfo());
        // The colour 0xFF8000 appears as FF 80; its low zero byte can't be told apart from the
        // frame's zero padding.
        assertSent(0xC7, 3, 1, 2, 3, 0xFF, 0x80);
        watch(0xC7, 3, 1);
        assertEquals(Arrays.asList("info SERVER 240x280 max 65536 crc 1234", "op 1 true", "op 4 true", "op 2 false", "custom true"), got);
    }

    /** A firmware file: device number, version a.b.c, then the image with its length and CRC. */
    static String firmware(String name, int device, int a, int b, int c, boolean intact) throws Exception {
        // Header layout: the device number as two little-endian bytes (323 gives 43 01), the
        // version bytes a, b and c, the image length as four little-endian bytes, then the CRC as
        // B1 29, or as B1 00 when not intact, so that it no longer matches DATA.
        byte[] head = {(byte) device, (byte) (device >> 8), (byte) a, (byte) b, (byte) c, (byte) DATA.length, 0, 0, 0, (byte) 0xB1, (byte) (intact ? 0x29 : 0)};
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(head);
            out.write(DATA);
        }
        // Only the name is returned, and check hands it on as is, so the manager has to find the
        // file by that name.
        return name;
    }

    void check(String file, int device) {
        // The file's version is judged against 01.02.00: 1.2.3 passes and 1.1.9 fails.
        manager.checkVersionAndFile(new OadSetting(MAC, device, "01.02.00", file), new OnUpdateCheckListener() {
            public void onCheckSuccess(String version) { got.add("ok " + version); }
            public void onCheckFail(int code) { got.add("fail " + code); }
        });
    }

    @Test
    public void firmwareUpdate() throws Exception {
        manager.enterOad(W);
        assertSent(0xAF, 3);
        // The version bytes 1, 2 and 3 are reported zero padded, as "01.02.03".
        check(firmware("fw.bin", 323, 1, 2, 3, true), 323);
        manager.getOadVersion(new OadSetting(MAC, 323, "01.02.00", "fw.bin"), new OnGetOadVersionListener() {
            public void onGetOadVersion(String version, boolean newer) { got.add("version " + version + " " + newer); }
            public void onGetOadVersionFail(int code) { got.add("version fail " + code); }
        });
        OnFindOadDeviceListener find = new OnFindOadDeviceListener() {
            public void findOadModelDevice(SearchResult d) { got.add("found " + d.getAddress()); }
            public void notFindOadModelDevice() { got.add("not found"); }
        };
        manager.findOadModelDevice(new OadSetting(MAC, 323, "01.02.00", "fw.bin"), find);
        // This first result is the connected watch at MAC, advertising only SERVICE_UUID, and it
        // is not reported; the second one, at another address and advertising NORDIC_DFU, is.
        radio.deliverSearchResult(new SearchResult(MAC, "watch", -50, ScanConnectTest.advertising(BleGattConstants.SERVICE_UUID)));
        radio.deliverSearchResult(new SearchResult("C4:7C:8D:6A:01:03", "DfuTarg", -50, ScanConnectTest.advertising(NORDIC_DFU)));
        ScanConnectTest.idle();
        assertEquals(Arrays.asList("ok 01.02.03", "version 01.02.03 true", "found C4:7C:8D:6A:01:03"), got);
    }

    @Test
    public void firmwareChecksRefuseMissingBrokenForeignOrOldFilesAndScansEnd() throws Exception {
        // The failure codes come in this order: 1 for a missing file, 2 for the CRC mismatch, 3
        // when the file's device number 323 differs from the requested 999, and 4 when 1.1.9 is
        // not above 01.02.00.
        check("none.bin", 323);
        check(firmware("broken.bin", 323, 1, 2, 3, false), 323);
        check(firmware("fw.bin", 323, 1, 2, 3, true), 999);
        check(firmware("old.bin", 323, 1, 1, 9, true), 323);
        manager.findOadModelDevice(new OadSetting(MAC, 323, "01.02.00", "fw.bin"), new OnFindOadDeviceListener() {
            public void findOadModelDevice(SearchResult d) { got.add("found " + d.getAddress()); }
            public void notFindOadModelDevice() { got.add("not found"); }
        });
        // This result differs from the one found in firmwareUpdate only in its address, yet it is
        // not reported; after ten seconds of looper time the search ends with
        // notFindOadModelDevice.
        radio.deliverSearchResult(new SearchResult("C4:7C:8D:6A:01:09", "DfuTarg", -50, ScanConnectTest.advertising(NORDIC_DFU)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(Arrays.asList("fail 1", "fail 2", "fail 3", "fail 4", "not found"), got);
    }
}
