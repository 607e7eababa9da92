/*
 * Offers two checks with different meanings: hasPermission asks only whether the app's manifest
 * requests a permission, while hasAllPermissions asks whether every listed permission is currently
 * granted.
 */
package app.melriren.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Arrays;

import unnamed.PackageQueries;
import unnamed.SelfPermissions;

public final class PermissionHelper {
  // Verifica che il permesso sia dichiarato nel manifest dell'app.
  public static boolean hasPermission(Context context, String permission) {
    String[] requestedPermissions;
    // Any failure reading package info, or a missing or empty requested list, yields false rather
    // than an exception.
    try {
      PackageManager packageManager = context.getPackageManager();
      PackageInfo packageInfo;
      // API 33 and up pass flags from PackageQueries; older releases use GET_PERMISSIONS, which
      // fills requestedPermissions.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageQueries.permissionFlags());
      } else {
        packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
      }
      if (packageInfo != null) {
        requestedPermissions = packageInfo.requestedPermissions;
      } else {
        requestedPermissions = null;
      }
    } catch (Exception e) {
      requestedPermissions = null;
    }

    if (requestedPermissions != null && requestedPermissions.length != 0) {
      if (Arrays.asList(requestedPermissions).contains(permission)) {
        return true;
      }
    }
    return false;
  }

  /**
   * An empty array returns true; the first permission not granted ends the loop with false.
   */
  public static boolean hasAllPermissions(Context context, String[] permissions) {
    for (String permission : permissions) {
      if (SelfPermissions.check(context, permission) != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }
}
