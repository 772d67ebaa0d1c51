package com.syvotec.woreply.util;

import com.brirodor.base.AccessChecker;
import com.brirodor.base.BaseSubActivity;

public class AccessCheckerImpl implements AccessChecker {
    private static AccessCheckerImpl instance;

    public static AccessCheckerImpl getInstance() {
        if (instance == null) {
            instance = new AccessCheckerImpl();
        }
        return instance;
    }

    private AccessCheckerImpl() {
    }

    @Override
    public boolean hasValidLicense(BaseSubActivity activity) {
        return LicenseManager.isLicenseValid(activity);
    }

    // valid permanently
    @Override
    public boolean hasLifetimeLicense(BaseSubActivity activity) {
        return LicenseManager.isLifetimeLicense(activity);
    }

}
