package com.syvotec.woreply.ui.main.forwarder;

import com.brirodor.base.BaseView;

public interface ForwarderContract {
    interface ForwarderView extends BaseView {
    }

    interface ForwarderCallbacks {
        void onSwitchChanged(boolean isChecked);

        void start();

        void refresh();

        void resume();

        void stop();
    }
}
