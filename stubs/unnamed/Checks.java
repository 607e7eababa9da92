/* Stand-in for a Kotlin standard library piece: the failure of reading an unset lateinit property. */
package unnamed;

public final class Checks {
  public static void throwUninitializedProperty(String name) {
    throw new IllegalStateException("lateinit property " + name + " has not been initialized");
  }
}
