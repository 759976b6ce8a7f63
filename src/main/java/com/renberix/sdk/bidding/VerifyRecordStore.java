/*
 * Holds show records in one process-wide map keyed by load id; every access locks the same
 * instance, and a second put for a load id replaces the first.
 */
package com.renberix.sdk.bidding;

import java.util.HashMap;
import java.util.Map;

/**
 * 按 loadId 保存的展示校验记录
 */
class VerifyRecordStore {
    private static final VerifyRecordStore instance = new VerifyRecordStore();

    private final Map<String, ShowRecord> records = new HashMap<>();

    static VerifyRecordStore getInstance() {
        return instance;
    }

    synchronized void put(String loadId, ShowRecord record) {
        records.put(loadId, record);
    }

    synchronized ShowRecord get(String loadId) {
        return records.get(loadId);
    }

    synchronized void remove(String loadId) {
        records.remove(loadId);
    }
}
