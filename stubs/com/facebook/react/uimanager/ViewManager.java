// Stand-in for React Native's ViewManager: makes a named native view, sets its @ReactProp
// properties and hands it the commands JS sends.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public abstract class ViewManager<T extends View> {

  public abstract String getName();

  protected abstract T createViewInstance(ThemedReactContext reactContext);

  /** The host makes the view for a JS element. */
  public T createView(ThemedReactContext reactContext) {
    return createViewInstance(reactContext);
  }

  /** The host sets a property JS gave the element, through the @ReactProp setter of that name. */
  public void updateProperty(T view, String name, Object value) {
    for (Method method : getClass().getMethods()) {
      ReactProp prop = method.getAnnotation(ReactProp.class);
      if (prop != null && prop.name().equals(name)) {
        try {
          method.invoke(this, view, value);
        } catch (IllegalAccessException e) {
          throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
          throw new RuntimeException(e.getCause());
        }
        return;
      }
    }
    // A name with no setter throws here, while React Native skips such a property.
    throw new IllegalArgumentException("No @ReactProp " + name + " in " + getName());
  }

  public void onDropViewInstance(T view) {
  }

  public Map<String, Integer> getCommandsMap() {
    return null;
  }

  public void receiveCommand(T root, int commandId, ReadableArray args) {
  }
}
