package com.syvotec.woreply.domain;

import java.io.Serializable;

/**
 * A message of the SMS store, received (type 0) or sent (type 1).
 */
public interface ISMS extends Serializable {
    int getThreadId();

    String getMessageId();

    String getBody();

    int getType();

    long getOccurTime();

    String getFromAddress();

    String getToAddress();
}
