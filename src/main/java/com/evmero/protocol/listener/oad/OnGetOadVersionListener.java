/*
 * Reports a firmware file's version and how it compares, or an integer failure code.
 */
package com.evmero.protocol.listener.oad;

/**
 * 固件文件的版本：newer 表示比设备当前版本新；文件不可用时回调失败码（见 CheckOadVersion）
 */
public interface OnGetOadVersionListener {
    void onGetOadVersion(String version, boolean newer);

    void onGetOadVersionFail(int code);
}
