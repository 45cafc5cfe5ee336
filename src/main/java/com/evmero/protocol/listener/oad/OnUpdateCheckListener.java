/*
 * Pre-upgrade check outcome: a version string on success, an integer code otherwise.
 */
package com.evmero.protocol.listener.oad;

/**
 * 升级前检查版本与文件：通过时给出文件版本，否则给出失败码（见 CheckOadVersion）
 */
public interface OnUpdateCheckListener {
    void onCheckSuccess(String version);

    void onCheckFail(int code);
}
