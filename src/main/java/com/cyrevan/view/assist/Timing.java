package com.cyrevan.view.assist;

/**
 * 计时相关参数。
 */
public final class Timing {
    public final long getTimestamp() {
        return this.timestamp;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final int getCount() {
        return this.count;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    private long timestamp = 0L;
    private int count = 0;
}
