/*
 * Supplies React Native with this package's native parts. createNativeModules builds a new
 * MyIntentModule bound to the given context on each call, and createViewManagers returns an
 * RNVodPlayer, whose name JS uses as a native view.
 */
package com.solrazo.gyhapp.cc;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.List;

/**
 * Registers MyIntentModule as the only native module and RNVodPlayer as the only view.
 */
public class MyReactPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Arrays.<NativeModule>asList(
      new MyIntentModule(reactContext)
    );
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Arrays.<ViewManager>asList(new RNVodPlayer());
  }
}
