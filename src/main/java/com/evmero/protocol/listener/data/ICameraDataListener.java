package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;

/**
 * 拍照：1 已进入、2 已退出拍照模式，3 手表要求拍照，0 设备拒绝
 */
public interface ICameraDataListener extends IListener {
    void onCameraDataChange(int state);
}
