/* Stand-in for an AndroidX piece: a system bar's colour in light and in dark mode. */
package unnamed;

public final class BarStyle {
  public final int light;
  public final int dark;

  /** The detector is the caller's; MainActivity passes its results to SystemBarsSetup itself. */
  public BarStyle(int light, int dark, DarkModeDetector detector) {
    this.light = light;
    this.dark = dark;
  }

  public int color(boolean darkMode) {
    return darkMode ? dark : light;
  }
}
