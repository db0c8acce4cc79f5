// Stand-in for React Native's ReadableMap: an object passed from JS.
package com.facebook.react.bridge;

public interface ReadableMap {
  String getString(String name);

  boolean getBoolean(String name);
}
