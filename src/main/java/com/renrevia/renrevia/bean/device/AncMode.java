package com.renrevia.renrevia.bean.device;

/**
 * One row of the ANC mode list; mode is one of RenreViaConstants.ANC_MODE_*.
 */
public class AncMode {

    private final String title;
    private final int mode;
    private boolean isSelected;

    public AncMode(String title, int mode) {
        this.title = title;
        this.mode = mode;
    }

    public String getTitle() {
        return title;
    }

    public int getMode() {
        return mode;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
