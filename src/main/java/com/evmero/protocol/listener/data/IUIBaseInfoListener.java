/*
 * Callback contract with two separate entry points: one delivers watch-face base info, the other
 * the boolean outcome of a custom-face setting.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.model.datas.UIBaseInfo;

/**
 * 表盘基本信息与自定义表盘设置结果
 */
public interface IUIBaseInfoListener extends IListener {
    void onBaseUiInfo(UIBaseInfo info);

    void onCustomUiSetting(boolean success);
}
