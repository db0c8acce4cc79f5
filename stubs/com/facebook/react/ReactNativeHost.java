// Stand-in for React Native's ReactNativeHost: the app lists its packages here for the host.
package com.facebook.react;

import android.app.Application;

import java.util.List;

public abstract class ReactNativeHost {
  /**
   * Ignores the application, while React Native's host keeps it.
   */
  protected ReactNativeHost(Application application) {
  }

  public abstract List<ReactPackage> getPackages();
}
