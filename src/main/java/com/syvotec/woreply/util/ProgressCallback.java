/*
 * Adds onProgress, which takes a text hint, to ResultCallback's success and error callbacks.
 */
package com.syvotec.woreply.util;

public interface ProgressCallback extends ResultCallback {
  public void onProgress(String hint);
}
