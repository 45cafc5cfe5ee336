package com.evmero.protocol.listener.base;

import com.inuker.bluetooth.library.connect.response.BleWriteResponse;

/**
 * 写入结果回调，code 为 0 表示写入成功
 */
public interface IBleWriteResponse extends BleWriteResponse {
}
