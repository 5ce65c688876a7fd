package com.alibaba.wireless.security.framework.support;

/**
 * A reflection exception, encapsulator for all reflection errors
 *
 */
@SuppressWarnings("serial")
public final class ReflectException extends RuntimeException {

    public ReflectException() {
        super();
    }

    /**
     * Unchecked, so callers of Reflect need no throws clause.
     */
    public ReflectException(Throwable cause) {
        super(cause);
    }
}
