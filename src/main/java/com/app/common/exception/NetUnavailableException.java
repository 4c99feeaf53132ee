/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.app.common.exception;

public class NetUnavailableException extends RuntimeException {

    public NetUnavailableException(String detailMessage) {
        super(detailMessage);
    }

}
