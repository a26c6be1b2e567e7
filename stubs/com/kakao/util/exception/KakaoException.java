// Stand-in for the Kakao SDK's com.kakao.util.exception.KakaoException: a Kakao failure and its kind.
package com.kakao.util.exception;

public class KakaoException extends RuntimeException {

    public enum ErrorType {
        CANCELED_OPERATION,
        MISS_CONFIGURATION,
        ILLEGAL_ARGUMENT,
        AUTHORIZATION_FAILED
    }

    private final ErrorType errorType;

    public KakaoException(ErrorType errorType, String message) {
        super(message);
        this.errorType = errorType;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    @Override
    public String toString() {
        return "KakaoException{errorType=" + errorType + ", message=" + getMessage() + "}";
    }
}
