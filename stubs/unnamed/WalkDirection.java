/* Stand-in for a Kotlin standard library piece: the order of a file tree walk. */
package unnamed;

public enum WalkDirection {
  TOP_DOWN,
  BOTTOM_UP
}
