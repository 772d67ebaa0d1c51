package com.brirodor.base;

/**
 * Marker for the view side of a screen's contract (see ForwarderContract.ForwarderView).
 */
public interface BaseView {
}
