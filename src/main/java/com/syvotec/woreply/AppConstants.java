package com.syvotec.woreply;

/**
 * Forward rule types (SmsUrls inherits them; the literal 3 is the any-number rule).
 */
public class AppConstants {
    public static final int typeNone = 0;   // by sender number
    public static final int typeOne = 1;    // by content
    public static final int typeTwo = 2;    // by number and content
}
