/*
 * success tells whether the exchange worked; style carries the style as an int.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;

/**
 * 屏幕样式的读取与设置结果
 */
public interface IScreenStyleListener extends IListener {
    void onScreenStyleDataChange(boolean success, int style);
}
