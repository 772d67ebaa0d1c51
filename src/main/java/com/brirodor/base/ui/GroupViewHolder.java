/*
 * Holds the name and checkbox views of one group row; ContactGroupAdapter attaches it as the row
 * tag, and only the checkbox is exposed.
 */
package com.brirodor.base.ui;

import android.widget.CheckBox;
import android.widget.TextView;

public class GroupViewHolder {

    private TextView nameView;
    
    private CheckBox checkBox;
    
    public GroupViewHolder(TextView nameView, CheckBox checkBox) {
        
        this.checkBox = checkBox;
        this.nameView = nameView;
    }

    /**
     * @return the checkBox
     */
    public CheckBox getCheckBox() {
        return checkBox;
    }
    
}
