/*
 * Sends watch-face transfer commands on the main channel and raw data blocks on the UI channel,
 * and routes replies to UI listeners by their subtype byte. Every transfer command goes through
 * oprate, which puts the OPRATE subtype before its arguments. The entry methods differ only in the
 * mode number and the two-byte extra value. Multi-byte values are passed low byte first, as
 * successive right shifts of the same number.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.AbstractBleOperate;
import com.evmero.protocol.ble.BleCommandNames;
import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.listener.data.IUIBaseInfoListener;
import com.evmero.protocol.listener.data.IUIOprateListener;
import com.evmero.protocol.model.datas.UIBaseInfo;
import com.evmero.protocol.model.datas.UICustomSetData;
import com.evmero.protocol.model.datas.UIDataAGPS;
import com.evmero.protocol.model.datas.UIDataCustom;
import com.evmero.protocol.model.datas.UIDataG15Img;
import com.evmero.protocol.model.datas.UIDataServer;
import com.evmero.protocol.model.enums.EUIFromType;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

/**
 * 表盘（UI）传输。主通道帧的子类型：1 传输操作，2 表盘信息，3 自定义表盘。
 * 传输操作{命令, 1, 操作, 参数...}，设备回{命令, 1, 操作, 结果(1成功)}：
 * 进入升级模式{.., 1, 模式, 数据长度(4), 数据CRC16(2), 附加(2)}，校验CRC{.., 2, CRC(2)}，开始升级{.., 3, 自动}，
 * 擦除{.., 4, 类型, 地址(4)}，发送结束{.., 5}；数据块原样经UI通道无应答写入。
 * 表盘信息{命令, 2, 来源}，回{命令, 2, 来源, 宽(2), 高(2), 最大字节数(4), 当前CRC(2)}。
 * 自定义表盘{命令, 3, 时间位置, 上方元素, 下方元素, R, G, B}，回{命令, 3, 结果(1成功)}。
 */
public class BigDataOperate extends AbstractBleOperate {
    public static final int ENTER = 1;
    public static final int VERIFY_CRC = 2;
    public static final int START = 3;
    public static final int ERASE = 4;
    public static final int END = 5;
    /** 升级模式 */
    static final int MODE_SERVER = 1, MODE_AGPS = 2, MODE_CUSTOM = 3, MODE_G15_QR = 4, MODE_G15_USER = 5, MODE_G15_MAIN1 = 6, MODE_G15_MAIN2 = 7;
    /**
     * Subtype bytes at index 1 that pick the frame kind in both requests and replies.
     */
    private static final int OPRATE = 1, BASE_INFO = 2, CUSTOM_UI = 3;

    private void oprate(BluetoothClient client, String mac, BleWriteResponse response, int... values) {
        // Builds {OPRATE, values...}; for example, END alone gives the body {OPRATE, END}.
        int[] body = new int[values.length + 1];
        body[0] = OPRATE;
        System.arraycopy(values, 0, body, 1, values.length);
        sendFrame(client, mac, response, BleCommandNames.FUNCTION_BIG_DATA_TARN, body);
    }

    private void enter(BluetoothClient client, String mac, BleWriteResponse response, int mode, byte[] data, int extra) {
        // The CRC16 covers the whole payload, and it and the length go out low byte first. A
        // 300-byte payload gives length arguments 300, 1, 0, 0, whose low bytes are 0x2C, 0x01, 0
        // and 0.
        int crc = Frames.crc16(data, 0, data.length);
        oprate(client, mac, response, ENTER, mode, data.length, data.length >> 8, data.length >> 16, data.length >> 24, crc, crc >> 8, extra, extra >> 8);
    }

    /**
     * 校验手表上表盘数据的CRC
     */
    @Override
    public void verifyCrc(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, int crc) {
        // The CRC goes out as two arguments, low byte first, then high.
        oprate(mBluetoothClient, mac, response, VERIFY_CRC, crc, crc >> 8);
    }

    @Override
    public void sendUiBlock(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, byte[] block) {
        // Blocks are written to the UI channel without response, so no reply is expected here for
        // each block.
        sendUiNoRsp(block, mBluetoothClient, mac, response);
    }

    @Override
    public void endUiBlockSend(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response) {
        oprate(mBluetoothClient, mac, response, END);
    }

