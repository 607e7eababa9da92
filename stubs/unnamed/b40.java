/* Stand-in for Kotlin standard library text functions: trim, equals ignoring case, blank. */
package unnamed;

public final class b40 {
  public static CharSequence G(CharSequence text) {
    return text.toString().trim();
  }

  public static boolean B(String a, String b) {
    return a == null ? b == null : a.equalsIgnoreCase(b);
  }

  public static boolean E(CharSequence text) {
    return text.toString().isBlank();
  }
}
