// Stand-in for the live SDK's sign-in service: answers on the main thread a little later, as the
// server would, and refuses a login when a field it needs is empty.
package com.bokecc.sdk.mobile.live;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bokecc.sdk.mobile.live.Exception.DWLiveException;

public final class SignInServer {
  /** How long the answer takes, in ms. */
  public static final long ANSWER_DELAY_MS = 300;

  public interface Answer {
    void onLogin();

    void onException(DWLiveException e);
  }

  /** names and values alternate: "roomId", roomId, "userId", userId, ... */
  public static void login(final Answer answer, final String... namesAndValues) {
    new Handler(Looper.getMainLooper()).postDelayed(() -> {
      for (int i = 0; i < namesAndValues.length; i += 2) {
        if (TextUtils.isEmpty(namesAndValues[i + 1])) {
          answer.onException(new DWLiveException(namesAndValues[i] + " is empty"));
          return;
        }
      }
      answer.onLogin();
    }, ANSWER_DELAY_MS);
  }

  private SignInServer() {
  }
}
