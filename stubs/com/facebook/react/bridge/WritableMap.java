// Stand-in for React Native's WritableMap: an object built in Java and sent to JS.
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {
  void putString(String key, String value);
}
