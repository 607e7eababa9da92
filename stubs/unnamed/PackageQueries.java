/* Stand-in for an AndroidX piece: package query flags that fill requestedPermissions. */
package unnamed;

import android.content.pm.PackageManager;

public final class PackageQueries {
  public static PackageManager.PackageInfoFlags permissionFlags() {
    return PackageManager.PackageInfoFlags.of(PackageManager.GET_PERMISSIONS);
  }
}
