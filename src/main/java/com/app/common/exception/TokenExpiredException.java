/*
 * Unchecked exception that BaseParser.parseStatus throws when a response status is "-1".
 */
package com.app.common.exception;

public class TokenExpiredException extends RuntimeException {

    public TokenExpiredException(String message) {
        super(message);
    }

}
