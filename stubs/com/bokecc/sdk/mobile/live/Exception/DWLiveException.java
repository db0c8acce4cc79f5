// Stand-in for the live SDK's DWLiveException: why a login was refused.
package com.bokecc.sdk.mobile.live.Exception;

public class DWLiveException extends Exception {
  public DWLiveException(String message) {
    super(message);
  }
}
