/*
 * Stages one share on the plugin's share executor. A failure becomes the plugin's pendingError, a
 * share that completes clears an earlier one, and preparing stays true while other shares wait.
 */
package unnamed;

import android.content.Intent;

import app.melriren.android.MelriRenAndroidPlugin;

public final class IntentTask implements Runnable {
  public final MelriRenAndroidPlugin plugin;
  public final Intent intent;

  public IntentTask(int index, MelriRenAndroidPlugin plugin, Intent intent) {
    this.plugin = plugin;
    this.intent = intent;
  }

  @Override
  public void run() {
    try {
      plugin.inbox.handleShare(intent);
      plugin.pendingError = null;
    } catch (Exception e) {
      plugin.pendingError = e.getMessage();
    } finally {
      plugin.preparing = plugin.pendingShares.decrementAndGet() > 0;
    }
  }
}
