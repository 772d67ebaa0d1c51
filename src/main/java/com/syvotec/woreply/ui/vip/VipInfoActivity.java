/*
 * Static screen that shows the activity_vip_info layout under the sub-activity toolbar, with no
 * logic of its own.
 */
package com.syvotec.woreply.ui.vip;

import android.os.Bundle;

import com.brirodor.base.BaseSubActivity;
import com.syvotec.woreplyen.R;

public class VipInfoActivity extends BaseSubActivity   {

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_vip_info);
        super.onCreate(savedInstanceState);

    }


}
