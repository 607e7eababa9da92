/* Stand-in for Kotlin standard library collection functions: join with a separator, first or null. */
package unnamed;

import java.util.Iterator;
import java.util.StringJoiner;

public final class ka {
  /** Joins the items with the separator; the shrinker's unused prefix argument and mask are ignored. */
  public static String E(Iterable<?> items, CharSequence separator, Object unused, int mask) {
    StringJoiner joiner = new StringJoiner(separator);
    items.forEach(item -> joiner.add(String.valueOf(item)));
    return joiner.toString();
  }

  public static Object B(Iterable<?> items) {
    Iterator<?> iterator = items.iterator();
    return iterator.hasNext() ? iterator.next() : null;
  }
}
