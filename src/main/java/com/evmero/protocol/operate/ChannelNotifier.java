/*
 * Subscribes to one notify characteristic under the main service for a single device and splits
 * its frames by type byte into two optional callbacks. Callbacks may be set before or after
 * startNotify, and frames that arrive while the matching callback is null are dropped.
 */
package com.evmero.protocol.operate;

import com.evmero.protocol.ble.BleGattConstants;
import com.evmero.protocol.listener.base.INotifyResponse;
import com.evmero.protocol.listener.data.IECGLightDataCallback;
import com.evmero.protocol.listener.data.ILightDataCallBack;
import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;

import java.util.UUID;

/**
 * 光信号通道（主服务下的一个通知特征）。第0字节为类型：
 * 1 血氧亮灯{1, 亮灯, 光信号(2)×n}，交给 ILightDataCallBack；2 心电波形{2, 个数, 采样(2)×个数}，原样交给 IECGLightDataCallback。
 */
public class ChannelNotifier {
    public static final UUID LIGHT_NOTIFY_UUID = UUID.fromString("6d790004-7a65-6e76-6f6c-69786d796e65");
    static final int LIGHT = 1, ECG = 2;
    private final BluetoothClient client;
    private final String mac;
    private ILightDataCallBack lightDataCallback;
    private IECGLightDataCallback ecgLightDataCallback;

    public ChannelNotifier(BluetoothClient client, String mac) {
        this.client = client;
        this.mac = mac;
    }

    public void startNotify(final INotifyResponse notifyResponse) {
        // Registration result codes reach notifyState unchanged, while data frames go to
        // onLightData.
        client.notify(mac, BleGattConstants.SERVICE_UUID, LIGHT_NOTIFY_UUID, new BleNotifyResponse() {
            @Override
            public void onNotify(UUID service, UUID character, byte[] value) {
                onLightData(value);
            }

            @Override
            public void onResponse(int code) {
                notifyResponse.notifyState(code);
            }
        });
    }

    public void stopNotify(final INotifyResponse notifyResponse) {
        client.unnotify(mac, BleGattConstants.SERVICE_UUID, LIGHT_NOTIFY_UUID, notifyResponse::notifyState);
    }

    public void setLightDataCallback(ILightDataCallBack lightDataCallback) {
        this.lightDataCallback = lightDataCallback;
    }

    public void setEcgLightDataCallback(IECGLightDataCallback ecgLightDataCallback) {
        this.ecgLightDataCallback = ecgLightDataCallback;
    }

    void onLightData(byte[] value) {
        // Frames shorter than two bytes have no type and flag, so they are dropped before either
        // branch.
        if (value.length < 2) {
            return;
        }
        if (value[0] == ECG && ecgLightDataCallback != null) {
            // The ECG frame is passed whole, including its type and count bytes, so the callback
            // has to skip them itself.
            ecgLightDataCallback.onEcgLightDataChange(value);
        } else if (value[0] == LIGHT && lightDataCallback != null) {
            // Samples start at byte 2 and the count rounds down, so a seven-byte frame yields (7 -
            // 2) / 2 = 2 samples and its last byte is ignored. Byte 1 equal to 1 means the light
            // is on.
            lightDataCallback.onLightDataChange(value[1] == 1, Frames.words(value, 2, (value.length - 2) / 2, false));
        }
    }
}
