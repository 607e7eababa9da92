/*
 * Stand-in for Tauri's Android library: the one plugin manager. activities holds the live
 * activities as its keys, currentActivity is the current one, plugins maps plugin names to loaded
 * plugins. load and run are what the Rust core calls: load a plugin for the web view, run one of its
 * commands by name.
 */
package app.tauri.plugin;

import android.webkit.WebView;

import app.tauri.annotation.Command;

import java.util.LinkedHashMap;
import java.util.Map;

import androidx.activity.ComponentActivity;

public final class PluginManager {
  public static PluginManager instance = new PluginManager();
  public static final Map<ComponentActivity, Boolean> activities = new LinkedHashMap<>();

  public ComponentActivity currentActivity;
  public final Map<String, PluginHandle> plugins = new LinkedHashMap<>();

  public void registerActivity(ComponentActivity activity) {
    activities.put(activity, true);
    currentActivity = activity;
  }

  public void load(WebView webView, String name, Plugin plugin) {
    plugins.put(name, new PluginHandle(plugin));
    plugin.load(webView);
  }

  /** Runs the named @Command with JSON arguments; a command that throws is rejected. */
  public Invoke run(String plugin, String command, String arguments) {
    Invoke invoke = new Invoke(arguments);
    try {
      plugins.get(plugin).instance.call(Command.class, command, invoke);
    } catch (RuntimeException e) {
      invoke.reject(e.getMessage());
    }
    return invoke;
  }
}
