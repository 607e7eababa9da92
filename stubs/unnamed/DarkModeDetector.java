/* Stand-in for an AndroidX piece: tells from the resources whether night mode is on. */
package unnamed;

import android.content.res.Configuration;
import android.content.res.Resources;

public final class DarkModeDetector {
  public static final DarkModeDetector AUTO = new DarkModeDetector();

  public boolean detect(Resources resources) {
    return (resources.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
  }
}
