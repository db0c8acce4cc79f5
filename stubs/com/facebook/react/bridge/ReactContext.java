// Stand-in for React Native's ReactContext. React Native is the host and its bridge is native; here
// the host (an example or a test) makes the activity current and receives the calls sent to JS.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Proxy;
import java.util.Arrays;

public class ReactContext extends ContextWrapper {

  /** The JS side: receives every call made on a JavaScriptModule. */
  public interface JSReceiver {
    void onCall(String module, String method, Object[] args);
  }

  private Activity mCurrentActivity;
  private JSReceiver mJSReceiver = (module, method, args) ->
      android.util.Log.i("ReactNativeJS", module + "." + method + Arrays.toString(args));

  public ReactContext(Context base) {
    super(base);
  }

  public Activity getCurrentActivity() {
    return mCurrentActivity;
  }

  /** The host calls this when an activity comes to the front. */
  public void onHostResume(Activity activity) {
    mCurrentActivity = activity;
  }

  public void setJSReceiver(JSReceiver receiver) {
    mJSReceiver = receiver;
  }

  JSReceiver getJSReceiver() {
    return mJSReceiver;
  }

  /**
   * Here a proxy hands each call to the JSReceiver, which only logs by default, while React Native
   * sends the call over its bridge to JS.
   */
  @SuppressWarnings("unchecked")
  public <T extends JavaScriptModule> T getJSModule(final Class<T> jsInterface) {
    return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class[] {jsInterface},
        (proxy, method, args) -> {
          if (method.getDeclaringClass() == Object.class) {
            return method.invoke(this, args);
          }
          getJSReceiver().onCall(jsInterface.getSimpleName(), method.getName(),
              args == null ? new Object[0] : args);
          return null;
        });
  }
}
