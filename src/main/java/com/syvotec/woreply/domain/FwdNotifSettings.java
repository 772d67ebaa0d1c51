package com.syvotec.woreply.domain;

import java.util.List;

/**
 * The notification-forwarding settings (NotifSettingsStore; backed up as JSON): the switch, the
 * apps whose notifications are forwarded (package names) and the targets.
 */
public class FwdNotifSettings {
    private boolean switchOn;
    private List<String> packageNames;
    private IncludeTargetsBean targets;

    public boolean isSwitchOn() {
        return switchOn;
    }

    public void setSwitchOn(boolean switchOn) {
        this.switchOn = switchOn;
    }

    public List<String> getPackageNames() {
        return packageNames;
    }

    public void setPackageNames(List<String> packageNames) {
        this.packageNames = packageNames;
    }

    public IncludeTargetsBean getTargets() {
        return targets;
    }

    public void setTargets(IncludeTargetsBean targets) {
        this.targets = targets;
    }
}
