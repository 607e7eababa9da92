/* Stand-in for a Kotlin standard library piece: whether a text is blank. */
package unnamed;

public final class TextChecks {
  public static boolean isBlank(CharSequence text) {
    return b40.E(text);
  }
}
