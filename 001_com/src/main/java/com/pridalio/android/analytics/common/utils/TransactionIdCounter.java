package com.pridalio.android.analytics.common.utils;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Hands out transaction ids that grow by one a call.
 */
public class TransactionIdCounter {

    static final TransactionIdCounter sInstance = new TransactionIdCounter();

    /**
     * Starts at 0, so the first id handed out is 1. incrementAndGet keeps ids distinct across
     * threads.
     */
    final AtomicLong mLastId = new AtomicLong(0);

    public static TransactionIdCounter getInstance() {
        return sInstance;
    }

    public long getTransactionId() {
        return mLastId.incrementAndGet();
    }
}
