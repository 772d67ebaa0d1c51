package com.syvotec.wozhuan3.common.domain;

/**
 * The licence as the server sends it (JSON).
 */
public class DefaultLicense implements ILicense {
    private int status;
    private int type;
    private long activateTime;
    private long validateDays;

    /**
     * The licence's key values as "type,status,activateTime,validateDays", reported to the server
     * at registration. No licence gives "".
     */
    public static String getLcKeyInfo(ILicense license) {
        if (license == null) {
            return "";
        }
        return license.getType() + "," + license.getStatus() + "," + license.getActivateTime() + ","
                + license.getValidateDays();
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public long getActivateTime() {
        return activateTime;
    }

    @Override
    public long getValidateDays() {
        return validateDays;
    }
}
