/* Stand-in for Tauri's Android library: a loaded plugin, held in b. */
package app.tauri.plugin;

public final class PluginHandle {
  public final Plugin b;

  public PluginHandle(Plugin b) {
    this.b = b;
  }
}
