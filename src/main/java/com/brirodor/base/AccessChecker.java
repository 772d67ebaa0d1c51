package com.brirodor.base;

/**
 * Decides whether a sub-screen that asks for it may be entered (BaseSubActivity.getAccessChecker).
 */
public interface AccessChecker {
    boolean hasValidLicense(BaseSubActivity activity);

    boolean hasLifetimeLicense(BaseSubActivity activity);
}
