package com.syvotec.woreply.ui.main;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.brirodor.base.BaseActivity;
import com.syvotec.woreplyen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: the tabs (HomeFragment, SecondFragment, ThirdFragment, SMSInFragment,
 * VipFragment, ForwarderFragment) over a ViewPager, and the options menu whose items the tabs
 * handle by id (SMSInFragment: 1, 2, 5-10, 12, 15-17). A tab or a menu item joins with one line
 * in onCreate once its class is in the build.
 */
public class MainActivity extends BaseActivity {

    private final List<Fragment> tabs = new ArrayList<>();
    private final List<Integer> tabTitles = new ArrayList<>();
    private final List<int[]> menuItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Tabs join here in this order, one line each, e.g. addTab(R.string.tab_rules, HomeFragment.newInstance());
        // then tab_reply SecondFragment, tab_funcs ThirdFragment, tab_messages SMSInFragment,
        // tab_vip VipFragment, tab_forwarder ForwarderFragment.
        // Menu items (SMSInFragment's ids) join with it and their screen, e.g. addMenuItem(2, R.string.menu_refresh);
        // 1 menu_select, 5 menu_feedback, 6 menu_check_update, 7 menu_about, 8 menu_quick_settings,
        // 9 menu_register, 10 menu_login, 12 menu_fwd_rules, 15 menu_setup_wizard, 16 menu_rate, 17 menu_guide.

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return tabs.get(position);
            }

            @Override
            public int getCount() {
                return tabs.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(tabTitles.get(position));
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
    }

    private void addTab(int title, Fragment fragment) {
        tabTitles.add(title);
        tabs.add(fragment);
    }

    private void addMenuItem(int id, int title) {
        menuItems.add(new int[]{id, title});
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int[] item : menuItems) {
            menu.add(Menu.NONE, item[0], Menu.NONE, item[1]);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The tab fragments don't add the menu themselves (no setHasOptionsMenu), so its items are
     * handed to them here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }
}
