/* Stand-in for an AndroidX piece: typed Intent extras. */
package unnamed;

import android.content.Intent;

import java.util.ArrayList;

public final class IntentExtras {
  public static <T> T getParcelable(Intent intent, String name, Class<T> type) {
    return intent.getParcelableExtra(name, type);
  }

  public static <T> ArrayList<T> getParcelableList(Intent intent, String name, Class<? extends T> type) {
    return intent.getParcelableArrayListExtra(name, type);
  }
}
