/* Stand-in for a Kotlin standard library piece: null-safe equality. */
package unnamed;

import java.util.Objects;

public final class qk {
  public static boolean d(Object a, Object b) {
    return Objects.equals(a, b);
  }
}
