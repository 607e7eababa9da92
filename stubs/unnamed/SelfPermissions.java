/* Stand-in for an AndroidX piece: whether the app holds a permission. */
package unnamed;

import android.content.Context;

public final class SelfPermissions {
  public static int check(Context context, String permission) {
    return context.checkSelfPermission(permission);
  }
}
