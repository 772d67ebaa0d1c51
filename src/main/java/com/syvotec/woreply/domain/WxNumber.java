package com.syvotec.woreply.domain;

/**
 * A WeChat target in a pick list; the same as a NetNumber.
 */
public class WxNumber extends NetNumber {
    public WxNumber(String number, boolean checked) {
        super(number, checked);
    }
}
