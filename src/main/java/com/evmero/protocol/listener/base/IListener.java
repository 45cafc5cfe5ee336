package com.evmero.protocol.listener.base;

/**
 * 所有数据回调接口的父类型
 */
public interface IListener {
}
