/*
 * Single callback carrying the server's result code and the response body text.
 */
package com.evmero.protocol.listener.base;

/**
 * 服务器对设备信息上传的回复
 */
public interface IUpdateSdkResponse {
    void response(int code, String body);
}
