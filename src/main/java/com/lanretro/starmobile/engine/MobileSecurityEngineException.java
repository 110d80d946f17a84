/*
 * Carries an engine failure as an unchecked exception with a numeric error code that is fixed at
 * construction, so callers branch on getErrorCode rather than on the message or cause; each
 * constructor pairs the code with a message, a cause or both.
 */
package com.lanretro.starmobile.engine;

/**
 * Signals an engine failure. The error code tells its kind: 1 file not found, 2 I/O error, 4 bad
 * definitions, 5 internal error.
 */
public class MobileSecurityEngineException extends RuntimeException {

    private final int errorCode;

    public MobileSecurityEngineException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public MobileSecurityEngineException(Throwable cause, int errorCode) {
        super(cause);
        this.errorCode = errorCode;
    }

    public MobileSecurityEngineException(String message, Throwable cause, int errorCode) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    /**
     * @return 1 file not found, 2 I/O error, 4 bad definitions or 5 internal error.
     */
    public final int getErrorCode() {
        return errorCode;
    }
}
