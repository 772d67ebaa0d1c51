package com.syvotec.wozhuan3.common.domain;

/**
 * A licence issued by the server. Status 6 is activated; type 3 runs validateDays days from
 * activateTime (ms), type 4 has no end.
 */
public interface ILicense {
    int getStatus();

    int getType();

    long getActivateTime();

    long getValidateDays();
}
