/* Stand-in for Tauri's Android library: a loaded plugin, held in instance. */
package app.tauri.plugin;

public final class PluginHandle {
  public final Plugin instance;

  public PluginHandle(Plugin instance) {
    this.instance = instance;
  }
}
