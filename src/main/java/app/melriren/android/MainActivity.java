/*
 * Configures edge-to-edge system bars before the Tauri activity is created. Both bar styles use
 * automatic dark-mode detection against the decor view's resources: the status bar is transparent
 * in both modes, while the navigation bar uses light and dark scrim colors. A separate setup class
 * is chosen from API 30, and the window's cutout mode is applied too.
 */
package app.melriren.android;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import unnamed.BarStyle;
import unnamed.DarkModeDetector;
import unnamed.ScrimColors;
import unnamed.SystemBarsSetup;
import unnamed.SystemBarsSetupApi30;

public final class MainActivity extends TauriActivity {
  @Override
  public final void onCreate(Bundle savedInstanceState) {
    // Edge-to-edge: barra di stato trasparente, barra di navigazione con scrim.
    DarkModeDetector detectDarkMode = DarkModeDetector.AUTO;
    BarStyle statusBarStyle = new BarStyle(0, 0, detectDarkMode);
    BarStyle navigationBarStyle = new BarStyle(ScrimColors.LIGHT, ScrimColors.DARK, detectDarkMode);
    View decorView = getWindow().getDecorView();
    boolean statusBarDark = detectDarkMode.detect(decorView.getResources());
    boolean navigationBarDark = detectDarkMode.detect(decorView.getResources());
    SystemBarsSetup setup = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? new SystemBarsSetupApi30() : new SystemBarsSetup();
    setup.setUp(statusBarStyle, navigationBarStyle, getWindow(), decorView, statusBarDark, navigationBarDark);
    setup.applyCutoutMode(getWindow());
    // The superclass runs only after bar styling and cutout mode are applied.
    super.onCreate(savedInstanceState);
  }
}
