/*
 * Holds a row's text view and checkbox; WxNumberAdapter stores it as the row tag so a row click
 * can reach the checkbox.
 */
package com.syvotec.woreply.ui.wx;

import android.widget.CheckBox;
import android.widget.TextView;

public class WxRowHolder {
    private CheckBox checkBox;
    private TextView textView;

    public WxRowHolder(TextView textView, CheckBox checkBox){
        this.checkBox=checkBox;
        this.textView=textView;
    }
    public CheckBox getCheckBox(){
        return checkBox;
    }
}
