/*
 * Holds the source argument of a Tauri command; reading it unset goes through
 * Checks.throwUninitializedProperty instead of returning null.
 */
package app.melriren.android;

import app.tauri.annotation.InvokeArg;

import unnamed.Checks;

@InvokeArg
public final class ExportDownloadArgs {
  public String source;

  public final String getSource() {
    String source = this.source;
    if (source == null) {
      Checks.throwUninitializedProperty("source");
      throw null;
    }
    return source;
  }

  public final void setSource(String source) {
    this.source = source;
  }
}
