package com.syvotec.woreply.domain;

/**
 * A target number in a pick list, with whether it is checked.
 */
public class NetNumber {
    private String number;
    private boolean checked;

    public NetNumber(String number, boolean checked) {
        this.number = number;
        this.checked = checked;
    }

    public String getNumber() {
        return number;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void toggleChecked() {
        checked = !checked;
    }
}
