package com.syvotec.woreply.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.brirodor.base.BaseActivity;
import com.syvotec.woreply.ui.main.forwarder.ForwarderFragment;
import com.syvotec.woreply.ui.main.forwarder.ForwarderPresenter;
import com.syvotec.woreply.ui.main.funcs.ThirdFragment;
import com.syvotec.woreply.ui.main.logs.SMSInFragment;
import com.syvotec.woreply.ui.main.reply.SecondFragment;
import com.syvotec.woreply.ui.main.rules.HomeFragment;
import com.syvotec.woreply.ui.main.vip.VipFragment;
import com.syvotec.woreply.ui.misc.EditBackupRestoreSettingsActivity;
import com.syvotec.woreplyen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: the tabs over a ViewPager, and the options menu whose items SMSInFragment
 * handles by id.
 */
public class MainActivity extends BaseActivity {

    private final List<Fragment> tabs = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private SMSInFragment messages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        ForwarderFragment forwarder = (ForwarderFragment) addTab(new ForwarderFragment(), R.string.tab_forwarder);
        forwarder.setPresenter(new ForwarderPresenter(this, forwarder));
        messages = (SMSInFragment) addTab(new SMSInFragment(), R.string.tab_messages);
        addTab(HomeFragment.newInstance(), R.string.tab_rules);
        addTab(SecondFragment.newInstance(), R.string.tab_reply);
        addTab(ThirdFragment.newInstance(), R.string.tab_funcs);
        addTab(VipFragment.newInstance(), R.string.tab_vip);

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
                return titles.get(position);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
    }

    /** Adds the tab, or the one the FragmentManager restored for it (a re-created screen). */
    private Fragment addTab(Fragment fragment, int titleRes) {
        Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tabs.size());
        tabs.add(restored != null ? restored : fragment);
        titles.add(getString(titleRes));
        return tabs.get(tabs.size() - 1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 1, 0, R.string.menu_select);
        menu.add(0, 2, 0, R.string.menu_refresh);
        menu.add(0, 12, 0, R.string.menu_fwd_rules);
        menu.add(0, 8, 0, R.string.menu_quick_settings);
        menu.add(0, 15, 0, R.string.menu_setup_wizard);
        menu.add(0, 17, 0, R.string.menu_guide);
        menu.add(0, 9, 0, R.string.menu_register);
        menu.add(0, 10, 0, R.string.menu_login);
        menu.add(0, 5, 0, R.string.menu_feedback);
        menu.add(0, 6, 0, R.string.menu_check_update);
        menu.add(0, 3, 0, R.string.menu_backup_restore);
        menu.add(0, 16, 0, R.string.menu_rate);
        menu.add(0, 7, 0, R.string.menu_about);
        return true;
    }

    /** SMSInFragment adds no menu of its own; it handles the items by id. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 3) {
            startActivity(new Intent(this, EditBackupRestoreSettingsActivity.class));
        }
        messages.onOptionsItemSelected(item);
        return true;
    }
}
