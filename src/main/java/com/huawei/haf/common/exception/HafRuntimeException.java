/*
 * Unchecked exception that carries only a reason message.
 */
package com.huawei.haf.common.exception;

/**
 * 运行时异常.
 */
public class HafRuntimeException extends RuntimeException {
    public static final long serialVersionUID = 1517649262032042140L;

    public HafRuntimeException(String reason) {
        super(reason);
    }
}
