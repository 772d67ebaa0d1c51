package com.syvotec.woreply.ui.main.logs;

import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The views of one smsin_item row, kept in the row's tag. SmsFlowAdapter fills it when it inflates
 * a row; MessageStatusView reads the state views of the same holder.
 */
public class LogItemHolder {
    public View itemView;
    public RelativeLayout inLayout;
    public RelativeLayout outLayout;
    public RelativeLayout numbersLayout;
    public RelativeLayout checkboxLayout;
    public RelativeLayout tagsLayout;
    public FrameLayout tagsFrame;
    public TextView fromView;
    public TextView inBodyView;
    public TextView inTimeView;
    public TextView outTimeView;
    public TextView outBodyView;
    public TextView outToView;
    public TextView forwardedView;
    public TextView forwardedWxView;
    public TextView stateView;
    public TextView debugLabel;
    public TextView emailForwardedView;
    public TextView wzbotForwardedView;
    public TextView autoRepliedView;
    public CheckBox checkBox;
    public ImageView favedView;
}
