/*
 * Tauri command argument naming a network owner, defaulting to "session".
 */
package app.melriren.android;

import app.tauri.annotation.InvokeArg;

@InvokeArg
public final class NetworkOwnerArgs {
  private String owner = "session";

  public final String getOwner() {
    return this.owner;
  }

  public final void setOwner(String owner) {
    this.owner = owner;
  }
}
