package com.valrera.android.xsbusi.service;

import android.os.SystemClock;

/**
 * The current time: the server's once an answer has synced it, else the device's.
 */
public class TimeService {
    private long serverTime;
    private long syncElapsed;

    public synchronized void syncServerTime(long timeStamp) {
        serverTime = timeStamp;
        syncElapsed = SystemClock.elapsedRealtime();
    }

    public synchronized long getCurrentTime() {
        if (serverTime <= 0) {
            return System.currentTimeMillis();
        }
        return serverTime + SystemClock.elapsedRealtime() - syncElapsed;
    }
}
