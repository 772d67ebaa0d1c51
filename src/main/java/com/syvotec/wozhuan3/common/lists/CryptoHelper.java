package com.syvotec.wozhuan3.common.lists;

import com.syvotec.woreply.util.Md5Util;

/**
 * Turns message data into the keys the stores are indexed by.
 */
public class CryptoHelper {
    private static final CryptoHelper instance = new CryptoHelper();

    public static CryptoHelper getInstance() {
        return instance;
    }

    /**
     * A fixed-length key for the text (its hex MD5): the same text always gives the same key, and
     * the key cannot be turned back into the text.
     */
    public String encrypt(String text) {
        return Md5Util.md5Hex(text);
    }
}
