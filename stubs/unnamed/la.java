/* Stand-in for a Kotlin standard library piece: an array as a list. */
package unnamed;

import java.util.Arrays;
import java.util.List;

public final class la {
  public static <T> List<T> z(T[] items) {
    return Arrays.asList(items);
  }
}
