/*
 * Copies a staged export into the document the user picked and answers the pending call; the
 * pending picker fields are cleared before the answer, whatever happened.
 */
package unnamed;

import android.net.Uri;

import app.melriren.android.AndroidDocumentExport;
import app.melriren.android.MelriRenAndroidPlugin;
import app.tauri.plugin.Invoke;
import app.tauri.plugin.JSObject;

public final class ExportTask implements Runnable {
  public final MelriRenAndroidPlugin plugin;
  public final String source;
  public final Uri destination;
  public final Invoke invoke;

  public ExportTask(MelriRenAndroidPlugin plugin, String source, Uri destination, Invoke invoke) {
    this.plugin = plugin;
    this.source = source;
    this.destination = destination;
    this.invoke = invoke;
  }

  @Override
  public void run() {
    Exception failure = null;
    try {
      new AndroidDocumentExport(plugin.activity.getApplicationContext()).copyToDocument(destination, source);
    } catch (Exception e) {
      failure = e;
    }
    plugin.pendingInvoke = null;
    plugin.pendingSource = null;
    if (failure == null) {
      invoke.resolve(new JSObject().put("status", "saved"));
    } else {
      invoke.reject(failure.getMessage());
    }
  }
}
