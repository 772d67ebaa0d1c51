/*
 * Two callbacks: onSuccess receives a string result, onError receives an exception.
 */
package com.syvotec.woreply.util;

public interface ResultCallback {
  public void onSuccess(String result);

  public void onError(Exception err);
}
