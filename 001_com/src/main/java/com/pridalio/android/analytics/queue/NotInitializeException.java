package com.pridalio.android.analytics.queue;

/**
 * RequestQueueManager 가 초기화 되지 않았을때 발생될 애러
 */
public class NotInitializeException extends Exception {
}