    @Override
    public void startUiUpgrade(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, boolean autoMode) {
        oprate(mBluetoothClient, mac, response, START, autoMode ? 1 : 0);
    }

    @Override
    public void eraseUi(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, int index, long address) {
        // The long address is split into four bytes, low first; the int casts drop any bits above
        // 32.
        oprate(mBluetoothClient, mac, response, ERASE, index, (int) address, (int) (address >> 8), (int) (address >> 16), (int) (address >> 24));
    }

    @Override
    public void enterUiUpgradeServer(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, UIDataServer data) {
        // Server faces pass their id as the extra value.
        enter(mBluetoothClient, mac, response, MODE_SERVER, data.getData(), data.getId());
    }

    @Override
    public void enterUiUpgradeAgps(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, UIDataAGPS data, int case16k) {
        // AGPS passes case16k as the extra value.
        enter(mBluetoothClient, mac, response, MODE_AGPS, data.getData(), case16k);
    }

    @Override
    public void enterUiUpgradeCustom(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, UIDataCustom data) {
        // The custom face and all four G15 image modes send an extra value of 0.
        enter(mBluetoothClient, mac, response, MODE_CUSTOM, data.getData(), 0);
    }

    @Override
    public void enterUiUpgradeG15AppQr(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, UIDataG15Img data) {
        enter(mBluetoothClient, mac, response, MODE_G15_QR, data.getData(), 0);
    }

    @Override
    public void enterUiUpgradeG15UserInfo(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, UIDataG15Img data) {
        enter(mBluetoothClient, mac, response, MODE_G15_USER, data.getData(), 0);
    }

    @Override
    public void enterUiUpgradeG15Main1(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, UIDataG15Img data) {
        enter(mBluetoothClient, mac, response, MODE_G15_MAIN1, data.getData(), 0);
    }

    @Override
    public void enterUiUpgradeG15Main2(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, UIDataG15Img data) {
        enter(mBluetoothClient, mac, response, MODE_G15_MAIN2, data.getData(), 0);
    }

    @Override
    public void readUiInfo(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, EUIFromType from) {
        // The request carries the source code; its reply is parsed in the BASE_INFO branch below.
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.FUNCTION_BIG_DATA_TARN, BASE_INFO, from.getValue());
    }

    @Override
    public void setCustomUiElements(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, UICustomSetData d) {
        // color is read as 0xRRGGBB: for 0x336699 the arguments are 0x33, 0x3366 and 0x336699,
        // whose low bytes give red 0x33, green 0x66 and blue 0x99.
        int color = d.getColor();
        sendFrame(mBluetoothClient, mac, response, BleCommandNames.FUNCTION_BIG_DATA_TARN, CUSTOM_UI,
                d.getTimePosition(), d.getUpperElement(), d.getLowerElement(), color >> 16, color >> 8, color);
    }

    @Override
    public void processBytesWithListener(byte[] v, IListener listener) {
        // Each branch first checks the length its reads need: 4 for the operation and result, 13
        // for info through the two-byte CRC at offset 11, and 3 for the custom result. The info
        // and custom replies both go to an IUIBaseInfoListener.
        if (v.length >= 4 && v[1] == OPRATE && listener instanceof IUIOprateListener) {
            ((IUIOprateListener) listener).onUIOprate(u(v, 2), u(v, 3) == 1);
        } else if (v.length >= 13 && v[1] == BASE_INFO && listener instanceof IUIBaseInfoListener) {
            // Unknown source codes fall back to DEFAULT. After the loop, width, height, maximum
            // size and CRC are read from offsets 3, 5, 7 and 11.
            EUIFromType from = EUIFromType.DEFAULT;
            for (EUIFromType t : EUIFromType.values()) {
                if (t.getValue() == u(v, 2)) {
                    from = t;
                }
            }
            ((IUIBaseInfoListener) listener).onBaseUiInfo(new UIBaseInfo(from, Frames.u16(v, 3), Frames.u16(v, 5), Frames.u32(v, 7), Frames.u16(v, 11)));
        } else if (v.length >= 3 && v[1] == CUSTOM_UI && listener instanceof IUIBaseInfoListener) {
            ((IUIBaseInfoListener) listener).onCustomUiSetting(ok(v));
        }
    }
}
