/*
 * Stand-in for Tauri's Android library: the one plugin manager. b holds the live activities as
 * its keys, c is the current activity, d maps plugin names to loaded plugins. load and run are
 * what the Rust core calls: load a plugin for the web view, run one of its commands by name.
 */
package app.tauri.plugin;

import android.webkit.WebView;

import app.tauri.annotation.Command;

import java.util.LinkedHashMap;
import java.util.Map;

import androidx.activity.ComponentActivity;

public final class PluginManager {
  public static PluginManager a = new PluginManager();
  public static final Map<ComponentActivity, Boolean> b = new LinkedHashMap<>();

  public ComponentActivity c;
  public final Map<String, PluginHandle> d = new LinkedHashMap<>();

  public void b(ComponentActivity activity) {
    b.put(activity, true);
    c = activity;
  }

  public void load(WebView webView, String name, Plugin plugin) {
    d.put(name, new PluginHandle(plugin));
    plugin.b(webView);
  }

  /** Runs the named @Command with JSON arguments; a command that throws is rejected. */
  public Invoke run(String plugin, String command, String arguments) {
    Invoke invoke = new Invoke(arguments);
    try {
      d.get(plugin).b.call(Command.class, command, invoke);
    } catch (RuntimeException e) {
      invoke.b(e.getMessage());
    }
    return invoke;
  }
}
