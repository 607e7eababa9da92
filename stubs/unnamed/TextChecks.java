/* Stand-in for a Kotlin standard library piece: whether a text is blank. */
package unnamed;

import kotlin.text.StringsKt;

public final class TextChecks {
  public static boolean isBlank(CharSequence text) {
    return StringsKt.isBlank(text);
  }
}
