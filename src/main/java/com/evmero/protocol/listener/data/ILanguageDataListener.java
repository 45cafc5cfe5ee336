/*
 * Reports success together with the ELanguage value the result refers to.
 */
package com.evmero.protocol.listener.data;

import com.evmero.protocol.listener.base.IListener;
import com.evmero.protocol.model.enums.ELanguage;

/**
 * 设置语言的结果
 */
public interface ILanguageDataListener extends IListener {
    void onLanguageDataChange(boolean success, ELanguage language);
}
