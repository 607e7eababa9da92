/*
 * Stand-in for Tauri's Android library: the plugin base. getPermissionStates reports the state of
 * each permission alias that the class's @TauriPlugin names; requestPermissionForAliases asks for
 * aliases and then calls the named @PermissionCallback; startActivityForResult starts an intent for
 * a result and then calls the named @ActivityCallback with the result; load, onDestroy,
 * onNewIntent, onPause and onResume are the hooks.
 */
package app.tauri.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import app.melriren.android.TauriActivity;
import app.tauri.PermissionState;
import app.tauri.annotation.ActivityCallback;
import app.tauri.annotation.Permission;
import app.tauri.annotation.PermissionCallback;
import app.tauri.annotation.TauriPlugin;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.activity.ComponentActivity;

public abstract class Plugin {
  private final Activity activity;

  public Plugin(Activity activity) {
    this.activity = activity;
  }

  public Map<String, PermissionState> getPermissionStates() {
    Map<String, PermissionState> states = new HashMap<>();
    for (Permission permission : permissions()) {
      boolean granted = true;
      for (String name : permission.strings()) {
        granted &= activity.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED;
      }
      states.put(permission.alias(), granted ? PermissionState.GRANTED : PermissionState.DENIED);
    }
    return states;
  }

  public void requestPermissionForAliases(String[] aliases, Invoke invoke, String callback) {
    List<String> names = new ArrayList<>();
    for (Permission permission : permissions()) {
      if (Arrays.asList(aliases).contains(permission.alias())) {
        names.addAll(Arrays.asList(permission.strings()));
      }
    }
    ComponentActivity owner = (ComponentActivity) activity;
    owner.requestPermissions(names.toArray(new String[0]),
        owner.register(result -> call(PermissionCallback.class, callback, invoke)));
  }

  public void startActivityForResult(Invoke invoke, Intent intent, String callback) {
    ComponentActivity owner = (ComponentActivity) activity;
    owner.startActivityForResult(intent,
        owner.register(result -> call(ActivityCallback.class, callback, invoke, result)));
  }

  public void load(WebView webView) {}

  public void onDestroy(TauriActivity activity) {}

  public void onNewIntent(Intent intent) {}

  public void onPause(TauriActivity activity) {}

  public void onResume(TauriActivity activity) {}

  private Permission[] permissions() {
    return getClass().getAnnotation(TauriPlugin.class).permissions();
  }

  /** Calls the public method of that name which carries the given annotation. */
  void call(Class<? extends Annotation> kind, String name, Object... arguments) {
    for (Method method : getClass().getMethods()) {
      if (method.getName().equals(name) && method.isAnnotationPresent(kind)) {
        try {
          method.invoke(this, arguments);
          return;
        } catch (InvocationTargetException e) {
          throw e.getCause() instanceof RuntimeException
              ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
          throw new IllegalStateException(e);
        }
      }
    }
    throw new IllegalArgumentException("No " + kind.getSimpleName() + " " + name);
  }
}
