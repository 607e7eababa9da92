/* Stand-in for an AndroidX piece: the navigation bar's translucent scrims for light and dark mode. */
package unnamed;

public final class ScrimColors {
  public static final int LIGHT = 0xE6FFFFFF;
  public static final int DARK = 0x801B1B1B;
}
