package com.syvotec.wozhuan3.common.lists;

/**
 * Encodes the payloads exchanged with the server under a key named after the exchange ("login",
 * "regAutoReply", ...). Each character is XOR-ed with the key's characters in turn, so the same
 * call with the same key turns the encoded text back.
 */
public class LoginEncoder {
    public static String crypt(String text, String key) {
        if (text == null) {
            return null;
        }
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= key.charAt(i % key.length());
        }
        return new String(chars);
    }
}
