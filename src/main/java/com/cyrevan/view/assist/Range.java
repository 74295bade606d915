package com.cyrevan.view.assist;

public final class Range {
    public final int getLevel() {
        return this.level;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    private final long getMaxValue() {
        return this.maxValue;
    }

    public final void setMaxValue(long maxValue) {
        this.maxValue = maxValue;
    }

    private final long getMinValue() {
        return this.minValue;
    }

    public final void setMinValue(long minValue) {
        this.minValue = minValue;
    }

    private final float getRatio() {
        return this.ratio;
    }

    public final void setRatio(float ratio) {
        this.ratio = ratio;
    }


    private int level;
    private long maxValue = 255L;
    private long minValue = 255L;

    private float ratio = 0.0F;
}
