/* Stand-in for a Kotlin standard library piece: null-safe equality. */
package unnamed;

public final class Equality {
  public static boolean areEqual(Object a, Object b) {
    return qk.d(a, b);
  }
}
