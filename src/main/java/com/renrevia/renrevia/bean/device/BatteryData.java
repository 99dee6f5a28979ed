/*
 * Mutable holder for left, right and box battery levels plus a flag; the setters store values as
 * given, with no clamping or range check.
 */
package com.renrevia.renrevia.bean.device;

/**
 * Battery levels read from the earphone: 0-100, or 255 (and anything at or below 0) for no reading.
 */
public class BatteryData {

    /**
     * Each level starts at 0, which the class comment counts as no reading, until a setter stores
     * a level.
     */
    private int leftBattery;
    private int rightBattery;
    private int boxBattery;
    private boolean showBoxBattery;

    public int getLeftBattery() {
        return leftBattery;
    }

    public void setLeftBattery(int leftBattery) {
        this.leftBattery = leftBattery;
    }

    public int getRightBattery() {
        return rightBattery;
    }

    public void setRightBattery(int rightBattery) {
        this.rightBattery = rightBattery;
    }

    public int getBoxBattery() {
        return boxBattery;
    }

    public void setBoxBattery(int boxBattery) {
        this.boxBattery = boxBattery;
    }

    public void setShowBoxBattery(boolean showBoxBattery) {
        this.showBoxBattery = showBoxBattery;
    }
}
