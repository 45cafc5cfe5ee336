/*
 * Checked exception carrying a message and, optionally, the cause that triggered it.
 */
package com.huawei.haf.common.exception;

/**
 * 受检异常，类似IOException.
 */
public class HafException extends Exception {
    public static final long serialVersionUID = 532712113716456762L;

    public HafException(String message) {
        super(message);
    }

    public HafException(String message, Throwable cause) {
        super(message, cause);
    }
}
