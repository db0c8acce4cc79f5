// Stand-in for React Native's JavaOnlyMap: a map held in Java, as JS objects arrive in the host.
package com.facebook.react.bridge;

import java.util.LinkedHashMap;
import java.util.Map;

public class JavaOnlyMap implements WritableMap {
  private final Map<String, Object> mBacking = new LinkedHashMap<>();

  public void putBoolean(String key, boolean value) {
    mBacking.put(key, value);
  }

  @Override
  public void putString(String key, String value) {
    mBacking.put(key, value);
  }

  @Override
  public String getString(String name) {
    return (String) mBacking.get(name);
  }

  @Override
  public boolean getBoolean(String name) {
    return (Boolean) mBacking.get(name);
  }

  @Override
  public String toString() {
    return mBacking.toString();
  }
}
