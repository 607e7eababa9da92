/*
 * Stand-in for an AndroidX piece: the activity base, a lifecycle owner that hands activity and
 * permission results to the callback registered for their request code.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public abstract class q3 extends Activity implements cq {
  private final Map<Integer, Consumer<m1>> results = new HashMap<>();
  private int lastRequestCode;

  public final int register(Consumer<m1> callback) {
    results.put(++lastRequestCode, callback);
    return lastRequestCode;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Consumer<m1> callback = results.remove(requestCode);
    if (callback != null) callback.accept(new m1(resultCode, data));
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    onActivityResult(requestCode, RESULT_OK, null);
  }
}
