/* Stand-in for an AndroidX piece: an activity result, its code and its data. */
package unnamed;

import android.content.Intent;

public final class m1 {
  public final int d;
  public final Intent e;

  public m1(int d, Intent e) {
    this.d = d;
    this.e = e;
  }
}
