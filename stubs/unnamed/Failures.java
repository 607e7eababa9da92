/* Stand-in for Kotlin standard library require/check failures. */
package unnamed;

public final class Failures {
  public static void requireFailed(String message) {
    Conditions.failRequirement(message);
  }

  public static void checkFailed(String message) {
    Conditions.failCheck(message);
  }
}
