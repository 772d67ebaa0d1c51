package com.syvotec.woreply.domain;

/**
 * Something that arrives from a number and may be auto-replied to: an SMS or a call.
 */
public interface IncomingObject {
    String getKey();

    long getOccurTime();

    String getSourceNumber();
}
