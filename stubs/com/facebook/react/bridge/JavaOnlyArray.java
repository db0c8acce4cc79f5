// Stand-in for React Native's JavaOnlyArray: an array held in Java, as JS arrays arrive in the host.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JavaOnlyArray implements ReadableArray {
  private final List<Object> mBacking;

  public JavaOnlyArray(Object... values) {
    mBacking = new ArrayList<>(Arrays.asList(values));
  }

  @Override
  public int size() {
    return mBacking.size();
  }

  @Override
  public String getString(int index) {
    return (String) mBacking.get(index);
  }
}
