/*
 * Scan outcome contract: one callback carries the device found by the search, the other signals
 * that none was found.
 */
package com.evmero.protocol.listener.oad;

import com.inuker.bluetooth.library.search.SearchResult;

/**
 * 查找处于OAD（固件升级）模式的设备：找到时给出该设备，扫描结束仍未找到时回调notFind
 */
public interface OnFindOadDeviceListener {
    void findOadModelDevice(SearchResult device);

    void notFindOadModelDevice();
}
