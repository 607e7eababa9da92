/* Publishes a staged file or folder into Downloads and answers with the new entry's URI. */
package unnamed;

import app.melriren.android.AndroidDownloads;
import app.melriren.android.ExportDownloadArgs;
import app.melriren.android.MelriRenAndroidPlugin;
import app.tauri.plugin.Invoke;
import app.tauri.plugin.JSObject;

public final class InvokeTask implements Runnable {
  public final MelriRenAndroidPlugin plugin;
  public final ExportDownloadArgs args;
  public final Invoke invoke;

  public InvokeTask(MelriRenAndroidPlugin plugin, ExportDownloadArgs args, Invoke invoke, int index) {
    this.plugin = plugin;
    this.args = args;
    this.invoke = invoke;
  }

  @Override
  public void run() {
    try {
      String uri = new AndroidDownloads(plugin.activity.getApplicationContext()).saveToDownloads(args.getSource()).toString();
      invoke.resolve(new JSObject().put("uri", uri));
    } catch (Exception e) {
      invoke.reject(e.getMessage());
    }
  }
}
