package com.pridalio.android.analytics.common.results.exceptions;

/**
 * A failed analytics request, by the kind of failure.
 */
public class NEAFlatException extends Exception {

    public enum NEExceptionType {
        UNSUPPORTEDENCODING_EXCEPTION,
        CLIENT_PROTOCOL_EXCEPTION,
        SOCKET_TIME_OUT_EXCEPTION
    }

    final NEExceptionType mType;

    public NEAFlatException(NEExceptionType type) {
        // The message is the type's name, so getMessage() reads, for example,
        // "SOCKET_TIME_OUT_EXCEPTION".
        super(type.name());
        mType = type;
    }

    public NEExceptionType getType() {
        return mType;
    }
}
