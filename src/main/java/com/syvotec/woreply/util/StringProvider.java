/*
 * Single-method source of a string, read through getValue.
 */
package com.syvotec.woreply.util;

public interface StringProvider {
    public String getValue();
}
