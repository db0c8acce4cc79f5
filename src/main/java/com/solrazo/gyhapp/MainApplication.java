/*
 * Sets up the app process: onCreate opens the shared store before any other code can use it, and
 * the React Native host, built once with this Application, hands the two native packages to the
 * JavaScript side whenever React Native asks for them.
 */
package com.solrazo.gyhapp;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.solrazo.gyhapp.cc.MyReactPackage;
import com.solrazo.gyhapp.cc.RNCloudClassLoginPackage;
import com.solrazo.gyhapp.cc.database.DataSet;

import java.util.Arrays;
import java.util.List;

/** The app: opens the download store and lists the native packages React Native loads. */
public class MainApplication extends Application implements ReactApplication {

  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    public List<ReactPackage> getPackages() {
      return Arrays.<ReactPackage>asList(
        new MyReactPackage(),
        new RNCloudClassLoginPackage()
      );
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Must come before any DataSet call, since every static method there uses the store this
    // opens.
    DataSet.init(this);
  }
}
