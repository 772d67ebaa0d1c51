package com.brirodor.base;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

/**
 * Base of the sub-screens. A subclass sets its content view before super.onCreate; this class then
 * makes the layout's Toolbar the action bar with an Up arrow, asks for the screen's permissions and,
 * where the screen asks for it, lets its AccessChecker decide whether the screen may open.
 */
public abstract class BaseSubActivity extends BaseActivity {

    /**
     * Id of the Toolbar in the subclass's layout.
     */
    protected abstract int getToolbarId();

    /**
     * The checker that guards this screen; null for none.
     */
    protected AccessChecker getAccessChecker() {
        return null;
    }

    /**
     * Whether entry goes through getAccessChecker().
     */
    protected boolean isAccessCheckRequired() {
        return true;
    }

    /**
     * Whether a refused entry tells the user why.
     */
    protected boolean shouldPromptAccess() {
        return true;
    }

    /**
     * Whether the screen shows its options menu.
     */
    protected boolean hasOptionsMenu() {
        return true;
    }

    /**
     * Whether the toolbar shows the Up arrow.
     */
    protected boolean showsHomeButton() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = (Toolbar) findViewById(getToolbarId());
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null && showsHomeButton()) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
        AccessChecker checker = getAccessChecker();
        if (isAccessCheckRequired() && checker != null && !checker.hasValidLicense(this)) {
            if (shouldPromptAccess()) {
                Toast.makeText(this, AppResourceIds.StringIds.not_vip_yet, Toast.LENGTH_LONG).show();
            }
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return hasOptionsMenu() && super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
