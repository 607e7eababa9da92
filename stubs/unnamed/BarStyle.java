/* Stand-in for an AndroidX piece: a system bar's colour in light and in dark mode. */
package unnamed;

public final class BarStyle {
  public final int light;
  public final int dark;
  public final DarkModeDetector detector;

  public BarStyle(int light, int dark, DarkModeDetector detector) {
    this.light = light;
    this.dark = dark;
    this.detector = detector;
  }

  public int color(boolean darkMode) {
    return darkMode ? dark : light;
  }
}
