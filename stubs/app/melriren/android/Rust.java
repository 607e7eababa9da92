/* Stand-in for the native Rust core that Wry calls into: it logs, under tag "Rust", what it receives. */
package app.melriren.android;

import android.util.Log;

public final class Rust {
  private static final String TAG = "Rust";

  public static void ipc(String webViewId, String url, String message) {
    Log.i(TAG, "ipc " + webViewId + " " + url + " " + message);
  }

  public static void onFirstActivityCreate() {
    Log.i(TAG, "onFirstActivityCreate");
  }

  public static void onFirstActivityCreateWry() {
    Log.i(TAG, "onFirstActivityCreateWry");
  }
}
