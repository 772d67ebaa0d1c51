/*
 * An activity with no members beyond returning null as its required permissions.
 */
package com.syvotec.woreply.ui.misc;

import com.brirodor.base.BaseActivity;

public class EditAdvanceSettings extends BaseActivity {
    @Override
    protected String[] getRequiredPermissions() {
        return null;
    }

}
