/*
 * A checked exception that carries an integer error code along with its message and cause.
 */
package cn.tellevel.qysdk.exception;

/**
 * SDK自定义异常，携带ExceptionHandler的错误码
 */
public class SdkException extends Exception {
    private final int errorCode;

    /**
     * The constructor is private, so businessException is the only way to build one, and every
     * instance has the code ERROR_BUSINESS.
     */
    private SdkException(String message, int errorCode, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    /**
     * 业务逻辑异常，错误码为ExceptionHandler.ERROR_BUSINESS
     */
    public static SdkException businessException(String message, Exception cause) {
        return new SdkException(message, ExceptionHandler.ERROR_BUSINESS, cause);
    }

    public int getErrorCode() {
        return errorCode;
    }
}
