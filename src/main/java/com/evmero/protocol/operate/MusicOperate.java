/*
 * Builds one music-status frame from a MusicData and writes it to the watch, carrying the play
 * state, the volume and the track title as UTF-8 bytes capped at 14.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.AbstractBleOperate;
import com.evmero.protocol.ble.BleCommandNames;
import com.evmero.protocol.model.datas.MusicData;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

import java.nio.charset.StandardCharsets;

/**
 * 同步音乐信息。帧：{命令, 1, 0, 在播放, 音量, 曲名长度, 曲名 ≤14 字节（UTF-8）}。手表的控制事件走 CustomProtocolOperate。
 */
public class MusicOperate extends AbstractBleOperate {

    @Override
    public void syncMusicInfo(BluetoothClient mBluetoothClient, String mac, BleWriteResponse response, MusicData d) {
        byte[] name = d.getMusicName().getBytes(StandardCharsets.UTF_8);
        // The cap counts bytes, not characters: a title of 7 Chinese characters (21 UTF-8 bytes)
        // sends its first 14 bytes with a length byte of 14.
        int length = Math.min(14, name.length);
        byte[] frame = frame(BleCommandNames.MUSIC_OPRATE, SET, 0, d.isPlaying() ? 1 : 0, d.getVolume(), length);
        System.arraycopy(name, 0, frame, 6, length);
        send(frame, mBluetoothClient, mac, response);
    }
}
