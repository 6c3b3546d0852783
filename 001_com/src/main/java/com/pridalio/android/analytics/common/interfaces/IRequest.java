package com.pridalio.android.analytics.common.interfaces;

/**
 * A single HTTP request: request() sends it and returns the reply, close() releases it.
 */
public interface IRequest {

    String request() throws Exception;

    /**
     * HttpClient calls this in a finally block, so it runs whether request() returned or threw.
     */
    void close();
}
