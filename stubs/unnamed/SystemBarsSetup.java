/*
 * Stand-in for an AndroidX piece: lays the window out edge-to-edge before API 30, content behind
 * the bars, bar colours by style and mode, dark bar icons on light bars, content in the cutout.
 */
package unnamed;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class SystemBarsSetup {
  public void setUp(BarStyle statusBarStyle, BarStyle navigationBarStyle, Window window, View view,
      boolean statusBarDark, boolean navigationBarDark) {
    window.setStatusBarColor(statusBarStyle.color(statusBarDark));
    window.setNavigationBarColor(navigationBarStyle.color(navigationBarDark));
    layOut(window, view, !statusBarDark, !navigationBarDark);
  }

  protected void layOut(Window window, View view, boolean lightStatusBar, boolean lightNavigationBar) {
    view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        | (lightStatusBar ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0)
        | (lightNavigationBar ? View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR : 0));
  }

  public void applyCutoutMode(Window window) {
    window.getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
  }
}
