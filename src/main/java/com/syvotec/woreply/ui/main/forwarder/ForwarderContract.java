/*
 * Declares the forwarder screen's view type and the callbacks it raises: a switch change carrying
 * its checked state, and four actions without arguments.
 */
package com.syvotec.woreply.ui.main.forwarder;

import com.brirodor.base.BaseView;

public interface ForwarderContract {
    interface ForwarderView extends BaseView {
    }

    interface ForwarderCallbacks {
        void onFwdSwitchChanged(boolean isChecked);

        void onActivateNow();

        void onFwdAdvance();

        void onFwdWeb();

        void onFwdMail();
    }
}
