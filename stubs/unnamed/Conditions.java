/* Stand-in for Kotlin standard library require/check failures. */
package unnamed;

public final class Conditions {
  public static void failRequirement(String message) {
    throw new IllegalArgumentException(message);
  }

  public static void failCheck(String message) {
    throw new IllegalStateException(message);
  }
}
