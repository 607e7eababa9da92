/*
 * Joins the given tags with slashes; a call with no tags returns immediately.
 */
package app.melriren.android;

import android.text.TextUtils;

public final class Logger {
  public static final class Companion {
    public static void log(String... tags) {
      if (tags.length == 0) {
        return;
      }
      TextUtils.join("/", tags);
    }
  }
}
