package com.syvotec.woreply.ui.main;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.brirodor.base.BaseActivity;
import com.syvotec.woreplyen.R;

/**
 * The main screen: the tabs (HomeFragment, SecondFragment, ThirdFragment, SMSInFragment,
 * VipFragment, ForwarderFragment) over a ViewPager, and the options menu whose items the tabs
 * handle by id (SMSInFragment: 1, 2, 5-10, 12, 15-17). No tab fragment and no menu screen is in
 * the build yet: the pager's adapter and the menu join with them.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
    }
}
