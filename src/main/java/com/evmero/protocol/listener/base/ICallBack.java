/*
 * Two callbacks take String results to save; savefirstDay and disConnect take no arguments.
 */
package com.evmero.protocol.listener.base;

/**
 * 设备信息上传的结果处理
 */
public interface ICallBack {
    void saveAllInfo(String allInfo);

    void saveServerDay(String serverDay);

    void savefirstDay();

    void disConnect();
}
