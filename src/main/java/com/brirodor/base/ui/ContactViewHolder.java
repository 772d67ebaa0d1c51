/*
 * Holds the name, phone and checkbox views of one contact row; ContactsAdapter attaches it as the
 * row tag, and only the checkbox is exposed.
 */
package com.brirodor.base.ui;

import android.widget.CheckBox;
import android.widget.TextView;

public class ContactViewHolder {
    private TextView nameView;
    private TextView phoneView;

    private CheckBox checkBox;

    public ContactViewHolder(TextView nameView, TextView phoneView, CheckBox checkBox) {
        this.checkBox = checkBox;
        this.nameView = nameView;
        this.phoneView = phoneView;
    }

    /**
     * @return the checkBox
     */
    public CheckBox getCheckBox() {
        return checkBox;
    }
}
